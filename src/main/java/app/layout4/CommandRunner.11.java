package app.layout4;

import emo.doors.DoorData;
import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.graphics.ISolidObject;
import sheet.edit.CompoundEdit;
import app.shape.edit.BarcodeEditCommand;
import app.shape.edit.ShapeTransforms;
import app.shape.connector.PresetShape;
import app.shape.JalsaLioShape;
import app.shape.ShapeObject;
import shape.undo.ShapeTypeSwapAction;

public class CommandRunner implements ShapeInteractionListener, ShapeHandler, Runnable {

    /**
     * The mediator supplies the master libs, handles selection, and is passed to every ShapeObject
     * built here.
     */
    private IShapeMediator mediator;
    private ISolidObject target;

    // ========= insertNode ========================================================================

    protected boolean insertNode(JalsaLioShape shape, ISolidObject object, boolean atFront,
                                 BarcodeEditCommand edit, int insertMode, ISolidObject template) {
        // Adds one node next to object, or next to a branch of the shape when object is the shape
        // itself, and records the changes in edit. It returns false only when the layout rule
        // rejects the position. Column numbers serve as node ids throughout: leader and employee
        // lists hold them.
        int type = shape.getJalsaLio_Type();
        int rootCol = shape.getColumnNumber();
        int leaderCol = object.getLeader();
        int ownCol = object.getColumnNumber();

        if (ownCol == rootCol) {
            // Inserting on the root itself: pick the branch the new node goes next to
            ISolidObject[] layers = LeaderResolver.filterJalsaLioNodes(shape.getEmployeeObjects());
            if (atFront) {
                object = layers[0];
            } else if (type == 86) {
                // first empty branch among the first four
                int scanLimit = Math.min(4, layers.length);
                // If none of the first four branches is empty, object stays the shape itself, and
                // ownCol below becomes rootCol.
                for (int i = 0; i < scanLimit; i++) {
                    if (layers[i].getEmployeeCount() == 0) {
                        object = layers[i];
                        break;
                    }
                }
            } else if (type == 36) {
                object = layers[0];
            } else {
                // By default the new node goes next to the last branch. The filtered branch list
                // must not be empty on any of these paths.
                object = layers[layers.length - 1];
            }
            // After a branch is chosen, the shape is that branch's leader.
            leaderCol = rootCol;
            ownCol = object.getColumnNumber();
        }
        // insertMode 1 and 3 keep the style of the object. They also make types 9 and 10 clone the
        // object's first child, and let type 110 retype the new node.
        boolean dirKeepCol = insertMode == 1 || insertMode == 3;
        int level = 0;
        ISolidObject leaderObj = object.getLeaderObject();

        // Walk up to the root, counting the levels
        ISolidObject prevLeader = null;
        if (rootCol != leaderCol) {
            int curCol = leaderCol;
            ISolidObject cur = leaderObj;
            // level counts the steps from the object's leader up to the root, and prevLeader ends
            // as the ancestor just below the root. For root, A, B, object: cur starts at B, then A
            // (level 1), then root (level 2), leaving prevLeader as A. Every leader chain must
            // reach the root.
            while (curCol != rootCol) {
                prevLeader = cur;
                cur = cur.getLeaderObject();
                curCol = cur.getColumnNumber();
                level++;
            }
        }

        ISolidObject[] employeeObjects = leaderObj.getEmployeeObjects();
        ISolidObject[] siblings = LeaderResolver.filterJalsaLioNodes(employeeObjects);
        // count holds only the filtered nodes, while childCount holds every employee id, so the
        // two can differ.
        int count = siblings == null ? 0 : siblings.length;
        int leaderIdx = -1;
        // leaderIdx stays -1 if the object is not among the filtered siblings.
        for (int i = 0; i < count; i++) {
            if (ownCol == siblings[i].getColumnNumber()) {
                leaderIdx = i;
                break;
            }
        }

        int[] employeeIds = leaderObj.getEmployee();
        int childCount = employeeIds == null ? 0 : employeeIds.length;
        int topIndex = leaderIdx;
        int[] topEmployee = shape.getEmployee();
        int topCount = topEmployee.length;
        // topIndex is the place of the top-level branch in the shape's employee list. At level 0
        // there is no such ancestor, and it stays equal to the object's index.
        if (prevLeader != null) {
            for (int i = 0; i < topCount; i++) {
                if (prevLeader.getColumnNumber() == topEmployee[i]) {
                    topIndex = i;
                    break;
                }
            }
        }
        // The layout rule check sees the object's own index, before leaderIdx becomes the
        // insertion position. insertMode 2 skips it, and so does a top-level insert with
        // insertMode 1 or 3. Returning false here leaves the diagram and edit untouched, because
        // nothing has been created yet.
        if (insertMode != 2 && (level != 0 || !dirKeepCol)
                && !LeaderResolver.isAllowedByTypeRule(type, level, leaderIdx, count, topIndex, topCount, 1)) {
            return false;
        }
        // leaderIdx becomes the insertion position. In front, the new node takes the object's
        // index; otherwise it goes right after it. Object at index 2 gives 2 or 3.
        if (!atFront) {
            leaderIdx++;
        }

        DoorData sheet = shape.getCellObjectSheet();
        int[] masterLibs = mediator.getActiveMasterLibs();

        // The style source is the explicit template if one is given, else the object itself for
        // insertMode 1 or 3, else none. With no source, each case builds a fresh ShapeObject. The
        // clone is made once and used by at most one case below.
        ISolidObject styleTemplate = template != null ? template : dirKeepCol ? object : null;
        ISolidObject clone = styleTemplate != null
                ? (ISolidObject) ((ShapeObject) styleTemplate)
                .clone(styleTemplate.getCellObjectSheet(), styleTemplate.getCellObjectSheet(), 536870912, false) : null;
        if (clone != null) {
            // The clone keeps only geometry and style here; its attributes are cleared before it
            // is placed.
            LeaderResolver.clearAllAttrs(clone);
        }

        // The new list is always one longer than the leader's current ids. Only type 105 below may
        // replace it with a list of another size.
        int[] newArr = new int[employeeIds.length + 1];
        // The child type is chosen for the list length after the insert, not before it.
        int layoutType = ActionTarget.getChildShapeType(type, leaderIdx, level, newArr.length);
        // Every case that places the clone also retypes it to layoutType, because the template's
        // type belongs to the template's position.
        boolean templateShape = clone != null;

        // Layouts with a fixed number of slots: fill an empty slot instead of growing
        if (type == 113 || type == 115 || type == 105 || type == 98 && level == 0
                || type == 114 && level == 1) {
            // limit is the slot count and is never below the current child count: 2 for type 98
            // and 4 for the rest. For type 105 it steps with the child count: 1 child gives 1, 3
            // give 4, 6 give 9 and 12 give 12.
            int limit = Math.max(childCount, type == 98 ? 2 : 4);
            if (type == 105) {
                limit = Math.max(childCount, childCount > 4 ? 9 : childCount > 1 ? 4 : 1);
            }
            // A free slot exists while there are fewer filtered nodes than slots.
            // employeeObjects[count] is taken as that free slot, so the filtered nodes must come
            // first in the employee list.
            if (count < limit) {
                ISolidObject slotNode = employeeObjects[count];
                // When inserting before the end, the ids from leaderIdx up to count move one place
                // right over the slot, and the ids after the slot stay put. For example, ids [a,
                // b, c, S] with count 3 and leaderIdx 1 become [a, new, b, c].
                if (count > leaderIdx) {
                    int[] slots = new int[limit];
                    int shift = count - leaderIdx;
                    System.arraycopy(employeeIds, 0, slots, 0, leaderIdx);
                    System.arraycopy(employeeIds, count + 1, slots, count + 1, employeeIds.length - count - 1);
                    System.arraycopy(employeeIds, leaderIdx, slots, leaderIdx + 1, shift);
                    slotNode = templateShape ? clone
                            : new ShapeObject(sheet, 7, employeeObjects[count].getShapeType(), masterLibs, mediator,
                            0);
                    // The new node goes shift layers below the slot, in front of the nodes it now
                    // precedes, and it takes over the slot's leader.
                    placeObject(shape, slotNode, shape.getLayer(employeeObjects[count]) - shift, edit);
                    slots[leaderIdx] = slotNode.getColumnNumber();
                    slotNode.setLeader(employeeObjects[count].getLeader());
                    if (templateShape) {
                        slotNode.changeType(layoutType);
                        slotNode.setShapeTypeSM(layoutType);
                    }
                    finishClone(shape, edit, clone);
                    setEmployeeLinks(edit, leaderObj, slots);
                    // The slot object is removed only after the leader's id list has been
                    // rewritten without it.
                    edit.addEdit(shape.removeObject(employeeObjects[count], 0));
                    mediator.select(slotNode, true, false, false);
                } else {
                    // Appending into the first free slot reuses the slot object itself, so only a
                    // text edit is started on it.
                    beginTextEdit(slotNode, edit, false);
                }
                applyJalsaLioChange(type, slotNode, count, level);
                return true;
            }
        }
        // Type 121 also grows the shape's assist list. A new assist goes in at leaderIdx, with
        // leaderIdx + 1 sub-objects under it; leaderIdx 2 gives 3. There is no return here, so
        // case 121 in the switch below still adds the main node. The assist list must already hold
        // an entry at leaderIdx.
        if (type == 121 && (leaderIdx < 4 || leaderIdx == 4 && atFront)) {
            int subCount = leaderIdx + 1;
            ISolidObject[] assists = shape.getAssistObjects();
            int assistCount = assists == null ? 0 : assists.length;
            int[] oldAssist = shape.getAssist();
            int[] newAssist = new int[assistCount + 1];
            System.arraycopy(oldAssist, 0, newAssist, 0, leaderIdx);
            System.arraycopy(oldAssist, leaderIdx, newAssist, subCount, assistCount - leaderIdx);
            int assistLayer = shape.getLayer(assists[leaderIdx]);
            ISolidObject assistNode = new ShapeObject(sheet, 1, 1, masterLibs, mediator, 0);
            insertObjectAt(shape, assistNode, assistLayer, edit, 5);
            assistNode.setLeader(rootCol);
            newAssist[leaderIdx] = assistNode.getColumnNumber();
            int[] subIds = new int[subCount];
            for (int i = 0; i < subCount; i++) {
                ISolidObject sub = new ShapeObject(sheet, 1, 3, masterLibs, mediator, 0);
                insertObjectAt(shape, sub, assistLayer + 1 + i, edit, 7);
                subIds[i] = sub.getColumnNumber();
                sub.setLeader(newAssist[leaderIdx]);
            }
            setEmployeeLinks(edit, assistNode, subIds);
            linkLeaderToChildren(edit, shape, newAssist);
        }

        int layer = shape.getLayer(object);
        // -1 marks an append after the last top-level child. Every offset below keeps -1 as -1
        // instead of shifting it, so the placement helpers always receive the marker unchanged.
        int insertLayer = level == 0 && leaderIdx >= childCount ? -1 : layer;
        // employeeCount is how far some cases step back over the children of the node at
        // insertLayer, so the new node's own children land before that node's children.
        int employeeCount = object.getEmployeeCount();
        // Types 56 and 80 keep the layer of the object itself. For the others, inserting after the
        // object but not at the end takes the layer and child count of the sibling now at
        // leaderIdx. A nested append goes one layer below the object.
        if (type != 56 && type != 80) {
            if (leaderIdx != childCount && !atFront) {
                insertLayer = shape.getLayer(employeeObjects[leaderIdx]);
                employeeCount = employeeObjects[leaderIdx].getEmployeeCount();
            } else if (level > 0 && !atFront) {
                insertLayer = layer + 1;
            }
        }
        // At the top level the changed index is the insertion position. Deeper down it is the
        // index of the top-level branch that holds the object.
        int changeIndex = level == 0 ? leaderIdx : topIndex;
        // This opens a gap at leaderIdx in the new id list: [a, b, c] with leaderIdx 1 becomes [a,
        // _, b, c]. The gap is filled with the new node's column number.
        System.arraycopy(employeeIds, 0, newArr, 0, leaderIdx);
        System.arraycopy(employeeIds, leaderIdx, newArr, leaderIdx + 1, employeeIds.length - leaderIdx);
        // Fixed-format layouts add a single node with no children and return here, so the refresh
        // at the end of the method is never run for them.
        if (BinderImpl.isFixedFormat(type, level, topIndex)) {
            boolean reversed = type == 93 || type == 97;
            if (reversed) {
                // For types 93 and 97, an insert in front moves one layer further, and an appended
                // -1 becomes layer 0.
                insertLayer = atFront ? insertLayer + 1 : insertLayer == -1 ? 0 : insertLayer;
            } else if (level > 0 && leaderIdx == childCount && type == 30) {
                insertLayer = layer + 1;
            }
            ISolidObject newObj = templateShape ? clone
                    : new ShapeObject(sheet, 7, object.getShapeTypeSM(), masterLibs, mediator, 0);
            placeObject(shape, newObj, insertLayer, edit);
            newArr[leaderIdx] = newObj.getColumnNumber();
            newObj.setLeader(leaderCol);
            if (reversed) {
                newObj.setNodeType(1);
            }
            if (templateShape) {
                newObj.changeType(layoutType);
                newObj.setShapeTypeSM(layoutType);
            }
            // This clears any employee list the node may have brought from a cloned template.
            newObj.setEmployee(null);
            setEmployeeLinks(edit, leaderObj, newArr);
            applyJalsaLioChange(type, newObj, changeIndex, level);
            selectAndEdit(newObj, false);
            return true;
        }

        ISolidObject childNode = null;
        ISolidObject linkNode = null;
        switch (type) {
            case 1:
            case 5:
            case 15:
            case 23:
            case 27:
            case 28:
            case 32:
            case 36:
            case 43:
            case 44:
            case 45:
            case 49:
            case 50:
            case 51:
            case 70:
            case 72:
            case 73:
            case 78:
            case 81:
            case 98:
            case 101:
            case 106:
            case 111:
            case 112:
            case 113:
            case 115: {
                ISolidObject node = templateShape ? clone
                        : new ShapeObject(sheet, 7, layoutType, masterLibs, mediator, 0);
                placeObject(shape, node, insertLayer, edit);
                newArr[leaderIdx] = node.getColumnNumber();
                node.setLeader(rootCol);
                if (templateShape) {
                    node.changeType(layoutType);
                    node.setShapeTypeSM(layoutType);
                    // bake the template's flips into the geometry
                    if (object.isHorizontalFlip()) {
                        ShapeTransforms.flipAboutCenter(node, true, false);
                    }
                    if (object.isVerticalFlip()) {
                        ShapeTransforms.flipAboutCenter(node, false, true);
                    }
                    node.setHorizontalFlip(false);
                    node.setVerticalFlip(false);
                }
                setEmployeeLinks(edit, shape, newArr);
                finishClone(shape, edit, clone);
                applyJalsaLioChange(type, node, changeIndex, level);
                selectAndEdit(node, false);
                // When type 50 gets a new first node, the position rules are applied again for the
                // shifted order.
                if (leaderIdx == 0 && atFront && type == 50) {
                    LeaderResolver.applyPositionRules(edit, type, newArr.length, object, leaderIdx, null, level);
                }
                break;
            }
            case 2:
            case 31:
            case 48:
            case 74:
            case 75:
            case 79:
            case 102:
            case 104: {
                // Type 75 uses child layout 8, types 31 and 104 use 7, and all others use 6.
                int childLayout = type == 75 ? 8
                        : type != 31 && type != 103 && type != 104 ? 6 : 7;
                // The child's shape type is looked up one level below the new node.
                int childType = ActionTarget.getParentShapeType(type, leaderIdx, level + 1, 0, newArr.length);
                ISolidObject node = templateShape ? clone
                        : new ShapeObject(sheet, 7, layoutType, masterLibs, mediator, 0);
                placeObject(shape, node, insertLayer, edit);
                newArr[leaderIdx] = node.getColumnNumber();
                node.setLeader(rootCol);
                if (templateShape) {
                    node.changeType(layoutType);
                    node.setShapeTypeSM(layoutType);
                }
                ISolidObject child = new ShapeObject(sheet, 1, childType, masterLibs, mediator, 0);
                // The one child sits right below the node and becomes its only employee.
                insertObjectAt(shape, child, insertLayer == -1 ? -1 : insertLayer + 1, edit, childLayout);
                child.setLeader(newArr[leaderIdx]);
                node.setEmployee(new int[]{child.getColumnNumber()});
                setEmployeeLinks(edit, shape, newArr);
                applyJalsaLioChange(type, node, changeIndex, level);
                selectAndEdit(node, false);
                if (leaderIdx == 0 && atFront && type == 104) {
                    LeaderResolver.applyPositionRules(edit, type, newArr.length, object, leaderIdx, null, level);
                }
                break;
            }
            case 3:
            case 16:
            case 33:
            case 58:
            case 63:
            case 71:
            case 118:
            case 123:
            case 124:
            case 125:
            case 126:
            case 129: {
                int childLayout = type != 63 && type != 71 ? type == 33 ? 6 : 5 : 7;
                // In these layouts the child sits one layer before its node, and the node goes
                // right after the child.
                int childLayer = insertLayer == -1 ? -1 : insertLayer - 1;
                // A top-level append for type 33 places the child right after the object instead.
                if (level == 0 && leaderIdx >= childCount && type == 33) {
                    childLayer = layer + 1;
                }
                ISolidObject child;
                if (type == 58) {
                    int childType = BinderImpl.getShapeTypeForIndex(leaderIdx, newArr.length);
                    child = new ShapeObject(sheet, 1, childType, masterLibs, mediator, 0);
                    insertObjectAt(shape, child, childLayer, edit, 7);
                } else {
                    int childType = ActionTarget.getParentShapeType(type, leaderIdx, 1, 0, newArr.length);
                    child = new ShapeObject(sheet, 1, childType, masterLibs, mediator, 0);
                    insertObjectAt(shape, child, childLayer, edit, childLayout);
                }
                ISolidObject node = templateShape ? clone
                        : new ShapeObject(sheet, 7, layoutType, masterLibs, mediator, 0);
                placeObject(shape, node, childLayer == -1 ? -1 : childLayer + 1, edit);
                newArr[leaderIdx] = node.getColumnNumber();
                node.setLeader(rootCol);
                if (templateShape) {
                    node.changeType(layoutType);
                    node.setShapeTypeSM(layoutType);
                }
                child.setLeader(newArr[leaderIdx]);
                node.setEmployee(new int[]{child.getColumnNumber()});
                setEmployeeLinks(edit, shape, newArr);
                applyJalsaLioChange(type, node, changeIndex, level);
                selectAndEdit(node, false);
                // Type 58 re-links the employees instead and skips the position rules below.
                if (type == 58) {
                    linkEmployees(edit, employeeObjects, 2, leaderIdx);
                    break;
                }
                if (leaderIdx == 0 && atFront && (type == 71 || type == 118)) {
                    LeaderResolver.applyPositionRules(edit, type, newArr.length, object, leaderIdx, null, level);
                }
                break;
            }
            case 4: {
                ISolidObject assist = new ShapeObject(sheet, 1, 20, masterLibs, mediator, 0);
                ISolidObject node = templateShape ? clone
                        : new ShapeObject(sheet, 7, 1, masterLibs, mediator, 0);
                if (level == 0) {
                    // At the top level an insert in front goes before the object. Otherwise it
                    // goes two layers past the last leaf of the object's subtree, with the node
                    // right after its assist.
                    int at = atFront ? layer - 1 : findLeafLayer(shape, object) + 2;
                    insertObjectAt(shape, assist, at, edit, 7);
                    placeObject(shape, node, at + 1, edit);
                } else {
                    ISolidObject[] assistObjects = object.getAssistObjects();
                    // For a nested insert after an object that has assists, the node goes after
                    // its first assist. Without assists it takes the object's layer.
                    int at = !atFront && assistObjects != null ? shape.getLayer(assistObjects[0]) + 1 : layer;
                    placeObject(shape, node, at, edit);
                    insertObjectAt(shape, assist, at + 1, edit, 7);
                }
                newArr[leaderIdx] = node.getColumnNumber();
                assist.setLeader(newArr[leaderIdx]);
                node.setLeader(leaderCol);
                finishClone(shape, edit, clone);
                node.setAssist(new int[]{assist.getColumnNumber()});
                setEmployeeLinks(edit, leaderObj, newArr);
                applyJalsaLioChange(type, node, changeIndex, level);
                selectAndEdit(node, false);
                break;
            }
            case 6:
            case 7:
            case 11:
            case 24:
            case 26:
            case 46: {
                int childType = ActionTarget.getChildShapeType(type, 0, 1, topIndex);
                ISolidObject node = templateShape ? clone
                        : new ShapeObject(sheet, 7, layoutType, masterLibs, mediator, 0);
                ISolidObject child = new ShapeObject(sheet, 7, childType, masterLibs, mediator, 0);
                resetObject(child);
                if (type != 24 && type != 7) {
                    int childLayer = type == 11 ? layer + 1 : insertLayer == -1 ? -1 : insertLayer - 1;
                    placeObject(shape, child, childLayer, edit);
                    placeObject(shape, node, childLayer == -1 ? -1 : childLayer + 1, edit);
                } else {
                    placeObject(shape, node, insertLayer == -1 ? -1 : insertLayer, edit);
                    placeObject(shape, child, insertLayer == -1 ? -1 : insertLayer + 1, edit);
                }
                newArr[leaderIdx] = node.getColumnNumber();
                node.setLeader(rootCol);
                if (templateShape) {
                    node.changeType(layoutType);
                    node.setShapeTypeSM(layoutType);
                }
                child.setLeader(newArr[leaderIdx]);
                node.setEmployee(new int[]{child.getColumnNumber()});
                setEmployeeLinks(edit, leaderObj, newArr);
                applyJalsaLioChange(type, node, changeIndex, level);
                selectAndEdit(node, false);
                break;
            }
            case 8: {
                ISolidObject node = templateShape ? clone
                        : new ShapeObject(sheet, 7, 1, masterLibs, mediator, 0);
                if (level == 0) {
                    // At the top level two assists go first and the node follows them at at + 2. A
                    // nested node instead gets a single employee child.
                    int at = atFront ? layer - 2 : findLeafLayer(shape, object) + 1;
                    ISolidObject[] assists = new ISolidObject[2];
                    int[] assistIds = new int[2];
                    for (int i = 0; i < 2; i++) {
                        assists[i] = new ShapeObject(sheet, 1, 1, masterLibs, mediator, 0);
                        insertObjectAt(shape, assists[i], at + i, edit, 7);
                        assistIds[i] = assists[i].getColumnNumber();
                    }
                    placeObject(shape, node, at + 2, edit);
                    finishClone(shape, edit, clone);
                    node.setAssist(assistIds);
                    newArr[leaderIdx] = node.getColumnNumber();
                    for (int i = 0; i < 2; i++) {
                        assists[i].setLeader(newArr[leaderIdx]);
                    }
                } else {
                    int at = atFront ? layer - 1 : findLeafLayer(shape, object) + 1;
                    ISolidObject child = new ShapeObject(sheet, 1, 1, masterLibs, mediator, 0);
                    insertObjectAt(shape, child, at, edit, 7);
                    placeObject(shape, node, at + 1, edit);
                    node.setEmployee(new int[]{child.getColumnNumber()});
                    newArr[leaderIdx] = node.getColumnNumber();
                    child.setLeader(newArr[leaderIdx]);
                }
                node.setLeader(leaderCol);
                setEmployeeLinks(edit, leaderObj, newArr);
                applyJalsaLioChange(type, node, changeIndex, level);
                selectAndEdit(node, false);
                break;
            }
            case 9: {
                ISolidObject node = templateShape ? clone
                        : new ShapeObject(sheet, 7, 1, masterLibs, mediator, 0);
                placeObject(shape, node, insertLayer, edit);
                ISolidObject child;
                if (dirKeepCol) {
                    // The object must have at least one employee here, because its first one is
                    // cloned as the child.
                    ISolidObject source = object.getEmployeeObjects()[0];
                    child = (ISolidObject) ((ShapeObject) source)
                            .clone(source.getCellObjectSheet(), source.getCellObjectSheet(), 536870912, false);
                } else {
                    child = new ShapeObject(sheet, 7, 1, masterLibs, mediator, 0);
                }
                placeObject(shape, child, insertLayer == -1 ? -1 : insertLayer + 1, edit);
                resetObject(child);
                ISolidObject extra = createObjectAt(shape, edit, sheet, masterLibs, leaderIdx,
                        insertLayer == -1 ? -1 : insertLayer + 2);
                newArr[leaderIdx] = node.getColumnNumber();
                node.setLeader(rootCol);
                child.setLeader(newArr[leaderIdx]);
                extra.setLeader(newArr[leaderIdx]);
                node.setEmployee(new int[]{child.getColumnNumber(), extra.getColumnNumber()});
                setEmployeeLinks(edit, shape, newArr);
                applyJalsaLioChange(type, node, changeIndex, level);
                selectAndEdit(node, false);
                break;
            }
            case 10: {
                ISolidObject child;
                if (dirKeepCol) {
                    ISolidObject source = object.getEmployeeObjects()[0];
                    child = (ISolidObject) ((ShapeObject) source)
                            .clone(source.getCellObjectSheet(), source.getCellObjectSheet(), 536870912, false);
                } else {
                    child = new ShapeObject(sheet, 7, 721, masterLibs, mediator, 0);
                }
                placeObject(shape, child, insertLayer == -1 ? -1 : insertLayer - 1, edit);
                resetObject(child);
                ISolidObject node = templateShape ? clone
                        : new ShapeObject(sheet, 7, 1, masterLibs, mediator, 0);
                placeObject(shape, node, insertLayer == -1 ? -1 : insertLayer, edit);
                ISolidObject extra = createObjectAt(shape, edit, sheet, masterLibs, leaderIdx,
                        insertLayer == -1 ? -1 : insertLayer + 1);
                newArr[leaderIdx] = node.getColumnNumber();
                node.setLeader(rootCol);
                if (templateShape) {
                    node.changeType(layoutType);
                    node.setShapeTypeSM(layoutType);
                }
                child.setLeader(newArr[leaderIdx]);
                extra.setLeader(newArr[leaderIdx]);
                node.setEmployee(new int[]{child.getColumnNumber(), extra.getColumnNumber()});
                setEmployeeLinks(edit, shape, newArr);
                applyJalsaLioChange(type, node, changeIndex, level);
                selectAndEdit(node, false);
                break;
            }
            case 12: {
                int[] childIds = new int[2];
                int[] childTypes = {3, 710};
                ShapeObject[] children = new ShapeObject[2];
                for (int i = 0; i < 2; i++) {
                    children[i] = new ShapeObject(sheet, 1, childTypes[i], masterLibs, mediator, 0);
                    // Both children step back over the children of the node at insertLayer, and
                    // the new node follows them at offset 2.
                    insertObjectAt(shape, children[i], insertLayer == -1 ? -1 : insertLayer - employeeCount + i,
                            edit, 7);
                    childIds[i] = children[i].getColumnNumber();
                }
                ISolidObject node = templateShape ? clone
                        : new ShapeObject(sheet, 7, 1, masterLibs, mediator, 0);
                placeObject(shape, node, insertLayer == -1 ? -1 : insertLayer - employeeCount + 2, edit);
                newArr[leaderIdx] = node.getColumnNumber();
                for (int i = 0; i < 2; i++) {
                    children[i].setLeader(newArr[leaderIdx]);
                }
                node.setLeader(rootCol);
                node.setEmployee(childIds);
                setEmployeeLinks(edit, shape, newArr);
                applyJalsaLioChange(type, node, changeIndex, level);
                selectAndEdit(node, false);
                break;
            }
            case 13: {
                int[] childIds = new int[2];
                int[] childTypes = {710, 709};
                ShapeObject[] children = new ShapeObject[2];
                for (int i = 0; i < 2; i++) {
                    children[i] = new ShapeObject(sheet, 1, childTypes[i], masterLibs, mediator, 0);
                    insertObjectAt(shape, children[i], insertLayer == -1 ? -1 : insertLayer - 2 + i, edit, 7);
                    childIds[i] = children[i].getColumnNumber();
                }
                ISolidObject node = templateShape ? clone
                        : new ShapeObject(sheet, 7, 1, masterLibs, mediator, 0);
                placeObject(shape, node, insertLayer == -1 ? -1 : insertLayer, edit);
                newArr[leaderIdx] = node.getColumnNumber();
                for (int i = 0; i < 2; i++) {
                    children[i].setLeader(newArr[leaderIdx]);
                }
                node.setLeader(rootCol);
                node.setEmployee(childIds);
                setEmployeeLinks(edit, shape, newArr);
                applyJalsaLioChange(type, node, changeIndex, level);
                selectAndEdit(node, false);
                break;
            }
            case 14: {
                ISolidObject node = templateShape ? clone
                        : new ShapeObject(sheet, 7, 2, masterLibs, mediator, 0);
                ISolidObject child = new ShapeObject(sheet, 1, 127, masterLibs, mediator, 0);
                // Type 14 always appends, whatever the position, and refreshLayout then recomputes
                // the layout.
                placeObjectAtEnd(shape, node, edit);
                newArr[leaderIdx] = node.getColumnNumber();
                node.setLeader(rootCol);
                if (templateShape) {
                    node.changeType(layoutType);
                    node.setShapeTypeSM(layoutType);
                }
                appendObject(shape, child, edit, 7);
                child.setLeader(newArr[leaderIdx]);
                node.setEmployee(new int[]{child.getColumnNumber()});
                setEmployeeLinks(edit, shape, newArr);
                BinderImpl.refreshLayout(shape, edit);
                applyJalsaLioChange(type, node, changeIndex, level);
                selectAndEdit(node, false);
                break;
            }
            case 17:
            case 18:
            case 19:
            case 20:
            case 21:
            case 127:
            case 128: {
                // Types 17 and 21 use child type 3; the others reuse the node's type.
                int childType = type != 21 && type != 17 ? layoutType : 3;
                ISolidObject node = templateShape ? clone
                        : new ShapeObject(sheet, 7, layoutType, masterLibs, mediator, 0);
                placeObject(shape, node, insertLayer, edit);
                newArr[leaderIdx] = node.getColumnNumber();
                node.setLeader(rootCol);
                if (templateShape) {
                    node.changeType(layoutType);
                    node.setShapeTypeSM(layoutType);
                }
                ISolidObject child = new ShapeObject(sheet, 1, childType, masterLibs, mediator, 0);
                insertObjectAt(shape, child, insertLayer == -1 ? -1 : insertLayer + 1, edit, 5);
                child.setLeader(newArr[leaderIdx]);
                node.setEmployee(new int[]{child.getColumnNumber()});
                setEmployeeLinks(edit, shape, newArr);
                // After an append the layers are rearranged, because the new objects went to the
                // end.
                if (insertLayer == -1) {
                    arrangeLayers(shape, edit, type, 2);
                }
                applyJalsaLioChange(type, node, changeIndex, level);
                selectAndEdit(node, false);
                break;
            }
            case 22:
            case 57: {
                boolean pictureChild = type == 22;
                int at = insertLayer == -1 ? -1 : atFront ? insertLayer - 1 : insertLayer;
                // Only level 1 nodes get a child. Type 22 builds it through createObjectAt, and
                // type 57 uses shape type 13.
                if (level == 1) {
                    if (pictureChild) {
                        childNode = createObjectAt(shape, edit, sheet, masterLibs, leaderIdx, at);
                    } else {
                        childNode = new ShapeObject(sheet, 1, 13, masterLibs, mediator, 0);
                        insertObjectAt(shape, childNode, at, edit, 7);
                    }
                }
                ISolidObject node = templateShape ? clone
                        : new ShapeObject(sheet, 7, 2, masterLibs, mediator, 0);
                placeObject(shape, node, at == -1 ? -1 : at + 1, edit);
                newArr[leaderIdx] = node.getColumnNumber();
                node.setLeader(leaderCol);
                if (templateShape) {
                    node.changeType(layoutType);
                    node.setShapeTypeSM(layoutType);
                }
                if (level == 1) {
                    childNode.setLeader(newArr[leaderIdx]);
                    setEmployeeLinks(null, node, new int[]{childNode.getColumnNumber()});
                } else {
                    finishClone(shape, edit, clone);
                }
                setEmployeeLinks(edit, leaderObj, newArr);
                applyJalsaLioChange(type, node, changeIndex, level);
                selectAndEdit(node, false);
                break;
            }
            case 25: {
                ISolidObject node = templateShape ? clone
                        : new ShapeObject(sheet, 7, layoutType, masterLibs, mediator, 0);
                placeObject(shape, node, insertLayer, edit);
                newArr[leaderIdx] = node.getColumnNumber();
                node.setLeader(rootCol);
                if (templateShape) {
                    node.changeType(layoutType);
                    node.setShapeTypeSM(layoutType);
                }
                int[] childIds = new int[7];
                for (int i = 0; i < 7; i++) {
                    ISolidObject child = new ShapeObject(sheet, 1, 55, masterLibs, mediator, 0);
                    insertObjectAt(shape, child, insertLayer == -1 ? -1 : insertLayer + 1 + i, edit, 7);
                    child.setLeader(newArr[leaderIdx]);
                    childIds[i] = child.getColumnNumber();
                }
                node.setEmployee(childIds);
                setEmployeeLinks(edit, shape, newArr);
                applyJalsaLioChange(type, node, changeIndex, level);
                selectAndEdit(node, false);
                break;
            }
            case 29:
            case 85: {
                ISolidObject node = templateShape ? clone
                        : new ShapeObject(sheet, 7, layoutType, masterLibs, mediator, 0);
                placeObject(shape, node, insertLayer, edit);
                newArr[leaderIdx] = node.getColumnNumber();
                node.setLeader(leaderCol);
                if (templateShape) {
                    node.changeType(layoutType);
                    node.setShapeTypeSM(layoutType);
                }
                setEmployeeLinks(edit, leaderObj, newArr);
                finishClone(shape, edit, clone);
                // Type 29 at the top level also gets one reset child of the same type, one layer
                // below the node.
                if (type == 29 && level == 0) {
                    ISolidObject child = new ShapeObject(sheet, 7, layoutType, masterLibs, mediator, 0);
                    resetObject(child);
                    placeObject(shape, child, insertLayer == -1 ? -1 : insertLayer + 1, edit);
                    child.setLeader(newArr[leaderIdx]);
                    setEmployeeLinks(edit, node, new int[]{child.getColumnNumber()});
                }
                if (insertLayer == -1) {
                    arrangeLayers(shape, edit, type, 1);
                }
                applyJalsaLioChange(type, node, changeIndex, level);
                selectAndEdit(node, false);
                break;
            }
            case 30: {
                int ownEmployees = object.getEmployeeCount();
                // An insert after the object goes one layer before it, and an insert in front goes
                // past the object and all its employees.
                int at = !atFront ? layer - 1 : layer + ownEmployees + 1;
                ISolidObject node = templateShape ? clone
                        : new ShapeObject(sheet, 7, leaderIdx == newArr.length - 1 ? 1 : 79, masterLibs, mediator, 0);
                placeObject(shape, node, at, edit);
                newArr[leaderIdx] = node.getColumnNumber();
                node.setLeader(rootCol);
                if (templateShape) {
                    node.changeType(layoutType);
                    node.setShapeTypeSM(layoutType);
                }
                setEmployeeLinks(edit, shape, newArr);
                finishClone(shape, edit, clone);
                applyJalsaLioChange(type, node, changeIndex, level);
                selectAndEdit(node, false);
                // When the node is appended last, the node that was last before is switched to 79
                // to match.
                if (leaderIdx == newArr.length - 1) {
                    BinderImpl.setNodesBounds(edit, employeeObjects[leaderIdx - 1], 79, true);
                }
                break;
            }
            case 34:
            case 83:
            case 84:
            case 87:
            case 107: {
                int at = atFront ? layer - 1 : findLeafLayer(shape, object) + 1;
                if (level != 0) {
                    // Nested nodes get a connector first. Type 84 uses 13, 107 uses 66, 34 uses 34
                    // and the rest use 20. at then moves past the connector, so the node follows
                    // it.
                    int connectorType = type == 84 ? 13 : type == 107 ? 66 : type == 34 ? 34 : 20;
                    linkNode = new ShapeObject(sheet, 1, connectorType, masterLibs, mediator, 0);
                    insertObjectAt(shape, linkNode, at, edit, 8);
                    at++;
                }
                ISolidObject node = templateShape ? clone
                        : new ShapeObject(sheet, 7, layoutType, masterLibs, mediator, 0);
                placeObject(shape, node, at, edit);
                newArr[leaderIdx] = node.getColumnNumber();
                node.setLeader(leaderCol);
                if (templateShape) {
                    node.changeType(layoutType);
                    node.setShapeTypeSM(layoutType);
                }
                if (linkNode != null) {
                    // The connector runs from the leader to the new node. For type 83 both
                    // arrowheads are turned off.
                    BinderImpl.connectShapes(linkNode, leaderObj, node, edit, false);
                    if (type == 83) {
                        PresetShape line = (PresetShape) linkNode.getShapeByPointer();
                        line.setBeginArrowStyle(0);
                        line.setEndArrowStyle(0);
                        line.setEndArrowSize(7);
                    }
                }
                finishClone(shape, edit, clone);
                setEmployeeLinks(edit, leaderObj, newArr);
                applyJalsaLioChange(type, node, changeIndex, level);
                selectAndEdit(node, false);
                break;
            }
            case 35: {
                ISolidObject assist = new ShapeObject(sheet, 1, 3, masterLibs, mediator, 0);
                ISolidObject node = templateShape ? clone
                        : new ShapeObject(sheet, 7, 1, masterLibs, mediator, 0);
                if (level == 0) {
                    // At the top level an assist and a link object both go in before the node, and
                    // the node comes at at + 2 and lists both as assists.
                    int at = atFront ? layer - 2 : findLeafLayer(shape, object) + 2;
                    insertObjectAt(shape, assist, at, edit, 7);
                    linkNode = new ShapeObject(sheet, 1, 3, masterLibs, mediator, 0);
                    insertObjectAt(shape, linkNode, at, edit, 7);
                    placeObject(shape, node, at + 2, edit);
                    node.setAssist(new int[]{assist.getColumnNumber(), linkNode.getColumnNumber()});
                } else {
                    int at = atFront ? layer : findLeafLayer(shape, object) + 2;
                    insertObjectAt(shape, assist, at, edit, 7);
                    placeObject(shape, node, at, edit);
                    node.setAssist(new int[]{assist.getColumnNumber()});
                }
                newArr[leaderIdx] = node.getColumnNumber();
                node.setLeader(leaderCol);
                if (templateShape) {
                    node.changeType(layoutType);
                    node.setShapeTypeSM(layoutType);
                }
                assist.setLeader(newArr[leaderIdx]);
                if (linkNode != null) {
                    linkNode.setLeader(newArr[leaderIdx]);
                }
                setEmployeeLinks(edit, leaderObj, newArr);
                finishClone(shape, edit, clone);
                applyJalsaLioChange(type, node, changeIndex, level);
                selectAndEdit(node, false);
                break;
            }
            case 37:
            case 55:
            case 59:
            case 65:
            case 66:
            case 67: {
                // Type 65 uses child type 5; the others use 13.
                int childType = type == 65 ? 5 : 13;
                ISolidObject node = templateShape ? clone
                        : new ShapeObject(sheet, 7, layoutType, masterLibs, mediator, 0);
                placeObject(shape, node, insertLayer, edit);
                newArr[leaderIdx] = node.getColumnNumber();
                node.setLeader(rootCol);
                ISolidObject child = new ShapeObject(sheet, 1, childType, masterLibs, mediator, 0);
                insertObjectAt(shape, child, insertLayer == -1 ? -1 : insertLayer + 1, edit, 6);
                child.setLeader(node.getColumnNumber());
                node.setEmployee(new int[]{child.getColumnNumber()});
                setEmployeeLinks(edit, shape, newArr);
                applyJalsaLioChange(type, node, changeIndex, level);
                selectAndEdit(node, false);
                break;
            }
            case 38: {
                ISolidObject first = new ShapeObject(sheet, 1, 714, masterLibs, mediator, 0);
                insertObjectAt(shape, first, insertLayer == -1 ? -1 : insertLayer - 1, edit, 7);
                ISolidObject node = templateShape ? clone
                        : new ShapeObject(sheet, 7, layoutType, masterLibs, mediator, 0);
                placeObject(shape, node, insertLayer == -1 ? -1 : insertLayer, edit);
                newArr[leaderIdx] = node.getColumnNumber();
                node.setLeader(rootCol);
                if (templateShape) {
                    node.changeType(layoutType);
                    node.setShapeTypeSM(layoutType);
                }
                first.setLeader(newArr[leaderIdx]);
                ISolidObject second = new ShapeObject(sheet, 1, 5, masterLibs, mediator, 0);
                insertObjectAt(shape, second, insertLayer == -1 ? -1 : insertLayer + 1, edit, 7);
                second.setLeader(newArr[leaderIdx]);
                node.setEmployee(new int[]{first.getColumnNumber(), second.getColumnNumber()});
                setEmployeeLinks(edit, shape, newArr);
                applyJalsaLioChange(type, node, changeIndex, level);
                selectAndEdit(node, false);
                break;
            }
            case 39:
            case 61: {
                boolean arrowChild = type == 39;
                int childType = arrowChild ? 740 : 1;
                ISolidObject child = new ShapeObject(sheet, 1, childType, masterLibs, mediator, 0);
                insertObjectAt(shape, child, insertLayer == -1 ? -1 : insertLayer - 1, edit, arrowChild ? 7 : 6);
                ISolidObject node = templateShape ? clone
                        : new ShapeObject(sheet, 7, layoutType, masterLibs, mediator, 0);
                placeObject(shape, node, insertLayer == -1 ? -1 : insertLayer, edit);
                newArr[leaderIdx] = node.getColumnNumber();
                node.setLeader(rootCol);
                if (templateShape) {
                    node.changeType(layoutType);
                    node.setShapeTypeSM(layoutType);
                }
                child.setLeader(node.getColumnNumber());
                node.setEmployee(new int[]{child.getColumnNumber()});
                setEmployeeLinks(edit, shape, newArr);
                applyJalsaLioChange(type, node, changeIndex, level);
                selectAndEdit(node, false);
                break;
            }
            case 40: {
                ISolidObject node = templateShape ? clone
                        : new ShapeObject(sheet, 7, layoutType, masterLibs, mediator, 0);
                placeObject(shape, node, insertLayer, edit);
                ISolidObject child = new ShapeObject(sheet, 7, layoutType, masterLibs, mediator, 0);
                placeObject(shape, child, insertLayer == -1 ? -1 : insertLayer + 1, edit);
                resetObject(child);
                newArr[leaderIdx] = node.getColumnNumber();
                node.setLeader(rootCol);
                child.setLeader(newArr[leaderIdx]);
                ISolidObject extra = new ShapeObject(sheet, 1, 13, masterLibs, mediator, 0);
                insertObjectAt(shape, extra, insertLayer == -1 ? -1 : insertLayer + 2, edit, 7);
                extra.setLeader(newArr[leaderIdx]);
                node.setEmployee(new int[]{child.getColumnNumber(), extra.getColumnNumber()});
                setEmployeeLinks(edit, shape, newArr);
                applyJalsaLioChange(type, node, changeIndex, level);
                startEditing(node, false);
                break;
            }
            case 41: {
                ISolidObject node = templateShape ? clone
                        : new ShapeObject(sheet, 7, layoutType, masterLibs, mediator, 0);
                ISolidObject child = new ShapeObject(sheet, 1, layoutType, masterLibs, mediator, 0);
                insertObjectAt(shape, child, insertLayer == -1 ? -1 : insertLayer - 1, edit, 5);
                placeObject(shape, node, insertLayer == -1 ? -1 : insertLayer, edit);
                newArr[leaderIdx] = node.getColumnNumber();
                node.setLeader(rootCol);
                child.setLeader(newArr[leaderIdx]);
                ISolidObject extra = new ShapeObject(sheet, 1, 13, masterLibs, mediator, 0);
                insertObjectAt(shape, extra, insertLayer == -1 ? -1 : insertLayer + 1, edit, 6);
                extra.setLeader(newArr[leaderIdx]);
                node.setEmployee(new int[]{child.getColumnNumber(), extra.getColumnNumber()});
                setEmployeeLinks(edit, shape, newArr);
                applyJalsaLioChange(type, node, changeIndex, level);
                selectAndEdit(node, false);
                break;
            }
            case 42: {
                ISolidObject first = new ShapeObject(sheet, 1, 741, masterLibs, mediator, 0);
                insertObjectAt(shape, first, insertLayer == -1 ? -1 : insertLayer - 2, edit, 7);
                ISolidObject second = new ShapeObject(sheet, 7, layoutType, masterLibs, mediator, 0);
                placeObject(shape, second, insertLayer == -1 ? -1 : insertLayer - 1, edit);
                resetObject(second);
                ISolidObject node = templateShape ? clone
                        : new ShapeObject(sheet, 7, layoutType, masterLibs, mediator, 0);
                placeObject(shape, node, insertLayer == -1 ? -1 : insertLayer, edit);
                newArr[leaderIdx] = node.getColumnNumber();
                node.setLeader(rootCol);
                first.setLeader(newArr[leaderIdx]);
                second.setLeader(newArr[leaderIdx]);
                node.setEmployee(new int[]{first.getColumnNumber(), second.getColumnNumber()});
                setEmployeeLinks(edit, shape, newArr);
                applyJalsaLioChange(type, node, changeIndex, level);
                selectAndEdit(node, false);
                break;
            }
            case 47: {
                // At level 2 a paragraph is inserted instead of a node; the break still reaches
                // the final refresh.
                if (level == 2) {
                    insertParagraph(type, object, edit, -1, topIndex, level - 1);
                    break;
                }
                int at = insertLayer;
                if (insertLayer != -1) {
                    if (level == 0) {
                        at = atFront ? layer - 1 : insertLayer - 1;
                    } else {
                        // A nested append goes after the children of the node at insertLayer;
                        // other inserts go one layer before.
                        at = atFront ? layer - 1 : leaderIdx == childCount ? insertLayer + employeeCount : insertLayer - 1;
                    }
                }
                // Top-level nodes get an assist of type 23, and nested nodes one of type 3.
                int assistType = level == 0 ? 23 : 3;
                ISolidObject assist = new ShapeObject(sheet, 1, assistType, masterLibs, mediator, 0);
                insertObjectAt(shape, assist, at == -1 ? -1 : at, edit, 7);
                ISolidObject node = templateShape ? clone
                        : new ShapeObject(sheet, 7, layoutType, masterLibs, mediator, 0);
                placeObject(shape, node, at == -1 ? -1 : at + 1, edit);
                newArr[leaderIdx] = node.getColumnNumber();
                node.setLeader(leaderCol);
                assist.setLeader(newArr[leaderIdx]);
                finishClone(shape, edit, clone);
                node.setAssist(new int[]{assist.getColumnNumber()});
                setEmployeeLinks(edit, leaderObj, newArr);
                applyJalsaLioChange(type, node, changeIndex, level);
                selectAndEdit(node, false);
                break;
            }
            case 52: {
                int at = layer;
                ISolidObject node;
                if (level != 0) {
                    if (atFront) {
                        // A nested insert in front moves back four layers, making room for the
                        // four type-20 objects that precede the node.
                        at = layer - 4;
                    }
                    int[] childIds = new int[4];
                    ISolidObject[] children = new ISolidObject[4];
                    for (int i = 0; i < 4; i++) {
                        children[i] = new ShapeObject(sheet, 1, 20, masterLibs, mediator, 0);
                        insertObjectAt(shape, children[i], at + i, edit, 8);
                        childIds[i] = children[i].getColumnNumber();
                    }
                    node = templateShape ? clone : new ShapeObject(sheet, 7, layoutType, masterLibs, mediator, 0);
                    placeObject(shape, node, at + 4, edit);
                    newArr[leaderIdx] = node.getColumnNumber();
                    node.setLeader(leaderCol);
                    for (int i = 0; i < 4; i++) {
                        children[i].setLeader(newArr[leaderIdx]);
                    }
                    setEmployeeLinks(null, node, childIds);
                } else {
                    // A top-level append passes -1. Otherwise the node goes after the object's
                    // subtree, counting five layers per employee: 2 employees put it at layer +
                    // 10.
                    int nodeLayer = leaderIdx == childCount && !atFront ? -1
                            : atFront ? layer : layer + 5 * (leaderIdx == childCount ? 0 : object.getEmployeeCount());
                    node = templateShape ? clone : new ShapeObject(sheet, 7, layoutType, masterLibs, mediator, 0);
                    placeObject(shape, node, nodeLayer == -1 ? -1 : nodeLayer, edit);
                    newArr[leaderIdx] = node.getColumnNumber();
                    node.setLeader(leaderCol);
                    finishClone(shape, edit, clone);
                }
                if (templateShape) {
                    node.changeType(layoutType);
                    node.setShapeTypeSM(layoutType);
                }
                setEmployeeLinks(edit, leaderObj, newArr);
                applyJalsaLioChange(type, node, changeIndex, level);
                selectAndEdit(node, false);
                break;
            }
            case 53: {
                ISolidObject node = templateShape ? clone
                        : new ShapeObject(sheet, 7, 3, masterLibs, mediator, 0);
                if (level == 0) {
                    placeObjectAtEnd(shape, node, edit);
                    newArr[leaderIdx] = node.getColumnNumber();
                    node.setLeader(leaderCol);
                    // At the top level only the first two positions get two assists of type 742.
                    int assistCount = leaderIdx < 2 ? 2 : 0;
                    int[] assistIds = new int[assistCount];
                    ISolidObject[] assists = new ISolidObject[assistCount];
                    for (int i = 0; i < assistCount; i++) {
                        assists[i] = new ShapeObject(sheet, 1, 742, masterLibs, mediator, 0);
                        appendObject(shape, assists[i], edit, 8);
                        assistIds[i] = assists[i].getColumnNumber();
                        assists[i].setLeader(newArr[leaderIdx]);
                    }
                    finishClone(shape, edit, clone);
                    if (assistCount > 0) {
                        node.setAssist(assistIds);
                    }
                } else {
                    placeObjectAtEnd(shape, node, edit);
                    newArr[leaderIdx] = node.getColumnNumber();
                    node.setLeader(leaderCol);
                    int parentIndex = -1;
                    ISolidObject grandLeader = leaderObj.getLeaderObject();
                    if (grandLeader != null) {
                        int[] grandEmployee = grandLeader.getEmployee();
                        for (int i = 0; i < grandEmployee.length; i++) {
                            if (leaderCol == grandEmployee[i]) {
                                parentIndex = i;
                                break;
                            }
                        }
                    }
                    // Nested nodes get children only under the first branch. A parentIndex of -1,
                    // with no grandparent or no match, counts as the first. Index 0 or 3 gives 2
                    // children, index 1 gives 1, and the others give none.
                    int childTotal = parentIndex > 0 ? 0 : leaderIdx != 0 && leaderIdx != 3 ? leaderIdx == 1 ? 1 : 0 : 2;
                    if (childTotal > 0) {
                        int[] childIds = new int[childTotal];
                        for (int i = 0; i < childTotal; i++) {
                            ISolidObject child = new ShapeObject(sheet, 1, 3, masterLibs, mediator, 0);
                            appendObject(shape, child, edit, 7);
                            childIds[i] = child.getColumnNumber();
                            child.setLeader(newArr[leaderIdx]);
                        }
                        node.setEmployee(childIds);
                    } else {
                        node.setEmployee(null);
                    }
                }
                if (templateShape) {
                    node.changeType(layoutType);
                    node.setShapeTypeSM(layoutType);
                }
                setEmployeeLinks(edit, leaderObj, newArr);
                applyJalsaLioChange(type, node, changeIndex, level);
                // The assist layout is recomputed after every insert of this type.
                BinderImpl.refreshAssistLayout(shape, edit);
                selectAndEdit(node, false);
                break;
            }
            case 54: {
                ISolidObject node = templateShape ? clone
                        : new ShapeObject(sheet, 7, layoutType, masterLibs, mediator, 0);
                int[] oldAssist = null;
                if (leaderIdx == 0) {
                    // the assists of the current first node move to the new first node
                    oldAssist = (int[]) object.getAssist().clone();
                    ISolidObject[] assistObjects = object.getAssistObjects();
                    int assistCount = oldAssist.length;
                    for (int i = 0; i < assistCount; i++) {
                        edit.addEdit(new ShapeTypeSwapAction(assistObjects[i]));
                        assistObjects[i].setLeader(newArr[leaderIdx]);
                    }
                    edit.addEdit(new ShapeTypeSwapAction(object));
                    object.setAssist(null);
                    ISolidObject[] ownEmployees = object.getEmployeeObjects();
                    for (int i = ownEmployees.length - 1; i >= 0; i--) {
                        // Every employee of the object and then the object itself move by the
                        // number of assists taken away.
                        edit.addEdit(shape.shiftLayer(ownEmployees[i], false, assistCount));
                    }
                    edit.addEdit(shape.shiftLayer(object, false, assistCount));
                }
                placeObject(shape, node, insertLayer, edit);
                newArr[leaderIdx] = node.getColumnNumber();
                node.setLeader(leaderCol);
                if (templateShape) {
                    node.changeType(layoutType);
                    node.setShapeTypeSM(layoutType);
                }
                ISolidObject child = new ShapeObject(sheet, 1, 55, masterLibs, mediator, 0);
                insertObjectAt(shape, child, insertLayer == -1 ? -1 : insertLayer + 1, edit, 7);
                child.setLeader(newArr[leaderIdx]);
                // The new node gets its one child as an employee. It takes over the object's
                // assists only when it becomes the first node; otherwise the list is null.
                setAssistLinks(edit, node, new int[]{child.getColumnNumber()}, oldAssist);
                setEmployeeLinks(edit, leaderObj, newArr);
                if (!atFront) {
                    // The position rules run only for inserts after the object.
                    LeaderResolver.applyPositionRules(edit, type, newArr.length, null, leaderIdx, object, level);
                }
                applyJalsaLioChange(type, node, changeIndex, level);
                selectAndEdit(node, false);
                break;
            }
            case 56:
            case 80:
            case 103: {
                int at = insertLayer == -1 ? -1 : !atFront ? insertLayer + 1 : insertLayer;
                // An append with existing nodes goes right after them: 3 existing nodes give layer
                // 3.
                if (at == -1 && newArr.length > 1) {
                    at = newArr.length - 1;
                }
                int nodeType = ActionTarget.getChildShapeType(type, 0, 0, topIndex);
                int childType = ActionTarget.getParentShapeType(type, 0, 1, 0, topIndex);
                int childLayout = type == 56 ? 6 : 7;
                ISolidObject node = templateShape ? clone
                        : new ShapeObject(sheet, 7, nodeType, masterLibs, mediator, 0);
                placeObject(shape, node, at, edit);
                newArr[leaderIdx] = node.getColumnNumber();
                node.setLeader(rootCol);
                // Each child sits newArr.length layers after its node, past all nodes. at 3 with 4
                // nodes puts the child at 7.
                int childLayer = at == -1 ? -1 : at + newArr.length;
                ISolidObject child = new ShapeObject(sheet, 1, childType, masterLibs, mediator, 0);
                insertObjectAt(shape, child, childLayer, edit, childLayout);
                child.setLeader(node.getColumnNumber());
                node.setEmployee(new int[]{child.getColumnNumber()});
                setEmployeeLinks(edit, shape, newArr);
                applyJalsaLioChange(type, node, changeIndex, level);
                selectAndEdit(node, false);
                break;
            }
            case 60: {
                ISolidObject node = templateShape ? clone
                        : new ShapeObject(sheet, 7, 1, masterLibs, mediator, 0);
                placeObject(shape, node, insertLayer, edit);
                newArr[leaderIdx] = node.getColumnNumber();
                node.setLeader(rootCol);
                ISolidObject connector = new ShapeObject(sheet, 1, 34, masterLibs, mediator, 0);
                insertObjectAt(shape, connector, insertLayer == -1 ? -1 : insertLayer + 1, edit, 8);
                node.setEmployee(new int[]{connector.getColumnNumber()});
                PresetShape line = (PresetShape) connector.getShapeByPointer();
                line.setBeginArrowStyle(0);
                line.setEndArrowStyle(2);
                line.setEndArrowSize(7);
                // The new node's connector points to the sibling that now follows it, or to the
                // first node when it is appended last.
                BinderImpl.connectShapes(connector, node, employeeObjects[leaderIdx == childCount ? 0 : leaderIdx], edit,
                        false);
                // The previous sibling's first child, taken as its connector, is re-pointed so
                // that it ends at the new node.
                if (leaderIdx > 0) {
                    BinderImpl.connectShapes(employeeObjects[leaderIdx - 1].getEmployeeObjects()[0], null, node, edit,
                            true);
                }
                setEmployeeLinks(edit, shape, newArr);
                applyJalsaLioChange(type, node, changeIndex, level);
                selectAndEdit(node, false);
                break;
            }
            case 62: {
                int extraCount = 0;
                int[] newAssist = null;
                // Only totals of 3 to 7 nodes add assist objects: 1 when the total is 4 or 7, and
                // 2 otherwise.
                if (newArr.length > 2 && newArr.length < 8) {
                    extraCount = newArr.length != 4 && newArr.length != 7 ? 2 : 1;
                    int[] assist = shape.getAssist();
                    newAssist = new int[assist.length + extraCount];
                    // The last seven assists stay at the end, and the new ones go just before
                    // them. With 9 assists and 2 extra, entries 0–1 are kept, the new ones take
                    // 2–3, and the old last seven move to 4–10.
                    System.arraycopy(assist, 0, newAssist, 0, assist.length - 7);
                    System.arraycopy(assist, assist.length - 7, newAssist, assist.length - 7 + extraCount, 7);
                    for (int i = 0; i < extraCount; i++) {
                        ISolidObject added = createTypedObjectAt(shape, edit, sheet, masterLibs, 3,
                                assist.length - 7 + extraCount + i);
                        newAssist[assist.length - 7 + i] = added.getColumnNumber();
                    }
                }
                ISolidObject node = templateShape ? clone
                        : new ShapeObject(sheet, 7, layoutType, masterLibs, mediator, 0);
                // The node and its child move down by the number of assist objects inserted before
                // them.
                placeObject(shape, node, insertLayer == -1 ? -1 : insertLayer + extraCount, edit);
                newArr[leaderIdx] = node.getColumnNumber();
                node.setLeader(rootCol);
                if (templateShape) {
                    node.changeType(layoutType);
                    node.setShapeTypeSM(layoutType);
                }
                ISolidObject child = new ShapeObject(sheet, 1, 3, masterLibs, mediator, 0);
                insertObjectAt(shape, child, insertLayer == -1 ? -1 : insertLayer + 1 + extraCount, edit, 5);
                child.setLeader(newArr[leaderIdx]);
                node.setEmployee(new int[]{child.getColumnNumber()});
                if (newAssist != null) {
                    setAssistLinks(edit, shape, newArr, newAssist);
                } else {
                    setEmployeeLinks(edit, shape, newArr);
                }
                applyJalsaLioChange(type, node, changeIndex, level);
                selectAndEdit(node, false);
                break;
            }
            case 64: {
                ISolidObject child = new ShapeObject(sheet, 1, 3, masterLibs, mediator, 0);
                // The child's layer follows the insertion index, not insertLayer.
                insertObjectAt(shape, child, leaderIdx + 1, edit, 7);
                ISolidObject node = templateShape ? clone
                        : new ShapeObject(sheet, 7, 1, masterLibs, mediator, 0);
                placeObject(shape, node, insertLayer == -1 ? -1 : insertLayer + 2, edit);
                newArr[leaderIdx] = node.getColumnNumber();
                node.setLeader(rootCol);
                child.setLeader(newArr[leaderIdx]);
                node.setEmployee(new int[]{child.getColumnNumber()});
                setEmployeeLinks(edit, shape, newArr);
                applyJalsaLioChange(type, node, changeIndex, level);
                selectAndEdit(node, false);
                break;
            }
            case 68: {
                int at = atFront ? layer + 1 : layer;
                int nodeType = ActionTarget.getChildShapeType(type, leaderIdx, 0, topIndex);
                ISolidObject node = templateShape ? clone
                        : new ShapeObject(sheet, 7, nodeType, masterLibs, mediator, 0);
                placeObject(shape, node, at, edit);
                newArr[leaderIdx] = node.getColumnNumber();
                node.setLeader(rootCol);
                setEmployeeLinks(edit, shape, newArr);
                finishClone(shape, edit, clone);
                applyJalsaLioChange(type, node, changeIndex, level);
                selectAndEdit(node, false);
                // A node appended as the last of at most four switches the previous last node's
                // bounds to 3.
                if (leaderIdx == newArr.length - 1 && leaderIdx < 4) {
                    BinderImpl.setNodesBounds(edit, object, 3, true);
                    break;
                }
                // An insert among the first three, with more than four nodes, sets the bounds of
                // the third original sibling to 1.
                if (leaderIdx < 3 && newArr.length > 4) {
                    BinderImpl.setNodesBounds(edit, employeeObjects[2], 1, true);
                }
                break;
            }
            case 69: {
                int at = atFront ? layer : layer + object.getEmployeeCount();
                // The child's layer is taken from the direct child count. With 8 direct children,
                // 5 nodes and leaderIdx 2, it goes at 8 - 5 + 2 + 1 = 6.
                int childLayer = shape.getDirectChild().length - newArr.length + leaderIdx + 1;
                int nodeType = ActionTarget.getChildShapeType(type, leaderIdx, 0, topIndex);
                ISolidObject node = templateShape ? clone
                        : new ShapeObject(sheet, 7, nodeType, masterLibs, mediator, 0);
                placeObject(shape, node, at, edit);
                newArr[leaderIdx] = node.getColumnNumber();
                node.setLeader(rootCol);
                if (templateShape) {
                    node.changeType(layoutType);
                    node.setShapeTypeSM(layoutType);
                }
                ISolidObject child = new ShapeObject(sheet, 1, 741, masterLibs, mediator, 0);
                insertObjectAt(shape, child, childLayer, edit, 7);
                child.setLeader(node.getColumnNumber());
                node.setEmployee(new int[]{child.getColumnNumber()});
                setEmployeeLinks(edit, shape, newArr);
                applyJalsaLioChange(type, node, changeIndex, level);
                selectAndEdit(node, false);
                // A new first node makes the old first one change its bounds to 732.
                if (leaderIdx == 0 && atFront) {
                    BinderImpl.setNodesBounds(edit, object, 732, true);
                }
                break;
            }
            case 76:
            case 77: {
                int nodeType = ActionTarget.getChildShapeType(type, leaderIdx, 0, topIndex);
                ISolidObject node = templateShape ? clone
                        : new ShapeObject(sheet, 7, nodeType, masterLibs, mediator, 0);
                placeObject(shape, node, insertLayer, edit);
                newArr[leaderIdx] = node.getColumnNumber();
                node.setLeader(rootCol);
                ISolidObject connector = new ShapeObject(sheet, 1, 743, masterLibs, mediator, 0);
                insertObjectAt(shape, connector, insertLayer == -1 ? -1 : insertLayer + 1, edit, 8);
                node.setEmployee(new int[]{connector.getColumnNumber()});
                if (type == 76) {
                    PresetShape line = (PresetShape) connector.getShapeByPointer();
                    line.setBeginArrowStyle(0);
                    line.setEndArrowStyle(2);
                    line.setEndArrowSize(7);
                }
                BinderImpl.connectShapes(connector, node, employeeObjects[leaderIdx == childCount ? 0 : leaderIdx], edit,
                        false);
                if (leaderIdx > 0) {
                    BinderImpl.connectShapes(employeeObjects[leaderIdx - 1].getEmployeeObjects()[0], null, node, edit,
                            true);
                }
                setEmployeeLinks(edit, shape, newArr);
                applyJalsaLioChange(type, node, changeIndex, level);
                selectAndEdit(node, false);
                break;
            }
            case 82: {
                ISolidObject node = templateShape ? clone
                        : new ShapeObject(sheet, 7, 3, masterLibs, mediator, 0);
                placeObject(shape, node, insertLayer, edit);
                newArr[leaderIdx] = node.getColumnNumber();
                node.setLeader(leaderCol);
                if (level == 1) {
                    linkNode = new ShapeObject(sheet, 1, 742, masterLibs, mediator, 0);
                    insertObjectAt(shape, linkNode, leaderIdx, edit, 7);
                }
                if (linkNode != null) {
                    node.setEmployee(new int[]{linkNode.getColumnNumber()});
                    linkNode.setLeader(newArr[leaderIdx]);
                } else {
                    finishClone(shape, edit, clone);
                }
                setEmployeeLinks(edit, leaderObj, newArr);
                applyJalsaLioChange(type, node, changeIndex, level);
                selectAndEdit(node, false);
                break;
            }
            case 86: {
                ISolidObject node = templateShape ? clone
                        : new ShapeObject(sheet, 7, layoutType, masterLibs, mediator, 0);
                placeObject(shape, node, insertLayer, edit);
                newArr[leaderIdx] = node.getColumnNumber();
                node.setLeader(leaderCol);
                if (templateShape) {
                    node.changeType(layoutType);
                    node.setShapeTypeSM(layoutType);
                }
                setEmployeeLinks(edit, leaderObj, newArr);
                finishClone(shape, edit, clone);
                if (insertLayer == -1) {
                    arrangeLayers(shape, edit, type, 1);
                }
                applyJalsaLioChange(type, node, changeIndex, level);
                selectAndEdit(node, false);
                break;
            }
            case 88:
            case 89:
            case 90:
            case 91:
            case 92:
            case 94:
            case 95:
            case 96: {
                boolean withDuty = type == 89;
                // Type 90 gets two assists, types 91 and 92 get one, and the rest get none. Only
                // type 89 has a duty object.
                int assistCount = type == 90 ? 2 : type != 91 && type != 92 ? 0 : 1;
                boolean assistConnected = type == 91 || type == 90;
                int shapeType = object.getShapeType();
                int nodeType = object.getNodeType();
                // Node types 2 and 3 place a connector before the node. Types 1 and 4 are handled
                // without one. Any other node type adds nothing, but the connectors are still
                // updated.
                if (nodeType != 1 && nodeType != 4) {
                    if (nodeType == 2 || nodeType == 3) {
                        int at = atFront ? layer - assistCount - 1 : findLeafLayer(shape, object) + (withDuty ? 2 : 1);
                        ISolidObject connector = new ShapeObject(sheet, 1, 34, masterLibs, mediator, 0);
                        insertObjectAt(shape, connector, at, edit, 8);
                        int[] assistIds = assistCount == 0 ? null : new int[assistCount];
                        ISolidObject[] assists = createSiblingObjects(shape, type, assistCount, edit, sheet, masterLibs,
                                at + 1);
                        ISolidObject node = templateShape ? clone
                                : new ShapeObject(sheet, 7, shapeType, masterLibs, mediator, 0);
                        placeObject(shape, node, at + 1 + assistCount, edit);
                        newArr[leaderIdx] = node.getColumnNumber();
                        node.setLeader(leaderCol);
                        connector.setNodeType(nodeType);
                        node.setNodeType(nodeType);
                        if (assistCount > 0 && assists != null) {
                            for (int i = 0; i < assistCount; i++) {
                                assists[i].setLeader(newArr[leaderIdx]);
                                assistIds[i] = assists[i].getColumnNumber();
                            }
                            node.setAssist(assistIds);
                        }
                        // For types 90 and 91 the connector joins the leader's first assist to the
                        // new node's first assist, so the leader must have assists.
                        if (assistConnected) {
                            BinderImpl.connectShapes(connector, leaderObj.getAssistObjects()[0], assists[0], edit, false);
                        } else {
                            BinderImpl.connectShapes(connector, leaderObj, node, edit, false);
                        }
                        if (withDuty) {
                            ISolidObject duty = new ShapeObject(sheet, 7, 1, masterLibs, mediator, 0);
                            insertObjectAt(shape, duty, at + 2, edit, 9);
                            duty.setLeader(newArr[leaderIdx]);
                            node.setDuty(duty.getColumnNumber());
                        }
                        node.setEmployee(null);
                        setEmployeeLinks(edit, leaderObj, newArr);
                        applyJalsaLioChange(type, node, changeIndex, level);
                        selectAndEdit(node, false);
                    }
                } else {
                    int at = insertLayer == -1 ? -1
                            : atFront ? insertLayer - assistCount : findLeafLayer(shape, object) + (withDuty ? 2 : 1);
                    int[] assistIds = assistCount == 0 ? null : new int[assistCount];
                    ISolidObject[] assists = createSiblingObjects(shape, type, assistCount, edit, sheet, masterLibs, at);
                    ISolidObject node = templateShape ? clone
                            : new ShapeObject(sheet, 7, shapeType, masterLibs, mediator, 0);
                    placeObject(shape, node, at == -1 ? -1 : at + assistCount, edit);
                    newArr[leaderIdx] = node.getColumnNumber();
                    node.setNodeType(nodeType);
                    node.setLeader(leaderCol);
                    if (assistCount > 0 && assists != null) {
                        for (int i = 0; i < assistCount; i++) {
                            assists[i].setLeader(newArr[leaderIdx]);
                            assistIds[i] = assists[i].getColumnNumber();
                        }
                        node.setAssist(assistIds);
                    }
                    if (withDuty) {
                        ISolidObject duty = new ShapeObject(sheet, 7, 1, masterLibs, mediator, 0);
                        insertObjectAt(shape, duty, at == -1 ? -1 : at + 1, edit, 9);
                        duty.setLeader(newArr[leaderIdx]);
                        node.setDuty(duty.getColumnNumber());
                    }
                    node.setEmployee(null);
                    setEmployeeLinks(edit, shape, newArr);
                    applyJalsaLioChange(type, node, changeIndex, level);
                    selectAndEdit(node, false);
                }
                BinderImpl.updateConnectors(shape, edit, assistConnected);
                break;
            }
            case 93:
            case 97: {
                int shapeType = object.getShapeType();
                int nodeType = object.getNodeType();
                // A node type other than 1 to 4 adds nothing.
                if (nodeType != 1 && nodeType != 4) {
                    if (nodeType != 2 && nodeType != 3) {
                        break;
                    }
                    int at = atFront ? layer - 1 : findLeafLayer(shape, object) + 1;
                    ISolidObject connector = new ShapeObject(sheet, 1, 34, masterLibs, mediator, 0);
                    insertObjectAt(shape, connector, at, edit, 8);
                    ISolidObject node = templateShape ? clone
                            : new ShapeObject(sheet, 7, shapeType, masterLibs, mediator, 0);
                    placeObject(shape, node, at + 1, edit);
                    newArr[leaderIdx] = node.getColumnNumber();
                    node.setLeader(leaderCol);
                    connector.setNodeType(nodeType);
                    node.setNodeType(nodeType);
                    node.setEmployee(null);
                    BinderImpl.connectShapes(connector, leaderObj, node, edit, false);
                    setEmployeeLinks(edit, leaderObj, newArr);
                    applyJalsaLioChange(type, node, changeIndex, level);
                    selectAndEdit(node, false);
                    break;
                }
                // An append for node type 1 or 4 goes at the last top-level index.
                int at = atFront ? insertLayer + 1 : topCount - 1;
                ISolidObject node = templateShape ? clone
                        : new ShapeObject(sheet, 7, shapeType, masterLibs, mediator, 0);
                placeObject(shape, node, at, edit);
                newArr[leaderIdx] = node.getColumnNumber();
                node.setNodeType(nodeType);
                node.setLeader(leaderCol);
                node.setEmployee(null);
                setEmployeeLinks(edit, shape, newArr);
                applyJalsaLioChange(type, node, changeIndex, level);
                selectAndEdit(node, false);
                // A new first node refreshes the node that is now second.
                if (leaderIdx == 0) {
                    BinderImpl.refreshLeadingNode(shape, mediator, edit, this, employeeObjects[leaderIdx], topIndex,
                            level);
                }
                break;
            }
            case 99: {
                int at = atFront ? layer : findLeafLayer(shape, object) + 1;
                ISolidObject node = templateShape ? clone
                        : new ShapeObject(sheet, 7, 3, masterLibs, mediator, 0);
                placeObject(shape, node, at, edit);
                newArr[leaderIdx] = node.getColumnNumber();
                node.setLeader(leaderCol);
                int assistCount;
                if (level == 0) {
                    assistCount = 6;
                } else {
                    // A top-level node gets 6 assists. A nested one gets 3 at index 1, 2 at index
                    // 0 or 4, 1 at index 2 or 3, and none past 4.
                    assistCount = leaderIdx == 1 ? 3 : leaderIdx != 0 && leaderIdx != 4 ? leaderIdx > 4 ? 0 : 1 : 2;
                }
                int[] assistIds = new int[assistCount];
                for (int i = 0; i < assistCount; i++) {
                    ISolidObject assist = new ShapeObject(sheet, 1, 3, masterLibs, mediator, 0);
                    insertObjectAt(shape, assist, at + i + 1, edit, 6);
                    assistIds[i] = assist.getColumnNumber();
                    assist.setLeader(newArr[leaderIdx]);
                }
                finishClone(shape, edit, clone);
                node.setAssist(assistIds);
                setEmployeeLinks(edit, leaderObj, newArr);
                applyJalsaLioChange(type, node, changeIndex, level);
                selectAndEdit(node, false);
                break;
            }
            case 100: {
                ISolidObject node = templateShape ? clone
                        : new ShapeObject(sheet, 7, layoutType, masterLibs, mediator, 0);
                placeObject(shape, node, insertLayer, edit);
                newArr[leaderIdx] = node.getColumnNumber();
                node.setLeader(rootCol);
                int[] childIds = new int[3];
                for (int i = 0; i < 3; i++) {
                    ISolidObject child = new ShapeObject(sheet, 1, layoutType, masterLibs, mediator, 0);
                    insertObjectAt(shape, child, insertLayer == -1 ? -1 : insertLayer + i + 1, edit, i == 1 ? 5 : 7);
                    childIds[i] = child.getColumnNumber();
                    child.setLeader(newArr[leaderIdx]);
                }
                node.setEmployee(childIds);
                setEmployeeLinks(edit, leaderObj, newArr);
                applyJalsaLioChange(type, node, changeIndex, level);
                selectAndEdit(node, false);
                break;
            }
            case 105: {
                // While slots remain and the slot at the insertion index has no data, that slot is
                // edited in place and no node is added.
                if (count < Math.max(childCount, childCount > 4 ? 9 : childCount > 1 ? 4 : 1)
                        && employeeObjects[leaderIdx].getDataByPointer() == null) {
                    beginTextEdit(employeeObjects[leaderIdx], edit, true);
                    applyJalsaLioChange(type, employeeObjects[leaderIdx], leaderIdx, level);
                    break;
                }
                // slotCount steps from 1 to 4 to 9 as the child count reaches 1 and then 4.
                int slotCount = childCount >= 4 ? 9 : childCount >= 1 ? 4 : 1;
                // With four employee objects but fewer filtered nodes, the list keeps its length
                // and its last id drops off. Otherwise it grows to slotCount while slots remain.
                if (count < 4 && employeeObjects.length == 4) {
                    newArr = new int[employeeIds.length];
                    System.arraycopy(employeeIds, 0, newArr, 0, leaderIdx);
                    System.arraycopy(employeeIds, leaderIdx, newArr, leaderIdx + 1, employeeIds.length - leaderIdx - 1);
                } else if (count < slotCount && childCount < slotCount) {
                    newArr = new int[slotCount];
                    System.arraycopy(employeeIds, 0, newArr, 0, leaderIdx);
                    System.arraycopy(employeeIds, leaderIdx, newArr, leaderIdx + 1, employeeIds.length - leaderIdx);
                }
                ISolidObject node = templateShape ? clone
                        : new ShapeObject(sheet, 7, layoutType, masterLibs, mediator, 0);
                placeObject(shape, node, leaderIdx, edit);
                newArr[leaderIdx] = node.getColumnNumber();
                node.setLeader(rootCol);
                if (count < slotCount) {
                    // fill the remaining slots with empty nodes
                    for (int i = count + 1; i < slotCount; i++) {
                        ISolidObject filler = new ShapeObject(sheet, 7, layoutType, masterLibs, mediator, 0);
                        placeObject(shape, filler, i, edit);
                        newArr[i] = filler.getColumnNumber();
                        filler.setLeader(rootCol);
                        resetObject(filler);
                    }
                }
                setEmployeeLinks(edit, shape, newArr);
                applyJalsaLioChange(type, node, changeIndex, level);
                selectAndEdit(node, false);
                break;
            }
            case 108: {
                ISolidObject node = templateShape ? clone
                        : new ShapeObject(sheet, 7, 3, masterLibs, mediator, 0);
                placeObject(shape, node, insertLayer, edit);
                newArr[leaderIdx] = node.getColumnNumber();
                node.setLeader(rootCol);
                if (templateShape) {
                    node.changeType(layoutType);
                    node.setShapeTypeSM(layoutType);
                }
                int childLayer = leaderIdx;
                ISolidObject child = new ShapeObject(sheet, 1, 20, masterLibs, mediator, 0);
                insertObjectAt(shape, child, childLayer, edit, 6);
                child.setLeader(newArr[leaderIdx]);
                node.setEmployee(new int[]{child.getColumnNumber()});
                setEmployeeLinks(edit, leaderObj, newArr);
                applyJalsaLioChange(type, node, changeIndex, level);
                selectAndEdit(node, false);
                break;
            }
            case 109: {
                int[] childIds = new int[3];
                ISolidObject[] children = new ISolidObject[3];
                children[0] = new ShapeObject(sheet, 1, 3, masterLibs, mediator, 0);
                insertObjectAt(shape, children[0], employeeIds.length - leaderIdx, edit, 7);
                ISolidObject node = templateShape ? clone
                        : new ShapeObject(sheet, 7, 1, masterLibs, mediator, 0);
                placeObject(shape, node, insertLayer == -1 ? -1 : insertLayer + 1, edit);
                newArr[leaderIdx] = node.getColumnNumber();
                node.setLeader(rootCol);
                children[1] = new ShapeObject(sheet, 1, 20, masterLibs, mediator, 0);
                insertObjectAt(shape, children[1], insertLayer == -1 ? -1 : insertLayer + 2, edit, 7);
                children[2] = new ShapeObject(sheet, 1, 20, masterLibs, mediator, 0);
                insertObjectAt(shape, children[2], insertLayer == -1 ? -1 : insertLayer + 3, edit, 7);
                for (int i = 0; i < 3; i++) {
                    childIds[i] = children[i].getColumnNumber();
                    children[i].setLeader(newArr[leaderIdx]);
                }
                node.setEmployee(childIds);
                setEmployeeLinks(edit, shape, newArr);
                applyJalsaLioChange(type, node, changeIndex, level);
                selectAndEdit(node, false);
                break;
            }
            case 110: {
                // Only a total above four gives the new node a child.
                boolean withChild = newArr.length > 4;
                // With exactly four nodes, each first gets a child. insertLayer is then
                // recomputed, because those children moved the layers.
                if (count == 4) {
                    addAssistNodes(shape, edit, sheet, masterLibs, employeeObjects, true);
                    insertLayer = level == 0 && leaderIdx >= childCount ? -1 : shape.getLayer(object);
                    if (leaderIdx != childCount && !atFront) {
                        insertLayer = shape.getLayer(employeeObjects[leaderIdx]);
                    }
                }
                if (withChild) {
                    childNode = new ShapeObject(sheet, 1, 3, masterLibs, mediator, 0);
                    insertObjectAt(shape, childNode, insertLayer == -1 ? -1 : insertLayer - 1, edit, 6);
                }
                ISolidObject node = templateShape ? clone
                        : new ShapeObject(sheet, 7, layoutType, masterLibs, mediator, 0);
                placeObject(shape, node, insertLayer == -1 ? -1 : insertLayer, edit);
                if (count == 4 && dirKeepCol) {
                    node.changeType(layoutType);
                    node.setShapeTypeSM(layoutType);
                }
                newArr[leaderIdx] = node.getColumnNumber();
                node.setLeader(rootCol);
                if (withChild) {
                    childNode.setLeader(newArr[leaderIdx]);
                    setEmployeeLinks(null, node, new int[]{childNode.getColumnNumber()});
                } else {
                    finishClone(shape, edit, clone);
                }
                setEmployeeLinks(edit, shape, newArr);
                applyJalsaLioChange(type, node, changeIndex, level);
                selectAndEdit(node, false);
                break;
            }
            case 114: {
                // Only top-level nodes get four children of type 720. They go before the node and
                // step back over the children at insertLayer.
                int childTotal = level == 0 ? 4 : 0;
                ISolidObject[] children = childTotal > 0 ? new ISolidObject[childTotal] : null;
                for (int i = 0; i < childTotal; i++) {
                    children[i] = new ShapeObject(sheet, 7, 720, masterLibs, mediator, 0);
                    placeObject(shape, children[i], insertLayer == -1 ? -1 : insertLayer - employeeCount + i, edit);
                    resetObject(children[i]);
                }
                ISolidObject node = templateShape ? clone
                        : new ShapeObject(sheet, 7, layoutType, masterLibs, mediator, 0);
                placeObject(shape, node, insertLayer == -1 ? -1 : insertLayer - employeeCount + childTotal, edit);
                newArr[leaderIdx] = node.getColumnNumber();
                node.setLeader(leaderCol);
                setEmployeeLinks(edit, leaderObj, newArr);
                finishClone(shape, edit, clone);
                if (childTotal > 0) {
                    int[] childIds = new int[childTotal];
                    for (int i = 0; i < childTotal; i++) {
                        childIds[i] = children[i].getColumnNumber();
                        children[i].setLeader(newArr[leaderIdx]);
                    }
                    node.setEmployee(childIds);
                }
                applyJalsaLioChange(type, node, changeIndex, level);
                selectAndEdit(node, false);
                break;
            }
            case 116:
            case 117: {
                ISolidObject node = templateShape ? clone
                        : new ShapeObject(sheet, 7, layoutType, masterLibs, mediator, 0);
                placeObject(shape, node, insertLayer == -1 ? -1 : insertLayer - employeeCount, edit);
                newArr[leaderIdx] = node.getColumnNumber();
                node.setLeader(rootCol);
                if (templateShape) {
                    node.changeType(layoutType);
                    node.setShapeTypeSM(layoutType);
                }
                node.setEmployee(null);
                setEmployeeLinks(edit, shape, newArr);
                applyJalsaLioChange(type, node, changeIndex, level);
                selectAndEdit(node, false);
                break;
            }
            case 119: {
                int[] childIds = new int[2];
                ISolidObject first = new ShapeObject(sheet, 1, 20, masterLibs, mediator, 0);
                insertObjectAt(shape, first, leaderIdx, edit, 6);
                ISolidObject second = createObjectAt(shape, edit, sheet, masterLibs, leaderIdx, insertLayer);
                ISolidObject node = templateShape ? clone
                        : new ShapeObject(sheet, 7, layoutType, masterLibs, mediator, 0);
                placeObject(shape, node, insertLayer == -1 ? -1 : insertLayer + 1, edit);
                newArr[leaderIdx] = node.getColumnNumber();
                node.setLeader(rootCol);
                childIds[0] = first.getColumnNumber();
                childIds[1] = second.getColumnNumber();
                first.setLeader(newArr[leaderIdx]);
                second.setLeader(newArr[leaderIdx]);
                node.setEmployee(childIds);
                setEmployeeLinks(edit, shape, newArr);
                applyJalsaLioChange(type, node, changeIndex, level);
                selectAndEdit(node, false);
                break;
            }
            case 120: {
                ISolidObject[] children = new ISolidObject[3];
                children[0] = new ShapeObject(sheet, 1, 712, masterLibs, mediator, 0);
                insertObjectAt(shape, children[0], insertLayer == -1 ? -1 : insertLayer - 3, edit, 7);
                children[1] = new ShapeObject(sheet, 1, 1, masterLibs, mediator, 0);
                insertObjectAt(shape, children[1], insertLayer == -1 ? -1 : insertLayer - 2, edit, 7);
                children[2] = createObjectAt(shape, edit, sheet, masterLibs, leaderIdx,
                        insertLayer == -1 ? -1 : insertLayer - 1);
                ISolidObject node = templateShape ? clone
                        : new ShapeObject(sheet, 7, layoutType, masterLibs, mediator, 0);
                placeObject(shape, node, insertLayer == -1 ? -1 : insertLayer, edit);
                newArr[leaderIdx] = node.getColumnNumber();
                node.setLeader(rootCol);
                int[] childIds = new int[3];
                for (int i = 0; i < 3; i++) {
                    childIds[i] = children[i].getColumnNumber();
                    children[i].setLeader(newArr[leaderIdx]);
                }
                node.setEmployee(childIds);
                setEmployeeLinks(edit, shape, newArr);
                applyJalsaLioChange(type, node, changeIndex, level);
                selectAndEdit(node, false);
                break;
            }
            case 121: {
                // The child count grows with the position: leaderIdx 2 gives 3 children.
                int childTotal = leaderIdx + 1;
                int[] childIds = new int[childTotal];
                ISolidObject[] children = new ISolidObject[childTotal];
                for (int i = 0; i < childTotal; i++) {
                    children[i] = new ShapeObject(sheet, 1, 3, masterLibs, mediator, 0);
                    insertObjectAt(shape, children[i], insertLayer == -1 ? -1 : insertLayer - employeeCount + i,
                            edit, 7);
                }
                ISolidObject node = templateShape ? clone
                        : new ShapeObject(sheet, 7, layoutType, masterLibs, mediator, 0);
                placeObject(shape, node, insertLayer == -1 ? -1 : insertLayer - employeeCount + leaderIdx + 1, edit);
                newArr[leaderIdx] = node.getColumnNumber();
                node.setLeader(rootCol);
                for (int i = 0; i < childTotal; i++) {
                    childIds[i] = children[i].getColumnNumber();
                    children[i].setLeader(newArr[leaderIdx]);
                }
                node.setEmployee(childIds);
                setEmployeeLinks(edit, shape, newArr);
                applyJalsaLioChange(type, node, changeIndex, level);
                selectAndEdit(node, false);
                break;
            }
            case 122:
            case 131: {
                int ownEmployees = object.getEmployeeCount();
                ISolidObject[] children = new ISolidObject[2];
                int firstType = type == 122 ? 1 : 20;
                children[0] = new ShapeObject(sheet, 1, firstType, masterLibs, mediator, 0);
                insertObjectAt(shape, children[0], insertLayer == -1 ? -1 : insertLayer - ownEmployees, edit, 7);
                children[1] = createObjectAt(shape, edit, sheet, masterLibs, leaderIdx,
                        insertLayer == -1 ? -1 : insertLayer - ownEmployees + 1);
                int[] childIds = new int[2];
                childIds[0] = children[0].getColumnNumber();
                childIds[1] = children[1].getColumnNumber();
                ISolidObject node = templateShape ? clone
                        : new ShapeObject(sheet, 7, layoutType, masterLibs, mediator, 0);
                placeObject(shape, node, insertLayer == -1 ? -1 : insertLayer - ownEmployees + 2, edit);
                newArr[leaderIdx] = node.getColumnNumber();
                node.setLeader(rootCol);
                children[0].setLeader(newArr[leaderIdx]);
                children[1].setLeader(newArr[leaderIdx]);
                node.setEmployee(childIds);
                setEmployeeLinks(edit, shape, newArr);
                applyJalsaLioChange(type, node, changeIndex, level);
                selectAndEdit(node, false);
                break;
            }
            case 130: {
                int[] childIds = new int[3];
                ISolidObject first = new ShapeObject(sheet, 1, 23, masterLibs, mediator, 0);
                insertObjectAt(shape, first, insertLayer == -1 ? -1 : insertLayer - 2, edit, 6);
                ISolidObject second = createObjectAt(shape, edit, sheet, masterLibs, leaderIdx,
                        insertLayer == -1 ? -1 : insertLayer - 1);
                ISolidObject node = templateShape ? clone
                        : new ShapeObject(sheet, 7, layoutType, masterLibs, mediator, 0);
                placeObject(shape, node, insertLayer == -1 ? -1 : insertLayer, edit);
                newArr[leaderIdx] = node.getColumnNumber();
                node.setLeader(rootCol);
                ISolidObject third = new ShapeObject(sheet, 1, 3, masterLibs, mediator, 0);
                insertObjectAt(shape, third, insertLayer == -1 ? -1 : insertLayer + 1, edit, 6);
                childIds[0] = first.getColumnNumber();
                childIds[1] = second.getColumnNumber();
                childIds[2] = third.getColumnNumber();
                first.setLeader(newArr[leaderIdx]);
                second.setLeader(newArr[leaderIdx]);
                third.setLeader(newArr[leaderIdx]);
                node.setEmployee(childIds);
                setEmployeeLinks(edit, shape, newArr);
                applyJalsaLioChange(type, node, changeIndex, level);
                selectAndEdit(node, false);
                break;
            }
            case 132: {
                int[] childIds = new int[2];
                ISolidObject first = createObjectAt(shape, edit, sheet, masterLibs, leaderIdx,
                        insertLayer == -1 ? -1 : insertLayer - 2);
                ISolidObject second = new ShapeObject(sheet, 1, 20, masterLibs, mediator, 0);
                insertObjectAt(shape, second, insertLayer == -1 ? -1 : insertLayer - 1, edit, 6);
                ISolidObject node = templateShape ? clone
                        : new ShapeObject(sheet, 7, layoutType, masterLibs, mediator, 0);
                placeObject(shape, node, insertLayer == -1 ? -1 : insertLayer, edit);
                newArr[leaderIdx] = node.getColumnNumber();
                node.setLeader(rootCol);
                second.setLeader(newArr[leaderIdx]);
                first.setLeader(newArr[leaderIdx]);
                childIds[1] = second.getColumnNumber();
                childIds[0] = first.getColumnNumber();
                node.setEmployee(childIds);
                setEmployeeLinks(edit, shape, newArr);
                applyJalsaLioChange(type, node, changeIndex, level);
                selectAndEdit(node, false);
                break;
            }
            case 133: {
                int childTotal = 5;
                int[] childIds = new int[childTotal];
                ISolidObject[] children = new ShapeObject[childTotal];
                children[0] = createObjectAt(shape, edit, sheet, masterLibs, leaderIdx,
                        insertLayer == -1 ? -1 : insertLayer - 1);
                ISolidObject node = templateShape ? clone
                        : new ShapeObject(sheet, 7, 1, masterLibs, mediator, 0);
                placeObject(shape, node, insertLayer == -1 ? -1 : insertLayer, edit);
                newArr[leaderIdx] = node.getColumnNumber();
                for (int i = 1; i < childTotal; i++) {
                    children[i] = new ShapeObject(sheet, 1, 713, masterLibs, mediator, 0);
                    insertObjectAt(shape, children[i], insertLayer == -1 ? -1 : insertLayer + 1 + i, edit, 6);
                }
                for (int i = 0; i < childTotal; i++) {
                    childIds[i] = children[i].getColumnNumber();
                    children[i].setLeader(newArr[leaderIdx]);
                }
                node.setLeader(rootCol);
                node.setEmployee(childIds);
                setEmployeeLinks(edit, shape, newArr);
                applyJalsaLioChange(type, node, changeIndex, level);
                selectAndEdit(node, false);
                break;
            }
            case 134: {
                int at = !atFront ? insertLayer + 1 : insertLayer;
                // Positions step three layers at a time. An insert after index 2 puts the children
                // at layers 9, 10 and 11.
                int childLayer = 3 * (!atFront ? leaderIdx + 1 : leaderIdx);
                ISolidObject[] children = new ISolidObject[3];
                children[0] = new ShapeObject(sheet, 1, 23, masterLibs, mediator, 0);
                insertObjectAt(shape, children[0], childLayer, edit, 6);
                children[1] = new ShapeObject(sheet, 1, 3, masterLibs, mediator, 0);
                insertObjectAt(shape, children[1], childLayer + 1, edit, 6);
                children[2] = createObjectAt(shape, edit, sheet, masterLibs, leaderIdx, childLayer + 2);
                ISolidObject node = templateShape ? clone
                        : new ShapeObject(sheet, 7, 1, masterLibs, mediator, 0);
                placeObject(shape, node, at == -1 ? -1 : at + 3, edit);
                newArr[leaderIdx] = node.getColumnNumber();
                node.setLeader(rootCol);
                children[0].setLeader(newArr[leaderIdx]);
                children[1].setLeader(newArr[leaderIdx]);
                children[2].setLeader(newArr[leaderIdx]);
                // The children are linked with no edit, and the shape's list is then set through
                // setAssistLinks with no assists.
                setEmployeeLinks(null, node,
                        new int[]{children[0].getColumnNumber(), children[1].getColumnNumber(),
                        children[2].getColumnNumber()});
                setAssistLinks(edit, shape, newArr, null);
                applyJalsaLioChange(type, node, changeIndex, level);
                selectAndEdit(node, false);
                break;
            }
            default:
                break;
        }
        // insertMode 3 skips re-mapping components to nodes and refreshing the nodes. The
        // fixed-slot and fixed-format paths return before this step in every mode.
        if (insertMode != 3) {
            BinderImpl.findNodeForComponent(shape, edit, mediator, this);
            BinderImpl.refreshNodes(shape, edit, mediator, this, false);
        }
        return true;
    }

    /**
     * Drops the node record of a cloned template and clears the employee links it brought along.
     */
    private void finishClone(JalsaLioShape shape, CompoundEdit edit, ISolidObject clone) {
        // Drops the node record of the cloned template. Its employee links are cleared, through
        // edit, only when it brought at least one.
        if (clone != null) {
            BinderImpl.removeNodeRecord(clone);
        }
        if ((clone == null ? 0 : clone.getEmployeeCount()) < 1) {
            return;
        }
        setEmployeeLinks(edit, clone, null);
    }

    /**
     * Adds one child to each of four nodes, or removes the first child of each of five nodes.
     */
    private void addAssistNodes(JalsaLioShape shape, CompoundEdit edit,
                                DoorData sheet, int[] masterLibs, ISolidObject[] children, boolean fw) {
        // Only the exact counts act: four nodes with fw each gain a type-3 child at their own
        // layer, and five nodes without fw each lose their first child. Any other count does
        // nothing.
        if (fw && children.length == 4) {
            for (int i = 0; i < 4; i++) {
                int layer = shape.getLayer(children[i]);
                ISolidObject child = new ShapeObject(sheet, 1, 3, masterLibs, mediator, 0);
                insertObjectAt(shape, child, layer, edit, 6);
                child.setLeader(children[i].getColumnNumber());
                BinderImpl.setNodesBounds(edit, children[i], 1, true);
                setEmployeeLinks(edit, children[i], new int[]{child.getColumnNumber()});
            }
            return;
        }
        if (!fw && children.length == 5) {
            for (int i = 0; i < 5; i++) {
                // Each node must have at least one employee. Its link list is cleared before the
                // child object is removed.
                ISolidObject child = children[i].getEmployeeObjects()[0];
                BinderImpl.setNodesBounds(edit, children[i], 3, true);
                setEmployeeLinks(edit, children[i], null);
                edit.addEdit(shape.removeObject(child, 0));
            }
            return;
        }
    }

}
