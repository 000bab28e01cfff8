package app.sheet.edit4;

import app.doc.attrs.AttrRuns;
import app.attrs.AttributeSet2;
import app.attrs.CellFormat;
import app.attrs.ChangeEvent2;
import app.doc.util.EditorHelper;
import app.doc.util.TextEditor;
import app.draw.undo.ShapeFlagAction;
import app.command2.ShapeSelectAction;
import app.command2.ShapeStateAction;
import app.model.doc.api.CellRef;
import app.model.doc.api.DocumentModel;
import app.model.doc.api.TextEvent;
import app.model.doc.api.TextRun;
import app.layout.page.ContainerNode;
import app.layout.page.ObjectStyle;
import app.layout.page.PageLayout;
import app.layout.page.PageNode;
import app.layout.page.ShapeNode;
import app.view.layout.SheetContext;
import app.model.view.event.DropEvent;
import app.model.view.event.SlideEvent;
import app.shape.draw.TextAutoFitter;
import app.layout.align.BorderApplier;
import app.clip.paste.ClipPaster;
import app.commands.ActionCommand;
import app.commands.CellAlignCommand;
import app.sheet.edit4.commands.PropertyChangeAction;
import app.border2.TableHelper;
import app.editor.input.TextContent;
import app.text.layout3.LineBreakLayout;
import app.list.format.ListNumbering;
import app.style2.SprmUtil;
import app.style2.TextEditUtil;
import app.style2.ViewRefresher;
import app.style2.WpDocument;
import emo.doors.CellRange;
import emo.doors.DoorData;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.system.link.ClipItem;

import java.util.ArrayList;

public class RangeEditor {

	/**
	 * Copies the given ranges, pastes them as a new object after the run at the insertion point,
	 * shifts it by offset and reapplies the source's border indexes and minimum height.
	 */
	private static ShapeNode insertParagraphAt(TextEditor textEditor, DocumentModel paramDocument1, long paramLong, ShapeNode paramWPGroupShape2, boolean paramBoolean, long[] ranges, float offset, int indent,int depth) {
		boolean flag = (TableHelper.getTableAt(paramLong, paramDocument1) != null);
		// When requested, a paragraph mark is inserted first and given its own attribute; the
		// paste point then moves past it by one.
		if (paramBoolean) {
			paramDocument1.insertText(paramLong, "\r", null, false);
			short[] arrayOfShort = new short[3];
			arrayOfShort[0] = -9;
			AttributeSet2 attributeSet2 = new AttributeSet2(arrayOfShort);
			((WpDocument)paramDocument1).applyAttributes(paramLong, 1L, attributeSet2);
			paramLong++;
		} 
		// The edit lock is lifted for the paste and restored to its earlier state at the end,
		// whether it was set or not.
		boolean bool = paramDocument1.isEditLocked();
		if (bool)
			paramDocument1.setEditLocked(false); 
		if (textEditor == null) {
			textEditor = EditorHelper.getActiveEditor(((WpDocument)paramDocument1).getContext());
		} 
		
		ClipItem clipItem = ClipPaster.buildClipItem(ranges, paramDocument1, null);
		
		// The insertion offset is pinned before the row-span edits and read back after them,
		// because those edits shift text; the pin is released right after so it does not linger.
		int i = paramDocument1.getOffsetMap().mapOffset(paramLong, false);
		applyRowSpanEditsWith(textEditor, paramDocument1, paramWPGroupShape2, paramWPGroupShape2.getContainer(indent),paramWPGroupShape2.getContainer(paramWPGroupShape2.getLevel7()));
		long l = paramDocument1.getOffsetMap().unmapOffset(i);
		paramDocument1.getOffsetMap().releaseOffset(i);
		// Inside a table the run at the offset is the target, otherwise the run after it.
		TextRun textRun = flag ? paramDocument1.getRunAt(l) : paramDocument1.getRunAfter(l);
		long l1 = textRun.resolveEnd(paramDocument1);
		ShapeNode wLPGraphicObject = ClipPaster.createPasteHandler(clipItem).pasteRange(textRun.getRunIndex(), new long[] { l1, l1 }, paramDocument1, null);
		ObjectStyle objectStyle = wLPGraphicObject.getStyle();
		// With a transform the shift goes into the angle, and the old angle and the source scale
		// are recorded first so undo can restore both.
		if (objectStyle.usesTransform()) {
			float f1 = wLPGraphicObject.getAngle();
			float f2 = paramWPGroupShape2.getScaleX();
			if (paramDocument1.isRecording()) {
				paramDocument1.recordUndo(new PropertyChangeAction(wLPGraphicObject, Float.valueOf(f1), 16295));
				paramDocument1.recordUndo(new PropertyChangeAction(wLPGraphicObject, Float.valueOf(f2), 16296));
			} 
			
			wLPGraphicObject.setAngle(f1 + offset);
		} else {
			int i1 = objectStyle.getMode();
			float f1 = objectStyle.getValue();
			objectStyle.setMode(i1);
			// The transform branch is skipped here, so only the style value moves by offset; the
			// mode is written back unchanged.
			objectStyle.setValue(f1 + offset);
		} 
		int[] arrayOfInt = paramWPGroupShape2.getStyle().getIndexes();
		// Border indexes are reapplied only when the first index lies in 1..105.
		if (arrayOfInt[0] <= 105 && arrayOfInt[0] > 0)
			BorderApplier.applyToSelectionRange(textEditor, wLPGraphicObject, arrayOfInt, false, null, false); 
		TableHelper.adjustHeightMin(wLPGraphicObject, wLPGraphicObject.getMinHeight());
		removeEmptyColumns(paramDocument1, wLPGraphicObject);
		paramDocument1.setEditLocked(bool);
		return wLPGraphicObject;
	}

	
	private static void applyStyleToLine(DocumentModel paramWPDocument, ShapeNode paramWPGroupShape, int paramInt, TextEvent paramChangeEvent2, TextEvent paramChangeEvent2_1) {
		ContainerNode lPListFrame = paramWPGroupShape.getContainer(paramInt);
		int i = lPListFrame.getPageCount();
		for (int b = 0; b < i; b++) {
			PageLayout lPListItemFrame = lPListFrame.getPage(b);
			if (lPListItemFrame.isMarked())
				splitCell(paramWPDocument, paramWPGroupShape, lPListItemFrame, paramInt, paramChangeEvent2, paramChangeEvent2_1); 
		} 
		compactEmptyLines(paramWPDocument, paramWPGroupShape, paramChangeEvent2, paramChangeEvent2_1, true);
	}
	
	public static ShapeNode insertLineBreak(long paramLong, CellRef paramBoolean, boolean paramBoolean1, DocumentModel paramBoolean2, int paramWPDocument, int paramInt1, int paramInt2, boolean paramInt3) {
		return insertLineBreakFormatted(0, paramLong, paramBoolean, paramBoolean1,paramBoolean2, paramWPDocument, paramInt1, paramInt2, paramInt3);
	}
	
	
	/**
	 * Inserts one or two line-break characters at paramLong and builds a table object after them;
	 * the object starts at the last inserted character, e.g. paramLong 40 with two breaks gives
	 * start 41.
	 */
	public static ShapeNode insertLineBreakFormatted(int paramInt1,long paramLong, CellRef paramCellRef, boolean paramBoolean1, DocumentModel paramWPDocument, int paramInt2, int paramInt3, int paramInt4, boolean paramBoolean2) {
		String str = paramBoolean1 ? "\n\n" : "\n";
		ShapeNode wPGroupShape = new TableObject(paramLong + str.length() - 1L, paramInt2, 0, 0, paramInt3, paramInt4);
		TableHelper.resetTableStyle(paramInt2, paramWPDocument);
		int i = paramWPDocument.getStyleSheet().registerStyle(89, wPGroupShape);
		wPGroupShape.attach(paramWPDocument);
		wPGroupShape.setAlignParams(new CellFormatter(wPGroupShape));
		DoorData cOleObjEvent = TableHelper.getSheetAt(paramWPDocument, paramInt2).copy();
		boolean bool = false;
		int[] arrayOfInt = wPGroupShape.getStyle().getIndexes();
		// A preset border style needs exactly seven indexes with the first in 1..105.
		if (arrayOfInt.length == 7 && arrayOfInt[0] <= 105 && arrayOfInt[0] > 0)
			bool = true; 
		// Without a preset border style, fall back to default border indexes
		if (!bool && paramWPDocument.getStyleSheet().getDocProps().getPageSettings().viewMode == 1) {
			arrayOfInt = new int[7];
			// Indexes 1, 3 and 4 are set to 2, the rest stay 0; the same array goes to the sheet
			// copy and the style.
			arrayOfInt[4] = arrayOfInt[3] = arrayOfInt[1] = 2;
			cOleObjEvent.putObject(203, 7, arrayOfInt);
			wPGroupShape.getStyle().setIndexes(arrayOfInt);
		} 
		
		wPGroupShape.getStyle().setIndex(paramInt1);
		if (paramWPDocument.getViewType() == 14) {
			wPGroupShape.getPoints();
		} else {
			wPGroupShape.getSelectedShapes();
		}
		if (paramBoolean2)
			resetItemOffsets(wPGroupShape, paramLong + (paramBoolean1 ? 1 : 0)); 
		ChangeEvent2 changeEvent2_ = new ChangeEvent2(paramWPDocument, paramLong, str.length(), 1, 0);
		LineBreakLayout.getInstance().adjustShape(paramCellRef, paramWPDocument);
		TextRun[] arrayOfTextRun = TextEditUtil.splitRuns(changeEvent2_, str, paramCellRef);
		AttrRuns.Writer.applyRuns(paramLong, str.length(), arrayOfTextRun, -2, changeEvent2_);
		paramWPDocument.getAttrMap().setRangeFlag(paramWPDocument, paramLong, str.length(), true);
		long l = wPGroupShape.getEnd() - wPGroupShape.getStart();
		// The range state skips the inserted breaks and covers the object's length minus one.
		paramWPDocument.setRangeState(paramLong + (paramBoolean1 ? 2 : 1), l - 1L, true);
		// With two breaks the split yields the object's runs at indexes 2 and 3 instead of 0 and
		// 1.
		TextRun textRun1 = paramBoolean1 ? arrayOfTextRun[2] : arrayOfTextRun[0];
		TextRun textRun2 = paramBoolean1 ? arrayOfTextRun[3] : arrayOfTextRun[1];
		short[] arrayOfShort1 = textRun1.getAttrs();
		// The attributes are cloned so the sprm update does not change the source run's array in
		// place.
		if (arrayOfShort1 != null)
			arrayOfShort1 = (short[])arrayOfShort1.clone(); 
		short[] arrayOfShort2 = SprmUtil.setSprm(arrayOfShort1, 16048, i);
		textRun2.setAttrs(arrayOfShort2);
		wPGroupShape.addChildShape(textRun1);
		AttributeSet2 attributeSet2 = new AttributeSet2();
		CellFormat cellFormat = paramWPDocument.getCellFormat();
		cellFormat.setOrder(attributeSet2, 0);
		if (wPGroupShape.getStyle().getIndexCount() == 0) {
			cellFormat.setFormatId(attributeSet2, 0);
		} else {
			cellFormat.setFormatId(attributeSet2, 2);
		} 
		cellFormat.setBorderStyleRef(attributeSet2, 0);
		// Formatting is applied before the run's attributes are overwritten with the new sprm set,
		// and the format cache is cleared both after evaluation and after the insert event.
		textRun1.applyFormat(cellFormat.evaluate(textRun1, null, attributeSet2), paramWPDocument);
		cellFormat.clearCache();
		textRun1.setAttrs(arrayOfShort2);
		paramWPDocument.addListener(18, new SegmentHelper(paramWPDocument));
		if (paramWPDocument.isRecording())
			paramWPDocument.recordUndo(new CellAlignCommand(paramWPDocument, wPGroupShape, paramLong, i, arrayOfTextRun, str, paramBoolean1, l, arrayOfShort2)); 
		if (paramBoolean2)
			TableHelper.sortTables(paramWPDocument); 
		
		TableHelper.addTable(paramWPDocument, wPGroupShape);

		((WpDocument)paramWPDocument).fireInsertUpdate(changeEvent2_);
		cellFormat.clearCache();
		long l1 = paramLong + str.length() - 1L;
		ViewRefresher.refreshRange(paramWPDocument, wPGroupShape, l1, l - 1L);
		ShapeNode wPGroupShape1 = (ShapeNode) wPGroupShape.getParentShape();
		// A nested object refreshes only the page of its parent containing the break; a top-level
		// one refreshes from the break marker to its end.
		if (wPGroupShape1 != null) {
			PageLayout lPListItemFrame = wPGroupShape1.findPage(l1, paramWPDocument);
			ArrayList<PageLayout> arrayList = new ArrayList(1);
			arrayList.add(lPListItemFrame);
			ViewRefresher.refreshListRange(paramWPDocument, wPGroupShape1.getDocLayer().copy(), arrayList);
		} else {
			ViewRefresher.refreshMarker((WpDocument)paramWPDocument, l1, 1L);
			ViewRefresher.refreshTo((WpDocument)paramWPDocument, wPGroupShape.getEnd());
		} 

		return wPGroupShape;
	}

	
	/**
	 * Assigns each page a running offset, advancing by that page's length, so pages sit back to
	 * back from paramLong across all containers.
	 */
	private static void resetItemOffsets(ShapeNode paramWPGroupShape, long paramLong) {
		int i = paramWPGroupShape.getFlipCount();

		for (int b = 0; b < i; b++) {
			ContainerNode lPListFrame = paramWPGroupShape.getContainer(b);
			int j = lPListFrame.getPageCount();
			for (int b1 = 0; b1 < j; b1++) {
				PageLayout lPListItemFrame = lPListFrame.getPage(b1);
				((TableCell) lPListItemFrame).setOffset(paramLong);
				paramLong += lPListItemFrame.getEnd() - lPListItemFrame.getStart();
			} 
		} 
	}
	
	
	/**
	 * Toggles the selected flag of rows covering the range; a range end past its start is pulled
	 * back by one so the end offset is exclusive.
	 */
	public static void updateRowFlags(DocumentModel paramWPDocument, ShapeNode paramWPGroupShape, long[] paramArrayOfLong) {
		long l1 = paramArrayOfLong[0];
		long l2 = paramArrayOfLong[paramArrayOfLong.length - 1];
		if (l2 > l1)
			l2--; 
		if (paramWPGroupShape == null)
			return; 
		ContainerNode lPListFrame1 = paramWPGroupShape.findContainer(l1, paramWPDocument);
		if (lPListFrame1 == null)
			return; 
		int j = lPListFrame1.getIndex();
		ContainerNode lPListFrame2 = paramWPGroupShape.findContainer(l2, paramWPDocument);
		if (lPListFrame2 == null)
			return; 
		int k = lPListFrame2.getIndex();
		for (int b = j; b <= k;) {
			ContainerNode lPListFrame;
			CellRange cellRange;
			int lastRowIndex;
			int m;
			// While the last row is unselected, rows from the first onward are selected; a row
			// whose largest cell spans several rows selects the whole span and jumps past it.
			if (!lPListFrame2.getFlags().isSelected()) {
				lPListFrame = paramWPGroupShape.getContainer(b);
				lPListFrame.getFlags().setSelected(true);
				PageLayout selectedCell = findLargestCell(lPListFrame);
				cellRange = selectedCell.getRange();
				if (cellRange.getSpanCount() > 1) {
					int n = cellRange.getStartRow();
					lastRowIndex = cellRange.getEndRow();
					for (m = n; m <= lastRowIndex; m++) {
						paramWPGroupShape.getContainer(m).getFlags().setSelected(true);
					}
					b = lastRowIndex;
				}
				b++;
				continue;
			}
			// Once the last row is selected, the current row and its span are cleared, then every
			// row after it up to the last row, and the loop stops.
			lastRowIndex = findLastRowIndex(paramWPGroupShape);
			m = b;
			if (lPListFrame2.getFlags().isSelected()) {
				lPListFrame = paramWPGroupShape.getContainer(b);
				lPListFrame.getFlags().setSelected(false);
				PageLayout selectedCell = findLargestCell(lPListFrame);
				cellRange = selectedCell.getRange();
				if (cellRange.getSpanCount() > 1) {
					int n = cellRange.getStartRow();
					b = cellRange.getEndRow();
					for (m = n; m <= b; m++) {
						paramWPGroupShape.getContainer(m).getFlags().setSelected(false);
					}
					m = b;
				} 
			} 
			for (b = m + 1; b <= lastRowIndex; b++) {
				paramWPGroupShape.getContainer(b).getFlags().setSelected(false);
			}
			break;
		}

		updateGroupRange(paramWPGroupShape, j, k);
	}
	
	
	/**
	 * Same toggle as updateRowFlags, but the table comes from the ranges and missing containers
	 * are not checked.
	 */
	public static void updateRowFlagsForRange(DocumentModel paramWPDocument, long[] paramArrayOfLong) {
		long l2 = paramArrayOfLong[0];
		long l3 = paramArrayOfLong[paramArrayOfLong.length - 1];
		if (l3 > l2)
			l3--; 
		ShapeNode wPGroupShape = TableHelper.getTableForRanges(paramWPDocument, paramArrayOfLong);
		if (wPGroupShape == null)
			return; 
		ContainerNode lPListFrame1 = wPGroupShape.findContainer(l2, paramWPDocument);
		int j = lPListFrame1.getIndex();
		ContainerNode lPListFrame2 = wPGroupShape.findContainer(l3, paramWPDocument);
		int k = lPListFrame2.getIndex();
		for (int b = j; b <= k;) {
			ContainerNode lPListFrame;
			CellRange cellRange;
			int lastRowIndex;
			int m;
			if (!lPListFrame2.getFlags().isSelected()) {
				lPListFrame = wPGroupShape.getContainer(b);
				lPListFrame.getFlags().setSelected(true);
				PageLayout selectedCell = findLargestCell(lPListFrame);
				cellRange = selectedCell.getRange();
				if (cellRange.getSpanCount() > 1) {
					int n = cellRange.getStartRow();
					lastRowIndex = cellRange.getEndRow();
					for (m = n; m <= lastRowIndex; m++) {
						wPGroupShape.getContainer(m).getFlags().setSelected(true);
					}
					b = lastRowIndex;
				}
				b++;
				continue;
			}
			lastRowIndex = findLastRowIndex(wPGroupShape);
			m = b;
			if (lPListFrame2.getFlags().isSelected()) {
				lPListFrame = wPGroupShape.getContainer(b);
				lPListFrame.getFlags().setSelected(false);
				PageLayout selectedCell = findLargestCell(lPListFrame);
				cellRange = selectedCell.getRange();
				if (cellRange.getSpanCount() > 1) {
					int n = cellRange.getStartRow();
					b = cellRange.getEndRow();
					for (m = n; m <= b; m++) {
						wPGroupShape.getContainer(m).getFlags().setSelected(false);
					}
					m = b;
				} 
			} 
			for (b = m + 1; b <= lastRowIndex; b++) {
				wPGroupShape.getContainer(b).getFlags().setSelected(false);
			}
			break;
		}

		updateGroupRange(wPGroupShape, j, k);
	}

	
	/**
	 * Clears emptied cells from the sheet, then fires an insert update over the whole object with
	 * list numbering active only for that event.
	 */
	public static void refreshStructure(ShapeNode paramWPGroupShape) {
		DocumentModel document = paramWPGroupShape.getModel();
		suspendLayout(document);
		clearCells(document, paramWPGroupShape);
		if (document.isRecording())
			document.recordUndo(new ActionCommand(paramWPGroupShape, 6)); 
		long l1 = paramWPGroupShape.getStart();
		long l2 = paramWPGroupShape.getEnd();
		TextEvent changeEvent2 = ((WpDocument)document).beginEdit(document, l1, l2 - l1, 1, 0);
		changeEvent2.addChange(new SegmentChange(paramWPGroupShape, paramWPGroupShape, -1, null, null, 65536));
		ListNumbering.setActiveFlag(document, true);
		((WpDocument)document).fireInsertUpdate(changeEvent2);
		ListNumbering.setActiveFlag(document, false);
	}
	
	
	/**
	 * Does nothing unless the shape, its parent and the parent's sheet context all exist.
	 */
	public static void removeShape(ISolidObject paramWPAutoShape, DocumentModel paramWPDocument, boolean paramBoolean1, boolean paramBoolean2) {
		if (paramWPAutoShape == null || paramWPAutoShape.getParent() == null || paramWPAutoShape.getParent().getSheetContext() == null)
			return; 
		SheetContext sheetContext = paramWPAutoShape.getParent().getSheetContext();
		DropEvent oLEShapeEvent = new DropEvent(paramWPAutoShape.getParent(), 203, paramWPAutoShape);
		sheetContext.addShapeListener(oLEShapeEvent);
		if (paramWPDocument.isRecording())
			paramWPDocument.recordUndo(new ShapeStateAction(sheetContext, oLEShapeEvent)); 
		if (paramBoolean1) {
			if (paramWPDocument.isRecording())
				paramWPDocument.recordUndo(new ShapeFlagAction(paramWPAutoShape, 14, false)); 
			paramWPAutoShape.setWantRecalTextSize();
		} 
		if (paramBoolean2) {
			((TextContent)paramWPAutoShape.getDataByPointer()).updateText();
			TextAutoFitter.layoutText(paramWPAutoShape, sheetContext.getMediator().getView(), 2);
			if (paramWPDocument.isRecording())
				paramWPDocument.recordUndo(new ShapeSelectAction(sheetContext, paramWPAutoShape, false)); 
			// The mediator is used unchecked for layout above, but checked here before
			// synchronizing.
			if (sheetContext.getMediator() != null)
				sheetContext.getMediator().synchronizeState(paramWPAutoShape); 
			sheetContext.setActionSink(new SlideEvent(paramWPAutoShape.getParent(), 354));
		} 
	}
	
	
	private static void clearCells(DocumentModel paramWPDocument, ShapeNode paramWPGroupShape) {
		SheetModel2 stSheetItem = TableHelper.getSheetAt(paramWPDocument, paramWPGroupShape.getSheetIndex());
		int i = paramWPGroupShape.getContainerCount();
		for (int b1 = 0; b1 < i; b1++) {
			ContainerNode lPListFrame = paramWPGroupShape.getContainer(b1);
			int j = lPListFrame.getPageCount();
			for (int b2 = 0; b2 < j; b2++) {
				PageLayout lPListItemFrame = lPListFrame.getPage(b2);
				CellRange cellRange = lPListItemFrame.getRange();
				int k = cellRange.getStartRow();
				int m = cellRange.getStartCol();
				int n = cellRange.getEndRow();
				int i1 = cellRange.getEndCol();
				// Cells without content drop whatever the sheet still holds in their range
				if (lPListItemFrame.getContent() == null && stSheetItem.getCell(k, m) != null)
					for (int i2 = k; i2 <= n; i2++) {
						for (int i3 = m; i3 <= i1; i3++) {
							stSheetItem.setCell(i2, i3, null);
						}
					}  
			} 
		} 
	}
	
	
	/**
	 * Every update below suspends sheet layout and style handling before building its event.
	 */
	protected static void suspendLayout(DocumentModel paramDocument) {
		TableHelper.getSheetModel(paramDocument).setLayoutSuspended(true);
		paramDocument.getStyleSheet().setStyleSuspended(true);
	}
	
	
	public static void markFormatChanged(ShapeNode paramWPGroupShape) {
		DocumentModel document = paramWPGroupShape.getModel();
		suspendLayout(document);
		if (document.isRecording())
			document.recordUndo(new ActionCommand(paramWPGroupShape, 7)); 
		long l1 = paramWPGroupShape.getStart();
		long l2 = paramWPGroupShape.getEnd();
		TextEvent changeEvent2 = ((WpDocument)document).beginEdit(document, l1, l2 - l1, 2097152, 0);
		// A zero-length object still gets an event of length 1 so listeners receive it.
		if (changeEvent2.getLength() < 1L)
			changeEvent2.setLength(1L); 
		changeEvent2.addChange(new SegmentChange(paramWPGroupShape, paramWPGroupShape, -1, null, null, 524288));
		((WpDocument)document).fireChangedUpdate(changeEvent2);
	}
	
	
	/**
	 * Records the container span for undo and fires one change covering containers paramInt1
	 * through paramInt2 inclusive.
	 */
	public static void updateGroupRange(ShapeNode paramWPGroupShape, int paramInt1, int paramInt2) {
		DocumentModel document = paramWPGroupShape.getModel();
		suspendLayout(document);
		ContainerNode lPListFrame1 = paramWPGroupShape.getContainer(paramInt1);
		ContainerNode lPListFrame2 = paramWPGroupShape.getContainer(paramInt2);
		if (document.isRecording())
			document.recordUndo(new ActionCommand(paramWPGroupShape, new long[] { paramInt1, paramInt2 }, 2)); 
		long l1 = lPListFrame1.getStart();
		long l2 = paramWPGroupShape.getContainer(paramInt2).getEnd();
		TextEvent changeEvent2 = ((WpDocument)document).beginEdit(document, l1, l2 - l1, 2097152, 0);
		if (changeEvent2.getLength() < 1L)
			changeEvent2.setLength(1L); 
		int i = lPListFrame1.getIndex();
		int j = lPListFrame2.getIndex();
		ContainerNode[] arrayOfLPListFrame = new ContainerNode[j - i + 1];
		for (int k = i; k <= j; k++)
			arrayOfLPListFrame[k - i] = paramWPGroupShape.getContainer(k); 
		changeEvent2.addChange(new SegmentChange(paramWPGroupShape, paramWPGroupShape, arrayOfLPListFrame, 512));
		((WpDocument)document).fireChangedUpdate(changeEvent2);
	}
	
	
	/**
	 * Ranges come as start/end pairs; an odd trailing value is ignored. An empty pair uses its
	 * start, otherwise the end is exclusive, e.g. 10..15 covers pages at 10 through 14.
	 */
	public static void updateRanges(ShapeNode paramWPGroupShape, long[] paramArrayOfLong) {
		DocumentModel document = paramWPGroupShape.getModel();
		suspendLayout(document);
		if (document.isRecording())
			document.recordUndo(new ActionCommand(paramWPGroupShape, paramArrayOfLong, 1)); 
		int i = paramArrayOfLong.length;
		long l1 = paramArrayOfLong[0];
		long l2 = paramArrayOfLong[i - 1];
		TextEvent oLEEvent = ((WpDocument)document).beginEdit(document, l1, l2 - l1, 2097152, 0);
		if (oLEEvent.getLength() < 1L)
			oLEEvent.setLength(1L); 
		int j = i / 2;
		for (int b = 0; b < j; b++) {
			long l4 = paramArrayOfLong[2 * b];
			long l5 = paramArrayOfLong[2 * b + 1];
			// Pages are looked up in the container found at the pair's start, so a pair is assumed
			// to stay in one container.
			long l3 = (l5 == l4) ? l4 : (l5 - 1L);
			ContainerNode lPListFrame1 = paramWPGroupShape.findContainer(l4, document);
			PageLayout lPListItemFrame1 = paramWPGroupShape.findPage(l4, document);
			PageLayout lPListItemFrame2 = paramWPGroupShape.findPage(l3, document);
			int k = lPListItemFrame1.getIndex();
			int m = lPListItemFrame2.getIndex();
			PageLayout[] arrayOfLPListItemFrame = new PageLayout[m - k + 1];
			for (int n = k; n <= m; n++)
				arrayOfLPListItemFrame[n - k] = lPListFrame1.getPage(n); 
			oLEEvent.addChange(new SegmentChange(paramWPGroupShape, lPListFrame1, arrayOfLPListItemFrame, 8));
		} 
		((WpDocument)document).fireChangedUpdate(oLEEvent);
	}
	
	
	/**
	 * Fires a change for the single page at its index within its parent node.
	 */
	public static void updateItemStyle(ShapeNode paramWPGroupShape, PageLayout paramPageLayout) {
		DocumentModel document = paramWPGroupShape.getModel();
		suspendLayout(document);
		if (document.isRecording())
			document.recordUndo(new ActionCommand(paramWPGroupShape, paramPageLayout, 3)); 
		long l1 = paramPageLayout.getStart();
		long l2 = paramPageLayout.getEnd();
		TextEvent changeEvent2 = ((WpDocument)document).beginEdit(document, l1, l2 - l1, 2097152, 0);
		PageNode objectNode = paramPageLayout.getParentNode();
		PageNode[] arrayOfObjectNode = new PageNode[1];
		arrayOfObjectNode[0] = paramPageLayout;
		int i = paramPageLayout.getIndex();
		changeEvent2.addChange(new SegmentChange(paramWPGroupShape, objectNode, i, arrayOfObjectNode, arrayOfObjectNode, 4));
		((WpDocument)document).fireChangedUpdate(changeEvent2);
	}
	
	
	public static void refreshItemStyle(ShapeNode paramWPGroupShape, PageLayout paramPageLayout) {
		updateItemStyle(paramWPGroupShape, paramPageLayout);
	}
	
	
	public static void markStyleChanged(ShapeNode paramWPGroupShape) {
		DocumentModel document = paramWPGroupShape.getModel();
		suspendLayout(document);
		long l1 = paramWPGroupShape.getStart();
		long l2 = paramWPGroupShape.getEnd();
		if (document.isRecording())
			document.recordUndo(new ActionCommand(paramWPGroupShape, 5)); 
		TextEvent changeEvent2 = ((WpDocument)document).beginEdit(document, l1, l2 - l1, 2097152, 0);
		if (changeEvent2.getLength() < 1L)
			changeEvent2.setLength(1L); 
		changeEvent2.addChange(new SegmentChange(paramWPGroupShape, paramWPGroupShape, -1, null, null, 1048576));
		((WpDocument)document).fireChangedUpdate(changeEvent2);
	}
	
	
	public static void updateRangeStyles(ShapeNode paramWPGroupShape, long[] paramArrayOfLong) {
		DocumentModel document = paramWPGroupShape.getModel();
		suspendLayout(document);
		if (document.isRecording())
			document.recordUndo(new ActionCommand(paramWPGroupShape, paramArrayOfLong, 0)); 
		int i = paramArrayOfLong.length;
		long l1 = paramArrayOfLong[0];
		long l2 = paramArrayOfLong[i - 1];
		TextEvent oLEEvent = ((WpDocument)document).beginEdit(document, l1, l2 - l1, 2097152, 0);
		if (oLEEvent.getLength() < 1L)
			oLEEvent.setLength(1L); 
		int j = i / 2;
		for (int b = 0; b < j; b++) {
			long l4 = paramArrayOfLong[2 * b];
			long l5 = paramArrayOfLong[2 * b + 1];
			long l3 = (l5 == l4) ? l4 : (l5 - 1L);
			ContainerNode lPListFrame1 = paramWPGroupShape.findContainer(l4, document);
			PageLayout lPListItemFrame1 = paramWPGroupShape.findPage(l4, document);
			PageLayout lPListItemFrame2 = paramWPGroupShape.findPage(l3, document);
			int k = lPListItemFrame1.getIndex();
			int m = lPListItemFrame2.getIndex();
			// Unlike the other range updates, a pair whose end page lies before its start page
			// adds no change.
			if (m >= k) {
				PageLayout[] arrayOfLPListItemFrame = new PageLayout[m - k + 1];
				for (int n = k; n <= m; n++)
					arrayOfLPListItemFrame[n - k] = lPListFrame1.getPage(n); 
				oLEEvent.addChange(new SegmentChange(paramWPGroupShape, lPListFrame1, arrayOfLPListItemFrame, 16));
			} 
		} 
		((WpDocument)document).fireChangedUpdate(oLEEvent);
	}
	
	
	public static void markLayoutChanged(ShapeNode paramWPGroupShape) {
		DocumentModel document = paramWPGroupShape.getModel();
		suspendLayout(document);
		long l1 = paramWPGroupShape.getStart();
		long l2 = paramWPGroupShape.getEnd();
		if (document.isRecording())
			document.recordUndo(new ActionCommand(paramWPGroupShape, 11)); 
		TextEvent changeEvent2 = ((WpDocument)document).beginEdit(document, l1, l2 - l1, 2097152, 0);
		if (changeEvent2.getLength() < 1L)
			changeEvent2.setLength(1L); 
		changeEvent2.addChange(new SegmentChange(paramWPGroupShape, paramWPGroupShape, -1, null, null, 4194304));
		((WpDocument)document).fireChangedUpdate(changeEvent2);
	}
	
	
	public static void updateRangeGroups(ShapeNode paramWPGroupShape, long[] paramArrayOfLong) {
		DocumentModel document = paramWPGroupShape.getModel();
		suspendLayout(document);
		if (document.isRecording())
			document.recordUndo(new ActionCommand(paramWPGroupShape, paramArrayOfLong, 12)); 
		int i = paramArrayOfLong.length;
		long l1 = paramArrayOfLong[0];
		long l2 = paramArrayOfLong[i - 1];
		TextEvent oLEEvent = ((WpDocument)document).beginEdit(document, l1, l2 - l1, 2097152, 0);
		if (oLEEvent.getLength() < 1L)
			oLEEvent.setLength(1L); 
		int j = i / 2;
		for (int b = 0; b < j; b++) {
			long l4 = paramArrayOfLong[2 * b];
			long l5 = paramArrayOfLong[2 * b + 1];
			long l3 = (l5 == l4) ? l4 : (l5 - 1L);
			ContainerNode lPListFrame1 = paramWPGroupShape.findContainer(l4, document);
			PageLayout lPListItemFrame1 = paramWPGroupShape.findPage(l4, document);
			PageLayout lPListItemFrame2 = paramWPGroupShape.findPage(l3, document);
			int k = lPListItemFrame1.getIndex();
			int m = lPListItemFrame2.getIndex();
			PageLayout[] arrayOfLPListItemFrame = new PageLayout[m - k + 1];
			for (int n = k; n <= m; n++)
				arrayOfLPListItemFrame[n - k] = lPListFrame1.getPage(n); 
			oLEEvent.addChange(new SegmentChange(paramWPGroupShape, lPListFrame1, arrayOfLPListItemFrame, 128));
		} 
		((WpDocument)document).fireChangedUpdate(oLEEvent);
	}
	
	
	/**
	 * The undo action uses the same code as markStyleChanged, while the change flag differs.
	 */
	public static void markRangeChanged(ShapeNode paramWPGroupShape) {
		DocumentModel document = paramWPGroupShape.getModel();
		suspendLayout(document);
		long lStart = paramWPGroupShape.getStart();
		long lEnd = paramWPGroupShape.getEnd();
		if (document.isRecording())
			document.recordUndo(new ActionCommand(paramWPGroupShape, 5)); 
		TextEvent changeEvent2 = ((WpDocument)document).beginEdit(document, lStart, lEnd - lStart, 2097152, 0);
		if (changeEvent2.getLength() < 1L)
			changeEvent2.setLength(1L); 
		changeEvent2.addChange(new SegmentChange(paramWPGroupShape, paramWPGroupShape, -1, null, null, 2097152));
		((WpDocument)document).fireChangedUpdate(changeEvent2);
	}

}
