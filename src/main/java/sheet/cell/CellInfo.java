package sheet.cell;

import java.util.Hashtable;
import java.util.Vector;

/**
 * The grouping of a pivot cache field: the base field whose items are grouped, the group labels,
 * which label each base item falls under (given as a list, or as a numeric range cut into equal
 * steps), and the field that shows the groups.
 */
public class CellInfo {

	private int baseFieldIndex = -1;
	// the field that shows the groups; -1 while none does
	private int labelIndex = -1;
	private AttrValue[] items;
	private int[] itemRefs;
	private double[] range;
	private Hashtable groupMap;
	private int[] order;
	private Vector orderList;

	/** The grouping of a base field whose groups field labelIndex shows. */
	public CellInfo(int labelIndex) {
		this.labelIndex = labelIndex;
	}

	/**
	 * A discrete grouping of field base: refs[i] is the label (an index into values) of base item
	 * i, and groupMap maps a label key to the base items gathered under it.
	 */
	public CellInfo(int base, int[] refs, Object[] values, Hashtable groupMap) {
		this.baseFieldIndex = base;
		this.itemRefs = refs;
		this.items = toItems(values);
		this.groupMap = groupMap;
	}

	/** A numeric grouping of field base: range holds start, end and step. */
	public CellInfo(int base, double[] range, Object[] values) {
		this.baseFieldIndex = base;
		this.range = range;
		this.items = toItems(values);
	}

	private static AttrValue[] toItems(Object[] values) {
		if (values == null) {
			return new AttrValue[0];
		}
		AttrValue[] items = new AttrValue[values.length];
		for (int i = 0; i < values.length; i++) {
			items[i] = values[i] instanceof AttrValue ? (AttrValue) values[i]
					: new AttrValue(values[i] instanceof Number ? (short) 2 : (short) 4, values[i]);
		}
		return items;
	}

	public int getBaseFieldIndex() {
		return baseFieldIndex;
	}

	public void setBaseFieldIndex(int index) {
		this.baseFieldIndex = index;
	}

	public int getLabelIndex() {
		return labelIndex;
	}

	public void setLabelIndex(int index) {
		this.labelIndex = index;
	}

	/** The group labels. */
	public AttrValue[] getItems() {
		return items;
	}

	public void setItems(AttrValue[] items) {
		this.items = items;
	}

	public int[] getItemRefs() {
		return itemRefs;
	}

	public void setItemRefs(int[] refs) {
		this.itemRefs = refs;
	}

	/** Start, end and step of a numeric grouping, or null. */
	public double[] getRange() {
		return range;
	}

	public boolean isRange() {
		return range != null;
	}

	/**
	 * The label index that the value v of a base item falls under: for a numeric grouping its
	 * step, counted from the start and kept inside the labels.
	 */
	public int labelOf(int baseItem, Object v) {
		if (range != null) {
			if (!(v instanceof Number) || items.length == 0) {
				return -1;
			}
			double step = range[2] > 0 ? range[2] : 1;
			int k = (int) Math.floor((((Number) v).doubleValue() - range[0]) / step);
			return Math.max(0, Math.min(items.length - 1, k));
		}
		return itemRefs != null && baseItem >= 0 && baseItem < itemRefs.length ? itemRefs[baseItem] : -1;
	}

	public Hashtable getGroupMap() {
		return groupMap;
	}

	public int[] getOrder() {
		return order;
	}

	public void setOrder(int[] order) {
		this.order = order;
	}

	public Vector getOrderList() {
		return orderList;
	}

	public void setOrderList(Vector list) {
		this.orderList = list;
	}

	/** The label index of each base item, as FilterColumn reads the codes of a grouping. */
	public int[] getCodes() {
		return itemRefs;
	}

	/** Where each label's first base item stands among the base items. */
	public int[] getOffsets() {
		int[] offsets = new int[items.length];
		java.util.Arrays.fill(offsets, -1);
		if (itemRefs != null) {
			for (int i = 0; i < itemRefs.length; i++) {
				int k = itemRefs[i];
				if (k >= 0 && k < offsets.length && offsets[k] < 0) {
					offsets[k] = i;
				}
			}
		}
		return offsets;
	}

	public CellInfo copy() {
		CellInfo c = new CellInfo(labelIndex);
		c.baseFieldIndex = baseFieldIndex;
		c.items = items == null ? null : items.clone();
		c.itemRefs = itemRefs == null ? null : itemRefs.clone();
		c.range = range == null ? null : range.clone();
		c.groupMap = groupMap;
		c.order = order == null ? null : order.clone();
		c.orderList = orderList;
		return c;
	}
}
