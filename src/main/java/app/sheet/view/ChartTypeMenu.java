/*
 * Lays out a one-row strip of menu items for one of four categories, showing at most six at a
 * time, with arrow buttons to page through longer lists. loadItems builds each category's items
 * once, wraps each in a PageMenuItem and caches them in that category's array; setCategory points
 * items at that array and layoutItems places the visible window. handleKey moves selectedIndex
 * over enabled items and scrolls the window, and mousePressed pages by six. mouseState tells
 * PageMenuItem to swallow the mouse events a keyboard relayout causes. dispose drops the caches so
 * the next load rebuilds them.
 */
package app.sheet.view;

import emo.chart.dialog.wizard.ChartSampleGrid;
import emo.doors.CellRange;
import emo.ebeans.EBeanUtilities;
import emo.ebeans.EMenuItem;
import emo.ebeans.EPanel;
import emo.ebeans.data.MenuItemData;

import app.ui3.StatusBarMetrics;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.Action;

public class ChartTypeMenu extends EPanel implements MouseListener {

	/**
	 * The current category's array; it is the same object as one of the cache arrays below, so
	 * changes made through it change the cache.
	 */
	Object[] items;
	
	// 类型选择菜单的翻页按钮
	BarArrowButton prevButton;
	BarArrowButton nextButton;
	
	// 各种长度可变菜单的引用
	Object[] typeItems;
	Object[] subTypeItems;
	Object[] variantItems;
	Object[] optionItems;
		
	/**
	 * Index into items of the keyboard selection, set by selectFirstEnabled and handleKey.
	 */
	int selectedIndex;
	int firstVisible;// visible范围的起始索引
	int lastVisible;// visible范围的结束索引
	
	// 用于切换categories交互的临时标志
	EMenuItem selectedItem;
	
	/**
	 * handleKey does nothing while this is false.
	 */
	boolean active;
	/**
	 * 0 for normal mouse handling; handleKey sets 1 after scrolling, and PageMenuItem then steps
	 * it through MOUSE_EXITED and MOUSE_ENTERED while swallowing the events the relayout raises.
	 */
	int mouseState;
	/**
	 * The item the mouse last entered, kept by PageMenuItem to match the exit event that follows a
	 * relayout.
	 */
	EMenuItem pressedItem;
	final QuickAnalysisBar owner;	
	
	ChartTypeMenu(QuickAnalysisBar owner, int w, int h) {
		super();
		this.owner = owner;
		setPreferredSize(new Dimension(w, h));
		
		// The buttons must exist before setCategory, because layoutItems adds them when a category
		// has more than six items.
		createNavButtons();
		setCategory(1, null);		
	}

	protected void setCategory(int category, Object[] menuData) {
		items = null;
		// 取category的数据元素并构成相应的menu
		removeAll();
		
		loadItems(category);
		
		// 重新布局items
		if(items != null) {
			// Reset because this layout follows a category change, not a keyboard scroll, so there
			// are no events to swallow.
			mouseState = 0;
			// Asks for the whole list; layoutItems cuts the window down to the first six.
			layoutItems(0, items.length - 1);
		}
		
		repaint();
	}

	private void loadItems(int category) {
		switch(category) {
			case 1:
				// Built once per panel; later calls reuse the cached array until dispose clears
				// it.
				if(typeItems == null) {
					// owner.edgeMask picks the list of menu ids; cases 1, 3, 7 and the default
					// load the same list.
					switch(owner.edgeMask) {
						case 1:				
							typeItems = MenuItemData.getComponents(new int[]{8630, 8631, 8632, 8837, 8838, 8633}, owner.host.menuResource, -1, 16897);
							break;
						case 2:
							typeItems = MenuItemData.getComponents(new int[]{8634, 8635, 8837, 8839, 8840, 8633}, owner.host.menuResource, -1, 16897);
							break;
						case 3:
							typeItems = MenuItemData.getComponents(new int[]{8630, 8631, 8632, 8837, 8838, 8633}, owner.host.menuResource, -1, 16897);
							break;
						case 4:
							typeItems = MenuItemData.getComponents(new int[]{8841, 8636, 8637, 8840, 8633}, owner.host.menuResource, -1, 16897);
							break;
						case 5:
							typeItems = MenuItemData.getComponents(new int[]{8630, 8631, 8632, 8837, 8841, 8633}, owner.host.menuResource, -1, 16897);
							break;
						case 6:
							typeItems = MenuItemData.getComponents(new int[]{8634, 8635, 8842, 8841, 8840, 8633}, owner.host.menuResource, -1, 16897);
							break;
						case 7:
							typeItems = MenuItemData.getComponents(new int[]{8630, 8631, 8632, 8837, 8838, 8633}, owner.host.menuResource, -1, 16897);
							break;
						default:
							typeItems = MenuItemData.getComponents(new int[]{8630, 8631, 8632, 8837, 8838, 8633}, owner.host.menuResource, -1, 16897);
							break;
					}
					// Wraps each loaded item so its mouse events go through PageMenuItem; the true
					// flag adds bit 0x200000 to the copy's exFlag.
					for(int i = 0; i < typeItems.length; i++)
						typeItems[i] = new PageMenuItem(owner, (EMenuItem) typeItems[i], this, true);
				}
				
				items = typeItems;
				break;
			case 2:
				if(subTypeItems == null) {
					// One slot is always kept for the fixed last item, which is loaded after the
					// chart entries.
					int length = 1;
					int[] ctpy = null;
					// With edgeMask 4 no chart entries are made, so the array holds only the last
					// item.
					if(owner.edgeMask == 4) {
						subTypeItems = new Object[length];
					}
					else{
						SheetView sheetView = (SheetView) owner.host.getActiveView();
						if (sheetView != null) {
							CellRange[] cellRange = sheetView.getSelectionHandler().getRanges();
							// Chart entries are looked up only when the first selected range has
							// fewer rows and fewer columns than ChartSampleGrid.defaultCellSize()
							// gives; cellRange must hold at least one range.
							if(cellRange[0].getRowCount() < ChartSampleGrid.defaultCellSize()[0] && cellRange[0].getColumnCount() < ChartSampleGrid.defaultCellSize()[1]) {
								ctpy = sheetView.getInstantBarHost().getWizard(true).getCellIndexes();
							}
							// Caps the chart entries at five: for example, seven codes give length
							// 6 and three codes give length 4.
							if(ctpy != null)
								length += ctpy.length > 5 ? 5 : ctpy.length;
						}

						subTypeItems = new Object[length];
						if(ctpy != null) {
							Action action1 = owner.host.menuResource.getAction(843);						
							int sec = 0;
							// i walks the codes while sec counts the entries made, so a code
							// without a label is skipped and later entries move up.
							for(int i = 0; sec < 5 && i < ctpy.length; i++) {// 最多显示5项
								Object[] res = getChartLabel(ctpy[i]);

								if(res != null) {// 如果出现了不适用情况，则没有相应的项，且sec不递增
									// res[1] is the id from getChartLabel, used here as the icon
									// id; each entry shares action 843 and stores its index into
									// ctpy, not its slot, as order.
									subTypeItems[sec] = new EMenuItem((String)res[0], owner.host.menuResource.getIcon(((Integer)res[1]).intValue()), 536903680, 1073742280);					
									((EMenuItem)subTypeItems[sec]).setAction(action1);
									((EMenuItem)subTypeItems[sec]).order = i;
									((EMenuItem)subTypeItems[sec]).exFlag |= 0x200000;
									sec++;
								}
							}

						}

					}
					
					// 最后一项
					subTypeItems[length - 1] = MenuItemData.getComponent(8638, owner.host.menuResource, -1, 16897, 0);
					// Chart entries are wrapped with flag true and the last item with flag false,
					// so only the chart entries get bit 0x200000 from the wrapper.
					for(int i = 0; i < subTypeItems.length - 1; i++)
						subTypeItems[i] = new PageMenuItem(owner, (EMenuItem) subTypeItems[i], this, true);
					subTypeItems[length - 1] = new PageMenuItem(owner, (EMenuItem) subTypeItems[length - 1], this, false);
				}
				
				items = subTypeItems;
				break;
			case 3:
				if(variantItems == null) {
					// Ten variants unless edgeMask is 4 or 0, which get two.
					if(owner.edgeMask != 4 && owner.edgeMask != 0)
						variantItems = MenuItemData.getComponents(new int[]{8639, 8640, 8641, 8843, 8844, 8845, 8846, 8847, 8848, 8849}, owner.host.menuResource, -1, 16897);
					else
						variantItems = MenuItemData.getComponents(new int[]{8641, 8847}, owner.host.menuResource, -1, 16897);
					// 前一半受rowOverflow限制, 后一半受colOverflow限制
					int variantIndex = variantItems.length / 2;
					for(int i = 0; i < variantItems.length; i++) {
						variantItems[i] = new PageMenuItem(owner, (EMenuItem) variantItems[i], this, true);
						if((owner.rowOverflow && i < variantIndex) || (owner.colOverflow && i >= variantIndex))
							((EMenuItem) variantItems[i]).setEnabled(false);
					}					
				}
				
				items = variantItems;
				break;
			case 4:
				if(optionItems == null) {
					optionItems = MenuItemData.getComponents(new int[]{8266, 8689}, owner.host.menuResource, -1, 16897);
					((EMenuItem)optionItems[0]).order = 1;
					((EMenuItem)optionItems[0]).exFlag |= 0x200000;
					// PageMenuItem copies order and exFlag from the source, so they are set first;
					// the enabled state is not copied, so it is set on the wrapper from
					// owner.sideBlocked.
					optionItems[0]= new PageMenuItem(owner, (EMenuItem) optionItems[0], this, true);
					((EMenuItem)optionItems[0]).exFlag &= ~0x40000;
					((EMenuItem)optionItems[0]).setEnabled(owner.sideBlocked);
					
					// Saved before wrapping, since the new PageMenuItem does not take over the
					// source's enabled state.
					boolean enabled = ((EMenuItem) optionItems[1]).isEnabled();
					optionItems[1] = new PageMenuItem(owner, (EMenuItem) optionItems[1], this, false);
					((EMenuItem)optionItems[1]).exFlag &= ~0x40000;
					((EMenuItem) optionItems[1]).setEnabled(enabled);
				}

				items = optionItems;
				break;
			default: break;
		}
	}
	
	// 布局start到end范围内的可见项(最多6项),其余项移出可见区域
	private void layoutItems(int start, int end) {
		// Does nothing unless 0 <= start <= end < items.length.
		if(items != null && start >= 0 && end <= items.length - 1 && start <= end) {
			Object[] itms = items;
			int length = itms.length;

			int columnWidth = StatusBarMetrics.STATUS_BAR_10;
			// Caps the window at six items; for example, start 2 and end 9 become 2 to 7.
			if (end - start + 1 > 6)
				end = start + 6 - 1;
			firstVisible = start;
			lastVisible = end;
			
			int x = 0;
			if(length > 6) {
				// 0位加箭头按钮
				add(prevButton);
				EBeanUtilities.setBounds(prevButton, this, x, (StatusBarMetrics.STATUS_BAR_14 - StatusBarMetrics.STATUS_BAR_12) / 2, StatusBarMetrics.STATUS_BAR_12, StatusBarMetrics.STATUS_BAR_12);// 上下居中
				// Disabled when the window already starts at item 0; the shown items then begin
				// after this button's width.
				prevButton.setEnabled(start > 0);
				
				x += StatusBarMetrics.STATUS_BAR_12;
			}
					
			// 前置位
			for(int i = 0; i < start; i++)
				if(itms[i] instanceof EMenuItem)
					EBeanUtilities.added((EMenuItem) itms[i], this, -(i + 1) * columnWidth, 0, columnWidth, StatusBarMetrics.STATUS_BAR_14);

			// 可显示位(最多6项)
			for(int i = start; i <= end; i++)
				if(itms[i] instanceof EMenuItem) {
					EMenuItem mi = (EMenuItem)itms[i];
					add(mi);
					EBeanUtilities.setBounds(mi, this, x, 0, columnWidth, StatusBarMetrics.STATUS_BAR_14);
					
					// x advances one column per shown item, so with six items and arrows
					// nextButton lands at STATUS_BAR_12 + 6 * columnWidth.
					x += columnWidth;
				}

			// 后置位
			for(int i = end + 1; i < length; i++)
				if(itms[i] instanceof EMenuItem) {
					// Items after the window start at STATUS_BAR_15 and continue to the right one
					// column apart.
					EBeanUtilities.added((EMenuItem) itms[i], this, StatusBarMetrics.STATUS_BAR_15 + (i - end - 1) * columnWidth, 0, columnWidth, StatusBarMetrics.STATUS_BAR_14);
				}
			
			if(length > 6) {
				// 末位加箭头按钮
				add(nextButton);
				EBeanUtilities.setBounds(nextButton, this, x, (StatusBarMetrics.STATUS_BAR_14 - StatusBarMetrics.STATUS_BAR_12) / 2, StatusBarMetrics.STATUS_BAR_12, StatusBarMetrics.STATUS_BAR_12);// 上下居中
				// Disabled when the window already ends at the last item.
				nextButton.setEnabled(end < itms.length - 1);
				
				x+=StatusBarMetrics.STATUS_BAR_12;// 定位所有项后的x
			}
		}
	}
		
	private void createNavButtons() {
		prevButton = new BarArrowButton(owner, 3);
		prevButton.setMargin(new Insets(0, 0, 0, 0));
		prevButton.setBackground(new Color(241,241,241));
		prevButton.setBorderPainted(false);
		prevButton.addMouseListener(this);
		
		nextButton = new BarArrowButton(owner, 2);
		nextButton.setMargin(new Insets(0, 0, 0, 0));
		nextButton.setBackground(new Color(241,241,241));
		nextButton.setBorderPainted(false);
		nextButton.addMouseListener(this);
	}

	public void setItemPath(int index, int path) {
		// index must lie within items.
		if(items != null && items[index] instanceof EMenuItem)
			((EMenuItem) items[index]).setPath(path);
	}
	
	// 选中第一个可用项
	public void selectFirstEnabled() {
		if(items != null) {
			for(int i = 0; i < items.length; i++) 
				if(items[i] instanceof EMenuItem) {
					EMenuItem item = (EMenuItem)items[i];
					if(item.isEnabled()) {						
						// Remembered so that a PageMenuItem receiving MOUSE_ENTERED can clear this
						// selection.
						selectedItem = item;
						selectedItem.setSelected(true);
						selectedIndex = i;
						return;
					}
				}
			
		}
	}
	
	/**
	 * Splits the code into major (high 16 bits, via >> 16) and minor (low 16 bits, via the char
	 * cast); for example, 0x00020001 gives major 2, minor 1 and id 5977. Only majors 0 to 5 with
	 * minors 0 to 2 give a result, returned as the label string and the id boxed as an Integer.
	 */
	private Object[] getChartLabel(int ctCode) {
		int id = -1;
		int major = ctCode >> 16, minor = (char)ctCode;
		String chartTypeStr = null;
		
		switch (major) {
		case 0:
			switch (minor) {
			case 0:
				id = 5970;
				chartTypeStr = "\u7c07\u72b6|\u67f1\u5f62\u56fe";
				break;
			case 1:
				id = 5971;
				chartTypeStr = "\u5806\u79ef|\u67f1\u5f62\u56fe";
				break;
			case 2:
				id = 5972;
				chartTypeStr = "\u767e\u5206\u6bd4|\u5806\u79ef\u67f1\u5f62\u56fe";
				break;
			default:
				break;
			}
			break;
		case 1:
			switch (minor) {
			case 0:
				id = 5973;
				chartTypeStr = "\u7c07\u72b6|\u6761\u5f62\u56fe";
				break;
			case 1:
				id = 5974;
				chartTypeStr = "\u5806\u79ef|\u6761\u5f62\u56fe";
				break;
			case 2:
				id = 5975;
				chartTypeStr = "\u767e\u5206\u6bd4|\u5806\u79ef\u6761\u5f62\u56fe";
				break;
			default:
				break;
			}
			break;
		case 2:
			switch (minor) {
			case 0:
				id = 5976;
				chartTypeStr = "\u6298\u7ebf\u56fe";
				break;
			case 1:
				id = 5977;
				chartTypeStr = "\u5806\u79ef|\u6298\u7ebf\u56fe";
				break;
			case 2: 
				id = 5978;	
				chartTypeStr = "\u767e\u5206\u6bd4|\u5806\u79ef\u6298\u7ebf\u56fe";
			default:
				break;
			}
			break;
		case 3:
			switch (minor) {
			case 0:
				id = 5979;
				chartTypeStr = "\u997c\u56fe";
				break;
			case 1:
				id = 5980;
				chartTypeStr = "\u4e09\u7ef4\u997c\u56fe";
				break;
			case 2:
				id = 5981;	
				chartTypeStr = "\u590d\u5408\u997c\u56fe";
			default:
				break;
			}
			break;
		case 4:
			switch (minor) {
			case 0:
				id = 5982;
				chartTypeStr = "\u6563\u70b9\u56fe";
				break;
			case 1:
				id = 5983;
				chartTypeStr = "\u6298\u7ebf|\u6563\u70b9\u56fe";
				break;
			case 2:
				id = 5984;	
				chartTypeStr = "\u65e0\u6570\u636e\u70b9|\u6298\u7ebf\u6563\u70b9\u56fe";
			default:
				break;
			}
			break;
		case 5:
			switch (minor) {
			case 0:
				id = 5985;
				chartTypeStr = "\u9762\u79ef\u56fe";
				break;
			case 1:
				id = 5986;
				chartTypeStr = "\u5806\u79ef|\u9762\u79ef\u56fe";
				break;
			case 2:
				id = 5987;	
				chartTypeStr = "\u767e\u5206\u6bd4|\u5806\u79ef\u9762\u79ef\u56fe";
			default:
				break;
			}
			break;
		default:
			break;
		}
		// 不适用的类型返回null
		return id < 0 ? null : new Object[]{chartTypeStr, id};
	}
	
	/**
	 * Keys not listed return with no change. ENTER performs the selected item; the other keys move
	 * selectedIndex, scroll the window when needed and mark the selected item.
	 */
	public void handleKey(int keyCode) {
		if (!active || items == null)
			return;
		
		int length = items.length;
		// The earlier selection, compared after the move to decide whether the window must scroll.
		int selectedIndex1 = selectedIndex;
		
		switch (keyCode) {
		// DOWN leaves the index as it is but still reaches the highlight at the end.
		case KeyEvent.VK_DOWN:
			break;
		case KeyEvent.VK_ENTER:
			EMenuItem item = (EMenuItem) items[selectedIndex];
			// Any open preview is closed and the alpha reset before perform runs.
			if (owner.preview != null) {
				owner.closePreview();
				owner.setAlpha(0);// 同步透明状态
			}
			item.perform(); 
			return;
		case KeyEvent.VK_TAB:
			// TAB reselects the preview's current switch mode and jumps to the first enabled item.
			owner.preview.switchPanel.selectMode(owner.preview.switchPanel.mode);
			for (int i = 0; i < length; i++) {// 定位到第一个可用项
				if (((EMenuItem) items[i]).isEnabled()) {
					selectedIndex = i;
					break;
				}
			}
			break;
		case KeyEvent.VK_HOME:
		case KeyEvent.VK_PAGE_UP:
			// The loops expect at least one enabled item; they step forward from 0 here, or back
			// from the last index below, past disabled items.
			if (selectedIndex != 0) {
				selectedIndex = 0;
				while (!((EMenuItem) items[selectedIndex]).isEnabled())
					selectedIndex++;
			}
			break;
		case KeyEvent.VK_END:
		case KeyEvent.VK_PAGE_DOWN:
			if (selectedIndex != length - 1) {
				selectedIndex = length - 1;
				while (!((EMenuItem) items[selectedIndex]).isEnabled())
					selectedIndex--;
			}
			break;
		case KeyEvent.VK_LEFT:
			if (selectedIndex > 0) {// 0不可向左退出
				// If no enabled item lies to the left, selectedIndex stays where it was; RIGHT
				// below works the same way toward the end.
				int j = selectedIndex - 1;
				for(int i = j; i >= 0; i--)
					if (((EMenuItem) items[i]).isEnabled()) {
						selectedIndex = i;
						break;
					}
			}
			break;
		case KeyEvent.VK_RIGHT:
			if (selectedIndex < length - 1) {
				int j = selectedIndex + 1;
				for(int i = j; i < length; i++)
					if (((EMenuItem) items[i]).isEnabled()) {
						selectedIndex = i;
						break;
					}
			}
			break;
		default:
			return;
		}
		
		switch (keyCode) {
		case KeyEvent.VK_TAB:
			// Forcing -1 makes the scroll check always run for TAB, which falls through into the
			// left-scroll case.
			selectedIndex1 = -1;
		case KeyEvent.VK_PAGE_UP:
		case KeyEvent.VK_HOME:
		case KeyEvent.VK_LEFT:
			if (selectedIndex != selectedIndex1) {
				// Scrolls only when the selection has left the window, putting it first: for
				// example, with ten items, window 4-9 and selection 2 give 2-7. When that would
				// run past the end, the window is shifted back to end on the last item.
				if (selectedIndex < firstVisible) {
					removeAll();
					firstVisible = selectedIndex;
					lastVisible = selectedIndex + 6 - 1;
					if(lastVisible > length - 1) {
						lastVisible = length - 1;
						firstVisible = lastVisible - 6 + 1;
					}
					if(firstVisible < 0) {
						firstVisible = 0;
					}
					// Tells PageMenuItem to swallow the events this relayout raises.
					mouseState = 1;
					layoutItems(firstVisible, lastVisible);				
				}
			}				
			break;
		case KeyEvent.VK_PAGE_DOWN:
		case KeyEvent.VK_END:
		case KeyEvent.VK_RIGHT:
			if (selectedIndex != selectedIndex1) {
				// Puts the selection last in the window: for example, with ten items, window 0-5
				// and selection 8 give 3-8. A start below 0 is clamped to 0, and the end is
				// clamped to the last index.
				if (selectedIndex > lastVisible) {
					removeAll();
					lastVisible = selectedIndex;
					firstVisible = selectedIndex - 6 + 1;
					if(firstVisible < 0) {
						firstVisible = 0;
						lastVisible = firstVisible + 6 - 1;
					}
					if(lastVisible > length - 1)
						lastVisible = length - 1;
					mouseState = 1;
					layoutItems(firstVisible, lastVisible);
				}
			}		
			break;
		}
		// 显示选中样式
		if(selectedIndex >= firstVisible && selectedIndex <= lastVisible)
			setItemPath(selectedIndex, 0);
	}
	
	public void mouseClicked(MouseEvent e) {
		
	}

	// 翻页按钮按下时前后移动6项
	public void mousePressed(MouseEvent e) {
		Object target = e.getSource();
		// Only the arrow buttons page the list; other sources are ignored.
		if(target instanceof BarArrowButton) {
			if(items == null)
				return;
			removeAll();
			
			int length = items.length;
			if(target == prevButton) {				
				// Moves six back and clamps the start to 0: for example, window 4-9 gives -2 to 3,
				// which becomes 0-5.
				firstVisible -= 6;
				lastVisible -= 6;
				if(firstVisible < 0) {
					firstVisible = 0;
					lastVisible = firstVisible + 6 - 1;
				}
			}
			if(target == nextButton) {				
				 // Moves six forward and clamps the end to the last item: for example, with ten
				 // items, window 0-5 gives 6-11, which becomes 4-9.
				 firstVisible += 6;
				 lastVisible += 6;
				if(lastVisible > length - 1) {
					lastVisible = length - 1;
					firstVisible = lastVisible - 6 + 1;
				}
			}		
					
			// Mouse paging needs no event swallowing, unlike keyboard scrolling.
			mouseState = 0;
			layoutItems(firstVisible, lastVisible);
			
			repaint();
		}
	}

	public void mouseReleased(MouseEvent e) {
		
	}

	public void mouseEntered(MouseEvent e) {
		
	}

	public void mouseExited(MouseEvent e) {
		
	}
	
	/**
	 * Removes this panel as mouse listener from both buttons and every cached item, then clears
	 * the caches, so the next loadItems rebuilds each category.
	 */
	public void dispose() {
		removeAll();
		items = null;
		selectedItem = null;
		pressedItem = null;
		
		if (prevButton != null) {
			prevButton.removeMouseListener(this);
			prevButton = null;
		}
		
		if (nextButton != null) {
			nextButton.removeMouseListener(this);
			nextButton = null;
		}
		
		if (typeItems != null) {
			for(int i = 0; i < typeItems.length; i++)
				if (typeItems[i] instanceof EMenuItem) {
					((EMenuItem)typeItems[i]).removeMouseListener(this);
				}
			
			typeItems = null;
		}
		
		if (subTypeItems != null) {
			for(int i = 0; i < subTypeItems.length; i++)
				if (subTypeItems[i] instanceof EMenuItem) {
					((EMenuItem)subTypeItems[i]).removeMouseListener(this);
				}
			
			subTypeItems = null;
		}
		
		if (variantItems != null) {
			for(int i = 0; i < variantItems.length; i++)
				if (variantItems[i] instanceof EMenuItem) {
					((EMenuItem)variantItems[i]).removeMouseListener(this);
				}
			
			variantItems = null;
		}
		
		if (optionItems != null) {
			for(int i = 0; i < optionItems.length; i++)
				if (optionItems[i] instanceof EMenuItem) {
					((EMenuItem)optionItems[i]).removeMouseListener(this);
				}
			
			optionItems = null;
		}
	}
	
}
