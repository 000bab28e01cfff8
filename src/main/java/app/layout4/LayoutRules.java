/*
 * Static helpers that edit the tree of a JalsaLioShape, whose top-level employee objects, nested
 * employees and assistant objects are linked by column numbers. Integer layout-type codes pick,
 * through large switch tables, how deep each walk goes and which index, level and position triple
 * a node gets. assignLevelIndices stores that triple with setInsets, assignCellMasks turns it into
 * cellMask arrays, and applyTypeStyles and applyTypeConnectors rewrite the paragraph attributes of
 * each node's text from it. Structural changes (removing nodes, merging or splitting employees,
 * resizing assistants, swapping text blocks, dissolving a diagram into plain shapes) add their
 * steps to a caller's CompoundEdit so that one undo reverses them. Text-attribute passes turn the
 * CellFormat dirty flag on and restore it in finally blocks, and makeNodeChangeEdit shares the
 * static ObjectRenderUtil.maxMsId counter as a regroup id.
 */
package app.layout4;

import app.doc.util.EditorHelper;
import app.doc.util.TextEditor;
import app.clipboard.SelectionEvent;
import app.shape.edit.BarcodeEditCommand;
import app.shape.edit.ShapeController;
import app.shape.edit.ShapeSnapshot;
import shape.undo.ShapeTypeSwapAction;
import app.shape.ShapeObject;
import app.shape.JalsaLioShape;
import app.border2.BorderResolver;
import app.jalsalio.JalsaLioData;
import app.doc.model.CaretState;
import app.doc.model.DocumentModel;
import sheet.edit.CompoundEdit;
import app.editor.input.DocumentViewUtils;
import game.commonkit.CellAttributes;
import game.commonkit.ObjectRenderUtil;
import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.graphics.ISolidObject;
import emo.system.AppContext2;

import java.util.ArrayList;
import java.util.List;
import emo.doors.AttrTable;
import emo.interfaces.graphics.SolidContentInterface;
import app.doc.model.TextRun;
import app.attrs.AttributeSet2;
import app.attrs.CellFormat;
import app.attrs.StyleUtil;
import app.style2.WpDocument;
import app.align.StyleAttributes;
import app.quaverio.FormatUtil;
import java.awt.Color;
import app.doc.content.IParagraphContent;
import app.doc.model.CellRef;
import shape.undo.ShapePropertyAction;
import emo.doors.DoorData;
import emo.system.link.ClipItem;
import app.editor.input.ClipSession;
import app.editor.input.clip.ClipHelper;
import sheet.edit.ActionList;
import app.attrs.CellCursor;
import game.commonkit.CellAttributes3;
import game.commonkit.ShapeObjectUtils;
import emo.interfaces.graphics.ShapeModel;
import emo.interfaces.graphics.ShapeView;
import app.shape.edit.CellPositionAction;
import app.shape.edit.RegroupIdUtil;
import app.shape.edit.ShapeTransforms;
import app.jalsalio.style.ConnectorPainter;
import app.shape.GroupShape2;
import app.editor.input.CaretPainter;
import app.barcode.ShapeLayoutUtil;
import app.barcode.SolidObjectModel;
import game.commonkit.FillAttributes;
import emo.interfaces.graphics.IBaseShape;
import app.shape.draw.ShapeUtil;
import app.shape.edit.ConnectorStateAction;
import app.shape.connector.ConnectorShape2;
import app.tasks.handlers.base.AttributeTask;
import java.awt.image.BufferedImage;

// Applies paragraph formats and cell masks to the nodes of a JalsaLio shape and its employee and assistant objects.
// Layout rules for JalsaLio shapes. This section covers turning a JalsaLio into plain shapes,
// copying shape attributes, clearing node fills and restoring default settings.
public class LayoutRules extends BinderImpl {
	// Returns the given objects in reverse tree order of the smart art's employee nodes.
	protected static ISolidObject[] gatherEmployeeObjects(ISolidObject[] objs, JalsaLioShape jalsaLio) {
        // When getNodeSlotCount(type, true) yields 0, which happens for types 93 and 97 and for
        // any code the switch does not list, the caller gets back the very array it passed in, in
        // its original order. For other types, input objects that are not found in the tree are
        // dropped.
        if (getNodeSlotCount(jalsaLio.getJalsaLio_Type(), true) == 0) {
            return objs;
        }
        // The input is copied into a mutable list because collectMatchingObjects removes each
        // entry once it matches. A null input behaves like an empty one.
        int count = (objs == null) ? 0 : objs.length;
        ArrayList<ISolidObject> emps = new ArrayList<ISolidObject>(count);
        for (int i = 0; i < count; ++i) {
            emps.add(objs[i]);
        }
        // collectMatchingObjects walks the employee tree depth first, parents before their type-4
        // children, so list ends up in tree order whatever the order of objs.
        ISolidObject[] allEmp = jalsaLio.getEmployeeObjects();
        ArrayList<ISolidObject> list = new ArrayList<ISolidObject>(count);
        collectMatchingObjects(allEmp, emps, list);
        count = list.size();
        ISolidObject[] tmp = new ISolidObject[count];
        // Reverses list into the result. For a tree order A, B, C and input {C, A}, list is [A, C]
        // and the method returns [C, A].
        for (int i2 = count - 1, j = 0; i2 >= 0; --i2, ++j) {
            tmp[j] = list.get(i2);
        }
        return tmp;
    }

    /**
     * list holds the objects still being looked for, and list2 receives matches in visit order. A
     * node matches by column number, not by identity, and each tree node can use up at most one
     * pending entry.
     */
    private static void collectMatchingObjects(ISolidObject[] allEmp, ArrayList<ISolidObject> list, ArrayList<ISolidObject> list2) {
        int count = (allEmp == null) ? 0 : allEmp.length;
        for (int i = 0; i < count; ++i) {
            int nodeType = allEmp[i].getJalsaLio_NodeType();
            if (removeByColumn(list, allEmp[i].getColumnNumber())) {
                list2.add(allEmp[i]);
            }
            // Only node type 4 opens a subtree. The recursion runs after the node itself is
            // tested, which gives pre-order, and it shares both lists with the caller.
            if (nodeType == 4) {
                collectMatchingObjects(allEmp[i].getEmployeeObjects(), list, list2);
            }
            // Stops once nothing is left to find. An outer level returning from the recursion also
            // sees the empty list and stops at its own check.
            if (list.size() < 1) {
                break;
            }
        }
    }

    /**
     * Removes the first entry with the given column number and reports whether one was removed.
     * Later entries with the same column stay in the list for other tree nodes to match.
     */
    private static boolean removeByColumn(ArrayList<ISolidObject> list, int columnNumber) {
        int size = list.size();
        for (int i = 0; i < size; ++i) {
            if (columnNumber == list.get(i).getColumnNumber()) {
                list.remove(i);
                return true;
            }
        }
        return false;
    }

    protected static int getNodeWeight(int nodeType, int a, int b) {
        // isPlaceholderType is tested before the table, so a placeholder code returns 0 even if it
        // also appears in a case below.
        if (isPlaceholderType(nodeType)) {
            return 0;
        }
        switch (nodeType) {
            case 2:
            case 5:
            case 12:
            case 13:
            case 14:
            case 23:
            case 25:
            case 28:
            case 33:
            case 39:
            case 44:
            case 45:
            case 49:
            case 54:
            case 58:
            case 62:
            case 69:
            case 101:
            case 108:
            case 116:
            case 117:
            case 120:
            case 122:
            case 127:
            case 131: {
                return 1;
            }
            case 4:
            case 8:
            case 15:
            case 22:
            case 30:
            case 34:
            case 35:
            case 47:
            case 51:
            case 52:
            case 53:
            case 57:
            case 82:
            case 83:
            case 84:
            case 85:
            case 87:
            case 99:
            case 106:
            case 107: {
                return 3;
            }
            case 6:
            case 7:
            case 9:
            case 10:
            case 24:
            case 26:
            case 40:
            case 42:
            case 46: {
                return 2;
            }
            // Types 11 and 29 depend on a: getNodeWeight(29, 2, 0) returns 3 and getNodeWeight(29,
            // 1, 0) returns 2.
            case 11:
            case 29: {
                return (a > 1) ? 3 : 2;
            }
            case 36:
            case 88:
            case 89:
            case 90:
            case 91:
            case 92:
            case 93:
            case 94:
            case 95:
            case 96:
            case 97: {
                return 4;
            }
            case 86: {
                return 5;
            }
            // Type 98 returns 2 only when both a and b are 0. A non-zero value in either one gives
            // 3.
            case 98: {
                return (b == 0 && a == 0) ? 2 : 3;
            }
            case 105:
            case 113:
            case 115: {
                return 6;
            }
            // Type 110 gives 0 below 5 and 1 from 5 up, so getNodeWeight(110, 4, 0) is 0 and
            // getNodeWeight(110, 5, 0) is 1.
            case 110: {
                return (a < 5) ? 0 : 1;
            }
            case 114: {
                return 7;
            }
            // Codes not listed anywhere weigh 1, the same as the first group.
            default: {
                return 1;
            }
        }
    }

	/**
	 * Removes the selected top-level employees and their subtrees, adding every step to edit. It
	 * then selects a neighbouring node, stores the compacted employee list and applies shape-type
	 * fix-ups for a few layout types.
	 */
	protected static void removeSelectedNodes(IShapeMediator ss, JalsaLioShape jalsaLio, ISolidObject[] selectObjs, CompoundEdit edit, CellVisitState params) {
        int count = (selectObjs == null) ? 0 : selectObjs.length;
        // A null diagram, or a null or empty selection, does nothing and adds nothing to edit.
        if (jalsaLio == null || count == 0) {
            return;
        }
        // The column numbers of the selection are read once, before any removal. They tie a
        // selected object to an entry of the employee array.
        int[] columns = new int[count];
        for (int i = 0; i < count; ++i) {
            columns[i] = selectObjs[i].getColumnNumber();
        }
        // employee keeps the original column list for lookups and length checks, while cc is a
        // working copy in which removed entries become -1. allEmp is read before any removal, so
        // its indices line up with both.
        int[] employee = jalsaLio.getEmployee();
        int countEmp = (employee == null) ? 0 : employee.length;
        ISolidObject[] allEmp = jalsaLio.getEmployeeObjects();
        int[] cc = employee.clone();
        boolean changed = false;
        int index = -1;
        // Type 121 diagrams also keep an assist array alongside the first employees, and it is
        // trimmed together with them below.
        boolean isAssist = jalsaLio.getJalsaLio_Type() == 121;
        ISolidObject[] assistObjs = null;
        if (isAssist) {
            assistObjs = jalsaLio.getAssistObjects();
        }
        ActionTarget ea = new ActionTarget(jalsaLio);
        for (int i = 0; i < count; ++i) {
            // A selected object for which isNodeFilled returns true is skipped entirely. index is
            // reset for every other object, so after the loop it holds the employee position of
            // the last object handled, or -1 when that object was not a top-level employee.
            if (!isNodeFilled(ss, selectObjs[i], ea, edit)) {
                index = -1;
                for (int j = 0; j < countEmp; ++j) {
                    if (columns[i] == employee[j]) {
                        index = j;
                        break;
                    }
                }
                // Only top-level employees are removed. A selected object whose column is not in
                // employee stays in place.
                if (index != -1) {
                    if (params != null) {
                        // The callback runs before the node and its children leave the diagram.
                        params.onRemoved(selectObjs[i]);
                    }
                    // The node's own employees are removed first and the node itself second. Each
                    // removal appends its action to edit, so undo restores them.
                    ISolidObject[] emps = selectObjs[i].getEmployeeObjects();
                    if (emps != null) {
                        edit.add(jalsaLio.removeObjects(emps, 0));
                    }
                    changed = true;
                    cc[index] = -1;
                    edit.add(jalsaLio.removeObject(selectObjs[i], 0));
                    // The first assistant nodes are paired with the employee at the same index.
                    if (index < 5 && isAssist) {
                        // For an index below 5, the assist array shrinks by one and drops the
                        // entry at the removed employee's index: [a, b, c] with index 1 becomes
                        // [a, c]. The matching assist object is removed after its own employees.
                        // With no assistants, ass stays null and setAssist receives null.
                        int countAssist = (assistObjs == null) ? 0 : assistObjs.length;
                        int[] ass = null;
                        if (countAssist > 0) {
                            ass = new int[countAssist - 1];
                        }
                        if (countAssist > 0) {
                            int[] tmp = jalsaLio.getAssist();
                            System.arraycopy(tmp, 0, ass, 0, index);
                            System.arraycopy(tmp, index + 1, ass, index, countAssist - index - 1);
                            ISolidObject[] tmp2 = assistObjs[index].getEmployeeObjects();
                            int lens = (tmp2 == null) ? 0 : tmp2.length;
                            if (lens > 0) {
                                edit.add(jalsaLio.removeObjects(tmp2, 0));
                            }
                            edit.add(jalsaLio.removeObject(assistObjs[index], 0));
                        }
                        // The swap action is added before setAssist, so it captures the diagram
                        // before the assist list changes.
                        edit.add(new ShapeTypeSwapAction(jalsaLio));
                        jalsaLio.setAssist(ass);
                    }
                }
            }
        }
        if (changed) {
            // Select the nearest remaining node, preferring the following one.
            int noEmpIndex = -1;
            // The search starts just after the last removed employee's position and falls back to
            // earlier positions. With cc [5, -1, 7] and index 1 it finds position 2 and selects
            // allEmp[2]. When index is -1 the forward scan starts at position 0.
            if (index < countEmp - 1) {
                for (int j = index; ++j < countEmp; ) {
                    if (cc[j] != -1) {
                        noEmpIndex = j;
                        break;
                    }
                }
            }
            if (noEmpIndex == -1) {
                for (int j = index - 1; j >= 0; --j) {
                    if (cc[j] != -1) {
                        noEmpIndex = j;
                        break;
                    }
                }
            }
            // If every employee was removed, nothing is selected. App type 1 passes false as the
            // last select argument and other app types pass true.
            if (noEmpIndex != -1) {
                if (ss.getAppType() != 1) {
                    ss.select(allEmp[noEmpIndex], true, false, true);
                } else {
                    ss.select(allEmp[noEmpIndex], true, false, false);
                }
            }
            // Compacts cc by dropping the -1 entries, so [5, -1, 7] becomes [5, 7]. From here
            // countEmp holds the new employee count.
            List<Integer> list = new ArrayList<Integer>();
            for (int i = 0; i < countEmp; ++i) {
                if (cc[i] != -1) {
                    list.add(cc[i]);
                }
            }
            countEmp = list.size();
            int[] tmp3 = new int[countEmp];
            for (int i = 0; i < countEmp; ++i) {
                tmp3[i] = (int) list.get(i);
            }
            // The fix-ups below compare index with the old employee length. getEmployeeObjects is
            // read before setEmployee stores the compacted list.
            int typeJalsaLio = jalsaLio.getJalsaLio_Type();
            // For types 104 and 118, removing the first of several employees changes the first
            // employee of the old second employee to the shape type that computeLayerCode returns
            // for the old count.
            if (index == 0 && employee.length > 1 && (typeJalsaLio == 104 || typeJalsaLio == 118)) {
                changeShapeType(edit, jalsaLio.getEmployeeObjects()[1].getEmployeeObjects()[0], computeLayerCode(typeJalsaLio, employee.length, 0, 2, 0), true);
            } else if (typeJalsaLio == 68 && index <= 3) {
                if (index == employee.length - 1 && index > 0) {
                    changeShapeType(edit, jalsaLio.getEmployeeObjects()[index - 1], 1, true);
                } else if (index < employee.length - 1 && employee.length > 4) {
                    changeShapeType(edit, jalsaLio.getEmployeeObjects()[3], 3, true);
                }
            } else if (typeJalsaLio == 60 && index == countEmp && index > 1) {
                setNodeLinks(allEmp[index - 1].getEmployeeObjects()[0], null, allEmp[index - 2], edit, false);
            }
            // The swap action records the diagram before setEmployee replaces the employee list,
            // so undo brings the removed columns back.
            edit.add(new ShapeTypeSwapAction(jalsaLio));
            jalsaLio.setEmployee(tmp3);
        }
    }

	protected static int getNodeLevel(int nodeType) {
        // Type 4 gives 3, the codes in the next group give 1, types 35, 47 and 87 give 2, and any
        // other code gives 0.
        switch (nodeType) {
            case 4: {
                return 3;
            }
            case 11:
            case 15:
            case 22:
            case 29:
            case 30:
            case 34:
            case 51:
            case 52:
            case 54:
            case 57:
            case 62:
            case 82:
            case 83:
            case 84:
            case 85:
            case 98:
            case 101:
            case 106:
            case 107:
            case 114: {
                return 1;
            }
            case 35:
            case 47:
            case 87: {
                return 2;
            }
            default: {
                return 0;
            }
        }
    }

	protected static int getNodeSlotCount(int jalsaLio_Type, boolean b) {
        // With pos -1 and level 0, type 53 gives 1 and types 93 and 97 give 0. That is why
        // gatherEmployeeObjects returns its input unchanged for those two types.
        return computeNodeSlotCount(jalsaLio_Type, b, -1, 0);
    }

    protected static int computeNodeSlotCount(int format, boolean flag, int pos, int level) {
        // flag only changes the first group (1 versus 0) and type 47 (2 versus 1). pos and level
        // are read only for types 53, 93 and 97, and codes that fall through the switch return 0.
        switch (format) {
            case 2:
            case 5:
            case 6:
            case 7:
            case 9:
            case 10:
            case 12:
            case 13:
            case 14:
            case 23:
            case 24:
            case 25:
            case 26:
            case 28:
            case 33:
            case 39:
            case 40:
            case 42:
            case 44:
            case 45:
            case 46:
            case 49:
            case 54:
            case 58:
            case 62:
            case 69:
            case 86:
            case 101:
            case 108:
            case 116:
            case 117:
            case 120:
            case 122:
            case 127:
            case 131: {
                return flag ? 1 : 0;
            }
            case 4: {
                return 3;
            }
            case 8:
            case 11:
            case 15:
            case 22:
            case 29:
            case 30:
            case 34:
            case 51:
            case 52:
            case 57:
            case 82:
            case 83:
            case 84:
            case 85:
            case 98:
            case 106:
            case 107:
            case 114: {
                return 1;
            }
            case 35:
            case 87:
            case 99: {
                return 2;
            }
            case 36:
            case 88:
            case 89:
            case 90:
            case 91:
            case 92:
            case 94:
            case 95:
            case 96: {
                return -1;
            }
            case 47: {
                return flag ? 2 : 1;
            }
            // Example: computeNodeSlotCount(53, false, 3, 1) returns 0, while a pos below 2 or a
            // level of 0 returns 1.
            case 53: {
                return (pos < 2 || level == 0) ? 1 : 0;
            }
            // Types 93 and 97 give -1 for pos 0 and 0 for any other pos.
            case 93:
            case 97: {
                return (pos == 0) ? -1 : 0;
            }
        }
        return 0;
    }

	protected static int getNodeDirection(int type, int count) {
        // count only matters for types 93 and 97. setNodeLevels uses the result as the level from
        // which a child node's runs get list numbering, and -1 turns that numbering off.
        switch (type) {
            case 2:
            case 8:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            case 22:
            case 25:
            case 28:
            case 29:
            case 30:
            case 34:
            case 44:
            case 47:
            case 51:
            case 52:
            case 53:
            case 57:
            case 82:
            case 83:
            case 84:
            case 85:
            case 98:
            case 101:
            case 106:
            case 107:
            case 114:
            case 120:
            case 122: {
                return 2;
            }
            case 4: {
                return 4;
            }
            case 35:
            case 87: {
                return 3;
            }
            case 36:
            case 88:
            case 89:
            case 90:
            case 91:
            case 92:
            case 94:
            case 95:
            case 96:
            case 99: {
                return -1;
            }
            case 93:
            case 97: {
                return (count > 0) ? 1 : -1;
            }
            default: {
                return 1;
            }
        }
    }

	protected static boolean isFlagSet(boolean[] flags, int index) {
        // A null array reads as all false. A non-null array must be long enough for index.
        if (flags == null) {
            return false;
        }
        return flags[index];
    }

	protected static void appendPendingUndo(CompoundEdit edit, CaretState caretState) {
		// Collects the edit parked in pending slot 2, the slot that startTextEdit opens with
		// setPending(2). The edit is wrapped in its own ended CompoundEdit so it undoes as one
		// step inside edit. With no caret state, or nothing pending, edit is unchanged.
		if (caretState != null) {
			CompoundEdit pending = caretState.getPendingEdit(2);
			if (pending != null) {
				CompoundEdit temp = new CompoundEdit();
				temp.add(pending);
				temp.end();
				edit.add(temp);
			}
		}
	}

	public static void editSelectedText(ISolidObject[] objs, AppContext2 appContext, IShapeMediator ss, String str) {
		// Works only on a single selected object and only while option 564 is enabled. Other cases
		// return without touching any state.
		if (objs == null) {
			return;
		}
		if (objs.length != 1) {
				return;
		}
		if(!appContext.getOptions().isEnabled(564))
		{
			return;
		}

		ISolidObject so = ObjectRenderUtil.getSingleSelectedSolid(objs);
		if (so == null) {
			return;
		}
		// Any non-zero cursor mode asks for a cursor reset at the end. Mode 1 also ends the cursor
		// and stops the current edit first.
		boolean needReset = appContext.getCursorMode() != 0;

		if (appContext.getCursorMode() == 1) {
			appContext.endCursor();
			appContext.stopEditing();
			appContext.cursorHidden = false;
		}

		// When option 288 is on, it is switched off, the format painter mode is cleared and the
		// cursor is reset here, so the reset at the end is skipped.
		if (appContext.getOptions().isEnabled(288)) {
			appContext.getOptions().setState(288, false);
			ss.setFormatPainterMode(0);
			ss.resetCursor();
			needReset = false;
		}

		boolean editing = ss.getView().isEditing();
		boolean useTextEditor = false;
		boolean isMainCanvasJalsaLio = false;
		ISolidObject mainCanvas = ss == null ? null : ss.getCurrentCanvas();
		if (mainCanvas != null && mainCanvas.isJalsaLio()) {
			isMainCanvasJalsaLio = true;
		}
		DocumentModel internalModel = null;
		boolean wasLocked = false;
		TextEditor editor = null;
		try {
			// The edit lock is lifted while editing and restored afterwards.
			if (appContext.editMode == 1 && isMainCanvasJalsaLio) {
				editor = EditorHelper.getActiveEditor(appContext).getEditor();
				internalModel = editor.getModel();
				wasLocked = internalModel.isLocked();
				internalModel.setLocked(false);
			}
			if (!editing) {
				// A node without text data gets its text attribute reference rebuilt. A string
				// holding a single newline is dropped, so no text is typed into the new node.
				if (so.getDataByPointer() == null) {
					so.setTextAttLib(CellAttributes.applyTextAttr(so
									.getShareAttLib(), so.getTextAttRow(),
									so.getTextAttLib(), true));

					if ((str != null) && (str.length() == 1)
							&& (str.charAt(0) == '\n')) {
						str = null;
					}

				}

				// startTextEdit is tried first. It returns false without changes when there is no
				// canvas, when the node already has data, or when it has no leader object.
				useTextEditor = startTextEdit(so, appContext, ss, str);
				// Fallback for when startTextEdit declined. With an unlocked editor, the state,
				// object and add-text edits go into one compound edit that is fired as an undoable
				// edit, and the editor is committed. Otherwise editing simply begins on the
				// object.
				if (!useTextEditor) {
					if (editor != null) {
						CompoundEdit tedit1 = ss.getStateUndoEdit(objs, objs);
						tedit1.add(ss.getSolidObjectUndoEdit(objs, 9));
						objs[0].setTextAttLib(CellAttributes
								.applyTextAttr(objs[0].getShareAttLib(), objs[0]
												.getTextAttRow(), objs[0]
												.getTextAttLib(), true));
						ss.getView().beginEdit(objs[0]);
						tedit1.add(ss.getAddTextUndo(objs[0]));
						tedit1.end();
						ss.fireUndoableEditUpdate(tedit1, "添加文本");
						editor.commit();
					} else {
						ss.getView().beginEdit(so);
					}
				}
			}
			// In view edit mode 1, the node's data receives str as its whole text, whether or not
			// editing was already active. str may be null here.
			if (!useTextEditor) {
				if (ss.getView().getEditMode() == 1) {
					JalsaLioData sad = (JalsaLioData) so.getDataByPointer();
					if (!editing) {
						sad.setAllText(str);
					} else {
						sad.setAllText(str);
					}
				}
			}

			// The cursor reset comes after the text change and before the lock is restored.
			if (needReset) {
				ss.resetCursor();
			}
		} finally {
			if (internalModel != null) {
				internalModel.setLocked(wasLocked);
			}
		}
	}

	public static boolean canEditObjectText(ISolidObject so, IShapeMediator ss) {
		// Makes the same three checks startTextEdit makes before changing anything: a current
		// canvas, no text data on the node, and a leader object.
		ISolidObject mainCanvas = ss == null ? null : ss.getCurrentCanvas();
		if (mainCanvas == null) {
			return false;
		}

		int type = so.getJalsaLio_NodeType();
		boolean noData = so.getDataByPointer() == null;

		// Only nodes that have no text data yet qualify.
		if (!(noData && (true || (so.getObjectType() == 7 && type == 4)))) {
			return false;
		}
		if (so.getLeaderObject() == null) {
			return false;
		}
		return true;
	}

	/**
	 * Starts editing a node that has no text yet. It records undo state, formats and lays out the
	 * node from its path in the tree, then either fires an add-text undo or types str into the new
	 * text range.
	 */
	public static boolean startTextEdit(ISolidObject so, AppContext2 appContext, IShapeMediator ss, String str) {
		ISolidObject mainCanvas = ss == null ? null : ss.getCurrentCanvas();
		if (mainCanvas == null) {
			return false;
		}

		int type = so.getJalsaLio_NodeType();
		// Assumes the current canvas is a JalsaLioShape.
		JalsaLioShape jalsaLio = (JalsaLioShape) mainCanvas;
		boolean noData = so.getDataByPointer() == null;

		// Only nodes that have no text data yet qualify.
		if (!(noData && (true || (so.getObjectType() == 7 && type == 4)))) {
			return false;
		}
		// columnSorart is the diagram's column. columnObj starts as the column of the node's
		// leader.
		int columnSorart = jalsaLio.getColumnNumber();
		int columnObj = so.getLeader();
		int size = 0;
		ISolidObject leader = so.getLeaderObject();
		if (leader == null) {
			return false;
		}
		// Count the levels between the node and the smart art itself.
		if (columnSorart != columnObj) {
			// Climbs the leader chain until it reaches the diagram's column, and size counts the
			// steps. For a node led by a top-level employee, one step reaches the diagram and size
			// is 1. A node led by the diagram itself keeps size 0. The loop depends on the chain
			// reaching that column.
			while (columnObj != columnSorart) {
				leader = leader.getLeaderObject();
				columnObj = leader.getColumnNumber();
				size++;
			}
		}

		// The command and the state-10 snapshot are created before beginEdit, so they hold the
		// node as it was before text was added.
		ISolidObject[] objs = {so};
		BarcodeEditCommand tedit = new BarcodeEditCommand(ss, objs,
				objs, true);
		tedit.add(new ShapeSnapshot(ss, objs, 10,
				true));

		// Opening slot 2 makes later edits collect there until appendPendingUndo or takePending
		// picks them up.
		CaretState caretState = ((ShapeController) ss).getDefaultLayoutInfo();
		if (caretState != null) {
			caretState.setPending(2);
		}

		// For linked text, editing moves to the root of the link chain found by the text service,
		// and the selection moves with it.
		if (ObjectRenderUtil.isLinked(so)) {
			ISolidObject mainObj = EditorHelper.getTextService().findRoot(so);
			if (mainObj != so) {
				ss.deSelectAll();
				mainObj.setSelected(ss.getView(), true);
				so = mainObj;
			}
		}

		ss.getView().beginEdit(so);
		tedit.add(ss.getAddTextUndo(so));

		CompoundEdit edit = tedit;
		TextEditor ctx = (TextEditor) ss.getView().getEditor();
		CommandRunner dialogConfig;
		dialogConfig = CommandRunner.getInstance(appContext);

		// Formats the node's paragraphs with outline level size and descendant list level 1.
		// fromTop 0 inserts no paragraphs, and with maxLevel 0 any existing bullet index is
		// cleared.
		applyConnectorStyle(so, 1, size, 0, false, 0);

		so.setJalsaLioChangeText(true);
		ActionTarget ea = new ActionTarget(jalsaLio);
		// findPath returns four values. layoutTracked takes them in the order result[3],
		// result[0], result[1], result[2], the same order layoutNodeShape uses.
		int[] result = ea.findPath(so);
		int typeJalsaLio = jalsaLio.getJalsaLio_Type();
		layoutTracked( so, 0, ea, result[3], result[0], result[1],
				result[2], ss, edit, true);

		// The format id comes from ActionTarget.createFor on the same path. result[0] is passed as
		// the flags value that getNodeDirection reads for types 93 and 97.
		setNodeLevels(typeJalsaLio, so, ActionTarget.createFor(typeJalsaLio, result[3], result[0],
				result[1], result[2], (ShapeObject) so, jalsaLio.isLayoutFromLeftToRight()), result[0]);
		applyNodeTypes(jalsaLio);

		dialogConfig.apply(jalsaLio, ss);

		// With text to type, the pending edits are appended, the command is ended and fired, and
		// the editor is committed. edit then becomes the pending edit taken from the caret state,
		// so this path needs a non-null caret state.
		if (str != null) {
			appendPendingUndo(edit, caretState);
			tedit.end();
			ss.fireUndoableEditUpdate(tedit, "键入");
			ctx.commit();
			edit = (CompoundEdit) caretState.takePending();
		}

		long start = 0;
		if (str != null) {
			// The text replaces the range from the data start to one before its end. For a PG free
			// table, a range end from BorderResolver replaces that end unless it is -1.
			JalsaLioData sag = (JalsaLioData) so.getDataByPointer();
			TextEditor endedit = sag.getEditor();
			start = sag.getStartOffset();
			long endPos = sag.getEndOffset() - 1;
			if (sag.getSolidObject() != null
					&& sag.getSolidObject().isPGFreeTable()) {
				long end = BorderResolver.getRangeEnd(endedit, start);
				if (end != -1) {
					endPos = end;
				}
			}
			DocumentViewUtils.applyToRange(str, endedit, true, false,
							start, endPos);
		}

		// Without text, the command is ended and fired here as one add-text undo. With text, the
		// string is also handed to replaceText at the data start.
		if (str == null) {
			appendPendingUndo(edit, caretState);
			edit.end();
			ss.fireUndoableEditUpdate(edit, "添加文本");
		} else {
			ctx.replaceText(str, str, start, false);
		}
		// Both paths fire a selection state event and app event 12. Returning true tells the
		// caller that editing was started here.
		ss.getModel().fireStateChangeEvent(
						SelectionEvent.obtainMulti(ss.getView(), objs));
		CommandRunner.fireEvent(appContext, 12, true);
		return true;
	}


	protected static void applyTextAttributes(JalsaLioShape shape, ShapeObject node) {
		// updateSequenceFlag runs first, so the flipped flag that findSlotIndex reads reflects the
		// current paragraph levels.
		JalsaLioLayoutHelper helper = new JalsaLioLayoutHelper(shape);
		updateSequenceFlag(node);
		int[] path = helper.findObjectPath(node);
		// The slot depends on the path and on whether the node is flipped or reversed.
		int slot = helper.findSlotIndex(path[0], path[1], path[3], node.isFlipped() || node.isReversed());
		// Only entry 4 of cellMask is computed here, so the array must already exist with at least
		// five entries.
		int maskIndex = 4;
		node.cellMask[maskIndex] = helper.computeFlag(path[0], path[1], path[2], path[3], maskIndex, node);

		// Recompute the flag once the text attributes have been switched to the slot's set.
		if (slot != -1 && !node.cellMask[maskIndex]) {
			// prepareAttribute runs on the current text attributes before computeTextAttLib swaps
			// them for the slot's set.
			AttrTable attrTable = node.getShareAttLib();
			int textAttRow = node.getTextAttRow();
			int textAttLib = node.getTextAttLib();
			attrTable.prepareAttribute(textAttRow, textAttLib, false);
			node.setTextAttLib(CellAttributes.computeTextAttLib(attrTable, textAttRow, textAttLib, slot));
			node.cellMask[maskIndex] = helper.computeFlag(path[0], path[1], path[2], path[3], maskIndex, node);
		}
	}

	/**
	 * Writes list numbering and the format id onto each run of a node's text. The level limit
	 * decides which runs are numbered.
	 */
	public static void setNodeLevels(int layoutType, ISolidObject object, int formatId, int flags) {
		// Content that is not JalsaLioData is left alone.
		SolidContentInterface content = object.getDataByPointer();
		if (content instanceof JalsaLioData) {
			boolean isChildNode = object.getJalsaLio_NodeType() == 4;
			// The limit comes from getNodeDirection: 4 for type 4, 3 for types 35 and 87, and -1
			// for the types where list numbering is turned off.
			int levelLimit = getNodeDirection(layoutType, flags);
			JalsaLioData data = (JalsaLioData)content;
			DocumentModel model = data.getEditor().getModel();
			long position = data.getStartOffset();
			TextRun run = model.getLeafElement(position);
			CellFormat format = model.getEditor();
			// runCount, taken at the data start, bounds the walk. The walk moves on by asking for
			// the leaf element at each run's end offset.
			int runCount = model.getRunCount(position);
			boolean wasDirty = format.isDirty();
			// The dirty flag is forced on for the writes, and the earlier value is restored in
			// finally even if an exception escapes.
			format.setDirty(true);
			try {
				for (int index = 0; index < runCount; ++index) {
					long start = run.getStartOffset(model);
					int level = format.getLevelF(run);
					AttributeSet2 attrs = new AttributeSet2();
					// On a type-4 node, a run at or above the limit gets the cached list table id
					// and list level 0. Every other run has its list id and level cleared to -1.
					// For type 4, a run at level 5 gets the list and a run at level 3 loses it.
					if (isChildNode && levelLimit != -1 && level >= levelLimit) {
						format.setListId(attrs, CommandRunner.cachedTableIndex(model));
						format.setListLevel(attrs, (byte)0);
					} else {
						format.setListId(attrs, -1);
						format.setListLevel(attrs, (byte) -1);
					}

					// The format id is written only when one is given and the run is not marked,
					// so marked runs keep their own.
					if (formatId != -1 && !format.isMarked(run)) {
						format.setFormatId(attrs, formatId);
					}

					// Attributes go to a one-unit range at the start of the run.
					model.applyAttributes(start, 1L, attrs);
					run = model.getLeafElement(run.getEndOffset(model));
				}
			} finally {
				format.setDirty(wasDirty);
			}
		}

	}

	/**
	 * Returns true for non-JalsaLio content and when not editing; false only when the run holding
	 * the selection start begins after the data position.
	 */
	protected static boolean isBeforeEditPoint(ISolidObject object) {
		SolidContentInterface content = object.getDataByPointer();
		if (content instanceof JalsaLioData) {
			JalsaLioData data = (JalsaLioData)content;
			long position = data.getStartOffset();
			TextEditor editor = data.getEditor();
			DocumentModel model = editor.getModel();
			if (object.isEditing()) {
				TextRun run = model.getLeafElement(editor.getSelectionStart());
				if (run.getStartOffset(model) > position) {
					return false;
				}
			}
		}

		return true;
	}

	/**
	 * Returns -1 for non-JalsaLio content, otherwise the level of the run at the data position.
	 */
	protected static int getNodeIndex(ISolidObject object) {
		SolidContentInterface content = object.getDataByPointer();
		if (!(content instanceof JalsaLioData)) {
			return -1;
		} else {
			JalsaLioData data = (JalsaLioData)content;
			DocumentModel model = data.getEditor().getModel();
			long position = data.getStartOffset();
			TextRun run = model.getLeafElement(position);
			CellFormat format = model.getEditor();
			return format.getLevelF(run);
		}
	}

	public static void layoutNodes(JalsaLioShape shape, AppContext2 context) {
		// The connector pass runs first, with mode 2 passed through as fromTop to
		// applyParagraphFormat. The type-style pass then runs with the same helper.
		JalsaLioLayoutHelper helper = new JalsaLioLayoutHelper(shape);
		applyTypeConnectors(shape, helper, 2);
		applyTypeStyles(shape, helper);
	}

	public static void layoutTree(JalsaLioShape shape) {
		// Only the type-style pass runs. refreshJalsaLio calls this before fitting and notifying.
		JalsaLioLayoutHelper helper = new JalsaLioLayoutHelper(shape);
		applyTypeStyles(shape, helper);
	}

	/**
	 * Lays out again the diagram that obj is or belongs to, fits its text and fires one change
	 * event for its children. Nothing happens when obj belongs to no diagram.
	 */
	public static void refreshJalsaLio(IShapeMediator mediator, ISolidObject obj) {
		JalsaLioShape jalsaLio = JalsaLioUtil.jalsaLioOf(obj);
		if (jalsaLio == null) {
			return;
		}
		// Styling comes before fitIfNeeded, and the change notification is sent last.
		layoutTree(jalsaLio);
		JalsaLioUtil.fitIfNeeded(jalsaLio, mediator);
		JalsaLioUtil.notifyChanged(jalsaLio, mediator);
	}

	// Numbers every node of the diagram by top-level index, depth and position, depending on the layout type.
	public static void assignLevelIndices(JalsaLioShape shape, IShapeMediator mediator) {
		// A missing employee list counts as zero nodes. setInsets stores the (top-level index,
		// level, position) triple that applyTypeStyles and assignCellMasks use for the same node,
		// and restoreDefaultSettings reads it back through getInsets.
		ISolidObject[] nodes = shape == null ? null : shape.getEmployeeObjects();
		int nodeCount = nodes == null ? 0 : nodes.length;
		int type = shape.getJalsaLio_Type();
		int n;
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
				// Root assistants sit at index 0, level 0, numbered by their own position. They
				// are numbered only when the first entry is non-null.
				ISolidObject[] rootAssists = shape.getAssistObjects();
				if (rootAssists != null && rootAssists[0] != null) {
					int assistCount = rootAssists == null ? 0 : rootAssists.length;

					for (int i = 0; i < assistCount; ++i) {
						((ShapeObject)rootAssists[i]).setInsets(0, 0, i);
					}
				}

				// Top-level employees get (i, 1, 0).
				for (int i = 0; i < nodeCount; ++i) {
					((ShapeObject)nodes[i]).setInsets(i, 1, 0);
				}
				break;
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
				// In this group, only type 101 numbers root assistants.
				boolean withAssists = type == 101;
				ISolidObject[] members;
				if (withAssists) {
					members = shape.getAssistObjects();
					n = members == null ? 0 : members.length;

					for (int j = 0; j < n; ++j) {
						((ShapeObject)members[j]).setInsets(0, 0, j);
					}
				}

				for (int i = 0; i < nodeCount; ++i) {
					((ShapeObject)nodes[i]).setInsets(i, 1, 0);
					members = nodes[i].getEmployeeObjects();
					int memberCount = members == null ? 0 : members.length;

					// A type-4 child keeps its own index as its position and any other child gets
					// position 1. Children [other, type 4] therefore both end up at position 1.
					for (int j = 0; j < memberCount; ++j) {
						if (members[j].getJalsaLio_NodeType() == 4) {
							((ShapeObject)members[j]).setInsets(i, 2, j);
						} else {
							((ShapeObject)members[j]).setInsets(i, 2, 1);
						}
					}
				}
				break;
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
				// Ten types also number root assistants at level 0, and those assistants'
				// employees at level 2 under the assistant's index.
				boolean withAssistTree = type == 64 || type == 17 || type == 86 || type == 31 || type == 45 || type == 48 || type == 63 || type == 16 || type == 62 || type == 98;
				n = 0;
				ISolidObject[] group;
				int groupSize;
				if (withAssistTree) {
					group = shape.getAssistObjects();
					groupSize = group == null ? 0 : group.length;

					for (int i = 0; i < groupSize; ++i) {
						((ShapeObject)group[i]).setInsets(0, 0, i);
						ISolidObject[] subordinates = group[i].getEmployeeObjects();
						int subCount = subordinates == null ? 0 : subordinates.length;

						// n doubles as a loop variable here and is reset by the loop below.
						for (n = 0; n < subCount; ++n) {
							((ShapeObject)subordinates[n]).setInsets(i, 2, n);
						}
					}
				}

				for (n = 0; n < nodeCount; ++n) {
					((ShapeObject)nodes[n]).setInsets(n, 1, 0);
					group = nodes[n].getAssistObjects();
					groupSize = group == null ? 0 : group.length;

					// An employee's assistants take the negative positions -3, -4 and onward at
					// level 2, which keeps them apart from the employee positions 0 and up.
					for (int i = 0; i < groupSize; ++i) {
						((ShapeObject)group[i]).setInsets(n, 2, -3 - i);
					}

					group = nodes[n].getEmployeeObjects();
					groupSize = group == null ? 0 : group.length;

					for (int i = 0; i < groupSize; ++i) {
						((ShapeObject)group[i]).setInsets(n, 2, i);
						// Grandchildren go to level 3, numbered within their own parent.
						ISolidObject[] grandChildren = group[i].getEmployeeObjects();
						int grandCount = grandChildren == null ? 0 : grandChildren.length;

						for (int j = 0; j < grandCount; ++j) {
							((ShapeObject)grandChildren[j]).setInsets(n, 3, j);
						}
					}
				}
				break;
			case 4:
			case 8:
			case 35:
			case 47:
				// These types number the whole type-4 tree through assignChildIndices, starting
				// with top-level employees at level 1, position 0.
				for (int i = 0; i < nodeCount; ++i) {
					assignChildIndices(nodes[i], i, 1, 0);
				}
				break;
			case 29:
			case 57:
			case 82:
			case 85:
			case 114:
				// Type 29 numbers only the first root assistant.
				if (type == 29) {
					ISolidObject[] firstAssists = shape.getAssistObjects();
					if (firstAssists != null && firstAssists[0] != null) {
						((ShapeObject)firstAssists[0]).setInsets(0, 0, 0);
					}
				}

				// For type 82 a grandchild takes its parent's position j + 1, while the other
				// types use the grandchild's own k + 1. The second child with three grandchildren
				// gives 2, 2, 2 for type 82 and 1, 2, 3 otherwise.
				n = type == 82 ? 1 : 0;

				for (int i = 0; i < nodeCount; ++i) {
					((ShapeObject)nodes[i]).setInsets(i, 1, 0);
					ISolidObject[] children = nodes[i].getEmployeeObjects();
					int childCount = children == null ? 0 : children.length;

					for (int j = 0; j < childCount; ++j) {
						((ShapeObject)children[j]).setInsets(i, 2, j + 1);
						ISolidObject[] grandChildren = children[j].getEmployeeObjects();
						int grandCount = grandChildren == null ? 0 : grandChildren.length;

						for (int k = 0; k < grandCount; ++k) {
							((ShapeObject)grandChildren[k]).setInsets(i, 3, (n != 0 ? j : k) + 1);
						}
					}
				}
				break;
			case 34:
			case 83:
			case 84:
			case 87:
			case 107:
				for (int i = 0; i < nodeCount; ++i) {
					((ShapeObject)nodes[i]).setInsets(i, 1, 0);
					ISolidObject[] children = nodes[i].getEmployeeObjects();
					n = children == null ? 0 : children.length;

					// The shape linked to each child and grandchild, found by findChildByTarget,
					// gets position -1 at the same level. The child itself gets j + 1, so position
					// 0 stays with the top-level employee.
					for (int j = 0; j < n; ++j) {
						((ShapeObject)JalsaLioLayout2.findChildByTarget(shape, children[j], false, false)).setInsets(i, 2, -1);
						((ShapeObject)children[j]).setInsets(i, 2, j + 1);
						ISolidObject[] grandChildren = children[j].getEmployeeObjects();
						int grandCount = grandChildren == null ? 0 : grandChildren.length;

						for (int k = 0; k < grandCount; ++k) {
							((ShapeObject)JalsaLioLayout2.findChildByTarget(shape, grandChildren[k], false, false)).setInsets(i, 3, -1);
							((ShapeObject)grandChildren[k]).setInsets(i, 3, k + 1);
						}
					}
				}
				break;
			case 36:
			case 88:
			case 89:
			case 90:
			case 91:
			case 92:
			case 94:
			case 95:
			case 96:
				// targetFlag holds for codes from 88 up and withDuty only for 89. assistMode is 2
				// for 90, 1 for 91 and 92, and 0 otherwise. targetOption holds for 90 and 91.
				boolean targetFlag = type >= 88;
				boolean withDuty = type == 89;
				int assistMode = type == 90 ? 2 : (type != 91 && type != 92 ? 0 : 1);
				boolean targetOption = type == 91 || type == 90;

				for (int i = 0; i < nodeCount; ++i) {
					assignDescendantIndices(nodes[i], i, 1, shape, targetFlag, withDuty, assistMode, targetOption);
				}
				break;
			case 54:
				for (int i = 0; i < nodeCount; ++i) {
					((ShapeObject)nodes[i]).setInsets(i, 1, 0);
					ISolidObject[] related = nodes[i].getEmployeeObjects();
					n = related == null ? 0 : related.length;

					// As for type 2, type-4 children keep their index and other children get 1.
					// The employee's assistants then take positions 2, 3 and onward.
					for (int j = 0; j < n; ++j) {
						if (related[j].getJalsaLio_NodeType() == 4) {
							((ShapeObject)related[j]).setInsets(i, 2, j);
						} else {
							((ShapeObject)related[j]).setInsets(i, 2, 1);
						}
					}

					related = nodes[i].getAssistObjects();
					n = related == null ? 0 : related.length;

					for (int j = 0; j < n; ++j) {
						((ShapeObject)related[j]).setInsets(i, 2, j + 2);
					}
				}
				break;
			case 93:
			case 97:
				// Types 93 and 97 number the first employee's tree recursively with targetFlag on,
				// and the remaining employees flat at level 1.
				if (nodeCount > 0) {
					assignDescendantIndices(nodes[0], 0, 1, shape, true, false, 0, false);
				}

				for (int i = 1; i < nodeCount; ++i) {
					((ShapeObject)nodes[i]).setInsets(i, 1, 0);
				}
				break;
			case 99:
				for (int i = 0; i < nodeCount; ++i) {
					((ShapeObject)nodes[i]).setInsets(i, 1, 0);
					ISolidObject[] related = nodes[i].getAssistObjects();
					n = related == null ? 0 : related.length;

					// Assistants of a top-level employee get -1, -2 and onward at level 2.
					for (int j = 0; j < n; ++j) {
						((ShapeObject)related[j]).setInsets(i, 2, -1 - j);
					}

					related = nodes[i].getEmployeeObjects();
					n = related == null ? 0 : related.length;
					// Assistants of all children share one running negative numbering.
					int assistOffset = 1;

					for (int j = 0; j < n; ++j) {
						((ShapeObject)related[j]).setInsets(i, 2, j);
						ISolidObject[] childAssists = related[j].getAssistObjects();
						int childAssistCount = childAssists == null ? 0 : childAssists.length;

						for (int k = 0; k < childAssistCount; ++k) {
							((ShapeObject)childAssists[k]).setInsets(i, 3, -assistOffset - k);
						}

						if (related[j].getJalsaLio_NodeType() == 4) {
							ISolidObject[] grandChildren = related[j].getEmployeeObjects();
							int grandCount = grandChildren == null ? 0 : grandChildren.length;

							for (int k = 0; k < grandCount; ++k) {
								((ShapeObject)grandChildren[k]).setInsets(i, 3, k);
							}
						}

						// Children with 2 and 1 assistants give the first child's assistants -1
						// and -2, and the second child's assistant -3.
						assistOffset += childAssistCount;
					}
				}
			// Case 99 falls through into this empty default, and codes not listed leave the insets
			// untouched.
			default:
		}

	}

	private static void assignDescendantIndices(ISolidObject node, int rootIndex, int level, JalsaLioShape shape, boolean targetFlag, boolean withDuty, int assistMode, boolean targetOption) {
		// Any positive assistMode numbers the node's assistants at the next level with -3, -4 and
		// onward. Modes 1 and 2 are treated alike here.
		if (assistMode > 0) {
			ISolidObject[] assists = node.getAssistObjects();
			int assistCount = assists == null ? 0 : assists.length;

			for (int i = 0; i < assistCount; ++i) {
				((ShapeObject)assists[i]).setInsets(rootIndex, level + 1, -3 - i);
			}
		}

		((ShapeObject)node).setInsets(rootIndex, level, 0);
		// With withDuty set, the duty object takes position -2 at the next level, so the node must
		// have a duty object.
		if (withDuty) {
			((ShapeObject)node.getDutyObject()).setInsets(rootIndex, level + 1, -2);
		}

		ISolidObject[] children = node.getEmployeeObjects();
		int childCount = children == null ? 0 : children.length;

		for (int i = 0; i < childCount; ++i) {
			// Only type-4 children are followed. The linked shape from findChildByTarget, when
			// there is one, takes position -1. The whole subtree keeps rootIndex while the level
			// grows by one per step.
			if (children[i].getJalsaLio_NodeType() == 4) {
				ISolidObject linked = JalsaLioLayout2.findChildByTarget(shape, children[i], targetFlag, targetOption);
				if (linked != null) {
					((ShapeObject)linked).setInsets(rootIndex, level + 1, -1);
				}

				assignDescendantIndices(children[i], rootIndex, level + 1, shape, targetFlag, withDuty, assistMode, targetOption);
			}
		}

	}

	private static void assignChildIndices(ISolidObject node, int rootIndex, int level, int position) {
		((ShapeObject)node).setInsets(rootIndex, level, position);
		// The node takes the position its parent gave it. Its first two assistants take -1 and -2
		// at the node's own level, and any further assistants are not numbered.
		ISolidObject[] assists = node.getAssistObjects();
		if (assists != null && assists.length > 0) {
			((ShapeObject)assists[0]).setInsets(rootIndex, level, -1);
			if (assists.length > 1) {
				((ShapeObject)assists[1]).setInsets(rootIndex, level, -2);
			}
		}

		ISolidObject[] children = node.getEmployeeObjects();
		int childCount = children == null ? 0 : children.length;

		for (int i = 0; i < childCount; ++i) {
			// Type-4 children recurse one level down. Other children are numbered directly at the
			// next level with their index.
			if (children[i].getJalsaLio_NodeType() == 4) {
				assignChildIndices(children[i], rootIndex, level + 1, i);
			} else {
				((ShapeObject)children[i]).setInsets(rootIndex, level + 1, i);
			}
		}

	}

	protected static void dispatchSpecialLayout(JalsaLioShape shape, int type, ISolidObject[] objects) {
		// Type 114 updates the flags among each object's employees, and type 55 updates them
		// across the objects themselves. Other types do nothing.
		if (type == 114) {
			updateEmployeeFlags(shape, objects);
		}

		if (type == 55) {
			updateObjectFlags(shape, objects);
		}

	}

    /**
     * i is a bit mask of steps (1, 2, 4, 16, 64), and i2 is a count passed on to getFormatId. i3,
     * i4 and i5 are the index, level and position used for the color and the format id, matching
     * the triple the callers pass.
     */
    protected static void applyObjectStyle(ActionTarget actionTarget, int i, ISolidObject iSolidObject, int i2, int i3, int i4, int i5) {
        ShapeObject shapeObject = (ShapeObject) iSolidObject;
        JalsaLioData dataByPointer = (JalsaLioData) shapeObject.getDataByPointer();
        // A node without text data is left alone.
        if (dataByPointer != null) {
            DocumentModel document = dataByPointer.activeEditor().getDocument();
            long start = dataByPointer.getStartOffset();
            long end = dataByPointer.getEndOffset();
            CellFormat at = document.getEditor();
            boolean isDirty = at.isDirty();
            // Dirty is forced on for all the writes and restored in finally.
            at.setDirty(true);
            try {
                int paragraphCount = document.getParagraphCount(start);
                // Bit 4: clear the attributes and put back the per-paragraph values
                if ((i & 4) != 0) {
                    short[] sArr = new short[3];
                    sArr[0] = -9;
                    ((WpDocument) document).clearRangeAttributes(start, end - start, new AttributeSet2(sArr));
                    // Each paragraph's values are read after the range-wide clear and before that
                    // paragraph's own clear. ak moves on from the paragraph's saved end offset.
                    TextRun ak = document.getLeafElement(start);
                    for (int i6 = 0; i6 < paragraphCount; i6++) {
                        long runStart = ak.getStart(document);
                        long runEnd = ak.getEnd(document);
                        int levelF = at.getLevelF(ak);
                        int rank = at.getListIndex(ak);
                        byte fillCode = at.getListLevel(ak);
                        int levelE = at.getLevelE(ak);
                        boolean isFlagE = at.isFlagE(ak);
                        boolean hasAttribute = StyleUtil.hasAttribute(ak, -312, document);
                        boolean expanded = false;
                        boolean dataExpanded = false;
                        int attr307Index = at.getStyleIndex(ak);
                        if (hasAttribute) {
                            expanded = at.isListRemoved(ak);
                            dataExpanded = at.isListRemoved(at.getData(attr307Index));
                        }
                        short[] sArr1 = new short[3];
                        sArr1[0] = -9;
                        ((WpDocument) document).clearParagraphAttributes(runStart, 1L, new AttributeSet2(sArr1));
                        // Only values that are set are written back: list index 0 or more, list
                        // level 0 or more, level F -1 or more, level E 0 or more, and flag E when
                        // it is true.
                        AttributeSet2 hiVar2 = new AttributeSet2();
                        if (rank >= 0) {
                            at.setListId(hiVar2, rank);
                        } else if ((i & 4) != 0) {
                            at.setListId(hiVar2, -1);
                        }
                        if (fillCode >= 0) {
                            at.setListLevel(hiVar2, fillCode);
                        }
                        if (levelF >= -1) {
                            at.setLevelF(hiVar2, levelF);
                        }
                        if (levelE >= 0) {
                            at.setLevelE(hiVar2, levelE);
                        }
                        if (isFlagE) {
                            at.setFlagE(hiVar2, isFlagE);
                        }
                        // The list-removed flag is written only when attribute -312 is present and
                        // the paragraph's own value differs from its style entry's value.
                        if (hasAttribute && dataExpanded != expanded) {
                            at.setListRemoved(hiVar2, expanded);
                        }
                        document.applyAttributes(runStart, 1L, hiVar2);
                        ak = document.getLeafElement(runEnd);
                    }
                }
                // Bits 2 or 16 reset color, line style and the style attributes to defaults over
                // the whole range, unless the first run's level E is 1.
                boolean singleLevel = at.getLevelE(document.getLeafElement(start)) == 1;
                if (((i & 2) != 0 || (i & 16) != 0) && !singleLevel) {
                    AttributeSet2 hiVar3 = new AttributeSet2();
                    at.setColor(hiVar3, null);
                    at.setColorAndLineStyle(hiVar3, -1, null);
                    // The style defaults are merged into hiVar3 only when the context supplies a
                    // StyleAttributes. The paragraph attributes are set either way.
                    StyleAttributes b7 = FormatUtil.getStyleAttributes(document.getEditor().getController().getContext());
                    if (b7 != null) {
                        b7.setEnabled(true);
                        b7.setKind(1);
                        b7.setFillColor(null);
                        b7.setLevelAndFont(-1, null);
                        b7.setShadowType(0);
                        b7.setGamma(-2.0F);
                        b7.setSpacing(0);
                        b7.setEmboss(0);
                        b7.setKerning(0);
                        b7.setLevelAndFont(-1, null);
                        b7.setHighlight(-1, null);
                        FormatUtil.applyStyleAttributes(at, hiVar3, b7);
                    }
                    document.setParagraphAttributes(start, end - start, hiVar3);
                }
                TextRun ak2 = document.getLeafElement(start);
                long firstEnd = ak2.getEnd(document);
                // The color comes from the target for this index, level and position. When the
                // text is a single paragraph (end equals that paragraph's end), only one unit at
                // the start gets it. Otherwise the whole range does, and the lock flag is cleared
                // along with it.
                Color d = actionTarget.getColor(iSolidObject, i3, i4, i5);
                AttributeSet2 hiVar4 = new AttributeSet2();
                at.setColor(hiVar4, d);
                at.setColorAndLineStyle(hiVar4, -1, null);
                at.setLocked(hiVar4, false);
                document.applyAttributes(start, end == firstEnd ? 1L : end - start, hiVar4);
                for (int i8 = 0; i8 < paragraphCount; i8++) {
                    long runStart = ak2.getStart(document);
                    long runEnd = ak2.getEnd(document);
                    boolean isMarked = at.isMarked(ak2);
                    AttributeSet2 hiVar5 = new AttributeSet2();
                    boolean changed = false;
                    // Bit 1 clears the marked flag and forces the format id onto every paragraph.
                    // Without bit 1, only unmarked paragraphs take the format id. A paragraph is
                    // written only when something changed.
                    if ((i & 1) != 0) {
                        at.setMarked(hiVar5, false);
                        changed = true;
                    }
                    int formatId = actionTarget.getFormatId(i3, i2, i4, i5, shapeObject, actionTarget.getLayoutContext().isLayoutFromLeftToRight());
                    if (!isMarked || (i & 1) != 0) {
                        at.setFormatId(hiVar5, formatId);
                        changed = true;
                    }
                    if (changed) {
                        document.applyAttributes(runStart, 1L, hiVar5);
                    }
                    ak2 = document.getLeafElement(runEnd);
                }
                // Bit 64 runs last, inside the dirty window. It can only set the change-text flag,
                // never clear it.
                if ((i & 64) != 0) {
                    markChangeText(iSolidObject);
                }
            } finally {
                at.setDirty(isDirty);
            }
            // Mode 0 resets the data range after the writes. This line runs only when no exception
            // escaped.
            AppContext2 context = document.getEditor().getController().getContext();
            if (context != null && context.getMode() == 0) {
                dataByPointer.setRange(-1, -1);
            }
        }
    }

    protected static void markChangeText(ISolidObject iSolidObject) {
        // Sets the change-text flag as soon as a paragraph has level E 0 or below. Levels [2, 0,
        // 3] set it at the second paragraph, while levels [2, 3] leave the flag as it was.
        JalsaLioData dataByPointer = (JalsaLioData) iSolidObject.getDataByPointer();
        if (dataByPointer == null) {
            return;
        }
        DocumentModel X = dataByPointer.activeEditor().getDocument();
        long start = dataByPointer.getStartOffset();
        int a8 = X.getParagraphCount(start);
        TextRun ak = X.getLeafElement(start);
        CellFormat at = X.getEditor();
        int i = 0;
        boolean z = false;
        while (true) {
            if (i >= a8) {
                break;
            } else if (at.getLevelE(ak) <= 0) {
                z = true;
                break;
            } else {
                ak = X.getLeafElement(ak.getEnd(X));
                i++;
            }
        }
        if (z) {
            iSolidObject.setJalsaLioChangeText(true);
        }
    }

    protected static void applyTypeStyles(JalsaLioShape jalsaLioShape, ActionTarget actionTarget) {
        int i;
        // With no employees nothing is styled. Every call below passes mask 64, so
        // applyObjectStyle skips the clear (4), reset (2, 16) and unmark (1) steps. Only the
        // color, the format id for unmarked paragraphs and the change-text check run.
        ISolidObject[] employeeObjects = jalsaLioShape == null ? null : jalsaLioShape.getEmployeeObjects();
        int length = employeeObjects == null ? 0 : employeeObjects.length;
        if (length < 1) {
            return;
        }
        int jalsaLioType = jalsaLioShape.getJalsaLio_Type();
        switch (jalsaLioType) {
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
            case 38:
            case 43:
            case 48:
            case 50:
            case 60:
            case 63:
            case 64:
            case 68:
            case 70:
            case 71:
            case 72:
            case 73:
            case 76:
            case 77:
            case 78:
            case 80:
            case 81:
            case 102:
            case 103:
            case 104:
            case 105:
            case 109:
            case 111:
            case 112:
            case 113:
            case 114:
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
                // This group styles top-level employees only, each at (index, 1, 0), with the
                // employee count as the count argument.
                for (int i2 = 0; i2 < length; i2++) {
                    applyObjectStyle(actionTarget, 64, employeeObjects[i2], length, i2, 1, 0);
                }
                return;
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
                for (int i3 = 0; i3 < length; i3++) {
                    applyObjectStyle(actionTarget, 64, employeeObjects[i3], length, i3, 1, 0);
                    ISolidObject[] employeeObjects2 = employeeObjects[i3].getEmployeeObjects();
                    int length2 = employeeObjects2 == null ? 0 : employeeObjects2.length;
                    for (int i4 = 0; i4 < length2; i4++) {
                        // A type-4 child keeps its own index as its position and any other child
                        // takes position 1, as in assignLevelIndices.
                        if (employeeObjects2[i4].getJalsaLio_NodeType() == 4) {
                            applyObjectStyle(actionTarget, 64, employeeObjects2[i4], length, i3, 2, i4);
                        } else {
                            applyObjectStyle(actionTarget, 64, employeeObjects2[i4], length, i3, 2, 1);
                        }
                    }
                }
                return;
            case 4:
            case 35:
            case 36:
            case 47:
            case 87:
            case 88:
            case 89:
            case 90:
            case 91:
            case 92:
            case 94:
            case 95:
            case 96:
                // The whole type-4 tree of each employee is styled through applyNodeTree.
                for (int i5 = 0; i5 < length; i5++) {
                    applyNodeTree(employeeObjects[i5], 64, actionTarget, length, i5, 1, 0);
                }
                return;
            case 8:
            case 11:
            case 12:
            case 13:
            case 15:
            case 22:
            case 23:
            case 24:
            case 25:
            case 26:
            case 28:
            case 29:
            case 30:
            case 33:
            case 34:
            case 37:
            case 39:
            case 41:
            case 42:
            case 44:
            case 45:
            case 46:
            case 49:
            case 51:
            case 52:
            case 53:
            case 54:
            case 55:
            case 56:
            case 57:
            case 58:
            case 59:
            case 61:
            case 62:
            case 65:
            case 66:
            case 67:
            case 74:
            case 75:
            case 79:
            case 83:
            case 85:
            case 86:
            case 98:
            case 99:
            case 100:
            case 106:
            case 108:
            case 116:
            case 117:
            case 120:
            case 122:
            case 127:
            case 131:
                // Here every child is styled at level 2 with its index, without a node-type test.
                for (int i6 = 0; i6 < length; i6++) {
                    applyObjectStyle(actionTarget, 64, employeeObjects[i6], length, i6, 1, 0);
                    ISolidObject[] employeeObjects3 = employeeObjects[i6].getEmployeeObjects();
                    int length3 = employeeObjects3 == null ? 0 : employeeObjects3.length;
                    for (int i7 = 0; i7 < length3; i7++) {
                        applyObjectStyle(actionTarget, 64, employeeObjects3[i7], length, i6, 2, i7);
                    }
                }
                return;
            case 82:
            case 84:
            case 107:
                // Type 82 styles grandchildren with their parent's position + 1, while types 84
                // and 107 use the grandchild's own position + 1.
                if (jalsaLioType == 82) {
                    i = 1;
                } else {
                    i = 0;
                }
                for (int i8 = 0; i8 < length; i8++) {
                    applyObjectStyle(actionTarget, 64, employeeObjects[i8], length, i8, 1, 0);
                    ISolidObject[] employeeObjects4 = employeeObjects[i8].getEmployeeObjects();
                    int length4 = employeeObjects4 == null ? 0 : employeeObjects4.length;
                    for (int i9 = 0; i9 < length4; i9++) {
                        applyObjectStyle(actionTarget, 64, employeeObjects4[i9], length, i8, 2, i9 + 1);
                        ISolidObject[] employeeObjects5 = employeeObjects4[i9].getEmployeeObjects();
                        int length5 = employeeObjects5 == null ? 0 : employeeObjects5.length;
                        for (int i10 = 0; i10 < length5; i10++) {
                            applyObjectStyle(actionTarget, 64, employeeObjects5[i10], length, i8, 3, (i != 0 ? i9 : i10) + 1);
                        }
                    }
                }
                return;
            case 93:
            case 97:
                // The first employee's tree is styled recursively and the remaining employees flat
                // at level 1.
                if (length > 0) {
                    applyNodeTree(employeeObjects[0], 64, actionTarget, length, 0, 1, 0);
                }
                for (int i11 = 1; i11 < length; i11++) {
                    applyObjectStyle(actionTarget, 64, employeeObjects[i11], length, i11, 1, 0);
                }
                return;
            default:
                return;
        }
    }

    private static void applyNodeTree(ISolidObject iSolidObject, int i, ActionTarget actionTarget, int i2, int i3, int i4, int i5) {
        // Tree nodes pass -1 in place of the count argument, so getFormatId receives -1 for them.
        // The level grows by one per type-4 step, and the position is the child's index.
        applyObjectStyle(actionTarget, i, iSolidObject, -1, i3, i4, i5);
        ISolidObject[] employeeObjects = iSolidObject.getEmployeeObjects();
        int length = employeeObjects == null ? 0 : employeeObjects.length;
        for (int i6 = 0; i6 < length; i6++) {
            if (employeeObjects[i6].getJalsaLio_NodeType() == 4) {
                applyNodeTree(employeeObjects[i6], i, actionTarget, i2, i3, i4 + 1, i6);
            }
        }
    }

    protected static void applyTypeConnectors(JalsaLioShape jalsaLioShape, ActionTarget actionTarget, int i) {
        int i2;
        boolean z;
        ISolidObject[] employeeObjects = jalsaLioShape == null ? null : jalsaLioShape.getEmployeeObjects();
        // With no employees nothing happens. i reaches applyParagraphFormat as fromTop, and
        // layoutNodes passes 2. The calls below give (numDescShapes, levelOffset, maxLevel, b) in
        // that order.
        int length = employeeObjects == null ? 0 : employeeObjects.length;
        if (length < 1) {
            return;
        }
        int jalsaLioType = jalsaLioShape.getJalsaLio_Type();
        switch (jalsaLioType) {
            case 1:
            case 3:
            case 16:
            case 17:
            case 18:
            case 20:
            case 21:
            case 31:
            case 32:
            case 37:
            case 38:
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
                for (int i3 = 0; i3 < length; i3++) {
                    // Top-level employees only, at level offset 0 with b set.
                    applyConnector(i, employeeObjects[i3], 1, 0, 0, true);
                }
                return;
            case 2:
            case 6:
            case 8:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            case 22:
            case 25:
            case 29:
            case 30:
            case 34:
            case 44:
            case 45:
            case 49:
            case 51:
            case 52:
            case 53:
            case 54:
            case 57:
            case 58:
            case 62:
            case 69:
            case 82:
            case 83:
            case 84:
            case 85:
            case 98:
            case 101:
            case 106:
            case 107:
            case 114:
            case 116:
            case 117:
            case 120:
            case 122:
            case 127:
            case 131:
                for (int i4 = 0; i4 < length; i4++) {
                    // Employees get offset 0 without b. Their type-4 children get offset 1 with b.
                    applyConnector(i, employeeObjects[i4], 1, 0, 0, false);
                    ISolidObject[] employeeObjects2 = employeeObjects[i4].getEmployeeObjects();
                    int length2 = employeeObjects2 == null ? 0 : employeeObjects2.length;
                    for (int i5 = 0; i5 < length2; i5++) {
                        if (employeeObjects2[i5].getJalsaLio_NodeType() == 4) {
                            applyConnector(i, employeeObjects2[i5], 1, 1, 0, true);
                        }
                    }
                }
                return;
            case 4:
            case 35:
            case 47:
            case 87:
            case 99:
                // Type 4 sets b at depth 3, and the other types at depth 2.
                if (jalsaLioType == 4) {
                    i2 = 3;
                } else {
                    i2 = 2;
                }
                for (int i6 = 0; i6 < length; i6++) {
                    applyFlaggedConnectors(employeeObjects[i6], i, 0, i2);
                }
                return;
            case 5:
            case 7:
            case 9:
            case 23:
            case 24:
            case 26:
            case 28:
            case 33:
            case 39:
            case 40:
            case 42:
            case 46:
            case 86:
            case 108:
                // maxLevel is 0 for type 28, 1 for types 5, 39, 40 and 86, and 2 otherwise.
                // maxLevel 1 also picks numDescShapes 1 instead of 2. Type 86 children therefore
                // get (1, 1, 1, true) and type 7 children get (2, 1, 2, true).
                if (jalsaLioType == 28) {
                    i2 = 0;
                } else if (jalsaLioType == 5 || jalsaLioType == 39 || jalsaLioType == 40 || jalsaLioType == 86) {
                    i2 = 1;
                } else {
                    i2 = 2;
                }
                if (i2 == 1) {
                    z = true;
                } else {
                    z = false;
                }
                for (int i7 = 0; i7 < length; i7++) {
                    applyConnector(i, employeeObjects[i7], 1, 0, 0, false);
                    ISolidObject[] employeeObjects3 = employeeObjects[i7].getEmployeeObjects();
                    int length3 = employeeObjects3 == null ? 0 : employeeObjects3.length;
                    for (int i8 = 0; i8 < length3; i8++) {
                        if (employeeObjects3[i8].getJalsaLio_NodeType() == 4) {
                            applyConnector(i, employeeObjects3[i8], z ? 1 : 2, 1, i2, true);
                        }
                    }
                }
                return;
            case 19:
            case 27:
            case 41:
                for (int i9 = 0; i9 < length; i9++) {
                    // These types use numDescShapes 3 and maxLevel 2 on top-level employees.
                    applyConnector(i, employeeObjects[i9], 3, 0, 2, true);
                }
                return;
            case 36:
            case 88:
            case 89:
            case 90:
            case 91:
            case 92:
            case 94:
            case 95:
            case 96:
                for (int i10 = 0; i10 < length; i10++) {
                    // Offsets come from the depth through applyChildConnectors: 0 at the top and
                    // one more per type-4 level.
                    applyChildConnectors(employeeObjects[i10], i, 0);
                }
                return;
            case 93:
            case 97:
                if (length > 0) {
                    applyChildConnectors(employeeObjects[0], i, 0);
                }
                for (int i11 = 1; i11 < length; i11++) {
                    applyConnector(i, employeeObjects[i11], 1, 0, 0, false);
                }
                return;
            case 119:
                // Type 119 formats its first employee directly, with descendant list level 0
                // instead of 1. The others are handled as in the first group.
                applyParagraphFormat(employeeObjects[0], 1, 0, 0, true, i, 0);
                for (int i12 = 1; i12 < length; i12++) {
                    applyConnector(i, employeeObjects[i12], 1, 0, 0, true);
                }
                return;
            default:
                return;
        }
    }

    protected static void applyChildConnectors(ISolidObject iSolidObject, int i, int i2) {
        // The node gets its depth as level offset, without b. Only type-4 children are followed.
        applyConnector(i, iSolidObject, 1, i2, 0, false);
        ISolidObject[] employeeObjects = iSolidObject.getEmployeeObjects();
        int length = employeeObjects == null ? 0 : employeeObjects.length;
        for (int i3 = 0; i3 < length; i3++) {
            if (employeeObjects[i3].getJalsaLio_NodeType() == 4) {
                applyChildConnectors(employeeObjects[i3], i, i2 + 1);
            }
        }
    }

    private static void applyFlaggedConnectors(ISolidObject iSolidObject, int i, int i2, int i3) {
        boolean z;
        // A negative i3 never sets b. Otherwise b is set only at the depth equal to i3, so
        // applyFlaggedConnectors(node, i, 0, 3) sets it on nodes three type-4 steps below the top.
        if (i3 < 0) {
            z = false;
        } else {
            z = i2 == i3;
        }
        applyConnector(i, iSolidObject, 1, i2, 0, z);
        ISolidObject[] employeeObjects = iSolidObject.getEmployeeObjects();
        int length = employeeObjects == null ? 0 : employeeObjects.length;
        for (int i4 = 0; i4 < length; i4++) {
            if (employeeObjects[i4].getJalsaLio_NodeType() == 4) {
                applyFlaggedConnectors(employeeObjects[i4], i, i2 + 1, i3);
            }
        }
    }

    protected static void applyConnector(int i, ISolidObject iSolidObject, int i2, int i3, int i4, boolean z) {
        // Reorders the arguments: i becomes fromTop, and the rest go to applyConnectorStyle
        // unchanged.
        applyConnectorStyle(iSolidObject, i2, i3, i4, z, i);
    }

    protected static void applyConnectorStyle(ISolidObject iSolidObject, int i, int i2, int i3, boolean z, int i4) {
        // descendantLevel is fixed at 1. Only the type-119 call in applyTypeConnectors passes
        // another value.
        applyParagraphFormat(iSolidObject, i, i2, i3, z, i4, 1);
    }

    /**
     * Applies outline level, list level, node flag and bullet attributes to each paragraph
     * of the shape's text content.
     */
    protected static void applyParagraphFormat(ISolidObject shape, int numDescShapes, int levelOffset, int maxLevel, boolean b, int fromTop, int descendantLevel) {
        CellRef cellRef;

        SolidContentInterface sci = shape.getDataByPointer();
        if (sci instanceof IParagraphContent) {
            IParagraphContent pc = (IParagraphContent) sci;
            DocumentModel p = pc.getEditor().getDocument();
            long j = pc.getStartOffset();
            Object obj = null;
            // fromTop 1 inserts numDescShapes - 1 newlines at the start, using the first run's
            // cell reference. numDescShapes 3 adds two paragraphs.
            if (fromTop == 1) {
                cellRef = p.getLeafElement(j).getCellRef();
                for (int i = 1; i < numDescShapes; i++) {
                    p.insertString(j, String.valueOf('\n'), cellRef);
                }
            }
            TextRun pTextRun = p.getParagraphElement(j);
            CellFormat ca = p.getEditor();
            // getNodeType, not the JalsaLio node type, decides the node flag. A value of 3 or 4
            // sets it on each paragraph.
            boolean isNodeFlag = shape.getNodeType() == 3 || shape.getNodeType() == 4;
            int paragraphCount = p.getParagraphCount(j);
            for (int i = 0; i < paragraphCount; ++i) {
                long textRunPos = pTextRun.getStartOffset(p);
                // A paragraph's own outline level replaces levelOffset. The replacement carries
                // over to later paragraphs that have none (Integer.MIN_VALUE).
                int flag = ca.getOutlineLevel(pTextRun);
                if (flag != Integer.MIN_VALUE) {
                    levelOffset = flag;
                }
                AttributeSet2 attrs = new AttributeSet2();
                // With fromTop 1, the list level is written only where none is set.
                if (fromTop == 1 && ca.getListLevel(pTextRun) == Integer.MIN_VALUE) {
                    ca.setListLevel(attrs, descendantLevel);
                }
                if (levelOffset != -1) {
                    boolean bIndent = true;
                    // fromTop 2 reads the outline level again. The bullet is shown when
                    // hasEnoughChildren(type, level) holds and hidden for -1. The indent step runs
                    // only for levels 0 and below other than -1. For example, level 2 on type 4
                    // sets no bullet (that type needs more than 3) and skips the indent.
                    if (fromTop == 2) {
                        flag = ca.getOutlineLevel(pTextRun);
                        if (hasEnoughChildren(shape.getJalsaLio_Type(), flag)) {
                            ca.setBulletHidden(attrs, false);
                        }
                        if (flag == -1) {
                            ca.setBulletHidden(attrs, true);
                        }
                        bIndent = flag <= 0 && flag != -1;
                    }
                    if (bIndent) {
                        int rootFlag = levelOffset;
                        // From index maxLevel - 1 on, and never for the first paragraph, a level-0
                        // paragraph with b set moves to level 1. With maxLevel 0, every paragraph
                        // after the first moves.
                        if (levelOffset == 0 && b && i > 0 && i >= maxLevel - 1) {
                            ++rootFlag;
                        }
                        ca.setBulletHidden(attrs, false);
                        ca.setOutlineLevel(attrs, rootFlag);
                        // A moved paragraph flips the shape, and its earlier flipped state is
                        // recorded in an undo action first.
                        if (rootFlag != levelOffset) {
                            p.fireCommand(new ShapePropertyAction(shape, 10, ((ShapeObject) shape).isFlipped(), null));
                            ((ShapeObject) shape).setFlipped(true);
                        }
                    }
                }
                if (isNodeFlag) {
                    ca.setNodeFlag(attrs, isNodeFlag);
                }
                // For fromTop 0 and 1, the last maxLevel of the numDescShapes paragraphs get the
                // default bullet, and other paragraphs that hold a bullet lose it. numDescShapes 3
                // with maxLevel 2 gives bullets to paragraphs 1 and 2 and clears paragraph 0.
                if (fromTop == 0 || fromTop == 1) {
                    if (maxLevel > 0 && i >= numDescShapes - maxLevel) {
                        ca.setBulletIndex(attrs, DialogConfig.getDefaultBulletIndex(p));
                        ca.setBulletKind(attrs, (byte) 0);
                    } else if (ca.getBulletIndex(pTextRun) >= 0) {
                        ca.setBulletIndex(attrs, -1);
                        ca.setBulletKind(attrs, (byte) -1);
                    }
                }
                // Attributes go to a one-unit range at the start of the paragraph, and the walk
                // moves on from the paragraph's end offset.
                p.setParagraphAttributes(textRunPos, 1L, attrs);
                pTextRun = p.getParagraphElement(pTextRun.getEndOffset(p));
            }
        }
    }

    /**
     * Assigns cell masks to all shapes in the JalsaLio graphic.
     * Each shape's cellMask array is computed from its position in the hierarchy
     * (level, index within the level, assistant or employee).
     *
     * @param jalsaLio the JalsaLio shape to process
     */
    public static void assignCellMasks(JalsaLioShape jalsaLio) {
        // Wrap jalsaLio for cell-mask computation
        ActionTarget at = new ActionTarget(jalsaLio);

        // Extract top-level employee shapes (child nodes of the root)
        ISolidObject[] employees = (jalsaLio == null) ? null : jalsaLio.getEmployeeObjects();
        int n = (employees == null) ? 0 : employees.length;
        int type = jalsaLio.getJalsaLio_Type();
        // Types that use assistants are processed even with no top-level employees, so their root
        // assistants still get masks. Other types return early.
        boolean isAssistLay = LeaderResolver.usesAssistants(type);
        if (n < 1 && !isAssistLay) return;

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
                //also use assistObjects
                ISolidObject[] leaders=jalsaLio.getAssistObjects();
                if (leaders!=null && leaders[0]!=null) {
                    int nl = (leaders == null) ? 0 : leaders.length;
                    for (int i = 0; i < nl; i++) {
                        // computeCellMask takes the same (index, level, position) triple that
                        // assignLevelIndices stores, plus the employee count.
                        boolean[] ia = at.computeCellMask(0, 0, i, n, leaders[i]);
                        ((app.shape.ShapeObject) leaders[i]).cellMask = ia;
                    }
                }
                for (int i = 0; i < n; i++) {
                    boolean[] ia = at.computeCellMask(i, 1, 0, n, employees[i]);
                    ((app.shape.ShapeObject) employees[i]).cellMask = ia;
                }

                break;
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
                // In this group, only type 101 masks root assistants.
                boolean listusingleaders=type == 101;
                if (listusingleaders){
                    leaders=jalsaLio.getAssistObjects();

                    int nl = (leaders == null) ? 0 : leaders.length;
                    for (int i = 0; i < nl; i++) {
                        boolean[] ia = at.computeCellMask(0, 0, i, n, leaders[i]);
                        ((app.shape.ShapeObject) leaders[i]).cellMask = ia;
                    }

                }
                for (int i = 0; i < n; i++) {
                    boolean[] ia = at.computeCellMask(i, 1, 0, n, employees[i]);
                    ((app.shape.ShapeObject) employees[i]).cellMask = ia;

                    ISolidObject[] employees2 = employees[i].getEmployeeObjects();
                    int n2 = (employees2 == null) ? 0 : employees2.length;
                    for (int ii = 0; ii < n2; ii++) {
                        // Type-4 children use their index as their position, and other children
                        // use position 1.
                        if (employees2[ii].getJalsaLio_NodeType() == 4) {
                            boolean[] iia = at.computeCellMask(i, 2, ii, n, employees2[ii]);
                            ((app.shape.ShapeObject) employees2[ii]).cellMask = iia;
                        } else {
                            boolean[] iia = at.computeCellMask(i, 2, 1, n, employees2[ii]);
                            ((app.shape.ShapeObject) employees2[ii]).cellMask = iia;
                        }

                    }
                }

                break;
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
                //also use assistObjects
                boolean useleaders = type == 64 || type == 17 || type == 86
                        || type == 31 || type == 45 || type == 48 || type == 108 || type == 98
                        || type == 104 || type == 121 || type == 62 || type == 63 || type == 16;
                // This set adds types 104, 108 and 121 to the ten types for which
                // assignLevelIndices numbers root assistants.
                if (useleaders) {
                    leaders=jalsaLio.getAssistObjects();

                    int nl = (leaders == null) ? 0 : leaders.length;
                    for (int ii = 0; ii < nl; ii++) {
                        boolean[] ia = at.computeCellMask(0, 0, ii, n, leaders[ii]);
                        ((app.shape.ShapeObject) leaders[ii]).cellMask = ia;
                        ISolidObject[] employees2 = leaders[ii].getEmployeeObjects();
                        int n2 = (employees2 == null) ? 0 : employees2.length;
                        for (int iii = 0; iii < n2; iii++) {
                            // An assistant's employees are masked at level 2 under the assistant's
                            // index.
                            boolean[] iia = at.computeCellMask(ii, 2, iii, n, employees2[iii]);
                            ((app.shape.ShapeObject) employees2[iii]).cellMask = iia;
                        }
                    }

                }
                for (int i = 0; i < n; i++) {
                    boolean[] ia = at.computeCellMask(i, 1, 0, n, employees[i]);
                    ((app.shape.ShapeObject) employees[i]).cellMask = ia;

                    ISolidObject[] leaders2 = employees[i].getAssistObjects();
                    int nl = (leaders2 == null) ? 0 : leaders2.length;
                    for (int ii = 0; ii < nl; ii++) {
                        // Employee assistants use positions -3, -4 and onward, as in the index
                        // pass.
                        boolean[] ia2 = at.computeCellMask(i, 2, -3 - ii, n, leaders2[ii]);
                        ((app.shape.ShapeObject) leaders2[ii]).cellMask = ia2;
                    }
                    ISolidObject[] employees2 = employees[i].getEmployeeObjects();
                    int n2 = (employees2 == null) ? 0 : employees2.length;
                    for (int ii = 0; ii < n2; ii++) {

                        boolean[] iia = at.computeCellMask(i, 2, ii, n, employees2[ii]);
                        ((app.shape.ShapeObject) employees2[ii]).cellMask = iia;
                        ISolidObject[] employees3 = employees2[ii].getEmployeeObjects();
                        int n3 = (employees3 == null) ? 0 : employees3.length;
                        for (int iiii = 0; iiii < n3; iiii++) {
                            boolean[] ia3 = at.computeCellMask(i, 3, iiii, n, employees3[iiii]);
                            ((app.shape.ShapeObject) employees3[iiii]).cellMask = ia3;
                        }
                    }
                }
                break;
            case 4:
            case 8:
            case 35:
            case 47:
                for (int i = 0; i < n; i++) {
                    // These types mask the type-4 tree through assignLevelFlags.
                    assignLevelFlags(employees[i],i, 1, 0, n, at);
                }
                break;
            case 29:
            case 57:
            case 82:
            case 85:
            case 114:
                // Type 29 masks only the first root assistant.
                if (type==29) {
                    ISolidObject[] leader = jalsaLio.getAssistObjects();

                    if (leader !=null && leader[0]!=null) {
                        boolean[] ia = at.computeCellMask(0, 0, 0, n, leader[0]);
                        ((app.shape.ShapeObject) leader[0]).cellMask = ia;
                    }
                }

                boolean include1 = type==82;
                for (int i = 0; i < n; i++) {
                    boolean[] ia = at.computeCellMask(i, 1, 0, n, employees[i]);
                    ((app.shape.ShapeObject) employees[i]).cellMask = ia;

                    ISolidObject[] employees2 = employees[i].getEmployeeObjects();
                    int n2 = (employees2 == null) ? 0 : employees2.length;
                    for (int ii = 0; ii < n2; ii++) {

                        boolean[] iia = at.computeCellMask(i, 2, ii + 1, n, employees2[ii]);
                        ((app.shape.ShapeObject) employees2[ii]).cellMask = iia;
                        ISolidObject[] employees3 = employees2[ii].getEmployeeObjects();
                        int n3 = (employees3 == null) ? 0 : employees3.length;
                        for (int iiii = 0; iiii < n3; iiii++) {
                            // Type 82 gives grandchildren their parent's position + 1, and the
                            // other types use the grandchild's own position + 1.
                            boolean[] ia3 = at.computeCellMask(i, 3, (include1?ii:iiii) + 1, n, employees3[iiii]);
                            ((app.shape.ShapeObject) employees3[iiii]).cellMask = ia3;
                        }
                    }
                }

                break;
            case 34:
            case 83:
            case 84:
            case 87:
            case 107:
                for (int i = 0; i < n; i++) {
                    boolean[] ia = at.computeCellMask(i, 1, 0, n, employees[i]);
                    ((app.shape.ShapeObject) employees[i]).cellMask = ia;

                    ISolidObject[] employees2 = employees[i].getEmployeeObjects();
                    int n2 = (employees2 == null) ? 0 : employees2.length;
                    for (int ii = 0; ii < n2; ii++) {
                        // Here the linked shape comes from LeaderResolver.findCousin, and a null
                        // result is skipped. A found shape gets position -1.
                        ISolidObject cousinObj = LeaderResolver.findCousin(jalsaLio, employees2[ii], false, false);
                        if (cousinObj != null) {
                            boolean[] ia2 = at.computeCellMask(i, 2, -1, n, cousinObj);
                            ((app.shape.ShapeObject) cousinObj).cellMask = ia2;
                        }

                        boolean[] iia = at.computeCellMask(i, 2, ii + 1, n, employees2[ii]);
                        ((app.shape.ShapeObject) employees2[ii]).cellMask = iia;

                        ISolidObject[] employees3 = employees2[ii].getEmployeeObjects();
                        int n3 = (employees3 == null) ? 0 : employees3.length;
                        for (int iii = 0; iii < n3; iii++) {
                            ISolidObject cousinObj3 = LeaderResolver.findCousin(jalsaLio, employees3[iii], false, false);
                            if (cousinObj3 != null) {
                                boolean[] ia3 = at.computeCellMask(i, 3, -1, n, cousinObj3);
                                ((app.shape.ShapeObject) cousinObj3).cellMask = ia3;
                            }
                            boolean[] ia3 = at.computeCellMask(i, 3, iii + 1, n, employees3[iii]);
                            ((app.shape.ShapeObject) employees3[iii]).cellMask = ia3;
                        }
                    }
                }

                break;
            case 36:
            case 88:
            case 89:
            case 90:
            case 91:
            case 92:
            case 94:
            case 95:
            case 96:
                // includeFirst holds for 89. outcomeflag is 2 for 90, 1 for 91 and 92, and 0
                // otherwise. flag holds for 90 and 91. This is the same split as assistMode and
                // targetOption in assignLevelIndices.
                boolean includeFirst = type == 89;
                int outcomeflag = 0;
                if (type == 90 || type == 91 || type == 92) outcomeflag = 1;
                if (type == 90) outcomeflag = 2;

                boolean flag = type == 91 || type == 90;
                for (int i = 0; i < n; i++) {
                    assignNodeFlags(employees[i], i, 1, 0, n, jalsaLio, at, includeFirst, outcomeflag, flag);
                }

                break;
            case 54:
                for (int i = 0; i < n; i++) {
                    boolean[] ia = at.computeCellMask(i, 1, 0, n, employees[i]);
                    ((app.shape.ShapeObject) employees[i]).cellMask = ia;

                    ISolidObject[] employees2 = employees[i].getEmployeeObjects();
                    int n2 = (employees2 == null) ? 0 : employees2.length;
                    for (int ii = 0; ii < n2; ii++) {
                        if (employees2[ii].getJalsaLio_NodeType() == 4) {
                            boolean[] iia = at.computeCellMask(i, 2, ii, n, employees2[ii]);
                            ((app.shape.ShapeObject) employees2[ii]).cellMask = iia;
                        } else {
                            boolean[] iia = at.computeCellMask(i, 2, 1, n, employees2[ii]);
                            ((app.shape.ShapeObject) employees2[ii]).cellMask = iia;
                        }
                    }

                    ISolidObject[] leaders2 = employees[i].getAssistObjects();
                    int nl = (leaders2 == null) ? 0 : leaders2.length;
                    for (int ii = 0; ii < nl; ii++) {
                        // Employee assistants take positions 2, 3 and onward.
                        boolean[] ia2 = at.computeCellMask(i, 2, 2 + ii, n, leaders2[ii]);
                        ((app.shape.ShapeObject) leaders2[ii]).cellMask = ia2;
                    }
                }
                break;
            case 93:
            case 97:
                // The first employee's tree is masked through assignNodeFlags with every option
                // off.
                if (n > 0)
                    assignNodeFlags(employees[0], 0, 1, 0, n, jalsaLio, at, false,0, false);
                for (int i = 1; i < n; i++) {
                    boolean[] ia = at.computeCellMask(i, 1, 0, n, employees[i]);
                    ((app.shape.ShapeObject) employees[i]).cellMask = ia;
                }
                break;
            case 99:
                for (int i = 0; i < n; i++) {
                    boolean[] ia = at.computeCellMask(i, 1, 0, n, employees[i]);
                    ((app.shape.ShapeObject) employees[i]).cellMask = ia;

                    ISolidObject[] leaders2 = employees[i].getAssistObjects();
                    int nl = (leaders2 == null) ? 0 : leaders2.length;
                    for (int ii = 0; ii < nl; ii++) {
                        boolean[] ia2 = at.computeCellMask(i, 2, -1 - ii, n, leaders2[ii]);
                        ((app.shape.ShapeObject) leaders2[ii]).cellMask = ia2;
                    }

                    ISolidObject[] employees2 = employees[i].getEmployeeObjects();
                    int n2 = (employees2 == null) ? 0 : employees2.length;
                    // ni runs across the assistants of all children: children with 2 and 1
                    // assistants yield -1, -2 and then -3.
                    int ni = 1;
                    for (int ii = 0; ii < n2; ii++) {
                        boolean[] iia = at.computeCellMask(i, 2, ii, n, employees2[ii]);
                        ((app.shape.ShapeObject) employees2[ii]).cellMask = iia;

                        ISolidObject[] leaders3 = employees2[ii].getAssistObjects();
                        int nl3 = (leaders3 == null) ? 0 : leaders3.length;
                        for (int jj = 0; jj < nl3; jj++) {
                            boolean[] ia3 = at.computeCellMask(i, 3, -ni - jj, n, leaders3[jj]);
                            ((app.shape.ShapeObject) leaders3[jj]).cellMask = ia3;
                        }
                        ni += nl3;

                        if (employees2[ii].getJalsaLio_NodeType() == 4) {
                            ISolidObject[] employees3 = employees2[ii].getEmployeeObjects();
                            int n3 = (employees3 == null) ? 0 : employees3.length;
                            for (int iii = 0; iii < n3; iii++) {

                                boolean[] iia2 = at.computeCellMask(i, 3, iii, n, employees3[iii]);
                                ((app.shape.ShapeObject) employees3[iii]).cellMask = iia2;
                            }
                        }
                    }
                }

                break;
            default:
                break;
        }
    }

	protected static void mergeEmployeeObjects(JalsaLioShape parent,
													IShapeMediator shapeEditor,
													CompoundEdit edit,
													CommandRunner run,
													ISolidObject mainObj,
													int layout,
													int add) {
		int jalsaLioType = parent.getJalsaLio_Type();
		ISolidObject[] emps = mainObj.getEmployeeObjects();
		int size = emps == null ? 0 : emps.length;
		// With more than one employee, each further employee is turned into a clip item and put
		// into the first one. Its assistants and the employee itself are then removed, with the
		// edits recorded. Zero or one employee leaves everything as it is.
		if (size > 1) {
			// move the text of every further employee into the first one
			for (int i = 1; i < size; i++) {
				ClipItem ci = JalsaLioEditor.createClipItem(jalsaLioType, emps[i], false, shapeEditor,0, layout);
				run.replaceWithClipItem(jalsaLioType, emps[0], ci, add, false);

				ISolidObject[] assisObjs = emps[i].getAssistObjects();
				if (assisObjs != null) {
					edit.addEdit(parent.removeObjects(assisObjs, 0));
				}
				edit.addEdit(parent.removeObject(emps[i], 0));
			}
			((ShapeObject) emps[0]).setFlipped(true);
			// After the merge the first employee is flipped, and the employee list is reduced to
			// its column alone.
			run.setEmployees(edit, mainObj, new int[]{emps[0].getColumnNumber()});
		}
	}

	protected static void splitEmployeeItems(JalsaLioShape parent,
												  IShapeMediator shapeEditor,
												  CompoundEdit edit,
												  CommandRunner run,
												  ISolidObject mainObj,
												  int layout,
												  int add) {
		int jalsaLioType = parent.getJalsaLio_Type();
		ISolidObject[] emps = mainObj.getEmployeeObjects();
		int size = emps == null ? 0 : emps.length;
		int mainLead = mainObj.getColumnNumber();

		// With zero or several employees, each employee whose content yields more than one clip
		// item (mode 6) is replaced by one new node per item. The others keep their place in
		// tmpList, so the order is kept.
		if (size != 1) {
			ArrayList<Integer> tmpList = new ArrayList<>();
			for (int i = 0; i < size; i++) {
				ClipItem[] ca = JalsaLioEditor.createClipItems(emps[i], shapeEditor, 6, -1L);
				int len = ca == null ? 0 : ca.length;
				if (len > 1) {
					// one new employee per clip item replaces the original
					DoorData dv = parent.getCellObjectSheet();
					int[] lib = shapeEditor.getActiveMasterLibs();
					for (int j = 0; j < len; j++) {
						// Each new node is created with the original's shape type, added to the
						// diagram, given mainObj as its leader, and then filled from its clip
						// item. Its column number is read after addNode.
						ISolidObject newObj = new ShapeObject(dv, 7, emps[i].getShapeType(), lib, shapeEditor, 0);
						run.addNode(parent, newObj, edit);
						tmpList.add(newObj.getColumnNumber());
						newObj.setLeader(mainLead);
						run.replaceWithClipItem(jalsaLioType, newObj, ca[j], add, true);
					}
					edit.addEdit(parent.removeObject(emps[i], 0));
				} else {
					tmpList.add(emps[i].getColumnNumber());
				}
			}
			int count = tmpList.size();
			// The employee list is rewritten only when splitting added nodes. Two employees, the
			// first of which yields three items, give four columns. If nothing split, count equals
			// size and the list stays as it was.
			if (count > size) {
				int[] dl = new int[count];
				for (int i = 0; i < count; i++) {
					dl[i] = tmpList.get(i);
				}
				run.setEmployees(edit, mainObj, dl);
			}
		} else {
			// A single employee is split only when it yields more than one clip item. The original
			// is then removed and replaced by the new nodes in item order.
			ClipItem[] ca = JalsaLioEditor.createClipItems(emps[0], shapeEditor, 6, -1L);
			int len = ca == null ? 0 : ca.length;
			if (len > emps.length) {
				DoorData dv = parent.getCellObjectSheet();
				int[] lib = shapeEditor.getActiveMasterLibs();

				int[] dl = new int[len];
				for (int i = 0; i < len; i++) {
					ISolidObject newObj = new ShapeObject(dv, 7, emps[0].getShapeType(), lib, shapeEditor, 0);
					run.addNode(parent, newObj, edit);
					dl[i] = newObj.getColumnNumber();
					newObj.setLeader(mainLead);
					run.replaceWithClipItem(jalsaLioType, newObj, ca[i], add, true);
				}
				edit.addEdit(parent.removeObject(emps[0], 0));
				run.setEmployees(edit, mainObj, dl);
			}
		}
	}

	private static void adjustAssistObjects(JalsaLioShape parent,
												 BarcodeEditCommand run,
												 IShapeMediator shapeEditor,
												 CommandRunner commandRunner,
												 ISolidObject obj,
												 int target,
												 DoorData ds,
												 int[] ft) {
		int size = obj.getAssistCount();
		ISolidObject[] assistObjs = obj.getAssistObjects();
		// Target 0 removes every assistant and clears the list. Edits are recorded only when run
		// and the returned action are both non-null.
		if (target == 0) {
			if (size > 0) {
				ActionList als = parent.removeObjects(assistObjs, 0);
				if (run != null && als != null) {
					run.addEdit(als);
				}
				commandRunner.setAssists(run, obj, null);

			}
		} else if (size < target) {
			// Growing keeps the existing columns and inserts new nodes right after the last
			// assistant's layer, or after obj's own layer when there were none. With obj at layer
			// 5 and no assistants, target 2 inserts at 6 and 7. With one assistant at layer 9,
			// target 3 inserts at 10 and 11.
			int[] tmpAssist = new int[target];
			int defLayout = parent.getLayer(obj) + 1;
			if (size > 0) {
				System.arraycopy(obj.getAssist(), 0, tmpAssist, 0, size);
				defLayout = parent.getLayer(assistObjs[size - 1]) + 1;
			}
			for (int i = size; i < target; i++) {
				ISolidObject tmpO = new ShapeObject(ds, 1, 3, ft, shapeEditor, 0);
				commandRunner.insertObject(parent, tmpO, defLayout + i - size, run, 7);

				tmpAssist[i] = tmpO.getColumnNumber();
				tmpO.setLeader(obj.getColumnNumber());
			}
			commandRunner.setAssists(run, obj, tmpAssist);
		} else if (size > target) {
			// Shrinking keeps the first target columns and removes the rest. Equal counts do
			// nothing.
			int[] tmpAssist = new int[target];
			System.arraycopy(obj.getAssist(), 0, tmpAssist, 0, target);
			for (int i = target; i < size; i++) {
				ActionList als = parent.removeObject(assistObjs[i], 0);
				if (run != null && als != null) {
					run.addEdit(als);
				}
			}
			commandRunner.setAssists(run, obj, tmpAssist);
		}
	}

	protected static void updateEmployeeFlags(JalsaLioShape parent, ISolidObject[] objs) {
		// The flags are worked out separately for each object, among its employees only.
		int len = objs == null ? 0 : objs.length;
		if (len < 1) {
			return;
		}
		for (int i = 0; i < len; i++) {
			ISolidObject[] states = objs[i].getEmployeeObjects();
			int m = states == null ? 0 : states.length;
			boolean b = false;
			// Reversed is cleared up to and including the first flipped employee. If one is
			// flipped, every employee that is not flipped is then marked reversed, so [A, B
			// flipped, C] leaves A and C reversed. Flipped employees after the first keep their
			// earlier reversed value.
			for (int j = 0; j < m; j++) {
				((ShapeObject)states[j]).setReversed(false);
				if (((ShapeObject)states[j]).isFlipped()) {
					b = true;
					break;
				}
			}
			if (b) {
				for (int j = 0; j < m; j++) {
					if (!((ShapeObject)states[j]).isFlipped()) {
						((ShapeObject)states[j]).setReversed(true);
					}
				}
			}
		}
	}

	protected static void updateObjectFlags(JalsaLioShape parent, ISolidObject[] objs) {
		int len = objs == null ? 0 : objs.length;
		if (len < 1) {
			return;
		}
		boolean b = false;
		// The same rule as updateEmployeeFlags, applied across objs itself.
		for (int i = 0; i < len; i++) {
			((ShapeObject)objs[i]).setReversed(false);
			if (((ShapeObject)objs[i]).isFlipped()) {
				b = true;
				break;
			}
		}
		if (b) {
			for (int i = 0; i < len; i++) {
				if (!((ShapeObject)objs[i]).isFlipped()) {
					((ShapeObject)objs[i]).setReversed(true);
				}
			}
		}
	}

	private static void transferEmployeeSubtree(JalsaLioShape parent,
														  IShapeMediator shapeEditor,
														  CompoundEdit edit,
														  CommandRunner run,
														  ISolidObject mainObj,
														  ISolidObject obj,
														  int level) {
		int jalsaLioType = parent.getJalsaLio_Type();
		// Pre-order. obj's content goes into mainObj at level, and its employees follow at level +
		// 1. Then its linked shape and obj are removed, so children are removed before their
		// parent.
		ClipItem ci = JalsaLioEditor.createClipItem(jalsaLioType, obj, false, shapeEditor,0, 0);
		run.insertClipItemAtLevel(jalsaLioType, mainObj, ci, 1, level, 0);

		ISolidObject[] emps = obj.getEmployeeObjects();
		int len = emps == null ? 0 : emps.length;
		for (int i = 0; i < len; i++) {
			transferEmployeeSubtree(parent, shapeEditor, edit, run, mainObj, emps[i], level + 1);
		}

		ISolidObject tmpLayer = JalsaLioLayout2.findChildByTarget(parent, obj, false, false);
		if(tmpLayer != null){
            removeNode(parent, tmpLayer, edit);
		}
		edit.addEdit(parent.removeObject(obj, 0));
	}

	private static int processEmployeeTree(JalsaLioShape parent, CompoundEdit edit, ISolidObject obj, int tmp, boolean isUpdate) {
		// Moves obj's linked shape to layer tmp, then walks the employees, and returns the next
		// free layer. Starting at 4, a node with a linked shape and two children that each have
		// one uses 4, 5 and 6 and returns 7.
		ISolidObject tmpLayer = JalsaLioLayout2.findChildByTarget(parent, obj, true, isUpdate);
		if(tmpLayer != null){
            moveObjectToLayer(parent, tmpLayer, edit, tmp);
			tmp++;
		}
		int count = obj.getEmployeeCount();
		if (count > 0) {
			ISolidObject[] emps = obj.getEmployeeObjects();
			for (int i = 0; i < count; i++) {
				tmp = processEmployeeTree(parent, edit, emps[i], tmp, isUpdate);
			}
		}
		return tmp;

	}

	public static boolean updateSequenceFlag(ShapeObject shape) {
		SolidContentInterface dataByPointer = shape.getDataByPointer();

		// Content that is not JalsaLioData returns false without changes.
		if (dataByPointer instanceof JalsaLioData) {
			JalsaLioData jalsaLioData = (JalsaLioData)dataByPointer;
			DocumentModel model = jalsaLioData.activeEditor()
					.getDocument();

			long startCp = jalsaLioData.getStartOffset();
			long endCp = jalsaLioData.getEndOffset();
			CellFormat attrs = model.getEditor();

			CellCursor sc = model.createCursor(startCp);
			CellCursor lastN = sc;
			int sV = -2;
			boolean isServer = false;
			boolean oldSeq = shape.isFlipped();

			ISolidObject parentO = (ISolidObject)shape.getParentObject();
			// A parent of type 88 never triggers the flip.
			if(parentO.getJalsaLio_Type() == 88){
				isServer = true;
			}
			while (sc != null) {
				TextRun n = sc.getParagraph();
				if (n == null || sc.getOffset() >= endCp) {
					break;
				}

				int t = attrs.getLevelF(n);
				// Each later paragraph is compared with the first paragraph's level. The flip
				// triggers when the first level is 0 and a later level is 0 or above, or when a
				// later level exceeds the first, unless the first level is Integer.MIN_VALUE.
				// Levels [0, 1] trigger it, while [1, 0] and [2, 2] do not.
				if (sV == -2) {
					sV = t;
				}else {
					if(((t >= 0 && sV == 0) || t > sV) && !isServer && sV != Integer.MIN_VALUE ){
						// The undo action is fired with the old flipped value before the flag
						// changes, and the last cursor is released before returning true.
						model.fireCommand(new ShapePropertyAction(shape, 10, oldSeq, null));
						shape.setFlipped(true);
						CellCursor.release(lastN);
						return true;
					}
				}
				sc = sc.next();
				// lastN tracks the last non-null cursor, so that one can be released once the walk
				// ends.
				lastN = (sc != null) ? sc : lastN;
			}
			CellCursor.release(lastN);
			// A shape that was flipped before is unflipped, again with an undo action, and the
			// method returns false on this path.
			if (oldSeq) {
				model.fireCommand(new ShapePropertyAction(shape, 10, oldSeq, null));
				shape.setFlipped(false);
			}
		}

		return false;
	}

	public static boolean hasOrderConflict(ShapeObject shape) {
		// Returns true as soon as a later paragraph's level is at least the first paragraph's. [1,
		// 2] gives true, [2, 1, 0] gives false, and a single paragraph gives false.
		SolidContentInterface dataByPointer = shape.getDataByPointer();

		if (dataByPointer instanceof JalsaLioData) {
			JalsaLioData jalsaLioData = (JalsaLioData)dataByPointer;
			DocumentModel model = jalsaLioData.activeEditor().getDocument();

			long startCp = jalsaLioData.getStartOffset();
			long endCp = jalsaLioData.getEndOffset();
			CellFormat attrs = model.getEditor();

			CellCursor sc = model.createCursor(startCp);
			CellCursor lastN = sc;
			int firstLevel = -2;

			while (sc != null) {
				TextRun n = sc.getParagraph();
				if (n == null || sc.getOffset() >= endCp) {
					break;
				}

				int lvl = attrs.getLevelF(n);

				if (firstLevel == -2) {
					firstLevel = lvl;
				} else {
					if (lvl >= firstLevel) {
						CellCursor.release(lastN);
						return true;
					}
				}

				sc = sc.next();
				lastN = (sc != null) ? sc : lastN;
			}

			CellCursor.release(lastN);
			return false;
		}
		return false;
	}

	protected static void adjustTimelineRange(ISolidObject dest, long targetCp, IShapeMediator shapeEditor) {
		SolidContentInterface dcp = dest.getDataByPointer();
		if (dcp instanceof JalsaLioData) {
			JalsaLioData vData = (JalsaLioData)dcp;

			TextEditor tEditor = vData.activeEditor();
			DocumentModel model = tEditor.getDocument();

			long end = vData.getEndOffset();
			// Works only while the data is being edited.
			if (!vData.isEditing()) {
				return;
			}
			long prevPos = tEditor.getCaretPosition();


			// flip means the caret is after targetCp. an is the paragraph at the earlier position
			// and pn the paragraph at the later one.
			boolean flip = prevPos > targetCp;
			TextRun an = model.getParagraphElement(flip ? targetCp : prevPos);
			TextRun pn = model.getParagraphElement(flip ? prevPos : targetCp);

			an.getStart(model);
			pn.getStart(model);
			long ep = pn.getEnd(model);

			CellFormat attrs = model.getEditor();
			// Paragraphs at level -1 are stepped back over to find the governing level. ep then
			// grows over the following paragraphs that are deeper than that level.
			int level = attrs.getLevelF(pn);
			// step back over paragraphs that carry no level
			while (level == -1) {
				pn = model.getParagraphElement(pn.getStart(model) - 1);
				level = attrs.getLevelF(pn);
			}

			// extend the range over the deeper paragraphs that follow
			while (ep < end) {
				TextRun n = model.getParagraphElement(ep);
				int s = attrs.getLevelF(n);
				if (s <= level) {
					break;
				}
				ep = n.getEnd(model);
			}

			IShapeMediator pa = model.getOwner().getView().getControl().getMediator();
			JalsaLioShape sa = (JalsaLioShape)(pa == null ? null : pa.getCurrentCanvas());
			// The primary tree is refreshed in both branches before it is searched.
			JalsaLioEditor ed = sa.getOrCreateHelper(pa);
			JalsaLioRoot root = ed.getPrimaryTree();
			if (root == null) {
				ed.refreshPrimaryTree();
				root = ed.getPrimaryTree();
			} else if (root != null) {
				ed.refreshPrimaryTree();
			}

			JalsaLioNode co = root.findNode(dest, level);
			long ctp = 0;
			long targetS = 0;
			long targetE = 0;
			// The range searched for is the caret's paragraph: pn when flip (after any step back
			// over level -1), an otherwise.
			if (flip) {
				targetS = pn.getStart(model);
				targetE = pn.getEnd(model);
			} else {
				targetS = an.getStart(model);
				targetE = an.getEnd(model);
			}

			// find the node whose text covers the paragraph
			while (co != null) {
				co.getLevel();
				// A node covers the text from its layout-cache mark position for its length.
				ctp = model.getLayoutCache().getPosition(co.getMark());
				long nodeEnd = ctp + co.getLength();

				if (ctp <= targetS && targetE <= nodeEnd) {
					break;
				}
				co = (JalsaLioNode)co.getNextNode();
			}

			if (co == null) {
				return;
			}

			int cl = co.getLevel();
			long start1;
			long start2;

			ClipItem ci1;
			ClipItem ci2;
			// Without flip, the caret's block runs from its node to the next node at the same
			// level. The second block runs from there to the end of that sibling and of the deeper
			// nodes after it.
			if (!flip) {
				start1 = ctp;
				do {
					co = (JalsaLioNode)co.getNextNode();
					if (co == null || co.getLevel() == cl) {
						break;
					}
				} while (true);

				start2 = model.getLayoutCache().getPosition(co.getMark());
				int nl = co.getLevel() + 1;
				while (co != null && nl > cl) {
					ep = model.getLayoutCache().getPosition(co.getMark()) + co.getLength();
					co = (JalsaLioNode)co.getNextNode();
					if (co != null) {
						nl = co.getLevel();
					}
				}
				ci1 = ClipHelper.copy(tEditor, new long[]{start1, start2});
				ci2 = ClipHelper.copy(tEditor, new long[]{start2, ep});
			} else {
				// With flip, the caret's block is the second one, and the first block starts at
				// the previous node of the same level. ep keeps the end found from the paragraph
				// levels.
				start2 = ctp;
				do {
					co = (JalsaLioNode)co.getPreviousNode();
					if (co == null || co.getLevel() == cl) {
						break;
					}
				} while (true);

				start1 = model.getLayoutCache().getPosition(co.getMark());

				ci1 = ClipHelper.copy(tEditor, new long[]{start1, start2});
				ci2 = ClipHelper.copy(tEditor, new long[]{start2, ep});
			}
			// Marks at both block starts let positions be read again after each paste and removal
			// shifts the text.
			int i1 = model.getLayoutCache().insert(start1, true);
			int i2 = model.getLayoutCache().insert(start2, true);

			long leftPos;

			// swap the two blocks: paste the second before the first, then the first after it
			boolean e = ((ShapeController)shapeEditor).isBatchMode();
			((ShapeController)shapeEditor).setBatchMode(true);
			// Batch mode is on for the swap and restored in finally.
			try {
				if (flip) {
					// leftPos is the caret's offset inside its block added to the block's new
					// start, read from mark i1. A caret two characters into its block ends up two
					// characters into it at the new place.
					leftPos = prevPos - start2 + model.getLayoutCache().getPosition(i1);
					ClipSession.INSTANCE.paste(tEditor, ci2, new long[]{start1, start1}
							);
				} else {
					leftPos = prevPos - start1;
					ClipSession.INSTANCE.paste(tEditor, ci2, new long[]{start1, start1}
							);
					leftPos = leftPos + model.getLayoutCache().getPosition(i1);
				}
				model.removeText(model.getLayoutCache().getPosition(i1), start2 - start1);

				long pos2 = model.getLayoutCache().getPosition(i2);
				ClipSession.INSTANCE.paste(tEditor, ci1, new long[]{pos2, pos2}
						);

				model.removeText(model.getLayoutCache().getPosition(i2), ep - start2);
				model.getLayoutCache().removeMark(i1);
				model.getLayoutCache().removeMark(i2);
			} finally {
				((ShapeController)shapeEditor).setBatchMode(e);
			}

			// The caret moves to that position once both blocks are in place.
			tEditor.getCaret().setPosition(leftPos);
		}
	}

    /**
     * Dissolves a JalsaLio into plain shapes. A single visible node is reinserted on its own;
     * several are wrapped in a new GroupShape2. Every step is recorded in the returned edit.
     */
    protected static ActionList makeNodeChangeEdit(IShapeMediator mediator, JalsaLioShape jalsaLio) {
      ShapeModel model = mediator.getModel();
      ISolidObject[] objs = jalsaLio.getSelectedObjects();
      // With no selection the whole JalsaLio is the edit target.
      if (objs == null) {
         objs = new ISolidObject[]{jalsaLio};
      }

      ISolidObject[] directChilds = jalsaLio.getDirectChild();
      int childCount = directChilds == null ? 0 : directChilds.length;
      // isBarcode holds for layout type 6 in app type 1, and it drives the re-anchoring in the
      // document below.
      boolean isBarcode = jalsaLio.getLayoutType() == 6 && mediator.getView().getAppType() == 1;
      BarcodeEditCommand edit = new BarcodeEditCommand(mediator, objs, objs);
      // The direct children are snapshotted with state type 10 before anything changes.
      if (childCount > 0) {
         edit.addEdit(new ShapeSnapshot(mediator, directChilds, 10, false));
      }

      // The default layout info switches to mode 2, and its pending edit is appended before edit
      // ends.
      CaretState defLayoutInfo = ((ShapeController)mediator).getDefaultLayoutInfo();
      if (defLayoutInfo != null) {
         defLayoutInfo.setMode(2);
      }

      // A fill or frame on the JalsaLio itself would be lost once it is dissolved. So a plain
      // shape with the JalsaLio's bounds and attributes is inserted as child 0, before the
      // hidden-child filter runs, and it becomes the bottom-most node.
      boolean bFill = CellAttributes3.isFillVisible(jalsaLio.getShareAttLib(), jalsaLio.getFillAttRow(), jalsaLio.getFillAttLib());
      boolean bFrame = CellAttributes3.isFillVisible(jalsaLio.getShareAttLib(), jalsaLio.getFillAttRow(), jalsaLio.getLineOtherLib());
      if (bFill || bFrame) {
         int[] masterLibs = mediator.getActiveMasterLibs();
         ShapeObject shapeObject = new ShapeObject(mediator.getActiveCellSheet(), 1, 1, masterLibs, mediator, 0);
         shapeObject.setBoundsByLayout(jalsaLio.getX(), jalsaLio.getY(), jalsaLio.getWidth(), jalsaLio.getHeight());
         edit.addEdit(jalsaLio.insertChild(0, shapeObject, 0, true));
         copyShapeAttributes(jalsaLio, shapeObject);
      }

      ISolidObject[] nodes = removeHiddenObjects(mediator, jalsaLio, edit, jalsaLio.getDirectChild());
      int nodeCount = nodes == null ? 0 : nodes.length;
      // The layer is read before the diagram is removed, and the node or group is put back at that
      // layer.
      int layer = model.getLayer(jalsaLio);
      ISolidObject parent = (ISolidObject)jalsaLio.getParentObject();
      GroupShape2 parentGroupShape = null;
      if (parent != null && parent instanceof GroupShape2) {
         parentGroupShape = (GroupShape2)parent;
      }

      GroupShape2 group;
      ShapeView view;
      int i;
      ShapeObject node;
      if (nodeCount > 0) {
         // Visible nodes are detached from the JalsaLio before the JalsaLio itself is removed, so
         // they can be reinserted on their own.
         edit.addEdit(jalsaLio.removeObjects(nodes, 2));
      }

      if (parentGroupShape != null) {
         // A nested JalsaLio is removed from its parent group. A top-level one is removed from the
         // model by its column number.
         edit.addEdit(parentGroupShape.removeChild(jalsaLio, 2, true));
      } else {
         edit.addEdit(mediator.removeObject(jalsaLio.getColumnNumber()));
      }

      // A single visible node is reinserted on its own. The other branch builds a GroupShape2 from
      // the nodes.
      if (nodeCount == 1) {
         edit.setAltObjects(nodes);
         view = mediator.getView();
         // The node is tagged with the current maxMsId as its regroup id, and the counter is
         // bumped at the end of the method.
         edit.addEdit(RegroupIdUtil.addRegroupIdAction(nodes[0], ObjectRenderUtil.maxMsId));
         resetNodeFill(nodes[0]);
         // Types 27 and 23 set the forced flag only while the insert edit is built, and it is
         // cleared right after.
         if (jalsaLio.getJalsaLio_Type() == 27 || jalsaLio.getJalsaLio_Type() == 23) {
            node = (ShapeObject)nodes[0];
            node.setForcedFlag(true);
         }

         // Node type 0 and no selection are set before createInsertEdit records the nodes.
         // Afterwards, JalsaLio node type -2 and leader Integer.MAX_VALUE detach them from the
         // diagram tree.
         nodes[0].setNodeType(0);
         nodes[0].setSelected(view, false);
         edit.addEdit(mediator.getUndoEditKit().createInsertEdit(nodes, 0, true));
         nodes[0].setJalsaLio_NodeType(-2);
         nodes[0].setLeader(Integer.MAX_VALUE);
         node = (ShapeObject)nodes[0];
         node.setForcedFlag(false);
         // With layer -1 and no parent group, the node is neither reinserted nor selected, and
         // edit is not ended here.
         if (layer != -1 || parentGroupShape != null) {
            nodes[0].setSelected(view, true);
            // App types 3 and 0 reset each node's cell position to 0.
            if (nodes[0].getApplicationType() == 3 || nodes[0].getApplicationType() == 0) {
               for(i = 0; i < nodeCount; ++i) {
                  nodes[i].setCellPosition(0);
               }
            }

            if (isBarcode) {
               DocumentModel doc = mediator.getWord().getDocument();
               // A barcode-layout node is re-anchored to the document position nearest the
               // JalsaLio's anchor and keeps layout type 6.
               long pos = doc.getPosition(jalsaLio.getPositionID());
               pos = ShapeLayoutUtil.findNearestPosition(doc, pos);
               nodes[0].setPositionID(doc.createPosition(pos, false));
               nodes[0].setLayoutType((byte)6);
            }

            // A node from a nested diagram goes back into the parent group at the old layer. A
            // barcode node goes into the model at its document position, and anything else into
            // the model at the old layer.
            if (parentGroupShape != null) {
               edit.addEdit(parentGroupShape.insertChild(layer, nodes[0], 0, true));
            } else if (isBarcode) {
               long tempID = mediator.getWord().getDocument().getPosition(nodes[0].getPositionID());
               edit.addEdit(((SolidObjectModel)model).insertObjectAt(layer, nodes[0], 1, tempID));
            } else {
               edit.addEdit(model.insertObject(layer, nodes[0], 1));
            }

            JalsaLioData content;
            // For app type 0 the text data is detached and the shape is marked as converted from
            // JalsaLio.
            if (mediator.getAppType() == 0) {
               for(i = 0; i < nodes.length; ++i) {
                  content = (JalsaLioData)nodes[i].getDataByPointer();
                  if (content != null) {
                     content.detachFromJalsaLio();
                  }

                  nodes[i].setJalsaLioToShape(true);
               }

               AppContext2 mainControl = mediator.getMainControl();
               if (mainControl != null && mainControl.getActionManager() != null) {
                  // After the conversion, action manager states 347 and 346 are set to -9.
                  mainControl.getActionManager().setEnabledState(347, -9);
                  mainControl.getActionManager().setEnabledState(346, -9);
               }
            }

            mediator.select(nodes[0], true, false, false);
            // When the model is itself a JalsaLioShape, the inserted node gets an object id from
            // it.
            if (model instanceof JalsaLioShape) {
               mediator.getModel().setObjectID(nodes[0]);
            }

            // App types 2 and 0 mark the nodes for first paint and reset their content size.
            if (mediator.getAppType() == 2 || mediator.getAppType() == 0) {
               for(i = 0; i < nodes.length; ++i) {
                  nodes[i].setFirstPaint(true);
                  nodes[i].resetContentSize();
               }
            }

            appendPendingUndo(edit, defLayoutInfo);
            edit.end();
         }
      } else {
         // The group is built with room for nodeCount children.
         group = new GroupShape2(mediator.getActiveCellSheet(), nodeCount);
         edit.setAltObjects(new ISolidObject[]{group});
         view = mediator.getView();

         for(i = 0; i < nodeCount; ++i) {
            edit.addEdit(RegroupIdUtil.addRegroupIdAction(nodes[i], ObjectRenderUtil.maxMsId));
            resetNodeFill(nodes[i]);
            if (jalsaLio.getJalsaLio_Type() == 27 || jalsaLio.getJalsaLio_Type() == 23) {
               node = (ShapeObject)nodes[i];
               node.setForcedFlag(true);
            }

            nodes[i].setNodeType(0);
            nodes[i].setSelected(view, false);
         }

         // One insert edit covers all nodes. The JalsaLio node type, leader and forced flag are
         // then changed in a second pass, after the edit was created.
         edit.addEdit(mediator.getUndoEditKit().createInsertEdit(nodes, 0, true));

         for(i = 0; i < nodeCount; ++i) {
            nodes[i].setJalsaLio_NodeType(-2);
            nodes[i].setLeader(Integer.MAX_VALUE);
            node = (ShapeObject)nodes[i];
            node.setForcedFlag(false);
         }

         // The nodes join the group before the cell position action and the bounds update.
         group.addChildren(nodes, 0);
         if (layer != -1 || parentGroupShape != null) {
            group.setSelected(view, true);
            // The cell position action is added before the cell positions are reset to 0.
            edit.addEdit(new CellPositionAction(group, nodes));
            if (nodes[0].getApplicationType() == 3 || nodes[0].getApplicationType() == 0) {
               for(i = 0; i < nodeCount; ++i) {
                  nodes[i].setCellPosition(0);
               }
            }

            if (isBarcode) {
               DocumentModel doc = mediator.getWord().getDocument();
               long pos = doc.getPosition(jalsaLio.getPositionID());
               pos = ShapeLayoutUtil.findNearestPosition(doc, pos);
               group.setPositionID(doc.createPosition(pos, false));
               group.setLayoutType((byte)6);
            }

            // Bounds are updated before insertion, so the group is inserted with the extent of its
            // children.
            group.updateBounds();
            if (parentGroupShape != null) {
               edit.addEdit(parentGroupShape.insertChild(layer, group, 0, true));
            } else if (isBarcode) {
               long tempID = mediator.getWord().getDocument().getPosition(group.getPositionID());
               edit.addEdit(((SolidObjectModel)model).insertObjectAt(layer, group, 1, tempID));
            } else {
               edit.addEdit(model.insertObject(layer, group, 1));
            }

            JalsaLioData data;
            if (mediator.getAppType() == 0) {
               for(i = 0; i < nodes.length; ++i) {
                  data = (JalsaLioData)nodes[i].getDataByPointer();
                  if (data != null) {
                     data.detachFromJalsaLio();
                  }

                  nodes[i].setJalsaLioToShape(true);
               }

               AppContext2 mainControl = mediator.getMainControl();
               if (mainControl != null && mainControl.getActionManager() != null) {
                  mainControl.getActionManager().setEnabledState(347, -9);
                  mainControl.getActionManager().setEnabledState(346, -9);
               }
            }

            mediator.select(group, true, false, false);
            if (model instanceof JalsaLioShape) {
               mediator.getModel().setObjectID(group);
            }

            if (mediator.getAppType() == 2 || mediator.getAppType() == 0) {
               for(i = 0; i < nodes.length; ++i) {
                  nodes[i].setFirstPaint(true);
                  nodes[i].resetContentSize();
               }
            }

            appendPendingUndo(edit, defLayoutInfo);
            edit.end();
         }
      }

      // The id is bumped once per call, after every node has been tagged, so all shapes split out
      // of one JalsaLio share the same regroup id and the next conversion gets a fresh one.
      ++ObjectRenderUtil.maxMsId;
      return edit;
   }

   protected static void copyShapeAttributes(ShapeObject source, ShapeObject target) {
      // Each attribute kind is copied within target's shared table, and target takes the new
      // index. Shape attributes are copied only when the source's attribute type is positive.
      AttrTable lib = target.getShareAttLib();
      int type = source.getAttrType();
      if (type > 0) {
         int shapeIndex = AttrTable.copyAttrIndex(lib, lib, type, source.getShapeAttLib(), -1);
         target.setShapeAttrIndex(lib, lib, shapeIndex, -1, -1);
      }

      int index = AttrTable.copyAttr(lib, lib, source.getFillAttRow(), source.getFillAttLib(), -1);
      target.setFillAttrIndex(lib, lib, index, -1, -1);
      index = AttrTable.copyAttr(lib, lib, source.getLineAttRow(), source.getLineAttLib(), -1);
      target.setLineAttrIndex(lib, lib, index, -1, -1);
      // The line-other entry is read from the fill row together with the line-other lib, the same
      // pair that the frame check in makeNodeChangeEdit tests.
      index = AttrTable.copyAttr(lib, lib, source.getFillAttRow(), source.getLineOtherLib(), -1);
      target.setLineOtherAttrIndex(lib, lib, index, -1, -1);
      index = AttrTable.copyAttr(lib, lib, source.getShadowAttRow(), source.getShadowAttLib(), -1);
      target.setShadowAttrIndex(lib, lib, index, -1, -1);
      index = AttrTable.copyAttr(lib, lib, source.getThreeDAttRow(), source.getThreeDAttLib(), -1);
      target.setThreeDAttrIndex(lib, lib, index, -1, -1);
      index = AttrTable.copyAttr(lib, lib, source.getTextAttRow(), source.getTextAttLib(), -1);
      target.setTextAttrIndex(lib, lib, index, -1, -1);
      index = AttrTable.copyAttr(lib, lib, source.getReflectAttRow(), source.getReflectAttLib(), -1);
      target.remapReflectAtt(lib, lib, index, -1, -1);
      index = AttrTable.copyAttr(lib, lib, source.getShineAttRow(), source.getShineAttLib(), -1);
      target.remapShineAtt(lib, lib, index, -1, -1);
   }

   /**
    * Keeps children whose hide value is 0. Every other child is removed from the JalsaLio, and
    * that removal is recorded in the edit so undo brings it back.
    */
   private static ISolidObject[] removeHiddenObjects(IShapeMediator mediator, JalsaLioShape jalsaLio, CompoundEdit edit, ISolidObject[] objects) {
      // Visible children keep their order, and the result array is created as ShapeObject[].
      int count = objects == null ? 0 : objects.length;
      ArrayList list = new ArrayList<>();

      for(int i = 0; i < count; ++i) {
         if (objects[i].getHide() == 0) {
            list.add(objects[i]);
         } else {
            edit.addEdit(jalsaLio.removeObject(objects[i], 0));
         }
      }

      return (ISolidObject[])list.toArray(new ShapeObject[list.size()]);
   }

   /**
    * Only type-4 nodes backed by JalsaLioData are touched. Anything else returns without changes.
    */
   private static void resetNodeFill(ISolidObject object) {
      if (object.getJalsaLio_NodeType() == 4) {
         SolidContentInterface content = object.getDataByPointer();
         if (content instanceof JalsaLioData) {
            JalsaLioData data = (JalsaLioData)content;
            DocumentModel doc = data.getEditor().getDocument();
            long start = data.getStartOffset();
            long end = data.getEndOffset();
            // fillSet sets level E 0 over the whole node text.
            AttributeSet2 fillSet = new AttributeSet2();
            CellFormat format = doc.getEditor();
            format.setLevelE(fillSet, 0);
            TextRun run = doc.getLeafElement(start);
            // When the first run has a 303 color, that color is pushed down onto runs that lack
            // their own. A run without a -303 key, or whose 303 color is null, gets it as an
            // explicit color with background fill, provided the first run's cached border color
            // index is -1.
            Color color = format.getColor303(run);
            if (color != null) {
               CellCursor cursor = doc.obtainCursor(start);
               CellCursor lastCursor = cursor;
               TextRun current = run;

               // Walk the runs under the cursor until the end of the node text is reached.
               while(true) {
                  // The loop ends when the cursor runs out, or when it moves to an element that
                  // starts at or after end.
                  TextRun cursorRun = cursor != null ? cursor.current() : null;
                  if (cursorRun == null || current != cursor.element
                        && (cursor.element == null || (current = cursor.element).getStartOffset(doc) >= end)) {
                     break;
                  }

                  if ((!StyleUtil.hasKey(cursorRun.getRawAttributes(doc), -303) || format.getColor303(cursorRun.getCellRef()) == null)
                        && format.getBorderColorIndex(run.getCachedAttr()) == -1) {
                     AttributeSet2 colorSet = new AttributeSet2();
                     format.setColor(colorSet, color);
                     format.setBackgroundFill(colorSet, true);
                     long cursorStart = cursor.getStart();
                     doc.applyAttributes(cursorStart, cursor.getEnd() - cursorStart, colorSet);
                  }

                  cursor = cursor.next();
                  if (cursor != null) {
                     lastCursor = cursor;
                  }
               }

               // After the walk, the last cursor is released and fillSet also carries a fixed
               // color value, written together with level E 0.
               CellCursor.release(lastCursor);
               format.setColor(fillSet, -2147483148);
            }

            doc.applyAttributes(start, end - start, fillSet);

            // Each run with a border reference index of 0 or more gets it written back as a border
            // style reference on its first unit. start advances by the run's length.
            for(run = doc.getLeafElement(start); start < end && run != null; run = doc.getLeafElement(start)) {
               int borderColorIndex = format.getBorderRefIndex(run);
               if (borderColorIndex >= 0) {
                  AttributeSet2 borderRefColor = new AttributeSet2();
                  format.setBorderStyleRef(borderRefColor, borderColorIndex);
                  doc.applyAttributes(start, 1L, borderRefColor);
               }

               start += run.getLength(doc);
            }

         }
      }
   }

   /**
    * Works on selected children two levels down, or on the whole JalsaLio when nothing is
    * selected. All changes go into one compound edit.
    */
   public static void restoreDefaultSettings(IShapeMediator mediator, JalsaLioShape jalsaLio) {
      ISolidObject[] objects = ShapeObjectUtils.getSelectedChildren(ShapeObjectUtils.getSelectedChildren(jalsaLio.getSelectedObjects()));
      if (objects == null) {
         objects = new ISolidObject[]{jalsaLio};
      }

      // The command and a state-10 snapshot are taken before any reset.
      CompoundEdit edit = new BarcodeEditCommand(mediator, objects, objects, true);
      if (objects != null) {
         edit.addEdit(new ShapeSnapshot(mediator, objects, 10, true));
      }

      int count = objects == null ? 0 : objects.length;
      boolean wasUpdateEnabled = false;
      DocumentModel doc = null;

      try {
         AppContext2 context = jalsaLio.getCellObjectSheet().getBinder().getApp();
         // App type 1 turns document updates off for the work, and finally restores the old
         // setting.
         if (context.appType == 1) {
            doc = EditorHelper.getActiveEditor(context).getEditor().getDocument();
            wasUpdateEnabled = doc.isUpdateEnabled();
            doc.setUpdateEnabled(false);
         }

         // Indices are assigned first because the loop below reads them back through getInsets.
         assignLevelIndices(jalsaLio, mediator);
         ActionTarget target = new ActionTarget(jalsaLio);
         int employeeCount = jalsaLio.getEmployeeCount();
         ShapeView view = mediator.getView();
         ISolidObject editObject = view.isEditing() ? view.getEditObject() : null;
         TextEditor editor = null;
         long[] ranges = null;
         long caretPos = 0L;
         if (editObject != null) {
            JalsaLioData data = (JalsaLioData)editObject.getDataByPointer();
            editor = data.getEditor();
            CaretPainter caret = (CaretPainter)editor.getCaret();
            ranges = caret.getSelectionRanges();
            // When the caret reports ranges, the saved ranges come from the editor's selection
            // data. Entry 0 is the range count and the start/end pairs begin at entry 2, so data
            // [2, x, 3, 5, 8, 9] gives [3, 5, 8, 9].
            if (ranges != null) {
               long[] selection = editor.getSelectionData();
               ranges = new long[(int)selection[0] * 2];

               for(int j = 0; j < selection[0] * 2L; ++j) {
                  ranges[j] = selection[j + 2];
               }
            }

            // The caret position is the first range start, or the dot when there are no ranges.
            // Editing stops before the attributes change and resumes afterwards.
            caretPos = ranges == null ? caret.getDot() : ranges[0];
            view.stopEdit(editObject);
         }

         resetSmartChangeFlags(objects, edit);

         for(int k = 0; k < count; ++k) {
            int[] inset = ((ShapeObject)objects[k]).getInsets();
            // Mask 4 is passed for each object, together with its stored (index, level, position).
            updateShapeAttributes(objects[k], 4, target, employeeCount, inset[0], inset[1], inset[2], mediator, edit);
         }

         ConnectorPainter.applyJalsaLioColors(mediator, jalsaLio, objects);
         refreshJalsaLio(mediator, jalsaLio);
         if (editObject != null) {
            view.beginEdit(editObject);
            ((CaretPainter)editor.getCaret()).setPosition(caretPos);
            // Ranges are restored only when there are several, or when the single one is not
            // empty.
            if (ranges != null && (ranges.length > 2 || ranges[0] != ranges[1])) {
               editor.getCaret().selectRanges(ranges);
            }
         }

         // The edit is ended and fired once, followed by a state event flagged 147 and a state
         // sync.
         edit.end();
         ShapeModel model = mediator.getModel();
         model.fireUndoableEditUpdate(edit, "还原默认设置");
         model.fireStateChangeEvent(SelectionEvent.obtainMultiFlaggedAtLevel(mediator.getView(), objects, true, 147));
         mediator.synchronizeState(objects);
      } finally {
         if (doc != null) {
            doc.setUpdateEnabled(wasUpdateEnabled);
         }

      }

   }

   protected static void resetSmartChangeFlags(ISolidObject[] objects, CompoundEdit edit) {
      // The app context is taken from objects[0], so the array must be non-empty with a non-null
      // first entry. Editing stops first.
      AppContext2 context = objects[0].getCellObjectSheet().getBinder().getApp();
      context.stopEditing();
      int count = objects == null ? 0 : objects.length;

      for(int i = 0; i < count; ++i) {
         if (objects[i] != null) {
            JalsaLioLayout2.clearAllAttrs(objects[i]);
            // The old and new smart-change flags go into one SmartFlagAction per object, for undo.
            int oldFlag = objects[i].getSmartChangeFlag();
            objects[i].resetChangeFontSizeFlag();
            objects[i].resetChangeParaIndentFlag();
            objects[i].resetChangeParaSpaceFlag();
            objects[i].setSmartChangeLineSpacing(false);
            int newFlag = objects[i].getSmartChangeFlag();
            SmartFlagAction smartFlagAction = new SmartFlagAction(objects[i], oldFlag, newFlag);
            edit.addEdit(smartFlagAction);
            // A vertical flip is undone by flipping about the center before both flip flags are
            // cleared. A horizontal flip is only cleared.
            if (objects[i].isVerticalFlip()) {
               ShapeTransforms.flipAboutCenter(objects[i], false, true);
            }

            objects[i].setHorizontalFlip(false);
            objects[i].setVerticalFlip(false);
         }
      }

   }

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
            case 2: case 5: case 6: case 7:
            case 9: case 10: case 14: case 40: case 69: case 101: case 110:
                // Checks top-level employees, then their direct children of type 4.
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

            case 4:
            case 8:
            case 35:
            case 47:
                // Searches the type-4 subtree of each employee through findSubtreeIndexAlt.
                for (int index = 0; index < count; index++) {
                    int found = findSubtreeIndexAlt(children[index], index, target);
                    if (found != -1)
                        return found;
                }
                break;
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
                // The same three-level search as the large group above.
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

            case 36:
            case 88:
            case 89:
            case 90:
            case 91:
            case 92:
            case 94:
            case 95:
            case 96:
                // Searches the type-4 subtree of each employee through findSubtreeIndex.
                for (int index = 0; index < count; index++) {
                    int found = findSubtreeIndex(children[index], index, target);
                    if (found != -1)
                        return found;
                }
                break;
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
                // Searches the first employee's subtree, then the remaining employees directly.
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
            case 99:
                for (int index = 0; index < count; index++) {
                    // Type 99 checks each top-level employee, its assistants, and its direct
                    // employees.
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
            // A child that is not type 4 is neither matched nor descended into.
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
        // A JalsaLio container that reports isJalsaLioCan first has its nodes collected by the
        // CommandRunner. This runs before the node-type check.
        if (target.isJalsaLioCan() && target instanceof JalsaLioShape) {
            CommandRunner controller = CommandRunner.getInstance(target.getCellObjectSheet().getBinder().getApp());
            controller.collectNodes((JalsaLioShape) target);
        }
        // Nodes already cleared to a negative type are left as they are.
        if (target.getJalsaLio_NodeType() < 0)
            return;
        if (target.getJalsaLio_NodeType() == 4) {
            SolidContentInterface binding = target.getDataByPointer();
            if (binding instanceof JalsaLioData) {
                JalsaLioData data = (JalsaLioData) binding;
                DocumentModel model = data.getEditor().getModel();
                long startRow = data.getStartOffset();
                long endRow = data.getEndOffset();
                CellFormat format = model.getEditor();
                AttributeSet2 attrs = new AttributeSet2();
                // A type-4 node's text gets level E -1 over its whole range.
                format.setLevelE(attrs, -1);
                model.applyAttributes(startRow, endRow - startRow, attrs);
            }
        }
        target.setJalsaLio_NodeType(-1);
    }

    // Writes the level and, when maxDepth is given, the length and fill
    // attributes of a single row.
    protected static void applyNodeAttributes(DocumentModel model, long row, int levelFloor, int maxDepth) {
        AttributeSet2 set = new AttributeSet2();
        CellFormat format = model.getEditor();
        // levelFloor -1 leaves the level alone, and maxDepth -1 leaves the list attributes alone.
        // Otherwise a level at or above maxDepth gets the cached list table id and list level 0,
        // and a lower level loses them: level 2 with maxDepth 1 gets the list, level 0 does not.
        if (levelFloor != -1) {
            format.setLevelF(set, levelFloor);
        }
        if (maxDepth != -1) {
            if (levelFloor >= maxDepth) {
                format.setListId(set, CommandRunner.cachedTableIndex(model));
                format.setListLevel(set, (byte)0);
            }
            else {
                format.setListId(set, -1);
                format.setListLevel(set, (byte)-1);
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
        DocumentModel model = data.getEditor().getModel();
        long startRow = data.getStartOffset();
        long endRow = data.getEndOffset();
        long lines = endRow - startRow;
        model.clearRange(startRow, lines);
        CellFormat format = model.getEditor();
        AttributeSet2 set = new AttributeSet2();
        format.setLevelE(set, 1);
        // The task is added before applyAttributes writes the same level E 1 on the first unit.
        model.addTask(new AttributeTask(model, startRow, 1L, set, false));
        model.applyAttributes(startRow, 1L, set);
    }

    // Returns the display image of a shape's fill, or null when it holds no
    // image.
    protected static BufferedImage getFillImage(ISolidObject shape) {
        if (shape == null) {
            return null;
        }
        AttrTable table = shape.getCellObjectSheet().getBinder().getAttrTable();
        int row = shape.getFillAttRow();
        int index = shape.getPaintFillLib();
        // Fill level 1 yields the stored cell image, and level 3 a default image built with the
        // rich-text and text fallbacks. Any other level gives null.
        int type = FillAttributes.getLevel(table, row, index);
        AppContext2 context = table.getOwner().getAppContext();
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
        // With recordState, the swap action is added before the leader and target change.
        if (compoundEdit != null && recordState) {
            compoundEdit.addEdit(new ShapeTypeSwapAction(currentShape));
        }
        // Leader and employee target are stored as column numbers. A null probe or target leaves
        // that side unchanged.
        if (probeShape != null) {
            currentShape.setLeader(probeShape.getColumnNumber());
        }
        if (targetSlot != null) {
            currentShape.setEmployeeTarget(targetSlot.getColumnNumber());
        }
        IBaseShape shape = currentShape.getShapeByPointer();
        if (!(shape instanceof ConnectorShape2)) {
            return;
        }
        ConnectorShape2 line = (ConnectorShape2)shape;
        // Connector ends are reconnected only for a ConnectorShape2, after its state action is
        // recorded.
        if (compoundEdit != null) {
            compoundEdit.addEdit(new ConnectorStateAction(new ISolidObject[]{currentShape}));
        }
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
        // Both connector ends are detached before the node is removed.
        IBaseShape shape = node.getShapeByPointer();
        if (shape instanceof ConnectorShape2) {
            ConnectorShape2 line = (ConnectorShape2)shape;
            line.attachStart(node, null);
            line.attachEnd(node, null);
        }
        compoundEdit.addEdit(groupShape.removeObject(node, 0));
    }

    // Records the node's state and changes it to the given shape type, unless
    // its type was already changed and ignoreLevel is false.
    protected static void changeShapeType(CompoundEdit compoundEdit, ISolidObject node, int type, boolean ignoreLevel) {
        // A node whose type was already changed is skipped unless ignoreLevel is set. The calls in
        // removeSelectedNodes pass true.
        if (node == null || node.isChangeShapeTypeSM() && !ignoreLevel) {
            return;
        }
        if (compoundEdit != null) {
            // The swap action is added before changeType, so undo restores the old type.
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
        // A null top-level entry stops the walk. An empty result returns null, not an empty array.
        for (int index = 0; index < length; index++) {
            if (children[index] == null)
                break;
            collectNodesRecursive(list, children[index]);
        }
        int size = list.size();
        if (size == 0)
            return null;
        return list.toArray(new ISolidObject[size]);
    }

    private static void collectNodesRecursive(ArrayList<ISolidObject> list, ISolidObject node) {
        // Pre-order: a node comes before its type-4 descendants, and other children are skipped.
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
        // The edit object falls back to the view's edit object only when a text context is given.
        if (editObject == null && context != null) {
            ShapeView shapeView = contentProvider != null ? contentProvider.getView(context) : null;
            editObject = shapeView != null && shapeView.isEditing() ? shapeView.getEditObject() : null;
        }
        boolean[] flags = null;
        if (editObject != null && groupShape.isJalsaLio() && editObject instanceof ShapeObject && editObject.isJalsaLio()) {
            ShapeObject shape = (ShapeObject)editObject;
            JalsaLioLayoutHelper helper = new JalsaLioLayoutHelper(groupShape);
            // updateSequenceFlag runs before the path lookup, so flags[1] reflects the current
            // levels. flags[0] is the path match for mask index 4.
            updateSequenceFlag(shape);
            int[] path = helper.findObjectPath(shape);
            if (path != null) {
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
        // Unlike getNodeFlags, the fallback lookup here runs even with a null context.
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
                // The text attribute index depends on the path and on whether the node is flipped
                // or reversed. -1 leaves the node unchanged; any other value is stored and the
                // data refreshed.
                int attrRow = helper.findTextAttIndex(path[0], path[1], path[3], shape.isFlipped() || shape.isReversed());
                if (attrRow != -1) {
                    int row = CellAttributes.setIndex(shape.getShareAttLib(), shape.getTextAttRow(), shape.getTextAttLib(), attrRow);
                    shape.setTextAttLib(row);
                    JalsaLioData binding = (JalsaLioData) shape.getDataByPointer();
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
                // A node not found in the tree is left alone, and no compound edit is passed to
                // layoutTracked.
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
        // applyParagraphFormat passes an outline level as employeeCount here. Type 29 with 2
        // returns true, and type 4 with 3 returns false.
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
