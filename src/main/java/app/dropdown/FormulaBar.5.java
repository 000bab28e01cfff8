package app.dropdown;

import game.commonkit.SheetUtils;
import emo.doors.CellRange;
import emo.doors.Disposable;
import emo.ebeans.EBeanUtilities;
import emo.ebeans.EComboBox;
import emo.ebeans.EPanel;
import emo.ebeans.UIConstants;
import emo.interfaces.spreadsheet.FormulaBarInput;
import emo.interfaces.spreadsheet.SSAwtInvokeInterface;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.interfaces.spreadsheet.SheetStorage;
import emo.system.AppContext2;
import emo.system.ComponentHelper;

import app.doc.util.TextEditor;
import formula.eval.FormulaFormatter;
import app.text.layout.CellEditor2;
import app.sheet.edit.ArgStateHolder;
import app.sheet.edit.SheetUtil;
import app.formula.dialog.FunctionArgsDialog;
import app.formula.dialog.FunctionHelpDialog;
import app.filter.view.CellFormat;
import sheet.formula.text.FormulaSupport;
import app.value.CellValue;
import app.hyperlink.dialog.WrappedObject;
import app.numfmt.ArgSeparator;
import app.border2.CalcContext;
import g.a4.n.event.RangeListener;
import doc.api.view.CellEditorInterface;
import text.input.TextInputListener;
import app.attrs.TextDocument;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import javax.swing.Icon;
import javax.swing.border.LineBorder;

public class FormulaBar extends EPanel implements ActionListener, RangeListener, FocusListener, ItemListener, MouseListener,
        TextInputListener, KeyListener, FormulaBarInput, Disposable, SSAwtInvokeInterface {
    private int layoutMode;
    private int barHeight;
    private String[] functionNames;
    private CompletionPopup completionPopup;
    private String currentFunction;
    private String[] functionDescriptions;
    private int selectedFunction;
    private String tipText;
    private Icon functionIcon;
    private String cachedFormula;
    private FormulaBarHelper helper;
    private CellFormat cellFormat;
    // formula text before and after the caret while a signature is applied
    private String formulaPrefix = "";
    private String formulaSuffix = "";
    public FunctionArgsDialog cellEditor;
    FunctionComboBox functionCombo;
    FormulaBarButtons buttonPanel;
    public MultiLineText editorField;
    public NameBox cellEditor2;
    FunctionNameLabel eventHub;
    boolean enabled = true;
    boolean busy;
    boolean pendingUpdate;
    boolean active2 = true;
    AppContext2 appContext;
    private LineBorder toolbarBorder = new LineBorder(UIConstants.TOOLBAR_BOTTOM_COLOR);
    private boolean initialized;
    private String[] argumentValues;
    private boolean caretMovedLeft;
    private boolean parsingSignature = false;

    /**
     * Looks above and then left of the active cell for a run of numeric cells.
     * @return the range reference and the array literal of that run, both empty when none is found
     */
    @Override
    public String[] getAutoSumRange() {
        CellEditorInterface view = getEditState();
        StringBuilder builder = new StringBuilder();
        String[] result = {"", ""};
        int row = view.getActiveRow();
        int col = view.getActiveColumn();
        int topRow = view.getRangeStartRow(view.getActiveRange()) >= view.getActiveRow() ? 0
                : view.getRangeStartRow(view.getActiveRange());
        int leftCol = view.getRangeStartColumn(view.getActiveRange()) >= view.getActiveColumn() ? 0
                : view.getRangeStartColumn(view.getActiveRange());
        Object scanned = null;
        Object above = row > 0 ? view.getCellValue(row - 1, col) : null;
        Object left = col > 0 ? view.getCellValue(row, col - 1) : null;
        boolean numberAbove = false;
        boolean numberLeft = false;
        for (int r = row - 1; r >= topRow; r--) {
            scanned = view.getCellValue(r, col);
            if (scanned instanceof Long || scanned instanceof Double || scanned instanceof CellValue) {
                numberAbove = true;
                break;
            }
        }
        for (int c = col - 1; c >= leftCol; c--) {
            scanned = view.getCellValue(row, c);
            if (scanned instanceof Long || scanned instanceof Double || scanned instanceof CellValue) {
                numberLeft = true;
                break;
            }
        }
        if (numberAbove) {
            builder.setLength(0);
            builder.append("{");
            if (above instanceof Long || above instanceof Double || above instanceof CellValue
                    || !(left instanceof Double) && !(left instanceof Long) && !(left instanceof CellValue)) {
                int r = row - 1;
                // skip the non-numeric cells right above the active cell
                for (; r >= 0; r--) {
                    Object value = view.getCellValue(r, col);
                    if (value instanceof Long || value instanceof Double || value instanceof CellValue) {
                        break;
                    }
                }
                // then walk up to the start of the numeric run
                for (; r >= 0; r--) {
                    Object value = view.getCellValue(r, col);
                    if (!(value instanceof Long) && !(value instanceof Double) && !(value instanceof CellValue)) {
                        break;
                    }
                }
                for (int i = r + 1; i <= row - 1; i++) {
                    Object value = view.getCellValue(i, col);
                    if (!(value instanceof Long) && !(value instanceof Double) && !(value instanceof CellValue)) {
                        if (value == null) {
                            builder.append("0");
                        } else {
                            builder.append("\"");
                            builder.append(value.toString());
                            builder.append("\"");
                        }
                    } else {
                        builder.append(value.toString());
                    }
                    if (i == row - 1) {
                        builder.append("}");
                    } else {
                        builder.append(";");
                    }
                }
                result[1] = builder.toString();
                int firstCol = col;
                int lastCol = col;
                for (int i = r + 1; i <= row - 1; i++) {
                    if (view.getDocument().getActiveSheet().isMergedCell(i, col)) {
                        CellRange merged = view.getMergedRange(i, col);
                        if (merged.getStartColumn() < firstCol) {
                            firstCol = merged.getStartColumn();
                        }
                        if (merged.getEndColumn() > lastCol) {
                            lastCol = merged.getEndColumn();
                        }
                    }
                }
                result[0] = view.buildRangeReference(r + 1, firstCol, row - 1, lastCol, row, col);
                return result;
            }
        } else {
            if (numberLeft) {
                int c = col - 1;
                builder.setLength(0);
                builder.append("{");
                // skip the non-numeric cells right left of the active cell
                for (; c >= 0; c--) {
                    Object value = view.getCellValue(row, c);
                    if (value instanceof Long || value instanceof Double || value instanceof CellValue) {
                        break;
                    }
                }
                // then walk left to the start of the numeric run
                for (; c >= 0; c--) {
                    Object value = view.getCellValue(row, c);
                    if (!(value instanceof Long) && !(value instanceof Double) && !(value instanceof CellValue)) {
                        break;
                    }
                }
                for (int i = c + 1; i <= col - 1; i++) {
                    Object value = view.getCellValue(row, i);
                    if (!(value instanceof Long) && !(value instanceof Double) && !(value instanceof CellValue)) {
                        if (value == null) {
                            builder.append("0");
                        } else {
                            builder.append("\"");
                            builder.append(value.toString());
                            builder.append("\"");
                        }
                    } else {
                        builder.append(value.toString());
                    }
                    if (i == col - 1) {
                        builder.append("}");
                    } else {
                        builder.append(";");
                    }
                }
                result[1] = builder.toString();
                int firstRow = row;
                int lastRow = row;
                for (int i = c + 1; i <= col - 1; i++) {
                    if (view.getDocument().getActiveSheet().isMergedCell(row, i)) {
                        CellRange merged = view.getMergedRange(row, i);
                        if (merged.getStartRow() < firstRow) {
                            firstRow = merged.getStartRow();
                        }
                        if (merged.getEndRow() > lastRow) {
                            lastRow = merged.getEndRow();
                        }
                    }
                }
                result[0] = view.buildRangeReference(firstRow, c + 1, lastRow, col - 1, row, col);
                return result;
            }
            result[0] = "";
            result[1] = "";
        }
        return result;
    }

    @Override
    public void redo() {
        if (completionPopup != null && completionPopup.isOpen()) {
            completionPopup.close();
        }

        if (ArgStateHolder.getCurrent() != null) {
            Component sp = null;
            CellEditorInterface sheetView = getEditState();

            SheetModel2 sheet;
            boolean isFromEditor;
            int col, row;
            Object cell;

            if (sheetView != null) {
                sheet = sheetView.getSheetModel();
                row = sheet.getActiveRow();
                col = sheet.getActiveColumn();

                //获得当前光标所在单元格
                cell = sheet.getCell(row, col);

                //获得显示界面组件
                sp = appContext.getMainView().getFocusedComponent();
                isFromEditor = false;
            } else {
                //获得对话框内的单元格区域
                CalcContext ctx = CalcContext.of(appContext.getDocumentManager(), appContext.getDocumentType());

                sheet = ctx.getSheetModel();
                row = ctx.getRow();
                col = ctx.getColumn();
                cell = ctx.getCell(row, col);
                isFromEditor = true;
            }

            Object value = cell instanceof WrappedObject ? ((WrappedObject) cell).getValue() : cell;

            //如果显示界面组件有焦点
            if (!isFromEditor && sp != null && sp instanceof TextEditor) {
                String localValue = ((TextEditor) sp).getText();
                if (localValue != null && localValue.length() != 0) {
                    showSignatureHint(sheet, localValue, (int) ((TextEditor) sp).getCaret().getDot());
                } else {
                    new FunctionHelpDialog(appContext, appContext.getFrame(), true);
                }
            }
            //如果界面上单元格，其内有公式，则解析公式
            else if (value instanceof SheetStorage) {
                String str = FormulaFormatter.format((SheetStorage) value, sheet, row, col);
                showSignatureHint(sheet, str, str.length() - 1);
            }
            else {
                if (cellEditor2.isPopupShown()) {
                    cellEditor2.closePopup();
                }
                //显示函数对话框
                new FunctionHelpDialog(appContext, appContext.getFrame(), true);
            }
        }
    }

    /**
     * Shows the arguments dialog for the function of a formula.
     * @param sheet the sheet used to parse the formula
     * @param form the formula
     * @param pos the position of the caret, which determines the function of the formula that is shown
     */
    private void showSignatureHint(SheetModel2 sheet, String form, int pos) {
        if (cellEditor != null) {
            cellEditor.show();
            return;
        }

        // an array formula {=...}: drop the braces and move the caret along
        if (form.charAt(0) == '{') {
            if (pos == form.length() - 1)
                pos = pos - 2;
            else if (pos > 0)
                pos--;
            form = form.substring(1, form.length() - 1);
        }

        parsingSignature = true;
        String[] parts = FormulaSupport.parseFunctionAt(form, null, pos, false, sheet, true);
        if (parts == null) {
            parts = FormulaSupport.parseFunctionAt(form, null, pos - 1, false, sheet, true);
        }
        if (parts == null) {
            parts = FormulaSupport.parseFunctionAt(form, null, pos + 1, false, sheet, true);
        }
        parsingSignature = false;

        if (parts != null && SheetUtils.indexOfFunction(parts[0]) != -1) {
            int totalLength = 0;
            for (int i = 0; i < parts.length; i++) {
                totalLength += parts[i].length();
            }
            String[] args = new String[parts.length - 2];
            String name = args[0] = parts[0];
            String signature = name + "(";
            for (int i = 2; i < parts.length - 1; i++) {
                args[i - 1] = parts[i];
                signature = signature + parts[i];
                if (i != parts.length - 2) {
                    signature = signature + ArgSeparator.getSeparator();
                }
            }
            signature = signature + ")";
            eventHub.setText(args[0]);
            cellEditor = new FunctionArgsDialog(appContext, appContext.getFrame(), args[0], args);

            // find the occurrence of the call that holds the caret
            int length = signature.length();
            int from = 0;
            int start;
            while (true) {
                start = form.indexOf(signature, from);
                if (start < 0) {
                    start = 1;
                    break;
                }
                if (start < pos && pos <= start + length) {
                    break;
                }
                from = start + length;
            }
            int[] range = {start, start + length};
            cellEditor.setRange(range, form);
            applyChange(range, signature, form, false);
            setArgumentsMode(true);
            cellEditor.show();
            return;
        }

        if (form != null && (SheetUtil.isFormulaStart(form.charAt(0)) || "\r".equals(form))) {
            new FunctionHelpDialog(appContext, appContext.getFrame(), true);
        }
    }

    /**
     * Applies a function signature to the formula bar and the edited cell.
     * <p>The text of <code>formula</code> from index[0] to index[1] is replaced by <code>signature</code>.</p>
     *
     * @param index     start and end index of the text to replace
     * @param signature text to insert into the formula
     * @param formula   the text in which to insert the signature
     * @param ok        true to give editing back to the cell editor
     */
    @Override
    public void applyChange(int[] index, String signature, String formula, boolean ok) {
        if (formula == null)
            return;

        TextEditor fld = getActions();
        if (fld != null)
            fld.setEditable(false);

        int start = index[0];
        int end;

        if (formula.length() < index[1])
            end = formula.length();
        else
            end = index[1];

        // there is some text before the formula. append this and the signature and complete with the contents behind the formula
        try {
            if (start != 0 && !isOperatorPair('=', formula.substring(start - 1, start).charAt(0)))
                formulaPrefix = formula.substring(0, start) + "+" + signature;
            else
                formulaPrefix = formula.substring(0, start) + signature;

            formulaSuffix = formula.substring(end);

            if (formulaPrefix.length() == 0 || !isOperatorPair(formulaPrefix.charAt(0), formulaPrefix.charAt(0)))
                formulaPrefix = "=" + formulaPrefix;
        } catch (Exception e) {
        }

        int closing = formulaPrefix.lastIndexOf(')');
        int pos = closing == -1 ? formulaPrefix.length() : closing;

        if (pos != formulaPrefix.length()) {
            formulaSuffix = formulaPrefix.substring(pos) + formulaSuffix;
            formulaPrefix = formulaPrefix.substring(0, pos);
        }

        String cellFormula = formulaPrefix.concat(formulaSuffix);

        if (caretMovedLeft && !signature.trim().equals(formula.trim())) {
            cellFormula = "=" + signature;
        }

        if (fld != null) {
            CellEditorInterface sheetView = getEditState();
            if (sheetView != null) {
                CellEditor2 tableEditor = (CellEditor2) sheetView.getCellEditor();
                tableEditor.setFormulaText(cellFormula);

                editorField.setText(cellFormula);
                editorField.getCaret().setDot(pos);
                appContext.getMainView().refresh(true, true, sheetView.getViewComponent());
                sheetView.updateEditor();

                if (ok) {
                    fld.setEditable(true);
                    sheetView.requestEditorFocus();
                    if (sheetView.isEditing()) {
                        appContext.getMainView().refresh(true, true, sheetView.getViewComponent());
                    }
                }
            }
        }

        if (appContext.getDocumentType() == 0)
            appContext.getMainView().updateSheet(getEditState().getDocument().getActiveSheet(), 1);
    }

    /**
     * Returns the text editor of the active cell.
     * @return the TextEditor component, or null if no cell can be edited
     */
    @Override
    public TextEditor getActions() {
        return getEditorAt(-1, -1);
    }

    /**
     * Returns the TextEditor in the given cell, starting to edit it when needed.
     * @param row the row number, negative for the active cell
     * @param column the column number, negative for the active cell
     * @return the TextEditor component, or null if no cell can be edited
     */
    public TextEditor getEditorAt(int row, int column) {
        CellEditorInterface sheetView = getEditState();
        if (sheetView == null)
            return null;

        SheetModel2 sheet = sheetView.getSheetModel();
        if (row < 0) {
            row = sheet.getActiveRow();
        }
        if (column < 0) {
            column = sheet.getActiveColumn();
        }
        //give control to the actual editor
        if (!sheetView.isEditing()) {
            sheetView.startEditing(row, column, new MouseEvent(editorField, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), 0, 0, 0, 2, true));

            Object o = appContext.getMainView().getActiveEditor();
            if (o instanceof CellEditor2) {
                CellEditor2 editor = (CellEditor2) o;
                if (editor != null) {
                    TextEditor fld = editor.getTextEditor();
                    String text = fld.getText();
                    long off = ((CellEditor2) sheetView.getCellEditor()).getStartOffset();
                    fld.setSelection(off, text.length() - 1 + off);
                    return fld;
                }
            }
        }

        if (!(appContext.getMainView().getActiveEditor() instanceof CellEditor2))
            return null;

        CellEditor2 tableEditor = (CellEditor2) appContext.getMainView().getActiveEditor();
        if (tableEditor != null) {
            return tableEditor.getTextEditor();
        }
        return null;
    }

    public boolean isDelimiterChar(char ch) {
        if (ch == '`' || ch == '~' || ch == '!' || ch == '@' || ch == '#' || ch == '$' || ch == '%' || ch == '\n' || ch == '^'
                || ch == '&' || ch == '*' || ch == '(' || ch == ')' || ch == '_' || ch == '-' || ch == '+' || ch == '='
                || ch == '|' || ch == '\\' || ch == '{' || ch == '[' || ch == '}' || ch == ']' || ch == ':' || ch == ';'
                || ch == '"' || ch == '\'' || ch == '<' || ch == ArgSeparator.getSeparator() || ch == '>' || ch == '.'
                || ch == '?' || ch == ' ' || ch == '\t' || ch == '\'' || ch == '/' || ch == '\uff40' || ch == '\uff5e'
                || ch == '\uff01' || ch == '\uff20' || ch == '\uff03' || ch == '\uffe5' || ch == '\uff05' || ch == '\uff3e'
                || ch == '\uff06' || ch == '\uff0a' || ch == '\uff08' || ch == '\uff09' || ch == '\uff3f' || ch == '\uff0d'
                || ch == '\uff0b' || ch == '\uff1d' || ch == '\uff5c' || ch == '\uff3c' || ch == '\uff5b' || ch == '\uff3b'
                || ch == '\uff5d' || ch == '\uff3d' || ch == '\uff1a' || ch == '\uff1b' || ch == '\uff02' || ch == '\uff07'
                || ch == '\uff1c' || ch == '\uff0c' || ch == '\uff1e' || ch == '\uff0e' || ch == '\uff1f' || ch == '\ue5c1'
                || ch == '\'' || ch == '\uff0f' || ch == ' ')
            return true;
        return false;
    }

    public boolean isOperatorChar(char ch) {
        if (ch == '`' || ch == '~' || ch == '!' || ch == '@' || ch == '#' || ch == '$' || ch == '%' || ch == '\n' || ch == '^'
                || ch == '&' || ch == '*' || ch == '(' || ch == ')' || ch == '_' || ch == '-' || ch == '+' || ch == '='
                || ch == '|' || ch == '\\' || ch == '{' || ch == '[' || ch == '}' || ch == ']' || ch == ':' || ch == ';'
                || ch == '\'' || ch == '<' || ch == ArgSeparator.getSeparator() || ch == '>' || ch == '?' || ch == ' '
                || ch == '\t' || ch == '\'' || ch == '/' || ch == '\uff40' || ch == '\uff5e' || ch == '\uff01'
                || ch == '\uff20' || ch == '\uff03' || ch == '\uffe5' || ch == '\uff05' || ch == '\uff3e' || ch == '\uff06'
                || ch == '\uff0a' || ch == '\uff08' || ch == '\uff09' || ch == '\uff3f' || ch == '\uff0d' || ch == '\uff0b'
                || ch == '\uff1d' || ch == '\uff5c' || ch == '\uff3c' || ch == '\uff5b' || ch == '\uff3b' || ch == '\uff5d'
                || ch == '\uff3d' || ch == '\uff1a' || ch == '\uff1b' || ch == '\uff07' || ch == '\uff1c' || ch == '\uff0c'
                || ch == '\uff1e' || ch == '\uff1f' || ch == '\ue5c1' || ch == '\'' || ch == '\uff0f' || ch == ' ')
            return true;
        return false;
    }

    @Override
    public void focusGained(FocusEvent e) {
        if (cellEditor2 == null)
            return;
        if (getEditState().getPreferences().isBracketSyncEnabled()) {
            setCursorVisible(true);
            CellEditor2 tableEditor = (CellEditor2) getEditState().getCellEditor();
            TextEditor fld = tableEditor.getTextEditor();

            TextEditor source = (TextEditor) e.getSource();
            MultiLineText multiEdit = getRootContext().formulaBar.getEditorField();
            if (source == multiEdit) {
                TextDocument tdSource = multiEdit.getTextDocument();
                tdSource.validate();
                long startSource = tdSource.getStartOffset(0L);

                long targetOffset = tableEditor.getStartOffset();
                ((FormulaBar) getRootContext().formulaBar).highlightBrackets(getEditState(), multiEdit.getText(), (int) multiEdit.getSelectionStart(), multiEdit, startSource, true, fld, targetOffset);
            }
        }
        if (e.getSource() == cellEditor2.getEditorComponent()) {
            String s = cellEditor2.getText();
            setBold(false);
            cellEditor2.setText(s);
            if (cellEditor2.isFrameEnabled() && getEditState() != null) {
                if (getEditState().isReadOnly()) {
                    cellEditor2.setFrameState(2);
                } else {
                    cellEditor2.setFrameState(0);
                }
            }
            cellEditor2.refresh();
        }
    }

    @Override
    public void setPasteEnabled(boolean flag) {
        appContext.getMainView().setStatusText(flag ? "改写" : "");
        int i = (int) editorField.getSelectionStart();
        int j = (int) editorField.getSelectionEnd();
        if (flag && i == j && editorField.getText().length() > i) {
            editorField.getCaret().setDot(i + 1);
            editorField.getCaret().moveDot(i);
        }
    }

    @Override
    public void focusLost(FocusEvent e) {
        if (getEditState() == null || editorField == null || cellEditor2 == null)
            return;
        if (getEditState().getPreferences().isBracketSyncEnabled()) {
            editorField.removeText(0L, editorField.getTextDocument().getEndOffset(0L));
            editorField.insertText(0L, cachedFormula, null);
            setCursorVisible(false);
        }
        else if (cachedFormula.length() > 0 && SheetUtil.isFormulaStart(cachedFormula.charAt(0))) {
            editorField.removeText(0L, editorField.getTextDocument().getEndOffset(0L));
            editorField.insertText(0L, cachedFormula, null);
        }
        Object fld = e.getSource();

        if (fld == editorField) {
            setPasteEnabled(false);
        }
        else if (cellEditor2.isPopupShown() && fld == cellEditor2.getEditorComponent()) {
            cellEditor2.getTextEditor().setSelection(0L, 0L);
            cellEditor2.setFrameState(1);
        }
    }

    /**
     * Called when an item is selected from the function list or the name box combo box.
     * @param e the ItemEvent
     */
    @Override
    public void itemStateChanged(ItemEvent e) {
        if (e.getStateChange() != ItemEvent.SELECTED)
            return;
        if (e.getItem() != null && enabled && active2) {
            if (busy) {
                if (SheetUtils.equalsNormalized(e.getItem().toString(), "更多函数...")) {
                    functionCombo.setPopupVisible(false);
                    if (ArgStateHolder.getCurrent() != null) {
                        new FunctionHelpDialog(appContext, appContext.getFrame(), true);
                    }
                    functionCombo.setSelectedIndex(-1);
                } else
                    setDisplayText(e.getItem().toString());
            } else if (getEditState() != null && appContext.getViewMode() != 4) {
                int index = ((EComboBox) e.getSource()).getSelectedIndex();

                cellEditor2.setText(argumentValues[index]);
                applyInput(getEditState(), cellEditor2.getText());
            }
        }
        if (!active2)
            if (busy)
                eventHub.setText(e.getItem().toString());
            else
                cellEditor2.setText(e.getItem().toString());

        if (cellEditor2.isActive()) {
            if (cellEditor2.isPopupShown())
                cellEditor2.refresh();
        }
    }

    @Override
    public void mouseClicked(MouseEvent e) {
    }

    @Override
    public void mouseEntered(MouseEvent e) {
        if (appContext.getViewMode() != 4) {
            if ((ComponentHelper.dialogState & 0x20) == 0) {
                if (e.getSource() == editorField)
                    editorField.setCursor(Cursor.getPredefinedCursor(Cursor.TEXT_CURSOR));
                else if (e.getSource() == cellEditor2.getEditorComponent()) {
                    cellEditor2.getEditorComponent().setCursor(Cursor.getPredefinedCursor(Cursor.TEXT_CURSOR));
                }
            }
        }
        EBeanUtilities.setToolTip(editorField, "\u0000编辑" + "\u680f");
    }

    @Override
    public void mouseExited(MouseEvent e) {
    }
}
