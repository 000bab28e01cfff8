package emo.interfaces.graphics;

import app.chart.style.ColorPalette;
import app.doc.api.control.DocumentController;
import app.doc.util.TextEditor;
import app.hyperlink.dialog.BorderState;
import app.props.ColorScheme;
import app.shape.JalsaLioShape;
import app.shape.ole.OleHost;
import doc.edit.ShapeEditor;
import emo.doors.DoorData;
import emo.system.AppContext2;
import emo.system.DragDropHandler;
import emo.system.link.ClipItem;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.util.List;
import java.util.Vector;
import sheet.edit.ActionList;
import sheet.edit.Command;
import sheet.edit.CompoundEdit;

/**
 * The shape editing of a document view, as the views of each application (text, sheet, slides) and
 * the chart and shape controllers see it: the selection of shapes and what is done to it
 * (formatting, moving, grouping, clip and mark pen modes), its undo edits, and the view and model
 * it works in. ShapeController implements it.
 */
public interface IShapeMediator {
	ShapeView getView();
	ShapeView getView(TextEditor textEditor);
	ISolidObject[] getSelectedObjects();
	ISolidObject[] getSelectedObjects(int i);
	ISolidObject[] getSelectedObjects(int i0, int i1);
	AppContext2 getMainControl();
	ShapeModel getModel();
	void synchronizeState(ISolidObject[] iSolidObject);
	ISolidObject[] getSelectedObjectsAndComment(int i);
	int getAppType();
	void fireUndoableEditUpdate(ActionList actionList0, String s1);
	JalsaLioShape getCurrentCanvas();
	DoorData getActiveCellSheet();
	void deSelectAll();
	void deSelectAll(boolean b);
	void deSelectAll(boolean b0, ISolidObject iSolidObject1);
	void fireChangeEvent();
	void fireChangeEvent(ISolidObject iSolidObject);
	void fireChangeEvent(ISolidObject[] iSolidObject0, int i1);
	void fireChangeEvent(ISolidObject[] iSolidObject0, boolean b1, int i2);
	ISolidObject getPicObj();
	TextEditor getWord();
	void select(ISolidObject iSolidObject0, boolean b1);
	void select(ISolidObject iSolidObject0, boolean b1, boolean b2);
	void select(ISolidObject iSolidObject0, boolean b1, boolean b2, boolean b3);
	ActionList deleteSelectObjects();
	ActionList deleteSelectObjects(boolean b);
	void stopAll();
	void pictureClip();
	void deSelect(ISolidObject iSolidObject);
	Command getLineEditUndo(ISolidObject iSolidObject0, float f1);
	int getTextBoxState();
	void resetCursor();
	Command getSolidObjectUndoEdit(ISolidObject[] iSolidObject);
	Command getSolidObjectUndoEdit(ISolidObject[] iSolidObject0, int i1);
	void updateHolder(ISolidObject[] iSolidObject0, int i1);
	boolean isObjectSelect();
	CompoundEdit getStateUndoEdit(ISolidObject[] iSolidObject0, ISolidObject[] iSolidObject1);
	ISolidObject getEditObject();
	IToolbarInfo getToolbarInfo();
	Rectangle getViewPortSize();
	void formatAutoShape();
	void formatAutoShape(boolean b0, int i1);
	ActionList addObject(ISolidObject iSolidObject);
	ISolidObject getSolidObject(int i);
	ISolidObject getSolidObject(DoorData doorData0, SolidContentInterface solidContentInterface1);
	void method_formatLineWidth(int i);
	void method_formatLineDash(int i);
	void method_formatLineArrow(int i);
	void method_toggle3D();
	void method_setThreeDProperty(int i);
	void setPredefinedSharpenAndSoften(int i);
	void setPredefinedBrightAndContrast(int i);
	void setPredefinedSaturation(int i);
	void setPredefinedTemperature(int i);
	void setPredefinedReColor(int i);
	void method_flip(int i);
	Command getAddTextUndo(ISolidObject iSolidObject);
	void setObjectSelected(boolean b);
	Object call(int i0, Object o1);
	void moveBarCode(TextEditor textEditor0, ISolidObject iSolidObject1);
	int getMarkPenType();
	int[] getActiveMasterLibs();
	void setMovePicInClipState(boolean b);
	boolean getMarkRubberMode();
	void setFormatPainterMode(int i);
	int getCustomLineLib();
	void nudgeObjects(int i0, int i1);
	void selectAll();
	void restoreFocus();
	void method_rightkey_drag(int i);
	ShapeEditor getUndoEditKit();
	int getDocFieldCount();
	boolean isResizePicInClipState();
	boolean isMovePicInClipState();
	void setMarkLineStyle(int i);
	boolean isMarkHide();
	boolean isMarkHide(String s);
	boolean enterAction(boolean b);
	ActionList removeObject(int i);
	Command getConnectorUndo(ISolidObject[] iSolidObject);
	int getCustomFillLib();
	int getCustomShadowLib();
	int getCustomThreeDLib();
	int getCustomSolidObjectLib();
	int getCustomAutoShapeLib();
	void setMarkHide(boolean b0, boolean b1);
	void endInkMark();
	void setRibbonObjectData();
	void setResizePicInClipState(boolean b);
	int getYutongMode();
	Cursor getOutSizeCursor(Point point);
	int getFormatPainterMode();
	void focusNext(boolean b);
	void hideChartToolTip();
	void processContentBeforeClone(ClipItem clipItem0, ISolidObject[] iSolidObject1, int i2);
	ActionList moveShapeLeaf(ISolidObject[] iSolidObject0, int i1, Point point2);
	void insertOrganization();
	void formatBarCode();
	void formatAutoShapeLayout(int i);
	void stopTableEdit();
	void displayOLE(ISolidObject iSolidObject0, String s1);
	boolean isHasAutoShape();
	int getCustomReflectLib();
	int getCustomShineLib();
	void setDefaultOthers(ISolidObject iSolidObject);
	void switchApp();
	void insertPicture(String s);
	void getWordArtObject(String s);
	ActionList mergeShape(ISolidObject[] iSolidObject0, int i1);
	void processMacroComponentForRefreshView(boolean b);
	void setFingerBarShow(boolean b);
	double getMarkLineWidth();
	Object getMarkTexture();
	void checkOutView(ShapeView shapeView);
	boolean isSelectMarkMode();
	void moveOut(boolean b);
	void applyFormat(ISolidObject iSolidObject);
	void hideMarkByAlternativeAuthor(String s0, boolean b1, boolean b2);
	List getAllAuthorByAlternative();
	void inputAction(KeyEvent keyEvent);
	void escAction();
	void changeTextAction(ISolidObject iSolidObject);
	void showChartToolTip(MouseEvent mouseEvent);
	void method_setThreedSideColor(Color color0, int i1, ColorScheme colorScheme2);
	void changeConnector(ISolidObject[] iSolidObject0, int i1);
	ActionList processContentAfterClone(ClipItem clipItem0, ISolidObject[] iSolidObject1, int i2, ColorPalette colorPalette3, int[] i4);
	void mouseRelease();
	void stopEditingView();
	void formatAutoShapeWidth_Height(boolean b0, float f1);
	void showSelectComment();
	void setAutoShapeFillColor(int i);
	int getMarkLineStyle();
	void endMark();
	void resetEditorBounds();
	ActionList addJalsaLio(ISolidObject iSolidObject);
	Object handleLink(int i0, Object... o1);
	void showBarCodeDlg(DocumentController documentController);
	void showBarCodeDlgGw(DocumentController documentController);
	void showQrCodeDlg(DocumentController documentController);
	IBaseShape getBaseShape();
	void insertBarCode(Object o);
	void insertQrCode(Object o);
	ISolidObject[] deleteLinkAction(Vector vector0, CompoundEdit compoundEdit1);
	boolean setBarCodePos(ISolidObject iSolidObject0, boolean b1, boolean b2);
	void method_wordArtAlignType(int i);
	void method_wordArtPitch(int i0, int i1);
	void setMarkPenType(int i);
	void synchronizeState(ISolidObject p0);
	void deSelectAll(ISolidObject p0);
	ActionList addObject(int p0);
	ISolidObject getSolidObject(SolidContentInterface p0);
	ISolidObject getSolidObject(SolidContentInterface p0, int[] p1);
	void nudgeObjects(int p0, boolean p1);
	void applyFormat(ISolidObject[] p0);
	void changeEditorBackground();
	void insertEvermorePlug();
	void formatQrCode();
	void formatQrCode(ISolidObject p0);
	void method_rightkey_editpicture();
	void setFormatPainterInfo(int p0);
	boolean removeAutoCanvas();
	void clearContent();
	ActionList clearContent(ISolidObject p0);
	CompoundEdit clearFormat(ISolidObject p0);
	void popupMenu(Object p0, int p1, Point p2, boolean p3, boolean p4, Component p5);
	int popupMenu(Object p0, int p1, Point p2, boolean p3, boolean p4, Component p5, int p6);
	void setMainControl(AppContext2 p0);
	void addBean(ISolidObject p0);
	void removeBean();
	Component getCurrentBean();
	DragDropHandler getAutoShapeDrag(ShapeView p0);
	void method_setMouseMoveObject();
	boolean isInkMark();
	void startInkMark();
	void parentGainFocus(boolean p0);
	void dealCopyPasteOleCtrl(OleHost p0, ISolidObject p1);
	void exitOleCtrlEdit();
	void copyFormatInfo();
	void pasteFormatInfo();
	void setMark(boolean p0);
	boolean getMark();
	boolean addSelObj(ISolidObject p0);
	boolean removeSelObj(ISolidObject p0);
	void moveOut(boolean p0, ISolidObject p1, ISolidObject p2);
	void moveOutForMedia(boolean p0, ISolidObject p1, ISolidObject p2);
	ActionList insertLinkAction(ISolidObject p0, ISolidObject p1, boolean[] p2);
	int getFormatsheetID();
	void showVerifySealDialog();
	boolean yutongPlay(ISolidObject[] p0);
	void setYutongMode(int p0);
	ActionList addObjects(ISolidObject[] p0);
	void setPicObj(ISolidObject p0);
	void processHyperlinkForDialog(ISolidObject[] p0, BorderState p1);
	void dragDropInsertObject(ISolidObject[] p0, int p1, int p2, ShapeView p3, int p4, int p5, double p6, double p7);
	void insertTemplate(IBaseShape p0, Point2D p1, boolean p2, ISolidObject[] p3);
	boolean scrollShapeToVisible(ShapeView p0, ISolidObject p1);
	void setGroup();
	void setUnGroup();
	void formatBarCode(ISolidObject p0);

	/**
	 * Selects (adding it to the selection) or deselects the shape of the model whose object id is
	 * id; where the model holds no such shape, the selection stays as it is.
	 */
	default void setSelected(long id, boolean selected) {
		ShapeModel model = getModel();
		ISolidObject[] objects = model == null ? null : model.getAllObjects(true);
		if (objects == null) {
			return;
		}
		for (ISolidObject object : objects) {
			if (object != null && object.getObjectID() == id) {
				if (selected) {
					select(object, false);
				} else {
					deSelect(object);
				}
				return;
			}
		}
	}
}
