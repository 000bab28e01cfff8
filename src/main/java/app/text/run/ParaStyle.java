/*
 * Holds paragraph layout settings such as margins, spacing, alignment, bullets and tab stops as
 * public mutable fields. reset returns most of them to zero, false or null, and copyFrom copies
 * most of them from another instance. clone makes a shallow copy, and clearRefs drops only the
 * array and object references.
 */
package app.text.run;

import app.format2.CellStyle;
import java.util.List;

/**
 * 段落格式 / 布局配置值对象
 */
public class ParaStyle implements Cloneable {
	public float left;
	public float top;
	public float right;
	public float bottom;
	public float spaceBeforePt;
	public float spaceAfterPt;
	public float lineGap;

	public byte align;

	// 对齐方式
	public byte justify;
	public byte direction;

	// 缩进
	public float firstIndent;
	public float hangIndent;

	public byte tabType;
	public boolean autoHyphen;
	public boolean keepTogether;
	public byte borderStyle;

	// 项目符号
	public byte bulletType;
	public short bulletChar;
	public float bulletSize;
	public short numberStart;
	public float bulletIndent;
	public boolean bulleted;

	public int tabCount;
	public int outlineLevel;
	public float lineSpacingPct;

	// 行距
	public byte spacingMode;

	// 布局选项
	public byte layoutMode;
	public boolean widowControl;
	public boolean snapToGrid;


	/**
	 * The tab stop arrays are shared by reference on copyFrom and clone, so writing into an
	 * element through one style changes the other.
	 */
	public float[] tabPositions;
	public float[] tabWidths;

	public byte tabLeader;
	public byte tabAlign;

	public byte wrapMode;
	public int indentCount;

	public boolean rtl;
	public byte writingMode;
	/**
	 * Starts at 1, and reset restores 1 rather than 0.
	 */
	public int columns = 1;
	public CellStyle background;
	public byte lineBreak;

	public boolean hasBullet;
	public boolean hasNumber;
	/**
	 * Not touched by reset or copyFrom, so it keeps its value across both.
	 */
	public boolean visibleFlag = true;

	public long refPos;
	public long timeA;
	public long timeB;
	public long timeC;

	public int marginA;
	public int marginB;
	public int marginC;
	public int marginD;
	public long startPos;
	public float tabStop;

	/**
	 * Neither reset nor copyFrom touches tabList or children. clearRefs nulls tabList but leaves
	 * children.
	 */
	public List tabList;
	public int lineIndex;
	public byte styleIndex;
	public boolean frozen;

	public List children;

	@Override
	public Object clone() {
		Object result = null;
		try{
			result = super.clone();
			return result;
		} catch (CloneNotSupportedException cnse) {

		}
		return result;
	}

	/**
	 * Nulls only tabPositions, tabWidths, background and tabList; all primitive settings stay as
	 * they are.
	 */
	public void clearRefs(){
		tabPositions = null;
		tabWidths = null;
		background = null;
		tabList = null;
	}

	/**
	 * Leaves timeA, timeB, tabStop, tabList, children and visibleFlag unchanged.
	 */
	public void reset() {
		this.left = 0;
		this.top = 0;
		this.right = 0;
		this.bottom = 0;
		this.spaceBeforePt = 0;
		this.spaceAfterPt = 0;
		this.lineGap = 0;
		this.align = 0;
		this.justify = 0;
		this.direction = 0;
		this.firstIndent = 0;
		this.hangIndent = 0;
		this.tabType = 0;
		this.autoHyphen = false;
		this.keepTogether = false;
		this.borderStyle = 0;
		this.bulletType = 0;
		this.bulletChar = 0;
		this.bulletSize = 0;
		this.numberStart = 0;
		this.bulletIndent = 0;
		this.bulleted = false;
		this.tabCount = 0;
		this.outlineLevel = 0;
		this.lineSpacingPct = 0;
		this.spacingMode = 0;
		this.layoutMode = 0;
		this.widowControl = false;
		this.snapToGrid = false;
		this.tabPositions = null;
		this.tabWidths = null;
		this.tabLeader = 0;
		this.tabAlign = 0;
		this.wrapMode = 0;
		this.indentCount = 0;
		this.rtl = false;
		this.writingMode = 0;
		this.columns = 1;
		this.background = null;
		this.lineBreak = 0;
		this.hasBullet = false;
		this.hasNumber = false;
		this.startPos = 0;
		this.marginA = 0;
		this.marginB = 0;
		this.marginC = 0;
		this.marginD = 0;
		this.refPos = 0;
		this.timeC = 0;
		this.lineIndex = 0;
		this.styleIndex = 0;
		this.frozen = false;
	}

	/**
	 * source must be non-null. The arrays and background are copied by reference. timeA, timeB,
	 * tabStop, tabList, children and visibleFlag are not copied.
	 */
	public void copyFrom(ParaStyle source) {
		left = source.left;
		top = source.top;
		right = source.right;
		bottom = source.bottom;
		spaceBeforePt = source.spaceBeforePt;
		spaceAfterPt = source.spaceAfterPt;
		lineGap = source.lineGap;
		align = source.align;
		justify = source.justify;
		direction = source.direction;
		firstIndent = source.firstIndent;
		hangIndent = source.hangIndent;
		tabType = source.tabType;
		autoHyphen = source.autoHyphen;
		keepTogether = source.keepTogether;
		borderStyle = source.borderStyle;
		bulletType = source.bulletType;
		bulletChar = source.bulletChar;
		bulletSize = source.bulletSize;
		numberStart = source.numberStart;
		bulletIndent = source.bulletIndent;
		bulleted = source.bulleted;
		tabCount = source.tabCount;
		outlineLevel = source.outlineLevel;
		lineSpacingPct = source.lineSpacingPct;
		spacingMode = source.spacingMode;
		layoutMode = source.layoutMode;
		widowControl = source.widowControl;
		snapToGrid = source.snapToGrid;
		tabPositions = source.tabPositions;
		tabWidths = source.tabWidths;
		tabLeader = source.tabLeader;
		tabAlign = source.tabAlign;
		wrapMode = source.wrapMode;
		indentCount = source.indentCount;
		rtl = source.rtl;
		writingMode = source.writingMode;
		columns = source.columns;
		background = source.background;
		lineBreak = source.lineBreak;
		hasBullet = source.hasBullet;
		hasNumber = source.hasNumber;
		startPos = source.startPos;
		marginA = source.marginA;
		marginB = source.marginB;
		marginC = source.marginC;
		marginD = source.marginD;
		refPos = source.refPos;
		timeC = source.timeC;
		lineIndex = source.lineIndex;
		styleIndex = source.styleIndex;
		frozen = source.frozen;

	}
}
