/*
 * Base for the extensibility objects: it passes application and parent to OfficeBaseImpl and keeps
 * the document binder, which getBinder returns through invoke and getBinderImpl after logging the
 * call.
 */
package vba.vbide;

import emo.doors.Document2;

import vba.office.OfficeBaseImpl;

/**
 * 
 *         用于支持扩展性的新增对象
 */
public class IDEBaseImpl extends OfficeBaseImpl {

	private Document2 binder;

	public IDEBaseImpl(Object application, Object parent, Document2 binder) {
		super(application, parent);
		this.binder = binder;
	}

	/**
   	 * 活动文档
	 */
	public Document2 getBinder() {
		return (Document2)invoke(this, "getBinderImpl", null, null);
	}
	public Document2 getBinderImpl() {
		writeLog("IDEBaseImpl::getBinder");
		return binder;
	}

	/**
   	 * 获取 Vbe 对象。
	 */
	public VBE getVBE() {
		return (VBE)invoke(this, "getVBEImpl", null, null);
	}
	public VBE getVBEImpl() {
		writeLog("IDEBaseImpl::getVBE");
		return null;
	}
	
}
