package app.format2;

import sheet.constants.SheetConstants;

import game.commonkit.SheetUtils;

/**
 * 格式属性信息类
 */
public class FormatSettings implements Cloneable {

	/** 级别，默认为0 */
	private int level;

	/** 指示级别是否改变过 */
	private boolean levelChanged;

	/** 优先级 */
	private int priority;

	/** 指示优先级是否改变 */
	private boolean priorityChanged;

	/** 单项格式对象标识 */
	private int key;

	/** 可见标志，默认为true */
	private boolean visible = true;

	/** 列数，默认为1 */
	private int columns = 1;

	private int rows;
	private int span;

	private int width;
	private int height;

	private int depth;

	private int weight;

	private int offset;

	/** 内容标签 */
	private String label;

	/** 字型样式，默认为1 */
	private int fontStyle = 1;

	/** 缩进 */
	private int indent;

	/** 缩放比率 */
	private double scale = 1.0;

	/** 单项格式标题 */
	private String title;

	/**
	 * A null id is passed to SheetUtils.getNumericCode to form the key.
	 */
	public FormatSettings() {
		this(null);
	}

	/**
	 * 构造格式单元
	 * 
	 * @param id
	 *            用于生成格式Key的对象
	 */
	public FormatSettings(Object id) {
		key = SheetUtils.getNumericCode(id);
	}

	@Override
	public Object clone() {
		try {
			return (FormatSettings) super.clone();
		} catch (CloneNotSupportedException exc) {
			throw new InternalError(exc.toString());
		}
	}

	/** 返回权重值 */
	public int getWeight() {
		return weight;
	}

	/**
	 * 获取当前单项格式内容标签
	 * 
	 */
	public String getLabel() {
		return label;
	}

	/** 返回缩进 */
	public int getIndent() {
		return indent;
	}

	/**
	 * 获取列数
	 */
	public int getColumns() {
		return columns;
	}

	/**
	 * 获取行数
	 */
	public int getRows() {
		return this.rows;
	}

	/**
	 * 返回宽度
	 */
	public int getWidth() {
		return width;
	}

	/**
	 * 返回高度
	 */
	public int getHeight() {
		return height;
	}

	/**
	 * 返回深度
	 */
	public int getDepth() {
		return depth;
	}

	/**
	 * 返回当前单项格式纵向位置
	 * 
	 */
	public int getOffset() {
		return offset;
	}

	/**
	 * 返回当前项使用字型样式
	 */
	public int getFontStyle() {
		return fontStyle;
	}

	/** 返回格式Key */
	public int getKey() {
		return key;
	}

	/**
	 * 设置格式Key
	 * 
	 */
	public void setKey(int key) {
		this.key = key;
	}

	/** 设置缩进数 */
	public void setIndent(int level) {
		indent = level;
	}

	public void setColumns(int value) {
		columns = value;
	}

	/**
	 * 设置行数
	 * 
	 * @param value
	 */
	public void setRows(int value) {
		rows = value;
	}

	/**
	 * 设置跨度
	 * 
	 * @param size
	 */
	public void setSpan(int size) {
		span = size;
	}

	/**
	 * 返回跨度
	 */
	public int getSpan() {
		return span;
	}

	/**
	 * 设置宽度
	 * 
	 * @param value
	 */
	public void setWidth(int value) {
		width = value;
	}

	/**
	 * 设置高度
	 * 
	 * @param value
	 */
	public void setHeight(int value) {
		height = value;
	}

	/**
	 * 设置深度
	 * 
	 * @param value
	 */
	public void setDepth(int value) {
		depth = value;
	}

	/** 设置当前单项格式纵向位置 */
	public void setOffset(int value) {
		offset = value;
	}

	/** 设置当前单项格式使用字型样式 */
	public void setFontStyle(int key) {
		this.fontStyle = key;
	}

	/** 设置权重值 */
	public void setWeight(int weight) {
		this.weight = weight;
	}

	/** 设置当前单项格式内容标签，人民币/日元符号替换为本地货币符号 */
	public void setLabel(String label) {
		// Only one symbol kind is replaced. If the label contains the full-width ￥, any ¥ in it is
		// left unchanged. replaceAll treats LOCAL_CURRENCY as a regex replacement, so a $ or \ in
		// it would be interpreted.
		if (label != null && label.contains("￥")) {
			label = label.replaceAll("￥", SheetConstants.LOCAL_CURRENCY);
		} else if (label != null && label.contains("¥")) {
			label = label.replaceAll("¥", SheetConstants.LOCAL_CURRENCY);
		}
		this.label = label;
	}

	public void setScale(double value) {
		scale = value;
	}

	public double getScale() {
		return scale;
	}

	/**
	 * 设置显示的标题内容。允许标题内容为null。
	 */
	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * 获取标题内容。返回null，表示没有设置过单项格式标题。
	 */
	public String getTitle() {
		return title;
	}

	/** 获取级别 */
	public int getLevel() {
		return level;
	}

	/**
	 * 设置级别，默认为0。级别改变时记录改变标志。
	 * 
	 * @param level
	 */
	public void setLevel(int level) {
		// The flag is set only when the value actually differs. Nothing in this class ever clears
		// it.
		if (this.level != level) {
			this.level = level;
			levelChanged = true;
		}
	}

	/** 返回指示级别是否改变过 */
	public boolean isLevelChanged() {
		return levelChanged;
	}

	public int getPriority() {
		return priority;
	}

	/**
	 * 设置优先级，优先级改变时记录改变标志。
	 */
	public void setPriority(int priority) {
		// The flag is set only when the value actually differs. Nothing in this class ever clears
		// it.
		if (this.priority != priority) {
			this.priority = priority;
			priorityChanged = true;
		}
	}

	/** 返回优先级是否改变过 */
	public boolean isPriorityChanged() {
		return priorityChanged;
	}

	/**
	 * 设置可见标志
	 * 
	 */
	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	/** 返回可见标志 */
	public boolean isVisible() {
		return this.visible;
	}

	/*
	 * The alignment part of a cell format that find and replace searches for or puts in. Each
	 * attribute has a "don't care" value: -1 for the alignments and the number category, STATE_ANY
	 * for the three-state options (0 off, 1 don't care, 2 on), ROTATION_ANY for the rotation and
	 * null for the number pattern.
	 */
	/** State of a three-state option that is not part of the search. */
	public static final int STATE_ANY = 1;
	/** Rotation that is not part of the search. */
	public static final int ROTATION_ANY = 100;

	private int horizontalAlign = -1;
	private int verticalAlign = -1;
	private int mergeState = STATE_ANY;
	private int wrapState = STATE_ANY;
	private int shrinkState = STATE_ANY;
	private int distributedState = STATE_ANY;
	/** 0 for vertical text, 1 for horizontal. */
	private int textDirection = 1;
	private int rotation = ROTATION_ANY;
	private int numberCategory = -1;
	/** The index of the number format within its category (-1 for none). */
	private int formatIndex = -1;
	private String numberPattern;
	/** The number format's id (-1 for none: the number fields are then left as they are). */
	private int formatId = -1;
	/** Protection part: 1 when the cell is locked, 0 when not. */
	private int locked;
	/** Protection part: 1 when the cell's formula is hidden, 0 when not. */
	private int hidden;

	public int getHorizontalAlign() {
		return horizontalAlign;
	}

	public void setHorizontalAlign(int horizontalAlign) {
		this.horizontalAlign = horizontalAlign;
	}

	public int getVerticalAlign() {
		return verticalAlign;
	}

	public void setVerticalAlign(int verticalAlign) {
		this.verticalAlign = verticalAlign;
	}

	public int getMergeState() {
		return mergeState;
	}

	public void setMergeState(int mergeState) {
		this.mergeState = mergeState;
	}

	public int getWrapState() {
		return wrapState;
	}

	public void setWrapState(int wrapState) {
		this.wrapState = wrapState;
	}

	public int getShrinkState() {
		return shrinkState;
	}

	public void setShrinkState(int shrinkState) {
		this.shrinkState = shrinkState;
	}

	public int getDistributedState() {
		return distributedState;
	}

	public void setDistributedState(int distributedState) {
		this.distributedState = distributedState;
	}

	public int getTextDirection() {
		return textDirection;
	}

	public void setTextDirection(int textDirection) {
		this.textDirection = textDirection;
	}

	public int getRotation() {
		return rotation;
	}

	public void setRotation(int rotation) {
		this.rotation = rotation;
	}

	public int getNumberCategory() {
		return numberCategory;
	}

	public void setNumberCategory(int numberCategory) {
		this.numberCategory = numberCategory;
	}

	public int getFormatIndex() {
		return formatIndex;
	}

	public void setFormatIndex(int formatIndex) {
		this.formatIndex = formatIndex;
	}

	public String getNumberPattern() {
		return numberPattern;
	}

	public void setNumberPattern(String numberPattern) {
		this.numberPattern = numberPattern;
	}

	public int getFormatId() {
		return formatId;
	}

	public void setFormatId(int formatId) {
		this.formatId = formatId;
	}

	public int getLocked() {
		return locked;
	}

	public void setLocked(int locked) {
		this.locked = locked;
	}

	public int getHidden() {
		return hidden;
	}

	public void setHidden(int hidden) {
		this.hidden = hidden;
	}
}
