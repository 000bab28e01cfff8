package app.tools.text;

import app.text.attrs.FontAttributes;

/**
 * A bullet or numbering item of a list level (doc.paragraph.Paragraph): its start number, kind,
 * alignment and sequence, the level it indents, its tab stops, offsets and indent, its list id, the
 * bullet text or picture and the font it is drawn in.
 */
public interface ItemPanel {

	int getStartNumber();

	void setStartNumber(int i);

	byte getKind();

	void setKind(byte i);

	byte getAlignment();

	void setAlignment(byte b);

	int getSequence();

	void setSequence(int j);

	boolean isHidden();

	void setHidden(boolean flag);

	boolean isLocked();

	void setLocked(boolean flag);

	byte getIndentLevel();

	void setIndentLevel(byte i);

	byte[] getRawBytes();

	void setRawBytes(byte[] bytes);

	byte getLowBits();

	void setLowBits(byte i);

	short[] getTabStops();

	void setTabStops(short[] stops);

	int getListId();

	void setListId(int j);

	boolean hasListId();

	float getTabOffsetValue();

	void setTabOffsetValue(float f);

	float getAlignPositionValue();

	void setAlignPositionValue(float f);

	float getIndentValue();

	void setIndentValue(float f);

	char[] getText();

	boolean hasText();

	void setText(char[] text);

	boolean isWrapped();

	void setWrapped(boolean flag);

	void setPicturePath(String s);

	boolean isAutoPicture();

	void setAutoPicture(boolean flag);

	FontAttributes getFontAttributes();

	void setFontAttributes(FontAttributes fa);
}
