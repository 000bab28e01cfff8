package app.layout4;

import game.commonkit.CellAttributes;
import emo.doors.DoorData;
import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.graphics.SolidContentInterface;
import emo.system.link.ClipItem;

import app.doc.util.TextEditor;
import app.attrs.CellFormat;
import app.attrs.AttributeSet2;
import app.attrs.CellCursor;
import app.shape.JalsaLioShape;
import app.shape.ShapeObject;
import app.doc.model.DocumentModel;
import app.doc.model.TextRun;
import app.editor.input.ClipSession;
import app.text.content.jalsalio.JalsaLioData;
import sheet.edit.CompoundEdit;
import app.shape.edit.ShapeController;
import app.shape.edit.BarcodeEditCommand;
import app.shape.edit.ShapeSnapshot;
import shape.undo.ShapeTypeSwapAction;
import shape.undo.DataPointerAction;
import shape.undo.ShapePropertyAction;

import java.awt.Color;

/**
 * Runs JalsaLio node and paragraph edits and records the undoable steps in compound edits.
 */
public class CommandRunner implements ShapeInteractionListener, ShapeHandler, Runnable {

    private IShapeMediator mediator;
    private String newline = String.valueOf('\n');
    private ISolidObject target;

    /**
     * Attach all employees of the given employee holder to the correct leader/assistant nodes.
     */
    private void attachEmployees(JalsaLioShape shape, CompoundEdit edit, ISolidObject leader,
                                 ISolidObject emoHolder) {
        // A null leader counts as zero employees, so nothing is recorded.
        if ((leader == null ? 0 : leader.getEmployeeCount()) < 1)
            return;
        int type = shape.getJalsaLio_Type();
        boolean specialType = LayoutRules.needsSpecialLayout(type);
        boolean hasAssistant = type == 91 || type == 90;
        boolean specialType2 = type >= 88 && type <= 97;
        int leaderCol = leader.getColumnNumber();
        ISolidObject[] employees = emoHolder.getEmployeeObjects();
        int employeeCount = employees == null ? 0 : employees.length;
        // With an assistant type, employees link to the leader's first assist node instead of the
        // leader itself.
        ISolidObject assistNode = hasAssistant ? leader.getAssistObjects()[0] : leader;

        for (int i = 0; i < employeeCount; ++i) {
            edit.add(new ShapeTypeSwapAction(employees[i]));
            employees[i].setLeader(leaderCol);
            // Links are only set for layouts that need the special lookup.
            ISolidObject childNode = !specialType ? null :
                    JalsaLioLayout2.findChildByTarget(shape, employees[i], specialType2, hasAssistant);
            if (childNode != null) {
                LayoutRules.setNodeLinks(childNode, assistNode, null, edit, true);
            }
        }

        setEmployeeIndexes(edit, emoHolder, null);
    }

    protected void selectAndEdit(ISolidObject solid, boolean edit) {
        mediator.select(solid, true, false, true);
        if (edit) {
            mediator.getView().beginEdit(solid);
        }
    }

    protected void deselectAndEdit(ISolidObject solid, boolean deselect) {
        mediator.select(solid, false, false, true);
        if (deselect) {
            mediator.getView().beginEdit(solid);
        }
    }

    /**
     * Type 17 adds one action for the first assist object; type 86 adds two, index 1 before index
     * 0; other types add nothing.
     */
    private void addAssistSteps(JalsaLioShape shape, CompoundEdit edit, int type, int mode) {
        switch (type) {
            case 17:
                edit.add(shape.createAssistAction(shape.getAssistObjects()[0], true, mode));
                break;
            case 86: {
                ISolidObject[] assists = shape.getAssistObjects();
                for (int i = 1; i >= 0; --i) {
                    edit.add(shape.createAssistAction(assists[i], true, mode));
                }
                break;
            }
        }
    }

    protected static void applyJalsaLioChange(int type, ISolidObject childNode, int direction, int nodeCount) {
        int markingMode = 0;
        int cutoff;
        switch (type) {
            case 5:
            case 7:
            case 9:
            case 23:
            case 24:
            case 26:
            case 33:
            case 39:
            case 40:
            case 42:
            case 46:
            case 86:
                markingMode = nodeCount > 0 ? 1 : 0;
                break;
            case 19:
            case 27:
            case 41:
                if (nodeCount > 0) {
                    markingMode = 1;
                }
                break;
            default:
                cutoff = LayoutRules.getNodeDirection(type, direction);
                // Default types are marked only once nodeCount reaches the cutoff; e.g. cutoff 2
                // gives 0 for one node and 1 for three; a cutoff of -1 never marks.
                markingMode = (cutoff != -1 && nodeCount >= cutoff) ? 1 : 0;
                break;
        }
        LayoutRules.applyConnector(0, childNode, 1, nodeCount, markingMode, false);
        childNode.setJalsaLioChangeText(true);
    }

    /**
     * Begin text edit mode for the given solid object and store the result in the compound edit.
     */
    protected void beginTextEdit(ISolidObject solid, BarcodeEditCommand compoundEdit, boolean startNewEdit) {
        SolidContentInterface dataInfo = solid.getDataByPointer();
        // JalsaLio text goes straight into edit mode and records nothing in compoundEdit.
        if (dataInfo != null && dataInfo instanceof JalsaLioData) {
            mediator.getView().beginEdit(solid);
            return;
        }
        ISolidObject[] oldObjects = {solid};
        BarcodeEditCommand subEdit = new BarcodeEditCommand(mediator, compoundEdit.getObjects(), null, true);
        // The snapshot is added before the shape's text attributes and hide flag change below.
        subEdit.add(new ShapeSnapshot(mediator, oldObjects, 10, false));
        mediator.select(solid, true, false, true); // select the object
        solid.setTextAttLib(CellAttributes.resolveTextAttLib(solid.getShareAttLib(),
                solid.getTextAttRow(), solid.getTextAttLib(), true));
        solid.setHide(0);

        mediator.getView().beginEdit(solid);
        // With startNewEdit false the editor is opened and closed again at once; the data check
        // below still runs.
        if (!startNewEdit) {
            mediator.getView().stopEdit(solid);
        }
        subEdit.setAltObjects(oldObjects);
        // The sub-edit is added to compoundEdit only when the shape has data by now; otherwise it
        // is dropped.
        if (solid.getDataByPointer() != null) {
            subEdit.add(new DataPointerAction(solid, false));
            // App types 2 and 0 both record property 16; every other type records property 9.
            if (mediator.getAppType() == 2) {
                subEdit.add(new ShapePropertyAction(solid, 16, mediator, true));
            } else if (mediator.getAppType() == 0) {
                subEdit.add(new ShapePropertyAction(solid, 16, mediator, true));
            } else {
                subEdit.add(new ShapePropertyAction(solid, 9, true, mediator));
            }
            subEdit.finish();
            compoundEdit.add(subEdit);
        }
    }

    /** Recursively find the layer of the leaf node. */
    protected int findLeafLayer(JalsaLioShape sa, ISolidObject leader) {
        ISolidObject[] employees = leader.getEmployeeObjects();
        if (employees == null)
            return sa.getLayer(leader);
        return findLeafLayer(sa, employees[employees.length - 1]);
    }

    /**
     * Pads every direct employee of the shape to four employee slots, keeping the existing indexes
     * first; e.g. one existing employee gets three new nodes on consecutive layers starting at
     * that employee's layer. Employees with four or more are left unchanged.
     */
    protected void fillEmployeeSlots(JalsaLioShape sa, CompoundEdit edit) {
        // The check below uses the literal 4, so the two must stay equal or the padding loop and
        // the skip disagree.
        final int fill = 4; // pad up to 4 employee slots
        ISolidObject[] emos = sa.getEmployeeObjects();
        int nCount = emos == null ? 0 : emos.length;
        for (int i = 0; i < nCount; ++i) {
            ISolidObject[] employees = emos[i].getEmployeeObjects();
            int employeeCount = employees == null ? 0 : employees.length;
            if (employeeCount >= 4) {
                // already has enough employees
                continue;
            }
            DoorData cellSheet = sa.getCellObjectSheet();
            int[] defAttLibs = mediator.getActiveMasterLibs();

            int[] empIdx = new int[fill];
            int layer = sa.getLayer(emos[i]);
            int col = emos[i].getColumnNumber();
            for (int k = 0; k < fill; ++k) {
                if (k < employeeCount) {
                    empIdx[k] = employees[k].getColumnNumber();
                } else {
                    ISolidObject empNode = new ShapeObject(cellSheet, 7, 720, defAttLibs, mediator, 0);
                    resetNode(empNode);
                    addNodeAtLayer(sa, empNode, layer, edit);
                    empIdx[k] = empNode.getColumnNumber();
                    empNode.setLeader(col);
                    ++layer;
                }
            }
            setEmployeeIndexes(edit, emos[i], empIdx);
        }
    }

    /**
     * Create additional node, assistant node, employee node of the JalsaLio,
     * return true if handled.
     */
    private boolean createJalsaLioNodes(JalsaLioShape sa, ISolidObject leader, CompoundEdit edit) {
        int type = sa.getJalsaLio_Type();
        boolean special = JalsaLioLayout2.isSpecialJalsaLioType(type);
        if (!special)
            return false;

        switch (type) {
            case 88:
            case 89:
            case 90:
            case 94: {
                boolean admin_emp = type == 89;
                // Of the types that reach this case, only 90 gets two assist nodes and only 90
                // links its assistant to the leader's first assist node.
                int dualEmp = type == 90 ? 2 : type == 91 || type == 92 ? 1 : 0;
                boolean assistToParent = type == 91 || type == 90;

                ISolidObject[] employees = leader.getEmployeeObjects();
                int cntEmp = employees == null ? 0 : employees.length;
                int[] empIndex = leader.getEmployee();
                // One slot larger than the current list; the old indexes keep their order and the
                // new child index goes last.
                int[] newEmpIndex = new int[cntEmp + 1];

                DoorData cellSheet = sa.getCellObjectSheet();
                int[] defAttLibs = mediator.getActiveMasterLibs();
                int[] assistIndex = null;
                ISolidObject[] assist = null;
                int index = leader.getColumnNumber();
                // Type 89 starts two layers down because its duty node takes layer + 2 below the
                // child at layer + 1.
                int layer = sa.getLayer(leader) + (admin_emp ? 2 : 1);
                if (cntEmp > 0) { // find last employee layer
                    System.arraycopy(empIndex, 0, newEmpIndex, 0, cntEmp);
                    // With existing employees, the new nodes go below the deepest leaf of the last
                    // employee instead of right under the leader.
                    layer = findLeafLayer(sa, employees[cntEmp - 1]) + (admin_emp ? 2 : 1);
                }
                int shapeType = leader.getShapeType();
                // assistant node
                ISolidObject assistNode = new ShapeObject(cellSheet, 1, 34, defAttLibs, mediator, 0);
                setupNode(sa, assistNode, layer, edit, 8);
                assistIndex = dualEmp == 0 ? null : new int[dualEmp]; // assist nodes
                assist = createAssistNodes(sa, type, dualEmp, edit, cellSheet, defAttLibs, layer + 1);
                // employee node
                ISolidObject childNode = new ShapeObject(cellSheet, 7, shapeType, defAttLibs, mediator, 0);
                // The child goes after the slots that follow layer + 1 for the assist nodes; e.g.
                // layer 5 and dualEmp 2 put the child at layer 8.
                addNodeAtLayer(sa, childNode, layer + 1 + dualEmp, edit);
                int childIndex = childNode.getColumnNumber();
                newEmpIndex[cntEmp] = childIndex;
                childNode.setLeader(index); // new employee
                assistNode.setNodeType(3);
                childNode.setNodeType(3);
                if (dualEmp > 0 && assist != null) {
                    for (int k = 0; k < dualEmp; ++k) {
                        assist[k].setLeader(childIndex);
                        assistIndex[k] = assist[k].getColumnNumber();
                    }
                    childNode.setAssist(assistIndex);
                }
                if (assistToParent) {
                    // Needs a non-null assist array and at least one assist object on the leader.
                    LayoutRules.setNodeLinks(assistNode, leader.getAssistObjects()[0], assist[0], edit, false);
                } else {
                    LayoutRules.setNodeLinks(assistNode, leader, childNode, edit, false);
                }
                // duty node
                if (admin_emp) {
                    ISolidObject dutyNode = new ShapeObject(cellSheet, 7, 1, defAttLibs, mediator, 0);
                    setupNode(sa, dutyNode, layer + 2, edit, 9);
                    dutyNode.setLeader(childIndex);
                    childNode.setDuty(dutyNode.getColumnNumber());
                }
                setEmployeeIndexes(edit, leader, newEmpIndex);
                int nodeIndex = Math.max(1, LayoutRules.getNodeIndex(leader) + 1);
                applyJalsaLioChange(type, childNode, LayoutRules.findNodeIndex(sa, leader), nodeIndex);
                mediator.select(childNode, true, false, false);
                return true;
            }
        }
        return false;
    }

    /** Insert new paragraph of the text object. */
    protected void insertParagraph(int type, ISolidObject solid, BarcodeEditCommand parent, int fmtId,
                                   int direction, int opt) {
        int marker = LayoutRules.getNodeLevel(type);
        // For opt up to the marker the new paragraph goes one level deeper; e.g. marker 1 gives
        // opt 0 -> 1, opt 1 -> 2, opt 2 -> 2.
        int level = opt <= marker ? opt + 1 : opt;
        // Top-level inserts keep pos at the last paragraph mark of the whole text.
        boolean top = opt <= marker + 1;
        TextEditor editor = null;
        SolidContentInterface dataInfo = solid.getDataByPointer();
        boolean newText = dataInfo == null;
        // A node without text gets its data from beginTextEdit; its one empty paragraph is then
        // used, so no blank line is inserted below.
        if (newText) {
            beginTextEdit(solid, parent, true); // begin text edit
            dataInfo = solid.getDataByPointer();
        }
        JalsaLioData data = null;
        if (dataInfo instanceof JalsaLioData) {
            data = (JalsaLioData) dataInfo;
            editor = data.getTextEditor();
        }
        if (editor == null)
            return;
        if (!solid.isEditing()) {
            mediator.deSelectAll(false);
            if (!solid.isSelected()) {
                mediator.select(solid, true, false, true);
            }
            mediator.getView().beginEdit(solid);
        }

        DocumentModel doc = editor.getDocument();
        long pos = data.getEnd() - 1; // last cr position

        TextRun run;
        if (!top) { // skip the following paragraphs of this level or deeper
            CellFormat fmt = doc.getCellFormat();
            run = doc.getRunAt(editor.getSelectionEnd());
            int level2 = fmt.getRunLevel(run);
            long end = run.getEndOffset(doc);
            // Walks forward while runs are at level opt or deeper. It stops at the end of the
            // text, at a shallower run, or when a run ends where the previous one did, then steps
            // back to the last run in the block.
            while (level2 >= opt) {
                end = run.getEndOffset(doc);
                run = doc.getRunAt(end);
                level2 = fmt.getRunLevel(run);
                if (run == null || level2 < opt || run.getEndOffset(doc) == end) {
                    run = doc.getRunAt(end - 1);
                    break;
                }
            }
            pos = run.getEndOffset(doc) - 1; // last cr position
        }

        // The editing flag and the dirty flag are saved here and put back in finally, even when an
        // insert throws.
        boolean editing = ((ShapeController) mediator).isEditing5();
        ((ShapeController) mediator).setEditing(true);
        CellFormat format = doc.getCellFormat();
        boolean fire = format.isDirty();
        format.setDirty(true);
        try {
            if (!newText) {
                doc.insertString(pos + 1, newline, null); // insert blank line
                pos += 1;
            }
            // paragraph attributes
            AttributeSet2 tAtts = new AttributeSet2();
            int cutoff = LayoutRules.getNodeDirection(type, direction);
            format.setLevelF(tAtts, level);
            // A cutoff of -1 means no level gets the table index; otherwise levels from the cutoff
            // up take the cached index and fill type 0.
            if (cutoff == -1 || level < cutoff) {
                format.setLength(tAtts, -1);
                format.setFillType(tAtts, (byte) -1);
            } else {
                format.setLength(tAtts, cachedTableIndex(doc));
                format.setFillType(tAtts, (byte) 0);
            }
            format.setLevelE(tAtts, 0);
            format.setExpanded(tAtts, false);

            long end = data.getEnd();
            // The format id is set only when fmtId is not -1 and the run at the text end has level
            // 1 for types 29, 84, 85 or level 0 for types 1, 27, 32, 66.
            if (fmtId != -1) {
                run = doc.getRunAt(end);
                boolean opt0 = format.getRunLevel(run) == 1
                        && (type == 29 || type == 84 || type == 85);
                boolean opt1 = format.getRunLevel(run) == 0
                        && (type == 1 || type == 27 || type == 32 || type == 66);
                if (opt0 || opt1)
                    format.setFormatId(tAtts, fmtId);
            }
            // Only the one character at pos, the mark of the new paragraph, gets these attributes.
            doc.applyAttributes(pos, 1, tAtts);
        } finally {
            format.setDirty(fire);
            ((ShapeController) mediator).setEditing(editing);
        }
        solid.setJalsaLioChangeText(true);
        editor.getCaret().moveTo(pos);
        LayoutRules.updateSequenceFlag((ShapeObject) solid);
    }

    /** Pastes the clip item into the node text and updates the paragraph levels. */
    protected void replaceWithClipItem(int type, ISolidObject solid, ClipItem item, int level, boolean selAll) {
        SolidContentInterface dataInfo = solid.getDataByPointer();
        if (!(dataInfo instanceof JalsaLioData))
            return;
        JalsaLioData data = (JalsaLioData) dataInfo;
        TextEditor editor = data.getTextEditor();
        DocumentModel doc = editor.getDocument();

        long startPos = data.getStart();
        long endPos = data.getEnd();
        long pos = endPos - 1; // last cr position
        CellFormat fmt = doc.getCellFormat();
        boolean editing = ((ShapeController) mediator).isEditing5();
        ((ShapeController) mediator).setEditing(true);
        boolean fire = fmt.isDirty();
        fmt.setDirty(true);
        try {
            // selAll clears the whole node text and pastes at its start; otherwise a blank line
            // with the first paragraph's attributes goes before the last mark.
            if (selAll) { // replace the range contents
                doc.remove(startPos, (endPos - startPos));
                endPos = startPos;
            } else {
                AttributeSet2 atts = doc.getParagraphAt(startPos).getAttributes();
                doc.insertString(pos, newline, atts); // insert blank line
                pos += 1;
            }
            pos = endPos;
            ClipSession.INSTANCE.paste(editor, item, new long[] { pos, pos }, true);

            // set paragraph level
            pos = endPos;
            endPos = data.getEnd();
            // Length of the first run after pasting; its closing mark is removed at the end.
            long nextRun = doc.getRunLength(startPos);

            AttributeSet2 atts = new AttributeSet2();
            fmt.setLength(atts, -1);
            fmt.setLevelF(atts, level);

            CellCursor cursor = doc.getCursorAt(pos);
            CellCursor prev = cursor;
            long tblPos = cursor.getRun().getEndOffset(doc);
            // Extends the level range over runs without a level and stops at the first run that
            // has one, or at the text end. prev keeps the last non-null cursor so it can be
            // released.
            while (cursor != null) {
                cursor = cursor.next();
                prev = cursor == null ? prev : cursor;
                if (cursor == null)
                    continue;
                TextRun cr = cursor.getRun();
                if (cr == null || cursor.getOffset() >= endPos) {
                    break;
                }
                if (fmt.getRunLevel(cr) >= 0) {
                    tblPos = cr.getStartOffset(doc);
                    break;
                } else {
                    tblPos = cr.getEndOffset(doc);
                }
            }
            CellCursor.release(prev);

            // apply the level up to the next paragraph that has one; the rest moves one level deeper
            doc.applyAttributes(pos, tblPos - pos, atts);
            if (tblPos < endPos) {
                // Pasted paragraphs after the range move one level deeper.
                updateCellLevels(doc, tblPos, endPos, level + 1, -1);
            }
            doc.remove(startPos + nextRun - 1, 1); // remove last cr
        } finally {
            fmt.setDirty(fire);
            ((ShapeController) mediator).setEditing(editing);
        }
        solid.setJalsaLioChangeText(true);
    }

    /** Pastes the clip item with the given color into the node text and updates the paragraph levels. */
    protected void applyColorToRange(int type, ISolidObject solid, ClipItem item, int fmtId, Color hl, int level,
                                     boolean selAll) {
        SolidContentInterface dataInfo = solid.getDataByPointer();
        if (!(dataInfo instanceof JalsaLioData))
            return;
        JalsaLioData data = (JalsaLioData) dataInfo;
        TextEditor editor = data.getTextEditor();
        DocumentModel doc = editor.getDocument();

        long startPos = data.getStart();
        long endPos = data.getEnd();
        long pos = endPos - 1; // last cr position

        AttributeSet2 tAtts = new AttributeSet2();
        CellFormat format = doc.getCellFormat();
        boolean editing = ((ShapeController) mediator).isEditing5();
        ((ShapeController) mediator).setEditing(true);
        boolean fire = format.isDirty();
        format.setDirty(true);
        try {
            format.setColor(tAtts, hl);
            if (selAll) { // replace the range contents
                doc.remove(startPos, (endPos - startPos));
                pos = startPos;
            } else if (endPos - startPos > 1) {
                AttributeSet2 atts = doc.getParagraphAt(startPos).getAttributes();
                doc.insertString(pos, newline, atts); // insert blank line
                pos += 1;
            }
            ClipSession.INSTANCE.paste(editor, item, new long[] { pos, pos }, true);
            // The format id is applied only when the run at the paste point is not marked.
            if (!format.isRunMarked(doc.getRunAt(pos))) {
                format.setFormatId(tAtts, fmtId);
            }
            // apply the color attributes to the pasted text
            endPos = data.getEnd();
            long nextRun = doc.getRunLength(startPos);
            long end = startPos + nextRun;
            // Colour covers the pasted text from pos to the end of the first run.
            doc.applyAttributes(pos, (end - pos), tAtts);

            // set paragraph level
            AttributeSet2 atts = new AttributeSet2();
            format.setLength(atts, -1);
            format.setLevelF(atts, level);
            format.setLevelE(atts, 0);

            CellCursor cursor = doc.getCursorAt(pos);
            CellCursor prev = cursor;
            long firstEnd = cursor.getRun().getEndOffset(doc);
            end = firstEnd;
            while (cursor != null) {
                cursor = cursor.next();
                prev = cursor == null ? prev : cursor;
                if (cursor == null)
                    continue;
                TextRun cr = cursor.getRun();
                if (cr == null || cursor.getOffset() >= endPos) {
                    break;
                }
                if (format.getRunLevel(cr) >= 0) {
                    end = cr.getStartOffset(doc);
                    break;
                } else {
                    end = cr.getEndOffset(doc);
                }
            }
            CellCursor.release(prev);

            // The new level is applied only up to the end of the first run; the scan end only
            // decides which runs go one level deeper.
            doc.applyAttributes(pos, firstEnd - pos, atts);
            if (end < endPos) {
                updateCellLevels(doc, end, endPos, level + 1, -1);
            }
            doc.remove(startPos + nextRun - 1, 1); // remove last cr
        } finally {
            format.setDirty(fire);
            ((ShapeController) mediator).setEditing(editing);
        }
        solid.setJalsaLioChangeText(true);
    }

}
