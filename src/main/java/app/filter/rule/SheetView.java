package app.filter.rule;

import app.pivot.FormulaEvaluator;
import app.sheet.filter.CellRangeResolver;
import app.sheet.filter.PivotTable;
import emo.interfaces.spreadsheet.CellInfo;
import emo.interfaces.spreadsheet.SheetModel2;

import java.util.Vector;

/**
 * The layout of one pivot table: a field for each source field, the fields placed in the row,
 * column and page areas, the data fields, the table's display and summary options, and the sheet
 * window it is shown in.
 */
public class SheetView
{
	/** Flag of hasFlag: the table lays out its row fields in one compact column. */
	public static final int FLAG_COMPACT = 4;

	/** Row fields share one column, indented by level. */
	public boolean compactForm = true;

	private FormulaEvaluator owner;
	private CellAnchor anchor;
	private DataItem[] fields;
	private Vector<DataItem> rowFields = new Vector<DataItem>();
	private Vector<DataItem> columnFields = new Vector<DataItem>();
	private Vector<DataItem> pageFields = new Vector<DataItem>();
	private ItemGroup itemGroup = new ItemGroup();
	private CellRangeResolver resolver;
	private CellInfo view;
	private app.sheet.view.SheetView window;

	private String tableName;
	private byte indent = 1;
	private boolean showRowTotals = true;
	private boolean showColumnTotals = true;
	private boolean filteredSubtotals;
	private boolean multipleFilters;
	private boolean customListSort = true;
	private boolean showExpandButtons = true;
	private boolean showFieldCaptions = true;
	private boolean classicLayout;
	private boolean showValuesRow;
	private boolean showItemLabels;
	private boolean sortAscending = true;
	private boolean showAllItems;
	private boolean customSubtotalDisabled;
	private boolean printAllFilterPages;
	private boolean saveSourceData = true;
	private boolean refreshOnOpen;
	private Object defaultValue;
	private boolean errorAsBlank;
	private String errorReplacement = "";
	private final Vector andValues = new Vector();
	private final Vector andNumValues = new Vector();
	private final Vector orValues = new Vector();
	private final Vector orNumValues = new Vector();

	/**
	 * The layout of owner's table over the cache anchor holds: one field for each field of the
	 * cache, none of them placed yet.
	 */
	public SheetView(FormulaEvaluator owner, CellAnchor anchor)
	{
		this.owner = owner;
		this.anchor = anchor;
		PivotTable cache = anchor != null ? anchor.getPivotTable() : null;
		int count = cache != null ? cache.getFields().size() : 0;
		fields = new DataItem[count];
		for (int i = 0; i < count; i++) {
			fields[i] = new DataItem(i, cache.getField(i));
		}
	}

	/** A copy whose field lists and options can change without touching this layout. */
	public SheetView copy() {
		SheetView copy = new SheetView(owner, null);
		copy.anchor = anchor;
		copy.fields = fields.clone();
		copy.rowFields = new Vector<DataItem>(rowFields);
		copy.columnFields = new Vector<DataItem>(columnFields);
		copy.pageFields = new Vector<DataItem>(pageFields);
		copy.itemGroup = itemGroup.copy();
		copy.resolver = resolver;
		copy.view = view;
		copy.window = window;
		copy.compactForm = compactForm;
		copy.tableName = tableName;
		copy.indent = indent;
		copy.showRowTotals = showRowTotals;
		copy.showColumnTotals = showColumnTotals;
		copy.filteredSubtotals = filteredSubtotals;
		copy.multipleFilters = multipleFilters;
		copy.customListSort = customListSort;
		copy.showExpandButtons = showExpandButtons;
		copy.showFieldCaptions = showFieldCaptions;
		copy.classicLayout = classicLayout;
		copy.showValuesRow = showValuesRow;
		copy.showItemLabels = showItemLabels;
		copy.sortAscending = sortAscending;
		copy.showAllItems = showAllItems;
		copy.customSubtotalDisabled = customSubtotalDisabled;
		copy.printAllFilterPages = printAllFilterPages;
		copy.saveSourceData = saveSourceData;
		copy.refreshOnOpen = refreshOnOpen;
		copy.defaultValue = defaultValue;
		copy.errorAsBlank = errorAsBlank;
		copy.errorReplacement = errorReplacement;
		copy.andValues.addAll(andValues);
		copy.andNumValues.addAll(andNumValues);
		copy.orValues.addAll(orValues);
		copy.orNumValues.addAll(orNumValues);
		return copy;
	}

	public FormulaEvaluator getOwner() {
		return owner;
	}

	public CellAnchor getAnchor() {
		return anchor;
	}

	public DataItem getField(int index) {
		return fields[index];
	}

	public DataItem[] getFields() {
		return fields;
	}

	public Vector<DataItem> getRowFields() {
		return rowFields;
	}

	public Vector<DataItem> getColumnFields() {
		return columnFields;
	}

	public Vector<DataItem> getPageFields() {
		return pageFields;
	}

	/**
	 * Places field in an area (1 rows, 2 columns, 4 pages) at position, first taking it out of
	 * the area it stood in.
	 */
	public void placeField(DataItem field, int area, int position) {
		rowFields.remove(field);
		columnFields.remove(field);
		pageFields.remove(field);
		Vector<DataItem> list = area == 2 ? columnFields : area == 4 ? pageFields : rowFields;
		list.add(Math.max(0, Math.min(position, list.size())), field);
	}

	/** Adds a data field summing up field with function. */
	public void addDataField(DataItem field, int function) {
		itemGroup.addField(field, function, null);
	}

	public ItemGroup getItemGroup() {
		return itemGroup;
	}

	public SheetView getFieldManager() {
		return this;
	}

	public String[] getDataFieldNames() {
		return itemGroup.getNames();
	}

	public SheetView getSettings() {
		return this;
	}

	public CellRangeResolver getResolver() {
		return resolver;
	}

	public void setResolver(CellRangeResolver resolver) {
		this.resolver = resolver;
	}

	/** The pivot table context (dialogs' view of the table) this layout is edited through. */
	public CellInfo getView() {
		return view != null ? view : owner;
	}

	public void setView(CellInfo view) {
		this.view = view;
	}

	/** The sheet the table stands on. */
	public SheetModel2 getContext() {
		return owner != null ? owner.getSheetModel() : null;
	}

	public boolean hasFlag(int flag) {
		return flag == FLAG_COMPACT ? compactForm : false;
	}

	/** Remembers the sheet window the table is shown in and repaints the table there. */
	public void attach(app.sheet.view.SheetView window) {
		this.window = window;
		refreshView(window);
	}

	/** Repaints the table's cells in window. */
	public void refreshView(app.sheet.view.SheetView window) {
		if (window == null || owner == null || owner.getTotalBounds() == null) {
			return;
		}
		emo.doors.CellRange r = owner.getTotalBounds();
		window.repaintRegion(r.getStartRow(), r.getStartColumn(), r.getEndRow(), r.getEndColumn());
	}

	/** Repaints the table in window, or where it was last shown when window is null. */
	public void update(app.sheet.view.SheetView window) {
		refreshView(window != null ? window : this.window);
	}

	/** Moves the table by rows and columns. */
	public void moveBy(int rows, int columns) {
		if (owner != null) {
			owner.translate(rows, columns, true);
		}
		update(null);
	}

	public String getTableName() {
		return tableName;
	}

	public void setTableName(String name) {
		this.tableName = name;
	}

	public byte getIndent() {
		return indent;
	}

	public void setIndent(byte indent) {
		this.indent = indent;
	}

	public boolean isShowRowTotals() {
		return showRowTotals;
	}

	public boolean isShowColumnTotals() {
		return showColumnTotals;
	}

	public boolean isFilteredSubtotals() {
		return filteredSubtotals;
	}

	public boolean isMultipleFilters() {
		return multipleFilters;
	}

	public boolean isCustomListSort() {
		return customListSort;
	}

	public boolean isShowExpandButtons() {
		return showExpandButtons;
	}

	public boolean isShowFieldCaptions() {
		return showFieldCaptions;
	}

	public boolean isClassicLayout() {
		return classicLayout;
	}

	public boolean isShowValuesRow() {
		return showValuesRow;
	}

	public boolean isShowItemLabels() {
		return showItemLabels;
	}

	public boolean isSortAscending() {
		return sortAscending;
	}

	public boolean isShowAllItems() {
		return showAllItems;
	}

	public boolean isCustomSubtotalDisabled() {
		return customSubtotalDisabled;
	}

	public boolean getPrintAllFilterPages() {
		return printAllFilterPages;
	}

	public boolean getSaveSourceData() {
		return saveSourceData;
	}

	public boolean getRefreshOnOpen() {
		return refreshOnOpen;
	}

	/** Whether empty cells show a value of their own. */
	public boolean hasDefaultValue() {
		return defaultValue != null;
	}

	public Object getDefaultValue() {
		return defaultValue;
	}

	public boolean isErrorAsBlank() {
		return errorAsBlank;
	}

	public String getErrorReplacement() {
		return errorReplacement;
	}

	public Vector getAndValues() {
		return andValues;
	}

	public Vector getAndNumValues() {
		return andNumValues;
	}

	public Vector getOrValues() {
		return orValues;
	}

	public Vector getOrNumValues() {
		return orNumValues;
	}
}
