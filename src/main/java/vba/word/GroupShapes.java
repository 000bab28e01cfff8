package vba.word;

import emo.interfaces.graphics.ISolidObject;

import app.clipboard.ShapeObject;

import vba.office.OfficeBaseImpl;

/**
 * Contains a collection of Shape objects.
 */
public class GroupShapes extends OfficeBaseImpl {
	private static final short clsid = 91;
	private ShapeObject macroShape;
	
	public GroupShapes(Application application,Object parent,ShapeObject shape){
		super(application,parent);
		macroShape = shape;
	}
	
	/**
	 * Returns the number of objects in the specified collection.
	 */
	public int getCount(){
		return (Integer)invoke(this, "getCountImpl", null, null);
	}
	
	public int getCountImpl(){
		writeLog("GroupShapes::getCount");
		//先判断该ShapeObject自身是否为组合图形
		ISolidObject[] objects = macroShape.getSolidObjects();
		// Counts children only when the shape holds exactly one solid object and that object is a
		// group; several ungrouped objects give 0.
		if(objects.length == 1 && objects[0].isGroup()){
			return objects[0].getObjects().length;
		}
		return 0;
	}
	
	/**
	 * Returns a single object from a collection.
	 */
	public Shape item(Object index){
		return (Shape)invoke(this, "itemImpl", new Class[]{Object.class}, new Object[]{index});
	}
	
	public Shape itemImpl(Object index){
		writeLog("GroupShapes::item(" + index + ")");
		// Always null, whatever the index, so callers must check the result.
		return null;
	}
	
	/**
	 * Returns a ShapeRange object that represents a subset of the objects in a collection of shapes.
	 */
	public ShapeRange range(Object index){
		return (ShapeRange)invoke(this, "rangeImpl", new Class[]{Object.class}, new Object[]{index});
	}
	
	public ShapeRange rangeImpl(Object index){
		writeLog("GroupShapes::range(" + index + ")");
		return null;
	}
	
	/**
	 * Returns a ShapeRange object that represents a subset of the objects in a collection of shapes. 
	 */
	public ShapeRange range(String index){
		// This overload takes a String, so its Class array must name String.class and not
		// Object.class.
		return (ShapeRange)invoke(this, "rangeImpl", new Class[]{String.class}, new Object[]{index});
	}
	
	public ShapeRange rangeImpl(String index){
		writeLog("GroupShapes::range(" + index + ")");
		return null;
	}
}
