package app.layout4;
import emo.doors.DoorData;
import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.graphics.SolidContentInterface;
import emo.system.AppContext2;

import app.doc.util.EditorHelper;
import app.doc.util.TextEditor;
import app.attrs.AttributeSet2;
import app.attrs.CellCursor;
import app.attrs.CellFormat;
import app.attrs.StyleUtil;
import app.editor.input.CaretPainter;
import app.style2.WpDocument;
import sheet.edit.CompoundEdit;
import sheet.edit.ActionList;
import app.clipboard.SelectionEvent;
import app.shape.edit.ShapeController;
import app.shape.edit.BarcodeEditCommand;
import app.shape.edit.ShapeSnapshot;
import shape.undo.ShapePropertyAction;
import app.shape.ShapeObject;
import app.shape.JalsaLioShape;
import app.wp.text.data.JalsaLioData;
import app.doc.model.CaretState;
import app.doc.model.DocumentModel;
import app.doc.model.TextRun;
import java.util.ArrayList;

/**
 * Adds and removes the nodes of JalsaLio shapes and keeps the list levels of their text in step
 * with the node tree.
 */
public class CommandRunner implements  ShapeInteractionListener, ShapeHandler,Runnable {
    
    private IShapeMediator mediator;

    /**
     * This is static, so it is shared by every instance.
     */
    protected static ShapeSelectionHandler sharedHelper = null;

    private AppContext2 app = null;

    private ISolidObject target = null;

    private boolean pending = false;

    
    /**
     * Replaces the character at {@code pos} by three paragraph marks: a bare one, one that
     * carries the paragraph style of the old paragraph and one that carries the old paragraph
     * attributes. The old character attributes are then put back on the last character of the
     * resulting paragraph.
     *
     * @param doc the document model
     * @param pos the position of the character to replace
     */
    private void clearJalsaLioRange(WpDocument doc, long pos) {

        CellFormat attrs = doc.getCellFormat();

        TextRun arun = doc.paragraphAt(pos);
        // Both attribute sets are copied before the character is removed, because the removal
        // takes the run they are read from.
        AttributeSet2 oldPAttr = new AttributeSet2(arun.getParagraphElement().getAttributes(doc));
        AttributeSet2 oldCAttrs = new AttributeSet2(doc.runAt( pos).getAttributes(doc));

        // only the paragraph style of the old paragraph is carried over
        AttributeSet2 thatRPATTR = new AttributeSet2();
        attrs.setParagraphStyle(thatRPATTR, attrs.getParagraphStyle(oldPAttr));

        doc.remove(pos, 1);

        short[] reference = new short[3];
        reference[0] = -9;
        AttributeSet2 aa3 = new AttributeSet2(reference);
        long pos2 = pos;
        // All three marks go in at pos2, so the order of these calls decides which attributes each
        // new paragraph ends with.
        doc.insertMark(pos2, 1, aa3);
        doc.insertMark(pos2, 1, thatRPATTR);
        doc.insertMark(pos2, 1, oldPAttr);

        TextRun arun2 = doc.paragraphAt(pos);
        // The extra mark is only added when the new paragraph holds more than one character and
        // has a nesting level above zero.
        if (arun2 != null && arun2.getLength(doc) > 1) {
            if (attrs.getNestingLevel(arun2.getParagraphElement()) > 0) {
                short[] reference2 = new short[3];
                reference2[0] = -625;
                AttributeSet2 tableAttribute = new AttributeSet2(reference2);
                doc.insertMark(pos2, 1, tableAttribute);
            }
        }
        long cellMarkPos = arun2.getEnd(doc);
        // restore the original character attributes on the last character of the paragraph
        if (oldCAttrs!=null &&arun2 != null && cellMarkPos > 0) {
            doc.setCharacterAttributes(cellMarkPos-1, 1, oldCAttrs);             
        }
        
    }
    
    /**
     * Re-levels the text of {@code invokedShape} and lays the node out again.
     *
     * @param shape the JalsaLio shape holding the node
     * @param invokedShape the node to lay out
     * @param mediator the shape mediator passed on to the layout
     * @param layoutEdit the edit that records the changes, may be {@code null}
     */
    public void layoutJalsaLioNode(JalsaLioShape shape, ISolidObject invokedShape, IShapeMediator mediator,
            CompoundEdit layoutEdit) {

        JalsaLioLayoutHelper layoutHelper = new JalsaLioLayoutHelper(shape);
        int[] temp = layoutHelper.findObjectPath(invokedShape);

        // A null path means the node is not in the JalsaLio's tree, so nothing is changed.
        if (temp == null) {
            return;
        }
        int jalsaLioType = shape.getJalsaLio_Type();
        applyRangeStyle(jalsaLioType, invokedShape, temp[0], temp[1] - 1, 2);
        LayoutRules.applyNodeType(invokedShape, LayoutRules.getNodeDirection(jalsaLioType, 0), jalsaLioType);
        LayoutRules.updateSequenceFlag((ShapeObject) invokedShape);
        LayoutRules.layoutTracked(invokedShape, 0, layoutHelper,
                temp[3], temp[0], temp[1], temp[2], mediator,
                layoutEdit, true);
    }

    /**
     * Moves the paragraphs that follow {@code pos} one list level up, as long as they lie
     * deeper than {@code baseLevel}, stopping at {@code limit}.
     *
     * @param model the document model
     * @param pos position of the first paragraph
     * @param limit position at which the update stops
     * @param baseLevel list level of the paragraph being removed
     * @param mode value passed on with the node attributes
     */
    public void updateCellLevels(DocumentModel model, long pos, long limit, int baseLevel, int mode) {

        CellCursor c = model.cursorAt(pos);
        CellCursor old = c;
        CellFormat attrs = model.getCellFormat();

        TextRun ptr = c.getRun();
        int oldLevel = attrs.getListLevel(ptr);
        int newLevel = -1;
        // The first paragraph is only changed when it lies deeper than baseLevel, and it is then
        // set to baseLevel itself. newLevel stays -1 otherwise, which switches off the second
        // condition in the loop.
        if (oldLevel > baseLevel) {
            newLevel = oldLevel;
            // Mode 1 replaces mode -1 only for a top-level removal where the paragraph carries key
            // -10.
            if (baseLevel == 0 && mode == -1) {
                if (StyleUtil.hasKey(ptr.getAttributes(model), -10)) {
                    mode = 1;
                }
            }
            LayoutRules.applyNodeAttributes(model, pos, baseLevel, mode);
        }
        // old always holds the last non-null cursor reached, and only that one is released at the
        // end.
        CellCursor last = c.next();
        if(last!=null){
            old = last;
        }
        while (last != null) {
            ptr = last.getRun();
            if (ptr == null || last.getPosition() >= limit) {
                break;
            }
            int cellLevel = attrs.getListLevel(ptr);
            // A paragraph moves up one level when it lies more than one level below baseLevel.
            // With a nonzero baseLevel, it also moves up when it sits at the first paragraph's old
            // level. Example with baseLevel 1: a first paragraph at 3 becomes 1, the next at 3
            // becomes 2, and a following one at 2 stops the loop.
            if (cellLevel - baseLevel > 1 || (baseLevel != 0 && newLevel != -1 && cellLevel == newLevel)) {
                int assitLevel = cellLevel - 1;
                LayoutRules.applyNodeAttributes(model, last.getPosition(), assitLevel, mode);
                last = last.next();
                if(last!=null){
                    old = last;
                }
            } else {
                break;
            }
        }
        CellCursor.release(old);
    }


    /**
     * Raises or lowers the list level of the paragraphs of a JalsaLio node's text.
     *
     * @param jalsaLioType JalsaLio type
     * @param oldTextorder shape whose text is changed
     * @param level node index used to look up the level threshold
     * @param update {@code true} to go one level deeper, {@code false} to go one level up
     * @param stop position at which the update stops, {@code -1} for none
     */
    public void refreshJalsaLioLevels(int jalsaLioType, ISolidObject oldTextorder, int level, boolean update, long stop) {
        
        SolidContentInterface data = oldTextorder.getDataByPointer();
        if (!(data instanceof JalsaLioData)) {
            return;
        }
        
        JalsaLioData jalsaLioData = (JalsaLioData) data;
        
        boolean isEditing = jalsaLioData.isEditing();
        
        TextEditor editor = jalsaLioData.getEditor();
        DocumentModel doc = editor.getDocument();
        long pos = jalsaLioData.getStart();
        long end = jalsaLioData.getEnd();
        long startPos = pos;
        long endPos = end;
        CellFormat attrs = doc.getCellFormat();
        
        // while editing, start at the nearest levelled paragraph before the selection
        if (isEditing) {
            long posBegin = editor.getSelectionStart();
            long posEnd = editor.getSelectionEnd();
            TextRun run = doc.paragraphAt(posBegin);
            int levelCur = attrs.getListLevel(run);
            pos = run.getStart(doc);
            // A paragraph with no list level is not a node. The walk goes back paragraph by
            // paragraph until it finds one with a level, but it never goes before the start of the
            // node's text.
            if (levelCur == -1) {
                while (pos > startPos) {
                    run = doc.paragraphAt(pos-1);
                    levelCur = attrs.getListLevel(run);
                    pos = run.getStart(doc);
                    if (levelCur != -1) {
                        break;
                    }
                }
            }
            
            // With an empty selection the update ends at the end of the paragraph found above,
            // which may come before the caret's own paragraph. Otherwise it ends at the selection
            // end.
            endPos = posBegin == posEnd ? run.getEnd(doc) : posEnd;
        }
        
        CellCursor c = doc.cursorAt(pos);
        CellCursor old = c;
        TextRun run = c.getRun();
        
        int level2 = LayoutRules.getNodeDirection(jalsaLioType, level);
        AttributeSet2 ra = new AttributeSet2();
        int inc = update ? 1 : -1;
        
        int oldLv = attrs.getListLevel(run);
        if (oldLv != -1) {
            attrs.setListLevel(ra, oldLv + inc);
        }
        
        // The threshold is checked against the new level, oldLv + inc. For example, going up from
        // level 1 gives 0, and with level2 of 1 that is below the threshold, so length and fill
        // type are reset to -1.
        if (level2 != -1 && oldLv + inc >= level2) {
            attrs.setLength(ra, cachedTableIndex(doc));
            attrs.setFillType(ra, (byte) 0);
        } else {
            attrs.setLength(ra, -1);
            attrs.setFillType(ra, (byte) -1);
        }
        
        // This is read before the first attribute change. Later paragraphs get their nesting level
        // reset only when the shape is not being edited, while the first paragraph always gets it.
        boolean editing = oldTextorder.isEditing();
        attrs.setNestingLevel(ra, 0);
        
        oldTextorder.setJalsaLioChangeText(true);
        doc.setParagraphAttributes(pos, 1, ra);
        
        c = c.next();
        if(c!=null){
            old = c;
        }
        
        while (c != null) {
            run = c.getRun();
            if (run == null) {
                break;
            }
            pos = c.getPosition();
            if (pos >= endPos || (stop != -1 && pos >= stop)) {
                break;
            }
            oldLv = attrs.getListLevel(run);
            ra = new AttributeSet2();
            
            if (!editing) {
                attrs.setNestingLevel(ra, 0);
            }
            if (oldLv != -1) {
                attrs.setListLevel(ra, oldLv + inc);
            }
            
            if (level2 != -1 && oldLv + inc >= level2) {
                attrs.setLength(ra, cachedTableIndex(doc));
                attrs.setFillType(ra, (byte) 0);
            } else {
                attrs.setLength(ra, -1);
                attrs.setFillType(ra, (byte) -1);
            }
            
            doc.setParagraphAttributes(pos, 1, ra);
            c = c.next();
            if(c!=null){
                old = c;
            }
        }
        CellCursor.release(old);
        // When going up and stop cut the loop short inside the range, the paragraphs beyond stop
        // are left unchanged.
        if (!update && stop != -1 && (stop < endPos)) {
            return;
        }
        
        // going up: the paragraphs after the updated range follow
        if (!update && pos < end) {
            // pos is where the loop stopped and oldLv is the old level of the last paragraph it
            // visited. The rest of the text up to end is then re-levelled against that level.
            updateCellLevels(doc,pos, end, oldLv, level2);
        }
    }



    /**
     * Deletes the character after {@code pos} in a JalsaLio node's text. When it ends a
     * paragraph, the paragraph mark is replaced, the following levels move up and the node
     * is laid out again.
     *
     * @param jalsaLio JalsaLio object
     * @param shape target shape object
     * @param pos cursor position
     * @param type deletion type; with {@code 2} nothing is deleted inside a paragraph
     * @return {@code false} if type {@code 2} stopped the deletion, {@code true} otherwise
     */
    public boolean deleteJalsaLioNode(JalsaLioShape jalsaLio, ISolidObject shape, long pos, int type) {
        SolidContentInterface data = shape.getDataByPointer();
        if (!(data instanceof JalsaLioData)) {
            return true;
        }
        
        JalsaLioData jalsaLioData = (JalsaLioData) data;
        TextEditor editor = jalsaLioData.getEditor();
        DocumentModel doc = editor.getDocument();
        CellFormat attrs = doc.getCellFormat();
        TextRun ptr = doc.paragraphAt(pos);
        long currentRunEnd = ptr.getEnd(doc);
        long lastPos = jalsaLioData.getEnd();
        
        // the final paragraph mark of the text is kept
        if (pos + 1L == lastPos) {
            return true;
        }
        
        editor.beginEdit();
        
        boolean bOriginalAttr = doc.isChangeNotify();
        doc.setChangeNotify(false);
        
        try {
            int nodeLevel = attrs.getListLevel(ptr);
            // The deleted character ends its paragraph, so the two paragraphs merge. The node
            // flags are read before and after so the text attributes can follow a change in the
            // node's kind.
            if (pos + 1L == currentRunEnd) {
                boolean[] oldState = LayoutRules.getNodeFlags(editor, app.getMediator(), jalsaLio, shape);
                
                clearJalsaLioRange((WpDocument)doc, pos);
                LayoutRules.updateSequenceFlag((ShapeObject) shape);
                JalsaLioLayoutHelper layoutHelper = new JalsaLioLayoutHelper(jalsaLio);
                int[] ids = layoutHelper.findObjectPath(shape);
                if (currentRunEnd < lastPos) {
                    int level = nodeLevel;
                    if (level != -1) {
                        // The limit is one before the end so the final paragraph mark of the text
                        // is never re-levelled.
                        updateCellLevels(doc, pos, lastPos - 1, level, LayoutRules.getNodeDirection(jalsaLio.getJalsaLio_Type(), ids[0]));
                    }
                }
                
                boolean[] state = LayoutRules.getNodeFlags(editor, app.getMediator(), jalsaLio, shape);
                if (oldState == null || state == null) {
                } else {
                    // The text attributes are refreshed only when the flags turn from (false,
                    // true) to (true, false).
                    if (!oldState[0] && oldState[1] && state[0] && !state[1]) {
                        LayoutRules.refreshNodeTextAttr(editor, app.getMediator(), jalsaLio, shape);
                    }
                }
                
                LayoutRules.layoutNodeShape(editor, app.getMediator(), jalsaLio, shape);
                LayoutRules.layoutTracked(shape, 32, layoutHelper,
                        ids[3], ids[0], ids[1], ids[2], mediator, null, true);
                
            } else {
                if (type == 2) {
                    // Type 2 deletes only paragraph marks. The notification flag is still restored
                    // by the finally block.
                    return false;
                }
                doc.remove(pos, 1);
            }
            
            ((CaretPainter) editor.getCaret()).setPaintEnabled(false);
            editor.getCaret().moveTo(pos);
            ((CaretPainter) editor.getCaret()).setPaintEnabled(true);

            LayoutRules.applyNodeTypes(jalsaLio); 
        } finally {
            
            // The notification flag is restored even when the method leaves early or throws, so
            // the document is not left silent.
            doc.setChangeNotify(bOriginalAttr);
        }
        
        editor.endEdit();

        editor.getCaret().refresh(true);
        
        editor.commitEdit("\u6e05\u9664");
        dispatchAdd(jalsaLio, this.mediator);
        editor.getComponent().repaint();
        return true;
    }

    
   
    /**
     * Relocates the qualifying objects of the JalsaLio and records the change.
     *
     * @param mediator shape mediator, the application's one when {@code null}
     * @param jalsaLio the JalsaLio shape
     * @param objects the objects to process
     * @return the recorded edit, or {@code null} when no object qualifies
     */
    @Override
    public ActionList createAction(IShapeMediator mediator, JalsaLioShape jalsaLio, ISolidObject[] objects) {
        // When no mediator is passed in, the application's mediator is used for the whole command.
        IShapeMediator mediator2 = mediator != null ? mediator : app.getMediator();
        this.setMediator(mediator2);
        this.setJalsaLio(jalsaLio);
        
        ISolidObject[] nodes = JalsaLioLayout2.filterLeaderObjects(1, this.mediator, objects, jalsaLio, true);
        
        // When nothing qualifies, no edit is built and null is returned.
        if (nodes == null || nodes.length < 1) {
            return null;
        }
        
        BarcodeEditCommand compoundEdit = new BarcodeEditCommand(this.mediator, objects, null, true);
        ISolidObject[] shapes = jalsaLio.getDirectChild();
        compoundEdit.addEdit(new ShapeSnapshot(this.mediator, shapes, 10, true));
        
        CaretState pushedLayoutInfo = ((ShapeController) this.mediator).getDefaultLayoutInfo();
        if (pushedLayoutInfo != null) {
            pushedLayoutInfo.suspend( 2);
        }
        DocumentModel model = null;
        boolean flag = false;
        try {
            // Change notifications are only switched off for app type 1, where the JalsaLio sits
            // in a text document. They are restored in the finally block.
            if (app.appType == 1) {
                model = EditorHelper.getActiveEditor(app).getTextEditor().getDocument();
                // no change notifications while the objects are moved
                flag = model.isChangeNotify();
                model.setChangeNotify(false);
            }
            this.relocateObjects(jalsaLio, shapes, nodes, compoundEdit);
        } finally {
            if (model != null) {
                model.setChangeNotify(flag);
            }
        }
        
        ISolidObject[] selectedObjects = this.mediator.getSelectedObjects();
        
        // When no node is left, the JalsaLio itself is selected.
        if (jalsaLio.getEmployeeCount() == 0) {
            this.mediator.select(jalsaLio, true);
        }
        
        // The selection after the change is stored with the edit.
        compoundEdit.setAltObjects(selectedObjects);
        
        LayoutRules.appendPendingUndo(compoundEdit,pushedLayoutInfo);
        
        compoundEdit.end();
        this.mediator.getModel().fireStateChangeEvent(SelectionEvent.obtainSingle(this.mediator.getView(), jalsaLio));
        dispatchCommand(12, false);
        return compoundEdit;
    }

    /**
     * Adds a shape to the JalsaLio next to the selected node and records the change.
     *
     * @param mediator shape mediator, the application's one when {@code null}
     * @param jalsaLio the JalsaLio shape
     * @param shapes the selected shapes, may be {@code null}
     * @param currentDirection where the shape goes; {@code -1} lets the layout type decide
     */
    @Override
    public void onMove(IShapeMediator mediator, JalsaLioShape jalsaLio, ISolidObject[] shapes, int currentDirection) {
        IShapeMediator mediator2 = mediator != null ? mediator : app.getMediator();
        this.setMediator(mediator2);
        this.setJalsaLio(jalsaLio);
        
        int jalsaLioType = jalsaLio.getJalsaLio_Type();
        ISolidObject[] treeRoot = jalsaLio.getObjects();
        ISolidObject[] nodes = JalsaLioLayout2.filterLeaderObjects(4, this.mediator, shapes, jalsaLio,
                JalsaLioLayout2.needsLeaderFilter(jalsaLioType));
        
        boolean noLeader = nodes == null || nodes.length < 1 || nodes[nodes.length - 1] == null;
        
        // Direction 2 reads nodes[nodes.length - 1], so a direction above 1 needs a qualifying
        // selected node. Without one, nothing happens and no layout info has been suspended yet.
        if (currentDirection > 1 && noLeader) {
            return;
        }
        
        BarcodeEditCommand compoundEdit = null;
        // With no selection, the JalsaLio itself is recorded as the edited object.
        compoundEdit = new BarcodeEditCommand(this.mediator, shapes == null ? new ISolidObject[] { jalsaLio } : shapes, null, true);
        
        ISolidObject[] shapes2 = jalsaLio.getDirectChild();
        ShapeSnapshot propsEdit = null;
        if (shapes2 != null) {
            // The children are captured before any change so that undo can restore them.
            propsEdit = new ShapeSnapshot(this.mediator, shapes2, 10, true);
            compoundEdit.addEdit(propsEdit);
        }
        
        ShapePropertyAction propEdit;
        propEdit = new ShapePropertyAction(jalsaLio, 14, this, this.mediator);
        
        compoundEdit.addEdit(propEdit);
        
        CaretState pushedLayoutInfo = ((ShapeController) this.mediator).getDefaultLayoutInfo();
        if (pushedLayoutInfo != null) {
            pushedLayoutInfo.suspend( 2);
        }
        LayoutRules.assignNodeFlags(jalsaLio);
        
        DocumentModel model = null;
        boolean flag = false;
        try {
            if (app.appType == 1) {
                model = EditorHelper.getActiveEditor(app).getTextEditor().getDocument();
                flag = model.isChangeNotify();
                model.setChangeNotify(false);
            }
            
            boolean bRelayout = false;
            // A JalsaLio with no nodes first gets one empty node and is then always laid out
            // again.
            if (jalsaLio.getEmployeeCount() == 0) {
                insertText("", compoundEdit, 1);
                
                LayoutRules.adjustJalsaLioNodes(jalsaLio, compoundEdit, this.mediator, this);
                bRelayout = true;
            }
            
            // these layout types keep a fixed number of slots that are filled in order
            if (jalsaLioType == 113 || jalsaLioType == 115 || jalsaLioType == 105) {
                
                ISolidObject[] treeRootNodes = jalsaLio.getEmployeeObjects();
                int nEmployeeCount = treeRootNodes.length;
                
                // slots that already hold text
                int actualEmployees = 0;
                for (int i = 0; i < nEmployeeCount; i++) {
                    SolidContentInterface data = treeRootNodes[i].getDataByPointer();
                    if (data == null || !(data instanceof JalsaLioData)) {
                        
                    } else {
                        actualEmployees++;
                    }
                }
                
                // For the other two types there are at least four slots. A new node goes into a
                // free slot only while some slot is still empty.
                int limit = Math.max(nEmployeeCount, 4);
                
                if (jalsaLioType == 105) {
                    // For type 105 the slot count is 1, 4 or 9. For example, 1 slot gives 1, 3
                    // slots give 4, and 6 slots give 9. It is never below the current number of
                    // slots, and aIndex relies on that because it must hold every entry of
                    // employeeDataIndex.
                    limit = Math.max(nEmployeeCount, nEmployeeCount > 4 ? 9 : nEmployeeCount > 1 ? 4 : 1);
                }
                
                if (actualEmployees < limit) {
                    int[] employeeDataIndex = jalsaLio.getEmployee();
                    ISolidObject leaderRelation = nodes[nodes.length - 1];
                    int leaderColumnNumber = leaderRelation.getColumnNumber();
                    
                    int nodeIndex = -1;
                    for (int i = 0; i < nEmployeeCount; i++) {
                        if (leaderColumnNumber == employeeDataIndex[i]) {
                            nodeIndex = i;
                            break;
                        }
                    }
                    
                    // The new node goes after the leader unless currentDirection is 1, in which
                    // case it takes the leader's own index and lands before it.
                    if (currentDirection != 1) {
                        nodeIndex++;
                    }
                    
                    // The filled slots are assumed to come first, so index actualEmployees is
                    // taken as the first free slot. The new shape copies that slot's shape type
                    // and leader, and the slot is then removed.
                    ISolidObject relation = treeRootNodes[actualEmployees];
                    if (actualEmployees > nodeIndex) {
                        // move the first free slot to nodeIndex, shifting the filled ones after it
                        int[] aIndex = new int[limit];
                        
                        System.arraycopy(employeeDataIndex, 0, aIndex, 0, nodeIndex);
                        // Example with five slots, three filled and nodeIndex 1: the source is
                        // [a,b,c,d,e] and aIndex becomes [a,new,b,c,e]. The three copies keep the
                        // slots before nodeIndex, keep the free slots after the first free one,
                        // and shift the filled ones after nodeIndex right by one. The first free
                        // slot, d, drops out.
                        System.arraycopy(employeeDataIndex, actualEmployees + 1, aIndex, actualEmployees + 1, employeeDataIndex.length - actualEmployees -1);
                        System.arraycopy(employeeDataIndex, nodeIndex, aIndex, nodeIndex+1, actualEmployees - nodeIndex);
                        
                        DoorData doors = jalsaLio.getCellObjectSheet();
                        int[] activeMasterLibs = this.mediator.getActiveMasterLibs();
                        ShapeObject newShape1 = new ShapeObject(doors, 7,
                                treeRootNodes[actualEmployees].getShapeType(), activeMasterLibs, this.mediator, 0);
                        
                        this.placeNewObject(jalsaLio, newShape1, nodeIndex, compoundEdit);
                        aIndex[nodeIndex] = newShape1.getColumnNumber();
                        newShape1.setLeader(treeRootNodes[actualEmployees].getLeader());
                        this.applyLayoutIndices(compoundEdit, jalsaLio, aIndex);
                        
                        compoundEdit.addEdit(jalsaLio.removeObject(treeRootNodes[actualEmployees], 0));
                        
                        this.mediator.select(newShape1, true, false, false);
                        
                        relation = newShape1;
                    } else {
                        this.beginTextEdit(relation, compoundEdit, false);
                    }
                    
                    applyJalsaLioChange(jalsaLioType, relation, actualEmployees, 0);

                    bRelayout = true;
                }
            }
 
            if (!bRelayout) {
                ISolidObject relation = noLeader ? shapes == null ? jalsaLio : shapes[shapes.length - 1]
                        : nodes[nodes.length - 1];
                if (noLeader) {
                    // Without a qualifying selected node, the leader of the last selected shape is
                    // used when it is not the JalsaLio itself. Otherwise a node is picked by
                    // layout type.
                    ISolidObject leaderRelation = relation.getLeaderObject();
                    if (leaderRelation != null && leaderRelation != jalsaLio) {
                        relation = leaderRelation;
                    } else {
                        ISolidObject[] descendants = JalsaLioLayout2.filterJalsaLioNodes(jalsaLio.getEmployeeObjects());
                        
                        if (currentDirection == 1) {
                            relation = descendants[0];
                        } else if (jalsaLioType == 86) {
                            // first of the leading four nodes without children
                            int count = Math.min(4, descendants.length);
                            for (int i = 0; i < count; i++) {
                                if (descendants[i].getEmployeeCount() == 0) {
                                    relation = descendants[i];
                                    break;
                                }
                            }
                        } else if (jalsaLioType == 36) {
                            relation = descendants[0];
                        } else if (jalsaLioType == 93 || jalsaLioType == 97) {
                            relation = currentDirection == -1 ? descendants[0] : descendants[descendants.length - 1];
                        } else if (jalsaLioType == 29 || jalsaLioType == 107 || jalsaLioType == 84
                                || jalsaLioType == 85) {
                            relation = currentDirection == -1 ? descendants[0] : descendants[descendants.length - 1];
                            // For these types the node is always inserted as a child, whatever
                            // direction was asked for.
                            currentDirection = 3;
                        } else {
                            relation = descendants[descendants.length - 1];
                        }
                    }
                }
                
                // Direction -1 is resolved here into 0 (a sibling) or 3 (a child), depending on
                // the type and the two options.
                if (currentDirection == -1) {
                    if (jalsaLioType != 93 && jalsaLioType != 97) {
                        if (LayoutRules.isAdjustNodeType(jalsaLioType)) {
                            currentDirection = relation.getEmployeeCount() > 0 ? 3 : 0;
                        } else if (jalsaLioType == 34) {
                            currentDirection = relation.getLeader() == jalsaLio.getColumnNumber() ? 3 : 0;
                        } else if (jalsaLioType == 36) {
                            currentDirection = 3;
                            relation = findAvailableLeader(jalsaLio, relation);
                            
                        } else {
                            boolean flag1 = app.getOptions().isEnabled(896);
                            boolean flag2 = app.getOptions().isEnabled(899);
                            if (!flag1 && !flag2 && jalsaLioType == 86) {
                                currentDirection = 3;
                            } else {
                                // Only a child when option 899 is on and 896 is off.
                                currentDirection = !flag1 && flag2 ? 3 : 0;
                            }
                        }
                    } else {
                        currentDirection = 3;
                        relation = findAssistantTarget(jalsaLio, relation);
                    }
                }
                
                if (currentDirection == 0 || currentDirection == 1) {
                    bRelayout = this.processObject(jalsaLio, relation, currentDirection == 1, compoundEdit, 0);
                } else if (currentDirection == 2) {
                    bRelayout = JalsaLioLayout2.addJalsaLioNode(jalsaLio, nodes[nodes.length - 1], this.mediator, compoundEdit, this);
                    if (bRelayout) {
                        LayoutRules.applyNodeTypes(jalsaLio);
                    }
                } else if (currentDirection == 3) {
                    bRelayout = JalsaLioLayout2.insertEmployeeNode(jalsaLio, relation, true, compoundEdit, false, 0, this.mediator, this, null) != null;
                }
            }
            
            // Nothing was added, so the suspended layout info is resumed and no edit is sent.
            if (!bRelayout) {
                if (pushedLayoutInfo != null) {
                    pushedLayoutInfo.resume( 2);
                }
                return;
            }
            
            refreshJalsaLio(jalsaLio, this.mediator);
            dispatchAdd(jalsaLio, this.mediator);
        } finally {
            // Notifications are restored before the undo and state events below are fired.
            if (model != null) {
                model.setChangeNotify(flag);
            }
        }
        
        ISolidObject[] originalObjects = treeRoot;
        ISolidObject[] selectedObjects = this.mediator.getSelectedObjects();
        compoundEdit.setAltObjects(selectedObjects);

        this.sendEditRequest(this.mediator, originalObjects, 0, compoundEdit);
        
        LayoutRules.appendPendingUndo(compoundEdit,pushedLayoutInfo);
        propEdit = new ShapePropertyAction(jalsaLio, 15, this, this.mediator);
        compoundEdit.addEdit(propEdit);
        
        compoundEdit.end();
        
        this.mediator.getModel().fireUndoableEditUpdate(compoundEdit,  "添加形状");
        this.mediator.getModel().fireStateChangeEvent(SelectionEvent.obtainMulti(this.mediator.getView(), selectedObjects));
        dispatchCommand(12, true);
        this.mediator.synchronizeState(selectedObjects);
    }

    /**
     * Finds a node with fewer than three children: the leader of {@code node} when it is not
     * the JalsaLio itself, then {@code node}, then its children, then deeper levels.
     *
     * @param jalsaLio the JalsaLio shape
     * @param node the node to start from
     * @return the first node found with room for another child
     */
    private ISolidObject findAvailableLeader(JalsaLioShape jalsaLio, ISolidObject node) {
        int nCol = jalsaLio.getColumnNumber();

        // The parent is tried first unless the node hangs directly under the JalsaLio.
        boolean needSearchParent = node.getLeader() == nCol ? false : true;
        if (needSearchParent) {
            ISolidObject parent = node.getLeaderObject();
            if (parent.getEmployeeCount() < 3) {
                return parent;
            }
        }
        
        int childCount = node.getEmployeeCount();

        if (childCount < 3) {
            return node;
        }

        // The search then goes down breadth-first, one level at a time. A node counts as available
        // when it has fewer than three children.
        ISolidObject[] childs = node.getEmployeeObjects();
        for (int i = 0; i < childCount; i++) {
            if (childs[i].getEmployeeCount() < 3) {
                return childs[i];
            }
        }
        ArrayList<ISolidObject> dataList = new ArrayList<ISolidObject>();
        for (int i = 0; i < childCount; i++) {
            ISolidObject[] subNodes = childs[i].getEmployeeObjects();
            int len = subNodes == null ? 0 : subNodes.length;
            for (int j = 0; j < len; j++) {
                dataList.add(subNodes[j]);
            }
        }

        return findAvailableNode(dataList);
    }
    
    /**
     * Searches the given nodes, then their children level by level, for a node with fewer
     * than three children.
     *
     * @param dataList nodes of one level
     * @return the first node found with room for another child
     */
    private ISolidObject findAvailableNode(ArrayList<ISolidObject> dataList) {
        int size = dataList.size();

        for (int i = 0; i < size; i++) {
            ISolidObject node = dataList.get(i);

            if (node.getEmployeeCount() < 3) {
                return node;
            }
        }

        // No node on this level has room, so the search continues with all children of this level.
        ArrayList<ISolidObject> nodeList = new ArrayList<ISolidObject>();
        for (int i = 0; i < size; i++) {
            ISolidObject parent = dataList.get(i);
            
            ISolidObject[] nodes = parent.getEmployeeObjects();
            int numnode = nodes == null ? 0 : nodes.length;

            for (int j = 0; j < numnode; j++) {
                nodeList.add(nodes[j]);
            }
        }

        return findAvailableNode(nodeList);
    }

    /**
     * Returns {@code node} when it has fewer than three children, else its first child.
     *
     * @param jalsaLioShape the JalsaLio shape
     * @param node the node to start from
     * @return node object
     */
    private ISolidObject findAssistantTarget(JalsaLioShape jalsaLioShape, ISolidObject node) {
        int count = node.getEmployeeCount();
        
        if (count < 3) {
            return node;
        }
        
        ISolidObject[] emplyee = node.getEmployeeObjects();
        // The first child is returned whatever its own child count.
        return emplyee[0];
    }


    /**
     * Adds an assistant to the last qualifying selected node and records the change.
     *
     * @param mediator shape mediator, the application's one when {@code null}
     * @param jalsaLio the JalsaLio shape
     * @param shapes the selected shapes
     * @see #onMove
     */
    @Override
    public void onResize(IShapeMediator mediator, JalsaLioShape jalsaLio, ISolidObject[] shapes) {
        IShapeMediator mediator2 = mediator != null ? mediator : app.getMediator();
        this.setMediator(mediator2);
        this.setJalsaLio(jalsaLio);

        ISolidObject[] nodes = JalsaLioLayout2.filterLeaderObjects(5, this.mediator, shapes, jalsaLio, true);

        ISolidObject[] treeRoot = jalsaLio.getObjects();

        // Nothing qualifies, so the method returns before any edit is built or any layout info is
        // suspended.
        if (nodes == null || nodes.length < 1) {
            return;
        }
        
        BarcodeEditCommand compoundEdit = new BarcodeEditCommand(this.mediator, shapes, null, true);

        ISolidObject[] oldShapes = jalsaLio.getDirectChild();
        ShapeSnapshot propsEdit = new ShapeSnapshot(this.mediator, oldShapes, 10, true);
        compoundEdit.addEdit(propsEdit);

        CaretState pushedLayoutInfo = ((ShapeController) this.mediator).getDefaultLayoutInfo();
        
        if (pushedLayoutInfo != null) {
            pushedLayoutInfo.suspend( 2);
        }
        
        LayoutRules.assignNodeFlags(jalsaLio);

        DocumentModel model = null;
        boolean flag = false;
        try {
            if (app.appType == 1) {
                model = EditorHelper.getActiveEditor(app).getTextEditor().getDocument();
                flag = model.isChangeNotify();
                model.setChangeNotify(false);
            }

            // The assistant is added to the last qualifying node of the selection.
            ISolidObject relation = nodes[nodes.length - 1];
            this.createJalsaLioNodes(jalsaLio, relation, compoundEdit);

            LayoutRules.arrangeEmployeeLayers(jalsaLio, compoundEdit, false);

            refreshJalsaLio(jalsaLio, this.mediator);
            dispatchAdd(jalsaLio, this.mediator);

        } finally  {
            if (model != null) {
                model.setChangeNotify(flag);
            }
        }

        ISolidObject[] originalObjects = treeRoot;
        ISolidObject[] selectedObjects = this.mediator.getSelectedObjects();
        compoundEdit.setAltObjects(selectedObjects);

        this.sendEditRequest(this.mediator, originalObjects, 0, compoundEdit);
        
        LayoutRules.appendPendingUndo(compoundEdit,pushedLayoutInfo);
        
        compoundEdit.end();
        this.mediator.getModel().fireUndoableEditUpdate(compoundEdit, "添加助理");
        this.mediator.getModel().fireStateChangeEvent(SelectionEvent.obtainSingle(this.mediator.getView(), jalsaLio));
        dispatchCommand(12, true);
        this.mediator.synchronizeState(selectedObjects);
    }
    

}
