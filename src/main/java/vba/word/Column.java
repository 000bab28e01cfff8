/*
 * Represents one column range of a table for macro callers, built from a CellRangeModel whose host
 * SelectionHost performs the edits. Most operations read the range's start and end rows and
 * columns and hand them to the host to select, delete, sort or fetch borders and shading. Width
 * and width-type settings go through the host's Selection2 at the range's start column. Mutators
 * and several getters forward by name through invoke to a matching Impl method, while getBorders,
 * getIndex, getNext and getPrevious run directly. getNext and getPrevious build neighbouring
 * columns from the host and its duplicate, sharing the same Columns and Table.
 */
package vba.word;

import tools.word.model.BorderAttributes;
import engine.text.model.CellRangeModel;
import engine.model.table.PageUpdateTask;
import engine.doc.table.Selection2;
import engine.text.model.SelectionHost;
import app.sheet.ops.SelectionRange;
import engine.sort.table.props.SortPropertiesAdapter;

import vba.office.OfficeBaseImpl;
import vba.office.Utilities;

public class Column extends OfficeBaseImpl implements IMTable {
    private static final short clsid = 31;
    /**
     * Range this column covers. Its host is read in the constructor, so it must be non-null there.
     */
    private CellRangeModel mcellrange;
    private SelectionHost mTable;
    /**
     * Owning collection. getIndex measures this column's position from the collection's start
     * column.
     */
    private Columns columns;
    /**
     * Stored apart from the base class so that Cells and getCells can pass them on.
     */
    private Object parent;
    private Object app;
    private Table table;

	@Override
	public SelectionHost getMTable() {
		return (SelectionHost) invoke(this, "getMTableImpl",null, null);
	}
	public SelectionHost getMTableImpl() {
		writeLog("Column::getMTable");
		return mTable;
	}
	@Override
	public CellRangeModel getMRange() {
		return (CellRangeModel) invoke(this, "getMRangeImpl",null, null);
	}
	public CellRangeModel getMRangeImpl() {
		writeLog("Column::getMRange");
		return mcellrange;
	}

    /**
     * mTable is taken from the range once, at construction.
     */
    public Column(Object app, Object parent, CellRangeModel mcellrange1, Columns columns, Table table) {
        super(app, parent);
        this.mcellrange = mcellrange1;
        this.parent = parent;
        this.app = app;
        this.mTable = this.mcellrange.getHost();
        this.columns = columns;
        this.table = table;
    }

     /***
     * 自适应列宽
     */
    public void autoFit() {
    	 // autoFitImpl only logs, so no width changes.
    	 this.invoke(this, "autoFitImpl",null,null);
    	 }
    public void autoFitImpl() {
		writeLog("Column::autoFit");

	}

    /**
     * 返回所有边框
     *
     * @return 所有边框
     */
    public Borders getBorders() {
        writeLog("Column::getBorders");
        // top and left hold the start and end rows, and right and bottom hold the start and end
        // columns. selectRange receives them in the order start row, start column, end row, end
        // column.
        int top = this.mcellrange.getStartRow();
        int left = this.mcellrange.getEndRow();
        int right = this.mcellrange.getStartColumn();
        int bottom = this.mcellrange.getEndColumn();
        final BorderAttributes border = this.mTable.selectRange(top, right, left, bottom)
                .getCondition();
        // A null border condition makes this method return null instead of a Borders object.
        if (border != null) {

            return new Borders((Application) getApplication(), this, border);
        }
        return null;
    }
    /**
     * 返回某列单元格对象
     *
     * @return 单元格对象集
     */
    public Cells Cells(){
    	 writeLog("Column::Cells");

        // Both Cells and getCells build a new Cells over the same range each call. They pass the
        // stored app and parent rather than this column, plus a fixed 2.
        return new Cells(app, parent, mcellrange, table,2);
    }
    public Cells getCells(){
   	 writeLog("Column::Cells");

       return new Cells(app, parent, mcellrange, table,2);
   }

    /**
     * 删除单元格
     */
    public void delete() {
        this.invoke(this, "deleteImpl",null, null);
    }
    public void deleteImpl() {
        writeLog("Column::delete");
        int top = this.mcellrange.getStartRow();
        int left = this.mcellrange.getEndRow();
        int right = this.mcellrange.getStartColumn();
        int bottom = this.mcellrange.getEndColumn();
        // Uses the same coordinate order as getBorders.
        this.mTable.deleteColumnRange(top, right, left, bottom);
    }

    /**
     * @return 返回此列在columns集合中的索引
     */
    public int getIndex() {
        writeLog("Column::getIndex");
        // The index is zero-based within the collection. For example, if the collection starts at
        // column 2 and this range starts at column 4, the result is 2.
        int begincol = this.columns.getMRange().getStartColumn();
        int col = this.mcellrange.getStartColumn();
        return col - begincol;
    }

    /**
     * @return 是否是第一列
     */
    public boolean isFirst() {
        writeLog("Column::isFirst");
        // Compares against table column 0, not the collection's start. A column that starts a
        // collection beginning at column 3 therefore reports false.
        if (this.mcellrange.getStartColumn() == 0) {
            return true;
        }
        return false;
    }

    /**
     * @return 是否是最后一列
     */
    public boolean isLast() {
        writeLog("Column::isLast");
        // True when the range ends at the model's last column. With 5 columns, that is end column
        // 4.
        if (this.mcellrange.getEndColumn() == this.mTable.getModel().getColumnCount() - 1) {
            return true;
        }
        return false;
    }

    /**
     * @return 此列的嵌套级别
     */
    public int getNestingLevel() {
        writeLog("Column::getNestingLevel");
        // Always returns 1.
        return 1;
    }

    /**
     * @return 包含当前列的右边相邻列，或没有相邻列则返回空
     */
    public Column getNext() {
        int top = this.mcellrange.getStartRow();
        int left = this.mcellrange.getEndRow();
        // The neighbour is built from the range's end column. In a 6-column table, range columns 1
        // to 3 give a new Column at column 4, and an end column of 5 gives null.
        int right = this.mcellrange.getEndColumn();
        if (right == this.mTable.getModel().getColumnCount() - 1) {
            return null;
        }
        return new Column(getApplication(), getParent(), new SelectionRange(
                this.mTable, this.mTable.duplicate(), top, right + 1, left, right + 1), this.columns, this.table);

    }

    /**
     * 设置首选列宽
     *
     *        首选的宽度，单位是磅
     */
    public void setPreferredWidth(double width) {
    	 this.invoke(this, "setPreferredWidthImpl",new Class[]{double.class},new Object[]{Double.valueOf(width)});
    	 }
    /**
     * Only when isFirstUnlocked is true is the point value converted to pixels. Otherwise the
     * number is stored as given. Only the range's start column is resized.
     */
    public void setPreferredWidthImpl(double width) {
        writeLog("Column::setPreferredWidth(" + width + ")");
        int col = mcellrange.getStartColumn();
        Selection2 selection = this.mTable.getSelection();
        if (selection.isFirstUnlocked()) {
            width = Utilities.pointToFloatPixel((float) width);
        }
        selection.setSizeAt((float) width, col);
    }

    /**
     * @return 获得首选列宽
     */
    public double getPreferredWidth() {
        return ((Double) invoke(this, "getPreferredWidthImpl",null,null)).doubleValue();
    }
    public double getPreferredWidthImpl() {
        writeLog("Column::getPreferredWidth");
        int col = mcellrange.getStartColumn();
        Selection2 selection = this.mTable.getSelection();
        // Reverses the setter: the stored size is turned into points and rounded to two places
        // with WPUtil.round only when isFirstUnlocked is true. Otherwise the raw size is returned.
        float w = selection.getSizeAt(col);
        if (selection.isFirstUnlocked()) {
            float ret = Utilities.pixelToPoint(w);
            ret = (float)WPUtil.round(ret, 2);
            return ret;
        }
        return (double) w;
    }

    /**
     * 设置首选列类型
     *
     *        首选列类型
     */
    public void setPreferredWidthType(int value) {
    	 this.invoke(this, "setPreferredWidthTypeImpl",new Class[]{int.class},new Object[]{Integer.valueOf(value)});
    	 }
    public void setPreferredWidthTypeImpl(int value) {

        writeLog("Column::setPreferredWidthType(" + value + ")");
        int col = mcellrange.getStartColumn();
        Selection2 selection = this.mTable.getSelection();
        // Only value 3 sets this flag true, and every other value sets it false.
        selection.setUnderlineAt(value == 3 ? true: false, col);
    }

    /**
     * @return 获得首选列类型
     */
    public int getPreferredWidthType() {
        return ((Integer) invoke(this, "getPreferredWidthTypeImpl",null,null)).intValue();
    }
    public int getPreferredWidthTypeImpl() {

        writeLog("Column::getPreferredWidthType");
        int col = mcellrange.getStartColumn();
        Selection2 selection = this.mTable.getSelection();
        // Maps isUnlockedAt for the start column to 3 when true and 2 otherwise.
        boolean type = selection.isUnlockedAt(col);
        if (type)
            return 3;
        return 2;
    }

    /**
     * @return 包含当前列的左边相邻列，或没有相邻列则返回null
     */
    public Column getPrevious() {
        int top = this.mcellrange.getStartRow();
        int left = this.mcellrange.getEndRow();
        // The neighbour is built from the range's start column, so a range starting at column 0
        // yields null.
        int right = this.mcellrange.getStartColumn();
        if (right == 0) {
            return null;
        }
        return new Column(getApplication(), getParent(), new SelectionRange(this.mTable,
                this.mTable.duplicate(), top, right - 1, left, right - 1), this.columns, this.table);
    }

    /**
     * 选择此列
     */
    public void select() {
    	 this.invoke(this, "selectImpl",null,null);
    	 }
    public void selectImpl() {
        writeLog("Column::select");
        int top = this.mcellrange.getStartRow();
        int left = this.mcellrange.getEndRow();
        int col1 = this.mcellrange.getStartColumn();
        int right = this.mcellrange.getEndColumn();
        // Selects the whole range, from start row and start column to end row and end column.
        this.mTable.selectArea(top, col1, left, right);
    }

    /**
     * 设置列宽
     *
     * @param width
     *            列宽度
     * @param rulerStyle
     *            标尺样式
     */
    public void setWidth(double width, int rulerStyle) {
    	 this.invoke(this, "setWidthImpl",new Class[]{double.class,int.class},new Object[]{Double.valueOf(width),Integer.valueOf(rulerStyle)});
    	 }
    public void setWidthImpl(double width, int rulerStyle) {

        writeLog("Column::setWidth(" + width + "," + rulerStyle + ")");
        int col = mcellrange.getStartColumn();
        Selection2 selection = this.mTable.getSelection();
        // rulerStyle 2 clears the column flag and any other value sets it, before the width is
        // applied as in setPreferredWidthImpl.
        if (rulerStyle == 2)
            selection.setUnderlineAt(false, col);
        else
            selection.setUnderlineAt(true, col);
        if (selection.isFirstUnlocked()) {
            width = Utilities.pointToFloatPixel((float) width);
        }
        selection.setSizeAt((float) width, col);
    }

    public Shading getShading() {
        writeLog("Column::getShading");
        int top = this.mcellrange.getStartRow();
        int left = this.mcellrange.getEndRow();
        int right = this.mcellrange.getStartColumn();
        int bottom = this.mcellrange.getEndColumn();
        // Uses the same coordinate order as getBorders and wraps the selected range's cell format.
        return new Shading(getApplication(), this, this.mTable.selectRange(top, right, left, bottom)
                .getCellFormat());
    }

    /**
     * 列排序
     *
     * @param exclusiveheader
     *            排序中是否排除标题
     * @param sortKey
     *            排序条件
     * @param sortKeyType
     *            排序类型
     * @param mortorder
     *            排序规则
     * @param firstType
     *            第二关键字类型
     * @param mordor
     *            规则
     * @param secondType
     *            第三关键字类型
     * @param mordor2
     *            规则
     * @param caseSensitive
     *            是否大小写敏感
     * @param language
     *            排序语言
     */
    public void sort(boolean exclusiveheader, int sortKey,
			int sortKeyType, boolean mortorder, boolean firstType,
			boolean mordor, boolean secondType, boolean mordor2 ,
			boolean caseSensitive, int language) {
   	 // Boxes each primitive so the call matches sortImpl's all-Object signature, sharing one path
   	 // with the Object overload.
   	 this.invoke(this, "sortImpl",new Class[]{
   			 Object.class,Object.class,Object.class,Object.class,Object.class,
   			 Object.class,Object.class,Object.class,Object.class,Object.class},
   			 new Object[]{Boolean.valueOf(exclusiveheader),Integer.valueOf(sortKey),Integer.valueOf(sortKeyType)
   			 ,Boolean.valueOf(mortorder),Boolean.valueOf(firstType),Boolean.valueOf(mordor),Boolean.valueOf(secondType)
   			 ,Boolean.valueOf(mordor2),Boolean.valueOf(caseSensitive),Integer.valueOf(language)});}
    public void sort(Object exclusiveheader, Object sortKey,
			Object sortKeyType, Object mortorder, Object firstType,
			Object mordor, Object secondType, Object mordor2 ,
			Object caseSensitive, Object language) {
 	 this.invoke(this, "sortImpl",new Class[]{
 			 Object.class,Object.class,Object.class,Object.class,Object.class,
 			 Object.class,Object.class,Object.class,Object.class,Object.class},
 			 new Object[]{exclusiveheader,sortKey,sortKeyType,mortorder,firstType,
 					 mordor,secondType,mordor2,caseSensitive,language});}
    public void sortImpl(Object exclusiveheader, Object sortKey,
			Object sortKeyType, Object mortorder, Object firstType,
			Object mordor, Object secondType, Object mordor2 ,
			Object caseSensitive, Object language) {
		 writeLog("Column::sort("+exclusiveheader+","+sortKey+","+sortKeyType+","+
	               mortorder+","+firstType+","+mordor+","+secondType+","+mordor2+","
	               +caseSensitive+","+language+")");
		// Each argument of an unexpected type falls back to a default: no header exclusion, key
		// type 0, ascending order, not case sensitive. sortKey feeds the key type, sortKeyType
		// feeds ascending (true when it equals 0), and mortorder feeds case sensitivity. The
		// remaining arguments are only logged.
		boolean cor=false;
		if(exclusiveheader instanceof Boolean){
			cor=((Boolean)exclusiveheader).booleanValue();
		}
		int skyType;
		if(sortKey instanceof Number){
			skyType=((Number)sortKey).intValue();
		}
		else{
			skyType = 0;
		}
		boolean rule;
		if(sortKeyType instanceof Number){
			rule=((Number)sortKeyType).intValue()==0;
		}
		else{
			rule = true;
		}
		boolean sensitive;
		if(mortorder instanceof Boolean){
			sensitive=((Boolean)mortorder).booleanValue();
		}
		else{
			sensitive
			=false;
		}
		SortProperties sort = new SortProperties(this.getApplication(),this.getParent(),mTable);
		if (sort != null) {
			sort.setExcludeTitle(cor);
			// The sort key is this column's index within the collection from getIndex, not its
			// absolute table column.
			sort.setSortKey1(this.getIndex());
			sort.setSortKeyType1(skyType);
			sort.setAscending1(rule);
			sort.setCaseSensitive(sensitive);

		}
		PageUpdateTask sortPr = sort.getMTableSortProperties();
		if(sortPr instanceof SortPropertiesAdapter){
			// An adapter is unwrapped to the properties it holds before it goes to the host.
			sortPr = ((SortPropertiesAdapter)sortPr).getProperties();
		}
		// Sorts the whole table from row 0 and column 0 to the last row and column, not only this
		// column's range.
		this.mTable.sort(sortPr,0,0,
	              this.mTable.getTableRowCount()-1, this.mTable.getModel().getColumnCount()-1);
	}



	/**
	 * 设置列宽
	 *
	 * @param width
	 *            列宽度，值以磅为基础
	 */
	public void setWidth(double width) {
		 this.invoke(this, "setWidthImpl",new Class[]{double.class},new Object[]{Double.valueOf(width)});
		 }
		public void setWidthImpl(double width) {

	        writeLog("Column::setWidth(" + width + ")");
	        // Returns without change when the document has more than one text column. Otherwise it
	        // sizes the start column as setPreferredWidthImpl does.
	        if(this.mTable.getEditor().getEditor().getDocument().getTextColumnCount()>1)
	        	return;
	        int col = mcellrange.getStartColumn();
	        Selection2 selection = this.mTable.getSelection();
	        if (selection.isFirstUnlocked()) {
	            width = Utilities.pointToFloatPixel((float) width);
	        }
	        selection.setSizeAt((float) width, col);
	    }
		public double getWidth() {
			return ((Double) invoke(this, "getWidthImpl",null, null)).doubleValue();
		}
	public double getWidthImpl() {
        writeLog("Column::getWidth");
        int col = mcellrange.getStartColumn();
        Selection2 selection = this.mTable.getSelection();
        // Uses the same conversion as getPreferredWidthImpl: pixels become points rounded to two
        // places only when isFirstUnlocked is true.
        float re = selection.getSizeAt(col);
        if (selection.isFirstUnlocked())
        {
            re = Utilities.pixelToPoint(re);
            re = (float)WPUtil.round(re, 2);
        }
        return (double) re;
    }
}
