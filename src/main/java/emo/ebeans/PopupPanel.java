/*
 * Shows a panel in a window's layered pane and chains popups into a stack; by default the panel
 * sits at the invoker's right edge and matches its height. open finds the enclosing window, links
 * to the popup that the window's EShortcut currently records, and becomes the new recorded popup.
 * close shuts the deepest child first, then unwinds back through parents marked closing. A Swing
 * Timer either slides the width open and shut or, for type bit 1, closes the panel after the mouse
 * leaves.
 */
package emo.ebeans;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.FocusTraversalPolicy;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;

import javax.swing.JComponent;
import javax.swing.JLayeredPane;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

/**
 * 弹出面板的基类。弹出面板可以逐级嵌套，关闭时会逐级关闭。
 */
public class PopupPanel extends JPanel implements ActionListener {
	
	// 记录的快捷键
	protected EShortcut shortcut;
	
	// 状态定义
	protected int	type;
	protected boolean opened;
	public JComponent content;
	protected boolean useAnimation;
	
	// 显示时弹出面板的显示范围
	protected int	popupX;
	protected int	popupY;
	protected int	popupWidth;
	protected int	popupHeight;
	protected JComponent invoker;
	
	// 动画及自动关闭计时器
	 private Timer	timer;
	 private Component layeredPane;
	 /**
	  * Last packed layer size: width minus margin in the low 16 bits, height above them. paint
	  * compares against it to spot a resize.
	  */
	 private int layeredPaneSize;
	
	 protected PopupPanel prevPopupu;
	 protected PopupPanel nextPopup;
	
	 public PopupPanel(int ityp){
	
		//1.定制化布局
		super(null);
		
		//2.事件设定
		type = ityp;
		enableEvents(AWTEvent.MOUSE_EVENT_MASK);
	}
	
	//设置内容
	public final void setContent(JComponent icontentPane, boolean iisAnimation)
	{
		JComponent content0 = content;
		content = icontentPane;
		// An open panel swaps its content at once without animation; the flag passed in takes
		// effect from the next open.
		if(opened)
		{
			if(content0 != null) remove(content0);

			if(icontentPane != null)
			{
				useAnimation = false;
				addContent(icontentPane, true);
				revalidate();
				repaint();
			}
		}

		useAnimation = iisAnimation;
	}
	
	public final void open(JComponent iinvoker)
	{
		//1.记录状态
		if(opened || iinvoker == null) return;
		//2.记录弹出的父窗体
		Component layer = null;
		Component parent;
		// Climbs from the invoker: a root pane supplies its layered pane, and the first Window
		// found ends the search. With no Window ancestor the panel stays closed.
		for(parent = iinvoker; parent != null; parent = parent.getParent())
		{
			if(parent instanceof JRootPane)
			{
				JRootPane rootPane = (JRootPane)parent;
				layer = rootPane.getLayeredPane();
			}
			else
			{
				if(parent instanceof Window)
				{
					if(layer == null) layer = parent;

					EShortcut shortcut0 = EShortcut.getShortcut(parent);
					shortcut = shortcut0;
					layeredPane = layer;
					invoker = iinvoker;

					JComponent popupComp =
						shortcut0 == null ? null : shortcut0.popupComp;
					if(popupComp instanceof PopupPanel)
					{
						PopupPanel prevPanel = (PopupPanel)popupComp;
						prevPopupu = prevPanel;
						prevPanel.nextPopup = this;
					}

					// Example: an 800x600 layer with zero margin packs to 800 | 600 << 16, because
					// << binds tighter than |.
					calculateBounds(
						layer.getWidth() - getMargin() |
							layer.getHeight() << 16);
					opened = true;
					if(shortcut0 != null) shortcut0.popupComp = this;

					addContent(content, false);
					break;
				}
			}
		}
	}
	
	private void addContent(JComponent icontentPane, boolean isEvent){

		//1.设置位置和大小
		int k = popupWidth;
		if(useAnimation)
		{
			// The slide step is width/25 but at least 20 px, and the delay spreads the ticks over
			// about 300 ms. For example, width 1000 gives a step of 40 and 25 ticks of 12 ms.
			int j = 25;
			int i = k / j;
			if(i < 20) i = 20;
			int l = k / i;
			if(l == 0) l = 1;
			
			step = i;
			setBounds(popupX, popupY, i, popupHeight);
			Timer timer0 = timer;
			if(timer0 == null) timer0 = timer = new Timer(300 / l, this);
			timer0.start();
		}
		else
		{
			layout(k);
		}

		//2.将内容加进面板
		if(icontentPane != null){
			add(icontentPane);
		}
		
		//3.首次打开时将面板加入层中
		if(!isEvent)
		{
			if(layeredPane instanceof JLayeredPane){
				JLayeredPane layeredPane0 = (JLayeredPane)layeredPane;
				layeredPane0.add(this, Integer.valueOf(127), 0);
			} else {
				Container container = (Container)layeredPane;
				container.add(this);
			}
			
			EShortcut.registerEvent(0, this);
			opened(prevPopupu);
		}
		activate();
	}
	
	protected void opened(PopupPanel prevPanel) {}
	
	public final void close(boolean iisEvent)
	{
		//1.记录
		if(opened)
		{
			//2.先关闭下一级弹出面板
			closing = true;
			// A parent with a child only closes the child and returns. When the child is removed
			// it calls close(true) on a parent marked closing, so the chain unwinds from the
			// deepest level.
			if(nextPopup != null)
			{
				if(iisEvent || !nextPopup.closing)
				{
					nextPopup.close(iisEvent);
				}
				return;
			}
			else
			{
				EShortcut.registerEvent(-1, this);
				EShortcut shortcut0 = shortcut;
				if(shortcut0 != null) shortcut0.popupComp = this.prevPopupu;

				opened = false;
				closing(prevPopupu);
				// An animated close shrinks through the timer, and removal waits until
				// actionPerformed reaches zero width and calls close(true). Because opened is
				// already false, that call goes straight to removal.
				if(!iisEvent && useAnimation)
				{
					timer.restart();
					return;
				}
			}
		}

		//3.移除面板
		if(timer != null)
		{
			timer.stop();
			timer = null;
		}

		Container container0 = getParent();
		if(container0 != null)
		{
			PopupPanel prevPanel = this.prevPopupu;
			if(prevPanel != null)
			{
				this.prevPopupu = null;
				if(prevPanel.nextPopup == this)
					prevPanel.nextPopup = null;
				if(prevPanel.closing) prevPanel.close(true);
			}
			
			container0.remove(this);
			container0.repaint();
			removeAll();
			closed();
			content = null;
			invoker = null;
		}
	}
	
	protected void closing(PopupPanel prevPanel) {}
	protected void closed() {}
	
	public void paint(Graphics g)
	{
		super.paint(g);
		if(!opened) return;
		
		// With bit 4 clear, a change in invoker height forces a recalculation. Otherwise, with bit
		// 2 clear, paints during the slide are skipped.
		if((type & 4) == 0 && invoker.getHeight() != popupHeight)
		{
			layeredPaneSize = 0;
		}else if((type & 2) == 0 && popupWidth != getWidth())
		{
			return;
		}
		
		int i = layeredPane.getWidth() - getMargin() | layeredPane.getHeight() << 16;
		if(i != layeredPaneSize){
			calculateBounds(i);
			layout(popupWidth);
			revalidate();
			repaint();
		}
	}
	
	protected Rectangle showBounds(){
		return null;
	}
	
	protected int getMargin(){
		return 0;
	}
	
	private void calculateBounds(int i){
		layeredPaneSize = i;
		Point point;
		int j;
		// Bit 2 clear: the panel starts at the invoker's right edge and fills the available width;
		// for example, 800 available with the edge at x 200 gives 600. Bit 2 set: a subclass must
		// supply showBounds in invoker coordinates.
		if((type & 2) == 0){
			point = new Point(invoker.getWidth(), 0);
			point = SwingUtilities.convertPoint(invoker, point, layeredPane);
			// 低16位是可用宽度
			j = (char) i;
			popupWidth = j - point.x;
			popupHeight = invoker.getHeight();
		}else{
			Rectangle rect = showBounds();
			point = new Point(rect.x, rect.y);
			point = SwingUtilities.convertPoint(invoker, point, layeredPane);
			popupWidth = rect.width;
			popupHeight = rect.height;
		}
		popupX = point.x;
		popupY = point.y;
	}
	
	/**
	 * Content keeps its full width and is right-aligned to the panel. With x 100 and popupWidth
	 * 600 it sits at -500, showing only its last 100 px.
	 */
	private void layout(int x){
		setBounds(popupX, popupY, x, popupHeight);
		if(content != null)
			content.setBounds(x - popupWidth, 0, popupWidth, popupHeight);
	}
		
	private int step;
	public boolean closing;
	
	public void actionPerformed(ActionEvent actionevent){
		if(timer != null){
			//1.弹出类型直接关闭
			if((type & 1) != 0){
				timer.stop();
				close(false);
				return;
			}
			//2.打开时展开，关闭时收起
			int x = getWidth();
			if(opened){
				x += step;
				if(x >= popupWidth){
					x = popupWidth;
					timer.stop();
				}
			}else{
				x -= step;
				if(x <= 0){
					close(true);
					return;
				}
			}
			
			//3.重绘面板
			layout(x);
			revalidate();
		}
	}
	
	
	/**
	 * A null component marks an event delivery: obj is the event and i its AWT id (203 window
	 * iconified, 1004 focus gained, 501 mouse pressed, 505 exited, 504 entered).
	 */
	protected final void addImpl(Component component, Object obj, int i){
		if(component != null){
			super.addImpl(component, obj, i);
			return;
		}
		if(i == 203){
			if(EMenuSelectionManager.isChild(((WindowEvent)obj).getSource(), this))
				close(true);
		}else if(i == 1004){
			if(obj == null || (obj instanceof Component)){
				activate();
			}
		}else if(i == 501 && nextPopup == null){
			MouseEvent mouseevent = (MouseEvent)obj;
			Object obj1 = mouseevent.getSource();
			if(obj1 instanceof Component){
				Component component1 = (Component)obj1;
				if(EMenuSelectionManager.isChild(this, component1))
					return;

				for(Component component2 = component1; component2 != null; component2 = component2.getParent()){
					if(component2 instanceof Window){
						if(component2 instanceof Dialog)
							return;
						else
							break;
					}
				}

				PopupPanel prevPanel = prevPopupu;
				boolean flag = prevPanel != null && EMenuSelectionManager.isChild(prevPanel, component1);
				
				if(canClose(component1, mouseevent.getX(), mouseevent.getY())){
					close(false);
					if(!flag && prevPanel != null){
						prevPanel.close(false);
					}
					return;
				}
			}
		}else{
			if((type & 1) != 0 && nextPopup == null){
				if(i == 505){
					if(timer == null){
						timer = new Timer(400, this);
					}else{
						timer.stop();
					}

					timer.start();
				}else if(i == 504){
					Timer timer0 = timer;
					if(timer0 != null){
						if(EMenuSelectionManager.isChild(this, (Component)((MouseEvent)obj).getSource())){
							timer0.stop();
							timer = null;
						}
					}
				}
			}
		}
	}
	
	protected boolean canClose(Component component, int i, int j){
		return true;
	}
	
	
	public void activate(){
		// While closing, obj is null and nothing gets focus. Otherwise focus goes to the first
		// component from the nearest ancestor's focus policy, or to the layered pane if there is
		// none.
		Object obj = closing ? null : (content == null ? this : content);
		
		for(Container parent = (Container)obj; parent != null; parent = parent.getParent()){
			FocusTraversalPolicy policy = ((Container) (parent)).getFocusTraversalPolicy();
			
			if(policy != null){
				Component c = policy.getFirstComponent((Container)obj);
				
				if(c != null){
					c.requestFocus();
				}else{
					layeredPane.requestFocus();
				}
				return;
			}
		}
	}
	
}
