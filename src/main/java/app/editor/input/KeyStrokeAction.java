package app.editor.input;

import app.doc.util.TextEditor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

/**
 * Presses one key on an editor as if it came from the keyboard, so the editor's own key map runs
 * the move or edit bound to it. The modifiers are an input event mask (1 shift, 2 control, 8 alt,
 * as in KeyActionMap.keyTable) and the key is a KeyEvent.VK_ code.
 */
public class KeyStrokeAction implements ActionListener {
    private final int modifiers;
    private final int keyCode;
    private final TextEditor editor;

    public KeyStrokeAction(int modifiers, int keyCode, TextEditor editor) {
        this.modifiers = modifiers;
        this.keyCode = keyCode;
        this.editor = editor;
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        long when = System.currentTimeMillis();
        char keyChar;
        switch (this.keyCode) {
            case KeyEvent.VK_ENTER:
                keyChar = '\n';
                break;
            case KeyEvent.VK_TAB:
                keyChar = '\t';
                break;
            case KeyEvent.VK_BACK_SPACE:
                keyChar = '\b';
                break;
            case KeyEvent.VK_ESCAPE:
                keyChar = (char) 27;
                break;
            case KeyEvent.VK_DELETE:
                keyChar = (char) 127;
                break;
            default:
                keyChar = KeyEvent.CHAR_UNDEFINED;
        }
        this.editor.processKeyEvent(new KeyEvent(this.editor, KeyEvent.KEY_PRESSED, when, this.modifiers,
                this.keyCode, keyChar));
        this.editor.processKeyEvent(new KeyEvent(this.editor, KeyEvent.KEY_RELEASED, when, this.modifiers,
                this.keyCode, keyChar));
    }
}
