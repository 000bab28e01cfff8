/*
 * Editor callbacks for a text listener: match checks over editor, last text, pinyin and integer
 * arguments, binding to an editor, reset, and inserting keyed byte data.
 */
package app.telriren;

import app.doc.util.TextEditor;

public interface TextListener {
public boolean accepts(TextEditor editor, String last, String pinyin, int token);

public boolean isMatch(TextEditor editor, String last, String pinyin, int flag, int range);

public boolean isMatchIgnoringCase(TextEditor editor, String last, String pinyin, int flag, int range, boolean ignore);

public void bindDocument(TextEditor editor);

public void reset();

public void insertData(TextEditor editor, byte[] data, String key);
}
