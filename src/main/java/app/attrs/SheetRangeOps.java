/*
 * Adapts a DocumentModel to the ChartModel element API and edits the row ranges of RowSpanElement
 * spans. Index, position and count lookups go straight to the model's main paragraphs, while
 * getElement routes a position by its type bits. mergeSpans and splitSpan follow the same
 * sequence: snapshot the span's rows, change them, record a Config in a ChangeEvent2, write the
 * values into the root store through CellHelper, and fire the update. When the model is recording,
 * each then also fires a command carrying the snapshots. isEmptySpan reports whether the position
 * sits in a one-element span with a line of at most one.
 */
package app.attrs;

import app.doc.util.EditorHelper;
import app.style2.TextEditUtil;
import app.doc.model.DocumentModel;
import app.doc.model.TextRun;
import emo.doors.DoorData;

public class SheetRangeOps extends ChartModel {

	public SheetRangeOps(DocumentModel sheetModel) {
		super(sheetModel);
	}

	@Override
	public TextRun getElementAt(int index) {
		return model.getMainParagraph(index);
	}

	@Override
	public int getElementIndex(long sheetPosition) {
		return model.getParagraphIndex(sheetPosition);
	}

	@Override
	public int getElementCount() {
		return model.getMainParagraphCount();
	}

	@Override
	public TextRun getElement(long position) {
		// A zero mask means a plain position that is read directly. Two pairs of mask values get
		// their own lookups, and any other mask falls through to getNodeAt.
		long mask = BitMaskUtil.getTypeBits(position);
		if (mask == 0L) {
			return BitMaskUtil.getElementAt(model, position);
		}
		if (mask == 1152921504606846976L || mask == 2305843009213693952L) {
			int i = BitMaskUtil.getIndex(model, position);
			// Three indices map to one type-101 element, so index 7 selects element 2.
			return model.getTypedElement(position, 101, i / 3);
		}
		if (mask == 3458764513820540928L || mask == 4611686018427387904L) {
			// For this pair, the element at the position is a RowSpanElement whose ref index is
			// turned into a position by the layout cache; the element found there is returned.
			int i = ((RowSpanElement) BitMaskUtil.getElementAt(model, position)).getRefIndex();
			long pos = model.getLayoutCache().getPosition(i);
			return BitMaskUtil.getElementAt(model, pos);
		}
		return model.getNodeAt(position);
	}

	@Override
	public TextRun[] getElements(long sheetPosition, long range) {
		int i = model.getParagraphIndex(sheetPosition);
		int j = model.getParagraphIndex(sheetPosition + range);
		// Both end paragraphs are included, so i = 2 and j = 4 give three elements, and a range
		// inside one paragraph gives one.
		TextRun[] results = new TextRun[j + 1 - i];
		for (int k = i; k < j + 1; k++)
			results[k - i] = model.getMainParagraph(k);
		return results;
	}

	@Override
	public void mergeSpans(long position, long length) {
		if (this.model.getDocType() == 8)
			return;
		// p picks the merge direction: when true, the first span is kept and stretched forward;
		// otherwise the last span is kept and stretched back.
		boolean p = this.model.getRootStore(position).checkRange(position, length, null, (short) 101);
		long startPos = this.model.getAreaStart(position);
		long endPos = this.model.getAreaEnd(position);
		// A length that covers the whole area leaves the spans untouched.
		if (length >= endPos - startPos)
			return;
		long endPos2 = position + length;
		int i = BitMaskUtil.getIndex(this.model, position);
		// If the range reaches the area end, the end position steps back one so its index stays
		// inside the area.
		int j = BitMaskUtil.getIndex(this.model, (endPos2 >= endPos) ? (endPos2 - 1L) : endPos2);
		int k = this.model.getRowCount(position);
		RowSpanElement sample = (RowSpanElement) this.model.getParagraph(position, i);
		// The merge runs only when the range crosses more than one span and the end index is below
		// the row count.
		if (j > i && j < k) {
			ChangeEvent2 ce = this.model.createNode(this.model, position, length, 2, 262144);
			RowSpanElement span1 = (RowSpanElement) this.model.getParagraph(position, i);
			RowSpanElement span2 = (RowSpanElement) this.model.getParagraph(position, j);
			int m = span1.getStartRow(this.model);
			int n = span2.getEndRow(this.model);
			RowSpanElement targetSpan = p ? span1 : span2;
			// Holds the j - i spans that disappear. With i = 2, j = 4 and p true these are spans 3
			// and 4; with p false they are spans 2 and 3.
			TextRun[] remove = new TextRun[j - i];
			int offset = p ? 1 : 0;
			for (int q = 0; q < remove.length; q++) {
				remove[q] = (RowSpanElement) this.model.getParagraph(position, q + i + offset);
			}
			// Captured before the target is mutated: target index, original start row, original
			// end row.
			int[] start = new int[] { p ? i : j, targetSpan.getStartRow(this.model), targetSpan.getEndRow(this.model) };
			if (p) {
				targetSpan.setEndRow(n);
			} else {
				targetSpan.setStartRow(m);
			}
			TextRun[] add = new TextRun[] { targetSpan };
			int s = this.model.getRootStore(position).getId(0L);
			CellHelper.setValue(this.model, targetSpan.getData(), s, start[0], targetSpan);
			// The removal is recorded at i + offset, with the stretched target span as the last
			// array.
			ce.addChange(new Config(this.model, s, i + offset, (short) 101, remove, new TextRun[0], add));
			DoorData obj = this.model.getRootStore(position).getData(position);
			CellHelper.applyValues(this.model, obj, s, i + offset, remove.length,
					new TextRun[0]);
			this.model.fireChangedUpdate(ce);
			if (this.model.isRecording()) {
				// The task gets the pre-merge snapshot and the removed spans.
				DeferredTask task = new DeferredTask(this.model, position, length, i + offset, start);
				task.setCells(remove);
				this.model.fireCommand(task);
			}
		}
	}

	@Override
	public void onRangeChanged(long position, long length) {
	}

	@Override
	public void onPositionChanged(long position) {
	}

	/**
	 * Splits the span at the position in two. For example, with rows 2 to 6 and offset 3, the
	 * original's end row becomes 4 and a new element covers 4 to 6. Flag bit 9 stays set only
	 * while the change is built and fired.
	 */
	public void splitSpan(DocumentModel sheet, long curTimestamp) {
		int rowIndex = sheet.getParagraphIndex(curTimestamp);
		RowSpanElement spanElement = (RowSpanElement) sheet.getMainParagraph(rowIndex);
		sheet.setFlagBit(9, true);
		// Snapshot taken before setEndRow changes the span.
		int[] start = new int[] { rowIndex, spanElement.getStartRow(sheet), spanElement.getEndRow(sheet) };
		int mergeStart = spanElement.getEndRow(sheet);
		int offset = BitMaskUtil.getIndex(sheet, curTimestamp);
		TextRun[] removed = new TextRun[] { spanElement };
		spanElement.setEndRow(offset + 1);
		TextRun[] added = new TextRun[] { BitMaskUtil.createElement(sheet, spanElement.getCellRef(),
				offset + 1, mergeStart) };
		TextRun[] added2 = new TextRun[0];
		ChangeEvent2 ce = sheet.createNode(sheet, curTimestamp, 1L, 1, 0);
		int sheetId = sheet.getRootStore(curTimestamp).getId(0L);
		// The new element goes in the inserted slot, and the shortened original goes where
		// mergeSpans passes its stretched span.
		ce.addChange(new Config(sheet, sheetId, rowIndex, (short) 101, added2, added, removed));
		DoorData celldata = sheet.getRootStore(curTimestamp).getData(curTimestamp);
		// The new element is written just after the original, at rowIndex + 1.
		CellHelper.applyValues(sheet, celldata, sheetId, rowIndex + 1, added2.length, added);
		sheet.fireChangedUpdate(ce);
		sheet.setFlagBit(9, false);
		if (sheet.isRecording()) {
			// Post-split rows, which the Binder holds alongside the pre-split snapshot.
			int[] end = new int[] { rowIndex, spanElement.getStartRow(sheet), spanElement.getEndRow(sheet) };
			Binder task = new Binder(sheet, curTimestamp, rowIndex + 1, end, start);
			sheet.fireCommand(task);
		}
	}

	/**
	 * Non-zero type bits, a missing span, a span wider than one, or a line longer than one all
	 * give false. For matching document types at the very start of paragraph 0, each of three
	 * slots must also pass checkElement for types 102 and 103.
	 */
	public boolean isEmptySpan(DocumentModel sheet, long curTimestamp) {
		long n = BitMaskUtil.getTypeBits(curTimestamp);
		if (n != 0L) {
			return false;
		}
		int i = sheet.getParagraphIndex(curTimestamp);
		RowSpanElement currentSpan = (RowSpanElement) sheet.getParagraph(curTimestamp,
				i);
		if (currentSpan == null) {
			return false;
		}
		// 元素跨度或行长度超过 1 时不处理
		if (currentSpan.getEnd(sheet) - currentSpan.getStart(sheet) > 1 || (sheet.getLine(curTimestamp) != null && sheet.getLine(curTimestamp).getLength(sheet) > 1L)) {
			return false;
		}
		if (EditorHelper.matchesType(sheet.getDocType())) {
			if (EditorHelper.getTextService().isAtStart(sheet, curTimestamp) && i == 0) {
				for (int it = 0; it < 3; it++) {
					RowSpanElement celItY = (RowSpanElement) sheet.getTypedElement(curTimestamp,
							102, it);
					if (EditorHelper.matchesType(sheet.getDocType())) {
						if (!TextEditUtil.checkElement(sheet, celItY, (short) 102)) {
							return false;
						}
					}
					RowSpanElement celItN = (RowSpanElement) sheet.getTypedElement(curTimestamp,
							103, it);
					if (EditorHelper.matchesType(sheet.getDocType())) {
						if (!TextEditUtil.checkElement(sheet, celItN, (short) 103)) {
							return false;
						}
					}
				}
			}
		}
		return true;
	}
}
