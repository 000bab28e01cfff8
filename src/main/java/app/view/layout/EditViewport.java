package app.view.layout;

import app.attrs.TextDocument;
import app.doc.util.TextEditor;
import app.format2.ItemList;
import app.jalsalio.JalsaLioData;
import app.layout5.PageAdapter;
import app.slide.layout.ChartSelector;
import app.slide.layout.GridKey;
import app.slide.layout.PageTemplate;
import app.slide.layout.PresentationSlide;
import app.slide.layout.ShapeCollection;
import app.slide.layout.SheetModel;
import app.slide.layout.SlideLayout;
import app.slide.view.EditMediator;
import app.slide.view.SlideEditorPanel;
import app.view.layout.event.AnimationPaneListener;
import app.view.layout.event.DropEvent;
import app.view.layout.event.SlideEvent;
import emo.doors.AttrTable;
import emo.doors.DoorData;
import emo.file.print.PrintSettings;
import emo.interfaces.graphics.ISolidObject;
import emo.system.AppContext2;
import sheet.edit.ActionList;
import sheet.edit.CompoundEdit;

import java.util.ArrayList;

/**
 * The presentation document as its editor panel and views reach it: its slides, layouts and
 * layer objects and which of them is current or selected, the slide size and zoom, the editor
 * panel, mediator and text editors of the view, its print settings, and the listeners of its
 * slide, animation and drop events.
 */
public interface EditViewport {

	SlideEditorPanel getViewport();

	TextDocument getDocumentState();

	ItemList getItemList();

	AttrTable getAttrTable();

	PresentationSlide[] getSlides();

	SheetModel getCurrentPage();

	ShapeCollection getObjectAtIndex(int index);

	ShapeCollection getObjectByOrdinal(int index);

	PresentationSlide getSlide(int index);

	PresentationSlide getObjectByIndex(int key);

	int getSlideCount();

	void setZoomLevel(int newPageNo);

	int getLayerCount();

	PresentationSlide getLastObject();

	PageTemplate getActiveObject();

	PageTemplate getFirstObject();

	ChartSelector getSelectedObject();

	ChartSelector getCurrentObject();

	EditMediator getMediator();

	String getTitle();

	void setActiveIndex(int pageNo);

	int getObjectCount();

	void setCellAt(int newWidth, int newHeight, boolean rotate);

	void setActionSink(SlideEvent event);

	void addShapeEvent(AnimationPaneListener listener);

	void removeShapeEvent(AnimationPaneListener listener);

	void addShapeListener(DropEvent event);

	int getRowIndex();

	int getColumnIndex();

	int getRowCount();

	int getSelectionIndex();

	int getSelectionCount();

	DoorData getDocument();

	DoorData getMainDocument();

	int getWidth();

	int getHeight();

	boolean isLocked();

	int[] getSelectedIndexes();

	int getIndexCount();

	void setSelectedIndexes(int[] ids);

	PageAdapter getPageAdapter();

	PrintSettings getPrintSettings();

	void setPrintSettings(PrintSettings printSettings);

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

	SlideLayout getObjectAtLevel(int hierarchy);

	int getObjectIndex(DrawObject obj);

	int getSubObjectCount();

	int getPageWidth();

	SlideLayout[] getSubObjectsWithPlaceholders(int j);
}
