/*
 * Records one arrow or page attribute for a set of shapes and toggles it back and forth on undo
 * and redo. The constructor saves each object's current value into values. It picks where to read
 * from by attrType and by whether ObjectRenderUtil.hasContentFlag marks the object: marked objects
 * go through their ContentView's PageView, and the rest go through their line attribute row and
 * lib. Each redo or undo calls applyValues, which writes the saved values and keeps the live ones,
 * so each call switches the objects between the two states.
 */
package app.shape.edit;

import game.commonkit.ObjectRenderUtil;
import emo.doors.AttrTable;
import emo.interfaces.graphics.IBaseShape;
import emo.interfaces.graphics.ISolidObject;
import app.listformat.ShapeBorderAttributes;
import app.shape.ShapeObject;
import app.shape.line.CurveLine;
import app.view2.ContentView;
import app.view2.PageView;
import sheet.edit.Command;

/**
 * 批量修改图形属性命令，记录了原属性和新属性，可以进行重做或撤消以还原或恢复状态
 */
public class AttributeChangeCommand extends Command {
	
	/**
	 * 图形属性表
	 */
	private AttrTable attrTable;
	
	/**
	 * 图形集合
	 */
	private ISolidObject[] objects;
	/**
	 * values holds what the next applyValues writes. newValues holds what was live just before
	 * that write, and it becomes values at the end of each step.
	 */
	private float[] values, newValues;
	
	/**
	 * Picks the attribute. -202, -201 and -200 pick begin arrow size, end arrow size and arrow
	 * scale. -71 and 7 pick page visibility and page scale, which are handled only for marked
	 * objects.
	 */
	int attrType;
	
	/**
	 * 图形个数
	 */
	private int count;
	
	public AttributeChangeCommand(AttrTable table, ISolidObject[] objects, int attrType)
	{
		attrTable = table;
		this.objects = objects;
		this.attrType = attrType;
		// A null array gives a count of 0, so the snapshot and every later applyValues loop do
		// nothing.
		count = objects != null ? objects.length : 0;
		// An entry whose attrType has no branch for its kind of object stays 0.
		values = new float[count];
		for (int i = 0; i < count; i++) {
			if(ObjectRenderUtil.hasContentFlag(objects[i]))
			{
				if(attrType == -202)
				{
					// For marked objects the arrow attributes are looked up with the fixed row
					// 268435483, and the PageView's page index is passed where a line attribute
					// lib would go.
					values[i] = ShapeBorderAttributes.getBeginArrowSize(table, 268435483, ((ContentView)objects[i].getDataByPointer()).getContentModel().getPageIndex());
				}
				else if(attrType == -201)
				{
					values[i] = ShapeBorderAttributes.getEndArrowSize(table, 268435483, ((ContentView)objects[i].getDataByPointer()).getContentModel().getPageIndex());
				}
				else if(attrType == -200)
				{
					values[i] = ShapeBorderAttributes.getArrowScale(table, 268435483, ((ContentView)objects[i].getDataByPointer()).getContentModel().getPageIndex());
				}
				else if(attrType == -71)
				{
					// Visibility is stored as 1 or 0 to fit the float array. applyValues treats
					// only exactly 1 as visible.
					values[i] = ((ContentView)objects[i].getDataByPointer()).getContentModel().isPageVisible() ? 1 : 0;
				}
				else if(attrType == 7)
				{
					// The value kept is 100 times the scale, truncated, so a scale of 0.755 is
					// stored as 75.0.
					values[i] = (int)(100 * ((ContentView)objects[i].getDataByPointer()).getContentModel().getPageScale());
				}
			}
			else
			{
				if(attrType == -202)
				{
					values[i] = ShapeBorderAttributes.getBeginArrowSize(table, objects[i].getLineAttRow(), objects[i].getLineAttLib());
				}
				else if(attrType == -201)
				{
					values[i] = ShapeBorderAttributes.getEndArrowSize(table, objects[i].getLineAttRow(), objects[i].getLineAttLib());
				}
				else if(attrType == -200)
				{
					values[i] = ShapeBorderAttributes.getArrowScale(table, objects[i].getLineAttRow(), objects[i].getLineAttLib());
				}
			}
		}
	}
	
	@Override
	public boolean redo() {
		if(!super.redo())
		{
			return false;
		}
		
		applyValues();
		return true;
	}

	@Override
	public boolean undo() {
		if(!super.undo())
		{
			return false;
		}
		
		applyValues();
		return true;
	}
	
	/**
	 * 将指定的属性设置应用到图形对象中
	 */
	private void applyValues()
	{
		newValues = new float[count];
		for (int i = 0; i < count; i++) {
			if(ObjectRenderUtil.hasContentFlag(objects[i]))
			{
				PageView model = ((ContentView)objects[i].getDataByPointer()).getContentModel();
				if(attrType == -202)
				{
					newValues[i] = ShapeBorderAttributes.getBeginArrowSize(attrTable, 268435483, model.getPageIndex());
					// The arrow size is truncated to an int before it is written. The setter's
					// return value is passed to setPageCount.
					model.setPageCount(ShapeBorderAttributes.setBeginArrowSize(attrTable, 268435483, model.getPageIndex(), (int)values[i]));
				}
				else if(attrType == -201)
				{
					newValues[i] = ShapeBorderAttributes.getEndArrowSize(attrTable, 268435483, model.getPageIndex());
					model.setPageCount(ShapeBorderAttributes.setEndArrowSize(attrTable, 268435483, model.getPageIndex(), (int)values[i]));
				}
				else if(attrType == -200)
				{
					newValues[i] = ShapeBorderAttributes.getArrowScale(attrTable, 268435483, model.getPageIndex());
					model.setPageCount(ShapeBorderAttributes.setArrowScale(attrTable, 268435483, model.getPageIndex(), values[i]));
				}
				else if(attrType == -71)
				{
					newValues[i] = model.isPageVisible() ? 1 : 0;
					model.setPageVisible(values[i] == 1);
				}
				else if(attrType == 7)
				{
					newValues[i] = (int)(100 * model.getPageScale());
					model.setPageScale(values[i]);
				}
			}
			else
			{
				if(attrType == -202)
				{
					newValues[i] = ShapeBorderAttributes.getBeginArrowSize(attrTable, objects[i].getLineAttRow(), objects[i].getLineAttLib());
					// The setter returns a lib index, and that index is stored back on the object
					// as its line attribute lib.
					objects[i].setLineAttLib(ShapeBorderAttributes.setBeginArrowSize(attrTable, objects[i].getLineAttRow(), objects[i].getLineAttLib(), (int)values[i]));
				}
				else if(attrType == -201)
				{
					newValues[i] = ShapeBorderAttributes.getEndArrowSize(attrTable, objects[i].getLineAttRow(), objects[i].getLineAttLib());
					objects[i].setLineAttLib(ShapeBorderAttributes.setEndArrowSize(attrTable, objects[i].getLineAttRow(), objects[i].getLineAttLib(), (int)values[i]));
				}
				else if(attrType == -200)
				{
					newValues[i] = ShapeBorderAttributes.getArrowScale(attrTable, objects[i].getLineAttRow(), objects[i].getLineAttLib());
					objects[i].setLineAttLib(ShapeBorderAttributes.setArrowScale(attrTable, objects[i].getLineAttRow(), objects[i].getLineAttLib(), values[i]));
					
					// Only the arrow-scale branch marks the shape as changed. For a CurveLine with
					// pressure, it also copies the same value into the mark width and sets the
					// changed flag.
					objects[i].setShapeChanged(1);
					IBaseShape shape = objects[i].getShapeByPointer();
					if(shape != null && shape instanceof CurveLine) {
						if(((CurveLine)shape).hasPressure()) {
							((CurveLine)shape).setMarkWidth(values[i]);
							((CurveLine)shape).setChangedFlag(true);
						}
					}
				}
				// This runs for every unmarked object, whatever attrType is. When
				// ShapeUtils.layoutTop accepts the object, it must be a ShapeObject, because it is
				// cast to reach its shape cache.
				if(ShapeUtils.layoutTop(objects[i]))
				{
					((ShapeObject)objects[i]).getShapeCache().setNeedsRebuild(true);
				}
			}
			// Keeping the value read before the write makes the next call restore it. For example,
			// with begin size 3 saved and 5 live, this call writes 3 and keeps 5 for the next
			// call.
			values[i] = newValues[i];
		}
	}
	
	/**
	 * 释放命令实例，这里主要是针对图形对象的引用等
	 */
	@Override
	public void dispose() {
		attrTable = null;
		objects = null;
		values = null;
		newValues = null;
	}
}
