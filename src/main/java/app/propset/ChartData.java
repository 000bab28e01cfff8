package app.propset;

import app.core.io.DataStream;
import app.format2.BufferedRandomAccessFile;
import app.format2.ImportException;
import app.format2.RandomAccessBuffer;
import emo.system.AppContext2;

import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Set;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Reads an OLE2 compound file (a binary .doc, .xls or .ppt, an embedded object): the header, the
 * sector allocation table (fat), the mini-sector table (miniFat) and the directory, which becomes
 * a tree of DefaultMutableTreeNode whose user objects are the EmbeddedEntry of each storage and
 * stream. Streams are read on demand through BlockStreamReader, from the file or from the bytes
 * that the reader was given. Sectors are 512 bytes, mini sectors 64, and streams under 4096 bytes
 * lie in the mini stream, whose sectors are rootSectors.
 */
public class ChartData {

	/** Sector size, and the mini sector size. */
	private static final int SECTOR = 512, MINI_SECTOR = 64;

	/** FAT values that end a chain or mark free and table sectors. */
	private static final int END_OF_CHAIN = -2;

	/** Directory entry types. */
	private static final int STORAGE = 1, STREAM = 2, ROOT = 5;

	/** File types that getFileType answers. */
	public static final int WORD = 4, EXCEL = 5, POWERPOINT = 6, ENCRYPTED = 37;

	/** The whole file or the bytes read. */
	public DataStream stream;

	/** The file read, or null when the reader was given bytes. */
	public File file;

	/** Sector allocation table: the sector that follows each sector. */
	public int[] fat;

	/** Mini sector allocation table. */
	public int[] miniFat;

	/** The sectors of the mini stream, in order. */
	public int[] rootSectors;

	/** The root storage; root, rootNode and embeddedPart are the same node. */
	public DefaultMutableTreeNode root;

	public DefaultMutableTreeNode rootNode;

	public DefaultMutableTreeNode embeddedPart;

	/** The application the file is read for. */
	public AppContext2 appContext;

	/** Set before load when only the file type is wanted: the mini-sector table is not read. */
	public boolean probeOnly;

	/** 0 when the file was read, -1 when it is no compound file. */
	private int state = -1;

	private int fileType;

	public ChartData() {
	}

	/**
	 * Reads the compound file from a file. The file is only read, whatever readOnly says.
	 */
	public void load(AppContext2 context, File file, boolean readOnly) throws IOException, ImportException {
		this.file = file;
		read(context, new BufferedRandomAccessFile(file, "r"));
	}

	/**
	 * Reads the compound file from bytes; name is the file name they came from, or null.
	 */
	public void readBytes(AppContext2 context, byte[] bytes, String name, boolean readOnly) throws IOException, ImportException {
		this.file = null;
		read(context, new RandomAccessBuffer(bytes, "r", bytes.length));
	}

	private void read(AppContext2 context, DataStream in) throws IOException, ImportException {
		this.appContext = context;
		this.stream = in;
		state = -1;
		byte[] header = new byte[SECTOR];
		in.seekTo(0);
		if (in.readBytes(header, 0, SECTOR) < 76 || getInt(header, 0) != 0xE011CFD0 || getInt(header, 4) != 0xE11AB1A1) {
			throw new ImportException("not a compound file", 4);
		}
		int fatSectors = getInt(header, 0x2C);
		int dirStart = getInt(header, 0x30);
		int miniFatStart = getInt(header, 0x3C);
		int miniFatSectors = getInt(header, 0x40);
		int difatStart = getInt(header, 0x44);
		int difatSectors = getInt(header, 0x48);
		if (fatSectors < 0 || miniFatSectors < 0 || difatSectors < 0) {
			throw new ImportException("Error File", 0);
		}

		// the sectors of the FAT: 109 in the header, the rest in the DIFAT chain
		int[] fatChain = new int[fatSectors];
		int n = 0;
		for (int i = 0; i < 109 && n < fatSectors; i++) {
			fatChain[n++] = getInt(header, 0x4C + i * 4);
		}
		byte[] sector = new byte[SECTOR];
		int difat = difatStart;
		for (int d = 0; d < difatSectors && n < fatSectors && difat >= 0; d++) {
			readSector(difat, sector);
			for (int i = 0; i < 127 && n < fatSectors; i++) {
				fatChain[n++] = getInt(sector, i * 4);
			}
			difat = getInt(sector, 127 * 4);
		}
		fat = readTable(fatChain, n);

		// the directory, four entries a sector
		int[] dirChain = buildSectorChain(countChain(fat, dirStart), fat, dirStart);
		EmbeddedEntry[] entries = new EmbeddedEntry[dirChain.length * 4];
		for (int s = 0; s < dirChain.length; s++) {
			if (dirChain[s] < 0) {
				break;
			}
			for (int k = 0; k < 4; k++) {
				EmbeddedEntry entry = new EmbeddedEntry();
				entry.readEntry(SECTOR + dirChain[s] * SECTOR + k * 128, this, false);
				entries[s * 4 + k] = entry;
			}
		}
		if (entries.length == 0 || entries[0] == null || entries[0].name == null) {
			throw new ImportException("Error File", 0);
		}
		EmbeddedEntry rootEntry = entries[0];
		root = new DefaultMutableTreeNode(rootEntry);
		rootNode = root;
		embeddedPart = root;
		Set<Integer> seen = new HashSet<Integer>();
		seen.add(0);
		addChildren(root, rootEntry.child, entries, seen);

		if (!probeOnly) {
			int[] miniChain = buildSectorChain(Math.max(miniFatSectors, countChain(fat, miniFatStart)), fat, miniFatStart);
			miniFat = readTable(miniChain, miniChain.length);
			rootSectors = buildSectorChain(countChain(fat, rootEntry.startSector), fat, rootEntry.startSector);
		}
		fileType = detectType();
		state = 0;
	}

	/**
	 * Adds the entries of the sibling tree under index to parent, in order (left, self, right),
	 * and the children of each storage below it.
	 */
	private void addChildren(DefaultMutableTreeNode parent, int index, EmbeddedEntry[] entries, Set<Integer> seen) {
		if (index < 0 || index >= entries.length || entries[index] == null || !seen.add(index)) {
			return;
		}
		EmbeddedEntry entry = entries[index];
		if (entry.name == null) {
			return;
		}
		addChildren(parent, entry.leftSibling, entries, seen);
		DefaultMutableTreeNode node = new DefaultMutableTreeNode(entry);
		parent.add(node);
		if (entry.getType() == STORAGE || entry.getType() == ROOT) {
			addChildren(node, entry.child, entries, seen);
		}
		addChildren(parent, entry.rightSibling, entries, seen);
	}

	private int detectType() {
		if (find("EncryptedPackage") != null) {
			return ENCRYPTED;
		}
		if (find("WordDocument") != null) {
			return WORD;
		}
		if (find("Workbook") != null || find("Book") != null) {
			return EXCEL;
		}
		if (find("PowerPoint Document") != null) {
			return POWERPOINT;
		}
		return 0;
	}

	/**
	 * The chain of sectors from start, count long, following table; a chain that ends early is
	 * filled with -1.
	 */
	public static int[] buildSectorChain(int count, int[] table, int start) {
		int[] chain = new int[Math.max(count, 0)];
		int sector = start;
		for (int i = 0; i < chain.length; i++) {
			if (sector < 0 || table == null || sector >= table.length) {
				chain[i] = -1;
				sector = -1;
				continue;
			}
			chain[i] = sector;
			sector = table[sector];
		}
		return chain;
	}

	/** The length of the chain from start, stopping at its end or at a loop. */
	private static int countChain(int[] table, int start) {
		int count = 0;
		int sector = start;
		while (sector >= 0 && sector < table.length && count <= table.length) {
			count++;
			sector = table[sector];
		}
		return count;
	}

	/** Reads a table of sector numbers that fills the first n sectors of chain. */
	private int[] readTable(int[] chain, int n) throws IOException {
		int[] table = new int[n * (SECTOR / 4)];
		byte[] sector = new byte[SECTOR];
		for (int s = 0; s < n; s++) {
			if (chain[s] < 0) {
				java.util.Arrays.fill(table, s * (SECTOR / 4), (s + 1) * (SECTOR / 4), END_OF_CHAIN);
				continue;
			}
			readSector(chain[s], sector);
			for (int i = 0; i < SECTOR / 4; i++) {
				table[s * (SECTOR / 4) + i] = getInt(sector, i * 4);
			}
		}
		return table;
	}

	private void readSector(int index, byte[] sector) throws IOException {
		stream.seekTo(SECTOR + index * SECTOR);
		stream.readBytes(sector, 0, SECTOR);
	}

	private static int getInt(byte[] b, int off) {
		return (b[off] & 0xff) | (b[off + 1] & 0xff) << 8 | (b[off + 2] & 0xff) << 16 | (b[off + 3] & 0xff) << 24;
	}

	/** The entry of the stream or storage of that name, searched through the whole tree. */
	private EmbeddedEntry find(String name) {
		if (root == null) {
			return null;
		}
		Enumeration e = root.breadthFirstEnumeration();
		while (e.hasMoreElements()) {
			EmbeddedEntry entry = (EmbeddedEntry) ((DefaultMutableTreeNode) e.nextElement()).getUserObject();
			if (entry != root.getUserObject() && name.equals(entry.name)) {
				return entry;
			}
		}
		return null;
	}

	/**
	 * Opens the stream of that name, or answers null when the file holds none or it can't be
	 * read. With inMemory the whole stream is read at once into a buffer.
	 */
	public DataStream getStream(String name, boolean inMemory) {
		EmbeddedEntry entry = find(name);
		if (entry == null || entry.getType() != STREAM || stream == null) {
			return null;
		}
		try {
			if (entry.streamSize <= 0) {
				return new RandomAccessBuffer(new byte[0], "r", 0);
			}
			if (entry.streamSize < 4096 && (miniFat == null || rootSectors == null)) {
				return null;
			}
			BlockStreamReader reader = new BlockStreamReader(entry.startSector, entry.streamSize, this);
			if (!inMemory) {
				return reader;
			}
			byte[] data = new byte[entry.streamSize];
			reader.readBytes(data, 0, data.length);
			return new RandomAccessBuffer(data, "r", data.length);
		} catch (IOException | ImportException e) {
			return null;
		}
	}

	public DataStream getStream(String name) {
		return getStream(name, false);
	}

	public DataStream openStream(String name) {
		return getStream(name, false);
	}

	/** 4 Word, 5 Excel, 6 PowerPoint, 37 an encrypted package, 0 another compound file. */
	public int getFileType() {
		return fileType;
	}

	/** 0 when the file was read, -1 when it was not. */
	public int getState() {
		return state;
	}

	/**
	 * The page count that the summary information holds (property 14), or 0.
	 */
	public int getCount() {
		EmbeddedEntry entry = find("\u0005SummaryInformation");
		DataStream in = getStream("\u0005SummaryInformation", false);
		if (in == null) {
			return 0;
		}
		try {
			byte[] b = new byte[entry.streamSize];
			int len = in.readBytes(b, 0, b.length);
			// the header (28 bytes), then the first section's FMTID (16) and offset
			if (len < 48) {
				return 0;
			}
			int section = getInt(b, 44);
			if (section < 0 || section + 8 > len) {
				return 0;
			}
			int count = getInt(b, section + 4);
			for (int i = 0; i < count && section + 16 + i * 8 <= len; i++) {
				int id = getInt(b, section + 8 + i * 8);
				int at = section + getInt(b, section + 12 + i * 8);
				// a VT_I4 value: its type, then the count
				if (id == 14 && at >= 0 && at + 8 <= len) {
					return getInt(b, at + 4);
				}
			}
			return 0;
		} catch (IOException e) {
			return 0;
		} finally {
			in.closeStream();
		}
	}

	/**
	 * Closes the file and lets go of the tables and the tree.
	 */
	public void close() {
		if (stream != null) {
			stream.closeStream();
			stream = null;
		}
		fat = null;
		miniFat = null;
		rootSectors = null;
		root = null;
		rootNode = null;
		embeddedPart = null;
	}

}
