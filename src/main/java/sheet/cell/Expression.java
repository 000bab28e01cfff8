package sheet.cell;

import app.format2.IntList;
import app.pivot.FormulaEvaluator;
import app.sheet.filter.PivotTable;
import app.sheet.filter2.ItemFlags;
import emo.interfaces.spreadsheet.SheetStorage;
import emo.interfaces.spreadsheet.SpreadsheetView;

import java.util.Hashtable;
import java.util.Vector;

/**
 * A field of a pivot cache (PivotTable): its name, the type and format of its values, its items
 * (the distinct values, as AttrValue) and which of them are hidden, and what makes a field more
 * than a source column: a grouping of another field (CellInfo), or the formula of a calculated
 * field.
 */
public class Expression {

	/** The range a numeric or date grouping runs over. */
	public double minValue;
	public double maxValue;
	/** The column of the source region the field reads, -1 for fields the cache made. */
	public int sourceIndex = -1;
	/** Source row -> item index, as the cache links its rows. */
	public IntList indexMap = new IntList();
	/** The item index the groups of a grouped field start counting from. */
	public int groupBase;

	private PivotTable owner;
	private String name;
	private int dataType;
	private String format;
	// true for a field read from the source region, false for one the cache made
	private boolean sourceField;
	private Vector items = new Vector();
	private Vector hiddenItems = new Vector();
	private int[] itemOrder;
	// the grouping this field shows (a group field) or that groups it (a base field)
	private CellInfo groupInfo;
	private boolean groupChild;
	private SheetStorage formula;
	private String formulaText;
	private int[] dateUnits;
	private int handle;
	private boolean loaded = true;

	/**
	 * A field of owner read from the source: named name, with values of dataType in format. The
	 * flag tells a source column (true) from a field the cache made.
	 */
	public Expression(boolean sourceField, String name, int dataType, String format, PivotTable owner) {
		this.sourceField = sourceField;
		this.name = name;
		this.dataType = dataType;
		this.format = format;
		this.owner = owner;
	}

	/** A field read back from record handle of view's store. */
	public Expression(int handle, SpreadsheetView view, PivotTable owner) {
		this.owner = owner;
		this.handle = handle;
		Object[] data = view.getDoorValues(0, handle);
		this.name = (String) data[1];
		this.dataType = data[2] != null ? (Integer) data[2] : 0;
		this.format = (String) data[3];
		this.sourceField = data[4] == null || (Boolean) data[4];
		Object[] values = (Object[]) data[5];
		if (values != null) {
			for (Object v : values) {
				items.add(new AttrValue(v instanceof Number ? (short) 2 : (short) 4, v));
			}
		}
		this.formulaText = (String) data[6];
		this.sourceIndex = data[7] != null ? (Integer) data[7] : -1;
	}

	/** A source field named name whose cache column holds the values column. */
	public Expression(PivotTable owner, String name, Object[] column, SpreadsheetView view) {
		this(true, name, 0, null, owner);
		if (column != null) {
			Vector values = new Vector();
			for (Object v : column) {
				values.add(v instanceof AttrValue ? v : new AttrValue(v instanceof Number ? (short) 2 : (short) 4, v));
			}
			setItems(values);
		}
	}

	/** The field showing the groups that info makes of another field. */
	public Expression(String name, CellInfo info, PivotTable owner) {
		this(false, name, 0, null, owner);
		this.groupInfo = info;
		this.groupChild = true;
		if (info != null && info.getItems() != null) {
			for (AttrValue v : info.getItems()) {
				items.add(v);
			}
		}
	}

	/** A calculated field with its parsed formula. */
	public Expression(SheetStorage formula, PivotTable owner, String name, String text) {
		this(false, name, 0, null, owner);
		this.formula = formula;
		this.formulaText = text;
		if (this.name == null && formula != null && formula.getText() != null) {
			this.name = formula.getText().toString();
		}
	}

	public String getName() {
		return name;
	}

	public int getDataType() {
		return dataType;
	}

	public String getFormat() {
		return format;
	}

	/** Types 4 and 5 are the date types of a source column. */
	public boolean isDate() {
		return dataType == 4 || dataType == 5;
	}

	/** The source region of the field's cache. */
	public app.props.CellAddress getAddress() {
		return owner != null ? owner.getRegion() : null;
	}

	/** Whether every non-empty item is a number. */
	public boolean isNumeric() {
		for (int i = 0; i < items.size(); i++) {
			Object v = getItemValue(i);
			if (v != null && !(v instanceof Number)) {
				return false;
			}
		}
		return true;
	}

	public PivotTable getOwner() {
		return owner;
	}

	/** The position of the field in its cache. */
	public int getIndex() {
		return owner != null ? owner.getFields().indexOf(this) : -1;
	}

	// ---- items

	/** The items (AttrValue) in cache order. */
	public Vector getItems() {
		return items;
	}

	public boolean isEmpty() {
		return items.isEmpty();
	}

	/**
	 * Makes the distinct values of values the items of the field, and returns for each value the
	 * index of its item.
	 */
	public int[] setItems(Vector values) {
		items = new Vector();
		int[] links = new int[values.size()];
		for (int i = 0; i < links.length; i++) {
			AttrValue v = (AttrValue) values.get(i);
			int k = items.size();
			while (k-- > 0) {
				if (((AttrValue) items.get(k)).isSameAs(v)) {
					break;
				}
			}
			if (k < 0) {
				k = items.size();
				items.add(v);
			}
			links[i] = k;
		}
		itemOrder = null;
		return links;
	}

	public AttrValue getAttr(int index) {
		return (AttrValue) items.get(index);
	}

	/** The value of item index. */
	public Object getItemValue(int index) {
		return index >= 0 && index < items.size() ? ((AttrValue) items.get(index)).getValue() : null;
	}

	/** The value of item index; a date item gives its serial number unless keepDate is set. */
	public Object getItemValue(int index, boolean keepDate) {
		Object v = getItemValue(index);
		if (!keepDate && v instanceof java.util.Date) {
			return Double.valueOf(((java.util.Date) v).getTime() / 86400000.0 + 25569);
		}
		return v;
	}

	/** The text an item shows; the empty item shows "(blank)". */
	public Object getDisplayValue(int index, boolean keepDate) {
		Object v = getItemValue(index, keepDate);
		return v == null ? "(\u7a7a\u767d)" : v;
	}

	/**
	 * The item a cache entry stands for: an entry of type 0 holds an item index, any other entry
	 * is the value itself.
	 */
	public AttrValue resolveItem(AttrValue entry) {
		if (entry.getType() == 0) {
			return getAttr(entry.toInt());
		}
		return entry;
	}

	/** The display order of the items; cache order until one is set. */
	public int[] getItemOrder() {
		if (itemOrder == null || itemOrder.length != items.size()) {
			itemOrder = new int[items.size()];
			for (int i = 0; i < itemOrder.length; i++) {
				itemOrder[i] = i;
			}
		}
		return itemOrder;
	}

	public Vector getHiddenItems() {
		return hiddenItems;
	}

	/** Shows all items again. */
	public void restoreItems(int field) {
		hiddenItems.clear();
	}

	public boolean isFiltered() {
		return !hiddenItems.isEmpty();
	}

	public boolean isItemHidden(ItemFlags flags) {
		return hiddenItems.contains(Integer.valueOf(flags.getIndex()));
	}

	/** The hidden items. */
	public int[] getExcludedIndexes() {
		int[] out = new int[hiddenItems.size()];
		for (int i = 0; i < out.length; i++) {
			out[i] = ((Integer) hiddenItems.get(i)).intValue();
		}
		return out;
	}

	/** The calculated items: those whose value holds the link to a formula (primary values). */
	public int[] getReadOnlyIndexes() {
		IntList out = new IntList();
		for (int i = 0; i < items.size(); i++) {
			if (((AttrValue) items.get(i)).isPrimary()) {
				out.add(i);
			}
		}
		int[] a = new int[out.size()];
		for (int i = 0; i < a.length; i++) {
			a[i] = out.get(i);
		}
		return a;
	}

	/** The calculated items of the field, or null when it has none. */
	public Vector getLinks() {
		Vector links = new Vector();
		for (int i = 0; i < items.size(); i++) {
			if (((AttrValue) items.get(i)).isPrimary()) {
				links.add(items.get(i));
			}
		}
		return links.isEmpty() ? null : links;
	}

	public Expression getFormulaInfo() {
		return this;
	}

	public boolean hasNoLinks() {
		return getLinks() == null;
	}

	public boolean hasSubTotal() {
		return getLinks() != null;
	}

	/** The parsed formula of calculated item index, as its data-field link holds it. */
	public SheetStorage getItemFormula(int index) {
		AttrValue v = getAttr(index);
		if (!v.isPrimary() || owner == null || owner.getDataFields() == null
				|| v.getIndex() < 0 || v.getIndex() >= owner.getDataFields().size()) {
			return null;
		}
		return ((CellLink) owner.getDataFields().get(v.getIndex())).getFormula();
	}

	// ---- kinds of field

	public boolean isCalculatedField() {
		return formula != null || formulaText != null;
	}

	/** A field showing the groups of another field. */
	public boolean isRowField() {
		return groupChild;
	}

	/** A source field (never a calculated one) that a grouping uses as its base. */
	public boolean isGroupSource() {
		return !groupChild && groupInfo != null;
	}

	public boolean isGrouped() {
		return groupInfo != null;
	}

	public boolean isSourceField() {
		return sourceField;
	}

	public boolean isFixed() {
		return !sourceField;
	}

	/** Whether the cache keeps the link of each source row to the field's item. */
	public boolean isLinkEnabled() {
		return sourceField || groupChild;
	}

	/** A group field over a numeric range. */
	public boolean isRange() {
		return groupChild && groupInfo != null && groupInfo.isRange();
	}

	/** A group field over lists of items. */
	public boolean isMultiRef() {
		return groupChild && groupInfo != null && !groupInfo.isRange();
	}

	/** A base field whose groups another field shows. */
	public boolean isShared() {
		return !groupChild && groupInfo != null && groupInfo.getLabelIndex() >= 0;
	}

	/** A base field that shows its own groups. */
	public boolean isLocal() {
		return isShared() && groupInfo.getLabelIndex() == getIndex();
	}

	public boolean isData() {
		return !groupChild;
	}

	public boolean isSpecial() {
		return isCalculatedField() || groupChild;
	}

	public boolean isSpecialFor(FormulaEvaluator evaluator) {
		return isSpecial();
	}

	public boolean isInUse() {
		return groupInfo != null && groupInfo.getLabelIndex() >= 0;
	}

	public boolean isValueLinked() {
		return sourceIndex >= 0;
	}

	public boolean isEnabled() {
		return !isCalculatedField() || formula != null;
	}

	public boolean isVisible() {
		return hiddenItems.size() < items.size() || items.isEmpty();
	}

	public boolean isHidden() {
		return !isVisible();
	}

	public boolean isCleared() {
		return hiddenItems.isEmpty();
	}

	public boolean isLoaded() {
		return loaded;
	}

	/** Marks the items read; they are read with the field, so this only records it. */
	public void load() {
		loaded = true;
	}

	/** Drops the field's items so that they are read again from the source. */
	public void setCache(Vector values) {
		if (values == null) {
			items = new Vector();
			hiddenItems.clear();
			itemOrder = null;
			loaded = false;
		} else {
			setItems(values);
			loaded = true;
		}
	}

	// ---- grouping

	public CellInfo getGroupInfo() {
		return groupInfo;
	}

	public void setGroupInfo(CellInfo info) {
		this.groupInfo = info;
	}

	/** Points the base field's grouping at the field that shows its groups. */
	public void linkTo(int labelField) {
		if (groupInfo == null) {
			groupInfo = new CellInfo(labelField);
		} else {
			groupInfo.setLabelIndex(labelField);
		}
	}

	/** The field whose items a group field groups: its base field; any other field itself. */
	public Expression getSource() {
		if (groupChild && groupInfo != null && owner != null && groupInfo.getBaseFieldIndex() >= 0) {
			return owner.getField(groupInfo.getBaseFieldIndex());
		}
		return this;
	}

	public String getSourceName() {
		return getSource().getName();
	}

	public boolean usesSourceName() {
		return getSource() == this;
	}

	/** The group label each item of a numeric group field's base falls under. */
	public int[] getShiftRows() {
		Expression base = getSource();
		int[] shift = new int[base.items.size()];
		for (int i = 0; i < shift.length; i++) {
			shift[i] = groupInfo.labelOf(i, base.getItemValue(i));
		}
		return shift;
	}

	/** The group label each base item of a list group field falls under. */
	public int[] getShiftCols() {
		int[] refs = groupInfo.getItemRefs();
		return refs != null ? refs : new int[0];
	}

	/** The base items gathered under each label of the grouping of field index. */
	public Vector getRefsFor(int index) {
		Hashtable map = getGroupMap();
		if (map == null) {
			return null;
		}
		Vector v = new Vector();
		for (Object refs : map.values()) {
			v.add(refs);
		}
		return v;
	}

	public Hashtable getGroupMap() {
		return groupInfo != null && groupInfo.getGroupMap() != null ? groupInfo.getGroupMap() : new Hashtable();
	}

	/** Sets minValue and maxValue to the least and greatest number among the items. */
	public void updateRange() {
		boolean any = false;
		for (int i = 0; i < items.size(); i++) {
			Object v = getItemValue(i);
			if (v instanceof Number) {
				double d = ((Number) v).doubleValue();
				if (!any || d < minValue) {
					minValue = d;
				}
				if (!any || d > maxValue) {
					maxValue = d;
				}
				any = true;
			}
		}
	}

	/** The date units (years, quarters, months, days...) a date grouping uses, or null. */
	public int[] getDateUnits() {
		return dateUnits;
	}

	public void setDateUnits(int[] units) {
		this.dateUnits = units;
	}

	// ---- formulas

	public SheetStorage getFormula() {
		return formula;
	}

	public void setParsedFormula(SheetStorage formula) {
		this.formula = formula;
	}

	public SheetStorage getFormulaFor(FormulaEvaluator evaluator) {
		return getFormula();
	}

	/** The formula text, starting with "=". */
	public String getFormulaText() {
		if (formulaText == null) {
			return null;
		}
		return formulaText.startsWith("=") ? formulaText : "=" + formulaText;
	}

	/** The formula text; mode 0 gives it with its "=". */
	public String getFormulaText(int mode) {
		String text = getFormulaText();
		return text == null || mode == 0 ? text : text.substring(1);
	}

	// ---- copies and storage

	/** A copy with the same items, hidden items and grouping, in the same cache. */
	public Expression cloneField() {
		return copyTo(owner);
	}

	/** A copy of this field for the cache clone. */
	public Expression copyTo(PivotTable clone) {
		Expression e = new Expression(sourceField, name, dataType, format, clone);
		e.items = new Vector(items);
		e.hiddenItems = new Vector(hiddenItems);
		e.itemOrder = itemOrder == null ? null : itemOrder.clone();
		e.groupInfo = groupInfo == null ? null : groupInfo.copy();
		e.groupChild = groupChild;
		e.formula = formula;
		e.formulaText = formulaText;
		e.dateUnits = dateUnits;
		e.sourceIndex = sourceIndex;
		e.minValue = minValue;
		e.maxValue = maxValue;
		e.groupBase = groupBase;
		return e;
	}

	/**
	 * Takes over the settings of old, the same field before a refresh: the items hidden by value,
	 * and the grouping range.
	 */
	public void mergeFrom(Expression old, boolean expanded) {
		hiddenItems.clear();
		for (int i = 0; i < old.hiddenItems.size(); i++) {
			Object v = old.getItemValue(((Integer) old.hiddenItems.get(i)).intValue());
			for (int k = 0; k < items.size(); k++) {
				Object w = getItemValue(k);
				if (v == null ? w == null : v.equals(w)) {
					hiddenItems.add(Integer.valueOf(k));
					break;
				}
			}
		}
		minValue = old.minValue;
		maxValue = old.maxValue;
		dateUnits = old.dateUnits;
	}

	/** Stores the field in view's store and returns its record. */
	public int persist(SpreadsheetView view) {
		Object[] data = new Object[8];
		data[0] = handle;
		data[1] = name;
		data[2] = dataType;
		data[3] = format;
		data[4] = sourceField;
		Object[] values = new Object[items.size()];
		for (int i = 0; i < values.length; i++) {
			values[i] = getItemValue(i);
		}
		data[5] = values;
		data[6] = formulaText;
		data[7] = sourceIndex;
		if (handle != 0) {
			view.setDoorValues(0, handle, data);
		} else {
			handle = view.indexOfDoorValue(0, data);
		}
		return handle;
	}

	/** Removes the field's record from view's store. */
	public void release(SpreadsheetView view) {
		if (handle != 0) {
			view.removeRecord(0, handle);
			handle = 0;
		}
	}
}
