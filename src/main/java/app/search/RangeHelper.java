/*
 * Turns typed reference text into cell ranges, then selects those ranges in a spreadsheet view and
 * scrolls to them; it also formats, splits, converts and prunes range lists. applyInput and
 * pasteText go through pasteFormula, which calls parseReferences to evaluate the text against the
 * active sheet and check that every book and sheet named in it agree. pasteFormula then fills in
 * single-cell ends, activates the target sheet, applies the selection and scrolls with
 * scrollToRange. buildReferenceMap runs the same checks without messages and returns the target
 * sheet id and the last range's bounds instead. Instances share the workbook, the owner frame used
 * for dialogs and drawMode, which swaps the real selection for highlightRanges; the remaining
 * helpers are static.
 */
package app.search;

import doc.edit.EditController;
import doc.edit.ShapeEditor;
import app.numfmt.ArgSeparator;
import app.sheet.selection.RangeSelector;
import formula.eval.CellEvaluator;
import sheet.formula.text.FormulaUtil;
import app.chart.interaction.CommentShape;
import app.sheet.edit.SheetUtil;
import app.sheet.view.SheetView;
import game.commonkit.CellReferenceParser;
import game.commonkit.CompareContext;
import game.commonkit.SheetFormulaUtil;
import game.commonkit.SheetUtils;
import emo.doors.CellRange;
import emo.doors.ConfigStore;
import emo.doors.Document2;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.spreadsheet.SheetCommands;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.interfaces.spreadsheet.SheetStorage;
import emo.interfaces.spreadsheet.SpreadsheetView;
import emo.system.AppContext2;
import emo.system.MessageBox;

import java.awt.Frame;
import java.util.Hashtable;
import java.util.Vector;

public class RangeHelper
{
    protected boolean           optionEnabled;
    /**
     * When true, pasteFormula and buildReferenceMap only mark the parsed ranges through
     * highlightRanges and return their prefix text, without resolving, activating or selecting on
     * any sheet.
     */
    protected boolean           drawMode;
    /**
     * View that the instance methods act on; applyInput refuses to run while it is null, and the
     * document manager used for book lookups always comes from it, even after a method switches
     * its local view to another book.
     */
    protected SpreadsheetView   workbook;
    protected String            currentText;
    /**
     * Scroll origin of the sheet last passed to updateScrollPosition; it is captured whenever
     * setWorkbook receives a non-null view.
     */
    protected int               scrollRow;
    protected int               scrollCol;
    /**
     * Name of a fallback sheet, looked up only when the sheet id resolved from the references has
     * no sheet behind it.
     */
    private static String       defaultSheetName;
    /**
     * Parent frame for message boxes on the paths where the caller asked for owned dialogs (b2
     * true); applyInput sets it before parsing starts.
     */
    private Frame               owner;
    /**
     * R1C1 setting captured once, when the class loads; localizeReference converts text only when
     * the current setting differs from this snapshot.
     */
    protected static boolean    defaultR1C1Mode;
    
    static {
        RangeHelper.defaultR1C1Mode = SheetFormulaUtil.isEnabled();
    }
    
    /**
     * Goes through setWorkbook so that the scroll position of the active sheet is captured at
     * construction.
     */
    public RangeHelper(final SpreadsheetView workbook) {
        this.setWorkbook(workbook);
    }
    
    /**
     * A null view is accepted and stored, but no scroll position is read in that case.
     */
    protected void setWorkbook(final SpreadsheetView workbook) {
        this.workbook = workbook;
        if (workbook != null) {
            this.updateScrollPosition(workbook.getActiveSheet());
        }
    }
    
    /**
     * Shows a message and returns false when there is no view or the text is empty. Returns true
     * whenever pasteFormula returns non-null, and that includes the empty string it returns when
     * the references name a hidden sheet.
     */
    public boolean applyInput(final String refText, final Frame owner) {
        if (this.workbook == null) {
            MessageBox.showMessage(owner, "w10071");
            return false;
        }
        if (refText == null || refText.length() == 0) {
            MessageBox.showMessage(owner, "w10071");
            return false;
        }
        // A non-zero cut/copy mode has its source cleared before the selection is moved.
        if (this.workbook.getAppContext().getCutCopyRange().mode != 0) {
            this.workbook.getAppContext().getCutCopyRange().setSource(null);
        }
        this.owner = owner;
        // b=true skips building the external prefix text; b2=true parents dialogs on owner and
        // allows the lenient parse fallback in parseReferences.
        return this.pasteFormula(this.workbook, refText, true, true) != null;
    }
    
    /**
     * Evaluates the text relative to the sheet's active cell by delegating to evaluateAt.
     */
    public static Object evaluateCell(final SheetModel2 sheet, final String s) {
        return evaluateAt(sheet, sheet.getActiveRow(), sheet.getActiveColumn(), s);
    }
    
    /**
     * Evaluates s as a range formula at row n, column n2. A SheetStorage result also gets its
     * computed value stored as its payload. Any exception is swallowed, so the caller receives
     * null when evaluation throws, or the storage without a payload when only computeValue throws.
     */
    public static Object evaluateAt(final SheetModel2 sheetModel2, final int n, final int n2, final String s) {
        Object result = null;
        try {
            result = FormulaUtil.evaluateRange(s, sheetModel2, n, n2);
            if (result instanceof SheetStorage) {
                final SheetStorage sst = (SheetStorage)result;
                sst.setPayload(CellEvaluator.computeValue(sst, sheetModel2, n, n2));
            }
        }
        catch (Exception ex) {}
        return result;
    }
    
    public void updateScrollPosition(final SheetModel2 sheetModel2) {
        // A null sheet leaves the stored scroll position unchanged.
        if (sheetModel2 == null) {
            return;
        }
        this.scrollRow = sheetModel2.getScrollRow();
        this.scrollCol = sheetModel2.getScrollColumn();
    }
    
    /**
     * b=false makes the return value "'directory[file]sheet'!" followed by the active sheet's
     * selection as it was before this call, joined by the argument separator; b=true returns "".
     * b2 chooses owned dialogs over plain ones. null means the text did not parse or nothing was
     * selected, and "" also comes back when a named sheet is hidden.
     */
    private String pasteFormula(final SpreadsheetView workbook, final String s, final boolean b, final boolean b2) {
        final Object parsed = this.parseReferences(workbook, s, b, b2);
        // parseReferences returns a message key string or null on failure, and both fall through
        // to the final return null.
        if (parsed instanceof CellRange[]) {
            final CellRange[] ranges = (CellRange[])parsed;
            final Vector v = new Vector();
            int sheetId = -1;
            for (int i = 0; i < ranges.length; ++i) {
                final int a = ranges[i].startRow;
                final int c = ranges[i].startColumn;
                int e = ranges[i].endRow;
                int g = ranges[i].endColumn;
                // An end of -1 is replaced by the start, so a one-cell reference parsed as start
                // (4,0) with ends (-1,-1) becomes the 1×1 range (4,0,4,0).
                if (e == -1) {
                    e = a;
                }
                if (g == -1) {
                    g = c;
                }
                v.add(new CellRange(a, c, e, g));
                // sheetId ends up as the index of the last named sheet; parseReferences has
                // already rejected text that names two different sheets.
                if (ranges[i].sheetName != null && ranges[i].sheetName.length() > 0) {
                    final SheetModel2 namedSheet = workbook.getSheetByName(ranges[i].sheetName);
                    if (namedSheet != null && namedSheet.isHidden()) {
                        return "";
                    }
                    sheetId = namedSheet.getIndex();
                }
            }
            String string = "";
            if (!b) {
                final String directory = workbook.getDirectory();
                final String fileName = workbook.getDocument().getFileName();
                final SheetModel2 activeSheet = workbook.getActiveSheet();
                final String sheetName = activeSheet.getName();
                final Vector selection = activeSheet.getSelectionList();
                final int size = selection.size();
                // Example: directory "C:\d\", file "a.xls", sheet "S1" and one selected range
                // covering rows 0–1 and columns 0–2 give the prefix "'C:\d\[a.xls]S1'!" followed
                // by formatRange(0, 0, 3, 2), that is column, row, width 3 and height 2.
                string = new StringBuilder().append('\'').append(directory).append('[').append(fileName).append(']').append(sheetName).append("'!").toString();
                for (int j = 0; j < size; ++j) {
                    final CellRange cellRange = (CellRange)selection.get(j);
                    final int startRow = cellRange.getStartRow();
                    final int r = cellRange.getEndRow();
                    final int q = cellRange.getStartColumn();
                    string += formatRange(q, startRow, cellRange.getEndColumn() - q + 1, r - startRow + 1);
                    if (j != size - 1) {
                        string = new StringBuilder().append(string).append(ArgSeparator.get()).toString();
                    }
                }
            }
            if (workbook == null) {
                if (b2) {
                    MessageBox.showMessage(this.owner, "w10071");
                }
                else {
                    MessageBox.show("w10071");
                }
                return null;
            }
            if (this.drawMode) {
                this.highlightRanges(v);
                return string;
            }
            // When no sheet was named, the references apply to the active sheet.
            if (sheetId == -1) {
                sheetId = workbook.getActiveId();
            }
            SheetModel2 targetSheet = workbook.getSheetById(sheetId);
            // Ids strictly between 0 and 65536 take the branch that resolves, activates and checks
            // a single sheet. In the else branch, any id other than -1 is rejected with a message,
            // and -1 applies the ranges to every selected sheet.
            if (sheetId > 0 && sheetId < 65536) {
                targetSheet = workbook.getSheetById(sheetId);
                if (targetSheet == null) {
                    // When the id has no sheet, the static fallback name is tried before the
                    // method gives up.
                    if (RangeHelper.defaultSheetName != null) {
                        targetSheet = workbook.getSheetByName(RangeHelper.defaultSheetName);
                    }
                    if (targetSheet == null) {
                        if (b2) {
                            MessageBox.showMessage(this.owner, "w10071");
                        }
                        else {
                            MessageBox.show("w10071");
                        }
                        return null;
                    }
                }
                if (targetSheet.isChartSheet()) {
                    MessageBox.show("w10071");
                    return null;
                }
                // The range list is passed together with the sheet's merged ranges to
                // SheetUtil.mergeOverlappingRanges, and everything after this point uses the list
                // as that call leaves it.
                SheetUtil.mergeOverlappingRanges(targetSheet.getMergedRanges(), v);
                // Activation can refuse, and in that case nothing is selected.
                if (!targetSheet.getSheet().getAppContext().getSheetActivator().activate(workbook.getBookHandle(), targetSheet)) {
                    return null;
                }
                // The edit target is read from the view that is active after activation. If a
                // shape is selected there and neither of the two low protection bits is set, the
                // method stops without touching the cell selection.
                final SheetModel2 editTarget = ((SheetView)this.workbook.getAppContext().getActiveView()).getEditTarget();
                final int protectionFlags = editTarget.getProtectionFlags();
                if (editTarget.isShapeSelected() && (protectionFlags & 0x1) == 0x0 && (protectionFlags & 0x2) == 0x0) {
                    return null;
                }
            }
            else {
                if (sheetId != -1) {
                    if (b2) {
                        MessageBox.showMessage(this.owner, "w10071");
                    }
                    else {
                        MessageBox.show("w10071");
                    }
                    return null;
                }
                final int[] sheetIds = workbook.getSelectedSheetIds();
                for (int k = 0; k < sheetIds.length; ++k) {
                    final SheetModel2 sheet = workbook.getSheetById(sheetIds[k]);
                    // Each selected sheet receives the same range list, with the flag false.
                    sheet.applySelections(v, false);
                }
            }
            // A non-null result from this check of the target sheet and ranges stops the method
            // before the sheet is shown or the selection applied.
            if (this.workbook.getCellValues(new SheetModel2[] { targetSheet }, (CellRange[])v.toArray(new CellRange[v.size()]), 85) != null) {
                return null;
            }
            if (targetSheet.isHidden()) {
                workbook.showSheet(targetSheet, workbook.getShowOptions(), false);
            }
            // Any cell edit in progress is ended before the selection moves.
            final SheetCommands cellEditor = this.workbook.getAppContext().cellEditor;
            if (cellEditor != null && cellEditor.isEditing()) {
                cellEditor.stopEditing();
            }
            final SheetView sheetView = (SheetView)this.workbook.getAppContext().getActiveView();
            // The last range is the anchor: the view scrolls to it, and its start cell becomes the
            // active cell of the new selection.
            final CellRange lastRange = (CellRange)v.get(v.size() - 1);
            scrollToRange(sheetView, lastRange.getStartRow(), lastRange.getStartColumn(), lastRange.getEndRow(), lastRange.getEndColumn());
            targetSheet.applySelectionRange(v, lastRange.getStartRow(), lastRange.getStartColumn(), true);
            // The cursor goes back to the default when the active sheet reports no object at the
            // position built from the view's column start and count.
            if (sheetView.getSheet().getActiveSheet().getCellObject(sheetView.getColumnStart(), sheetView.getColumnCount()) == null) {
                sheetView.setCursor(SheetUtil.defaultCursor);
            }
            return string;
        }
        return null;
    }
    
    /**
     * Returns the parsed CellRange[] on success; on failure it shows a message and returns the key
     * string; it returns null without a message when b2 is set and a named sheet is hidden. The
     * text is given a leading '=' if it lacks one and evaluated at the active cell. Only when b2
     * is set is a failed strict evaluation retried through FormulaUtil.parseLenient.
     */
    public Object parseReferences(SpreadsheetView workbook, final String s, final boolean b, final boolean b2) {
        final SheetModel2 activeSheet = workbook.getActiveSheet();
        if (activeSheet == null) {
            if (b2) {
                MessageBox.showMessage(this.owner, "w10071");
            }
            else {
                MessageBox.show("w10071");
            }
            return "w10071";
        }
        String string = s;
        if (!s.startsWith("=")) {
            string = new StringBuilder().append('=').append(s).toString();
        }
        Object o = FormulaUtil.evaluateRange(string, activeSheet, activeSheet.getActiveRow(), activeSheet.getActiveColumn());
        if (!(o instanceof SheetStorage)) {
            if (!b2) {
                MessageBox.show("w10071");
                return "w10071";
            }
            // The lenient parse receives the negation of strict mode, and a reference-locked sheet
            // always counts as non-strict.
            boolean b3 = activeSheet.isReferenceLocked() ? false : workbook.isStrictReferenceMode();
            o = FormulaUtil.parseLenient(string, activeSheet, activeSheet.getActiveRow(), activeSheet.getActiveColumn(), !b3);
            if (!(o instanceof SheetStorage)) {
                MessageBox.showMessage(this.owner, "w10071");
                return "w10071";
            }
        }
        final CellRange[] refs = CellEvaluator.getCellValues((SheetStorage)o, activeSheet, activeSheet.getActiveRow(), activeSheet.getActiveColumn());
        if (refs == null || refs.length == 0) {
            MessageBox.show("w10071");
            return "w10071";
        }
        int sheetId = -1;
        String bookName = null;
        for (int i = 0; i < refs.length; ++i) {
            // Rejected: null entries, entries with a start row or column of -1, and any entry
            // carrying an external link.
            if (refs[i] == null || refs[i].startRow == -1 || refs[i].startColumn == -1 || (refs[i].externalLink != null && refs[i].externalLink.length() > 0)) {
                if (b2) {
                    MessageBox.showMessage(this.owner, "w10071");
                }
                else {
                    MessageBox.show("w10071");
                }
                return "w10071";
            }
            // The first book name found is looked up and replaces the local view with that
            // document's active view, so later sheet names resolve in that book. Any other book
            // name that differs from it, ignoring case, fails the whole text.
            if (refs[i].bookName != null && refs[i].bookName.length() > 0) {
                if (bookName == null) {
                    bookName = refs[i].bookName;
                    final Document2 document = this.workbook.getAppContext().getDocumentManager().findBinder(bookName, true);
                    if (document == null) {
                        if (b2) {
                            MessageBox.showMessage(this.owner, "w10071");
                        }
                        else {
                            MessageBox.show("w10071");
                        }
                        return "w10071";
                    }
                    workbook = document.getActiveSheet();
                }
                else if (!bookName.equalsIgnoreCase(refs[i].bookName)) {
                    if (b2) {
                        MessageBox.showMessage(this.owner, "w10071");
                    }
                    else {
                        MessageBox.show("w10071");
                    }
                    return "w10071";
                }
            }
            if (refs[i].sheetName != null && refs[i].sheetName.length() > 0) {
                // Every named sheet must match the first one, compared by
                // CompareContext.compareString with false; for example, "Sheet1!A1,Sheet2!B2"
                // fails at its second reference.
                if (sheetId != -1 && CompareContext.compareString(workbook.getSheetNameById(sheetId), refs[i].sheetName, false) != 0) {
                    if (b2) {
                        MessageBox.showMessage(this.owner, "w10071");
                    }
                    else {
                        MessageBox.show("w10071");
                    }
                    return "w10071";
                }
                final SheetModel2 namedSheet = workbook.getSheetByName(refs[i].sheetName);
                if (namedSheet == null) {
                    if (b2) {
                        MessageBox.showMessage(this.owner, "w10071");
                    }
                    else {
                        MessageBox.show("w10071");
                    }
                    return "w10071";
                }
                if (b2 && namedSheet.isHidden()) {
                    return null;
                }
                sheetId = namedSheet.getIndex();
            }
            else if (refs[i].sheetName == "") {
                refs[i].resolve();
                if (refs[i].getType() != 3 && refs[i].getType() != 4) {
                    MessageBox.show("w10071");
                    return "w10071";
                }
            }
        }
        return refs;
    }
    
    /**
     * Repeats the checks of parseReferences with no message boxes, and uses findBinder without its
     * second argument. It builds the 1×1-filled range list in the same loop, returns null for a
     * hidden target sheet, and never activates the sheet or stops cell editing. On success it
     * returns a Hashtable holding the target sheet index and the bounds of the last range.
     */
    public Object buildReferenceMap(SpreadsheetView workbook, final String s, final boolean b, final boolean b2) {
        final SheetModel2 activeSheet = workbook.getActiveSheet();
        if (activeSheet == null) {
            return "w10071";
        }
        String string = s;
        if (!s.startsWith("=")) {
            string = new StringBuilder().append('=').append(s).toString();
        }
        Object o = FormulaUtil.evaluateRange(string, activeSheet, activeSheet.getActiveRow(), activeSheet.getActiveColumn());
        if (!(o instanceof SheetStorage)) {
            if (!b2) {
                return "w10071";
            }
            boolean b3 = activeSheet.isReferenceLocked() ? false : workbook.isStrictReferenceMode();
            o = FormulaUtil.parseLenient(string, activeSheet, activeSheet.getActiveRow(), activeSheet.getActiveColumn(), !b3);
            if (!(o instanceof SheetStorage)) {
                return "w10071";
            }
        }
        final CellRange[] refs = CellEvaluator.getCellValues((SheetStorage)o, activeSheet, activeSheet.getActiveRow(), activeSheet.getActiveColumn());
        if (refs == null || refs.length == 0) {
            return "w10071";
        }
        final Vector<CellRange> v = new Vector<CellRange>();
        int sheetId = -1;
        String bookName = null;
        for (int i = 0; i < refs.length; ++i) {
            if (refs[i] == null || refs[i].startRow == -1 || refs[i].startColumn == -1 || (refs[i].externalLink != null && refs[i].externalLink.length() > 0)) {
                return "w10071";
            }
            if (refs[i].bookName != null && refs[i].bookName.length() > 0) {
                if (bookName == null) {
                    bookName = refs[i].bookName;
                    final Document2 document = this.workbook.getAppContext().getDocumentManager().findBinder(bookName);
                    if (document == null) {
                        return "w10071";
                    }
                    workbook = document.getActiveSheet();
                }
                else if (!bookName.equalsIgnoreCase(refs[i].bookName)) {
                    return "w10071";
                }
            }
            if (refs[i].sheetName != null && refs[i].sheetName.length() > 0) {
                if (sheetId != -1 && CompareContext.compareString(workbook.getSheetNameById(sheetId), refs[i].sheetName, false) != 0) {
                    return "w10071";
                }
                final SheetModel2 namedSheet = workbook.getSheetByName(refs[i].sheetName);
                if (namedSheet == null) {
                    return "w10071";
                }
                if (b2 && namedSheet.isHidden()) {
                    return null;
                }
                sheetId = namedSheet.getIndex();
                final SheetModel2 sheetModel2 = namedSheet;
            }
            else if (refs[i].sheetName == "" && refs[i].getType() != 3 && refs[i].getType() != 4) {
                return "w10071";
            }
            final int a = refs[i].startRow;
            final int e = refs[i].endRow;
            final int c = refs[i].startColumn;
            final int g = refs[i].endColumn;
            // Same fill as in pasteFormula: an end of -1 takes the start value.
            final int n = (e == -1) ? a : e;
            final int n2 = (g == -1) ? c : g;
            v.add(new CellRange(a, c, n, n2));
        }
        String nString = "";
        // The prefix text is only returned in drawMode; on the normal path the method returns the
        // Hashtable instead.
        if (!b) {
            final String directory = workbook.getDirectory();
            final String fileName = workbook.getDocument().getFileName();
            final SheetModel2 currentSheet = workbook.getActiveSheet();
            final String sheetName = currentSheet.getName();
            final Vector selection = currentSheet.getSelectionList();
            final int size = selection.size();
            nString = new StringBuilder().append('\'').append(directory).append('[').append(fileName).append(']').append(sheetName).append("'!").toString();
            for (int l = 0; l < size; ++l) {
                final CellRange cellRange = (CellRange)selection.get(l);
                final int startRow = cellRange.getStartRow();
                final int r = cellRange.getEndRow();
                final int q = cellRange.getStartColumn();
                nString += formatRange(q, startRow, cellRange.getEndColumn() - q + 1, r - startRow + 1);
                if (l != size - 1) {
                    nString = new StringBuilder().append(nString).append(ArgSeparator.get()).toString();
                }
            }
        }
        if (workbook == null) {
            return "w10071";
        }
        if (this.drawMode) {
            this.highlightRanges(v);
            return nString;
        }
        if (sheetId == -1) {
            sheetId = workbook.getActiveId();
        }
        SheetModel2 targetSheet = workbook.getSheetById(sheetId);
        // Unlike pasteFormula, this branch checks the protection flags on the resolved sheet
        // itself rather than on the active view's edit target.
        if (sheetId > 0 && sheetId < 65536) {
            targetSheet = workbook.getSheetById(sheetId);
            if (targetSheet == null) {
                if (RangeHelper.defaultSheetName != null) {
                    targetSheet = workbook.getSheetByName(RangeHelper.defaultSheetName);
                }
                if (targetSheet == null) {
                    return "w10071";
                }
            }
            if (targetSheet.isChartSheet()) {
                return "w10071";
            }
            if (targetSheet.isHidden()) {
                return null;
            }
            SheetUtil.mergeOverlappingRanges(targetSheet.getMergedRanges(), v);
            final int protectionFlags = targetSheet.getProtectionFlags();
            if (targetSheet.isShapeSelected() && (protectionFlags & 0x1) == 0x0 && (protectionFlags & 0x2) == 0x0) {
                return null;
            }
        }
        else {
            if (sheetId != -1) {
                return "w10071";
            }
            final int[] sheetIds = workbook.getSelectedSheetIds();
            for (int n3 = 0; n3 < sheetIds.length; ++n3) {
                final SheetModel2 sheet = workbook.getSheetById(sheetIds[n3]);
                sheet.applySelections(v, false);
            }
        }
        if (this.workbook.getCellValues(new SheetModel2[] { targetSheet }, v.toArray(new CellRange[v.size()]), 85) != null) {
            return null;
        }
        // Example: a last range covering rows 1–3 and columns 1–2 gives sr=1, sc=1, er=3, ec=2,
        // alongside the sheetId key.
        final Hashtable<String, Integer> hashtable = new Hashtable<String, Integer>();
        hashtable.put("sheetId", targetSheet.getIndex());
        final CellRange lastRange = v.get(v.size() - 1);
        hashtable.put("sr", lastRange.getStartRow());
        hashtable.put("sc", lastRange.getStartColumn());
        hashtable.put("er", lastRange.getEndRow());
        hashtable.put("ec", lastRange.getEndColumn());
        return hashtable;
    }
    
    /**
     * Uses plain message boxes and no lenient parse fallback; b=false returns the external prefix
     * with the current selection text.
     */
    public String pasteText(final String s, final boolean b) {
        return this.pasteFormula(this.workbook, s, b, false);
    }
    
    /**
     * s names an open document; n and n2 are the start row and column, and n3 and n4 are the row
     * and column counts. For example, n=2, n2=1, n3=3, n4=2 selects rows 2–4 and columns 1–2. A
     * sheetId of -1 means that book's active sheet, and a hidden sheet is shown before selecting.
     */
    public static void selectRange(final AppContext2 app, final String s, int sheetId, final int n, final int n2, final int n3, final int n4) {
        if (s == null || s.length() == 0) {
            return;
        }
        // Both a document the manager does not contain and a document without an active view
        // produce the same message carrying the name.
        if (!app.getDocumentManager().containsDocument(s)) {
            MessageBox.showMessage("w10685", s, "");
            return;
        }
        final Document2 document = app.getDocumentManager().findBinder(s);
        final SpreadsheetView book = document.getActiveSheet();
        if (book == null) {
            MessageBox.showMessage("w10685", s, "");
            return;
        }
        SheetModel2 sheetModel2 = book.getActiveSheet();
        if (sheetId != -1) {
            sheetModel2 = book.getSheetById(sheetId);
            if (sheetModel2 == null) {
                MessageBox.show("w10646");
                return;
            }
        }
        else {
            sheetId = sheetModel2.getIndex();
        }
        if (sheetModel2.isHidden()) {
            book.showSheet(sheetModel2, book.getShowOptions(), false);
        }
        // Cell selection, syncing and scrolling apply only to non-chart sheets; chart sheets are
        // handled further down by their shapes.
        if (!sheetModel2.isChartSheet()) {
            final Vector<CellRange> v = new Vector<CellRange>(5);
            final int n5 = n + n3 - 1;
            final int n6 = n2 + n4 - 1;
            v.addElement(new CellRange(n, n2, n5, n6));
            // A non-null result from the same check that pasteFormula uses aborts before the
            // selection changes.
            if (book.getCellValues(new SheetModel2[] { sheetModel2 }, v.toArray(new CellRange[v.size()]), 85) != null) {
                return;
            }
            sheetModel2.applySelectionRange(v, n, n2, true);
            final SheetView sheetView = (SheetView)app.getActiveView();
            if (sheetView != null) {
                sheetModel2.getSelectionSync().update(sheetModel2);
                scrollToRange(sheetView, n, n2, n5, n6);
                sheetView.requestFocus();
            }
        }
        // Sheet ids below 65536 activate the sheet. For chart sheets, every shape is deselected
        // first and the fill mode is reset to 0. Ids from 465537 to 475536 instead go to
        // updateSheet with the given flag; other ids do neither.
        if (sheetId < 65536) {
            if (sheetModel2.isChartSheet()) {
                final ShapeEditor editor = sheetModel2.getDrawingLayer().getShapeEditor();
                editor.getSelection().deSelectAll(false);
                editor.setFillModeValue(0);
                final ISolidObject[] array = (ISolidObject[])sheetModel2.getShapeModel().call(8, null);
                if (array != null) {
                    // Walks the shape array from the end back to index 0, skipping null slots. A
                    // type-3 shape that carries data also has its editor's edit mode set to -1.
                    for (int length = array.length; length-- > 0; ) {
                        if (array[length] != null) {
                            array[length].setSelected(((SheetView)app.getActiveView()).getTextEditor(), false);
                            if (array[length].getObjectType() == 3 && array[length].getDataByPointer() != null) {
                                ((EditController)array[length].getDataByPointer()).getEditor().setEditMode(-1);
                            }
                        }
                    }
                }
            }
            app.getSheetActivator().activate(book.getBookHandle(), sheetModel2);
        }
        else if (sheetId >= 465537 && sheetId <= 475536) {
            final SheetModel2 sheet = book.getSheetById(sheetId);
            book.updateSheet(sheet, sheetId, 262144L);
        }
        // A multi-sheet selection collapses to the one sheet that was just selected.
        if (book.getSelectedSheetIds().length > 1) {
            book.setSelectedSheetIds(new int[] { book.indexOfSheet(sheetModel2) });
        }
        if (!sheetModel2.isChartSheet()) {
            final SheetView sheetView = (SheetView)app.getActiveView();
            if (sheetView == null) {
                return;
            }
            // The end cell is recomputed exactly as above, and the view scrolls again after
            // activation and the sheet-selection change.
            final int n7 = n + n3 - 1;
            final int n8 = n2 + n4 - 1;
            sheetView.requestFocus();
            scrollToRange(sheetView, n, n2, n7, n8);
        }
    }
    
    /**
     * Same as parseRangesChecked with message boxes turned on.
     */
    public static Vector parseRanges(final SpreadsheetView spreadsheetView, final String s) {
        return parseRangesChecked(spreadsheetView, s, true);
    }
    
    public static Vector parseRangesChecked(final SpreadsheetView spreadsheetView, final String s, final boolean b) {
        return parseRangesWith(spreadsheetView, s, null, b);
    }
    
    /**
     * Returns a Vector of CellRange, or null for empty text, unparsable text or references to
     * different sheets; b2 controls whether a message is shown. b is passed to
     * FormulaUtil.parseRanges as a nullable Boolean. The first reference's start sheet sets the
     * expected sheet. Each later reference must have a start sheet of -1 or that sheet, and an end
     * sheet of -1 or equal to its own start.
     */
    public static Vector parseRangesWith(final SpreadsheetView workbook, final String s, final Boolean b, final boolean b2) {
        if (s == null || s.length() == 0) {
            if (b2) {
                MessageBox.show("w10110");
            }
            return null;
        }
        final SheetModel2 activeSheet = workbook.getActiveSheet();
        int li_Sheet = activeSheet.getIndex();
        final CellRange[] refs = FormulaUtil.parseRanges(s, activeSheet, b);
        if (refs == null) {
            if (b2) {
                MessageBox.show("w10110");
            }
            return null;
        }
        final Vector<CellRange> v = new Vector<CellRange>();
        final ConfigStore documents = workbook.getAppContext().getDocumentManager();
        for (int i = 0; i < refs.length; ++i) {
            if (i == 0) {
                li_Sheet = refs[i].getStartSheet(documents);
            }
            else {
                final int n = refs[i].getStartSheet(documents);
                final int o = refs[i].getEndSheet(documents);
                if ((n != -1 && n != li_Sheet) || (o != -1 && n != o)) {
                    if (b2) {
                        MessageBox.show("w10071");
                    }
                    return null;
                }
            }
            final int e = refs[i].endRow;
            final int g = refs[i].endColumn;
            // Any negative end, not only -1, is replaced by the start, so single cells become 1×1
            // ranges.
            final int p3 = (e < 0) ? refs[i].startRow : e;
            final int q = (g < 0) ? refs[i].startColumn : g;
            v.add(new CellRange(refs[i].startRow, refs[i].startColumn, p3, q));
        }
        return v;
    }
    
    /**
     * Argument order is column, row, width, height; callers in this class pass start column, start
     * row, column count and row count.
     */
    public static String formatRange(final int n, final int n2, final int n3, final int n4) {
        return SheetUtils.toRangeString(n, n2, n3, n4);
    }
    
    public static String columnName(final int n) {
        return SheetUtils.toColumnName(n);
    }
    
    /**
     * Modifies the given vector in place and returns it. Whenever range i contains a different
     * range j, j is removed and the scan restarts from scratch. Example: (0,0,2,2) contains
     * (1,1,1,1), so [(0,0,2,2),(1,1,1,1),(3,3,3,3)] becomes [(0,0,2,2),(3,3,3,3)]. Of two
     * identical ranges, one is removed, because each contains the other.
     */
    public static Vector removeContainedRanges(final Vector vector) {
        final int size = vector.size();
        if (size < 2) {
            return vector;
        }
        for (int i = 0; i < size; ++i) {
            for (int j = 0; j < size; ++j) {
                if (j != i && contains((CellRange)vector.elementAt(i), (CellRange)vector.elementAt(j))) {
                    vector.remove(j);
                    return removeContainedRanges(vector);
                }
            }
        }
        return vector;
    }
    
    /**
     * Returns true when the second range lies inside the first with inclusive bounds, so equal
     * ranges count; either argument being null gives false.
     */
    protected static boolean contains(final CellRange cellRange, final CellRange cellRange2) {
        if (cellRange == null || cellRange2 == null) {
            return false;
        }
        final int p3 = cellRange.getStartRow();
        final int q = cellRange.getStartColumn();
        final int r = cellRange.getEndRow();
        final int s = cellRange.getEndColumn();
        final int p4 = cellRange2.getStartRow();
        final int q2 = cellRange2.getStartColumn();
        final int r2 = cellRange2.getEndRow();
        final int s2 = cellRange2.getEndColumn();
        return p3 <= p4 && q <= q2 && r >= r2 && s >= s2;
    }
    
    /**
     * Returns s unchanged while the current R1C1 setting matches the class-load snapshot;
     * otherwise it converts with the negation of the current setting.
     */
    public static String localizeReference(final SpreadsheetView spreadsheetView, final String s) {
        final boolean enabled = SheetFormulaUtil.isEnabled();
        if (enabled == RangeHelper.defaultR1C1Mode) {
            return s;
        }
        return convertReference(spreadsheetView, s, !enabled);
    }
    
    /**
     * Everything up to and including the last '!' is kept as a prefix, and the rest is split on
     * the argument separator. Each piece before the last is parsed strictly with flag b and
     * rewritten through formatRange, then followed by a separator. The text is rewritten only when
     * the last piece parses with a type of 3, 4, 17 or 18; otherwise the method returns the text
     * after the last '!', without the prefix.
     */
    public static String convertReference(final SpreadsheetView workbook, String s, final boolean b) {
        String s2 = "";
        final int lastIndex = s.lastIndexOf("!");
        final int length = s.length();
        if (lastIndex != -1) {
            s2 = s.substring(0, lastIndex + 1);
            s = s.substring(lastIndex + 1, length);
        }
        final Vector splitReferences = splitReferences(s);
        final int size = splitReferences.size();
        int n = size - 1;
        final SheetModel2 activeSheet = workbook.getActiveSheet();
        for (int i = 0; i < n; ++i) {
            final CellRange referenceStrict = CellReferenceParser.parseReferenceStrict((String)splitReferences.elementAt(i), activeSheet, b);
            s2 = new StringBuilder().append(s2).append(formatRange(referenceStrict.startColumn, referenceStrict.startRow, referenceStrict.endColumn - referenceStrict.startColumn + 1, referenceStrict.endRow - referenceStrict.startRow + 1)).append(ArgSeparator.get()).toString();
        }
        final CellRange last = CellReferenceParser.parseReferenceStrict((String)splitReferences.elementAt(n), activeSheet, b);
        if (last == null) {
            return s;
        }
        final short b2 = last.getType();
        if (b2 != 3 && b2 != 4 && b2 != 17 && b2 != 18) {
            return s;
        }
        // Example: "'S'!A1,B2" gives the prefix "'S'!", then the rewritten A1 and a separator,
        // then the rewritten B2.
        s = new StringBuilder().append(s2).append(formatRange(last.startColumn, last.startRow, last.endColumn - last.startColumn + 1, last.endRow - last.startRow + 1)).toString();
        return s;
    }
    
    /**
     * Null or empty text is returned as is. When R1C1 mode is on and the text already parses
     * strictly with flag true, it is kept; otherwise it is converted with the current mode as the
     * flag.
     */
    public static String normalizeReference(final SpreadsheetView workbook, final String s) {
        if (s == null || s.length() < 1) {
            return s;
        }
        final boolean enabled = SheetFormulaUtil.isEnabled();
        final boolean b = enabled & CellReferenceParser.parseReferenceStrict(s, workbook.getActiveSheet(), true) != null;
        return b ? s : convertReference(workbook, s, enabled);
    }
    
    /**
     * Splits on every occurrence of the argument separator, with no handling of quotes. Empty text
     * yields one empty element, and with ',' as the separator "A1,B2," yields "A1", "B2" and "".
     */
    private static Vector splitReferences(final String s) {
        final Vector<String> vector = new Vector<String>();
        String s2 = s;
        int index = s2.indexOf(ArgSeparator.get());
        while (index != -1) {
            vector.add(s2.substring(0, index));
            s2 = s2.substring(index + 1);
            index = s2.indexOf(ArgSeparator.get());
        }
        vector.add(s2);
        return vector;
    }
    
    /**
     * n is a zero-based row and n2 a zero-based column. With R1C1 on, row 0 and column 2 give
     * "R1C3"; otherwise the result is columnName(2) followed by "1".
     */
    protected static String cellAddress(final int n, final int n2) {
        return SheetFormulaUtil.isEnabled() ? ("R".concat(String.valueOf(n + 1)).concat("C").concat(String.valueOf(n2 + 1))) : (columnName(n2).concat(String.valueOf(n + 1)));
    }
    
    /**
     * Each range is drawn through the view's input handler by selecting its start cell and
     * extending to its end cell. The loop stops one short of the end, so the last range is drawn
     * after it; both callers pass a list with at least one range. Nothing happens when there is no
     * active view.
     */
    protected void highlightRanges(final Vector vector) {
        final SheetView sheetView = (SheetView)this.workbook.getAppContext().getActiveView();
        if (sheetView == null) {
            return;
        }
        final RangeSelector selector = sheetView.getInputHandler();
        int i = 0;
        for (int size = vector.size(); i < size - 1; ++i) {
            final CellRange cellRange = (CellRange)vector.elementAt(i);
            final int p3 = cellRange.getStartRow();
            final int r = cellRange.getEndRow();
            final int q = cellRange.getStartColumn();
            final int s = cellRange.getEndColumn();
            selector.selectCell(p3, q);
            selector.extendSelection(r, s);
        }
        final CellRange cellRange2 = (CellRange)vector.elementAt(vector.size() - 1);
        final int p4 = cellRange2.getStartRow();
        final int r2 = cellRange2.getEndRow();
        final int q2 = cellRange2.getStartColumn();
        final int s2 = cellRange2.getEndColumn();
        selector.selectCell(p4, q2);
        selector.extendSelection(r2, s2);
    }
    
    // Scrolls the view so that the given range becomes visible.
    public static void scrollToRange(final SheetView view, final int startRow, final int startColumn, final int n, final int n2) {
        // With no view nothing scrolls. If the view has selected objects, their editing is
        // stopped, they are deselected, and cell editing and focus are restored before scrolling.
        if (view == null) {
            return;
        }
        final CommentShape objectEditor = view.getSelectionMediator();
        if (objectEditor != null && objectEditor.getSelectedObjects() != null && objectEditor.getSelectedObjects().length > 0) {
            objectEditor.stopEditingView();
            objectEditor.deSelectAll();
            view.startEditingWith(true);
            view.requestFocus();
        }
        final int gridIndex = view.getGridIndex();
        final int rowHeight = view.getRowPixels(gridIndex);
        final int rowPadding = view.getRowPadding(gridIndex);
        final int rowPosition = view.getRowPosition(gridIndex);
        final int n3 = view.getColumnPosition(gridIndex);
        // An end of -1 falls back to the start on each axis.
        int n4 = (n == -1) ? startRow : n;
        int n5 = (n2 == -1) ? startColumn : n2;
        int n6 = 0;
        int n7 = 0;
        // The row shift is negative when the start row lies before the value read from
        // getRowPixels. It is positive when the end row reaches the value read from
        // getRowPosition, and then it is reduced so the start row is not pushed past the first
        // value. Example: with 10 and 30, start 40 and end 45 give 45-30+1=16 (40-16+1=25 is not
        // below 10); start 12 and end 50 give 21, clamped to 12-10+1=3.
        if (rowHeight > startRow) {
            n6 = startRow - rowHeight;
        }
        else if (rowPosition <= n4) {
            n6 = n4 - rowPosition + 1;
            if (rowHeight > startRow - n6 + 1) {
                n6 = startRow - rowHeight + 1;
            }
        }
        // The column shift works the same way, using getRowPadding and getColumnPosition, except
        // that the end column must lie strictly past the second value.
        if (rowPadding > startColumn) {
            n7 = startColumn - rowPadding;
        }
        else if (n3 < n5) {
            n7 = n5 - n3 + 1;
            if (rowPadding > startColumn - n7 + 1) {
                n7 = startColumn - rowPadding + 1;
            }
        }
        view.moveCursor(gridIndex, n6, n7);
    }
    
    /**
     * A non-null sheet adds a "'name'!" prefix with no directory or file. The reference text
     * itself comes from SheetUtils.formatReference, which receives n, n2, the range's start, its
     * counts and both flags.
     */
    public static String formatSingleRange(final SheetModel2 sheetModel2, final CellRange cellRange, final int n, final int n2, final boolean b, final boolean b2) {
        final StringBuffer sb = new StringBuffer();
        if (sheetModel2 != null) {
            sb.append('\'');
            sb.append(sheetModel2.getName());
            sb.append('\'');
            sb.append('!');
        }
        final String reference = SheetUtils.formatReference(n, n2, cellRange.getStartColumn(), cellRange.getStartRow(), cellRange.getColumnCount(), cellRange.getRowCount(), b, b2);
        sb.append(reference);
        return sb.toString();
    }
    
    /**
     * Passes b for both of the first two flags of formatRangesFull.
     */
    public static String formatRanges(final SpreadsheetView spreadsheetView, final SheetModel2 sheetModel2, final Vector vector, final int n, final int n2, final boolean b, final boolean b2) {
        return formatRangesFull(spreadsheetView, sheetModel2, vector, n, n2, b, b, b2);
    }
    
    /**
     * A null or empty list gives "". A non-null sheet adds a quoted prefix, which includes
     * directory and file only when a view is also given. Each range is appended with a trailing
     * separator, so two ranges on sheet S with ',' give "'S'!" followed by the first range, a
     * comma and the second range.
     */
    public static String formatRangesFull(final SpreadsheetView spreadsheetView, final SheetModel2 sheetModel2, final Vector vector, final int n, final int n2, final boolean b, final boolean b2, final boolean b3) {
        if (vector == null || vector.size() == 0) {
            return "";
        }
        final StringBuffer sb = new StringBuffer();
        if (sheetModel2 != null) {
            sb.append('\'');
            if (spreadsheetView != null) {
                sb.append(spreadsheetView.getDirectory());
                sb.append('[');
                sb.append(spreadsheetView.getDocument().getFileName());
                sb.append(']');
            }
            sb.append(sheetModel2.getName());
            sb.append('\'');
            sb.append('!');
        }
        for (int i = 0, size = vector.size(); i < size; ++i) {
            final CellRange cellRange = (CellRange)vector.get(i);
            final String reference = SheetUtils.getRefTextWithDollar(n, n2, cellRange.getStartColumn(), cellRange.getStartRow(), cellRange.getColumnCount(), cellRange.getRowCount(), b, b2, b3);
            sb.append(reference);
            sb.append(ArgSeparator.get());
        }
        // The list is non-empty here, so the final separator appended by the loop is removed.
        if (sb.charAt(sb.length() - 1) == ArgSeparator.get()) {
            sb.deleteCharAt(sb.length() - 1);
        }
        return sb.toString();
    }
}
