/*
 * Wraps a rectangular block of table cells, bounded by the start and end row and column of a
 * CellRangeModel, as a VBA-style table row. Each public member passes its Impl counterpart's name,
 * parameter types and arguments to the inherited invoke and casts the result. Most Impl methods
 * log the call, read the four bounds, ask the SelectionHost to select that block, and read or
 * write one property on the returned Selection2. Row indexes are 0-based inside and converted to
 * VBA conventions at the edges, with -1 for true and 1-based indexes. Lengths cross between points
 * and pixels through Utilities. getNext and getPrevious build new single-row Row objects that
 * share the same host, Rows and Table.
 */
package vba.word;

import tools.word.model.BorderAttributes;
import app.sheet.ops.SelectionRange;
import engine.text.model.CellRangeModel;
import tools.word.model.Host;
import engine.doc.table.Selection2;
import engine.text.model.SelectionHost;

import vba.office.OfficeBaseImpl;
import vba.office.Utilities;

public class Row extends OfficeBaseImpl implements IMTable  {
	/**
	 * Bounds of the block this Row covers. The property methods reread them on each call instead
	 * of caching the four values.
	 */
	private CellRangeModel mcellRange;
	private Table table;
	private Rows rows;
	/**
	 * Host that selects cell blocks, reports cell text offsets, deletes rows and gives access to
	 * the editor; rows built by getNext and getPrevious share it.
	 */
	private SelectionHost mTable;
	private static final short clsid = 178;
	public Row(Object excalIdispatch,Object parent,
			CellRangeModel mcellRange,SelectionHost mTable,
			Rows rows,Table table){
		super(excalIdispatch,parent);
		this.mcellRange = mcellRange;
		this.table = table;
		this.mTable = mTable;
		this.rows = rows;
	}

	@Override
	public SelectionHost getMTable(){
		// The cast returns whatever invoke produced; the Impl method below holds the actual
		// behaviour.
		return (SelectionHost) invoke(this,"getMTableImpl",null,null);
	}
	public SelectionHost getMTableImpl(){
		writeLog("Row::getMTable");
		return mTable;
	}
	@Override
	public CellRangeModel getMRange() {
		return (CellRangeModel) invoke(this,"getMRangeImpl",null,null);
	}
	public CellRangeModel getMRangeImpl() {
		writeLog("Row::getMRange");
		return mcellRange;
	}
	public int getAlignment(){
		// The cast unboxes the Object from invoke, so a null result would raise
		// NullPointerException here.
		return (Integer) invoke(this,"getAlignmentImpl",null,null);
	}
	public int getAlignmentImpl(){
		writeLog("Row::getAlignment");
		// Reads from the host's current selection rather than selecting this row's block first.
		return mTable.getSelection().getHorAlign();
	}
	public void setAlignment(int align){
		invoke(this,"setAlignmentImpl",new Class[]{Integer.TYPE},new Object[]{align});
	}
	public void setAlignmentImpl(int align){
		writeLog(new StringBuilder().append("Row::setAlignment(").append(align).append(")").toString());
		int startRow = mcellRange.getStartRow();
		int endRow = mcellRange.getEndRow();
		int startCol = mcellRange.getStartColumn();
		int endCol = mcellRange.getEndColumn();
		// Selects exactly this block, sets the horizontal alignment on that Selection2, then calls
		// applyChanges on the same object.
		Selection2 sel = mTable.selectRange(startRow, startCol, endRow, endCol);
		sel.setHorAlign(align);
		sel.applyChanges();
	}
	public int getAllowBreakAcrossPages(){
		return (Integer) invoke(this,"getAllowBreakAcrossPagesImpl",null,null);
	}
	public int getAllowBreakAcrossPagesImpl(){
		writeLog("Row::getAllowBreakAcrossPages");
		int startRow = mcellRange.getStartRow();
		int endRow = mcellRange.getEndRow();
		int startCol = mcellRange.getStartColumn();
		int endCol = mcellRange.getEndColumn();
		// isFirstChecked on the selected block decides the result for the whole block, however
		// many rows it spans.
		boolean val = mTable.selectRange(startRow, startCol, endRow, endCol).isFirstChecked();
		// VBA represents True as -1
		return !val ? 0:-1;
	}
	public void setAllowBreakAcrossPages(int allow){
		invoke(this,"setAllowBreakAcrossPagesImpl",new Class[]{Integer.TYPE},new Object[]{allow});
	}
	public void setAllowBreakAcrossPagesImpl(int allow){
		writeLog(new StringBuilder().append("Row::setAllowBreakAcrossPages(").append(allow).append(")").toString());
		// Any non-zero value, such as VBA True (-1) or 1, turns the flag on; only 0 turns it off.
		boolean flag = allow != 0;
		int startRow = mcellRange.getStartRow();
		int endRow = mcellRange.getEndRow();
		int startCol = mcellRange.getStartColumn();
		int endCol = mcellRange.getEndColumn();
		Selection2 sel = mTable.selectRange(startRow, startCol, endRow, endCol);
		// The flag is written at index startRow only. Later rows of a multi-row block are not
		// passed to setCheckedAt.
		sel.setCheckedAt(flag, startRow);
		sel.applyChanges();
	}

	public Borders getBorders(){
		return (Borders) invoke(this,"getBordersImpl",null,null);
	}
	public Borders getBordersImpl(){
		writeLog("Row::getBorders");
		int startRow = mcellRange.getStartRow();
		int endRow = mcellRange.getEndRow();
		int startCol = mcellRange.getStartColumn();
		int endCol = mcellRange.getEndColumn();
		Selection2 sel = mTable.selectRange(startRow, startCol, endRow, endCol);
		// getCondition may return null. In that case no Borders wrapper is built and the caller
		// gets null.
		BorderAttributes border = sel.getCondition();
		if(border != null){
			Borders borders = new Borders((Application) getApplication(),this,border);
			return borders;
		}
		return null;
	}
	public void setBorders(Borders borders){
		invoke(this,"setBordersImpl",new Class[]{Borders.class},new Object[]{borders});
	}
	public void setBordersImpl(Borders borders){
		writeLog(new StringBuilder().append("Row::setBorders(").append(borders).append(")").toString());
		int startRow = mcellRange.getStartRow();
		int endRow = mcellRange.getEndRow();
		int startCol = mcellRange.getStartColumn();
		int endCol = mcellRange.getEndColumn();
		// borders must be non-null. Its BorderAttributes go to the whole block through
		// setCondition and are then passed to applyChanges.
		BorderAttributes border = borders.getMBorderAttribute();
		Selection2 sel = mTable.selectRange(startRow, startCol, endRow, endCol);
		sel.setCondition(border);
		sel.applyChanges();
	}
	public Cells getCells(){
		return (Cells) invoke(this,"getCellsImpl",null,null);
	}
	public Cells getCellsImpl(){
		writeLog("Row::getCells");
		// A missing cell range fails with NullPointerException before a Cells wrapper is built;
		// the final argument 1 is passed to Cells as is.
		checkIsNull();
		Cells cells = new Cells(getApplication(),this,mcellRange,table,1);
		return cells;
	}
	public int getHeadingFormat() {
		return (Integer) invoke(this,"getHeadingFormatImpl",null,null);
	}
	public int getHeadingFormatImpl() {
		writeLog("Row::getHeadingFormat");
		// Read from the host's current selection: a set flag maps to -1 and a clear flag to 0.
		boolean flag = mTable.getSelection().isFirstFlagOn();
		return !flag ? 0:-1;
	}
	public void setHeadingFormat(int headingFormat){
		invoke(this,"setHeadingFormatImpl",new Class[]{Integer.TYPE},new Object[]{headingFormat});
	}
	public void setHeadingFormatImpl(int headingFormat){
		writeLog(new StringBuilder().append("Row::setHeadingFormat(").append(headingFormat).append(")").toString());
		// Only exactly -1 enables the flag, so 1 or any other value disables it, unlike
		// setAllowBreakAcrossPages, which accepts any non-zero.
		boolean flag = headingFormat == -1;
		int startRow = mcellRange.getStartRow();
		int endRow = mcellRange.getEndRow();
		int startCol = mcellRange.getStartColumn();
		int endCol = mcellRange.getEndColumn();
		Selection2 sel = mTable.selectRange(startRow, startCol, endRow, endCol);
		// Every row from startRow to endRow inclusive gets the same flag, so a block over rows 1
		// to 3 makes three calls.
		for(int i = startRow;i <= endRow;i++)
			sel.setFlagOnAt(flag, i);
	}
	public double getHeight() {
		return (Double) invoke(this,"getHeightImpl",null,null);
	}
	public double getHeightImpl() {
		writeLog("Row::getHeight");
		int startRow = mcellRange.getStartRow();
		int endRow = mcellRange.getEndRow();
		int startCol = mcellRange.getStartColumn();
		int endCol = mcellRange.getEndColumn();
		// Height of the block's first row, read in pixels and returned in points.
		return Utilities.pixelToPoint(mTable.selectRange(startRow, startCol, endRow, endCol).getValueAt(startRow));
	}
	public void setHeight(double height){
		invoke(this,"setHeightImpl",new Class[]{Double.TYPE},new Object[]{height});
	}
	public void setHeightImpl(double height){
		writeLog(new StringBuilder().append("Row::setHeight(").append(height).append(")").toString());
		// When the editor reports a view type above 1, the method returns before touching the
		// table and the height stays unchanged.
		int viewmode = mTable.getEditor().getViewType();
		if(viewmode > 1)
			return;
		int startRow = mcellRange.getStartRow();
		int endRow = mcellRange.getEndRow();
		int startCol = mcellRange.getStartColumn();
		int endCol = mcellRange.getEndColumn();
		// The point value is converted to pixels once and then written to each row of the block.
		float hgt = Utilities.pointToFloatPixel((float)height);
		Selection2 sel = mTable.selectRange(startRow, startCol, endRow, endCol);
		for(int i = startRow;i <= endRow;i++)
			sel.setValueAt(hgt, i);

	}
	public int getHeightRule(){
		return (Integer) invoke(this,"getHeightRuleImpl",null,null);
	}
	public int getHeightRuleImpl(){
		writeLog("Row::getHeightRule");
		boolean val = mTable.getSelection().isFirstFlagged();
		// Maps the selection's first flag to rule codes: set gives 2, clear gives 1.
		return !val ? 1:2;
	}
	public void setHeightRule(int headingFormat){
		invoke(this,"setHeightRuleImpl",new Class[]{Integer.TYPE},new Object[]{headingFormat});
	}
	public void setHeightRuleImpl(int headingFormat){
		writeLog(new StringBuilder().append("Row::setHeightRule(").append(headingFormat).append(")").toString());
		int startRow = mcellRange.getStartRow();
		int endRow = mcellRange.getEndRow();
		int startCol = mcellRange.getStartColumn();
		int endCol = mcellRange.getEndColumn();
		Selection2 sel = mTable.selectRange(startRow, startCol, endRow, endCol);
		// Only a rule of 2 sets the flag and every other value clears it, matching the 1/2 mapping
		// in getHeightRuleImpl.
		for(int i = startRow;i <= endRow;i++)
			sel.setFirstFlag(headingFormat == 2);
	}
	public String getID() {
		return (String) invoke(this,"getIDImpl",null,null);
	}
	public String getIDImpl() {
		writeLog("Row::getID");
		return null;
	}
	public void setID(String id) {
		invoke(this,"setIDImpl",new Class[]{String.class},new Object[]{id});
	}
	public void setIDImpl(String id) {
		writeLog(new StringBuilder().append("Row::setID(").append(id).append(")").toString());
	}
	public int getIndex(){
		return (Integer) invoke(this,"getIndexImpl",null,null);
	}
	public int getIndexImpl(){
		writeLog("Row::getIndex");
		rows.getMRange();
		// startRow is 0-based and the VBA index is 1-based, so a row at startRow 2 reports index
		// 3.
		int startRow = this.mcellRange.getStartRow();
		return startRow + 1;
	}
	public boolean isFirst() {
		return (Boolean) invoke(this,"isFirstImpl",null,null);
	}
	public boolean isFirstImpl() {
		writeLog("Row::isFirst");
		int startRow = mcellRange.getStartRow();
		// The table's first row has startRow 0.
		if(startRow == 0)
			return true;
		return false;
	}
	public boolean isLast() {
		return (Boolean) invoke(this,"isLastImpl",null,null);
	}
	public boolean isLastImpl() {
		writeLog("Row::isLast");
		int endRow = mcellRange.getEndRow();
		int rowCount = table.getRowCount();
		// The block is last when its end row is the table's final row: with 5 rows, endRow 4 gives
		// true.
		if(endRow == rowCount - 1)
			return true;
		return false;
	}
	public double getLeftIndent(){
		return (Double) invoke(this,"getLeftIndentImpl",null,null);
	}
	public double getLeftIndentImpl(){
		writeLog("Row::getLeftIndent");
		int startRow = mcellRange.getStartRow();
		int endRow = mcellRange.getEndRow();
		int startCol = mcellRange.getStartColumn();
		int endCol = mcellRange.getEndColumn();
		return Utilities.pixelToPoint(mTable.selectRange(startRow, startCol, endRow, endCol).getIndent());
	}
	public void setLeftIndent(double val){
		invoke(this,"setLeftIndentImpl",new Class[]{Double.TYPE},new Object[]{val});
	}
	public void setLeftIndentImpl(double val){
		writeLog(new StringBuilder().append("Row::setLeftIndent(").append(val).append(")").toString());
		int startRow = mcellRange.getStartRow();
		int endRow = mcellRange.getEndRow();
		int startCol = mcellRange.getStartColumn();
		int endCol = mcellRange.getEndColumn();
		float indent = Utilities.pointToFloatPixel((float)val);
		mTable.selectRange(startRow, startCol, endRow, endCol).setIndent(indent);
	}
	public int getNestingLevel() {
		return (Integer) invoke(this,"getNestingLevelImpl",null,null);
	}
	public int getNestingLevelImpl() {
		writeLog("Row::getNestingLevel");
		return 1;
	}
	public Row getNext(){
		writeLog("Row::getNext");
		int endRow = mcellRange.getEndRow();
		int startCol = mcellRange.getStartColumn();
		int endCol = mcellRange.getEndColumn();
		int rowCount = table.getRowCount();
		// Pre-increments to the row just below this block. With 5 rows and endRow 4 the new value
		// 5 is out of range, so null is returned.
		if(++endRow >= rowCount)
			return null;
		// The new Row covers only that one row, across this block's column span, and gets the
		// Table as its parent.
		Row obj = new Row(getApplication(),table,
				new SelectionRange(mTable,mTable, endRow, startCol,
						endRow, endCol),mTable,rows,table);
		return obj;
	}
	public Row getPrevious() {
		writeLog("Row::getPrevious");
		int startRow = mcellRange.getStartRow();
		int startCol = mcellRange.getStartColumn();
		int endCol = mcellRange.getEndColumn();
		// Moves to the row just above startRow. A block starting at row 0 has no previous row and
		// yields null.
		if(--startRow < 0)
			return null;
		Row obj = new Row(getApplication(),table,
				new SelectionRange(mTable,mTable, startRow, startCol,
						startRow, endCol),mTable,rows,table);
		return obj;
	}
	public Range getRange() {
		return (Range) invoke(this,"getRangeImpl",null,null);
	}
	public Range getRangeImpl() {
		writeLog("Row::getRange");
		checkIsNull();
		int startRow = mcellRange.getStartRow();
		int endRow = mcellRange.getEndRow();
		int startCol = mcellRange.getStartColumn();
		int endCol = mcellRange.getEndColumn();
		// The text range runs from the start offset of the top-left cell to the end offset of the
		// bottom-right cell, and the editor builds the Host range from those two offsets.
		long startoff = mTable.getCellStart(startRow, startCol);
		long endoff = mTable.getCellEnd(endRow, endCol);
		Host range = mTable.getEditor().createRange(startoff, endoff);
		Range r = new Range(getApplication(),table,range);
		return r;
	}
	public Shading getShading() {
		return (Shading) invoke(this,"getShadingImpl",null,null);
	}
	public Shading getShadingImpl() {
		writeLog("Row::getShading");
		int startRow = mcellRange.getStartRow();
		int endRow = mcellRange.getEndRow();
		int startCol = mcellRange.getStartColumn();
		int endCol = mcellRange.getEndColumn();
		return new Shading(getApplication(),this,
				mTable.selectRange(startRow, startCol, endRow, endCol).getCellFormat());
	}
	public double getSpaceBetweenColumns(){
		return (Double) invoke(this,"getSpaceBetweenColumnsImpl",null,null);
	}
	public double getSpaceBetweenColumnsImpl(){
		writeLog("Row::getSpaceBetweenColumns");
		int startRow = mcellRange.getStartRow();
		int endRow = mcellRange.getEndRow();
		int startCol = mcellRange.getStartColumn();
		int endCol = mcellRange.getEndColumn();
		// Cell spacing comes back in pixels and is returned in points; the setter converts the
		// other way.
		return Utilities.pixelToPoint(mTable.selectRange(startRow, startCol, endRow, endCol).getSpacing());
	}
	public void setSpaceBetweenColumns(double val){
		invoke(this,"setSpaceBetweenColumnsImpl",new Class[]{Double.TYPE},new Object[]{val});
	}
	public void setSpaceBetweenColumnsImpl(double val){
		writeLog(new StringBuilder().append("Row::setSpaceBetweenColumns(").append(val).append(")").toString());
		int startRow = mcellRange.getStartRow();
		int endRow = mcellRange.getEndRow();
		int startCol = mcellRange.getStartColumn();
		int endCol = mcellRange.getEndColumn();
		float space = Utilities.pointToFloatPixel((float)val);
		mTable.selectRange(startRow, startCol, endRow, endCol).setSpacing(space);
	}
	public Range convertToText(Object separator, Object convertAutoFormattedLists){
		return (Range) invoke(this,"convertToTextImpl",new Class[]{Object.class,Object.class},new Object[]{separator,convertAutoFormattedLists});
	}
	public Range convertToTextImpl(Object separator, Object convertAutoFormattedLists){
		writeLog(new StringBuilder().append("Row::convertToText(")
				.append(separator).append(",").append(convertAutoFormattedLists)
				.append(")").toString());
		int startRow = mcellRange.getStartRow();
		int endRow = mcellRange.getEndRow();
		int startCol = mcellRange.getStartColumn();
		int endCol = mcellRange.getEndColumn();
		// Both offsets are computed before select() runs. They go to the Table together with the
		// caller's separator and list option, and the Table returns the resulting Range.
		long startoff = mTable.getCellStart(startRow, startCol);
		long endoff = mTable.getCellEnd(endRow, endCol);
		// select() also goes through invoke, so the block is selected in the host before the Table
		// converts it.
		select();
		return table.convertToText(startoff,endoff,separator,convertAutoFormattedLists);
	}
	public void delete(){
		invoke(this,"deleteImpl",null,null);
	}
	public void deleteImpl(){
		writeLog("Row::delete");
		int startRow = mcellRange.getStartRow();
		int endRow = mcellRange.getEndRow();
		int startCol = mcellRange.getStartColumn();
		int endCol = mcellRange.getEndColumn();
		// The whole block is removed through the host in one call that takes all four bounds.
		mTable.deleteRowRange(startRow, startCol, endRow, endCol);
	}
	public void select(){
		invoke(this,"selectImpl",null,null);
	}
	public void selectImpl(){
		writeLog("Row::select");
		int startRow = mcellRange.getStartRow();
		int endRow = mcellRange.getEndRow();
		int startCol = mcellRange.getStartColumn();
		int endCol = mcellRange.getEndColumn();
		// Uses selectArea with the four bounds, whereas the property methods use selectRange to
		// obtain a Selection2.
		mTable.selectArea(startRow, startCol, endRow, endCol);
	}
	public void setHeight(float height, int rule){
		// The Float and Integer class array selects the two-argument setHeightImpl rather than the
		// one-argument double version.
		invoke(this,"setHeightImpl",new Class[]{Float.TYPE,Integer.TYPE},new Object[]{height,rule});
	}
	public void setHeightImpl(float height, int rule){
		writeLog(new StringBuilder().append("Row::setHeight(")
				.append(height).append(",").append(rule)
				.append(")").toString());
		int startRow = mcellRange.getStartRow();
		int endRow = mcellRange.getEndRow();
		int startCol = mcellRange.getStartColumn();
		int endCol = mcellRange.getEndColumn();
		Selection2 sel = mTable.selectRange(startRow, startCol, endRow, endCol);
		// Unlike setHeight(double), this form does not check the view type. Each row receives the
		// rule flag, true only for rule 2, and then the pixel height.
		float hgt = Utilities.pointToFloatPixel(height);
		for(int i = startRow;i <= endRow;i++){
			sel.setFlagAt(rule == 2 , i);
			sel.setValueAt(hgt,i);
		}
	}
	public void setLeftIndent(float left, int columnWidthIndex){
		invoke(this,"setLeftIndentImpl",new Class[]{Float.TYPE,Integer.TYPE},new Object[]{left,columnWidthIndex});
	}
	public void setLeftIndentImpl(float left, int columnWidthIndex){
		writeLog(new StringBuilder().append("Row::setLeftIndent(")
				.append(left).append(",").append(columnWidthIndex)
				.append(")").toString());
		int startRow = mcellRange.getStartRow();
		int endRow = mcellRange.getEndRow();
		int startCol = mcellRange.getStartColumn();
		int endCol = mcellRange.getEndColumn();
		// columnWidthIndex is only written to the log. The indent is set the same way as in
		// setLeftIndent(double).
		float indent = Utilities.pointToFloatPixel(left);
		mTable.selectRange(startRow, startCol, endRow, endCol).setIndent(indent);
	}
	/**
	 * Used by getCells and getRange so that a missing range fails with NullPointerException before
	 * any wrapper is built.
	 */
	private void checkIsNull() {
		if(mcellRange == null)
			throw new NullPointerException();
	}
}
