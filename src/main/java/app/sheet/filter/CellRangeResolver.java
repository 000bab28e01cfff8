package app.sheet.filter;

import game.commonkit.CompareContext;
import emo.system.MessageBox;
import emo.system.AppContext2;
import app.pivot.style.PivotTableStyle;
import app.sheet.filter.source.SourceField;
import app.sheet.filter2.FilterColumn;
import app.sheet.filter2.Series;
import app.sheet.filter2.Ref;
import app.sheet.filter2.ItemFlags;
import app.sheet.filter2.FormulaToken;
import app.filter.ui.FilterRule;
import app.pivot.FormulaEvaluator;
import app.format2.IntList;
import java.util.HashMap;
import java.util.Vector;

/**
 * Lays out fields across the filter area (refs), column area (columnItems), row area (rowItems)
 * and value area (arrows). Region codes used below: 1 filter, 2 column, 3 row, 4 and 5 value;
 * region 0 takes a field out of every area. The data placeholder field reports index -2.
 */
public class CellRangeResolver {
    private int layoutMode;
    private boolean checked;
    private boolean showEmpty;
    private boolean collapsed;
    private boolean cleared;
    private boolean hidden;
    private boolean done = true;
    private int filterMode = -1;
    private boolean ended = true;
    private boolean active = true;
    private boolean compact = true;
    private String columnLabel;
    private boolean ordered = true;
    private boolean showGrid = true;
    private boolean extended = true;
    private String caption;
    // true while the data placeholder field (index -2) sits in the column area
    private boolean allowCycles;
    // position at which the data placeholder field is put back
    private int anchorIndex = -1;
    private boolean editable = true;
    private Object value;
    private boolean expanded;
    private boolean dropped;
    private String hint;
    private boolean closed;
    private boolean ascending;
    private int count;
    private boolean enabled = true;
    private boolean inited;
    private Object displayValue = "";
    private boolean autoFilter;
    private String label;
    private boolean checkable = true;
    private boolean grouped = true;
    private boolean dirtyFlag;
    private int borderStyle;
    private boolean colAllowed;
    private boolean rowAllowed;
    private String description;
    private boolean autoCollapse = true;
    private boolean pendingRefresh;
    private boolean autoExpand = true;
    private boolean autoSize = true;
    private Vector rows = new Vector(); // all fields
    private Vector refs = new Vector(); // filter area
    private Vector columnItems = new Vector(); // column area
    private Vector rowItems = new Vector(); // row area
    private Vector arrows = new Vector(); // value area
    private FormulaEvaluator evaluator;
    private boolean modified;
    private boolean locked;
    private boolean autoResize = true;
    private boolean autoFit = true;
    private boolean autoRecalc = true;
    private Vector formulaRows;
    private boolean refreshNeeded = true;
    private boolean collapsedAll;
    private boolean sorted;
    private boolean visible = true;
    private boolean resizable = true;
    private boolean merged;
    private boolean repeated;
    private boolean dirtyCache = true;
    private boolean expanding = false;
    AppContext2 context2;
    private PivotTable owner3;
    private boolean changed;
    private Vector colGroups;
    private Vector comments;
    private Vector cacheVector;
    private Vector snapshot;
    private Vector pivotItems;
    private Vector cloneCache;
    private Vector pendingItems;
    private HashMap indexCache = new HashMap();
    private HashMap arrayCache = new HashMap();
    private HashMap cellMap = new HashMap();
    private ItemFlags[] itemFlags;
    private double[] weights;
    boolean cyclic;
    private int[] rowIndexes;
    private int[] colIndexes;
    private int[] ids;
    private FormulaToken[][] cellGridCopy;
    private FormulaToken[][] cellGridLast;
    private int countPrimary;
    private int countSecondary;
    private FormulaToken[][] cellGrid;
    private int colCount;
    private int rowCount;
    private int totalCount;
    private boolean inverted;
    private boolean linked;
    private PivotTableStyle style;
    private IntList selection;
    public boolean autoSort = true;
    private int levelLimit = 2;

    public CellRangeResolver(AppContext2 context2, PivotTable owner3) {
        Vector sourceFields = owner3.getSourceFields();
        this.context2 = context2;
        this.owner3 = owner3;
        if (this.rows == null) {
            this.rows = new Vector();
        }
        int size = sourceFields.size();
        // One FilterColumn per source field, in source order, so a field's position in rows
        // matches its source position.
        for (int i = 0; i <= size - 1; i++) {
            FilterColumn fc = new FilterColumn((SourceField) sourceFields.get(i), this);
            this.rows.add(fc);
        }
    }

    public PivotTable getOwner2() {
        return this.owner3;
    }

    public String getColumnLabel() {
        // Falls back to a fixed default text while no column label has been set.
        if (this.columnLabel == null) {
            return "列标签";

        }
        return this.columnLabel;
    }

    public void setColumnLabel(String colText) {
        this.columnLabel = colText;
    }

    public String getRowLabel() {
        // The row label is kept in description; a null value gives the fixed default text.
        if (this.description == null) {
            return "行标签";
        }
        return this.description;
    }

    public String getLabel(boolean isRowField) {
        if (isRowField) {
            return getRowLabel();
        }
        return getColumnLabel();
    }

    public void setLabel(boolean isRowField, String value) {
        if (isRowField) {
            this.description = value;
        } else {
            this.columnLabel = value;
        }
    }

    public void setRowLabel(String label) {
        this.description = label;
    }

    /**
     * Only acts when value fields selected in region 4 are dropped to region 0. Other combinations
     * of opt and activeRegion do nothing.
     */
    public void removeSelected(int opt, IntList sel, int activeRegion, int activeDoc) {
        if ((opt != activeRegion) && (opt == 4) && (activeRegion == 0)) {
            int s1 = this.arrows.size();
            // Walks sel from its end so that removing a later position first leaves the earlier
            // positions in sel pointing at the same fields.
            for (int i = sel.size(); i-- > 0; ) {
                int idx = sel.get(i);
                ((Series) this.arrows.get(idx)).getAttr().setFiltered(
                        false);

                this.arrows.remove(idx);
                // Rules store the position of a value field. Positions after the removed one move
                // down by one, so 3 becomes 2 once position 1 is gone. Only the first matching
                // rule of each field is adjusted.
                for (int j = 0; j < this.rows.size(); j++) {
                    if (((FilterColumn) this.rows.get(j)).hasAnyRule()) {
                        FilterRule[] rules = ((FilterColumn) this.rows.get(j)).getRules();
                        for (FilterRule r : rules) {
                            int dVI = r.getDataIndex();
                            if (dVI > idx) {
                                dVI--;
                                r.setDataIndex(dVI);
                                break;
                            }
                        }
                    }
                }
            }
            int s2 = this.arrows.size();
            // Going from two or more value fields down to at most one makes the data placeholder
            // field pointless, so it is taken out of whichever area allowCycles says holds it.
            if ((s1 > 1) && (s2 < 2)) {
                Vector fcs = this.allowCycles ? this.columnItems : this.rowItems;

                for (int i = fcs.size(); i-- > 0; ) {
                    if (((FilterColumn) fcs.get(i)).findIndex() == -2) {
                        fcs.remove(i);
                    }
                }

                this.allowCycles = false;
            }
        }
    }


    /**
     * Moves a field within one area when opt equals activeRegion. Otherwise it moves the field
     * from area opt into area activeRegion. activeDoc is the target position, and -1 or a value
     * past the end appends. activeLayout set means activeDoc is already counted without the moved
     * item.
     */
    public void moveItem(int opt, int idx, int activeRegion, int activeDoc, boolean activeLayout) {
        if (opt == activeRegion) {
            switch (opt) {
                case 1: {
                    Ref moved = (Ref) this.refs.remove(idx);
                    // The item is removed before it is inserted. A target past the now shorter
                    // list appends.
                    if ((activeDoc == -1) || (activeDoc > this.refs.size())) {
                        this.refs.add(moved);
                    } else {
                        // Moving forward, the removal shifts the target down by one. With idx 1
                        // and activeDoc 3, the item lands at 2, just before the item that was at
                        // 3.
                        if ((idx < activeDoc) && (!activeLayout)) {
                            activeDoc--;
                        }
                        this.refs.add(activeDoc, moved);
                    }

                    break;
                }
                case 2:
                case 3: {
                    Vector fcs = opt == 2 ? this.columnItems : this.rowItems;

                    FilterColumn fc = (FilterColumn) fcs.remove(idx);
                    if ((activeDoc == -1) || (activeDoc > fcs.size())) {
                        fcs.add(fc);
                    } else {
                        if ((idx < activeDoc) && (!activeLayout)) {
                            activeDoc--;
                        }
                        fcs.add(activeDoc, fc);
                    }
                    break;
                }
                case 4:
                case 5: {
                    // Fields sorted by this value field record its position in getIndexes()[1] and
                    // use activeDoc + 1 as their top-N. Both follow the field to its new position.
                    int rf = ((Series) this.arrows.get(idx)).getAttr().findIndex();
                    for (int i = 0; i < this.columnItems.size(); i++) {
                        FilterColumn t1 = (FilterColumn) this.columnItems.get(i);
                        if ((t1.findIndex() != -2) && (t1.getSortInfo() != null)) {
                            int[] temp = t1.getSortInfo().getIndexes();
                            if (temp[0] == rf) {
                                if (idx < activeDoc) {
                                    activeDoc--;
                                }
                                temp[1] = activeDoc;
                                t1.setTopN(activeDoc + 1);
                            }
                        }
                    }
                    for (int i = 0; i < this.rowItems.size(); i++) {
                        FilterColumn t1 = (FilterColumn) this.rowItems.get(i);
                        if ((t1.findIndex() != -2) && (t1.getSortInfo() != null)) {
                            int[] temp = t1.getSortInfo().getIndexes();
                            if (temp[0] == rf) {
                                if (idx < activeDoc) {
                                    activeDoc--;
                                }
                                temp[1] = activeDoc;
                                t1.setTopN(activeDoc + 1);
                            }
                        }
                    }

                    Series fd = (Series) this.arrows.remove(idx);

                    // A valid target inserts directly and leaves the rule data indexes unchanged.
                    // Only the append path renumbers them.
                    if ((activeDoc != -1) && (activeDoc <= this.arrows.size())) {
                        if ((idx < activeDoc) && (!activeLayout)) {
                            activeDoc--;
                        }
                        this.arrows.add(activeDoc, fd);
                        break;
                    }

                    Vector f = getFieldList();
                    for (int i = 0; i < f.size(); i++) {
                        if (((FilterColumn) f.get(i)).hasAnyRule()) {
                            FilterRule[] rules = ((FilterColumn) f.get(i)).getRules();
                            if (rules.length != 0) {
                                FilterRule r = rules[0];
                                int dVI = r.getDataIndex();
                                // On append, rules pointing at the moved field take activeDoc, and
                                // rules after it shift down by one.
                                if (dVI == idx) {
                                    r.setDataIndex(activeDoc);
                                } else if (dVI > idx) {
                                    dVI--;
                                    r.setDataIndex(dVI);
                                }
                            }
                        }
                    }
                    this.arrows.add(fd);
                    break;
                }
                default:
                    break;
            }

            updateAnchor();
            return;
        }

        FilterColumn ref = null;
        switch (opt) {
            case 1:
                // A bad idx leaves ref null, and the method returns after this switch without
                // placing anything.
                if ((idx >= 0) && (idx < this.refs.size())) {
                    ref = ((Ref) this.refs.remove(idx)).getAttr();
                    ref.setType(0);
                    Vector items = ref.getVisibleItems();

                    if (items != null) {
                        boolean noValue = true;
                        // If no visible item is selected, the field leaving the filter area no
                        // longer counts as matching.
                        for (int k = items.size(); k-- > 0; ) {
                            if (((ItemFlags) items.get(k)).isSelected()) {
                                noValue = false;
                            }
                        }

                        if (noValue) {
                            ref.setHasMatch(false);
                        }
                    }
                }

                // Dropping to region 0 with activeLayout set turns off the later value-field
                // purge, which needs activeDoc != -1.
                if ((activeRegion == 0) && (activeLayout)) {
                    activeDoc = -1;
                }
                break;
            case 2:
                if ((idx >= 0) && (idx < this.columnItems.size())) {
                    ref = (FilterColumn) this.columnItems.get(idx);

                    // A field that refuses the target region shows a message and stays where it
                    // is.
                    if (!ref.isOptionEnabled(activeRegion)) {
                        MessageBox.showMessage("w11346");
                        return;
                    }
                    this.columnItems.remove(idx);
                    ref.setType(0);
                    // The placeholder leaving the column area clears allowCycles. Its leaving the
                    // row area needs no flag change.
                    if (ref.findIndex() == -2) {
                        this.allowCycles = false;
                    }
                    if ((activeRegion == 0) && (activeLayout)) {
                        activeDoc = -1;
                    }
                }

                break;
            case 3:
                if ((idx >= 0) && (idx < this.rowItems.size())) {
                    ref = (FilterColumn) this.rowItems.get(idx);
                    if (!ref.isOptionEnabled(activeRegion)) {
                        MessageBox.showMessage("w11346");
                        return;
                    }
                    this.rowItems.remove(idx);
                    ref.setType(0);
                    if ((activeRegion == 0) && (activeLayout)) {
                        activeDoc = -1;
                    }
                }

                break;
            case 4:
            case 5: {
                ref = ((Series) this.arrows.get(idx)).getAttr();
                int refIdx = ref.findIndex();

                // Before a value field moves, sorts that use it are cleared. Inverted filters
                // whose rules point at its position are either cleared or, with autoFilter set,
                // lose that rule and their icon.
                if (this.columnItems.size() > 0) {
                    for (int i = 0; i < this.columnItems.size(); i++) {
                        FilterColumn fc = (FilterColumn) this.columnItems.get(i);

                        if ((fc.getSortInfo() != null) &&
                                (refIdx == fc.getSortInfo().getIndexes()[0])) {
                            fc.clearSort();
                        }

                        if ((fc.findIndex() != -2) && (fc.isInverted())) {
                            FilterRule[] rules = fc.getRules();
                            if (rules != null) {
                                for (int k = 0; k < rules.length; k++) {
                                    if (rules[k].getDataIndex() == idx) {
                                        if (!this.autoFilter) {
                                            fc.clearSelection();
                                        } else {
                                            fc.removeRule(rules[k]);
                                            fc.setIconIndex(-1);
                                            fc.setInverted(false);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                if (this.rowItems.size() > 0) {
                    for (int i = 0; i < this.rowItems.size(); i++) {
                        FilterColumn fc = (FilterColumn) this.rowItems.get(i);
                        if ((fc.getSortInfo() != null) &&
                                (refIdx == fc.getSortInfo().getIndexes()[0]))
                            fc.clearSort();
                        if ((fc.findIndex() != -2) && (fc.isInverted())) {
                            FilterRule[] rules = fc.getRules();
                            if (rules != null) {
                                for (int k = 0; k < rules.length; k++) {
                                    if (rules[k].getDataIndex() == idx) {
                                        if (!this.autoFilter) {
                                            fc.clearSelection();
                                        } else {
                                            fc.removeRule(rules[k]);
                                            fc.setIconIndex(-1);
                                            fc.setInverted(false);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }

                // This check comes after the sort and filter cleanup above, so a refused move
                // still keeps that cleanup.
                if (!ref.isOptionEnabled(activeRegion)) {
                    MessageBox.showMessage("w11346");
                    return;
                }

                int opt2 = ref.getType();
                if (activeRegion == 0) {
                    // Region 0 drops the value field. Later rule positions shift down, and with
                    // one value field left the placeholder is removed.
                    this.arrows.remove(idx);
                    ref.setFiltered(false);
                    for (int i = 0; i < this.rows.size(); i++) {
                        if (((FilterColumn) this.rows.get(i)).hasAnyRule()) {
                            FilterRule[] rules = ((FilterColumn) this.rows.get(i)).getRules();
                            for (FilterRule r : rules) {
                                int dVI = r.getDataIndex();
                                if (dVI > idx) {
                                    dVI--;
                                    r.setDataIndex(dVI);
                                    break;
                                }
                            }
                        }
                    }
                    if (this.arrows.size() == 1) {
                        int ll;
                        if (this.allowCycles) {
                            for (ll = this.columnItems.size(); ll-- > 0; ) {
                                if (((FilterColumn) this.columnItems.get(ll)).findIndex() == -2) {
                                    this.columnItems.remove(ll);
                                    this.allowCycles = false;
                                    break;
                                }
                            }
                        } else {
                            for (ll = this.rowItems.size(); ll-- > 0; ) {
                                if (((FilterColumn) this.rowItems.get(ll)).findIndex() == -2) {
                                    this.rowItems.remove(ll);
                                    break;
                                }
                            }
                        }
                    }
                    updateAnchor();
                    return;
                }
                // The source field already sits in the target area, so the existing entry there is
                // repositioned instead of a second copy being added.
                if (opt2 == activeRegion) {
                    if (opt2 == 1) {
                        for (int j = this.refs.size(); j-- > 0; ) {
                            if (refIdx != ((Ref) this.refs.get(j)).getAttr().findIndex()) {
                                continue;
                            }
                            if ((activeDoc == -1) || (activeDoc >= this.refs.size())) {
                                this.refs.add(new Ref(ref));
                            } else {
                                // Inserting at or before j pushes the old entry one place right,
                                // so j is increased to still remove that old entry and not the new
                                // one.
                                if (activeDoc < j) {
                                    j++;
                                }
                                this.refs.add(activeDoc, new Ref(ref));
                            }

                            this.refs.remove(j);
                            updateAnchor();
                            return;
                        }
                        break;
                    }
                    Vector fcs = opt2 == 2 ? this.columnItems : this.rowItems;
                    for (int j = fcs.size(); j-- > 0; ) {
                        FilterColumn fc = (FilterColumn) fcs.get(j);
                        if (refIdx != fc.findIndex()) {
                            continue;
                        }
                        if ((activeDoc == -1) || (activeDoc >= fcs.size())) {
                            fcs.add(ref);
                        } else {
                            if (activeDoc < j) {
                                j++;
                            }
                            fcs.add(activeDoc, ref);
                        }

                        fcs.remove(j);
                        updateAnchor();
                        return;
                    }
                    break;
                }
                // opt2 is the area the source field itself belongs to. Its entry there is removed
                // before the field is added to the target area below.
                if (opt2 != 0) {
                    if (opt2 == 1) {
                        for (int j = this.refs.size(); j-- > 0; ) {
                            if (refIdx == ((Ref) this.refs.get(j)).getAttr().findIndex()) {
                                this.refs.remove(j);
                            }
                        }
                        break;
                    }
                    if (opt2 == 4) {
                        Series fd = (Series) this.arrows.remove(idx);
                        fd.getAttr().setFiltered(false);
                        if (this.arrows.size() == 1) {
                            Vector fcs = this.allowCycles ? this.columnItems : this.rowItems;
                            this.allowCycles = false;
                            FilterColumn fc;
                            for (int j = fcs.size(); j-- > 0; ) {
                                if ((fc = (FilterColumn) fcs.get(j)).findIndex() == -2) {
                                    fcs.remove(fc);
                                }
                            }
                        }
                        break;
                    }
                    Vector fcs = opt2 == 2 ? this.columnItems : this.rowItems;
                    fcs.remove(ref);
                    break;
                }
                // opt2 is 0 here: the field has no other area. Rule positions after idx shift down
                // before the value field is removed.
                Vector f = getFieldList();
                for (int i = 0; i < f.size(); i++) {
                    if (((FilterColumn) f.get(i)).hasAnyRule()) {
                        FilterRule[] rules = ((FilterColumn) f.get(i)).getRules();
                        for (FilterRule r : rules) {
                            int dVI = r.getDataIndex();
                            if (dVI > idx) {
                                dVI--;
                                r.setDataIndex(dVI);
                                break;
                            }
                        }
                    }
                }
                Series fd = (Series) this.arrows.remove(idx);

                // the source field stays marked while another value field still uses it
                boolean need2set = false;
                for (int j = this.arrows.size(); j-- > 0; ) {
                    if (((Series) this.arrows.get(j)).refreshKind() != fd
                            .refreshKind()) {
                        continue;
                    }
                    need2set = true;
                    break;
                }

                if (!need2set) {
                    fd.getAttr().setFiltered(false);
                }
                if (this.arrows.size() == 1) {
                    Vector fcs = this.allowCycles ? this.columnItems : this.rowItems;
                    this.allowCycles = false;
                    FilterColumn fc;
                    for (int j = fcs.size(); j-- > 0; ) {
                        if ((fc = (FilterColumn) fcs.get(j)).findIndex() == -2) {
                            fcs.remove(fc);
                        }
                    }
                }
                break;
            }
            default: {
                // With linking and autoSort on, idx counts positions in the name-sorted list, so
                // it is mapped back to the real field index.
                if (isLinkEnabled() && (idx < getFieldList().size()) && (this.autoSort)) {
                    idx = getSortedIndex(idx);
                }
                ref = (FilterColumn) this.rows.get(idx);
                if (ref == null) {
                    return;
                }
                if (!ref.isOptionEnabled(activeRegion)) {
                    MessageBox.showMessage("w11346");
                    return;
                }
                // For value regions the field keeps its current area, because the same source
                // field may also appear as a value field.
                if ((activeRegion != 4) && (activeRegion != 5)) {
                    int type = ref.getType();
                    if (type == 2) {
                        this.columnItems.remove(ref);
                    } else if (type == 3) {
                        this.rowItems.remove(ref);
                    } else if (type == 1) {
                        for (int j = this.refs.size(); j-- > 0; ) {
                            if (ref.findIndex() == ((Ref) this.refs.get(j)).getAttr().findIndex()) {
                                this.refs.remove(j);
                            }
                        }
                    }
                    ref.setType(0);
                }
                break;
            }
        }

        if (ref == null) {
            return;
        }

        switch (activeRegion) {
            case 0:
                // Moving the placeholder to region 0 clears every value field.
                if (ref.findIndex() == -2) {
                    for (int i = this.arrows.size(); i-- > 0; ) {
                        ((Series) this.arrows.get(i)).getAttr().setFiltered(false);
                        this.arrows.remove(i);
                    }
                }
                // Dropping a field removes every value field built on it. If that leaves fewer
                // than two, the placeholder is taken out, looking in the column area first.
                if ((opt != 4) && (activeDoc != -1)) {
                    int s1 = this.arrows.size();
                    for (int i = s1; i-- > 0; ) {
                        if (((Series) this.arrows.get(i)).refreshKind() == ref.findIndex()) {
                            this.arrows.remove(i);
                            ref.setFiltered(false);
                        }
                    }
                    int s2 = this.arrows.size();
                    if ((s1 > 1) && (s2 < 2)) {
                        boolean found = false;
                        for (int i = this.columnItems.size(); i-- > 0; ) {
                            if (((FilterColumn) this.columnItems.get(i)).findIndex() == -2) {
                                this.columnItems.remove(i);
                                this.allowCycles = false;
                                found = true;
                                break;
                            }
                        }
                        if (!found) {
                            for (int i = this.rowItems.size(); i-- > 0; ) {
                                if (((FilterColumn) this.rowItems.get(i)).findIndex() == -2) {
                                    this.rowItems.remove(i);
                                    break;
                                }
                            }
                        }
                    }
                }
                break;
            case 1:
                // Entering the filter area clears any prior selection when rules or active
                // criteria exist.
                if (ref.hasAnyRule() ||
                        (ref.hasActiveCriteria()) &&
                                (ref.getRules() != null)) {
                    ref.clearSelection();
                }
                if ((activeDoc != -1) && (activeDoc < this.refs.size())) {
                    this.refs.add(activeDoc, new Ref(ref));
                } else {
                    this.refs.add(new Ref(ref));
                }

                // Active criteria are marked pending so they are applied later, not dropped.
                if (ref.hasActiveCriteria()) {
                    ref.setPending(true);
                }
                ref.setType(1);
                break;
            case 2:
                if ((activeDoc != -1) && (activeDoc < this.columnItems.size())) {
                    this.columnItems.add(activeDoc, ref);
                } else {
                    this.columnItems.add(ref);
                }
                ref.setType(2);
                // allowCycles records that the placeholder now sits in the column area.
                if (ref.findIndex() == -2) {
                    this.allowCycles = true;
                }
                break;
            case 3:
                if ((activeDoc != -1) && (activeDoc < this.rowItems.size())) {
                    this.rowItems.add(activeDoc, ref);
                } else {
                    this.rowItems.add(ref);
                }
                ref.setType(3);
                break;
            case 4:
            case 5: {
                int s1 = this.arrows.size();
                // Appending needs no rule renumbering. Inserting at activeDoc adds one to the
                // first rule at or before that position in each field.
                if ((activeDoc == -1) || (activeDoc >= s1)) {
                    Series fd = new Series(ref);
                    this.arrows.add(fd);
                    assignUniqueName(fd);
                } else {
                    Series fd = new Series(ref);

                    Vector f = getFieldList();
                    for (int i = 0; i < f.size(); i++) {
                        if (((FilterColumn) f.get(i)).hasAnyRule()) {
                            FilterRule[] rules = ((FilterColumn) f.get(i)).getRules();
                            for (FilterRule r : rules) {
                                int dVI = r.getDataIndex();
                                if (dVI > activeDoc) {
                                    continue;
                                }
                                dVI++;
                                r.setDataIndex(dVI);

                                break;
                            }
                        }
                    }

                    this.arrows.add(activeDoc, fd);
                    assignUniqueName(fd);
                }
                int s2 = this.arrows.size();

                // a second value field brings in the data placeholder field
                if ((s1 < 2) && (s2 > 1)) {
                    // changed holds whether the placeholder was last in the column area. It goes
                    // back to that area at anchorIndex when that index is still in range, and is
                    // appended otherwise.
                    if (this.changed) {
                        this.allowCycles = true;
                        if ((this.anchorIndex != -1) && (this.anchorIndex < this.columnItems.size())) {
                            this.columnItems.add(this.anchorIndex,
                                    new FilterColumn(this.arrows));
                        } else {
                            this.columnItems.add(new FilterColumn(this.arrows));
                        }
                    } else if ((this.anchorIndex != -1) && (this.anchorIndex < this.rowItems.size())) {
                        this.rowItems.add(this.anchorIndex,
                                new FilterColumn(this.arrows));
                    } else {
                        this.rowItems.add(new FilterColumn(this.arrows));
                    }
                }
                break;
            }
            default:
                break;
        }
        // Every completed move ends by recording where the placeholder now sits.
        updateAnchor();
    }

    // maps a position in the name-sorted field list to the field's real index
    private int getSortedIndex(int idx) {
        // Bubble sort over positions, keyed by display name through CompareContext, with true
        // passed as the last argument. The field list itself is left unchanged. For names C, A, B
        // the order is [1, 2, 0], so idx 0 maps to 1.
        Vector rows = getFieldList();
        int count = rows.size();
        int[] indexes = new int[count];
        for (int i = count; i-- > 0; ) {
            indexes[i] = i;
        }
        int index;
        // count - 1 passes. Each pass carries the smallest remaining name toward the front.
        for (int i = count - 1; i-- > 0; ) {
            for (int j = count; j-- > 1; ) {
                String top = ((FilterColumn) rows.get(indexes[j])).getDisplayName();
                String bottom = ((FilterColumn) rows.get(indexes[(j - 1)])).getDisplayName();

                int k = CompareContext.compare(top, bottom, true);

                if (k < 0) {
                    index = indexes[j];
                    indexes[j] = indexes[(j - 1)];
                    indexes[(j - 1)] = index;
                }
            }
        }

        return indexes[idx];
    }


    // remembers the area and position of the data placeholder field
    private void updateAnchor() {
        // Acts only while a placeholder is expected, so an earlier anchor survives for a later
        // re-add. A placeholder at the end, or an empty area, stores -1, which makes the next add
        // append.
        if ((this.allowCycles) || (hasMultipleEntries())) {
            this.changed = this.allowCycles;
            Vector fcs = this.allowCycles ? this.columnItems : this.rowItems;

            if ((fcs.size() == 0) || (((FilterColumn) fcs.lastElement())
                    .findIndex() == -2)) {
                this.anchorIndex = -1;
            } else {
                this.anchorIndex = fcs.indexOf(findBlankItem());
            }
        }
    }


}
