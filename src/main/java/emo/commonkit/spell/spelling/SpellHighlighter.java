/*
 * Shows and edits spelling errors in an ETextArea through a TextCursor. startChecking loads the
 * area's text into the cursor, and the other methods move the cursor, replace words, or paint the
 * current word red. startChecking has to run first, because every other method uses the stored
 * cursor. Cursor offsets are used directly as text-area offsets, which holds because both text
 * transforms keep one char per input char.
 */
package emo.commonkit.spell.spelling;

import emo.ebeans.ETextArea;
import emo.ebeans.UIConstants;

import app.attrs.AttributeSet2;
import app.attrs.CellFormat;
import office.text.proof.check.api.TextCursor;
import text.chinese.WordEnumerator;

import java.awt.Color;
import java.util.NoSuchElementException;

public class SpellHighlighter {
    private ETextArea textArea;
    private TextCursor iterator;

public SpellHighlighter(ETextArea a) {
    textArea = a;
}

public void startChecking(TextCursor iterator1, boolean flag, WordEnumerator wordenum)
{
    iterator = iterator1;
    // A SpellingTextCursor gets text where every non-Han char is a comma; other cursors get the
    // normalized pinyin text.
    if(iterator instanceof SpellingTextCursor)
    {
	    String s = SpellCheckThread.filterValidChars(textArea.getText());
        iterator.setText(s, flag, wordenum);
    } else
    {
        String s1 = SpellCheckThread.normalizeText(textArea.getText());
        iterator.setText(s1, flag, wordenum);
    }
}

public void replaceWord(String s)
{
    iterator.resetText(s);
    iterator.moveTo(0);
}

public TextCursor getIterator()
{
    return iterator;
}

/**
 * Paints three ranges. For a cursor at start 4 with a 3-char word in 10 chars of text, 0–4 is
 * plain, 4–7 is red and marked, and 7–10 is plain. A missing or null word leaves the area
 * unchanged.
 */
public void highlightError()
{
    String s;
    try
    {
        s = iterator.getWord();
    }
    catch(NoSuchElementException e)
    {
        return;
    }
    if(s != null)
    {
        int i = s.length();
        textArea.getDocumentView().setRepaint(true);
        AttributeSet2 a = new AttributeSet2();
        CellFormat t1 = textArea.getDocument().getCellFormat();

        t1.setColor(a, UIConstants.WINDOW_FONTCOLOR);
        t1.setMarked(a, false);
        textArea.applyAttributes(a, 0L, iterator.getStart(), false);
        
        t1.setColor(a, Color.RED);
        t1.setMarked(a, true);
        textArea.applyAttributes(a, iterator.getStart(), iterator.getStart() + i, false);
        
        t1.setColor(a, UIConstants.WINDOW_FONTCOLOR);
        t1.setMarked(a, false);
        textArea.applyAttributes(a, iterator.getStart() + i, iterator.getText().length(), false);
    }
}

public void replaceMatch(String s)
    throws NoSuchElementException
{
    // Replaces only when the cursor has a current word; a NoSuchElementException from the cursor
    // passes to the caller.
    if(iterator.getWord() != null)
        iterator.replace(s); // 替换拼写错误
}

public void seekPosition(int i)
    throws NoSuchElementException
{
    iterator.seek(i);
}

public void setWordAt(int i, String s)
{
    iterator.replaceAt(i, s);
}

public int getStart()
{
    return iterator.getStart();
}

public String getWord()
{
    return iterator.getWord();
}

public void advance()
{
    iterator.next();
}

public int readWord(StringBuffer stringbuffer)
{
    return iterator.readWord(stringbuffer);
}


public void resetTo(int i)
{
    iterator.moveTo(i);
}


}
