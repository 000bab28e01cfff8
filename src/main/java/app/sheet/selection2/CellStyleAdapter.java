/*
 * Exposes a ValidationRule through the ValidationSettings interface by routing each interface
 * property to a rule property with a different name, such as rotation to allow and font name to
 * message. The minimum and maximum are held as text, which the header and footer accessors read
 * and write. The rule-based constructor formats that text from the rule relative to a cell.
 * applyTo evaluates the text at a target cell and writes the results back into the rule.
 */
package app.sheet.selection2;

import app.sheet.drawing.ValidationRule;
import formula.eval.FormulaFormatter;
import app.search.RangeHelper;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.interfaces.spreadsheet.SheetStorage;
import emo.interfaces.spreadsheet.SpreadsheetView;
import emo.interfaces.ss.ma.ValidationSettings;

public class CellStyleAdapter implements ValidationSettings {

    /**
     * Backing rule that every accessor reads or writes, except the header and footer text
     * accessors.
     */
    private ValidationRule style;
    /**
     * Minimum as text; after either rule-less constructor it stays null until setHeaderText is
     * called.
     */
    private String leftFormat;
    /**
     * Maximum as text, set by the footer accessors and evaluated by applyTo.
     */
    private String rightFormat;

    public CellStyleAdapter(SpreadsheetView model) {
        style = new ValidationRule(model);
    }

    public CellStyleAdapter() {
        style = new ValidationRule();
    }

    public CellStyleAdapter(ValidationRule rule, int row, int column, SheetModel2 model) {
        // The rule is cloned, so later setters change the copy and not the caller's rule.
        style = (ValidationRule) rule.clone();
        Object o = rule.getMinimum();
        // Null becomes empty text and a String is kept as written. Anything else is cast to
        // SheetStorage and rendered as formula text relative to row and column.
        if (o == null) {
            leftFormat = "";
        } else if (o instanceof String) {
            leftFormat = (String) o;
        } else {
            leftFormat = FormulaFormatter.toText((SheetStorage) o, model, row, column);
        }
        // The maximum goes through the same three cases as the minimum above.
        o = rule.getMaximum();
        if (o == null) {
            rightFormat = "";
        } else if (o instanceof String) {
            rightFormat = (String) o;
        } else {
            rightFormat = FormulaFormatter.toText((SheetStorage) o, model, row, column);
        }

    }

    @Override
    public void setRotation(int rotation) {
        style.setAllow(rotation);
    }

    @Override
    public int getRotation() {
        return style.getAllow();
    }

    @Override
    public void setVerticalAlign(int val) {
        style.setOperator(val);
    }

    @Override
    public int getVerticalAlign() {
        return style.getOperator();
    }

    /**
     * Changes only the stored minimum text; the rule sees it after applyTo.
     */
    @Override
    public void setHeaderText(String str) {
        leftFormat = str;
    }

    @Override
    public String getHeaderText() {
        return leftFormat;
    }

    @Override
    public void setFooterText(String str) {
        rightFormat = str;
    }

    @Override
    public String getFooterText() {
        return rightFormat;
    }

    @Override
    public void setIndent(int val) {
        style.setAlertStyle(val);
    }

    @Override
    public int getIndent() {
        return style.getAlertStyle();
    }

    /**
     * The wrap-text flag maps to the rule's ignore-blank flag.
     */
    @Override
    public void setWrapText(boolean b) {
        style.setIgnoreBlank(b);
    }

    @Override
    public void setShrinkToFit(boolean b) {
        style.setShowDropDown(b);
    }

    @Override
    public boolean isWrapText() {
        return style.isIgnoreBlank();
    }

    @Override
    public boolean isShrinkToFit() {
        return style.isShowDropDown();
    }

    @Override
    public void setNumberFormat(String str) {
        style.setTitle(str);
    }

    @Override
    public String getNumberFormat() {
        return style.getTitle();
    }

    @Override
    public void setFontName(String str) {
        style.setMessage(str);
    }

    @Override
    public String getFontName() {
        return style.getMessage();
    }

    @Override
    public void setFontColor(String str) {
        style.setAlertTitle(str);
    }

    @Override
    public String getFontColor() {
        return style.getAlertTitle();
    }

    @Override
    public void setFontSize(String str) {
        style.setAlertMessage(str);
    }

    @Override
    public String getFontSize() {
        return style.getAlertMessage();
    }

    /**
     * The locked flag maps to the rule's show-message flag.
     */
    @Override
    public void setLocked(boolean b) {
        style.setShowMessage(b);
    }

    @Override
    public boolean isLocked() {
        return style.isShowMessage();
    }

    @Override
    public void setHidden(boolean b) {
        style.setShowError(b);
    }

    @Override
    public boolean isHidden() {
        return style.isShowError();
    }

    /**
     * Evaluates both texts at the given cell and stores the results with the sheet. It returns the
     * adapter's own rule object, so a later call also changes a rule returned earlier.
     */
    public ValidationRule applyTo(SheetModel2 sheet, int row, int column) {
        style.setSheet(sheet.getSheet());
        style.setMinimum(RangeHelper.evaluateAt(sheet, row, column, leftFormat));
        style.setMaximum(RangeHelper.evaluateAt(sheet, row, column, rightFormat));
        return style;
    }

}
