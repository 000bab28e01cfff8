/*
 * Modal dialog that asks where imported data should go: either a cell range on the current sheet,
 * typed as a reference, or a new sheet. The constructor builds the controls, then creates default
 * query parameters, then shows the dialog. The parameters get a sheet name derived from the saved
 * import state's source name. The radio buttons and OK button get separate listener objects, while
 * this class handles only the attributes button, which opens a preview dialog on the same
 * parameters object. evaluateFormula is a static helper that turns a typed reference into a
 * CellAddress.
 */
package app.datasource.dialog2;

import emo.doors.CellRange;
import app.props.CellAddress;
import app.format.QueryParams;
import app.sheet.edit2.format.QueryTableManager;
import formula.eval.CellEvaluator;
import sheet.formula.text.FormulaUtil;
import game.commonkit.SheetUtils;
import emo.commonkit.font.FontCache;
import emo.ebeans.EButton;
import emo.ebeans.EButtonGroup;
import emo.ebeans.EDialog;
import emo.ebeans.ELabel;
import emo.ebeans.ERadioButton;
import emo.ebeans.ERange;

import emo.interfaces.spreadsheet.SheetModel2;
import emo.interfaces.spreadsheet.SheetStorage;
import emo.interfaces.spreadsheet.SpreadsheetView;
import emo.system.MessageBox;
import ui.LayoutMetrics;
import app.layout6.ButtonLayout;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

public class DataImportDialog extends EDialog implements ActionListener {


    /**
     * Static, so the value that init returns is passed back into init by every later instance of
     * this dialog.
     */
    private static int dialogState;
    SpreadsheetView workbook;
    Frame parentFrame;
    ImportState settings;
    ERadioButton currentSheetButton;
    ERange rangeField;
    ERadioButton newSheetButton;
    private EButton attributesButton;
    /**
     * Stays null until ensureSheetSettings runs, and is then shared with the attributes dialog,
     * which edits this same object.
     */
    QueryParams sheetSettings = null;

    public DataImportDialog(Frame parent, boolean modal, SpreadsheetView workbook, ImportState saved) {
        super(parent, modal);
        this.parentFrame = parent;
        this.workbook = workbook;
        this.settings = saved;
        layoutComponents();
        // Has to run before show(), because for a modal dialog show() blocks until it closes, and
        // the attributes button needs non-null settings while it is open.
        ensureSheetSettings();
        show();
    }

    private void layoutComponents() {
        int maxRow = workbook.getActiveSheet().getActiveRow();
        int maxCol = workbook.getActiveSheet().getActiveColumn();
        setTitle("导入数据");

        int dpi = LayoutMetrics.buttonGap;
        int y = LayoutMetrics.fieldHeight + ButtonLayout.BORDER_SIZE;

        ELabel posLabel = new ELabel("数据的放置位置");
        posLabel.added(this.panel, 0, 0);

        currentSheetButton = new ERadioButton("现有工作表(E)", true, 'E');
        currentSheetButton.added(this.panel, ButtonLayout.PADDING, y);
        int rangeRowY = y + LayoutMetrics.rowHeight;

        int rangeWidth = LayoutMetrics.buttonWidth * 3 - (LayoutMetrics.indentGap + LayoutMetrics.indent * 2);
        String defaultRange = SheetUtils.getRangeText(maxCol, maxRow, 1, 1);
        // The field starts as '=' followed by the reference built from the active cell's column
        // and row.
        rangeField = new ERange(String.valueOf('=') + defaultRange, rangeWidth, 24);
        rangeField.added(this.panel, ButtonLayout.PADDING + LayoutMetrics.indentGap + LayoutMetrics.indent * 2, rangeRowY, null, 0, this);

        int newSheetY = rangeRowY + LayoutMetrics.fieldHeight;
        newSheetButton = new ERadioButton("新建工作表(N)", false, 'N');
        newSheetButton.added(this.panel, ButtonLayout.PADDING, newSheetY);
        int buttonRowY = newSheetY + LayoutMetrics.rowHeight + LayoutMetrics.sectionGap;

        new EButtonGroup(new ERadioButton[]{currentSheetButton, newSheetButton}, this, null);

        attributesButton = new EButton("属性(R)...", 'R');
        int attrTextW = FontCache.getFontMetrics(attributesButton.getFont()).stringWidth("属性(R)...") + LayoutMetrics.buttonGap;
        // Uses whichever is wider, the label text plus one gap or the standard button width, so a
        // long caption is never clipped.
        int attrWidth = attrTextW > LayoutMetrics.buttonWidth ? attrTextW : LayoutMetrics.buttonWidth;
        attributesButton.added(this.panel, 0, buttonRowY, attrWidth, this);
        attributesButton.addActionListener(this);

        // OK sits one gap to the right of the attributes button, and Cancel follows OK the same
        // way, so the dialog's width ends at Cancel's right edge.
        int okX = dpi + attributesButton.getWidth();
        ok = new EButton("确定", this.panel, okX, buttonRowY, this);
        int okW = ok.getWidth();
        int cancelX = okX + okW + LayoutMetrics.buttonGap;
        cancel = new EButton("取消", this.panel, cancelX, buttonRowY, this);
        int dialogW = cancelX + cancel.getWidth();

        dialogState = init(dialogState, dialogW, buttonRowY + LayoutMetrics.buttonHeight);

        // Sheets that block insertion leave only the existing-sheet option available.
        if (workbook.getActiveSheet().isSheetInsertDisabled()) {
            newSheetButton.setEnabled(false);
        }

        currentSheetButton.addActionListener(new EnableRangeListener(this));
        newSheetButton.addActionListener(new DisableRangeListener(this));
        ok.addActionListener(new ImportConfirmListener(this));
    }

    /**
     * Checks protection before insert permission; each failure shows its message and returns
     * false, so at most one message appears.
     */
    boolean checkWorkbookWritable() {
        if (workbook.isWorkbookProtected()) {
            MessageBox.show("w11414");
            return false;
        }
        if (!workbook.canInsertSheet()) {
            MessageBox.show("w10714");
            return false;
        }
        return true;
    }

    public static CellAddress evaluateFormula(String expr, SheetModel2 sheet) {
        CellAddress result;
        String formula = expr;
        // Adds '=' unless the text is empty or already starts with it, e.g. "B2:C5" becomes
        // "=B2:C5".
        if (formula.length() > 0 && formula.charAt(0) != '=') {
            formula = "=" + formula;
        }
        // The active row and column are passed as the evaluation context for relative references.
        int maxRow = sheet.getActiveRow();
        int maxCol = sheet.getActiveColumn();

        Object evaluated = FormulaUtil.evaluateRange(formula, sheet, maxRow, maxCol);
        if (!(evaluated instanceof SheetStorage)) {
            MessageBox.show("w10111");
            return null;
        }
        SheetStorage val = (SheetStorage) evaluated;
        CellRange[] range = CellEvaluator.getCellValues(val, sheet, maxRow, maxCol);
        // only a single range inside this workbook is accepted
        if (range == null || range[0] == null || range.length > 1 ||
                (range[0].bookName != null && !range[0].bookName.equals(""))) {
            MessageBox.show("w10111");
            return null;
        }

        String sheetName = sheet.getSheet().getDocument().getTitle();
        // When the range names no sheet that can be resolved, the index of the given sheet is
        // used, and the same index fills both the start-sheet and end-sheet slots.
        int sheetIdx = range[0].getSheetIndex(sheetName);
        if (sheetIdx == -1) sheetIdx = sheet.getIndex();

        result = new CellAddress(sheetIdx, sheetIdx, range[0].startRow, range[0].startColumn, range[0].endRow, range[0].endColumn, range[0].startFlags, range[0].endFlags);
        return result;
    }

    void ensureSheetSettings() {
        if (this.sheetSettings == null) {
            this.sheetSettings = new QueryParams();
            this.sheetSettings.setName(sanitizeSheetName(this.workbook, this.settings.getSourceName()));
            this.sheetSettings.setModified(false);
        }
    }

    // derives a sheet name from the last segment of the source address
    String sanitizeSheetName(SpreadsheetView workbook, String raw) {
        String cleaned = raw;
        String[] parts;
        // Keeps the text after the last ':' and then after the last '/' or separator; for example
        // "src:dir/sales" becomes "dir/sales", then "sales".
        parts = cleaned.split(":");
        cleaned = parts[parts.length - 1];
        int slash = cleaned.lastIndexOf('/');
        if (slash != -1) {
            cleaned = cleaned.substring(slash + 1);
        }
        int backslash = cleaned.lastIndexOf(File.separatorChar);
        if (backslash != -1) {
            cleaned = cleaned.substring(backslash + 1);
        }
        if (cleaned.equals("")) {
            // Falls back to "default" so the first-character check below always has a character to
            // read.
            cleaned = "default";
        }
        for (int i = 0; i < SheetUtils.FORMULA_SPECIAL_CHARS.length; ++i) {
            char ch = SheetUtils.FORMULA_SPECIAL_CHARS[i];
            if (cleaned.indexOf(ch) != -1) {
                // Every listed formula special character becomes '_', so a name like "a+b" becomes
                // "a_b" if '+' is in the list.
                cleaned = cleaned.replace(ch, '_');
            }
        }
        // A leading digit gets a '_' prefix, e.g. "9rows" becomes "_9rows".
        if (cleaned.charAt(0) >= '0' && cleaned.charAt(0) <= '9') {
            cleaned = "_" + cleaned;
        }
        return makeUniqueSheetName(workbook, cleaned);
    }

    String makeUniqueSheetName(SpreadsheetView workbook, String base) {
        // If the workbook has no such entry, the cleaned name is returned without a uniqueness
        // check.
        QueryTableManager interceptor = (QueryTableManager) workbook.findEntry(11);
        if (interceptor == null) return base;
        return interceptor.makeUniqueName(workbook.getActiveSheet(), base);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == this.attributesButton) {
            new ImportPreviewDialog(this, this.workbook, this.sheetSettings, (byte)2).show();
        }
    }
}
