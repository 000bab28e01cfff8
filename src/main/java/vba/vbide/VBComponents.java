/*
 * Lists, creates and removes the macro modules of one document binder. Every lookup first makes
 * the binder's application the active control in AppContext2 and only then asks for the
 * MacroController. The controller's item list for the binder is the source of components, and a
 * missing controller yields null or does nothing. Each successful item or add call wraps the
 * module in a new VBComponent, so two lookups of the same module give distinct wrappers.
 */
package vba.vbide;

import emo.doors.Document2;
import emo.macro.model.MacroController;
import emo.macro.model.FormModelRef;
import emo.macro.model.MacroDesktop;
import emo.macro.model.MacroDocument;

import app.desktop.AppContext2;
import app.macro.menu.MacroActions;

import java.util.Vector;

import vba.office.AbstractApplication;

/**
 * Microsoft Visual Basic for Applications 扩展性 (VBIDE support) 对象
 * 
 */
public class VBComponents extends IDEBaseImpl {

	public VBComponents(AbstractApplication application, Object parent, Document2 binder) {
		super(application, parent, binder);
	}

	/**
   	 * 项
	 */
	public VBComponent item(Object index) {
		return (VBComponent)invoke(this, "itemImpl", new Class[] {Object.class}, new Object[] {index});
	}
	public VBComponent itemImpl(Object index) {
		writeLog("VBComponents::item(" + index + ")");
		MacroDocument dest = null;
		if(index instanceof Integer) {
			int indexInt = ((Integer)index).intValue();
			// Indexes are 1-based: item(1) becomes 0 and reads the first entry, item(0) becomes -1
			// and returns null, and an index past the list size also returns null. Only Integer
			// indexes take this path; other Number types fall through to null.
			if(--indexInt >= 0) {
				AppContext2.setActiveControl(getBinder().getApp());
				MacroController mc = AppContext2.getController();
				if(mc != null) {
					Vector v = mc.getItemsOf(getBinder());
					if(indexInt < v.size()) {
						dest = (MacroDocument)v.get(indexInt);
						return new VBComponent((AbstractApplication)getApplication(), this, getBinder(), dest);
					}
				}
			}
		} else if(index instanceof String) {
			String name = (String)index;
			AppContext2.setActiveControl(getBinder().getApp());
			MacroController mc = AppContext2.getController();
			if(mc != null) {
				Vector v = mc.getItemsOf(getBinder());
				for(int i = 0; i < v.size(); i++) {
					MacroDocument t = (MacroDocument)v.get(i);
					// Name matching ignores case and returns the first module whose name matches,
					// so "module1" finds "Module1".
					if(t.getName().equalsIgnoreCase(name)) {
						return new VBComponent((AbstractApplication)getApplication(), this, getBinder(), t);
					}
				}
				return null;
			}
		}
		return null;
	}

	/**
   	 * 添加类。
	 */
	public VBComponent add(int type) {
		return (VBComponent)invoke(this, "addImpl", new Class[] {Integer.TYPE}, new Object[] {new Integer(type)});
	}
	public VBComponent addImpl(int type) {
		writeLog("VBComponents::add(" + type + ")");
		MacroDocument clazz = null;
		AppContext2.setActiveControl(getBinder().getApp());
		MacroController mc = AppContext2.getController();
		if(mc != null) {
			switch(type) {
				case 1 : // vbext_ct_StdModule
					clazz = mc.addModule(getBinder(), null);
					break;
				case 2 : // vbext_ct_ClassModule
					// Class modules get a generated name from MacroActions, while standard modules
					// and forms are created with a null name argument.
					String className = MacroActions.nextClassName();
					clazz = mc.addClassModule(getBinder(), className);
					break;
				case 3 : // vbext_ct_MSForm
					FormModelRef model = mc.createUserForm(getBinder(), null);
					// A form is added as a group, and the component wraps the module taken from
					// its model. A null model leaves clazz null, so null is returned.
					if(model != null) clazz = model.getModule();
					break;
				default :
					break;
			}
		}
		if(clazz != null) return new VBComponent((AbstractApplication)getApplication(), this, getBinder(), clazz);
		return null;
	}

	/**
   	 * 添加自定义设计器。
	 */
	public VBComponent addCustom(String progId) {
		return (VBComponent)invoke(this, "addCustomImpl", new Class[] {String.class}, new Object[] {progId});
	}
	public VBComponent addCustomImpl(String progId) {
		writeLog("VBComponents::addCustom(" + progId + ")");
		return null;
	}

	/**
   	 * 导入 .bas 文件中的标准模块组件。
	 */
	public VBComponent importModule(String fileName) {
		return (VBComponent)invoke(this, "importModuleImpl", new Class[] {String.class}, new Object[] {fileName});
	}
	public VBComponent importModuleImpl(String fileName) {
		writeLog("VBComponents::importModule(" + fileName + ")");
		return null;
	}

	/**
   	 * 从 VBE2 中删除设计器。
	 */
	public void remove(VBComponent component) {
		invoke(this, "removeImpl", new Class[] {VBComponent.class}, new Object[] {component});
	}
	public void removeImpl(VBComponent component) {
		writeLog("VBComponents::remove(" + component + ")");
		if(component == null) return;
		// Both getMacroClass and getType below go through the component's own invoke path.
		MacroDocument clazz = component.getMacroClass();
		if(clazz == null) return;
		AppContext2.setActiveControl(getBinder().getApp());
		MacroController mc = AppContext2.getController();
		if(mc != null) {
			switch(component.getType()) {
				case 1 : // vbext_ct_StdModule
					mc.removeMacro(clazz);
					break;
				case 2 : // vbext_ct_ClassModule
					mc.removeMacro(clazz);
					break;
				case 3 : // vbext_ct_MSForm
					// For a form, the module is cast to MacroDesktop and its whole form group is
					// removed, not just the macro.
					mc.removeGroup(((MacroDesktop)clazz).getFormRef());
					break;
				default :
					break;
			}
		}
	}
	
	/**
   	 * 计数
	 */
	public int getCount() {
		return (Integer)invoke(this, "getCountImpl", null, null);
	}
	public int getCountImpl() {
		writeLog("VBComponents::getCount");
		return 0;
	}
	
}
