/*
 * Carries background and fill choices between a fill dialog and its callers as plain fields with
 * getters and setters. In the colour, fill, index and effect fields, -1 means none. A colour
 * arrives in one of two ways. setColor keeps the Color and its RGB value, while setColorIndex
 * keeps only an index and drops the Color. hasFill looks at the colour and the three fill fields
 * together, and clone gives an independent field-by-field copy.
 */
package app.format2;

import java.awt.Color;

/**
 * 背景与填充的设置：颜色、填充效果或图片、作用范围，以及对话框交回的“全部应用”“忽略母版背景”等选择。
 * 颜色、填充与序号中 -1 表示没有。
 */
public class BackgroundSpec implements Cloneable {

	/** 颜色（颜色值或调色板序号） */
	private int color = -1;

	/** 以 RGB 给出的颜色 */
	private Color rgbColor;

	/** 填充序号、填充效果号、填充代码 */
	private int fillId = -1, fillIndex = -1, fillCode = -1;

	/** 对象序号、效果库序号 */
	private int index = -1, effectIndex = -1;

	/** 填充效果 */
	private int effect = -1;

	/** 填充方式、作用范围、图片旋转方式 */
	private int mode, scope, rotateMode;

	/** 是否忽略母版的背景图形、是否忽略背景：0 否，1 是，-1 不确定 */
	private int ignoreMaster, ignoreBackground;

	/** 对话框的来源：备注状态、幻灯片序号、文档类型、边框的边 */
	private int noteStatus, slideIndex = -1, docType, sideIndex;

	/** 是否应用到全部、颜色是否自动、是否改动过、是否已应用、是否图片填充 */
	private boolean applyAll, automatic, changed, applied, pictureMode;

	/** 是否四边相同、是否等待重置背景、是否可用 */
	private boolean allSidesEqual, resetPending, enabled = true;

	/** 复制一份设置；各项都是值，副本与原件互不影响 */
	@Override
	public Object clone() {
		try {
			return super.clone();
		} catch (CloneNotSupportedException e) {
			// Cannot be reached because the class implements Cloneable; the checked exception is
			// turned into an error so callers need no try block.
			throw new InternalError(e.toString());
		}
	}

	public int getColor() {
		return color;
	}

	public void setColor(Color color) {
		rgbColor = color;
		// The alpha byte is masked off, so opaque red 0xFFFF0000 is stored as 0xFF0000 and opaque
		// black as 0. A null colour goes back to -1, so hasFill stops counting it.
		this.color = color == null ? -1 : color.getRGB() & 0xFFFFFF;
	}

	public void setColorIndex(int index) {
		color = index;
		// Dropping the Color keeps getRgbColor from reporting a colour the index no longer
		// matches. setBackgroundSpec in CellStyle2 prefers the RGB colour whenever one is present.
		rgbColor = null;
	}

	/** 以 RGB 给出的颜色；由颜色序号给出时为 null */
	public Color getRgbColor() {
		return rgbColor;
	}

	public int getFillId() {
		return fillId;
	}

	public void setFillId(int id) {
		fillId = id;
	}

	public int getFillIndex() {
		return fillIndex;
	}

	public void setFillIndex(int index) {
		fillIndex = index;
	}

	public void setFillCode(int code) {
		fillCode = code;
	}

	/** 是否有颜色或填充 */
	public boolean hasFill() {
		// Any one field not below 0 counts, so a colour of 0 (black, or palette index 0) is a
		// fill; only -1 means none.
		return color >= 0 || fillId >= 0 || fillIndex >= 0 || fillCode >= 0;
	}

	/** 是否要清除背景 */
	public boolean isClear() {
		return resetPending;
	}

	public void setResetPending(boolean pending) {
		resetPending = pending;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public int getEffect() {
		return effect;
	}

	public void setEffect(int effect) {
		this.effect = effect;
	}

	/** 颜色自动时所用的效果库序号 */
	public int getAutoIndex() {
		return effectIndex;
	}

	public void setEffectIndex(int index) {
		effectIndex = index;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	public void setScope(int scope) {
		this.scope = scope;
	}

	public void setRotateMode(int mode) {
		rotateMode = mode;
	}

	public int getIgnoreMaster() {
		return ignoreMaster;
	}

	public void setIgnoreMaster(int state) {
		ignoreMaster = state;
	}

	/** 忽略母版背景的状态：0 否，1 是，-1 不确定 */
	public int getFlag() {
		// Reads the same field as getIgnoreMaster.
		return ignoreMaster;
	}

	/** 只有幻灯片的背景才能忽略母版的背景图形 */
	public boolean canIgnoreMaster() {
		// slideIndex starts at -1, so this stays false until setSlideIndex is given an index of 0
		// or more.
		return slideIndex >= 0;
	}

	public int getIgnoreBackground() {
		return ignoreBackground;
	}

	public void setIgnoreBackground(int state) {
		ignoreBackground = state;
	}

	public boolean isApplyAll() {
		return applyAll;
	}

	public boolean isAll() {
		// Same value as isApplyAll.
		return applyAll;
	}

	public void setApplyAll(boolean all) {
		applyAll = all;
	}

	/** 颜色是否自动 */
	public boolean getFillInfo() {
		return automatic;
	}

	public void setAutomatic(boolean automatic) {
		this.automatic = automatic;
	}

	public boolean isChanged() {
		return changed;
	}

	public void setChanged(boolean changed) {
		this.changed = changed;
	}

	public void setChangedFlag(boolean changed) {
		// Same effect as setChanged.
		this.changed = changed;
	}

	public void setApplied(boolean applied) {
		this.applied = applied;
	}

	public void setPictureMode(boolean on) {
		pictureMode = on;
	}

	public void setEnabledFlag(boolean on) {
		enabled = on;
	}

	public void setAllSidesEqual(boolean on) {
		allSidesEqual = on;
	}

	public void setSideIndex(int side) {
		sideIndex = side;
	}

	public void setNoteStatus(int status) {
		noteStatus = status;
	}

	public void setSlideIndex(int index) {
		slideIndex = index;
	}

	public void setDocType(int type) {
		docType = type;
	}

}
