package emo.interfaces.spreadsheet;


/**
 * The state of a part of a table being edited: whether it is a header, footer, blank or a
 * reference, and how many cells it spans.
 */
public interface EditState {
	boolean isHeader();
	Object getItemIndex();
	void setSpan(int i);
	boolean isBlank();
	int getSpan();
	boolean isReference();
	boolean isFooter();
}
