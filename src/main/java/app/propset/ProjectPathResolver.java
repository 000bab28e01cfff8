package app.propset;

import app.core.io.DataStream;
import emo.doors.Document2;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;
import java.util.WeakHashMap;

/**
 * The VBA project of an opened document. It is registered against the document with the compound
 * file that holds it (a vbaProject.bin part, or the _VBA_PROJECT_CUR storage of a binary book):
 * the project's dir stream is read for the names of its modules, and the document modules (the
 * code names of the book and its sheets) are kept apart. The path of the project's part is kept
 * per document, so an export to a macro-enabled package copies it again.
 */
public class ProjectPathResolver {

	/** dir stream record ids (MS-OVBA 2.3.4.2). */
	private static final int PROJECTCODEPAGE = 0x0003, PROJECTVERSION = 0x0009, MODULENAME = 0x0019,
			MODULENAMEUNICODE = 0x0047, MODULETYPE_DOCUMENT = 0x0022, MODULETERMINATOR = 0x002B;

	/** The project registered for each open document. */
	private static final Map<Document2, ProjectPathResolver> PROJECTS = new WeakHashMap<Document2, ProjectPathResolver>();

	private Document2 document;

	/** The document's position the project was registered against. */
	private int position;

	/** The kind of source, e.g. VBA_XLSX, VBA_DOCX, VBA_PPTX, or the storage name of a binary book. */
	private String kind;

	/** The path of the project's part, or null when the project lies inside the document's file. */
	private String path;

	/** Paths of the data parts that belong to the project (Word's vbaData.xml), by kind. */
	private final Map<String, String> dataPaths = new HashMap<String, String>();

	/** The names of all modules, in the order of the dir stream. */
	private final Vector<String> moduleNames = new Vector<String>();

	/** The names of the document modules: the book's and the sheets' code names. */
	private final Vector<String> codeNames = new Vector<String>();

	/** The code name of the book. */
	private String codeName;

	/** For each sheet name, the index of its code name in codeNames. */
	private final Map<String, Integer> codeIndexes = new HashMap<String, Integer>();

	/** The customUI part of the package, or null. */
	private String customUiPath;

	public ProjectPathResolver() {
	}

	/**
	 * Registers the project of a binary document, which lies in the storage kind of the
	 * document's own compound file.
	 */
	public void register(Document2 doc, int position, ChartData data, String kind) {
		register(doc, position, data, kind, null);
	}

	/**
	 * Registers the project read from data against doc: reads its module names, and keeps path as
	 * the project's part for a later export.
	 */
	public void register(Document2 doc, int position, ChartData data, String kind, String path) {
		this.document = doc;
		this.position = position;
		this.kind = kind;
		this.path = path;
		moduleNames.clear();
		codeNames.clear();
		if (data != null) {
			readDir(data.getStream("dir", true));
		}
		if (doc != null) {
			synchronized (PROJECTS) {
				PROJECTS.put(doc, this);
			}
		}
	}

	/**
	 * Adds a data part of the project (kind e.g. VBA_WORD_DATA) at path.
	 */
	public void addData(Document2 doc, String path, int position, String kind) {
		if (doc == document || document == null) {
			dataPaths.put(kind, path);
		}
	}

	/** The customUI part of the package, which carries the project's ribbon. */
	public void setCustomUiPath(String path) {
		this.customUiPath = path;
	}

	/** The names of all modules of the project. */
	public Vector<String> getModuleNames() {
		return moduleNames;
	}

	/** The code names of the document modules (the book and its sheets). */
	public Vector<String> getCodeNames() {
		return codeNames;
	}

	/** Sets the code name of the book; it must be one of the module names. */
	public void setCodeName(String codeName) {
		this.codeName = codeName;
	}

	/** Binds the sheet of that name to the code name at index in getCodeNames. */
	public void setCodeIndex(String sheetName, int index) {
		if (index >= 0 && index < codeNames.size()) {
			codeIndexes.put(sheetName, Integer.valueOf(index));
		} else {
			codeIndexes.remove(sheetName);
		}
	}

	/**
	 * The path of the project part registered for doc whose kind starts with kind ("" for any),
	 * or null when the document has none. position is the document's position the caller asks
	 * for; a project registered against another position is still the document's project.
	 */
	public String getVbaProjectPath(Document2 doc, int position, String kind) {
		ProjectPathResolver project;
		synchronized (PROJECTS) {
			project = PROJECTS.get(doc);
		}
		if (project == null || project.path == null) {
			return null;
		}
		if (kind != null && kind.length() > 0 && (project.kind == null || !project.kind.startsWith(kind))) {
			return null;
		}
		return project.path;
	}

	/**
	 * Reads the module records of the compressed dir stream: the module names, and the document
	 * modules' names as code names.
	 */
	private void readDir(DataStream in) {
		if (in == null) {
			return;
		}
		byte[] dir;
		try {
			ByteArrayOutputStream packed = new ByteArrayOutputStream();
			byte[] block = new byte[4096];
			in.seekTo(0);
			int n;
			while ((n = in.readBytes(block, 0, block.length)) > 0) {
				packed.write(block, 0, n);
				if (n < block.length) {
					break;
				}
			}
			dir = decompress(packed.toByteArray(), 0, packed.size());
		} catch (IOException | RuntimeException e) {
			return;
		}
		String charset = "Cp1252";
		String name = null;
		String unicodeName = null;
		boolean document = false;
		int pos = 0;
		while (pos + 6 <= dir.length) {
			int id = u16(dir, pos);
			int size = u32(dir, pos + 2);
			pos += 6;
			// PROJECTVERSION states a size of 4 but carries 6 bytes
			if (id == PROJECTVERSION) {
				size = 6;
			}
			if (size < 0 || pos + size > dir.length) {
				break;
			}
			switch (id) {
			case PROJECTCODEPAGE:
				charset = "Cp" + u16(dir, pos);
				break;
			case MODULENAME:
				name = decode(dir, pos, size, charset);
				unicodeName = null;
				document = false;
				break;
			case MODULENAMEUNICODE:
				unicodeName = decode(dir, pos, size, "UTF-16LE");
				break;
			case MODULETYPE_DOCUMENT:
				document = true;
				break;
			case MODULETERMINATOR:
				String moduleName = unicodeName != null && unicodeName.length() > 0 ? unicodeName : name;
				if (moduleName != null) {
					moduleNames.add(moduleName);
					if (document) {
						codeNames.add(moduleName);
					}
				}
				name = null;
				unicodeName = null;
				document = false;
				break;
			default:
				break;
			}
			pos += size;
		}
	}

	private static String decode(byte[] b, int off, int len, String charset) {
		try {
			return new String(b, off, len, charset);
		} catch (UnsupportedEncodingException e) {
			return new String(b, off, len, java.nio.charset.StandardCharsets.ISO_8859_1);
		}
	}

	/**
	 * Decompresses a compressed container (MS-OVBA 2.4.1): a signature byte 1, then chunks of at
	 * most 4096 bytes, each raw or a run of flag bytes with literal bytes and copy tokens.
	 */
	static byte[] decompress(byte[] in, int off, int len) {
		ByteArrayOutputStream out = new ByteArrayOutputStream(len * 2);
		int end = off + len;
		if (len == 0 || in[off] != 1) {
			return new byte[0];
		}
		int pos = off + 1;
		while (pos + 2 <= end) {
			int header = u16(in, pos);
			int chunkEnd = Math.min(end, pos + (header & 0x0FFF) + 3);
			boolean compressed = (header & 0x8000) != 0;
			pos += 2;
			int chunkStart = out.size();
			if (!compressed) {
				int n = Math.min(4096, end - pos);
				out.write(in, pos, n);
				pos += n;
				continue;
			}
			while (pos < chunkEnd) {
				int flags = in[pos++] & 0xFF;
				for (int bit = 0; bit < 8 && pos < chunkEnd; bit++) {
					if ((flags & (1 << bit)) == 0) {
						out.write(in[pos++]);
						continue;
					}
					if (pos + 2 > chunkEnd) {
						pos = chunkEnd;
						break;
					}
					int token = u16(in, pos);
					pos += 2;
					int done = out.size() - chunkStart;
					int bitCount = 4;
					while ((1 << bitCount) < done) {
						bitCount++;
					}
					int lengthMask = 0xFFFF >>> bitCount;
					int offset = (token >>> (16 - bitCount)) + 1;
					int length = (token & lengthMask) + 3;
					byte[] buf = out.toByteArray();
					int from = buf.length - offset;
					if (from < chunkStart) {
						return buf;
					}
					for (int k = 0; k < length; k++) {
						int b = from + k < buf.length ? buf[from + k] : buf[buf.length - offset + (k % offset)];
						out.write(b);
					}
				}
			}
			pos = chunkEnd;
		}
		return out.toByteArray();
	}

	private static int u16(byte[] b, int pos) {
		return (b[pos] & 0xFF) | (b[pos + 1] & 0xFF) << 8;
	}

	private static int u32(byte[] b, int pos) {
		return u16(b, pos) | u16(b, pos + 2) << 16;
	}
}
