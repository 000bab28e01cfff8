/*
 * Keeps a tree of JalsaLioNode children in step with the objects of a JalsaLioShape: its employee
 * objects, its assistant objects, any duty objects, and link objects found through
 * JalsaLioLayout2.findChildByTarget. The shape's numeric layout type picks the tree's form, which
 * may be flat, two-level, three-level or recursive. The constructor fixes the mode, derives two
 * display switches from it and builds the first tree with populate. After that, updateNodes,
 * rebuildNodes and syncNodes bring an existing tree up to date. They reuse children by position,
 * by node type or by column number, and create only the nodes that are missing. Recursive cases go
 * to helper walkers that share one child-order convention with the builders, and buildFromRange
 * instead builds a tree from the paragraphs of a text range.
 */
package app.layout4;

import emo.interfaces.graphics.ISolidObject;
import app.jalsalio.JalsaLioData;
import emo.interfaces.graphics.SolidContentInterface;

import app.attrs.BitMaskUtil;
import app.attrs.CellCursor;
import app.attrs.CellFormat;
import app.attrs.DecodedText;
import app.doc.util.TextEditor;
import app.shape.JalsaLioShape;
import app.editor.input.clip.ClipHelper;
import app.doc.model.DocumentModel;
import app.doc.model.TextRun;

/**
 * Root of the node tree. Its direct children are the top-level nodes, and every node below is
 * attached to one shape object through bindObject or bindObject2 at a given depth.
 */
public class JalsaLioRoot extends JalsaLioNode {

    /**
     * Fixed serialization identifier. Changing it makes streams written with the current value
     * unreadable by this class.
     */
    private static final long serialVersionUID = 6536384238635920795L;

    /**
     * Source of every object the tree mirrors: the employee and assistant arrays, the layout type,
     * and the link lookups all start from it. It is set once, in the constructor.
     */
    private JalsaLioShape shape;
    /**
     * Passed unchanged to every JalsaLioNode this class creates. Value 0 turns on showAssistants,
     * value 2 turns on compactMode, and any other value turns on neither.
     */
    private int mode;
    /**
     * When false, the builders leave out assistant objects and duty objects. In several layouts
     * they also leave out employees whose node type is not 4.
     */
    private boolean showAssistants;
    /**
     * When true, the builders leave out non-type-4 employee nodes and the link nodes found through
     * findChildByTarget, keeping only the type-4 skeleton.
     */
    private boolean compactMode;

    /**
     * Holds -1 until the first syncNodes pass. After that it holds the employee count seen by the
     * latest pass. clearIfEmpty sets it to 0 when the shape has lost all its employees.
     */
    private int lastEmployeeCount = -1;

    /**
     * Both switches are set before populate runs, because populate reads them. With mode 1 neither
     * is set: assistants are hidden, yet employees gated only by compactMode still appear.
     */
    public JalsaLioRoot(JalsaLioShape shape, int mode) {
        super();
        this.shape = shape;
        this.mode = mode;
        showAssistants = mode == 0;
        compactMode = mode == 2;
        populate();
    }

    protected JalsaLioShape getShape() {
        return shape;
    }

    /**
     * Reads the layout type from the shape on every call. A type change on the shape is therefore
     * seen here at once, but the existing tree is not rebuilt by this getter.
     */
    @Override
    protected int getJalsaLioType() {
        return shape.getJalsaLio_Type();
    }

    // Builds the initial node tree according to the JalsaLio layout type.
    private void populate() {
        // A null or empty employee array leaves the root without children, and no layout-specific
        // code runs.
        ISolidObject[] solidObjects = shape.getEmployeeObjects();
        int cnt = solidObjects == null ? 0 : solidObjects.length;
        if (cnt < 1) {
            return;
        }
        int stype = shape.getJalsaLio_Type();
        // The level delta for this layout and employee count. In several branches its sign decides
        // whether assistants sit before the employees (positive) or after them (negative). In the
        // first hierarchical group its size decides whether one or two assistants lead.
        int num = JalsaLioLayoutHelper.getLevelDelta(stype, cnt);
        ISolidObject[] assistObjects = shape.getAssistObjects();
        // assCnt is 0 for a null assistant array, so every loop bounded by it is skipped safely.
        int assCnt = assistObjects == null ? 0 : assistObjects.length;
        // Each case group produces one tree form. A layout type not listed falls to default and
        // leaves the root empty.
        switch (stype) {
            case 1:
            case 27:
            case 50:
            case 72:
            case 73:
            case 81:
            case 105:
            case 111:
            case 112:
                // Flat layouts: one flagged level-0 node per employee, with no children and no
                // assistants.
                for (int i = 0; i < cnt; i++) {
                    add(new JalsaLioNode(mode, solidObjects[i], true, 0));
                }
                break;
            case 2:
            case 5:
            case 6:
            case 7:
            case 9:
            case 10:
            case 11:
            case 14:
            case 15:
            case 23:
            case 24:
            case 26:
            case 28:
            case 30:
            case 37:
            case 40:
            case 41:
            case 42:
            case 44:
            case 45:
            case 46:
            case 49:
            case 51:
            case 55:
            case 56:
            case 59:
            case 60:
            case 61:
            case 65:
            case 66:
            case 67:
            case 69:
            case 74:
            case 75:
            case 76:
            case 77:
            case 79:
            case 86:
            case 98:
            case 106:
            case 116:
            case 117:
                // At most the first two assistants go in front of the employees, and the second
                // only when num exceeds 1. For example, num 1 adds just assistObjects[0], while
                // num 2 adds both entries that are non-null.
                if (showAssistants && num > 0 && assistObjects != null && assistObjects[0] != null) {
                    add(new JalsaLioNode(mode, assistObjects[0]));
                    if (num > 1 && assistObjects[1] != null) {
                        add(new JalsaLioNode(mode, assistObjects[1]));
                    }
                }
                // Each employee becomes an unflagged level-0 parent. Its type-4 employees become
                // flagged level-1 children. Its other employees are kept only outside compact
                // mode, built with the two-argument constructor.
                for (int i = 0; i < cnt; i++) {
                    JalsaLioNode parent =
                            new JalsaLioNode(mode, solidObjects[i], false, 0);
                    add(parent);
                    ISolidObject[] objs = solidObjects[i].getEmployeeObjects();
                    int childCnt = objs == null ? 0 : objs.length;
                    for (int j = 0; j < childCnt; j++) {
                        if (objs[j].getJalsaLio_NodeType() == 4) {
                            parent.add(new JalsaLioNode(mode, objs[j], true, 1));
                        }
                        else if (!compactMode) {
                            parent.add(new JalsaLioNode(mode, objs[j]));
                        }
                    }
                }
                // Layout 86 also appends every non-null assistant after the employees. This is in
                // addition to any assistant already placed in front when num is positive.
                if (showAssistants && stype == 86) {
                    for (int i = 0; i < assCnt; i++) {
                        if (assistObjects[i] != null) {
                            add(new JalsaLioNode(mode, assistObjects[i]));
                        }
                    }
                }

                break;
            case 3:
            case 12:
            case 13:
            case 16:
            case 17:
            case 18:
            case 19:
            case 20:
            case 21:
            case 25:
            case 31:
            case 33:
            case 38:
            case 39:
            case 48:
            case 58:
            case 63:
            case 64:
            case 71:
            case 80:
            case 101:
            case 103:
            case 104:
            case 108:
            case 109:
            case 110:
            case 120:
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
                // Every assistant, not just the first two, goes in front whenever num is positive
                // and assistants are shown.
                if (showAssistants && num > 0) {
                    for (int i = 0; i < assCnt; i++) {
                        add(new JalsaLioNode(mode, assistObjects[i]));
                    }
                }
                for (int i = 0; i < cnt; i++) {
                    JalsaLioNode parent =
                            new JalsaLioNode(mode, solidObjects[i], false, 0);
                    add(parent);

                    ISolidObject[] objs = solidObjects[i].getEmployeeObjects();
                    int childCnt = objs == null ? 0 : objs.length;
                    // Unlike the previous group, non-type-4 children here depend on showAssistants
                    // instead of compactMode. Only mode 0 keeps them, whereas the previous group
                    // keeps them in modes 0 and 1.
                    for (int j = 0; j < childCnt; j++) {
                        if (objs[j].getJalsaLio_NodeType() == 4) {
                            parent.add(new JalsaLioNode(mode, objs[j], true, 1));
                        }
                        else if (showAssistants) {
                            parent.add(new JalsaLioNode(mode, objs[j]));
                        }
                    }
                }
                // A negative num puts only the first assistant after all the employees, the mirror
                // of the front placement above.
                if (showAssistants && num < 0 && assistObjects != null && assistObjects[0] != null) {
                    add(new JalsaLioNode(mode, assistObjects[0]));
                }

                break;
            case 4:
            case 8:
            case 35:
            case 47:
            case 99: {
                // Depth limit per type: 8 gives 1, 4 gives 3, and 35, 47 and 99 give 2.
                // addLimitedSubtree does not stop at this depth; it marks the nodes that sit
                // exactly at it.
                int layers = stype == 8 ? 1 : stype == 4 ? 3 : 2;
                for (int i = 0; i < cnt; i++) {
                    // Each employee starts a recursive subtree at depth 0 directly under the root.
                    addLimitedSubtree(solidObjects[i], 0, this, layers);
                }
                break;
            }
            case 22:
            case 29:
            case 52:
            case 57:
            case 82:
            case 85:
            case 114:
                // Three-level layouts: the employee at level 0, its type-4 employees at level 1,
                // and their employees at level 2.
                for (int i = 0; i < cnt; i++) {
                    JalsaLioNode parent =
                            new JalsaLioNode(mode, solidObjects[i], false, 0);
                    add(parent);

                    ISolidObject[] objs = solidObjects[i].getEmployeeObjects();
                    int childCnt = objs == null ? 0 : objs.length;
                    for (int j = 0; j < childCnt; j++) {
                        if (objs[j].getJalsaLio_NodeType() == 4) {
                            JalsaLioNode ref = new JalsaLioNode(mode, objs[j], true, 1);
                            parent.add(ref);
                            ISolidObject[] reftoemp = objs[j].getEmployeeObjects();
                            int reftoempcnt = reftoemp == null ? 0 : reftoemp.length;
                            for (int ame = 0; ame < reftoempcnt; ame++) {
                                // At level 2, type-4 objects are always kept and flagged. Other
                                // objects are kept only outside compact mode, and never for layout
                                // 114.
                                if (reftoemp[ame].getJalsaLio_NodeType() == 4) {
                                    ref.add(new JalsaLioNode(mode, reftoemp[ame], true, 2));
                                } else if (!compactMode && stype != 114) {
                                    ref.add(new JalsaLioNode(mode,
                                            reftoemp[ame]));
                                }
                            }
                        }
                        else if (showAssistants) {
                            parent.add(new JalsaLioNode(mode, objs[j]));
                        }
                    }
                }
                // Layout 29 appends its first assistant after all the employees, whatever the
                // value of num.
                if (showAssistants && stype == 29 && assistObjects != null && assistObjects[0] != null) {
                    add(new JalsaLioNode(mode, assistObjects[0]));
                }

                break;
            case 32:
            case 43:
            case 68:
            case 70:
            case 78:
            case 102:
            case 113:
            case 115:
                // Flat employees. When num is positive and assistants are shown, every assistant
                // comes first as a level-0 node built with the two-argument constructor.
                if (showAssistants && num > 0) {
                    for (int i = 0; i < assCnt; i++) {
                        add(new JalsaLioNode(mode, assistObjects[i]));
                    }
                }
                for (int i = 0; i < cnt; i++) {
                    add(new JalsaLioNode(mode, solidObjects[i], true, 0));
                }
                break;
            case 34:
            case 36:
            case 88:
            case 89:
            case 90:
            case 91:
            case 92:
            case 94:
            case 95:
            case 96: {
                // Flags for the recursive builder. Only 89 adds a duty node. Types 88 and above
                // pass isAssis to the link lookup, and 90 and 91 also pass isSSC. For example, 36
                // gives all three false, while 90 gives isAssis and isSSC true and withDuty false.
                boolean withDuty = stype == 89;
                boolean isAssis = stype >= 88;
                boolean isSSC = stype == 91 || stype == 90;
                for (int i = 0; i < cnt; i++) {
                    addSubtree(solidObjects[i], 0, this, isAssis, withDuty, isSSC);
                }
                break;
            }
            case 53:
                // Under each employee, layout 53 puts that employee's assistant objects first
                // (when shown), then its type-4 employees. Other employees of the top-level object
                // are not added at all.
                for (int i = 0; i < cnt; i++) {
                    JalsaLioNode parent =
                            new JalsaLioNode(mode, solidObjects[i], false, 0);
                    add(parent);
                    if (showAssistants) {
                        ISolidObject[] contains = solidObjects[i].getAssistObjects();
                        int conCnt = contains == null ? 0 : contains.length;
                        for (int j = 0; j < conCnt; j++) {
                            parent.add(new JalsaLioNode(mode, contains[j]));
                        }
                    }

                    ISolidObject[] objs = solidObjects[i].getEmployeeObjects();
                    int childCnt = objs == null ? 0 : objs.length;
                    for (int j = 0; j < childCnt; j++) {
                        if (objs[j].getJalsaLio_NodeType() == 4) {
                            JalsaLioNode ref =
                                    new JalsaLioNode(mode, objs[j], true, 1);
                            parent.add(ref);
                            ISolidObject[] reftoemp = objs[j].getEmployeeObjects();
                            int reftoempcnt = reftoemp == null ? 0 : reftoemp.length;
                            for (int ame = 0; ame < reftoempcnt; ame++) {
                                // In compact mode every grandchild under a type-4 child is
                                // dropped, whatever its type.
                                if (!compactMode) {
                                    ref.add(new JalsaLioNode(mode,
                                            reftoemp[ame]));
                                }
                            }
                        }
                    }
                }

                break;
            case 54:
                // Under each parent, layout 54 puts its employees first and then its own
                // assistants, the reverse of layout 53.
                for (int i = 0; i < cnt; i++) {
                    JalsaLioNode parent =
                            new JalsaLioNode(mode, solidObjects[i], false, 0);
                    add(parent);

                    ISolidObject[] objs = solidObjects[i].getEmployeeObjects();
                    int childCnt = objs == null ? 0 : objs.length;
                    for (int j = 0; j < childCnt; j++) {
                        if (objs[j].getJalsaLio_NodeType() == 4) {
                            parent.add(new JalsaLioNode(mode, objs[j], true, 1));
                        }
                        else if (showAssistants) {
                            parent.add(new JalsaLioNode(mode, objs[j]));
                        }
                    }
                    // When assistants are hidden, getAssistObjects is not called and contains
                    // stays null. conCnt is then 0 and no assistant children are added.
                    ISolidObject[] contains = !showAssistants ? null : solidObjects[i].getAssistObjects();
                    int conCnt = contains == null ? 0 : contains.length;
                    for (int j = 0; j < conCnt; j++) {
                        parent.add(new JalsaLioNode(mode, contains[j]));
                    }
                }

                break;
            case 62:
            case 100:
            case 118:
            case 119:
            case 134:
                // In this group, assistants are level-0 nodes with an explicit false flag, and the
                // employee parents get a true flag.
                if (showAssistants && num > 0) {
                    for (int i = 0; i < assCnt; i++) {
                        add(new JalsaLioNode(mode, assistObjects[i], false, 0));
                    }
                }
                for (int i = 0; i < cnt; i++) {
                    JalsaLioNode parent =
                            new JalsaLioNode(mode, solidObjects[i], true, 0);
                    add(parent);
                    ISolidObject[] objs = solidObjects[i].getEmployeeObjects();
                    int childCnt = objs == null ? 0 : objs.length;
                    for (int j = 0; j < childCnt; j++) {
                        if (objs[j].getJalsaLio_NodeType() == 4) {
                            parent.add(new JalsaLioNode(mode, objs[j], true, 1));
                        }
                        else if (showAssistants) {
                            parent.add(new JalsaLioNode(mode, objs[j]));
                        }
                    }
                }
                break;
            case 83:
            case 84:
            case 87:
            case 107: {
                // Layout 87 nests two levels under each employee and gives its level-1 nodes a
                // false flag. The other three types build one level, with level-1 nodes flagged
                // true.
                boolean twoLevels = stype == 87;
                for (int i = 0; i < cnt; i++) {
                    JalsaLioNode parent =
                            new JalsaLioNode(mode, solidObjects[i], false, 0);
                    add(parent);
                    ISolidObject[] objs = solidObjects[i].getEmployeeObjects();
                    int childCnt = objs == null ? 0 : objs.length;
                    for (int j = 0; j < childCnt; j++) {
                        JalsaLioNode child = new JalsaLioNode(mode, objs[j], !twoLevels, 1);
                        parent.add(child);
                        if (!compactMode) {
                            // Outside compact mode, the object findChildByTarget returns for this
                            // child (if any) is added right after the child as a sibling, with the
                            // trailing constructor boolean set. updateNodes and rebuildNodes
                            // expect this child-then-link order.
                            ISolidObject link = JalsaLioLayout2.findChildByTarget(shape, objs[j], false, false);
                            if (link != null) {
                                parent.add(new JalsaLioNode(mode, link, false, 1, true));
                            }
                        }
                        // Grandchildren exist only for layout 87. Each one is flagged at level 2
                        // and followed inside the child by its own link node, in the same
                        // child-then-link order.
                        ISolidObject[] grand = twoLevels ? objs[j].getEmployeeObjects() : null;
                        int grandCnt = grand == null ? 0 : grand.length;
                        for (int n = 0; n < grandCnt; n++) {
                            child.add(new JalsaLioNode(mode, grand[n], true, 2));
                            if (!compactMode) {
                                ISolidObject link = JalsaLioLayout2.findChildByTarget(shape, grand[n], false, false);
                                if (link != null) {
                                    child.add(new JalsaLioNode(mode, link, false, 2, true));
                                }
                            }
                        }
                    }
                }
                break;
            }
            case 93:
            case 97:
                // Layouts 93 and 97 expand only the first employee into a full subtree, with
                // isAssis set. The remaining employees stay flat flagged nodes. The early return
                // above guarantees that solidObjects[0] exists.
                addSubtree(solidObjects[0], 0, this, true, false, false);
                for (int i = 1; i < cnt; i++) {
                    add(new JalsaLioNode(mode, solidObjects[i], true, 0));
                }
                break;
            case 121:
                // Layout 121 gives each assistant its own unflagged level-0 node, carrying that
                // assistant's employee objects as children. The inner showAssistants test repeats
                // the outer one, so it always passes here.
                if (showAssistants && num > 0) {
                    for (int i = 0; i < assCnt; i++) {
                        JalsaLioNode assist = new JalsaLioNode(mode, assistObjects[i], false, 0);
                        add(assist);
                        ISolidObject[] subs = assistObjects[i].getEmployeeObjects();
                        int subCnt = subs == null ? 0 : subs.length;
                        for (int j = 0; j < subCnt; j++) {
                            if (showAssistants) {
                                assist.add(new JalsaLioNode(mode, subs[j]));
                            }
                        }
                    }
                }
                // Employees follow the assistants as flagged parents. Their children are chosen as
                // in the 3, 12, ... group: type-4 ones always, others only when assistants are
                // shown.
                for (int i = 0; i < cnt; i++) {
                    JalsaLioNode parent =
                            new JalsaLioNode(mode, solidObjects[i], true, 0);
                    add(parent);
                    ISolidObject[] objs = solidObjects[i].getEmployeeObjects();
                    int childCnt = objs == null ? 0 : objs.length;
                    for (int j = 0; j < childCnt; j++) {
                        if (objs[j].getJalsaLio_NodeType() == 4) {
                            parent.add(new JalsaLioNode(mode, objs[j], true, 1));
                        }
                        else if (showAssistants) {
                            parent.add(new JalsaLioNode(mode, objs[j]));
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Builds the subtree for sa at depth m under p, recursing through type-4 employees. Under each
     * node the children come in this order: the duty node (if any), then assistants, then
     * employees, with each type-4 employee followed by its link node. updateSubtree walks children
     * in that same order.
     */
    private void addSubtree(ISolidObject sa, int m,
            JalsaLioNode p, boolean isAssis, boolean withDuty, boolean isSSC) {
        // The trailing boolean is false for the subtree node itself. It is true for every duty,
        // assistant, link and non-type-4 node added beneath it.
        JalsaLioNode node = new JalsaLioNode(mode, sa, false, m, false);
        p.add(node);
        // Duty and assistant nodes are placed before any employee node, so later index searches
        // can start past them.
        if (showAssistants) {
            if (withDuty) {
                ISolidObject duty = sa.getDutyObject();
                node.add(new JalsaLioNode(mode, duty, false, m + 1,
                        true));
            }

            ISolidObject[] contains = sa.getAssistObjects();
            int conCnt = contains == null ? 0 : contains.length;
            for (int i = 0; i < conCnt; i++) {
                node.add(new JalsaLioNode(mode, contains[i], false, m + 1,
                        true));
            }
        }

        ISolidObject[] objs = sa.getEmployeeObjects();
        int childCnt = objs == null ? 0 : objs.length;
        for (int j = 0; j < childCnt; j++) {
            // A type-4 employee becomes a recursive subtree one level deeper. Its link is looked
            // up with the layout's isAssis and isSSC flags and appended only after the whole
            // subtree has been added.
            if (objs[j].getJalsaLio_NodeType() == 4) {
                addSubtree(objs[j], m + 1, node, isAssis, withDuty, isSSC);

                if (!compactMode) {
                    ISolidObject obj =
                            JalsaLioLayout2.findChildByTarget(shape, objs[j], isAssis, isSSC);
                    if (obj != null) {
                        node.add(new JalsaLioNode(mode, obj, false, m + 1, true));
                    }
                }
            } else if (!compactMode) {
                // Non-type-4 employees are leaves with the trailing boolean set, and are kept only
                // outside compact mode.
                node.add(new JalsaLioNode(mode, objs[j], false, m + 1, true));
            }
        }

    }

    /**
     * Recursion follows type-4 employees to any depth: limit does not stop it, but only sets the
     * trailing constructor boolean on nodes whose depth equals it. With limit 2, nodes at depths 0
     * and 1 get false, depth 2 gets true, and depth 3 gets false again.
     */
    private void addLimitedSubtree(ISolidObject sa, int m, JalsaLioNode p, int limit) {
        JalsaLioNode node =
                new JalsaLioNode(mode, sa, false, m, m == limit);
        p.add(node);

        ISolidObject[] contains = sa.getAssistObjects();

        // At most the first two assistants of each object are shown, placed before that object's
        // employees.
        if (showAssistants && contains != null && contains.length > 0) {
            node.add(new JalsaLioNode(mode, contains[0]));
            if (contains.length > 1) {
                node.add(new JalsaLioNode(mode, contains[1]));
            }
        }

        ISolidObject[] objs = sa.getEmployeeObjects();
        int childCnt = objs == null ? 0 : objs.length;
        for (int j = 0; j < childCnt; j++) {
            // Type-4 employees recurse one level deeper. Other employees are leaves added outside
            // compact mode, with the trailing boolean false.
            if (objs[j].getJalsaLio_NodeType() == 4) {
                addLimitedSubtree(objs[j], m + 1, node, limit);
            } else if (!compactMode) {
                node.add(new JalsaLioNode(mode, objs[j], false, m + 1, false));
            }
        }
    }

    // Rebinds the existing nodes to the shape's objects, creating missing ones.
    protected void updateNodes() {
        // With no employees the whole tree is dropped, so a later call starts from an empty root
        // and recreates every node.
        ISolidObject[] solidObjects = shape.getEmployeeObjects();
        int cnt = solidObjects == null ? 0 : solidObjects.length;
        if (cnt < 1) {
            removeAllChildren();
            return;
        }
        int stype = shape.getJalsaLio_Type();
        // childCnt is read once, before any node is added or inserted. The index tests below
        // therefore compare against the child count at entry, not the growing one.
        int childCnt = getChildCount();
        int num =
                JalsaLioLayoutHelper.getLevelDelta(stype, cnt);
        ISolidObject[] assistObjects = shape.getAssistObjects();
        int assCnt = assistObjects == null ? 0 : assistObjects.length;
        switch (stype) {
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
                // Existing children are reused by position: assistant i at index i, then employee
                // i at index i + num. With num 1, one assistant and three children at entry, the
                // assistant rebinds child 0 and two employees rebind children 1 and 2. A third
                // employee then gets a new flagged node appended.
                if (num > 0) {
                    for (int i = 0; i < assCnt; i++) {
                        JalsaLioNode child = i < childCnt ?
                                (JalsaLioNode) getChildAt(i) :
                                new JalsaLioNode(mode, assistObjects[i], false, 0);
                        if (i >= childCnt) {
                            add(child);
                        }
                        // A reused node is not recreated, only rebound at level 0 to the object
                        // now at its position.
                        child.bindObject(assistObjects[i], 0);
                    }
                }
                for (int i = 0; i < cnt; i++) {
                    JalsaLioNode child = i + num < childCnt ?
                            (JalsaLioNode) getChildAt(i + num) :
                            new JalsaLioNode(mode, solidObjects[i], true, 0);
                    if (i + num >= childCnt) {
                        add(child);
                    }
                    child.bindObject(solidObjects[i], 0);
                }
                break;
            case 2:
            case 3:
            case 5:
            case 6:
            case 7:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            case 16:
            case 17:
            case 18:
            case 19:
            case 20:
            case 21:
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
            case 40:
            case 41:
            case 42:
            case 44:
            case 45:
            case 46:
            case 48:
            case 49:
            case 51:
            case 55:
            case 56:
            case 58:
            case 59:
            case 60:
            case 61:
            case 63:
            case 64:
            case 65:
            case 66:
            case 67:
            case 69:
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
            case 101:
            case 103:
            case 104:
            case 106:
            case 108:
            case 109:
            case 110:
            case 116:
            case 117:
            case 118:
            case 119:
            case 120:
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
            case 134: {
                // Assistants come before the employees when num > 0 and after them when num < 0.
                int tail = num < 0 ? -num : 0;
                int head = num > 0 ? num : 0;
                if (head > 0) {
                    for (int i = 0; i < assCnt; i++) {
                        JalsaLioNode child = i < childCnt ?
                                (JalsaLioNode) getChildAt(i) :
                                new JalsaLioNode(mode, assistObjects[i], false, 0);
                        if (i >= childCnt) {
                            add(child);
                        }
                        child.bindObject(assistObjects[i], 0);
                    }
                }

                for (int i = 0; i < cnt; i++) {
                    ISolidObject[] objs = solidObjects[i].getEmployeeObjects();
                    int empCnt2 = objs == null ? 0 : objs.length;
                    // An employee slot is reusable only if it lies before the trailing assistant
                    // slots. With num -1, cnt 3 and four children at entry, tail is 1: indices 0
                    // to 2 are reused and index 3 is left for the assistant.
                    if (i + head < childCnt - tail) {
                        JalsaLioNode parent =
                                (JalsaLioNode) getChildAt(i + head);
                        parent.bindObject(solidObjects[i], 0);
                        int childCount = parent.getChildCount();
                        // Level-1 children are matched to employees purely by index, whatever
                        // their node type. Old children beyond the employee count are left in
                        // place.
                        for (int j = 0; j < empCnt2; j++) {
                            JalsaLioNode obj = (j < childCount) ?
                                    (JalsaLioNode) parent.getChildAt(j)
                                    : new JalsaLioNode(mode, objs[j], false, 1);
                            if (j >= childCount) {
                                parent.add(obj);
                            }
                            obj.bindObject(objs[j], 1);
                        }
                    } else {
                        // A missing slot gets a new flagged node inserted at i + head, with a full
                        // set of fresh level-1 children. The insertion shifts any later trailing
                        // assistant nodes one place to the right.
                        JalsaLioNode node = new JalsaLioNode(mode,
                                solidObjects[i], true, 0, false);
                        insert(node, i + head);
                        node.bindObject(solidObjects[i], 0);
                        for (int j = 0; j < empCnt2; j++) {
                            JalsaLioNode child = new JalsaLioNode(mode, objs[j], false, 1);
                            node.add(child);
                            child.bindObject(objs[j], 1);
                        }
                    }

                }

                // Trailing assistants are expected after the employees, at index i + cnt. An
                // assistant reuses that node only when childCnt - cnt exceeds i; otherwise a new
                // flagged node is appended. With cnt 3 and four children at entry, assistant 0
                // reuses child 3.
                if (tail > 0) {
                    for (int i = 0; i < assCnt; i++) {
                        JalsaLioNode emp = (i < childCnt - cnt) ?
                                (JalsaLioNode) getChildAt(i + cnt) :
                                new JalsaLioNode(mode, assistObjects[i], true, 0);
                        if (i >= childCnt - cnt) {
                            add(emp);
                        }
                        emp.bindObject(assistObjects[i], 0);
                    }
                }
                break;
            }
            case 4:
            case 8:
            case 35:
            case 47:
            case 99:
                // Top nodes are reused or appended by index. updateChildNodes then realigns
                // everything below them by node type, assistants included.
                for (int i = 0; i < cnt; i++) {
                    JalsaLioNode child = i < childCnt ?
                            (JalsaLioNode) getChildAt(i) :
                            new JalsaLioNode(mode, solidObjects[i], true, 0, false);
                    if (i >= childCnt) {
                        add(child);
                    }
                    updateChildNodes(solidObjects[i], 0, child, true);
                }
                break;
            case 22:
            case 29:
            case 52:
            case 57:
            case 82:
            case 85:
            case 114:
                for (int i = 0; i < cnt; i++) {
                    ISolidObject[] objs = solidObjects[i].getEmployeeObjects();
                    int empCnt2 = objs == null ? 0 : objs.length;
                    // An existing top node keeps its level-1 children matched by index j. A
                    // missing level-1 node is inserted at j together with all of its level-2
                    // children.
                    if (i < childCnt) {
                        JalsaLioNode node = (JalsaLioNode) getChildAt(i);
                        node.bindObject(solidObjects[i], 0);
                        int childCount = node.getChildCount();
                        for (int j = 0; j < empCnt2; j++) {
                            ISolidObject[] emps2 = objs[j].getEmployeeObjects();
                            JalsaLioNode empNode = (j >= childCount) ?
                                    new JalsaLioNode(mode, objs[j], false, 1)
                                    : (JalsaLioNode) node.getChildAt(j);
                            int empCnt3 = emps2 == null ? 0 : emps2.length;
                            if (j < childCount) {
                                empNode.bindObject(objs[j], 1);
                                for (int k = 0; k < empCnt3; k++) {
                                    // When the level-1 node has no children at all, each level-2
                                    // object gets a new node appended. Otherwise the child at the
                                    // same index k is reused.
                                    JalsaLioNode child = empNode.getChildCount() > 0 ?
                                            (JalsaLioNode) empNode.getChildAt(k)
                                            : null;
                                    if (child == null) {
                                        child = new JalsaLioNode(mode,
                                                emps2[k], false, 2);
                                        empNode.add(child);
                                    }
                                    child.bindObject(emps2[k], 2);
                                }
                            } else {
                                // The new level-1 node takes index j and is filled with fresh
                                // level-2 children.
                                node.insert(empNode, j);
                                empNode.bindObject(objs[j], 1);
                                for (int k = 0; k < empCnt3; k++) {
                                    JalsaLioNode child =
                                            new JalsaLioNode(mode,
                                                    emps2[k], false, 2);
                                    empNode.add(child);
                                    child.bindObject(emps2[k], 2);
                                }
                            }

                        }
                    } else {
                        // A top node beyond the entry count is appended with two fresh levels
                        // below it.
                        JalsaLioNode node = new JalsaLioNode(mode,
                                solidObjects[i], true, 0, false);
                        add(node);
                        node.bindObject(solidObjects[i], 0);

                        for (int j = 0; j < empCnt2; j++) {
                            JalsaLioNode emp = new JalsaLioNode(mode, objs[j]);
                            node.add(emp);
                            emp.bindObject(objs[j], 1);
                            ISolidObject[] conobjs = objs[j].getEmployeeObjects();
                            int conCount = conobjs == null ? 0 : conobjs.length;
                            for (int k1 = 0; k1 < conCount; k1++) {
                                JalsaLioNode con =
                                        new JalsaLioNode(mode, conobjs[k1], false, 2);
                                emp.add(con);
                                con.bindObject(conobjs[k1], 2);
                            }
                        }
                    }
                }
                // Layout 29 keeps its first assistant right after the employees, at index cnt. It
                // reuses that node when the root had more than cnt children at entry.
                if (stype == 29 && assCnt > 0) {
                    boolean exists = childCnt - cnt > 0;
                    JalsaLioNode assist = exists ?
                            (JalsaLioNode) getChildAt(cnt) :
                            new JalsaLioNode(mode, assistObjects[0], false, 0);
                    if (!exists) {
                        add(assist);
                    }
                    assist.bindObject(assistObjects[0], 0);
                }

                break;
            case 34:
            case 36:
            case 88:
            case 89:
            case 90:
            case 91:
            case 92:
            case 94:
            case 95:
            case 96: {
                boolean withDuty = stype == 89;
                boolean isAssis = stype >= 88;
                boolean isSSC = stype == 91 || stype == 90;
                // Each top node is reused or appended. updateSubtree then realigns the duty,
                // assistant, employee and link children beneath it.
                for (int i = 0; i < cnt; i++) {
                    JalsaLioNode child;
                    if (i < childCnt) {
                        child = (JalsaLioNode) getChildAt(i);
                    } else {
                        child = new JalsaLioNode(mode, solidObjects[i], true, 0, false);
                        add(child);
                    }
                    updateSubtree(solidObjects[i], 0, child, isAssis, withDuty, isSSC);
                }
                break;
            }
            case 53:
                for (int i = 0; i < cnt; i++) {
                    ISolidObject[] objs = solidObjects[i].getEmployeeObjects();
                    int empCnt2 = objs == null ? 0 : objs.length;
                    if (i < childCnt) {
                        JalsaLioNode node = (JalsaLioNode) getChildAt(i);
                        node.bindObject(solidObjects[i], 0);

                        int k = 0;
                        // Layout 53 expects each top node to begin with its assistant nodes. They
                        // are reused by index m, and a missing one is inserted at the front. k
                        // ends at the index where employee nodes start, here conCnt.
                        ISolidObject[] contains = solidObjects[i].getAssistObjects();
                        int conCnt = contains == null ? 0 : contains.length;
                        if (conCnt > 0) {
                            for (int m = 0; m < conCnt; m++) {
                                JalsaLioNode child;
                                if (m < node.getChildCount()) {
                                    child = (JalsaLioNode) node.getChildAt(m);
                                } else {
                                    child = new JalsaLioNode(mode, contains[m], false, 1);
                                    node.insert(child, 0);
                                }
                                child.bindObject(contains[m], 1);
                                k++;
                            }
                        }

                        // Employees are matched from index k on. A node missing at k is inserted
                        // there with fresh level-2 children, and k advances by one per employee
                        // either way.
                        for (int j = 0; j < empCnt2; j++) {
                            boolean missing = k >= node.getChildCount();
                            ISolidObject[] emps2 = objs[j].getEmployeeObjects();
                            JalsaLioNode empNode = missing ?
                                    new JalsaLioNode(mode, objs[j], false, 1)
                                    : (JalsaLioNode) node.getChildAt(k);
                            int empCnt3 = emps2 == null ? 0 : emps2.length;
                            if (!missing) {
                                empNode.bindObject(objs[j], 1);
                                for (int n = 0; n < empCnt3; n++) {
                                    JalsaLioNode child = empNode.getChildCount() > 0 ?
                                            (JalsaLioNode) empNode.getChildAt(n)
                                            : null;
                                    if (child == null) {
                                        child = new JalsaLioNode(mode, emps2[n], false, 2);
                                        empNode.add(child);
                                    }
                                    child.bindObject(emps2[n], 2);
                                }
                            } else {
                                node.insert(empNode, k);
                                empNode.bindObject(objs[j], 1);
                                for (int n = 0; n < empCnt3; n++) {
                                    JalsaLioNode child = new JalsaLioNode(mode, emps2[n], false, 2);
                                    empNode.add(child);
                                    child.bindObject(emps2[n], 2);
                                }
                            }
                            k++;
                        }

                    } else {

                        // A new top node is inserted at i with employee and level-2 nodes, but no
                        // assistant nodes.
                        JalsaLioNode node = new JalsaLioNode(mode,
                                solidObjects[i], true, 0, false);
                        insert(node, i);
                        node.bindObject(solidObjects[i], 0);

                        for (int j = 0; j < empCnt2; j++) {
                            JalsaLioNode child = new JalsaLioNode(mode, objs[j], false, 1);
                            node.add(child);
                            child.bindObject(objs[j], 1);
                            ISolidObject[] objs1 = objs[j].getEmployeeObjects();
                            int cnt1 = objs1 == null ? 0 : objs1.length;
                            for (int n = 0; n < cnt1; n++) {
                                JalsaLioNode emp = new JalsaLioNode(mode, objs1[n], false, 2);
                                child.add(emp);
                                emp.bindObject(objs1[n], 2);
                            }
                        }
                    }
                }
                break;
            case 54:
                for (int i = 0; i < cnt; i++) {
                    ISolidObject[] objs = solidObjects[i].getEmployeeObjects();
                    int empCnt2 = objs == null ? 0 : objs.length;
                    // Assistant children exist only when assistants are shown. When they are
                    // hidden, contains is null and conCnt is 0.
                    ISolidObject[] contains = !showAssistants ? null : solidObjects[i].getAssistObjects();
                    int conCnt = contains == null ? 0 : contains.length;
                    if (i < childCnt) {
                        JalsaLioNode node = (JalsaLioNode) getChildAt(i);
                        node.bindObject(solidObjects[i], 0);
                        int childCount = node.getChildCount();
                        // Employees occupy indices 0 to empCnt2 - 1 of each top node.
                        for (int j = 0; j < empCnt2; j++) {
                            JalsaLioNode child = j < childCount ?
                                    (JalsaLioNode) node.getChildAt(j)
                                    : new JalsaLioNode(mode, objs[j], false, 1);
                            if (j >= childCount) {
                                node.add(child);
                            }
                            child.bindObject(objs[j], 1);
                        }
                        // Assistants sit after the employees, at index j + empCnt2. With two
                        // employees and one assistant, the assistant is expected at index 2.
                        for (int j = 0; j < conCnt; j++) {
                            JalsaLioNode child = j + empCnt2 < childCount ?
                                    (JalsaLioNode) node.getChildAt(j + empCnt2)
                                    : new JalsaLioNode(mode, contains[j], false, 1);
                            if (j + empCnt2 >= childCount) {
                                node.add(child);
                            }
                            child.bindObject(contains[j], 1);
                        }
                    } else {
                        JalsaLioNode node = new JalsaLioNode(mode,
                                solidObjects[i], true, 0, false);
                        insert(node, i);
                        node.bindObject(solidObjects[i], 0);
                        for (int j = 0; j < empCnt2; j++) {
                            JalsaLioNode child = new JalsaLioNode(mode, objs[j], false, 1);
                            node.add(child);
                            child.bindObject(objs[j], 1);
                        }
                        for (int j = 0; j < conCnt; j++) {
                            JalsaLioNode child = new JalsaLioNode(mode, contains[j], false, 1);
                            node.add(child);
                            child.bindObject(contains[j], 1);
                        }
                    }
                }
                break;
            case 62: {
                // subnum is cnt + 11 when cnt is 3, 4, 6 or 7, is 15 when cnt is 5, and is 10
                // otherwise. Because it is always at least 10, the assistant block below always
                // runs.
                int subnum = 10 + (cnt == 5 ? 5 : cnt < 8 && cnt > 2 ? cnt + 1 : 0);
                if (subnum > 0) {
                    for (int i = 0; i < assCnt; i++) {
                        JalsaLioNode child = i < childCnt ?
                                (JalsaLioNode) getChildAt(i) :
                                new JalsaLioNode(mode, assistObjects[i], false, 0);
                        if (i >= childCnt) {
                            add(child);
                        }
                        child.bindObject(assistObjects[i], 0);
                    }
                    // Every assistant is rebound, but the employee offset is capped by the
                    // assistant count. With 4 employees and 12 assistants, subnum drops from 15 to
                    // 12, so the first employee is expected at index 12.
                    subnum = Math.min(assCnt, subnum);
                }

                for (int i = 0; i < cnt; i++) {
                    ISolidObject[] objs = solidObjects[i].getEmployeeObjects();
                    int empCnt2 = objs == null ? 0 : objs.length;
                    // Employee i lives at i + subnum. A missing one is inserted there with its
                    // level-1 children.
                    if (i + subnum < childCnt) {
                        JalsaLioNode parent =
                                (JalsaLioNode) getChildAt(i + subnum);
                        parent.bindObject(solidObjects[i], 0);
                        int childCount = parent.getChildCount();
                        for (int j = 0; j < empCnt2; j++) {
                            JalsaLioNode obj = (j < childCount) ?
                                    (JalsaLioNode) parent.getChildAt(j)
                                    : new JalsaLioNode(mode, objs[j], false, 1);
                            if (j >= childCount) {
                                parent.add(obj);
                            }
                            obj.bindObject(objs[j], 1);
                        }
                    } else {
                        JalsaLioNode node = new JalsaLioNode(mode,
                                solidObjects[i], true, 0, false);
                        insert(node, i + subnum);
                        node.bindObject(solidObjects[i], 0);
                        for (int j = 0; j < empCnt2; j++) {
                            JalsaLioNode child = new JalsaLioNode(mode, objs[j], false, 1);
                            node.add(child);
                            child.bindObject(objs[j], 1);
                        }
                    }

                }
                break;
            }
            case 83:
            case 84:
            case 87:
            case 107: {
                boolean twoLevels = stype == 87;
                for (int i = 0; i < cnt; i++) {
                    ISolidObject[] objs = solidObjects[i].getEmployeeObjects();
                    int empCnt2 = objs == null ? 0 : objs.length;
                    if (i < childCnt) {
                        JalsaLioNode node = (JalsaLioNode) getChildAt(i);
                        node.bindObject(solidObjects[i], 0);
                        // k is the running insertion index. Each employee occupies its own node,
                        // plus a link node right after it when findChildByTarget returns an
                        // object. k therefore grows by 2 for a linked employee and by 1 otherwise.
                        int k = 0;

                        for (int j = 0; j < empCnt2; j++) {
                            ISolidObject containObj = JalsaLioLayout2.findChildByTarget(
                                    shape, objs[j], false, false);
                            int len2 = containObj == null ? 0 : 1;
                            JalsaLioNode contain = null;
                            JalsaLioNode child = null;
                            if (containObj == null) {
                                // A missing link is only reported on standard output. The employee
                                // is still realigned, with len2 set to 0.
                                System.out.println("type=" + stype
                                        + "  update getConnectObject is null!");
                            }

                            // Existing nodes are searched only when the child list can hold the
                            // employee and its link from k. A match for a type-4 employee moves k
                            // to where it was found, so nodes before it are passed over.
                            if (k + len2 <= node.getChildCount()) {
                                int index = findNodeTypeIndex(node, objs[j].getJalsaLio_NodeType(), k);
                                child = (index == -1) ? null :
                                        (JalsaLioNode) node.getChildAt(index);
                                if (child != null && objs[j].getJalsaLio_NodeType() == 4) {
                                    k = index >= 0 ? index : k;
                                }

                                // The link node is searched for from k + len2, the slot after the
                                // employee's.
                                if (containObj != null) {
                                    int index2 = findNodeTypeIndex(node, containObj.getJalsaLio_NodeType(), k + len2);
                                    contain = (index2 == -1) ? null :
                                            (JalsaLioNode) node.getChildAt(index2);
                                }
                            }

                            // Any node not found is inserted: the employee at k and its link at k
                            // + len2. This keeps the child-then-link order that populate builds.
                            if (child == null) {
                                child = new JalsaLioNode(mode, objs[j], false, 1);
                                node.insert(child, k);
                            }
                            if (containObj != null && contain == null) {
                                contain = new JalsaLioNode(mode, containObj, false, 1, true);
                                node.insert(contain, k + len2);
                            }

                            if (contain != null) {
                                contain.bindObject(containObj, 1);
                            }
                            child.bindObject(objs[j], 1);

                            // For layout 87, the same search-insert-bind scheme runs one level
                            // down inside the child, with sk1 as its own cursor.
                            ISolidObject[] objs1 = twoLevels ? objs[j].getEmployeeObjects() : null;
                            int cnt1 = objs1 == null ? 0 : objs1.length;
                            int sk1 = 0;
                            for (int n = 0; n < cnt1; n++) {
                                ISolidObject containObj1 = JalsaLioLayout2.findChildByTarget(
                                        shape, objs1[n], false, false);
                                int len3 = containObj1 == null ? 0 : 1;
                                JalsaLioNode contain1 = null;
                                JalsaLioNode child1 = null;
                                if (containObj1 == null) {
                                    System.out.println("type=" + stype
                                            + "  update getConnectObject is null!");
                                }

                                if (sk1 + len3 <= child.getChildCount()) {
                                    int index = findNodeTypeIndex(child, objs1[n].getJalsaLio_NodeType(), sk1);
                                    child1 = (index == -1) ? null :
                                            (JalsaLioNode) child.getChildAt(index);
                                    if (child1 != null && objs1[n].getJalsaLio_NodeType() == 4) {
                                        sk1 = index >= 0 ? index : sk1;
                                    }

                                    if (containObj1 != null) {
                                        int index2 = findNodeTypeIndex(child, containObj1.getJalsaLio_NodeType(),
                                                sk1 + len3);
                                        contain1 = (index2 == -1) ? null :
                                                (JalsaLioNode) child.getChildAt(index2);
                                    }
                                }

                                if (child1 == null) {
                                    child1 = new JalsaLioNode(mode, objs1[n], false, 2);
                                    child.insert(child1, sk1);
                                }
                                if (containObj1 != null && contain1 == null) {
                                    contain1 = new JalsaLioNode(mode, containObj1, false, 2, true);
                                    child.insert(contain1, sk1 + len3);
                                }

                                if (contain1 != null) {
                                    contain1.bindObject(containObj1, 2);
                                }

                                child1.bindObject(objs1[n], 2);

                                // sk1 moves past the grandchild and its link, mirroring how k
                                // moves at this level.
                                sk1 += len3 + 1;
                            }
                            k += len2 + 1;
                        }
                    } else {

                        // A new top node is appended and filled in populate's order: each employee
                        // followed by its link, and for layout 87 each grandchild followed by its
                        // link.
                        JalsaLioNode node = new JalsaLioNode(mode,
                                solidObjects[i], true, 0, false);
                        add(node);
                        node.bindObject(solidObjects[i], 0);

                        for (int j = 0; j < empCnt2; j++) {
                            JalsaLioNode child = new JalsaLioNode(mode, objs[j]);
                            node.add(child);
                            child.bindObject(objs[j], 1);
                            ISolidObject containObj = JalsaLioLayout2.findChildByTarget(
                                    shape, objs[j], false, false);
                            if (containObj != null) {
                                JalsaLioNode contain = new JalsaLioNode(mode, containObj, false, 1, true);
                                node.add(contain);
                                contain.bindObject(containObj, 1);
                            }

                            ISolidObject[] objs1 = twoLevels ? objs[j].getEmployeeObjects() : null;
                            int cnt1 = objs1 == null ? 0 : objs1.length;
                            for (int n = 0; n < cnt1; n++) {
                                ISolidObject containObj1 = JalsaLioLayout2.findChildByTarget(
                                        shape, objs1[n], false, false);
                                JalsaLioNode grand = new JalsaLioNode(mode, objs1[n], false, 2);
                                child.add(grand);
                                grand.bindObject(objs1[n], 2);
                                if (containObj1 != null) {
                                    JalsaLioNode contain = new JalsaLioNode(mode, containObj1, false, 2, true);
                                    child.add(contain);
                                    contain.bindObject(containObj1, 2);
                                }

                            }
                        }
                    }
                }
                break;
            }
            case 93:
            case 97:
                for (int i = 0; i < cnt; i++) {
                    JalsaLioNode child;
                    if (i < childCnt) {
                        child = (JalsaLioNode) getChildAt(i);
                    } else {
                        child = new JalsaLioNode(mode, solidObjects[i], true, 0, false);
                        add(child);
                    }
                    // Only the first employee is realigned as a subtree. The rest are rebound in
                    // place.
                    if (i == 0) {
                        updateSubtree(solidObjects[0], 0, child, true, false, false);
                    } else {
                        child.bindObject(solidObjects[i], 0);
                    }
                }
                break;
            case 121: {
                // Leading assistants exist only for a positive num. Unlike the general group, no
                // trailing case is handled for this layout.
                int head = num > 0 ? num : 0;
                if (head > 0) {
                    for (int i = 0; i < assCnt; i++) {
                        JalsaLioNode child = i < childCnt ?
                                (JalsaLioNode) getChildAt(i) :
                                new JalsaLioNode(mode, assistObjects[i], false, 0);
                        if (i >= childCnt) {
                            add(child);
                        }
                        child.bindObject(assistObjects[i], 0);
                    }
                }
                // min is the number of employee nodes, at most 5, whose first child holds an
                // assistant. Employee i is paired with assistObjects[i].
                int min = Math.min(5, assCnt);
                for (int i = 0; i < cnt; i++) {
                    ISolidObject[] objs = solidObjects[i].getEmployeeObjects();
                    int empCnt2 = objs == null ? 0 : objs.length;
                    // Employee i is expected at i + head, after the leading assistants. A missing
                    // one is inserted there with employee children only.
                    if (i + head < childCnt) {
                        JalsaLioNode node = (JalsaLioNode) getChildAt(i + head);
                        node.bindObject(solidObjects[i], 0);
                        int childCount = node.getChildCount();
                        if (i < min) {
                            // For the first min employees, child 0 is rebound to the paired
                            // assistant at level 1, or created and appended when the node has no
                            // children.
                            JalsaLioNode first = childCount > 0 ?
                                    (JalsaLioNode) node.getChildAt(0)
                                    : new JalsaLioNode(mode, assistObjects[i], false, 1);
                            if (childCount == 0) {
                                node.add(first);
                            }
                            first.bindObject(assistObjects[i], 1);
                        }
                        for (int j = 0; j < empCnt2; j++) {
                            JalsaLioNode child = j + 1 < childCount ?
                                    (JalsaLioNode) node.getChildAt(j)
                                    : new JalsaLioNode(mode, objs[j], false, 1);
                            if (j >= childCount) {
                                node.add(child);
                            }
                            child.bindObject(objs[j], 1);
                        }
                    } else {
                        JalsaLioNode node = new JalsaLioNode(mode,
                                solidObjects[i], true, 0, false);
                        insert(node, i + head);
                        node.bindObject(solidObjects[i], 0);
                        for (int j = 0; j < empCnt2; j++) {
                            JalsaLioNode child = new JalsaLioNode(mode, objs[j], false, 1);
                            node.add(child);
                            child.bindObject(objs[j], 1);
                        }
                    }
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Walks p's children with cursor k in the order addSubtree builds them: duty, then assistants,
     * then each employee with its link. A child found by node type from k is reused; when none is
     * found, a new node is inserted at k. Type-4 employees are recursed into, others only rebound.
     */
    private void updateSubtree(ISolidObject sa, int m, JalsaLioNode p,
            boolean isAssis, boolean withDuty, boolean isSSC) {

        p.bindObject(sa, m);

        int k = 0;
        if (withDuty) {
            ISolidObject duty = sa.getDutyObject();
            JalsaLioNode node = null;
            // When the duty node is found, k jumps to it and earlier children are passed over.
            // Either way, k then moves one past the duty slot.
            if (k <= p.getChildCount()) {
                int index = findNodeTypeIndex(p, duty.getJalsaLio_NodeType(), k);
                node = (index == -1) ? null :
                        (JalsaLioNode) p.getChildAt(index);
                if (node != null) {
                    k = index >= 0 ? index : k;
                }
            }

            if (node == null) {
                node = new JalsaLioNode(mode, duty, false, m + 1);
                p.insert(node, k);
            }
            node.bindObject(duty, m + 1);
            k++;
        }

        ISolidObject[] contains = sa.getAssistObjects();
        int conCnt = contains == null ? 0 : contains.length;
        // Assistants are matched the same way, each moving k one past its own slot.
        for (int i = 0; i < conCnt; i++) {
            JalsaLioNode node = null;
            if (k <= p.getChildCount()) {
                int index = findNodeTypeIndex(p, contains[i].getJalsaLio_NodeType(), k);
                node = (index == -1) ? null :
                        (JalsaLioNode) p.getChildAt(index);
                if (node != null) {
                    k = index >= 0 ? index : k;
                }
            }

            if (node == null) {
                node = new JalsaLioNode(mode, contains[i], false, m + 1);
                p.insert(node, k);
            }
            node.bindObject(contains[i], m + 1);
            k++;

        }

        ISolidObject[] objs = sa.getEmployeeObjects();
        int childCnt = objs == null ? 0 : objs.length;

        for (int j = 0; j < childCnt; j++) {
            // len3 is 1 when the employee has a link object, reserving the slot after the
            // employee's node for that link.
            ISolidObject obj = JalsaLioLayout2.findChildByTarget(shape, objs[j], isAssis, isSSC);
            int len3 = obj == null ? 0 : 1;

            JalsaLioNode obj1 = null;
            JalsaLioNode node = null;
            // Existing nodes are searched only when there is room for the employee and its link
            // from k. Only a type-4 match moves k; a matched non-type-4 node is reused where it
            // stands while k stays put.
            if (k + len3 <= p.getChildCount()) {

                int index = findNodeTypeIndex(p, objs[j].getJalsaLio_NodeType(), k);
                node = (index == -1) ? null :
                        (JalsaLioNode) p.getChildAt(index);
                if (node != null && objs[j].getJalsaLio_NodeType() == 4) {
                    k = index >= 0 ? index : k;
                }

                if (obj != null) {
                    int index2 = findNodeTypeIndex(p, obj.getJalsaLio_NodeType(), k + len3);
                    obj1 = (index2 == -1) ? null :
                            (JalsaLioNode) p.getChildAt(index2);
                }
            }

            // A new employee node goes at k and a new link node at k + len3, right after it.
            if (node == null) {
                node = new JalsaLioNode(mode, objs[j], false, m + 1);
                p.insert(node, k);
            }
            if (obj != null && obj1 == null) {
                obj1 = new JalsaLioNode(mode, obj, false, m + 1, true);
                p.insert(obj1, k + len3);
            }
            if (obj1 != null) {
                obj1.bindObject(obj, m + 1);
            }

            // Type-4 employees recurse, which also rebinds their own node. Others are rebound here
            // at depth m + 1.
            if (objs[j].getJalsaLio_NodeType() == 4) {

                updateSubtree(objs[j], m + 1, node, isAssis, withDuty, isSSC);
            } else {
                node.bindObject(objs[j], m + 1);
            }
            // Example: an employee with a link, at k 2, leaves its nodes at indices 2 and 3 and
            // moves k to 4.
            k += len3 + 1;

        }

    }

    /**
     * Realigns p and its descendants with sa by node type. Assistants come first (when
     * withAssists), then employees searched by type from cursor k, with missing ones inserted,
     * recursing into every employee whatever its type. No link or duty nodes are involved, and no
     * surplus nodes are removed.
     */
    private void updateChildNodes(ISolidObject sa, int m, JalsaLioNode p, boolean withAssists) {

        p.bindObject(sa, m);
        int k = 0;
        if (withAssists) {
            ISolidObject[] contains = sa.getAssistObjects();
            int conCnt = contains == null ? 0 : contains.length;
            for (int m1 = 0; m1 < conCnt; m1++) {
                JalsaLioNode child;
                // Assistant m1 reuses child m1. A missing one is inserted at the front.
                if (m1 < p.getChildCount()) {
                    child = (JalsaLioNode) p.getChildAt(m1);
                } else {
                    child = new JalsaLioNode(mode, contains[m1], false, m + 1);
                    p.insert(child, 0);
                }
                child.bindObject(contains[m1], m + 1);
                k++;
            }
        }

        ISolidObject[] objs1 = sa.getEmployeeObjects();
        int childCnt1 = objs1 == null ? 0 : objs1.length;
        for (int n = 0; n < childCnt1; n++) {
            // The search starts at k, so each employee matches a child at or after the previous
            // match.
            int index = findNodeTypeIndex(p, objs1[n].getJalsaLio_NodeType(), k);
            JalsaLioNode child = (index == -1) ? null :
                    (JalsaLioNode) p.getChildAt(index);
            if (child == null) {
                child = new JalsaLioNode(mode, objs1[n], false, m + 1);
                p.insert(child, k);
            }
            updateChildNodes(objs1[n], m + 1, child, withAssists);

            // After a match k becomes index + 1, after an insert k + 1. Example: children of types
            // 4 and 4 with two type-4 employees give matches at 0 and 1, and k ends at 2.
            k = index >= 0 ? index + 1 : k + 1;
        }
    }

    // Rebinds the node tree without the assistant nodes.
    protected void rebuildNodes() {
        // Same empty-case rule as updateNodes: no employees removes every child.
        ISolidObject[] solidObjects = shape.getEmployeeObjects();
        int cnt = solidObjects == null ? 0 : solidObjects.length;
        if (cnt < 1) {
            removeAllChildren();
            return;
        }
        int stype = shape.getJalsaLio_Type();
        int childCnt = getChildCount();

        switch (stype) {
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
                // Flat layouts: top nodes by index, reused or appended, with no assistant offset.
                for (int i = 0; i < cnt; i++) {
                    JalsaLioNode child = i < childCnt ?
                            (JalsaLioNode) getChildAt(i) : new JalsaLioNode(mode, solidObjects[i], true, 0);
                    if (i >= childCnt) {
                        add(child);
                    }
                    child.bindObject(solidObjects[i], 0);
                }
                break;
            case 2:
            case 5:
            case 6:
            case 7:
            case 9:
            case 10:
            case 11:
            case 14:
            case 15:
            case 23:
            case 24:
            case 26:
            case 28:
            case 30:
            case 37:
            case 40:
            case 41:
            case 42:
            case 44:
            case 45:
            case 46:
            case 49:
            case 51:
            case 55:
            case 56:
            case 59:
            case 60:
            case 61:
            case 65:
            case 66:
            case 67:
            case 69:
            case 74:
            case 75:
            case 76:
            case 77:
            case 79:
            case 86:
            case 98:
            case 101:
            case 106:
            case 116:
            case 117:
                // Top nodes are matched by index i. Below each one, employees are matched by node
                // type.
                for (int i = 0; i < cnt; i++) {
                    ISolidObject[] objs = solidObjects[i].getEmployeeObjects();
                    int empCnt2 = objs == null ? 0 : objs.length;
                    if (i < childCnt) {
                        JalsaLioNode node = (JalsaLioNode) getChildAt(i);
                        node.bindObject(solidObjects[i], 0);
                        int k = 0;
                        for (int j = 0; j < empCnt2; j++) {
                            int type = objs[j].getJalsaLio_NodeType();
                            // Type-5 nodes are searched from the start of the child list, other
                            // types from cursor k. Because k then follows the match index, a
                            // type-5 match far down the list also moves k there.
                            int index = findNodeTypeIndex(node, type, type == 5 ? 0 : k);
                            JalsaLioNode child = (index == -1) ? null :
                                    (JalsaLioNode) node.getChildAt(index);

                            if (child == null) {
                                // A missing type-4 employee gets a flagged node, any other type an
                                // unflagged one, inserted at k.
                                if (type == 4) {
                                    child = new JalsaLioNode(mode, objs[j], true, 1);
                                } else {
                                    child = new JalsaLioNode(mode, objs[j], false, 1);
                                }
                                node.insert(child, k);
                            }

                            child.bindObject(objs[j], 1);

                            // Example: with k 1 and a match at index 3, k becomes 4. Without a
                            // match, the inserted node is at 1 and k becomes 2.
                            k = index >= 0 ? index + 1 : k + 1;
                        }

                    } else {

                        // A top node beyond the entry count is appended and rebound at level 0.
                        JalsaLioNode node = new JalsaLioNode(mode,
                                solidObjects[i], false, 0);
                        add(node);
                        node.bindObject(solidObjects[i], 0);

                        for (int j = 0; j < empCnt2; j++) {
                            JalsaLioNode emp;
                            if (objs[j].getJalsaLio_NodeType() == 4) {
                                emp = new JalsaLioNode(mode, objs[j], true, 1);
                            } else {
                                emp = new JalsaLioNode(mode, objs[j]);
                            }
                            emp.bindObject(objs[j], 1);

                        }
                    }
                }

                break;
            case 3:
            case 12:
            case 13:
            case 16:
            case 17:
            case 18:
            case 19:
            case 20:
            case 21:
            case 25:
            case 31:
            case 33:
            case 38:
            case 39:
            case 48:
            case 53:
            case 54:
            case 58:
            case 62:
            case 63:
            case 64:
            case 71:
            case 80:
            case 100:
            case 103:
            case 104:
            case 108:
            case 109:
            case 110:
            case 118:
            case 119:
            case 120:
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
                // Only type-4 and type-5 employees are considered in this group. Employees of any
                // other type are passed over without touching the tree.
                for (int i = 0; i < cnt; i++) {
                    ISolidObject[] objs = solidObjects[i].getEmployeeObjects();
                    int empCnt2 = objs == null ? 0 : objs.length;
                    if (i < childCnt) {
                        JalsaLioNode node = (JalsaLioNode) getChildAt(i);
                        node.bindObject(solidObjects[i], 0);
                        int k = 0;
                        for (int j = 0; j < empCnt2; j++) {
                            int type = objs[j].getJalsaLio_NodeType();
                            boolean isContent = type == 5;
                            // A type-5 search ignores k and scans the whole child list. A type-4
                            // search starts at k.
                            if (type == 4 || isContent) {
                                int index = findNodeTypeIndex(node, type, isContent ? 0 : k);
                                JalsaLioNode child = (index == -1) ? null :
                                        (JalsaLioNode) node.getChildAt(index);
                                if (child == null) {
                                    child = new JalsaLioNode(mode, objs[j], false, 1);
                                    node.insert(child, k);
                                }
                                child.bindObject(objs[j], 1);
                                k = index >= 0 ? index + 1 : k + 1;
                            }
                        }
                    } else {
                        // A new top node gets nodes only for its type-4 employees. Type-5
                        // employees get none here.
                        JalsaLioNode node = new JalsaLioNode(mode,
                                solidObjects[i], true, 0, false);
                        add(node);
                        insert(node, i);
                        node.bindObject(solidObjects[i], 0);
                        for (int j = 0; j < empCnt2; j++) {
                            if (objs[j].getJalsaLio_NodeType() == 4) {
                                JalsaLioNode child = new JalsaLioNode(mode, objs[j], false, 1);
                                node.add(child);
                                child.bindObject(objs[j], 1);
                            }
                        }
                    }
                }
                break;
            case 4:
            case 8:
            case 35:
            case 47:
            case 99:
                // Each top node is reused or appended unflagged. updateChildNodes, without
                // assistants, then realigns its employees by node type.
                for (int i = 0; i < cnt; i++) {
                    JalsaLioNode child;
                    if (i < childCnt) {
                        child = (JalsaLioNode) getChildAt(i);
                    } else {
                        child = new JalsaLioNode(mode, solidObjects[i], false, 0, false);
                        add(child);
                    }
                    updateChildNodes(solidObjects[i], 0, child, false);
                }
                break;
            case 22:
            case 29:
            case 52:
            case 57:
            case 82:
            case 85:
            case 114:
                // Top nodes are reused or appended by index. Their employees are matched by node
                // type from cursor k.
                for (int i = 0; i < cnt; i++) {
                    ISolidObject[] objs = solidObjects[i].getEmployeeObjects();
                    int empCnt2 = objs == null ? 0 : objs.length;
                    JalsaLioNode child;
                    if (i < childCnt) {
                        child = (JalsaLioNode) getChildAt(i);
                    } else {
                        child = new JalsaLioNode(mode, solidObjects[i], false, 0, false);
                        add(child);
                    }
                    child.bindObject(solidObjects[i], 0);
                    int k = 0;
                    for (int j = 0; j < empCnt2; j++) {
                        int type = objs[j].getJalsaLio_NodeType();
                        ISolidObject[] chdObjs = objs[j].getEmployeeObjects();

                        // An employee found by type is rebound together with its level-2 children.
                        // An employee not found is inserted at k with fresh level-2 children.
                        int index = findNodeTypeIndex(child, type, k);
                        int empCnt3 = chdObjs == null ? 0 : chdObjs.length;
                        JalsaLioNode emp = (index == -1) ? null :
                                (JalsaLioNode) child.getChildAt(index);
                        if (emp != null) {
                            emp.bindObject(objs[j], 1);
                            for (int n = 0; n < empCnt3; n++) {
                                // Level-2 nodes are appended while the level-1 node is empty.
                                // Otherwise each is looked up by node type starting at its own
                                // index n, and appended when not found.
                                int empChildCnt = emp.getChildCount();
                                JalsaLioNode ect;
                                if (empChildCnt == 0) {
                                    ect = new JalsaLioNode(mode, chdObjs[n], false, 2);
                                    emp.add(ect);
                                } else {
                                    int index1 = findNodeTypeIndex(emp, chdObjs[n].getNodeType(), n);
                                    ect = (index1 == -1) ? null :
                                            (JalsaLioNode) emp.getChildAt(index1);
                                    if (ect == null) {
                                        ect = new JalsaLioNode(mode, chdObjs[n], false, 2);
                                        emp.add(ect);
                                    }
                                }
                                ect.bindObject(chdObjs[n], 2);
                            }
                        } else {

                            // A new level-1 node is flagged only for type 4, and is inserted at k
                            // with all its level-2 children.
                            if (type == 4) {
                                emp = new JalsaLioNode(mode, objs[j], true, 1);
                            } else {
                                emp = new JalsaLioNode(mode, objs[j], false, 1);
                            }

                            child.insert(emp, k);
                            emp.bindObject(objs[j], 1);

                            for (int n = 0; n < empCnt3; n++) {
                                JalsaLioNode ect = new JalsaLioNode(mode, chdObjs[n], false, 2);
                                emp.add(ect);
                                ect.bindObject(chdObjs[n], 2);
                            }
                        }

                        // k follows the match index, as in the earlier groups.
                        k = index >= 0 ? index + 1 : k + 1;
                    }
                }

                break;
            case 34:
            case 36:
            case 88:
            case 89:
            case 90:
            case 91:
            case 92:
            case 94:
            case 95:
            case 96: {
                // updateSubtreeDefault is updateSubtree without the duty step, so no duty node is
                // matched or added here, even for layout 89.
                boolean isAssis = stype >= 88;
                boolean isSSC = stype == 91 || stype == 90;
                for (int i = 0; i < cnt; i++) {
                    JalsaLioNode child;
                    if (i < childCnt) {
                        child = (JalsaLioNode) getChildAt(i);
                    } else {
                        child = new JalsaLioNode(mode, solidObjects[i], true, 0, false);
                        add(child);
                    }
                    // Each top subtree is realigned with the layout's isAssis and isSSC link
                    // flags.
                    updateSubtreeDefault(solidObjects[i], 0, child, isAssis, isSSC);
                }
                break;
            }
            case 83:
            case 84:
            case 87:
            case 107: {
                boolean twoLevels = stype == 87;
                for (int i = 0; i < cnt; i++) {
                    ISolidObject[] objs = solidObjects[i].getEmployeeObjects();
                    int empCnt2 = objs == null ? 0 : objs.length;
                    JalsaLioNode node;
                    if (i < childCnt) {
                        node = (JalsaLioNode) getChildAt(i);
                    } else {
                        node = new JalsaLioNode(mode, solidObjects[i], false, 0, false);
                        add(node);
                    }
                    node.bindObject(solidObjects[i], 0);
                    int k = 0;
                    for (int j = 0; j < empCnt2; j++) {
                        // Type-5 employees are skipped. Every other employee is matched together
                        // with its link, exactly as in updateNodes.
                        if (objs[j].getJalsaLio_NodeType() != 5) {
                            ISolidObject containObj = JalsaLioLayout2.findChildByTarget(
                                    shape, objs[j], false, false);
                            int len2 = containObj == null ? 0 : 1;
                            JalsaLioNode contain = null;
                            JalsaLioNode child = null;
                            if (containObj == null) {
                                System.out.println("type=" + stype
                                        + " updatedefault  getConnectObject is null!");
                            }

                            if (k + len2 <= node.getChildCount()) {
                                int index = findNodeTypeIndex(node, objs[j].getJalsaLio_NodeType(), k);
                                child = (index == -1) ? null :
                                        (JalsaLioNode) node.getChildAt(index);
                                if (child != null && objs[j].getJalsaLio_NodeType() == 4) {
                                    k = index >= 0 ? index : k;
                                }

                                if (containObj != null) {
                                    int index2 = findNodeTypeIndex(node, containObj.getJalsaLio_NodeType(), k + len2);
                                    contain = (index2 == -1) ? null :
                                            (JalsaLioNode) node.getChildAt(index2);
                                }
                            }

                            if (child == null) {
                                child = new JalsaLioNode(mode, objs[j], false, 1);
                                node.insert(child, k);
                            }
                            if (containObj != null && contain == null) {
                                contain = new JalsaLioNode(mode, containObj, false, 1, true);
                                node.insert(contain, k + len2);
                            }

                            if (contain != null) {
                                contain.bindObject(containObj, 1);
                            }
                            child.bindObject(objs[j], 1);

                            ISolidObject[] objs1 = twoLevels ? objs[j].getEmployeeObjects() : null;
                            int cnt1 = objs1 == null ? 0 : objs1.length;
                            int sk1 = 0;
                            for (int n = 0; n < cnt1; n++) {
                                ISolidObject containObj1 = JalsaLioLayout2.findChildByTarget(
                                        shape, objs1[n], false, false);
                                int len3 = containObj1 == null ? 0 : 1;
                                JalsaLioNode contain1 = null;
                                JalsaLioNode child1 = null;
                                if (containObj1 == null) {
                                    System.out.println("type=" + stype
                                            + "  updatedefault getConnectObject is null!");
                                }

                                if (sk1 + len3 <= child.getChildCount()) {
                                    int index = findNodeTypeIndex(child, objs1[n].getJalsaLio_NodeType(), sk1);
                                    child1 = (index == -1) ? null :
                                            (JalsaLioNode) child.getChildAt(index);
                                    if (child1 != null && objs1[n].getJalsaLio_NodeType() == 4) {
                                        sk1 = index >= 0 ? index : sk1;
                                    }

                                    if (containObj1 != null) {
                                        int index2 = findNodeTypeIndex(child, containObj1.getJalsaLio_NodeType(),
                                                sk1 + len3);
                                        contain1 = (index2 == -1) ? null :
                                                (JalsaLioNode) child.getChildAt(index2);
                                    }
                                }

                                if (child1 == null) {
                                    child1 = new JalsaLioNode(mode, objs1[n], false, 2);
                                    child.insert(child1, sk1);
                                }
                                if (containObj1 != null && contain1 == null) {
                                    contain1 = new JalsaLioNode(mode, containObj1, false, 2, true);
                                    child.insert(contain1, sk1 + len3);
                                }

                                if (contain1 != null) {
                                    contain1.bindObject(containObj1, 2);
                                }

                                child1.bindObject(objs1[n], 2);

                                sk1 += len3 + 1;
                            }
                            k += len2 + 1;
                        }
                    }
                }
                break;
            }
            case 93:
            case 97:
                for (int i = 0; i < cnt; i++) {
                    JalsaLioNode child;
                    if (i < childCnt) {
                        child = (JalsaLioNode) getChildAt(i);
                    } else {
                        child = new JalsaLioNode(mode, solidObjects[i], true, 0, false);
                        add(child);
                    }
                    // The first employee is realigned through updateSubtreeDefault with isAssis
                    // true. The rest are rebound flat.
                    if (i == 0) {
                        updateSubtreeDefault(solidObjects[0], 0, child, true, false);
                    } else {
                        child.bindObject(solidObjects[i], 0);
                    }
                }
                break;
            case 121: {
                ISolidObject[] assistObjects = shape.getAssistObjects();
                // Up to five employee nodes carry an assistant node of type 5, paired by index i.
                int min = Math.min(5, assistObjects.length);
                for (int i = 0; i < cnt; i++) {
                    ISolidObject[] objs = solidObjects[i].getEmployeeObjects();
                    int empCnt2 = objs == null ? 0 : objs.length;
                    if (i < childCnt) {
                        JalsaLioNode node = (JalsaLioNode) getChildAt(i);
                        node.bindObject(solidObjects[i], 0);
                        if (i < min) {
                            // The assistant node is looked for anywhere in the node's children and
                            // inserted at the front when missing.
                            int index = findNodeTypeIndex(node, 5, 0);
                            JalsaLioNode first = (index == -1) ? null :
                                    (JalsaLioNode) node.getChildAt(index);
                            if (first == null) {
                                first = new JalsaLioNode(mode, assistObjects[i], false, 1);
                                node.insert(first, 0);
                            }
                            first.bindObject(assistObjects[i], 1);
                        }
                        int k = 0;
                        for (int j = 0; j < empCnt2; j++) {
                            int type = objs[j].getJalsaLio_NodeType();
                            boolean isContent = type == 5;
                            // Employees are then matched as in the 3, 12, ... group: only types 4
                            // and 5.
                            if (type == 4 || isContent) {
                                int index = findNodeTypeIndex(node, type, isContent ? 0 : k);
                                JalsaLioNode child = (index == -1) ? null :
                                        (JalsaLioNode) node.getChildAt(index);
                                if (child == null) {
                                    child = new JalsaLioNode(mode, objs[j], false, 1);
                                    node.insert(child, k);
                                }
                                child.bindObject(objs[j], 1);
                                k = index >= 0 ? index + 1 : k + 1;
                            }
                        }
                    } else {
                        JalsaLioNode node = new JalsaLioNode(mode,
                                solidObjects[i], true, 0, false);
                        add(node);
                        insert(node, i);
                        node.bindObject(solidObjects[i], 0);
                        for (int j = 0; j < empCnt2; j++) {
                            if (objs[j].getJalsaLio_NodeType() == 4) {
                                JalsaLioNode child = new JalsaLioNode(mode, objs[j], false, 1);
                                node.add(child);
                                child.bindObject(objs[j], 1);
                            }
                        }
                    }
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Linear scan from startIndex for the first child whose getNodeType equals type. Returns -1
     * when there is none, including when startIndex is at or past the child count. Example:
     * children of types 4, 5 and 4, searched for type 4 from index 1, give 2.
     */
    protected static int findNodeTypeIndex(JalsaLioNode parent, int type, int startIndex) {
        int chdCnt = parent.getChildCount();

        for (int i = startIndex; i < chdCnt; i++) {
            JalsaLioNode son = (JalsaLioNode) parent.getChildAt(i);
            if (type == son.getNodeType()) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Same cursor walk as updateSubtree, minus the duty slot: assistants from k 0, then each
     * employee with its link, recursing into type-4 employees.
     */
    private void updateSubtreeDefault(ISolidObject sa, int m, JalsaLioNode p,
            boolean isAssis, boolean isSSC) {
        p.bindObject(sa, m);

        int k = 0;
        ISolidObject[] contains = sa.getAssistObjects();
        int conCnt = contains == null ? 0 : contains.length;
        for (int i = 0; i < conCnt; i++) {
            JalsaLioNode node = null;
            if (k <= p.getChildCount()) {
                int index = findNodeTypeIndex(p, contains[i].getJalsaLio_NodeType(), k);
                node = (index == -1) ? null :
                        (JalsaLioNode) p.getChildAt(index);
                if (node != null) {
                    k = index >= 0 ? index : k;
                }
            }

            if (node == null) {
                node = new JalsaLioNode(mode, contains[i], false, m + 1);
                p.insert(node, k);
            }
            node.bindObject(contains[i], m + 1);
            k++;

        }

        ISolidObject[] objs = sa.getEmployeeObjects();
        int childCnt = objs == null ? 0 : objs.length;
        for (int j = 0; j < childCnt; j++) {
            ISolidObject obj = JalsaLioLayout2.findChildByTarget(shape, objs[j], isAssis, isSSC);
            int len3 = obj == null ? 0 : 1;
            JalsaLioNode obj1 = null;
            JalsaLioNode node = null;
            // Existing nodes are searched only when the employee and its link both fit from k.
            // Otherwise both are inserted fresh.
            if (k + len3 <= p.getChildCount()) {

                int index = findNodeTypeIndex(p, objs[j].getJalsaLio_NodeType(), k);
                node = (index == -1) ? null :
                        (JalsaLioNode) p.getChildAt(index);
                if (node != null && objs[j].getJalsaLio_NodeType() == 4) {
                    k = index >= 0 ? index : k;
                }

                if (obj != null) {
                    int index2 = findNodeTypeIndex(p, obj.getJalsaLio_NodeType(), k + len3);
                    obj1 = (index2 == -1) ? null :
                            (JalsaLioNode) p.getChildAt(index2);
                }
            }

            if (node == null) {
                node = new JalsaLioNode(mode, objs[j], false, m + 1);
                p.insert(node, k);
            }
            if (obj != null && obj1 == null) {
                obj1 = new JalsaLioNode(mode, obj, false, m + 1, true);
                p.insert(obj1, k + len3);
            }
            if (obj1 != null) {
                obj1.bindObject(obj, m + 1);
            }

            if (objs[j].getJalsaLio_NodeType() == 4) {

                updateSubtreeDefault(objs[j], m + 1, node, isAssis, isSSC);
            } else {
                node.bindObject(objs[j], m + 1);
            }
            k += len3 + 1;

        }

    }

    /**
     * Resets lastEmployeeCount to 0 only when the shape has no employees but the last sync counted
     * some. The child nodes are left untouched.
     */
    protected void clearIfEmpty() {
        ISolidObject[] employeeObjects = shape.getEmployeeObjects();
        if ((employeeObjects == null ? 0 : employeeObjects.length) == 0 && lastEmployeeCount > 0) {
            lastEmployeeCount = 0;
        }
    }

    // Builds one node per paragraph of the given text range, nesting them by paragraph level.
    protected void buildFromRange(int num, JalsaLioData data, int levelNum) {
        TextEditor editor = data.getEditor();
        DocumentModel mm = editor.getModel();
        // ordinal and end are offsets into the document model. The range is walked run by run,
        // starting at ordinal.
        long ordinal = data.getStartOffset();
        long end = data.getEndOffset();

        // A range that spans exactly one offset is treated as empty and leaves the existing
        // children untouched.
        if (ordinal == end - 1) {
            return;
        }

        CellFormat fn = mm.getEditor();
        long prevOffset = ordinal;
        // Existing children are dropped only once the range is known to hold content. The tree is
        // then rebuilt from scratch.
        removeAllChildren();
        CellCursor c3 = mm.createCursor(ordinal);
        CellCursor prev5 = c3;
        TextRun run = c3.getTextRun();
        int defaultval = LayoutRules.getNodeSlotCount(num, true);
        run.getEndPosition(mm);
        JalsaLioNode prevNode = null;
        int len = levelNum;
        int prevLen = levelNum;
        // nval holds the previous paragraph's raw level. -1 marks the first paragraph, which
        // always sits at depth levelNum.
        int nval = -1;
        while (c3 != null) {
            TextRun run1 = c3.getTextRun();
            if (run1 == null || c3.getOffset() >= end) {
                break;
            }

            int levelF = fn.getLevelF(run1);
            // Raw level is getLevelF when that is non-negative, otherwise one less than
            // getBorderStyleRef.
            int len5 = levelF >= 0 ? levelF : fn.getBorderStyleRef(run1) - 1;

            // Depth follows the change in raw level. The same level keeps the previous depth, a
            // drop lowers it by the same amount but not below 0, and any rise goes exactly one
            // deeper. With levelNum 0 and raw levels 0, 2, 1, the depths are 0, 1, 0.
            if (nval != -1) {
                if (len5 == nval) {
                    len = prevLen;
                } else if (len5 < nval) {
                    len = Math.max(0, prevLen - nval + len5);
                } else if (len5 > nval) {
                    len = prevLen + 1;
                }
            }
            // nextOffset ends this paragraph's run and becomes the next paragraph's start.
            long nextOffset = run1.getEndPosition(mm);
            // Nodes at or below the depth given by LayoutRules.getNodeSlotCount(num, true) are created
            // with the flag set. Depth here counts from levelNum.
            JalsaLioNode last = new JalsaLioNode(mode, null, len >= defaultval,
                    len);
            // Each node carries a clipboard copy of its own range, from prevOffset to nextOffset.
            last.setClipItem(ClipHelper.copy(editor,
                    new long[]{prevOffset, nextOffset}));
            // The node text is decoded from the same range, with length nextOffset - prevOffset.
            // It is set to null when nothing is decoded.
            DecodedText cs = BitMaskUtil.getText(mm, prevOffset, nextOffset - prevOffset);
            last.setText(cs == null ? null : cs.toString());

            // Placement rules. Depth levelNum goes directly under the root. Equal depth joins the
            // previous node's parent. A shallower depth climbs from that parent once per level of
            // difference. A deeper one becomes a child of the previous node.
            if (len == levelNum) {
                add(last);
            } else if (len == prevLen) {
                ((JalsaLioNode) prevNode.getParent()).add(last);
            } else if (len <= prevLen) {
                // Example with levelNum 0: previous depth 3, new depth 1. t starts at the previous
                // node's depth-2 parent and climbs twice to the depth-0 node, so the new node
                // lands at depth 1.
                JalsaLioNode t = (JalsaLioNode) prevNode.getParent();
                for (; prevLen > len; prevLen--) {
                    t = (JalsaLioNode) t.getParent();
                }
                t.add(last);
            } else {
                prevNode.add(last);
            }
            prevOffset = nextOffset;
            c3 = c3.next();
            // prev5 keeps the last non-null cursor, so it can still be released after the loop
            // ends on a null next().
            prev5 = c3 != null ? c3 : prev5;
            nval = len5;
            prevLen = len;
            prevNode = last;
        }

        // Only that last cursor is released.
        CellCursor.release(prev5);
        if (prevOffset >= end) {
            return;
        }
    }

    // Synchronizes the node tree with the shape's objects by matching column numbers.
    protected void syncNodes() {
        ISolidObject[] solidObjects = shape.getEmployeeObjects();
        int cnt = solidObjects == null ? 0 : solidObjects.length;
        int childCnt = getChildCount();
        // No employees clears the tree and the recorded count, regardless of layout type.
        if (cnt == 0) {
            removeAllChildren();
            lastEmployeeCount = 0;
            return;
        }
        int stype = shape.getJalsaLio_Type();

        switch (stype) {
            case 1:
            case 3:
            case 16:
            case 17:
            case 18:
            case 19:
            case 20:
            case 21:
            case 27:
            case 31:
            case 32:
            case 37:
            case 38:
            case 41:
            case 43:
            case 48:
            case 50:
            case 55:
            case 56:
            case 59:
            case 60:
            case 61:
            case 63:
            case 64:
            case 65:
            case 66:
            case 67:
            case 68:
            case 72:
            case 73:
            case 74:
            case 75:
            case 76:
            case 77:
            case 78:
            case 79:
            case 80:
            case 81:
            case 100:
            case 105:
            case 109:
            case 110:
            case 111:
            case 112:
            case 113:
            case 115:
            case 118:
            case 119:
            case 121:
            case 123:
            case 124:
            case 125:
            case 126:
            case 128:
            case 129:
            case 130:
            case 132:
            case 133:
            case 134: {
                // Shared matching loop: pos walks the existing children, i walks the employees,
                // and done counts employees that reached the rebind or create step. A child whose
                // column equals the employee's column is rebound in place, and all three counters
                // move on.
                int pos = 0;
                int done = 0;
                int i = 0;
                while (i < cnt) {
                    int columnNumber = solidObjects[i].getColumnNumber();
                    SolidContentInterface content = solidObjects[i].getDataByPointer();
                    // Only objects whose data is JalsaLioData get a node. All others are skipped
                    // without consuming a child position.
                    if (content != null && content instanceof JalsaLioData) {
                        // pCol is -1 once pos runs past the children, so a match is impossible and
                        // the employee falls through to creation.
                        JalsaLioNode node = pos < childCnt ? (JalsaLioNode) getChildAt(pos) : null;
                        int pCol = node == null ? -1 : node.getColumn();
                        if (columnNumber == pCol) {
                            node.bindObject2(solidObjects[i], true, 0);
                            i++;
                            done++;
                            pos++;
                            continue;
                        }
                        // The child at pos is dropped when its column occurs in no later employee,
                        // and the same employee is then compared with the next child. Example:
                        // children with columns 1, 2, 3 and employees with 1, 3. After 1 matches,
                        // child 2 is removed, and child 3 then matches.
                        if (pCol != -1 && childCnt > 0 && !hasColumnAfter(solidObjects, pCol, i + 1)) {
                            remove(pos);
                            childCnt--;
                            continue;
                        }
                        // A new node is created at pos when the root was empty, or when no later
                        // sibling shares the current child's column. Before that, a later sibling
                        // already carrying this employee's column is removed. Example: children 1,
                        // 3 and employees 1, 2, 3. Employee 2 gets a new node at index 1, and
                        // employee 3 then matches the old child.
                        if (childCnt == 0 || !hasSiblingWithColumn(node, pCol)) {
                            if (childCnt > 0) {
                                int index = findSiblingIndex(node, columnNumber);
                                if (index != -1) {
                                    remove(index);
                                    childCnt--;
                                }
                            }
                            JalsaLioNode created = new JalsaLioNode(mode, solidObjects[i], true, 0);
                            insert(created, pos);
                            created.bindObject2(solidObjects[i], true, 0);
                            childCnt++;
                            pos++;
                        }
                        i++;
                        done++;
                        continue;
                    }
                    i++;
                }
                // Trailing cleanup: when pos is short of the larger of the tracked and actual
                // child counts, max - done children are removed at index done. For example, done
                // 2, pos 2 and four children remove children 2 and 3.
                int max = Math.max(childCnt, getChildCount());
                if (pos < max) {
                    for (int m = done; m < max; m++) {
                        remove(done);
                    }
                }
                break;
            }
            case 2:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            case 23:
            case 24:
            case 25:
            case 26:
            case 28:
            case 30:
            case 33:
            case 39:
            case 40:
            case 42:
            case 44:
            case 45:
            case 46:
            case 49:
            case 51:
            case 52:
            case 54:
            case 58:
            case 62:
            case 69:
            case 86:
            case 98:
            case 101:
            case 106:
            case 108:
            case 116:
            case 117:
            case 120:
            case 122:
            case 127:
            case 131: {
                int pos = 0;
                int done = 0;
                int i = 0;
                // Here the walk stops at the first null employee entry, and employees without data
                // are skipped without taking a position.
                while (i < cnt && solidObjects[i] != null) {
                    int columnNumber = solidObjects[i].getColumnNumber();
                    if (solidObjects[i].getDataByPointer() == null) {
                        i++;
                        continue;
                    }
                    JalsaLioNode node = pos < childCnt ? (JalsaLioNode) getChildAt(pos) : null;
                    int pCol = node == null ? -1 : node.getColumn();
                    if (columnNumber == pCol) {
                        node.bindObject2(solidObjects[i], false, 0);
                        ISolidObject[] objs = solidObjects[i].getEmployeeObjects();
                        int objCnt = objs == null ? 0 : objs.length;
                        int count = 0;
                        for (int m = 0; m < objCnt; m++) {
                            // Only type-4 employees with data count as children. Surplus child
                            // nodes are trimmed from the end before the rest are rebound in order.
                            if (objs[m].getJalsaLio_NodeType() == 4
                                    && objs[m].getDataByPointer() != null) {
                                count++;
                            }
                        }
                        int nodeChildCnt = node.getChildCount();
                        for (int n = count; n < nodeChildCnt; n++) {
                            node.remove(count);
                        }
                        int k = 0;
                        for (int m = 0; m < objCnt; m++) {
                            if (objs[m].getJalsaLio_NodeType() == 4
                                    && objs[m].getDataByPointer() != null) {
                                JalsaLioNode chdNode;
                                if (k < node.getChildCount()) {
                                    chdNode = (JalsaLioNode) node.getChildAt(k);
                                } else {
                                    chdNode = new JalsaLioNode(mode, objs[m], true, 1);
                                    node.insert(chdNode, k);
                                }
                                chdNode.bindObject2(objs[m], true, 1);
                                k++;
                            }
                        }
                        // No qualifying employee leaves the node empty.
                        if (k == 0) {
                            node.removeAllChildren();
                        }
                        i++;
                        done++;
                        pos++;
                        continue;
                    }
                    if (pCol != -1 && childCnt > 0 && !hasColumnAfter(solidObjects, pCol, i + 1)) {
                        remove(pos);
                        childCnt--;
                        continue;
                    }
                    if (childCnt == 0 || !hasSiblingWithColumn(node, pCol)) {
                        if (childCnt > 0) {
                            int index = findSiblingIndex(node, columnNumber);
                            if (index != -1) {
                                remove(index);
                                childCnt--;
                            }
                        }
                        // A new parent is built with one flagged level-1 node for each type-4
                        // employee that has data.
                        ISolidObject[] objs = solidObjects[i].getEmployeeObjects();
                        int objCnt = objs == null ? 0 : objs.length;
                        JalsaLioNode created = new JalsaLioNode(mode, solidObjects[i], false, 0);
                        insert(created, pos);
                        created.bindObject2(solidObjects[i], false, 0);
                        int k = 0;
                        for (int m = 0; m < objCnt; m++) {
                            if (objs[m].getJalsaLio_NodeType() == 4
                                    && objs[m].getDataByPointer() != null) {
                                JalsaLioNode chdNode = new JalsaLioNode(mode, objs[m], true, 1);
                                created.insert(chdNode, k);
                                chdNode.bindObject2(objs[m], true, 1);
                                k++;
                            }
                        }
                        childCnt++;
                        pos++;
                    }
                    i++;
                    done++;
                }
                int max = Math.max(childCnt, getChildCount());
                if (pos < max) {
                    for (int m = done; m < max; m++) {
                        remove(done);
                    }
                }
                // Layout 98 releases every child from index 4 on in its first two top nodes. The
                // released nodes stay in the tree.
                if (done > 0 && stype == 98) {
                    releaseChildrenBeyond(stype, done, 2, 4);
                }
                break;
            }
            case 4:
            case 35:
            case 47:
            case 87:
            case 99: {
                // depth is 3 for layouts 4 and 87 and 2 for 35, 47 and 99. Only 47 is symmetric,
                // which keeps surplus children at the level just above the limit.
                int depth = stype != 4 && stype != 87 ? 2 : 3;
                boolean symmetric = stype == 47;
                int pos = 0;
                int done = 0;
                int i = 0;
                while (i < cnt) {
                    int columnNumber = solidObjects[i].getColumnNumber();
                    JalsaLioNode node = pos < childCnt ? (JalsaLioNode) getChildAt(pos) : null;
                    int pCol = node == null ? -1 : node.getColumn();
                    if (columnNumber == pCol) {
                        // On a match the whole subtree is realigned by updateNodeWithLimit instead
                        // of being rebound flat.
                        updateNodeWithLimit(solidObjects[i], 0, (JalsaLioNode) getChildAt(i), depth, symmetric);
                        i++;
                        done++;
                        pos++;
                        continue;
                    }
                    if (pCol != -1 && childCnt > 0 && !hasColumnAfter(solidObjects, pCol, i + 1)) {
                        remove(pos);
                        childCnt--;
                        continue;
                    }
                    if (childCnt == 0 || !hasSiblingWithColumn(node, pCol)) {
                        if (childCnt > 0) {
                            int index = findSiblingIndex(node, columnNumber);
                            if (index != -1) {
                                remove(index);
                                childCnt--;
                            }
                        }
                        JalsaLioNode created = new JalsaLioNode(mode, solidObjects[i], false, 0);
                        insert(created, pos);
                        updateNodeWithLimit(solidObjects[i], 0, created, depth, symmetric);
                        childCnt++;
                        pos++;
                    }
                    i++;
                    done++;
                }
                int max = Math.max(childCnt, getChildCount());
                if (pos < max) {
                    for (int m = done; m < max; m++) {
                        remove(done);
                    }
                }
                // Layout 87 releases, with their subtrees, the children of the first top node from
                // index 7 on. The break then ends the switch.
                if (done > 0 && stype == 87) {
                    JalsaLioNode first = (JalsaLioNode) getChildAt(0);
                    int firstCnt = first.getChildCount();
                    for (int m = 0; m < firstCnt; m++) {
                        JalsaLioNode child = (JalsaLioNode) first.getChildAt(m);
                        if (m >= 7) {
                            releaseNode(child);
                        }
                    }
                    break;
                }
                // Layout 99, in its first two top nodes: children at indices 0 to 4 stay but have
                // their own children released, while children from index 5 on are released whole.
                if (done > 0 && stype == 99) {
                    int min = Math.min(done, 2);
                    for (int m = 0; m < min; m++) {
                        JalsaLioNode top = (JalsaLioNode) getChildAt(m);
                        int topCnt = top.getChildCount();
                        for (int n = 0; n < topCnt; n++) {
                            JalsaLioNode child = (JalsaLioNode) top.getChildAt(n);
                            if (n < 5) {
                                int grandCnt = child.getChildCount();
                                for (int g = 0; g < grandCnt; g++) {
                                    releaseNode((JalsaLioNode) child.getChildAt(g));
                                }
                            } else {
                                releaseNode(child);
                            }
                        }
                    }
                }
                break;
            }
            case 22:
            case 29:
            case 57:
            case 82:
            case 83:
            case 84:
            case 85:
            case 107:
            case 114: {
                // These layouts always have a first top node. One is inserted for employee 0 when
                // the root is empty.
                if (childCnt < 1) {
                    insert(new JalsaLioNode(mode, solidObjects[0], false, 0), 0);
                    childCnt = 1;
                }
                // Every other top node present at this point is released before matching, though
                // it stays in the tree until the loop or cleanup removes it.
                for (int m = 1; m < childCnt; m++) {
                    releaseNode((JalsaLioNode) getChildAt(m));
                }
                int pos = 0;
                int done = 0;
                int i = 0;
                while (i < cnt) {
                    int columnNumber = solidObjects[i].getColumnNumber();
                    JalsaLioNode node = pos < childCnt ? (JalsaLioNode) getChildAt(pos) : null;
                    int pCol = node == null ? -1 : node.getColumn();
                    if (columnNumber == pCol) {
                        node.bindObject2(solidObjects[i], false, 0);
                        ISolidObject[] objs = solidObjects[i].getEmployeeObjects();
                        int objCnt = objs == null ? 0 : objs.length;
                        int k = 0;
                        for (int m = 0; m < objCnt; m++) {
                            if (objs[m].getJalsaLio_NodeType() == 4
                                    && objs[m].getDataByPointer() != null) {
                                JalsaLioNode chdNode;
                                if (k < node.getChildCount()) {
                                    chdNode = (JalsaLioNode) node.getChildAt(k);
                                } else {
                                    chdNode = new JalsaLioNode(mode, objs[m], true, 1);
                                    node.insert(chdNode, k);
                                }
                                chdNode.bindObject2(objs[m], true, 1);
                                k++;
                            }
                        }
                        // Here surplus level-1 nodes are trimmed after rebinding, from index k on.
                        // No qualifying employee empties the node.
                        if (k != 0) {
                            int extra = node.getChildCount() - k;
                            for (int n = 0; n < extra; n++) {
                                node.remove(k);
                            }
                        } else {
                            node.removeAllChildren();
                        }
                        i++;
                        done++;
                        pos++;
                        continue;
                    }
                    if (pCol != -1 && childCnt > 0 && !hasColumnAfter(solidObjects, pCol, i + 1)) {
                        remove(pos);
                        childCnt--;
                        continue;
                    }
                    if (childCnt == 0 || !hasSiblingWithColumn(node, pCol)) {
                        if (childCnt > 0) {
                            int index = findSiblingIndex(node, columnNumber);
                            if (index != -1) {
                                remove(index);
                                childCnt--;
                            }
                        }
                        ISolidObject[] objs = solidObjects[i].getEmployeeObjects();
                        int objCnt = objs == null ? 0 : objs.length;
                        JalsaLioNode created = new JalsaLioNode(mode, solidObjects[i], false, 0);
                        insert(created, pos);
                        created.bindObject2(solidObjects[i], false, 0);
                        int k = 0;
                        for (int m = 0; m < objCnt; m++) {
                            if (objs[m].getJalsaLio_NodeType() == 4
                                    && objs[m].getDataByPointer() != null) {
                                JalsaLioNode chdNode = new JalsaLioNode(mode, objs[m], true, 1);
                                created.insert(chdNode, k);
                                chdNode.bindObject2(objs[m], true, 1);
                                k++;
                            }
                        }
                        childCnt++;
                        pos++;
                    }
                    i++;
                    done++;
                }
                int max = Math.max(childCnt, getChildCount());
                if (pos < max) {
                    for (int m = done; m < max; m++) {
                        remove(done);
                    }
                }
                // Layout 114 releases children from index 4 on, in its first top node only.
                if (done > 0 && stype == 114) {
                    releaseChildrenBeyond(stype, done, 1, 4);
                }
                break;
            }
            case 34:
            case 36:
            case 88:
            case 89:
            case 90:
            case 91:
            case 92:
            case 94:
            case 95:
            case 96: {
                // Layout 34 cuts the tree at depth 1, so its level-1 nodes end as leaves. The
                // other types pass -1 and have no depth cut.
                int limit = stype == 34 ? 1 : -1;
                int pos = 0;
                int done = 0;
                int i = 0;
                while (i < cnt) {
                    int columnNumber = solidObjects[i].getColumnNumber();
                    JalsaLioNode node = pos < childCnt ? (JalsaLioNode) getChildAt(pos) : null;
                    int pCol = node == null ? -1 : node.getColumn();
                    if (columnNumber == pCol) {
                        updateNodeRecursive(solidObjects[i], 0, node, limit);
                        i++;
                        done++;
                        pos++;
                        continue;
                    }
                    if (pCol != -1 && childCnt > 0 && !hasColumnAfter(solidObjects, pCol, i + 1)) {
                        remove(pos);
                        childCnt--;
                        continue;
                    }
                    if (childCnt == 0 || !hasSiblingWithColumn(node, pCol)) {
                        if (childCnt > 0) {
                            int index = findSiblingIndex(node, columnNumber);
                            if (index != -1) {
                                remove(index);
                                childCnt--;
                            }
                        }
                        JalsaLioNode created = new JalsaLioNode(mode, solidObjects[i], false, 0);
                        insert(created, pos);
                        updateNodeRecursive(solidObjects[i], 0, created, limit);
                        childCnt++;
                        pos++;
                    }
                    i++;
                    done++;
                }
                int max = Math.max(childCnt, getChildCount());
                if (pos < max) {
                    for (int m = done; m < max; m++) {
                        remove(done);
                    }
                }
                break;
            }
            case 53: {
                int pos = 0;
                int done = 0;
                int i = 0;
                while (i < cnt) {
                    int columnNumber = solidObjects[i].getColumnNumber();
                    JalsaLioNode node = pos < childCnt ? (JalsaLioNode) getChildAt(pos) : null;
                    int pCol = node == null ? -1 : node.getColumn();
                    if (columnNumber == pCol) {
                        node.bindObject2(solidObjects[i], false, 0);
                        ISolidObject[] objs = solidObjects[i].getEmployeeObjects();
                        int objCnt = objs == null ? 0 : objs.length;
                        int count = 0;
                        for (int m = 0; m < objCnt; m++) {
                            // On a match, layout 53 counts every type-4 employee, with or without
                            // data, when trimming and rebinding. A newly created node below takes
                            // only those with data.
                            if (objs[m].getJalsaLio_NodeType() == 4) {
                                count++;
                            }
                        }
                        int nodeChildCnt = node.getChildCount();
                        for (int n = count; n < nodeChildCnt; n++) {
                            node.remove(count);
                        }
                        int k = 0;
                        for (int m = 0; m < objCnt; m++) {
                            if (objs[m].getJalsaLio_NodeType() == 4) {
                                JalsaLioNode chdNode;
                                if (k < node.getChildCount()) {
                                    chdNode = (JalsaLioNode) node.getChildAt(k);
                                } else {
                                    chdNode = new JalsaLioNode(mode, objs[m], true, 1);
                                    node.insert(chdNode, k);
                                }
                                chdNode.bindObject2(objs[m], true, 1);
                                k++;
                            }
                        }
                        if (k == 0) {
                            node.removeAllChildren();
                        }
                        i++;
                        done++;
                        pos++;
                        continue;
                    }
                    if (pCol != -1 && childCnt > 0 && !hasColumnAfter(solidObjects, pCol, i + 1)) {
                        remove(pos);
                        childCnt--;
                        continue;
                    }
                    if (childCnt == 0 || !hasSiblingWithColumn(node, pCol)) {
                        if (childCnt > 0) {
                            int index = findSiblingIndex(node, columnNumber);
                            if (index != -1) {
                                remove(index);
                                childCnt--;
                            }
                        }
                        ISolidObject[] objs = solidObjects[i].getEmployeeObjects();
                        int objCnt = objs == null ? 0 : objs.length;
                        JalsaLioNode created = new JalsaLioNode(mode, solidObjects[i], false, 0);
                        insert(created, pos);
                        created.bindObject2(solidObjects[i], false, 0);
                        int k = 0;
                        for (int m = 0; m < objCnt; m++) {
                            if (objs[m].getJalsaLio_NodeType() == 4
                                    && objs[m].getDataByPointer() != null) {
                                JalsaLioNode chdNode = new JalsaLioNode(mode, objs[m], true, 1);
                                created.insert(chdNode, k);
                                chdNode.bindObject2(objs[m], true, 1);
                                k++;
                            }
                        }
                        childCnt++;
                        pos++;
                    }
                    i++;
                    done++;
                }
                int max = Math.max(childCnt, getChildCount());
                if (pos < max) {
                    for (int m = done; m < max; m++) {
                        remove(done);
                    }
                }
                // Runs on every pass of layout 53. releaseChildrenBeyond does nothing when done is
                // 0.
                releaseChildrenBeyond(stype, done, 2, 4);
                break;
            }
            case 70:
            case 71:
            case 102:
            case 103:
            case 104: {
                int pos = 0;
                int done = 0;
                int i = 0;
                while (i < cnt) {
                    int columnNumber = solidObjects[i].getColumnNumber();
                    JalsaLioNode node = pos < childCnt ? (JalsaLioNode) getChildAt(pos) : null;
                    int pCol = node == null ? -1 : node.getColumn();
                    if (columnNumber == pCol) {
                        // Flat layouts: each matched or new node is bound flagged at level 0 and
                        // has no children.
                        node.bindObject2(solidObjects[i], true, 0);
                        i++;
                        done++;
                        pos++;
                        continue;
                    }
                    if (pCol != -1 && childCnt > 0 && !hasColumnAfter(solidObjects, pCol, i + 1)) {
                        remove(pos);
                        childCnt--;
                        continue;
                    }
                    if (childCnt == 0 || !hasSiblingWithColumn(node, pCol)) {
                        if (childCnt > 0) {
                            int index = findSiblingIndex(node, columnNumber);
                            if (index != -1) {
                                remove(index);
                                childCnt--;
                            }
                        }
                        JalsaLioNode created = new JalsaLioNode(mode, solidObjects[i], true, 0);
                        insert(created, pos);
                        created.bindObject2(solidObjects[i], true, 0);
                        childCnt++;
                        pos++;
                    }
                    i++;
                    done++;
                }
                int max = Math.max(childCnt, getChildCount());
                if (pos < max) {
                    for (int m = done; m < max; m++) {
                        remove(done);
                    }
                }
                break;
            }
            case 93:
            case 97: {
                int pos = 0;
                int done = 0;
                int i = 0;
                while (i < cnt) {
                    int columnNumber = solidObjects[i].getColumnNumber();
                    JalsaLioNode node = pos < childCnt ? (JalsaLioNode) getChildAt(pos) : null;
                    int pCol = node == null ? -1 : node.getColumn();
                    if (columnNumber == pCol) {
                        // Employee 0 is the only one realigned as a full subtree, without a depth
                        // cut. The others are flat flagged nodes.
                        if (i != 0) {
                            node.bindObject2(solidObjects[i], true, 0);
                        } else {
                            updateNodeRecursive(solidObjects[i], 0, node, -1);
                        }
                        i++;
                        done++;
                        pos++;
                        continue;
                    }
                    if (pCol != -1 && childCnt > 0 && !hasColumnAfter(solidObjects, pCol, i + 1)) {
                        remove(pos);
                        childCnt--;
                        continue;
                    }
                    if (childCnt == 0 || !hasSiblingWithColumn(node, pCol)) {
                        if (childCnt > 0) {
                            int index = findSiblingIndex(node, columnNumber);
                            if (index != -1) {
                                remove(index);
                                childCnt--;
                            }
                        }
                        // The first employee's new node is unflagged; every later one is flagged.
                        JalsaLioNode created = new JalsaLioNode(mode, solidObjects[i], i != 0, 0);
                        insert(created, pos);
                        if (i != 0) {
                            created.bindObject2(solidObjects[i], true, 0);
                        } else {
                            updateNodeRecursive(solidObjects[i], 0, created, -1);
                        }
                        childCnt++;
                        pos++;
                    }
                    i++;
                    done++;
                }
                int max = Math.max(childCnt, getChildCount());
                if (pos < max) {
                    for (int m = done; m < max; m++) {
                        remove(done);
                    }
                }
                break;
            }
            default:
                break;
        }

        // Stored after every non-empty pass, including layout types that fall through to default.
        lastEmployeeCount = cnt;
    }

    // Releases the children from index start on of the first topCount top-level nodes.
    private void releaseChildrenBeyond(int stype, int count, int topCount, int start) {
        // The count cap means that with count 1 and topCount 2 only the first top node is touched.
        // Released nodes stay attached to their parents.
        if (count > 0) {
            int min = Math.min(count, topCount);
            for (int i = 0; i < min; i++) {
                JalsaLioNode top = (JalsaLioNode) getChildAt(i);
                int childCount = top.getChildCount();
                for (int j = start; j < childCount; j++) {
                    releaseNode((JalsaLioNode) top.getChildAt(j));
                }
            }
        }
    }

    /**
     * Releases bottom-up: every descendant is released before the node itself. Nothing is detached
     * from its parent.
     */
    private void releaseNode(JalsaLioNode node) {
        int cnt = node.getChildCount();
        for (int i = 0; i < cnt; i++) {
            releaseNode((JalsaLioNode) node.getChildAt(i));
        }

        node.release();
    }

    /**
     * Realigns p with sa's type-4 employees that have data, matched in order. A non-negative limit
     * cuts the tree: a node at depth limit is emptied and bound with the flag set, so it ends as a
     * leaf. Limit -1 never cuts. Example with limit 1: the depth-0 node keeps children, and each
     * depth-1 child is bound flagged and emptied.
     */
    private void updateNodeRecursive(ISolidObject sa, int m, JalsaLioNode p, int limit) {
        boolean df = (limit < 0) ? false : (m == limit);

        // Children are cleared before binding, so a cut node carries none.
        if (df) {
            p.removeAllChildren();
        }

        p.bindObject2(sa, df, m);

        if (df) {
            return;
        }

        int k = 0;
        ISolidObject[] sas = sa.getEmployeeObjects();
        int cnt = sas == null ? 0 : sas.length;

        for (int i = 0; i < cnt; i++) {
            if (sas[i].getJalsaLio_NodeType() != 4
                    || sas[i].getDataByPointer() == null) {
                continue;
            }

            JalsaLioNode child;
            // k is the position among the qualifying employees, and children are reused in that
            // order. A missing one is inserted at k, flagged only when it sits at depth limit.
            if (k < p.getChildCount()) {
                child = (JalsaLioNode) p.getChildAt(k);

            } else {
                child = new JalsaLioNode(mode, sas[i]
                        , (limit < 0) ? false : (m + 1 == limit), m + 1);
                p.insert(child, k);
            }

            updateNodeRecursive(sas[i], m + 1, child, limit);

            ++k;
        }

        // Surplus children beyond k are removed after the loop. If no employee qualified, all
        // children are removed.
        if (k != 0) {
            int extra = p.getChildCount() - k;

            for (int i = 0; i < extra; i++) {
                p.remove(k);
            }
        } else {
            p.removeAllChildren();
        }
    }

    /**
     * Works like updateNodeRecursive, with two differences. For layout 87, a node at depth 2 is
     * bound and then left with whatever children it had. Trimming of surplus children also depends
     * on depth and symmetric.
     */
    private void updateNodeWithLimit(ISolidObject sa, int m, JalsaLioNode p, int limit, boolean symmetric) {
        boolean df = (limit < 0) ? false : (m == limit);
        if (df) {
            p.removeAllChildren();
        }
        // as is true only for layout 87 at depth 2. Such a node returns right after binding and is
        // never trimmed.
        boolean as = getJalsaLioType() == 87 && m == 2;

        p.bindObject2(sa, df, m);

        if (df || as) {
            return;
        }

        int k = 0;
        ISolidObject[] sas = sa.getEmployeeObjects();
        int cnt = sas == null ? 0 : sas.length;

        for (int i = 0; i < cnt; i++) {
            if (sas[i].getJalsaLio_NodeType() != 4
                    || sas[i].getDataByPointer() == null) {
                continue;
            }

            JalsaLioNode child;
            if (k < p.getChildCount()) {
                child = (JalsaLioNode) p.getChildAt(k);

            } else {
                child = new JalsaLioNode(mode, sas[i]
                        , (limit < 0) ? false : (m + 1 == limit), m + 1);
                p.insert(child, k);
            }

            updateNodeWithLimit(sas[i], m + 1, child, limit, symmetric);

            ++k;
        }

        // Surplus children are trimmed when there is no limit, above depth limit - 1, or at limit
        // - 1 when not symmetric. With limit 2 and symmetric (47), depth 0 trims but depth 1 keeps
        // extra children. With limit 3 and not symmetric (type 4), depths 0 to 2 all trim.
        if (k == 0) {
            p.removeAllChildren();
        } else if (limit < 0 || m < (limit - 1) || (m == limit - 1 && !symmetric)) {
            int extra = p.getChildCount() - k;

            for (int i = 0; i < extra; i++) {
                p.remove(k);
            }
        }
    }

    /**
     * Looks only at siblings after node, not before it. A null node gives false.
     */
    private boolean hasSiblingWithColumn(JalsaLioNode node, int column) {
        if (node == null) {
            return false;
        }

        JalsaLioNode sibling = node;
        while ((sibling = (JalsaLioNode) sibling.getNextSibling()) != null) {
            if (sibling != null && sibling.getColumn() == column) {
                return true;
            }
        }

        return false;
    }

    /**
     * Returns the parent index of the first later sibling carrying column, or -1. Earlier siblings
     * are never found.
     */
    private int findSiblingIndex(JalsaLioNode node, int column) {
        if (node == null) {
            return -1;
        }

        JalsaLioNode sibling = node;
        while ((sibling = (JalsaLioNode) sibling.getNextSibling()) != null) {
            if (sibling != null && sibling.getColumn() == column) {
                return sibling.getParent().getIndex(sibling);
            }
        }

        return -1;
    }

    /**
     * Scans the employees from index start on, skipping null entries. A start at or past the end
     * gives false.
     */
    private boolean hasColumnAfter(ISolidObject[] solidObjects, int column, int start) {
        int cnt = solidObjects.length;

        for (int i = start; i < cnt; i++) {
            if (solidObjects[i] != null && solidObjects[i].getColumnNumber() == column) {
                return true;
            }
        }

        return false;
    }

    /**
     * Removes only the first top-level child with sa's column. Deeper nodes and any further
     * matches are left.
     */
    protected void removeColumn(ISolidObject sa) {
        int childCnt = getChildCount();
        int pCol = sa.getColumnNumber();
        for (int i = 0; i < childCnt; i++) {
            if (pCol == ((JalsaLioNode) getChildAt(i)).getColumn()) {
                remove(i);
                break;
            }
        }
    }

    /**
     * Releases every top-level subtree through releaseNode. The children stay attached to the
     * root.
     */
    @Override
    public void release() {
        int cnt = getChildCount();
        for (int i = 0; i < cnt; i++) {
            releaseNode((JalsaLioNode) getChildAt(i));
        }
    }

    // Finds the node bound to the object's column at depth q.
    protected JalsaLioNode findNodeByColumn(ISolidObject sa, int q) {
        // With no employee array there is nothing to match, and null is returned whatever the tree
        // holds.
        if (shape.getEmployeeObjects() == null) {
            return null;
        }

        int type = shape.getJalsaLio_Type();
        int nodeCnt = getChildCount();
        // Nodes are matched by column number. q selects the depth to search where the layout has
        // more than one level.
        int column = sa.getColumnNumber();
        switch (type) {
            case 1:
            case 3:
            case 16:
            case 17:
            case 18:
            case 19:
            case 20:
            case 21:
            case 27:
            case 31:
            case 32:
            case 37:
            case 38:
            case 41:
            case 43:
            case 48:
            case 50:
            case 55:
            case 56:
            case 59:
            case 60:
            case 61:
            case 63:
            case 64:
            case 65:
            case 66:
            case 67:
            case 68:
            case 70:
            case 71:
            case 72:
            case 73:
            case 74:
            case 75:
            case 76:
            case 77:
            case 78:
            case 79:
            case 80:
            case 81:
            case 100:
            case 102:
            case 103:
            case 104:
            case 105:
            case 109:
            case 110:
            case 111:
            case 112:
            case 113:
            case 115:
            case 118:
            case 119:
            case 121:
            case 123:
            case 124:
            case 125:
            case 126:
            case 128:
            case 129:
            case 130:
            case 132:
            case 133:
            case 134:
                // Flat layouts: q is ignored and only top-level nodes are compared.
                for (int i = 0; i < nodeCnt; i++) {
                    JalsaLioNode cur = (JalsaLioNode) getChildAt(i);
                    if (column == cur.getColumn()) {
                        return cur;
                    }
                }
                return null;
            case 2:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            case 23:
            case 24:
            case 25:
            case 26:
            case 28:
            case 30:
            case 33:
            case 39:
            case 40:
            case 42:
            case 44:
            case 45:
            case 46:
            case 49:
            case 51:
            case 52:
            case 53:
            case 54:
            case 58:
            case 62:
            case 69:
            case 86:
            case 98:
            case 101:
            case 106:
            case 108:
            case 116:
            case 117:
            case 120:
            case 122:
            case 127:
            case 131:
                // Two-level layouts: q 0 compares top-level nodes. Any q of 1 or more compares
                // only their direct children, never the top nodes themselves.
                for (int i = 0; i < nodeCnt; i++) {
                    JalsaLioNode cur = (JalsaLioNode) getChildAt(i);
                    if (q == 0 && column == cur.getColumn()) {
                        return cur;
                    }
                    if (q >= 1) {
                        int csize = cur.getChildCount();
                        for (int j = 0; j < csize; j++) {
                            JalsaLioNode sub = (JalsaLioNode) cur.getChildAt(j);
                            if (column == sub.getColumn()) {
                                return sub;
                            }
                        }
                    }
                }
                return null;
            case 4:
            case 34:
            case 35:
            case 36:
            case 47:
            case 88:
            case 89:
            case 90:
            case 91:
            case 92:
            case 93:
            case 94:
            case 95:
            case 96:
            case 97:
            case 99:
                // Recursive layouts: findNodeRecursive compares only nodes at exactly depth q
                // under each top node, in depth-first order.
                for (int i = 0; i < nodeCnt; i++) {
                    JalsaLioNode node = findNodeRecursive(column, q, 0, (JalsaLioNode) getChildAt(i));
                    if (node != null) {
                        return node;
                    }
                }
                return null;
            case 22:
            case 29:
            case 57:
            case 82:
            case 83:
            case 84:
            case 85:
            case 87:
            case 107:
            case 114:
                // Three-level layouts: q 1 looks at level-1 nodes. q 2 also looks at level-2
                // nodes, but each level-1 node is compared before its own children, so a level-1
                // node with the column wins over a grandchild.
                for (int i = 0; i < nodeCnt; i++) {
                    JalsaLioNode cur = (JalsaLioNode) getChildAt(i);
                    if (q == 0 && column == cur.getColumn()) {
                        return cur;
                    }
                    if (q >= 1) {
                        int csize = cur.getChildCount();
                        for (int j = 0; j < csize; j++) {
                            JalsaLioNode sub = (JalsaLioNode) cur.getChildAt(j);
                            if (column == sub.getColumn()) {
                                return sub;
                            }
                            if (q == 2) {
                                int gsize = sub.getChildCount();
                                for (int n = 0; n < gsize; n++) {
                                    JalsaLioNode grand = (JalsaLioNode) sub.getChildAt(n);
                                    if (column == grand.getColumn()) {
                                        return grand;
                                    }
                                }
                            }
                        }
                    }
                }
                return null;
            default:
                return null;
        }
    }

    /**
     * k is the depth of p. Descent stops at depth q, so deeper nodes are never visited, and a q
     * below k returns null.
     */
    private JalsaLioNode findNodeRecursive(int column, int q, int k, JalsaLioNode p) {
        if (q == k && column == p.getColumn()) {
            return p;
        }
        if (q > k) {
            int cnt = p.getChildCount();
            for (int i = 0; i < cnt; i++) {
                JalsaLioNode node = findNodeRecursive(column, q, k + 1, (JalsaLioNode) p.getChildAt(i));
                if (node != null) {
                    return node;
                }
            }
            return null;
        }
        return null;
    }

    /**
     * Detaches every node. Each top subtree is emptied bottom-up, last child first, before the
     * root drops its own children. Nodes are not released here.
     */
    @Override
    public void removeAllNodes() {
        int cnt = getChildCount();
        for (int i = cnt - 1; i >= 0; i--) {
            clearNodeChildren((JalsaLioNode) getChildAt(i));
        }
        removeAllChildren();

    }

    /**
     * Post-order: grandchildren are removed before their parents are emptied.
     */
    private void clearNodeChildren(JalsaLioNode n) {
        int cnt = n.getChildCount();
        for (int i = cnt - 1; i >= 0; i--) {
            clearNodeChildren((JalsaLioNode) n.getChildAt(i));
        }
        n.removeAllChildren();
    }
}
