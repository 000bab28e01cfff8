package emo.page.taskpane;

import game.commonkit.ColorUtil;
import emo.ebeans.taskpane.ETPAnimationList;
import emo.ebeans.taskpane.ETPComboBox;
import emo.ebeans.taskpane.ICellRenderer;
import emo.ebeans.taskpane.ITaskPanel;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.graphics.ShapeChangeListener;

import app.common.undo.EditGroup;
import app.resource.bundle.animation.AnimationText;
import app.imagecache.DocumentModel;
import app.slide.model.PlaceholderTypes;
import animation.effect.AnimationEffect;
import app.slide.model.listener.AnimationListener;
import app.slide.layout.AnimationItemList;
import app.slide.layout.AnimationScheme;
import app.command2.AnimationEdit;
import app.slide.view.EditMediator;
import app.slide.view.SelectionHelper;
import app.slide.view.SlideEditorPanel;
import app.ui.pane.listener.PaneListener;
import java.awt.event.ActionListener;
import java.awt.event.FocusListener;
import java.awt.event.KeyListener;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JPanel;

public final class CustomAnimationPane extends JPanel implements
		ActionListener, FocusListener, ICellRenderer, ITaskPanel, KeyListener,
		PaneListener, AnimationListener, ShapeChangeListener,
		MouseMotionListener, MouseListener {

	private ETPAnimationList list;
	private ImageIcon mouseIcon;
	private ImageIcon timeIcon;
	private ETPComboBox attributeCombo;
	private DocumentModel model;
	private AnimationItemList animationList;
	private Vector listVector;
	private AnimationScheme item;

	public static int[][] enterState;
	public static int[][] stressState;
	public static int[][] exitState;

	private int animationType = -1;
	private int effectIndex = -1;

	public int isSelected;
	public SlideEditorPanel view;
	private int[] selectState;
	public String[] fontNames;
	private ActionTarget colorCombo;
	private int colorIndex = -1;
	private boolean isColorShow;
	private boolean[] fontStyle = new boolean[3];
	public int value;
	private EditMediator mediator;
	private boolean notEditPath;

	private float emphCustomScaleSize;

	/**
	 * 根据属性下拉框设置动画属性，changeSource 为 1 时重新填充下拉框，为 0 时应用所选属性
	 */
	private void setAttributeComboData(int changeSource, Vector vector) {
		if (!attributeCombo.isEnabled()) {
			return;
		}
		int[] selectedIndex = list.getSelectedIndex();
		if (selectedIndex == null) {
			return;
		}
		int length = selectedIndex.length;
		AnimationEffect selectedAnimation = getSelectedAnimation(selectedIndex[0]);
		if (selectedAnimation == null) {
			return;
		}
		animationType = selectedAnimation.getEffectType();
		effectIndex = selectedAnimation.getEffectId();
		if (changeSource == 1) {
			attributeCombo.removeAll();
			attributeCombo.setPopup(true);
			attributeCombo.setRenderer(null);
			switch (animationType) {
			case 0:
				setAttributeCombo(attributeCombo, enterState[effectIndex][1], enterState[effectIndex][2],
						AnimationText.ENTRANCE_OPTIONS[effectIndex]);
				break;
			case 1:
				switch (stressState[effectIndex][0]) {
				case 0:
					if (effectIndex == 0) {
						// The combo cannot show -1, so a stress option of -1 is shown as item 4
						// and the scale size is kept in emphCustomScaleSize to be written back
						// when item 4 is applied.
						isSelected = selectState[0] = selectedAnimation.getStressOption();
						if (selectedAnimation.getStressOption() == -1) {
							selectState[0] = 4;
							isSelected = 4;
							emphCustomScaleSize = selectedAnimation.getScaleSize();
						}
						// selectState[1] holds the direction shifted up by 5; every apply path
						// subtracts 5 again, e.g. a stored direction of 2 is kept as 7 and written
						// back as 2.
						selectState[1] = selectedAnimation.getStressDirection() + 5;
					} else if (effectIndex != 3 && effectIndex != 7) {
						if (effectIndex == 8) {
							isSelected = selectState[0] = selectedAnimation.getStressOption();
							if (selectedAnimation.getStressOption() == -1) {
								selectState[0] = 4;
								isSelected = 4;
								emphCustomScaleSize = selectedAnimation.getScaleSize();
							}
							selectState[1] = selectedAnimation.getTurnDirection() + 5;
						}
					} else {
						isSelected = selectedAnimation.getStressOption();
					}
					if (effectIndex != 6) {
						attributeCombo.setSelectedItem(isSelected);
					}
					if (stressState[effectIndex][3] == -1) {
						if (effectIndex == 6) {
							setFontAttriCombo(attributeCombo, stressState[effectIndex][1],
									stressState[effectIndex][2], AnimationText.EMPHASIS_OPTIONS[effectIndex]);
							break;
						}
						setAttributeCombo(attributeCombo, stressState[effectIndex][1],
								stressState[effectIndex][2], AnimationText.EMPHASIS_OPTIONS[effectIndex]);
						break;
					}
					setStressAttriCombo(attributeCombo, stressState[effectIndex][2],
							stressState[effectIndex][3], AnimationText.EMPHASIS_OPTIONS[effectIndex]);
					break;
				case 1:
					isColorShow = true;
					if (length == 1) {
						colorIndex = selectedAnimation.getColorIndex();
						if (selectedAnimation.getColorIndex() == -1 && colorCombo != null) {
							colorCombo.setSelectedColor(ColorUtil.toColor(selectedAnimation.getColorValue()));
						}
					}
					setStressAttriColorCombo(attributeCombo);
					break;
				case 2:
					attributeCombo.setPopup(false);
					attributeCombo.setData(fontNames);
					break;
				default:
					break;
				}
				break;
			case 2:
				setAttributeCombo(attributeCombo, exitState[effectIndex][1], exitState[effectIndex][2],
						AnimationText.EXIT_OPTIONS[effectIndex]);
				break;
			case 3:
				notEditPath = selectedIndex.length > 1;
				setPathAttributeCombo(attributeCombo);
				break;
			default:
				break;
			}
		} else if (changeSource == 0 && animationType == 1 && stressState[effectIndex][0] == 1) {
			isColorShow = false;
			setColorCombo();
			return;
		}
		// Kind-1 emphasis effects keep their choice in colorIndex rather than in the combo index,
		// so isSelected is left untouched for them.
		if (animationType != 1 || stressState[effectIndex][0] != 1) {
			isSelected = attributeCombo.getIndex(attributeCombo.getSelectedItem());
		}
		// With several effects selected, the changes are collected into one EditGroup and fired
		// together, so that a single undo reverts all of them.
		if (length != 1) {
			// 多选时把所有修改合并为一次撤销
			EditGroup edits = new EditGroup();
			for (int i = 0; i < length; i++) {
				AnimationEffect animation = getSelectedAnimation(selectedIndex[i]);
				if (animation == null) {
					// Returning here leaves the effects already changed in this loop modified, and
					// their collected edits are never fired.
					return;
				}
				int type = animation.getEffectType();
				int effectId = animation.getEffectId();
				if (type != 1) {
					if (changeSource == 0 && animationType != 3 && isSelected != animation.getAttributeIndex()) {
						AnimationEdit edit = new AnimationEdit(animation, model);
						edit.setIntChange(1, -1, animation.getAttributeIndex(), isSelected);
						edits.addEdit(edit);
					}
					if (isSelected != -1) {
						animation.setAttributeIndex(isSelected);
					}
				} else if (changeSource == 0) {
					switch (stressState[effectId][0]) {
					case 0: {
						if (effectId == 0) {
							float size = getSize(isSelected, effectId);
							// A size of -1 from getSize is taken to mean item 4, so the remembered
							// emphCustomScaleSize is used and the stored option becomes -1 again.
							if (size == -1.0F) {
								size = emphCustomScaleSize;
								isSelected = 4;
							}
							// When option, size and direction all match, no edit is made and the
							// effect is left as it is.
							if (animation.getStressOption() == isSelected && animation.getScaleSize() == size
									&& animation.getStressDirection() == selectState[1] - 5) {
								break;
							}
							AnimationEdit edit = new AnimationEdit(animation, model);
							edit.setIntChange(16117, 1, animation.getStressOption(), isSelected);
							edit.setFloatChange(16118, 3, animation.getScaleSize(), size);
							edit.setIntChange(16119, 1, animation.getStressDirection(), selectState[1] - 5);
							edits.addEdit(edit);
							if (isSelected != -1) {
								// Item 4 maps back to -1, the reverse of the mapping used when the
								// combo was filled.
								animation.setStressOption(isSelected == 4 ? -1 : isSelected);
								animation.setScaleSize(size);
								animation.setStressDirection(selectState[1] - 5);
							}
							break;
						}
						// This test uses effectIndex, which comes from the first selected effect,
						// not effectId of the current one.
						if (effectIndex == 8) {
							float size = getSize(isSelected, effectIndex);
							if (size == -1.0F) {
								size = emphCustomScaleSize;
								isSelected = 4;
							}
							if (animation.getStressOption() == isSelected && animation.getScaleSize() == size
									&& animation.getTurnDirection() == selectState[1] - 5) {
								break;
							}
							// Only one edit is recorded per effect here: an option change takes
							// priority, so a direction change made in the same call is applied to
							// the effect but not recorded for undo.
							if (isSelected != animation.getStressOption()) {
								AnimationEdit edit = new AnimationEdit(animation, model);
								edit.setIntChange(16117, 1, animation.getStressOption(), isSelected);
								edits.addEdit(edit);
							} else if (selectState[1] - 5 != animation.getTurnDirection()) {
								AnimationEdit edit = new AnimationEdit(animation, model);
								edit.setIntChange(16125, 1, animation.getTurnDirection(), selectState[1] - 5);
								edits.addEdit(edit);
							}
							if (isSelected != -1) {
								animation.setStressOption(isSelected == 4 ? -1 : isSelected);
								animation.setScaleSize(size);
								animation.setTurnDirection(selectState[1] - 5);
							}
							break;
						}
						if (effectId != 3 && effectId != 7) {
							if (effectId == 6) {
								setBold(fontStyle[0]);
								setItalic(fontStyle[1]);
								setUnline(fontStyle[2]);
								if (animation.getFontStyle() != value) {
									AnimationEdit edit = new AnimationEdit(animation, model);
									edit.setIntChange(16122, 1, animation.getFontStyle(), value);
									edits.addEdit(edit);
									animation.setFontStyle(value);
								}
							}
							break;
						}
						float size = getSize(isSelected, effectId);
						if (animation.getStressOption() == isSelected && animation.getScaleSize() == size) {
							break;
						}
						AnimationEdit edit = new AnimationEdit(animation, model);
						edit.setIntChange(16117, 1, animation.getStressOption(), isSelected);
						edit.setFloatChange(16118, 3, animation.getScaleSize(), size);
						edits.addEdit(edit);
						if (isSelected != -1) {
							animation.setStressOption(isSelected);
							animation.setScaleSize(size);
						}
						break;
					}
					case 2: {
						String selectedItem = (String) attributeCombo.getSelectedItem();
						// Font names are compared through their table index (table 24), so two
						// spellings that map to the same index count as no change.
						int newFontIndex = model.getSheet().getTableManager().lookupIndex(24, selectedItem);
						int oldFontIndex = model.getSheet().getTableManager().lookupIndex(24, animation.getFontName());
						if (oldFontIndex != newFontIndex) {
							AnimationEdit edit = new AnimationEdit(animation, model);
							edit.setIntChange(32755, 1, oldFontIndex, newFontIndex);
							edits.addEdit(edit);
							animation.setFontIndex(newFontIndex);
						}
						break;
					}
					default:
						break;
					}
				}
				// vector receives every selected effect, including unchanged ones, because the
				// caller uses it for refresh.
				vector.add(animation);
			}
			// The list is refreshed and autoplay runs only when something was recorded; if no edit
			// was made, the call has no visible effect.
			if (!edits.isEmpty()) {
				for (int i = 0; i < length; i++) {
					refreshAnimationScheme(item, selectedIndex[i]);
				}
				if (mayAutoPlay()) {
					view.getInputHandler().performAction(6);
				}
				// The group is closed before firing, so later edits cannot be added to it.
				edits.end();
				model.fireUndoableEditUpdate(edits, "\u52a8\u753b\u8bbe\u7f6e");
				return;
			}
			return;
		}
		// On the single-selection path at most one AnimationEdit is fired, and only when some
		// value really changed.
		AnimationEdit edit = null;
		if (animationType != 1) {
			if (changeSource == 0 && animationType != 3 && isSelected != selectedAnimation.getAttributeIndex()) {
				edit = new AnimationEdit(selectedAnimation, model);
				edit.setIntChange(1, -1, selectedAnimation.getAttributeIndex(), isSelected);
			}
			// For non-emphasis types the index is written even when it has not changed, or when
			// changeSource is 1, which keeps the effect in step with the combo that was just
			// filled.
			selectedAnimation.setAttributeIndex(isSelected);
		} else if (changeSource == 0) {
			switch (stressState[effectIndex][0]) {
			case 0: {
				if (effectIndex == 0) {
					float size = getSize(isSelected, effectIndex);
					if (size == -1.0F) {
						size = emphCustomScaleSize;
						isSelected = 4;
					}
					if (selectedAnimation.getStressOption() == isSelected && selectedAnimation.getScaleSize() == size
							&& selectedAnimation.getStressDirection() == selectState[1] - 5) {
						break;
					}
					edit = new AnimationEdit(selectedAnimation, model);
					edit.setIntChange(16117, 1, selectedAnimation.getStressOption(), isSelected);
					edit.setFloatChange(16118, 3, selectedAnimation.getScaleSize(), size);
					edit.setIntChange(16119, 1, selectedAnimation.getStressDirection(), selectState[1] - 5);
					selectedAnimation.setStressOption(isSelected == 4 ? -1 : isSelected);
					selectedAnimation.setScaleSize(size);
					selectedAnimation.setStressDirection(selectState[1] - 5);
					break;
				}
				if (effectIndex == 8) {
					float size = getSize(isSelected, effectIndex);
					if (size == -1.0F) {
						size = emphCustomScaleSize;
						isSelected = 4;
					}
					if (selectedAnimation.getStressOption() == isSelected && selectedAnimation.getScaleSize() == size
							&& selectedAnimation.getTurnDirection() == selectState[1] - 5) {
						break;
					}
					// Each check below replaces edit, so when more than one value differs only the
					// last recorded change can be undone, although all three values are applied.
					if (isSelected != selectedAnimation.getStressOption()) {
						edit = new AnimationEdit(selectedAnimation, model);
						edit.setIntChange(16117, 1, selectedAnimation.getStressOption(), isSelected == 4 ? -1 : isSelected);
					}
					if (selectState[1] - 5 != selectedAnimation.getTurnDirection()) {
						edit = new AnimationEdit(selectedAnimation, model);
						edit.setIntChange(16125, 1, selectedAnimation.getTurnDirection(), selectState[1] - 5);
					}
					if (size != selectedAnimation.getScaleSize()) {
						edit = new AnimationEdit(selectedAnimation, model);
						edit.setFloatChange(16118, 3, selectedAnimation.getScaleSize(), size);
					}
					selectedAnimation.setStressOption(isSelected == 4 ? -1 : isSelected);
					selectedAnimation.setScaleSize(size);
					selectedAnimation.setTurnDirection(selectState[1] - 5);
					break;
				}
				if (effectIndex != 3 && effectIndex != 7) {
					if (effectIndex == 6) {
						setBold(fontStyle[0]);
						setItalic(fontStyle[1]);
						setUnline(fontStyle[2]);
						if (selectedAnimation.getFontStyle() != value) {
							edit = new AnimationEdit(selectedAnimation, model);
							edit.setIntChange(16122, 1, selectedAnimation.getFontStyle(), value);
							selectedAnimation.setFontStyle(value);
						}
					}
					break;
				}
				float size = getSize(isSelected, effectIndex);
				if (selectedAnimation.getStressOption() == isSelected && selectedAnimation.getScaleSize() == size) {
					break;
				}
				edit = new AnimationEdit(selectedAnimation, model);
				edit.setIntChange(16117, 1, selectedAnimation.getStressOption(), isSelected);
				edit.setFloatChange(16118, 3, selectedAnimation.getScaleSize(), size);
				selectedAnimation.setStressOption(isSelected);
				selectedAnimation.setScaleSize(size);
				break;
			}
			case 2: {
				String selectedItem = (String) attributeCombo.getSelectedItem();
				int newFontIndex = model.getSheet().getTableManager().lookupIndex(24, selectedItem);
				int oldFontIndex = model.getSheet().getTableManager().lookupIndex(24, selectedAnimation.getFontName());
				if (oldFontIndex != newFontIndex) {
					edit = new AnimationEdit(selectedAnimation, model);
					edit.setIntChange(32755, 1, oldFontIndex, newFontIndex);
					selectedAnimation.setFontIndex(newFontIndex);
				}
				break;
			}
			default:
				break;
			}
		}
		vector.add(selectedAnimation);
		if (edit != null) {
			refreshAnimationScheme(item, selectedIndex[0]);
			if (mayAutoPlay()) {
				justShowOneAni(vector);
			}
			model.fireUndoableEditUpdate(edit, "\u52a8\u753b\u8bbe\u7f6e");
		}
	}

	/**
	 * 设置路径动画的锁定和反转属性
	 */
	private void setPathAttribute() {
		int[] selectedIndex = list.getSelectedIndex();
		if (selectedIndex != null) {
			Vector vector = new Vector<>();
			int length = selectedIndex.length;
			if (length != 1) {
				EditGroup edits = new EditGroup();
				for (int i = 0; i < length; i++) {
					ISolidObject pathSolidObject = getPathSolidObject(selectedIndex[i]);
					// The combo index is the same for every item, so the loop applies one choice
					// to all selected paths.
					int index = attributeCombo.getIndex(attributeCombo.getSelectedItem());
					if (index < 2) {
						pathSolidObject.setPathLock(index != 0);
						AnimationEdit edit = new AnimationEdit(null, model);
						edit.setIntChange(1, -3, -1, -1);
						edit.setSolidObject(pathSolidObject);
						edits.addEdit(edit);
					} else if (index == 3) {
						// Reversal flips the current state of each path separately, so paths that
						// differed before still differ afterwards.
						pathSolidObject.setPathReverse(!pathSolidObject.isPathReverse());
					}
					vector.add(pathSolidObject);
				}
				if (edits != null && !edits.isEmpty()) {
					model.fireUndoableEditUpdate(edits, "\u52a8\u753b\u8bbe\u7f6e");
				}
			} else {
				ISolidObject pathSolidObject = getPathSolidObject(selectedIndex[0]);
				if (pathSolidObject != null) {
					int index = attributeCombo.getIndex(attributeCombo.getSelectedItem());
					if (index < 2) {
						pathSolidObject.setPathLock(index != 0);
						AnimationEdit edit = new AnimationEdit(null, model);
						edit.setIntChange(1, -3, -1, -1);
						edit.setSolidObject(pathSolidObject);
						model.fireUndoableEditUpdate(edit, "\u52a8\u753b\u8bbe\u7f6e");
					} else if (index == 3) {
						pathSolidObject.setPathReverse(!pathSolidObject.isPathReverse());
					}
					vector.add(pathSolidObject);
				}
			}
			// Listeners are notified even when no edit was recorded, so the view redraws path
			// arrows after a reversal.
			mediator.firePathChanged(vector);
		}
	}

	private void setListStartState(int startState) {
		setListStartState(startState, false);
	}

	/**
	 * 设置所选动画的开始方式，并同步同一对象上其他动画的分组
	 */
	private void setListStartState(int startState, boolean recordStartChange) {
		ImageIcon icon = null;
		switch (startState) {
		case 0:
			icon = mouseIcon;
			break;
		case 1:
			icon = null;
			break;
		case 2:
			icon = timeIcon;
			break;
		default:
			break;
		}
		int[] selectedIndex = list.getSelectedIndex();
		if (selectedIndex == null) {
			return;
		}
		int length = selectedIndex.length;
		EditGroup edits = new EditGroup();
		Vector vector = new Vector<>();
		if (length != 1) {
			for (int i = 0; i < length; i++) {
				AnimationEffect selectedAnimation = getSelectedAnimation(selectedIndex[i]);
				if (recordStartChange && selectedAnimation.getStartMode() != startState) {
					AnimationEdit edit = new AnimationEdit(selectedAnimation, model);
					edit.setIntChange(2, -1, selectedAnimation.getStartMode(), startState);
					edits.addEdit(edit);
					// Start-mode changes on title or body placeholders refresh the layout only
					// when the sheet has more than one slide.
					if (model.getSheet().getSlideCount() > 1) {
						ISolidObject object = model.getSheet().getSolidObject(selectedAnimation.getSolidId());
						if (object != null
								&& (PlaceholderTypes.isTitleType(object.getPlaceHolderType())
										|| PlaceholderTypes.isBodyType(object.getPlaceHolderType()))) {
							model.getSheet().updateLayout(1, -1);
						}
					}
				}
				if (selectedAnimation != null) {
					// Without a scheme, the effect is matched by object words; with a scheme, by
					// solid id compared against each scheme entry's object words.
					int objectId = item == null ? selectedAnimation.getObjectWords() : selectedAnimation.getSolidId();
					int groupId = selectedAnimation.getGroupId();
					if (item != null) {
						int count = item.getCount();
						for (int j = 0; j < count; j++) {
							if (item.getObjectWordsAt(j) == objectId) {
								AnimationEffect other = item.getEffectAt(j);
								int otherGroupId = other.getGroupId();
								// Every other effect on the same object takes the selected
								// effect's group id, so that effects on one object start together.
								if (groupId != otherGroupId) {
									AnimationEdit edit = new AnimationEdit(other, model);
									edit.setIntChange(16150, 0, otherGroupId, groupId);
									edits.addEdit(edit);
									other.setGroupId(groupId);
								}
							}
						}
					}
					int[][] indication = animationList.getIndication();
					if (indication != null) {
						for (int j = 0; j < indication.length; j++) {
							// The last column of each indication row is skipped, which suggests it
							// does not hold an effect.
							for (int k = 0; k < indication[j].length - 1; k++) {
								AnimationEffect other = animationList.getEffect(j, k);
								if (other != null && other.getObjectWords() == objectId) {
									int otherGroupId = other.getGroupId();
									if (groupId != otherGroupId) {
										AnimationEdit edit = new AnimationEdit(other, model);
										edit.setIntChange(16150, 0, otherGroupId, groupId);
										edits.addEdit(edit);
										other.setGroupId(groupId);
									}
								}
							}
						}
					}
					selectedAnimation.setStartMode(startState);
				}
				// Indices above 65535 refer to effects outside the scheme list, which are rebuilt
				// through setSpringList instead of changing a caption icon.
				if (selectedIndex[i] > 65535) {
					setSpringList();
				} else {
					((ItemCaptionCell) listVector.get(selectedIndex[i])).setLeftIcon(icon);
					resetList(item.getCount());
				}
				vector.add(selectedAnimation);
			}
		} else {
			AnimationEffect selectedAnimation = getSelectedAnimation(selectedIndex[0]);
			if (selectedAnimation == null) {
				return;
			}
			if (recordStartChange && selectedAnimation.getStartMode() != startState) {
				AnimationEdit edit = new AnimationEdit(selectedAnimation, model);
				edit.setIntChange(2, -1, selectedAnimation.getStartMode(), startState);
				edits.addEdit(edit);
				if (model.getSheet().getSlideCount() > 1) {
					ISolidObject object = model.getSheet().getSolidObject(selectedAnimation.getSolidId());
					if (object != null
							&& (PlaceholderTypes.isTitleType(object.getPlaceHolderType())
									|| PlaceholderTypes.isBodyType(object.getPlaceHolderType()))) {
						model.getSheet().updateLayout(1, -1);
					}
				}
			}
			int objectId = item == null ? selectedAnimation.getObjectWords() : selectedAnimation.getSolidId();
			int groupId = selectedAnimation.getGroupId();
			if (item != null) {
				int count = item.getCount();
				for (int j = 0; j < count; j++) {
					if (item.getObjectWordsAt(j) == objectId) {
						AnimationEffect other = item.getEffectAt(j);
						int otherGroupId = other.getGroupId();
						if (groupId != otherGroupId
								&& selectedAnimation.getTargetDocument() == other.getTargetDocument()) {
							AnimationEdit edit = new AnimationEdit(other, model);
							edit.setIntChange(16150, 0, otherGroupId, groupId);
							edits.addEdit(edit);
							other.setGroupId(groupId);
						}
					}
				}
			}
			int[][] indication = animationList.getIndication();
			if (indication != null) {
				for (int j = 0; j < indication.length; j++) {
					for (int k = 0; k < indication[j].length - 1; k++) {
						AnimationEffect other = animationList.getEffect(j, k);
						if (other != null && other.getObjectWords() == objectId) {
							int otherGroupId = other.getGroupId();
							if (groupId != otherGroupId) {
								AnimationEdit edit = new AnimationEdit(other, model);
								edit.setIntChange(16150, 0, otherGroupId, groupId);
								edits.addEdit(edit);
								other.setGroupId(groupId);
							}
						}
					}
				}
			}
			selectedAnimation.setStartMode(startState);
			if (selectedIndex[0] > 65535) {
				setSpringList();
			} else {
				((ItemCaptionCell) listVector.get(selectedIndex[0])).setLeftIcon(icon);
				resetList(item.getCount());
			}
		}
		// The selection is read again after the list is rebuilt, and the matching slide objects
		// are selected so the canvas follows the pane.
		int[] currentIndex = list.getSelectedIndex();
		ISolidObject[] objects = new ISolidObject[currentIndex.length];
		for (int i = 0; i < currentIndex.length; i++) {
			AnimationEffect selectedAnimation = getSelectedAnimation(currentIndex[i]);
			if (currentIndex[i] > 65535) {
				int objectWords = selectedAnimation.getObjectWords();
				objects[i] = model.getSheet().getSolidObject(objectWords);
			} else {
				objects[i] = model.getSheet().getSolidObject(item.getObjectWordsAt(currentIndex[i]));
			}
		}
		SelectionHelper.selectObjects(model, objects);
		mediator.fireViewSelection(model.getSheet(), vector, false, false);
		// The group is fired only after the selection has been synced, and only when it contains
		// edits.
		if (!edits.isEmpty()) {
			edits.end();
			model.fireUndoableEditUpdate(edits, "\u52a8\u753b\u8bbe\u7f6e");
		}
	}

	public void setListData(int type, int order, String data) {
		// Passes true and false as the two flags of setListDate.
		setListDate(type, order, data, true, false);
	}
}
