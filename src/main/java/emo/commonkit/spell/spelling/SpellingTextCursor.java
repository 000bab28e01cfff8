/*
 * Implements Binder as a cursor over an editable copy of text. Word boundaries and error types
 * come from a WordEnumerator of WordElements keyed by start offset, not from scanning characters.
 * start must be called first. Lookups rewind the enumerator with firstElement and take the token
 * whose offset equals position; edits rewrite the StringBuffer in place.
 */
package emo.commonkit.spell.spelling;

import app.common.spell.engine.core.Binder;
import emo.commonkit.font.FontUtils;
import app.common.text.words.WordElement;
import text.chinese.WordEnumerator;

import java.util.NoSuchElementException;

public class SpellingTextCursor implements Binder
{
	protected int position;
	protected boolean initialized;
	protected boolean ignoreCase;
	protected int replacementCount;
	protected int wordIndex;
	
	protected StringBuffer text;
	private WordEnumerator tokens;

	public SpellingTextCursor()
	{
	}
	
	@Override
	public void start(String text, boolean ignoreCase , WordEnumerator tokens)
	{
		position = 0;
		initialized = true;
		this.ignoreCase = ignoreCase;
		replacementCount = 0;
		wordIndex = 0;
		this.text = new StringBuffer(text);
		this.tokens = tokens;	
	}
	@Override
	public void setText(String text)
	{
		this.text = new StringBuffer(text);
	}
	@Override
	public StringBuffer getText()
	{
		return text;
	}
	@Override
	public void skip(int length) throws NoSuchElementException
	{
		// Cuts the buffer at position, then appends the token starting there or, if none, the text
		// after position plus length. With "ab cd", position 0 and length 3, a token "ab" gives
		// "ab"; with no token the result is "cd".
		if (length > text.length() - position)
		{
			throw new NoSuchElementException();
		}
		String endText = text.toString().substring( position + length);
		WordElement element = tokens.firstElement();
		String wordToSkip = "";
		while(tokens.hasMoreElements() && element!=null){
			if(element.getOffset()==position){
				
				wordToSkip = element.getWord();
				break;
			}
			element = tokens.nextElement();
		}	
			text.setLength( position);
			if(wordToSkip!=null && wordToSkip.length()>0)
				text.append( wordToSkip);
			else
				text.append( endText);		
	}
	@Override
	public int readWord(StringBuffer sb) throws NoSuchElementException
	{
	
		// The span includes whitespace just before position and its start is returned. In "a  bc"
		// at position 3 with token "bc", wordStart is 1, len 4 and sb gets "  bc".
		int wordStart = position;
		while(wordStart>0 && Character.isWhitespace(text.charAt(wordStart-1))){
			wordStart--;
		}
		String thisWord = getWord();
		int len = position-wordStart+thisWord.length();
		int wordEnd = wordStart +len;
		sb.setLength(0);
		sb.append( text.toString().substring(wordStart,wordEnd));
		position = wordStart;
		skip(len);
		while(position<text.length() && Character.isWhitespace(text.charAt(position))){
			position++;
		}
		return wordStart;
	}
	
	@Override
	public int getStart(){
		return position;
	}
	
	/**
	 * 获取当前对象中的字符
	 */
	@Override
	public String getWord() throws NoSuchElementException
	{
		
		// An empty string means no token starts at position; only the end of text throws.
		if (position >= text.length())
		{
			throw new NoSuchElementException();
		}
		
		String wordToSkip = "";
		WordElement element = tokens.firstElement();
		while(tokens.hasMoreElements() && element!=null){
			if(element.getOffset()==position){
				
				wordToSkip = element.getWord();
				break;
			}
			element = tokens.nextElement();
		}
		StringBuffer sb = new StringBuffer(wordToSkip);
		return sb.toString();
	}
	@Override
	public boolean hasMoreElements()
	{
		// True whenever position is inside the text, even if no token starts there.
		boolean ret = true;
		try
		{
			getWord();
		}
		catch (Exception ex)
		{
			ret = false;
		}
		return ret;
	}
	@Override
	public void insertText(int pos, String s)
	{
		text.insert(pos, s);
	}
	@Override
	public boolean isRepeatOfPrevious()
	{
		String currentWord;
		try
		{
			currentWord = getWord();
		}
		catch (NoSuchElementException ex)
		{
			return false;
		}
		String prevWord = previousWord();
		// Previous words shorter than two characters never count as repeats.
		if (prevWord == null || prevWord.length() < 2)
		{
			return false;
		}
		else
		{
			return prevWord.equals(currentWord);
		}
	}
	@Override
	public Object nextElement()
	{
		return advance();
	}
	/**
	 * Moves past the current token (by 0 if none), then returns the first token at or after the
	 * new position, or the current word if none.
	 */
	@Override
	public String advance() throws NoSuchElementException
	{
		if (position >= text.length())
		{
			throw new NoSuchElementException();
		}

		String ret = getWord();
		position += ret.length();
		WordElement element = tokens.firstElement();
		while(tokens.hasMoreElements() && element!=null){
			if(element.getOffset()>=position){
				
				ret = element.getWord();
				break;
			}
			element = tokens.nextElement();
		}
		return ret;
	}
	/**
	 * In "teh cat" at position 0 with token "teh", the replacement "the" gives "the cat".
	 */
	@Override
	public void replaceMatch(String replacement) throws NoSuchElementException
	{
		String currentWord = getWord();
		String endText = text.toString().substring(position + currentWord.length());
		text.setLength( position);
		text.append( replacement);
		text.append( endText);		
		replacementCount++;
	}
	
	@Override
	public void seekPosition(int pos) throws StringIndexOutOfBoundsException
	{
		// pos equal to the length is rejected, so the cursor cannot sit at the end.
		if (pos < 0 || pos >= text.length())
		{
			throw new StringIndexOutOfBoundsException(pos);
		}
		position = pos;
	}
	
	@Override
	public void resetTo(int pos) {
		
	}
	
	@Override
	public String toString()
	{
		return text.toString();
	}
	
	/**
	 * Since isTokenChar also accepts spaces and punctuation, the last loop can walk back across
	 * them. In "ab cd" at position 3 it stops at 0 and getWord finds "ab". position is restored
	 * afterwards.
	 */
	protected String previousWord()
	{
		int pos;
		for (pos = position - 1; pos >= 0 && FontUtils.isSpaceChar(text.charAt(pos)); pos--);
		for (; pos >= 0 && !isTokenChar(text.charAt(pos)); pos--);
		for (; pos > 0 && isTokenChar( text.charAt(pos - 1)); pos--);
		if (pos < 0)
		{
			return null;
		}
		else
		{
			int currentPos = getStart();
			position = pos;
			String ret = getWord();
			position = currentPos;
			return ret;
		}
	}
	protected boolean isWordChar(char c)
	{
		return ( Character.isLetter(c) || Character.isDigit(c));
	}

	protected boolean isTokenChar(char c)
	{	
		return (isWordChar(c) || FontUtils.isSpaceChar(c) || FontUtils.isPunctuation(c));
	}
	/**
	 * 返回当前位置单词的错误类型，没有时为-1
	 */
	@Override
	public int getErrorType(){
		int eType = -1;
		WordElement element = tokens.firstElement();
		while(tokens.hasMoreElements() && element!=null){
			if(element.getOffset()==position){				
				eType = element.getErrorType();
				break;
			}
			element = tokens.nextElement();
		}	
		return eType;
	}
}
