package emo.page.taskpane;
import sheet.edit.CompoundEdit;
import app.slide.view.EditMediator;
import app.imagecache.DocumentModel;
import animation.effect.AnimationEffect;
import app.slide.layout.AnimationItemList;
import app.slide.layout.AnimationScheme;
import app.slide.layout.SheetModel;
import app.sheet.edit5.TextLayouts;
import app.command2.AnimationEdit;
import emo.doors.DoorData;
import emo.doors.AttrTable;
import emo.ebeans.EButtonGroupListener;
import emo.ebeans.ECheckBox;
import emo.ebeans.EComboBox;
import emo.ebeans.EDialog;
import emo.ebeans.ELabel;
import emo.ebeans.EPanel;
import emo.ebeans.ESpinner;
import emo.ebeans.ETitle;
import emo.interfaces.graphics.ISolidObject;
import java.awt.event.ActionListener;
import java.awt.event.FocusListener;
import java.awt.event.KeyListener;
import java.util.Vector;
import javax.swing.event.ChangeListener;

/**
 * 设置自定义动画的对话框。
 */

public final class OptionDialog extends EDialog implements ActionListener, ChangeListener, EButtonGroupListener, KeyListener, FocusListener {

	private ELabel delayTitleLabel, delayLabel2;
	private EComboBox indentCombo;
	private ESpinner delaySpinner2;
	private EComboBox effectCombo;
	private ECheckBox durationCheckBox;// 自动播放
	private ESpinner countSpinner;// 延迟计时器
	private ECheckBox autoPlayCheck;
	private ECheckBox lockCheckBox;
	private ECheckBox autoReverseCheck2;

	private EComboBox alignCombo;

	private ELabel alignLabel;

	private EPanel alignPanel;

	private ETitle leftTitle;

	private SheetModel document;

	private int insertOffset;

	private AnimationItemList animManager;// 动画管理器

	private CustomAnimationPane animationPane;

	private boolean invalidInput;

	private int selectionCount;

	private boolean allowEdit;

	private Vector animList;

	private Vector colorItems;

	private boolean anyChanged;

	private ECheckBox extraCheck;

	private Vector choiceVector;

	private CompoundEdit undoManager;

	/**
	 * 将对话框的设置应用到指定动画上。
	 * 
	 * @param ae 要设置的动画
	 */
	private void applySettings(AnimationEffect ae) {
		DocumentModel optimizedDeclarationModel = document.getDocumentModel();
		DoorData recorder = document.getDoorData();
		int lineCount = effectCombo.getSelectedIndex();
		int targetId = ae.getFlagBits16384();
		EditMediator i = document.getDocumentModel().getEditMediator();
		// Captured before any change. It is true when an ungrouped effect is about to be split
		// with the lock box on, so the reversal block at the end still runs even though the mirror
		// flag itself does not change.
		boolean wasLock = ae.getMaxCount() == 0 && lockCheckBox.isSelected();
		int maxCount = ae.getMaxCount();
		// Regrouping runs only when a grouping is chosen (index -1 means none) and differs from
		// the current max count. The mirror flag must also already match the lock box, or the
		// effect must still be whole-object (max count 0). Otherwise only the settings further
		// down apply.
		if (lineCount != -1 && (ae.isMirror() == lockCheckBox.isSelected() || maxCount == 0) && lineCount != maxCount) {
			ISolidObject solidObject = document.findChildById(targetId);
			// Returning here or at the next check skips every later setting too, including auto
			// play, delay and lock.
			if (solidObject == null) {
				return;
			}
			AnimationEdit edit3 = null;
			AnimationScheme animationSchemeCopy = animManager.getScheme();
			int[] whoCounts = null;
			if (animationSchemeCopy != null) {
				whoCounts = animationSchemeCopy.getTargetIds();
			}
			if (whoCounts == null) {
				return;
			}
			int localAnimationCount = whoCounts.length;
			int animationCount = TextLayouts.getLineCount(solidObject); // 计算文本的行
			
			int insertPoint = insertOffset;
			if (ae.getMaxCount() == 0) {
				AnimationEdit animationPropEdit_ = new AnimationEdit(ae, optimizedDeclarationModel); // 撤销，重做
				animationPropEdit_.recordInt(16142, 0, ae.getMaxCount(), -1);
				animationPropEdit_.recordInt(10, -1, ae.getTargetIndex(), -1);
				undoManager.addEdit(animationPropEdit_);

				// One timestamp, cut to int, is stamped on every per-line clone below, so the
				// whole split run carries the same value.
				long num = System.currentTimeMillis();
				ae.setFlag16578((int) num);

				ISolidObject prevObject = null;
				ISolidObject compositeObject = null;
				// Only effect type 3 carries a path object. For other types both stay null, which
				// turns off all path cloning further down.
				if (ae.getEffectType() == 3) {
					prevObject = optimizedDeclarationModel.findLayerObjectById(targetId); 
					compositeObject = prevObject.getAnimationPath(ae.getSourceId());
				}
				if (lineCount == 1) {
					int m = ae.getEffectType();
					int n = ae.getEffectId();
					Object condition = null;
					AttrTable pcc = solidObject.getShareAttLib();
					int kj = solidObject.getFillAttRow();
					boolean isCreated = animationPane.isOnlyWordsAnimation(m, n, true);
					if (!isCreated) {
						animationPropEdit_ = new AnimationEdit(animManager, optimizedDeclarationModel,
								2);
						if (compositeObject != null) {
							animationPropEdit_.addPathObject(compositeObject);
							prevObject.removeAnimationPath(compositeObject);
						}
						animationPropEdit_.setBefore(animationSchemeCopy.getTargetIds(), animationSchemeCopy.getOrder());
						// The original entry leaves the scheme and insertPoint steps back one, so
						// the first insertPoint++ below puts the first new entry in its old slot.
						// Example: insertOffset 4 removes index 4, and the new entries land at 4,
						// 5, 6 and so on.
						animationSchemeCopy.remove(insertPoint);
						insertPoint--;
					} else {
						animationPropEdit_ = new AnimationEdit(animManager, optimizedDeclarationModel,
								2);
						animationPropEdit_.setBefore(animationSchemeCopy.getTargetIds(), animationSchemeCopy.getOrder());
						if (compositeObject != null) {
							animationPropEdit_.addPathObject(compositeObject);
							prevObject.removeAnimationPath(compositeObject);
						}
						animationSchemeCopy.remove(insertPoint);
						insertPoint--;
					}
					if (animationPropEdit_ != null) {
						animationPropEdit_.setAfter(animationSchemeCopy.getTargetIds(), animationSchemeCopy.getOrder());
						undoManager.addEdit(animationPropEdit_);
					}
					if (edit3 == null) {
						edit3 = new AnimationEdit(animManager, optimizedDeclarationModel,
								1);
						edit3.setBefore(animationSchemeCopy.getTargetIds(), animationSchemeCopy.getOrder());
					}
					// Shapes with the fill or line flag, other than shape type 20, get one extra
					// entry ahead of the lines with max count and target index both -1. The
					// collapse branches below match exactly this -1 pair.
					if ((game.commonkit.CellAttributes3.isFlag(pcc, kj, solidObject.getFillAttLib())
							|| game.commonkit.CellAttributes3.isFlag(pcc, kj, solidObject.getLineOtherLib()))
							&& solidObject.getShapeType() != 20) {
						AnimationEffect ae3 = (AnimationEffect)ae.clone();
						ae3.setMaxCount(-1);
						ae3.setTargetIndex(-1);
						insertPoint++;
						if (prevObject != null && compositeObject != null) {
							int nn = (ae.getEffectId());
							ISolidObject soFrom = (ISolidObject)compositeObject
									.clone(recorder, recorder,
											recorder.size(), false);
							soFrom.setColumnNumber(-1);

							if (nn >= 17 && nn <= 47) {
								if (nn != 64) {
									soFrom.setPathObjectInfo(1);
								}
							} else {
								soFrom.setPathObjectInfo(9);
							}

							// The clone's column number is set to -1 before it is attached and is
							// read back as the source id only after attaching, so addAnimationPath
							// must stay ahead of setSourceId.
							prevObject.addAnimationPath(soFrom);
							ae3.setSourceId(soFrom.getColumnNumber());
							i.alignToTextAnchor(prevObject, soFrom, ae3);
							edit3.addPathObject(soFrom);
							colorItems.add(soFrom);
							colorItems.add(prevObject);
						}
						animationSchemeCopy.insert(targetId, ae3, insertPoint);
						animList.add(ae3);
					}
					// 遍历每一行
					for (int j = 0; j < animationCount; j++) {
						String lineString = TextLayouts.getLineText(solidObject, j);
						if (lineString != null) {
							if (!(lineString.length() == 1 && solidObject.hasContent())) {
								// 行文本为空，占位符，不做处理
								insertPoint++;
								AnimationEffect animationPropEdit1 = (AnimationEffect)ae.clone();
								animationPropEdit1.setFlag16578((int) num);
								animationPropEdit1.setMaxCount(1);
								animationPropEdit1.setTargetIndex(j);
								animationPropEdit1.setDocument(recorder);
								animationPropEdit1
										.setDirection(insertPoint - insertOffset == 0 ? ae.getDirection() : 1);
								if (prevObject != null && compositeObject != null) {
									int nn = ae.getEffectId();
									ISolidObject soFrom = (ISolidObject)compositeObject.clone(
											recorder, recorder,
											recorder.size(), false);
									soFrom.setColumnNumber(-1);
									animList.add(animationPropEdit1);
									if (nn >= 17 && nn <= 47) {
										if (nn != 64) {
											soFrom.setPathObjectInfo(1);
										}
									} else {
										soFrom.setPathObjectInfo(9);
									}
									prevObject.addAnimationPath(soFrom);
									animationPropEdit1.setSourceId(soFrom.getColumnNumber());
									i.alignToTextAnchor(prevObject, soFrom, animationPropEdit1);
									edit3.addPathObject(soFrom);
									colorItems.add(soFrom);
									colorItems.add(prevObject);
								}
								animationSchemeCopy.insert(targetId, animationPropEdit1, insertPoint);
								animList.add(animationPropEdit1);
							}
						}
					}
				} else if (lineCount > 1) {
					// Lines whose getLineFontId value exceeds threshold get direction 1, the rest
					// get 0. Example: grouping index 3 gives threshold 2, so a value of 3 yields
					// 1, while values 1 and 2 yield 0.
					int threshold = lineCount - 1;
					int[] levels = new int[animationCount];
					for (int j = 0; j < animationCount; j++) {
						levels[j] = TextLayouts.getLineFontId(solidObject, j);
					}
					int m = ae.getEffectType();
					int n = ae.getEffectId();
					Object condition = null;
					AttrTable pcc = solidObject.getShareAttLib();
					int kj = solidObject.getFillAttRow();

					boolean isCreated = animationPane.isOnlyWordsAnimation(m, n, true);
					if (!isCreated) {
						animationPropEdit_ = new AnimationEdit(animManager, optimizedDeclarationModel,
								2);
						animationPropEdit_.setBefore(animationSchemeCopy.getTargetIds(), animationSchemeCopy.getOrder());
						if (compositeObject != null) {
							animationPropEdit_.addPathObject(compositeObject);
							prevObject.removeAnimationPath(compositeObject);
						}
						animationSchemeCopy.remove(insertPoint);
						insertPoint--;
					} else {
						animationPropEdit_ = new AnimationEdit(animManager, optimizedDeclarationModel,
								2);
						animationPropEdit_.setBefore(animationSchemeCopy.getTargetIds(), animationSchemeCopy.getOrder());
						if (compositeObject != null) {
							animationPropEdit_.addPathObject(compositeObject);
							prevObject.removeAnimationPath(compositeObject);
						}
						animationSchemeCopy.remove(insertPoint);
						insertPoint--;
					}
					if (animationPropEdit_ != null) {
						animationPropEdit_.setAfter(animationSchemeCopy.getTargetIds(), animationSchemeCopy.getOrder());
						undoManager.addEdit(animationPropEdit_);
					}

					if (edit3 == null) {
						edit3 = new AnimationEdit(animManager, optimizedDeclarationModel,
								1);
						edit3.setBefore(animationSchemeCopy.getTargetIds(), animationSchemeCopy.getOrder());
					}
					if ((game.commonkit.CellAttributes3.isFlag(pcc, kj, solidObject.getFillAttLib())
							|| game.commonkit.CellAttributes3.isFlag(pcc, kj, solidObject.getLineOtherLib()))
							&& solidObject.getShapeType() != 20)
					{
						AnimationEffect ae3 = (AnimationEffect)ae.clone();
						ae3.setMaxCount(-1);
						ae3.setTargetIndex(-1);
						insertPoint++;
						if (prevObject != null && compositeObject != null) {
							int nn = (ae.getEffectId());
							ISolidObject soFrom = (ISolidObject)compositeObject
									.clone(recorder, recorder,
											recorder.size(), false);
							soFrom.setColumnNumber(-1);

							if (nn >= 17 && nn <= 47) {
								if (nn != 64) {
									soFrom.setPathObjectInfo(1);
								}
							} else {
								soFrom.setPathObjectInfo(9);
							}

							prevObject.addAnimationPath(soFrom);
							ae3.setSourceId(soFrom.getColumnNumber());
							i.alignToTextAnchor(prevObject, soFrom, ae3);
							edit3.addPathObject(soFrom);
							colorItems.add(soFrom);
							colorItems.add(prevObject);
						}
						animationSchemeCopy.insert(targetId, ae3, insertPoint);
						animList.add(ae3);
					}
					for (int j = 0; j < animationCount; j++) {
						String lineString = TextLayouts.getLineText(solidObject, j);
						if (lineString != null) {
							if (!(lineString.length() == 1 && solidObject.hasContent())) {
								// 行文本为空，占位符，不做处理
								insertPoint++;
								AnimationEffect ae3 = (AnimationEffect)ae.clone();
								ae3.setFlag16578((int) num);
								ae3.setMaxCount(lineCount);
								ae3.setTargetIndex(j);
								ae3.setDocument(recorder);
								ae3.setDirection(levels[j] > threshold ? 1 //
										: 0);
								if (prevObject != null && compositeObject != null) {
									ISolidObject soFrom = (ISolidObject)compositeObject.clone(
											recorder, recorder,
											recorder.size(), false);
									int nn = (ae.getEffectId());
									if (soFrom != null) {
										ISolidObject soFrom2 = (ISolidObject)soFrom.clone(
												recorder, recorder,
												recorder.size(), false);
										soFrom2.setColumnNumber(-1);
										animList.add(ae3);
										if (nn >= 17 && nn <= 47) {
											if (nn != 64) {
												soFrom2.setPathObjectInfo(1);
											}
										} else {
											soFrom2.setPathObjectInfo(9);
										}
										prevObject.addAnimationPath(soFrom2);
										ae3.setSourceId(soFrom2.getColumnNumber());
										i.alignToTextAnchor(prevObject, soFrom2, ae3);
										edit3.addPathObject(soFrom2);
										colorItems.add(soFrom2);
										colorItems.add(prevObject);
									}
								}
								animationSchemeCopy.insert(targetId, ae3, insertPoint);
								animList.add(ae3);
							}
						}
					}
					// For effect type 2 the first entry of the new run is removed and a copy of
					// the original effect goes in after the run. The removal shifts the run down
					// one, so insertPoint then points just past its end.
					if (ae.getEffectType() == 2) {
						AnimationEffect ae3 = (AnimationEffect)ae.clone();
						animationSchemeCopy.remove(insertOffset);

						animationSchemeCopy.insert(targetId, ae3, insertPoint);
					}

				}

			}
			else if (ae.getMaxCount() == 1)
			{
				boolean isCreated = false;
				if (lineCount == 0)
				{
					int m = ae.getEffectType();
					int n = ae.getEffectId();

					// Collapse back to one entry. The first matching entry for this target is
					// turned into a whole-object entry in place, and insertOffset moves to its
					// index. Every later match is removed, along with its path object for type 3.
					for (int j = 0; j < localAnimationCount; j++) {
						if (whoCounts[j] == targetId) {
							AnimationEffect ae3 = animationSchemeCopy.get(j);
							int tm = ae3.getEffectType();
							int tn = ae3.getEffectId();
							if (tm == m && tn == n) {
								int count = ae3.getMaxCount();
								int tAnimationCount = ae3.getTargetIndex();
								AnimationEdit edit1_ = null;
								if (count == 1 || (tAnimationCount == -1 && count == -1)) {
									if (edit3 == null) {
										edit3 = new AnimationEdit(animManager, optimizedDeclarationModel,
												2);
										edit3.setBefore(animationSchemeCopy.getTargetIds(), animationSchemeCopy.getOrder());
									}
									if (isCreated) {
										if (ae3.getEffectType() == 3) {
											ISolidObject soFrom = solidObject.getAnimationPath(ae3.getSourceId());
											edit3.addPathObject(soFrom);
											solidObject.removeAnimationPath(ae3.getSourceId());
											colorItems.add(solidObject);
											colorItems.add(soFrom);
										}
										animationSchemeCopy.remove(j);
										// After a removal, j, the count and the target id array
										// are all brought back in step with the shrunken scheme;
										// otherwise the entry that shifted into slot j would be
										// skipped.
										j--;
										localAnimationCount--;
										whoCounts = animationSchemeCopy.getTargetIds();
									} else {
										edit1_ = new AnimationEdit(ae3, optimizedDeclarationModel);
										edit1_.recordInt(16142, 0, ae3.getMaxCount(), 0);
										edit1_.recordInt(10, -1, ae3.getTargetIndex(),
												-1);
										undoManager.addEdit(edit1_);
										isCreated = true;

										ae3.setTargetIndex(-1);
										ae3.setMaxCount(0);
										ae3.setFlag16578(-1);
										insertOffset = j;
									}

								}
							}
						}
					}
				}
				else if (lineCount > 1) {
					int threshold = lineCount - 1;
					int[] levels = new int[animationCount];
					for (int j = 0; j < animationCount; j++) {
						levels[j] = TextLayouts.getLineFontId(solidObject, j);
					}

					boolean tm = false;

					for (int j = 0; j < localAnimationCount; j++) {
						if (whoCounts[j] == targetId) {
							AnimationEffect ae3 = animationSchemeCopy.get(j);
							int tAnimationCount = ae3.getTargetIndex();
							if (ae3.getMaxCount() == 1) {
								AnimationEdit edit1_ = new AnimationEdit(ae3, optimizedDeclarationModel);
								edit1_.recordInt(16142, 0,ae3.getMaxCount(), lineCount);
								ae3.setMaxCount(lineCount);
								if (lockCheckBox.isSelected()) {
									// With the lock box on, the entry after one whose
									// getLineFontId value is 1 takes direction 0. So does the
									// entry whose target index equals localAnimationCount - 1.
									if (tAnimationCount == localAnimationCount - 1 || tm) {
										if (tm) {
											tm = false;
										}
										ae3.setDirection(0);
									} else {
										if (threshold == levels[tAnimationCount]) {
											ae3.setDirection(1);
										} else {
											ae3.setDirection(levels[tAnimationCount] <= threshold ? 0 : 1);
										}
									}
									if (levels[tAnimationCount] == 1)
										tm = true;
								} else
									ae3.setDirection(levels[tAnimationCount] <= threshold ? 0 : 1);
								undoManager.addEdit(edit1_);
							} else {
								// Entries not at max count 1 are only reset to direction 0, and
								// undo is recorded only when the direction actually changes.
								if (ae3.getDirection() != 0) {
									AnimationEdit edit1_ = new AnimationEdit(ae3, optimizedDeclarationModel);
									edit1_.recordInt(2, -1, 1, 0);
									undoManager.addEdit(edit1_);
									ae3.setDirection(0);
								}
							}
						}
					}
				}
			} else if (ae.getMaxCount() > 1) {
				boolean isCreated = false;
				if (lineCount == 0)
				{
					int m = ae.getEffectType();
					int n = ae.getEffectId();

					// Same collapse as for max count 1, but entries must match the current max
					// count, and the surviving entry's direction is also reset to 0.
					for (int j = 0; j < localAnimationCount; j++) {
						if (whoCounts[j] == targetId) {
							AnimationEffect ae3 = animationSchemeCopy.get(j);
							int tm = ae3.getEffectType();
							int tn = ae3.getEffectId();
							if (tm == m && tn == n) {
								int count = ae3.getMaxCount();
								int tAnimationCount = ae3.getTargetIndex();
								AnimationEdit edit1_ = null;
								if (count == maxCount || (tAnimationCount == -1 && count == -1)) {
									if (edit3 == null) {
										edit3 = new AnimationEdit(animManager, optimizedDeclarationModel,
												2);
										edit3.setBefore(animationSchemeCopy.getTargetIds(), animationSchemeCopy.getOrder());
									}
									if (isCreated) {
										if (ae3.getEffectType() == 3) {
											ISolidObject soFrom = solidObject.getAnimationPath(ae3.getSourceId());
											edit3.addPathObject(soFrom);
											solidObject.removeAnimationPath(ae3.getSourceId());
											colorItems.add(solidObject);
											colorItems.add(soFrom);
										}
										animationSchemeCopy.remove(j);
										j--;
										localAnimationCount--;
										whoCounts = animationSchemeCopy.getTargetIds();
									} else {
										edit1_ = new AnimationEdit(ae3, optimizedDeclarationModel);
										edit1_.recordInt(16142, 0, ae3.getMaxCount(), 0);
										edit1_.recordInt(10, -1, ae3.getTargetIndex(),
												-1);
										isCreated = true;

										ae3.setTargetIndex(-1);
										ae3.setMaxCount(0);
										ae3.setFlag16578(-1);
										ae3.setDirection(0);
										undoManager.addEdit(edit1_);
										insertOffset = j;
									}

								}
							}
						}
					}
				} else if (lineCount == 1) {
					boolean tm = true;

					for (int j = 0; j < localAnimationCount; j++) {
						if (whoCounts[j] == targetId) {
							// tm is true only when the entry before this one belongs to another
							// target. So the first entry of each run gets direction 0 and the rest
							// get 1, and auto play and delay are cleared on each.
							if (j > 0) {
								tm = whoCounts[j] != whoCounts[j - 1];
							}
							AnimationEffect ae3 = animationSchemeCopy.get(j);
							if (ae3.getMaxCount() == maxCount) {
								int vn = ae3.getDirection();
								ae3.setMaxCount(lineCount);
								ae3.setDirection(j != 0 && tm == false ? 1 : 0);
								// 将自动播放改为false
								ae3.setAutoPlay(false);
								ae3.setOffsetValue(0);
								AnimationEdit edit1_ = new AnimationEdit(ae3, optimizedDeclarationModel);
								edit1_.recordInt(16142, 0, ae3.getMaxCount(), 1);
								edit1_.recordInt(2, -1, vn, ae3.getDirection());
								undoManager.addEdit(edit1_);
							}
						}
					}
				} else {
					int threshold = lineCount - 1;
					int[] levels = new int[animationCount];
					for (int j = 0; j < animationCount; j++) {
						levels[j] = TextLayouts.getLineFontId(solidObject, j);
					}

					boolean tm = false;

					for (int j = 0; j < localAnimationCount; j++) {
						if (whoCounts[j] == targetId) {
							AnimationEffect ae3 = animationSchemeCopy.get(j);
							int tAnimationCount = ae3.getTargetIndex();
							if (tAnimationCount != -1) {
								AnimationEdit edit1_ = new AnimationEdit(ae3, optimizedDeclarationModel);
								edit1_.recordInt(16142, 0, ae3.getMaxCount(), lineCount);
								ae3.setMaxCount(lineCount);
								if (lockCheckBox.isSelected()) {
									if (tAnimationCount == localAnimationCount - 1 || tm) {
										if (tm) {
											tm = false;
										}
										ae3.setDirection(0);
									} else {
										if (threshold == levels[tAnimationCount]) {
											ae3.setDirection(1);
										} else {
											ae3.setDirection(levels[tAnimationCount] <= threshold ? 0 : 1);
										}
									}
									if (levels[tAnimationCount] == 1)
										tm = true;
								} else
									ae3.setDirection(levels[tAnimationCount] <= threshold ? 0 : 1);
								undoManager.addEdit(edit1_);
							}
						}
					}
				}
			}
			if (edit3 != null) {
				edit3.setAfter(animationSchemeCopy.getTargetIds(), animationSchemeCopy.getOrder());
				undoManager.addEdit(edit3);
			}
			// maxCount was read before any change, so only an effect that started at -1 leaves
			// allowEdit untouched.
			if (maxCount != -1)
				allowEdit = true;
		}
		// With several effects selected and no grouping chosen, the effect's own max count serves
		// as the grouping for the matching below.
		if (lineCount == -1 && selectionCount > 1) {
			lineCount = ae.getMaxCount();
		}
		if (autoPlayCheck.isEnabled()) {
			boolean cl = autoPlayCheck.isSelected();
			AnimationEdit edit3 = null;
			if (ae.isHorizontal() != cl) {
				AnimationScheme as = animManager.getScheme();
				AnimationEdit edit1_ = new AnimationEdit(ae, optimizedDeclarationModel);
				edit1_.recordBoolean(16144, 1, ae.isHorizontal(), cl);
				undoManager.addEdit(edit1_);
				ae.setHorizontal(cl);

				if (edit3 != null && as != null) {
					edit3.setAfter(as.getTargetIds(), as.getOrder());
					undoManager.addEdit(edit3);
				}
				allowEdit = true;
			}

		}
		if (durationCheckBox.isEnabled()) { // 自动播放
			boolean block = durationCheckBox.isSelected();
			if (block != ae.isAutoPlay()) {
				AnimationScheme animationSchemeCopy = animManager.getScheme();
				if (animationSchemeCopy != null && animationSchemeCopy.getCount() > 0) {
					int[] who = animationSchemeCopy.getTargetIds();
					int animationCount = who.length;
					int indc = 0;
					if (block) {
						indc = 2;
					}
					// The delay is the spinner value only while the box is checked, and 0
					// otherwise; the second spinner is kept equal to it. Only entries of this
					// target whose max count equals lineCount and is above 1 are updated in this
					// loop.
					float delayTimeValue = (block == true) ? (float) countSpinner.getValue() : 0;
					if (delayTimeValue != delaySpinner2.getValue()) {
						delaySpinner2.setValue(delayTimeValue);
					}
					for (int j = 0; j < animationCount; j++) {
						if (who[j] == targetId) {
							AnimationEffect ae3 = animationSchemeCopy.get(j);
							if (ae3.getMaxCount() == lineCount && lineCount > 1) {
								if (ae3.getDirection() != 1) {
									AnimationEdit edit3 = new AnimationEdit(ae3, optimizedDeclarationModel);
									edit3.recordInt(2, -1, ae3.getDirection(), indc);
									undoManager.addEdit(edit3);
									ae3.setDirection(indc);
									indentCombo.setSelectedIndex(2);
								}
								AnimationEdit edit3 = new AnimationEdit(ae3, optimizedDeclarationModel);
								edit3.recordBoolean(16019, 1, !block, block);
								undoManager.addEdit(edit3);
								ae3.setAutoPlay(block);
								if (ae3.getOffsetValue() != delayTimeValue) {
									AnimationEdit edit31 = new AnimationEdit(ae3, optimizedDeclarationModel);

									edit3.recordFloat(16143, 3, ae3.getOffsetValue(), delayTimeValue);
									undoManager.addEdit(edit31);
									ae3.setOffsetValue(delayTimeValue);
								}
							}
						}
					}
				}
			}
		}
		if (durationCheckBox.isSelected()) {
			String checkStr = countSpinner.getEditor().getText();
			// && binds tighter than ||, so the text is checked when nothing is selected, or, with
			// several selected, when it is not empty. Values over 60 are clamped to 60 and
			// unreadable text resets to 0. Both mark invalidInput and return before the lock
			// block. Example: "75" becomes 60.
			if (selectionCount == 0 || selectionCount > 1 && (checkStr != null && !checkStr.equalsIgnoreCase(""))) {
				try {
					float value = Float.parseFloat(checkStr);
					if (value > 60) {
						invalidInput = true;
						countSpinner.setValue(60.0);
						countSpinner.getEditor().requestFocus();
						countSpinner.getEditor().selectAll();
						return;
					}
				} catch (Exception e) {
					invalidInput = true;
					countSpinner.setValue(0.0);
					countSpinner.getEditor().requestFocus();
					countSpinner.getEditor().selectAll();
					return;
				}
			}
			// 延迟
			if ((float) countSpinner.getValue() != ae.getOffsetValue()) {
				delaySpinner2.setValue(countSpinner.getValue()); // 同步panel面板的两个值
				AnimationEdit edit31 = new AnimationEdit(ae, optimizedDeclarationModel);
				edit31.recordFloat(16143, 3, ae.getOffsetValue(), (float)countSpinner.getValue());
				undoManager.addEdit(edit31);
			}
			ae.setOffsetValue((float)countSpinner.getValue());
		} else {
			if (ae.getOffsetValue() != 0) {
				AnimationEdit edit31 = new AnimationEdit(ae, optimizedDeclarationModel);
				// 延迟
				edit31.recordFloat(16143, 3, ae.getOffsetValue(), 0.0f);
				undoManager.addEdit(edit31);
				ae.setOffsetValue(0);
			}
		}
		if (lockCheckBox.isEnabled()) {
			boolean block = lockCheckBox.isSelected();
			if (ae.isMirror() != block || wasLock) {
				int tCount = 0;
				AnimationScheme animationSchemeCopy = animManager.getScheme();
				if (animationSchemeCopy != null && animationSchemeCopy.getCount() > 0) {
					int[] who = animationSchemeCopy.getTargetIds();
					int animationCount = who.length;
					java.util.Vector tep = new java.util.Vector();
					// Collects the scheme indices of this target's entries whose max count equals
					// lineCount, or of any grouped entries when lineCount is at least 1. Their
					// mirror flag is set, with undo.
					for (int j = 0; j < animationCount; j++) {
						if (who[j] == targetId) {
							AnimationEffect ae3 = animationSchemeCopy.get(j);
							int tAnimationCount = ae3.getMaxCount();
							if (tAnimationCount == lineCount || (lineCount >= 1 && tAnimationCount >= 1)) {
								tep.add(j);
								AnimationEdit edit1_ = new AnimationEdit(ae3, optimizedDeclarationModel);
								edit1_.recordBoolean(16145,1, !block, block);
								undoManager.addEdit(edit1_);
								ae3.setMirror(block);
							}
						}
					}
					int tepI = tep.size();
					int tl = tepI / 2;
					// 先进行方向移动
					int[] slide = animationSchemeCopy.getOrder();
					int op = 0;
					// Directions are adjusted before the order is reversed. The last entry takes
					// the first entry's direction. A 0 directly before a positive direction
					// becomes 1, and the entry just before the next 0 ahead becomes 0 (or the last
					// entry does, if no 0 follows). Scanning then resumes from there.
					for (int j = 0; j < tepI; j++) {
						AnimationEffect ae4 = animationSchemeCopy.get((Integer) tep.get(j));
						if (j == 0) {
							op = ae4.getDirection();
						}
						if (j == tepI - 1) {
							int dir = ae4.getDirection();
							if (dir != op) {
								AnimationEdit edit1_ = new AnimationEdit(ae4, optimizedDeclarationModel);
								edit1_.recordInt(2, -1, dir, op);
								undoManager.addEdit(edit1_);
								ae4.setDirection(op);
							}
						} else {
							AnimationEffect ae5 = animationSchemeCopy.get((Integer) tep.get(j + 1));
							if (ae4.getDirection() == 0 && ae5.getDirection() > 0) {
								AnimationEdit edit1_ = new AnimationEdit(ae4, optimizedDeclarationModel);
								edit1_.recordInt(2, -1, ae4.getDirection(), 1);
								undoManager.addEdit(edit1_);
								ae4.setDirection(1);
								if (j + 1 == tepI) {
									AnimationEdit edit12 = new AnimationEdit(ae5, optimizedDeclarationModel);
									edit12.recordInt(2, -1, ae5.getDirection(), 0);
									undoManager.addEdit(edit12);
									ae5.setDirection(0);
								}
								for (int z = j + 2; z < tepI; z++) {
									ae5 = animationSchemeCopy.get((Integer) tep.get(z));
									if (ae5.getDirection() == 0) {

										AnimationEffect ae6 = animationSchemeCopy
												.get((Integer) tep.get(z - 1));
										AnimationEdit edit12 = new AnimationEdit(ae6, optimizedDeclarationModel);
										edit12.recordInt(2, -1, ae6.getDirection(), 0);
										undoManager.addEdit(edit12);
										ae6.setDirection(0);

										j = z - 1;
										break;
									} else if (z + 1 == tepI) {
										AnimationEdit edit12 = new AnimationEdit(ae5, optimizedDeclarationModel);
										edit12.recordInt(2, -1, ae5.getDirection(), 0);
										undoManager.addEdit(edit12);
										ae5.setDirection(0);
									}
								}
							}
						}
					}
					AnimationEdit edit31 = new AnimationEdit(animManager, optimizedDeclarationModel,
							1);
					// slide is changed in place below, so the before and after snapshots each get
					// their own copy.
					edit31.setBefore(animationSchemeCopy.getTargetIds(), (int[])slide.clone());

					// 首尾交换相关动画的目标索引和顺序
					for (int j = 0; j < tl; j++) {
						int first = (Integer) tep.get(j);
						int last = (Integer) tep.get(tepI - j - 1);
						AnimationEffect ae4 = animationSchemeCopy.get(first);
						AnimationEffect ae5 = animationSchemeCopy.get(last);
						int temp = slide[first];
						int targetId2 = ae4.getTargetIndex();
						AnimationEdit edit1_ = new AnimationEdit(ae4, optimizedDeclarationModel);
						edit1_.recordInt(10, -1, targetId2, ae5.getTargetIndex());
						undoManager.addEdit(edit1_);
						AnimationEdit edit12 = new AnimationEdit(ae5, optimizedDeclarationModel);
						edit12.recordInt(10, -1, ae5.getTargetIndex(), targetId2);
						undoManager.addEdit(edit12);
						slide[first] = slide[last];
						slide[last] = temp;
					}
					for (int j = 0; j < tepI; j++) {
						AnimationEffect ae4 = animationSchemeCopy.get((Integer) tep.get(j));
						animList.add(ae4);
					}
					edit31.setAfter(animationSchemeCopy.getTargetIds(), (int[])slide.clone());
					undoManager.addEdit(edit31);
					return;
				}
			}
		}
	}

}
