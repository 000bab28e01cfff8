package emo.page.taskpane;
import emo.ebeans.EButtonGroupListener;
import emo.ebeans.ECheckBox;
import emo.ebeans.EComboBox;
import emo.ebeans.EDialog;
import emo.ebeans.ELabel;
import emo.ebeans.EPanel;
import emo.ebeans.ESpinner;
import emo.ebeans.ETabbedPane;
import emo.ebeans.ETitle;
import emo.interfaces.graphics.ISolidObject;
import app.animation.effect.EffectOptionsMenu;
import app.media.MediaObject;
import app.shape.draw.ShapeUtil;
import app.imagecache.SlideUtils;
import core.show.model.PresentationModel;
import app.slide.layout.AnimationItemList;
import app.slide.layout.AnimationScheme;
import app.slide.layout.SheetModel;
import animation.effect.AnimationEffect;
import game.commonkit.NumberMath;
import core.resources.strings.show.ActionCommands;
import ui.LayoutMetrics;
import ui.sizes.UiMetrics;
import java.awt.FontMetrics;
import java.awt.event.ActionListener;
import java.awt.event.FocusListener;
import java.awt.event.KeyListener;
import java.util.Vector;
import javax.swing.event.ChangeListener;

/**
 * Effect options dialog with a body-text animation tab and timing controls. The dialog handles its
 * own events, so the controls built here receive this instance as their action, change, key or
 * focus listener.
 */
public final class OptionDialog extends EDialog implements ActionListener, ChangeListener, EButtonGroupListener, KeyListener, FocusListener {

	private int type;
	private ETabbedPane tabbedPane;
	private EPanel timingPanel;
	private int lineSpacing;
	private FontMetrics fontMetrics;
	private ELabel titleLabel;
	private ETitle headerTitle;
	private ELabel directionLabel;
	private ELabel captionLabel2;
	private ETitle captionTitle;
	private ELabel desLabel;
	private BinderManager binderManager;
	private ELabel desLabel2;
	private EComboBox effectCombo3;
	private ELabel delayLabel;
	private ESpinner contentSpinner2;
	private ELabel hintLabel;
	private ELabel desLabel4;
	private EComboBox effectCombo2;
	private ELabel captionLabel;
	private EComboBox effectCombo1;
	private ECheckBox box6;
	private EPanel bodyPanel;
	private ELabel groupLabel;
	private EComboBox effectCombo;
	private ECheckBox durationCheckBox;
	private ESpinner countSpinner;
	private ELabel countLabel;
	private ECheckBox autoPlayCheck;
	private ECheckBox lockCheckBox;
	private EComboBox levelCombo;
	private ECheckBox box7;
	private SheetModel document;
	private int insertOffset;
	private AnimationItemList animManager;
	private AnimationScheme animSequence;
	private AnimationEffect animation;
	private CustomAnimationPane animationPane;
	private int effectCategory;
	private int effectIndex;
	private String[] strings;
	private AnimationEffect[] effectItems;
	private ISolidObject[] selectedObjects;
	private int selectionCount;
	/**
	 * This holds the indices filled by collectMatchingItems, parallel to the vector it returns.
	 * For row scans it keeps only the position inside the row.
	 */
	private Vector effects;
	private int rowIndex;

	private Vector collectMatchingItems(AnimationEffect effect) {
		Vector matches = new Vector();
		// This is read from the argument before the argument may be replaced below. So the choice
		// of a row scan follows the caller's effect, not the effect at rowIndex and insertOffset.
		int hasOrder = (effect.getOrder2() == -1 ? 0 : 1);
		this.effects = new Vector();
		if (this.animSequence == null) {
			effect = this.animManager.getEffect(this.rowIndex, this.insertOffset);
		}
		int group = effect.getFlag16575();
		// The sheet's rows are scanned when there is no animation sequence or when the effect
		// carries an order2 value other than -1; otherwise only the sequence is scanned.
		if ((this.animSequence == null) || (hasOrder != 0)) {
			int[][] rows = this.document.getRowList();
			for (int count = 0; count < rows.length; count++) {
				// The last entry of each row is never visited.
				for (int index = 0; index < rows[count].length - 1; index++) {
					AnimationEffect candidate = this.animManager.getEffect(count, index);
					if ((candidate != null) && (candidate.getFlag16575() == group)) {
						matches.add(candidate);
						this.effects.add(Integer.valueOf(index));
					}
				}
			}
		} else {
			int count = this.animSequence.getCount();
			for (int index = 0; index < count; index++) {
				AnimationEffect candidate = this.animSequence.getEffectAt(index);
				if (candidate.getFlag16575() == group) {
					matches.add(candidate);
					this.effects.add(Integer.valueOf(index));
				}
			}
		}
		return matches;
	}

	/**
	 * The array position does not match the sequenceOptions index; without the group option,
	 * position 0 holds sequenceOptions[1]. For example, JalsaLio type 83 with grouping allowed
	 * yields options 0, 1, 2, 5 and 6.
	 */
	private String[] buildEffectOptions() {
		boolean groupOk = canUseGroupOptions();
		String[] names;
		if (groupOk) {
			names = new String[] { ActionCommands.sequenceOptions[0], ActionCommands.sequenceOptions[1],
					ActionCommands.sequenceOptions[2] };
		} else {
			names = new String[] { ActionCommands.sequenceOptions[1], ActionCommands.sequenceOptions[2] };
		}
		switch (this.animationPane.getJalsalioType()) {
			case 2:
			case 9:
			case 10:
			case 11:
			case 15:
			case 23:
			case 24:
			case 26:
			case 30:
			case 46:
			case 86:
			case 116:
			case 117:

				if (groupOk) {
					names = new String[] { ActionCommands.sequenceOptions[0], ActionCommands.sequenceOptions[1],
							ActionCommands.sequenceOptions[2], ActionCommands.sequenceOptions[3],
							ActionCommands.sequenceOptions[4] };
				} else {
					names = new String[] { ActionCommands.sequenceOptions[1], ActionCommands.sequenceOptions[2],
							ActionCommands.sequenceOptions[3], ActionCommands.sequenceOptions[4] };
				}
				break;
			case 83:
			case 84:
			case 114:
				if (groupOk) {
					names = new String[] { ActionCommands.sequenceOptions[0], ActionCommands.sequenceOptions[1],
							ActionCommands.sequenceOptions[2], ActionCommands.sequenceOptions[5],
							ActionCommands.sequenceOptions[6] };
				} else {
					names = new String[] { ActionCommands.sequenceOptions[1], ActionCommands.sequenceOptions[2],
							ActionCommands.sequenceOptions[5], ActionCommands.sequenceOptions[6] };
				}
				break;
			default:
				break;
		}
		return names;
	}

	/**
	 * Returns false only when a sequence exists, at least one JalsaLio-backed effect in it has a
	 * different group than this.animation, and the last JalsaLio effect seen has a nonzero step
	 * count. With no sequence it always returns true.
	 */
	private boolean canUseGroupOptions() {
		PresentationModel model = this.document.getModel();
		if (this.animSequence != null) {
			int count = this.animSequence.getCount();
			boolean allSmart = true;
			int groupId = this.animation.getFlag16575();
			int mixed = 0;
			for (int index = 0; index < count; index++) {
				AnimationEffect effect = this.animSequence.getEffectAt(index);
				if (model.getRowList2().findChildById(effect.getFlagBits16384()).isJalsaLio()) {
					// allSmart is reassigned, not combined, so only the last JalsaLio effect in
					// the sequence decides it.
					allSmart = effect.getStepCount() == 0;
					if (groupId != effect.getFlag16575()) {
						mixed++;
					}
				}
			}

			if ((mixed <= 0) || (allSmart)) {
				;
			} else
				return false;
		}

		return true;
	}

	private void initBodyTextTab() {
		this.bodyPanel = new EPanel();
		buildCompactTabs();
		this.tabbedPane.add("正文文本动画", this.bodyPanel);
		initTextBuildControls();
	}

	private void initTextBuildControls() {
		this.groupLabel = new ELabel("组合文本(G):", 'G');

		int flag = 0;
		int cols = 0;
		ISolidObject object = null;
		Object carview = null;
		// With no selection, the animation's own target is used. Otherwise an order2 value other
		// than -1 picks the target, and -32768 in the key used leaves object null.
		if (this.selectionCount < 1) {
			object = this.document.findChildById(this.animation.getFlagBits16384());
		} else {
			int anchorKey = this.animation.getOrder2();
			if (anchorKey == -1) {
				if (this.animation.getFlagBits16384() != -32768)
					object = this.document.findChildById(this.animation.getFlagBits16384());
			} else if (anchorKey != -32768) {
				object = this.document.findChildById(anchorKey);
			}
		}
		String[] object_caoview = null;

		// A title or picture-like placeholder in a multiple selection, or a single title target,
		// restricts the choices to the first group option. cols records that restriction.
		if (this.selectionCount > 1) {
			boolean hasPlaceholder = false;
			for (int i = 0; i < this.selectionCount; i++) {
				ISolidObject item = this.document.findChildById(this.effectItems[i].getFlagBits16384());
				if ((item != null) && ((ShapeUtil.isTitleType(item.getPlaceHolderType()))
						|| (ShapeUtil.isPictureLike(item.getPlaceHolderType())))) {
					hasPlaceholder = true;
					break;
				}
			}
			if (hasPlaceholder) {
				cols = 1;
				object_caoview = new String[] { ActionCommands.groupTextOptions[0] };
			} else {
				object_caoview = ActionCommands.groupTextOptions;
			}

		} else if ((object != null) && (ShapeUtil.isTitleType(object.getPlaceHolderType()))) {
			cols = 1;
			object_caoview = new String[] { ActionCommands.groupTextOptions[0] };
		} else {
			object_caoview = ActionCommands.groupTextOptions;
		}
		// The width is measured from the third option even when only one is listed, so the combo
		// keeps its size. groupTextOptions needs at least three entries.
		this.effectCombo = new EComboBox(object_caoview,
				this.fontMetrics.stringWidth(ActionCommands.groupTextOptions[2]) + LayoutMetrics.arrowWidth
						+ LayoutMetrics.margin * 2);
		int stringWidth = this.fontMetrics.stringWidth("组合文本(G):");
		this.effectCombo.added(this.bodyPanel, LayoutMetrics.margin, 0,
				this.groupLabel, stringWidth + LayoutMetrics.margin, this);
		this.effectCombo.addActionListener(this);

		this.durationCheckBox = new ECheckBox("每隔(U)",
				this.animation.getAttr(16019) == -32768 || this.animation.isAutoPlay(), 'U', this, this,
				this.animation.getAttr(16019) == -32768);
		// This is the horizontal space taken by the check box; the spinner and the seconds label
		// are placed from it.
		int checkWidth = this.fontMetrics.stringWidth("每隔(U)") + LayoutMetrics.checkIconWidth
				+ LayoutMetrics.rowGap + LayoutMetrics.margin;
		this.durationCheckBox.added(this.bodyPanel, LayoutMetrics.margin, LayoutMetrics.rowHeight + LayoutMetrics.rowGap);
		this.durationCheckBox.addChangeListener(this);

		this.countSpinner = new ESpinner(0.0, 0.5, UiMetrics.spinnerWidth, 1, null, this);
		this.countSpinner.setLimit(0.0, 60.0, true, false, 0.0);
		this.countSpinner.added(this.bodyPanel, LayoutMetrics.margin + checkWidth,
				LayoutMetrics.rowHeight + LayoutMetrics.rowGap);
		this.countSpinner.getEditor().addKeyListener(this);
		this.countLabel = new ELabel(" 秒".trim());
		this.countLabel.added(this.bodyPanel, LayoutMetrics.margin * 2 + checkWidth + UiMetrics.spinnerWidth,
				LayoutMetrics.rowHeight + LayoutMetrics.rowGap);
		this.countSpinner.setEnabled(this.durationCheckBox.isSelected());
		this.countLabel.setEnabled(this.durationCheckBox.isSelected());
		if ((this.durationCheckBox.isSelected()) && (this.animation.getOffsetValue() != -32768.0F)) {
			this.countSpinner.setValue(this.animation.getOffsetValue());
		}

		this.autoPlayCheck = new ECheckBox("动画形状(A)",
				this.animation.getAttr(16144) == -32768 || this.animation.isHorizontal(), 'A', this, this,
				this.animation.getAttr(16144) == -32768);
		this.autoPlayCheck.added(this.bodyPanel, LayoutMetrics.margin,
				LayoutMetrics.rowHeight * 2 + LayoutMetrics.rowGap * 2);
		this.lockCheckBox = new ECheckBox("相反顺序(V)",
				this.animation.getAttr(16145) == -32768 || this.animation.isMirror(), 'V', this, this,
				this.animation.getAttr(16145) == -32768);
		this.lockCheckBox.added(this.bodyPanel, LayoutMetrics.margin,
				LayoutMetrics.rowHeight * 3 + LayoutMetrics.rowGap * 3);

		if (cols != 0) {
			// Only one option exists here, so the choice is either that option or none.
			this.effectCombo.setSelectedIndex(this.animation.getMaxCount() == -32768 ? -1 : 0);
		} else {
			int selected = -1;
			// When the shared count is -32768, the last selected item whose count is not -1 sets
			// the index. If none qualifies, nothing is selected.
			if (this.animation.getMaxCount() == -32768) {
				for (int j = 0; j < this.selectionCount; j++) {
					if (this.effectItems[j].getMaxCount() != -1) {
						selected = this.effectItems[j].getMaxCount();
					}
				}
			} else {
				selected = this.animation.getMaxCount();
			}
			this.effectCombo.setSelectedIndex(selected);
			// The combo is disabled once the effect has an order2 value or any selected item is
			// animated.
			if (((this.animation == null) || (this.animation.getOrder2() == -1))
					&& (!EffectOptionsMenu.hasAnimatedItem(this.effectItems)))
				;
			else
				this.effectCombo.setEnabled(false);
		}
	}

	private void initTimingControls() {
		boolean animEnabled = true;
		// A -1 in column 5 of the state row for the chosen entry disables the repeat combo and
		// rewind box. A category or index of -32768 keeps them enabled.
		if ((this.effectCategory == -32768) || (this.effectIndex == -32768)) {
			animEnabled = true;
		} else {
			switch (this.effectCategory) {
				case 0:
					animEnabled = CustomAnimationPane.enterState[this.effectIndex][5] != -1;
					break;
				case 1:
					animEnabled = CustomAnimationPane.stressState[this.effectIndex][5] != -1;
					break;
				case 2:
					animEnabled = CustomAnimationPane.exitState[this.effectIndex][5] != -1;
					break;

			}

			;
		}

		// The widest of the four labels sets one column width, so all timing controls line up.
		int labelWidth = 0;
		int[] widths = { this.fontMetrics.stringWidth("开始(S):"), this.fontMetrics.stringWidth("延迟(D):"),
				this.fontMetrics.stringWidth("速度(E):"), this.fontMetrics.stringWidth("重复(R):") };
		for (int i = 0, length = widths.length; i < length; i++) {
			labelWidth = labelWidth > widths[i] ? labelWidth : widths[i];
		}

		this.desLabel2 = new ELabel("开始(S):", 'S');
		this.effectCombo3 = new EComboBox(ActionCommands.startOptions, UiMetrics.comboWidth);
		this.effectCombo3.added(this.timingPanel, LayoutMetrics.margin, LayoutMetrics.rowGap, this.desLabel2,
				labelWidth + LayoutMetrics.margin, this);
		this.effectCombo3.setSelectedIndex(this.animation.getDirection() == -32768 ? -1 : this.animation.getDirection());

		this.delayLabel = new ELabel("延迟(D):", 'D');
		this.contentSpinner2 = new ESpinner(0.0, 0.25, UiMetrics.spinnerWidth, 2, null, this);
		this.contentSpinner2.setLimit(0.0, 60.0, true, false, 0.0);
		if (this.animation.getStartTime() != -32768.0F) {
			float value = this.animation.getStartTime();
			// The start time is rounded to two decimals, so 1.2349 becomes 123.49, rounds to 123,
			// and shows 1.23.
			this.contentSpinner2.setValue(Math.round(value * 100.0F) / 100.0F);
		} else {
			this.contentSpinner2.getEditor().setText("");
		}

		this.contentSpinner2.added(this.timingPanel, LayoutMetrics.margin, LayoutMetrics.rowHeight + LayoutMetrics.rowGap * 2,
				this.delayLabel,
				labelWidth + LayoutMetrics.margin, this);
		this.contentSpinner2.getEditor().addKeyListener(this);

		this.hintLabel = new ELabel(" 秒".trim());
		this.hintLabel.added(this.timingPanel, LayoutMetrics.margin * 3 + labelWidth + UiMetrics.spinnerWidth,
				LayoutMetrics.rowHeight + LayoutMetrics.rowGap * 2);

		boolean showSpeedEffects = false;
		// Emphasis effects 4, 6, 7, 28 and 30 get the emphasis list instead of speeds. For a mixed
		// emphasis selection, that list is used only when every item is one of these five.
		// showSpeedEffects is true only when speedOptions is shown.
		if ((this.effectCategory == 1) && ((this.effectIndex == 4)
				|| (this.effectIndex == 6) || (this.effectIndex == 7) || (this.effectIndex == 28) || (this.effectIndex == 30))) {
			this.desLabel4 = new ELabel(ActionCommands.timingLabels[1], 'N');
			this.effectCombo2 = new EComboBox(ActionCommands.emphasisSpeedOptions, UiMetrics.comboWidth);
		} else if ((this.effectCategory == 1) && (this.effectIndex == -32768)) {
			boolean allowed = false;
			for (int i = 0; i < this.selectionCount; i++) {
				int id = this.effectItems[i].getEffectId();
				if ((id != 4) && (id != 6) && (id != 7) && (id != 28) && (id != 30)) {
					allowed = true;
					break;
				}
			}
			if (!allowed) {
				this.desLabel4 = new ELabel(ActionCommands.timingLabels[1], 'N');
				this.effectCombo2 = new EComboBox(ActionCommands.emphasisSpeedOptions, UiMetrics.comboWidth);
			} else {
				this.desLabel4 = new ELabel("速度(E):", 'E');
				this.effectCombo2 = new EComboBox(ActionCommands.speedOptions, UiMetrics.comboWidth);
				showSpeedEffects = true;
			}
		} else {
			this.desLabel4 = new ELabel("速度(E):", 'E');
			this.effectCombo2 = new EComboBox(ActionCommands.speedOptions, UiMetrics.comboWidth);
			showSpeedEffects = true;
		}

		this.effectCombo2.added(this.timingPanel, LayoutMetrics.margin, LayoutMetrics.rowHeight * 2 + LayoutMetrics.rowGap * 3,
				this.desLabel4, labelWidth + LayoutMetrics.margin, this);
		this.effectCombo2.setEditable(true);

		if (this.animationPane.speedState == 0) {
			int timing = this.animation.getTiming();
			// A timing of -1 has no preset, so the editor shows text built from getEnd and
			// getStart plus the seconds suffix.
			if (timing == -1) {
				float value = (float) NumberMath.power(this.animation.getEnd() - this.animation.getStart(), 2.0);
				this.effectCombo2.editor.setText(String.valueOf(value).concat(" 秒"));
			} else if (timing != -32768) {

				if (showSpeedEffects) {
					// Beyond the speed list, a timing of 6 maps to position 3 and any other value
					// clears the selection.
					if (timing >= ActionCommands.speedOptions.length) {
						if (timing == 6) {
							this.effectCombo2.setSelectedIndex(3);
						} else {
							this.effectCombo2.setSelectedIndex(-1);
						}
					} else {
						this.effectCombo2.setSelectedIndex(timing);
					}
				} else {
					this.effectCombo2.setSelectedIndex(timing);
				}
			} else {
				this.effectCombo2.setSelectedIndex(-1);
			}

		} else {
			this.effectCombo2.setSelectedIndex(-1);
		}

		int unusedCount = 0;
		this.captionLabel = new ELabel("重复(R):", 'R');
		this.effectCombo1 = new EComboBox(ActionCommands.repeatOptions, UiMetrics.comboWidth);
		this.effectCombo1.added(this.timingPanel, LayoutMetrics.margin, LayoutMetrics.rowHeight * 3 + LayoutMetrics.rowGap * 4,
				this.captionLabel, labelWidth + LayoutMetrics.margin, this);
		this.effectCombo1.setEnabled(animEnabled);
		this.effectCombo1.setEditable(true);
		if (this.animation.getEasing() == -1) {
			float value = this.animation.getSpeed();
			String text = String.valueOf(value);
			// The fraction is dropped for whole numbers: 3.0 shows "3", while 2.5 compares 2500
			// against 2000 and shows "2.5".
			boolean isIntegerValue = (value * 1000.0F == (int) value * 1000);
			if (isIntegerValue) {
				this.effectCombo1.editor.setText(String.valueOf((int) value));
			} else {
				this.effectCombo1.editor.setText(text);
			}

		} else {
			this.effectCombo1.setSelectedIndex(
					this.animation.getEasing() == -32768 ? -1 : this.animation.getEasing());
		}
		this.effectCombo1.addActionListener(this);

		this.box6 = new ECheckBox("播完后快退(W)", this.animation.isReverse(), 'W', this);
		this.box6.added(this.timingPanel, LayoutMetrics.margin, LayoutMetrics.rowHeight * 4 + LayoutMetrics.rowGap * 4);
		this.box6.setEnabled(animEnabled);
		// Repeat choices past position 5 disable the rewind box.
		if (this.effectCombo1.getSelectedIndex() > 5) {
			this.box6.setEnabled(false);
		}
		// A positive speedDisable on the pane overrides animEnabled for the speed combo.
		if (animationPane.speedDisable > 0) {
			this.effectCombo2.setEnabled(false);
		} else {
			this.effectCombo2.setEnabled(animEnabled);
		}
		if (this.selectionCount > 1) {
			int typeFourCount = 0;
			int typeFourWithDelay = 0;
			boolean lockFlag = false;
			for (int idx = 0; idx < this.selectionCount; idx++) {
				if (this.effectItems[idx].getEffectType() == 4) {
					typeFourCount++;
					if (this.effectItems[idx].getEffectId() > 0) {
						typeFourWithDelay++;
					}
				} else if ((this.effectItems[idx].getEffectType() == 1)
						&& ((this.effectItems[idx].getEffectId() == 30) || (this.effectItems[idx].getEffectId() == 7) || (this.effectItems[idx]
								.getEffectId() == 28) || (this.effectItems[idx].getEffectId() == 6) || (this.effectItems[idx]
										.getEffectId() == 4))) {
					lockFlag = true;
				}
			}
			if (lockFlag) {
				this.effectCombo1.setEnabled(false);

				this.box6.setEnabled(false);
			}
			// This runs after the lockFlag check, so it can re-enable the repeat combo and rewind
			// box that check disabled. typeFourCount is positive inside this branch, so the speed
			// combo always ends up disabled. Repeat and rewind stay enabled only if no type 4 item
			// has a positive effect id.
			if (typeFourCount > 0) {
				this.effectCombo2.setEnabled(typeFourCount == 0);
				this.effectCombo1.setEnabled(typeFourWithDelay == 0);
				this.box6.setEnabled(typeFourWithDelay == 0);
			}
		} else if ((this.type >= 2) && (this.effectCategory == 4)) {
			this.effectCombo2.setEnabled(false);
			if (this.effectIndex > 0) {
				this.effectCombo3.setEnabled(false);
				this.contentSpinner2.setEnabled(false);
				this.hintLabel.setEnabled(false);
				this.effectCombo1.setEnabled(false);
				this.box6.setEnabled(false);
			}
		} else if (this.effectCategory == 1) {
			if ((this.effectIndex == 30) || (this.effectIndex == 7) || (this.effectIndex == 28) || (this.effectIndex == 6)
					|| (this.effectIndex == 4)) {
				this.effectCombo1.setEnabled(false);
				this.box6.setEnabled(false);
			}
		}

		buildControls2();
		if (this.document != null) {
			int childCount = this.document.getChildCount();
			// On a sheet with at most one child, a selection holding a slide-title placeholder
			// with no resolved target disables repeat and rewind.
			if ((childCount == 0) || (childCount == 1)) {
				ISolidObject object = null;
				int anchorKey = this.animation.getOrder2();
				boolean hasPlaceholder = false;
				if (anchorKey == -1) {
					if (this.animation.getFlagBits16384() == -32768) {
						for (int idx = 0; idx < this.selectionCount; idx++) {
							if ((this.selectedObjects[idx] != null)
									&& (SlideUtils.isSlideTitleType(this.selectedObjects[idx].getPlaceHolderType()))) {
								hasPlaceholder = true;
								break;
							}
						}
					} else {
						object = this.document.findChildById(this.animation.getFlagBits16384());
					}
				} else if (anchorKey != -32768) {
					object = this.document.findChildById(anchorKey);
				}
				if ((object == null) && (hasPlaceholder)) {
					this.effectCombo1.setEnabled(false);
					this.box6.setEnabled(false);
				}
			}
		}

		if (!this.document.isReady()) {
			updateSelectionState();
		}
	}

	/**
	 * Returns the pointer data only when it is a MediaObject, and null for a null object or any
	 * other data.
	 */
	private MediaObject getAnimationData(ISolidObject object) {
		if ((object != null) && ((object.getDataByPointer() instanceof MediaObject))) {
			return (MediaObject) object.getDataByPointer();
		}
		return null;
	}
}
