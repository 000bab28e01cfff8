/*
 * Gives one sheet its outline settings and collapses outline groups by level, using an
 * OutlineModel built from the sheet's data in the constructor. The summary-position accessors go
 * straight to that model. showLevels walks row groups and then column groups and hands each match
 * to the sheet's outline controller.
 */
package app.sheet.selection2;

import app.outline.bar.GroupBlock;
import app.outline.bar.OutlineController;
import app.outline.bar.OutlineModel;
import app.sheet.view.SheetView;

public class DrawingObjects {
	private OutlineModel objects;
	private emo.interfaces.spreadsheet.SheetModel2 sheet;
	public DrawingObjects(emo.interfaces.spreadsheet.SheetModel2 sheet) {
		this.sheet = sheet;		
		objects = new OutlineModel(sheet.getDoorData(), true);
	}
	
	public boolean isSummaryRowBelow() {
		return objects.isFlagged();
	}
	
	public void setSummaryRowBelow(boolean state) {
		objects.setSummaryRowBelow(state);
	}
	
	public boolean isSummaryColumnRight() {
		return objects.isBit2Set();
	}
	
	public void setSummaryColumnRight(boolean state) {
		objects.setSummaryColumnRight(state);
	}	
			
	/**
	 * 按级别折叠大纲
	 * @param row 行的级别
	 * @param col 列的级别
	 */
	public void showLevels(int row, int col) {
		// If the sheet returns no controller for operation 20, no level is collapsed at all.
		OutlineController controller = (OutlineController)sheet.getOperations(20);
		if(controller == null)
			return;
		if(row > 0) {
			int c = objects.getGroupCount();
			for(int i = 0;i < c;i++) {
				// Row group i is read as item 5 + i of the model. A group collapses only when its
				// level equals the requested level exactly, so deeper and shallower groups are
				// left alone.
				GroupBlock group = (GroupBlock)objects.getItem(5 + i);
				if(group.getLevel() == row) {
					controller.collapseRows(sheet, group, true, true);
				}
			}
		}
		if(col > 0) {
			SheetView view = (SheetView)sheet.getSheet().getAppContext().getActiveView();
			// Column groups come from a fresh OutlineModel built with false, and this local
			// shadows the row-side field for the rest of the block.
			OutlineModel objects = new OutlineModel(sheet.getDoorData(), false);
			int c = objects.getGroupCount();
			for(int i = 0;i < c;i++) {
				GroupBlock group = (GroupBlock)objects.getGroup(i);
				if(group.getLevel() == col) {
					controller.collapseColumns(view, sheet, group, true, true);
				}
			}
		}
	}		
}
