/*
 * Node type that reports 18 as both its doors object type and internal type, and counts as valid
 * only when its target exists and is itself valid.
 */
package app.style2;

public class TypedDoorObject extends ObjectNode {

	public TypedDoorObject() {
		
	}
	
	public TypedDoorObject(app.doc.model.DocumentModel doc) {
		super(doc);
	}
	
	public TypedDoorObject(short attrCode, emo.doors.Document2 doc, app.doc.model.DocumentModel inst) {
		super(attrCode, doc, inst);
	}
	
	@Override
	public int getDoorsObjectType() {
		return 18;
	}
	
	@Override
	public int getInternalType() {
		return 18;
	}

	/** 委托给目标对象判断, 没有目标对象时返回false */
	@Override
	public boolean isValid() {
		if (getTarget() == null) {
			return false;
		}
		return getTarget().isValid();
	}
}
