package emo.page.taskpane;

import game.commonkit.ColorTable;
import emo.ebeans.taskpane.ETPAnimationList;
import emo.ebeans.taskpane.ICellRenderer;
import emo.ebeans.taskpane.ITaskPanel;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.graphics.ShapeChangeListener;
import app.event.model.change.ModelChangeEvent;
import app.event.model.change.ModelChangeListener;
import app.event.model.change.ShapeEditEvent;
import app.command2.AnimationEdit;
import app.imagecache.DocumentModel;
import animation.effect.AnimationEffect;
import app.show.model.listener.ShapeEditListener;
import app.slide.layout.AnimationItemList;
import app.slide.layout.AnimationScheme;
import app.show.model.slide.Slide;
import app.animation.effect.EffectOptionsMenu;
import app.show.text.ParagraphTexts;
import app.transition.AnimationUtils;
import app.slide.view.EditMediator;
import app.slide.view.SlideEditorPanel;
import app.shape.JalsaLioShape;
import app.layout4.JalsaLioUtil;
import app.text.TextShapes;
import app.undo.edit.EditGroup;

import java.awt.Color;
import java.awt.event.ActionListener;
import java.awt.event.FocusListener;
import java.awt.event.KeyListener;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Vector;
import javax.swing.JPanel;

public final class CustomAnimationPane extends JPanel implements ActionListener, FocusListener, ICellRenderer, ITaskPanel, KeyListener, ModelChangeListener, ShapeEditListener, ShapeChangeListener, MouseMotionListener, MouseListener {

	private ETPAnimationList list;
	private DocumentModel model;
	private AnimationItemList animationList;
	private AnimationScheme item;
	private int animationType = -1;
	private int effectIndex = -1;
	public static int[][] stressState;

	public SlideEditorPanel view;
	private int[][] springList;
	private ColorComboBox colorCombo;
	private Color[] colors;

	private void setSpringList() {
		// The tip list gathers the tips made while building one trigger group; it is cleared
		// before use and after each group.
		triggerTipList.clear();
		Slide slide = model.getSlide();
		if (slide != null) {
			animationList = slide.getAnimationList();
			springList = animationList.getTriggerList();
			int triggerCount = animationList.getTriggerCount();
			int[] effectCounts = new int[triggerCount];
			for (int i = 0; i < triggerCount; i++) {
				String title = "触发器:";
				effectCounts[i] = animationList.getTriggerEffectCount(i);
				if (effectCounts[i] != 0) {
					AnimationCell[] cells = new AnimationCell[effectCounts[i]];
					String triggerName = model.getSlide().getObjectName(springList[i][0]);
					String triggerText = animationList.getText(model.getSlide().getObjectById(springList[i][0]));
					String caption;
					if (triggerText != null) {
						// Text that is only whitespace and begins with a line break counts as
						// empty, so only the object name is shown.
						if (triggerText.trim().length() == 0 && triggerText.length() != 0
								&& (triggerText.charAt(0) == '\r' || triggerText.charAt(0) == '\n')) {
							caption = triggerName;
						} else {
							caption = triggerName.concat(" :  ").concat(triggerText);
						}
					} else {
						caption = triggerName;
					}
					if (caption != null) {
						String groupTitle = title.concat(" ").concat(caption);
						for (int j = 0; j < effectCounts[i]; j++) {
							AnimationEffect effect = animationList.getTriggerEffect(i, j);
							if (effect != null) {
								// Paragraph text is used unless the effect covers the whole object
								// (paragraph index -1) and either has a nonzero max count or
								// animates the background.
								boolean useText = !(effect.getParagraphIndex() <= -1
										&& (effect.getMaxCount() != 0 || effect.isAnimateBackground()));
								String text = animationList.getText(model.getSlide().getObjectById(effect.getOrder2()));
								if (text != null) {
									if (text.trim().length() == 0 && text.length() != 0
											&& (text.charAt(0) == '\r' || text.charAt(0) == '\n')) {
										useText = false;
									}
								} else {
									useText = false;
								}
								String objectName = useText ? "" : model.getSlide().getObjectName(effect.getOrder2());
								if (objectName != null) {
									if (useText) {
										int paragraph = effect.getParagraphIndex();
										if (paragraph > -1) {
											text = ParagraphTexts.getParagraphText(model.getSlide().getObjectById(effect.getOrder2()), paragraph);
										}
									}
									cells[j] = getAnimationComp(effect, j + 1, objectName, text, true);
								}
							}
						}
						int size = triggerTipList.size();
						Object[] tips = new Object[size];
						for (int k = 0; k < size; k++) {
							tips[k] = triggerTipList.get(k);
						}
						// Trigger groups start at 1 in the list, as group 0 holds the main
						// sequence; tips are passed only when every effect in the group added one.
						list.modifyGroup(i + 1, groupTitle, effectCounts[i], cells, effectCounts[i] == size ? tips : null);
						triggerTipList.clear();
					}
				}
			}
		}
	}

	public void openPathDialog() {
		openOptionDialog(0);
	}

	private OptionDialog optionDlg;
	private int jalsalioType;

	public void openOptionDialog(int paneType) {
		int[] selections = list.getSelectedIndex();

		if (selections == null)
			return;

		if (selections.length == 1) {
			int objectID = -1;
			int shapeType = -1;
			String objectName;
			ISolidObject soldierObj = null;
			// indices above 65535 hold the trigger group in the high 16 bits and the effect in the low 16 bits
			if (selections[0] > 65535) {
				// Selection indices above 65535 pack a trigger entry: group is the high 16 bits
				// minus one, so 131075 gives group 1 and child 3.
				int group = selections[0] / 65536 - 1;
				// The cast to short keeps the low 16 bits as the effect index within the trigger
				// group; values of 32768 or more in those bits come out negative.
				short child = (short) selections[0];

				AnimationEffect item1 = animationList.getTriggerEffect(group, child);
				objectID = item1.getOrder2();
				objectName = AnimationUtils.getAnimationName(item1);
				soldierObj = model.getSlide().getObjectById(objectID);
				if (soldierObj == null)
					return;
				String content = animationList.getText(soldierObj);
				int type = 0;
				if (content != null && !soldierObj.isPGFreeTable() && soldierObj.getObjectType() != 13)
					type = item1.getMaxCount() == -1 ? 0 : 1;
				if (item1.getEffectType() == 4) {
					shapeType = soldierObj.getObjectType();
					if (shapeType == 5) {
						type = 2;
						objectName += " " + "声音";
					} else if (shapeType == 6) {
						type = 3;
						objectName += " " + "影片";
					} else if (shapeType == 12) {
						type = 4;
						objectName += " " + "CD 乐曲";
					}
				}

				if (soldierObj.isJalsaLio()) {
					type = 0;
					if (soldierObj.isJalsaLio()) {
						type = 0;
						JalsaLioShape jalsaLio = JalsaLioUtil.getJalsaLioRoot(soldierObj);
						if (jalsaLio != null)
							jalsalioType = jalsaLio.getJalsaLio_Type();
						else
							jalsalioType = soldierObj.getJalsaLio_Type();
					}
				}

				optionDlg = new OptionDialog(model.getSlide(), objectID, group, child, view.getApp().getFrame(), true, objectName, type, paneType, item1.getEffectType() == 3,
						soldierObj.isJalsaLio(), this);
				optionDlg.show();
			} else {
				// Indices up to 65535 address the main sequence directly; this reads the cached
				// item, which openEffectPanel refreshes from the main sequence first.
				int effectIndex = selections[0];

				// getEffect runs before the bounds check below, so an out-of-range index reaches
				// getEffect before this method returns.
				AnimationEffect item1 = item.getEffect(effectIndex);
				if (effectIndex >= item.getEffectCount())
					return;
				soldierObj = model.getSlide().getObjectById(item.getObjectId(effectIndex));

				if (soldierObj == null)
					return;

				String content = animationList.getText(soldierObj);
				int type = 0;
				if (content != null && !soldierObj.isPGFreeTable() && soldierObj.getObjectType() != 13 && (TextShapes.isTextShape(soldierObj) || soldierObj.getObjectType() != 1)) {
					type = item1.getMaxCount() == -1 ? 0 : 1;
				}
				objectName = getAnimationName(effectIndex);
				if (item1.getEffectType() == 4) {
					shapeType = soldierObj.getObjectType();
					if (shapeType == 5) {
						type = 2;
						objectName += " " + "声音";
					} else if (shapeType == 6) {
						type = 3;
						objectName += " " + "影片";
					} else if (shapeType == 12) {
						type = 4;
						objectName += " " + "CD 乐曲";
					}
				}
				if (soldierObj.isJalsaLio()) {
					type = 0;
					if (soldierObj.isJalsaLio()) {
						type = 0;
						JalsaLioShape jalsaLio = JalsaLioUtil.getJalsaLioRoot(soldierObj);
						if (jalsaLio != null)
							jalsalioType = jalsaLio.getJalsaLio_Type();
						else
							jalsalioType = soldierObj.getJalsaLio_Type();
					}
				}

				optionDlg = new OptionDialog(model.getSlide(), 0, effectIndex, view.getApp().getFrame(), true, objectName, type, paneType, item1.getEffectType() == 3, soldierObj.isJalsaLio(), this);
				optionDlg.show();
			}
		} else {

			AnimationEffect[] effects = new AnimationEffect[selections.length];
			for (int i = 0; i < effects.length; i++) {
				effects[i] = getSelectedAnimation(selections[i]);
			}

			optionDlg = new OptionDialog(view.getApp().getFrame(), true, model.getSlide(), effects, mediator.getEffectSettings(effects), paneType, selections, this);
			optionDlg.show();
		}
	}

	public void openEffectPanel(EffectOptionsMenu effectPanel) {
		int[] selections = list.getSelectedIndex();

		if (selections == null || model == null) {
			effectPanel.showNoneMenu();
			return;
		}

		if (selections.length == 1) {
			int objectID = -1;
			int shapeType = -1;
			String objectName;
			ISolidObject soldierObj = null;
			if (selections[0] > 65535) {
				int group = selections[0] / 65536 - 1;
				short child = (short) selections[0];

				AnimationEffect item1 = animationList.getTriggerEffect(group, child);
				objectID = item1.getOrder2();
				objectName = AnimationUtils.getAnimationName(item1);
				soldierObj = model.getSlide().getObjectById(objectID);
				if (soldierObj == null)
					return;
				String content = animationList.getText(soldierObj);
				int type = 0;
				if (content != null && !soldierObj.isPGFreeTable() && soldierObj.getObjectType() != 13)
					type = item1.getMaxCount() == -1 ? 0 : 1;
				if (item1.getEffectType() == 4) {
					shapeType = soldierObj.getObjectType();
					if (shapeType == 5) {
						type = 2;
						objectName += " " + "声音";
					} else if (shapeType == 6) {
						type = 3;
						objectName += " " + "影片";
					} else if (shapeType == 12) {
						type = 4;
						objectName += " " + "CD 乐曲";
					}
				}

				if (soldierObj.isJalsaLio()) {
					type = 0;
					if (soldierObj.isJalsaLio()) {
						type = 0;
						JalsaLioShape jalsaLio = JalsaLioUtil.getJalsaLioRoot(soldierObj);
						if (jalsaLio != null)
							jalsalioType = jalsaLio.getJalsaLio_Type();
						else
							jalsalioType = soldierObj.getJalsaLio_Type();
					}
				}

				effectPanel.showForTrigger(model.getSlide(), objectID, group, child, view.getApp().getFrame(), true, objectName, type, item1.getEffectType() == 3, soldierObj.isJalsaLio(), this);

			} else {
				int effectIndex = selections[0];

				// Refresh the cached main sequence so later calls that read item see the current
				// slide's list.
				item = animationList.getMainSequence();
				AnimationEffect item1 = item.getEffect(effectIndex);
				if (effectIndex >= item.getEffectCount())
					return;
				soldierObj = model.getSlide().getObjectById(item.getObjectId(effectIndex));

				if (soldierObj == null)
					return;

				String content = animationList.getText(soldierObj);
				int type = 0;
				// Type 7 objects whose only text is a lone carriage return are treated as having
				// no text, so they get type 0 like untexted shapes.
				if (content != null && !(content != null && content.equals("\r") && soldierObj.getObjectType() == 7) && !soldierObj.isPGFreeTable() && soldierObj.getObjectType() != 13) {
					type = item1.getMaxCount() == -1 ? 0 : 1;
				}
				objectName = getAnimationName(effectIndex);
				if (item1.getEffectType() == 4) {
					shapeType = soldierObj.getObjectType();
					if (shapeType == 5) {
						type = 2;
						objectName += " " + "声音";
					} else if (shapeType == 6) {
						type = 3;
						objectName += " " + "影片";
					} else if (shapeType == 12) {
						type = 4;
						objectName += " " + "CD 乐曲";
					}
				}
				if (soldierObj.isJalsaLio()) {
					type = 0;
					if (soldierObj.isJalsaLio()) {
						type = 0;
						JalsaLioShape jalsaLio = JalsaLioUtil.getJalsaLioRoot(soldierObj);
						if (jalsaLio != null)
							jalsalioType = jalsaLio.getJalsaLio_Type();
						else
							jalsalioType = soldierObj.getJalsaLio_Type();
					}
				}

				effectPanel.showForEffect(model.getSlide(), 0, effectIndex, view.getApp().getFrame(), true, objectName, type, item1.getEffectType() == 3, soldierObj.isJalsaLio(), this);
			}
		} else {

			AnimationEffect[] effects = new AnimationEffect[selections.length];

			// Stays true only when every non-null selected effect has effect type 3; null entries
			// leave it unchanged, and an all-null selection keeps it true.
			boolean onlySound = true;
			for (int i = 0; i < effects.length; i++) {
				effects[i] = getSelectedAnimation(selections[i]);
				if (effects[i] != null) {
					if (effects[i].getEffectType() != 3)
						onlySound = false;
				}
			}

			effectPanel.showForSelection(view.getApp().getFrame(), true, model.getSlide(), effects, mediator.getEffectSettings(effects), selections, this, onlySound);
		}
	}

	private int colorIndex = -1;
	private Color color;
	private EditMediator mediator;

	private ArrayList triggerTipList;

	private void setColorCombo() {
		// Applies only when animation type is 1 and the current effect's stress state flag is 1.
		if (animationType == 1 && stressState[effectIndex][0] == 1 && colorCombo != null) {
			// Indices 0 to 11 use the local palette, 64 and above come from the shared color
			// table, and -1 keeps the combo's current color; other values change nothing.
			if (colorIndex >= 0 && colorIndex <= 11) {
				color = colors[colorIndex];
			} else if (colorIndex >= 64) {
				color = ColorTable.getColor(colorIndex);
			} else if (colorIndex == -1) {
				color = colorCombo.getSelectedColor();
			}
			if (color != null) {
				colorCombo.setSelectedColor(color);
			}
		}
	}

	public EditGroup refreshComp(int index, boolean update) {
		for (int i = 0; i < animationList.getSequenceCount(); i++) {
			AnimationScheme scheme = animationList.getSequence(i);
			for (int j = 0; j < scheme.getEffectCount(); j++) {
				AnimationEffect effect = scheme.getEffect(j);
				// Each main-list reset uses the effect count of the cached item, not of the scheme
				// being walked.
				if (i > 0 && effect.getStartType() == 0 && j > 0) {
					resetList(item.getEffectCount());
				}
			}
		}
		return null;
	}

	@Override
	public void modelChanged(ModelChangeEvent event) {
		int type = event.getType();
		if (type == 115) {
			setSelectedState();
			if (animationList != null) {
				resetList(item.getEffectCount());
			}
		} else if (type != 116 && type != 117 && type != 118 || animationList == null) {
			setSlideList();
		} else {
			resetList(item.getEffectCount());
		}
	}

	@Override
	public void shapesEdited(ShapeEditEvent event) {
		int type = event.getType();
		ISolidObject[] objects = event.getObjects();
		EditGroup edit = event.getEdit();
		if (type != 201 && type != 203) {
			// Only JalsaLio edits of types 204 and 205 rebuild animations; objects[0] must be the
			// JalsaLio part.
			if ((type == 205 || type == 204) && objects != null && objects[0].isJalsaLio() && animationList != null) {
				updateJalsalioAnimationInfo(objects, type, edit);
			}
		} else if (animationList != null) {
			resetList(item.getEffectCount());
		}
	}

	private void updateJalsalioAnimationInfo(ISolidObject[] objects, int type, EditGroup edit) {
		if (edit == null) {
			return;
		}
		Vector nodes = new Vector<>();
		ISolidObject jalsaLio = JalsaLioUtil.getJalsaLioRoot(objects[0]);
		if (jalsaLio != null) {
			nodes = getJalsalioAllObject(jalsaLio);
			if (nodes.size() == 0) {
				return;
			}
		}
		// jalsaLio is read here without a null check; the null case above only skips collecting
		// the nodes.
		int jalsaLioType = jalsaLio.getJalsaLio_Type();
		int size = nodes.size();
		AnimationScheme scheme = animationList.getMainSequence();
		AnimationEdit mainEdit = new AnimationEdit(animationList, model, 2);
		mainEdit.recordBefore(scheme.getEffectArray(), scheme.getObjectIdArray());
		ISolidObject[] nodeObjects = new ISolidObject[size];
		for (int i = 0; i < size; i++) {
			nodeObjects[i] = (ISolidObject) nodes.get(i);
		}
		// objects[0] is the JalsaLio part; the remaining objects are the ones whose existing
		// animations are looked up.
		ISolidObject[] otherObjects = new ISolidObject[objects.length - 1];
		System.arraycopy(objects, 1, otherObjects, 0, objects.length - 1);
		Vector indices = mediator.getAnimationIndices(otherObjects, animationList);
		Vector firstEffects = new Vector<>();
		if (indices != null) {
			int count = indices.size();
			AnimationEffect[] effects = new AnimationEffect[count];
			for (int i = 0; i < count; i++) {
				effects[i] = getSelectedAnimation((Integer) indices.get(i));
			}
			// keep only the first effect of each batch
			for (int i = 0; i < count; i++) {
				// Effects of one batch are expected next to each other, so comparing neighbours
				// finds each batch's first effect.
				if (i == 0 || i > 0 && effects[i].getBatchId() != effects[i - 1].getBatchId()) {
					firstEffects.add(effects[i]);
				}
			}
		}
		if (firstEffects.size() <= 0) {
			return;
		}
		int insertIndex = 0;
		int effectCount = scheme.getEffectCount();
		for (int i = 0; i < effectCount; i++) {
			// The test is true for every non-null effect, so this removes every effect of the main
			// sequence; insertIndex keeps the first removal position, which is 0 when effect 0 is
			// removed.
			if (scheme.getEffect(i) != null && 0 < objects.length) {
				scheme.removeEffect(i);
				if (insertIndex == 0) {
					insertIndex = i;
				}
				// Step back after a removal because the following effects shift down by one index.
				i--;
				effectCount--;
			}
		}
		int triggerCount = animationList.getTriggerCount();
		int[] triggerEffectCounts = new int[triggerCount];
		Hashtable triggerIds = new Hashtable<>();
		for (int i = 0; i < triggerCount; i++) {
			triggerEffectCounts[i] = animationList.getTriggerEffectCount(i);
			if (triggerEffectCounts[i] != 0) {
				// Walk each trigger's effects from last to first so a removal does not shift the
				// indices still to be visited.
				for (int j = triggerEffectCounts[i] - 1; j >= 0; j--) {
					AnimationEffect effect = animationList.getTriggerEffect(i, j);
					int shapeId = effect.getShapeId();
					int batchId = effect.getBatchId();
					// Remember the trigger shape that owns each batch, before any of its effects
					// are removed, so rebuilt copies can rejoin that trigger.
					if (!triggerIds.containsKey(batchId)) {
						triggerIds.put(batchId, animationList.getTriggerList()[i][0]);
					}
					for (int k = 0; k < objects.length; k++) {
						if (objects[k].getObjectID() == shapeId) {
							// removeTriggerEffect is given j + 1, an index one higher than the
							// loop's j.
							edit.addEdit(animationList.removeTriggerEffect(animationList.getTriggerList()[i][0], i, j + 1));
						}
					}
				}
			}
		}
		Vector allNodes = getJalsalioAllObject(jalsaLio);
		Vector ordered = new Vector<>();
		Vector deferred = new Vector<>();
		// Sequence mode 0 animates the JalsaLio as a single object, so the node list becomes just
		// the root.
		if (((AnimationEffect) firstEffects.get(0)).getSequenceMode() == 0) {
			ordered.add(jalsaLio);
			allNodes = ordered;
		}
		int nodeCount = allNodes != null ? allNodes.size() : 0;
		// Batches are rebuilt last to first, and each one inserts its nodes from insertIndex, so
		// the first batch ends up in front.
		for (int i = firstEffects.size() - 1; i >= 0; i--) {
			AnimationEffect effect = (AnimationEffect) firstEffects.get(i);
			boolean inTrigger = effect.getOrder2() != -1;
			int triggerId = -1;
			if (inTrigger) {
				triggerId = (Integer) triggerIds.get(effect.getBatchId());
			}
			// the batch id is taken from the clock, so batches must be apart in time
			try {
				Thread.sleep(10L);
			} catch (Exception e) {}
			// Batch ids are the low 32 bits of the clock in milliseconds; the 10 ms sleep above
			// makes each batch made in this loop get a distinct id.
			int batchId = (int) System.currentTimeMillis();
			boolean reverse = effect.isReverseOrder();
			// Reversed order is only rebuilt node by node; mode 0 keeps the single root. Each
			// layout type has its own reversed order below.
			if (reverse && effect.getSequenceMode() != 0) {
				switch (jalsaLioType) {
				case 74:
				case 75:
				case 76:
				case 77:
				case 79:
				case 80: {
					// These layouts reverse every node except the last, which still plays at the
					// end: for 4 nodes the order is 2, 1, 0, 3.
					for (int k = nodeCount - 2; k >= 0; k--) {
						ordered.add((ISolidObject) allNodes.get(k));
					}
					ordered.add((ISolidObject) allNodes.get(nodeCount - 1));
					break;
				}
				case 82: {
					// Type 82 reverses the middle nodes, then plays the last node and finally node
					// 0: for 5 nodes the order is 3, 2, 1, 4, 0.
					for (int k = nodeCount - 2; k > 0; k--) {
						ordered.add((ISolidObject) allNodes.get(k));
					}
					ordered.add((ISolidObject) allNodes.get(nodeCount - 1));
					ordered.add((ISolidObject) allNodes.get(0));
					break;
				}
				case 83:
				case 84:
				case 87:
				case 88:
				case 94:
				case 95:
				case 96:
				case 107:
					// Every second node counting back from the last goes first, then the rest: for
					// 5 nodes the order is 4, 2, 0, 3, 1.
					for (int k = nodeCount - 1; k >= 0; k -= 2) {
						ordered.add((ISolidObject) allNodes.get(k));
					}
					for (int k = nodeCount - 2; k > 0; k -= 2) {
						ordered.add((ISolidObject) allNodes.get(k));
					}
					break;
				case 89:
				case 90:
				case 91:
				case 92:
				case 93:
				case 97:
					for (int k = nodeCount - 1; k >= 0; k--) {
						ISolidObject node = (ISolidObject) allNodes.get(k);
						// Nodes of node type 8 are held back and appended after all other nodes,
						// still in reverse order.
						if (node.getJalsaLio_NodeType() != 8) {
							ordered.add(node);
						} else {
							deferred.add(node);
						}
					}
					if (deferred != null) {
						ordered.addAll(deferred);
					}
					break;
				case 108: {
					for (int k = nodeCount - 1; k > 0; k--) {
						// Positions where (k + 1) is a multiple of 3 are deferred and played after
						// the others, and node 0 always plays last: for 6 nodes the order is 4, 3,
						// 1, 5, 2, 0.
						if ((k + 1) % 3 == 0) {
							deferred.add((ISolidObject) allNodes.get(k));
						} else {
							ordered.add((ISolidObject) allNodes.get(k));
						}
					}
					ordered.addAll(deferred);
					ordered.add((ISolidObject) allNodes.get(0));
					break;
				}
				default:
					for (int k = nodeCount - 1; k >= 0; k--) {
						ordered.add((ISolidObject) allNodes.get(k));
					}
					break;
				}
				// ordered already holds the root when mode is 0, but this branch only runs for
				// other modes, where ordered started empty for the first batch.
				allNodes = ordered;
				nodeCount = allNodes != null ? allNodes.size() : 0;
			}
			for (int k = 0; k < nodeCount; k++) {
				ISolidObject node = (ISolidObject) allNodes.get(k);
				AnimationEffect copy = (AnimationEffect) effect.clone();
				AnimationEdit nodeEdit = new AnimationEdit(animationList, model, 1);
				// For type 204 each per-node edit records the main sequence state before its
				// insert.
				if (type == 204) {
					nodeEdit.recordBefore(scheme.getEffectArray(), scheme.getObjectIdArray());
				}
				if (effect.getSequenceMode() == 1) {
					copy.setSequenceMode(1);
					// In mode 1 the first node starts with start type 0 and every later node gets
					// start type 1.
					copy.setStartType(k == 0 ? 0 : 1);
				} else if (effect.getSequenceMode() == 2) {
					copy.setSequenceMode(2);
					int nodeType = node.getJalsaLio_NodeType();
					// dealSpecial runs before getJalsalioOneByOne for mode 2, with the same node
					// position, count and direction.
					dealSpecial(k, jalsaLioType, nodeCount, nodeType, reverse);
					copy.setStartType(getJalsalioOneByOne(copy, jalsaLioType, nodeType, k, reverse, nodeCount));
				}
				copy.setShapeId(node.getObjectID());
				copy.setBatchId(batchId);
				// The copy targets one node, so paragraph data from the source effect is cleared.
				copy.setMaxCount(0);
				copy.setParagraphIndex(-1);
				copy.setReverseOrder(reverse);
				if (inTrigger) {
					// If the original trigger shape no longer exists, the effect is attached to a
					// trigger on the node's JalsaLio root instead.
					if (model.getSlide().getObjectById(triggerId) != null) {
						copy.setOrder2(node.getObjectID());
						edit.addEdit(animationList.addTriggerEffect(triggerId, copy));
					} else {
						JalsaLioShape root = JalsaLioUtil.getJalsaLioRoot(node);
						copy.setOrder2(node.getObjectID());
						edit.addEdit(animationList.addTriggerEffect(root.getObjectID(), copy));
					}
				} else {
					scheme.insertEffect(node.getObjectID(), copy, k + insertIndex);
				}
			}
		}
		// mainEdit spans the whole rebuild: the before state is taken ahead of any removal and the
		// after state once all batches are inserted.
		mainEdit.recordAfter(scheme.getEffectArray(), scheme.getObjectIdArray());
		edit.addEdit(mainEdit);
		resetList(animationList.getMainSequence().getEffectCount());
		setSelectedState();
		if (model.getEditView() != null && model.getEditView().getSelectedObjects() != null) {
			updatePane();
		}
		// Type 116 is one of the types modelChanged answers by resetting the list instead of
		// rebuilding the slide list.
		ModelChangeEvent changeEvent = new ModelChangeEvent(model, 116);
		model.fireEvent(changeEvent);
	}
}
