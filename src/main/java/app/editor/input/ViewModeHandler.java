/*
 * Switches a word-processor editor between normal editing, a separate edit area and a print
 * preview, driven by two property changes. When "editArea" moves into value 1 or 2, onEditAreaExit
 * saves the selection as layout-cache anchors, the editor mode and the shape being worked on. When
 * it moves out of 1 or 2, onEditAreaEnter reads them back and restores caret, shape selection and
 * mode. "viewMode" runs onPreviewEnter, which swaps in a print layout of a sub-document and
 * snapshots editor and object state, and onPreviewExit, which restores it. Each exit step depends
 * on state written by its matching enter step, so they must run in pairs.
 */
package app.editor.input;

import app.attrs.BitMaskUtil;
import g.a9.view.DocumentPanel;
import app.attrs.AttributeSet2;
import app.attrs.CellFormat;
import app.barcode.ShapeLayoutUtil;
import app.border2.TableHelper;
import app.command.DocumentGuard;
import app.comment.StyledAttrPanel;
import app.doc.model.CellRef;
import app.doc.model.DocumentModel;
import app.view.text.caret.CaretState;
import app.api.editing.core.SheetContext;
import app.geom.render.Container2;
import app.geom.render.LayoutNode;
import app.comment.nav.CommentSorter;
import app.doc.shape.BorderUtil;
import app.doc.layout.DocumentHelper2;
import app.doc.util.EditorHelper;
import app.doc.util.PropertyHandler;
import app.doc.util.TextEditor;
import app.fields.FieldManager;
import app.layout.page.ShapeNode;
import app.links.LinkRemover;
import app.pool.IntList;
import app.shape.GroupShape;
import app.shape.edit.BarcodeUtils;
import app.shape.edit.ShapeUtils;
import app.style2.CellLookup;
import app.style2.TextEditUtil;
import app.style2.WpDocument;
import app.editor.layout.PrintLayoutView;
import app.text.layout3.FlowItem;
import app.text.layout3.LayoutUtils;
import g.a9.a.menu.ScrollViewport;
import game.commonkit.ObjectRenderUtil;
import game.commonkit.ShapeObjectUtils;
import emo.doors.DoorData;
import emo.file.print.PrintController;
import emo.file.print.PrintSettings;
import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.graphics.ShapeView;
import emo.interfaces.graphics.SolidContentInterface;

import java.awt.Container;
import java.awt.geom.Point2D;
import java.util.Vector;

import javax.swing.SwingUtilities;

/**
 * Mode switching handler.
 */
public class ViewModeHandler extends PropertyHandler{

    /**
     * Initialize the handler.
     *
     * @param panel owner component
     * @param property property name
     */
    @Override
    public void bind(TextEditor panel, String property) {
        // Keeps the editor, its context and the property name. Every other method reads panel and
        // context, so bind must run before any event arrives.
        this.panel = panel;
        this.context = panel.getContext();
        this.modeName = property;
    }

    /**
     * React on property changes.
     *
     * @param property property name
     * @param oldValue old value
     * @param newValue new value
     */
    @Override
    public void onPropertyChange(String property, Object oldValue, Object newValue) {
        // Runs for every property change, including ones that return early below, so the input
        // state always drops back to 0 with its flag cleared.
        panel.getInputState().setState(0);
        panel.getInputState().setFlag(false);
        // For "editArea" both values must be non-null Integers. Unboxing null at the casts below
        // throws NullPointerException.
        if(property.equals("editArea")){
            int oValue = (Integer)oldValue;
            int nValue = (Integer)newValue;
            if(oValue == nValue){
                return;
            }
            // The two handlers run only when at least one side lies outside {1, 2}. Old 0 to new 1
            // calls only onEditAreaExit. Old 2 to new 0 calls only onEditAreaEnter. Old 1 to new 2
            // only moves the caret through selectAtPoint.
            if((oValue != 1 && oValue != 2) || (nValue != 1 && nValue != 2)){
                // Leaving value 1 or 2 restores the state that onEditAreaExit saved on the way in.
                if(oValue == 1 || oValue == 2){
                    onEditAreaEnter();
                }
                // Entering value 1 or 2 captures the selection, mode and shape so they can be
                // restored later.
                if(nValue == 1 || nValue == 2){
                    onEditAreaExit();
                }
            } else {
                selectAtPoint();
            }
        } else if(property.equals("viewMode")){
            // For "viewMode" the old value must be a non-null String, or equals throws. A new
            // value matching neither literal does nothing.
            String oValue = (String)oldValue;
            String nValue = (String)newValue;
            if(oValue.equals(nValue)){
                return;
            }
            if(nValue == "preview enter"){
                onPreviewEnter();
            } else if(nValue == "preview exit "){
                onPreviewExit();
            }
        }
    }

    /**
     * Handle editor attach event.
     */
    @Override
    public void attach() {
        // Attaching and detaching only forward to the private activation hooks, which have empty
        // bodies.
        onActivate();
    }

    /**
     * Handle editor detach event.
     */
    @Override
    public void detach() {
        onDeactivate();
    }

    /**
     * Handle editor activation event.
     */
    private void onActivate() {
    }

    /**
     * Handle editor deactivation event.
     */
    private void onDeactivate() {
    }

    /**
     * Get the mode name given when binding.
     *
     * @return mode name
     */
    @Override
    public String getModeName() {
        // Returns the property name passed to bind, or null if bind has not run.
        return modeName;
    }

    /**
     * Handle area enter event.
     */
    @Override
    protected void onEditAreaEnter() {
        // Without a shape mediator all shape deselection and restoring below is skipped, and only
        // the caret and mode are restored.
        IShapeMediator mediator = panel.getShapeMediator();
        DocumentModel doc = panel.getDocument();
        if(mediator != null){
            ISolidObject[] selected = mediator.getSelectedObjectsAndComment(0);
            if(selected != null){
                // A lone selected object that is being edited has its edit stopped first, so the
                // deselection pass below acts on a plain selection.
                if(selected.length == 1 && mediator.getView().getEditMode() != 0){
                    mediator.getView().stopEdit();
                }
                for(int i = 0; i < selected.length; i++){
                    // Each selected object is tested by the type bits of its document position.
                    // Objects at either of the first two type-bit values are deselected. For the
                    // third value, the object found at that position is looked up and its own
                    // position is tested instead. This is the same test as isSkippablePosition.
                    long pos = ShapeLayoutUtil.getPositionOf(doc, selected[i]);
                    long flag = TextEditUtil.getTypeBits(pos);
                    if(flag == 1152921504606846976L || flag == 2305843009213693952L){
                        mediator.deSelect(selected[i]);
                    } else if(flag == 5764607523034234880L){
                        ISolidObject object = BorderUtil.getObjectAt(panel, pos);
                        if(object != null){
                            pos = ShapeLayoutUtil.getPositionOf(doc, object);
                            flag = TextEditUtil.getTypeBits(pos);
                            if(flag == 1152921504606846976L || flag == 2305843009213693952L){
                                // The originally selected object is deselected, not the object
                                // looked up at its position.
                                mediator.deSelect(selected[i]);
                            }
                        }
                    }
                }
            }
            // Drops a pending link insertion on the shape view so it does not carry over into the
            // restored editor.
            if(mediator.getView() != null && mediator.getView().isNeedInsertLink()){
                mediator.getView().setNeedInsertLink(false);
            }
        }
        LinkRemover.clearLinks(panel);
        if(panel instanceof DocumentPane){
            DocumentPane comp = (DocumentPane)panel;
            // Resets the input-method state of a DocumentPane before the selection is rebuilt, so
            // no half-composed text spans the switch.
            comp.getImeHandler().reset();
        }
        // When not dragging and onEditAreaExit did not change the editor mode (scale still 0), the
        // saved anchors are not used. The caret is simply re-applied from the range model's
        // cursor.
        if(!dragging && scale == 0){
            // resolve(false) gives the cursor's anchor. The caret selection runs from it to the
            // cursor end without extending any existing selection.
            long p0 = panel.getRangeModel().getCursor().resolve(false);
            panel.getCaret().setSelection(p0, panel.getRangeModel().getCursor().getEnd(), false, false);
            // Inside a text box the selection is collapsed to p0 using the caret's current
            // selection mode.
            if(EditorHelper.isInTextBox(p0)){
                SelectionUtil.selectRange(panel, 0L, p0, p0, panel.getCaret().getSelectionMode());
            }
        } else{
            // Non-zero indexes are the anchors onEditAreaExit inserted into the layout cache.
            // Reading their current positions picks up any edits made while away. With zero
            // indexes the raw offsets stored earlier are used as they are.
            if(startIndex != 0 && endIndex != 0){
                startOffset = doc.getLayoutCache().getPosition(startIndex);
                endOffset = doc.getLayoutCache().getPosition(endIndex);
            }
            if(mediator != null){
                // The remembered object is looked up by its column number in item table 49. If it
                // is no longer there it is forgotten, so a removed object is never reselected.
                if(solid != null){
                    int id = solid.getColumnNumber();
                    if(CellLookup.getItemAt(doc.getDocument(), 49, id) == null){
                        solid = null;
                    }
                }
                // A remembered, non-skippable object takes priority: it is reselected and the
                // mediator state is synchronised to it, with no caret change.
                if(solid != null && !isSkippableObject(solid)){
                    mediator.select(solid, true);
                    mediator.synchronizeState(solid);
                } else if(!isSkippablePosition(startOffset)){
                    ISolidObject object = BorderUtil.getObjectAt(panel, startOffset);
                    if(object != null){
                        mediator.select(object, true);
                        mediator.synchronizeState(object);
                        mediator.getView().beginEdit(object);
                    }
                    // No object was found and the start has the third type-bit value. The caret
                    // collapses to the nearest valid position searched from 0, because the saved
                    // range cannot be restored there.
                    if(object == null && TextEditUtil.getTypeBits(startOffset) == 5764607523034234880L){
                        long nearest = ShapeLayoutUtil.findNearestPosition(doc, 0L);
                        panel.getCaret().setMark(nearest);
                        panel.getCaret().setPosition(nearest);
                    } else{
                        // Clamping only applies when no anchors exist. The mark is then set before
                        // the position, so the selection runs from startOffset to endOffset.
                        clampSelectionRange(doc);
                        panel.getCaret().setMark(startOffset);
                        panel.getCaret().setPosition(endOffset);
                        // Selects an object when the restored range covers exactly one position.
                        selectAdjacentObject(startOffset, endOffset, object);
                    }
                } else{
                    // Skippable start: if either end has any of the three type-bit values, the
                    // range collapses to the nearest valid position from 0. Otherwise the saved
                    // range is restored as it is.
                    long flag = TextEditUtil.getTypeBits(startOffset);
                    long flag2 = TextEditUtil.getTypeBits(endOffset);
                    if(flag == 1152921504606846976L || flag == 2305843009213693952L || flag2 == 1152921504606846976L || flag2 == 2305843009213693952L || flag == 5764607523034234880L || flag2 == 5764607523034234880L){
                        long nearest = ShapeLayoutUtil.findNearestPosition(doc, 0L);
                        panel.getCaret().setMark(nearest);
                        panel.getCaret().setPosition(nearest);
                    } else{
                        panel.getCaret().setMark(startOffset);
                        panel.getCaret().setPosition(endOffset);
                    }
                    // Links cleared at the top of the method are restored only on this path.
                    LinkRemover.restoreLinks(panel);
                }
            }
        }
        if(panel instanceof DocumentPane){
            DocumentPane comp = (DocumentPane)panel;
            if(comp.isImeActive()){
                DocumentGuard range = comp.getImeHandler();
                // Seeds the IME range from the restored selection only when it has no ranges yet,
                // so an existing composition range is kept.
                if(range.getRangeList().size() == 0){
                    range.setRange(panel.getSelectionStart(), panel.getSelectionEnd());
                }
            }
        }
        // Mode 0 needs no layout work. Mode -1 makes the editor read-only, hides tool bar 2 and
        // reapplies the parent's sheet. Mode 1 ties auto spacing and property 495 to whether the
        // parent is shown, and hides the caret when it is.
        if(context.getModeInfo().mode != 0){
            SheetContext parent = EditorHelper.getParentLayout(panel);
            int[] size = parent.getPageSize();
            // A page size with both dimensions positive is applied. Otherwise the parent's status
            // text is shown instead.
            if(size[0] > 0 && size[1] > 0){
                SelectionUtil.setPageSize(panel, size[0], size[1]);
            } else if(parent != null){
                String text = parent.getStatusText();
                EditorHelper.notifyStatus(panel, text, false);
            }
            if(context.getModeInfo().mode == -1){
                panel.setEditable(false);
                EditorHelper.setAutoSpacing(context, true);
                context.getProperties().setBoolean(495, true);
                panel.getCursorSettings().setCursorType(-2);
                parent.applySheet(context, doc, parent.getSheetIndex());
                panel.getStateHolder().setState(RulerView.STATE_READ);
                panel.getEntries().clear();
                context.toolBars.setVisible(2, false);
                parent.refreshSheet(panel, parent.getSheetIndex());
            } else if(context.getModeInfo().mode == 1){
                boolean flag = parent.isShown();
                EditorHelper.setAutoSpacing(context, flag);
                context.getProperties().setBoolean(495, flag);
                panel.getCaret().setVisibleFlag(!flag);
            }
        }
        // The saved offsets, anchors and remembered object are used up here. Clearing them lets
        // the next onEditAreaExit start fresh, and removing the marks stops the layout cache from
        // tracking them.
        startOffset = endOffset = 0L;
        doc.getLayoutCache().removeMark(startIndex);
        doc.getLayoutCache().removeMark(endIndex);
        solid = null;
        panel.refreshState();
        // Painting is suspended while the editor mode saved in scale is restored, then resumed and
        // repainted once, so the mode switch does not paint intermediate states.
        panel.getEditorUI().getRenderer().suspendPaint();
        if(scale != 0){
            panel.getController().setMode(panel, scale);
        }
        panel.getEditorUI().getRenderer().resumePaint(true);
        panel.repaint();
        panel.getController().updateView(panel, 15);
    }

    /**
     * Clamp both selection offsets between the start and end positions of the document part, when no anchors were
     * allocated.
     *
     * @param doc document
     */
    private void clampSelectionRange(DocumentModel doc) {
        // Clamping only applies when neither anchor was allocated. With anchors, the offsets
        // already come from the layout cache.
        if(startIndex != 0 || endIndex != 0){
            return;
        }
        // The bounds come from the part holding each offset: the end from startOffset's part and
        // the start from endOffset's part. max is exclusive, so offsets are clamped to max - 1.
        long max = DocumentViewUtils.getEndPosition(doc, startOffset);
        long min = DocumentViewUtils.getStartPosition(doc, endOffset);
        // Example: min 100 and max 200 turn startOffset 50 into 100 and endOffset 250 into 199. An
        // offset of exactly 200 also becomes 199.
        if(startOffset < min){
            startOffset = min;
        } else if(startOffset >= max){
            startOffset = max - 1;
        }
        if(endOffset < min){
            endOffset = min;
        } else if(endOffset >= max){
            endOffset = max - 1;
        }
    }

    /**
     * Select at point.
     */
    protected void selectAtPoint() {
        // Assumes the document is a WpDocument; another model type makes this cast throw
        // ClassCastException.
        WpDocument doc = (WpDocument)panel.getDocument();
        panel.getMode();
        CaretState caret = panel.getCaret();
        // Only while dragging is the point taken from the caret. Otherwise the stored point from
        // earlier is reused.
        if(dragging){
            point = caret.getCaretPoint();
        }
        IShapeMediator shapeMgr = panel.getShapeMediator();
        if(shapeMgr != null){
            // A lone, non-skippable selection is either taken out of edit mode or, if not editing,
            // remembered as solid. Any other selection remembers the owner of its first object.
            ISolidObject[] selectedObjects = shapeMgr.getSelectedObjectsAndComment(2);
            if(selectedObjects != null){
                if(selectedObjects.length == 1 && !isSkippableObject(selectedObjects[0])){
                    if(shapeMgr.getView().getEditMode() != 0){
                        shapeMgr.getView().stopEdit();
                    } else{
                        solid = selectedObjects[0];
                    }
                } else{
                    solid = BarcodeUtils.getOwnerObject(selectedObjects[0]);
                }
                // The selection queried with argument 0 then has every non-skippable object
                // deselected. This is the opposite filter to the deselection loop in
                // onEditAreaEnter.
                selectedObjects = shapeMgr.getSelectedObjectsAndComment(0);
                if(selectedObjects != null){
                    for(int i = 0; i < selectedObjects.length; i++){
                        if(!isSkippableObject(selectedObjects[i])){
                            shapeMgr.deSelect(selectedObjects[i]);
                        }
                    }
                }
                // Handler 3 of the document is used as a CommentSorter. A comment object still
                // being edited in this editor has its edit stopped.
                CommentSorter comp = (CommentSorter)panel.getDocument().getHandler(3);
                ISolidObject object;
                if((object = comp.findEditingObject(panel)) != null){
                    shapeMgr.getView().stopEdit(object);
                }
            }
        }
        LinkRemover.clearLinks(panel);
        // The stored point is in view coordinates. Dividing by the zoom gives layout coordinates:
        // point (300, 150) at zoom 1.5 is looked up at (200, 100). This local scale hides the
        // scale field.
        float scale = EditorHelper.getBorderService().getZoom(panel);
        panel.getEditorUI().getRenderer().setScrollPosition(point.x, point.y);
        long pos = LayoutUtils.getPositionAt(panel, point.x / scale, point.y / scale, busy);
        // The hit position is moved to the nearest valid position before its cell is read.
        pos = ShapeLayoutUtil.findNearestPosition(doc, pos);
        CellRef cell = doc.getNodeAt(pos).getPosition();
        // When the cell's value 386 is 1 or 2 and the position lies in a table, the caret goes to
        // the table's anchor position instead of inside the table.
        int align = doc.getEditor().getValue386(cell);
        boolean tb = align == 2 || align == 1;
        ShapeNode table = TableHelper.getTableAt(pos, doc);
        if(tb && table != null){
            pos = table.getAnchorPosition();
        }
        if(panel instanceof DocumentPane){
            DocumentPane comp = (DocumentPane)panel;
            if(comp.isImeActive()){
                DocumentGuard range = comp.getImeHandler();
                if(range.getRangeList().size() == 0){
                    range.setRange(pos, pos);
                }
            }
        }
        // Moves the caret without extending the selection, then repaints and refreshes state.
        caret.moveTo(pos, false);
        panel.repaint();
        panel.getController().updateView(panel, 15);
        panel.refreshState();
    }

    /**
     * Handle area exit event.
     */
    @Override
    protected void onEditAreaExit() {
        // Captures the current selection before anything below changes it.
        this.startOffset = panel.getSelectionStart();
        this.endOffset = panel.getSelectionEnd();
        WpDocument doc = (WpDocument)panel.getDocument();
        // When both the start and the last selected position are in a table, the range collapses
        // to its start. The last position is end - 1, or the start for an empty range; for example
        // 40..41 tests position 40 twice.
        if(TableHelper.hasTableAt(doc, startOffset) && TableHelper.hasTableAt(doc, startOffset == endOffset ? startOffset : endOffset - 1)){
            endOffset = startOffset;
        }
        // Both offsets become layout-cache anchors so they follow later document edits.
        // onEditAreaEnter reads them with getPosition and removes them.
        this.startIndex = doc.getLayoutCache().insert(startOffset, true);
        this.endIndex = doc.getLayoutCache().insert(endOffset, true);
        // For resettable modes a non-zero mode is saved in scale and the editor switches to mode
        // 0. A mode already at 0 stores 0, so onEditAreaEnter restores nothing.
        if(EditorHelper.isResettableMode(panel.getMode())){
            if(panel.getMode() != 0){
                scale = panel.getMode();
                panel.getController().setMode(panel, 0);
            } else{
                scale = 0;
            }
        }
        CaretState caret = panel.getCaret();
        if(dragging){
            point = caret.getCaretPoint();
        }
        IShapeMediator shapeMgr = panel.getShapeMediator();
        if(shapeMgr != null){
            CommentSorter comp = (CommentSorter)panel.getDocument().getHandler(3);
            ISolidObject object;
            // If a comment object is being edited, stopping that edit is the only shape step; the
            // current selection is neither remembered nor cleared.
            if((object = comp.findEditingObject(panel)) != null){
                shapeMgr.getView().stopEdit(object);
            } else{
                ISolidObject[] selectedObjects = shapeMgr.getSelectedObjectsAndComment(2);
                if(selectedObjects != null){
                    if(selectedObjects.length == 1 && !isSkippableObject(selectedObjects[0])){
                        // While the DocumentPane's popup is visible the edit is not stopped. The
                        // object is remembered in solid instead.
                        boolean popupVisible = false;
                        if(panel instanceof DocumentPane){
                            DocumentPane comp1 = (DocumentPane)panel;
                            popupVisible = comp1.getPopupHelper().visible;
                        }
                        if(shapeMgr.getView().getEditMode() != 0 && !popupVisible){
                            shapeMgr.getView().stopEdit();
                        } else{
                            solid = selectedObjects[0];
                        }
                    } else{
                        // Several objects, or a skippable lone one, leave the owner of the first
                        // object as the one to reselect later.
                        solid = BarcodeUtils.getOwnerObject(selectedObjects[0]);
                    }
                    selectedObjects = shapeMgr.getSelectedObjectsAndComment(0);
                    if(selectedObjects != null){
                        for(int i = 0; i < selectedObjects.length; i++){
                            if(!isSkippableObject(selectedObjects[i])){
                                shapeMgr.deSelect(selectedObjects[i]);
                            }
                        }
                    }
                }
            }
        }
        LinkRemover.clearLinks(panel);
        // Same position lookup as selectAtPoint: view point divided by zoom, nearest valid
        // position, then the table anchor when the cell value is 1 or 2.
        float scale = EditorHelper.getBorderService().getZoom(panel);
        panel.getEditorUI().getRenderer().setScrollPosition(point.x, point.y);
        long pos = LayoutUtils.getPositionAt(panel, point.x / scale, point.y / scale, busy);
        pos = ShapeLayoutUtil.findNearestPosition(panel.getDocument(), pos);
        CellRef cell = doc.getNodeAt(pos).getPosition();
        CellFormat format = doc.getEditor();
        int align = format.getValue386(cell);
        boolean tb = align == 2 || align == 1;
        ShapeNode table = TableHelper.getTableAt(pos, doc);
        if(tb && table != null){
            pos = table.getAnchorPosition();
        }
        if(panel instanceof DocumentPane){
            DocumentPane comp = (DocumentPane)panel;
            if(comp.isImeActive()){
                DocumentGuard range = comp.getImeHandler();
                if(range.getRangeList().size() == 0){
                    range.setRange(pos, pos);
                }
            }
        }
        caret.moveTo(pos, false);
        panel.repaint();
        panel.getController().updateView(panel, 15);
        // Undoes what onEditAreaEnter set for layout modes. Mode -1 becomes editable with tool bar
        // 2 visible. Mode 1 saves the current auto spacing on the parent and turns it off. Both
        // then report 100% and refresh the sheet.
        if(context.getModeInfo().mode != 0){
            // Here the parent layout is assumed to be a RulerView.
            RulerView parent = (RulerView)EditorHelper.getParentLayout(panel);
            if(context.getModeInfo().mode == -1){
                panel.setEditable(true);
                caret.moveTo(pos, false);
                EditorHelper.setAutoSpacing(context, false);
                panel.getCursorSettings().setCursorType(1);
                panel.getStateHolder().setState(RulerView.STATE_EDIT);
                panel.getEntries().clear();
                context.toolBars.setVisible(2, true);
            } else if(context.getModeInfo().mode == 1){
                parent.setAutoSpacing(EditorHelper.isAutoSpacing(context));
                EditorHelper.setAutoSpacing(context, false);
            }
            EditorHelper.notifyStatus(panel, "100%", false);
            parent.refreshSheet(panel, parent.getSheetIndex());
        }
        panel.refreshState();
        // For each of the two attribute families, the index found for it is added and registered,
        // unless the document's id list, used only when cells are enabled, already holds it. For
        // example, list {3, -1, 7} with index 7 skips the add. With a null list any index other
        // than -1 is added.
        int family = doc.findAttrOps(1152921504606846976L);
        int attr1 = format.getAttr307Index(family);
        int[] list = EditorHelper.isCellEnabled(doc) ? format.getIdList(doc) : null;
        if(list != null){
            for(int i = 0; i < list.length; i++){
                if(list[i] != -1 && list[i] == attr1){
                    attr1 = -1;
                    break;
                }
            }
        }
        if(attr1 != -1){
            format.addCode(attr1);
            format.registerStyle(attr1);
        }
        // Same check as above for the second family. It reuses the id list fetched once for both.
        family = doc.findAttrOps(2305843009213693952L);
        int attr2 = format.getAttr307Index(family);
        if(list != null){
            for(int i = 0; i < list.length; i++){
                if(list[i] != -1 && list[i] == attr2){
                    attr2 = -1;
                    break;
                }
            }
        }
        if(attr2 != -1){
            format.addCode(attr2);
            format.registerStyle(attr2);
        }
        // Defers the styled-attribute panel refresh until the current event has been handled.
        StyledAttrPanel.refreshLater(context);
    }

    /**
     * Handle preview enter event.
     */
    @Override
    protected void onPreviewEnter() {
        // Records the mode before any layout change so later steps see the preview's mode code.
        panel.setModeCode(context.getModeInfo().mode);
        panel.clearPendingSelection();
        // The parent view is a DocumentPanel whose sheet context is a RulerView. The RulerView
        // holds everything saved here for onPreviewExit to restore.
        DocumentPanel base = (DocumentPanel)EditorHelper.getParentDocView(panel);
        RulerView parent = (RulerView)base.getSheetContext();
        TextEditor left = base.getLeftEditor();
        TextEditor right = base.getRightEditor();
        // The divider stays hidden for the whole preview. onPreviewExit shows it again.
        base.getDivider().setVisible(false);
        TextEditor main = base.getMainEditor();
        parent.setScaleMode(context.getProperties().getInt(341));
        // The ruler view is visible only when the main editor's flow mode is 0.
        if(main.getFlowMode() == 0){
            parent.setVisible(true);
        } else{
            parent.setVisible(false);
        }
        // Saves the left editor's mode (through setLeftMargin), its viewport location and its five
        // caret styles into the row flags. onPreviewExit puts them back in the same order.
        if(left != null){
            parent.setLeftMargin(left.getMode());
            Container cont = left.getParent();
            if(cont != null && (cont instanceof ScrollViewport)){
                ScrollViewport comp2 = (ScrollViewport)cont;
                parent.setStartPoint(comp2.getViewLocation());
            }
            boolean[] flags = parent.getRowFlags();
            flags[0] = left.isCaretStyleA();
            flags[1] = left.isCaretStyleF();
            flags[2] = left.isCaretStyleC();
            flags[3] = left.isCaretStyleB();
            flags[4] = left.isCaretStyleE();
        }
        // Saves the right editor's state the same way, into the top margin, end point and column
        // flags.
        if(right != null){
            parent.setTopMargin(right.getMode());
            Container cont = right.getParent();
            if(cont != null && (cont instanceof ScrollViewport)){
                ScrollViewport comp2 = (ScrollViewport)cont;
                parent.setEndPoint(comp2.getViewLocation());
            }
            boolean[] flags = parent.getColumnFlags();
            flags[0] = right.isCaretStyleA();
            flags[1] = right.isCaretStyleF();
            flags[2] = right.isCaretStyleC();
            flags[3] = right.isCaretStyleB();
            flags[4] = right.isCaretStyleE();
        }
        long[] ls = main.getSelections();
        ISolidObject[] selectedObjects = panel.getShapeMediator().getSelectedObjectsAndComment(0);
        // In a split view the selection is saved as one of three things: the selected objects with
        // keys cleared, a caret-only key array {1, -1, dot, dot}, or the selection array with
        // marker -1. onPreviewExit moves the caret to element 2 of the keys, so a caret at 57 is
        // restored to 57.
        if(!base.isSingleView()){
            if(selectedObjects != null){
                parent.setKeys(null);
                parent.setObjects(selectedObjects);
            } else if(ls == null){
                long caretPos = main.getCaret().getDot();
                parent.setKeys(new long[] { 1, -1, caretPos, caretPos, });
            } else{
                parent.setKeys(ls);
                parent.setMarker(-1L);
            }
        }
        // A split view saves its divider ratio as the zoom, marks the ruler active and toggles the
        // expanded state. A single view stores zoom -1 and is marked inactive, which makes
        // onPreviewExit skip the divider.
        if(!base.isSingleView()){
            parent.setActive(true);
            parent.setZoom(base.getDividerRatio());
            base.setExpanded(!base.isExpanded());
        } else{
            parent.setZoom(-1.0F);
            parent.setActive(false);
        }
        /* Keep the view mode across the mode change. */
        int mviewMode = main.getViewState().getViewMode();
        // The test is taken before ModeAction switches the editor to mode 0, because the mode is
        // different afterwards. Only mode 25 with view mode 1, 2 or 23 has its view mode
        // re-applied.
        boolean flag = main.getMode() == 25;
        flag = flag && (mviewMode == 1 || mviewMode == 2 || mviewMode == 23);
        if(main.getMode() != 0){
            main.setAction(new ModeAction(main, 0));
        }
        if(flag){
            main.getViewState().setViewMode(mviewMode);
        }
        // A refresh is needed when the caret's type bits are 1 or 2, or the pane is in editing
        // mode.
        long runKind = BitMaskUtil.getTypeBits(main.getCaret().getDot());
        if(runKind == 1L || runKind == 2L || panel.isEditingMode()){
            main.getController().refresh(main, false);
        }
        // Auto spacing is on for the preview and turned off again in onPreviewExit.
        EditorHelper.setAutoSpacing(context, true);
        DocumentModel doc = main.getDocument();
        // Saves the layout flags into the ruler's cell flags before the preview layout is built.
        // onRelease reads them back.
        onPrepare(main);
        // A pending table in a supported document has field types 76 and 80 updated before the
        // sub-document is cloned.
        if(context.getLayoutFlags().isPendingTable() && DocumentHelper2.isSupported(doc)){
            FieldManager mgr = (FieldManager)doc.getHandler(5);
            mgr.updateTypes(new int[] { 76, 80, });
        }
        /* Create clone of document. */
        Object setup = null;
        // The preview lays out a sub-document made from the live document with editor index -1, in
        // print mode 1 with print settings 1. Edits to objects below are applied to this copy.
        PrintController controller = new PrintController(context, 1);
        PrintSettings printSettings = controller.getSettingsFor(1);
        WpDocument tdoc = (WpDocument)doc;
        tdoc = (WpDocument)tdoc.createSubDocument(true);
        tdoc.getEditor().setIndex(-1);
        PrintLayoutView task = createLayoutTask(main, false, tdoc);
        task.setPrintMode((byte)1, printSettings);
        // The current container is saved as the ruler's page holder. onPreviewExit reattaches it
        // and disposes the container that replaces it here.
        Container2 cont = main.getEditorUI().getRenderer().getContainer();
        parent.setPageHolder(cont);
        EditorHelper.getNavigationService().bindContainer(panel, cont);
        // The print layout becomes node 0 of the renderer. Navigation is then bound to both the
        // live document and the preview copy.
        main.getEditorUI().getRenderer().attachNode((byte)0, task);
        EditorHelper.getNavigationService().bindDocument(panel, doc, panel.getEditorUI().getRenderer());
        EditorHelper.getNavigationService().bindDocument(panel, tdoc, panel.getEditorUI().getRenderer());
        ((DocumentPane)main).setSubDocument(tdoc);
        main.getEditorUI().getRenderer().setDocument(tdoc);
        // The inactive layer is read back by onPreviewExit to decide whether object positions are
        // restored.
        main.getEditorUI().getLayer().setLayerActive(false);
        DoorData adata = doc.getDocument();
        ShapeView sview = panel.getShapeMediator().getView();
        // A shape view in edit mode 2 stops editing before the objects are laid out again.
        if(sview != null && sview.getEditMode() == 2){
            sview.stopEdit();
        }
        /* Remember object positions (in hundredths) so they can be restored when the preview is left. */
        int tnum = CellLookup.getValueCount(adata, 49);
        // Each buffer is created once, with four ints per object, and reused. onPreviewExit
        // empties it rather than discarding it.
        if(bufferA == null && tnum > 0){
            bufferA = new IntList(tnum * 4);
        }
        Vector v = null;
        try{
            for(int i = 0; i < tnum; i++){
                ISolidObject object = (ISolidObject)adata.getIndexed(49, i);
                boolean linked = false;
                if(object != null){
                    Point2D p0 = object.getLocationPoint();
                    // Slots i*4 to i*4+3 hold the location point and the x/y values, each
                    // multiplied by 100 and cut to an int. For example 12.345 is stored as 1234
                    // and later restored as 12.34.
                    bufferA.insert((int)(p0.getX() * 10000 / 100.0), i * 4);
                    bufferA.insert((int)(p0.getY() * 10000 / 100.0), i * 4 + 1);
                    bufferA.insert((int)(object.getX() * 10000 / 100.0f), i * 4 + 2);
                    bufferA.insert((int)(object.getY() * 10000 / 100.0f), i * 4 + 3);
                }
                if(object != null){
                    SolidContentInterface pdata = object.getDataByPointer();
                    // Linked text content is applied without syncing, and its root is collected
                    // once. Each root is synced after the loop, so a chain of linked objects is
                    // synced only once rather than per member.
                    if(pdata instanceof TextContent){
                        if(ObjectRenderUtil.isLinked(object)){
                            if(v == null){
                                v = new Vector();
                            }
                            ((TextContent)pdata).applyEdit(tdoc, false, false);
                            ISolidObject root = BorderUtil.getRootObject(object);
                            if(!v.contains(root)){
                                v.add(root);
                            }
                            linked = true;
                        } else{
                            ((TextContent)pdata).applyEditSync(tdoc, false);
                        }
                    }
                    if(!linked){
                        /* Process view effects. */
                        boolean flag3 = ShapeUtils.suppressRefresh;
                        ShapeUtils.suppressRefresh = true;
                        boolean hasSupported = true;
                        // A group is updated only if at least one of its members is a supported
                        // object.
                        if(object.isGroup()){
                            hasSupported = false;
                            ISolidObject[] subs = ((GroupShape)object).getObjects();
                            for(ISolidObject sub : subs){
                                if(ShapeObjectUtils.isSupportedObject(sub)){
                                    hasSupported = true;
                                }
                            }
                        }
                        if(hasSupported){
                            ShapeUtils.updateView(object, sview);
                        }
                        ShapeUtils.suppressRefresh = flag3;
                    }
                }
            }
            if(v != null){
                int sz = v.size();
                for(int i = 0; i < sz; i++){
                    ISolidObject root = (ISolidObject)v.get(i);
                    ((TextContent)root.getDataByPointer()).applyEditSync(tdoc, false);
                }
            }
        } catch(Exception e){
        }
        // Item tables 65 and 62 are snapshotted the same way into bufferB and bufferC, without the
        // linked-text grouping.
        tnum = CellLookup.getValueCount(adata, 65);
        if(bufferB == null && tnum > 0){
            bufferB = new IntList(tnum * 4);
        }
        for(int i = 0; i < tnum; i++){
            ISolidObject object = (ISolidObject)adata.getIndexed(65, i);
            if(object != null){
                Point2D p0 = object.getLocationPoint();
                bufferB.insert((int)(p0.getX() * 10000 / 100.0), i * 4);
                bufferB.insert((int)(p0.getY() * 10000 / 100.0), i * 4 + 1);
                bufferB.insert((int)(object.getX() * 10000 / 100.0f), i * 4 + 2);
                bufferB.insert((int)(object.getY() * 10000 / 100.0f), i * 4 + 3);
            }
            if(object != null){
                SolidContentInterface pdata = object.getDataByPointer();
                if(pdata instanceof TextContent){
                    ((TextContent)pdata).applyEditSync(tdoc, false);
                }
            }
            boolean flg = ShapeUtils.suppressRefresh;
            ShapeUtils.suppressRefresh = true;
            ShapeUtils.updateView(object, sview);
            ShapeUtils.suppressRefresh = flg;
        }
        tnum = CellLookup.getValueCount(adata, 62);
        if(bufferC == null && tnum > 0){
            bufferC = new IntList(tnum * 4);
        }
        for(int i = 0; i < tnum; i++){
            ISolidObject object = (ISolidObject)adata.getIndexed(62, i);
            if(object != null){
                Point2D p0 = object.getLocationPoint();
                bufferC.insert((int)(p0.getX() * 10000 / 100.0), i * 4);
                bufferC.insert((int)(p0.getY() * 10000 / 100.0), i * 4 + 1);
                bufferC.insert((int)(object.getX() * 10000 / 100.0f), i * 4 + 2);
                bufferC.insert((int)(object.getY() * 10000 / 100.0f), i * 4 + 3);
            }
            if(object != null){
                SolidContentInterface pdata = object.getDataByPointer();
                if(pdata instanceof TextContent){
                    ((TextContent)pdata).applyEditSync(tdoc, false);
                }
            }
            boolean flg = ShapeUtils.suppressRefresh;
            ShapeUtils.suppressRefresh = true;
            ShapeUtils.updateView(object, sview);
            ShapeUtils.suppressRefresh = flg;
        }
        // After the objects are updated, the layout is synced, the caret is hidden and onCommit
        // applies mode-specific finishing before the final layout.
        LayoutUtils.syncLayout(panel, panel);
        main.getCaret().setVisibleFlag(false);
        onCommit(main);
        main.setPendingFlag(false);
        main.finishLayout();
        // The panel refresh is posted to run later rather than inside this layout pass.
        scheduleRefresh(main);
    }

    /**
     * Prepare mode.
     *
     * @param panel editor
     */
    @Override
    protected void onPrepare(TextEditor panel) {
        // Must run before onRelease, which restores from the flags saved here.
        DocumentModel doc = panel.getDocument();
        RulerView parent = (RulerView)EditorHelper.getParentLayout(panel);
        // Cell flags 0 to 4 hold layout flags A, B, C, D and E of the document.
        boolean[] flags = parent.getCellFlags();
        flags[0] = context.getLayoutFlags().getFlagA();
        flags[1] = context.getLayoutFlags().getFlagB();
        flags[2] = context.getLayoutFlags().getFlagC();
        flags[3] = context.getLayoutFlags().getFlagD();
        flags[4] = context.getLayoutFlags().getFlagE((WpDocument)doc);
        // In mode 1 the flags are turned off for the preview. Flag 461 is changed through an
        // attribute set while the edit lock is held, so the change is not handled as a user edit.
        if(context.getModeInfo().mode == 1){
            doc.getEditLock().setLocked(true);
            context.getLayoutFlags().setFlagA(context, false);
            context.getLayoutFlags().setFlagB(context, false);
            context.getLayoutFlags().setFlagC(context, false);
            context.getLayoutFlags().setFlagD(context, false);
            AttributeSet2 attr = new AttributeSet2();
            doc.getEditor().setFlag461(attr, false);
            doc.setDocumentAttributes(attr, false);
            doc.getEditLock().setLocked(false);
        }
        // All five caret styles are zeroed. The originals were saved into row or column flags by
        // onPreviewEnter.
        panel.setCaretStyleA(0);
        panel.setCaretStyleF(0);
        panel.setCaretStyleC(0);
        panel.setCaretStyleB(0);
        panel.setCaretStyleE(0);
    }

    /**
     * Finish mode.
     *
     * @param panel editor
     */
    @Override
    protected void onCommit(TextEditor panel) {
        // Mode -1 builds page layout info from the sheet model and makes the editor read-only.
        // Mode 1 selects the caret position of the handler's own editor, not the editor passed in.
        if(context.getModeInfo().mode == -1){
            SheetContext parent = EditorHelper.getParentLayout(panel);
            parent.setLayoutInfo(LayoutUtils.createPageHolder(panel, parent.getSheetModel()));
            panel.setEditable(false);
            panel.getStateHolder().setState(RulerView.STATE_READ);
            panel.getEntries().clear();
        } else if(context.getModeInfo().mode == 1){
            long pos = SelectionUtil.getCaretPosition(this.panel);
            this.panel.getCaretHelper().getSelector().selectPosition(pos);
        }
    }

    /**
     * Restore the layout flags saved by onPrepare.
     *
     * @param panel editor
     */
    @Override
    protected void onRelease(TextEditor panel) {
        // Writes back every flag saved by onPrepare, whatever the mode, under the edit lock, as
        // onPrepare does. Values onPrepare did not change are rewritten unchanged.
        DocumentModel doc = panel.getDocument();
        doc.getEditLock().setLocked(true);
        RulerView parent = (RulerView)EditorHelper.getParentLayout(panel);
        boolean[] flags = parent.getCellFlags();
        context.getLayoutFlags().setFlagA(context, flags[0]);
        context.getLayoutFlags().setFlagB(context, flags[1]);
        context.getLayoutFlags().setFlagC(context, flags[2]);
        context.getLayoutFlags().setFlagD(context, flags[3]);
        AttributeSet2 attr = new AttributeSet2();
        doc.getEditor().setFlag461(attr, flags[4]);
        doc.setDocumentAttributes(attr, false);
        doc.getEditLock().setLocked(false);
    }

    /**
     * Schedule refresh.
     *
     * @param panel editor
     */
    @Override
    protected void scheduleRefresh(TextEditor panel) {
        // Posts a ViewRefreshTask for this handler and editor to the Swing event queue, so it runs
        // after the current event has finished.
        SwingUtilities.invokeLater(new ViewRefreshTask(this, panel));
    }

    /**
     * Refresh editor.
     *
     * @param panel editor
     */
    @Override
    protected void refreshPanel(TextEditor panel) {
        // Revalidates the handler's own editor and its parent view. The zoom written to property
        // 294 is read from the editor passed in.
        this.panel.revalidate();
        EditorHelper.getParentDocView(this.panel).revalidate();
        float scale = EditorHelper.getBorderService().getZoom(panel);
        context.getProperties().setFloat(294, scale);
        SheetContext parent = EditorHelper.getParentLayout(this.panel);
        if(parent != null){
            // Page info is built only when the parent has no status text.
            if(parent.getStatusText() == null){
                parent.setPageInfo(parent.buildSheet(panel));
            }
        }
    }

    /**
     * Handle preview exit event.
     */
    @Override
    protected void onPreviewExit() {
        // Restoring the layout flags comes first, before the preview layout is finalised and the
        // live document returns.
        panel.setModeCode(context.getModeInfo().mode);
        DocumentModel doc = panel.getDocument();
        onRelease(panel);
        DocumentPanel base = (DocumentPanel)EditorHelper.getParentDocView(panel);
        RulerView parent = (RulerView)base.getSheetContext();
        LayoutUtils.finalizeLayout(panel, panel);
        // The preview container is taken before the renderer switches back and is disposed at the
        // end.
        Container2 cont = panel.getEditorUI().getRenderer().getContainer();
        EditorHelper.getNavigationService().unbindEditor(panel);
        ((DocumentPane)panel).setSubDocument(null);
        panel.getEditorUI().getRenderer().setDocument(doc);
        // The container saved by onPreviewEnter becomes node 0 of the renderer again.
        Container2 saved = parent.getPageHolder();
        if(saved != null){
            panel.getEditorUI().getRenderer().attachNode((byte)0, (LayoutNode)saved);
        }
        EditorHelper.getNavigationService().bindDocument(panel, doc, panel.getEditorUI().getRenderer());
        panel.finishSelection();
        panel.clearPendingSelection();
        // Object positions are restored only when the layer is inactive and no pending-table
        // update ran. Otherwise the layout is cleared and the snapshots are thrown away.
        boolean flag = panel.getEditorUI().getLayer().isLayerActive();
        if(context.getLayoutFlags().isPendingTable() && DocumentHelper2.isSupported(doc)){
            FieldManager mgr = (FieldManager)doc.getHandler(5);
            mgr.updateTypes(new int[] { 76, 80, });
            flag = true;
        }
        if(!flag){
            DoorData adata = doc.getDocument();
            ShapeView sview = panel.getShapeMediator().getView();
            try{
                int tnum = CellLookup.getValueCount(adata, 49);
                Vector v = null;
                // Edits are applied back to the live document, with the same linked-root grouping
                // as onPreviewEnter.
                for(int i = 0; i < tnum; i++){
                    ISolidObject object = (ISolidObject)adata.getIndexed(49, i);
                    if(object != null){
                        SolidContentInterface pdata = object.getDataByPointer();
                        if(pdata instanceof TextContent){
                            if(ObjectRenderUtil.isLinked(object)){
                                if(v == null){
                                    v = new Vector();
                                }
                                ((TextContent)pdata).applyEdit(doc, false, false);
                                ISolidObject root = BorderUtil.getRootObject(object);
                                if(!v.contains(root)){
                                    v.add(root);
                                }
                            } else{
                                ((TextContent)pdata).applyEditSync(doc, false);
                            }
                        }
                    }
                    boolean flag3 = ShapeUtils.suppressRefresh;
                    ShapeUtils.suppressRefresh = true;
                    if(object != null){
                        // Only top-level objects get their saved position back. Each int is
                        // divided by 100, so 1234 becomes 12.34.
                        if(object.getParentObject() == null){
                            object.setLocationPoint(new Point2D.Float(bufferA.get(i * 4) / 100.0f, bufferA.get(i * 4 + 1) / 100.0f));
                            object.setXY(bufferA.get(i * 4 + 2) / 100.0f, bufferA.get(i * 4 + 3) / 100.0f);
                            /* Update view. */
                            ShapeUtils.updateView(object, sview);
                        }
                    }
                    ShapeUtils.suppressRefresh = flag3;
                }
                if(v != null){
                    int sz = v.size();
                    for(int i = 0; i < sz; i++){
                        ISolidObject root = (ISolidObject)v.get(i);
                        ((TextContent)root.getDataByPointer()).applyEditSync(doc, false);
                    }
                }
            } catch(Exception e){
            }
            // Emptying the buffer lets the next onPreviewEnter fill it again from slot 0.
            if(bufferA != null){
                bufferA.removeRange(0, bufferA.size());
            }
            // Tables 65 and 62 are restored the same way from bufferB and bufferC.
            int tnum = CellLookup.getValueCount(adata, 65);
            for(int i = 0; i < tnum; i++){
                ISolidObject object = (ISolidObject)adata.getIndexed(65, i);
                if(object != null){
                    SolidContentInterface pdata = object.getDataByPointer();
                    if(pdata instanceof TextContent){
                        ((TextContent)pdata).applyEditSync(doc, false);
                    }
                }
                boolean flg = ShapeUtils.suppressRefresh;
                ShapeUtils.suppressRefresh = true;
                if(object != null){
                    if(object.getParentObject() == null){
                        object.setLocationPoint(new Point2D.Float(bufferB.get(i * 4) / 100.0f, bufferB.get(i * 4 + 1) / 100.0f));
                        object.setXY(bufferB.get(i * 4 + 2) / 100.0f, bufferB.get(i * 4 + 3) / 100.0f);
                        /* Update view. */
                        ShapeUtils.updateView(object, sview);
                    }
                }
                ShapeUtils.suppressRefresh = flg;
            }
            if(bufferB != null){
                bufferB.removeRange(0, bufferB.size());
            }
            tnum = CellLookup.getValueCount(adata, 62);
            for(int i = 0; i < tnum; i++){
                ISolidObject object = (ISolidObject)adata.getIndexed(62, i);
                if(object != null){
                    SolidContentInterface pdata = object.getDataByPointer();
                    if(pdata instanceof TextContent){
                        ((TextContent)pdata).applyEditSync(doc, false);
                    }
                }
                boolean flg = ShapeUtils.suppressRefresh;
                ShapeUtils.suppressRefresh = true;
                if(object != null){
                    if(object.getParentObject() == null){
                        object.setLocationPoint(new Point2D.Float(bufferC.get(i * 4) / 100.0f, bufferC.get(i * 4 + 1) / 100.0f));
                        object.setXY(bufferC.get(i * 4 + 2) / 100.0f, bufferC.get(i * 4 + 3) / 100.0f);
                        /* Update view. */
                        ShapeUtils.updateView(object, sview);
                    }
                }
                ShapeUtils.suppressRefresh = flg;
            }
            if(bufferC != null){
                bufferC.removeRange(0, bufferC.size());
            }
        } else{
            // On this path the saved positions are dropped without being applied.
            SelectionUtil.clearLayout(panel);
            if(bufferA != null){
                bufferA.removeRange(0, bufferA.size());
            }
            if(bufferB != null){
                bufferB.removeRange(0, bufferB.size());
            }
            if(bufferC != null){
                bufferC.removeRange(0, bufferC.size());
            }
        }
        EditorHelper.setAutoSpacing(context, false);
        base.getDivider().setVisible(true);
        // An active ruler puts the divider back at the saved ratio of the panel size. Orientation
        // 0 uses the height and 1 the width, so a height of 600 with ratio 0.5 gives 300. Any
        // other orientation gives 0.
        if(parent.isActive()){
            int locate = 0;
            if(base.getOrientation() == 0){
                locate = base.getHeight();
            } else if(base.getOrientation() == 1){
                locate = base.getWidth();
            }
            base.setDividerLocation((int)(locate * parent.getZoom()));
        }
        TextEditor left = base.getLeftEditor();
        // The left editor's mode comes back from the value saved through setLeftMargin, and only
        // when it differs.
        if((left != null) && (left.getMode() != parent.getLeftMargin())){
            left.getController().setMode(left, parent.getLeftMargin());
        }
        TextEditor right = base.getRightEditor();
        int mviewMode = right.getViewState().getViewMode();
        // Mirrors onPreviewEnter: mode 25 with view mode 1, 2 or 23 gets its view mode back after
        // setMode.
        boolean mflag = parent.getTopMargin() == 25;
        mflag = mflag && (mviewMode == 1 || mviewMode == 2 || mviewMode == 23);
        if((right != null) && (right.getMode() != parent.getTopMargin())){
            right.getController().setMode(right, parent.getTopMargin());
        }
        if(mflag){
            right.getViewState().setViewMode(mviewMode);
        }
        // Focus returns to the left or right editor according to the ruler's side setting.
        if(parent.isLeftSide()){
            base.selectEditor(left);
        } else{
            base.selectEditor(right);
        }
        if(!base.isSingleView()){
            // Saved keys are restored as a position (element 2) and a range array. Otherwise the
            // saved objects are reselected. Keys win when both are present.
            long[] ls = parent.getKeys();
            ISolidObject[] objects = parent.getObjects();
            if(ls != null){
                AutoFormatAction.updateSelectionAt(base.getMainEditor(), ls[2]);
                base.getMainEditor().setRangeArray(ls);
                SelectionUtil.refreshView(base.getMainEditor());
            } else if(objects != null){
                for(int i = 0; i < objects.length; i++){
                    base.getMainEditor().getShapeMediator().select(objects[i], false);
                }
            }
        }
        if(left != null){
            // Viewports return to their saved locations. Caret style flags map true to 1 and false
            // to 0.
            ScrollViewport comp2 = (ScrollViewport)left.getParent();
            comp2.setViewPosition(parent.getStartPoint());
            boolean[] flags = parent.getRowFlags();
            left.setCaretStyleA(flags[0] ? 1 : 0);
            left.setCaretStyleF(flags[1] ? 1 : 0);
            left.setCaretStyleC(flags[2] ? 1 : 0);
            left.setCaretStyleB(flags[3] ? 1 : 0);
            left.setCaretStyleE(flags[4] ? 1 : 0);
        }
        if(right != null){
            ScrollViewport comp2 = (ScrollViewport)right.getParent();
            comp2.setViewPosition(parent.getEndPoint());
            boolean[] flags = parent.getColumnFlags();
            right.setCaretStyleA(flags[0] ? 1 : 0);
            right.setCaretStyleF(flags[1] ? 1 : 0);
            right.setCaretStyleC(flags[2] ? 1 : 0);
            right.setCaretStyleB(flags[3] ? 1 : 0);
            right.setCaretStyleE(flags[4] ? 1 : 0);
        }
        EditorHelper.getBorderService().applyBorderInfo(parent.getBorderInfo(), base.getMainEditor());
        IShapeMediator shapeMgr = base.getMainEditor().getShapeMediator();
        // The caret shows when nothing is selected or a shape is being edited. Otherwise the
        // mediator is synchronised to the selection and the caret is hidden.
        if(shapeMgr.getSelectedObjects() == null || shapeMgr.getView().isEditing()){
            base.getMainEditor().getCaret().setVisibleFlag(true);
        } else{
            shapeMgr.synchronizeState(shapeMgr.getSelectedObjects());
            base.getMainEditor().getCaret().setVisibleFlag(false);
        }
        base.doLayout();
        CaretState caret = base.getMainEditor().getCaret();
        // Moving the caret to its own dot after layout places it against the restored layout.
        caret.moveCaret(caret.getDot(), false);
        if(cont != null){
            cont.dispose();
        }
    }

    /**
     * Create new layout node block.
     *
     * @param panel editor
     * @param userDoc use user document
     * @param doc document
     * @return layout node block
     */
    protected PrintLayoutView createLayoutTask(TextEditor panel, boolean userDoc, DocumentModel doc) {
        // Protected factory for the preview layout. A subclass can override it to supply a
        // different PrintLayoutView.
        return new PrintLayoutView(panel.getEditorUI().getRenderer(), userDoc, doc);
    }

    /**
     * Test whether position has to be skipped.
     *
     * @param pos position
     * @return true if position has to be skipped, false otherwise
     */
    private boolean isSkippablePosition(long pos) {
        // Positions with either of the first two type-bit values are skipped. For the third value,
        // the object at the position decides, tested by its own position's bits. Any other case,
        // or no object found, is not skipped.
        long aflag = TextEditUtil.getTypeBits(pos);
        if(aflag == 1152921504606846976L || aflag == 2305843009213693952L){
            return true;
        } else if(aflag == 5764607523034234880L){
            ISolidObject object = BorderUtil.getObjectAt(panel, pos);
            if(object != null){
                long flag = TextEditUtil.getTypeBits(ShapeLayoutUtil.getPositionOf(panel.getDocument(), object));
                return (flag == 1152921504606846976L || flag == 2305843009213693952L);
            }
        }
        return false;
    }

    /**
     * Test whether object has to be skipped.
     *
     * @param object object
     * @return true if object has to be skipped, false otherwise
     */
    private boolean isSkippableObject(ISolidObject object) {
        // An object is skipped exactly when its document position is skipped.
        return isSkippablePosition(ShapeLayoutUtil.getPositionOf(panel.getDocument(), object));
    }

    /**
     * Select adjacent object.
     *
     * @param startOffset start position
     * @param endOffset end position
     * @param object object
     */
    private void selectAdjacentObject(long startOffset, long endOffset, ISolidObject object) {
        // Acts only when the range spans exactly one position, such as 10..11 or 11..10. Both use
        // position 10.
        if(Math.abs(startOffset - endOffset) == 1){
            long min = Math.min(startOffset, endOffset);
            ISolidObject adjacent;
            if((adjacent = ShapeLayoutUtil.getObjectAt(panel.getDocument(), min)) != null){
                // An object anchored at that position is selected and the mediator is synchronised
                // to it.
                panel.getShapeMediator().select(adjacent, true);
                panel.getShapeMediator().synchronizeState(adjacent);
            }
            LayoutNode node = LayoutUtils.findLeafAt2(panel, min, false);
            // A leaf of type 24 or 25 is handled as a FlowItem and takes focus. Links are cleared,
            // and the passed object and its owner are shown as not selected in the shape view.
            if(node != null && (node.getType() == 24 || node.getType() == 25)){
                LinkRemover.clearLinks(panel);
                FlowItem item = (FlowItem)node;
                item.focused = true;
                if(object != null){
                    object.setSelected(panel.getShapeMediator().getView(), false);
                    ISolidObject owner = BarcodeUtils.getOwnerObject(object);
                    if(owner != null){
                        owner.setSelected(panel.getShapeMediator().getView(), false);
                    }
                }
            }
        }
    }
}
