package emo.interfaces.spreadsheet;


/**
 * A number format of cells: precision and decimals, bold and italic, width, offset and scale; the
 * with... methods give the changed format.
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
	boolean getFlags();
	SheetNumber withWidth(int i);
	void setRatio(float f);
	Object getHeight();
	boolean getValue();
	boolean getKind();
	boolean getSubKind();
}
