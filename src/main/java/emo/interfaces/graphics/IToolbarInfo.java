package emo.interfaces.graphics;


/**
 * What the formatting tool bars show for the selected shapes: their line and fill, 3-D and word
 * art state, and whether they are in a group, a text box or a chart.
 */
public interface IToolbarInfo {
	void setSheetChart(boolean b);
	void setSelectedObject(ISolidObject[] iSolidObject);
	void setIsSSPGTextBoxEditing(boolean b);
	void setInTextBox(boolean b);
	Object getLineStyleIndex();
	boolean canEnable4Line();
	Object getLineDash();
	Object getArrowType();
	boolean isEditing();
	int getType();
	int getWordartStyle();
	boolean isHolderHasContent();
	int getContainJalsaLioType();
	boolean isInGroup();
	Object getFillInfo();
	Object getLineInfo();
	boolean isPerspective();
	boolean canMake3D();
	int get3DType();
	int get3DStuffType();
	boolean isEmbedPicture();
	boolean isWPEmbedLayout();
}
