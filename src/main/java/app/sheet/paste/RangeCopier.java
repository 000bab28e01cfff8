/*
 * Copies whole-row or whole-column formatting from one sheet range to another and records the
 * changes in a CompoundEdit. applyRange and createRangeCommand pick the row or column path from
 * the source size: width 1048576 means rows and height 16384 means columns. Each copy method first
 * adds a RangeTask for the destination span. It then turns the destination sheet off, tiles the
 * source pattern across the destination, and adds a Config holding the destination's previous
 * sizes and flags. createRangeCommand also clears the source styles and adds a command that resets
 * the source to default sizes and unhidden state, as in a move.
 */
package app.sheet.paste;

import emo.doors.AttrTable;
import emo.interfaces.spreadsheet.SheetDocument;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.interfaces.spreadsheet.SheetFlags;
import emo.spreadsheet.AttributeStore;
import app.format.undo.RangeTask;
import app.layout.RangeStyler;
import sheet.edit.ActionList;
import sheet.edit.Command;
import sheet.edit.CompoundEdit;

import java.awt.Rectangle;

public class RangeCopier {

	/**
	 * Tiles the source columns across the destination, reusing the source width as often as it
	 * fits, then filling a partial tail. If edit is null, nothing is recorded and the columns are
	 * still changed.
	 */
	protected static void copyColumns(SheetDocument src, SheetDocument dst, boolean keepFormat, CompoundEdit edit){

		// Both checks compare the returned values with ==. equalSheet also needs equal sheet
		// counts, and it controls the default-style fallback and the snapshot of overlapping
		// columns.
		boolean equalName = src.getName() == dst.getName();
		boolean equalSheet = equalName && src.getSheetCount() == dst.getSheetCount();
				
		int srcCol = ((CellBlock) src).left;
		int colCount = ((CellBlock) src).width;
		int destCol = ((CellBlock) dst).left;
		int destCount = ((CellBlock) dst).width;
		
		// Copying a range onto itself on the same sheet changes nothing, so the method returns
		// before any edit is added.
		if (equalSheet && srcCol == destCol && colCount == destCount){
			return;
		}
		
		// For example, a source 3 columns wide and a destination 7 wide give count 2 and m 1: two
		// full copies and one extra column. A zero source width would make this division throw.
		int count = destCount / colCount;
		int m = destCount % colCount;
		
		SheetModel2 srcModel = src.getCursor();
		SheetModel2 destModel = dst.getCursor();
		
		// Per-destination slots, filled before each column is overwritten, so the Config added at
		// the end holds the earlier width, custom flag and hidden state.
		int[] styles = new int[destCount];
		boolean[] expanded1 = new boolean[destCount];
		boolean[] expanded2 = new boolean[destCount];

		// The RangeTask is added before any change, so it comes ahead of the Config in the edit.
		if (edit != null)
			edit.addEdit(new RangeTask(destModel, destCol, -1, destCol + destCount - 1, -1));
				
		// The sheet's enabled state is saved here and put back in the finally block, so it is
		// restored even if a copy step throws.
		boolean b = destModel.getSheet().isEnabled();
		destModel.getSheet().setEnabled(false);
		
		// Only the x extent matters here: the spans overlap if [srcCol, srcCol+colCount) and
		// [destCol, destCol+destCount) share a column.
		Rectangle rect1 = new Rectangle(srcCol, 0, colCount, 1);
		boolean intersect = rect1.intersects(destCol, 0, destCount, 1);
		
		int[] widths = ((CellBlock) src).getRowSizes();
		// When source and destination overlap on the same sheet, writing to a destination column
		// could change a source column that is read later. The source values are therefore read
		// into an array before the loop starts.
		if (equalSheet && intersect){

			widths = new int[colCount];
			
			for (int i = 0; i < colCount; i++){
				widths[i] = srcModel.getColumnValue(i + srcCol);	
			}			
		}

		int defaultStyle = -1;
		SheetFlags flags = destModel.getSheet().getSheetFlags();
		
		try{
			// The source default style stands in for columns that have no style of their own. It
			// is converted into the destination attribute pool when the names differ.
			if(srcModel.getDefaultStyle() != -1) {
				defaultStyle = srcModel.getDefaultStyle();
				if (!equalName)
					defaultStyle = AttrTable.convertAttr(srcModel.getBinder().getAttrPool(), destModel.getBinder().getAttrPool(), 268435484, defaultStyle, 
						0);				
			}
			
			int per = colCount;
				
			// The loop runs count+1 times. The last pass handles the m leftover columns and does
			// nothing when m is zero. col is worked out before per is changed, so in the 3-into-7
			// example the last pass writes the single column destCol+6.
			for (int j = 0; j <= count; j++){
				
				int col = destCol + j * per;
				per = j == count ? m : per;
				int style = -1;
				
				// Each copy is written from its rightmost column to its leftmost.
				for (int k = per - 1; k >= 0; k--){
					
					style = widths != null ? widths[k] : srcModel.getColumnValue(k + srcCol);
					
					if (style != -1 && !equalName)
						style = AttrTable.convertAttr(srcModel.getBinder().getAttrPool(), destModel.getBinder().getAttrPool(), 268435484, style, 
								0);

					// A column with no style gets the source default only when copying to a
					// different sheet. On the same sheet, -1 is written as is.
					if (style == -1 && !equalSheet){
						style = defaultStyle;
					}					

					if (keepFormat)  // 拷贝行列，且目标行列非空时，需要包含src的内容与dest原格式联合
						style  = ((AttributeStore) flags).mergeAttr(style, destModel.getColumnValue(col + k), (short) 8);

					destModel.setColumnAttr(col + k, style);
										
					// The destination's current width and custom flag are read before
					// setColumnWidth replaces them, so the Config can restore them.
					styles[j * per + k] = destModel.getColumnWidthAt(col + k, true);
					expanded2[j * per + k] = destModel.isColumnCustom(col + k);
					
					destModel.setColumnWidth(col + k, srcModel.getColumnWidthAt(srcCol + k, true), 
						srcModel.isColumnCustom(srcCol + k), null);
					// The hidden state is recorded after the width is set. setColumnHidden is
					// called only when it differs from the source.
					expanded1[j * per + k] = destModel.isColumnHidden(col + k);
				
					if (expanded1[j * per + k] != srcModel.isColumnHidden(srcCol + k))
						destModel.setColumnHidden(col + k, srcModel.isColumnHidden(srcCol + k), null);
					
				}
				
			}
			
			if (edit != null){
				// For columns, Config gets the source and destination starts and true. The sheet
				// names and ids let it find both sheets later.
				Config config = new Config(destModel.getSheet().getBookKey(), srcCol, destCol, count, styles, expanded1, true, expanded2);
				config.setSheets(((CellBlock) src).sheetName, ((CellBlock) dst).sheetName, ((CellBlock) src).sheetId, ((CellBlock) dst).sheetId);
				
				edit.addEdit(config);
			}
			
		}
		finally{
			destModel.getSheet().setEnabled(b);
		}
	}
	
	/**
	 * Row version of copyColumns. There is no early return for an unchanged range. A style equal
	 * to the destination default is stored as -1, and every row height is set with its custom flag
	 * on.
	 */
	protected static void copyRows(SheetDocument src, SheetDocument dst, boolean keepFormat, CompoundEdit edit){
		boolean equalName = src.getName() == dst.getName();
		boolean equalSheet = equalName && src.getSheetCount() == dst.getSheetCount();
		
		int srcRow = ((CellBlock) src).top;
		int rowCount = ((CellBlock) src).height;
		int destRow = ((CellBlock) dst).top;		
		int destCount = ((CellBlock) dst).height;
		
		// The same tiling as columns: count full copies of the source rows, then m extra rows.
		int count = destCount / rowCount;
		int m = destCount % rowCount;
		
		SheetModel2 srcModel = src.getCursor();
		SheetModel2 destModel = dst.getCursor();
		
		int[] styles = new int[destCount];
		boolean[] expanded1 = new boolean[destCount];
		boolean[] expanded2 = new boolean[destCount];

		if (edit != null)
			edit.addEdit(new RangeTask(destModel, -1, destRow, -1, destRow + destCount - 1));
		
		boolean b = destModel.getSheet().isEnabled();
		destModel.getSheet().setEnabled(false);
		
		Rectangle rect1 = new Rectangle(0, srcRow, 1, srcRow + rowCount - 1);
		boolean intersect = rect1.intersects(0, destRow, 1, destRow + destCount - 1);
		
		// A ready-made attribute array is used in the loop only if its length equals the current
		// pass size; otherwise each value is read from the source model.
		int[] heights = ((CellBlock) src).getRowAttrs();
		if (equalSheet && intersect){
			
			heights = new int[rowCount];
			
			for (int i = 0; i < rowCount; i++){
				heights[i] = srcModel.getRowValue(i + srcRow);					
			}			
		}
		int defaultStyle = -1;		
		SheetFlags flags = destModel.getSheet().getSheetFlags();
		
		try{
			if(srcModel.getDefaultStyle() != -1) {
					defaultStyle = srcModel.getDefaultStyle();
					if (!equalName)
						defaultStyle = AttrTable.convertAttr(srcModel.getBinder().getAttrPool(), destModel.getBinder().getAttrPool(), 
								268435484, defaultStyle, 
								0);
			}
			
			// This is the destination's own default, not the converted source default, and it is
			// used to store matching row styles as -1.
			int defaultAttr = destModel.getDefaultStyle();
			
			int per = rowCount;
			// A source 16384 rows high is cut to the rows the source model actually uses, its last
			// row plus one.
			if (per == 16384)
				per = srcModel.getLastRow() + 1;
	
			for (int j = 0; j <= count; j++) {
			
				int row = destRow + j * per;
				per = j == count ? m : per;
				int attr = -1;
				
				for (int k = per - 1; k >= 0; k--){
					
					attr = heights != null && heights.length == per ? heights[k] : srcModel.getRowValue(k + srcRow);
					
					if (attr != -1 && !equalName)
						attr = AttrTable.convertAttr(srcModel.getBinder().getAttrPool(), destModel.getBinder().getAttrPool(), 
								268435484, attr, 
								0);

					if (attr == -1 && !equalSheet){
						attr = defaultStyle;
					}
					
					if(keepFormat)  // 拷贝行列，且目标行列非空时，需要包含src的内容与dest原格式联合
						attr  = ((AttributeStore) flags).mergeAttr(attr, destModel.getRowValue(row + k), (short) 8);
					
					destModel.setRowAttr(row + k, defaultAttr == attr ? -1 : attr);
					
					styles[j * per + k] = destModel.getRowHeightAt(row + k, true);
					expanded2[j * per + k] = destModel.isRowCustom(row + k);
					
					int value = srcModel.getRowHeightAt(srcRow + k, true);
					
					destModel.setRowHeight(row + k, value, true, null);	
					expanded1[j * per + k] = destModel.isRowHidden(row + k);
							
					if (expanded1[j * per + k] != srcModel.isRowHidden(srcRow + k))
						destModel.setRowHidden(row + k, srcModel.isRowHidden(srcRow + k), null);						
				}
				
			}
			
			if (edit != null){
				// Rows are passed as negated positions with false, unlike the column Config, which
				// takes plain starts and true.
				Config config = new Config(destModel.getSheet().getBookKey(),
						-srcRow, -destRow, count, styles, expanded1, false, expanded2);
				config.setSheets(((CellBlock) src).sheetName, ((CellBlock) dst).sheetName, ((CellBlock) src).sheetId, ((CellBlock) dst).sheetId);
				
				edit.addEdit(config);
			}
			
		}
		finally{
			destModel.getSheet().setEnabled(b);
		}
	}

	/**
	 * Records each source row's height, custom flag and hidden state, then resets the row to the
	 * default height and unhides it. The Config it builds uses the source as both ends with a
	 * count of 1. The custom flag is read after the height is reset.
	 */
	private static Command buildRowRestore(SheetDocument src) {
		
		CompoundEdit edit = new CompoundEdit();
		
		int srcRow = ((CellBlock) src).top;
		int num = ((CellBlock) src).height;
				
		SheetModel2 srcModel = src.getCursor();
		
		int[] styles2 = new int[num];
		boolean[] expanded1 = new boolean[num];
		boolean[] expanded2 = new boolean[num];
				
		for (int k = num - 1; k >= 0; k--){
			styles2[k] = srcModel.getRowHeightAt(k + srcRow, true);
			srcModel.setRowHeight(k + srcRow, srcModel.getDefaultRowHeight(), false, null);
			expanded2[k] = srcModel.isRowCustom(k + srcRow);
			
			expanded1[k] = srcModel.isRowHidden(k + srcRow);
			srcModel.setRowHidden(k + srcRow, false, null);
		}
			
		Config config = new Config(srcModel.getSheet().getBookKey(),
				-srcRow, -srcRow, 1, styles2, expanded1, false, expanded2);
		config.setSheets(((CellBlock) src).sheetName, ((CellBlock) src).sheetName, ((CellBlock) src).sheetId, ((CellBlock) src).sheetId);
		edit.addEdit(config);
		edit.end();
		
		return edit;
		
	}
	
	/**
	 * Column version of buildRowRestore. Here the custom flag is read before the width is reset to
	 * the default.
	 */
	private static Command buildColumnRestore(SheetDocument src) {
		
		CompoundEdit edit = new CompoundEdit();
		
		int srcCol = ((CellBlock) src).left;
		int num = ((CellBlock) src).width;
				
		SheetModel2 srcModel = src.getCursor();
		
		int[] styles = new int[num];
		boolean[] expanded1 = new boolean[num];
		boolean[] expanded2 = new boolean[num];
				
		for (int k = num - 1; k >= 0; k--){
			styles[k] = srcModel.getColumnWidthAt(k + srcCol, true);
			expanded2[k] = srcModel.isColumnCustom(k + srcCol);
			
			srcModel.setColumnWidth(k + srcCol, srcModel.getDefaultColumnWidth(), false, null);
			expanded1[k] = srcModel.isColumnHidden(k+ srcCol);

			srcModel.setColumnHidden(k + srcCol, false, null);
		}
		
		Config config = new Config(srcModel.getSheet().getBookKey(), srcCol, srcCol, 1, styles, expanded1, true, expanded2);
		config.setSheets(((CellBlock) src).sheetName, ((CellBlock) src).sheetName, ((CellBlock) src).sheetId, ((CellBlock) src).sheetId);
		edit.addEdit(config);
		edit.end();
		
		return edit;		
	}
	
	/**
	 * Returns null when the source has no cursor. For any shape other than full rows or full
	 * columns, the result is an ended edit with nothing in it.
	 */
	protected static ActionList createRangeCommand(SheetDocument source,
			SheetDocument target) {

		int srcCol = ((CellBlock) source).left;
		int colCount = ((CellBlock) source).width;
		int srcRow = ((CellBlock) source).top;
		int rowCount = ((CellBlock) source).height;
		
		SheetModel2 srcModel = source.getCursor();		
		if (srcModel == null){
			return null;
		}

		CompoundEdit edit = new CompoundEdit();

		// After the copy, the source row styles are cleared and the restore command is added. All
		// of this goes into one edit.
		if (colCount == 1048576){
			copyRows(source, target, false, edit);			
			
			RangeStyler.clearRowStyles(srcModel, srcRow, srcRow + rowCount - 1, edit);
			edit.addEdit(buildRowRestore(source));	
		}else if (rowCount == 16384){
			copyColumns(source, target, false, edit);
			
			RangeStyler.clearColumnStyles(srcModel, srcCol, srcCol + colCount - 1, edit);
			edit.addEdit(buildColumnRestore(source));	
		}
		
		edit.end();
		
		return edit;
	}

	/**
	 * Copies without touching the source, passing source_from_keep as the keep-format flag. It
	 * does nothing when the source has no cursor or binder, or when the source is neither full
	 * rows nor full columns.
	 */
	protected static void applyRange(SheetDocument source, SheetDocument target, boolean source_from_keep, CompoundEdit edit){
		
		int colCount = ((CellBlock) source).width;
		int rowCount = ((CellBlock) source).height;
		
		SheetModel2 srcModel = source.getCursor();		
		if (srcModel == null || srcModel.getBinder() == null){
			return ;
		}		
				
		if (colCount == 1048576){
			copyRows(source, target, source_from_keep, edit);			
		}else if (rowCount == 16384){
			copyColumns(source, target, source_from_keep, edit);			
		}
	}
}
