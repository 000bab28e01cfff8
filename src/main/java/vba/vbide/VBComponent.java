/*
 * Wraps one MacroDocument as a VBA component. Each public accessor routes through invoke to its
 * Impl method, which logs and then reads or changes the wrapped document. The code module is
 * created on first request and cached; it shares this component's binder and MacroDocument, with
 * this component as parent.
 */
package vba.vbide;

import emo.doors.Document2;
import emo.macro.model.MacroDocument;

import vba.office.AbstractApplication;

/**
 * Microsoft Visual Basic for Applications 扩展性 (VBIDE support) 对象
 * 
 */
public class VBComponent extends IDEBaseImpl {

	private MacroDocument clazz;
	private CodeModule codeModule;

	public VBComponent(Object application, Object parent, Document2 binder, MacroDocument clazz) {
		super(application, parent, binder);
		this.clazz = clazz;
	}

	/**
   	 * 获取MacroClass 对象。EVBA (VBIDE support) 专用的
	 */
	public MacroDocument getMacroClass() {
		return (MacroDocument)invoke(this, "getMacroClassImpl", null, null);
	}
	public MacroDocument getMacroClassImpl() {
		writeLog("VBComponent::getMacroClass");
		return clazz;
	}
	
	/**
   	 * 激活指定的设计器。
	 */
	public void activate() {
		invoke(this, "activateImpl", null, null);
	}
	public void activateImpl() {
		writeLog("VBComponent::activate");
		clazz.getWindow().setActive(true);
	}

	/**
   	 * 为Microsoft Visual Basic for Applications设计器指定一个新名称。
	 */
	public void setName(String name) {
		invoke(this, "setNameImpl", new Class[] {String.class}, new Object[] {name});
	}
	public void setNameImpl(String name) {
		writeLog("VBComponent::setName(" + name + ")");
		clazz.setName(name);
	}

	/**
   	 * 获取设计器的名称
	 */
	public String getName() {
		return (String)invoke(this, "getNameImpl", null, null);
	}
	public String getNameImpl() {
		writeLog("VBComponent::getName");
		return clazz.getName();
	}	
	
	/**
   	 * 返回要添加到VBE环境中的设计器的类型。
	 */
	public int getType() {
		return ((Integer)invoke(this, "getTypeImpl", null, null)).intValue();
	}
	public int getTypeImpl() {
		writeLog("VBComponent::getType");
		// 内部模块类型映射为 VBIDE 的组件类型
		switch(clazz.getModuleIndex()) {
			// Results match the type codes that VBComponents.add and remove switch on: index 16
			// gives 1 (standard module), 22 gives 2 (class module), 17 gives 3 (form), and any
			// other index gives -1.
			case 16 :
				return 1;
			case 17 :
				return 3;
			case 22 :
				return 2;
		}
		return -1;
	}

	/**
	 * 针对特定的设计器获取VBE2。
	 */
	public CodeModule getCodeModule() {
		return (CodeModule)invoke(this, "getCodeModuleImpl", null, null);
	}
	public CodeModule getCodeModuleImpl() {
		writeLog("VBComponent::getCodeModule");
		// Because creation is lazy, repeated calls return the same CodeModule instance.
		if(codeModule == null) codeModule = new CodeModule((AbstractApplication)getApplication(), this, getBinder(), clazz);
		return codeModule;
	}
	
}
