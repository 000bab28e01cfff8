package emo.page.taskpane;
import game.commonkit.NumberMath;
import emo.ebeans.EButtonGroupListener;
import emo.ebeans.ECheckBox;
import emo.ebeans.EComboBox;
import emo.ebeans.EDialog;
import emo.ebeans.ELabel;
import emo.ebeans.ERadioButton;
import emo.ebeans.ESpinner;
import emo.interfaces.graphics.ISolidObject;
import java.awt.FontMetrics;
import java.awt.event.ActionListener;
import java.awt.event.FocusListener;
import java.awt.event.KeyListener;
import java.util.Vector;
import javax.swing.event.ChangeListener;
import sheet.edit.CompoundEdit;
import office.resource.text.show.AnimationStrings;
import app.imagecache.DocumentModel;
import app.slide.layout.AnimationItemList;
import app.slide.layout.AnimationScheme;
import app.slide.layout.SheetModel;
import animation.effect.AnimationEffect;
import app.command2.AnimationEdit;
import app.transition.AnimationUtils;

public final class OptionDialog extends EDialog implements ActionListener, ChangeListener,
		EButtonGroupListener, KeyListener, FocusListener {
	private SheetModel document;
	private AnimationItemList animManager;
	private CompoundEdit undoManager;
	private Vector animList;
	private boolean invalidInput;
	private boolean cleared;
	private boolean allowEdit;
	private boolean anyChanged;
	private ESpinner delaySpinner2;
	private EComboBox objectCombo, effectCombo;
	private ECheckBox autoCheck;
	private ELabel motionTextLabel, angleLabel;
	private ECheckBox autoReverseCheck;
	private ERadioButton clickRadio;
	private int objectIndex, insertOffset;
	private int animationIndex;
	private int selectionCount;
	private AnimationScheme animSequence;
	private AnimationEffect[] effectItems;
	private int baseIndex;
	private Vector choiceVector;
	private Vector handledNodes;
	private FontMetrics fontMetrics;
	private CellRange cellRange;
	private EComboBox beforeCombo, afterCombo, directionCombo, indentCombo;
	private int cachedType = -100;
	private int animationType;
	private String[] itemNames;
	private Vector groupOffsets;
	private static final String[] presetLevels = { "5", "3", "2", "1", "0.5" };

	/**
	 * Applies the dialog fields to effect e in a fixed order: direction, start time, timing,
	 * speed, reverse, then trigger object. Each change is recorded as an AnimationEdit in
	 * undoManager before or alongside the change itself. On the first invalid field it sets
	 * invalidInput, focuses and selects that field, collapses the selection in the other two
	 * editors, and returns, so later fields are left unapplied.
	 */
	private void applySettings3(AnimationEffect e) {

		DocumentModel model = this.document.getModel();

		//region 方向
		int dir = directionCombo.getSelectedIndex();
		// Direction is only written while allowEdit is false. An index of -1 means nothing is
		// selected and leaves the direction as it is.
		if (!this.allowEdit && e.getDirection() != dir && dir != -1) {
			AnimationEdit edit = new AnimationEdit(e, model);
			edit.recordInt(2, -1, e.getDirection(), dir);
			this.undoManager.add(edit);
			e.setDirection(dir);
		}
		//endregion 方向

		String speedText = this.delaySpinner2.getEditor().getText();
		// The text fields apply when selectionCount is 0, or above 1 with non-empty text. With
		// more than one selection, a blank field leaves the existing values of every effect
		// untouched.
		if (this.selectionCount == 0 || (this.selectionCount > 1 && speedText != null && !speedText.equalsIgnoreCase(""))) {

			float newVal;
			try {
				newVal = Float.parseFloat(speedText);
				// Accepted range is 0 to 60 inclusive. Out-of-range input resets the spinner to
				// the nearer bound instead of applying it.
				if (newVal < 0.0F) {
					this.invalidInput = true;
					this.delaySpinner2.setValue(0.0D);
					this.delaySpinner2.getEditor().requestFocus();
					this.delaySpinner2.getEditor().selectAll();
					this.beforeCombo.editor.selectRange(this.beforeCombo.editor.getCaretOffset(), this.beforeCombo.editor.getCaretOffset());
					this.afterCombo.editor.selectRange(this.afterCombo.editor.getCaretOffset(), this.afterCombo.editor.getCaretOffset());
					return;
				}
				if (newVal > 60.0F) {
					this.invalidInput = true;
					this.delaySpinner2.setValue(60.0D);
					this.delaySpinner2.getEditor().requestFocus();
					this.delaySpinner2.getEditor().selectAll();
					this.beforeCombo.editor.selectRange(this.beforeCombo.editor.getCaretOffset(), this.beforeCombo.editor.getCaretOffset());
					this.afterCombo.editor.selectRange(this.afterCombo.editor.getCaretOffset(), this.afterCombo.editor.getCaretOffset());
					return;
				}
				if (e.getStartTime() != newVal) {
					AnimationEdit edit = new AnimationEdit(e, model);
					edit.recordFloat(11, -1, e.getStartTime(), newVal);
					this.undoManager.add(edit);
					// When getMaxCount differs from the indent selection, the new time goes to
					// every scheme item sharing e's getFlag16578 value. In that case e is only
					// updated if it is in the scheme, while the undo record still covers e alone.
					if (e.getMaxCount() != this.indentCombo.getSelectedIndex()) {
						int prog = e.getFlag16578();
						// The scheme is fetched lazily and kept in animSequence for the rest of
						// the dialog.
						this.animSequence = (this.animSequence == null ? this.animManager.getScheme() : this.animSequence);
						int count = this.animSequence.getCount();
						if (count != 0) {
							for (int i = 0; i < count; i++) {
								AnimationEffect effect2 = this.animSequence.getItem(i);
								if ((effect2.getFlag16578() == prog) && (effect2.getStartTime() != newVal)) {
									effect2.setStartTime(newVal);
								}
							}
						}
					} else {
						e.setStartTime(newVal);
					}
				}
			} catch (Exception err) {
				// Text that does not parse falls back to the spinner's own numeric value. A NaN
				// value is reset to 0 and reported as invalid. Any other value is applied only if
				// it lies in 0..60.
				if (Double.isNaN(this.delaySpinner2.getValue(true))) {
					this.invalidInput = true;
					this.delaySpinner2.setValue(0.0D);
					this.delaySpinner2.getEditor().requestFocus();
					this.delaySpinner2.getEditor().selectAll();
					this.beforeCombo.editor.selectRange(this.beforeCombo.editor.getCaretOffset(), this.beforeCombo.editor.getCaretOffset());
					this.afterCombo.editor.selectRange(this.afterCombo.editor.getCaretOffset(), this.afterCombo.editor.getCaretOffset());
					return;
				}

				newVal = (float) this.delaySpinner2.getValue();
				if ((newVal >= 0.0F) && (newVal <= 60.0F) && (e.getStartTime() != newVal)) {
					AnimationEdit edit = new AnimationEdit(e, model);
					edit.recordFloat(11, -1, e.getStartTime(), newVal);
					this.undoManager.add(edit);
					e.setStartTime(newVal);
				}
			}
		}

		String startText = this.beforeCombo.editor.getText().trim();
		int startIndex = 0;
		if ((this.beforeCombo.isEnabled())
				&& (this.selectionCount == 0 || (this.selectionCount > 1 && startText != null && !startText.equalsIgnoreCase("")))) {
			// Effect ids 4, 6, 7, 28 and 30 use the shorter limitedBeforeItems list. With
			// animationIndex -32768, the first selectionCount effectItems decide: the limited list
			// is used only if every one of them has such an id.
			if ((this.animationType == 1) && ((this.animationIndex == 4) || (this.animationIndex == 6) || (this.animationIndex == 7) || (this.animationIndex == 28) || (this.animationIndex == 30))) {
				startIndex = findIndex(startText, AnimationStrings.limitedBeforeItems);
			} else if ((this.animationType == 1) && (this.animationIndex == -32768)) {
				boolean checkFlag = false;
				int item;
				for (int i = 0; i < this.selectionCount; i++) {
					item = this.effectItems[i].getEffectId();
					if ((item == 4) || (item == 6) || (item == 7) || (item == 28) || (item == 30)) {
						continue;
					}
					checkFlag = true;
					break;
				}

				if (!checkFlag) {
					startIndex = findIndex(startText, AnimationStrings.limitedBeforeItems);
				} else {
					startIndex = findIndex(startText, AnimationStrings.beforeItems);
				}
			} else {
				startIndex = findIndex(startText, AnimationStrings.beforeItems);
			}

			// -100 is the "nothing cached" sentinel, so the current timing is used as the old
			// value.
			int oldType = (this.cachedType == -100 ? e.getTiming() : this.cachedType);

			if (oldType != startIndex) {
				AnimationEdit edit = new AnimationEdit(e, model);
				edit.recordInt(3, -1, oldType, startIndex);
				this.undoManager.add(edit);
			}

			// Timing 6 is compared as 3, so switching between them writes no timing.
			int oldStart = e.getTiming() == 6 ? 3 : e.getTiming();

			// Free text: a trailing " 秒" is stripped, then presetLevels is tried. For example, "2
			// 秒" becomes "2", which is preset index 2.
			if (startIndex == -1) {
				int lens = startText.length();
				if ((lens > 2) && (startText.substring(lens - 2, lens).equalsIgnoreCase(" 秒"))) {
					startText = startText.substring(0, lens - 2);
				}

				int newStart = findIndex(startText, presetLevels);
				// A custom duration must lie strictly between 0 and 100000. It leaves newStart at
				// -1, so timing -1 marks a custom duration.
				if (newStart == -1) {
					try {
						float newVal = Float.parseFloat(startText);
						if ((newVal <= 0.0F) || (newVal >= 100000.0F)) {
							this.invalidInput = true;
							this.beforeCombo.editor.requestFocus();
							this.beforeCombo.editor.selectAll();
							this.delaySpinner2.getEditor().selectRange(this.delaySpinner2.getEditor().getCaretOffset(), this.delaySpinner2.getEditor().getCaretOffset());
							this.afterCombo.editor.selectRange(this.afterCombo.editor.getCaretOffset(), this.afterCombo.editor.getCaretOffset());
							return;
						}
						newVal = (float) NumberMath.round(newVal, 2.0D);

						// The old duration (end minus start) is only recorded when the timing was
						// already custom.
						if (oldStart == -1) {
							AnimationEdit edit = new AnimationEdit(e, model);
							edit.recordFloat(-1, -1, e.getEnd() - e.getStart(), newVal);
							this.undoManager.add(edit);
						}

						e.setDuration(newVal);
					} catch (Exception err) {
						this.invalidInput = true;
						this.beforeCombo.editor.requestFocus();
						this.beforeCombo.editor.selectAll();
						this.delaySpinner2.getEditor().selectRange(this.delaySpinner2.getEditor().getCaretOffset(), this.delaySpinner2.getEditor().getCaretOffset());
						this.afterCombo.editor.selectRange(this.afterCombo.editor.getCaretOffset(), this.afterCombo.editor.getCaretOffset());
						return;
					}
				}
				if (oldStart != newStart) {
					e.setTiming(newStart);
				}
			} else {
				// Choosing a list entry after a custom duration records the duration as reset to
				// 0.
				if (oldStart == -1) {
					AnimationEdit edit = new AnimationEdit(e, model);
					edit.recordFloat(-1, -1, e.getEnd() - e.getStart(), 0.0F);
					this.undoManager.add(edit);
				}
				if (oldStart != startIndex) {
					e.setTiming(startIndex);
				}
			}
		}

		String speed = this.afterCombo.editor.getText().trim();
		if (this.selectionCount == 0 || (this.selectionCount > 1 && speed != null && !speed.equalsIgnoreCase(""))) {
			int idx = findIndex(speed, AnimationStrings.afterItems);
			boolean complete = false;
			float speedVal = -1.0F;
			// A custom speed must lie strictly between 0 and 10000 after NumberMath.round with 3.
			// The old value recorded is the easing index when one is set, otherwise the stored
			// speed.
			if (idx == -1) {
				float newVal;
				float oldVal;
				try {
					if (e.getEasing() == -1) {
						oldVal = e.getSpeed();
					} else {
						oldVal = e.getEasing();
					}
					newVal = Float.parseFloat(speed);
					newVal = (float) NumberMath.round(newVal, 3.0D);
					if ((newVal <= 0.0F) || (newVal >= 10000.0F)) {
						this.invalidInput = true;
						this.afterCombo.editor.requestFocus();
						this.afterCombo.editor.selectAll();
						this.delaySpinner2.getEditor().selectRange(this.delaySpinner2.getEditor().getCaretOffset(), this.delaySpinner2.getEditor().getCaretOffset());
						this.beforeCombo.editor.selectRange(this.beforeCombo.editor.getCaretOffset(), this.beforeCombo.editor.getCaretOffset());
						return;
					}
				} catch (Exception e1) {
					this.invalidInput = true;
					this.afterCombo.editor.requestFocus();
					this.afterCombo.editor.selectAll();
					this.delaySpinner2.getEditor().selectRange(this.delaySpinner2.getEditor().getCaretOffset(), this.delaySpinner2.getEditor().getCaretOffset());
					this.beforeCombo.editor.selectRange(this.beforeCombo.editor.getCaretOffset(), this.beforeCombo.editor.getCaretOffset());
					return;
				}
				// Exactly 1 is stored as easing 0 and leaves the speed field unchanged. For
				// example, "1" gives easing 0, while "1.5" gives easing -1 and speed 1.5.
				if (newVal == 1.0F) {
					complete = true;
				}
				speedVal = newVal;
				if ((e.getEasing() == -1) || (e.getSpeed() != newVal)) {
					AnimationEdit edit = new AnimationEdit(e, model);
					edit.recordFloat(5, -1, oldVal, newVal);
					this.undoManager.add(edit);
				}
			}
			if (idx != e.getEasing()) {
				AnimationEdit edit = new AnimationEdit(e, model);
				edit.recordInt(4, -1, e.getEasing(), idx);
				this.undoManager.add(edit);
			}
			if (complete) {
				e.setEasing(0);
			} else {
				e.setEasing(idx);
			}
			if ((!complete) && (speedVal != -1.0F)) {
				e.setSpeed(speedVal);
			}
		}

		//region autoReverse
		if (e.isReverse() != this.autoCheck.isSelected()) {
			AnimationEdit edit = new AnimationEdit(e, model);
			edit.recordBool(6, -1, e.isReverse(), this.autoCheck.isSelected());
			this.undoManager.add(edit);
		}
		// A check box in its third state always clears reverse, whatever isSelected reports.
		e.setReverse((!this.autoCheck.isThreeState()) && (this.autoCheck.isSelected()));
		//endregion autoReverse

		//region 启动效果
		if (this.selectionCount >= 0) {
			Vector<ISolidObject> objList = AnimationUtils.collectPlaceholderObjects(this.document);
			// A null placeholder list stops here, so no trigger-object change is made.
			if (objList == null) {
				return;
			}

			if (this.handledNodes == null) {
				this.handledNodes = new Vector<AnimationEffect>();
			}

			int idx = this.objectCombo.getSelectedIndex();
			// Three cases follow. A click trigger is added when e has no order yet (getOrder2() ==
			// -1). An existing order is cleared when the cell range index is 0 and the object box
			// is disabled. Otherwise, with the box enabled, e is moved to the chosen object.
			if ((this.clickRadio.isSelected()) && (this.objectCombo.isEnabled()) && (objList != null) && (objList.size() > 0)
					&& (e.getOrder2() == -1)) {
				this.anyChanged = true;
				this.cleared = true;
				if (this.objectCombo.getSelectedIndex() != -1) {
					ISolidObject nonGroupObj = objList.get(this.objectCombo.getSelectedIndex());
					int insertPos = this.insertOffset;
					if ((this.objectIndex != -1) && (e.getOrder2() == -1) && (this.animSequence == null)) {
						this.animSequence = this.animManager.getScheme();
					}
					if (this.animSequence != null) {
						int schemeSize = this.animSequence.getCount();
						// insertPos becomes the last scheme index holding e itself. If e is not in
						// the scheme, insertOffset is kept.
						for (int i = 0; i < schemeSize; i++) {
							if (this.animSequence.getItem(i) == e) {
								insertPos = i;
							}
						}
					}
					if (isJalsaLio2(e)) {
						Vector<AnimationEffect> result = collectMatchingItems(e);
						int insertPos2 = result.size();
						for (int j = 0; j < insertPos2; j++) {
							// Each matching JalsaLio item is cloned and added separately. Its
							// choiceVector entry minus its loop index gives the offset passed to
							// adjustOffset.
							AnimationEffect item2 = (AnimationEffect) ((AnimationEffect) result.get(j)).clone();
							item2.setDocument(this.document.getDocumentRef());

							int portionIndex = ((AnimationEffect) result.get(j)).getFlagBits16384();
							item2.setFlagBits16384(portionIndex);
							item2.setOrder(portionIndex);

							adjustPlaceholderCount(this.document.findChildById(e.getFlagBits16384()));

							AnimationEdit updateEdit = new AnimationEdit(this.animManager, model, 2);
							updateEdit.saveBefore(this.animManager.getScheme().getRowStart(), this.animManager.getScheme().getRowEnd());
							this.animSequence.adjustOffset(((Integer) this.choiceVector.get(j)).intValue() - j);
							updateEdit.saveAfter(this.animManager.getScheme().getRowStart(), this.animManager.getScheme().getRowEnd());
							this.undoManager.add(updateEdit);
							this.undoManager.add(this.animManager.createUpdate(nonGroupObj.getObjectID(), item2));
							this.animList.add(item2);
						}
					} else if ((e != null) && (e.getOrder2() == -1)) {
						AnimationEffect item2 = (AnimationEffect) e.clone();
						item2.setDocument(this.document.getDocumentRef());
						int portionIndex = e.getFlagBits16384();
						item2.setFlagBits16384(portionIndex);
						item2.setOrder(portionIndex);

						adjustPlaceholderCount(this.document.findChildById(e.getFlagBits16384()));

						AnimationEdit updateEdit = new AnimationEdit(this.animManager, model, 2);
						updateEdit.saveBefore(this.animManager.getScheme().getRowStart(), this.animManager.getScheme().getRowEnd());
						this.animSequence.adjustOffset(insertPos);
						updateEdit.saveAfter(this.animManager.getScheme().getRowStart(), this.animManager.getScheme().getRowEnd());
						this.undoManager.add(updateEdit);
						this.undoManager.add(this.animManager.createUpdate(nonGroupObj.getObjectID(), item2));
						this.animList.add(item2);
					}
					this.allowEdit = true;
				}
			} else if ((this.cellRange.getSelectIndex() == 0) && (e.getOrder2() != -1) && (!this.objectCombo.isEnabled())) {
				this.anyChanged = true;
				this.cleared = true;
				int objIdx;
				if (isJalsaLio2(e)) {
					Vector<AnimationEffect> result = collectMatchingItems(e);
					objIdx = result.size();
					for (int j = 0; j < objIdx; j++) {
						// handledNodes carries across calls, so a shared JalsaLio node has its
						// order cleared only once.
						if (this.handledNodes.contains(result.get(j))) {
							continue;
						}
						this.handledNodes.add(result.get(j));
						AnimationEdit updateEdit = new AnimationEdit(this.animManager, model, 1);
						AnimationEffect item2 = (AnimationEffect) ((AnimationEffect) result.get(j)).clone();
						item2.setDocument(this.document.getDocumentRef());
						item2.clearOrder();
						updateEdit.saveBefore(this.animManager.getScheme().getRowStart(), this.animManager.getScheme().getRowEnd());
						this.animManager.getScheme().replaceAt(((AnimationEffect) result.get(j)).getFlagBits16384(), item2);
						updateEdit.saveAfter(this.animManager.getScheme().getRowStart(), this.animManager.getScheme().getRowEnd());
						this.undoManager.add(updateEdit);
						if (this.groupOffsets == null) {
							this.groupOffsets = new Vector<Object>();
						}
						int[] offsets = this.animManager.indicesOf((AnimationEffect) result.get(j));
						// Each pair holds the item's first index from indicesOf and its
						// choiceVector entry. Both are kept in groupOffsets.
						int[] pair = { offsets[0], ((Integer) this.choiceVector.get(j)).intValue() };
						this.groupOffsets.add(pair);
						this.animList.add(item2);
					}
				} else {
					AnimationEdit updateEdit = new AnimationEdit(this.animManager, model, 1);
					AnimationEffect item2 = (AnimationEffect) e.clone();
					item2.setDocument(this.document.getDocumentRef());
					objIdx = item2.getOrder2();
					item2.clearOrder();
					updateEdit.saveBefore(this.animManager.getScheme().getRowStart(), this.animManager.getScheme().getRowEnd());
					this.animManager.getScheme().replaceAt(objIdx, item2);
					updateEdit.saveAfter(this.animManager.getScheme().getRowStart(), this.animManager.getScheme().getRowEnd());
					this.undoManager.add(updateEdit);

					if (this.groupOffsets == null) {
						this.groupOffsets = new Vector<Object>();
					}
					// With at most one effect item, the stored pair is baseIndex and insertOffset.
					// Otherwise e's own indices are used.
					if ((this.effectItems == null) || (this.effectItems.length <= 1)) {
						int[] pair = { this.baseIndex, this.insertOffset };
						this.groupOffsets.add(pair);
					} else {
						int dstIndex = this.animManager.indicesOf(e)[0];
						int tgtIndex = this.animManager.indicesOf(e)[1];
						int[] pair = { dstIndex, tgtIndex };
						this.groupOffsets.add(pair);
					}
					this.animList.add(item2);
				}
				this.allowEdit = true;
			} else if (this.objectCombo.isEnabled()) {
				// If the chosen object already owns e, e is kept unchanged and nothing else is
				// done.
				if (((ISolidObject) objList.get(idx)).getObjectID() == findObjectId(e)) {
					this.animList.add(e);
					return;
				}

				int[][] list = this.document.getRowList();
				int objIndex;
				int o;
				if (idx != -1) {
					ISolidObject nonGroupObj = objList.get(idx);
					if (isJalsaLio2(e)) {
						Vector<AnimationEffect> children = collectMatchingItems(e);
						objIndex = children.size();
						for (int i = 0; i < objIndex; i++) {
							AnimationEffect item2 = (AnimationEffect) ((AnimationEffect) children.get(i)).clone();
							// Clones with the same getOrder2 as e are added to animList before the
							// owner check. A clone whose owner already matches the chosen object
							// is added but not moved.
							if (e.getOrder2() == item2.getOrder2()) {
								this.animList.add(item2);
							}
							if (((ISolidObject) objList.get(idx)).getObjectID() == findObjectId(item2)) {
								continue;
							}
							item2.setDocument(this.document.getDocumentRef());
							item2.setOrder(((AnimationEffect) children.get(i)).getFlagBits16384());
							o = this.animManager.indicesOf((AnimationEffect) children.get(i))[0];

							// The move target is the choiceVector entry minus the loop index plus
							// one. Row o's column 0 gives the row's id.
							this.undoManager.add(this.animManager.createMove(list[o][0], o, ((Integer) this.choiceVector.get(i)).intValue() - i + 1));

							this.undoManager.add(this.animManager.createUpdate(nonGroupObj.getObjectID(), item2));
						}
					} else {
						AnimationEffect item2 = (AnimationEffect) e.clone();
						item2.setDocument(this.document.getDocumentRef());
						item2.setOrder(e.getFlagBits16384());
						if ((this.effectItems != null) && (this.effectItems.length > 1)) {
							objIndex = this.animManager.indicesOf(e)[0];
							o = this.animManager.indicesOf(e)[1];
							this.undoManager.add(this.animManager.createMove(list[objIndex][0], objIndex, o));

							this.undoManager.add(this.animManager.createUpdate(nonGroupObj.getObjectID(), item2));
						} else {
							// For a single effect, the move goes to one past insertOffset within
							// row baseIndex.
							this.undoManager.add(this.animManager.createMove(list[this.baseIndex][0], this.baseIndex, this.insertOffset + 1));

							this.undoManager.add(this.animManager.createUpdate(nonGroupObj.getObjectID(), item2));
						}
						this.animList.add(item2);
					}
					this.allowEdit = true;
				}
			}
		}
		//endregion 启动效果
	}

	/**
	 * Each row of getRowList holds an owner id in column 0 and member ids after it. This returns
	 * the owner of the first row listing e's getExtra value, or 0 when no row lists it.
	 */
	private int findObjectId(AnimationEffect paramAnimationEffect) {
		int[][] list;
		list = this.document.getRowList();

		int objectId;
		objectId = paramAnimationEffect.getExtra();

		for (int i = 0; i < list.length; i++) {
			for (int j = 1; j < list[i].length; j++) {
				if (list[i][j] == objectId) {
					objectId = list[i][0];
					return objectId;
				}
			}
		}

		return 0;
	}

	/**
	 * getFlagBits16384 is used as the shape index into the page shapes.
	 */
	private boolean isJalsaLio2(AnimationEffect paramAnimationEffect) {
		int shapeId = paramAnimationEffect.getFlagBits16384();
		if (document.getModel().getPageCount().getShapeAt(shapeId).isJalsaLio()) {
			return true;
		}
		return false;
	}
}
