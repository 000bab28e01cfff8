/*
 * Drop-down filter list whose rows are CellFlags elements: flag A holds the check mark, flag C the
 * enabled state, and the item level selects a filter column. Mouse and key events are split by the
 * renderer's hit tests into text, check box and arrow regions. Toggling a check fires a selection
 * change while keyActive is true. The arrow, or a mouse release, opens a FilterMenu or a
 * FieldPopupMenu placed by computePopupPosition. popupShown, popupVisible and submenuMode record
 * which popup is open and decide whether the next release opens or closes one.
 */
package app.menu.list;

import app.filter.menu.config.FilterContext;
import app.sheet.filter.CellRangeResolver;
import app.sheet.filter2.FilterColumn;
import app.pivot.SheetInteractions;
import app.pivot.style2.AutoFilterHelper;
import app.pivot.style2.SelectionOwner;
import app.filter.ui.CellFlags;
import app.filter.ui.FilterController;
import app.filter.ui.FilterPanel;
import app.filter.ui.FilterState;
import app.filter.menu.FieldPopupMenu;
import app.filter.menu.FilterMenu;
import app.sheet.view.SheetView;

import emo.commonkit.font.FamilyFont;
import emo.commonkit.font.FontCache;
import emo.ebeans.EBeanUtilities;
import emo.ebeans.EList;
import emo.ebeans.EMenuSelectionManager;
import emo.ebeans.ScreenUtil;
import emo.ebeans.UIConstants;
import emo.interfaces.spreadsheet.MainFrame;
import emo.system.MessageBox;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

import javax.swing.JList;
import javax.swing.ListCellRenderer;
import javax.swing.ListModel;
import javax.swing.SwingUtilities;

/**
 * Most handlers cast each model element to CellFlags and the cell renderer to MenuItemRenderer, so
 * the model and renderer must supply those types. Row numbers come from dividing the mouse y by
 * the fixed cell height, which must therefore be set and non-zero.
 */
public class CheckableMenuList extends EList implements SelectionOwner {

	/**
	 * 选项菜单构造方法。
	 * 
	 * @param dataModel
	 *            选项数据模型。
	 * @param source
	 *            选项所在列表的类型。
	 * @param book
	 *            主框架。
	 * @param view
	 *            排序筛选参数。
	 */
	public CheckableMenuList(ListModel dataModel, int source, MainFrame book,
			FilterContext view) {
		// book and config may be replaced later by attachContext and are set to null by release.
		super(dataModel);
		listType = source;
		this.book = book;
		config = view;
	}

	/**
	 * 获取所有当前选中的列表项目。
	 * 
	 * @return 选中的所有选项。
	 */
	public String[] getCheckedItems() {
		// Two passes: checked labels are gathered into a buffer as long as the model, then the
		// first pos entries are copied into an exactly sized array. Example: five rows with rows 1
		// and 3 checked give a two-element array in model order; with none checked the result is
		// an empty array, not null.
		int count = getModel().getSize();
		String[] temp = new String[count];
		int pos = 0;
		for (int i = 0; i < count; i++) {
			if (((CellFlags) getModel().getElementAt(i)).isFlagA()) {
				temp[pos++] = ((CellFlags) getModel().getElementAt(i))
						.toString();
			}
		}
		String[] result = new String[pos];
		System.arraycopy(temp, 0, result, 0, pos);
		return result;
	}

	public boolean getHasMatches() {
		return hasMatches;
	}

	public void setHasMatches(boolean hasmatches) {
		hasMatches = hasmatches;
	}

	public boolean getPopupVisible() {
		return popupVisible;
	}

	public void setPopupVisible(boolean bl) {
		popupVisible = bl;
	}

	/**
	 * 返回当前锚点设置状态为打开的项目的索引。
	 * 
	 * @return 被设置为锚点的索引值。
	 * @see #getAnchorSelectionIndex()
	 */
	public int getAnchorIndex() {
		// While the anchor is inactive the result is -1, whatever the selection model holds.
		int index = -1;
		if (anchorActive)
			index = getAnchorSelectionIndex();
		return index;
	}

	/**
	 * 返回列表类型。
	 * 
	 * @return 列表类型。
	 */
	@Override
	public int getFocusIndex() {
		// The interface method is answered with the list type; handleMouse uses a result of 0 to
		// place its popup at the mouse x instead of the computed column offset.
		return listType;
	}

	/**
	 * 计算子菜单应该显示的屏幕位置。
	 * 
	 * @return 子菜单相对列表项目的偏移：x 为列偏移，y 为行偏移。
	 */
	private Point computePopupPosition(Rectangle cellBoun, int heitht, int width) {
		// The cell's top-left corner is converted to screen coordinates, and its top is clamped to
		// the usable area of the monitor it lies on. The row offset becomes 1 when the space below
		// the cell fits the height. Otherwise, when there is room from the cell's top down, a
		// column offset places the popup beside the cell. When neither fits the result is (0, 0).
		// Example: usable bottom 1000, cell top 900, cell height 20, height 90: the 80 pixels
		// below are too few, the 100 from the top suffice, so the side case is chosen.
		int rowOffs = 0, colOffs = 0;
		Point scrPosition = new Point(cellBoun.x, cellBoun.y);
		SwingUtilities.convertPointToScreen(scrPosition, this);
		int scrTopY = scrPosition.y;
		int scrLeftX = scrPosition.x;
		int index = ScreenUtil.getScreen(scrPosition.x, scrPosition.y);
		Insets insets = ScreenUtil.getScreenInsets(index, this);
		Rectangle screenRect = ScreenUtil.getBounds(index);
		int screenTopY = insets.top;
		int screenBottomY = screenRect.height - insets.bottom;
		int screenRightX = screenRect.width - insets.right;
		if(scrTopY < screenTopY) {
			scrTopY = screenTopY;
		}
		
		int scrBottomY = scrTopY + cellBoun.height;
		int scrRightX = scrLeftX + cellBoun.width;
		
		// Example for the side case: usable right edge 1900, cell right edge 1800, width 200
		// leaves only 100, so colOffs becomes -200 and the popup opens to the left.
		if (screenBottomY - scrBottomY >= heitht) {
			// 将子菜单显示在列表项目下方。
			rowOffs++;
		} else if (screenBottomY - scrTopY >= heitht) {
			// 子菜单与列表项目同行显示。

			if (screenRightX - scrRightX >= width) {
				// 右方空间足够，显示在右侧。
				colOffs = cellBoun.width;
			} else {
				// 右方空间不足够，显示在左侧。
				colOffs = -width;
			}
		}
		return new Point(colOffs, rowOffs);
	}

	/**
	 * 返回锚点是否启用。
	 * 
	 * @return <code>true</code>——启用 ； <code>false</code>——未启用。
	 */
	public boolean getAnchorActive() {
		return anchorActive;
	}

	/**
	 * 获取最近一次选择状态是否由空格键或选择框改变。
	 * 
	 * @return 若是则为 <code>true</code> ，否则为 <code>false</code> 。
	 */
	public boolean getKeySelecting() {
		return keyActive;
	}

	/**
	 * 获取当前菜单项列表对象是否显示下拉列表。
	 * 
	 * @return <code>true</code>——显示 ； <code>false</code>——收缩or菜单列表。
	 */
	public boolean getSubmenuMode() {
		return submenuMode;
	}

	/**
	 * 判断指定的一行是否已勾选。
	 * 
	 * @param index
	 *            需要判断的行。
	 * @return <code>true</code>——已勾选 ； <code>false</code>——未勾选 。
	 */
	public boolean isItemChecked(int index) {
		return ((CellFlags) getModel().getElementAt(index)).isFlagA();
	}

	/**
	 * 返回指定的菜单项是否可用。
	 * 
	 * @param index
	 *            需要判断的项目。
	 * @return <code>true</code>—可用 ；<code>false</code>—禁用 。
	 */
	public boolean isItemEnabledAt(int index) {
		return ((CellFlags) getModel().getElementAt(index)).isFlagC();
	}

	/**
	 * 返回是否允许打开子菜单。
	 * 
	 * @return <code>true</code>——允许 ； <code>false</code>——不允许。
	 */
	@Override
	public boolean isEditing() {
		return submenuEnabled;
	}

	/**
	 * 判断指定键是否激活了列表项目的选择状态。
	 * 
	 * @param k
	 *            键按下触发的事件参数。
	 */
	private void handleKeyPress(KeyEvent k) {
		// keyActive is cleared first, so it reports true only when this press toggled a check; it
		// then stays true until the next key press or click clears it.
		keyActive = false;
		int index = getSelectedIndex();
		if (index < 0)
			return;
		// 若按下的时空格。
		if (k.getKeyCode() == KeyEvent.VK_SPACE) {
			// 选中或取消选择列表项目。
			((CellFlags) getModel().getElementAt(index)).toggleFlagA();
			repaint();
			// 设置状态。
			keyActive = true;
			// 触发状态改变的事件。
			fireSelectionValueChanged(index, index, true);
		}
	}

	/**
	 * 根据在列表上的鼠标位置，更新鼠标光标。
	 * 
	 * @param mouseEvent
	 *            鼠标移动产生的事件参数。
	 * @param rowIndex
	 *            移动时鼠标所处的列表行数。
	 */
	private void updateCursor(MouseEvent mouseEvent, int rowIndex) {
		// Subtracting cell height times the row from the event y gives a row-relative y for the
		// renderer's hit tests; the hovered row also becomes the selection. The pan cursor is set
		// only over the text and not over the check box. It is left unchanged while the sheet has
		// an instant bar open or a menu popup exists.
		ListCellRenderer r = (((JList) (mouseEvent.getSource()))
				.getCellRenderer());
		setSelectedIndex(rowIndex);
		repaint();
		if (!((MenuItemRenderer) r).isOnCheckBox(mouseEvent.getX(), mouseEvent
				.getY()
				- getFixedCellHeight() * rowIndex)
				&& ((MenuItemRenderer) r).isOnText(mouseEvent.getX(),
						mouseEvent.getY() - getFixedCellHeight() * rowIndex)) {
			if (book != null && book.getMainControl().getActiveDocument() != null) {
				SheetView view = getSheet();
				if (view != null) {
					if (view.hasInstantBarOpen()
							|| EMenuSelectionManager.manager().getFirstPopup() != null)
						return;
				}
			}
			super.setCursor(SheetInteractions.getPanCursor());
		} else {
			EBeanUtilities.setCursor(this, null, 11);
		}
	}

	/** 鼠标单击事件。 */
	private void handleMouseClick(MouseEvent mouseEvent, int pos) {
		// Regions are tested in the order text, check box, arrow, so a point the renderer reports
		// on both text and check box counts as text. In submenu mode a text or check-box click
		// first closes the open FieldPopupMenu through refresh and handleMouse(false).
		keyActive = false;
		// 渲染器。
		ListCellRenderer r = (((JList) (mouseEvent.getSource()))
				.getCellRenderer());
		// 选在文字部分。
		if (((MenuItemRenderer) r).isOnText(mouseEvent.getX(), mouseEvent
				.getY()
				- getFixedCellHeight() * pos)) {
			setSelectedIndex(pos);
			// 若子菜单模式已打开。
			if (getSubmenuMode()) {
				refresh();
				handleMouse(false, mouseEvent, pos);
			}
			repaint();
		}
		// 选在选择框上。
		else if (((MenuItemRenderer) r).isOnCheckBox(mouseEvent.getX(),
				mouseEvent.getY() - getFixedCellHeight() * pos)) {
			// keyActive is true only while fireSelectionValueChanged runs in this branch, so
			// listeners can tell a check toggle from a plain selection change; it is reset right
			// after the repaint.
			setSelectedIndex(pos);
			// 选中或取消选择列表项目。
			((CellFlags) getModel().getElementAt(pos)).toggleFlagA();
			// 若子菜单模式已打开。
			if (getSubmenuMode()) {
				refresh();
				handleMouse(false, mouseEvent, pos);
			}

			// 设置状态。
			keyActive = true;
			// 触发状态改变的事件。
			fireSelectionValueChanged(pos, pos, true);
			repaint();
			// 复位状态。
			keyActive = false;
		}
		// 在三角箭头按钮上。
		else if (((MenuItemRenderer) r).isOnArrow(mouseEvent.getX(),
				mouseEvent.getY() - getFixedCellHeight() * pos)) {
			// The arrow toggles: a click while the FilterMenu is open closes it by resetting
			// popupShown and clearing the menu path instead of opening another.
			if (!popupVisible) {
				setSelectedIndex(pos);
				boolean useDefault = ((CellFlags) getModel().getElementAt(pos))
						.isFlagE();
				// Nothing opens for rows with flag E set or while submenus are disabled. The item
				// level indexes the filter column, and a column of type 1 makes the controller
				// build its menu.
				if (!useDefault && submenuEnabled) {
					int columnIndex = ((CellFlags) getModel()
							.getElementAt(pos)).getLevel();
					repaint();
					boolean createMenu = false;
					FilterColumn column = config
							.getColumnSet().getColumn(columnIndex);
					if (column.getType() == 1)
						createMenu = true;
					submenu = new FilterController(null, book, column,
							createMenu);
					// The new controller is what getRenderer returns, so prepareState runs on it
					// to fill the FilterState handed to the FilterMenu.
					FilterState sm = new FilterState();
					getRenderer().prepareState(
							sm, -1, -1);
					int rowHeight = getFixedCellHeight() * pos;
					int width = getFixedCellWidth();

					Point scrPosition = new Point(0, rowHeight);
					Rectangle bounds = new Rectangle(scrPosition, new Dimension(
							getFixedCellWidth(), this.getFixedCellHeight()));
					// The FilterMenu gets its location in the constructor: x is the column offset
					// minus 250, and y is cell height times (pos plus the row offset). That is why
					// show is called with a null invoker and zero coordinates.
					Point offs = computePopupPosition(bounds, rowHeight, width);
					FilterMenu popupMenu = new FilterMenu(this, sm, this,
							offs.x - 250, this.getFixedCellHeight()
									* (pos + offs.y), getFixedCellWidth(),
							column.getType());
					popupMenu.show(null, 0, 0);
					popupMenu.grabFocus();
					// popupVisible decides how the next arrow click behaves and, for list type 0,
					// keeps the selection when the mouse leaves the list.
					popupVisible = true;
				}
			} else {
				refresh();
				popupVisible = false;
				EMenuSelectionManager.clearPath();
			}
		}
	}

	/**
	 * 显示效果Override方法。
	 * 
	 * @param g
	 *            接收绘制效果的画笔。
	 */
	@Override
	public void paint(Graphics g) {

		// For list type 0 with no matches, no rows are painted. The fixed text is centred
		// horizontally from its measured width at a DPI-adjusted size of 15 and drawn at a tenth
		// of the height.
		if (listType == 0 && !hasMatches) {
			FamilyFont font = FontCache.getFont(UIConstants.FONT_NAME, 0,
					UIConstants.DPIAdjust(15));
			int textWidth = EBeanUtilities.getTextWidth("无匹配项", font, 0, 0);
			EBeanUtilities.paintText(g, "无匹配项", getWidth() / 2 - textWidth / 2,
					getHeight() / 10, font, 16384);
		} else
			super.paint(g);
		// 在指示行上绘制插入标识。
		if (indicatorVisible && listType != 0) {
			Color color = g.getColor();
			if (config.getDisplayOptions().useNewStyle)
				g.setColor(UIConstants.C2019_BUTTON_D_NORMAL);
			else
				g.setColor(Color.gray);
			// 左侧。
			g.fillRect(0, indicatorRow * getFixedCellHeight() - 5, 3, 10);
			// 右侧。
			g.fillRect(getFixedCellWidth() - 4, indicatorRow
					* getFixedCellHeight() - 5, 3, 10);
			// 横线。
			g.fillRect(0, indicatorRow * getFixedCellHeight() - 1,
					getFixedCellWidth() - 2, 3);
			g.setColor(color);
		}
	}

	/** 在指定行上显示插入标识。 */
	public void showIndicator(int height) {
		// The argument is a row index that paint multiplies by the cell height; a value equal to
		// the row count draws at the bottom of the last row.
		indicatorVisible = true;
		indicatorRow = height;
		repaint();
	}

	/**
	 * 键盘事件。
	 * 
	 * @param k
	 *            键盘事件。
	 */
	@Override
	public void processKeyEvent(KeyEvent k) {

		// While the active sheet has an instant bar open, key events are swallowed before reaching
		// the base list, so neither check toggling nor keyboard navigation happens.
		if (book != null && book.getMainControl().getActiveDocument() != null
				&& getSheet().hasInstantBarOpen())
			return;

		// Only presses on an enabled list are checked for the space toggle; every event that gets
		// this far still goes to the base class afterwards.
		if (k.getID() == KeyEvent.KEY_PRESSED && isEnabled())
			handleKeyPress(k);
		super.processKeyEvent(k);
	}

	/**
	 * EList基类中的鼠标事件支持。
	 * 
	 * @param mouseEvent
	 *            触发的鼠标事件。
	 */
	@Override
	public void processMouseEvent(MouseEvent mouseEvent) {

		if (book != null && book.getMainControl().getActiveDocument() != null
				&& getSheet().hasInstantBarOpen())
			return;

		// Empty lists and points outside the rows return before the base class sees the event, so
		// no selection change happens there.
		int count = getModel().getSize();
		if (count == 0)
			return;
		// 鼠标所在列表项目。
		int pos = mouseEvent.getY() / getFixedCellHeight();
		if (pos >= count || pos < 0)
			return;
		// List type 0 handles releases itself: a left release runs the per-region click handling
		// and a right release opens the field popup. Other types open the popup on a left release
		// and close it on the next release.
		if (listType == 0) {
		
			if (isEnabled()
					&& mouseEvent.getID() == MouseEvent.MOUSE_RELEASED) {
				if (SwingUtilities.isLeftMouseButton(mouseEvent)) {
					CellRangeResolver searchObject = book != null ? book.getRangeResolver() : null;
					if (searchObject != null) {
						ListCellRenderer r = (((JList) (mouseEvent
								.getSource())).getCellRenderer());
						// 若鼠标不在文字部分上。
						if (!((MenuItemRenderer) r)
								.isOnText(mouseEvent.getX(), mouseEvent.getY()
										- getFixedCellHeight() * pos)) {
							// Clicks outside the text are checked against the range resolver's
							// item in the same row. Item types 1 or 4 are refused with a message
							// box when the active sheet is restricted and the resolver's owner
							// reports sorted, and the click is then dropped entirely.
							int action = searchObject.getItem(pos).getType();
							boolean restricted = AutoFilterHelper.isRestricted(book
									.getMainControl().getWorkbook().getActiveSheet());
							if ((action == 1 || action == 4)
									&& restricted
									&& book != null
									&& book.getRangeResolver().getOwner()
											.isSorted()) {
								MessageBox.show("w12021");
								return;
							}
						}
					}
					handleMouseClick(mouseEvent, pos);
				} else if (SwingUtilities.isRightMouseButton(mouseEvent)) {
					openSubmenuAt(mouseEvent, pos);
				}
			} else if (mouseEvent.getID() == MouseEvent.MOUSE_EXITED
					&& (!submenuMode || !popupVisible)) {
				// The hover selection is cleared on exit unless submenuMode and popupVisible both
				// hold, which keeps the row the open popup belongs to highlighted.
				clearSelection();
				this.repaint();
			}
		} else {
			if (isEnabled()
					&& mouseEvent.getID() == MouseEvent.MOUSE_RELEASED) {
				// 若弹出菜单已打开。
				if (popupShown) {
					// A release while the popup is open only closes it, so releases alternate
					// between opening and closing.
					refresh();
					handleMouse(false, mouseEvent, pos);
				} else {
					if (SwingUtilities.isLeftMouseButton(mouseEvent)) {
						openSubmenuAt(mouseEvent, pos);
					}
				}
			} else if (isEnabled()
					&& mouseEvent.getID() == MouseEvent.MOUSE_EXITED
					&& mouseEvent.getID() != MouseEvent.MOUSE_DRAGGED
					&& !submenuMode) {
				clearSelection();
				this.repaint();
			}
		}
		// 恢复鼠标指针形状。
		EBeanUtilities.setCursor(this, null, 11);
		// The cursor is reset for every event that passes the row checks, and the base class then
		// receives the event.
		super.processMouseEvent(mouseEvent);
	}

	/**
	 * EList基类中的鼠标移动事件支持。
	 * 
	 * @param mouseEvent
	 *            触发的鼠标事件。
	 */
	@Override
	protected void processMouseMotionEvent(MouseEvent mouseEvent) {
		// Hover is skipped while a submenu is open, so the row the popup belongs to stays
		// selected; the event still reaches the base class.
		if (!getSubmenuMode()) {
			int count = getModel().getSize();
			if (count == 0) {
				clearSelection();
				this.repaint();
				return;
			}
			int pos = mouseEvent.getY() / getFixedCellHeight();
			// With hover enabled, moving selects the row under the pointer and sets the cursor,
			// while dragging clears the selection.
			if (checkedItems && pos < count) {
				// 鼠标在列表数值区域中移动时更新光标。
				if (mouseEvent.getID() == MouseEvent.MOUSE_MOVED) {
					updateCursor(mouseEvent, pos);
				} else if (mouseEvent.getID() == MouseEvent.MOUSE_DRAGGED) {
					clearSelection();
					this.repaint();
				}
			}
			// Below the last row the selection and cursor are reset and the event is not passed
			// on.
			if (pos >= count) {
				clearSelection();
				this.repaint();
				EBeanUtilities.setCursor(this, null, 11);
				return;
			}
		}
		super.processMouseMotionEvent(mouseEvent);
	}

	/** 隐藏插入标识。 */
	public void hideIndicator() {
		// refresh also clears popupShown, so hiding the marker makes the next release open a popup
		// rather than close one.
		indicatorVisible = false;
		this.refresh();
		repaint();
	}

	/**
	 * Read by getAnchorIndex and written only through setAnchorActive.
	 */
	private boolean anchorActive;

	/** 是否在鼠标移动时选择列表项目。 */
	private boolean checkedItems = true;

	/**
	 * 设置锚点是否启用。
	 * 
	 * @param act
	 *            <code>true</code>——启用 ; <code>false</code>——不启用。
	 * @see #getAnchorActive()
	 */
	public void setAnchorActive(boolean act) {
		anchorActive = act;
	}

	/**
	 * 在指定列表项上打开弹出菜单。
	 * 
	 * @param mouseEvent
	 *            鼠标事件。
	 * @param pos
	 *            列表项。
	 */
	private void openSubmenuAt(MouseEvent mouseEvent, int pos) {
		// popupShown is set before handleMouse runs, even when the point misses the item and no
		// menu opens, so the next release goes to the closing branch.
		popupShown = true;
		handleMouse(true, mouseEvent, pos);
	}

	/**
	 * 设置列表项目是否可单击选择。
	 * 
	 * @param checkable
	 *            <code>true</code>—可以选择 ； <code>false</code>—不可选择 。
	 */
	public void setHoverEnabled(boolean checkable) {
		// Read by processMouseMotionEvent; when false, hovering neither selects rows nor changes
		// the cursor.
		checkedItems = checkable;
	}

	@Override
	public void setExtendable(boolean open) {
		// Only records the mode; handleMouse does the opening and closing and overwrites this flag
		// each time.
		submenuMode = open;
	}

	// 弹出菜单是否已打开。
	boolean popupShown;

	/**
	 * 设置下拉列表的状态。
	 * 
	 * @param visible
	 *            <code>true</code>—显示 ； <code>false</code>—隐藏 。
	 * @param mouseEvent
	 *            鼠标事件。
	 * @param selectedPosition
	 *            列表项。
	 */
	@Override
	public void handleMouse(boolean visible, MouseEvent mouseEvent,
			int selectedPosition) {
		// submenuMode is set before the hit test, so a miss still leaves it equal to visible.
		submenuMode = visible;
		if (visible) {
			ListCellRenderer r = (((JList) (mouseEvent.getSource()))
					.getCellRenderer());
			// The hit test uses the row-relative y; a point on the row but outside the renderer's
			// item area opens nothing.
			if (!((MenuItemRenderer) r).isOnItem(mouseEvent.getX(), mouseEvent
					.getY()
					- getFixedCellHeight() * selectedPosition))
				return;
			setSelectedIndex(selectedPosition);
			repaint();
			// A new FieldPopupMenu is built on each open and replaces the stored one; its
			// preferred size feeds the placement below.
			popupMenu = new FieldPopupMenu(this, book, config);

			// 设置菜单的显示位置。
			int y = this.getFixedCellHeight() * selectedPosition;
			Point scrPosition = new Point(0, y);
			Rectangle bounds = new Rectangle(scrPosition, new Dimension(
					getFixedCellWidth(), this.getFixedCellHeight()));
			// For list type 0 the popup's x follows the mouse; other types use the computed column
			// offset. y is the row plus the row offset, scaled by the cell height.
			Point offs = computePopupPosition(bounds,
					popupMenu.getPreferredSize().height,
					popupMenu.getPreferredSize().width);

			// 显示弹出菜单。
			popupMenu.show(this, getFocusIndex() == 0 ? mouseEvent.getX()
					: offs.x, this.getFixedCellHeight()
					* (selectedPosition + offs.y));
			popupMenu.grabFocus();
		} else {
			// Closing clears the menu path even when no popup was ever built; the row selection is
			// kept for list type 0 and cleared for the others.
			EMenuSelectionManager.clearPath();
			if (popupMenu != null) {
				popupMenu.releaseItems();
				if (listType != 0)
					this.clearSelection();
				this.repaint();
			}
		}
	}

	/** 列表类型。 */
	private int listType;

	/**
	 * 设置列表类型。
	 * 
	 * @param type
	 *            属性的类型。
	 */
	public void setListType(int type) {
		listType = type;
	}

	/**
	 * 设置指定的列表项目是否被选中。
	 * 
	 * @param check
	 *            <code>true</code>——选中 ； <code>false</code>——未选中 。
	 * @param row
	 *            被设置的列表项。
	 */
	public void setItemChecked(boolean check, int row) {
		// Flag C is cleared before flag A is written, so isItemEnabledAt reports false for this
		// row unless setItemSelected(true, row) follows. No repaint is made here.
		Object obj = getModel().getElementAt(row);
		((CellFlags) obj).setFlagC(false);
		((CellFlags) obj).setFlagA(check);
	}

	/**
	 * 设置指定的列表项目的状态是可用的。
	 * 
	 * @param enabled
	 *            <code>true</code>—可用 ； <code>false</code>—禁用 。
	 * @param row
	 *            被设置的列表项。
	 */
	public void setItemSelected(boolean enabled, int row) {
		((CellFlags) getModel().getElementAt(row)).setFlagC(enabled);
	}

	@Override
	public void refresh() {
		// Only popupShown is reset; in this class the menu itself is closed by handleMouse(false),
		// which the callers run right after.
		popupShown = false;
	}

	/**
	 * 返回指定的坐标值，是否在当前选中的列表项上。
	 * 
	 * @param x
	 *            x坐标。
	 * @param y
	 *            y坐标。
	 * @return <code>true</code>是在选中的列表项上； <code>false</code>不在选中的列表项上。
	 */
	@Override
	public boolean hitTest(int x, int y) {
		// With no selection the index is -1, getCellBounds yields null, and the result is false.
		int index = this.getSelectedIndex();
		Rectangle rectangle = this.getCellBounds(index, index);
		if (rectangle == null)
			return false;
		else
			return rectangle.contains(x, y);
	}

	/** 选择状态是否由空格键或选择框改变。 */
	private boolean keyActive;

	/** 是否允许打开子菜单。 */
	private boolean submenuEnabled;

	/** 子菜单模式标记。 */
	private boolean submenuMode;

	/** 弹出菜单对应管理器。 */
	private FieldPopupMenu popupMenu;

	/** 主框架。 */
	private MainFrame book;

	/** 排序筛选参数。 */
	private FilterContext config;

	/** 是否显示插入标识。 */
	private boolean indicatorVisible;

	/** 指示行编号。 */
	private int indicatorRow;

	/** 是否有匹配项。 */
	private boolean hasMatches = true;

	/** 子菜单是否已弹出。 */
	private boolean popupVisible;

	/** 获取鼠标定位。 */
	@Override
	public Point getMousePosition() {
		return super.getMousePosition();
	}

	/**
	 * 设置是否允许打开子菜单。
	 * 
	 * @param condition
	 *            <code>true</code>—允许 ； <code>false</code>—不允许 。
	 */
	public void setSubmenuEnabled(boolean condition) {
		submenuEnabled = condition;
	}

	/**
	 * 绑定操作的sheet。
	 * 
	 * @param context
	 *            sheet应用环境。
	 * @param book
	 *            book框架。
	 * @param view
	 *            配置类。
	 */
	public void attachContext(SheetView context, MainFrame book,
			FilterContext view) {
		// An existing popup is rebound to the new context first; a popup created later is given
		// book and config from these fields.
		if (popupMenu != null)
			popupMenu.bind(context, book, view);
		this.book = book;
		this.config = view;
	}

	/**
	 * 释放弹出菜单及关联对象。
	 */
	public void release() {

		// The frame, settings and submenu references are dropped. attachContext restores the frame
		// and settings, while submenu stays null until an arrow click or setSubmenu sets it again.
		if (popupMenu != null)
			popupMenu.releaseItems();
		config = null;
		book = null;
		submenu = null;
	}

	/** 获取工作区作用对象。 */
	@Override
	public SheetView getSheet() {
		// Needs a bound frame: it reads the active sheet of the frame's workbook and casts its
		// view to SheetView.
		return (SheetView) book.getMainControl().getWorkbook().getActiveSheet().getView();
	}

	@Override
	public FilterPanel getRenderer() {
		// Returns the current submenu panel, which an arrow click replaces with a new
		// FilterController before calling prepareState.
		return submenu;
	}

	// 与子菜单相关的项目。
	protected FilterPanel submenu;

	/**
	 * These interface hooks have no effect here: setModel stores nothing and getModel2 returns
	 * null.
	 */
	@Override
	public void setModel(FilterState model) {
	}

	@Override
	public FilterState getModel2() {
		return null;
	}

	public void setSubmenu(FilterPanel pane) {
		// Replaces the panel getRenderer returns; the next arrow click on an eligible row
		// overwrites it again.
		submenu = pane;
	}

	/**
	 * Left empty; the list tracks key-driven changes with its own keyActive flag.
	 */
	@Override
	public void setSelectionState(boolean mouseSelecting, boolean keyStuf) {
	}

}
