/*
 * Holds one barcode object of a document and turns its settings into an image along one of two
 * paths, chosen by the tag type stored in the object's attributes. With type 0, the raw bytes are
 * split into text, byte and numeric ranges and compacted into PDF417 codewords, with a length slot
 * at index 0. The codewords are then padded, protected by mod-929 error correction, laid out in
 * rows and columns with row indicators, packed into a bit matrix and scaled into a BufferedImage;
 * encodeAndLayout runs these steps in that fixed order. With types above 0, plain text, a vCard or
 * a WiFi string is built and drawn by the QR code builder, with optional logo, caption and
 * colours. Dialog settings arrive and leave through Vectors with fixed slot positions, while QR
 * switches and strings live as attribute keys and string-table indices that adjustAfterOpen copies
 * back into transient fields; getBytes writes the stacked-barcode state.
 */
package app.render3;

import game.commonkit.ColorUtil;
import emo.doors.AttrTable;
import emo.doors.DoorData;
import emo.doors.DoorObject;
import emo.doors.DoorsObject;
import emo.doors.DoorsUtil;
import emo.ebeans.UIConstants;
import emo.interfaces.graphics.SolidContentInterface;
import emo.system.MessageBox;

import app.text.run.FlagUtil;
import app.dialog.tabs.QrContent;
import app.qrcode.QrCodeBuilder;
import app.qrcode.LogoQrCode;
import app.qrcode.QrCodeRenderer;
import app.style2.SprmUtil;
import app.shape.draw.ShapeUtil;
import app.storage.ByteWriter;
import app.storage.BinaryCodec;
import dialog.secrecy.BarcodeInfo;
import app.ui.barcode.BarcodeSettings;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.awt.image.MemoryImageSource;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Vector;

import javax.swing.JComponent;

/**
 * 0:二维矩阵码  1:二维码   2:名片码   3:WiFi码
 */

public class BarcodeData extends DoorObject implements SolidContentInterface, BarcodeSettings {
	
	/** 
	 * 条码图片 
	 */
	private transient BufferedImage image;

	/**
	 * 图片的实际大小
	 */
	private transient float imageWidth, imageHeight;

	/**
	 * 用户自定义的前景色
	 */
	private transient Color foregroundColor;

	/**
	 * 用户自定义的背景色
	 */
	private transient Color backgroundColor;

	
	/**
	 * Set by loadFromVector when slot 10 holds 0; encodeAndLayout then picks the level twice,
	 * first from the data size in chooseEccLevel and again from the spare cells once the grid size
	 * is known.
	 */
	private transient boolean autoEccLevel;
	/** 
	 * 用户指定的校验等级 (0~8)
	 */
	private transient int eccLevel;

	/** 
	 * 长/宽 最大比例（这里先预设定）
	 */
	private transient float aspectRatio;

	/** 
	 * 剩余空间可用的最大纠错等级 
	 */
	private transient int maxEccLevel;
	
	
	/**
	 * codewordCount is the write cursor into codewords while segments are encoded;
	 * dataCodewordCount is a snapshot of it that counts the length slot at index 0, later also
	 * counts pad codewords, and marks where the correction block begins.
	 */
	private transient int codewordCount, dataCodewordCount;
	
	
	/**
	 * 实际使用的码字数
	 */
	private transient int totalCodewords;
	
	
	/**
	 * 纠正的码字数
	 */
	private transient int eccCodewordCount;
	
	
	/**
	 * 填充的码字数
	 */
	private transient int padCount;
	
	
	/**
	 * 原始数据
	 */
	private transient byte[] data;
	
	
	/**
	 * 分段编码信息
	 */
	private transient ArrayList segments = new ArrayList();
	
	
	/** 
	 * 码字值
	 */
	private transient int[] codewords;
	

	/** 行左指示码字索引(即从0开始的第几个码字) */
	private transient int[] rowLeftIndices;
	
	
	/** 行右指示码字索引 */
	private transient int[] rowRightIndices; 
	
	/**
	 * Absolute bit position in moduleBits for the current row; drawCodewords sets it at each row
	 * start and every codeword writer advances it by 17 or 18.
	 */
	private transient int bitOffset;
	
	
	/** 
	 * 默认模块宽度 
	 */
	public static transient int DEFAULT_MODULE_WIDTH = 1; 
	
	
	/** 
	 * 默认模块高度 
	 */
	public static transient int DEFAULT_MODULE_HEIGHT = 3;
	
	
	/**
	 * Fourteen-line content read from slot 2 in single-line mode; saveToVector rebuilds it from
	 * contentLines.
	 */
	private transient BarcodeInfo contentModel;
	
	
	private static transient Rectangle tempRect = new Rectangle();

	
	/**
	 * When true, resetSize leaves the module sizes and the image size unchanged.
	 */
	private transient boolean sizeLocked;

	
	/**
	 * Cached copy of the tag type attribute: 0 draws the stacked barcode, while 1, 2 and 3 are
	 * plain text, vCard and WiFi, since loadContentFromVector stores the dialog kind plus one.
	 */
	private transient int tagType;

	
	/**
	 * Used only while hasStartColor is set; its RGB reaches the QR builder's setContent as a
	 * #rrggbb string and is also stored through setStartRgb.
	 */
	private transient Color startColor;

	
	/**
	 * Counterpart of startColor for the builder's setLabel, stored through setEndRgb.
	 */
	private transient Color endColor;

	
	/**
	 * Rebuilt on each saveContentToVector call from the card lines or the WiFi fields.
	 */
	private transient QrContent contentBuilder;  //通用QrContent对象

	
	/**
	 * Mirrors of flag bits 5, 7 and 6 of the shared flag attribute, kept in step by the matching
	 * setFlagBit setters and reloaded by adjustAfterOpen.
	 */
	private transient boolean hasLogo,hasStartColor,hasEndColor;

	
	/**
	 * RGB values that renderText turns into colour strings; setStartRgb and setEndRgb store them
	 * as attributes.
	 */
	private transient int startRgb, endRgb;

	
	/**
	 * Mirror of flag bit 4; when set, renderText also opens captionText as an image stream.
	 */
	private transient boolean hasCaption;

	
	/**
	 * Image locations: a value starting with /emo is opened as a classpath resource, any other as
	 * a file path.
	 */
	private transient String logoPath, captionText;
	
	
	/**
	 * Passed unchanged to the QR code classes, autoFlagB to setLogoEnabled and autoFlagA to
	 * withLogoSource; both start true.
	 */
	private transient Boolean autoFlagA = true ,autoFlagB = true;
	
	
	
	//名片码
	private transient String line1, line2, line3, line4, line5, line6, line7;
	//WiFi码
	private transient String wifiSsid, wifiPassword,wifiType;
	//二维码
	private transient String contentText;

	/**
	 * 这里都图片码进行编码后得到的数据
	 */
	private byte[] moduleBits;
	/**
	 * 实际该图片数据的宽度
	 */
	private int bitColumns; 
	
	
	/**
	 * One free-text entry in multi-line mode or fourteen entries otherwise; a non-empty first
	 * entry makes adjustAfterOpen treat the object as the stacked barcode.
	 */
	private String[] contentLines;
	/**
	 * True when slot 1 of the dialog vector is 0; setTagType also forces it true for every QR
	 * kind.
	 */
	private boolean multiLine;
	private boolean autoSize;
	/**
	 * renderBitmap scales the image height by moduleHeight over DEFAULT_MODULE_HEIGHT, so a value
	 * of 6 doubles it.
	 */
	private int moduleHeight;
	/**
	 * Horizontal counterpart: the width scale is moduleWidth over DEFAULT_MODULE_WIDTH.
	 */
	private int moduleWidth;
	private int rows;
	/**
	 * Counts data columns only; dialog slot 7 holds this value plus 2, which loadFromVector
	 * subtracts and saveToVector adds back.
	 */
	private int columns;
	private int foregroundRgb;
	private int backgroundRgb;
	/**
	 * Raw error-correction choice from slot 10: 0 means automatic, and any n above 0 means level n
	 * - 1.
	 */
	private int tagValue;
	private boolean tagFlag;
	
	public BarcodeData() {
		reset();
	}
	
	
	/**
	 * Restores defaults: black on white, aspect ratio 0.5, module height 3, automatic size and no
	 * bit matrix. setTagType(0) also writes the attribute, so getTagType selects the stacked
	 * barcode.
	 */
	public void reset() {
		data = new byte[0];
		aspectRatio = 0.5f;	      
		moduleBits = null;   
		moduleHeight = 3;
		foregroundRgb = Color.BLACK.getRGB();
		backgroundRgb = Color.WHITE.getRGB();
		autoSize = true;
		foregroundColor = Color.BLACK;
		backgroundColor = Color.WHITE;
		endColor = Color.BLACK;
		startColor = Color.BLACK;
		setTagType(0);
	}
	
	
	/**
	 * Called first by loadFromVector so that codewords and segments from an earlier load cannot
	 * leak into the next encoding; splitSegments appends to segments and expects it empty.
	 */
	private void clearData() {
		data = new byte[0];
		dataCodewordCount = 0;
		codewordCount = 0;
		codewords = null;
		
		backgroundColor = null;
		foregroundColor = null;
		foregroundRgb = Color.BLACK.getRGB();
		backgroundRgb = Color.WHITE.getRGB();
		segments.clear();
	}
	
	
	/**
	 * Returns the internal array itself, so changes made by the caller alter the encoded state.
	 */
	public int[] getCodewords() {
		return codewords;
	}

	
	/**
	 * Replaces the source bytes only; nothing is re-encoded until encodeAndLayout or
	 * calculateLayout runs.
	 */
	public void setData(byte[] data) {
		this.data = data;
	}
	
	
	@Override
	public int getBackgroundRgb() {
		return backgroundRgb;
	}
	@Override
	public void setBackgroundRgb(int backgroundColor) {
		this.backgroundRgb = backgroundColor;
	}
	
	@Override
	public String[] getContentLines() {
		return contentLines;
	}
	
	@Override
	public void setContentLines(String[] contentLines) {
		this.contentLines = contentLines;
	}
	
	@Override
	public int getForegroundRgb() {
		return foregroundRgb;
	}
	
	@Override
	public void setForegroundRgb(int foregroundColor) {
		this.foregroundRgb = foregroundColor;
	}
	
	@Override
	public boolean isTagFlag() {
		return tagFlag;
	}
	
	@Override
	public void setTagFlag(boolean tagFlag) {
		this.tagFlag = tagFlag;
	}
	
	@Override
	public boolean isAutoSize() {
		return autoSize;
	}
	
	@Override
	public void setAutoSize(boolean autoSize) {
		this.autoSize = autoSize;
	}
	
	@Override
	public boolean isMultiLine() {
		return multiLine;
	}
	
	@Override
	public void setMultiLine(boolean multiLine) {
		this.multiLine = multiLine;
	}
	
	@Override
	public int getModuleHeight() {
		return moduleHeight;
	}
	
	@Override
	public void setModuleHeight(int moduleHeight) {
		this.moduleHeight = moduleHeight;
	}

	@Override
	public int getModuleWidth() {
		return moduleWidth;
	}
	
	@Override
	public void setModuleWidth(int moduleWidth) {
		this.moduleWidth = moduleWidth;
	}
	
	@Override
	public int getColumns() {
		return columns;
	}
	
	@Override
	public void setColumns(int columns) {
		this.columns = columns;
	}
	
	@Override
	public int getRows() {
		return rows;
	}
	
	@Override
	public void setRows(int rows) {
		this.rows = rows;
	}
	
	@Override
	public int getTagValue() {
		return tagValue;
	}
	
	@Override
	public void setTagValue(int tagValue) {
		this.tagValue = tagValue;
	}

	public int getEccLevel() {
		return eccLevel;
	}

	public void setEccLevel(int eccLevel) {
		this.eccLevel = eccLevel;
	}

	@Override
	public boolean isAutoEccLevel() {
		return autoEccLevel;
	}

	@Override
	public void setAutoEccLevel(boolean autoEccLevel) {
		this.autoEccLevel = autoEccLevel;
	}

	@Override
	public float getImageWidth() {
		return imageWidth;
	}

	@Override
	public void setImageWidth(float imageWidth) {
		this.imageWidth = imageWidth;
	}

	@Override
	public float getImageHeight() {
		return imageHeight;
	}

	@Override
	public void setImageHeight(float imageHeight) {
		this.imageHeight = imageHeight;
	}
	
	@Override
	public float getAspectRatio() {
		return aspectRatio;
	}

	@Override
	public void setAspectRatio(float aspectRatio) {
		this.aspectRatio = aspectRatio;
	}

	@Override
	public BarcodeInfo getContentModel() {
		return contentModel;
	}

	@Override
	public void setContentModel(BarcodeInfo contentModel) {
		this.contentModel = contentModel;
	}

	@Override
	public byte[] getModuleBits() {
		return moduleBits;
	}
	@Override
	public void setModuleBits(byte[] moduleBits) {
		this.moduleBits = moduleBits;
	}
	@Override
	public int getBitColumns() {
		return bitColumns;
	}
	@Override
	public void setBitColumns(int bitColumns) {
		this.bitColumns = bitColumns;
	}

	public boolean isSizeLocked() {
		return sizeLocked;
	}
	
	
	/**
	 * 设置大小是否让用户自己定义，而不是默认自动生成图片
	 * @param sizeLocked
	 */
	public void setSizeLocked(boolean sizeLocked) {
		this.sizeLocked = sizeLocked;
	}
	
	
	/**
	 * Reads dialog slots: 1 mode (0 is multi-line), 2 content, 3 auto-size flag (0 is automatic),
	 * 4 and 5 module height and width, 6 and 7 rows and columns plus 2, 8 and 9 colours, 10
	 * error-correction choice, 11 tagFlag. Slot 0 is not read.
	 */
	public void loadFromVector(Vector vector) {
		clearData();
		boolean multiLine = ((Integer) vector.get(1)).intValue() == 0;
		setMultiLine(multiLine);
		if (!multiLine) {
			// Single-line mode joins the fourteen model lines with ^ and ends the last one with ^|
			// before encoding the whole text.
			int nRow = 14;
			contentModel = (BarcodeInfo) vector.get(2);
			contentLines = new String[nRow];
			StringBuffer sb = new StringBuffer(nRow * 2);
			for (int i = 0; i < nRow; i++) {
				// The ninth line loses its first two characters, so it must hold at least two or
				// substring throws.
				if (i == 8) {  //第9行去掉前两个字符
					contentLines[i] = contentModel.getLine(i);
					sb.append(contentLines[i].substring(2));
				} else {
					contentLines[i] = contentModel.getLine(i);
					sb.append(contentLines[i]);
				}
				//用^作行分隔符，最后一行以^|结束
				if (i == nRow - 1) {
					sb.append("^|");
				} else {
					sb.append('^');
				}
			}
			try {
				// GBK gives two bytes per Chinese character, and all later segmenting and capacity
				// checks count these bytes, not characters.
				data = sb.toString().getBytes("GBK");
			} catch (UnsupportedEncodingException e) {
				sb.toString().getBytes();  
			}
		} else {
			contentLines = new String[1];
			contentLines[0] = (String) vector.get(2);
			// True when the text holds any CR or LF.
			boolean containTerminal =
				contentLines[0].indexOf('\r') == -1 ? contentLines[0].indexOf('\n') != -1 : true;
			// Each CR and each LF is replaced on its own, so a CRLF pair yields two CRLF pairs:
			// a\r\nb turns into a\r\n\r\nb.
			if (containTerminal) {  //将每个换行符替换为\r\n
				char[] temp = contentLines[0].toCharArray();
				StringBuffer sb = new StringBuffer();
				for (int i = 0; i < temp.length; i++) {
					boolean b = (temp[i] == '\r') || (temp[i] == '\n');
					if (b) {
						sb.append("\r\n");
					} else {
						sb.append(temp[i]);
					}
				}
				try {
					data = sb.toString().getBytes("GBK");
				} catch (UnsupportedEncodingException e) {
					data = sb.toString().getBytes();
				}
			} else {
				try {
					data = contentLines[0].getBytes("GBK");
				} catch (UnsupportedEncodingException e) {
					data = contentLines[0].getBytes();
				}
			}
		}

		// Slot 3 equal to 0 means automatic sizing, in which case computeDimensions later replaces
		// rows and columns.
		autoSize = ((Integer) vector.get(3)).intValue() == 0;
		moduleHeight = (Integer) vector.get(4);
		// A zero height or width from the dialog falls back to the defaults 3 and 1.
		if (moduleHeight == 0) {
			moduleHeight = 3;
		}
		moduleWidth = (Integer) vector.get(5);
		if (moduleWidth == 0) {
			moduleWidth = 1;
		}
		// Manual size only: slot 7 stores columns plus 2, so a 6 there gives 4 data columns.
		if (!autoSize) {
			rows = (Integer) vector.get(6);
			columns = ((Integer) vector.get(7)).intValue() - 2;
		}

		// These floors apply in both modes: rows become at least 3, and a zero column count
		// becomes 1.
		if (rows < MIN_ROWS) { //设置行数最小为3
			rows = MIN_ROWS;
		}
		if (columns == 0) { //列数为0时设为1
			columns = MIN_COLUMNS;
		}

		// A null colour keeps the RGB of UIConstants.WINDOW_FONTCOLOR and clears the Color field.
		Object o = vector.get(8);
		if (o != null) {
			foregroundRgb = ((Color) o).getRGB();
			foregroundColor = (Color) o;
		} else {
			foregroundRgb = UIConstants.WINDOW_FONTCOLOR.getRGB();
			foregroundColor = null;
		}

		o = vector.get(9);
		if (o != null) {
			backgroundRgb = ((Color) o).getRGB();
			backgroundColor = (Color) o;
		} else {
			backgroundRgb = UIConstants.WINDOW_FONTCOLOR.getRGB();
			backgroundColor = null;
		}

		// Example: a slot value of 3 turns automatic selection off and sets eccLevel to 2.
		int sourceValue = (int) (Integer) vector.get(10);
		tagValue = sourceValue; 
		if (sourceValue == 0)    //为0时自动选择纠错等级
			autoEccLevel = true;
		else {
			autoEccLevel = false;
			eccLevel = sourceValue - 1;
		}

	    tagFlag = (Boolean) vector.get(11);

		// The array is at least 928 long so that encoding and padding up to full capacity fit, and
		// larger when a manual grid exceeds that.
		if (rows * columns > 928) {
			codewords = new int[rows * columns];
		} else {
			codewords = new int[928];
		}
	}
	
	/**
	 * Reads QR dialog slots: 1 kind (0 text, 1 card, 2 WiFi), 2 text or QrContent, 3 and 4
	 * colours, 5 and 6 logo flag and path, 7 and 8 start-colour flag and colour, 9 and 10
	 * end-colour flag and colour, 11 and 12 caption flag and path. Every string is also stored in
	 * the attribute table through its setter.
	 */
	public void loadContentFromVector(Vector vector, AttrTable attrTable) {
		
		int tempType = (Integer) vector.get(1);
		// The stored tag type is the kind plus one, so 0 stays reserved for the stacked barcode.
		tagType = tempType + 1;
		setTagType(tagType);
		
		// When null, blank or still equal to the dialog's prompt string, the text is replaced by
		// the fixed fallback text.
		if (tempType == 0) {
			contentText = (String) vector.get(2);
			if (contentText == null || contentText.equals("") || contentText.trim().length() == 0   || 
				contentText.equals("请输入文字内容或网址（网址请以http:// 或https:// 起始）")) {
				contentText = "www.vendor.example";
			}
		} else if (tempType == 1) {
			QrContent qrContent = (QrContent) vector.get(2);
			// Each of the seven card values is kept twice: in its field and, through its setter,
			// as an index into the attribute table.
			line1 = qrContent.getValue(0);
			setLine1(attrTable, line1);
			line2 = qrContent.getValue(1);
			setLine2(attrTable, line2);
			line3 = qrContent.getValue(2);
			setLine3(attrTable, line3);
			line4 = qrContent.getValue(3);
			setLine4(attrTable, line4);
			line5 = qrContent.getValue(4);
			setLine5(attrTable, line5);
			line6 = qrContent.getValue(5);
			setLine6(attrTable, line6);
			line7 = qrContent.getValue(6);
			setLine7(attrTable, line7);
			Boolean flag1 = line1 == null || line1.equals("") || line1.trim().length() == 0;
			Boolean flag2 = line2 == null || line2.equals("") || line2.trim().length() == 0;
			Boolean flag3 = line3 == null || line3.equals("") || line3.trim().length() == 0;
			Boolean flag4 = line4 == null || line4.equals("") || line4.trim().length() == 0;
			Boolean flag5 = line5 == null || line5.equals("") || line5.trim().length() == 0;
			Boolean flag6 = line6 == null || line6.equals("") || line6.trim().length() == 0;
			Boolean flag7 = line7 == null || line7.equals("") || line7.trim().length() == 0;
			
			// With all seven values blank, the fallback text is used and the tag type is reset to
			// 1, so from then on the object is handled as plain text.
			if (flag1 && flag2 && flag3 && flag4 && flag5 && flag6 && flag7) {
				contentText = "www.vendor.example";
				setTagType(1);
			} else {
 				// Builds a vCard from only the non-blank trimmed fields, in fixed order. Values X
 				// and 123 in the first two slots give BEGIN:VCARD, VERSION:3.0, FN:X,
 				// TEL;CELL;VOICE:123 and END:VCARD, each line but the last ended by a newline.
 				StringBuffer sb = new StringBuffer();
 				sb.append("BEGIN:VCARD\n");
 				sb.append("VERSION:3.0\n");				
 				if (!flag1) { 
 					sb.append("FN:" + qrContent.getValue(0).trim() + "\n"); 
 				}
 				if (!flag2) { 
 					sb.append("TEL;CELL;VOICE:" + qrContent.getValue(1).trim() + "\n");
 				}
 				if (!flag3) { 
 					sb.append("EMAIL:" + qrContent.getValue(2).trim() + "\n"); 
 				}
 				if (!flag4) { 
 					sb.append("ORG:" + qrContent.getValue(3).trim() + "\n");
 				}
 				if (!flag5) { 
 					sb.append("ROLE:" + qrContent.getValue(4).trim() + "\n");
 				}
 				if (!flag6) { 
 					sb.append("TITLE:" + qrContent.getValue(5).trim() + "\n");
 				}
 				if (!flag7) { 
 					sb.append("ADR;WORK;POSTAL:" + qrContent.getValue(6).trim() + "\n");
 				}
 				sb.append("END:VCARD");
 				contentText = sb.toString();
			}
		} else {
			QrContent qrContent = (QrContent) vector.get(2);
			wifiSsid = qrContent.getValue(0);
			setWifiSsid(attrTable, wifiSsid);
			wifiType = qrContent.getValue(1);
			setWifiType(attrTable, wifiType);
			wifiPassword = qrContent.getValue(2);
			setWifiPassword(attrTable, wifiPassword);
			Boolean flag8 = wifiSsid == null || wifiSsid.equals("") || wifiSsid.trim().length() == 0;
			Boolean flag9 = wifiPassword == null || wifiPassword.equals("") || wifiPassword.trim().length() == 0;
			// The second WiFi value is compared with the no-encryption label and must not be null
			// here. An open network encodes only the SSID: home gives WIFI:S:home;T:nopass;.
			if (qrContent.getValue(1).equals("无加密")) {  //wifiType等于无加密时
				if (flag8) {  // flag8：wifiSsid为空
					contentText = "www.vendor.example";
				} else {
					contentText = "WIFI:S:" + qrContent.getValue(0).trim() + ";T:nopass;";
				}
			} else {
				// Otherwise the type is always written, and the SSID and password only when
				// non-blank: home, WPA and pw give WIFI:S:home;T:WPA;P:pw;. If both are blank, the
				// fallback text is used.
				if (flag8 && flag9) { // flag8：wifiSsid为空；flag9：wifiPassword为空
					contentText = "www.vendor.example";
				} else {
					StringBuffer sb = new StringBuffer();
					sb.append("WIFI:");
					if (!flag8) { 
						sb.append("S:" + qrContent.getValue(0).trim() + ";"); 
					}
					sb.append("T:" + qrContent.getValue(1).trim() + ";");
					if (!flag9) { 
						sb.append("P:" + qrContent.getValue(2).trim() + ";"); 
					}
					contentText = sb.toString();
				}
			}
		}
		// QR kinds keep a single empty content line; adjustAfterOpen relies on that empty first
		// entry to keep the stored tag type instead of forcing 0.
		contentLines = new String[1];
		contentLines[0] = "";
		moduleHeight = BarcodeData.DEFAULT_MODULE_HEIGHT;
		moduleWidth = BarcodeData.DEFAULT_MODULE_WIDTH;
		// Stored last, after any fallback text has been chosen.
		setContentText(attrTable, contentText);
		if (vector.get(3) != null) {
			foregroundColor = (Color) vector.get(3);
			foregroundRgb = foregroundColor.getRGB();		
		}
		if (vector.get(4) != null) {
			backgroundColor = (Color) vector.get(4);
			backgroundRgb = backgroundColor.getRGB();		
		}
		hasLogo = (Boolean) vector.get(5);
		setFlagBit5(hasLogo);
		if (hasLogo) {
			logoPath = (String) vector.get(6);
			setLogoPath(attrTable, logoPath);
		}
		hasStartColor = (Boolean) vector.get(7);
		setFlagBit7(hasStartColor);
		if (hasStartColor) {
			startColor = (Color) vector.get(8);
		}
		// When the flag is off, startColor keeps its earlier value, black after reset, so startRgb
		// is always defined; renderText ignores it unless hasStartColor is set.
		startRgb = startColor.getRGB();
		setStartRgb(startRgb);	
		hasEndColor = (Boolean) vector.get(9);
		setFlagBit6(hasEndColor);
		if (hasEndColor) {
			endColor = (Color) vector.get(10);
		}
		endRgb = endColor.getRGB();
		setEndRgb(endRgb);
		hasCaption = (Boolean) vector.get(11);
	   	setFlagBit4(hasCaption);
		if (hasCaption) {
			captionText = (String) vector.get(12);
			setCaptionText(attrTable, captionText);
		}
	}
	
	
	/**
	 * Writes the slots that loadFromVector reads, inserting at indices 1 to 11. The vector must
	 * already hold its slot 0 entry, since Vector.add(int, Object) throws when the index passes
	 * the size.
	 */
	public void saveToVector(Vector vector) {
		boolean multiLine = isMultiLine();
		vector.add(1, Integer.valueOf(multiLine ? 0 : 1));
		if (multiLine) {
			vector.add(2, contentLines[0]);
		} else {
			// Single-line mode needs all fourteen entries in contentLines.
			contentModel = new BarcodeInfo();
			contentModel.setLine1(contentLines[0]);
			contentModel.setLine2(contentLines[1]);
			contentModel.setLine3(contentLines[2]);
			contentModel.setLine4(contentLines[3]);
			contentModel.setLine5(contentLines[4]);
			contentModel.setLine6(contentLines[5]);
			contentModel.setLine7(contentLines[6]);
			contentModel.setLine8(contentLines[7]);
			contentModel.setLine9(contentLines[8]);
			contentModel.setLine10(contentLines[9]);
			contentModel.setLine11(contentLines[10]);
			contentModel.setLine12(contentLines[11]);
			contentModel.setLine13(contentLines[12]);
			contentModel.setLine14(contentLines[13]);
			vector.add(2, contentModel);
		}
		vector.add(3, Integer.valueOf(autoSize ? 0 : 1));
		vector.add(4, Integer.valueOf(moduleHeight));
		vector.add(5, Integer.valueOf(moduleWidth));
		vector.add(6, Integer.valueOf(rows));
		// Adds back the 2 that loadFromVector subtracts.
		vector.add(7, Integer.valueOf(columns + 2));
		// new Color(int) builds an opaque colour, so any alpha in the stored RGB is dropped.
		vector.add(8, new Color(foregroundRgb));
		vector.add(9, new Color(backgroundRgb));
		vector.add(10, Integer.valueOf(tagValue));
		vector.add(11, tagFlag);
	}
	
	
	/**
	 * Writes the slots that loadContentFromVector reads; nothing is written for the stacked
	 * barcode, whose tag type is below 1. Slot 1 gets the kind, which is the tag type minus one.
	 */
	public void saveContentToVector(Vector vector) {
		int tempType = getTagType();
		if (tempType < 1) {
			return;
		}
		vector.add(1, tempType - 1);
		if (tempType == 1) {
			vector.add(2, contentText);
		} else if (tempType == 2) {
			contentBuilder = new QrContent();
			contentBuilder.setValue(0, line1);
			contentBuilder.setValue(1, line2);
			contentBuilder.setValue(2, line3);
			contentBuilder.setValue(3, line4);
			contentBuilder.setValue(4, line5);
			contentBuilder.setValue(5, line6);
			contentBuilder.setValue(6, line7);
			vector.add(2, contentBuilder);
		} else {
			contentBuilder = new QrContent();
			contentBuilder.setValue(0, wifiSsid);
			contentBuilder.setValue(1, wifiType);
			contentBuilder.setValue(2, wifiPassword);
			vector.add(2, contentBuilder);
		}
		vector.add(3, new Color(foregroundRgb));
		vector.add(4, new Color(backgroundRgb));
		// Paths and colours are written whatever their flags say; logoPath and captionText may
		// still be null if never set.
		vector.add(5, hasLogo);
		vector.add(6, logoPath);
		vector.add(7, hasStartColor);
		vector.add(8, new Color(startRgb));
		vector.add(9, hasEndColor);
		vector.add(10, new Color(endRgb));
		vector.add(11, hasCaption);
		vector.add(12, captionText);
	}
	
	
	/**
	 * Converts data[offset, offset+n) into text-mode codewords. Each byte first becomes one or
	 * more sub-mode values (0 to 29) in delta, with 27, 28, 25 and 29 used to change or briefly
	 * leave the current sub-mode; pairs are then packed as first*30+second. Trace: AB gives 0 and
	 * 1, one codeword 1; Ab gives 0, 27, 1 and a pad 29, so codewords 27 and 59. Returns false
	 * after a message when the total would pass 926.
	 */
	protected boolean encodeTextSegment(int offset, int n) {
		int[] delta = new int[10840];
		// Encoding always starts in the uppercase sub-mode.
		int segIndex = TEXT_CHAR_CHECK; 
		// zeroOne counts entries in delta; totalDelta counts the extra codewords from raw byte
		// pairs, which are not packed two to one.
		int zeroOne = 0;
		int totalDelta = 0;
		int segEnd = offset + n;

		for (int i = offset; i < segEnd; i++) {
			// The returned code carries sub-mode flag bits above the low byte and the sub-mode
			// value in the low byte.
			int c = textCodeValue(segEnd, i);  //编码，确定字符所属的编码，确定字符的索引

			//如果字符属于当前编码分段
			if ((c & segIndex) != 0) {         
				delta[zeroOne++] = c & HEX_FF;
				continue;
			}

			// A byte outside every sub-mode is written as 913 followed by its raw value, and both
			// are later copied as separate codewords, so totalDelta grows by 2 to keep the
			// capacity estimate right.
			if ((c & CODESET_CHECK) != 0) {
				
				// 913 must begin a pair in delta, so an odd count is first padded with 29.
				if ((zeroOne & 1) != 0) { // 判断zeroOne是否为单数
					delta[zeroOne++] = ((segIndex & PUNCTUATION_CHECK) != 0) ? 29 : 29;
					segIndex = ((segIndex & PUNCTUATION_CHECK) != 0) ? TEXT_CHAR_CHECK : segIndex;
				}
				
				delta[zeroOne++] = 913;
				delta[zeroOne++] = c & HEX_FF;
				totalDelta += 2;
				continue;
			}

			switch (segIndex) {

			// From uppercase, 27 switches to lowercase and 28 to mixed. A punctuation character
			// uses 28 25 to stay in punctuation when the next two are punctuation too; otherwise
			// 29 covers that one character only.
			case TEXT_CHAR_CHECK:                //大写字母模式
				if ((c & TEXT_LOWER_CHECK) != 0) {
					delta[zeroOne++] = 27;
					delta[zeroOne++] = c & HEX_FF;
					segIndex = TEXT_LOWER_CHECK;
				} else if ((c & DIGITAL_CHECK) != 0) {
					delta[zeroOne++] = 28; 
					delta[zeroOne++] = c & HEX_FF;
					segIndex = DIGITAL_CHECK;
				} else {
					// The lookahead ANDs the codes of the next two characters with the punctuation
					// flag; past segEnd, textCodeValue returns 0, so near the end the
					// one-character form is used.
					if ((textCodeValue(segEnd, i + 1) & textCodeValue(segEnd, i + 2) & PUNCTUATION_CHECK) != 0) {
						delta[zeroOne++] = 28;
						delta[zeroOne++] = 25;
						delta[zeroOne++] = c & HEX_FF;
						segIndex = PUNCTUATION_CHECK; 
					} else {
						delta[zeroOne++] = 29;
						delta[zeroOne++] = c & HEX_FF;
					}
				}
				break;

			case TEXT_LOWER_CHECK: 
				if ((c & TEXT_CHAR_CHECK) != 0) {
					// For uppercase inside lowercase, 28 28 switches to uppercase when two more
					// uppercase characters follow; otherwise 27 marks this single character and
					// lowercase stays in effect.
					if ((textCodeValue(segEnd, i + 1) & textCodeValue(segEnd, i + 2) & TEXT_CHAR_CHECK) != 0) {
						delta[zeroOne++] = 28;
						delta[zeroOne++] = 28;
						segIndex = TEXT_CHAR_CHECK;
					} else {
						delta[zeroOne++] = 27;
					}
					delta[zeroOne++] = c & HEX_FF;
				} else if ((c & DIGITAL_CHECK) != 0) {
					delta[zeroOne++] = 28;
					delta[zeroOne++] = c & HEX_FF;
					segIndex = DIGITAL_CHECK;
				} else {
					if ((textCodeValue(segEnd, i + 1) & textCodeValue(segEnd, i + 2) & PUNCTUATION_CHECK) != 0) {
						delta[zeroOne++] = 28;
						delta[zeroOne++] = 25;
						delta[zeroOne++] = c & HEX_FF;
						segIndex = PUNCTUATION_CHECK;
					} else {
						delta[zeroOne++] = 29;
						delta[zeroOne++] = c & HEX_FF;
					}
				}
				break;

			// From mixed: 27 goes to lowercase, 28 to uppercase, 25 to punctuation when two more
			// punctuation characters follow, and otherwise 29 covers one character.
			case DIGITAL_CHECK: 
				if ((c & TEXT_LOWER_CHECK) != 0) {
					delta[zeroOne++] = 27;
					delta[zeroOne++] = c & HEX_FF;
					segIndex = TEXT_LOWER_CHECK;
				} else if ((c & TEXT_CHAR_CHECK) != 0) {
					delta[zeroOne++] = 28;
					delta[zeroOne++] = c & HEX_FF;
					segIndex = TEXT_CHAR_CHECK;
				} else if ((textCodeValue(segEnd, i + 1) & textCodeValue(segEnd, i + 2) & PUNCTUATION_CHECK) != 0) {
					delta[zeroOne++] = 25;
					delta[zeroOne++] = c & HEX_FF;
					segIndex = PUNCTUATION_CHECK;
				} else {
					delta[zeroOne++] = 29;
					delta[zeroOne++] = c & HEX_FF;
				}
				break;

			// Leaving punctuation: 29 returns to uppercase, and i-- makes the loop handle the same
			// character again under the new sub-mode.
			case PUNCTUATION_CHECK:
				delta[zeroOne++] = 29;
				segIndex = TEXT_CHAR_CHECK;    //大写字母
				i--;
				break;

			default:
				break;
			}
		}

		// pad with 29 if the count is odd
		if ((zeroOne & 1) != 0) {
			delta[zeroOne++] = 29;         
		}

		// Each pair of entries becomes one codeword, plus the extra ones from raw byte pairs; for
		// example, eight entries holding one 913 pair give (8+2)/2 = 5 new codewords.
		if (((zeroOne + totalDelta) / 2 + codewordCount) > 926) {
			MessageBox.show("w10968");
			return false;
		}

		// 将文字编码转换成码字
		for (int i=0; i<zeroOne; ) {
			int c = delta[i++];
			// Values of 30 and above can only be 913 markers here; each is copied with the
			// following raw byte as two codewords.
			if (c >= 30) {
				codewords[codewordCount++] = c;
				codewords[codewordCount++] = delta[i++];
			} else {
				codewords[codewordCount++] = c * 30 + delta[i++];
			}
		}

		return true;
	}

	
	/**
	 * 　功能：文本转换值码字值
	 * @param segEnd 编码索引末尾值
	 * @param offset 编码索引
	 * @return
	 */
	private int textCodeValue(int segEnd, int offset) {
		
		// Positions at or past segEnd yield 0, which matches no sub-mode flag, so lookahead near
		// the end never triggers a latch.
		if (offset >= segEnd) { 
			return 0;
		}
		
		//将字节字符转换为java字符
		char c = (char) (data[offset] & HEX_FF);

		// Letters map to 0 to 25 under the uppercase or lowercase flag; space is 26 under three
		// flags at once.
		if (c >= 'A' && c <= 'Z') {
			return TEXT_CHAR_CHECK + c - 'A';
		}

		if (c >= 'a' && c <= 'z') {
			return TEXT_LOWER_CHECK + c - 'a';
		}

		if (c == ' ') {
			return TEXT_CHAR_CHECK | TEXT_LOWER_CHECK | DIGITAL_CHECK | 26;
		}

		// For other characters, the index in each table is the sub-mode value; characters at the
		// same index in both tables, such as comma at 13, get both flags and one value.
		int c2 = DIGITAL_CHARS.indexOf(c);
		int c1 = PUNCTUATION_CHARS.indexOf(c);

		// A byte found in neither table is marked for raw encoding, with its value kept in the low
		// byte.
		if (c2 < 0 && c1 < 0) {
			return CODESET_CHECK + c;
		}

		if (c1 == c2) {
			return PUNCTUATION_CHECK | DIGITAL_CHECK | c2;
		}

		if (c2 >= 0) {
			return DIGITAL_CHECK + c2;
		}

		return PUNCTUATION_CHECK + c1;
	}
	
	
	/**
	 * Byte-mode body for data[offset, offset+len): each full group of six bytes becomes five
	 * base-900 codewords and each trailing byte one codeword, so 14 bytes cost 2*5+2 = 12. The
	 * estimate is checked against 926 before any codeword is written.
	 */
	public boolean encodeByteSegment(int offset, int len) {

		if (((len / 6) * 5 + (len % 6) + codewordCount) > 926) {
			
			MessageBox.show("w10968"); //码字数超过上限
			
			return false;
		}

		int remaining, len2;
		for (int i = offset, end = offset + len; i < end; i += 6) {

			remaining = end - i;

			len2 = (remaining < 6) ? remaining : 6;
			
			if (len2 < 6) { // 最后剩余的少于6个字节数据码字编码
				//将每个字节数据转取值字保存到码字列表中
				for (int j = 0; j < len2; j++) { 	
					codewords[codewordCount++] = data[i + j] & HEX_FF; 
				}
			} else {  // 满6个字节
				encodeByteChunk(i);
			}
		}
		return true;	
	}
	

	/**
	 * Writes five codewords at the cursor holding the six bytes data[i..i+5] as one base-900
	 * number, most significant first. Bytes 0,0,0,0,0x03,0x84 (value 900) give 0,0,0,1,0.
	 * Forty-eight bits always fit, since 900^5 exceeds 2^48.
	 */
	public void encodeByteChunk(int i) {
		int codesetCount = 6;   
		int start = codewordCount;
		int latchedZero = 4;

		// The five slots are reserved and zeroed first, because the conversion accumulates into
		// them in place.
		codewordCount = codewordCount + latchedZero + 1;
		for (int j = 0; j <= latchedZero; j++) {
			codewords[start + j] = 0;
		}

		// 使用进位累加算法编码：将6个字节(48bit)转换为以900为基的5位数
		for (int l = i, end = i + codesetCount; l < end; l++) {

			//从高位开始计算
			for (int m = latchedZero; m >= 0; m--) {
				// Multiplies the whole base-900 number by 256; each digit stays below 900, so the
				// products fit easily in an int.
				codewords[start + m] = codewords[start + m] * (0xff + 1);//左移8位，相当于*256
			}

			codewords[start + latchedZero] += data[l] & HEX_FF;            //加上当前字节

			// Carries from the lowest digit upward, leaving every digit below 900.
			for (int r = latchedZero; r > 0; r--) {           //求不同基之间的转换关系
				codewords[start + r-1] += codewords[start + r] / 900;    //这里900为进制
				codewords[start + r] = codewords[start + r] % 900;      //余数，并进位
			}
		}
	}
	
	
	/**
	 * Numeric-mode body: the digits go in groups of 44, each costing 15 codewords, and a final
	 * group of r digits costs r/3+1, so 50 digits need 15 + 6/3 + 1 = 18.
	 */
	protected boolean encodeNumericSegment(int offset, int len) {
		int dataCount = (len / 44) * 15; //每44位数字编码为15个码字
		int remainingLen = len % 44;

		if (remainingLen != 0) {
			dataCount += remainingLen / 3 + 1;
		}

		if ((dataCount + codewordCount) > 926) {
			MessageBox.show("w10968");   //码字数超过上限
			return false;
		}

		for (int i = offset, end = offset + len; i < end; i += 44) {
			millingEncodeNumericSegment(i, (end - i < 44) ? end - i : 44);
		}

		return true;
	}
	
	
	/**
	 * Encodes one group of up to 44 ASCII digits as the base-900 digits of the number formed by a
	 * leading 1 followed by the group, using len/3+1 codewords. Trace for 123: the value 1123
	 * becomes 1 and 223.
	 */
	private void millingEncodeNumericSegment(int offset, int len) {
		int i = codewordCount;
		int countLen = len / 3;

		codewordCount = codewordCount + countLen + 1;
		for (int j = 0; j <= countLen; j++) {
			codewords[j + i] = 0;          //给码字赋为零
		}

		codewords[i + countLen] = 1;  //前导1

		// 使用进位累加算法编码（以900为基的数字进制转换算法）
		for (int l = offset; l < offset + len; l++) {
			for (int m = countLen; m >= 0; --m) {
				codewords[i + m] *= 10;
			}

			// Assumes every byte is an ASCII digit, which splitSegments ensures for numeric
			// ranges.
			codewords[i + countLen] += data[l] - '0';  //加上当前数字

			for (int r = countLen; r > 0; --r) {  //求不同基之间的转换关系
				codewords[i + r - 1] += codewords[i + r] / 900;
				codewords[i + r] %= 900;
			}
		}
	}
	
	/**
	 * QR path: draws the trimmed contentText through QrCodeBuilder and QrCodeRenderer into image,
	 * with a nominal size of 256 by 256. The colour strings drop the alpha byte of the RGB, so
	 * 0xFF336699 becomes #336699.
	 */
	public void renderText() {
		
		String txtContent = contentText.trim(); 
	
		imageWidth = 256.0f;

		imageHeight = 256.0f;
		
		String strForeground = "#" + Integer.toHexString(foregroundRgb).substring(2); //自定义前景
		String strBackground = "#" + Integer.toHexString(backgroundRgb).substring(2);  //自定义背景
		String strLabel = "#" + Integer.toHexString(endRgb).substring(2);
		String strContent = "#" + Integer.toHexString(startRgb).substring(2);
		QrCodeBuilder builder = new QrCodeBuilder();
		// The builder level depends only on whether a logo is shown: 1 with a logo, 0 without.
		int level= hasLogo ? 1 : 0;
		
		if (hasLogo) {
			InputStream logoImage = null;
            // A missing file prints the stack trace and leaves the stream null, which is then
            // passed on to the builder.
            if (logoPath.startsWith("/emo")) {
            	logoImage = getClass().getResourceAsStream(logoPath);
            } else {
            	try {
					logoImage = new FileInputStream(logoPath);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
            }
            builder.setLogoEnabled(getAutoFlagB());
			builder.setForegroundColor(strForeground).setBackgroundColor(strBackground).setLevel(level).setLogoStream(logoImage);
		} else {
			builder.setForegroundColor(strForeground).setBackgroundColor(strBackground).setLevel(level);
		}
		
		// The start and end colours reach the builder only when their flags are set.
		if (hasStartColor) {
			builder.setContent(strContent);
		}
		if (hasEndColor) {
			builder.setLabel(strLabel);
		}
		LogoQrCode qrCodeRenderer = new QrCodeRenderer(builder);
		// The caption image is located the same way as the logo.
		if (hasCaption) {
			InputStream captionImage = null;
            if (captionText.startsWith("/emo")) {               
            	captionImage = getClass().getResourceAsStream(captionText);
            } else {
            	try {
            		captionImage = new FileInputStream(captionText);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}  
            }	
            image = qrCodeRenderer.withLogoSource(captionImage, getAutoFlagA()).text(txtContent).getImage();   
		} else {
			image = qrCodeRenderer.text(txtContent).getImage();
		}
	}
	

	/**
	 * 　功能：这里调用编码之后绘制二维码的各个方法
	 */
	public void encodeAndLayout() {
		
		// parse boundaries of data
		splitSegments();
		
		encodeSegments();
		
		// codewords[0] holds the data length, including itself; it is written now for the level
		// choice and again after padding.
		dataCodewordCount = codewordCount;
		codewords[0] = dataCodewordCount;

		// Chosen before the size computation, since computeDimensions sizes the grid from
		// eccLevel.
		if (autoEccLevel) {
			chooseEccLevel();
		}
		
		// Clamping first keeps manual rows within 3 to 90 and columns within 1 to 30.
		clampDimensions();

		if (autoSize) {
			computeDimensions();
		}

		totalCodewords = rows * columns;

		// A grid of more than 928 cells is replaced by a fixed 928-cell grid.
		if (totalCodewords > 928) {
			totalCodewords = enlargeLayout(); // must be 928
		}

		// In automatic mode the level then uses all spare cells: with 90 cells and 30 data
		// codewords, eccLevelFor(60) gives 4, that is, 32 correction codewords.
		if (autoEccLevel) {
			eccLevel = eccLevelFor(totalCodewords - dataCodewordCount);
		}
		
		eccCodewordCount = 2 << eccLevel;  //(1<<(eccLevel + 1))

		// Leftover cells are filled with 900: 90 - 32 - 30 = 28 pads in the example above.
		padCount = totalCodewords - eccCodewordCount - dataCodewordCount;

		codewordCount = dataCodewordCount;
		
		while (padCount-- != 0) {               //用900填充剩余的码字
			codewords[codewordCount++] = 900;
		}

		// The pads count as data, so the length slot and the start of the correction block both
		// move past them.
		dataCodewordCount = codewordCount;
		codewords[0] = dataCodewordCount;

		computeErrorCorrection(dataCodewordCount);

		// From here on every cell of the grid is filled; drawCodewords reads rows*columns
		// codewords in order.
		dataCodewordCount = totalCodewords;

       // Row indicators depend on the final rows, columns and eccLevel, so they are computed only
       // after all three are settled.
       computeRowIndices();                //计算每行对应的左右指示码字的索引
       
       drawCodewords();                  // 将每行的码字根据码字表映射并且转换成Bitmap值，保存在内部的画布当中；
       
       renderBitmap();                   // 根据画布数据重新绘制二维码图片

	}
	
	
	/**
	 * Dry run of the layout: encodes, picks the level, writes correction codewords right after the
	 * data without padding, and sizes the grid from the aspect ratio. Returns false when encoding
	 * fails or data plus correction exceeds 928.
	 */
	public boolean calculateLayout() {
		
		// parse boundaries of data
		splitSegments();
		
		boolean isCalc = encodeSegments();
		
		if (!isCalc) {
			return false;
		}
		
		dataCodewordCount = codewordCount;
		codewords[0] = dataCodewordCount;
			
		if (autoEccLevel) {
			chooseEccLevel();
		}
			
		int numCCWs = computeErrorCorrection(dataCodewordCount);
		if (numCCWs < 0) {
			return false;
		}
			
		eccCodewordCount = 2 << eccLevel;
		totalCodewords = dataCodewordCount + eccCodewordCount;
				
		boolean isRows = true;
		double aspectRatio = 73.0f * this.aspectRatio - 4.0f; 

		// 按长宽比求列数，单行码额外加2列
		int extraColumns = 0;
		if (!multiLine) {
			extraColumns = 2;
		}
	    // Solves a quadratic for the column count from aspect ratio p and N codewords. With p 0.5
	    // and N 40, k = 73*0.5-4 = 32.5, and (-32.5 + sqrt(32.5^2 + 68*0.5*40*3)) / 17 + 0.5 is
	    // about 2.8, giving 2 columns, or 4 in single-line mode.
	    columns = (int) ((-aspectRatio + Math.sqrt(aspectRatio * aspectRatio + 68.0f * this.aspectRatio * (dataCodewordCount + eccCodewordCount) * 3.0f)) / (34.0f * this.aspectRatio) + 0.5 + extraColumns);
		
		if (columns < 1) {      //至少有1列
			columns = MIN_COLUMNS;
		} else if (columns > 30) {   //最多有30列
			columns = 30;
		}

		if (isRows) {
			// 现在算出行数
			rows = ((totalCodewords - 1) / columns) + 1;
		
			// Rows are the ceiling of N over columns, so 40 over 2 gives 20, then held to 3..90.
			// Reaching 90 widens the grid instead: 928 codewords over 5 columns would need 186
			// rows, so rows become 90 and columns 927/90+1 = 11.
			if (rows < 3) {   //最小行是3
				rows = 3;
			} else if (rows > 90) {   //最大行是90
				rows = 90;
				columns = (totalCodewords - 1) / 90 + 1;
			}
		} else {
			columns = (totalCodewords - 1) / rows + 1;
			if (columns > 30) {
				columns = 30;
				rows = (totalCodewords - 1) / 30 + 1;
			}
		}

		return isCalc;
	}
	
	
	/**
	 * Same sizing as calculateLayout, but over counts that encodeAndLayout has already encoded; it
	 * writes only eccCodewordCount, totalCodewords, columns and rows.
	 */
	private void computeDimensions() {
		eccCodewordCount = 2 << eccLevel;                                     //纠错码字个数随纠错等级的增大成二次方x2指数级增长：0~2^8=512个
		totalCodewords = dataCodewordCount + eccCodewordCount;               //二维码总码字数
		boolean isRows = true;                                                    
		
		double aspectRatio = 73.0f * this.aspectRatio - 4.0f; 

		// 按长宽比求列数，单行码额外加2列
		int extraColumns = 0;
		if (!multiLine) {
			extraColumns = 2;
		}
	    columns = (int) ((-aspectRatio + Math.sqrt(aspectRatio * aspectRatio + 68.0f * this.aspectRatio * (dataCodewordCount + eccCodewordCount) * 3.0f)) / (34.0f * this.aspectRatio) + 0.5 + extraColumns);
		
		if (columns < 1) {      //至少有1列
			columns = MIN_COLUMNS;
		} else if (columns > 30) {   //最多有30列
			columns = 30;
		}

		if (isRows) {
			// 现在算出行数
			rows = ((totalCodewords - 1) / columns) + 1;
			if (rows < 3) {   //最小行是3
				rows = 3;
			} else if (rows > 90) {   //最大行是90
				rows = 90;
				columns = (totalCodewords - 1) / 90 + 1;
			}
		} else {
			columns = (totalCodewords - 1) / rows + 1;
			if (columns > 30) {
				columns = 30;
				rows = (totalCodewords - 1) / 30 + 1;
			}
		}
	}
	
	
	/**
	 * Splits data into ranges built as Cell(kind, start, end), with end exclusive. Runs of at
	 * least 13 digits become numeric, and the bytes between them are cut wherever the byte class
	 * changes between text (printable ASCII, CR, LF, tab) and byte. Example: AB, thirteen digits
	 * and C give text [0,2), numeric [2,15) and text [15,16).
	 */
	private void splitSegments() {

		//至少MAX_ZERO个连续数字字符才单独作为数字段
		final int MAX_ZERO = 13; // minimum number digits encoded before we consider switch to Digital
		
		int minStart = 0,		// start of the current digit run
			 maxStart = 0,		// start of the pending non-numeric part
			 spanLen = 0,	    // consecutive number of digital digits seen
			 pos = 0;    		// current position in the stream
		char c;

		int maxLen = data.length;
		while (pos < maxLen) {
			c = (char) (data[pos] & HEX_FF);
			if (c >= '0' && c <= '9') {
				if (spanLen == 0) {
					minStart = pos; //记录数字起始位置
				}
				spanLen++;
			} else {
				// A long digit run closed by a non-digit is flushed: first the pending bytes
				// before it, split by class, then the run itself, after which maxStart moves past
				// it. Shorter runs stay inside the pending range.
				if (spanLen >= MAX_ZERO) {
					if (maxStart != minStart) {
						// 数字串之前的部分按文本/字节分段
						char c1 = (char) (data[maxStart] & HEX_FF);
						boolean isText = c1 >= ' ' && c1 < '\u007f' || c1 == '\r' || c1 == '\n' || c1 == '\t';
						for (int k = maxStart; k < minStart; k++) {
							char c2 = (char) (data[k] & HEX_FF);
							boolean nextIsText = c2 >= ' ' && c2 < '\u007f' || c2 == '\r' || c2 == '\n' || c2 == '\t';
							if (nextIsText != isText) {
								segments.add(new Cell(isText ? SEGMENT_TEXT : SEGMENT_BYTE, maxStart, k));
								maxStart = k;
								isText = nextIsText;
							}
						}
						segments.add(new Cell(isText ? SEGMENT_TEXT : SEGMENT_BYTE, maxStart, minStart));
					}
					
					segments.add(new Cell(SEGMENT_NUMERIC, minStart, pos)); //数字字符串区间添加为一个编码段
					maxStart = pos; //记录当前不是数字的字符的位置
				}
				spanLen = 0;   
			}
			pos++;
		}
		
		
		// A trailing run of fewer than 13 digits is folded into the last text or byte range by
		// moving its start to the end.
		if (spanLen < MAX_ZERO) {  
			minStart = maxLen;
		}
		
		if (maxStart != minStart) {
			// 剩余部分按文本/字节分段
			c = (char) (data[maxStart] & HEX_FF);
			boolean isText = c >= ' ' && c < '\u007f' || c == '\r' || c == '\n' || c == '\t';
			for (int k = maxStart; k < minStart; k++) {
				char c1 = (char) (data[k] & HEX_FF);
				boolean nextIsText = c1 >= ' ' && c1 < '\u007f' || c1 == '\r' || c1 == '\n' || c1 == '\t';
				if (nextIsText != isText) {
					segments.add(new Cell(isText ? SEGMENT_TEXT : SEGMENT_BYTE, maxStart, k));
					maxStart = k;
					isText = nextIsText;
				}
			}
			segments.add(new Cell(isText ? SEGMENT_TEXT : SEGMENT_BYTE, maxStart, minStart));
		}
		
		if (spanLen >= MAX_ZERO) {
			segments.add(new Cell(SEGMENT_NUMERIC, minStart, maxLen)); //数字字符串的区间添加为一个编码段
		}

		//合并夹在两个文本段之间的单字节段
		
		pos = segments.size(); 
		
		for (int i = 0; i < pos; i++) {
			Cell d = (Cell) segments.get(i);
			if (i < 1) {
				break;
			}
			Cell m = (Cell) segments.get(i - 1);
			Cell n = (Cell) segments.get(i + 1);

			if (isSegmentType(d, SEGMENT_BYTE) && (segmentLength(d) == 1)	&& isSegmentType(m, SEGMENT_TEXT) && isSegmentType(n, SEGMENT_TEXT)	&& ((segmentLength(m) + segmentLength(n)) >= 3)) {

				m.column = n.column;
				segments.remove(i);
				segments.remove(i);
				i = -1;
			}
		}
		
		//较长的文本段合并相邻的文本段和单字节段
		pos = segments.size();
		for (int i = 0; i < pos; i++) {
			Cell d = (Cell) segments.get(i);
			if (i < 1) {
				break;
			}
			Cell m = (Cell) segments.get(i - 1);
			Cell n = (Cell) segments.get(i + 1);

			if (isSegmentType(d, SEGMENT_TEXT) && (segmentLength(d) >= 5)) {
				boolean removed = false;
				if ((isSegmentType(m, SEGMENT_BYTE) && (segmentLength(m) == 1)) || isSegmentType(m, SEGMENT_TEXT)) {
					removed = true;
					d.row = m.row;
					segments.remove(i - 1); // do not forget, i is a reference to an
											// offset into the array
					i--;
				}
				if ((isSegmentType(n, SEGMENT_BYTE) && (segmentLength(n) == 1)) || isSegmentType(n, SEGMENT_TEXT)) {
					removed = true;
					d.column = n.column;
					segments.remove(i + 1);
				}
				if (removed) {
					i = -1;
				}
			}
		}
		
		//字节段合并相邻的短文本段和字节段
		pos = segments.size();
		for (int i = 0; i < pos; i++) {
			Cell d = (Cell) segments.get(i);
			if (i < 1) {
				break;
			}
			Cell m = (Cell) segments.get(i - 1);
			Cell n = (Cell) segments.get(i + 1);

			if (isSegmentType(d, SEGMENT_BYTE) ) {
				boolean removed = false;
				if ((isSegmentType(m, SEGMENT_TEXT) && (segmentLength(m) < 5)) || isSegmentType(m, SEGMENT_BYTE)) {
					removed = true;
					d.row = m.row;
					segments.remove(i - 1); // do not forget, i is a reference to an offset into the array
					i--;
				}
				if ((isSegmentType(n, SEGMENT_TEXT) && (segmentLength(n) < 5)) || isSegmentType(n, SEGMENT_BYTE)) {
					removed = true;
					d.column = n.column;
					segments.remove(i + 1);
				}
				if (removed) {
					i = -1;
				}
			}
		}

		
		// A lone text range of at least 8 bytes that are all digits becomes numeric: 12345678 on
		// its own forms a single text range [0,8) and is switched here.
		if (segments.size() == 1) { // 只有一个至少8个字符的文本段且全为数字时，改为数字段
			Cell d = (Cell) segments.get(0);
			if ((d.symbol == SEGMENT_TEXT) && (segmentLength(d) >= 8)) {
				boolean allDigits = true;
				int p = d.row;
				
				for (; p < d.column; p++) {
					c = (char) (data[p] & HEX_FF);
					if (c < '0' || c > '9') {
						allDigits = false;
						break;
					}
				}
				if (allDigits) {
					d.symbol = SEGMENT_NUMERIC;
				}
			}
		}
	}

	
	/**
	 * 　功能：对各分段进行编码
	 * @return
	 */
	private boolean encodeSegments() {
		
		// With no segments, as for empty data, nothing is written and false is returned.
		int count = segments.size();
		
		if (count == 0) {
			return false;
		}
		
		// Slot 0 is reserved for the length codeword, which callers fill in afterwards.
		int start_c = 1;
		codewordCount = start_c;   //第一个码字留给码字总数
		
		boolean ok = true;
		for (int i = 0; i < count; i++) {
			Cell d = (Cell) segments.get(i);
			switch (d.symbol) {
			case SEGMENT_BYTE:
				// After the first failed segment, the rest are skipped and false is returned.
				if (!ok) {
					break;
				}
				//长度不是6的倍数时用901，否则用924
				codewords[codewordCount++] = (segmentLength(d) % 6 != 0) ? 901 : 924; 
				ok = encodeByteSegment(d.row, segmentLength(d));   //编码字节码字
				break;

			case SEGMENT_NUMERIC:
				if (!ok) {
					break;
				}
				codewords[codewordCount++] = 902;       //数字模式指示码字
				ok =  encodeNumericSegment(d.row,	segmentLength(d));
				break;

			case SEGMENT_TEXT:
				if (!ok) {
					break;
				}
				// A text range at index 0 is written without the 900 mode codeword.
				if (i != 0) {
					codewords[codewordCount++] = 900;             //文本模式指示码字
				}
				ok =  encodeTextSegment(d.row,	segmentLength(d));  
				break;

			default:
				break;
			}
		}	
		return ok;
	}

	/**
	 * 功能：计算纠错码字
	 * @param dataCodewordCount 纠错码字写入的起始位置
	 * @return 纠错码字个数，超出容量时返回-1
	 */
	protected int computeErrorCorrection(int dataCodewordCount) {

		// An out-of-range level is reset to 0 before the coefficient row is picked.
		if ((eccLevel < 0) || (eccLevel > 8)) {
			eccLevel = 0;
		}
		
		//纠错系数由纠错等级确定
		int[] eccCoeffs = CachedLayoutEngine.ECC_COEFFICIENTS[eccLevel]; 
		
		int eccCodewordCount = 2 << eccLevel;
		
		// Fails with a message when data and correction would not fit in 928 codewords.
		if ((eccCodewordCount + dataCodewordCount) > 928) {
			MessageBox.show("w10002");   //数据量超出范围
			return -1;
		}

		// clear error correction codewords（纠错码字）
		for (int i = 0; i < eccCodewordCount; i++) { 
			codewords[dataCodewordCount + i] = 0;
		} 

		int last = eccCodewordCount - 1;

		// The loop bound is the field this.dataCodewordCount, which both callers set equal to the
		// parameter before calling. Each data codeword is fed through a shift register of
		// correction values: the leading register value plus the data codeword, times each
		// coefficient, is subtracted mod 929 while the register shifts down one place.
		for (int j = 0; j < this.dataCodewordCount; j++) { 
			int t = codewords[j] + codewords[dataCodewordCount];

			for (int k = 0; k <= last; k++) {
				// t times the coefficient is reduced mod 929 before being subtracted from 929, so
				// term lies in 1..929 and the sum mod 929 stays in 0..928.
				int term = 929 - t * eccCoeffs[last - k] % 929;
				codewords[dataCodewordCount + k] = ((k == last ? 0 : codewords[dataCodewordCount + k + 1]) + term) % 929;
			}
		}

		for (int k = 0; k < eccCodewordCount; k++) {
			// The register holds negated values; this final step turns each one into its mod-929
			// complement.
			codewords[dataCodewordCount + k] = (929 - codewords[dataCodewordCount + k]) % 929;
		}
		return eccCodewordCount;
	}

	
	/**
	 * Returns the highest level whose 2<<level correction codewords fit in the given count, so 60
	 * gives 4 (32), 600 gives 8 (512), and anything below 4 gives 0.
	 */
	public int eccLevelFor(int __totalCodewords) {
		
		int level = 8;
		int capacity = 512;

		while (level > 0) {
			if (__totalCodewords >= capacity) {
				return level;
			}
			--level;
			capacity = capacity >> 1;
		}
		return 0;
	}

	
	/**
	 * 扩充布置：如果要编码的CW值太多，无法放入支持的任何布置中，则需要扩展布置列表。
	 *  构造能够存储928CW的最大规格---29列x32行或者16列x58行
	 * @return
	 */
	protected int enlargeLayout() {

		// Wide requests get 29 columns by 32 rows, others 16 by 58; both hold exactly 928
		// codewords, so every cell is filled.
		if (columns > 21) {

			columns = 29;
			rows = 32;
		} else {

			columns = 16;
			rows = 58;
		}

		return 928; // must fill this layout
	}

	
	//获取码字的校验等级
	private void chooseEccLevel() {
		// The level grows with the data: under 41 codewords 2, under 161 3, under 321 4, otherwise
		// 5. It is then lowered to what still fits: 900 data codewords leave 28, so level 5 drops
		// to 3.
		if (dataCodewordCount < 41) {  
			eccLevel = 2;
		} else if (dataCodewordCount < 161) {
			eccLevel = 3;
		} else if (dataCodewordCount < 321) {
			eccLevel = 4;
		} else {
			eccLevel = 5;
		}

		if (eccLevel < 0) {
			eccLevel = 0;
		} else {
			// 剩余空间能容纳的最大纠错等级
			maxEccLevel = eccLevelFor(928 - dataCodewordCount);

			// 不超过该等级
			if (eccLevel > maxEccLevel) { 
				eccLevel = maxEccLevel;
			}
		}
	}

	//检测二维码的列数和行数是否越界
	private void clampDimensions() {
		// Limits columns to 1..30 and rows to 3..90.
		if (columns < MIN_COLUMNS) { 
			columns = MIN_COLUMNS;
		} else if (columns > MAX_COLUMNS) { 
			columns = MAX_COLUMNS; 
		}

		if (rows < MIN_ROWS) { 
			rows = MIN_ROWS;
		} else if (rows > MAX_ROWS) { 
			rows = MAX_ROWS;
		}
	}

	
	//检测二维码的片段类型
	private boolean isSegmentType(Cell d, char kind) {
		// A null cell matches no type.
		return (d == null) ? false : (d.symbol == kind);
	}

	
	//返回片段长度，字符个数
	private int segmentLength(Cell d) {
		// Length is end minus start, and 0 for null.
		return (d == null) ? 0 : (d.column - d.row);
	}

	
	/**
	 * 功能：计算行索引
	 */
	private void computeRowIndices() {
		// Each row gets a left and a right indicator index: 30 times the row group i/3, plus one
		// of (rows-1)/3, eccLevel*3 + (rows-1)%3 or columns-1, rotating with i%3. With 20 rows, 4
		// columns and level 2: row 0 gets left 6 and right 3, row 1 left 7 and right 6, row 2 left
		// 3 and right 7, row 3 left 36.
		rowLeftIndices = new int[rows]; 
	
		rowRightIndices = new int[rows];   

		// compute the indices into the array
		for (int i = 0; i < rows; i++) {

			//每三行为一组，左右指示码字按行号循环
			switch (i % 3) { 		
			case 0:
				rowLeftIndices[i] = 30 * (i / 3) + ((rows - 1) / 3);
				break;

			case 1:
				rowLeftIndices[i] = 30 * (i / 3) + (eccLevel * 3) + ((rows - 1) % (2+1));
				break;

			default:
				rowLeftIndices[i] = 30 * (i / 3) + (columns) - 1;
				break;
			}

			switch (i % 3) {
			case 0:
				rowRightIndices[i] = 30 * (i / 3) + (columns) - 1;
				break;

			case 1:
				rowRightIndices[i] = 30 * (i / 3) + ((rows - 1) / 3);
				break;

			default:
				rowRightIndices[i] = 30 * (i / 3) + (eccLevel * 3) + ((rows - 1) % (2+1));
				break;
			}

		}

	}

	/**
	 * Packs each row into moduleBits: start pattern, left indicator, the row's data codewords and
	 * right indicator, each 17 bits, then the 18-bit stop pattern. Symbol values index the pattern
	 * table of cluster r%3 and are expanded to bits by toBinaryPattern.
	 */
	public void drawCodewords() {
	
		int i = 0;
		int r, element, side;
		int side_row, item;

		// 17*(columns+3) bits for start, indicators and data, plus 18 for stop; 4 columns give 137
		// bits.
		bitColumns = 17 * (columns + 3) + 01 + 17; //起始码、左右指示码字和数据码字各17位，终止码18位

		// Each row takes (bitColumns-1)/8+1 bytes (18 for 137 bits), so every row starts on a byte
		// boundary.
		moduleBits = new byte[(((bitColumns - 01) / 8) + 01) * rows]; 

		for (r = 0; r < rows; r++) { 

			bitOffset = (((bitColumns - 01) / 8) + 01) * 8 * (r);  //计算行偏移量到数组下标的映射关系(列宽需要8乘的倍数)

			element = (r) % (2 + 1);
			int[] line = CachedLayoutEngine.CLUSTER_PATTERNS[element];

			writeStartCodeword(BARCODE_START);   // 起始码

			side = toBinaryPattern(line[rowLeftIndices[r]]);     // 将左指示码字编码到位图
			writeLeftIndicator(side);       
			
			// Codewords are consumed row by row, one column at a time, so the array must hold
			// rows*columns values.
			for (int j = 0; j < columns; j++) {         //将数据码字编码到位图 共columns个
				side_row = toBinaryPattern(line[codewords[i++]]);
				writeDataCodeword(side_row);
			}
 
			item = toBinaryPattern(line[rowRightIndices[r]]);   //右指示码字
			writeLeftIndicator(item);
			
			writeStopCodeword(BARCODE_STOP); // 终止码
			
		}

	}

	
	/**
	 * 输出起始码到byte数组中
	 * @param i
	 */
	private void writeStartCodeword(int i) {
		writeCodeword17(i);
	}

	/**
	 * 输出终止码到byte数组中
	 * @param i
	 */
	private void writeStopCodeword(int i) {
		writeCodeword18(i);
	}

	
	/**
	 * 输出左右指示码到byte数组中
	 * @param i
	 */
	private void writeLeftIndicator(int i) {
		writeCodeword17(i); 
	}

	
	/**
	 * 写入数据码字
	 * @param i
	 */
	private void writeDataCodeword(int i) {
		writeCodeword17(i);
	}
	
	
	//将码字模式中按十进制各位存放的条空宽度展开为位模式，条为1，空为0
	public int toBinaryPattern(int i) {

		// Pattern values store bar and space widths as decimal digits, most significant first and
		// starting with a bar; bars become 1 bits and spaces 0 bits, so 213 gives 11 0 111 = 55.
		// The digit list is a shared static buffer cleared at the start of each call, so calls
		// must not overlap.
		CachedLayoutEngine.DIGIT_BUFFER.clear();
		while (i != 0) {
			int d = i % 10;
			i /= 10;
			CachedLayoutEngine.DIGIT_BUFFER.add(Integer.valueOf(d));
		}

		int v = 0;
		int hSize = CachedLayoutEngine.DIGIT_BUFFER.size();
		for (int j = hSize - 1; j >= 0; j--) {  //从最高位开始
			int d = (Integer) CachedLayoutEngine.DIGIT_BUFFER.get(j);
			int c = (hSize - 1 - j) % 2 == 0 ? 1 : 0;
			for (int k = 0; k < d; k++) {		
				v = (v << 1) + c;
			}
		}

		return v;
		
	}  

	
	/**
	 * 　功能：写入17位码字
	 * @param i
	 */
	private void writeCodeword17(int i) {
		// The 17-bit value is ORed into three bytes starting at bitOffset, most significant bit
		// first: at remainder 0 the first byte gets bits 16..9, the second bits 8..1, and the top
		// of the third bit 0. Narrowing to byte drops the higher bits that belong to earlier
		// bytes, and the OR relies on drawCodewords allocating moduleBits fresh.
		int offset = (int) (bitOffset / 8);
		int remainder = bitOffset - offset * 8;
		
		moduleBits[offset++] |= i >> (9 + remainder);
				
		moduleBits[offset++] |= i >> (1 + remainder);
				
		moduleBits[offset] |= (byte) (i << 8 >> (1 + remainder)); 

		bitOffset += 17;
	}
	
	
	/**
	 * 功能：写入18位码字（终止码）
	 * @param i
	 */
	private void writeCodeword18(int i) {
		// 字节下标
		int offset = (int) (bitOffset / 8);

		// 字节内的位偏移
		int remainder = bitOffset - offset * 8;

		// Same scheme for 18 bits. The stop pattern starts at bit (columns+3)*17 mod 8 of its
		// byte, so 4 columns put it at remainder 7, where the 18 bits span four bytes and the last
		// bit is set as the top bit of the fourth.
		moduleBits[offset++] |= i >> (10 + remainder);

		moduleBits[offset++] |= i >> (2 + remainder);

		moduleBits[offset] |= (byte) (i << 8 >> (2 + remainder));

		//位偏移为7时，最后一位落在下一个字节
		if (remainder == 7) {
			moduleBits[++offset] |= 0x80;
		}
	
		bitOffset += 18;
	}

	/**
	 * Turns moduleBits into pixels, one pixel per bit and DEFAULT_MODULE_HEIGHT pixel rows per
	 * barcode row, then sizes, pads and scales the result into image. It needs moduleBits, rows
	 * and bitColumns from drawCodewords or from loaded state.
	 */
	public void renderBitmap() {

		int fgcolor = foregroundRgb;
		int bgcolor = backgroundRgb;

		int[] imagePixels = new int[bitColumns * rows * DEFAULT_MODULE_HEIGHT];

		// 每行位图按字节对齐
		int wordsPerLine = (bitColumns + 7) / 8;

		int x = 0;
		
		for (int h=0; h<rows; h++) {
			int lineStart = h * wordsPerLine;

			for (int w = 0; w < bitColumns; w++) {
				// Bits are read most significant first, matching the writers.
				int bits = (moduleBits[lineStart + w / 8] & 0xff) << w % 8;
				imagePixels[x++] = (bits & 0x80) == 0 ? bgcolor : fgcolor; //1为前景色 0为背景色
			}
	
			// 每行重复DEFAULT_MODULE_HEIGHT次
			for (int yIndex = 1; yIndex < DEFAULT_MODULE_HEIGHT; yIndex++) {
				// Copies the finished pixel row below itself, so each barcode row becomes three
				// pixels tall.
				System.arraycopy(imagePixels, x - bitColumns, imagePixels, x + bitColumns * (yIndex - 1), bitColumns);
			}
			x += bitColumns * (DEFAULT_MODULE_HEIGHT - 1);
		}
		
		Image tempImage = Toolkit.getDefaultToolkit().createImage(new MemoryImageSource(bitColumns, rows * DEFAULT_MODULE_HEIGHT, imagePixels, 0, bitColumns));

		imageWidth = tempImage.getWidth(null);

		imageHeight = tempImage.getHeight(null);
		
		// 17*columns+69 equals bitColumns, so in multi-line mode the base size is the pixel size
		// itself.
		if (multiLine) {
			//按默认模块大小计算的最小尺寸
			float mim_width = (17 * columns + 69) * DEFAULT_MODULE_WIDTH;
			float mim_height = DEFAULT_MODULE_HEIGHT * rows;
			if (imageHeight < mim_height) {
				imageHeight = mim_height;
			}
			if (imageWidth < mim_width) {
				imageWidth = mim_width;
			}
		} else {
			float ratio = 1.0f;
			
			// Single-line codes are widened to at least 160, or 192 when the data exceeds 350
			// bytes, and made at least 32 high.
			if (data.length <= 350) {
				ratio = 160.0f / imageWidth;
				if (imageWidth < 160.0f) {
					imageWidth = 160.0f;
				}
			} else {
				ratio = 192.0f / imageWidth;
				if (imageWidth < 192.0f) {
					imageWidth = 192.0f;
				}
			}
			imageHeight *= 1.0f;
			if (imageHeight < 32.0f) {
				imageHeight = 32.0f;
			}
		}
		
		float scaleX = 1.0f, scaleY = 1.0f;
		// The module sizes scale the padded image: a height of 6 gives scaleY 2.
		if (DEFAULT_MODULE_HEIGHT != moduleHeight) {
			// 修改了自定义值的缩放倍数 
			scaleY = 1.0f * moduleHeight / DEFAULT_MODULE_HEIGHT;
		}
		if (DEFAULT_MODULE_WIDTH != moduleWidth) {
			scaleX = 1.0f * moduleWidth / DEFAULT_MODULE_WIDTH;
		}
		
		/* 四周各留白3个单位 */
		int PAD_COUNT = 3; 	
		// Three units of margin are added on each side before scaling and truncation: 137 by 60
		// pixels with module width 2 and height 3 become 286 by 66.
		imageWidth += 2 * PAD_COUNT; 		
		imageHeight += 2 * PAD_COUNT;
		
		imageWidth = (int) (imageWidth * scaleX);
		imageHeight = (int) (imageHeight * scaleY);
		if (imageWidth <= 0) { 
			imageWidth = 1.0f;
		}
		if (imageHeight <= 0) { 
			imageHeight = 1.0f;
		}
		
		// Results are capped at 1024 by 768; the checks above floor them at 1.
		if (imageWidth > 1024.0f) {
			imageWidth = 1024.0f;
		}

		if (imageHeight > 768.0f) {
			imageHeight = 768.0f;
		}
		image = new BufferedImage((int)imageWidth, (int)imageHeight, BufferedImage.TYPE_INT_RGB);
		Graphics2D g2d = (Graphics2D) image.getGraphics();
		g2d.setColor(new Color(backgroundRgb));
		// The four margin bands are filled with the background colour, and the barcode is
		// stretched into the inner rectangle.
		g2d.fillRect(0, 0, (int)imageWidth, (int)(PAD_COUNT * scaleY));
		g2d.fillRect(0, (int)imageHeight - (int)(PAD_COUNT * scaleY), (int)imageWidth, (int)(PAD_COUNT * scaleY));
		g2d.fillRect(0, (int)(PAD_COUNT * scaleY), (int)(PAD_COUNT * scaleX), (int)imageHeight - 2 * (int)(PAD_COUNT * scaleY));
		g2d.fillRect((int)imageWidth - (int)(PAD_COUNT * scaleX), (int)(PAD_COUNT * scaleY), (int)(PAD_COUNT * scaleX), (int)imageHeight - 2 * (int)(PAD_COUNT * scaleY));  
		g2d.drawImage(tempImage, (int)(PAD_COUNT * scaleX), (int)(PAD_COUNT * scaleY), (int)imageWidth - 2 * (int)(PAD_COUNT * scaleX), (int)imageHeight - 2 * (int)(PAD_COUNT * scaleY), null);
		g2d.dispose();
	} 

	public static void main(String[] args) throws Exception {
		
		byte[] bytes = "123456我".getBytes();
		
		BarcodeData d = new BarcodeData();
		
		d.setData(bytes);
	}

	public Image getBarcodeImage() {
		
		// Built lazily, QR kinds through renderText and the stacked barcode through renderBitmap
		// from the current moduleBits; once built, the cached image is returned as is.
		if (image == null) {
			if (tagType > 0) {
				renderText();
			} else {
				renderBitmap();
			}
		} 
		
		return image;
	}

	
	@Override
	public void applyFormat(int option) { }

	
	@Override
	public void fireAttrChange(int id) { }

	
	@Override
	public void resetSize(float width, float height) {
		// With a locked size, the call is ignored.
		if (sizeLocked) {
			return;
		}
		
		// Module sizes scale with the requested size, rounded and floored at 1: an image 286 wide
		// resized to 143 gives a ratio of 0.5, so moduleWidth 2 becomes 1.
		boolean b = Math.abs(imageWidth - width) > 0.0001f
				|| Math.abs(imageHeight - height) > 0.0001f; 
		if (b) {
			float ratioH = 1.0f , ratioW = 1.0f;
			if (imageWidth != 0) { 		
				ratioW = width / imageWidth; 
			}
			if (imageHeight != 0) { 
				ratioH = height / imageHeight; 
			}
			moduleWidth = (int)Math.round((moduleWidth * ratioW));  
			moduleHeight = (int)Math.round((moduleHeight * ratioH));
			
			
			if (moduleHeight < MIN_COLUMNS) { 
				moduleHeight = MIN_COLUMNS; 
			}
			if (moduleWidth < MIN_COLUMNS) { 
				moduleWidth = MIN_COLUMNS; 
			}
			imageWidth = width;
			imageHeight = height;
		}
	}

	
	@Override
	public void resetSize(float x1, float x2, float y1, float y2, double alpha) { }

	
	@Override
	public void beginEdit(JComponent c, float x, float y, float width, float height, double alpha, float scale) { }

	
	@Override
	public boolean canEdit() { return false;}

	
	@Override
	public void clearContent() { }

	
	@Override
	public int getContentType() { return 24; }

	
	@Override
	public JComponent getEditor() { return null; }

	
	@Override
	public Image getImage() {
		
		// A cached image whose size differs from imageWidth and imageHeight, as after resetSize,
		// is returned as a scaled copy, and the cached image itself is kept.
		if (image != null) {
			int w = image.getWidth(null);
			int h = image.getHeight(null);
			if (Math.abs(w - imageWidth) > 0.001 || Math.abs(h - imageHeight) > 0.001) {
				BufferedImage nimg = new BufferedImage((int)imageWidth, (int)imageHeight, BufferedImage.TYPE_INT_RGB);
				Graphics2D g2 = nimg.createGraphics();
				g2.drawImage(image, 0, 0, (int)imageWidth, (int)imageHeight, null);
				g2.dispose();
				return nimg;
			}
		} else {
			// With no image, this branch uses renderBitmap whatever the tag type.
			renderBitmap();
		}
		return image;
	}

	
	@Override
	public Object getSolidObject() {
		return null;
	}

	
	@Override
	public boolean hasContent() {
		return true;
	}

	
	@Override
	public boolean isEditing() { 
		return false; 
	}

	
	@Override
	public int getClickMode() { 
		return -1; 
	}

	
	@Override
	public void adjustAfterOpen(DoorData doorData, int field_index, int field_line) {
		// Restores the transient QR state from the attribute table after a document is opened.
		AttrTable attrTable =  doorData.getBinder().getAttrTable();
	
		// A non-empty first content line marks the stacked barcode and resets the tag type to 0;
		// contentLines[0] must not be null here.
		if (contentLines != null && !contentLines[0].equals("")) {
			setTagType(0);
		} else {
			tagType = getTagType();
		}
		startRgb = getStartRgb();
		endRgb = getEndRgb();
		hasStartColor = getFlagBit7();
		hasEndColor = getFlagBit6();
		hasLogo = getFlagBit5();
		hasCaption = getFlagBit4();
		logoPath = getLogoPath(attrTable);
		captionText = getCaptionText(attrTable);
		line1 = getLine1(attrTable);
		line2 = getLine2(attrTable);
		line3 = getLine3(attrTable);
		line4 = getLine4(attrTable);
		line5 = getLine5(attrTable);
		line6 = getLine6(attrTable);
		line7 = getLine7(attrTable);
		wifiType = getWifiType(attrTable);
		wifiSsid = getWifiSsid(attrTable);
		wifiPassword = getWifiPassword(attrTable);
		contentText = getContentText(attrTable);	
	}
	
	
	@Override
	public void paint(Graphics g, float x, float y, float width, float height, float base, int aligns, float hRatio, float vRatio, 
			boolean selected, int type, boolean pixFlag)  {
		
		// Folds type codes so that 4..6 become 0..2 and 7 or above lose 7. Anything but 0 and 93
		// is then drawn gray, and 93 or above is also inverted: 5 becomes 1 and is gray, while 100
		// becomes 93, stays in colour and is inverted.
		if (type >= 4 && type < 7) {
			type = type - 4;
		} else if (type >= 7) {
			type = type - 7;
		}
		
		Graphics2D g2d = (Graphics2D) g;
		BufferedImage bimg = (BufferedImage) getBarcodeImage();
		if (type != 0 && type != 93) {
			bimg = ShapeUtil.convertToGray(bimg, new BufferedImage(bimg.getWidth(), bimg.getHeight(), BufferedImage.TYPE_INT_ARGB), true);
		}
		if (type >= 93) {
			bimg = ShapeUtil.toInvertedImage(bimg);
		}

		g2d.drawImage(bimg, (int) (x * hRatio), (int) (y * vRatio), (int) (width * hRatio), (int) (height * vRatio), null);
	}
	
	
	@Override
	public String toString() {
		return "rows: " + rows  + "  columns: " +  columns + "  moduleWidth: " +  moduleWidth +  " moduleHeight: " 
				+ moduleHeight + " bitColumns " + bitColumns;
	}

	
	@Override
	public void setSolidObject(Object solidObject) { }

	
	@Override
	public void stopEdit(JComponent c) { }

	
	@Override
	public int getAttrType() {
		return 0;
	}

	
	@Override
	public int getDoorsObjectType() {
		return 0x460000;
	}
	
	
	@Override
	public void dispose() {
		// After dispose, segments is null, so the object cannot encode again.
		data = null;
		codewords = null;
		int len = segments.size();
		for (int i=0; i<len; i++) {
			Cell cell = (Cell)segments.get(i);
			cell = null;
		}
		segments = null;
		rowLeftIndices = null;
		rowRightIndices = null;
		image = null;
		backgroundColor = null;
		foregroundColor = null;
		contentModel = null;
		moduleBits = null;
		contentLines = null;
		contentText = null;
	}
	
	
	@Override
	public Object clone() {
		BarcodeData clone = (BarcodeData) super.clone();
		// The image is deep-copied into a new RGB image so the clone can be scaled or replaced on
		// its own.
		if (image != null) {
			int width = image.getWidth();
			int height = image.getHeight();
			BufferedImage dst = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
			Graphics2D g2d = dst.createGraphics();
			g2d.drawImage(image, null , 0, 0);
			g2d.dispose();
			clone.image = dst;
		} 
		// For the stacked barcode, the clone gets a fresh segment list and its own copies of the
		// data and encoding arrays; moduleBits and data must not be null here.
		if (this.getTagType() < 1) { 
			clone.segments = new ArrayList();
			clone.contentModel = this.contentModel != null ? (BarcodeInfo) this.contentModel.clone() : null;
			clone.moduleBits = (byte[]) this.moduleBits.clone();  
			clone.data = (byte[]) this.data.clone();
			clone.codewords = this.codewords != null ? (int[]) this.codewords.clone() : null; 
			clone.rowLeftIndices =	this.rowLeftIndices != null	? (int[]) this.rowLeftIndices.clone() : null;
			clone.rowRightIndices = this.rowRightIndices != null ? this.rowRightIndices : null;	
		} 
		
		return clone;
	}
	
	
	@Override
	public DoorsObject clone(DoorData src, int doorsObjectIndex, DoorData tar, int posIndex, int flag) {
		// Does the same copying as clone(), and also moves every string attribute from the source
		// document's table into the target's.
		BarcodeData clone = (BarcodeData) super.clone(src, doorsObjectIndex, tar, posIndex, flag);
		if (image != null) {
			int width = image.getWidth();
			int height = image.getHeight();
			BufferedImage dst = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
			Graphics2D g2d = dst.createGraphics();
			g2d.drawImage(image, null, 0, 0);
			g2d.dispose();
			clone.image = dst;
		} 
		if (getTagType() < 1) {  
			clone.segments = new ArrayList();
			clone.contentModel = this.contentModel != null ? (BarcodeInfo) this.contentModel.clone() : null;
			clone.moduleBits = (byte[]) this.moduleBits.clone(); 
			clone.data = (byte[]) this.data.clone();
			clone.codewords = this.codewords != null ? (int[]) this.codewords.clone() : null;
			clone.rowLeftIndices = this.rowLeftIndices != null ? (int[]) this.rowLeftIndices.clone() : null;
			clone.rowRightIndices = this.rowRightIndices != null ? this.rowRightIndices : null;		
		} 
		// QR flags and colours are reread from the clone's attributes. Each string attribute is
		// looked up by its index in the source table and added to the target table, the new index
		// is written into the clone's attributes, and the transient copy is updated too.
		if (this.attributes != null) {
			clone.startRgb = clone.getStartRgb();
			clone.endRgb = clone.getEndRgb();
			clone.hasStartColor = clone.getFlagBit7();
			clone.hasEndColor = clone.getFlagBit6();
			clone.hasLogo = clone.getFlagBit5();
			clone.hasCaption = clone.getFlagBit4();
			AttrTable sat = src.getBinder().getAttrTable();
			AttrTable dat = tar.getBinder().getAttrTable();
			short[] sprm = clone.getOrder();
			String image = "";
			int idx = SprmUtil.getValue(attributes, 16672); 
			if (idx >= 0) {
				image = (String) sat.getObject(536870966, idx);
				clone.setAttributes(SprmUtil.setSprm(sprm, 16672, dat.addObject(image, 536870966)));
				clone.logoPath = image;
			} 		
			idx = SprmUtil.getValue(attributes, 16673); 
			if (idx >= 0) {
				image = (String) sat.getObject(536870966, idx);
				clone.setAttributes(SprmUtil.setSprm(sprm, 16673, dat.addObject(image, 536870966)));
				clone.captionText = image;
			} 	
			idx = SprmUtil.getValue(attributes, 16674); 
			if (idx >= 0) {
				image = (String) sat.getObject(536870966, idx);
				clone.setAttributes(SprmUtil.setSprm(sprm, 16674, dat.addObject(image, 536870966)));
				clone.line1 = image;
			} 
			idx = SprmUtil.getValue(attributes, 16675); 
			if (idx >= 0) {
				image = (String) sat.getObject(536870966, idx);
				clone.setAttributes(SprmUtil.setSprm(sprm, 16675, dat.addObject(image, 536870966)));
				clone.line2 = image;
			} 	
			idx = SprmUtil.getValue(attributes, 16676); 
			if (idx >= 0) {
				image = (String) sat.getObject(536870966, idx);
				clone.setAttributes(SprmUtil.setSprm(sprm, 16676, dat.addObject(image, 536870966)));
				clone.line3 = image;
			}	
			idx = SprmUtil.getValue(attributes, 16677); 
			if (idx >= 0) {
				image = (String) sat.getObject(536870966, idx);
				clone.setAttributes(SprmUtil.setSprm(sprm, 16677, dat.addObject(image, 536870966)));
				clone.line4 = image;
			} 	
			idx = SprmUtil.getValue(attributes, 16678); 
			if (idx >= 0) {
				image = (String) sat.getObject(536870966, idx);
				clone.setAttributes(SprmUtil.setSprm(sprm, 16678, dat.addObject(image, 536870966)));
				clone.line5 = image;
			} 	
			idx = SprmUtil.getValue(attributes, 16679); 
			if (idx >= 0) {
				image = (String) sat.getObject(536870966, idx);
				clone.setAttributes(SprmUtil.setSprm(sprm, 16679, dat.addObject(image, 536870966)));
				clone.line6 = image;
			} 	
			idx = SprmUtil.getValue(attributes, 16680); 
			if (idx >= 0) {
				image = (String) sat.getObject(536870966, idx);
				clone.setAttributes(SprmUtil.setSprm(sprm, 16680, dat.addObject(image, 536870966)));
				clone.line7 = image;
			} 	
			idx = SprmUtil.getValue(attributes, 16681); 
			if (idx >= 0) {
				image = (String) sat.getObject(536870966, idx);
				clone.setAttributes(SprmUtil.setSprm(sprm, 16681, dat.addObject(image, 536870966)));
				clone.wifiSsid = image;
			} 	
			idx = SprmUtil.getValue(attributes, 16682); 
			if (idx >= 0) {
				image = (String) sat.getObject(536870966, idx);
				clone.setAttributes(SprmUtil.setSprm(sprm, 16682, dat.addObject(image, 536870966)));
				clone.wifiPassword = image;
			} 	
			idx = SprmUtil.getValue(attributes, 16683); 
			if (idx >= 0) {
				image = (String) sat.getObject(536870966, idx);
				clone.setAttributes(SprmUtil.setSprm(sprm, 16683, dat.addObject(image, 536870966)));
				clone.wifiType = image;
			} 	
			idx = SprmUtil.getValue(attributes, 16684); 
			if (idx >= 0) {
				image = (String) sat.getObject(536870966, idx);
				clone.setAttributes(SprmUtil.setSprm(sprm, 16684, dat.addObject(image, 536870966)));
				clone.contentText = image;
			} 	
		}
		return clone;
	} 

	
	@Override
	public byte[] getBytes(DoorData doorData, int fieldLine) {
		// adjustBeforeSave and adjustAfterSave bracket the write. Fields follow in a fixed order
		// that any reader must mirror: DoorObject bytes, moduleBits, bitColumns, each content
		// line, then ten ints from multiLine to tagFlag.
		adjustBeforeSave(doorData, -1, -1);
		
		ByteWriter writer = new ByteWriter();
		byte[] temp = super.getBytes(doorData, fieldLine); // write DoorObject data
		
		if (temp != null) {
			writer.write(temp);
		}
		
		if (moduleBits != null) {
			writer.write(moduleBits);
		}
		
		// 写入位图列数 	
		writer.reserve(4);
		BinaryCodec.writeInt(writer.buffer, writer.length - 4, bitColumns); 
		
		if (contentLines != null) {
			for (int i=0; i < contentLines.length; i++) {
				writer.write(BinaryCodec.encodeString(contentLines[i]));
			}
		}

		writer.reserve(4);
		BinaryCodec.writeInt(writer.buffer, writer.length - 4, multiLine ? 1 : 0);
		writer.reserve(4);
		BinaryCodec.writeInt(writer.buffer, writer.length - 4, autoSize ? 1 : 0);
		writer.reserve(4);
		BinaryCodec.writeInt(writer.buffer, writer.length - 4, moduleHeight);
		writer.reserve(4);
		BinaryCodec.writeInt(writer.buffer, writer.length - 4, moduleWidth);
		writer.reserve(4);
		BinaryCodec.writeInt(writer.buffer, writer.length - 4, rows);	
		writer.reserve(4);
		BinaryCodec.writeInt(writer.buffer, writer.length - 4, columns);	
		writer.reserve(4);
		BinaryCodec.writeInt(writer.buffer, writer.length - 4, foregroundRgb);
		writer.reserve(4);
		BinaryCodec.writeInt(writer.buffer, writer.length - 4, backgroundRgb);	
		writer.reserve(4);
		BinaryCodec.writeInt(writer.buffer, writer.length - 4, tagValue);	
		writer.reserve(4);
		BinaryCodec.writeInt(writer.buffer, writer.length - 4, tagFlag?1:0);	
		
		adjustAfterSave(doorData, -1, -1);
		return writer.toByteArray();
	}

	
	@Override
	public int getInternalType() {
		return 0x460000;
	}


	@Override
	public void dispatchEvent(MouseEvent event, JComponent target, float x, float y, float width, float height, double angle, float hRatio, float vRatio) {

	}


	@Override
	public Point2D getEditorOffset() {
		return new Point2D.Float(0,0);
	}


	public int getTagType() {
		return DoorsUtil.getValue(attributes, 16668);
	}

	public void setTagType(int type) {
		// Any QR kind switches multi-line mode on.
		if (type > 0) {
			multiLine = true;
		}
		attributes = DoorsUtil.setValue(attributes, 16668, type, false);
		tagType = type;
	}

	/**
	 * Flag bits 7, 6, 5 and 4 of one shared attribute byte hold the start-colour, end-colour, logo
	 * and caption switches; each setter rewrites the whole byte with one bit changed.
	 */
	public boolean getFlagBit7() {
		return FlagUtil.isSet(DoorsUtil.getValue(attributes, 16669), 7);
	}

	public void setFlagBit7(boolean flag) {
		byte bits = (byte) FlagUtil.set(DoorsUtil.getValue(attributes, 16669), 7, flag);
		attributes = DoorsUtil.setValue(attributes, 16669, bits, false);
		hasStartColor = flag;
	}

	public boolean getFlagBit6() {
		return FlagUtil.isSet(DoorsUtil.getValue(attributes, 16669), 6);
	}

	public void setFlagBit6(boolean flag) {
		byte bits = (byte) FlagUtil.set(DoorsUtil.getValue(attributes, 16669), 6, flag);
		attributes = DoorsUtil.setValue(attributes, 16669, bits, false);
		hasEndColor = flag;
	}

	public boolean getFlagBit5() {
		return FlagUtil.isSet(DoorsUtil.getValue(attributes, 16669), 5);
	}

	public void setFlagBit5(boolean flag) {
		byte bits = (byte) FlagUtil.set(DoorsUtil.getValue(attributes, 16669), 5, flag);
		attributes = DoorsUtil.setValue(attributes, 16669, bits, false);
		hasLogo = flag;
	}

	public boolean getFlagBit4() {
		return FlagUtil.isSet(DoorsUtil.getValue(attributes, 16669), 4);
	}

	public void setFlagBit4(boolean flag) {
		byte bits = (byte) FlagUtil.set(DoorsUtil.getValue(attributes, 16669), 4, flag);
		attributes = DoorsUtil.setValue(attributes, 16669, bits, false);
		hasCaption = flag;
	}

	public int getStartRgb() {
		int value = DoorsUtil.getValue(attributes, 16670);
		// One fixed stored value reads back as black; any other value goes through ColorUtil.
		if (value == -2147483647) {
			return Color.BLACK.getRGB();
		}
		return ColorUtil.getColor(value).getRGB();
	}

	public void setStartRgb(int rgb) {
		attributes = DoorsUtil.setValue(attributes, 16670, rgb, false);
		startRgb = rgb;
	}

	public int getEndRgb() {
		int value = DoorsUtil.getValue(attributes, 16671);
		if (value == -2147483647) {
			return Color.BLACK.getRGB();
		}
		return ColorUtil.getColor(value).getRGB();
	}

	public void setEndRgb(int rgb) {
		attributes = DoorsUtil.setValue(attributes, 16671, rgb, false);
		endRgb = rgb;
	}

	/**
	 * String attributes hold an index into the document's string table, and a negative index reads
	 * as the empty string.
	 */
	public String getLogoPath(AttrTable attrTable) {
		int index = DoorsUtil.getValue(attributes, 16672);
		if (index >= 0) {
			return (String) attrTable.getObject(536870966, index);
		}
		return "";
	}

	public void setLogoPath(AttrTable attrTable, String logoPath) {
		// The string is added to the table, and only its index is stored in the attributes.
		int index = attrTable.addObject(logoPath, 536870966);
		attributes = DoorsUtil.setValue(attributes, 16672, index, false);
		this.logoPath = logoPath;
	}

	public String getCaptionText(AttrTable attrTable) {
		int index = DoorsUtil.getValue(attributes, 16673);
		if (index >= 0) {
			return (String) attrTable.getObject(536870966, index);
		}
		return "";
	}

	public void setCaptionText(AttrTable attrTable, String captionText) {
		int index = attrTable.addObject(captionText, 536870966);
		attributes = DoorsUtil.setValue(attributes, 16673, index, false);
		this.captionText = captionText;
	}

	public String getLine1(AttrTable attrTable) {
		int index = DoorsUtil.getValue(attributes, 16674);
		if (index >= 0) {
			return (String) attrTable.getObject(536870966, index);
		}
		return "";
	}

	public void setLine1(AttrTable attrTable, String line1) {
		int index = attrTable.addObject(line1, 536870966);
		attributes = DoorsUtil.setValue(attributes, 16674, index, false);
		this.line1 = line1;
	}

	public String getLine2(AttrTable attrTable) {
		int index = DoorsUtil.getValue(attributes, 16675);
		if (index >= 0) {
			return (String) attrTable.getObject(536870966, index);
		}
		return "";
	}

	public void setLine2(AttrTable attrTable, String line2) {
		int index = attrTable.addObject(line2, 536870966);
		attributes = DoorsUtil.setValue(attributes, 16675, index, false);
		this.line2 = line2;
	}

	public String getLine3(AttrTable attrTable) {
		int index = DoorsUtil.getValue(attributes, 16676);
		if (index >= 0) {
			return (String) attrTable.getObject(536870966, index);
		}
		return "";
	}

	public void setLine3(AttrTable attrTable, String line3) {
		int index = attrTable.addObject(line3, 536870966);
		attributes = DoorsUtil.setValue(attributes, 16676, index, false);
		this.line3 = line3;
	}

	public String getLine4(AttrTable attrTable) {
		int index = DoorsUtil.getValue(attributes, 16677);
		if (index >= 0) {
			return (String) attrTable.getObject(536870966, index);
		}
		return "";
	}

	public void setLine4(AttrTable attrTable, String line4) {
		int index = attrTable.addObject(line4, 536870966);
		attributes = DoorsUtil.setValue(attributes, 16677, index, false);
		this.line4 = line4;
	}

	public String getLine5(AttrTable attrTable) {
		int index = DoorsUtil.getValue(attributes, 16678);
		if (index >= 0) {
			return (String) attrTable.getObject(536870966, index);
		}
		return "";
	}

	public void setLine5(AttrTable attrTable, String line5) {
		int index = attrTable.addObject(line5, 536870966);
		attributes = DoorsUtil.setValue(attributes, 16678, index, false);
		this.line5 = line5;
	}

	public String getLine6(AttrTable attrTable) {
		int index = DoorsUtil.getValue(attributes, 16679);
		if (index >= 0) {
			return (String) attrTable.getObject(536870966, index);
		}
		return "";
	}

	public void setLine6(AttrTable attrTable, String line6) {
		int index = attrTable.addObject(line6, 536870966);
		attributes = DoorsUtil.setValue(attributes, 16679, index, false);
		this.line6 = line6;
	}

	public String getLine7(AttrTable attrTable) {
		int index = DoorsUtil.getValue(attributes, 16680);
		if (index >= 0) {
			return (String) attrTable.getObject(536870966, index);
		}
		return "";
	}

	public void setLine7(AttrTable attrTable, String line7) {
		int index = attrTable.addObject(line7, 536870966);
		attributes = DoorsUtil.setValue(attributes, 16680, index, false);
		this.line7 = line7;
	}

	public String getWifiSsid(AttrTable attrTable) {
		int index = DoorsUtil.getValue(attributes, 16681);
		if (index >= 0) {
			return (String) attrTable.getObject(536870966, index);
		}
		return "";
	}

	public void setWifiSsid(AttrTable attrTable, String wifiSsid) {
		int index = attrTable.addObject(wifiSsid, 536870966);
		attributes = DoorsUtil.setValue(attributes, 16681, index, false);
		this.wifiSsid = wifiSsid;
	}

	public String getWifiPassword(AttrTable attrTable) {
		int index = DoorsUtil.getValue(attributes, 16682);
		if (index >= 0) {
			return (String) attrTable.getObject(536870966, index);
		}
		return "";
	}

	public void setWifiPassword(AttrTable attrTable, String wifiPassword) {
		int index = attrTable.addObject(wifiPassword, 536870966);
		attributes = DoorsUtil.setValue(attributes, 16682, index, false);
		this.wifiPassword = wifiPassword;
	}

	public String getWifiType(AttrTable attrTable) {
		int index = DoorsUtil.getValue(attributes, 16683);
		if (index >= 0) {
			return (String) attrTable.getObject(536870966, index);
		}
		return "";
	}

	public void setWifiType(AttrTable attrTable, String wifiType) {
		int index = attrTable.addObject(wifiType, 536870966);
		attributes = DoorsUtil.setValue(attributes, 16683, index, false);
		this.wifiType = wifiType;
	}

	public String getContentText(AttrTable attrTable) {
		int index = DoorsUtil.getValue(attributes, 16684);
		if (index >= 0) {
			return (String) attrTable.getObject(536870966, index);
		}
		return "";
	}

	public void setContentText(AttrTable attrTable, String contentText) {
		int index = attrTable.addObject(contentText, 536870966);
		attributes = DoorsUtil.setValue(attributes, 16684, index, false);
		this.contentText = contentText;
	}

	public Boolean getAutoFlagA() {
		return autoFlagA;
	}

	public void setAutoFlagA(Boolean autoFlagA) {
		this.autoFlagA = autoFlagA;
	}

	public Boolean getAutoFlagB() {
		return autoFlagB;
	}

	public void setAutoFlagB(Boolean autoFlagB) {
		this.autoFlagB = autoFlagB;
	}
	
	
	/**
	 * Mask that turns a signed byte into 0..255 and extracts a sub-mode value from a text code.
	 */
	private static final int HEX_FF = 0xff;
	
	
	/** 分段类型 */
	private static final char SEGMENT_BYTE = 'B';
	/**
	 * Kinds stored in a segment's symbol field.
	 */
	private static final char SEGMENT_NUMERIC = 'N';
	private static final char SEGMENT_TEXT = 'T';
	

	/** 开始定界码（17位） */
	private static final int BARCODE_START = 0x1fea8;
	
	
	/** 终止定界码（18位） */
	private static final int BARCODE_STOP = 0x3fa29;

	
	/** 
	 * 最小列数 
	 */
	private static final int MIN_COLUMNS = 1; 
	
	
	/** 
	 * 最大列数 
	 */
	private static final int MAX_COLUMNS = 30; 
	
	
	/** 
	 * 最小行数 
	 */
	private static final int MIN_ROWS = 3; 
	
	
	/** 
	 * 最大行数 
	 */
	private static final int MAX_ROWS = 90;

	
	/** 文本子模式标志：大写、小写、数字混合、标点，以及非文本字符 */
	private static final int TEXT_CHAR_CHECK = 0x10000;
	
	/**
	 * Each flag is its own bit above the low byte, so one text code can carry several flags
	 * together with a value, and tests such as c & flag never touch the value.
	 */
	private static final int TEXT_LOWER_CHECK = 0x20000;
	
	private static final int DIGITAL_CHECK = 0x40000;
	
	private static final int PUNCTUATION_CHECK = 0x80000;

	private static final int CODESET_CHECK = 0x100000;
	
	/**
	 * A character's index in this string is its punctuation sub-mode value.
	 */
	private static final String PUNCTUATION_CHARS = ";<>@[\\]_`~!\r\t,:\n-.$/\"|*()?{}\'";
	
	/**
	 * Likewise for the mixed sub-mode; characters at the same index in both strings get both
	 * flags.
	 */
	private static final String DIGITAL_CHARS = "0123456789&\r\t,:#-.$/+%*=^";

}
