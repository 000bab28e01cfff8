package app.macro.editor.text;

import javax.swing.text.Document;
import javax.swing.text.Element;

/**
 * Line arithmetic over the text of a code window: where the line holding an offset starts and
 * ends, how many lines a span reaches, and where a later line starts. Lines are the elements of
 * the document's default root.
 */
public final class TextUtilities {

	private TextUtilities() {
	}

	private static Element lineAt(Document doc, int offset) {
		Element root = doc.getDefaultRootElement();
		int index = root.getElementIndex(Math.max(0, Math.min(offset, doc.getLength())));
		return root.getElement(index);
	}

	/** The offset where the line holding offset starts. */
	public static int lineStart(Document doc, int offset) {
		return lineAt(doc, offset).getStartOffset();
	}

	/** The offset where the line holding offset ends, before its line break. */
	public static int lineEnd(Document doc, int offset) {
		Element line = lineAt(doc, offset);
		return Math.min(line.getEndOffset() - 1, doc.getLength());
	}

	/** The number of lines from the one holding start to the one holding end, both counted. */
	public static int lineCount(Document doc, int start, int end) {
		Element root = doc.getDefaultRootElement();
		int first = root.getElementIndex(Math.max(0, Math.min(start, doc.getLength())));
		int last = root.getElementIndex(Math.max(0, Math.min(end, doc.getLength())));
		return Math.abs(last - first) + 1;
	}

	/**
	 * The offset where the line count lines after the one holding offset starts; the end of the
	 * text when there are fewer lines.
	 */
	public static int nextLineStart(Document doc, int offset, int count) {
		Element root = doc.getDefaultRootElement();
		int index = root.getElementIndex(Math.max(0, Math.min(offset, doc.getLength()))) + count;
		if (index >= root.getElementCount()) {
			return doc.getLength();
		}
		return root.getElement(Math.max(0, index)).getStartOffset();
	}
}
