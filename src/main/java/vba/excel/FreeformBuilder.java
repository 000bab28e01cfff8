/*
 * Macro-facing freeform builder whose two public methods dispatch through the inherited invoke to
 * Impl counterparts that log the call.
 */
package vba.excel;

import vba.office.OfficeBaseImpl;

public class FreeformBuilder extends OfficeBaseImpl
{
	private static final short clsid = 2079;

	public FreeformBuilder(Application app,Object parent)
	{
		super(app,parent);
	}

	public Shape convertToShape()
	{
		// The cast to Shape accepts the null that convertToShapeImpl returns.
		return (Shape) invoke(this, "convertToShapeImpl", null, null);
	}

	public Shape convertToShapeImpl()
	{
		writeLog("FreeformBuilder::convertToShape");
		
		return null;
	}


	public void addNodes(int segmentType, int editingType, double x1,double y1 ,Object x2 ,Object y2 ,Object x3 ,Object y3)
	{
		// x1 and y1 are boxed to Double, while the optional x2 to y3 pass through as Object and
		// may be null.
		invoke(this, "addNodesImpl", new Class[] {int.class,int.class,double.class,double.class,Object.class,Object.class,Object.class,Object.class}, new Object[] {segmentType,editingType,x1,y1,x2,y2,x3,y3});
	}

	public void addNodesImpl(int segmentType, int editingType, double x1,double y1,Object x2,Object y2,Object x3,Object y3)
	{
		writeLog("FreeformBuilder::addNodes("+segmentType+","+editingType+","+x1+","+y1+","+x2+","+y2+","+x3+","+y3+")");
		
	}

}
