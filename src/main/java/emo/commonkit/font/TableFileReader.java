/*
 * Opens a font file as a random-access stream, parses its sfnt table directory once during
 * construction, and then builds table objects on demand. The constructor reads the header and
 * records every tag in tableTags. It also records offsets and lengths in tableOffsets and
 * tableLengths, but only for the fifteen tags it knows. getTable looks up those maps, constructs
 * the matching FontTable subclass with this reader so that class can seek and read its own bytes,
 * and caches the result. The read helpers decode big-endian values at the current file position,
 * so each call advances the one shared file pointer.
 */
package emo.commonkit.font;

import java.io.EOFException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.HashMap;

public class TableFileReader extends RandomAccessFile {

    /**
     * Maps each tag to its built FontTable and is filled only by getTable, so a repeated request
     * returns the same object.
     */
    private	HashMap tableCache = new HashMap();
    /**
     * Holds every tag in the directory in file order, including unsupported ones; getTable uses it
     * to tell absent tables from present ones.
     */
    private ArrayList tableTags = new ArrayList();
    /**
     * Both this map and tableLengths hold boxed Integers for supported tags only, taken from the
     * directory records.
     */
    private	HashMap tableOffsets = new HashMap();
    private HashMap tableLengths = new HashMap();
    
    private int tableCount;

    public TableFileReader(String fileName) throws IOException {
	this(fileName, "r", 0);
    }

    public TableFileReader(String fileName, String mode) throws IOException {
	this(fileName, mode, 0);
    }

    public TableFileReader(String fileName, int offset) throws IOException {
	this(fileName, "r", offset);
    }

    /**
     * Header fields are read in file order: a 4-byte version, the 2-byte table count, then three
     * 2-byte search fields. This leaves the pointer at the first 16-byte directory record. With
     * offset 0 the whole directory is read into one array; otherwise it is read field by field
     * from the file.
     */
    public TableFileReader(String fileName, String mode, int offset) throws IOException {
	super(fileName, mode);
	seek(offset);
	skipBytes(FontTable.UINT32_SIZE);		// sfnt version number
	tableCount = readUnsignedShort();
	skipBytes(3*FontTable.UINT16_SIZE);	// searchRange, entrySelector and rangeShift
	if (offset == 0)   // read the whole table directory in one block
	  {
	    readBufferedDirectory();
	  }
	else
	  {
	    readDirectory();
	  }
    }

    /**
     * Each record is tag (4), checksum (4), offset (4), length (4). pos advances 8 over tag and
     * checksum, then 8 more, either by decoding or by skipping, so record i always starts at 16*i.
     * For example, with tableCount 3 the array is 48 bytes and the third record starts at 32. The
     * tag is decoded with the platform default charset.
     */
    private void readBufferedDirectory() throws IOException {
	byte[] directory = new byte[tableCount * 16];	// 16 bytes per table record
	read(directory);
	int pos = 0;
	for (int i = 0; i < tableCount; i++)
	  {
	    String tag = new String(directory, pos, 4);
	    tableTags.add(tag);
	    pos += 8;	// tag and checksum
	    if (isSupportedTag(tag))
	      {
		// The pos++ arguments are evaluated left to right, so the four bytes go in file order,
		// most significant first.
		tableOffsets.put(tag, FontTable.toInt32(directory[pos++], directory[pos++], directory[pos++], directory[pos++]));
		tableLengths.put(tag, FontTable.toInt32(directory[pos++], directory[pos++], directory[pos++], directory[pos++]));
	      }
	    else
	      {
		pos += 8;
	      }
	  }
    }

    /**
     * Follows the same walk as readBufferedDirectory, but straight from the file: read the tag,
     * skip the checksum, then read or skip offset and length so the pointer lands on the next
     * record.
     */
    private void readDirectory() throws IOException {
	String tag;
	for (int i = 0; i < tableCount; i++)   // Iterate through all tables and record offsets.
	  {
	    tag = new String(readBytes(FontTable.OFFSET_SIZE));
	    tableTags.add(tag);
	    skipBytes(FontTable.OFFSET_SIZE);	// checksum
	    // This tag list must match isSupportedTag and the branches of getTable; a tag added to
	    // only one of them leaves getTable without an offset to unbox or without a table to build.
	    if (tag.equals("cmap") || 
		tag.equals("gasp") || 
		tag.equals("head") || 
		tag.equals("kern") || 
		tag.equals("name") || 
		tag.equals("OS/2") || 
		tag.equals("hhea") || 
		tag.equals("maxp") || 
		tag.equals("vhea") || 
		tag.equals("vmtx") || 
		tag.equals("glyf") || 
		tag.equals("loca") || 
		tag.equals("post") || 
		tag.equals("GSUB") || 
		tag.equals("hmtx")) 
	      {
		tableOffsets.put(tag, (int) readUnsignedInt());	// offset from beginning of file
		tableLengths.put(tag, (int) readUnsignedInt());	// length in bytes
	      } 
	    else 
	      {
		skipBytes(8);
	      }
	  }
    }

    /**
     * Returns true only for the fifteen tags that getTable knows how to build.
     */
    private boolean isSupportedTag(String tag) {
	if (!tag.equals("cmap") && !tag.equals("gasp") && !tag.equals("head") && !tag.equals("kern") && !tag.equals("name")
		&& !tag.equals("OS/2") && !tag.equals("hhea") && !tag.equals("maxp") && !tag.equals("vhea") && !tag.equals("vmtx")
		&& !tag.equals("glyf") && !tag.equals("loca") && !tag.equals("post") && !tag.equals("GSUB") && !tag.equals("hmtx")) {
	    return false;
	}
	return true;
    }
    
    /**
     * Returns the next byte as 0 to 255, or -1 at end of file.
     */
    public int readRawByte() throws IOException {
	return read();
    }

    public byte[] readBytes(int n) throws IOException {
	byte[] dataBuffer = new byte[n];
	read(dataBuffer);
	return dataBuffer;
    }

    /**
     * Combines four bytes big-endian; for example, bytes 00 01 02 03 give 0x00010203, which is
     * 66051.
     */
    public long readUnsignedInt() throws IOException {
	return (long) ((readRawByte() << 24) | (readRawByte() << 16) | (readRawByte() << 8) | readRawByte());
    }

    /**
     * Reads length consecutive uint16 values as boxed Integers; a length of 0 gives an empty list.
     */
    public ArrayList readUnsignedShortList(int length) throws IOException {
	ArrayList temp = new ArrayList(length);
	for (int i = 0; i < length; i++) {
	    temp.add(Integer.valueOf(readUnsignedShort()));
	}
	return temp;
    }

    public int[] readUnsignedShortArray(int length) throws IOException {
	int[] temp = new int[length];
	for (int i = 0; i < length; i++)
	  temp[i] = readUnsignedShort();
	return temp;
    }

    /**
     * Decodes a 16.16 fixed-point value as the signed integer half plus the unsigned fraction over
     * 65536. For example, 0x0001 0x8000 gives 1.5 and 0xFFFF 0x8000 gives -0.5.
     */
    public float readFixed() throws IOException {
	float fractional = 0.0f;
	return (float) ((float)readShort() + readUnsignedShort() / 65536.0);
    }

    /**
     * Decodes the nchars bytes with the platform default charset.
     */
    public String readString(int nchars) throws IOException {
	byte[] dataBuffer = new byte[nchars];
	read(dataBuffer, 0, nchars);
	return new String(dataBuffer);
    }

    /**
     * If either byte is -1 the OR is negative, so end of file throws EOFException instead of
     * yielding a value; for example, 0x12 0x34 gives 0x1234.
     */
    public short readBigEndianShort() throws IOException {
	int ch1 = read();
	int ch2 = read();
	if ((ch1 | ch2) < 0) {
	    throw new EOFException();
	}
	return (short) ((ch1 << 8) + (ch2 << 0));
    }

    /**
     * A cached table is returned first. A tag missing from the directory, or present but not among
     * the fifteen supported, returns null and is not cached. Each table constructor receives this
     * reader and seeks it, so the file pointer moves whenever a table is built here.
     */
    public FontTable getTable(String tag) throws IOException {
	FontTable table = null;
	if (tableCache.containsKey(tag)) {
	    return (FontTable) tableCache.get(tag);
	}
	if (!tableTags.contains(tag)) {
	    return null;
	}
	if (tag.equals("cmap")) {
	    table = new CmapTable(this, ((Integer) tableOffsets.get(tag)).intValue(), ((Integer) tableLengths.get(tag)).intValue());
	} else if (tag.equals("gasp")) {
	    table = new GaspTable(this, ((Integer) tableOffsets.get(tag)).intValue(), ((Integer) tableLengths.get(tag)).intValue());
	} else if (tag.equals("head")) {
	    table = new HeadTable(this, ((Integer) tableOffsets.get(tag)).intValue(), ((Integer) tableLengths.get(tag)).intValue());
	} else if (tag.equals("kern")) {
	    table = new KernTable(this, ((Integer) tableOffsets.get(tag)).intValue(), ((Integer) tableLengths.get(tag)).intValue());
	} else if (tag.equals("name")) {
	    table = new NameTable(this, ((Integer) tableOffsets.get(tag)).intValue(), ((Integer) tableLengths.get(tag)).intValue());
	} else if (tag.equals("OS/2")) {
	    table = new OS2Table(this, ((Integer) tableOffsets.get(tag)).intValue(), ((Integer) tableLengths.get(tag)).intValue());
	} else if (tag.equals("hhea")) {
	    table = new HheaTable(this, ((Integer) tableOffsets.get(tag)).intValue(), ((Integer) tableLengths.get(tag)).intValue());
	} else if (tag.equals("maxp")) {
	    table = new MaxpTable(this, ((Integer) tableOffsets.get(tag)).intValue(), ((Integer) tableLengths.get(tag)).intValue());
	} else if (tag.equals("vhea")) {
	    table = new VerticalHeaderTable(this, ((Integer) tableOffsets.get(tag)).intValue(), ((Integer) tableLengths.get(tag)).intValue());
	} else if (tag.equals("vmtx")) {
	    table = new VerticalMetricsTable(this, ((Integer) tableOffsets.get(tag)).intValue(), ((Integer) tableLengths.get(tag)).intValue());
	} else if (tag.equals("glyf")) {
	    table = new GlyfTable(this, ((Integer) tableOffsets.get(tag)).intValue(), ((Integer) tableLengths.get(tag)).intValue());
	} else if (tag.equals("loca")) {
	    table = new LocaTable(this, ((Integer) tableOffsets.get(tag)).intValue(), ((Integer) tableLengths.get(tag)).intValue());
	} else if (tag.equals("post")) {
	    table = new PostTable(this, ((Integer) tableOffsets.get(tag)).intValue(), ((Integer) tableLengths.get(tag)).intValue());
	} else if (tag.equals("GSUB")) {
	    table = new GsubTable(this, ((Integer) tableOffsets.get(tag)).intValue(), ((Integer) tableLengths.get(tag)).intValue());
	} else if (tag.equals("hmtx")) {
	    table = new HmtxTable(this, ((Integer) tableOffsets.get(tag)).intValue(), ((Integer) tableLengths.get(tag)).intValue());
	}
	if (table != null) {
	    tableCache.put(tag, table);
	}
	return table;
    }

    /**
     * Closes the file and nulls the cache and offset maps, so getTable must not be called after
     * close.
     */
    @Override
    public void close() throws IOException {
      super.close();
      tableCache.clear();
      tableOffsets.clear();
      tableLengths.clear();
      tableCache = null;
      tableOffsets = null;
      tableLengths = null;
    }
}
