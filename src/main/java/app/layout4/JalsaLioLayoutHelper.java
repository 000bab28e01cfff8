/*
 * Maps a chart shape's type number and its node positions to small integer codes for drawing and
 * layout, sets shape adjustment values, and locates a node inside the chart's tree. The
 * constructor reads the type, colour type and style from the shape and hands them to
 * ConnectorPainter. computeMode first lets LayoutRules update the node, then checks flip, reverse
 * and order-conflict exits, and only then reads the per-type table in computeModeForType.
 * applyAdjustments writes into the shape behind a node. The static lookups return a fixed default
 * for types they do not list. findObjectPath searches the chart's assistant and employee arrays by
 * reference identity, with a different walk per type family and two recursive helpers.
 */
package app.layout4;

import app.jalsalio.style.ConnectorPainter;
import app.shape.ShapeObject;
import app.shape.JalsaLioShape;
import emo.interfaces.graphics.IBaseShape;
import emo.interfaces.graphics.ISolidObject;

/**
 * Turns a JalsaLioShape's type, colour and style into layout decisions: a drawing mode per node,
 * shape types per level, adjustment values, and where a node sits in the chart's tree.
 */
public class JalsaLioLayoutHelper extends ConnectorPainter {

    /**
     * Cached copy of the chart type, set once in the constructor; resolveMode and applyAdjustments
     * switch on it, while findObjectPath reads the type from the shape again.
     */
    protected int jalsaLioType;
    /**
     * Chart whose employee, assistant and column data findObjectPath walks; it is held for the
     * helper's lifetime.
     */
    private JalsaLioShape jalsaLio;

    /**
     * The shape must be non-null, because it is dereferenced in the super call before anything
     * else runs. ConnectorPainter gets the colour type and style each reduced by one, so a stored
     * value of 1 arrives as 0.
     */
    public JalsaLioLayoutHelper(JalsaLioShape jalsaLio) {
        super(jalsaLio.getJalsaLio_Type(), jalsaLio.getJalsaLio_ColorType() - 1, jalsaLio.getJalsaLio_Style() - 1,
                jalsaLio);

        this.jalsaLioType = jalsaLio.getJalsaLio_Type();
        this.jalsaLio = jalsaLio;
    }

    protected JalsaLioShape getJalsaLio() {
        return jalsaLio;
    }

    /**
     * Takes index before totalChildren but passes them to computeMode in that method's order,
     * totalChildren first, so callers of either method must keep the two argument orders apart.
     */
    protected int resolveMode(int index, int totalChildren, int level, int layoutType, ShapeObject node,
            boolean horizontal) {
        return computeMode(this.jalsaLioType, totalChildren, index, level, layoutType, node, horizontal);
    }

    /**
     * Returns 0, 1 or 2 for one node. modeFlag decides whether the flip, reverse and
     * order-conflict checks may force 0. If they do not, the per-type table answers, and type 2 in
     * vertical layout then has its 0 and 2 swapped. For example, type 2, level 2, layoutType 0,
     * index 1, horizontal false, with the node neither flipped nor reversed: computeMode2 gives 2,
     * and the swap turns it into 0.
     */
    public static int computeMode(int jalsaLioType, int totalChildren, int index, int level, int layoutType,
            ShapeObject node, boolean horizontal) {
        // Types not named in the switch keep true, so for them a flipped or reversed node always
        // yields 0.
        boolean modeFlag = true;
        switch (jalsaLioType) {
            case 2:
            case 12:
            case 13:
                // For types 2, 12 and 13 the early exits apply only at level 2, and for type 25
                // only at level 1.
                modeFlag = (level == 2);
                break;
            case 25:
                modeFlag = (level == 1);
                break;
            case 31:
            case 35:
            case 110:
            case 118:
            case 134:
                modeFlag = false;
                break;
            case 68:
                // These two tests cover every count, because a count is either below 5 or above 4.
                // With 3 children, index 2 is the last one. With 6 children, index 3 is picked.
                // Either way modeFlag becomes false, so that node skips the early exits;
                // computeModeForType then returns 1 for it.
                boolean isExpandedLast = (totalChildren < 5) && index == totalChildren - 1;
                boolean isExpandedMid = totalChildren > 4 && index == 3;
                modeFlag = !isExpandedLast && !isExpandedMid;
                break;
        }

        // updateSequenceFlag runs for every node, whatever modeFlag is, and before node.isFlipped()
        // and isReversed() are read.
        LayoutRules.updateSequenceFlag(node);
        // A flipped or reversed node returns 0 before any table lookup, so for such nodes the type
        // table below has no effect.
        if (modeFlag && (node.isFlipped() || node.isReversed())) {
            return 0;
        }
        // This second exit only applies to types 46, 54 and 131 at level 2, and only when
        // LayoutRules reports an order conflict for the node.
        if (modeFlag && level == 2 && (jalsaLioType == 46 || jalsaLioType == 54 || jalsaLioType == 131)
                && LayoutRules.hasOrderConflict(node)) {
            return 0;
        }

        int result = computeModeForType(jalsaLioType, totalChildren, index, level, layoutType, horizontal);
        // A 1 is returned as it is, so the type 2 adjustment below only ever swaps 0 and 2.
        if (result == 1) {
            return result;
        }
        // Type 2 in vertical layout inverts the table's answer: 0 becomes 2, and 2 becomes 0.
        if (jalsaLioType == 2 && !horizontal) {
            return (result == 0) ? 2 : 0;
        }
        return result;
    }

    /**
     * Pure table keyed on type, level, index, child count, layoutType and direction; none of it
     * reads node state. Types it does not list fall to the final line: 1 at level 1 and 0
     * elsewhere.
     */
    private static int computeModeForType(int jalsaLioType, int totalChildren, int index, int level, int layoutType,
            boolean horizontal) {
        switch (jalsaLioType) {
            case 2:
                return computeMode2(totalChildren, level, index, layoutType);
            case 4:
            case 5:
            case 18:
            case 19:
            case 38:
            case 45:
            case 71:
            case 91:
            case 102:
            case 103:
            case 109:
            case 120:
            case 128:
            case 129:
            case 132:
                return 0;
            case 6:
            case 10:
            case 44:
                // For 6, 10 and 44 only level 1 in vertical layout gets 2; 9, 14 and 101 below are
                // the mirror case, with level 1 in horizontal layout.
                if (level == 1 && !horizontal) {
                    return 2;
                }
                return 0;
            case 8:
            case 12:
            case 25:
            case 31:
            case 35:
            case 62:
            case 118:
                // For these types the result depends only on direction, with 0 for horizontal and
                // 2 for vertical, whatever the level or index.
                if (horizontal) {
                    return 0;
                }
                return 2;
            case 9:
            case 14:
            case 101:
                if (level == 1 && horizontal) {
                    return 2;
                }
                return 0;
            case 13:
                if (level == 1 && horizontal) {
                    return 2;
                }
                if (level == 2 && !horizontal) {
                    return 2;
                }
                return 0;
            case 15:
            case 22:
            case 29:
            case 30:
            case 34:
            case 37:
            case 41:
            case 46:
            case 51:
            case 52:
            case 53:
            case 54:
            case 55:
            case 57:
            case 59:
            case 61:
            case 74:
            case 79:
            case 82:
            case 83:
            case 84:
            case 85:
            case 98:
            case 99:
            case 107:
            case 114:
            case 122:
            case 131:
                // For this group levels 1 and 2 give 1, and level 0 or level 3 and deeper give 0.
                if (level == 1 || level == 2) {
                    return 1;
                }
                return 0;
            case 28:
                if (level == 1) {
                    return 2;
                }
                return 0;
            case 36:
            case 88:
            case 89:
            case 90:
            case 92:
            case 93:
            case 94:
            case 95:
            case 96:
            case 97:
                // Only 93 and 97 look at index. Their first node, index 0, always gets 1, and
                // other nodes get 1 only at level 1. The remaining types in this group always
                // return 1.
                if (index != 0 && (jalsaLioType == 93 || jalsaLioType == 97)) {
                    return (level == 1) ? 1 : 0;
                }
                return 1;
            case 40:
                return (level == 2 && layoutType == 1) ? 1 : 0;
            case 47:
                // Type 47 alternates by level: levels 1 and 3 give 2 when vertical, and level 2
                // gives 2 when horizontal.
                if ((level == 1 || level == 3) && !horizontal) {
                    return 2;
                }
                if (level == 2 && horizontal) {
                    return 2;
                }
                return 0;
            case 56:
                return (level == 2) ? 1 : 0;
            case 63:
                // With a single child the result is 2 in both directions; with more children only
                // vertical layout gives 2.
                if (totalChildren == 1 || !horizontal) {
                    return 2;
                }
                return 0;
            case 64:
                // Index is judged against at most 7 nodes. With 5 children, indices 0 and 4 give
                // 1, 1 and 3 give 0, and 2 gives 2. With 10 children, index 6 is treated as last
                // and gives 1, index 7 gives 0, and index 8 gives 2.
                int nodeCount = Math.min(7, totalChildren);
                if (index == 0 || index == nodeCount - 1) {
                    return 1;
                }
                if (index % 2 != 0) {
                    return 0;
                }
                return 2;
            case 68:
                // Same picked-node test as in computeMode. A picked node always gets 1 here, and
                // otherwise the level-1 default applies.
                boolean expanded = (totalChildren < 5 && index == totalChildren - 1)
                        || (totalChildren > 4 && index == 3);
                if (expanded) {
                    return 1;
                }
                return (level == 1) ? 1 : 0;
            case 87:
                return (level <= 3) ? 1 : 0;
            case 106:
                return (level == 2) ? 1 : 0;
            case 119:
                // The first node, index 0, gets 1 in every direction; the rest split on direction,
                // with 0 for horizontal and 2 for vertical.
                if (index == 0) {
                    return 1;
                }
                if (horizontal) {
                    return 0;
                }
                return 2;
            case 134:
                // Indices 1 to 4 give 0 when horizontal, and every other index gives 0 when
                // vertical. For example, index 2 horizontal gives 0, index 0 horizontal gives 2,
                // and index 2 vertical gives 2.
                boolean inGroup = index >= 1 && index <= 4;
                if (inGroup == horizontal) {
                    return 0;
                }
                return 2;
        }
        // Fallback for every type not listed in the switch.
        return (level == 1) ? 1 : 0;
    }

    /**
     * Type 2 rule. At level 2 with layoutType 0, odd indices get 2 and even ones 0. Level 1, or
     * level 2 with layoutType 1, gets 1. Everything else, including level 2 with any other
     * layoutType, gets 0.
     */
    private static int computeMode2(int totalChildren, int level, int index, int layoutType) {
        if (level == 2 && layoutType == 0) {
            boolean odd = (index % 2) != 0;
            if (odd) {
                return 2;
            }
            return 0;
        }
        if (level == 1 || (level == 2 && layoutType == 1)) {
            return 1;
        }
        return 0;
    }

    /**
     * Leaves the node alone when it is null, when its data flag is set, or when it has no shape.
     * Otherwise the pair of this.jalsaLioType and the shape's own type picks which adjustment
     * slots, by index, get fixed values. Combinations not matched leave the shape unchanged. Only
     * type 69 reads position.
     */
    protected void applyAdjustments(int position, int level, int index, ShapeObject node) {
        if (node == null || node.getDataFlag()) {
            return;
        }

        // The shape pointer is resolved once, and every branch below writes through this same
        // reference.
        IBaseShape shape = node.getShapeByPointer();
        if (shape == null) {
            return;
        }

        int shapeType = shape.getType();
        switch (this.jalsaLioType) {
            case 10:
                if (level == 2 && shapeType == 721) {
                    shape.setAdj(0, 19800);
                }
                break;
            case 13:
                if (level == 2 && index == 0 && shapeType == 710) {
                    // 65536 * 80 = 5242880. Slot 1 gets that value and slot 0 gets its negative,
                    // and only for the first node, index 0, at level 2.
                    int angle = 65536 * (90 - 10);
                    shape.setAdj(1, angle);
                    shape.setAdj(0, -angle);
                }
                break;
            case 14:
                if (level == 1 && shapeType == 2) {
                    shape.setAdj(0, 1200);
                }
                break;
            case 15:
                if (shapeType == 2) {
                    shape.setAdj(0, 2400);
                }
                break;
            case 16:
                // At level 1 only shape type 721 is touched; at every other level shape type 2
                // gets 2400.
                if (level == 1) {
                    if (shapeType == 721) {
                        shape.setAdj(0, 19200);
                    }
                } else if (shapeType == 2) {
                    shape.setAdj(0, 2400);
                }
                break;
            case 17:
                if (level == 1 && shapeType == 2) {
                    shape.setAdj(0, 2400);
                }
                break;
            case 19:
                if (shapeType == 2) {
                    shape.setAdj(0, 2400);
                }
                break;
            case 22:
                if (level == 1 && shapeType == 2) {
                    shape.setAdj(0, 2400);
                }
                break;
            case 26:
                if (shapeType == 13) {
                    shape.setAdj(0, 10800);
                    shape.setAdj(1, 2700);
                }
                break;
            case 34:
                if (shapeType == 2) {
                    shape.setAdj(0, 2400);
                }
                break;
            case 36:
                if (shapeType == 2) {
                    shape.setAdj(0, 2400);
                }
                break;
            case 37:
                if (level == 1 && shapeType == 2) {
                    shape.setAdj(0, 2400);
                }
                break;
            case 38:
                if (level == 2 && index == 1 && shapeType == 5) {
                    shape.setAdj(0, 21600);
                }
                break;
            case 40:
                if ((level == 1 || level == 2) && shapeType == 2) {
                    shape.setAdj(0, 2400);
                }
                break;
            case 41:
                // Applies at level 1, or to the first node at any level.
                if ((level == 1 || index == 0) && shapeType == 2) {
                    shape.setAdj(0, 2400);
                }
                break;
            case 42:
                if (shapeType == 2) {
                    shape.setAdj(0, 2400);
                }
                break;
            case 47:
                if (shapeType == 23) {
                    shape.setAdj(0, 4050);
                }
                break;
            case 53:
                if (shapeType == 742) {
                    shape.setAdj(0, 315);
                    shape.setAdj(1, 90);
                    shape.setAdj(2, 1053);
                }
                break;
            case 55:
            case 56:
            case 57:
            case 59:
            case 61:
                if (shapeType == 2) {
                    shape.setAdj(0, 2400);
                }
                break;
            case 64:
                if (shapeType == 729) {
                    shape.setAdj(0, 15120);
                    shape.setAdj(3, 6300);
                }
                break;
            case 69:
                if (shapeType == 741) {
                    // Picks one of three fixed five-value sets by position 0, 1 or 2. Any other
                    // position leaves adjs null, and the shape is not changed.
                    int[] adjs = null;
                    if (position == 0) {
                        adjs = new int[]{47, 142, 945, 917, 1238};
                    } else if (position == 1) {
                        adjs = new int[]{168, -80, 1350, 917, 1238};
                    } else if (position == 2) {
                        adjs = new int[]{230, 55, 1350, 917, 1238};
                    }
                    if (adjs != null) {
                        shape.setAdj(0, adjs[0]);
                        shape.setAdj(1, adjs[1]);
                        shape.setAdj(2, adjs[2]);
                        shape.setAdj(3, adjs[3]);
                        shape.setAdj(4, adjs[4]);
                    }
                }
                break;
            case 79:
                if (shapeType == 2) {
                    shape.setAdj(0, 2400);
                }
                break;
            case 86:
                if (shapeType == 2) {
                    shape.setAdj(0, 2400);
                }
                break;
            case 87:
                if (shapeType == 2) {
                    shape.setAdj(0, 3600);
                }
                break;
            case 92:
            case 93:
            case 96:
            case 97:
                if (shapeType == 2) {
                    shape.setAdj(0, 2400);
                }
                break;
            case 98:
                if (shapeType == 2) {
                    shape.setAdj(0, 2400);
                }
                break;
            case 103:
                if (shapeType == 741) {
                    // Same five-slot write pattern as type 69, but one fixed set that ignores
                    // position.
                    int[] adjs = { 0, 180, 2700, 917, 1000 };
                    shape.setAdj(0, adjs[0]);
                    shape.setAdj(1, adjs[1]);
                    shape.setAdj(2, adjs[2]);
                    shape.setAdj(3, adjs[3]);
                    shape.setAdj(4, adjs[4]);
                } else if (shapeType == 721) {
                    // The slot 1 value depends on the node's solid object's own employees: exactly
                    // one child gives 3600, and any other length, including an empty array, gives
                    // 0. A null object or a null array leaves the shape as it was.
                    ISolidObject obj = JalsaLioUtil.getSolidObject(node);
                    if (obj != null) {
                        ISolidObject[] children = obj.getEmployeeObjects();
                        if (children != null) {
                            if (children.length == 1) {
                                shape.setAdj(1, 3600);
                            } else {
                                shape.setAdj(1, 0);
                            }
                        }
                    }
                }
                break;
            case 106:
                if (shapeType == 2) {
                    // Level 1 gets 1800; every other level gets 2400, the value most types here
                    // use for shape type 2.
                    shape.setAdj(0, (level == 1) ? 1800 : 2400);
                }
                break;
            case 115:
                if (level == 0 && shapeType == 76) {
                    // Derived from one unit: 10800 - 900 = 9900, 10800 - 225 = 10575, and 5 * 225
                    // = 1125. This applies only to the root level, 0.
                    int unit = 225;
                    shape.setAdj(0, 10800 - 4 * unit);
                    shape.setAdj(1, 10800 - unit);
                    shape.setAdj(2, 5 * unit);
                }
                break;
            case 120:
                if (shapeType == 712) {
                    shape.setAdj(0, 1300);
                }
                break;
            case 126:
                if (level == 1 && shapeType == 61) {
                    ISolidObject obj = JalsaLioUtil.getSolidObject(node);
                    // With no solid object the default left-to-right direction is kept. The
                    // direction chooses 15174 or 6426 for slot 0, while slot 1 is -2311 either
                    // way.
                    boolean fromLeft = true;
                    if (obj == null) {
                        fromLeft = true;
                    } else {
                        fromLeft = obj.isLayoutFromLeftToRight();
                    }
                    shape.setAdj(0, (fromLeft) ? 15174 : 6426);
                    shape.setAdj(1, -2311);
                }
                break;
            case 130:
                if (level == 2 && shapeType == 23) {
                    shape.setAdj(0, 2700);
                }
                break;
            case 133:
                if (level == 2 && shapeType == 713) {
                    shape.setAdj(0, 5400);
                    shape.setAdj(1, 5400);
                }
                break;
            case 134:
                if (level == 2 && index == 0 && shapeType == 23) {
                    shape.setAdj(0, 1800);
                }
                break;
        }
    }

    /**
     * Returns 0 for unlisted types. For 62 the result depends on the count: exactly 5 children
     * gives 15; 3, 4, 6 or 7 give 10 + count + 1, such as 14 for 3 and 18 for 7; and any other
     * count gives 10. The equality check comes first, so 5 gives 15, not 16.
     */
    protected static int getLevelDelta(int jalsaLioType, int totalChildren) {
        switch (jalsaLioType) {
            case 16:
            case 31:
            case 32:
            case 43:
            case 45:
            case 48:
            case 63:
            case 64:
            case 70:
            case 78:
            case 104:
            case 108:
            case 113:
            case 115:
                return 1;
            case 17:
            case 29:
                return -1;
            case 62:
                boolean special = totalChildren == 5;
                boolean multi = totalChildren < 8 && totalChildren > 2;
                return 10 + (special ? 5 : multi ? totalChildren + 1 : 0);
            case 68:
                return 3;
            case 86:
                return -2;
            case 98:
            case 101:
                return 2;
            case 102:
                return 4;
            case 121:
                return 5;
        }
        return 0;
    }

    /**
     * Returns -1 for unlisted types. The listed types are exactly the ones getLevelDelta maps to
     * 1, -1 or -2; 62, 68, 98, 101, 102 and 121 have a level delta but no entry here.
     */
    protected static int getPrimaryShapeType(int jalsaLioType) {
        switch (jalsaLioType) {
            case 16:
                return 2;
            case 17:
                return 69;
            case 29:
                return 1;
            case 31:
                return 739;
            case 32:
                return 5;
            case 43:
            case 45:
                return 13;
            case 48:
                return 94;
            case 63:
            case 64:
                return 729;
            case 70:
                return 734;
            case 78:
                return 741;
            case 86:
                return 741;
            case 104:
                return 701;
            case 108:
                return 3;
            case 113:
                return 4;
            case 115:
                return 76;
        }
        return -1;
    }

    /**
     * Returns -1 for unlisted types. Only 118 depends on layoutType: 0 gives 2, and any other
     * value gives 3.
     */
    protected static int getNodeKind(int jalsaLioType, int layoutType) {
        switch (jalsaLioType) {
            case 3:
            case 16:
            case 19:
            case 22:
            case 41:
                return 2;
            case 9:
            case 18:
            case 20:
            case 120:
            case 121:
            case 122:
            case 123:
            case 124:
            case 125:
            case 126:
            case 127:
            case 128:
            case 129:
            case 130:
            case 131:
            case 132:
            case 133:
                return 1;
            case 10:
            case 17:
            case 21:
            case 62:
            case 119:
            case 134:
                return 3;
            case 100:
                return 9;
            case 118:
                return layoutType == 0 ? 2 : 3;
        }
        return -1;
    }

    /**
     * Public static table returning -1 for unlisted types. It ignores level and counts, so one
     * type always maps to one category.
     */
    public static int getNodeCategory(int jalsaLioType) {
        switch (jalsaLioType) {
            case 29:
            case 82:
            case 83:
            case 84:
            case 85:
            case 87:
            case 99:
            case 107:
            case 114:
                return 1;
            case 44:
            case 56:
            case 63:
            case 109:
            case 121:
                return 5;
            case 53:
            case 69:
            case 106:
                return 3;
            case 68:
            case 86:
            case 113:
            case 115:
                return 4;
            case 70:
            case 71:
            case 98:
            case 101:
            case 102:
            case 103:
            case 104:
                return 2;
            case 12:
            case 13:
            case 28:
            case 31:
            case 33:
            case 52:
            case 58:
            case 62:
            case 64:
            case 80:
            case 81:
            case 110:
            case 112:
            case 119:
                return 7;
            case 134:
                return 8;
            case 105:
                return 9;
            case 100:
                return 12;
        }
        return -1;
    }

    /**
     * Unlike the other lookups, the default here is 3 rather than -1, so every type, listed or
     * not, gets a group.
     */
    protected static int getLayoutGroup(int jalsaLioType) {
        switch (jalsaLioType) {
            case 3:
            case 68:
            case 86:
            case 93:
            case 97:
            case 105:
            case 111:
            case 112:
            case 113:
            case 115:
            case 118:
            case 119:
            case 128:
                return 4;
            case 4:
            case 22:
            case 29:
            case 36:
            case 82:
            case 83:
            case 84:
            case 85:
            case 87:
            case 88:
            case 89:
            case 90:
            case 91:
            case 92:
            case 94:
            case 95:
            case 96:
            case 99:
            case 107:
            case 114:
            case 120:
            case 133:
                return 1;
            case 1:
            case 59:
            case 60:
            case 64:
            case 74:
            case 75:
            case 76:
            case 77:
            case 78:
            case 121:
                return 5;
            case 5:
            case 8:
            case 11:
            case 26:
            case 34:
            case 35:
            case 47:
            case 54:
            case 57:
            case 62:
            case 70:
            case 71:
            case 72:
            case 73:
            case 98:
            case 101:
            case 102:
            case 103:
            case 104:
            case 123:
                return 2;
            case 61:
            case 65:
                return 9;
        }
        return 3;
    }

    /**
     * Returns 1 for unlisted types. Most entries split on whether level is above 0, and a few also
     * use index or count.
     */
    protected static int getChildShapeType(int jalsaLioType, int index, int level, int count) {
        boolean hasChildren;
        switch (jalsaLioType) {
            case 2:
                return level > 0 ? 1 : 9;
            case 5:
            case 6:
            case 39:
            case 62:
                return level > 0 ? 1 : 2;
            case 10:
                return level == 0 ? 1 : 721;
            case 11:
            case 52:
            case 108:
                return level > 0 ? 1 : 3;
            case 14:
            case 15:
            case 17:
            case 19:
            case 22:
            case 32:
            case 34:
            case 36:
            case 37:
            case 40:
            case 41:
            case 42:
            case 43:
            case 55:
            case 56:
            case 57:
            case 59:
            case 61:
            case 76:
            case 77:
            case 78:
            case 79:
            case 87:
            case 92:
            case 93:
            case 96:
            case 97:
            case 98:
            case 106:
            case 113:
            case 115:
                return 2;
            case 16:
            case 103:
                return 721;
            case 21:
                return 15;
            case 23:
                return level > 0 ? 721 : 2;
            case 24:
                return level > 0 ? 721 : 55;
            case 26:
                return level > 0 ? 13 : 2;
            case 27:
                return 119;
            case 30:
                hasChildren = level > 0;
                boolean isLast = index == count - 1;
                // At level 0 the last index gets 1 and the others get 79. For example, with count
                // 4, index 3 gives 1 and index 1 gives 79. Any level above 0 gives 1.
                return hasChildren ? 1 : (isLast ? 1 : 79);
            case 44:
            case 101:
                return level > 0 ? 1 : 13;
            case 46:
                return level > 0 ? 13 : 3;
            case 49:
                return level > 0 ? 1 : 55;
            case 50:
                return (index == 0) ? 15 : 55;
            case 51:
                return 55;
            case 53:
                return level > 0 ? 3 : 1;
            case 54:
                boolean topLevel = level == 0;
                int lastIndex = count - 1;
                // Only the last node at level 0 gets 3; every other index and level gets 1.
                return (topLevel && index == lastIndex) ? 3 : 1;
            case 65:
            case 66:
            case 67:
            case 74:
            case 82:
            case 83:
            case 84:
            case 85:
            case 99:
            case 111:
            case 112:
            case 130:
                return 3;
            case 68:
                // With count above 4, indices 0 to 2 give 3. With a smaller count they must also
                // be before the last one. For example, count 3 gives 3 only for indices 0 and 1,
                // and count 4 gives it for 0, 1 and 2. Every other index gives 1.
                boolean lessThanPrimary = (index < 3 && (count > 4 || index < count - 1));
                return lessThanPrimary ? 3 : 1;
            case 69:
                return (level > 0) ? 2 : ((index == 0) ? 733 : 732);
            case 72:
                return 67;
            case 73:
                return 68;
            case 80:
            case 81:
                return 709;
            case 86:
                return (level > 0) ? 2 : 730;
            case 100:
                return 9;
            case 105:
                return 5;
            case 107:
                return (level > 0) ? 2 : 3;
            case 110:
                // Level 1 always gets 3; at other levels 5 or more children switch the result to
                // 1.
                return (level != 1 && count >= 5) ? 1 : 3;
            case 114:
                return (level > 0) ? 720 : 2;
            case 116:
            case 117:
                return (level > 0) ? 1 : 723;
            case 126:
                return 61;
            case 127:
                return (level == 0) ? 1 : 2;
        }
        return 1;
    }

    /**
     * Zero children returns -1 before the type is looked at, and unlisted types give 1. parentType
     * is read only for type 38, and childCount only for 58, 66 and 67.
     */
    protected static int getParentShapeType(int jalsaLioType, int level, int totalChildren, int parentType, int childCount) {
        boolean checked;
        if (totalChildren == 0) {
            return -1;
        }
        switch (jalsaLioType) {
            case 2:
            case 100:
                return 9;
            case 3:
            case 16:
            case 19:
            case 22:
                return 2;
            case 12:
            case 13:
            case 31:
            case 35:
            case 48:
            case 62:
            case 63:
            case 64:
            case 110:
            case 121:
            case 130:
            case 134:
                return 3;
            case 14:
                return 127;
            case 25:
                return 55;
            case 33:
                return 709;
            case 34:
                return 127;
            case 37:
            case 40:
            case 41:
            case 55:
            case 57:
            case 59:
            case 74:
            case 107:
                return 13;
            case 38:
                return (parentType == 1) ? 714 : 5;
            case 39:
                return 740;
            case 42:
                return 741;
            case 47:
                return (totalChildren == 1) ? 23 : 3;
            case 53:
                return totalChildren == 1 ? 3 : 742;
            case 54:
                return (level == 0) ? 3 : 55;
            case 56:
                return 67;
            case 58:
                return LayoutRules.computeAlternateLayerCode(level, childCount);
            case 65:
                return 5;
            case 66:
                // Compares level with childCount - 2. For example, childCount 4 and level 2 picks
                // 704 for 66, or 13 for 67; any other level gives 700.
                checked = level == childCount - 2;
                return checked ? 704 : 700;
            case 67:
                checked = level == childCount - 2;
                return checked ? 13 : 700;
            case 69:
            case 75:
            case 80:
                return 741;
            case 71:
                return (level == 0) ? 68 : 67;
            case 79:
                return 69;
            case 82:
                return 742;
            case 99:
                return 3;
            case 102:
                checked = level == 0;
                return checked ? 5 : 5;
            case 103:
                return 741;
            case 104:
                return (level == 0) ? 67 : 68;
            case 118:
                return (level == 0) ? 2 : 3;
        }
        return 1;
    }

    // Returns the target's path as {branch, depth, slot, employee count}, or null if it is not found.
    public int[] findObjectPath(ISolidObject target) {
        // Both chart arrays may be null and count as empty. All matching below uses ==, so only
        // the very instance held in the tree is found, not an equal copy.
        ISolidObject[] employees = this.jalsaLio.getEmployeeObjects();
        int totalEmployees = (employees == null) ? 0 : employees.length;
        ISolidObject[] assistants = this.jalsaLio.getAssistObjects();
        int totalAssistants = (assistants == null) ? 0 : assistants.length;
        int type = this.jalsaLio.getJalsaLio_Type();
        boolean nestedOrgChart = (type == 121);

        int assistantPos;
        int emplPos;
        for (assistantPos = 0; assistantPos < totalAssistants; assistantPos++) {
            if (target == assistants[assistantPos]) {
                // A top-level assistant is reported as branch 0, depth 0, with its own index as
                // the slot.
                return new int[] { 0, 0, assistantPos, totalEmployees };
            }

            // Only type 121 searches the assistants' employees, reporting them at depth 2 under
            // the assistant's index.
            ISolidObject[] nested = nestedOrgChart ? assistants[assistantPos].getEmployeeObjects() : null;
            int nestedCount = (nested == null) ? 0 : nested.length;
            for (emplPos = 0; emplPos < nestedCount; emplPos++) {
                if (target == nested[emplPos]) {
                    return new int[] { assistantPos, 2, emplPos, totalEmployees };
                }
            }
        }

        // Assistants have already been checked, so a chart with no employees can still find an
        // assistant, but never an employee.
        if (totalEmployees < 1) {
            return null;
        }

        // Count the leader steps between the target and the root column.
        int rootCol = this.jalsaLio.getColumnNumber();
        int targetCol = target.getLeader();
        int delta = 0;
        ISolidObject parent = target.getLeaderObject();
        // delta stays 0 when the target's column already equals the root column or the target has
        // no leader. Otherwise each pass moves one leader up and counts a step. If the target's
        // leader's leader has the root column, the loop ends with delta 1; reaching a null leader
        // also ends it. delta is used only by the node-type-8 results below.
        if (rootCol != targetCol && parent != null) {
            int cur = targetCol;
            do {
                if (cur == rootCol) {
                    break;
                }
                parent = parent.getLeaderObject();
                cur = (parent == null) ? -1 : parent.getColumnNumber();
                delta++;
            } while (cur != -1);
        }

        int position;
        // The type chooses how deep, and through which arrays, the employees are searched. Every
        // result's last element is the chart's employee count.
        switch (type) {
            case 1:
            case 27:
            case 32:
            case 43:
            case 50:
            case 68:
            case 70:
            case 72:
            case 73:
            case 78:
            case 81:
            case 102:
            case 105:
            case 111:
            case 112:
            case 113:
            case 115:
                // These types are flat: only direct employees can match, at depth 1, slot 0.
                for (position = 0; position < totalEmployees; position++) {
                    if (target == employees[position]) {
                        return new int[] { position, 1, 0, totalEmployees };
                    }
                }
                return null;
            case 2:
            case 5:
            case 6:
            case 7:
            case 9:
            case 10:
            case 14:
            case 40:
            case 69:
            case 101:
            case 110:
                for (position = 0; position < totalEmployees; position++) {
                    if (target == employees[position]) {
                        return new int[] { position, 1, 0, totalEmployees };
                    }

                    ISolidObject[] nested = employees[position].getEmployeeObjects();
                    int nestedCount = (nested == null) ? 0 : nested.length;
                    for (emplPos = 0; emplPos < nestedCount; emplPos++) {
                        int nestedType = nested[emplPos].getJalsaLio_NodeType();
                        if (target == nested[emplPos]) {
                            // A second-level node of node type 4 reports its own index. Any other
                            // matching node reports the fixed slot 1, whatever its index.
                            return (nestedType == 4)
                                    ? new int[] { position, 2, emplPos, totalEmployees }
                                    : new int[] { position, 2, 1, totalEmployees };
                        }
                    }
                }
                return null;
            case 3:
            case 11:
            case 12:
            case 13:
            case 15:
            case 16:
            case 17:
            case 18:
            case 19:
            case 20:
            case 21:
            case 22:
            case 23:
            case 24:
            case 25:
            case 26:
            case 28:
            case 30:
            case 31:
            case 33:
            case 37:
            case 38:
            case 39:
            case 41:
            case 42:
            case 44:
            case 45:
            case 46:
            case 48:
            case 49:
            case 51:
            case 52:
            case 53:
            case 55:
            case 56:
            case 58:
            case 59:
            case 60:
            case 61:
            case 62:
            case 63:
            case 64:
            case 65:
            case 66:
            case 67:
            case 71:
            case 74:
            case 75:
            case 76:
            case 77:
            case 79:
            case 80:
            case 86:
            case 98:
            case 100:
            case 103:
            case 104:
            case 106:
            case 108:
            case 109:
            case 116:
            case 117:
            case 118:
            case 119:
            case 120:
            case 121:
            case 122:
            case 123:
            case 124:
            case 125:
            case 126:
            case 127:
            case 128:
            case 129:
            case 130:
            case 131:
            case 132:
            case 133:
            case 134:
                // Searches up to three levels. Sub-assistants get slots -3, -4 and so on, which
                // keeps them apart from employee slots, which are 0 or more. A third-level match
                // reports only its own index, not which second-level node holds it.
                for (position = 0; position < totalEmployees; position++) {
                    if (target == employees[position]) {
                        return new int[] { position, 1, 0, totalEmployees };
                    }

                    ISolidObject[] subAssistants = employees[position].getAssistObjects();
                    int subAssistCount = (subAssistants == null) ? 0 : subAssistants.length;
                    for (emplPos = 0; emplPos < subAssistCount; emplPos++) {
                        if (target == subAssistants[emplPos]) {
                            return new int[] { position, 2, -3 - emplPos, totalEmployees };
                        }
                    }

                    ISolidObject[] subEmployees = employees[position].getEmployeeObjects();
                    int subEmployeeCount = (subEmployees == null) ? 0 : subEmployees.length;
                    for (emplPos = 0; emplPos < subEmployeeCount; emplPos++) {
                        if (target == subEmployees[emplPos]) {
                            return new int[] { position, 2, emplPos, totalEmployees };
                        }

                        ISolidObject[] thirdLevel = subEmployees[emplPos].getEmployeeObjects();
                        int thirdLevelCount = (thirdLevel == null) ? 0 : thirdLevel.length;
                        for (int thirdIndex = 0; thirdIndex < thirdLevelCount; thirdIndex++) {
                            if (target == thirdLevel[thirdIndex]) {
                                return new int[] { position, 3, thirdIndex, totalEmployees };
                            }
                        }
                    }
                }
                return null;
            case 4:
            case 8:
            case 35:
            case 47:
                // Depth is unbounded here: findInSubtree follows node-type-4 employees
                // recursively, starting at level 1, slot 0.
                for (position = 0; position < totalEmployees; position++) {
                    int[] found = findInSubtree(employees[position], position, 1, 0, target,
                            totalEmployees);
                    if (found != null) {
                        return found;
                    }
                }
                return null;
            case 29:
            case 34:
            case 57:
            case 82:
            case 83:
            case 84:
            case 85:
            case 87:
            case 107:
            case 114:
                // A node of type 8 is answered from the leader-chain count alone, before any array
                // search: depth delta + 1, slot -1.
                if (target.getJalsaLio_NodeType() == 8) {
                    return new int[] { 0, delta + 1, -1, totalEmployees };
                }

                // For type 82 a depth-3 match reports its parent's index instead of its own. For a
                // target at subEmployees[1].employees[2], type 82 gives slot 2 and the other types
                // give slot 3.
                boolean toggle = type == 82;
                for (position = 0; position < totalEmployees; position++) {
                    if (target == employees[position]) {
                        return new int[] { position, 1, 0, totalEmployees };
                    }

                    ISolidObject[] subEmployees = employees[position].getEmployeeObjects();
                    int subEmployeeCount = (subEmployees == null) ? 0 : subEmployees.length;
                    for (emplPos = 0; emplPos < subEmployeeCount; emplPos++) {
                        if (target == subEmployees[emplPos]) {
                            // Second-level slots are shifted by one, so they start at 1 and do not
                            // clash with slot 0 used for depth 1.
                            return new int[] { position, 2, emplPos + 1, totalEmployees };
                        }

                        ISolidObject[] nested = subEmployees[emplPos].getEmployeeObjects();
                        int nestedCount = (nested == null) ? 0 : nested.length;
                        for (int nestedIndex = 0; nestedIndex < nestedCount; nestedIndex++) {
                            if (target == nested[nestedIndex]) {
                                int chosen = toggle ? emplPos : nestedIndex;
                                return new int[] { position, 3, chosen + 1, totalEmployees };
                            }
                        }
                    }
                }
                return null;
            case 36:
            case 88:
            case 89:
            case 90:
            case 91:
            case 92:
            case 94:
            case 95:
            case 96:
                // Per-type switches for findInDescendants. 89 adds the duty-object check. Any
                // nonzero useLevel, set for 90, 91 and 92, turns on the assistant check; its size
                // is never read beyond being above 0. useDummy, set for 90 and 91, is only passed
                // on to findChildByTarget.
                boolean reversePosition = (type == 89);
                int useLevel = (type == 90) ? 2 : ((type == 91) ? 1 : ((type == 92) ? 1 : 0));
                boolean useDummy = (type == 91) || type == 90;
                for (position = 0; position < totalEmployees; position++) {
                    int[] found = findInDescendants(employees[position], position, 1, target,
                            this.jalsaLio, totalEmployees, reversePosition, useLevel, useDummy);
                    if (found != null) {
                        return found;
                    }
                }
                return null;
            case 54:
                for (position = 0; position < totalEmployees; position++) {
                    if (target == employees[position]) {
                        return new int[] { position, 1, 0, totalEmployees };
                    }

                    // Go by the calls here: the employee array is searched first and reports slot
                    // emplPos for node type 4 or slot 1 otherwise. The assistant array is searched
                    // second and reports emplPos + 2.
                    ISolidObject[] subAssistants = employees[position].getEmployeeObjects();
                    int subAssistCount = (subAssistants == null) ? 0 : subAssistants.length;
                    for (emplPos = 0; emplPos < subAssistCount; emplPos++) {
                        int nestedType = subAssistants[emplPos].getJalsaLio_NodeType();
                        if (target == subAssistants[emplPos]) {
                            return (nestedType == 4)
                                    ? new int[] { position, 2, emplPos, totalEmployees }
                                    : new int[] { position, 2, 1, totalEmployees };
                        }
                    }

                    ISolidObject[] subEmployees = employees[position].getAssistObjects();
                    int subEmployeeCount = (subEmployees == null) ? 0 : subEmployees.length;
                    for (emplPos = 0; emplPos < subEmployeeCount; emplPos++) {
                        if (target == subEmployees[emplPos]) {
                            return new int[] { position, 2, emplPos + 2, totalEmployees };
                        }
                    }
                }
                return null;
            case 93:
            case 97:
                if (target.getJalsaLio_NodeType() == 8) {
                    return new int[] { 0, delta + 1, -1, totalEmployees };
                }

                if (totalEmployees > 0) {
                    // Only the first employee is searched deeply, with every optional check off;
                    // the later employees are matched only directly.
                    int[] found = findInDescendants(employees[0], 0, 1, target, this.jalsaLio,
                            totalEmployees, false, 0, false);
                    if (found != null) {
                        return found;
                    }
                }

                // Starts at 1 because employees[0] was already covered, itself included, by the
                // recursive search above.
                for (position = 1; position < totalEmployees; position++) {
                    if (target == employees[position]) {
                        return new int[] { position, 1, 0, totalEmployees };
                    }
                }
                return null;
            case 99:
                for (position = 0; position < totalEmployees; position++) {
                    if (target == employees[position]) {
                        return new int[] { position, 1, 0, totalEmployees };
                    }

                    ISolidObject[] subAssistants = employees[position].getAssistObjects();
                    int subAssistCount = (subAssistants == null) ? 0 : subAssistants.length;
                    for (emplPos = 0; emplPos < subAssistCount; emplPos++) {
                        if (target == subAssistants[emplPos]) {
                            // Direct sub-assistants take slots -1, -2 and so on under their
                            // employee.
                            return new int[] { position, 2, -1 - emplPos, totalEmployees };
                        }
                    }

                    ISolidObject[] subEmployees = employees[position].getEmployeeObjects();
                    int subEmployeeCount = (subEmployees == null) ? 0 : subEmployees.length;
                    // A running offset that gives the assistants of all sub-employees one shared
                    // sequence of negative slots. If sub-employee 0 has two assistants they get -1
                    // and -2, and the first assistant of sub-employee 1 gets -3.
                    int assistOffset = 1;
                    for (emplPos = 0; emplPos < subEmployeeCount; emplPos++) {
                        if (target == subEmployees[emplPos]) {
                            return new int[] { position, 2, emplPos, totalEmployees };
                        }

                        ISolidObject[] nestedAssistants = subEmployees[emplPos].getAssistObjects();
                        int nestedAssistCount = (nestedAssistants == null) ? 0 : nestedAssistants.length;
                        for (int nestedAssistIndex = 0; nestedAssistIndex < nestedAssistCount; nestedAssistIndex++) {
                            if (target == nestedAssistants[nestedAssistIndex]) {
                                return new int[] { position, 3, -assistOffset - nestedAssistIndex, totalEmployees };
                            }
                        }

                        // Only sub-employees of node type 4 have their own employees searched, and
                        // those report their plain index at depth 3.
                        if (subEmployees[emplPos].getJalsaLio_NodeType() == 4) {
                            ISolidObject[] nested = subEmployees[emplPos].getEmployeeObjects();
                            int nestedCount = (nested == null) ? 0 : nested.length;
                            for (int nestedIndex = 0; nestedIndex < nestedCount; nestedIndex++) {
                                if (target == nested[nestedIndex]) {
                                    return new int[] { position, 3, nestedIndex, totalEmployees };
                                }
                            }
                        }

                        // Added after every sub-employee, whatever its node type, so later
                        // assistants keep counting down.
                        assistOffset += nestedAssistCount;
                    }
                }
                return null;
        }

        // Types not named in any case find nothing.
        return null;
    }

    /**
     * Checks in a fixed order, and the first hit wins: the node itself at slot 0; its assistants,
     * when useLevel is above 0, at slots -3 and down; its duty object, when reversePosition is
     * set, at -2; then each employee. position never changes during the recursion, while level
     * grows by one per node-type-4 step. Only node-type-4 employees are descended into; any other
     * employee is matched only directly, at slot 0.
     */
    private static int[] findInDescendants(ISolidObject node, int position, int level, ISolidObject target,
            JalsaLioShape chart, int totalEmployees, boolean reversePosition, int useLevel, boolean useDummy) {
        if (target == node) {
            return new int[] { position, level, 0, totalEmployees };
        }

        ISolidObject[] assistants = (useLevel > 0) ? node.getAssistObjects() : null;
        int assistCount = (assistants == null) ? 0 : assistants.length;
        for (int assistIndex = 0; assistIndex < assistCount; assistIndex++) {
            if (target == assistants[assistIndex]) {
                return new int[] { position, level + 1, -3 - assistIndex, totalEmployees };
            }
        }

        if (reversePosition && target == node.getDutyObject()) {
            return new int[] { position, level + 1, -2, totalEmployees };
        }

        ISolidObject[] employees = node.getEmployeeObjects();
        int employeeCount = (employees == null) ? 0 : employees.length;
        for (int empIndex = 0; empIndex < employeeCount; empIndex++) {
            if (employees[empIndex].getJalsaLio_NodeType() == 4) {
                // Before recursing into a node-type-4 employee, the object that findChildByTarget
                // reports for it is checked and, if it is the target, reported at slot -1. A null
                // result is skipped.
                ISolidObject branchTarget = JalsaLioLayout2.findChildByTarget(chart, employees[empIndex], true,
                        useDummy);
                if (branchTarget != null && target == branchTarget) {
                    return new int[] { position, level + 1, -1, totalEmployees };
                }

                int[] found = findInDescendants(employees[empIndex], position, level + 1, target, chart, totalEmployees,
                        reversePosition, useLevel, useDummy);
                if (found != null) {
                    return found;
                }
            } else if (target == employees[empIndex]) {
                return new int[] { position, level + 1, 0, totalEmployees };
            }
        }

        return null;
    }

    /**
     * Unlike findInDescendants, assistants are reported at the node's own level, not one deeper.
     * Only the first two count, at slots -1 and -2, and a third or later assistant is never found.
     * A node-type-4 employee is recursed into with its index carried as that level's slot.
     */
    private static int[] findInSubtree(ISolidObject node, int position, int level, int index, ISolidObject target,
            int totalEmployees) {
        if (target == node) {
            return new int[] { position, level, index, totalEmployees };
        }

        ISolidObject[] assistants = node.getAssistObjects();
        int assistCount = (assistants == null) ? 0 : assistants.length;
        if (assistCount > 0) {
            if (target == assistants[0]) {
                return new int[] { position, level, -1, totalEmployees };
            }

            if (assistCount > 1 && target == assistants[1]) {
                return new int[] { position, level, -2, totalEmployees };
            }
        }

        ISolidObject[] employees = node.getEmployeeObjects();
        int employeeCount = (employees == null) ? 0 : employees.length;
        for (int empIndex = 0; empIndex < employeeCount; empIndex++) {
            if (employees[empIndex].getJalsaLio_NodeType() == 4) {
                int[] found = findInSubtree(employees[empIndex], position, level + 1, empIndex, target, totalEmployees);
                if (found != null) {
                    return found;
                }
            } else if (target == employees[empIndex]) {
                // A non-type-4 employee matches one level down under its own index; its own
                // children are not searched.
                return new int[] { position, level + 1, empIndex, totalEmployees };
            }
        }

        return null;
    }

}
