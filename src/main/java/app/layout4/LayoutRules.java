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
import app.text.doc.data.JalsaLioData;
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

public class LayoutRules {
	// Returns the given objects in reverse tree order of the smart art's employee nodes.
	protected static ISolidObject[] gatherEmployeeObjects(ISolidObject[] objs, JalsaLioShape jalsaLio) {
        // Layouts whose slot count is 0 get the input array back unchanged, neither filtered nor
        // reordered. Types whose slot count is -1 are non-zero and go through the matching.
        if (getNodeSlotCount(jalsaLio.getJalsaLio_Type(), true) == 0) {
            return objs;
        }
        // A null array counts as empty. The objects are copied so matching can remove entries
        // without touching the caller's array.
        int count = (objs == null) ? 0 : objs.length;
        ArrayList<ISolidObject> emps = new ArrayList<ISolidObject>(count);
        for (int i = 0; i < count; ++i) {
            emps.add(objs[i]);
        }
        ISolidObject[] allEmp = jalsaLio.getEmployeeObjects();
        ArrayList<ISolidObject> list = new ArrayList<ISolidObject>(count);
        // Objects whose column matches no node in the tree are dropped, so the result can be
        // shorter than the input.
        collectMatchingObjects(allEmp, emps, list);
        count = list.size();
        ISolidObject[] tmp = new ISolidObject[count];
        // Fills tmp back to front, e.g. matched [A, B, C] becomes [C, B, A].
        for (int i2 = count - 1, j = 0; i2 >= 0; --i2, ++j) {
            tmp[j] = list.get(i2);
        }
        return tmp;
    }

    /**
     * Walks the nodes depth first, descending only into type 4 nodes, so a parent is added before
     * its children. Each match is removed from list, and the walk stops once list is empty,
     * including after a nested walk.
     */
    private static void collectMatchingObjects(ISolidObject[] allEmp, ArrayList<ISolidObject> list, ArrayList<ISolidObject> list2) {
        int count = (allEmp == null) ? 0 : allEmp.length;
        for (int i = 0; i < count; ++i) {
            int nodeType = allEmp[i].getJalsaLio_NodeType();
            if (removeByColumn(list, allEmp[i].getColumnNumber())) {
                list2.add(allEmp[i]);
            }
            if (nodeType == 4) {
                collectMatchingObjects(allEmp[i].getEmployeeObjects(), list, list2);
            }
            if (list.size() < 1) {
                break;
            }
        }
    }

    /**
     * Removes only the first entry with that column. Returning at once keeps the cached size valid
     * after the removal.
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

    /**
     * Placeholder types weigh 0 before the switch is reached, and any type not listed weighs 1.
     * Only types 11, 29, 98 and 110 look at a or b: type 11 gives 3 with a = 2 and 2 with a = 1,
     * and type 110 gives 0 with a = 4.
     */
    protected static int getNodeWeight(int nodeType, int a, int b) {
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
            case 98: {
                return (b == 0 && a == 0) ? 2 : 3;
            }
            case 105:
            case 113:
            case 115: {
                return 6;
            }
            case 110: {
                return (a < 5) ? 0 : 1;
            }
            case 114: {
                return 7;
            }
            default: {
                return 1;
            }
        }
    }

	/**
	 * Does nothing for a null smart art or an empty selection. A selected object is left in place
	 * when isNodeFilled returns true for it or its column is not among the employee columns.
	 */
	protected static void removeSelectedNodes(IShapeMediator ss, JalsaLioShape jalsaLio, ISolidObject[] selectObjs, CompoundEdit edit, CellVisitState params) {
        int count = (selectObjs == null) ? 0 : selectObjs.length;
        if (jalsaLio == null || count == 0) {
            return;
        }
        int[] columns = new int[count];
        for (int i = 0; i < count; ++i) {
            columns[i] = selectObjs[i].getColumnNumber();
        }
        int[] employee = jalsaLio.getEmployee();
        int countEmp = (employee == null) ? 0 : employee.length;
        // allEmp is read before any removal, so its positions still line up with employee and cc
        // when the node to select is picked below.
        ISolidObject[] allEmp = jalsaLio.getEmployeeObjects();
        // cc is a working copy in which removed nodes become -1; employee stays untouched so the
        // lookups in later iterations use the original positions.
        int[] cc = employee.clone();
        boolean changed = false;
        // After the loop this holds the position found for the last selected object that reached
        // the lookup, or -1 if that one was not found. The neighbour search and the type-specific
        // fixes below depend on it.
        int index = -1;
        boolean isAssist = jalsaLio.getJalsaLio_Type() == 121;
        ISolidObject[] assistObjs = null;
        if (isAssist) {
            assistObjs = jalsaLio.getAssistObjects();
        }
        ActionTarget ea = new ActionTarget(jalsaLio);
        for (int i = 0; i < count; ++i) {
            if (!isNodeFilled(ss, selectObjs[i], ea, edit)) {
                index = -1;
                for (int j = 0; j < countEmp; ++j) {
                    if (columns[i] == employee[j]) {
                        index = j;
                        break;
                    }
                }
                if (index != -1) {
                    if (params != null) {
                        params.onRemoved(selectObjs[i]);
                    }
                    // The node's own children are removed and recorded before the node itself.
                    ISolidObject[] emps = selectObjs[i].getEmployeeObjects();
                    if (emps != null) {
                        edit.add(jalsaLio.removeObjects(emps, 0));
                    }
                    changed = true;
                    cc[index] = -1;
                    edit.add(jalsaLio.removeObject(selectObjs[i], 0));
                    // The first assistant nodes are paired with the employee at the same index.
                    if (index < 5 && isAssist) {
                        int countAssist = (assistObjs == null) ? 0 : assistObjs.length;
                        int[] ass = null;
                        if (countAssist > 0) {
                            // The new assist array is one shorter and skips the entry at index,
                            // e.g. [a, b, c, d] with index 1 gives [a, c, d]. With no assistant
                            // objects it stays null and null is stored.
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
                        edit.add(new ShapeTypeSwapAction(jalsaLio));
                        jalsaLio.setAssist(ass);
                    }
                }
            }
        }
        if (changed) {
            // Select the nearest remaining node, preferring the following one.
            int noEmpIndex = -1;
            // With cc [5, -1, 7] and index 1 the forward search picks 2; with index 2 nothing lies
            // ahead and the backward search picks 0.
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
            if (noEmpIndex != -1) {
                if (ss.getAppType() != 1) {
                    ss.select(allEmp[noEmpIndex], true, false, true);
                } else {
                    ss.select(allEmp[noEmpIndex], true, false, false);
                }
            }
            List<Integer> list = new ArrayList<Integer>();
            for (int i = 0; i < countEmp; ++i) {
                if (cc[i] != -1) {
                    list.add(cc[i]);
                }
            }
            // countEmp now holds the number of remaining nodes, which the type 60 check below
            // compares with index.
            countEmp = list.size();
            int[] tmp3 = new int[countEmp];
            // Compacts cc by dropping the -1 entries, e.g. [5, -1, 7] becomes [5, 7].
            for (int i = 0; i < countEmp; ++i) {
                tmp3[i] = (int) list.get(i);
            }
            int typeJalsaLio = jalsaLio.getJalsaLio_Type();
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
            // The swap action goes into the edit before the new employee array is stored, the same
            // order used for the assist array above.
            edit.add(new ShapeTypeSwapAction(jalsaLio));
            jalsaLio.setEmployee(tmp3);
        }
    }

	/**
	 * Unlisted types yield 0.
	 */
	protected static int getNodeLevel(int nodeType) {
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

	/**
	 * Passes pos -1 and level 0, so type 53 always yields 1 here and types 93 and 97 yield 0.
	 */
	protected static int getNodeSlotCount(int jalsaLio_Type, boolean b) {
        return computeNodeSlotCount(jalsaLio_Type, b, -1, 0);
    }

    /**
     * flag matters only for the first group and type 47; pos and level matter only for 53, 93 and
     * 97. Unlisted types yield 0, which makes gatherEmployeeObjects return its input unchanged.
     */
    protected static int computeNodeSlotCount(int format, boolean flag, int pos, int level) {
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
            case 53: {
                return (pos < 2 || level == 0) ? 1 : 0;
            }
            case 93:
            case 97: {
                return (pos == 0) ? -1 : 0;
            }
        }
        return 0;
    }

	/**
	 * count is consulted only for types 93 and 97; unlisted types yield 1.
	 */
	protected static int getNodeDirection(int type, int count) {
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

	/**
	 * A null array reads as all false. index is not range-checked, so an index outside a non-null
	 * array throws.
	 */
	protected static boolean isFlagSet(boolean[] flags, int index) {
        if (flags == null) {
            return false;
        }
        return flags[index];
    }

	/**
	 * Does nothing when there is no caret state or no pending edit under key 2, the key set by
	 * startTextEdit. The pending edit is wrapped in its own finished compound edit so it joins as
	 * one closed unit.
	 */
	protected static void appendPendingUndo(CompoundEdit edit, CaretState caretState) {
		if (caretState != null) {
			CompoundEdit pending = caretState.getPendingEdit(2);
			if (pending != null) {
				CompoundEdit temp = new CompoundEdit();
				temp.add(pending);
				temp.finish();
				edit.add(temp);
			}
		}
	}

	/**
	 * Acts only on exactly one selected object and only while option 564 is set.
	 */
	public static void editSelectedText(ISolidObject[] objs, AppContext2 appContext, IShapeMediator ss, String str) {
		if (objs == null) {
			return;
		}
		if (objs.length != 1) {
				return;
		}
		if(!appContext.getSettings().isOptionSet(564))
		{
			return;
		}

		ISolidObject so = ObjectRenderUtil.getSingleSelectedSolid(objs);
		if (so == null) {
			return;
		}
		// Read before the cursor mode is changed below. It is cleared when the format painter
		// branch resets the cursor itself, so the cursor is reset at most once.
		boolean needReset = appContext.getCursorMode() != 0;

		if (appContext.getCursorMode() == 1) {
			appContext.endCursor();
			appContext.restoreState();
			appContext.cursorHidden = false;
		}

		if (appContext.getSettings().isOptionEnabled(288)) {
			appContext.getSettings().setOption(288, false);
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
		// The finally block restores the saved lock state even when editing throws.
		try {
			// The edit lock is lifted while editing and restored afterwards.
			if (appContext.editMode == 1 && isMainCanvasJalsaLio) {
				// editor is non-null only when this branch runs, and that choice decides the
				// fallback path below.
				editor = EditorHelper.getActiveEditor(appContext).getTextEditor();
				internalModel = editor.getModel();
				wasLocked = internalModel.isEditLocked();
				internalModel.setEditLocked(false);
			}
			if (!editing) {
				if (so.getDataByPointer() == null) {
					so.setTextAttLib(CellAttributes.applyTextAttr(so
									.getShareAttLib(), so.getTextAttRow(),
									so.getTextAttLib(), true));

					// A lone newline is dropped only for a node that has no data yet.
					if ((str != null) && (str.length() == 1)
							&& (str.charAt(0) == '\n')) {
						str = null;
					}

				}

				// The smart art text edit is tried first; the plain edit below runs only when it
				// returns false.
				useTextEditor = startTextEdit(so, appContext, ss, str);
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
						tedit1.finish();
						ss.fireUndoableEditUpdate(tedit1, "添加文本");
						editor.commit();
					} else {
						ss.getView().beginEdit(so);
					}
				}
			}
			if (!useTextEditor) {
				// editing was read before beginEdit, so a freshly started edit gets setText and an
				// edit already under way gets updateText.
				if (ss.getView().getEditMode() == 1) {
					JalsaLioData sad = (JalsaLioData) so.getDataByPointer();
					if (!editing) {
						sad.setText(str);
					} else {
						sad.updateText(str);
					}
				}
			}

			if (needReset) {
				ss.resetCursor();
			}
		} finally {
			if (internalModel != null) {
				internalModel.setEditLocked(wasLocked);
			}
		}
	}

	/**
	 * Applies the same checks as startTextEdit without changing anything.
	 */
	public static boolean canEditObjectText(ISolidObject so, IShapeMediator ss) {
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
	 * Every false return happens before any state is changed. Once the undo command is built, the
	 * only return left is true.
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
		int columnSorart = jalsaLio.getColumnNumber();
		int columnObj = so.getLeader();
		int size = 0;
		ISolidObject leader = so.getLeaderObject();
		if (leader == null) {
			return false;
		}
		// Count the levels between the node and the smart art itself.
		if (columnSorart != columnObj) {
			// size is 0 when the node's leader is the smart art itself, and 1 when the leader's
			// leader is.
			while (columnObj != columnSorart) {
				leader = leader.getLeaderObject();
				columnObj = leader.getColumnNumber();
				size++;
			}
		}

		ISolidObject[] objs = {so};
		BarcodeEditCommand tedit = new BarcodeEditCommand(ss, objs,
				objs, true);
		tedit.add(new ShapeSnapshot(ss, objs, 10,
				true));

		// Opens the pending edit under key 2 that appendPendingUndo later adds.
		CaretState caretState = ((ShapeController) ss).getDefaultLayoutInfo();
		if (caretState != null) {
			caretState.setPending(2);
		}

		// A linked node is swapped for its root, which then becomes the only selection. objs still
		// holds the original node, so the undo command and the selection event refer to it.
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
		DialogConfig dialogConfig;
		dialogConfig = DialogConfig.getInstance(appContext);

		applyConnectorStyle(so, 1, size, 0, false, 0);

		so.setJalsaLioChangeText(true);
		ActionTarget ea = new ActionTarget(jalsaLio);
		int[] result = ea.findPath(so);
		int typeJalsaLio = jalsaLio.getJalsaLio_Type();
		layoutTracked( so, 0, ea, result[3], result[0], result[1],
				result[2], ss, edit, true);

		setNodeLevels(typeJalsaLio, so, ActionTarget.createFor(typeJalsaLio, result[3], result[0],
				result[1], result[2], (ShapeObject) so, jalsaLio.isLayoutFromLeftToRight()), result[0]);
		applyNodeTypes(jalsaLio);

		dialogConfig.apply(jalsaLio, ss);

		// With text to type, the undo is finished and fired before the text goes in, and edit is
		// replaced by what the caret state's takePending returns.
		if (str != null) {
			appendPendingUndo(edit, caretState);
			tedit.finish();
			ss.fireUndoableEditUpdate(tedit, "键入");
			ctx.commit();
			edit = (CompoundEdit) caretState.takePending();
		}

		long start = 0;
		if (str != null) {
			JalsaLioData sag = (JalsaLioData) so.getDataByPointer();
			TextEditor endedit = sag.getEditor();
			start = sag.getStartOffset();
			// The range runs from the start offset to one before the end offset. For a PG free
			// table it ends at the range end found from start, unless that lookup returns -1.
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

		// Without text, the whole edit and any pending undo are finished and fired here as one
		// step.
		if (str == null) {
			appendPendingUndo(edit, caretState);
			edit.finish();
			ss.fireUndoableEditUpdate(edit, "添加文本");
		} else {
			ctx.replaceText(str, str, start, false);
		}
		ss.getModel().fireStateChangeEvent(
						SelectionEvent.obtainMulti(ss.getView(), objs));
		DialogConfig.fireEvent(appContext, 12, true);
		return true;
	}

}
