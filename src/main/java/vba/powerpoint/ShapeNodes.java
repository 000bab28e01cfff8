/*
 * Exposes a scripting-style collection of shape nodes whose public methods each forward to a
 * same-named Impl method. The forwarding is done either directly or through the base class's
 * invoke, which is given the method name, parameter types and boxed arguments. Each Impl writes a
 * log line naming the call and its arguments. The class holds no node data of its own beyond what
 * the constructor passes to the base class.
 */
package vba.powerpoint;

import vba.office.OfficeBaseImpl;
import vba.office.ShapeNode;

public class ShapeNodes extends OfficeBaseImpl
{
	private static final short clsid = 4162;
	
	public ShapeNodes(Object application, Object parent)
	{
		super(application, parent);
	}

	public int getCount()
	{
		// The Object that invoke returns is cast to Integer and unboxed to match getCountImpl's
		// int return.
		return ((Integer)invoke(this, "getCountImpl", null, null)).intValue();
	}
	
	public int getCountImpl()
	{
		writeLog("ShapeNodes::getCount");
		return 0;
	}
	
	public void delete(int index)
	{
		deleteImpl(index);
	}
	
	public void deleteImpl(int index)
	{
		writeLog("ShapeNodes::delete(" + index + ")");
	}
	
	public void insert(int index, int segmentType, int editingType, float x1, float y1, float x2, float y2, float x3, float y3)
	{
		insertImpl(index, segmentType, editingType, x1, y1, x2, y2, x3, y3);
	}
	
	public void insertImpl(int index, int segmentType, int editingType, float x1, float y1, float x2, float y2, float x3, float y3)
	{
		writeLog("ShapeNodes::insert(" + index + "," + segmentType + "," + editingType + "," + x1 + "," + y1 + "," + x2 + "," + y2 + "," + x3 + "," + y3 + ")");
	}
	
	public ShapeNode item(Object index)
	{
		// invoke's Object result is cast to ShapeNode, and Object.class lets any index type match
		// itemImpl's parameter.
		return (ShapeNode)invoke(this, "itemImpl", new Class[]{Object.class}, new Object[]{index});
	}
	
	public ShapeNode itemImpl(Object index)
	{
		writeLog("ShapeNodes::item(" + index + ")");
		return null;
	}
	
	public void setEditingType(int index, int editingType)
	{
		invoke(this, "setEditingTypeImpl", new Class[]{int.class, int.class}, new Object[]{index, editingType});
	}
	
	public void setEditingTypeImpl(int index, int editingType)
	{
		writeLog("ShapeNodes::setEditingType(" + index + "," + editingType + ")");
	}
	
	public void setPosition(int index, float x1, float y1)
	{
		// x1 and y1 are autoboxed to Float and matched against float.class in the lookup.
		invoke(this, "setPositionImpl", new Class[]{int.class, float.class, float.class}, new Object[]{index, x1, y1});
	}

	public void setPositionImpl(int index, float x1, float y1)
	{
		writeLog("ShapeNodes::setPosition(" + index + "," + x1 + "," + y1 + ")");
	}
	
	public void setSegmentType(int index, int segmentType)
	{
		invoke(this, "setSegmentTypeImpl", new Class[]{int.class, int.class}, new Object[]{index, segmentType});
	}
	
	public void setSegmentTypeImpl(int index, int segmentType)
	{
		writeLog("ShapeNodes::setSegmentType(" + index + "," + segmentType + ")");
	}
}
