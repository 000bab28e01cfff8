package emo.macro.model;

import java.io.Serializable;

/**
 * A block of a macro module's code as the module keeps it under a name (a procedure's head, its
 * body, a comment): its text, and whether it is guarded, that is written by the designer and kept
 * from hand edits.
 */
public class FileChooserDialog implements Serializable {

    private static final long serialVersionUID = 1L;

    private String text;

    private final boolean guarded;

    public FileChooserDialog(String text, boolean guarded) {
        this.text = text;
        this.guarded = guarded;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public boolean isGuarded() {
        return guarded;
    }
}
