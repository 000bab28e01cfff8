/*
 * Inserts subtotal rows into a block of a sheet. prepareRange picks the block from the selection,
 * adjusts it around a header row and builds SubtotalSettings from the header texts and the static
 * choices of the previous run; open then shows SubtotalDialog with this controller. applySubtotal,
 * reached through apply or called directly, may clear flagged rows, chooses a label column, plans
 * break rows by scanning the group column, inserts them, writes labels and =SUBTOTAL formulas,
 * then sets outline groups, page breaks and an optional copy. The planners fill labels, rowIndexes
 * and hasGrandTotal before insertRows shifts them. Every change joins one CompoundEdit.
 */
package app.subtotal;

import app.attrs.RowSpanElement;
import app.chart.data.ChartObject;
import app.format2.CellStyle2;
import app.format2.DataSeries;
import app.format2.PictureObject;
import app.hyperlink.dialog.BorderState;
import app.layout.CalcFactory;
import app.layout.RangeExpander;
import app.layout.RangeStyler;
import app.macro.support.formula.FormulaWriter;
import app.numfmt.ArgSeparator;
import app.numfmt.FormatHelper;
import app.numfmt.NumberFormatter;
import app.outline.bar.OutlineController;
import app.outline.bar.OutlineModel;
import app.pivot.FormulaEvaluator;
import app.pivot.PivotStyleManager;
import app.props.CellAddress;
import app.props.ErrorValue;
import app.search.RangeHelper;
import app.sheet.border2.ListTableView;
import app.sheet.calc.RecalcController;
import app.sheet.drawing.RangeEditor;
import app.sheet.fill.PageBreakEditor;
import app.sheet.paste.ClipItemFactory;
import app.sheet.subtotal.AutoFilter;
import app.sheet.subtotal.BinderImpl;
import app.sheet.view.SheetView;
import app.task.CellRangeUndo;
import app.value.CellValue;
import app.view.control.ControlEditor;
import game.commonkit.CellPool;
import game.commonkit.SheetFormulaUtil;
import game.commonkit.SheetUtils;
import emo.doors.CellRange;
import emo.doors.DoorData;
import emo.doors.DoorsConfig;
import emo.doors.DoorsObject;
import emo.interfaces.spreadsheet.CellData;
import emo.interfaces.spreadsheet.SheetFlags;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.interfaces.spreadsheet.SheetStorage;
import emo.interfaces.spreadsheet.SheetViewport;
import emo.interfaces.spreadsheet.SpreadsheetView;
import emo.spreadsheet.CellEditor2;
import emo.system.AppContext2;
import emo.system.MessageBox;
import formula.eval.CellDrawing;
import formula.eval.CellEvaluator;
import sheet.edit.CompoundEdit;
import sheet.formula.text.FormulaUtil;

import java.awt.Frame;
import java.util.Vector;

/**
 * 分类汇总：按分组列插入 SUBTOTAL 汇总行、建立分级显示，并可将汇总结果复制到其他位置。
 */
public class SubtotalController {

	/**
	 * End column minus start column of the prepared range, one less than its column count, so it
	 * is the last valid group field index used to clamp the remembered group field.
	 */
	private int columnCount;

	/**
	 * These statics outlive each controller: applySubtotal copies the chosen settings into them,
	 * and applyOptions and buildOptionsFor read them back to seed the next dialog.
	 */
	private static boolean replaceExisting = true;
	private static boolean summaryBelow = true;
	private static boolean fullOutline = false;
	/**
	 * Holds the group field index: applySubtotal stores options.getGroupField() here, and it is
	 * handed back through setGroupField.
	 */
	private static int summaryFunction;
	/**
	 * Holds the summary function choice (0 to 10), stored from getSummaryFunction and handed back
	 * through setSummaryFunction.
	 */
	private static int dataColumn;
	/**
	 * Per-column selection from the last run; an entry of -1 marks a column that gets no SUBTOTAL
	 * formula. applyOptions drops it when the block holds no flagged rows.
	 */
	private static int[] selectedColumns;

	SubtotalSettings options;
    private SpreadsheetView view;
    private SheetModel2 sheet;
    /**
     * Working block. It is shifted by findInsertRow and applySubtotal and extended by insertRows,
     * so after a run it no longer equals the prepared selection.
     */
    public CellRange range;

    /**
     * Page-break editor from PageBreakEditor.getInstance, created lazily wherever it is first
     * needed; applyBreakIndices clears or sets breaks on it.
     */
    PageBreakEditor groupManager;

	/**
	 * One entry per planned insert row, parallel to the planner's result and to rowIndexes; null
	 * where the group's key cell was empty, and the grand total label in the last slot when
	 * hasGrandTotal is set.
	 */
	private String[] labels;
	/**
	 * Set by a planner when it appends a grand total row; insertRows clears it when the sheet's
	 * row limit forces fewer insertions.
	 */
	private boolean hasGrandTotal;

	/**
	 * For each planned row, the reference data row of its group: the first row when summaries go
	 * below, the group's bottom row when they go above. insertRows adds the count of rows inserted
	 * ahead of each group.
	 */
	protected static int[] rowIndexes;
	/**
	 * Selection as it was before adjustment; compared with the final range to decide whether the
	 * sheet selection must be replaced.
	 */
	protected CellRange originalRange;
	/**
	 * Set by planRowsWithExisting when flagged rows sit at the block edge it scans toward, so the
	 * last usable row differs from the edge; it changes where the grand total formula is anchored.
	 */
	private boolean extendsRange;
	/**
	 * True when the downward scan of planRowsWithExisting ended on an empty group cell.
	 */
	private boolean trailingEmpty;
	/**
	 * The options' isLocalFormat result for the document, passed as the last argument of
	 * NumberFormatter.format in cellText.
	 */
	private boolean hadSelection;
	/**
	 * Lazily created style for unstyled cells so cellText can format values without allocating a
	 * style per cell.
	 */
	private CellStyle2 defaultCellStyle;
	/**
	 * Set when findInsertRow inserts a new column for the labels; the label cells then get an
	 * explicit font, the block is shifted back and the copy target column moves by one.
	 */
	public static boolean insertedRow;

	/**
	 * Keeps the view so later callbacks can reach it; the dialog is shown only when prepareRange
	 * accepts the selection.
	 */
	public void open(Frame frame, SpreadsheetView spread) {
        this.view = spread;
		if(prepareRange(spread)){
    		new SubtotalDialog(frame,spread,this);
		}
	}

    /**
     * Returns false after showing a message when the selection cannot be summarized; on success it
     * leaves range, sheet, groupManager, columnCount and options ready for the dialog.
     */
    boolean prepareRange(SpreadsheetView spread) {
		sheet = spread.getActiveSheet();
		// Only one selected range is supported; two or more ranges show a message and stop.
		Vector ranges = spread.getActiveSheetRows();
		if(ranges.size()>1){
		    MessageBox.show("w10196");
			return false;
		}
		CellRange rang = (CellRange) ranges.get(0);
		// Both copies keep later edits to rang from touching the selection vector's own objects;
		// originalRange is compared with the final range at the end.
		rang = (CellRange) rang.clone();
		originalRange = (CellRange) rang.clone();
		int row1 = rang.getStartRow();
		int row2 = rang.getEndRow();
		int col1 = rang.getStartColumn();
		int col2 = rang.getEndColumn();
		// A single cell, or a selection whose two corners lie in one merged range, counts as one
		// cell; such a selection is expanded to the surrounding region from its bottom-right cell,
		// while a larger selection is trimmed to its occupied cells by trimRange.
		boolean isRange = row1==row2 && col1==col2;
		if(!isRange){
            boolean container = sheet.isMergedCell(row1, col1) && sheet.isMergedCell(row2, col2);
			if(container){
                Vector baseRanges = sheet.getMergedRanges();
                int pend = 0;
                if(baseRanges!=null)
                    pend = baseRanges.size();
                for(int i = 0;i<pend;i++){
                    CellRange cellRang = (CellRange) baseRanges.get(i);
                    if(cellRang.contains(row1, col1) && cellRang.contains(row2, col2)){
                        isRange = true;
                        break;
                    }
                }
			}
		}if(isRange)
	        rang = RangeExpander.expandCell(sheet, row2, col2);
		else
            trimRange(sheet, rang);

	    int top = rang.getStartRow();
	    int left = rang.getStartColumn();
		int bottom = rang.getEndRow();
		int right = rang.getEndColumn();
		int row = sheet.getActiveRow();
		int col = sheet.getActiveColumn();
		// top, left, bottom and right are the bounds after expansion or trimming; they are used
		// only for the filter and pivot lookups, so the cuts below do not affect them.
		BinderImpl binder = (BinderImpl)sheet.getSpreadsheetView().findEntry(10);
        existingSubtotal = binder != null?binder.findFilter(sheet, top, left, bottom, right):null;
		// An overlapping filter block is cut away on the side of the active cell. Example: filter
		// over columns 3 to 5 and active column 1, so the end column becomes 2.
		if(existingSubtotal!=null){
            CellRange sr = existingSubtotal.getRange();
			if(col<sr.getStartColumn())
				rang.setEndColumn(sr.getStartColumn()-1);
			if(col>sr.getEndColumn())
				rang.setStartColumn(sr.getEndColumn()+1);
			if(row<sr.getStartRow() && col>=sr.getStartColumn() && col<=sr.getEndColumn())
				rang.setEndRow(sr.getStartRow()-1);
			if(row>sr.getEndRow() && col<=sr.getEndColumn() && col>=sr.getStartColumn())
				rang.setStartRow((sr.getEndRow()+1));

		}
        PivotStyleManager pivotBinder = (PivotStyleManager)sheet.getSpreadsheetView().findEntry(14);
        FormulaEvaluator pivot = pivotBinder != null?pivotBinder.findPivot(sheet,top,left,bottom,right):null;
		// Any overlapping pivot table ends preparation with false, whichever message is shown or
		// answered.
		if(pivot!=null){
            CellRange sr = pivot.getTableRange();
			if(rang.contains(sr)&& col<sr.getStartColumn())
				MessageBox.show("w13025");
			else
    			if(MessageBox.show("w20228")==0)
    				MessageBox.show("w13025");
			return false;
		}
		// A block of one row cannot hold a header plus data, so it is refused. trimRange also
		// collapses an empty selection to one row, which ends here.
		if(rang.getRowCount()==1){
            MessageBox.show("w10204");
			return false;
		}

        // areRowsCompatible(row) is true when that row looks like a header over the row below. If
        // the start row is not a header but the row above is, the user may extend upward (answer
        // 0) or cancel (answer 2); a single-cell selection whose second row is the header moves
        // down one row.
        if(!hasBlockAt(sheet,rang)){
            if(hasBlockAbove(sheet,rang)){
                int ret = MessageBox.show("c60229");
                if(ret==0)
                    rang.setStartRow((rang.getStartRow()-1));
                else if(ret==2)
                    return false;
            }
            else if(isRange && hasBlockBelow(sheet,rang)){
                rang.setStartRow((rang.getStartRow()+1));
            }
            else if(MessageBox.show("w20228")==2)
                return false;
        }
		// If every start-row cell is empty or holds an embedded object, the loop ends with flag
		// false and the start row moves down one, skipping a row with nothing to use as names.
		boolean flag = false;
		for(int i = rang.getStartColumn();i<=rang.getEndColumn();i++){
		    Object obj = sheet.getCellValue(rang.getStartRow(), i);
		    if(obj == null)
		        flag = false;
		    else{
    		    if(obj instanceof SheetStorage)
    		        obj = ((SheetStorage)obj).getPayload();
    		    if(obj instanceof PictureObject || obj instanceof DataSeries
    		        || obj instanceof ControlEditor || obj instanceof ChartObject)
    		        flag = false;
    		    else{
    		        flag = true;
    		        break;
    		    }
		    }
		}
		if(!flag)
		    rang.setStartRow(rang.getStartRow()+1);
		// the selection's last row ends the range only if its cells are empty and spanned
		int c = col2;
		while(c-- >= col1){
		    if(sheet.getCellValue(row2, c)!=null || sheet.getCellStyle(row2,c)==null || !sheet.getCellStyle(row2,c).spanned){
		        fullSpan = false;
		        break;
		    }
		}
		// The end row is set back to the selection's last row, undoing trimRange's cut of a
		// trailing row of empty spanned cells.
		if(fullSpan){
	        rang.setEndRow(row2);
	    }
	    range = rang;

		// The sheet selection is replaced only when the block changed, so an unchanged selection
		// keeps its own range objects.
		if(!originalRange.isSameRange(range)) {
	        ranges.clear();
	        ranges.add(range);
	        ((SheetView)spread.getAppContext().getSheetView()).setSelectionRanges(ranges);
		}
        groupManager = PageBreakEditor.getInstance(spread);
		hadSelection = spread.getAppContext().getOptions().isLocalFormat(spread.getDocument());
		// Computed from the final range, before applyOptions uses it to clamp the group field.
		columnCount = range.getEndColumn() - range.getStartColumn();
		applyOptions();
		return true;
	}
	/**
	 * Cleared by prepareRange's last-row check; it is never set back to true, so each preparation
	 * needs a new controller for the check to start fresh.
	 */
	private boolean fullSpan=true;

	/**
	 * Filter block found over the prepared block, used only to cut the block; null when there is
	 * no BinderImpl entry or no filter.
	 */
	private AutoFilter existingSubtotal;

	/**
	 * Builds the dialog settings for the prepared block: header texts become field names, repeated
	 * names are numbered, and the remembered group field, function and selection are reapplied.
	 */
	private void applyOptions() {
        int row = range.getStartRow();
        int col = range.getStartColumn();
        int colNum = range.getColumnCount();

        // Embedded objects and cells with empty display text get the placeholder from columnLabel
        // instead of a name.
        String names[] = new String[colNum];
        for(int i=0;i<colNum;i++){
            Object obj = sheet.getCellValue(row, col+i);
            if(obj instanceof SheetStorage)
                obj = ((SheetStorage)obj).getPayload();
            if(obj instanceof PictureObject || obj instanceof DataSeries
                        || obj instanceof ChartObject || obj instanceof ControlEditor)
                names[i] = columnLabel(col+i);
            else{
                String value = SheetUtils.getCellDisplayText(sheet,row,col+i);
                if(value.length()>0)
                    names[i] = value;
                else
                    names[i] = columnLabel(col+i);
            }
        }
        // Case-insensitive repeats are numbered by the nearest earlier match. Example: names A, B,
        // a, A give counts 1, 0, 2, 3, so the names become "(1) A", "B", "(2) a", "(3) A".
        int dupliTimes[] = new int[colNum];
        for(int i=0;i<colNum;i++){
            dupliTimes[i]=0;
            for(int j=i-1;j>=0;j--){
                if(names[i].equalsIgnoreCase(names[j])){
                    if(dupliTimes[j]==0){
                        dupliTimes[j] = 1;
                        dupliTimes[i] = 2;
                    }else{
                        dupliTimes[i] = dupliTimes[j]+1;
                    }
                    break;
                }
            }
        }
        for(int i=0;i<colNum;i++)
            if(dupliTimes[i]!=0)
                names[i] = "("+dupliTimes[i]+") "+names[i];

		options = new SubtotalSettings();
    	options.setGroupField(summaryFunction);
    	// Keeps the group field inside the block. Example: remembered index 5 with a three-column
    	// block gives columnCount 2, so the group field becomes 2.
    	if (columnCount <= options.getGroupField())
    		options.setGroupField(columnCount);

    	options.setFieldNames(names);
    	options.setSummaryFunction(dataColumn);
        // With no flagged rows in the block, the remembered selection is dropped and replace,
        // below and page-break settings return to their defaults.
        if (CellDrawing.findRowsWithFlag(sheet, range).length == 0)
            selectedColumns = null;
    	options.setSelectedItems(selectedColumns);

    	if (selectedColumns == null) {
    		replaceExisting = true;
    		summaryBelow = true;
    		fullOutline = false;
    	}
    	options.setReplaceCurrent(replaceExisting);

    	options.setPageBreaks(fullOutline);
    	options.setSummaryBelow(summaryBelow);

    	options.setColumnCount(colNum);
	}

	/**
	 * Creates empty settings when prepareRange has not built any.
	 */
	SubtotalSettings getOptions() {
		if (options == null)
			options = new SubtotalSettings();
		return options;
	}

    /**
     * Shrinks range in place to the rows and columns that hold values, within the sheet's row and
     * column limits. Each of the four scans covers the original bounds, not the bounds already
     * narrowed.
     */
    public void trimRange(SheetModel2 sm, CellRange range) {
        int row1 = range.getStartRow(), col1 =range.getStartColumn();
        int row2 = Math.min(range.getEndRow(),sm.getRowLimit()-1);
        int col2 = Math.min(range.getEndColumn(),sm.getColumnLimit()-1);
        boolean flag = false;
        // Column index 1 of getColumnBounds is checked in every row, so a value in that column
        // alone marks a row as used; this uses the sheet field, not the sm argument.
        int chendPos[] = sheet.getColumnBounds();
        // The first row that has cells and a value in the block, or in that bounds column, becomes
        // the start row.
        sign1:
        for(int i=row1;i<=row2;i++){
            if(sm.getLastColumnInRow(i)>0){
                for (int j=col1;j<=col2;j++) {
                    if(sm.getCellValue(i,j)!=null || sm.getCellValue(i, chendPos[1])!=null){
                        range.setStartRow(i);
                        flag = true;
                        break sign1;
                    }
                }
            }
        }
        // No used row collapses the range to its first row; prepareRange then refuses it as a
        // one-row block.
        if(!flag){
            range.setEndRow(row1);
            return;
        }
        // The first column holding any value in the block becomes the start column.
        sign2:
        for(int j=col1;j<=col2;j++){
            for(int i=row1;i<=row2;i++){
                if(sm.getCellValue(i,j)!=null){
                    range.setStartColumn(j);
                    break sign2;
                }
            }
        }
        // The last used row becomes the end row; a value inside a merged range extends it to the
        // merged range's last row so the merged cell is not split.
        sign1:
        for(int i=row2;i>=row1;i--){
            if(sm.getLastColumnInRow(i)>0){
                for(int j=col2;j>=col1;j--){
                    if(sm.getCellValue(i,j)!=null){
                        if(sm.getRangeAt(i,j)!=null)
                            range.setEndRow(sm.getRangeAt(i,j).getEndRow());
                        else
                            range.setEndRow(i);
                        break sign1;
                    }
                }
            }
        }
        // The last column holding any value becomes the end column, and the method ends there.
        for(int j=col2;j>=col1;j--){
            for(int i=row2;i>=row1;i--){
                if(sm.getCellValue(i,j)!=null){
                    range.setEndColumn(j);
                    return;
                }
            }
        }
    }

    /**
     * Tests whether the block's second row looks like a header over its third.
     */
    private boolean hasBlockBelow(SheetModel2 sm,CellRange range) {
        int row = range.getStartRow()+1;
        int col1 =range.getStartColumn(),col2 = range.getEndColumn();
        return areRowsCompatible(sm, row, col1, col2);
    }
    /**
     * Row 0 has nothing above it, so the test fails at once.
     */
    private boolean hasBlockAbove(SheetModel2 sm,CellRange range) {
        int row = range.getStartRow(),col1 =range.getStartColumn(),col2 = range.getEndColumn();
        if(row == 0)
            return false;
        return areRowsCompatible(sm, row-1, col1, col2);
    }
    private boolean hasBlockAt(SheetModel2 sm,CellRange range) {
        int row = range.getStartRow(),col1 =range.getStartColumn(),col2 = range.getEndColumn();
        return areRowsCompatible(sm, row, col1, col2);
    }
    /**
     * Decides whether row1 looks like a header over row1+1. An empty cell strictly inside the
     * column span means no. For each column, CellValue cells, empty cells and an empty-string
     * lower cell are skipped; values of different classes, or cell objects of different types,
     * mean yes; a text-flagged upper style over a numeric-flagged lower style means no; if no
     * column decides, the answer is no.
     */
    private boolean areRowsCompatible(SheetModel2 sheet,int row1,int col1,int col2) {
        int row2 = row1+1;
        for(int i=col1+1;i<col2;i++)
            if(sheet.getCellValue(row1,i)==null)
                return false;
        for(int i=col1;i<=col2;i++){
            Object objText = sheet.getCellValue(row1,i);
            Object objNumber = sheet.getCellValue(row2,i);
            if(objNumber instanceof CellValue || objText instanceof CellValue)
                continue;
            if(objText == null || objNumber == null || "".equals(objNumber))
                continue;
            if(!objText.getClass().equals(objNumber.getClass())){
                return true;
            }
			CellStyle2 tcsv = this.sheet.getCellStyle(row1,i);
			CellStyle2 ncs = this.sheet.getCellStyle(row2,i);
			if(tcsv!=null && ncs!=null&& tcsv.textFlag && ncs.numericFlag && !tcsv.numericFlag){
				return false;
			}
            CellData tcntv = sheet.getCellObject(row1, i);
            CellData cntv = sheet.getCellObject(row2, i);
            if(tcntv.getType()!=cntv.getType()){
                return true;
            }
        }
        return false;
    }
	/**
	 * Applies the settings to the view, sheet and block stored by prepareRange.
	 */
	void apply(SubtotalSettings options) {
		applySubtotal(options, view, sheet, range);
	}
	/**
	 * Builds settings like applyOptions from the current range and the statics, without numbering
	 * repeated names and without resetting the remembered choices; values are read from the sheet
	 * argument.
	 */
	public SubtotalSettings buildOptionsFor(SubtotalSettings settings,SheetModel2 sheet){
        int row = range.getStartRow();
        int col = range.getStartColumn();
        int colNum = range.getColumnCount();
        String names[] = new String[colNum];
        for(int i=0;i<colNum;i++){
            Object obj = sheet.getCellValue(row, col+i);
            if(obj instanceof SheetStorage)
                obj = ((SheetStorage)obj).getPayload();
            if(obj instanceof PictureObject || obj instanceof DataSeries
                        || obj instanceof ChartObject || obj instanceof ControlEditor)
                names[i] = columnLabel(col+i);
            else{
                String value = SheetUtils.getCellDisplayText(sheet,row,col+i);
                if(value.length()>0)
                    names[i] = value;
                else
                    names[i] = columnLabel(col+i);
            }
        }
        SubtotalSettings options = new SubtotalSettings();
        options.setGroupField(summaryFunction);
        if (columnCount <= options.getGroupField())
             options.setGroupField(columnCount);
        options.setFieldNames(names);
        options.setSummaryFunction(dataColumn);
        options.setSelectedItems(selectedColumns);
        options.setReplaceCurrent(replaceExisting);
        options.setPageBreaks(fullOutline);
        options.setSummaryBelow(summaryBelow);
        options.setColumnCount(range.getColumnCount());
		return options;
	}
	/**
	 * Runs one subtotal operation on groupRange and records it as one undoable edit. The dialog's
	 * choices are stored into the statics first, so the next dialog opens with them.
	 */
	public void applySubtotal(SubtotalSettings options, SpreadsheetView spread,
            SheetModel2 sm, CellRange groupRange){
		// Range choosing is switched off for the run and switched back on after the finally block.
		boolean rangechooser = spread.getAppContext().isRangeChooserActive();
		this.view = spread;
        this.sheet = sm;
        this.range = groupRange;
		if(rangechooser) {
			spread.getAppContext().setRangeChooserActive(false);
		}
		if(groupManager == null)
			groupManager = PageBreakEditor.getInstance(spread);
        // Rows that findRowsWithFlag reports in the block are treated as earlier subtotal rows:
        // deleted when replacing, skipped by the planner when adding.
        int deletePositions[] = CellDrawing.findRowsWithFlag(sm, groupRange);
        this.options = options;
		// The view is disabled so the many cell edits do not repaint one by one; the finally block
		// restores its earlier state.
		boolean repaint = spread.isEnabled();
		spread.setEnabled(false);
		CompoundEdit edit = new CompoundEdit();
		boolean notfull = fullOutline;
		SheetView sv = (SheetView)sm.getSpreadsheetView().getAppContext().getSheetView();
        // Deep copy of the selection taken before any change; it restores the selection on the
        // undo record at the end and is passed to ungroupSelection.
        @SuppressWarnings("unchecked")
        Vector<CellRange> moranges = (Vector<CellRange>)SheetUtils.deepCopy(sm.getSelectionList());
		OutlineController gc = (OutlineController)sm.getOperations(20);
		// Existing outline groups on the selection are removed only for a fresh block without
		// flagged rows.
		if(gc!=null && deletePositions.length==0)
            gc.ungroupSelection(moranges);
		try{
			// Snapshot from the block's first row to the row limit, over columns 0 to the block's
			// end column, taken before any change so undo can restore everything the run shifts.
			edit.addEdit(new CellRangeUndo(sm, groupRange.getStartRow(), 0, sm.getRowLimit(), groupRange.getEndColumn() + 1));
			int deleteLength;
			int i;
			selectedColumns = options.getSelectedItems();
			summaryFunction = options.getGroupField();
			dataColumn = options.getSummaryFunction();
			fullOutline = options.isPageBreaks();
			summaryBelow = options.isSummaryBelow();
			replaceExisting = options.isReplaceCurrent();
			deleteLength = deletePositions.length;
			// When replacing, page breaks on the flagged rows are cleared and the rows deleted; a
			// false result from deleteAndRefresh stops the run, and the block shrinks by the
			// number of deleted rows.
			if (replaceExisting && deleteLength >0) {
				groupManager.applyBreakIndices(null, deletePositions);
	        	if (!deleteAndRefresh(sm, deletePositions))
	        		return;
	        	groupRange.setEndRow(groupRange.getEndRow() - deleteLength);
			}

			int[] insertRows, outlinePositions;
			int[] selectedItems = options.getSelectedItems();
			int groupField = options.getGroupField();
			int startCol = 0;
			// Cleared before findInsertRow, which sets it only when it inserts a new label column.
			insertedRow = false;
			// Column that receives the labels; -1 means no free or insertable column was found and
			// the run stops.
			int targetCol = findInsertRow(sm, groupRange, selectedItems, groupField, edit);
			if (targetCol == -1)
				return;
			startCol = groupRange.getStartColumn();
			// Despite its name, groupRow holds a column index: the block's start column plus the
			// group field.
			int groupRow = startCol + groupField;

            summaryBelow = options.isSummaryBelow();

            // Copy of rowIndexes from the previous run, taken before a planner replaces the static
            // array, for SubtotalApplyTask.
            int prevPositions[] = null;
            if(rowIndexes!=null){
                int prevRowsLength = rowIndexes.length;
                prevPositions = new int[prevRowsLength];
                System.arraycopy(rowIndexes,0,prevPositions,0,prevRowsLength);
            }
            // A fresh scan is used when replacing or when there are no flagged rows; otherwise the
            // scan skips the flagged rows so existing subtotals stay in place.
            if(replaceExisting || deleteLength<=0)
                outlinePositions = planRows(sm, groupRow, groupRange, summaryBelow); // dest = rowIndexes
            else
                outlinePositions = planRowsWithExisting(sm, groupRow, groupRange, deletePositions, summaryBelow); // dest = rowIndexes
			int length = outlinePositions.length;
			int top = groupRange.getStartRow();
			startCol = groupRange.getStartColumn();
			int endCol = groupRange.getEndColumn();
			// Nothing to insert when the planner found no break rows.
			if (length == 0)
				return;

			// Returns each planned row's index after all insertions and shifts rowIndexes and the
			// range to match.
			insertRows = insertRows(sm, outlinePositions, length, summaryBelow, edit);

			edit.addEdit(new SubtotalApplyTask(this, sv, deletePositions, groupRange, sm, insertRows, fullOutline, notfull, rowIndexes, prevPositions));

			int insertLength = insertRows.length;
			// Both orders give the largest inserted row, since the upward planner lists rows from
			// bottom to top; the second snapshot covers the block down to it.
			int bottom = summaryBelow?insertRows[insertLength-1]:insertRows[0];
            edit.addEdit(new CellRangeUndo(sm, top, 0, bottom, endCol+1));
            // Each inserted full row is passed to subtractRange of the sheet's operation 6 when
            // that object exists.
            RangeEditor re = (RangeEditor)sm.getOperations(6);
            if(re!=null){
                for(i=0;i<insertLength;i++)
                    re.subtractRange(insertRows[i], 0, 1, DoorsConfig.maxCellIndex, edit);
            }
			// Suffix of a space and the function's display name, appended to each group label; a
			// null label gets the suffix alone.
			String suffix = " ".concat(functionName());
			SheetFlags sp = spread.getSheetFlags();
			// ss decides whether createFormulaCell recalculates each new formula cell at once.
			boolean ss = SheetFormulaUtil.getLevel() == 1;
			for (i = 0; i < insertLength; i++) {
	            int tempRow = insertRows[i];
	            // Label style: alignment set with horizontalAlign 1, an explicit font only in a
	            // newly inserted column, and wrapping when the label contains a newline.
	            CellStyle2 cs = new CellStyle2(spread.getDocument());
	            cs.alignmentSet = true;
	            cs.horizontalAlign = 1;
	            if(insertedRow){
	                cs.fontSizeSet = true;
	                cs.fontSize = 11F;
	                cs.fontNameSet = true;
	                cs.fontName = "等线";
	            }
	            cs.wrapText = labels[i]!=null && labels[i].indexOf('\n')!=-1;
	            CellStyle2 temp = sm.getStyleAt(tempRow, targetCol);
	            // The border of the cell above is copied to the label cell, before and again after
	            // the cell object is set.
	            BorderState bs = sm.getCellFormat(tempRow-1,targetCol);
	            if (bs != null) sm.setBorderState(tempRow, targetCol, bs);
	            if(temp==null){
	                cs.autoWrap = labels[i]!=null && labels[i].indexOf('\n')!=-1;
	            }else{
	                // An existing style at that cell is copied, with horizontalAlign 0 moved to 1
	                // and 2 moved to 3.
	                cs.copyFrom(temp);
					if (cs.horizontalAlign == 0 || cs.horizontalAlign == 2) {
						cs.horizontalAlign = cs.horizontalAlign + 1;
					}
	            }
	            // Labels spelled as booleans in any case are uppercased to FALSE or TRUE.
	            if("false".equalsIgnoreCase(labels[i])){
	                labels[i] = "FALSE";
	            }else if("true".equalsIgnoreCase(labels[i])){
	                labels[i] = "TRUE";
	            }
				String text = labels[i]!=null ? labels[i].concat(suffix) : suffix;
	            CellData cd = CellPool.findOrCreateCell(text, sp.indexOfStyle(cs));
	            sm.setCellObject(insertRows[i], targetCol, cd);
				 if (bs != null) sm.setBorderState(insertRows[i], targetCol, bs);
	        }

			// The grand total row is overwritten with its bare label, so it carries no function
			// suffix.
			if (hasGrandTotal) {
	            sm.setCellWithUndo(insertRows[insertLength - 1], targetCol, this.labels[insertLength - 1],edit);
			}

			int m = range.getColumnCount();
			int choice = options.getSummaryFunction();
			int func = toFunctionCode(choice);
			// The first argument of the spreadsheet SUBTOTAL function; results of codes 2, 3, 6,
			// 7, 8, 10 and 11 get the General number format, while sums, averages, maxima and
			// minima (9, 1, 4, 5) keep their cell format.
			boolean numberFormat = func == 3 || func == 6 || func == 2 || func == 7 || func == 8 || func == 10 || func == 11;
			// Formula prefix with the locale's argument separator; sumRangeRef and rangeRefAbove
			// supply the reference and the closing parenthesis.
			String subtext = "=SUBTOTAL(" + func + ArgSeparator.get();

			if (summaryBelow) {
				// The grand total entry is left out of this loop and handled after it.
				int loopCount = hasGrandTotal ? insertLength - 1 : insertLength;
				for (int j = 0; j < loopCount; j++) {
			        // Each group's formula covers its first data row rowJ to the row just above
			        // its subtotal row k. Example: rowJ 4 and k 6 give rows 4 to 5, or
			        // R[-2]C:R[-1]C in R1C1 mode.
			        int rowJ = this.rowIndexes[j];
			        int k = insertRows[j];

			        for (int c = 0; c < m; c++) {
			            int col = startCol + c;
			            // Border style 8 is applied to every column of the subtotal row, selected
			            // or not.
			            RangeStyler.setBorderStyle(sheet, sm.getBorderIndex(k - 1, col), (short)8, k, col, k, col, edit);

			            if (selectedItems[c] != -1) {
			                String text = subtext + sumRangeRef(rowJ, k, col);
			                Object cd = createFormulaCell(sheet, k,col, text, ss);

			                // Formula cells take the border of the label column's cell above the
			                // subtotal row.
			                BorderState temp = sheet.getCellFormat(k-1, targetCol);
			                if(temp!=null)
			                    sheet.setBorderState(k, col, temp);

			                sheet.setCellWithUndo(k, col, cd, edit);
							// SUBTOTAL 结果单元格的数字格式恢复至默认值。
							if (numberFormat) {
								resetNumberFormat(sheet, k, col);
							}
			            }
			        }
			    }
				if (hasGrandTotal) {
	                // top2 is the block's first data row, set by the planner for the total entry.
	                // By default the formula spans top2 to two rows above the last inserted row
	                // and is written one row below that span's end; SUBTOTAL skips the nested
	                // subtotal rows inside it.
	                int top2 = rowIndexes[insertLength - 1];
	                int lastSubtotal = insertRows[insertLength - 1] - 1;
	                int tempRow = lastSubtotal +1;
                    // With extendsRange set, more than one row and a non-empty end, the span ends
                    // before the second-to-last inserted row. A single inserted row at the block
                    // end, or a gap of more than one row before the last row, makes the span reach
                    // one row above the last inserted row and writes there. Example: rows 5, 9, 12
                    // give a span from top2 to 11 written at 12.
                    if (extendsRange && insertLength > 1 && !trailingEmpty)
                        lastSubtotal = insertRows[insertLength - 2];
                    else if (insertLength == 1 && insertRows[0] == range.getEndRow()
                                || (insertLength > 1 && insertRows[insertLength - 1] - insertRows[insertLength -  2] > 1)) {
                        lastSubtotal = insertRows[insertLength - 1];
                        tempRow = lastSubtotal;
                    }
                    for (int c = 0; c < m; c++) {
                        int col = startCol + c;
						RangeStyler.setBorderStyle(sheet, sm.getBorderIndex(tempRow-1, col), (short)8, tempRow, col, tempRow, col, edit);
	                    if (selectedItems[c] != -1) {
	                        String text = subtext + sumRangeRef(top2, lastSubtotal, col);
	                        Object cd = createFormulaCell(sheet, lastSubtotal, col, text, ss);

	                        BorderState temp = sheet.getCellFormat(lastSubtotal - 1, col);
	                        if(temp!=null)
	                            sheet.setBorderState(tempRow, col, temp);
	                        sheet.setCellWithUndo(tempRow, col, cd, edit);
							if (numberFormat) {
								resetNumberFormat(sheet, tempRow, col);
							}
	                    }
	                }
	            }
			} else {
				int loopCount = hasGrandTotal ? insertLength - 1 : insertLength;
				for (int j = 0; j < loopCount - 1; j++) {
			        int top2 = this.rowIndexes[j];
			        int lastSubtotal = insertRows[j];

			        for (int c = 0; c < m; c++) {
			            if (selectedItems[c] != -1) {
			                int col = startCol + c;

			                // The formula sits above its group and spans from the row below the
			                // subtotal to the group's bottom row top2+1. Example: subtotal row 4
			                // and top2 7 give rows 5 to 8, or R[4]C:R[1]C in R1C1 mode.
			                String text = subtext + rangeRefAbove(lastSubtotal+1, top2+1, col);
			                Object cd = createFormulaCell(sheet, lastSubtotal,col, text, ss);

			                BorderState temp = sheet.getCellFormat(lastSubtotal + 1, col);
			                if(temp!=null)
			                    sheet.setBorderState(lastSubtotal, col, temp);
			                sheet.setCellWithUndo(lastSubtotal, col, cd, edit);
							if (numberFormat) {
								resetNumberFormat(sheet, lastSubtotal, col);
							}
			            }
			        }
			    }
				// Guarded so a plan with only a grand total does not read a group entry.
				if(loopCount >= 1){
					int j = loopCount - 1;
					int top2 = this.rowIndexes[j];
					int lastSubtotal = insertRows[j];
					int[] flagRows = CellDrawing.findRowsWithFlag(sm, groupRange);
					// Steps down past any flagged rows right under the subtotal row; with none,
					// row equals lastSubtotal. The formula is parsed at row but stored at
					// lastSubtotal.
					int row = nextFreeRow(lastSubtotal + 1, flagRows, flagRows.length, true)-1;
					for (int c = 0; c < m; c++) {
						if (selectedItems[c] != -1) {
							int col = startCol + c;

							String text = subtext + rangeRefAbove(row+1, top2+1, col);
							Object cd = createFormulaCell(sheet, row,col, text, ss);

							BorderState temp = sheet.getCellFormat(row + 1, col);
							if(temp!=null)
								sheet.setBorderState(lastSubtotal, col, temp);
							sheet.setCellWithUndo(lastSubtotal, col, cd, edit);
							if (numberFormat) {
								resetNumberFormat(sheet, lastSubtotal, col);
							}
						}
					}
				}
	            // The upward grand total is parsed one row below the last inserted row, or at the
	            // block's second row when only one row was inserted there or the last two inserted
	            // rows are more than one row apart; it is always stored in the last inserted row.
	            if (hasGrandTotal) {
	                int top2 = rowIndexes[insertLength - 1];
	                int lastSubtotal = insertRows[insertLength - 1];
                    int tempRow = lastSubtotal + 1;
                    if((insertLength == 1 && insertRows[0] == range.getStartRow() + 1 ) || (insertLength > 1 && insertRows[insertLength - 2] - insertRows[insertLength -  1] > 1))
                        tempRow = range.getStartRow() + 1;
	                for (int c = 0; c < m; c++) {
	                    if (selectedItems[c] != -1) {
	                        int col = startCol + c;

	                        String text = subtext + rangeRefAbove(tempRow + 1, top2+1, col);
	                        Object cd = createFormulaCell(sheet, tempRow,col, text, ss);

	                        BorderState temp = sheet.getCellFormat(tempRow + 1, col);
	                        if(temp!=null)
	                            sheet.setBorderState(lastSubtotal, col, temp);
	                        sheet.setCellWithUndo(lastSubtotal, col, cd, edit);
							if (numberFormat) {
								resetNumberFormat(sheet, lastSubtotal, col);
							}
	                    }
	                }
	            }
			}

	        int _top = range.getStartRow();
	        int _left = range.getStartColumn();
	        int _bottom = range.getEndRow();
	        int _right = range.getEndColumn();

	        // findInsertRow moved the block one column right; both ends move back one, and the
	        // recalculation area starts at the new label column.
	        if (insertedRow) {

	            range.setEndColumn(range.getEndColumn() - 1);
	            range.setStartColumn(range.getStartColumn() - 1);

	            _left--;
	        }

			sv.addSelection(range);

			// rowsHidden is set by isRangeEmpty when a group spanned only hidden rows; then the
			// sheet is only marked dirty and no outline groups are built.
			if (rowsHidden){
			    sm.markDirty(274877906944L);
			}
			else{
			    syncLinks(sv, sm, range, insertRows);
			}
			if (options.isPageBreaks()) {
			    // With summaries below, the last inserted row is left out of the page breaks.
			    if(options.isSummaryBelow() && insertRows.length >1){
			        int temp[] = new int[insertRows.length-1];
			        System.arraycopy(insertRows,0,temp,0,temp.length);
                    updateOutline(temp);
			    }
			    else
			        updateOutline(insertRows);
			}

	        RecalcController.applyRect(spread, sm, _top, _left, _bottom, _right);

			// Builds the copy: the header row and every inserted row, by the label column plus
			// every selected column.
			if(options.isCopyResult()){
				int[] copyRow = new int[insertLength+1];
				copyRow[0] = range.getStartRow();
				System.arraycopy(insertRows,0,copyRow,1,insertLength);
				int fieldsCount = selectedItems.length;
				int[] copyCol = new int[fieldsCount+1];
				copyCol[0] = targetCol;
				int count = 1;
				for(i = 0;i<fieldsCount;i++)
					if(selectedItems[i]!=-1)
						copyCol[count++] = startCol+i;
				int[] actCopyCol = new int[count];
				System.arraycopy(copyCol,0,actCopyCol,0,count);
				for(i = 1;i<count-1;i++){
					if(actCopyCol[0] > actCopyCol[i] && actCopyCol[0] < actCopyCol[i+1]){
						int temp = actCopyCol[0];
						for(int j = 0;j<i;j++)
							actCopyCol[j] = actCopyCol[j+1];
						actCopyCol[i] = temp;
						break;
					}
				}
				if(actCopyCol[0] > actCopyCol[count-1]){
					int temp = actCopyCol[0];
					for(int j = 0;j<count-1;j++)
						actCopyCol[j] = actCopyCol[j+1];
					actCopyCol[count-1] = temp;
				}
				fillTargetRange(sm, copyRow, actCopyCol, insertRows, edit);
			}

			// Marks the sheet dirty after the writes inside the try block.
			sm.markDirty(1L<<25);
		}
		finally{
			spread.setEnabled(repaint);
		}
		if(rangechooser) {
			spread.getAppContext().setRangeChooserActive(true);
		}
		if(edit != null){
            edit.end();
            // Ends the compound edit and registers it on the sheet's view under a fixed label
            // string.
            SheetFormulaUtil.applyToSheet(edit, sm.getSpreadsheetView(), "\u5206\u7c7b\u6c47\u603b");
		}
		// If the last recorded edit is a ListTableView, it receives the pre-run selection copy and
		// the current rows so undo and redo restore the right selection.
		CompoundEdit tempEdit = (CompoundEdit) SheetFormulaUtil.getCurrentUndoManager(spread.getAppContext()).getLastEdit();
        if(tempEdit != null && tempEdit instanceof ListTableView)
            ((ListTableView)tempEdit).restoreSelection(moranges, spread.getActiveSheetRows());

		// recordSubtotal gets the settings and, for a copy run, the target range text produced by
		// RangeHelper, which needs targetSheet and targetRange set by validateTarget.
		FormulaWriter.recordSubtotal(spread.getAppContext(), options, (options.isCopyResult()?RangeHelper.formatSingleRange(targetSheet, targetRange, targetSheet.getActiveRow(), targetSheet.getActiveColumn(), false, false):null));
	}

	/*
	 * 重置数字格式为常规（General）。
	 */
	private void resetNumberFormat(SheetModel2 sm, int tempRow, int col) {
		CellStyle2 cs = sm.getEditableStyle(tempRow, col);
		// Only cells with an editable style and a non-negative format id are changed.
		if ((cs != null) && (cs.numberFormatId >= 0)) {
			cs.numberFormatId = 0;
			cs.numberFormat = "General";

			sm.setCellStyle(tempRow, col, cs, true);
		}
	}

    /**
     * Chooses the label column: the group column when it is not selected, else the nearest
     * unselected column to its left, else a newly inserted column at the block start. Example:
     * group field 2 with selection [0, -1, 0] returns the start column plus 1.
     */
    private int findInsertRow(SheetModel2 sheet, CellRange rang, int[] selected, int groupField, CompoundEdit edit) {
    	int col;
		// Falls back to the argument when the field is unset, since the shift below writes to
		// range.
		if (range == null)
			range = rang;
		int c = range.getStartColumn();
		col = c + groupField;
    	if (selected[groupField] == -1)
    		return col;

    	for (int i = groupField -1; i >=0; i--)
    		if (selected[i] == -1)
    			return c + i;

    	// A column spanning rows 0 to 1048575 at the block's first column is tested and inserted
    	// with mode 4.
    	CellRange column = new CellRange(0, c, 1048575, c);
        SpreadsheetView spread = sheet.getSpreadsheetView();
        // A column is inserted only when getCellValues with mode 4 returns null for that column;
        // otherwise -1 is returned.
        boolean insert = spread.getCellValues(new SheetModel2[] {spread.getActiveSheet()}, new CellRange[]{column}, 4) == null;
    	// The inserted column pushes the block one column right, so both ends move by one and
    	// insertedRow records the shift.
    	if (insert){
            spread.insertCells(spread.getActiveSheetIndex(), new CellRange[]{column}, 4, false, edit);
            range.setEndColumn(rang.getEndColumn() + 1);
            range.setStartColumn(rang.getStartColumn() + 1);
            insertedRow = true;
        	return c;
    	}
    	return -1;
    }

    /**
     * Steps from row, down or up, past any run of flagged rows and returns the first row not in
     * flagRows. Example: flagged rows 5 and 6 give 7 from 5 going down, and 4 from 4.
     */
    private int nextFreeRow(int row, int flagRows[], int flagRowsLength, boolean down) {
        int temp = row;
        boolean startRow = false;
        if(down){
            do{
                startRow = false;
                for(int i=0;i<flagRowsLength;i++){
                    if(temp==flagRows[i]){
                        temp++;
                        startRow=true;
                        break;
                    }
                }
            }while(startRow);
            return temp;
        }else{
            do{
                startRow = false;
                for(int i=0;i<flagRowsLength;i++){
                    if(temp==flagRows[i]){
                        temp--;
                        startRow=true;
                        break;
                    }
                }
            }while(startRow);
            return temp;
        }
    }
    /**
     * Plans break rows like planRows but steps over the flagged rows so that existing subtotals
     * stay in place. It returns the break rows in scan order and, as side effects, replaces labels
     * and rowIndexes with parallel arrays of the same length and may set hasGrandTotal,
     * extendsRange, trailingEmpty and rowsHidden.
     */
    private int[] planRowsWithExisting(SheetModel2 model, int groupRow, CellRange groupRange, int[] flagRows, boolean down) {
        SpreadsheetView sp = model.getSpreadsheetView();
        boolean hasPivot;
        Vector<CellRange> ranges = new Vector<CellRange>(1);
        CellRange range = new CellRange(0,0,0,0);
        ranges.add(range);
        int flagRowsLength = flagRows.length;
        int boundTop = groupRange.getStartRow();
        int boundBottom = groupRange.getEndRow();
        // Capacity for at most one break per block row plus a trailing break and a total.
        int maxDetectCount = (boundBottom - boundTop + 3);
        int destRows[] = new int[maxDetectCount];
        String destRowsData[] = new String[maxDetectCount];
        int destRowsRef[] = new int[maxDetectCount];
        int tempRow;
        int j=0;
        String tempData = null;
        // The group column's alignment is passed to cellText so keys are compared as displayed
        // text.
        int align = model.getColumnAlignment(groupRow);
        if(down){
            // The scan starts at the first unflagged row below the header and ends at the last
            // unflagged row not below the block end.
            tempRow = nextFreeRow(boundTop+1,flagRows,flagRowsLength,true);
            destRowsData[j] = cellText(model,tempRow,groupRow,align);
            destRowsRef[j] = tempRow;
            hasPivot = true;
            int lastRow = nextFreeRow(boundBottom,flagRows,flagRowsLength,false);
            extendsRange = lastRow != boundBottom;
            for(int i=tempRow;i<=lastRow;i++){
                tempData = cellText(model,i,groupRow,align);
                // Runs of empty group cells before a key is known are skipped; the first non-empty
                // cell starts the group and sets its reference row.
                if(destRowsData[j]==null && tempData==null)
                    continue;
                if(destRowsData[j]==null && tempData!=null){
                    destRowsData[j]=tempData;
                    destRowsRef[j]=i;
                }else if(destRowsData[j]!=null && tempData==null){

                    // If every row of the ending group is hidden, the group is restarted without a
                    // break.
                    if(isRangeEmpty(model,destRowsRef[j],i-1)){
                        i = nextFreeRow(i,flagRows,flagRowsLength,true);
                        destRowsData[j]=tempData;
                    }else{
                        // A break is accepted only when getCellValues with mode 2 over the whole
                        // row returns null; otherwise hasPivot turns false and the scan stops, so
                        // later groups and the grand total are not planned.
                        range.setBounds(i,0,i,16383);
                        hasPivot = sp.getCellValues(new SheetModel2[] {sp.getActiveSheet()}, new CellRange[]{range}, 2)==null;
                        if(!hasPivot)
                            break;
                        destRows[j++] = i;
                        destRowsData[j]=tempData;
                    }
                }else if(!destRowsData[j].equalsIgnoreCase(tempData)){
                    // On a key change, scanning resumes after any flagged rows that follow, and
                    // the key is read from the first unflagged row.
                    if(isRangeEmpty(model,destRowsRef[j],i-1)){
                        tempRow = nextFreeRow(i,flagRows,flagRowsLength,true);
                        if(tempRow == i)
                            destRowsData[j]=tempData;
                        else{
                            destRowsData[j] = cellText(model,tempRow,groupRow,align);
                        }
                        i=tempRow;
                        destRowsRef[j]=i;
                    }else{
                        range.setBounds(i,0,i,16383);
                        hasPivot = sp.getCellValues(new SheetModel2[] {sp.getActiveSheet()}, new CellRange[]{range}, 2)==null;
                        if(!hasPivot)
                            break;
                        destRows[j++] = i;
                        tempRow = nextFreeRow(i,flagRows,flagRowsLength,true);
                        if(tempRow == i)
                            destRowsData[j]=tempData;
                        else{
                            destRowsData[j] = cellText(model,tempRow,groupRow,align);
                        }
                        i=tempRow;
                        destRowsRef[j]=i;
                    }
                }
            }
            // A non-empty trailing group with visible rows gets its break just below the last
            // unflagged row, subject to the same full-row check.
            if(hasPivot){
                trailingEmpty = tempData==null;
                if(!trailingEmpty){

                    if(isRangeEmpty(model,destRowsRef[j]+1,lastRow)){

                    }else{
                        range.setBounds(lastRow+1,0,lastRow+1,16383);
                        hasPivot = sp.getCellValues(new SheetModel2[] {sp.getActiveSheet()}, new CellRange[]{range}, 2)==null;
                        if(hasPivot){
                            destRows[j++] = lastRow+1;
                            destRowsData[j]=tempData;
                        }
                    }
                }
                // A grand total is appended below the block only when there are no flagged rows,
                // the scan was not stopped and the row below the block passes the full-row check.
                range.setBounds(boundBottom+1,0,boundBottom+1,16383);
                if(flagRowsLength>0 || !hasPivot || sp.getCellValues(new SheetModel2[] {sp.getActiveSheet()}, new CellRange[]{range}, 2)!=null){

                }else{
                    destRows[j] = boundBottom+1;
                    destRowsRef[j] = boundTop+1;
                    destRowsData[j++] = totalLabel();
                    hasGrandTotal = true;
                }
            }
        }else{
            // Upward scan from the last unflagged row to the first unflagged data row; breaks are
            // placed above each group, so i is raised by one before the check.
            tempRow = nextFreeRow(boundBottom,flagRows,flagRowsLength,false);
            destRowsData[j] = cellText(model,tempRow,groupRow,align);
            destRowsRef[j] = tempRow;
            int firstRow = nextFreeRow(boundTop+1,flagRows,flagRowsLength,true);
            extendsRange = firstRow != boundTop+1;
            hasPivot = true;
            for(int i=tempRow;i>=firstRow;i--){
                tempData = cellText(model,i,groupRow,align);
                if(destRowsData[j]==null && tempData==null)
                    continue;
                if(destRowsData[j]==null && tempData!=null){
                    destRowsData[j]=tempData;
                    destRowsRef[j]=i;
                }else if(destRowsData[j]!=null && tempData==null){
                    if(isRangeEmpty(model,destRowsRef[j],i+1)){
                        i = nextFreeRow(i,flagRows,flagRowsLength,false);
                        destRowsData[j]=tempData;
                    }else{
                        i++;
                        range.setBounds(i,0,i,16383);
                        hasPivot = sp.getCellValues(new SheetModel2[] {sp.getActiveSheet()}, new CellRange[]{range}, 2)==null;
                        if(!hasPivot)
                            break;
                        destRows[j++] = i;
                        tempRow = nextFreeRow(i-1,flagRows,flagRowsLength,false);
                        i=tempRow+1;
                        destRowsData[j]=tempData;
                    }
                }else if(!destRowsData[j].equalsIgnoreCase(tempData)){
                    if(isRangeEmpty(model,destRowsRef[j],i+1)){
                        tempRow = nextFreeRow(i,flagRows,flagRowsLength,false);
                        if(tempRow == i)
                            destRowsData[j]=tempData;
                        else{
                            destRowsData[j] = cellText(model,tempRow,groupRow,align);
                        }
                        i=tempRow;
                    }else{
                        i++;
                        range.setBounds(i,0,i,16383);
                        hasPivot = sp.getCellValues(new SheetModel2[] {sp.getActiveSheet()}, new CellRange[]{range}, 2)==null;
                        if(!hasPivot)
                            break;
                        destRows[j++] = i;
                        tempRow = nextFreeRow(i-1,flagRows,flagRowsLength,false);
                        if(tempRow == i-1)
                            destRowsData[j]=tempData;
                        else{
                            destRowsData[j] = cellText(model,tempRow,groupRow,align);
                        }
                        i=tempRow+1;
                        destRowsRef[j]=i-1;
                    }
                }
            }
            if(hasPivot){
                if(tempData!=null){

                    if(isRangeEmpty(model,destRowsRef[j],boundTop+1)){

                    }else{
                        range.setBounds(boundTop+1,0,boundTop+1,16383);
                        hasPivot = sp.getCellValues(new SheetModel2[] {sp.getActiveSheet()}, new CellRange[]{range}, 2)==null;
                        if(hasPivot){
                            destRows[j++] = boundTop+1;
                            destRowsData[j]=tempData;
                        }
                    }
                }
                // The upward grand total goes to the block's second row and references the block's
                // last row; it is skipped after a stopped scan, a failed check or when flagged
                // rows were skipped near the top while the scan ended on a key.
                range.setBounds(boundTop+1,0,boundTop+1,16383);
                if((extendsRange && tempData!=null) || !hasPivot || sp.getCellValues(new SheetModel2[] {sp.getActiveSheet()}, new CellRange[]{range}, 2)!=null){

                }else{
                    destRowsRef[j] = boundBottom;
                    destRows[j] = boundTop+1;
                    destRowsData[j++] = totalLabel();
                    hasGrandTotal = true;
                }
            }
        }
        // Trims the working arrays to the j planned entries and publishes labels and rowIndexes
        // for the formula, outline and copy steps.
        int resultRows[] = new int[j];
        System.arraycopy(destRows,0,resultRows,0,j);
        labels = new String[j];
        System.arraycopy(destRowsData,0,labels,0,j);
        rowIndexes = new int[j];
        System.arraycopy(destRowsRef,0,rowIndexes,0,j);
        return resultRows;
    }

    /**
     * Plans one break row per group of equal group-column text, compared ignoring case, scanning
     * down (summaries below) or up. Example going down with keys A, A, B, B, C in rows 1 to 5:
     * breaks 3 and 5, a trailing break at 6, and a grand total also at 6 with reference row 1.
     */
    private int[] planRows(SheetModel2 model, int groupRow, CellRange groupRange, boolean down) {
        SpreadsheetView sp = model.getSpreadsheetView();
        boolean hasPivot;
        Vector<CellRange> ranges = new Vector<CellRange>(1);
        CellRange range = new CellRange(0,0,0,0);
        ranges.add(range);
        int boundTop = groupRange.getStartRow();
        int boundBottom = groupRange.getEndRow();
        int maxDetectCount = (boundBottom - boundTop + 3);
        int destRows[] = new int[maxDetectCount];
        String destRowsData[] = new String[maxDetectCount];
        int destRowsRef[] = new int[maxDetectCount];
        int j=0;
        String tempData = null , oldData = null;
        int align = model.getColumnAlignment(groupRow);
        if(down){
            // The first data row's key opens group 0.
            destRowsData[j] = cellText(model,boundTop+1,groupRow,align);
            destRowsRef[j] = boundTop+1;
            hasPivot = true;
            for(int i=boundTop+1;i<=boundBottom;i++){

                tempData = cellText(model,i,groupRow,align);
                // While no key is known, the next row's text becomes the key even if it is null.
                if(destRowsData[j]==null){
                    destRowsData[j]=tempData;
                    destRowsRef[j]=i;
                }else if(tempData==null || tempData.length()==0){
                    // An empty key cell ends the group with a break right at it; after a break
                    // without a key change, a merged cell moves the break below the merged range.
                    if(oldData==null){
                        if(sheet.getRangeAt(i, groupRow)!=null)
                            destRows[j++] = sheet.getRangeAt(i, groupRow).getEndRow()+1;
                        else
                            destRows[j++] = i;
                        oldData=null;
                    }else
                        destRows[j++] = i;
                }else if(!destRowsData[j].equalsIgnoreCase(tempData)){
                    // A key change after a group of only hidden rows restarts the group at i
                    // without a break.
                    if(isRangeEmpty(model,destRowsRef[j],i-1)){
                        destRowsData[j]=tempData;
                        destRowsRef[j]=i;
                    }else{
                        range.setBounds(i,0,i,16383);

                        hasPivot = sp.getCellValues(new SheetModel2[] {sp.getActiveSheet()}, new CellRange[]{range}, 2)==null;
                        // A failed full-row check refreshes the sheet through the undo manager and
                        // stops the scan.
                        if(!hasPivot){
                            SheetFormulaUtil.getCurrentUndoManager(view.getAppContext()).refreshSheet(view.getDocument().getTitle(),sheet.getIndex());
                            break;
                        }

                        destRows[j++] = i;
                        destRowsData[j]=tempData;
                        destRowsRef[j]=i;
                        oldData=tempData;
                    }
                }
            }

            if(hasPivot){
                // The last group gets its break below the block when it has a key, has visible
                // rows and the block's last row is not hidden.
                if(tempData !=null && !isRangeEmpty(model,destRowsRef[j]+1,boundBottom) && !sheet.isRowHidden(boundBottom)){
                    range.setBounds(boundBottom+1,0,boundBottom+1,16383);
                    hasPivot = sp.getCellValues(new SheetModel2[] {sp.getActiveSheet()}, new CellRange[]{range}, 2)==null;
                    if(hasPivot){
                        destRows[j++] = boundBottom+1;
                        destRowsData[j]=tempData;
                    }
                }
                // A grand total is appended below the block, referencing the first data row,
                // whenever the row below the block passes the full-row check; it can share a row
                // with the trailing break, which insertRows handles.
                range.setBounds(boundBottom+1,0,boundBottom+1,16383);
                if(hasPivot && sp.getCellValues(new SheetModel2[] {sp.getActiveSheet()}, new CellRange[]{range}, 2)==null){
                    destRows[j] = boundBottom+1;
                    destRowsRef[j] = boundTop+1;
                    destRowsData[j++] = totalLabel();
                    hasGrandTotal = true;
                }
            }
        }else{
            // Upward scan from the block's last row; each group's reference row is its bottom row,
            // and its break row is placed above its top.
            destRowsData[j] = cellText(model,boundBottom,groupRow,align);
            destRowsRef[j] = boundBottom;
            hasPivot = true;
            for(int i=boundBottom;i>boundTop;i--){
                tempData = cellText(model,i,groupRow,align);
                if(destRowsData[j]==null && tempData==null)
                    continue;
                if(destRowsData[j]==null && tempData!=null){
                    destRowsData[j]=tempData;
                    destRowsRef[j]=i;
                }else if(destRowsData[j]!=null && tempData==null){
                    if(isRangeEmpty(model,destRowsRef[j],i+1)){
                        destRowsData[j]=tempData;
                    }else{
                        // The break row is the row above the group's top, so the index steps back
                        // by one before the check.
                        i++;
                        range.setBounds(i,0,i,16383);
                        hasPivot = sp.getCellValues(new SheetModel2[] {sp.getActiveSheet()}, new CellRange[]{range}, 2)==null;
                        if(!hasPivot)
                            break;
                        destRows[j++] = i;
                        destRowsData[j]=tempData;
                    }
                }else if(!destRowsData[j].equalsIgnoreCase(tempData)){
                    if(isRangeEmpty(model,destRowsRef[j],i+1)){
                        destRowsData[j]=tempData;
                        destRowsRef[j]=i;
                    }else{
                        i++;
                        range.setBounds(i,0,i,16383);
                        hasPivot = sp.getCellValues(new SheetModel2[] {sp.getActiveSheet()}, new CellRange[]{range}, 2)==null;
                        if(!hasPivot)
                            break;
                        destRows[j++] = i;
                        destRowsData[j]=tempData;
                        destRowsRef[j]=i-1;
                    }
                }
            }
            if(hasPivot){
                // The topmost group gets a break at the block's second row when it has a key and
                // visible rows.
                if(tempData!=null && !isRangeEmpty(model,destRowsRef[j],boundTop+1)){
                    range.setBounds(boundTop+1,0,boundTop+1,16383);
                    hasPivot = sp.getCellValues(new SheetModel2[] {sp.getActiveSheet()}, new CellRange[]{range}, 2)==null;
                    if(hasPivot){
                        destRows[j++] = boundTop+1;
                        destRowsData[j]=tempData;
                    }
                }
                // The upward grand total also sits at the block's second row and references the
                // block's last row.
                range.setBounds(boundTop+1,0,boundTop+1,16383);
                if(hasPivot && sp.getCellValues(new SheetModel2[] {sp.getActiveSheet()}, new CellRange[]{range}, 2)==null){
                    destRowsRef[j] = boundBottom;
                    destRows[j] = boundTop+1;
                    destRowsData[j++] = totalLabel();
                    hasGrandTotal = true;
                }
            }
        }
        // Publishes the trimmed labels and rowIndexes as planRowsWithExisting does.
        int resultRows[] = new int[j];
        System.arraycopy(destRows,0,resultRows,0,j);
        labels = new String[j];
        System.arraycopy(destRowsData,0,labels,0,j);
        rowIndexes = new int[j];
        System.arraycopy(destRowsRef,0,rowIndexes,0,j);
        return resultRows;
    }
    // true when every row between the two is hidden; also records that hidden rows were met
    private boolean isRangeEmpty(SheetModel2 sheet,int row1,int row2) {
        // The bounds may come in either order.
        if(row1>row2){
            int temp = row1;
            row1 = row2;
            row2 = temp;
        }
        boolean isEmpty = true;
        for(int i=row1;i<=row2;i++){
            if(!sheet.isRowHidden(i)){
                isEmpty = false;
                break;
            }
        }
        if(isEmpty)
            rowsHidden = true;
        return isEmpty;
    }
	/**
	 * Once set by isRangeEmpty it stays set for this controller.
	 */
	private boolean rowsHidden;

	/**
	 * Zero-based index to column letters. Example: 27 gives 'A' from 27 / 26 = 1 and 'B' from 27 %
	 * 26 = 1, so "AB".
	 */
	private String columnLetter(int column) {
		if (column < 26)
			return String.valueOf((char) (column + 'A'));
		return new String(new char[] { (char) (column / 26 + 64), (char) (column % 26 + 'A') });
	}

	/**
	 * Placeholder name for a header cell without usable text: a fixed prefix plus the one-based
	 * column number in R1C1 mode, or the column letters otherwise.
	 */
	private String columnLabel(int column) {
	    if(view.getAppContext().getOptions().isR1C1Style())
            return "("+"\u6309\u5217 "+(column+1)+")";
        return "("+"\u6309\u5217 "+columnLetter(column)+")";
	}

    /**
     * Reference from row1 to row2 - 1 for a formula at row2. Example: row1 4 and row2 6 give
     * R[-2]C:R[-1]C, or the A1 references of rows 4 and 5; the closing parenthesis of SUBTOTAL is
     * appended.
     */
    private String sumRangeRef(int row1,int row2,int col){
        String expl1,expl2;
        if(SheetFormulaUtil.ssEnabled){
            expl1 = "R[-"+(row2-row1)+"]C";
            expl2 = "R[-1]C";
        }
        else{
            expl1 = SheetUtils.getA1Reference(row1,col,row1,col);
            expl2 = SheetUtils.getA1Reference(row2-1,col,row2-1,col);
        }
        return expl1 +":"+expl2+")";
    }

    /**
     * Reference from row1 to row2 for a formula at row1 - 1. Example: row1 5 and row2 8 give
     * R[4]C:R[1]C in R1C1 mode.
     */
    private String rangeRefAbove(int row1,int row2,int col){
        String expl1,expl2;
        if(SheetFormulaUtil.ssEnabled){
            expl1 = "R["+(row2-row1+1)+"]C";
            expl2 = "R[1]C";
        }
        else{
            expl1 = SheetUtils.getA1Reference(row1,col,row1,col);
            expl2 = SheetUtils.getA1Reference(row2,col,row2,col);
        }
        return expl1 +":"+expl2+")";
    }
    /**
     * Parses the formula text for the given cell, optionally recalculates it at once, and returns
     * null on empty text or any parse or evaluation exception.
     */
    private Object createFormulaCell(SheetModel2 model,int row,int col,String text,boolean eval) {

		if (text.length() == 0) return null;
		Object cd = null;
		try {
            cd = FormulaUtil.evaluateRange(text, model, row, col);

			if (eval) {
                CellEvaluator.recalcCell((SheetStorage)cd, model, row, col);
			}

		} catch (Exception e) {
			cd = null;
		}

		return cd;
	}

	/**
	 * Maps the dialog's choice (0 to 10) to the SUBTOTAL function code. Example: 0 gives 9 and 6
	 * gives 2; an unknown choice gives 0.
	 */
	private int toFunctionCode(int code) {
		int result = 0;
		switch (code) {
			case 0:
				result = 9; break;
			case 1:
				result = 3; break;
			case 2:
				result = 1; break;
			case 3:
			case 4:
			case 5: result = code + 1; break;
			case 6:
				result = 2; break;
			case 7:
			case 8: result = code; break;
			case 9:
			case 10: result = code + 1; break;

		}
		return result;
	}

	/**
	 * Value type code for NumberFormatter: 0 Double, 1 Long, 2 String, 3 for null or anything
	 * else.
	 */
	private int valueType(Object obj) {
		if (obj == null) {
			return 3;
		}
		else if (obj instanceof Double) {
			return 0;
		}
		else if (obj instanceof Long) {
			return 1;
		}
		else if (obj instanceof String) {
			return 2;
		}

		return 3;
	}


    /**
     * Inserts one full row at each planned row and returns where each planned row ends up
     * afterwards. rows is top to bottom when down and bottom to top otherwise, so each insertion
     * pushes the later ones; it also shifts rowIndexes and extends range.
     */
    private int[] insertRows(SheetModel2 sm, int[] rows, int length, boolean down, CompoundEdit edit) {
		int i;
		SpreadsheetView spread = sm.getSpreadsheetView();
    	boolean repaint = spread.isEnabled();
    	spread.setEnabled(false);
    	try {
    		Vector<CellRange> ranges;
    		int topRow = sm.getLastRow();
    		// If the rows would pass the sheet's row limit, a message is shown, the grand total is
    		// dropped and only the rows that fit are inserted.
    		if(topRow + length > DoorsConfig.maxRowMask) {
    		    MessageBox.show("w10004");
    		    hasGrandTotal = false;
    		    length = DoorsConfig.maxRowMask - topRow;
    		}
            ranges = new Vector<CellRange>(length);
    		// The trailing break and the grand total can share a row; then that row becomes one
    		// two-row range instead of two one-row ranges. Example: rows 3, 5, 6, 6 give ranges at
    		// 3, at 5, and over 6 to 7.
    		boolean yes =  (length > 1 && rows[length-1] == rows[length-2]);
    		int offset = (yes)? length-2: length;
            for(i=0; i< offset; i++) {
        		ranges.add(new CellRange(rows[i], 0, rows[i], DoorsConfig.maxCellIndex));
            }
            if(yes){
                if(down)
            		ranges.add(new CellRange(rows[offset], 0, rows[offset]+1, DoorsConfig.maxCellIndex));
                else{
                    if(length>2 && rows[length-2]+1 == rows[length-3])
                        ranges.add(new CellRange(rows[offset], 0, rows[offset], DoorsConfig.maxCellIndex));
                    else
                        ranges.add(new CellRange(rows[offset], 0, rows[offset]+1, DoorsConfig.maxCellIndex));
                }
            }
            CellRange[] rngs = new CellRange[ranges.size()];
            ranges.toArray(rngs);
            SheetModel2[] sms = {sm};
            // The insertion is wrapped in a pair of tagOperation calls, true before and false
            // after, all added to the same edit.
            boolean editeditable = true;
            ((CellEditor2)spread).tagOperation(sms, sm.getSheet(), "INSERT_RANGE_FOR_SUBTOTAL", 106, editeditable,edit);
            sm.getSpreadsheetView().insertRanges(rngs, 2, down, edit);
            ((CellEditor2)spread).tagOperation(sms, sm.getSheet(), "INSERT_RANGE_FOR_SUBTOTAL", 106, !editeditable,edit);
            if(yes && length>=3 && rows[length-2]+1==rows[length-3]){
                CellRange cr = new CellRange(rows[length-1], 0, rows[length-1], DoorsConfig.maxCellIndex);
                sm.getSpreadsheetView().applyToCell(sm, cr, 2, true, edit);
            }

            // Going down, the row of entry i moves by i. Example: 3, 5, 6, 6 become 3, 6, 8, 9.
            int[] results = new int[length];
            if (down) {
            	for (i = length - 1; i >=0; i--)
            		results[i] = rows[i] + i;

                // Each group's reference row moves by the rows inserted above it; the first group
                // and the grand total are left alone. Example: reference rows 1, 3, 5, 1 become 1,
                // 4, 7, 1.
                i = length - (hasGrandTotal? 2:1);
                while (i-- > 0)
                    rowIndexes[i+1]+= i+1;
            }
            else {
            	// Going up, entry i moves by length - 1 - i, the rows inserted below it in the
            	// list; the grand total reference moves by length - 1.
            	int temp = length -1;
                for(i=0; i<length; i++)
                	results[i] = rows[i] + temp - i;
                for(i=0; i< length; i++)
                    rowIndexes[i]+= temp - i;
                if(hasGrandTotal)
                    rowIndexes[temp]+= temp;
            }

            // The block grows by the number of inserted rows.
            range.setEndRow(range.getEndRow() + length);
    		return results;
    	}
    	finally {
    		spread.setEnabled(repaint);
    	}
    }
    /**
     * Builds outline groups from the inserted rows and the group reference rows, using the sheet's
     * OutlineController or a new one.
     */
    private void syncLinks(SheetView sv, SheetModel2 sm, CellRange groupRange, int[] insertRows) {
		if (sv == null || sm == null ||  groupRange == null) return;
        boolean down = options.isSummaryBelow();
		Vector relations = buildLinkPairs(insertRows, down);
		if (relations == null || relations.size() == 0) return;
		// An OutlineModel over the sheet's outline flags is told whether summaries go below.
		OutlineModel om = new OutlineModel(sm.getSpreadsheetView().getOutlineFlags(sm.getIndex()), true);
        om.setSummaryRowBelow(down);
        OutlineController gc = (OutlineController)sm.getOperations(20);
        if (gc == null)
        	gc = new OutlineController(sm);
        gc.groupRowFlags(sv, sm, relations);
	}

    /**
     * Same as syncLinks but with explicit group rows instead of rowIndexes.
     */
    final void syncLinksWithTargets(SheetView sv, SheetModel2 sm, CellRange groupRange, int[] insertRows, int[] targetRows) {
		if (sv == null || sm == null ||  groupRange == null) return;
        boolean down = options.isSummaryBelow();
        Vector relations = buildLinkPairsWithTargets(insertRows, targetRows, down);
		if (relations == null || relations.size() == 0) return;
		OutlineModel om = new OutlineModel(sm.getSpreadsheetView().getOutlineFlags(sm.getIndex()), true);
        om.setSummaryRowBelow(down);
        OutlineController gc = (OutlineController)sm.getOperations(20);
        if (gc == null)
        	gc = new OutlineController(sm);
        gc.groupRowFlags(sv, sm, relations);
	}

    /**
     * Builds one [first, last] row pair per inserted row. Going down: from the group's first row
     * to the row above its subtotal; example rows 1, 4, 7, 1 with subtotals 3, 6, 8, 9 give [1,
     * 2], [4, 5], [7, 7], [1, 8]. Going up: from the row below the subtotal to the row after
     * rowIndexes[i].
     */
    private Vector buildLinkPairs(int[] rows, boolean down) {
		Vector relations = new Vector();
		int length = rows.length;
		if (down) {
		    for (int i = 0; i < length; i++) {
		        int[] pair_row = new int[2];
		        pair_row[0] = rowIndexes[i];
		        pair_row[1] = rows[i] -1;
		        relations.add(pair_row);
		    }
		    return relations;
		}

		for (int i = 0; i < length; i++) {
			int[] pair_row = new int[2];
			pair_row[0] = rows[i] + 1;
			pair_row[1] = rowIndexes[i] + 1;
			relations.add(pair_row);
		}
		return relations;
	}

    private Vector buildLinkPairsWithTargets(int[] rows, int[] targentRows, boolean down) {
		Vector relations = new Vector();
		int length = rows.length;
		if (targentRows == null || rows == null) return null;

		if (down) {
		    for (int i = 0; i < length; i++) {
		        int[] pair_row = new int[2];
		        // Entries past the targets, and the last entry, pair the last target row with the
		        // row above the last inserted row.
		        if (i < targentRows.length - 1 && length - 1 > i) {
		            pair_row[0] = targentRows[i];
		            pair_row[1] = rows[i] -1;
		        } else {
		            pair_row[0] = targentRows[targentRows.length - 1];
		            pair_row[1] = rows[rows.length - 1] -1;
		        }
		        relations.add(pair_row);
		    }
		    return relations;
		}

		for (int i = 0; i < length; i++) {
			int[] pair_row = new int[2];
			pair_row[0] = rows[i] + 1;
			pair_row[1] = targentRows[i] + 1;
			relations.add(pair_row);
		}
		return relations;
	}

    /**
     * Clears the flagged rows with formula evaluation suppressed, after regrouping the outline
     * over the block, and returns whether the clear succeeded.
     */
    private boolean deleteAndRefresh(SheetModel2 sm, int[] positions) {
		SpreadsheetView spread = sm.getSpreadsheetView();
		CellEvaluator ha =  CalcFactory.getEvaluator(spread, null);
		boolean repaint = spread.isEnabled();
		spread.setEnabled(false);
		boolean stop = false;
		try {
			// The earlier suppression state is saved and restored after the rows are cleared.
			boolean hasStart = ha.isSuppressed();
			ha.setSuppressed(true);
			// The removal is recorded through FormulaWriter before any change.
			FormulaWriter.recordRemoveSubtotal(spread.getAppContext());
			boolean rangechooser = spread.getAppContext().isRangeChooserActive();
			if(rangechooser) {
				spread.getAppContext().setRangeChooserActive(false);
			}
	        OutlineController gc = (OutlineController)sheet.getOperations(20);
	        if(gc!=null)
	        	gc.groupByDoor((SheetView)spread.getAppContext().getSheetView(),sheet,range);

			stop = deleteRows(spread, positions);

			ha.setSuppressed(hasStart);

	        // Recalculation here passes row and column counts where applySubtotal passes end row
	        // and column.
	        RecalcController.applyRect(sm.getSpreadsheetView(), sm, range.getStartRow(), range.getStartColumn(), range.getRowCount(), range.getColumnCount());
			if(rangechooser) {
				spread.getAppContext().setRangeChooserActive(true);
			}
		}
		finally{
			spread.setEnabled(repaint);
		}
		return stop;
	}

	void refresh() {
		refreshView(view, sheet, range);
	}

	/**
	 * Removes the subtotals in groupRange: clears page breaks on the flagged rows, selects the
	 * block, regroups the outline, deletes the rows, recalculates, refreshes the sheet and
	 * repaints, with the view disabled throughout.
	 */
	public void refreshView(SpreadsheetView spread, SheetModel2 sm1, CellRange groupRange){
		CellEvaluator ha =  CalcFactory.getEvaluator(spread, null);
		boolean repaint = spread.isEnabled();
		spread.setEnabled(false);
		try {
			boolean hasStart = ha.isSuppressed();
			ha.setSuppressed(true);
			FormulaWriter.recordRemoveSubtotal(spread.getAppContext());
			boolean rangechooser = spread.getAppContext().isRangeChooserActive();
			if(rangechooser) {
				spread.getAppContext().setRangeChooserActive(false);
			}
            int deletePositions[] = CellDrawing.findRowsWithFlag(sm1, groupRange);
			if (groupManager == null)
				groupManager = PageBreakEditor.getInstance(spread);
            groupManager.applyBreakIndices(null, deletePositions);
            SheetView sv = (SheetView)spread.getAppContext().getSheetView();
            sv.addSelection(groupRange);
	        OutlineController gc = (OutlineController)sm1.getOperations(20);
	        if(gc!=null){
	        	gc.groupByDoor(sv,sm1,groupRange);
	        }

			// Rows are deleted only when flagged rows exist.
			if (deletePositions != null && deletePositions.length > 0)
				deleteRows(spread, deletePositions);

			ha.setSuppressed(hasStart);

			RecalcController.applyRect(sm1.getSpreadsheetView(), sm1, groupRange.getStartRow(), groupRange.getStartColumn(), groupRange.getRowCount(), groupRange.getColumnCount());
			SheetFormulaUtil.getCurrentUndoManager(sv.getAppContext()).refreshSheet(spread.getDocument().getTitle(),sm1.getIndex());
			sv.repaint();
			if(rangechooser) {
				spread.getAppContext().setRangeChooserActive(true);
			}
		}
		finally{
			spread.setEnabled(repaint);
		}

	}
	/**
	 * Clears each position as a full row over columns 0 to 16383 with mode 3 and returns true when
	 * clearCellsIn returns null; the sheet is marked dirty either way.
	 */
	private boolean deleteRows(SpreadsheetView spread, int[] positions) {
		int len = positions.length;
		CellRange[] ranges = new CellRange[len];
		for (int i = 0; i < len; i++) {
			ranges[i] = new CellRange(positions[i], 0, positions[i], 16383);
		}
		boolean result =  spread.clearCellsIn(ranges, 3, null) == null;
		spread.getActiveSheet().markDirty(274877906944L);
		return result;
	}
	/**
	 * Turns the inserted rows into page-break rows and passes them to the page-break editor
	 * together with the flagged rows; a single row sets no breaks.
	 */
	private void updateOutline(int[] rows) {
		int length = rows.length;
		if (length == 1) return;
		int[] nrows = new int[length];
		// Below: each break goes on the row after a subtotal row, and with a grand total the last
		// entry is dropped.
		if (options.isSummaryBelow()) {
			int summarypos = hasGrandTotal ? length -1 : length;
			for (int i = 0; i < summarypos; i++)
				nrows[i] = rows[i] + 1;

	        if(hasGrandTotal){
                if(summarypos == length)
    				nrows[length-1]+=1;
                length = nrows.length - 1;
            }
		}
		else {
			// Above: rows are read from the end of the list so the breaks come out top to bottom;
			// with a grand total it is skipped and entry 0 is set to 0.
			int index = length -1;
			if (hasGrandTotal){
                index = length - 2;
				length--;
			}
			for (int i = 0; i < length; i++)
				nrows[i] = rows[index--];
            if(hasGrandTotal){
                nrows[0] = 0;
                length = nrows.length - 1;
            }
		}
		int temp[] = new int[length];
		System.arraycopy(nrows,0,temp,0,length);
		int deletePositions[] = CellDrawing.findRowsWithFlag(sheet, range);
		groupManager.applyBreakIndices(temp, deletePositions);
	}

    /**
     * Display name for the summary choice, 0 to 10, appended to group labels; null for any other
     * choice.
     */
    private String functionName() {
		int choice = options.getSummaryFunction();
		switch (choice) {
		case 0:
			return "\u6c42\u548c";
		case 1:
			return "\u8ba1\u6570";
		case 2:
			return "\u5e73\u5747\u503c";
		case 3:
			return "\u6700\u5927\u503c";
		case 4:
			return "\u6700\u5c0f\u503c";
		case 5:
			return "\u4e58\u79ef";
		case 6:
			return "\u8ba1\u6570\u503c";
		case 7:
			return "\u6807\u51c6\u504f\u5dee";
		case 8:
			return "\u603b\u4f53\u6807\u51c6\u504f\u5dee";
		case 9:
			return "\u65b9\u5dee";
		case 10:
			return "\u603b\u4f53\u65b9\u5dee";
		}
		return null;
	}

    /**
     * Grand total label for the summary choice; choices 0 and 6 share one label and other values
     * give null.
     */
    private String totalLabel() {
		int choice = options.getSummaryFunction();
		switch (choice) {
		case 0:
			return "\u603b\u8ba1";
		case 1:
			return "\u603b\u8ba1\u6570";
		case 2:
			return "\u603b\u8ba1\u5e73\u5747\u503c";
		case 3:
			return "\u603b\u8ba1\u6700\u5927\u503c";
		case 4:
			return "\u603b\u8ba1\u6700\u5c0f\u503c";
		case 5:
			return "\u603b\u8ba1\u4e58\u79ef";
		case 6:
			return "\u603b\u8ba1";
		case 7:
			return "\u603b\u8ba1\u6807\u51c6\u504f\u5dee";
		case 8:
			return "\u603b\u8ba1\u603b\u4f53\u6807\u51c6\u504f\u5dee";
		case 9:
			return "\u603b\u8ba1\u65b9\u5dee";
		case 10:
			return "\u603b\u8ba1\u603b\u4f53\u65b9\u5dee";
		}
		return null;
	}

    /**
     * Group key for a cell as displayed text, trimmed. Empty cells and embedded objects give null;
     * strings are trimmed as stored; other values are formatted with the cell's style or a default
     * style, falling back to toString. Callers compare keys ignoring case.
     */
    private String cellText(SheetModel2 sm, int r, int c, int align) {
        Object obj = sm.getCellValue(r, c);
        if (obj == null) return null;
        if(obj instanceof String){
            return ((String)obj).trim();
        }
        if(obj instanceof DataSeries || obj instanceof PictureObject
            || obj instanceof ChartObject || obj instanceof ControlEditor){
            return null;
        }else if(obj instanceof SheetStorage) {
            Object payload = ((SheetStorage)obj).getPayload();
            if(payload instanceof DataSeries || payload instanceof PictureObject
                ||payload instanceof ChartObject ||  payload instanceof ControlEditor
                ||payload instanceof SheetViewport){
                return null;
            }
        }else if (obj instanceof RowSpanElement){
            return SheetUtils.getTrimmedText((RowSpanElement)obj).trim();
        }
        // The style is looked up on the sheet field, not on the sm argument; a cloned style keeps
        // the formatter from changing the sheet's style.
        CellStyle2 cs = this.sheet.getStyleAt(r,c);
        CellStyle2 ncs;
        if(cs==null){
            if(defaultCellStyle==null)
                defaultCellStyle=new CellStyle2(sm);
            ncs=defaultCellStyle;
        }
        else
            ncs = (CellStyle2)cs.clone();

        String str = NumberFormatter.format(valueType(obj),obj,
                ncs.numberFormatId, ncs.numberFormat, FormatHelper.getDisplayMode(sm, ncs),FormatHelper.getFormatFlags(ncs), align,hadSelection).getText();
        if((str==null || str.length()==0) && (obj instanceof Number
                  || obj instanceof java.lang.String
                  || obj instanceof Boolean || obj instanceof ErrorValue
                  ))
                str = obj.toString();
        return str.trim();
    }

    /**
     * Checks the copy destination and remembers it for fillTargetRange and recordSubtotal. A
     * non-empty getText() on the address rejects it; so do a layout past row 1048575 or column
     * 16383, an overlap with the block on the same sheet, a refused overwrite or a failed paste
     * check.
     */
    public boolean validateTarget(SubtotalSettings settings,CellAddress add1){
        if(!add1.getText().equals("")){
            MessageBox.show("w10810");
            return false;
        }
        // Size of the copy as [rows, columns], predicted from the group column before any rows are
        // inserted.
        int temp[] = measureLayout(settings);
        int tr = temp[0];
        int tc = temp[1];
        int nsheetIndex = add1.resolveStartIndex(view.getAppContext());
        SheetModel2 sm = view.getSheetByIndex(nsheetIndex);
        int nr = add1.getRow();
        int nc = add1.getColumn();
        int nr2 = nr+tr-1;
        int nc2 = nc+tc-1;
        if(nr2>1048575 || nc2>16383){
            MessageBox.show("w10005");
            return false;
        }
        CellRange nrang = new CellRange(nr,nc,nr2,nc2);
        CellRange temp_range = (CellRange)range.clone();
        // The block is widened by one column when the group column is selected, since
        // findInsertRow may insert a label column and shift the block right.
        if(settings.getSelectedItems()[settings.getGroupField()]!=-1){
            temp_range.setEndColumn(temp_range.getEndColumn()+1);
        }
        boolean sameSheet = sheet.getIndex()==nsheetIndex;
        if(sameSheet && nrang.intersects(temp_range)){
            MessageBox.show("w10811");
            return false;
        }

        // On the first occupied target cell the user may continue (answer 0) or cancel.
        outer:for(int i = nr;i<=nr2;i++){
            for(int j=nc;j<=nc2;j++){
                if(sm.getCellValue(i,j)!=null){

                    if(MessageBox.show("w20009")==0){
                        break outer;
                    }else{
                        return false;
                    }
                }
            }
        }
        String msg = ClipItemFactory.checkPaste(view.getAppContext(), view.getDocument().getTitle(),
                            nsheetIndex,nr,nc,tr,tc).getMessage((byte) -1);
        // Only the result text "CORRECT" accepts the target; any other text is shown as a message.
        if(msg!=null && msg.equals("CORRECT")){
            targetSheet = sm;
            targetRange = nrang;
            return true;
        }else{
            MessageBox.show(msg);
            return false;
        }
    }
    /**
     * Predicts the copy size without changing the sheet. Columns start at one for the label, add
     * one per selected column, and one more when the group column is selected. Rows are the header
     * plus one per group plus a grand total. Example: keys A, A, B give one key change, so 1 + 3 =
     * 4 rows.
     */
    private int[] measureLayout(SubtotalSettings options){
        SheetModel2 sheet = view.getActiveSheet();
        int groupField = options.getGroupField();
        int selected[] = options.getSelectedItems();
        int fieldCount = 1;
        int sl,i;
        for(i=0;i<selected.length;i++){
            sl = selected[i];
            if(sl!=-1)
                fieldCount++;
        }
        if(selected[groupField]!=-1)
            fieldCount++;
        int groupCol = range.getStartColumn()+groupField;
        int topRow = range.getStartRow()+1;
        int max = range.getRowCount()-1;
        int choicedRow;

        int tempPos[] = CellDrawing.findRowsWithFlag(sheet, range);
        int align = sheet.getColumnAlignment(groupCol);
        int length = tempPos.length;
        int groupLines = 0;
        String tempName =null,oldName=null;
        // Without flagged rows, each key change or end of a key run counts a group line; a scan
        // that ends on an empty cell gives one row less.
        if(length==0){
            tempName = cellText(sheet,topRow,groupCol,align);
            oldName = tempName;
            for(i=topRow+1;i<topRow+max;i++){
                tempName = cellText(sheet,i,groupCol,align);
                if(oldName==null && tempName==null)
                    continue;
                if(oldName==null && tempName!=null)
                    oldName=tempName;
                else if(oldName!=null && tempName==null){
                    oldName=null;
                    groupLines++;
                }else if(!oldName.equalsIgnoreCase(tempName)){
                    oldName=tempName;
                    groupLines++;
                }
            }
            choicedRow = (oldName==null)?groupLines+2:groupLines+3;
        }else{
            // With flagged rows, scanning starts after them and jumps past any flagged run after
            // each change, taking the new key from the first row after it.
            int temp = nextFreeRow(topRow, tempPos, length, true);
            tempName = cellText(sheet,temp,groupCol,align);
            oldName = tempName;
            for(i=temp+1;i<topRow+max;i++){
                boolean changes = false;
                tempName = cellText(sheet,i,groupCol,align);
                if(oldName==null && tempName!=null){
                    oldName=tempName;
                    changes = true;
                }
                else if(oldName!=null && tempName==null){
                    oldName=null;
                    groupLines++;
                    changes = true;
                }else if(oldName==null && tempName==null)
                    continue;
                else if(!oldName.equalsIgnoreCase(tempName)){
                    oldName=tempName;
                    groupLines++;
                    changes = true;
                }
                if(changes){
                    int n = nextFreeRow(i, tempPos, length, true);
                    if(n!=i){
                        i = n;
                        oldName=cellText(sheet,i,groupCol,align);
                    }
                }
            }
            choicedRow = (oldName==null)?groupLines+2:groupLines+3;
        }
        return new int[]{choicedRow,fieldCount};
    }
	/**
	 * Set by validateTarget, or by fillTargetRange from the address in fieldNames[0] when no
	 * target was validated.
	 */
	private CellRange targetRange;
	private SheetModel2 targetSheet;

	/**
	 * Copies the header and subtotal rows (rowsInfo) by the chosen columns (colInfo) into the
	 * target range, cell by cell, with undo data added to edit.
	 */
	private void fillTargetRange(SheetModel2 sheet, int[] rowsInfo, int[] colInfo, int[] groupRows, CompoundEdit edit) {
    	int length = rowsInfo.length;
    	int length2 = colInfo.length;
    	int col;
		if(targetSheet ==null)
			targetSheet = sheet;
        // Without a validated target, the first field name is read as an address, with a leading
        // '=' stripped; an empty name, or a lone '=', ends the copy.
        if(targetRange==null){
        	String[] fieldNames = options.getFieldNames();
        	String target = fieldNames[0];
        	if (target == null || target.length() <= 0)
        		return;
        	if(target.charAt(0)=='='){
	    		if(target.length()<2)
	    			return;
	        	target = target.substring(1, target.length());
	        	fieldNames[0] = target;
        	}

	        AppContext2 emo_proxy = view.getAppContext();
	        CellAddress add = (CellAddress)emo_proxy.getResolver().checkObject(38, fieldNames[0]);
	        int sindex = add.resolveStartIndex(emo_proxy);
	        targetSheet = view.getSheetByIndex(sindex);
			targetRange = new CellRange(add.getRow(),add.getColumn(),add.getLastRow(),add.getLastColumn());
        }
        boolean isCurrentSheet = sheet.getIndex()==targetSheet.getIndex();
        int row1,baseRow=targetRange.getStartRow();
        // On the same sheet, a target start row above the block's end minus the copied row count
        // minus 2 is moved down by that row count minus 1.
        if(isCurrentSheet &&
                baseRow>range.getEndRow()-length-2)
                baseRow = targetRange.getStartRow()+length-1;
        row1 = baseRow;
        col = targetRange.getStartColumn();
        int oldrow = targetRange.getStartRow();
        int oldcol = targetRange.getStartColumn();
        int oldrow1 = targetRange.getEndRow();
        int oldcol1 = targetRange.getEndColumn();
        // Undo snapshot of the target range, taken before it is cleared and filled.
        edit.addEdit(new CellRangeUndo(targetSheet,  oldrow, oldcol, oldrow1, oldcol1));
        // A label column inserted at or left of the target on the same sheet pushes the target
        // column right by one.
        if(isCurrentSheet && insertedRow && targetRange.getStartColumn()>=range.getStartColumn())
            col++;
        view.clearCellRange(targetSheet, baseRow, col, baseRow + length - 1, col + length2 - 1, edit);
    	for(int i = 0; i < length; i++){
    	    int tempCol = col;
    	    for(int k = 0;k<length2;k++){
    	        CellData cell = sheet.getCellObject(rowsInfo[i], colInfo[k]);
    	        // Source cells without a cell object clear the target cell.
    	        if(cell==null){
                    targetSheet.putCell(row1, tempCol, null);
                    tempCol++;
                    continue;
    	        }
    	        Object obj = cell.getValue();
    	        DoorData door = null;
    	        // Embedded pictures, controls and charts, and spanned text copied to another
    	        // sheet, are cloned onto the target sheet's door; SheetViewport payloads are
    	        // stored as 0L.
    	        if(obj instanceof SheetStorage){
    	            obj = ((SheetStorage)obj).getPayload();
    	            if(obj instanceof PictureObject){
    	                door = ((PictureObject)obj).getDoorData();
    	            }
    	            else if(obj instanceof ControlEditor){
    	                door = ((ControlEditor)obj).getRange().getDoorData();
    	            }
            	    else if(obj instanceof ChartObject){
            	        door = ((ChartObject)obj).getShape();
            	    }
    	        }
                if(obj instanceof PictureObject
                    || obj instanceof ControlEditor || obj instanceof ChartObject
                    || (sheet!=targetSheet && obj instanceof RowSpanElement))
                {
                    obj = ((DoorsObject)obj).clone(door==null?sheet.getDoor():door,-1,targetSheet.getDoor(),-1,0);
                }else if(obj instanceof SheetViewport)
                    obj = 0L;
                // Each new cell keeps the source cell's style index through CellPool.
                CellData newtdata = CellPool.findOrCreateCell(obj, sheet.resolveIndex(rowsInfo[i], colInfo[k]));
                targetSheet.setCellObject(row1, tempCol, newtdata);
                tempCol++;
    	    }
    	    row1++;
    	}
        // Row heights are adjusted over the filled rows and the target area is repainted, widened
        // by the number of inserted rows.
        targetSheet.adjustRowHeights(baseRow, row1, edit);


        int insertLength = groupRows.length;
        targetSheet.repaintRange(oldcol, oldrow, oldcol, oldrow1+insertLength, edit);
    }
}
