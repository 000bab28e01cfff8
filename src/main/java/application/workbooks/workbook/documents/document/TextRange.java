package application.workbooks.workbook.documents.document;

import application.OfficeBaseImpl;
import application.workbooks.workbook.documents.Document;
import application.workbooks.workbook.documents.document.bookmarks.BookMark;
import application.workbooks.workbook.style.font.FontAttribute;

import app.editor.input.LockedTextHelper;

import tools.word.model.Host;

import vba.office.MacroRunException;

/**
 * A range of text: of a document, of a bookmark of a document, or of the text of a shape.
 */
public class TextRange extends OfficeBaseImpl {

	private final Host mrange;

	/** The document that holds the range; null for a range of a shape's text. */
	private final Document document;

	/** The bookmark that the range is the scope of, or null. */
	private final BookMark bookmark;

	/**
	 * A range of the document's text.
	 */
	public TextRange(Host range, Document document) {
		this(range, document, null);
	}

	/**
	 * The range of the bookmark of the document.
	 */
	public TextRange(Host range, Document document, BookMark bookmark) {
		super(document.getApplication(), document);
		this.mrange = range;
		this.document = document;
		this.bookmark = bookmark;
	}

	/**
	 * A range of the text of a shape; parent is the shape or its text.
	 */
	public TextRange(Host range, OfficeBaseImpl parent) {
		super(parent.getApplication(), parent);
		this.mrange = range;
		this.document = null;
		this.bookmark = null;
	}

	/**
	 * @return the range of the text model that this range wraps
	 */
	public Host getMTextRange() {
		return mrange;
	}

	/**
	 * @return the document that holds the range, or null for a range of a shape's text
	 */
	public Document getDocument() {
		return document;
	}

	/**
	 * @return the offset where the range starts
	 */
	public long getStart() {
		writeDebugLog("TextRange::getStart");
		return mrange.getStart();
	}

	/**
	 * @return the offset where the range ends
	 */
	public long getEnd() {
		writeDebugLog("TextRange::getEnd");
		return mrange.getEnd();
	}

	/**
	 * @return the number of characters of the range
	 */
	public long getLength() {
		writeDebugLog("TextRange::getLength");
		return mrange.getEnd() - mrange.getStart();
	}

	/**
	 * @return the text of the range
	 */
	public String getText() {
		writeDebugLog("TextRange::getText");
		return mrange.getText();
	}

	/**
	 * Replaces the text of the range with the text; the range of a bookmark keeps the bookmark
	 * around the new text.
	 */
	public void setText(String text) {
		writeDebugLog("TextRange::setText(" + text + ")");
		mrange.setText(text);
		if (bookmark != null) {
			bookmark.setEndPosition(bookmark.getStartPosition() + (text == null ? 0 : text.length()));
		}
	}

	/**
	 * Puts the text into the text that holds the range, at the offset, with the input format there.
	 */
	public void insertText(long offset, String text) {
		writeDebugLog("TextRange::insertText(" + offset + "," + text + ")");
		mrange.getEditor().insertString(offset, text, null);
	}

	/**
	 * Takes length characters out of the text that holds the range, from the offset on.
	 */
	public void removeText(long offset, long length) {
		writeDebugLog("TextRange::removeText(" + offset + "," + length + ")");
		mrange.getEditor().remove(offset, length);
	}

	/**
	 * Checks that the document's protection lets the whole range be edited.
	 * 
	 * @throws MacroRunException
	 *             when some of the range can't be edited
	 */
	public void isProtected() {
		writeDebugLog("TextRange::isProtected");
		if (!LockedTextHelper.isRangeEditable(mrange.getEditor().getDocument(), mrange.getStart(),
				mrange.getEnd())) {
			throw new MacroRunException("指定位置处于不可编辑状态");
		}
	}

	/**
	 * @return the character attributes of the range's text, a copy: what is changed on it takes
	 *         effect through setFontAttribute
	 */
	public FontAttribute getFontAttribute() {
		writeDebugLog("TextRange::getFontAttribute");
		return new FontAttribute(getApplication(), this, mrange.getBorderAttrs());
	}

	/**
	 * Sets the attributes marked as set in the font on the range's text; all of them, clearing the
	 * rest, when apply.
	 */
	public void setFontAttribute(FontAttribute font, boolean apply) {
		writeDebugLog("TextRange::setFontAttribute(" + font + "," + apply + ")");
		if (font == null) {
			return;
		}
		mrange.applyBorderAttrs(font.getMFontAttribute(), apply);
	}

	/**
	 * Selects the range in the editor that shows it.
	 */
	public void select() {
		writeDebugLog("TextRange::select");
		mrange.getEditor().select(mrange.getStart(), mrange.getEnd());
	}
}
