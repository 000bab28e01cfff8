package app.pivot.style2;
import app.format2.CellStyle2;
import app.sheet.filter.CellRangeResolver;
import app.sheet.filter2.Binding;
import app.sheet.pivot.filter.border.BorderEdge;
import app.sheet.pivot.filter.border.RecordItem;
import java.util.Vector;

public class DialogConfig {

    /**
     * Builds a BorderEdge for the given category, wraps it in a Binding
     * with the style's depth and width, and adds it to the resolver.
     *
     * @param cat      category number (0-12)
     * @param parentId parent edge ID for BorderEdge.setParentId
     * @param edgeId   index number for the binding
     * @param edit     CompoundEdit for the operation
     * @param cs       style supplying depth and width (may be null)
     */
    private static void dispatchShape(app.pivot.FormulaEvaluator str,
            int cat,
            int parentId,
            int edgeId,
            Object[] attrs,
            java.util.Vector items,
            java.util.Vector itemIds,
            sheet.edit.CompoundEdit edit, CellStyle2 cs) {

        // Every category reads attrs[0] to attrs[5] here, so attrs must hold at least six entries
        // of the right types even when the chosen case ignores them. A null in any of them fails
        // on unboxing before any edge is built.
        CellRangeResolver re = str.getResolver();
        int order = (Integer) attrs[0];
        int level = (Integer) attrs[1];
        int[] range = (int[]) attrs[2];
        boolean isFixed = (Boolean) attrs[3];
        boolean isVisible = (Boolean) attrs[4];
        boolean isPrintable = (Boolean) attrs[5];
        BorderEdge edge = new BorderEdge();
        int depth = 0, width = 0;
        // With no style, depth and width both stay 0 and every binding below is created with those
        // zeros.
        if (cs != null) {
            depth = cs.depth;
            width = cs.width;
            // Without an explicit depth, derive it from the depth mode
            if (depth == 0 && cs.customDepth && cs.depthMode != 0) {
                // Only modes 1 and 2 map to a depth (4 and 2). Any other nonzero mode leaves depth
                // at 0, as does an explicit depth of 0 with customDepth off.
                if (cs.depthMode == 1) {
                    depth = 4;
                } else if (cs.depthMode == 2) {
                    depth = 2;
                }
            }
        }
        Binding b;

        // Every handled category ends the same way: it wraps the edge in a Binding with edgeId,
        // depth and width and adds it to the resolver under the given edit. Categories outside 0
        // to 12 fall through to default and add nothing.
        switch (cat) {
            case 0:
                edge.setParentId(1);
                b = new Binding(edge, edgeId);
                b.setDepth(depth);
                b.setWidth(width);
                re.addChild(b, edit);
                break;

            case 1:
                // Category 1 is the only one in this method that uses the caller's parentId
                // unchanged. The others hard-code their parent, apart from category 11.
                edge.setParentId(parentId);
                edge.setEditable(true);
                edge.setVisible(isVisible);
                b = new Binding(edge, edgeId);
                b.setDepth(depth);
                b.setWidth(width);
                re.addChild(b, edit);
                break;

            case 2:
                edge.setParentId(1);
                edge.setFixed(true);
                b = new Binding(edge, edgeId);
                b.setDepth(depth);
                b.setWidth(width);
                re.addChild(b, edit);
                break;

            case 3:
                edge.setParentId(2);
                edge.setRanges(range);
                edge.setFixed(true);
                b = new Binding(edge, edgeId);
                b.setDepth(depth);
                b.setWidth(width);
                re.addChild(b, edit);
                break;

            case 4:
                edge.setParentId(3);
                edge.setFixed(true);
                edge.setOrder(order);
                edge.setLevel(level);
                edge.setExtra(2);
                b = new Binding(edge, edgeId);
                b.setDepth(depth);
                b.setWidth(width);
                re.addChild(b, edit);
                break;

            case 5:
                edge.setParentId(3);
                edge.setFixed(true);
                edge.setOrder(order);
                edge.setLevel(level);
                edge.setExtra(3);
                b = new Binding(edge, edgeId);
                b.setDepth(depth);
                b.setWidth(width);
                re.addChild(b, edit);
                break;

            case 6:
                edge.setParentId(4);
                edge.setFixed(true);
                edge.setRanges(range);
                b = new Binding(edge, edgeId);
                b.setDepth(depth);
                b.setWidth(width);
                re.addChild(b, edit);
                break;

            case 7:
                edge.setParentId(0);
                edge.setFixed(true);
                edge.setLocked(true);
                edge.setRanges(range);
                edge.setOrder(order);
                // itemIds is read at the same indices as items, so it must have at least
                // items.size() entries. items being null skips the item list entirely.
                if (items != null) {
                    Vector vector = new Vector();
                    int itemCount = items.size();
                    for (int i = 0; i < itemCount; i++) {
                        int[] item = (int[]) items.get(i);
                        RecordItem ri = new RecordItem((Integer) itemIds.get(i),
                                item, i != (itemCount - 1) && i != 0);
                        vector.add(ri);
                        // This sits inside the loop, so extra becomes 2 only when at least one
                        // item exists. Repeating the call sets the same value again.
                        if (re.isPending2()) {
                            edge.setExtra(2);
                        }
                    }
                    edge.setItems(vector);
                }
                b = new Binding(edge, edgeId);
                b.setDepth(depth);
                b.setWidth(width);
                re.addChild(b, edit);
                break;

            case 8:
                edge.setParentId(0);
                edge.setFixed(true);
                edge.setHidden(true);
                edge.setRanges(range);
                edge.setOrder(order);
                if (items != null) {
                    Vector vector = new Vector();
                    int itemCount = items.size();
                    for (int i = 0; i < itemCount; i++) {
                        int[] item = (int[]) items.get(i);
                        RecordItem ri = new RecordItem((Integer) itemIds.get(i),
                                item, i != (itemCount - 1) && i != 0);
                        vector.add(ri);
                        // As in category 7, extra 3 is applied only when items is non-empty.
                        if (re.hasMultipleEntries()) {
                            edge.setExtra(3);
                        }
                    }
                    edge.setItems(vector);
                }
                b = new Binding(edge, edgeId);
                b.setDepth(depth);
                b.setWidth(width);
                re.addChild(b, edit);
                break;

            case 9:
                edge.setParentId(0);
                edge.setFixed(isFixed);
                edge.setPrintable(isPrintable);
                edge.setRanges(range);
                edge.setOrder(order);
                edge.setVisible(isVisible);
                {
                    Vector itemsVec = new Vector();
                    if (itemIds != null) {
                        int idCount = itemIds.size();
                        // items may be shorter than itemIds. Ids past the end of items, or all ids
                        // when items is null or empty, get a null range.
                        int rangeCount = items != null ? items.size() : 0;
                        for (int j = 0; j < idCount; j++) {
                            int[] itemRange = null;
                            if (items != null && !items.isEmpty() && j < rangeCount) {
                                itemRange = (int[]) items.get(j);
                            }
                            int itemId = (Integer) itemIds.get(j);
                            // The last id is flagged only when attrs has other than 9 entries.
                            // With exactly 9 entries no item is flagged.
                            itemsVec.add(new RecordItem(itemId, itemRange, attrs.length != 9 && j == idCount - 1));
                        }
                    }
                    // A non-fixed edge is always made editable. A fixed one keeps the BorderEdge
                    // default.
                    if (!isFixed) {
                        edge.setEditable(true);
                    }
                    // The three optional entries attrs[6] to attrs[8] are read only when attrs has
                    // exactly 9 entries. Any other length ignores them.
                    if (attrs.length == 9) {
                        edge.setExtra((Integer)attrs[6]);
                        edge.setLocked((Boolean)attrs[7]);
                        edge.setHidden((Boolean) attrs[8]);
                    }
                    edge.setItems(itemsVec);
                    b = new Binding(edge, edgeId);
                    b.setDepth(depth);
                    b.setWidth(width);
                    re.addChild(b, edit);
                }
                break;

            case 10:
                edge.setParentId(0);
                edge.setFixed(isFixed);
                edge.setPrintable(isPrintable);
                edge.setRanges(range);
                edge.setOrder(order);
                edge.setVisible(isVisible);
                // Category 10 expects a fourth optional entry, attrs[9] for editable, and reads
                // attrs[6] to attrs[9] only when attrs has exactly 10 entries.
                if (attrs.length == 10) {
                    edge.setExtra((Integer)attrs[6]);
                    edge.setLocked((Boolean)attrs[7]);
                    edge.setHidden((Boolean) attrs[8]);
                    edge.setEditable((Boolean)attrs[9]);
                }
                {
                    Vector vec = new Vector();
                    if (itemIds != null) {
                        int idCount = itemIds.size();
                        int rangeCount = items != null ? items.size() : 0;

                        for (int j = 0; j < idCount; j++) {
                            int[] itemRange = null;
                            if (items != null && !items.isEmpty() && j < rangeCount) {
                                itemRange = (int[]) items.get(j);
                            }
                            int itemId = (Integer) itemIds.get(j);
                            // The test is against 9, not 10, so with the 10-entry form the last id
                            // is still flagged.
                            vec.add(new RecordItem(itemId, itemRange, attrs.length != 9 && j == idCount - 1));
                        }
                    }
                    // An empty list is stored as null rather than as an empty Vector. Category 9
                    // stores the empty Vector.
                    edge.setItems(vec.isEmpty() ? null : vec);
                    b = new Binding(edge, edgeId);
                    b.setDepth(depth);
                    b.setWidth(width);
                    re.addChild(b, edit);
                }
                break;

            case 11:
                // For parents 2 and 6 the edge only takes that parent. Order, items and the
                // defaults from the else branch are skipped.
                if (parentId == 2 || parentId == 6) {
                    edge.setParentId(parentId);
                } else {
                    if (itemIds != null) {
                        Vector vector = new Vector();
                        edge.setOrder(order);
                        // Only the first id is used, and itemIds must be non-empty. The edge keeps
                        // the BorderEdge default parent in this branch.
                        vector.add(new RecordItem((Integer) itemIds.get(0), null, true));
                        edge.setItems(vector);
                    } else {
                        edge.setOrder(order);
                        edge.setParentId(3);
                        edge.setExtra(1);
                    }
                }
                // Parent 6 yields a non-fixed edge without a level. All other parents yield a
                // fixed edge with attrs[1] as its level.
                edge.setFixed(parentId != 6);
                if (parentId != 6) {
                    edge.setLevel(level);
                }
                b = new Binding(edge, edgeId);
                b.setDepth(depth);
                b.setWidth(width);
                re.addChild(b, edit);
                break;

            case 12:
                edge.setParentId(5);
                b = new Binding(edge, edgeId);
                b.setDepth(depth);
                b.setWidth(width);
                re.addChild(b, edit);
                break;

            default:
                break;
        }
    }

    /**
     * This mirrors dispatchShape but adds layer tagging in category 9. It has no category 10 or
     * 12, so those fall to default and add nothing, and category 11 always takes the
     * item-or-parent-3 path and is always fixed.
     */
    private static void dispatchShapeWithLayer(app.pivot.FormulaEvaluator str,
            int cat,
            int parentId,
            int edgeId,
            int layerCount,
            int layerIdx,
            Object[] attrs,
            java.util.Vector items,
            java.util.Vector itemIds,
            sheet.edit.CompoundEdit edit, CellStyle2 cs) {

        int order = (Integer) attrs[0];
        int level = (Integer) attrs[1];
        int[] range = (int[]) attrs[2];
        boolean isFixed = (Boolean) attrs[3];
        boolean isVisible = (Boolean) attrs[4];
        boolean isPrintable = (Boolean) attrs[5];
        int depth = 0, width = 0;
        CellRangeResolver re = str.getResolver();
        if (cs != null) {
            depth = cs.depth;
            width = cs.width;
            // Without an explicit depth, derive it from the depth mode
            if (depth == 0 && cs.customDepth && cs.depthMode != 0) {
                if (cs.depthMode == 1) {
                    depth = 4;
                } else if (cs.depthMode == 2) {
                    depth = 2;
                }
            }
        }

        BorderEdge edge = new BorderEdge();
        Binding b;

        switch (cat) {
            case 0:
                edge.setParentId(1);
                // This case builds the same binding as the others, under its own local name.
                Binding created = new Binding(edge, edgeId);
                created.setDepth(depth);
                created.setWidth(width);
                re.addChild(created, edit);
                break;

            case 1:
                edge.setParentId(parentId);
                edge.setEditable(true);
                edge.setVisible(isVisible);
                b = new Binding(edge, edgeId);
                b.setDepth(depth);
                b.setWidth(width);
                re.addChild(b, edit);
                break;

            case 2:
                edge.setParentId(1);
                edge.setFixed(true);
                b = new Binding(edge, edgeId);
                b.setDepth(depth);
                b.setWidth(width);
                re.addChild(b, edit);
                break;

            case 3:
                edge.setParentId(2);
                edge.setRanges(range);
                edge.setFixed(true);
                b = new Binding(edge, edgeId);
                b.setDepth(depth);
                b.setWidth(width);
                re.addChild(b, edit);
                break;

            case 4:
                edge.setParentId(3);
                edge.setFixed(true);
                edge.setOrder(order);
                edge.setLevel(level);
                edge.setExtra(2);
                b = new Binding(edge, edgeId);
                b.setDepth(depth);
                b.setWidth(width);
                re.addChild(b, edit);
                break;

            case 5:
                edge.setParentId(3);
                edge.setFixed(true);
                edge.setOrder(order);
                edge.setLevel(level);
                edge.setExtra(3);
                b = new Binding(edge, edgeId);
                b.setDepth(depth);
                b.setWidth(width);
                re.addChild(b, edit);
                break;

            case 6:
                edge.setParentId(4);
                edge.setFixed(true);
                edge.setRanges(range);
                b = new Binding(edge, edgeId);
                b.setDepth(depth);
                b.setWidth(width);
                re.addChild(b, edit);
                break;

            case 7:
                edge.setParentId(0);
                edge.setFixed(true);
                edge.setLocked(true);
                edge.setRanges(range);
                edge.setOrder(order);
                // The same interior-only flag rule applies as in dispatchShape. For example, 3
                // items flag only index 1.
                if (items != null) {
                    Vector vector = new Vector();
                    int itemCount = items.size();
                    for (int i = 0; i < itemCount; i++) {
                        int[] item = (int[]) items.get(i);
                        RecordItem ri = new RecordItem((Integer) itemIds.get(i),
                                item, i != (itemCount - 1) && i != 0);
                        vector.add(ri);
                        if (re.isPending2()) {
                            edge.setExtra(2);
                        }
                    }
                    edge.setItems(vector);
                }
                b = new Binding(edge, edgeId);
                b.setDepth(depth);
                b.setWidth(width);
                re.addChild(b, edit);
                break;

            case 8:
                edge.setParentId(0);
                edge.setFixed(true);
                edge.setHidden(true);
                edge.setRanges(range);
                edge.setOrder(order);
                if (items != null) {
                    Vector vector = new Vector();
                    int itemCount = items.size();
                    for (int i = 0; i < itemCount; i++) {
                        int[] item = (int[]) items.get(i);
                        RecordItem ri = new RecordItem((Integer) itemIds.get(i),
                                item, i != (itemCount - 1) && i != 0);
                        vector.add(ri);
                        if (re.hasMultipleEntries()) {
                            edge.setExtra(3);
                        }
                    }
                    edge.setItems(vector);
                }
                b = new Binding(edge, edgeId);
                b.setDepth(depth);
                b.setWidth(width);
                re.addChild(b, edit);
                break;

            // Unlike the version in dispatchShape, this case never sets the order.
            case 9:
                edge.setParentId(0);
                edge.setFixed(isFixed);
                edge.setPrintable(isPrintable);
                edge.setRanges(range);
                edge.setVisible(isVisible);
                {
                    Vector itemsVec = new Vector();
                    if (itemIds != null) {
                        // With itemIds present but no ranges, a single flagged item is built from
                        // the first id only. Any further ids are dropped.
                        if (items == null || items.isEmpty()) {
                            itemsVec.add(new RecordItem((Integer) itemIds.get(0), null, true));
                        } else {
                            int rangeCount = items.size();
                            // This loops over items, not ids, so itemIds must have at least
                            // items.size() entries. Extra ids are ignored.
                            for (int j = 0; j < rangeCount; j++) {
                                int[] itemRange = (int[]) items.get(j);
                                int itemId = (Integer) itemIds.get(j);
                                RecordItem itemRec = new RecordItem(itemId, itemRange, attrs.length != 9 && j == rangeCount - 1);
                                // Only an item whose id equals layerIdx receives layerCount as its
                                // extra. If no id matches, no item is tagged.
                                if (layerIdx == itemId) {
                                    itemRec.setExtra(layerCount);
                                }
                                itemsVec.add(itemRec);
                            }
                        }
                    }
                    // The same 9-entry optional block as in dispatchShape applies. Other lengths
                    // leave extra, locked and hidden at their defaults.
                    if (attrs.length == 9) {
                        edge.setExtra((Integer)attrs[6]);
                        edge.setLocked((Boolean)attrs[7]);
                        edge.setHidden((Boolean) attrs[8]);
                    }
                    edge.setItems(itemsVec);
                    b = new Binding(edge, edgeId);
                    b.setDepth(depth);
                    b.setWidth(width);
                    re.addChild(b, edit);
                }
                break;

            case 11:
                // Only itemIds[0] is used, so itemIds must be non-empty when it is not null.
                if (itemIds != null) {
                    Vector vector = new Vector();
                    edge.setOrder(order);
                    vector.add(new RecordItem((Integer) itemIds.get(0), null, true));
                    edge.setItems(vector);
                } else {
                    edge.setOrder(order);
                    edge.setParentId(3);
                    edge.setExtra(1);
                }
                edge.setFixed(true);
                edge.setLevel(level);
                b = new Binding(edge, edgeId);
                b.setDepth(depth);
                b.setWidth(width);
                re.addChild(b, edit);
                break;

            default:
                break;
        }
    }
}
