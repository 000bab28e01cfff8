/*
 * Routes keyboard events from the slide view to editing, navigation and menu actions. keyPressed
 * yields to a running show controller, where End stops the run. It then blocks input when the
 * editor panel is missing or disabled, and skips navigation and deletion keys in read-only state.
 * After that it dispatches on the key code to the view's mediator, the slide or outline panels, or
 * the helper moveByKey. keyTyped turns a printable character into title editing when nothing is
 * selected. keyReleased restores the selection refresh and lock state that moveByKey changes while
 * arrow or page keys are held. An active chart control is offered each event before the main key
 * dispatch, and it ends handling by consuming the event.
 */
package app.slide.view;

import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.graphics.ISolidObject;

import app.shape.edit.ShapeUtils;
import app.shape.JalsaLioShape;
import app.shape.edit.ShapeController;
import app.shape.Comment2;
import app.clipboard.ShapeCursor;
import app.layout4.CommandRunner;
import app.pg.macro.support.SlideDao;
import app.border2.PGTableUtil;
import app.border2.TableHelper;
import app.view.layout.event.SlideEvent;
import app.editor.input.SelectionUtil;
import app.editor.input.TextContent;
import app.imagecache.DocumentModel;
import app.imagecache.SlideUtils;
import app.slide.layout.PresentationSlide;
import app.slide.layout.ShapeCollection;
import app.sheet.edit5.AttrApplier;
import app.slide.action.PageNavigator;
import app.grid.header.ViewScrollPane;
import app.assistant.ItemAssistant;
import app.doc.util.EditorHelper;
import app.doc.util.TextEditor;
import app.doc.model.TextRun;
import emo.chart.control.ChartControl;
import emo.system.AppContext2;

import java.awt.Point;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.geom.Point2D;

import javax.swing.KeyStroke;

/**
 * Keeps no state of its own besides the view; the state it shares across presses and releases
 * lives in the view and in the static fields of SlideUtils and SelectionUtil.
 */
public class KeyHandler implements KeyListener {

    /**
     * Every handler reads this view's mediator, editor, active control and controller; it is fixed
     * at construction.
     */
    final SlideView2 view;

    public KeyHandler(SlideView2 view) {
        this.view = view;
    }

    /**
     * Handles one key down. The branches of the main if-else chain exclude each other, so one of
     * them runs per key, but the Alt+Shift arrow block before the chain runs as well for the same
     * event.
     */
    public void keyPressed(KeyEvent e) {

        // While a show runs, every key press stops here and only End has an effect, stopping the
        // run; the event is not consumed, so other listeners still receive it.
        if (view.controller != null && view.controller.isRunning()) {
            if (e.getKeyCode() == KeyEvent.VK_END) {
                view.controller.stopRunning();
            }
            return;
        }
        DocumentModel model = (DocumentModel) view.getMediator().getModel();
        SlideEditorPanel slideEditorPanel = model.getViewport();
        // A missing panel or disabled input consumes the event, so later listeners see it as
        // handled.
        if (slideEditorPanel == null || !slideEditorPanel.isInputEnabled()) {
            e.consume();
            return;
        }
        int key = e.getKeyCode();

        AppContext2 sheetContext = slideEditorPanel.getApp();
        //屏幕只读状态不允许执行此类快捷键操作
        if (sheetContext.readOnly) {
            // Read-only state returns without consuming, and only for these keys; Enter has its
            // own read-only check further down, while Escape, F2, the format shortcuts and the
            // context menu still proceed.
            if (key == KeyEvent.VK_TAB || key == KeyEvent.VK_BACK_SPACE ||
                    key == KeyEvent.VK_UP || key == KeyEvent.VK_DOWN || key == KeyEvent.VK_LEFT || key == KeyEvent.VK_RIGHT
                    || key == KeyEvent.VK_PAGE_DOWN || key == KeyEvent.VK_PAGE_UP
                    || key == KeyEvent.VK_END || key == KeyEvent.VK_HOME || key == KeyEvent.VK_DELETE) {

                return;
            }

        }

        // Modifiers use the old-style masks from getModifiers; later branches compare the whole
        // mask with ==, so for example Ctrl+Shift+C matches only when no other modifier is held.
        int m = e.getModifiers();
        boolean ctrlDown = (m & KeyEvent.CTRL_MASK) != 0;
        boolean shiftDown = (e.getModifiers() & KeyEvent.SHIFT_MASK) != 0;
        boolean altDown = (m & KeyEvent.ALT_MASK) != 0;

        // Alt+Shift+Left/Right moves JalsaLio items only when no embedded control owns the keys;
        // this does not return, so the plain arrow branches below also run for the same event.
        if (altDown && shiftDown && view.activeControl == null) {
            ShapeController ctrl = (ShapeController) sheetContext.getShapeController();
            if (key == KeyEvent.VK_LEFT) {
                ISolidObject so = ctrl == null ? null : ctrl.getCurrentCanvas();
                if (so == null) {
                    // Falls back to the selected JalsaLio canvas when the shape controller has no
                    // current canvas.
                    so = sheetContext.getSelectionState().objectInfo.getSelectJalsaLioCanvas(null);
                }
                // Only a JalsaLio canvas is moved; the command receives the controller, the canvas
                // and the current selection, with the last flag false.
                if (so != null && so.isJalsaLio()) {
                    JalsaLioShape art = (JalsaLioShape) so;
                    ISolidObject[] selectedObjects = ctrl.getSelectedObjects();
                    CommandRunner.getInstance(sheetContext).moveLeft(ctrl, art, selectedObjects, false);
                }

            } else if (key == KeyEvent.VK_RIGHT) {
                // jalsaLio
                ISolidObject so = ctrl == null ? null : ctrl.getCurrentCanvas();
                if (so == null) {
                    so = sheetContext.getSelectionState().objectInfo.getSelectJalsaLioCanvas(null);
                }

                if (so != null && so.isJalsaLio()) {
                    JalsaLioShape art = (JalsaLioShape) so;
                    ISolidObject[] selectedObjects = ctrl.getSelectedObjects();
                    CommandRunner.getInstance(sheetContext).moveRight(ctrl, art, selectedObjects, false);
                }
            }
        }

        // The chart sees the event after the Alt+Shift handling; if it consumes the event, nothing
        // else in keyPressed runs.
        if (view.activeControl != null && (view.activeControl instanceof ChartControl)) {
            ((ChartControl) view.activeControl).processKeyEvent(e);
            if (e.isConsumed()) {
                return;
            }
        }

        if (key == KeyEvent.VK_TAB) {
            // Tab does nothing in mode 0 or while a popup is showing.
            int mode = slideEditorPanel.getCurrentMode();
            if (mode == 0 ||
                    slideEditorPanel.isPopupActive()) {
                return;
            }

            // Any modifier mask other than exactly Shift moves focus forward, so Ctrl+Shift+Tab
            // counts as forward; only plain Shift+Tab passes false.
            view.getMediator().focusNext(e.getModifiers() != KeyEvent.SHIFT_MASK);
        } else if (key == KeyEvent.VK_UP) {
            // Up and Down nudge the selected objects with direction codes 1 and 2; with no
            // selection they fall through to slide or outline navigation instead, a fallback that
            // Left and Right do not have.
            ISolidObject[] objs = view.getMediator().getSelectedObjects();
            if (objs != null) {
                view.getMediator().nudgeObjects(1, e.getModifiers());
                // The listener receives the array captured before the nudge.
                if (slideEditorPanel.hasEventListener()) {
                    slideEditorPanel.getEventListener().objectsMoved(model, objs);
                }
            } else {
                moveByKey(e, model, slideEditorPanel, key);
            }
        } else if (key == KeyEvent.VK_DOWN) {
            ISolidObject[] objs = view.getMediator().getSelectedObjects();
            if (objs != null) {
                view.getMediator().nudgeObjects(2, e.getModifiers());
                if (slideEditorPanel.hasEventListener()) {
                    slideEditorPanel.getEventListener().objectsMoved(model, objs);
                }
            } else {
                moveByKey(e, model, slideEditorPanel, key);
            }
        } else if (key == KeyEvent.VK_LEFT) {
            // Left and Right always call nudgeObjects with codes 3 and 4, even with no selection,
            // and fetch the selection only to report it to a registered listener.
            view.getMediator().nudgeObjects(
                    3, e.getModifiers());

            if (slideEditorPanel.hasEventListener()) {
                ISolidObject[] objs = view.getMediator().getSelectedObjects();
                slideEditorPanel.getEventListener().objectsMoved(model, objs);
            }

        } else if (key == KeyEvent.VK_RIGHT) {
            view.getMediator().nudgeObjects(
                    4, e.getModifiers());

            if (slideEditorPanel.hasEventListener()) {
                ISolidObject[] objs = view.getMediator().getSelectedObjects();
                slideEditorPanel.getEventListener().objectsMoved(model, objs);
            }

        } else if (key == KeyEvent.VK_DELETE || key == KeyEvent.VK_BACK_SPACE) {
            // Inside a text editor the key is replayed through the editor's keymap action for the
            // same key code with no modifiers, so Shift or Ctrl variants act like the plain key;
            // any exception from the lookup or the action is discarded.
            if (view.activeControl instanceof TextEditor) {
                TextEditor sel = (TextEditor) view.activeControl;
                try {
                    sel
                            .getKeymap()
                            .getAction(
                                    KeyStroke.getKeyStroke(e.getKeyCode(),
                                            0), sel)
                            .actionPerformed(null);
                } catch (Exception e1) {

                }
            } else {
                // Otherwise the selected objects are deleted and the resulting edit is handed to
                // the undo update under a fixed edit name.
                view.getMediator().fireUndoableEditUpdate(view.getMediator().deleteSelectObjects(), "\u6e05\u9664");
            }

        } else if (e.getKeyCode() == KeyEvent.VK_C
                && e.getModifiers() == (KeyEvent.CTRL_MASK | KeyEvent.SHIFT_MASK)) {
            // Ctrl+Shift+C and Ctrl+Shift+V copy and paste format; plain Ctrl+C or Ctrl+V matches
            // none of these branches.
            view.getMediator().copyFormatInfo();

        } else if (e.getKeyCode() == KeyEvent.VK_V
                && e.getModifiers() == (KeyEvent.CTRL_MASK | KeyEvent.SHIFT_MASK)) {
            view.getMediator().pasteFormatInfo();

        } else if (key == KeyEvent.VK_CONTEXT_MENU
                || (key == KeyEvent.VK_F10 && e.getModifiers() == KeyEvent.SHIFT_MASK)) {
            // The context-menu key or exactly Shift+F10 opens the shape popup anchored at the
            // leftmost selected object.
            ISolidObject[] selectedObjects = view.getMediator().getSelectedObjects();

            Point2D origin = new Point2D.Float();
            ISolidObject object = null;
            if (selectedObjects != null) {
                // Keeps the object with the smallest x and takes y from that same object, not the
                // smallest y overall; with objects at (50,80) and (30,200) the origin becomes
                // (30,200). On a tie the first object found is kept.
                float minx = Float.MAX_VALUE, miny = Float.MAX_VALUE;
                for (int i = 0; i < selectedObjects.length; i++) {

                    if (selectedObjects[i].getX() < minx) {
                        minx = selectedObjects[i].getX();
                        miny = selectedObjects[i].getY();
                        object = selectedObjects[i];
                    }
                }
                origin.setLocation(minx, miny);
            }
            // The popup point is truncated from the model-space origin; with no selection it is
            // (0,0) and the cursor object is null.
            Point current = new Point((int) origin.getX(),
                    (int) origin.getY());
            ShapeCursor contextmenu = ShapeCursor.create(object,
                    14, current);
            // The origin goes through modelToView with the view scale, the scale divided by the
            // width-height scale, and the view location, but the popup below uses current, which
            // was built before this call.
            ShapeUtils.modelToView(
                    origin,
                    view.getViewScale(),
                    view.getViewScale() / view.getWHScale(),
                    view.getViewLocation());

            IShapeMediator mediator = view.getMediator();
            // Mediator state is synchronized with the current selection before the popup is
            // requested.
            mediator.synchronizeState(mediator.getSelectedObjects());

            mediator.popupMenu(contextmenu.getObject(), contextmenu
                    .getHandleType(), current, false, false, view.getComponent());
        } else if (key == KeyEvent.VK_PAGE_DOWN || key == KeyEvent.VK_PAGE_UP) {
            moveByKey(e, model, slideEditorPanel, key);

        } else if (key == KeyEvent.VK_END || key == KeyEvent.VK_HOME) {

            // Home and End act only when the view itself is the source, so an editor that sends
            // these keys keeps its own handling.
            if (e.getSource() != view) {
                return;
            }

            int mode = slideEditorPanel.getCurrentMode();
            // Modes 2 and 9 move between slides through the normal or special panel; mode 5 moves
            // within the outline view; any other mode does nothing.
            if (mode == 2
                    || mode == 9) {
                int current = model.getLayerCount();
                // getLayerCount serves as the current slide index. Home is skipped when already at
                // 0, and End when already last: with 5 slides End runs only below index 4 and
                // selects index 4.
                if (key == KeyEvent.VK_HOME && current > 0) {
                    SlideDao.recordSlideSelection(0);
                    if (mode == 2) {
                        slideEditorPanel
                                .getNormalPanel().getEditor().selectSlide(0);
                    } else {
                        slideEditorPanel
                                .getSpecialPanel().selectSlide(0);
                    }
                    model
                            .setActionSink(new SlideEvent(model,
                                    105));
                } else if (key == KeyEvent.VK_END
                        && current < model.getSlideCount() - 1) {
                    int count = model.getSlideCount();
                    SlideDao.recordSlideSelection(count - 1);
                    if (mode == 2) {
                        // This flag on the view is set before selectSlide, and only on the
                        // normal-panel path.
                        view.endRequested = true;
                        slideEditorPanel
                                .getNormalPanel().getEditor().selectSlide(
                                count - 1);
                    } else {
                        slideEditorPanel
                                .getSpecialPanel().selectSlide(count - 1);
                    }
                    model
                            .setActionSink(new SlideEvent(model,
                                    105));

                }
            } else if (mode == 5) {
                int current = model.getOutlineIndex();
                if (key == KeyEvent.VK_END
                        && current < model.getOutlineCount() - 1) {
                    // Outline navigation ends any edit first, fires the event, then returns focus
                    // to the view.
                    view.stopEdit();
                    int count = model.getOutlineCount();
                    slideEditorPanel
                            .getOutlineView().selectSlide(count - 1);

                    model
                            .setActionSink(new SlideEvent(model,
                                    110));

                    view.requestFocus();
                } else if (key == KeyEvent.VK_HOME && current > 0) {

                    view.stopEdit();

                    slideEditorPanel
                            .getOutlineView().selectSlide(0);

                    model
                            .setActionSink(new SlideEvent(model,
                                    110));
                    view.requestFocus();
                }
            }
        } else if (key == KeyEvent.VK_ENTER && e.getModifiers() == KeyEvent.CTRL_MASK) {
            // Ctrl+Enter: edit the title or the next object, otherwise go on to the next page
            if (e.getSource() != view.getEditor() && e.getSource() == view) {
                // In mode 2 the title is edited first. Without a title, the first object that
                // findNextObjectAfter returns from -1 is edited. Without such an object, the next
                // slide is selected.
                if (slideEditorPanel.getCurrentMode() == 2) {
                    PresentationSlide slide = model.getLastObject();
                    ISolidObject titleObject = slide.getTitleObject();
                    if (titleObject != null) {
                        view.getMediator().select(titleObject, true);
                        view.beginEdit(titleObject);
                        TextEditor editor = (TextEditor) view.getEditor();
                        // After selection and beginEdit, the editor's existing view is activated
                        // with the editor, the same step F2 and Enter take.
                        editor.getExistView().activate(editor);
                    } else {
                        ISolidObject nextObject = slide.findNextObjectAfter(-1, true);
                        if (nextObject != null) {
                            view.getMediator().select(nextObject, true);
                            view.beginEdit(nextObject);
                            TextEditor editor = (TextEditor) view.getEditor();
                            editor.getExistView().activate(editor);
                        } else {
                            // The next slide is current + 1 from getLayerCount, so from index 2 it
                            // selects 3, after applyStyleOptions(0, true) on the input handler.
                            int current = model.getLayerCount();
                            slideEditorPanel.getInputHandler().applyStyleOptions(0, true);
                            slideEditorPanel.getNormalPanel().getEditor().selectSlide(current + 1);
                            model.setActionSink(new SlideEvent(model, 110));
                        }
                    }
                } else if (slideEditorPanel.getCurrentMode() == 9) {
                    // Mode 9 works on the active notes. The object at index 12 is edited when
                    // nothing is selected or the first selected object has placeholder type 11.
                    // Otherwise PageNavigator opens the page after the notes' page.
                    ShapeCollection shapes = model.getActiveNotes();
                    if (shapes != null) {
                        ISolidObject placeholder = shapes.getObjectAt(12);
                        ISolidObject[] selObjs = view.getMediator().getSelectedObjects();
                        if (placeholder != null && (selObjs == null
                                || selObjs[0].getPlaceHolderType() == 11)) {
                            view.getMediator().select(placeholder, true);
                            view.beginEdit(placeholder);
                            TextEditor editor = (TextEditor) view.getEditor();
                            editor.getExistView().activate(editor);
                        } else {
                            int index = model.getPageIndex(shapes.getPage());
                            slideEditorPanel.getInputHandler().applyStyleOptions(0, true);
                            PageNavigator.goToPage(model, index + 1);
                        }
                    }
                }
            }
        } else if (key == KeyEvent.VK_ESCAPE) {
            // Escape does nothing if an earlier handler already consumed it.
            if (e.isConsumed()) {
                return;
            }
            // An active tool is cancelled and marked inactive before the mediator's escape action
            // runs.
            if (slideEditorPanel.isToolActive()) {
                slideEditorPanel.getActiveTool().cancel();
                slideEditorPanel.setToolActive(false);
            }

            ISolidObject[] selection = view.getMediator().getSelectedObjects();
            if (selection != null) {
                for (ISolidObject object : selection) {
                    // When the table feature is enabled, each selected free table is set inactive
                    // before escAction.
                    if (PGTableUtil.isEnabled(sheetContext) && object.isPGFreeTable()) {
                        PGTableUtil.setActive(TableHelper.getTableOfObject(object), false);
                    }
                }
            }
            view.getMediator().escAction();
        } else if (key == KeyEvent.VK_F2) {
            // F2 calls enterAction(true) and Enter calls enterAction(false); both then activate
            // the text editor's view when an edit has started.
            view.getMediator().enterAction(true);
            if (view.isEditing() && view.getEditor() instanceof TextEditor) {
                TextEditor editor = (TextEditor) view.getEditor();
                editor.getExistView().activate(editor);
            }
        } else if (key == KeyEvent.VK_ENTER) {
            // Enter is ignored entirely in read-only state, unlike most keys, which the earlier
            // read-only filter lets through.
            if (sheetContext.readOnly) {
                return;
            }
            // Only the view itself handles Enter, and only when no edit is in progress.
            if (e.getSource() == view && !view.isEditing()) {
                ISolidObject[] selObjs = view.getMediator()
                        .getSelectedObjects();
                // With exactly one selected object, types 0, 5, 6, 13 and 14 go to insertObject,
                // and type 11 runs a command only for placeholder types 4 and 11. Other types and
                // multi-selections skip straight to enterAction.
                if (selObjs != null && selObjs.length == 1) {
                    ISolidObject curShapeObject = selObjs[0];
                    if (curShapeObject.getObjectType() == 0) {
                        slideEditorPanel.getInputHandler().insertObject(
                                curShapeObject);
                    } else if (curShapeObject.getObjectType() == 5 ||
                            curShapeObject.getObjectType() == 6) {
                        slideEditorPanel.getInputHandler().insertObject(
                                curShapeObject);
                    } else if (curShapeObject.getObjectType() == 13) {
                        slideEditorPanel.getInputHandler().insertObject(
                                curShapeObject);
                    } else if (curShapeObject.getObjectType() == 14) {
                        slideEditorPanel.getInputHandler().insertObject(
                                curShapeObject);
                    } else if (curShapeObject.getObjectType() == 11) {
                        if (curShapeObject.getPlaceHolderType() == 4
                                || curShapeObject.getPlaceHolderType() == 11) {
                            sheetContext.getCommands()
                                    .perform(13,
                                            -7,
                                            -1, null, 12,
                                            0);
                        }
                    }
                }

                // enterAction runs for every Enter that reaches this point, after any insert or
                // command above.
                if (view.getMediator() != null) {

                    view.getMediator().enterAction(false);
                    if (view.isEditing() && view.getEditor() instanceof TextEditor) {
                        TextEditor editor = (TextEditor) view.getEditor();
                        editor.getExistView().activate(editor);
                    }

                }

            }
        }
    }


    // Moves the slide or outline selection for the page and arrow keys
    private void moveByKey(KeyEvent e,
                           DocumentModel model,
                           SlideEditorPanel slideEditorPanel,
                           int key) {

        // The event is consumed before the source check, so a key from another source is swallowed
        // without navigating.
        e.consume();
        // Only the view or its editor may drive navigation.
        if (e.getSource() != view.getEditor() && e.getSource() != view) {
            return;
        }
        // Scroll-pane tracing is switched on for every accepted key, even in modes that then do
        // nothing.
        ViewScrollPane.enableTracing = true;

        int m = slideEditorPanel.getCurrentMode();
        if (m == 2
                || m == 9) {
            // The first press leaves the selection unlocked and auto-repeated presses lock it. The
            // first press sees count 0, so lock is false and count becomes 1; the next repeat sees
            // 1, so lock is true and count becomes 2. keyReleased resets the count to 0.
            boolean lockSel = SlideUtils.keyRepeatCount > 0;
            SlideUtils.setLockSelection(lockSel);
            SlideUtils.keyRepeatCount++;
            // Selection refresh stays off until keyReleased turns it back on for Up, Down, Page Up
            // or Page Down.
            SelectionUtil.setRefreshEnabled(false);

            int current = model.getLayerCount();

            // Moves one slide forward unless already last; with 3 slides index 2 is last and
            // nothing happens.
            if ((key == KeyEvent.VK_PAGE_DOWN || key == KeyEvent.VK_DOWN)
                    && current < model.getSlideCount() - 1) {

                view.stopEdit();

                SlideDao.recordSlideSelection(current + 1);
                if (m == 2) {
                    slideEditorPanel
                            .getNormalPanel().getEditor().selectSlide(current + 1);
                } else {
                    slideEditorPanel
                            .getSpecialPanel().selectSlide(current + 1);
                }
                SlideEvent sle = new SlideEvent(model,
                        105);
                // This event carries the index being left, unlike the events fired by Home, End
                // and outline navigation.
                sle.setPreviousIndex(current);
                model.setActionSink(sle);

                // Focus returns to the view after the panel selection changes.
                view.requestFocus();

            } else if ((key == KeyEvent.VK_PAGE_UP || key == KeyEvent.VK_UP)
                    && current > 0) {

                view.stopEdit();

                SlideDao.recordSlideSelection(current - 1);
                if (m == 2) {
                    slideEditorPanel
                            .getNormalPanel().getEditor().selectSlide(current - 1);
                } else {
                    slideEditorPanel
                            .getSpecialPanel().selectSlide(current - 1);
                }

                SlideEvent sle = new SlideEvent(model,
                        105);
                sle.setPreviousIndex(current);
                model.setActionSink(sle);

                view.requestFocus();
            }
        } else if (m == 5) {
            // Outline mode uses the outline index and count and fires code 110 without a previous
            // index.
            int current = model.getOutlineIndex();
            if ((key == KeyEvent.VK_PAGE_DOWN || key == KeyEvent.VK_DOWN)
                    && current < model.getOutlineCount() - 1) {
                view.stopEdit();

                slideEditorPanel.getOutlineView()
                        .selectSlide(current + 1);

                model.setActionSink(new SlideEvent(model, 110));

                view.requestFocus();

            } else if ((key == KeyEvent.VK_PAGE_UP || key == KeyEvent.VK_UP)
                    && current > 0) {

                view.stopEdit();
                slideEditorPanel.getOutlineView()
                        .selectSlide(current - 1);

                model.setActionSink(new SlideEvent(model, 110));
                view.requestFocus();
            }
        }
    }

    /**
     * Starts title editing from a printable character typed with no modifier or only Shift; an
     * exact Alt+Shift mask with an uppercase 'A' in view mode 4 calls AttrApplier instead.
     */
    public void keyTyped(KeyEvent e) {

        // Typing is dropped while a show runs or while the main control is read-only.
        if ((view.controller != null && view.controller.isRunning())
                || view.getMediator().getMainControl().readOnly) {
            return;
        }

        DocumentModel model = (DocumentModel) view.getMediator().getModel();
        SlideEditorPanel slideEditorPanel = model.getViewport();
        // A disabled panel or an open popup consumes the typed key.
        if (slideEditorPanel != null && (!slideEditorPanel.isInputEnabled() || slideEditorPanel.isPopupActive())) {
            e.consume();
            return;
        }

        // The mediator's input action sees every typed key that passes the checks above, before
        // the source and chart filters.
        view.getMediator().inputAction(e);

        // The rest applies only to events from the view itself.
        if (e.getSource() != view) {
            return;
        }

        if (view.activeControl != null && (view.activeControl instanceof ChartControl)) {
            ((ChartControl) view.activeControl).processKeyEvent(e);
            if (e.isConsumed()) {
                return;
            }
        }

        if (e.getModifiers() == 0 || e.getModifiers() == KeyEvent.SHIFT_MASK) {
            // Control characters 0 to 31 and DEL 127 never start editing, so a typed Tab or Enter
            // character returns here.
            if ((e.getKeyChar() >= 0 && e.getKeyChar() < 32) || e.getKeyChar() == 127) {
                return;
            }

            PresentationSlide slide = null;
            DocumentModel sheetModel = (DocumentModel) view.getMediator()
                    .getModel();

            // Blocked typing ends handling before the slide is looked up.
            if (slideEditorPanel.isTypingBlocked()) {
                return;
            }

            if (sheetModel.getCurrentPage() instanceof PresentationSlide) {
                slide = (PresentationSlide) sheetModel.getCurrentPage();
            }
            if (slide == null) {
                return;
            }

            ISolidObject titleObject = slide.getTitleObject();

            Comment2 comment = null;
            ItemAssistant assistant = sheetModel.getAssistant();
            // An assistant comment stops typing, like a selection does, only when the assistant
            // type is 2.
            if (assistant != null && sheetModel.getAssistantType() == 2) {
                comment = assistant.getComment();
            }

            // typing starts editing the title only when nothing is selected and the title is shown
            if ((view.getMediator().getSelectedObjects() == null && comment == null)) {
                // A hide value of 1 ends handling; a null title passes this check and returns just
                // below.
                if (titleObject != null && titleObject.getHide() == 1) {
                    return;
                }
            } else {
                return;
            }

            if (titleObject == null) {
                return;
            }

            // The title's text run is measured against the document of placeholder view 10 for the
            // slide's document.
            TextContent content = (TextContent) titleObject.getDataByPointer();
            TextRun textRun = content.getTextRun();

            app.doc.text.model.DocumentModel documentModel = EditorHelper.getNavigationService().getPlaceholderView(slide.getDocument(),
                    10).getDocument();
            long start = textRun.getStart(documentModel);
            long end = textRun.getEnd(documentModel);

            // Editing starts only when the run starts at offset 1; the caret is placed at the
            // run's end before the character is inserted there.
            if (start == 1) {
                view.getMediator().select(titleObject, true);

                view.beginEdit();
                if (view.isEditing()) {
                    String text = String.valueOf(e.getKeyChar());
                    ((TextEditor) view.getEditor()).getCaret().setPosition(end);
                    SelectionUtil.insertText(text, (TextEditor) view.getEditor(), true, true);
                    // The typed character is recorded after insertion, and only when beginEdit
                    // actually started an edit.
                    SlideDao.recordTyping(0, e.getKeyChar() + "", null, 1);
                }

            }
        } else if (e.getModifiers() == (KeyEvent.ALT_MASK | KeyEvent.SHIFT_MASK) &&
                e.getKeyChar() == 'A' && view.getViewMode() == 4) {
            AttrApplier.apply((DocumentModel) view.mediator.getModel());
        }
    }

    /**
     * Releasing Up, Down, Page Up or Page Down ends a navigation burst from moveByKey: refresh is
     * re-enabled, the selection locked and the repeat count reset, so the next press starts
     * unlocked.
     */
    public void keyReleased(KeyEvent e) {

        // Released keys are ignored while a show runs.
        if (view.controller != null && view.controller.isRunning()) {
            return;
        }

        SlideEditorPanel slideEditorPanel = ((DocumentModel) view.getMediator().getModel()).getViewport();
        // A disabled panel consumes the release, which also skips the reset below.
        if (slideEditorPanel != null && !slideEditorPanel.isInputEnabled()) {
            e.consume();
            return;
        }
        if (view.activeControl != null && (view.activeControl instanceof ChartControl)) {
            ((ChartControl) view.activeControl).processKeyEvent(e);
            if (e.isConsumed()) {
                return;
            }
        }

        if (e.getKeyCode() == KeyEvent.VK_PAGE_UP
                || e.getKeyCode() == KeyEvent.VK_PAGE_DOWN
                || e.getKeyCode() == KeyEvent.VK_UP
                || e.getKeyCode() == KeyEvent.VK_DOWN) {
            SelectionUtil.setRefreshEnabled(true);
            SlideUtils.setLockSelection(true);
            SlideUtils.keyRepeatCount = 0;
        }
    }

}
