package app.layout4;

import app.shape.connector.PresetShape;
import app.shape.ShapeObject;
import app.shape.JalsaLioShape;
import sheet.edit.CompoundEdit;
import emo.doors.DoorData;
import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.graphics.ISolidObject;

import java.util.ArrayList;

public class CommandRunner implements ShapeInteractionListener, ShapeHandler, Runnable {
    /**
     * Supplies the active master libraries and is handed to every new ShapeObject.
     */
    private IShapeMediator mediator;
    private ISolidObject target;

    /**
     * Creates the node shapes of layout type m under the smart art. When root is given,
     * the number of items and children follows its tree; otherwise count (or the layout's
     * default) decides how many items are built.
     */
    private void buildNodes(int m, JalsaLioShape jalsaLio, CompoundEdit edit, int count, JalsaLioRoot root) {
        // Every case follows one pattern. Each object is added to the smart art with the same
        // edit, its column number is read after the add, and its leader is set to its owner's
        // column number; top items use the smart art's own. setupChildren always gets null for its
        // first argument, and setupLeaves gets edit only for the smart art itself. The sequence of
        // add calls is the sequence in which objects enter the smart art, and it differs between
        // layouts.
        DoorData sheet = jalsaLio.getCellObjectSheet();
        int[] lib = mediator.getActiveMasterLibs();
        int columnNumber = jalsaLio.getColumnNumber();
        // count above zero fixes the number of items, and zero or less falls back to the layout
        // group of m. For example, count 3 gives three items, while count 0 or -1 gives
        // getLayoutGroup(m). In most cases count > 0 also turns off the default children, and
        // several cases treat a negative count differently from zero.
        int itemCount = count > 0 ? count : JalsaLioLayoutHelper.getLayoutGroup(m);
        // A root tree overrides both: the item count becomes its child count. root.getChildAt(i)
        // below therefore stays in range, because itemCount equals that count.
        if (root != null) {
            itemCount = root.getChildCount();
        }
        // Most cases keep an existing assist only when its length equals assistLen exactly; any
        // mismatch, including none, builds a new one.
        int assistLen = JalsaLioLayoutHelper.getLevelDelta(m, itemCount);
        switch (m) {
            case 1:
            case 5:
            case 27:
            case 28:
            case 32:
            case 43:
            case 44:
            case 45:
            case 49:
            case 50:
            case 70:
            case 72:
            case 73:
            case 78:
            case 81:
            case 101:
            case 102:
            case 111:
            case 112: {
                int[] assist = null;
                if (assistLen > 0) {
                    int[] existing = jalsaLio.getAssist();
                    // Reuse needs an exact length match.
                    if (existing != null && existing.length == assistLen) {
                        assist = existing;
                    } else if (m == 101) {
                        // m 101 fills exactly two entries and m 102 fills four, so assistLen must
                        // be at least that for these layouts. Any further entries stay 0.
                        assist = new int[assistLen];
                        assist[0] = getObjectOfType(jalsaLio, edit, sheet, lib, 722).getColumnNumber();
                        assist[1] = getObjectOfType(jalsaLio, edit, sheet, lib, 20).getColumnNumber();
                    } else if (m == 102) {
                        // The four entries are fetched in this order, and type 1 is asked for
                        // twice.
                        assist = new int[assistLen];
                        assist[0] = getObjectOfType(jalsaLio, edit, sheet, lib, 1).getColumnNumber();
                        assist[1] = getObjectOfType(jalsaLio, edit, sheet, lib, 11).getColumnNumber();
                        assist[2] = getObjectOfType(jalsaLio, edit, sheet, lib, 1).getColumnNumber();
                        assist[3] = getObjectOfType(jalsaLio, edit, sheet, lib, 20).getColumnNumber();
                    } else {
                        // Every other layout in this group gets a single-entry array from
                        // findPrimary, whatever assistLen is.
                        ISolidObject primary = findPrimary(jalsaLio, edit, sheet, lib);
                        assist = new int[]{primary.getColumnNumber()};
                    }
                }
                int[] nodeIds = new int[itemCount];
                // withChild decides the default child for count <= 0. childFromRoot decides
                // whether a root tree may add one. Layouts here outside both, such as 1 or 27,
                // never get a child node.
                boolean withChild = m == 5 || m == 28 || m == 44 || m == 101;
                boolean childFromRoot = withChild || m == 45 || m == 49 || m == 116 || m == 117;
                // All child nodes share the type for position 0 at level 1; item nodes take the
                // type for their own position.
                int childType = JalsaLioLayoutHelper.getChildShapeType(m, 0, 1, itemCount);
                for (int i = 0; i < itemCount; i++) {
                    int nodeType = JalsaLioLayoutHelper.getChildShapeType(m, i, 0, itemCount);
                    ISolidObject node = new ShapeObject(sheet, 7, nodeType, lib, mediator, 0);
                    addNode(jalsaLio, node, edit);
                    nodeIds[i] = node.getColumnNumber();
                    node.setLeader(columnNumber);
                    boolean hasChild = count <= 0 && withChild;
                    // With a root, its tree alone decides: an item gets one child only if the
                    // matching root node has children, whatever count is.
                    if (root != null && childFromRoot) {
                        hasChild = ((JalsaLioNode) root.getChildAt(i)).getChildCount() > 0;
                    }
                    if (hasChild) {
                        ISolidObject child = new ShapeObject(sheet, 7, childType, lib, mediator, 0);
                        addNode(jalsaLio, child, edit);
                        child.setLeader(nodeIds[i]);
                        // An item has at most one child node here.
                        setupChildren(null, node, new int[]{child.getColumnNumber()});
                    }
                }
                setupLeaves(edit, jalsaLio, nodeIds, assist);
                break;
            }
            case 2: {
                int[] nodeIds = new int[itemCount];
                int shapeType = JalsaLioLayoutHelper.getChildShapeType(m, 0, 0, itemCount);
                for (int i = 0; i < itemCount; i++) {
                    ISolidObject node = new ShapeObject(sheet, 7, shapeType, lib, mediator, 0);
                    addNode(jalsaLio, node, edit);
                    nodeIds[i] = node.getColumnNumber();
                    node.setLeader(columnNumber);
                    // There is at most one child node, by default for count <= 0, or from a root
                    // when its item has children.
                    int childCount = count > 0 ? 0 : 1;
                    if (root != null) {
                        childCount = ((JalsaLioNode) root.getChildAt(i)).getChildCount() > 0 ? 1 : 0;
                    }
                    // The type shape always takes the last slot, after the optional child, so the
                    // ids are {child, shape} or just {shape}.
                    int[] childIds = new int[childCount + 1];
                    if (childCount > 0) {
                        ISolidObject child = new ShapeObject(sheet, 7, 1, lib, mediator, 0);
                        addNode(jalsaLio, child, edit);
                        child.setLeader(nodeIds[i]);
                        childIds[0] = child.getColumnNumber();
                    }
                    ISolidObject shape = new ShapeObject(sheet, 1, shapeType, lib, mediator, 0);
                    addShape(jalsaLio, shape, edit, 6);
                    shape.setLeader(nodeIds[i]);
                    childIds[childCount] = shape.getColumnNumber();
                    setupChildren(null, node, childIds);
                }
                setupLeaves(edit, jalsaLio, nodeIds, null);
                break;
            }
            case 3:
            case 16:
            case 118:
            case 123:
            case 124:
            case 125:
            case 126:
            case 129: {
                int[] nodeIds = new int[itemCount];
                int[] assist = null;
                // Unlike the first group, an assist is kept only when assistLen is exactly 1.
                if (assistLen == 1) {
                    int[] existing = jalsaLio.getAssist();
                    if (existing != null && existing.length == assistLen) {
                        assist = existing;
                    } else {
                        ISolidObject primary = findPrimary(jalsaLio, edit, sheet, lib);
                        assist = new int[]{primary.getColumnNumber()};
                    }
                }
                int shapeType = JalsaLioLayoutHelper.getChildShapeType(m, 0, 0, itemCount);
                for (int i = 0; i < itemCount; i++) {
                    // The text object for position i is fetched before the item node is added.
                    ISolidObject text = getNodeAt(jalsaLio, edit, sheet, lib, i, -1);
                    ISolidObject node = new ShapeObject(sheet, 7, shapeType, lib, mediator, 0);
                    addNode(jalsaLio, node, edit);
                    nodeIds[i] = node.getColumnNumber();
                    node.setLeader(columnNumber);
                    text.setLeader(nodeIds[i]);
                    setupChildren(null, node, new int[]{text.getColumnNumber()});
                }
                setupLeaves(edit, jalsaLio, nodeIds, assist);
                break;
            }
            case 4: {
                int[] nodeIds = new int[itemCount];
                for (int i = 0; i < itemCount; i++) {
                    // The type 20 shape is added before its item node and becomes that node's only
                    // assist.
                    ISolidObject shape = new ShapeObject(sheet, 1, 20, lib, mediator, 0);
                    addShape(jalsaLio, shape, edit, 7);
                    ISolidObject node = new ShapeObject(sheet, 7, 1, lib, mediator, 0);
                    addNode(jalsaLio, node, edit);
                    nodeIds[i] = node.getColumnNumber();
                    shape.setLeader(nodeIds[i]);
                    node.setLeader(columnNumber);
                    // There are three default children for count <= 0 and none for count > 0; a
                    // root item's own child count wins.
                    int childCount = count > 0 ? 0 : 3;
                    JalsaLioNode child = root == null ? null : (JalsaLioNode) root.getChildAt(i);
                    if (child != null) {
                        childCount = child.getChildCount();
                    }
                    node.setAssist(new int[]{shape.getColumnNumber()});
                    // child is the matching root node or null; setupAssist gets it for the nested
                    // levels.
                    setupAssist(jalsaLio, node, 1, childCount, edit, sheet, lib, child, 20, 3, true);
                }
                setupLeaves(edit, jalsaLio, nodeIds, null);
                break;
            }
            case 6:
            case 7:
            case 23:
            case 24:
            case 26:
            case 46: {
                int[] nodeIds = new int[itemCount];
                int nodeType = JalsaLioLayoutHelper.getChildShapeType(m, 0, 0, itemCount);
                int childType = JalsaLioLayoutHelper.getChildShapeType(m, 0, 1, itemCount);
                for (int i = 0; i < itemCount; i++) {
                    ISolidObject node = new ShapeObject(sheet, 7, nodeType, lib, mediator, 0);
                    boolean hasChild = count <= 0;
                    // hideChild is false for m 23, and false for every layout but 6 when count is
                    // negative; otherwise it is true. With hasChild this gives: count > 0 builds a
                    // hidden child, or none for m 23. Count 0 builds a hidden child, visible for m
                    // 23. Count -1 builds a visible child, hidden for m 6.
                    boolean hideChild = (count < 0 && m != 6) || m == 23 ? false : true;
                    // A root item with children always gets a visible child.
                    if (root != null && ((JalsaLioNode) root.getChildAt(i)).getChildCount() > 0) {
                        hasChild = true;
                        hideChild = false;
                    }
                    ISolidObject child;
                    if (!hideChild && !hasChild) {
                        child = null;
                    } else {
                        child = new ShapeObject(sheet, 7, childType, lib, mediator, 0);
                        if (hideChild) {
                            hideObject(child);
                        }
                    }
                    // For m 7 and 24 the item node is added before its child; the other layouts
                    // add the child first.
                    if (m != 7 && m != 24) {
                        if (child != null) {
                            addNode(jalsaLio, child, edit);
                        }
                        addNode(jalsaLio, node, edit);
                    } else {
                        addNode(jalsaLio, node, edit);
                        addNode(jalsaLio, child, edit);
                    }
                    nodeIds[i] = node.getColumnNumber();
                    node.setLeader(columnNumber);
                    if (child != null) {
                        child.setLeader(nodeIds[i]);
                        setupChildren(null, node, new int[]{child.getColumnNumber()});
                    }
                }
                setupLeaves(edit, jalsaLio, nodeIds, null);
                break;
            }
            case 8: {
                int[] nodeIds = new int[itemCount];
                for (int i = 0; i < itemCount; i++) {
                    ISolidObject[] shapes = new ISolidObject[2];
                    int[] shapeIds = new int[2];
                    for (int j = 0; j < 2; j++) {
                        // Two shapes per item are added before the item node. They are passed as
                        // the fourth argument of setupLeaves, not as children.
                        shapes[j] = new ShapeObject(sheet, 1, 1, lib, mediator, 0);
                        addShape(jalsaLio, shapes[j], edit, 7);
                        shapeIds[j] = shapes[j].getColumnNumber();
                    }
                    ISolidObject node = new ShapeObject(sheet, 7, 1, lib, mediator, 0);
                    addNode(jalsaLio, node, edit);
                    nodeIds[i] = node.getColumnNumber();
                    node.setLeader(columnNumber);
                    for (int j = 0; j < 2; j++) {
                        shapes[j].setLeader(nodeIds[i]);
                    }
                    // There are three default children for count <= 0; a root item's count wins.
                    int childCount = count > 0 ? 0 : 3;
                    if (root != null) {
                        childCount = ((JalsaLioNode) root.getChildAt(i)).getChildCount();
                    }
                    int[] childIds = new int[childCount];
                    ISolidObject[] children = new ISolidObject[childCount];
                    for (int j = 0; j < childCount; j++) {
                        ISolidObject shape = new ShapeObject(sheet, 1, 1, lib, mediator, 0);
                        addShape(jalsaLio, shape, edit, 7);
                        children[j] = new ShapeObject(sheet, 7, 1, lib, mediator, 0);
                        addNode(jalsaLio, children[j], edit);
                        childIds[j] = children[j].getColumnNumber();
                        // Each child node's employee is its own shape, and that shape's leader is
                        // the child.
                        children[j].setEmployee(new int[]{shape.getColumnNumber()});
                        children[j].setLeader(nodeIds[i]);
                        shape.setLeader(childIds[j]);
                    }
                    // null replaces an empty array when the item has no children.
                    setupLeaves(null, node, childCount < 1 ? null : childIds, shapeIds);
                }
                setupLeaves(edit, jalsaLio, nodeIds, null);
                break;
            }
            case 9:
            case 10:
            case 40: {
                int[] nodeIds = new int[itemCount];
                int nodeType = JalsaLioLayoutHelper.getChildShapeType(m, 0, 0, itemCount);
                boolean childFirst = m == 10;
                boolean textFromNode = m != 40;
                int childType = JalsaLioLayoutHelper.getChildShapeType(m, 0, 1, itemCount);
                for (int i = 0; i < itemCount; i++) {
                    ISolidObject node = new ShapeObject(sheet, 7, nodeType, lib, mediator, 0);
                    ISolidObject child = new ShapeObject(sheet, 7, childType, lib, mediator, 0);
                    // The child is always built. It stays visible only for a negative count with m
                    // 9 or 40, or when the root item has children.
                    boolean hideChild = count < 0 && m != 10 ? false : true;
                    if (root != null && ((JalsaLioNode) root.getChildAt(i)).getChildCount() > 0) {
                        hideChild = false;
                    }
                    if (hideChild) {
                        hideObject(child);
                    }
                    // m 10 adds the child before the item node; 9 and 40 add it after.
                    if (!childFirst) {
                        addNode(jalsaLio, node, edit);
                        addNode(jalsaLio, child, edit);
                    } else {
                        addNode(jalsaLio, child, edit);
                        addNode(jalsaLio, node, edit);
                    }
                    nodeIds[i] = node.getColumnNumber();
                    node.setLeader(columnNumber);
                    child.setLeader(nodeIds[i]);
                    ISolidObject text;
                    // m 9 and 10 take their text from getNodeAt; m 40 builds its own type 13 shape
                    // at level 6.
                    if (textFromNode) {
                        text = getNodeAt(jalsaLio, edit, sheet, lib, i, -1);
                    } else {
                        text = new ShapeObject(sheet, 1, 13, lib, mediator, 0);
                        if (m == 40) {
                            addShape(jalsaLio, text, edit, 6);
                        } else {
                            addShape(jalsaLio, text, edit, 7);
                        }
                    }
                    text.setLeader(nodeIds[i]);
                    // The child, shown or hidden, always comes before the text.
                    setupChildren(null, node, new int[]{child.getColumnNumber(), text.getColumnNumber()});
                }
                setupLeaves(edit, jalsaLio, nodeIds, null);
                break;
            }
            case 11: {
                int[] nodeIds = new int[itemCount];
                for (int i = 0; i < itemCount; i++) {
                    // Every item keeps at least one child: 1 when count > 0, 2 by default, and
                    // max(1, n) from a root.
                    int childCount = count > 0 ? 1 : 2;
                    // Children are hidden for count >= 0 and shown for a negative count. They are
                    // always shown when the root item has children, so a root item without
                    // children still gets one child, hidden when count >= 0.
                    boolean hideChildren = count >= 0;
                    if (root != null) {
                        JalsaLioNode child = (JalsaLioNode) root.getChildAt(i);
                        childCount = Math.max(1, child.getChildCount());
                        if (child.getChildCount() > 0) {
                            hideChildren = false;
                        }
                    }
                    // Children are added before their item node, so their leader can be set only
                    // once the node's id exists.
                    int[] childIds = new int[childCount];
                    ISolidObject[] children = new ISolidObject[childCount];
                    for (int j = 0; j < childCount; j++) {
                        children[j] = new ShapeObject(sheet, 7, 1, lib, mediator, 0);
                        addNode(jalsaLio, children[j], edit);
                        childIds[j] = children[j].getColumnNumber();
                        if (hideChildren) {
                            hideObject(children[j]);
                        }
                    }
                    ISolidObject node = new ShapeObject(sheet, 7, 3, lib, mediator, 0);
                    addNode(jalsaLio, node, edit);
                    nodeIds[i] = node.getColumnNumber();
                    node.setLeader(columnNumber);
                    for (int j = 0; j < childCount; j++) {
                        children[j].setLeader(nodeIds[i]);
                    }
                    setupChildren(null, node, childIds);
                }
                setupLeaves(edit, jalsaLio, nodeIds, null);
                break;
            }
            case 12:
            case 13: {
                int[] nodeIds = new int[itemCount];
                // Two fixed shapes per item: m 12 uses types {3, 710} and m 13 uses {710, 709}.
                int[] shapeTypes = m == 12 ? new int[]{3, 710} : new int[]{710, 709};
                for (int i = 0; i < itemCount; i++) {
                    int childCount = count > 0 ? 0 : 1;
                    if (root != null) {
                        childCount = ((JalsaLioNode) root.getChildAt(i)).getChildCount() > 0 ? 1 : 0;
                    }
                    // Slots 0 and 1 hold the two shapes, and slot 2 holds the optional child node.
                    int total = childCount + 2;
                    int[] childIds = new int[total];
                    ISolidObject[] children = new ISolidObject[total];
                    for (int j = 0; j < 2; j++) {
                        children[j] = new ShapeObject(sheet, 1, shapeTypes[j], lib, mediator, 0);
                        addShape(jalsaLio, children[j], edit, 7);
                        childIds[j] = children[j].getColumnNumber();
                    }
                    if (childCount > 0) {
                        children[2] = new ShapeObject(sheet, 7, 1, lib, mediator, 0);
                    }
                    ISolidObject node = new ShapeObject(sheet, 7, 1, lib, mediator, 0);
                    // The leader is set before the node is added, since it uses only the smart
                    // art's column number.
                    node.setLeader(columnNumber);
                    // m 12 adds the child before the item node, while m 13 adds it after.
                    if (m == 12) {
                        if (childCount > 0) {
                            addNode(jalsaLio, children[2], edit);
                            childIds[2] = children[2].getColumnNumber();
                        }
                        addNode(jalsaLio, node, edit);
                    } else {
                        addNode(jalsaLio, node, edit);
                        if (childCount > 0) {
                            addNode(jalsaLio, children[2], edit);
                            childIds[2] = children[2].getColumnNumber();
                        }
                    }
                    nodeIds[i] = node.getColumnNumber();
                    // Every slot is filled by now, so each one gets the item as leader.
                    for (int j = 0; j < total; j++) {
                        children[j].setLeader(nodeIds[i]);
                    }
                    setupChildren(null, node, childIds);
                }
                setupLeaves(edit, jalsaLio, nodeIds, null);
                break;
            }
            case 14: {
                int[] nodeIds = new int[itemCount];
                ISolidObject[] nodes = new ISolidObject[itemCount];
                // Entries stay null for items without a child; the id arrays below test for that.
                ISolidObject[] children = new ISolidObject[itemCount];
                for (int i = 0; i < itemCount; i++) {
                    nodes[i] = new ShapeObject(sheet, 7, 2, lib, mediator, 0);
                    addNode(jalsaLio, nodes[i], edit);
                    nodeIds[i] = nodes[i].getColumnNumber();
                    nodes[i].setLeader(columnNumber);
                    int childCount = count > 0 ? 0 : 1;
                    if (root != null) {
                        childCount = ((JalsaLioNode) root.getChildAt(i)).getChildCount() > 0 ? 1 : 0;
                    }
                    if (childCount > 0) {
                        children[i] = new ShapeObject(sheet, 7, 2, lib, mediator, 0);
                        addNode(jalsaLio, children[i], edit);
                        children[i].setLeader(nodeIds[i]);
                    }
                    // Each item's type 127 shape is built one iteration late, after the next item
                    // node is added. With three items the add order is n0, c0, n1, c1, s0, n2, c2,
                    // s1, s2, where the c entries appear only when present.
                    if (i > 0) {
                        ISolidObject shape = new ShapeObject(sheet, 1, 127, lib, mediator, 0);
                        addShape(jalsaLio, shape, edit, 7);
                        shape.setLeader(nodeIds[i - 1]);
                        int[] childIds = children[i - 1] == null ? new int[]{shape.getColumnNumber()}
                                : new int[]{children[i - 1].getColumnNumber(), shape.getColumnNumber()};
                        setupChildren(null, nodes[i - 1], childIds);
                    }
                    // The last item gets its shape here, so every item ends with exactly one type
                    // 127 shape, listed after its optional child.
                    if (i == itemCount - 1) {
                        ISolidObject shape = new ShapeObject(sheet, 1, 127, lib, mediator, 0);
                        addShape(jalsaLio, shape, edit, 7);
                        shape.setLeader(nodeIds[i]);
                        int[] childIds = children[i] == null ? new int[]{shape.getColumnNumber()}
                                : new int[]{children[i].getColumnNumber(), shape.getColumnNumber()};
                        setupChildren(null, nodes[i], childIds);
                    }
                }
                setupLeaves(edit, jalsaLio, nodeIds, null);
                break;
            }
            case 15:
            case 29:
            case 51:
            case 85:
            case 106: {
                int[] nodeIds = new int[itemCount];
                boolean keepOneChild = m == 29;
                int shapeType = JalsaLioLayoutHelper.getChildShapeType(m, 0, 0, itemCount);
                for (int i = 0; i < itemCount; i++) {
                    ISolidObject node = new ShapeObject(sheet, 7, shapeType, lib, mediator, 0);
                    addNode(jalsaLio, node, edit);
                    nodeIds[i] = node.getColumnNumber();
                    node.setLeader(columnNumber);
                    // Default child counts: count > 0 gives 1 for m 29 and 0 otherwise. count <= 0
                    // gives 3 for m 29, 4 for m 85 and 2 for the rest.
                    int childCount = count > 0 ? (keepOneChild ? 1 : 0) : (keepOneChild ? 3 : (m == 85 ? 4 : 2));
                    // Only m 29 hides children, and only for count >= 0; a root item with children
                    // shows them.
                    boolean hideChildren = m == 29 ? count >= 0 : false;
                    if (root != null) {
                        childCount = ((JalsaLioNode) root.getChildAt(i)).getChildCount();
                        if (hideChildren && childCount > 0) {
                            hideChildren = false;
                        }
                        // m 29 keeps at least one child even when the root item has none.
                        if (keepOneChild) {
                            childCount = Math.max(1, childCount);
                        }
                    }
                    int[] childIds = new int[childCount];
                    for (int j = 0; j < childCount; j++) {
                        ISolidObject child = new ShapeObject(sheet, 7, shapeType, lib, mediator, 0);
                        addNode(jalsaLio, child, edit);
                        childIds[j] = child.getColumnNumber();
                        child.setLeader(nodeIds[i]);
                        if (hideChildren) {
                            hideObject(child);
                        }
                    }
                    // Items without children skip setupChildren entirely.
                    if (childCount > 0) {
                        setupChildren(null, node, childIds);
                    }
                }
                int[] assist = null;
                // Only m 29 carries an assist, compared against assistLen.
                if (m == 29) {
                    int[] existing = jalsaLio.getAssist();
                    if (existing != null && existing.length == assistLen) {
                        assist = existing;
                    } else {
                        ISolidObject primary = findPrimary(jalsaLio, edit, sheet, lib);
                        assist = new int[]{primary.getColumnNumber()};
                    }
                }
                setupLeaves(edit, jalsaLio, nodeIds, assist);
                break;
            }
            case 17:
            case 18:
            case 19:
            case 20:
            case 21:
            case 128: {
                int[] nodeIds = new int[itemCount];
                int[] assist = null;
                int shapeType = JalsaLioLayoutHelper.getChildShapeType(m, 0, 0, itemCount);
                for (int i = 0; i < itemCount; i++) {
                    ISolidObject node = new ShapeObject(sheet, 7, shapeType, lib, mediator, 0);
                    addNode(jalsaLio, node, edit);
                    // Here the text is fetched after the item node is added, the reverse of the
                    // group built with m 3.
                    ISolidObject text = getNodeAt(jalsaLio, edit, sheet, lib, i, -1);
                    nodeIds[i] = node.getColumnNumber();
                    node.setLeader(columnNumber);
                    text.setLeader(nodeIds[i]);
                    setupChildren(null, node, new int[]{text.getColumnNumber()});
                }
                if (m == 17) {
                    int[] existing = jalsaLio.getAssist();
                    // Here the length is compared with the absolute value of assistLen.
                    if (existing != null && existing.length == Math.abs(assistLen)) {
                        int length = jalsaLio.getDirectChild().length;
                        // When the existing assist is kept, its first object is re-inserted at the
                        // last direct-child index. That index is counted after the new item nodes
                        // were added, and the insert is recorded in edit.
                        edit.addEdit(jalsaLio.insertChartChildren(jalsaLio.getAssistObjects()[0], true, length - 1));
                        assist = existing;
                    } else {
                        ISolidObject primary = findPrimary(jalsaLio, edit, sheet, lib);
                        assist = new int[]{primary.getColumnNumber()};
                    }
                }
                setupLeaves(edit, jalsaLio, nodeIds, assist);
                break;
            }
            case 22:
            case 57: {
                boolean textFromNode = m == 22;
                int[] nodeIds = new int[itemCount];
                for (int i = 0; i < itemCount; i++) {
                    ISolidObject node = new ShapeObject(sheet, 7, 2, lib, mediator, 0);
                    addNode(jalsaLio, node, edit);
                    nodeIds[i] = node.getColumnNumber();
                    node.setLeader(columnNumber);
                    // There are two default children for count <= 0; a root item's count wins.
                    int childCount = count > 0 ? 0 : 2;
                    if (root != null) {
                        childCount = ((JalsaLioNode) root.getChildAt(i)).getChildCount();
                    }
                    int[] childIds = new int[childCount];
                    for (int j = 0; j < childCount; j++) {
                        ISolidObject text;
                        // m 22 asks getNodeAt with the item's index i for every child, so all
                        // children of one item use the same position. m 57 builds its own type 13
                        // shape instead.
                        if (textFromNode) {
                            text = getNodeAt(jalsaLio, edit, sheet, lib, i, -1);
                        } else {
                            text = new ShapeObject(sheet, 1, 13, lib, mediator, 0);
                            addShape(jalsaLio, text, edit, 7);
                        }
                        ISolidObject child = new ShapeObject(sheet, 7, 2, lib, mediator, 0);
                        addNode(jalsaLio, child, edit);
                        childIds[j] = child.getColumnNumber();
                        child.setLeader(nodeIds[i]);
                        text.setLeader(childIds[j]);
                        // The text hangs under the child node, not under the item.
                        setupChildren(null, child, new int[]{text.getColumnNumber()});
                    }
                    setupChildren(null, node, childCount < 1 ? null : childIds);
                }
                setupLeaves(edit, jalsaLio, nodeIds, null);
                break;
            }
            case 25: {
                int[] nodeIds = new int[itemCount];
                for (int i = 0; i < itemCount; i++) {
                    ISolidObject node = new ShapeObject(sheet, 7, 1, lib, mediator, 0);
                    addNode(jalsaLio, node, edit);
                    nodeIds[i] = node.getColumnNumber();
                    node.setLeader(columnNumber);
                    int childCount = count > 0 ? 0 : 1;
                    if (root != null) {
                        childCount = ((JalsaLioNode) root.getChildAt(i)).getChildCount() > 0 ? 1 : 0;
                    }
                    // Seven type 55 shapes fill slots 0 to 6; slot 7 exists only when the item has
                    // a child node.
                    int[] childIds = new int[7 + childCount];
                    for (int j = 0; j < 7; j++) {
                        ISolidObject shape = new ShapeObject(sheet, 1, 55, lib, mediator, 0);
                        addShape(jalsaLio, shape, edit, 7);
                        shape.setLeader(nodeIds[i]);
                        childIds[j] = shape.getColumnNumber();
                    }
                    if (childCount > 0) {
                        ISolidObject child = new ShapeObject(sheet, 7, 1, lib, mediator, 0);
                        addNode(jalsaLio, child, edit);
                        childIds[7] = child.getColumnNumber();
                        child.setLeader(nodeIds[i]);
                    }
                    setupChildren(null, node, childIds);
                }
                setupLeaves(edit, jalsaLio, nodeIds, null);
                break;
            }
            case 30: {
                int[] nodeIds = new int[itemCount];
                // Items are built last to first, so the last item's node is added first. nodeIds
                // and the per-position type still use i.
                for (int i = itemCount - 1; i >= 0; i--) {
                    int shapeType = JalsaLioLayoutHelper.getChildShapeType(m, i, 0, itemCount);
                    ISolidObject node = new ShapeObject(sheet, 7, shapeType, lib, mediator, 0);
                    addNode(jalsaLio, node, edit);
                    nodeIds[i] = node.getColumnNumber();
                    node.setLeader(columnNumber);
                    int childCount = count > 0 ? 0 : 2;
                    if (root != null) {
                        childCount = ((JalsaLioNode) root.getChildAt(i)).getChildCount();
                    }
                    int[] childIds = new int[childCount];
                    for (int j = 0; j < childCount; j++) {
                        ISolidObject child = new ShapeObject(sheet, 7, 1, lib, mediator, 0);
                        addNode(jalsaLio, child, edit);
                        childIds[j] = child.getColumnNumber();
                        child.setLeader(nodeIds[i]);
                    }
                    // Items without children skip setupChildren.
                    if (childCount > 0) {
                        setupChildren(null, node, childIds);
                    }
                }
                setupLeaves(edit, jalsaLio, nodeIds, null);
                break;
            }
            case 31:
            case 37:
            case 48:
            case 55:
            case 59:
            case 65:
            case 66:
            case 67:
            case 74:
            case 75:
            case 79:
            case 104: {
                int[] nodeIds = new int[itemCount];
                int[] assist = null;
                // Shape level: 8 for m 75, 7 for m 31 and 104, and 6 for the others.
                int shapeLevel = m == 75 ? 8 : ((m == 31 || m == 103 || m == 104) ? 7 : 6);
                if (assistLen > 0) {
                    int[] existing = jalsaLio.getAssist();
                    if (existing != null && existing.length == assistLen) {
                        assist = existing;
                    } else {
                        ISolidObject primary = findPrimary(jalsaLio, edit, sheet, lib);
                        assist = new int[]{primary.getColumnNumber()};
                    }
                }
                int nodeType = JalsaLioLayoutHelper.getChildShapeType(m, 0, 0, itemCount);
                for (int i = 0; i < itemCount; i++) {
                    // Item nodes share one type, while each item's shape type depends on its
                    // position.
                    int shapeType = JalsaLioLayoutHelper.getParentShapeType(m, i, 1, 0, itemCount);
                    ISolidObject node = new ShapeObject(sheet, 7, nodeType, lib, mediator, 0);
                    addNode(jalsaLio, node, edit);
                    nodeIds[i] = node.getColumnNumber();
                    node.setLeader(columnNumber);
                    ISolidObject shape = new ShapeObject(sheet, 1, shapeType, lib, mediator, 0);
                    addShape(jalsaLio, shape, edit, shapeLevel);
                    shape.setLeader(nodeIds[i]);
                    setupChildren(null, node, new int[]{shape.getColumnNumber()});
                }
                setupLeaves(edit, jalsaLio, nodeIds, assist);
                break;
            }
            case 33: {
                int[] nodeIds = new int[itemCount];
                ISolidObject[] nodes = new ISolidObject[itemCount];
                ISolidObject[] shapes = new ISolidObject[itemCount];
                // The first pass adds every item node together with its type 709 shape. Children
                // come in a second pass, so every item precedes every child.
                for (int i = 0; i < itemCount; i++) {
                    shapes[i] = new ShapeObject(sheet, 1, 709, lib, mediator, 0);
                    addShape(jalsaLio, shapes[i], edit, 7);
                    nodes[i] = new ShapeObject(sheet, 7, 1, lib, mediator, 0);
                    addNode(jalsaLio, nodes[i], edit);
                    nodeIds[i] = nodes[i].getColumnNumber();
                    nodes[i].setLeader(columnNumber);
                    shapes[i].setLeader(nodeIds[i]);
                }
                for (int i = 0; i < itemCount; i++) {
                    int childCount = count > 0 ? 0 : 2;
                    if (root != null) {
                        childCount = ((JalsaLioNode) root.getChildAt(i)).getChildCount() > 0 ? 1 : 0;
                    }
                    // At most one child node is built per item; the count only decides whether
                    // there is one.
                    if (childCount > 0) {
                        ISolidObject child = new ShapeObject(sheet, 7, 1, lib, mediator, 0);
                        addNode(jalsaLio, child, edit);
                        child.setLeader(nodeIds[i]);
                        // The shape is listed before the child.
                        setupChildren(null, nodes[i], new int[]{shapes[i].getColumnNumber(), child.getColumnNumber()});
                    } else {
                        setupChildren(null, nodes[i], new int[]{shapes[i].getColumnNumber()});
                    }
                }
                setupLeaves(edit, jalsaLio, nodeIds, null);
                break;
            }
            case 34: {
                int[] nodeIds = new int[itemCount];
                for (int i = 0; i < itemCount; i++) {
                    ISolidObject node = new ShapeObject(sheet, 7, 2, lib, mediator, 0);
                    addNode(jalsaLio, node, edit);
                    nodeIds[i] = node.getColumnNumber();
                    node.setLeader(columnNumber);
                    int childCount = count > 0 ? 0 : 2;
                    if (root != null) {
                        childCount = ((JalsaLioNode) root.getChildAt(i)).getChildCount();
                    }
                    int[] childIds = new int[childCount];
                    for (int j = 0; j < childCount; j++) {
                        // Each child gets its own type 34 connector at level 8. It is added before
                        // the child and linked from the item node to that child.
                        ShapeObject connector = new ShapeObject(sheet, 1, 34, lib, mediator, 0);
                        addShape(jalsaLio, connector, edit, 8);
                        ISolidObject child = new ShapeObject(sheet, 7, 2, lib, mediator, 0);
                        addNode(jalsaLio, child, edit);
                        childIds[j] = child.getColumnNumber();
                        child.setLeader(nodeIds[i]);
                        LayoutRules.setNodeLinks(connector, node, child, edit, false);
                    }
                    setupChildren(null, node, childIds);
                }
                setupLeaves(edit, jalsaLio, nodeIds, null);
                break;
            }
            case 35: {
                int[] nodeIds = new int[itemCount];
                int nodeShapeType = 1;
                for (int i = 0; i < itemCount; i++) {
                    ISolidObject firstShape = new ShapeObject(sheet, 1, 3, lib, mediator, 0);
                    addShape(jalsaLio, firstShape, edit, 7);
                    ISolidObject secondShape = new ShapeObject(sheet, 1, 3, lib, mediator, 0);
                    addShape(jalsaLio, secondShape, edit, 7);
                    ISolidObject node = new ShapeObject(sheet, 7, nodeShapeType, lib, mediator, 0);
                    addNode(jalsaLio, node, edit);
                    nodeIds[i] = node.getColumnNumber();
                    node.setLeader(columnNumber);
                    firstShape.setLeader(nodeIds[i]);
                    secondShape.setLeader(nodeIds[i]);
                    int childCount = count > 0 ? 0 : 2;
                    JalsaLioNode child = null;
                    if (root != null) {
                        child = (JalsaLioNode) root.getChildAt(i);
                        childCount = child.getChildCount();
                    }
                    // Assist order is the second shape, then the first.
                    node.setAssist(new int[]{secondShape.getColumnNumber(), firstShape.getColumnNumber()});
                    setupAssist(jalsaLio, node, 1, childCount, edit, sheet, lib, child, 3, 2, false);
                }
                setupLeaves(edit, jalsaLio, nodeIds, null);
                break;
            }
            case 36: {
                int[] nodeIds = new int[itemCount];
                for (int i = 0; i < itemCount; i++) {
                    ISolidObject node = new ShapeObject(sheet, 7, 2, lib, mediator, 0);
                    addNode(jalsaLio, node, edit);
                    nodeIds[i] = node.getColumnNumber();
                    node.setLeader(columnNumber);
                    int childCount = count > 0 ? 0 : 2;
                    JalsaLioNode child = root == null ? null : (JalsaLioNode) root.getChildAt(i);
                    if (child != null) {
                        childCount = child.getChildCount();
                    }
                    // buildSubNodes gets the root item node, or null, and builds the nested
                    // levels.
                    buildSubNodes(jalsaLio, node, 1, childCount, edit, sheet, lib, child);
                }
                setupLeaves(edit, jalsaLio, nodeIds, null);
                break;
            }
            case 38:
            case 41: {
                int[] nodeIds = new int[itemCount];
                boolean textFromNode = m == 41;
                int nodeType = JalsaLioLayoutHelper.getChildShapeType(m, 0, 0, itemCount);
                for (int i = 0; i < itemCount; i++) {
                    ISolidObject text;
                    // m 41 pairs getNodeAt text with a type 13 shape. m 38 pairs a new type 714
                    // shape with a type 5 shape.
                    if (textFromNode) {
                        text = getNodeAt(jalsaLio, edit, sheet, lib, i, -1);
                    } else {
                        text = new ShapeObject(sheet, 1, 714, lib, mediator, 0);
                        addShape(jalsaLio, text, edit, 7);
                    }
                    ISolidObject node = new ShapeObject(sheet, 7, nodeType, lib, mediator, 0);
                    addNode(jalsaLio, node, edit);
                    nodeIds[i] = node.getColumnNumber();
                    node.setLeader(columnNumber);
                    text.setLeader(nodeIds[i]);
                    ISolidObject shape = new ShapeObject(sheet, 1, textFromNode ? 13 : 5, lib, mediator, 0);
                    addShape(jalsaLio, shape, edit, 7);
                    shape.setLeader(nodeIds[i]);
                    setupChildren(null, node, new int[]{text.getColumnNumber(), shape.getColumnNumber()});
                }
                setupLeaves(edit, jalsaLio, nodeIds, null);
                break;
            }
            case 39:
            case 58: {
                int[] nodeIds = new int[itemCount];
                boolean withChild = m == 39;
                int nodeType = JalsaLioLayoutHelper.getChildShapeType(m, 0, 0, itemCount);
                for (int i = 0; i < itemCount; i++) {
                    int shapeType = JalsaLioLayoutHelper.getParentShapeType(m, i, 1, 0, itemCount);
                    ISolidObject shape = new ShapeObject(sheet, 1, shapeType, lib, mediator, 0);
                    addShape(jalsaLio, shape, edit, 7);
                    ISolidObject node = new ShapeObject(sheet, 7, nodeType, lib, mediator, 0);
                    addNode(jalsaLio, node, edit);
                    nodeIds[i] = node.getColumnNumber();
                    node.setLeader(columnNumber);
                    // Only m 39 has a default child, and only for count <= 0; a root decides for
                    // both layouts.
                    int childCount = count <= 0 && withChild ? 1 : 0;
                    if (root != null) {
                        childCount = ((JalsaLioNode) root.getChildAt(i)).getChildCount() > 0 ? 1 : 0;
                    }
                    int shapeCount = shape == null ? 0 : 1;
                    int[] childIds = new int[childCount + shapeCount];
                    shape.setLeader(nodeIds[i]);
                    // The shape takes slot 0 and the optional child takes slot 1.
                    childIds[0] = shape.getColumnNumber();
                    if (childCount > 0) {
                        ISolidObject child = new ShapeObject(sheet, 7, 1, lib, mediator, 0);
                        addNode(jalsaLio, child, edit);
                        child.setLeader(nodeIds[i]);
                        childIds[shapeCount] = child.getColumnNumber();
                    }
                    setupChildren(null, node, childIds);
                }
                setupLeaves(edit, jalsaLio, nodeIds, null);
                break;
            }
            case 42: {
                int[] nodeIds = new int[itemCount];
                for (int i = 0; i < itemCount; i++) {
                    ISolidObject shape = new ShapeObject(sheet, 1, 741, lib, mediator, 0);
                    addShape(jalsaLio, shape, edit, 7);
                    ISolidObject child = new ShapeObject(sheet, 7, 2, lib, mediator, 0);
                    addNode(jalsaLio, child, edit);
                    // The child is always built and added before the item node. It is hidden for
                    // count >= 0 unless the root item has children.
                    boolean hideChild = count >= 0;
                    if (root != null && ((JalsaLioNode) root.getChildAt(i)).getChildCount() > 0) {
                        hideChild = false;
                    }
                    if (hideChild) {
                        hideObject(child);
                    }
                    ISolidObject node = new ShapeObject(sheet, 7, 2, lib, mediator, 0);
                    addNode(jalsaLio, node, edit);
                    nodeIds[i] = node.getColumnNumber();
                    node.setLeader(columnNumber);
                    child.setLeader(nodeIds[i]);
                    shape.setLeader(nodeIds[i]);
                    // The shape is listed before the child.
                    setupChildren(null, node, new int[]{shape.getColumnNumber(), child.getColumnNumber()});
                }
                setupLeaves(edit, jalsaLio, nodeIds, null);
                break;
            }
            case 47: {
                int[] nodeIds = new int[itemCount];
                for (int i = 0; i < itemCount; i++) {
                    ISolidObject shape = new ShapeObject(sheet, 1, 23, lib, mediator, 0);
                    addShape(jalsaLio, shape, edit, 7);
                    ISolidObject node = new ShapeObject(sheet, 7, 1, lib, mediator, 0);
                    addNode(jalsaLio, node, edit);
                    nodeIds[i] = node.getColumnNumber();
                    node.setLeader(columnNumber);
                    int childCount = count > 0 ? 0 : 2;
                    if (root != null) {
                        childCount = ((JalsaLioNode) root.getChildAt(i)).getChildCount();
                    }
                    shape.setLeader(nodeIds[i]);
                    int[] childIds = new int[childCount];
                    for (int j = 0; j < childCount; j++) {
                        ISolidObject childShape = new ShapeObject(sheet, 1, 3, lib, mediator, 0);
                        addShape(jalsaLio, childShape, edit, 7);
                        ISolidObject child = new ShapeObject(sheet, 7, 1, lib, mediator, 0);
                        addNode(jalsaLio, child, edit);
                        childIds[j] = child.getColumnNumber();
                        // Each child's single assist is its own type 3 shape, whose leader is that
                        // child.
                        child.setAssist(new int[]{childShape.getColumnNumber()});
                        child.setLeader(nodeIds[i]);
                        childShape.setLeader(childIds[j]);
                        // Grandchildren come only from a root: one when the root grandchild has
                        // children, otherwise none. In that case grandIds stays null.
                        int grandCount = 0;
                        if (root != null) {
                            grandCount = ((JalsaLioNode) root.getChildAt(i).getChildAt(j)).getChildCount() > 0 ? 1 : 0;
                        }
                        int[] grandIds = grandCount == 0 ? null : new int[grandCount];
                        for (int k = 0; k < grandCount; k++) {
                            ISolidObject grand = new ShapeObject(sheet, 7, 1, lib, mediator, 0);
                            addNode(jalsaLio, grand, edit);
                            grandIds[k] = grand.getColumnNumber();
                            grand.setLeader(childIds[j]);
                        }
                        setupChildren(null, child, grandIds);
                    }
                    // The item's type 23 shape goes to setupLeaves as the fourth argument.
                    setupLeaves(null, node, childIds, new int[]{shape.getColumnNumber()});
                }
                setupLeaves(edit, jalsaLio, nodeIds, null);
                break;
            }
            case 52: {
                int[] nodeIds = new int[itemCount];
                for (int i = 0; i < itemCount; i++) {
                    ISolidObject node = new ShapeObject(sheet, 7, 3, lib, mediator, 0);
                    addNode(jalsaLio, node, edit);
                    nodeIds[i] = node.getColumnNumber();
                    node.setLeader(columnNumber);
                    // By default only the first item gets children, two of them. count > 0 gives
                    // none.
                    int childCount = count > 0 ? 0 : (i == 0 ? 2 : 0);
                    if (root != null) {
                        childCount = ((JalsaLioNode) root.getChildAt(i)).getChildCount();
                    }
                    int[] childIds = new int[childCount];
                    for (int j = 0; j < childCount; j++) {
                        // Each child owns four type 20 shapes at level 8, added before the child.
                        int[] shapeIds = new int[4];
                        ISolidObject[] shapes = new ISolidObject[4];
                        for (int k = 0; k < 4; k++) {
                            shapes[k] = new ShapeObject(sheet, 1, 20, lib, mediator, 0);
                            addShape(jalsaLio, shapes[k], edit, 8);
                            shapeIds[k] = shapes[k].getColumnNumber();
                        }
                        ISolidObject child = new ShapeObject(sheet, 7, 1, lib, mediator, 0);
                        addNode(jalsaLio, child, edit);
                        childIds[j] = child.getColumnNumber();
                        child.setLeader(nodeIds[i]);
                        for (int k = 0; k < 4; k++) {
                            shapes[k].setLeader(childIds[j]);
                        }
                        setupChildren(null, child, shapeIds);
                    }
                    // Items without children skip setupChildren.
                    if (childCount > 0) {
                        setupChildren(null, node, childIds);
                    }
                }
                setupLeaves(edit, jalsaLio, nodeIds, null);
                break;
            }
            case 53: {
                int[] nodeIds = new int[itemCount];
                for (int i = 0; i < itemCount; i++) {
                    ISolidObject node = new ShapeObject(sheet, 7, 1, lib, mediator, 0);
                    addNode(jalsaLio, node, edit);
                    nodeIds[i] = node.getColumnNumber();
                    node.setLeader(columnNumber);
                    // Only the first two items get two type 742 shapes at level 8, set as the
                    // node's assist.
                    int shapeCount = i < 2 ? 2 : 0;
                    if (shapeCount > 0) {
                        int[] shapeIds = new int[shapeCount];
                        ISolidObject[] shapes = new ISolidObject[shapeCount];
                        for (int j = 0; j < shapeCount; j++) {
                            shapes[j] = new ShapeObject(sheet, 1, 742, lib, mediator, 0);
                            addShape(jalsaLio, shapes[j], edit, 8);
                            shapeIds[j] = shapes[j].getColumnNumber();
                            shapes[j].setLeader(nodeIds[i]);
                        }
                        node.setAssist(shapeIds);
                    }
                    // Default children shrink by position: 3 for the first item, 2 for the second,
                    // 1 for the third and none after that. count > 0 gives none.
                    int childCount = count > 0 ? 0 : (i < 3 ? 3 - i : 0);
                    if (root != null) {
                        childCount = ((JalsaLioNode) root.getChildAt(i)).getChildCount();
                        // From a root, items after the second keep at most one child, however many
                        // the root item has.
                        if (i > 1 && childCount > 0) {
                            childCount = 1;
                        }
                    }
                    int[] childIds = new int[childCount];
                    for (int j = 0; j < childCount; j++) {
                        // Grandchild shapes exist only under the first item: 2 for children 0 and
                        // 3, 1 for child 1, none otherwise. Child 3 exists only when a root gives
                        // the first item four or more children.
                        int grandCount = i > 0 ? 0 : (j == 0 || j == 3 ? 2 : j == 1 ? 1 : 0);
                        int[] grandIds = grandCount == 0 ? null : new int[grandCount];
                        ISolidObject[] grands = grandCount == 0 ? null : new ISolidObject[grandIds.length];
                        for (int k = 0; k < grandCount; k++) {
                            grands[k] = new ShapeObject(sheet, 1, 3, lib, mediator, 0);
                            addShape(jalsaLio, grands[k], edit, 7);
                            grandIds[k] = grands[k].getColumnNumber();
                        }
                        ISolidObject child = new ShapeObject(sheet, 7, 3, lib, mediator, 0);
                        addNode(jalsaLio, child, edit);
                        childIds[j] = child.getColumnNumber();
                        child.setLeader(nodeIds[i]);
                        if (grandCount > 0) {
                            for (int k = 0; k < grandCount; k++) {
                                grands[k].setLeader(childIds[j]);
                            }
                            setupChildren(null, child, grandIds);
                        }
                    }
                    if (childCount > 0) {
                        setupChildren(null, node, childIds);
                    }
                }
                setupLeaves(edit, jalsaLio, nodeIds, null);
                // Called only for m 53, after setupLeaves on the smart art.
                LayoutRules.arrangeThreeBranchLayers(jalsaLio, edit);
                break;
            }
            case 54: {
                int[] nodeIds = new int[itemCount];
                for (int i = 0; i < itemCount; i++) {
                    int shapeType = JalsaLioLayoutHelper.getChildShapeType(m, i, 0, itemCount);
                    ISolidObject node = new ShapeObject(sheet, 7, shapeType, lib, mediator, 0);
                    addNode(jalsaLio, node, edit);
                    nodeIds[i] = node.getColumnNumber();
                    node.setLeader(columnNumber);
                    int childCount = count > 0 ? 0 : 1;
                    if (root != null) {
                        childCount = ((JalsaLioNode) root.getChildAt(i)).getChildCount() > 0 ? 1 : 0;
                    }
                    // The type 55 shape takes the last slot, after the optional child.
                    int[] childIds = new int[childCount + 1];
                    if (childCount > 0) {
                        ISolidObject child = new ShapeObject(sheet, 7, 1, lib, mediator, 0);
                        addNode(jalsaLio, child, edit);
                        child.setLeader(nodeIds[i]);
                        childIds[0] = child.getColumnNumber();
                    }
                    // Only the first item gets 18 extra type 3 shapes at level 6, passed as the
                    // fourth argument; other items pass null.
                    int extraCount = i == 0 ? 18 : 0;
                    int[] extraIds = extraCount == 0 ? null : new int[extraCount];
                    for (int k = 0; k < extraCount; k++) {
                        ISolidObject extra = new ShapeObject(sheet, 1, 3, lib, mediator, 0);
                        addShape(jalsaLio, extra, edit, 6);
                        extra.setLeader(nodeIds[i]);
                        extraIds[k] = extra.getColumnNumber();
                    }
                    ISolidObject shape = new ShapeObject(sheet, 1, 55, lib, mediator, 0);
                    addShape(jalsaLio, shape, edit, 7);
                    shape.setLeader(nodeIds[i]);
                    childIds[childCount] = shape.getColumnNumber();
                    setupLeaves(null, node, childIds, extraIds);
                }
                setupLeaves(edit, jalsaLio, nodeIds, null);
                break;
            }
            case 56:
            case 80:
            case 103: {
                int[] nodeIds = new int[itemCount];
                ISolidObject[] nodes = new ISolidObject[itemCount];
                int nodeType = JalsaLioLayoutHelper.getChildShapeType(m, 0, 0, itemCount);
                int shapeType = JalsaLioLayoutHelper.getParentShapeType(m, 0, 1, 0, itemCount);
                // Shapes sit at level 6 for m 56 and level 7 for 80 and 103.
                int shapeLevel = m == 56 ? 6 : 7;
                for (int i = 0; i < itemCount; i++) {
                    nodes[i] = new ShapeObject(sheet, 7, nodeType, lib, mediator, 0);
                    addNode(jalsaLio, nodes[i], edit);
                    nodeIds[i] = nodes[i].getColumnNumber();
                    nodes[i].setLeader(columnNumber);
                }
                // Shapes are added in a second pass, so every item node precedes every shape.
                for (int i = 0; i < itemCount; i++) {
                    ISolidObject shape = new ShapeObject(sheet, 1, shapeType, lib, mediator, 0);
                    addShape(jalsaLio, shape, edit, shapeLevel);
                    shape.setLeader(nodeIds[i]);
                    setupChildren(null, nodes[i], new int[]{shape.getColumnNumber()});
                }
                setupLeaves(edit, jalsaLio, nodeIds, null);
                break;
            }
            case 60:
            case 76:
            case 77: {
                int[] nodeIds = new int[itemCount];
                int nodeType = JalsaLioLayoutHelper.getChildShapeType(m, 0, 0, itemCount);
                // m 60 uses type 34 connectors; 76 and 77 use type 743.
                int connectorType = m == 60 ? 34 : 743;
                ISolidObject[] nodes = new ISolidObject[itemCount];
                ISolidObject[] connectors = new ISolidObject[itemCount];
                for (int i = 0; i < itemCount; i++) {
                    nodes[i] = new ShapeObject(sheet, 7, nodeType, lib, mediator, 0);
                    addNode(jalsaLio, nodes[i], edit);
                    nodeIds[i] = nodes[i].getColumnNumber();
                    nodes[i].setLeader(columnNumber);
                    connectors[i] = new ShapeObject(sheet, 1, connectorType, lib, mediator, 0);
                    addShape(jalsaLio, connectors[i], edit, 8);
                    // The connector is registered as the node's child right away. It is linked
                    // only in the second loop, once every node exists.
                    setupChildren(null, nodes[i], new int[]{connectors[i].getColumnNumber()});
                }
                for (int i = 0; i < itemCount; i++) {
                    ISolidObject connector = connectors[i];
                    // m 60 and 76 set begin arrow style 0, end style 2 and end size 7. m 77 keeps
                    // the connector's own arrows.
                    if (m != 77) {
                        // getShapeByPointer is cast to PresetShape, so the connector types used
                        // for m 60 and 76 must produce one.
                        PresetShape presetShape = (PresetShape) connector.getShapeByPointer();
                        presetShape.setBeginArrowStyle(0);
                        presetShape.setEndArrowStyle(2);
                        presetShape.setEndArrowSize(7);
                    }
                    // Connectors form a ring: each node links to the next and the last back to the
                    // first. Three items give 0→1, 1→2 and 2→0, and a single item links to itself.
                    LayoutRules.setNodeLinks(connector, nodes[i], nodes[i == itemCount - 1 ? 0 : i + 1], edit, false);
                }
                setupLeaves(edit, jalsaLio, nodeIds, null);
                break;
            }
            case 61:
            case 63:
            case 71: {
                int[] nodeIds = new int[itemCount];
                int[] assist = null;
                // An assist is kept only when assistLen is exactly 1.
                if (assistLen == 1) {
                    int[] existing = jalsaLio.getAssist();
                    if (existing != null && existing.length == assistLen) {
                        assist = existing;
                    } else {
                        ISolidObject primary = findPrimary(jalsaLio, edit, sheet, lib);
                        assist = new int[]{primary.getColumnNumber()};
                    }
                }
                // Shapes sit at level 6 for m 61 and level 7 otherwise; each shape is added before
                // its node.
                int shapeLevel = m != 61 ? 7 : 6;
                for (int i = 0; i < itemCount; i++) {
                    int nodeType = JalsaLioLayoutHelper.getChildShapeType(m, i, 0, itemCount);
                    int shapeType = JalsaLioLayoutHelper.getParentShapeType(m, i, 1, 0, itemCount);
                    ISolidObject shape = new ShapeObject(sheet, 1, shapeType, lib, mediator, 0);
                    addShape(jalsaLio, shape, edit, shapeLevel);
                    ISolidObject node = new ShapeObject(sheet, 7, nodeType, lib, mediator, 0);
                    addNode(jalsaLio, node, edit);
                    nodeIds[i] = node.getColumnNumber();
                    node.setLeader(columnNumber);
                    shape.setLeader(nodeIds[i]);
                    setupChildren(null, node, new int[]{shape.getColumnNumber()});
                }
                setupLeaves(edit, jalsaLio, nodeIds, assist);
                break;
            }
            case 62:
            case 127: {
                // Assist count worked through: m 127 has none. For m 62 it is 10 for up to two
                // items, 12 for three, 13 for four, 15 for five, 17 for six and 18 for seven or
                // more. The ternary tests itemCount < 3 first, then == 5, then >= 7, then < 5, and
                // falls through to 7 extra for six items.
                int assistCount = m == 127 ? 0 : 10 + (itemCount < 3 ? 0 : itemCount == 5 ? 5
                        : itemCount >= 7 ? 8 : itemCount < 5 ? itemCount - 1 : 7);
                int[] assist = null;
                if (assistCount > 0) {
                    int[] existing = jalsaLio.getAssist();
                    if (existing == null || existing.length != assistCount) {
                        assist = new int[assistCount];
                        for (int k = 0; k < assistCount; k++) {
                            assist[k] = getObjectOfType(jalsaLio, edit, sheet, lib, 3).getColumnNumber();
                        }
                    } else {
                        assist = existing;
                    }
                }
                int[] nodeIds = new int[itemCount];
                int nodeType = JalsaLioLayoutHelper.getChildShapeType(m, 0, 0, itemCount);
                int childType = JalsaLioLayoutHelper.getChildShapeType(m, 0, 1, itemCount);
                for (int i = 0; i < itemCount; i++) {
                    ISolidObject node = new ShapeObject(sheet, 7, nodeType, lib, mediator, 0);
                    addNode(jalsaLio, node, edit);
                    nodeIds[i] = node.getColumnNumber();
                    node.setLeader(columnNumber);
                    ISolidObject text = getNodeAt(jalsaLio, edit, sheet, lib, i, -1);
                    text.setLeader(nodeIds[i]);
                    // A default child exists only for m 127 with count <= 0. m 62 gets a child
                    // only from a root.
                    int childCount = count <= 0 && m != 62 ? 1 : 0;
                    if (root != null) {
                        childCount = ((JalsaLioNode) root.getChildAt(i)).getChildCount() > 0 ? 1 : 0;
                    }
                    int[] childIds = new int[childCount + 1];
                    // The text always takes slot 0, and the optional child takes slot 1.
                    childIds[0] = text.getColumnNumber();
                    if (childCount > 0) {
                        ISolidObject child = new ShapeObject(sheet, 7, childType, lib, mediator, 0);
                        addNode(jalsaLio, child, edit);
                        child.setLeader(nodeIds[i]);
                        childIds[1] = child.getColumnNumber();
                    }
                    setupChildren(null, node, childIds);
                }
                setupLeaves(edit, jalsaLio, nodeIds, assist);
                break;
            }
            case 64: {
                // This layout always carries an assist: reused on an exact length match, otherwise
                // a new primary.
                int[] existing = jalsaLio.getAssist();
                int[] assist;
                if (existing != null && existing.length == assistLen) {
                    assist = existing;
                } else {
                    ISolidObject primary = findPrimary(jalsaLio, edit, sheet, lib);
                    assist = new int[]{primary.getColumnNumber()};
                }
                int[] nodeIds = new int[itemCount];
                // There are at most five type 3 shapes, all added before any item node. Seven
                // items give five shapes, leaving items 5 and 6 without one.
                int shapeCount = Math.min(5, itemCount);
                ISolidObject[] shapes = new ISolidObject[shapeCount];
                for (int k = 0; k < shapeCount; k++) {
                    shapes[k] = new ShapeObject(sheet, 1, 3, lib, mediator, 0);
                    addShape(jalsaLio, shapes[k], edit, 7);
                }
                for (int i = 0; i < itemCount; i++) {
                    ISolidObject node = new ShapeObject(sheet, 7, 1, lib, mediator, 0);
                    addNode(jalsaLio, node, edit);
                    nodeIds[i] = node.getColumnNumber();
                    node.setLeader(columnNumber);
                    if (i < shapeCount) {
                        shapes[i].setLeader(nodeIds[i]);
                        setupChildren(null, node, new int[]{shapes[i].getColumnNumber()});
                    }
                }
                setupLeaves(edit, jalsaLio, nodeIds, assist);
                break;
            }
            case 68: {
                int[] existing = jalsaLio.getAssist();
                boolean reuseAssist = existing != null && existing.length == assistLen;
                int[] assist;
                if (reuseAssist) {
                    assist = existing;
                } else {
                    // A fresh assist has three entries. Types 3 and 67 are fetched before the item
                    // nodes; type 731 comes only after them.
                    assist = new int[3];
                    assist[0] = getObjectOfType(jalsaLio, edit, sheet, lib, 3).getColumnNumber();
                    assist[1] = getObjectOfType(jalsaLio, edit, sheet, lib, 67).getColumnNumber();
                }
                int[] nodeIds = new int[itemCount];
                // Items are added last to first, while nodeIds stays indexed by position.
                for (int i = itemCount - 1; i >= 0; i--) {
                    int shapeType = JalsaLioLayoutHelper.getChildShapeType(m, i, 0, itemCount);
                    ISolidObject node = new ShapeObject(sheet, 7, shapeType, lib, mediator, 0);
                    addNode(jalsaLio, node, edit);
                    nodeIds[i] = node.getColumnNumber();
                    node.setLeader(columnNumber);
                }
                if (!reuseAssist) {
                    assist[2] = getObjectOfType(jalsaLio, edit, sheet, lib, 731).getColumnNumber();
                }
                setupLeaves(edit, jalsaLio, nodeIds, assist);
                // A reused assist's third object is re-inserted at index itemCount, and that
                // insert is recorded in edit.
                if (reuseAssist) {
                    edit.addEdit(jalsaLio.insertChartChildren(jalsaLio.getAssistObjects()[2], true, itemCount));
                }
                break;
            }
            case 69: {
                int[] nodeIds = new int[itemCount];
                ArrayList<int[]> childIdLists = new ArrayList<>();
                ISolidObject[] nodes = new ISolidObject[itemCount];
                for (int i = 0; i < itemCount; i++) {
                    int shapeType = JalsaLioLayoutHelper.getChildShapeType(m, i, 0, itemCount);
                    nodes[i] = new ShapeObject(sheet, 7, shapeType, lib, mediator, 0);
                    addNode(jalsaLio, nodes[i], edit);
                    nodeIds[i] = nodes[i].getColumnNumber();
                    // There is no default child; only a root adds one.
                    int childCount = 0;
                    if (root != null) {
                        childCount = ((JalsaLioNode) root.getChildAt(i)).getChildCount() > 0 ? 1 : 0;
                    }
                    // The last slot is reserved for the item's type 741 shape, filled in the
                    // second pass. The optional child takes slot 0.
                    int[] childIds = new int[childCount + 1];
                    if (childCount > 0) {
                        ISolidObject child = new ShapeObject(sheet, 7, 2, lib, mediator, 0);
                        addNode(jalsaLio, child, edit);
                        child.setLeader(nodeIds[i]);
                        childIds[0] = child.getColumnNumber();
                    }
                    childIdLists.add(childIds);
                    nodes[i].setLeader(columnNumber);
                }
                // Shapes are added only after every item node and child.
                for (int i = 0; i < itemCount; i++) {
                    ISolidObject shape = new ShapeObject(sheet, 1, 741, lib, mediator, 0);
                    addShape(jalsaLio, shape, edit, 7);
                    shape.setLeader(nodeIds[i]);
                    int[] childIds = childIdLists.get(i);
                    childIds[childIds.length - 1] = shape.getColumnNumber();
                    setupChildren(null, nodes[i], childIds);
                }
                setupLeaves(edit, jalsaLio, nodeIds, null);
                break;
            }
            case 82: {
                int[] nodeIds = new int[itemCount];
                int shapeTotal = 0;
                // This first pass only sums the child counts, so all type 742 shapes can be added
                // before any node. For example, three default items with count <= 0 need 3 x 4 =
                // 12 shapes.
                for (int i = 0; i < itemCount; i++) {
                    int childCount = count > 0 ? 0 : 4;
                    if (root != null) {
                        childCount = root.getChildAt(i).getChildCount();
                    }
                    shapeTotal += childCount;
                }
                ISolidObject[] shapes = shapeTotal == 0 ? null : new ISolidObject[shapeTotal];
                for (int k = 0; k < shapeTotal; k++) {
                    shapes[k] = new ShapeObject(sheet, 1, 742, lib, mediator, 0);
                    addShape(jalsaLio, shapes[k], edit, 7);
                }
                // shapeIndex walks the shared shape array. The second loop must derive the same
                // child count per item as the first, or the index runs past the array.
                int shapeIndex = 0;
                for (int i = 0; i < itemCount; i++) {
                    ISolidObject node = new ShapeObject(sheet, 7, 3, lib, mediator, 0);
                    addNode(jalsaLio, node, edit);
                    nodeIds[i] = node.getColumnNumber();
                    node.setLeader(columnNumber);
                    int childCount = count > 0 ? 0 : 4;
                    if (root != null) {
                        childCount = ((JalsaLioNode) root.getChildAt(i)).getChildCount();
                    }
                    int[] childIds = new int[childCount];
                    for (int j = 0; j < childCount; j++) {
                        ISolidObject child = new ShapeObject(sheet, 7, 3, lib, mediator, 0);
                        addNode(jalsaLio, child, edit);
                        childIds[j] = child.getColumnNumber();
                        child.setLeader(nodeIds[i]);
                        // Each child's employee is its one shape, and that shape's leader is the
                        // child.
                        child.setEmployee(new int[]{shapes[shapeIndex].getColumnNumber()});
                        shapes[shapeIndex].setLeader(childIds[j]);
                        shapeIndex++;
                    }
                    setupChildren(null, node, childCount < 1 ? null : childIds);
                }
                setupLeaves(edit, jalsaLio, nodeIds, null);
                break;
            }
            case 83:
            case 84:
            case 87:
            case 107: {
                boolean withGrandChildren = m == 87;
                boolean plainArrows = m == 83;
                int nodeType = JalsaLioLayoutHelper.getChildShapeType(m, 0, 0, itemCount);
                int[] nodeIds = new int[itemCount];
                int childType = m == 107 ? 2 : nodeType;
                // Connector types: 66 for m 107, 13 for m 84 and 20 for the rest. m 107 children
                // use type 2; the others reuse the node type.
                int connectorType = m == 107 ? 66 : (m == 84 ? 13 : 20);
                for (int i = 0; i < itemCount; i++) {
                    ISolidObject node = new ShapeObject(sheet, 7, nodeType, lib, mediator, 0);
                    addNode(jalsaLio, node, edit);
                    nodeIds[i] = node.getColumnNumber();
                    node.setLeader(columnNumber);
                    // Default children: 4 for m 83 and 84, 3 for 87 and 107, and none for count >
                    // 0.
                    int childCount = count > 0 ? 0 : (m != 87 && m != 107 ? 4 : 3);
                    if (root != null) {
                        childCount = ((JalsaLioNode) root.getChildAt(i)).getChildCount();
                    }
                    int[] childIds = new int[childCount];
                    for (int j = 0; j < childCount; j++) {
                        ISolidObject connector = new ShapeObject(sheet, 1, connectorType, lib, mediator, 0);
                        addShape(jalsaLio, connector, edit, 8);
                        ISolidObject child = new ShapeObject(sheet, 7, childType, lib, mediator, 0);
                        addNode(jalsaLio, child, edit);
                        childIds[j] = child.getColumnNumber();
                        child.setLeader(nodeIds[i]);
                        LayoutRules.setNodeLinks(connector, node, child, edit, false);
                        // m 83 sets both arrow styles to 0 and the end size to 7 on item-to-child
                        // connectors; grandchild connectors keep their own.
                        if (plainArrows) {
                            PresetShape presetShape = (PresetShape) connector.getShapeByPointer();
                            presetShape.setBeginArrowStyle(0);
                            presetShape.setEndArrowStyle(0);
                            presetShape.setEndArrowSize(7);
                        }
                        int grandCount = 0;
                        // Only m 87 with a root builds grandchildren, each with its own connector
                        // linked from the child.
                        if (withGrandChildren && root != null) {
                            grandCount = ((JalsaLioNode) root.getChildAt(i).getChildAt(j)).getChildCount();
                        }
                        int[] grandIds = grandCount == 0 ? null : new int[grandCount];
                        for (int k = 0; k < grandCount; k++) {
                            ShapeObject grandConnector = new ShapeObject(sheet, 1, connectorType, lib, mediator, 0);
                            addShape(jalsaLio, grandConnector, edit, 8);
                            ISolidObject grand = new ShapeObject(sheet, 7, childType, lib, mediator, 0);
                            addNode(jalsaLio, grand, edit);
                            grandIds[k] = grand.getColumnNumber();
                            grand.setLeader(childIds[j]);
                            LayoutRules.setNodeLinks(grandConnector, child, grand, edit, false);
                        }
                        setupChildren(null, child, grandIds);
                    }
                    setupChildren(null, node, childCount < 1 ? null : childIds);
                }
                setupLeaves(edit, jalsaLio, nodeIds, null);
                break;
            }
            case 86: {
                // A non-negative count hands child nodes out by the root tree. A negative count
                // gives them to the first item slots in order, one per slot, until all are used.
                boolean linkByRoot = count >= 0;
                // nodeCount defaults to 4 for count <= 0 and 0 for count > 0. With a root it is
                // max(4, n), and count 1 without a root gives 1.
                int nodeCount = count > 0 ? 0 : 4;
                // Child nodes are created up front. There are four by default, none for count > 0,
                // and with a root one for each root item that has children.
                int childTotal = count > 0 ? 0 : 4;
                int rootCount = count;
                if (root != null) {
                    rootCount = root.getChildCount();
                    nodeCount = Math.max(4, rootCount);
                    childTotal = 0;
                    for (int i = 0; i < itemCount; i++) {
                        childTotal += ((JalsaLioNode) root.getChildAt(i)).getChildCount() > 0 ? 1 : 0;
                    }
                } else if (count == 1) {
                    nodeCount = 1;
                }
                // There are at least four item slots in every case. Count 1 or any count > 0 still
                // gives four, and a root only adds slots beyond four.
                int slotCount = Math.max(4, nodeCount);
                int[] nodeIds = new int[slotCount];
                ISolidObject[] children = new ISolidObject[childTotal];
                // These children are added before any item node. With a root, child k goes to the
                // k-th item that has children.
                for (int k = 0; k < childTotal; k++) {
                    children[k] = new ShapeObject(sheet, 7, 2, lib, mediator, 0);
                    addNode(jalsaLio, children[k], edit);
                }
                int[] assist = new int[2];
                int[] employee = jalsaLio.getEmployee();
                int[] existingAssist = jalsaLio.getAssist();
                // Item nodes are built only when the smart art does not already hold exactly four
                // employee ids. Otherwise those four ids and the existing assist are passed on as
                // they are.
                if (employee == null || employee.length != 4) {
                    ISolidObject[] nodes = new ISolidObject[slotCount];
                    int nodeType = JalsaLioLayoutHelper.getChildShapeType(m, 0, 0, itemCount);
                    int childIndex = 0;
                    for (int i = 0; i < slotCount; i++) {
                        nodes[i] = new ShapeObject(sheet, 7, nodeType, lib, mediator, 0);
                        addNode(jalsaLio, nodes[i], edit);
                        nodeIds[i] = nodes[i].getColumnNumber();
                        nodes[i].setLeader(columnNumber);
                        if (linkByRoot) {
                            if (i < rootCount && root != null && ((JalsaLioNode) root.getChildAt(i)).getChildCount() > 0) {
                                children[childIndex].setLeader(nodeIds[i]);
                                setupChildren(null, nodes[i], new int[]{children[childIndex].getColumnNumber()});
                                childIndex++;
                            }
                        } else if (childIndex < childTotal) {
                            children[childIndex].setLeader(nodeIds[i]);
                            setupChildren(null, nodes[i], new int[]{children[childIndex].getColumnNumber()});
                            childIndex++;
                        }
                    }
                    if (linkByRoot) {
                        // Slots from min(4, rootCount) up to 3 are hidden. Two root items hide
                        // slots 2 and 3, and count 3 without a root hides slot 3. Slots from 4 on
                        // are never hidden here.
                        for (int k = Math.min(4, rootCount); k < 4; k++) {
                            hideObject(nodes[k]);
                        }
                    }
                    ISolidObject[] assistObjects = jalsaLio.getAssistObjects();
                    // Old assist objects are removed only when there are exactly two. The removal
                    // is recorded in edit before the two new primaries are found.
                    if (assistObjects != null && assistObjects.length == 2) {
                        edit.addEdit(jalsaLio.removeObjects(assistObjects, 0));
                    }
                    for (int k = 0; k < 2; k++) {
                        // Two separate findPrimary calls fill the two assist entries.
                        assist[k] = findPrimary(jalsaLio, edit, sheet, lib).getColumnNumber();
                    }
                } else {
                    nodeIds = employee;
                    assist = existingAssist;
                }
                setupLeaves(edit, jalsaLio, nodeIds, assist);
                break;
            }
            case 88:
            case 89:
            case 90:
            case 94:
            case 95: {
                // m 89 gives every node a duty object. It is added through addShape at level 9 and
                // set with setDuty.
                boolean withDuty = m == 89;
                int assistCount = m == 90 ? 2 : (m == 92 ? 1 : 0);
                boolean special = JalsaLioLayout2.isSpecialJalsaLioType(m);
                boolean linkAssists = m == 90;
                int[] nodeIds = new int[itemCount];
                int nodeType = JalsaLioLayoutHelper.getChildShapeType(m, 0, 0, itemCount);
                for (int i = 0; i < itemCount; i++) {
                    int[] assistIds = assistCount == 0 ? null : new int[assistCount];
                    // createNodes is called even for assistCount 0; its result is used only when
                    // assistCount > 0 and it is not null.
                    ISolidObject[] assists = createNodes(jalsaLio, m, assistCount, edit, sheet, lib, -1);
                    ISolidObject node = new ShapeObject(sheet, 7, nodeType, lib, mediator, 0);
                    addNode(jalsaLio, node, edit);
                    nodeIds[i] = node.getColumnNumber();
                    node.setLeader(columnNumber);
                    // Top items get node type 1. Sample children get 3 for the leading special one
                    // and 2 otherwise, and their connectors get the same type.
                    node.setNodeType(1);
                    if (assistCount > 0 && assists != null) {
                        for (int k = 0; k < assistCount; k++) {
                            assists[k].setLeader(nodeIds[i]);
                            assistIds[k] = assists[k].getColumnNumber();
                        }
                        node.setAssist(assistIds);
                    }
                    if (withDuty) {
                        ISolidObject duty = new ShapeObject(sheet, 7, 1, lib, mediator, 0);
                        addShape(jalsaLio, duty, edit, 9);
                        duty.setLeader(nodeIds[i]);
                        node.setDuty(duty.getColumnNumber());
                    }
                    if (root != null) {
                        setupTyped(jalsaLio, node, edit, sheet, lib, (JalsaLioNode) root.getChildAt(i), special, withDuty, assistCount);
                    } else if (count == -1) {
                        // Special layouts add one leading child, so they get four children instead
                        // of three.
                        int leadingCount = special ? 1 : 0;
                        int childCount = 3 + leadingCount;
                        int[] childIds = new int[childCount];
                        for (int j = 0; j < childCount; j++) {
                            ISolidObject connector = new ShapeObject(sheet, 1, 34, lib, mediator, 0);
                            addShape(jalsaLio, connector, edit, 8);
                            int[] childAssistIds = assistCount == 0 ? null : new int[assistCount];
                            ISolidObject[] childAssists = createNodes(jalsaLio, m, assistCount, edit, sheet, lib, -1);
                            ISolidObject child = new ShapeObject(sheet, 7, nodeType, lib, mediator, 0);
                            addNode(jalsaLio, child, edit);
                            int childNodeType = j < leadingCount ? 3 : 2;
                            connector.setNodeType(childNodeType);
                            child.setNodeType(childNodeType);
                            childIds[j] = child.getColumnNumber();
                            child.setLeader(nodeIds[i]);
                            if (assistCount > 0 && childAssists != null) {
                                for (int k = 0; k < assistCount; k++) {
                                    childAssists[k].setLeader(childIds[j]);
                                    childAssistIds[k] = childAssists[k].getColumnNumber();
                                }
                                child.setAssist(childAssistIds);
                            }
                            // For m 90 the connector joins the first assist of the item and of the
                            // child instead of the nodes.
                            if (linkAssists) {
                                LayoutRules.setNodeLinks(connector, assists[0], childAssists[0], edit, false);
                            } else {
                                LayoutRules.setNodeLinks(connector, node, child, edit, false);
                            }
                            if (withDuty) {
                                ISolidObject duty = new ShapeObject(sheet, 7, 1, lib, mediator, 0);
                                addShape(jalsaLio, duty, edit, 9);
                                duty.setLeader(childIds[j]);
                                child.setDuty(duty.getColumnNumber());
                            }
                        }
                        setupChildren(null, node, childIds);
                    }
                }
                setupLeaves(edit, jalsaLio, nodeIds, null);
                // Runs after setupLeaves; linkAssists is true only for m 90.
                LayoutRules.arrangeEmployeeLayers(jalsaLio, edit, linkAssists);
                break;
            }
            case 91:
            case 92:
            case 96: {
                // m 91 and 92 give each item one assist; only m 91 links through assists.
                int assistCount = (m == 91 || m == 92) ? 1 : 0;
                boolean linkAssists = m == 91;
                int[] nodeIds = new int[itemCount];
                int nodeType = JalsaLioLayoutHelper.getChildShapeType(m, 0, 0, itemCount);
                for (int i = 0; i < itemCount; i++) {
                    int[] assistIds = assistCount == 0 ? null : new int[assistCount];
                    ISolidObject[] assists = createNodes(jalsaLio, m, assistCount, edit, sheet, lib, -1);
                    ISolidObject node = new ShapeObject(sheet, 7, nodeType, lib, mediator, 0);
                    addNode(jalsaLio, node, edit);
                    nodeIds[i] = node.getColumnNumber();
                    node.setLeader(columnNumber);
                    node.setNodeType(1);
                    if (assistCount > 0 && assists != null) {
                        for (int k = 0; k < assistCount; k++) {
                            assists[k].setLeader(nodeIds[i]);
                            assistIds[k] = assists[k].getColumnNumber();
                        }
                        node.setAssist(assistIds);
                    }
                    int childCount = count > 0 ? 0 : 2;
                    JalsaLioNode child = null;
                    if (root != null) {
                        child = (JalsaLioNode) root.getChildAt(i);
                        childCount = child.getChildCount();
                    }
                    // buildBranch builds the nested levels with the same assist count.
                    buildBranch(jalsaLio, node, 1, childCount, edit, sheet, lib, child, assistCount);
                }
                setupLeaves(edit, jalsaLio, nodeIds, null);
                LayoutRules.arrangeEmployeeLayers(jalsaLio, edit, linkAssists);
                break;
            }
            case 93:
            case 97: {
                int[] nodeIds = new int[itemCount];
                int nodeType = JalsaLioLayoutHelper.getChildShapeType(m, 0, 0, itemCount);
                // Items 1 to n-1 are added last to first. Item 0 is added after them and is the
                // only item with children.
                for (int i = itemCount - 1; i >= 1; i--) {
                    ISolidObject node = new ShapeObject(sheet, 7, nodeType, lib, mediator, 0);
                    addNode(jalsaLio, node, edit);
                    nodeIds[i] = node.getColumnNumber();
                    node.setLeader(columnNumber);
                    node.setNodeType(1);
                }
                // This loop runs once, for item 0.
                for (int i = 0; i < 1; i++) {
                    ISolidObject node = new ShapeObject(sheet, 7, nodeType, lib, mediator, 0);
                    addNode(jalsaLio, node, edit);
                    nodeIds[i] = node.getColumnNumber();
                    node.setLeader(columnNumber);
                    node.setNodeType(1);
                    int childCount = count > 0 ? 0 : 2;
                    JalsaLioNode child = null;
                    if (root != null) {
                        child = (JalsaLioNode) root.getChildAt(i);
                        childCount = child.getChildCount();
                    }
                    buildBranch(jalsaLio, node, 1, childCount, edit, sheet, lib, child, 0);
                }
                setupLeaves(edit, jalsaLio, nodeIds, null);
                break;
            }
            case 98: {
                int[] existing = jalsaLio.getAssist();
                int[] assist;
                // An existing assist is reused only when it has exactly two entries, whatever
                // assistLen is.
                if (existing != null && existing.length == 2) {
                    assist = existing;
                } else {
                    assist = new int[2];
                    assist[0] = getObjectOfType(jalsaLio, edit, sheet, lib, 5).getColumnNumber();
                    assist[1] = getObjectOfType(jalsaLio, edit, sheet, lib, 2).getColumnNumber();
                }
                // There are at least two item slots; a single item gives two nodes, and the second
                // is hidden with no children.
                int slotCount = Math.max(2, itemCount);
                int[] nodeIds = new int[slotCount];
                int nodeType = JalsaLioLayoutHelper.getChildShapeType(m, 0, 0, itemCount);
                for (int i = 0; i < slotCount; i++) {
                    ISolidObject node = new ShapeObject(sheet, 7, nodeType, lib, mediator, 0);
                    addNode(jalsaLio, node, edit);
                    nodeIds[i] = node.getColumnNumber();
                    node.setLeader(columnNumber);
                    boolean placeholder = i >= itemCount;
                    int[] childIds = null;
                    if (!placeholder) {
                        // Default children are 2 for the first item and 3 for the rest.
                        int childCount = count > 0 ? 0 : (i == 0 ? 2 : 3);
                        if (root != null) {
                            childCount = ((JalsaLioNode) root.getChildAt(i)).getChildCount();
                        }
                        childIds = new int[childCount];
                        for (int j = 0; j < childCount; j++) {
                            ISolidObject child = new ShapeObject(sheet, 7, nodeType, lib, mediator, 0);
                            addNode(jalsaLio, child, edit);
                            childIds[j] = child.getColumnNumber();
                            child.setLeader(nodeIds[i]);
                        }
                    } else {
                        hideObject(node);
                    }
                    // Hidden placeholders pass null for their children.
                    setupChildren(null, node, childIds);
                }
                setupLeaves(edit, jalsaLio, nodeIds, assist);
                break;
            }
            case 99: {
                int[] nodeIds = new int[itemCount];
                for (int i = 0; i < itemCount; i++) {
                    ISolidObject node = new ShapeObject(sheet, 7, 3, lib, mediator, 0);
                    addNode(jalsaLio, node, edit);
                    nodeIds[i] = node.getColumnNumber();
                    node.setLeader(columnNumber);
                    int childCount = count > 0 ? 0 : 2;
                    if (root != null) {
                        childCount = ((JalsaLioNode) root.getChildAt(i)).getChildCount();
                    }
                    // Items with more than four children get five type 3 shapes, and the others
                    // get six.
                    int shapeCount = childCount > 4 ? 5 : 6;
                    int[] shapeIds = new int[shapeCount];
                    for (int k = 0; k < shapeCount; k++) {
                        ISolidObject shape = new ShapeObject(sheet, 1, 3, lib, mediator, 0);
                        addShape(jalsaLio, shape, edit, 6);
                        shapeIds[k] = shape.getColumnNumber();
                        shape.setLeader(nodeIds[i]);
                    }
                    int[] childIds = new int[childCount];
                    for (int j = 0; j < childCount; j++) {
                        ISolidObject child = new ShapeObject(sheet, 7, 3, lib, mediator, 0);
                        addNode(jalsaLio, child, edit);
                        childIds[j] = child.getColumnNumber();
                        child.setLeader(nodeIds[i]);
                        // Shapes per child by position: 2, 3, 1, 1, 2 for children 0 to 4 and none
                        // from child 5 on. Five children need 2 + 3 + 1 + 1 + 2 = 9 shapes.
                        int childShapeCount = j == 1 ? 3 : (j != 0 && j != 4 ? (j > 4 ? 0 : 1) : 2);
                        int[] childShapeIds = new int[childShapeCount];
                        for (int k = 0; k < childShapeCount; k++) {
                            ISolidObject childShape = new ShapeObject(sheet, 1, 3, lib, mediator, 0);
                            addShape(jalsaLio, childShape, edit, 6);
                            childShapeIds[k] = childShape.getColumnNumber();
                            childShape.setLeader(childIds[j]);
                        }
                        child.setAssist(childShapeIds);
                        int grandCount = 0;
                        if (root != null) {
                            // There is at most one grandchild, and only from a root.
                            grandCount = ((JalsaLioNode) root.getChildAt(i).getChildAt(j)).getChildCount() > 0 ? 1 : 0;
                        }
                        if (grandCount > 0) {
                            ISolidObject grand = new ShapeObject(sheet, 7, 3, lib, mediator, 0);
                            addNode(jalsaLio, grand, edit);
                            grand.setLeader(childIds[j]);
                            setupChildren(null, child, new int[]{grand.getColumnNumber()});
                        }
                    }
                    // Item shapes go to setupLeaves as the fourth argument.
                    setupLeaves(null, node, childIds, shapeIds);
                }
                setupLeaves(edit, jalsaLio, nodeIds, null);
                break;
            }
            case 100: {
                int[] nodeIds = new int[itemCount];
                int nodeType = JalsaLioLayoutHelper.getChildShapeType(m, 0, 0, itemCount);
                for (int i = 0; i < itemCount; i++) {
                    ISolidObject node = new ShapeObject(sheet, 7, nodeType, lib, mediator, 0);
                    addNode(jalsaLio, node, edit);
                    nodeIds[i] = node.getColumnNumber();
                    node.setLeader(columnNumber);
                    int[] shapeIds = new int[3];
                    for (int k = 0; k < 3; k++) {
                        ISolidObject shape = new ShapeObject(sheet, 1, nodeType, lib, mediator, 0);
                        // The middle of the three shapes sits at level 5 and the others at 7; all
                        // three use the item node's type.
                        addShape(jalsaLio, shape, edit, k == 1 ? 5 : 7);
                        shapeIds[k] = shape.getColumnNumber();
                        shape.setLeader(nodeIds[i]);
                    }
                    setupChildren(null, node, shapeIds);
                }
                setupLeaves(edit, jalsaLio, nodeIds, null);
                break;
            }
            case 105:
            case 113:
            case 115: {
                int[] assist = null;
                if (assistLen > 0) {
                    int[] existing = jalsaLio.getAssist();
                    if (existing != null && existing.length == assistLen) {
                        assist = existing;
                    } else {
                        ISolidObject primary = findPrimary(jalsaLio, edit, sheet, lib);
                        assist = new int[]{primary.getColumnNumber()};
                    }
                }
                // Minimum slots: 4 for any non-empty layout and 0 when empty. For m 105 it is 9
                // above four items, 4 for two to four items, 1 for one item and 0 when empty.
                int slotMin = itemCount > 0 ? 4 : 0;
                if (m == 105) {
                    slotMin = itemCount > 4 ? 9 : (itemCount > 1 ? 4 : (itemCount > 0 ? 1 : 0));
                }
                // Slots up to the minimum are built even without an item and then hidden. Two
                // items give four nodes with 2 and 3 hidden. m 105 with six items gives nine nodes
                // with 6 to 8 hidden.
                int slotCount = Math.max(slotMin, itemCount);
                int[] nodeIds = new int[slotCount];
                ISolidObject[] nodes = new ISolidObject[slotCount];
                for (int i = 0; i < slotCount; i++) {
                    // The shape type is asked for with the slot index, which can pass itemCount
                    // for the hidden slots.
                    int shapeType = JalsaLioLayoutHelper.getChildShapeType(m, i, 0, itemCount);
                    nodes[i] = new ShapeObject(sheet, 7, shapeType, lib, mediator, 0);
                    addNode(jalsaLio, nodes[i], edit);
                    nodeIds[i] = nodes[i].getColumnNumber();
                    nodes[i].setLeader(columnNumber);
                }
                for (int i = itemCount; i < slotMin; i++) {
                    hideObject(nodes[i]);
                }
                setupLeaves(edit, jalsaLio, nodeIds, assist);
                break;
            }
            case 108: {
                ISolidObject[] shapes = new ISolidObject[itemCount];
                for (int i = 0; i < itemCount; i++) {
                    shapes[i] = new ShapeObject(sheet, 1, 20, lib, mediator, 0);
                    // Shapes are placed with addShapeAt at index i, before any other object of
                    // this layout.
                    addShapeAt(jalsaLio, shapes[i], i, edit, 6);
                }
                int[] existing = jalsaLio.getAssist();
                int[] assist;
                if (existing != null && existing.length == assistLen) {
                    assist = existing;
                } else {
                    // A new assist is a type 3 shape at level 5 whose leader is the smart art
                    // itself.
                    ISolidObject assistShape = new ShapeObject(sheet, 1, 3, lib, mediator, 0);
                    addShape(jalsaLio, assistShape, edit, 5);
                    assistShape.setLeader(columnNumber);
                    assist = new int[]{assistShape.getColumnNumber()};
                }
                int[] nodeIds = new int[itemCount];
                for (int i = 0; i < itemCount; i++) {
                    ISolidObject node = new ShapeObject(sheet, 7, 3, lib, mediator, 0);
                    addNode(jalsaLio, node, edit);
                    nodeIds[i] = node.getColumnNumber();
                    node.setLeader(columnNumber);
                    int childCount = count > 0 ? 0 : 1;
                    if (root != null) {
                        childCount = ((JalsaLioNode) root.getChildAt(i)).getChildCount() > 0 ? 1 : 0;
                    }
                    int[] childIds = new int[childCount + 1];
                    shapes[i].setLeader(nodeIds[i]);
                    // The item's shape takes slot 0, and the optional child takes slot 1.
                    childIds[0] = shapes[i].getColumnNumber();
                    if (childCount > 0) {
                        ISolidObject child = new ShapeObject(sheet, 7, 1, lib, mediator, 0);
                        addNode(jalsaLio, child, edit);
                        child.setLeader(nodeIds[i]);
                        childIds[1] = child.getColumnNumber();
                    }
                    setupChildren(null, node, childIds);
                }
                setupLeaves(edit, jalsaLio, nodeIds, assist);
                break;
            }
            case 109: {
                int[] nodeIds = new int[itemCount];
                ISolidObject[] shapes = new ISolidObject[itemCount];
                // Type 3 shapes are added last to first. Together with the two type 20 shapes,
                // they become the node's employees, not its children.
                for (int i = itemCount - 1; i >= 0; i--) {
                    shapes[i] = new ShapeObject(sheet, 1, 3, lib, mediator, 0);
                    addShape(jalsaLio, shapes[i], edit, 7);
                }
                for (int i = 0; i < itemCount; i++) {
                    ISolidObject node = new ShapeObject(sheet, 7, 1, lib, mediator, 0);
                    addNode(jalsaLio, node, edit);
                    nodeIds[i] = node.getColumnNumber();
                    node.setLeader(columnNumber);
                    ISolidObject firstShape = new ShapeObject(sheet, 1, 20, lib, mediator, 0);
                    addShape(jalsaLio, firstShape, edit, 7);
                    ISolidObject secondShape = new ShapeObject(sheet, 1, 20, lib, mediator, 0);
                    addShape(jalsaLio, secondShape, edit, 7);
                    shapes[i].setLeader(nodeIds[i]);
                    firstShape.setLeader(nodeIds[i]);
                    secondShape.setLeader(nodeIds[i]);
                    node.setEmployee(new int[]{shapes[i].getColumnNumber(), firstShape.getColumnNumber(),
                            secondShape.getColumnNumber()});
                }
                setupLeaves(edit, jalsaLio, nodeIds, null);
                break;
            }
            case 110: {
                // There is one shape per item only for more than four items; with four or fewer
                // the nodes stay bare.
                boolean withShape = itemCount > 4;
                int nodeType = JalsaLioLayoutHelper.getChildShapeType(m, 0, 0, itemCount);
                int[] nodeIds = new int[itemCount];
                ISolidObject shape = null;
                for (int i = 0; i < itemCount; i++) {
                    if (withShape) {
                        shape = new ShapeObject(sheet, 1, 3, lib, mediator, 0);
                        addShape(jalsaLio, shape, edit, 6);
                    }
                    ISolidObject node = new ShapeObject(sheet, 7, nodeType, lib, mediator, 0);
                    addNode(jalsaLio, node, edit);
                    nodeIds[i] = node.getColumnNumber();
                    node.setLeader(columnNumber);
                    if (withShape) {
                        shape.setLeader(nodeIds[i]);
                        setupChildren(null, node, new int[]{shape.getColumnNumber()});
                    }
                }
                setupLeaves(edit, jalsaLio, nodeIds, null);
                break;
            }
            case 114: {
                int[] nodeIds = new int[itemCount];
                for (int i = 0; i < itemCount; i++) {
                    // Each item keeps at least four child slots. With count >= 0, slots beyond the
                    // real child count are hidden; with a negative count they stay visible.
                    int childCount = count > 0 ? 0 : 4;
                    boolean hideExtra = count >= 0;
                    if (root != null) {
                        childCount = ((JalsaLioNode) root.getChildAt(i)).getChildCount();
                    }
                    // For example, with count >= 0 a root item with two children gives four slots,
                    // with 2 and 3 hidden.
                    int slotCount = Math.max(4, childCount);
                    int[] childIds = new int[slotCount];
                    ISolidObject[] children = new ISolidObject[slotCount];
                    for (int j = 0; j < slotCount; j++) {
                        children[j] = new ShapeObject(sheet, 7, 720, lib, mediator, 0);
                        addNode(jalsaLio, children[j], edit);
                        childIds[j] = children[j].getColumnNumber();
                        if (hideExtra && j >= childCount) {
                            hideObject(children[j]);
                        }
                    }
                    ISolidObject node = new ShapeObject(sheet, 7, 2, lib, mediator, 0);
                    addNode(jalsaLio, node, edit);
                    nodeIds[i] = node.getColumnNumber();
                    node.setLeader(columnNumber);
                    setupChildren(null, node, childIds);
                    for (int j = 0; j < slotCount; j++) {
                        children[j].setLeader(nodeIds[i]);
                    }
                }
                setupLeaves(edit, jalsaLio, nodeIds, null);
                break;
            }
            case 116:
            case 117: {
                int[] nodeIds = new int[itemCount];
                int childType = JalsaLioLayoutHelper.getChildShapeType(m, 0, 1, itemCount);
                for (int i = 0; i < itemCount; i++) {
                    int nodeType = JalsaLioLayoutHelper.getChildShapeType(m, i, 0, itemCount);
                    ISolidObject node = new ShapeObject(sheet, 7, nodeType, lib, mediator, 0);
                    // There is no default child; only a root item with children gets one, added
                    // before its item node.
                    int childCount = 0;
                    if (root != null) {
                        childCount = ((JalsaLioNode) root.getChildAt(i)).getChildCount() > 0 ? 1 : 0;
                    }
                    ISolidObject child;
                    if (childCount > 0) {
                        child = new ShapeObject(sheet, 7, childType, lib, mediator, 0);
                        addNode(jalsaLio, child, edit);
                    } else {
                        child = null;
                    }
                    addNode(jalsaLio, node, edit);
                    nodeIds[i] = node.getColumnNumber();
                    node.setLeader(columnNumber);
                    if (child != null) {
                        child.setLeader(nodeIds[i]);
                        setupChildren(null, node, new int[]{child.getColumnNumber()});
                    }
                }
                setupLeaves(edit, jalsaLio, nodeIds, null);
                break;
            }
            case 119: {
                ISolidObject[] shapes = new ISolidObject[itemCount];
                // All type 20 shapes are added before any text or node.
                for (int i = 0; i < itemCount; i++) {
                    shapes[i] = new ShapeObject(sheet, 1, 20, lib, mediator, 0);
                    addShape(jalsaLio, shapes[i], edit, 6);
                }
                int[] nodeIds = new int[itemCount];
                int nodeType = JalsaLioLayoutHelper.getChildShapeType(m, 0, 0, itemCount);
                for (int i = 0; i < itemCount; i++) {
                    ISolidObject text = getNodeAt(jalsaLio, edit, sheet, lib, i, -1);
                    ISolidObject node = new ShapeObject(sheet, 7, nodeType, lib, mediator, 0);
                    addNode(jalsaLio, node, edit);
                    nodeIds[i] = node.getColumnNumber();
                    node.setLeader(columnNumber);
                    shapes[i].setLeader(nodeIds[i]);
                    text.setLeader(nodeIds[i]);
                    setupChildren(null, node, new int[]{shapes[i].getColumnNumber(), text.getColumnNumber()});
                }
                setupLeaves(edit, jalsaLio, nodeIds, null);
                break;
            }
            case 120: {
                int[] nodeIds = new int[itemCount];
                int nodeType = JalsaLioLayoutHelper.getChildShapeType(m, 0, 0, itemCount);
                for (int i = 0; i < itemCount; i++) {
                    int childCount = count > 0 ? 0 : 1;
                    if (root != null) {
                        childCount = ((JalsaLioNode) root.getChildAt(i)).getChildCount() > 0 ? 1 : 0;
                    }
                    // Slots 0 to 2 are a type 712 shape, a type 1 shape and the getNodeAt text.
                    // Slot 3 is the optional child, added after the item node.
                    int total = 3 + childCount;
                    int[] childIds = new int[total];
                    ISolidObject[] children = new ISolidObject[total];
                    children[0] = new ShapeObject(sheet, 1, 712, lib, mediator, 0);
                    addShape(jalsaLio, children[0], edit, 7);
                    children[1] = new ShapeObject(sheet, 1, 1, lib, mediator, 0);
                    addShape(jalsaLio, children[1], edit, 7);
                    children[2] = getNodeAt(jalsaLio, edit, sheet, lib, i, -1);
                    ISolidObject node = new ShapeObject(sheet, 7, nodeType, lib, mediator, 0);
                    addNode(jalsaLio, node, edit);
                    if (childCount > 0) {
                        children[3] = new ShapeObject(sheet, 7, 1, lib, mediator, 0);
                        addNode(jalsaLio, children[3], edit);
                    }
                    nodeIds[i] = node.getColumnNumber();
                    node.setLeader(columnNumber);
                    for (int j = 0; j < total; j++) {
                        childIds[j] = children[j].getColumnNumber();
                        children[j].setLeader(nodeIds[i]);
                    }
                    setupChildren(null, node, childIds);
                }
                setupLeaves(edit, jalsaLio, nodeIds, null);
                break;
            }
            case 121: {
                int[] existing = jalsaLio.getAssist();
                int[] assist;
                // A new assist always has five type 1 shapes at level 5, whatever assistLen is.
                // Shape k gets k + 1 type 3 sub-shapes, 15 in all.
                if (existing == null || existing.length != assistLen) {
                    assist = new int[5];
                    for (int k = 0; k < 5; k++) {
                        ISolidObject assistShape = new ShapeObject(sheet, 1, 1, lib, mediator, 0);
                        addShape(jalsaLio, assistShape, edit, 5);
                        assistShape.setLeader(columnNumber);
                        assist[k] = assistShape.getColumnNumber();
                        int subCount = k + 1;
                        int[] subIds = new int[subCount];
                        for (int j = 0; j < subCount; j++) {
                            ISolidObject sub = new ShapeObject(sheet, 1, 3, lib, mediator, 0);
                            addShape(jalsaLio, sub, edit, 7);
                            subIds[j] = sub.getColumnNumber();
                            sub.setLeader(assist[k]);
                        }
                        setupChildren(null, assistShape, subIds);
                    }
                } else {
                    assist = existing;
                }
                int[] nodeIds = new int[itemCount];
                int nodeType = JalsaLioLayoutHelper.getChildShapeType(m, 0, 0, itemCount);
                for (int i = 0; i < itemCount; i++) {
                    // Item i gets i + 1 type 3 shapes, so six items need 1 + 2 + ... + 6 = 21.
                    int shapeCount = i + 1;
                    int[] shapeIds = new int[shapeCount];
                    ISolidObject[] shapes = new ISolidObject[shapeCount];
                    for (int j = 0; j < shapeCount; j++) {
                        shapes[j] = new ShapeObject(sheet, 1, 3, lib, mediator, 0);
                        addShape(jalsaLio, shapes[j], edit, 7);
                    }
                    ISolidObject node = new ShapeObject(sheet, 7, nodeType, lib, mediator, 0);
                    addNode(jalsaLio, node, edit);
                    nodeIds[i] = node.getColumnNumber();
                    node.setLeader(columnNumber);
                    for (int j = 0; j < shapeCount; j++) {
                        shapeIds[j] = shapes[j].getColumnNumber();
                        shapes[j].setLeader(nodeIds[i]);
                    }
                    setupChildren(null, node, shapeIds);
                }
                setupLeaves(edit, jalsaLio, nodeIds, assist);
                break;
            }
            case 122:
            case 131: {
                int[] nodeIds = new int[itemCount];
                int nodeType = JalsaLioLayoutHelper.getChildShapeType(m, 0, 0, itemCount);
                int shapeType = m == 122 ? 1 : 20;
                for (int i = 0; i < itemCount; i++) {
                    int childCount = count > 0 ? 0 : 1;
                    if (root != null) {
                        childCount = ((JalsaLioNode) root.getChildAt(i)).getChildCount() > 0 ? 1 : 0;
                    }
                    // The shape takes slot 0, the text slot 1 and the optional child slot 2, all
                    // added before the item node.
                    int[] childIds = new int[childCount + 2];
                    ISolidObject shape = new ShapeObject(sheet, 1, shapeType, lib, mediator, 0);
                    addShape(jalsaLio, shape, edit, 7);
                    childIds[0] = shape.getColumnNumber();
                    ISolidObject text = getNodeAt(jalsaLio, edit, sheet, lib, i, -1);
                    childIds[1] = text.getColumnNumber();
                    ISolidObject child = childCount < 1 ? null
                            : new ShapeObject(sheet, 7, 1, lib, mediator, 0);
                    if (childCount > 0) {
                        addNode(jalsaLio, child, edit);
                        childIds[2] = child.getColumnNumber();
                    }
                    ISolidObject node = new ShapeObject(sheet, 7, nodeType, lib, mediator, 0);
                    addNode(jalsaLio, node, edit);
                    nodeIds[i] = node.getColumnNumber();
                    node.setLeader(columnNumber);
                    shape.setLeader(nodeIds[i]);
                    text.setLeader(nodeIds[i]);
                    if (childCount > 0) {
                        child.setLeader(nodeIds[i]);
                    }
                    setupChildren(null, node, childIds);
                }
                setupLeaves(edit, jalsaLio, nodeIds, null);
                break;
            }
            case 130: {
                int[] nodeIds = new int[itemCount];
                int nodeType = JalsaLioLayoutHelper.getChildShapeType(m, 0, 0, itemCount);
                for (int i = 0; i < itemCount; i++) {
                    int[] childIds = new int[3];
                    ISolidObject firstShape = new ShapeObject(sheet, 1, 23, lib, mediator, 0);
                    addShape(jalsaLio, firstShape, edit, 6);
                    ISolidObject text = getNodeAt(jalsaLio, edit, sheet, lib, i, -1);
                    ISolidObject node = new ShapeObject(sheet, 7, nodeType, lib, mediator, 0);
                    addNode(jalsaLio, node, edit);
                    nodeIds[i] = node.getColumnNumber();
                    node.setLeader(columnNumber);
                    ISolidObject lastShape = new ShapeObject(sheet, 1, 3, lib, mediator, 0);
                    addShape(jalsaLio, lastShape, edit, 6);
                    // Child order is first shape, text, last shape, although the last shape is
                    // added after the node.
                    childIds[0] = firstShape.getColumnNumber();
                    childIds[1] = text.getColumnNumber();
                    childIds[2] = lastShape.getColumnNumber();
                    firstShape.setLeader(nodeIds[i]);
                    text.setLeader(nodeIds[i]);
                    lastShape.setLeader(nodeIds[i]);
                    setupChildren(null, node, childIds);
                }
                setupLeaves(edit, jalsaLio, nodeIds, null);
                break;
            }
            case 132: {
                int[] nodeIds = new int[itemCount];
                int nodeType = JalsaLioLayoutHelper.getChildShapeType(m, 0, 0, itemCount);
                for (int i = 0; i < itemCount; i++) {
                    int[] childIds = new int[2];
                    ISolidObject text = getNodeAt(jalsaLio, edit, sheet, lib, i, -1);
                    childIds[0] = text.getColumnNumber();
                    ISolidObject shape = new ShapeObject(sheet, 1, 20, lib, mediator, 0);
                    addShape(jalsaLio, shape, edit, 6);
                    childIds[1] = shape.getColumnNumber();
                    ISolidObject node = new ShapeObject(sheet, 7, nodeType, lib, mediator, 0);
                    addNode(jalsaLio, node, edit);
                    nodeIds[i] = node.getColumnNumber();
                    node.setLeader(columnNumber);
                    shape.setLeader(nodeIds[i]);
                    text.setLeader(nodeIds[i]);
                    setupChildren(null, node, childIds);
                }
                setupLeaves(edit, jalsaLio, nodeIds, null);
                break;
            }
            case 133: {
                int[] nodeIds = new int[itemCount];
                int nodeType = JalsaLioLayoutHelper.getChildShapeType(m, 0, 0, itemCount);
                for (int i = 0; i < itemCount; i++) {
                    ISolidObject text = getNodeAt(jalsaLio, edit, sheet, lib, i, -1);
                    ISolidObject node = new ShapeObject(sheet, 7, nodeType, lib, mediator, 0);
                    addNode(jalsaLio, node, edit);
                    nodeIds[i] = node.getColumnNumber();
                    node.setLeader(columnNumber);
                    text.setLeader(nodeIds[i]);
                    // The text takes slot 0, followed by four type 713 shapes at level 6.
                    int[] childIds = new int[5];
                    childIds[0] = text.getColumnNumber();
                    for (int k = 0; k < 4; k++) {
                        ISolidObject shape = new ShapeObject(sheet, 1, 713, lib, mediator, 0);
                        addShape(jalsaLio, shape, edit, 6);
                        shape.setLeader(nodeIds[i]);
                        childIds[k + 1] = shape.getColumnNumber();
                    }
                    setupChildren(null, node, childIds);
                }
                setupLeaves(edit, jalsaLio, nodeIds, null);
                break;
            }
            case 134: {
                int[] nodeIds = new int[itemCount];
                // Each item has three parts, a type 23 shape, a type 3 shape and its text, all
                // created before any item node. Item i uses parts 3i to 3i+2.
                ISolidObject[] parts = new ISolidObject[3 * nodeIds.length];
                for (int i = 0; i < itemCount; i++) {
                    parts[3 * i] = new ShapeObject(sheet, 1, 23, lib, mediator, 0);
                    addShape(jalsaLio, parts[3 * i], edit, 6);
                    parts[3 * i + 1] = new ShapeObject(sheet, 1, 3, lib, mediator, 0);
                    addShape(jalsaLio, parts[3 * i + 1], edit, 6);
                    parts[3 * i + 2] = getNodeAt(jalsaLio, edit, sheet, lib, i, -1);
                }
                for (int i = 0; i < itemCount; i++) {
                    ISolidObject node = new ShapeObject(sheet, 7, 1, lib, mediator, 0);
                    addNode(jalsaLio, node, edit);
                    nodeIds[i] = node.getColumnNumber();
                    node.setLeader(columnNumber);
                    parts[3 * i].setLeader(nodeIds[i]);
                    parts[3 * i + 1].setLeader(nodeIds[i]);
                    parts[3 * i + 2].setLeader(nodeIds[i]);
                    setupChildren(null, node,
                            new int[]{parts[3 * i].getColumnNumber(), parts[3 * i + 1].getColumnNumber(),
                                    parts[3 * i + 2].getColumnNumber()});
                }
                setupLeaves(edit, jalsaLio, nodeIds, null);
                break;
            }
            // Any other m builds nothing.
            default:
                break;
        }
    }
}
