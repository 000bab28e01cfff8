package emo.page.taskpane;

import static ui.Spacing.BUTTON_HEIGHT;
import static ui.Spacing.COMBO_HEIGHT;
import static ui.Spacing.H_GAP;
import static ui.Spacing.ROW_HEIGHT;
import static ui.Spacing.SMALL_GAP;
import static ui.Spacing.V_GAP;
import static ui.layout.PaneMetrics.FIELD_WIDTH;
import static ui.layout.PaneMetrics.LABEL_WIDTH;
import static ui.layout.PaneMetrics.MARGIN;

import application.beans.EButton;
import emo.ebeans.ColorPanel;
import emo.ebeans.EBeanUtilities;
import emo.ebeans.ECheckBox;
import emo.ebeans.ELabel;
import emo.ebeans.EMenu;
import emo.ebeans.EMenuItem;
import emo.ebeans.EPanel;
import emo.ebeans.taskpane.ETPAnimationList;
import emo.ebeans.taskpane.ETPButton;
import emo.ebeans.taskpane.ETPComboBox;
import emo.ebeans.taskpane.ICellRenderer;
import emo.ebeans.taskpane.ITaskPanel;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.graphics.ShapeChangeListener;
import emo.system.AppContext2;

import app.slide.view.RibbonController;
import app.slide.view.EditMediator;
import app.slide.view.SlideEditorPanel;
import app.slide.view.ShapeMouseHandler;
import app.imagecache.DocumentModel;
import app.slide.layout.AnimationItemList;
import app.slide.layout.AnimationScheme;
import app.chart.style.PlaySettings;
import app.strings.taskpane.menu.ActionCommands;
import java.awt.Component;
import java.awt.event.ActionListener;
import java.awt.event.FocusListener;
import java.awt.event.KeyListener;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JInternalFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public final class CustomAnimationPane extends JPanel implements ActionListener,
		FocusListener, ICellRenderer, ITaskPanel, KeyListener,
		app.view.layout.event.AnimationPaneListener,
		app.slide.model.event.SlideModelListener, ShapeChangeListener,
		MouseMotionListener, MouseListener {
	
	private ETPAnimationList list;
	private JScrollPane pane;
	private ImageIcon mouseIcon;
	private ImageIcon timeIcon;
	private EButton addMenu;
	private EButton delButton;

	private EMenu enterMenu, stressMenu, exitMenu, pathMenu;
	private ELabel title;
	private ELabel start;
	private ETPComboBox startCombo;
	private AnimationComboRenderer comboRenderer;

	private ELabel attribute;
	private ETPComboBox attributeCombo;
	private ELabel speed;
	private ETPComboBox speedCombo;
	private ECheckBox autoCheck;
	private ETPButton play;
	private ETPButton show;

	private ELabel sort;
	private ETPButton upButton;
	private ETPButton downButton;

	private EPanel panel;

	private int minimumH;

	private boolean click;
	private boolean previous;
	private boolean previousStart;
	private Vector enter, stress, exit, path;
	private EMenuItem enterOtherItem;
	private EMenuItem stressOtherItem;
	private EMenuItem exitOtherItem;
	private EMenuItem pathOtherItem;
	private EMenu customMenu;
	private EMenuItem lineItem;
	private EMenuItem curveItem;
	private EMenuItem freeItem;
	private EMenuItem freecurveItem;

	private DocumentModel model;
	private AnimationItemList animationList;
	private ISolidObject[] solidObject;
	private Vector listVector;
	private AnimationScheme item;
	public SlideEditorPanel view;
	private EMenuItem pathU;
	private EMenuItem pathL;
	private EMenuItem pathE;
	private EMenuItem pathR;
	private ColorPanel colorPanel;
	private EMenuItem moreMenu;
	private ColorCellRenderer colorCombo;
	private EditMediator mediator;
	private ArrayList triggerTipList;
	private ArrayList tipList;
	private AppContext2 mainControl;
	private OptionDialog optionDlg;
	private Hashtable groupIndexs;
	private boolean isDilogShow;

	/**
	 * width is the outer width, and both side margins are taken off first. With doSetBound false,
	 * only minimumH is computed and the scroll pane keeps its bounds. Child positions are still
	 * set either way.
	 */
	private void checkLayout(int width, boolean doSetBound) {
		width = width - MARGIN * 2;
		int height = getHeight() - V_GAP;
		// The label column is at least LABEL_WIDTH wide. A wider attribute label widens the column
		// and adds a gap.
		int w2 = attribute.getWidth() <= LABEL_WIDTH ? LABEL_WIDTH : attribute.getWidth() + H_GAP;

		EBeanUtilities.setBounds(addMenu, this, MARGIN, MARGIN, 0, 0);
		// The delete button wraps under the add menu when the two cannot share one row.
		if (addMenu.getWidth() + H_GAP + delButton.getPreferredSize().width > width)
			EBeanUtilities.setBounds(delButton, this, MARGIN, MARGIN + addMenu.getHeight() + V_GAP, 0, 0);
		else
			EBeanUtilities.setBounds(delButton, this, MARGIN + addMenu.getWidth() + H_GAP, MARGIN, 0, 0);
		EBeanUtilities.setBounds(title, this, MARGIN, delButton.getY() + delButton.getHeight() + SMALL_GAP, width, ROW_HEIGHT);
		EBeanUtilities.setBounds(start, this, MARGIN, title.getY() + ROW_HEIGHT, 0, ROW_HEIGHT);

		// labels and combos are stacked when they do not fit side by side
		if (LABEL_WIDTH + FIELD_WIDTH > width)
			EBeanUtilities.setBounds(startCombo, this, MARGIN, start.getY() + ROW_HEIGHT, width, COMBO_HEIGHT);
		else
			EBeanUtilities.setBounds(startCombo, this, MARGIN + w2, title.getY() + ROW_HEIGHT + SMALL_GAP, width - w2, COMBO_HEIGHT);
		EBeanUtilities.setBounds(attribute, this, MARGIN, startCombo.getY() + startCombo.getHeight(), 0, ROW_HEIGHT);
		if (LABEL_WIDTH + FIELD_WIDTH > width)
			EBeanUtilities.setBounds(attributeCombo, this, MARGIN, attribute.getY() + ROW_HEIGHT, width, COMBO_HEIGHT);
		else
			EBeanUtilities.setBounds(attributeCombo, this, MARGIN + w2, startCombo.getY() + startCombo.getHeight() + SMALL_GAP, width - w2, COMBO_HEIGHT);
		EBeanUtilities.setBounds(speed, this, MARGIN, attributeCombo.getY() + attributeCombo.getHeight(), 0, ROW_HEIGHT);
		if (LABEL_WIDTH + FIELD_WIDTH > width)
			EBeanUtilities.setBounds(speedCombo, this, MARGIN, speed.getY() + ROW_HEIGHT, width, COMBO_HEIGHT);
		else
			EBeanUtilities.setBounds(speedCombo, this, MARGIN + w2, attributeCombo.getY() + attributeCombo.getHeight() + SMALL_GAP, width - w2, COMBO_HEIGHT);

		// w3 is the width play and show need side by side, and w4 is that plus the auto checkbox.
		// Past w3 all three stack in three rows, past w4 the checkbox drops below, and otherwise
		// all share one row.
		int w3 = play.getPreferredSize().width + H_GAP + show.getPreferredSize().width;
		int w4 = play.getPreferredSize().width + 2 * H_GAP + show.getPreferredSize().width
				+ autoCheck.getPreferredSize().width;
		int h = height - BUTTON_HEIGHT;

		if (w3 > width) {
			EBeanUtilities.setBounds(play, this, MARGIN, h - BUTTON_HEIGHT * 2 - 2 * V_GAP, 0, 0);
			EBeanUtilities.setBounds(show, this, MARGIN, h - BUTTON_HEIGHT - V_GAP, 0, 0);
			EBeanUtilities.setBounds(autoCheck, this, MARGIN, h, 0, BUTTON_HEIGHT);
		} else if (w4 > width) {
			EBeanUtilities.setBounds(play, this, MARGIN, h - BUTTON_HEIGHT - V_GAP, 0, 0);
			EBeanUtilities.setBounds(show, this, MARGIN + play.getWidth() + H_GAP, h - BUTTON_HEIGHT - V_GAP, 0, 0);
			EBeanUtilities.setBounds(autoCheck, this, MARGIN, height - BUTTON_HEIGHT, 0, BUTTON_HEIGHT);
		} else {
			EBeanUtilities.setBounds(play, this, MARGIN, h, 0, 0);
			EBeanUtilities.setBounds(show, this, MARGIN + play.getWidth() + H_GAP, h, 0, 0);
			EBeanUtilities.setBounds(autoCheck, this, width - autoCheck.getPreferredSize().width + MARGIN, h, 0, BUTTON_HEIGHT);
		}

		// The reorder panel sits just above the play button, so play must already be placed.
		EBeanUtilities.setBounds(panel, this, MARGIN, play.getY() - V_GAP * 2 - SMALL_GAP - upButton.getPreferredSize().height, width, ROW_HEIGHT + V_GAP);

		int yp = speedCombo.getY() + speedCombo.getHeight() + V_GAP;
		// The scroll pane fills the space between the speed combo and the bottom rows. More button
		// rows are reserved when the buttons stack (4, 3 or 2 rows). minimumH keeps room for those
		// rows plus a small list.
		if (w3 > width) {
			if (doSetBound) {
				EBeanUtilities.setBounds(pane, this, MARGIN, yp, width, height - yp - ROW_HEIGHT * 4 - V_GAP * 5);
			}
			minimumH = yp + ROW_HEIGHT * 6 + V_GAP * 6 + MARGIN;
		} else {
			if (w4 > width) {
				if (doSetBound) {
					EBeanUtilities.setBounds(pane, this, MARGIN, yp, width, height - yp - ROW_HEIGHT * 3 - V_GAP * 4);
				}
			} else {
				if (doSetBound)
					EBeanUtilities.setBounds(pane, this, MARGIN, yp, width, height - yp - ROW_HEIGHT * 2 - V_GAP * 3);
			}

			minimumH = yp + ROW_HEIGHT * 5 + V_GAP * 5 + MARGIN;
		}
	}

	/**
	 * option picks the category: 0 enter, 1 stress, 2 exit, 3 path. Any other value skips the
	 * recent-menu update but still updates the list.
	 */
	public boolean setStateData(int option, ImageIcon icon, String str, int is, boolean playState) {
		switch (option) {
		case 0:
			addMenuData(enter, enterMenu, icon, str, is);
			break;
		case 1:
			addMenuData(stress, stressMenu, icon, str, is);
			break;
		case 2:
			addMenuData(exit, exitMenu, icon, str, is);
			break;
		case 3:
			addMenuData(path, pathMenu, icon, str, is);
			break;
		}
		boolean isCan = setListDate(option, is, str, true, playState);
		return isCan;
	}

	private void addMenuData(Vector paraVector, EMenu paraEMenu,
			ImageIcon paraImageIcon, String paraString, int size) {
		// A name already in the vector is ignored entirely: it is not moved to the end and nothing
		// is saved.
		if (isSameMenu(paraVector, paraString))
			return;

		// The recent-effects list holds at most 9 entries. When full, the oldest entry is dropped
		// and the new one appended, then all 9 menu items are rebuilt from the vector. This
		// assumes the menu holds exactly those 9 items at the front.
		if (paraVector.size() >= 9) {
			paraVector.remove(0);
			paraVector.add(new Object[] { paraImageIcon, paraString, Integer.valueOf(size) });

			// i stays 0, so each pass removes whatever item is now first, clearing the first 9
			// slots.
			int i = 0;
			for (int j = 0; j < 9; j++)
				paraEMenu.remove(i);
			setIconText(paraVector, paraEMenu);
		} else {
			// Menu items are numbered from 1, so the new item gets size()+1 before the vector
			// grows.
			createMenuItem(paraEMenu, paraVector.size() + 1, paraImageIcon, paraString);
			paraVector.add(new Object[] { paraImageIcon, paraString, Integer.valueOf(size) });
		}
		// Entries whose name is not a String leave a null slot in the saved names array. The array
		// length always matches the vector size.
		int k = paraVector.size();
		String[] names = new String[k];
		for (int m = 0; m < k; m++) {
			Object[] entry = (Object[]) paraVector.get(m);
			if (!(entry[1] instanceof String))
				continue;

			names[m] = ((String) entry[1]);
		}
		// The vector is matched to one of the four category lists by equals, not by identity. Two
		// categories with equal contents would both resolve to the first match, enter.
		if (paraVector.equals(enter))
			PlaySettings.setRecentEnterEffects(names);
		else if (paraVector.equals(stress))
			PlaySettings.setRecentStressEffects(names);
		else if (paraVector.equals(exit))
			PlaySettings.setRecentExitEffects(names);
		else if (paraVector.equals(path))
			PlaySettings.setRecentPathEffects(names);
	}

	private boolean isSameMenu(Vector paraVector, String paraString) {
		Object[] entry = null;
		int k = paraVector.size();
		for (int i = 0; i < k; i++) {
			entry = (Object[]) paraVector.get(i);
			if (!(paraString.equals(entry[1])))
				continue;

			return true;
		}

		return false;
	}

	@Override
	public Component getCellRenderer(Component component, Object object, int i, boolean isSelected, boolean iscellFocus) {
		// top-level rows (no group in the high 16 bits) come from listVector
		if (i >> 16 == 0)
			return (Component) listVector.get(i);
		return (Component) object;
	}

	@Override
	public Object getCellToolTip(Component component, Object object, int i) {
		return null;
	}

	@Override
	public boolean hasPopupMenu(Component component, Object object, int i) {
		return true;
	}

	@Override
	public Component[] getPopupMenus(Component component, Object object,int i) {
		int index = -1;
		boolean currentShapeStart = true;
		if (startCombo != null)
			index = startCombo.getIndex(startCombo.getSelectedItem());
		// startCombo entries 0, 1 and 2 match the three checkable start items; any other selection
		// leaves all three unchecked.
		currentShapeStart = (index == 0);

		click = currentShapeStart;
		previous = (index == 1);
		previousStart = (index == 2);
		EMenuItem paraNumSelect = EMenuItem.createCheck(ActionCommands.startMenuTexts[0], this.mouseIcon, 'C', currentShapeStart);
		paraNumSelect.addActionListener(this);

		EMenuItem paraNumpage = EMenuItem.createCheck(ActionCommands.startMenuTexts[1], null, 'W', previous);
		paraNumpage.addActionListener(this);

		EMenuItem paraRegionalCold = EMenuItem.createCheck(ActionCommands.startMenuTexts[2], this.timeIcon, 'A', previousStart);
		paraRegionalCold.addActionListener(this);
		EMenuItem paraBatchMes = EMenuItem.create(ActionCommands.startMenuTexts[3], 'E', 3, this);
		EMenuItem paraFormulaMes = EMenuItem.create(ActionCommands.startMenuTexts[4], 'T', 4, this);
		EMenuItem paraEquipmentInvest = EMenuItem.create(ActionCommands.startMenuTexts[5], 'R', 5, this);

		// index 3 is left empty as the separator slot
		Component[] comObj = new Component[7];
		comObj[0] = paraNumSelect;
		comObj[1] = paraNumpage;
		comObj[2] = paraRegionalCold;
		comObj[4] = paraBatchMes;
		comObj[5] = paraFormulaMes;
		comObj[6] = paraEquipmentInvest;
		return comObj;
	}

	@Override
	public JComponent getComponent() {
		return this;
	}

	@Override
	public int getMinHeight(int width) {
		checkLayout(width, false);
		return minimumH;
	}

	@Override
	public void willBeRemoved() {
		// Teardown is skipped while a child dialog or the option dialog is showing, so the pane
		// stays usable under them.
		if ((getSonDialog() != null) && (getSonDialog().isShowing()))
			return;
		if ((optionDlg != null) && (optionDlg.isShowing()))
			return;
		if ((view != null) && (view.getApp() != null)
				&& (view.getApp().getCanvas() != null)) {
			view.getApp().getCanvas().repaint();
		}

		if ((mediator != null)
				&& (ShapeMouseHandler.isWritable(mediator
						.getMainControl()))) {
			model.getEditor().getApp().getToolbar().resetButton();
			model.getEditor().getApp().updateToolbar();
		}

		this.mouseIcon = null;
		this.timeIcon = null;

		// Listeners are detached before the fields are nulled. Calling this twice would throw,
		// because addMenu and the other fields are dereferenced without null checks.
		this.addMenu.removeActionListener(this);
		this.addMenu = null;
		this.enterMenu = null;
		this.stressMenu = null;
		this.exitMenu = null;
		this.pathMenu = null;

		this.enterOtherItem = null;
		this.stressOtherItem = null;
		this.exitOtherItem = null;
		this.pathOtherItem = null;
		this.customMenu = null;
		this.lineItem = null;
		this.curveItem = null;
		this.freeItem = null;
		this.freecurveItem = null;
		this.pathU = null;
		this.pathL = null;
		this.pathE = null;
		this.pathR = null;
		this.moreMenu = null;

		this.delButton.removeActionListener(this);
		this.delButton = null;
		this.title = null;
		this.start = null;
		this.startCombo.removeActionListener(this);
		this.startCombo = null;
		this.comboRenderer = null;
		this.attribute = null;

		this.attributeCombo.removeActionListener(this);
		this.attributeCombo.removeFocusListener(this);
		this.attributeCombo = null;
		this.speed = null;
		this.speedCombo.removeActionListener(this);
		this.speedCombo = null;
		this.autoCheck = null;

		this.play = null;
		this.show = null;

		this.sort = null;

		this.upButton.removeActionListener(this);
		this.upButton = null;
		this.downButton.removeActionListener(this);
		this.downButton = null;
		this.colorPanel = null;
		this.colorCombo = null;
		this.panel = null;

		if (this.list != null) {
			this.list.removeActionListener(this);
			this.list.removeAll();
		}
		this.list = null;
		this.pane = null;
		if (this.listVector != null) {
			this.listVector.clear();
			this.listVector = null;
		}
		if (this.triggerTipList != null) {
			this.triggerTipList.clear();
			this.triggerTipList = null;
		}
		if (this.tipList != null) {
			this.tipList.clear();
			this.tipList = null;
		}

		EBeanUtilities.clearComponent(this);

		if (this.model != null) {
			this.model.removePaneListener(this);
			this.model.removeStateChangeListener(this);
			this.model.removeShapeListener(this);
		}

		this.animationList = null;
		this.item = null;
		// Clears the selected state of action 787, which hasBeenAdded sets.
		this.mainControl.getActionManager().setSelected(787, false);
		if ((this.model != null) && (this.mainControl.getCurrentMediator() != null)) {
			RibbonController.updateRibbonState(this.model, this.mainControl.getCurrentMediator().getSelectedObjects());
		}

		this.model = null;
	}

	@Override
	public void hasBeenAdded() {
		this.mainControl.getActionManager().setSelected(787, true);

		boolean iconic = false;
		if (this.model != null) {
			JInternalFrame frame = this.model.getEditor().getApp().getInternalFrame();
			// iconic stays false unless the frame exists and is minimized.
			if ((frame != null) && (frame.isIcon()))
				iconic = frame.isIcon();

			this.view = ((SlideEditorPanel) this.model.getEditor().getApp().getActiveView());
		}

		// When a model was already attached, only the view's document is taken. The pane listener
		// is registered only on the fallback path through the active view.
		if(this.view != null && this.model != null && !iconic){
			this.model = this.view.getDocument();
			doUpdate(iconic);
		}		
		 else
		   if ((this.mainControl.getActiveView() instanceof SlideEditorPanel)) {
		      this.view = ((SlideEditorPanel)this.mainControl.getActiveView());
		      this.model = this.view.getDocument();
		      if (!iconic) {
		        this.model.addPaneListener(this);
		      }

		      doUpdate(iconic);
		   }
		   else {
		      this.addMenu.setEnabled(false);
		      setPaneState(false);
		      clearList();
		      this.list.setEnabled(false);
		      this.play.setEnabled(false);
		      if (!iconic) {
		        this.autoCheck.setEnabled(false);
		      }
		      this.show.setEnabled(false);
		   }
		
	}

	private void doUpdate(boolean iconic) {
		this.list.setEnabled(true);
		this.show.setEnabled(true);
		this.autoCheck.setEnabled(true);			
   		// The controls are re-enabled before this check, so a locked or busy model keeps them
   		// enabled without refreshing the list.
   		if ((this.model.isLocked()) || (this.model.isBusy())) {
			return;
		}

		setSlideList();
		int mode = this.view.getCurrentMode();
		// Modes 7 to 9 clear the selection and disable editing. The auto checkbox stays on only in
		// modes 8 and 9.
		if ((mode >= 7) && (mode <= 9)) {
			if (this.list.getSelectedIndex() != null) {
				this.list.setSelectedIndex(null, this.list.getSelectMode());
				if (this.list.getSelectMode())
					this.addMenu.setText("更改");
				else {
					this.addMenu.setText("添加效果");
				}

				// Action 1017 state follows the button text: 1 for the change label, 0 for the add
				// label.
				if ("更改".equals(this.addMenu.getText()))
					this.mainControl.getActionManager().setState(1017, -1, 1);
				else {
					this.mainControl.getActionManager().setState(1017, -1, 0);
				}
				clearList();
				this.list.setEnabled(false);
				this.play.setEnabled(false);
				this.autoCheck.setEnabled((mode == 9) || (mode == 8));
				this.show.setEnabled(true);
				this.addMenu.setEnabled(false);
				setPaneState(false);
			}
		} else {
			// The selection is refreshed when there is no current slide or it has objects. An
			// empty slide, or an iconic frame, disables the editing controls.
			if (((this.model.getCurrentSlide() == null) || (this.model.getCurrentSlide()
					.getObjectCount() != 0))
					&& (!iconic)) {
				this.updatePane();
			} else {
				this.addMenu.setEnabled(false);
				setPaneState(false);
				clearList();
				this.list.setEnabled(false);
				if (mode != 5)
					this.play.setEnabled(CustomAnimationPane.getPreviewState(this.model));
				else {
					this.play.setEnabled(false);
				}

			}
		}
	}

	public void updatePane() {
		this.solidObject = this.mediator.getSelectedObjects();
		 // With nothing selected, the list selection is cleared and the effect controls are
		 // disabled.
		 if (this.solidObject == null){
			 this.list.setSelectedIndex(null, this.list.getSelectMode());
			 if (this.list.getSelectMode()) {
		          this.addMenu.setText("更改");
		        } else {
		          this.addMenu.setText("添加效果");
		        }
			 if ("更改".equals(this.addMenu.getText()))
			          this.mainControl.getActionManager().setState(1017, -1, 1);
			        else {
			          this.mainControl.getActionManager().setState(1017, -1, 0);
			        }
			        this.addMenu.setEnabled(false);
			        setPaneState(false);
		 }
		    else
		      setListSelected(this.solidObject);
	
	}

	@Override
	public Object checkInfo(int id, Object info) {
		SlideEditorPanel ed = null;
		switch (id) {
		case 4:
			// The first notice after a dialog closes only resets the flag and does not refresh.
			if (this.isDilogShow)
				this.isDilogShow = false;
			else
				hasBeenAdded();
			return null;
		case 18:
		case 19:
			this.addMenu.setEnabled(false);
			setPaneState(false);
			clearList();
			this.list.setEnabled(false);
			this.play.setEnabled(false);
			this.autoCheck.setEnabled(false);
			this.show.setEnabled(false);
			break;
		case 1:
			this.addMenu.setEnabled(false);
			setPaneState(false);
			clearList();
			this.list.setEnabled(false);
			this.play.setEnabled(false);
			this.autoCheck.setEnabled(false);
			this.show.setEnabled(false);
			this.view = null;
			if (this.model != null) {
				this.model.removePaneListener(this);
				this.model.removeStateChangeListener(this);
				this.model.removeShapeListener(this);
				this.model = null;
				return null;
			}
			break;
		case 0:
			// This cast fails with ClassCastException if the active view is not a
			// SlideEditorPanel.
			ed = (SlideEditorPanel) this.mainControl.getActiveView();
			// Listeners move from the old model to the new one only when the active view changes,
			// so a model never holds this pane twice.
			if (this.view != ed) {
				this.list.setSelectedIndex(null, this.list.getSelectMode());

				this.addMenu.setEnabled(false);

				if (this.model != null) {
					this.model.removePaneListener(this);
					this.model.removeStateChangeListener(this);
					this.model.removeShapeListener(this);
				}
				this.view = ed;
				this.model = this.view.getDocument();
				this.model.addPaneListener(this);
				this.model.addStateChangeListener(this);
				this.model.addShapeListener(this);
				this.mediator = this.model.getMediator();
				this.list.setEnabled(true);
				this.show.setEnabled(true);
				this.autoCheck.setEnabled(true);
				if (this.model.getCurrentSlide() != null) {
					this.animationList = this.model.getCurrentSlide().getAnimationList();
					this.item = this.animationList.getCurrentItem();
					setSlideList();
				} else {
					setPaneState(false);

					clearList();
					this.list.setEnabled(false);
					this.play.setEnabled(false);
					this.autoCheck.setEnabled(false);
					this.show.setEnabled(false);
				}
			}
			break;
		case 17:
			if (info == null) {
				this.addMenu.setEnabled(false);
				setPaneState(false);
				clearList();
				this.list.setEnabled(false);
				this.play.setEnabled(false);
				this.show.setEnabled(false);
			} else {
				hasBeenAdded();
			}
		}
		return null;
	}

	private void setPaneState(boolean enabled) {
		this.delButton.setEnabled(enabled);
		if (!(enabled)) {
			this.title.setText("修改效果");
			this.attribute.setText("属性:");
			// -1 leaves the combos with no selection while the pane is disabled.
			this.startCombo.setSelectedItem(-1);
			this.attributeCombo.setSelectedItem(-1);
			this.attributeCombo.setPopupMenuVisible(false);
			this.speedCombo.setSelectedItem(-1);
		}

		this.title.setEnabled(enabled);
		this.start.setEnabled(enabled);
		this.startCombo.setEnabled(enabled);
		this.attribute.setEnabled(enabled);
		this.attributeCombo.setEnabled(enabled);
		this.speed.setEnabled(enabled);
		this.speedCombo.setEnabled(enabled);
		if (enabled) {
			int[] selectedIndex = this.list.getSelectedIndex();
			if ((selectedIndex == null) || (selectedIndex.length <= 0))
				return;
			int count = selectedIndex.length;
			int[] groups = new int[count];
			int[] indexes = new int[count];
			// values above 0xFFFF carry the group in the high bits and the index in the low 16 bits
			for (int i = 0; i < count; i++) {
				// Selected values above 65535 pack a group number in the high bits and an index in
				// the low 16 bits; e.g. 0x20003 (131075) gives group 2, index 3. The (short) cast
				// keeps only the low 16 bits, so an index of 32768 or more would come out
				// negative.
				if (selectedIndex[i] > 65535) {
					groups[i] = (selectedIndex[i] / 65536);
					indexes[i] = (short) selectedIndex[i];
					continue;
				}

				groups[i] = 0;
				indexes[i] = selectedIndex[i];
			}

			// The list positions from getInListIndex must come out in ascending order, or the
			// contiguity test below rejects them.
			int[] inListIndex = getInListIndex(groups, indexes);
			int length = inListIndex.length;
			int contiguous = 1;

			// The selection counts as contiguous only when each entry of inListIndex is exactly
			// one more than the previous one; e.g. {4,5,6} passes but {4,6} does not. A single
			// entry is always contiguous.
			if (length > 1) {
				for (int m = 0; m < length; m++) {
					if ((m + 1 < length) && (inListIndex[m] != inListIndex[(m + 1)] - 1)) {
						contiguous = 0;
						break;
					}
				}
			}
			// Reordering is offered only when the selection is one unbroken run and it can move at
			// least one way: its first entry is not row 0, or its last position is not the final
			// entry of groupIndexs.
			this.sort.setEnabled(((selectedIndex[0] != 0) || (inListIndex[(length - 1)] != this.groupIndexs.size() - 1)) && (contiguous != 0));
			this.upButton.setEnabled((selectedIndex[0] != 0) && (contiguous != 0));
			this.downButton.setEnabled((inListIndex[(length - 1)] != this.groupIndexs.size() - 1) && (contiguous != 0));
			
			this.mainControl.getActionManager().setEnabled(1021, 
					(selectedIndex[0] != 0) && (contiguous != 0));
			this.mainControl.getActionManager().setEnabled(1022, 
					(inListIndex[(length - 1)] != this.groupIndexs.size() - 1) && (contiguous != 0));
		
			this.mainControl.getActionManager().setEnabled(1019, true);
			this.mainControl.getActionManager().setEnabled(1020, true);
		} else {
			this.sort.setEnabled(false);
			this.upButton.setEnabled(false);
			this.downButton.setEnabled(false);
			this.mainControl.getActionManager().setEnabled(1021, false);
			this.mainControl.getActionManager().setEnabled(1022, false);
			this.mainControl.getActionManager().setEnabled(1019, false);
			this.mainControl.getActionManager().setEnabled(1020, false);
		}
	}

}
