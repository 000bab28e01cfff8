/*
 * Records a shape's start and end cells, in-cell scales, start and end points and hide value so
 * the state can be compared or restored later. capture runs once from the constructor. differsFrom
 * compares every recorded field with the shape's current value by exact equality and returns true
 * as soon as any one differs.
 */
package app.chart.interaction;

import emo.interfaces.graphics.ISolidObject;

import java.awt.geom.Point2D;

/**
 * 形状快照，记录图形对象的状态信息用于撤销操作
 */

class ShapeSnapshot{
	
	int startRow, startColumn, endRow, endColumn;
	float startCellHorScale, startCellVerScale, endCellHorScale, endCellVerScale;
	Point2D startPoint, endPoint;
	int hide;
	
	public ShapeSnapshot(ISolidObject obj) {
		capture(obj);
	}
	
	public boolean differsFrom(ISolidObject obj){
		if (startRow == obj.getStartRow()
		&& startColumn == obj.getStartColumn()
		&& endRow == obj.getEndRow()
		&& endColumn == obj.getEndColumn()
		&& startCellHorScale == obj.getStartCellHorScale()
		&& startCellVerScale == obj.getStartCellVerScale()
		&& endCellHorScale == obj.getEndCellHorScale()
		&& endCellVerScale == obj.getEndCellVerScale()
		&& startPoint.getX() == obj.getX()
		&& startPoint.getY() == obj.getY()
		&& endPoint.getX() == obj.getX2()
		&& endPoint.getY() == obj.getY2()
		&& hide == obj.getHide())
			return false;
		else
			return true;
	}
	
	private void capture(ISolidObject obj){
		this.startRow = obj.getStartRow();
		this.startColumn = obj.getStartColumn();
		this.endRow = obj.getEndRow();
		this.endColumn = obj.getEndColumn();
		this.startCellHorScale = obj.getStartCellHorScale();
		this.startCellVerScale = obj.getStartCellVerScale();
		this.endCellHorScale = obj.getEndCellHorScale();
		this.endCellVerScale = obj.getEndCellVerScale();
		// The points are held in new Point2D.Float objects built from the coordinates, so later
		// moves of the shape leave the snapshot unchanged.
		this.startPoint = new Point2D.Float(obj.getX(), obj.getY());
		this.endPoint = new Point2D.Float(obj.getX2(), obj.getY2());
		this.hide = obj.getHide();
	}
}
