/*
 * Parses the OS/2 table from one buffer that starts two bytes into the table, so buffer position p
 * is table byte p + 2. Fields are taken in buffer order with fixed skips between them; the two
 * code page ranges are read only when the buffer is long enough and otherwise stay 0. getPanose
 * hands out the stored array itself.
 */
package emo.commonkit.font;

import java.io.IOException;

public class OS2Table extends FontTable {

	private short version;//OS2表的版本
	private short avgCharWidth;//所有字符宽度的平均值
	private short weightClass;//字符在范围1-9下的权重
	private short widthClass;//字符间距
	private short fsType; //嵌入字体的类型
	private short subscriptXSize;//定义脚下标字体的尺寸
	private short subscriptYSize;
	private byte[] panose;//字体风格相关
	
	private int unicodeRange1;//Unicode的使用范围相关
	private int unicodeRange2;
	private int unicodeRange3;
	private int unicodeRange4;
	
	private short typoAscender;//下面3个定义了排版内容时每行文字之间的距离
	private short typoDescender;
	private short typoLineGap;
	
	private short superscriptXSize;//定义脚上标字体的尺寸
	private short superscriptYSize;
	private short superscriptYOffset;
	
	private int codePageRange1;
	private int codePageRange2;
	
	
	public OS2Table(TableFileReader reader, long offset, long size) throws IOException {
		super(reader, offset, size);
		tag = "OS/2";
		reader.seek(offset + UINT16_SIZE);
		// The fields up to superscriptYOffset fill buffer positions 0 to 75, so the table must
		// hold at least 2 + 76 bytes.
		if (size < 2 + 76) {
			throw new IOException("OS/2 table too small: " + size);
		}
		// Caps the buffer at 84 bytes: a 78-byte table gives 76 bytes and no code page ranges,
		// while a table of 86 bytes or more gives 84 and both ranges.
		byte[] b = new byte[(int) Math.min(size - 2, 84)];
		reader.read(b);
		int boffset = 0;
		version = toInt16(b[boffset++], b[boffset++]);
		boffset += 3 * 2;
		boffset += 1 * 2;
		avgCharWidth = toInt16(b[boffset++], b[boffset++]);
		boffset += 1 * 2;
		weightClass = toInt16(b[boffset++], b[boffset++]);
		boffset += 1 * 2;
		widthClass = toInt16(b[boffset++], b[boffset++]);
		boffset += 1 * 2;
		fsType = toInt16(b[boffset++], b[boffset++]);
		subscriptXSize = toInt16(b[boffset++], b[boffset++]);
		subscriptYSize = toInt16(b[boffset++], b[boffset++]);
		boffset += 1 * 2;
		// The ten panose bytes sit at buffer positions 30 to 39, table bytes 32 to 41.
		panose = new byte[10];
		for (int i = 0; i < 10; i++) {
			panose[i] = b[boffset++];
		}
		// The four Unicode range words occupy buffer positions 40 to 55.
		unicodeRange1 = toInt32(b[boffset++], b[boffset++], b[boffset++], b[boffset++]);
		unicodeRange2 = toInt32(b[boffset++], b[boffset++], b[boffset++], b[boffset++]);
		unicodeRange3 = toInt32(b[boffset++], b[boffset++], b[boffset++], b[boffset++]);
		unicodeRange4 = toInt32(b[boffset++], b[boffset++], b[boffset++], b[boffset++]);
		boffset += 4;//Skip achVendID
		typoAscender = toInt16(b[boffset++], b[boffset++]);
		boffset += 4;
		typoDescender = toInt16(b[boffset++], b[boffset++]);
		typoLineGap = toInt16(b[boffset++], b[boffset++]);

		superscriptXSize = toInt16(b[boffset++], b[boffset++]);
		superscriptYSize = toInt16(b[boffset++], b[boffset++]);
		superscriptYOffset = toInt16(b[boffset++], b[boffset++]);
		
		//如果没写codeRange的包 跳出去
		if (boffset < (size - 2) && boffset <= b.length - 8) {
			// The read position is 76 here; with an 84-byte buffer the ranges come from positions
			// 76 to 83.
			codePageRange1 = toInt32(b[boffset++], 
					b[boffset++], b[boffset++], b[boffset++]);
			codePageRange2 = toInt32(b[boffset++], 
					b[boffset++], b[boffset++], b[boffset++]);
		}
	}

	public byte[] getPanose() {
		return panose;
	}

	public int getCodePageRange1() {
		return codePageRange1;
	}

	public int getCodePageRange2() {
		return codePageRange2;
	}

	public int getUnicodeRange1() {
		return unicodeRange1;
	}

	public int getUnicodeRange2() {
		return unicodeRange2;
	}

	public int getUnicodeRange3() {
		return unicodeRange3;
	}

	public int getUnicodeRange4() {
		return unicodeRange4;
	}

	public short getSuperscriptYSize() {
		return superscriptYSize;
	}

	public short getSuperscriptYOffset() {
		return superscriptYOffset;
	}

	public short getWeightClass() {
		return weightClass;
	}

	public short getAvgCharWidth() {
		return avgCharWidth;
	}

	public short getFsType() {
		return fsType;
	}

	public short getWidthClass() {
		return widthClass;
	}

	public short getTypoAscender() {
		return typoAscender;
	}

	public short getTypoDescender() {
		return typoDescender;
	}

	public short getTypoLineGap() {
		return typoLineGap;
	}

	public short getSuperscriptXSize() {
		return superscriptXSize;
	}

	public short getSubscriptXSize() {
		return subscriptXSize;
	}

	public short getSubscriptYSize() {
		return subscriptYSize;
	}

	public short getVersion() {
		return version;
	}
}
