package help.viewer.panes;

import java.awt.Component;

import javax.swing.JScrollPane;

/**
 * 帮助主框架的右侧面板: 滚动显示帮助页面面板 (FrameEdge 把它放在分割面板右侧, 并设置它的最小大小).
 */
public class BorderWidths extends JScrollPane {

	/**
	 * @param page	显示帮助页面的面板
	 */
	public BorderWidths(Component page) {
		super(page);
	}
}
