/*
 * Edits are routed in a few ways. Style edits go through a CellStyle2 picked by the rule's style
 * index, and formula and text edits pass through PasteAdjuster before storage. Rule order is kept
 * in each rule's span value, which the CondFormatController's rule lists are compared and
 * renumbered against. apply, addStyle and removeStyle are the points where the edited rule is
 * handed back to the sheet. The font, color and border setters share one sequence: fetch or create
 * the style, change it, register it with countStyle, then store the returned index in the rule.
 */
package app.sheet.cell.props;

import app.model.condition.rule.RuleModel;
import app.ui.api.BorderStyleModel;
import app.text.attrs.FontAttributes;
import app.sheet.selection2.CellSelection;
import app.sheet.selection2.WorksheetImpl;
import emo.ss.formatrule.RangeSelection;
import formula.eval.FormulaFormatter;
import sheet.formula.text.FormulaUtil;
import app.sheet.range.CondFormatController;
import app.sheet.range.ConditionalFormat;
import app.sheet.range.ConditionalRule;
import app.sheet.range.RectRegion;
import app.format2.CellStyle2;
import app.chart.style2.CharacterStyle;
import app.chart.style2.ChartStyle;
import game.commonkit.CellAttributes3;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.interfaces.spreadsheet.SheetStorage;
import emo.interfaces.spreadsheet.SpreadsheetView;
import emo.interfaces.ss.ma.CellRange;
import emo.spreadsheet.SheetContent;

import java.awt.Color;
import java.util.Iterator;
import java.util.Vector;

/**
 * Adapts one conditional-format rule, held by a RangeSelection, to the RuleModel editor interface;
 * most getters and setters read or write the rule's ConditionalRule directly.
 */
public class CellPropertyModel implements RuleModel {
    /**
     * The selection whose getFormat() is the rule being edited; subclasses read and write the same
     * rule through it.
     */
    protected RangeSelection range;
    protected WorksheetImpl context;
    /**
     * Built once per model from the sheet's application context, with null as its second argument;
     * getMaxSpan, addStyle and shiftRows use it to collect sibling rules.
     */
    CondFormatController helper;
    /**
     * Only getFont stores into this field; the other style methods keep the style in a local.
     */
    private CellStyle2 style;

    public CellPropertyModel(WorksheetImpl worksheetImpl, RangeSelection r) {
        this.range = r;
        this.context = worksheetImpl;
        // The worksheet must already have a sheet and view here, since the constructor walks
        // getSheet().getSheet() to reach the application context.
        this.helper = new CondFormatController(this.context.getSheet().getSheet().getAppContext(), null);
    }

    public SheetModel2 getSheet() {
        return this.context.getSheet();
    }

    @Override
    public void apply() {
        SheetModel2 sheet = this.context.getSheet();
        // A clone is edited so that replacing its ranges with the sheet's current selection list
        // leaves this.range untouched before the refresh.
        RangeSelection range = (RangeSelection) this.range.clone();
        range.setRanges(sheet.getSelectionList());
        this.helper.refreshRuleGroup(sheet, range, false);
    }

    @Override
    public FontAttributes getFont() {
        this.context.getSheet().getSheet();
        this.style = getOrCreateStyle();
        return this.style.getFont();
    }

    @Override
    public void setFormatValue(FontAttributes value) {
        SheetModel2 sheet = this.context.getSheet();
        CellStyle2 style = getOrCreateStyle();
        style.setFont((CharacterStyle) value);
        // The rule refers to its style only by index, so the index countStyle returns for the
        // edited style is written back into the rule.
        this.range.getFormat().setStyleIndex(sheet.getSheet().getSheetFlags().countStyle(style));
    }

    @Override
    public Color getColor() {
        SheetModel2 sheet = this.context.getSheet();
        CellStyle2 style = getOrCreateStyle();
        // The color is resolved from the style's colorIndex against the document context, using
        // the constant as given.
        return CellAttributes3.getColor(sheet.getSheet().getDocContext(), 268435479, style.colorIndex);
    }

    @Override
    public void setColor(Color value) {
        int index;
        SpreadsheetView view = this.context.getSheet().getSheet();
        CellStyle2 style = getOrCreateStyle();
        // Unlike the font and border setters, setColor takes the view as well as the color.
        style.setColor(view, value);
        index = view.getSheetFlags().countStyle(style);
        range.getFormat().setStyleIndex(index);
    }

    @Override
    public BorderStyleModel getBorder() {
        // When the rule has no style yet (negative index), this returns the chart style of a fresh
        // CellStyle2 that is not registered anywhere.
        return getOrCreateStyle().getChartStyle();
    }

    @Override
    public void setBorder(BorderStyleModel value) {
        int index;
        SheetModel2 sheet = this.context.getSheet();
        CellStyle2 format = getOrCreateStyle();
        // The value must really be a ChartStyle, or the cast throws ClassCastException;
        // setFormatValue has the same need for CharacterStyle.
        format.applyChartStyle((ChartStyle) value);
        index = sheet.getSheet().getSheetFlags().countStyle(format);
        range.getFormat().setStyleIndex(index);
    }

    @Override
    public String getFormula() {
        SheetModel2 sheet = this.context.getSheet();
        Object object = this.range.getFormat().getFormula1();
        String value = "";
        // A stored SheetStorage is turned into text relative to the range's top-left cell (min
        // row, min column); another non-null object uses toString, and null leaves the empty
        // string.
        if (object instanceof SheetStorage) {
            value = FormulaFormatter.toText((SheetStorage) object, sheet, this.range.getMinRow(), this.range.getMinCol());
        } else if (object != null) {
            value = object.toString();
        }
        // One leading "=" is dropped, so a stored "=A1>5" is returned as "A1>5"; a null from
        // toText is returned as null.
        if (value != null && value.startsWith("=")) {
            return value.substring(1);
        }
        return value;
    }

    @Override
    public void setFormula(Object value) {
        // The value is adjusted against this selection's ranges before it is stored as the first
        // formula.
        Object adjusted = PasteAdjuster.adjustObject(this.context, this.range.getRanges(), value);
        this.range.getFormat().setFormula1(adjusted);
    }

    @Override
    public String getText() {
        SheetModel2 sheet = this.context.getSheet();
        Object text = this.range.getFormat().getText();
        String reSult = "";
        if (text instanceof SheetStorage) {
            reSult = FormulaFormatter.toText((SheetStorage) text, sheet, this.range.getMinRow(), this.range.getMinCol());
        } else if (text != null) {
            reSult = text.toString();
        }
        // Same conversion as getFormula, with the test inverted: null or text without a leading
        // "=" comes back unchanged.
        if (reSult == null || !reSult.startsWith("=")) {
            return reSult;
        }
        return reSult.substring(1);
    }

    @Override
    public void setText(Object value) {
        Object adjusted = PasteAdjuster.adjustObject(this.context, this.range.getRanges(), value);
        this.range.getFormat().setText(adjusted);
    }

    @Override
    public int getOffset() {
        return this.range.getFormat().getOffset();
    }

    @Override
    public void setOffset(int value) {
        this.range.getFormat().setOffset(value);
    }

    @Override
    public int getPrecision() {
        return this.range.getFormat().getPrecision();
    }

    @Override
    public void setPrecision(int value) {
        this.range.getFormat().setPrecision(value);
    }

    @Override
    public int getFlags() {
        return this.range.getFormat().getFlags();
    }

    @Override
    public void setRegion(int type, int mode, String v, String v0) {
        SheetModel2 sheet = this.context.getSheet();
        // The sheet's active row and active column are passed as the position at which both
        // strings are evaluated.
        int cols = sheet.getActiveRow();
        int rows = sheet.getActiveColumn();
        ConditionalRule range = this.range.getFormat();
        range.setType(type);
        // The mode argument is stored as the rule's precision, not a separate field.
        range.setPrecision(mode);
        range.setFormula1(FormulaUtil.evaluateRange(v, sheet, cols, rows));
        range.setText(FormulaUtil.evaluateRange(v0, sheet, cols, rows));
    }

    @Override
    public Iterator getIterator() {
        return null;
    }

    @Override
    public CellRange getSelection() {
        // The range list is copied into a new Vector, so the CellSelection gets its own list
        // holding the same range objects.
        return new CellSelection(this.context, new Vector(this.range.getRanges()));
    }

    @Override
    public int getLevel() {
        return 0;
    }

    @Override
    public void setLevelValue(int value) {
    }

    @Override
    public int getSpan() {
        return this.range.getFormat().getSpan();
    }

    @Override
    public int getMaxSpan() {
        // The result starts from this rule's span and takes the largest span among the rules
        // collectRules returns. For example, with this rule at 1 and others at 3 and 2, the result
        // is 3; with an empty list it is this rule's own span.
        SheetModel2 sheet = this.context.getSheet();
        Vector ranges = this.helper.collectRules(sheet, true);
        int length = ranges.size();
        int max = this.range.getFormat().getSpan();
        for (int i = 0; i < length; i++) {
            int span = ((RangeSelection) ranges.get(i)).getFormat().getSpan();
            if (max < span) {
                max = span;
            }
        }
        return max;
    }

    @Override
    public String getName() {
        return this.range.getFormat().getName();
    }

    @Override
    public int getCount() {
        return 0;
    }

    @Override
    public boolean isEnabled() {
        return this.range.getFormat().isEnabled();
    }

    @Override
    public void setRegionValues(int type, int mode, Object v, Object v0) {
        SheetModel2 sheetModel2 = this.context.getSheet();
        int col = sheetModel2.getActiveRow();
        int row = sheetModel2.getActiveColumn();
        ConditionalRule cellRange = this.range.getFormat();
        cellRange.setType(type);
        cellRange.setPrecision(mode);
        if (v instanceof String) {
            cellRange.setFormula1(FormulaUtil.evaluateRange((String) v, sheetModel2, col, row));
        } else {
            cellRange.setFormula1(v);
        }
        if (v0 instanceof String) {
            cellRange.setText(FormulaUtil.evaluateRange((String) v0, sheetModel2, col, row));
        } else {
            cellRange.setText(v0);
        }
    }

    @Override
    public void applyToSelection(CellRange range) {
        // The parameter range shadows the field: this.range supplies the ranges to match, and the
        // argument supplies the new areas.
        Vector regions = this.context.getSheet().getRegions();
        int rcount = regions.size();
        Vector ranges = this.range.getRanges();
        int count = ranges.size();
        RectRegion m = null;
        int i = 0;
        // The scan takes the first region for which relationTo returns 2 against every range of
        // this selection. With two ranges, both must give 2; with no ranges, the first region
        // matches at once. If nothing matches, no region changes.
        while (i < rcount) {
            m = (RectRegion) regions.get(i);
            int j = 0;
            while (j < count) {
                if (m.relationTo((emo.doors.CellRange) ranges.get(j)) != 2) {
                    m = null;
                    break;
                }
                j++;
            }
            if (m == null) {
                i++;
            } else {
                // The argument's areas are copied into an array of exactly their size and replace
                // the matched region's rectangles, and the scan stops there.
                m.setRects((emo.doors.CellRange[]) range.getAreas().toArray(new emo.doors.CellRange[range.getAreas().size()]));
                return;
            }
        }
    }

    @Override
    public void setWrap(boolean value) {
        this.range.getFormat().setWrap(value);
    }

    @Override
    public void setNote(String note) {
        this.range.getFormat().setNote(note);
    }

    @Override
    public void setIndex(int value) {
    }

    @Override
    public void addStyle() {
        SheetModel2 sheet = this.context.getSheet();
        this.helper.collectRulesFor(sheet, this.range.getRanges(), false).size();
        // Operations slot 4 is read as the sheet's ConditionalFormat; if it is empty, a new one is
        // built on the sheet before the rule is added.
        ConditionalFormat cf = (ConditionalFormat) ((SheetContent) sheet).getOperations(4);
        if (cf == null) {
            cf = new ConditionalFormat(sheet);
        }
        cf.addRule(this.range.getFormat());
    }

    @Override
    public void removeStyle() {
        SheetModel2 sheet = this.context.getSheet();
        // removeStyle looks up the ConditionalFormat the same way addStyle does.
        ConditionalFormat cf = (ConditionalFormat) ((SheetContent) sheet).getOperations(4);
        if (cf == null) {
            cf = new ConditionalFormat(sheet);
        }
        cf.removeRule(this.range.getFormat());
    }

    @Override
    public void moveTo(int index) {
        // The span serves as the rule's position; when the target equals the current span, nothing
        // happens.
        int pos = this.range.getFormat().getSpan();
        if (index != pos) {
            // shiftRows must run before setSpan, because it finds this rule by its old span;
            // updating the span first would make the rule look like one of its siblings.
            shiftRows(index, pos);
            this.range.getFormat().setSpan(index);
        }
    }

    /**
     * Rules with the old span move to the new index, and any other rule at or past the index moves
     * up by one. Example: spans 0,1,2,3 with the rule at 3 moved to 1 give 0, moved rule 1, then 2
     * and 3 for the former 1 and 2.
     */
    private void shiftRows(int index, int pos) {
        SheetModel2 sheet = this.context.getSheet();
        Vector v = this.helper.collectRulesFor(sheet, this.range.getRanges(), false);
        int length = v.size();
        for (int i = 0; i < length; i++) {
            RangeSelection r = (RangeSelection) v.get(i);
            if (r.getFormat().getSpan() != pos) {
                int position = r.getFormat().getSpan();
                if (position >= index) {
                    r.getFormat().setSpan(position + 1);
                }
            } else {
                r.getFormat().setSpan(index);
            }
        }
        // The renumbered list is passed to buildRuleCommand after every span has been set.
        this.helper.buildRuleCommand(sheet, v);
    }

    /**
     * A negative style index means the rule has no style yet; the fresh CellStyle2 returned then
     * is not registered until a setter calls countStyle.
     */
    private CellStyle2 getOrCreateStyle() {
        int str = this.range.getFormat().getStyleIndex();
        SheetModel2 sheet = this.context.getSheet();
        if (str < 0) {
            return new CellStyle2(sheet);
        }
        return sheet.getSheet().getSheetFlags().getStyle(str);
    }
}
