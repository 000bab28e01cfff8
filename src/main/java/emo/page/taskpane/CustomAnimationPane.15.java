package emo.page.taskpane;

import app.clipboard.SelectionEvent;
import app.common.model.event.StateChangeListener;
import sheet.edit.CompoundEdit;
import app.transition.AnimationUtils;
import app.command2.AnimationEdit;
import app.imagecache.DocumentModel;
import app.imagecache.SlideUtils;
import animation.effect.AnimationEffect;
import app.slides.model.event.AnimationListener;
import app.slide.layout.AnimationItemList;
import app.slide.layout.AnimationScheme;
import app.slide.layout.SheetModel;
import emo.ebeans.ECheckBox;
import emo.ebeans.EPanel;
import emo.ebeans.taskpane.ETPAnimationList;
import emo.ebeans.taskpane.ETPComboBox;
import emo.ebeans.taskpane.ICellRenderer;
import emo.ebeans.taskpane.ITaskPanel;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.graphics.ShapeChangeListener;
import emo.interfaces.graphics.ShapeView;
import emo.system.AppContext2;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyListener;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Vector;
import javax.swing.JPanel;

public final class CustomAnimationPane extends JPanel implements ActionListener, FocusListener,
		ICellRenderer, ITaskPanel, KeyListener, StateChangeListener,
		AnimationListener, ShapeChangeListener,
		MouseMotionListener, MouseListener {

	private ETPAnimationList list;
	private ETPComboBox attributeCombo;
	private ECheckBox autoCheck;
	private EPanel panel;
	private DocumentModel model;
	private AnimationItemList animationList;
	private AnimationScheme item;
	private AppContext2 mainControl;

	private boolean isNextChange;
	private Hashtable groupIndexs;

	/**
	 * 处理特殊逐字播映的动画效果的前效果为进入与后效果为退出的设置
	 * */
	public void dealSpecial(int direction, int effect, int size, int subType,
			boolean textOverObject) {
		switch (effect) {
		// Each case sets the carried flag from the sub-type or position, and once set it stays
		// true until getJalsalioOneByOne consumes it; cases 74 to 79 set it only at the last
		// position, size - 1.
		case 2:
			if (!isNextChange)
				isNextChange = subType == 6;
			break;
		case 34:
		case 93:
		case 97:
			if (!isNextChange)
				isNextChange = subType == 8;
			break;
		case 78:
			if (!isNextChange)
				isNextChange = subType == 7;
			break;
		case 57:
			if (!isNextChange)
				isNextChange = subType != 4;
			break;
		case 82:
			if (!isNextChange)
				if (textOverObject)
					isNextChange = direction == size - 2;
				else
					isNextChange = direction == size - 1;
			break;
		case 130:
			if (textOverObject) {
				if (!isNextChange)
					isNextChange = subType == 5;
			} else {
				if (!isNextChange)
					isNextChange = subType == 4;
			}
			break;
		case 74:
		case 75:
		case 76:
		case 77:
		case 79:
			if (direction == size - 1)
				isNextChange = true;
			break;
		case 127:
			if (!isNextChange)
				isNextChange = subType == 5;
			break;
		default:
			break;
		}

	}

	/**
	 * 获取前效果是进入，后效果是退出动画的逐字效果，归结为获取smartart图形动画的逐字效果
	 * */
	public int getJalsalioOneByOne(AnimationEffect item, int size, int motion,
			int direction, boolean textOverObject, int subType) {
		int tomotion = 0;
		// The switch key is the size argument, used as an effect code; the result is 1 to switch
		// the current piece to its second motion and 0 to keep the first.
		switch (size) {
		case 29:
		case 86:
		case 98:
		case 101:
		case 103:
			if (textOverObject)
				tomotion = direction == subType - 1 ? 1 : 0;
			else
				tomotion = direction == 1 ? 1 : 0;
			break;
		case 47:
		case 71:
		case 129:
		case 128:
		case 118:
		case 123:
		case 124:
		case 125:
		case 126:
		case 18:
		case 19:
		case 20:
		case 21:
		case 4:
		case 3:
		case 58:
		case 69:
			// Odd positions return 1 and even positions return 0, e.g. direction 3 gives 1.
			tomotion = direction % 2 == 0 ? 0 : 1;
			break;
		case 8:
			tomotion = (direction == 1 || direction == 10 || direction == 11 || motion == 4) ? 1
					: 0;
			break;
		case 9:
		case 10:
			if (textOverObject)
				tomotion = (direction != 0 && (direction + 1) % 3 == 0) ? 1 : 0;
			else
				tomotion = motion == 5 ? 1 : 0;
			break;
		case 12:
		case 13:
		case 14:
		case 25:
			tomotion = motion == 7 ? 1 : 0;
			break;
		case 131:
		case 122:
			if (textOverObject)
				tomotion = motion == 4 ? 0 : 1;
			else
				tomotion = (motion != 7 && (direction + 1) % 4 != 0) ? 1 : 0;
			break;
		case 132:
		case 38:
			tomotion = direction % 3 == 0 ? 0 : 1;
			break;
		case 133:
			tomotion = direction % 6 == 0 ? 0 : 1;
			break;
		case 134:
		case 109:
			if (textOverObject)
				tomotion = motion == 4 ? 0 : 1;
			else
				tomotion = direction % 4 == 0 ? 0 : 1;
			break;
		case 33:
			tomotion = (direction - 1) % 3 == 0 ? 1 : 0;
			break;
		case 35:
			if (textOverObject)
				tomotion = (motion == 7 && direction != 0) ? 1 : 0;
			else {
				tomotion = ((direction + 1) % 3 == 0 || direction == 1 || direction == 7) ? 1
						: 0;
			}
			break;
		case 39:
			if (textOverObject)
				tomotion = motion == 7 ? 1 : 0;
			else
				tomotion = ((direction - 1) % 3 == 0) ? 1 : 0;
			break;
		case 40:
		case 42:
			tomotion = (direction != 0 && direction % 3 == 0) ? 1 : 0;
			break;
		case 41:
			tomotion = (motion != 7 && direction != 0) ? 1 : 0;
			break;
		case 53:
			tomotion = (direction != 0 && (motion == 8 || motion == 7)) ? 1 : 0;
			break;
		case 52:
			if (textOverObject)
				tomotion = motion == 8 ? 1 : 0;
			else
				tomotion = (direction == 1 || direction == 11
						|| direction % 6 == 0 ? 0 : 1);
			break;
		case 62:
			if (textOverObject)
				tomotion = ((motion == 7 || direction % 2 != 0) && (direction != 4)) ? 1
						: 0;
			else
				tomotion = (direction != 0 && (motion == 5 || motion == 7)) ? 1 : 0;
			break;
		case 54:
			tomotion = (direction != 0 && (direction == 21 || direction == 22 || motion == 6)) ? 1
					: 0;
			break;
		case 64:
			tomotion = (direction != 0 && motion == 7) ? 1 : 0;
			break;
		case 100:
			if (textOverObject)
				tomotion = ((direction % 4 != 0)) ? 1 : 0;
			else
				tomotion = (motion == 7 || motion == 5) ? 1 : 0;
			break;
		case 102:
			if (textOverObject)
				tomotion = (motion == 7 && direction != subType - 4) ? 1 : 0;
			else
				tomotion = (motion == 7 && direction != 0) ? 1 : 0;
			break;
		case 108:
			if (textOverObject)
				tomotion = ((motion == 5 || motion == 6) && direction != subType - 4) ? 1
						: 0;
			else
				tomotion = motion == 6 ? 1 : 0;
			break;
		case 63:
		case 16:
		case 59:
		case 60:
		case 61:
		case 65:
		case 66:
		case 48:
		case 67:
		case 22:
		case 56:
		case 37:
		case 55:
		case 17:
		case 104:
			if (textOverObject)
				tomotion = direction % 2 == 0 ? 0 : 1;
			else
				tomotion = (direction != 0 && direction % 2 == 0) ? 1 : 0;
			break;
		case 68:
			if (textOverObject)
				tomotion = (direction != 4 && motion == 7) ? 1 : 0;
			else
				tomotion = (direction != 0 && motion == 7) ? 1 : 0;
			break;
		case 31:
			if (textOverObject)
				tomotion = direction % 2 == 0 ? 0 : 1;
			else
				tomotion = (direction != 1 && (direction == 0 || direction % 2 != 0)) ? 0
						: 1;
			break;
		case 89:
			if (textOverObject)
				tomotion = (motion == 8 || motion == 4) ? 1 : 0;
			else
				tomotion = (direction != 0 && motion != 8) ? 1 : 0;
			break;
		case 90:
		case 91:
		case 92:
			if (textOverObject)
				tomotion = motion == 4 ? 0 : 1;
			else
				tomotion = (direction != 0 && motion != 8) ? 1 : 0;
			break;
		case 99:
			if (textOverObject)
				tomotion = direction != 0 && ((direction - 1) % 3 != 0) ? 1
						: 0;
			else
				tomotion = motion == 6 ? 1 : 0;
			break;
		case 83:
		case 84:
		case 87:
		case 88:
		case 94:
		case 95:
		case 96:
		case 107:
			if (textOverObject)
				tomotion = motion == 8 ? 1 : 0;
			else
				tomotion = direction != 0 && direction % 2 == 0 ? 1 : 0;
			break;
		case 34:
			// Cases that read isNextChange clear it once it has produced a 1, so a flag set by
			// dealSpecial affects only one piece.
			if (motion == 4 && isNextChange) {
				tomotion = 1;
				isNextChange = false;
			} else
				tomotion = 0;
			break;
		case 93:
		case 97:
			tomotion = 0;
			if (textOverObject) {
				tomotion = (motion == 8) ? 1 : 0;
			} else {
				if (isNextChange && motion == 4) {
					tomotion = 1;
					isNextChange = false;
				}
			}

			break;
		case 78:
			tomotion = 0;
			if (direction != 0 && motion == 4) {
				if (isNextChange) {
					tomotion = 1;
					isNextChange = false;
				}
			}
			break;
		case 2:
			if (motion == 4 && isNextChange || (!textOverObject)
					&& direction == subType - 1) {
				tomotion = 1;
				isNextChange = false;
			} else
				tomotion = 0;
			break;
		case 57:
			tomotion = 0;
			if (direction != 0 && motion == 4) {
				if (isNextChange) {
					tomotion = 1;
					isNextChange = false;
				}
			}

			break;
		case 82:
			if (textOverObject) {
				if (isNextChange) {
					tomotion = 1;
					isNextChange = false;
				} else {
					tomotion = direction != 0 && direction % 2 == 0
							&& direction != subType - 1 ? 1 : 0;
				}
			} else {
				if (isNextChange) {
					tomotion = 1;
					isNextChange = false;
				} else
					tomotion = direction != 1 && direction % 2 != 0 ? 1 : 0;
			}
			break;
		case 130:
			if (textOverObject) {
				// Here the flag is cleared on the branch that returns 0, unlike the other cases.
				if (direction != 0 && (motion != 6 || !isNextChange))
					tomotion = 1;
				else {
					tomotion = 0;
					isNextChange = false;
				}

			} else {
				if (direction != 0 && (motion != 6 || !isNextChange))
					tomotion = 1;
				else {
					tomotion = 0;
					isNextChange = false;
				}
			}
			break;
		case 79:
		case 80:
		case 76:
		case 77:
		case 74:
		case 75:
			if (isNextChange) {
				tomotion = 1;
				isNextChange = false;
			} else
				tomotion = (direction != 0 && direction % 2 == 0) ? 1 : 0;
			break;
		case 127:
			if (textOverObject) {
				if (isNextChange && motion == 4) {
					tomotion = 1;
					isNextChange = false;
				} else
					tomotion = 0;
			} else
				tomotion = motion == 5 ? 1 : 0;
			break;
		case 120:
			if (textOverObject)
				tomotion = motion == 4 ? 0 : 1;
			else
				tomotion = (direction != 0 && direction != subType - 1) ? 1 : 0;
			break;
		case 121:
			if (textOverObject)
				tomotion = motion == 4 ? 0 : 1;
			else
				tomotion = (motion != 5) ? 1 : 0;
			break;
		case 119:
			if (textOverObject)
				tomotion = (motion != 5) ? 1 : 0;
			else
				tomotion = (motion != 4) ? 1 : 0;
			break;
		// Codes not listed always keep the first motion.
		default:
			tomotion = 0;
			break;
		}
		return tomotion;
	}

	@Override
	public void stateChanged(Object e) {

		if (!(e instanceof SelectionEvent))
			return;
		SelectionEvent selcEvent = (SelectionEvent) e;
		int[] selected;
		Vector selectedItems = new Vector();
		// Only selection events with position 1000 are handled; every other event is ignored.
		if (selcEvent.getPosition() == 1000) {

			ITaskPanel animPane = mainControl.callbacks.getTaskPanel(516);
			if (animPane instanceof CustomAnimationPane) {
				list = ((CustomAnimationPane) animPane).getList();
				if (list == null) {
					return;
				}
				selected = list.getSelectedIndex();
				if (selected == null)
					return;
				int len = selected.length;
				// A single selection fires its edit directly; several are grouped so undo reverts
				// them together.
				CompoundEdit cedit = len == 1 ? null : new CompoundEdit();
				for (int i = 0; i < len; i++) {
					AnimationEffect item = getSelectedAnimation(selected[i]);
					selectedItems.add(item);
					ISolidObject path;
					// A null effect ends the whole update, and edits already collected in the
					// group are not fired.
					if (item == null) {
						return;
					}
					ISolidObject e2;
					// Indices above 0xffff mark entries outside the main scheme; their shape is
					// found through the effect's secondary order instead of the scheme's id table.
					if (selected[i] > 0xffff) {
						e2 = model.getSheetModel().getObjectAt(
								item.getOrder2());
					} else {
						e2 = model.getSheetModel().getObjectAt(
								this.item.getIdAt(selected[i]));
					}
					path = e2.getAnimationPath(item.getSourceId());
					// Shapes without an animation path for this effect are skipped and produce no
					// edit.
					if (path == null)
						continue;
					AnimationEdit aEdit = new AnimationEdit(item, model);
					aEdit.setValues(1, -2, -1, -1);
					aEdit.setPath(path);
					if (cedit == null)
						model.fireUndoableEditUpdate(aEdit, "动画设置");
					else
						cedit.add(aEdit);
				}
				if (cedit != null && !cedit.isEmpty()) {
					model.fireUndoableEditUpdate(cedit, "动画设置");
				}
				if (this.mayAutoPlay()) {
					this.justShowOneAni(selectedItems);
				}
			}
		}
	}

	@Override
	public void focusGained(FocusEvent e) {

		if (e.getSource() == attributeCombo) {
			this.setColorCombo();
		}
	}

	@Override
	public void focusLost(FocusEvent e) {

		if (e.getSource() == attributeCombo) {
			this.setColorCombo();
		}
	}

	public boolean mayAutoPlay() {
		return autoCheck.isSelected();
	}

	public void setMayAutoPlay(boolean bl) {
		autoCheck.setSelected(bl);
	}

	public boolean isOnlyWordsAnimation(int e, int subType) {
		return AnimationUtils.isAnimationSupported(e, subType);
	}

	public boolean isOnlyWordsAnimation(int e, int subType,
			boolean oneByOneAnimation) {
		return AnimationUtils.isAnimationSupportedFor(e, subType,
				oneByOneAnimation);
	}

	private void refreshAnimationScheme(AnimationScheme item, int idx) {
		// The layout is refreshed only for main-scheme entries on documents with more than one
		// slide, and only when the shape is a placeholder of the listed kinds.
		if (idx <= 0xffff && model.getSheetModel().getSlideCount() > 1) {
			ISolidObject shape = model.getSheetModel().getObjectAt(
					item.getIdAt(idx));
			int ph = shape.getPlaceHolderType();
			if (SlideUtils.isTextPlaceholder(ph)
					|| SlideUtils.isObjectPlaceholder(ph)) {
				model.getSheetModel().refreshLayout(1, -1);
			} else if (ph == 1
					|| ph == 2
					|| ph == 3
					|| ph == 10) {
				model.getSheetModel().refreshLayout(1, -1);
			}
		}
	}

	public void stopTextEdit() {
		ShapeView shView = model.getSelection().getView();
		if (shView != null) {
			shView.stopEdit();
		}
	}

	public void itemSelectedAction(int[] items) {
		list.setSelectedIndex(items, list.getSelectMode());
	}

	private void refreshList() {
		if (model != null) {
			SheetModel sheet = model.getSheetModel();
			if (sheet != null) {
				animationList = sheet.getAnimationList();
				item = animationList.getScheme();
			}
		}
	}

	/**
	 * @param regin0
	 *            : the first index for the true modeSheet scheme,
	 *            the-same-layer animation is now regarded as layer 0;
	 * @param factIndexs
	 *            : the index for the factual animation scheme.
	 * */

	private int[] getInListIndex(int[] regin0, int[] factIndexs) {
		refreshList();
		groupIndexs = getInfoIndexs(animationList, true);
		int length = regin0.length;
		int[] indexs = new int[length];
		Integer value;
		for (int i = 0; i < length; i++) {
			// Keys with no entry leave that slot at 0, so an unknown pair maps to the first list
			// position.
			value = (Integer) groupIndexs.get(regin0[i] + " " + factIndexs[i]);
			if (value != null)
				indexs[i] = value.intValue();
		}

		return indexs;
	}

	/**
	 * Builds a map from "sequence index" keys to flat list positions: the main scheme's items come
	 * first, then each matrix row's items in order, skipping each row's leading entry.
	 */
	private Hashtable getInfoIndexs(AnimationItemList list, boolean hasChanged) {
		if (list != null) {
			// The map is rebuilt whenever hasChanged is true or none exists yet; otherwise the
			// cached map is returned.
			if (hasChanged || groupIndexs == null) {
				groupIndexs = new Hashtable();
				AnimationScheme item = list.getScheme();
				int allIndex = 0;
				if (item != null) {
					int len = item.getSize();
					for (int i = 0; i < len; i++) {
						groupIndexs.put("0 " + i, allIndex);
						allIndex++;
					}
				}
				int[][] matrix = list.getOrderMatrix();
				if (matrix == null)
					return groupIndexs;
				int len2 = matrix.length;
				for (int j = 0; j < len2; j++) {
					int len3 = matrix[j].length;
					// len3 - 1 items per row because the row's first element is not a list entry.
					for (int k = 0; k < len3 - 1; k++) {
						// first==j+1,second==k;
						groupIndexs.put((j + 1) + " " + k, allIndex);
						allIndex++;
					}
				}
			}
		}
		return groupIndexs;
	}

	private int adjustAnimationSeq(int[][] factItems, int targetSeq,
			int targetIndex) {
		int outIndex = -1;
		SheetModel sheet = model.getSheetModel();
		// Nothing is moved unless the array has a header row plus at least one run and a sheet
		// exists; -1 tells the caller no move took place.
		if (factItems == null || factItems.length <= 1
				|| (sheet == null)) {
			return outIndex;
		}
		int trueIdx = targetIndex;
		CompoundEdit cedit = new CompoundEdit();
		animationList = sheet.getAnimationList();
		item = animationList.getScheme();
		int mtSize = item.getSize();
		int[][] matrix = animationList.getOrderMatrix();
		int len = factItems.length;
		AnimationEdit animaEdit = new AnimationEdit(animationList, model, -1);
		animaEdit.setInitialTimings(animationList.getScheme().getStarts(),
				animationList.getScheme().getEnds());
		AnimationEdit animaEdit2 = null;
		if (matrix != null) {
			animaEdit2 = new AnimationEdit(sheet, animationList, 7);
			animaEdit2.setInitialMatrix((int[][]) matrix.clone());
		}

		int minIndex = trueIdx;
		// A negative target index aborts before any model change, though the edits built above are
		// then dropped.
		if (minIndex < 0) {
			return outIndex;
		}
		int maxSeq = targetSeq;
		int orderIndex = minIndex;
		ArrayList vec = new ArrayList();
		Hashtable extraSeq = new Hashtable();
		// Row 0 of factItems holds the sequence of each moved run and rows 1..len-1 hold [first,
		// last] index pairs; sequence 0 means the main scheme, sequence n means order-matrix row
		// n-1.
		for (int i = 0; i < len - 1; i++) {
			int[] factItem = factItems[i + 1];
			// Run length counts both ends, e.g. [3, 5] gives 3 items.
			int itemL = factItem[1] - factItem[0] + 1;
			if (factItems[0][i] == 0) {
				int[] oldStarts = item.getStarts();
				int[] oldEnds = item.getEnds();
				for (int k = factItem[0]; k <= factItem[1]; k++) {
					AnimationEffect animEffect = item.getEffectAt(k);
					if (animEffect != null) {
						vec.add(animEffect);
						// The old end value is parked in the effect's extra slot so it can be
						// written back when the effect is reinserted at the target.
						animEffect.setExtra(oldEnds[k]);
					}
				}
				// When the run covers the whole main scheme, its timing arrays are cleared and the
				// target sequence is raised to at least 1.
				if (itemL == mtSize) {
					if (maxSeq == 0)
						maxSeq = 1;
					item.setStarts(null);
					item.setEnds(null);
				} else {
					int[] newStarts = new int[mtSize - itemL];
					int[] newEnds = new int[mtSize - itemL];
					// Copies the part before the run and then the part after it, shrinking the
					// arrays by the run length; e.g. mtSize 6 and run [2, 3] keep indices 0, 1, 4
					// and 5.
					System.arraycopy(oldStarts, 0, newStarts, 0, factItem[0]);
					System.arraycopy(oldEnds, 0, newEnds, 0, factItem[0]);
					System.arraycopy(oldStarts, factItem[1] + 1, newStarts,
							factItem[0], mtSize - factItem[1] - 1);
					System.arraycopy(oldEnds, factItem[1] + 1, newEnds,
							factItem[0], mtSize - factItem[1] - 1);
					item.setStarts(newStarts);
					item.setEnds(newEnds);
				}

			} else {
				for (int j = factItem[0]; j <= factItem[1]; j++) {
					vec.add(animationList.getItem(factItems[0][i] - 1, j));
				}
				// A matrix row keeps one leading entry ahead of its items, so a run of length - 1
				// items empties the row; that row is marked for removal and any target sequence
				// past it moves down by one.
				if (itemL == matrix[factItems[0][i] - 1].length - 1) {
					extraSeq.put(factItems[0][i] - 1, factItems[0][i] - 1);
					if (maxSeq > factItems[0][i] - 1)
						maxSeq--;
				} else {
					int[] oldInts = matrix[factItems[0][i] - 1];
					int[] newInts = new int[oldInts.length - itemL];
					// The leading entry is kept, so the copy covers factItem[0] + 1 slots and the
					// tail resumes at factItem[1] + 2.
					System.arraycopy(oldInts, 0, newInts, 0,
							factItem[0] + 1);
					System.arraycopy(oldInts, factItem[1] + 2, newInts,
							factItem[0] + 1, oldInts.length - factItem[1] - 2);
					matrix[factItems[0][i] - 1] = newInts;
				}
			}
		}
		int nSize = vec.size();
		// Target sequence 0 inserts the moved effects into the main scheme's timing arrays at
		// orderIndex; any other target inserts them into matrix row targetSeq - 1 after the chosen
		// slot.
		if (targetSeq == 0) {
			int all = item.getSize();
			int[] oldStarts = item.getStarts();
			int[] oldEnds = item.getEnds();
			int[] newStarts = new int[all + nSize];
			int[] newEnds = new int[all + nSize];
			// With no previous timings only the inserted slots get filled; the rest stay zero.
			if (oldStarts != null && all > 0) {
				System.arraycopy(oldStarts, 0, newStarts, 0, orderIndex);
				System.arraycopy(oldEnds, 0, newEnds, 0, orderIndex);
				System.arraycopy(oldStarts, orderIndex, newStarts, orderIndex
						+ nSize, all - orderIndex);
				System.arraycopy(oldEnds, orderIndex, newEnds, orderIndex
						+ nSize, all - orderIndex);
			}

			for (int idx = orderIndex; idx < orderIndex + nSize; idx++) {
				AnimationEffect animEffect = (AnimationEffect) vec
						.get(idx - orderIndex);
				newStarts[idx] = animEffect.getOrder();
				newEnds[idx] = animEffect.getExtra();
				// An effect that carried a secondary order gets an undoable edit recording that
				// order before the order is cleared, so undo can restore it.
				if (animEffect.getOrder2() != -1) {
					AnimationEdit animaEdit3 = new AnimationEdit(animEffect,
							model);
					animaEdit3.setValues(16, -1, animEffect.getOrder2(), -1);
					animEffect.clearOrder();
					cedit.add(animaEdit3);
				}

			}
			item.setStarts(newStarts);
			item.setEnds(newEnds);
			int eLen = extraSeq.size();
			if (eLen > 0) {
				// Emptied matrix rows are dropped only after insertion, so the row indices held in
				// extraSeq still match the matrix at this point.
				int[][] resInts = new int[matrix.length - eLen][];
				int resLen = 0;
				int matrixLen = matrix.length;
				for (int k = 0; k < matrixLen; k++) {
					if (extraSeq.get(k) == null)
						resInts[resLen++] = matrix[k];
				}
				sheet.setOrderMatrix(resInts);
			}
		} else {
			int[] oldInts = matrix[targetSeq - 1];
			int[] newInts = new int[oldInts.length + nSize];
			// The leading entry of the target row shifts the insert point by one, so new items
			// start at orderIndex + 1.
			System.arraycopy(oldInts, 0, newInts, 0, orderIndex + 1);
			System.arraycopy(oldInts, orderIndex + 1, newInts, orderIndex + 1
					+ nSize, oldInts.length - orderIndex - 1);

			for (int idx = orderIndex + 1, idx2 = 0; idx < orderIndex + nSize
					+ 1; idx++) {
				AnimationEffect animEffect = (AnimationEffect) vec.get(idx2++);
				newInts[idx] = animEffect.getExtra();
				animEffect.setOrder(animEffect.getOrder());
			}
			matrix[targetSeq - 1] = newInts;
			int eLen = extraSeq.size();
			if (eLen > 0) {
				int[][] resInts = new int[matrix.length - eLen][];
				int resLen = 0;
				int matrixLen = matrix.length;
				for (int k = 0; k < matrixLen; k++) {
					if (extraSeq.get(k) == null)
						resInts[resLen++] = matrix[k];
				}
				matrix = resInts;
			}
			sheet.setOrderMatrix(matrix);
		}
		// Final timings are read after every change so the edit's undo and redo span the whole
		// move.
		animaEdit.setFinalTimings(animationList.getScheme().getStarts(),
				animationList.getScheme().getEnds());
		cedit.add(animaEdit);
		model.getEditorPanel().getHandler().update(786, getPreviewState(model));
		if (animaEdit2 != null) {
			// If the sheet reports no order matrix, the final matrix in the edit is stored as null
			// instead of a copy.
			if (sheet.getOrderMatrixValue() == null)
				animaEdit2.setFinalMatrix(null);
			else
				animaEdit2.setFinalMatrix((int[][]) matrix.clone());
			cedit.add(animaEdit2);
		}
		// The compound edit is ended before it is fired, so it is undone as one step.
		cedit.end();
		model.fireUndoableEditUpdate(cedit, "动画设置");

		// sequence in the upper half, index within it in the lower half
		return maxSeq * 65536 + minIndex;
	}

}
