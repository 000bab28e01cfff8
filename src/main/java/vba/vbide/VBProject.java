/*
 * Entry point for one document binder's project. The component and reference collections are
 * created on first request and cached, and both take this project as parent and share the same
 * binder. Unlike the other wrappers, these accessors call directly instead of going through
 * invoke.
 */
package vba.vbide;

import emo.doors.Document2;

import vba.office.AbstractApplication;

/**
 * Microsoft Visual Basic for Applications 扩展性 (VBIDE support) 对象
 * 
 */
public class VBProject extends IDEBaseImpl {

	private VBComponents vbComponents;
	private References references;
	
	public VBProject(AbstractApplication application, Object parent, Document2 binder) {
		super(application, parent, binder);
	}

	/**
   	 * 获取要添加到 VBE2 中的所有设计器。
	 */
	public VBComponents getVBComponents() {
		if(vbComponents == null) vbComponents = new VBComponents((AbstractApplication)getApplication(), this, getBinder());
		return vbComponents;
	}
	
	/**
   	 * 获取是否已经经过最后修改的存储
	 */
	public boolean isSaved() {
		Document2 binder = getBinder();
		// Saved state comes straight from the binder.
		return binder.isSaved();
	}
	
	/**
   	 * 获取阐明解密该工程的保护类型。
	 */
	public int getProtectType() {
		return 0;
	}
	
	/**
   	 * 获取可作为对象以供该项目使用的引用的集合。
	 */
	public References getReferences() {
		writeLog("VBProject::getReferences");
		if(references == null) references = new References(getApplication(), this, getBinder());
		return references;
	}
	
}
