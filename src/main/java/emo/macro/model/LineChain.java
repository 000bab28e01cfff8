package emo.macro.model;

import javax.swing.text.BadLocationException;

import app.script.engine.editor.CodeDocument;

/**
 * An edit that the form designer makes to a module's code: kind 0 inserts a block's text at the
 * offset (a guarded block's text marked guarded), kind 1 removes length characters from it. The
 * code document runs it through apply, past the guards that keep hand edits out.
 */
public class LineChain {

    private final int kind;

    private final int offset;

    private final FileChooserDialog block;

    private final int length;

    private final CodeDocument doc;

    private boolean succeeded;

    public LineChain(int kind, int offset, FileChooserDialog block, CodeDocument doc) {
        this.kind = kind;
        this.offset = offset;
        this.block = block;
        this.length = block != null && block.getText() != null ? block.getText().length() : 0;
        this.doc = doc;
    }

    public LineChain(int kind, int offset, int length, CodeDocument doc) {
        this.kind = kind;
        this.offset = offset;
        this.block = null;
        this.length = length;
        this.doc = doc;
    }

    /** Makes the edit on the document; succeeded tells whether it went through. */
    public void run() {
        try {
            if (kind == 0) {
                if (block != null && block.getText() != null) {
                    doc.insertString(offset, block.getText(),
                            block.isGuarded() ? CodeDocument.guardedAttributes() : null);
                }
            } else {
                doc.remove(offset, length);
            }
            succeeded = true;
        } catch (BadLocationException e) {
            succeeded = false;
        }
    }

    public boolean succeeded() {
        return succeeded;
    }
}
