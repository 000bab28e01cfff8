/*
 * Presents a span of paragraphs as an indexed list that can be edited, formatted and locked. The
 * constructor picks one of two modes. In single-range mode there is one range view with one
 * starting run. In body mode the body's range map holds several tables, and segment i is the
 * starting run for table i. Each index-based method turns a paragraph index into a TextRun through
 * locateSegment; in body mode a loop over the tables first picks the table and the local index.
 * Range methods turn from/to indices into an absolute start and length and pass them to
 * DocumentActions on the owning editor.
 */
package app.bridge;

import app.border2.TableHelper;
import app.chart.style2.CharacterStyle;
import app.chart.style2.DrawSource;
import app.attrs.RowSpanElement;
import app.doc.util.TextEditor;
import app.style2.TextEditUtil;
import app.doc.model.DocumentModel;
import app.doc.model.TextRun;
import app.text.attrs.FontAttributes;
import tools.office.format.ListFormat;
import tools.office.format.ParagraphAttributes;
import tools.office.format.TableFormat;
import tools.word.model.DocumentBody;
import tools.text.model.ParagraphList;
import tools.office.text.Vertex;
import tools.office.text.VertexRange;

public class ChainedSelection implements ParagraphList {
	/**
	 * Range view for single-range mode; the body constructor looks it up at the first segment's
	 * start and leaves it null when segments or segments[0] is null.
	 */
	private RangeViewBase element;
	/**
	 * Starting runs: one entry in single-range mode; in body mode entry i goes with range-map item
	 * i, as the table loops index both with the same i.
	 */
	private TextRun[] segments;
	/**
	 * Built on the first call to getVertexRange and reused after that, also by setVertexRange.
	 */
	private VertexRange attributes;
	/**
	 * Set only by the body constructor; every method branches on it to choose body mode over
	 * single-range mode.
	 */
	private DocumentBody container;

	public ChainedSelection(RangeViewBase element, TextRun run) {
		this.element = element;
		this.segments = new TextRun[1];
		this.segments[0] = run;
	}

	/**
	 * Resolves the range view through the editor's range map at segments[0]'s start position; the
	 * array itself is stored as given.
	 */
	public ChainedSelection(DocumentBody container, TextRun[] segments) {
		this.container = container;
		if (segments != null && segments[0] != null) {
			TextEditor doc = container.getEditor();
			DocumentModel wp = doc.getModel();
			element = (RangeViewBase) doc.getRangeMap().findRangeAt(
					segments[0].getStartPosition(wp));
		}
		this.segments = segments;
	}

	/**
	 * Inserts str after the last paragraph and returns an item for the paragraph at the former
	 * count index. Positions are absolute in the document model, while the table or view works
	 * relative to getOffset(), hence the subtraction. Example: last paragraph ends at 120 and the
	 * offset is 100, so the caret goes to 19 and the text is inserted at 20.
	 */
	@Override
	public ParagraphItem appendText(String str) {

		if (container != null) {
			DocumentModel wp = container.getEditor().getModel();
			int length = container.getRangeMap().size();
			TableModel table = (TableModel) container.getRangeMap().getItemAt(length - 1)
					.getTable();
			int count = table.getRunCount();

			// In body mode the last table's run count, minus one, selects the last paragraph
			// inside the last segment.
			TextRun tmp = locateSegment(wp, segments[length - 1], count - 1);
			long position = tmp.getEndPosition(wp) - 1;
			long offset = table.getOffset();

			table.setCaret(position - offset);
			table.insertText(position - offset + 1, str, null);

			// Insertion has shifted positions, so the run is found again; after the increment,
			// count - 1 is the former count, which is the paragraph just past the former last one.
			count++;
			TextRun run = locateSegment(wp, segments[length - 1], count - 1);
			return new TextSelection(
					(TableModel) container.getRangeMap().getCurrentTable(), run);
		}

		DocumentModel wp = element.document.getModel();
		int length = getCount();
		long position = locateSegment(wp, segments[0], length - 1)
				.getEndPosition(wp) - 1;
		long offset = element.getOffset();

		element.setCaret(position - offset);
		element.insertText(position - offset + 1, str, null);

		// The count is read again because the inserted text may have added paragraphs; the
		// returned item is the paragraph at the new last index.
		length = getCount();
		TextRun run = locateSegment(wp, segments[0], length - 1);
		return new TextSelection(element, run);
	}

	/**
	 * Selects the whole paragraph at index. In body mode the index runs across all tables: run
	 * counts are added up until index falls below the running total, and index - last is the local
	 * index. Example: counts 3 and 4 with index 5 give the second table, local index 2. An index
	 * past every table selects nothing.
	 */
	@Override
	public void selectAt(int index) {

		if (container != null) {
			DocumentModel wp = container.getEditor().getModel();
			int length = container.getRangeMap().size();
			int count = 0;
			for (int i = 0; i < length; i++) {

				TableModel table = (TableModel) container.getRangeMap().getItemAt(i)
						.getTable();
				int last = count;
				count += table.getRunCount();
				if (index < count) {
					TextRun run = locateSegment(wp, segments[i], index - last);
					long start = run.getStartPosition(wp);
					long end = run.getEndPosition(wp);
					// applyRange takes a table-relative start and a length, so the call passes
					// start - offset and end - start.
					table.applyRange(start - table.getOffset(), end - start);
					return;
				}
			}
			return;
		}

		DocumentModel wp = element.document.getModel();
		TextRun run = locateSegment(wp, segments[0], index);

		long start = run.getStartPosition(wp);
		long end = run.getEndPosition(wp);
		long offset = element.getOffset();
		element.applyRange(start - offset, end - start);
	}

	/**
	 * Inserts str at the start of the paragraph at index and leaves the caret just after it. The
	 * run is looked up again afterwards because the insertion moved positions. In body mode it
	 * returns null when index is beyond every table.
	 */
	@Override
	public ParagraphItem insertTextAt(int index, String str) {

		if (container != null) {
			DocumentModel wp = container.getEditor().getModel();
			int length = container.getRangeMap().size();
			int count = 0;
			for (int i = 0; i < length; i++) {
				TableModel table = (TableModel) container.getRangeMap().getItemAt(i)
						.getTable();
				int last = count;
				count += table.getRunCount();
				if (index < count) {
					TextRun run = locateSegment(wp, segments[i], index - last);
					long offset = table.getOffset();
					long position = run.getStartPosition(wp);
					table.insertText(position - offset, str, null);
					table.setCaret(position - offset + str.length());

					run = locateSegment(wp, segments[i], index - last);
					return new TextSelection(
							(TableModel) container.getRangeMap()
									.getCurrentTable(), run);
				}
			}
			return null;
		}

		DocumentModel wp = element.document.getModel();
		TextRun run = locateSegment(wp, segments[0], index);
		long offset = element.getOffset();
		long position = run.getStartPosition(wp);
		element.insertText(position - offset, str, null);
		element.setCaret(position - offset + str.length());

		run = locateSegment(wp, segments[0], index);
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
	 * Uses the same table walk as selectAt. Returns null when locateSegment finds no run, or in
	 * body mode when index passes every table. Items in body mode are bound to the range map's
	 * current table.
	 */
	@Override
	public ParagraphItem getAt(int index) {

		if (container != null) {
			DocumentModel wp = container.getEditor().getModel();
			int length = container.getRangeMap().size();
			int count = 0;
			for (int i = 0; i < length; i++) {
				TableModel table = (TableModel) container.getRangeMap().getItemAt(i)
						.getTable();
				int last = count;
				count += table.getRunCount();
				if (index < count) {
					TextRun run = locateSegment(wp, segments[i], index - last);
					if (run == null) {
						return null;
					}
					return new TextSelection(
							(TableModel) container.getRangeMap()
									.getCurrentTable(), run);
				}
			}
			return null;
		}

		DocumentModel wp = element.document.getModel();
		TextRun run = locateSegment(wp, segments[0], index);
		if (run == null) {
			return null;
		}
		return new TextSelection(element, run);
	}

	/**
	 * Inclusive paragraph count taken from the paragraphs-before counts at both ends; end - 1
	 * keeps the closing mark inside the last paragraph. Example: 10 paragraphs before the start
	 * and 14 before end - 1 give 14 - 10 + 1 = 5. In body mode the span runs from the first run of
	 * the first table to the first run of the last table.
	 */
	@Override
	public int getCount() {

		if (container != null) {
			DocumentModel wp = container.getEditor().getModel();
			int length = container.getRangeMap().size();
			TextRun leftMost = ((TableModel) container.getRangeMap()
					.getItemAt(0).getTable()).getRuns()[0];
			TextRun rightMost = ((TableModel) container.getRangeMap()
					.getItemAt(length - 1).getTable()).getRuns()[0];

			return TextEditUtil.countParasBefore(wp,
					rightMost.getEndPosition(wp) - 1)
					- TextEditUtil.countParasBefore(wp,
							leftMost.getStartPosition(wp)) + 1;
		}

		DocumentModel wp = element.document.getModel();
		TextRun run = element.getSegments()[0];
		return TextEditUtil.countParasBefore(wp, run.getEndPosition(wp) - 1)
				- TextEditUtil.countParasBefore(wp, run.getStartPosition(wp))
				+ 1;
	}

	/**
	 * value must be a TextSelection, and its run is matched with equals. In body mode the row-span
	 * runs of every table are numbered in one sequence, so k is a global index. Returns -1 when
	 * there is no match.
	 */
	@Override
	public int indexOf(ParagraphItem value) {

		if (container != null) {
			TextRun run = ((TextSelection) value).getRange();

			DocumentModel wp = container.getEditor().getModel();
			int length = container.getRangeMap().size();
			int k = 0;
			for (int i = 0; i < length; i++) {
				TextRun[] runs = TextEditUtil.getRunsOfRowSpan(wp,
						(RowSpanElement) ((TableModel) container.getRangeMap()
								.getItemAt(i).getTable()).getRuns()[0]);
				for (int j = 0; j < runs.length; j++) {
					if (runs[j].equals(run)) {
						return k;
					}
					k++;
				}
			}
			return -1;
		}

		TextRun run = ((TextSelection) value).getRange();
		DocumentModel wp = element.document.getModel();
		TextRun tmp = element.getSegments()[0];

		long start = tmp.getStartPosition(wp);
		long end = tmp.getEndPosition(wp);
		// When the range contains a table, the items from getItems are searched first; if none
		// matches, the row-span search below still runs.
		if (TableHelper.hasTableInRange(wp, start, end)) {

			ParagraphItem[] items = getItems();
			if (items != null) {
				int length = items.length;
				for (int i = 0; i < length; i++) {
					if (((TextSelection) items[i]).getRange().equals(run)) {
						return i;
					}
				}
			}
		}

		TextRun[] runs = TextEditUtil.getRunsOfRowSpan(wp, (RowSpanElement) tmp);
		int length = runs.length;
		for (int i = 0; i < length; i++) {
			if (runs[i].equals(run)) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Body mode returns the start of range-map entry 0; single-range mode returns the view's
	 * length.
	 */
	@Override
	public long getBaseOffset() {
		return container != null ? container.getRangeMap().getStartAt(0)
				: element.getLength();
	}

	/**
	 * Reads the format over the span from the first paragraph's start to the last paragraph's end;
	 * getListFormat and getParagraphAttributes use the same span.
	 */
	@Override
	public TableFormat getTableFormat() {
		long start = getFirst().getStartPosition();
		long end = getLast().getEndPosition();
		return DocumentActions.buildNumberStyle(container != null ? container
				.getEditor() : element.document, start, end, 1);
	}

	@Override
	public ListFormat getListFormat() {
		long start = getFirst().getStartPosition();
		long end = getLast().getEndPosition();
		return DocumentActions.buildCharStyle(container != null ? container
				.getEditor() : element.document, start, end, 1);
	}

	@Override
	public ParagraphAttributes getParagraphAttributes() {
		long start = getFirst().getStartPosition();
		long end = getLast().getEndPosition();
		return DocumentActions.getFrameRange(container != null ? container
				.getEditor() : element.document, start, end);
	}

	/**
	 * Creates one entry per index through getAt, so an entry is null wherever getAt returns null.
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
	 * Built from the first paragraph's text-range start to the last paragraph's end through
	 * element.computeRange, then cached; later calls return the same object.
	 */
	@Override
	public VertexRange getVertexRange() {
		if (attributes == null) {
			attributes = new TableRuler(element.computeRange(getFirst()
					.getTextRange().getStart(), getLast().getTextRange()
					.getEnd()));
		}
		return attributes;
	}

	/**
	 * Replaces the vertices over the paragraph-index span from the first item to the last: it
	 * clears that span, then adds each of model's vertices in order.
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

	/**
	 * Applies the attributes from the start of paragraph from to the end of paragraph to. When
	 * flag is set, markAll is called on the object returned by clone(), and that object is applied
	 * instead of model.
	 */
	@Override
	public void applyParagraphAttributes(int from, int to, ParagraphAttributes model, boolean flag) {
		ParagraphItem begin = getAt(from);
		ParagraphItem end = getAt(to);
		if (flag) {
			ParagraphAttributes paraMultiBlock = (ParagraphAttributes) ((DrawSource) model).clone();
			paraMultiBlock.markAll();
			DocumentActions.applyFrame(container != null ? container.getEditor() : element.document, begin
					.getStartPosition(), end.getEndPosition(),
					paraMultiBlock, flag);
		} else {
			DocumentActions.applyFrame(container != null ? container.getEditor() : element.document, begin
					.getStartPosition(), end.getEndPosition(), model, flag);
		}
	}

	/**
	 * lenght holds the end position of paragraph to, and the call receives lenght - start as a
	 * length. Example: start 40 and end 95 pass a length of 55. When flag is set, markSet is
	 * called on a clone, which is then applied.
	 */
	@Override
	public void applyFontAttributes(int from, int to, FontAttributes model, boolean flag) {
		ParagraphItem begin = getAt(from);
		ParagraphItem end = getAt(to);
		long start = begin.getStartPosition();
		long lenght = end.getEndPosition();
		if (flag) {
			FontAttributes styleMask = (FontAttributes) ((CharacterStyle) model).clone();
			styleMask.markSet();
			DocumentActions.applyFontAttributes(container != null ? container.getEditor() : element.document, start,
					lenght - start, styleMask, flag);
		} else {
			DocumentActions.applyFontAttributes(container != null ? container.getEditor() : element.document, start, lenght
					- start, model, flag);
		}
	}

	/**
	 * Follows the conversion used by every index-range method below: start of paragraph from,
	 * length up to the end of paragraph to.
	 */
	@Override
	public void clearLayout(int from, int to) {
		ParagraphItem begin = getAt(from);
		ParagraphItem end = getAt(to);
		long start = begin.getStartPosition();
		long lenght = end.getEndPosition();

		DocumentActions.clearLayoutRange(container != null ? container.getEditor() : element.document, start, lenght
				- start);
	}

	@Override
	public void resetLayout(int from, int to) {
		ParagraphItem begin = getAt(from);
		ParagraphItem end = getAt(to);
		long start = begin.getStartPosition();
		long lenght = end.getEndPosition();

		DocumentActions.resetLayoutRange(container != null ? container.getEditor() : element.document, start, lenght
				- start);
	}

	/**
	 * Unlike the length-based methods, the list and table format calls receive start and end
	 * positions.
	 */
	@Override
	public void applyListFormat(int from, int to, ListFormat model) {
		ParagraphItem begin = getAt(from);
		ParagraphItem end = getAt(to);

		long start = begin.getStartPosition();
		long finish = end.getEndPosition();

		DocumentActions.applyListFormat(container != null ? container.getEditor() : element.document, start, finish, model);
	}

	@Override
	public void applyTableFormat(int from, int to, TableFormat model) {
		ParagraphItem begin = getAt(from);
		ParagraphItem end = getAt(to);

		long start = begin.getStartPosition();
		long finish = end.getEndPosition();

		DocumentActions.applyTableFormat(container != null ? container.getEditor() : element.document, start, finish, model);
	}

	/**
	 * In body mode the positions are passed on as given. In single-range mode clampRange first
	 * limits them to the view, and its two entries serve as start and end.
	 */
	@Override
	public void unlockAbs(long start, long finish) {
		if (container != null) {
			DocumentActions.unlockRange(container.getEditor(), start, finish);
		} else {
			long[] rng = element.clampRange(start, finish);
			long startUnlockParagraph = rng[0];
			long endUnlockParagraph = rng[1];
			DocumentActions.unlockRange(element.document,
					startUnlockParagraph, endUnlockParagraph);
		}
	}

	/**
	 * Unlocks from the start of paragraph from through the end of paragraph to, passing that span
	 * as a length.
	 */
	@Override
	public void unlockRange(int from, int to) {
		ParagraphItem begin = getAt(from);
		ParagraphItem end = getAt(to);
		long start = begin.getStartPosition();
		long lenght = end.getEndPosition();

		DocumentActions.unlockRange(container != null ? container.getEditor() : element.document, start, lenght
				- start);
	}

	/**
	 * Uses the same body and single-range split as unlockAbs, with clamping only in single-range
	 * mode.
	 */
	@Override
	public void lockAbs(long start, long finish) {
		if (container != null) {
			DocumentActions.lockParagraphs(container.getEditor(), start, finish);
		} else {
			long[] rng = element.clampRange(start, finish);
			long startLockParagraph = rng[0];
			long endLockParagraph = rng[1];
			DocumentActions.lockParagraphs(element.document, startLockParagraph,
					endLockParagraph);
		}
	}

	@Override
	public void lockParagraphsRange(int from, int to) {
		ParagraphItem begin = getAt(from);
		ParagraphItem end = getAt(to);
		long start = begin.getStartPosition();
		long lenght = end.getEndPosition();

		DocumentActions.lockParagraphs(container != null ? container.getEditor() : element.document, start, lenght
				- start);
	}
	
	/**
	 * Toggles the span from the start of paragraph from to the end of paragraph to.
	 */
	@Override
	public void toggleRange(int from, int to) {
		ParagraphItem begin = getAt(from);
		ParagraphItem end = getAt(to);
		long start = begin.getStartPosition();
		long lenght = end.getEndPosition();
		
		DocumentActions.toggleRange(container != null ? container.getEditor() : element.document, start, lenght
				- start);
	}

	@Override
	public void lockRange(int from, int to) {
		ParagraphItem begin = getAt(from);
		ParagraphItem end = getAt(to);
		long start = begin.getStartPosition();
		long lenght = end.getEndPosition();
		
		DocumentActions.lockRange(container != null ? container.getEditor() : element.document, start, lenght
				- start);
	}

	/**
	 * Passes the level value on unchanged together with the span.
	 */
	@Override
	public void setLevelRange(int from, int to, int tabLevelBlock) {
		ParagraphItem begin = getAt(from);
		ParagraphItem end = getAt(to);
		long start = begin.getStartPosition();
		long lenght = end.getEndPosition();

		DocumentActions.setLevelRange(container != null ? container.getEditor() : element.document, start, lenght
				- start, tabLevelBlock);
	}
	
	@Override
	public void setRangeMode(int from, int to, boolean tabLevelBlock) {
		ParagraphItem begin = getAt(from);
		ParagraphItem end = getAt(to);
		long start = begin.getStartPosition();
		long lenght = end.getEndPosition();

		DocumentActions.setRangeMode(container != null ? container.getEditor() : element.document, start, lenght
				- start, tabLevelBlock);
	}

	@Override
	public void applyTextStyle(int startBlock, int endBlock, String para3) {
		ParagraphItem begin = getAt(startBlock);
		ParagraphItem end = getAt(endBlock);
		long start = begin.getStartPosition();
		long lenght = end.getEndPosition();

		DocumentActions.applyTextStyle(container != null ? container.getEditor() : element.document, start, lenght
				- start, para3);
	}

	@Override
	public void applyRangeSetting(int startBlock, int endBlock) {
		ParagraphItem begin = getAt(startBlock);
		ParagraphItem end = getAt(endBlock);
		long start = begin.getStartPosition();
		long lenght = end.getEndPosition();

		DocumentActions.applyRangeSetting(container != null ? container.getEditor() : element.document, start, lenght
				- start);
	}

	/** Находит фрагмент по номеру абзаца, отсчитанному от начала сегмента. */
	private TextRun locateSegment(DocumentModel wp, TextRun run, int index) {
		long start = run.getStartPosition(wp);
		// The paragraphs before the segment are added to index so that findRunAtIndex receives an
		// absolute paragraph number; for example, 7 paragraphs before and index 2 look up
		// paragraph 9.
		int last = TextEditUtil.countParasBefore(wp, start);
		return TextEditUtil.findRunAtIndex(wp, start, index + last);
	}

}
