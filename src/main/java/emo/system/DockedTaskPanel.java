/*
 * Shows one task page at a time beside a NavigationPanel, painting a title strip, a left band and,
 * when the page is too tall, up and down scroll arrows. requestShow records a pending index, and
 * run, called at once or through invokeLater, fetches that page from host.findPage and swaps it
 * into an inner holder. Subclasses call layoutContent to place the page and work out the scroll
 * state that painting and mouse handling read. Hovering an arrow drives a Swing Timer, and
 * presses, releases and drags go to the abstract handleMouse.
 */
package emo.system;

import emo.ebeans.EBeanUtilities;
import emo.ebeans.EMenuItem;
import emo.ebeans.EShortcut;
import emo.ebeans.PaintGraphics;
import emo.ebeans.RUIConstants;
import emo.ebeans.UIConstants;
import emo.ebeans.taskpane.ITaskPanel;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

public abstract class DockedTaskPanel extends JPanel implements ActionListener, Runnable {

	/**
	 * Short page index; requestShow compares it to skip re-showing the page already up.
	 */
	public int selectedIndex; //当前选中排序值

	public ITaskPanel currentPanel;//当前显示的panel

	protected NavigationPanel host;//本体
	protected JComponent container; //工具窗口容器

	protected JComponent content;//当前显示的组件
	protected EMenuItem titleItem; //标题栏目
	protected EMenuItem closeButton; //关闭按钮
	protected String titleText;
	protected String titleDisplay;
	protected int hoverCursor;
	protected int dockSide;

	private JPanel contentHolder; //内容容器

	//缓存布局需要的参数
	private int originX; //起始X
	private int panelWidth;//计算时候的缓存参数
	/**
	 * For example a hovered arrow at y 120 is (120 << 16) | 1; zero means the arrow is hidden.
	 */
	private int upArrowInfo, downArrowInfo; //滚动箭头：高16位为y，低16位为鼠标悬停标志

	/**
	 * Pixels the page is pushed up; layoutContent places the page at y = -scrollOffset.
	 */
	private int scrollOffset;
	private Timer scrollTimer;
	/**
	 * Arrow value that started the timer; when it equals upArrowInfo the timer scrolls up,
	 * otherwise down.
	 */
	private int scrollTimerTarget;
	private int mouseState;//位1：标题左侧区域，位2：按下中，位4：左键按下

	private boolean needsFocus;
	private int pendingIndex;//请求的排序值

	static int normalTabSize = UIConstants.DPIAdjust(24),
	pressedTabSize = UIConstants.DPIAdjust(34),
	gripSize = UIConstants.DPIAdjust(21),//分割条
	iconSize = UIConstants.DPIAdjust(20),
	smallGap = UIConstants.DPIAdjust(5),
	panelOffset = UIConstants.DPIAdjust(60),
	panelMinHeight = UIConstants.DPIAdjust(307),
	mediumGap = UIConstants.DPIAdjust(8),
	tinyGap = UIConstants.DPIAdjust(4),
	arrowSize = UIConstants.DPIAdjust(10),
	borderWidth = UIConstants.DPIAdjust(2),
	closeOffset = UIConstants.DPIAdjust(50),
	leftInset = UIConstants.DPIAdjust(40);

	protected DockedTaskPanel(NavigationPanel np, JComponent c, int dockSide) {
		super(null);
		host = np;
		this.dockSide = dockSide;
		container = c;

		int oper = dockSide < 0 ? 4194432 : 5243008;
		if(np.host.flatStyle)
			oper |= 0x40000000;
		closeButton = EMenuItem.create(null, np.host.menuResource.getIcon(49), "关闭", 0, 32768, oper);
		closeButton.addActionListener(this);
		add(closeButton);
		// Runs before contentHolder is created, so an override still sees that field as null.
		setup();
		contentHolder = new JPanel(null);
		contentHolder.setOpaque(false);
		add(contentHolder);
		setFocusCycleRoot(true);
		enableEvents(AWTEvent.MOUSE_EVENT_MASK | AWTEvent.MOUSE_MOTION_EVENT_MASK);
		if(c != null) c.add(this);
	}

	protected void setup() {

	}

	/**
	 * 显示指定排序值对应的面板
	 *
	 * @param index 排序值(取低16位)；<0时重新显示上次选中的；大于Short.MAX_VALUE时延后到事件线程执行
	 * @param focusMode 为本面板时，显示后转移焦点
	 */
	protected void requestShow(int index, Object focusMode, int offset, int padAfter) {
		// The cast keeps the low 16 bits: a deferred 0x10003 still selects page 3, and -1 stays
		// -1.
		int selectValue = (short)index;
		// Re-asking for the shown page stores -1, so run skips the swap but still handles focus.
		if(content != null && selectedIndex == selectValue) //选中当前的，则不再切换
			selectValue = -1;
		else  if(index < 0) {//没有选中何者，显示上次选中的
			clearPanel(0);
			selectValue = selectedIndex;
		}
		else
			selectedIndex = selectValue;
		pendingIndex = selectValue;
		needsFocus = (focusMode == this);
		if(index <= Short.MAX_VALUE)
			run();
		else
			SwingUtilities.invokeLater(this);
	}

	//切换显示
	public void run() {
		if(container == null) return;
		int so = pendingIndex;

		if(so >= 0) {
			pendingIndex = -1;
			// findPage may return an ITaskPanel, whose component is shown, or a plain JComponent;
			// anything else keeps the current page.
			Object ret = host.findPage(this, so, null, -1);
			ITaskPanel p = null;
			JComponent c = null;
			if(ret instanceof ITaskPanel) {
				p = (ITaskPanel)ret;
				c = p.getComponent();
			}
			else if(ret instanceof JComponent) {
				c = (JComponent)ret;
			}
			if(c != null && c != content) {
				// The old page is removed and told willBeRemoved before the new one is added;
				// hasBeenAdded follows the add, and scrolling restarts at the top.
				clearPanel(0);
				selectedIndex = so;
				currentPanel = p;
				c.setOpaque(false);
				scrollOffset = 0;
				contentHolder.add(c);
				content = c;
				if(p != null) p.hasBeenAdded();
				revalidate();
				repaint();
			}
			if(titleItem != null) {
				titleItem.setText(titleDisplay);
				titleItem.setFont(UIConstants.FONT);

			}
		}
		// Validates so the focus target has bounds; focus moves on from the title item or the
		// panel unless host.dispatch returns that same component, in which case
		// EShortcut.checkObject runs instead.
		if(needsFocus) {
			needsFocus = false;
			validate();
			Component transf = titleItem != null ? titleItem : this;
			if(host.dispatch(-1, -47, this) != transf)
				transf.transferFocus();
			else
				EShortcut.checkObject(this, 43, null);
		}
	}

	/**
	 * Caches originX and panelWidth for painting and hover tests, then places the page inset by
	 * leftInset, ph tall and shifted up by scrollOffset.
	 */
	protected final void layoutContent(int originX, int y, int width, int height) {
		this.originX = originX;
		this.panelWidth = width - leftInset;

		ITaskPanel p = currentPanel;
		JComponent c = content;
		if(c == null) return;
		// ph is the height the page needs: getMinHeight for an ITaskPanel, else an explicitly set
		// minimum size, else 0.
		int ph = 0;
		if(p != null)
			ph = p.getMinHeight(width);
		else if(content.isMinimumSizeSet())
			ph = content.getMinimumSize().height;

		// With arrowSize 10, height 200 and ph 300: at offset 0 only the down arrow shows, at
		// y+190; at offset 150 the up arrow takes 10, leaving 190, so the offset clamps to 110 and
		// the down arrow disappears.
		if(height < ph) {
			if(scrollOffset <= 0) {
				upArrowInfo = 0;
				scrollOffset = 0;
			}
			else {
				upArrowInfo = (y << 16) | (short)upArrowInfo;
				y += arrowSize;
				height -= arrowSize;
			}
			if(scrollOffset > 0 && height >= ph - scrollOffset)
				scrollOffset = ph - height;
			if(height >= ph - scrollOffset) {
				downArrowInfo = 0;
			}
			else {
				height -= arrowSize;
				downArrowInfo = ((y + (height < 0 ? 0 : height)) << 16) | (short)downArrowInfo;
			}
			//try to stop timer
			if(scrollTimer != null && ((upArrowInfo == 0 && scrollTimerTarget != downArrowInfo)
					|| (downArrowInfo == 0 && scrollTimerTarget != upArrowInfo))) {
				scrollTimer.stop();
				scrollTimer = null;
				scrollTimerTarget = 0;
			}
		}
		else {
			scrollOffset = 0;
			upArrowInfo = 0;
			downArrowInfo = 0;
			ph = height;
		}
		contentHolder.setBounds(originX, y, width, height);
		// fix is nonzero when the page answers checkInfo(16388) and its width or height is about
		// to change; checkInfo(16388, p) then follows setBounds.
		int fix = (p != null && p.checkInfo(16388, null) != null) ? ( width - c.getWidth() ) | (ph - c.getHeight()) : 0;
		c.setBounds(leftInset, -scrollOffset, width - leftInset, ph);
		if(fix != 0) p.checkInfo(16388, p);
	}

	/**
	 * Mode 0 only drops the page; above 0 the panel also leaves its container and container
	 * becomes null, after which run, painting and F10 handling do nothing.
	 */
	protected void clearPanel(int mode) {
		ITaskPanel p = currentPanel;
		if(p != null || content != null) {
			contentHolder.removeAll();
			if(p != null) p.willBeRemoved();
			currentPanel = null;
			content = null;
		}
		if(mode > 0 && container != null) {
			container.remove(this);
			EBeanUtilities.clearComponent(this);

			if(dockSide <= 0) container.revalidate();
			container = null;
		}
	}

	protected boolean processKeyBinding(KeyStroke ks, KeyEvent e, int condition, boolean pressed) {
		// Only F10, while attached and OS is 0, is reported as handled; superclass bindings are
		// never consulted.
		if(container != null && UIConstants.OS == 0 && ks.getKeyCode() == KeyEvent.VK_F10)
			return true;
		return false;
	}

	/**
	 * Paints in layers: title strip, title text when no title item shows, grip band for dockSide
	 * -1, white body, left band with two lines, arrows, and a border when dockSide is above 0.
	 */
	protected void paintComponent(Graphics g) {
		if(container == null) {
			return;
		}
		boolean ltl = host.host.flatStyle;
		int rightInset = panelWidth;
		int oriXDeeper = originX + leftInset;
		int oriXDeeper1 = oriXDeeper - UIConstants.DPIAdjust(2);
		int rightInset1 = rightInset + UIConstants.DPIAdjust(2);
		int norTabheight = ltl ? pressedTabSize : normalTabSize;
		g.setColor(PaintGraphics.tabBack);
		g.fillRect(oriXDeeper1, 0, dockSide == 1 ? rightInset1 + UIConstants.DPIAdjust(2) : rightInset1, norTabheight);
		if(titleItem == null || !titleItem.isVisible()) {
			g.setColor(UIConstants.OBJECT_FONTCOLOR);
			EBeanUtilities.getTextWidth(titleDisplay, UIConstants.FONT, rightInset1 - UIConstants.DPIAdjust(28), 0);
			EBeanUtilities.paintText(g, null, oriXDeeper1 + (UIConstants.DPIAdjust(16)), ltl ? UIConstants.DPIAdjust(9) : UIConstants.DPIAdjust(6), UIConstants.FONT, 0);
		}
		if(dockSide == -1) {
			g.setColor(ltl ? PaintGraphics.tabBack : UIConstants.TOOLBAR_GRADIENT_COLOR_2);
			g.fillRect(oriXDeeper1, norTabheight, rightInset1, gripSize);
		}
		int deltaNor = 0;
		if(oriXDeeper1 == 0 && dockSide <= 0) deltaNor = ltl ? tinyGap : mediumGap;
		g.setColor(Color.white);
		if(dockSide > 0) {
			g.fillRect(oriXDeeper1, norTabheight, rightInset1 + originX, getHeight());
		}
		else {
			g.fillRect(oriXDeeper1, norTabheight, rightInset1, getHeight());
		}
		g.setColor(UIConstants.C2022_TASKPANE_NORMAL);
		g.fillRect(oriXDeeper1 - leftInset, 0, leftInset, getHeight());

		int lineCaptionStartX = oriXDeeper1 - leftInset + UIConstants.DPIAdjust(14);
		int lineCaptionY = UIConstants.DPIAdjust(13), lineCaptionStartLen = UIConstants.DPIAdjust(5);
		g.setColor(Color.LIGHT_GRAY);
		g.drawLine(lineCaptionStartX, lineCaptionY, oriXDeeper1-lineCaptionStartLen, lineCaptionY);
		g.drawLine(lineCaptionStartX, lineCaptionY+UIConstants.DPIAdjust(4), oriXDeeper1-lineCaptionStartLen, lineCaptionY+UIConstants.DPIAdjust(4));

		for(int i = 0; i < 2; i++) {
			int arrowInfo = i == 0 ? upArrowInfo : downArrowInfo;
			if(arrowInfo == 0) continue;
			int yDeeper = i == 0 ? arrowInfo >> 16 : arrowInfo >> 16;
			if(ltl) {
				g.setColor((short)arrowInfo != 0 ? PaintGraphics.rolloverColor : Color.white);
				g.fillRect(oriXDeeper1 + 1, yDeeper + 1, rightInset1 - 1, arrowSize - 1);
				g.setColor(PaintGraphics.selectedColor);
				g.drawRect(oriXDeeper1, yDeeper, rightInset1 - 1, arrowSize - 1);
				g.setColor(RUIConstants.SS_SCROLL_ARROW_COLOR);
			}
			else {
				g.setColor((short)arrowInfo != 0 ? UIConstants.MENU_ROLLOVER_GRADIENT_COLOR_2 : UIConstants.OBJECT_BACKCOLOR);
				g.fillRect(oriXDeeper1 + 1, yDeeper + 1, rightInset1 - 1, arrowSize - 1);
				g.setColor((short)arrowInfo != 0 ? UIConstants.MENU_BORDER_COLOR : UIConstants.DISABLED_TEXT_COLOR);
				g.drawRect(oriXDeeper1, yDeeper, rightInset1 - 1, arrowSize - 1);
				g.setColor(Color.black);
			}
			EBeanUtilities.drawArrow(g, yDeeper + UIConstants.DPIAdjust(3), oriXDeeper1 + (rightInset1 >> 1), UIConstants.DPIAdjust(4), arrowInfo == upArrowInfo ? 1 : 0, null);
		}
		if(dockSide > 0) {
			g.setColor(ltl ? RUIConstants.STANDARD_LINE_COLOR : UIConstants.TOOLBAR_FLOAT_OUTER_BORDER_COLOR);
			g.drawRect(0, 0, getWidth() - 1, getHeight() - 1);
			if(!ltl) {
				g.drawRect(1, 1, getWidth() - UIConstants.DPIAdjust(3), getHeight() - UIConstants.DPIAdjust(3));
				g.setColor(UIConstants.TOOLBAR_FLOAT_INNER_BORDER_COLOR);
				g.drawRect(UIConstants.DPIAdjust(2), UIConstants.DPIAdjust(2), getWidth() - UIConstants.DPIAdjust(5), getHeight() - UIConstants.DPIAdjust(5));
			}
		}
	}

	public void actionPerformed(ActionEvent e) {
		Object source = e.getSource();
		if(source == scrollTimer) {
			// Each tick moves 4 pixels and layoutContent clamps the result. Going up from 8 with
			// arrowSize 10 gives -4, which is reset to 0; going down from 0 jumps to 14, since the
			// up arrow that now appears takes arrowSize of room.
			int oldScrollOffset = scrollOffset;
			if(scrollTimerTarget == upArrowInfo) {
				if(oldScrollOffset <= arrowSize) oldScrollOffset = 0;
				scrollOffset = oldScrollOffset - 4;
			}
			else {
				if(oldScrollOffset == 0) oldScrollOffset = arrowSize;
				scrollOffset = oldScrollOffset + 4;
			}
			revalidate();
			repaint();
		}
		else  if(source == closeButton) {
			// A negative dockSide calls showLeft(-1); other sides pass selectedIndex with the bits
			// 0xffff8000 set.
			if(dockSide < 0)
				host.showLeft(-1, false);
			else
				host.showLeft(0xffff8000 | selectedIndex, false);
		}
	}

	protected void processMouseEvent(MouseEvent e) {
		if(!isEnabled()) return;
		int id = e.getID();
		int modifier = e.getModifiersEx();
		if(id == MouseEvent.MOUSE_PRESSED) {
			// While a left press is active, presses with any other button state are ignored; bit 4
			// marks the left press.
			if(modifier != KeyEvent.BUTTON1_DOWN_MASK && (mouseState & 4) != 0) return;
			if((modifier & KeyEvent.BUTTON1_DOWN_MASK) != 0) mouseState |= 4;
			int y = e.getY();
			int norTabheight = host.host.flatStyle ? pressedTabSize : normalTabSize;

			// A hit-test cursor wins; otherwise only header presses count, and the header includes
			// the grip band for negative dockSide and dockSide 1.
			if(hoverCursor > 0) {
				handleMouse(e, -1);
			}
			else if(y < (dockSide >= 0 && dockSide != 1 ? norTabheight : norTabheight + gripSize)) {
				if(dockSide < 0 && EBeanUtilities.isPopupTrigger(e)) {
					EShortcut.checkObject(this, 7, e);
				}
				else if((modifier & KeyEvent.BUTTON1_DOWN_MASK) != 0) {
					updateMouseState(e, 1);
					handleMouse(e, -1);
				}
			}
			EShortcut.registerDraggingCompnent(this);
		}
		else if(id == MouseEvent.MOUSE_RELEASED) {
			// Handled only when a left press began here and the left button is now up.
			if((mouseState & 4) == 0 || (modifier & KeyEvent.BUTTON1_DOWN_MASK) != 0) return;
			mouseState &= ~4;

			EShortcut.registerDraggingCompnent(null);
			int clickCount = e.getClickCount();//==0 means touched
			// A count of 0 means a touch; it becomes 1 unless the touch is at (0,0), so
			// handleMouse gets 2 only for a touch at the origin and 1 otherwise.
			if(clickCount == 0 && (e.getX() != 0 || e.getY() != 0)) clickCount = 1;
			updateMouseState(e, clickCount);
			UIConstants.systemConfig &= ~0x4000;
			handleMouse(e, clickCount == 0 ? 2 : 1);
		}
		else if(id == MouseEvent.MOUSE_EXITED || id == MouseEvent.MOUSE_ENTERED) {
			processMouseMotionEvent(e);
		}
		super.processMouseEvent(e);
	}

	/**
	 * Drags reach handleMouse with 0 only during a left press; plain moves update arrow hover and
	 * the timer, which is skipped while EMenuItem.menuFlag has a bit of 0x180 set.
	 */
	protected void processMouseMotionEvent(MouseEvent e) {
		int id = e.getID();
		if(id == MouseEvent.MOUSE_DRAGGED) {
			if((mouseState & 4) != 0) handleMouse(e, 0);
		}
		else if(e.getModifiers() == 0) {
			if((upArrowInfo | downArrowInfo) != 0 && (EMenuItem.menuFlag & 0x180) == 0) {
				{
					for(int i = 0; i < 2; i++) {
						int arrowInfo = i == 0 ? upArrowInfo : downArrowInfo;
						if(arrowInfo == 0) continue;
						int x = e.getX(), y = e.getY();
						int yDeeper = i == 0 ? arrowInfo >> 16 : arrowInfo >> 16;
						int rollover = x >= originX + leftInset && y >= yDeeper && x < originX + panelWidth && y < yDeeper + arrowSize ? 1 : 0;

						if((short)arrowInfo != rollover) {
							arrowInfo = (yDeeper << 16) | rollover;
							if(i == 0)
								upArrowInfo = arrowInfo;
							else
								downArrowInfo = arrowInfo;
							repaint(originX + leftInset, yDeeper, originX+panelWidth, arrowSize);
							if(rollover != 0) {
								if(scrollTimer == null) {
									// The constructor sets the initial delay to 500 ms and
									// setDelay changes only the repeat delay, so scrolling starts
									// after 500 ms and then steps every 20 ms.
									scrollTimer = new Timer(500, this);
									scrollTimer.setDelay(20);
								}
								else {
									scrollTimer.stop();
								}
								scrollTimer.start();
								scrollTimerTarget = arrowInfo;
							}
							else if(scrollTimer != null) {
								scrollTimer.stop();
								scrollTimer = null;
								scrollTimerTarget = 0;
							}
						}
					}
				}
			}
			updateMouseState(e, 1);

		}
	}

	protected int hitTest(int x, int y) { //0 is none，<0 is loc,>0 is cursor
		return 0;
	}

	/**
	 * Bit 1 marks a pointer in the title strip left of the page with no hit cursor; bit 2 lasts
	 * from press to release; the cursor is changed only when something changed.
	 */
	private void updateMouseState(MouseEvent e, int clickCount) {
		final int orgCursor = hoverCursor;
		final int orgState = mouseState;
		int state = mouseState & ~1;
		int id = e.getID();
		int x = e.getX();
		int y = e.getY();
		if(id == MouseEvent.MOUSE_EXITED) {
			hoverCursor = 0;
		}
		else if(clickCount != 0) {
			hoverCursor = hitTest(x, y);
			if(hoverCursor == 0 && y < (host.host.flatStyle ? pressedTabSize : normalTabSize) && x < originX + leftInset - UIConstants.DPIAdjust(2))
				state |= 1;
		}
		if(id == MouseEvent.MOUSE_PRESSED) {
			mouseState = state | 2;
			if((state & 2) == 0) EBeanUtilities.setCursor(this, getCursor(), 3);
		}
		else {
			mouseState = state & ~2;
			if((state & 2) != 0) //如果为按下处理中,不更新
				EBeanUtilities.setCursor(this, null, 11);
			else if(orgCursor != hoverCursor || orgState != mouseState) {
				setCursor(hoverCursor > 0 || (state & 1) != 0 ? getCursor() : null);
			}
		}
	}

	public Cursor getCursor() {
		if(hoverCursor > 0)
			return Cursor.getPredefinedCursor(hoverCursor);
		else if((mouseState & 3) != 0)
			return Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR);
		else
			return super.getCursor();
	}

	/**
	 * clickCount is -1 for a press, 0 for a drag, 1 for a release and 2 for a touch release at
	 * (0,0).
	 */
	protected abstract void handleMouse(MouseEvent e, int clickCount);


}
