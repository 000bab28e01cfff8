package app.macro.run;

import emo.macro.model.MacroDocument;

import app.script.engine.editor.MacroEditor;

/**
 * The code window of a form script kept in a file (a window node, type 261, of the macro tree):
 * the editor of its code, which knows the form window it shows.
 */
public class MacroNodeHolder extends MacroEditor {

	private static final long serialVersionUID = 1L;

	private final MacroFormWindow formWindow;

	public MacroNodeHolder(MacroFormWindow formWindow, MacroDocument module) {
		super(formWindow.getName(), formWindow.getFileName(), module);
		this.formWindow = formWindow;
	}

	public MacroFormWindow getFormWindow() {
		return formWindow;
	}
}
