/*
 * Lays out and paints the tab strip across the top of the main window and shows the focused tab's
 * page below it. It shares its tab list with the TabManager, which owns the focused and root
 * entries and calls onSelectionChanged when focus moves. doLayout gives each tab its index and
 * unscrolled x and works out tab width, scroll offset and which scroll arrows are needed.
 * paintComponent and hitTest read those values back. Mouse handling turns a press into selection,
 * frame dragging or a close, a drag into reordering with auto-scroll, and a release into the
 * reorder or close. A Swing timer drives repeated scrolling.
 */
package emo.system;

import app.filebrowser.HomeTabPanel;
import app.backup.settings.BackupSettingsDialog;
import app.codes.LayoutSizes;
import emo.ebeans.EBeanUtilities;
import emo.ebeans.EMenuItem;
import emo.ebeans.UI2019;
import emo.ebeans.UIConstants;
import emo.ebeans.data.MenuItemData;

import java.awt.Color;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.ArrayList;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.Timer;

public class TabStripPanel extends JPanel implements ActionListener {
	private AppContext2 context;
	private TabManager controller;
	private ArrayList tabs;
	private DocumentFrame frame;
	private Image background;

	private EMenuItem newTabItem;
	private EMenuItem nextTabItem;
	private EMenuItem closeTabItem;
	
	private JComponent trailingComponent;

	/**
	 * Last edge code from the frame's edge hit test. A value above 0 means the pointer is over a
	 * frame edge and is also used as the cursor type.
	 */
	private int hoverIndex;
	/**
	 * -1 when no press is active, 0 for a press on empty strip area (moves the frame), above 0 for
	 * a press on a frame edge.
	 */
	private int pressedIndex;

	private TabItem pressedTab;
	private TabItem hoverTab;
	/**
	 * -1 for a press on a tab's close button, 1 for a reorder drag (needs more than one tab), 0
	 * for a press with no drag.
	 */
	private byte dragMode;
	/**
	 * How far the pressed tab has been dragged from where it was pressed, in unscrolled pixels.
	 */
	private int dragOffset;
	private int dragStartX;
	/**
	 * List slot the pressed tab will be moved into on release.
	 */
	private int dragTargetIndex;
	private DocumentFrame scrollHost;
	/**
	 * Inset on every side of the strip, also used as the vertical top of the header.
	 */
	private int leftInset;
	/**
	 * Right edge of the tab area including its padding. The right scroll arrow ends here.
	 */
	private int contentEnd;
	private int headerHeight = UIConstants.DPIAdjust(28);
	private int tabWidth = UIConstants.DPIAdjust(120);
	private int arrowWidth = UIConstants.DPIAdjust(16);
	private int padding = UIConstants.DPIAdjust(12);
	/**
	 * Width each tab gets, fixed by the last layout pass.
	 */
	private int tabStep;
	private int scrollOffset;
	private int maxScrollOffset;
	/**
	 * Bit 1 means the strip is scrolled past its start and shows the left arrow. Bit 2 means tabs
	 * lie beyond the right end and shows the right arrow. 0 means every tab fits.
	 */
	private int scrollFlags;
	private Timer scrollTimer;
	/**
	 * 1 while the pointer is on the left arrow, 2 on the right arrow, with 4 added on a press.
	 * Scrolling acts on it only where it matches a bit of scrollFlags.
	 */
	private int scrollDirection;
	//设置菜单项
	private EMenuItem settingsItem;

	public TabStripPanel(AppContext2 context, TabManager controller, ArrayList tabs) {
		super(null);
		this.context = context;
		this.controller = controller;
		this.tabs = tabs;
		this.pressedIndex = -1;
		this.hoverIndex = -1;
		this.background = ImageLoader.getImage3(8270);
		this.newTabItem = createMenuItem(4101, 1, this);
		this.newTabItem.stateColors = new Color[] {UIConstants.C2019_PE_TAB_ROLLOVER, UIConstants.C2019_PE_TAB_ROLLOVER};
		this.nextTabItem = createMenuItem(4102, 1, this);
		this.nextTabItem.stateColors = new Color[] {UIConstants.C2019_PE_TAB_ROLLOVER, UIConstants.C2019_PE_TAB_ROLLOVER};
		this.closeTabItem = createMenuItem(4103, 1, this);
		this.closeTabItem.stateColors = new Color[] {UIConstants.C2019_CLOSE_ROLLOVER, UIConstants.C2019_CLOSE_PRESSED};
		
	
		//添加系统设置菜单按钮
		this.settingsItem = EMenuItem.create(null, ImageLoader.getIcon(8670), "系统设置", 0, 32768, 1073758208);
        this.add(this.settingsItem);
		this.settingsItem.stateColors = new Color[]{UIConstants.C2019_PE_TAB_ROLLOVER, UIConstants.C2019_PE_TAB_ROLLOVER};
		this.settingsItem.addActionListener(this);
		
		Frame mainFrame = context.mainFrame;
		// The panel replaces the frame's content pane only when the main frame is a DocumentFrame.
		// Otherwise frame stays null.
		if (mainFrame instanceof DocumentFrame) {
			this.frame = (DocumentFrame) mainFrame;
			this.frame.setContentPane(this);
		}
		// Turns on the mouse and mouse-motion event masks, so processMouseEvent and
		// processMouseMotionEvent are called without any listener attached.
		this.enableEvents(0x30L);
	}

	/**
	 * Changes only scrollOffset and returns whether it moved. The new offset is not clamped here,
	 * so the caller must lay out again. For example, with inset 0, tabWidth 120, padding 12,
	 * arrowWidth 16 and step 90, tab 3 at x 402 with offset 300 and the left arrow shown appears
	 * at 102, before 148. The offset becomes 402 - 132 - 16 = 254, which puts the tab just after
	 * the arrow.
	 */
	private boolean ensureVisible(TabItem tabItem) {
		boolean adjusted = false;
		int currentXInList = tabItem.x - scrollOffset;
		int visibleStartX = leftInset + tabWidth + padding;
		if (currentXInList < visibleStartX + ((scrollFlags & 1) != 0 ? arrowWidth : 0)) {
			scrollOffset = tabItem.x - visibleStartX - (tabItem.index > 0 ? arrowWidth : 0);
			adjusted = true;
		} else {
			// The right-hand limit keeps one whole tab plus the right arrow in view. The arrow's
			// room is left out for the last tab.
			int visibleEndX = contentEnd - tabStep - (tabItem.index == tabs.size() - 1 ? 0 : arrowWidth) - padding;
			if (currentXInList > visibleEndX && (tabItem.index > 0 || scrollOffset > 0)) {
				scrollOffset += (currentXInList - visibleEndX);
				adjusted = true;
			}
		}
		return adjusted;
	}

	/**
	 * The toolbar's trailing component is fetched once and then kept. It is shown only while a tab
	 * other than the root entry has focus.
	 */
	private void updateTrailingComponent() {
		JComponent trailingComp = this.trailingComponent;
		if (this.controller.focusedEntry != this.controller.rootEntry){
			if (trailingComp == null) {
				trailingComp = this.context.toolbar.getTrailingComponent(false);
				this.trailingComponent = trailingComp;
			}
			if (trailingComp != null && trailingComp.getParent() != this) {
				add(trailingComp);
			}
		} else if (trailingComp != null) {
			remove(trailingComp);
		}
    }

	public void onSelectionChanged(TabItem previous, TabItem current) {
		boolean noPressed = this.pressedTab == null;
		if (previous != current) {
			// While a press is in progress the release handler does this work instead, so a tab
			// being dragged does not make the strip jump.
			if (noPressed) {
				this.updateTrailingComponent();
				current.dirty = true;
			}
			// Two tabs on the same page only need a relayout. Otherwise the old page is removed
			// and the new one added.
			if (previous != null && previous.view == current.view) {
				this.refresh(1);
			} else {
				this.swapView((previous != null) ? previous.view : null, current.view);
			}
		} else if (current != this.controller.rootEntry && this.scrollFlags != 0 && noPressed) {
			if (this.ensureVisible(current)) {
				this.refresh(1);
			}
		}
	}

	protected void swapView(PageView oldView, PageView newView) {
		if (oldView != null) {
			this.remove(oldView);
		}
		if (newView != null) {
			this.add(newView);
			newView.revalidate();
		} else {
			this.revalidate();
		}
		this.repaint();
	}

	@Override
	public void doLayout() {
		// Tabs are squeezed down to minTabWidth. Past that point the strip scrolls instead of
		// shrinking them further.
		int minTabWidth = UIConstants.DPIAdjust(90);
		int maxTabWidth = UIConstants.DPIAdjust(140);
		int buttonWidth = UIConstants.DPIAdjust(32);
		int width = this.getWidth();
		int height = this.getHeight();
		int inset = 0;
		this.scrollHost = null;
		DocumentFrame frame = this.frame;
		// When the frame's normalized state is not 0 the inset comes from the frame. Otherwise a
		// fixed 6 px border is kept and the frame is remembered for edge hit tests.
		if (frame != null) {
			if (frame.getNormalizedState() != 0) {
				inset = frame.getScreenOffset();
			} else {
				this.scrollHost = frame;
				inset = 6;
			}
		}

		this.leftInset = inset;
		int closeX;
		// The close, next and new buttons are placed right to left, each buttonWidth wide.
		this.closeTabItem.setBounds(closeX = width - inset - buttonWidth, inset, buttonWidth, this.headerHeight);
		int nextX;
		this.nextTabItem.setBounds(nextX = closeX - buttonWidth, inset, buttonWidth, this.headerHeight);
		int newX;
		this.newTabItem.setBounds(newX = nextX - buttonWidth, inset, buttonWidth, this.headerHeight);
		int rightEdge;
		// The settings button is placed a further 24 px left of the new button. That gap holds the
		// separator line drawn in paintComponent, and rightEdge becomes the settings button's x.
		this.settingsItem.setBounds(rightEdge = newX - (buttonWidth + UIConstants.DPIAdjust(24)), inset, buttonWidth, this.headerHeight);

		JComponent trailing = this.trailingComponent;
		TabItem rootEntry = this.controller.rootEntry;
		TabItem focused = this.controller.focusedEntry;
		if (trailing != null && trailing.getParent() == this) {
			int trailingWidth = trailing.getPreferredSize().width;
			// The trailing component is narrowed so that the root slot plus one minimum-width tab
			// still fit, and it never gets a negative width.
			int available = rightEdge - this.tabWidth - minTabWidth - inset;
			if (trailingWidth > available) {
				trailingWidth = available;
				if (available < 0) {
					trailingWidth = 0;
				}
			}

			trailing.setBounds(rightEdge -= trailingWidth, inset + (this.headerHeight - LayoutSizes.rowHeight) / 2, trailingWidth,
					LayoutSizes.rowHeight);
		}

		int tabsEnd = rightEdge - UIConstants.DPIAdjust(8);//标签和按钮之间的空档
		if (width > 0 && height > 0 && focused != null && focused.view != null) {
			focused.view.setBounds(inset, inset + this.headerHeight, width - inset * 2, height - this.headerHeight - inset * 2);
		}

		int tabCount = this.tabs.size();
		// Runs once, or twice when the focused tab was dirty and ensureVisible moved the offset,
		// so the second pass clamps the new offset. The first pass clears the dirty flag, so the
		// second pass always ends the loop. With no tabs nothing here runs and the old scroll
		// state stays.
		while (tabCount > 0) {
			int tabX = inset + this.tabWidth + this.padding;
			int availableWidth = tabsEnd - tabX - this.padding;
			// For example, 450 px for 4 tabs gives 112 each. For 6 tabs 75 is below the minimum,
			// so each gets 90, the total is 540, and the strip scrolls by up to 90.
			int step = availableWidth / tabCount;
			boolean overflow = false;
			if (step > maxTabWidth) {
				step = maxTabWidth;
			} else if (step < minTabWidth) {
				overflow = true;
				step = minTabWidth;
			}

			int totalWidth = tabCount * step;
            int flags = this.scrollFlags;
            int offset = this.scrollOffset;
            boolean dirtyState = false;
            if (focused != null && focused != rootEntry) {
                dirtyState = focused.dirty;
                focused.dirty = false;
            }

            // When scrolling, the tab area ends at the visible width, not at the full row of tabs.
            this.contentEnd = tabX + (overflow ? availableWidth : totalWidth) + this.padding;
            int newFlags;
            if (overflow) {
                this.maxScrollOffset = totalWidth - availableWidth;//差值
                // On first overflowing the strip starts at the left, with only the right arrow
                // showing.
                if (flags == 0) {
                    offset = 0;
                    newFlags = 2;
                } else {
                    // After that the kept offset is clamped to 0..maxScrollOffset, and each arrow
                    // is set by whether there is more to see on its side.
                    if (offset <= 0) {
                        offset = 0;
                        flags &= ~1;
                    }

                    if (offset >= this.maxScrollOffset) {
                        newFlags = flags & ~2;
                        offset = this.maxScrollOffset;
                    } else {
                        newFlags = flags | 2;
                    }

                    if (offset > 0) {
                        newFlags |= 1;
                    }
                }
            } else {
                offset = 0;
                newFlags = 0;
            }

            this.scrollFlags = newFlags;
            this.scrollOffset = offset;

            // 这个循环用于将所有标签都放置好, 包括不显示的标签, 即 scrollFlags 不为0时
            for (int index = 0; index < tabCount; ++index) {
                TabItem tab = (TabItem) this.tabs.get(index);
                tab.index = index;
                tab.x = tabX;
                tabX += step;
            }

            this.tabStep = step;

            // 选中的标签需要滚动到可见区域时, 重新布局一次
            if (!dirtyState || newFlags == 0 || !this.ensureVisible(focused)) {
                tabCount = 0;
            }
        }
    }

	/**
	 * forward true draws the left-pointing chevron used at the start of the strip, and false the
	 * right-pointing one. The rounded highlight shows only on hover with no tab pressed, in the
	 * selected colour while the arrow is pressed.
	 */
	private void paintArrow(Graphics graphics, int x, boolean forward) {
		UI2019 ui = UI2019.get(graphics, true);
		if (this.pressedTab == null && (this.scrollDirection & (forward ? 1 : 2)) > 0) {
			ui.rect(x, this.leftInset, this.arrowWidth, this.headerHeight, UIConstants.DPIAdjust(8F), 0,
					(this.scrollDirection & 4) > 0 ? UIConstants.C2019_TOGGLE_SELECTED
							: UIConstants.C2019_PE_TAB_ROLLOVER,
					0F);
		}

		float centerX = (x + this.arrowWidth / 2);
		float centerY = (this.leftInset + this.headerHeight / 2);
		float horizontalOffset = UIConstants.DPIAdjust(forward ? 2F : -2F);
		float verticalOffset = UIConstants.DPIAdjust(5F);
		ui.poly(new float[] { centerX + horizontalOffset, centerY - verticalOffset, centerX - horizontalOffset, centerY,
				centerX + horizontalOffset, centerY + verticalOffset }, Color.gray, UIConstants.DPIAdjust(2F));
	}

	@Override
	public void paintComponent(Graphics graphics) {
		int leftOffset;
		boolean inactive;
		int tabCount;
		Rectangle clip = graphics.getClipBounds();
		int inset = this.leftInset;
		TabItem focusedTab = this.controller.focusedEntry;
		inactive = focusedTab == null || focusedTab == this.controller.rootEntry;

		graphics.setColor(UIConstants.C2019_PE);
		int height = this.headerHeight;
		// With no inset, only the header is filled even if the clip is taller, since the page
		// covers the area below.
		graphics.fillRect(clip.x, clip.y, clip.width, inset <= 0 && clip.height >= height ? height : clip.height);
		if (this.background != null) {
			// The left tabWidth slot shows an image. hitTest treats clicks there as the root
			// entry.
			graphics.drawImage(this.background, inset, inset, this.tabWidth, height, null);
		}
		int xOffset = inset + this.tabWidth;
		int flags = this.scrollFlags;
		
		UI2019 ui = UI2019.get(graphics, true);
		// In this block tabCount and height are reused to hold the clip's left x and width. The
		// clip keeps scrolled tabs from drawing over the arrows.
		if (flags != 0) {
			tabCount = xOffset;
			height = this.contentEnd - xOffset;
			if ((flags & 1) != 0) {
				tabCount += this.arrowWidth;
				height -= this.arrowWidth;
				this.paintArrow(graphics, xOffset, true);
			}

			if ((flags & 2) != 0) {
				height -= this.arrowWidth;
				this.paintArrow(graphics, this.contentEnd - this.arrowWidth, false);
			}
			ui.dispose();

			graphics.clipRect(tabCount, inset, height, this.headerHeight);
		}
		
		ArrayList tabList = this.tabs;
		height = tabList.size();
		int focusedIndex = inactive ? -1 : focusedTab.index;
		int mouseX = -1;
		// A stale focused index past the list end is treated as no focused tab.
		if (focusedIndex >= height) {
			focusedIndex = -1;
		} else if (focusedIndex >= 0) {
			mouseX = focusedTab.x;
		}
		
		// A drag position is used only when the pressed tab is the focused one. It is clamped
		// between the first and last slot so the tab cannot be dragged off the row.
		int dragIndex = this.pressedTab != null ? this.pressedTab.index : -1;
        if (dragIndex != focusedIndex) {
            dragIndex = -1;
        } else if (dragIndex >= 0) {
            mouseX += this.dragOffset;
            tabCount = xOffset + this.padding;
            if (mouseX >= tabCount) {
                int tabEdge = tabCount + (height - 1) * this.tabStep;
                if (mouseX >= tabEdge) {
                    mouseX = tabEdge;
                }
            } else {
                mouseX = tabCount;
            }
        }
		

		// Other tabs slide one step to open a gap at the drop slot. For example, dragging tab 1 to
		// slot 3 shifts tabs 2 and 3 left, and dragging tab 3 to slot 1 shifts tabs 1 and 2 right.
		for (int i = 0; i < height; ++i) {
			TabItem tab = (TabItem) tabList.get(i);
			if (tab != focusedTab) {
				leftOffset = tab.x - this.scrollOffset;
				if (dragIndex >= 0) {
					tabCount = this.dragTargetIndex;
					if (tabCount < dragIndex) {
						if (i < dragIndex && i >= tabCount) {
							leftOffset += this.tabStep;
						}
					} else if (tabCount > dragIndex && i <= tabCount && i > dragIndex) {
						leftOffset -= this.tabStep;
					}
				}

				tab.paint(graphics, leftOffset, inset, this.tabStep, this.headerHeight, this.padding, false, this.context,
						this);
			}
		}

		// 正在被选择的标签单独画一个
		if (!inactive) {
			leftOffset = this.pressedTab == focusedTab ? mouseX : focusedTab.x;
			focusedTab.paint(graphics, leftOffset - this.scrollOffset, inset, this.tabStep, this.headerHeight,
					this.padding, true, this.context, this);
		}
		
		if (flags != 0) {
			graphics.setClip(clip);
		}

		int btnSize = UIConstants.DPIAdjust(32);
		// This x is 12 px left of the new button, the middle of the 24 px gap left beside the
		// settings button in doLayout.
		int baseX = getWidth() - inset - (btnSize * 3) - UIConstants.DPIAdjust(12);
		
		graphics.setColor(Color.LIGHT_GRAY);
		graphics.drawLine(baseX, UIConstants.DPIAdjust(12), baseX, UIConstants.DPIAdjust(26));
		}

	/**
	 * A non-zero mode lays out again first. A negative mode paints the whole panel at once, and
	 * any other mode only queues a repaint of the header strip.
	 */
	public void refresh(int mode) {
		if (mode != 0) {
			this.doLayout();
		}

		if (mode < 0) {
			this.paintImmediately(0, 0, this.getWidth(), this.getHeight());
		} else {
			this.repaint(0, 0, this.getWidth(), this.leftInset + this.headerHeight);
		}
	}

	@Override
	protected void processMouseEvent(MouseEvent event) {
		// 501, 502 and 505 are the AWT ids for mouse pressed, released and exited.
		switch (event.getID()) {
		case 501:
			if (EBeanUtilities.isLeftButton(event)) {
				TabItem hit = this.hitTest(event, 0, 0, 0);
				// hitTest has just updated hoverIndex, so a value above 0 means the press landed
				// on a frame edge and starts a resize-style drag with that code.
				if (this.hoverIndex > 0) {
					this.pressedIndex = this.hoverIndex;
					this.frame.handleDrag(this.pressedIndex, event);
				} else {
					if (hit == null) {
						// A press on a scroll arrow does nothing here. The release and the timer
						// do the scrolling.
						if (this.scrollDirection != 0) {
							break;
						}

						// A double click on empty strip area ends the frame drag and fires the
						// next-tab menu item.
						if (event.getClickCount() == 2) {
							this.frame.handleDrag(-1, event);
							nextTabItem.fire(null, 0, -1);
						} else {
							this.pressedIndex = 0;
							this.frame.handleDrag(-2, event);
						}
					} else {
						TabManager manager = this.controller;
						if (hit == manager.rootEntry) {
							manager.switchTo(null, null);
						} else {
							// Setting pressedTab before switchTo makes onSelectionChanged put off
							// its trailing-component update and dirty flag until release.
							this.pressedTab = hit;
							// switchTo is about to focus the tab whose close button was pressed,
							// so the previously focused entry is remembered first.
							if (hit.closeHovered) {
								if (manager.focusedEntry != hit) {
									manager.lastFocusedEntry = manager.focusedEntry;
								}

								this.dragMode = -1;
							} else {
								this.dragMode = ((byte) (this.tabs.size() > 1 ? 1 : 0));
							}

							this.dragTargetIndex = hit.index;
							this.dragOffset = 0;
							// Stored in unscrolled coordinates so the drag distance stays right if
							// the strip scrolls mid-drag.
							this.dragStartX = event.getX() + this.scrollOffset;
							HomeTabPanel.setLoadDisabled(true);
							manager.switchTo(hit.data, hit);
							HomeTabPanel.setLoadDisabled(false);
						}
					}
				}
			}
			break;
		case 502:
			if (EBeanUtilities.isLeftButton(event)) {
				// Releasing on an arrow steps one whole tab, because actionPerformed gets a null
				// event.
				if (this.scrollDirection != 0) {
					this.actionPerformed(null);
					this.hitTest(event, 0, 0, 0);
					break;
				}

				this.frame.handleDrag(-1, null);
				TabItem pressed = this.pressedTab;
				if (pressed != null) {
					pressed.dirty = true;
					if (this.dragMode > 0) {
						// Removing and re-inserting in the shared list changes the tab order. The
						// relayout below renumbers index and x.
						if (this.dragTargetIndex != pressed.index) {
							this.tabs.add(this.dragTargetIndex, this.tabs.remove(pressed.index));
						}
					} else if (this.dragMode < 0 && pressed.closeHovered) {
						this.controller.closeEntry(pressed.data, pressed, false);
					}

					this.controller.lastFocusedEntry = null;
					this.pressedTab = null;
					this.updateTrailingComponent();
					this.refresh(1);
				}

				this.pressedIndex = -1;
				this.hitTest(event, 0, 0, 0);
			}
			break;
		case 505:
			// The hover is cleared on exit only when no press is in progress.
			if (this.pressedIndex == -1) {
				this.hitTest(null, -1, -1, 0);
			}
			break;
		}
		super.processMouseEvent(event);
	}

	private void startScroll(int direction) {
		this.scrollDirection = direction;
		// The timer runs only during a reorder drag. Hovering an arrow just sets the direction for
		// highlighting.
		if (direction != 0 && this.scrollTimer == null && this.pressedTab != null && this.dragMode > 0) {
			// pressedTab is always set at this point, so the first tick comes after 100 ms and
			// later ticks every 20 ms.
			this.scrollTimer = new Timer(this.pressedTab == null ? 500 : 100, this);
			this.scrollTimer.setDelay(20);
			this.scrollTimer.start();
		}
	}

	private void scrollTo(int relativeX) {
		TabItem pressed = this.pressedTab;
		this.dragOffset = relativeX;
		int target = pressed.index;
		// Rounds half a step away from zero. With step 90 and index 2, +50 gives 95/90 = 1, so
		// slot 3, while -40 gives -85/90 = 0, so slot 2.
		int rounded = relativeX + (relativeX < 0 ? -1 : 1) * this.tabStep / 2;
		target += rounded / this.tabStep;
		if (target < 0) {
			target = 0;
		} else if (target >= this.tabs.size()) {
			target = this.tabs.size() - 1;
		}

		this.dragTargetIndex = target;
		this.refresh(1);
	}

	@Override
	protected void processMouseMotionEvent(MouseEvent event) {
		TabItem pressed = this.pressedTab;
		// 503 is a plain move. Any other motion event here is a drag with a button down.
		if (event.getID() == 503) {
			this.hitTest(event, 0, 0, 0);
		} else if (pressed != null) {
			if (this.dragMode > 0) {
				int mouseX = event.getX();
				int tabsStart = this.tabWidth + this.leftInset;
				// Dragging onto a visible arrow starts auto-scroll that way. Moving off stops it,
				// but the timer stays until actionPerformed sees the mismatch.
				if ((this.scrollFlags & 1) != 0 && mouseX < tabsStart + this.arrowWidth) {
					this.startScroll(1);
				} else if ((this.scrollFlags & 2) != 0 && mouseX >= this.contentEnd - this.arrowWidth) {
					this.startScroll(2);
				} else {
					this.scrollDirection = 0;
				}

				this.scrollTo(mouseX + this.scrollOffset - this.dragStartX);
			} else if (this.dragMode < 0) {
				this.hitTest(event, 0, 0, 0);
			}
		} else if (this.pressedIndex >= 0) {
			this.frame.handleDrag(-1, event);
		}

		super.processMouseMotionEvent(event);
	}

	/**
	 * Works out what is under the pointer and updates hover, cursor and scroll direction on the
	 * way. Mode 1 skips the frame edge test. A mode above 1 returns at once, giving null on a
	 * frame edge and the root entry otherwise.
	 */
	protected TabItem hitTest(MouseEvent event, int mouseX, int mouseY, int mode) {
		if (event != null) {
			mouseX = event.getX();
			mouseY = event.getY();
		}

		int inset = this.leftInset;
        int edge = mode != 1 && this.scrollHost != null ? this.scrollHost
                .hitTestEdge(this, mouseX, mouseY) : -1;
        if (mode > 1) {
            return edge > 0 ? null : this.controller.rootEntry;
        }
        // Edge codes of 64 and above are treated as not on an edge. A changed code resets the
        // cursor, keeping the pressed code while a press lasts.
        if (edge >= 64) {
            edge = -1;
        } else if (this.hoverIndex != edge) {
            this.hoverIndex = edge;
            int cursorType = this.pressedIndex >= 0 ? this.pressedIndex : edge;
            this.setCursor(cursorType > 0 ? Cursor.getPredefinedCursor(cursorType) : null);
        }

        int direction = 0;
        TabItem hit = null;
        if (edge < 0) {
            mouseX -= inset;
            mouseY -= inset;
			if (mouseX >= 0 && mouseY >= 0 && mouseY < this.headerHeight) {
                //控制滚动箭头以及当前选项卡的范围
				int tabsStart = this.tabWidth + inset;
				if ((this.scrollFlags & 1) != 0 && mouseX >= tabsStart && mouseX < tabsStart + this.arrowWidth) {
					direction = 1;
				}
				if ((this.scrollFlags & 2) != 0 && mouseX < this.contentEnd && mouseX >= this.contentEnd - this.arrowWidth) {
					direction = 2;
				}

				// Points left of the tab area hit the root entry. Points on an arrow hit no tab.
				TabItem candidate = this.controller.rootEntry;
				if (mouseX >= tabsStart) {
					candidate = null;
					if (direction != 0) {
						if (event.getID() == 501) {
							direction |= 4;
						}
					} else if (mouseX < this.contentEnd - inset) {
						// This turns the point into an offset in the unscrolled tab row. For
						// example, with step 90, an offset of 200 falls in tab 2.
						mouseX -= tabsStart - this.scrollOffset + this.padding;
						if (mouseX < 0) {
							mouseX = 0;
						}

						int size = this.tabs.size();
						int index = size > 0 ? mouseX / this.tabStep : 0;
						if (index < size) {
							candidate = (TabItem) this.tabs.get(index);
						}
					}
				}

				hit = candidate;
				// A miss inside the header counts as empty strip area, marked by edge 0.
				if (candidate == null) {
					edge = 0;
				}
			}
		}

		boolean changed = direction != this.scrollDirection;

		// The tab the pointer left has its hover and close-hover states cleared.
		if (this.hoverTab != null && hit != this.hoverTab) {
			changed = true;
			this.hoverTab.updateHover(-1, 0, 1, 1);
		}

		if (hit != null && hit != this.controller.rootEntry) {
			// The point is passed to updateHover relative to the hit tab's own slot.
			changed |= hit.updateHover(mouseX % this.tabStep + inset, mouseY, this.tabStep, this.headerHeight)
					|| this.hoverTab == null;
			// The close button never highlights while the application reports itself busy.
			if (hit.closeHovered && this.context.isBusy()) {
				hit.closeHovered = false;
			}
		}

		this.hoverTab = hit;
		this.startScroll(direction);
		if (changed) {
			this.refresh(0);
		}

		// Reports one of two hit states, depending on whether the pointer is over empty strip
		// area.
		this.context.updateHitState(edge == 0 ? 278 : 22);
		return hit;
	}

	@Override
	public void actionPerformed(ActionEvent event) {
		// Clicks on the settings button open the backup settings dialog. Every other call is a
		// scroll step.
		if (event != null && event.getSource() == this.settingsItem) {
			new BackupSettingsDialog(this.context, this.context.getOwnerFrame());
			return;
		}
		if((this.scrollDirection & this.scrollFlags) != 0) {
			// A timer tick scrolls 5 px, and a release on an arrow scrolls one whole tab. The
			// result is clamped to 0..maxScrollOffset.
			int delta = event != null ? 5 : this.tabStep;
			int offset = this.scrollOffset + ((this.scrollDirection & 2) <= 0 ? -delta : delta);
			if (offset < 0) {
                offset = 0;
            } else if (offset > this.maxScrollOffset) {
                offset = this.maxScrollOffset;
            }
			delta = offset - this.scrollOffset;
			if (delta != 0) {
                this.scrollOffset = offset;
                if (this.pressedTab != null) {
                    // During a drag the drag offset moves by the same amount, so the dragged tab
                    // stays under the pointer.
                    this.scrollTo(this.dragOffset + delta);
                } else {
                    this.refresh(1);
                }
            }
		} else {
            // The direction no longer matches a shown arrow, for example once the end is reached,
            // so auto-scroll stops.
            this.scrollDirection = 0;
            this.scrollTimer.stop();
            this.scrollTimer = null;
        }
	}

	/**
	 * Builds a menu item from the menu resource's data for menuId and adds it to the container.
	 * Returns null when the data or the built item is not of the expected type.
	 */
	private EMenuItem createMenuItem(int menuId, int flags, Container container) {
		MenuResource resource = this.context.menuResource;
		Object menuData = resource.getMenuData(menuId, 0);
		if((menuData instanceof MenuItemData)) {
			Object item = ((MenuItemData)menuData).getItem(resource, null, flags | 512, 0);
			if((item instanceof EMenuItem)) {
				EMenuItem menuItem = (EMenuItem) item;
				if(container != null) {
					container.add(menuItem);
				}

				return menuItem;
			}

			return null;
		}

		return null;
	}
}
