package app.dropdown;

import app.calc.func.FunctionNames;
import app.text.table.FunctionLabels;
import app.doc.util.TextEditor;
import app.editor.cell.api.CellEditorInterface;
import app.format2.CellRange;
import app.format2.IntList;
import g.a4.n.event.RangeListener;
import app.sheet.fill.PrintNames;
import app.filter.view.AutoCompletePopup;
import app.formula.dialog.FunctionArgsDialog;
import app.sheet.edit.ArgStateHolder;
import sheet.formula.text.FormulaSupport;
import sheet.formula.text.FormulaUtil;
import app.sheet.subtotal.AutoFilter;
import app.sheet.subtotal.TableStyleManager;
import app.text.layout.CellEditor2;
import app.sheet.view.SheetView;
import game.commonkit.CellReferenceParser;
import game.commonkit.CompareContext;
import game.commonkit.SheetUtils;
import emo.doors.ConfigStore;
import emo.doors.Disposable;
import emo.doors.Document2;
import emo.ebeans.EPanel;
import emo.interfaces.spreadsheet.SSAwtInvokeInterface;
import emo.interfaces.spreadsheet.SheetCommands;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.interfaces.spreadsheet.SheetStorage;
import emo.interfaces.spreadsheet.SpreadsheetView;
import emo.system.AppContext2;
import java.awt.Point;
import java.awt.event.ActionListener;
import java.awt.event.FocusListener;
import java.awt.event.ItemListener;
import java.awt.event.KeyListener;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.Vector;
import javax.swing.Icon;

public class FormulaBar extends EPanel implements ActionListener, RangeListener, FocusListener, ItemListener, MouseListener,
        CellEditorInterface, KeyListener, SheetCommands, Disposable, SSAwtInvokeInterface {
    private String[] suggestions;
    private DrawSurface completionPopup;
    private ArgumentHintPopup argumentHintPopup;
    private AutoCompletePopup completionPopup2;
    private String cachedText;
    private int minNameWidth;
    private int endPos;
    private IntList fontMetricsCache;
    private String[] argInfo;
    private Icon icon;
    public FunctionArgsDialog cellEditor;
    FormulaEditPane editPane;
    FormulaButtons buttons;
    FormulaInputField inputField;
    boolean active = true;
    AppContext2 appContext;
    private boolean completing;
    private boolean selecting = false;

    /**
     * Returns a two-element Vector: [Boolean found, String[] values]. found is false, with null
     * values, when no argument state, type table or matching type exists, or when a range argument
     * cannot give labels.
     */
    private Vector fetchValueAndTypeList(SheetView sheetView, String text, int caret, String funcName, int argIndex) {
        Vector vector = new Vector<>();
        if (ArgStateHolder.getInstance() == null) {
            vector.add(0, Boolean.valueOf(false));
            vector.add(1, null);
            return vector;
        }
        ArgStateHolder holder = new ArgStateHolder();
        String[][] valueRows = holder.getValueRows(appContext, funcName + "_Value");
        if (valueRows != null) {
            String[][] typeRows = holder.getTypeRows(appContext, funcName + "_Type");
            // argIndex is one-based; any index outside the type table gives no suggestions.
            if (typeRows != null && argIndex >= 1 && argIndex <= typeRows.length) {
                String type = typeRows[argIndex - 1][0];
                for (int i = 0; i < valueRows.length; i++) {
                    String[] row = valueRows[i];
                    if (type.equals(row[0])) {
                        String[] values;
                        // labels 123 and 136 take labels from the fourth split argument (123 by
                        // row, 136 by column); label 138 takes column labels from the third; any
                        // other type lists the fixed values in its row after the type name.
                        if (!type.equals(FunctionLabels.labels[123]) && !type.equals(FunctionLabels.labels[136])) {
                            if (type.equals(FunctionLabels.labels[138])) {
                                String[] rangeLabels = buildRangeLabels(
                                        FormulaSupport.splitFunctionArguments(text, null, caret, false, sheetView.getEditTarget(), false)[2], false);
                                if (rangeLabels == null) {
                                    vector.add(0, Boolean.valueOf(false));
                                    vector.add(1, null);
                                    return vector;
                                }
                                values = new String[rangeLabels.length];
                                for (int j = 0; j < rangeLabels.length; j++) {
                                    // Each entry is numbered from 1, e.g. "2 - Sales_value" for
                                    // the second label.
                                    values[j] = String.valueOf(j + 1).concat(" - ").concat(rangeLabels[j]).concat("_value");
                                }
                            } else {
                                values = new String[row.length - 1];
                                for (int j = 1; j < row.length; j++) {
                                    values[j - 1] = row[j].concat("_value");
                                }
                            }
                        } else {
                            boolean byRow = type.equals(FunctionLabels.labels[123]);
                            String[] rangeLabels = buildRangeLabels(
                                    FormulaSupport.splitFunctionArguments(text, null, caret, false, sheetView.getEditTarget(), false)[3], byRow);
                            if (rangeLabels == null) {
                                vector.add(0, Boolean.valueOf(false));
                                vector.add(1, null);
                                return vector;
                            }
                            values = new String[rangeLabels.length];
                            for (int j = 0; j < rangeLabels.length; j++) {
                                values[j] = String.valueOf(j + 1).concat(" - ").concat(rangeLabels[j]).concat("_value");
                            }
                        }
                        vector.add(0, Boolean.valueOf(true));
                        vector.add(1, values);
                        return vector;
                    }
                }
            }
        }
        vector.add(0, Boolean.valueOf(false));
        vector.add(1, null);
        return vector;
    }

    private String[] buildRangeLabels(String s, boolean byRow) {
        // One trailing line break is dropped before parsing, so an argument ending in "\r" or "\n"
        // still parses as a range.
        if (s.endsWith("\r") || s.endsWith("\n")) {
            s = s.substring(0, s.length() - 1);
        }
        CellRange[] ranges = FormulaUtil.parseRangeList(s, getEditState().getEditTarget());
        // When the text is not a range list, it is parsed again as one reference; a null result is
        // caught by the check below.
        if (ranges == null) {
            ranges = new CellRange[]{CellReferenceParser.parseFormula(s, getEditState().getEditTarget())};
        }
        if (ranges == null || ranges.length == 0 || ranges[0] == null) {
            return null;
        }
        // Only a single rectangular range can supply labels; a list of several ranges gives no
        // suggestions.
        if (ranges.length != 1) {
            return null;
        }
        CellRange range = ranges[0];
        short kind = range.getKind();
        ConfigStore store = appContext.getConfigStore();
        SheetModel2 sheet = store.getActiveDocument().getWorkbook().getActiveSheet();
        // Kinds 3, 4 and 23 read from the active sheet; any kind not listed returns null.
        switch (kind) {
            case 3:
            case 4:
            case 23:
                break;
            case 17:
            case 18:
            case 24:
            case 107: {
                // the range points into another book or sheet
                Document2 document = store.findDocument(new StringBuilder(String.valueOf(range.bookName)).append(range.sheetName).toString());
                if (document != null && document.getWorkbook() != null) {
                    // If the other book is not open, the active sheet stays in use.
                    sheet = document.getWorkbook().getSheet(range.sheetIndex);
                }
                break;
            }
            default:
                return null;
        }
        if (sheet == null) {
            return null;
        }
        // When endRow is -1 the range is a single cell, so the start row is used as both first and
        // last row; otherwise the ends are ordered so a range typed bottom-up (A5:A1) gives
        // firstRow 1 and lastRow 5.
        int firstRow = range.endRow != -1 ? Math.min(range.startRow, range.endRow) : range.startRow;
        int firstCol = range.endCol != -1 ? Math.min(range.startCol, range.endCol) : range.startCol;
        int lastRow = range.endRow != -1 ? Math.max(range.startRow, range.endRow) : range.startRow;
        int lastCol = range.endCol != -1 ? Math.max(range.startCol, range.endCol) : range.startCol;
        // the first line holds headers only if numbers and non-numbers are mixed next to it
        boolean hasNumber = false;
        boolean hasText = false;
        String[] labels;
        if (byRow) {
            int count = lastRow - firstRow + 1;
            labels = new String[count];
            Object[] values = new Object[count];
            if (count > 1) {
                for (int row = firstRow; row <= lastRow; row++) {
                    Object value = sheet.getCellValue(row, firstCol);
                    values[row - firstRow] = value;
                    // Once both a number and a non-number have been seen, the neighbour lookups
                    // stop, but every value in the line is still collected for the labels below.
                    if (!hasNumber || !hasText) {
                        Object next = sheet.getCellValue(row, firstCol + 1);
                        if (value != null && next != null) {
                            // A cell counts as numeric if it is a Number itself or a SheetStorage
                            // whose payload is a Number; a pair where either side is non-numeric
                            // sets hasText.
                            boolean valueIsNumber = value instanceof Number
                                    || (value instanceof SheetStorage && ((SheetStorage) value).getPayload() instanceof Number);
                            boolean nextIsNumber = next instanceof Number
                                    || (next instanceof SheetStorage && ((SheetStorage) next).getPayload() instanceof Number);
                            hasNumber = hasNumber || valueIsNumber || nextIsNumber;
                            hasText = hasText || !valueIsNumber || !nextIsNumber;
                        }
                    }
                }
            }
            // Header text is used only when the line mixes numbers and non-numbers; an empty
            // header cell falls back to a one-based row label, so startRow 4 gives "行 5".
            if (hasNumber && hasText) {
                for (int i = 0; i < count; i++) {
                    if (values[i] != null) {
                        labels[i] = SheetUtils.getCellDisplayText(sheet, i + firstRow, firstCol);
                    } else {
                        labels[i] = "行 ".concat(String.valueOf(i + firstRow + 1));
                    }
                }
                return labels;
            }
            // A range of one row, or one with no mix, always gets plain row labels.
            for (int i = 0; i < count; i++) {
                labels[i] = "行 ".concat(String.valueOf(i + firstRow + 1));
            }
            return labels;
        }
        // Column mode mirrors the row branch, but compares each cell in the first row with the
        // cell directly below it.
        int count = lastCol - firstCol + 1;
        labels = new String[count];
        Object[] values = new Object[count];
        if (count > 1) {
            for (int col = firstCol; col <= lastCol; col++) {
                Object value = sheet.getCellValue(firstRow, col);
                values[col - firstCol] = value;
                if (!hasNumber || !hasText) {
                    Object next = sheet.getCellValue(firstRow + 1, col);
                    if (value != null && next != null) {
                        boolean valueIsNumber = value instanceof Number
                                || (value instanceof SheetStorage && ((SheetStorage) value).getPayload() instanceof Number);
                        boolean nextIsNumber = next instanceof Number
                                || (next instanceof SheetStorage && ((SheetStorage) next).getPayload() instanceof Number);
                        hasNumber = hasNumber || valueIsNumber || nextIsNumber;
                        hasText = hasText || !valueIsNumber || !nextIsNumber;
                    }
                }
            }
        }
        if (hasNumber && hasText) {
            for (int i = 0; i < count; i++) {
                if (values[i] != null) {
                    labels[i] = SheetUtils.getCellDisplayText(sheet, firstRow, i + firstCol);
                } else {
                    // Blank header cells are labelled by column name; appendColumnName writes into
                    // a buffer shared through SheetUtils.
                    labels[i] = "列 ".concat(SheetUtils.appendColumnName(SheetUtils.sharedBuffer, i + firstCol));
                }
            }
            return labels;
        }
        for (int i = 0; i < count; i++) {
            labels[i] = "列 ".concat(SheetUtils.appendColumnName(SheetUtils.sharedBuffer, i + firstCol));
        }
        return labels;
    }

    /**
     * Shows the completion popup and returns true when there are suggestions; in every other case
     * it closes the function popup, clears suggestions and returns false.
     */
    private boolean updatePopup(SheetView sheetView, String text, int caret, TextEditor textEditor, CellEditor2 cellEditor) {
        int pos = caret - 1;
        if (pos >= 0 && pos < text.length()) {
            char ch = text.charAt(pos);
            // Walks back over non-input characters to the last typed character, stopping at index
            // 0.
            while (!isInputChar(ch) && pos > 0) {
                pos--;
                ch = text.charAt(pos);
            }
            // After '@' no popup is shown.
            if (ch == '@') {
                closeFunctionPopup();
                suggestions = null;
                return false;
            }
            String[] currentArgInfo = argInfo;
            // Argument value suggestions are tried first, unless the last character is a
            // full-width comma.
            if (currentArgInfo != null && ch != '\uff0c') {
                int argIndex = Integer.valueOf(currentArgInfo[0]);
                Vector valueList = fetchValueAndTypeList(sheetView, text, caret, currentArgInfo[2], argIndex);
                if ((Boolean) valueList.get(0)) {
                    this.cachedText = text;
                    // fontMetricsCache stores two ints per argument index, at 2*i and 2*i+1, which
                    // become the replace range minNameWidth..endPos.
                    minNameWidth = fontMetricsCache.getAt(argIndex * 2);
                    this.endPos = fontMetricsCache.getAt(argIndex * 2 + 1);
                    suggestions = (String[]) valueList.get(1);
                    if (suggestions.length > 0) {
                        if (completionPopup == null) {
                            completionPopup = new DrawSurface(this);
                        }
                        completionPopup.setItems(sheetView, suggestions);
                        Point point = computePopupLocation(sheetView, pos, textEditor, cellEditor);
                        completionPopup.showAt(point.x, point.y, false);
                        return true;
                    }
                }
            }
            // While the formula input is active, the name completion below is skipped.
            if (sheetView.getFormulaInput().isActive()) {
                if (completionPopup != null && completionPopup.isShowing()) {
                    completionPopup.hide();
                }
                suggestions = null;
                return false;
            }
            int start = caret - 1;
            char ch2 = text.charAt(start);
            boolean insideIndex = isInsideArrayIndex(sheetView.getEditTarget().getSpreadsheetView(), text, start);
            // Scans back to the operator that starts the current name; inside a table index such
            // as "T[[" the '[' characters are stepped over as well.
            while ((!isOperatorChar(ch2) && start > 0) || (insideIndex && ch2 == '[')) {
                start--;
                ch2 = text.charAt(start);
            }
            // Completion needs at least one character between the operator and the caret; the
            // prefix is text[start+1, caret).
            if (start < caret - 1) {
                this.cachedText = text;
                minNameWidth = start + 1;
                this.endPos = caret;
                String prefix = text.substring(start + 1, caret);
                Vector names = collectCompletionNames(sheetView, prefix);
                int matchMode = (Integer) names.get(0);
                String[] candidates = (String[]) names.get(1);
                ArrayList list = new ArrayList<>();
                if (candidates != null) {
                    for (int i = 0; i < candidates.length; i++) {
                        // Mode -1 keeps candidates starting with the upper-cased prefix, which are
                        // matched case-sensitively, and drops DISPIMG_function; mode 0 keeps all;
                        // mode 1 matches the prefix ignoring case.
                        if (matchMode == -1) {
                            if (candidates[i].indexOf(prefix.toUpperCase()) == 0 && !candidates[i].equals("DISPIMG_function")) {
                                list.add(candidates[i]);
                            }
                        } else if (matchMode == 0) {
                            list.add(candidates[i]);
                        } else if (matchMode == 1 && candidates[i].toUpperCase().indexOf(prefix.toUpperCase()) == 0) {
                            list.add(candidates[i]);
                        }
                    }
                }
                if (list.size() > 0) {
                    if (completionPopup == null) {
                        completionPopup = new DrawSurface(this);
                    }
                    // The suggestions array is reused when its length already matches the list.
                    if (suggestions == null || suggestions.length != list.size()) {
                        suggestions = new String[list.size()];
                    }
                    list.toArray(suggestions);
                    // Mode 0 keeps header order, followed by the special names.
                    if (matchMode != 0) {
                        CompareContext.sortStrings(suggestions);
                    }
                    completionPopup.setItems(sheetView, suggestions);
                    Point point = computePopupLocation(sheetView, start, textEditor, cellEditor);
                    completionPopup.showAt(point.x, point.y, false);
                    return true;
                }
            }
            closeFunctionPopup();
            suggestions = null;
            return false;
        }
        closeFunctionPopup();
        suggestions = null;
        return false;
    }

    /**
     * Returns [Integer matchMode, String[] candidates]. Each candidate carries a kind suffix:
     * _function, _list, _name, _title or _#.
     */
    private Vector collectCompletionNames(SheetView sheetView, String s) {
        Vector vector = new Vector<>();
        int length = FunctionNames.FUNCTION_NAMES.length;
        TableStyleManager tables = (TableStyleManager) sheetView.getEditTarget().getSpreadsheetView().getExtension(10);
        Object[] nameRows = null;
        int nameCount = 0;
        PrintNames printNames = PrintNames.find(sheetView.getEditTarget().getSpreadsheetView());
        if (printNames != null) {
            Vector[] rows = printNames.collectNameRowsFor(sheetView.getEditTarget());
            if (rows != null) {
                nameRows = rows[0].toArray();
                nameCount = nameRows != null ? nameRows.length : 0;
            }
        }
        if (tables != null) {
            // With tables present and no '[' typed, table names are added and matching ignores
            // case (mode 1).
            if (!s.endsWith("[")) {
                AutoFilter[] allCells = tables.getAllCells();
                if (allCells != null && allCells.length != 0) {
                    String[] array = new String[length + allCells.length + nameCount];
                    for (int i = 0; i < length; i++) {
                        array[i] = FunctionNames.FUNCTION_NAMES[i].concat("_function");
                    }
                    for (int i = 0; i < allCells.length; i++) {
                        array[length + i] = allCells[i].getName().concat("_list");
                    }
                    for (int i = 0; i < nameCount; i++) {
                        String name = ((String[]) nameRows[i])[0];
                        array[length + allCells.length + i] = name.concat("_name");
                    }
                    vector.add(0, Integer.valueOf(1));
                    vector.add(1, array);
                    return vector;
                }
                String[] array = new String[length + nameCount];
                for (int i = 0; i < length; i++) {
                    array[i] = FunctionNames.FUNCTION_NAMES[i].concat("_function");
                }
                for (int i = 0; i < nameCount; i++) {
                    array[length + i] = ((String[]) nameRows[i])[0].concat("_name");
                }
                vector.add(0, Integer.valueOf(-1));
                vector.add(1, array);
                return vector;
            }
            // The text before the first '[' must name a table; otherwise there are no candidates.
            AutoFilter table = tables.findCellByName(s.substring(0, s.indexOf("[")));
            if (table == null) {
                vector.add(0, Integer.valueOf(-1));
                vector.add(1, null);
                return vector;
            }
            // Only a run of '[' after the table name lists its headers and the special names.
            if (s.substring(s.indexOf("["), s.length()).matches("\\[++")) {
                String[] headerTexts = table.getHeaderTexts();
                String[] array = new String[headerTexts.length + FunctionNames.SPECIAL_NAMES.length + nameCount];
                for (int i = 0; i < headerTexts.length; i++) {
                    array[i] = headerTexts[i].concat("_title");
                }
                int special = 0;
                for (int i = headerTexts.length; i < headerTexts.length + FunctionNames.SPECIAL_NAMES.length; i++) {
                    array[i] = FunctionNames.SPECIAL_NAMES[special].concat("_#");
                    special++;
                }
                for (int i = 0; i < nameCount; i++) {
                    String name = ((String[]) nameRows[i])[0];
                    array[headerTexts.length + FunctionNames.SPECIAL_NAMES.length + i] = name.concat("_name");
                }
                vector.add(0, Integer.valueOf(0));
                vector.add(1, array);
                return vector;
            }
        }
        String[] array = new String[length + nameCount];
        for (int i = 0; i < length; i++) {
            array[i] = FunctionNames.FUNCTION_NAMES[i].concat("_function");
        }
        for (int i = 0; i < nameCount; i++) {
            array[length + i] = ((String[]) nameRows[i])[0].concat("_name");
        }
        vector.add(0, Integer.valueOf(-1));
        vector.add(1, array);
        return vector;
    }

    /**
     * True only when s ends in '[', the name before the brackets is a known table and only '['
     * characters follow it.
     */
    private boolean isInsideArrayIndex(SpreadsheetView spreadsheetView, String s, int n) {
        if (s.endsWith("[")) {
            TableStyleManager tableStyleManager = (TableStyleManager) spreadsheetView.getExtension(10);
            if (tableStyleManager == null) {
                return false;
            }
            char ch = s.charAt(n);
            while ((!isInputChar(ch) || ch == '[') && n > 0) {
                n--;
                ch = s.charAt(n);
            }
            String substring = s.substring(n, s.length());
            // Index 0 of the substring is the character the scan stopped on, so the name is taken
            // from index 1.
            if (tableStyleManager.findCellByName(substring.substring(1, substring.indexOf("["))) == null) {
                return false;
            }
            if (substring.substring(substring.indexOf("["), substring.length()).matches("\\[++")) {
                return true;
            }
            return false;
        }
        return false;
    }

    @Override
    public void relocatePopups(SheetView sheetView) {
        // Only one popup is moved per call, in the order argument hint, second completion popup,
        // then the function list.
        if (sheetView.isShowing() && sheetView.getCellEditor() instanceof CellEditor2) {
            if (argumentHintPopup != null && argumentHintPopup.isShowing()) {
                argumentHintPopup.relocate(true);
                return;
            }
            if (completionPopup2 != null && completionPopup2.isShowing()) {
                completionPopup2.relocate(true);
                return;
            }
            if (completionPopup != null && completionPopup.isShowing()) {
                CellEditor2 editor = (CellEditor2) sheetView.getCellEditor();
                TextEditor textEditor = editor.getTextEditor();
                String text = textEditor.getText();
                int pos = (int) textEditor.getCaret().getDot() - 1;
                // If the caret is at the start or past the text, the list is closed instead of
                // moved.
                if (pos < 0 || pos >= text.length()) {
                    closeFunctionPopup();
                    suggestions = null;
                    return;
                }
                char ch = text.charAt(pos);
                while (!isNameDelimiter(ch) && pos > 0) {
                    pos--;
                    ch = text.charAt(pos);
                }
                Point point = computePopupLocation(sheetView, pos, textEditor, editor);
                completionPopup.showAt(point.x, point.y, true);
            }
            return;
        }
    }
}
