/*
 * A macro-facing collection of shape nodes. Every public method sends its call through the
 * inherited invoke helper, naming the matching Impl method and listing its parameter types. The
 * Impl methods hold no state and only write a log entry. As a result, getCount reports 0, item
 * yields null, and the insert, delete and set methods change nothing.
 */
package vba.excel;

import vba.office.OfficeBaseImpl;
import vba.office.ShapeNode;

public class ShapeNodes extends OfficeBaseImpl{
	private static final short clsid = 2178;
	
	public ShapeNodes(Object application, Object parent){
		super(application, parent);
	}
	public int getCount(){
		// A null type array and a null argument array match the no-argument getCountImpl, and the
		// result is unboxed through the Integer cast.
		return (Integer)invoke(this, "getCountImpl", null, null);
	}
	public int getCountImpl(){
		writeLog("ShapeNodes::getCount");
		return 0;
	}
	public void delete(int index){
		invoke(this, "deleteImpl", new Class[]{int.class}, new Object[]{index});
	}
	public void deleteImpl(int index){
		writeLog("ShapeNodes::delete(" + index + ")");
	}
	public void insert(int origIndex, int indicator, int segmentType, double lefthandx, double lefthandy, double leftwayanchorx, double leftwayanchory, double ridtwayanchorx, double ridtwayanchory){
		// The nine Class entries follow insertImpl's parameter order, and the value array below
		// has the same order, so each argument lines up with its type.
		invoke(this, "insertImpl", new Class[]{int.class, int.class, int.class, double.class, double.class, double.class, double.class, double.class, double.class}, 
				new Object[]{origIndex, indicator, segmentType, lefthandx, lefthandy, leftwayanchorx, leftwayanchory, ridtwayanchorx, ridtwayanchory});
	}
	public void insertImpl(int origIndex, int indicator, int segmentType, double lefthandx, double lefthandy, double leftwayanchorx, double leftwayanchory, double ridtwayanchorx, double ridtwayanchory){
		writeLog("ShapeNodes::insert(" + origIndex+ "," + indicator+ "," + segmentType+ "," + lefthandx+ "," + lefthandy+ "," + leftwayanchorx+ "," + leftwayanchory+ "," + ridtwayanchorx+ "," + ridtwayanchory + ")");
	}
	public ShapeNode item(Object index){
		// itemImpl returns null for every index, so the ShapeNode cast always passes null back to
		// the caller.
		return (ShapeNode)invoke(this, "itemImpl", new Class[]{Object.class}, new Object[]{index});
	}
	public ShapeNode itemImpl(Object index){
		writeLog("ShapeNodes::item(" + index+ ")");
		return null;
	}
	public void setEditingType(int index, int editingType){
		invoke(this, "setEditingTypeImpl", new Class[]{int.class, int.class}, new Object[]{index, editingType});
	}
	public void setEditingTypeImpl(int index, int editingType){
		writeLog("ShapeNodes::setEditingType(" + index + "," + editingType + ")");
	}
	public void setPosition(int index, double xpos, double ypos){
		invoke(this, "setPositionImpl", new Class[]{int.class, double.class, double.class}, new Object[]{index, xpos, ypos});
	}
	public void setPositionImpl(int index, double xpos, double ypos){
		writeLog("ShapeNodes::setPosition(" + index + "," + xpos + "," + ypos+ ")");
	}
	public void setSegmentType(int index, int segmentType){
		invoke(this, "setSegmentTypeImpl", new Class[]{int.class, int.class}, new Object[]{index, segmentType});
	}
	public void setSegmentTypeImpl(int index, int segmentType){
		writeLog("ShapeNodes::setSegmentType(" + index + "," + segmentType + ")");
	}
}
