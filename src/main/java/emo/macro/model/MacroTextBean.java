/*
 * Text side of a macro module for a document (kind 1), a sheet (kind 3) or the application (kind
 * 16). The constructors choose the event names, title and path by kind and create a CodeDocument;
 * one of them also restores the text and named positions from an earlier bean. The bean listens to
 * its own document, so each insert or remove sets the dirty flag and reports to the target's
 * DocumentController before the superclass handles the event.
 */
package emo.macro.model;

import emo.doors.Document2;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.system.AppContext2;
import emo.system.ErrorLog;

import java.util.HashMap;
import java.util.Vector;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.Document;

import app.view.control.VbaConstants;
import app.desktop.ModuleList;
import app.script.engine.editor.CodeDocument;
import app.script.engine.editor.SyntaxStyle;

public class MacroTextBean extends MacroDocument implements VbaConstants, DocumentListener {

	/**
	 * Owning object bean; the constructors set it, and setMacroBean changes it only while it is
	 * null.
	 */
	private MacroObjectBean macroBean;
	/**
	 * Event names offered for the kind; left null for unknown kinds, and for sheets when isRunning
	 * is true at construction.
	 */
	private String[] commands;
	private boolean dirty7 = true;
	private String path;
	
	@Override
	public int getDoorsObjectType() {
		return 8;
	}

	@Override
	public int getInternalType() {
		return 8;
	}
	
	public MacroTextBean() {
	}

	/**
	 * Builds the text bean, copying code and positions from an existing one if given.
	 */
	public MacroTextBean(AppContext2 ac, int moduleType, Object sourceModule, Object oldTextbean, MacroObjectBean bean) {
		owner = ac;
		macroBean = bean;
		// Any kind other than 1, 3 or 16 leaves name, target, path and commands unset.
		switch (moduleType) {
			case 1:
				commands = SHEET_EVENT_NAMES;
				target = (Document2)sourceModule;
				name = target.getTitle();
				path = target.getPath();
				break;
			case 3:
				SheetModel2 sm  = (SheetModel2) sourceModule;
				name = translate(sm.getSheetName());
				target = sm.getBinder();
				path = target.getPath();
				if (!isRunning()) {
					commands = CONTROL_EVENT_NAMES;			
				}
				break;
			case 16:
				commands = WINDOW_EVENT_NAMES;
				name = "Application";
				path = "";
				break;
		}
		docKind = 18;
		document = new CodeDocument(SyntaxStyle.class);
		// The text goes in before any positions are made, because createPosition rejects offsets
		// past the end of a still-empty document.
		if (oldTextbean != null) {
			MacroDocument textBean = (MacroDocument)oldTextbean;
			blocks = textBean.getMap();
			savedOffsets = textBean.getLocalsMap();
			positions = new HashMap();
			savedText = textBean.getCode();
			// A missing offsets map becomes empty, so no positions are restored.
			if (savedOffsets == null) {
				savedOffsets = new HashMap();
			}
			Object[] modules = savedOffsets.keySet().toArray();
			try {
				document.insertString(0, savedText, null);
			} catch (Exception e) {
				ErrorLog.log(e);
			}
			for (int i = 0; i < modules.length; i++) {
				// A bad offset is logged and skipped, and the other positions are still restored.
				try {
						positions.put(modules[i], document.createPosition((Integer) savedOffsets.get(modules[i])));
				} catch (Exception e) {
					ErrorLog.log(e);
				}
			}
			super.applyGuards();
		} else {
			blocks = new HashMap();
			positions = new HashMap();
			savedOffsets = new HashMap();
			onInit();
		}
		// Attached last, so inserting the restored text fires no insertUpdate and does not mark
		// the target changed.
		document.addDocumentListener(this);
	}

	public MacroTextBean(AppContext2 ac, int moduleType, Object sourceModule, MacroObjectBean bean) {
		owner = ac;
		macroBean = bean;
		switch (moduleType) {
			case 1:
				commands = SHEET_EVENT_NAMES;
				target = (Document2)sourceModule;
				name = target.getTitle();
				path = target.getPath();
				break;
			case 3:
				SheetModel2 sm  = (SheetModel2) sourceModule;
				name = translate(sm.getSheetName());
				target = sm.getBinder();
				path = target.getPath();
				if (!isRunning()) {
					commands = CONTROL_EVENT_NAMES;			
				}
				break;
			case 16:
				commands = WINDOW_EVENT_NAMES;
				name = "Application";
				path = "";
				break;
		}
		docKind = 18;
		document = new CodeDocument(SyntaxStyle.class);
		document.addDocumentListener(this);
		blocks = new HashMap();
		positions = new HashMap();
	}

   /**
     * Sets the owning MacroObjectBean; ignored once one is set.
     */
	public void setMacroBean(MacroObjectBean bean) {
		if (macroBean == null) {
			macroBean = bean;
		}
	}

	public MacroObjectBean getMacroBean() {
		return this.macroBean;
	}

	@Override
	public Document getRawDocument() {
		// Rebuilt lazily when absent. With an owning bean, it also registers a new undo manager on
		// the module's document and, unless isRunning, adds the bean to the controller with
		// activate.
		if (document == null) {
			document = new CodeDocument(SyntaxStyle.class);
			document.addDocumentListener(this);
			onInit();
			if (macroBean != null) {
				UndoRedoManager urm =  new UndoRedoManager();
				app.desktop.AppContext2.registerUndo(macroBean.getModule(),urm);
				macroBean.getModule().getDocument().addUndoableEditListener(urm);
				macroBean.getModule().getDocument().putProperty("undo-manager", urm);
				if (!isRunning()) {
					((BinderImpl)app.desktop.AppContext2.getController()).addMacro(macroBean, "activate");
				}
			}
		}
		return document;
	}

	@Override
	protected void onInit() {
	}

	@Override
	public Vector getProcedures() {
		// Null, not an empty list, when there is no checker or it holds nothing.
		if (codeChecker == null || codeChecker.isEmpty()) {
			return null;
		}
		return codeChecker.getProcedures(docKind);
	}

	public String[] getCommands() {
		// While isRunning is true, no event names are offered.
		if (isRunning()) {
			return new String[0];
		} else {
			return commands;
		}
	}

	@Override
	public int getModuleIndex() {
		return docKind;
	}

	@Override
	public void changedUpdate(DocumentEvent e) {
	}

	@Override
	public void insertUpdate(DocumentEvent e) {
		dirty7 = true;
		MacroController controller = app.desktop.AppContext2.getController();
		// Only a visible target whose controller is active is marked changed.
		if (controller != null && target != null && controller.isDocumentVisible(getTarget())) {
			DocumentController dc = (DocumentController) controller.getCacheMap().get(target);
			if (dc.isActive()) {
				dc.setChanged(true);
			}
		}
		super.insertUpdate(e);
	}

	@Override
	public void removeUpdate(DocumentEvent e) {
		dirty7 = true;
		MacroController controller = app.desktop.AppContext2.getController();
		// Unlike insertUpdate, there is no visibility check here, and the changed flag is cleared
		// when the controller is not active.
		if (controller != null && target != null) {
			DocumentController dc = (DocumentController) controller.getCacheMap().get(target);
			if (!dc.isActive()) {
				dc.setChanged(false);
			}
		}
		super.removeUpdate(e);
	}

	@Override
	public String getName() {
		return super.getName();
	}
	
	/**
	 * Returns the new name of a renamed module, or the given name if it was not renamed.
	 */
	public String translate(String oldModuleName) {
		// Old and new names are parallel lists: with old [Sheet1] and new [Data], Sheet1 becomes
		// Data; an unknown name or a missing list returns the input.
		ModuleList list = app.desktop.AppContext2.getModuleRegistry().getState(getTarget());
		if (list != null) {			
			Vector newNames = list.getNewNames();
			int idx = list.getOldNames().indexOf(oldModuleName);
			if (idx != -1) {
				return (String) newNames.get(idx);
			}
		}
		return oldModuleName;
	}
}
