/*
 * Draws a zoom control made of a percentage item, a minus item, a track with a thumb, and a plus
 * item, laid out left to right by doLayout. Track clicks and drags are mapped to a value by
 * valueAt. The plus and minus items step the value once on press and then repeatedly through a
 * Swing Timer while held. All of these call setValue with action true, which issues a zoom command
 * instead of storing the value. The shown value changes only through setValue with action false,
 * and setRange must supply min, mid, max and a nonzero step. The mouse handlers share hoverState
 * and hovered, which pick the thumb image and colours and mark a drag.
 */
package emo.system;

import emo.ebeans.EAction;
import emo.ebeans.EBeanUtilities;
import emo.ebeans.EMenuItem;
import emo.ebeans.PaintGraphics;
import emo.ebeans.ToolTip;
import emo.ebeans.UIConstants;
import emo.ebeans.mt.GestureEvent;
import emo.ebeans.mt.IProcessGesture;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.swing.JComponent;
import javax.swing.Timer;

import app.ui.layout.DialogLayout;

public class ZoomSlider extends JComponent implements MouseListener, ActionListener, MouseMotionListener, IProcessGesture
{

	/**
	 * Left x of the track in this component's coordinates, set by doLayout; valueAt, both painters
	 * and hitBounds all measure from it.
	 */
	private int rangeL = 0; // 开始位置
	/**
	 * bg carries the percentage text and is sized to fit "100%"; minus and add step the value down
	 * and up.
	 */
	private EMenuItem bg, minus, add;
	/**
	 * imageHov is used whenever hoverState is nonzero, including while dragging; imageNor is used
	 * otherwise.
	 */
	private Image imageNor, imageHov;

	/**
	 * 图片宽度和高度
	 */
	private int imageWidth, imageHeight;
	/**
	 * 中间、最小、最大值
	 */
	private int midValue, minValue, maxValue;
	/**
	 * +号和-号每次调整的步长，以及当前值
	 */
	private int step, value;

	/**
	 * 缩放百分比文本的宽度（按“100%”计算）
	 */
	private static int percentTextWidth = 0;

	/**
	 * 滑块图片所在位置与可点击的滑轨范围
	 */
	private Rectangle thumbBounds, hitBounds;
	/**
	 * 悬浮状态，-1表示在滑轨上但不在滑块上，0表示在滑轨外，1表示在滑块上，2表示正在拖动滑块
	 */
	private int hoverState;
	/**
	 * 鼠标是否位于滑轨范围内
	 */
	private boolean hovered;

	/**
	 * Supplies the command interface used by setValue and bg clicks, the active context's zoom
	 * check, the alignButton painting switch and the layout mode.
	 */
	AppContext2 owner;
	
	/**
	 * Repeat timer for press-and-hold on minus or add; it is created in mousePressed and dropped
	 * in actionPerformed once repeating ends.
	 */
	private Timer dragTimer;
	/**
	 * Item currently held down; it is cleared on release or on a new press, and a null value tells
	 * the next timer tick to stop.
	 */
	private EMenuItem pressedItem;

	/**
	 * bg reports clicks through an action listener, while minus and add report raw mouse presses
	 * so that press-and-hold can be timed. The slider also listens to its own mouse and motion
	 * events for the track. bg starts with the enabled state of its action.
	 */
	public ZoomSlider(AppContext2 app)
	{
		super();
		this.owner = app;
		this.imageNor = ImageLoader.getImage3(5599);
		this.imageHov = ImageLoader.getImage3(5601);
		EAction action = app.getActionManager().getAction(-2147483354);
		bg = new ActionMenuItem(this, action, "缩放级别，单击可打开视图缩放对话框", 32768, 16768);
		add(bg);
		bg.addActionListener(this);
		minus = EMenuItem.create(null, new Object[]
		{ ImageLoader.getIcon(5597), null, UIConstants.DPIAdjust(400) << 16 | UIConstants.DPIAdjust(30) << 8 | 0x40, UIConstants.DPIAdjust(400) << 16 | UIConstants.DPIAdjust(60) << 8 | 0x40, null }, "缩小", 0, 0x808000, 67125248);
		add(minus);
		minus.addMouseListener(this);
		add = EMenuItem.create(null, new Object[]
		{ ImageLoader.getIcon(5598), null, UIConstants.DPIAdjust(400) << 16 | UIConstants.DPIAdjust(30) << 8 | 0x40, UIConstants.DPIAdjust(400) << 16 | UIConstants.DPIAdjust(60) << 8 | 0x40, null }, "放大", 0, 0x808000, 67125248);
		add(add);
		add.addMouseListener(this);
		this.addMouseListener(this);
		this.addMouseMotionListener(this);
		bg.setEnabled(action.isEnabled());
	}

	public String getName()
	{
		return ".TZ";
	}

	public String getToolTipText()
	{
		return "缩放比例";
	}

	public void doLayout()
	{
		// 从左到右依次为：百分比文本、“-”按钮、滑轨、“+”按钮
		int h = (this.getHeight() - DialogLayout.dialogIconGap) / 2;
		// The text width is cached in a static field, so it is measured once for all instances,
		// from "100%" in the title font plus DPI-adjusted padding.
		int w = ZoomSlider.percentTextWidth;
		if (w == 0)
		{
			w = ZoomSlider.percentTextWidth = EBeanUtilities.getTextWidth("100%", UIConstants.TITLE_FONT, 0, 0) + UIConstants.DPIAdjust(16);
		}
		// The width left over after the text, the track and two icon-plus-margin slots is split
		// into thirds: one before bg, one between bg and minus, and the rest after add. For
		// example, width 300, text 60, track 100, icon 16 and margin 4 give eh 33, so bg sits at
		// 33, minus at 126, rangeL becomes 146 and add sits at 250.
		int eh = (this.getWidth() - w - DialogLayout.dialogTextWidth - 2 * (DialogLayout.dialogIconGap + DialogLayout.dialogTinyMargin)) / 3;
		EBeanUtilities.setBounds(bg, this, eh, h, w, DialogLayout.dialogIconGap);
		eh = eh * 2 + w;
		EBeanUtilities.setBounds(minus, this, eh, h, DialogLayout.dialogIconGap, DialogLayout.dialogIconGap);
		this.rangeL = eh + DialogLayout.dialogIconGap + DialogLayout.dialogTinyMargin;
		eh = this.rangeL + DialogLayout.dialogTextWidth + DialogLayout.dialogTinyMargin;
		EBeanUtilities.setBounds(add, this, eh, h, DialogLayout.dialogIconGap, DialogLayout.dialogIconGap);
	}

	/**
	 * Maps x to a value with two linear halves: rangeL to the track midpoint covers min to mid,
	 * and the midpoint to the right end covers mid to max, so the halves can have different
	 * scales. Points off either end clamp, and a 3-pixel band at the midpoint snaps to mid. With
	 * rangeL 100, track width 100, min 10, mid 100 and max 500, x 175 gives 100 + 25*400/50 = 300,
	 * and x 125 gives 10 + 25*90/50 = 55.
	 */
	private int valueAt(int x)
	{
		int value;
		if (x < this.rangeL) return this.minValue;
		if (x > this.rangeL + DialogLayout.dialogTextWidth) return this.maxValue;
		int midRange = this.rangeL + DialogLayout.dialogTextWidth / 2;
		if (x >= midRange - 1 && x <= midRange + 1) { return this.midValue; }
		if (x > midRange)
		{
			value = this.midValue + ((x - midRange) * (this.maxValue - this.midValue)) / (DialogLayout.dialogTextWidth / 2);
		}
		else
		{
			value = this.minValue + ((x - this.rangeL) * (this.midValue - this.minValue)) / (DialogLayout.dialogTextWidth / 2);
		}
		return value;
	}

	/**
	 * With action true, an in-range value that differs from the current one is sent as a
	 * percentage string through the command interface, and the field is left unchanged. With
	 * action false, any differing value is stored without a range check and the track is
	 * repainted. Until a nonzero maximum is set, the value is stored directly and nothing is
	 * repainted. Returns true when a value was sent or stored.
	 */
	protected boolean setValue(int value, boolean action)
	{
		if (this.maxValue == 0)
		{
			this.value = value;
			return true;
		}
		if (this.value != value)
		{
			if (!action || (value >= this.minValue && value <= this.maxValue))
			{
				if (action)
				{
					owner.getCommands().doSpecial(12, 294, 0, value + "%");
				}
				else
				{
					this.value = value;
					refreshThumb();
				}
				return true;
			}
		}
		return false;
	}

	/**
	 * Repaints only the track area; it does nothing before the first paint has created hitBounds.
	 */
	private void refreshThumb()
	{
		if (hitBounds != null) this.repaint(hitBounds);
	}

	public void paintComponent(Graphics g)
	{
		final Graphics2D g2 = (Graphics2D) g;
		// 横向渐变背景，四周留一个像素
		EBeanUtilities.drawHorizontalGradient(g2, 1, 1, this.getWidth() - 1, this.getHeight() - 1, (this.getHeight() - 1) / 2, UIConstants.TABBEDPANE_NORMAL_COLOR_1, UIConstants.TABBEDPANE_NORMAL_COLOR_2,
		        UIConstants.TABBEDPANE_NORMAL_COLOR_3, UIConstants.TABBEDPANE_NORMAL_COLOR_4);
		// Stroke, rendering hints and colour are saved here and restored at the end, so the
		// Graphics is left as it was found.
		Stroke backupStroke = g2.getStroke();
		g2.setStroke(new BasicStroke(1f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
		// 先画第一条竖线
		g2.drawLine(1, 0, 1, this.getHeight());
		RenderingHints backupHint = g2.getRenderingHints();
		Color backupPaint = g2.getColor();
		g2.setStroke(new BasicStroke(1.5f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		/*
		 * 画滑轨横线和中点刻度
		 */
		int l = this.rangeL;
		int vc = this.getHeight() / 2;
		// The track is a background-coloured line one pixel above a foreground line, and the mid
		// tick is drawn the same way one pixel to the left, which gives an inset edge.
		g2.setPaint(UIConstants.APP_BACKCOLOR);
		g2.drawLine(l, vc - 1, l + DialogLayout.dialogTextWidth, vc - 1);
		Color paint = PaintGraphics.windowTabFontScheme;
		g2.setPaint(paint);
		g2.drawLine(l, vc, l + DialogLayout.dialogTextWidth, vc);
		l = l + DialogLayout.dialogTextWidth / 2;
		// 画一小段中间线
		g2.setPaint(UIConstants.APP_BACKCOLOR);
		g2.drawLine(l - 1, vc - UIConstants.DPIAdjust(3), l - 1, vc + UIConstants.DPIAdjust(3));
		g2.setPaint(paint);
		g2.drawLine(l, vc - UIConstants.DPIAdjust(3), l, vc + UIConstants.DPIAdjust(3));
		if (this.thumbBounds == null) this.thumbBounds = new Rectangle();
		int wdt = this.imageWidth, hgt = this.imageHeight;
		// 悬浮或拖动时使用悬浮状态的图片
		Image image = hoverState != 0 ? imageHov : imageNor;
		if (image != null)
		{
			// The image size is read from the image once and cached; a width already set through
			// setImageWidth is kept.
			if (wdt <= 0) this.imageWidth = wdt = image.getWidth(this);
			if (hgt <= 0) this.imageHeight = hgt = image.getHeight(this);
		}
		// This is the inverse of valueAt: extend is the thumb's offset from rangeL, half the track
		// at mid and scaled per half otherwise, and a value outside the range leaves the thumb at
		// the midpoint. With the valueAt example, 300 gives 50 + 200*50/400 = 75 and 55 gives
		// 45*50/90 = 25.
		int value = this.value, midv = this.midValue, extend = DialogLayout.dialogTextWidth / 2;
		if (value != midv && value >= this.minValue && value <= this.maxValue)
		{
			if (value > midv)
			{
				extend += ((value - midv) * (DialogLayout.dialogTextWidth / 2)) / (this.maxValue - midv);
			}
			else
			{
				extend = ((value - this.minValue) * (DialogLayout.dialogTextWidth / 2)) / (midv - this.minValue);
			}
		}
		int x = rangeL + extend;
		int y = vc - hgt / 2;
		// hitBounds covers the track plus tinyMargin on each side at the image height, and it is
		// built only once, on the first paint where that height is known.
		if (hitBounds == null && hgt > 0)
		{
			hitBounds = new Rectangle(rangeL - DialogLayout.dialogTinyMargin, y, DialogLayout.dialogTextWidth + DialogLayout.dialogTinyMargin * 2, hgt);
		}
		// A strip 2*tinyMargin wide centred on the thumb, which updateHover uses to tell a thumb
		// grab from a track click.
		this.thumbBounds.setBounds(x - DialogLayout.dialogTinyMargin, y, DialogLayout.dialogTinyMargin * 2, hgt);

		if (this.isEnabled() && image != null)
		{
			g2.drawImage(image, x - wdt / 2, y, wdt, hgt, this);
		}
		g2.setPaint(backupPaint);
		g2.setStroke(backupStroke);
		g2.setRenderingHints(backupHint);
	}

	/**
	 * When owner.alignButton is set, Swing painting is bypassed entirely, paintComponent and the
	 * children included. The minus and plus glyphs, bg's text, a top line in layout mode 0 and a
	 * bar thumb are drawn directly. Each uses the rollover colour when its item's masks hold 2,
	 * and light grey when minus is disabled.
	 */
	public void paint(Graphics g)
	{
		if (owner.alignButton)
		{
			boolean enabled = minus.isEnabled();
			boolean isMinuFcs = (minus.masks & 2) != 0;
			boolean isAddFcs = (add.masks & 2) != 0;
			boolean isBgFcs = (bg.masks & 2) != 0;

			g.setColor(enabled ? isMinuFcs ? PaintGraphics.statusBarRolloverScheme : PaintGraphics.windowTabFontScheme : Color.LIGHT_GRAY);
			// The minus glyph is an 8x2 bar at the item's right edge; the plus glyph below is a
			// 10x2 bar crossed by a 2x10 bar.
			int px = minus.getLocation().x + minus.getWidth() - UIConstants.DPIAdjust(8);
			int py = this.getHeight() / 2;
			g.fillRect(px, py, UIConstants.DPIAdjust(8), UIConstants.DPIAdjust(2));
			g.setColor(enabled ? isAddFcs ? PaintGraphics.statusBarRolloverScheme : PaintGraphics.windowTabFontScheme : Color.LIGHT_GRAY);
			px = add.getLocation().x + UIConstants.DPIAdjust(3);
			g.fillRect(px, py, UIConstants.DPIAdjust(10), UIConstants.DPIAdjust(2));
			g.fillRect(px + UIConstants.DPIAdjust(4), py - UIConstants.DPIAdjust(4), UIConstants.DPIAdjust(2), UIConstants.DPIAdjust(10));
			g.setColor(enabled ? isBgFcs ? PaintGraphics.statusBarRolloverScheme : PaintGraphics.windowTabFontScheme : PaintGraphics.windowTabBorderScheme);
			Point point = bg.getLocation();
			if (bg.getText() != null)
			{
				EBeanUtilities.paintText(g, bg.getText(), point.x + UIConstants.DPIAdjust(6), point.y, UIConstants.FONT, bg.getWidth(), bg.getHeight(), 1, 0, 8);
			}
			g.setColor(PaintGraphics.windowTabBorderScheme);
			if (owner.getLayoutInfo().mode == 0)
			{
				// 顶部分隔线
				g.drawLine(0, 0, this.getWidth(), 0);
			}
			drawThumb(g);
		}
		else
		{
			super.paint(g);
		}
	}

	/**
	 * Track and thumb for the alignButton path: a single line and tick, and a 4x11 bar at the
	 * thumb x in place of the image, coloured by hovered. The image must still be loaded for the
	 * bar to appear, and a hitBounds first built here starts at rangeL.
	 */
	private void drawThumb(Graphics g)
	{
		final Graphics2D g2 = (Graphics2D) g;
		this.getWidth();
		int l = this.rangeL;
		int vc = this.getHeight() / 2;
		g2.setColor(PaintGraphics.windowTabFontScheme);
		g2.drawLine(l, vc, l + DialogLayout.dialogTextWidth, vc);
		l = l + DialogLayout.dialogTextWidth / 2;
		g2.setColor(PaintGraphics.windowTabFontScheme);
		g2.drawLine(l, vc - UIConstants.DPIAdjust(2), l, vc + UIConstants.DPIAdjust(2));

		if (this.thumbBounds == null) this.thumbBounds = new Rectangle();
		int wdt = this.imageWidth, hgt = this.imageHeight;

		Image image = hoverState != 0 ? imageHov : imageNor;
		if (image != null)
		{
			if (wdt <= 0) this.imageWidth = image.getWidth(this);
			if (hgt <= 0) this.imageHeight = hgt = image.getHeight(this);
		}
		// 画滑块
		int value = this.value, midv = this.midValue, extend = DialogLayout.dialogTextWidth / 2;
		if (value != midv && value >= this.minValue && value <= this.maxValue)
		{
			if (value > midv)
			{
				extend += ((value - midv) * (DialogLayout.dialogTextWidth / 2)) / (this.maxValue - midv);
			}
			else
			{
				extend = ((value - this.minValue) * (DialogLayout.dialogTextWidth / 2)) / (midv - this.minValue);
			}
		}
		int x = rangeL + extend;
		int y = vc - hgt / 2;
		if (hitBounds == null && hgt > 0)
		{
			hitBounds = new Rectangle(rangeL, y, DialogLayout.dialogTextWidth + DialogLayout.dialogTinyMargin, hgt);
		}
		this.thumbBounds.setBounds(x - DialogLayout.dialogTinyMargin, y, DialogLayout.dialogTinyMargin * 2, hgt);

		if (this.isEnabled() && image != null)
		{
			g2.setColor((this.hovered ? PaintGraphics.statusBarRolloverScheme : PaintGraphics.windowTabFontScheme));
			g2.fillRect(x, vc - UIConstants.DPIAdjust(5), UIConstants.DPIAdjust(4), UIConstants.DPIAdjust(11));
		}
	}

	// hoverState：在滑轨上但不在滑块上，-1；在滑轨外，0；在滑块上，1；拖动滑块时，2
	private int updateHover(MouseEvent e)
	{
		// A point inside hitBounds counts as track unless it is also inside thumbBounds; anything
		// else, including every point before hitBounds exists, is outside. The method never
		// returns 2, so calling it ends a drag. The track is repainted only when hovered flips
		// while the slider is enabled.
		boolean hv = true;
		int hover = -1, x = e.getX(), y = e.getY();
		if (hitBounds != null && hitBounds.contains(x, y))
		{
			if (thumbBounds != null && thumbBounds.contains(x, y))
			{
				hover = 1;
			}
		}
		else
		{
			hv = false;
			hover = 0;
		}
		if (hv != hovered)
		{
			hovered = hv;
			if (this.isEnabled())
			{
				refreshThumb();
			}
		}
		hoverState = hover;
		return hover;
	}

	public void mouseClicked(MouseEvent e)
	{

	}

	public void mousePressed(MouseEvent e)
	{ // 按下“+”、“-”后立即调整一次，按住期间由计时器继续调整
		ToolTip.TOOL_TIP.mousePressed(e);

		if (!this.isEnabled()) return;
		Object eSource = e.getSource();
		// Presses on minus or add reach this method because the slider listens to them, and any
		// earlier repeat is stopped so that a new press restarts the timing.
		if (eSource != this)
		{
			if (dragTimer != null)
			{
				dragTimer.stop();
			}
			pressedItem = null;
			if (EBeanUtilities.isLeftButton(e))
			{
				EMenuItem item = (EMenuItem) eSource;
				if (owner.alignButton && (item.masks & 2) == 0) { return; }
				pressedItem = item;
				stepByItem();
				if (dragTimer == null)
				{
					// The first repeat comes 500 ms after the press, then every 60 ms, and each
					// tick arrives in actionPerformed.
					dragTimer = new Timer(60, this);
					dragTimer.setInitialDelay(500);
				}
				dragTimer.start();
				return;
			}
			return;
		}
		// On the slider itself, only a left press on the track away from the thumb jumps to the
		// clicked value; a press on the thumb leaves hoverState at 1, so mouseDragged can start a
		// drag.
		if (EBeanUtilities.isLeftButton(e) && updateHover(e) < 0)
		{
			this.setValue(this.valueAt(e.getX()), true);
		}
	}

	/**
	 * Releasing an item clears pressedItem, which stops the repeat at the next tick; releasing on
	 * the slider recomputes hoverState and so ends a drag.
	 */
	public void mouseReleased(MouseEvent e)
	{
		if (this.isEnabled())
		{
			if (e.getSource() != this)
			{
				pressedItem = null;
				return;
			}
			updateHover(e);
		}

	}

	public void mouseEntered(MouseEvent e)
	{
		Object source = e.getSource();
		if (source == this)
		{
			// This method also serves mouseMoved. States up to 1 exclude a drag in progress; the
			// tooltip is hidden when the pointer leaves the track and shown when it arrives from
			// outside.
			int hoverint = hoverState;
			// 未在拖动且悬浮状态发生变化时才更新提示并重画
			if (hoverint <= 1 && hoverint != updateHover(e))
			{
				boolean ot = hoverState == 0;
				if (ot)
				{
					ToolTip.TOOL_TIP.mouseExited(e);
				}
				else if (hoverint == 0)
				{
					ToolTip.TOOL_TIP.mouseEntered(e);
				}
				this.refreshThumb();
			}
		}
		else
		{
			// In alignButton mode, moving over a child item also refreshes the hover state, unless
			// a drag is in progress.
			if (owner.alignButton && hoverState != 2 && (source == bg || source == minus || source == add))
			{
				updateHover(e);
			}
		}
	}

	public void mouseExited(MouseEvent e)
	{
		if (e.getSource() == this)
		{
			ToolTip.TOOL_TIP.mouseExited(e);
			// Leaving during a drag keeps hoverState at 2, so mouseDragged keeps following the
			// pointer outside the component.
			if (hoverState == -1 || hoverState == 1)
			{
				hoverState = 0;
				hovered = false;
				this.refreshThumb();
			}
		}
	}

	public void mouseDragged(MouseEvent e)
	{
		// A drag needs hoverState above 0, which a press on the thumb leaves behind; each move
		// then sends the value under the pointer.
		if (this.isEnabled() && hoverState > 0)
		{
			hoverState = 2;
			this.setValue(valueAt(e.getX()), true);
		}
	}

	public void mouseMoved(MouseEvent e)
	{
		mouseEntered(e);
	}

	/**
	 * Handles both bg clicks and dragTimer ticks; a tick's source is the timer, not bg, so ticks
	 * fall through to the second branch.
	 */
	public void actionPerformed(ActionEvent e)
	{
		Object source = e.getSource();
		if (source == bg && this.isEnabled())
		{
			// The command runs only when the active context allows zooming; otherwise the click is
			// swallowed.
			if (owner.getActiveContext().isZoomEnabled())
			{
				owner.getCommands().perform(2, 85, -1, null, 0, 0);
			}
			return;
		}
		if (dragTimer != null)
		{ 
			// 按住“+”、“-”时继续调整；已松开或无法再调整时停止计时器
			boolean keep = 
					pressedItem != null &&
					((pressedItem.masks & 2) == 0 || stepByItem());
			// The stopped timer is also dropped, so the next press creates a new one.
			if (!keep)
			{
				dragTimer.stop();
				dragTimer = null;
			}
			return;
		}
	}

	private boolean stepByItem()
	{
		int step = this.step;
		int value = this.value;
		// Adds step for plus or subtracts 1 for minus, then truncates to a multiple of step, so
		// values snap to the step grid. With step 10, value 95 becomes 100 on plus and 90 on
		// minus, and 100 becomes 90 on minus.
		int newv = ((value + (pressedItem == add ? step : -1)) / step) * step;
		// The result is clamped to min..max. A true return means a command was sent, which keeps
		// the repeat timer running.
		if (newv <= this.minValue)
		{
			newv = this.minValue;
		}
		else if (newv >= this.maxValue)
		{ 
			newv = this.maxValue;
		}
		if (newv != value)
		{
			this.setValue(newv, true);
			return true;
		}
		return false;
	}

	public void setEnabled(boolean enabled)
	{ 
		// Acts only on a real change and passes it to minus and add but not to bg, which keeps the
		// state taken from its action; the null checks allow calls before the items exist or after
		// release.
		if (this.isEnabled() != enabled)
		{
			super.setEnabled(enabled);
			if (add != null)
			{
				add.setEnabled(enabled);
			}
			if (minus != null)
			{
				minus.setEnabled(enabled);
			}
			this.refreshThumb();
		}
	}

	/*
	 * 一些设置和查询方法[max,min,mid]
	 */
	public void setImageWidth(int w)
	{
		imageWidth = w;
		repaint();
	}

	/**
	 * step is always replaced, but only a change of min, max or mid triggers a repaint, and the
	 * current value is not clamped to the new range.
	 */
	public void setRange(int min, int max, int mid, int step)
	{
		boolean changed = false;
		this.step = step;
		if (this.minValue != min)
		{
			this.minValue = min;
			changed = true;
		}
		if (this.maxValue != max)
		{
			this.maxValue = max;
			changed = true;
		}
		if (this.midValue != mid)
		{
			this.midValue = mid;
			changed = true;
		}
		if (changed) this.refreshThumb();
	}

	/**
	 * True from the first drag event after a thumb press until mouseReleased on the slider
	 * recomputes hoverState.
	 */
	public boolean isDragging()
	{
		if (hoverState == 2) return true;
		else
			return false;
	}

	/**
	 * Detaches the listeners registered in the constructor and drops the items, images and
	 * thumbBounds.
	 */
	public void release()
	{
		if (bg != null)
		{
			bg.removeActionListener(this);
			bg = null;
		}
		if (add != null)
		{
			add.removeMouseListener(this);
			add = null;
		}
		if (minus != null)
		{
			minus.removeMouseListener(this);
			minus = null;
		}
		imageNor = null;
		imageHov = null;
		thumbBounds = null;
		this.removeMouseListener(this);
		this.removeMouseMotionListener(this);
		this.removeAll();

	}

	@Override
	public void processGestureEvent(GestureEvent e)
	{
		// The handled gesture ids become synthetic left-button drag and press events and a release
		// with no button mask, so gestures follow the mouse code paths; one id is consumed and any
		// other is ignored.
		switch (e.getID())
		{
		case 4098:
			this.mouseDragged(new MouseEvent(e.getComponent(), MouseEvent.MOUSE_DRAGGED, System.currentTimeMillis(),
			        MouseEvent.BUTTON1_MASK, e.getX(), e.getY(), 0, false));
			break;
		case 4099:
			this.mousePressed(new MouseEvent(e.getComponent(), MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(),
			        MouseEvent.BUTTON1_MASK, e.getX(), e.getY(), 0, false));
			break;
		case 4100:
			this.mouseReleased(new MouseEvent(e.getComponent(), MouseEvent.MOUSE_RELEASED, System.currentTimeMillis(),
			        0, e.getX(), e.getY(), 0, false));
			break;
		case 4107:
			e.consume();
			break;
		}
	}

	@Override
	public boolean canProcessGestureEvent(int id)
	{
		// Every id is accepted here; the filtering happens in processGestureEvent's switch.
		return true;
	}
}
