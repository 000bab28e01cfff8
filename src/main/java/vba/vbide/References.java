package vba.vbide;

import emo.doors.Document2;
import emo.enative.EVBA;

import vba.office.AbstractApplication;

/**
 * Microsoft Visual Basic for Applications 扩展性 (VBIDE support) 对象
 * 
 */
public class References extends IDEBaseImpl {

	public References(Object application, Object parent, Document2 binder) {
		super(application, parent, binder);
	}

	/**
   	 * 从文件中添加引用。
	 * @param fileName 文件的文件名。
	 */
	public Reference addFromFile(String fileName) {
		writeLog("References::addFromFile(" + fileName + ")");
		return null;
	}

	/**
   	 * 从类型库中添加引用。
	 * @param guid 类型库的GUID。
	 * @param major 类型库的主要版本号。
	 * @param minor 类型库的次要版本号。
	 */
	public Reference addFromGuid(String guid, int major, int minor) {
		writeLog("References::addFromGuid(" + guid + "," + major + "," + minor + ")");
		// -1 from getProjectHandle means the binder has no project, and no reference is added.
		long dwComponent = ((AbstractApplication)getApplication()).getMainControl().getApp().getVbaProjectManager().getProjectHandle(getBinder());
		if(dwComponent == -1) return null;
		// The version is passed as "major.minor", e.g. major 2 and minor 4 give "2.4".
		EVBA.setTypeLib(dwComponent, guid, major + "." + minor, null);
		return new Reference();
	}

	/**
   	 * 计数
	 */
	public int getCount() {
		// Returns 0 and item returns null, so added references cannot be enumerated here.
		writeLog("References::getCount");
		return 0;
	}

	/**
   	 * 项
	 */
	public Reference item(Object index) {
		writeLog("References::item(" + index + ")");
		return null;
	}	
	
	/**
   	 * 删除
	 */
	public void remove(Reference reference) {
		writeLog("References::remove(" + reference +")");
	}
	
}
