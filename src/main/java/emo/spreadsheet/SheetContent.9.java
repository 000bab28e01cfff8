package emo.spreadsheet;

import game.commonkit.ColorUtil;
import game.commonkit.DlgUtility;
import game.commonkit.SheetUtils;
import emo.doors.Anchored;
import emo.doors.BaseSheet;
import emo.doors.CellRange;
import emo.doors.Disposable;
import emo.doors.DoorData;
import emo.file.print.PageSetup;
import emo.interfaces.graphics.ShapeModel;
import emo.interfaces.spreadsheet.CellArea;
import emo.interfaces.spreadsheet.CellData;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.interfaces.spreadsheet.SheetStorage;
import emo.interfaces.spreadsheet.SheetView;
import emo.interfaces.spreadsheet.SpreadsheetView;
import emo.system.AppContext2;
import app.layout.CalcFactory;
import app.chart.data.ChartObject;
import app.core.errors.FormulaException;
import app.attrs.RowSpanElement;
import app.doc.util.EditorHelper;
import app.format2.CellStyle2;
import app.format.RangeRef;
import app.dalsavia.AppState;
import doc.edit.EditController;
import app.office.text.model.DocumentModel;
import app.props.CellAddress;
import app.props.text.TextItem;
import app.sheet.edit.cells.CellGroup;
import app.sheet.cells.FillTaskBase;
import app.sheet.format.ToolSelector;
import app.sheet.calc.TiledCache;
import formula.eval.CellDrawing;
import formula.eval.CellEvaluator;
import formula.eval.FormulaFormatter;
import sheet.formula.text.FormulaUtil;
import app.layout.region.ClickRegion;
import app.layout.region.RegionSnapshot;
import app.sheet.range.CellLookup;
import app.shape.sync.RangeHelper;
import app.sheet.edit.CellTextBuilder;
import app.sheet.edit.SheetUtil;
import java.awt.Image;
import java.util.Vector;

import javax.swing.event.EventListenerList;

public class SheetContent extends BaseSheet implements Anchored, Disposable, SheetModel2 {

	public SpreadsheetView sheet;
	private DoorData attributeStore;
	public CellGrid cellTable;
	public int sheetIndex;
	private String name;
	public int cachedHeight = -1, cachedCol = -1;

	private Image image;
	private Vector objectList;
	private Vector links;
	private Vector commentRanges;
	private Vector guides;
	private byte flags, alignment;
	public TiledCache paintState;
	private ClickRegion[] fillStyles;
	private ShapeModel shapeModel;
	private PageSetup printer;
	private CellArea[] hyperlinks;
	private CellGroup[] cellGroups;
	public boolean updating;
	private RegionSnapshot bounds;
	private EventListenerList listenerList;
	private long dirtyFlags;
	private Vector dirtyRects, dirtyRectsCopy;

	private static int defaultWidth = DlgUtility.scale(409.0F);

	private Vector chartList;
	private Vector frames;
	private Vector breaks;

	@Override
	public void setSpan(int var) {
		setIntProperty(201, 39, var);
	}

	@Override
	public int getSpan() {
		// Only an Integer counts as a span. Any other stored value is removed, and -1 means "no
		// span".
		Object obj = getProperty(201, 39);
		if (obj instanceof Integer) {
			return ((Integer) obj);
		}
		if (obj != null) {
			setProperty(201, 39, null);
		}
		return -1;
	}

	/**
	 * 设置图表数据
	 */
	public void setDataObject(ChartObject chart) {
		// The chart is stored only while the sheet is valid; otherwise the call does nothing, and
		// justSave is not reached either.
		if (isValid()) {
			setProperty(202, 1, chart);
			chart.justSave(sheet.getAppState(), attributeStore, 202, 1, false, 0);
		}
	}

	/**
	 * 获取图表数据
	 */
	public ChartObject getDataObject() {
		Object obj = getProperty(202, 1);
		// A stored value of the wrong type, or any value read while the sheet is invalid, is
		// cleared so later reads return null at once.
		if (obj instanceof ChartObject && isValid()) {
			return (ChartObject) obj;
		} else if (obj != null) {
			setProperty(202, 1, null);
		}
		return null;
	}

	@Override
	public void setDataValue(EditController d) {
		setDataObject((ChartObject) d);
	}

	@Override
	public EditController getDataValue() {
		return getDataObject();
	}

	@Override
	public void setBookEditable(boolean v) {
		sheet.setEditable(v);
	}

	@Override
	public boolean isBookEditable() {
		return sheet.isEditable();
	}

	@Override
	public void setBookVisible(boolean v) {
		sheet.setVisible(v);
	}

	@Override
	public boolean isBookVisible() {
		return sheet.isVisible();
	}

	@Override
	public void setFlag1(boolean var) {
		if (var) {
			alignment |= 1;
		} else {
			alignment &= 0xfe;
		}
		setIntProperty(202, 21, alignment);
	}

	@Override
	public boolean isFlag1() {
		if ((alignment & 1) != 0) {
			return true;
		}
		return false;
	}

	@Override
	public boolean isFlag2() {
		if ((alignment & 2) != 0) {
			return true;
		}
		return false;
	}

	@Override
	public void setFlag2(boolean var) {
		if (var) {
			alignment |= 2;
		} else {
			alignment &= 253;
		}
		setIntProperty(202, 21, alignment);
	}

	@Override
	public boolean isFlag3() {
		if ((alignment & 4) != 0) {
			return true;
		}
		return false;
	}

	@Override
	public void setFlag3(boolean var) {
		if(((alignment & 4) != 0) ^ var){
			if (var) {
				alignment |= 4;
			} else {
				alignment &= 251;
			}
			setIntProperty(202, 21, alignment);
		}
	}

	@Override
	public void setFlag4(boolean var) {
		if (var) {
			alignment |= 8;
		} else {
			alignment &= ~8;
		}
	}

	@Override
	public boolean isFlag4() {
		if ((alignment & 8) != 0) {
			return true;
		}
		return false;
	}

	@Override
	public void markDirty(long mask) {
		dirtyFlags |= mask;
		sheet.markModified();

	}

	@Override
	public void addDirtyRect(int left, int top, int right, int bottom, long type) {
		if (dirtyRects == null)
			dirtyRects = new Vector();
		dirtyRects.add(new CellRange(left, top, right, bottom));
		dirtyRectsCopy = (Vector) dirtyRects.clone();
		markDirty(type);
	}

	@Override
	public long getDirtyFlags() {
		return dirtyFlags;
	}

	@Override
	public Vector getDirtyRects() {
		return dirtyRectsCopy;
	}

	@Override
	public void repaintDirtyRegions() {
		boolean height = (dirtyFlags & 0x14) != 0;
		boolean col = (dirtyFlags & 0x28) != 0;
		boolean range = (dirtyFlags & 0x18000242f003L) != 0;
		boolean nsrc = (dirtyFlags & 0xfc0) != 0;
		if (height)
			cachedHeight = -1;
		if (col)
			cachedCol = -1;
		// The union starts at -1 when nothing is selected. In that case "startRow < left" never
		// fires, so left and top stay -1 unless a selection seeds them.
		int left = -1, top = -1, right = -1, bottom = -1;
		Vector selectedRanges = sheet.getSelectedRanges();
		int selCount = selectedRanges != null ? selectedRanges.size() : 0;
		if (selCount > 0) {
			CellRange selection = (CellRange) selectedRanges.get(0);
			left = selection.getFirstRow();
			top = selection.getFirstCol();
			right = selection.getLastRow();
			bottom = selection.getLastCol();
		}
		// Selections are walked from last to first. A dirty rect inside a selection is dropped. A
		// dirty rect that encloses the selection replaces it and is dropped too, so the area is
		// painted once.
		for (int selIndex = selCount - 1; selIndex >= 0; selIndex--) {
			CellRange selection = (CellRange) selectedRanges.get(selIndex);
			int dirtySize = dirtyRects != null ? dirtyRects.size() : 0;
			for (int index = dirtySize - 1; index >= 0; index--) {
				CellRange item = (CellRange) dirtyRects.get(index);
				if (selection.contains(item)) {
					dirtyRects.remove(item);
				} else if (item.contains(selection)) {
					selection = item;
					dirtyRects.remove(item);
				}
			}
			int startRow = selection.getStartRow();
			int startCol = selection.getStartCol();
			int endRow = selection.getEndRow();
			int endCol = selection.getEndCol();
			if (startRow < left)
				left = startRow;
			if (startCol < top)
				top = startCol;
			if (right < endRow)
				right = endRow;
			if (bottom < endCol)
				bottom = endCol;
			// A selection is repainted here only once every dirty rect has been absorbed; any
			// dirty rects left over are painted in the loop below.
			if (dirtyRects == null || dirtyRects.size() == 0) {
				if (range) {
					// The width and height are inclusive counts: rows 3..5 give 5 - 3 + 1 = 3.
					RangeHelper.repaint(startRow, startCol, endRow - startRow + 1, endCol - startCol + 1, this);
				}
			}
			if (height || col)
				RangeHelper.updateSizes(this, startRow, startCol, endRow, endCol);
		}
		int dirtySize = dirtyRects != null ? dirtyRects.size() : 0;
		for (int index = 0; index < dirtySize; index++) {
			CellRange dirty = (CellRange) dirtyRects.get(index);
			int startRow = dirty.getStartRow();
			int startCol = dirty.getStartCol();
			int endRow = dirty.getEndRow();
			int endCol = dirty.getEndCol();
			if (startRow < left)
				left = startRow;
			if (startCol < top)
				top = startCol;
			if (right < endRow)
				right = endRow;
			if (bottom < endCol)
				bottom = endCol;
			if (range) {
				RangeHelper.repaint(startRow, startCol, endRow - startRow + 1, endCol - startCol + 1, this);
			}
		}
		if (nsrc) {
			RangeHelper.repaint(left, top, getWidth() - 1, getColumnCount() - 1, this);
		}
	}

	@Override
	public void clearDirty() {
		dirtyFlags = 0;
		if (dirtyRects != null)
			dirtyRects.clear();
	}

	@Override
	public void setBooleanProperty(int tag, int attr, boolean val) {
		setProperty(tag, attr, Boolean.valueOf(val));
	}

	@Override
	public void setIntProperty(int tag, int attr, int val) {
		setProperty(tag, attr, ColorUtil.toInteger(val));
	}

	@Override
	public void setFloatProperty(int tag, int attr, float val) {
		setProperty(tag, attr, val);
	}

	@Override
	public void setProperty(int tag, int attr, Object val) {
		if (tag >= 201 && tag <= 250) {
			attributeStore.putObjectAt(tag, attr, val, 1);
		} else if (tag > 250) {
			attributeStore.setValueAt(tag, attr, val);
		}
	}

	@Override
	public Object getProperty(int tag, int attr) {
		if (tag >= 201 && tag <= 250) {
			return attributeStore.getValue(tag, attr);
		} else if (tag > 250) {
			return attributeStore.getItem(tag, attr);
		}
		return null;
	}

	@Override
	public int storeValues(Object[] var) {
		return attributeStore.indexOfAll(var);
	}

	@Override
	public void replaceValues(int tag, Object[] var) {
		if (tag > 250) {
			attributeStore.fillFrom(tag, var);
		}
	}

	@Override
	public Object[] getValues(int tag) {
		if (tag >= 201 && tag <= 250) {
			// A count of zero or less gives null, not an empty array.
			int count = attributeStore.getIndexAt(tag);
			if (count <= 0)
				return null;
			Object[] array = new Object[count];
			for (int i = 0; i < count; i++) {
				array[i] = attributeStore.getValue(tag, i);
			}
			return array;
		} else if (tag > 250) {
			return attributeStore.getRow(tag);
		}
		return null;
	}

	@Override
	public int countValues(int tag) {
		return storeValues(getValues(tag));
	}

	@Override
	public void removeValues(int tag) {
		if (tag > 250) {
			attributeStore.removeRange(tag);
		}
	}

	@Override
	public void flushToBook() {
		int row, col;
		AppState appState = sheet.getAppState();
		int offset = attributeStore.getRowCount(), length = attributeStore.getMaxSize(), type = attributeStore.size();
		for (row = 0; row < offset; row++) {
			for (col = 0; col < length; col++) {
				Object obj = attributeStore.getEntry(row, col);
				if (obj == null)
					continue;
				appState.putAttribute(type, row, col, obj);
			}
		}

		offset = getWidth();
		for (row = 0; row <= offset; row++) {
			length = getColumnCountForRow(row);
			for (col = 0; col <= length; col++) {
				CellData obj = getCellObject(row - 1, col - 1);
				if (obj == null)
					continue;
				appState.putCell(sheetIndex, row, col, obj);
			}
		}
	}

	@Override
	public synchronized void setLocked(boolean val) {
		if (updating)
			return;
		getBook().setLocked(val);
	}

	@Override
	public void saveCellIds() {
		if (cellGroups == null) {
			return;
		}
		int len = cellGroups.length;
		int[] ids = new int[len];
		for (int i = 0; i < len; i++) {
			ids[i] = cellGroups[i].getId();
		}
		attributeStore.putObject(210, 1, ids);
	}

	@Override
	public void onInit() {

	}

	@Override
	public void dispose() {
		if (sheet != null) {
			sheet.notifySheets(new SheetContent[] { this }, null, 83, null);
		}

		super.dispose();
		SheetUtils.disposeAll(cellTable);
		cellTable = null;
		if (attributeStore != null) {
			attributeStore.dispose();
			// sheet must still be set here to reach the data pool; it is cleared only afterwards.
			if (sheet.getDataPool() != null) {
				sheet.getDataPool().release(attributeStore);
			}
			attributeStore = null;
		}
		sheet = null;
		SheetUtils.disposeAll(image);
		image = null;
		SheetUtils.disposeAll(objectList);
		objectList = null;
		SheetUtils.disposeAll(links);
		links = null;
		SheetUtils.disposeAll(commentRanges);
		commentRanges = null;
		SheetUtils.disposeAll(guides);
		guides = null;
		SheetUtils.disposeAll(frames);
		frames = null;
		SheetUtils.disposeAll(breaks);
		breaks = null;
		SheetUtils.disposeAll(fillStyles);
		fillStyles = null;
		SheetUtils.disposeAll(shapeModel);
		shapeModel = null;
		SheetUtils.disposeAll(printer);
		printer = null;
		SheetUtils.disposeAll(hyperlinks);
		hyperlinks = null;
		SheetUtils.disposeAll(cellGroups);
		cellGroups = null;
		SheetUtils.disposeAll(bounds);
		bounds = null;
		SheetUtils.disposeAll(listenerList);
		listenerList = null;
		dirtyRects = null;
		dirtyRectsCopy = null;
		// A detached sheet keeps its paint state.
		if (!isDetached())
			paintState = null;
		extensions = null;
		chartList = null;
	}

	@Override
	public Object getValueAt(int row, int col) {
		// -1 means the cell has no entry. When the indexed entry is empty, a RowSpanElement held
		// directly in the cell is returned instead.
		int ref = findCellIndex(row, col, 32708);
		if (ref == -1)
			return null;
		Object value = copy().getEntry(23, ref);
		if (value == null) {
			Object obj = getCellObject2(row, col);
			if (obj instanceof RowSpanElement) {
				value = obj;
			}
		}
		return value;
	}

	@Override
	public Object getIndexed(int row, int col) {
		return getValueAt(row, col);
	}

	@Override
	public int getIndexAt(int row) {
		return getRowSize(row);
	}

	@Override
	public void putIndexed(int row, int col, Object obj) {
		setCellObject(row, col, obj);
	}

	@Override
	public String toString() {
		return getName();
	}

	@Override
	public void recalculateRange(DocumentModel model, int startRow, int startCol, int endRow, int endCol) {
		CellGrid cellTable = getCellTable();
		DoorData table = copy();
		// Cells are visited from the bottom-right corner backwards. The grid is read at (row + 1,
		// col + 1), but values are written with the unshifted indices.
		for (int row = endRow; row >= startRow; row--) {
			for (int col = endCol; col >= startCol; col--) {
				CellData cell = (CellData) cellTable.getCell(row + 1, col + 1);
				int entryIndex = cell != null ? cell.e(32708) : Integer.MAX_VALUE;
				RowSpanElement entry = SheetUtils.isValidIndex(entryIndex) ? (RowSpanElement) table.getEntry(23, entryIndex) : null;
				if (entry == null)
					continue;
				String text = null;
				// The span length less one is used as the text length, so a span of length 1 or
				// less yields no text, and the cell is cleared.
				long runLength = entry.getLength(model) - 1;
				if (runLength > 0) {
					text = EditorHelper.getTextSnippet(model, entry.getStart(model), runLength, (int) runLength);
				}
				if (text == null || text.length() <= 0) {
					cellTable.setValue(row, col, null);
					continue;
				}
				// The shared note tool is reset for every cell, so no style from the previous cell
				// carries over.
				ToolSelector.initTools(this);
				CellStyle2 format = ToolSelector.noteTool;
				format.reset();
				format.modified = true;
				boolean isText = SheetUtils.isQuoted(text);
				Object value;
				if (isText) {
					format.quotePrefix = isText;
					value = entry;
				} else {
					value = FormulaUtil.parseValue(text, this, row, col);
					// A non-empty string may itself be quoted. An empty parse result becomes null.
					if (value instanceof String) {
						if (((String) value).length() != 0)
							format.quotePrefix = SheetUtils.isQuoted((String) value);
						else
							value = null;
					} else if (value instanceof SheetStorage) {
						CellEvaluator.register((SheetStorage) value, this, row, col);
					} else if (value == null && text != null) {
						value = text;
						format.quotePrefix = true;
					}
					applyCellStyle(row, col, FormulaUtil.getDefaultFormat(this), null);
				}
				if (format.quotePrefix) {
					// For a quoted string the first character is dropped: "'12" is stored as "12".
					if (value instanceof String) {
						value = ((String) value).substring(1);
					} else if (value instanceof RowSpanElement) {
						CellTextBuilder.bindText(this, (RowSpanElement) value);
					}
				}
				storeCell(row, col, format, value);
			}
		}
	}

	/**
	 * A cell that already holds a formula is left untouched. A new formula value is not stored
	 * here; the cell is set to null instead, since the formula was registered earlier.
	 */
	private void storeCell(int row, int col, CellStyle2 format, Object value) {
		if (!isFormulaAt(row, col)) {
			if (value == null || !(value instanceof SheetStorage)) {
				setCellObject(row, col, value);
				applyCellStyle(row, col, format, null);
			} else {
				setCellObject(row, col, null);
			}
		}
	}

	private boolean isFormulaAt(int row, int col) {
		return getCellObject2(row, col) instanceof SheetStorage;
	}

	@Override
	public void onSheetChanged(AppContext2 context) {
		if (context.getFrame().getModel().getId() == getModel().getId()) {
			SpreadsheetView view = getBook();
			// The editor is refreshed only when the active sheet's size differs from this one, or
			// when the book has more than one sheet.
			if (view.getActiveSheet().size() != size() || view.getSheets().length > 1) {
				getCellEditor().refresh(false, false, context);
				getCellEditor().scrollTo(context.getActiveIndex(), 0);
			}
		}
	}

	@Override
	public void markRange(int startRow, int startCol, int endRow, int endCol) {
		RangeHelper.repaint(startRow, startCol, endRow, endCol, this);
	}

	@Override
	public String getRangeText(int startRow, int startCol, int endRow, int endCol) {
		return RangeHelper.getText(this, startRow, startCol, endRow, endCol);
	}

	@Override
	public CellStyle2 getCellFormat2(int row, int col) {
		return CellLookup.getFormat(this, row, col);
	}

	@Override
	public int[] getCellOffsets(int row, int col, int displayFlags) {
		return FillTaskBase.getOffsets(this, row, col, displayFlags);
	}

	@Override
	public SheetStorage parseCellRef(String text, int row, int col) {
		return FormulaUtil.parseFormula(text, this, row, col);
	}

	@Override
	public double evaluateNumber(String expression) {
		return FormulaUtil.evaluate(expression, this);
	}

	@Override
	public RangeRef[] parseTokens(String text) {
		return FormulaUtil.parseReferences(text, this);
	}

	@Override
	public Object evaluateFormula(String expression, int row, int col) {
		return FormulaUtil.parseValue(expression, this, row, col);
	}

	@Override
	public Object evaluateText(String expression, int row, int col) {
		return FormulaUtil.parseText(expression, this, row, col);
	}

	@Override
	public Object evaluateRaw(String expression) throws FormulaException {
		return FormulaUtil.parseExpression(expression, this);
	}

	@Override
	public CellStyle2 getDefaultFormat() {
		return FormulaUtil.getDefaultFormat(this);
	}

	@Override
	public double evaluateWith(String expression, SheetModel2 context, int flags) {
		return FormulaUtil.evaluateNumber(expression, context, flags);
	}

	@Override
	public Object evaluateNamed(String name, int row, int col) {
		return FormulaUtil.evaluateName(name, this, row, col);
	}

	@Override
	public void applyFormat(SheetStorage storage, int row, int col) {
		CalcFactory.getInstance(getBook(), null).calculate(storage, this, row, col);
	}

	@Override
	public RangeRef[] buildFormat(SheetStorage data, int row, int col) {
		CalcFactory.getInstance(getBook(), null);
		return CellEvaluator.getReferences(data, this, row, col);
	}

	@Override
	public void applyStyle(SheetStorage data, int row, int col) {
		CellEvaluator.register(data, this, row, col);
	}

	@Override
	public String formatIndex(int value) {
		return FormulaFormatter.indexToText(value);
	}

	@Override
	public String formatValue(RangeRef refs, int row, int col) {
		return FormulaFormatter.referenceToText(refs, this, row, col);
	}

	@Override
	public String formatWithLocale(AppContext2 context, CellAddress address, int row, int col) {
		return FormulaFormatter.addressToText(context, address, row, col);
	}

	@Override
	public String describeCell(SheetStorage data, int row, int col) {
		return FormulaFormatter.formulaToText(data, this, row, col);
	}

	@Override
	public String describeCellFull(SheetStorage data, int row, int col, boolean flag, boolean verbose) {
		return FormulaFormatter.formulaToDisplayText(data, this, row, col, flag, verbose);
	}

	@Override
	public SheetView getCellEditor() {
		return sheet.getMainControl().getCellEditor();
	}

	@Override
	public int findRowBreak(int row, int col, boolean up) {
		return SheetUtil.getAutoFitWidth(this, row, col, up);
	}

	@Override
	public String formatFor(RangeRef range, SheetModel2 model, int row, int col) {
		return FormulaFormatter.referenceToText(range, model, row, col);
	}

	@Override
	public int readInt(byte[] data, int offset) {
		return CellDrawing.readByteAt(data, offset);
	}

	@Override
	public short readShort(byte[] data, int offset) {
		return CellDrawing.readShortAt(data, offset);
	}

	private Vector stringList;

	@Override
	public Vector getStringList() {
		if (stringList != null) {
			return stringList;
		}
		Object val = getProperty(210, 17);
		if (val instanceof Integer) {
			Object[] obj = getValues((Integer) val);
			int len;
			if (obj != null && (len = obj.length) > 0) {
				stringList = new Vector();
				for (int i = 0; i < len; i++) {
					if (obj[i] instanceof TextItem) {
						stringList.add(((TextItem) obj[i]).getText());
					}
				}
			}
		}
		return stringList;
	}

	@Override
	public void setStringList(Vector list) {
		this.stringList = list;
		Object value = getProperty(210, 17);
		if (value == null) {
			int len;
			if (list == null || (len = list.size()) <= 0) {
				return;
			}
			TextItem[] obj = new TextItem[len];
			for (int i = 0; i < len; i++) {
				obj[i] = new TextItem((String) list.get(i));
			}
			int val = storeValues(obj);
			setIntProperty(210, 17, val);
		} else if (value instanceof Integer) {
			int val = (Integer) value, len;
			if (list == null || (len = list.size()) == 0) {
				removeValues(val);
				setProperty(210, 17, null);
				return;
			}
			TextItem[] obj = new TextItem[len];
			for (int i = 0; i < len; i++) {
				obj[i] = new TextItem((String) list.get(i));
			}
			replaceValues(val, obj);
		}
	}

	@Override
	public TextItem getStringAt(int index) {
		Object val = getProperty(210, 17);
		if (val instanceof Integer) {
			Object[] obj = getValues((Integer) val);
			if (obj != null && obj.length > 0) {
				// index is not checked, so a value outside 0..length-1 throws.
				return (TextItem) obj[index];
			}
		}
		return null;
	}

	private Vector extensions;

	/**
	 * Keeps observers sorted by layout mode; an observer goes after those with an equal or lower mode.
	 */
	@Override
	public void addObserver(CellOperations observer) {
		// Insertion is stable. With modes [1, 2, 2, 5], a new observer of mode 2 goes after the
		// second 2, at position 3. A mode lower than every existing one goes first.
		if (extensions != null) {
			int rating = observer.getLayoutMode();
			for (int i = extensions.size() - 1; i >= 0; i--) {
				if (rating >= ((CellOperations) extensions.get(i)).getLayoutMode()) {
					extensions.insertElementAt(observer, i + 1);
					return;
				}
			}
			extensions.insertElementAt(observer, 0);
		} else {
			extensions = new Vector();
			extensions.add(observer);
		}
	}

	@Override
	public void removeObserver(CellOperations observer) {
		if (extensions != null) {
			extensions.remove(observer);
		}
	}

	@Override
	public void removeObserverAt(int index) {
		if (extensions != null) {
			for (int i = (extensions.size() - 1); i >= 0; i--) {
				if (index == ((CellOperations) extensions.get(i)).getLayoutMode()) {
					extensions.removeElementAt(i);
					return;
				}
			}
		}
	}

}
