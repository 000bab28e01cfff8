/*
 * A dialog that walks a user through the tracked revisions of the active spreadsheet so each one
 * can be accepted, rejected, undone or skipped. When built with mode 1 it only adjusts its
 * buttons, and every decision goes to a DocumentController as command 41 with a sub-code.
 * Otherwise it works locally. It reads items stored under key 20 of door data 0, builds
 * changeChain from the items that pass the filter given to updateContext, and flips each
 * RevisionInfo's locked, hidden and visible flags through the TrackChanges entry 19. When no item
 * is left, it writes back the per-sheet selections saved at construction, performs action 40 with
 * the original sheet index, and closes.
 */
package app.revision;

import game.commonkit.ColorUtil;
import game.commonkit.SheetFormulaUtil;
import emo.doors.DoorData;
import emo.doors.CellRange;
import emo.ebeans.EButton;
import emo.ebeans.EDialog;
import emo.ebeans.ELabel;
import emo.ebeans.ETextArea;
import emo.ebeans.UIConstants;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.interfaces.spreadsheet.RevisionInfo;
import emo.interfaces.spreadsheet.SpreadsheetView;
import emo.system.AppContext2;

import app.sheet.paste.CellClipboardOps;
import app.sheet.edit.paste.DialogConfig;
import app.sheet.edit2.TrackChanges;

import ui.LayoutMetrics;
import ui.widget.CheckBoxUtility;

import app.doc.api.control.DocumentController;

import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.Vector;

import javax.swing.JViewport;

/**
 * Listens to its own eight buttons through actionPerformed; it registers itself as a window
 * listener only in mode 1.
 */
public class AcceptRejectRevisionDialog extends EDialog implements ActionListener, WindowListener {
    /**
     * Button labels; the letter in parentheses matches the mnemonic char that createButtons passes
     * to each EButton, and the widths of these strings drive the whole layout.
     */
    private static final String BTN_PREV = "\u5411\u4e0a\u67e5\u627e(P)";
    private static final String BTN_NEXT = "\u5411\u4e0b\u67e5\u627e(N)";
    private static final String BTN_ACCEPT = "\u63a5\u53d7(C)";
    private static final String BTN_ACCEPT_ALL = "\u5168\u90e8\u63a5\u53d7(A)";
    /**
     * Used by both constructors as the window title rather than as a button label.
     */
    private static final String BTN_ACCEPT_TITLE = "\u63a5\u53d7\u6216\u62d2\u7edd\u4fee\u8ba2";
    private static final String BTN_REJECT = "\u62d2\u7edd(R)";
    private static final String BTN_REJECT_ALL = "\u5168\u90e8\u62d2\u7edd(J)";
    private static final String BTN_UNDO = "\u64a4\u6d88(U)";
    
    /**
     * Supplies the action manager for every numbered perform call; the first constructor takes it
     * from the controller.
     */
    private AppContext2 mainControl;
    /**
     * Set only by the first constructor, and read only by the mode-1 branches of actionPerformed.
     */
    private DocumentController commandHandler;
    /**
     * Written by createButtons and read by init right after, so createButtons must run first.
     */
    private int dialogWidth;
    // Dialog height; the bottom button row sits one button height above it
    private final int buttonRowTop = LayoutMetrics.TOP_MARGIN + LayoutMetrics.BUTTON_HEIGHT + LayoutMetrics.V_GAP + CheckBoxUtility.LIST_HEIGHT;
    
    /**
     * Static, so every instance shares it: initDialog passes the current value into init and
     * stores what init returns.
     */
    private static int initState = 0;
    
    private ETextArea infoTextArea;
    private EButton prevButton;
    private EButton nextButton;
    private EButton acceptButton;
    private EButton rejectButton;
    private EButton acceptAllButton;
    private EButton rejectAllButton;
    private EButton undoButton;
    
    /**
     * The item on display; null marks that findNextItem found nothing further.
     */
    private RevisionInfo currentItem;
    /**
     * Assigned only by the second constructor; every local (non-delegated) handler reads entry 19,
     * door data and sheets through it.
     */
    private SpreadsheetView documentModel;
    /**
     * filterMode, viewMode, filterFlag and selectionRanges come from updateContext and feed
     * matchesFilter in collectChain; viewMode also picks the 0 or 1 branches in showItem and the
     * accept handlers.
     */
    private int filterMode;
    private int viewMode;
    private int filterFlag;
    private CellRange[] selectionRanges;
    /**
     * One entry per sheet, at the sheet's position in getSheets(), filled at construction and
     * written back by restoreRevisionStates before each close.
     */
    private Vector[] savedStates;
    /**
     * Index of the sheet that was active when the dialog opened; passed to action 40 on every
     * close path.
     */
    private int sessionId;
    /**
     * Filtered items in ascending door index from the starting item; navigation, first and last
     * checks and findNextItem all search it by getIndex.
     */
    private Vector changeChain = new Vector();
    private Point lastPoint;
    private int dialogMode;
    /**
     * Items that getDependentItems returns for the current item; they are listed in the info text
     * and reverted or marked handled together with it.
     */
    private Vector pendingItems = new Vector();
    
    /**
     * The delegating constructor: it leaves documentModel null, so only the mode-1 paths can work
     * on an instance built this way, and it shows the window itself as its last step.
     */
    public AcceptRejectRevisionDialog(Frame frame, boolean modal, int param, DocumentController control) {
        super(frame, modal);
        this.setTitle(BTN_ACCEPT_TITLE);
        this.dialogMode = param;
        this.commandHandler = control;
        this.mainControl = control.getIMainControl();
        this.initDialog();
        // Mode 1 starts with undo off; later, the Booleans returned by the controller decide it.
        if (param == 1) {
            this.addWindowListener(this);
            this.undoButton.setEnabled(false);
            this.onReadOnlyOpen();
        }
        this.show();
    }
    
    /**
     * Builds a locally working dialog on the active editor's view. It does not show the window or
     * fill changeChain; with an empty chain, isFirstItem and isLastItem both return true, so
     * showItem leaves both navigation buttons disabled until collectChain runs.
     */
    public AcceptRejectRevisionDialog(AppContext2 mainControl, Frame frame, RevisionInfo item, boolean modal, int param) {
        super(frame, modal);
        this.setTitle(BTN_ACCEPT_TITLE);
        this.mainControl = mainControl;
        this.dialogMode = param;
        this.documentModel = mainControl.getAppContext().getActiveEditor().getSpreadsheetView();
        this.currentItem = item;
        this.sessionId = this.documentModel.getActiveSheet().getIndex();
        // Needs documentModel from the line above; the snapshot is taken before anything is shown,
        // so closing can return each sheet to its selection from before the dialog.
        this.loadRevisionStates();
        // Buttons and the text area must exist before showItem sets their state and text.
        this.initDialog();
        this.showItem(this.currentItem);
    }
    
    private void initDialog() {
        this.createButtons();
        initState = this.init(initState, this.dialogWidth, this.buttonRowTop);
    }
    
    /**
     * Each button is as wide as its label plus H_GAP on both sides. Example with H_GAP 6: the
     * previous and next labels measure 60 and 64, so navButtonWidth is 76; if the five bottom
     * widths sum to 300, centerButtonsWidth is 300 + 24 = 324 and dialogWidth is 324 + 76 + 6 =
     * 406.
     */
    private void createButtons() {
        FontMetrics fm = this.getFontMetrics(UIConstants.FONT);
        int navButtonWidth = 2 * LayoutMetrics.H_GAP + Math.max(fm.stringWidth(BTN_PREV), fm.stringWidth(BTN_NEXT));
        int acceptWidth = 2 * LayoutMetrics.H_GAP + fm.stringWidth(BTN_ACCEPT);
        int rejectWidth = 2 * LayoutMetrics.H_GAP + fm.stringWidth(BTN_REJECT);
        int acceptAllWidth = 2 * LayoutMetrics.H_GAP + fm.stringWidth(BTN_ACCEPT_ALL);
        int rejectAllWidth = 2 * LayoutMetrics.H_GAP + fm.stringWidth(BTN_REJECT_ALL);
        int undoWidth = 2 * LayoutMetrics.H_GAP + fm.stringWidth(BTN_UNDO);
        
        int centerButtonsWidth = acceptWidth + rejectWidth + acceptAllWidth + rejectAllWidth + undoWidth + 4 * LayoutMetrics.H_GAP;
        this.dialogWidth = centerButtonsWidth + navButtonWidth + LayoutMetrics.H_GAP;
        
        // Previous and next share the right-hand column at x = dialogWidth - navButtonWidth; next
        // sits one button height plus two V_GAP lower.
        this.prevButton = new EButton(BTN_PREV, 'P', panel, this.dialogWidth - navButtonWidth, LayoutMetrics.TOP_MARGIN, navButtonWidth, this);
        this.nextButton = new EButton(BTN_NEXT, 'N', panel, this.dialogWidth - navButtonWidth, LayoutMetrics.TOP_MARGIN + LayoutMetrics.BUTTON_HEIGHT + 2 * LayoutMetrics.V_GAP, navButtonWidth, this);
        // The bottom row's y is buttonRowTop - BUTTON_HEIGHT; each button's x is the sum of the
        // widths before it plus one H_GAP per gap, so the row ends exactly at centerButtonsWidth.
        this.acceptButton = new EButton(BTN_ACCEPT, 'C', panel, 0, this.buttonRowTop - LayoutMetrics.BUTTON_HEIGHT, acceptWidth, this);
        this.rejectButton = new EButton(BTN_REJECT, 'R', panel, 0 + acceptWidth + LayoutMetrics.H_GAP, this.buttonRowTop - LayoutMetrics.BUTTON_HEIGHT, rejectWidth, this);
        this.acceptAllButton = new EButton(BTN_ACCEPT_ALL, 'A', panel, acceptWidth + LayoutMetrics.H_GAP + rejectWidth + LayoutMetrics.H_GAP, this.buttonRowTop - LayoutMetrics.BUTTON_HEIGHT, acceptAllWidth, this);
        this.rejectAllButton = new EButton(BTN_REJECT_ALL, 'J', panel, acceptWidth + LayoutMetrics.H_GAP + rejectWidth + LayoutMetrics.H_GAP + acceptAllWidth + LayoutMetrics.H_GAP, this.buttonRowTop - LayoutMetrics.BUTTON_HEIGHT, rejectAllWidth, this);
        this.undoButton = new EButton(BTN_UNDO, 'U', panel, acceptWidth + LayoutMetrics.H_GAP + rejectWidth + LayoutMetrics.H_GAP + acceptAllWidth + LayoutMetrics.H_GAP + rejectAllWidth + LayoutMetrics.H_GAP, this.buttonRowTop - LayoutMetrics.BUTTON_HEIGHT, undoWidth, this);
        
        // Matches the bottom row's width so the read-only text lines up above the five decision
        // buttons.
        this.infoTextArea = new ETextArea("", centerButtonsWidth, CheckBoxUtility.LIST_HEIGHT, true);
        this.infoTextArea.setEditable(false);
        this.infoTextArea.added(panel, 0, 0, new ELabel("\u5f53\u524d\u6587\u6863\u7684\u4fee\u8ba2\u4fe1\u606f:"), -1, this);
        
        // Turned back off for mode 0 just below and for mode 1 in the first constructor; showItem
        // recomputes it for each item.
        this.undoButton.setEnabled(true);
        // Reuses the inherited ok field as the close button, placed in the navigation column on
        // the bottom row; focus from it wraps back to prevButton.
        this.ok = new EButton("\u5173\u95ed", '0', panel, this.dialogWidth - navButtonWidth, this.buttonRowTop - LayoutMetrics.BUTTON_HEIGHT, navButtonWidth, this);
        this.ok.setNextFocusableComponent(this.prevButton);
        this.ok.addActionListener(this);
        this.undoButton.addActionListener(this);
        this.prevButton.addActionListener(this);
        this.nextButton.addActionListener(this);
        this.acceptButton.addActionListener(this);
        this.rejectButton.addActionListener(this);
        this.acceptAllButton.addActionListener(this);
        this.rejectAllButton.addActionListener(this);
        
        // Mode 0 starts with no previous step and nothing to undo; showItem recalculates both for
        // each item.
        if (this.dialogMode == 0) {
            this.prevButton.setEnabled(false);
            this.undoButton.setEnabled(false);
        }
    }
    
    /**
     * Stores whatever each sheet's getSelectionList returns, by position, so restoreRevisionStates
     * can pair them back up.
     */
    private void loadRevisionStates() {
        Vector sheets = this.documentModel.getSheets();
        int count = sheets.size();
        this.savedStates = new Vector[count];
        for (int i = 0; i < count; ++i) {
            this.savedStates[i] = ((SheetModel2)sheets.get(i)).getSelectionList();
        }
    }
    
    /**
     * Gives each current sheet the list saved at the same position in savedStates.
     */
    private void restoreRevisionStates() {
        Vector sheets = this.documentModel.getSheets();
        int count = sheets.size();
        for (int i = 0; i < count; ++i) {
            ((SheetModel2)sheets.get(i)).setSelectedRanges(this.savedStates[i]);
        }
    }
    
    /**
     * Needs currentItem set when viewMode is 1, since it reads isLocked; in that view accept and
     * reject are switched on at once, and undo too if the item is already locked.
     */
    public void updateContext(int filterMode, int viewMode, int filterFlag, CellRange[] selectionRanges) {
        this.filterMode = filterMode;
        this.viewMode = viewMode;
        this.filterFlag = filterFlag;
        this.selectionRanges = selectionRanges;
        if (viewMode == 1) {
            this.acceptButton.setEnabled(true);
            this.rejectButton.setEnabled(true);
        }
        if (viewMode == 1 && this.currentItem.isLocked()) {
            this.undoButton.setEnabled(true);
        }
    }
    
    /**
     * Finds the current item in changeChain and returns the entry after it if that entry is
     * unlocked. If it is locked, docId moves up by one so the next loop pass can match it.
     * Example: chain indices 4,5,6 with current 4 and 5 locked: i=0 matches, 5 is locked so docId
     * becomes 5; i=1 matches, 6 is unlocked and is returned. Returns null when the match is the
     * last entry or nothing matches.
     */
    private RevisionInfo findNextItem() {
        int chainSize = this.changeChain.size();
        int docId = this.currentItem.getIndex();
        for (int i = 0; i < chainSize; ++i) {
            if (docId == ((RevisionInfo)this.changeChain.get(i)).getIndex() && i < chainSize - 1) {
                RevisionInfo next = (RevisionInfo)this.changeChain.get(i + 1);
                if (!next.isLocked()) {
                    return next;
                }
                ++docId;
            }
        }
        return null;
    }
    
    /**
     * Refreshes entry 19, makes item current, loads its dependents, sets the navigation and
     * decision buttons, writes the info text, then selects the item's cells and highlights it.
     */
    public void showItem(RevisionInfo item) {
        TrackChanges util = (TrackChanges)this.documentModel.findEntry(19);
        if (util != null) {
            util.refresh();
        }
        this.currentItem = item;
        // Empties the vector from the previous call before the field is pointed at the new list.
        this.pendingItems.removeAllElements();
        this.pendingItems = util.getDependentItems(this.currentItem);
        
        // A one-item chain is both first and last, so both navigation buttons end up disabled and
        // focus ends on accept.
        if (this.isFirstItem(item)) {
            this.prevButton.setEnabled(false);
            this.nextButton.requestFocus();
        }
        else {
            this.prevButton.setEnabled(true);
        }
        if (this.isLastItem(item)) {
            this.nextButton.setEnabled(false);
            this.acceptButton.requestFocus();
        }
        else {
            this.nextButton.setEnabled(true);
        }
        
        // In view 0 undo is on only for hidden (rejected) items, and accept and reject are always
        // the opposite of undo; in the other views undo follows isLocked while accept and reject
        // stay on.
        if (this.viewMode == 0) {
            if (this.currentItem.isHidden()) {
                this.undoButton.setEnabled(true);
            }
            else {
                this.undoButton.setEnabled(false);
            }
            if (this.undoButton.isEnabled()) {
                this.acceptButton.setEnabled(false);
                this.rejectButton.setEnabled(false);
            }
            else {
                this.acceptButton.setEnabled(true);
                this.rejectButton.setEnabled(true);
            }
        }
        else {
            if (this.currentItem.isLocked()) {
                this.undoButton.setEnabled(true);
            }
            else {
                this.undoButton.setEnabled(false);
            }
            this.acceptButton.setEnabled(true);
            this.rejectButton.setEnabled(true);
        }
        
        // Text layout: title, blank line, detail; if there are dependents, a fixed notice line,
        // then each dependent's detail followed by a blank line.
        String infoText = item.getTitle();
        String detail = util.getDetailText(item);
        infoText = infoText.concat("\n\n").concat(detail);
        int count = this.pendingItems.size();
        if (count > 0) {
            infoText = infoText.concat("\n\u9009\u62e9 '").concat("\u62d2\u7edd").concat("' \u5c06\u4e5f\u4f1a ").concat("\u62d2\u7edd").concat(" \u4e0b\u5217\u64cd\u4f5c:\n");
        }
        for (int i = 0; i <= count - 1; ++i) {
            infoText = infoText.concat(util.getDetailText((RevisionInfo)this.pendingItems.get(i))).concat("\n\n");
        }
        this.infoTextArea.setText(infoText);
        // Only when UIConstants.OS is 1 and the view is already scrolled sideways, the viewport
        // moves 80 pixels further right and keeps its y.
        if (UIConstants.OS == 1 && this.infoTextArea.getParent() instanceof JViewport) {
            JViewport viewport = (JViewport)this.infoTextArea.getParent();
            if (viewport.getViewPosition().getX() != 0.0) {
                int newX = (int)(viewport.getViewPosition().getX() + 80.0);
                int y = (int)viewport.getViewPosition().getY();
                viewport.setViewPosition(new Point(newX, y));
            }
        }
        // Runs after the text is set; it switches sheets and selects the item's cells, and then
        // entry 19 highlights it.
        this.applyItemContent(item);
        util.highlight(item);
    }
    
    /**
     * Performs actions 40 and 5 with the item's sheet index, action 42 on a clone of the source
     * range, and action 42 on the target only when getTargetSheetIndex is -1. The selection gets
     * the source range, or the target when there is no source. Example: source null, target on
     * sheet 2: no action 42 runs, and the selection is the target alone. Action 40 runs again at
     * the end.
     */
    private void applyItemContent(RevisionInfo item) {
        int sheetIndex = item.getSheetIndex();
        this.mainControl.getActionManager().perform(40, ColorUtil.valueOf(sheetIndex));
        this.mainControl.getActionManager().perform(5, ColorUtil.valueOf(sheetIndex));
        Vector modifiedSheets = new Vector();
        CellRange range = item.getSourceRange();
        if (range != null) {
            modifiedSheets.add(range);
            this.mainControl.getActionManager().perform(42, new Object[] { (CellRange)range.clone(), Boolean.TRUE });
        }
        range = item.getTargetRange();
        if (range != null) {
            if (item.getTargetSheetIndex() == -1) {
                this.mainControl.getActionManager().perform(42, new Object[] { (CellRange)range.clone(), Boolean.TRUE });
            }
            if (modifiedSheets.size() == 0) {
                modifiedSheets.add(range);
            }
        }
        if (modifiedSheets.size() > 0) {
            this.documentModel.getSheetByIndex(sheetIndex).setSelectedRanges(modifiedSheets);
        }
        this.mainControl.getActionManager().perform(40, ColorUtil.valueOf(sheetIndex));
    }
    
    /**
     * Reads door data 0 key 20 at item's index and upward until a null value, appending each entry
     * that matchesFilter accepts with the fields from updateContext. The chain is not cleared, so
     * a second call appends again. Next stays disabled unless at least two items qualify.
     */
    public void collectChain(RevisionInfo item) {
        int i = item.getIndex();
        TrackChanges util = (TrackChanges)this.documentModel.findEntry(19);
        Object data = this.documentModel.getDoorData(0).getValue(20, i);
        while (data != null) {
            if (util.matchesFilter((RevisionInfo)data, this.filterMode, this.viewMode, this.filterFlag, this.selectionRanges)) {
                this.changeChain.add(data);
            }
            data = this.documentModel.getDoorData(0).getValue(20, ++i);
        }
        if (this.changeChain.size() <= 1) {
            this.nextButton.setEnabled(false);
        }
        else {
            this.nextButton.setEnabled(true);
        }
    }
    
    /**
     * In mode 1 the controller's replies set the buttons: accept, reject and accept-all return a
     * Boolean for undo; reject-all returns a Vector whose element 0 sets undo and element 1 sets
     * accept-all; undo returns a Boolean, and false switches undo off, while both bulk buttons
     * come back on either way.
     */
    @Override
    public void actionPerformed(ActionEvent event) {
        Object source = event.getSource();
        // In mode 1 the work is delegated to the command handler
        if (source == this.ok) {
            // Drops documentModel after closing, so no local handler may run on this instance
            // afterwards.
            this.close();
            this.documentModel = null;
        }
        else if (source == this.prevButton) {
            // Previous and next act only in modes 0 and 1; any other mode ignores them.
            if (this.dialogMode == 1) {
                this.commandHandler.execute(null, 41, 28);
            }
            else if (this.dialogMode == 0) {
                this.showPrevious();
            }
        }
        else if (source == this.nextButton) {
            if (this.dialogMode == 1) {
                this.commandHandler.execute(null, 41, 29);
            }
            else if (this.dialogMode == 0) {
                this.showNext();
            }
        }
        else if (source == this.acceptButton) {
            if (this.dialogMode == 1) {
                Boolean undoEnabled = (Boolean)this.commandHandler.execute(null, 41, 19);
                this.undoButton.setEnabled(undoEnabled);
            }
            else {
                // Every mode other than 1 handles accept, reject and the two bulk buttons locally.
                this.acceptAndAdvance();
            }
        }
        else if (source == this.rejectButton) {
            if (this.dialogMode == 1) {
                Boolean undoEnabled = (Boolean)this.commandHandler.execute(null, 41, 26);
                this.undoButton.setEnabled(undoEnabled);
            }
            else {
                this.rejectCurrent(this.currentItem);
            }
        }
        else if (source == this.acceptAllButton) {
            if (this.dialogMode == 1) {
                Boolean undoEnabled = (Boolean)this.commandHandler.execute(null, 41, 20);
                this.undoButton.setEnabled(undoEnabled);
                // After a delegated accept-all, nothing is left to decide, so all four decision
                // buttons go off and the text is cleared.
                this.acceptButton.setEnabled(false);
                this.rejectButton.setEnabled(false);
                this.rejectAllButton.setEnabled(false);
                this.acceptAllButton.setEnabled(false);
                this.infoTextArea.setText("");
            }
            else {
                this.acceptAllRemaining();
            }
        }
        else if (source == this.rejectAllButton) {
            if (this.dialogMode == 1) {
                Vector result = (Vector)this.commandHandler.execute(null, 41, 27);
                this.undoButton.setEnabled((Boolean)result.get(0));
                this.acceptButton.setEnabled(false);
                this.rejectButton.setEnabled(false);
                this.acceptAllButton.setEnabled((Boolean)result.get(1));
                this.rejectAllButton.setEnabled(false);
                this.infoTextArea.setText("");
            }
            else {
                this.rejectAllRemaining();
            }
        }
        else if (source == this.undoButton) {
            // Here only mode 0 works locally; every other mode, not just 1, goes to the
            // controller.
            if (this.dialogMode == 0) {
                this.undoCurrent();
            }
            else {
                Boolean undoEnabled = (Boolean)this.commandHandler.execute(null, 41, 23);
                if (!undoEnabled.booleanValue()) {
                    this.undoButton.setEnabled(false);
                }
                this.acceptAllButton.setEnabled(true);
                this.rejectAllButton.setEnabled(true);
            }
        }
    }
    
    /**
     * View 0: lock the current item, mark its dependents handled, and advance; when the end is
     * reached it also clears highlights and finishes the review. View 1 splits three ways:
     * unlocked items are accepted like that; locked hidden (rejected) items are re-applied first;
     * locked visible ones are just passed over. Other viewMode values do nothing.
     */
    private synchronized void acceptAndAdvance() {
        TrackChanges util = (TrackChanges)this.documentModel.findEntry(19);
        if (this.viewMode == 0) {
            if (this.currentItem == null) {
                this.restoreRevisionStates();
                this.mainControl.getActionManager().perform(40, ColorUtil.valueOf(this.sessionId));
                this.close();
                return;
            }
            this.currentItem.setLocked(true);
            this.currentItem.setVisible(true);
            // Must run before findNextItem and showItem, because showItem replaces pendingItems
            // with the next item's dependents.
            util.markHandled(this.pendingItems);
            this.currentItem = this.findNextItem();
            if (this.currentItem != null) {
                this.showItem(this.currentItem);
                this.acceptButton.requestFocus();
            }
            else {
                this.restoreRevisionStates();
                this.mainControl.getActionManager().perform(40, ColorUtil.valueOf(this.sessionId));
                this.close();
                util.clearHighlights();
                util.finishReview();
            }
        }
        else if (this.viewMode == 1) {
            if (!this.currentItem.isLocked()) {
                this.currentItem.setLocked(true);
                this.currentItem.setVisible(true);
                util.markHandled(this.pendingItems);
                this.currentItem = this.findNextItem();
                if (this.currentItem != null) {
                    this.showItem(this.currentItem);
                    return;
                }
                this.restoreRevisionStates();
                this.mainControl.getActionManager().perform(40, ColorUtil.valueOf(this.sessionId));
                this.close();
            }
            else if (this.currentItem.isHidden()) {
                // applyRevision clears locked and hidden and calls showItem for the same item, so
                // the lines below re-lock it and mark the refreshed dependents.
                this.applyRevision();
                this.currentItem.setLocked(true);
                this.currentItem.setVisible(true);
                util.markHandled(this.pendingItems);
                this.currentItem = this.findNextItem();
                if (this.currentItem != null) {
                    this.showItem(this.currentItem);
                    return;
                }
                this.restoreRevisionStates();
                this.mainControl.getActionManager().perform(40, ColorUtil.valueOf(this.sessionId));
                this.close();
            }
            else {
                this.currentItem = this.findNextItem();
                if (this.currentItem != null) {
                    this.showItem(this.currentItem);
                    return;
                }
                this.restoreRevisionStates();
                this.mainControl.getActionManager().perform(40, ColorUtil.valueOf(this.sessionId));
                this.close();
            }
        }
    }
    
    /**
     * Moves from the current item to the end through findNextItem and locks each one as accepted,
     * then restores selections and closes. Unlike acceptAndAdvance, it marks no dependents
     * handled. In view 1 it skips locked visible items and re-applies locked hidden ones before
     * locking them.
     */
    private void acceptAllRemaining() {
        if (this.viewMode == 0) {
            TrackChanges util = (TrackChanges)this.documentModel.findEntry(19);
            util.clearHighlights();
            util.finishReview();
            while (this.currentItem != null) {
                this.currentItem.setLocked(true);
                this.currentItem.setVisible(true);
                this.currentItem = this.findNextItem();
            }
        }
        else if (this.viewMode == 1) {
            while (this.currentItem != null) {
                if (!this.currentItem.isLocked()) {
                    this.currentItem.setLocked(true);
                    this.currentItem.setVisible(true);
                    this.currentItem = this.findNextItem();
                }
                else if (this.currentItem.isVisible()) {
                    this.currentItem = this.findNextItem();
                }
                else if (this.currentItem.isHidden()) {
                    this.applyRevision();
                    this.currentItem.setLocked(true);
                    this.currentItem.setVisible(true);
                    this.currentItem = this.findNextItem();
                }
            }
        }
        if (this.currentItem != null) {
            this.documentModel.setDoorValue(0, 20, this.currentItem.getIndex(), this.currentItem);
        }
        this.restoreRevisionStates();
        this.mainControl.getActionManager().perform(40, ColorUtil.valueOf(this.sessionId));
        this.close();
    }
    
    /**
     * Reverts the current item's dependents first, newest last-in-list first, then the item itself
     * unless it is already hidden, and then advances or closes.
     */
    private void rejectCurrent(RevisionInfo item) {
        RevisionInfo current = item;
        if (current == null) {
            this.restoreRevisionStates();
            this.mainControl.getActionManager().perform(40, ColorUtil.valueOf(this.sessionId));
            this.close();
        }
        // Compared with three fixed type strings; any other type leaves the item untouched but
        // still advances.
        String modelName = current.getType();
        int count = this.pendingItems.size();
        if (count > 0) {
            this.applyPendingChanges(this.pendingItems, count);
        }
        TrackChanges util = (TrackChanges)this.documentModel.findEntry(19);
        if (!current.isHidden()) {
            boolean applied = false;
            // A static flag raised only around the revert calls and lowered right after, so it is
            // true only while a revert runs.
            SheetFormulaUtil.readOnly = true;
            
            if (modelName.equals("\u4fee\u8ba2\u5355\u5143\u683c")) {
                applied = util.revertCell(current);
            }
            else if (modelName.equals("\u79fb\u52a8\u8303\u56f4")) {
                applied = util.revertMove(current);
            }
            else if (modelName.equals("\u79fb\u52a8\u7535\u5b50\u8868\u683c\u6587\u6863")) {
                applied = util.revertSheetMove(current);
            }
            SheetFormulaUtil.readOnly = false;
            // Hidden, locked and not visible is the rejected state: showItem offers undo for it in
            // view 0, and undoCurrent sends it to applyRevision. It is also written back to door
            // data 0 under key 20.
            if (applied) {
                current.setHidden(true);
                current.setLocked(true);
                current.setVisible(false);
                this.documentModel.setDoorValue(0, 20, current.getIndex(), current);
            }
        }
        this.currentItem = this.findNextItem();
        if (this.currentItem != null) {
            this.showItem(this.currentItem);
            this.rejectButton.requestFocus();
        }
        else {
            this.restoreRevisionStates();
            this.mainControl.getActionManager().perform(40, ColorUtil.valueOf(this.sessionId));
            this.close();
        }
    }
    
    /**
     * Unlike single reject, this ignores changeChain and the filter: it walks every stored item
     * downward from getIndexAt(20) - 1 while the value is non-null and docId is above 0, and
     * reverts those that are neither hidden nor locked. Example: getIndexAt returns 5, so indices
     * 4, 3, 2 and 1 are visited.
     */
    private void rejectAllRemaining() {
        DoorData streamModel = this.documentModel.getDoorData(0);
        TrackChanges util = (TrackChanges)this.documentModel.findEntry(19);
        int docId = streamModel.getIndexAt(20) - 1;
        boolean reverted = false;
        Object data = streamModel.getValue(20, docId);
        while (data != null && docId > 0) {
            RevisionInfo item = (RevisionInfo)data;
            String modelName = item.getType();
            if (!item.isHidden() && !item.isLocked()) {
                reverted = false;
                SheetFormulaUtil.readOnly = true;
                
                if (modelName.equals("\u4fee\u8ba2\u5355\u5143\u683c")) {
                    reverted = util.revertCell(item);
                }
                else if (modelName.equals("\u79fb\u52a8\u8303\u56f4")) {
                    reverted = util.revertMove(item);
                }
                else if (modelName.equals("\u79fb\u52a8\u7535\u5b50\u8868\u683c\u6587\u6863")) {
                    reverted = util.revertSheetMove(item);
                }
                SheetFormulaUtil.readOnly = false;
                if (reverted) {
                    item.setHidden(true);
                    item.setLocked(true);
                    item.setVisible(false);
                    this.documentModel.setDoorValue(0, 20, item.getIndex(), item);
                }
            }
            data = streamModel.getValue(20, --docId);
        }
        // One refresh after the whole pass rather than one per item.
        util.refresh();
        this.restoreRevisionStates();
        this.mainControl.getActionManager().perform(40, ColorUtil.valueOf(this.sessionId));
        this.close();
    }
    
    /**
     * Reverts the first count entries from last to first. It sets the rejected flags but, unlike
     * rejectCurrent, does not write them back to door data.
     */
    private void applyPendingChanges(Vector pendingList, int count) {
        TrackChanges util = (TrackChanges)this.documentModel.findEntry(19);
        for (int i = count - 1; i >= 0; --i) {
            RevisionInfo item = (RevisionInfo)pendingList.get(i);
            String modelName = item.getType();
            if (!item.isHidden()) {
                boolean applied = false;
                SheetFormulaUtil.readOnly = true;
                
                if (modelName.equals("\u4fee\u8ba2\u5355\u5143\u683c")) {
                    applied = util.revertCell(item);
                }
                else if (modelName.equals("\u79fb\u52a8\u8303\u56f4")) {
                    applied = util.revertMove(item);
                }
                else if (modelName.equals("\u79fb\u52a8\u7535\u5b50\u8868\u683c\u6587\u6863")) {
                    applied = util.revertSheetMove(item);
                }
                SheetFormulaUtil.readOnly = false;
                if (applied) {
                    item.setHidden(true);
                    item.setLocked(true);
                    item.setVisible(false);
                }
            }
        }
    }
    
    /**
     * Steps back one chain entry, or two when the one before is hidden and a second exists.
     * Example: chain A,B,C at C with B hidden shows A. It relies on showItem having disabled
     * prevButton on the first entry.
     */
    private void showPrevious() {
        if (this.currentItem != null) {
            int i = this.currentItem.getIndex();
            int prevIndex = -1;
            int chainSize = this.changeChain.size();
            for (int idx = 0; idx < chainSize; ++idx) {
                if (i == ((RevisionInfo)this.changeChain.get(idx)).getIndex()) {
                    RevisionInfo prevItem = (RevisionInfo)this.changeChain.get(idx - 1);
                    // Skip over a rejected item
                    if (prevItem.isHidden() && idx >= 2) {
                        prevItem = (RevisionInfo)this.changeChain.get(idx - 2);
                    }
                    this.showItem(prevItem);
                    this.prevButton.requestFocus();
                    return;
                }
            }
            return;
        }
    }
    
    /**
     * Forward twin of showPrevious: a hidden next entry is skipped only when a second one exists
     * after it; otherwise the hidden one is shown.
     */
    private void showNext() {
        if (this.currentItem != null) {
            int i = this.currentItem.getIndex();
            int nextIndex = -1;
            int chainSize = this.changeChain.size();
            for (int idx = 0; idx < chainSize; ++idx) {
                if (i == ((RevisionInfo)this.changeChain.get(idx)).getIndex()) {
                    RevisionInfo nextItem = (RevisionInfo)this.changeChain.get(idx + 1);
                    // Skip over a rejected item
                    if (nextItem.isHidden() && idx + 2 < this.changeChain.size()) {
                        nextItem = (RevisionInfo)this.changeChain.get(idx + 2);
                    }
                    this.showItem(nextItem);
                    this.nextButton.requestFocus();
                    return;
                }
            }
            return;
        }
    }
    
    /**
     * Acts only on locked items: a rejected (hidden) one is re-applied, and an accepted one is
     * reopened.
     */
    private void undoCurrent() {
        if (this.currentItem != null && this.currentItem.isLocked()) {
            if (this.currentItem.isHidden()) {
                this.applyRevision();
            }
            else {
                this.revertCurrent();
            }
        }
    }
    
    /**
     * Clears locked and hidden, then redoes the change by type: a cell gets getNewValue at the
     * source's start cell; a range move runs only when source and target have the same rows and
     * columns; a sheet move goes through DialogConfig.moveSheet and refreshes 1048576 rows by
     * 16384 columns from 0,0. Then it shows and highlights the item.
     */
    private void applyRevision() {
        if (this.currentItem == null) {
            return;
        }
        TrackChanges util = (TrackChanges)this.documentModel.findEntry(19);
        this.currentItem.setLocked(false);
        this.currentItem.setHidden(false);
        String modelName = this.currentItem.getType();
        SheetFormulaUtil.readOnly = true;
        
        if (modelName.equals("\u4fee\u8ba2\u5355\u5143\u683c")) {
            CellRange from = this.currentItem.getSourceRange();
            Object newValue = this.currentItem.getNewValue();
            int sheetIndex = this.currentItem.getSheetIndex();
            if (from != null) {
                // Only the start row and column are used, so a multi-cell source sets just its
                // top-left cell.
                int row = from.getStartRow();
                int col = from.getStartColumn();
                this.documentModel.setCellValue(this.documentModel.getSheetByIndex(sheetIndex), row, col, newValue);
            }
        }
        else if (modelName.equals("\u79fb\u52a8\u8303\u56f4")) {
            CellRange srcRange = this.currentItem.getSourceRange();
            CellRange destRange = this.currentItem.getTargetRange();
            String caption = this.documentModel.getDocument().getTitle();
            int srcSheet = this.currentItem.getSheetIndex();
            int destSheet = this.currentItem.getTargetSheetIndex();
            if (srcRange != null && destRange != null) {
                int startRow = srcRange.getStartRow();
                int startCol = srcRange.getStartColumn();
                int endRow = destRange.getStartRow();
                int endCol = destRange.getStartColumn();
                int height = srcRange.getRowCount();
                int width = srcRange.getColumnCount();
                int destHeight = destRange.getRowCount();
                int destWidth = destRange.getColumnCount();
                // On a size mismatch nothing moves, though the flags were already cleared above.
                if (height == destHeight && width == destWidth) {
                    // -1 means the range was moved within its own sheet
                    if (destSheet != -1) {
                        CellClipboardOps.move(this.documentModel.createSourceArea(this.mainControl, caption, srcSheet, startRow, startCol, height, width), this.documentModel.createTargetArea(this.mainControl, caption, destSheet, endRow, endCol, height, width), (byte)(-1), null);
                        util.refreshMovedArea(destSheet, destSheet, startRow, startCol, height, width, endRow, endCol);
                    }
                    else {
                        CellClipboardOps.move(this.documentModel.createSourceArea(this.mainControl, caption, srcSheet, startRow, startCol, height, width), this.documentModel.createTargetArea(this.mainControl, caption, srcSheet, endRow, endCol, height, width), (byte)(-1), null);
                        util.refreshMovedRange(startRow, startCol, height, width, endRow, endCol);
                    }
                }
            }
        }
        else if (modelName.equals("\u79fb\u52a8\u7535\u5b50\u8868\u683c\u6587\u6863")) {
            SheetModel2 sourceSheet = this.documentModel.getSheetByIndex(this.currentItem.getSheetIndex());
            SheetModel2 destSheet2 = this.documentModel.getSheetByIndex(this.currentItem.getTargetSheetIndex());
            if (sourceSheet != null && destSheet2 != null) {
                DialogConfig.moveSheet(sourceSheet, destSheet2);
                util.refreshMovedArea(destSheet2.getIndex(), destSheet2.getIndex(), 0, 0, 1048576, 16384, 0, 0);
            }
        }
        // showItem and highlight run while readOnly is still true; it is lowered last.
        this.showItem(this.currentItem);
        util.highlight(this.currentItem);
        SheetFormulaUtil.readOnly = false;
    }
    
    /**
     * Clears locked and visible but keeps hidden false, so in view 0 showItem turns undo off and
     * offers accept and reject again.
     */
    private void revertCurrent() {
        if (this.currentItem != null) {
            this.currentItem.setLocked(false);
            this.currentItem.setVisible(false);
            this.showItem(this.currentItem);
        }
    }
    
    /**
     * Matches by getIndex rather than identity; an empty chain counts as first, and isLastItem
     * does the same for last.
     */
    private boolean isFirstItem(RevisionInfo item) {
        if (this.changeChain.size() > 0) {
            if (((RevisionInfo)this.changeChain.get(0)).getIndex() == item.getIndex()) {
                return true;
            }
            return false;
        }
        else {
            return true;
        }
    }
    
    private boolean isLastItem(RevisionInfo item) {
        int size = this.changeChain.size();
        if (size > 0) {
            if (((RevisionInfo)this.changeChain.get(size - 1)).getIndex() == item.getIndex()) {
                return true;
            }
            return false;
        }
        else {
            return true;
        }
    }
    
    /**
     * No body here; the mode-1 constructor calls it once, after disabling undo.
     */
    void onReadOnlyOpen() {
    }
    
    @Override
    public void windowOpened(WindowEvent event) {
    }
    
    /**
     * Removes the listener only in mode 1, the only mode that adds it.
     */
    @Override
    public void windowClosing(WindowEvent event) {
        if (this.dialogMode == 1) {
            this.removeWindowListener(this);
        }
    }
    
    @Override
    public void windowClosed(WindowEvent event) {
    }
    
    @Override
    public void windowIconified(WindowEvent event) {
    }
    
    @Override
    public void windowDeiconified(WindowEvent event) {
    }
    
    @Override
    public void windowActivated(WindowEvent event) {
    }
    
    @Override
    public void windowDeactivated(WindowEvent event) {
    }
    
    /**
     * Detaches this listener from all eight buttons and drops the references. The cleared
     * selectionRanges is the same array given to updateContext, so the caller's array also loses
     * its entries; infoTextArea and ok are kept.
     */
    @Override
    protected void extraAction() {
        this.ok.removeActionListener(this);
        this.prevButton.removeActionListener(this);
        this.nextButton.removeActionListener(this);
        this.acceptButton.removeActionListener(this);
        this.rejectButton.removeActionListener(this);
        this.acceptAllButton.removeActionListener(this);
        this.rejectAllButton.removeActionListener(this);
        this.undoButton.removeActionListener(this);
        this.rejectButton = null;
        this.acceptButton = null;
        this.nextButton = null;
        this.prevButton = null;
        this.undoButton = null;
        this.rejectAllButton = null;
        this.acceptAllButton = null;
        if (this.selectionRanges != null) {
            for (int i = this.selectionRanges.length; i > 0; --i) {
                this.selectionRanges[i - 1] = null;
            }
            this.selectionRanges = null;
        }
        if (this.changeChain != null) {
            this.changeChain.removeAllElements();
            this.changeChain = null;
        }
        if (this.pendingItems != null) {
            this.pendingItems.removeAllElements();
            this.pendingItems = null;
        }
        this.currentItem = null;
        this.documentModel = null;
        this.mainControl = null;
    }
}
