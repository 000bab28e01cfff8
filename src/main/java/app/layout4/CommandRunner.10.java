package app.layout4;

import app.doc.api.data.JalsaLioData;
import app.shape.edit.BarcodeEditCommand;
import shape.undo.DataPointerAction;
import shape.undo.ShapePropertyAction;
import shape.undo.ShapeTypeSwapAction;
import app.shape.ShapeObject;
import app.shape.JalsaLioShape;
import sheet.edit.CompoundEdit;
import emo.doors.DoorData;
import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.graphics.ISolidObject;
import java.util.ArrayList;

/**
 * Edits the node structure of a JalsaLio diagram.
 *
 * <p>While objects are relocated, the runner holds a working tree of the diagram in
 * {@link #pendingState}.</p>
 */
public class CommandRunner implements ShapeInteractionListener, ShapeHandler, Runnable {
    private IShapeMediator mediator;
    private JalsaLioRoot pendingState;
    private ISolidObject target;
    private boolean pending;

    /**
     * Removes the tree node matched to the object first, then its assist objects, then its duty
     * object. Each removal is recorded in the edit so undo restores all three.
     */
    private void removeRelatedObjects(JalsaLioShape jalsaLio, BarcodeEditCommand edit, ISolidObject object, boolean rightPiped, boolean removeSelected) {
        LayoutRules.removeNode(jalsaLio, JalsaLioLayout2.findChildByTarget(jalsaLio, object, rightPiped, removeSelected), edit);
        ISolidObject[] objects = object.getAssistObjects();
        if (objects != null) {
            edit.f(jalsaLio.removeObjects(objects, 0));
        }
        // The parameter is reused from here on, so the tree lookup above must stay before this
        // line.
        object = object.getDutyObject();
        if (object != null) {
            edit.f(jalsaLio.removeObject(object, 0));
        }
    }

    /**
     * Recursively adds shapes and nodes below a parent shape.
     *
     * @param jalsaLio     the JalsaLio diagram
     * @param parent       the parent shape
     * @param depth        the depth at which the nodes will be added
     * @param childCount   the number of child nodes
     * @param edit         the edit action to add the undoable actions to
     * @param shapeType    the data passed to each new shape
     * @param columns      the column numbers passed to each new shape
     * @param treeNode     the tree node corresponding to the parent shape
     * @param textApplier  the shape text applier
     */
    protected void buildChildNodes(JalsaLioShape jalsaLio, ISolidObject parent, int depth,
                                   int childCount, CompoundEdit edit, DoorData shapeType,
                                   int[] columns, JalsaLioNode treeNode, JalsaLioEditor textApplier) {
        // Read once before the loop. Every new child gets the same leader.
        int parentColumn = parent.getColumnNumber();
        int[] childColumns = new int[childCount];
        for (int i = 0; i < childCount; i++) {
            // Each child gets its own link object, created just before the child and passed to
            // setNodeLinks with it.
            ISolidObject assistant = new ShapeObject(shapeType, 1, 34, columns, mediator, 0);
            addLinkObject(jalsaLio, assistant, edit, 8);
            assistant.setNodeType(2);
            ISolidObject nextChild = new ShapeObject(shapeType, 7, parent.getShapeType(), columns, mediator, 0);
            addNodeObject(jalsaLio, nextChild, edit);
            childColumns[i] = nextChild.getColumnNumber();
            nextChild.setLeader(parentColumn);
            nextChild.setNodeType(2);
            LayoutRules.setNodeLinks(assistant, parent, nextChild, edit, false);
            LayoutRules.applyChildConnectors(nextChild, 1, depth);
            int childTreeChildren = 0;
            JalsaLioNode childNode = null;
            // Without a tree node the children get no text source and no deeper levels. With one,
            // it must have at least childCount children, or getChildAt(i) fails.
            if (treeNode != null) {
                childNode = (JalsaLioNode) treeNode.getChildAt(i);
                childTreeChildren = childNode.getChildCount();
            }
            textApplier.applyTextChange(nextChild, childNode, false, jalsaLio.getJalsaLio_Type(), 0);
            if (childTreeChildren > 0) {
                buildChildNodes(jalsaLio, nextChild, depth + 1, childTreeChildren, edit,
                        shapeType, columns, childNode, textApplier);
            }
        }
        // childColumns holds only the children made by this call, in loop order.
        setEmployeeColumns(null, parent, childColumns);
    }

    protected void applyLayoutRecursive(JalsaLioShape jalsaLio, BarcodeEditCommand edit, ShapeObject parent,
                                        int depth, JalsaLioEditor object, int jalsaLioType, DoorData shapeType, int[] columns) {
        // Only flipped shapes are rebuilt. Child 0 of the tree reuses the parent shape itself, and
        // every other child gets a freshly inserted shape.
        if (parent.isFlipped()) {
            Object leftmostChild = null;
            JalsaLioRoot tree = object.createNodeTree(jalsaLioType, (JalsaLioData) parent.getDataByPointer(), depth);

            // Walks from the last child down to index 1. Index 0 is handled below.
            for (int i = tree.getChildCount() - 1; i >= 1; i--) {
                JalsaLioNode child = (JalsaLioNode) tree.getChildAt(i);
                int childChildren = child.getChildCount();
                processObject(jalsaLio, parent, false, edit, 3);
                // Relies on processObject leaving the new shape as the first selected object.
                ISolidObject temp = jalsaLio.getSelectedObjects()[0];
                buildChildNodes(jalsaLio, temp, depth + 1, childChildren, edit, shapeType, columns, child, object);
                object.applyTextChange(temp, child, false, jalsaLioType, 0);
            }

            JalsaLioNode firstChild = (JalsaLioNode) tree.getChildAt(0);
            // A missing first child means no sub-nodes, but it is still passed on as the text
            // source.
            int firstChildChildren = firstChild == null ? 0 : firstChild.getChildCount();
            if (firstChildChildren > 0) {
                buildChildNodes(jalsaLio, parent, depth + 1, firstChildChildren, edit, shapeType, columns, firstChild, object);
            }

            object.applyTextChange(parent, firstChild, false, jalsaLioType, 0);
            // Cleared after the rebuild so a later call does not rebuild this shape again.
            parent.setFlipped(false);
        }

        // Employees are read after the rebuild, so the recursion also visits the shapes built
        // above.
        int employeeCount = parent.getEmployeeCount();
        ISolidObject[] sorted = employeeCount == 0 ? null : parent.getEmployeeObjects();
        for (int i = 0; i < employeeCount; i++) {
            applyLayoutRecursive(jalsaLio, edit, (ShapeObject) sorted[i], depth + 1, object, jalsaLioType, shapeType, columns);
        }
    }

    private void collapseNode(JalsaLioNode node, int index, int childCount, boolean downward) {
        if (node != null) {
            JalsaLioNode parent = (JalsaLioNode) node.getParent();
            JalsaLioNode secondItem = null;
            // Never moves more children than the node has. For example, childCount 5 with 3
            // children moves 3.
            int removed = Math.min(childCount, node.getChildCount());
            if (!downward && removed > 0) {
                secondItem = (JalsaLioNode) node.getChildAt(0);
                // Inserting at index 0 from the highest index down keeps the order and leaves
                // lower indices unshifted. With removed = 3, child 2 is inserted and then child 1,
                // giving [child1, child2, existing children of child0].
                if (removed > 1) {
                    //Move others directly to that one
                    for (int j = removed - 1; j >= 1; j--) {
                        secondItem.insert((JalsaLioNode) node.getChildAt(j), 0);
                    }
                }
            }
            if (downward) {
                JalsaLioNode prevSibling = (JalsaLioNode) node.getPreviousSibling();
                if (prevSibling != null) {
                    // Reading index 0 every time relies on add detaching the child from node.
                    // Without a previous sibling, the children go away with the node.
                    for (int j = 0; j < removed; j++) {
                        prevSibling.add((JalsaLioNode) node.getChildAt(0));
                    }
                }
            }
            // index must be the node's position in its parent. The first child then takes over
            // that slot.
            parent.remove(index); // remove from the tree node
            if (secondItem != null) {
                parent.insert(secondItem, index);
            }
        }
    }

    protected void appendSpecialObjects(JalsaLioShape jalsaLio, CompoundEdit edit, ISolidObject object, int objectCount) {
        int jalsaLioType = jalsaLio.getJalsaLio_Type();
        // The sign picks the direction and the magnitude the distance. Other diagram types are
        // left untouched.
        int absoluteCount = Math.abs(objectCount);
        switch (jalsaLioType) {
            case 11:
            case 30:
            case 68:
                edit.f(jalsaLio.shiftObject(object, objectCount > 0, absoluteCount));
                break;
        }
    }

    /**
     * Updates the shape types of the siblings' first employees after one sibling was
     * inserted or removed.
     *
     * @param edit       the edit action to add undoable edits to
     * @param siblings   the objects representing the siblings of the changed object
     * @param actionType the kind of change (0, 2 or another value)
     * @param index      the index of the changed object
     */
    private void updateSiblingPositions(CompoundEdit edit, ISolidObject[] siblings, int actionType, int index) {
        int siblingCount = siblings == null ? 0 : siblings.length;
        if (siblingCount < 1) {
            return;
        }

        // Type 2 lays out siblingCount + 1 positions. Type 0 relays all siblings. Any other type
        // lays out siblingCount - 1. Every sibling touched must have at least one employee.
        if (actionType == 2) {
            if (index != siblingCount) {
                // For example, siblingCount 3 and index 1 update siblings[1] and siblings[2] with
                // positions 2 and 3 of 4.
                for (int i = index + 1;i <= siblingCount;i++) {
                    int layerCode = LayoutRules.computeAlternateLayerCode(i, siblingCount + 1);
                    ISolidObject employee1 = siblings[i -1].getEmployeeObjects()[0];
                    LayoutRules.changeShapeType(edit, employee1, layerCode, true);
                }
            } else {
                int layerCode = LayoutRules.computeAlternateLayerCode(index - 1, siblingCount + 1);
                ISolidObject employee1 = siblings[index - 1].getEmployeeObjects()[0];
                LayoutRules.changeShapeType(edit, employee1, layerCode, true);
            }
        } else if (actionType == 0) {
            for (int i = 0;i < siblingCount;i++) {
                int layerCode = LayoutRules.computeAlternateLayerCode(i, siblingCount);
                ISolidObject employee1 = siblings[i].getEmployeeObjects()[0];
                LayoutRules.changeShapeType(edit, employee1, layerCode, true);
            }
        } else {
            if (index != siblingCount - 1) {
                for (int i = index + 1; i < siblingCount; i++) {
                    int layerCode = LayoutRules.computeAlternateLayerCode(i - 1, siblingCount - 1);
                    ISolidObject employee = siblings[i].getEmployeeObjects()[0];
                    LayoutRules.changeShapeType(edit, employee, layerCode, true);
                }
            } else if (index > 0) {
                int layerCode = LayoutRules.computeAlternateLayerCode(index - 1, siblingCount - 1);
                ISolidObject employee1 = siblings[index -1].getEmployeeObjects()[0];
                LayoutRules.changeShapeType(edit, employee1, layerCode, true);
            }
        }
    }

    private ISolidObject findLastDescendant(ISolidObject parent) {
        ISolidObject[] objects = JalsaLioLayout2.filterJalsaLioNodes(parent.getEmployeeObjects());
        // Follows the last node employee at each level and returns the deepest one reached.
        if (objects == null || objects.length <= 0) {
            return parent;
        } else {
            return findLastDescendant(objects[objects.length - 1]);
        }
    }

    /**
     * Sets the employee columns of a shape, or clears them when no columns are given.
     * @param _target the shape whose employees will be modified
     * @param columns the column numbers of the new employees
     * @param edit the edit action to push undoable actions to
     */
    private void setChildIndices(ISolidObject _target, ArrayList columns, CompoundEdit edit) {
        // Convert the column list into the employee array.
        int count = columns == null ? 0 : columns.size();
        if (count > 0) {
            int[] indices = new int[count];
            for (int i = 0;i < count;i++) {
                // Every element must be an Integer. A null element fails on unboxing.
                indices[i] = (Integer) columns.get(i);
            }
            // Recorded before the change so undo can restore the previous employees.
            edit.f(new ShapeTypeSwapAction(_target));
            _target.setEmployee(indices);
        } else {
            // Assist objects are collected only for non-JalsaLio targets or diagram type 29. They
            // are removed from the diagram only when the target is a JalsaLioShape.
            boolean excludeAux = !(_target instanceof JalsaLioShape)
                    || ((JalsaLioShape) _target).getJalsaLio_Type() == 29;
            ISolidObject[] objects = excludeAux ? _target.getAssistObjects() : null;
            if (objects != null && objects.length > 0) {
                // remove all the auxiliary shapes.
                if (_target instanceof JalsaLioShape) {
                    edit.f(((JalsaLioShape) _target).removeObjects(objects, 0));
                }
                setEmployeeAndAssistColumns(edit, _target, null, null);
            } else {
                setEmployeeColumns(edit, _target, null);
            }
        }
    }

    /**
     * Moves the given objects within the diagram, recording undoable edits.
     *
     * @param parent    the diagram
     * @param siblings  the objects checked against the moved ones
     * @param employees the moved objects
     * @param edit      the edit action to add undoable edits to
     */
    private void relocateObjects(JalsaLioShape parent, ISolidObject[] siblings,
                                 ISolidObject[] employees, BarcodeEditCommand edit) {
        if (parent == null || employees == null || employees.length == 0) {
            return;
        }
        int jalsaLioType = parent.getJalsaLio_Type();

        boolean contentModelAffected = LayoutRules.isPlaceholderType(jalsaLioType);
        // Property actions 14 and 15 bracket every edit recorded in between.
        edit.f(new ShapePropertyAction(parent, 14, this, mediator));

        {
            JalsaLioEditor helper = parent.getOrCreateHelper(mediator);
            pendingState = helper.getSecondaryTree();
            // The working tree is rebuilt only when the helper already had one.
            if (pendingState != null) {
                helper.rebuildSecondaryTree();
            }
            LayoutRules.assignNodeFlags(parent);

            boolean handled = canMoveWithin(mediator, parent, siblings, edit, employees);

            if (handled) {
                handled = handleSpecialSwap(parent, siblings, edit, employees);
                // If handleSpecialSwap returns false, the per-object path below runs instead of
                // removeSelectedNodes.
                contentModelAffected = false;
            }

            if (!handled) {
                if (contentModelAffected) {
                    LayoutRules.removeSelectedNodes(mediator, parent, employees, edit, pendingState);
                } else {
                    // Several objects are first expanded through gatherEmployeeObjects. A single
                    // object is processed directly.
                    if (employees.length != 1) {
                        ISolidObject[] objects = LayoutRules.gatherEmployeeObjects(employees, parent);
                        for (ISolidObject _object : objects) {
                            isApplicable(parent, _object, edit);
                        }
                    } else {
                        isApplicable(parent, employees[0], edit);
                    }
                }
            }

            LayoutRules.adjustJalsaLioNodes(parent, edit, mediator, this);
            LayoutRules.refreshEmployees(parent, edit, mediator, this, false);
            LayoutRules.applyNodeTypes(parent);

            refreshLayout(parent, mediator);

            if (pendingState != null) {
                pendingState.clearIfEmpty();
            }
        }
        edit.f(new ShapePropertyAction(parent, 15, this, mediator));
        dispatchAdd(parent, mediator);
    }

    private boolean handleSpecialSwap(JalsaLioShape parent, ISolidObject[] winning, BarcodeEditCommand edit, ISolidObject[] losing) {
        ISolidObject[] objects = JalsaLioLayout2.excludeSameColumn(parent, winning);
        if (objects == null) {
            return false;
        }
        int jalsaLioType = parent.getJalsaLio_Type();
        // Type 98 keeps exactly the first two first-level employees, so the diagram must have at
        // least two.
        if (jalsaLioType == 98) {
            // Keep the two first-level objects and remove all others.
            ISolidObject[] oneLevels = parent.getEmployeeObjects();
            int length = objects.length;
            // With two or fewer objects nothing is removed, but both kept employees are still
            // reset.
            if (length > 2) {
                ArrayList tempList = new ArrayList();
                for (int i = 0; i < length; i++) {
                    if (objects[i] != oneLevels[0] && oneLevels[1] != objects[i])
                        tempList.add(objects[i]);
                }
                ISolidObject[] removed = (ISolidObject[]) tempList.toArray(new ISolidObject[tempList.size()]);
                edit.f(parent.removeObjects(removed, 0));
            }
            // The data pointers are recorded before their employee columns are cleared.
            edit.f(new DataPointerAction(oneLevels[0], true));
            edit.f(new DataPointerAction(oneLevels[1], true));

            setEmployeeColumns(edit, oneLevels[0], null);
            setEmployeeColumns(edit, oneLevels[1], null);

            refreshNode(oneLevels[0]);
            refreshNode(oneLevels[1]);

            // The diagram's employees become just the two kept objects, in their existing order.
            setEmployeeColumns(edit, parent, new int[]{oneLevels[0].getColumnNumber(), oneLevels[1].getColumnNumber()});
        } else {
            edit.f(parent.removeObjects(objects, 0));
            setChildIndices(parent, null, edit);
        }
        return true;
    }

    /**
     * Returns whether every object of node type 4 among the given objects is one of the employees.
     *
     * @param mediator  the shape's mediator
     * @param diagram   the diagram's shape object
     * @param columns   the objects to check
     * @param edit      the current edit action
     * @param employees the objects whose column numbers are accepted
     * @return whether no object of node type 4 lies outside the employees
     */
    private boolean canMoveWithin(IShapeMediator mediator, JalsaLioShape diagram, ISolidObject[] columns, CompoundEdit edit, ISolidObject[] employees) {
        int selectedCount = employees == null ? 0 : employees.length;
        // An empty selection never counts as movable. columns must be non-null.
        if (selectedCount == 0) {
            return false;
        }
        int[] sColumnNumbers = new int[selectedCount];
        for (int i = 0; i < selectedCount; i++) {
            sColumnNumbers[i] = employees[i].getColumnNumber();
        }
        // Only node type 4 objects are checked. Any other type never blocks the move.
        int workLength = columns.length;
        for (int i = 0; i < workLength; i++) {
            if (columns[i].getJalsaLio_NodeType() == 4) {
                if (!containsColumn(columns[i].getColumnNumber(), sColumnNumbers)) {
                    return false;
                }
            }
        }
        return true;
    }

    private boolean containsColumn(int column, int[] columns) {
        for (int columnNumber : columns) {
            if (column == columnNumber) {
                return true;
            }
        }
        return false;
    }

    private void removeColumn(ArrayList columns, int columnNumber) {
        int length = columns.size();
        for (int i = 0; i < length; i++) {
            // The comparison is numeric because the other side is an int. Only the first match is
            // removed, and the break avoids indexing past the shrunk list.
            if ((Integer) columns.get(i) == columnNumber) {
                columns.remove(i);
                break;
            }
        }
    }

    protected boolean processObject(JalsaLioShape parent, ISolidObject object, boolean dslClick, BarcodeEditCommand edit, int mode) {
        return insertNode(parent, object, dslClick, edit, mode, null);
    }

}
