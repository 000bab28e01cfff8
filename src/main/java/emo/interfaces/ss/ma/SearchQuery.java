package emo.interfaces.ss.ma;

/**
 * A find, replace or text-import query over a sheet: the text and its replacement, the option
 * flags (case, whole cell, direction, delimiters), the searched ranges and the run that carries it out.
 */
public interface SearchQuery {
	void setText(String text);
	String getText();
	long getLimit();
	String getReplacement();
	long getMode();
	long getEndRow();
	long getSearchFrom();
	long getSearchType();
	boolean isConfirm();
	boolean isEnabled();
	boolean isMatchCase();
	boolean isBackward();
	boolean isInSelection();
	boolean isWrap();
	boolean isCellMatch();
	boolean isReplaceAll();
	boolean isSpaceDelimiter();
	boolean isConsecutiveDelimiter();
	boolean isReverse();
	boolean isCommaDelimiter();
	boolean isSemicolonDelimiter();
	boolean isTabDelimiter();
	int search(boolean formatted);
	void setConfirm(boolean confirm);
	void setEnabled(boolean enabled);
	void setMatchCase(boolean matchCase);
	void setBackward(boolean backward);
	void setInSelection(boolean inSelection);
	void setLimit(long limit);
	void setWrap(boolean wrap);
	void setCellMatch(boolean cellMatch);
	void setReplaceAll(boolean replaceAll);
	void setSpaceDelimiter(boolean b);
	void setConsecutiveDelimiter(boolean b);
	void setReplacement(String replacement);
	void setMode(long mode);
	void setEndRow(long mode);
	void setReverse(boolean reverse);
	void setCommaDelimiter(boolean b);
	void setSemicolonDelimiter(boolean b);
	void setSearchFrom(long searchFrom);
	void setTabDelimiter(boolean b);
	void setSearchType(long searchType);
	void setRanges(long[] ranges);
	long[] getSpans();
	void setSpans(long[] spans);
	long[] getRanges();
	long getRevision();
	void setRevision(long revision);
}
