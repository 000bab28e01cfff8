/*
 * Recomputes the end cell of each shape on the sheet from its end point (x2, y2), storing the end
 * row, end column and the fractional position inside that cell. Shapes with cell position 0 or 2,
 * and type-10 objects with comment visibility 1 or a positive hide value, keep their stored end
 * cell.
 */
package app.chart.interaction;

import game.commonkit.SheetUtils;

import emo.interfaces.graphics.ISolidObject;

/**
 * 根据图形对象的终点坐标重新计算其结束单元格及单元格内比例
 */

class CellSizeUpdater implements Runnable {
	final ShapeAnchorHandler owner;
	
	CellSizeUpdater(ShapeAnchorHandler owner) {
		this.owner = owner;
	}

	public void run() {
		SheetShapeModel model = (SheetShapeModel) owner.sheetContext.getShapeModel();
		if (model == null)
			return;
		ISolidObject[] objects = model.getAllLayerObjects();
		if (objects == null || objects.length < 1)
			return;
		for (int i = 0; i < objects.length; i++) {
			ISolidObject obj = objects[i];
			int cellStyle = obj.getCellPosition();
			boolean noUpdate = cellStyle == 0
					|| (obj.getObjectType() == 10 && (obj.getCommentVisible() == 1
							|| obj.getHide() > 0)) || cellStyle == 2;
			if (!noUpdate) {
				// computeObjectBounds yields row, column, horizontal scale and vertical scale in
				// slots 0 to 3; row and column are truncated to int.
				float[] insets = SheetUtils
						.computeObjectBounds(owner.sheetContext, obj.getX2(),
								obj.getY2(), obj,false);
				obj.setEndColumn((int) insets[1]);
				obj.setEndRow((int) insets[0]);
				obj.setEndCellHorScale(insets[2]);
				obj.setEndCellVerScale(insets[3]);
			}
		}
	}

}
