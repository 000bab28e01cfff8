package emo.interfaces.spreadsheet;

import app.hyperlink.dialog.BorderState;
import emo.doors.DoorData;
import emo.interfaces.graphics.ISolidObject;

/**
 * The data of a cell: its value and content, the attributes and style index, and the copies made
 * when cells are copied or changed (the with... methods give the changed cell).
 */
public interface CellData {
	Object getValue();
	Object getValue(int i);
	int getStyleIndex();
	Object getContent();
	ISolidObject getAttribute(int i);
	CellData withStyleIndex(int i);
	int getText();
	Object getObject();
	int getAttr();
	int getAttr(int i);
	int getStyleId();
	boolean getData();
	boolean getValueObject();
	int getIntAttribute(int i);
	int getAttrIndex();
	Object getAttributes();
	boolean isEmpty();
	CellData withAttr(int i);
	int getContentType();
	BorderState getProperty(int i);
	CellData withText(String s);
	int getAttrInt(int i);
	int getType();
	int getKind();
	Object copyCell(SheetModel2 sheetModel20, int i1, SheetModel2 sheetModel22, int i3, int i4, boolean b5);
	Object copyTo(Object o0, int i1, Object o2, int i3, int i4, boolean b5);
	Object getStyle();
	int getCellType();
	Object clone();
	CellData withContent(Object o);
	void putAttribute(int i0, int i1);
	CellData cloneCell();
	Object getExtra();
	int getIndex();
	int e(int i);
	void setStyleIndex(int i);
	Object duplicate(DoorData doorData0, int i1, DoorData doorData2, int i3, int i4, boolean b5);
	int getValueType();
	Object removeProperty(int i);
	Object getDataType();
	CellData clearAttributes(int i);
	Object getProperties();
	boolean isBlank();
	Object getFlagValue(int i);
	CellData withBits(int i0, int i1);
	CellData withFlags(int i);
	CellData withAttribute(int i0, int i1);
	CellData withIndex(int i);
	Object getPayload();
	int getSpanCount();
	void setIndents(int i0, int i1);
	int getFormulaIndex();
	CellData withObject(Object o);
	CellData withValue(Object o);
	/** The cell with this value and attribute index (the same cell when neither changes; a pooled one otherwise). */
	CellData withValueAndAttr(Object v, int anchor);
	CellData clearAttribute(int i);
	void setProperty(int i0, int i1);
}
