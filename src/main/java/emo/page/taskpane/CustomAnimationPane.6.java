package emo.page.taskpane;

import application.beans.EButton;
import game.commonkit.ColorUtil2;
import game.commonkit.ObjectRenderUtil;
import emo.ebeans.ECheckBox;
import emo.ebeans.EMenuItem;
import emo.ebeans.data.MenuItemData;
import emo.ebeans.taskpane.ETPAnimationList;
import emo.ebeans.taskpane.ETPButton;
import emo.ebeans.taskpane.ETPComboBox;
import emo.ebeans.taskpane.ICellRenderer;
import emo.ebeans.taskpane.ITaskPanel;
import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.graphics.ShapeChangeListener;
import emo.interfaces.graphics.ShapeView;
import emo.system.AppContext2;
import emo.system.ImageLoader;
import emo.system.ShapeContextMenu;

import app.chart.style.PlaySettings;
import app.menu.bar.model.ActionCommands;
import app.ribbon.gallery.event.TaskPaneListener;
import app.imagecache.DocumentModel;
import animation.effect.AnimationEffect;
import app.slide.anim.event.AnimationPaneListener;
import app.slide.layout.AnimationScheme;
import app.command2.AnimationEdit;
import app.doc.menu.AnimationUtil;
import app.transition.PageRenderer;
import app.slide.view.EditMediator;
import app.slide.view.RibbonController;
import app.slide.view.SlideEditorPanel;
import app.ui.dialog.ColorChooser;
import sheet.edit.CompoundEdit;
import ui.layout.LayoutConstants2;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusListener;
import java.awt.event.KeyListener;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JPanel;

/**
 * The class <code>CustomAnimationPane</code> is the ContentPanel of
 * "自定义动画" TaskPane.
 */
public final class CustomAnimationPane extends JPanel implements ActionListener, FocusListener, ICellRenderer,
		ITaskPanel, KeyListener, TaskPaneListener, AnimationPaneListener,
		ShapeChangeListener, MouseMotionListener, MouseListener
{
	
	private ETPAnimationList list;
	private EButton addMenu;
	private EButton delButton;
	private ETPComboBox startCombo;
	private AnimationComboRenderer comboRenderer;
	private ETPComboBox attributeCombo;
	private ETPComboBox speedCombo;
	private ECheckBox autoCheck;
	private ETPButton play;
	private ETPButton show;
	private ETPButton upButton;
	private ETPButton downButton;
	private boolean click, previous, previousStart;
	
	private DocumentModel model;
	
	private static int[] enterIconConst;
	private static int[] stressIconConst;
	private static int[] exitIconConst;
	private static int[] pathIconConst;
	private static int[] mediaIconConst;
	private AnimationScheme item;
	private EMenuItem[] menuItem;
	private boolean[] select;
	// 子菜单
	private EMenuItem[] stressMenuItem;
	// 动画的大类：0为进入，1为强调，2为退出，3为动作路径，-1为无效值
	private int animationType = -1;
	// 动画的小类，受animationType控制
	private int effectIndex = -1;
	// 点击时，选中索引值
	public int isSelected;
	private int speedCount;

	public SlideEditorPanel view;
	private int[] selectState;
	private EMenuItem pathU;
	private EMenuItem pathL;
	private EMenuItem pathE;
	private EMenuItem pathR;
	private boolean isLock;
	private boolean isEdit;
	private EMenuItem moreMenu;
	
	private ColorCellRenderer colorCombo;
	private Color[] colors; // 动画边框颜色组
	private int colorIndex = -1; // 默认选择的颜色
	private boolean isColorShow; // 右击时弹出颜色弹框标志
	private Color color; // 动画color


	private boolean[] fontStyle = new boolean[3];
	private EMenuItem[] fontMenu=new EMenuItem[3];
	private EditMediator mediator;
	public boolean isObjectEdit;
	private AppContext2 mainControl;
	private float emphCustomScaleSize;
	public static boolean addPath=false;
	/**
	 * Handles the actions of the pane's buttons, combo boxes, list and menu items.
	 */
	@Override
	public
	void actionPerformed(ActionEvent e)
	{
		Object object = e.getSource();
		String actionCommand = e.getActionCommand();
		int cmd = e.getID();

		if (view == null)
		{
			return;
		}

		PageRenderer handler4 = view.getChartEditor();

		// 如果当前自定义动画任务栏为运动模式，则需结束运动模式
		if(handler4 != null && handler4.getMode() == 1 && handler4.isBusy())
		{
			// Only a cmd of 1 ends a running preview here. Clearing handler4 afterwards makes the
			// later refresh checks skip it, so it is not refreshed twice.
			if(cmd == 1)
			{
				handler4.refresh();
				handler4 = null;
			}
		}
		boolean enforceAttrState = false;
		// The preview handler is refreshed before the slide show opens, so the show does not start
		// while an animation preview is still running.
		if (object == show)
		{
			
			if(handler4 != null && handler4.getMode() == 1 && handler4.isBusy())
			{
				handler4.refresh();
			}
			
			
			view.setPendingFlag(true);
			view.getInputHandler().preview(3);
			if (SlideEditorPanel.slideShowWindow != null) {
				SlideEditorPanel.slideShowWindow.toFront();
			}
		} 
		else if (object == play)
		{
			// The button's label holds the play/stop state: "播放" means nothing is playing and the
			// click starts one; any other label stops playback.
			if (play.getText().equalsIgnoreCase("播放")) {
				
				if(handler4 != null && handler4.isBusy())
				{
					handler4.refresh();
					handler4 = null;
				}
				
				play.setText("停止");
				play.setIcon(ImageLoader.getIcon(mediaIconConst[2]));
				IShapeMediator mediator =view.getShapeMediator();
				// A shape still in text editing is closed first, so the preview does not run over
				// an open editor.
				if (mediator != null) {
					ShapeView pane = mediator.getView();
					if (pane != null && pane.isEditing()) {
						pane.stopEdit();
					}
				}
				view.getInputHandler().startShow(4, false);
			} 
			else
			{
				
				if(handler4 != null && handler4.isBusy())
				{
					handler4.refresh();
					handler4 = null;
				}
				
			}
		} 
		else if (object == autoCheck) 
		{
			// The auto-preview choice is written to both PlaySettings and the command state (756,
			// 58), so the ribbon and the pane show the same value.
			boolean auto = mayAutoPlay();
			PlaySettings.setAutoPlay(auto);
			mainControl.getCommandState().setAttribute(756, 58, auto);

			if(handler4 != null && handler4.isBusy())
			{
				handler4.refresh();
			}
		}
		boolean isStructrueChange = false;
		Vector vec = new Vector();
		Vector vpath=new Vector();
		// A menu item counts as a colour pick only while the right-click colour popup is open
		// (isColorShow).
		if (object instanceof EMenuItem && isColorShow) {
			AnimationEdit edit = null;
			// 选择的动画索引；
			int[] selIndex = list.getSelectedIndex();
			if(selIndex == null)
			{
				return;
			}
			int leng = selIndex.length;
			if(leng != 1)
			{
				edit = null;
				CompoundEdit ce = null;
				// With several animations selected, every change goes into one CompoundEdit, so a
				// single undo reverts them all. If any selected entry has no animation, the method
				// returns before the edit is fired.
				for (int i = 0; i < leng; i++) {
					edit = null;
					int index = selIndex[i];

					AnimationEffect anim = getSelectedAnimation(index);
					if (anim == null) {
						return;
					}
					int commandId = ((EMenuItem) object).order;
					// Items 43..54 map onto the twelve preset colours, for example order 45 gives
					// colorIndex 2. Items from 64 up are palette colours: the index is stored as
					// -1 and the RGB value is kept instead.
					if (commandId >= 43 && commandId <= 54) {
						if (ce == null) {
							ce = new CompoundEdit();
						}
						// colorIndex keeps the raw order for palette picks (the >= 64 branch) but
						// is shifted by 43 for presets, so it can only index colors in the preset
						// case.
						colorIndex = commandId - 43;
						color = this.colors[colorIndex];
						// 动画record
						edit = new AnimationEdit(anim, this.model);
						edit.addChange(16120,
								1, anim.getOutlineColorIndex(),
								colorIndex);
						ce.addEdit(edit);
						anim.setOutlineColorIndex(colorIndex);
					} 
					else if (commandId >= 64) {
						if (ce == null) {
							ce = new CompoundEdit();
						}
						colorIndex = commandId;
						color = ColorUtil2.paletteColor(commandId);
						// 动画record
						edit = new AnimationEdit(anim, this.model);
						edit.addChange(16120,
								1, anim
										.getOutlineColorIndex(), -1);
						edit.addChange(16121,
								1, anim.getOutlineRGB(),
								color.getRGB());
						ce.addEdit(edit);
						anim.setOutlineColorIndex(-1);
						anim.setOutlineRGB(color.getRGB());
					}

					if (colorCombo != null) {
						if (color != null) {// 设置颜色
							colorCombo.setSelectedColor(color);
							colorCombo.setCurrentColor(color);
						}
					}
					vec.add(anim);
				}

				// The group edit is fired only if at least one item was in a colour range. An
				// unrelated menu item leaves ce null, and nothing is recorded.
				if (ce != null) {
					if (mayAutoPlay()) {
						justShowOneAni(vec);
					}
					this.model.fireUndoableEditUpdate(ce,
							"动画设置");
				}
			} 
			else 
			{
				AnimationEffect anim = getSelectedAnimation(selIndex[0]);
				if (anim == null) {
					return;
				}
				// animationType and effectIndex are refreshed from the single selection, because
				// later submenu handling depends on them.
				animationType = anim.getType();
				effectIndex = anim.getEffect();
				int commandId = ((EMenuItem) object).order;
				if (commandId >= 43 && commandId <= 54) {
					colorIndex = commandId - 43;
					color = this.colors[colorIndex];
					// 动画record
					edit = new AnimationEdit(anim, this.model);
					edit.addChange(16120,
							1, anim.getOutlineColorIndex(),
							colorIndex);
					anim.setOutlineColorIndex(colorIndex);
				} 
				else if (commandId >= 64) 
				{
					colorIndex = commandId;
					color = ColorUtil2.paletteColor(commandId);
					// 动画record
					edit = new AnimationEdit(anim, this.model);
					edit.addChange(16120,
							1, anim.getOutlineColorIndex(),
							-1);
					edit.addChange(16121,
							1, anim
									.getOutlineRGB(), color.getRGB());
					anim.setOutlineColorIndex(-1);
					anim.setOutlineRGB(color.getRGB());
				}

				if (colorCombo != null) {
					if (color != null) {// 设置颜色
						colorCombo.setSelectedColor(color);
						colorCombo.setCurrentColor(color);
					}
				}
				vec.add(anim);
				// edit stays null when the order is in neither colour range. In that case there is
				// no scheme refresh, no preview and no undo record.
				if (edit != null) {
					// 更新动画方案
					refreshAnimationScheme(this.item, selIndex[0]);
					if (mayAutoPlay()) {
						justShowOneAni(vec);
					}
					this.model.fireUndoableEditUpdate(edit,
							"动画设置");
				}
			}
		}

		// A hit on an attribute menu item marks just that entry as selected in select and mirrors
		// it into the attribute combo.
		if (menuItem != null) {
			int len = menuItem.length;
			int index = -1;
			for (int i = 0; i < len; i++) {
				if (object == menuItem[i]) {
					index = i;
					break;
				}
			}

			if (index != -1) {
				// 将选择索引设置为选定状态
				for (int i = 0; i < len; i++) {
					select[i] = index == i;
				}
				attributeCombo.setSelectedItem(index);
			}
		}
		if (stressMenuItem != null) {
			int len = stressMenuItem.length;
			int index = -1;
			for (int i = 0; i < len; i++) {
				if (object == stressMenuItem[i]) {
					index = i;
					// Submenu item 4 of emphasis effect 0 opens the custom size dialog. Auto
					// preview is turned off while the modal dialog is open and turned back on
					// after it closes.
					if (animationType == 1 && effectIndex == 0 && index == 4) {
						float size = getSize(selectState[0], 0);

						// 选择的动画索引；
						int[] selIndex = list.getSelectedIndex();
						if(selIndex == null)
						{
							return;
						}
						AnimationEffect anim = getSelectedAnimation(selIndex[0]);
						if (anim == null) {
							return;
						}
						emphCustomScaleSize = anim.getCustomSize();
						// 如果动画尺寸为-1，说明没有设置过动画尺寸，需设为当前值
						if (size == -1)
						{
							size = emphCustomScaleSize;
						}
						setMayAutoPlay(false);
						new ScaleDialog(mainControl.getFrame(), this, size);
						setMayAutoPlay(true);
						// 如果尺寸大小与当前一致并且不是99.99(表示用户设置的自定义值99.99)，则直接返回 
						if (size == emphCustomScaleSize && !(size - 99.99 < 0.01)) 
						{
							if (size == -1)
							{
								setEmphCustomSizeValue();
							}
							return;
						}

						index = 4;
						attributeCombo.setSelectedItem(4);
						setAttributeComboData(0, vec);
					}
					// Item 4 of emphasis effect 8 works the same way, but opens the custom angle
					// dialog. If the angle is unchanged the method returns before any state is
					// updated.
					if (animationType == 1 && effectIndex == 8
							&& index == 4) 
					{
						float angel = getSize(selectState[0], 8);

						// 选择的动画索引；
						int[] selIndex = list.getSelectedIndex();
						if(selIndex == null)
						{
							return;
						}
						AnimationEffect anim = getSelectedAnimation(selIndex[0]);
						if (anim == null)
						{
							return;
						}
						emphCustomScaleSize = anim.getCustomSize();
						if (angel == -1)
						{
							angel = emphCustomScaleSize;
						}
						setMayAutoPlay(false);
						new CustomAngleDialog(mainControl.getFrame(), this, angel);
						setMayAutoPlay(true);
						// 如果角度与当前一致，则直接返回 
						if (angel == emphCustomScaleSize) {
							if (angel == -1)
							{
								setEmphAngleValue();
							}
							return;
						}

						index = 4;
						attributeCombo.setSelectedItem(4);
						setAttributeComboData(0, vec);
					}
					break;
				}
			}
			if (index != -1) {
				int iii = 0;
				// 强调中的填充底纹,线条颜色等类别
				if (animationType == 1 && (effectIndex == 0 || effectIndex == 8)) {
					if (index <= 4) {
						isSelected = index;
						selectState[0] = index;
						attributeCombo.setSelectedItem(index);
						
						//如果是自定义尺寸，并且强调特效是填充样式,设置
						if(index == 4 && effectIndex == 0)
						{
							setEmphCustomSizeValue();
						}

						//如果是自定义角度
						if(index == 4 && effectIndex == 8)
						{
							setEmphAngleValue();
						}
					} 
					else {
						selectState[1] = index;
					}
				} 	
				else if (index <= 3) {
					iii = 0;
					selectState[iii] = index;
					attributeCombo.setSelectedItem(index);
				} 
				else {
					iii = 1;
					selectState[iii] = index;
				}
			}
		}

		// 字体类型的风格点击事件
		if (fontMenu != null)
		{
			int len = fontMenu.length;
			for (int i = 0; i < len; i++)
			{
				if (object == fontMenu[i])
				{
					// Each font style menu item toggles its own flag, so bold, italic and
					// underline can be combined.
					fontStyle[i] = !fontStyle[i];
					attributeCombo.setSelectedItem(i);

				} 
			}
		}
		
		// Effect menu items carry commands such as "3. Name". The label is the text after the
		// first space, and the effect family is found by comparing the item's icon with each icon
		// table in turn: enter (0), emphasis (1), exit (2), then path (3).
		if (actionCommand != null && actionCommand.contains(". ")) {
			int type = -1, idx = -1;
			String label = actionCommand
					.substring(actionCommand.indexOf(" ") + 1);
			ImageIcon icon = (ImageIcon) ((EMenuItem) object)
					.getIcon();
			int len = enterIconConst.length;
			for (int i = 0; i < len; i++)
				if (icon.equals(ImageLoader.getIcon(enterIconConst[i])))// 判断是哪类动画
				{
					type = 0;
					idx = i;
					break;
				}
			if (type == -1 && idx == -1) {
				len = stressIconConst.length;
				for (int i = 0; i < len; i++)// 判断是哪类动画
					if (icon.equals(ImageLoader.getIcon(stressIconConst[i]))) {
						type = 1;
						idx = i;
						break;
					}
				if (type == -1 && idx == -1) {
					len = exitIconConst.length;
					for (int i = 0; i < len; i++)// 判断是哪类动画
						if (icon.equals(ImageLoader.getIcon(exitIconConst[i]))) {
							type = 2;
							idx = i;
							break;
						}

					if (type == -1 && idx == -1) {
						// The last path icon is left out of the search, so it never maps to a path
						// effect.
						len = pathIconConst.length - 1;
						for (int i = 0; i < len; i++)// 判断是哪类动画
							if (icon
									.equals(ImageLoader.getIcon(pathIconConst[i]))) {
								type = 3;
								idx = i;
								break;
							}
					}
				}
			}
			// If no icon matched, type and idx stay -1 when passed on.
			setListData(type, idx, label);
			enforceAttrState = true;
		} else if (actionCommand != null) {
			// The list commands are compared by reference, so actionCommand must be the same
			// String instance taken from ActionCommands.listCommands.
			if (actionCommand == ActionCommands.listCommands[0]) {
				// 单击时开始:0
				click = true;
				previous = false;
				previousStart = false;
				startCombo.setSelectedItem(0);
				// The three start modes (on click, with previous, after previous) are mutually
				// exclusive: exactly one of the three flags is set.
				setListStartState(0, true);
			} else if (actionCommand == ActionCommands.listCommands[1]) {
				click = false;
				previous = true;
				previousStart = false;

				startCombo.setSelectedItem(1);
				setListStartState(1, true);
			} else if (actionCommand == ActionCommands.listCommands[2]) {
				click = false;
				previous = false;
				previousStart = true;
				startCombo.setSelectedItem(2);
				setListStartState(2, true);
			} else if (actionCommand == ActionCommands.listCommands[3])// 打开动画的选项对话框
			{
				openOptionDialog(0);
			} else if (actionCommand == ActionCommands.listCommands[4])// 打开动画的时间对话框
			{
				openOptionDialog(1);
			} else if (actionCommand == ActionCommands.listCommands[5])// 删除动画
			{
				delAction();
				enforceAttrState = false;
			} else if (actionCommand == ActionCommands.pathCommands[0])
			{
				// Any pending path is cleared before a new drawing starts, so only one path is
				// ever in progress. The argument picks the path drawing kind 0..3.
				mediator.clearPendingPath(mediator.getPendingPath());
				mediator
						.startPathDrawing(0);
			} else if (actionCommand == ActionCommands.pathCommands[1])
			{
				mediator.clearPendingPath(mediator.getPendingPath());
				mediator
						.startPathDrawing(1);
			} else if (actionCommand == ActionCommands.pathCommands[2])
			{
				mediator.clearPendingPath(mediator.getPendingPath());
				mediator.startPathDrawing(
						2);
			} else if (actionCommand == ActionCommands.pathCommands[3])
			{
				mediator.clearPendingPath(mediator.getPendingPath());
				mediator
						.startPathDrawing(3);
			}
		}

		if (object == addMenu) {
			
			// addPath is true only when the button reads "添加效果" (add), as opposed to "更改"
			// (change).
			addPath=addMenu.getText().equals("添加效果");
			ShapeContextMenu menu = new ShapeContextMenu(
					mainControl);
			menu.exFlag|= 2;
			MenuItemData data = (MenuItemData)((EMenuItem) mainControl.menuRegistry.getItem(8484, 16899)).menuData.clone();
			
		
			menu.showMenu(null, data,8484, addMenu, 0, addMenu.getHeight());
			
		} else if (object == startCombo)// 开始选项框
		{
			int selIndex = startCombo.getIndex(startCombo
					.getSelectedItem());
			if (selIndex != -1)
			{
				// cmd 0 applies the start mode with the extra flag. Other commands use the
				// one-argument overload.
				if (cmd == 0)
				{
					setListStartState(selIndex, true);
				} else {
					setListStartState(selIndex);
				}
			}
			// On cmd 1 the renderer cells are sized to the combo width minus 20 pixels. Every
			// other cmd marks the renderer as collapsed.
			if (cmd == 1) {
				comboRenderer.setCellSize(
						startCombo.getWidth() - 20,
						LayoutConstants2.ITEM_HEIGHT);
			}
			if (comboRenderer != null) {
				comboRenderer
						.setCollapsed(!(cmd == 1));
			}

		} else if (object == attributeCombo) {
			setAttributeComboData(cmd,vec);
		} else if (object == speedCombo) {
			int selIndex = speedCombo.getIndex(speedCombo.getSelectedItem());
			//选择的动画索引；
			int[] indexs = list.getSelectedIndex();
			if(indexs == null)
			{
				return;
			}
			int len = indexs.length;
			AnimationEffect anim = null;
			if(len != 1)
			{
				CompoundEdit edit = null;
				int oldDelayNum = 0, newDelayNum = 0;
				edit = new CompoundEdit();
				for(int i = 0; i < len; i++)
				{
					anim = getSelectedAnimation(indexs[i]);
					if(anim == null)
					{
						return;
					}
					int type = anim.getType();
					int effect = anim.getEffect();
					// Emphasis effects 4, 6, 7, 28 and 30 keep their speed as an effect speed
					// (field 16140); all other effects use the general speed field 3.
					if (type == 1
							&& (effect == 4 || effect == 6 || effect == 7
									|| effect == 28 || effect == 30)) {
						if (selIndex != anim.getSpeed()) {
							// 动画record
							AnimationEdit editTemp = new AnimationEdit(anim,
									this.model);
							editTemp.addChange(16140,
									0, anim
											.getSpeed(), selIndex);
							edit.addEdit(editTemp);
							// A seven-entry list (speedCount 7) stores selIndex as is; otherwise
							// the first entry is skipped, for example selIndex 3 is stored as 2.
							// For the general speed field the same rule applies with 5 entries.
							anim.setSpeed(speedCount == 7 ? selIndex : selIndex - 1);
						}
					} else {
						// 动画record
						AnimationEdit editTemp = new AnimationEdit(anim,
								this.model);
						editTemp.addChange(3,
								-1, anim
										.getSpeed(), selIndex);
						edit.addEdit(editTemp);
						anim.setSpeed(speedCount == 5 ? selIndex
								: selIndex - 1);
					}
					vec.add(anim);
				}
				if(!edit.isEmpty())
				{
					for(int i = 0; i < len; i++)
					{
						refreshAnimationScheme(this.item, indexs[i]);
					}
					this.model.fireUndoableEditUpdate(edit,
							"动画设置");
					if(mayAutoPlay())
					{
						view.getInputHandler().preview(6);
					}
				}
			}
			else
			{
				anim = getSelectedAnimation(indexs[0]);
				if(anim == null)
				{
					return;
				}
				animationType = anim.getType();
				effectIndex = anim.getEffect();

				if (animationType == 1
						&& (effectIndex == 4
								|| effectIndex == 6
								|| effectIndex == 7
								|| effectIndex == 28 || effectIndex == 30)) {
					if (selIndex != anim.getSpeed()) {
						int oldDelayNum = anim.getSpeed();
						int newDelayNum = speedCount == 7 ? selIndex : selIndex - 1;
						// 动画record
						AnimationEdit edit = new AnimationEdit(anim,
								this.model);
						edit.addChange(3,
								-1, oldDelayNum,
								newDelayNum);
						edit.addChange(16140,
								0, anim
										.getEffectSpeed(), selIndex);
						this.model.fireUndoableEditUpdate(edit,
								"动画设置");
						int spdIdx = speedCount == 7 ? selIndex : selIndex - 1;
						anim.setEffectSpeed(spdIdx);
						// With eight speed entries, entry 0 holds a custom duration such as "1.5
						// …". The number before the first space is parsed and the animation's end
						// becomes start + 1.5.
						if (speedCount == 8 && selIndex == 0) {
							String str = (String) (speedCombo.getSelectedItem());
							int tail = str.indexOf(" ");
							if (tail != -1) {
								float trk = Float.parseFloat(str.substring(0,
										tail));
								anim.setTimeRange(anim.getStartTime(), anim.getStartTime()
										+ trk);
							}
						}
						refreshAnimationScheme(this.item, indexs[0]);

						vec.add(anim);
						if(mayAutoPlay())
						{
							justShowOneAni(vec);
						}
					}
				} else {
					CompoundEdit ce = null;
					int oldDelayNum = anim.getSpeed();
					int newDelayNum = speedCount == 5 ? selIndex : selIndex - 1;
					// An old speed of -1 means the length came from a time range. The range reset
					// is recorded together with the speed change in one compound edit, so undo
					// restores both.
					if (oldDelayNum == -1) {
						ce = new CompoundEdit();
					}
					// 动画record
					AnimationEdit edit = new AnimationEdit(anim, this.model);
					edit.addChange(3,
							-1, oldDelayNum,
							newDelayNum);
					if (ce == null) {
						this.model.fireUndoableEditUpdate(edit,
								"动画设置");
					} else {
						AnimationEdit editTemp = new AnimationEdit(
								anim, this.model);
						editTemp.addTimeChange(-1, -1, anim.getEndTime() - anim.getStartTime(), 0.0F);
						ce.addEdit(editTemp);
						ce.addEdit(edit);
						ce.end();
						this.model.fireUndoableEditUpdate(ce,
								"动画设置");
					}
					anim.setSpeed(newDelayNum);
					// Same custom-duration parsing as above, but for a six-entry general speed
					// list.
					if (speedCount == 6 && selIndex == 0) {
						String str = (String) (speedCombo.getSelectedItem());
						int tail = str.indexOf(" ");
						if (tail != -1) {
							float trk = Float.parseFloat(str.substring(0, tail));
							anim.setTimeRange(anim.getStartTime(), anim.getStartTime() + trk);
						}
					}

					refreshAnimationScheme(this.item, indexs[0]);
					vec.add(anim);
					if(mayAutoPlay())
					{
						justShowOneAni(vec);
					}
				}
			}
		} else if (object == delButton) {
			PageRenderer handler = view.getChartEditor();
			if (handler != null) {
				// A path still being drawn is finished (without keeping the input) before
				// deleting, so no half-drawn path is left pointing at a removed animation.
				if (handler.isBusy() || handler.getMode() == 0) {
					handler.finishInput(false);
				}
			}
			isStructrueChange = true;
			delAction();
			enforceAttrState = false;
		} else if (object == list) {
			
			if (cmd == 0)
			{
				setSelectedState();
				
			}
			else if (cmd == 1) {
				this.openOptionDialog(0);
			} else if (cmd == 2) {
				PageRenderer handler = view.getChartEditor();
				if (handler != null) {
					if (handler.isBusy() || handler.getMode() == 0) {
						handler.finishInput(false);
					}
				}
				delAction();
				isStructrueChange = true;
				// Once the list is empty, command 263 is disabled.
				if (item.getCount() == 0) {
					mainControl.getCommandState().setEnabled(263, false);
				}
			} else if(cmd == 3)
			{
				if(mediator == null)
				{
					return ;
				}
				if(list.isEnabled() && !ObjectRenderUtil.isEditBlocked(mediator.getMainControl()))
				{
					ISolidObject[] objects = mediator.getSelectedObjects();
					int[] indexs = list.getSelectedIndex();
					
					if(objects != null)
					{
						// The object-editing flag is only kept for the span of this reselection;
						// it is reset at the end of the block.
						isObjectEdit = (objects.length == 1) && objects[0].isEditing();
						mediator.deSelectAll(false);
						mediator.setActiveObject(null, false);
					}
					
					if(indexs != null)
					{
						int leng = indexs.length;
						int animType = -1;
						AnimationEffect anim = null;
						for(int i = 0; i< leng ; i++)
						{
							anim = getSelectedAnimation(indexs[i]);
							if(anim != null)
							{
								animType = anim.getType();
								if(animType == 3)
								{
									// For path animations, the path shape itself is selected on
									// the canvas along with the list entry.
									ISolidObject path = getPathSolidObject(indexs[i]);
									if(path != null)
									{
										mediator.select(path, false, false);
									}
								}
							}
						}
						
						int count = indexs.length;
						int type = -1;
						// The array is sized to the selection count. For list indices above 65535,
						// the object is looked up through the animation's own object id instead of
						// the scheme entry.
						objects = new ISolidObject[leng];
						for(int i = 0; i < count ; i++)
						{
							anim = getSelectedAnimation(indexs[i]);
							if(indexs[i] > 65535)
							{
								int groupId = anim.getObjectId();
								objects[i] = model.getCurrentSlide().findObject(groupId);
							}
							else
							{
								objects[i] = model.getCurrentSlide().findObject(this.item.getObjectId(indexs[i]));
								
							}
							
						}
						RibbonController.updateRibbonState(model, objects);
						
						type = -1;
						anim = getSelectedAnimation(indexs[0]);
						if(anim != null)
						{
							type = AnimationUtil.getCustomIndex(anim.getType(), anim.getEffect(),1);
							// Type -2 means the selected animations map to different custom effect
							// indices.
							for(int i = 1; i < leng; i++)
							{
								AnimationEffect other = getSelectedAnimation(indexs[i]);
								if(other != null && type != AnimationUtil.getCustomIndex(other.getType(), other.getEffect(),1))///查找自定义动画类型得到的类型是否一致
								{
									type = -2;
								}
							}
							setSlideCustomIdx(type);
						}
						
					}
					else
					{
						addMenu.setEnabled(false);
						setPaneState(false);
						mainControl.getCommandState().setEnabled(263, false);
					}
					
					if(list.getSelectedIndex() != null)
					{
						addMenu.setText("更改");
						mainControl.getCommandState().setState(1017, -1, 1);
					}
					// The list selection is restored, because deselecting the objects on the
					// canvas above may have cleared it.
					list.setSelectedIndex(indexs, true);
					isObjectEdit = false;
					
				}
			}
		}else if (object == upButton || object == downButton) {
			animationMove(handler4, object == upButton);
		} 
		else if (object == pathU) {
			isLock = false;
			attributeCombo.setSelectedItem(0);
			setPathAttribute();
		} else if (object == pathL) {
			isLock = true;
			attributeCombo.setSelectedItem(1);
			setPathAttribute();
		} else if (object == pathE) {
			int[] indexs = list.getSelectedIndex();
			if(indexs == null)
			{
				return;
			}
			ISolidObject path = null;
			int leng = indexs.length;
			if(leng == 1)
			{
				path = getPathSolidObject(indexs[0]);
				if(path != null)
				{
					mediator.select(path, true,false);
				}
				vpath.add(path);
			}
			// Line edit mode is toggled only while the first selected object has no pointer path.
			// If command 353 is checked, it is switched off before line editing turns on.
			if(mediator != null && mediator.getSelectedObjects() != null && mediator.getSelectedObjects()[0].getAnimationPathByPointer() == null)
			{
				isEdit = !isEdit;
				AppContext2 control = view.getApp();
				boolean lineModel =control.getMediator().getView().isLineEdit();
				lineModel=!lineModel;
				
				if (lineModel && control.getCommandState().isChecked(353))
				{
					( control.getActionDispatcher()).perform(11, 353, 537,
							null, 0, 0);
				}
				
				control.getMediator().getView().setLineEdit(
						lineModel);
			}


		} else if (object == pathR) {
			// 选择的动画索引；
			int[] indexs = list.getSelectedIndex();
			if(indexs == null)
			{
				return;
			}
			AnimationEffect anim = null;
			ISolidObject object2 = null;
			CompoundEdit edit = null;
			int leng = indexs.length;
			if(leng != 1)
			{
				edit = new CompoundEdit();
			}
			for(int i = 0; i < leng; i++)
			{
				anim = getSelectedAnimation(indexs[i]);
				if(anim == null)
				{
					return;
				}
				if(indexs[i] > 65535)
				{
					object2 = model.getCurrentSlide().findObject(anim.getObjectId());
				}
				else
				{
					object2 = model.getCurrentSlide().findObject(this.item.getObjectId(indexs[i]));
					
				}
				// Reversing is its own undo entry (field 1, marker -2) whose target is the path,
				// because the flag lives on the path and not on the animation.
				ISolidObject path = object2.getAnimationPath(anim.getPathIndex());
				if(path != null)
				{
					// 改变动作路径反向状态
					path.setPathReverse(!path.isPathReverse());
					this.mediator.synchronizeState(path);
					((Component)mediator.getView()).repaint();
					refreshAnimationScheme(this.item, indexs[i]);
					// 动画record
					AnimationEdit editTemp = new AnimationEdit(anim,
							this.model);
					editTemp.addChange(
							1,
							-2, -1, -1);
					editTemp.setTarget(path);
					if (edit == null)
					{
						this.model.fireUndoableEditUpdate(editTemp,
								"动画设置");
					} 
					else
					{
						edit.addEdit(editTemp);
					}
					vpath.add(path);
				}
			}
			if(edit != null && !edit.isEmpty())
			{
				this.model.fireUndoableEditUpdate(edit,
						"动画设置");
			}
			// Only the last processed animation is added for the preview.
			if(mayAutoPlay())
			{
				vec.add(anim);
				justShowOneAni(vec);
			}
		} else if (object == moreMenu) {
			AnimationEdit edit = null;
			isColorShow = false;
			// The colour dialog opens before the selection is checked. A cancelled dialog returns
			// null, and then no animation is changed.
			Color color = ColorChooser.showDialog(2,
					this.view.getApp().getFrame(), "颜色", colorCombo
							.getCurrentColor());
			//选择的动画索引；
			int[] indexs = list.getSelectedIndex();
			if(indexs == null)
			{
				return;
			}
			int len = indexs.length;
			AnimationEffect  anim = null;
			if(len != 1)
			{
				CompoundEdit ce = new CompoundEdit();
				for(int i = 0; i < len; i++)
				{
					edit = null;
					anim = getSelectedAnimation(indexs[i]);
					if(anim == null)
					{
						return;
					}

					if (color != null) {// 设置颜色
						colorCombo.setCurrentColor(color);

						colorCombo.setSelectedColor(color);

						colorIndex = -1;
						// 动画record
						edit = new AnimationEdit(anim, this.model);
						edit.addChange(16120,
								1, anim
										.getOutlineColorIndex(), -1);
						edit.addChange(16121,
								1, anim
										.getOutlineRGB(), color.getRGB());
						ce.addEdit(edit);
						anim.setOutlineColorIndex(colorIndex);
						anim.setOutlineRGB(color.getRGB());

					}
					vec.add(anim);
				}

				if (edit != null) {

					this.model.fireUndoableEditUpdate(ce,
							"动画设置");
					if(mayAutoPlay())
					{
						view.getInputHandler().preview(6);
					}
				}
			}
			else
			{
				anim = getSelectedAnimation(indexs[0]);
				if(anim == null)
				{
					return;
				}
				animationType = anim.getType();
				effectIndex = anim.getEffect();

				if (color != null) {// 设置颜色
					colorCombo.setCurrentColor(color);

					colorCombo.setSelectedColor(color);

					colorIndex = -1;
					// 动画record
					edit = new AnimationEdit(anim, this.model);
					edit.addChange(16120,
							1, anim.getOutlineColorIndex(),
							-1);
					edit.addChange(16121,
							1, anim.getOutlineRGB(),
							color.getRGB());
					anim.setOutlineColorIndex(colorIndex);
					anim.setOutlineRGB(color.getRGB());

				}
				if (edit != null) {
					this.model.fireUndoableEditUpdate(edit,
							"动画设置");
					if(mayAutoPlay())
					{
						justShowOneAni(vec);
					}
				}
			}
		} 

		// Listeners are always notified at the end, even when vec and vpath are empty.
		this.mediator.fireAnimationChanged(model.getCurrentSlide(), vec, isStructrueChange,false);
		this.mediator.firePathChanged(vpath);

		if(enforceAttrState)
		{
			mediator.refreshAttributes(mediator.getSelectedObjects(), true);
		}
	}
}
