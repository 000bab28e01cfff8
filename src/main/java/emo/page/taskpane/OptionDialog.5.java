package emo.page.taskpane;

import app.media.MediaObject;
import app.event.slide.action.SlideEvent;
import app.res.text.anim.ActionCommands;
import app.shape.draw.ShapeUtil;
import app.transition.AnimationUtils;
import app.slide.model.SlideEditor;
import animation.effect.AnimationEffect;
import app.slide.layout.AnimationItemList;
import app.slide.layout.AnimationScheme;
import app.slide.layout.SheetModel;
import app.slide.pane.TaskPaneUtil;
import app.slide.view.SlideView;
import app.slide.view.ViewUpdater;
import sheet.edit.CompoundEdit;
import game.commonkit.CellAttributes3;
import emo.doors.AttrTable;
import emo.ebeans.EButtonGroupListener;
import emo.ebeans.ECheckBox;
import emo.ebeans.EComboBox;
import emo.ebeans.EDialog;
import emo.ebeans.ELabel;
import emo.ebeans.EPanel;
import emo.ebeans.ERadioButton;
import emo.ebeans.ESpinner;
import emo.ebeans.ETitle;
import emo.interfaces.graphics.ISolidObject;

import java.awt.FontMetrics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusListener;
import java.awt.event.KeyListener;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.event.ChangeListener;

import ui.LayoutMetrics;
import ui.size.ComboWidths;

// 动画设置对话框
public final class OptionDialog extends EDialog implements ActionListener, ChangeListener,
		EButtonGroupListener, KeyListener, FocusListener {
	// 窗口类型
	private int dialogType;
	private EPanel contentPanel;
	private int panelWidth;
	private FontMetrics fontMetrics;
	private ETitle effectTitle;
	private ELabel effectLabel;
	private AnimationPreviewController previewController;
	private int columnOffset;
	private ELabel startLabel;
	private ELabel delayLabel;
	// 副文本组合框
	private EComboBox motionTextCombo;
	private ESpinner delaySpinner;
	private ELabel speedLabel;
	private EComboBox speedCombo;
	private ELabel afterLabel;
	private EComboBox afterCombo;
	private ECheckBox autoCheck;

	// 触发器 begin
	private ETitle triggerTitle;
	private EPanel triggerPanel;
	private ELabel triggerLabel;
	private ERadioButton noneRadio; // 无
	private ERadioButton clickRadio; // 单击下列对象时启动效果
	private ToggleButtonGroup triggerGroup;
	private EComboBox objectCombo; // 动画对象组合框
	// 触发器 end

	// 动画效果组合框
	private EComboBox effectCombo;
	private ECheckBox durationCheckBox;
	private ESpinner countSpinner;
	private ELabel countLabel;
	private ECheckBox autoPlayCheck;
	private ECheckBox lockCheckBox;
	private ECheckBox rewindCheck;
	private ETitle textTitle;

	// 画布
	private SheetModel document;
	// 动画对象
	private int objectIndex;
	private int insertOffset;
	// 动画方案管理类
	private AnimationItemList animManager;
	// 动画方案
	private AnimationScheme animSequence;
	// 动画效果属性类
	private AnimationEffect animation;
	// 动画列表
	private CustomAnimationPane animationPane;
	private String[] itemNames;
	// Action变量
	private boolean invalidInput;

	// 多个动画效果
	private AnimationEffect[] effectItems;
	// 多个动画标号+序号
	private int[] effectIndices;
	// 多个动画对象
	private ISolidObject[] selectedObjects;
	// 多个动画数目
	private int selectionCount;
	private ECheckBox fillCheck;
	private ECheckBox fadeCheck;
	// 动画对象属性设置类
	private MediaObject settings;
	private int currentIndex;
	private boolean anyChanged;
	private Vector changedEffects;
	private Vector extraEffects;
	private boolean orderChanged;
	private boolean groupChanged;
	private boolean jalsaLioChanged;
	private EComboBox extraCombo;
	private ECheckBox extraCheck;
	private String layoutName;
	private float ratio;
	private int baseIndex;
	private Vector groupOffsets;
	private Vector groupItems;
	private CompoundEdit undoManager;

	// 根据当前动画设置触发器选项
	private void initTriggerState() {
		triggerPanel.added(contentPanel, LayoutMetrics.GAP, LayoutMetrics.ROW_HEIGHT * 5 + LayoutMetrics.SMALL_GAP * 5);
		// With objectIndex -1 the click option is preselected, and the combo shows the object
		// whose ID is in column 0 of row baseIndex.
		if (objectIndex == -1) {
			triggerGroup.setSelectIndex(1);
			int[][] rows = document.getRowList();
			Object target = null;
			if (document != null) {
				Vector objects = AnimationUtils.collectPlaceholderObjects(document);
				int count = objects != null ? objects.size() : 0;
				for (int index = 0; index < count; index++) {
					if (((ISolidObject) objects.get(index)).getObjectID() == rows[baseIndex][0]) {
						objectCombo.setEnabled(true);
						objectCombo.setSelectedIndex(index);
						break;
					}
				}
			}
		} else if (selectionCount > 1) {
			int hasPlain = 0;
			int firstGrouped = -1;
			int length = effectIndices.length;
			for (int index = 0; index < length; index++) {
				// A first entry above 65535 means the selection starts inside a trigger sequence.
				// firstGrouped stays 0 and the loop stops.
				if (index == 0 && effectIndices[0] > 65535) {
					hasPlain = 0;
					firstGrouped = 0;
					break;
				}
				// A trigger entry after plain ones marks a mixed selection, which leaves neither
				// radio selected below.
				if (effectIndices[index] > 65535) {
					hasPlain = 1;
					firstGrouped = index;
					break;
				}
				hasPlain = 1;
			}
			int[][] rows = document.getRowList();
			if (hasPlain != 0 && firstGrouped > 0) {
				triggerGroup.setSelectIndex(-1);
			} else if (firstGrouped == 0) {
				triggerGroup.setSelectIndex(1);
				// One trigger object is shown only when every entry shares the high 16 bits of the
				// first. Plain entries have 0 there, so any plain entry breaks the match.
				int sameGroup = 1;
				int indexCount = effectIndices.length;
				for (int index = 1; index < indexCount; index++) {
					// 高16位为触发器分组
					if (effectIndices[0] >> 16 != effectIndices[index] >> 16) {
						sameGroup = 0;
						break;
					}
				}
				if (sameGroup != 0) {
					Vector objects = AnimationUtils.collectPlaceholderObjects(document);
					int count = objects != null ? objects.size() : 0;
					for (int index = 0; index < count; index++) {
						// Value / 65536 - 1 recovers the row, so 196611 gives row 2. Column 0 of
						// each row holds the triggering object's ID.
						if (((ISolidObject) objects.get(index)).getObjectID() == rows[effectIndices[firstGrouped] / 65536 - 1][0]) {
							objectCombo.setSelectedIndex(index);
							break;
						}
					}
				} else {
					objectCombo.setSelectedIndex(-1);
				}
			} else if (firstGrouped == -1) {
				triggerGroup.setSelectIndex(0);
			}
		}
		contentPanel.repaint();
		// Outside the objectIndex -1 case, the object combo is usable only while the click option
		// is chosen.
		if (objectIndex != -1) {
			objectCombo.setEnabled(triggerGroup.getSelectIndex() == 1);
		}
		if (selectionCount > 1) {
			for (int index = 0; index < selectionCount; index++) {
				// Effect type 4 takes no trigger. In a multi-selection, one such effect disables
				// both trigger controls.
				if (effectItems[index].getEffectType() == 4) {
					triggerGroup.setEnabled(false);
					objectCombo.setEnabled(false);
					return;
				}
			}
			// Returning here means the single-effect check below is never made on animation for a
			// multi-selection.
			return;
		}
		if (animation.getEffectType() == 4) {
			triggerGroup.setEnabled(false);
			objectCombo.setEnabled(false);
		}
	}

	// 创建触发器界面
	private void buildTriggerPanel() {
		triggerLabel = new ELabel("\u89e6\u53d1\u5668");
		triggerPanel.setSize(panelWidth, LayoutMetrics.LINE_HEIGHT * 3 + LayoutMetrics.SMALL_GAP);
		triggerLabel.added(triggerPanel, 0, 0);
		int labelWidth = fontMetrics.stringWidth("\u89e6\u53d1\u5668");
		triggerTitle = new ETitle("", panelWidth - labelWidth - LayoutMetrics.GAP * 3);
		triggerTitle.added(triggerPanel, LayoutMetrics.GAP + labelWidth, 0);
		noneRadio = new ERadioButton("\u65e0(N)", true, 'N');
		noneRadio.added(triggerPanel, 0, LayoutMetrics.LINE_HEIGHT);
		clickRadio = new ERadioButton("\u5355\u51fb\u4e0b\u5217\u5bf9\u8c61\u65f6\u542f\u52a8\u6548\u679c(C):", false, 'C');
		int clickWidth = fontMetrics.stringWidth("\u5355\u51fb\u4e0b\u5217\u5bf9\u8c61\u65f6\u542f\u52a8\u6548\u679c(C):") + LayoutMetrics.CHECK_ICON_WIDTH
				+ LayoutMetrics.SMALL_GAP;
		clickRadio.added(triggerPanel, 0, 2 * LayoutMetrics.LINE_HEIGHT + LayoutMetrics.SMALL_GAP);
		triggerGroup = new ToggleButtonGroup(new ERadioButton[] { noneRadio, clickRadio }, this, this);
		objectCombo = new EComboBox(ComboWidths.LONG);
		objectCombo.added(triggerPanel, clickWidth + LayoutMetrics.GAP, 2 * LayoutMetrics.LINE_HEIGHT
				+ LayoutMetrics.SMALL_GAP);
		Vector objects = null;
		Hashtable indexById = null;
		if (document != null) {
			objects = AnimationUtils.collectPlaceholderObjects(document);
			int count = objects != null ? objects.size() : 0;
			String[] names = new String[count];
			for (int index = 0; index < count; index++) {
				ISolidObject solidObject = (ISolidObject) objects.get(index);
				names[index] = document.getShowTextById(solidObject.getObjectID());
				String text = animManager.getObjectText(solidObject);
				// The object's text is appended after a colon when it has non-blank content or
				// does not start with a line break.
				if (text != null
						&& (text.trim().length() != 0 || text.charAt(0) != '\r' && text.charAt(0) != '\n')) {
					String name = names[index];
					names[index] = new StringBuilder(String.valueOf(name)).append(":").append(text).toString();
				}
				if (indexById == null) {
					indexById = new Hashtable<>();
				}
				// Maps object ID to combo position so the current row's trigger object can be
				// preselected.
				indexById.put(solidObject.getObjectID(), index);
			}
			objectCombo.setModel(new DefaultComboBoxModel<>(names));
		}
		int[][] rows = document.getRowList();
		if (rows != null && objects != null) {
			Integer selected = (Integer) indexById.get(rows[baseIndex][0]);
			if (selected != null) {
				objectCombo.setSelectedIndex(selected);
			}
		}
	}

	// 窗体功能事件
	@Override
	public void actionPerformed(ActionEvent event) {
		Object source = event.getSource();
		if (source == fillCheck) {
			if (fadeCheck != null && fadeCheck.isSelected() && fillCheck.isSelected()) { // 这两个属性只能二选一
				fadeCheck.setSelected(false);
			}
		} else if (source == fadeCheck && fillCheck.isSelected() && fadeCheck.isSelected()) {
			// Whichever of the two boxes was just ticked wins, and the other is cleared.
			fillCheck.setSelected(false);
		}
		// Cleared on every action. An apply step that sets it makes applySettings return before
		// closing, so the dialog stays open.
		invalidInput = false;
		if (source == ok) { // 应用
			applySettings();
		} else if (source == motionTextCombo) { // 副文本
			int selectedIndex = motionTextCombo.getSelectedIndex();
			if (selectedIndex != -1) {
				setDelayEnabled(selectedIndex);
			}
		} else if (source == effectCombo) { // 动画效果
			String selectedItem = (String) effectCombo.getSelectedItem();
			int singleLevel = 0;
			boolean firstLevel = false;
			if (selectedItem != null) {
				// Either of the first two text-group items sets singleLevel, which disables
				// durationCheckBox, countSpinner and countLabel. Only the first item also disables
				// lockCheckBox.
				singleLevel = !selectedItem.equals(ActionCommands.TEXT_GROUP_ITEMS[0])
						&& !selectedItem.equals(ActionCommands.TEXT_GROUP_ITEMS[1]) ? 0 : 1;
				firstLevel = selectedItem.equals(ActionCommands.TEXT_GROUP_ITEMS[0]);
			}
			int hasFill = 1;
			boolean isWordsEffect = false;
			ISolidObject solidObject = null;
			if (selectionCount < 1) {
				solidObject = document.findChildById(animation.getObjectId());
			} else {
				int targetId = animation.getTargetId();
				// A target ID of -1 falls back to the effect's own object. -32768 on the ID in use
				// leaves no object.
				if (targetId == -1) {
					if (animation.getObjectId() != -32768) {
						solidObject = document.findChildById(animation.getObjectId());
					}
				} else if (targetId != -32768) {
					solidObject = document.findChildById(targetId);
				}
			}
			if (solidObject != null) {
				AttrTable shareAttrTable = solidObject.getShareAttLib();
				int fillAttRow = solidObject.getFillAttRow();
				hasFill = !CellAttributes3.isFlag(shareAttrTable, fillAttRow, solidObject.getFillAttLib())
						&& !CellAttributes3.isFlag(shareAttrTable, fillAttRow, solidObject.getLineOtherLib()) ? 0 : 1;
				if (selectionCount != 0) {
					for (int index = 0; index < selectionCount; index++) {
						if (animationPane.isOnlyWordsAnimation(effectItems[index].getEffectType(),
								effectItems[index].getEffectId(), true)) {
							isWordsEffect = true;
						}
					}
				} else {
					isWordsEffect = animationPane.isOnlyWordsAnimation(animation.getEffectType(), animation.getEffectId(),
							true);
				}
			} else if (selectionCount > 1) {
				// For several objects, any one lacking both the fill and line flags clears
				// hasFill, and any words-only effect turns off autoplay.
				int allFilled = 1;
				for (int index = 0; index < selectionCount; index++) {
					AttrTable shareAttrTable = selectedObjects[index].getShareAttLib();
					int fillAttRow = selectedObjects[index].getFillAttRow();
					if ((!CellAttributes3.isFlag(shareAttrTable, fillAttRow, selectedObjects[index].getFillAttLib())
							&& !CellAttributes3.isFlag(shareAttrTable, fillAttRow,
									selectedObjects[index].getLineOtherLib()) ? 0 : 1) == 0) {
						hasFill = 0;
					}
					if (animationPane.isOnlyWordsAnimation(effectItems[index].getEffectType(),
							effectItems[index].getEffectId(), true)) {
						isWordsEffect = true;
					}
					if (singleLevel == 0) {
						// An effect whose max count is 0 or 1 also sets singleLevel. One with max
						// count 0, or on a title placeholder, sets firstLevel.
						singleLevel = effectItems[index].getMaxCount() != 0 && effectItems[index].getMaxCount() != 1 ? 0 : 1;
					}
					if (!firstLevel) {
						firstLevel = effectItems[index].getMaxCount() == 0 || selectedObjects[index] != null
								&& ShapeUtil.isTitleType(selectedObjects[index].getPlaceHolderType());
					}
				}
			}
			durationCheckBox.setEnabled(singleLevel == 0);
			countSpinner.setEnabled(singleLevel == 0 && durationCheckBox.isSelected());
			countLabel.setEnabled(singleLevel == 0 && durationCheckBox.isSelected());
			// autoPlayCheck is unticked before being disabled, so it cannot stay ticked while
			// unusable.
			if (hasFill == 0 || isWordsEffect) {
				autoPlayCheck.setSelected(false);
			}
			autoPlayCheck.setEnabled(hasFill != 0 && !isWordsEffect);
			lockCheckBox.setEnabled(!firstLevel);
		} else if (source == afterCombo) {
			// Entries after index 5 disable autoCheck.
			if (afterCombo.getSelectedIndex() > 5) {
				autoCheck.setEnabled(false);
			} else {
				autoCheck.setEnabled(true);
			}
		} else if (source == autoCheck) {
			// In dialogType 3, autoCheck and fadeCheck mirror each other in both directions.
			if (dialogType == 3) {
				fadeCheck.setSelected(autoCheck.isSelected());
			}
		} else if (source == fadeCheck) {
			if (dialogType == 3) {
				autoCheck.setSelected(fadeCheck.isSelected());
			}
		} else if (source == extraCombo) {
			String selectedItem = (String) extraCombo.getSelectedItem();
			// The first JalsaLio group item disables extraCheck.
			extraCheck.setEnabled(!selectedItem.equalsIgnoreCase(ActionCommands.JALSALIO_GROUP_ITEMS[0]));
			if (layoutName != null && layoutName.equalsIgnoreCase(ActionCommands.JALSALIO_GROUP_ITEMS[0])) {
				extraCheck.setSelected(false);
			}
		}
	}

	public float getRatio() {
		return ratio;
	}

	public void setRatio(float ratio) {
		this.ratio = ratio;
	}

	// 应用动画设置
	final void applySettings() {
		anyChanged = false;
		SlideEditor editor = document.getEditor();
		undoManager = new CompoundEdit();
		changedEffects = new Vector<>();
		extraEffects = new Vector<>();
		// During a running show the sequence is re-read, and the effect at insertOffset replaces
		// animation when one exists there.
		if (editor.getPresentation() != null && editor.getPresentation().getShowManager() != null
				&& editor.getPresentation().getShowManager().isPlaying()) {
			animManager = document.getAnimationManager();
			animSequence = animManager.getSequence();
			animation = animSequence.getEffect(insertOffset) == null ? animation : animSequence.getEffect(insertOffset);
		}
		if (selectionCount > 1) {
			for (int index = 0; index < selectionCount; index++) {
				currentIndex = index;
				applyEffect(effectItems[index]);
			}
		} else {
			applyEffect(animation);
		}
		// Triggers are applied only in dialogType 1, after the effects and before timing.
		if (dialogType == 1 && animSequence != null) {
			if (selectionCount > 1) {
				for (int index = 0; index < selectionCount; index++) {
					applyTrigger(effectItems[index]);
				}
			} else {
				applyTrigger(animation);
			}
			orderChanged = true;
		}
		if (selectionCount > 1) {
			for (int index = 0; index < selectionCount; index++) {
				applyTiming(effectItems[index]);
			}
		} else {
			applyTiming(animation);
		}
		document.fireChanged();
		if (groupOffsets != null) {
			int[][] rows = document.getRowList();
			int size = groupOffsets.size();
			// Entries are taken from last to first. rows is read after fireChanged, so it reflects
			// the effects just applied.
			while (--size >= 0) {
				int[] offset = (int[]) groupOffsets.get(size);
				int row = offset[0];
				int column = offset[1];
				// column + 1 turns the stored column back into the position within the row,
				// because position 0 holds the trigger object ID.
				undoManager.addEdit(animManager.createGroupEdit(rows[row][0], row, column + 1));
			}
		}
		if (dialogType == 0 && jalsaLioChanged) {
			if (selectionCount > 1) {
				Vector groupIds = new Vector<>();
				for (int index = 0; index < selectionCount; index++) {
					int groupId = effectItems[index].getShapeGroupId();
					// JalsaLio settings are applied once per shape group ID, using the first
					// selected effect of each group.
					if (!groupIds.contains(groupId)) {
						applyJalsaLio(effectItems[index], index);
						groupIds.add(Integer.valueOf(groupId));
					}
				}
			} else {
				applyJalsaLio(animation, 0);
			}
		}
		if (dialogType > 1) {
			if (selectionCount > 1) {
				for (int index = 0; index < selectionCount; index++) {
					applyObjectSettings(getObjectSettings(selectedObjects[index]));
				}
			} else {
				applyObjectSettings(settings);
			}
		}
		// Stops before the undo edit is ended or the dialog closed, so nothing is refreshed and
		// the dialog stays open.
		if (invalidInput) {
			return;
		}
		if (anyChanged) {
			animationPane.itemSelectedAction(null);
		}
		animationPane.setSelectedState();
		animationPane.resetList(animManager.getSequence().getEffectCount());
		if (editor.getView() != null && editor.getView().getSelectedObjects() != null) {
			animationPane.updatePane();
		}
		undoManager.end();
		close();
		SlideView view = document.getEditor().getView();
		// When nothing was recorded as changed, all selected effects (or the single one) are still
		// reselected in the view.
		if (changedEffects.size() == 0) {
			if (effectItems != null && effectItems.length > 1) {
				for (int index = 0; index < effectItems.length; index++) {
					changedEffects.add(effectItems[index]);
				}
			} else {
				changedEffects.add(animation);
			}
		}
		// The preview and the undo entry happen only when some edit was recorded.
		if (!undoManager.isEmpty()) {
			try {
				refreshObject(document.findChildById(animation.getObjectId()));
			} catch (Exception e) {}
			if (animationPane.mayAutoPlay()) {
				int size = changedEffects.size();
				if (size > 0) {
					int[] objectIds = new int[size];
					int[] effectIds = new int[size];
					for (int index = 0; index < size; index++) {
						AnimationEffect effect = (AnimationEffect) changedEffects.get(index);
						objectIds[index] = effect.getObjectId();
						effectIds[index] = effect.getUniqueId();
					}
					AnimationScheme sequence = editor.getCurrentSlide().getAnimationManager().getSequence();
					if (sequence != null) {
						// 只预览修改过的动画，播放后恢复原来的播放列表
						int[] oldObjectIds = sequence.getPlayObjectIds();
						int[] oldEffectIds = sequence.getPlayEffectIds();
						sequence.setPlayObjectIds(objectIds);
						sequence.setPlayEffectIds(effectIds);
						editor.getPresentation().getMediaPlayer().getPlayer().stopAll();
						editor.getPresentation().getPlaybackControl().startPreview(6);
						sequence.setPlayObjectIds(oldObjectIds);
						sequence.setPlayEffectIds(oldEffectIds);
					}
				}
			}
			editor.fireUndoableEditUpdate(undoManager, "\u52a8\u753b\u8bbe\u7f6e");
		}
		undoManager = null;
		editor.postEvent(new SlideEvent(editor, 116));
		view.selectEffects(document, changedEffects, orderChanged, groupChanged);
		view.setExtraEffects(extraEffects);
		// With no object selected in the view, the list selection is rebuilt from changedEffects
		// using the same index encoding as effectIndices.
		if (view.getSelectedObjects() == null || view.getSelectedObjects().length == 0) {
			if (animSequence == null) {
				animSequence = document.getAnimationManager().getSequence();
			}
			int[] indices = new int[changedEffects.size()];
			for (int index = 0; index < changedEffects.size(); index++) {
				AnimationEffect effect = (AnimationEffect) changedEffects.get(index);
				int row = -1;
				int column = -1;
				int uniqueId = effect.getUniqueId();
				if (effect.getTargetId() != -1) {
					int[][] rows = document.getRowList();
					for (int rowIndex = 0; rowIndex < rows.length; rowIndex++) {
						// Column 0 of a row is the trigger object ID, so effect IDs start at
						// column 1 and the stored column is one less.
						for (int columnIndex = 1; columnIndex < rows[rowIndex].length; columnIndex++) {
							if (rows[rowIndex][columnIndex] == uniqueId) {
								column = columnIndex - 1;
								row = rowIndex;
								break;
							}
						}
						if (column != -1) {
							break;
						}
					}
				}
				if (effect.getTargetId() == -1) {
					// Plain effects are found by their position in the sequence. If several match,
					// the last match wins.
					for (int effectIndex = 0; effectIndex < animSequence.getEffectCount(); effectIndex++) {
						if (animSequence.getEffect(effectIndex).getUniqueId() == uniqueId) {
							indices[index] = effectIndex;
						}
					}
				} else if (document.getAnimationManager().getGroupEffect(row, column).getUniqueId() == uniqueId) {
					// Trigger-sequence entries are encoded as column + 65536 * (row + 1). Row 2,
					// column 3 gives 196611, so any value above 65535 is a trigger entry, while
					// plain entries keep their sequence position.
					indices[index] = column + 65536 * (1 + row);
				}
			}
			if (animationPane != null) {
				animationPane.getList().setSelectedIndex(indices, false);
			} else {
				TaskPaneUtil.getAnimationPane(editor.getMainControl()).getList().setSelectedIndex(indices, false);
			}
		}
		ViewUpdater.update(editor, TaskPaneUtil.getSelectionInfo(editor.getMainControl(), editor));
		// Cleared so the next apply starts without stale group edits.
		if (groupOffsets != null) {
			groupOffsets.clear();
			groupOffsets = null;
		}
		if (groupItems != null) {
			groupItems.clear();
			groupItems = null;
		}
	}
}
