/*
 * Declares the calls a shape and text-frame editor makes back into the text side, with no state or
 * bodies of its own. Most calls take a DocumentModel or a TextEditor together with long positions,
 * the same offset type DocumentModel uses. They fall into three groups: queries that map a
 * position or a shape to layout nodes, rectangles, points or flags; edits that insert, format or
 * remove content; and per-AppContext2 settings. The interface fixes no order of calls.
 */
package app.doc.layout;

import app.api.kit.bridge.ActionHandle;
import app.api.kit.layout.LayoutRangeInfo;
import app.doc.model.ViewFilter;
import app.attrs.CellFormat;
import app.attrs.RowSpanElement;
import app.chart.style2.CharacterStyle;
import app.data.links.LinkSource;
import app.doc.api.control.DocumentController;
import app.doc.model.DocumentModel;
import app.doc.model.TextRun;
import app.doc.util.TextEditor;
import app.geom.render.LayoutNode;
import app.geom.render.LayoutParams;
import app.shape.edit.ShapeController;
import app.text.attrs.FontAttributes;
import doc.paragraph.Paragraph;
import emo.commonkit.font.FontConfig;
import emo.doors.Document2;
import emo.doors.DoorData;
import emo.ebeans.EMenu;
import emo.file.print.PrintSettings;
import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.graphics.ShapeView;
import emo.system.AppContext2;
import emo.system.CallbackHandler;
import emo.system.link.ClipItem;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import sheet.edit.ActionList;

/**
 * What an editor of shapes and text frames asks of the text document it edits: positions, objects,
 * comments, fonts and the edits it makes. ShapeEditBridge implements it.
 */
public interface EditorCallbacks {
    void syncMergeSheets(Document2 mainDoc, Document2 subDoc, int[] link, int[] file);

    boolean isEditable(TextEditor editor);

    boolean isSameSheet(DoorData sheet, DoorData sheet2);

    String[] getFieldNames(DocumentModel model);

    boolean isTextLocked();

    String getFieldValue(DocumentModel model, String fieldName);

    int getObjectLineIndex(ISolidObject shape);

    float getObjectOffsetX(ISolidObject shape, int orientation, int lineIndex);

    void updateObjectView(ISolidObject shape, boolean rect, boolean update);

    /**
     * lines is a raw List, so its element type is not checked here and the implementation must
     * cast each element.
     */
    void insertWordArt(TextEditor editor, List lines);

    void buildClipRange(Document2 document, ClipItem item, long start, long end);

    CharacterStyle createCharStyle(CellFormat fmt, Paragraph paragraph);

    void releaseViews();

    void setEnabled(boolean enabled);

    void clearViews();

    Object borderFor(Paragraph paragraph, boolean simpleBorder);

    TextEditor enterPreview(CallbackHandler dispatcher);

    TextEditor createEditor(AppContext2 context, DocumentModel documentModel);

    void disposeEditor(TextEditor editor);

    void moveCursorToCurrent(TextEditor editor);

    void clearAllMarks(DocumentModel model);

    /**
     * buffer, offset and length pass a slice of a short array rather than a separate copy of the
     * text.
     */
    void insertRepeatedRuns(DocumentModel model, long pos, int start, int trigger, short[] buffer, int offset, int length, boolean suppressLeading);

    long insertLineBreak(DocumentModel model, long pos);

    /**
     * start and end bound the range in the editor's document, and disableRevision is passed
     * through to the implementation.
     */
    void applyFontAttributes(TextEditor editor, long start, long end, FontAttributes attrs, boolean disableRevision);

    FontAttributes getFontAttributes(TextEditor editor, long pos);

    /**
     * data and buffer are raw ArrayLists, so their element types are left to the implementation.
     */
    short[] applyMapped(DocumentModel model, ViewFilter v, int offset, short[] included, ArrayList data, ArrayList buffer);

    void applyClip(TextEditor editor, ClipItem item, long[] buffer);

    void setCurrentObject(ISolidObject shape);

    boolean hasMarkerIn(DocumentModel model, long start, long end);

    /**
     * shapes and targets are two parallel arrays of the same element type.
     */
    void relinkObjects(ISolidObject[] shapes, ISolidObject[] targets);

    /**
     * Takes its arguments in the same paired form as relinkObjects.
     */
    void relinkBorders(ISolidObject[] shapes, ISolidObject[] targets);

    ISolidObject findObjectAt(DocumentModel model, long location, boolean direction);

    void applyFormatToParagraph(Paragraph paragraph, DocumentModel v);

    void refreshRange(DocumentModel model, long start, long end);

    void updateSelection(TextEditor editor, boolean flag);

    Object getShapeData(IShapeMediator mediator);

    void applyFormat(TextEditor editor, String string, String key, boolean update);

    ISolidObject findLinkHead(ISolidObject shape);

    int getCurrentPage(AppContext2 context);

    int computeLayoutCount(TextEditor editor);

    void showDialog(TextEditor editor, boolean flag, int type);

    void setCursorEnabled(AppContext2 context, boolean enabled);

    void applyDefaults(AppContext2 context, boolean simpleBorder);

    /**
     * Returns a raw Collection, so callers cast its elements themselves.
     */
    Collection getTypeEightObjects(DoorData targets);

    void addMenuItems(AppContext2 context, EMenu targetMenu, int start, int flags, int handlerParam, int id2);

    LayoutRangeInfo getRemovableRange(TextEditor editor);

    /**
     * m1, m2 and m3 are floats passed alongside the layout parameters and the PrintSettings.
     */
    void printPage(LayoutNode border, FontConfig sets, LayoutParams params, float m1, float m2, float m3, PrintSettings printer);

    LayoutNode getItemAsPage(LayoutNode layoutNode, int index);

    TextEditor finishEditing(TextEditor editor, int status);

    long resolveSelectionTarget(TextEditor editor, long pos);

    void resizeComments(DocumentModel model, LayoutNode headerGroups);

    boolean hasCommentInRange(DocumentModel model, long start, long end);

    ISolidObject[] getObjectsInRange(DocumentModel model, long start, long end);

    LayoutNode getLayoutNode(TextEditor editor, long pos, boolean flag);

    int createStyleFromCell(DocumentModel model, int refer, ViewFilter v);

    void clearHighlights(DocumentModel model);

    boolean updateTypes(DocumentModel model, int[] types);

    /**
     * Returns an ActionList, the type the document's undoable changes (AttrCommand,
     * UndoableCommand) extend, so the result has the type that undo lists hold.
     */
    ActionList getActionList(TextEditor editor, long[] address, boolean has);

    /**
     * Measures a layout node against a byte argument and returns the result as a float.
     * measureLayoutRange and measureLayoutWidth below return floats in the same way.
     */
    float measureLayout(TextEditor editor, LayoutNode layoutNode, byte ascent, boolean flag);

    float measureLayoutRange(LayoutNode layoutNode, byte overall, byte kind, boolean flag);

    float measureLayoutWidth(TextEditor editor, LayoutNode layoutNode, float size, byte kind, boolean flag);

    void showBorderDialog(AppContext2 context, int first, int second);

    void refreshStyleGroup(RowSpanElement element, DocumentModel model);

    Rectangle getObjectRect(ISolidObject shape, ShapeView view);

    void resolveTarget(LinkSource docController, DoorData targets);

    boolean isJalsaLioObject(IShapeMediator mediator, ISolidObject shape);

    Point2D getViewLocation(TextEditor editor, long pos);

    /**
     * Takes a Rectangle slot next to the float ascent and xStart, and returns a Rectangle.
     */
    Rectangle toRectangle(float ascent, float xStart, Rectangle slot, TextEditor editor);

    boolean hasLinks(TextEditor editor);

    void updateElrinor(AppContext2 context, ISolidObject slide);

    boolean hasActiveContent(ISolidObject slide);

    /**
     * Checks a whole array of objects through a ShapeController, unlike most calls here, which
     * take a single shape.
     */
    boolean isSameLine(ShapeController controller, ISolidObject[] objects);

    int computeOffset(long pos, boolean flag, TextEditor editor);

    LayoutNode findLayoutForFrame(TextEditor editor, LayoutNode layoutGroup, long agent, boolean isCellBox);

    /**
     * key is a long passed next to a Point2D, and the check returns only a boolean.
     */
    boolean containsPoint2D(TextEditor editor, long key, Point2D point);

    LayoutNode getLayoutNodeAt(TextEditor editor, long pos, boolean flag);

    long findNearestPosition(DocumentModel model, long path);

    /**
     * findItemBounds and findCellBounds below share one signature, differing only in name.
     */
    Rectangle findItemBounds(long pos, boolean isCellBox, Rectangle slot, TextEditor editor);

    Rectangle findCellBounds(long pos, boolean isCellBox, Rectangle slot, TextEditor editor);

    /**
     * Turns a float x and y plus an index into a long, the type of the document's offsets.
     */
    long computePosition(TextEditor editor, float x, float y, int index);

    /**
     * Converts an AWT integer Point into a Point2D; getViewLocation above reaches a Point2D from a
     * long position instead.
     */
    Point2D toViewPoint(TextEditor editor, Point point);

    void insertForSelection(TextEditor editor, ISolidObject[] objects);

    int getRunValue(DocumentModel model, long start, long end);

    boolean hasAnyRun(DocumentModel model, long path);

    boolean isRunMarked(DocumentModel model, TextRun span);

    /**
     * controller is a DocumentController, whose execute(value, command, option) carries out a
     * dialog's command, so the implementation can route shape events through that callback.
     */
    void handleShapeEvent(AppContext2 ctx, TextEditor editor, int event, DocumentController controller, IShapeMediator shapeMediator);

    /**
     * Returns an ActionHandle built from the context, an index and a document.
     */
    ActionHandle createPlugin(AppContext2 ctx, int index, DocumentModel doc);

    void updateEditorsInApp(AppContext2 context, boolean flag, int optionA);

    void refreshSpellState(AppContext2 context, int optionA);

    /**
     * This method and the three below are keyed by AppContext2, so each application context has
     * its own answer rather than one shared across editors.
     */
    boolean isPreviewing(AppContext2 context);

    void setPreviewing(AppContext2 context, boolean flag);

    String getPreviewTarget(AppContext2 context);

    void setPreviewTarget(AppContext2 context, String mode);
}
