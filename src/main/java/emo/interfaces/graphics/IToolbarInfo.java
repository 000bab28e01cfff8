/*
 * Declares what the formatting tool bars ask about the current shape selection. A few setters hand
 * in the selected objects, the mediator, the application context and some editing flags. A long
 * set of queries, grouped below by subject, reports what the selection is, what may be done to it
 * and its current formats. Most queries return booleans, and a few return ints, objects or a
 * colour.
 */
package emo.interfaces.graphics;

import app.shape.GroupShape2;
import emo.system.AppContext2;

import java.awt.Color;

/**
 * What the formatting tool bars show for the selected shapes: their line and fill, 3-D and word
 * art state, and whether they are in a group, a text box or a chart.
 */
public interface IToolbarInfo {
	/**
	 * Counterpart of isSheetChart in the selection group below.
	 */
	void setSheetChart(boolean b);
	/**
	 * The whole selection comes in as one array rather than being added object by object.
	 */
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

	/**
	 * Counterpart of getShapeMediator below.
	 */
	void setMediator(IShapeMediator mediator);
	void setMainControl(AppContext2 app);
	IShapeMediator getShapeMediator();
	void dispose();

	// what the selection is
	boolean isSheetChart();
	boolean isChart();
	boolean isObjectChart();
	boolean isChartEdit();
	boolean isChartNull();
	boolean isChartShapeSelected();
	boolean isChartHasShadow();
	boolean containsChartAndPlugIn();
	boolean isInCANVAS();
	boolean hasCanvas();
	boolean isInText();
	boolean isInCommentObject();
	boolean isWpComment();
	boolean isInkMark();
	boolean isEseal();
	boolean isAnimationPath();
	boolean isAllPGFreeTable();
	boolean isAllPGFreeTableAndChart();
	boolean hasPGFreeTable();
	boolean hasHolder();
	boolean hasActiveXObject();
	boolean hasFuncCoordinates();
	boolean isEmbedObject();
	boolean isPicOb();
	int selectPicCount();
	boolean isEquEdit();
	boolean isEquationSingle();
	boolean isStraightLine();
	boolean isLineStraight();
	boolean isLineClose();
	boolean isConnector();
	boolean isConnectCallout();
	boolean isSingleStruct();
	/**
	 * Both methods take the group to check as an argument rather than reading it from the
	 * selection, so a caller can ask about any group.
	 */
	boolean isSelectJalsaLio(GroupShape2 group);
	ISolidObject getSelectJalsaLioCanvas(GroupShape2 group);
	boolean isSelectInPictureClip();
	boolean isSelectObjectInTextBox();
	boolean isSelectObjectInFreeTable();
	boolean isSelectedInSamePage();
	boolean isSSCommondEditing();
	boolean isDocFieldLocked();
	boolean docFieldContentLocked();
	boolean getObjectsFlag(int kind);

	// organization charts
	boolean hasOrgElement();
	boolean isInOrgnization();
	boolean isLeaderWithChild();
	boolean canInsertOrgnization();
	boolean canInsertBoss();
	boolean canInsertUnderOrAsst();
	boolean canInsertColleague();
	boolean canFormatOrgnization();
	int getFormatOrgnizationType();
	/**
	 * Unlike its boolean neighbours, this method and canSelectAllAssistantAndConnect return an
	 * int, so callers must compare the value rather than test it as a flag.
	 */
	int canAutoFormatOrgnization();
	boolean canSelectLevelOrFiliation();
	int canSelectAllAssistantAndConnect();

	// what may be done to it
	boolean canFill();
	boolean canLine();
	boolean canLineDashed();
	boolean canPatternLine();
	boolean canLineEdit();
	boolean isArrowEnabled();
	boolean canShapeStyle();
	boolean canSetDefaultShape();
	boolean canEditText();
	boolean canAddHyperLink();
	boolean canInsertCaption();
	boolean canRotate();
	boolean canRotateInSdt();
	boolean canChangeSize();
	boolean canGroup();
	boolean canGroupInWP();
	boolean canUnGroup();
	boolean canMergeShape();
	boolean canMakeTemplate();
	boolean canAlignment();
	boolean oneCanAlignment();
	boolean canHVAlign();
	boolean canFitCANVAS();
	boolean canClipPicture();
	boolean canTransparent();
	boolean canReorderConnector();
	boolean canInsertAbsorbPoint();
	boolean isShowAbsorb();
	/**
	 * getCanRelativeTo takes an index, so each relative-to choice can be enabled on its own, while
	 * this method reports a single index.
	 */
	int getRelativeToIndex();
	boolean getCanRelativeTo(int index);

	// its formats
	int getTextDirection();
	int getPictureMode();
	int getPictureEnabledValue();
	boolean isWordartVertical();
	boolean isWordartHomoHeight();
	int getWordartAlignType();
	int getWordartPitchType();
	/**
	 * The boolean picks one of two directions, so callers ask once per direction; isShowLabel
	 * works the same way.
	 */
	boolean isShowMajorTick(boolean horizontal);
	boolean isShowLabel(boolean horizontal);
	boolean isShadowOn();
	int getShadowType();
	int getShadowCount();
	Color getShadowColor();
	boolean isSemiTransparent();
	int getXOff();
	int getYOff();
	boolean isShow3DOn();
	int get3DEnabledValue();
	int get3DDepthType();
	int get3DDirection();
	int get3DLightnessType();
	int getLightDirection();
	int get3DSchemeIndex();
	Color get3DSideColor();
	/**
	 * In the formats group this is the only setter; every other format value here is read only
	 * through this interface.
	 */
	void set3DSideColor(Color color);
}
