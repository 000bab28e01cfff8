package emo.page.taskpane;
import emo.doors.DoorData;
import emo.ebeans.EButtonGroupListener;
import emo.ebeans.ECheckBox;
import emo.ebeans.EComboBox;
import emo.ebeans.EDialog;
import emo.ebeans.ELabel;
import emo.ebeans.EPanel;
import emo.ebeans.ESpinner;
import emo.interfaces.graphics.IBaseShape;
import emo.interfaces.graphics.ISolidObject;
import java.awt.FontMetrics;
import java.awt.event.ActionListener;
import java.awt.event.FocusListener;
import java.awt.event.KeyListener;
import java.util.Vector;
import javax.swing.event.ChangeListener;
import app.slide.model.SlideModel;
import app.imagecache.DocumentModel;
import app.slide.layout.SheetModel;
import app.slide.layout.AnimationScheme;
import animation.effect.AnimationEffect;
import app.slide.view.EditMediator;
import app.command2.AnimationEdit;
import sheet.edit.CompoundEdit;
import app.layout4.JalsaLioUtil;
import app.resource.bundle.menu.ActionCommands;

/**
 * Dialog that applies JalsaLio sequence and reverse-order choices to a group of animation effects.
 * Every change is recorded as an edit in undoManager.
 */
public final class OptionDialog extends EDialog implements ActionListener, ChangeListener, EButtonGroupListener, KeyListener, FocusListener {
	private FontMetrics fontMetrics;
	private int comboWidth;
	private ESpinner delaySpinner;
	private ELabel delayLabel;
	private ECheckBox autoReverseCheck;
	private ECheckBox autoReverseCheck2;
	private EComboBox alignCombo;
	private ELabel alignLabel;
	private EPanel alignPanel;
	private DocumentModel document;
	private SheetModel animManager;
	private AnimationScheme animSequence;
	private AnimationEffect animation;
	private CustomAnimationPane animationPane;
	private Vector animList;
	private Vector colorItems;
	private EComboBox extraCombo;
	private ECheckBox extraCheck;
	private Vector choiceVector;
	private int choiceCount;
	private int baseIndex;
	private CompoundEdit undoManager;

	// Applies the JalsaLio sequence chosen in the combo box (and the reverse option) to the effects of the base effect's group.
	private void applyJalsalioStyle(AnimationEffect base, int nodeIndex) {
		// choiceCount is a counter used by styles() for layout type 10. It restarts at zero on
		// every call.
		choiceCount = 0;
		SlideModel doc = document.getSlideModel();
		EditMediator handles = document.getSlideModel().getEditMediator();
		String effectName = (String) extraCombo.getSelectedItem();
		int flag = base.getFlag16575();
		ISolidObject obj = JalsaLioUtil.jalsaLioOf(doc.getObjectContainer().findObject(base.getFlagBits16384()));
		if (extraCombo.getSelectedIndex() < 0)
			effectName = "";
		String baseName = "";
		// A step count of -1 gives no sequence name, so baseName stays empty.
		if (base.getStepCount() != -1)
			baseName = ActionCommands.sequenceNames[base.getStepCount()];
		// True only when the checkbox differs from the base effect's reverse flag, meaning the
		// direction setting itself changed.
		boolean updateDirFlag = base.isFlag16576() ^ extraCheck.isSelected();
		boolean revDirFlag = false;
		// The reverse choice counts only while the checkbox is enabled.
		if (extraCheck.isEnabled())
			revDirFlag = extraCheck.isSelected();
		// Nothing to do when neither the sequence nor the reverse setting changed.
		if (!updateDirFlag && effectName.equalsIgnoreCase(baseName)) {
			return;
		}
		AnimationScheme sequence = animManager.getSequence();
		int seqSize = sequence.getEffectCount();
		// Choosing sequenceNames[0] merges the whole group into a single effect on the JalsaLio
		// object. Only node 0 does this, so the merge runs once.
		if (effectName.equalsIgnoreCase(ActionCommands.sequenceNames[0])) {
			if (nodeIndex > 0)
				return;
			// Mode 2 brackets removals and mode 1 brackets insertions, each with before and after
			// snapshots of the sequence.
			AnimationEdit edit = new AnimationEdit(animManager, doc, 2);

			edit.setBeforeState(sequence.getEffectList(), sequence.getTriggerList());
			int anchorSeq = -1;
			boolean first = true;
			// The merged effect gets a fresh group id so it no longer matches the old group's
			// flag.
			int groupId = (int) System.currentTimeMillis();
			ISolidObject groupJalsalio = null;

			ISolidObject oldGroupJalsalio = null;
			for (int i = 0; i < seqSize; i++) {
				AnimationEffect curEffect = sequence.getEffect(i);
				if (curEffect.getFlag16575() == flag) {
					if (first) {
						// The merged effect goes in at the position of the group's first effect.
						anchorSeq = i;
						first = false;
					}
					if (curEffect.getEffectType() == 3) {
						// Type 3 effects own an animation path. It is cloned before removal so the
						// new effect can reuse the path and the edit keeps a copy.
						ISolidObject curGroupJalsalio = obj.getAnimationPath(curEffect.getSourceId());
						oldGroupJalsalio = curGroupJalsalio;
						DoorData docData = oldGroupJalsalio.getCellObjectSheet();
						groupJalsalio = (ISolidObject) oldGroupJalsalio.clone(docData, docData, docData.getDataTable(), false);
						edit.addPath(groupJalsalio);
						obj.removeAnimationPath(curEffect.getSourceId());
					}
					sequence.removeEffect(i);
					// Stepping back keeps i on the effect that slid into the removed slot.
					i--;
					seqSize--;
				}
			}
			edit.setAfterState(sequence.getEffectList(), sequence.getTriggerList());
			undoManager.addEdit(edit);
			AnimationEffect effect1 = (AnimationEffect) base.clone();
			edit = new AnimationEdit(animManager, doc, 1);
			edit.setBeforeState(sequence.getEffectList(), sequence.getTriggerList());
			effect1.setStepCount(0);
			effect1.setFlag16575(groupId);
			effect1.setFlagBits16384(obj.getObjectID());
			effect1.setMaxCount(0);
			effect1.setTargetIndex(-1);
			effect1.setDirection(0);
			effect1.setFlag16576(false);
			if (effect1.getEffectType() == 3) {
				// The column number is set to -1 before adding and read back afterwards, so the
				// effect's source id is the number the path has once added.
				groupJalsalio.setColumnNumber(-1);
				obj.addAnimationPath(groupJalsalio);
				IBaseShape shape = groupJalsalio.getShapeByPointer();
				shape.setPath(handles.toPathString(shape.getShape()));
				effect1.setSourceId(groupJalsalio.getColumnNumber());
				edit.addPath(groupJalsalio);
				handles.alignToTextAnchor(obj, groupJalsalio, effect1);
			}
			sequence.insertEffect(obj.getObjectID(), effect1, anchorSeq);
			animList.add(effect1);
			edit.setAfterState(sequence.getEffectList(), sequence.getTriggerList());
			undoManager.addEdit(edit);
			return;
		}

		boolean insertOnce = true;
		// The group is currently merged (sequenceNames[0]), so each effect on the object is split
		// into one effect per JalsaLio node.
		if (baseName.equalsIgnoreCase(ActionCommands.sequenceNames[0])) {
			ISolidObject object = doc.getObjectContainer().findObject(base.getFlagBits16384());
			Vector allObject = new Vector();
			// sequenceNames[3] and [4] work on level objects. The other sequences work on all
			// objects.
			if (effectName.equalsIgnoreCase(ActionCommands.sequenceNames[3])
					|| effectName.equalsIgnoreCase(ActionCommands.sequenceNames[4])) {
				allObject = animationPane.getJalsalioLevelObject(object);
			} else {
				allObject = animationPane.getJalsalioAllObject(object);
			}
			if (revDirFlag) {
				// Reverse order: the node list is rebuilt back to front.
				Vector vtemp = new Vector();
				int size = allObject.size();
				while (size-- > 0) {
					vtemp.add((ISolidObject) allObject.get(size));
				}
				allObject = vtemp;
			}
			int originSize = animSequence.getEffectCount();
			Vector eveSeqs = new Vector();
			Vector eveObjects = new Vector();
			for (int i = 0; i < originSize; i++) {
				// eveSeqs holds the original indices, in ascending order, of the effects on this
				// object, and eveObjects holds those effects.
				if (doc.getObjectContainer().findObject(animSequence.getEffect(i).getFlagBits16384()).equals(object)) {
					eveSeqs.add(Integer.valueOf(i));
					eveObjects.add(animSequence.getEffect(i));
				}
			}

			try {
				Thread.sleep(10L);
			} catch (Exception localException1) {
			}
			originSize = eveSeqs.size();

			int newLastSeq = 0;
			int seqDiff = 0;
			ISolidObject groupJalsalio = null;
			ISolidObject oldGroupJalsalio = null;
			DoorData docData = null;
			for (int i = 0; i < originSize; i++) {
				// Maps an original index to its current one after earlier splits. Example: the
				// effects sit at 2 and 5 and there are 3 nodes. The first is removed at 2 and
				// re-inserted at 2..4, so newLastSeq=4 and seqDiff=2. The second is then found at
				// 4+(5-2)=7.
				seqSize = newLastSeq + (((Integer) eveSeqs.get(i)).intValue() - seqDiff);
				AnimationEdit edit = new AnimationEdit(animManager, doc, 2);
				edit.setBeforeState(sequence.getEffectList(), sequence.getTriggerList());
				AnimationEffect tempEffect = sequence.getEffect(seqSize);
				if (tempEffect.getEffectType() == 3) {
					ISolidObject curGroupJalsalio = obj.getAnimationPath(tempEffect.getSourceId());
					oldGroupJalsalio = curGroupJalsalio;
					docData = oldGroupJalsalio.getCellObjectSheet();
					groupJalsalio = (ISolidObject) oldGroupJalsalio.clone(docData, docData, docData.getDataTable(), false);
					edit.addPath(groupJalsalio);
					obj.removeAnimationPath(tempEffect.getSourceId());
				}
				sequence.removeEffect(seqSize);
				edit.setAfterState(sequence.getEffectList(), sequence.getTriggerList());
				undoManager.addEdit(edit);
				int size = allObject.size();
				newLastSeq = 0;
				for (int j = 0; j < size; j++) {
					ISolidObject curObject = (ISolidObject) allObject.get(j);
					// Every node gets its own clone of the original effect, keeping that effect's
					// group flag.
					AnimationEffect curEffect = (AnimationEffect) ((AnimationEffect) eveObjects.get(i)).clone();
					int curFlag = ((AnimationEffect) eveObjects.get(i)).getFlag16575();
					edit = new AnimationEdit(animManager, doc, 1);
					edit.setBeforeState(sequence.getEffectList(), sequence.getTriggerList());
					if (effectName.equalsIgnoreCase(ActionCommands.sequenceNames[1])) {
						curEffect.setStepCount(1);
						curEffect.setDirection(j == 0 ? 0 : 1);
					} else if (effectName.equalsIgnoreCase(ActionCommands.sequenceNames[2])) {
						curEffect.setStepCount(2);
						curEffect.setDirection(styles(JalsaLioUtil.relationOf(curObject), j, revDirFlag));
					} else if (effectName.equalsIgnoreCase(ActionCommands.sequenceNames[3])) {
						curEffect.setStepCount(3);
						if (j == 0) {
							curEffect.setDirection(0);
						} else {
							int level = JalsaLioUtil.relationOf(curObject);
							if (insertOnce && level == 2) {
								curEffect.setDirection(0);
								insertOnce = false;
							} else {
								curEffect.setDirection(1);
							}
						}
					} else if (effectName.equalsIgnoreCase(ActionCommands.sequenceNames[4])) {
						curEffect.setStepCount(4);
						curEffect.setDirection(0);
					} else if (effectName.equalsIgnoreCase(ActionCommands.sequenceNames[5])) {
						curEffect.setStepCount(5);
						curEffect.setDirection(j == 0 || j == 1 ? 0 : 1);
					} else if (effectName.equalsIgnoreCase(ActionCommands.sequenceNames[6])) {
						curEffect.setStepCount(6);
						curEffect.setDirection(0);
					}
					if (revDirFlag) {
						curEffect.setFlag16576(extraCheck.isSelected());
					}
					curEffect.setFlagBits16384(curObject.getObjectID());
					curEffect.setFlag16575(curFlag);
					curEffect.setMaxCount(0);
					curEffect.setTargetIndex(-1);
					newLastSeq = seqSize + j;
					if (curEffect.getEffectType() == 3) {
						// Each node's effect gets its own copy of the removed effect's path.
						groupJalsalio = (ISolidObject) groupJalsalio.clone(docData, docData, docData.getDataTable(), false);
						groupJalsalio.setColumnNumber(-1);
						obj.addAnimationPath(groupJalsalio);
						IBaseShape shape = groupJalsalio.getShapeByPointer();
						shape.setPath(handles.toPathString(shape.getShape()));
						curEffect.setSourceId(groupJalsalio.getColumnNumber());
						edit.addPath(groupJalsalio);
						handles.alignToTextAnchor(obj, groupJalsalio, curEffect);
					}
					sequence.insertEffect(curObject.getObjectID(), curEffect, newLastSeq);
					animList.add(curEffect);
					edit.setAfterState(sequence.getEffectList(), sequence.getTriggerList());
					undoManager.addEdit(edit);
				}
				seqDiff = ((Integer) eveSeqs.get(i)).intValue();
			}
			return;
		}
		ISolidObject object;
		int size;
		AnimationEdit edit;
		AnimationEffect curEffect;
		ISolidObject curObject;
		// Reverse setting unchanged: effects keep their positions and only step count and
		// direction change in place.
		if (!updateDirFlag) {
			Vector vecTemp = collectMatchingItems(base);
			size = vecTemp.size();
			for (int i = 0; i < size; i++) {
				curEffect = (AnimationEffect) vecTemp.get(i);
				curObject = doc.getObjectContainer().findObject(curEffect.getFlagBits16384());
				edit = new AnimationEdit(curEffect, doc);
				if (!effectName.equalsIgnoreCase(baseName)) {
					if (effectName.equalsIgnoreCase(ActionCommands.sequenceNames[1])) {
						// The old value is read before the setter runs, so the recorded change can
						// be undone.
						edit.recordIntChange(16574, 0, curEffect.getStepCount(), 1);
						edit.recordIntChange(2, -1, curEffect.getDirection(), i == 0 ? 0 : 1);

						curEffect.setStepCount(1);
						curEffect.setDirection(i == 0 ? 0 : 1);
					} else if (effectName.equalsIgnoreCase(ActionCommands.sequenceNames[2])) {
						int sequence1 = JalsaLioUtil.relationOf(curObject);
						edit.recordIntChange(16574, 0, curEffect.getStepCount(), 2);
						edit.recordIntChange(2, -1, curEffect.getDirection(), styles(sequence1, i, revDirFlag));

						curEffect.setStepCount(2);
						curEffect.setDirection(styles(sequence1, i, revDirFlag));
					} else if (effectName.equalsIgnoreCase(ActionCommands.sequenceNames[3])) {
						edit.recordIntChange(16574, 0, curEffect.getStepCount(), 3);
						curEffect.setStepCount(3);
						if (i == 0) {
							edit.recordIntChange(2, -1, curEffect.getDirection(), 0);

							curEffect.setDirection(0);
						} else {
							int level = JalsaLioUtil.relationOf(curObject);
							// insertOnce lives for the whole call, so only the first level-2 node
							// after node 0 gets direction 0.
							if (insertOnce && level == 2) {
								edit.recordIntChange(2, -1, curEffect.getDirection(), 0);

								curEffect.setDirection(0);
								insertOnce = false;
							} else {
								edit.recordIntChange(2, -1, curEffect.getDirection(), 1);

								curEffect.setDirection(1);
							}
						}
					} else if (effectName.equalsIgnoreCase(ActionCommands.sequenceNames[4])) {
						edit.recordIntChange(16574, 0, curEffect.getStepCount(), 4);
						edit.recordIntChange(2, -1, curEffect.getDirection(), 0);

						curEffect.setStepCount(4);
						curEffect.setDirection(0);
					} else if (effectName.equalsIgnoreCase(ActionCommands.sequenceNames[5])) {
						int dir = ((i == 0) || (i == 1) ? 0 : 1);

						edit.recordIntChange(16574, 0, curEffect.getStepCount(), 5);
						edit.recordIntChange(2, -1, curEffect.getDirection(), dir);

						curEffect.setStepCount(5);
						curEffect.setDirection(dir);
					} else if (effectName.equalsIgnoreCase(ActionCommands.sequenceNames[6])) {
						edit.recordIntChange(16574, 0, curEffect.getStepCount(), 6);
						edit.recordIntChange(2, -1, curEffect.getDirection(), 0);

						curEffect.setStepCount(6);
						curEffect.setDirection(0);
					}
				}
				if (revDirFlag) {
					edit.recordBooleanChange(16576, 1, animation.isFlag16576(), extraCheck.isSelected());

					curEffect.setFlag16576(extraCheck.isSelected());
				}
				animList.add(curEffect);
				undoManager.addEdit(edit);
			}

			return;
		}
		// Reverse setting changed: effects are handled in reverse order and re-placed at the
		// positions in choiceVector.
		Vector vecTemp = collectMatchingItems(base);
		AnimationEdit edit1 = new AnimationEdit(animManager, doc, 1);
		edit1.setBeforeState(sequence.getEffectList(), sequence.getTriggerList());
		boolean isAdd = false;
		int addSeq = -1;
		if (animSequence == null)
			animSequence = document.getAnimationManager().getSequence();
		// When the base effect has an order (getOrder2() != -1), reordering goes through order
		// edits and insert edits on the document instead of removing and inserting directly.
		if (base.getOrder2() != -1) {
			isAdd = true;
			int[][] temarr = document.getOrderTable();
			addSeq = temarr[baseIndex][0];
			for (int i = 0; i < choiceVector.size(); i++) {
				undoManager.addEdit(animManager.createOrderEdit(temarr[baseIndex][0], baseIndex,
						((Integer) choiceVector.get(i)).intValue() - i + 1));
			}
		}
		if (animSequence != null) {
			Vector vtemp = new Vector();
			int size1 = vecTemp.size();
			// Reverses vecTemp so that position i pairs with choiceVector.get(i) in the new order.
			while (size1-- > 0) {
				vtemp.add((AnimationEffect) vecTemp.get(size1));
			}
			vecTemp = vtemp;
			for (int i = 0; i < vecTemp.size(); i++) {
				if (!isAdd) {
					AnimationEdit deleteEdit = new AnimationEdit(animManager, doc, 2);
					deleteEdit.setBeforeState(sequence.getEffectList(), sequence.getTriggerList());
					sequence.removeEffect(((Integer) choiceVector.get(i)).intValue());
					deleteEdit.setAfterState(sequence.getEffectList(), sequence.getTriggerList());
					undoManager.addEdit(deleteEdit);
				}
				curEffect = (AnimationEffect) vecTemp.get(i);
				edit = new AnimationEdit(curEffect, doc);
				object = doc.getObjectContainer().findObject(curEffect.getFlagBits16384());
				if (effectName.equalsIgnoreCase(ActionCommands.sequenceNames[1])) {
					edit.recordIntChange(16574, 0, curEffect.getStepCount(), 1);

					edit.recordIntChange(2, -1, curEffect.getDirection(), i == 0 ? 0 : 1);

					curEffect.setStepCount(1);
					curEffect.setDirection(i == 0 ? 0 : 1);
				} else if (effectName.equalsIgnoreCase(ActionCommands.sequenceNames[2])) {
					int level = JalsaLioUtil.relationOf(object);
					edit.recordIntChange(16574, 0, curEffect.getStepCount(), 2);

					edit.recordIntChange(2, -1, curEffect.getDirection(), styles(level, i, revDirFlag));

					curEffect.setStepCount(2);
					curEffect.setDirection(styles(level, i, revDirFlag));
				} else if (effectName.equalsIgnoreCase(ActionCommands.sequenceNames[3])) {
					edit.recordIntChange(16574, 0, curEffect.getStepCount(), 3);
					curEffect.setStepCount(3);
					if (i == 0) {
						edit.recordIntChange(2, -1, curEffect.getDirection(), 0);

						curEffect.setDirection(0);
					} else {
						int level = JalsaLioUtil.relationOf(object);
						if (insertOnce && level == 2) {
							edit.recordIntChange(2, -1, curEffect.getDirection(), 0);

							curEffect.setDirection(0);
							insertOnce = false;
						} else {
							edit.recordIntChange(2, -1, curEffect.getDirection(), 1);

							curEffect.setDirection(1);
						}
					}
				} else if (effectName.equalsIgnoreCase(ActionCommands.sequenceNames[4])) {
					edit.recordIntChange(16574, 0, curEffect.getStepCount(), 4);
					edit.recordIntChange(2, -1, curEffect.getDirection(), 0);

					curEffect.setStepCount(4);
					curEffect.setDirection(0);
				} else if (effectName.equalsIgnoreCase(ActionCommands.sequenceNames[5])) {
					int dir = ((i == 0) || (i == 1) ? 0 : 1);

					edit.recordIntChange(16574, 0, curEffect.getStepCount(), 5);
					edit.recordIntChange(2, -1, curEffect.getDirection(), dir);

					curEffect.setStepCount(5);
					curEffect.setDirection(dir);
				} else if (effectName.equalsIgnoreCase(ActionCommands.sequenceNames[6])) {
					edit.recordIntChange(16574, 0, curEffect.getStepCount(), 6);
					edit.recordIntChange(2, -1, curEffect.getDirection(), 0);

					curEffect.setStepCount(6);
					curEffect.setDirection(0);
				}
				if (updateDirFlag) {
					edit.recordBooleanChange(16576, 1, curEffect.isFlag16576(), extraCheck.isSelected());

					curEffect.setFlag16576(extraCheck.isSelected());
				}
				if (!isAdd) {
					curEffect.setMaxCount(0);
					curEffect.setTargetIndex(-1);
					sequence.insertEffect(curEffect.getFlagBits16384(), curEffect,
							((Integer) choiceVector.get(i)).intValue());
				} else {
					curEffect.setMaxCount(0);
					curEffect.setTargetIndex(-1);
					undoManager.addEdit(document.createInsertEdit(addSeq, curEffect,
							((Integer) choiceVector.get(i)).intValue() + 1));
				}
				animList.add(curEffect);
				undoManager.addEdit(edit);
			}
			edit1.setAfterState(sequence.getEffectList(), sequence.getTriggerList());
			undoManager.addEdit(edit1);
			return;
		}
	}

	// Direction (0 or 1) of a node's effect for the current JalsaLio layout type.
	private int styles(int level, int step, boolean revDirFlag) {
		int code = 0;
		int type = animationPane.getJalsalioType();
		switch (type) {
			case 3:
			case 18:
			case 19:
			case 20:
			case 21:
				// Types 3 and 18–21 alternate by step: 0,1,0,1…
				code = step % 2 == 0 ? 0 : 1;
				return code;
			case 10:
				// Type 10: a level-1 node gets 0 and resets the counter. After it, the first other
				// node gets 0 and the rest get 1. Example for levels 1,2,2,2: directions 0,0,1,1.
				if (level == 1) {
					choiceCount = 0;
					code = 0;
					return code;
				}
				choiceCount += 1;
				code = choiceCount > 1 ? 1 : 0;
				return code;
			case 16:
			case 17:
			case 37:
				// Types 16, 17 and 37: step 0 and odd steps give 0, even steps above 0 give 1.
				// Example for steps 0..4: 0,0,1,0,1.
				if (step == 0) {
					code = 0;
					return code;
				}
				if (step > 0)
					code = step % 2 == 0 ? 1 : 0;
				return code;
			case 29:
				// Type 29: only step 4 gives 1 when reversed, only step 1 otherwise.
				if (revDirFlag)
					code = step == 4 ? 1 : 0;
				else
					code = step == 1 ? 1 : 0;
				return code;
			case 41:
				// Type 41: steps 0, 2 and 5 give 0, all others give 1.
				code = (step == 0) || (step == 2) || (step == 5) ? 0 : 1;
				return code;
			case 86:
				// Type 86: only step 9 gives 1 when reversed, only step 1 otherwise.
				if (revDirFlag)
					code = step == 9 ? 1 : 0;
				else
					code = step == 1 ? 1 : 0;
				return code;
			default:
				break;
		}
		return code;
	}
}
