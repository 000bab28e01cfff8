/*
 * Text run that hides input by replacing characters with the editor's echo character. getChars
 * reads the text from the model. When the owning TextEditor has an echo character set, it
 * overwrites every character except carriage return and line feed with that character.
 */
package app.text.run;

import app.doc.util.TextEditor;
import app.doc.model.DocumentModel;
import app.doc.model.TextRun;

/**
 * 掩码数据输入
 *
 */
public class MaskedTextRun extends TextRun3 {

    protected MaskedTextRun(TextRun run) {
        super(run);
    }
    
    /**
     * Returns '\0' both when there is no component and when no echo character is set.
     */
    public char getFillChar() {
        // getComponent must return a TextEditor or null; any other type throws ClassCastException.
        TextEditor editor = (TextEditor) getComponent();
        if (editor != null) {
            if (editor.isEchoCharSet()) {
                return editor.getEchoChar();
            } else {
                return '\0';
            }
        }
        return '\0';
    }

    private boolean hasFillChar() {
        TextEditor editor = (TextEditor) getComponent();
        if (editor != null) {
            return editor.isEchoCharSet();
        }
        return false;
    }

    @Override
    public char[] getChars(DocumentModel model, long position, long end) {
        // Reads end - position characters starting at position.
        char[] chars = model.getText(position, end-position).getChars();
        if(hasFillChar()) {
            char fillChar = getFillChar();
            for (int i = 0; i < chars.length; i++) {
                // Keeps line breaks so masked text keeps its line structure. For example, with
                // '*', the text a\nb becomes *\n*.
                if (chars[i] != '\r' && chars[i] != '\n') {
                    chars[i] = fillChar;
                }
            }
            return chars;
        }
        return chars;
    }

    @Override
    public short getKind() {
        return 0;
    }

}
