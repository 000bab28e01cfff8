/*
 * Floating option button that a sheet view hosts over its cells. In mode 0 it is a paste-options
 * button that pops up a context menu; in the other modes it is a drop-down menu of fill options
 * built from menu resources. Each constructor adds the panel to the sheet view and gives it one
 * child placed by absolute bounds. Position and size are cached in fields so that setVisible can
 * reapply them each time the panel is shown, and showAt stores a new position and shows it. Button
 * and menu events come back through actionPerformed, and mouse events on the menu swap its icon.
 */
package app.search;

import emo.ebeans.EBeanUtilities;
import emo.ebeans.EButton;
import emo.ebeans.EButtonMenu;
import emo.ebeans.EMenu;
import emo.ebeans.EMenuItem;
import emo.ebeans.UIConstants;
import emo.ebeans.data.MenuItemData;
import emo.doors.CellRange;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.system.ImageLoader;
import emo.system.MenuResource;
import app.sheet.view.SheetView;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.JPanel;

/**
 * Listens to its own button and menu for actions, and to the menu for mouse events; which child
 * exists depends on mode.
 */
public class FillPanel extends JPanel implements ActionListener, MouseListener {
	
	private static final long serialVersionUID = 1L;
	/**
	 * Chooses the child built in the constructor and which event branches run; only modes 0, 1 and
	 * 2 have behaviour in this class.
	 */
	private int mode;
	/**
	 * Level passed to the action manager by refresh; release resets it to 1.
	 */
	private int updateLevel;
	
	private Icon normalIcon, hoverIcon;	// 填充选项图标
	
	/**
	 * Cached so setVisible can restore the position after the panel is shown again; kept in step
	 * by the overridden setLocation.
	 */
	private int locX, locY;	// 窗口左上角位置
	/**
	 * Kept in step by the overridden setSize and reapplied by setVisible.
	 */
	private int height, width;	// 窗口大小
	
	private SheetView sheet;	// 由哪个表格显示的
	private EButtonMenu menu;	// 填充选项下拉菜单
	private EButton button;	// 粘贴选项下拉按钮
	
	private boolean readOnly;
	
	private boolean menuOpen;	// 下拉菜单是否已经打开
	
	/**
	 * Rows scanned by the flash-fill select commands; it is null after the first constructor,
	 * which makes those commands do nothing.
	 */
	private CellRange selection;
	/**
	 * Its start column is the column scanned, and its start row is skipped when collecting changed
	 * cells.
	 */
	private CellRange anchorCell;
	
	/**
	 * Set when a left-button press on the paste button is reported, so that the next click does
	 * not open the menu; it is cleared once consumed.
	 */
	private boolean suppressClick;
	
	/*
	 * mode: 	0, 粘贴选项按钮
	 * 			1, 自动填充选项
	 * 			2, 快速填充选项
	 */
	public FillPanel(SheetView sheet, int mode, boolean readOnly) {
		// With a null layout, children are placed only by the setBounds calls below.
		super(null);
		this.sheet = sheet;
		this.mode = mode;
		this.updateLevel = 1;
		menuOpen = false;
		this.readOnly = readOnly;
		selection = null;
		
		sheet.add(this);
		this.setFocusable(false);
		// sheet must already be assigned here, because the overridden setVisible reads its app
		// context; width and height are still zero at this point, so the later setSize call gives
		// the real size.
		this.setVisible(true);
		if (mode == 0) {
			this.setSize(UIConstants.DPIAdjust(25), UIConstants.DPIAdjust(22));

			button = new EButton();
			button.setToolTipText("粘贴选项");
			button.setIcon(ImageLoader.getCachedIcon(438, true));
			button.addActionListener(this);
			button.setFocusable(false);
			button.setBounds(0, 0, UIConstants.DPIAdjust(25), UIConstants.DPIAdjust(22));
			this.add(button);
		} else {
			normalIcon = ImageLoader.getCachedIcon(5988, true);
			hoverIcon = ImageLoader.getCachedIcon(5989, true);
			this.setSize(UIConstants.DPIAdjust(24), UIConstants.DPIAdjust(24));

			menu = new EButtonMenu("自动填充选项", 513, 1073741828, 32);
			menu.setIcon(normalIcon);
			MenuResource res = sheet.getAppContext().menuResource;
			menu.setPreferredSize(UIConstants.DPIAdjust(24), UIConstants.DPIAdjust(24));
			menu.setBounds(0, 0,UIConstants.DPIAdjust(24), UIConstants.DPIAdjust(24));

			sheet.getAppContext().getActionManager().setState(-75, false);
			EMenuItem item;
			int type = 16387;
			
			item = (EMenuItem)res.getMenuComponent(1538, type);
			menu.add(item);
			// The extra item appears only for a read-only document.
			if (readOnly) {
				item = (EMenuItem)res.getMenuComponent(1539, type);
				menu.add(item);
			}
			item = (EMenuItem)res.getMenuComponent(1540, type);
			menu.add(item);
			item = (EMenuItem)res.getMenuComponent(1541, type);
			menu.add(item);
			item = (EMenuItem)res.getMenuComponent(1670, type);
			menu.add(item);
			menu.setActionListener(this);
			menu.addMouseListener(this);
			this.add(menu);
		}
		
	}

	/**
	 * Variant that also carries flash-fill data: count and flag appear in the labels of the two
	 * selection items, selection and anchorCell drive those items, and lr decides whether an extra
	 * auto-fill item is added.
	 */
	public FillPanel(SheetView sheet, int mode, boolean readOnly, int flag, int count, CellRange selection, CellRange anchorCell, CellRange lr) {
		super(null);
		this.sheet = sheet;
		this.mode = mode;
		this.updateLevel = 1;
		menuOpen = false;
		this.readOnly = readOnly;
		this.selection = selection;
		this.anchorCell = anchorCell;
		
		sheet.add(this);
		this.setFocusable(false);
		this.setVisible(true);
		if (mode == 2) {
			normalIcon = ImageLoader.getCachedIcon(8389, true);
			hoverIcon = ImageLoader.getCachedIcon(8389, true);
			this.setSize(UIConstants.DPIAdjust(24), UIConstants.DPIAdjust(24));

			menu = new EButtonMenu("快速填充选项", 513, 1073741828, 32);
			menu.setIcon(normalIcon);
			MenuResource res = sheet.getAppContext().menuResource;
			menu.setPreferredSize(UIConstants.DPIAdjust(24), UIConstants.DPIAdjust(24));
			menu.setBounds(0, 0,UIConstants.DPIAdjust(24), UIConstants.DPIAdjust(24));

			sheet.getAppContext().getActionManager().setState(1098, false);
			EMenuItem item;
			int type = 16387;
			
			item = (EMenuItem)res.getMenuComponent(1672, type);
			menu.add(item);
			item = (EMenuItem)res.getMenuComponent(1673, type);
			menu.add(item);
			// Built here rather than from resources so the label can include the count; with a
			// count of 0 the blank-cell item is disabled.
			item = EMenuItem.create("选择所有 " + count + " 空白单元格(B)", 'B', 3, this);
			item.addActionListener(this);
			if (count == 0)
				item.setEnabled(false);
			menu.add(item);
			item = EMenuItem.create("选择所有 " + flag + " 已更改的单元格(C)", 'C', 4, this);
			menu.add(item);
			menu.setActionListener(this);
			menu.addMouseListener(this);
			this.add(menu);
		} else {
			normalIcon = ImageLoader.getCachedIcon(5988, true);
			hoverIcon = ImageLoader.getCachedIcon(5989, true);
			this.setSize(UIConstants.DPIAdjust(24), UIConstants.DPIAdjust(24));

			menu = new EButtonMenu("自动填充选项", 513, 1073741828, 32);
			menu.setIcon(normalIcon);
			MenuResource res = sheet.getAppContext().menuResource;
			menu.setPreferredSize(UIConstants.DPIAdjust(24), UIConstants.DPIAdjust(24));
			menu.setBounds(0, 0,UIConstants.DPIAdjust(24), UIConstants.DPIAdjust(24));
			menu.setToolTipText("自动填充选项");

			sheet.getAppContext().getActionManager().setState(-75, false);
			EMenuItem item;
			int type = 16387;
			
			item = (EMenuItem)res.getMenuComponent(1538, type);
			menu.add(item);
			if (readOnly) {
				item = (EMenuItem)res.getMenuComponent(1539, type);
				menu.add(item);
			}
			item = (EMenuItem)res.getMenuComponent(1540, type);
			menu.add(item);
			item = (EMenuItem)res.getMenuComponent(1541, type);
			menu.add(item);
			// The extra item is added only when lr is given and reports type 1.
			if (lr != null && lr.getType() == 1) {
				item = (EMenuItem)res.getMenuComponent(1671, type);
				menu.add(item);
			}
			menu.setActionListener(this);
			menu.addMouseListener(this);
			this.add(menu);
		}
		
	}

	public FillPanel(SheetView sheet, int mode) {
		// Delegates with readOnly false, so the optional read-only item is left out.
		this(sheet, mode, false);
	}
	
	public void setSheet(SheetView sheet) {
		this.sheet = sheet;
	}
	
	public SheetView getSheet() {
		return sheet;
	}
	
	public int getMode() {
		return mode;
	}
	
	/**
	 * Routes events by source: the paste button opens the context menu, mode-2 menu items select
	 * cells, the menu itself reports opening and closing in mode 1, and in mode 0 an array-shaped
	 * source carries a mouse press.
	 */
	public void actionPerformed(ActionEvent e) {
		
		if(e.getSource() == button) {		// 点击粘贴选项按钮显示右键菜单
			showContextMenu();
		}

		if (e.getSource() != button && e.getSource() != menu && mode == 2) {
			if (e.getID() == 1001) {
				SheetModel2 sm = sheet.getEditTarget();
				String cmd = e.getActionCommand();
				// The command is matched by its second-to-last character, so a command ending in
				// "(C)" selects changed cells and one ending in "(B)" selects blanks; any other
				// command returns at once.
				if (cmd.substring(cmd.length()-2, cmd.length()-1).equals("C")) {
					if (selection != null && anchorCell != null) {
						Vector vec = new Vector();
						// Collects each run of consecutive non-empty cells in the anchor column,
						// skipping the anchor row. The inner loop advances t to the run's last
						// row, so the outer t++ resumes after it. Example: selection rows 0–5,
						// anchor row 0, values in rows 1, 2, 4 and 5 give ranges 1–2 and 4–5.
						for (int t = selection.getStartRow(); t < selection.getEndRow() + 1; t++) {
							CellRange cr = new CellRange(t, anchorCell.getStartColumn(), t, anchorCell.getStartColumn());
							Object obj = sm.getCellValue(t, anchorCell.getStartColumn());
							if (obj == null || obj.equals("") || t == anchorCell.getStartRow())
								continue;
							else {
								for (; t < selection.getEndRow() && (sm.getCellValue(t + 1, anchorCell.getStartColumn()) != null && !sm.getCellValue(t + 1, anchorCell.getStartColumn()).equals("") && t != anchorCell.getStartRow()); t++) ;	// 寻找要选择的数据所在的行位置
								// The inner loop can stop on the anchor row itself; stepping back
								// keeps that row out of the range, and the outer loop then reaches
								// it and skips it.
								if (t == anchorCell.getStartRow())
									t--;
								cr.setEndRow(t);
								vec.add(cr);
							}
						}
						if (vec != null && vec.size() > 0) {
							sm.applySelections(vec, true);
						}
						// When selection or anchorCell is null the method instead falls through,
						// and for mode 2 nothing further happens.
						return;
					}
				} else if (cmd.substring(cmd.length()-2, cmd.length()-1).equals("B")) {
					if (selection != null && anchorCell != null) {
						Vector vec = new Vector();
						// Same scan for runs of null or empty cells: with rows 0–4 and blanks at
						// 1, 2 and 4, the ranges are 1–2 and 4–4.
						for (int t = selection.getStartRow(); t < selection.getEndRow() + 1; t++) {
							CellRange cr = new CellRange(t, anchorCell.getStartColumn(), t, anchorCell.getStartColumn());
							if (sm.getCellValue(t, anchorCell.getStartColumn()) == null || sm.getCellValue(t, anchorCell.getStartColumn()).equals("")) {
								for (; t < selection.getEndRow() && (sm.getCellValue(t + 1, anchorCell.getStartColumn()) == null || sm.getCellValue(t + 1, anchorCell.getStartColumn()).equals("")); t++) ;	// 寻找要选择的空白所在的行位置
								cr.setEndRow(t);
								vec.add(cr);
							}
						}
						if (vec != null && vec.size() > 0) {
							sm.applySelections(vec, true);
						}
						return;
					}
				} else {
					return;
				}
			}
		}
		
		// Mode 1 tracks whether the drop-down is open: ID 0 closes it and restores the normal
		// icon, ID 1 marks it open, and the hover handlers read the flag.
		if (e.getSource() != button && e.getSource() == menu) {
			if (mode == 1) {
				if (e.getID() == 0) {
					menu.setIcon(normalIcon);
					menuOpen = false;
				} else if (e.getID() == 1) {
					menuOpen = true;
				}
			}
		} else if (mode == 0) {
			
			// In mode 0 a source of type Object[] holds the mouse event at index 1 and the
			// component at index 2; a left-button event on the paste button sets suppressClick.
			if (e.getSource() instanceof Object[]) {
				Object[] params = (Object[])e.getSource();
				if (params[2] == button && EBeanUtilities.isLeftButton((MouseEvent)params[1])) {
					suppressClick = true;
				}
			}
		}
		
	}
	
	/**
	 * Stores the position so setVisible can put it back.
	 */
	public void setLocation(int x, int y) {
		locX = x;
		locY = y;
		super.setLocation(locX, locY);
	}
	
	public Point getLocation() {
		if (this != null)
			return super.getLocation();
		else
			return new Point(locX, locY);
	}
	
	public void setVisible(boolean b) {
		// The panel is shown only while no modal window is open; each show reapplies the cached
		// location and size.
		if (b && sheet.getAppContext().modalWindow == null) {
			super.setVisible(true);
			if (this != null) {
				setLocation(locX, locY);
				setSize(width, height);
			}
		} else {
			if (this != null)
				super.setVisible(false);
		}
			
	}
	
	public boolean isVisible() {
		return super.isVisible();
	}
	
	// 在指定位置显示按钮
	public void showAt(int locX, int locY, Rectangle rect) {
		// Does nothing while the sheet's instant bar is open, leaving the previous position in
		// place.
		if (sheet.hasInstantBarOpen()) {
			return;
		}
		
		this.locX = locX;
		this.locY = locY;

		setVisible(true);
	}
	
	/**
	 * Returns the width last passed to setSize.
	 */
	public int getWidth() {
		return width;
	}
	
	public int getHeight() {
		return height;
	}

	/**
	 * Fields are written before super.setSize so getWidth and getHeight agree with it; this
	 * override also runs from setVisible.
	 */
	public void setSize(int w, int h) {
		height = h;
		width = w;
		super.setSize(width, height);
	}
	
	// 显示粘贴选项菜单
	private void showContextMenu() {
		EButtonMenu contextMenu;
		EMenuItem item;
		MenuItemData data;
		
		int mask = 16899;
		MenuResource res = sheet.getAppContext().menuResource;
		
		if (mode == 0) {
			// A pending suppression swallows this one click and is cleared, so only a single click
			// is skipped.
			if (suppressClick) {
				suppressClick = false;
				return;
			}
			
			// The button size is packed into one int, with the height in the low 16 bits and the
			// width above it; a 25×22 button gives 22 | (25 << 16) = 1638422.
			contextMenu = new EButtonMenu(this, 0, 0, button.getHeight() | (button.getWidth() << 16), 3085);
			contextMenu.exFlag |= 0x3002;
			contextMenu.flag |= 0x40000000;
			contextMenu.setActionListener(this);
			
			item = (EMenuItem) res.getMenuComponent(1413, mask);
			// The item's data is cloned, and the copy is modified and assigned back, so the change
			// lands on the copy rather than on the object the item held.
			data = (MenuItemData) item.menuData.clone();
			data.modify(21, null, (char) 0);
			item.menuData = data;
			contextMenu.add(item);
			
			item = (EMenuItem) res.getMenuComponent(1414, mask);
			data = (MenuItemData) item.menuData.clone();
			data.modify(21, null, (char) 0);
			item.menuData = data;
			contextMenu.add(item);
			
			item = (EMenuItem) res.getMenuComponent(1415, mask);
			data = (MenuItemData) item.menuData.clone();
			data.modify(21, null, (char) 0);
			item.menuData = data;
			contextMenu.add(item);

			item = (EMenuItem) res.getMenuComponent(1416, mask);
			data = (MenuItemData) item.menuData.clone();
			data.modify(21, null, (char) 0);
			item.menuData = data;
			contextMenu.add(item);
			
			item = (EMenuItem) res.getMenuComponent(1417, mask);
			data = (MenuItemData) item.menuData.clone();
			data.modify(21, null, (char) 0);
			item.menuData = data;
			contextMenu.add(item);

			contextMenu.add((EMenuItem) res.getMenuComponent(-1, mask));

			item = (EMenuItem) res.getMenuComponent(1591, mask);
			data = (MenuItemData) item.menuData.clone();
			data.modify(21, null, (char) 0);
			item.menuData = data;
			contextMenu.add(item);
			
			item = (EMenuItem) res.getMenuComponent(1409, mask);
			data = (MenuItemData) item.menuData.clone();
			data.modify(21, null, (char) 0);
			item.menuData = data;
			contextMenu.add(item);
			
			item = (EMenuItem) res.getMenuComponent(1410, mask);
			data = (MenuItemData) item.menuData.clone();
			data.modify(21, null, (char) 0);
			item.menuData = data;
			contextMenu.add(item);
			
			contextMenu.show(null, 0, 3);
		}

	}
	
	/**
	 * 将资源全部释放
	 */
	public void release() {
		// button exists only in mode 0 and menu only in the other modes, so one of these blocks
		// does the work.
		if (button != null) {
			this.remove(button);
			if (button != null && button.getUI() != null)
				button.getUI().uninstallUI(button);
		}
		
		if (menu != null) {
			// The mouse listener is removed here only in mode 1.
			if (mode == 1)
				menu.removeMouseListener(this);
			this.remove(menu);
			menu.getUI().uninstallUI(menu);
		}

		normalIcon = null;
		hoverIcon = null;
		button = null;
		menu = null;
		// Once sheet is null, setVisible, mouseEntered and refresh must not be called.
		sheet = null;
		readOnly = false;
		updateLevel = 1;
	}
	
	/**
	 * 设置文档的只读保护状态
	 */
	public void setReadOnly(boolean protect) {
		readOnly = protect;
	}
	
	/**
	 * 设置刷新按钮状态时使用的级别，默认是1
	 */
	public void setUpdateLevel(int level) {
		updateLevel = level;
	}

	public void mouseClicked(MouseEvent e) {

	}

	public void mousePressed(MouseEvent e) {
		// Pressing switches to the hover icon in every menu mode; only mode 1 restores it, on
		// mouse exit or menu close.
		menu.setIcon(hoverIcon);
	}

	public void mouseReleased(MouseEvent e) {

	}

	public void mouseEntered(MouseEvent e) {
		// The hover icon is skipped while the menu is open or while the sheet's selection index is
		// 4.
		if(mode == 1 && !menuOpen && sheet.getSelectionIndex() != 4)
			menu.setIcon(hoverIcon);

	}

	public void mouseExited(MouseEvent e) {
		if(mode == 1 && !menuOpen)
			menu.setIcon(normalIcon);
			
	}
	
	/**
	 * 刷新按钮状态
	 */
	public void refresh() {
		// Only mode 1 asks for a state refresh, using the level set by setUpdateLevel.
		if (mode == 1)
			sheet.getAppContext().getActionManager().refreshState(-75, updateLevel);
	}
	
}
