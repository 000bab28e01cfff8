package vba.word;

import vba.office.OfficeBaseImpl;

/**
 * Special frame in a Web page that defines the size and URL of the frame.
 */
public class Frameset extends OfficeBaseImpl {
	/**
	 * The clsid value is read by nothing shown in this class and is kept as it stands.
	 */
	private static final short clsid = 89;
	
	/**
	 * Only passes the application and parent to the base class; a frameset keeps no state of its
	 * own.
	 */
	public Frameset(Application application,Object parent){
		super(application,parent);
	}
	
	/**
	 * Creates a new frame in the frameset.
	 * Not implemented; always returns null.
	 */
	public Frameset addNewFrame(int position){
		// Returns null without going through invoke, so no log line is written and callers must
		// handle null.
		return null;
	}
	
	/**
	 * Returns the number of child frames for the frameset.
	 */
	public int getChildFramesetCount(){
		// The Impl method is reached by name through invoke, so renaming getChildFramesetCountImpl
		// breaks this call; the Integer result is unboxed, and a null result would throw.
		return (Integer)invoke(this, "getChildFramesetCountImpl", null, null);
	}

	/**
	 * Must stay public and keep its exact name for the reflective lookup in invoke.
	 */
	public int getChildFramesetCountImpl(){
		writeLog("Frameset::getChildFramesetCount");
		// Always reports zero child frames, which matches getChildFramesetItem returning null.
		return 0;
	}
	
	/**
	 * Returns a child Frameset object.
	 * Not implemented; always returns null.
	 */
	public Frameset getChildFramesetItem(int index){
		// Not routed through invoke, so nothing is logged for this call.
		return null;
	}
	
	/**
	 * Deletes the frameset.
	 */
	public void delete(){
		// No arguments, so null is passed for both the parameter types and the values.
		invoke(this, "deleteImpl", null, null);
	}
	
	public void deleteImpl(){
		// Only logs; the frameset is not removed from anything.
		writeLog("Frameset::delete");
	}
	
	/**
	 * Returns or sets the default URL of the specified frame.
	 */
	public void setFrameDefaultURL(String frameDefaultURL){
		// The Class array must match the Impl signature exactly, or the lookup by name fails.
		invoke(this, "setFrameDefaultURLImpl", new Class[]{String.class}, new Object[]{frameDefaultURL});
	}
	
	public void setFrameDefaultURLImpl(String frameDefaultURL){
		// The value is only logged and not stored, so getFrameDefaultURL still returns an empty
		// string afterward.
		writeLog("Frameset::setFrameDefaultURL(" + frameDefaultURL + ")");
	}
	
	/**
	 * Returns or sets the default URL of the specified frame.
	 */
	public String getFrameDefaultURL(){
		// Casting to String lets a null result pass through unchanged.
		return (String)invoke(this, "getFrameDefaultURLImpl", null, null);
	}
	
	public String getFrameDefaultURLImpl(){
		writeLog("Frameset::getFrameDefaultURL");
		// Returns an empty string rather than null, so callers can use the result without a null
		// check.
		return "";
	}
	
	/**
	 * Returns or sets frame borders between two frames.
	 */
	public void setFrameDisplayBorders(boolean frameDisplayBorders){
		// boolean.class and not Boolean.class is required here, because the Impl method takes a
		// primitive; the value is autoboxed for the argument array.
		invoke(this, "setFrameDisplayBordersImpl", new Class[]{boolean.class}, new Object[]{frameDisplayBorders});
	}
	
	public void setFrameDisplayBordersImpl(boolean frameDisplayBorders){
		writeLog("Frameset::setFrameDisplayBorders(" + frameDisplayBorders + ")");
	}
	
	/**
	 * Returns or sets frame borders between two frames.
	 */
	public boolean isFrameDisplayBorders(){
		// Unboxing the Boolean result throws if invoke returns null.
		return (Boolean)invoke(this, "isFrameDisplayBordersImpl", null, null);
	}
	
	public boolean isFrameDisplayBordersImpl(){
		writeLog("Frameset::isFrameDisplayBorders");
		// Always false, whatever value was passed to the setter.
		return false;
	}
	
	/**
	 * Returns or sets whether the frame is linked to its file.
	 */
	public void setFrameLinkToFile(boolean frameLinkToFile){
		invoke(this, "setFrameLinkToFileImpl", new Class[]{boolean.class}, new Object[]{frameLinkToFile});
	}
	
	/**
	 * Only logs; nothing is stored.
	 */
	public void setFrameLinkToFileImpl(boolean frameLinkToFile){
		writeLog("Frameset::setFrameLinkToFile(" + frameLinkToFile + ")");
	}
	
	/**
	 * Returns or sets whether the frame is linked to its file.
	 */
	public boolean isFrameLinkToFile(){
		return (Boolean)invoke(this, "isFrameLinkToFileImpl", null, null);
	}
	
	public boolean isFrameLinkToFileImpl(){
		writeLog("Frameset::isFrameLinkToFile");
		return false;
	}
	
	/**
	 * Returns or sets the name by which a frame is referenced in the Web browser. String.
	 */
	public void setFrameName(String frameName){
		invoke(this, "setFrameNameImpl", new Class[]{String.class}, new Object[]{frameName});
	}
	
	/**
	 * The name is only logged; a null name is printed as the text null.
	 */
	public void setFrameNameImpl(String frameName){
		writeLog("Frameset::setFrameName(" + frameName + ")");
	}
	
	/**
	 * Returns or sets the name by which a frame is referenced in the Web browser. String.
	 */
	public String getFrameName(){
		return (String)invoke(this, "getFrameNameImpl", null, null);
	}
	
	public String getFrameNameImpl(){
		writeLog("Frameset::getFrameName");
		return "";
	}
	
	/**
	 * Returns or sets a value that indicates if a user can move the frame borders.
	 */
	public void setFrameResizable(boolean frameResizable){
		invoke(this, "setFrameResizableImpl", new Class[]{boolean.class}, new Object[]{frameResizable});
	}
	
	public void setFrameResizableImpl(boolean frameResizable){
		writeLog("Frameset::setFrameResizable(" + frameResizable + ")");
	}
	
	/**
	 * Returns or sets a value that indicates if a user can move the frame borders.
	 */
	public boolean isFrameResizable(){
		// Same reflective pattern; the result is unboxed to a primitive boolean.
		return (Boolean)invoke(this, "isFrameResizableImpl", null, null);
	}
	
	public boolean isFrameResizableImpl(){
		writeLog("Frameset::isFrameResizable");
		return false;
	}
	
	/**
	 * Returns or sets the type of scrollbars to display in the frame.
	 */
	public int getFrameScrollbarType(){
		return (Integer)invoke(this, "getFrameScrollbarTypeImpl", null, null);
	}
	
	public int getFrameScrollbarTypeImpl(){
		writeLog("Frameset::getFrameScrollbarType");
		return 0;
	}
	
	/**
	 * Returns or sets the type of scrollbars to display in the frame.
	 */
	public void setFrameScrollbarType(int frameScrollbarType){
		// int.class must match the primitive parameter of setFrameScrollbarTypeImpl.
		invoke(this, "setFrameScrollbarTypeImpl", new Class[]{int.class}, new Object[]{Integer.valueOf(frameScrollbarType)});
	}
	
	public void setFrameScrollbarTypeImpl(int frameScrollbarType){
		writeLog("Frameset::setFrameScrollbarType(" + frameScrollbarType + ")");
	}
	
	/**
	 * Returns or sets the hexadecimal color of the borders of all frames of the frameset.
	 */
	public int getFramesetBorderColor(){
		return (Integer)invoke(this, "getFramesetBorderColorImpl", null, null);
	}
	
	/**
	 * Always returns 0, whatever value the setter was given.
	 */
	public int getFramesetBorderColorImpl(){
		writeLog("Frameset::getFramesetBorderColor");
		return 0;
	}
	
	/**
	 * Returns or sets the hexadecimal color of the borders of all frames of the frameset.
	 */
	public void setFramesetBorderColor(int framesetBorderColor){
		invoke(this, "setFramesetBorderColorImpl", new Class[]{int.class}, new Object[]{Integer.valueOf(framesetBorderColor)});
	}
	
	public void setFramesetBorderColorImpl(int framesetBorderColor){
		writeLog("Frameset::setFramesetBorderColor(" + framesetBorderColor + ")");
	}
	
	/**
	 * Returns or sets the width of the borders in points of all frames in the frameset.
	 */
	public double getFramesetBorderWidth(){
		// The cast is to Double because the Impl method returns a primitive double that comes back
		// boxed.
		return (Double)invoke(this, "getFramesetBorderWidthImpl", null, null);
	}
	
	public double getFramesetBorderWidthImpl(){
		writeLog("Frameset::getFramesetBorderWidth");
		// The int literal 0 is widened to 0.0.
		return 0;
	}
	
	/**
	 * Returns or sets the width of the borders in points of all frames in the frameset.
	 */
	public void setFramesetBorderWidth(double framesetBorderWidth){
		// double.class must match the Impl parameter, or the lookup fails.
		invoke(this, "setFramesetBorderWidthImpl", new Class[]{double.class}, new Object[]{Double.valueOf(framesetBorderWidth)});
	}
	
	public void setFramesetBorderWidthImpl(double framesetBorderWidth){
		writeLog("Frameset::setFramesetBorderWidth(" + framesetBorderWidth + ")");
	}
	
	/**
	 * Returns or sets the height of the specified frame.
	 */
	public int getHeight(){
		// Height and width are ints here, unlike the double border width.
		return (Integer)invoke(this, "getHeightImpl", null, null);
	}
	
	public int getHeightImpl(){
		writeLog("Frameset::getHeight");
		return 0;
	}
	
	/**
	 * Returns or sets the height of the specified frame.
	 */
	public void setHeight(int height){
		invoke(this, "setHeightImpl", new Class[]{int.class}, new Object[]{Integer.valueOf(height)});
	}
	
	public void setHeightImpl(int height){
		writeLog("Frameset::setHeight(" + height + ")");
	}
	
	/**
	 * Returns or sets the type of the frame height by specifying a wdFrameSizeType constant.
	 */
	public int getHeightType(){
		return (Integer)invoke(this, "getHeightTypeImpl", null, null);
	}
	
	/**
	 * Returns 0 and not any particular size-type constant.
	 */
	public int getHeightTypeImpl(){
		writeLog("Frameset::getHeightType");
		return 0;
	}
	
	/**
	 * Returns or sets the type of the frame height by specifying a wdFrameSizeType constant.
	 */
	public void setHeightType(int heightType){
		invoke(this, "setHeightTypeImpl", new Class[]{int.class}, new Object[]{Integer.valueOf(heightType)});
	}
	
	public void setHeightTypeImpl(int heightType){
		writeLog("Frameset::setHeightType(" + heightType + ")");
	}
	
	/**
	 * Returns the parent frame of the frameset.
	 * Not implemented; always returns null.
	 */
	public Frameset getParentFrameset(){
		// Returns null directly, so nothing is logged.
		return null;
	}
	
	/**
	 * Returns whether the frame is a frameset or a frame.
	 */
	public int getType(){
		return (Integer)invoke(this, "getTypeImpl", null, null);
	}
	
	/**
	 * Always 0, so a frameset and a frame cannot be told apart through this call.
	 */
	public int getTypeImpl(){
		writeLog("Frameset::getType");
		return 0;
	}
	
	/**
	 * Returns or sets the width of the specified frame.
	 */
	public int getWidth(){
		return (Integer)invoke(this, "getWidthImpl", null, null);
	}
	
	public int getWidthImpl(){
		writeLog("Frameset::getWidth");
		return 0;
	}
	
	/**
	 * Returns or sets the width of the specified frame.
	 */
	public void setWidth(int width){
		invoke(this, "setWidthImpl", new Class[]{int.class}, new Object[]{Integer.valueOf(width)});
	}
	
	public void setWidthImpl(int width){
		writeLog("Frameset::setWidth(" + width + ")");
	}
	
	/**
	 * Returns or sets the type of the frame width by specifying a wdFrameSizeType constant.
	 */
	public int getWidthType(){
		return (Integer)invoke(this, "getWidthTypeImpl", null, null);
	}
	
	public int getWidthTypeImpl(){
		writeLog("Frameset::getWidthType");
		return 0;
	}
	
	/**
	 * Returns or sets the type of the frame width by specifying a wdFrameSizeType constant.
	 */
	public void setWidthType(int widthType){
		invoke(this, "setWidthTypeImpl", new Class[]{int.class}, new Object[]{Integer.valueOf(widthType)});
	}
	
	public void setWidthTypeImpl(int widthType){
		writeLog("Frameset::setWidthType(" + widthType + ")");
	}
}
