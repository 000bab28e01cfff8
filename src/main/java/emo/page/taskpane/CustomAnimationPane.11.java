package emo.page.taskpane;

import application.beans.EButton;
import emo.doors.DoorData;
import emo.doors.DoorsUtil;
import emo.ebeans.ELabel;
import emo.ebeans.taskpane.ETPAnimationList;
import emo.ebeans.taskpane.ETPComboBox;
import emo.ebeans.taskpane.ICellRenderer;
import emo.ebeans.taskpane.ITaskPanel;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.graphics.ShapeChangeListener;
import emo.interfaces.graphics.ShapeView;

import app.core.ui.event.PaneEventListener;
import app.layout4.JalsaLioUtil;
import app.resources.pane.animation.ActionCommands;
import app.imagecache.DocumentModel;
import app.imagecache.SlideUtils;
import animation.effect.AnimationEffect;
import app.slide.model.event.AnimationPaneListener;
import app.slide.layout.AnimationItemList;
import app.slide.layout.AnimationScheme;
import app.slide.layout.SheetModel;
import app.transition.AnimationUtils;
import app.transition.PageRenderer;
import app.slide.view.EditMediator;
import app.slide.view.SlideEditorPanel;
import java.awt.event.ActionListener;
import java.awt.event.FocusListener;
import java.awt.event.KeyListener;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.Hashtable;
import java.util.Vector;
import javax.swing.JPanel;

public final class CustomAnimationPane extends JPanel implements ActionListener, FocusListener, ICellRenderer,
		ITaskPanel, KeyListener, PaneEventListener, AnimationPaneListener, ShapeChangeListener, MouseMotionListener,
		MouseListener {

	private ETPAnimationList list;
	private EButton addMenu;
	private ELabel title, attribute, speed;
	private ETPComboBox attributeCombo, speedCombo;

	private DocumentModel model;
	private AnimationItemList animationList;
	private AnimationScheme item;

	public static int[][] enterState;
	public static int[][] stressState;
	public static int[][] exitState;
	private static int[][] stressAttrIndex;
	public String[] stressAttrTitle;
	private int effectIndex = -1;
	public int isSelected;
	private boolean isAttributeEnable;
	private boolean isSpeedEnable;
	private int speedCount;
	public SlideEditorPanel view;
	private int[] selectState;
	public String[] fontNames;
	private int colorIndex = -1;
	private boolean[] fontStyle = new boolean[3];

	public int value;
	private EditMediator mediator;
	private int aType;
	private AnimationItemList alist;
	private int row;
	private int[] selected;
	private ISolidObject[] objs;
	private Vector paths;
	private boolean reviewing;

	private ISolidObject[] curObjs;

	public Vector getJalsalioLevelObject(ISolidObject rt) {
		Vector v = new Vector();
		ISolidObject[] objs = rt.getEmployeeObjects();
		if (objs != null) {
			for (ISolidObject obj : objs) {
				v.add(obj);
				ISolidObject[] subs = obj.getEmployeeObjects();
				if (subs != null) {
					for (ISolidObject temp : subs) {
						// Type 4 children are held back here so that they follow every other
						// child, in parent order.
						if (temp.getJalsaLio_NodeType() != 4) {
							v.add(temp);
						}
					}
				}
			}

			// nodes of type 4 are appended after all other levels
			for (ISolidObject obj : objs) {
				ISolidObject[] subs = obj.getEmployeeObjects();
				if (subs != null) {
					for (ISolidObject temp : subs) {
						if (temp.getJalsaLio_NodeType() == 4) {
							v.add(temp);
						}
					}
				}
			}
		}
		return v;
	}

	private void setDefaultTextStyle(AnimationEffect anitem, int addType, int index) {
		switch (addType) {
		case 0:
			switch (index) {
			case 20:
			case 33:
			case 41:
			case 42:
			case 43:
				anitem.setSplitMode(2);
				break;
			default:
				anitem.setSplitMode(0);
				break;
			}
			break;
		case 1:
			switch (index) {
			case 13:
			case 20:
			case 21:
			case 22:
			case 25:
			case 27:
			case 28:
				anitem.setSplitMode(2);
				break;
			default:
				anitem.setSplitMode(0);
				break;
			}
			break;
		case 2:
			switch (index) {
			case 20:
			case 24:
			case 33:
			case 41:
			case 42:
			case 43:
				anitem.setSplitMode(2);
				break;
			default:
				anitem.setSplitMode(0);
				break;
			}
			break;
		default:
			anitem.setSplitMode(0);
			break;
		}
	}

	public int[] getSelected() {
		return this.list != null ? this.list.getSelectedIndex() : null;
	}

	public void setSelected(int[] selected) {
		this.selected = selected;
	}

	public void animationPreview(int aType, int effectIndex) {
		this.aType = aType;
		if (this.model == null) {
			this.model = this.view.getDocument();
		}

		SheetModel sheetmode = this.model.getCurrentSheet();
		if (sheetmode == null) {
			return;
		}

		PageRenderer pageview = this.view.getChartEditor();
		if (this.alist == null) {
			this.alist = sheetmode.getAnimationList();
			this.row = sheetmode.getAnimationRow();
		}

		boolean selectAll = true;
		// A preview already in progress is undone first, so the saved list and row are taken again
		// from the restored sheet and not from the preview state.
		if (this.reviewing) {
			this.resumeAnimationSet();
			if (pageview != null) {
				pageview.setAnimationPane(null);
			}

			this.alist = sheetmode.getAnimationList();
			this.row = sheetmode.getAnimationRow();
		}

		this.objs = this.model.getEditor().getSelectedObjects();
		if (this.objs != null && this.objs != null && this.objs[0].getObjectType() != 20) {
			selectAll = false;
		}

		this.selected = this.list.getSelectedIndex();
		// Without a non-type-20 editor selection, the shapes behind the selected list rows are
		// temporarily selected so the preview targets them; they are deselected again after
		// setListDate.
		if (selectAll && this.selected != null) {
			int count = this.selected.length;
			this.objs = new ISolidObject[count];
			AnimationScheme scheme = this.alist.getScheme();
			Vector v = new Vector();
			int objID = -1;
			ShapeView view = this.model.getEditor().getView();

			for (int i = 0; i < count; ++i) {
				AnimationEffect effect = this.getSelectedAnimation(this.selected[i]);
				// Indices above 0xFFFF are packed: the high part is a block number plus one and
				// the low 16 bits an effect index; indices up to 0xFFFF address the current scheme
				// directly.
				if (this.selected[i] > '\uffff') {
					this.objs[i] = sheetmode.getObjectById(effect.getObjectId());
				} else {
					this.objs[i] = sheetmode.getObjectById(scheme.getObjectId(this.selected[i]));
				}

				if (objID == -1) {
					objID = this.objs[i].getObjectID();
				}

				// Once an effect belongs to a different object the vector is dropped for good, so
				// paragraphs are reselected only when all selected effects share one object.
				if (objID != this.objs[i].getObjectID() || v == null) {
					v = null;
				} else if (effect.getParagraphIndex() > -1) {
					v.add(Integer.valueOf(effect.getParagraphIndex()));
				}

				this.objs[i].setSelected(view, true);
			}

			if (v != null) {
				int size = v.size();
				if (size > 0) {
					int[] array = new int[size];

					for (int i = 0; i < size; ++i) {
						array[i] = ((Integer) v.get(i)).intValue();
					}

					this.mediator.selectParagraphs(array);
				}
			}
		}

		// The sheet's animation list and row are cleared while previewing; resumeAnimationSet
		// later restores the saved alist and row.
		this.reviewing = true;
		sheetmode.setAnimationList(null);
		sheetmode.setAnimationRow(-1);
		this.setListDate(aType, effectIndex, "", false, false);
		if (this.paths == null) {
			this.paths = this.getAnimationPaths();
		}

		if (selectAll) {
			int count = this.objs == null ? 0 : this.objs.length;
			ShapeView view = this.model.getEditor().getView();

			for (int i = 0; i < count; ++i) {
				this.objs[i].setSelected(view, false);
			}
		}

		this.itemSelectedAction(this.selected);
		// The item is only rebuilt by the preceding selection action, so the list is resized after
		// it.
		this.resetList(this.item.getItemCount());
		this.stopPreViewEdit();
		this.view.getInputHandler().setMode(6);
		PageRenderer view2 = this.view.getChartEditor();
		if (view2 != null) {
			view2.setAnimationPane(this);
		} else {
			// With no page renderer nothing can play the preview, so the sheet is restored at
			// once.
			this.resumeAnimationSet();
		}

	}

	public void resumeAnimationSet() {
		this.resumeAnimationSet(null);
	}

	/**
	 * Restores the sheet to its state before animationPreview. It does nothing unless objects are
	 * known, either from the preview or from curObjs, and afterwards it clears alist, selected,
	 * objs, paths and the reviewing flag.
	 */
	public void resumeAnimationSet(SheetModel sheet) {
		if (this.model != null) {
			if (sheet == null) {
				sheet = this.model.getCurrentSheet();
			}

			if (this.objs == null && this.curObjs != null) {
				this.objs = this.curObjs;
			}
			if (sheet != null && this.objs != null) {
				// Type 3 previews add temporary paths; each is detached from its parent and its
				// pointer and column entries are written back to the door data before the sheet is
				// restored.
				if (this.aType == 3 && this.paths != null) {
					DoorData data = sheet.getOwner().getDoorData();
					int size = this.paths.size();

					for (int i = 0; i < size; ++i) {
						ISolidObject obj = (ISolidObject) this.paths.get(i);
						if (obj != null) {
							ISolidObject pobj = (ISolidObject) obj.getParentObject();
							if (pobj != null) {
								pobj.removeAnimationPath(obj);
							}

							DoorsUtil.updateEntry(data, 26, obj.getShapePointer(), data.getIndex());
							DoorsUtil.updateEntry(data, 49, obj.getColumnNumber(), data.getIndex());
						}
					}
				}

				this.clearTempAnimationPaths();
				sheet.clearAnimations();
				sheet.setAnimationList(this.alist);
				sheet.setAnimationRow(this.row);
				this.refreshList();
				// The list selection is first cleared and then reapplied, with a resize after each
				// step, so the rows are redrawn from the restored list.
				this.itemSelectedAction(null);
				this.resetList(this.item.getItemCount());
				this.itemSelectedAction(this.selected);
				this.resetList(this.item.getItemCount());
				if (this.addMenu.getText().equalsIgnoreCase("\u6DFB\u52A0\u6548\u679C")) {
					this.updatePane();
				}

				this.alist = null;
				this.selected = null;
				this.objs = null;
				this.reviewing = false;
				if (this.paths != null) {
					this.paths.clear();
					this.paths = null;
				}

			}
		}
	}

	/**
	 * Returns the value for option slot type 0..3 in property group size: groups 0 and 3 give a
	 * scale factor, 7 a fraction, 8 an angle in degrees. Any other combination gives -1.
	 */
	public float getSize(int type, int size) {
		if (size == 0 || size == 3) {
			switch (type) {
			case 0:
				return 0.25F;
			case 1:
				return 0.5F;
			case 2:
				return 1.5F;
			case 3:
				return 4.0F;
			}
		} else if (size == 7) {
			switch (type) {
			case 0:
				return 0.25F;
			case 1:
				return 0.5F;
			case 2:
				return 0.75F;
			case 3:
				return 1.0F;
			}
		} else if (size == 8) {
			switch (type) {
			case 0:
				return 90.0F;
			case 1:
				return 180.0F;
			case 2:
				return 360.0F;
			case 3:
				return 720.0F;
			}
		}

		return -1.0F;
	}

	public void setBold(boolean bBol) {
		// Bit 0 of value holds bold; -2 clears just that bit before it is set again, so the other
		// style bits are kept.
		this.value = this.value & -2 | (!bBol ? 0 : 1);
	}

	public void setItalic(boolean bItalic) {
		// Bit 1 holds italic; -3 masks only that bit.
		this.value = this.value & -3 | (!bItalic ? 0 : 2);
	}

	public void setUnline(boolean bUnline) {
		// Bit 2 holds underline; -5 masks only that bit.
		this.value = this.value & -5 | (!bUnline ? 0 : 4);
	}

	/**
	 * Rebuilds the attribute and speed combos for effect idx of category type (0 entrance, 1
	 * emphasis, 2 exit, 3 path, 4 play/stop). A state row with -1 in column 0 or column 5 disables
	 * the attribute or the speed control.
	 */
	private void changeComboState(int type, int idx) {
		this.attributeCombo.removeAll();
		this.attributeCombo.setPopup(true);
		this.attributeCombo.setRenderer(null);
		switch (type) {
		case 0:
			if (enterState[idx][0] == -1) {
				this.attribute.setText("属性:");
				this.attribute.setEnabled(false);
				this.attributeCombo.setEnabled(false);
				this.isAttributeEnable = false;
			} else {
				this.isAttributeEnable = true;
				this.attribute.setEnabled(true);
				if (idx == 8) {
					this.attribute.setText(ActionCommands.specialAttributeTitles[0]);
				} else if (idx == 29) {
					this.attribute.setText("显示比例:");
				} else {
					this.attribute.setText("方向:");
				}

				this.attributeCombo.setEnabled(true);
				this.attributeCombo.setData(ActionCommands.enterAttributeOptions[idx]);
				this.isSelected = enterState[idx][4];
				this.setAttributeCombo(this.attributeCombo, enterState[idx][1], enterState[idx][2],
						ActionCommands.enterAttributeOptions[idx]);
				this.attributeCombo.setSelectedItem(enterState[idx][4]);
			}

			if (enterState[idx][5] == -1) {
				this.speed.setEnabled(false);
				this.speedCombo.setEnabled(false);
				this.isSpeedEnable = false;
			} else {
				this.isSpeedEnable = true;
				this.speed.setEnabled(true);
				this.speedCombo.setEnabled(true);
				if (idx == 32) {
					// Two effects get an extra leading speed entry, so speedCount becomes 6 in
					// place of the standard list length.
					this.speedCombo.setData(new Object[] { "0.08" + " 秒", ActionCommands.speedOptions[0],
							ActionCommands.speedOptions[1], ActionCommands.speedOptions[2],
							ActionCommands.speedOptions[3], ActionCommands.speedOptions[4] });
					this.speedCount = 6;
				} else if (idx == 51) {
					this.speedCombo.setData(new Object[] { "15.0" + " 秒", ActionCommands.speedOptions[0],
							ActionCommands.speedOptions[1], ActionCommands.speedOptions[2],
							ActionCommands.speedOptions[3], ActionCommands.speedOptions[4] });
					this.speedCount = 6;
				} else {
					this.speedCombo.setData(ActionCommands.speedOptions);
					this.speedCount = ActionCommands.speedOptions.length;
				}

				this.speedCombo.setSelectedItem(enterState[idx][5]);
			}
			break;
		case 1:
			if (stressState[idx][0] == -1) {
				this.attribute.setText("属性:");
				this.attribute.setEnabled(false);
				this.attributeCombo.setEnabled(false);
				this.isAttributeEnable = false;
			} else {
				this.isAttributeEnable = true;
				this.attribute.setEnabled(true);
				this.attribute.setText(this.stressAttrTitle[idx]);
				this.attributeCombo.setEnabled(true);
				switch (stressState[idx][0]) {
				case 0:
					this.attributeCombo.setData(ActionCommands.stressAttributeOptions[idx]);
					// Column 3 is -1 for single-choice attributes; otherwise the entry picks two
					// values, stored in selectState.
					if (stressState[idx][3] == -1) {
						if (idx == 6) {
							// Effect 6 is a font-style toggle: the preset index marks which of the
							// three style flags starts on.
							this.fontStyle[stressAttrIndex[idx][0]] = true;
							this.setFontAttriCombo(this.attributeCombo, stressState[idx][1], stressState[idx][2],
									ActionCommands.stressAttributeOptions[idx]);
						} else {
							this.isSelected = stressAttrIndex[idx][0];
							this.setAttributeCombo(this.attributeCombo, stressState[idx][1], stressState[idx][2],
									ActionCommands.stressAttributeOptions[idx]);
						}

						this.attributeCombo.setSelectedItem(stressAttrIndex[idx][0]);
						break;
					}

					if (stressAttrIndex[idx].length == 2) {
						this.selectState[0] = stressAttrIndex[idx][0];
						this.selectState[1] = stressAttrIndex[idx][1];
					}

					this.setStressAttriCombo(this.attributeCombo, stressState[idx][2], stressState[idx][3],
							ActionCommands.stressAttributeOptions[idx]);
					break;
				case 1:
					this.colorIndex = stressAttrIndex[idx][0];
					this.setStressAttriColorCombo(this.attributeCombo);
					break;
				case 2:
					this.attributeCombo.setPopup(false);
					this.attributeCombo.setData(this.fontNames);
					this.attributeCombo.setSelectedItem(stressAttrIndex[idx][0]);
				}
			}

			if (stressState[idx][5] == -1) {
				this.speed.setEnabled(false);
				this.speedCombo.setEnabled(false);
				this.isSpeedEnable = false;
			} else {
				this.isSpeedEnable = true;
				this.speed.setEnabled(true);
				this.speedCombo.setEnabled(true);
				if (idx != 4 && idx != 6 && idx != 7 && idx != 28 && idx != 30) {
					this.speed.setText("速度:");
					this.speedCombo.setData(ActionCommands.speedOptions);
					this.speedCount = ActionCommands.speedOptions.length;
				} else {
					this.speed.setText(ActionCommands.stressSpeedTitles[0]);
					this.speedCombo.setData(ActionCommands.stressSpeedOptions);
					this.speedCount = ActionCommands.stressSpeedOptions.length;
				}

				this.speedCombo.setSelectedItem(stressState[idx][5]);
			}
			break;
		case 2:
			if (exitState[idx][0] == -1) {
				this.attribute.setText("属性:");
				this.attribute.setEnabled(false);
				this.attributeCombo.setEnabled(false);
				this.isAttributeEnable = false;
			} else {
				this.isAttributeEnable = true;
				this.attribute.setEnabled(true);
				if (idx == 7) {
					this.attribute.setText(ActionCommands.specialAttributeTitles[0]);
				} else if (idx == 29) {
					this.attribute.setText("显示比例:");
				} else {
					this.attribute.setText("方向:");
				}

				this.attributeCombo.setEnabled(true);
				this.attributeCombo.setData(ActionCommands.exitAttributeOptions[idx]);
				this.isSelected = exitState[idx][4];
				this.setAttributeCombo(this.attributeCombo, exitState[idx][1], exitState[idx][2],
						ActionCommands.exitAttributeOptions[idx]);
				this.attributeCombo.setSelectedItem(exitState[idx][4]);
			}

			if (exitState[idx][5] == -1) {
				this.speed.setEnabled(false);
				this.speedCombo.setEnabled(false);
				this.isSpeedEnable = false;
			} else {
				this.isSpeedEnable = true;
				this.speed.setEnabled(true);
				this.speedCombo.setEnabled(true);
				if (idx == 32) {
					this.speedCombo.setData(new Object[] { "0.08" + " 秒", ActionCommands.speedOptions[0],
							ActionCommands.speedOptions[1], ActionCommands.speedOptions[2],
							ActionCommands.speedOptions[3], ActionCommands.speedOptions[4] });
					this.speedCount = 6;
				} else if (idx == 51) {
					this.speedCombo.setData(new Object[] { "15.0" + " 秒", ActionCommands.speedOptions[0],
							ActionCommands.speedOptions[1], ActionCommands.speedOptions[2],
							ActionCommands.speedOptions[3], ActionCommands.speedOptions[4] });
					this.speedCount = 6;
				} else {
					this.speedCombo.setData(ActionCommands.speedOptions);
					this.speedCount = ActionCommands.speedOptions.length;
				}

				this.speedCombo.setSelectedItem(exitState[idx][5]);
			}
			break;
		case 3:
			this.isSpeedEnable = true;
			this.speedCount = ActionCommands.speedOptions.length;
			this.speedCombo.setData(ActionCommands.speedOptions);
			this.attribute.setText(ActionCommands.pathAttributeTitles[0]);
			this.attributeCombo.setData(ActionCommands.pathAttributeOptions);
			this.attributeCombo.setSelectedItem(0);
			this.speedCombo.setSelectedItem(2);
			break;
		case 4:
			// effectIndex must already hold a valid play/stop index here; the -1 default would
			// throw.
			this.title.setText("\u4fee\u6539:".concat(" ").concat(AnimationUtils.playStopLabels[this.effectIndex]));
			this.attribute.setText("属性:");
			this.attribute.setEnabled(false);
			this.attributeCombo.setEnabled(false);
			this.isAttributeEnable = false;
			this.speed.setEnabled(false);
			this.speedCombo.setEnabled(false);
			this.isSpeedEnable = false;
		}

	}

	public Hashtable getHashMenu(int type) {
		ISolidObject[] objs = null;
		boolean has = false;
		// In add mode the text-selection flag comes from the editor, but it is turned off for the
		// special placeholder types.
		if (this.addMenu.getText().equalsIgnoreCase("\u6DFB\u52A0\u6548\u679C")) {
			has = this.mediator.getTextSelection() != null;
			objs = this.mediator.getSelectedObjects();
			if (has && objs != null) {
				int ph = objs[0].getPlaceHolderType();
				if (SlideUtils.isSpecialPlaceholder(ph)) {
					has = false;
				}
			}
		} else {
			int[] pre = this.list.getSelectedIndex();
			if (pre != null) {
				objs = new ISolidObject[pre.length];
				int aindex = 0;

				int s;
				AnimationEffect anitem;
				for (s = 0; s < objs.length; ++s) {
					anitem = this.getSelectedAnimation(pre[s]);
					// Same packed-index rule as getSelectedAnimation: packed indices resolve the
					// object through the effect, plain ones through the scheme.
					if (pre[s] > '\uffff') {
						int aid = anitem.getObjectId();
						objs[s] = this.model.getCurrentSheet().getObjectById(aid);
					} else {
						objs[s] = this.model.getCurrentSheet().getObjectById(this.item.getObjectId(pre[s]));
					}

					// The paragraph flag is set only when every selected effect has a paragraph
					// index; a null effect counts as having none.
					if (anitem != null && anitem.getParagraphIndex() > -1) {
						++aindex;
					}
				}

				if (aindex == objs.length) {
					has = true;
				}
			}
		}

		Hashtable subTypes = null;
		switch (type) {
		case 0:
			subTypes = AnimationUtils.getAnimationSubtypes(has, objs, 0);
			break;
		case 1:
			subTypes = AnimationUtils.getAnimationSubtypes(has, objs, 1);
			break;
		case 2:
			subTypes = AnimationUtils.getAnimationSubtypes(has, objs, 2);
		}

		return subTypes;
	}

	private String getAnimationName(int subtype) {
		return AnimationUtils.getAnimationName(this.item.getEffect(subtype));
	}

	public AnimationEffect getSelectedAnimation(int index) {
		this.refreshList();
		AnimationEffect effect = null;
		if (index > '\uffff') {
			// Unpacks a packed index, e.g. 131077 / 65536 - 1 = 1 gives block 1, and (short)
			// 131077 keeps the low 16 bits, 5. The cast yields a negative short when the low part
			// is 0x8000 or more.
			int bid = index / 65536 - 1;
			effect = this.animationList.getEffect(bid, (short) index);
		} else {
			effect = this.item.getEffect(index);
		}

		return effect;
	}

	private ISolidObject getPathSolidObject(int index) {
		AnimationEffect effect = this.getSelectedAnimation(index);
		if (effect == null) {
			return null;
		} else {
			Object obj = null;
			obj = index > '\uffff' ? this.model.getCurrentSheet().getObjectById(effect.getObjectId())
					: this.model.getCurrentSheet().getObjectById(this.item.getObjectId(index));
			if (obj != null) {
				// Paths on JalsaLio belong to the JalsaLio root, so the lookup moves up to it
				// first.
				if (((ISolidObject) obj).isJalsaLio()) {
					obj = JalsaLioUtil.getJalsaLioRoot((ISolidObject) obj);
				}

				return ((ISolidObject) obj).getAnimationPath(effect.getPathIndex());
			} else {
				return null;
			}
		}
	}

}
