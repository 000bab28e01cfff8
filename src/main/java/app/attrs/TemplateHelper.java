package app.attrs;

import app.doc.model.DocumentModel;
import app.doc.model.TextRun;

/**
 * The element lookups of one area of a text document (the main text, the notes, the headers and
 * footers, the text boxes: the area is the top bits of a position). It keeps the run, the paragraph
 * and the line found last, with the offsets they cover, and the area's bounds, so that lookups near
 * each other do not search the area again; invalidate forgets them when the document may change.
 */
class TemplateHelper {
	private TextRun leaf;
	private long leafStart;
	private long leafEnd;
	private TextRun paragraph;
	private long paragraphStart;
	private long paragraphEnd;
	private TextRun row;
	private long rowStart;
	private long rowEnd;
	private boolean hasArea;
	private long areaStart;
	private long areaEnd;

	/** The run of characters that holds pos. */
	public TextRun getLeafElement(DocumentModel doc, long pos) {
		if (leaf != null && pos >= leafStart && pos < leafEnd) {
			return leaf;
		}
		TextRun found = Searcher.getLeafElement(doc, pos);
		if (found != null) {
			leaf = found;
			leafStart = found.getStartPosition(doc);
			leafEnd = found.getEndPosition(doc);
		}
		return found;
	}

	/** The paragraph that holds pos. */
	public TextRun getParagraphElement(DocumentModel doc, long pos) {
		if (paragraph != null && pos >= paragraphStart && pos < paragraphEnd) {
			return paragraph;
		}
		TextRun found = Searcher.getParagraphElement(doc, pos);
		if (found != null) {
			paragraph = found;
			paragraphStart = found.getStartPosition(doc);
			paragraphEnd = found.getEndPosition(doc);
		}
		return found;
	}

	/** The range element of the line that holds pos. */
	public TextRun getRowElement(DocumentModel doc, long pos) {
		if (row != null && pos >= rowStart && pos < rowEnd) {
			return row;
		}
		TextRun found = Searcher.getRowElement(doc, pos);
		if (found != null) {
			row = found;
			rowStart = found.getStartPosition(doc);
			rowEnd = found.getEndPosition(doc);
		}
		return found;
	}

	public long getAreaStart(DocumentModel doc, long pos) {
		readArea(doc, pos);
		return areaStart;
	}

	public long getAreaEnd(DocumentModel doc, long pos) {
		readArea(doc, pos);
		return areaEnd;
	}

	private void readArea(DocumentModel doc, long pos) {
		if (!hasArea) {
			areaStart = Searcher.getAreaStart(doc, pos);
			areaEnd = Searcher.getAreaEnd(doc, pos);
			hasArea = true;
		}
	}

	/** The length characters from pos. */
	public DecodedText getText(DocumentModel doc, long pos, long length) {
		return Searcher.getText(doc, pos, length);
	}

	/** The character at pos, read from the run that holds it; 0 where there is none. */
	public char getCharAt(DocumentModel doc, long pos) {
		TextRun run = getLeafElement(doc, pos);
		if (run instanceof TextLeaf) {
			char[] chars = ((TextLeaf) run).getChars();
			int index = (int) (pos - leafStart);
			if (chars != null && index >= 0 && index < chars.length) {
				return chars[index];
			}
		}
		return Searcher.getCharAt(doc, pos);
	}

	/** Forgets the elements and bounds found so far. */
	public void invalidate() {
		leaf = null;
		paragraph = null;
		row = null;
		hasArea = false;
	}
}
