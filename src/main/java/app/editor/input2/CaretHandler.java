/*
 * Tracks a caret and a selection inside an equation view, and turns mouse presses and drags,
 * keyboard movement commands and input-change notifications into anchor, focus and row positions.
 * Mouse and command handlers hit-test or step through the view, adjust cross-row hits with
 * OperatorCodes.resolveRange and extendOverSpan, and then call moveCaret, placeCaret or
 * setSelection. Those go through setModeFlag, which switches between caret mode and selection mode
 * and updates two action-manager flags, and through hideCaret/showCaret, which stop and restart
 * the blink timer. The caret is drawn in XOR mode, so painting the same rectangle twice erases it,
 * and caretVisible must always match what is on screen. updateAttributes then reads the node at
 * the caret and copies its character format into the editor.
 */
package app.editor.input2;

import game.commonkit.ColorUtil;
import emo.ebeans.EBeanUtilities;
import emo.ebeans.UIConstants;
import emo.system.AppContext2;

import app.doc.util.EditorHelper;
import app.style.dialog2.ContextMenu;
import app.doc.group.ChangeInfo;
import app.doc.group.ContainerNode;
import app.doc.group.EquationObject;
import app.doc.group.NavigableNode;
import app.doc.group.NodeBase;
import app.doc.group.CharItem;
import app.view2.TextView;
import app.view2.PageView;
import app.view2.ViewItem;
import app.editor.util.EquationUtil;
import app.editor.util.OperatorCodes;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.geom.Rectangle2D;

import javax.swing.Timer;

public class CaretHandler implements MouseListener, MouseMotionListener, ActionListener,
        FocusListener {
    /**
     * Blink period in milliseconds; each timer tick flips caretVisible and XOR-paints once.
     */
    private static final int BLINK_DELAY = 500;
    /**
     * One-slot out parameter shared by every instance because it is static: hitTest, moveLeft and
     * moveRight leave a row number in slot 0, and callers read it right after the call, before any
     * other call can overwrite it.
     */
    private static final int[] hitBuffer = new int[1];
    /**
     * Application context that supplies the view state, action manager, character format and panel
     * state.
     */
    private AppContext2 editor;

    /**
     * The caret flash timer.
     */
    private Timer blinkTimer = new Timer(BLINK_DELAY, this);
    /**
     * Every use casts this to EquationEditor, so attach needs an EquationEditor; detach sets it to
     * null.
     */
    private TextView view;
    /**
     * Whether the caret is currently drawn.
     */
    private boolean caretVisible;
    /**
     * Caret bounds from getRangeBounds, with width forced to 2 by showCaret and redrawCaret;
     * scrollToCaret and drawCaret read it without a null check, so a bounds query must have run
     * first.
     */
    private Rectangle2D.Float caretRect;
    /**
     * Reused buffer handed to getRangeBounds; drawCaret also fills it as a second XOR rectangle.
     */
    private   Rectangle2D.Float selectionRect = new  Rectangle2D.Float() ;
	  
    /**
     * anchorPos is the end that moves, focusPos the end that stays; equal values mean a plain
     * caret, which showCaret requires before it starts blinking.
     */
    private int anchorPos, focusPos;
	/**
	 * markRow is set together with row only by setRow, and markCol only by moveCaret, so the pair
	 * records the last plain caret placement that extendOverSpan compares against.
	 */
	private int row, markCol, markRow;
    /**
     * True while a range is selected.
     */
    private boolean focused;
    /**
     * showCaret does nothing while this is false.
     */
    private boolean enabled;
    /**
     * Passed to setCharCodes in caret mode; mouse and movement handlers set it, input commit and
     * move clear it.
     */
    private boolean pressed;
    /**
	 * 暂停光标闪动
	 */
	private boolean paused ;

    /**
     * Creates the caret handler for the given view.
     */
    public CaretHandler(AppContext2 editor , TextView editview) {
    	this.editor = editor ;
        // attach calls updateAttributes, which uses editor, so editor must be assigned first.
        attach(editview);
    }

    /**
     * Attaches this handler to the given view.
     */
    public final void attach(TextView editor) {
        this.view = editor;
        // Starts as a plain caret at offset 0 on row 1.
        anchorPos = focusPos = 0;
        row = 1;
        enabled = true;

        // setModeFlag returns early when the flag already matches, so this only touches the action
        // manager when the handler was in selection mode.
        setModeFlag(false);

        ((EquationEditor)this.view).addMouseListener(this);
        ((EquationEditor)this.view).addMouseMotionListener(this);

        ((EquationEditor)this.view).addFocusListener(this);

        // Pushes the format of the node at the caret so the UI matches the newly attached view;
        // needs the page view to be ready.
        updateAttributes() ;
    }

    /**
     * Detaches from the view and releases the timer.
     */
    public final void detach() {
        ((EquationEditor)this.view).removeMouseListener(this);
        ((EquationEditor)this.view).removeMouseMotionListener(this);
        ((EquationEditor)this.view).removeFocusListener(this);
        // The handler must not be used after detach, since the timer and view are both cleared
        // below.
        blinkTimer.removeActionListener(this);

        // Leaves selection mode, clearing the two action flags, before the view reference goes.
        setModeFlag(false);
        this.view = null;
        this.blinkTimer = null;
        this.enabled = false;
    }

    /**
     * Handle a mouse click event.
     */
    public final void mouseClicked(MouseEvent event) {
        int modifiers = event.getModifiers();
        boolean isButton1 = (InputEvent.BUTTON1_MASK & modifiers) != 0;
        if (isButton1 && event.getClickCount() != 2) {
            event.getClickCount();
        }
    }

    /**
     * Handle a mouse drag event: extends the selection to the dragged position.
     */
    public final void mouseDragged(MouseEvent event) {
        // Popup-trigger drags are ignored; mousePressed opens the menu.
        if (!EBeanUtilities.isPopupTrigger(event)) {
        	// Event coordinates are divided by the view scale to get view coordinates for hit
        	// testing.
        	float viewX = event.getX() / ((EquationEditor)this.view).scaleX;
        	float viewY = event.getY() / ((EquationEditor)this.view).scaleX;

            // First hit test with row -1; extendOverSpan may turn the drag into a selection
            // spanning rows and returns true when it did.
            boolean extendOverSpan = extendOverSpan(((EquationEditor)this.view).hitTest(viewX, viewY, hitBuffer, -1));
            if (extendOverSpan) {
                return;
            }
            // Second hit test on the current row; hitBuffer[0] receives the row actually hit.
            int newPos = ((EquationEditor)this.view).hitTest(viewX, viewY, hitBuffer, row);

            // Pointer still on the caret's position and row, so nothing changes.
            if (newPos == anchorPos && row == hitBuffer[0]) {
                return;
            }
            // A null result means no adjustment; otherwise slot 0 is the new anchor, slot 1 a
            // focus or -1, and slot 2 the row.
            int[] rangeArray = OperatorCodes.resolveRange(newPos, hitBuffer[0], anchorPos, row, this.view);
            if (rangeArray != null) {
                // With a focus and a resolved row number below the current one, the whole range is
                // set directly and repainted instead of going through placeCaret.
                if (rangeArray[1] != -1 && row > rangeArray[2]) {
                    hideCaret();
                    row = rangeArray[2];
                    focusPos = rangeArray[1];
                    anchorPos = rangeArray[0];
                    setModeFlag(true);
                    ((EquationEditor)this.view).repaint();
                    return;
                } else {
                	// Otherwise only row and anchor are taken, and the drag continues normally.
                	row = rangeArray[2];
                    newPos = rangeArray[0];
                }
            }
            // placeCaret keeps focusPos, so the drag extends from the fixed end.
            this.placeCaret(newPos);
        }
    }

    /**
     * Reads hitBuffer[0] as the row of newPos, so it must be called straight after the hit test or
     * move. It acts only when newPos lies inside the current range, its row number is above row,
     * and row is below markRow. Example: anchor 5, focus 9, row 1, markRow 3, hit at 7 on row 3: 7
     * is in 5..9, 3 > 1 and 1 < 3, so the spanRow == markRow branch compares containers.
     */
    private boolean extendOverSpan(int newPos) {
        int max = Math.max(anchorPos, focusPos);
        int min = Math.min(anchorPos, focusPos);
        if (newPos < min || newPos > max) {
            return false;
        }
        int spanRow = hitBuffer[0];
        if  (spanRow <= row || row >= markRow) {
            return false;
        }
        PageView pageView = view.getPageView();
        ViewItem item = pageView.getItemInRange(newPos, spanRow);
        ViewItem container = item.getParent();
        // On the mark's row, selects from the hit to markCol, but only if the hit item and the
        // mark item share a parent.
        if (spanRow == markRow) {
            ViewItem markItem = pageView.getItemInRange(markCol, markRow);
            if (markItem.getParent() != container) {
                return false;
            }
            hideCaret();
            anchorPos = newPos;
            row = markRow;
            focusPos = markCol;
            setModeFlag(true);
            showCaret();
            return true;
        }
        // On a row between, the item at markCol on that row decides the focus: its start when
        // moving back, its end when moving forward, so the whole item is covered.
        if (spanRow < markRow) {
            ViewItem markItem = pageView.getItemInRange(markCol, spanRow);
            if (markItem.getParent() == container) {
                hideCaret();
                if (newPos < anchorPos) {
                    focusPos = markItem.getStartOffset();
                } else {
                    focusPos = markItem.getEndOffset();
                }
                anchorPos = newPos;
                row = spanRow;
                setModeFlag(true);
                showCaret();
                return true;
            }
        }
        // No span handling applies; the caller goes on with its normal path.
        return false;
    }

    /**
     * Handle a mouse enter event.
     */
    public final void mouseEntered(MouseEvent event) {
    }

    /**
     * Handle a mouse exit event.
     */
    public final void mouseExited(MouseEvent event) {
    }

    /**
     * Handle a mouse moved event.
     */
    public final void mouseMoved(MouseEvent event) {
    }

    /**
     * Handle a mouse press event.
     */
    public final void mousePressed(MouseEvent event) {
        if (EBeanUtilities.isPopupTrigger(event)) {
            // Menu gets raw event coordinates, and caret handling is skipped.
            new ContextMenu(editor, (EquationEditor)this.view, event.getX(), event.getY());
        } else {
            // paint and drawCaret draw nothing without focus, so focus is requested first.
            if (!((EquationEditor)this.view).hasFocus()) {
                ((EquationEditor)this.view).requestFocus(true);
            }
            pressed = true;

            float viewX = event.getX() / ((EquationEditor)this.view).scaleX;
            float viewY = event.getY() / ((EquationEditor)this.view).scaleY;
            // Row -1 lets the hit test choose the row, which then sits in hitBuffer[0].
            int posCode = ((EquationEditor)this.view).hitTest(viewX, viewY, hitBuffer, -1);

            int modifiers = event.getModifiers();
            // Without Shift the caret collapses at the hit: in selection mode always, with a
            // repaint to clear the highlight; in caret mode only when position or row changed.
            if ((modifiers & InputEvent.SHIFT_MASK) == 0) {
                if (focused) {
                    hideCaret();
                    // setRow also resets markRow and moveCaret sets markCol, so this click becomes
                    // the mark.
                    setRow(hitBuffer[0]);
                    moveCaret(posCode);
                    ((EquationEditor)this.view).repaint();
                    showCaret();
                } else if (posCode != anchorPos || hitBuffer[0] != row) {
                    hideCaret();
                    setRow(hitBuffer[0]);
                    moveCaret(posCode);
                    showCaret();
                }
            } else if (hitBuffer[0] == row) {
                if (OperatorCodes.resolveRange(posCode, hitBuffer[0], anchorPos, row, this.view) == null) {
                    placeCaret(posCode);
                }
            }
        }
    }

    /**
     * Handle mouse released event.
     */
    public final void mouseReleased(MouseEvent event) {
    }

    /**
     * Move caret one page left or right.
     */
    public void moveByPage(int commandCode) {
        pressed = true;
        hideCaret();

        int pos = -1;
        // Codes other than the two page moves just restore the caret.
        if (commandCode == EditAction.ACTION_PAGE_MOVE_A) {
            pos = ((EquationEditor)this.view).moveLeft(anchorPos, row, hitBuffer);
        } else if (commandCode == EditAction.ACTION_PAGE_MOVE_B) {
            pos = ((EquationEditor)this.view).moveRight(anchorPos, row, hitBuffer);
        } else {
            showCaret();
            return;
        }
        // Same span handling as dragging, using the moved position and the row moveLeft/moveRight
        // left in hitBuffer.
        boolean extendOverSpan = extendOverSpan(pos);
        if (extendOverSpan) {
            return;
        }

        int[] rangeArray = OperatorCodes.resolveRange(pos, hitBuffer[0], anchorPos, row, this.view);
        if (rangeArray != null) {
            // Unlike mouseDragged, any resolved focus becomes a selection, whatever the row
            // direction.
            if (rangeArray[1] != -1) {
                row = rangeArray[2];
                focusPos = rangeArray[1];
                anchorPos = rangeArray[0];
                setModeFlag(true);
                ((EquationEditor)this.view).repaint();
                return;
            } else {
            	row = rangeArray[2];
                pos = rangeArray[0];
            }
        }
        placeCaret(pos);
    }

    /**
     * Update position and styles of caret.
     */
    public final void handleCommand(int commandCode) {
        hideCaret();
        pressed = true;
        // Recorded before moving, because moving collapses the range; it decides at the end
        // whether a full repaint is needed.
        boolean hasSelection = anchorPos != focusPos;

        switch (commandCode) {
        case EditAction.ACTION_LINE_MOVE_A:
        case EditAction.ACTION_LINE_MOVE_B:
        	int pos = -1;
            switch (commandCode) {
            case EditAction.ACTION_LINE_MOVE_A:
                pos = ((EquationEditor)this.view).moveLeft(anchorPos, row, hitBuffer);
                break;
            case EditAction.ACTION_LINE_MOVE_B:
                pos = ((EquationEditor)this.view).moveRight(anchorPos, row, hitBuffer);
                break;
            }

            // Moves only when the result is valid (0 or more) and something changes; with a
            // selection, even the same position collapses it.
            if ((hasSelection || anchorPos != pos || hitBuffer[0] != row) && pos >= 0) {
                setRow(hitBuffer[0]);
                moveCaret(pos);
            }
            break;
        
        case EditAction.ACTION_WORD_MOVE_A:
            // Jumps to the start offset of the container holding the item at the caret.
            moveCaret(view.getPageView().getItemInRange(getAnchorPos(), getRow()).getParent().getStartOffset());
            break;
        case EditAction.ACTION_WORD_MOVE_B:
            // End offset minus one is the last position inside that container.
            moveCaret(view.getPageView().getItemInRange(getAnchorPos(), getRow()).getParent().getEndOffset() - 1);
            break;
        case EditAction.ACTION_DOC_MOVE_A:
        	// Both document moves reset to row 1; the end uses the node count minus one.
        	setRow(1);
        	moveCaret(view.getPageView().getStartOffset());
            break;
        case EditAction.ACTION_DOC_MOVE_B:
        	setRow(1);
        	moveCaret(view.getPageView().getNodeCount() - 1);
            break;
        case EditAction.ACTION_SELECT_A:
            ViewItem lineStart = view.getPageView().getItemInRange(Math.min(anchorPos, focusPos), row);
            // Slots are position, row and result; extendForward fills them, and slot 1 is then
            // read as the row and slot 2 minus one as the caret position.
            int[] locArray = {lineStart.getEndOffset() - 1, row, -1};
            ((NavigableNode)lineStart.getParent().getNavigable()).extendForward(locArray);
            setRow(locArray[1]);
            moveCaret(locArray[2] - 1);
            break;
        case EditAction.ACTION_SELECT_B:
        	lineStart = view.getPageView().getItemInRange(Math.min(anchorPos, focusPos), row);
        	locArray = new int[]{lineStart.getStartOffset(), row, -1};
            ((NavigableNode)lineStart.getParent().getNavigable()).extendBackward(locArray);
            setRow(locArray[1]);
            moveCaret(locArray[2] - 1);
            break;
        default:
            break;
        }

        // A former selection needs a repaint to remove its highlight; otherwise redrawCaret erases
        // and redraws only the caret.
        if (hasSelection) {
            ((EquationEditor)this.view).repaint();
        } else {
            redrawCaret();
        }
        showCaret();
    }

    /**
     * Handle a time out event from the blinking timer.
     */
    public final void actionPerformed(ActionEvent event) {
        // Shares the lock with paint and hideCaret so a tick cannot interleave with an erase;
        // flipping then XOR-drawing alternately shows and erases the same rectangle.
        synchronized (this) {
            caretVisible = !caretVisible;
            // getGraphics can return null, and then only the flag flips.
            java.awt.Graphics2D XORGraphics = (java.awt.Graphics2D) ((EquationEditor)this.view).getGraphics();
            if (XORGraphics != null) {
                drawCaret(XORGraphics);
                XORGraphics.dispose();
            }
        }
    }

    /**
     * Handle focus gain event.
     */
    public final void focusGained(FocusEvent event) {
        ((EquationEditor)this.view).repaint();
        // Net effect on the flag: false becomes true then setModeFlag(false) restores false and
        // shows the caret; true becomes false then setModeFlag(true) restores true. So the mode is
        // kept and the action flags are refreshed.
        focused = !focused;
        setModeFlag(!focused);
        if (!focused) {
            showCaret();
        }
    }

    /**
     * Handle focus loss event.
     */
    public final void focusLost(FocusEvent event) {
        // Only erases while blinking; hideCaret also stops the timer.
        if (blinkTimer.isRunning()) {
            ((EquationEditor)this.view).repaint();
            hideCaret();
        }
    }

    /**
     * Move the position of caret.
     */
    public final void moveCaret(int newPos) {
        // Collapses to a caret at newPos and records it in markCol; if already there in caret
        // mode, blinking is only restarted when stopped.
        if (anchorPos != newPos || focused) {
            hideCaret();
            anchorPos = focusPos = markCol = newPos;
            setModeFlag(false);
            showCaret();
        } else if (!blinkTimer.isRunning()) {
            showCaret();
        }
        updateAttributes() ;
        scrollToCaret() ;
    }

    /**
     * Scrolls only when the caret is horizontally out of view, bringing a 1 by 10 rectangle at the
     * caret into view.
     */
    private void scrollToCaret() {
        Rectangle bounds = ((EquationEditor)this.view).getVisibleRect();
        if (caretRect.x > bounds.x + bounds.width || caretRect.x < bounds.x ) {
            ((EquationEditor)this.view).scrollRectToVisible(new Rectangle((int)caretRect.x, (int)caretRect.y, 1, 10));
        }
    }

    /**
     * Set selection range of caret.
     */
    final void setSelection(int newAnchorPos, int newFocusPos, int newRow) {
        // Sets both ends and the row without hiding the caret; the repaint draws the selection
        // through paint.
        anchorPos = newAnchorPos;
        focusPos = newFocusPos;
        row = newRow;
        setModeFlag(true);

        ((EquationEditor)this.view).repaint();
    }

    /**
     * Get position of anchor of selection of caret.
     */
    public final int getAnchorPos() {
        return anchorPos;
    }

    /**
     * Get position of focus of selection of caret.
     */
    public final int getFocusPos() {
        return focusPos;
    }

    /**
     * Place the caret at given position.
     */
    public final void placeCaret(int newPos) {
        // Moves only the anchor: reaching focusPos returns to caret mode with blinking, any other
        // position enters selection mode without blinking.
        hideCaret();
        if (newPos == focusPos) {
            setModeFlag(false);
            anchorPos = newPos;
            showCaret();
        } else {
            setModeFlag(true);
            anchorPos = newPos;
        }
        updateAttributes() ;
        scrollToCaret() ;
        ((EquationEditor)this.view).repaint();
    }

    /**
     * Set current row.
     */
	public final void setRow(int row) {
		this.row = row;
		// Keeping markRow equal to row is what extendOverSpan measures spans from.
		this.markRow = row;
	}

    /**
     * Get current row.
     */
	public final int getRow() {
		return row;
	}

    /**
     * Paints the caret, or the selection when a range is selected.
     */
    final void paint(Graphics2D gw) {
        synchronized (this) {
            // Caret mode draws the caret only when visible and focused; selection mode draws the
            // range.
            if (this.caretVisible && !focused && ((EquationEditor)this.view).hasFocus()) {
                this.drawCaret(gw);
            } else if (focused) {
                this.drawSelection(gw);
            }
        }
    }

    final void handleInputCommit(ChangeInfo info) {
        if (!((EquationEditor)this.view).hasFocus()) {
            ((EquationEditor)this.view).requestFocus();
        }
        this.pressed = false;
        synchronized (this) {
        	// Caret goes after the committed change: offset 4 with extent 2 puts it at 6, on the
        	// row given by getSize.
        	int offset = info.getOffset();
            int advance =  info.getExtent();
            setRow(info.getSize());
            moveCaret(offset + advance) ;
        }
    }

    final void handleInputReplace(ChangeInfo info) {
        if (!((EquationEditor)this.view).hasFocus()) {
            ((EquationEditor)this.view).requestFocus();
        }
        synchronized (this) {
            // After a replace the caret goes to the change's start offset.
            int offset = info.getOffset();
            setRow(info.getSize());
            moveCaret(offset) ;
        }
    }

    final void handleInputMove(ChangeInfo info) {
        if (!((EquationEditor)this.view).hasFocus()) {
            ((EquationEditor)this.view).requestFocus();
        }
        this.pressed = false;
        // XOR-erases at the old rectangle, recomputes it, then draws at the new one, so
        // caretVisible stays correct.
        Graphics2D gw = (java.awt.Graphics2D) ((EquationEditor)this.view).getGraphics();
        if (this.caretVisible) {
            this.drawCaret(gw);
        }

        if (focused) {
            ((EquationEditor)this.view).repaint();
        } else {
            caretRect = ((EquationEditor)this.view).getRangeBounds(anchorPos, row, selectionRect);
            // draw caret
            if (this.caretVisible) {
                this.drawCaret(gw);
            }
        }
    }

    /**
     * Stops blinking and erases the caret if it is drawn.
     */
    final void hideCaret() {
        synchronized (this) {
            // Stopping the timer first keeps a tick from drawing between the erase and the flag
            // change.
            blinkTimer.stop();
            Graphics2D XORGraphics = (java.awt.Graphics2D) ((EquationEditor)this.view).getGraphics();
            // Erases only a drawn caret in caret mode: paint draws the caret again in XOR,
            // cancelling it, and the flag then flips to false.
            if (XORGraphics != null && this.caretVisible && !focused) {
            	XORGraphics.setXORMode(java.awt.Color.white);
                paint(XORGraphics);
                XORGraphics.dispose();
                this.caretVisible = !caretVisible;
            }
        }
    }

    /**
     * Show the caret and start blinking it when nothing is selected.
     */
    final void showCaret() {
        // Draws nothing itself; the first tick after BLINK_DELAY flips caretVisible to true and
        // draws.
        if (isPaused()) return;
        if (enabled && anchorPos == focusPos) {
            this.caretRect = ((EquationEditor)this.view).getRangeBounds(anchorPos, row, selectionRect);
            if (this.caretRect != null) {
               // Thin bar width; with null bounds the timer still starts.
               this.caretRect.width = 2;
            } 
            blinkTimer.start();
        }
    }

    /**
     * Enable caret.
     */
    final void enable() {
        this.enabled = true;
        showCaret();
    }

    /**
     * Disable caret.
     */
    final void disable() {
        this.enabled = false;
    }

    /**
     * Draw the caret.
     */
    private final void drawCaret(Graphics2D gw) {
        // No drawing without focus, or in view mode 1 with auto-spacing on.
        if (!((EquationEditor)this.view).hasFocus()
                || (editor.getViewState().mode == 1 && EditorHelper.isAutoSpacing(editor))) {
            return;
        }
        // The XOR value of the background color and the caret color
        if (UIConstants.OS == 1) {
            gw.setXORMode(Color.black);
            gw.setColor(Color.white);
        } else {
        	gw.setXORMode(java.awt.Color.white);
        }
		// Centred on caretRect.x by subtracting half the width; height rounded by adding 0.5.
		gw.fillRect((int)(caretRect.x - caretRect.width/2), (int)caretRect.y,
                (int)caretRect.width, (int)(caretRect.height + 0.5f));
		
		// Also XOR-fills selectionRect, widened by the caret width, as written by getRangeBounds.
		gw.fillRect((int)(selectionRect.x - caretRect.width/2), (int)selectionRect.y, 
                (int)(selectionRect.width + caretRect.width), (int)selectionRect.height);

        // Set the paint mode
        gw.setPaintMode();
    }

    private final void redrawCaret() {
    	Graphics2D gw = (java.awt.Graphics2D) ((EquationEditor)this.view).getGraphics();
        // A drawn caret is erased first by flipping the flag and XOR-drawing over it.
        if (this.caretVisible) {
            this.caretVisible = !caretVisible;
            drawCaret(gw);
        }
        // The flag ends true and the caret is drawn at the freshly queried bounds.
        this.caretVisible = !caretVisible;
        caretRect = ((EquationEditor)this.view).getRangeBounds(anchorPos, row, selectionRect);
        caretRect.width = 2;
        drawCaret(gw);
        gw.dispose();
    }

    /**
     * Draw the selection area.
     */
	private final void drawSelection(Graphics2D gw) {
		if (editor.getViewState().mode == 1 && EditorHelper.isAutoSpacing(editor)) {
			return;
		}
		
        gw.setXORMode(java.awt.Color.white);
		// Orders the two ends so drawLine always gets start before end.
		int startPos = anchorPos> focusPos? focusPos : anchorPos;
		int endPos = anchorPos<=focusPos? focusPos: anchorPos;
		
		view.drawLine(startPos, endPos, row, gw);
	}

    /**
     * Set or clear the flag and enable or disable cut, copy menu commands.
     */
    private final void setModeFlag(boolean selection) {
        // Returns early on no change, so callers may call it freely.
        if (this.focused == selection) {
            return;
        }
        this.focused = selection;
        editor.getActionManager().setSelectedFlag(20, focused);

        editor.getActionManager().setSelectedFlag(21, focused);
    }
    
    /**
     * Updates the character format and command states from the node at the caret.
     */
    public final void updateAttributes() {
    	// Picks the node whose format applies. With a range, the first item found between min and
    	// max; otherwise it walks left from min, climbing to an earlier row whenever moveLeft
    	// stays at j and reports a smaller row, and uses the container's parent when the step
    	// leaves the row's start. The node's attributes then go into the character format and
    	// action states.
    	if (isPaused()) return;
    	String fontName ;
        int min = Math.min(anchorPos, focusPos);
        int max = Math.max(anchorPos, focusPos);
        PageView pageView = view.getPageView();
        ContainerNode container = ((EquationObject) pageView).getRowInRange(min, row);
        ViewItem item = null;
        int j = min;
        if (anchorPos != focusPos) {
            // Stops at the first position on the row that has an item.
            for (; item == null && j < max; j++) {
                item = pageView.getItemInRange(j, row);
            }
        }
        j = min;
        int spanRow = row;
        while (item == null && j >= 1) {
            int pos = ((EquationEditor) this.view).moveLeft(j, spanRow, hitBuffer);
            if (pos == j && spanRow > hitBuffer[0]) {
                spanRow = hitBuffer[0];
                // Keeps climbing while moveLeft stays put and reports a still smaller row.
                for (; ((EquationEditor) this.view).moveLeft(j, spanRow, hitBuffer) == j && spanRow > hitBuffer[0]; ) {
                	spanRow = hitBuffer[0];
                }
                item = pageView.getItemInRange(--j, spanRow);
            } else {
                if (pos < container.getStartOffset()) {
                    item = container.getParent();
                } else {
                    j--;
                    item = pageView.getItemInRange(j, spanRow);
                }
            }
        }
        // Fallback when no item was found, for example at position 0.
        if (item == null) {
            item = container.getParent();
        }
        // Only NodeBase items carry the attributes read below.
        if (!(item instanceof NodeBase)) return;
        NodeBase node = (NodeBase)item;
        short[] codes = node.getCharCodes();
        // The view gets a copy, not the node's own array.
        if (codes != null) codes = (short[])codes.clone();
        // pressed counts only in caret mode; in selection mode false is passed.
        this.view.setCharCodes(codes, focused ? false : pressed);
        if (node.getKind() == 106) {
        	int len = ((CharItem)node).getCode();
            // A code of 11 leaves the text length unchanged.
            if (len != 11) {
            	this.view.setTextLength(len);
            }
        } else {
        	this.view.setWrapping(true);
        }
        if (node.getKind() == 106) {
        	if (!OperatorCodes.isOperator(((CharItem)node).getCharCode())) {
        		int fontIndex = EquationUtil.getIntAttr(node, 10, 107);
        		fontName = (String)EquationUtil.getFontLookup(editor, null).lookup(536870972, fontIndex);
        		editor.getCharFormat().fontName = fontName;
                if(fontName == null) {
                	fontName = UIConstants.ASIAN_FONT_NAME;
                	editor.getCharFormat().fontName = fontName ;
                }
        	} else {
        		int fontIndex = EquationUtil.getIntAttr(node, 10, 106);
        		fontName = (String)EquationUtil.getFontLookup(editor, null).lookup(536870972, fontIndex);
        		editor.getCharFormat().fontName = fontName ;
        	}
        } else {
    		int fontIndex = EquationUtil.getIntAttr(node, 10, 106);
    		fontName = (String)EquationUtil.getFontLookup(editor, null).lookup(536870972, fontIndex);
    		editor.getCharFormat().fontName = fontName ;
        }
        // This font name is shown as UIConstants.ASIAN_FONT_NAME instead.
        if ("永中宋体".equals(fontName)) {
        	editor.getCharFormat().fontName = UIConstants.ASIAN_FONT_NAME ;
        }
        int size = EquationUtil.getIntAttr(node, 10, -304);
        // Size is in thousandths of a point: 12000 becomes 12.0.
        float pointSize = size / 1000f;
        editor.getCharFormat().fontSize = pointSize ;
        int color = EquationUtil.getIntOrMax(node, 10, -303);
        // Integer.MAX_VALUE marks no colour, which becomes null.
        if (color == Integer.MAX_VALUE) {
        	editor.getCharFormat().textColor = null ;
        }else{
        	editor.getCharFormat().textColor = ColorUtil.getColor(color) ;
        }
        editor.getCharFormat().bold = EquationUtil.getIntAttr(node, 10, -306) == 1;
        editor.getCharFormat().italic = EquationUtil.getIntAttr(node, 10, -305) == 1;
        editor.getCharFormat().superscript = EquationUtil.getIntAttr(node, 10, -298) == 2;
        editor.getCharFormat().subscript = EquationUtil.getIntAttr(node, 10, -298) == 1;
        editor.getCharFormat().underline = EquationUtil.getIntAttr(node, 10, -279) == 1;
        int spacing = EquationUtil.getIntAttr(node, 10, -301);
        editor.getCharFormat().hasSpacing = spacing > 0;
        editor.getCharFormat().spacing = spacing ;
        color = EquationUtil.getIntOrMax(node, 10, -299);
        if (color == Integer.MAX_VALUE) {
        	editor.getCharFormat().highlightColor = null ;
        }else{
        	editor.getCharFormat().highlightColor = ColorUtil.getColor(color) ;
        }
        editor.getActionManager().setEnabled(513, 4,
        		EquationUtil.getIntAttr(node, 10, -298) == 2);
        editor.getActionManager().setEnabled(513, 14,
        		EquationUtil.getIntAttr(node, 10, -298) == 1);
        editor.getActionManager().setEnabled(784, 13,
        		EquationUtil.getIntAttr(node, 10, -279) == 1);
        int alignValues = EquationUtil.getIntAttr(node, 10, -296);
        // Bit 0 set gives 7, exactly 4 gives 8, exactly 8 gives 9, anything else -1: 5 gives 7, 4
        // gives 8, 6 gives -1.
        int drawState = ((alignValues & 0x1) == 1) ? 7 : ((alignValues == 0x4) ? 8 : ((alignValues == 0x8) ? 9 : -1));
        editor.getActionManager().setSelectedIndex(515, drawState);
        // Bit 1 selects index 1 of the second command, else -1.
        boolean lineBreak = (alignValues & 0x2) == 0x2;
        editor.getActionManager().setSelectedIndex(516, lineBreak ? 1 : -1);
        // Refreshes the panel after every format and command state has been set.
        editor.getPanelState().refresh();
	  }

    void setPressed(boolean newPressed) {
        pressed = newPressed;
    }

    /**
     * 暂停光标闪动
     */
    public void setPaused(boolean paused) {
    	// Takes effect on the next showCaret or updateAttributes call; a running timer is not
    	// stopped here.
    	this.paused = paused ;
    }
    /**
     * 光标是否暂停中
     */
    public boolean isPaused(){
    	return this.paused ;
    }
}
