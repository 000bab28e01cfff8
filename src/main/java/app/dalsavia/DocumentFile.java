/*
 * Reads and writes a document's binary header and metadata through a RecordStream. writeTo lays
 * down an 8-byte long, two 30-character string slots, four format ints and an option list, then
 * patches the header length into the formatMinor slot. readRecords calls readHeader to recover
 * that length, seeks there, fills fields from a run of SheetRecords and finally compares the
 * stored key indices with the page offsets to set valid. readMetadata and readLayout instead read
 * a fixed layout of margins, tables, checksums and fourteen string fields. keyTable and keyMatrix
 * are static, so every instance shares them.
 */
package app.dalsavia;

import emo.system.MessageBox;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * 提供一些基本的文档结构
 */
public class DocumentFile
{
	protected long timestamp; // 时间戳（8）
	private int formatMajor; // 存储格式主版号
	private int formatMinor; // 存储格式次版号，同时记录文档头部大小
	private int formatPatch; // 存储格式补丁版号
	private int formatBuild; // 存储格式构建版号
	private int[] intParams; // 存几个文档参数
	protected boolean valid; // 校验不一致时为 true
	private String name; // 名称
	private String subject; // 主题
	private String creator; // 创建者
	private String producer; // 生产者
	private String createdDate; // 创建日期
	private String description; // 描述
	private String tag = "0"; // 标签
	private String category; // 类别
	private String company; // 公司
	private byte[] thumbnail; // 缩略图
	private byte[] preview; // 预览图
	private byte[] signature; // 数字签名
	private int currentPage; // 当前页（4）
	private int layoutMode; // 布局模式（4）
	private int[] sectionIndex; // 版面参数
	private String headerText = ""; // 打印页眉
	private String footerText = ""; // 打印页脚
	private String sheetName = ""; // 表名
	private String printerName = ""; // 打印机名
	private String printerPort = ""; // 打印机端口
	private String printerDriver = ""; // 打印机驱动
	private String fontName = ""; // 字体名
	private String fontFamily = ""; // 字体族
	private String encoding = ""; // 编码
	private String locale = ""; // 本地化信息
	private String language = ""; // 使用语言
	private String timeZone = ""; // 时区位置
	private String regionCode = ""; // 地区代码
	private String hostName = ""; // 主机名
	private int zoom; // 显示比例（4）
	private int rotation; // 旋转角度（4）
	private boolean landscape; // 是否为横向打印（1）
	/**
	 * Set by readRecords once a non-zero header length is found. It decides whether
	 * getLayoutParams returns sectionIndex or the margin array.
	 */
	protected boolean parsed; // 标识此文档是否已被解析过
	private long flagBits; // 格式标志（8）
	private long startOffset = -1; // 起始偏移
	private long endOffset = -1; // 结束偏移
	private boolean flagSet; // 修改标志
	private int rowCount; // 行（4）
	private int columnCount; // 列（4）
	private long[] offsets; // 偏移表
	private byte[] payload; // 信息
	private int blockCount; // 数据块（4）
	private int[] indexTable; // 索引表
	private String caption; // 名称
	private int depth; // 类型（4）
	/**
	 * Static: readLayout and record 14 in readRecords replace it for every instance, and
	 * getKeyTable hands out this shared array.
	 */
	private static int[] keyTable = { 0, 1, 2, 3 };
	/**
	 * Static like keyTable; only record 50 in readRecords assigns it.
	 */
	private static int[][] keyMatrix; // keys
	
	/**
	 * Read from the stream in readLayout; a negative stored count becomes 4.
	 */
	private int keyLength;		// keyTable 的长度
	
	private long lastModified; // 记录区结束位置
	private long checksum1; // 校验值（8）
	private long[] blockTable; // 数据块偏移表
	private long checksum2; // 校验值（8）
	private long checksum3; // 校验值（8）
	private long dataOffset; // 数据偏移
	private long checksum4; // 校验值（8）
	private int[] sizeList; // 整型数组
	private int[] ownerIds; // 一些 4 字节的整型数据
	protected long baseOffset; // 基址（8）
	private int[] pageTable; // 页表
	private long[] pageOffsets; // 页偏移
	
	/**
	 * writeTo writes both options as a two-entry list. readHeader replaces them only when at least
	 * two options are stored.
	 */
	private int primaryOption = 1; // 文档头部参数一
	private int secondaryOption = 0; // 文档头部参数二
	private byte[] auxBytes;
	private long[] auxOffsets;
	private byte[] auxPayload;
	
	private int marginTop; // 上边距（4）
	private int marginBottom; // 下边距（4）
	private int marginLeft; // 左边距（4）
	private int marginRight; // 右边距（4）
	private int headerMargin; // 页眉（4）
	private int footerMargin; // 页脚（4）
	private int gutter; // 装订线（4）
	private int printScale; // 打印缩放（4）
	private int printQuality; // 打印质量（4）
	private int[] extraIndices; // 记录一些额外的索引值
	private String[] stringTable; // 记录一些字符串
	protected int formatType; // 独立文件格式的类型（4）
	
	/**
	 * Write this file to the given stream.
	 */
	public void writeTo(RecordStream stream)
	{
		try
		{
			// Field 1 is an 8-byte long, which readHeader reads back into timestamp.
			stream.writeLong(17592186044415L); // 1.writeLong

			// readFixedString reads a one-byte flag and two-byte characters, so each 30-character
			// slot takes 61 bytes. The title therefore starts at 8, the version at 69
			// (getPrefixSize) and the format ints at 130, where readHeader seeks.
			writeFixedString("EXAMPLE OFFICE CORP.", 30, stream); // 2.title
			writeFixedString("1.2-0000-100", 30, stream); // 3.version

			// formatMinor sits at offset 134, and that slot is overwritten below with the header
			// length, so the in-memory value is not what stays in the file.
			stream.writeInt(formatMajor); // 4.formatMajor
			stream.writeInt(formatMinor); // 5.formatMinor
			stream.writeInt(formatPatch); // 6.formatPatch
			stream.writeInt(formatBuild); // 7.formatBuild
			
			// The option list is always rebuilt as two entries, primaryOption then
			// secondaryOption, so the file carries a count of 2 followed by two ints.
			intParams = new int[2];
			intParams[0] = primaryOption;
			intParams[1] = secondaryOption;
			if (intParams != null)
			{
				int count = intParams.length;
				stream.writeInt(count); // 8.new
				for (int i = 0; i < count; i++)
					stream.writeInt(intParams[i]);
			}
			else
				stream.writeInt(0); // 8.new
			
			stream.clearBuffer();
			
			// Example: 130 prefix bytes, four ints (16), the count (4) and two options (8) give
			// 158. That value is written at offset 134 (getHeaderSize) so readRecords can later
			// seek straight to the first record.
			long size = stream.getLength(); // 文档头部大小
			stream.seekWithin(getHeaderSize());
			stream.writeInt((int) size);
			// Moves back to the end of the header so later writes append after it rather than over
			// the patched slot.
			stream.seekWithin(size);
		}
		catch (IOException e)
		{
		}
	}

	/**
	 * Read the header of this file from the given stream.
	 */
	protected void readHeader(RecordStream stream)
	{
		try
		{
			stream.discard();

			timestamp = stream.readLong(); // 1.writeLong
			// The two string slots are read only to step over them; the seek to 130 below
			// positions the format ints in either case.
			if (!stream.progressChecked)
			{
				stream.seek(8);
				readFixedString(30, stream); // 2.title
				readFixedString(30, stream); // 3.version
			}

			stream.seek(130);

			formatMajor = stream.readInt(); // 4.formatMajor
			formatMinor = stream.readInt(); // 5.formatMinor
			formatPatch = stream.readInt(); // 6.formatPatch
			formatBuild = stream.readInt(); // 7.formatBuild
			
			int count = stream.readInt(); // 8.new
			// A count of zero or less leaves intParams and both options at their previous values.
			// A single entry fills intParams but leaves the options unchanged.
			if (count > 0)
			{
				intParams = new int[count];
				for (int i = 0; i < count; i++)
					intParams[i] = stream.readInt();
				
				if (count >= 2)
				{
					primaryOption = intParams[0];
					secondaryOption = intParams[1];
				}			
			}
		}
		catch (IOException e)
		{
		}
	}

	/**
	 * Read this file from the given stream.
	 */
	public void readRecords(RecordStream stream)
	{
		// Filled from record 12 and used only in the consistency check at the end.
		long[] keyIndices = null;
		
		try
		{
			long size;
			if (formatMinor >= 0)
				size = stream.getLengthValue();
			readHeader(stream);
			// A zero header length means there is no record area. Returning here also skips the
			// check at the end, so valid keeps its previous value.
			if (formatMinor == 0)
				return;

			parsed = true;
			
			dataOffset = stream.getLengthValue();
			
			// formatMinor now holds the header length that writeTo patched in, so this seeks to
			// the first record.
			stream.seek(formatMinor);

			Object record = null;

			long position = 0;
			size = stream.getLengthValue();
			// Each pass reads one object. The loop stops when the position reaches the bound, at
			// the first object that is not a SheetRecord, or at a SheetRecord whose type is not 7.
			while (position < size)
			{
				record = stream.readAny();
				position = stream.getPosition();

				if (record instanceof SheetRecord)
				{
					SheetRecord sr = (SheetRecord) record;
					if (sr.type != 7)
						break;
					// Each id fills one field, and only when the value has the expected class. A
					// value of another class, or an unknown id, is ignored and reading continues.
					switch (sr.id)
					{
					case 1:
						if (sr.value instanceof Integer)
							currentPage = ((Integer) sr.value).intValue();
						break;
					case 2:
						if (sr.value instanceof Integer)
							((Integer) sr.value).intValue();
						break;
					case 3:
						if (sr.value instanceof Integer)
							((Integer) sr.value).intValue();
						break;
					case 4:
						if (sr.value instanceof Integer)
						{
							layoutMode = ((Integer) sr.value).intValue();
							// Layout mode 1 marks landscape; any other value clears it.
							landscape = layoutMode == 1;
						}
						break;
					case 5:
						if (sr.value instanceof Long)
							baseOffset = ((Long) sr.value).longValue();
						break;
					case 6:
						if (sr.value instanceof Long)
						{
							lastModified = ((Long) sr.value).longValue();
						}
						// A stored end offset beyond the header replaces the loop bound, so
						// records after it are not read. If this record's value is not a Long, the
						// test uses the earlier lastModified.
						if (lastModified > formatMinor)
							size = lastModified;
						break;
					case 7:
						if (sr.value instanceof Long)
						{
							checksum1 = ((Long) sr.value).longValue();
						}
						break;
					case 8:
						if (sr.value instanceof Long)
							checksum2 = ((Long) sr.value).longValue();
						break;
					case 9:
						if (sr.value instanceof Long)
							checksum3 = ((Long) sr.value).longValue();
						break;
					case 10:
						if (sr.value instanceof Long)
							checksum4 = ((Long) sr.value).longValue();
						break;
					case 11:
						if (sr.value instanceof long[])
							pageOffsets = (long[]) sr.value;
						break;
					case 12:
						if (sr.value instanceof long[])
							keyIndices = (long[]) sr.value;
						break;
					case 13:
						if (sr.value instanceof int[])
							sectionIndex = (int[]) sr.value;
						break;
					case 14:
						// This replaces the static keyTable, which changes it for every
						// DocumentFile.
						if (sr.value instanceof int[])
							keyTable = (int[]) sr.value;
						break;
					case 15:
						if (sr.value instanceof int[])
							pageTable = (int[]) sr.value;
						break;
					case 16:
						if (sr.value instanceof int[])
							ownerIds = (int[]) sr.value;
						break;
					case 17:
						if (sr.value instanceof byte[])
							tag = AppState.bytesToString((byte[]) sr.value);
						break;
					case 18:
						if (sr.value instanceof byte[])
							subject = AppState.bytesToString((byte[]) sr.value);
						break;
					case 19:
						if (sr.value instanceof byte[])
							description = AppState.bytesToString((byte[]) sr.value);
						break;
					case 20:
						if (sr.value instanceof byte[])
							creator = AppState.bytesToString((byte[]) sr.value);
						break;
					case 21:
						if (sr.value instanceof byte[])
							name = AppState.bytesToString((byte[]) sr.value);
						break;
					case 22:
						if (sr.value instanceof byte[])
							AppState.bytesToString((byte[]) sr.value);
						break;
					case 23:
						if (sr.value instanceof byte[])
							producer = AppState.bytesToString((byte[]) sr.value);
						break;
					case 24:
						if (sr.value instanceof byte[])
							createdDate = AppState.bytesToString((byte[]) sr.value);
						break;
					case 25:
						if (sr.value instanceof byte[])
							category = AppState.bytesToString((byte[]) sr.value);
						break;
					case 26:
						if (sr.value instanceof byte[])
							company = AppState.bytesToString((byte[]) sr.value);
						break;
					case 27:
						if (sr.value instanceof byte[])
							thumbnail = (byte[]) sr.value;
						break;
					case 28:
						if (sr.value instanceof byte[])
							preview = (byte[]) sr.value;
						break;
					case 29:
						if (sr.value instanceof Long)
							flagBits = ((Long) sr.value).longValue();
						break;
					case 30:
						if (sr.value instanceof Long)
							startOffset = ((Long) sr.value).longValue();
						break;
					case 31:
						if (sr.value instanceof Long)
							endOffset = ((Long) sr.value).longValue();
						break;
					case 32:
						if (sr.value instanceof Boolean)
							flagSet = ((Boolean) sr.value).booleanValue();
						break;
					case 33:
						if (sr.value instanceof byte[])
							signature = (byte[]) sr.value;
						break;
					case 34:
						if (sr.value instanceof Integer)
							rowCount = ((Integer) sr.value).intValue();
						break;
					case 35:
						if (sr.value instanceof Integer)
							columnCount = ((Integer) sr.value).intValue();
						break;
					case 36:
						if (sr.value instanceof long[])
							offsets = (long[]) sr.value;
						break;
					case 37:
						if (sr.value instanceof byte[])
							payload = (byte[]) sr.value;
						break;
					case 38:
						if (sr.value instanceof Integer)
							blockCount = ((Integer) sr.value).intValue();
						break;
					case 39:
						if (sr.value instanceof int[])
							indexTable = (int[]) sr.value;
						break;
					case 40:
						if (sr.value instanceof String)
							caption = (String) sr.value;
						break;
					case 41:
						if (sr.value instanceof Integer)
							depth = ((Integer) sr.value).intValue();
						break;
					case 42:
						if (sr.value instanceof int[])
							extraIndices = (int[]) sr.value;
						break;
					case 43:
						if (sr.value instanceof String[])
							stringTable = (String[]) sr.value;
						break;
					case 44:
						if (sr.value instanceof Integer)
							formatType = ((Integer) sr.value).intValue();
						break;
					case 45:
						if (sr.value instanceof byte[])
							auxBytes = (byte[]) sr.value;
						break;
					case 46:
						if (sr.value instanceof long[])
							auxOffsets = (long[]) sr.value;
						break;
					case 47:
						if (sr.value instanceof byte[])
							auxPayload = (byte[]) sr.value;
						break;
					case 50:
						if (sr.value instanceof int[][])
							keyMatrix = (int[][]) sr.value;
						break;
					case 51:
						if (sr.value instanceof long[])
							blockTable = (long[]) sr.value;
						break;
					default:
						break;
					}
				}
				else
				{
					break;
				}
			}
		}
		catch (Exception e)
		{
			// Any exception stops reading and shows the w10272 message. Fields set before the
			// failure are kept, and the check below still runs.
			MessageBox.show("w10272");
		}
		// valid ends up true when the stored indices fail to match, as the field's own comment
		// states.
		valid = checksumMismatch(keyIndices);
	}
	
	/** 检查标识与索引值是否对应 */
	private boolean checksumMismatch(long[] keyIndices)
	{
		// Missing inputs count as a mismatch, so a file lacking record 11, 12 or 13 is never
		// treated as consistent.
		if (!parsed || keyIndices == null)
			return true;
		
		if (pageOffsets == null || sectionIndex == null)
			return true;
		if (pageTable != null && pageOffsets.length < pageTable.length)
			return true;
		
		// Slot 0 is not checked, slots 1 to 4 hold the four checksums and slots 5 onward mirror
		// pageOffsets. With three page offsets, keyIndices must have length 8 and keyIndices[5..7]
		// must equal pageOffsets[0..2].
		if (keyIndices.length != pageOffsets.length + 5)
			return true;
		
		if (keyIndices[1] != checksum1 || keyIndices[2] != checksum2 || keyIndices[3] != checksum3 || keyIndices[4] != checksum4)
			return true;
		
		int len = keyIndices.length;
		for (int i = 5; i < len; i++)
			if (keyIndices[i] != pageOffsets[i - 5])
				return true;
		
		return false;
	}
	
	/**
	 * Write a fixed length string to a stream.
	 */
	public void writeFixedString(String value, int count, RecordStream stream) throws IOException
	{
		// Writes a true flag and exactly count characters, or a false flag and count*2 bytes of
		// space. That width is what readFixedString skips after a false flag, so the slot size is
		// the same either way.
		if (value != null)
		{
			stream.writeBoolean(true);
			for (int i = 0; i < count; i++)
			{
				char ch = 0;
				if (i < value.length())
				{
					ch = value.charAt(i);
				}
				// The filler string is indexed from the current position. When it is too short, a
				// 0 is written again and a new random string is drawn. Readers stop at the first
				// 0, so none of the filler reaches their result.
				stream.writeMark(ch);
				// 一旦写出 0，后续位置改用一个随机浮点数的字符串填充
				if (ch == 0)
					value = String.valueOf(Math.random() * 100);
			}
		}
		else
		{
			stream.writeBoolean(false);
			stream.flushTo(stream.getLength() + count * 2L);
		}
	}

	/**
	 * Read a fixed length string from a stream.
	 */
	public static String readFixedString(int count, RecordStream stream) throws IOException
	{
		String toReturn = null;
		// A false flag means a null string; the slot's count*2 bytes are skipped so later fields
		// stay aligned.
		if (stream.readBoolean())
		{
			StringBuffer s = new StringBuffer(count);
			int i = 0;
			while (i < count)
			{
				char ch = stream.readChar();
				i++;
				if (ch == 0)
					break;
				s.append(ch);
			}
			// This consumes the rest of the slot. With count 30 and "abc", the terminating 0 is
			// the fourth character, so 2*(30-4)=52 more bytes are skipped and 60 bytes are used in
			// all. A full 30-character string leaves i at 30 and skips nothing.
			stream.skipBytes(2 * (count - i));
			toReturn = s.toString();
		}
		else
		{
			stream.seek(stream.getPosition() + count * 2L);
		}

		return toReturn;
	}

	/**
	 * Read a fixed length string from a RandomAccessFile.
	 */
	public static String readFixedStringFile(int count, RandomAccessFile stream) throws IOException
	{
		// Uses the same slot layout as readFixedString but reads from a RandomAccessFile, where
		// readBoolean takes one byte and readChar takes two.
		String toReturn = null;
		if (stream.readBoolean())
		{
			StringBuffer s = new StringBuffer(count);
			int i = 0;
			while (i < count)
			{
				char ch = stream.readChar();
				i++;
				if (ch == 0)
					break;
				s.append(ch);
			}
			stream.skipBytes(2 * (count - i));
			toReturn = s.toString();
		}
		else
		{
			stream.seek(stream.getFilePointer() + count * 2L);
		}

		return toReturn;
	}

	/**
	 * Return the offset from the start at which the version string is written.
	 */
	public static long getPrefixSize()
	{
		// 8 bytes for the leading long plus the 61-byte title slot gives 69. FileFormatReader.open
		// reads the version slot at this offset.
		return 8 + 1 + 30 + 30;
	}

	/**
	 * Return the offset from the start at which we write out our header size.
	 */
	protected static long getHeaderSize()
	{
		// 130 + 4: the formatMinor slot, which writeTo overwrites with the header length.
		return 134;
	}

	/***
	 * 返回 getHeaderSize() + 4
	 */
	protected static long getSecondarySize()
	{
		// 138 is the offset of formatPatch in the header.
		return getHeaderSize() + 4;
	}
	
	/***
	 * 返回 getSecondarySize() + 4
	 */
	protected static long getTrailerSize()
	{
		// 142 is the offset of formatBuild in the header.
		return getSecondarySize() + 4;
	}

	protected int getFormatMajor()
	{
		return formatMajor;
	}
	
	protected void setFormatMajor(int value)
	{
		formatMajor = value;
	}
	
	protected int getFormatMinor()
	{
		return formatMinor;
	}
	
	protected void setFormatMinor(int value)
	{
		formatMinor = value;
	}
	
	protected int getFormatPatch()
	{
		return formatPatch;
	}
	
	protected void setFormatPatch(int value)
	{
		formatPatch = value;
	}
	
	protected int getFormatBuild()
	{
		return formatBuild;
	}
	
	protected void setFormatBuild(int value)
	{
		formatBuild = value;
	}

	protected int getCurrentPage()
	{
		return currentPage;
	}

	protected void setCurrentPage(int currentPage)
	{
		this.currentPage = currentPage;
	}

	protected long getTimestamp()
	{
		return timestamp;
	}

	protected long getLastModified() {
		return lastModified;
	}
	
	protected String getName()
	{
		return name;
	}

	protected boolean isLandscape()
	{
		return landscape;
	}

	public int[] getKeyTable()
	{
		return keyTable;
	}

	protected int[][] getKeyMatrix()
	{
		return keyMatrix;
	}

	protected String getTag()
	{
		return tag;
	}

	protected String getSubject()
	{
		return subject;
	}

	protected String getCreator()
	{
		return creator;
	}

	protected String getProducer()
	{
		return producer;
	}

	protected String getCreatedDate()
	{
		return createdDate;
	}
					 
	protected String getCategory()
	{
		return category;
	}

	protected String getCompany()
	{
		return company;
	}

	protected byte[] getThumbnail()
	{
		return thumbnail;
	}

	protected byte[] getPreview()
	{
		return preview;
	}

	protected byte[] getSignature()
	{
		return signature;
	}

	protected String getDescription()
	{
		return description;
	}

	/**
	 * 返回 16 项属性值，docInfo 为 null 时取本对象的值
	 */
	public Object[] toArray(DocumentFile docInfo)
	{
		Object[] p = new Object[16];
		p[0] = docInfo == null ? headerText : docInfo.getHeaderText();
		p[1] = docInfo == null ? footerText : docInfo.getFooterText();
		p[2] = docInfo == null ? sheetName : docInfo.getSheetName();
		p[3] = docInfo == null ? printerName : docInfo.getPrinterName();
		p[4] = docInfo == null ? printerPort : docInfo.getPrinterPort();
		p[5] = docInfo == null ? printerDriver : docInfo.getPrinterDriver();
		p[6] = docInfo == null ? fontName : docInfo.getFontName();
		p[7] = docInfo == null ? fontFamily : docInfo.getFontFamily();
		p[8] = docInfo == null ? encoding : docInfo.getEncoding();
		p[9] = docInfo == null ? locale : docInfo.getLocale();
		p[10] = docInfo == null ? language : docInfo.getLanguage();
		p[11] = docInfo == null ? timeZone : docInfo.getTimeZone();
		p[12] = docInfo == null ? regionCode : docInfo.getRegionCode();
		p[13] = docInfo == null ? hostName : docInfo.getHostName();
		// Entries 0 to 13 are Strings. zoom is boxed as an Integer but rotation as a Long, so
		// callers must cast entry 15 to Long.
		p[14] = new Integer(docInfo == null ? zoom : docInfo.getZoom());
		p[15] = new Long(docInfo == null ? rotation : docInfo.getRotation());
		return p;
	}

	public int getZoom()
	{
		return zoom;
	}

	public int getRotation()
	{
		return rotation;
	}
	
	protected int[] getPageTable()
	{
		return pageTable;
	}

	protected int[] getSizeList()
	{
		return sizeList;
	}

	protected int[] getOwnerIds()
	{
		return ownerIds;
	}
	
	protected void setDataOffset(long value)
	{
		dataOffset = value;
	}
	
	protected long[] getPageOffsets()
	{
		return pageOffsets;
	}

	protected long getChecksum1()
	{
		return checksum1;
	}

	protected long[] getBlockTable()
	{
		return blockTable;
	}

	protected long getChecksum2()
	{
		return checksum2;
	}

	protected long getChecksum3()
	{
		return checksum3;
	}

	protected long getChecksum4()
	{
		return checksum4;
	}

	protected long getDataOffset()
	{
		return dataOffset;
	}

	protected int[] getLayoutParams()
	{
		// Once readRecords has parsed a header, this returns the record-13 array as stored, which
		// may be null. Otherwise it builds nine values in margin order from the fields readLayout
		// fills.
		if (parsed)
			return sectionIndex;
		int[] value = new int[] {marginTop, marginBottom, marginLeft, marginRight, headerMargin, footerMargin, gutter, printScale, printQuality };
		return value;
	}
	
	public void readMetadata(RecordStream stream) throws IOException
	{
		// Six 30-character slots follow the long. The first is discarded, so name, subject,
		// description, creator and tag come from slots two to six. Two booleans and two bytes are
		// then skipped before the layout block.
		timestamp = stream.readLong();
		readFixedString(30, stream); // title
		name = readFixedString(30, stream);
		subject = readFixedString(30, stream);
		description = readFixedString(30, stream);
		creator = readFixedString(30, stream);
		tag = readFixedString(30, stream);
		
		stream.readBoolean();
		stream.readBoolean();
		stream.readByte();
		stream.readByte();

		readLayout(stream);
	}

	protected void readExtraFile(RandomAccessFile stream) throws IOException
	{
	}

	protected void readLayout(RecordStream stream) throws IOException
	{
		// Both tables have a fixed 128 entries, and exactly 128 ints and 128 longs are read below
		// whatever the file holds.
		pageTable = new int[128];
		pageOffsets = new long[128];
		
		marginTop = stream.readInt();
		marginBottom = stream.readInt();
		marginLeft = stream.readInt();
		marginRight = stream.readInt();
		headerMargin = stream.readInt();
		footerMargin = stream.readInt();
		gutter = stream.readInt();
		baseOffset = stream.readLong();

		stream.readInt();

		keyLength = stream.readInt();
		// A negative length falls back to 4, the size of the default table. checkCount then throws
		// if the remaining data cannot hold that many ints.
		if (keyLength < 0)
			keyLength = 4;
		checkCount(stream, keyLength, 4);
		
		long position = stream.getPosition();
		keyTable = new int[keyLength];
		for (int i = 0; i < keyLength; i++)
			keyTable[i] = stream.readInt();

		// Positions the stream just past the table, at 4 bytes per entry.
		stream.seek(position + 4L * keyLength);

		stream.readBoolean();

		landscape = stream.readBoolean();

		stream.readInt();

		zoom = stream.readInt();
		rotation = stream.readInt();

		for (int i = 0; i < 128; i++)
			pageTable[i] = stream.readInt();

		for (int i = 0; i < 128; i++)
			pageOffsets[i] = stream.readLong();

		checksum1 = stream.readLong();
		checksum2 = stream.readLong();
		checksum3 = stream.readLong();

		// marginTop decides which trailing fields exist. Above 29, both checksum4 and dataOffset
		// are read; from 10 to 29, only dataOffset; at 9 or below, neither, and both keep their
		// values. Example: with marginTop 20, dataOffset is read and checksum4 is not.
		if (marginTop > 29)
			checksum4 = stream.readLong();

		if (marginTop > 9)
			dataOffset = stream.readLong();
		
		// When the stream's owner carries the "Single openControlMessage" attribute, reading ends
		// here and the int arrays and string fields keep their previous values.
		if (stream.getOwner() != null && stream.getOwner().getAttribute("Single openControlMessage") != null)
			return;		
		
		sizeList = readIntArray(stream);
		
		ownerIds = readIntArray(stream);
		
		headerText = readStringField(stream);
		footerText = readStringField(stream);
		sheetName = readStringField(stream);
		printerName = readStringField(stream);
		printerPort = readStringField(stream);
		printerDriver = readStringField(stream);
		fontName = readStringField(stream);
		fontFamily = readStringField(stream);
		
		encoding = readStringField(stream);
		locale = readStringField(stream);
		language = readStringField(stream);
		timeZone = readStringField(stream);
		regionCode = readStringField(stream);
		
		hostName = readStringField(stream);
		
		// Jumps to absolute offset 10240 and reads one long there, however many bytes the string
		// fields used.
		stream.seek(10240);
		stream.readLong();
	}
	
	protected void writeObjectToFile(RandomAccessFile stream, Object name) throws IOException
	{
	}
	
	protected void writeObjectBlock(RecordStream stream, Object name) throws IOException
	{
		// Passes the stream's underlying RandomAccessFile to writeObjectToFile, whose body here is
		// empty.
		writeObjectToFile(stream.getFile(), name);
	}

	protected void readTrailerFile(RandomAccessFile stream) throws IOException
	{
	}

	private int[] readIntArray(RecordStream stream) throws IOException
	{
		int[] toReturn = null;
		// A false flag returns null. A negative length becomes 1, and checkCount throws before the
		// array is allocated if too few bytes remain.
		if (stream.readBoolean())
		{
			int len = stream.readInt();
			if (len < 0)
				len = 1;
			checkCount(stream, len, 4);
			toReturn = new int[len];
			for (int i = 0; i < len; i++)
				toReturn[i] = stream.readInt();
		}
		return toReturn;
	}
	
	private static void checkCount(RecordStream stream, long count, int unit) throws IOException
	{
		// Counts only whole units left: with 10 bytes remaining and unit 4, up to 2 elements pass
		// and 3 throws an IOException.
		if (count > (stream.getLengthValue() - stream.getPosition()) / unit)
			throw new IOException("Element count " + count + " exceeds remaining data");
	}

	private String readStringField(RecordStream stream) throws IOException
	{
		int size;
		long position;
		
		String toReturn = null;

		// Each field starts with an int giving its size in bytes, measured from just after that
		// int.
		size = stream.readInt();
		position = stream.getPosition();

		String text = stream.readString();
		// If readString consumed a different number of bytes than the prefix declares, this seeks
		// to position+size so the next field starts in the right place. For example, size 20 with
		// 14 bytes read moves 6 bytes ahead.
		if (position + size != stream.getPosition())
			stream.seek(position + size);

		toReturn = text;
		
		return toReturn;
	}

	public String getHeaderText()
	{
		return headerText;
	}

	public String getFooterText()
	{
		return footerText;
	}

	public String getSheetName()
	{
		return sheetName;
	}

	public String getPrinterName()
	{
		return printerName;
	}

	public String getPrinterPort()
	{
		return printerPort;
	}

	public String getPrinterDriver()
	{
		return printerDriver;
	}

	public String getFontName()
	{
		return fontName;
	}

	public String getFontFamily()
	{
		return fontFamily;
	}

	public String getEncoding()
	{
		return encoding;
	}

	public String getLocale()
	{
		return locale;
	}

	public String getLanguage()
	{
		return language;
	}

	public String getTimeZone()
	{
		return timeZone;
	}

	public String getRegionCode()
	{
		return regionCode;
	}

	public String getHostName()
	{
		return hostName;
	}

	int getPrimaryOption()
	{
		return primaryOption;
	}
	
	void setPrimaryOption(int value)
	{
		primaryOption = value;
	}
		
	long getFlagBits()
	{
		return flagBits;
	}
	
	long getLowFlagBits()
	{
		// Masks to the low 32 bits: flagBits 0x1_0000_0005 gives 5.
		long mark = (1L << 32) - 1;
		return flagBits & mark;
	}
	
	long getHighFlagBits()
	{
		// Keeps only bits 58 and 59, unshifted, so the result is 0 or a multiple of 1L << 58.
		long mark = 3L << 58;
		return flagBits & mark;
	}
	
	long getStartOffset()
	{
		return startOffset;
	}
	
	long getEndOffset()
	{
		return endOffset;
	}
	
	boolean isDirty()
	{
		return flagSet;
	}
	
	int getRowCount()
	{
		return rowCount;
	}
	
	int getColumnCount()
	{
		return columnCount;
	}
	
	long[] getOffsets()
	{
		return offsets;
	}
	
	byte[] getPayload()
	{
		return payload;
	}
	
	int getBlockCount()
	{
		return blockCount;
	}
	
	int[] getIndexTable()
	{
		return indexTable;
	}
	
	boolean isUnlocked()
	{
		// 0x8000000000000L is bit 51; the document counts as unlocked only while that bit is
		// clear.
		return (flagBits & 0x8000000000000L) == 0;
	}
	
	String getCaption()
	{
		return caption;
	}
	
	int getDepth()
	{
		return depth;
	}
	
	int[] getExtraIndices()
	{
		return extraIndices;
	}

	String[] getStringTable()
	{
		return stringTable;
	}

	byte[] getAuxBytes()
	{
		return auxBytes;
	}
	
	long[] getAuxOffsets()
	{
		return auxOffsets;
	}
	
	byte[] getAuxPayload()
	{
		return auxPayload;
	}
}
