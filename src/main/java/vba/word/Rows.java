/*
 * Exposes a rectangular block of table rows to macros as a collection whose properties read and
 * write row formatting. Each public accessor calls the inherited invoke with the name and
 * parameter types of its matching Impl method. Each Impl logs the call, reads the four inclusive
 * bounds of mCellRange, has mTable select that rectangle, and then reads or edits the Selection2
 * it gets back. Lengths are passed in and out in points and held in pixels, and Utilities converts
 * between the two. Boolean-style properties use -1 for true and 0 for false.
 */
package vba.word;

import tools.word.model.BorderAttributes;
import engine.text.model.CellRangeModel;
import engine.doc.table.Selection2;
import engine.text.model.SelectionHost;
import app.sheet.ops.SelectionRange;

import vba.office.MacroRunException;
import vba.office.OfficeBaseImpl;
import vba.office.Utilities;

/**
*
* <b><font color="red">对象类型:</font>&nbsp;</b>Rows
* <br/><br/><b><font color="red">说&nbsp;&nbsp;&nbsp;&nbsp;明:</font>&nbsp;</b>文档表格的行集合对象
* <br/>
* 
*/
public class Rows extends OfficeBaseImpl implements IMTable {
    /**
     * Class identifier constant kept alongside the other per-type fields; nothing in this class
     * reads it.
     */
    private static final short clsid = 179;
    /**
     * Rectangle of rows this collection covers. Start and end rows and columns are inclusive, and
     * rows count from zero, which is why getFirstImpl and getLastImpl add 1 before calling the
     * one-based item.
     */
    private CellRangeModel mCellRange;
    
    /**
     * Selection host that every Impl asks to select, measure or reformat the rectangle in
     * mCellRange.
     */
    private SelectionHost mTable;
    
    /**
     * Table wrapper used for whole-table lookups such as getRows and table direction, and as the
     * fallback parent of rows made by itemImpl.
     */
    private Table table;

    /**
     * The SelectionHost argument named table is stored in mTable, and the Table argument table2 is
     * stored in table. Callers must pass them in that order.
     */
    public Rows(Object parent, Object application, CellRangeModel cellRange, SelectionHost table, Table table2) {
        super(parent,application);
        this.mCellRange = cellRange;
        this.table =table2;
        this.mTable = table;
    }
    
    /**
     * Implements IMTable. The string given to invoke must match the Impl method's name exactly,
     * because dispatch is by name and parameter types.
     */
    @Override
    public SelectionHost getMTable(){
        return (SelectionHost) invoke(this, "getMTableImpl", null, null);
    }

    /**
     * Returns the stored host directly; a null host passed to the constructor comes back as null.
     */
    public SelectionHost getMTableImpl() {
        writeLog("Rows::getMTable");
        return this.mTable;
    }

    /**
     * Implements IMTable through the same reflective dispatch to getMRangeImpl.
     */
    @Override
    public CellRangeModel getMRange(){
        return (CellRangeModel) invoke(this, "getMRangeImpl", null, null);
    }

    public CellRangeModel getMRangeImpl() {
        writeLog("Rows::getMRange");
        return this.mCellRange;
    }
    
    /**
     * 
     * <b><font color="red">说&nbsp;&nbsp;&nbsp;&nbsp;明:</font>&nbsp;</b>获取Rows集合对象中Row对象的数量
     * <br/>
     * @return int
     * <br/><br/><b><font color="orange">异常说明:</font>&nbsp;</b>
     * 	<br/>NullPointerException 如果被操作的对象为空，一般不会发生
     */
    public int getCount() {
        // The Integer result of invoke is unboxed, so a null result here would throw
        // NullPointerException.
        return (Integer) invoke(this, "getCountImpl", null, null);
    }

    /**
     * Counts rows in the inclusive span. For example, start row 2 and end row 4 give 4 - 2 + 1 =
     * 3. checkIsNull comes first so that a missing range throws NullPointerException before any
     * field access.
     */
    public int getCountImpl() {
        writeLog("Rows::getCount");
        checkIsNull();
        int startRow = mCellRange.getStartRow();
        int endRow = mCellRange.getEndRow();
        return endRow - startRow + 1;
    }
    
    /**
     * 
     * <b><font color="red">说&nbsp;&nbsp;&nbsp;&nbsp;明:</font>&nbsp;</b>返回Row对象
     * <br/>
     * 该属性只读
     * @return Row
     * <br/><br/><b><font color="orange">异常说明:</font>&nbsp;</b>
     * 	<br/>NullPointerException 如果被操作的对象为空，一般不会发生
     */
    public Row getFirst() {
        return (Row) invoke(this, "getFirstImpl", null, null);
    }

    /**
     * Converts the zero-based start row to the one-based index that Rows.item expects, so start
     * row 0 yields item(1). The lookup goes through the table's full row collection, not this
     * subset.
     */
    public Row getFirstImpl() {
        writeLog("Rows::getFirst");
        int startRow = mCellRange.getStartRow();
        return table.getRows().item(startRow+1);
    }
    
    public Row getLast() {
        return (Row) invoke(this, "getLastImpl", null, null);
    }

    /**
     * Same one-based conversion as getFirstImpl, applied to the end row. End row 5 gives item(6)
     * of the table's rows.
     */
    public Row getLastImpl() {
        writeLog("Rows::getLast");
        int endRow = mCellRange.getEndRow();
        return table.getRows().item(endRow+1);
    }

    public int getAlignment() {
        return (Integer) invoke(this, "getAlignmentImpl", null, null);
    }

    /**
     * Reports the horizontal alignment that the selection over the whole rectangle carries. The
     * value is passed through without any mapping.
     */
    public int getAlignmentImpl() {
        writeLog("Rows::getAlignment");
        int top = mCellRange.getStartRow();
        int bottom = mCellRange.getEndRow();
        int left = mCellRange.getStartColumn();
        int right = mCellRange.getEndColumn();
        Selection2 o = (Selection2)mTable.selectRange(top, left, bottom, right);
        return o.getHorAlign();	
    }

    public void setAlignment(int align) {
        invoke(this, "setAlignmentImpl", new Class[]{int.class} , new Object[]{align});
    }

    /**
     * The new alignment is written to the selection and then committed with applyChanges.
     */
    public void setAlignmentImpl(int align) {
        writeLog("Rows::setAlignment(" + align + ")");
        int top = mCellRange.getStartRow();
        int bottom = mCellRange.getEndRow();
        int left = mCellRange.getStartColumn();
        int right = mCellRange.getEndColumn();
        Selection2 o = (Selection2)mTable.selectRange(top, left, bottom, right);
        o.setHorAlign(align);	
        o.applyChanges();
    }

    public int getAllowBreakAcrossPages() {
        return (Integer) invoke(this, "getAllowBreakAcrossPagesImpl", null, null);
    }

    /**
     * Maps the selection's first checked flag to the macro convention: true becomes -1 and false
     * becomes 0.
     */
    public int getAllowBreakAcrossPagesImpl() {
        writeLog("Rows::getAllowBreakAcrossPages");
        int top = mCellRange.getStartRow();
        int bottom = mCellRange.getEndRow();
        int left = mCellRange.getStartColumn();
        int right = mCellRange.getEndColumn();
        Selection2 o = (Selection2)mTable.selectRange(top, left, bottom, right);
        boolean canBreakAcrossPage = o.isFirstChecked();
        return canBreakAcrossPage ? -1 : 0;
    }

    public void setAllowBreakAcrossPages(int allowBreakAcrossPages) {
        invoke(this, "setAllowBreakAcrossPagesImpl", new Class[]{int.class} , new Object[]{allowBreakAcrossPages});
    }

    /**
     * Only -1 counts as true. Any other value, including 1, clears the flag before the change is
     * committed.
     */
    public void setAllowBreakAcrossPagesImpl(int allowBreakAcrossPages) {
        writeLog("Rows::setAllowBreakAcrossPages(" + allowBreakAcrossPages + ")");
        boolean canbreakacrossPage = allowBreakAcrossPages == -1;
        int top = mCellRange.getStartRow();
        int bottom = mCellRange.getEndRow();
        int left = mCellRange.getStartColumn();
        int right = mCellRange.getEndColumn();
        Selection2 o = (Selection2)mTable.selectRange(top, left, bottom, right);
        o.setFirstChecked(canbreakacrossPage);	
        o.applyChanges();
    }

    public int getAllowOverlap() {
        return (Integer) invoke(this, "getAllowOverlapImpl", null, null);
    }

    /**
     * Returns -1 without reading the table, so it does not reflect what setAllowOverlap stored.
     */
    public int getAllowOverlapImpl() {
        writeLog("Rows::getAllowOverlap");
        return -1;
    }

    public void setAllowOverlap(int allowOverlap) {
        invoke(this, "setAllowOverlapImpl", new Class[]{int.class} , new Object[]{allowOverlap});
    }

    /**
     * Only -1 enables overlap, and any other value disables it. The flag is written to the
     * selection and nothing else is done.
     */
    public void setAllowOverlapImpl(int allowOverlap) {
        writeLog("Rows::setAllowOverlap(" + allowOverlap + ")");
        boolean match = allowOverlap == -1;	
        int top = mCellRange.getStartRow();
        int bottom = mCellRange.getEndRow();
        int left = mCellRange.getStartColumn();
        int right = mCellRange.getEndColumn();
        Selection2 o = (Selection2)mTable.selectRange(top, left, bottom, right);
        o.setAllowOverlap(match);
    }

    public Borders getBorders() {
        return (Borders) invoke(this, "getBordersImpl", null, null);
    }

    /**
     * Wraps the border attributes of the selected rectangle in a new Borders object. If the
     * selection has no attributes, it returns null, so callers must check before use.
     */
    public Borders getBordersImpl() {
        writeLog("Rows::getBorders");
        int top = mCellRange.getStartRow();
        int bottom = mCellRange.getEndRow();
        int left = mCellRange.getStartColumn();
        int right = mCellRange.getEndColumn();
        Selection2 o = (Selection2)mTable.selectRange(top, left, bottom, right);
        BorderAttributes attr = o.getCondition();
        if (attr != null){
            return new Borders((Application) getApplication(), this,attr);
        }
        return null;
    }

    public void setBorders(Borders borders) {
        invoke(this, "setBordersImpl", new Class[]{Borders.class} , new Object[]{borders});
    }

    /**
     * Copies the attribute object held by the given Borders into the selection and commits it. A
     * null borders argument throws NullPointerException before anything is selected.
     */
    public void setBordersImpl(Borders borders) {
        writeLog("Rows::setBorders("+borders+")");
        int top = mCellRange.getStartRow();
        int bottom = mCellRange.getEndRow();
        int left = mCellRange.getStartColumn();
        int right = mCellRange.getEndColumn();
        BorderAttributes attr = borders.getMBorderAttribute();
        Selection2 o = (Selection2)mTable.selectRange(top, left, bottom, right);
        o.setCondition(attr);
        o.applyChanges();
    }

    public double getDistanceBottom() {
        return (Double) invoke(this, "getDistanceBottomImpl", null, null);
    }

    /**
     * Reads the bottom spacing in pixels and returns it converted to points. The float result
     * widens to double on return.
     */
    public double getDistanceBottomImpl() {
        writeLog("Rows::getDistanceBottom");
        int top = mCellRange.getStartRow();
        int bottom = mCellRange.getEndRow();
        int left = mCellRange.getStartColumn();
        int right = mCellRange.getEndColumn();
        Selection2 o = (Selection2)mTable.selectRange(top, left, bottom, right);
        float Float = o.getLevelDown();
        float Float1 = Utilities.pixelToPoint(Float);
        return Float1;
    }

    public void setDistanceBottom(double distancebottom) {
        invoke(this, "setDistanceBottomImpl", new Class[]{double.class} , new Object[]{distancebottom});
    }

    /**
     * The double is narrowed to float before conversion to pixels, so precision beyond float is
     * lost. The value is written to the selection.
     */
    public void setDistanceBottomImpl(double distancebottom) {
        writeLog("Rows::setDistanceBottom(" + distancebottom +")");
        int top = mCellRange.getStartRow();
        int bottom = mCellRange.getEndRow();
        int left = mCellRange.getStartColumn();
        int right = mCellRange.getEndColumn();
        Selection2 o = (Selection2)mTable.selectRange(top, left, bottom, right);
        float value =(float) distancebottom;
        o.setLevelDown(Utilities.pointToFloatPixel(value));
    }

    public double getDistanceLeft() {
        return (Double) invoke(this, "getDistanceLeftImpl", null, null);
    }

    /**
     * Left counterpart of getDistanceBottomImpl: pixels are read from the selection and converted
     * to points.
     */
    public double getDistanceLeftImpl() {
        writeLog("Rows::getDistanceLeft");
        int top = mCellRange.getStartRow();
        int bottom = mCellRange.getEndRow();
        int left = mCellRange.getStartColumn();
        int right = mCellRange.getEndColumn();
        Selection2 o = (Selection2)mTable.selectRange(top, left, bottom, right);
        float r = o.getLevelLeft();
        float p = Utilities.pixelToPoint(r);
        return p;
    }

    public void setDistanceLeft(double distanceleft) {
        invoke(this, "setDistanceLeftImpl", new Class[]{double.class} , new Object[]{distanceleft});
    }

    /**
     * Converts the point value to pixels and stores it as the selection's left spacing.
     */
    public void setDistanceLeftImpl(double distanceleft) {
        writeLog("Rows::setDistanceLeft(" + distanceleft +")");
        int top = mCellRange.getStartRow();
        int bottom = mCellRange.getEndRow();
        int left = mCellRange.getStartColumn();
        int right = mCellRange.getEndColumn();
        Selection2 o = (Selection2)mTable.selectRange(top, left, bottom, right);
        float value = (float)distanceleft;
        float pointToFloatPixel = Utilities.pointToFloatPixel(value);
        o.setLevelLeft(pointToFloatPixel);
    }

    public double getDistanceRight() {
        return (Double) invoke(this, "getDistanceRightImpl", null, null);
    }

    /**
     * Right spacing, read in pixels and returned in points.
     */
    public double getDistanceRightImpl() {
        writeLog("Rows::getDistanceRight");
        int top = mCellRange.getStartRow();
        int bottom = mCellRange.getEndRow();
        int left = mCellRange.getStartColumn();
        int right = mCellRange.getEndColumn();
        Selection2 o = (Selection2)mTable.selectRange(top, left, bottom, right);
        float t = o.getLevelRight();
        float p = Utilities.pixelToPoint(t);
        return p;
    }

    public void setDistanceRight(double distanceright) {
        invoke(this, "setDistanceRightImpl", new Class[]{double.class} , new Object[]{distanceright});
    }

    /**
     * Converts the point value to pixels and stores it as the selection's right spacing.
     */
    public void setDistanceRightImpl(double distanceright) {
        writeLog("Rows::setDistanceRight(" + distanceright +")");
        int top = mCellRange.getStartRow();
        int bottom = mCellRange.getEndRow();
        int left = mCellRange.getStartColumn();
        int right = mCellRange.getEndColumn();
        Selection2 o = (Selection2)mTable.selectRange(top, left, bottom, right);
        float pointToFloatPixel = Utilities.pointToFloatPixel((float)distanceright);
        o.setLevelRight(pointToFloatPixel);
    }

    public double getDistanceTop() {
        return (Double) invoke(this, "getDistanceTopImpl", null, null);
    }

    /**
     * Top spacing, read in pixels and returned in points.
     */
    public double getDistanceTopImpl() {
        writeLog("Rows::getDistanceTop");
        int top = mCellRange.getStartRow();
        int bottom = mCellRange.getEndRow();
        int left = mCellRange.getStartColumn();
        int right = mCellRange.getEndColumn();
        Selection2 o = (Selection2)mTable.selectRange(top, left, bottom, right);
        float N = o.getLevelUp();
        float p = Utilities.pixelToPoint(N);
        return p;
    }

    public void setDistanceTop(double distancetop) {
        invoke(this, "setDistanceTopImpl", new Class[]{double.class} , new Object[]{distancetop});
    }

    /**
     * Converts the point value to pixels and stores it as the selection's top spacing.
     */
    public void setDistanceTopImpl(double distancetop) {
        writeLog("Rows::setDistanceTop(" + distancetop +")");
        int top = mCellRange.getStartRow();
        int bottom = mCellRange.getEndRow();
        int left = mCellRange.getStartColumn();
        int right = mCellRange.getEndColumn();
        Selection2 o = (Selection2)mTable.selectRange(top, left, bottom, right);
        float pointToFloatPixel = Utilities.pointToFloatPixel((float)distancetop);
        o.setLevelUp(pointToFloatPixel);
    }

    public int getHeadingFormat() {
        return (Integer) invoke(this, "getHeadingFormatImpl", null, null);
    }

    /**
     * Only the first row of the range is checked. A range whose later rows differ still reports
     * the state of the top row.
     */
    public int getHeadingFormatImpl() {
        writeLog("Rows::getHeadingFormat");
        int top = mCellRange.getStartRow();
        int bottom = mCellRange.getEndRow();
        int left = mCellRange.getStartColumn();
        int right = mCellRange.getEndColumn();
        Selection2 o = (Selection2)mTable.selectRange(top, left, bottom, right);
        boolean b = o.isFlagOnAt((int)top);
        return b ? -1 : 0;
    }

    public void setHeadingFormat(int headingFormat) {
        invoke(this, "setHeadingFormatImpl", new Class[]{int.class} , new Object[]{headingFormat});
    }

    /**
     * Only -1 marks the rows. The flag is set on every row from top to bottom inclusive, and the
     * selection is not committed here.
     */
    public void setHeadingFormatImpl(int headingFormat) {
        writeLog("Rows::setHeadingFormat(" + headingFormat +")");
        boolean b = headingFormat == -1;
        int top = mCellRange.getStartRow();
        int bottom = mCellRange.getEndRow();
        int left = mCellRange.getStartColumn();
        int right = mCellRange.getEndColumn();
        Selection2 o = (Selection2)mTable.selectRange(top, left, bottom, right);
        for (int i = top; i <= bottom; ++i){
            o.setFlagOnAt(b, i);
        }
    }

    public double getHeight() {
        return (Double) invoke(this, "getHeightImpl", null, null);
    }

    /**
     * Height is taken from the top row only and converted from pixels to points. It does not
     * represent the other rows in the range.
     */
    public double getHeightImpl() {
        writeLog("Rows::getHeight");
        int top = mCellRange.getStartRow();
        int bottom = mCellRange.getEndRow();
        int left = mCellRange.getStartColumn();
        int right = mCellRange.getEndColumn();
        Selection2 o = (Selection2)mTable.selectRange(top, left, bottom, right);
        float a3 = o.getValueAt((int)top);
        float p = Utilities.pixelToPoint(a3);
        return p;
    }

    public void setHeight(double height) {
        invoke(this, "setHeightImpl", new Class[]{double.class} , new Object[]{height});
    }

    /**
     * Converts once to pixels, then writes the same height to each row from top to bottom
     * inclusive. The height rule flags are left unchanged.
     */
    public void setHeightImpl(double height) {
        writeLog("Rows::setHeight(" + height +")");
        int top = mCellRange.getStartRow();
        int bottom = mCellRange.getEndRow();
        int left = mCellRange.getStartColumn();
        int right = mCellRange.getEndColumn();
        Selection2 o = (Selection2)mTable.selectRange(top, left, bottom, right);
        float Height = Utilities.pointToFloatPixel((float)height);
        for (int i = top; i <= bottom; ++i){
            o.setValueAt(Height, i);
        }
    }

    public int getHeightRule() {
        return (Integer) invoke(this, "getHeightRuleImpl", null, null);
    }

    /**
     * Returns 2 when the first row is flagged and 1 otherwise, so these are the only two values
     * this getter produces.
     */
    public int getHeightRuleImpl() {
        writeLog("Rows::getHeightRule");
        int top = mCellRange.getStartRow();
        int bottom = mCellRange.getEndRow();
        int left = mCellRange.getStartColumn();
        int right = mCellRange.getEndColumn();
        Selection2 o = (Selection2)mTable.selectRange(top, left, bottom, right);
        boolean ExactHeight = o.isFirstFlagged();
        if (ExactHeight) return 2;
        else return 1;
    }

    public void setHeightRule(int heightRule) {
        invoke(this, "setHeightRuleImpl", new Class[]{int.class} , new Object[]{heightRule});
    }

    /**
     * Sets the flag on each row only when the rule equals 2. Any other value, such as 0 or 1,
     * clears it, and the whole range is then committed.
     */
    public void setHeightRuleImpl(int heightRule) {
        writeLog("Rows::setHeightRule(" + heightRule +")");
        int top = mCellRange.getStartRow();
        int bottom = mCellRange.getEndRow();
        int left = mCellRange.getStartColumn();
        int right = mCellRange.getEndColumn();
        Selection2 o = (Selection2)mTable.selectRange(top, left, bottom, right);
        for (int i = top; i <= bottom; ++i){
            o.setFlagAt(heightRule == 2, i);
        }
        o.applyChanges();
    }

    public double getHorizontalPosition() {
        return (Double) invoke(this, "getHorizontalPositionImpl", null, null);
    }

    /**
     * Reads the selection's indent in pixels and returns it in points. getLeftIndentImpl reads the
     * same value.
     */
    public double getHorizontalPositionImpl() {
        writeLog("Rows::getHorizontalPosition");
        int top = mCellRange.getStartRow();
        int bottom = mCellRange.getEndRow();
        int left = mCellRange.getStartColumn();
        int right = mCellRange.getEndColumn();
        Selection2 o = (Selection2)mTable.selectRange(top, left, bottom, right);
        float y = o.getIndent();
        float p = Utilities.pixelToPoint(y);
        return p;
    }

    public void setHorizontalPosition(double horizontalposition) {
        invoke(this, "setHorizontalPositionImpl", new Class[]{double.class} , new Object[]{horizontalposition});
    }

    /**
     * Special negative values choose an alignment instead of a distance. Anything else is treated
     * as points and stored as the indent.
     */
    public void setHorizontalPositionImpl(double horizontalposition) {
        writeLog("Rows::setHorizontalPosition(" + horizontalposition +")");
        int top = mCellRange.getStartRow();
        int bottom = mCellRange.getEndRow();
        int left = mCellRange.getStartColumn();
        int right = mCellRange.getEndColumn();
        Selection2 o = (Selection2)mTable.selectRange(top, left, bottom, right);
        // The cast is used only to match the special values. A fractional input such as 12.7
        // truncates to 12, matches no case, and the default branch then uses the full 12.7.
        int a = (int) horizontalposition;
        // 特殊定位常量设置对齐方式，其余数值按磅设置位置
        switch (a) {
            // These four marker values are accepted but leave the selection untouched.
            case -999999:
            case -999997:
            case -999994:
            case -999993:
                break;
            case -999998:
                o.setHorAlign(0);
                o.applyChanges();
                break;
            case -999996:
                o.setHorAlign(2);
                o.applyChanges();
                break;
            case -999995:
                o.setHorAlign(1);
                o.applyChanges();
                break;
            default:
                // Ordinary positions convert from points to pixels, become the indent, and are
                // committed.
                float value = (float) horizontalposition;
                float pointToFloatPixel = Utilities.pointToFloatPixel(value);
                o.setIndent(pointToFloatPixel);
                o.applyChanges();
                break;
        }
    }

    public double getLeftIndent() {
        return (Double) invoke(this, "getLeftIndentImpl", null, null);
    }

    /**
     * Same source as getHorizontalPositionImpl: the indent, converted from pixels to points.
     */
    public double getLeftIndentImpl() {
        writeLog("Rows::getLeftIndent");
        int top = mCellRange.getStartRow();
        int bottom = mCellRange.getEndRow();
        int left = mCellRange.getStartColumn();
        int right = mCellRange.getEndColumn();
        Selection2 o = (Selection2)mTable.selectRange(top, left, bottom, right);
        float h = o.getIndent();
        float p = Utilities.pixelToPoint(h);
        return p;
    }

    public void setLeftIndent(double leftindent) {
        invoke(this, "setLeftIndentImpl", new Class[]{double.class} , new Object[]{leftindent});
    }

    /**
     * The indent is written in both branches, but the change is committed only when the text mode
     * is 1, which getWrapAroundTextImpl reports as -1.
     */
    public void setLeftIndentImpl(double leftindent) {
        writeLog("Rows::setLeftIndent(" + leftindent +")");
        int top = mCellRange.getStartRow();
        int bottom = mCellRange.getEndRow();
        int left = mCellRange.getStartColumn();
        int right = mCellRange.getEndColumn();
        Selection2 o = (Selection2)mTable.selectRange(top, left, bottom, right);
        float pointToFloatPixel = Utilities.pointToFloatPixel((float)leftindent);
        int k = o.getTextMode();
        if (k == 1) {
            o.setIndent(pointToFloatPixel);
            o.applyChanges();
        }else
            o.setIndent(pointToFloatPixel);
    }

    public int getNestingLevel() {
        return (Integer) invoke(this, "getNestingLevelImpl", null, null);
    }

    /**
     * Always reports nesting level 1 without looking at the table.
     */
    public int getNestingLevelImpl() {
        writeLog("Rows::getNestingLevel");
        return 1;
    }

    public int getRelativeHorizontalPosition() {
        return (Integer) invoke(this, "getRelativeHorizontalPositionImpl", null, null);
    }

    /**
     * Returns the selection's horizontal reference value as stored, without any mapping.
     */
    public int getRelativeHorizontalPositionImpl() {
        writeLog("Rows::getRelativeHorizontalPosition");
        int top = mCellRange.getStartRow();
        int bottom = mCellRange.getEndRow();
        int left = mCellRange.getStartColumn();
        int right = mCellRange.getEndColumn();
        Selection2 o = (Selection2)mTable.selectRange(top, left, bottom, right);
        int D = o.getHorAlignTo();
        return D;
    }

    public void setRelativeHorizontalPosition(int relativehorizontalposition) {
        invoke(this, "setRelativeHorizontalPositionImpl", new Class[]{int.class} , new Object[]{relativehorizontalposition});
    }

    /**
     * The new reference is written together with the alignment type that is read back, so only the
     * reference changes.
     */
    public void setRelativeHorizontalPositionImpl(int relativehorizontalposition) {
        writeLog("Rows::setRelativeHorizontalPosition(" + relativehorizontalposition +")");
        int top = mCellRange.getStartRow();
        int bottom = mCellRange.getEndRow();
        int left = mCellRange.getStartColumn();
        int right = mCellRange.getEndColumn();
        Selection2 o = (Selection2)mTable.selectRange(top, left, bottom, right);
        int hor = relativehorizontalposition;
        // The current horizontal alignment type is read back so that changing the horizontal
        // reference leaves it as it was.
        int type = o.getHorAlignType();
        o.setHorAlignments(type, hor);
    }

    public int getRelativeVerticalPosition() {
        return (Integer) invoke(this, "getRelativeVerticalPositionImpl", null, null);
    }

    /**
     * A stored -1 is reported as 2, so callers never see -1 from this getter.
     */
    public int getRelativeVerticalPositionImpl() {
        writeLog("Rows::getRelativeVerticalPosition");
        int top = mCellRange.getStartRow();
        int bottom = mCellRange.getEndRow();
        int left = mCellRange.getStartColumn();
        int right = mCellRange.getEndColumn();
        Selection2 o = (Selection2)mTable.selectRange(top, left, bottom, right);
        int vor = o.getVerAlignTo();
        if (vor == -1){
            vor = 2;
        }
        return vor;
    }

    public void setRelativeVerticalPosition(int relativeVerticalPosition) {
        invoke(this, "setRelativeVerticalPositionImpl", new Class[]{int.class} , new Object[]{relativeVerticalPosition});
    }

    /**
     * The value is stored without mapping and committed, so a 2 written here is read back as 2.
     */
    public void setRelativeVerticalPositionImpl(int relativeVerticalPosition) {
        writeLog("Rows::setRelativeVerticalPosition(" + relativeVerticalPosition +")");
        int top = mCellRange.getStartRow();
        int bottom = mCellRange.getEndRow();
        int left = mCellRange.getStartColumn();
        int right = mCellRange.getEndColumn();
        Selection2 o = (Selection2)mTable.selectRange(top, left, bottom, right);
        o.setVerAlignTo(relativeVerticalPosition);
        o.applyChanges();
    }

    public Shading getShading() {
        return (Shading) invoke(this, "getShadingImpl", null, null);
    }

    /**
     * Builds a new Shading over the selection's cell format on each call. Edits to it act on that
     * format object.
     */
    public Shading getShadingImpl() {
        writeLog("Rows::getShading");
        int top = mCellRange.getStartRow();
        int bottom = mCellRange.getEndRow();
        int left = mCellRange.getStartColumn();
        int right = mCellRange.getEndColumn();
        Selection2 o = (Selection2)mTable.selectRange(top, left, bottom, right);
        Shading shading = new Shading(getApplication(), this,o.getCellFormat());
        return shading;
    }

    public double getSpaceBetweenColumns() {
        return (Double) invoke(this, "getSpaceBetweenColumnsImpl", null, null);
    }

    /**
     * Reads the spacing between columns in pixels and returns it in points.
     */
    public double getSpaceBetweenColumnsImpl() {
        writeLog("Rows::getSpaceBetweenColumns");
        int top = mCellRange.getStartRow();
        int bottom = mCellRange.getEndRow();
        int left = mCellRange.getStartColumn();
        int right = mCellRange.getEndColumn();
        Selection2 o = (Selection2)mTable.selectRange(top, left, bottom, right);
        float u = o.getSpacing();
        float p = Utilities.pixelToPoint(u);
        return p;
    }

    public void setSpaceBetweenColumns(double spacebetweencolumns) {
        invoke(this, "setSpaceBetweenColumnsImpl", new Class[]{double.class} , new Object[]{spacebetweencolumns});
    }

    /**
     * Converts the point value to pixels and stores it as the selection's spacing.
     */
    public void setSpaceBetweenColumnsImpl(double spacebetweencolumns) {
        writeLog("Rows::setSpaceBetweenColumns(" + spacebetweencolumns +")");
        int top = mCellRange.getStartRow();
        int bottom = mCellRange.getEndRow();
        int left = mCellRange.getStartColumn();
        int right = mCellRange.getEndColumn();
        Selection2 o = (Selection2)mTable.selectRange(top, left, bottom, right);
        float pointToFloatPixel = Utilities.pointToFloatPixel((float)spacebetweencolumns);
        o.setSpacing(pointToFloatPixel);
    }

    public int getTableDirection() {
        return (Integer) invoke(this, "getTableDirectionImpl", null, null);
    }

    /**
     * Direction is delegated to the table wrapper, so it applies to the whole table and not just
     * these rows.
     */
    public int getTableDirectionImpl() {
        writeLog("Rows::getTableDirection");
        return this.table.getTableDirection();
    }

    public void setTableDirection(int tableDirection) {
        invoke(this, "setTableDirectionImpl", new Class[]{int.class} , new Object[]{tableDirection});
    }

    /**
     * Changes the direction of the entire table, whatever rows this collection covers.
     */
    public void setTableDirectionImpl(int tableDirection) {
        writeLog("Rows::setTableDirection(" + tableDirection +")");
        this.table.setTableDirection(tableDirection);
    }

    public double getVerticalPosition() {
        return (Double) invoke(this, "getVerticalPositionImpl", null, null);
    }

    /**
     * Reads the selection's width in pixels and returns it in points. setVerticalPositionImpl
     * writes its plain numeric values to the same field.
     */
    public double getVerticalPositionImpl() {
        writeLog("Rows::getVerticalPosition");
        int top = mCellRange.getStartRow();
        int bottom = mCellRange.getEndRow();
        int left = mCellRange.getStartColumn();
        int right = mCellRange.getEndColumn();
        Selection2 o = (Selection2)mTable.selectRange(top, left, bottom, right);
        float A = o.getWidth();

        float p = Utilities.pixelToPoint(A);
        return p;
    }

    public void setVerticalPosition(double verticalposition) {
        invoke(this, "setVerticalPositionImpl", new Class[]{double.class} , new Object[]{verticalposition});
    }

    /**
     * Special negative values set a vertical alignment type. Any other value is stored in points,
     * converted to pixels.
     */
    public void setVerticalPositionImpl(double verticalposition) {        
        writeLog("Rows::setVerticalPosition(" + verticalposition +")");
        int top = mCellRange.getStartRow();
        int bottom = mCellRange.getEndRow();
        int left = mCellRange.getStartColumn();
        int right = mCellRange.getEndColumn();
        Selection2 o = (Selection2)mTable.selectRange(top, left, bottom, right);
        // The cast only serves to match special values. A value such as -3.5 truncates to -3 and
        // falls to the default branch, which uses the full -3.5.
        int a = (int) verticalposition;
        // 特殊定位常量设置垂直对齐方式，其余数值按磅设置位置
        switch (a) {
            case -999999:
                o.setVerAlignType(0);
                o.applyChanges();
                break;
            // These two marker values are accepted and make no change.
            case -999998:
            case -999996:
                break;
            case -999997:
                o.setVerAlignType(2);
                o.applyChanges();
                break;
            case -999995:
                o.setVerAlignType(1);
                o.applyChanges();
                break;
            case -999994:
                o.setVerAlignType(3);
                o.applyChanges();
                break;
            case -999993:
                o.setVerAlignType(4);
                o.applyChanges();
                break;
            // Plain positions are converted and written with setWidth. This branch stores the
            // value without calling applyChanges.
            default:
                float value = (float) verticalposition;
                float pointToFloatPixel = Utilities.pointToFloatPixel(value);
                o.setWidth(pointToFloatPixel);
                break;
        }
    }

    public int getWrapAroundText() {
        return (Integer) invoke(this, "getWrapAroundTextImpl", null, null);
    }

    /**
     * Text mode 1 is reported as -1 and every other mode as 0.
     */
    public int getWrapAroundTextImpl() {
        writeLog("Rows::getWrapAroundText");
        int top = mCellRange.getStartRow();
        int bottom = mCellRange.getEndRow();
        int left = mCellRange.getStartColumn();
        int right = mCellRange.getEndColumn();
        Selection2 o = (Selection2)mTable.selectRange(top, left, bottom, right);
        int k = o.getTextMode();
        boolean b = k == 1;
        return b ? -1 : 0;
    }

    public void setWrapAroundText(int wraparoundtext) {
        invoke(this, "setWrapAroundTextImpl", new Class[]{int.class} , new Object[]{wraparoundtext});
    }

    /**
     * Only -1 selects text mode 1, and any other value selects mode 0. The mode is written without
     * committing.
     */
    public void setWrapAroundTextImpl(int wraparoundtext) {
        writeLog("Rows::setWrapAroundText(" + wraparoundtext +")");
        boolean b = wraparoundtext == -1;
        int top = mCellRange.getStartRow();
        int bottom = mCellRange.getEndRow();
        int left = mCellRange.getStartColumn();
        int right = mCellRange.getEndColumn();
        Selection2 o = (Selection2)mTable.selectRange(top, left, bottom, right);
        o.setTextMode(b	? 1 : 0);	
    }

    public Row add(Object beforeRow) {
        return (Row) invoke(this, "addImpl", new Class[]{Object.class} , new Object[]{beforeRow});
    }

    /**
     * A beforeRow that is not a Row, including null or a number, is treated as absent, and the new
     * row goes after the last row of the range. With a Row, its one-based index minus 1 gives the
     * zero-based row to insert before. For example, index 3 gives row 2.
     */
    public Row addImpl(Object beforeRow) {
        writeLog("Rows::add(" + beforeRow +")");
        Row row = null;
        if(beforeRow instanceof Row)
            row =(Row)beforeRow;
        // Checked after the type test but before mCellRange is first read, so a missing range
        // throws NullPointerException.
        checkIsNull();
        int col = -1;
        boolean isBefore = true;
        if(null != row){
            col = row.getIndex()-1;
        }else {
            col = mCellRange.getEndRow();
            isBefore =false;
        }
        // Insertion goes through the host that owns the range, and only one row is inserted across
        // the range's columns. A null result from the host is returned as null, with no Row built.
        SelectionHost selectionAdapter = mCellRange.getHost();
        CellRangeModel selectionRange = selectionAdapter.insertRowsAt(isBefore,
        		col,mCellRange.getStartColumn(),col,mCellRange.getEndColumn());
        if(null == selectionRange){
            return null;
        }
        return new Row((Application) getApplication(), this.getParent(), selectionRange,mTable,this,table);
    }

    public Range convertToText(Object separator, Object nestedtables) {
        return (Range) invoke(this, "convertToTextImpl", new Class[]{Object.class, Object.class} , new Object[]{separator, nestedtables});
    }

    /**
     * Works out the character positions from the start of the top-left cell to the end of the
     * bottom-right cell. It then selects the rows, and the table wrapper does the conversion over
     * that span.
     */
    public Range convertToTextImpl(Object separator, Object nestedtables) {
        writeLog("Rows::convertToText(" + separator +"," + nestedtables + ")");
        int top = mCellRange.getStartRow();
        int bottom = mCellRange.getEndRow();
        int left = mCellRange.getStartColumn();
        int right = mCellRange.getEndColumn();
        long startCp = mTable.getCellStart(top, left);
        long endCp = mTable.getCellEnd(bottom, right);
        // Selection goes through the dispatched select, so the rows are selected in the host
        // before convertToText runs.
        select();
        return table.convertToText( startCp, endCp, separator, nestedtables);
    }

    public void delete() {
        invoke(this, "deleteImpl", null, null);
    }

    /**
     * Delegates the operation on the rectangle to the host's formatTableProperty, with 2 as the
     * operation code.
     */
    public void deleteImpl() {
        writeLog("Rows::delete");
        int top = mCellRange.getStartRow();
        int bottom = mCellRange.getEndRow();
        int left = mCellRange.getStartColumn();
        int right = mCellRange.getEndColumn();
        mTable.formatTableProperty(2,top,left,bottom,right);
    }

    public void distributeHeight() {
        invoke(this, "distributeHeightImpl", null, null);
    }

    /**
     * Passes the rectangle to the host's setBorderVisible with true. No heights are computed here.
     */
    public void distributeHeightImpl() {
        writeLog("Rows::distributeHeight");
        int top = mCellRange.getStartRow();
        int bottom = mCellRange.getEndRow();
        int left = mCellRange.getStartColumn();
        int right = mCellRange.getEndColumn();
        mTable.setBorderVisible(true, top, left, bottom, right);
    }

    public Row item(int index) {
        return (Row) invoke(this, "itemImpl", new Class[]{int.class} , new Object[]{index});
    }

    /**
     * Index is one-based and must fall between 1 and getCount inclusive, or MacroRunException is
     * thrown. The row it builds spans every column of the host model, not just the columns in
     * mCellRange.
     */
    public Row itemImpl(int index) {
        writeLog("Rows::item("+ index + ")");
        checkIsNull();
        int count = getCount();
        if(index < 1 || index > count) {
            throw new MacroRunException("参数越界: " + index);
        }
        int startPos = mCellRange.getStartRow();
        // Maps the one-based index to a zero-based table row. With start row 3 and index 2, the
        // result is 3 + 2 - 1 = 4.
        int endPos = startPos + index -1;
        SelectionHost sa = mCellRange.getHost();
        // Builds a one-row range from column 0 to columnCount - 1 over a duplicate taken from the
        // host.
        SelectionRange selectionRange = new SelectionRange(sa,sa.duplicate(),endPos,0,endPos,sa.getModel().getColumnCount()-1);
        return new Row(getApplication(), getParentOfRow(), selectionRange, mTable, this, table);
    }

    /**
     * 获取Row的父对象
     */
    private Table getParentOfRow(){
        // Uses this collection's parent when it is a Table. Otherwise it falls back to the table
        // field, so a Row is never given a non-Table parent.
        writeLog("Rows.getParentOfRow");
        Object parent = getParent();
        if(parent instanceof Table){
            return (Table) parent;
        }
        return this.table;
    }
    
    public void select() {
        invoke(this, "selectImpl", null, null);
    }

    /**
     * Asks the host to select exactly the rectangle in mCellRange, which makes these rows the
     * current selection.
     */
    public void selectImpl() {
        writeLog("Rows::select");
        int startRow = mCellRange.getStartRow();
        int endRow = mCellRange.getEndRow();
        int startCol = mCellRange.getStartColumn();
        int endCol = mCellRange.getEndColumn();
        mTable.selectArea(startRow, startCol, endRow, endCol);
    }

    /**
     * 设置表格行高及高度的规则
     * @param height
     * @param heightRule
     */
    public void setHeight(float height, int heightRule) {
        // Shares the name setHeightImpl with the one-argument form. The parameter types passed to
        // invoke, float and int, are what pick this overload.
        invoke(this, "setHeightImpl", new Class[]{float.class,int.class} , new Object[]{height,heightRule});
    }

    /**
     * Unlike the one-argument setter, this sets both the rule flag, true only for 2, and the
     * height on each row, then commits once after the loop.
     */
    public void setHeightImpl(float height, int heightRule) {
        writeLog("Rows::setHeight(" + height +"," + heightRule +")");
        int startRow = mCellRange.getStartRow();
        int endRow = mCellRange.getEndRow();
        int startCol = mCellRange.getStartColumn();
        int endCol = mCellRange.getEndColumn();
        Selection2 cm = (Selection2)mTable.selectRange(startRow, startCol, endRow, endCol);
        //用于设置单元格的高度
        float pointPix = Utilities.pointToFloatPixel(height);
        for (int i = startRow; i <= endRow; i++) {
            cm.setFlagAt(heightRule == 2, i);
            cm.setValueAt(pointPix, i);
        }
        cm.applyChanges();
    }
    /**
     * 设置单元行的缩进
     * @param indent 长度，单位是点
     * @param indentType
     */
    public void setLeftIndent(float indent, int indentType) {
        invoke(this, "setLeftIndentImpl", new Class[]{float.class,int.class} , new Object[]{indent,indentType});
    }

    /**
     * Same text-mode rule as setLeftIndentImpl(double): the indent is always written, but it is
     * committed only when the text mode is 1.
     */
    public void setLeftIndentImpl(float indent, int indentType) {
        writeLog("Rows::setLeftIndent(" + indent +","+indentType+")");
        int startRow = mCellRange.getStartRow();
        int endRow = mCellRange.getEndRow();
        int startCol = mCellRange.getStartColumn();
        int endCol = mCellRange.getEndColumn();
        Selection2 cm = (Selection2)mTable.selectRange(startRow, startCol, endRow, endCol);
        float pointPix = Utilities.pointToFloatPixel(indent);
        int k = cm.getTextMode();
        if (k == 1) {
            cm.setIndent(pointPix);
            cm.applyChanges();
        }else {
            cm.setIndent(pointPix);
        }
    }

    /**
     * 检查单元格范围是否为空，为空时抛出NullPointerException。
     */
    private void checkIsNull(){
        // Guard that gives callers a plain NullPointerException when the collection was built
        // without a range. getCountImpl, addImpl and itemImpl call it first.
        if(mCellRange == null){
            throw new NullPointerException();
        }
    }    
}
