package emo.ebeans.data;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Properties;

/*
 * 读取程序自带的资源文件（表、文本、属性）: 从类路径或流中读出, 不做任何解码
 */
public class ReadUtil {

	/** 装入程序资源的类装载器; 插件的装载器与它不同 */
	public static final ClassLoader CLASS_LOADER = ReadUtil.class.getClassLoader();

	/** mask 位: 只读流中现有的数据, 没有数据时返回 null */
	public static final int AVAILABLE = 1;

	/** mask 位: 以字符 (char[]) 返回, 否则为字节 (byte[]) */
	private static final int CHARS = 8 | 64;

	/**
	 * Reads a resource (a path on the class path, leading '/' optional) or a stream.
	 * @param source the path (String) or an InputStream, which is left open
	 * @param mask the low 16 bits are flags (1 only what the stream holds now, 8 or 64 chars); the
	 *        high 16 bits the least length: a shorter or missing resource is filled up with zeros
	 * @return byte[] or char[]; null when there is nothing and no least length
	 */
	public static Object readFile(Object source, int mask) {
		int least = mask >>> 16;
		byte[] data = null;
		try {
			if (source instanceof InputStream) {
				data = read((InputStream) source, (mask & AVAILABLE) != 0);
			} else if (source != null) {
				InputStream in = open(source.toString());
				if (in != null) {
					try {
						data = read(in, false);
					} finally {
						in.close();
					}
				}
			}
		} catch (IOException e) {
			data = null;
		}
		if (data == null) {
			if (least == 0) {
				return null;
			}
			data = new byte[0];
		}
		if ((mask & CHARS) != 0) {
			char[] chars = new String(data, StandardCharsets.UTF_8).toCharArray();
			return chars.length < least ? Arrays.copyOf(chars, least) : chars;
		}
		return data.length < least ? Arrays.copyOf(data, least) : data;
	}

	/**
	 * The characters of a text resource, or null when it is missing.
	 * @param unicode true where the file holds 16-bit chars (little-endian), false for UTF-8 text
	 */
	public static char[] readChars(String path, boolean unicode) {
		byte[] data = (byte[]) readFile(path, 0);
		if (data == null) {
			return null;
		}
		return new String(data, unicode ? StandardCharsets.UTF_16LE : StandardCharsets.UTF_8).toCharArray();
	}

	/**
	 * The entries of a properties resource (UTF-8), or null when it is missing or unreadable.
	 */
	public static Properties readProperties(String path, int mask) {
		InputStream in = open(path);
		if (in == null) {
			return null;
		}
		Properties props = new Properties();
		try {
			try {
				props.load(new InputStreamReader(in, StandardCharsets.UTF_8));
			} finally {
				in.close();
			}
		} catch (IOException | IllegalArgumentException e) {
			return null;
		}
		return props;
	}

	/**
	 * The text of entry id of a text table: a map (keyed by the id or its decimal text) or an array
	 * indexed by the id. The program's stored tables (byte[]) are not read here, so they give null.
	 */
	public static String getText(short id, Object table) {
		Object v = null;
		if (table instanceof java.util.Map) {
			java.util.Map<?, ?> map = (java.util.Map<?, ?>) table;
			v = map.get(String.valueOf(id));
			if (v == null) {
				v = map.get(Integer.valueOf(id));
			}
		} else if (table instanceof Object[]) {
			Object[] items = (Object[]) table;
			v = id >= 0 && id < items.length ? items[id] : null;
		}
		return v == null ? null : v.toString();
	}

	private static InputStream open(String path) {
		String name = path.startsWith("/") ? path.substring(1) : path;
		return CLASS_LOADER != null ? CLASS_LOADER.getResourceAsStream(name)
				: ClassLoader.getSystemResourceAsStream(name);
	}

	private static byte[] read(InputStream in, boolean availableOnly) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		if (availableOnly) {
			int n;
			while ((n = in.available()) > 0) {
				int r = in.read(buf, 0, Math.min(n, buf.length));
				if (r < 0) {
					break;
				}
				out.write(buf, 0, r);
			}
			return out.size() == 0 ? null : out.toByteArray();
		}
		int r;
		while ((r = in.read(buf)) >= 0) {
			out.write(buf, 0, r);
		}
		return out.toByteArray();
	}
}
