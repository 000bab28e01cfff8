/*
 * Implements both EditorCallbacks and TextService by passing each call to a static helper, to a
 * cast argument, or to a plug-in stored in a numbered slot of the document model. The class has no
 * fields, so its methods share no state and can be called in any order. A few methods do real
 * work: enterPreview switches a panel into preview and resets its view in a fixed sequence,
 * applyFormatToParagraph picks one of two formatter calls by paragraph kind, and the four preview
 * accessors check that the context's handler is a DocumentPanel. Most TextService members reach
 * the same helper as an EditorCallbacks member, so a change to one of those helpers affects both
 * interfaces.
 */
package app.doc.layout;

import emo.doors.DoorData;
import emo.doors.Document2;
import emo.ebeans.EMenu;
import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.graphics.ShapeView;
import emo.system.AppContext2;
import emo.system.CallbackHandler;
import emo.system.link.ClipItem;
import emo.commonkit.font.FontConfig;
import emo.file.print.PrintSettings;

import sheet.edit.ActionList;
import app.doc.api.control.DocumentController;
import app.api.kit.bridge.ActionHandle;
import app.doc.layout.EditorCallbacks;
import app.geom.render.LayoutNode;
import app.geom.render.LayoutParams;
import app.api.kit.layout.LayoutRangeInfo;
import app.doc.model.DocumentModel;
import app.doc.model.TextRun;
import app.doc.model.ViewFilter;
import app.attrs.CellFormat;
import app.attrs.RowSpanElement;
import app.doc.util.TextEditor;
import app.base.shape.BorderUtil;
import doc.paragraph.Paragraph;
import app.chart.style2.CharacterStyle;
import app.data.links.LinkSource;
import app.dialog.numbering.BorderApplier;
import app.dialog.numbering.BorderDialogHelper;
import app.pagetext.PageNavigator;
import app.bridge.DocumentActions;
import app.doc.format.shape.FormatUtil;
import app.editor.input.DocumentPane;
import g.a9.view.DocumentPanel;
import app.editor.input.DocumentViewUtils;
import app.editor.input.LockedTextHelper;
import app.editor.input.SelectionUtil;
import app.editor.input.SolidLinkUtils;
import app.editor.input.StyleDefaults;
import app.doc.input.clip.ClipHelper;
import app.comment.nav.CommentSorter;
import app.writer.crossref.CrossRefHandler;
import app.edit.input.Dialogs2;
import app.fields.FieldManager;
import app.list.format.CellFormatter;
import app.list.format.ListNumbering;
import app.hyperlink.LinkController;
import app.doc.layout.links.LinkRemover;
import app.mail.MailMergeController;
import app.barcode.ShapeEditor;
import app.barcode.ShapeLayoutUtil;
import app.link.PasteLinkUtil;
import app.style2.ObjectNode;
import app.style2.SheetClipHelper;
import app.style2.TextEditUtil;
import app.doc.ui.host.PreviewHost;
import g.a9.a.menu.ScrollBarView;
import g.a9.a.menu.ToolbarMenuButton;
import app.doc.ui.pane.DocumentFrame;
import app.text.layout3.CellBorder;
import app.text.layout3.LayoutUtils;
import app.text.layout3.PageLayoutView;
import app.text.layout3.TextEditKit;
import app.text.layout3.TextFrame;
import app.text.attrs.FontAttributes;
import app.text.layout.service.TextService;
import app.protect.edit.Edits;
import app.shape.edit.ShapeController;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Routes editor callbacks to the helper classes that implement them; most methods pass their
 * arguments straight through. It is also the text service that EditorHelper.getTextService()
 * hands the other parts.
 */
public class ShapeEditBridge implements EditorCallbacks, TextService {
    @Override
    public void syncMergeSheets(Document2 mainDoc, Document2 subDoc, int[] link, int[] file) {
        // Both merge documents and the two int arrays go to MailMergeController unchanged; this
        // method does not check them for null or length.
        MailMergeController.syncMergeSheets(mainDoc, subDoc, link, file);
    }

    @Override
    public boolean isEditable(TextEditor editor) {
        // isEditable and isSameSheet both go to Edits, so what counts as editable or as the same
        // sheet is decided there.
        return Edits.isEditable(editor);
    }

    @Override
    public boolean isSameSheet(DoorData sheet, DoorData sheet2) {
        return Edits.isSameSheet(sheet, sheet2);
    }

    @Override
    public String[] getFieldNames(DocumentModel model) {
        return DocumentHelper2.getFieldNames(model);
    }

    @Override
    public boolean isTextLocked() {
        return LockedTextHelper.isLocked();
    }

    @Override
    public String getFieldValue(DocumentModel model, String fieldName) {
        return DocumentHelper2.getFieldValue(model, fieldName);
    }

    @Override
    public int getObjectLineIndex(ISolidObject shape) {
        return ShapeLayoutUtil.getObjectLineIndex(shape);
    }

    @Override
    public float getObjectOffsetX(ISolidObject shape, int orientation, int lineIndex) {
        return ShapeLayoutUtil.getObjectOffsetX(shape, orientation, lineIndex);
    }

    @Override
    public void updateObjectView(ISolidObject shape, boolean rect, boolean update) {
        ShapeLayoutUtil.updateObjectView(shape, rect, update);
    }

    @Override
    public void insertWordArt(TextEditor editor, List lines) {
        TextEditKit.insertWordArt(editor, lines);
    }

    @Override
    public void buildClipRange(Document2 document, ClipItem item, long start, long end) {
        SheetClipHelper.buildClipRange(document, item, start, end);
    }

    @Override
    public CharacterStyle createCharStyle(CellFormat fmt, Paragraph paragraph) {
        // The CharacterStyle comes from BorderApplier.resolveBorder, so the border helper builds
        // the character style from the cell format and paragraph; borderFor below uses the same
        // class's applyBorder.
        return BorderApplier.resolveBorder(fmt, paragraph);
    }

    @Override
    public void releaseViews() {
        PasteLinkUtil.releaseViews();
    }

    @Override
    public void setEnabled(boolean enabled) {
        PasteLinkUtil.setEnabled(enabled);
    }

    @Override
    public void clearViews() {
        PasteLinkUtil.clearViews();
    }

    @Override
    public Object borderFor(Paragraph paragraph, boolean simpleBorder) {
        return BorderApplier.applyBorder(paragraph, simpleBorder);
    }

    @Override
    public TextEditor enterPreview(CallbackHandler dispatcher) {
        // dispatcher must be a DocumentPanel and its host a PreviewHost, or these casts throw
        // ClassCastException; getCurrentEditor must return an editor, because its result is used
        // without a null check.
        DocumentPanel panel = (DocumentPanel) dispatcher;
        ((PreviewHost) panel.getHost()).setPreview(true);
        // The editor is read after the host is marked as previewing, so the rest of the sequence
        // acts on whichever editor is current at that point.
        TextEditor editor = panel.getCurrentEditor();
        // The tool state's button is reset only when selectButton is true; otherwise the tool
        // state is left as it is.
        if (editor.getState().getToolState().selectButton) editor.getState().getToolState().resetButton();
        // The "viewMode" property is set before SelectionUtil.enablePreview runs, so it already
        // holds "preview enter" during that call.
        editor.setProperty("viewMode", "preview enter");
        SelectionUtil.enablePreview(editor);
        // The frame and its scroll bar may each be null; the icon update with 0 runs only when
        // both exist, and the later steps run either way.
        DocumentFrame panel1 = SelectionUtil.getPanel(editor);
        if (panel1 != null) {
            ScrollBarView scrollBar = panel1.getScrollBar();
            if (scrollBar != null) {
                ToolbarMenuButton.updateIcons(scrollBar.getModel(), 0);
            }
        }
        // The scroll offset is zeroed and then every mark in the editor's document is cleared
        // through the same helper that clearAllMarks uses, so the editor returned to the caller
        // starts preview at offset 0 with no marks.
        editor.getViewState().setScrollOffset(0);
        DocumentHelper2.clearAllMarks(editor.getDocument());
        return editor;
    }

    @Override
    public TextEditor createEditor(AppContext2 context, DocumentModel documentModel) {
        // createEditor and disposeEditor both go to SelectionUtil, which builds the editor for the
        // given context and model and later releases it.
        return SelectionUtil.createEditor(context, documentModel);
    }

    @Override
    public void disposeEditor(TextEditor editor) {
        SelectionUtil.disposeEditor(editor);
    }

    @Override
    public void moveCursorToCurrent(TextEditor editor) {
        DocumentViewUtils.moveCursorToCurrent(editor);
    }

    @Override
    public void clearAllMarks(DocumentModel model) {
        DocumentHelper2.clearAllMarks(model);
    }

    @Override
    public void insertRepeatedRuns(DocumentModel model, long pos, int start, int trigger, short[] buffer, int offset, int length, boolean suppressLeading) {
        // All eight arguments reach TextEditUtil in the same order; this method does not check
        // that offset and length lie inside buffer.
        TextEditUtil.insertRepeatedRuns(model, pos, start, trigger, buffer, offset, length, suppressLeading);
    }

    @Override
    public long insertLineBreak(DocumentModel model, long pos) {
        return PasteLinkUtil.insertLineBreak(model, pos);
    }

    @Override
    public void applyFontAttributes(TextEditor editor, long start, long end, FontAttributes attrs, boolean disableRevision) {
        DocumentActions.applyFontAttributes(editor, start, end, attrs, false);
    }

    @Override
    public FontAttributes getFontAttributes(TextEditor editor, long pos) {
        return DocumentActions.getCharStyle(editor, pos);
    }

    @Override
    public short[] applyMapped(DocumentModel model, ViewFilter v, int offset, short[] included, ArrayList data, ArrayList buffer) {
        // v must be an ObjectNode or the cast throws ClassCastException; the last argument to
        // applyMappedIndex is always -1 here, so callers cannot choose it.
        return CellFormatter.applyMappedIndex(model, (ObjectNode) v, offset, included, data, buffer, -1);
    }

    @Override
    public void applyClip(TextEditor editor, ClipItem item, long[] buffer) {
        ClipHelper.appendClip(editor, item, buffer);
    }

    @Override
    public void setCurrentObject(ISolidObject shape) {
        PasteLinkUtil.setCurrentObject(shape);
    }

    @Override
    public boolean hasMarkerIn(DocumentModel model, long start, long end) {
        return DocumentHelper2.hasMarkerIn(model, start, end);
    }

    @Override
    public void relinkObjects(ISolidObject[] shapes, ISolidObject[] targets) {
        SolidLinkUtils.relinkObjects(shapes, targets);
    }

    @Override
    public void relinkBorders(ISolidObject[] shapes, ISolidObject[] targets) {
        BorderUtil.relink(shapes, targets);
    }

    @Override
    public ISolidObject findObjectAt(DocumentModel model, long location, boolean direction) {
        return BorderUtil.findObject(model, location, direction);
    }

    @Override
    public void applyFormatToParagraph(Paragraph paragraph, DocumentModel v) {
        // Handler slot 6 of the model must hold a CellFormatter: another type throws
        // ClassCastException here, and an empty slot throws NullPointerException when a setter is
        // called below.
        CellFormatter repairer = (CellFormatter) v.getHandler(6);
        // Kinds 23 and -1 share the first branch; for example getKind() == 23 calls setFmtFirst,
        // while kind 0 or any other value goes to default and calls setFmtSecond.
        switch (paragraph.getKind()) {
            case 23:
            case -1:
                repairer.setFmtFirst(paragraph);
                break;
            default:
                repairer.setFmtSecond(paragraph);
                break;
        }
    }

    @Override
    public void refreshRange(DocumentModel model, long start, long end) {
        // refreshRange passes start and end to CellFormatter unchanged; this method does not check
        // their order.
        CellFormatter.refreshRange(model, start, end);
    }

    @Override
    public void updateSelection(TextEditor editor, boolean flag) {
        SelectionUtil.refreshSelection(editor, flag);
    }

    @Override
    public Object getShapeData(IShapeMediator mediator) {
        return FormatUtil.getShapeData(mediator);
    }

    @Override
    public void applyFormat(TextEditor editor, String string, String key, boolean update) {
        FormatUtil.applyFormat(editor, string, key, update);
    }

    @Override
    public ISolidObject findLinkHead(ISolidObject shape) {
        return SolidLinkUtils.findLinkHead(shape);
    }

    @Override
    public int getCurrentPage(AppContext2 context) {
        return PageNavigator.getCurrentPage(context);
    }

    @Override
    public int computeLayoutCount(TextEditor editor) {
        return LayoutUtils.computeLayoutCount(editor);
    }

    @Override
    public void showDialog(TextEditor editor, boolean flag, int type) {
        Dialogs2.showDialog(editor, flag, type);
    }

    @Override
    public void setCursorEnabled(AppContext2 context, boolean enabled) {
        DocumentViewUtils.setCursorEnabled(context, enabled);
    }

    @Override
    public void applyDefaults(AppContext2 context, boolean simpleBorder) {
        StyleDefaults.applyDefaults(context, simpleBorder);
    }

    /**
     * The raw Collection's element type is whatever ShapeLayoutUtil puts in it; callers must cast
     * its elements themselves.
     */
    @Override
    public Collection getTypeEightObjects(DoorData targets) {
        return ShapeLayoutUtil.getTypeEightObjects(targets);
    }

    @Override
    public void addMenuItems(AppContext2 context, EMenu targetMenu, int start, int flags, int handlerParam, int id2) {
        BorderDialogHelper.addMenuItems(context, targetMenu, start, flags, handlerParam, id2);
    }

    @Override
    public LayoutRangeInfo getRemovableRange(TextEditor editor) {
        return LinkRemover.findRemovable(editor);
    }

    /**
     * border must be a CellBorder; m1, m2, m3 and printer reach printPage in the same order, which
     * drawNode below repeats.
     */
    @Override
    public void printPage(LayoutNode border, FontConfig sets, LayoutParams params, float m1, float m2, float m3, PrintSettings printer) {
        ((CellBorder) border).printPage(sets, params, m1, m2, m3, printer);
    }

    @Override
    public LayoutNode getItemAsPage(LayoutNode layoutNode, int index) {
        // layoutNode must be a PageLayoutView, and index goes to getItemAsPage unchanged;
        // getTextBlock and getTextBox make the same call.
        return ((PageLayoutView) layoutNode).getItemAsPage(index);
    }

    @Override
    public TextEditor finishEditing(TextEditor editor, int status) {
        return DocumentHelper2.finishEditing(editor, status);
    }

    @Override
    public long resolveSelectionTarget(TextEditor editor, long pos) {
        // The fully qualified name is needed because the BorderUtil imported at the top, used by
        // relinkBorders and findObjectAt, is a different class in app.base.shape.
        return app.border.BorderUtil.resolveSelectionTarget(editor, pos);
    }

    @Override
    public void resizeComments(DocumentModel model, LayoutNode headerGroups) {
        ((CommentSorter) model.getHandler(3)).resizeObjects(headerGroups);
    }

    @Override
    public boolean hasCommentInRange(DocumentModel model, long start, long end) {
        return ((CommentSorter) model.getHandler(3)).contains(start, end);
    }

    @Override
    public ISolidObject[] getObjectsInRange(DocumentModel model, long start, long end) {
        return ((CommentSorter) model.getHandler(3)).getObjectsInRange(start, end);
    }

    @Override
    public LayoutNode getLayoutNode(TextEditor editor, long pos, boolean flag) {
        // getLayoutNode, getLayoutNodeAt and locateOffset all call LayoutUtils.findLeafAt2 with
        // the same arguments, so they return the same node.
        return LayoutUtils.findLeafAt2(editor, pos, flag);
    }

    @Override
    public int createStyleFromCell(DocumentModel model, int refer, ViewFilter v) {
        // null is always passed as the fourth argument of createStyleFromCell, so callers cannot
        // supply it through this path.
        return CellFormatter.createStyleFromCell(model, refer, v, null);
    }

    @Override
    public void clearHighlights(DocumentModel model) {
        DocumentHelper2.clearHighlights(model);
    }

    @Override
    public boolean updateTypes(DocumentModel model, int[] types) {
        // Handler slot 5 must hold a FieldManager; the boolean result is whatever its updateTypes
        // reports for the given types.
        return ((FieldManager) model.getHandler(5)).updateTypes(types);
    }

    @Override
    public ActionList getActionList(TextEditor editor, long[] address, boolean has) {
        return SelectionUtil.getActionList(editor, address, has);
    }

    @Override
    public float measureLayout(TextEditor editor, LayoutNode layoutNode, byte ascent, boolean flag) {
        return LinkRemover.measureLayout(editor, layoutNode, ascent, flag);
    }

    @Override
    public float measureLayoutRange(LayoutNode layoutNode, byte overall, byte kind, boolean flag) {
        return LinkRemover.measureLayoutRange(layoutNode, overall, kind, flag);
    }

    @Override
    public float measureLayoutWidth(TextEditor editor, LayoutNode layoutNode, float size, byte kind, boolean flag) {
        return LinkRemover.measureLayoutWidth(editor, layoutNode, size, kind, flag);
    }

    @Override
    public void showBorderDialog(AppContext2 context, int first, int second) {
        BorderDialogHelper.showBorderDialog(context, first, second);
    }

    @Override
    public void refreshStyleGroup(RowSpanElement element, DocumentModel model) {
        ListNumbering.refreshStyleGroup(element, model);
    }

    @Override
    public Rectangle getObjectRect(ISolidObject shape, ShapeView view) {
        return ShapeLayoutUtil.getObjectRect(shape, view);
    }

    @Override
    public void resolveTarget(LinkSource docController, DoorData targets) {
        LinkController.resolveTarget(docController, targets);
    }

    @Override
    public boolean isJalsaLioObject(IShapeMediator mediator, ISolidObject shape) {
        return ShapeLayoutUtil.isJalsaLioObject(mediator, shape);
    }

    @Override
    public Point2D getViewLocation(TextEditor editor, long pos) {
        return ShapeLayoutUtil.getLocation(editor, pos);
    }

    @Override
    public Rectangle toRectangle(float ascent, float xStart, Rectangle slot, TextEditor editor) {
        return LayoutUtils.toRectangle(ascent, xStart, slot, editor);
    }

    @Override
    public boolean hasLinks(TextEditor editor) {
        return LinkRemover.hasLinks(editor);
    }

    @Override
    public void updateElrinor(AppContext2 context, ISolidObject slide) {
        DocumentViewUtils.updateElrinor(context, slide);
    }

    @Override
    public boolean hasActiveContent(ISolidObject slide) {
        return DocumentHelper2.hasActiveContent(slide);
    }

    @Override
    public boolean isSameLine(ShapeController controller, ISolidObject[] objects) {
        // controller must be a ShapeEditor, the concrete type ShapeLayoutUtil.isSameLine takes, or
        // the cast throws ClassCastException.
        return ShapeLayoutUtil.isSameLine((ShapeEditor) controller, objects);
    }

    @Override
    public int computeOffset(long pos, boolean flag, TextEditor editor) {
        return LayoutUtils.computeOffset(pos, flag, editor);
    }

    @Override
    public LayoutNode findLayoutForFrame(TextEditor editor, LayoutNode layoutGroup, long agent, boolean isCellBox) {
        // layoutGroup must be a TextFrame; agent and isCellBox are passed on unchanged.
        return LayoutUtils.findLayoutForFrame(editor, (TextFrame) layoutGroup, agent, isCellBox);
    }

    @Override
    public boolean containsPoint2D(TextEditor editor, long key, Point2D point) {
        return ShapeLayoutUtil.containsPoint2D(editor, key, point);
    }

    @Override
    public LayoutNode getLayoutNodeAt(TextEditor editor, long pos, boolean flag) {
        return LayoutUtils.findLeafAt2(editor, pos, flag);
    }

    @Override
    public long findNearestPosition(DocumentModel model, long path) {
        // findNearestPosition and adjustOffset both call ShapeLayoutUtil.findNearestPosition, so
        // equal arguments give equal offsets.
        return ShapeLayoutUtil.findNearestPosition(model, path);
    }

    @Override
    public Rectangle findItemBounds(long pos, boolean isCellBox, Rectangle slot, TextEditor editor) {
        return LayoutUtils.findItemBounds(pos, isCellBox, slot, editor);
    }

    @Override
    public Rectangle findCellBounds(long pos, boolean isCellBox, Rectangle slot, TextEditor editor) {
        return LayoutUtils.findCellBounds(pos, isCellBox, slot, editor);
    }

    @Override
    public long computePosition(TextEditor editor, float x, float y, int index) {
        // computePosition and viewToModel both call LayoutUtils.getOffsetAtIn, passing the index
        // or layoutKind as its last argument.
        return LayoutUtils.getOffsetAtIn(editor, x, y, index);
    }

    @Override
    public Point2D toViewPoint(TextEditor editor, Point point) {
        return ShapeLayoutUtil.toViewPoint(editor, point);
    }

    @Override
    public void insertForSelection(TextEditor editor, ISolidObject[] objects) {
        ((CrossRefHandler) editor.getDocument().getHandler(17)).insertForSelection(editor, objects);
    }

    @Override
    public int getRunValue(DocumentModel model, long start, long end) {
        return TextEditUtil.getRunValue(model, start, end);
    }

    @Override
    public boolean hasAnyRun(DocumentModel model, long path) {
        return TextEditUtil.hasAnyRun(model, path);
    }

    @Override
    public boolean isRunMarked(DocumentModel model, TextRun span) {
        return TextEditUtil.isRunMarked(model, span);
    }

    @Override
    public void handleShapeEvent(AppContext2 ctx, TextEditor editor, int event, DocumentController controller, IShapeMediator shapeMediator) {
        SelectionUtil.handleShape(ctx, editor, event, controller, shapeMediator);
    }

    @Override
    public ActionHandle createPlugin(AppContext2 ctx, int index, DocumentModel doc) {
        // index chooses which plug-in DocumentHelper2 builds for the document; the ActionHandle it
        // returns is handed back to the caller unchanged.
        return DocumentHelper2.createPlugin(ctx, index, doc);
    }

    @Override
    public void updateEditorsInApp(AppContext2 context, boolean flag, int optionA) {
        DocumentPane.updateEditorsInApp(context, flag, optionA);
    }

    @Override
    public void refreshSpellState(AppContext2 context, int optionA) {
        DocumentPane.refreshSpellState(context, optionA);
    }

    @Override
    public boolean isPreviewing(AppContext2 context) {
        // Returns false when context is null or its handler is not a DocumentPanel, and a null
        // handler also fails instanceof, so this method never throws on those inputs.
        if (context != null) {
            CallbackHandler handler = context.getHandler();
            if (handler instanceof DocumentPanel) {
                return ((DocumentPanel) handler).isPreviewing();
            }
        }
        return false;
    }

    @Override
    public void setPreviewing(AppContext2 context, boolean flag) {
        // Under the same conditions (null context, or a handler that is not a DocumentPanel) the
        // flag is dropped without an error and nothing changes.
        if (context != null) {
            CallbackHandler handler = context.getHandler();
            if (handler instanceof DocumentPanel) {
                ((DocumentPanel) handler).setPreviewing(flag);
            }
        }
    }

    @Override
    public String getPreviewTarget(AppContext2 context) {
        // Returns null both for a null context and for a handler that is not a panel, so a null
        // result alone does not say whether a panel was found.
        if (context != null) {
            CallbackHandler handler = context.getHandler();
            if (handler instanceof DocumentPanel) {
                return ((DocumentPanel) handler).getPreviewTarget();
            }
        }
        return null;
    }

    @Override
    public void setPreviewTarget(AppContext2 context, String mode) {
        // mode is stored on the panel only when the handler is a DocumentPanel; otherwise the call
        // does nothing.
        if (context != null) {
            CallbackHandler handler = context.getHandler();
            if (handler instanceof DocumentPanel) {
                ((DocumentPanel) handler).setPreviewTarget(mode);
            }
        }
    }

    // ---- TextService: each member does the job of the routine named in it ----

    @Override
    public void setStyle(TextEditor editor, long offset, int length, FontAttributes attrs, boolean restore) {
        DocumentActions.applyFontAttributes(editor, offset, length, attrs, restore);
    }

    @Override
    public FontAttributes getStyle(TextEditor editor, long offset) {
        // getStyle and getFontAttributes both call DocumentActions.getCharStyle, so they return
        // the same attributes for the same editor and offset.
        return DocumentActions.getCharStyle(editor, offset);
    }

    @Override
    public LayoutNode locateOffset(TextEditor editor, long offset, boolean leading) {
        return LayoutUtils.findLeafAt2(editor, offset, leading);
    }

    @Override
    public long adjustOffset(DocumentModel doc, long offset) {
        return ShapeLayoutUtil.findNearestPosition(doc, offset);
    }

    @Override
    public ISolidObject resolveLinkedObject(ISolidObject object) {
        // resolveLinkedObject, findRoot and findLinkHead all return SolidLinkUtils.findLinkHead
        // for the same object.
        return SolidLinkUtils.findLinkHead(object);
    }

    @Override
    public ISolidObject findRoot(ISolidObject object) {
        return SolidLinkUtils.findLinkHead(object);
    }

    @Override
    public void setUpdating(boolean updating) {
        // setUpdating makes the same PasteLinkUtil.setEnabled call as setEnabled above.
        PasteLinkUtil.setEnabled(updating);
    }

    @Override
    public void flush() {
        // flush releases views the way releaseViews does; PasteLinkUtil.clearViews is a separate
        // call that this method does not make.
        PasteLinkUtil.releaseViews();
    }

    @Override
    public void updateCaretInfo(TextEditor editor) {
        // updateCaretInfo moves the cursor to the current position through the same helper as
        // moveCursorToCurrent.
        DocumentViewUtils.moveCursorToCurrent(editor);
    }

    @Override
    public LayoutNode getTextBlock(LayoutNode pageRoot, int index) {
        // pageRoot must be a PageLayoutView; getTextBox makes the same call, so the two return the
        // same node for equal arguments.
        return ((PageLayoutView) pageRoot).getItemAsPage(index);
    }

    @Override
    public LayoutNode getTextBox(LayoutNode page, int index) {
        return ((PageLayoutView) page).getItemAsPage(index);
    }

    /**
     * node must be a CellBorder; x, y and scale go into printPage in the slots printPage's m1, m2
     * and m3 use.
     */
    @Override
    public void drawNode(LayoutNode node, FontConfig fonts, LayoutParams params, float x, float y, float scale,
            PrintSettings settings) {
        ((CellBorder) node).printPage(fonts, params, x, y, scale, settings);
    }

    @Override
    public long viewToModel(TextEditor editor, float x, float y, int layoutKind) {
        return LayoutUtils.getOffsetAtIn(editor, x, y, layoutKind);
    }

    @Override
    public Rectangle getBoundsAt(float x, float y, Rectangle rect, TextEditor editor) {
        // getScaledBounds gets a fixed factor of 1.0F, whereas findItemBounds and findCellBounds
        // call other LayoutUtils methods and take no scale.
        return LayoutUtils.getScaledBounds(x, y, rect, editor, 1.0F);
    }

    @Override
    public long toDocumentOffset(TextEditor editor, long offset) {
        return resolveSelectionTarget(editor, offset);
    }

    /**
     * Plugin slot 17 of the editor's model must hold a CrossRefHandler, as for insertForSelection.
     */
    @Override
    public void applyToTargets(TextEditor editor, ISolidObject[] objects) {
        ((CrossRefHandler) editor.getDocument().getHandler(17)).insertForSelection(editor, objects);
    }
}
