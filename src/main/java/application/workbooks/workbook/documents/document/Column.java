/*
 * Wraps one column-layout settings object (a DialogConfig) for a text range. It lets macros read
 * and change the column count, widths, spacings and the equal-width and line-between flags. Values
 * can be given in points, converted from another unit, or given as character counts. Getters
 * return -1 for an index outside 0..getCount()-1, while setters throw MacroRunException, and when
 * columns are equal width only index 0 may be set. Changes stay in the settings object until
 * apply() pushes them to the document over the range's start and length.
 */
package application.workbooks.workbook.documents.document;

import application.OfficeBaseImpl;
import vba.office.MacroRunException;
import application.util.Utilities;
import application.workbooks.workbook.documents.Document;

import app.bridge.DocumentActions;
import app.text.run.FlagUtil;
import app.core.model.DialogConfig;
import tools.word.model.DocumentBody;
import tools.word.model.Host;

public class Column extends OfficeBaseImpl {
    /**
     * Column settings that every accessor reads and writes; nothing reaches the document until
     * apply() runs.
     */
    private DialogConfig mColumn;
    /**
     * Underlying range. Its start is the position used for character width, and its start and end
     * give the span passed to apply().
     */
    private Host mrange;
    /**
     * Document body whose model supplies the character width and whose editor model receives the
     * change in apply().
     */
    private DocumentBody mdoc;

    public Column(TextRange range, DialogConfig oColumn) {
        super(range.getApplication(), range);
        mColumn = oColumn;
        mrange = range.getMTextRange();
        // The range's parent must be a Document; any other parent fails this cast with
        // ClassCastException.
        Document doc = (Document)range.getParent();
        mdoc = doc.getMDocument();
    }

    public DialogConfig getMColumn() {
        writeDebugLog("Column::getMColumn");
        return mColumn;
    }

    /**
     * 获取栏数
     */
    public int getCount() {
        writeDebugLog("Column::getCount");
        int count = mColumn.getColumnCount();
        //0 按 1 栏处理
        if (count == 0) count = 1;
        // Counts outside 1..11 come back as -1, e.g. 12 gives -1. Index checks elsewhere then
        // reject every index, because count - 1 is -2.
        if(count < 0 || count > 11) count = -1;
        return  count;
    }

    /**
     * 设置栏数
     * @param value 栏数
     */
    public void setCount(int value) {
        writeDebugLog("Column::setCount(" + value + ")");
        // Only 1..11 is accepted, the same range that getCount reports as valid.
        if(value < 1 || value > 11) {
            throw new MacroRunException("参数越界: " + value);
        }
        // Saves the line-between flag so it can be written back unchanged after the count changes,
        // while equal width is switched on for every new count.
        boolean oEqualsWidth = mColumn.isLineBetween();
        mColumn.setColumnCount(value);
        mColumn.setEqualWidth(true);
        mColumn.setLineBetween(oEqualsWidth);
    }

    /**
     * 获取栏宽
     * @param index 列索引
     */
    public float getWidth(int index) {
        writeDebugLog("Column::getWidth(" + index + ")");
        int count = getCount();
        // Index is zero-based and -1 signals out of range, e.g. with 3 columns index 3 returns -1.
        if(index < 0 || index > count - 1) return  -1;
        return mColumn.getColumnWidth(index);
    }

    /**
     * 设置在第1个栏索引为0的栏宽
     * @param index 列索引 = 0 ~ (getCount() - 1)
     * @param value 列对应的栏宽 单位为磅
     */
    public void setWidth(int index, float value) {
        writeDebugLog("Column::setWidth(" + index + "," + value + ")");
        int count =getCount();
        if(index < 0 || index > count - 1) {
            throw new MacroRunException("参数越界: " + index);
        }

        // With equal widths only column 0 may be set; any other index throws here even when it is
        // in range.
        if(isEqualsWidth() && index != 0) {
            throw new MacroRunException("必须满足前置条件：当前分栏为栏宽度相等时不能设置非首列的栏宽度");
        }

        mColumn.setColumnWidth(index, value);
    }

    /**
     * 设置在第1个栏索引为0的栏宽
     * @param index 列索引 = 0 ~ (getCount()-1)
     * @param unit 文档计量单位
     * @param value 列对应的栏宽
     */
    public void setWidth(int index, int unit, float value) {
        writeDebugLog("Column::setWidth(" + index + "," + unit + "," + value + ")");
        int count =getCount();
        if(index < 0 || index > count - 1) {
            throw new MacroRunException("参数越界: " + index);
        }

        if(isEqualsWidth() && index != 0) {
            throw new MacroRunException("必须满足前置条件：当前分栏为栏宽度相等时不能设置非首列的栏宽度");
        }

        // Converts the value from the given unit to points before storing it, so the stored width
        // is in points like the two-argument overload.
        value = Utilities.otherToPoint(value, unit);
        mColumn.setColumnWidth(index, value);
    }

    /**
     * 获取指定列的栏宽（按字符数计算）
     * @param index 列索引
     */
    public float getWidthOfChar(int index) {
        writeDebugLog("Column::getWidthOfChar(" + index + ")");
        int count = getCount();
        if(index < 0 || index > count - 1) return  -1;
        // Divides the stored width by the character width at the range start, e.g. 210 / 10.5
        // gives 20 characters.
        return mColumn.getColumnWidth(index) / FlagUtil.getCharWidth(mdoc.getModel(), mrange.getStart());
    }

    /**
     * 按字符数设置栏宽
     * @param index 列索引
     * @param value 设置的字符数
     */
    public void setWidthOfChar(int index, float value) {
        writeDebugLog("Column::setWidthOfChar(" + index + "," + value + ")");
        int count = getCount();
        if(index < 0 || index > count - 1) {
            throw new MacroRunException("参数越界: " + index);
        }

        if(isEqualsWidth() && index != 0) {
            throw new MacroRunException("必须满足前置条件：当前分栏为栏宽度相等时不能设置非首列的栏宽度");
        }

        // Inverse of getWidthOfChar: 20 characters at a character width of 10.5 store 210.
        value = value * FlagUtil.getCharWidth(mdoc.getModel(), mrange.getStart());
        mColumn.setColumnWidth(index, value);
    }

    /**
     * 获取指定栏后边距
     * @param index 列索引
     */
    public float getSpacing(int index) {
        writeDebugLog("Column::getSpacing(" + index + ")");
        int count = getCount();
        if(index < 0 || index > count - 1) return  -1;
        return mColumn.getColumnSpacing(index);
    }

    /**
     * 讲指定列的后边距设置为指定值
     * @param index 列索引
     * @param value 列对应的栏后边距值
     */
    public void setSpacing(int index, float value) {
        writeDebugLog("Column::setSpacing(" + index + "," + value + ")");
        int count = getCount();
        if(index < 0 || index > count - 1) {
            throw new MacroRunException("参数越界: " + index);
        }

        if(isEqualsWidth() && index != 0) {
            throw new MacroRunException("必须满足前置条件：当前分栏为栏宽度相等时不能设置非首列的栏间距");
        }

        // Spacing must lie in 0..1584.03 inclusive. This check runs only after the index and
        // equal-width checks pass.
        if(value < 0f || value > 1584.03) {
            throw new MacroRunException("参数越界: " + value);
        }

        mColumn.setColumnSpacing(index, value);
    }

    /**
     * 将指定列的后边距设置为指定值
     * @param index 列索引
     * @param unit 文档计量单位
     * @param value 列对应的栏后边距值
     */
    public void setSpacing(int index, int unit, float value) {
        writeDebugLog("Column::setSpacing(" + index + "," + unit + "," + value + ")");
        int count = getCount();
        if(index < 0 || index > count - 1) {
            throw new MacroRunException("参数越界: " + index);
        }

        if(isEqualsWidth() && index != 0) {
            throw new MacroRunException("必须满足前置条件：当前分栏为栏宽度相等时不能设置非首列的栏间距");
        }

        // The bound is checked on the converted value, but the error message reports the value as
        // given in its own unit.
        float newValue = Utilities.otherToPoint(value, unit);
        if (newValue > 1584.03 || newValue < 0f) {
            throw new MacroRunException("参数越界: " + value);
        }

        newValue = Utilities.otherToPoint(value, unit);
        mColumn.setColumnSpacing(index, newValue);
    }

    /**
     * 获取指定栏的后边距（按字符数计算）的栏间距
     * @param index 列索引
     */
    public float getSpacingOfChar(int index) {
        writeDebugLog("Column::getSpacingOfChar(" + index + ")");
        int count = getCount();
        if(index < 0 || index > count - 1) return -1;
        // Same scaling as getWidthOfChar: the stored spacing divided by the character width at the
        // range start.
        return mColumn.getColumnSpacing(index) / FlagUtil.getCharWidth(mdoc.getModel(), mrange.getStart());
    }

    /**
     * 按字符数设置指定栏的栏间距
     * @param index 列索引
     * @param value 设置的字符数
     */
    public void setSpacingOfChar(int index, float value) {
        writeDebugLog("Column::setSpacingOfChar(" + index + "," + value + ")");
        int count = getCount();
        if(index < 0 || index > count - 1) {
            throw new MacroRunException("参数越界: " + index);
        }

        if(isEqualsWidth() && index != 0) {
            throw new MacroRunException("必须满足前置条件：当前分栏为栏宽度相等时不能设置非首列的栏间距");
        }

        // The character count is bounded to 0..150.86 before scaling, so the stored value depends
        // on the current character width.
        if(value < 0f || value > 150.86) {
            throw new MacroRunException("参数越界: " + value);
        }

        value = value * FlagUtil.getCharWidth(mdoc.getModel(), mrange.getStart());
        mColumn.setColumnSpacing(index, value);
    }

    /**
     * 返回一个布尔值,指示当前栏宽是否相等。
     */
    public boolean isEqualsWidth() {
        writeDebugLog("Column::isEqualsWidth");
        return mColumn.isEqualWidth();
    }

    /**
     * 设置栏宽是否相等
     * @param value 是否相等 true:相等 false:不相等
     */
    public void setEqualsWidth(boolean value) {
        writeDebugLog("Column::setEqualsWidth(" + value + ")");
        // Only flips the flag; widths and spacings already stored are left as they are.
        mColumn.setEqualWidth(value);
    }

    /**
     * 返回一个布尔值,指示当前的列之间是否有竖线。
     */
    public boolean isLineBetween() {
        writeDebugLog("Column::isLineBetween");
        return mColumn.isLineBetween();
    }

    /**
     * 设置列之间是否有竖线
     * @param value  true:有竖线 false:无竖线
     */
    public void setLineBetween(boolean value) {
        writeDebugLog("Column::setLineBetween(" + value + ")");
        mColumn.setLineBetween(value);
    }

    /**
     * 设置是否开启新分栏
     * @param value  是否开启新分栏
     */
    public void setNewColumn(boolean value) {
        writeDebugLog("Column::setNewColumn(" + value + ")");
        mColumn.setNewColumn(value);
    }

    /**
     * 查询是否开启新分栏
     * @return 结果 true:开启 false:不开启
     */
    public boolean isNewColumn() {
        writeDebugLog("Column::isNewColumn");
        return mColumn.isNewColumn();
    }

    /**
     * 设置应用分栏的类型
     * @param value 应用类型
     */
    public void setApplyType(int value) {
        writeDebugLog("Column::setApplyType(" + value + ")");
        mColumn.setApplyType(value);
    }

    /**
     * 获取应用分栏的类型
     * @return 应用类型
     */
    public int getApplyType() {
        writeDebugLog("Column::getApplyType");
        return mColumn.getApplyType();
    }

    /**
     * 查询栏数
     * @return 返回查询结果
     */
    public int getColumnCount() {
        writeDebugLog("Column::getColumnCount");
        // Alias of getCount, so it also returns 1 for a stored 0 and -1 for an out-of-range count.
        return getCount();
    }

    /**
     * 设置栏数
     * @param value 设置栏数结果
     */
    public void setColumnCount(int value) {
        writeDebugLog("Column::setColumnCount(" + value + ")");
        setCount(value);
    }

    /**
     * 查询节点栏宽
     * @param index 需要栏宽列索引
     * @return 返回查询结果值
     */
    public float getColumnWidth(int index) {
        writeDebugLog("Column::getColumnWidth(" + index + ")");
        return getWidth(index);
    }

    /**
     * 在第 1 个栏索引为0的栏宽
     * @param index 需要设置栏宽的列索引
     * @param value 需要设置的列对应的栏宽的值
     */
    public void setColumnWidthAt(int index, float value) {
        writeDebugLog("Column::setColumnWidthAt(" + index + "," + value + ")");
        setWidth(index, value);
    }

    /**
     * 设置在第 1 个栏索引为0的栏宽
     * @param index 需要设置栏宽的列索引
     * @param value 需要设置的列对应的栏宽的值
     * @param unit 文档计量单位
     */
    public void setColumnWidthAt(int index, float value, int unit) {
        writeDebugLog("Column::setColumnWidthAt(" + index + "," + value + "," + unit + ")");
        // Argument order differs: this alias takes value before unit, while setWidth takes unit
        // before value.
        setWidth(index, unit, value);
    }

    /**
     * 设置指定栏的后边距
     * @param index 查询后边距值列索引
     * @param value 需要设置的后边距的值
     */
    public void setColumnSpacingAt(int index, float value) {
        writeDebugLog("Column::setColumnSpacingAt(" + index + "," + value + ")");
        setSpacing(index, value);
    }

    /**
     * 设置指定栏的后边距
     * @param index 查询后边距值列索引
     * @param value 需要设置的后边距的值
     * @param unit 文档计量单位
     */
    public void setColumnSpacingAt(int index, float value, int unit) {
        writeDebugLog("Column::setColumnSpacingAt(" + index + "," + value + "," + unit + ")");
        // Same swap as setColumnWidthAt: value and unit are passed to setSpacing in reverse order.
        setSpacing(index, unit, value);
    }

    /**
     * 查询指定栏的后边距
     * @param index 查询后边距值列索引
     * @return 返回查询结果
     */
    public float getColumnSpacing(int index) {
        writeDebugLog("Column::getColumnSpacing(" + index + ")");
        return getSpacing(index);
    }

    /**
     * 将分栏设置应用到当前文本范围
     */
    public void apply() {
        writeDebugLog("Column::apply");

        // Start and end are read when apply() runs, not when the Column was built.
        long begin = mrange.getStart();
        long end = mrange.getEnd();

        // Passes the start and the length rather than the end, e.g. start 10 and end 25 give
        // length 15.
        DocumentActions.applyStyleChange(mdoc.getEditorModel(), mColumn, begin, end - begin);
    }
}
