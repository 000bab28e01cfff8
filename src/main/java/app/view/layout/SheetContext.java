package app.view.layout;

import app.attrs.TextDocument;
import app.jalsalio.JalsaLioData;
import app.layout5.PageAdapter;
import app.slide.layout.ChartSelector;
import app.slide.layout.GridKey;
import app.slide.layout.PageTemplate;
import app.slide.layout.PresentationSlide;
import app.slide.layout.ShapeCollection;
import app.slide.layout.SlideLayout;
import app.slide.view.EditMediator;
import app.slide.view.SlideEditorPanel;
import app.view.layout.event.AnimationPaneListener;
import emo.doors.AttrTable;
import sheet.edit.ActionList;
import sheet.edit.CompoundEdit;
import java.util.ArrayList;
import java.util.Vector;
import app.doc.util.TextEditor;
import app.format2.ItemList;
import app.slide.layout.SheetModel;
import app.view.layout.event.DropEvent;
import app.view.layout.event.SlideEvent;
import emo.doors.DoorData;
import emo.file.print.PrintSettings;
import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.graphics.ISolidObject;
import emo.system.AppContext2;
import emo.system.CallbackHandler;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.geom.Point2D;

/**
 * The document a view shows, as its shapes, print settings and views see it: its sheets or
 * slides (the draw objects of its layers) and which of them is active or selected, the page size
 * and zoom, the shape mediator of the view, the print settings and page range, and the text
 * drawing the slide views use. The document models of the presentation implement it.
 */
public interface SheetContext {

	// ---------------------------------------------------------------- document and views

	int getViewType();

	int getLayoutType();

	IShapeMediator getMediator();

	CallbackHandler getSystemHandle();

	AppContext2 getActionResult();

	void setActionSink(SlideEvent sink);

	void removeDocRef(TextEditor editorRef);

	boolean isLocked();

	boolean isDirty();

	void repaintView();

	String getOutputDir();

	/** Whether the shape mediator is busy. */
	boolean isPrinting();

	/** Whether the view's editor pane has been created. */
	boolean isFrozen();

	void refreshView();

	/** Binds the model to the document data and reads its entries again. */
	void attachDocument(DoorData document);

	// ---------------------------------------------------------------- slides and objects

	DrawObject[] getSlides();

	int getObjectCount();

	int getIndexCount();

	int getLayerCount();

	DrawObject getObjectByIndex(int index);

	DrawObject getObjectAtIndex(int index);

	DrawObject getObjectInLayer(int index);

	DrawObject getDrawObject();

	DrawObject getCurrentObject();

	DrawObject getContentSource();

	int getSelectionIndex();

	int getSelectionCount();

	int getSelectionType();

	int[] getSelectedIndexes();

	void setSelectedIndexes(int[] indexes);

	boolean isIndexFlagged(int index);

	void addShapeListener(DropEvent listener);

	/** Unlinks the objects in the list from the page. */
	void setObjectsList(DrawObject drawObject, Vector vector);

	// ---------------------------------------------------------------- geometry

	int getWidth();

	/** The slide's size in pixels. */
	Dimension getSlideSize();

	/** The page's size in pixels with the longer edge as the width (the size of page types 2, 3 and 5). */
	Dimension getPortraitSize();

	void setZoomLevel(int zoom);

	int getRowCount();

	int getColumnIndex();

	void setGridSize(int columns, int rows);

	int[] getRecentColorValues();

	void setRecentColorValues(int[] values);

	// ---------------------------------------------------------------- printing

	PrintSettings getPrintSettings();

	void setPrintSettings(PrintSettings settings);

	int getFromPage();

	int getToPage();

	void drawTextLine(Graphics2D graphics, ISolidObject solidObject, String[] texts, double dx, double dy,
			Point2D point, int option, boolean flag);

	void drawTextBlock(Graphics2D graphics, ISolidObject solidObject, String[] texts, double dx, double dy,
			Point2D point);

	// ---------------------------------------------------------------- the presentation model

	SlideEditorPanel getViewport();

	TextDocument getDocumentState();

	ItemList getItemList();

	AttrTable getAttrTable();

	SheetModel getCurrentPage();

	ShapeCollection getObjectByOrdinal(int index);

	PresentationSlide getSlide(int index);

	int getSlideCount();

	PresentationSlide getLastObject();

	PageTemplate getActiveObject();

	PageTemplate getFirstObject();

	ChartSelector getSelectedObject();

	String getTitle();

	void setActiveIndex(int pageNo);

	void setCellAt(int newWidth, int newHeight, boolean rotate);

	void addShapeEvent(AnimationPaneListener listener);

	void removeShapeEvent(AnimationPaneListener listener);

	int getRowIndex();

	DoorData getDocument();

	DoorData getMainDocument();

	int getHeight();

	PageAdapter getPageAdapter();

	TextEditor getTextEditor();

	TextEditor getActiveTextEditor();

	AppContext2 getSystemContext();

	int getState();

	CompoundEdit getCompoundEdit(TextEditor editor);

	void updateSelectionMode();

	boolean isNotDuplicate(ISolidObject[] selection);

	void layoutText(JalsaLioData data, ArrayList arry);

	ISolidObject[] getAllObjectsForTabAction();

	ActionList addObject(ISolidObject obj, long dbid);

	ActionList addObjectToModel(ISolidObject obj, long dbid, boolean isUndo);

	int getObjectByPoint(int x, int y);

	int getDocumentFlags();

	int[] getCenterDots();

	void setCenterDots(int[] centerDots);

	SlideLayout getLayerObject(int hierarchy);

	SlideLayout getFlatObject(int index);

	SlideLayout getObjectById(int id);

	GridKey getGroupById(int id);

	SlideLayout getFlatById(int id);

	SlideLayout getChild(int groupId, int order);

	SlideLayout findChild(GridKey gk, int ofid);

	SlideLayout[] getLayerObjects();

	int getObjectIndex(DrawObject obj);

	int getSubObjectCount();

	int getPageWidth();

	SlideLayout[] getSubObjectsWithPlaceholders(int j);
}
