package app.script.engine.editor;

import javax.swing.text.StyledDocument;

/**
 * The text of a macro module as the code editor holds it, with the layer that marks the lines
 * where the compiler found errors.
 */
public interface ScriptDocument extends StyledDocument {

    ErrorLayer getErrorLayer();
}
