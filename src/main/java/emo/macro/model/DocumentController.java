package emo.macro.model;

import app.desktop.script.ScriptPaths;
import app.macro.ide.core.MacroFileTypes;
import app.script.engine.compile.CodeChecker;
import app.script.engine.editor.MacroEditor;
import emo.doors.Document2;
import emo.doors.DoorData;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.system.AppContext2;
import emo.system.ErrorLog;

import java.beans.EventSetDescriptor;
import java.io.File;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

/**
 * The macro project of one document: its modules, user forms, class modules and the controls of
 * its sheets, kept in the document's part 600004. BinderImpl makes one for each open document
 * and keeps it in documentStates.
 * <p>
 * The part holds every item in a row of its own, the item in column 1 and its code module in
 * column 2; the project (MacroProject, which hands out the rows by name) is kept in row 0.
 */
public class DocumentController {

	/** Row of the part that holds the project; MacroProject hands out rows from 1 on. */
	private static final int PROJECT_ROW = 0;

	/** Mode while a macro is being run or recorded (prepareMacro); setMode(1) ends it. */
	private static final int MODE_RUNNING = 2;

	/** Part 600004 of the document. */
	protected DoorData data;

	protected Document2 document;

	/** The project: name, description, help file and the name lists of its items. */
	public MacroProject project;

	/** The project, as the tree reads it. */
	public MacroProject sourceInfo;

	/** The project, as the rename handlers read it. */
	public MacroProject macroInfo;

	/** Bean of the document's own module (type 1). */
	public MacroObjectBean bean;

	/** Sheet beans (type 3) by sheet id. */
	public HashMap beanMap = new HashMap();

	/** Controls by target id (sheet index or slide code), each a map of name to BeanHolder. */
	public HashMap bindingMap = new HashMap();

	/** Class modules by name. */
	public HashMap classModules = new HashMap();

	/** Recorded commands, keyed "S" + position + "I" + element. */
	public HashMap commandMap = new HashMap();

	/** The macros of the compiled project, each {status, module, name}. */
	public Object[] macros;

	private Vector modules = new Vector();

	private Vector forms = new Vector();

	/** For each form, its controls' ids by control name. */
	private HashMap controls = new HashMap();

	private boolean locked;

	private boolean changed;

	private boolean selected;

	private boolean refreshEnabled = true;

	private int mode;

	public DocumentController(DoorData data) {
		this.data = data;
		this.document = data.getBinder();
		Object stored = data.getValue(PROJECT_ROW, 1);
		project = new MacroProject(data, stored, document);
		if (stored == null || stored instanceof MacroProject)
			data.setValue(PROJECT_ROW, 1, project);
		sourceInfo = project;
		macroInfo = project;
		load();
	}

	/**
	 * Reads the modules and forms of the project back from the rows the project lists, and adds
	 * the controls and class modules kept there to those already known (class modules read from
	 * their files are not kept in rows).
	 */
	public void load() {
		modules.clear();
		forms.clear();
		HashMap index = project.getIndexByName();
		if (index == null)
			return;
		Iterator it = index.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry e = (Map.Entry) it.next();
			String key = (String) e.getKey();
			Object item = data.getValue(((Integer) e.getValue()).intValue(), 1);
			if (item instanceof FormModelRef) {
				forms.add(item);
			} else if (item instanceof MacroAttribute) {
				classModules.put(((MacroAttribute) item).getName(), item);
			} else if (item instanceof MacroDocument) {
				modules.add(item);
			} else if (item instanceof BeanHolder && key.startsWith("S")) {
				int target = Integer.parseInt(key.substring(1, key.indexOf('I')));
				targetMap(target).put(((BeanHolder) item).getName(), item);
			} else if (item instanceof MacroObjectBean) {
				addBean((MacroObjectBean) item);
			}
		}
	}

	private void addBean(MacroObjectBean mob) {
		if (mob.getType() == 1) {
			bean = mob;
		} else if (mob.getType() == 3) {
			beanMap.put(new Integer(((SheetModel2) mob.getSource()).getIndex()), mob);
		}
	}

	private HashMap targetMap(int target) {
		HashMap map = (HashMap) bindingMap.get(new Integer(target));
		if (map == null) {
			map = new HashMap();
			bindingMap.put(new Integer(target), map);
		}
		return map;
	}

	/**
	 * Attaches the listeners of every control, so their events reach the macros.
	 */
	public void init() {
		Object[] holders = getComponents();
		for (int i = 0; i < holders.length; i++) {
			try {
				((BeanHolder) holders[i]).bindListeners();
			} catch (Exception ex) {
				ErrorLog.log(ex);
			}
		}
	}

	public Document2 getDocument() {
		return document;
	}

	public DoorData getDoorData() {
		return data;
	}

	public MacroProject getProject() {
		return project;
	}

	public MacroProject getClassModel() {
		return project;
	}

	public MacroDocument[] getModules() {
		MacroDocument[] list = new MacroDocument[modules.size()];
		modules.toArray(list);
		return list;
	}

	public Object[] getForms() {
		return forms.toArray();
	}

	/** The class modules by name. */
	public HashMap getDialogs() {
		return classModules;
	}

	/** The controls of all sheets and slides. */
	public Object[] getComponents() {
		Vector all = new Vector();
		Iterator it = bindingMap.values().iterator();
		while (it.hasNext())
			all.addAll(((HashMap) it.next()).values());
		return all.toArray();
	}

	/** Every macro item of the project: modules, forms and class modules. */
	public Object[] getItems() {
		Vector all = new Vector(modules);
		all.addAll(forms);
		all.addAll(classModules.values());
		return all.toArray();
	}

	/**
	 * The names of the items by the row they are kept in, so indexOf(name) gives the row.
	 */
	public Vector getModuleTable() {
		Vector table = new Vector();
		Iterator it = project.getIndexByName().entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry e = (Map.Entry) it.next();
			int row = ((Integer) e.getValue()).intValue();
			if (table.size() <= row)
				table.setSize(row + 1);
			table.set(row, e.getKey());
		}
		return table;
	}

	public int getFormSectionId(FormModelRef form) {
		return project.indexOfName(form.getName());
	}

	/**
	 * 0 spreadsheet, 1 word processor, 2 presentation, as the document's context says.
	 */
	public int getDocumentType(Document2 doc) {
		return doc.getApp().getDocumentType();
	}

	/**
	 * True when the application runs as one kind of document only, so that the tree shows only
	 * that kind's group.
	 */
	public boolean isDirty() {
		return AppContext2.getAppType() != 0;
	}

	private boolean isFree(String name) {
		return name != null && name.trim().length() > 0 && !project.getIndexByName().containsKey(name)
				&& !classModules.containsKey(name);
	}

	private boolean isEditable() {
		return !project.isProtected() || isUnlocked();
	}

	public boolean isNameFree(String oldName, String newName) {
		return isFree(newName);
	}

	public boolean canRenameItem(String oldName, String newName) {
		return newName != null && newName.equals(oldName) || isFree(newName);
	}

	public boolean canRenameForm(String oldName, String newName) {
		return newName != null && newName.equals(oldName) || !project.getFormNames().contains(newName) && isFree(newName);
	}

	public boolean canRenameBean(FormModelRef form, String oldName, String newName) {
		if (newName == null || newName.trim().length() == 0)
			return false;
		return newName.equals(oldName) || !form.getControlIds().containsKey(newName);
	}

	public boolean canRemoveModule(MacroDocument module) {
		return isEditable() && modules.contains(module);
	}

	public boolean canRemoveGroup(FormModelRef form) {
		return isEditable() && forms.contains(form);
	}

	// modules

	public MacroDocument createModule(String name) {
		MacroDocument module = project.createModule(name);
		modules.add(module);
		setChanged(true);
		return module;
	}

	public MacroDocument createDefaultModule() {
		MacroDocument module = project.createDefaultModule();
		modules.add(module);
		setChanged(true);
		return module;
	}

	public MacroDocument addModule(MacroDocument module) {
		project.addModule(module);
		data.setValue(project.indexOfName(module.getName()), 1, module);
		modules.add(module);
		setChanged(true);
		return module;
	}

	public void removeModule(MacroDocument module) {
		project.removeModule(module);
		modules.remove(module);
		setChanged(true);
	}

	public void renameModule(MacroDocument module, String newName) {
		project.renameModule(module.getName(), newName);
		module.setLabel(newName);
		setChanged(true);
	}

	public void renameDocument(MacroDocument module, String oldName, String newName) {
		project.renameModule(oldName, newName);
		module.setLabel(newName);
		setChanged(true);
	}

	/**
	 * Where an item dragged in the tree would go: a module under the module folder (10) or a
	 * module (11), a form's module under the forms (8, 9), a class module under the classes
	 * (22, 23). On a folder it goes last, on an item of the folder just after the focused one.
	 * @return the index in its list, or -1 when it cannot be dropped there
	 */
	public int findDropIndex(MacroDocument item, int targetKind, boolean expanded, String focusName) {
		int folder;
		Vector names;
		if (item instanceof MacroAttribute) {
			folder = 22;
			names = new Vector(classModules.keySet());
		} else if (item instanceof MacroDesktop) {
			folder = 8;
			names = project.getFormNames();
		} else {
			folder = 10;
			names = project.getModuleNames();
		}
		if (targetKind == folder)
			return names.size();
		if (targetKind != folder + 1)
			return -1;
		int at = names.indexOf(focusName);
		return at < 0 ? -1 : at + 1;
	}

	public MacroDocument findNode(String moduleName) {
		for (int i = 0; i < modules.size(); i++) {
			MacroDocument m = (MacroDocument) modules.get(i);
			if (m.getName().equalsIgnoreCase(moduleName))
				return m;
		}
		return null;
	}

	// user forms

	public FormModelRef addGroup(FormModelRef form) {
		FormModelRef added = project.addForm(form);
		data.setValue(project.indexOfName(added.getName()), 1, added);
		forms.add(added);
		setChanged(true);
		return added;
	}

	public void removeGroup(FormModelRef form) {
		project.removeForm(form);
		forms.remove(form);
		controls.remove(form);
		setChanged(true);
	}

	public void renameForm(FormModelRef form, String oldName, String newName) {
		project.renameForm(oldName, newName);
		form.setName(newName);
		setChanged(true);
	}

	/**
	 * Keeps a form property and the statement that sets it; the code is keyed by property.
	 */
	public void updateFormProperty(FormModelRef form, String name, Object oldValue, Object newValue, String code) {
		form.getControlValues().put(name, newValue);
		if (code != null)
			form.getActions().put(name, code);
		setChanged(true);
	}

	// controls of forms

	private HashMap controlsOf(FormModelRef form) {
		HashMap map = (HashMap) controls.get(form);
		if (map == null) {
			map = new HashMap();
			controls.put(form, map);
		}
		return map;
	}

	public void registerControl(FormModelRef form, MacroBean control, Integer id) {
		controlsOf(form).put(control.getName(), id);
	}

	/**
	 * Adds a control to a form under the next free id and keeps its first property.
	 */
	public void addBean(FormModelRef form, MacroBean control, String property, Object oldValue, Object newValue, String code) {
		HashMap ids = form.getControlIds();
		Integer id = (Integer) ids.get(control.getName());
		if (id == null) {
			int next = 0;
			Iterator it = ids.values().iterator();
			while (it.hasNext())
				next = Math.max(next, ((Integer) it.next()).intValue() + 1);
			id = new Integer(next);
			ids.put(control.getName(), id);
		}
		registerControl(form, control, id);
		updateBeanProperty(form, control, property, oldValue, newValue, code);
	}

	public void updateBeanProperty(FormModelRef form, MacroBean control, String property, Object oldValue, Object newValue, String code) {
		if (property == null)
			return;
		String key = control.getName() + "." + property;
		form.getControlValues().put(key, newValue);
		if (code != null)
			form.getActions().put(key, code);
		setChanged(true);
	}

	public void renameBean(FormModelRef form, MacroBean control, String oldName, String newName) {
		HashMap ids = form.getControlIds();
		Object id = ids.remove(oldName);
		if (id != null)
			ids.put(newName, id);
		HashMap own = controlsOf(form);
		id = own.remove(oldName);
		if (id != null)
			own.put(newName, id);
		renameKeys(form.getControlValues(), oldName + ".", newName + ".");
		renameKeys(form.getActions(), oldName + ".", newName + ".");
		control.setName(newName);
		setChanged(true);
	}

	private static void renameKeys(HashMap map, String oldPrefix, String newPrefix) {
		Object[] keys = map.keySet().toArray();
		for (int i = 0; i < keys.length; i++) {
			String key = (String) keys[i];
			if (key.startsWith(oldPrefix))
				map.put(newPrefix + key.substring(oldPrefix.length()), map.remove(key));
		}
	}

	/** A control moved under another parent keeps its id; only the change is noted. */
	public void reparentBean(FormModelRef form, MacroBean control) {
		registerControl(form, control, (Integer) form.getControlIds().get(control.getName()));
		setChanged(true);
	}

	// class modules

	private String classPath(String name) {
		return MacroAttribute.replace(ScriptPaths.baseDir + project.getStorageDir() + File.separator + name
				+ MacroFileTypes.getExtension(), "/", File.separator);
	}

	private String newClassName() {
		int i = 1;
		while (!isFree("Class" + i))
			i++;
		return "Class" + i;
	}

	public MacroAttribute createForm(String name) {
		if (name == null)
			name = newClassName();
		MacroAttribute attr = project.openClass(classPath(name));
		classModules.put(attr.getName(), attr);
		setChanged(true);
		return attr;
	}

	public MacroAttribute createNamedForm(String displayName, String realName) {
		MacroAttribute attr = project.openClassAs(classPath(realName), displayName);
		classModules.put(attr.getName(), attr);
		setChanged(true);
		return attr;
	}

	public MacroAttribute addForm(MacroAttribute attr) {
		project.addClassModule(attr);
		classModules.put(attr.getName(), attr);
		setChanged(true);
		return attr;
	}

	public void removeForm(MacroAttribute attr) {
		project.removeClass(attr);
		classModules.remove(attr.getName());
		setChanged(true);
	}

	public void renameAttribute(MacroAttribute attr, String oldName, String newName) {
		classModules.remove(attr.getName());
		project.renameClass(oldName, newName);
		attr.rename(oldName, newName, true);
		classModules.put(attr.getName(), attr);
		setChanged(true);
	}

	// controls of sheets and slides

	/**
	 * Names a new control of a sheet (or of a slide) uniquely within its target and keeps it.
	 */
	public String createComponentName(DoorData part, BeanHolder holder, boolean slideItem) {
		int target = slideItem ? holder.getCode() : part.getIndex();
		HashMap map = targetMap(target);
		String base = holder.getObjectName();
		String name = base;
		for (int i = 1; map.containsKey(name) && map.get(name) != holder; i++)
			name = base + i;
		map.put(name, holder);
		if (project.findSheetIndex(target, holder.index) < 0)
			project.addSheet(target, holder.index, holder);
		return name;
	}

	public BeanHolder findBeanHolder(int target, int code) {
		int row = project.findSheetIndex(target, code);
		if (row < 0)
			return null;
		Object item = data.getValue(row, 1);
		return item instanceof BeanHolder ? (BeanHolder) item : null;
	}

	public void detachControl(int target, int objectId, DoorData part) {
		BeanHolder holder = findBeanHolder(target, objectId);
		HashMap map = (HashMap) bindingMap.get(new Integer(target));
		if (map != null && holder != null) {
			map.values().remove(holder);
			if (map.isEmpty())
				bindingMap.remove(new Integer(target));
		}
		project.removeSheet(target, objectId);
		setChanged(true);
	}

	public void removeBean(int target, int objectId) {
		detachControl(target, objectId, null);
	}

	/**
	 * Drops what is kept for one target: type 3 a sheet (its bean and its controls).
	 */
	public void removeEntry(int type, int target) {
		if (type == 3) {
			Iterator it = beanMap.values().iterator();
			while (it.hasNext()) {
				if (((SheetModel2) ((MacroObjectBean) it.next()).getSource()).getIndex() == target)
					it.remove();
			}
		}
		bindingMap.remove(new Integer(target));
		setChanged(true);
	}

	/**
	 * Binds an event of a control: writes the handler, named as the event's method, in the
	 * control's module and has the control's events of that kind reach it.
	 */
	public void bindEvent(int target, BeanHolder holder, EventSetDescriptor esd, Method method) {
		targetMap(target).put(holder.getName(), holder);
		holder.getOwner().bindHandler(method, method.getName());
		try {
			holder.bindEvent(esd, method.getName());
		} catch (Exception ex) {
			ErrorLog.log(ex);
		}
		setChanged(true);
	}

	/**
	 * Takes the handler out of the control's module; the control stops listening when no
	 * handler of that kind is left.
	 */
	public void unbindEvent(int target, BeanHolder holder, EventSetDescriptor esd, Method method) {
		holder.getOwner().attachElement(holder, method);
		try {
			holder.unbindEvent(esd, method.getName());
		} catch (Exception ex) {
			ErrorLog.log(ex);
		}
		setChanged(true);
	}

	/** The code of the control kept for target and element. */
	public String getCode(int target, int element) {
		int row = project.findSheetIndex(target, element);
		if (row < 0)
			return null;
		Object module = data.getValue(row, 2);
		return module instanceof MacroDocument ? ((MacroDocument) module).getCode() : null;
	}

	public boolean hasShapeMacros() {
		Iterator it = beanMap.values().iterator();
		while (it.hasNext()) {
			String[] commands = ((MacroObjectBean) it.next()).getCommands();
			if (commands != null && commands.length > 0)
				return true;
		}
		return false;
	}

	// recorded commands and macros of beans

	public void registerCommand(int position, int element, String command) {
		commandMap.put("S" + position + "I" + element, command);
	}

	/** The commands recorded at a position, in no set order. */
	public Object[] getMacroObjects(int position) {
		Vector found = new Vector();
		String prefix = "S" + position + "I";
		Iterator it = commandMap.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry e = (Map.Entry) it.next();
			if (((String) e.getKey()).startsWith(prefix))
				found.add(e.getValue());
		}
		return found.toArray();
	}

	public void addMacro(MacroObjectBean mob, String macroName) {
		mob.addCommand(macroName);
		addBean(mob);
		setChanged(true);
	}

	public void removeMacro(MacroObjectBean mob, String macroName) {
		mob.removeCommand(macroName);
		String[] left = mob.getCommands();
		if (mob.getType() == 3 && (left == null || left.length == 0))
			beanMap.values().remove(mob);
		setChanged(true);
	}

	// running, recording and editing

	public void setMode(int mode) {
		this.mode = mode;
	}

	public boolean isBusy() {
		return mode == MODE_RUNNING;
	}

	/**
	 * Before a macro is run or recorded: writes the procedure where the module lacks it.
	 */
	public void prepareMacro(MacroDocument module, String macroName, String window) {
		mode = MODE_RUNNING;
		try {
			if (body(module.getDocument(), macroName) == null)
				module.setProcedure(macroName);
		} catch (BadLocationException ex) {
			ErrorLog.log(ex);
		}
	}

	/** Shows the macro in its module's code window. */
	public void editMacro(MacroDocument module, String macroName) {
		mode = 1;
		try {
			module.setCaretPosition2(module.getLineCount(macroName));
		} catch (Exception ex) {
			ErrorLog.log(ex);
		}
	}

	public MacroEditor getEditorFrame() {
		if (bean == null)
			bean = new MacroObjectBean(document.getApp(), 1, document);
		return bean.getModule().getWindow();
	}

	/** Start and end of the body of a procedure: just after its "{" and at its "}". */
	private int[] body(Document text, String macroName) throws BadLocationException {
		String code = text.getText(0, text.getLength());
		int at = -1;
		for (int from = 0; (at = code.indexOf(macroName, from)) >= 0; from = at + 1) {
			boolean start = at == 0 || !Character.isJavaIdentifierPart(code.charAt(at - 1));
			int after = at + macroName.length();
			while (after < code.length() && code.charAt(after) == ' ')
				after++;
			if (start && after < code.length() && code.charAt(after) == '(')
				break;
		}
		if (at < 0)
			return null;
		int open = code.indexOf('{', at);
		if (open < 0)
			return null;
		int depth = 0;
		for (int i = open; i < code.length(); i++) {
			char c = code.charAt(i);
			if (c == '{')
				depth++;
			else if (c == '}' && --depth == 0)
				return new int[] { open + 1, i };
		}
		return null;
	}

	public boolean containsMacro(String moduleName, String macroName) {
		MacroDocument module = findNode(moduleName);
		try {
			return module != null && body(module.getDocument(), macroName) != null;
		} catch (BadLocationException ex) {
			return false;
		}
	}

	/**
	 * Adds a statement at the end of a macro, ahead of its closing return where it has one.
	 */
	public void appendCode(String moduleName, String macroName, String statement) {
		MacroDocument module = findNode(moduleName);
		if (module == null)
			return;
		try {
			Document text = module.getDocument();
			int[] b = body(text, macroName);
			if (b == null)
				return;
			String code = text.getText(b[0], b[1] - b[0]);
			int lineEnd = code.lastIndexOf('\n');
			int at = b[0] + lineEnd + 1;
			int prev = code.lastIndexOf('\n', lineEnd - 1);
			if (lineEnd > 0 && code.substring(prev + 1, lineEnd).trim().startsWith("return"))
				at = b[0] + prev + 1;
			text.insertString(at, "\t" + statement + "\n", null);
		} catch (BadLocationException ex) {
			ErrorLog.log(ex);
		}
	}

	/**
	 * Takes out the last recorded statement of a macro (its closing return stays).
	 * @return false when the macro holds no statement
	 */
	public boolean removeLastStatement(String moduleName, String macroName) {
		MacroDocument module = findNode(moduleName);
		if (module == null)
			return false;
		try {
			Document text = module.getDocument();
			int[] b = body(text, macroName);
			if (b == null)
				return false;
			String code = text.getText(b[0], b[1] - b[0]);
			int end = code.lastIndexOf('\n');
			while (end > 0) {
				int start = code.lastIndexOf('\n', end - 1);
				String line = code.substring(start + 1, end).trim();
				if (line.length() > 0 && !line.startsWith("return") && !line.startsWith("//")) {
					text.remove(b[0] + start + 1, end - start);
					return true;
				}
				end = start;
			}
		} catch (BadLocationException ex) {
			ErrorLog.log(ex);
		}
		return false;
	}

	/**
	 * Compiles every module of the project.
	 * @return whether all compiled
	 */
	public boolean compileAll() {
		boolean ok = true;
		for (int i = 0; i < modules.size(); i++) {
			MacroDocument module = (MacroDocument) modules.get(i);
			if (!new CodeChecker().compile(document, module.getModuleName()))
				ok = false;
		}
		return ok;
	}

	/**
	 * The module-level variables of all modules, each {module, module name, variable name}.
	 */
	public Object[] getVariables() {
		Vector vars = new Vector();
		for (int i = 0; i < modules.size(); i++) {
			MacroDocument module = (MacroDocument) modules.get(i);
			String code = module.getCode();
			if (code == null)
				continue;
			int depth = 0;
			StringTokenizer lines = new StringTokenizer(code, "\n\r");
			while (lines.hasMoreTokens()) {
				String line = lines.nextToken().trim();
				if (depth == 0 && line.endsWith(";") && line.indexOf('(') < 0) {
					String decl = line.substring(0, line.length() - 1);
					int eq = decl.indexOf('=');
					if (eq >= 0)
						decl = decl.substring(0, eq);
					String[] words = decl.trim().split("\\s+");
					if (words.length >= 2)
						vars.add(new Object[] { module, module.getName(), words[words.length - 1] });
				}
				for (int c = 0; c < line.length(); c++) {
					if (line.charAt(c) == '{')
						depth++;
					else if (line.charAt(c) == '}')
						depth--;
				}
			}
		}
		return vars.toArray();
	}

	// state

	public boolean isChanged() {
		return changed;
	}

	public void setChanged(boolean changed) {
		this.changed = changed;
		project.setModified(changed);
	}

	public boolean isActive() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public boolean isLocked() {
		return locked;
	}

	public void setLocked(boolean locked) {
		this.locked = locked;
	}

	/** A protected project is open to changes while it is not locked for viewing. */
	public boolean isUnlocked() {
		return !locked;
	}

	public void setProtected(boolean on) {
		project.setProtected(on);
		setChanged(true);
	}

	public void setProjectName(String name) {
		project.setProjectName(name);
		setChanged(true);
	}

	public void setDescription(String description) {
		project.setDescription(description);
		setChanged(true);
	}

	public void setHelpFile(String file) {
		project.setHelpFile(file);
		setChanged(true);
	}

	/** A module's text changed. */
	public void update(Document text) {
		changed = true;
		project.setModified(true);
	}

	/** A part of the document changed: its items are read again. */
	public void update(DoorData part) {
		load();
	}

	public void setRefreshEnabled(boolean enabled) {
		refreshEnabled = enabled;
	}

	/** Reads the items again and brings the open modules up to date, unless refresh is off. */
	public void refresh() {
		if (!refreshEnabled)
			return;
		load();
		for (int i = 0; i < modules.size(); i++)
			((MacroDocument) modules.get(i)).updateView();
	}

	public void refresh(Document2 doc) {
		refresh();
	}

	public void dispose() {
		for (int i = 0; i < modules.size(); i++)
			((MacroDocument) modules.get(i)).dispose();
		modules.clear();
		forms.clear();
		classModules.clear();
		bindingMap.clear();
		beanMap.clear();
		controls.clear();
		commandMap.clear();
		bean = null;
	}
}
