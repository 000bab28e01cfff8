/*
 * Exposes one document table to macro code as an object with readable and writable properties plus
 * actions such as auto-format, sort, convert-to-text and delete. Each public member forwards to a
 * matching Impl method through the inherited invoke call, passing the method name and its
 * parameter types. The Impl methods read or write settings on the table's Selection2, converting
 * between points and pixels for spacing values. Structural edits are wrapped in start() and end().
 * start() begins an edit and saves the selection in selectionArray, and end() refreshes the view
 * and restores that selection. Auto-format numbers are translated between the external and
 * internal numbering by two switch tables, and sorting gathers its keys into SortProperties before
 * calling the table's sortByKey.
 */
package vba.word;

import tools.word.model.BorderAttributes;
import emo.enative.EMenus;

import app.doc.util.TextEditor;
import app.bridge.DocumentActions;
import app.sheet.ops.SelectionRange;
import app.sheet.ops.TableView;
import app.layout.page.PageLayout;
import app.bridge.table.sort.SortSettingsImpl;
import tools.word.model.Host;
import engine.text.model.SelectionHost;
import engine.doc.table.Selection2;
import app.model.table.SortSettings;
import app.tools.text.TableListModel;

import javax.swing.SwingUtilities;

import vba.office.MacroRunException;
import vba.office.OfficeBaseImpl;
import vba.office.Utilities;

/**
 * 指定表
 */
public class Table extends OfficeBaseImpl{
    private static final short clsid = 0xd5;
    
    /**
     * 表
     */
    private SelectionHost mTable;
    /**
     * 表集合
     */
    private TableListModel mTables;
    
    private Tables tables;
    /**
     * Built lazily by getColumnsImpl and then reused, so its range covers the row and column
     * counts that held at first access, not at later calls.
     */
    private Columns columns;
    /**
     * Editor taken from the table at construction time. start(), end(), convertToTextImpl and
     * autoFitBehaviorImpl all drive their edits through it.
     */
    private TextEditor word;
    /**
     * Holds the selection that start() saved through mapLayoutBack, and end() maps it forward
     * again to restore it. Because the field is shared, start() and end() must be called in pairs,
     * and a second start() before end() replaces the saved value.
     */
    private long[] selectionArray;
    
    /**
     * Reads the editor from the table right away, so the table argument must be non-null when the
     * object is built, even though later methods check it again with checkIsNull.
     */
    public Table(Object val, Object parent, TableListModel mTables, Tables tables, SelectionHost table) {
        super(val, parent);
        this.mTables = mTables;
        this.mTable = table;
        this.tables = tables;
        word = mTable.getEditor();
    }
    
    /**
     * 此表是否允许自动调整大小
     * @return 是否允许
     * @exception 调用错误时抛出
     */
    public boolean isAllowAutoFit(){
        // Dispatches by name to isAllowAutoFitImpl with null type and argument lists. The Object
        // that invoke returns is unboxed by the cast, so the Impl must yield a boolean. Every
        // other getter in this class follows the same pattern.
        return (boolean) invoke(this,"isAllowAutoFitImpl",null,null);
    }
    
    /**
     * 此表是否允许自动调整大小
     * @return 是否允许
     * @exception 调用错误时抛出
     */
    public boolean isAllowAutoFitImpl(){
        writeLog("Table::isAllowAutoFit");
        // The auto-fit answer is the Selection2 lock state, the same flag that setAllowAutoFitImpl
        // writes.
        return mTable.getSelection().isLocked();
    }
    
    /**
     * 设置此表是否允许自动调整大小
     * @param value 是否允许
     * @exception 调用错误时抛出
     */
    public void setAllowAutoFit(boolean value){
        // The name string and the Class array must match setAllowAutoFitImpl(boolean) exactly.
        // Renaming the Impl or changing its parameter type means updating both here.
        invoke(this,"setAllowAutoFitImpl",new Class[]{boolean.class},new Object[]{value});
    }
    
    /**
     * 设置此表是否允许自动调整大小
     * @param value 是否允许
     * @exception 调用错误时抛出
     */
    public void setAllowAutoFitImpl(boolean value){
        writeLog("Table::setAllowAutoFit(" + value + ")");
        // The lock state is set without a following applyChanges call, unlike the page-break and
        // style-flag setters below.
        mTable.getSelection().setLocked(value);
    }
    
    /**
     * 此表是否允许出现跨页分隔符。 
     * @return 是否允许
     * @exception 调用错误时抛出
     */
    public boolean isAllowPageBreaks(){
        return (boolean) invoke(this,"isAllowPageBreaksImpl",null,null);
    }
    
    /**
     * 此表是否允许出现跨页分隔符。 
     * @return 是否允许
     * @exception 调用错误时抛出
     */
    public boolean isAllowPageBreaksImpl(){
        writeLog("Table::isAllowPageBreaks");
        return mTable.getSelection().isAllowPageBreaks();
    }
    
    /**
     * 设置此表是否允许出现跨页分隔符。 
     * @param value 是否允许
     * @exception 调用错误时抛出
     */
    public void setAllowPageBreaks(boolean value){
        invoke(this,"setAllowPageBreaksImpl",new Class[]{boolean.class},new Object[]{value});
    }
    
    /**
     * 设置此表是否允许出现跨页分隔符。 
     * @param value 是否允许
     * @exception 调用错误时抛出
     */
    public void setAllowPageBreaksImpl(boolean value){
        writeLog("Table::setAllowPageBreaks(" + value + ")");
        Selection2 selection2 = mTable.getSelection();
        selection2.setAllowPageBreaks(value);
        // The value is set on the Selection2 first and then committed with applyChanges. The
        // heading-row, first-column, last-row and last-column setters use the same two-step order.
        selection2.applyChanges();
    }
    
    /**
     * 指示是否在此表中对第一列应用表格式
     * @return 是否应用
     * @exception 调用错误时抛出
     */
    public boolean isApplyStyleFirstColumn(){
        return (boolean) invoke(this,"isApplyStyleFirstColumnImpl",null,null);
    }
    
    /**
     * 指示是否在此表中对第一列应用表格式
     * @return 是否应用
     * @exception 调用错误时抛出
     */
    public boolean isApplyStyleFirstColumnImpl(){
        writeLog("Table::isApplyStyleFirstColumn");
        // First-column styling is stored as flag two. Heading rows, last row and last column use
        // flags one, three and four. autoFormat2 reads the heading-row and first-column values
        // through these getters when the caller omits them.
        return mTable.getSelection().isFlagTwo();
    }
    
    
    /**
     * 设置是否在此表中对第一列应用表格式
     * @param value 是否应用
     * @exception 调用错误时抛出
     */
    public void setApplyStyleFirstColumn(boolean value){
        invoke(this,"setApplyStyleFirstColumnImpl",new Class[]{boolean.class},new Object[]{value});
    }
    
    
    /**
     * 设置是否在此表中对第一列应用表格式
     * @param value 是否应用
     * @exception 调用错误时抛出
     */
    public void setApplyStyleFirstColumnImpl(boolean value){
        writeLog("Table::setApplyStyleFirstColumn(" + value + ")");
        Selection2 selection2 = mTable.getSelection();
        selection2.setFlagTwo(value);
        selection2.applyChanges();
    }
    
    /**
     * 指示是否在此表中对标题行应用表格式
     * @return 是否应用
     * @exception 调用错误时抛出
     */
    public boolean isApplyStyleHeadingRows(){
        return (boolean) invoke(this,"isApplyStyleHeadingRowsImpl",null,null);
    }
    
    /**
     * 指示是否在此表中对标题行应用表格式
     * @return 是否应用
     * @exception 调用错误时抛出
     */
    public boolean isApplyStyleHeadingRowsImpl(){
        writeLog("Table::isApplyStyleHeadingRows");
        return mTable.getSelection().isFlagOne();
    }
    
    /**
     * 设置是否在此表中对标题行应用表格式
     * @param value 是否应用
     * @exception 调用错误时抛出
     */
    public void setApplyStyleHeadingRows(boolean value){
        invoke(this,"setApplyStyleHeadingRowsImpl",new Class[]{boolean.class},new Object[]{value});
    }
    
    /**
     * 设置是否在此表中对标题行应用表格式
     * @param value 是否应用
     * @exception 调用错误时抛出
     */
    public void setApplyStyleHeadingRowsImpl(boolean value){
        writeLog("Table::setApplyStyleHeadingRows(" + value + ")");
        Selection2 selection2 = mTable.getSelection();
        selection2.setFlagOne(value);
        selection2.applyChanges();
    }
    
    /**
     * 指示是否在此表中对最后一列应用表格式
     * @return 是否应用
     * @exception 调用错误时抛出
     */
    public boolean isApplyStyleLastColumn(){
        return (boolean) invoke(this,"isApplyStyleLastColumnImpl",null,null);
    }
    
    /**
     * 指示是否在此表中对最后一列应用表格式
     * @return 是否应用
     * @exception 调用错误时抛出
     */
    public boolean isApplyStyleLastColumnImpl(){
        writeLog("Table::isApplyStyleLastColumn");
        return mTable.getSelection().isFlagFour();
    }

    /**
     * 设置是否在此表中对最后一列应用表格式
     * @param value 是否应用
     * @exception 调用错误时抛出
     */
    public void setApplyStyleLastColumn(boolean value){
        invoke(this,"setApplyStyleLastColumnImpl",new Class[]{boolean.class},new Object[]{value});
    }
    
    /**
     * 设置是否在此表中对最后一列应用表格式
     * @param value 是否应用
     * @exception 调用错误时抛出
     */
    public void setApplyStyleLastColumnImpl(boolean value){
        writeLog("Table::setApplyStyleLastColumn(" + value + ")");
        Selection2 selection2 = mTable.getSelection();
        selection2.setFlagFour(value);
        selection2.applyChanges();
    }
    
    
    /**
     * 指示是否在此表中对最后一行应用表格式
     * @return 是否应用
     * @exception 调用错误时抛出
     */
    public boolean isApplyStyleLastRow(){
        return (boolean) invoke(this,"isApplyStyleLastRowImpl",null,null);
    }
    
    /**
     * 指示是否在此表中对最后一行应用表格式
     * @return 是否应用
     * @exception 调用错误时抛出
     */
    public boolean isApplyStyleLastRowImpl(){
        writeLog("Table::isApplyStyleLastRow");
        return mTable.getSelection().isFlagThree();
    }
    
    /**
     * 设置是否在此表中对最后一行应用表格式
     * @param value 是否应用
     * @exception 调用错误时抛出
     */
    public void setApplyStyleLastRow(boolean value){
        invoke(this,"setApplyStyleLastRowImpl",new Class[]{boolean.class},new Object[]{value});
    }
    
    /**
     * 设置是否在此表中对最后一行应用表格式
     * @param value 是否应用
     * @exception 调用错误时抛出
     */
    public void setApplyStyleLastRowImpl(boolean value){
        writeLog("Table::setApplyStyleLastRow(" + value + ")");
        Selection2 selection2 = mTable.getSelection();
        selection2.setFlagThree(value);
        selection2.applyChanges();
    }
    
    /**
     * 返回应用于表的自动套用格式的常量。 
     * @exception 调用错误时抛出
     */
    public int getAutoFormatType(){
        return (int) invoke(this,"getAutoFormatTypeImpl",null,null);
    }
    
    /**
     * 返回应用于表的自动套用格式的常量。 
     * @exception 调用错误时抛出
     */
    public int getAutoFormatTypeImpl(){
        writeLog("Table::getAutoFormatType");
        // Reads the internal format index from the selection flags and maps it outward. For
        // example, internal 9 becomes 1 and internal 12 becomes 24, while an unlisted value such
        // as 4 is returned unchanged.
        int type = mTable.getSelection().getFlagsIndex();
        return changeFormatType_To_MS(type);
    }
    
    
    /**
     * 返回表中单元格四周的边框对象的集合。 
     * @exception 调用错误时抛出
     */
    public Borders getBorders(){
        return (Borders) invoke(this,"getBordersImpl",null,null);
    }
    
    /**
     * 返回表中单元格四周的边框对象的集合。 
     * @exception 调用错误时抛出
     */
    public Borders getBordersImpl(){
        writeLog("Table::getBorders");
        BorderAttributes borderAttribute = mTable.getSelection().getCondition();
        // When the selection has no border condition the method returns null rather than an empty
        // Borders.
        if(borderAttribute != null){
            return new Borders((Application) getApplication(), this, borderAttribute);
        }
        return null;
    }
    
    /**
     * 设置单元边框
     * @param value 边框对象
     * @exception 调用错误时抛出
     */
    public void setBorders(Borders value){
        invoke(this,"setBordersImpl",new Class[]{Borders.class},new Object[]{value});
    }
    
    /**
     * 设置单元边框具体内容
     * @param value 边框对象
     * @exception 调用错误时抛出
     */
    public void setBordersImpl(Borders value){
        writeLog("Table::setBorders(" + value + ")");
        // The table check runs before the argument check, so a missing table raises
        // NullPointerException even when value is also null.
        checkIsNull();
        if(value == null){
            throw new MacroRunException("参数不能为空: borderAttribute");
        }
        Selection2 selection2 = mTable.getSelection();
        BorderAttributes borderAttribute = value.getMBorderAttribute();
        // The border attribute is forced on, and a line style of 0 is replaced by the default
        // line, so a Borders object that has no style still produces a visible border.
        borderAttribute.setEnabled(true);
        if(borderAttribute.getLineStyle() == 0){
            borderAttribute.setDefaultLine();
        }
        // Sets the apply-to code to 3 before storing the attribute as the selection's condition.
        borderAttribute.setApplyTo(3);
        selection2.setCondition(borderAttribute);
        // Writes the updated selection back to the table. This is the step that hands the new
        // condition to the table, where the flag setters call applyChanges instead.
        mTable.setSelection(selection2);
    }
    
    /**
     * 返回表中所有列的集合。 
     * @exception 调用错误时抛出
     */
    public Columns getColumns(){
        return (Columns) invoke(this,"getColumnsImpl",null,null);
    }
    
    /**
     * 返回表中所有列的集合。 
     * @exception 调用错误时抛出
     */
    public Columns getColumnsImpl(){
        writeLog("Table::getColumns");
        if(columns == null){
            // Covers rows 0 to rowCount-1 and columns 0 to columnCount-1 of the model.
            // mTable.duplicate() is passed alongside the table itself as the range's second
            // argument.
            SelectionRange selectionRange = new SelectionRange(mTable, mTable.duplicate(), 0, 0, mTable.getTableRowCount() - 1, mTable.getModel().getColumnCount() - 1);
            columns = new Columns(getApplication(), mTable, selectionRange, this);
        }
        return columns;
    }
    
    /**
     * 获取当前表的ID属性
     * @return ID
     */
    public String getID(){
        return (String) invoke(this,"getIDImpl",null,null);
    }
    
    /**
     * 获取当前表的ID属性，目前固定返回 null
     * @return ID
     * @exception 调用错误时抛出
     */
    public String getIDImpl(){
        writeLog("Table::getID");
        // Always returns null. The matching setter only writes a log entry and stores nothing.
        return null;
    }
    
    /**
     * 设置表ID
     * @param value ID
     * @exception 调用错误时抛出
     */
    public void setID(String value){
        invoke(this,"setIDImpl",new Class[]{String.class},new Object[]{value});
    }
    
    /**
     * 设置表ID，目前只记录日志
     * @param value ID
     * @exception 调用错误时抛出
     */
    public void setIDImpl(String value){
        writeLog("Table::setID(" + value + ")");
    }
    
    /**
     * 返回表中单元格的下间距。
     * @exception 调用错误时抛出
     */
    public double getBottomPadding(){
        return (double) invoke(this,"getBottomPaddingImpl",null,null);
    }
    
    /**
     * 返回表中单元格的下间距。
     * @exception 调用错误时抛出
     */
    public double getBottomPaddingImpl(){
        writeLog("Table::getBottomPadding");
        // The stored margin is in pixels. It is converted to points and rounded to two decimals,
        // so a margin equal to 7.256 points reads back as 7.26.
        return WPUtil.round(Utilities.pixelToPoint(mTable.getSelection().getMarginBottom()), 2);
    }
    
    /**
     * 设置底间距
     * @param value 底间距值
     * @exception 调用错误时抛出
     */
    public void setBottomPadding(double value){
        invoke(this,"setBottomPaddingImpl",new Class[]{double.class},new Object[]{value});
    }
    
    /**
     * 设置底间距
     * @param value 底间距值
     * @exception 调用错误时抛出
     */
    public void setBottomPaddingImpl(double value){
        writeLog("Table::setBottomPadding(" + value + ")");
        // Converts the point value to a float pixel value without rounding, then stores it
        // directly. No applyChanges call follows. The left, right and top padding setters do the
        // same.
        float point = Utilities.pointToFloatPixel((float) value);
        mTable.getSelection().setMarginBottom(point);
    }
    
    /**
     * 返回表中每个单元格的左侧间距
     * @exception 调用错误时抛出
     */
    public double getLeftPadding(){
        return (double) invoke(this,"getLeftPaddingImpl",null,null);
    }
    
    /**
     * 返回表中每个单元格的左侧间距
     * @exception 调用错误时抛出
     */
    public double getLeftPaddingImpl(){
        writeLog("Table::getLeftPadding");
        return WPUtil.round(Utilities.pixelToPoint(mTable.getSelection().getMarginLeft()), 2);
    }
    
    /**
     * 设置表中每个单元格的左侧间距
     * @param value 左侧间距值
     * @exception 调用错误时抛出
     */
    public void setLeftPadding(double value){
         invoke(this,"setLeftPaddingImpl",new Class[]{double.class},new Object[]{value});
    }
    
    /**
     * 设置表中每个单元格的左侧间距
     * @param value 左侧间距值
     * @exception 调用错误时抛出
     */
    public void setLeftPaddingImpl(double value){
        writeLog("Table::setLeftPadding(" + value + ")");
        float point = Utilities.pointToFloatPixel((float) value);
        mTable.getSelection().setMarginLeft(point);
    }
    
    /**
     * 返回表中每个单元格的右侧间距
     * @exception 调用错误时抛出
     */
    public double getRightPadding(){
        return (double) invoke(this,"getRightPaddingImpl",null,null);
    }
    
    /**
     * 返回表中每个单元格的右侧间距
     * @exception 调用错误时抛出
     */
    public double getRightPaddingImpl(){
        writeLog("Table::getRightPadding");
        return WPUtil.round(Utilities.pixelToPoint(mTable.getSelection().getMarginRight()), 2);
    }
    
    /**
     * 设置表中每个单元格的右侧间距
     * @param value 右侧间距值
     * @exception 调用错误时抛出
     */
    public void setRightPadding(double value){
        invoke(this,"setRightPaddingImpl",new Class[]{double.class},new Object[]{value});
    }
    
    /**
     * 设置表中每个单元格的右侧间距
     * @param value 右侧间距值
     * @exception 调用错误时抛出
     */
    public void setRightPaddingImpl(double value){
        writeLog("Table::setRightPadding(" + value + ")");
        float point = Utilities.pointToFloatPixel((float) value);
        mTable.getSelection().setMarginRight(point);
    }
    
    /**
     * 返回表中单元格的上间距
     * @exception 调用错误时抛出
     */
    public double getTopPadding(){
        return (double) invoke(this,"getTopPaddingImpl",null,null);
    }
    
    /**
     * 返回表中单元格的上间距
     * @exception 调用错误时抛出
     */
    public double getTopPaddingImpl(){
        writeLog("Table::getTopPadding");
        return WPUtil.round(Utilities.pixelToPoint(mTable.getSelection().getMarginTop()), 2);
    }
    
    /**
     * 设置表中单元格的上间距
     * @param value 上间距值
     * @exception 调用错误时抛出
     */
    public void setTopPadding(double value){
        invoke(this,"setTopPaddingImpl",new Class[]{double.class},new Object[]{value});
    }
    
    /**
     * 设置表中单元格的上间距
     * @param value 上间距值
     * @exception 调用错误时抛出
     */
    public void setTopPaddingImpl(double value){
        writeLog("Table::setTopPadding(" + value + ")");
        float point = Utilities.pointToFloatPixel((float) value);
        mTable.getSelection().setMarginTop(point);
    }
    
    /**
     * 返回此表的嵌套级别。 
     * @exception 调用错误时抛出
     */
    public int getNestingLevel(){
        return (int) invoke(this,"getNestingLevelImpl",null,null);
    }
    
    /**
     * 返回此表的嵌套级别。 
     * @exception 调用错误时抛出
     */
    public int getNestingLevelImpl(){
        writeLog("Table::getNestingLevel");
        // 不支持嵌套，固定返回 1
        return 1;
    }
    
    /**
     * 返回表格的首选宽度。 
     * @exception 调用错误时抛出
     */
    public double getPreferredWidth(){
        return (double) invoke(this,"getPreferredWidthImpl",null,null);
    }
    
    /**
     * 返回表格的首选宽度。 
     * @exception 调用错误时抛出
     */
    public double getPreferredWidthImpl(){
        writeLog("Table::getPreferredWidth");
        Selection2 selection2 = mTable.getSelection();
        // The stored width is in pixels when isFirstEditable is true and is a plain percentage
        // otherwise. Only the pixel case is converted to points and rounded.
        float width = selection2.getLineWidth();
        boolean isH = selection2.isFirstEditable();
        if(isH){
            double round = WPUtil.round(Utilities.pixelToPoint(width), 2);
            return round;
        }
        // In percentage mode the raw float is returned unchanged, so a stored 80 comes back as
        // 80.0.
        return width;
    }
    
    /**
     * 设置表格的首选宽度。 
     * @param value 宽度值
     * @exception 调用错误时抛出
     */
    public void setPreferredWidth(double value){
        invoke(this,"setPreferredWidthImpl",new Class[]{double.class},new Object[]{value});
    }
    
    /**
     * 设置表格的首选宽度。 
     * @param value 宽度值
     * @exception 调用错误时抛出
     */
    public void setPreferredWidthImpl(double value){
        writeLog("Table::setPreferredWidth(" + value + ")");
        float point;
        Selection2 selection2 = mTable.getSelection();
        // Uses the same mode test as the getter. In point mode the value is converted to pixels,
        // and otherwise it is stored as given, so the unit depends on the current width type.
        if(selection2.isFirstEditable()){
            point = Utilities.pointToFloatPixel((float) value);
        }else {
            point = (float) value;
        }
        selection2.setLineWidth(point);
    }
    
    /*
     * 返回首选宽度的度量类型：3 为磅值，否则为 2（百分比）
     */
    public int getPreferredWidthType(){
        return (int) invoke(this,"getPreferredWidthTypeImpl",null,null);
    }
    
    /*
     * 返回首选宽度的度量类型：3 为磅值，否则为 2（百分比）
     */
    public int getPreferredWidthTypeImpl(){
        writeLog("Table::getPreferredWidthType");
        // Reports 3 when isFirstEditable is true and 2 otherwise. These are the same two branches
        // the width getter and setter use.
        return mTable.getSelection().isFirstEditable() ? 3 : 2;
    }
    
    /**
     * 设置首选宽度的度量类型
     * @param value 3 为磅值，其他为百分比
     * @exception 调用错误时抛出
     */
    public void setPreferredWidthType(int value){
        invoke(this,"setPreferredWidthTypeImpl",new Class[]{int.class},new Object[]{value});
    }
    
    /**
     * 设置首选宽度的度量类型
     * @param value 3 为磅值，其他为百分比
     * @exception 调用错误时抛出
     */
    public void setPreferredWidthTypeImpl(int value){
        writeLog("Table::setPreferredWidthType(" + value + ")");
        // Only the value 3 stores true through setLock. Every other value, including 1, stores
        // false.
        mTable.getSelection().setLock(value == 3);
    }
    
    /**
     * 返回对应于表的 Range 对象。 
     * @exception 调用错误时抛出
     */
    public Range getRange(){
        return (Range) invoke(this,"getRangeImpl",null,null);
    }
    
    /**
     * 返回对应于表的 Range 对象。
     * @exception 调用错误时抛出
     */
    public Range getRangeImpl(){
        writeLog("Table::getRange");
        checkIsNull();
        // The table's start and end offsets are turned into a range by the active document's
        // editor, not by this table's own editor field.
        long startOffset = mTable.getStartPosition();
        long endOffset = mTable.getEndPosition();
        Host range = ((Application) getApplication()).getActiveDocument().getMDocument().getEditor().createRange(startOffset, endOffset);
        return new Range(getApplication(), this, range);
    }
    
    /**
     * 返回表示表中所有行的 Rows 集合。 
     * @exception 调用错误时抛出
     */
    public Rows getRows(){
        return (Rows) invoke(this,"getRowsImpl",null,null);
    }
    
    /**
     * 返回表示表中所有行的 Rows 集合。
     * @exception 调用错误时抛出
     */
    public Rows getRowsImpl(){
        writeLog("Table::getRows");
        checkIsNull();
        // The last column comes from getRowEnd of the last row. A new Rows object is built on each
        // call, unlike the cached Columns.
        int endRow = mTable.getTableRowCount() - 1;
        int endCol = mTable.getRowEnd(endRow);
        SelectionRange selectionRange = new SelectionRange(mTable, mTable.duplicate(), 0, 0, endRow, endCol);
        return new Rows(getApplication(), this, selectionRange, mTable, this);
    }
    
    /**
     * 返回一个设置选项集合，它可用于为表指定底纹背景。
     * @exception 调用错误时抛出
     */
    public Shading getShading(){
        return (Shading) invoke(this,"getShadingImpl",null,null);
    }
    
    /**
     * 返回一个设置选项集合，它可用于为表指定底纹背景。
     * @exception 调用错误时抛出
     */
    public Shading getShadingImpl(){
        writeLog("Table::getShading");
        Selection2 selection2 = mTable.getSelection();
        // The Shading wraps the selection's cell format object.
        return new Shading(getApplication(), this, selection2.getCellFormat());
    }
    
    /**
     * 返回单元格之间的间距。
     * @exception 调用错误时抛出
     */
    public double getSpacing(){
        return (double) invoke(this,"getSpacingImpl",null,null);
    }
    
    /**
     * 返回单元格之间的间距。
     * @exception 调用错误时抛出
     */
    public double getSpacingImpl(){
        writeLog("Table::getSpacing");
        // The rounded point value is narrowed to float before it is returned as a double, so the
        // result carries float precision. For example, 1.23 comes back as roughly
        // 1.2300000190734863.
        return (float) WPUtil.round(Utilities.pixelToPoint(mTable.getSelection().getSpacing()), 2);
    }
    
    /**
     * 设置间距
     * @param value 间距
     * @exception 调用错误时抛出
     */
    public void setSpacing(double value){
        invoke(this,"setSpacingImpl",new Class[]{double.class},new Object[]{value});
    }
    
    /**
     * 设置间距
     * @param value 间距
     * @exception 调用错误时抛出
     */
    public void setSpacingImpl(double value){
        writeLog("Table::setSpacing(" + value + ")");
        // Converts points to float pixels and stores them as the spacing without an applyChanges
        // call.
        float pointToFloatPixel = Utilities.pointToFloatPixel((float) value);
        mTable.getSelection().setSpacing(pointToFloatPixel);
    }
    
    /**
     * 返回表的样式。
     * @exception 调用错误时抛出
     */
    public Object getStyle(){
        return invoke(this,"getStyleImpl",null,null);
    }
    
    /**
     * 返回表的样式。
     * @exception 调用错误时抛出
     */
    public Object getStyleImpl(){
        writeLog("Table::getStyle");
        // 暂不支持样式
        return null;
    }
    
    /**
     * 设置样式
     * @param value 样式
     * @exception 调用错误时抛出
     */
    public void setStyle(Object value){
        invoke(this,"setStyleImpl",new Class[]{Object.class},new Object[]{value});
    }
    
    /**
     * 设置样式
     * @param value 样式
     * @exception 调用错误时抛出
     */
    public void setStyleImpl(Object value){
        writeLog("Table::setStyle(" + value + ")");
        // 暂不支持样式
    }
    
    /**
     * 返回表中的文字流向。 
     * @exception 调用错误时抛出
     */
    public int getTableDirection(){
        return (int) invoke(this,"getTableDirectionImpl",null,null);
    }
    
    /**
     * 返回表中的文字流向。 
     * @exception 调用错误时抛出
     */
    public int getTableDirectionImpl(){
        writeLog("Table::getTableDirection");
        // Shape mode 0 is reported as 1, and any other mode is reported as 0.
        return mTable.getSelection().getShapeMode() == 0 ? 1 : 0;
    }
    
    /**
     * 设置表中的文字流向。
     * @param value 文字流向
     * @exception 调用错误时抛出
     */
    public void setTableDirection(int value){
        invoke(this,"setTableDirectionImpl",new Class[]{int.class},new Object[]{value});
    }
    
    /**
     * 设置表中的文字流向。
     * @param value 文字流向
     * @exception 调用错误时抛出
     */
    public void setTableDirectionImpl(int value){
        writeLog("Table::setTableDirection(" + value + ")");
        Selection2 selection2 = mTable.getSelection();
        // This is the inverse of the getter: 1 stores shape mode 0, and any other value stores 1.
        // Setting 5 therefore reads back as 0.
        selection2.setShapeMode(value == 1 ? 0 : 1);
    }
    
    /**
     * 返回表的集合。
     */
    public Tables getTables(){
        writeLog("Table::getTables");
        // Not routed through invoke. It returns null when there is no table, and otherwise builds
        // a Tables collection over a TableView that spans this table's start and end offsets.
        if(mTable != null){
            long startOffset = mTable.getStartPosition();
            long endOffset = mTable.getEndPosition();
            TableView tableView = new TableView(mTable.getEditor(), mTable, startOffset, endOffset);
            return new Tables(getApplication(), this, tableView);
        }
        return null;
    }
    
    /**
     * 如果表中每行的单元个数不同，则为 False。              
     * @exception 调用错误时抛出
     */
    public boolean isUniform(){
        return (boolean) invoke(this,"isUniformImpl",null,null);
    }
    
    /**
     * 如果表中每行的单元个数不同，则为 False。        
     * @exception 调用错误时抛出
     */
    public boolean isUniformImpl(){
        writeLog("Table::isUniform");
        // 固定返回 true
        return true;
    }
    
    /**
     * 调整表的大小，以适应指定的自动调整行为。 
     * @param type 自动适应类型  
     *              wdAutoFitContent  根据其内容自动调整表格大小。
     *              wdAutoFitFixed  固定列宽。 列宽保持不变，即使文字不能放在列内。
     *              wdAutoFitWindow  自动调整表格大小，使其在页边距以内。
     * @exception 调用错误时抛出
     */
    public void autoFitBehavior(int type){
        invoke(this,"autoFitBehaviorImpl",new Class[]{int.class},new Object[]{type});
    }
    
    /**
     * 调整表的大小，以适应指定的自动调整行为。
     * @param type 自动适应类型  
     *              wdAutoFitContent  根据其内容自动调整表格大小。
     *              wdAutoFitFixed  固定列宽。 列宽保持不变，即使文字不能放在列内。
     *              wdAutoFitWindow  自动调整表格大小，使其在页边距以内。
     * @exception 调用错误时抛出
     */
    public void autoFitBehaviorImpl(int type){
        writeLog("Table::autoFitBehavior(" + type + ")");
        
        // Input 0 becomes fit type 2, inputs 1 and 2 both become 1, and any other input keeps the
        // starting value 4 through the default branch.
        int adjustFitType = 4;
        switch (type) {
            case 0:
                adjustFitType = 2;
                break;
                
            case 1:
                
                adjustFitType = 1;
                break;
                
            case 2:
                
                adjustFitType = 1;
                break;

            default:
                break;
        }
        /*
         *  选中表后调整，完成后恢复原选区
         */
        Document activeDocument = ((Application) getApplication()).getActiveDocument();
        // The active document's current selection range is saved before the table is selected,
        // because autoFit works on the selection. It is re-selected afterwards, but if autoFit
        // throws, the restore step is skipped.
        Range range = activeDocument.getSelection().getRange();
        this.select();
        word.getTabManager().getTableTools().autoFit(word, adjustFitType);
        range.select();
    }
    
    /**
     * Maps an external auto-format number to the internal index. For example, 0 becomes 20, 4
     * becomes 5 and 24 becomes 12. Numbers without a case, such as 14 or 31, pass through
     * unchanged.
     */
    private int changeFormatType_To_EIO(int n) {
        /*
         * 将微软的常量转换为内部常量
         */
        switch (n) {
            case 0:
                return 20;
                
            case 1:
                return 9;
                
            case 2:
                return 10;
                
            case 3:
                return 11;
                
            case 4:
                return 5;
                
            case 5:
                return 6;
                
            case 6:
                return 7;
                
            case 7:
                return 8;
                
            case 8:
                return 1;
                
            case 9:
                return 2;
                
            case 10:
                return 3;
                
            case 11:
                return 21;
                
            case 12:
                return 22;
                
            case 13:
                return 23;
                
            case 16:
                return 24;
                
            case 17:
                return 25;
                
            case 18:
                return 26;
                
            case 19:
                return 27;
                
            case 20:
                return 28;
                
            case 21:
                return 29;
                
            case 22:
                return 30;
                
            case 23:
                return 31;
                
            case 24:
                return 12;
                
            case 25:
                return 13;
                
            case 26:
                return 14;
                
            case 27:
                return 15;
                
            case 28:
                return 16;
                
            case 29:
                return 17;
                
            case 30:
                return 18;
                
            case 36:
                return 35;
                
            case 37:
                return 36;

            default:
                return n;
        }
    }
    
    /**
     * Maps an internal index back to the external number. Listed pairs round-trip, so 5 gives 4
     * and 12 gives 24. Unlisted indexes, including 20, are returned unchanged.
     */
    private int changeFormatType_To_MS(int n) {
        /*
         * 将内部常量转换为微软的常量
         */
        switch (n) {
            case 1:
                return 8;
                
            case 2:
                return 9;
                
            case 3:
                return 10;
                
            case 5:
                return 4;
                
            case 6:
                return 5;
                
            case 7:
                return 6;
                
            case 8:
                return 7;
                
            case 9:
                return 1;
                
            case 10:
                return 2;
                
            case 11:
                return 3;
                
            case 12:
                return 24;
                
            case 13:
                return 25;
                
            case 14:
                return 26;
                
            case 15:
                return 27;
                
            case 16:
                return 28;
                
            case 17:
                return 29;
                
            case 18:
                return 30;
                
            case 21:
                return 11;
                
            case 22:
                return 12;
                
            case 23:
                return 13;
                
            case 24:
                return 16;
                
            case 25:
                return 17;
                
            case 26:
                return 18;
                
            case 27:
                return 19;
                
            case 28:
                return 20;
                
            case 29:
                return 21;
                
            case 30:
                return 22;
                
            case 31:
                return 23;
                
            case 35:
                return 36;
                
            case 36:
                return 37;

            default:
                return n;
        }
    }
    
    
    /**
     * 使用boolean值决定受影响的格子（对应于参数ApplyBorders、ApplyShading、ApplyFont、ApplyColor、ApplyHeadingRows、ApplyLastRow、ApplyFirstColumn 和ApplyLastColumn）  
     * @exception 调用错误时抛出
     */
    public void autoFormat(Object value1,Object value2,Object value3,Object value4,Object value5,Object value6,Object value7,Object value8,Object value9,Object value10){
        // All ten arguments are passed as Object so that omitted or differently typed values reach
        // autoFormatImpl, which sorts them out.
        invoke(this,"autoFormatImpl",new Class[]{
            Object.class,
            Object.class,
            Object.class,
            Object.class,
            Object.class,
            Object.class,
            Object.class,
            Object.class,
            Object.class,
            Object.class
        },new Object[]{
            value1,
            value2,
            value3,
            value4,
            value5,
            value6,
            value7,
            value8,
            value9,
            value10
        });
    }
    
    /**
     * 使用boolean值决定受影响的格子（对应于参数ApplyBorders、ApplyShading、ApplyFont、ApplyColor、ApplyHeadingRows、ApplyLastRow、ApplyFirstColumn 和ApplyLastColumn）  
     * @exception 调用错误时抛出
     */
    public void autoFormatImpl(Object value1,Object value2,Object value3,Object value4,Object value5,Object value6,Object value7,Object value8,Object value9,Object value10){
        // On the event dispatch thread the formatting runs at once. On any other thread the work
        // is queued with invokeLater and this method returns before it runs.
        if(SwingUtilities.isEventDispatchThread()){
            autoFormat2(value1, value2, value3, value4, value5, value6, value7, value8, value9, value10);
        }else {
            // Whatever EMenus.block(0) returns is handed to the queued task. When that value is
            // non-zero, EMenus.block(-1) is called right after queuing, on the calling thread.
            int blockShortcut = EMenus.block(0);
            SwingUtilities.invokeLater(new AutoFormatTask(this,value1, value2, value3, value4, value5, value6, value7, value8, value9, value10, blockShortcut));
            if(blockShortcut != 0){
                EMenus.block(-1);
            }
        }
    }
    
    /**
     * 使用boolean值决定受影响的格子（对应于参数ApplyBorders、ApplyShading、ApplyFont、ApplyColor、ApplyHeadingRows、ApplyLastRow、ApplyFirstColumn 和ApplyLastColumn）  
     * @exception 调用错误时抛出
     */
    final void autoFormat2(Object value1,Object value2,Object value3,Object value4,Object value5,Object value6,Object value7,Object value8,Object value9,Object value10){
        // Runs on the event dispatch thread, either directly or from the queued AutoFormatTask.
        // The work is bracketed by start() and end().
        writeLog("Table::autoFormat(" + value1 + "," + value2 + "," + value3 + "," + value4 + "," + value5 + "," + value6 + "," + value7 + "," + value8 + "," + value9 + "," + value10 + ")");
        
        /*
         * 开始操作
         */
        start();
        
        // A missing or non-Boolean last argument means true. A non-Number format argument means 1,
        // which changeFormatType_To_EIO turns into internal index 9.
        boolean isApply = value10 instanceof Boolean ? ((Boolean) value10).booleanValue() : true;
        int n = value1 instanceof Number ? ((Number) value1).intValue() : 1;
        
        Selection2 selection2 = mTable.getSelection();
        // 获取对应的内部表格式类型
        Integer type = changeFormatType_To_EIO(n);
        
        // 标题行  默认获取当前表的是否设置了标题行
        if(value6 == null){
            // A null heading-row argument is replaced by the table's current heading-row flag, so
            // an omitted argument keeps the existing setting instead of clearing it. The same
            // holds for the first column below.
            value6 = isApplyStyleHeadingRows();
        }
        
        // 第一列  默认获取当前表的是否设置了第一列
        if(value8 == null){
            value8 = isApplyStyleFirstColumn();
        }
        
        /*
         * 开始应用APPLY
         */
        selection2.updateFlags(type, value2, value3, value4, value5, value6, value7, value8, value9, isApply);
        // Commits the flags that updateFlags wrote before end() refreshes the view and restores
        // the saved selection.
        selection2.applyChanges();
        
        /*
         * 结束操作
         */
        end();
    }
    
    
    /**
     * 返回由行列位置值指定的单个表单元格。 
     * @exception 对象不存在时抛出
     */
    public Cell cell(int row,int col){
        // When cellImpl yields null, NPAPI mode returns null to the caller, and any other mode
        // raises MacroRunException.
        Cell cell = cellImpl(row, col);
        if(cell == null){
            if(super.isNPAPIMode()){
                return null;
            }
            throw new MacroRunException("对象不存在: ");
        }
        return cell;
    }
    
    /**
     * 返回由行列位置值指定的单个表单元格。 
     * @exception 对象不存在时抛出
     */
    public Cell cellImpl(int row,int col){
        writeLog("Table::cell(" + row + "," + col + ")");
        checkIsNull();
        // The bounds use the model's column count for every row. Row and column are 1-based, so in
        // a 3 by 4 table cell(2,3) passes, while cell(4,1) and cell(1,0) throw.
        int rowCount = getRowCount();
        int colCount = getColCount();
        if(row < 1 || row > rowCount || col < 1 || col > colCount){
            throw new MacroRunException("参数越界: ");
        }
        // After the bounds check these helpers only shift to 0-based indexes. For example, (2,3)
        // becomes (1,2).
        int rowIndex = checkRow(row, rowCount);
        int colIndex = checkColumn(col, colCount);
        writeLog("Table::cell(rowIndex=" + rowIndex + ",columnIndex=" + colIndex + ")");
        PageLayout item = mTable.getCellNode(rowIndex, colIndex);
        
        // Looks the cell up through the Rows and Cells collections as well, and throws when that
        // path finds nothing, even though the node above was found.
        Cell item2 = getRows().item(row).getCells().item(col);
        if(item2 == null){
            throw new MacroRunException("对象不存在: ");
        }
        
        // A continuation node is replaced by its parent, so the returned range points at the node
        // that the continuation belongs to.
        if(item.isContinuation()){
            item = item.getParent();
        }
        int position = item.getRow().getIndex();
        int cellIndex = item.getIndex();
        // Builds a one-cell range from the node's own row index and cell index rather than from
        // the requested column, and these can differ in rows whose cells are laid out differently.
        SelectionRange selectionRange = new SelectionRange(mTable, mTable.duplicate(), position, cellIndex, position, cellIndex);
        return new Cell(getApplication(), this, selectionRange, this);
    }
    
    
    /**
     * 将无嵌套的表转换为文本  
     * @param value1 分隔符类型
     *              0：段落标记
     *              1：制表符（默认）
     *              2：逗号
     *              3：默认表格分隔符
     * @param value2  是否将表格式转换到相应的样式上。
     * @exception 调用错误时抛出
     */
    public Range convertToText(Object value1,Object value2){
        // Both arguments are passed as Object so that omitted values reach the Impl, which
        // supplies its own defaults.
        return (Range) invoke(this,"convertToTextImpl",new Class[]{Object.class,Object.class},new Object[]{value1,value2});
    }
    
    /**
     * 将无嵌套的表转换为文本  
     * @param value1 分隔符类型
     *              0：段落标记
     *              1：制表符（默认）
     *              2：逗号
     *              3：默认表格分隔符
     * @param value2  是否将表格式转换到相应的样式上。
     * @exception 调用错误时抛出
     */
    public Range convertToTextImpl(Object value1,Object value2){
        writeLog("Table::ConvertToText(" + value1 + "," + value2 + ")");
        // A non-Number separator means 1, which is a tab. Integer.MAX_VALUE is treated as 3, the
        // default table separator. A non-Boolean second argument means true.
        int n = value1 instanceof Number ? ((Number) value1).intValue() : 1;
        if (n == Integer.MAX_VALUE) { n = 3; }
        boolean isTable = value2 instanceof Boolean ? ((Boolean) value2).booleanValue() : true;
        char c = '\t';
        switch (n) {
            case 0:
                c = '\n';
                break;
                
            case 3:
                // Case 3 uses the first character of the application's default separator, so a
                // default of ";;" gives ';'. When the default is null or empty the separator falls
                // back to '-'. Numbers other than 0, 2 and 3 keep the tab.
                String defaultTableSeparator = ((Application) getApplication()).getDefaultTableSeparator();
                if (defaultTableSeparator == null || defaultTableSeparator.length() == 0) {
                    c = '-';
                } else {
                    c = defaultTableSeparator.charAt(0);
                }
                break;
                
            case 2:
                c = ',';
                break;
        }
        
        /*
         * 开始操作
         */
        start();
        
        // A second beginEdit is opened inside the one start() already opened, and it is closed by
        // endEdit before end() runs.
        word.beginEdit();
        // The conversion is located by the table's start position. The two offsets that come back
        // delimit the resulting text, and they are written into the table's range object, which is
        // then wrapped as the returned Range.
        long[] offsets = mTables.convertAtToText(mTable.getStartPosition(), c, isTable);
        // 将转换后的选中返回
        Host range = mTable.getRange();
        range.setStart(offsets[0]);
        range.setEnd(offsets[1]);
        word.endEdit("表格属性");
        /*
         * 结束操作
         */
        end();
        
        return new Range(getApplication(), this, range);
    }
    
    /**
     * 将无嵌套的表转换为文本  
     * @param nStart 起始位置
     * @param nEnd 结束位置
     * @param value1 分隔符类型
     *              0：段落标记
     *              1：制表符（默认）
     *              2：逗号
     *              3：默认表格分隔符
     * @param value2  是否将表格式转换到相应的样式上。
     * @exception 调用错误时抛出
     */
    public Range convertToText(long nStart,long nEnd,Object value1,Object value2){
        // The offsets are boxed to Long and matched against long.class, so invoke can tell this
        // overload apart from the two-argument one by its parameter types.
        return (Range) invoke(this,"convertToTextImpl",new Class[]{
            long.class,
            long.class,
            Object.class,
            Object.class},new Object[]{
                nStart,
                nEnd,
                value1,
                value2});
    }
    
    /**
     * 将无嵌套的表转换为文本  
     * @param nStart 起始位置
     * @param nEnd 结束位置
     * @param value1 分隔符类型
     *              0：段落标记
     *              1：制表符（默认）
     *              2：逗号
     *              3：默认表格分隔符
     * @param value2  是否将表格式转换到相应的样式上。
     * @exception 调用错误时抛出
     */
    public Range convertToTextImpl(long nStart,long nEnd,Object value1,Object value2){
        writeLog("Table::ConvertToText(" + nStart + "," + nEnd + "," + value1 + "," + value2 + ")");
        // Argument defaults and the separator choice are the same as in the two-argument overload,
        // but the converted text is bounded by nStart and nEnd instead of the table's start
        // position.
        int n = value1 instanceof Number ? ((Number) value1).intValue() : 1;
        if (n == Integer.MAX_VALUE) { n = 3; }
        boolean isTable = value2 instanceof Boolean ? ((Boolean) value2).booleanValue() : true;
        char c = '\t';
        switch (n) {
            case 0:
                c = '\n';
                break;
                
            case 3:
                String defaultTableSeparator = ((Application) getApplication()).getDefaultTableSeparator();
                if (defaultTableSeparator == null || defaultTableSeparator.length() == 0) {
                    c = '-';
                } else {
                    c = defaultTableSeparator.charAt(0);
                }
                break;
                
            case 2:
                c = ',';
                break;
        }
        
        /*
         * 开始操作
         */
        start();
        // No inner beginEdit/endEdit pair is opened here. Only the start() and end() bracket
        // surrounds the conversion.
        long[] offsets = mTables.convertRangeToText(nStart, nEnd, c, isTable);
        // 将转换后的选中返回
        Host range = mTable.getRange();
        range.setStart(offsets[0]);
        range.setEnd(offsets[1]);
        /*
         * 结束操作
         */
        end();
        return new Range(getApplication(), this, range);
    }
    
    
    /**
     * 删除表
     * @exception 调用错误时抛出
     */
    public void delete(){
        invoke(this,"deleteImpl",null,null);
    }
    
    /**
     * 删除表
     * @exception 调用错误时抛出
     */
    public void deleteImpl(){
        // The depth test runs before start(), so for a table deeper than level 1 the call returns
        // without any edit, view update or selection change.
        writeLog("Table::delete");
        // 层级大于 1 时不删除
        if (mTable.getRange().getDocument().getEditArea().getTableDepth() > 1) return;
        
        /*
         * 开始操作
         */
        start();
        
        // The table is removed by its name. Changing the name through setTableName or setTitle
        // changes which entry this removes.
        String tabName = mTable.getName();
        // 按表名删除
        mTables.removeEntryNamed(tabName);
        
        /*
         * 结束操作
         */
        end();
    }
    
    /**
     * 选取表
     * @exception 调用错误时抛出
     */
    public void select(){
        invoke(this,"selectImpl",null,null);
    }
    
    /**
     * 选取表
     * @exception 调用错误时抛出
     */
    public void selectImpl(){
        writeLog("Table::select");
        // Selects the table through selectCell. autoFitBehaviorImpl relies on this selection
        // before it calls autoFit.
        mTable.selectCell();
    }
    
    /**
     * 对表中的行进行排序
     *  $ 0或者1  0：不排除题头 1：排除题头  默认0
     *  $ 1      排序行的第一个标识符。
     *  $ 2      可选。 可取的值为：
     *           无  wdSortByNumber 最小  wdSortByDate 最小  wdSortByCaseSensitive 最小
     *           wdSortBySyllable 中文拼音  wdSortBySyllable  日文音节  wdSortByStroke 笔画   wdSortByFieldIndex
     *           1：升序  0：降序 默认为0.（非必需）
     *           文档排列时所使用的格式。 此参数可为下列 WdSortFieldType 常数之一：（非必需）
     *  $ 5      可选。 排序的第二行标识  6
     *  $ 6      可选。 可取的值为：
     *           无  wdSortByNumber 最小  wdSortByDate 最小  wdSortByCaseSensitive 最小
     *           wdSortBySyllable 中文拼音  wdSortBySyllable  日文音节  wdSortByStroke 笔画   wdSortByFieldIndex
     *           1：升序  0：降序 默认为0.（非必需）
     *           排序的第二字段
     *  $ 9      可选。 排序的第三行标识
     *  $ 10     可选。 可取的值为：
     *           无  wdSortByNumber 最小  wdSortByDate 最小  wdSortByCaseSensitive 最小
     *           wdSortBySyllable 中文拼音  wdSortBySyllable  日文音节  wdSortByStroke 笔画   wdSortByFieldIndex
     *           1：升序  0：降序 默认为0.（非必需）
     *           排序的第三字段
     *  $ 11     可选   true:区分大小写
     * @exception 调用错误时抛出
     */
    public void sort(boolean value1,Object value2,int value3,int value4,Object value5,int value6,int value7,Object value8,int value9,int value10,boolean value11,boolean value12,boolean value13,boolean value14,boolean value15,boolean value16,int value17){
        // The boolean and int arguments are boxed, which lets sortImpl's instanceof Boolean and
        // instanceof Number checks read them. All seventeen parameter types are Object.class to
        // match sortImpl.
        invoke(this,"sortImpl",new Class[]{
            Object.class,
            Object.class,
            Object.class,
            Object.class,
            Object.class,
            Object.class,
            Object.class,
            Object.class,
            Object.class,
            Object.class,
            Object.class,
            Object.class,
            Object.class,
            Object.class,
            Object.class,
            Object.class,
            Object.class
        },new Object[]{
            value1,
            value2,
            value3,
            value4,
            value5,
            value6,
            value7,
            value8,
            value9,
            value10,
            value11,
            value12,
            value13,
            value14,
            value15,
            value16,
            value17
        });
    }
    
    /**
     * 对表中的行进行排序，参数含义同 sortImpl
     * @exception 调用错误时抛出
     */
    public void sort(Object value1,Object value2,Object value3,Object value4,Object value5,Object value6,Object value7,Object value8,Object value9,Object value10,Object value11,Object value12,Object value13,Object value14,Object value15,Object value16,Object value17){
        // Takes untyped arguments, so omitted values arrive as null or other types and fall back
        // to sortImpl's defaults.
        invoke(this,"sortImpl",new Class[]{
            Object.class,
            Object.class,
            Object.class,
            Object.class,
            Object.class,
            Object.class,
            Object.class,
            Object.class,
            Object.class,
            Object.class,
            Object.class,
            Object.class,
            Object.class,
            Object.class,
            Object.class,
            Object.class,
            Object.class
        },new Object[]{
            value1,
            value2,
            value3,
            value4,
            value5,
            value6,
            value7,
            value8,
            value9,
            value10,
            value11,
            value12,
            value13,
            value14,
            value15,
            value16,
            value17
        });
    }
    
    /**
     * 对表中的行进行排序
     *  $ 0或者1  0：不排除题头 1：排除题头  默认0
     *  $ 1      排序行的第一个标识符。
     *  $ 2      可选。 可取的值为：
     *           无  wdSortByNumber 最小  wdSortByDate 最小  wdSortByCaseSensitive 最小
     *           wdSortBySyllable 中文拼音  wdSortBySyllable  日文音节  wdSortByStroke 笔画   wdSortByFieldIndex
     *           1：升序  0：降序 默认为0.（非必需）
     *           文档排列时所使用的格式。 此参数可为下列 WdSortFieldType 常数之一：（非必需）
     *  $ 5      可选。 排序的第二行标识  6
     *  $ 6      可选。 可取的值为：
     *           无  wdSortByNumber 最小  wdSortByDate 最小  wdSortByCaseSensitive 最小
     *           wdSortBySyllable 中文拼音  wdSortBySyllable  日文音节  wdSortByStroke 笔画   wdSortByFieldIndex
     *           1：升序  0：降序 默认为0.（非必需）
     *           排序的第二字段
     *  $ 9      可选。 排序的第三行标识
     *  $ 10     可选。 可取的值为：
     *           无  wdSortByNumber 最小  wdSortByDate 最小  wdSortByCaseSensitive 最小
     *           wdSortBySyllable 中文拼音  wdSortBySyllable  日文音节  wdSortByStroke 笔画   wdSortByFieldIndex
     *           1：升序  0：降序 默认为0.（非必需）
     *           排序的第三字段
     *  $ 11     可选   true:区分大小写
     * @exception 调用错误时抛出
     */
    public void sortImpl(Object value1,Object value2,Object value3,Object value4,Object value5,Object value6,Object value7,Object value8,Object value9,Object value10,Object value11,Object value12,Object value13,Object value14,Object value15,Object value16,Object value17){
        // For each key, the column comes from fieldNumberParseKey, a non-Number type means 0, and
        // the direction flag is true only when the order argument is a Number equal to 0 or is not
        // a Number at all. For example, key arguments (2, 0, 1) give column 2, type 0 and
        // isIncrease false.
        writeLog("Table::sort(" + value1 + "," + value2 + "," + value3 + "," + value4 + "," + value5 + "," + value6 + "," + value7 + "," + value8 + "," + value9 + "," + value10 + "," + value11 + "," + value12 + "," + value13 + "," + value14 + "," + value15 + "," + value16 + "," + value17 + ")");
        // 是否排除表头
        boolean isTH = value1 instanceof Boolean ? ((Boolean) value1).booleanValue() : false;
        
        /*
         * 排序key1
         */
        // 列索引
        int fp = fieldNumberParseKey(value2);
        // 排序类型
        int sortType = value3 instanceof Number ? ((Number) value3).intValue() : 0;
        // 升序降序 true 升序 false 降序
        boolean isIncrease = value4 instanceof Number ? ((Number) value4).intValue() == 0 : true;
        
        
        /*
         * 排序Key2
         */
        // 列索引
        int fp1 = fieldNumberParseKey(value5);
        // 排序类型
        int sortType1 = value6 instanceof Number ? ((Number) value6).intValue() : 0;
        // 升序降序 true 升序 false 降序
        boolean isIncrease1 = value7 instanceof Number ? ((Number) value7).intValue() == 0 : true;
        
        /*
         * 排序Key3
         */
        // 列索引
        int fp2 = fieldNumberParseKey(value8);
        // 排序类型
        int sortType2 = value9 instanceof Number ? ((Number) value9).intValue() : 0;
        // 升序降序 true 升序 false 降序
        boolean isIncrease2 = value10 instanceof Number ? ((Number) value10).intValue() == 0 : true;
        
        // 大小写
        boolean caseSensitive = value11 instanceof Boolean ? ((Boolean) value11).booleanValue() : false;
        // 检查表对象
        checkIsNull();
        
        /*
         * 封装排序数据
         */
        SortProperties sortProperties = new SortProperties(getApplication(), getParent(), mTable);
        if (sortProperties != null) {
            sortProperties.setExcludeTitle(isTH);
            // Column numbers are 1-based here and are stored as 0-based keys. A key argument that
            // was left out parses as 1 and becomes key 0.
            sortProperties.setSortKey1(fp - 1);
            sortProperties.setSortKeyType1(sortType);
            sortProperties.setAscending1(isIncrease);
            sortProperties.setSortKey2(fp1 - 1);
            sortProperties.setSortKeyType2(sortType1);
            sortProperties.setAscending2(isIncrease1);
            sortProperties.setSortKey3(fp2 - 1);
            sortProperties.setSortKeyType3(sortType2);
            sortProperties.setAscending3(isIncrease2);
            sortProperties.setCaseSensitive(caseSensitive);
        }
        SortSettings mTableSortProperties = sortProperties.getMTableSortProperties();
        // When the settings object is a SortSettingsImpl, its inner settings are unwrapped before
        // being passed to the table.
        if(mTableSortProperties instanceof SortSettingsImpl){
            SortSettingsImpl sortSettingsImpl = (SortSettingsImpl) mTableSortProperties;
            SortSettings settings = sortSettingsImpl.getSettings();
            mTableSortProperties = settings;
        }
        // Sorts the whole table, from row 0 and column 0 to the last row and the last model
        // column.
        mTable.sortByKey(mTableSortProperties, 0, 0, mTable.getTableRowCount() - 1, mTable.getModel().getColumnCount() - 1);
    }
    
    /**
     * A Number is capped at the model's column count, so 5 in a 3-column table becomes 3. Zero and
     * negative numbers pass through unchanged. Types that are neither Number nor String give 1.
     */
    public int fieldNumberParseKey(Object o) {
        int column = 1;
        if(o instanceof Number){
            column = ((Number)o).intValue();
            if (column > mTable.getModel().getColumnCount()) column = mTable.getModel().getColumnCount();
        } else if (o instanceof String) {
            String key = String.valueOf(o);
            key = key.substring(0);
            if(key.equalsIgnoreCase("列ewrqwerqwer11")){
                column = Integer.parseInt(key.replaceAll(".*[^\\d](?=(\\d+))", ""));
                if (column > mTable.getModel().getColumnCount()) column = mTable.getModel().getColumnCount();
            }
        }
        return column;
    }
    
    /**
     * 对表中的行进行升序排序
     * @exception 调用错误时抛出
     */
    public void sortAscending(){
        invoke(this,"sortAscendingImpl",null,null);
    }
    
    /**
     * 对表中的行进行升序排序
     * @exception 调用错误时抛出
     */
    public void sortAscendingImpl(){
        writeLog("Table::sortAscending");
        // Ascending sort is a call to the table's applyStyle with false. The descending method
        // below passes true.
        mTable.applyStyle(false);
    }
    
    /**
     * 对表中的行进行降序排序。 
     * @exception 调用错误时抛出
     */
    public void sortDescending(){
        invoke(this,"sortDescendingImpl",null,null);
    }
    
    /**
     * 对表中的行进行降序排序。 
     * @exception 调用错误时抛出
     */
    public void sortDescendingImpl(){
        writeLog("Table::sortDescending");
        mTable.applyStyle(true);
    }
    
    /**
     * 以插入点所在行为界，将表分隔为两个表。
     * @param object 拆分位置
     */
    public Table split(Object object){
        // 未实现
        return null;
    }
    
    /**
     * 已弃用，为向后兼容提供，只记录日志。
     * @exception 调用错误时抛出
     */
    public void updateAutoFormat(){
        // Dispatches to an Impl that only writes a log entry, so the table is left unchanged.
        invoke(this,"updateAutoFormatImpl",null,null);
    }
    
    /**
     * 已弃用，为向后兼容提供，只记录日志。
     * @exception 调用错误时抛出
     */
    public void updateAutoFormatImpl(){
        writeLog("Table::updateAutoFormat");
    }
    
    
    /*
     * 检查表对象是否存在
     */
    private void checkIsNull(){
        // Raises a bare NullPointerException with no message when the table reference is missing.
        if(mTable == null){
            throw new NullPointerException();
        }
    }
    /**
     * 确认行坐标
     * @param index 从 1 开始的行号
     * @param rowCount 行数
     * @return 从 0 开始的行索引
     */
    private int checkRow(int index,int rowCount){
        // Converts a 1-based row to 0-based. An out-of-range row, low or high, becomes the last
        // row, so index 0 with 5 rows gives 4.
        int l = index - 1;
        if(l < 0 || l >= rowCount){
            l = rowCount - 1;
        }
        return l;
    }
    
    /**
     * 确认列坐标
     * @param index 从 1 开始的列号
     * @param colCount 列数
     * @return 从 0 开始的列索引
     */
    private int checkColumn(int index,int colCount){
        // Converts a 1-based column to 0-based. Values past the end are clamped to the last column
        // and values at or below 1 to column 0, so index 9 with 4 columns gives 3.
        int l = index - 1;
        if(l >= colCount){
            l = colCount - 1;
        }else if (l <= 0) {
            l = 0;
        }
        return l;
    }
    
    
    /**
     * 返回表
     * @return 表
     */
    public SelectionHost getMTable() {
        // Gives callers the underlying table object itself. Changes made through it bypass this
        // wrapper's start() and end() bracket.
        return (SelectionHost) invoke(this,"getMTableImpl",null,null);
    }

    /**
     * 返回表
     * @return 表
     */
    public SelectionHost getMTableImpl() {
        writeLog("Table::getMTable");
        return mTable;
    }
    
    /**
     * 设置表名称
     * @param value 表名称
     */
    public void setTableName(String value) {
        invoke(this,"setTableNameImpl",new Class[]{String.class},new Object[]{value});
    }
    
    /**
     * 设置表名称
     * @param value 表名称
     */
    public void setTableNameImpl(String value) {
        // Writes the same name that getTitle reads and that deleteImpl uses to find the entry.
        writeLog("Table::setTableNameImpl(" + value + ")");
        mTable.setName(value);
    }
    
    /**
     * 获取表行数
     * @return 行数
     * @exception 调用错误时抛出
     */
    public int getRowCount() {
        // Called directly rather than through invoke. cellImpl uses it, together with getColCount,
        // for its bounds check.
        writeLog("Table::getRowCount");
        return mTable.getTableRowCount();
    }
    
    /**
     * 获取表列数
     * @return 列数
     * @exception 调用错误时抛出
     */
    public int getColCount() {
        writeLog("Table::getColCount");
        return mTable.getModel().getColumnCount();
    }
    

    /**
     * 设置标题
     * @param value 标题
     * @exception 调用错误时抛出
     */
    public void setTitle(String value){
        // Sets the same table name as setTableNameImpl. getTitle reads it back without logging.
        writeLog("Table::setTitle(" + value + ")");
        mTable.setName(value);
    }
    
    /**
     * 返回用于标识此表的标题。 
     * @return String
     */
    public String getTitle(){
        return mTable.getName();
    }
    
    /**
     * 开始操作，保存当前选区
     */
    private void start(){
        // 锁定操作
        word.getActionHandler().checkEditable(word, 1023);
        // checkEditable is called with code 1023 before the edit begins. The current selection
        // state is then mapped through mapLayoutBack and kept in selectionArray for end().
        word.beginEdit();
        selectionArray = DocumentActions.mapLayoutBack(word, word.getEditor().getSelectionState());
    }
    
    /**
     * 结束操作，恢复保存的选区
     */
    private void end(){
        // 解除锁定操作
        word.getActionHandler().updateView(word, 15);
        
        // The selection is restored only if start() saved one. It is mapped forward against the
        // current layout, so it follows the text even after the edit has moved offsets.
        if(selectionArray != null){
            word.getEditor().createSelection(DocumentActions.mapLayoutForward(word, selectionArray)).apply();
        }
    }
}
