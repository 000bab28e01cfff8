package app.sheet.filter;

import app.edit.undo.EditRecorder;
import app.filter.rule.CellAnchor;
import app.filter.ui.RangeBinding;
import app.pivot.FormulaEvaluator;
import app.pivot.PivotStyleManager;
import app.pivot.ViewEdit;
import app.pivot.style.PivotTableStyle;
import app.sheet.filter2.Binding;
import app.sheet.filter2.FilterColumn;
import app.sheet.filter2.FormulaToken;
import app.sheet.filter2.ItemFlags;
import app.sheet.filter2.Ref;
import app.sheet.filter2.Series;
import game.commonkit.BitUtil;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.system.AppContext2;
import java.util.Iterator;
import java.util.Vector;

/**
 * Holds a filter/pivot layout's flags, fields, axis items, series and bindings, persisted as one
 * 25-slot model record whose index is kept in layoutMode.
 */
public class CellRangeResolver {

	AppContext2 context2;
	private int layoutMode;
	boolean cyclic;

	private boolean changed2;
	private boolean hidden;
	private boolean dirty10;
	private boolean changed3;
	private boolean expanded;
	private boolean dirty2 = true;
	private boolean active = true;
	private boolean checkable = true;
	private boolean showHidden = true;
	private boolean showGrid = true;
	private int anchorIndex = -1;
	private boolean grouped2 = true;
	private String label;
	private boolean dirty3 = true;
	private boolean autoResize = true;
	private boolean allowCycles;
	private Object value;
	private String caption;
	private boolean active2;
	private boolean ascending;
	private boolean expanded2;
	private boolean pendingRefresh;
	private boolean autoSize = true;
	private boolean inverted2;
	private boolean autoFilter;
	private String hint;
	private boolean done = true;
	private boolean ended = true;
	private boolean collapsed;
	private boolean cleared;
	private boolean closed;
	private boolean editable = true;
	private boolean dropped;
	private boolean autoFit = true;
	private boolean enabled = true;
	private boolean checked;
	private boolean dirtyFlag;
	private boolean autoExpand = true;
	private boolean autoCollapse = true;
	private boolean ready3 = true;
	private boolean autoRecalc = true;
	private boolean collapsed2;
	private boolean extended;
	private boolean ordered = true;
	private boolean dirtyCache = true;
	private boolean expanding;
	private boolean compact;
	private boolean autoFormat = true;
	private boolean filtered2 = false;
	private int filterMode = -1;
	private int count2;

	private Vector columnItems = new Vector<>();
	private Vector rowItems = new Vector<>();
	private Vector rows = new Vector<>();
	private Vector refs = new Vector<>();
	private Vector arrows = new Vector<>();
	private Vector cacheVector;

	private FormulaToken[][] cellGridCopy;
	private FormulaToken[][] cellGridLast;
	private Object cellValue = "";
	private int countPrimary;
	private int countSecondary;
	private String columnLabel;
	private String description;

	private FormulaEvaluator context4;

	private PivotTable owner3;

	private PivotTableStyle cache;

	private Vector formulaRows;

	private int[] rowIndexes;

	private int levelLimit = 2;

	/**
	 * 功能：替换绑定列表，并记录撤销信息
	 */
	public void setChildren(Vector v, EditRecorder recorder) {
		// The undo snapshot deep-copies every current binding so later edits to them do not alter
		// the undo state. A null list is recorded as null rather than as an empty list, letting
		// undo restore the null.
		if (recorder != null) {
			Vector data = new Vector();
			if (formulaRows != null)
				for (int i = 0, size = formulaRows.size(); i < size; i++) {
					data.add(((Binding) formulaRows.get(i)).copy());
				}
			if (context4 != null)
				recorder.addEdit(new ViewEdit(context4, formulaRows == null ? null : data));
		}
		// The new list is stored by reference, so the caller's Vector becomes the live list.
		formulaRows = v;
	}

	/**
	 * 功能：添加绑定，并记录撤销信息
	 */
	public void addChild(Binding item, EditRecorder recorder) {
		// The snapshot is taken before the add, so undo restores the list without the new item.
		if (recorder != null && context4 != null) {
			Vector data = new Vector();
			if (formulaRows != null)
				for (int i = 0, size = formulaRows.size(); i < size; i++) {
					data.add(((Binding) formulaRows.get(i)).copy());
				}
			recorder.addEdit(new ViewEdit(context4, formulaRows == null ? null : data));
		}
		if (formulaRows == null)
			formulaRows = new Vector();
		formulaRows.add(item);
	}

	/**
	 * 功能：保存
	 */
	public int save(SheetModel2 model) {
		// layoutMode 0 means the object has no record yet; it doubles as the record index once
		// saved, and flush resets it to 0.
		if (layoutMode == 0) {
			Object[] data = new Object[25];
			data[0] = layoutMode;
			data[1] = Long.valueOf(packFlags());
			data[2] = Integer.valueOf(filterMode);
			data[3] = columnLabel;
			data[4] = label;
			data[5] = Integer.valueOf(anchorIndex);
			data[6] = value;
			data[7] = caption;
			data[8] = Integer.valueOf(count2);
			data[9] = cellValue;
			data[10] = hint;
			data[11] = Integer.valueOf(borderStyle);
			data[12] = description;
			data[13] = saveChildIds(model);
			data[14] = saveConnectorIds();
			data[15] = saveLinkIds(true);
			data[16] = saveLinkIds(false);
			data[17] = saveArrowIds(model);
			data[19] = cache != null ? cache.getName() : null;
			data[20] = saveItemIds(model);
			data[21] = cellGridCopy;
			data[22] = countPrimary;
			data[23] = cellGridLast;
			data[24] = countSecondary;
			// The first save creates the record, then writes the returned index into slot 0 so the
			// record can later be located by its own id; later saves overwrite slots in place.
			layoutMode = model.addRecord(data);
			model.setInt(layoutMode, 0, layoutMode);
		} else {
			model.setObject(layoutMode, 1, Long.valueOf(packFlags()));
			model.setInt(layoutMode, 2, filterMode);
			model.setObject(layoutMode, 3, columnLabel);
			model.setObject(layoutMode, 4, label);
			model.setInt(layoutMode, 5, anchorIndex);
			model.setObject(layoutMode, 6, value);
			model.setObject(layoutMode, 7, caption);
			// An unset count2 of -1 is written as 127, and the record-loading constructor maps 127
			// back to -1. The first-save branch stores count2 unchanged, so -1 only round-trips
			// through this update path.
			model.setInt(layoutMode, 8, count2 == -1 ? 127 : count2);
			model.setObject(layoutMode, 9, cellValue);
			model.setObject(layoutMode, 10, hint);
			model.setInt(layoutMode, 11, borderStyle);
			model.setObject(layoutMode, 12, description);
			model.setObject(layoutMode, 13, saveChildIds(model));
			model.setObject(layoutMode, 14, saveConnectorIds());
			model.setObject(layoutMode, 15, saveLinkIds(true));
			model.setObject(layoutMode, 16, saveLinkIds(false));
			model.setObject(layoutMode, 17, saveArrowIds(model));
			// Slot 18 has no field here; the update path clears it, and the first save leaves it
			// null.
			model.setObject(layoutMode, 18, null);
			model.setObject(layoutMode, 19, cache != null ? cache.getName() : null);
			model.setObject(layoutMode, 20, saveItemIds(model));
			model.setObject(layoutMode, 21, cellGridCopy);
			model.setInt(layoutMode, 22, countPrimary);
			model.setObject(layoutMode, 23, cellGridLast);
			model.setInt(layoutMode, 24, countSecondary);
		}
		return layoutMode;
	}

	private int[] saveChildIds(SheetModel2 model) {
		int size = rows.size();
		int[] arr = new int[size];
		for (int i = 0; i < size; i++) {
			arr[i] = ((FilterColumn) rows.get(i)).save(model);
		}
		return arr;
	}

	/**
	 * Returns null rather than an empty array when there is nothing to store; the loader treats a
	 * non-int[][] slot as "no refs".
	 */
	private int[][] saveConnectorIds() {
		if (refs.isEmpty())
			return null;
		int size = refs.size();
		int[][] arr = new int[size][];
		for (int i = 0; i < size; i++) {
			arr[i] = ((Ref) refs.get(i)).toArray();
		}
		return arr;
	}

	private int[] saveLinkIds(boolean vertical) {
		Vector items = vertical ? columnItems : rowItems;
		if (items.isEmpty())
			return null;
		int size = items.size();
		int[] arr = new int[size];
		for (int i = 0; i < size; i++) {
			// Stores each item's index, which the loader reads back as a position in rows; -2
			// marks the series placeholder.
			arr[i] = ((FilterColumn) items.get(i)).findIndex();
		}
		return arr;
	}

	private int[] saveArrowIds(SheetModel2 model) {
		if (arrows.isEmpty())
			return null;
		int size = arrows.size();
		int[] arr = new int[size];
		for (int i = 0; i < size; i++) {
			arr[i] = ((Series) arrows.get(i)).save(model);
		}
		return arr;
	}

	private int[] saveItemIds(SheetModel2 model) {
		if (formulaRows == null || formulaRows.isEmpty())
			return null;
		int size = formulaRows.size();
		int[] arr = new int[size];
		for (int i = 0; i < size; i++) {
			arr[i] = ((Binding) formulaRows.get(i)).save(model);
		}
		return arr;
	}

	/**
	 * Restores an object from a record written by save; slot order must match save exactly, and
	 * slot 13 must hold an int[] (an empty array gives no fields).
	 */
	public CellRangeResolver(int i, SheetModel2 model, CellAnchor rule, PivotStyleManager context3) {
		context2 = model.getBook().getAppContext();
		owner3 = rule.getPivotTable();
		Object[] obj = model.getRecord(i);
		layoutMode = i;

		// Bit positions must stay in step with packFlags; moving one bit silently swaps two
		// settings in stored files.
		long flags = ((Long) obj[1]).longValue();
		int j;

		changed2 = BitUtil.getLongBit(flags, 0);
		hidden = BitUtil.getLongBit(flags, 1);
		dirty10 = BitUtil.getLongBit(flags, 2);
		changed3 = BitUtil.getLongBit(flags, 3);
		expanded = BitUtil.getLongBit(flags, 4);
		dirty2 = BitUtil.getLongBit(flags, 5);
		active = BitUtil.getLongBit(flags, 6);
		checkable = BitUtil.getLongBit(flags, 7);
		showHidden = BitUtil.getLongBit(flags, 8);
		grouped2 = BitUtil.getLongBit(flags, 9);
		dirty3 = BitUtil.getLongBit(flags, 10);
		autoResize = BitUtil.getLongBit(flags, 11);
		allowCycles = BitUtil.getLongBit(flags, 12);
		showGrid = BitUtil.getLongBit(flags, 13);
		ascending = BitUtil.getLongBit(flags, 14);
		active2 = BitUtil.getLongBit(flags, 15);
		expanded2 = BitUtil.getLongBit(flags, 16);
		pendingRefresh = BitUtil.getLongBit(flags, 17);
		autoSize = BitUtil.getLongBit(flags, 18);
		inverted2 = BitUtil.getLongBit(flags, 19);
		autoFilter = BitUtil.getLongBit(flags, 20);
		done = BitUtil.getLongBit(flags, 21);
		ended = BitUtil.getLongBit(flags, 22);
		collapsed = BitUtil.getLongBit(flags, 23);
		cleared = BitUtil.getLongBit(flags, 24);
		closed = BitUtil.getLongBit(flags, 25);
		editable = BitUtil.getLongBit(flags, 26);
		dropped = BitUtil.getLongBit(flags, 27);
		autoFit = BitUtil.getLongBit(flags, 28);
		enabled = BitUtil.getLongBit(flags, 29);
		dirtyFlag = BitUtil.getLongBit(flags, 30);
		checked = BitUtil.getLongBit(flags, 31);
		autoExpand = BitUtil.getLongBit(flags, 32);
		autoCollapse = BitUtil.getLongBit(flags, 33);
		ready3 = BitUtil.getLongBit(flags, 34);
		autoRecalc = BitUtil.getLongBit(flags, 35);
		collapsed2 = BitUtil.getLongBit(flags, 36);
		ordered = BitUtil.getLongBit(flags, 37);
		dirtyCache = BitUtil.getLongBit(flags, 38);
		expanding = BitUtil.getLongBit(flags, 39);
		compact = BitUtil.getLongBit(flags, 40);
		autoFormat = BitUtil.getLongBit(flags, 41);
		filtered2 = BitUtil.getLongBit(flags, 42);

		if (obj[2] instanceof Integer)
			filterMode = ((Integer) obj[2]).intValue();
		if (obj[3] instanceof String)
			columnLabel = (String) obj[3];
		if (obj[4] instanceof String)
			label = (String) obj[4];
		if (obj[5] instanceof Integer)
			anchorIndex = ((Integer) obj[5]).intValue();
		if (obj[6] instanceof String)
			value = (String) obj[6];
		if (obj[7] instanceof String)
			caption = (String) obj[7];
		// 127 is the stored marker for count2 = -1, the inverse of the mapping in save.
		if (obj[8] instanceof Integer)
			count2 = ((Integer) obj[8]).intValue() == 127 ? -1 : ((Integer) obj[8]).intValue();
		if (obj[9] instanceof String)
			cellValue = (String) obj[9];
		// Slot 10 is cast without a type check, so a non-String value there throws
		// ClassCastException.
		hint = (String) obj[10];
		if (obj[11] instanceof Integer)
			borderStyle = ((Integer) obj[11]).intValue();
		if (obj[12] instanceof String)
			description = (String) obj[12];

		int[] list = (int[]) obj[13];
		for (j = 0; j < list.length; j++) {
			rows.add(new FilterColumn(list[j], model, this, j));
			if (rule.getPivotTable().getField(j).getItems() != null) {
				((FilterColumn) rows.get(j)).setShowItems(false);
				((FilterColumn) rows.get(j)).setCustomFilter(false);
				((FilterColumn) rows.get(j)).setTopFilter(false);
			}
		}

		if (obj[14] instanceof int[][]) {
			int[][] mm = (int[][]) obj[14];

			for (int k = 0; k < mm.length; k++)
				refs.add(new Ref(mm[k], this));

			// If a non-pending ref field has two or more selected items, it is marked pending. The
			// cnt < 2 guard stops counting once that happens, so the loop breaks at the second
			// selection.
			for (int k = 0; k < mm.length; k++) {
				FilterColumn attr = ((Ref) refs.get(k)).getAttr();
				boolean valid = attr.isPending();
				Vector condList = attr.getItems();
				if (!valid) {
					for (int cnt = 0, m = 0; m < condList.size(); m++) {
						if (!valid && cnt < 2 && ((ItemFlags) condList.get(m)).isSelected())
							cnt++;
						if (!valid && cnt > 1) {
							attr.setPending(true);
							break;
						}
					}
				}
			}
		}

		// With at most one series, cycling is disabled whatever bit 12 held.
		if (obj[17] instanceof int[]) {
			int[] series = (int[]) obj[17];
			int sz = series.length;
			if (sz <= 1)
				allowCycles = false;
			for (int k = 0; k < sz; k++)
				arrows.add(new Series(series[k], model, this));
		}

		// Must run after arrows are loaded: getTopN is a 1-based series index, so topN = 3 refers
		// to arrows.get(2), and 0 means no sort-by-series.
		for (int k = 0; k < rows.size(); k++) {
			FilterColumn column = (FilterColumn) rows.get(k);
			int sortSeriesIndex = column.getTopN();
			if (sortSeriesIndex > 0 && column.getSortType() != 0) {
				int sortColumn = ((Series) arrows.get(sortSeriesIndex - 1)).getAttr().findIndex();
				RangeBinding sortState = new RangeBinding();
				sortState.setCondition(column);
				sortState.setCells(new int[] { sortColumn, sortSeriesIndex - 1 });
				column.setSortInfo(sortState);
			}
		}

		if (obj[15] instanceof int[]) {
			int[] mm = (int[]) obj[15];
			for (int k = 0, n = mm.length; k < n; k++) {
				// -2 marks the placeholder item that stands for the series list rather than a
				// field; any other value is an index into rows.
				if (mm[k] != -2) {
					FilterColumn attr = (FilterColumn) rows.get(mm[k]);
					columnItems.add(attr);
				} else {
					columnItems.add(new FilterColumn(arrows));
				}
			}
		}
		if (obj[16] instanceof int[]) {
			int[] mm = (int[]) obj[16];
			for (int k = 0, n = mm.length; k < n; k++) {
				if (mm[k] != -2) {
					FilterColumn attr = (FilterColumn) rows.get(mm[k]);
					rowItems.add(attr);
				} else {
					rowItems.add(new FilterColumn(arrows));
				}
			}
		}

		// Records with 19 or fewer slots get the "none" style and have ordered and dirtyCache
		// forced on; otherwise a missing or unknown style name falls back to getStyle(null).
		if (obj.length > 19) {
			if (obj[19] instanceof String) {
				cache = context3.getStyle((String) obj[19]);
			}
			if (obj[19] == null || cache == null) {
				cache = context3.getStyle(null);
			}

		} else {
			cache = context3.getNoneStyle();
			ordered = true;
			dirtyCache = true;
		}

		if (obj.length > 20) {
			if (obj[20] != null) {
				int[] in = (int[]) obj[20];
				formulaRows = new Vector();
				for (int k = 0, n = in.length; k < n; k++) {
					formulaRows.add(new Binding(in[k], model));
				}
			}
		}
		// Repeats the context lookup from the top of the constructor, so context2 ends with the
		// same value either way.
		context2 = model.getBook().getAppContext();
	}

	/**
	 * 功能：构造函数
	 */
	public CellRangeResolver(int index, SheetModel2 model, PivotTable parent, PivotTableStyle view) {
		context2 = model.getBook().getAppContext();
		owner3 = parent;
		this.cache = view;
		Object[] obj = model.getRecord(index);
		int j;
		int[] rowList = (int[]) obj[5];

		for (j = 0; j < rowList.length; j++) {
			int u = rowList[j];
			FilterColumn attr = new FilterColumn(u, model, this, parent, j);
			rows.add(attr);
		}

		int size = rows.size();
		// 把序号小于 256 的字段移到序号不小于 256 的字段之前，order 记录各位置原来的下标
		int[] order = new int[size];
		for (int k = 0; k < size; k++) {
			order[k] = k;
			if (((FilterColumn) rows.get(k)).getSourceIndex() >= 256) {
				for (int n = k + 1; n < size; n++) {
					if (((FilterColumn) rows.get(n)).findIndex() < 256) {
						order[k] = n;
						order[k + 1] = k;
						FilterColumn attr = (FilterColumn) rows.remove(n);
						rows.add(k, attr);
						k++;
					}
				}
			}
		}

		if (obj[4] instanceof int[]) {
			int targets[] = (int[]) obj[4];
			for (int k = 0; k < targets.length; k++) {
				// Each matching field becomes a series, so a target that matches several fields
				// adds several series; a target with no match adds none.
				for (int n = rows.size(); n-- > 0;) {
					FilterColumn attr = (FilterColumn) rows.get(n);
					if (attr.getSourceIndex() == targets[k]) {
						Series ms = new Series(attr, true);
						assignUniqueName(ms);
						arrows.add(ms);
					}
				}
			}
			if (obj.length > 15 && obj[15] instanceof Integer) {
				Object o = model.getRecord(((Integer) obj[15]).intValue());
				if (o != null) {
					Object[] meaning = (Object[]) o;
					String[] vv = (String[]) meaning[1];
					int[] ww = (int[]) meaning[2];
					int[] ii = (int[]) meaning[3];
					String[] jj = (String[]) meaning[4];
					int[] dd = null;
					int[] ss = null;
					int[] nn = null;
					int[] kk = null;
					String[] cc = null;

					if (meaning.length > 5)
						label = (String) meaning[5];
					if (meaning.length > 6)
						dd = (int[]) meaning[6];
					if (meaning.length > 7)
						ss = (int[]) meaning[7];
					if (meaning.length > 8)
						nn = (int[]) meaning[8];
					if (meaning.length > 9)
						kk = (int[]) meaning[9];
					if (meaning.length > 10)
						cc = (String[]) meaning[10];

					// The name/state arrays in the meaning record are parallel to arrows and must
					// be at least as long. Optional slots 9 and 10, when present, override the
					// column and label set from slots 3 and 4.
					for (int n = arrows.size(); n-- > 0;) {

						Series ms = (Series) arrows.get(n);
						ms.setName(vv[n]);
						ms.setState(ww[n]);
						ms.setColumn(ii[n]);
						ms.setLabel(jj[n]);
						if (dd != null)
							ms.setRow(dd[n]);
						if (ss != null)
							ms.setStart(ss[n]);
						if (nn != null)
							ms.setEnd(nn[n]);
						if (kk != null)
							ms.setColumn(kk[n]);
						if (cc != null)
							ms.setLabel(cc[n]);
					}
				}
			}
		}

		if (obj[1] instanceof int[]) {
			int targets[] = (int[]) obj[1];
			for (int k = 0; k < targets.length; k++) {
				int u = targets[k];
				for (int n = rows.size(); n-- > 0;) {
					FilterColumn attr = (FilterColumn) rows.get(n);
					if (attr.getSourceIndex() == u) {
						refs.add(new Ref(attr, true));
						break;
					}
				}
			}
		}

		if (obj[2] instanceof int[]) {
			int vv[] = (int[]) obj[2];
			for (int k = 0; k < vv.length; k++) {
				int u = vv[k];
				// -1 stands for the series placeholder; placing it on the column axis enables
				// cycling, but placing it on the row axis does not.
				if (u != -1) {
					for (int n = rows.size(); n-- > 0;) {
						FilterColumn attr = (FilterColumn) rows.get(n);
						if (attr.getSourceIndex() == u) {
							columnItems.add(attr);
							attr.setType(2);
						}
					}
				} else {
					columnItems.add(new FilterColumn(arrows));
					allowCycles = true;
				}
			}
		}
		if (obj[3] instanceof int[]) {
			int vv[] = (int[]) obj[3];
			for (int k = 0; k < vv.length; k++) {
				int u = vv[k];
				if (u != -1) {
					for (int n = rows.size(); n-- > 0;) {
						FilterColumn attr = (FilterColumn) rows.get(n);
						if (attr.getSourceIndex() == u) {
							rowItems.add(attr);
							attr.setType(3);
						}
					}
				} else {
					rowItems.add(new FilterColumn(arrows));
				}
			}
		}

		// Bit 7 is stored inverted relative to collapsed, and bit 14 goes to the parent's compact
		// setting rather than to a field here.
		int properties = ((Integer) obj[6]).intValue();
		active = BitUtil.getIntBit(properties, 0);
		checkable = BitUtil.getIntBit(properties, 1);
		showHidden = BitUtil.getIntBit(properties, 2);
		closed = BitUtil.getIntBit(properties, 3);
		inverted2 = BitUtil.getIntBit(properties, 4);
		autoRecalc = BitUtil.getIntBit(properties, 5);
		autoSize = BitUtil.getIntBit(properties, 6);
		collapsed = !BitUtil.getIntBit(properties, 7);
		dropped = BitUtil.getIntBit(properties, 8);
		enabled = BitUtil.getIntBit(properties, 9);
		active2 = BitUtil.getIntBit(properties, 10);
		showGrid = BitUtil.getIntBit(properties, 13);
		parent.setCompact(BitUtil.getIntBit(properties, 14));

		autoFilter = BitUtil.getIntBit(properties, 20);
		autoResize = BitUtil.getIntBit(properties, 21);
		editable = BitUtil.getIntBit(properties, 22);

		autoFit = BitUtil.getIntBit(properties, 24);
		expanded2 = BitUtil.getIntBit(properties, 25);
		pendingRefresh = BitUtil.getIntBit(properties, 26);

		ascending = BitUtil.getIntBit(properties, 28);

		cleared = BitUtil.getIntBit(properties, 29);

		borderStyle = ((Integer) obj[7]).intValue();
		value = obj[8];
		cellValue = obj[9];
		hint = (String) obj[11];

		if (obj[12] instanceof Integer) {
			Object[] o = model.getRecord(((Integer) obj[12]).intValue());
			if (o != null) {
				Object[][] itemNames = new Object[o.length][];
				for (int k = o.length; k-- > 0;) {
					itemNames[k] = (Object[]) o[k];
					for (int n = itemNames.length; n-- > 0;) {
						if (itemNames[n] != null) {
							((FilterColumn) rows.get(order[k])).getItem(n).setName(itemNames[n].toString());
						}
					}
				}
			}
		}
		if (obj.length > 18) {
			if (obj[18] instanceof Boolean)
				extended = ((Boolean) obj[18]).booleanValue();
		}
		if (obj.length > 19) {
			if (obj[19] instanceof Integer)
				count2 = ((Integer) obj[19]).intValue() - 1;
		}
		if (obj.length > 20) {
			if (obj[20] instanceof Integer)
				parent.setTableIndex(((Integer) obj[20]).intValue());
		}
		// Fields that came out of loading with no item list are rebuilt so later code can index
		// their items.
		for (int k = rowList.length; k-- > 0;) {
			if (((FilterColumn) rows.get(k)).getItems() == null) {
				((FilterColumn) rows.get(k)).rebuild();
			}
		}
	}

	private int borderStyle;

	/**
	 * 功能：释放已保存的记录
	 */
	public void flush(SheetModel2 model) {
		if (layoutMode == 0) {
			return;
		}
		Iterator it = rows.iterator();
		while (it.hasNext()) {
			((FilterColumn) it.next()).releaseRecord(model);
		}

		if (arrows.size() > 0) {
			it = arrows.iterator();
			while (it.hasNext()) {
				((Series) it.next()).release(model);
			}
		}
		model.removeRecord(layoutMode);
		layoutMode = 0;
	}
}
