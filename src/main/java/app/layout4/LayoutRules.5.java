package app.layout4;

import emo.doors.DoorData;
import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.graphics.SolidContentInterface;
import emo.system.link.ClipItem;

import app.editor.input.ClipSession;
import app.doc.text.data.JalsaLioData;
import app.doc.model.DocumentModel;
import app.doc.model.TextRun;
import app.shape.edit.BarcodeEditCommand;
import app.shape.edit.ShapeController;
import shape.undo.ShapePropertyAction;
import app.shape.ShapeObject;
import app.shape.JalsaLioShape;
import sheet.edit.ActionList;
import sheet.edit.CompoundEdit;
import app.attrs.CellCursor;
import app.attrs.CellFormat;
import app.doc.util.TextEditor;
import java.util.ArrayList;

public class LayoutRules {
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
		// Nothing happens for zero or one employee.
		if (size > 1) {
			// move the text of every further employee into the first one
			for (int i = 1; i < size; i++) {
				ClipItem ci = JalsaLioEditor.createClipItem(jalsaLioType, emps[i], false, shapeEditor,0, layout);
				run.replaceWithClipItem(jalsaLioType, emps[0], ci, add, false);

				ISolidObject[] assisObjs = emps[i].getAssistObjects();
				if (assisObjs != null) {
					edit.addEdit(parent.removeObjects(assisObjs, 0));
				}
				// Each merged employee's assistants go with it; afterwards the list holds only
				// emps[0], which is marked flipped.
				edit.addEdit(parent.removeObject(emps[i], 0));
			}
			((ShapeObject) emps[0]).setFlipped(true);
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

		// Zero employees also take this branch, where the loop does nothing and the list is left
		// alone.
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
						ISolidObject newObj = new ShapeObject(dv, 7, emps[i].getShapeType(), lib, shapeEditor, 0);
						run.addObject(parent, newObj, edit);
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
			// Each split adds len - 1 entries, so count exceeds size only when at least one
			// employee was split; two employees with the first cut into 3 give 4.
			if (count > size) {
				int[] dl = new int[count];
				for (int i = 0; i < count; i++) {
					dl[i] = tmpList.get(i);
				}
				run.setEmployees(edit, mainObj, dl);
			}
		} else {
			ClipItem[] ca = JalsaLioEditor.createClipItems(emps[0], shapeEditor, 6, -1L);
			int len = ca == null ? 0 : ca.length;
			// emps.length is 1 here, so this needs at least two clip items.
			if (len > emps.length) {
				DoorData dv = parent.getCellObjectSheet();
				int[] lib = shapeEditor.getActiveMasterLibs();

				int[] dl = new int[len];
				for (int i = 0; i < len; i++) {
					ISolidObject newObj = new ShapeObject(dv, 7, emps[0].getShapeType(), lib, shapeEditor, 0);
					run.addObject(parent, newObj, edit);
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
		if (target == 0) {
			if (size > 0) {
				ActionList als = parent.removeObjects(assistObjs, 0);
				// run may be null; removals then record no edit, but the assist list is still
				// reset.
				if (run != null && als != null) {
					run.addEdit(als);
				}
				commandRunner.setAssists(run, obj, null);

			}
		} else if (size < target) {
			int[] tmpAssist = new int[target];
			// New assistants go straight after the last existing one, or after obj when there are
			// none; with the last assistant on layer 5 and two missing, they land on layers 6 and
			// 7.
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
			int[] tmpAssist = new int[target];
			// Shrinking keeps the first target assistants and removes the rest.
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
		int len = objs == null ? 0 : objs.length;
		if (len < 1) {
			return;
		}
		for (int i = 0; i < len; i++) {
			ISolidObject[] states = objs[i].getEmployeeObjects();
			int m = states == null ? 0 : states.length;
			boolean b = false;
			for (int j = 0; j < m; j++) {
				((ShapeObject)states[j]).setReversed(false);
				if (((ShapeObject)states[j]).isFlipped()) {
					b = true;
					break;
				}
			}
			// Once any employee is flipped, every employee that is not flipped is marked reversed;
			// with none flipped, all are cleared.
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
		for (int i = 0; i < len; i++) {
			((ShapeObject)objs[i]).setReversed(false);
			if (((ShapeObject)objs[i]).isFlipped()) {
				b = true;
				break;
			}
		}
		// Once any object is flipped, every object that is not flipped is marked reversed; with
		// none flipped, all are cleared.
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
		// obj's text goes in at level and its employees' at level + 1 and deeper, so mainObj
		// receives the subtree in pre-order.
		ClipItem ci = JalsaLioEditor.createClipItem(jalsaLioType, obj, false, shapeEditor,0, 0);
		run.insertClipItemAtLevel(jalsaLioType, mainObj, ci, 1, level, 0);

		ISolidObject[] emps = obj.getEmployeeObjects();
		int len = emps == null ? 0 : emps.length;
		for (int i = 0; i < len; i++) {
			transferEmployeeSubtree(parent, shapeEditor, edit, run, mainObj, emps[i], level + 1);
		}

		// The linked object and the whole subtree are removed before obj itself.
		ISolidObject tmpLayer = JalsaLioLayout2.findLinkedObject(parent, obj);
		if(tmpLayer != null){
            removeNode(parent, tmpLayer, edit);
		}
		edit.addEdit(parent.removeObject(obj, 0));
	}

	/**
	 * Returns the next free layer index, raising tmp by one per linked object moved, in pre-order;
	 * tmp 3 with obj and two employees all linked uses layers 3, 4 and 5 and returns 6.
	 */
	private static int processEmployeeTree(JalsaLioShape parent, CompoundEdit edit, ISolidObject obj, int tmp, boolean isUpdate) {
		ISolidObject tmpLayer = JalsaLioLayout2.resolveLinkedObject(parent, obj, true, isUpdate);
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

		if (dataByPointer instanceof JalsaLioData) {
			JalsaLioData jalsaLioData = (JalsaLioData)dataByPointer;
			DocumentModel model = jalsaLioData.getTextEditor()
					.getDocument();

			long startCp = jalsaLioData.getStartOffset();
			long endCp = jalsaLioData.getEndOffset();
			CellFormat attrs = model.getAttributes();

			CellCursor sc = model.getCursor(startCp);
			CellCursor lastN = sc;
			// -2 means no paragraph has been read yet; the first paragraph's level becomes the
			// baseline.
			int sV = -2;
			boolean isServer = false;
			boolean oldSeq = shape.isFlipped();

			ISolidObject parentO = (ISolidObject)shape.getParentObject();
			if(parentO.getJalsaLio_Type() == 88){
				isServer = true;
			}
			while (sc != null) {
				TextRun n = sc.getParagraph();
				if (n == null || sc.getOffset() >= endCp) {
					break;
				}

				int t = attrs.getLevelF(n);
				if (sV == -2) {
					sV = t;
				}else {
					// A later paragraph counts as deeper when its level exceeds the first one, or
					// when the first is 0 and the later level is 0 or more; type 88 parents and an
					// Integer.MIN_VALUE first level never set the flag.
					if(((t >= 0 && sV == 0) || t > sV) && !isServer && sV != Integer.MIN_VALUE ){
						// The undo entry holds the previous flag and is added before the flag
						// changes.
						model.addUndo(new ShapePropertyAction(shape, 10, oldSeq, null));
						shape.setFlipped(true);
						CellCursor.release(lastN);
						return true;
					}
				}
				sc = sc.next();
				// lastN keeps the last non-null cursor so one release happens on every exit.
				lastN = (sc != null) ? sc : lastN;
			}
			CellCursor.release(lastN);
			// With no deeper paragraph the flag is cleared, and undo is recorded only when it was
			// set.
			if (oldSeq) {
				model.addUndo(new ShapePropertyAction(shape, 10, oldSeq, null));
				shape.setFlipped(false);
			}
		}

		return false;
	}


	public static boolean hasOrderConflict(ShapeObject shape) {
		SolidContentInterface dataByPointer = shape.getDataByPointer();

		if (dataByPointer instanceof JalsaLioData) {
			JalsaLioData jalsaLioData = (JalsaLioData)dataByPointer;
			DocumentModel model = jalsaLioData.getTextEditor().getDocument();

			long startCp = jalsaLioData.getStartOffset();
			long endCp = jalsaLioData.getEndOffset();
			CellFormat attrs = model.getAttributes();

			CellCursor sc = model.getCursor(startCp);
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
					// Any later paragraph on the first one's level or deeper is a conflict; levels
					// 1,2 or 1,1 give true, while 2,1 or a single paragraph give false.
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

			TextEditor tEditor = vData.getTextEditor();
			DocumentModel model = tEditor.getDocument();

			long end = vData.getEndOffset();
			// Nothing is moved unless the text is being edited.
			if (!vData.isEditing()) {
				return;
			}
			long prevPos = tEditor.getCaretPosition();


			// flip means the caret lies after the target, so an is always the earlier paragraph
			// and pn the later one.
			boolean flip = prevPos > targetCp;
			TextRun an = model.getParagraph(flip ? targetCp : prevPos);
			TextRun pn = model.getParagraph(flip ? prevPos : targetCp);

			an.getStart(model);
			pn.getStart(model);
			long ep = pn.getEnd(model);

			CellFormat attrs = model.getAttributes();
			int level = attrs.getLevelF(pn);
			// step back over paragraphs that carry no level
			while (level == -1) {
				pn = model.getParagraph(pn.getStart(model) - 1);
				level = attrs.getLevelF(pn);
			}

			// extend the range over the deeper paragraphs that follow
			while (ep < end) {
				TextRun n = model.getParagraph(ep);
				int s = attrs.getLevelF(n);
				if (s <= level) {
					break;
				}
				ep = n.getEnd(model);
			}

			IShapeMediator pa = model.getOwner().getView().getControl().getMediator();
			JalsaLioShape sa = (JalsaLioShape)(pa == null ? null : pa.getCurrentCanvas());
			JalsaLioEditor ed = sa.getEditor(pa);
			JalsaLioRoot root = ed.getRoot();
			// The editor is refreshed in both cases so the node tree matches the current text
			// before nodes are searched.
			if (root == null) {
				ed.refresh();
				root = ed.getRoot();
			} else if (root != null) {
				ed.refresh();
			}

			JalsaLioNode co = root.findNode(dest, level);
			long ctp = 0;
			long targetS = 0;
			long targetE = 0;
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
				ctp = model.getMarks().getPosition(co.getMark());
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
			if (!flip) {
				start1 = ctp;
				// The first block runs from the caret's node to the next node on the same level,
				// and the second from there over the deeper nodes that follow it.
				do {
					co = (JalsaLioNode)co.getNextNode();
					if (co == null || co.getLevel() == cl) {
						break;
					}
				} while (true);

				start2 = model.getMarks().getPosition(co.getMark());
				int nl = co.getLevel() + 1;
				while (co != null && nl > cl) {
					ep = model.getMarks().getPosition(co.getMark()) + co.getLength();
					co = (JalsaLioNode)co.getNextNode();
					if (co != null) {
						nl = co.getLevel();
					}
				}
				ci1 = ClipSession.ClipHelper.copy(tEditor, new long[]{start1, start2});
				ci2 = ClipSession.ClipHelper.copy(tEditor, new long[]{start2, ep});
			} else {
				start2 = ctp;
				// Going backward, the first block starts at the previous node on the same level
				// and the second at the caret's node; ep already covers the deeper paragraphs
				// after the target.
				do {
					co = (JalsaLioNode)co.getPreviousNode();
					if (co == null || co.getLevel() == cl) {
						break;
					}
				} while (true);

				start1 = model.getMarks().getPosition(co.getMark());

				ci1 = ClipSession.ClipHelper.copy(tEditor, new long[]{start1, start2});
				ci2 = ClipSession.ClipHelper.copy(tEditor, new long[]{start2, ep});
			}
			// Marks follow start1 and start2 while the pastes and deletes below shift offsets, so
			// every later position is read back from a mark rather than from the saved longs.
			int i1 = model.getMarks().addMark(start1, true);
			int i2 = model.getMarks().addMark(start2, true);

			long leftPos;

			// swap the two blocks: paste the second before the first, then the first after it
			boolean e = ((ShapeController)shapeEditor).isBatchMode();
			((ShapeController)shapeEditor).setBatchMode(true);
			try {
				if (flip) {
					// The caret lies in the second block, which is pasted at start1, so it keeps
					// its offset from start2, now measured from start1.
					leftPos = prevPos - start2 + model.getMarks().getPosition(i1);
					ClipSession.ClipHelper.paste(tEditor, ci2, new long[]{start1, start1},
							true);
				} else {
					// The caret lies in the first block, which ends up behind the pasted second
					// block, so its offset from start1 is added to where mark i1 sits after the
					// paste.
					leftPos = prevPos - start1;
					ClipSession.ClipHelper.paste(tEditor, ci2, new long[]{start1, start1},
							true);
					leftPos = leftPos + model.getMarks().getPosition(i1);
				}
				model.delete(model.getMarks().getPosition(i1), start2 - start1);

				long pos2 = model.getMarks().getPosition(i2);
				ClipSession.ClipHelper.paste(tEditor, ci1, new long[]{pos2, pos2},
						true);

				model.delete(model.getMarks().getPosition(i2), ep - start2);
				model.getMarks().removeMark(i1);
				model.getMarks().removeMark(i2);
			} finally {
				((ShapeController)shapeEditor).setBatchMode(e);
			}

			tEditor.getCaret().moveTo(leftPos);
		}
	}

}
