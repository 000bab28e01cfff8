package app.common.spell.engine.core;

import java.util.NoSuchElementException;
import text.chinese.WordEnumerator;

/**
 * A cursor over the words of a text being spell checked: it walks the words, reads and skips
 * them, replaces the word found and tells the kind of error at it.
 */
public interface Binder {
	void start(String text, boolean ignoreCase, WordEnumerator tokens);
	void setText(String text);
	StringBuffer getText();
	void skip(int length) throws NoSuchElementException;
	int readWord(StringBuffer sb) throws NoSuchElementException;
	int getStart();
	String getWord() throws NoSuchElementException;
	boolean hasMoreElements();
	void insertText(int pos, String s);
	boolean isRepeatOfPrevious();
	Object nextElement();
	String advance() throws NoSuchElementException;
	void replaceMatch(String replacement) throws NoSuchElementException;
	void seekPosition(int pos) throws StringIndexOutOfBoundsException;
	void resetTo(int pos);
	int getErrorType();
}
