package app.layout4;

import app.attrs.CellFormat;
import app.clipboard.SelectionEvent;
import app.comment2.JalsaLioItem;
import app.doc.content.JalsaLioData;
import app.doc.model.CaretState;
import app.doc.model.DocumentModel;
import app.doc.model.TextRun;
import app.doc.util.EditorHelper;
import app.doc.util.TextEditor;
import app.editor.input.AutoFormatAction;
import app.shape.ShapeObject;
import app.shape.JalsaLioShape;
import app.shape.edit.BarcodeEditCommand;
import app.shape.edit.ShapeController;
import app.shape.edit.ShapeSnapshot;
import emo.doors.DoorData;
import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.graphics.SolidContentInterface;
import emo.system.AppContext2;
import sheet.edit.CompoundEdit;

import java.util.ArrayList;

// This excerpt covers how JalsaLio node trees are built, laid out and cleared,
// how cell objects are collected, and how a cell range is cleared.
// Members declared in other parts of the class that this code uses:
//   protected boolean isDirty()
//   protected void setDirty(boolean flag)
//   public void setJalsaLio(JalsaLioShape shape)
//   protected void setMediator(IShapeMediator mediator)
//   public void dispatchAdd(ISolidObject object, IShapeMediator mediator)
//   protected ISolidObject[] createObjects(JalsaLioShape shape, int type, int count, CompoundEdit edit, DoorData cells, int[] cols, int index)
//   private void layoutChildren(JalsaLioShape shape, ISolidObject object, int level, int count, CompoundEdit edit, DoorData cells, int[] cols, JalsaLioNode node, int assistCount)
//   private void layoutLeaves(JalsaLioShape shape, ISolidObject object, CompoundEdit edit, DoorData cells, int[] cols, JalsaLioNode node, boolean treeFlag, boolean hasDuty, int assistCount)
//   private void layoutChain(JalsaLioShape shape, ISolidObject object, int index, int count, CompoundEdit edit, DoorData cells, int[] cols, JalsaLioNode node, int assistCount, int maxDepth, boolean flag)
//   private void layoutTerminal(JalsaLioShape shape, ISolidObject object, int index, int count, CompoundEdit edit, DoorData cells, int[] cols, JalsaLioNode node)
//   private ISolidObject resolveObject(JalsaLioShape shape, ISolidObject object, CompoundEdit edit)
//   protected void initNewObject(JalsaLioShape shape, ISolidObject object, CompoundEdit edit)
//   protected void setTypeCode(JalsaLioShape shape, ISolidObject object, CompoundEdit edit, int code)
//   protected void finishLevel(CompoundEdit edit, ISolidObject object, int[] cols)
//   private void finishColumns(CompoundEdit edit, ISolidObject object, int[] cols, int[] extraCols)
//   public void refreshLayout(JalsaLioShape shape, IShapeMediator mediator)
//   private long adjustTextRange(JalsaLioShape shape, ISolidObject object, long start, long end, long pos, JalsaLioNode node, BarcodeEditCommand command, boolean flag, int index)
//   public boolean deleteJalsaLioNode(JalsaLioShape shape, ISolidObject object, long position, int index)
//   private boolean applyPromote(IShapeMediator mediator, JalsaLioShape shape, ISolidObject[] objects, boolean flag1, boolean flag2)
//   private TextEditor getActiveEditContext()
//   private void addUniqueColumn(ArrayList list, int index)
//   public Object dispatchCommand(int code, Object... args)
public class CommandRunner implements ShapeInteractionListener, AttrOps, Runnable {
    private AppContext2 app;
    private IShapeMediator mediator;
    private boolean pending;
    /**
     * Set by clearSelectedNodes from the JalsaLio's helper and released after its layout refresh.
     */
    private CellVisitState pendingState;
    private FrameEdge helper;
    protected static FrameEdge sharedHelper;
    private ISolidObject target;

    private void buildChildLevel(JalsaLioShape jalsaLio, ISolidObject parentCell, int depth, JalsaLioNode parentNode, CompoundEdit edit, DoorData resources, int[] cellTemplate, boolean chainStyle, boolean abtract, JalsaLioNode model, boolean clone, int assist, int offset, int shift) {
        int n = abtract ? 1 : 0;
        // Children of parentNode start with assist + n leading slots, followed by one pair per
        // existing child: the node itself, then its connector. n2 counts those pairs. For example,
        // 7 children with assist 2 and abtract true give (7 - 2 - 1) / 2 = 2 reused children.
        // Model children past that are created fresh.
        int n2 = (parentNode.getChildCount() - assist - n) / 2;
        int n3 = model.getChildCount();
        int n4 = parentCell.getColumnNumber();
        int[] nArray = n3 < 1 ? null : new int[n3];
        int n5 = jalsaLio.getJalsaLio_Type();
        // Types 90 and 91 link children through assist objects instead of the cells. The
        // setNodeLinks call below reads the first assist of both parent and child, so these types
        // need assist of at least one.
        int n6 = n5 == 91 || n5 == 90 ? 1 : 0;
        for (int i = 0; i < n3; ++i) {
            ShapeObject container = null;
            JalsaLioNode jalsaLioNode2 = null;
            JalsaLioNode jalsaLioNode = (JalsaLioNode)model.getChildAt(i);
            int[] nArray2 = assist == 0 ? null : new int[assist];
            ISolidObject[] iSolidObjectArray = null;
            ISolidObject iSolidObject = null;
            if (i < n2) {
                jalsaLioNode2 = (JalsaLioNode)parentNode.getChildAt(i * 2 + assist + n);
                ShapeObject userObject = (ShapeObject)((JalsaLioNode)parentNode.getChildAt(i * 2 + 1 + assist + n)).getUserObject();
                ISolidObject iSolidObject2 = null;
                if (abtract) {
                    iSolidObject2 = (ISolidObject)((JalsaLioNode)jalsaLioNode2.getChildAt(0)).getUserObject();
                }
                iSolidObjectArray = assist == 0 ? null : new ShapeObject[assist];
                for (int j = 0; j < assist; ++j) {
                    // Inside each child node the duty object, if any, is child 0 and the assists
                    // follow it, hence the j + n offset. Column numbers are read from the objects
                    // resolveObject returns.
                    iSolidObjectArray[j] = this.resolveObject(jalsaLio, (ISolidObject)((JalsaLioNode)jalsaLioNode2.getChildAt(j + n)).getUserObject(), edit);
                    nArray2[j] = iSolidObjectArray[j].getColumnNumber();
                }
                container = (ShapeObject)this.resolveObject(jalsaLio, userObject, edit);
                iSolidObject = this.resolveObject(jalsaLio, (ISolidObject)jalsaLioNode2.getUserObject(), edit);
                nArray[i] = iSolidObject.getColumnNumber();
                if (assist > 0) {
                    for (int j = 0; j < assist; ++j) {
                        iSolidObjectArray[j].setLeader(nArray[i]);
                    }
                    iSolidObject.setAssist(nArray2);
                }
                if (abtract) {
                    // The duty object is resolved after the child, so its leader can point at the
                    // child's column.
                    iSolidObject2 = this.resolveObject(jalsaLio, iSolidObject2, edit);
                    iSolidObject2.setLeader(nArray[i]);
                    iSolidObject.setDuty(iSolidObject2.getColumnNumber());
                }
            } else {
                // A new child gets a connector (type code 8), its assist objects and a cell, all
                // built from cellTemplate. The cell copies the parent's shape type.
                container = new ShapeObject(resources, 1, 34, cellTemplate, this.mediator, 0);
                this.setTypeCode(jalsaLio, container, edit, 8);
                iSolidObjectArray = this.createObjects(jalsaLio, jalsaLio.getJalsaLio_Type(), assist, edit, resources, cellTemplate, -1);
                iSolidObject = new ShapeObject(resources, 7, parentCell.getShapeType(), cellTemplate, this.mediator, 0);
                this.initNewObject(jalsaLio, iSolidObject, edit);
                nArray[i] = iSolidObject.getColumnNumber();
                // Text nodes in chain style get node type 3 and all others get 2. A stored node
                // type can override this below.
                int n7 = jalsaLioNode.isTextNode() && chainStyle ? 3 : 2;
                container.setNodeType(n7);
                iSolidObject.setNodeType(n7);
                if (assist > 0 && iSolidObjectArray != null) {
                    for (int j = 0; j < assist; ++j) {
                        iSolidObjectArray[j].setLeader(nArray[i]);
                        nArray2[j] = iSolidObjectArray[j].getColumnNumber();
                    }
                    iSolidObject.setAssist(nArray2);
                }
                if (abtract) {
                    ShapeObject shapeObject = new ShapeObject(resources, 7, 1, cellTemplate, this.mediator, 0);
                    this.setTypeCode(jalsaLio, shapeObject, edit, 9);
                    shapeObject.setLeader(nArray[i]);
                    iSolidObject.setDuty(shapeObject.getColumnNumber());
                }
            }
            // Every child, reused or new, is led by the parent's column.
            iSolidObject.setLeader(n4);
            // A stored type of 3 or 4 is kept only when the model node is also 3 or 4. Otherwise 3
            // becomes 2 and 4 becomes 1. A negative stored type leaves the node types untouched
            // here.
            if (jalsaLioNode2 != null && jalsaLioNode2.getNodeType() >= 0) {
                int n8 = jalsaLioNode.getNodeType();
                int n9 = n8 == 3 || n8 == 4 ? 1 : 0;
                int n10 = jalsaLioNode2.getNodeType();
                boolean bl6 = n10 == 3 || n10 == 4;
                if (bl6 && n9 == 0) {
                    n10 = n10 == 3 ? 2 : 1;
                }
                container.setNodeType(n10);
                iSolidObject.setNodeType(n10);
            }
            if (n6 != 0) {
                LayoutRules.setNodeLinks(container, parentCell.getAssistObjects()[0], iSolidObjectArray[0], edit, false);
            } else {
                LayoutRules.setNodeLinks(container, parentCell, iSolidObject, edit, false);
            }
            // Existing children recurse with their stored subtree. New children are filled by
            // layoutLeaves when clone is set, otherwise by layoutChildren from the model.
            if (i < n2) {
                this.buildChildLevel(jalsaLio, iSolidObject, depth + 1, jalsaLioNode2, edit, resources, cellTemplate, chainStyle, abtract, jalsaLioNode, clone, assist, offset, shift);
                continue;
            }
            if (clone) {
                this.layoutLeaves(jalsaLio, iSolidObject, edit, resources, cellTemplate, jalsaLioNode, chainStyle, abtract, assist);
                continue;
            }
            this.layoutChildren(jalsaLio, iSolidObject, depth + 1, jalsaLioNode.getChildCount(), edit, resources, cellTemplate, jalsaLioNode, assist);
        }
        // nArray holds the child columns in model order. It is null when the model has no
        // children.
        this.finishLevel(null, parentCell, nArray);
    }

    /**
     * Walks childModel against extraModel, skipping the first depth children of childModel; nested
     * calls pass 1. Each node's child 0 holds its assist object. parity counts recursion levels,
     * starting at 1.
     */
    private void clearChildLevel(JalsaLioShape jalsaLio, ISolidObject parentCell, JalsaLioNode childModel, CompoundEdit edit, DoorData resources, int[] cellTemplate, int depth, JalsaLioNode extraModel, int assist, int shift, int extra, int parity, int rebuilding, JalsaLioLayoutHelper assistHelper) {
        // For example, 5 children with depth 1 give n = 4. Positions in extraModel past that get
        // new cells.
        int n = childModel.getChildCount() - depth;
        int n2 = extraModel.getChildCount();
        int n3 = parentCell.getColumnNumber();
        int[] nArray = n2 < 1 ? null : new int[n2];
        for (int i = 0; i < n2; ++i) {
            ISolidObject iSolidObject = null;
            ISolidObject shapeObject = null;
            JalsaLioNode jalsaLioNode = null;
            if (i < n) {
                jalsaLioNode = (JalsaLioNode)childModel.getChildAt(i + depth);
                shapeObject = this.resolveObject(jalsaLio, (ISolidObject)jalsaLioNode.getUserObject(), edit);
                if (jalsaLioNode.getChildCount() > 0) {
                    iSolidObject = (ISolidObject)((JalsaLioNode)jalsaLioNode.getChildAt(0)).getUserObject();
                    // At parity 1 the assist is resolved, or typed 6 when new, only after the
                    // recursion below. Deeper levels do this right away.
                    if (parity != 1) {
                        iSolidObject = this.resolveObject(jalsaLio, iSolidObject, edit);
                    }
                }
            } else {
                shapeObject = new ShapeObject(resources, 7, 1, cellTemplate, this.mediator, 0);
                this.initNewObject(jalsaLio, shapeObject, edit);
                iSolidObject = new ShapeObject(resources, 1, assist, cellTemplate, this.mediator, 0);
                if (parity != 1) {
                    this.setTypeCode(jalsaLio, iSolidObject, edit, 6);
                }
            }
            nArray[i] = shapeObject.getColumnNumber();
            shapeObject.setLeader(n3);
            // Only existing nodes above level shift are descended into.
            if (jalsaLioNode != null && jalsaLioNode.getLevel() < shift) {
                if (i < n) {
                    this.clearChildLevel(jalsaLio, shapeObject, jalsaLioNode, edit, resources, cellTemplate, 1, (JalsaLioNode)extraModel.getChildAt(i), assist, shift, extra, parity + 1, rebuilding, assistHelper);
                } else {
                    JalsaLioNode jalsaLioNode2 = (JalsaLioNode)extraModel.getChildAt(i);
                    this.layoutChain(jalsaLio, parentCell, 1, jalsaLioNode2.getChildCount(), edit, resources, cellTemplate, jalsaLioNode2, assist, shift, true);
                }
            }
            if (parity == 1) {
                if (i < n) {
                    iSolidObject = this.resolveObject(jalsaLio, iSolidObject, edit);
                } else {
                    this.setTypeCode(jalsaLio, iSolidObject, edit, 6);
                }
            }
            // An existing node without children has no assist, so no assist link is written.
            if (iSolidObject == null) continue;
            iSolidObject.setLeader(nArray[i]);
            shapeObject.setAssist(new int[]{iSolidObject.getColumnNumber()});
        }
        this.finishLevel(null, parentCell, nArray);
    }

    /**
     * Same walk as clearChildLevel but without assists. Existing children are resolved and
     * recursed with shift + 1. Extra positions in extraModel get new cells and layoutTerminal, and
     * the columns go to finishColumns.
     */
    private void clearNodeTree(JalsaLioShape jalsaLio, ISolidObject parentCell, JalsaLioNode node, CompoundEdit edit, DoorData resources, int[] cellTemplate, JalsaLioNode extraModel, JalsaLioLayoutHelper assistHelper, int depth, int shift, int extra) {
        int n = node.getChildCount();
        int n2 = extraModel.getChildCount();
        int n3 = parentCell.getColumnNumber();
        int[] nArray = n2 < 1 ? null : new int[n2];
        for (int i = 0; i < n2; ++i) {
            JalsaLioNode jalsaLioNode = null;
            ISolidObject iSolidObject = null;
            if (i < n) {
                jalsaLioNode = (JalsaLioNode)node.getChildAt(i);
                iSolidObject = this.resolveObject(jalsaLio, (ISolidObject)jalsaLioNode.getUserObject(), edit);
            } else {
                iSolidObject = new ShapeObject(resources, 7, parentCell.getShapeType(), cellTemplate, this.mediator, 0);
                this.initNewObject(jalsaLio, iSolidObject, edit);
            }
            nArray[i] = iSolidObject.getColumnNumber();
            iSolidObject.setLeader(n3);
            if (i < n) {
                this.clearNodeTree(jalsaLio, iSolidObject, jalsaLioNode, edit, resources, cellTemplate, (JalsaLioNode)extraModel.getChildAt(i), assistHelper, depth, shift + 1, extra);
                continue;
            }
            JalsaLioNode jalsaLioNode2 = (JalsaLioNode)extraModel.getChildAt(i);
            this.layoutTerminal(jalsaLio, parentCell, 1, jalsaLioNode2.getChildCount(), edit, resources, cellTemplate, jalsaLioNode2);
        }
        this.finishColumns(null, parentCell, nArray, null);
    }

    /**
     * Returns one Object[8] row per run of consecutive items in the same column. [0] is the
     * column, [1] the source style and [2] the cell object. [3] and [4] are the cell data's start
     * and end. [5] and [6] are the item's start and end, and [7] is the history entry they are
     * offset from.
     */
    private ArrayList collectCellObjects(JalsaLioShape jalsaLio, ArrayList items, boolean pending) {
        TextEditor textEditor = this.getActiveEditContext();
        DocumentModel documentModel = textEditor.getDocumentModel();
        ArrayList<Integer> arrayList2 = new ArrayList<Integer>();
        ArrayList<Object[]> arrayList = new ArrayList<Object[]>();
        int n5 = -1;
        DoorData doorData = jalsaLio.getCellObjectSheet();
        if (pending) {
            // Drop the leading items up to the first jump of more than one level, scanning from the end.
            int n2 = -1;
            // For example, with depths 0, 1, 3, 4 the backward scan sees 4 to 3 as one step and 3
            // to 1 as two, so items 0 and 1 are removed and the items at depths 3 and 4 remain.
            // The caller's list is changed in place.
            for (int n4 = items.size() - 1; n4 >= 0; --n4) {
                int n3 = ((JalsaLioItem)items.get(n4)).getDepth();
                if (n2 != -1 && n2 - n3 > 1) {
                    // Removing index 0 n4 + 1 times drops items 0 through n4.
                    for (int j = 0; j <= n4; ++j) {
                        items.remove(0);
                    }
                    break;
                }
                n2 = n3;
            }
        }
        int n6 = items.size();
        for (int n4 = 0; n4 < n6; ++n4) {
            JalsaLioItem jalsaLioItem = (JalsaLioItem)items.get(n4);
            int n3 = jalsaLioItem.getSourceType();
            long[] lArray = jalsaLioItem.compressPointData();
            long l = documentModel.getHistory().getEntry(n3);
            // A run of items in one column merges into a single row by extending its end. The same
            // column returning after another one starts a new row.
            if (n5 != -1 && n5 == jalsaLioItem.getIndex()) {
                Object[] objectArray = (Object[])arrayList.get(arrayList.size() - 1);
                // Offsets are relative to the history entry. For example, entry 100 with point
                // data 5 and 12 gives 105 and 112. Without point data both equal the entry.
                objectArray[6] = l + (lArray == null ? 0L : lArray[3]);
            } else {
                Object[] objectArray = new Object[8];
                objectArray[0] = jalsaLioItem.getIndex();
                objectArray[1] = jalsaLioItem.getSourceStyle();
                objectArray[5] = l + (lArray == null ? 0L : lArray[2]);
                objectArray[6] = l + (lArray == null ? 0L : lArray[3]);
                objectArray[7] = l;
                arrayList.add(objectArray);
                this.addUniqueColumn(arrayList2, jalsaLioItem.getIndex());
            }
            n5 = jalsaLioItem.getIndex();
        }
        // With several columns, or none (which gives an empty list), each row looks up its own
        // cell. With exactly one column, every item merged into a single row, so only row 0 is
        // filled.
        if (arrayList2.size() != 1) {
            int size = arrayList.size();
            for (int n4 = 0; n4 < size; ++n4) {
                Object[] objectArray = (Object[])arrayList.get(n4);
                Object object2 = doorData.getEntry(49, (Integer)objectArray[0]);
                objectArray[2] = object2;
                SolidContentInterface object = object2 == null ? null : ((ISolidObject)object2).getDataByPointer();
                if (object instanceof JalsaLioData) {
                    JalsaLioData jalsaLioData = (JalsaLioData)object;
                    objectArray[3] = jalsaLioData.getStart();
                    objectArray[4] = jalsaLioData.getEnd();
                }
            }
            return arrayList;
        }
        ISolidObject object2 = (ISolidObject)doorData.getEntry(49, (Integer)arrayList2.get(0));
        ((Object[])arrayList.get(0))[2] = object2;
        SolidContentInterface object = object2.getDataByPointer();
        if (object instanceof JalsaLioData) {
            JalsaLioData jalsaLioData = (JalsaLioData)object;
            ((Object[])arrayList.get(0))[3] = jalsaLioData.getStart();
            ((Object[])arrayList.get(0))[4] = jalsaLioData.getEnd();
        }
        return arrayList;
    }

    private void clearSelectedNodes(IShapeMediator mediator, JalsaLioItem jalsaLioItem, boolean bl) {
        // A null mediator falls back to the active one, but the selected-node lookup below
        // receives the argument as passed.
        this.setMediator(mediator != null ? mediator : this.app.getActiveMediator());
        ISolidObject object2 = this.mediator == null ? null : this.mediator.getCurrentCanvas();
        if (object2 == null || !object2.isJalsaLio()) {
            object2 = LeaderResolver.findSelectedJalsaLioNode(mediator);
            if (object2 == null) {
                return;
            }
        }
        JalsaLioShape jalsaLio = (JalsaLioShape)object2;
        this.setJalsaLio(jalsaLio);
        // A pending copy clears the parent shape through clearNode and skips the text handling.
        if (jalsaLioItem.isPendingCopy()) {
            this.clearNode(jalsaLio, jalsaLioItem.getParentShape());
            return;
        }
        TextEditor textEditor = this.getActiveEditContext();
        boolean bl2 = false;
        long[] lArray = jalsaLioItem.getPointData();
        // Point data with both offsets zero takes the merge path. It first tries to promote the
        // first selected object, and merges into the previous node only if that returns false.
        if (lArray != null && lArray[2] == 0L && lArray[3] == 0L) {
            bl2 = true;
        }
        if (bl2) {
            ISolidObject[] selectedObjects = jalsaLio.getSelectedObjects();
            if (this.applyPromote(this.mediator, jalsaLio, new ISolidObject[]{selectedObjects[0]}, true, true)) {
                return;
            }
            JalsaLioNode source = jalsaLioItem.getSource();
            JalsaLioNode jalsaLioNode = (JalsaLioNode)source.getPreviousNode();
            // With no previous node, or only the root, there is nothing to merge into.
            if (jalsaLioNode == null || jalsaLioNode == source.getRoot()) {
                return;
            }
            BarcodeEditCommand barcodeEditCommand = new BarcodeEditCommand(this.mediator, selectedObjects, null, true);
            ISolidObject[] directChild = jalsaLio.getDirectChild();
            ShapeSnapshot shapeSnapshot = new ShapeSnapshot(this.mediator, directChild, 10, true);
            barcodeEditCommand.setSnapshot(shapeSnapshot);
            CaretState caretState = ((ShapeController)this.mediator).getDefaultLayoutInfo();
            if (caretState != null) {
                caretState.setMode(2);
            }
            // The visit state is taken before the tree changes and released after the layout
            // refresh.
            this.pendingState = jalsaLio.getOrCreateHelper(this.mediator).getVisitState();
            LayoutRules.assignNodeFlags(jalsaLio);
            DocumentModel documentModel = null;
            boolean bl3 = false;
            try {
                // In edit mode 1 the text document stops recording while nodes change. The finally
                // block restores the earlier flag even if a step throws.
                if (this.app.editMode == 1) {
                    documentModel = EditorHelper.getActiveEditor(this.app).getTextEditor().getDocumentModel();
                    bl3 = documentModel.isRecording();
                    documentModel.setRecording(false);
                }
                int n = jalsaLioNode.getColumnNumber();
                int n2 = jalsaLioNode.getLevel();
                int n3 = source.getLevel();
                ISolidObject iSolidObject = (ISolidObject)selectedObjects[0].getCellObjectSheet().getEntry(49, n);
                ISolidObject iSolidObject2 = null;
                // A shallower previous node in another column needs only the layout refresh.
                // Otherwise the range is set at the previous node's end: with end 50, start and
                // end are 49 and the position is 50.
                if (n2 < n3 && n != source.getColumnNumber()) {
                    iSolidObject2 = selectedObjects[0];
                } else {
                    iSolidObject2 = iSolidObject;
                    long l = ((JalsaLioData)iSolidObject2.getDataByPointer()).getEnd();
                    long l2 = l - 1L;
                    this.adjustTextRange(jalsaLio, iSolidObject2, l2, l2, l, jalsaLioNode, barcodeEditCommand, false, -1);
                    LayoutRules.adjustJalsaLioNodes(jalsaLio, barcodeEditCommand, this.mediator, this);
                    LayoutRules.refreshEmployees(jalsaLio, barcodeEditCommand, this.mediator, this, false);
                    LayoutRules.applyNodeTypes(jalsaLio);
                }
                this.refreshLayout(jalsaLio, this.mediator);
                if (this.pendingState != null) {
                    this.pendingState.release();
                }
                // The command records the selection as it stands after the layout refresh.
                barcodeEditCommand.setAltObjects(this.mediator.getSelectedObjects());
                LayoutRules.appendPendingUndo(barcodeEditCommand, caretState);
                barcodeEditCommand.finish();
                this.dispatchAdd(jalsaLio, this.mediator);
                // Same undo label as in clearNode.
                this.mediator.getModel().fireUndoableEditUpdate(barcodeEditCommand, "\u6e05\u9664");
            } finally {
                if (documentModel != null) {
                    documentModel.setRecording(bl3);
                }
            }
            this.mediator.getModel().fireStateChangeEvent(SelectionEvent.obtainSingle(this.mediator.getView(), jalsaLio));
            this.dispatchCommand(12, true);
            return;
        }
        AutoFormatAction autoFormatAction = new AutoFormatAction(textEditor.getContentHost(), bl ? 2 : 0, 8);
        if (bl) {
            autoFormatAction.actionPerformed(null);
            this.dispatchCommand(12, true);
        } else {
            // The dirty flag is reset so that afterwards it shows whether anything during apply
            // set it. The command dispatch and caret refresh run only when nothing did.
            this.setDirty(false);
            autoFormatAction.apply(textEditor);
            if (!this.isDirty()) {
                this.dispatchCommand(12, true);
                textEditor.refreshCaret();
            }
        }
    }

    /**
     * With no selection, the whole JalsaLio is snapshotted. When applyColorFill returns false,
     * nothing is registered for undo and no events fire.
     */
    private void clearNode(JalsaLioShape jalsaLio, ISolidObject parentShape) {
        JalsaLioLayoutHelper jalsaLioLayoutHelper = new JalsaLioLayoutHelper(jalsaLio);
        ISolidObject[] iSolidObjectArray = jalsaLio.getSelectedObjects();
        if (iSolidObjectArray == null) {
            iSolidObjectArray = new ISolidObject[]{jalsaLio};
        }
        BarcodeEditCommand barcodeEditCommand = new BarcodeEditCommand(this.mediator, iSolidObjectArray, null, true);
        if (iSolidObjectArray != null) {
            ShapeSnapshot shapeSnapshot = new ShapeSnapshot(this.mediator, iSolidObjectArray, 10, true);
            barcodeEditCommand.setSnapshot(shapeSnapshot);
        }
        int[] nArray2 = jalsaLioLayoutHelper.findObjectPath(parentShape);
        boolean bl = LayoutRules.applyColorFill(this.mediator, nArray2, parentShape, jalsaLioLayoutHelper, barcodeEditCommand);
        if (!bl) {
            return;
        }
        barcodeEditCommand.setAltObjects(this.mediator.getSelectedObjects());
        barcodeEditCommand.finish();
        this.mediator.getModel().fireUndoableEditUpdate(barcodeEditCommand, "\u6e05\u9664");
        this.mediator.getModel().fireStateChangeEvent(SelectionEvent.obtainSingle(this.mediator.getView(), parentShape));
        this.dispatchCommand(12, true);
    }

    /**
     * Always returns true. Content that is not JalsaLioData goes straight to deletion.
     */
    public boolean clearCellRange(IShapeMediator mediator, JalsaLioShape jalsaLioShape, ISolidObject iSolidObject, long l) {
        SolidContentInterface solidContentInterface = iSolidObject.getDataByPointer();
        if (solidContentInterface instanceof JalsaLioData) {
            JalsaLioData jalsaLioData = (JalsaLioData)solidContentInterface;
            TextEditor textEditor = jalsaLioData.getEditor();
            long l2 = jalsaLioData.getStart();
            DocumentModel documentModel = textEditor.getDocumentModel();
            CellFormat cellFormat = documentModel.getFormat();
            int n = cellFormat.getLevelF(documentModel.getRunAt(l2));
            TextRun textRun = documentModel.getRunAt(l);
            // A deeper run at the target position is promoted instead of deleted.
            if (textRun != null && cellFormat.getLevelF(textRun) > n) {
                ISolidObject[] iSolidObjectArray = new ISolidObject[]{iSolidObject};
                // If the promote returns false, the start check and deletion below still run.
                boolean bl = this.applyPromote(mediator, jalsaLioShape, iSolidObjectArray, false, true);
                if (bl) {
                    this.setDirty(true);
                    this.dispatchCommand(12, true);
                    return true;
                }
            }
            // A position at or before the start of the cell's text deletes nothing and leaves the
            // dirty flag unchanged.
            if (l2 >= l) {
                return true;
            }
        }
        TextEditor word = mediator != null ? mediator.getWord() : null;
        // Flags are read before and after the deletion. A change from (false, true) to (true,
        // false) triggers a refresh of the node's text attributes.
        boolean[] bl = LayoutRules.getNodeFlags(word, mediator, jalsaLioShape, iSolidObject);
        // Deletion targets l - 1; for example, l = 40 deletes at 39.
        this.deleteJalsaLioNode(jalsaLioShape, iSolidObject, l - 1L, 0);
        boolean[] bl2 = LayoutRules.getNodeFlags(word, mediator, jalsaLioShape, iSolidObject);
        if (bl != null && bl2 != null && !bl[0] && bl[1] && bl2[0] && !bl2[1]) {
            LayoutRules.refreshNodeTextAttr(word, mediator, jalsaLioShape, iSolidObject);
        }
        LayoutRules.layoutNodeShape(word, mediator, jalsaLioShape, iSolidObject);
        this.setDirty(true);
        this.dispatchAdd(jalsaLioShape, this.mediator);
        this.dispatchCommand(12, true);
        return true;
    }
}
