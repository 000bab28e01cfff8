package emo.interfaces.ss.ma;

import java.util.Vector;

/**
 * The clipboard and entry commands of a sheet selection: copy, cut, the paste forms, entering
 * formulas, values, text and numbers, and filling the selection.
 */
public interface ClipboardActions {
	void copy();
	void copyRanges(Vector data);
	void cut();
	void paste();
	void enterFormula(String text);
	void enterValue(String text);
	void enterText(String text);
	void enterNumber(String text);
	void pasteMode(int mode);
	void cancelCopy();
	void pasteSpecial(int mode, int opers, boolean transpose, boolean skipBlanks);
	void pasteLink();
	void pasteSelective(boolean b);
	void pasteClipboard(boolean mode);
	void pasteEmbedded();
	void fillSelection();
}
