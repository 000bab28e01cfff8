/*
 * Pairs one ConditionalRule and a mode with the cell ranges it applies to; the dialog's edit
 * button reads one of these from RuleListPanel.getSelectedEntry. The ranges Vector is stored and
 * returned by reference, so addRect and addRange change the caller's vector. The other methods
 * derive values from the ranges: a union, the smallest start row and column, and a formula string.
 * clone builds a new instance from SheetUtils.deepCopy of the ranges and ConditionalRule.clone of
 * the rule.
 */
package emo.ss.formatrule;

import emo.doors.Anchored;
import emo.doors.CellRange;
import game.commonkit.SheetUtils;

import app.sheet.edit.AddressFormat;
import app.sheet.range.ConditionalRule;

import java.util.Vector;

/**
 * 实现一个选择对象的类。此对象包括选择区域和应用到此选择区域
 * 的一套格式。此选择区域可以包括一个或者多个矩形单元格区域。
 */
public class RangeSelection implements Anchored
{
    /**
     * 定义一个无效的模式常量。
     */
    public static final int MODE_NONE = -1;

    /**
     * 定义零模式常量。
     */
    public static final int MODE_ZERO = 0;

    /**
     * 定义一模式常量。
     */
    public static final int MODE_ONE = 1;

    /**
     * 存储选择区域。
     */
    private Vector ranges;

    /**
     * 存储应用此选择区域的规则。
     */
    private ConditionalRule format;

    /**
     * 存储当前规则模式。
     */
    private int mode;

    /**
     * 构造一个 <code>RangeSelection</code> 实例。
     */
    public RangeSelection(Vector ranges, ConditionalRule format, int mode)
    {
        this.ranges = ranges;
        this.format = format;
        this.mode = mode;
    }

    /**
     * 取得规则。
     */
    public ConditionalRule getFormat()
    {
        return format;
    }

    /**
     * 更新规则对象。
     *
     * @param format 新的规则对象。
     */
    protected void setFormat(ConditionalRule format)
    {
        this.format = format;
    }

    /**
     * 返回一个合并后的单元格区域，此区域包括此选择区域中指定的全部单元格区域。
     *
     * @return 一个 <code>CellRange</code> 对象，此对象表示合并后的单元格区域。
     */
    public CellRange mergeRanges()
    {
        // Needs at least one range, because elementAt(0) on an empty Vector throws
        // ArrayIndexOutOfBoundsException. Each further range is folded in with CellRange.union.
        CellRange merge = (CellRange) ranges.elementAt(0);
        for (int i = 1; i < ranges.size(); i++)
        {
            merge = merge.union((CellRange) ranges.elementAt(i));
        }
        return merge;
    }

    /**
     * 取得最小的行索引。
     */
    public int getMinRow()
    {
        // Empty ranges return Integer.MAX_VALUE. getMinRow and getMinCol can take their values
        // from different ranges.
        int row = Integer.MAX_VALUE;
        for (CellRange range : (Vector<CellRange>) ranges)
        {
            if (range.getStartRow() < row)
            {
                row = range.getStartRow();
            }
        }
        return row;
    }

    /**
     * 取得最小的列索引。
     */
    public int getMinCol()
    {
        int col = Integer.MAX_VALUE;
        for (CellRange range : (Vector<CellRange>) ranges)
        {
            if (range.getStartColumn() < col)
            {
                col = range.getStartColumn();
            }
        }
        return col;
    }

    /**
     * 返回此选择所包括的 <code>CellRange</code> 对象列表。
     *
     * @return 一个包含一个或多个 <code>CellRange</code> 对象的 <code>Vector</code> 向量。
     */
    public Vector getRanges()
    {
        return ranges;
    }

    /**
     * 更新其选择区域。
     *
     * @param ranges 其选择区域由一个或多个矩形区域构成。
     */
    public void setRanges(Vector ranges)
    {
        this.ranges = ranges;
    }

    /**
     * 设置其格式规则的标志。
     */
    protected void applyFormatFlag(boolean isForFormula)
    {
        // format must not be null here.
        format.setFormulaFlag(isForFormula);
    }

    /**
     * 将指定矩形范围添加到现有选择中。
     *
     * @param topRow     矩形区域的最顶层行索引。
     * @param leftColumn 矩形区域的最左列索引。
     * @param bottomRow  矩形区域的最底层行索引。
     * @param rightColumn 矩形区域的最右列索引。
     */
    public void addRect(int topRow, int leftColumn, int bottomRow, int rightColumn)
    {
        // Nothing is added when an existing range contains the rectangle. Existing ranges that the
        // new rectangle would contain are kept as they are.
        boolean exists = false;
        for (CellRange range : (Vector<CellRange>) ranges)
        {
            exists = range.contains(topRow, leftColumn, bottomRow, rightColumn);
            if (exists)
            {
                break;
            }
        }
        if (!exists)
        {
            ranges.add(new CellRange(topRow, leftColumn, bottomRow, rightColumn));
        }
    }

    /**
     * 将指定的单元格区域添加到选择中。
     *
     * @param range 表示要添加的单元格区域的 <code>CellRange</code> 对象。
     */
    public void addRange(CellRange range)
    {
        boolean exists = false;
        for (CellRange item : (Vector<CellRange>) ranges)
        {
            exists = item.contains(range);
            if (exists)
            {
                break;
            }
        }
        if (!exists)
        {
            ranges.add(range);
        }
    }

    /**
     * 取得当前选择的应用于此条件的格式范围的公式形式的字符串。
     *
     * @return 表示当前选择的范围公式的字符串。
     */
    protected String toFormula(String sheet)
    {
        // Starts with "=", and adds the quoted sheet name and "!" once, before the first range,
        // when a name is given. Each range is formatted by AddressFormat, and the ranges are
        // separated by commas, so two ranges on sheet S1 give "='S1'!" followed by two addresses
        // joined by ",".
        StringBuffer buffer = new StringBuffer("=");
        if (sheet != null && sheet.length() > 0)
        {
            buffer.append("'").append(sheet).append("'!");
        }

        int count = ranges.size();
        CellRange range;
        for (int i = 0; i < count; i++)
        {
            range = (CellRange) ranges.get(i);
            buffer.append(
                    AddressFormat.format(range.getStartRow(), range.getStartColumn(), range.getEndRow(), range.getEndColumn()));
            if (count > 1 && i < count - 1)
            {
                buffer.append(",");
            }
        }
        return buffer.toString();
    }

    /**
     * 设置规则模式。
     */
    protected void setMode(int mode)
    {
        // Values outside MODE_NONE..MODE_ONE are ignored without error. The constructor does no
        // such check.
        if (mode < MODE_NONE || mode > MODE_ONE)
        {
            return;
        }
        this.mode = mode;
    }

    /**
     * 返回规则模式。
     */
    public int getMode()
    {
        return mode;
    }

    /**
     * 取得此对象的副本。
     */
    public Object clone()
    {
        Vector rangesClone = (Vector) SheetUtils.deepCopy(ranges);
        // Fails with NullPointerException when format is null. The mode is passed to the copy
        // unchanged.
        ConditionalRule formatClone = (ConditionalRule) format.clone();
        RangeSelection sel = new RangeSelection(rangesClone, formatClone, mode);
        return sel;
    }
}
