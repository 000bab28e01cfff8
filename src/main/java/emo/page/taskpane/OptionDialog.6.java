package emo.page.taskpane;

import app.props.ColorScheme;
import sheet.edit.CompoundEdit;
import app.command2.AnimationEdit;
import app.imagecache.DocumentModel;
import app.slide.layout.AnimationItemList;
import app.slide.layout.AnimationScheme;
import app.slide.layout.SheetModel;
import animation.effect.AnimationEffect;
import game.commonkit.AttrStyleApplier;
import emo.ebeans.EButtonGroup;
import emo.ebeans.EButtonGroupListener;
import emo.ebeans.ECheckBox;
import emo.ebeans.EComboBox;
import emo.ebeans.EDialog;
import emo.ebeans.ESpinner;
import emo.interfaces.graphics.ISolidObject;

import java.awt.Color;
import java.awt.event.ActionListener;
import java.awt.event.FocusListener;
import java.awt.event.KeyListener;
import java.util.Vector;
import javax.swing.event.ChangeListener;

public final class OptionDialog extends EDialog implements ActionListener,
		ChangeListener, EButtonGroupListener, KeyListener, FocusListener {

	private int  lineSpacing;

	private CheckBoxUtility detailHelper;
	private AnimationPreviewController animationChooser;
	private AfterPlayComboBox afterPlayCombo;
	private AfterPlayComboBox colorOptions;
	private EComboBox motionTextCombo;
	private EComboBox directionCombo;
	private ESpinner delaySpinner; // 百分比选项
	private boolean compactLayout;
	private EComboBox levelCombo;
	private ECheckBox boldCheck;
	private ECheckBox autoReverseCheck;
	private ECheckBox autoReverseCheck2;
	private EComboBox alignCombo;
	private EButtonGroup directionButtonGroup;
	private ESpinner delaySpinner3;
	private EButtonGroup repeatButtonGroup;
	private ESpinner delaySpinner4;

	private SheetModel document;

	private int objectIndex;
	private AnimationItemList animManager;
	private AnimationScheme animSequence;
	private CustomAnimationPane animationPane;
	private ISolidObject animationPath;
	private int animationType; // 动画类型
	private int animationIndex; // 动画子类型，特效id

	private boolean invalidInput;
	private ISolidObject[] animationPaths;
	private int selectionCount;
	private int currentIndex;
	private Vector animList;
	private Vector colorItems;

	private LayoutChoicePanel colorSelection;
	private float defaultSize;

	private CompoundEdit undoManager;
	private int cachedType = -100;

	/**
	 * Copies the dialog state into anim, adding one undo entry to undoManager for each changed
	 * property before or after setting it.
	 */
	private void applySettings2(AnimationEffect anim) {
		AnimationEdit undo;
		DocumentModel doc = document.getDocument();

		// 界面修改后的值, 用于判断数值是否有变化
		int animListItemCount = animationChooser.itemNames.size();
		// Both this and afterPlayCode read the same chooser selection; this one is used when there
		// are no names.
		int curSelectedIndex = animationChooser.getSelectedIndex();
		// 设置自定义动画的名字
		String[] names = new String[animListItemCount];
		for (int i = 0; i < animListItemCount; i++)
			names[i] = (String) animationChooser.itemNames
					.get(i);
		// Names are stored on the document only when the list is not empty.
		if (animListItemCount > 0)
			document.getDocument().setStringProperties(names);

		int afterPlayCode = animationChooser.getSelectedIndex();
		int code = this.afterPlayCombo.getEffectLib();
		int motionTextCode = this.motionTextCombo.getSelectedIndex();

		// -32768 marks an unset value; types 3 and 4 never read animationIndex, so they run even
		// when it is unset.
		if ((this.animationType != -32768 && this.animationIndex != -32768)
				|| (this.animationType != -32768 && this.animationIndex == -32768 && (this.animationType == 3 || this.animationType == 4))) {
			switch (this.animationType) {
			case 0: {
				if (detailHelper != null) {
					int spinner = detailHelper.getSelectedOption();
					if (spinner != -1) {
						if (anim.getLevel3() != spinner) {
							undo = new AnimationEdit(anim, doc);
							undo.addIntChange(1, -1, anim.getLevel3(), spinner);
							this.undoManager.addEdit(undo);
						}
						anim.setLevel3(spinner);
					}
				}
			}
				break;
			case 1: {
				undo = null;
				// Column 0 of the animationIndex row picks the sub-editor; this case can only be
				// reached with a set animationIndex, which must be a valid row.
				switch (CustomAnimationPane.stressState[this.animationIndex][0]) {
				case 0: {
					if (this.animationIndex == 0) {
						int level = detailHelper.getAmountIndex();
						float size = animationPane.getSize(level,
								this.animationIndex);
						if (level == 4)
							size = this.defaultSize;
						int colorMode = detailHelper.getModeIndex() - 5;
						// Mode indices below 5 give a negative colour mode; this break leaves the
						// inner switch before any undo entry is added.
						if (level < 0 || colorMode < 0)
							break;
						if ((level != anim.getFillType())
								|| (size != anim.getOpacityScale())
								|| (colorMode != anim.getColorMode())) {
							undo = new AnimationEdit(anim, doc);
							undo.addIntChange(16117, 1,
									anim.getFillType(), level);
							undo.addFloatChange(16118, 3,
									anim.getOpacityScale(), size);
							undo.addIntChange(16119, 1,
									anim.getColorMode(), colorMode);
							// Level 4 is stored as -1 and its opacity scale is defaultSize instead
							// of the looked-up size.
							anim.setFillType(level == 4 ? -1 : level);
							anim.setOpacityScale(size);
							anim.setColorMode(colorMode);
						}
					} else if (this.animationIndex == 3
							|| this.animationIndex == 7) {
						int spinner = detailHelper.getSelectedOption();
						float size = animationPane.getSize(spinner,
								this.animationIndex);
						if ((anim.getFillType() != spinner)
								|| (anim.getOpacityScale() != size)) {
							undo = new AnimationEdit(anim, doc);
							undo.addIntChange(16117, 1,
									anim.getFillType(), spinner);
							undo.addFloatChange(16118, 3,
									anim.getOpacityScale(), size);
							anim.setFillType(spinner);
							anim.setOpacityScale(size);
						}
					} else if (this.animationIndex == 6) {
						if (detailHelper.stylePanel != null) {
							animationPane.setBold(detailHelper.isBold());
							animationPane.setItalic(detailHelper.isItalic());
							animationPane.setUnline(detailHelper.isUnderline());
							if (anim.getFlagsRaw() != animationPane.value) {
								undo = new AnimationEdit(anim, doc);
								undo.addIntChange(16122, 1,
										anim.getFlagsRaw(),
										animationPane.value);
								anim.setFlagsRaw(animationPane.value);
							}
						}
					} else if (this.animationIndex == 8) {
						int level = detailHelper.getAmountIndex();
						float size = animationPane.getSize(level,
								this.animationIndex);
						if (level == 4)
							size = this.defaultSize;
						if (detailHelper.getAmountIndex() == -1
								|| detailHelper.getModeIndex() == -1)
							break;

						if (level != anim.getFillType()) {
							undo = new AnimationEdit(anim, doc);
							undo.addIntChange(16117, 1,
									anim.getFillType(), level);
						} else if (detailHelper.getModeIndex() - 5 != anim
								.getGroupId()) {
							undo = new AnimationEdit(anim, doc);
							undo.addIntChange(16125, 1,
									anim.getGroupId(),
									detailHelper.getModeIndex() - 5);
						}
						anim.setFillType(level == 4 ? -1 : level);
						anim.setOpacityScale(size);
						anim.setGroupId(detailHelper.getModeIndex() - 5);
					}
					if (undo != null)
						this.undoManager.addEdit(undo);
				}
					break;
				case 1:
					if ((this.colorOptions != null)
							&& (this.colorOptions.getColor() != null)) {
						int md = this.colorOptions.getScheme();
						ColorScheme scheme = this.colorOptions.getExtra();
						if (md != -1) {
							undo = new AnimationEdit(anim, doc);
							undo.addIntChange(16120, 1,
									anim.getClipId(), md);
							undo.addObjectChange(32624, 1,
									anim.getFillPaint(), scheme);
							this.undoManager.addEdit(undo);
						} else {
							int color = this.colorOptions.getColor().getRGB();
							undo = new AnimationEdit(anim, doc);
							undo.addIntChange(16121, 1,
									anim.getStrokeId(), color);
							if (anim.getClipId() != -1) {
								undo.addIntChange(16120, 1,
										anim.getClipId(), -1);
								undo.addObjectChange(32624, 1,
										anim.getFillPaint(), null);
							}
							this.undoManager.addEdit(undo);
							anim.setStrokeId(color);
						}
						// In the plain-colour branch md is -1, so this also clears the clip id and
						// fill paint that the undo entry at 212 recorded.
						anim.setClipId(md);
						anim.setFillPaint(scheme);
					}
					break;
				case 2:
					if ((this.directionCombo != null)
							&& (this.directionCombo.getSelectedItem() != null)) {
						String fontName = (String) this.directionCombo
								.getSelectedItem();
						// Fonts are compared by their index in shared-data table 24, not by name.
						int id = doc.getModel().getSharedData().indexOf(24,
								fontName);
						int oldFontId = doc.getModel().getSharedData().indexOf(24,
								anim.getText());
						if (oldFontId != id) {
							undo = new AnimationEdit(anim, doc);
							undo.addIntChange(32755, 1,
									oldFontId, id);
							this.undoManager.addEdit(undo);
							anim.setTextId(id);
						}
					}
					break;
				default:;
				}
			}
				break;

			case 2: {
				if (detailHelper != null) {
					int spinner = detailHelper.getSelectedOption();
					if (spinner != -1) {
						if (anim.getLevel3() != spinner) {
							undo = new AnimationEdit(anim, doc);
							undo.addIntChange(1, -1, anim.getLevel3(), spinner);
							this.undoManager.addEdit(undo);
						}
						anim.setLevel3(spinner);
					}
				}
			}
				break;

			case 3:
				if (compactLayout) {
					// With several paths selected, only the path at currentIndex changes and no
					// undo entry is added.
					if (this.selectionCount > 1) {
						if (levelCombo.getSelectedIndex() != -1) {
							animationPaths[this.currentIndex]
									.setPathLock(levelCombo
											.getSelectedIndex() == 0);
						}
					} else {
						if (animationPath == null)
							break;
						boolean lock = levelCombo.getSelectedIndex() == 0;
						if (lock != animationPath.isPathLock()) {
							undo = new AnimationEdit(null, doc);
							undo.addIntChange(1, -3, -1, -1);
							undo.addObject(animationPath);
							this.undoManager.addEdit(undo);
							animationPath.setPathLock(lock);
						}
					}
					if (anim.isVisible() != boldCheck
							.isSelected()) {
						undo = new AnimationEdit(anim, doc);
						undo.addBooleanChange(16130, 1, anim
								.isVisible(), boldCheck
								.isSelected());
						this.undoManager.addEdit(undo);
						// A checkbox in its third state is stored as false.
						anim.setVisible(!boldCheck.isThreeState() && boldCheck.isSelected());
					}
					if (anim.isEnabled() != autoReverseCheck.isSelected()) {
						undo = new AnimationEdit(anim, doc);
						undo.addBooleanChange(16131, 1, anim
								.isEnabled(), autoReverseCheck
								.isSelected());
						this.undoManager.addEdit(undo);
						anim.setEnabled(!autoReverseCheck.isThreeState() && autoReverseCheck.isSelected());
					}
					if (anim.isShrinking() != autoReverseCheck2.isSelected()) {
						undo = new AnimationEdit(anim, doc);
						undo.addBooleanChange(16132, 1, anim
								.isShrinking(), autoReverseCheck2
								.isSelected());
						this.undoManager.addEdit(undo);
						// The timing is cached before the shrinking flag changes.
						this.cachedType = anim.getTiming();
						anim.setShrinking(!autoReverseCheck2.isThreeState() && autoReverseCheck2.isSelected());
					}
					int align = alignCombo.getSelectedIndex();
					if (align != -1) {
						// Combo index 0, 1 and 2 map to track index 0, -1000 and 1000.
						int my_align = align == 0 ? 0 : align == 1 ? -1000
								: 1000;
						int old_align = anim.getTrackIndex();
						if (old_align != my_align) {
							undo = new AnimationEdit(anim, doc);
							undo.addIntChange(16433, 1, old_align,
									my_align);
							this.undoManager.addEdit(undo);
							anim.setTrackIndex(my_align);
							boolean isReverse = anim.isForward();
							// Keeps the forward flag true exactly when the track index is
							// non-zero, with its own undo entry.
							if (isReverse != (my_align != 0)) {
								undo = new AnimationEdit(anim, doc);
								undo.addBooleanChange(16153, 1,
										isReverse, !isReverse);
								this.undoManager.addEdit(undo);
								anim.setForward(isReverse ? false : true);
							}
						}
					}
				}
				break;

			case 4:
				if (directionButtonGroup != null) {
					int index = directionButtonGroup.getSelectIndex();
					if (index != -1) {
						// Delay and speed curve are set without an undo entry; the spinner value
						// is used only for index 2.
						anim.setDelay(index);
						if (index == 2) {
							anim.setSpeedCurve((int) delaySpinner3
									.getValue());
						}
					}
				}

				if (repeatButtonGroup != null) {
					int index = repeatButtonGroup.getSelectIndex();
					if (index != -1) {
						int oldIndex = anim.getHoldFrames();
						if (index != oldIndex) {
							undo = new AnimationEdit(anim, doc);
							undo.addIntChange(16135, 0, oldIndex, index);
							this.undoManager.addEdit(undo);
							anim.setHoldFrames(index);
							if (index == 2) {
								String delay = delaySpinner4.getEditor()
										.getText();
								// Empty text returns from the whole method, so the after-play,
								// loop, split, scale and anchor steps below are skipped even
								// though hold frames have already changed.
								if (delay.equalsIgnoreCase(""))
									return;
								int number = (int) delaySpinner4.getValue();
								undo = new AnimationEdit(anim, doc);
								undo.addIntChange(16136, 0, 0, number);
								this.undoManager.addEdit(undo);
								anim.setRepeatDelay(number);
							} else {
								if (oldIndex == 2) {
									undo = new AnimationEdit(anim, doc);
									undo.addIntChange(16136,
											0, anim.getRepeatDelay(),
											0);
									this.undoManager.addEdit(undo);
									anim.setRepeatDelay(0);
								}
							}
						} else {
							if (index == 2) {
								String delay = delaySpinner4.getEditor()
										.getText();
								if (delay.equalsIgnoreCase(""))
									return;
								int number = (int) delaySpinner4.getValue();
								if (number != anim.getRepeatDelay()) {
									undo = new AnimationEdit(anim, doc);
									undo.addIntChange(16136,
											0, anim.getRepeatDelay(),
											number);
									this.undoManager.addEdit(undo);
									anim.setRepeatDelay(number);
								}
							}
						}
					}
				}
				break;

			default:;
			}

		}

		// With no names, the selected index is the repeat count itself and any link is cleared.
		if (animListItemCount == 0) {
			if (anim.getRepeatCount() != curSelectedIndex) {
				undo = new AnimationEdit(anim, doc);
				undo.addIntChange(7, -1, anim
						.getRepeatCount(), curSelectedIndex);
				anim.setRepeatCount(curSelectedIndex);
				anim.setLinkId(-1);
				this.undoManager.addEdit(undo);
			}
		} else {
			// One edit object is shared by the branches and added only when a change was recorded.
			undo = new AnimationEdit(anim, doc);
			int oldRepeatCount = anim.getRepeatCount();
			// Chooser layout with n names: codes 0 and 1 are repeat counts, the next n are named
			// links, and later codes map to afterPlayCode - n (n=3, code 5 gives repeat count 2).
			if (afterPlayCode < 2) {
				if (afterPlayCode != -1 && oldRepeatCount != afterPlayCode) {
					undo.addIntChange(7, -1, anim
							.getRepeatCount(), afterPlayCode);
					if (anim.getLinkId() != -1)
						undo.addLinkChange(
								anim.getLinkId(), -1);
					anim.setRepeatCount(afterPlayCode);
					anim.setLinkId(-1);
					this.undoManager.addEdit(undo);
				}
			} else if (afterPlayCode >= 2 + animListItemCount) {
				if (oldRepeatCount != afterPlayCode - animListItemCount) {
					undo.addIntChange(7, -1,
							oldRepeatCount, afterPlayCode
									- animListItemCount);
					if (anim.getLinkId() != -1)
						undo.addLinkChange(
								anim.getLinkId(), -1);
					anim.setRepeatCount(afterPlayCode - animListItemCount);
					anim.setLinkId(-1);
					this.undoManager.addEdit(undo);
				}
			} else if (afterPlayCode >= 2
					&& afterPlayCode < 2 + animListItemCount) {
				// 中间各项对应名称列表，顺序相反
				int id = animListItemCount - 1 - (afterPlayCode - 2);
				// Items 2 to 2+n-1 list the names in reverse, so with 3 names code 2 links to id 2
				// and code 4 links to id 0; a link always sets repeat count to -1.
				if (oldRepeatCount != -1 || anim.getLinkId() != id) {
					undo.addIntChange(7, -1,
							oldRepeatCount, -1);
					undo.addLinkChange(
							anim.getLinkId(), id);
					anim.setLinkId(id);
					anim.setRepeatCount(-1);
					this.undoManager.addEdit(undo);
				}
			}
		}

		// Codes 2 to 4 force frame colour 721 and clear anchor and outline; any other non-negative
		// code changes nothing here.
		if (code != -1) {
			switch (code) {
			case 2:
			case 3:
			case 4:
				if (anim.getLoopType() != code) {
					undo = new AnimationEdit(anim, doc);
					undo.addIntChange(8, -1, anim
							.getLoopType(), code);
					this.undoManager.addEdit(undo);
				}
				if (anim.getFrameColor() != 721) {
					undo = new AnimationEdit(anim, doc);
					undo.addIntChange(16149, 1, anim
							.getFrameColor(),
							721);
					this.undoManager.addEdit(undo);
				}
				if (anim.getAnchorId() != -1) {
					undo = new AnimationEdit(anim, doc);
					undo.addIntChange(16148, 1, anim
							.getAnchorId(), -1);
					undo.addObjectChange(32623, 1, anim
							.getOutlinePaint(), null);
					this.undoManager.addEdit(undo);
				}
				anim.setFrameColor(721);
				anim.setAnchorId(-1);
				anim.setOutlinePaint(null);
				anim.setLoopType(code);
				break;
			}
		} else {
			int md = this.afterPlayCombo.getScheme();
			ColorScheme scheme = this.afterPlayCombo.getExtra();
			// Scheme -1 means a plain colour; a null colour leaves the loop type as it is.
			if (md == -1) {
				Color frameColor = this.afterPlayCombo.getColor();
				if (frameColor == null) {
					anim.setLoopType(anim.getLoopType());
				} else {
					int color = frameColor.getRGB();
					if (color != anim.getFrameColor()) {
						undo = new AnimationEdit(anim, doc);
						undo.addIntChange(8, -1, anim
								.getLoopType(), 1);
						this.undoManager.addEdit(undo);
						anim.setLoopType(1);
						if (anim.getAnchorId() != -1) {
							undo = new AnimationEdit(anim, doc);
							undo.addIntChange(16148, 1, anim
									.getAnchorId(), -1);
							undo.addObjectChange(32623, 1, anim
									.getOutlinePaint(), null);
							this.undoManager.addEdit(undo);
							anim.setAnchorId(-1);
							anim.setOutlinePaint(null);
						}
						undo = new AnimationEdit(anim, doc);
						undo.addIntChange(16149, 1, anim
								.getFrameColor(), color);
						this.undoManager
								.addEdit(undo);
						anim.setFrameColor(color);
					}
				}
			} else if (md >= 0 && md <= 11) {
				if (anim.getAnchorId() != md
						|| AttrStyleApplier.differs(anim.getOutlinePaint(), scheme)) {
					undo = new AnimationEdit(anim, doc);
					undo.addIntChange(8, -1, anim
							.getLoopType(), 0);
					this.undoManager.addEdit(undo);
					anim.setLoopType(0);
					if (anim.getFrameColor() != -1) {
						undo = new AnimationEdit(anim, doc);
						undo.addIntChange(16149, 1, anim
								.getFrameColor(), -1);
						this.undoManager
								.addEdit(undo);
						anim.setFrameColor(-1);
					}
					undo = new AnimationEdit(anim, doc);
					undo.addIntChange(16148, 1, anim
							.getAnchorId(), md);
					undo.addObjectChange(32623, 1, anim
							.getOutlinePaint(), scheme);
					this.undoManager.addEdit(undo);
					anim.setAnchorId(md);
					anim.setOutlinePaint(scheme);
				}
			}
		}

		if (motionTextCode != -1 && motionTextCode != anim.getSplitMode()) {

			int orderType;
			int[][] types = animSequence.getGroups();
			// The order key that groups effects for split mode comes from getOrder2 without an
			// item list, otherwise from getFlagBits16384.
			if (animManager == null) {
				orderType = anim.getOrder2();
			} else {
				orderType = anim.getFlagBits16384();

			}

			AnimationItemList subAnims = animSequence
					.getItemList(0);
			if (subAnims != null) {
				int count = subAnims.getCount();
				for (int i = 0; i < count; i++) {
					if (subAnims.getOrder(i) == orderType) {
						AnimationEffect effect = subAnims
								.getEffect(i);
						// In item list 0, only effects with the same order and the same target as
						// anim are changed.
						if (anim.getTargetIndex() == effect.getTargetIndex()) {
							undo = new AnimationEdit(effect, doc);
							undo.addIntChange(16150,
									0, effect.getSplitMode(),
									motionTextCode);
							this.undoManager.addEdit(undo);
							effect.setSplitMode(motionTextCode);
						}
					}
				}
			}
			if (types != null) {
				int bigGroup = types.length;
				for (int i = 0; i < bigGroup; i++) {
					// The last entry of each group is not visited.
					int smallGroup = types[i].length - 1;
					for (int j = 0; j < smallGroup; j++) {
						AnimationEffect item = animSequence
								.getEffect(i, j);
						if (item.getOrder2() == orderType) {
							undo = new AnimationEdit(item, doc);
							undo.addIntChange(16150,
									0, item.getSplitMode(),
									motionTextCode);
							this.undoManager.addEdit(undo);
							item.setSplitMode(motionTextCode);
						}
					}
				}
			}
		}

		String delayTime = this.delaySpinner.getEditor().getText();
		// Scale is read only with no selection, or with more than one and non-empty text; a single
		// selection never changes it here.
		if ((this.selectionCount == 0)
				|| ((this.selectionCount > 1) && (delayTime != null) && (!delayTime
						.equalsIgnoreCase("")))) {
			try {
				float delay = Float.parseFloat(delayTime);
				// Out-of-range input sets invalidInput, clamps the spinner to 0 or 1024, selects
				// the editor text and returns without applying anything below.
				if (delay < 0) {
					this.invalidInput = true;
					this.delaySpinner.setValue(0.0D);
					this.delaySpinner.getEditor().requestFocus();
					this.delaySpinner.getEditor().selectAll();
					return;
				}
				if (delay > 1024.0F) {
					this.invalidInput = true;
					this.delaySpinner.setValue(1024.0D);
					this.delaySpinner.getEditor().requestFocus();
					this.delaySpinner.getEditor().selectAll();
					return;
				}
				if ((this.delaySpinner.isEnabled())
						&& (anim.getScalePercent() != delay)) {
					undo = new AnimationEdit(anim, doc);
					undo.addFloatChange(16151, 3, anim
							.getScalePercent(), delay);
					this.undoManager.addEdit(undo);
					anim.setScalePercent(delay);
				}
			} catch (Exception e) {
				// If the text cannot be parsed, the spinner value is used instead; NaN is treated
				// like a negative value.
				if (Double.isNaN(this.delaySpinner.getValue(true))) {
					this.invalidInput = true;
					this.delaySpinner.setValue(0.0D);
					this.delaySpinner.getEditor().requestFocus();
					this.delaySpinner.getEditor().selectAll();
					return;
				}
				float delay = (float) this.delaySpinner.getValue();
				if ((delay >= 0.0F) && (delay <= 1024.0F)) {
					if ((this.delaySpinner.isEnabled())
							&& (anim.getScalePercent() != delay)) {
						undo = new AnimationEdit(anim, doc);
						undo.addFloatChange(16151, 3, anim
								.getScalePercent(), delay);
						this.undoManager.addEdit(undo);
						anim.setScalePercent(delay);
					}
				}
			}
		}

		// -1 means no selection, so the anchor type is kept.
		if ((this.colorSelection != null)
				&& (anim.getAnchorType() != this.colorSelection
						.getSelectedIndex()) && this.colorSelection.getSelectedIndex()!=-1) {
			undo = new AnimationEdit(anim, doc);
			undo.addIntChange(13, -1, anim
					.getAnchorType(), this.colorSelection
					.getSelectedIndex());
			this.undoManager.addEdit(undo);
			anim.setAnchorType(this.colorSelection.getSelectedIndex());
		}
	}

}
