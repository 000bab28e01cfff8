/*
 * Chooses the mouse cursor for a text editor view and sets it. A Swing Timer set up in the
 * constructor calls actionPerformed, which runs updateCursor once per firing: it reads input,
 * auto-scroll and mouse handler state from the Marker, turns the handler's raw state into an
 * internal code with mapCursorCode, checks isCursorAllowed and the busy state, and sets the Cursor
 * that getCursor returns on the TextEditor. getCursor builds most cursors on first request and
 * caches them in fields. currentCursorType holds the last code applied and is also written by
 * setCursorType, resetCursorType and handleMouseRelease, while useAltCursors and the split cursors
 * are static and shared by all instances.
 */
package app.contextmenu;

import emo.ebeans.EBeanUtilities;
import emo.ebeans.UIConstants;
import emo.interfaces.graphics.ISolidObject;
import emo.system.ImageLoader;
import app.dalsavia.AppState;

import app.doc.util.CurveFlags;
import app.doc.util.EditorHelper;
import app.doc.util.Marker;
import app.doc.util.TextEditor;
import g.a9.view.DocumentPanel;
import app.editor.input.SelectionUtil;
import app.editor.input.StyleDefaults;
import app.clipboard.ShapeCursor;
import app.clipboard.ShapeMouseHandler;
import app.border2.BorderResolver;

import java.awt.Cursor;
import java.awt.Image;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;

import javax.swing.Timer;

/**
 * CursorManager manages the mouse cursor shape.
 */
public class CursorManager extends CurveFlags {

    /** true if replacement cursors are used */
    protected static boolean useAltCursors = false;

    /** the text editor providing info */
    protected Marker editor;
    /** the current cursor type */
    private byte currentCursorType;

    /**
     * Fires actionPerformed after a 100 ms delay; only the one-argument constructor creates it,
     * and the no-argument constructor leaves it null.
     */
    private Timer repeatTimer;

    /**
     * Each Cursor field below starts null and is filled by getCursor the first time its code is
     * requested, then reused. defaultCursor is also compared by identity in setCursorType, so
     * every code that falls to getCursor's default branch is stored as 0.
     */
    private Cursor defaultCursor;
    private Cursor textCursor;
    private Cursor italicTextCursor;
    private Cursor beanLeftCursor;
    private Cursor beanRightCursor;
    private Cursor beanCenterCursor;
    private Cursor rightCursor;
    private Cursor handCursor;
    private Cursor moveCursor;
    private Cursor textDirectionCursor;
    private Cursor mouseInNoteCursor;
    private Cursor mouseInNoteAltCursor;
    private Cursor formatPainterCursor;
    private Cursor formatPainterAltCursor;
    private Cursor formatPainterSmallCursor;
    /**
     * Static, so one row split cursor and one column split cursor are shared by all instances and
     * can be fetched without an instance through getRowSplitCursor and getColumnSplitCursor.
     */
    private static Cursor rowSplitCursor;
    private static Cursor columnSplitCursor;
    private Cursor topBorderCursor;
    private Cursor cellSelectCursor;
    private Cursor moveFallbackCursor;
    private Cursor zoomOutCursor;
    private Cursor zoomInCursor;
    private Cursor highlightCursor;
    private Cursor highlightAltCursor;
    private Cursor mouseWheelCursor;
    private Cursor mouseWheelUpCursor;
    private Cursor mouseWheelDownCursor;
    private Cursor mouseWheelAltCursor;
    private Cursor mouseWheelUpAltCursor;
    private Cursor mouseWheelDownAltCursor;
    private Cursor westResizeCursor;
    private Cursor northResizeCursor;
    /**
     * Static image caches for getCursorImage; which one is returned depends on useAltCursors at
     * the time of the call, and each is loaded when first needed and then kept.
     */
    private static Image cursorImage;
    private static Image cursorImageAlt; // alternative cursor image
    private Cursor brushPencilCursor;
    private Cursor rubberCursor;
    private Cursor brushPenRectCursor;

    private Cursor textClickLeftCursor;
    private Cursor textClickLeftIndentCursor;
    private Cursor textClickCenterCursor;
    private Cursor textClickRightCursor;
    private Cursor crosshairCursor;

    private Cursor recorderCursor;

    private Cursor lrMoveCursor;
    private Cursor lrDragCursor;

    /** resize cursors */
    private Cursor southWestResizeCursor;
    private Cursor southEastResizeCursor;
    private Cursor northWestResizeCursor;
    private Cursor northEastResizeCursor;
    private Cursor northResizeAltCursor;
    private Cursor southResizeCursor;
    private Cursor westResizeAltCursor;
    private Cursor eastResizeCursor;
    private Cursor crosshairAltCursor;

    protected Cursor tfMoveCursor;
    protected Cursor tfDragCursor;
    protected Cursor southWestResizeAltCursor;
    protected Cursor southEastResizeAltCursor;
    protected Cursor northWestResizeAltCursor;
    protected Cursor northEastResizeAltCursor;
    protected Cursor northResizeAlt2Cursor;
    protected Cursor southResizeAltCursor;
    protected Cursor westResizeAlt2Cursor;
    protected Cursor eastResizeAltCursor;
    protected Cursor crosshairAlt2Cursor;

    protected Cursor anchorCursor;

    private Cursor tableTextClickCursor;

    private Cursor hideSpaceCursor;
    private Cursor showSpaceCursor;
    private Cursor hideSpaceAltCursor;
    private Cursor showSpaceAltCursor;

    private Cursor adjustFirstRowCursor;
    private Cursor adjustSecondRowCursor;
    private Cursor adjustFirstRowLeftCursor;
    private Cursor adjustSecondRowLeftCursor;
    private Cursor adjustFirstRowRightCursor;
    private Cursor adjustSecondRowRightCursor;

    /**
     * These sizes are computed once at class initialization from UIConstants.DPIAdjust and are not
     * reassigned in this class; they supply the Point arguments passed to ImageLoader.getCursor.
     */
    private static int cursorSize = UIConstants.DPIAdjust(16);
    private static int largeCursorSize = UIConstants.DPIAdjust(24);
    private static int tinyOffset = UIConstants.DPIAdjust(3);
    private static int midOffset = UIConstants.DPIAdjust(9);
    private static int largeOffset = UIConstants.DPIAdjust(11);
    private static int unitOffset = UIConstants.DPIAdjust(1);
    private static int halfSize = UIConstants.DPIAdjust(8);

    /**
     * Leaves editor and repeatTimer null. updateCursor then returns at once, while startTimer,
     * stopTimer, release and the non-headless path of actionPerformed need the timer that only the
     * other constructor creates.
     */
    public CursorManager() {

    }

    /**
     * Creates a CursorManager.
     * @param e the text editor providing info for the edit
     */
    public CursorManager(Marker e) {
        editor = e;
        // The timer uses this instance as its ActionListener with a 100 ms delay. It is started
        // only outside headless mode, so in headless mode it stays stopped until startTimer
        // restarts it, and even then actionPerformed returns before touching the cursor.
        if (repeatTimer == null) {
            repeatTimer = new Timer(100, this);
            if (!AppState.headless) {
                repeatTimer.start();
            }
        }
    }

    /**
     * Reacts to ActionEvent.
     * @param event the ActionEvent
     */
    @Override
    public void actionPerformed(ActionEvent event) {
        // Returns before updateCursor in headless mode, and also before the timer is switched to
        // one-shot, so its repeat setting is left as it was.
        if (AppState.headless) {
            return;
        }
        // One tick is enough: after the update, repeating is turned off and the timer is stopped,
        // so each startTimer call yields a single delayed updateCursor rather than a stream of
        // them.
        updateCursor();
        repeatTimer.setRepeats(false);
        repeatTimer.stop();
    }

    /**
     * Enables timer.
     */
    @Override
    public void startTimer() {
        // Only a stopped timer is restarted, so calling this repeatedly while an update is pending
        // does not push that update further back; restart begins a fresh 100 ms delay.
        if (!repeatTimer.isRunning()) {
            repeatTimer.restart();
        }
    }

    /**
     * Disables timer.
     */
    @Override
    public void stopTimer() {
        // Stops only a running timer, which cancels a pending update; on a stopped timer this does
        // nothing.
        if (repeatTimer.isRunning()) {
            repeatTimer.stop();
        }
    }

    /**
     * Updates the mouse cursor.
     */
    @Override
    public void updateCursor() {
        // cursorCode is the internal code later given to getCursor, while code keeps the raw value
        // from the mouse handler's cursor state. code stays 0 when the mouse handler path is not
        // taken, and that 0 is what the BorderResolver tests and the raw 1/53 test below then see.
        byte cursorCode = 0;
        int code = 0;
        if(editor == null)
            return;
        // Allowed input takes precedence over everything else and selects code 10, the
        // recorderCursor in getCursor, before auto-scroll or mouse handler state is looked at.
        if (EditorHelper.isInputAllowed(editor.getTextEditor())) {
            cursorCode = 10;
        } else
        //Mouse wheel cursor.
        if (editor != null && editor.getScrollHandler() != null && editor.getScrollHandler().isAutoScrolling()) {
            // While auto-scrolling, the cursor follows the scroll direction only when the view
            // type is a drawing mode: -1 gives 21 (or 76 with useAltCursors), 1 gives 22 (or 77),
            // and any other value gives 20 (or 78). For example, direction 1 with useAltCursors
            // false gives code 22, the mouseWheelDownCursor.
            if (EditorHelper.isDrawingMode(editor.getTextEditor().getViewType())) {
                if (editor.getScrollHandler().getScrollDirection() == -1) {
                    cursorCode = (useAltCursors) ? (byte) 76 : (byte) 21;
                } else if (editor.getScrollHandler().getScrollDirection() == 1) {
                    cursorCode = (useAltCursors) ? (byte) 77 : (byte) 22;
                } else {
                    cursorCode = (useAltCursors) ? (byte) 78 : (byte) 20;
                }
            } else {
                // Auto-scrolling outside drawing mode leaves both the on-screen cursor and
                // currentCursorType untouched.
                return;
            }
        } else if (editor.getMouseHandler() != null) {
            // Translates the handler's raw state; for instance raw 44 becomes 12, the
            // formatPainterCursor. With no mouse handler both codes stay 0.
            code = editor.getMouseHandler().getCursorState().getCursorCode();
            cursorCode = mapCursorCode(code);
        }

        // No change is made while the parent DocumentPanel is busy, and currentCursorType keeps
        // its old value for the next comparison. A null parent view does not block the update.
        DocumentPanel pane = (DocumentPanel) EditorHelper.getParentDocView(editor.getTextEditor());
        if (pane != null && pane.isBusy()) {
            return;
        }

        // The cursor is applied in four cases: it is allowed and the code is one of 10, 12, 51, 0,
        // 24 or 52 (reapplied even when unchanged) or differs from currentCursorType; the editor
        // is in text mode and the code is 1; BorderResolver flags the raw code; or it is not
        // allowed but the raw code is 1 or 53. An unchanged allowed code outside that list is
        // skipped, so the same cursor is not set again on every tick. Raw 53 maps to 39 and passes
        // through the last case.
        if ((isCursorAllowed() &&
                (cursorCode == 10 ||
                cursorCode == 12 ||
                cursorCode == 51 ||
                cursorCode == 0 ||
                currentCursorType != cursorCode ||
                cursorCode == 24 ||
                cursorCode == 52))
                ||
                (SelectionUtil.isTextMode(editor.getTextEditor().getEditorType()) && cursorCode == 1)
                ||
                BorderResolver.isSpecialKey(code)
                ||
                BorderResolver.isNavigationKey(code)
                ||
                (!isCursorAllowed() && (code == 1 || code == 53))
                ) {

            // Code 39, the lrMoveCursor, is not shown while highlighting or while the caret count
            // is above zero; returning here also leaves currentCursorType unchanged.
            if(cursorCode == 39 && (StyleDefaults.isHighlighting() || editor.getTextEditor().getCaret().getCount() > 0)) {
            	return;
            }
            // update the cursor
            currentCursorType = cursorCode;
            // getCursor returns null only for code -1, and every code chosen above is
            // non-negative, so a cursor is found for each of them.
            Cursor cursor = getCursor(currentCursorType);
            if (cursor != null){
                editor.getTextEditor().setCursor(cursor);
                // The same cursor is also pushed to the mouse handler's current target, when there
                // is one, so the target shows it too.
                if(editor.getMouseHandler().getTarget() != null)
                	editor.getMouseHandler().setTargetCursor(cursor);
            }
        }
    }

    /**
     * Maps a given cursor type to the proper cursor code.
     * @param cursor the cursor to map
     * @return the to the cursor code mapped cursor type, as fallback the default cursor
     */
    @Override
    public byte mapCursorCode(int cursor) {
        // Collapses the mouse handler's raw cursor states into getCursor's internal codes. Several
        // raw values share one code: raw 29, 102 and 103 all become 35 (crosshairCursor), and raw
        // 54 and 82 both become 40. A raw value without a case, such as 30, becomes 0, which
        // getCursor resolves to the default cursor.
        byte cursorCode;
        switch (cursor) {
           // Raw -1, the value handleMouseRelease writes into the cursor state, maps to 0 here
           // along with the other listed values, giving the default cursor.
           case -1:
           case 1:
           case 5:
           case 6:
           case 9:
           case 47:
           case 48:
              cursorCode = 0;
              break;
           case 0:
           case 40:
           case 49:
           case 50:
              cursorCode = 1;
              break;
           case 2:
           case 4:
           case 25:
              cursorCode = 6;
              break;
           case 7:
           case 8:
              cursorCode = 11;
              break;
           case 10:
           case 41:
              cursorCode = 7;
              break;
           case 11:
              cursorCode = 8;
              break;
           case 14:
           case 64:
              cursorCode = 9;
              break;
           case 22:
              cursorCode = 14;
              break;
           case 23:
              cursorCode = 13;
              break;
           case 24:
              cursorCode = 15;
              break;
           case 26:
              cursorCode = 16;
              break;
           case 27:
              cursorCode = 17;
              break;
           case 28:
              cursorCode = 34;
              break;
           case 29:
           case 102:
           case 103:
              cursorCode = 35;
              break;
           case 33:
              cursorCode = 27;
              break;
           case 34:
              cursorCode = 29;
              break;
           case 35:
              cursorCode = 30;
              break;
           case 36:
              cursorCode = 28;
              break;
           case 38:
              cursorCode = 36;
              break;
           case 39:
              cursorCode = 37;
              break;
           case 44:
              cursorCode = 12;
              break;
           case 45:
              cursorCode = 24;
              break;
           case 46:
              cursorCode = 38;
              break;
           case 51:
              cursorCode = 31;
              break;
           case 52:
              cursorCode = 32;
              break;
           case 53:
              cursorCode = 39;
              break;
           case 54:
              cursorCode = 40;
              break;
           case 55:
           case 65:
              cursorCode = 41;
              break;
           case 56:
              cursorCode = 42;
              break;
           case 57:
              cursorCode = 43;
              break;
           case 58:
              cursorCode = 44;
              break;
           case 59:
              cursorCode = 45;
              break;
           case 60:
              cursorCode = 46;
              break;
           case 61:
              cursorCode = 47;
              break;
           case 62:
              cursorCode = 48;
              break;
           case 63:
              cursorCode = 49;
              break;
           case 66:
              cursorCode = 51;
              break;
           case 67:
              cursorCode = 52;
              break;
           case 68:
           case 69:
              cursorCode = 50;
              break;
           case 70:
              cursorCode = 53;
              break;
           case 71:
              cursorCode = 2;
              break;
           case 72:
              cursorCode = 54;
              break;
           case 73:
              cursorCode = 55;
              break;
           case 81:
              cursorCode = 56;
              break;
           case 82:
              cursorCode = 40;
              break;
           case 83:
              cursorCode = 58;
              break;
           case 84:
              cursorCode = 59;
              break;
           case 85:
              cursorCode = 60;
              break;
           case 86:
              cursorCode = 61;
              break;
           case 87:
              cursorCode = 62;
              break;
           case 88:
              cursorCode = 63;
              break;
           case 89:
              cursorCode = 64;
              break;
           case 90:
              cursorCode = 65;
              break;
           case 91:
              cursorCode = 66;
              break;
           case 92:
              cursorCode = 67;
              break;
           case 98:
              cursorCode = 13;
              break;
           case 99:
              cursorCode = 14;
              break;
           case 100:
              cursorCode = 68;
              break;
           case 101:
              cursorCode = 69;
              break;
           case 104:
              cursorCode = 74;
              break;
           case 105:
              cursorCode = 75;
              break;
           case 1006:
              cursorCode = 70;
              break;
           case 1007:
              cursorCode = 71;
              break;
           case 1008:
              cursorCode = 72;
              break;
           case 1009:
              cursorCode = 73;
              break;
           default:
              cursorCode = 0;
              break;
        }
        return cursorCode;
    }

    @Override
    protected boolean isCursorAllowed(){
        // Tells updateCursor whether a mapped code may be applied. Without a document or layout,
        // or when the layout mode is non-zero and auto spacing is on, the answer is true before
        // any shape state is examined.
        TextEditor editor1 = editor.getTextEditor();
        if(editor1.getDocument() == null || editor1.getDocument().getLayout() == null)
        	return true;
        if ((editor1.getDocument().getLayout().mode != 0) && EditorHelper.isAutoSpacing(editor1.getDocument()))
        {
            return true;
        }

        // The shape handler is cast to ShapeMouseHandler; a null handler leaves shapeCursor null,
        // which makes the result false for editor type 12 and for drawing mode.
        ShapeMouseHandler swingSelectionHandler = (ShapeMouseHandler) editor.getShapeHandler();
        ShapeCursor shapeCursor = (swingSelectionHandler != null) ? swingSelectionHandler.getShapeCursor() : null;

        // Outside drawing mode only editor type 12 can deny the cursor: there it is allowed only
        // while nothing is being dragged and the shape cursor's handle type is -1. Every other
        // non-drawing editor type allows it.
        if(!EditorHelper.isDrawingMode(editor1.getEditorType()))
        {
            if(editor1.getEditorType() == 12)
            {
                if( !editor.isDragging() && shapeCursor != null && shapeCursor.getHandleType() == -1 ){
                    return true;
                }
                return  false;
            }
            else
                return true;
        }

        // A text box object (object type 23) that is not being edited allows the cursor by itself,
        // even while dragging or when the handle type is not -1.
        ISolidObject object = null;
        boolean drawingTextBox = false;
        if(shapeCursor != null){
            object =  shapeCursor.getObject();
            drawingTextBox = (object != null && object.getObjectType() == 23 && !object.isEditing());
        }
        // && binds tighter than ||, so this reads as (drawing mode, not dragging, shape cursor
        // present with handle type -1) or drawingTextBox. For example, dragging a shape whose
        // object type is not 23 returns false.
        if(EditorHelper.isDrawingMode(editor1.getEditorType()) && !editor.isDragging() && shapeCursor != null && shapeCursor.getHandleType() == -1 ||drawingTextBox)
        {//if is in drawingobject mode AND it is not dragging an object
            return true;
        }
        return false;
    }

    /**
     * Sets the type of the cursor.
     * @param type cursor type
     */
    @Override
    public void setCursorType(byte type) {
        // Worked example while highlighting: current 6 with requested 1 keeps 6; current 6 with
        // requested 24 gives 24; current 1 with requested 8 gives 24. A requested -1 is replaced
        // as well, so the null branch below is not reached then.
        if(StyleDefaults.isHighlighting()){// while highlighting, only the cursor types 0, 6 and 54 are kept, everything else becomes type 24
            if( (currentCursorType == 0 || currentCursorType == 6 || currentCursorType == 54) && type != 24  ){
                type = currentCursorType;
            }else{
                type = 24;
            }
        }
        Cursor cursor = getCursor(type);
        // Only type -1 has no cursor; it marks the type as unknown without changing the on-screen
        // cursor, so currentCursorType then differs from any code updateCursor picks.
        if (cursor == null) {
            currentCursorType = -1;
            return;
        } else if (cursor == defaultCursor) {
            // Any type that falls to getCursor's default branch gets defaultCursor and is stored
            // as 0; type 18, for example, is recorded as 0 and so compares equal with a later code
            // 0.
            type = 0;
        }

        currentCursorType = type;
        // While the main frame's view reports ink mark, the type is still recorded but the
        // editor's cursor is left unchanged.
        if(!editor.getTextEditor().getMainFrame().getView().isInkMark()){
        	editor.getTextEditor().setCursor(cursor);           // set the cursor
        }
    }

    /**
     * Gets the cursor by given type.
     * @param c cursor code
     * @return the cursor for the given type
     */
    @Override
    public Cursor getCursor(byte c) {
        // Resolves an internal code to a Cursor. Most codes build their cursor once, from a
        // predefined AWT cursor or from ImageLoader.getCursor, and keep it in a dedicated field.
        // Codes 13 and 14 use the static shared cursors, -1 returns null, and any other unlisted
        // code, including 0, returns the default AWT cursor.
        switch (c) {
           case -1:
              return null;
           case 1:
              if (textCursor == null) {
                  textCursor = Cursor.getPredefinedCursor(Cursor.TEXT_CURSOR);
              }
              return textCursor;
           case 2:
              if (italicTextCursor == null) {
                  italicTextCursor = ImageLoader.getCursor(3008, new Point(cursorSize, cursorSize), "Text Italic Cursor", 0);
              }
              return italicTextCursor;
           case 3:
              // Codes 3 and 27 load the same image id, as do 4 and 30, and 5 and 29, yet each code
              // caches its result in its own field.
              if (beanLeftCursor == null) {
                  beanLeftCursor = ImageLoader.getCursor(3004, new Point(cursorSize, cursorSize), "bean left cursor", 0);
              }
              return beanLeftCursor;
           case 4:
              if (beanRightCursor == null) {
                    beanRightCursor = ImageLoader.getCursor(3005, new Point(cursorSize, cursorSize), "bean right cursor", 0);
              }
              return beanRightCursor;
           case 5:
              if (beanCenterCursor == null) {
                  beanCenterCursor = ImageLoader.getCursor(3006, new Point(cursorSize, cursorSize), "bean center cursor", 0);
              }
              return beanCenterCursor;
           case 6:
              if (rightCursor == null) {
                  rightCursor = ImageLoader.getCursor(3026, new Point(cursorSize, cursorSize), "right cursor", 0);
              }
              return rightCursor;
           case 7:
                  if (handCursor == null)
                      handCursor = EBeanUtilities.getHandCursor();
              return handCursor;
           case 8:
              if (moveCursor == null) {
                  moveCursor = Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR);
              }
              return moveCursor;
           case 9:
              if (textDirectionCursor == null) {
                  textDirectionCursor = ImageLoader.getCursor(583, new Point(cursorSize, cursorSize), "Text Direction ", 0);
              }
              return textDirectionCursor;
           case 10:
              if (recorderCursor == null) {
                  // The recorder cursor, which updateCursor picks when input is allowed, gets a
                  // Point built from unitOffset instead of cursorSize.
                  recorderCursor = ImageLoader.getCursor(3036, new Point(unitOffset, unitOffset), "recorder", 0);
              }
              return recorderCursor;
           case 11:
              if (mouseInNoteCursor == null) {
                  mouseInNoteCursor = ImageLoader.getCursor(3007, new Point(cursorSize, cursorSize), "Mouse in Note", 0);
              }
              return mouseInNoteCursor;
           case 12:
              if (formatPainterCursor == null) {
                  // The two format painter cursors, codes 12 and 51, take largeCursorSize as x and
                  // cursorSize as y in their Point.
                  formatPainterCursor = ImageLoader.getCursor(1056, new Point(largeCursorSize, cursorSize), "FormatPainter cursor", 0);
              }
              return formatPainterCursor;
           case 13:
              return getRowSplitCursor();
           case 14:
              return getColumnSplitCursor();
           case 15:
              if (topBorderCursor == null) {
                  topBorderCursor = ImageLoader.getCursor(3045, new Point(cursorSize, cursorSize), "top border cursor", 0);
              }
              return topBorderCursor;
           case 16:
              if (cellSelectCursor == null) {
                  cellSelectCursor = ImageLoader.getCursor(3046, new Point(cursorSize, cursorSize), "cell select cursor", 0);
              }
              return cellSelectCursor;
           case 17:
              if (moveFallbackCursor == null){
                  moveFallbackCursor = Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR);
              }
              return moveFallbackCursor;
           case 20:
              if (mouseWheelCursor == null) {
                  mouseWheelCursor = ImageLoader.getCursor(3103, new Point(cursorSize, cursorSize), "mouseWheel cursor", 0);
              }
              return mouseWheelCursor;
           case 21:
              if (mouseWheelUpCursor == null) {
                  mouseWheelUpCursor = ImageLoader.getCursor(3105, new Point(cursorSize, cursorSize), "mouseWheelUp cursor", 0);
              }
              return mouseWheelUpCursor;
           case 22:
              if (mouseWheelDownCursor == null) {
                  mouseWheelDownCursor = ImageLoader.getCursor(3104, new Point(cursorSize, cursorSize), "mouseWheelDown cursor", 0);
              }
              return mouseWheelDownCursor;
           case 24:
              if (highlightCursor == null) {
                  highlightCursor = ImageLoader.getCursor(3022, new Point(cursorSize, cursorSize), "Highlight cursor", 0);
              }
              return highlightCursor;
           case 25:
              if (westResizeCursor == null) {
                  westResizeCursor = Cursor.getPredefinedCursor(Cursor.W_RESIZE_CURSOR);
              }
              return westResizeCursor;
           case 26:
              if (northResizeCursor == null)
              {
                  northResizeCursor = Cursor.getPredefinedCursor(Cursor.N_RESIZE_CURSOR);
              }
              return northResizeCursor;
           case 27:
              if (textClickLeftCursor == null) {
                  textClickLeftCursor = ImageLoader.getCursor(3004, new Point(cursorSize, cursorSize), "TextClick left", 0);
              }
              return textClickLeftCursor;
           case 28:
              if (textClickLeftIndentCursor == null) {
                  textClickLeftIndentCursor = ImageLoader.getCursor(3100, new Point(cursorSize, cursorSize), "TextClick leftinlent", 0);
              }
              return textClickLeftIndentCursor;
           case 29:
              if (textClickCenterCursor == null) {
                  textClickCenterCursor = ImageLoader.getCursor(3006, new Point(cursorSize, cursorSize), "TextClick center", 0);
              }
              return textClickCenterCursor;
           case 30:
              if (textClickRightCursor == null) {
                  textClickRightCursor = ImageLoader.getCursor(3005, new Point(cursorSize, cursorSize), "TextClick right", 0);
              }
              return textClickRightCursor;
           case 31:
              if (brushPencilCursor == null) {
                  brushPencilCursor = ImageLoader.getCursor(571, new Point(cursorSize, cursorSize), "Brush-Pencil cursor", 0);
              }
              return brushPencilCursor;
           case 32:
              if (rubberCursor == null) {
                  rubberCursor = ImageLoader.getCursor(573, new Point(cursorSize, cursorSize), "rubber cursor", 0);
              }
              return rubberCursor;
           case 33:
            if (brushPenRectCursor == null) {
                brushPenRectCursor = ImageLoader.getCursor(572, new Point(midOffset, largeOffset), "brushPenRect cursor", 0);
            }
            return brushPenRectCursor;
           case 34:
              // Code 34 keeps no field and asks for the predefined cursor on every call.
              return Cursor.getPredefinedCursor(Cursor.NW_RESIZE_CURSOR);
           case 35:
              if(crosshairCursor == null){
                  crosshairCursor = Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR);
              }
              return crosshairCursor;
           case 36:
              if(zoomOutCursor == null){
                  // The zoom cursors choose between two image ids by whether UIConstants.OS equals
                  // 1.
                  if(UIConstants.OS == 1)
                    zoomOutCursor = ImageLoader.getCursor(3051, new Point(cursorSize, cursorSize), "Zoom Out", 0);
                  else
                    zoomOutCursor = ImageLoader.getCursor(3050, new Point(cursorSize, cursorSize), "Zoom Out", 0);
              }
              return zoomOutCursor;
           case 37:
              if(zoomInCursor == null){
                  if(UIConstants.OS == 1)
                    zoomInCursor = ImageLoader.getCursor(3053, new Point(cursorSize, cursorSize), "Zoom In", 0);
                  else
                    zoomInCursor = ImageLoader.getCursor(3052, new Point(cursorSize, cursorSize), "Zoom In", 0);
              }
              return zoomInCursor;
           case 38:
              if(formatPainterSmallCursor == null){
                  formatPainterSmallCursor = ImageLoader.getCursor(1407, new Point(tinyOffset, midOffset), "FormatPainter cursor", 0);
              }
              return formatPainterSmallCursor;
           case 39:
              if(lrMoveCursor == null){
                  lrMoveCursor = ImageLoader.getCursor(1410, new Point(cursorSize, cursorSize), "lr_move", 0);
              }
              return lrMoveCursor;
           case 40:
              if(lrDragCursor == null){
                  lrDragCursor = ImageLoader.getCursor(1411, new Point(cursorSize, cursorSize), "lr_drag", 0);
              }
              return lrDragCursor;
           case 41:
              if (southWestResizeCursor == null) {
                  southWestResizeCursor = Cursor.getPredefinedCursor(Cursor.SW_RESIZE_CURSOR);
              }
              return southWestResizeCursor;
           case 42:
              if (southEastResizeCursor == null) {
                  southEastResizeCursor = Cursor.getPredefinedCursor(Cursor.SE_RESIZE_CURSOR);
              }
              return southEastResizeCursor;
           case 43:
              if (northWestResizeCursor == null) {
                  northWestResizeCursor = Cursor.getPredefinedCursor(Cursor.NW_RESIZE_CURSOR);
              }
              return northWestResizeCursor;
           case 44:
              if (northEastResizeCursor == null) {
                  northEastResizeCursor = Cursor.getPredefinedCursor(Cursor.NE_RESIZE_CURSOR);
              }
              return northEastResizeCursor;
           case 45:
              if (northResizeAltCursor == null) {
                  northResizeAltCursor = Cursor.getPredefinedCursor(Cursor.N_RESIZE_CURSOR);
              }
              return northResizeAltCursor;
           case 46:
              if (southResizeCursor == null) {
                  southResizeCursor = Cursor.getPredefinedCursor(Cursor.S_RESIZE_CURSOR);
              }
              return southResizeCursor;
           case 47:
              if (westResizeAltCursor == null) {
                  westResizeAltCursor = Cursor.getPredefinedCursor(Cursor.W_RESIZE_CURSOR);
              }
              return westResizeAltCursor;
           case 48:
              if (eastResizeCursor == null) {
                  eastResizeCursor = Cursor.getPredefinedCursor(Cursor.E_RESIZE_CURSOR);
              }
              return eastResizeCursor;
           case 49:
               if(crosshairAltCursor == null){
                   crosshairAltCursor = Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR);
               }
               return crosshairAltCursor;
           case 50:
               if (mouseInNoteAltCursor == null) {
                   mouseInNoteAltCursor = ImageLoader.getCursor(2538, new Point(cursorSize, cursorSize), "Mouse in Note", 0);
               }
               return mouseInNoteAltCursor;
           case 51:
               if (formatPainterAltCursor == null) {
                   formatPainterAltCursor = ImageLoader.getCursor(2535, new Point(largeCursorSize, cursorSize), "FormatPainter cursor", 0);
               }
               return formatPainterAltCursor;
           case 76:
               if (mouseWheelUpAltCursor == null) {
                   mouseWheelUpAltCursor = ImageLoader.getCursor(2380, new Point(cursorSize, cursorSize), "mouseWheelUp cursor", 0);
               }
               return mouseWheelUpAltCursor;
           case 77:
               if (mouseWheelDownAltCursor == null) {
                   mouseWheelDownAltCursor = ImageLoader.getCursor(2381, new Point(cursorSize, cursorSize), "mouseWheelDown cursor", 0);
               }
               return mouseWheelDownAltCursor;
           case 78:
               if (mouseWheelAltCursor == null) {
                   mouseWheelAltCursor = ImageLoader.getCursor(3308, new Point(cursorSize, cursorSize), "mouseWheel cursor", 0);
               }
               return mouseWheelAltCursor;
           case 52:
               if (highlightAltCursor == null) {
                   highlightAltCursor = ImageLoader.getCursor(2537, new Point(cursorSize, cursorSize), "Highlight cursor", 0);
               }
               return highlightAltCursor;
           case 53:
               if (tableTextClickCursor == null){
                   tableTextClickCursor = ImageLoader.getCursor(2119, new Point(cursorSize, cursorSize), "TextClick Table Cursor", 0);
               }
               return tableTextClickCursor;
           case 54:
               if (hideSpaceCursor == null){
                   hideSpaceCursor = ImageLoader.getCursor(3111, new Point(cursorSize, cursorSize), "hide space Cursor", 0);
               }
               return hideSpaceCursor;
           case 55:
               if (showSpaceCursor == null){
                   showSpaceCursor = ImageLoader.getCursor(3112, new Point(cursorSize, cursorSize), "show space Cursor", 0);
               }
               return showSpaceCursor;

           case 56:
               // Codes 56 and 57 load the same image ids as codes 39 and 40 but cache them in
               // separate fields.
               if(tfMoveCursor == null){
                   tfMoveCursor = ImageLoader.getCursor(1410, new Point(cursorSize, cursorSize), "tf_move", 0);
               }
               return tfMoveCursor;
           case 57:
               if(tfDragCursor == null){
                   tfDragCursor = ImageLoader.getCursor(1411, new Point(cursorSize, cursorSize), "tf_drag", 0);
               }
               return tfDragCursor;
           case 58:
               if (southWestResizeAltCursor == null) {
                   southWestResizeAltCursor = Cursor.getPredefinedCursor(Cursor.SW_RESIZE_CURSOR);
               }
               return southWestResizeAltCursor;
           case 59:
               if (southEastResizeAltCursor == null) {
                   southEastResizeAltCursor = Cursor.getPredefinedCursor(Cursor.SE_RESIZE_CURSOR);
               }
               return southEastResizeAltCursor;
           case 60:
               if (northWestResizeAltCursor == null) {
                   northWestResizeAltCursor = Cursor.getPredefinedCursor(Cursor.NW_RESIZE_CURSOR);
               }
               return northWestResizeAltCursor;
           case 61:
               if (northEastResizeAltCursor == null) {
                   northEastResizeAltCursor = Cursor.getPredefinedCursor(Cursor.NE_RESIZE_CURSOR);
               }
               return northEastResizeAltCursor;
           case 62:
               if (northResizeAlt2Cursor == null) {
                   northResizeAlt2Cursor = Cursor.getPredefinedCursor(Cursor.N_RESIZE_CURSOR);
               }
               return northResizeAlt2Cursor;
           case 63:
               if (southResizeAltCursor == null) {
                   southResizeAltCursor = Cursor.getPredefinedCursor(Cursor.S_RESIZE_CURSOR);
               }
               return southResizeAltCursor;
           case 64:
               if (westResizeAlt2Cursor == null) {
                   westResizeAlt2Cursor = Cursor.getPredefinedCursor(Cursor.W_RESIZE_CURSOR);
               }
               return westResizeAlt2Cursor;
           case 65:
               if (eastResizeAltCursor == null) {
                   eastResizeAltCursor = Cursor.getPredefinedCursor(Cursor.E_RESIZE_CURSOR);
               }
               return eastResizeAltCursor;
           case 66:
               if(crosshairAlt2Cursor == null){
                   crosshairAlt2Cursor = Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR);
               }
               return crosshairAlt2Cursor;
           case 67:
               if(anchorCursor == null){
                   anchorCursor = ImageLoader.getCursor(3043, new Point(halfSize, tinyOffset), "anchor", 0);
               }
               return anchorCursor;
           case 68:
        	   if (adjustFirstRowCursor == null) {
        		   // The row adjustment cursors, codes 68 to 73, each take a Point from midOffset
        		   // and largeOffset and are cached in their own fields.
        		   adjustFirstRowCursor = ImageLoader.getCursor(4700, new Point(midOffset, largeOffset), "adjust_first_row", 0);
        	   }
        	   return adjustFirstRowCursor;
           case 69:
        	   if (adjustSecondRowCursor == null) {
        		   adjustSecondRowCursor = ImageLoader.getCursor(4701, new Point(midOffset, largeOffset), "adjust_second_row", 0);
        	   }
        	   return adjustSecondRowCursor;
           case 70:
        	   if (adjustFirstRowLeftCursor == null) {
        		   adjustFirstRowLeftCursor = ImageLoader.getCursor(6662, new Point(midOffset, largeOffset), "adjust_first_row_left", 0);
        	   }
        	   return adjustFirstRowLeftCursor;
           case 71:
        	   if (adjustSecondRowLeftCursor == null) {
        		   adjustSecondRowLeftCursor = ImageLoader.getCursor(6663, new Point(midOffset, largeOffset), "adjust_second_row_left", 0);
        	   }
        	   return adjustSecondRowLeftCursor;
           case 72:
        	   if (adjustFirstRowRightCursor == null) {
        		   adjustFirstRowRightCursor = ImageLoader.getCursor(6664, new Point(midOffset, largeOffset), "adjust_first_row_right", 0);
        	   }
        	   return adjustFirstRowRightCursor;
           case 73:
        	   if (adjustSecondRowRightCursor == null) {
        		   adjustSecondRowRightCursor = ImageLoader.getCursor(6665, new Point(midOffset, largeOffset), "adjust_second_row_right", 0);
        	   }
        	   return adjustSecondRowRightCursor;
           case 74:
               if (hideSpaceAltCursor == null){
                   hideSpaceAltCursor = ImageLoader.getCursor(7971, new Point(cursorSize, cursorSize), "hide space Cursor", 0);
               }
               return hideSpaceAltCursor;
           case 75:
               if (showSpaceAltCursor == null){
                   showSpaceAltCursor = ImageLoader.getCursor(7972, new Point(cursorSize, cursorSize), "show space Cursor", 0);
               }
               return showSpaceAltCursor;
           default:
              if (defaultCursor == null) {
                 // Cursor type 0 is AWT's DEFAULT_CURSOR; the instance stored here is the one
                 // setCursorType compares against.
                 defaultCursor = Cursor.getPredefinedCursor((int)0);
              }
              return defaultCursor;
        }
    }

    public static Cursor getRowSplitCursor() {
        // Lazily built and static, so the first call from any instance or from static code creates
        // it. In headless mode the AWT default cursor is stored instead of loading an image, and
        // it stays stored afterwards.
        if (rowSplitCursor == null) {
            if (AppState.headless) {
                rowSplitCursor = Cursor.getDefaultCursor();
            } else {
                rowSplitCursor = ImageLoader.getCursor(1062, new Point(cursorSize, cursorSize), "row split cursor", 0);
            }
        }
        return rowSplitCursor;
    }

    public static Cursor getColumnSplitCursor() {
        if (columnSplitCursor == null) {
            // Built once on the first call and then shared statically by all callers.
            columnSplitCursor = ImageLoader.getCursor(1049, new Point(cursorSize, cursorSize), "column split cursor", 0);
        }
        return columnSplitCursor;
    }

    /**
     * Returns the current cursor type.
     * @return the current cursor type
     */
    @Override
    public byte getCursorType() {
        return currentCursorType;
    }

    /**
     * Resets the cursor type.
     */
    @Override
    public void resetCursorType() {
        // Setting -1, which no chosen code equals, makes the next updateCursor whose cursor is
        // allowed apply its code even when that code is not one of the always-reapplied ones.
        currentCursorType = -1;
    }

    public static Image getCursorImage()
    {
        // The flag is read on each call, so switching useAltCursors switches the returned image;
        // each image is loaded with ImageLoader.getImage3 the first time its branch runs and is
        // then cached statically.
        if (isUseAltCursors())
        {
            if (null == cursorImageAlt)
            {
                cursorImageAlt = ImageLoader.getImage3(3307);
            }
            return cursorImageAlt;
        }
        else
        {
            if (null == cursorImage)
            {
                cursorImage = ImageLoader.getImage3(3106);
            }
            return cursorImage;
        }
    }

    /**
     * Handles the mouse released event.
     * @param m the MouseEvent
     */
    @Override
    public void handleMouseRelease(MouseEvent m) {
        // Clears the recorded type (or, while highlighting, applies setCursorType's highlight
        // rule), then sets the mouse handler's raw state to -1, which mapCursorCode turns into 0,
        // the default cursor, and finally forwards the release to the scroll handler.
        setCursorType((byte) -1);
        if (editor != null) {
            editor.getMouseHandler().getCursorState().setCursorCode(-1);
            editor.getScrollHandler().mouseReleased(m);
        }
    }

    /**
     * Clears all variables
     */
    @Override
    public void release() {
        // After this editor is null, so any later updateCursor returns at once; the timer is
        // stopped but kept, so startTimer can still run it.
        repeatTimer.stop();
        editor = null;
    }

    public static boolean isUseAltCursors() {
        return useAltCursors;
    }

    /**
     * Static, so the choice applies to every instance: it selects the alternate mouse wheel codes
     * 76, 77 and 78 in updateCursor and the alternate image in getCursorImage.
     */
    public static void setUseAltCursors(boolean b) {
        useAltCursors = b;
    }
}
