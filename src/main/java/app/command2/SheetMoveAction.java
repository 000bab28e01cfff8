/*
 * Undoable move of a sheet span described by a RowSpanElement. setOperation must run before redo
 * or undo, because it records the span start, its length, the old and new row indexes, and a
 * layout-cache mark over the span. redo applies that mark at sheetPos, shifts one row bound of the
 * element by newIndex minus oldIndex, pushes cell changes and notifies the cell formatter. undo
 * rebuilds the mark over the current span and removes the span. Both wrap their work in
 * releaseDocument/restoreDocument on the related image-cache document.
 */
package app.command2;

import app.attrs.ChangeEvent2;
import app.attrs.ElementCache;
import app.attrs.RowSpanElement;
import app.attr.change.ops.AttrOps;
import app.doc.model.DocumentModel;
import app.sheet.edit5.AttrApplier;
import app.shape.draw.ShapeUtil;
import app.shape.draw.TextFormatUtils;
import sheet.edit.Command;
import app.style2.CellLookup;
import app.style2.ViewRefresher;
import app.style2.WpDocument;
import app.list.format.CellFormatter;

public final class SheetMoveAction extends Command {
	/**
	 *记载选片的旧位置
	 */
	private int oldIndex;
	/**
	 *记载选片的新位置
	 */
	private int newIndex;
	private DocumentModel host;
	private ElementCache mark;
	private long sheetPos;
	/**
	 * 应用标记时使用的模式
	 */
	private int mode = -2;
	/**
	 *移片命令的Leaf
	 */
	private RowSpanElement sheetOp;
	/**
	 * 选片的长度
	 */
	private long endPos;

	public SheetMoveAction(DocumentModel host) {
		super();
		this.host = host;
	}

	public void setOperation(RowSpanElement sheetOp) {
		this.sheetOp = sheetOp;
		sheetPos = sheetOp.getStartPosition(host);
		// endPos is a span length from getSpanLength, not an absolute position; it is passed as
		// such to createMark and ChangeEvent2.
		endPos = sheetOp.getSpanLength(host);
		mark = ((WpDocument) host).getLayoutCache().createMark(host,
				sheetPos, endPos);
		newIndex = sheetOp.getEndRow(null);
		oldIndex = sheetOp.getStartRow(null);
	}

	@Override
	public void die() {
		super.die();
		host = null;
		mark = null;
		sheetOp = null;
	}

	@Override
	public boolean redo() {
		app.imagecache.DocumentModel document = (app.imagecache.DocumentModel) ShapeUtil
				.getDocumentOf(host);
		TextFormatUtils.releaseDocument(document);
		int rowStart = AttrApplier.indexOfLastItem(document,
				host.getElementAt(sheetPos));
		// True only when the span starts at the first sheet start; it decides whether the end row
		// or the start row is shifted.
		boolean redo = sheetPos == host.getSheetStart(0);
		host.setRecording(false);
		RowSpanElement sheetElement;
		int offset;
		((WpDocument) host).getLayoutCache().applyMark(host, sheetPos, mark, mode);
		sheetElement = (RowSpanElement) host.getElementAt(sheetPos);
		// With oldIndex 2 and newIndex 5, offset is 3: at the first sheet, rowStart gains 1 and
		// the end row drops by 3; otherwise the start row rises by 3.
		offset = newIndex - oldIndex;
		if (redo) {
			rowStart++;
			if (sheetElement != null) {
				sheetElement.setEndRow(sheetElement.getEndRow(host) - offset);
			}
		} else {
			if (sheetElement != null)
				sheetElement.setStartRow(sheetElement.getStartRow(host)
						+ offset);
		}
		CellLookup.applyCellChanges(host, host.getSheetIndexes(), document.getRowCount(),
				rowStart, 0, new Object[] { sheetOp });
		if (((WpDocument) host).isRefreshNeeded())
			ViewRefresher.refreshRange(host, sheetPos, mark.getLastKey());
		host.setRecording(true);

		ChangeEvent2 e2 = new ChangeEvent2(host, sheetPos, endPos,
				4, 131072);
		e2.setFlag(2, true);
		// The event with flag 2 set reaches the formatter from handler 6 only after recording is
		// switched back on.
		CellFormatter h = (CellFormatter) host.getHandler(6);
		h.applyEvent(e2);
		TextFormatUtils.restoreDocument(document);
		return super.redo();
	}

	@Override
	public boolean undo() {
		app.imagecache.DocumentModel document = (app.imagecache.DocumentModel) ShapeUtil
				.getDocumentOf(host);
		TextFormatUtils.releaseDocument(document);
		// The stored mark is updated through setMark from a fresh mark over sheetPos to its last
		// key before removal; redo later applies this same mark object.
		long pos = mark.getLastKey();
		ElementCache m1 = ((WpDocument) host).getLayoutCache()
				.createMark(host, sheetPos, pos);
		mark.setMark(m1);
		runInsert(sheetPos, pos);
		if (((WpDocument) host).isRefreshNeeded())
			ViewRefresher.refreshRange(host, sheetPos, pos);
		TextFormatUtils.restoreDocument(document);
		return super.undo();
	}

	/**
	 * 对指定范围执行修改，撤销时使用
	 */
	private void runInsert(long spos, long epos) {
		// Removes spos to epos the same way ClipInsertAction's undo does; in edit mode 8 the
		// editing range is adjusted first, and exceptions are swallowed.
		try {
			host.beginWrite();
			host.setRecording(false);
			if (host.getEditMode() == 8) {
				TextFormatUtils.adjustEditingRange(host, spos, epos);
			}
			ChangeEvent2 e = new ChangeEvent2(host, spos, epos, 2, 0);
			AttrOps.applyChange(spos, epos, e);
			host.getUndoTracker().recordRange(host, spos, epos, true);
			((WpDocument) host).fireRemoveUpdate(e);
		} catch (Exception e) {
		} finally {
			host.endWrite();
			host.setRecording(true);
		}
	}
}
