package emo.page.taskpane;

import game.commonkit.ColorUtil;
import emo.ebeans.EBeanUtilities;
import emo.ebeans.EButtonGroup;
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

import app.props.ColorScheme;
import app.res.text.show.ActionCommands;
import animation.effect.AnimationEffect;
import app.slide.layout.AnimationItemList;
import app.slide.layout.SheetModel;
import ui.LayoutMetrics;
import ui.controls.LayoutConstants2;
import java.awt.FontMetrics;
import java.awt.event.ActionListener;
import java.awt.event.FocusListener;
import java.awt.event.KeyListener;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.event.ChangeListener;

public final class OptionDialog extends EDialog implements ActionListener, ChangeListener, EButtonGroupListener, KeyListener, FocusListener {

    private int dialogType;

    private EPanel generalPanel;

    private EPanel headerPanel;
    private int dialogWidth;
    private FontMetrics fontMetrics;
    private ELabel titleLabel;
    private ETitle headerTitle;
    private ELabel directionLabel;
    private ScaleBox detailHelper;
    private int comboWidth;
    private AfterPlayComboBox colorOptions;
    private EComboBox directionCombo;
    private ELabel hintLabel;
    private ELabel captionLabel;
    private boolean compactLayout;
    private ELabel pathLabel;
    private EComboBox levelCombo;
    private ECheckBox boldCheck;
    private ECheckBox autoReverseCheck;
    private ECheckBox autoReverseCheck2;
    private EComboBox alignCombo;
    private ELabel alignLabel;
    private ELabel modeLabel;
    private ETitle modeTitle;
    private ERadioButton modeRadioA;
    private ERadioButton afterSlideRadio;
    private ERadioButton atTimeRadio;
    private EButtonGroup repeatButtonGroup;
    private ESpinner delaySpinner4;
    private ELabel afterSlideLabel;
    private boolean hasEffect;

    private SheetModel document;
    private AnimationItemList animManager;
    private AnimationEffect animation;
    private CustomAnimationPane animationPane;
    private ISolidObject animationPath;
    private int animationType;
    private int animationIndex;
    private String[] itemNames;
    private char[] mnemonics;
    private AnimationEffect[] effectItems;
    private ISolidObject[] animationPaths;
    private int selectionCount;

    private Vector animList;

    // Builds the settings controls that belong to the current effect type.
    private void buildControls() {
		if (this.compactLayout) {
			this.titleLabel = new ELabel("设置");
			this.titleLabel.added(this.headerPanel, 0, 0);
			final int width = this.fontMetrics.stringWidth("设置");
			// The title fills what is left of the row after the label and three margins.
			this.headerTitle = new ETitle("", this.dialogWidth - width - LayoutMetrics.MARGIN * 3);
			this.headerTitle.added(this.headerPanel, LayoutMetrics.MARGIN + width, 0);
			this.pathLabel = new ELabel("路径(H):", 'H');
			(this.levelCombo = new EComboBox(ActionCommands.pathLockItems, LayoutConstants2.COMBO_WIDTH)).added(this.headerPanel, LayoutMetrics.MARGIN, LayoutMetrics.ROW_HEIGHT, this.pathLabel, this.comboWidth, this);
			if (this.selectionCount > 1) {
				boolean mixed = false;
				for (int index = 0; index < this.selectionCount; ++index) {
					// Only neighbouring paths are compared, which is enough because equal lock
					// states chain through the list. The null test must come first, since the lock
					// test below dereferences both neighbours.
					if (index + 1 < this.selectionCount && (this.animationPaths[index] == null || this.animationPaths[index + 1] == null)) {
						mixed = true;
						break;
					}
					if (index + 1 < this.selectionCount && this.animationPaths[index].isPathLock() != this.animationPaths[index + 1].isPathLock()) {
						mixed = true;
						break;
					}
				}
				if (mixed) {
					// Index -1 leaves the combo blank so that differing values across the
					// selection are not shown as one value.
					this.levelCombo.setSelectedIndex(-1);
				} else {
					this.levelCombo.setSelectedIndex(this.animationPaths[0].isPathLock() ? 0 : 1);
				}
			} else {
				// Returning here for a single selection with no path skips the auto-adjust combo
				// and the three check boxes, so those fields stay null.
				if(this.animationPath == null) return;
				this.levelCombo.setSelectedIndex(this.animationPath.isPathLock() ? 0 : 1);
			}
			this.alignLabel = new ELabel("自动调整(J):", 'J');
			(this.alignCombo = new EComboBox(ActionCommands.autoAdjustItems, LayoutConstants2.COMBO_WIDTH)).added(this.headerPanel, LayoutMetrics.MARGIN, LayoutMetrics.ROW_HEIGHT * 2 + LayoutMetrics.GAP, this.alignLabel, this.comboWidth, this);
			if (this.selectionCount > 1) {
				boolean mixed = false;
				// The first selected effect is the reference, and the loop stops at the first
				// effect whose adjust code differs from it.
				int trackIndex = this.effectItems[0].getTrackIndex();
				// Folds direction and track into one adjust code: not forward gives 0, forward on
				// track 0 gives 2, and any other track is kept as is. For example, forward on
				// track -1000 gives -1000 and forward on track 3 gives 3.
				int adjustMode = this.effectItems[0].isForward() ? ((trackIndex == 0) ? 2 : trackIndex) : 0;
				for (int index = 1; index < this.selectionCount; ++index) {
					final int itemTrackIndex = this.effectItems[index].getTrackIndex();
					final int itemAdjustMode = this.effectItems[index].isForward() ? ((itemTrackIndex == 0) ? 2 : itemTrackIndex) : 0;
					if (adjustMode != itemAdjustMode) {
						mixed = true;
						break;
					}
				}
				if (mixed) {
					this.alignCombo.setSelectedIndex(-1);
				} else {
					// Maps the adjust code to a combo row: 0 to row 0, -1000 to row 1, and every
					// other code to row 2. Forward on track 0 therefore lands on row 2.
					final int selected = ((adjustMode == 0) ? 0 : ((adjustMode == -1000) ? 1 : 2));
					this.alignCombo.setSelectedIndex(selected);
				}
			} else {
				final int trackIndex = this.animation.getTrackIndex();
				final int adjustMode = this.animation.isForward() ? ((trackIndex == 0) ? 2 : trackIndex) : 0;
				final int selected = ((adjustMode == 0) ? 0 : ((adjustMode == -1000) ? 1 : 2));
				this.alignCombo.setSelectedIndex(selected);
			}
			// When attribute 16130 reads Short.MIN_VALUE, the box starts checked and the same
			// condition is passed as the last argument. Otherwise the box follows isVisible(). The
			// two boxes below use the same pattern with their own attributes.
			this.boldCheck = new ECheckBox("平稳开始(M)", this.animation.getAttr(16130) == Short.MIN_VALUE || this.animation.isVisible(), 'M', this, this, this.animation.getAttr(16130) == Short.MIN_VALUE);
			// Measured width of this box, including its icon and gaps, used to place the next box
			// on the same row.
			final int startWidth = this.fontMetrics.stringWidth("平稳开始(M)") + LayoutMetrics.CHECK_ICON_WIDTH + LayoutMetrics.GAP + LayoutConstants2.CHECK_GAP;
			this.boldCheck.added(this.headerPanel, LayoutMetrics.MARGIN, LayoutMetrics.ROW_HEIGHT * 3 + LayoutMetrics.GAP * 2);
			this.autoReverseCheck = new ECheckBox("平稳结束(N)", this.animation.getAttr(16131) == Short.MIN_VALUE || this.animation.isEnabled(), 'N', this, this, this.animation.getAttr(16131) == Short.MIN_VALUE);
			this.autoReverseCheck.added(this.headerPanel, LayoutMetrics.MARGIN + startWidth, LayoutMetrics.ROW_HEIGHT * 3 + LayoutMetrics.GAP * 2);
			this.autoReverseCheck2 = new ECheckBox("自动翻转(U)", this.animation.getAttr(16132) == Short.MIN_VALUE || this.animation.isShrinking(), 'U', this, this, this.animation.getAttr(16132) == Short.MIN_VALUE);
			// Running offset so the third box sits after both earlier boxes on row 3.
			final int endWidth = startWidth + this.fontMetrics.stringWidth("平稳结束(N)") + LayoutMetrics.CHECK_ICON_WIDTH + LayoutMetrics.GAP + LayoutConstants2.CHECK_GAP;
			this.autoReverseCheck2.added(this.headerPanel, LayoutMetrics.MARGIN + endWidth, LayoutMetrics.ROW_HEIGHT * 3 + LayoutMetrics.GAP * 2);
		} else {
			// Types 0 and 1 build the direction settings, and types 2 to 4 build the stop-playing
			// choices. Any other type adds nothing.
			switch (this.dialogType) {
                case 0:
				case 1: {
					// Without an effect, nothing is added to the header panel.
					if (this.hasEffect) {
						this.titleLabel = new ELabel("设置");
						this.titleLabel.added(this.headerPanel, 0, 0);
						final int width = this.fontMetrics.stringWidth("设置");
						this.headerTitle = new ETitle("", this.dialogWidth - width - LayoutMetrics.MARGIN * 3);
						this.headerTitle.added(this.headerPanel, LayoutMetrics.MARGIN + width, 0);
						this.directionLabel = new ELabel("方向(R):");
						this.detailHelper = new ScaleBox(LayoutConstants2.COMBO_WIDTH, this.animationType, this.animationIndex, this);
						int effectEnabledState = -1;
						int strokeEnabledState = -1;
						// Short.MIN_VALUE in the type or index means no single effect is known, so
						// no direction control is built.
						if (this.animationType != Short.MIN_VALUE && this.animationIndex != Short.MIN_VALUE) {
							switch (this.animationType) {
								case 0: {
									// The row's column 0 set to -1 means this entrance has no
									// options. Column 1 is an icon index and column 2 a mnemonic
									// index, and -1 in either becomes null.
									if (CustomAnimationPane.enterState[this.animationIndex][0] != -1) {
										this.directionLabel.setMnemonic('R');
										final int mnemonicIndex = CustomAnimationPane.enterState[this.animationIndex][2];
										final int iconIndex = CustomAnimationPane.enterState[this.animationIndex][1];
										this.detailHelper.setItems(ActionCommands.enterOptions[this.animationIndex], stripMnemonics(ActionCommands.enterOptions[this.animationIndex]), (mnemonicIndex == -1) ? null : CustomAnimationPane.mnemonic[mnemonicIndex], (iconIndex == -1) ? null : CustomAnimationPane.menuIcon[iconIndex]);
										// A Short.MIN_VALUE level becomes -1, which selects no
										// item.
										this.detailHelper.selectItem((this.animation.getLevel9() != Short.MIN_VALUE) ? this.animation.getLevel9() : -1);
										this.detailHelper.added(this.headerPanel, LayoutMetrics.MARGIN, LayoutMetrics.ROW_HEIGHT, this.directionLabel, this.comboWidth, this);
									}
									break;
								}
								case 1: {
									this.directionLabel.setText(this.itemNames[this.animationIndex]);
									this.directionLabel.setMnemonic(this.mnemonics[this.animationIndex]);
									// Column 0 picks the control: 0 is the option box, 1 the
									// colour combo, 2 the font list.
									switch (CustomAnimationPane.stressState[this.animationIndex][0]) {
										case 0: {
											final int mnemonicIndex = CustomAnimationPane.stressState[this.animationIndex][2];
											final int iconIndex = CustomAnimationPane.stressState[this.animationIndex][1];
											// A column 3 value of -1 means the item list has no
											// split. Any other value is passed to setSplitIndex
											// below.
											if (CustomAnimationPane.stressState[this.animationIndex][3] == -1) {
												if (this.animationIndex == 6) {
													// Item 6 shows one sample entry and takes its
													// selection through setTextStyle. For that reason it
													// is excluded from selectItem further down.
													this.detailHelper.setItems(ActionCommands.stressOptions[this.animationIndex], new String[] { "示例" }, (mnemonicIndex == -1) ? null : CustomAnimationPane.mnemonic[mnemonicIndex], (iconIndex == -1) ? null : CustomAnimationPane.menuIcon[iconIndex]);
													this.detailHelper.setTextStyle(true, (this.animation.getFlagsRaw() != Short.MIN_VALUE) ? this.animation.getFlagsRaw() : -1);
												} else {
													this.detailHelper.setItems(ActionCommands.stressOptions[this.animationIndex], (this.animationIndex == 3) ? new String[] { "25%", "50%", "150%", "400%" } : stripMnemonics(ActionCommands.stressOptions[this.animationIndex]), (mnemonicIndex == -1) ? null : CustomAnimationPane.mnemonic[mnemonicIndex], (iconIndex == -1) ? null : CustomAnimationPane.menuIcon[iconIndex]);
												}
											} else {
												String[] options;
												if (this.animationIndex == 0) {
													options = new String[] { "25%", "50%", "150%", "400%", "自定义(U)...", EBeanUtilities.removeMnemonic(ActionCommands.stressOptions[0][5]), EBeanUtilities.removeMnemonic(ActionCommands.stressOptions[0][6]), EBeanUtilities.removeMnemonic(ActionCommands.stressOptions[0][7]) };
												} else if (this.animationIndex == 8) {
													options = new String[] { "90°", "180°", "360°", "720°", "自定义(U)...", EBeanUtilities.removeMnemonic(ActionCommands.stressOptions[8][5]), EBeanUtilities.removeMnemonic(ActionCommands.stressOptions[8][6]) };
												} else {
													options = new String[] { "90%", "180%", "360%", "720%", EBeanUtilities.removeMnemonic(ActionCommands.stressOptions[8][4]), EBeanUtilities.removeMnemonic(ActionCommands.stressOptions[8][5]) };
												}
												this.detailHelper.setItems(ActionCommands.stressOptions[this.animationIndex], options, (mnemonicIndex == -1) ? null : CustomAnimationPane.mnemonic[mnemonicIndex], (iconIndex == -1) ? null : CustomAnimationPane.menuIcon[iconIndex]);
												this.detailHelper.setSplitIndex(CustomAnimationPane.stressState[this.animationIndex][3]);
											}
											// Only items 3 and 7 fill this value. Items 0 and 8
											// select through selectItems instead.
											int selectedIndex = -1;
											if (this.animationIndex == 0) {
												final float scale = this.animation.getOpacityScale();
												this.detailHelper.setCustomScale(scale);
												// A fill type of -1 selects entry 4, the custom
												// entry, in the list built above. The second value
												// is offset by 5 to skip the four presets and the
												// custom entry, so a colour mode of 1 selects entry
												// 6.
												if (this.animation.getFillType() == -1) {
													this.detailHelper.selectItems(4, (this.animation.getColorMode() != Short.MIN_VALUE) ? (this.animation.getColorMode() + 5) : -1);
												} else {
													this.detailHelper.selectItems((this.animation.getFillType() != Short.MIN_VALUE) ? this.animation.getFillType() : -1, (this.animation.getColorMode() != Short.MIN_VALUE) ? (this.animation.getColorMode() + 5) : -1);
												}
											} else if (this.animationIndex == 3 || this.animationIndex == 7) {
												selectedIndex = ((this.animation.getFillType() != Short.MIN_VALUE) ? this.animation.getFillType() : -1);
												this.animation.getOpacityScale();
											} else if (this.animationIndex == 8) {
												final float angle = this.animation.getOpacityScale();
												this.detailHelper.setCustomAngle(angle);
												if (this.animation.getFillType() == -1) {
													this.detailHelper.selectItems(4, (this.animation.getGroupId() != Short.MIN_VALUE) ? (this.animation.getGroupId() + 5) : -1);
												} else {
													this.detailHelper.selectItems((this.animation.getFillType() != Short.MIN_VALUE) ? this.animation.getFillType() : -1, (this.animation.getGroupId() != Short.MIN_VALUE) ? (this.animation.getGroupId() + 5) : -1);
												}
											}
											if (this.animationIndex != 6 && selectedIndex != -1) {
												this.detailHelper.selectItem(selectedIndex);
											}
											this.detailHelper.added(this.headerPanel, LayoutMetrics.MARGIN, LayoutMetrics.ROW_HEIGHT, this.directionLabel, this.comboWidth, this);
											break;
										}
										case 1: {
											this.colorOptions = new AfterPlayComboBox(LayoutConstants2.COMBO_WIDTH, true);
											final int strokeId = this.animation.getStrokeId();
											final int clipId = this.animation.getClipId();
											// The colour combo is cleared when both ids are unset,
											// when only the stroke id is set, or when the clip id
											// is -1 and no stroke id is set.
											if (strokeId == Short.MIN_VALUE && clipId == Short.MIN_VALUE) {
												this.colorOptions.clearSelected();
											} else if (clipId != Short.MIN_VALUE) {
												final ColorScheme colorScheme = this.animation.getFillPaint();
												if (clipId != -1) {
													this.colorOptions.selectColor(ColorUtil.toColor(strokeId), clipId, colorScheme);
												} else if (strokeId != Short.MIN_VALUE) {
													this.colorOptions.selectColor(ColorUtil.toColor(strokeId), clipId, colorScheme);
												} else {
													this.colorOptions.clearSelected();
												}
											} else {
												this.colorOptions.clearSelected();
											}
											this.colorOptions.setColors(this.document.getThemeColors(), this.document.getCustomColors());
											this.colorOptions.added(this.headerPanel, LayoutMetrics.MARGIN, LayoutMetrics.ROW_HEIGHT, this.directionLabel, this.comboWidth, this);
											break;
										}
										case 2: {
											(this.directionCombo = new EComboBox(LayoutConstants2.COMBO_WIDTH)).setModel(new DefaultComboBoxModel<>(this.animationPane.fontNames));
											// Attribute 32755 at Short.MIN_VALUE leaves the font
											// list with no selection.
											this.directionCombo.setSelectedItem((this.animation.getAttr(32755) != Short.MIN_VALUE) ? this.animation.getText() : null);
											this.directionCombo.added(this.headerPanel, LayoutMetrics.MARGIN, LayoutMetrics.ROW_HEIGHT, this.directionLabel, this.comboWidth, this);
											break;
										}
									}
									break;
								}
								case 2: {
									if (CustomAnimationPane.exitState[this.animationIndex][0] != -1) {
										this.directionLabel.setMnemonic('R');
										final int mnemonicIndex = CustomAnimationPane.exitState[this.animationIndex][2];
										final int iconIndex = CustomAnimationPane.exitState[this.animationIndex][1];
										this.detailHelper.setItems(ActionCommands.exitOptions[this.animationIndex], stripMnemonics(ActionCommands.exitOptions[this.animationIndex]), (mnemonicIndex == -1) ? null : CustomAnimationPane.mnemonic[mnemonicIndex], (iconIndex == -1) ? null : CustomAnimationPane.menuIcon[iconIndex]);
										this.detailHelper.selectItem((this.animation.getLevel9() != Short.MIN_VALUE) ? this.animation.getLevel9() : -1);
									}
									this.detailHelper.added(this.headerPanel, LayoutMetrics.MARGIN, LayoutMetrics.ROW_HEIGHT, this.directionLabel, this.comboWidth, this);
									break;
								}
							}
						}
						break;
					}
					break;
				}
				case 2:
				case 3:
				case 4: {
					if (this.hasEffect) {
						(this.modeLabel = new ELabel("停止播放")).added(this.headerPanel, 0, 0);
						final int width2 = this.fontMetrics.stringWidth("停止播放");
						this.modeTitle = new ETitle("", this.dialogWidth - width2 - LayoutMetrics.MARGIN * 3);
						this.modeTitle.added(this.headerPanel, LayoutMetrics.MARGIN + width2, 0);
						this.modeRadioA = new ERadioButton("单击时(K)", true, 'K');
						this.modeRadioA.added(this.headerPanel, LayoutMetrics.MARGIN, LayoutMetrics.ROW_HEIGHT);
						this.afterSlideRadio = new ERadioButton("当前幻灯片之后(C)", false, 'C');
						this.afterSlideRadio.added(this.headerPanel, LayoutMetrics.MARGIN, LayoutMetrics.ROW_HEIGHT * 2);
						this.atTimeRadio = new ERadioButton("在(F):", false, 'F');
						final int radioWidth = this.fontMetrics.stringWidth("在(F):") + LayoutMetrics.RADIO_ICON_WIDTH + LayoutMetrics.GAP;
						this.atTimeRadio.added(this.headerPanel, LayoutMetrics.MARGIN, LayoutMetrics.ROW_HEIGHT * 3);
						// The order of the radio buttons fixes the indexes 0, 1 and 2 that are
						// read from and written to the hold-frames value.
						this.repeatButtonGroup = new EButtonGroup(new ERadioButton[] { this.modeRadioA, this.afterSlideRadio, this.atTimeRadio }, this, this);
						this.repeatButtonGroup.setSelectIndex((this.animation.getHoldFrames() != Short.MIN_VALUE) ? this.animation.getHoldFrames() : -1);
						this.delaySpinner4 = new ESpinner(1.0, 1.0, LayoutConstants2.SPINNER_WIDTH, 0, null, this);
						this.delaySpinner4.added(this.headerPanel, LayoutMetrics.MARGIN * 2 + radioWidth, LayoutMetrics.ROW_HEIGHT * 3);
						// Allowed delay values run from 1 to 999 in steps of 1.
						this.delaySpinner4.setLimit(1.0, 999.0, true, false, 1.0);
						// The delay spinner is usable only while the third radio button ("在") is
						// selected.
						this.delaySpinner4.setEnabled(this.repeatButtonGroup.getSelectIndex() == 2);
						// The delay is loaded only for mode 2. A Short.MIN_VALUE delay empties the
						// editor rather than showing the default of 1.
						if (this.animation.getHoldFrames() == 2) {
							final int repeatDelay = this.animation.getRepeatDelay();
							if (repeatDelay != Short.MIN_VALUE) {
								this.delaySpinner4.setValue(repeatDelay);
							} else {
								this.delaySpinner4.getEditor().setText("");
							}
						}
						this.delaySpinner4.getEditor().addKeyListener(this);
						this.afterSlideLabel = new ELabel("张幻灯片后");
						// The label starts past the radio text, the spinner and three margins, so
						// it sits right of the spinner.
						this.afterSlideLabel.added(this.headerPanel, LayoutMetrics.MARGIN * 3 + radioWidth + LayoutConstants2.SPINNER_WIDTH, LayoutMetrics.ROW_HEIGHT * 3);
						break;
					}
					break;
				}
			}
		}
	}

}
