/*
 * A rounded title bar for one navigation pane: it shows the title in a centred label, draws a
 * collapse box and a close cross unless fixed, and turns mouse events into state changes and
 * callbacks. A press marks the pane selected and reports it to the parent through setPresedPanel.
 * A press on the cross arms a close, which is carried out on release through processClosePanel.
 * Left clicks on the title row toggle expanded and either restore the height or call the
 * onCollapsed hook, which subclasses override along with onDragFinished. Mouse enter, release and
 * drags over the title are reported to the NavigationListener, if one is set.
 */
package emo.equ.navigation;

import app.ui.panel.navigation.NavigationMetrics;

import emo.ebeans.EBeanUtilities;
import emo.ebeans.ELabel;
import emo.ebeans.EPanel;
import emo.ebeans.ToolTip;
import emo.ebeans.UI2019;
import emo.ebeans.UIConstants;

import java.awt.AWTEvent;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;

import javax.swing.SwingConstants;

import ui.LayoutMetrics;

public class NavTitlePanel extends EPanel implements ActionListener {

	protected BasePanel parentPanel;

	protected NavigationListener listener;

	protected int titleWidth;

	protected boolean expanded = true;

	protected String title;

	// 面板标题当前高度
	protected int titleHeight;

	/**
	 * Set while the pointer moves within the title row; cleared when it leaves that row or the
	 * panel.
	 */
	protected boolean hovered;

	/**
	 * Set once a release completes an armed close; read through isClosed.
	 */
	protected boolean closed;

	/**
	 * 标题名称
	 */
	protected ELabel titleLabel;

	/**
	 * 当前标题所在位置
	 */
	protected int index;

	/**
	 * pressed is set on mouse enter; selected is set on press and cleared by clearSelected;
	 * closeArmed is set when a press, an enter or a move lands on the close area.
	 */
	protected boolean pressed;
	protected boolean selected;
	protected boolean closeArmed;

	private boolean dragging;
	/**
	 * When true, the pane cannot be collapsed, closed or dragged, and paint omits the box and the
	 * cross.
	 */
	protected boolean fixed;

	/**
	 * Mouse and motion events are enabled so processMouseEvent and processMouseMotionEvent receive
	 * them without any listener; the height starts at the full title height.
	 */
	public NavTitlePanel(BasePanel parentPanel, String title, int index) {
		setOpaque(true);
		enableEvents(AWTEvent.MOUSE_EVENT_MASK | AWTEvent.MOUSE_MOTION_EVENT_MASK);
		this.parentPanel = parentPanel;
		this.title = title;
		titleHeight = LayoutMetrics.titleHeight;
		this.index = index;
		titleLabel = new ELabel(title);
		titleLabel.setHorizontalAlignment(SwingConstants.CENTER);
		add(titleLabel);
	}

	@Override
	public void paint(Graphics g) {
		super.paint(g);

		// The clip and colour are saved here and put back at the end, so this drawing does not
		// affect later painting.
		Shape shape = g.getClip();
		int w = getWidth();
		setBackground(UIConstants.C2019_PANEL);
		Color color = g.getColor();
		if (!fixed) {

			// Horizontal stroke of the collapse box, centred vertically at boxY + boxHalf and
			// inset 2 pixels from each side.
			g.drawLine(NavigationMetrics.boxX + 2, NavigationMetrics.boxY + NavigationMetrics.boxHalf, NavigationMetrics.boxX + NavigationMetrics.boxSize - 2, NavigationMetrics.boxY + NavigationMetrics.boxHalf);// "-"

			if (expanded) {
				g.drawLine(NavigationMetrics.boxY + NavigationMetrics.boxHalf, NavigationMetrics.boxY + 2, NavigationMetrics.boxY + NavigationMetrics.boxHalf, NavigationMetrics.boxY + NavigationMetrics.boxSize - 2);// "|"
			}
			// " X"
			Graphics2D g2d = (Graphics2D)g;
			// Antialiasing and a 1.3-pixel stroke apply only to the cross; the earlier hints and
			// stroke are restored right after, so the box outline below uses the original
			// settings.
			RenderingHints hints = g2d.getRenderingHints();
			g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			Stroke s = g2d.getStroke();
			
			g2d.setStroke(new BasicStroke(1.3f));
			// The cross lies between closeInner and closeOuter pixels in from the right edge and
			// down from the top; for example, with width 200, closeOuter 14 and closeInner 6, this
			// diagonal runs from (186, 6) to (194, 14).
			g2d.drawLine(w - NavigationMetrics.closeOuter, NavigationMetrics.closeInner, w - NavigationMetrics.closeInner, NavigationMetrics.closeOuter);
			g2d.drawLine(w - NavigationMetrics.closeOuter, NavigationMetrics.closeOuter, w - NavigationMetrics.closeInner, NavigationMetrics.closeInner);
			
			g2d.setStroke(s);
			g2d.setRenderingHints(hints);

			g.drawRect(NavigationMetrics.boxX, NavigationMetrics.boxY, NavigationMetrics.boxSize, NavigationMetrics.boxSize);// "口"
		}
		g.setColor(color);
		g.setClip(shape);
	}

	@Override
	public void doLayout() {
		super.doLayout();
		// 只排布传入的titleLabel
		int aw = getWidth() - NavigationMetrics.labelX - NavigationMetrics.closeSize - NavigationMetrics.boxHalf * 3;
		titleLabel.setBounds(NavigationMetrics.labelX, 0, aw, LayoutMetrics.lineHeight);
	}


	@Override
	protected void processMouseEvent(MouseEvent e) {
		// super runs first, so any registered mouse listeners still get the event before this
		// panel's own handling.
		super.processMouseEvent(e);
		int id = e.getID();
		if (id == MouseEvent.MOUSE_PRESSED) {
			if (parentPanel != null) {
				selected = true;// 选中标识
				// The parent is told about the press even for fixed panes, so fixed panes can
				// still be selected.
				parentPanel.setPresedPanel(this);
				// Fixed panes stop here: no dragging and no close arming.
				if (fixed) return;
				if (isOverTitle(e)) {
					dragging = true;
					repaint();
				}
				// 检查是否点击到 X 上
				if (isOverCloseButton(e)) {
					// 按下了X，再判断是释放时是否在X上
					closeArmed = true;
				}
			}
		} else if (id == MouseEvent.MOUSE_CLICKED) {
			if (EBeanUtilities.isLeftButton(e)) {
				if (fixed) return;
				// 点击标题栏，缩放
				if (isOverTitle(e)) {
					// Only clicks in the title row flip the state; other clicks keep it but still
					// run the branch below.
					expanded ^= true;
				}
				if (expanded) {
					// 展开
					titleHeight = LayoutMetrics.titleHeight;
				} else {
					// Subclass hook; the base does nothing, so titleHeight keeps its last value
					// unless an override changes it.
					onCollapsed();
				}
			}
		} else if (id == MouseEvent.MOUSE_ENTERED) {
			// Ignored when detached (parent null, as after release) or while the parent reports
			// manage status.
			if (parentPanel == null || parentPanel.getManageStatus())
				return;
			if (listener != null) {
				listener.onGrabbed(this);
			}
			pressed = true;
			// Entering right over the cross arms it at once, so a release there closes the pane.
			if (isOverCloseButton(e) && !fixed) {
				hovered = true;
				closeArmed = true;
			}
			repaint();
		} else if (id == MouseEvent.MOUSE_RELEASED) {
			// 点击
			if (listener != null)
				listener.onReleased();
			if (dragging)
				dragging = false;

			// Closing happens only on release and only while closeArmed is still set; leaving the
			// panel clears it, so moving off before release cancels the close.
			if (closeArmed && !fixed) {
				// 在x按钮上松鼠标才关闭该页面
				closed = true;
				if (parentPanel != null)
					parentPanel.processClosePanel();
			}
		} else if (id == MouseEvent.MOUSE_EXITED) {
			pressed = false;
			hovered = false;
			closeArmed = false;
			dragging = false;
			// This is the same null-text startTip call the move handler makes when the pointer is
			// no longer on the cross.
			ToolTip.startTip(this, null, -1, 0, 0);
			repaint();
		}

	}

	protected void setSelected(boolean select) {
		this.selected = select;
	}

	@Override
	protected void processMouseMotionEvent(MouseEvent e) {
		super.processMouseMotionEvent(e);
		int id = e.getID();
		// Hover and close arming follow the pointer. The close tooltip starts only for non-fixed
		// panes, but closeArmed is set either way, and release checks fixed before closing.
		if (id == MouseEvent.MOUSE_MOVED) {
			if (isOverTitle(e)) {
				hovered = true;
				// 检测 X
				if (isOverCloseButton(e)) {
					closeArmed = true;
					if (!fixed)
					ToolTip.startTip(this, "关闭", -1, e.getPoint().x, e.getPoint().y);
				} else {
					closeArmed = false;
					ToolTip.startTip(this, null, -1, 0, 0);
				}
			} else {
				hovered = false;
			}
			repaint();
		} else if (id == MouseEvent.MOUSE_DRAGGED) {
			// Each drag event inside the title row reports the pane through onDropped and then
			// runs the onDragFinished hook; drags below the row are ignored.
			if (isOverTitle(e)) {
				if (listener != null) {
					listener.onDropped(this);
				}
				onDragFinished();
			}
		}
	}

	/**
	 * 是否在标题栏上
	 */
	protected boolean isOverTitle(MouseEvent e) {
		Point p = e.getPoint();
		// The title row is y in (0, LayoutMetrics.titleHeight], so y = 0 does not count; it uses
		// the shared height, not this pane's titleHeight field.
		if (p.y > 0 && p.y <= LayoutMetrics.titleHeight)
			return true;
		return false;
	}

	/**
	 * 检查是否点击 X
	 */
	protected boolean isOverCloseButton(MouseEvent e) {
		int w = getWidth();
		Point p = e.getPoint();
		// The close area is the closeSize square at the top-right corner; for example, w 200 and
		// closeSize 16 accept x from 185 to 199 and y from 0 to 15.
		if (p.x > w - NavigationMetrics.closeSize && p.x < w && p.y >= 0 && p.y < NavigationMetrics.closeSize)
			return true;
		return false;
	}

	public void setListener(NavigationListener listener) {
		this.listener = listener;
	}

	public void clearListener() {
		this.listener = null;
	}

	/**
	 * Detaches the pane: removes the label, stops motion events, nulls the parent so later presses
	 * and enters do nothing, and resets to expanded. The listener is kept until clearListener.
	 */
	public void release() {
		remove(titleLabel);
		disableEvents(AWTEvent.MOUSE_MOTION_EVENT_MASK);
		parentPanel = null;
		expanded = true;
	}

	public void clearSelected() {
		this.selected = false;
		repaint();
	}

	/**
	 * Uses the tracked titleHeight rather than the component's own height.
	 */
	protected Dimension getPanelSize() {
		return new Dimension(getWidth(), titleHeight);
	}

	// 该标题所包含的面板是否已经关闭
	public boolean isClosed() {
		return closed;
	}

	public int getIndex() {
		return index;
	}

	@Override
	public void actionPerformed(ActionEvent e) {

	}

	/**
	 * Hook run after a left click leaves the pane collapsed; empty here.
	 */
	protected void onCollapsed() {
	};

	/**
	 * Hook run after each drag event inside the title row; empty here.
	 */
	protected void onDragFinished() {
	};

	@Override
	protected void paintChildren(Graphics g) {
		int w = getWidth();
		Color c = g.getColor();
		Font font = g.getFont();
		UI2019 ui = UI2019.get(g, true);
		// The panel colour is painted over the bar height before the children, and the border
		// colour over the full size after them, so the label sits between the two.
		ui.rect(0, 0, w, LayoutMetrics.barHeight, UIConstants.DPIAdjust(8), 0, UIConstants.C2019_PANEL, 0);

		if(pressed && hovered && dragging) {
		}
		// The colour and font saved before the UI2019 call are put back before the children paint.
		g.setColor(c);
		g.setFont(font);
		super.paintChildren(g);
		
		ui.rect(0, 0, getWidth(), getHeight(), UIConstants.DPIAdjust(8), 0, UIConstants.C2019_BUTTON_NORMAL_BORDER, UIConstants.DPIAdjust(1));
	}

	/**
	 * Only sets the flag; it neither changes titleHeight nor repaints.
	 */
	public void setExpanded(boolean expanded) {
		this.expanded = expanded;
	}

}
