/*
 * Acts on the shape currently selected on the worksheet that holds the given range: reading it as
 * a shape range, deleting it or grouping it. Each public method routes through the inherited
 * invoke to its Impl method. Every Impl method finds the sheet through the range and then the
 * sheet's shape selection, and does nothing or returns null when either is missing.
 */
package vba.excel;

import app.clipboard.ShapeObject;
import tools.graphics.shape.ShapeBase;

import vba.office.OfficeBaseImpl;

public class DrawingObjects extends OfficeBaseImpl {
	private static final short clsid = 2065;
	private Range range;
	private Application app;

	public DrawingObjects(Object app, Object parent,Range r) {
		super(app, parent);
		this.range=r;
		this.app= (Application) app;
	}

	public ShapeRange getShapeRange() {
		return (ShapeRange) invoke(this, "getShapeRangeImpl", null, null);
	}

	public ShapeRange getShapeRangeImpl() {
		writeLog("DrawingObjects::getShapeRange");
		Worksheet ws = range.getWorksheet();
		if (ws!=null) {
			ShapeBase d = ws.getMWorksheet().getShapes().getSelection();
			if (d!=null) {
				return new ShapeRange((Application) getApplication(), this,(ShapeObject) d);
			}
		}
		return null;
	}

	public void delete() {
		invoke(this, "deleteImpl", null, null);
	}

	public void deleteImpl() {
		writeLog("DrawingObjects::delete");
		Worksheet ws = range.getWorksheet();
		if (ws!=null) {
			ShapeBase d = ws.getMWorksheet().getShapes().getSelection();
			if (d!=null) {
				d.delete();
			}
		}		
		
	}

	public GroupObject group() {
		return (GroupObject) invoke(this, "groupImpl", null, null);
	}

	public GroupObject groupImpl() {
		writeLog("DrawingObjects::group");
		Worksheet ws = range.getWorksheet();
		if (ws!=null) {
			ShapeBase d = ws.getMWorksheet().getShapes().getSelection();
			if (d!=null) {
				// The cast assumes group() yields a ShapeObject; any other ShapeBase type would
				// throw ClassCastException here.
				ShapeObject d2=(ShapeObject) d.group();
				return new GroupObject(app, this,d2);				
			}
		}
		return null;
	}
}
