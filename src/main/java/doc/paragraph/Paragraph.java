/*
 * Holds the attributes of one numbering level for paragraphs: label kind, label text, start
 * number, alignment, positions, tab stops, list id and an optional picture, with several flags
 * packed into one byte. The equality helpers compare different subsets of these fields:
 * sameAttributes is the shared core, sameContent adds the text, isEqualTo adds positions and start
 * number, sameBasics checks its own subset, and equalsWith also compares the four extra texts.
 * getBytes writes the fields in a fixed order between adjustBeforeSave and adjustAfterSave, which
 * swap the picture path for a stored file name and then restore it. The clone methods copy the
 * arrays so that a copy can be edited on its own.
 */
package doc.paragraph;

import doc.api.NamedPicture;
import app.attrs.StyleUtil;
import app.doc.format.BorderUtil;
import app.text.run.FlagUtil;
import app.dalsavia.RecordStream;
import app.chart.style2.JalsaLioDefaults;
import game.commonkit.Binder;
import game.commonkit.DlgUtility;
import game.commonkit.OleFileUtils;
import emo.doors.AttrTable;
import emo.doors.DoorData;
import emo.doors.DoorObject;
import emo.doors.Document2;
import emo.doors.DoorsObject;
import emo.doors.DoorsUtil;
import emo.system.AppContext2;

import app.storage.BinaryCodec;
import app.storage.ByteWriter;
import app.io.binary.ContentHelper;
import app.text.attrs.FontAttributes;
import app.tools.text.ItemPanel;

import java.awt.Image;
import java.io.IOException;

/**
 * Paragraph numbering attributes.
 */
public class Paragraph implements DoorsObject, ItemPanel, NamedPicture {

	/**
	 * Label text; getText turns null into an empty array, so hasText is the only way to tell
	 * "unset" from "empty".
	 */
	private char[] text;
	/**
	 * Defaults to -1; it is written by getBytes and compared by sameAttributes.
	 */
	private int sequence = -1;
	/**
	 * Positions are kept as ints; the *Value accessors convert them to and from float through
	 * DlgUtility.
	 */
	private int alignPosition;
	private int indent;
	private int tabOffset;
	/**
	 * -1 means no list, as hasListId checks.
	 */
	private int listId = -1;
	/**
	 * -1 means unset for hasStartNumber, but the no-argument constructor sets 1, so only the int
	 * constructor or setStartNumber can leave it unset.
	 */
	private int startNumber = -1;
	private byte[] rawBytes;
	/**
	 * -1 means unset for hasKind; describeFormat treats 127 as no numbering and 23 as a bullet.
	 */
	private byte kind = -1;
	private byte alignment;
	/**
	 * Bits 0-1 are read through getLowBits, and bits 2, 3 and 4 through the flag accessors; bit 4
	 * makes the align-position getters return zero.
	 */
	private byte packedFlags;
	private byte indentLevel;
	private short[] tabStops;
	private boolean locked;
	private boolean hidden;
	private boolean autoPicture;
	private boolean wrapped;
	private boolean dirty;
	private short[] extraData;
	private String picturePath;
	private String fileName;
	/**
	 * Set by adjustBeforeSave and copied back into picturePath by adjustAfterSave, so that a save
	 * does not lose the path shown to the user.
	 */
	private transient String backupPicturePath;
	private transient Image image;
	/** Whether the level shows every number of its label in legal (Arabic) form. */
	private boolean legal;
	/** Whether the level restarts after a higher level; restartLevel names that level (1-based). */
	private boolean restart;
	private byte restartLevel;
	
	// 扩展信息 1-4
	transient String extraText1;
	transient String extraText2;
	transient String extraText3;
	transient String extraText4;
	
	/**
	 * Keeps the given value as is, so passing -1 leaves the start number unset.
	 */
	public Paragraph(int startNumber) {
		this.startNumber = startNumber;
	}
	
	public Paragraph() {
		startNumber = 1;
	}
	
	@Override
	public int getStartNumber() {
		return startNumber;
	}

	@Override
	public void setStartNumber(int i) {
		startNumber = i;
	}

	public boolean hasStartNumber() {
		return startNumber != -1;
	}
	
	public boolean isDirty(){
		return dirty;
	}
	
	public void setDirty(boolean d){
		dirty = d;
	}

	@Override
	public byte getKind() {
		return kind;
	}

	@Override
	public void setKind(byte i) {
		kind = i;
	}

	public boolean hasKind() {
		return kind != -1;
	}

	@Override
	public byte getAlignment() {
		return alignment;
	}

	@Override
	public void setAlignment(byte b) {
		alignment = b;
	}

	@Override
	public int getSequence() {
		return sequence;
	}

	@Override
	public void setSequence(int j) {
		sequence = j;
	}

	@Override
	public boolean isHidden() {
		return hidden;
	}

	@Override
	public void setHidden(boolean flag) {
		hidden = flag;
	}

	@Override
	public boolean isLocked() {
		return locked;
	}

	@Override
	public void setLocked(boolean flag) {
		locked = flag;
	}

	@Override
	public byte getIndentLevel() {
		return indentLevel;
	}

	@Override
	public void setIndentLevel(byte i) {
		indentLevel = i;
	}

	public boolean isLegal() {
		return legal;
	}

	public void setLegal(boolean legal) {
		this.legal = legal;
	}

	public boolean isRestart() {
		return restart;
	}

	public void setRestart(boolean restart) {
		this.restart = restart;
	}

	/**
	 * The 1-based level after which this level starts again, 0 when none is set.
	 */
	public byte getRestartLevel() {
		return restartLevel;
	}

	public void setRestartLevel(byte restartLevel) {
		this.restartLevel = restartLevel;
	}

	@Override
	public byte[] getRawBytes() {
		return rawBytes;
	}

	@Override
	public void setRawBytes(byte abyte0[]) {
		rawBytes = abyte0;
	}

	public boolean isFlagBit2() {
		return FlagUtil.isSet(packedFlags, 2);
	}

	public void setFlagBit2(boolean flag) {
		packedFlags = (byte) FlagUtil.set(packedFlags, 2, flag);
	}

	/**
	 * Masking with 3 keeps only bits 0 and 1.
	 */
	@Override
	public byte getLowBits() {
		return (byte) (packedFlags & 3);
	}

	@Override
	public void setLowBits(byte i) {
		// Replaces bits 0-1 and keeps bits 2-7; for example, packedFlags 22 (10110) with i = 1
		// gives 1 + (22 & 252 = 20) = 21 (10101).
		packedFlags = (byte) ((i & 3) + (packedFlags & 252));
	}

	public boolean isFlagBit3() {
		return FlagUtil.isSet(packedFlags, 3);
	}

	public void setFlagBit4(boolean flag) {
		packedFlags = (byte) FlagUtil.set(packedFlags, 4, flag);
	}

	public boolean isFlagBit4() {
		return FlagUtil.isSet(packedFlags, 4);
	}

	public void setFlagBit3(boolean flag) {
		packedFlags = (byte) FlagUtil.set(packedFlags, 3, flag);
	}

	@Override
	public short[] getTabStops() {
		return tabStops;
	}

	@Override
	public void setTabStops(short aword0[]) {
		tabStops = aword0;
	}

	@Override
	public int getListId() {
		return listId;
	}

	@Override
	public void setListId(int j) {
		listId = j;
	}

	@Override
	public boolean hasListId() {
		return listId != -1;
	}

	@Override
	public float getTabOffsetValue() {
		return DlgUtility.intToFloat(tabOffset);
	}

	@Override
	public void setTabOffsetValue(float f) {
		tabOffset = DlgUtility.floatToInt(f);
	}

	@Override
	public float getAlignPositionValue() {
		// Only the reported value becomes zero; alignPosition itself is kept, so clearing bit 4
		// brings the stored value back.
		if (isFlagBit4()) {
			return 0f;
		}
		return DlgUtility.intToFloat(alignPosition);
	}

	@Override
	public void setAlignPositionValue(float f) {
		alignPosition = DlgUtility.floatToInt(f);
	}

	@Override
	public float getIndentValue() {
		return DlgUtility.intToFloat(indent);
	}

	@Override
	public void setIndentValue(float f) {
		indent = DlgUtility.floatToInt(f);
	}

	public int getAlignPosition() {
		if (isFlagBit4()) {
			return 0;
		}
		return alignPosition;
	}

	public void setAlignPosition(int alignPosition) {
		this.alignPosition = alignPosition;
	}

	public int getIndent() {
		return indent;
	}

	public void setIndent(int indent) {
		this.indent = indent;
	}

	public int getTabOffset() {
		return tabOffset;
	}

	public void setTabOffset(int tabOffset) {
		this.tabOffset = tabOffset;
	}

	@Override
	public char[] getText() {
		// A new empty array is returned each time, so writing into it never touches this
		// paragraph.
		if (text == null) {
			return "".toCharArray();
		}
		return text;
	}

	@Override
	public boolean hasText() {
		return text != null;
	}

	@Override
	public void setText(char ac[]) {
		text = ac;
	}

	@Override
	public boolean isWrapped() {
		return wrapped;
	}

	@Override
	public void setWrapped(boolean flag) {
		wrapped = flag;
	}

	public String getFileName() {
		return fileName;
	}
	
	@Override
	public String getName() {
		return fileName;
	}

	/**
	 * 获取图片路径
	 */
	@Override
	public String getPicturePath() {
		// Without a file name the stored path is used. A path ending in emz or wmz is decompressed
		// to a sibling whose last 'z' and everything after it are replaced by 'f', for example
		// "a/b.emz" to "a/b.emf". The field switches to the new path only when decompress returns
		// true; an IOException leaves it unchanged.
		if (fileName == null) {
			// emz/wmz 转为 emf/wmf
			if (picturePath != null)
				if (picturePath.endsWith(".emz") || picturePath.endsWith("wmz")) {
					String s = picturePath.substring(0,
							picturePath.lastIndexOf('z'))
							+ 'f';
					try {
						if (OleFileUtils.decompress(picturePath, s)) {
							picturePath = s;
						}
					} catch (IOException e1) {
					}
				}
			return picturePath;
		}
		// With a file name, a missing path is resolved lazily, so this getter can change the
		// picturePath field as a side effect.
		if (picturePath == null) {
			picturePath = ContentHelper.resolvePicturePath(fileName, picturePath);
		}
		// Auto pictures with emf or wmf file names are converted on every call, and the result
		// replaces the stored path.
		if (isAutoPicture() && fileName != null
				&& (fileName.endsWith(".emf") || fileName.endsWith(".wmf"))) {
			picturePath = ContentHelper.convertPicturePath(fileName, picturePath);
		}
		return this.picturePath;
	}

	@Override
	public void setPicturePath(String s) {
		picturePath = s;
	}

	@Override
	public boolean isAutoPicture() {
		return autoPicture;
	}

	@Override
	public void setAutoPicture(boolean flag) {
		autoPicture = flag;
	}

	/**
	 * Compares every field except text, the three positions and the start number. x adds locked
	 * and indentLevel. Byte arrays and the picture path go through deepEquals, and short arrays
	 * through StyleUtil. Both paragraphs' getPicturePath is called, which can update their stored
	 * paths.
	 */
	private static boolean sameAttributes(Paragraph para1, Paragraph para2,
			boolean x) {
		if (para1.kind != para2.kind) {
			return false;
		} else if(para1.alignment != para2.alignment){
			return false;
		} else if (para1.packedFlags != para2.packedFlags) {
			return false;
		} else if (para1.legal != para2.legal || para1.restart != para2.restart
				|| para1.restartLevel != para2.restartLevel) {
			return false;
		} else if (para1.sequence != para2.sequence) {
			return false;
		} else if (para1.hidden != para2.hidden) {
			return false;
		} else if (para1.wrapped != para2.wrapped) {
			return false;
		} else if (para1.autoPicture != para2.autoPicture) {
			return false;
		} else if (para1.listId != para2.listId) {
			return false;
		} else if(x && (para1.locked != para2.locked ||
				para1.indentLevel != para2.indentLevel)){
			return false;
		} else if (!deepEquals(para1.rawBytes, para2.rawBytes)) {
			return false;
		} else if (!deepEquals(para1.getPicturePath(), para2.getPicturePath())) {
			return false;
		} else if (!StyleUtil.attrsEqual(para1.tabStops, para2.tabStops)) {
			return false;
		} else if (!StyleUtil.attrsEqual(para1.extraData, para2.extraData)) {
			return false;
		} else {
			return true;
		}
	}

	public static boolean sameContent(Paragraph paragraph1, Paragraph paragraph2, boolean x) {
		// Text is compared only when at least one side has it; if exactly one side has text, the
		// paragraphs differ.
		if (paragraph1.text != null || paragraph2.text != null) {
			if (paragraph1.text == null || paragraph2.text == null) {
				return false;
			}
			if (paragraph1.text.length != paragraph2.text.length) {
				return false;
			}
			for (int i = 0; i < paragraph1.text.length; i++) {
				// The character at index rawBytes[0] - 1 of the first paragraph is skipped; for
				// example, rawBytes[0] = 2 ignores index 1. Because of this read, paragraph1 needs
				// raw bytes whenever text is compared.
				if (i != paragraph1.rawBytes[0] - 1
						&& paragraph1.text[i] != paragraph2.text[i]) {
					return false;
				}
			}
		}
		return sameAttributes(paragraph1, paragraph2, x);
	}

	/**
	 * Reads alignPosition directly rather than through the getter, so flag bit 4 does not hide a
	 * difference here.
	 */
	public boolean isEqualTo(Paragraph paragraph) {
		if (alignPosition != paragraph.alignPosition)
			return false;
		if (indent != paragraph.indent)
			return false;
		// The XOR rejects a mismatch in bit 2, so the next line can check bit 2 on this side alone
		// and compare tabOffset only when both sides have the bit clear.
		if (isFlagBit2() ^ paragraph.isFlagBit2())
			return false;
		if (!isFlagBit2() && tabOffset != paragraph.tabOffset)
			return false;
		if (!deepEquals(text, paragraph.text))
			return false;
		if (startNumber != paragraph.startNumber)
			return false;
		return sameAttributes(this, paragraph, true);
	}

	/**
	 * Unlike sameAttributes, this includes startNumber and text but skips alignment, sequence,
	 * hidden, locked, indentLevel, legal and the restart fields.
	 */
	public static boolean sameBasics(Paragraph para1, Paragraph para2) {
		if (para1.kind != para2.kind) {
			return false;
		}
		if (para1.packedFlags != para2.packedFlags) {
			return false;
		}

		if (para1.startNumber != para2.startNumber) {
			return false;
		}

		if (para1.wrapped != para2.wrapped) {
			return false;
		}
		if (para1.autoPicture != para2.autoPicture) {
			return false;
		}
		if (para1.listId != para2.listId) {
			return false;
		}
		
		if (!deepEquals(para1.rawBytes, para2.rawBytes)) {
			return false;
		}
		if (!deepEquals(para1.getPicturePath(), para2.getPicturePath())) {
			return false;
		}

		if (!Paragraph.deepEquals(para1.text, para2.text))
			return false;
		if (!StyleUtil.attrsEqual(para1.tabStops, para2.tabStops)) {
			return false;
		}
		if (!StyleUtil.attrsEqual(para1.extraData, para2.extraData)) {
			return false;
		}

		return true;
	}

	/**
	 * The extra texts are compared first, then the start number, and then sameContent handles text
	 * and attributes, with x passed through.
	 */
	public boolean equalsWith(Paragraph paragraph, boolean x) {
		if (!deepEquals(extraText1, paragraph.extraText1))
			return false;
		if (!deepEquals(extraText2, paragraph.extraText2))
			return false;
		if (!deepEquals(extraText3, paragraph.extraText3))
			return false;
		if (!deepEquals(extraText4, paragraph.extraText4))
			return false;
		
		if(startNumber != paragraph.startNumber){
			return false;
		}
		
		return sameContent(this, paragraph, x);
	}

	/**
	 * Byte and char arrays are compared element by element. obj2 is cast to obj1's array type, so
	 * it has to be that type. Any other object, including a short array, goes to equals.
	 */
	public static boolean deepEquals(Object obj1, Object obj2) {
		if (obj1 == null && obj2 == null)
			return true;
		if (obj1 == null || obj2 == null)
			return false;
		if (obj1 instanceof byte[]) {
			byte abyte0[] = (byte[]) obj1;
			byte abyte1[] = (byte[]) obj2;
			if (abyte0.length != abyte1.length)
				return false;
			for (int i = 0; i < abyte0.length; i++)
				if (abyte0[i] != abyte1[i])
					return false;

			return true;
		}
		if (obj1 instanceof char[]) {
			char ac[] = (char[]) obj1;
			char ac1[] = (char[]) obj2;
			if (ac.length != ac1.length)
				return false;
			for (int j = 0; j < ac.length; j++)
				if (ac[j] != ac1[j])
					return false;

			return true;
		} else {
			return obj1.equals(obj2);
		}
	}

	/**
	 * 利用自动编号样式描述段落
	 */
	public String describeFormat(AppContext2 ac2, byte type, int level,
			boolean wrap) {
		// Builds one line of " + " separated label/value parts. The numbering style is left out
		// for level 0 or kind 127, and bullets leave out the start number and alignment. alignment
		// is used as an index into JalsaLioDefaults.alignNames, so it has to be a valid index
		// there.
		boolean isNone = (kind == 127 ? true : false)
				|| (level == 0);
		boolean isBullet = kind == 23;
		StringBuffer sb = new StringBuffer();

		if (!isNone) {
			sb.append(" + ");
			sb.append("编号样式");
			sb.append(": ");
			sb.append(isBullet ? "项目符号" : BorderUtil.getStyleName(kind));
		}

		if (!isBullet) {
			sb.append(" + ");
			sb.append("起始编号");
			sb.append(": ");
			sb.append(startNumber + " + ");

			sb.append("对齐方式");
			sb.append(": ");
			sb.append(JalsaLioDefaults.alignNames[alignment]);
		}

		if (wrap) {
			sb.append("\n");
		}

		float value;
		int unit;
		// When x is true, values are shown in character units; unit is read in both cases but is
		// only used when x is false.
		boolean x = ac2.getOptions().isCharUnit();
		
			unit = ac2.getOptions().getMeasureUnit();

		String unitSuffix = x ?  DlgUtility.charUnit() : DlgUtility.getUnitName(unit);

		// 对齐位置
		sb.append(" + ");
		sb.append("对齐位置");
		sb.append(": ");
		// Zero prints a plain 0. In character units the value is scaled by charUnitScale and
		// rounded half up to an int; otherwise it is converted to the measure unit, rounded with
		// Binder.round and trimmed.
		value = DlgUtility.intToFloat(alignPosition);
		if (value == 0f) {
			sb.append(0);
		} else if (x) {
			sb.append((int) (value * DlgUtility.charUnitScale + 0.5));
		} else {
			double n = DlgUtility.toUnit(value, unit);
			n = Binder.round(n, 2.0);
			sb.append(DlgUtility.trim((float) n));
		}
		sb.append(unitSuffix);

		// 制表符后于
		sb.append(" + ");
		sb.append("制表符后于");
		sb.append(": ");
		// Any nonzero packedFlags, not just bit 2, makes the tab offset show as 0.
		value = packedFlags != 0 ? 0f : DlgUtility.intToFloat(tabOffset);
		if (value == 0f) {
			sb.append(0);
		} else if (x) {
			sb.append((int) (value * DlgUtility.charUnitScale + 0.5));
		} else {
			double n = DlgUtility.toUnit(value, unit);
			n = Binder.round(n, 2.0);
			sb.append(DlgUtility.trim((float) n));
		}
		sb.append(unitSuffix);

		// 缩进位置
		sb.append(" + ");
		sb.append("缩进位置");
		sb.append(": ");
		value = DlgUtility.intToFloat(indent);
		if (value == 0f) {
			sb.append(0);
		} else if (x) {
			sb.append((int) (value * DlgUtility.charUnitScale + 0.5));
		} else {
			double n = DlgUtility.toUnit(value, unit);
			n = Binder.round(n, 2.0);
			sb.append(DlgUtility.trim((float) n));
		}
		sb.append(unitSuffix);

		return sb.toString();
	}

	/**
	 * Drops every array field; the scalar attributes stay as they are.
	 */
	public void clearBuffers() {
		rawBytes = null;
		extraData = null;
		text = null;
		tabStops = null;
	}

	@Override
	public byte[] getBytes(DoorData dd, int p) {
		// The picture adjustments are made before any bytes are built and are undone by
		// adjustAfterSave at the end, so the object looks the same after the call as before it.
		adjustBeforeSave(null, -1, -1);
		ByteWriter writer = new ByteWriter();
		// Extra attributes, raw bytes, tab stops, picture path, text and file name are omitted
		// when null, and this method writes no placeholder for them. legal, restart, restartLevel
		// and the extra texts are not written at all.
		byte[] bs = DoorsUtil.getAttributeBytes(extraData, dd, p);
		if (bs != null) {
			writer.write(bs);
		}

		// Each single byte is stored by reserving one slot and writing to count - 1, which is that
		// new slot; int fields do the same with four slots.
		writer.reserve(1);
		writer.buf[writer.count - 1] = kind;

		writer.reserve(1);
		writer.buf[writer.count - 1] = alignment;

		writer.reserve(1);
		writer.buf[writer.count - 1] = indentLevel;

		writer.reserve(1);
		writer.buf[writer.count - 1] = packedFlags;

		if (rawBytes != null) {
			writer.write(rawBytes);
		}
		
		writer.reserve(4);
		BinaryCodec.writeInt(writer.buf, writer.count - 4, startNumber);
		
		writer.reserve(4);
		BinaryCodec.writeInt(writer.buf, writer.count - 4, sequence);

		bs = BinaryCodec.encodeShorts(tabStops);
		if (bs != null) {
			writer.write(bs);
		}
		
		writer.reserve(4);
		BinaryCodec.writeInt(writer.buf, writer.count - 4, alignPosition);
		
		writer.reserve(4);
		BinaryCodec.writeInt(writer.buf, writer.count - 4, indent);
		
		writer.reserve(4);
		BinaryCodec.writeInt(writer.buf, writer.count - 4, tabOffset);
		
		writer.reserve(4);
		BinaryCodec.writeInt(writer.buf, writer.count - 4,  hidden?1:0);
		
		writer.reserve(4);
		BinaryCodec.writeInt(writer.buf, writer.count - 4,  locked?1:0);
		
		writer.reserve(4);
		BinaryCodec.writeInt(writer.buf, writer.count - 4,  wrapped?1:0);
	
		writer.reserve(4);
		BinaryCodec.writeInt(writer.buf, writer.count - 4,  autoPicture?1:0);
		
		// This runs after adjustBeforeSave, which may have cleared picturePath, so the getter
		// resolves the path again from the file name.
		String path = this.getPicturePath();
		if (path != null) {
			writer.write(BinaryCodec.encodeString(path));
		}
		
		writer.reserve(4);
		BinaryCodec.writeInt(writer.buf, writer.count - 4,  this.listId);
		
		writer.reserve(4);
		BinaryCodec.writeInt(writer.buf, writer.count - 4, dirty ? 1 : 0);
		
		bs = BinaryCodec.encodeChars(text);
		if (bs != null) {
			writer.write(bs);
		}
		
		if (fileName != null) {
			writer.write(BinaryCodec.encodeString(fileName));
		}
		
		adjustAfterSave(null, -1, -1);
		return writer.toByteArray();
	}

	/**
	 * 扩展信息
	 */
	public final short[] getExtraData() {
		return extraData;
	}

	public final void setExtraData(short extraStyle[]) {
		extraData = extraStyle;
	}

	/**
	 * The arrays are copied, but strings, the image and the font attributes are shared with the
	 * original. If cloning fails, a default Paragraph is returned instead.
	 */
	@Override
	public Object clone() {
		Paragraph paragraph;
		try {
			paragraph = (Paragraph) super.clone();
			if (rawBytes != null)
				paragraph.rawBytes = (rawBytes.clone());
			if (text != null)
				paragraph.text = (text.clone());
			if (tabStops != null)
				paragraph.tabStops = (tabStops.clone());
			if (extraData != null)
				paragraph.extraData = (extraData.clone());
		} catch (CloneNotSupportedException e) {
			paragraph = new Paragraph();
		}
		return paragraph;
	}

	@Override
	public DoorsObject clone(DoorData dd1, int p1, DoorData dd2, int p2, int count) {
		Paragraph paragraph = (Paragraph) clone();
		// 跨文档复制时转换制表位属性
		if (dd1.getBinder() != dd2.getBinder()) {
			short[] tabs = getTabStops();
			AttrTable at1 = dd1.getBinder().getAttrTable();
			AttrTable at2 = dd2.getBinder().getAttrTable();
			paragraph.setTabStops(at2.getAttrs(268435470, AttrTable.copyAttr(at1, at2, 268435470,
					at1.addAttrs(tabs, 268435470), dd1.size(), count)));
		}
		
		// For section type 3 the copy keeps extraData as cloned from the source, without
		// translating it to the target.
		if (DoorObject.getSectionType(count) == 3) {
			return (DoorsObject) paragraph;
		}
		
		if (extraData != null) {
			paragraph.extraData = DoorsUtil.copyAttributes(extraData, toDocument(dd1),
					toDocument(dd2), count);
		}
		return (DoorsObject) paragraph;
	}

	/**
	 * Protected so subclasses can change which document copies extraData is translated against.
	 */
	protected DoorData toDocument(DoorData door) {
		return door.copy();
	}

	/**
	 * Clears only the buffered arrays; kind, positions and flags stay.
	 */
	@Override
	public void apply(DoorData doorData, int row, int col) {
		rawBytes = null;
		text = null;
		extraData = null;
	}

	@Override
	public void blend(DoorData dd1, int p1, DoorData dd2, int p2,
			int count1, int count2) {
	}

	@Override
	public long getLongValue(int index) {
		return -1;
	}

	@Override
	public int getDoorsObjectType() {
		return 0x3b0000;
	}

	@Override
	public int getInternalType() {
		return 0x3b0000;
	}

	@Override
	public void adjustBeforeSave(DoorData d, int p, int count) {
		// Applies only to auto pictures that are wrapped and not dirty. The path is resolved,
		// backed up if valid, and the picture is stored to get a file name. The path is then
		// cleared so that the next getPicturePath resolves it from that name.
		if (!dirty && wrapped && autoPicture) {
			if (picturePath == null) {
				picturePath = ContentHelper.resolvePicturePath(fileName, picturePath);
			}
			// 备份图片路径, 保存后恢复
			if (ContentHelper.isValidPath(fileName, picturePath)) {
				backupPicturePath = picturePath;
			}
			fileName = ContentHelper.storePicture(fileName, picturePath, false, d);
			picturePath = null;
		}
	}

	@Override
	public void adjustAfterOpen(DoorData d, int p, int count) {
		// Mirrors adjustBeforeSave under the same condition: it updates and registers the file
		// name, then resolves a missing path.
		if (!dirty && wrapped && autoPicture) {
			fileName = ContentHelper.updateFileName(fileName, picturePath);
			ContentHelper.registerFile(fileName, d);
			if (picturePath == null) {
				picturePath = ContentHelper.resolvePicturePath(fileName, picturePath);
			}
		}
	}

	@Override
	public long writeSegment(RecordStream rs, long c, DoorData d, int p, int count) throws IOException {
		return -1;
	}

	@Override
	public long writeSegmentHeader(RecordStream rs, DoorData d, int p, int count)
			throws IOException {
		return -1;
	}

	public void onAttach(DoorData doorData, int dataIndex, Document2 doc, int count) {
		
	}

	@Override
	public int getAttrType() {
		return 0;
	}

	@Override
	public int getLevel() {
		return 0;
	}
	
	/**
	 * 设置扩展信息
	 * @param v
	 */
	public void setExtraInt(int v){
		// Stores v under attribute key 16562 in extraData, creating or replacing the entry through
		// StyleUtil.putAttr.
		short []ds = this.getExtraData();
		ds = StyleUtil.putAttr(ds, 16562, v);
		this.setExtraData(ds);
	}
	/**
	 * 获取扩展信息
	 * @return
	 */
	public int getExtraInt(){
		short []ds2 = this.getExtraData();
		int v = StyleUtil.getAttr(ds2, 16562);
		// Integer.MIN_VALUE from getAttr means the key is absent and is reported as -1, so a
		// stored MIN_VALUE also reads back as -1.
		return v != Integer.MIN_VALUE? v : -1;
	}

	public String getExtraText1() {
		return extraText1;
	}

	/**
	 * The extra texts are transient and store null for an empty string, so equalsWith treats empty
	 * and absent as equal.
	 */
	public void setExtraText1(String extraText1) {
		this.extraText1 = extraText1 == null || extraText1.equals("")? null: extraText1;
	}

	public String getExtraText2() {
		return extraText2;
	}

	public void setExtraText2(String extraText2) {
		this.extraText2 = extraText2 == null || extraText2.equals("")? null: extraText2;
	}

	public String getExtraText3() {
		return extraText3;
	}

	public void setExtraText3(String extraText3) {
		this.extraText3 = extraText3== null || extraText3.equals("")? null: extraText3;
	}

	public String getExtraText4() {
		return extraText4;
	}

	public void setExtraText4(String extraText4) {
		this.extraText4 = extraText4== null || extraText4.equals("")? null: extraText4;
	}
	
	public Image getImage() {
		return image;
	}

	public void setImage(Image image) {
		this.image = image;
	}

	/**
	 * Transient and not part of getBytes, clone copying or any comparison.
	 */
	transient FontAttributes attachment;
	@Override
	public FontAttributes getFontAttributes() {
		return attachment;
	}

	@Override
	public void setFontAttributes(FontAttributes fa) {
		this.attachment = fa;
	}

	@Override
	public long getSentinel() {
		return -10000;
	}

	@Override
	public void setTimestamp(long timestamp) {
	}

	@Override
	public long getCountOf(int timestamp, int dataIndex, int p3, int flags, long sentinel) {
		return -1;
	}

	@Override
	public void adjustAfterSave(DoorData doorData, int dataIndex, int flags) {
		// 恢复保存前的图片路径
		if (ContentHelper.isValidPath(fileName, backupPicturePath)) {
			picturePath = backupPicturePath;
		}
	}
}
