package vba.word;

import engine.model.shape.FreeformModel;
import tools.graphics.shape.ShapeBase;

import vba.office.OfficeBaseImpl;

/**
 * Used to build freeform shapes.
 */
public class FreeformBuilder extends OfficeBaseImpl {
	private static final short clsid = 90;
	private FreeformModel mFreeformBuilder;
	
	public FreeformBuilder(Application application,Object parent,FreeformModel builder){
		super(application,parent);
		mFreeformBuilder = builder;
	}
	
	/**
	 * Converts the freeform to a shape.
	 * Shape object that represents the shape.
	 */
	public Shape convertToShape(Object extrusionEnabled){
		return (Shape)invoke(this, "convertToShapeImpl", new Class[]{Object.class}, new Object[]{extrusionEnabled});
	}
	
	public Shape convertToShapeImpl(Object extrusionEnabled){
		writeLog("FreeformBuilder::convertToShape(" + extrusionEnabled + ")");
		mFreeformBuilder.finish();
		// finish must run before the model is wrapped, because the Shape is built from this same
		// model cast to ShapeBase; the cast throws if the model is not a ShapeBase.
		return new Shape((Application)getApplication(),getParent(),(ShapeBase)mFreeformBuilder);
	}
	
	/**
	 * Specifies the connecting segments and editing points for a shape.
	 * Type of segment used to connect the shape's nodes. Can be one of the MsoSegmentType constants.
	 * Specifies for the editing behavior for the shape's nodes. Can be one of the MsoEditingType constants.
	 * x-coordinate of the control point for the segment being added.	
	 * y-coordinate of the control point for the segment being added.	
	 * x-coordinate of the control point for the segment being added.	
	 * y-coordinate of the control point for the segment being added.	
	 * x-coordinate where the pen should travel to create the segment being added.	
	 * y-coordinate where the pen should travel to create the segment being added.
	 */
	public void addNodes(int segmentType,int editingType,double x1,double y1,double x2,double y2,double x3,double y3){
		invoke(this, "addNodesImpl", new Class[]{int.class,int.class,double.class,double.class,double.class,double.class,double.class,double.class}, new Object[]{Integer.valueOf(segmentType),Integer.valueOf(editingType),Double.valueOf(x1),Double.valueOf(y1),Double.valueOf(x2),Double.valueOf(y2),Double.valueOf(x3),Double.valueOf(y3)});
	}
	
	public void addNodesImpl(int segmentType,int editingType,double x1,double y1,double x2,double y2,double x3,double y3){
		writeLog("FreeformBuilder::addNodes(" + segmentType + "," + editingType + "," + x1 + "," + y1 + "," + x2 + "," + y2 + "," + x3 + "," + y3 + ")");
		// The argument order differs from the public method: editingType comes before segmentType
		// here, as the model method expects.
		mFreeformBuilder.addNodes(editingType,segmentType,x1,y1,x2,y2,x3,y3);
	}
	
	/**
	 * Add a shape node to a freeform.
	 * x-coordinate of the node being added.
	 * y-coordinate of the node being added.
	 */
	public void addNode(double x,double y){
		invoke(this, "addNodeImpl", new Class[]{double.class,double.class}, new Object[]{Double.valueOf(x),Double.valueOf(y)});
	}
	
	public void addNodeImpl(double x,double y){
		writeLog("FreeformBuilder::addNode(" + x + "," + y + ")");
		// Passes the point straight to the model; any check on the coordinates is left to the
		// model.
		mFreeformBuilder.addNode(x,y);
	}
}
