/*
 * Script collection in which count, add, delete and item each forward through the base class's
 * invoke to an Impl that logs its arguments. The count is 0, and add and item return null.
 */
package vba.office;

import vba.word.Application;

public class Scripts extends OfficeBaseImpl {

	private static final short clsid = 10056;

	public Scripts(Application app, Object paper) {
		super(app, paper);
	}

	public int getCount() {
		return (Integer)invoke(this,"getCountImpl",null,null);
	}

	public int getCountImpl() {
		writeLog("Scripts::getCount");
		return 0;
	}

	public Script add(Object scriptSite,
					int anchorLine,
					int anchorCharacter,
					String sourceCodeText,
					String localPath,
					String uri) {
		// The Class[] lists the six parameter types in declaration order, using int.class for the
		// two anchor positions, to mirror addImpl's signature. The Object[] follows the same
		// order.
		return (Script)invoke(this,"addImpl",
				new Class[]{Object.class,int.class,int.class,String.class,String.class,String.class},
				new Object[]{scriptSite,anchorLine,anchorCharacter,sourceCodeText,localPath,uri});
	}

	public Script addImpl(Object scriptSite,
					int anchorLine,
					int anchorCharacter,
					String sourceCodeText,
					String localPath,
					String uri) {
		writeLog("Scripts::add("+
				scriptSite+","+
				anchorLine +","+
				anchorCharacter +","+
				sourceCodeText+","+
				localPath+","+
				uri+")");
		return null;
	}

	public void delete() {
		invoke(this,"deleteImpl",null,null);
	}

	public void deleteImpl() {
		 writeLog("Scripts::delete");
	}

	public Script item(Object index) {
		// The index is typed Object, so either a number or a name can be passed. It reaches the
		// log only through string concatenation.
		return (Script)invoke(this,"itemImpl",new Class[]{Object.class},new Object[]{index});
	}

	public Script itemImpl(Object index) {
		writeLog("Scripts::item("+ index +")");
		return null;
	}
}
