/*
 * Keeps the filter state of one field of a pivot-style range: an ordered Vector of ItemFlags
 * entries, FilterRule conditions, format settings and many boolean options. A column finds its
 * field Expression by locating itself in its owner resolver's column list (findIndex, then
 * getLink), so most accessors need it registered there first. Items are built from the field's
 * item order or group map, sorted through the Comparator methods, and trimmed by value rules that
 * aggregate data per item and null out cells in the owner's snapshot rows. save and saveRecord
 * write the state into a SheetModel2, and the matching constructors read it back.
 */
package app.sheet.filter2;

import app.props.CellAddress;
import app.props.ErrorValue;
import app.range.model.FilterUtils;
import formula.eval.CellEvaluator;
import sheet.formula.text.FormulaUtil;
import app.pivot.FormulaEvaluator;
import app.sheet.filter.CellRangeResolver;
import app.sheet.pivot.model.FieldCollection;
import sheet.cell.AttrValue;
import sheet.cell.CellInfo;
import sheet.cell.CellLink;
import sheet.cell.Expression;
import app.sheet.pivot.filter.border.RecordItem;
import app.filter.ui.FilterRule;
import app.filter.ui.RangeBinding;
import app.pivot.style2.BorderPainter;
import app.filter.rule.CellAnchor;
import app.filter.rule.SheetView;
import app.numfmt.NumberFormatter;
import app.format2.IntList;
import game.commonkit.BitUtil;
import game.commonkit.CompareContext;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.interfaces.spreadsheet.SheetStorage;
import emo.system.AppContext2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

// 筛选列。
public class FilterColumn implements Comparator {

    /**
     * Row id of this column in the SheetModel2. 0 means no row yet: save then stores a new row and
     * writes the id back, and releaseRecord returns without doing anything.
     */
    private int storedId;
    /**
     * The single value -1 stands for select all. setSelection and setAllSelected write {-1}
     * whenever all items are selected, and saveItems appends these entries after the item records.
     */
    private int[] selectedIndexes = {-1};
    /**
     * Compared only against 1 and 2. Value 2 makes getPrevious, getNext, hasActiveFilter and
     * applyAverageRule use owner.isPending() and owner.isLoaded(), and any other value uses
     * getVertGrid() and getRightItems(). Value 1 enables getBinding.
     */
    private int type;
    /**
     * visible and ready form one state. isShown reads both true, isSelectedOnly reads ready
     * without visible, and isHidden reads both false.
     */
    private boolean visible = true;
    private boolean ready = true;
    private boolean expanded = true;
    private boolean filtered;
    private boolean selectAll = true;
    private boolean showItems = true;
    private boolean showEmpty = true;
    private boolean topFilter = true;
    private boolean customFilter = true;
    private boolean loaded = false;
    /**
     * Set through setDirty. While it is true, updateItems does not select newly added or unmapped
     * items, even when the column has a match.
     */
    private boolean dirty;
    private boolean grouped;
    private boolean sorted;
    private boolean inverted;
    private String customName;
    private int formatType;
    private String formatPattern;
    private boolean reversed;
    private boolean filterOn;
    /**
     * 0 means no sort order; compareItems negates its result when this is 2.
     */
    private int sortDirection;
    private String sourceName;
    private boolean showCount = true;
    /**
     * Entries in display order; each entry's getIndex refers to an item of the linked field. The
     * list is null until loaded, and clearSelection and getItemIndex require it to be non-null.
     */
    private Vector items;
    private int groupIndex = -1;
    /**
     * reorderItems does nothing unless this is 0; clearSort sets it to -1.
     */
    private int topN;
    /**
     * Value conditions. addRule keeps at most two, one per kind from getRuleKind, while the
     * loading constructors take whatever count was stored.
     */
    private FilterRule[] rules;
    /**
     * The low two bits come from setCriteriaMode and the rest from setFlagBits; isFlagOn tests bit
     * value 2.
     */
    private int flags;
    private int iconIndex = -1;
    private boolean locked;
    private boolean checkedAll;
    private boolean showDate;
    private boolean pending;
    private RangeBinding sortInfo;
    /**
     * Row id returned by the last saveRecord call.
     */
    public int encodedId;
    public AppContext2 context;
    /**
     * Resolver that lists this column among its siblings and supplies the field collection, data
     * rows and evaluator used throughout.
     */
    private CellRangeResolver owner;
    /**
     * Created by applyFilter on first use and read by compareDisplay, so sorting through compare
     * needs applyFilter to have run.
     */
    private CompareContext comparator;
    private int[] mapping;
    /**
     * Values computed by the owner's evaluator for a special linked field. The rule methods refill
     * it on the sibling column at the target index, and getCachedValue reads it by row position.
     */
    private Object[] cachedValues;
    /**
     * True once any item is known to be selected; hasMatch reports it only while items is
     * non-null.
     */
    private boolean hasMatchFlag;
    private int sourceId;
    private int level = -1;
    /**
     * Values swapped out of the linked field's items by updateChangedValues, indexed like those
     * items, kept until restoreChangedValues puts them back.
     */
    private Object[] pendingValues;
    private HashSet changedIndexes;

    /**
     * Builds a column from a list of Series, taking the owner from the first entry's attribute
     * column. The list must hold at least one Series, because owner is read right after the size
     * check.
     */
    public FilterColumn(Vector sheetList) {
        loaded = true;
        showEmpty = false;
        topFilter = false;
        if (sheetList.size() > 0) {
            owner = ((Series) sheetList.get(0)).getAttr().getOwner();
        }
        ready = owner.isSourceReady();
        visible = owner.getBinding();
    }

    /**
     * Builds a column for a field expression, copying the resolver's state and the field's format.
     */
    public FilterColumn(Expression g, CellRangeResolver resolver) {
        owner = resolver;
        context = resolver.isTopFilter();
        ready = resolver.isDone();
        visible = resolver.isRecalcNeeded() && resolver.getBinding();
        formatType = g.getDataType();
        formatPattern = g.getFormat();

        // Special fields get no item list, custom filter option or top filter option.
        if (g.isSpecial()) {
            customFilter = false;
            showItems = false;
            topFilter = false;
        }

        // For a value-linked field, one item per group-info item is created before any regrouping
        // below.
        if (g.isValueLinked()) {
            initItemsFrom(g);
        }

        // Enabled fields start with an empty selection and take their items from buildItems, which
        // may replace the list built above.
        if (g.isEnabled()) {
            selectAll = false;
            selectedIndexes = new int[0];
            buildItems(g, null);
        }
    }

    /**
     * Repeats the enabled branch of the expression constructor, passing prev so that names,
     * selection and disabled state of items are carried over by value.
     */
    public void refreshFrom(Expression g, Expression prev) {

        if (g.isEnabled()) {
            selectAll = false;
            selectedIndexes = new int[0];
            buildItems(g, prev);
        }
    }

    /**
     * Builds this column's items for a field grouped on another field. Without a label index it
     * just reloads items from the field itself. Otherwise it reorders the label column's items so
     * that each group's members sit together, then creates one ItemFlags per distinct group code
     * and carries names, selection and disabled flags over from a previous expression by matching
     * item values.
     */
    private void buildItems(Expression g, Expression prev) {

        int targetIdx = g.getGroupInfo().getLabelIndex();
        Vector targetItems = null;
        // Label index -1 means the field is not grouped on another column, so its own items are
        // loaded and the method returns at the check below.
        if (targetIdx == -1) {
            loadItems(true, g.getIndex());
            targetItems = getItems();
        } else {
            // owner.setType returns a FilterColumn for the label index; its item Vector is used
            // directly, so the reordering below changes that column's list.
            targetItems = owner.setType(targetIdx).getItems();
            if (targetItems == null) {
                return;
            }
        }

        if (targetIdx == -1) {
            return;
        }

        // Collects the item indexes present in the label column, used to drop group members that
        // no longer exist.
        Vector itemIds = new Vector();

        int count = targetItems.size();
        for (int i = 0; i < count; i++) {
            itemIds.add(Integer.valueOf(((ItemFlags) targetItems.get(i)).getIndex()));
        }

        Vector source = getItems();

        // With no previous expression, looks from the end for a field whose group info is based on
        // this field. If that field's column has a selection, its expression and items become the
        // carry-over source. The search stops at the first such field either way.
        if (prev == null) {
            Vector fields = owner.getOwner2().getFields();
            int rc = fields.size();
            while (rc-- > 0) {
                CellInfo k = ((Expression) fields.get(rc)).getGroupInfo();
                if (k == null || k.getBaseFieldIndex() == -1) {
                    continue;
                }

                if (k.getBaseFieldIndex() == g.getIndex()) {

                    FilterColumn t = owner.setType(rc);
                    if (t.hasMatch()) {
                        prev = (Expression) fields.get(rc);
                        source = t.getItems();
                    }
                    break;
                }
            }
        }

        // Each group map entry holds the item indexes of one group; members are removed from those
        // lists as they are placed. For example, with label order [3,1,4,2] and group {3,2}, item
        // 3 is consumed at position 0, position 1 holds 1, so the scan finds 2 at position 3 and
        // moves it to position 1, giving [3,2,1,4].
        Hashtable g2 = g.getGroupMap();
        Enumeration keys = g2.keys();
        while (keys.hasMoreElements()) {
            AttrValue k = (AttrValue) keys.nextElement();
            IntList value = (IntList) g2.get(k);

            for (int j = 0; j < value.size(); j++) {
                if (!itemIds.contains(value.get(j))) {
                    value.removeAt(j);
                }
            }

            int nxtIdx = count;
            for (int j = 0; j < count; j++) {
                int idx = ((ItemFlags) targetItems.get(j)).getIndex();
                if (value.contains(idx)) {
                    value.removeValue(idx);

                    while (value.size() > 0) {

                        j++;
                        idx = ((ItemFlags) targetItems.get(j)).getIndex();
                        if (value.contains(idx)) {
                            value.removeValue(idx);
                        } else {
                            for (int h = j; h < nxtIdx; h++) {
                                idx = ((ItemFlags) targetItems.get(h)).getIndex();
                                if (value.contains(idx)) {
                                    value.removeValue(idx);

                                    targetItems.add(j, (ItemFlags) targetItems.remove(h));
                                    break;
                                }
                            }

                        }
                    }
                }
            }
        }

        // The new item list replaces this column's items; codes maps a label item index to its
        // group code.
        items = new Vector();
        count = targetItems.size();
        int[] codes = g.getGroupInfo().getCodes();
        IntList list = new IntList();

        Vector enabled = new Vector();
        Vector values = new Vector();
        Vector selected = new Vector();
        Vector writable = new Vector();

        // Builds lists keyed by the previous expression's item values: enabled holds values of
        // renamed items with their names at the same positions in values, selected holds values of
        // selected items, and writable holds values of disabled items.
        if (source != null && prev != null) {

            CellInfo lastItem = prev.getGroupInfo();
            if (lastItem != null && lastItem.getItems() != null) {
                for (int i = source.size() - 1; i >= 0; i--) {
                    ItemFlags item = (ItemFlags) source.get(i);

                    if (item.getName() != null) {
                        Object txt = lastItem.getItems()[item.getIndex()].getValue();
                        enabled.add(txt);
                        values.add(((ItemFlags) source.get(i)).getName());
                    }
                    if (item.isSelected()) {
                        Object txt = lastItem.getItems()[item.getIndex()].getValue();
                        selected.add(txt);
                    }

                    if (!item.isEnabled()) {
                        Object txt = lastItem.getItems()[item.getIndex()].getValue();
                        writable.add(txt);
                    }

                }

            }
        }

        AttrValue[] values1 = g.getGroupInfo().getItems();

        // One entry per distinct group code, in label order. For example, label items with codes
        // [0,0,1,1] give two items with indexes 0 and 1; the second and fourth are skipped as
        // duplicates.
        for (int i = 0; i < count; i++) {
            ItemFlags item = (ItemFlags) targetItems.get(i);
            int code = codes[item.getIndex()];
            if (i > 0 && list.contains(code)) {
                continue;
            }
            list.add(code);
            ItemFlags flags = new ItemFlags(code);

            // The label item's enabled state is copied only when this column's display name
            // differs from the field's name.
            if (getDisplayName() != null && g.getName() != null && !getDisplayName().equals(g.getName())) {
                flags.setEnabled(item.isEnabled());
            }

            // Carry-over matches by the group item's value, not by code, so a rename, selection or
            // disabled state follows the value to whatever code it now has.
            if (values1 != null && code < values1.length) {
                Object key = values1[code].getValue();

                int declared = enabled.indexOf(key);
                if (declared >= 0) {
                    flags.setName((String) values.get(declared));
                }

                if (selected.contains(key)) {
                    flags.setSelected(true);
                }

                if (writable.contains(key)) {
                    flags.setEnabled(false);
                }
            }

            // A selected label item selects the group entry and records that the column has a
            // match.
            if (item.isSelected()) {
                flags.setSelected(true);
                setHasMatch(true);
            }
            items.add(flags);
        }
    }

    /**
     * Label index of the linked field's group info, or -1 when the column is not registered or the
     * field has no group info.
     */
    public int getColumnIndex() {
        if (getLink() != null && getLink().getGroupInfo() != null) {
            return getLink().getGroupInfo().getLabelIndex();
        }

        return -1;
    }

    public CellRangeResolver getOwner() {
        return owner;
    }

    /**
     * Searches the owner's column list from the end by identity. Returns -2, not -1, when absent;
     * getLink treats any negative result as unregistered, and getDisplayName tests for -2.
     */
    public int findIndex() {
        int i = owner.isShowEmpty().size();

        while (i-- > 0) {
            FilterColumn slot = (FilterColumn) owner.isShowEmpty().get(i);
            if (slot == this) {
                return i;
            }
        }

        return -2;
    }

    /**
     * For value-linked fields, finds the token whose argument equals arg in this column's row of
     * the token grid and returns the argument of the nearest non-null token before it, using arg -
     * 1 when that argument is negative. For example, with token arguments [2,5,7], arg 7 gives 5
     * and arg 2 gives 1. The grid and column list depend on type, and a null grid, an unlisted
     * column or no match falls back to arg - 1.
     */
    public int getPrevious(int arg) {
        int k = arg;

        if (isValueLinked()) {
            FormulaToken[][] rows = type == 2 ? owner.isPending() : owner.getVertGrid();

            Vector keystone = type == 2 ? owner.isLoaded() : owner.getRightItems();
            int idx = keystone.indexOf(this);
            if (rows == null || idx < 0 || idx > rows.length) {
                return arg - 1;
            }

            FormulaToken[] trgList = rows[idx];
            int skip = 0;
            int i = trgList.length;
            while (i-- > 0) {
                if (trgList[i] == null) {
                    continue;
                }

                if (skip != 0) {
                    k = trgList[i].getArg() >= 0 ? trgList[i].getArg() : arg - 1;
                    return k;
                }

                if (trgList[i].getArg() == arg) {
                    skip = 1;
                }

            }

        }

        return arg - 1;
    }

    /**
     * Mirror of getPrevious scanning forward: with token arguments [2,5,7], arg 2 gives 5 and arg
     * 7 gives 8, and every fallback returns arg + 1.
     */
    public int getNext(int arg) {
        int j = arg;

        if (isValueLinked()) {
            FormulaToken[][] tokens = type == 2 ? owner.isPending() : owner.getVertGrid();
            Vector items = type == 2 ? owner.isLoaded() : owner.getRightItems();
            int idx = items.indexOf(this);
            if (tokens == null || idx < 0 || idx > tokens.length) {
                return arg + 1;
            }

            FormulaToken[] pivots = tokens[idx];
            int skip = 0;
            int i = 0;
            while (i < pivots.length) {
                if (pivots[i] == null) {
                    i++;
                    continue;
                }

                if (skip != 0) {
                    j = pivots[i].getArg() >= 0 ? pivots[i].getArg() : arg + 1;
                    return j;
                }

                if (pivots[i].getArg() == arg) {
                    skip = 1;
                }

                i++;
            }

        }

        return arg + 1;
    }

    /**
     * Item indexes of entries whose hasValue() is false, in list order; null when there are no
     * items. applyFilter calls the same logic before and after sorting to remap saved ranges.
     */
    public int[] getUncheckedIndexes() {
        if (items == null) {
            return null;
        }

        IntList list = new IntList();
        int N = items.size();
        int i = 0;
        while (i < N) {
            if (!((ItemFlags) this.items.get(i)).hasValue()) {
                list.add(((ItemFlags) this.items.get(i)).getIndex());
            }
            i++;
        }

        return list.toArray();
    }

    /**
     * Source index of the linked field when it is not -1, else the column's position; -1 when the
     * column is unregistered. saveRecord stores this value.
     */
    public int getSheetIndex() {
        int idx = findIndex();
        if (idx == -2) {
            return -1;
        }

        int sheet = owner.getOwner2().getField(idx).sourceIndex;

        return sheet == -1 ? idx : sheet;
    }

    /**
     * Each call searches the owner list again through findIndex.
     */
    public Expression getLink() {
        if (findIndex() < 0) {
            return null;
        }
        return owner.getOwner2().getField(findIndex());
    }

    /**
     * Requires the column to be registered, since getLink returns null otherwise.
     */
    public String getName() {
        return getLink().getName();
    }

    public boolean isItemsVisible() {
        return showItems;
    }

    public boolean isCustomFilter() {
        return customFilter;
    }

    public boolean isTopFilter() {
        return topFilter;
    }

    public boolean isShowEmpty() {
        return showEmpty;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void setLoaded(boolean var) {
        loaded = var;
    }

    /**
     * Option 0 is always on, 1 to 4 map to top filter, custom filter, item list and empty display,
     * and any other value is off.
     */
    public boolean isOptionEnabled(int arg) {
        switch (arg) {
            case 0:
                return true;
            case 1:
                return topFilter;
            case 2:
                return customFilter;
            case 3:
                return showItems;
            case 4:
                return showEmpty;
            default:
                return false;
        }
    }

    public int getType() {
        return type;
    }

    public void setType(int var) {
        type = var;
    }

    /**
     * Builds items only when none exist, because force is false.
     */
    public void rebuild() {
        reloadItems(false);
    }

    public boolean hasItems() {
        if (items == null || items.size() == 0) {
            return false;

        }
        return true;
    }

    /**
     * Fills items from a field: trg -1 or -3 uses the linked field, any other value the owner's
     * field at that index, and -3 also skips restoring selection. Nothing happens for special
     * fields, or when items exist and force is false. Otherwise selected and disabled indexes are
     * remembered, items are rebuilt from the field's item order, excluded indexes are marked,
     * read-only indexes flagged, and the remembered flags reapplied by index.
     */
    public void loadItems(boolean force, int trg) {
        Expression e = null;
        ItemFlags flags = null;
        Vector sticky = new Vector();
        Vector hot = new Vector();

        if (trg != -1 && trg != -3) {
            e = owner.getOwner2().getField(trg);
        } else {
            e = getLink();
        }

        if (e.isSpecial()) {
            return;
        }

        // The field's data is loaded on demand before its item order is read.
        if (!e.isLoaded()) {
            e.load();
        }

        if (items == null || items.isEmpty() || force) {
            if (e.isValueLinked()) {
                // initItems works on the linked field and returns before any selection or disabled
                // state is restored.
                initItems();
                return;
            }

            // Flags are remembered by item index, not position, so they survive a change in order;
            // for example, with index 4 selected and new order [4,2,7], the first new entry is
            // selected again.
            if (items != null && !items.isEmpty()) {

                int i = 0;
                while (i < items.size()) {
                    ItemFlags f = (ItemFlags) items.get(i);
                    if (f.isSelected()) {
                        hot.add(Integer.valueOf(f.getIndex()));
                    }
                    if (!f.isEnabled()) {
                        sticky.add(Integer.valueOf(f.getIndex()));
                    }
                    i++;
                }
            }

            items = new Vector();

            int[] values = e.getItemOrder();

            int i = 0;
            while (i < values.length) {
                items.add(new ItemFlags(values[i]));
                i++;
            }

            // Each excluded index marks at most one entry, the last one in the list with that
            // index.
            int[] excluded = e.getExcludedIndexes();
            if (excluded != null && excluded.length > 0) {
                int k = excluded.length;
                while (k-- > 0) {
                    int toExclude = excluded[k];
                    int j = items.size();
                    while (j-- > 0) {
                        flags = (ItemFlags) items.get(j);
                        if (flags.getIndex() == toExclude) {
                            flags.setMarked(true);
                            break;
                        }
                    }

                }
            }

            // Read-only indexes follow the same rule as excluded ones.
            int[] lastExcluded = e.getReadOnlyIndexes();
            if (lastExcluded != null && lastExcluded.length > 0) {
                int k = lastExcluded.length;
                while (k-- > 0) {
                    int toExclude = lastExcluded[k];
                    int j = items.size();
                    while (j-- > 0) {
                        flags = (ItemFlags) items.get(j);
                        if (flags.getIndex() == toExclude) {
                            flags.setReadOnly(true);
                            break;
                        }
                    }

                }
            }

            if (items != null && sticky != null && !sticky.isEmpty()) {

                i = 0;
                while (i < items.size()) {
                    flags = (ItemFlags) items.get(i);
                    int j = 0;
                    while (j < sticky.size()) {

                        if (flags.getIndex() == ((Integer) sticky.get(j)).intValue()) {
                            flags.setEnabled(false);
                        }
                        j++;
                    }
                    i++;
                }

            }

            // Selection is restored for every trg except -3.
            if (items != null && hot != null && !hot.isEmpty() && trg != -3) {

                i = 0;
                while (i < items.size()) {
                    flags = (ItemFlags) items.get(i);
                    int j = 0;
                    while (j < hot.size()) {

                        if (flags.getIndex() == ((Integer) hot.get(j)).intValue()) {
                            flags.setSelected(true);
                        }
                        j++;
                    }
                    i++;
                }

            }
        }

    }

    public void reloadItems(boolean force) {
        loadItems(force, -1);
    }

    /**
     * Checks every sibling column in the list chosen by this column's type, taken from the given
     * view's resolver. True if any of them has items and a filtered linked field.
     */
    public boolean hasActiveFilter(SheetView sheets) {

        Vector efs = null;

        boolean ret = false;

        if (getType() == 2) {
            efs = sheets.getResolver().isLoaded();
            int i = 0;
            while (i < efs.size()) {
                FilterColumn f = (FilterColumn) efs.get(i);
                if (f.isSelectedInLink()) {
                    ret = true;
                }
                i++;
            }

        } else {
            efs = sheets.getResolver().getRightItems();
            int i = 0;
            while (i < efs.size()) {
                FilterColumn d = (FilterColumn) efs.get(i);
                if (d.isSelectedInLink()) {
                    ret = true;
                }
                i++;
            }

        }

        return ret;
    }

    public void setFiltered(boolean value) {
        filtered = value;
    }

    /**
     * For each column of the given column's owner whose linked field is hidden and whose field
     * index or label index equals the given column's label index, either clears its selection (off
     * true) or sets that label index on the rule and adds it. The same FilterRule object is added
     * to every matching column. Nothing happens without an owner list or a label index.
     */
    public void linkRelated(FilterColumn g, FilterRule r, boolean off) {
        Vector ITs = null;
        if (g.getOwner() != null) {
            ITs = g.getOwner().isShowEmpty();
        }

        Expression l = null;

        CellInfo k = null;
        if (g.getLink() != null) {
            l = g.getLink();
            k = l.getGroupInfo();
        }

        int cIdx = -1;

        if (k != null) {
            cIdx = k.getLabelIndex();
        }

        if (ITs == null || cIdx < 0) {
            return;
        }

        int i = ITs.size();
        while (i-- > 0) {
            FilterColumn g1 = (FilterColumn) ITs.get(i);
            l = g1.getLink();

            if (l != null && l.isHidden()) {
                if (l.getIndex() == cIdx || l.getGroupInfo().getLabelIndex() == cIdx) {

                    if (off) {
                        g1.clearSelection();
                    } else {
                        r.setColumnIndex(cIdx);
                        g1.addRule(r);
                    }
                }
            }
        }

    }

    public boolean hasSubTotal() {
        return getLink().hasSubTotal();
    }

    /**
     * Keeps the two low criteria bits and replaces the rest. For example, with flags 2 and bits 5,
     * the result is 2 | 20 = 22.
     */
    public void setFlagBits(int bits) {
        flags &= 3;
        flags |= bits << 2;
    }

    public void setIconIndex(int idx) {
        this.iconIndex = idx;
    }

    public boolean isInverted() {
        return inverted;
    }

    public void setInverted(boolean map) {
        this.inverted = map;
    }

    /**
     * topN -1 also makes reorderItems return at once, since it needs topN to be 0.
     */
    public void clearSort() {

        if (sortInfo != null) {
            sortInfo = null;
        }

        topN = -1;
        sortDirection = 0;
    }

    /**
     * Drops all rules and resets inversion, icon and criteria bits, then deselects every item;
     * items must be non-null.
     */
    public void clearSelection() {
        removeRule(null);
        this.inverted = false;
        iconIndex = -1;
        flags = 0;

        int i = items.size();
        while (i-- > 0) {
            ((ItemFlags) this.items.get(i)).setSelected(false);
        }
        this.hasMatchFlag = false;
    }

    /**
     * A null rule or a single stored rule clears the array. Otherwise only the first two entries
     * are compared, and a rule matching neither leaves the array unchanged.
     */
    public void removeRule(FilterRule rule) {

        if (this.rules == null) {
            return;
        }

        if (rule == null || rules.length == 1) {
            rules = null;
        } else {

            if (rules[0] == rule) {
                rules = new FilterRule[]{rules[1]};
            } else if (rules[1] == rule) {
                rules = new FilterRule[]{rules[0]};
            }
        }
    }

    /**
     * Ignores rules whose mode is 0 or less. A rule replaces the stored rule of the same kind from
     * getRuleKind, otherwise it goes after the first rule. For example, [A] plus a B of another
     * kind gives [A,B], then a C of A's kind gives [C,B], and a D of a third kind added to [A,B]
     * gives [A,D], dropping B.
     */
    public void addRule(FilterRule r) {
        boolean contained = false;
        byte key;

        if (r.getMode() <= 0) {
            return;
        }

        // When owner.getGroupIndex() is false and items exist, item selection and all existing
        // rules are cleared first, so the new rule becomes the only condition.
        if (!owner.getGroupIndex() && items != null) {
            int i = items.size();
            while (i-- > 0) {
                ((ItemFlags) this.items.get(i)).setSelected(false);
            }
            hasMatchFlag = false;

            removeRule(null);
        }

        key = r.getType(true);

        key = getRuleKind(key);

        if (rules != null && rules.length > 0) {
            int i = rules.length;
            while (--i >= 0) {
                FilterRule existing = rules[i];
                if (key == getRuleKind(existing.getType(true))) {
                    rules[i] = r;

                    contained = true;

                    break;
                }
            }

            if (!contained) {
                rules = new FilterRule[]{rules[0], r};
            }
        } else {
            rules = new FilterRule[]{r};
        }
    }

    /**
     * Types 4 and 6 share kind 0, types 5, 7 and 8 share kind 1, and every other type gives -1, so
     * two rules of unlisted types also replace each other.
     */
    private byte getRuleKind(byte type) {
        int i = -1;
        switch (type) {
            case 4:
            case 6:
                i = 0;
                break;
            case 5:
            case 7:
            case 8:
                i = 1;
                break;
        }
        return (byte) i;

    }

    public void setGroupIndex(int idx) {
        groupIndex = idx;
    }

    public int getGroupIndex() {
        return groupIndex;
    }

    public void setTopN(int type) {
        topN = type;
    }

    public void setReversed(boolean order) {
        reversed = order;
    }

    public boolean isReversed() {
        return reversed;
    }

    /**
     * Sorts items with this object as the Comparator and keeps saved range positions pointing at
     * the same items. CompareContext.setDescending is a static call, so the reversed setting
     * applies to every user of that class until changed again.
     */
    public void applyFilter() {

        if (comparator == null) {
            comparator = new CompareContext();
        }

        CompareContext.setDescending(reversed);

        // A set groupIndex picks the comparator's locale setting; otherwise only a reversed owner
        // sets it, using BorderPainter.getCount.
        if (groupIndex != -1) {
            comparator.setLocale(context, groupIndex);
        } else if (owner.isReversed()) {
            comparator.setLocale(context, BorderPainter.getCount(context));
        }

        // With sort info present, items are not re-sorted here.
        if (getSortInfo() == null) {

            // Captured before sorting so that old range positions can be translated afterwards.
            int[] uncheckedIndexes = getUncheckedIndexes();
            ItemFlags[] resultList = new ItemFlags[items.size()];
            items.toArray(resultList);
            Arrays.sort(resultList, this);

            // A new Vector is made only when there is at least one item, so an empty list keeps
            // the old Vector.
            for (int j = 0; j < resultList.length; j++) {
                if (j == 0) {
                    items = new Vector();
                }
                items.add(resultList[j]);
            }

            IntList list = new IntList();
            int N = items.size();
            int i = 0;
            while (i < N) {
                if (!((ItemFlags) this.items.get(i)).hasValue()) {
                    list.add(((ItemFlags) this.items.get(i)).getIndex());
                }
                i++;
            }

            int[] uncheckedCurrent = list.toArray();

            // Each RecordItem of the owner's sort items whose value is this column's position
            // holds positions into the old index list from getUncheckedIndexes. Each position is
            // replaced by the position of the same item index in the new list; for example, old
            // [5,8,9] with ranges [0,2] and new [9,5,8] becomes [1,0]. A position whose index is
            // not found becomes 0.
            Vector vector = owner.getSortItems();

            if (vector != null) {
                for (int k = 0; k < vector.size(); k++) {
                    Vector names = ((Binding) vector.get(k)).getGroup().getNames();
                    if (names != null) {
                        for (int i1 = 0; i1 < names.size(); i1++) {
                            RecordItem rI = (RecordItem) names.get(i1);
                            int fI = rI.getValue();

                            int[] rangeList = rI.getRanges();
                            if (rangeList == null) {
                                continue;

                            }

                            int[] ori = new int[rangeList.length];

                            if (rangeList == null || fI != findIndex()) {
                                continue;
                            }

                            for (int i2 = 0; i2 < rangeList.length; i2++) {
                                for (int check3 = 0; check3 < uncheckedCurrent.length; check3++) {
                                    if (uncheckedIndexes[rangeList[i2]] == uncheckedCurrent[check3]) {
                                        ori[i2] = check3;
                                        break;
                                    }
                                }
                            }

                            if (ori != null) {
                                rI.setRanges(ori);
                            }

                        }
                    }
                }

            }

        } else {
            getSortInfo().getCells();
        }

    }

    public int getSortDirection() {
        return sortDirection;
    }

    public void setSortDirection(int direction) {
        sortDirection = direction;
    }

    /**
     * With all true the array becomes {-1}; otherwise the given array is stored as is, not copied.
     */
    public void setSelection(int[] value, boolean all) {
        selectAll = all;
        if (selectAll) {
            selectedIndexes = new int[]{-1};
        } else {
            selectedIndexes = value;
        }
    }

    /**
     * Returns the column to the state isShown reports.
     */
    public void resetFlags() {
        visible = true;
        ready = true;
    }

    /**
     * True only when items exist and the linked field reports filtered; the column's own filtered
     * field is not read.
     */
    public boolean isSelectedInLink() {

        if (items == null) {
            return false;

        }

        if (getLink().isFiltered()) {
            return true;
        }

        return false;
    }

    /**
     * Positions, not item indexes, of read-only entries, collected from the end so they come out
     * in descending order; null when items is null.
     */
    public IntList getCheckedIndexes() {
        IntList ret = new IntList();

        if (items == null) {
            return null;
        }

        int i = items.size();
        while (i-- > 0) {
            if (((ItemFlags) this.items.get(i)).isReadOnly()) {
                ret.add(i);
            }
        }

        return ret;
    }

    public boolean isShown() {
        if (visible && ready) {
            return true;
        }

        return false;
    }

    /**
     * Sets the state isSelectedOnly reports: ready without visible.
     */
    public void setVisibleOnly() {
        ready = true;
        visible = false;
    }

    public boolean isSelectedOnly() {
        if (ready && !visible) {
            return true;
        }

        return false;
    }

    /**
     * Both flags false is the state isHidden reports; getViewFlags then clears its low bit.
     */
    public void hideAll() {
        ready = false;
        visible = false;
    }

    public boolean isHidden() {
        if (!visible && !ready) {
            return true;
        }

        return false;
    }

    public void setVisible(boolean value) {
        visible = value;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setEnabled(boolean arg) {
        this.ready = arg;
    }

    public boolean isEnabled() {
        return ready;
    }

    public void setShowDate(boolean show) {
        showDate = show;
    }

    public boolean isShowDate() {
        return showDate;
    }

    public void setGrouped(boolean grouped) {
        this.grouped = grouped;
    }

    public boolean isGrouped() {
        return grouped;
    }

    public void setFilterOn(boolean on) {
        this.filterOn = on;
    }

    public boolean isFilterOn() {
        return filterOn;
    }

    /**
     * A name equal to the field's name is stored as null so the display name keeps following the
     * field; txt must be non-null.
     */
    public void setCustomName(String txt) {
        if (txt.equals(getName())) {
            this.customName = null;
        } else {
            this.customName = txt;
        }
    }

    /**
     * An unregistered column shows the owner's label instead of a field name.
     */
    public String getDisplayName() {
        if (findIndex() == -2) {
            return owner.getLabel();
        }

        return customName == null ? getName() : customName;
    }

    public void setFormat(int type, String f) {
        formatType = type;
        this.formatPattern = f;
    }

    public int getFormatType() {
        return formatType;
    }

    public String getFormatPattern() {
        return formatPattern;
    }

    public void setDirty(boolean arg) {
        dirty = arg;
    }

    public boolean isDirty() {
        return dirty;
    }

    public void setSorted(boolean sorted) {
        this.sorted = sorted;
    }

    public boolean isSorted() {
        return sorted;
    }

    public void setShowCount(boolean show) {
        showCount = show;
    }

    public boolean isShowCount() {
        return showCount;
    }

    public void initItems() {
        initItemsFrom(null);
    }

    /**
     * With no expression given, uses the linked field; if that is also null, isLinkEnabled is
     * false and the method falls back to rebuild. A value-linked field replaces items with indexes
     * 0 to n - 1 for its n group items, dropping all existing flags, and any other field goes
     * through rebuild, which only loads when items are empty.
     */
    public void initItemsFrom(Expression g) {

        boolean fc = false;

        if (g == null) {
            g = getLink();
        }

        fc = g == null ? isLinkEnabled() : g.isValueLinked();

        if (fc) {
            int count = 0;

            count = g.getGroupInfo().getItems().length;

            items = new Vector();
            int i = 0;
            while (i < count) {
                items.add(new ItemFlags(i));
                i++;
            }

        } else {
            rebuild();
        }

    }

    /**
     * Maps a list position to its item index; the position must be valid and items non-null,
     * unlike getItem, which returns null out of range.
     */
    public int getItemIndex(int id) {
        return ((ItemFlags) items.get(id)).getIndex();
    }

    public ItemFlags getItem(int id) {
        if (items == null || id < 0 || id >= items.size()) {
            return null;
        }

        return (ItemFlags) items.get(id);
    }

    public Vector getItems() {
        return items;
    }

    /**
     * Null instead of an empty array when no items are visible.
     */
    public ItemFlags[] getItemArray() {
        ItemFlags[] array = null;
        Vector iVector = getVisibleItems();

        if (iVector == null || iVector.size() == 0) {
            return null;
        }

        array = new ItemFlags[iVector.size()];
        iVector.toArray(array);

        return array;
    }

    public Vector getVisibleItems() {
        return getVisibleItemsFor(-1);
    }

    /**
     * Filters items by the field's source data type: for -1 or a positive type, marked entries
     * stay only when read-only; for type 0, every marked entry is dropped; entries with index -1
     * never appear. For example, a marked read-only entry shows for type 1 but not for type 0.
     * Returns null for special fields or when items is empty.
     */
    public Vector getVisibleItemsFor(int idx) {
        Expression g = null;
        if (idx == -1) {
            g = getLink();
        } else {
            g = owner.getOwner2().getField(idx);
        }

        if (g.isSpecial()) {
            return null;
        }

        if (items == null || items.size() == 0) {
            return null;
        }

        Vector temp = new Vector();

        int count = items.size();
        for (int j = 0; j < count; j++) {
            ItemFlags flags = (ItemFlags) items.get(j);

            int itemType = g.getSource().getDataType();

            if ((itemType == -1 || itemType > 0) && flags.getIndex() != -1 && (!flags.isMarked() || flags.isReadOnly())) {
                temp.add(flags);
            }
            if (itemType == 0 && flags.getIndex() != -1 && !flags.isMarked()) {
                temp.add(flags);
            }

        }
        return temp;
    }

    private void keepSelectedItems(Vector vector) {
        vector.size();

        int i = 0;
        int j = items.size();
        while (i < j) {
            if (((ItemFlags) items.get(i)).isMarked()) {
                vector.add((ItemFlags) items.get(i));
            }
            i++;
        }

        items = vector;

    }

    public boolean hasActiveCriteria() {
        return isActiveWith(true);

    }

    /**
     * Active when any rule exists, when a type-1 column's binding has an index other than -1, or,
     * when asked, when hasMatch is true. For type 1, getBinding must find a Ref, since its index
     * is read directly.
     */
    public boolean isActiveWith(boolean checkCriteria) {
        if (rules != null) {
            return true;
        }

        if (type == 1 && getBinding().getIndex() != -1) {
            return true;
        }

        if (checkCriteria) {
            return hasMatch();
        }
        return false;
    }

    /**
     * These link delegates require the column to be registered; only isLinkEnabled checks for a
     * null link.
     */
    public boolean isValueLinked() {

        Expression g = null;
        g = getLink();
        return g.isValueLinked();
    }

    public boolean isClearedLink() {

        Expression g = null;
        g = getLink();
        return g.isCleared();
    }

    public boolean isHiddenLink() {

        Expression g = null;
        g = getLink();
        return g.isHidden();
    }

    public boolean isVisibleLink() {
        Expression g = null;
        g = getLink();
        return g.isVisible();
    }

    public boolean isEnabledLink() {
        Expression g = null;
        g = getLink();
        return g.isEnabled();
    }

    public boolean isLinkEnabled() {
        if (getLink() == null) {
            return false;
        }

        return getLink().isLinkEnabled();
    }

    /**
     * Resets selectedIndexes to {-1} whether value is true or false.
     */
    public void setAllSelected(boolean value) {
        selectAll = value;
        selectedIndexes = new int[]{-1};
    }

    /**
     * Keeps the caller's Vector, so later changes through either reference are shared.
     */
    public void setItems(Vector value) {
        items = value;
    }

    /**
     * Copies the array's entries into a new Vector, so the array itself is not kept.
     */
    public void setItemArray(ItemFlags[] source) {
        items = new Vector();

        int i = 0;
        while (i < source.length) {
            items.add(source[i]);
            i++;
        }

    }

    public void setShowItems(boolean value) {
        showItems = value;
    }

    public boolean isSelectAll() {
        return selectAll;
    }

    public boolean isShowItems() {
        return showItems;
    }

    public void setTopFilter(boolean value) {
        topFilter = value;
    }

    public boolean isTopEnabled() {
        return topFilter;
    }

    public void setShowEmpty(boolean value) {
        showEmpty = value;
    }

    public boolean isEmptyShown() {
        return showEmpty;
    }

    public void setCustomFilter(boolean value) {
        customFilter = value;

    }

    public boolean isCustomEnabled() {
        return customFilter;
    }

    /**
     * idx is used both as the new entry's item index and as its list position, and the entry
     * starts read-only.
     */
    public void insertItem(int idx) {
        ItemFlags flags = new ItemFlags(idx);
        flags.setReadOnly(true);

        items.add(idx, flags);
    }

    /**
     * Brings items in line with the field after its data changed. With retryFailed the list is
     * rebuilt and selection restored through the field's indexMap; without it, existing entries
     * are kept and new item indexes appended. Nothing happens without items or for special fields.
     */
    public void updateItems(Expression g, boolean retryFailed, Vector fieldList, CellAnchor anchor) {
        int i = 0;
        int N = 0;

        if (!hasItems() || g.isSpecial()) {
            return;
        }

        if (retryFailed) {
            IntList selection = null;

            // Selected item indexes are saved only while the column has a match, and are restored
            // only when saved.
            if (hasMatchFlag) {
                ItemFlags flags = null;
                selection = new IntList();
                i = this.items.size();
                while (i-- > 0) {
                    flags = (ItemFlags) this.items.get(i);
                    if (flags.isSelected()) {
                        selection.add(flags.getIndex());
                    }
                }
            }

            if (!g.isValueLinked()) {
                int itemIDs[] = null;
                // When the field is link-enabled and its group has exactly as many items as the
                // list, the current order of indexes is kept; otherwise the field's item order is
                // used.
                if (g.isLinkEnabled() && !g.isValueLinked()) {
                    int length = g.getGroupInfo().getItems().length;
                    if (this.items != null && length == this.items.size()) {
                        itemIDs = new int[length];
                        for (i = 0; i < length; i++) {
                            itemIDs[i] = ((ItemFlags) this.items.get(i)).getIndex();
                        }
                    }

                }

                this.items = new Vector();
                itemIDs = itemIDs != null ? itemIDs : g.getItemOrder();
                for (i = 0; i < itemIDs.length; i++) {
                    this.items.add(new ItemFlags(itemIDs[i]));
                }

                // For grouped sources, or group info with a base field index other than 0, entries
                // whose field item is locked are marked.
                if (g.getSource().isGrouped() || (g.getGroupInfo() != null && g.getGroupInfo().getBaseFieldIndex() != 0)) {
                    Vector values = g.getItems();

                    if (values != null) {
                        for (i = 0; i < itemIDs.length; i++) {
                            if (((AttrValue) values.get(((ItemFlags) this.items.get(i)).getIndex())).isLocked()) {
                                ((ItemFlags) this.items.get(i)).setMarked(true);
                            }
                        }
                    }
                }

                int[] lastItems = g.getReadOnlyIndexes();
                if (lastItems != null && lastItems.length > 0) {
                    int k = lastItems.length;
                    while (k-- > 0) {
                        int toExclude = lastItems[k];
                        N = this.items.size();
                        while (N-- > 0) {
                            ItemFlags flags = (ItemFlags) this.items.get(N);
                            if (flags.getIndex() != toExclude) {
                                continue;
                            }
                            flags.setReadOnly(true);
                            break;
                        }
                    }

                }

            } else if (fieldList != null && fieldList.size() != 0) {
                Expression sources = (Expression) fieldList.get(0);

                CellAddress anchorAddress = anchor.getAddress();
                CellAddress sourceAddress = sources.getSource().getAddress();

                if (sourceAddress != null && anchorAddress != null && !sourceAddress.isSameRange(anchorAddress) && sourceAddress.contains(anchorAddress)) {
                    g.setCache(null);
                    reloadItems(true);
                } else {
                    initItemsFrom(g);
                }
            }

            // indexMap is read as position to earlier item index: a selected earlier index selId
            // selects the entry whose index is the position holding selId. This runs only when the
            // sibling column of the same-named field in fieldList has a type other than 0 or 1.
            IntList oldDict = g.indexMap;

            boolean sameSource = false;

            if (fieldList != null && fieldList.size() != 0) {
                for (i = 0; i < fieldList.size(); i++) {
                    Expression gO = (Expression) fieldList.get(i);
                    if (gO.getName().equals(g.getName())) {

                        FilterColumn fO = owner.setType(i);
                        int tO = fO.getType();

                        if (!(tO == 1 || tO == 0)) {
                            sameSource = true;
                        }
                        break;

                    }
                }

            }

            if (selection != null && oldDict != null && sameSource) {

                hasMatchFlag = false;
                int s = selection.size();
                while (s-- > 0) {
                    int selId = selection.get(s);
                    int dictId = -1;

                    int k = oldDict.size();
                    while (k-- > 0) {
                        if (oldDict.get(k) == selId) {
                            dictId = k;
                            break;
                        }
                    }

                    if (dictId != -1) {
                        N = this.items.size();
                        while (N-- > 0) {
                            ItemFlags flags = (ItemFlags) this.items.get(N);
                            if (flags.getIndex() == dictId) {
                                flags.setSelected(true);

                                if (!hasMatchFlag) {
                                    hasMatchFlag = true;
                                    break;
                                }
                            }
                        }

                    }
                }

                // Positions mapped to -1 are selected as well when the column matched and is not
                // dirty. For example, with indexMap [7,-1,3] and earlier selection {3}, the
                // entries with indexes 2 and 1 end up selected.
                if (hasMatchFlag && !dirty) {

                    int k = oldDict.size();
                    while (k-- > 0) {

                        if (oldDict.get(k) == -1) {

                            N = this.items.size();
                            while (N-- > 0) {
                                ItemFlags flags = (ItemFlags) this.items.get(N);
                                if (flags.getIndex() == k) {
                                    flags.setSelected(true);
                                }
                            }
                        }
                    }
                }
            }

        } else {
            // Existing entries keep their order and flags, and each index in the field's item
            // order not yet present is appended; for example, [2,0] with order [0,1,2,3] becomes
            // [2,0,1,3]. When the owner's field collection has an item type other than 0, appended
            // entries start selected if the column has a match and is not dirty.
            int[] newList = g.getItemOrder();

            int k = 0;
            Vector appList = new Vector();
            N = this.items.size();
            Vector vector = null;
            if (owner.getOwner2().getItemType() == 0) {

                for (i = 0; i < N; i++) {
                    appList.add((ItemFlags) this.items.get(i));
                }

                i = 0;
                while (i < newList.length) {
                    int in = 0;
                    k = N;
                    while (k-- > 0) {
                        if (newList[i] == ((ItemFlags) this.items.get(k)).getIndex()) {
                            in = 1;
                            break;
                        }

                    }

                    if (in == 0) {
                        appList.add(new ItemFlags(newList[i]));
                    }
                    i++;
                }

            } else {
                for (i = 0; i < N; i++) {
                    appList.add((ItemFlags) this.items.get(i));
                }

                i = 0;
                while (i < newList.length) {
                    int ins = 0;
                    k = N;
                    while (k-- > 0) {
                        if (newList[i] == ((ItemFlags) this.items.get(k)).getIndex()) {
                            ins = 1;
                            break;
                        }
                    }

                    if (ins == 0) {
                        ItemFlags flags = new ItemFlags(newList[i]);
                        if (this.hasMatch() && !dirty) {
                            flags.setSelected(true);
                        }
                        appList.add(flags);
                    }
                    i++;
                }

            }

            // For hidden fields, entries whose index is at or beyond the length of the item order
            // are removed.
            if (g.isHidden()) {

                Iterator it = appList.iterator();
                while (it.hasNext()) {
                    ItemFlags flags = (ItemFlags) it.next();
                    int flagId = flags.getIndex();
                    if (flagId >= newList.length) {
                        it.remove();
                    }

                }
            }

            this.items = appList;
            // For fields that are not link-enabled, marking follows the field items: locked and
            // not primary sets marked, not locked clears it, and locked primary items keep their
            // flag.
            if (!g.isLinkEnabled()) {

                vector = g.getItems();
                if (vector != null) {
                    for (i = 0; i < this.items.size(); i++) {
                        if (((AttrValue) vector.get(((ItemFlags) this.items.get(i)).getIndex())).isLocked()) {
                            if (!((AttrValue) vector.get(((ItemFlags) this.items.get(i)).getIndex())).isPrimary()) {
                                ((ItemFlags) this.items.get(i)).setMarked(true);
                            }
                        } else {
                            ((ItemFlags) this.items.get(i)).setMarked(false);
                        }

                    }

                    return;
                }
            }
        }

    }

    /**
     * Returns the stored array itself; null when there are no rules.
     */
    public FilterRule[] getRules() {
        return rules;
    }

    public void reorderItems() {
        int[] newList = null;
        int k = 0;
        int i = 0;
        int N = 0;

        // Works only when a sort direction is set and topN is 0, and needs items.
        if (sortDirection == 0 || topN != 0) {
            return;
        }

        if (items == null) {
            return;
        }

        Expression g = getLink();
        newList = g.getItemOrder();

        int[] vList = new int[newList.length];
        if (sortDirection == 2) {
            k = newList.length;
            while (k-- > 0) {
                vList[newList.length - 1 - k] = newList[k];
            }
        } else {
            k = newList.length;
            while (k-- > 0) {
                vList[k] = newList[k];
            }
        }

        Vector appList = new Vector();
        k = vList.length;
        while (k-- > 0) {
            N = vList[k];
            i = items.size();
            while (i-- > 0) {
                ItemFlags fO = (ItemFlags) this.items.get(i);
                if (fO.getIndex() == N) {
                    appList.add(fO);
                }
            }
        }

        N = items.size();
        k = appList.size();
        if (k < N) {
            for (i = k; i < N; i++) {
                appList.add((ItemFlags) this.items.get(i));
            }
        }
    }

    public int getTopN() {
        return topN;
    }

    /**
     * True when a rule of type 4 or type 6 is stored, the two types filterItems applies.
     */
    public boolean hasAnyRule() {

        FilterRule r = null;
        r = getRule(4);

        if (r != null) {
            return true;
        }

        r = getRule(6);
        if (r != null) {
            return true;
        }

        return false;
    }

    /**
     * Applies value rules to the visible items. A type-4 rule with mode 1 goes to applyTopNRule
     * and modes 2 and 3 to applyPercentRule; with any other mode or no type-4 rule, a type-6 rule
     * goes to applyAverageRule, else all visible items are returned. excluded holds positions of
     * the data rows to evaluate, and the rule methods also null cells in the owner's snapshot
     * rows. Returns null when nothing is visible.
     */
    public ItemFlags[] filterItems(int[] excluded) {
        int j = 0;

        Vector items = getVisibleItems();
        if (items == null) {
            return null;
        }

        int i = items.size();
        ItemFlags[] k3 = new ItemFlags[i];
        while (i-- > 0) {
            k3[i] = (ItemFlags) items.get(i);
        }

        FilterRule r = null;
        r = getRule(4);
        FilterRule firstRule = null;

        j = i = items.size();
        ItemFlags[] k22 = new ItemFlags[i];
        while (j-- > 0) {
            k22[j] = (ItemFlags) items.get(j);
        }

        if (r != null) {
            switch (r.getMode()) {
                case 1:
                    return applyTopNRule(k22, findIndex(), excluded, r);
                case 2:
                case 3:
                    return applyPercentRule(k22, findIndex(), excluded, r);
                default:
                    break;
            }
        }

        firstRule = getRule(6);

        if (owner.getListEntries().size() == 0) {
            removeRule(firstRule);

        }

        if (firstRule != null) {
            return applyAverageRule(k3, findIndex(), excluded, firstRule);
        }

        return k3;
    }

    /**
     * Tests each unselected item's aggregated value for the rule's data field against the rule's
     * conditions. With a second operator above 0 the two are joined by AND or OR according to
     * isAnd, and in the OR case without one the first is tested alone. Values come from
     * computeValue, or for read-only items from the matching data field formula over the full
     * range; null and error values are dropped.
     */
    private ItemFlags[] applyAverageRule(ItemFlags[] itemList, int k, int[] excluded, FilterRule r) {
        int i = 0;
        Vector shape = getOwner().getOwner2().getDataFields();
        int N = itemList.length;
        int rIdx = r.getDataIndex();
        Vector lE = owner.getListEntries();
        Vector lI = type == 2 ? owner.isLoaded() : owner.getRightItems();

        i = lI.size();
        while (i-- > 0 && ((FilterColumn) lI.get(i)).findIndex() != -2) {
        }

        // An out-of-range data index leaves the items unfiltered.
        if (rIdx < 0 || rIdx >= lE.size()) {
            return itemList;
        }

        Series target = (Series) lE.get(rIdx);

        FilterColumn group = target.getAttr();
        int targetIndex = group.findIndex();

        // For a special target field, computed values are cached on the owner's column at the
        // target index when the sheet link changed or the cache is empty. The evaluator span is
        // set to the rule's data index for the computation and restored afterwards.
        if (group.isLinkSpecial()) {
            SheetStorage f = owner.getOwner2().getField(targetIndex).getFormula();
            FormulaEvaluator evaluator = owner.getContext();
            if (evaluator != null && ((evaluator.getSheetLink() != null && evaluator.getSheetLink().isChanged()) || ((FilterColumn) owner.isShowEmpty().get(targetIndex)).getCachedValues() == null || ((FilterColumn) owner.isShowEmpty().get(targetIndex)).getCachedValues().length <= 0)) {
                int oldSpan = evaluator.getSpan();
                evaluator.setSpan(rIdx);
                Object[] values = owner.getContext().computeValues(f);
                ((FilterColumn) owner.isShowEmpty().get(targetIndex)).setCachedValues(values);

                evaluator.setSpan(oldSpan);
            }
        }

        // The series state is passed to computeValue as the aggregation selector.
        int v = target.getState();

        int opered = 0;
        int oper = r.getOperator1();
        String form1Text = r.getFirstLabel();
        // Labels are parsed once before the loop; the raw label text is also passed to
        // FilterUtils.matches.
        Object value1 = FilterUtils.parseValue(form1Text);

        int oper2 = r.getOperator2();
        String form2Text = r.getSecondLabel();
        Object value2 = FilterUtils.parseValue(form2Text);
        int listSize = excluded.length;

        boolean[] end = new boolean[owner.applyFilter().size()];
        ItemFlags[] itemList3 = new ItemFlags[N];
        Vector values = new Vector();
        // Style indexes are indexed by row position and compared with item indexes of column k.
        int[] styleIndexes = owner.getStyleIndexes(k);
        for (i = 0; i < N; i++) {
            boolean matches = true;
            if (itemList[i].isSelected()) {
                continue;
            }
            Object actual = null;
            int idx = itemList[i].getIndex();

            values.clear();
            // If several data fields link to this item, the last one with a formula supplies the
            // value.
            if (itemList[i].isReadOnly()) {
                for (int j = 0; j < shape.size(); j++) {
                    CellLink link = (CellLink) shape.get(j);
                    if (link.getItemIndex() == idx && link.getFormula() != null) {
                        actual = getOwner().getContext().evaluateFullRange(link.getFormula());
                    }
                }
            } else {
                actual = computeValue(excluded, itemList[i].getIndex(), k, targetIndex, v, values);
            }
            if (actual == null || actual instanceof ErrorValue) {
                continue;
            }

            if (r.isAnd()) {
                if (oper2 > 0) {
                    matches = FilterUtils.matches(null, false, actual, -1, -1, oper, value1, form1Text, false, false, null)
                            && FilterUtils.matches(null, false, actual, -1, -1, oper2, value2, form2Text, false, false, null);
                }
            } else if (oper2 > 0) {
                matches = FilterUtils.matches(null, false, actual, -1, -1, oper, value1, form1Text, false, false, null)
                        || FilterUtils.matches(null, false, actual, -1, -1, oper2, value2, form2Text, false, false, null);
            } else {
                matches = FilterUtils.matches(null, false, actual, -1, -1, oper, value1, form1Text, false, false, null);
            }

            if (!matches) {
                for (int j = 0; j < listSize; j++) {
                    if (itemList[i].getIndex() == excluded[j]) {
                        for (int l = 0; l < styleIndexes.length; l++) {
                            if (i == styleIndexes[l]) {
                                end[i] = true;
                            }
                        }
                    }
                }
                continue;
            }
            itemList3[opered++] = itemList[i];
        }

        // In each snapshot row whose column-k value equals the style index of one of the excluded
        // rows, the target field's cell is set to null unless that value is the index of a kept
        // item.
        Vector data = owner.getSnapshotB();
        for (i = 0; i < data.size(); i++) {
            boolean notListed = true;
            boolean outside = true;

            AttrValue[] targetValues = (AttrValue[]) data.get(i);
            if (targetValues[k] != null) {
                int valueIdx = targetValues[k].toInt();
                for (int j = 0; j < listSize; j++) {
                    if (valueIdx == styleIndexes[excluded[j]]) {
                        outside = false;
                        break;
                    }
                }

                if (!outside) {
                    for (int j = 0; j < itemList3.length; j++) {
                        if (itemList3[j] != null && valueIdx == itemList3[j].getIndex()) {
                            notListed = false;
                            break;
                        }
                    }

                    if (notListed) {
                        targetValues[targetIndex] = null;
                    }
                }
            }
        }

        // Unlike the percent and top-N methods, no passing item gives null rather than the input
        // list.
        if (opered == 0) {
            return null;
        }

        ItemFlags[] result = new ItemFlags[opered];
        System.arraycopy(itemList3, 0, result, 0, opered);

        return result;
    }

    /**
     * Keeps unselected numeric items whose values, accumulated from the largest (isTop) or from
     * the smallest, reach the target; the item that crosses it is included. With option bit 1 the
     * first label is an absolute target, otherwise a percentage of the sum of all given items. For
     * example, values [10,30,60] at 50 percent give a target of 50: from the top, 60 alone exceeds
     * it and is kept; from the bottom, 10, 40 and then 100 take all three.
     */
    private ItemFlags[] applyPercentRule(ItemFlags[] itemList, int k, int[] excluded, FilterRule r) {
        int i = 0;
        int N = itemList.length;
        int gIdx = r.getDataIndex();
        Vector lE = owner.getListEntries();

        if (gIdx < 0 || gIdx >= lE.size()) {
            return itemList;
        }

        FilterColumn group = ((Series) lE.get(gIdx)).getAttr();
        int targetIndex = group.findIndex();

        // Same cache refresh as in applyAverageRule.
        if (group.isLinkSpecial()) {
            SheetStorage f = owner.getOwner2().getField(targetIndex).getFormula();
            FormulaEvaluator evaluator = owner.getContext();
            if (evaluator != null && ((evaluator.getSheetLink() != null && evaluator.getSheetLink().isChanged()) || ((FilterColumn) owner.isShowEmpty().get(targetIndex)).getCachedValues() == null || ((FilterColumn) owner.isShowEmpty().get(targetIndex)).getCachedValues().length <= 0)) {
                int oldSpan = evaluator.getSpan();
                evaluator.setSpan(gIdx);
                Object[] values = owner.getContext().computeValues(f);
                ((FilterColumn) owner.isShowEmpty().get(targetIndex)).setCachedValues(values);

                evaluator.setSpan(oldSpan);
            }
        }

        // The series state is the aggregation selector, as in applyAverageRule.
        int v = ((Series) lE.get(gIdx)).getState();

        ItemFlags[] itemList3 = new ItemFlags[N];
        double[] itemVec = new double[N];

        int size = 0;
        // countMatching packs the unselected numeric items to the front of itemList3 and itemVec
        // and returns their number; none leaves the list unfiltered.
        size = countMatching(excluded, itemList, k, targetIndex, v, itemList3, itemVec);

        if (size == 0) {
            return itemList;
        }

        int nonEmpty = size;

        boolean fromTop = r.isTop();

        // allResults starts as positions 0 to N - 1 and is permuted with the values, so after the
        // ascending sort (quickSort with reversed true) allResults[i] is the itemVec position of
        // the i-th smallest value.
        double[] sorted = (double[]) itemVec.clone();
        int[] allResults = new int[sorted.length];
        i = sorted.length;
        while (i-- > 0) {
            allResults[i] = i;
        }

        quickSort(sorted, allResults, 0, nonEmpty - 1, true, true);

        double sum = sumValues(excluded, itemList, k, targetIndex, v);
        double targetValue = 0;
        if ((r.getOptions() & 1) == 1) {
            targetValue = FormulaUtil.toDouble(r.getFirstLabel(), null);
        } else {
            targetValue = FormulaUtil.toDouble(r.getFirstLabel(), null) / 100.0 * sum;
        }

        double prefSum = 0.0d;
        int[] indexes = null;
        // The do-while takes at least one value and stops after the running sum first exceeds the
        // target or the values run out.
        if (fromTop) {
            i = nonEmpty;
            do {
                i--;
                prefSum += sorted[i];
            } while (prefSum <= targetValue && i > 0);
            indexes = new int[nonEmpty - i];

            System.arraycopy(allResults, i, indexes, 0, nonEmpty - i);

        } else {
            i = 0;
            do {
                prefSum += sorted[i];
                i++;
            } while (prefSum <= targetValue && i < nonEmpty);
            indexes = new int[i];

            System.arraycopy(allResults, 0, indexes, 0, i);
        }

        // Sorting the chosen positions restores the items' original list order.
        Arrays.sort(indexes);

        List list = new ArrayList();

        // k1 is the number of rows from owner.applyFilter(), falling back to the item count when
        // that list is null.
        int k1 = owner.applyFilter() != null ? owner.applyFilter().size() : nonEmpty;

        boolean[] end = new boolean[k1];

        int[] styleIndexes = owner.getStyleIndexes(findIndex());

        int N2 = indexes.length;
        for (i = 0; i < N2; i++) {
            if (indexes[i] >= 0 && indexes[i] < itemList3.length) {

                list.add(itemList3[indexes[i]]);

                if (itemList3[indexes[i]] == null) {
                    continue;
                }

                int idx = itemList3[indexes[i]].getIndex();
                // Rows whose style index is a kept item's index are marked to keep; without style
                // indexes, the item index itself is taken as the row.
                if (styleIndexes != null && styleIndexes.length != 0) {
                    for (int j = 0; j < k1; j++) {
                        if (styleIndexes[j] == idx) {
                            end[j] = true;
                        }
                    }
                    continue;
                }
                if (idx < k1) {
                    end[idx] = true;
                }
            }
        }

        // Every cell of an excluded row that was not marked is cleared, within the first k1 rows.
        Vector data = owner.getSnapshotB();
        for (i = 0; i < data.size(); i++) {

            boolean solidStyle = false;

            for (int j = 0; j < excluded.length; j++) {
                if (excluded[j] == i) {
                    solidStyle = true;
                }
            }

            if (i < k1 && !end[i] && solidStyle) {
                for (int j = 0; j < ((AttrValue[]) data.get(i)).length; j++) {
                    ((AttrValue[]) data.get(i))[j] = null;

                }
            }
        }

        return (ItemFlags[]) list.toArray(new ItemFlags[list.size()]);

    }

    /**
     * Sums the numeric values of every item given, selected or not; other values are ignored.
     */
    private double sumValues(int[] excluded, ItemFlags[] itemList, int k, int lIdx, int ext) {

        double sum = 0d;
        for (ItemFlags flag : itemList) {
            Object val = getCellValue(excluded, flag.getIndex(), k, lIdx, ext);
            if (val == null || !(val instanceof Number)) {
                continue;
            }
            sum += ((Number) val).doubleValue();
        }
        return sum;
    }

    /**
     * Keeps the items whose aggregated numeric value passes a threshold taken from the sorted
     * values, and clears the rule's data cell in excluded rows not linked to a kept item. All
     * items are returned when the limit is at least the item count, the data index is out of
     * range, or at most limit items have numeric values.
     */
    private ItemFlags[] applyTopNRule(ItemFlags[] itemList, int k, int[] excluded, FilterRule r) {
        int i = 0;
        int j = 0;
        int N = 0;
        FilterColumn group = null;

        int limit = r.getCount();
        N = itemList.length;
        if (limit >= N) {
            return itemList;
        }

        int gIdx = r.getDataIndex();
        if (gIdx < 0 || gIdx >= owner.getListEntries().size()) {
            return itemList;
        }

        group = ((Series) owner.getListEntries().get(gIdx)).getAttr();

        int lIdx = group.findIndex();

        // Same cache refresh as in applyAverageRule.
        if (group.isLinkSpecial()) {
            SheetStorage f = owner.getOwner2().getField(lIdx).getFormula();
            FormulaEvaluator evaluator = owner.getContext();

            if (evaluator != null && ((evaluator.getSheetLink() != null && evaluator.getSheetLink().isChanged()) || ((FilterColumn) owner.isShowEmpty().get(lIdx)).getCachedValues() == null || ((FilterColumn) owner.isShowEmpty().get(lIdx)).getCachedValues().length <= 0)) {
                int oldSpan = evaluator.getSpan();
                evaluator.setSpan(gIdx);
                Object[] values = owner.getContext().computeValues(f);
                ((FilterColumn) owner.isShowEmpty().get(lIdx)).setCachedValues(values);

                evaluator.setSpan(oldSpan);
            }
        }

        int v = ((Series) owner.getListEntries().get(gIdx)).getState();
        // A state of -1 is treated as 0 for the aggregation.
        if (v == -1) {
            v = 0;
        }

        ItemFlags[] itemList3 = new ItemFlags[N];
        double[] itemVec = new double[N];

        int size = 0;
        size = collectValues(excluded, itemList, k, lIdx, v, itemList3, itemVec, new Vector());
        if (size <= limit) {
            return itemList;
        }

        int nonEmpty = size;

        boolean reversed = !r.isTop();

        double[] sorted = (double[]) itemVec.clone();
        // The copy is sorted descending when isTop is true and ascending otherwise, and the value
        // at position nonEmpty - limit becomes the threshold; equal values can let more than limit
        // items through.
        sortDoubles(sorted, 0, nonEmpty - 1, reversed, true);

        double result = sorted[nonEmpty - limit];

        List list = new ArrayList();

        int k1 = owner.applyFilter().size();
        boolean[] end = new boolean[k1];

        // Style indexes must cover at least k1 rows, since the loop below reads that many.
        int[] styleIndexes = owner.getStyleIndexes(findIndex());
        for (i = 0; i < nonEmpty; i++) {
            if (passesThreshold(itemVec[i], result, reversed)) {

                list.add(itemList3[i]);
                for (j = 0; j < k1; j++) {
                    int idx = itemList3[i].getIndex();
                    if (styleIndexes[j] == idx) {
                        end[j] = true;
                    }
                }

            }
        }

        // Rows are walked from k1 - 1 down; a null excluded array stops the loop, and an excluded
        // row with no kept item loses its cell for the rule's data field.
        Vector data = owner.getSnapshotB();
        i = k1;
        while (i-- > 0) {

            boolean solidStyle = false;

            if (excluded == null) {
                break;
            }

            j = excluded.length;
            while (j-- > 0) {
                if (i == excluded[j]) {
                    solidStyle = true;
                    break;
                }
            }

            if (solidStyle && !end[i]) {
                ((AttrValue[]) data.get(i))[lIdx] = null;
            }
        }

        return (ItemFlags[]) list.toArray(new ItemFlags[list.size()]);
    }

    /**
     * NaN never passes, since value != value holds only for NaN; with reversed, values at or above
     * last pass, otherwise values at or below it.
     */
    private boolean passesThreshold(double value, double last, boolean reversed) {

        if (reversed) {
            if (value != value) {
                return false;
            } else {
                if (value >= last) {
                    return true;
                }

            }
        } else {
            if (value != value) {
                return false;
            } else {
                if (value <= last) {
                    return true;
                }

            }
        }

        return false;
    }

    private void sortDoubles(double[] items, int numItems, int step, boolean reversed, boolean removeNaN) {
        quickSort(items, null, numItems, step, reversed, removeNaN);
    }

    /**
     * Recursive in-place sort of entries[numItems..pCount]. The pivot element is swapped with the
     * first out-of-order element found from the left and then from the right, with the pivot index
     * following it, until the scans meet; both sides are then sorted. reversed true gives
     * ascending order and false descending, and items, when given, is permuted alongside. Every
     * call in this class passes removeNaN true.
     */
    private void quickSort(double[] entries, int[] items, int numItems, int pCount, boolean reversed, boolean removeNaN) {

        if (numItems >= pCount) {
            return;
        }

        int i = numItems;
        int j = pCount;
        int pivot = i + j >>> 1;

        while (i < j) {

            for (; i < pivot; i++) {
                if (reversed) {
                    if (entries[i] > entries[pivot]) {

                        swap(entries, i, pivot, removeNaN, items);

                        pivot = i;
                        break;

                    }
                } else {
                    if (entries[i] < entries[pivot]) {

                        swap(entries, i, pivot, removeNaN, items);

                        pivot = i;
                        break;

                    }
                }
            }

            for (; pivot < j; j--) {
                if (reversed) {
                    if (entries[pivot] > entries[j]) {

                        swap(entries, j, pivot, removeNaN, items);

                        pivot = j;
                        break;

                    }
                } else {
                    if (entries[pivot] < entries[j]) {

                        swap(entries, j, pivot, removeNaN, items);

                        pivot = j;
                        break;

                    }
                }
            }
        }

        quickSort(entries, items, numItems, pivot - 1, reversed, removeNaN);
        quickSort(entries, items, pivot + 1, pCount, reversed, removeNaN);
    }

    /**
     * When wholeRow is false, the owner's ranges array is swapped at the same positions as well.
     */
    private void swap(double[] a, int i, int j, boolean wholeRow, int[] O) {

        double T = a[i];
        a[i] = a[j];
        a[j] = T;
        if (O != null) {
            int t = O[i];
            O[i] = O[j];
            O[j] = t;

        }
        if (wholeRow) {
            return;
        }

        ItemFlags[] array = owner.getRanges();
        ItemFlags k = array[i];
        array[i] = array[j];
        array[j] = k;

    }

    private int countMatching(int[] excluded, ItemFlags[] itemList, int k, int lIdx, int ext, ItemFlags[] itemList3, double[] itemVec) {
        return collectValues(excluded, itemList, k, lIdx, ext, itemList3, itemVec, null);

    }

    /**
     * Packs unselected items with numeric values into the front of itemList3 and itemVec, in list
     * order, and returns how many. For example, items A (selected), B = 4, C = text, D = 2 give
     * [B, D], [4.0, 2.0] and 2. The vector argument is passed on to computeValue.
     */
    private int collectValues(int[] excluded, ItemFlags[] itemList, int k, int lIdx, int ext, ItemFlags[] itemList3, double[] itemVec, Vector vector) {
        int i = 0;
        int N = itemList.length;
        int size = 0;
        for (i = 0; i < N; i++) {
            if (itemList[i].isSelected()) {
                continue;
            }

            Object val = computeValue(excluded, itemList[i].getIndex(), k, lIdx, ext, vector);

            if (val == null || !(val instanceof Number)) {
                continue;
            }

            itemList3[size] = itemList[i];
            itemVec[size++] = ((Number) val).doubleValue();
        }

        return size;

    }

    private Object getCellValue(int[] excluded, int idx, int k, int lIdx, int ext) {
        return computeValue(excluded, idx, k, lIdx, ext, null);
    }

    /**
     * Aggregates the values of data field lIdx over the excluded rows whose style index for column
     * k equals idx, through BorderPainter.aggregate with the ext selector. A data field linked to
     * exactly (k, idx) with a formula returns that formula's value instead, or 0 for a special
     * target field. A null excluded array gives null.
     */
    private Object computeValue(int[] excluded, int idx, int k, int lIdx, int ext, Vector vector) {
        Vector collected = new Vector();
        int[] sIdxes = owner.getStyleIndexes(k);
        FilterColumn group = owner.setType(lIdx);
        Expression g = owner.getOwner2().getField(lIdx);
        boolean valueLinked = g.isLoaded();
        boolean transparent = owner.hasAnyActive();

        if (excluded == null) {
            return null;
        }

        Vector shape = owner.getOwner2().getDataFields();
        for (int j = 0; j < shape.size(); j++) {
            CellLink link = (CellLink) shape.get(j);
            int[] extents = link.getIndexes();
            if (extents[0] == k && extents[1] == idx) {
                SheetStorage linkFormat = link.getFormula();
                FormulaEvaluator evaluator = owner.getContext();
                if (linkFormat != null && evaluator != null) {
                    Object position = CellEvaluator.getValueWithFormat(linkFormat, evaluator.getSheetModel(), evaluator.getCellIndex(), evaluator.getFieldCount(), evaluator);
                    if (group.isLinkSpecial()) {
                        position = 0;
                    }
                    return position;
                }
            }
        }

        ArrayList label = new ArrayList();
        boolean alreadyCalced = false;
        Vector starred = g.getItems();
        // idx -1 never matches a row.
        for (int j = 0; j < excluded.length; j++) {
            if (idx == -1 || sIdxes[excluded[j]] != idx) {
                continue;
            }

            // When the target field is cleared and is column k itself, the row's group item text
            // is read as a range: '<x' collects field values below x, '>x' above x, and 'a-b'
            // values from a to b inclusive, so '10-20' keeps 10 through 20. Since idx is fixed,
            // only the first matching row is read; a row with no value adds null.
            if (group.isClearedLink() && k == lIdx) {

                if (!label.isEmpty()) {
                    for (int i = 0; i < label.size(); i++) {
                        if (idx == ((Integer) label.get(i)).intValue()) {
                            alreadyCalced = true;
                        }
                    }
                    if (alreadyCalced) {
                        continue;
                    }
                    label.add(Integer.valueOf(idx));
                } else {
                    label.add(Integer.valueOf(idx));
                }

                AttrValue[] row = (AttrValue[]) owner.getSnapshotB().get(excluded[j]);
                if (row[lIdx] != null) {
                    int data = row[lIdx].toInt();
                    String temp = group.getLink().getGroupInfo().getItems()[data].getValue().toString();
                    if (temp.contains("<")) {
                        double minD = Double.parseDouble(temp.substring(1));
                        for (int i = 0; i < starred.size(); i++) {
                            Object position = ((AttrValue) starred.get(i)).getValue();
                            if ((Double) position < minD) {
                                collected.add(position);
                            }
                        }
                        continue;
                    }

                    if (temp.contains(">")) {
                        double minD = Double.parseDouble(temp.substring(1));
                        for (int i = 0; i < starred.size(); i++) {
                            Object position = ((AttrValue) starred.get(i)).getValue();
                            if ((Double) position > minD) {
                                collected.add(position);
                            }
                        }
                        continue;
                    }

                    String min = temp.substring(0, temp.indexOf("-"));
                    String max = temp.substring(temp.lastIndexOf("-") + 1);
                    double minD = Double.parseDouble(min);
                    double maxD = Double.parseDouble(max);
                    for (int i = 0; i < starred.size(); i++) {
                        Object position = ((AttrValue) starred.get(i)).getValue();
                        if ((Double) position <= maxD && (Double) position >= minD) {
                            collected.add(position);
                        }
                    }
                    continue;
                }

                collected.add(null);
            } else if (group.isLinkSpecial()) {
                collected.add(group.getCachedValue(excluded[j]) == null ? Integer.valueOf(0) : group.getCachedValue(excluded[j]));
            } else {
                Object position;
                // When the owner has any active filter, values come from snapshot rows and a null
                // cell gives null; otherwise from owner.applyFilter() rows. When the field reports
                // isLoaded, the cell holds a position into the linked field's items and that
                // item's value is used, except in the snapshot case for hidden fields or
                // out-of-range positions, where the cell value is used.
                if (transparent) {
                    AttrValue[] row = (AttrValue[]) owner.getSnapshotB().get(excluded[j]);
                    if (row[lIdx] == null) {
                        position = null;
                    } else if (valueLinked) {
                        int localInt = row[lIdx].toInt();
                        if (!g.isHidden() && localInt >= 0 && localInt < group.getLink().getItems().size()) {
                            position = ((AttrValue) group.getLink().getItems().get(localInt)).getValue();
                        } else {
                            position = row[lIdx].getValue();
                        }
                    } else {
                        position = row[lIdx].getValue();
                    }
                } else if (valueLinked) {
                    int localInt = ((AttrValue[]) owner.applyFilter().get(excluded[j]))[lIdx].toInt();
                    position = ((AttrValue) group.getLink().getItems().get(localInt)).getValue();
                } else {
                    position = ((AttrValue[]) owner.applyFilter().get(excluded[j]))[lIdx].getValue();
                }

                collected.add(position);
            }
        }

        return BorderPainter.aggregate(ext, collected, 0, collected.size());
    }

    /**
     * Starts an empty set of changed indexes, reusing the existing set when there is one.
     */
    public void clearChanged() {
        if (changedIndexes == null) {
            changedIndexes = new HashSet();
        } else {
            changedIndexes.clear();
        }

    }

    /**
     * First rule whose exact type equals func; unlike addRule, types are not grouped into kinds.
     */
    public FilterRule getRule(int func) {
        if (rules == null || rules.length <= 0) {
            return null;
        }

        for (FilterRule r : rules) {
            if (r.getType(true) == func) {
                return r;
            }
        }

        return null;
    }

    /**
     * Only read-only entries have a formula, taken from the linked field by item index.
     */
    public SheetStorage getItemStyle(ItemFlags flags) {
        if (!flags.isReadOnly()) {
            return null;
        }

        return getLink().getItemFormula(flags.getIndex());
    }

    public boolean isFlagOn() {
        if ((flags & 0x2) == 0) {
            return true;
        }

        return false;
    }

    public int getIconIndex() {
        return iconIndex;
    }

    /**
     * Bit value 1 means criteria mode on and 2 off, and the two are exclusive, so isFlagOn is true
     * after setCriteriaMode(true) or when neither bit was ever set.
     */
    public void setCriteriaMode(boolean type) {
        flags &= ~3;
        if (type) {
            flags |= 1;
        } else {
            flags |= 2;
        }
    }

    public SheetStorage getLinkFormat() {
        return getLink().getFormula();
    }

    public SheetStorage getLinkFormatFor(FormulaEvaluator evaluator) {
        return getLink().getFormulaFor(evaluator);
    }

    public boolean isLinkSpecial() {
        return getLink().isSpecial();
    }

    public boolean isLinkSpecialFor(FormulaEvaluator evaluator) {
        return getLink().isSpecialFor(evaluator);
    }

    public int[] getSelectedIndexes() {
        return selectedIndexes;
    }

    /**
     * arg is a list position; the value is the linked field's value for that entry's item index.
     */
    public Object getItemValue(int arg) {
        ItemFlags flags = null;
        flags = (ItemFlags) items.get(arg);
        return getLink().getItemValue(flags.getIndex());
    }

    public Object getDisplayValue(int arg) {
        return getDisplayValueWith(arg, false);
    }

    /**
     * A custom entry name wins, and null or empty values show the blank placeholder. Numbers are
     * formatted in the document's locale: with the owner's field collection date-formatted and an
     * attribute type of 3, fixed date patterns are used, date only for Long values; otherwise the
     * column's format type and pattern. Other values are returned unchanged.
     */
    public Object getDisplayText(ItemFlags flag) {

        if (flag.getName() != null) {
            return flag.getName();
        }

        Object ret = getLink().getItemValue(flag.getIndex());
        if (ret != null && !ret.equals("")) {

            boolean exporting = owner.getOwner2().isDateFormatted();

            if (ret instanceof Number) {

                AttrValue value = getLink().getAttr(flag.getIndex());
                if (exporting && value.getType() == 3) {

                    ret = NumberFormatter.format(ret instanceof Long ? 1 : 0, ret, 11, ret instanceof Long ? "yyyy/m/d" : "yyyy/m/d h:mm", NumberFormatter.getDefaultSymbols(), 500, context.getOptions().getLocale(context.getDocument().getLocaleId())).getText().trim();
                } else {
                    ret = NumberFormatter.format(ret instanceof Long ? 1 : 0, ret, formatType, formatPattern, NumberFormatter.getDefaultSymbols(), 500, context.getOptions().getLocale(context.getDocument().getLocaleId())).getText().trim();
                }

            }

        } else {
            ret = "(空白)";
        }

        return ret;
    }

    /**
     * Same as getDisplayText, except that the non-date-formatted branch also uses format type 11,
     * with pattern m/d/yyyy when keepDate is set and formatType is 4, and the date-time pattern
     * otherwise.
     */
    public Object getDisplayDate(ItemFlags flag, boolean keepDate) {

        if (flag.getName() != null) {
            return flag.getName();
        }

        Object ret = getLink().getItemValue(flag.getIndex());
        if (ret != null && !ret.equals("")) {

            boolean exporting = owner.getOwner2().isDateFormatted();

            if (ret instanceof Number) {

                AttrValue value = getLink().getAttr(flag.getIndex());
                if (exporting && value.getType() == 3) {
                    ret = NumberFormatter.format(ret instanceof Long ? 1 : 0, ret, 11, ret instanceof Long ? "yyyy/m/d" : "yyyy/m/d h:mm", NumberFormatter.getDefaultSymbols(), 500, context.getOptions().getLocale(context.getDocument().getLocaleId())).getText().trim();
                } else {
                    ret = NumberFormatter.format(ret instanceof Long ? 1 : 0, ret, 11, keepDate && formatType == 4 ? "m/d/yyyy" : "yyyy/m/d h:mm", NumberFormatter.getDefaultSymbols(), 500, context.getOptions().getLocale(context.getDocument().getLocaleId())).getText().trim();
                }

            }

        } else {
            ret = "(空白)";
        }

        return ret;
    }

    /**
     * Unformatted value or custom name, with the blank placeholder for null or empty values.
     */
    public Object getRawText(ItemFlags flag) {

        if (flag.getName() != null) {
            return flag.getName();
        }

        Object ret = getLink().getItemValue(flag.getIndex());
        if (ret == null || ret.equals("")) {
            ret = "(空白)";
        }

        return ret;
    }

    /**
     * arg is a list position; the linked field formats the value with keepDate passed through.
     * Null when there are no items.
     */
    public Object getDisplayValueWith(int arg, boolean keepDate) {
        if (items == null || items.size() == 0) {
            return null;
        }

        Object ret = null;
        ItemFlags flags = (ItemFlags) items.get(arg);
        ret = flags.getName();
        if (ret == null) {
            ret = getLink().getDisplayValue(flags.getIndex(), keepDate);
        }

        if (ret == null || ret.equals("")) {
            ret = "(空白)";
        }

        return ret;
    }

    /**
     * Builds one display string per shown entry: named entries give their name, entries with index
     * -1 are skipped, and for type-1 columns with source data type -1 marked entries are skipped,
     * so positions need not line up with items. Returns null for special fields and rebuilds an
     * empty list first.
     */
    public Vector getDisplayValues(boolean limitDate) {
        if (isLinkSpecial()) {
            return null;
        }

        if (items == null || items.size() == 0) {
            rebuild();
        }

        boolean linkDate = isLinkDate();
        Vector v = new Vector();

        Object ret;
        ItemFlags flags = null;
        int itemType = getLink().getSource().getDataType();

        int N = items.size();
        Expression g = getLink();
        boolean dateFormatted = g.getSource().isDate();
        for (int i = 0; i < N; i++) {
            flags = (ItemFlags) items.get(i);

            if (itemType == -1 && type == 1 && flags.isMarked()) {
                continue;
            }

            if (flags.getName() != null) {
                v.add(flags.getName());
            } else if (flags.getIndex() != -1) {

                AttrValue attrLink = g.getAttr(flags.getIndex());
                Object value = g.getItemValue(flags.getIndex());
                if (value == null || value.equals("")) {
                    value = "(空白)";
                }

                // Non-negative numbers with attribute type 3 use fixed date patterns when the
                // source is a date or the column has no positive format type; other non-negative
                // numbers use the column format, or fixed patterns when limitDate is set and the
                // field is a date. Negative type-3 numbers show as empty text.
                if (value instanceof Number && ((Number) value).doubleValue() >= 0.0) {
                    if (dateFormatted && attrLink.getType() == 3 || formatType <= 0 && attrLink.getType() == 3) {
                        ret = NumberFormatter.format(value instanceof Long ? 1 : 0, value, 11, value instanceof Long ? "yyyy/m/d" : (limitDate && linkDate ? "yyyy/m/d h:mm:ss" : "yyyy/m/d h:mm"), NumberFormatter.getDefaultSymbols(), 500, context.getOptions().getLocale(context.getDocument().getLocaleId())).getText().trim();
                    } else {
                        ret = NumberFormatter.format(value instanceof Long ? 1 : 0, value, formatType, (limitDate && linkDate ? value instanceof Long ? "yyyy/m/d" : "yyyy/m/d h:mm:ss" : formatPattern), NumberFormatter.getDefaultSymbols(), 500, context.getOptions().getLocale(context.getDocument().getLocaleId())).getText().trim();
                    }
                } else if (value instanceof Number && ((Number) value).doubleValue() < 0.0 && attrLink.getType() == 3) {
                    ret = "";
                } else {
                    ret = value.toString();
                }

                v.add(ret);
            }

        }

        return v;
    }

    public boolean isItemHiddenAt(int arg) {
        return isItemHidden((ItemFlags) items.get(arg));
    }

    public boolean isItemHidden(ItemFlags flags) {
        Expression g = getLink();
        return g.isItemHidden(flags);
    }

    public boolean isLinkEmpty() {
        Expression g = getLink();
        return g.isEmpty();
    }

    public boolean isLinkDate() {
        return getLink().isDate();
    }

    public void setCachedValues(Object[] values) {
        cachedValues = values;
    }

    public Object[] getCachedValues() {
        return cachedValues;
    }

    /**
     * Returns an empty string, not null, when there is no cache or arg is beyond it.
     */
    public Object getCachedValue(int arg) {
        if (cachedValues == null || arg >= cachedValues.length) {
            return "";
        }

        return cachedValues[arg];
    }

    public boolean isPending() {
        return pending;
    }

    public void setPending(boolean val) {
        pending = val;
    }

    public boolean isFiltered() {
        return filtered;
    }

    public boolean hasMatch() {
        if (items == null) {
            return false;
        }

        return hasMatchFlag;
    }

    /**
     * Tests isMarked on each entry, not isSelected.
     */
    public boolean hasSelectedItems() {
        int i = 0;

        if (items == null) {
            return false;
        }

        for (i = 0; i < items.size(); i++) {
            if (((ItemFlags) items.get(i)).isMarked()) {
                return true;
            }
        }

        return false;
    }

    public void setHasMatch(boolean value) {
        hasMatchFlag = value;
    }

    /**
     * Only type-1 columns have one: the Ref in owner.getType() whose attribute is this column,
     * else null.
     */
    public Ref getBinding() {

        int i = 0;
        Vector bindings = null;
        if (type != 1) {
            return null;
        }

        bindings = owner.getType();
        i = bindings.size();
        while (i-- > 0) {
            Ref binding = (Ref) bindings.get(i);
            if (binding.getAttr() == this) {
                return binding;
            }
        }

        return null;
    }

    /**
     * For each index in changedIndexes, swaps null into the linked field item and keeps the old
     * value in pendingValues, which is sized to the item count on first use. restoreChangedValues
     * must follow to put the values back.
     */
    public void updateChangedValues() {
        if (changedIndexes == null || changedIndexes.isEmpty()) {
            return;
        }

        if (items == null || items.size() == 0) {
            return;
        }

        if (pendingValues == null) {
            pendingValues = new Object[items.size()];

        }

        Vector values = getLink().getItems();

        Iterator ids = changedIndexes.iterator();
        while (ids.hasNext()) {
            int idx = ((Integer) ids.next()).intValue();
            pendingValues[idx] = ((AttrValue) values.get(idx)).swapValue(null);
        }

    }

    /**
     * Swaps back every non-null saved value, then drops both the saved values and the changed set,
     * so updateChangedValues does nothing until changedIndexes is set up again.
     */
    public void restoreChangedValues() {
        if (pendingValues != null) {

            Vector values = getLink().getItems();
            int N = pendingValues.length;
            while (N-- > 0) {
                if (pendingValues[N] == null) {
                    continue;
                }

                ((AttrValue) values.get(N)).swapValue(pendingValues[N]);
            }

        }

        pendingValues = null;
        changedIndexes = null;
    }

    public int getSourceId() {
        return sourceId;
    }

    public int getLevel() {
        return level;
    }

    /**
     * Bare column for copy: only owner and context are set, and every other field keeps its
     * initializer value.
     */
    private FilterColumn(CellRangeResolver g) {
        context = g.isTopFilter();
        owner = g;
    }

    public String getLinkName() {
        return getLink().getSourceName();

    }

    public void clearItems() {
        items = null;
    }

    /**
     * Deep-copies items, rules, selectedIndexes and mapping, and duplicates sortInfo for the new
     * column; comparator and cachedValues are shared by reference. storedId, encodedId, sourceId,
     * level and the pending swap state are not copied, so the copy's first save stores a new row.
     */
    public FilterColumn copy(CellRangeResolver owner) {
        FilterColumn g = new FilterColumn(owner);

        if (items != null) {
            g.items = new Vector();
            int i = 0;
            int N = items.size();
            while (i < N) {
                g.items.add(((ItemFlags) items.get(i)).clone());
                i++;
            }
        }

        if (rules != null) {

            g.rules = new FilterRule[rules.length];

            int m2 = rules.length;
            while (m2-- > 0) {
                g.rules[m2] = rules[m2].copy();
            }
        }

        if (selectedIndexes != null) {
            g.selectedIndexes = (int[]) selectedIndexes.clone();
        }

        if (sortInfo != null) {
            g.sortInfo = sortInfo.duplicate(g);

        }

        g.type = type;
        g.visible = visible;
        g.ready = ready;

        g.expanded = expanded;
        g.filtered = filtered;
        g.selectAll = selectAll;
        g.showItems = showItems;
        g.showEmpty = showEmpty;
        g.topFilter = topFilter;
        g.customFilter = customFilter;
        g.dirty = dirty;
        g.grouped = grouped;
        g.sorted = sorted;
        g.inverted = inverted;
        g.customName = customName;
        g.formatType = formatType;
        g.formatPattern = formatPattern;
        g.reversed = reversed;
        g.filterOn = filterOn;
        g.sortDirection = sortDirection;
        g.sourceName = sourceName;
        g.showCount = showCount;
        g.groupIndex = groupIndex;
        g.topN = topN;
        g.flags = flags;
        g.iconIndex = iconIndex;
        g.locked = locked;
        g.checkedAll = checkedAll;
        g.showDate = showDate;
        g.pending = pending;
        g.comparator = comparator;
        g.mapping = mapping == null ? null : (int[]) mapping.clone();

        g.cachedValues = cachedValues;
        g.hasMatchFlag = hasMatchFlag;
        g.loaded = loaded;
        return g;
    }

    /**
     * sortDirection 2 inverts the order; reversed acts separately through CompareContext in
     * applyFilter.
     */
    public int compareItems(ItemFlags flag1, ItemFlags flag2) {
        int ret = 0;

        ret = compareDisplay(flag1, flag2);

        if (sortDirection == 2) {
            ret *= -1;

        }
        return ret;
    }

    /**
     * Compares display values with keepDate set, found by list position. Entries not in items sort
     * after listed ones and two unlisted entries are equal; comparator must already exist.
     */
    private int compareDisplay(ItemFlags flag1, ItemFlags flag2) {
        Object display1 = null;
        Object display2 = null;

        int idx1 = items.indexOf(flag1);
        int idx2 = items.indexOf(flag2);

        if (idx1 != -1 && idx2 != -1) {
            display1 = getDisplayValueWith(idx1, true);
            display2 = getDisplayValueWith(idx2, true);
        } else {
            if (idx1 == idx2) {
                return 0;
            }

            return idx1 == -1 ? 1 : -1;
        }

        return comparator.compare(display1, display2);
    }

    /**
     * Bit 1 is set unless hidden; 2 is count, 4 grouped, 8 sorted, 16 filter on, 32 visible and 64
     * show date. For example, a shown, visible column with counts gives 1 | 2 | 32 = 35. The
     * second loading constructor reads these bits from saveRecord rows.
     */
    public int getViewFlags() {
        int flags = 0;

        flags = 1;

        if (isHidden()) {
            flags = flags >>> 1;
            flags <<= 1;
        }

        if (showCount) {
            flags |= 2;
        }

        if (visible) {
            flags |= 32;
        }

        if (sorted) {
            flags |= 8;
        }

        if (filterOn) {
            flags |= 16;
        }

        if (grouped) {
            flags |= 4;
        }

        if (showDate) {
            flags |= 64;

        }
        return flags;

    }

    /**
     * Packs nineteen booleans into bits 0 to 18, from visible at bit 0 to pending at bit 18, the
     * positions the first loading constructor reads back; expanded is saved in its own column. For
     * example, visible, ready and selectAll alone give 1 + 2 + 8 = 11.
     */
    public int getFlags() {
        int flags = 0;

        if (visible) {
            flags |= 1;

        }
        if (ready) {
            flags |= 2;
        }

        if (filtered) {
            flags |= 4;
        }
        if (selectAll) {
            flags |= 8;

        }
        if (showItems) {
            flags |= 16;
        }
        if (showEmpty) {
            flags |= 32;

        }
        if (topFilter) {
            flags |= 64;
        }

        if (customFilter) {
            flags |= 128;

        }
        if (dirty) {
            flags |= 256;
        }

        if (grouped) {
            flags |= 512;
        }
        if (sorted) {
            flags |= 1024;

        }
        if (inverted) {
            flags |= 2048;
        }

        if (reversed) {
            flags |= 4096;

        }
        if (filterOn) {
            flags |= 8192;
        }

        if (showCount) {
            flags |= 16384;
        }
        if (locked) {
            flags |= 32768;
        }

        if (checkedAll) {
            flags |= 65536;
        }
        if (showDate) {
            flags |= 131072;
        }

        if (pending) {
            flags |= 0x40000;
        }

        return flags;

    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean var) {
        expanded = var;
    }

    /**
     * Writes the column into its stored row: 1 selectedIndexes, 2 type, 3 getFlags, 4 custom name
     * or null when it equals the field name, 5 and 6 format, 7 sort direction, 8 source name, 9
     * item record id, 10 group index, 11 topN, 12 rule ids, 13 criteria flags, 14 icon, 15
     * expanded. Without a row yet, the values go into a new row with 0 in column 0, which is then
     * overwritten with the new id.
     */
    public int save(SheetModel2 model) {
        if (storedId != 0) {
            model.setValue(storedId, 1, selectedIndexes);
            model.setInt(storedId, 2, type);
            model.setInt(storedId, 3, getFlags());
            model.setValue(storedId, 4, this.customName == null ? null : this.customName.equals(getName()) ? null : this.customName);
            model.setInt(storedId, 5, formatType);
            model.setValue(storedId, 6, this.formatPattern);
            model.setInt(storedId, 7, sortDirection);
            model.setValue(storedId, 8, this.sourceName);
            model.setInt(storedId, 9, saveItems(model));
            model.setInt(storedId, 10, groupIndex);
            model.setInt(storedId, 11, topN);
            model.setValue(storedId, 12, saveRules(model));
            model.setInt(storedId, 13, this.flags);
            model.setInt(storedId, 14, iconIndex);
            model.setBoolean(storedId, 15, expanded);

        } else {
            storedId = model.storeValues(new Object[]{storedId, selectedIndexes, type, getFlags(), this.customName == null ? null : this.customName.equals(getName()) ? null : this.customName, formatType, formatPattern, sortDirection, this.sourceName, saveItems(model), groupIndex, topN, saveRules(model), this.flags, iconIndex, expanded});
            model.setInt(storedId, 0, storedId);

        }
        return storedId;
    }

    /**
     * Stores items followed by selection markers: one entry with index -1 for select all, or one
     * per selected index. For example, 3 items with selectedIndexes {4,6} store 5 records, and the
     * loading constructor drops the last 2. Returns 0 when there are no items.
     */
    private int saveItems(SheetModel2 model) {
        Vector v = null;
        int saved = 0;
        if (items != null && !items.isEmpty()) {
            v = (Vector) items.clone();
            if (selectAll) {
                v.add(new ItemFlags((short) -1));
            } else if (selectedIndexes != null && selectedIndexes.length > 0) {
                for (int i = 0; i < selectedIndexes.length; i++) {
                    v.add(new ItemFlags((short) selectedIndexes[i]));
                }
            }

            int N = v.size();
            Object[] obs = new Object[N];
            for (int i = 0; i < N; i++) {
                obs[i] = ((ItemFlags) v.get(i)).toRaw();
            }

            saved = model.storeValues(obs);
        }

        return saved;
    }

    /**
     * For a hidden linked field with no type-4 or type-6 rule, rules are saved only when the
     * field's label index is its own index; otherwise null is stored. Each rule saves its own row,
     * and the ids are returned in rule order.
     */
    private int[] saveRules(SheetModel2 model) {
        int[] ret = null;
        int i = 0;
        int N = 0;

        if (rules == null || rules.length == 0) {
            return null;
        }

        Expression g = getLink();

        N = rules.length;
        ret = new int[N];

        if (isHiddenLink() && g != null && !hasAnyRule()) {
            if (g.getGroupInfo() != null && g.getGroupInfo().getLabelIndex() == g.getIndex()) {

                for (i = 0; i < N; i++) {
                    ret[i] = rules[i].save(model, false);
                }

                return ret;
            }
            return null;

        } else {
            for (i = 0; i < N; i++) {
                ret[i] = rules[i].save(model, false);
            }

            return ret;
        }
    }

    /**
     * Reads a row written by save. Columns 3 and 5 must hold Integers; the other columns are read
     * only when they hold the expected type.
     */
    public FilterColumn(int id, SheetModel2 model, CellRangeResolver resolver, int fieldIndex) {
        owner = resolver;
        Object[] values = model.getRow(id);
        storedId = id;
        if (values[1] instanceof int[]) {
            selectedIndexes = (int[]) values[1];
        }
        if (values[2] instanceof Integer) {
            type = (Integer) values[2];
        }
        int bits = (Integer) values[3];
        visible = BitUtil.getIntBit(bits, 0);
        ready = BitUtil.getIntBit(bits, 1);
        filtered = BitUtil.getIntBit(bits, 2);
        selectAll = BitUtil.getIntBit(bits, 3);
        showItems = BitUtil.getIntBit(bits, 4);
        showEmpty = BitUtil.getIntBit(bits, 5);
        topFilter = BitUtil.getIntBit(bits, 6);
        customFilter = BitUtil.getIntBit(bits, 7);
        dirty = BitUtil.getIntBit(bits, 8);
        grouped = BitUtil.getIntBit(bits, 9);
        sorted = BitUtil.getIntBit(bits, 10);
        inverted = BitUtil.getIntBit(bits, 11);
        reversed = BitUtil.getIntBit(bits, 12);
        filterOn = BitUtil.getIntBit(bits, 13);
        showCount = BitUtil.getIntBit(bits, 14);
        locked = BitUtil.getIntBit(bits, 15);
        checkedAll = BitUtil.getIntBit(bits, 16);
        showDate = BitUtil.getIntBit(bits, 17);
        pending = BitUtil.getIntBit(bits, 18);
        if (values[4] instanceof String) {
            customName = (String) values[4];
        }
        formatType = (Integer) values[5];
        formatPattern = (String) values[6];
        if (values[7] instanceof Integer) {
            sortDirection = (Integer) values[7];
        }
        if (values[8] instanceof String) {
            sourceName = (String) values[8];
        }
        // Item records are read up to the first null.
        items = new Vector();
        if (values[9] instanceof Integer) {
            Object[] records = model.getRow((Integer) values[9]);
            if (records != null) {
                int count;
                for (count = 0; count < records.length && records[count] != null; count++) {
                }
                // Read-only and marked entries also set those flags on the field's items at the
                // same index.
                for (int i = 0; i < count; i++) {
                    ItemFlags item = new ItemFlags(records[i]);
                    items.add(item);
                    if (item.isReadOnly()) {
                        ((AttrValue) resolver.getOwner2().getField(fieldIndex).getItems().get(item.getIndex())).setReadOnly(true);
                    }
                    if (item.isMarked()) {
                        ((AttrValue) resolver.getOwner2().getField(fieldIndex).getItems().get(item.getIndex())).setMarked(true);
                    }
                    if (item.isSelected() && !hasMatchFlag) {
                        hasMatchFlag = true;
                    }
                }
                // the trailing records hold the saved selection markers, not items
                if (selectedIndexes != null) {
                    int k = selectedIndexes.length;
                    while (k-- > 0) {
                        items.remove(count - 1);
                        count--;
                    }
                }
            }
        }
        if (values[10] instanceof Integer) {
            groupIndex = (Integer) values[10];
        }
        if (values[11] instanceof Integer) {
            topN = (Integer) values[11];
        }
        // Each stored rule id is loaded as its own FilterRule.
        if (values[12] instanceof int[]) {
            int[] ruleIds = (int[]) values[12];
            rules = new FilterRule[ruleIds.length];
            for (int i = 0; i < ruleIds.length; i++) {
                rules[i] = new FilterRule(ruleIds[i], model, true);
            }
        }
        if (values[13] instanceof Integer) {
            flags = (Integer) values[13];
        }
        if (values[14] instanceof Integer) {
            iconIndex = (Integer) values[14];
        }
        context = model.getBinder().getContext();
    }

    /**
     * Reads a row written by saveRecord: 1 source id, 2 and 3 format, 4 item row ids, 5 name, 6
     * filtered when 8, 7 sort direction, 8 topN, 9 criteria flags, 10 icon, 11 view flags, 12 and
     * 13 selection, 14 level, 15 group base, 16 rules, 17 group index, 18 pending, 19 dirty.
     * Columns from 12 on are read only when view flags exist, and from 14 on only when present.
     */
    public FilterColumn(int id, SheetModel2 model, CellRangeResolver resolver, FieldCollection fields, int fieldIndex) {
        context = model.getBinder().getContext();
        owner = resolver;
        Object[] values = model.getRow(id);
        sourceId = (Integer) values[1];
        formatType = (Integer) values[2];
        formatPattern = (String) values[3];
        int[] records = (int[]) values[4];
        if (records != null) {
            items = new Vector();
            int count = records.length;
            for (int i = 0; i < count; i++) {
                // Item rows without field 4 build plain entries; the others also get their
                // position as [owner column count, item count] and the field collection.
                if (model.getField(records[i], 4) == null) {
                    items.add(new ItemFlags(records[i], model));
                } else {
                    int[] position = {resolver.isShowEmpty().size(), items.size()};
                    items.add(new ItemFlags(records[i], model, position, fields));
                }
                if (!hasMatchFlag && ((ItemFlags) items.get(i)).isSelected()) {
                    hasMatchFlag = true;
                }
            }
            // blankIdx ends at the lowest position with index -1. For example, count 3 with
            // indexes [2,-1,0] leaves unused [1], so the entry at position 1 gets index 1.
            int blankIdx = -1;
            int i = items.size();
            while (i-- > 0) {
                if (((ItemFlags) items.get(i)).getIndex() == -1) {
                    blankIdx = i;
                }
            }
            // the item without an index takes the first index no other item uses
            if (blankIdx != -1) {
                IntList unused = new IntList();
                int k = count;
                while (k-- > 0) {
                    unused.add(k);
                }
                k = count;
                while (k-- > 0) {
                    if (k != blankIdx) {
                        unused.removeValue(((ItemFlags) items.get(k)).getIndex());
                    }
                }
                ((ItemFlags) items.get(blankIdx)).setIndex(unused.get(0));
            }
        }
        customName = (String) values[5];
        filtered = ((Integer) values[6]).intValue() == 8;
        sortDirection = (Integer) values[7];
        topN = (Integer) values[8];
        flags = (Integer) values[9];
        iconIndex = (Integer) values[10];
        if (values[11] != null) {
            int viewFlags = (Integer) values[11];
            // isHidden() sees the initial visible and ready values here, both true, so only bit
            // 0x20 decides; ready is then true when bit value 1 is clear.
            visible = (viewFlags & 0x20) != 0 && !isHidden();
            showCount = (viewFlags & 2) != 0;
            ready = (viewFlags & 1) == 0;
            grouped = (viewFlags & 4) != 0;
            sorted = (viewFlags & 8) != 0;
            showDate = (viewFlags & 0x40) != 0;
            filterOn = (viewFlags & 0x10) != 0;
            // selectAll forces selectedIndexes to {-1}.
            selectAll = (Boolean) values[12];
            selectedIndexes = (int[]) values[13];
            if (selectAll) {
                selectedIndexes = new int[]{-1};
            }
            if (values.length > 14 && values[14] instanceof Integer) {
                level = (Integer) values[14];
            }
            if (values.length > 15 && values[15] instanceof Integer) {
                int groupBase = (Integer) values[15];
                if (sourceId >= 10000) {
                    sourceId -= 9744;
                }
                // A group base other than -1 turns off the item list, custom filter and top
                // filter, and sets the field entry's name to the stored name.
                if (groupBase != -1) {
                    showItems = false;
                    customFilter = false;
                    topFilter = false;
                    fields.getEntry(fieldIndex).setName(customName);
                }
            }
            if (values.length > 16 && values[16] instanceof int[]) {
                int[] ruleIds = (int[]) values[16];
                rules = new FilterRule[ruleIds.length];
                if (ruleIds != null) {
                    int k = ruleIds.length;
                    while (--k >= 0) {
                        rules[k] = new FilterRule(ruleIds[k], model, true);
                    }
                }
            }
            if (values.length > 17 && values[17] instanceof Integer) {
                groupIndex = (Integer) values[17];
            }
            if (values.length > 18 && values[18] instanceof Boolean) {
                pending = (Boolean) values[18];
            }
            if (values.length > 19 && values[19] instanceof Integer) {
                dirty = ((Integer) values[19]).intValue() == 1;
            }
        }
    }

    /**
     * Stores a new row on each call in the layout the second loading constructor reads, writes its
     * id into column 0 and keeps it in encodedId. Special fields store the display name. Column 14
     * holds the binding index for type-1 columns, which then need a Ref, and -1 otherwise.
     */
    public int saveRecord(SheetModel2 model) {
        encodedId = model.storeValues(new Object[]{0, getSheetIndex(), formatType,
            formatPattern, saveChecked(model),
            isLinkSpecial() ? getDisplayName() : customName,
            0, sortDirection, topN,
            flags, iconIndex, getViewFlags(), selectAll, selectedIndexes,
            (type == 1 ? getBinding().getIndex() : -1), getLink().groupBase,
            saveRules(model), groupIndex,
            pending, dirty});

        model.setInt(encodedId, 0, encodedId);

        return encodedId;
    }

    /**
     * Stores one row per entry from the start up to the first entry with hasValue() true: 0, item
     * index, selected, disabled, and for read-only entries the linked field item's index field,
     * else null. Returns the row ids.
     */
    private int[] saveChecked(SheetModel2 model) {
        if (items == null) {
            return null;
        }

        int i = 0;
        int N = items.size();
        IntList list = new IntList();
        while (i < N) {
            ItemFlags flag = (ItemFlags) items.get(i);
            if (flag.hasValue()) {
                break;
            }
            list.add(model.storeValues(new Object[]{0, flag.getIndex(), flag.isSelected(), !flag.isEnabled(), flag.isReadOnly() ? Integer.valueOf(((AttrValue) getLink().getItems().get(flag.getIndex())).index) : null}));
            i++;
        }
        return list.toArray();
    }

    /**
     * Removes the item row named in column 9, every rule's rows and the column's own row, then
     * resets storedId so the next save creates a new row.
     */
    public void releaseRecord(SheetModel2 model) {
        int k = 0;

        if (storedId == 0) {
            return;
        }

        Object[] values = model.getRow(storedId);
        if (values.length > 9) {
            if (values[9] instanceof Integer) {
                model.remove((Integer) values[9]);

            }

        }

        if (rules != null && rules.length > 0) {
            k = rules.length;
            while (k-- > 0) {
                rules[k].release(model);
            }
        }
        model.remove(storedId);
        storedId = 0;
    }

    public RangeBinding getSortInfo() {
        return sortInfo;
    }

    public void setSortInfo(RangeBinding sortInfo) {
        this.sortInfo = sortInfo;
    }

    /**
     * Used by Arrays.sort in applyFilter; both arguments must be ItemFlags.
     */
    @Override
    public int compare(Object obj1, Object obj2) {
        return compareItems((ItemFlags) obj1, (ItemFlags) obj2);
    }
}
