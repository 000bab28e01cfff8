/*
 * A docked task pane with a split bar on one edge for resizing, which can be dragged to another
 * side or out to float. doLayout uses the low two bits of side to place the split bar and lays out
 * the title, close button, content panel and navigation buttons around it. Split bar events reach
 * actionPerformed, which draws an XOR resize outline through drawSplitOutline and on release turns
 * the offset into a ratio for host.setRatio. handleMouse follows a drag through dragState,
 * pressPoint, dragTarget and dragBounds, outlining the target in the container, and on release
 * floats or re-docks the pane.
 */
package emo.system;

import emo.ebeans.EBeanUtilities;
import emo.ebeans.ELabel;
import emo.ebeans.EMenuItem;
import emo.ebeans.RUIConstants;
import emo.ebeans.SplitBar;
import emo.ebeans.UIConstants;
import emo.ebeans.data.MenuData;
import emo.ebeans.taskpane.ETPLabel;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

/**
 * 任务窗格.<br>
 *
 */
public class TaskPaneBar extends DockedTaskPanel implements ActionListener
{
	/**
	 * The low two bits place the split bar (0 right, 1 bottom, 2 left, 3 top); bit 0 means sizes
	 * run vertically, bit 1 that growth runs toward negative coordinates.
	 */
	private int side;

	/**
	 * Offset of the drawn resize outline from the split bar; 0 means none is on screen.
	 */
	private int dragOffset;

	/**
	 * x, y, width and height of the last drag outline; null when none.
	 */
	private int[] dragBounds;

	/**
	 * Press x sits in the low 16 bits and y in the high 16: x 30 and y 5 pack to 0x5001E, read
	 * back with (short) and >> 16.
	 */
	private int pressPoint;

	private int dragTarget;

	private EMenuItem backButton, forwardButton, menuButton;

	private SplitBar splitBar;

	/**
	 * -1 after a press before any movement, 1 while dragging, 0 when idle.
	 */
	private byte dragState;
	private ETPLabel loginLabel;
	private ELabel userLabel;
	public Timer timer;
	private ToolbarPanel contentPanel;

	protected TaskPaneBar(NavigationPanel host, JComponent container, int side, int dockSide)
    {
        super(host, container, dockSide);
		this.container = container;
		this.side = side;

		add(splitBar = new SplitBar(16, host.host));
		splitBar.addActionListener(this);
	}

	@Override
	protected void setup()
    {
		if(dockSide < 0)
		{
			int group = host.host.ribbonMode? 1073741824 : 0;
			MenuResource mr = host.host.menuResource;
				titleItem = new EMenuItem(null, null, 8421376, 68682112);
			titleItem.setVisible(false);
			add(titleItem);

			// 任务窗格部分内容面板
			contentPanel = new ToolbarPanel(host, this, selectedIndex);
			add(contentPanel);
			
			if(dockSide == -1)
			{

			}

		}
	}

	@Override
	public String getName()
	{
		return ".TP";
	}

	@Override
	protected void requestShow(int group, Object cmd, int index, int total)
	{
		// Read before the super call, so contentPanel gets the index in place before it.
		int tag = selectedIndex;
		super.requestShow(group, cmd, index, total);

		if(backButton != null && index >= 0)
		{
			// Back is enabled from index 2 and forward below total: index 1 of 3 disables back and
			// enables forward.
			backButton.setEnabled(index > 1);
			forwardButton.setEnabled(index < total);
		}
		if(contentPanel != null)
		{
			contentPanel.selectOrder(tag, (short)group);
		}
	}

	public ToolbarPanel getContentPanel()
	{
		return contentPanel;
	}

	@Override
	public void doLayout()
	{
		boolean tf = host.host.ribbonMode;

		int height = getHeight();
		int width = getWidth();
		int x = 0, y = 0;

		int gap = leftInset;
		SplitBar bar = splitBar;
		int cur = side;
		// The split bar takes tinyGap in ribbon mode, else mediumGap, off the chosen edge, and the
		// area left shrinks to match.
		int subscript = cur & 3;
		int val = tf? tinyGap : mediumGap;
		if(subscript == 1)
		{
			height -= val;
			bar.setBounds(0, height, width, val);
		}
		else if(subscript == 2)
		{
			x = val;
			width -= val;
			bar.setBounds(0, 0, val, height);
		}
		else if(subscript == 3)
		{
			y = val;
			height -= val;
			bar.setBounds(0, 0, width, val);
		}
		else
		{
			width -= val;
			bar.setBounds(width, 0, val, height);
		}
		bar.setControlFlag(cur | 0x10);

		val = tf? pressedTabSize : normalTabSize;
		int border = UIConstants.DPIAdjust(4);
		int top = y + border;
		int tmp = UIConstants.DPIAdjust(16);
		int w = width-tmp-UIConstants.DPIAdjust(2)-UIConstants.DPIAdjust(12)-gap;

		// contentPanel is a leftInset-wide strip below the tab height, and the title starts right
		// of it.
		if(contentPanel != null)
		  contentPanel.setBounds(x, y + val, gap, height - val);

		if(titleItem != null)
		  titleItem.setBounds(x + gap, top, w, val-UIConstants.DPIAdjust(8));

		closeButton.setBounds(x + width-tmp-1, top, tmp, val-UIConstants.DPIAdjust(8));
		y += val;
		if(backButton != null)
		{
			int bx = x + smallGap; val = iconSize;
			backButton.setBounds(bx, y, val, val);
			bx += smallGap + val;
			forwardButton.setBounds(bx, y, val, val);
			bx += smallGap + val;
			menuButton.setBounds(bx, y, val, val);
		}
		if(backButton != null)
          y += gripSize;

        // When navigation buttons exist they take a gripSize row; layoutContent gets the rest.
        layoutContent(x, y, width, height-y);
	}

	@Override
	public void actionPerformed(final ActionEvent e)
	{
		Object v = e.getSource();
		if(v instanceof Timer || v == closeButton)
		{
			super.actionPerformed(e);
			return;
		}
		
		// Split bar events carry 16384 in the low 16 bits; a high half of 501,
		// MouseEvent.MOUSE_PRESSED's value, only resets dragOffset.
		int cmd = e.getID();

		if(v == titleItem)
		{
			if(cmd != 0)
			{
				Vector<Object> items = new Vector<Object>();
				NavigationPanel host = this.host;

				host.findPage(this, selectedIndex, items, 1);

				int cols = 0;
			    MenuData.addComponents(titleItem, MenuData.getComponents(items, null, -1, cols));
			}
			return;
		}

		if(v == loginLabel)
		{
			host.host.getAccountService().toggleLogin(); return;
		}
		
		if((short)cmd == 16384)
		{
			if((cmd >> 16) == 501)
			{
				dragOffset = 0;
				return;
			}

			int log = dragOffset;
			drawSplitOutline(log, true);

			// A bare 16384 with no high bits erases the outline without resizing.
			if(log != 0 && cmd != 16384)
			{
				int z = side;
				// A bar on the left or top grows the pane when it moves toward negative
				// coordinates, hence the sign flip.
				if((z&2) != 0)
				  log = -log;

				int ui = getWidth();
				int total = container.getWidth();
				if((z&1) != 0)
				{
					ui = getHeight();
					total = container.getHeight();
				}

				ui += log;
                float r = 0;

				// Width 200 in a container of 800 with a drag of 40 gives r = 240 / 800 = 0.3;
				// below panelMinHeight r stays 0.
				if(total != 0 && ui >= panelMinHeight)
					r = (float)ui / total;

				host.setRatio(dockSide, z, r);
				splitBar.setControlFlag(z);
				revalidate();
			}
        }
		else if(v == splitBar)
		{
            drawSplitOutline(e.getID(), false);
        }
		else if(cmd == 1001)
		{
            host.showLeft(dockSide<0? -10 : -4095, false);
        }
    }

	public void setLoggedIn(boolean isLogin)
	{
		if(isLogin)
		{
			loginLabel.setText("注销");
			userLabel.setText(host.host.getAccountService().getCurrentUser().getName());
			userLabel.setVisible(true);

			int ww = getWidth();
			userLabel.getPreferredSize();
			int nameWidth = userLabel.getWidth();
			int labelWidth = loginLabel.getWidth();
			// The name sits at the right edge and the login label 3*smallGap left of it, but never
			// left of menuButton: width 300, name 60, label 40 and smallGap 2 put the label at 188
			// and the name at 234.
			int reloginLoc = ww - nameWidth - smallGap*3;
			int menuXLoc = menuButton.getX();

			if((reloginLoc - labelWidth - smallGap*3) < menuXLoc)
				reloginLoc = menuXLoc;
			else
				reloginLoc = reloginLoc - labelWidth - smallGap*3;
			int nameLoc = reloginLoc + labelWidth + smallGap*3;

			EBeanUtilities.setBounds(loginLabel, this, reloginLoc, loginLabel.getY(), 0, 0);
			EBeanUtilities.setBounds(userLabel, this, nameLoc, userLabel.getY(), 0, 0);
			repaint();
		}
		else
		{
			loginLabel.setText("登录");
			userLabel.setText("");
			userLabel.setVisible(false);

			int ww = getWidth();
			userLabel.getPreferredSize();
			int nameWidth = userLabel.getWidth();
			int labelWidth = loginLabel.getWidth();
			int reloginLoc = ww - nameWidth - smallGap*3;
			int menuXLoc = menuButton.getX();


			if((reloginLoc - labelWidth - smallGap*3) < menuXLoc)
				reloginLoc = menuXLoc;
			else
				reloginLoc = reloginLoc - labelWidth - smallGap*3;
			int nameLoc = reloginLoc + labelWidth + smallGap*3;

			EBeanUtilities.setBounds(loginLabel, this, reloginLoc, loginLabel.getY(), 0, 0);
			EBeanUtilities.setBounds(userLabel, this, nameLoc, userLabel.getY(), 0, 0);
		}
	}

	private void drawSplitOutline(int d, boolean both)
    {
		Graphics g = container.getGraphics();
		if(g == null)
		  return;

		boolean tf = host.host.ribbonMode;
		// XOR mode lets a second fill of the same rectangle erase the first.
		g.setXORMode(tf? RUIConstants.TASKPANE_SPLIT_COLOR : Color.white);

		// Here host is the axis bit, 0 for horizontal drags, and it shadows the field.
		int host = side & 1;
		int dx = splitBar.getX()+getX();
		int dy = splitBar.getY()+getY();
		int x = splitBar.getWidth();
		int y = splitBar.getHeight();

		// 清除已画的
		int offset = dragOffset;
		if(offset != 0)
		{
			if(host == 0) // 水平拖放,高度不变
				g.fillRect(dx+offset, dy, x, y);
			else
				g.fillRect(dx, dy+offset, x, y);
		}

		// 重画
		if(both)
		{
		  g.dispose();
		  return;
		}

		int size = d + (host == 0? dx : dy); // 拖动到的绝对坐标
		int v = host == 0? getX() : getY();   // 定位坐标
		int total = host == 0? container.getWidth() : container.getHeight();
		// The new size is capped at half the container and, on horizontal axes, kept above min,
		// the smaller of panelMinHeight and that half.
		int minGap = total >> 1;
		int min = minGap > panelMinHeight? panelMinHeight : minGap;

		if((side & 2) == 0) // 左边或上边控件
		{
			int val = tf? tinyGap : mediumGap;

			offset = size - v + val;
			if(offset > minGap)
				size = v + minGap - val;
			else if((side & 1) == 0 && offset <= min)
				size = v + min - val;
		}
		else
		{
			// For a bar on the right or bottom side the size is measured from the pane's far edge
			// back to the pointer.
			int value = v + (host==0? getWidth() : getHeight())-size;
			if(value > minGap)
				size = v + (host==0? getWidth() : getHeight()) - minGap;
			else if((side & 1) == 0 && value <= min)
				size = v + (host==0? getWidth() : getHeight()) - min;
		}

		// 拖动的偏移量
		dragOffset = size - (host == 0? dx : dy);

		if(!(dragOffset == 0))
		{
			if(host == 0)
				g.fillRect(size, dy, x, y);
			else
				g.fillRect(dx, size, x, y);
		}
		g.dispose();
	}

	@Override
	protected void handleMouse(MouseEvent e, int state)
    {
		// A press only records the point; dragState -1 waits for movement.
		if(state < 0) // start
		{
			dragState = -1;
			pressPoint = (char)e.getX() | (e.getY() << 16);
			return;
        }
		else if(dragState == 0)
		{
			return;
		}

		int width = getWidth();
		int height = getHeight();

        int x = e.getX();
        int y = e.getY();
		if(dragState < 0)
        {
            int mx = x - (short)pressPoint;
            int my = y - (pressPoint >> 16);
            // Moving more than 4 pixels on either axis starts the drag and clears dragTarget.
            if(mx > 4 || mx < -4 || my > 4 || my < -4)
            {
				dragState = 1; dragTarget = -1;
            }
        }
        int cur = side;
		int subscript = cur & 3;
		int px = x + getX();
		int py = y + getY();
		int offset = -1;
		int[] rect = dragBounds;
		if(!(x >= 0 && x <= width && y >= 0 && y <= height))
		{
			int mh = container.getHeight() - py;
			int mw = container.getWidth() - px;
			if(!(px < 0 || mw < 0 || py < 0 || mh < 0))
			{
				// For a pane on side 0, px beyond three quarters of the container targets 2; for
				// other sides, px in the first quarter targets 0. With a container 800 wide, px
				// 700 gives 700 > 3*100, so 2.
				if(subscript == 0)
					offset = px <= (mw << 1)+mw? 0 : 2;
				else
					offset = px * 3 <= mw? 0 : 2;
				// Targeting the current side means floating (-1); a repeated target on a move
				// returns early and leaves the outline as it is.
				if(offset == subscript)
					offset = -1;
				else if(state == 0 && offset == dragTarget)
					return;
			}
		}

		Graphics g = dragState > 0? container.getGraphics() : null;
		if(g != null)
		{
			if(state == 0) UIConstants.systemConfig |= 0x4000;
			g.setXORMode(Color.gray);
			if(rect != null)
			  g.drawRect(rect[0], rect[1], rect[2], rect[3]);
			if(state == 0)
			{
				if(rect == null)
		          rect = dragBounds = new int[4];

				dragTarget = offset;
				int d1 = 0, d2 = 0, w = container.getWidth(), h = container.getHeight();
				if(offset < 0)
				{
					rect[2] = width; rect[3] = height;
					host.getBoundsOffset(selectedIndex, rect);

					w = rect[2]; h = rect[3];
                    // The float outline keeps the press x, capped at the rect width, under the
                    // pointer.
                    d1 = (short)pressPoint;
                    if(d1 >= w)
						d1 = w;
					d1 = px-d1;
                    d2 = py-(pressPoint >> 16);
				}
				else
				{
					if((offset & 1) == 0)
					{
						w = getWidth();
                        if(offset != 0)
						  d1 = container.getWidth()-w;
					}
					else
					{
						// For odd targets the outline height is at most closeOffset, else half the
						// height when above DPIAdjust(4).
						h = h > closeOffset? closeOffset : h>UIConstants.DPIAdjust(4)? h>>1 : h;
                        if(offset != 1)
						  d2 = container.getHeight()-h;
					}
                }
                rect[0] = d1;
                rect[1] = d2;
                rect[2] = w;
                rect[3] = h;

				g.drawRect(d1, d2, w, h);
			}
			g.dispose();
		}

		if(state > 0)
		{
			if(state == 1 && dragState > 0)
			{
				if(offset < 0)
				{
					if(rect != null)
					{
						Point pos = new Point(rect[0], rect[1]);
						SwingUtilities.convertPointToScreen(pos, container);
						host.floatPanel(selectedIndex, pos.x, pos.y, rect[2], rect[3], -1);
						getContentPanel().setSelectedOrder(selectedIndex);
                        getContentPanel().refresh();
						host.revalidate();
                    }
				}
				else
				{
					// Only the low two bits change, so the other bits of side carry over.
					this.side = cur & ~3 | offset;

					if(dockSide < 0)
					{
						host.setRatio(dockSide, offset, 0);
						host.showLeft(-4096, false);
					}
                    else
                    {
                        host.showLeft(selectedIndex, true);
					}
					revalidate();
                }
            }
			// Every release resets the drag fields, whether or not anything was dropped.
			pressPoint = -1;
			dragState = 0;
			dragBounds = null;
        }
    }
    
    public byte getDragState()
    {
        return dragState;
    }
}
