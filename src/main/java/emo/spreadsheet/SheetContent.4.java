package emo.spreadsheet;

import game.commonkit.CellPool;
import game.commonkit.DlgUtility;
import game.commonkit.SheetUtils;
import emo.commonkit.font.FontFileParseKit;
import emo.doors.BaseSheet;
import emo.doors.CellRange;
import emo.doors.Disposable;
import emo.doors.DoorData;
import emo.doors.ObjectTable;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.spreadsheet.CellData;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.interfaces.spreadsheet.SheetNumber;
import emo.interfaces.spreadsheet.SheetStorage;
import emo.interfaces.spreadsheet.SheetViewport;
import emo.interfaces.spreadsheet.SpreadsheetView;
import emo.system.MessageBox;

import app.layout.CalcFactory;
import app.layout.RangeStyler;
import app.layout.RowAutoFit;
import app.cells.range.CellValueRange;
import app.bitset.SpanCollector;
import app.task.CellRangeUndo;
import app.task.PropertyUndoAction;
import app.value.CellValue;
import app.docs.model.text.DocumentModel;
import app.docs.model.text.RunAttributes;
import app.docs.model.text.TextRun;
import app.hyperlink.dialog.BorderState;
import sheet.edit.CompoundEdit;
import app.format2.CellStyle2;
import formula.eval.CellEvaluator;
import app.sheet.edit2.MergeRegionManager;
import app.sheet.border2.SheetStateUndo;
import app.sheet.edit.ProtectionHandler;
import app.shape.sync.RangeHelper;
import app.attrs.AttributeSet2;
import app.attrs.CellFormat;
import app.attrs.RowSpanElement;
import app.attrs.TextLeaf;
import java.util.List;
import java.util.Vector;

public class SheetContent extends BaseSheet implements ObjectTable, Disposable, SheetModel2 {
	public SpreadsheetView sheet;
	private DoorData doorData;
	public CellTable cellTable;
	private byte anchorType;
	private int lastEditIndex = -1;
	public int cachedHeight = -1;
	public int activeIndex = -1;
	// Upper limit applied to row heights.
	private static int defaultWidth = DlgUtility.scale(409.0F);

	/**
	 * Divides a string into contiguous sequences of wide and narrow characters in preparation for assigning a font to each portion.
	 */
	private static Vector splitTextRuns(DocumentModel document, String text, CellStyle2 style, boolean useDefaultFont, boolean isHyperlink, CellStyle2 fallbackStyle, RunAttributes sourceRange) {
	    CellFormat formatter = document.getCellFormat();
	    boolean hasCJKOverride = SheetUtils.isLegalNameCached(fallbackStyle.fontName);
	    boolean isCJKOverridePrivate = SheetUtils.isReservedNameCached(fallbackStyle.fontName);
	    int segmentBegin = 0;
	    // Precondition: text must not be empty, because charAt(0) would throw. The first character
	    // decides whether the first run is a wide run or a narrow run.
	    boolean isCJKSegment = SheetUtils.isWideChar(text.charAt(0)); 
	    int pos = 1;
	    Vector sentences = new Vector();
	    int length = text.length();
	    for (; pos < length; pos++) {
	        if (SheetUtils.isWideChar(text.charAt(pos))) {
	            if (!isCJKSegment) {
	                String sentence = text.substring(segmentBegin, pos);
	                // If the run would cover the whole string, there is nothing to split and the
	                // method returns null. Callers must handle null as "one font covers all of the
	                // text".
	                if (sentence.length() == length) return null;
	                isCJKSegment = true;
	                AttributeSet2 attrs = null;
	                if (sourceRange != null) {
		            	attrs = new AttributeSet2(sourceRange, document);
	            	} else {
		            	attrs = new AttributeSet2();
	            	}
		            formatter.setFontName(attrs, style.fontName);
	                if (isHyperlink) formatter.setSymbolFontName(attrs, style.fontName);
	                // A wide run that ends keeps style.fontName as its main font. The fallback
	                // font is used as its Asian font only when the fallback name passes the
	                // isLegalNameCached check.
	                if (hasCJKOverride) formatter.setAsianFontName(attrs, fallbackStyle.fontName);
	                // 268435470 is the attribute pool key used for text runs
	                int index = formatter.lookupValue(attrs.toArray(document), 268435470);
	                TextLeaf attr = new TextLeaf(index, sentence, null, document);
	                sentences.add(attr);
	                segmentBegin = pos;
	            }
	        } else if (isCJKSegment) {
	            String sentence = text.substring(segmentBegin, pos);
	            if (sentence.length() == length) return null;
	            isCJKSegment = false;
	            AttributeSet2 attrs = null;
	            if (sourceRange != null) {
	            	attrs = new AttributeSet2(sourceRange, document);
	            } else {
	            	attrs = new AttributeSet2();
	            }
	            // A narrow run that ends follows these rules. With useDefaultFont, every font slot
	            // gets style.fontName. Otherwise a fallback name that passes the check fills the
	            // font slots, and it also fills the symbol slot when isReservedNameCached is true.
	            if (useDefaultFont) {
	                formatter.setFontName(attrs, style.fontName);
		            formatter.setAsianFontName(attrs, style.fontName);
	                if (isHyperlink) formatter.setSymbolFontName(attrs, style.fontName);
	            } else if (hasCJKOverride) {
	                formatter.setFontName(attrs, fallbackStyle.fontName);
	                formatter.setAsianFontName(attrs, fallbackStyle.fontName);
	                if (isCJKOverridePrivate) formatter.setSymbolFontName(attrs, fallbackStyle.fontName);
	            }
	            int index = formatter.lookupValue(attrs.toArray(document), 268435470);
	            TextLeaf attr = new TextLeaf(index, sentence, null, document);
	            sentences.add(attr);
	            segmentBegin = pos;
	        }
	    }

	    // The tail run after the last boundary is always emitted, so the whole text is covered.
	    // For example, "ab中" gives a narrow run "ab" and a wide run "中".
	    String sentence = text.substring(segmentBegin);
	    if (sentence.length() > 0) {
	    	AttributeSet2 attrs = null;
	        if (sourceRange != null) {
	        	attrs = new AttributeSet2(sourceRange, document);
	        } else {
	        	attrs = new AttributeSet2();
	        }
	        if (isCJKSegment) {
	                formatter.setFontName(attrs, style.fontName);
	            if (!useDefaultFont) {
	                formatter.setAsianFontName(attrs, fallbackStyle.fontName);
	            } else {
	                formatter.setAsianFontName(attrs, style.fontName);
	            }
	            if (isHyperlink) formatter.setSymbolFontName(attrs, style.fontName);
	        } else {
	                formatter.setFontName(attrs, style.fontName);
	                if (isHyperlink) formatter.setSymbolFontName(attrs, style.fontName);
	            if (useDefaultFont) formatter.setAsianFontName(attrs, style.fontName);
	            // For Hindi, Tibetan and Mongolian fonts the style font is also set as the symbol
	            // font on narrow runs.
	            if (FontFileParseKit.isHindiFont(style.fontName) || FontFileParseKit.isTibetanFont(style.fontName) || FontFileParseKit.isMongoFont(style.fontName)) formatter.setSymbolFontName(attrs, style.fontName);
	        }
	        int index2 = formatter.lookupValue(attrs.toArray(document), 268435470);
	        TextLeaf attr = new TextLeaf(index2, sentence, null, document);
	        sentences.add(attr);
	    }
	    return sentences;
	}

	@Override
	public boolean isShapeSelected() {
	    if (this.sheet.isLocked()) return false;
	    ProtectionHandler st = (ProtectionHandler)this.getSheetPart(0);
	    if (st == null) return false;
	    return st.hasPasswordData();
	}

	@Override
	public boolean hitTestShape(int row, int col, int type, int anchorC, boolean critical) {
		if(this.sheet.isLocked()) return false;
		ProtectionHandler st = (ProtectionHandler)this.getSheetPart(0);
		if(st == null || !st.checkCells(row, col, type, anchorC, 0, false, false)) return false;
		if(critical) MessageBox.showMessage("w11392");
		return true;
	}

	@Override
	public boolean isProtectedFor(int flagBits) {
	    if (!this.isShapeSelected()) return false;
	    // Protection applies only when none of flagBits is set in the flags, and only if the
	    // selection contains locked cells.
	    if ((this.getProtectionFlags() & flagBits) == 0) {
	        return ProtectionHandler.hasLockedSelection(this.sheet);
	    }
	    return false;
	}

	@Override
	public boolean isFlagEnabled() {
		// This method checks the whole Long value for zero, while getProtectionFlags reads only
		// its upper half.
		Object obj = getProperty(201, 10);
		if (!(obj instanceof Long)) return false;
		return ((Long)obj).intValue() != 0;
	}

	@Override
	public int getProtectionFlags() {
	    Object obj = getProperty(201, 10);
	    // A Long keeps the flags in its upper 32 bits
	    if (obj instanceof Long) return (int) ((Long)obj >> 32);
	    return obj == null ? 3 : (Integer)obj;
	}

	@Override
	public void putObject(int token, int width, Object data) {
	    setCellObject(token, width, (CellData)data);
	}

	@Override
	public void putObjectAt(int line, int scaleT, Object data, int width) {
	    setCellObject(line, scaleT, (CellData)data);
	}

	@Override
	public Object getValue(int token, int width) {
	    return getCellObject(token, width);
	}

	@Override
	public void putCellObject(int index, int lineIndex, CellData newValue) {
		// Callers pass 0-based indices, and cellTable is 1-based, hence the +1. The find methods
		// below subtract 1 from the results to convert back.
		cellTable.putCell(index + 1, lineIndex + 1, newValue);
	}

	@Override
	public Object getCellData(int row, int col, boolean allocate) {
		if (allocate) {
			cellTable.allocated = true;
		}
		return cellTable.fetchCell(row, col, allocate);
	}

	@Override
	public void clearRegion(int fromL, int toL, int fromT, int toT) {
		cellTable.clearRegion(fromL + 1, toL + 1, fromT + 1, toT + 1);
	}

	@Override
	public void setCellObject(int row, int col, CellData value) {
		cellTable.setCell(row + 1, col + 1, value);
	}

	@Override
	public void updateCell(int row, int col, CellData value) {
		// The old format index and old value are read before the cell is replaced. They are needed
		// afterwards to decide whether the old content also affects the row height.
		int oldFormatIndex = this.getCellFormatIndex(row, col);
		Object old = this.getCellObject2(row, col);
		this.cellTable.setCell(row + 1, col + 1, value);
		MergeRegionManager rangeStore = this.getRangeStore(false);
		int code = 3;
		if (rangeStore != null) code = rangeStore.getMergeType(row, col);
		// Rows that are hidden, and cells whose merge type is 1 or 2, never get their height
		// recomputed. With no range store the code is 3, which counts as not merged.
		if (this.isRowHidden(row) || code == 1 || code == 2) return;
		boolean needsUpdate = false;
		if (value != null) {
			Object obj = value.getObject();
			// A height refit is needed when either the new value or the old value is a
			// RowSpanElement or a SheetStorage holding a SheetViewport. It is also needed when the
			// new or the old format is effective.
			if (obj instanceof RowSpanElement|| obj instanceof SheetStorage && (((SheetStorage)obj).getPayload() instanceof SheetViewport)) {
				needsUpdate = true;
			} else if (obj instanceof SheetStorage && (((SheetStorage)obj).getPayload() instanceof SheetViewport)) {
				if (((SheetStorage)obj).getSize() == 1) needsUpdate = true;
			}
		} 
		if (!needsUpdate) { 
			if (old instanceof RowSpanElement|| old instanceof SheetStorage && (((SheetStorage)old).getPayload() instanceof SheetViewport)) {
				needsUpdate = true;
			} else if (old instanceof SheetStorage && (((SheetStorage)old).getPayload() instanceof SheetViewport)) {
				if (((SheetStorage)old).getSize() == 1) needsUpdate = true;
			} else {
				int formatIndex = this.getCellFormatIndex(row, col);
				CellStyle2 style = this.sheet.getStyleTable().styleAt(formatIndex);
				if (style != null && style.isEffective()) {
					needsUpdate = true;
				} else {
					style = this.sheet.getStyleTable().styleAt(oldFormatIndex);
					if (style != null && style.isEffective()) {
						needsUpdate = true;
					} else if (this.sheet.getOwnerDoc() != null) {
						CellStyle2 autoStyle = (CellStyle2) ((ChartPreviewModel)this.sheet).children.clone(); 
						autoStyle.copyFrom(style);
						if (autoStyle.isEffective()) needsUpdate = true;
					}
				}
			}
		}
		if (!needsUpdate) return;
		// A result of -1 means no new height was computed, so the row is left unchanged.
		int height = RowAutoFit.computeShrinkHeight(this, row, col, col);
		if (height != -1) {
			this.setRowHeight(row, height, false, null);
			RangeHelper.notifyRowChanged(row, row, this);
		}
	}

	@Override
	public CellData getCellObject(int row, int col) {
		return (CellData)this.cellTable.getCell(row + 1, col + 1);
	}

	@Override
	public CellData getCellWithDefaults(int row, int col) {
		CellData cd = this.getCellObject(row, col);
		if (cd != null) {
			// A cell that has its own attribute index is returned as it is. Otherwise the format
			// comes from the row, then the column, then the sheet default, where -1 means none was
			// found at that level.
			if (cd.getAttrIndex() != -1) return cd;
			int format = this.getRowFormatIndex(row);
			if (format == -1) format = this.getColumnFormatIndex(col);
			if (format == -1) format = this.getDefaultFormat();
			if (format != -1) {
				if (cd instanceof StyledCell) {
					// A StyledCell is rebuilt with the inherited format and keeps its extra bits.
					// Other cells, and empty positions, come from the shared CellPool.
					StyledCell ucd = new StyledCell(cd.getObject(), format);
					ucd.setExtraBits(cd.getExtra());
					return ucd;
				} else
					return CellPool.findOrCreateCell(cd.getObject(), format);
			}
			return cd;
		} else {
			int format = this.getRowFormatIndex(row);
			if (format == -1) format = this.getColumnFormatIndex(col);
			if (format == -1) format = this.getDefaultFormat();
			if (format != -1) return CellPool.findOrCreateCell(null, format);
			else return null;
		}
	}

	@Override
	public void setCellValue(int row, int col, Object value) {
		// Unlike most accessors here, this method passes row and col to cellTable without adding
		// 1.
		this.cellTable.setValue(row, col, value);
	}

	@Override
	public void setCellWithUndo(int row, int col, Object value, CompoundEdit undo) {
		if (undo != null) undo.add(new CellRangeUndo(this, row, col, row, col));
		this.cellTable.setValue(row, col, value);
	}

	@Override
	public Object getCellObject2(int token, int width) {
		if (this.cellTable != null) {
			return this.cellTable.getValue(token, width);
		}
		return null;
	}

	@Override
	public List getCellsInRange(int startRow, int startCol, int endRow, int endCol) {
		return this.cellTable.collectCells(startRow + 1, startCol + 1, endRow + 1, endCol + 1);
	}

	@Override
	public void restoreCells( List data ) {
		this.cellTable.restoreCellList(data);
		this.sheet.refreshViews();
	}

	@Override
	public void setCellFormat(int row, int col, BorderState fs) {
		if(fs == null) {
			clearCellFormat(row, col);
		} else {
			setCellAttributeWithKey(row, col, indexOfStyle(fs));
		}
	}

	private void setCellAttributeWithKey(int row, int col, int valIndex) {
		setCellAttributeRange(row, col, 0x7FCB, valIndex);
	}

	@Override
	public void clearCellFormat(int row, int col) {
		setCellAttributeValue(row, col, 0x7FCB);
	}

	@Override
	public BorderState getCellFormat(int row, int col) {
		int index = findCellIndex(row, col, 0x7FCB);
		if (SheetUtils.isValidIndex(index)) {
			return this.getStyle(index);
		}
		return null;
	}

	@Override
	public ISolidObject getDrawingObject(int row, int col) {
		int index = findCellIndex(row, col, 0x7FC5);
		// The lookup tries key 0x7FC5 first and falls back to 0x7FCC.
		if(!SheetUtils.isValidIndex(index)) index = findCellIndex(row, col, 0x7FCC);
		if(SheetUtils.isValidIndex(index)) return this.getSolidObject(index);
		return null;
	}

	@Override
	public Object toDisplayValue(Object obj, CellEvaluator params) {
		// When activeIndex is 0 the raw cell value is copied, without being evaluated or trimmed.
		if (this.activeIndex == 0) return SheetUtils.copyCellValue(obj);
		if (obj instanceof CellValue) return ((CellValue)obj).getValue(params);
		if (obj instanceof TextRun) {
			obj = SheetUtils.getTrimmedText((TextRun)obj);
		}
		return obj;
	}

	@Override
	public Object getDisplayValue(int row, int col) {
	    return this.toDisplayValue(
	        this.cellTable.getValue(row, col),
	        CalcFactory.createEvaluator(this.getBook(), null));
	}

	@Override
	public Object getDisplayValueWithStyle(int row, int col, CellEvaluator ctx) {
		return this.toDisplayValue(this.cellTable.getValue(row, col), ctx);
	}

	@Override
	public int findRowAtPoint(int x, int y) {
		return this.cellTable.findRow(x + 1, y + 1) - 1;
	}

	@Override
	public int findColumnAtPoint(int x, int y) {
		return this.cellTable.findColumn(x + 1, y + 1) - 1;
	}
	
	@Override
	public int findColumnIndex(int x) {
	    return this.cellTable.findColumnIndex(x + 1) - 1;
	}

	@Override
	public int findPrevVisibleRow(int data) {
		return this.cellTable.previousVisibleRow(data + 1, this.isFilterActive()) - 1;
	}

	@Override
	public int findNextVisibleRow(int data) {
		return this.cellTable.nextVisibleRow(data + 1, this.isFilterActive()) - 1;
	}

	@Override
	public CellValueRange getRangeView(int startRow, int startCol, int endRow, int endCol) {
		return this.cellTable != null ? this.cellTable.getRangeView(startRow + 1, startCol + 1, endRow + 1, endCol + 1) : null;
	}

	@Override
	public CellValueRange getRangeViewWithFlag(int a, int b, int c, int d, boolean e) {
		return this.cellTable.getRangeViewWithFlag(a + 1, b + 1, c + 1, d + 1, e);
	}

	@Override
	public CellValueRange getSelectionRange() {
		return this.cellTable.getSelectionRange();
	}

	@Override
	public CellValueRange getActiveRange() {
	    return this.cellTable.getActiveRange();
	}

	@Override
	public SpanCollector getRangeBounds(int row, int col, int width, int height) {
		return this.cellTable.getRangeBounds(row + 1, col + 1, width + 1, height + 1);
	}

	@Override
	public void clearRanges(CellRange[] ranges, CompoundEdit undo) {
	    for (CellRange range : ranges) {
	        int r1 = range.getStartRow();
	        // The ranges are read in the order start row, start column, end row, end column, which
	        // matches the order that clearRegionWithUndo expects.
	        int r2 = range.getStartColumn();
	        int c1 = range.getEndRow();
	        int c2 = range.getEndColumn();
	        clearRegionWithUndo(r1, r2, c1, c2, undo);
	    }
	    this.markDirty(2L);
	}

	private void clearRegionWithUndo(int a, int b, int c, int d, CompoundEdit undo) {
		if (undo != null) {
			undo.add(new CellRangeUndo(this, a, b, c, d));
		}
		this.cellTable.clearRange(a + 1, b + 1, c + 1, d + 1);
	}

	@Override
	public void applyRangeStyle(CellRange[] rangesArray, CompoundEdit editor) {
	    // If filtering returns null, the original ranges are used. An empty result returns before
	    // any styling or dispatch happens.
	    CellRange filteredRanges[] = this.sheet.filterRanges(this, rangesArray, null, 21);
	    if (filteredRanges == null) {
	        filteredRanges = rangesArray;
	    }
	    int count = (filteredRanges != null) ? filteredRanges.length : 0;
	    if (count == 0) return;
	    for (int i = 0; i < count; i++) {
	        CellRange ar = filteredRanges[i];
	        RangeStyler.applyStyle(this, (short)255, ar.getStartRow(), ar.getStartColumn(), ar.getEndRow(), ar.getEndColumn(), editor);
	    }
	    this.sheet.dispatchRanges(new SheetModel2[]{this}, filteredRanges, 21, editor);
		RowAutoFit.autoFitAfterStyle(this, filteredRanges, editor);
	}

	@Override
	public void applyRectStyle(int startRow, int endRow, int startCol, int endCol, CompoundEdit undo) {
	    CellRange range = new CellRange(startRow, endRow, startCol, endCol);
	    this.applyRangeStyle(new CellRange[]{range}, undo);
	}

	@Override
	public Object removeRanges(CellRange[] range, boolean needAutoFit, CompoundEdit undo) {
	    CellRange[] filteredRanges = this.sheet.filterRanges(this, range, null, 20);
	    boolean autoFit = needAutoFit;
	    if (filteredRanges == null) filteredRanges = range;
	    SheetModel2[] targets = new SheetModel2[] { this };
	    // A non-null result from getValuesWithData cancels the removal and is returned to the
	    // caller before any cell is changed.
	    Object ret = this.sheet.getValuesWithData(targets, filteredRanges, range, 20);
	    if (ret != null) return ret;
	    // The ranges are announced before the removal (true) and after it (false). The undo step
	    // for each range is recorded before its cells are removed.
	    this.sheet.notifyRanges(targets, filteredRanges, range, 20, true, undo);
	    int count = filteredRanges.length;
	    for (int index = 0; index < count; index++) {
	        CellRange range2 = filteredRanges[index];
	        int firstRow = range2.getFirstRow();
	        int firstCol = range2.getFirstColumn();
	        int lastRow = range2.getLastRow();
	        int lastCol = range2.getLastColumn();
	        if (undo != null) {
	            undo.add(new CellRangeUndo(this, firstRow, firstCol, lastRow, lastCol));
	        }
	        this.cellTable.removeRange(firstRow + 1, firstCol + 1, lastRow + 1, lastCol + 1);
	    }
	    if (autoFit) RowAutoFit.autoFitAfterClear(this, filteredRanges, undo);
	    CellEvaluator params = CalcFactory.createEvaluator(this.getBook(), null);
	    if (params.isSuppressed()) params.setSuppressed(false);
	    this.sheet.notifyRanges(targets, filteredRanges, range, 20, false, undo);
	    this.markDirty(2L);
		return null;
	}

	@Override
	public void setRowFormat(int row, CellStyle2 style) {
		RangeStyler.setRowStyle(this.sheet, this, row, style, null);
	}

	@Override
	public void setRangeFormat(int row, int col, CellStyle2 format, boolean expandSelection) {
		this.setRangeFormatFull(row, col, format, expandSelection, null);
	}

	@Override
	public void applyCellStyle(int row, int col, CellStyle2 format, CompoundEdit undo) {
		this.setRangeFormatFull(row, col, format, false, undo);
	}

	@Override
	public void setRangeFormatFull(int row, int col, CellStyle2 format, boolean expandSelection, CompoundEdit undo) {
		RangeStyler.applyCellFormat(this.sheet, this, row, col, format, expandSelection, undo);
	}

	@Override
	public int findCellIndex(int row, int col, int key) {
		CellData cd = this.getCellObject(row, col);
		// An empty cell reports 0x7FFFFFFF for any key.
		return cd != null ? cd.getFlagValue(key) : 0x7FFFFFFF;
	}

	@Override
	public void setCellAttributeRange(int row, int col, int key, int value) {
		CellData cd = this.getCellObject(row, col);
		// Setting an attribute on an empty position creates a StyledCell with no value and
		// attribute index -1.
		if (cd == null) cd = new StyledCell(null, -1);
		this.setCellObject(row, col, cd.withBits(key, value));
	}

	@Override
	public void setCellAttributeValue(int row, int col, int attrs) {
		CellData cd = this.getCellObject(row, col);
		// Clearing attributes on an empty position does nothing and creates no cell.
		if (cd != null) this.setCellObject(row, col, cd.withFlags(attrs));
	}

	@Override
	public CellStyle2 getRowFormat(int row) {
	    return this.sheet.getStyleTable().styleAt(this.getRowFormatIndex(row));
	}

	@Override
	public CellStyle2 getColumnFormat(int col) {
	    return this.sheet.getStyleTable().styleAt(this.getColumnFormatIndex(col));
	}

	@Override
	public CellStyle2 getCellStyle(int row, int col) {
		return this.getEffectiveCellFormat(row, col);
	}

	@Override
	public CellStyle2 getCellFormatInfo(int row, int col) {
		return RangeStyler.getCellFormatInfo(this.sheet, this, row, col);
	}

	@Override
	public CellStyle2 getEffectiveCellFormat(int row, int col) {
		return RangeStyler.getEffectiveFormat(this.sheet, this, row, col);
	}

	@Override
	public CellStyle2 getCellStyleFromDict(int row, int col) {
		return RangeStyler.getStyleFromDict(this.sheet.getStyleTable(), this, row, col);
	}

	private boolean setRowHeightInternal(int row, int height, CompoundEdit undo) {
		// Heights above defaultWidth are capped. No undo step is recorded and nothing is marked
		// dirty when the height does not change.
		if (height > defaultWidth) height = defaultWidth;
		int old = this.getRowHeight(row, true);
		if (old == height) return false;
		if (undo != null) {
			undo.add(new SheetStateUndo(this, row, row, (byte)4));
		}
		this.cellTable.setHeight(row, height);
		this.cachedHeight = -1;
		this.markDirty(4L);
		return true;
	}

	@Override
	public boolean setRowHeight(int row, int height, boolean hidden, CompoundEdit undo) {
		return this.setRowHeightFull(row, height, hidden, undo, true);
	}

	@Override
	public boolean setRowHeightFull(int row, int height, boolean hidden, CompoundEdit undo, boolean notifyChanged) {
		if (height > defaultWidth) height = defaultWidth;
		int old = this.getRowHeight(row, true);
		// A call that changes neither the height nor the hidden state is a no-op and returns
		// false. The cached height is reset only when the row actually changes.
		if (old == height && hidden == this.isRowHidden(row)) return false;
		if (undo != null) {
			undo.add(new SheetStateUndo(this, row, row, (byte)4));
		}
		this.cellTable.setHeightAndHidden(row, height, hidden);
		this.cachedHeight = -1;
		if (notifyChanged) {
			this.markDirty(4L);
		}
		return true;
	}

	@Override
	public void setRowFlag(int row, boolean flag, CompoundEdit undo) {
		if (undo != null) {
			undo.add(new SheetStateUndo(this, row, row, (byte)16));
		}
		this.cellTable.setRowFlag(row, flag);
	}

	@Override
	public void setRangeHeight(CellRange[] range, int height, boolean hidden, CompoundEdit undo) {
	    boolean isSuspend = this.sheet.isSuspended();
	    this.sheet.setSuspended(false);
	    try {
	        int index = range.length;
	        // Ranges are processed from the last to the first. The suspended state is forced off
	        // for the loop and always restored by the finally block, even if a row update throws.
	        while (index-- > 0) {
	            CellRange ar = range[index];
	            // Every row of the sheet is selected
	            if (ar.getStartRow() == 0 && ar.getEndRow() == 1048575) {
	                if (undo != null) {
	                    undo.add(new PropertyUndoAction(this, this.lastEditIndex, this.anchorType, true));
	                }
	                this.setFlagBit(hidden);
	                int size = this.getWidth();
	                while (size-- > 0) {
	                    if (this.cellTable.getRow(size) != null) {
	                        this.setRowHeight(size, height, hidden, undo);
	                    }
	                }
	                this.setLineWidth(height);
	                break;
	            }
	            int r1 = ar.getFirstRow();
	            int r2 = ar.getLastRow();
	            int actRCount = r2 - r1 + 1;
	            // Large range: pin the rows outside it to the old default height,
	            // clear custom heights inside it, then change the default height
	            if (actRCount > 524287) {
	                if (undo != null) {
	                    undo.add(new CellRangeUndo(this, -1, 0, -1, 1048575));
	                    undo.add(new PropertyUndoAction(this, this.lastEditIndex, this.anchorType, true));
	                }
	                // The old default height and hidden state are read before updateLineWidth
	                // changes them. Rows outside the range that have no custom height are pinned
	                // to these old values, so they do not move when the default changes.
	                int defaultHeight = this.getLineWidth();
	                boolean defaultHide = this.isDefaultHidden();
	                int row = 1048575;
	                while (true) {
	                    if (row <= r2) break;
	                    SheetNumber cd = this.getRowInfo(row);
	                    if (cd == null || cd.getCustomHeight(true) == -1) {
	                        this.cellTable.setHeightAndHidden(row, defaultHeight, (cd != null) ? cd.isHidden() : defaultHide);
	                    }
	                    row--;
	                }
	                row = r1 - 1;
	                while (true) {
	                    if (row < 0) break;
	                    SheetNumber cd = this.getRowInfo(row);
	                    if (cd == null || cd.getCustomHeight(true) == -1) {
	                        this.cellTable.setHeightAndHidden(row, defaultHeight, (cd != null) ? cd.isHidden() : defaultHide);
	                    }
	                    row--;
	                }
	                // Inside the range, any row with a custom height is reset to -1, with the new
	                // hidden state, so that it follows the new default height.
	                row = r2;
	                while (true) {
	                    if (row < r1) break;
	                    SheetNumber cd = this.getRowInfo(row);
	                    if (cd != null && cd.getCustomHeight(true) != -1) {
	                        this.cellTable.setHeightAndHidden(row, -1, hidden);
	                    }
	                    row--;
	                }
	                this.updateLineWidth(height, null);
	                this.setFlagBit(hidden);
	                continue;
	            }
	            int offset = ar.getEndRow();
	            while (offset >= ar.getStartRow()) {
	                this.setRowHeight(offset, height, hidden, undo);
	                offset--;
	            }
	        }
	        this.sheet.notifyRanges(new SheetModel2[]{this}, range, new int[]{height, hidden ? 1 : 0}, 13, false, undo);
	        this.markDirty(4L);
	    } finally {
	        this.sheet.setSuspended(isSuspend);
	    }
	}

}
