/*
 * Shifts file bytes by one and reads or writes text at the end of a file. encryptFile adds one to
 * every byte in a sibling file, swaps that file in for the source and appends a text tail.
 * decryptCopy subtracts one into another path and leaves off the last count bytes, which drops
 * such a tail. readTail reads a tail back, and detectEncoding compares the first three bytes with
 * a fixed marker.
 */
package text.chinese;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;

/**
 * 文件帮助类
 */
public class FileUtils {

	/**
	 * 加密文件
	 * @param sourcePath 路径
	 * @param text 文本
	 */
	public static void encryptFile(String sourcePath, String text)
			throws Exception {
		File sourceFile = new File(sourcePath);
		String temp = sourceFile.getPath();
		if (!sourceFile.exists()) {
			return;
		}
		// The path must contain a backslash. The temporary file abc is written beside the source
		// and then renamed over it.
		int pos = temp.lastIndexOf("\\");
		String path = temp.substring(0, pos) + "\\" + "abc";
		File destinationFile = new File(path);
		InputStream input = new FileInputStream(sourcePath);
		OutputStream output = new FileOutputStream(path);
		byte[] buf = new byte[1024];
		byte[] outputBytes = new byte[1024];
		int len = 0;
		while ((len = input.read(buf)) > 0) {
			for (int i = 0; i < len; i++) {
				byte flag;
				flag = buf[i];
				// Adds one to each byte, so 0x41 becomes 0x42, and the cast wraps 0xFF to 0x00.
				outputBytes[i] = flag == 255 ? 0 : (byte) (flag + 1);
			}
			output.write(outputBytes, 0, len);
			output.flush();
		}
		input.close();
		output.close();
		sourceFile.delete();
		destinationFile.renameTo(new File(sourcePath));
		appendText(sourcePath, text);

	}
	/**
	 * 添加信息
	 */
	public static void appendText(String path, String inf) {
		String fileName = path;
		try {
			RandomAccessFile raf = new RandomAccessFile(fileName, "rw");
			long length = raf.length();
			raf.seek(length);
			// writeBytes keeps only the low eight bits of each char.
			raf.writeBytes(inf);
			raf.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 解密复制文件
	 */
	public static String decryptCopy(String sourcePath, String memoryPath,
			int count) throws Exception {
		File sourceFile = new File(sourcePath);
		if (!sourceFile.exists())
			return null;
		File dstFile = new File(memoryPath);
		if (!dstFile.getParentFile().exists())
			dstFile.getParentFile().mkdirs();
		InputStream input = new FileInputStream(sourcePath);
		OutputStream output = new FileOutputStream(memoryPath);
		byte[] buf = new byte[1024];
		byte[] outputBytes = new byte[1024];
		int len = 0;
		int i = -1;
		// For a 2,500-byte file with count 4: size is 2,496, n is 2 full blocks and m is 448, so k
		// is 3 and the third block is cut to 448 bytes, leaving out the 4-byte tail.
		long size = sourceFile.length() - count;
		int m = (int) (size % 1024L);
		int n = (int) (size >> 10);
		int k = m == 0 ? n : n + 1;
		for (int j = 1; j <= k && (len = input.read(buf)) > 0; j++) {
			if (m != 0 && j == k) {
				len = m;
			}
			for (int t = 0; t < len; t++) {
				byte flag = buf[t];
				// Subtracts one from each byte and maps 0x00 back to 0xFF, the inverse of
				// encryptFile.
				outputBytes[t] = flag == 0 ? (byte) i : (byte) (flag - 1);
			}
			output.write(outputBytes, 0, len);
		}
		output.close();
		input.close();
		return memoryPath;
	}

	/**
	 * 读取尾部文本
	 */
	public static String readTail(String path, int length) {
		File sourceFile = new File(path);
		if (!sourceFile.exists())
			return null;
		StringBuffer buffer = new StringBuffer();
		long before = 0;
		try {
			RandomAccessFile raf = new RandomAccessFile(path, "r");
			before = raf.length();
			int i = length;
			// Reads the last length bytes one at a time from oldest to newest, turning each byte
			// into one char.
			while (i >= 1) {
				raf.seek(before - i);
				int temp = raf.read();
				buffer.append((char) temp);
				i--;
			}
			raf.close();
			return buffer.toString();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 文件编码
	 */
	public static String detectEncoding(String filePath) throws Exception
	{
		String code = null;
		byte Num1 = (byte) 0xf0;
		byte Num2 = (byte) 0xbc;
		byte Num3 = (byte) 0xc0;
		InputStream in = new FileInputStream(filePath);
		// The checks below index three bytes, so a file shorter than that throws.
		byte bs[] = new byte[in.available()];
		in.read(bs);
		in.close();
		if(bs[0]==Num1&& bs[1]==Num2&&bs[2]==Num3){//偏移加一后的 UTF-8 BOM
			code = "UTF-8";
		}else{
			code = "else";
		}
		 
		return code;
	}

}
