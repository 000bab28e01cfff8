package app.script.engine.editor;

import java.awt.Toolkit;
import java.util.List;

import javax.swing.event.UndoableEditEvent;
import javax.swing.event.UndoableEditListener;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.Element;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.undo.CompoundEdit;

import emo.macro.model.FileChooserDialog;
import emo.macro.model.LineChain;

/**
 * The text of a macro module in the code editor. Text marked "guarded" (the blocks the form
 * designer writes) is kept from hand edits; the designer changes it through apply. Each line that
 * an edit touches is coloured again by the syntax the document was made with.
 */
public class CodeDocument extends DefaultStyledDocument implements ScriptDocument {

    private static final long serialVersionUID = 1L;

    /** The attribute that marks text written by the designer. */
    public static final String GUARDED = "guarded";

    private final SyntaxStyle syntax;

    private final ErrorLayer errorLayer = new ErrorLayer();

    /** Set while the designer's edits run, which may change guarded text. */
    private boolean designerEdit;

    /** The edits made between beginEdit and endEdit, which undo as one. */
    private CompoundEdit groupEdit;

    /**
     * @param syntaxClass the syntax to colour the code by: SyntaxStyle or a subclass with a
     *        constructor without parameters
     */
    public CodeDocument(Class<? extends SyntaxStyle> syntaxClass) {
        SyntaxStyle s;
        try {
            s = syntaxClass.getDeclaredConstructor().newInstance();
        } catch (Exception e) {
            s = new SyntaxStyle();
        }
        syntax = s;
    }

    @Override
    public ErrorLayer getErrorLayer() {
        return errorLayer;
    }

    public LineRoot getLineRoot() {
        return new LineRoot(getDefaultRootElement());
    }

    /** Starts gathering the following edits into one undoable edit. */
    public void beginEdit() {
        if (groupEdit == null) {
            groupEdit = new CompoundEdit();
        }
    }

    /** Hands the edits gathered since beginEdit to the undo listeners as one edit. */
    public void endEdit() {
        CompoundEdit edit = groupEdit;
        groupEdit = null;
        if (edit != null) {
            edit.end();
            if (edit.canUndo()) {
                super.fireUndoableEditUpdate(new UndoableEditEvent(this, edit));
            }
        }
    }

    @Override
    protected void fireUndoableEditUpdate(UndoableEditEvent e) {
        if (groupEdit != null) {
            groupEdit.addEdit(e.getEdit());
        } else {
            super.fireUndoableEditUpdate(e);
        }
    }

    /** Runs the designer's edit, which may change guarded text. */
    public void apply(LineChain edit) {
        boolean was = designerEdit;
        designerEdit = true;
        try {
            edit.run();
        } finally {
            designerEdit = was;
        }
    }

    /**
     * Inserts the block's text at offset without recording it for undo; a guarded block's text
     * is marked guarded.
     */
    public void appendBlock(int offset, FileChooserDialog block) throws BadLocationException {
        UndoableEditListener[] listeners = getUndoableEditListeners();
        for (UndoableEditListener l : listeners) {
            removeUndoableEditListener(l);
        }
        boolean was = designerEdit;
        designerEdit = true;
        try {
            insertString(offset, block.getText(), block.isGuarded() ? guardedAttributes() : null);
        } finally {
            designerEdit = was;
            for (UndoableEditListener l : listeners) {
                addUndoableEditListener(l);
            }
        }
    }

    /** The attributes that mark text guarded. */
    public static AttributeSet guardedAttributes() {
        SimpleAttributeSet attrs = new SimpleAttributeSet();
        attrs.addAttribute(GUARDED, Boolean.TRUE);
        return attrs;
    }

    @Override
    public void insertString(int offs, String str, AttributeSet a) throws BadLocationException {
        if (!designerEdit && offs > 0 && offs < getLength() && isGuarded(offs - 1) && isGuarded(offs)) {
            Toolkit.getDefaultToolkit().beep();
            return;
        }
        super.insertString(offs, str, a);
    }

    @Override
    public void remove(int offs, int len) throws BadLocationException {
        if (!designerEdit) {
            for (int i = offs; i < offs + len; i++) {
                if (isGuarded(i)) {
                    Toolkit.getDefaultToolkit().beep();
                    return;
                }
            }
        }
        super.remove(offs, len);
    }

    private boolean isGuarded(int offset) {
        return Boolean.TRUE.equals(getCharacterElement(offset).getAttributes().getAttribute(GUARDED));
    }

    @Override
    protected void insertUpdate(DefaultDocumentEvent chng, AttributeSet attr) {
        super.insertUpdate(chng, attr);
        colourLines(chng.getOffset(), chng.getLength(), chng);
    }

    @Override
    protected void postRemoveUpdate(DefaultDocumentEvent chng) {
        super.postRemoveUpdate(chng);
        colourLines(chng.getOffset(), 0, chng);
    }

    /**
     * Colours the lines that hold offset to offset + length, as part of the edit chng so that
     * its undo takes the colours back with the text.
     */
    private void colourLines(int offset, int length, DefaultDocumentEvent chng) {
        Element root = getDefaultRootElement();
        int first = root.getElementIndex(offset);
        int last = root.getElementIndex(offset + length);
        for (int i = first; i <= last; i++) {
            Element line = root.getElement(i);
            int start = line.getStartOffset();
            int end = Math.min(line.getEndOffset(), getLength());
            if (end <= start) {
                continue;
            }
            String text;
            try {
                text = getText(start, end - start);
            } catch (BadLocationException e) {
                continue;
            }
            List<int[]> runs = syntax.scan(text);
            for (int[] run : runs) {
                int from = start + run[0];
                int len = run[1] - run[0];
                buffer.change(from, len, chng);
                AttributeSet style = syntax.getStyle(run[2]);
                for (int pos = from; pos < from + len;) {
                    Element leaf = getCharacterElement(pos);
                    ((MutableAttributeSet) leaf.getAttributes()).addAttributes(style);
                    pos = leaf.getEndOffset();
                }
            }
        }
    }
}
