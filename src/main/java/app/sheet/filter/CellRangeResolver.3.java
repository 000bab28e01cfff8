package app.sheet.filter;

import app.pivot.FormulaEvaluator;
import sheet.cell.CellLink;
import sheet.cell.Expression;
import app.sheet.filter2.FilterColumn;
import app.sheet.filter2.FormulaToken;
import app.sheet.filter2.ItemFlags;
import app.sheet.filter2.Series;
import app.format2.IntList;
import emo.system.AppContext2;
import java.util.HashMap;
import java.util.Vector;

// One of eight parts of CellRangeResolver. It covers the item counts,
// the slot building for the primary and secondary filter columns, and the recursive
// layout of filter items into cells. Members declared in other parts:
//   public PivotTable getOwner2()
//   public void setFocusIndex(int focusIndex)
//   public boolean hasMultipleEntries()
//   public int[] getStyleIndexes(int index)
//   public int[] collectGroupRows(int index)
//   public boolean isHidden()
//   private boolean matchesReference(FilterColumn column, Expression expression, int[] indexes, ItemFlags item)
//   private void addSortedEntries(int index, int[] indexes, int index2, ItemFlags item, boolean flag, int[] indexes2)
//   private int[] filterByType(int[] indexes, int index, ItemFlags item, int[] indexes2)
//   private ItemFlags[] sortByValue(ItemFlags[] items, int[] indexes, FilterColumn column)
//   private int[] processRange(Vector list, int[] indexes, int depth, boolean forced, boolean emit, int ordinal)
//   private void addEntry(int index, int index2, int index3, byte kind, int index4, int[] indexes)
//   private void putEntry(int index, int index2, int index3, byte kind, int index4, int[] indexes, boolean flag)
//   public boolean allCellsFree(boolean flag)
//   public boolean hasSourceId()
public class CellRangeResolver
{
	private boolean refreshPending;
	private boolean showGrandRows = true;
	private boolean showGrandColumns = true;
	private boolean autoFormat = true;
	private boolean allowCycles;
	private Vector rows = new Vector();
	private Vector columnItems = new Vector();
	private Vector rowItems = new Vector();
	private Vector arrows = new Vector();
	private boolean layoutDirty;
	private Vector pageItems;
	private boolean preserveFormatting = true;
	private boolean compactMode;
	AppContext2 appContext;
	private Vector formulaRows;
	private Vector colGroups;
	private Vector cache2;
	private HashMap indexCache = new HashMap();
	private ItemFlags[] generator;
	private double[] painter2;
	boolean cyclic;
	private int[] rowIndexes;
	private int[] colIndexes;
	private int[] ids;
	private FormulaToken[][] cellGrid;
	private FormulaToken[][] cellGridCopy;
	private int countPrimary;
	private int colCount2;
	private FormulaToken[][] cellGridLast;
	private int countSecondary;
	private int colCount;
	private int count;
	private FormulaEvaluator context4;
	private IntList painter;

	public int getCountPrimary() {
		return countPrimary;
	}

	/**
	 * 未被完全过滤的主字段个数
	 */
	public int getTotalPrimary()
	{
		return colCount2;
	}

	/**
	 * 未被完全过滤的次字段个数
	 */
	public int getTotalSecondary()
	{
		return colCount;
	}

	/**
	 * 次字段生成的元素个数
	 */
	public int getCountSecondary()
	{
		return countSecondary;
	}

	/**
	 * 构建主字段的单元格槽位
	 */
	private void buildPrimarySlots()
	{
		int size = this.columnItems.size();
		if (size == 0) {
			this.countPrimary = 0;
			this.colCount2 = 0;
			this.formulaRows.add(new FormulaToken(false));
			this.cellGridCopy = null;
			this.colIndexes = null;
			return;
		}
		
		this.countPrimary = 0;
		
		for (int i = 0; i < size; i++)
		{
			FilterColumn column = (FilterColumn)this.columnItems.get(i);
			if ((column.findIndex() != -2) && (!column.isFilterApplied()) && (column.getFilterState() != 0)) {
				column.applyFilter();
			}
		}

		// Counted after the pending filters above are applied, so fully filtered columns are
		// already marked when countEffective runs.
		this.colCount2 = this.countEffective(this.columnItems);
		this.cellGrid = new FormulaToken[size][1];
		if (this.cache2 == null)
		{
			// Without cached rows, slots are built only for a lone field with cycles allowed: one
			// series entry per element of arrows, each one cell wide.
			if ((size != 1) || (!this.allowCycles)) {
				return;
			}

			this.cellGridCopy = new FormulaToken[1][1];
			int seriesCount = this.arrows.size();
			for (int m = 0; m < seriesCount; m++) {
				this.addEntry(-2, 0, m, (byte)3, ((Series)this.arrows.get(m)).getFieldIndex(), null);
				if (this.cellGrid[0][this.countPrimary] != null) {
					this.cellGrid[0][this.countPrimary].setExtent(1);
				}
				this.count += 1;
			}
			// count was advanced once per series, so it holds the slot total; it is reset to zero
			// because the next build pass reuses it as its cursor.
			this.countPrimary = count;
			count = 0;
			
			this.cellGridCopy = this.cellGrid;
			this.cellGrid = null;
			return;
		}

		int cacheSize = this.cache2.size();
		this.rowIndexes = new int[cacheSize];
		for (int j = 0; j < cacheSize; j++) {
			this.rowIndexes[j] = j;
		}

		this.painter = new IntList();
		this.rowIndexes = this.layoutChain(this.columnItems, 0, this.rowIndexes, false, true, 0);
		this.painter = null;
		// The row-index array returned by the layout becomes the primary column index set;
		// rowIndexes is cleared so the secondary pass starts from its own identity mapping.
		this.colIndexes = this.rowIndexes;
		this.rowIndexes = null;

		// Treats the grid as empty when every row still holds only its initial single null slot,
		// as allocated above, so callers see null rather than a grid of blanks.
		boolean allEmpty = true;
		int rowCount = this.cellGrid.length;
		if (rowCount == size) {
			for (int n = 0; n < rowCount; n++) {
				if ((this.cellGrid[n].length == 1) && (this.cellGrid[n][0] == null)) {
					continue;
				}
				allEmpty = false;
				break;
			}
		}

		if (allEmpty) {
			this.cellGrid = null;
			rowCount = 0;
		}

		// Pads or truncates every row to the final slot count so all rows share one width; e.g.
		// with count 5, a row of length 1 becomes length 5 with the tail null.
		int n = rowCount;

		while (--n >= 0)
		{
			FormulaToken[] row = this.cellGrid[n];

			if (row.length != this.count)
			{
				FormulaToken[] resized = new FormulaToken[this.count];

				System.arraycopy(row, 0, resized, 0, Math.min(this.count, row.length));

				this.cellGrid[n] = resized;
			}
		}

		this.cellGridCopy = this.cellGrid;
		this.cellGrid = null;
		// The slot cursor becomes the primary element count and is zeroed for the secondary pass,
		// which reuses the same field.
		this.countPrimary = this.count;
		this.count = 0;
		if(generator != null){
			this.generator = null;
			this.painter2 = null;
		}
			
	}

	/**
	 * 计算数量的(排除被完全过滤的)
	 */
	private int countEffective(Vector fieldList) {
		// Starts from the full size and subtracts each fully filtered column; the last entry is
		// never examined, so it always counts as effective.
		int effective = fieldList.size();
		for (int j = 0; j != fieldList.size() - 1; j++) {
			FilterColumn column = (FilterColumn)fieldList.get(j);
			if ((column.findIndex() != -2) && (column.isFullyFiltered()))
				effective--;
			else if ((column.findIndex() == -2) && (j != fieldList.size() - 1) && (((Series)this.arrows.get(0)).getBaseColumn().isFullyFiltered()))
				effective--;
		}
		return effective;
	}

	/**
	 * 构建次字段的单元格槽位
	 */
	private void buildSecondarySlots()
	{
		int size = this.rowItems.size();
		if (size == 0) {
			this.colGroups.add(new FormulaToken(false));
			this.countSecondary = 0;
			this.colCount = 0;
			this.cellGridLast = null;
			this.ids = null;
			return;
		}

		this.countSecondary = 0;
		
		for (int i = 0; i < size; i++)
		{
			FilterColumn column = (FilterColumn)this.rowItems.get(i);
			if ((column.findIndex() != -2) && (!column.isFilterApplied()) && (column.getFilterState() != 0))
				column.applyFilter();
		}

		this.colCount = this.countEffective(this.rowItems);
		this.cellGrid = new FormulaToken[size][1];
		if (this.cache2 == null)
		{
			// Mirrors the primary fallback, but gated on hasMultipleEntries instead of
			// allowCycles.
			if ((size != 1) || (!this.hasMultipleEntries())) {
				return;
			}

			int seriesCount = this.arrows.size();
			for (int m = 0; m < seriesCount; m++) {
				this.addEntry(-2, 0, m, (byte)3, ((Series)this.arrows.get(m)).getFieldIndex(), null);
				if (this.cellGrid[0][this.countSecondary] != null) {
					this.cellGrid[0][this.countSecondary].setExtent(1);
				}
				this.count += 1;
			}
			this.countSecondary = count;
			count = 0;
			this.cellGridLast = this.cellGrid;
			this.cellGrid = null;
			return;
		}

		int cacheSize = this.cache2.size();
		this.rowIndexes = new int[cacheSize];
		for (int j = 0; j < cacheSize; j++) {
			this.rowIndexes[j] = j;
		}

		this.painter = new IntList();
		this.rowIndexes = this.layoutChain(this.rowItems, 0, this.rowIndexes, false, true, 0);
		this.painter = null;
		// The surviving index set of the secondary layout is kept in ids, matching colIndexes for
		// the primary side.
		this.ids = this.rowIndexes;
		this.rowIndexes = null;

		boolean allEmpty = true;
		int rowCount = this.cellGrid.length;
		if (rowCount == size) {
			for (int n = 0; n < rowCount; n++) {
				if ((this.cellGrid[n].length == 1) && (this.cellGrid[n][0] == null)) {
					continue;
				}
				allEmpty = false;
				break;
			}
		}

		if (allEmpty) {
			this.cellGrid = null;
			rowCount = 0;
		}

		int n = rowCount;
		while (--n >= 0)
		{
			FormulaToken[] row = this.cellGrid[n];
			if (row.length != this.count)
			{
				FormulaToken[] resized = new FormulaToken[this.count];
				System.arraycopy(row, 0, resized, 0, Math.min(this.count, row.length));
				this.cellGrid[n] = resized;
			}
		}
		this.cellGridLast = this.cellGrid;
		this.cellGrid = null;
		this.countSecondary = this.count;
		this.count = 0;
		
		if(generator != null){
			this.generator = null;
			this.painter2 = null;
		}	
	}

	public boolean hasAnyActive()
	{
		if (this.columnItems != null && this.columnItems.size() != 0) {
			for (int i = 0; i < this.columnItems.size(); i++) {
				FilterColumn column = (FilterColumn)this.columnItems.get(i);
				if (column.isDependent()) {
					return true;
				}
			}
		}
		if (this.rowItems != null && this.rowItems.size() != 0) {
			for (int i = 0; i < this.rowItems.size(); i++) {
				FilterColumn column = (FilterColumn)this.rowItems.get(i);
				if (column.isDependent()) {
					return true;
				}
			}
			return false;
		}

		return false;
	}

	/**
	 * 递归地为每一层字段排列项目并生成单元格槽位
	 */
	private int[] layoutChain(Vector fieldList, int depth, int[] colIndex, boolean forceNext, boolean emit, int itemIndex)
	{
		// The last field is laid out by processRange; every shallower depth recurses here and
		// writes its own row of cellGrid.
		if (depth == fieldList.size() - 1) {
			return this.processRange(fieldList, colIndex, depth, forceNext, emit, itemIndex);
		}
		int[] childResult = null;
		FilterColumn column = (FilterColumn)fieldList.get(depth);
		boolean skipGrouping = false;
		int mSid = -1;
		// Scans from the end, so mSid holds the position of the last data field, or -1 when there
		// is none.
		int search = fieldList.size();
		while (search-- > 0) {
			if (((FilterColumn)fieldList.get(search)).isDataField())
			{
				mSid = search;
				skipGrouping = true;
				break;
			}
		}

		Vector dataFields = getOwner2().getDataFields();
		boolean stillDependent = false;
		int itemType = column.getAxis();
		for (int j = 0; j < dataFields.size(); j++) {
			int[] linkIndexes = ((CellLink)dataFields.get(j)).getIndexes();
			FilterColumn linkedColumn = (FilterColumn)this.rows.get(linkIndexes[0]);
			int linkedType = linkedColumn.getAxis();
			// A data link keeps this level dependent when its column sits deeper than this depth,
			// or when the axes pair 2 with 3 in either order.
			if ((fieldList.indexOf(linkedColumn) <= depth) && ((itemType != 2) || (linkedType != 3))
					&& ((linkedType != 2) || (itemType != 3))) {
				continue;
			}
			Expression linkedExpression = linkedColumn.getExpression();

			stillDependent = true;
			if (this.cyclic && (linkedExpression.getReference() != null)) {
				for (int n = 0; n < depth; n++) {
					FilterColumn previous = (FilterColumn)fieldList.get(n);
					//如果曾经出现过，那么就不再是依赖了
					if ((previous.isLinked()) && (previous.getParentIndex() == linkIndexes[0])) {
						stillDependent = false;
						break;
					}
				}
			}

			break;
		}

		if (!column.isDataField()) {
			// Returns null, which skips this branch, when nothing is selected, nothing forces
			// output, no column is linked, nothing is dependent and the column need not always
			// show.
			if ((colIndex == null) && (!forceNext) && (this.painter.isEmpty()) && (!stillDependent) && 
					(!column.isAlwaysShown())) {
				return null;
			}
			int fieldIndex = column.findIndex();
			ItemFlags[] items;

			if (column.isDependent()) {
				items = column.getVisibleItems(colIndex);
			}
			else {
				items = column.getAllItems();
			}
			// A non-emitting call only probes whether a subtree yields anything, so it returns the
			// incoming indexes without writing slots.
			if (!emit) {
				return colIndex;
			}

			// A null item list ends the layout; the evaluator becomes editable only when this
			// happens at the top level.
			if (items == null) {
				if (depth == 0) {
					this.context4.setEditable(true);
				} else {
					this.context4.setEditable(false);
				}
				return null;
			}

			if (column.getSortInfo() != null) {
				items = sortByValue(items, colIndex, column);
			}

			boolean hasSubtotal = column.hasSubtotal();
			boolean showEmpty = column.showsEmptyItems();
			boolean blankLine = column.getAxis() == 2 ? column.insertsBlankRow() : false;
			boolean compactStep = (column.getAxis() == 2) && (!column.isCompact());
			boolean beforeDataField = (depth == fieldList.size() - 2) && (((FilterColumn)fieldList.lastElement()).isDataField());
			int[] subtotalTypes = column.getSubtotalTypes();
			boolean outlineSingle = compactStep && (column.isOutlineForm()) && (subtotalTypes.length <= 1) && (!skipGrouping);
			boolean topSubtotal = !((!compactStep && !hasSourceId()) || (!column.showsSubtotalAtTop()) || outlineSingle
					|| (subtotalTypes.length > 1));

			int[] styleIndexes;
			// The first lookup fills the cache via getStyleIndexes; later new fields use
			// collectGroupRows, so which call supplies a field's indexes depends on lookup order.
			if (this.indexCache.isEmpty()) {
				styleIndexes = getStyleIndexes(fieldIndex);
				this.indexCache.put(Integer.valueOf(fieldIndex), styleIndexes);
			}
			else if (this.indexCache.containsKey(Integer.valueOf(fieldIndex))) {
				styleIndexes = (int[])this.indexCache.get(Integer.valueOf(fieldIndex));
			}
			else {
				styleIndexes = collectGroupRows(fieldIndex);
				this.indexCache.put(Integer.valueOf(fieldIndex), styleIndexes);
			}

			Expression expression = column.getExpression();

			IntList selectedIndexes = new IntList();
			if (colIndex != null) {
				for (int k2 = 0; k2 < colIndex.length; k2++) {
					selectedIndexes.add(colIndex[k2]);
				}
			}

			for (int k1 = 0; k1 < items.length; k1++) {
				ItemFlags item = items[k1];
				if ((item == null) || (item.isHidden()))
					continue;

				int[] filtered = filterByType(colIndex, fieldIndex, item, styleIndexes);

				// Remembered so an item that produces nothing can roll the cursor back, and so the
				// item's first cell can get its extent afterwards.
				int savedCount = this.count;

				boolean linked = item.isCalculated();

				if (!linked && this.cyclic && column.isLinked() && !column.isResolved())
				{
					boolean checkReference = true;
					for (int i3 = 0; i3 < depth; i3++) {
						FilterColumn previous = (FilterColumn)fieldList.get(i3);
						if (!previous.isSkipped() && ((column.getParentIndex() == previous.getParentIndex())
								|| (column.getParentIndex() == previous.findIndex()))) {
							if (this.painter.contains(previous.findIndex())) {
								checkReference = true;
								break;
							}
							checkReference = false;
						}
					}

					if (checkReference) {
						linked = matchesReference(column, expression, styleIndexes, item);
					}
				}

				// painter tracks the fields whose current item is linked on the path being laid
				// out; an unlinked item removes its field again.
				if (linked) {
					this.painter.add(fieldIndex);
				}
				else {
					int linkPos = this.painter.indexOf(fieldIndex);
					if (linkPos >= 0) {
						this.painter.removeAt(linkPos);
					}
				}

				boolean blocked = false;
				boolean earlierLinked = false;
				// A linked item is dropped when an earlier unresolved linked column points at this
				// field and no rows survive filtering.
				if (linked) {
					for (int i3 = 0; i3 < depth; i3++) {
						FilterColumn previous = (FilterColumn)fieldList.get(i3);
						if (this.painter.contains(previous.findIndex())) continue;
						if (linked) {
							if ((previous.isLinked()) && (!previous.isResolved()) && (previous.getParentIndex() == fieldIndex))
							{
								blocked = true;
								break;
							}
						}
						else if ((column.getParentIndex() == previous.getParentIndex()) || 
								(column.getParentIndex() == previous.findIndex()))
						{
							blocked = true;
							break;
						}
					}

					if ((blocked) && (filtered == null)) {
						continue;
					}

				}
				else if ((this.cyclic) && (column.isLinked()) && (!column.isResolved()))
				{
					for (int i3 = 0; i3 < depth; i3++) {
						FilterColumn previous = (FilterColumn)fieldList.get(i3);
						if (!this.painter.contains(previous.findIndex()))
							continue;
						if ((column.getParentIndex() != previous.getParentIndex()) && 
								(column.getParentIndex() != previous.findIndex()))
							continue;
						blocked = true;
						break;
					}

					if ((filtered == null) && ((blocked) || ((!forceNext) && (!showEmpty) && (!stillDependent))))
						continue;
				}
				else if (!this.painter.isEmpty()) {
					for (int i3 = 0; i3 < this.painter.size(); i3++) {
						int linkedIndex = this.painter.get(i3);
						FilterColumn previous = (FilterColumn)this.rows.get(linkedIndex);
						if (fieldList.indexOf(previous) < depth) {
							if ((this.cyclic) && (previous.isLinked()) && (!previous.isResolved()) && 
									(previous.getParentIndex() == column.findIndex()))
							{
								blocked = true;
								break;
							}

							earlierLinked = true;
						}
					}

					if ((blocked) && (filtered == null)) {
						continue;
					}
				}
				else if ((!forceNext) && (filtered == null) && (!showEmpty) && (!stillDependent)) {
					continue;
				}

				if ((stillDependent) && (!column.isLinked())) {
					linked = true;
				}

				if (!item.isCollapsed() && !beforeDataField) {
					if ((skipGrouping) && (mSid > depth)) {
						// Before a trailing data field, children are only probed (emit false); the
						// series entries are then written here, one per element of arrows under
						// depth mSid.
						int[] childIndexes = layoutChain(fieldList, depth + 1, filtered, linked | forceNext | (showEmpty && filtered == null), false, 0);

						if ((childIndexes == null) && (!linked) && (!showEmpty) && (!forceNext))
						{
							// An empty, unforced child branch rolls back the slot cursor so the
							// item leaves no cells.
							this.count = savedCount;
							continue;
						}

						int itemSlot = 0;
						Vector itemList = column.getItemList();
						int slot = itemList.size();
						while (slot-- > 0) {
							if (itemList.get(slot) == item) {
								itemSlot = slot;
								break;
							}
						}

						if (linked) {
							int linkSlot = 0;
							for (int l = 0; l < dataFields.size(); l++) {
								int[] entryIndexes = ((CellLink)dataFields.get(l)).getIndexes();
								if ((entryIndexes[1] == item.getIndex()) && (entryIndexes[0] == fieldIndex)) {
									linkSlot = l;
									break;
								}
							}

							addEntry(fieldIndex, depth, itemSlot, item.isCalculated() ? (byte)4 : (byte)1, item.isCalculated() ? linkSlot : -2, childIndexes);
						} else {
							addEntry(fieldIndex, depth, itemSlot, (byte)1, -2, childIndexes);
						}

						item.setPending(false);

						if (compactStep)
							this.count += 1;

						int afterCount = this.count;
						int seriesCount = this.arrows.size();
						if ((hasSubtotal) && (!isHidden()) && (!column.isFullyFiltered())) {
							// Writes one subtotal slot per series after afterCount; the cursor is
							// then restored so the series loop below overwrites the same
							// positions.
							while (this.count < afterCount + seriesCount) {
								int subSlot = -1;
								Vector subItems = column.getItemList();
								int sub = subItems.size();
								while (sub-- > 0) {
									if (subItems.get(sub) == item) {
										subSlot = sub;
										break;
									}
								}

								if ((this.allowCycles && (!this.allowCycles || this.columnItems.size() == 0)) || !blankLine
										|| ((depth >= this.columnItems.size() - 2 || this.columnItems.size() <= 2)
												&& (item.isCollapsed() || !column.isLinked()) && item.isCollapsed())) {
									addEntry(fieldIndex, depth, subSlot, (byte)5, -2, null);
								}
								else {
									putEntry(fieldIndex, depth, subSlot, (byte)5, -2, null, true);
								}
								this.count += 1;
							}
						}

						this.count = afterCount;

						for (int s = 0; s < seriesCount; s++) {
							addEntry(-2, mSid, s, (byte)3, ((Series)this.arrows.get(s)).getFieldIndex(), childIndexes);
							this.count += 1;
						}
					}
					else {
						int[] childIndexes = layoutChain(fieldList, depth + 1, filtered, linked | forceNext | (showEmpty && filtered == null), false, 0);
						int itemSlot = -1;

						Vector itemList = column.getItemList();
						int slot = itemList.size();
						while (slot-- > 0) {
							if (itemList.get(slot) == item) {
								itemSlot = slot;
								break;
							}
						}

						if (linked) {
							int linkSlot = 0;
							for (int l = 0; l < dataFields.size(); l++) {
								int[] entryIndexes = ((CellLink)dataFields.get(l)).getIndexes();
								if ((entryIndexes[1] == item.getIndex()) && (entryIndexes[0] == fieldIndex)) {
									linkSlot = l;
									break;
								}
							}

							addEntry(fieldIndex, depth, itemSlot, item.isCalculated() ? (byte)4 : (byte)1, item.isCalculated() ? linkSlot : -2, childIndexes);
						} else {
							addEntry(fieldIndex, depth, itemSlot, (byte)1, 0, childIndexes);
						}

						addSortedEntries(fieldIndex, subtotalTypes, depth, item, false, childIndexes);
					}
				}
				else {
					if (compactStep)
						this.count += 1;

					// Emitting recursion: children write their own rows first, and the cursor is
					// then rewound to savedCount so the parent entry lands at the item's first
					// slot.
					int[] childIndexes = layoutChain(fieldList, depth + 1, filtered, item.isCalculated() | forceNext | (showEmpty && filtered == null), true, 0);
					childResult = childIndexes;
					if ((childIndexes == null) && (!linked) && (!showEmpty) && (!forceNext) && (!earlierLinked)) {
						this.count = savedCount;
						continue;
					}

					int afterCount = this.count;
					this.count = savedCount;
					if (linked) {
						int itemSlot = -1;
						Vector itemList = column.getItemList();
						int slot = itemList.size();
						while (slot-- > 0) {
							if (itemList.get(slot) == item) {
								itemSlot = slot;
								break;
							}
						}

						int linkSlot = 0;
						for (int l = 0; l < dataFields.size(); l++) {
							int[] entryIndexes = ((CellLink)dataFields.get(l)).getIndexes();
							if ((entryIndexes[1] == item.getIndex()) && (entryIndexes[0] == fieldIndex)) {
								linkSlot = l;
								break;
							}
						}

						addEntry(fieldIndex, depth, itemSlot, item.isCalculated() ? (byte)4 : (byte)1, item.isCalculated() ? linkSlot : -2, childIndexes);
					} else {
						int itemSlot = -1;
						Vector itemList = column.getItemList();
						int slot = itemList.size();
						while (slot-- > 0) {
							if (itemList.get(slot) == item) {
								itemSlot = slot;
								break;
							}
						}

						addEntry(fieldIndex, depth, itemSlot, (byte)1, -2, childIndexes);
					}

					if ((hasSubtotal) && (!isHidden()) && (!column.isFullyFiltered())) {
						// Subtotal cells fill the gap up to one before afterCount, filling the
						// slots after the parent entry.
						while (this.count < afterCount - 1) {
							this.count += 1;
							int subSlot = -1;
							Vector subItems = column.getItemList();
							int sub = subItems.size();
							while (sub-- > 0) {
								if (subItems.get(sub) == item) {
									subSlot = sub;
									break;
								}
							}

							if ((this.allowCycles && (!this.allowCycles || this.columnItems.size() == 0)) || !blankLine
									|| ((depth >= this.columnItems.size() - 2 || this.columnItems.size() <= 2)
											&& (item.isCollapsed() || !column.isLinked()) && item.isCollapsed())) {
								addEntry(fieldIndex, depth, subSlot, (byte)5, -2, null);
							}
							else {
								putEntry(fieldIndex, depth, subSlot, (byte)5, -2, null, true);
							}
						}
					}

					// Restores the cursor past all child and subtotal slots before any trailing
					// sorted entries.
					this.count = afterCount;

					int fieldPos = -1;
					if (mSid != -1) {
						for (int p = 0; p < fieldList.size(); p++) {
							if (((FilterColumn)fieldList.get(p)).findIndex() == fieldIndex) {
								fieldPos = p;
							}
						}
					}

					if (!outlineSingle && ((childIndexes != null) || (childIndexes == null && showEmpty) || (childIndexes == null && linked))
							&& ((mSid > fieldPos) || (!this.allowCycles) || (mSid == -1) || hasSourceId() || (allCellsFree(true) && !hasSourceId()))) {
						addSortedEntries(fieldIndex, subtotalTypes, depth, item, true, childIndexes);
					}
				}

				// The item's first cell spans every slot its subtree used; e.g. savedCount 3 and
				// count 7 give an extent of 4.
				if (this.cellGrid[depth][savedCount] != null) {
					this.cellGrid[depth][savedCount].setExtent(this.count - savedCount);
				}

				// Leaves an empty slot after the item when the column inserts a blank row under
				// these conditions.
				if (((!this.allowCycles) || (this.allowCycles && this.columnItems.size() != 0)) && blankLine
						&& ((depth == fieldList.size() - 2) || (depth != fieldList.size() - 1 && topSubtotal)
								|| (!item.isCollapsed() && column.isLinked()) || !item.isCollapsed())) {
					this.count += 1;
				}
			}

			boolean allCollapsed = true;
			outer:
			for (int p = 0; p < fieldList.size() - 1; p++) {
				if (((FilterColumn)fieldList.get(p)).findIndex() != -2) {
					Vector visibleItems = ((FilterColumn)fieldList.get(p)).getVisibleItemList();
					for (int v = 0; v < visibleItems.size(); v++) {
						if (!((ItemFlags)visibleItems.get(v)).isCollapsed()) {
							allCollapsed = false;
							break outer;
						}
					}
				}
			}

			FilterColumn lastColumn = (FilterColumn)fieldList.lastElement();
			// When every visible item above is collapsed, the last column's subtotal entries are
			// still emitted once from the top level.
			if ((lastColumn.findIndex() != -2) && (depth == 0) && allCollapsed && !lastColumn.showsSubtotalAtTop()) {
				int[] lastStyles = getStyleIndexes(lastColumn.findIndex());
				int[] lastTypes = lastColumn.getSubtotalTypes();
				Vector lastItems = lastColumn.getVisibleItemList();
				for (int v = 0; v < lastItems.size(); v++) {
					ItemFlags lastItem = (ItemFlags)lastItems.get(v);
					int[] lastFiltered = filterByType(colIndex, lastColumn.findIndex(), lastItem, lastStyles);
					if (!lastItem.isHidden()) {
						addSortedEntries(lastColumn.findIndex(), lastTypes, fieldList.size() - 1, lastItem, true, lastFiltered);
					}
				}
			}
		}
		else {
			if (!emit) {
				return colIndex;
			}

			Series localSeries = (Series)this.arrows.get(0);
			FilterColumn baseColumn = localSeries.getBaseColumn();
			boolean seriesStep = (this.allowCycles) && (!baseColumn.isCompact());

			int seriesCount = this.arrows.size();
			for (int j1 = 0; j1 < seriesCount; j1++) {
				int savedCount = this.count;
				this.addEntry(-2, depth, j1, (byte)3, localSeries.getFieldIndex(), colIndex);
				// A non-compact base column with cycles allowed reserves an extra slot before each
				// series' children.
				if (seriesStep) this.count += 1;
				this.layoutChain(fieldList, depth + 1, colIndex, forceNext, emit, j1);
				if (this.cellGrid[depth][savedCount] != null) {
					this.cellGrid[depth][savedCount].setExtent(this.count - savedCount);
				}
			}
		}

		// A data field below the top, followed by a grouped field, whose children produced
		// nothing, reports null so the parent can drop the branch.
		if ((depth != 0) && (((FilterColumn)fieldList.get(depth)).isDataField()) && (childResult == null) && ((depth + 1 < fieldList.size()) && 
				(((FilterColumn)fieldList.get(depth + 1)).getGroupInfo() != null)))
		{
			return null;
		}

		return colIndex;
	}
}
