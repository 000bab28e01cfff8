package app.script.engine.editor;

import emo.macro.model.MacroDocument;

import java.awt.BorderLayout;
import java.beans.PropertyVetoException;

import javax.swing.JEditorPane;
import app.desktop.ActiveDocument2;
import javax.swing.JLabel;
import javax.swing.JScrollPane;

/**
 * The code window of a macro module: an editor over the module's code document, titled with the
 * module's name and the name of the document it belongs to, with a line for messages below.
 */
public class MacroEditor extends ActiveDocument2 {

    private static final long serialVersionUID = 1L;

    private final MacroDocument module;

    private final JEditorPane editorPane = new JEditorPane();

    private final JLabel message = new JLabel(" ");

    /**
     * @param title the module's name
     * @param targetName the name of the document that holds the module
     * @param module the module whose code the window shows
     */
    public MacroEditor(String title, String targetName, MacroDocument module) {
        super(targetName + " - " + title, true, true, true, true);
        this.module = module;
        if (module.getDocument() != null) {
            editorPane.setDocument(module.getDocument());
        }
        getContentPane().add(new JScrollPane(editorPane), BorderLayout.CENTER);
        getContentPane().add(message, BorderLayout.SOUTH);
        setSize(600, 400);
    }

    /**
     * @return the module whose code the window shows
     */
    public MacroDocument getMacroDocument() {
        return module;
    }

    /**
     * @return the editor that shows the module's code
     */
    public JEditorPane getEditorPane() {
        return editorPane;
    }

    /**
     * @return the window, as the panel that holds the editor
     */
    public MacroEditor getEditorPanel() {
        return this;
    }

    /**
     * Makes the window the selected one of its desktop (or not); a change that a listener vetoes
     * leaves it as it is.
     */
    public void setActive(boolean active) {
        try {
            setSelected(active);
        } catch (PropertyVetoException e) {
            // the selection stays as it is
        }
    }

    /**
     * Shows message on the window's message line.
     */
    public void setMessage(String text) {
        message.setText(text == null || text.length() == 0 ? " " : text);
    }

    /**
     * Closes (or keeps open) the window; a close that a listener vetoes leaves it open.
     */
    @Override
    public void setClosed(boolean closed) {
        try {
            super.setClosed(closed);
        } catch (PropertyVetoException e) {
            // the window stays as it is
        }
    }
}
