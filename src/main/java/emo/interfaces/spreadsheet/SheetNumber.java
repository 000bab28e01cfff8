package emo.interfaces.spreadsheet;


/**
 * A number format of cells: precision and decimals, bold and italic, width, offset and scale; the
 * with... methods give the changed format. getValue, getKind, getSubKind and getFlags give the four
 * values the format is pooled by (CellPool.getBorderStyle): size, style bits, border bits, color.
 */
public interface SheetNumber {
	float getRatio();
	boolean isBold();
	boolean isItalic();
	byte getStyleByte();
	int getPrecision();
	int getAlign(boolean b);
	SheetNumber withBold(boolean b);
	int getWidth();
	byte getByteValue();
	SheetNumber withOffset(int i);
	SheetNumber withItalic(boolean b);
	int getOffset();
	int getCustomHeight(boolean b);
	SheetNumber withPrecision(int i);
	boolean isHidden();
	int getScale(boolean b);
	int getDecimals();
	int getFlags();
	SheetNumber withWidth(int i);
	void setRatio(float f);
	int getHeight();
	int getValue();
	int getKind();
	int getSubKind();
	SheetNumber withStyleByte(byte b);
	SheetNumber copy();
}
