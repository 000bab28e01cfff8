/*
 * BorderEdge is a stored record of flags, a level, a ranges array, extra and order values, and an
 * ordered list of RecordItem children kept in a SheetModel2. The row constructor loads the
 * children from the row ids in column 10, and save saves each child first so their ids can go into
 * that column. copy makes an unsaved duplicate with copied children, and the three-argument
 * constructor builds an edge around one new item. The first-item methods read and write only the
 * first child.
 */
package app.sheet.pivot.filter.border;

import emo.interfaces.spreadsheet.SheetModel2;

import java.util.Vector;

public class BorderEdge {
	private int parentId;
	private boolean visible;
	private boolean editable;
	private int level;
	private boolean hidden;
	private boolean locked;
	private boolean fixed;
	private int[] ranges;
	private boolean printable;
	private Vector items;

	private int extra;

	private int id;
	
	/**
	 * -1 until set or loaded from column 12.
	 */
	private int order = -1;
	
	public BorderEdge() {
	}

	/**
	 * <p>根据索引读取记录</p>
	 */
	public BorderEdge(int id, SheetModel2 fb) {
		Object[] fs = fb.getRow(id);
		this.id = id;
		// Besides column 10, only column 1 is optional; the other columns are cast as they are.
		if (fs[1] instanceof Integer)
			parentId = ((Integer) fs[1]).intValue();
		visible = ((Boolean) fs[2]).booleanValue();
		editable = ((Boolean) fs[3]).booleanValue();
		level = ((Integer) fs[4]).intValue();
		hidden = ((Boolean) fs[5]).booleanValue();
		locked = ((Boolean) fs[6]).booleanValue();
		fixed = ((Boolean) fs[7]).booleanValue();
		ranges = (int[]) fs[8];
		printable = ((Boolean) fs[9]).booleanValue();
		// A null column 10 leaves items null; otherwise children load in the stored id order.
		if (fs[10] != null) {
			int[] itemIds = (int[]) fs[10];
			items = new Vector();
			int i = 0, size = itemIds.length;
			while (i < size)
				items.add(new RecordItem(itemIds[i++], fb));
		}
		extra = ((Integer) fs[11]).intValue();
		order = ((Integer) fs[12]).intValue();
	}

	/**
	 * Precondition for the three first-item methods: items holds at least one RecordItem,
	 * otherwise the Vector access fails.
	 */
	public int getFirstItemId() {
		return ((RecordItem) items.get(0)).getValue();
	}

	public int[] getFirstItemRanges() {
		return ((RecordItem) items.get(0)).getRanges();
	}
	
	public void setFirstItemValue(int value) {
		((RecordItem) items.get(0)).setValue(value);
	}
	
	public int getParentId() {
		return parentId;
	}

	public void setParentId(int parentId) {
		this.parentId = parentId;
	}

	public boolean isVisible() {
		return visible;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public boolean isEditable() {
		return editable;
	}

	public void setEditable(boolean editable) {
		this.editable = editable;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public boolean isHidden() {
		return hidden;
	}

	public void setHidden(boolean hidden) {
		this.hidden = hidden;
	}

	public boolean isLocked() {
		return locked;
	}

	public void setLocked(boolean locked) {
		this.locked = locked;
	}

	public boolean isFixed() {
		return fixed;
	}

	public void setFixed(boolean fixed) {
		this.fixed = fixed;
	}

	public int[] getRanges() {
		return ranges;
	}

	public void setRanges(int[] ranges) {
		this.ranges = ranges;
	}

	public boolean isPrintable() {
		return printable;
	}

	public void setPrintable(boolean printable) {
		this.printable = printable;
	}

	public Vector getItems() {
		return items;
	}

	public void setItems(Vector items) {
		this.items = items;
	}

	public int getExtra() {
		return extra;
	}

	public void setExtra(int extra) {
		this.extra = extra;
	}

	public int getOrder() {
		return this.order;
	}
	public void setOrder(int _order) {
		this.order = _order;
	}

	/**
	 * Columns are 0 id, 1 parentId, 2 visible, 3 editable, 4 level, 5 hidden, 6 locked, 7 fixed, 8
	 * ranges, 9 printable, 10 child ids, 11 extra, 12 order; with id 0 the row is created and its
	 * id then written into column 0.
	 */
	public int save(SheetModel2 fb) {
		if (id != 0) {
			fb.setInt(id, 1, parentId);
			fb.setBoolean(id, 2, visible);
			fb.setBoolean(id, 3, editable);
			fb.setInt(id, 4, level);
			fb.setBoolean(id, 5, hidden);
			fb.setBoolean(id, 6, locked);
			fb.setBoolean(id, 7, fixed);
			fb.setValue(id, 8, ranges);
			fb.setBoolean(id, 9, printable);
			fb.setValue(id, 10, saveItems(fb));
			fb.setInt(id, 11, extra);
			fb.setInt(id, 12, order);
		} else {
			Object[] arr = new Object[] {id, parentId, visible, editable,
					level, hidden, locked, fixed, ranges, printable, saveItems(fb),
					extra, order};
			id = fb.indexOfAll(arr);
			fb.setInt(id, 0, id);
		}
		return id;
	}

	private int[] saveItems(SheetModel2 fb) {
		// Null and empty lists both store null, so an edge saved with no items reloads with items
		// null.
		if (items == null || items.isEmpty())
			return null;

		int i = 0, size = items.size();
		int[] ids = new int[size];
		while (i < size) {
			ids[i] = ((RecordItem) items.get(i)).save(fb);
			i++;
		}
		return ids;
	}

	public BorderEdge copy() {
		BorderEdge eb = new BorderEdge();
		eb.parentId = this.parentId;
		eb.visible = this.visible;
		eb.editable = this.editable;
		eb.level = this.level;
		eb.hidden = this.hidden;
		eb.locked = this.locked;
		eb.fixed = this.fixed;
		// The ranges array is shared with the source, unlike the children, which are copied one by
		// one.
		eb.ranges = this.ranges;
		eb.printable = this.printable;
		
		// items becomes an empty Vector when the source has none, so a copy's item list is never
		// null.
		Vector v = new Vector();
		if (this.items != null) {
			for (int i = 0; i < items.size(); i++) {
				v.add(((RecordItem) this.items.get(i)).copy());
			}
		}
		eb.items = v;
		
		eb.extra = this.extra;
		eb.order = this.order;
		
		return eb;
	}

	/**
	 * ranges and flag belong to the single item; the edge's own ranges stay null and its other
	 * fields keep their defaults.
	 */
	public BorderEdge(int value, int[] ranges, boolean flag) {
		RecordItem item = new RecordItem(value, ranges, flag);
		if (items == null)
			items = new Vector();
		this.items.add(item);
	}
}
