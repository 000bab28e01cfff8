/*
 * Exposes a rectangular block of table cells, held as a CellRangeModel, as a scripting object
 * whose properties read and write formatting on the host table. Many public methods only hand the
 * call to invoke with the name and parameter types of a matching Impl method, which does the work.
 * Other getters, such as getBorders and the padding and width getters, work directly. The
 * formatting properties read the four bounds of mcellrange, ask mTable.selectRange for a
 * Selection2 over startRow, startColumn, endRow, endColumn, then set or read one attribute on it.
 * Padding and height lengths go in as points stored as pixels and come back as points rounded to
 * two decimals, while widths convert only when isFirstEditable is true.
 */
package vba.word;

import tools.word.model.BorderAttributes;
import tools.word.model.Host;
import engine.text.model.CellRangeModel;
import engine.doc.table.Selection2;
import engine.text.model.SelectionHost;
import app.sheet.ops.SelectionRange;
import app.sheet.ops.TableView;

import vba.office.OfficeBaseImpl;
import vba.office.Utilities;

/**
 * Implements IMTable by exposing the host and range it was built on; the table field keeps the
 * owning Table so that derived Column, Row, Rows and Range objects share it.
 */
public class Cell extends OfficeBaseImpl
    implements IMTable
{

    /**
     * The host is taken from the range itself, so cellrange must not be null; table is kept apart
     * from the two objects handed to the base class.
     */
    public Cell(Object obj, Object obj1, CellRangeModel cellrange, Table table)
    {
        super(obj, obj1);
        mcellrange = cellrange;
        mTable = cellrange.getHost();
        this.table = table;
    }

    @Override
    public SelectionHost getMTable()
    {
        return (SelectionHost)invoke(this, "getMTableImpl", null, null);
    }

    public SelectionHost getMTableImpl()
    {
        writeLog("Cell::getMTable");
        return mTable;
    }

    @Override
    public CellRangeModel getMRange()
    {
        return (CellRangeModel)invoke(this, "getMRangeImpl", null, null);
    }

    public CellRangeModel getMRangeImpl()
    {
        writeLog("Cell::getMRange");
        return mcellrange;
    }

    public void autoSum()
    {
        invoke(this, "autoSumImpl", null, null);
    }

    public void autoSumImpl()
    {
        writeLog("Cell::autoSum");
    }

    /**
     * Reads the border attributes of the whole block and returns null, rather than an empty
     * Borders, when the selection reports no condition.
     */
    public Borders getBorders()
    {
        writeLog("Cell::getBorders");
        int i = mcellrange.getStartRow();
        int j = mcellrange.getEndRow();
        int k = mcellrange.getStartColumn();
        int l = mcellrange.getEndColumn();
        BorderAttributes borderset = mTable.selectRange(i, k, j, l).getCondition();
        if(borderset != null)
            return new Borders((Application)getApplication(), this, borderset);
        else
            return null;
    }

    /**
     * Boxes the float and names Float.TYPE so that invoke targets setBottomPaddingImpl(float).
     */
    public void setBottomPadding(float f)
    {
        invoke(this, "setBottomPaddingImpl", new Class[] {
            Float.TYPE
        }, new Object[] {
            Float.valueOf(f)
        });
    }

    /**
     * Converts the point value to pixels, clears the blank-range flag over the block with
     * setBlankRange(false, ...), then writes with setShadowValues; the left, right and top padding
     * setters use the same order. getBottomPadding reads through getCharSpacingIn.
     */
    public void setBottomPaddingImpl(float f)
    {
        writeLog((new StringBuilder("Cell::setBottomPadding(")).append(f).append(")").toString());
        int i = mcellrange.getStartRow();
        int j = mcellrange.getEndRow();
        int k = mcellrange.getStartColumn();
        int l = mcellrange.getEndColumn();
        Selection2 cellselection = mTable.selectRange(i, k, j, l);
        f = Utilities.pointToFloatPixel(f);
        cellselection.setBlankRange(false, i, k, j, l);
        cellselection.setShadowValues(f, i, k, j, l);
    }

    public double getBottomPadding()
    {
        writeLog("Cell::getBottomPadding");
        int i = mcellrange.getStartRow();
        int j = mcellrange.getEndRow();
        int k = mcellrange.getStartColumn();
        int l = mcellrange.getEndColumn();
        // The pixel value is converted to points, rounded to two decimals by WPUtil.round and
        // narrowed to float, so the returned double carries only float precision.
        return (float)WPUtil.round(Utilities.pixelToPoint(mTable.selectRange(i, k, j, l).getCharSpacingIn(i, k, j, l)), 2);
    }

    public Column getColumn()
    {
        writeLog("Cell::getColumn");
        checkIsNull();
        SelectionHost selectionhost = mcellrange.getHost();
        int i = mcellrange.getStartColumn();
        // countUnlockedCells(i) minus one is taken as the last row index; for example a count of 5
        // for column 2 gives rows 0 to 4 of column 2.
        int j = selectionhost.countUnlockedCells(i) - 1;
        // After the host and its duplicate, SelectionRange takes start row, start column, end row,
        // end column, the same order getNext uses.
        SelectionRange selectionrange = new SelectionRange(selectionhost, selectionhost.duplicate(), 0, i, j, i);
        // Columns is built from the table field, not from the parent.
        Columns columns = new Columns((Application)getApplication(), table.getMTable(), mcellrange, table);
        return new Column(getApplication(), this, selectionrange, columns, table);
    }

    public int getColumnIndex()
    {
        writeLog("Cell::getColumnIndex");
        checkIsNull();
        // 1-based: start column 0 reports 1, and a multi-column block reports its leftmost column.
        return 1 + mcellrange.getStartColumn();
    }

    public void delete(int i)
    {
        // Both delete overloads declare Object.class, so each reaches the single
        // deleteImpl(Object).
        invoke(this, "deleteImpl", new Class[] {
            Object.class
        }, new Object[] {
            Integer.valueOf(i)
        });
    }

    public void delete(Object obj)
    {
        invoke(this, "deleteImpl", new Class[] {
            Object.class
        }, new Object[] {
            obj
        });
    }

    public void deleteImpl(Object obj)
    {
        writeLog((new StringBuilder("Cell::delete(")).append(obj).append(")").toString());
        int i = 0;
        // Any non-Number argument, null included, leaves the option at 0.
        if(obj instanceof Number)
            i = ((Number)obj).intValue();
        // Integer.MAX_VALUE is also folded to 0, so delete(Integer.MAX_VALUE) acts like delete(0).
        if(i == 0x7fffffff)
            i = 0;
        int j = mcellrange.getStartRow();
        int k = mcellrange.getEndRow();
        int l = mcellrange.getStartColumn();
        int i1 = mcellrange.getEndColumn();
        // The option comes first, then startRow, startColumn, endRow, endColumn.
        mTable.formatTableProperty(i, j, l, k, i1);
    }

    public void setFitText(boolean flag)
    {
        invoke(this, "setFitTextImpl", new Class[] {
            Boolean.TYPE
        }, new Object[] {
            Boolean.valueOf(flag)
        });
    }

    /**
     * Writes the flag with setProtectRange and then calls applyChanges, which the padding setters
     * do not do; isFitText reads through isBoldIn.
     */
    public void setFitTextImpl(boolean flag)
    {
        writeLog((new StringBuilder("Cell::setFitText(")).append(flag).append(")").toString());
        int i = mcellrange.getStartRow();
        int j = mcellrange.getEndRow();
        int k = mcellrange.getStartColumn();
        int l = mcellrange.getEndColumn();
        Selection2 cellselection = mTable.selectRange(i, k, j, l);
        cellselection.setProtectRange(flag, i, k, j, l);
        cellselection.applyChanges();
    }

    public boolean isFitText()
    {
        writeLog("Cell::isFitText");
        int i = mcellrange.getStartRow();
        int j = mcellrange.getEndRow();
        int k = mcellrange.getStartColumn();
        int l = mcellrange.getEndColumn();
        return mTable.selectRange(i, k, j, l).isBoldIn(i, k, j, l);
    }

    public void formula(String s, String s1)
    {
        invoke(this, "formulaImpl", new Class[] {
            Object.class, Object.class
        }, new Object[] {
            s, s1
        });
    }

    public void formula(Object obj, Object obj1)
    {
        invoke(this, "formulaImpl", new Class[] {
            Object.class, Object.class
        }, new Object[] {
            obj, obj1
        });
    }

    public void formulaImpl(String s, String s1)
    {
        writeLog((new StringBuilder("Cell::formula(")).append(s).append(",").append(s1).append(")").toString());
    }

    public void setHeight(float f)
    {
        invoke(this, "setHeightImpl", new Class[] {
            Float.TYPE
        }, new Object[] {
            Float.valueOf(f)
        });
    }

    public void setHeightImpl(float f)
    {
        writeLog((new StringBuilder("Cell::setHeight(")).append(f).append(")").toString());
        int i = mcellrange.getStartRow();
        int j = mcellrange.getEndRow();
        int k = mcellrange.getStartColumn();
        int l = mcellrange.getEndColumn();
        f = Utilities.pointToFloatPixel(f);
        // setValueAt receives only the start row index, and getHeight reads the same start row
        // back.
        mTable.selectRange(i, k, j, l).setValueAt(f, i);
    }

    public double getHeight()
    {
        writeLog("Cell::getHeight");
        int i = mcellrange.getStartRow();
        int j = mcellrange.getEndRow();
        int k = mcellrange.getStartColumn();
        int l = mcellrange.getEndColumn();
        return (float)WPUtil.round(Utilities.pixelToPoint(mTable.selectRange(i, k, j, l).getValueAt(i)), 2);
    }

    public void setHeightRule(int i)
    {
        invoke(this, "setHeightRuleImpl", new Class[] {
            Integer.TYPE
        }, new Object[] {
            Integer.valueOf(i)
        });
    }

    /**
     * Maps the rule onto one flag: 2 sets it and any other value clears it, so getHeightRule
     * reports 2 or 1 and a rule of 0 or 3 reads back as 1.
     */
    public void setHeightRuleImpl(int i)
    {
        writeLog((new StringBuilder("Cell::setHeightRule(")).append(i).append(")").toString());
        int j = mcellrange.getStartRow();
        int k = mcellrange.getEndRow();
        int l = mcellrange.getStartColumn();
        int i1 = mcellrange.getEndColumn();
        mTable.selectRange(j, l, k, i1).setFirstFlag(i == 2);
    }

    public int getHeightRule()
    {
        writeLog("Cell::getHeightRule");
        int i = mcellrange.getStartRow();
        int j = mcellrange.getEndRow();
        int k = mcellrange.getStartColumn();
        int l = mcellrange.getEndColumn();
        return mTable.selectRange(i, k, j, l).isFirstFlagged() ? 2 : 1;
    }

    public void setID(String s)
    {
        invoke(this, "setIDImpl", new Class[] {
            String.class
        }, new Object[] {
            s
        });
    }

    public void setIDImpl(String s)
    {
        writeLog((new StringBuilder("Cell::setID(")).append(s).append(")").toString());
    }

    public String getID()
    {
        return (String)invoke(this, "getIDImpl", null, null);
    }

    public String getIDImpl()
    {
        writeLog("Cell::getID");
        return "";
    }

    public void setLeftPadding(double d)
    {
        invoke(this, "setLeftPaddingImpl", new Class[] {
            Double.TYPE
        }, new Object[] {
            Double.valueOf(d)
        });
    }

    /**
     * The double is narrowed to float before conversion; the value is written with
     * setPaddingValues and read back by getLeftPadding through getIndentIn.
     */
    public void setLeftPaddingImpl(double d)
    {
        writeLog((new StringBuilder("Cell::setLeftPadding(")).append(d).append(")").toString());
        int i = mcellrange.getStartRow();
        int j = mcellrange.getEndRow();
        int k = mcellrange.getStartColumn();
        int l = mcellrange.getEndColumn();
        Selection2 cellselection = mTable.selectRange(i, k, j, l);
        float f = Utilities.pointToFloatPixel((float)d);
        cellselection.setBlankRange(false, i, k, j, l);
        cellselection.setPaddingValues(f, i, k, j, l);
    }

    public double getLeftPadding()
    {
        writeLog("Cell::getLeftPadding");
        int i = mcellrange.getStartRow();
        int j = mcellrange.getEndRow();
        int k = mcellrange.getStartColumn();
        int l = mcellrange.getEndColumn();
        return (float)WPUtil.round(Utilities.pixelToPoint(mTable.selectRange(i, k, j, l).getIndentIn(i, k, j, l)), 2);
    }

    public void merge(Cell cell)
    {
        invoke(this, "mergeImpl", new Class[] {
            Cell.class
        }, new Object[] {
            cell
        });
    }

    public void mergeImpl(Cell cell)
    {
        writeLog((new StringBuilder("Cell::merge(")).append(cell).append(")").toString());
        int i = mcellrange.getStartRow();
        int j = mcellrange.getEndRow();
        int k = mcellrange.getStartColumn();
        int l = mcellrange.getEndColumn();
        // Reads the other cell's private range directly, so a null cell throws
        // NullPointerException here.
        CellRangeModel cellrange = cell.mcellrange;
        int i1 = cellrange.getStartRow();
        int j1 = cellrange.getEndRow();
        int k1 = cellrange.getStartColumn();
        int l1 = cellrange.getEndColumn();
        // The merged block is the bounding box of both ranges; this cell at row 1, column 1 and
        // the other at row 2, column 3 give rows 1 to 2 and columns 1 to 3.
        i = Math.min(i, i1);
        k = Math.min(k, k1);
        j = Math.max(j, j1);
        l = Math.max(l, l1);
        mTable.applyTableProperty(i, k, j, l);
    }

    /**
     * Returns 1 plus one for each non-null host in the chain of duplicate() calls starting at
     * mTable. If mTable.duplicate() returns null the level is 1; if it returns a host whose own
     * duplicate() is null the level is 2. The loop ends only when the chain reaches null.
     */
    public int getNestingLevel()
    {
        writeLog("Cell::getNestingLevel");
        int i = 1;
        SelectionHost selectionhost;
        for(selectionhost = mTable.duplicate(); selectionhost != null;)
        {
            i++;
            selectionhost = selectionhost.duplicate();
        }

        return i;
    }

    public Cell getNext()
    {
        int i = mcellrange.getStartRow();
        int j = mcellrange.getEndRow();
        int k = mcellrange.getStartColumn();
        int l = mcellrange.getEndColumn();
        int i1 = mTable.getModel().getColumnCount();
        int j1 = mTable.getTableRowCount();
        // Only a single-cell range has a neighbour; any block covering more than one row or column
        // returns null.
        if(i != j || k != l)
            return null;
        // past the last column, continue at the first column of the next row
        int k1 = k + 1 >= i1 ? j + 1 : j;
        // Stepping past the last row ends the walk: with 3 columns and 2 rows, cell (0,2) moves to
        // (1,0), while cell (1,2) would need row 2 and returns null.
        if(k1 >= j1)
            return null;
        // The column wraps to 0 exactly when the row advanced above.
        int l1 = l + 1 >= i1 ? 0 : l + 1;
        SelectionRange selectionrange = new SelectionRange(mTable, mTable.duplicate(), k1, l1, k1, l1);
        Object obj = getParent();
        // The new cell keeps the same parent. Under a Document, the Table is looked up by the
        // host's sheet index, and a null item gives a null result.
        if(obj instanceof Table)
            return new Cell(getApplication(), getParent(), selectionrange, (Table)obj);
        if(obj instanceof Document)
        {
            Table table = ((Document)obj).getTables().item(mTable.getSheetIndex());
            if(table != null)
                return new Cell(getApplication(), getParent(), selectionrange, table);
        }
        // Any other parent type yields null.
        return null;
    }

    public void setPreferredWidth(double d)
    {
        invoke(this, "setPreferredWidthImpl", new Class[] {
            Double.TYPE
        }, new Object[] {
            Double.valueOf(d)
        });
    }

    public void setPreferredWidthImpl(double d)
    {
        writeLog((new StringBuilder("Cell::setPreferredWidth(")).append(d).append(")").toString());
        int i = mcellrange.getStartRow();
        int j = mcellrange.getEndRow();
        int k = mcellrange.getStartColumn();
        int l = mcellrange.getEndColumn();
        Selection2 cellselection = mTable.selectRange(i, k, j, l);
        // Conversion to pixels applies only when isFirstEditable is true; otherwise the number is
        // stored unchanged, and getPreferredWidth applies the same test on the way back.
        float f = cellselection.isFirstEditable() ? Utilities.pointToFloatPixel((float)d) : (float)d;
        cellselection.setRect(f, i, k, j, l);
    }

    public double getPreferredWidth()
    {
        writeLog("Cell::getPreferredWidth");
        int i = mcellrange.getStartRow();
        int j = mcellrange.getEndRow();
        int k = mcellrange.getStartColumn();
        int l = mcellrange.getEndColumn();
        Selection2 cellselection = mTable.selectRange(i, k, j, l);
        float f = cellselection.getShadowIn(i, k, j, l);
        if(cellselection.isFirstEditable())
            f = (float)WPUtil.round(Utilities.pixelToPoint(f), 2);
        return f;
    }

    public void setPreferredWidthType(int i)
    {
        invoke(this, "setPreferredWidthTypeImpl", new Class[] {
            Integer.TYPE
        }, new Object[] {
            Integer.valueOf(i)
        });
    }

    public void setPreferredWidthTypeImpl(int i)
    {
        writeLog((new StringBuilder("Cell::setPreferredWidthType(")).append(i).append(")").toString());
        int j = mcellrange.getStartRow();
        int k = mcellrange.getEndRow();
        int l = mcellrange.getStartColumn();
        int i1 = mcellrange.getEndColumn();
        // Type 3 calls setLock(true) and every other value setLock(false); getPreferredWidthType
        // derives 3 or 2 from isFirstEditable, so it never reports another value.
        mTable.selectRange(j, l, k, i1).setLock(i == 3);
    }

    public int getPreferredWidthType()
    {
        writeLog("Cell::getPreferredWidthType");
        int i = mcellrange.getStartRow();
        int j = mcellrange.getEndRow();
        int k = mcellrange.getStartColumn();
        int l = mcellrange.getEndColumn();
        return mTable.selectRange(i, k, j, l).isFirstEditable() ? 3 : 2;
    }

    public Cell getPrevious()
    {
        int i = mcellrange.getStartRow();
        int j = mcellrange.getEndRow();
        int k = mcellrange.getStartColumn();
        int l = mcellrange.getEndColumn();
        int i1 = mTable.getModel().getColumnCount();
        // As in getNext, only a single-cell range has a previous cell.
        if(i != j || k != l)
            return null;
        // before the first column, continue at the last column of the previous row
        int j1 = k - 1 < 0 ? j - 1 : j;
        // With 3 columns, cell (1,0) moves to (0,2), and cell (0,0) returns null because the row
        // would be -1.
        if(j1 < 0)
            return null;
        int k1 = l - 1 < 0 ? i1 - 1 : l - 1;
        SelectionRange selectionrange = new SelectionRange(mTable, mTable.duplicate(), j1, k1, j1, k1);
        // The parent is cast straight to Table and passed as the table too, while getNext also
        // checks for a Document parent.
        return new Cell(getApplication(), getParent(), selectionrange, (Table)getParent());
    }

    /**
     * The text range is found from the start and end keys of the top-left cell only, through the
     * editor of the table.
     */
    public Range getRange()
    {
        writeLog("Cell::getRange");
        checkIsNull();
        SelectionHost selectionhost = mcellrange.getHost();
        int i = mcellrange.getStartRow();
        int j = mcellrange.getStartColumn();
        long l = selectionhost.getCellStart(i, j);
        long l1 = selectionhost.getCellEnd(i, j);
        // The two offsets bound the top-left cell's content; the Range is tied to the table field,
        // not the parent.
        Host host = mTable.getEditor().createRange(l, l1);
        return new Range(getApplication(), table, host);
    }

    /**
     * Throws NullPointerException when mcellrange is null; called first by the index, column, row
     * and range methods.
     */
    private void checkIsNull()
    {
        if(mcellrange == null)
            throw new NullPointerException();
        else
            return;
    }

    public Row getRow()
    {
        writeLog("Cell::getRow");
        checkIsNull();
        SelectionHost selectionhost = mcellrange.getHost();
        Object obj = getParent();
        Table table;
        int i;
        int j;
        SelectionRange selectionrange;
        Rows rows;
        // The local table, taken from the parent, shadows the field; this.table below is the field
        // given to the constructor.
        if(obj instanceof Table)
            table = (Table)obj;
        else
        if(obj instanceof Document)
            table = ((Document)obj).getTables().item(selectionhost.getSheetIndex());
        else
            return null;
        i = mcellrange.getStartRow();
        // getRowEnd(i) is used as the last column index, so the range spans columns 0 to that
        // index of the start row.
        j = selectionhost.getRowEnd(i);
        selectionrange = new SelectionRange(selectionhost, selectionhost.duplicate(), i, 0, i, j);
        // Rows receives the field's host twice, along with this cell's range.
        rows = new Rows((Application)getApplication(), this.table.getMTable(), mcellrange, this.table.getMTable(), this.table);
        return new Row(getApplication(), table, selectionrange, mTable, rows, this.table);
    }

    public int getRowIndex()
    {
        writeLog("Cell::getRowIndex");
        checkIsNull();
        // 1-based like getColumnIndex: start row 0 reports 1.
        return 1 + mcellrange.getStartRow();
    }

    public void select()
    {
        invoke(this, "selectImpl", null, null);
    }

    /**
     * Calls selectRange over the block and discards the returned Selection2.
     */
    public void selectImpl()
    {
        writeLog("Cell::select");
        int i = mcellrange.getStartRow();
        int j = mcellrange.getEndRow();
        int k = mcellrange.getStartColumn();
        int l = mcellrange.getEndColumn();
        mTable.selectRange(i, k, j, l);
    }

    public void setHeight(float f, int i)
    {
        // Declares Object.class and Integer.TYPE so the call reaches setHeightImpl(Object, int)
        // and not the one-argument setHeightImpl(float).
        invoke(this, "setHeightImpl", new Class[] {
            Object.class, Integer.TYPE
        }, new Object[] {
            Float.valueOf(f), Integer.valueOf(i)
        });
    }

    public void setHeight(Object obj, int i)
    {
        invoke(this, "setHeightImpl", new Class[] {
            Object.class, Integer.TYPE
        }, new Object[] {
            obj, Integer.valueOf(i)
        });
    }

    public void setHeightImpl(Object obj, int i)
    {
        writeLog((new StringBuilder("Cell::setHeight(")).append(obj).append(",").append(i).append(")").toString());
        float f = 0.0F;
        // A non-Number height, null included, becomes 0 before conversion.
        if(obj instanceof Number)
            f = ((Number)obj).floatValue();
        int j = mcellrange.getStartRow();
        int k = mcellrange.getEndRow();
        int l = mcellrange.getStartColumn();
        int i1 = mcellrange.getEndColumn();
        Selection2 cellselection = mTable.selectRange(j, l, k, i1);
        f = Utilities.pointToFloatPixel(f);
        // The rule flag is set before the value goes to the start row, with the same mapping as
        // setHeightRuleImpl: 2 sets the flag, anything else clears it.
        cellselection.setFirstFlag(i == 2);
        cellselection.setValueAt(f, j);
    }

    public void setWidth(float f, int i)
    {
        invoke(this, "setWidthImpl", new Class[] {
            Float.TYPE, Integer.TYPE
        }, new Object[] {
            Float.valueOf(f), Integer.valueOf(i)
        });
    }

    public void setWidthImpl(float f, int i)
    {
        writeLog((new StringBuilder("Cell::setWidth(")).append(f).append(",").append(i).append(")").toString());
        int j = mcellrange.getStartRow();
        int k = mcellrange.getEndRow();
        int l = mcellrange.getStartColumn();
        int i1 = mcellrange.getEndColumn();
        Selection2 cellselection = mTable.selectRange(j, l, k, i1);
        // The condition is true for every rule except 2, so only rule 2 passes false to
        // setHiddenRange.
        cellselection.setHiddenRange(i == 0 || i != 2, j, l, k, i1);
        // As in setPreferredWidthImpl, conversion to pixels depends on isFirstEditable, read here
        // after setHiddenRange has run.
        float f1 = cellselection.isFirstEditable() ? Utilities.pointToFloatPixel(f) : f;
        cellselection.setRect(f1, j, l, k, i1);
    }

    /**
     * Wraps the cell format of the whole block in a new Shading on each call.
     */
    public Shading getShading()
    {
        writeLog("Cell::getShading");
        int i = mcellrange.getStartRow();
        int j = mcellrange.getEndRow();
        int k = mcellrange.getStartColumn();
        int l = mcellrange.getEndColumn();
        Selection2 cellselection = mTable.selectRange(i, k, j, l);
        return new Shading(getApplication(), this, cellselection.getCellFormat());
    }

    public void split(int i, int j)
    {
        invoke(this, "splitImpl", new Class[] {
            Object.class, Object.class
        }, new Object[] {
            Integer.valueOf(i), Integer.valueOf(j)
        });
    }

    public void split(Object obj, Object obj1)
    {
        invoke(this, "splitImpl", new Class[] {
            Object.class, Object.class
        }, new Object[] {
            obj, obj1
        });
    }

    public void splitImpl(Object obj, Object obj1)
    {
        writeLog((new StringBuilder("Cell::split(")).append(obj).append(",").append(obj1).append(")").toString());
        int i = 0;
        int j = 0;
        // Non-Number arguments stay at 0, while Integer.MAX_VALUE becomes 1;
        // split(Integer.MAX_VALUE, 3) reaches fillRegion as 1 and 3.
        if(obj instanceof Number)
            i = ((Number)obj).intValue();
        if(obj1 instanceof Number)
            j = ((Number)obj1).intValue();
        if(i == 0x7fffffff)
            i = 1;
        if(j == 0x7fffffff)
            j = 1;
        int k = mcellrange.getStartRow();
        int l = mcellrange.getEndRow();
        int i1 = mcellrange.getStartColumn();
        int j1 = mcellrange.getEndColumn();
        // fillRegion gets false, the two counts, then startRow, startColumn, endRow, endColumn.
        mTable.fillRegion(false, i, j, k, i1, l, j1);
    }

    public Tables getTables()
    {
        writeLog("Cell::getTables");
        // Built once and cached in tables, from the top-left cell's start and end offsets through
        // a TableView on the table's editor; later calls return that same object.
        if(tables == null)
        {
            long l = mTable.getCellStart(mcellrange.getStartRow(), mcellrange.getStartColumn());
            long l1 = mTable.getCellEnd(mcellrange.getStartRow(), mcellrange.getStartColumn());
            TableView tableview = new TableView(mTable.getEditor(), mTable, l, l1);
            tables = new Tables((Application)getApplication(), this, tableview);
        }
        return tables;
    }

    public void setVerticalAlignment(int i)
    {
        invoke(this, "setVerticalAlignmentImpl", new Class[] {
            Integer.TYPE
        }, new Object[] {
            Integer.valueOf(i)
        });
    }

    /**
     * The value goes to setRowRange without range checks, and getVerticalAlignment returns
     * whatever getIndexIn reports.
     */
    public void setVerticalAlignmentImpl(int i)
    {
        writeLog((new StringBuilder("Cell::setVerticalAlignment(")).append(i).append(")").toString());
        int j = mcellrange.getStartRow();
        int k = mcellrange.getEndRow();
        int l = mcellrange.getStartColumn();
        int i1 = mcellrange.getEndColumn();
        mTable.selectRange(j, l, k, i1).setRowRange(i, j, l, k, i1);
    }

    public int getVerticalAlignment()
    {
        writeLog("Cell::getVerticalAlignment");
        int i = mcellrange.getStartRow();
        int j = mcellrange.getEndRow();
        int k = mcellrange.getStartColumn();
        int l = mcellrange.getEndColumn();
        return mTable.selectRange(i, k, j, l).getIndexIn(i, k, j, l);
    }

    public void setRightPadding(double d)
    {
        invoke(this, "setRightPaddingImpl", new Class[] {
            Double.TYPE
        }, new Object[] {
            Double.valueOf(d)
        });
    }

    /**
     * Same sequence as the other padding setters, writing through setBorderValues; getRightPadding
     * reads getFirstSpacing, which takes no range bounds.
     */
    public void setRightPaddingImpl(double d)
    {
        writeLog((new StringBuilder("Cell::setRightPadding(")).append(d).append(")").toString());
        int i = mcellrange.getStartRow();
        int j = mcellrange.getEndRow();
        int k = mcellrange.getStartColumn();
        int l = mcellrange.getEndColumn();
        Selection2 cellselection = mTable.selectRange(i, k, j, l);
        float f = Utilities.pointToFloatPixel((float)d);
        cellselection.setBlankRange(false, i, k, j, l);
        cellselection.setBorderValues(f, i, k, j, l);
    }

    public double getRightPadding()
    {
        writeLog("Cell::getRightPadding");
        int i = mcellrange.getStartRow();
        int j = mcellrange.getEndRow();
        int k = mcellrange.getStartColumn();
        int l = mcellrange.getEndColumn();
        return (float)WPUtil.round(Utilities.pixelToPoint(mTable.selectRange(i, k, j, l).getFirstSpacing()), 2);
    }

    public void setTopPadding(double d)
    {
        invoke(this, "setTopPaddingImpl", new Class[] {
            Double.TYPE
        }, new Object[] {
            Double.valueOf(d)
        });
    }

    /**
     * Writes through setFontValues after clearing the blank range; getTopPadding reads
     * getFirstLevel.
     */
    public void setTopPaddingImpl(double d)
    {
        writeLog((new StringBuilder("Cell::setTopPadding(")).append(d).append(")").toString());
        int i = mcellrange.getStartRow();
        int j = mcellrange.getEndRow();
        int k = mcellrange.getStartColumn();
        int l = mcellrange.getEndColumn();
        Selection2 cellselection = mTable.selectRange(i, k, j, l);
        float f = Utilities.pointToFloatPixel((float)d);
        cellselection.setBlankRange(false, i, k, j, l);
        cellselection.setFontValues(f, i, k, j, l);
    }

    public double getTopPadding()
    {
        writeLog("Cell::getTopPadding");
        int i = mcellrange.getStartRow();
        int j = mcellrange.getEndRow();
        int k = mcellrange.getStartColumn();
        int l = mcellrange.getEndColumn();
        return (float)WPUtil.round(Utilities.pixelToPoint(mTable.selectRange(i, k, j, l).getFirstLevel()), 2);
    }

    public void setWidth(double d)
    {
        invoke(this, "setWidthImpl", new Class[] {
            Double.TYPE
        }, new Object[] {
            Double.valueOf(d)
        });
    }

    /**
     * Same conversion rule as setPreferredWidthImpl, writing through setRect; getWidth reads the
     * same getShadowIn value as getPreferredWidth.
     */
    public void setWidthImpl(double d)
    {
        writeLog((new StringBuilder("Cell::setWidth(")).append(d).append(")").toString());
        int i = mcellrange.getStartRow();
        int j = mcellrange.getEndRow();
        int k = mcellrange.getStartColumn();
        int l = mcellrange.getEndColumn();
        Selection2 cellselection = mTable.selectRange(i, k, j, l);
        float f = cellselection.isFirstEditable() ? Utilities.pointToFloatPixel((float)d) : (float)d;
        cellselection.setRect(f, i, k, j, l);
    }

    public double getWidth()
    {
        writeLog("Cell::getWidth");
        int i = mcellrange.getStartRow();
        int j = mcellrange.getEndRow();
        int k = mcellrange.getStartColumn();
        int l = mcellrange.getEndColumn();
        Selection2 cellselection = mTable.selectRange(i, k, j, l);
        float f = cellselection.getShadowIn(i, k, j, l);
        if(cellselection.isFirstEditable())
            f = (float)WPUtil.round(Utilities.pixelToPoint(f), 2);
        return f;
    }

    public void setWordWrap(boolean flag)
    {
        invoke(this, "setWordWrapImpl", new Class[] {
            Boolean.TYPE
        }, new Object[] {
            Boolean.valueOf(flag)
        });
    }

    /**
     * Writes with setLockedTextRange, then calls applyChanges; isWordWrap reads through
     * isItalicIn.
     */
    public void setWordWrapImpl(boolean flag)
    {
        writeLog((new StringBuilder("Cell::setWordWrap(")).append(flag).append(")").toString());
        int i = mcellrange.getStartRow();
        int j = mcellrange.getEndRow();
        int k = mcellrange.getStartColumn();
        int l = mcellrange.getEndColumn();
        Selection2 cellselection = mTable.selectRange(i, k, j, l);
        cellselection.setLockedTextRange(flag, i, k, j, l);
        cellselection.applyChanges();
    }

    public boolean isWordWrap()
    {
        writeLog("Cell::isWordWrap");
        int i = mcellrange.getStartRow();
        int j = mcellrange.getEndRow();
        int k = mcellrange.getStartColumn();
        int l = mcellrange.getEndColumn();
        return mTable.selectRange(i, k, j, l).isItalicIn(i, k, j, l);
    }

    private static final short clsid = 26;
    /**
     * Host table behind every operation, taken from the range in the constructor.
     */
    private SelectionHost mTable;
    /**
     * Bounds of this cell block; assigned only in the constructor.
     */
    private CellRangeModel mcellrange;
    /**
     * Table given to the constructor and passed on to the Column, Row, Rows and Range objects
     * built here.
     */
    private Table table;
    /**
     * Filled on the first getTables call and reused afterwards.
     */
    private Tables tables;

}
