package app.desktop.code.editor;

import app.script.engine.editor.MacroEditor;

import emo.macro.model.FormModelRef;

/**
 * The code window of a macro form: the editor over the form's code module, titled with the
 * form's name and the file name of the document that holds the form.
 */
public class FormCodeEditor extends MacroEditor {

    private static final long serialVersionUID = 1L;

    /**
     * @param name the form's name
     * @param fileName the file name of the document that holds the form
     * @param formModel the model of the form's design, which the window's code handles
     * @param form the form, whose code module the window shows
     */
    public FormCodeEditor(String name, String fileName, Object formModel, FormModelRef form) {
        super(name, fileName, form.getModule());
    }
}
