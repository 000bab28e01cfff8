package app.border.ui;

import java.awt.Color;

/**
 * 边框与格式对话框交换的一组设置：字体的四项（名称、字族、字形、变体）各带代码、颜色与数值，
 * 行高、列宽等尺寸与状态项，四个角的斜线，以及作用范围与页边距。带“已设置”标志的项只在
 * 标志为真时生效。
 */
public class RecordSet {

	private int kind, minHeight, maxWidth, rowHeight, columnWidth, protection, fontNameCode, fontFamilyCode,
		fontStyleCode, fontVariantCode, applyTo, leftTopIndex, leftBottomIndex, rightTopIndex,
		rightBottomIndex, style, mode, pageCount, merged, frozen, wrapped, visible, ref, topMargin,
		leftMargin, rightMargin, bottomMargin, previewLineWidth = -1;

	private boolean fontNameSet, fontFamilySet, fontStyleSet, fontVariantSet, leftTopOn, leftBottomOn, rightTopOn,
		rightBottomOn, inDialog, pageCountSet, mergedFlagSet, frozenSet, wrappedSet, visibleSet,
		minHeightSet, maxWidthSet, rowHeightSet, columnWidthSet, flagASet, flagBSet;

	private Color fontNameColor, fontFamilyColor, fontStyleColor, fontVariantColor, leftTopColor, leftBottomColor,
		rightTopColor, rightBottomColor;

	private float fontName, fontFamily, fontStyle, fontVariant, leftTopWidth, leftBottomWidth, rightTopWidth,
		rightBottomWidth;

	public int getMode() {
		return mode;
	}

	public int getKind() {
		return kind;
	}

	public boolean hasFontName() {
		return fontNameSet;
	}

	public boolean hasFontFamily() {
		return fontFamilySet;
	}

	public boolean hasFontStyle() {
		return fontStyleSet;
	}

	public boolean hasFontVariant() {
		return fontVariantSet;
	}

	public int getFontNameCode() {
		return fontNameCode;
	}

	public boolean hasPageCount() {
		return pageCountSet;
	}

	public int getPageCountValue() {
		return pageCount;
	}

	public boolean hasMergedFlag() {
		return mergedFlagSet;
	}

	public int getMergedValue() {
		return merged;
	}

	public boolean hasFrozen() {
		return frozenSet;
	}

	public int getFrozenValue() {
		return frozen;
	}

	public boolean hasWrapped() {
		return wrappedSet;
	}

	public int getWrappedValue() {
		return wrapped;
	}

	public boolean hasVisible() {
		return visibleSet;
	}

	public int getVisibleValue() {
		return visible;
	}

	public boolean hasMinHeight() {
		return minHeightSet;
	}

	public int getMinHeightValue() {
		return minHeight;
	}

	public boolean hasMaxWidth() {
		return maxWidthSet;
	}

	public int getMaxWidthValue() {
		return maxWidth;
	}

	public boolean hasRowHeight() {
		return rowHeightSet;
	}

	public int getRowHeightValue() {
		return rowHeight;
	}

	public boolean hasColumnWidth() {
		return columnWidthSet;
	}

	public int getColumnWidthValue() {
		return columnWidth;
	}

	public Color getFontNameColor() {
		return fontNameColor;
	}

	public int getFontNameValue() {
		return (int) fontName;
	}

	public int getFontFamilyCode() {
		return fontFamilyCode;
	}

	public Color getFontFamilyColor() {
		return fontFamilyColor;
	}

	public int getFontFamilyValue() {
		return (int) fontFamily;
	}

	public String getFontStyleCode() {
		return String.valueOf(fontStyleCode);
	}

	public Color getFontStyleColor() {
		return fontStyleColor;
	}

	public int getFontStyleValue() {
		return (int) fontStyle;
	}

	public int getFontVariantCode() {
		return fontVariantCode;
	}

	public Color getFontVariantColor() {
		return fontVariantColor;
	}

	public int getFontVariantValue() {
		return (int) fontVariant;
	}

	public boolean hasFlagA() {
		return flagASet;
	}

	public boolean hasFlagB() {
		return flagBSet;
	}

	public void setKind(int value) {
		kind = value;
	}

	public void setMinHeight(int value) {
		minHeight = value;
		minHeightSet = true;
	}

	public void setMaxWidth(int value) {
		maxWidth = value;
		maxWidthSet = true;
	}

	public void setRowHeight(int value) {
		rowHeight = value;
		rowHeightSet = true;
	}

	public void setColumnWidth(int value) {
		columnWidth = value;
		columnWidthSet = true;
	}

	public void setProtection(int value) {
		protection = value;
	}

	public void setFontNameSet(boolean on) {
		fontNameSet = on;
	}

	public void setFontNameCode(int value) {
		fontNameCode = value;
	}

	public void setFontNameColor(Color value) {
		fontNameColor = value;
	}

	public void setFontNameValue(float value) {
		fontName = value;
	}

	public void setFontFamilySet(boolean on) {
		fontFamilySet = on;
	}

	public void setFontFamilyCode(int value) {
		fontFamilyCode = value;
	}

	public void setFontFamilyColor(Color value) {
		fontFamilyColor = value;
	}

	public void setFontFamilyValue(float value) {
		fontFamily = value;
	}

	public void setFontStyleSet(boolean on) {
		fontStyleSet = on;
	}

	public void setFontStyleCode(int value) {
		fontStyleCode = value;
	}

	public void setFontStyleColor(Color value) {
		fontStyleColor = value;
	}

	public void setFontStyleValue(float value) {
		fontStyle = value;
	}

	public void setFontVariantSet(boolean on) {
		fontVariantSet = on;
	}

	public void setFontVariantCode(int value) {
		fontVariantCode = value;
	}

	public void setFontVariantColor(Color value) {
		fontVariantColor = value;
	}

	public void setFontVariantValue(float value) {
		fontVariant = value;
	}

	public int getRef() {
		return ref;
	}

	public void setApplyTo(int value) {
		applyTo = value;
	}

	public int getStyle() {
		return style;
	}

	public Color getRightBottomColor() {
		return rightBottomColor;
	}

	public int getApplyTo() {
		return applyTo;
	}

	public int getTopMargin() {
		return topMargin;
	}

	public int getLeftMargin() {
		return leftMargin;
	}

	public int getRightMargin() {
		return rightMargin;
	}

	public int getBottomMargin() {
		return bottomMargin;
	}

	public int getPreviewLineWidth() {
		return previewLineWidth;
	}

	public boolean isLeftTopOn() {
		return leftTopOn;
	}

	public boolean isLeftBottomOn() {
		return leftBottomOn;
	}

	public boolean isRightTopOn() {
		return rightTopOn;
	}

	public boolean isRightBottomOn() {
		return rightBottomOn;
	}

	public int getRightBottomIndex() {
		return rightBottomIndex;
	}

	public float getRightBottomWidth() {
		return rightBottomWidth;
	}

	public int getLeftBottomIndex() {
		return leftBottomIndex;
	}

	public float getLeftBottomWidth() {
		return leftBottomWidth;
	}

	public Color getLeftBottomColor() {
		return leftBottomColor;
	}

	public int getRightTopIndex() {
		return rightTopIndex;
	}

	public float getRightTopWidth() {
		return rightTopWidth;
	}

	public Color getRightTopColor() {
		return rightTopColor;
	}

	public int getLeftTopIndex() {
		return leftTopIndex;
	}

	public float getLeftTopWidth() {
		return leftTopWidth;
	}

	public Color getLeftTopColor() {
		return leftTopColor;
	}

	public void setLeftTopOn(boolean value) {
		leftTopOn = value;
	}

	public void setLeftTopColor(Color value) {
		leftTopColor = value;
	}

	public void setLeftTopIndex(int value) {
		leftTopIndex = value;
	}

	public void setLeftTopWidth(float value) {
		leftTopWidth = value;
	}

	public void setLeftBottomOn(boolean value) {
		leftBottomOn = value;
	}

	public void setLeftBottomColor(Color value) {
		leftBottomColor = value;
	}

	public void setLeftBottomIndex(int value) {
		leftBottomIndex = value;
	}

	public void setLeftBottomWidth(float value) {
		leftBottomWidth = value;
	}

	public void setRightTopOn(boolean value) {
		rightTopOn = value;
	}

	public void setRightTopColor(Color value) {
		rightTopColor = value;
	}

	public void setRightTopIndex(int value) {
		rightTopIndex = value;
	}

	public void setRightTopWidth(float value) {
		rightTopWidth = value;
	}

	public void setRightBottomOn(boolean value) {
		rightBottomOn = value;
	}

	public void setRightBottomColor(Color value) {
		rightBottomColor = value;
	}

	public void setRightBottomIndex(int value) {
		rightBottomIndex = value;
	}

	public void setRightBottomWidth(float value) {
		rightBottomWidth = value;
	}

	public void setStyle(int value) {
		style = value;
	}

	public void setInDialog(boolean value) {
		inDialog = value;
	}

	/** 清除四个角的斜线 */
	public void clearBorders() {
		leftTopOn = leftBottomOn = rightTopOn = rightBottomOn = false;
		leftTopColor = leftBottomColor = rightTopColor = rightBottomColor = null;
		leftTopIndex = leftBottomIndex = rightTopIndex = rightBottomIndex = 0;
		leftTopWidth = leftBottomWidth = rightTopWidth = rightBottomWidth = 0;
	}

	/** 页面边框选项：边距的度量起点（0 自文字，1 自页边；-1 未设置，对话框此时不用存下的边距） */
	private int measureFrom = -1;

	/** 页面边框选项：与页面边框对齐、环绕页眉、环绕页脚、总在前面 */
	private boolean alignWithPageBorder, surroundHeader, surroundFooter, alwaysInFront;

	/** 选项对话框改动过的项 */
	private boolean topMarginChanged, bottomMarginChanged, leftMarginChanged, rightMarginChanged,
		measureFromChanged, alignWithPageBorderChanged, surroundHeaderChanged, surroundFooterChanged,
		alwaysInFrontChanged;

	public void setTopMargin(int value) {
		topMargin = value;
	}

	public void setBottomMargin(int value) {
		bottomMargin = value;
	}

	public void setLeftMargin(int value) {
		leftMargin = value;
	}

	public void setRightMargin(int value) {
		rightMargin = value;
	}

	public int getMeasureFrom() {
		return measureFrom;
	}

	public void setMeasureFrom(int value) {
		measureFrom = value;
	}

	public boolean isAlignWithPageBorder() {
		return alignWithPageBorder;
	}

	public void setAlignWithPageBorder(boolean value) {
		alignWithPageBorder = value;
	}

	public boolean isSurroundHeader() {
		return surroundHeader;
	}

	public void setSurroundHeader(boolean value) {
		surroundHeader = value;
	}

	public boolean isSurroundFooter() {
		return surroundFooter;
	}

	public void setSurroundFooter(boolean value) {
		surroundFooter = value;
	}

	public boolean isAlwaysInFront() {
		return alwaysInFront;
	}

	public void setAlwaysInFront(boolean value) {
		alwaysInFront = value;
	}

	public void setTopMarginChanged(boolean value) {
		topMarginChanged = value;
	}

	public void setBottomMarginChanged(boolean value) {
		bottomMarginChanged = value;
	}

	public void setLeftMarginChanged(boolean value) {
		leftMarginChanged = value;
	}

	public void setRightMarginChanged(boolean value) {
		rightMarginChanged = value;
	}

	public void setMeasureFromChanged(boolean value) {
		measureFromChanged = value;
	}

	public void setAlignWithPageBorderChanged(boolean value) {
		alignWithPageBorderChanged = value;
	}

	public void setSurroundHeaderChanged(boolean value) {
		surroundHeaderChanged = value;
	}

	public void setSurroundFooterChanged(boolean value) {
		surroundFooterChanged = value;
	}

	public void setAlwaysInFrontChanged(boolean value) {
		alwaysInFrontChanged = value;
	}
}
