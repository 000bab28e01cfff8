/*
 * Routes key presses from an in-cell text editor on a spreadsheet, and fills in typed text from
 * nearby cell values or from a per-cell list. handleKey sorts each press by which of Alt, Ctrl and
 * Shift are held. It then passes the press to the base handler, to SheetKeyDispatcher, to the
 * sheet view or to the formula bar. After most edits it calls updateSelection, so the formula bar
 * editor shows the same text and selection as the cell. onTextCommit inserts committed text and
 * then tries completeFromLookup and completeFromCandidates. The editor and completionActive fields
 * carry state between these calls, and reset() clears the cached editor.
 */
package app.text.layout;

import emo.interfaces.spreadsheet.ObjectView;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.interfaces.spreadsheet.SheetStorage;
import emo.spreadsheet.SheetContent;
import emo.system.AppContext2;
import emo.system.ErrorLog;

import app.view.text.caret.CaretState;
import app.api.text.edit.EditContext;
import app.doc.model.CellRef;
import app.attrs.RowSpanElement;
import app.doc.util.EditorHelper;
import app.doc.util.KeyHandlerBase;
import app.doc.util.TextEditor;
import app.format2.CellStyle2;
import app.sheet.drawing.RangeEditor;
import app.filter.view.DataValidation;
import app.sheet.view.SheetView;
import app.sheet.border.BorderDialog;
import app.sheet.keys.SheetKeyDispatcher;

import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.Vector;

public class AutoCompleteKeyHandler extends KeyHandlerBase {

    /**
     * Sheet view taken from the editor's app context. handleKey fetches it again on every press,
     * and the completion methods fetch it only when it is null, for example after reset().
     */
    private SheetView editor;
    /**
     * Full cell value of the last match, in the case it has in the sheet; subValue in the
     * completion methods keeps the user's own typed prefix instead.
     */
    protected String suggestion;
    /**
     * Result of the last completeFromCandidates call made from the Shift branch or from
     * onTextCommit; while it is true, the Shift default branch skips both completion and its
     * follow-up sync.
     */
    private boolean completionActive;

    @Override
    public boolean handleKey(KeyEvent e, Object source) {
        TextEditor txt = (TextEditor) source;
        AppContext2 ctx = txt.getMainControl();
        if (ctx == null) {
            return false;
        }
        // Fetched on each press, so a view replaced in the context is picked up without calling
        // reset().
        editor = (SheetView) ctx.getSheetView();
        if (editor == null) {
            return false;
        }
        int keyCode = e.getKeyCode();
        int modifiers = e.getModifiers();
        boolean bShift = (modifiers & InputEvent.SHIFT_MASK) != 0;
        boolean control = (modifiers & InputEvent.CTRL_MASK) != 0;
        boolean alt = (modifiers & InputEvent.ALT_MASK) != 0;

        // Only KEY_PRESSED and KEY_TYPED events go on; release events are left for other
        // listeners.
        if (e.getID() == KeyEvent.KEY_RELEASED) {
            return false;
        }

        // Alt+Enter edits through the base handler and syncs the text. Alt+Down breaks out and
        // reaches the final return true, because the later blocks all need Ctrl or Shift or need
        // Alt to be up. Any other Alt key is swallowed.
        if (alt) {
            switch (keyCode) {
                case KeyEvent.VK_ENTER: {
                    super.handleKey(e, source);
                    this.updateSelection(txt, txt.getText(), true);
                    return true;
                }
                case KeyEvent.VK_DOWN: {
                    // The formula bar popup is closed first, so only the list built from nearby
                    // strings is left open.
                    ctx.formulaBar.closePopup();
                    if (editor.getAppContext().isEmpty()) {
                        break;
                    }
                    Vector vec = editor.collectNearbyStrings();
                    DataValidation.handleCellSelection(editor, vec);
                    editor.setHeaderModel(null);
                    break;
                }
                // Every other Alt combination is consumed here, so it never reaches the Ctrl or
                // Shift blocks below.
                default:
                    return true;
            }
        }
        // Ctrl without Shift; the Alt block has already returned for every key except Down, so
        // Alt+Down is the only Alt press that can reach this point.
        if (control && !bShift) {
            switch (keyCode) {
                case KeyEvent.VK_ENTER: {
                    SheetKeyDispatcher.dispatchKeyEvent(editor.getAppContext(), e, editor);
                    return true;
                }
                // Page Up and Page Down return whatever the dispatcher reports, while Ctrl+Enter
                // always reports the event as handled.
                case KeyEvent.VK_PAGE_UP:
                    return SheetKeyDispatcher.dispatchKeyEvent(editor.getAppContext(), e, editor);
                case KeyEvent.VK_PAGE_DOWN:
                    return SheetKeyDispatcher.dispatchKeyEvent(editor.getAppContext(), e, editor);
                case KeyEvent.VK_END:
                case KeyEvent.VK_HOME:
                case KeyEvent.VK_LEFT:
                case KeyEvent.VK_UP:
                case KeyEvent.VK_RIGHT:
                // Caret moves are done by the base handler; the selection is then copied to the
                // formula bar without resetting its text, since only the caret moved.
                case KeyEvent.VK_DOWN: {
                    super.handleKey(e, source);
                    this.updateSelection(txt, txt.getText(), false);
                    return true;
                }
                // The dialog opens only when the app context is not empty, but the key is consumed
                // either way.
                case KeyEvent.VK_1:
                    if (!editor.getAppContext().isEmpty()) {
                        new BorderDialog(editor.getAppContext()).showDialog(editor.getAppContext().getFrame());
                        return true;
                    }
                    return true;
                case KeyEvent.VK_A: {
                    // getKey() on the active cell editor gives the offset where the cell's text
                    // begins. The selection runs from there to start + length - 1, so the last
                    // character is left out; for example, start 10 with "abc\r" selects 10 to 13.
                    long start = ((CellEditor2) editor.getAppContext().getCellStatus().getActiveEditor()).getKey();
                    String text = txt.getText();
                    if (text != null) {
                        txt.select(start, start + text.length() - 1L);
                        this.updateSelection(txt, text, false);
                    }
                    return true;
                }
                // Ctrl+Delete changes the text, so the sync passes true to copy the new text into
                // the formula bar.
                case KeyEvent.VK_DELETE: {
                    super.handleKey(e, source);
                    this.updateSelection(txt, txt.getText(), true);
                    return true;
                }
                default:
                    return true;
            }
        }
        // Shift without Ctrl; typed characters entered with Shift come through the default case
        // here.
        if (!control && bShift) {
            switch (keyCode) {
                case KeyEvent.VK_BACK_SPACE: {
                    // Backspace with the caret at the cell's start offset and no selection does
                    // nothing. With no selection, one character to the left is selected and then
                    // deleted. With a selection, exactly that range is deleted.
                    long start = ((CellEditor2) editor.getAppContext().getCellStatus().getActiveEditor()).getKey();
                    long selectionStart = txt.getSelectionStart();
                    long selectionEnd = txt.getSelectionEnd();
                    if (selectionStart == start && selectionStart == selectionEnd) {
                        return true;
                    }
                    if (selectionStart == selectionEnd) {
                        txt.select(selectionStart - 1L, selectionEnd);
                    } else {
                        txt.select(selectionStart, selectionEnd);
                    }
                    txt.getActionHandler().delete(txt);
                    return true;
                }
                // Shift+Tab and Shift+Enter go to the sheet dispatcher, which handles the move
                // between cells.
                case KeyEvent.VK_TAB: {
                    SheetKeyDispatcher.dispatchKeyEvent(editor.getAppContext(), e, editor);
                    return true;
                }
                case KeyEvent.VK_ENTER: {
                    SheetKeyDispatcher.dispatchKeyEvent(editor.getAppContext(), e, editor);
                    return true;
                }
                case KeyEvent.VK_END:
                case KeyEvent.VK_HOME:
                case KeyEvent.VK_LEFT:
                case KeyEvent.VK_UP:
                case KeyEvent.VK_DOWN: {
                    super.handleKey(e, source);
                    this.updateSelection(txt, txt.getText(), false);
                    return true;
                }
                // A cell whose whole text is "\r" is treated as having nothing to extend the
                // selection over.
                case KeyEvent.VK_RIGHT:
                    if (txt.getText() != null && !txt.getText().equals("\r")) {
                        super.handleKey(e, source);
                        this.updateSelection(txt, txt.getText(), false);
                    }
                    return true;
                // When the caret is at length - 1, just before the final character, a word
                // boundary is marked there. setAdjusting brackets the call, in the same way the
                // Space and delimiter paths do.
                case KeyEvent.VK_9: {
                    int position = (int) txt.getCaret().getDot();
                    if (position == txt.getText().length() - 1) {
                        txt.setAdjusting(true);
                        ((CellEditor2) editor.getAppContext().getCellStatus().getActiveEditor()).markWordBoundary(position);
                        txt.setAdjusting(false);
                    }
                    return true;
                }
                case KeyEvent.VK_F4:
                    return SheetKeyDispatcher.dispatchKeyEvent(editor.getAppContext(), e, editor);
                case KeyEvent.VK_F8:
                    return SheetKeyDispatcher.dispatchKeyEvent(editor.getAppContext(), e, editor);
                // Handles KEY_TYPED characters entered with Shift. The base handler inserts the
                // character first, so completeFromCandidates sees text that already contains it.
                default: {
                    super.handleKey(e, source);
                    // Backspace characters never start a completion, and a completion is not
                    // started again while one is active.
                    if (e.getID() == KeyEvent.KEY_TYPED && e.getKeyChar() != '\b' && !completionActive) {
                        completionActive = completeFromCandidates(e.getSource(), txt);
                    }
                    // When no completion happened, a delimiter just before the caret marks a word
                    // boundary, but only while the caret is not at the end. For example, with
                    // "a,b\r" and the caret at 2, the ',' at index 1 qualifies.
                    if (e.getID() == KeyEvent.KEY_TYPED && !completionActive) {
                        int position = (int) txt.getCaret().getDot();
                        String textS = txt.getText();
                        if (position >= 1 && position < textS.length()
                                && AutoCompleteKeyHandler.isDelimiter(textS.charAt(position - 1))) {
                            txt.setAdjusting(true);
                            ((CellEditor2) editor.getAppContext().getCellStatus().getActiveEditor()).markWordBoundary(position);
                            txt.setAdjusting(false);
                        }
                        this.updateSelection(txt, txt.getText(), true);
                        // The formula bar layout is refreshed only when the app context reports
                        // itself empty.
                        if (editor.getAppContext().isEmpty() && ctx.formulaBar != null) {
                            ctx.formulaBar.refreshLayout();
                        }
                    }
                    return true;
                }
            }
        }
        // Ctrl+Shift: navigation keys extend the selection through the base handler, and Enter,
        // Page Up, Page Down and F9 go to the dispatcher.
        if (control && bShift) {
            switch (keyCode) {
                case KeyEvent.VK_ENTER: {
                    SheetKeyDispatcher.dispatchKeyEvent(editor.getAppContext(), e, editor);
                    return true;
                }
                case KeyEvent.VK_PAGE_UP:
                    return SheetKeyDispatcher.dispatchKeyEvent(editor.getAppContext(), e, editor);
                case KeyEvent.VK_PAGE_DOWN:
                    return SheetKeyDispatcher.dispatchKeyEvent(editor.getAppContext(), e, editor);
                case KeyEvent.VK_END:
                case KeyEvent.VK_HOME:
                case KeyEvent.VK_UP:
                case KeyEvent.VK_DOWN: {
                    super.handleKey(e, source);
                    this.updateSelection(txt, txt.getText(), false);
                    return true;
                }
                case KeyEvent.VK_LEFT: {
                    super.handleKey(e, source);
                    this.updateSelection(txt, txt.getText(), false);
                    return true;
                }
                case KeyEvent.VK_RIGHT: {
                    super.handleKey(e, source);
                    this.updateSelection(txt, txt.getText(), false);
                    return true;
                }
                case KeyEvent.VK_F9: {
                    SheetKeyDispatcher.dispatchKeyEvent(editor.getAppContext(), e, editor);
                    return true;
                }
                default:
                    return true;
            }
        }
        // Only keys pressed with no modifiers are handled here. The switch cases that break, such
        // as Space and F9, fall to the dispatcher call after it.
        if (!control && !alt && !bShift) {
            switch (keyCode) {
                // Uses the same one-character-back rule as Shift+Backspace, and also marks the
                // cell modified and repeats the deletion in the formula bar.
                case KeyEvent.VK_BACK_SPACE: {
                    long start = ((CellEditor2) editor.getAppContext().getCellStatus().getActiveEditor()).getKey();
                    long selectionStart = txt.getSelectionStart();
                    long selectionEnd = txt.getSelectionEnd();
                    if (selectionStart == start && selectionStart == selectionEnd) {
                        return true;
                    }
                    if (selectionStart == selectionEnd) {
                        txt.select(selectionStart - 1L, selectionEnd);
                    } else {
                        txt.select(selectionStart, selectionEnd);
                    }
                    // Batching is switched on around the delete so the document handles it as one
                    // batched change.
                    txt.getDocument().setBatching(true);
                    txt.getActionHandler().delete(txt);
                    txt.getDocument().setBatching(false);
                    ((CellEditor2) editor.getAppContext().getCellStatus().getActiveEditor()).markModified();
                    // mirror the deletion in the formula bar
                    if (!ctx.formulaBar.isEmpty()) {
                        // The formula bar's own selection is used. If its caret is at the same
                        // start offset with nothing selected, the method returns before deleting,
                        // but the cell deletion above has already happened.
                        long startPos = ctx.formulaBar.getSelectionStart();
                        long endPos = ctx.formulaBar.getSelectionEnd();
                        if (startPos == start && startPos == endPos) {
                            return true;
                        }
                        // The syncing flag is held on while the bar deletes, and is cleared
                        // straight after.
                        ctx.formulaBar.setSyncing(true);
                        if (startPos == endPos) {
                            ctx.formulaBar.setSelectionRange(startPos - 1L, endPos);
                        } else {
                            ctx.formulaBar.setSelectionRange(startPos, endPos);
                        }
                        ctx.formulaBar.getEditor().getActionHandler().delete(ctx.formulaBar.getEditor());
                        ctx.formulaBar.setSyncing(false);
                    }
                    if (ctx.getEditorContext().isEmpty() && ctx.formulaBar != null) {
                        ctx.formulaBar.refreshLayout();
                    }
                    return true;
                }
                // Tab goes to the formula bar when it is active; otherwise the dispatcher moves on
                // and its result is returned.
                case KeyEvent.VK_TAB:
                    if (ctx.formulaBar.isActive()) {
                        ctx.formulaBar.handleKeyEvent(e);
                        return true;
                    }
                    return SheetKeyDispatcher.dispatchKeyEvent(ctx, e, editor);
                // The condition is true for every key code, so Enter always goes to the sheet
                // view's processKeyEvent.
                case KeyEvent.VK_ENTER:
                    if (keyCode != KeyEvent.VK_PAGE_DOWN || keyCode != KeyEvent.VK_PAGE_UP) {
                        editor.processKeyEvent(e);
                    }
                    return true;
                // Escape goes to the formula bar when it is active. During input-method
                // composition it is swallowed, so the composition is not lost. Otherwise the cell
                // editor is cleaned up and the view repainted.
                case KeyEvent.VK_ESCAPE:
                    if (ctx.formulaBar.isActive()) {
                        ctx.formulaBar.handleKeyEvent(e);
                        return true;
                    }
                    if (editor.getInputHandler().isComposing()) {
                        return true;
                    }
                    editor.cleanupEditor();
                    editor.repaint();
                    return true;
                // Marks a word boundary when the caret is at length - 1, then breaks, so the space
                // also reaches the dispatcher after the switch.
                case KeyEvent.VK_SPACE: {
                    int position = (int) txt.getCaret().getDot();
                    if (position == txt.getText().length() - 1) {
                        txt.setAdjusting(true);
                        ((CellEditor2) editor.getAppContext().getCellStatus().getActiveEditor()).markWordBoundary(position);
                        txt.setAdjusting(false);
                    }
                    break;
                }
                // When the formula bar is not active, Page Up and Page Down fall through into the
                // default case and go to the base handler.
                case KeyEvent.VK_PAGE_UP:
                case KeyEvent.VK_PAGE_DOWN:
                    if (ctx.formulaBar.isActive()) {
                        ctx.formulaBar.handleKeyEvent(e);
                        return true;
                    }
                // Every other plain key is edited by the base handler, with no completion and no
                // formula-bar sync; the formula bar's pending state is cleared after it.
                default: {
                    super.handleKey(e, source);
                    if (ctx.formulaBar != null) {
                        ctx.formulaBar.clearPending(null);
                    }
                    return true;
                }
                // In mode 0 the sheet view takes the key and the focus, so the arrows move between
                // cells. In any other mode they move the caret inside the cell. An active formula
                // bar takes precedence over both.
                case KeyEvent.VK_END:
                case KeyEvent.VK_HOME:
                case KeyEvent.VK_UP:
                case KeyEvent.VK_DOWN:
                    if (ctx.formulaBar.isActive()) {
                        ctx.formulaBar.handleKeyEvent(e);
                    } else if (editor.getAppContext().getEditorContext().getMode() == 0) {
                        editor.processKeyEvent(e);
                        editor.requestFocus();
                    } else {
                        super.handleKey(e, source);
                        this.updateSelection(txt, txt.getText(), false);
                    }
                    return true;
                // Left and Right do not check the formula bar, unlike Home, End, Up and Down.
                case KeyEvent.VK_LEFT:
                case KeyEvent.VK_RIGHT:
                    if (editor.getAppContext().getEditorContext().getMode() == 0) {
                        editor.processKeyEvent(e);
                        editor.requestFocus();
                    } else {
                        super.handleKey(e, source);
                        this.updateSelection(txt, txt.getText(), false);
                    }
                    return true;
                // F2 switches the mode between 0 and 1; focus is moved to the sheet view only when
                // switching back to 0.
                case KeyEvent.VK_F2:
                    if (editor.getAppContext().getMode() == 0) {
                        editor.getAppContext().setMode(editor.getEditTarget(), 1);
                    } else {
                        editor.requestFocus();
                        editor.getAppContext().setMode(editor.getEditTarget(), 0);
                    }
                    return true;
                // F4 returns the dispatcher's result, and F8 also updates the editor bounds after
                // dispatching.
                case KeyEvent.VK_F4:
                    return SheetKeyDispatcher.dispatchKeyEvent(ctx, e, editor);
                case KeyEvent.VK_F8: {
                    SheetKeyDispatcher.dispatchKeyEvent(editor.getAppContext(), e, editor);
                    editor.updateEditorBounds();
                    return true;
                }
                case KeyEvent.VK_F9:
                    break;
                // Overwrite mode is set to true only when the input text is empty, and to false
                // otherwise.
                case KeyEvent.VK_INSERT:
                    ((CellEditor2) editor.getActiveEditor()).setOverwrite(
                            editor.getAppContext().getInputText().length() == 0);
                    return true;
            }
            // Reached by Space, F9 and any plain key code that no case names; the bounds are
            // refreshed after dispatch.
            SheetKeyDispatcher.dispatchKeyEvent(editor.getAppContext(), e, editor);
            editor.updateEditorBounds();
            return true;
        }
        // Alt+Down ends here after its popup work, still consuming the event.
        return true;
    }

    /**
     * The updating flag on the sheet content is raised only around insertText; completion then
     * runs on the updated editor text.
     */
    @Override
    public void onTextCommit(String evt, EditContext context) {
        ((SheetContent) editor.getEditTarget()).updating = true;
        app.editor.input.DocumentViewUtils.insertText(evt, (TextEditor) context, true, true,
                context.getSelectionStart(), context.getSelectionEnd(), false);
        ((SheetContent) editor.getEditTarget()).updating = false;
        AppContext2 ctx = context.getAppContext();
        TextEditor editor2 = (TextEditor) context;
        // The lookup is always tried first. If the host is enabled and it returns 1 or 2, the &&
        // is true and completeFromCandidates is skipped because of short-circuiting. Otherwise
        // completeFromCandidates runs, its result is stored in completionActive, and the block
        // runs only when it returned false.
        int completeStatus = this.completeFromLookup(editor2, editor2);
        if (ctx.getSheetHost().isEnabled() && completeStatus > 0
                || !(completionActive = this.completeFromCandidates(editor2, editor2))) {
            // Marks a word boundary when the character before the caret is a delimiter and the
            // caret is not at the end of the text, as in handleKey.
            int position = (int) editor2.getCaret().getDot();
            String text = editor2.getText();
            if (position >= 1 && position < text.length()
                    && AutoCompleteKeyHandler.isDelimiter(text.charAt(position - 1))) {
                editor2.setAdjusting(true);
                ((CellEditor2) editor.getAppContext().getCellStatus().getActiveEditor()).markWordBoundary(position);
                editor2.setAdjusting(false);
            }
            // The formula bar's syncing flag is held on while the text and selection are copied
            // into it.
            editor.getAppContext().formulaBar.setSyncing(true);
            this.updateSelection(editor2, editor2.getText(), true);
            editor.getAppContext().formulaBar.setSyncing(false);
            if (editor.getAppContext().isEmpty() && ctx.formulaBar != null) {
                ctx.formulaBar.refreshLayout();
            }
        }
    }

    /**
     * Returns true for ASCII punctuation, space, tab, CR, LF and the ideographic full stop U+3002,
     * and false for letters, digits and other characters.
     */
    private static boolean isDelimiter(char ch) {
        if (ch != '`' && ch != '~' && ch != '!' && ch != '@' && ch != '#' &&
                ch != '$' && ch != '%' && ch != '^' && ch != '&' && ch != '*' &&
                ch != '(' && ch != ')' && ch != '_' && ch != '-' && ch != '+' &&
                ch != '=' && ch != '|' && ch != '\\' && ch != '{' && ch != '[' &&
                ch != '}' && ch != ']' && ch != ':' && ch != ';' && ch != '"' &&
                ch != '\'' && ch != '<' && ch != ',' && ch != '>' && ch != '.' &&
                ch != '?' && ch != ' ' && ch != '\t' && ch != '\n' && ch != '\'' &&
                ch != '\r' && ch != '\u3002') {
            return false;
        }
        return true;
    }

    /** Completes the typed text from matching values found in the same column above and below. */
    public boolean completeFromCandidates(Object source, TextEditor editor2) {
        // Returns false when the sheet host is disabled, the text is empty, or no unambiguous
        // match is found. It returns true after it has written a completion into the editor and
        // selected the added tail.
        AppContext2 ctx = editor2.getMainControl();
        if (ctx == null) {
            return false;
        }
        if (!ctx.getSheetHost().isEnabled()) {
            return false;
        }
        if (editor == null) {
            editor = (SheetView) ctx.getSheetView();
        }
        if (editor == null) {
            return false;
        }
        // Stays 0 when the active view is not a CellEditor2; it is then used as the base of the
        // final selection.
        long initialOffset = 0L;
        ObjectView current = editor.getAppContext().getCellStatus().getActiveEditor();
        if (current != null && current instanceof CellEditor2) {
            initialOffset = ((CellEditor2) current).getKey();
        }
        // Cleared first, so a failed search does not leave the previous match behind.
        suggestion = null;
        String currentStr = editor2.getText();
        if (currentStr != null && currentStr.length() > 0) {
            int initialIndex = currentStr.length();
            // Because of operator precedence, a final '\r' is always stripped, while a final '\n'
            // is stripped only when the text is longer than one character. After stripping, text
            // made only of digits and delimiters is not completed: "12.5\r" becomes "12.5" and
            // returns false, and "\r" alone becomes "" and returns false.
            if (currentStr.charAt(initialIndex - 1) == '\r' ||
                    currentStr.charAt(initialIndex - 1) == '\n' && initialIndex > 1) {
                currentStr = currentStr.substring(0, initialIndex - 1);
                char[] tmp = currentStr.toCharArray();
                initialIndex--;
                int j;
                for (j = 0; j < initialIndex
                        && (Character.isDigit(tmp[j]) || AutoCompleteKeyHandler.isDelimiter(tmp[j])); j++) {}
                if (j == initialIndex) {
                    return false;
                }
            }
            // currentRow comes from getColumnStart() and currentColumn from getColumnCount(); the
            // two loops read cells in that column, going up and then down.
            SheetModel2 model = editor.getEditTarget();
            int currentRow = editor.getColumnStart();
            int currentColumn = editor.getColumnCount();
            int matched = 0;
            String subValue = "";
            // Scans upward, reading row count - 1, for at most 50 rows and never above row index
            // 0.
            for (int count = currentRow; count >= 1 && Math.abs(count - currentRow) < 50; count--) {
                CellStyle2 eachOneStyle = model.getCellStyle(count - 1, currentColumn);
                boolean eachOneHidden = eachOneStyle != null && eachOneStyle.hidden;
                // Formula cells are read as null, so their computed values are never offered as
                // completions.
                Object value = eachOneStyle != null && eachOneStyle.formula
                        ? null : editor.getCellValue(count - 1, currentColumn);
                if (value instanceof SheetStorage) {
                    value = ((SheetStorage) value).getPayload();
                }
                // Only plain strings and RowSpanElement text take part; a RowSpanElement's
                // trailing '\r' is dropped before the compare.
                if (value instanceof String || value instanceof RowSpanElement) {
                    String valueString;
                    if (value instanceof RowSpanElement) {
                        valueString = ((RowSpanElement) value).getText();
                        if (valueString.endsWith("\r")) {
                            valueString = valueString.substring(0, valueString.length() - 1);
                        }
                    } else {
                        valueString = (String) value;
                    }
                    // Matching is a case-insensitive prefix test; for example, typed "ap" matches
                    // "Apple".
                    if (valueString.toLowerCase().startsWith(currentStr.toLowerCase())) {
                        // A second match that differs, ignoring case, from the completion built so
                        // far, or typed text that is only whitespace, clears subValue and stops
                        // the scan. Repeats of the same value are allowed, so only one distinct
                        // value can complete.
                        if (matched != 0 && !valueString.equalsIgnoreCase(
                                subValue.substring(0, subValue.length() >= 1 ? subValue.length() : 0))
                                || currentStr.trim().length() == 0) {
                            subValue = "";
                            break;
                        }
                        matched++;
                        // The user's own prefix is kept and only the rest comes from the cell:
                        // "ap" plus "ple" from "Apple" gives "apple".
                        subValue = currentStr + valueString.substring(currentStr.length());
                        suggestion = valueString;
                    }
                }
                // The scan stops at an empty, visible cell whose left and right neighbours are
                // also empty. An empty neighbour that is hidden counts as "" and is not null, so
                // it keeps the scan going.
                if (currentColumn >= 0 && currentColumn <= 16383) {
                    Object rightNeighbor;
                    // At column 16383 no right neighbour is read, and at column 0 no left one, so
                    // the scan never reads beyond either side.
                    if (currentColumn == 16383) {
                        rightNeighbor = null;
                    } else {
                        rightNeighbor = editor.getCellValue(count - 1, currentColumn + 1);
                        if (rightNeighbor != null) {
                            // A neighbour holding the empty string is treated like a missing
                            // value.
                            if (rightNeighbor.equals("")) {
                                rightNeighbor = null;
                            }
                        } else {
                            CellStyle2 neighborStyle = model.getCellStyle(count - 1, currentColumn + 1);
                            if (neighborStyle != null && neighborStyle.hidden) {
                                rightNeighbor = "";
                            }
                        }
                    }
                    Object leftNeighbor;
                    if (currentColumn == 0) {
                        leftNeighbor = null;
                    } else {
                        leftNeighbor = editor.getCellValue(count - 1, currentColumn - 1);
                        if (leftNeighbor != null) {
                            if (leftNeighbor.equals("")) {
                                leftNeighbor = null;
                            }
                        } else {
                            CellStyle2 neighborStyle = model.getCellStyle(count - 1, currentColumn - 1);
                            if (neighborStyle != null && neighborStyle.hidden) {
                                leftNeighbor = "";
                            }
                        }
                    }
                    if (value == null && !eachOneHidden && rightNeighbor == null && leftNeighbor == null) {
                        break;
                    }
                } else if (value == null && !eachOneHidden) {
                    break;
                }
            }
            // The downward loop starts with matched and subValue as the upward loop left them. A
            // different match below therefore also cancels the completion.
            currentColumn = editor.getColumnCount();
            // Scans downward, reading row count + 1, for at most 50 rows while count stays below
            // 1048575.
            for (int count = currentRow; count < 1048575 && Math.abs(count - currentRow) < 50; count++) {
                CellStyle2 eachOneStyle = model.getCellStyle(count + 1, currentColumn);
                boolean eachOneHidden = eachOneStyle != null && eachOneStyle.hidden;
                Object value = eachOneStyle != null && eachOneStyle.formula
                        ? null : editor.getCellValue(count + 1, currentColumn);
                if (value instanceof SheetStorage) {
                    value = ((SheetStorage) value).getPayload();
                }
                if (value instanceof String || value instanceof RowSpanElement) {
                    String valueString;
                    if (value instanceof RowSpanElement) {
                        valueString = ((RowSpanElement) value).getText();
                        if (valueString.endsWith("\r")) {
                            valueString = valueString.substring(0, valueString.length() - 1);
                        }
                    } else {
                        valueString = (String) value;
                    }
                    if (valueString.toLowerCase().startsWith(currentStr.toLowerCase())) {
                        if (matched != 0 && !valueString.equalsIgnoreCase(
                                subValue.substring(0, subValue.length() >= 1 ? subValue.length() : 0))
                                || currentStr.trim().length() == 0) {
                            subValue = "";
                            break;
                        }
                        matched++;
                        subValue = currentStr + valueString.substring(currentStr.length());
                        suggestion = valueString;
                    }
                }
                if (currentColumn >= 0 && currentColumn <= 16383) {
                    Object rightNeighbor;
                    if (currentColumn == 16383) {
                        rightNeighbor = null;
                    } else {
                        rightNeighbor = editor.getCellValue(count + 1, currentColumn + 1);
                        if (rightNeighbor != null) {
                            if (rightNeighbor.equals("")) {
                                rightNeighbor = null;
                            }
                        } else {
                            CellStyle2 neighborStyle = model.getCellStyle(count + 1, currentColumn + 1);
                            if (neighborStyle != null && neighborStyle.hidden) {
                                rightNeighbor = "";
                            }
                        }
                    }
                    Object leftNeighbor;
                    if (currentColumn == 0) {
                        leftNeighbor = null;
                    } else {
                        leftNeighbor = editor.getCellValue(count + 1, currentColumn - 1);
                        if (leftNeighbor != null) {
                            if (leftNeighbor.equals("")) {
                                leftNeighbor = null;
                            }
                        } else {
                            CellStyle2 neighborStyle = model.getCellStyle(count + 1, currentColumn - 1);
                            if (neighborStyle != null && neighborStyle.hidden) {
                                leftNeighbor = "";
                            }
                        }
                    }
                    if (value == null && !eachOneHidden && rightNeighbor == null && leftNeighbor == null) {
                        break;
                    }
                } else if (value == null && !eachOneHidden) {
                    break;
                }
            }
            // Any match left after both scans is applied; an empty subValue means no match or an
            // ambiguous one.
            if (!subValue.equalsIgnoreCase("")) {
                long caretPosition = editor2.getCaret().getDot();
                // The current selection is deleted first. end is then computed as start + text
                // length - 1, which points at the last character, normally the trailing
                // terminator.
                editor2.getActionHandler().delete(editor2);
                if (subValue.endsWith("\r")) {
                    subValue = subValue.substring(0, subValue.length() - 1);
                }
                long start = ((CellEditor2) current).getKey();
                try {
                    long end = editor2.getText().length() + start - 1L;
                    CellRef cell = editor2.getCellRef();
                    editor2.beginUpdate();
                    editor2.prepareReplace();
                    // When the typed prefix reaches the end, the whole range is replaced with
                    // subValue. Otherwise only the tail after the prefix is replaced, so the
                    // prefix the user typed is left in place.
                    if (start + currentStr.length() > end) {
                        editor2.replaceRange(subValue, start, end, cell);
                    } else {
                        editor2.replaceRange(subValue.substring(currentStr.length()),
                                start + currentStr.length(), end, cell);
                    }
                    // Labels the edit made between beginUpdate and endUpdate with this name.
                    editor2.setEditName("记忆式键入");
                    if (subValue.endsWith("\r")) {
                        subValue = subValue.substring(0, subValue.length() - 1);
                    }
                    // The formula bar text is set only when no input-method composition is running
                    // and the edit did not come from the formula bar's own editor.
                    if (!editor.getAppContext().isComposing()
                            && source != editor.getAppContext().formulaBar.getEditor()) {
                        editor.getAppContext().formulaBar.setText(subValue);
                    }
                    editor2.endUpdate();
                } catch (Exception exception) {
                    // Any exception during the replace is logged with this code, and the method
                    // still goes on to place the selection and return true.
                    ErrorLog.log("SS036030", exception);
                }
                // When nothing was added, the saved caret is restored. Otherwise the added tail is
                // selected so the next keystroke replaces it: with offset 0, "ap" and "apple", the
                // selection is 2 to 5.
                if (currentStr.length() == subValue.length()) {
                    editor2.getCaret().setPosition(caretPosition);
                } else {
                    editor2.select(initialOffset + currentStr.length(), initialOffset + subValue.length());
                }
                // By precedence this is (source is not the formula bar editor and
                // getRowPixels(getEditRow2()) <= 0) or getRowHeightPixels(getEditRow()) <= 0. When
                // it holds, the cell's caret or selection is copied into the formula bar editor.
                if (source != editor.getAppContext().formulaBar.getEditor()
                        && editor.getRowPixels(editor.getEditRow2()) <= 0
                        || editor.getRowHeightPixels(editor.getEditRow()) <= 0) {
                    int start1 = (int) editor2.getSelectionStart();
                    int end1 = (int) editor2.getSelectionEnd();
                    if (start1 == end1) {
                        CaretState caret = editor.getAppContext().formulaBar.getEditor().getCaret();
                        if (caret != null) {
                            caret.setPosition(start1);
                        }
                    } else {
                        editor.getAppContext().formulaBar.setSelectionRange(start1, end1);
                    }
                }
                return true;
            }
            return false;
        }
        return false;
    }

    /**
     * Completes the typed text from the cell's validation list.
     * Returns 2 when completed, 1 when the list gives no single match, else 0.
     */
    public int completeFromLookup(Object source, TextEditor editor2) {
        // Status 0 covers a missing context or view, no object of type 6, a cell entry whose type
        // is not 3, empty text, or an empty suggestion. Status 1 means the cell has a type-3 entry
        // but did not give exactly one suggestion beginning with the text.
        AppContext2 ctx = editor2.getMainControl();
        if (ctx == null) {
            return 0;
        }
        if (editor == null) {
            editor = (SheetView) ctx.getSheetView();
        }
        if (editor == null) {
            return 0;
        }
        if (editor.getEditTarget() == null) {
            return 0;
        }
        SheetModel2 model = editor.getEditTarget();
        int activeRow = model.getActiveRow();
        int activeColumn = model.getActiveColumn();
        // The object returned by getObjectByType(6) is cast to RangeEditor; the code goes on only
        // when its entry for the active cell has type 3.
        RangeEditor able1 = (RangeEditor) model.getObjectByType(6);
        if (able1 != null && able1.getCellAt(activeRow, activeColumn) != null
                && able1.getCellAt(activeRow, activeColumn).getType() == 3) {
            String currentStr = editor2.getText();
            if (currentStr != null && currentStr.length() > 0) {
                // Strips a trailing '\r', or a trailing '\n' when the text is longer than one
                // character, before asking for suggestions.
                int initialIndex = currentStr.length();
                if (currentStr.charAt(initialIndex - 1) == '\r' ||
                        currentStr.charAt(initialIndex - 1) == '\n' && initialIndex > 1) {
                    currentStr = currentStr.substring(0, initialIndex - 1);
                }
                Vector vector = able1.suggestCompletions(model.getActiveRow(), model.getActiveColumn(), currentStr);
                // Exactly one suggestion is needed, and it must begin with the text. indexOf is
                // case-sensitive here, unlike the case-insensitive prefix test in
                // completeFromCandidates.
                if (vector != null && !vector.isEmpty() && vector.size() == 1
                        && ((String) vector.get(0)).indexOf(currentStr) == 0) {
                    suggestion = (String) vector.get(0);
                    String subValue = (String) vector.get(0);
                    long initialOffset = 0L;
                    ObjectView current = editor.getAppContext().getCellStatus().getActiveEditor();
                    if (current != null && current instanceof CellEditor2) {
                        initialOffset = ((CellEditor2) current).getKey();
                    }
                    if (!subValue.equalsIgnoreCase("")) {
                        long caretPosition = editor2.getCaret().getDot();
                        editor2.getActionHandler().delete(editor2);
                        if (subValue.endsWith("\r")) {
                            subValue = subValue.substring(0, subValue.length() - 1);
                        }
                        long start = ((CellEditor2) current).getKey();
                        try {
                            long end = editor2.getText().length() + start - 1L;
                            CellRef cell3 = editor2.getCellRef();
                            editor2.beginUpdate();
                            editor2.prepareReplace();
                            // The whole text from start to end is replaced with the suggestion, so
                            // the typed prefix takes the suggestion's case.
                            editor2.replaceRange(subValue, start, end, cell3);
                            editor2.setEditName("记忆式键入");
                            if (subValue.endsWith("\r")) {
                                subValue = subValue.substring(0, subValue.length() - 1);
                            }
                            if (!editor.getAppContext().isComposing()
                                    && source != editor.getAppContext().formulaBar.getEditor()) {
                                editor.getAppContext().formulaBar.setText(subValue);
                            }
                            editor2.endUpdate();
                        } catch (Exception exception) {
                            ErrorLog.log("SS036030", exception);
                        }
                        // Places the caret or selection and syncs the formula bar under the same
                        // rules as completeFromCandidates.
                        if (currentStr.length() == subValue.length()) {
                            editor2.getCaret().setPosition(caretPosition);
                        } else {
                            editor2.select(initialOffset + currentStr.length(), initialOffset + subValue.length());
                        }
                        if (source != editor.getAppContext().formulaBar.getEditor()
                                && editor.getRowPixels(editor.getEditRow2()) <= 0
                                || editor.getRowHeightPixels(editor.getEditRow()) <= 0) {
                            int start1 = (int) editor2.getSelectionStart();
                            int end1 = (int) editor2.getSelectionEnd();
                            if (start1 == end1) {
                                CaretState caret = editor.getAppContext().formulaBar.getEditor().getCaret();
                                if (caret != null) {
                                    caret.setPosition(start1);
                                }
                            } else {
                                editor.getAppContext().formulaBar.setSelectionRange(start1, end1);
                            }
                        }
                        return 2;
                    }
                    return 0;
                }
                // No single matching suggestion; onTextCommit treats this as above zero and so
                // skips completeFromCandidates.
                return 1;
            }
            return 0;
        }
        return 0;
    }

    /**
     * Copies a cell editor's text and selection into the formula bar's editor; it does nothing
     * when the formula bar reports itself empty.
     */
    private void updateSelection(TextEditor txt, String string, boolean update) {
        if (editor.getAppContext().formulaBar.isEmpty()) {
            return;
        }
        // The trailing '\r' of the cell text is dropped, so it is not copied into the formula bar.
        if (string.endsWith("\r")) {
            string = string.substring(0, string.length() - 1);
        }
        // The formula bar editor is reset on every call. New text is set only when update is true,
        // which the callers pass after edits and not after caret-only moves.
        editor.getAppContext().formulaBar.getEditor().reset();
        if (update) {
            editor.getAppContext().formulaBar.getEditor().setText(string);
        }
        int start = (int) txt.getSelectionStart();
        int end = (int) txt.getSelectionEnd();
        // An empty selection becomes a caret position in the formula bar; otherwise the same start
        // and end offsets are selected there.
        if (start == end) {
            CaretState caret = editor.getAppContext().formulaBar.getEditor().getCaret();
            if (caret != null) {
                caret.setPosition(start);
            }
        } else {
            editor.getAppContext().formulaBar.setSelectionRange(start, end);
        }
    }

    /**
     * Drops the cached sheet view; handleKey fetches it again, and the completion methods fetch it
     * when they next run.
     */
    @Override
    public void reset() {
        editor = null;
    }
}
