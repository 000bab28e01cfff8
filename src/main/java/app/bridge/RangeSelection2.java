/*
 * Presents the paragraphs between two layout-cache indices as an indexed list over a single
 * editor. The constructor stores the indices, and each later call turns startIndex back into a
 * document position and counts the paragraphs before it; item i is that count plus i. Each item is
 * paired with the range view that the editor's range map finds at the run's start, so the
 * paragraphs can belong to different views. Range and format methods turn paragraph indices into
 * absolute positions and call DocumentActions.
 */
package app.bridge;

import app.chart.style2.CharacterStyle;
import app.chart.style2.DrawSource;
import app.doc.util.TextEditor;
import app.style2.TextEditUtil;
import app.style2.WpDocument;
import app.doc.model.DocumentModel;
import app.doc.model.TextRun;
import app.text.attrs.FontAttributes;
import tools.office.format.ListFormat;
import tools.office.format.ParagraphAttributes;
import tools.office.format.TableFormat;
import tools.text.model.ParagraphList;
import tools.office.text.Vertex;
import tools.office.text.VertexRange;

public class RangeSelection2 implements ParagraphList {
	private TextEditor document;
	/**
	 * Layout-cache indices rather than positions; getPosition turns them back into positions on
	 * every use.
	 */
	private int startIndex, endIndex;
	/**
	 * Built on the first call to getVertexRange and reused after that.
	 */
	private VertexRange attributes;

	/**
	 * For a non-empty selection the end position moves back by one, so endIndex refers to the last
	 * character inside the selection. Example: positions 50 and 80 become 50 and 79; when both are
	 * 50 they stay as they are.
	 */
	public RangeSelection2(int start, int finish, TextEditor doc) {
		document = doc;
		WpDocument wp = (WpDocument) doc.getModel();
		long startPosition = wp.getLayoutCache().getPosition(start);
		long endPosition = wp.getLayoutCache().getPosition(finish);
		if (startPosition != endPosition) {
			endPosition--;
		}

		startIndex = wp.getLayoutCache().getIndexOf(startPosition, true);
		endIndex = wp.getLayoutCache().getIndexOf(endPosition, true);
	}

	/**
	 * Inclusive count of paragraphs from the paragraph at startIndex to the one at endIndex.
	 */
	@Override
	public int getCount() {
		WpDocument wp = (WpDocument) document.getModel();
		int startPosition = TextEditUtil.countParasBefore(wp, wp
				.getLayoutCache().getPosition(startIndex));
		return TextEditUtil.countParasBefore(wp, wp.getLayoutCache()
				.getPosition(endIndex))
				- startPosition + 1;
	}

	/**
	 * The absolute paragraph number is index plus the paragraphs before the selection start; the
	 * range view is the one found at that run's start.
	 */
	@Override
	public ParagraphItem getAt(int index) {
		WpDocument wp = (WpDocument) document.getModel();
		long start = wp.getLayoutCache().getPosition(startIndex);
		int position = TextEditUtil.countParasBefore(wp, start);
		TextRun run = TextEditUtil.findRunAtIndex(wp, start, index + position);
		RangeViewBase element = (RangeViewBase) document.getRangeMap()
				.findRangeAt(run.getStartPosition(wp));
		if (run == null) {
			return null;
		}
		return new TextSelection(element, run);
	}

	@Override
	public ParagraphItem getFirst() {
		return getAt(0);
	}

	@Override
	public ParagraphItem getLast() {
		return getAt(getCount() - 1);
	}

	/**
	 * A lone "\r" or "\n" inserts nothing: the caret moves to the end position and the leaf at end
	 * + 1 is returned. Any other text is inserted just after end - 1 of the leaf at the end, in
	 * view-relative coordinates, and the leaf at the insertion point is returned.
	 */
	@Override
	public ParagraphItem appendText(String str) {
		WpDocument wp = (WpDocument) document.getModel();
		long end = wp.getLayoutCache().getPosition(endIndex);
		RangeViewBase element = (RangeViewBase) document.getRangeMap()
				.findRangeAt(end);
		if ("\r".equals(str) || "\n".equals(str)) {
			element.setCaret(end);
			return new TextSelection(element, wp.getLeafElement(end + 1));
		}

		long position = wp.getLeafElement(end).getEndPosition(wp) - 1;
		long offset = element.getOffset();

		element.setCaret(position - offset);
		element.insertText(position - offset + 1, str, null);

		TextRun run = wp.getLeafElement(position - offset + 1);
		return new TextSelection(element, run);
	}

	/**
	 * Selects the whole paragraph in its own range view; the start is made relative to that view's
	 * offset and the length is end - start.
	 */
	@Override
	public void selectAt(int index) {
		WpDocument wp = (WpDocument) document.getModel();
		long start = wp.getLayoutCache().getPosition(startIndex);
		int position = TextEditUtil.countParasBefore(wp, start);
		TextRun run = TextEditUtil.findRunAtIndex(wp, start, index + position);
		RangeViewBase element = (RangeViewBase) document.getRangeMap()
				.findRangeAt(run.getStartPosition(wp));

		start = run.getStartPosition(wp);
		long end = run.getEndPosition(wp);

		element.applyRange(start - element.getOffset(), end - start);
	}

	/**
	 * Inserts at the paragraph's start and puts the caret after the text; the run is then looked
	 * up again with the same absolute number because the insertion shifted positions.
	 */
	@Override
	public ParagraphItem insertTextAt(int index, String str) {
		WpDocument wp = (WpDocument) document.getModel();
		long start = wp.getLayoutCache().getPosition(startIndex);
		int parasBefore = TextEditUtil.countParasBefore(wp, start);

		TextRun run = TextEditUtil.findRunAtIndex(wp, start, index
				+ parasBefore);
		RangeViewBase element = (RangeViewBase) document.getRangeMap()
				.findRangeAt(run.getStartPosition(wp));
		long offset = element.getOffset();

		long position = run.getStartPosition(wp);
		element.insertText(position - offset, str, null);
		element.setCaret(position - offset + str.length());

		run = TextEditUtil.findRunAtIndex(wp, start, index + parasBefore);
		return new TextSelection(element, run);
	}

	/**
	 * value must be a TextSelection; the result is the number of paragraphs in the document before
	 * its run's start.
	 */
	@Override
	public int indexOf(ParagraphItem value) {
		TextRun run = ((TextSelection) value).getRange();
		DocumentModel wp = document.getModel();
		return TextEditUtil.countParasBefore(wp, run.getStartPosition(wp));
	}

	/**
	 * Uses the text-range bounds of the two paragraphs and passes end - start as a length. When
	 * flag is set, markSet is called on a clone, which is then applied.
	 */
	@Override
	public void applyFontAttributes(int from, int to, FontAttributes model,
			boolean flag) {
		ParagraphItem begin = getAt(from);
		ParagraphItem end = getAt(to);
		long start = begin.getTextRange().getStart();
		long lenght = end.getTextRange().getEnd();
		if (flag) {
			FontAttributes model2 = (FontAttributes) ((CharacterStyle) model)
					.clone();
			model2.markSet();
			DocumentActions.applyFontAttributes(document, start, lenght
					- start, model2, flag);
		} else {
			DocumentActions.applyFontAttributes(document, start, lenght
					- start, model, flag);
		}
	}

	/**
	 * When flag is set, markAll is called on a clone, and that clone is applied over the span.
	 */
	@Override
	public void applyParagraphAttributes(int from, int to,
			ParagraphAttributes model, boolean flag) {
		ParagraphItem begin = getAt(from);
		ParagraphItem end = getAt(to);
		if (flag) {
			ParagraphAttributes paraMultiBlock = (ParagraphAttributes) ((DrawSource) model)
					.clone();
			paraMultiBlock.markAll();
			DocumentActions.applyFrame(document, begin.getStartPosition(), end
					.getEndPosition(), paraMultiBlock, flag);
		} else {
			DocumentActions.applyFrame(document, begin.getStartPosition(), end
					.getEndPosition(), model, flag);
		}
	}

	@Override
	public void clearLayout(int from, int to) {
		ParagraphItem begin = getAt(from);
		ParagraphItem end = getAt(to);
		long start = begin.getStartPosition();
		long lenght = end.getEndPosition();

		DocumentActions.clearLayoutRange(document, start, lenght - start);
	}

	@Override
	public void resetLayout(int from, int to) {
		ParagraphItem begin = getAt(from);
		ParagraphItem end = getAt(to);
		long start = begin.getStartPosition();
		long lenght = end.getEndPosition();

		DocumentActions.resetLayoutRange(document, start, lenght - start);
	}

	/**
	 * The list and table format calls take an end position, not a length.
	 */
	@Override
	public void applyListFormat(int from, int to, ListFormat model) {
		ParagraphItem begin = getAt(from);
		ParagraphItem end = getAt(to);

		long start = begin.getStartPosition();
		long finish = end.getEndPosition();

		DocumentActions.applyListFormat(document, start, finish, model);
	}

	@Override
	public void applyTableFormat(int from, int to, TableFormat model) {
		ParagraphItem begin = getAt(from);
		ParagraphItem end = getAt(to);

		long start = begin.getStartPosition();
		long finish = end.getEndPosition();

		DocumentActions.applyTableFormat(document, start, finish, model);
	}

	/**
	 * The incoming start is replaced by the selection's start position; finish is passed on
	 * unchanged. lockAbs does the same.
	 */
	@Override
	public void unlockAbs(long start, long finish) {
		WpDocument wp = (WpDocument) document.getModel();
		start = wp.getLayoutCache().getPosition(startIndex);
		DocumentActions.unlockRange(document, start, finish);
	}

	/**
	 * Unlocks from the start of paragraph from with length up to the end of paragraph to; the
	 * lock, toggle, level, mode and style methods below use the same conversion.
	 */
	@Override
	public void unlockRange(int from, int to) {
		ParagraphItem begin = getAt(from);
		ParagraphItem end = getAt(to);
		long start = begin.getStartPosition();
		long lenght = end.getEndPosition();

		DocumentActions.unlockRange(document, start, lenght - start);
	}

	@Override
	public void lockAbs(long start, long finish) {
		WpDocument wp = (WpDocument) document.getModel();
		start = wp.getLayoutCache().getPosition(startIndex);

		DocumentActions.lockParagraphs(document, start, finish);
	}

	@Override
	public void lockParagraphsRange(int from, int to) {
		ParagraphItem begin = getAt(from);
		ParagraphItem end = getAt(to);
		long start = begin.getStartPosition();
		long lenght = end.getEndPosition();

		DocumentActions.lockParagraphs(document, start, lenght - start);
	}

	@Override
	public void toggleRange(int from, int to) {
		ParagraphItem begin = getAt(from);
		ParagraphItem end = getAt(to);
		long start = begin.getStartPosition();
		long lenght = end.getEndPosition();

		DocumentActions.toggleRange(document, start, lenght - start);
	}

	@Override
	public void lockRange(int from, int to) {
		ParagraphItem begin = getAt(from);
		ParagraphItem end = getAt(to);
		long start = begin.getStartPosition();
		long lenght = end.getEndPosition();

		DocumentActions.lockRange(document, start, lenght - start);
	}

	@Override
	public void setLevelRange(int from, int to, int tabLevelBlock) {
		ParagraphItem begin = getAt(from);
		ParagraphItem end = getAt(to);
		long start = begin.getStartPosition();
		long lenght = end.getEndPosition();

		DocumentActions.setLevelRange(document, start, lenght - start,
				tabLevelBlock);
	}

	@Override
	public void setRangeMode(int from, int to, boolean tabLevelBlock) {
		ParagraphItem begin = getAt(from);
		ParagraphItem end = getAt(to);
		long start = begin.getStartPosition();
		long lenght = end.getEndPosition();

		DocumentActions.setRangeMode(document, start, lenght - start,
				tabLevelBlock);
	}

	@Override
	public void applyTextStyle(int startBlock, int endBlock, String para3) {
		ParagraphItem begin = getAt(startBlock);
		ParagraphItem end = getAt(endBlock);
		long start = begin.getStartPosition();
		long lenght = end.getEndPosition();

		DocumentActions.applyTextStyle(document, start, lenght - start, para3);
	}

	@Override
	public void applyRangeSetting(int startBlock, int endBlock) {
		ParagraphItem begin = getAt(startBlock);
		ParagraphItem end = getAt(endBlock);
		long start = begin.getStartPosition();
		long lenght = end.getEndPosition();

		DocumentActions.applyRangeSetting(document, start, lenght - start);
	}

	/**
	 * Returns the width of the paragraph span, not a position. Example: first start 100 and last
	 * end 160 give 60.
	 */
	@Override
	public long getBaseOffset() {
		ParagraphItem begin = getAt(0);
		ParagraphItem end = getAt(getCount() - 1);
		long start = begin.getStartPosition();
		return end.getEndPosition() - start;
	}

	/**
	 * Reads the format from the first paragraph's start to the last paragraph's end; the list and
	 * paragraph getters use the same span.
	 */
	@Override
	public TableFormat getTableFormat() {
		long start = getFirst().getStartPosition();
		long end = getLast().getEndPosition();
		return DocumentActions.buildNumberStyle(document, start, end, 1);
	}

	@Override
	public ListFormat getListFormat() {
		long start = getFirst().getStartPosition();
		long end = getLast().getEndPosition();
		return DocumentActions.buildCharStyle(document, start, end, 1);
	}

	@Override
	public ParagraphAttributes getParagraphAttributes() {
		long start = getFirst().getStartPosition();
		long end = getLast().getEndPosition();
		return DocumentActions.getFrameRange(document, start, end);
	}

	/**
	 * Entries are null wherever getAt returns null.
	 */
	@Override
	public ParagraphItem[] getItems() {
		int size = getCount();
		ParagraphItem[] paraItems = new ParagraphItem[size];
		for (int i = 0; i < size; i++) {
			paraItems[i] = getAt(i);
		}
		return paraItems;
	}

	/**
	 * Built once over a TextRange3 from the first paragraph's start to the last paragraph's end,
	 * then cached.
	 */
	@Override
	public VertexRange getVertexRange() {
		if (attributes == null) {
			attributes = new TableRuler(new TextRange3(document, getFirst()
					.getTextRange().getStart(), getLast().getTextRange()
					.getEnd()));
		}
		return attributes;
	}

	/**
	 * Clears the index span from the first item to the last, then adds each of model's vertices to
	 * it.
	 */
	@Override
	public void setVertexRange(VertexRange model) {
		attributes = getVertexRange();

		int start = getFirst().getIndex();
		int finish = getLast().getIndex();

		Vertex[] vertexes = model.getVertices();
		Vertex vertex;

		attributes.clearSpan(start, finish);
		for (int i = 0; i < vertexes.length; i++) {
			vertex = vertexes[i];
			attributes.addVertex(start, finish, vertex);
		}
	}

}
