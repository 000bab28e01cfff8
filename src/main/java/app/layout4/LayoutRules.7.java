package app.layout4;

import game.commonkit.CellAttributes;
import game.commonkit.FillAttributes;
import emo.doors.AttrTable;
import emo.interfaces.graphics.IBaseShape;
import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.graphics.ShapeView;
import emo.interfaces.graphics.SolidContentInterface;
import emo.system.AppContext2;

import app.doc.util.TextEditor;
import app.attrs.AttributeSet2;
import app.attrs.CellFormat;
import app.shape.draw.ShapeUtil;
import sheet.edit.CompoundEdit;
import app.rich.text.data.JalsaLioData;
import app.doc.model.DocumentModel;
import app.shape.edit.ConnectorStateAction;
import shape.undo.ShapeTypeSwapAction;
import app.shape.ShapeObject;
import app.shape.JalsaLioShape;
import app.shape.connector.ConnectorShape2;
import app.tasks.handlers.base.AttributeTask;
import java.awt.image.BufferedImage;
import java.util.ArrayList;

public class LayoutRules {

    // Returns the index of the top-level employee whose subtree holds the
    // target node, or -1 when the target is not found for this layout type.
    protected static int findNodeIndex(JalsaLioShape groupShape, ISolidObject target) {
        ISolidObject[] children = groupShape.getEmployeeObjects();
        int count = (children == null) ? 0 : children.length;
        if (count < 1) return -1;

        // Only nodes of type 4 are looked up.
        int targetType = target.getJalsaLio_NodeType();
        if (targetType != 4) return -1;

        int subType = groupShape.getJalsaLio_Type();
        int targetColumn = groupShape.getColumnNumber();
        int cursorColumn = target.getLeader();
        int depth = 0;
        ISolidObject cursor = target.getLeaderObject();
        if (targetColumn != cursorColumn && cursor != null) {
            int column = cursorColumn;
            ISolidObject node = cursor;
            do {
                if (column == targetColumn)
                    break;
                node = node.getLeaderObject();
                column = (node == null) ? -1 : node.getColumnNumber();
                depth++;
            } while (column != -1);
        }

        // Layout types not listed in any case fall through and return -1.
        switch (subType) {
            // only the direct children are searched
            case 1: case 27: case 32: case 43: case 50:
            case 68: case 70: case 72: case 73: case 78: case 81:
            case 102: case 105: case 111: case 112: case 113: case 115:
                for (int index = 0; index < count; index++) {
                    if (target == children[index])
                        return index;
                }
                break;
            // Only the top-level employees and their own type-4 employees are searched, two levels
            // in all.
            case 2: case 5: case 6: case 7:
            case 9: case 10: case 14: case 40: case 69: case 101: case 110:
                for (int index = 0; index < count; index++) {
                    if (target == children[index])
                        return index;
                    ISolidObject[] deeper = children[index].getEmployeeObjects();
                    int deeperCount = (deeper == null) ? 0 : deeper.length;
                    for (int sub = 0; sub < deeperCount; sub++) {
                        int childType = deeper[sub].getJalsaLio_NodeType();
                        if (target == deeper[sub] && childType == 4)
                            return index;
                    }
                }
                break;
            // three levels of employees are searched
            case 3: case 11: case 12: case 13:
            case 15: case 16: case 17: case 18: case 19: case 20:
            case 21: case 22: case 23: case 24: case 25: case 26:
            case 28: case 30: case 31: case 33: case 37: case 38: case 39:
            case 41: case 42: case 44: case 45: case 46: case 48: case 49: case 51: case 52: case 53:
            case 55: case 56: case 58: case 59:
            case 60: case 61: case 62: case 63: case 64: case 65:
            case 66: case 67: case 71: case 74: case 75: case 76: case 77: case 79: case 80:
            case 86: case 98: case 100: case 103: case 104: case 106: case 108: case 109: case 116: case 117:
            case 118: case 119: case 120: case 121: case 122: case 123: case 124: case 125: case 126: case 127:
            case 128: case 129: case 130: case 131: case 132: case 133: case 134:
                for (int index = 0; index < count; index++) {
                    if (target == children[index])
                        return index;
                    ISolidObject[] level2 = children[index].getEmployeeObjects();
                    int level2Count = (level2 == null) ? 0 : level2.length;
                    for (int left = 0; left < level2Count; left++) {
                        if (target == level2[left])
                            return index;
                        ISolidObject[] level3 = level2[left].getEmployeeObjects();
                        int level3Count = (level3 == null) ? 0 : level3.length;
                        for (int right = 0; right < level3Count; right++) {
                            if (target == level3[right])
                                return index;
                        }
                    }
                }
                break;

            // The whole subtree is searched, following type-4 employees to any depth.
            case 4:
            case 8:
            case 35:
            case 47:
                for (int index = 0; index < count; index++) {
                    int found = findSubtreeIndexAlt(children[index], index, target);
                    if (found != -1)
                        return found;
                }
                break;
            // Same three-level search as the large group above, with no node-type filter at any
            // level.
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
                for (int index = 0; index < count; index++) {
                    if (target == children[index])
                        return index;
                    ISolidObject[] level2 = children[index].getEmployeeObjects();
                    int level2Count = (level2 == null) ? 0 : level2.length;
                    for (int left = 0; left < level2Count; left++) {
                        if (target == level2[left])
                            return index;
                        ISolidObject[] level3 = level2[left].getEmployeeObjects();
                        int level3Count = (level3 == null) ? 0 : level3.length;
                        for (int right = 0; right < level3Count; right++) {
                            if (target == level3[right])
                                return index;
                        }
                    }
                }
                break;

            // The whole subtree is searched through type-4 employees, as for types 4, 8, 35 and
            // 47.
            case 36:
            case 88:
            case 89:
            case 90:
            case 91:
            case 92:
            case 94:
            case 95:
            case 96:
                for (int index = 0; index < count; index++) {
                    int found = findSubtreeIndex(children[index], index, target);
                    if (found != -1)
                        return found;
                }
                break;
            // Same two-level search as types 2, 5, 6 and the rest of that group.
            case 54:
                for (int index = 0; index < count; index++) {
                    if (target == children[index])
                        return index;
                    ISolidObject[] deeper = children[index].getEmployeeObjects();
                    int deeperCount = (deeper == null) ? 0 : deeper.length;
                    for (int sub = 0; sub < deeperCount; sub++) {
                        int childType = deeper[sub].getJalsaLio_NodeType();
                        if (target == deeper[sub] && childType == 4)
                            return index;
                    }
                }
                break;
            case 93:
            case 97:
                // count is at least 1 here, since an empty block returned earlier, so the first
                // child is always searched as a whole type-4 subtree while the other children are
                // matched only by identity.
                if (count > 0) {
                    int found = findSubtreeIndex(children[0], 0, target);
                    if (found != -1)
                        return found;
                }
                for (int index = 1; index < count; index++) {
                    if (target == children[index])
                        return index;
                }
                break;
            // For each top-level node, its assistants are checked before its employees, and both
            // only one level down.
            case 99:
                for (int index = 0; index < count; index++) {
                    if (target == children[index])
                        return index;
                    ISolidObject[] assistants = children[index].getAssistObjects();
                    int assistantCount = (assistants == null) ? 0 : assistants.length;
                    for (int left = 0; left < assistantCount; left++) {
                        if (target == assistants[left])
                            return index;
                    }
                    ISolidObject[] level2 = children[index].getEmployeeObjects();
                    int level2Count = (level2 == null) ? 0 : level2.length;
                    for (int right = 0; right < level2Count; right++) {
                        if (target == level2[right])
                            return index;
                    }
                }
                break;
        }
        return -1;
    }

    // Returns top when the target lies in the node's subtree of type-4
    // employees, else -1.
    private static int findSubtreeIndex(ISolidObject node, int top, ISolidObject target) {
        if (target == node)
            return top;
        ISolidObject[] children = node.getEmployeeObjects();
        int count = (children == null) ? 0 : children.length;
        for (int index = 0; index < count; index++) {
            // A child of any other node type is skipped along with everything below it, so a
            // type-4 node that sits under a non-type-4 node is never found.
            if (children[index].getJalsaLio_NodeType() != 4)
                continue;
            int found = findSubtreeIndex(children[index], top, target);
            if (found != -1)
                return found;
        }
        return -1;
    }

    // Same search as findSubtreeIndex, used for layout types 4, 8, 35 and 47.
    private static int findSubtreeIndexAlt(ISolidObject node, int top, ISolidObject target) {
        if (target == node)
            return top;
        ISolidObject[] children = node.getEmployeeObjects();
        int count = (children == null) ? 0 : children.length;
        for (int index = 0; index < count; index++) {
            if (children[index].getJalsaLio_NodeType() != 4)
                continue;
            int found = findSubtreeIndexAlt(children[index], top, target);
            if (found != -1)
                return found;
        }
        return -1;
    }

    // True for the layout types that need special handling.
    public static boolean needsSpecialLayout(int subType) {
        switch (subType) {
            case 34:
            case 83:
            case 84:
            case 87:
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
            case 107:
                return true;
        }
        return false;
    }

    // Clears a node's jalsaLio node type. For a type-4 node the level
    // attribute of its text range is reset as well.
    public static void removeJalsaLioNode(ISolidObject target) {
        // This step runs before the node-type check, so it also happens for nodes whose type is
        // already negative.
        if (target.isJalsaLioCan() && target instanceof JalsaLioShape) {
            CommandRunner controller = CommandRunner.getInstance(target.getCellObjectSheet().getData().getAppContext());
            controller.collectNodes((JalsaLioShape) target);
        }
        // A negative type returns at once, so such a node gets no level reset and keeps its
        // current type.
        if (target.getJalsaLio_NodeType() < 0)
            return;
        if (target.getJalsaLio_NodeType() == 4) {
            SolidContentInterface binding = target.getDataByPointer();
            if (binding instanceof JalsaLioData) {
                JalsaLioData data = (JalsaLioData) binding;
                DocumentModel model = data.getBinding().getModel();
                long startRow = data.getStartRow();
                long endRow = data.getEndRow();
                CellFormat format = model.getCellFormat();
                AttributeSet2 attrs = new AttributeSet2();
                format.setLevelE(attrs, -1);
                // The reset covers endRow minus startRow rows from startRow, the same span that
                // the node's text occupies.
                model.applyAttributes(startRow, endRow - startRow, attrs);
            }
        }
        target.setJalsaLio_NodeType(-1);
    }

    // Writes the level and, when maxDepth is given, the length and fill
    // attributes of a single row.
    protected static void applyNodeAttributes(DocumentModel model, long row, int levelFloor, int maxDepth) {
        AttributeSet2 set = new AttributeSet2();
        CellFormat format = model.getCellFormat();
        // Passing -1 for either argument leaves that attribute out of the set, so only the other
        // one is written.
        if (levelFloor != -1) {
            format.setLevelF(set, levelFloor);
        }
        if (maxDepth != -1) {
            // With maxDepth 2, a row at level 3 gets the cached table length and fill type 0,
            // while a row at level 1 has both reset to -1. When levelFloor is -1 and maxDepth is
            // non-negative, the row is always reset.
            if (levelFloor >= maxDepth) {
                format.setLength(set, CommandRunner.cachedTableIndex(model));
                format.setFillType(set, (byte)0);
            }
            else {
                format.setLength(set, -1);
                format.setFillType(set, (byte)-1);
            }
        }
        model.applyAttributes(row, 1L, set);
    }

    // Clears the node's text range and sets the level attribute on its first
    // row, recording the change as a task.
    protected static void deleteNodeContent(ISolidObject editObject) {
        SolidContentInterface content = editObject.getDataByPointer();
        if (!(content instanceof JalsaLioData)) {
            return;
        }
        JalsaLioData data = (JalsaLioData) content;
        DocumentModel model = data.getBinding().getModel();
        long startRow = data.getStartRow();
        long endRow = data.getEndRow();
        long lines = endRow - startRow;
        // The clear spans endRow minus startRow rows, but level 1 is then set only on the first
        // row.
        model.clearRange(startRow, lines);
        CellFormat format = model.getCellFormat();
        AttributeSet2 set = new AttributeSet2();
        format.setLevelE(set, 1);
        // The task holds the same row, length and set as the apply below it.
        model.addTask(new AttributeTask(model, startRow, 1L, set, false));
        model.applyAttributes(startRow, 1L, set);
    }

    // Returns the display image of a shape's fill, or null when it holds no
    // image.
    protected static BufferedImage getFillImage(ISolidObject shape) {
        if (shape == null) {
            return null;
        }
        AttrTable table = shape.getCellObjectSheet().getData().getAttrTable();
        int row = shape.getFillAttRow();
        int index = shape.getPaintFillLib();
        int type = FillAttributes.getLevel(table, row, index);
        AppContext2 context = table.getContext().getAppContext();
        // Fill level 1 gives the cell image and level 3 gives the default image with rich-text and
        // text fallbacks; every other level returns null.
        if (type == 1) {
            return FillAttributes.getCellImage(table, row, index, context.getPalette(), ShapeUtil.getSelectionIndexes(context));
        }
        if (type == 3) {
            return FillAttributes.loadDefaultImage(context, table, row, index,
                    FillAttributes.getRichTextFallback(table, row, index),
                    FillAttributes.getTextFallback(table, row, index));
        }
        return null;
    }

    // Points a node at its leader and target, and connects a connector
    // shape's ends to them.
    public static final void setNodeLinks(ISolidObject currentShape, ISolidObject probeShape, ISolidObject targetSlot, CompoundEdit compoundEdit, boolean recordState) {
        if (currentShape == null) {
            return;
        }
        // recordState gates only this snapshot, which is added before the leader and target are
        // changed; the connector state below is recorded whenever compoundEdit is present,
        // whatever recordState says.
        if (compoundEdit != null && recordState) {
            compoundEdit.addEdit(new ShapeTypeSwapAction(currentShape));
        }
        if (probeShape != null) {
            currentShape.setLeader(probeShape.getColumnNumber());
        }
        if (targetSlot != null) {
            currentShape.setEmployeeTarget(targetSlot.getColumnNumber());
        }
        IBaseShape shape = currentShape.getShapeByPointer();
        // Shapes that are not connectors get only the column links.
        if (!(shape instanceof ConnectorShape2)) {
            return;
        }
        ConnectorShape2 line = (ConnectorShape2)shape;
        if (compoundEdit != null) {
            compoundEdit.addEdit(new ConnectorStateAction(new ISolidObject[]{currentShape}));
        }
        // A null probe or target leaves that end's link and connection unchanged.
        if (probeShape != null) {
            line.connectStart(currentShape, probeShape, false);
        }
        if (targetSlot != null) {
            line.connectEnd(currentShape, targetSlot, false);
        }
    }

    // Detaches a node's connector links and removes the object from its
    // block, recording the edit.
    protected static void removeNode(JalsaLioShape groupShape, ISolidObject node, CompoundEdit compoundEdit) {
        if (node == null) {
            return;
        }
        IBaseShape shape = node.getShapeByPointer();
        if (shape instanceof ConnectorShape2) {
            ConnectorShape2 line = (ConnectorShape2)shape;
            line.detachStart(node, null);
            line.detachEnd(node, null);
        }
        // Unlike the other helpers here, this one needs a non-null compoundEdit. For a connector,
        // both ends are detached before the node leaves the block.
        compoundEdit.addEdit(groupShape.removeObject(node, 0));
    }

    // Records the node's state and changes it to the given shape type, unless
    // its type was already changed and ignoreLevel is false.
    protected static void changeShapeType(CompoundEdit compoundEdit, ISolidObject node, int type, boolean ignoreLevel) {
        // Precedence groups this as null, or already changed and ignoreLevel false; passing
        // ignoreLevel as true changes the type again even when it was changed before.
        if (node == null || node.isChangeShapeTypeSM() && !ignoreLevel) {
            return;
        }
        if (compoundEdit != null) {
            compoundEdit.addEdit(new ShapeTypeSwapAction(node));
        }
        node.changeType(type, 3);
        node.setShapeTypeSM(type);
    }

    // Collects every reachable node of the block in depth-first order.
    public static ISolidObject[] collectAllNodes(JalsaLioShape groupShape) {
        ArrayList<ISolidObject> list = new ArrayList<ISolidObject>();
        ISolidObject[] children = groupShape.getEmployeeObjects();
        int length = (children == null) ? 0 : children.length;
        for (int index = 0; index < length; index++) {
            // The first null entry ends the scan, so top-level children after it are not
            // collected.
            if (children[index] == null)
                break;
            collectNodesRecursive(list, children[index]);
        }
        int size = list.size();
        // An empty result comes back as null, not as an empty array.
        if (size == 0)
            return null;
        return list.toArray(new ISolidObject[size]);
    }

    private static void collectNodesRecursive(ArrayList<ISolidObject> list, ISolidObject node) {
        // Each node is added before its descendants. With top-level children A and D, where A
        // holds type-4 employee B, the order is A, B, D. Top-level children are included whatever
        // their type; below them only type-4 employees are followed.
        list.add(node);
        ISolidObject[] children = node.getEmployeeObjects();
        int count = (children == null) ? 0 : children.length;
        for (int index = 0; index < count; index++) {
            int type = children[index].getJalsaLio_NodeType();
            if (type != 4)
                continue;
            collectNodesRecursive(list, children[index]);
        }
    }

    public static boolean[] getNodeFlags(TextEditor context, IShapeMediator contentProvider, JalsaLioShape groupShape, ISolidObject editObject) {
        if (contentProvider == null || groupShape == null) {
            return null;
        }
        // The view is asked only when no edit object was passed and a context exists, and its
        // object is used only while it is in editing state.
        if (editObject == null && context != null) {
            ShapeView shapeView = contentProvider != null ? contentProvider.getView(context) : null;
            editObject = shapeView != null && shapeView.isEditing() ? shapeView.getEditObject() : null;
        }
        boolean[] flags = null;
        if (editObject != null && groupShape.isJalsaLio() && editObject instanceof ShapeObject && editObject.isJalsaLio()) {
            ShapeObject shape = (ShapeObject)editObject;
            JalsaLioLayoutHelper helper = new JalsaLioLayoutHelper(groupShape);
            // This runs before the path is resolved.
            updateSequenceFlag(shape);
            int[] path = helper.findObjectPath(shape);
            if (path != null) {
                // flags[0] holds the path match against type 4 and flags[1] whether the shape is
                // flipped; null is returned when no path is found.
                flags = new boolean[2];
                flags[0] = helper.matchesPath(path[0], path[1], path[2], path[3], 4, shape);
                flags[1] = shape.isFlipped();
            }
        }
        return flags;
    }

    // Re-resolves and stores a node's text attribute index from its current path.
    public static void refreshNodeTextAttr(TextEditor context, IShapeMediator contentProvider, JalsaLioShape groupShape, ISolidObject editObject) {
        if (contentProvider == null || groupShape == null) {
            return;
        }
        if (editObject == null) {
            ShapeView shapeView = contentProvider != null ? contentProvider.getView(context) : null;
            editObject = shapeView != null && shapeView.isEditing() ? shapeView.getEditObject() : null;
        }
        if (editObject != null) {
            if (groupShape.isJalsaLio() && editObject instanceof ShapeObject && editObject.isJalsaLio()) {
                ShapeObject shape = (ShapeObject)editObject;
                updateSequenceFlag(shape);
                JalsaLioLayoutHelper helper = new JalsaLioLayoutHelper(groupShape);
                int[] path = helper.findObjectPath(editObject);
                int attrRow = helper.findTextAttIndex(path[0], path[1], path[3], shape.isFlipped() || shape.isReversed());
                // -1 means no attribute index matched, so the stored index and the binding are
                // left as they are.
                if (attrRow != -1) {
                    int row = CellAttributes.setIndex(shape.getShareAttLib(), shape.getTextAttRow(), shape.getTextAttLib(), attrRow);
                    shape.setTextAttLib(row);
                    JalsaLioData binding = (JalsaLioData) shape.getDataByPointer();
                    // The binding is refreshed only after the new index has been stored.
                    binding.refresh();
                }
            }
        }
    }

    // Re-runs the layout from the shape's resolved path.
    public static void layoutNodeShape(TextEditor context, IShapeMediator contentProvider, JalsaLioShape groupShape, ISolidObject editObject) {
        if (contentProvider == null || groupShape == null) {
            return;
        }
        if (editObject == null) {
            ShapeView shapeView = contentProvider != null ? contentProvider.getView(context) : null;
            editObject = shapeView != null && shapeView.isEditing() ? shapeView.getEditObject() : null;
        }
        if (editObject != null) {
            if (groupShape.isJalsaLio() && editObject instanceof ShapeObject && editObject.isJalsaLio()) {
                ShapeObject shape = (ShapeObject)editObject;
                JalsaLioLayoutHelper helper = new JalsaLioLayoutHelper(groupShape);
                int[] path = helper.findObjectPath(editObject);
                // Without a path the layout is not re-run.
                if (path == null) {
                    return;
                }
                LayoutRules.layoutTracked(shape, 0, helper, path[3], path[0], path[1], path[2], contentProvider, null, true);
            }
        }
    }

    // True when the employee count exceeds the minimum for the layout type:
    // 3 for type 4, 1 for types 29, 84 and 85, and 0 for all others.
    public static boolean hasEnoughChildren(int subType, int employeeCount) {
        // Type 4 with 3 employees returns false and with 4 returns true; types 29, 84 and 85 need
        // at least 2; every other type needs at least 1.
        switch (subType) {
            case 29:
            case 84:
            case 85:
                if (employeeCount > 1) {
                    return true;
                }
                return false;
            case 4:
                if (employeeCount > 3) {
                    return true;
                }
                return false;
        }
        if (employeeCount > 0) {
            return true;
        }
        return false;
    }
}
