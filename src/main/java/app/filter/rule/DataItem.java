package app.filter.rule;

import app.filter.ui.FilterRule;
import sheet.cell.Expression;

import java.util.Arrays;
import java.util.Comparator;

/**
 * One field of a pivot table as its layout uses it: the source field it shows, its items in
 * display order, and the field's subtotal, sort, top-N, layout and number-format options.
 */
public class DataItem
{
	/** Subtotal function indexes (the order of FormulaEvaluator.summaryNames); 0 is the sum. */
	public static final int[] AUTO_SUBTOTAL = {0};

	private int index;
	private String name;
	private Expression source;
	private ConditionItem[] items;
	private int[] subtotals = AUTO_SUBTOTAL;
	private boolean autoSubtotal = true;
	// 0 manual, 1 ascending, 2 descending
	private int sortMode;
	// 0 sorts by the item values, k > 0 by the k-th data field
	private int sortFieldIndex;
	private boolean topShown;
	private boolean showLargest = true;
	private int topCount = 10;
	private int topFieldIndex = -1;
	private boolean tabularForm;
	private boolean subtotalAtTop = true;
	private boolean blankLineAfterItem;
	private boolean pageBreakAfterItem;
	private boolean keepEmpty;
	private boolean repeatLabels;
	private boolean singleSelect;
	private boolean expandedByDefault = true;
	private boolean expandable = true;
	private boolean locked;
	private int weight;
	private String label;
	private int[] defaultIndices = new int[0];
	// filter rules by kind: 4 top/percent, 6 condition
	private final FilterRule[] filterRules = new FilterRule[8];

	/**
	 * A field over the source field at index; its items start as the source's items in cache order.
	 */
	public DataItem(int index, Expression source)
	{
		this.index = index;
		this.source = source;
		int count = source != null && source.getItems() != null ? source.getItems().size() : 0;
		this.items = new ConditionItem[count];
		for (int i = 0; i < count; i++) {
			this.items[i] = new ConditionItem(i);
		}
	}

	public int getIndex() {
		return index;
	}

	public Expression getSource() {
		return source;
	}

	/**
	 * A field with no column in the source cache (a calculated field) has no items of its own to
	 * lay out, sort or filter.
	 */
	public boolean isCached() {
		return source != null && source.isCalculatedField();
	}

	/** The shown name: the name given to the field, else its source field's name. */
	public String getName() {
		return name != null ? name : getFieldName();
	}

	public void setName(String name) {
		this.name = name == null || name.equals(getFieldName()) ? null : name;
	}

	/** The name of the source field. */
	public String getFieldName() {
		return source != null ? source.getName() : "";
	}

	public ConditionItem[] getItems() {
		return items;
	}

	/** Adds the item value (an item index of the source field) at position of the item order. */
	public void insertItem(int value, int position) {
		ConditionItem[] grown = new ConditionItem[items.length + 1];
		position = Math.max(0, Math.min(position, items.length));
		System.arraycopy(items, 0, grown, 0, position);
		grown[position] = new ConditionItem(value);
		System.arraycopy(items, position, grown, position + 1, items.length - position);
		items = grown;
	}

	/** Collapses or expands the item value; false when the field has no such item. */
	public boolean toggleCollapsed(int value) {
		for (ConditionItem item : items) {
			if (item.getValue() == value) {
				item.setFlagB(!item.isCollapsed());
				return true;
			}
		}
		return false;
	}

	public int[] getSubtotals() {
		return subtotals;
	}

	/** Custom subtotals; an empty array means none. */
	public void setSubtotals(int[] subtotals) {
		this.subtotals = subtotals;
		this.autoSubtotal = false;
	}

	public boolean isAutoSubtotal() {
		return autoSubtotal;
	}

	public void setAutoSubtotal() {
		this.subtotals = AUTO_SUBTOTAL;
		this.autoSubtotal = true;
	}

	public int getSortMode() {
		return sortMode;
	}

	public void setSortMode(int mode) {
		this.sortMode = mode;
	}

	public int getSortFieldIndex() {
		return sortFieldIndex;
	}

	public void setSortFieldIndex(int index) {
		this.sortFieldIndex = index;
	}

	/**
	 * Orders the items by their own values, ascending for sort mode 1 and descending for 2; numbers
	 * come before text, and text compares without case. Manual mode keeps the order.
	 */
	public void applySort() {
		if (sortMode == 0 || source == null || items.length < 2) {
			return;
		}
		final boolean descending = sortMode == 2;
		Arrays.sort(items, new Comparator<ConditionItem>() {
			public int compare(ConditionItem a, ConditionItem b) {
				int c = compareValues(source.getItemValue(a.getValue()), source.getItemValue(b.getValue()));
				return descending ? -c : c;
			}
		});
	}

	static int compareValues(Object a, Object b) {
		if (a instanceof Number && b instanceof Number) {
			return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
		}
		if (a instanceof Number) {
			return -1;
		}
		if (b instanceof Number) {
			return 1;
		}
		String sa = a == null ? "" : a.toString();
		String sb = b == null ? "" : b.toString();
		return sa.compareToIgnoreCase(sb);
	}

	public boolean isTopShown() {
		return topShown;
	}

	public void setTopShown(boolean shown) {
		this.topShown = shown;
	}

	public boolean isShowLargest() {
		return showLargest;
	}

	/** Choosing largest or smallest turns the top-N display on. */
	public void setShowLargest(boolean largest) {
		this.showLargest = largest;
		this.topShown = true;
	}

	public int getTopCount() {
		return topCount;
	}

	public void setTopCount(int count) {
		this.topCount = count;
	}

	public int getTopFieldIndex() {
		return topFieldIndex;
	}

	public void setTopFieldIndex(int index) {
		this.topFieldIndex = index;
	}

	public boolean isTabularForm() {
		return tabularForm;
	}

	public void setTabularForm(boolean tabular) {
		this.tabularForm = tabular;
	}

	public boolean isCompact() {
		return !tabularForm;
	}

	public boolean isSubtotalAtTop() {
		return subtotalAtTop;
	}

	public void setSubtotalAtTop(boolean top) {
		this.subtotalAtTop = top;
	}

	public boolean isBlankLineAfterItem() {
		return blankLineAfterItem;
	}

	public void setBlankLineAfterItem(boolean blank) {
		this.blankLineAfterItem = blank;
	}

	public boolean isPageBreakAfterItem() {
		return pageBreakAfterItem;
	}

	public void setPageBreakAfterItem(boolean pageBreak) {
		this.pageBreakAfterItem = pageBreak;
	}

	public boolean isKeepEmpty() {
		return keepEmpty;
	}

	public boolean isRepeatLabels() {
		return repeatLabels;
	}

	public boolean isSingleSelect() {
		return singleSelect;
	}

	public boolean isExpandedByDefault() {
		return expandedByDefault;
	}

	public boolean isExpandable() {
		return expandable;
	}

	public boolean isLocked() {
		return locked;
	}

	public int[] getDefaultIndices() {
		return defaultIndices;
	}

	/**
	 * Whether the field filters its items: a filter rule, or with includeHidden also an item
	 * hidden by hand.
	 */
	public boolean hasFilters(boolean includeHidden) {
		for (FilterRule rule : filterRules) {
			if (rule != null) {
				return true;
			}
		}
		if (includeHidden) {
			for (ConditionItem item : items) {
				if (item.isHidden()) {
					return true;
				}
			}
		}
		return false;
	}

	public FilterRule getFilterRule(int kind) {
		return kind >= 0 && kind < filterRules.length ? filterRules[kind] : null;
	}

	public void setFilterRule(int kind, FilterRule rule) {
		filterRules[kind] = rule;
	}

	/** The number-format type of the field's values. */
	public int getWeight() {
		return weight;
	}

	/** The number-format pattern of the field's values, null when the field keeps the source's. */
	public String getLabel() {
		return label;
	}

	public boolean hasNumberFormat() {
		return label != null;
	}

	public void setWeightAndLabel(int weight, String label) {
		this.weight = weight;
		this.label = label;
	}

}
