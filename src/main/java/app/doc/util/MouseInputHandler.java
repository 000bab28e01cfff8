/*
 * Receives AWT mouse events for one TextEditor and forwards them to a MouseDispatcher, a
 * CursorHelper and a PopupMenuHelper kept in a Hashtable under the keys "mouseHandler",
 * "mouseCursor" and "popupMenu". Editors in group E skip all local checks and go straight to the
 * dispatcher. For other editors each callback first updates PointerState (start point, per-button
 * flags, scrolling), then checks suspension, interactivity and enabled state, then calls the
 * dispatcher and refreshes the cursor helper. The event methods call getMouseHandler and
 * getMouseCursor without null checks, so both must be registered before events arrive. A single
 * activeGesture byte tracks a press-to-release gesture, and dispatchGesture replays touch events
 * through the same callbacks.
 */
package app.doc.util;

import app.doc.interaction.CursorHelper;
import app.doc.interaction.PointTracker;
import app.doc.interaction.PopupMenuHelper;
import app.tools.ToolHandler;
import emo.ebeans.UIConstants;
import emo.ebeans.mt.GestureEvent;
import emo.interfaces.graphics.ISolidObject;
import emo.system.AppContext2;

import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.Hashtable;

public class MouseInputHandler implements MouseListener, MouseMotionListener {
    protected MouseEvent lastEvent;
    public TextEditor editor;
    protected PointerState pointerState;
    protected CursorHelper cursorHelper;
    protected PopupMenuHelper popupHandler;
    protected PopupMenuHelper auxHandler;
    protected PopupMenuHelper tertiaryHandler;
    public boolean handled;
    /**
     * Registry of collaborators by string key; a Hashtable holds no null values, so each setter
     * must be given a non-null helper.
     */
    protected Hashtable handlers = new Hashtable();
    /**
     * While suspended, a release after a drag (pendingRelease) or any click ends the suspension
     * and is replayed as a move.
     */
    protected boolean suspended;
    protected boolean pendingRelease;
    /**
     * A value of -1 means no gesture is active.
     */
    protected byte activeGesture = -1;
    protected boolean armed;
    protected int pressCount;
    /**
     * Set by prepareButtonState when a press falls outside the visible rectangle; the next release
     * consumes it in handleOutside.
     */
    protected boolean outsideView;
    protected AppContext2 systemState;
    protected int lastModifiers = -2;
    protected MouseDispatcher eventHandler;
    /**
     * Set by dispatchGesture just before it replays a touch; mousePressed copies it into the
     * system's suspended state and clears it, so a touch press sets that state and a real press
     * clears it.
     */
    private boolean gestureFlag;
    private boolean stateChanged;
    protected boolean hoverLock;

    /**
     * The main control is captured once here and may be null; mousePressed checks for that.
     */
    public MouseInputHandler(TextEditor editor) {
        this.editor = editor;
        this.pointerState = new PointerState(editor);
        this.systemState = editor.getMainControl();
    }

    /**
     * Order matters: the button flags are cleared before handleOutside, so a press that started
     * outside the view still resets them. The dispatcher sees the release only after the
     * suspension, interactivity and enabled checks pass.
     */
    @Override
    public void mouseReleased(MouseEvent event) {
        this.pointerState.setStartPoint(event.getPoint());
        if (EditorHelper.isGroupE(this.editor.getEditorType())) {
            this.getMouseHandler().release(event);
            return;
        }
        if (this.editor.isBaselineShown()) {
            return;
        }
        this.updateButtonState(event);
        if (this.handleOutside()) {
            return;
        }
        if (this.suspended) {
            if (this.pendingRelease) {
                this.suspended = false;
                this.pendingRelease = false;
                this.mouseMoved(event);
            }
            return;
        }
        if (!this.editor.isInteractive() && !this.editor.isEditable()) {
            return;
        }
        if (!this.editor.isEnabled()) {
            return;
        }
        this.getPointerState().getHitState().setSelectable(false);
        // With the AWT masks, the low four modifier bits equal to 2 mean Ctrl held without Shift,
        // Meta or Alt; % 16 removes the button bits. This undoes the flag that mousePressed sets
        // under the same test.
        if (event.getModifiers() % 16 == 2) {
            this.editor.setModifierFlag(false);
        }
        if (event.getButton() == 3) {
            if (this.editor.isFlagI()) {
                this.editor.lastEventTime(false);
            }
        }
        // The base canStartGesture returns true; the release ends gesture 1, which was begun on
        // press.
        if (this.canStartGesture((byte)1)) {
            this.getMouseHandler().release(event);
            this.endGesture((byte)1);
        }
        this.resetGesture();
        // The refresh runs with pointer state disabled, which is then re-enabled; the global flag
        // is left off after a release.
        this.pointerState.setEnabled(false);
        this.editor.refresh();
        this.pointerState.setEnabled(true);
        this.pointerState.setGlobalEnabled(false);
    }

    public boolean isIgnored(MouseEvent event) {
        return false;
    }

    protected boolean isBlocked(MouseEvent mouseevent) {
        return false;
    }

    protected boolean allowsDrag(MouseEvent mouseevent) {
        return true;
    }

    /**
     * Returns true once for a press that began outside the view, finishing composition and
     * resetting the gesture so the release is not dispatched.
     */
    protected boolean handleOutside() {
        if (this.outsideView) {
            this.outsideView = false;
            this.editor.finishComposition();
            this.resetGesture();
            return true;
        }
        return false;
    }

    /**
     * Clears the flag that prepareButtonState set for the same button: dragStarted for button 1,
     * locked for button 3.
     */
    protected void updateButtonState(MouseEvent event) {
        if ((event.getButton() == 1) || (event.getButton() == 3)) {
            if (event.getButton() == 1) {
                this.getPointerState().setDragStarted(false);
            } else if (event.getButton() == 3) {
                this.getPointerState().setLocked(false);
            } else if (event.getButton() == 2) {
                this.getPointerState().setMoved(false);
            }
        }
    }

    /**
     * For group-G editors it marks the editor event dirty and restores the cursor that mouseExited
     * saved while button 1 was held.
     */
    @Override
    public void mouseEntered(MouseEvent event) {
        if (EditorHelper.isGroupE(this.editor.getEditorType())) {
            this.getMouseHandler().enter(event);
            return;
        }
        this.pointerState.setEnabled(false);
        this.editor.refresh();
        this.pointerState.setEnabled(true);
        if (EditorHelper.isGroupG(this.editor.getEditorType())) {
            this.editor.getEditorEvent().setDirty(true);
            if (this.pointerState.getCursor() != null) {
                this.editor.setCursor(this.pointerState.getCursor());
            }
        }
        if (this.suspended) {
            return;
        }
        if (this.editor.hasFocus()) {
            this.getPointerState().setStartPoint(event.getPoint());
        }
    }

    @Override
    public void mouseClicked(MouseEvent event) {
        this.pointerState.setStartPoint(event.getPoint());
        if (EditorHelper.isGroupE(this.editor.getEditorType())) {
            this.getMouseHandler().click(event);
            return;
        }
        if (this.editor.isBaselineShown()) {
            return;
        }
        if (this.suspended) {
            this.suspended = false;
            this.pendingRelease = false;
            this.mouseMoved(event);
            return;
        }
        // The nested tests return when the editor is neither interactive nor editable, or when it
        // is disabled.
        if (!this.editor.isInteractive() || !this.editor.isEnabled()) {
            if (!this.editor.isInteractive() && !this.editor.isEditable()) {
                return;
            }
            if (!this.editor.isEnabled()) {
                return;
            }
        }
        this.getMouseCursor();
        if (this.canStartGesture((byte)1)) {
            this.getMouseHandler().click(event);
        }
        this.getPointerState().setHovering(false);
    }

    protected boolean isHandledByPopup(MouseEvent mouseevent) {
        return false;
    }

    protected boolean isHandledByCursor(MouseEvent mouseevent) {
        return false;
    }

    /**
     * Example: if the suspended state was true and this is a real mouse press (gestureFlag false),
     * the XOR yields true, the state becomes false and the editor repaints.
     */
    @Override
    public void mousePressed(MouseEvent event) {
        if (this.systemState != null) {
            this.stateChanged = (this.gestureFlag ^ this.systemState.isSuspendedState());
            this.systemState.setSuspendedState(this.gestureFlag);
            this.gestureFlag = false;
            if (this.stateChanged) {
                this.editor.repaint();
            }
        }
        // When the last hit was movable, the cursor kind is reset and move handling runs first, so
        // hover state matches the press point.
        if (this.pointerState.getHitState().isMovable()) {
            this.pointerState.getHitState().setCursorKind(-1);
            this.mouseMoved(event);
        }
        this.pointerState.setStartPoint(event.getPoint());
        this.pointerState.setConsumed(false);
        if (EditorHelper.isGroupE(this.editor.getEditorType())) {
            if ((!this.editor.hasFocus()) && this.editor.isEnabled()) {
                if (UIConstants.OS == 1) {
                    this.editor.requestFocusLater();
                } else {
                    this.editor.requestFocusLater();
                }
            }
            this.getMouseHandler().press(event);
            return;
        }
        // Suspension and any pending release are cleared on every press that reaches here, even if
        // the checks below then return.
        this.editor.setFocusRequested(false);
        this.prepareButtonState(event);
        this.suspended = false;
        this.pendingRelease = false;
        if (!this.editor.isInteractive() && !this.editor.isEditable()) {
            return;
        }
        if (!this.editor.isEnabled()) {
            return;
        }
        if (event.getButton() == 3) {
            if (this.editor.isFlagI()) {
                this.editor.lastEventTime(false);
            }
        }
        // In flag-I mode the action handler receives code 1 and the point tracker records the
        // press point before the dispatcher sees it.
        if (this.editor.isFlagI()) {
            this.editor.lastEventTime(false);
            if (this.editor.getActionHandler() != null) {
                this.editor.getActionHandler().handleAction(this.editor, 1);
                PointTracker pointTracker = this.editor.getPointTracker();
                if (pointTracker != null) {
                    pointTracker.trackPoint(event.getPoint());
                }
            }
        }
        if (event.getModifiers() % 16 == 2) {
            this.editor.setModifierFlag(true);
        }
        this.pressCount = 0;
        this.getMouseHandler().press(event);
        // Takes effect only when no gesture is active; mouseReleased ends it.
        this.beginGesture((byte)1);
        this.getMouseCursor().update();
    }

    protected boolean isHandledByMenu(MouseEvent mouseevent) {
        return false;
    }

    protected boolean isHandledByTool(MouseEvent mouseevent) {
        return false;
    }

    protected void onReset() {
    }

    protected boolean isHandledByEditor(MouseEvent mouseevent) {
        return false;
    }

    /**
     * The drag button is recorded only for a single click made while neither dragStarted nor
     * locked is set. Scrolling turns on only for a single right-button press while dragStarted is
     * already true. Example: left held, then a right single click sets scrolling to true.
     */
    protected void prepareButtonState(MouseEvent event) {
        if (!this.getPointerState().isDragStarted()) {
            if (!this.getPointerState().isLocked()) {
                if (event.getClickCount() == 1) {
                    if (event.getButton() == 1) {
                        this.getPointerState().setDragButton(1);
                    } else if (event.getButton() == 3) {
                        this.getPointerState().setDragButton(3);
                    }
                }
            }
        }
        if (event.getButton() == 1) {
            this.getPointerState().setDragStarted(true);
        } else if (event.getButton() == 3) {
            this.getPointerState().setLocked(true);
        } else if (event.getButton() == 2) {
            this.getPointerState().setMoved(true);
        }
        if (this.getPointerState().isDragStarted()) {
            if (event.getButton() == 3) {
                if (event.getClickCount() == 1) {
                    this.getPointerState().setScrolling(true);
                } else {
                    this.getPointerState().setScrolling(false);
                }
            } else {
                this.getPointerState().setScrolling(false);
            }
        } else {
            this.getPointerState().setScrolling(false);
        }
        this.editor.setBoundsFlag(false);
        if (this.editor.getVisibleRect().contains(event.getX(), event.getY())) {
            this.outsideView = false;
        } else {
            this.outsideView = true;
        }
        this.editor.setPaintFlag(false);
    }

    /**
     * Shift (mask 1) rejects single clicks and right-button clicks, and it also rejects a hit
     * whose style index differs from the selection start's. Otherwise only hit types 22 and 23
     * fail. Example: a Shift double-click with the left button, at the same style index and hit
     * type 5, returns true.
     */
    protected boolean isValidHit(MouseEvent event, ISolidObject object, TextEditor target) {
        HitState hitState = target.getPointTracker().getHitState();
        long hitPosition = hitState.resolveCurrentHit(false);
        if ((event.getModifiers() & 1) != 0) {
            if ((event.getClickCount() < 2) || (event.getButton() == 3)) {
                return false;
            }
        }
        if (((event.getModifiers() & 1) != 0) && (EditorHelper.getStyleIndex(target.getSelectionStart()) != EditorHelper.getStyleIndex(hitPosition))) {
            return false;
        }
        if ((hitState.getHitType() != 23) && (hitState.getHitType() != 22)) {
            return true;
        }
        return false;
    }

    @Override
    public void mouseExited(MouseEvent event) {
        if (EditorHelper.isGroupE(this.editor.getEditorType())) {
            this.getMouseHandler().exit(event);
            return;
        }
        if (EditorHelper.isGroupG(this.editor.getEditorType())) {
            this.editor.getEditorEvent().setDirty(false);
            // BUTTON1_DOWN_MASK is 1024, so the current cursor is kept only when button 1 is down
            // while leaving, for mouseEntered to restore.
            if ((event.getModifiersEx() & 1024) == 1024) {
                this.pointerState.setCursor(this.editor.getCursor());
            } else {
                this.pointerState.setCursor(null);
            }
        }
        // The hooks run even while suspended; the checks that follow have no further effect here.
        this.onMouseLeft(event);
        this.onExit();
        if (this.suspended) {
            return;
        }
        if (this.isHandledByExit(event)) {
            return;
        }
    }

    protected boolean isHandledByExit(MouseEvent mouseevent) {
        return false;
    }

    protected void onExit() {
    }

    protected void onMouseLeft(MouseEvent mouseevent) {
    }

    @Override
    public void mouseDragged(MouseEvent event) {
        this.pointerState.setStartPoint(event.getPoint());
        if (EditorHelper.isGroupE(this.editor.getEditorType())) {
            this.getMouseHandler().drag(event);
            return;
        }
        // Drags are handled only when press set a button flag; pendingRelease is raised before the
        // suspension check so a later release can end the suspension.
        if (this.pointerState.isDragStarted() || this.pointerState.isMoved() || this.pointerState.isLocked()) {
            if (!this.editor.isBaselineShown()) {
                this.pendingRelease = true;
                if (this.suspended) {
                    return;
                }
                if (!this.editor.isInteractive() && !this.editor.isEditable()) {
                    return;
                }
                if (!this.editor.isEnabled()) {
                    return;
                }
                this.getPointerState().getHitState().setSelectable(true);
                // A document whose cell alignment is 3 gets selectable hit state but no drag
                // forwarding.
                if (EditorHelper.getCellAlignment(this.editor.getDocument()) == 3) {
                    return;
                }
                if (this.canStartGesture((byte)1)) {
                    this.getMouseHandler().drag(event);
                }
                return;
            }
            return;
        }
        return;
    }

    protected boolean isHandledByDrag(MouseEvent mouseevent) {
        return false;
    }

    protected boolean isHandledByHover(MouseEvent mouseevent) {
        return false;
    }

    @Override
    public void mouseMoved(MouseEvent event) {
        this.pointerState.setStartPoint(event.getPoint());
        if (EditorHelper.isGroupE(this.editor.getEditorType())) {
            this.getMouseHandler().move(event);
            this.getMouseCursor().update();
            return;
        }
        if (this.suspended) {
            return;
        }
        // For non-group-E editors the point tracker and the marker's pointer state are updated
        // before the dispatcher sees the move.
        this.editor.getPointTracker().trackPoint(event.getPoint());
        this.editor.getMarker().getPointerState().setStartPoint(event.getPoint());
        this.getMouseHandler().move(event);
        this.getMouseCursor().update();
    }

    protected boolean isHandledByWheel(MouseEvent mouseevent) {
        return false;
    }

    protected boolean isHandledByResize(MouseEvent mouseevent) {
        return false;
    }

    protected void onSecondaryClick(MouseEvent mouseevent) {
    }

    protected void onEventSettled(MouseEvent mouseevent) {
    }

    protected boolean isHandledByTouch(MouseEvent mouseevent) {
        return false;
    }

    protected boolean isHandledByKey(MouseEvent mouseevent) {
        return false;
    }

    public ToolHandler getToolHandler() {
        return null;
    }

    protected ToolHandler createToolHandler(TextEditor textEditor) {
        return null;
    }

    protected ToolHandler createAltToolHandler(TextEditor textEditor) {
        return null;
    }

    public ToolHandler getCursorTool() {
        return null;
    }

    public void onToolSelected(byte b) {
    }

    public TextEditor getEditor() {
        return this.editor;
    }

    /**
     * Creates the dispatcher only once, and re-registers it on every call in case another handler
     * had replaced it.
     */
    public void ensureMouseHandler(byte b) {
        if (this.eventHandler == null) {
            this.eventHandler = new MouseDispatcher(this.editor);
        }
        this.handlers.put("mouseHandler", this.eventHandler);
    }

    public void onPointerModeChange(byte mode) {
    }

    /**
     * A null handler is ignored, leaving the current registration in place, because Hashtable.put
     * rejects null.
     */
    public void setMouseHandler(MouseDispatcher handler) {
        if (handler != null) {
            this.handlers.put("mouseHandler", handler);
        }
    }

    public MouseDispatcher getMouseHandler() {
        return (MouseDispatcher)this.handlers.get("mouseHandler");
    }

    public CursorHelper getMouseCursor() {
        return (CursorHelper)this.handlers.get("mouseCursor");
    }

    /**
     * Only modes 2, 3, 7, 8 and 9 create (once) and register the CursorHandler; other modes leave
     * the current cursor registration unchanged.
     */
    public void applyCursorMode(byte b) {
        if ((b == 2) || (b == 3) || (b == 7) || (b == 8) || (b == 9)) {
            if (this.cursorHelper == null) {
                this.cursorHelper = new CursorHandler(this);
            }
            this.setMouseCursor(this.cursorHelper);
        }
    }

    /**
     * cursor must not be null, since Hashtable.put throws on null values.
     */
    public void setMouseCursor(CursorHelper cursor) {
        this.handlers.put("mouseCursor", cursor);
    }

    public PopupMenuHelper getPopupMenu() {
        return (PopupMenuHelper)this.handlers.get("popupMenu");
    }

    /**
     * Same rule as applyCursorMode: listed modes lazily create one ContextMenuHandler and register
     * it.
     */
    public void applyPopupMode(byte b) {
        if ((b == 2) || (b == 3) || (b == 7) || (b == 8) || (b == 9) || (b == 7)) {
            if (this.popupHandler == null) {
                this.popupHandler = new ContextMenuHandler(this.editor);
            }
            this.setPopupMenu(this.popupHandler);
        }
    }

    public void setPopupMenu(PopupMenuHelper menu) {
        this.handlers.put("popupMenu", menu);
    }

    public int getHitCode(MouseEvent mouseevent) {
        return -1;
    }

    public Object getPayload() {
        return null;
    }

    public boolean isDraggable() {
        return false;
    }

    public boolean isSelectionEnabled() {
        return false;
    }

    public boolean isPointOnTarget(TextEditor textEditor, Point point, boolean b) {
        return false;
    }

    public PointerState getPointerState() {
        return this.pointerState;
    }

    public void setPointerState(PointerState pointerState) {
        this.pointerState = pointerState;
    }

    public void onInit() {
    }

    /**
     * Releases every owned helper and drops the editor and the handler table, so no event may
     * reach this instance afterwards.
     */
    public void dispose() {
        this.editor = null;
        this.systemState = null;
        if (this.pointerState != null) {
            this.pointerState.reset();
            this.pointerState = null;
        }
        if (this.cursorHelper != null) {
            this.cursorHelper.release();
            this.cursorHelper = null;
        }
        if (this.popupHandler != null) {
            this.popupHandler.release();
            this.popupHandler = null;
        }
        if (this.auxHandler != null) {
            this.auxHandler.release();
            this.auxHandler = null;
        }
        if (this.tertiaryHandler != null) {
            this.tertiaryHandler.release();
            this.tertiaryHandler = null;
        }
        this.handlers = null;
    }

    /**
     * Compares button, id, click count, both modifier forms, position and the popup trigger; it
     * ignores source and timestamp, and it returns false if either event is null.
     */
    protected boolean isSameEvent(MouseEvent event, MouseEvent other) {
        if ((event == null) || (other == null)) {
            return false;
        }
        if ((event.getButton() == other.getButton()) && (event.getID() == other.getID()) && (event.getClickCount() == other.getClickCount()) && (event.getModifiers() == other.getModifiers()) && (event.getModifiersEx() == other.getModifiersEx()) && (event.getX() == other.getX()) && (event.getY() == other.getY()) && (event.isPopupTrigger() == other.isPopupTrigger())) {
            return true;
        }
        return false;
    }

    /**
     * A gesture already in progress is kept; the new one is ignored rather than replacing it.
     */
    public void beginGesture(byte gesture) {
        if (this.activeGesture == -1) {
            this.activeGesture = gesture;
        }
    }

    /**
     * Only the gesture that is currently active can end itself; a mismatched code leaves the state
     * unchanged.
     */
    public void endGesture(byte gesture) {
        if ((this.activeGesture != -1) && (this.activeGesture == gesture)) {
            this.activeGesture = -1;
        }
    }

    public void resetGesture() {
        this.activeGesture = -1;
    }

    public boolean canStartGesture(byte gesture) {
        return true;
    }

    public boolean isGestureIdle() {
        if (this.activeGesture == -1) {
            return true;
        }
        return false;
    }

    // Translates touch gestures into synthetic mouse events
    public boolean dispatchGesture(GestureEvent event) {
        // The flag is raised before replay so the synthetic press updates the system's suspended
        // state. Id 4099 replays as a press, 4098 as a drag and 4100 as a release, each with
        // modifiers 16 and click count 1; after a release the hit is no longer movable.
        this.gestureFlag = true;
        int id = event.getID();
        if (id == 4099) {
            this.mousePressed(new GestureEvent(this.editor, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), 16, event.getX(), event.getY(), 1, false));
        } else if (id == 4098) {
            this.mouseDragged(new GestureEvent(this.editor, MouseEvent.MOUSE_DRAGGED, System.currentTimeMillis(), 16, event.getX(), event.getY(), 1, false));
        } else if (id == 4100) {
            this.mouseReleased(new GestureEvent(this.editor, MouseEvent.MOUSE_RELEASED, System.currentTimeMillis(), 16, event.getX(), event.getY(), 1, false));
            this.pointerState.getHitState().setMovable(false);
        }
        return false;
    }
}
