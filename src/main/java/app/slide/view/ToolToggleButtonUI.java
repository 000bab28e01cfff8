/*
 * In ribbon mode, paints a toggle's state-dependent background, a top border line and the centred
 * icon, and draws no text. Outside ribbon mode it defers to Metal painting. The context and static
 * width come from ToolToggleButton.
 */
package app.slide.view;

import emo.ebeans.PaintGraphics;
import emo.ebeans.RUIConstants;

import java.awt.Graphics;
import java.awt.Rectangle;

import javax.swing.ButtonModel;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.plaf.metal.MetalToggleButtonUI;

/**
 * 工具状态按钮外观组件。
 *
 */
class ToolToggleButtonUI extends MetalToggleButtonUI {

	/**
	 * 绘制按钮外观(包括按钮背景、边框及图标)
	 */
	public void paint(Graphics g, JComponent c) {

		ToolToggleButton b = (ToolToggleButton) c;
		if (!b.context.ribbonMode) {// 若不在功能区模式下，采用默认的外观绘制
			super.paint(g, c);
			return;
		}

		ButtonModel model = b.getModel();
		// Fills and centring use the static width, not the laid-out one. With a width of 38 and a
		// 16-pixel icon, x is 11 even on a toggle laid out 30 wide.
		int width = ((b.getWidth() != ToolToggleButton.buttonWidth) ? ToolToggleButton.buttonWidth : b.getWidth());
		int height = b.getHeight();

		// 获取按钮图标宽度及其高度，默认为0
		int iw = 0, ih = 0;
		Icon icon = b.getIcon();
		if (icon != null) {
			iw = icon.getIconWidth();
			ih = icon.getIconHeight();
		}
		// 图标居中
		int x = (width - iw) / 2, y = (height - ih) / 2;

		// 分按钮状态绘制背景及边框
		if (model.isEnabled()) {
			// Pressed takes priority over rollover, and rollover over selected. Only the
			// unselected fill covers the toggle's actual size.
			if (model.isPressed()) {
				// 鼠标按下后绘制按钮背景
				g.setColor(RUIConstants.PG_STATUSBAR_SELECT_COLOR);
				g.fillRect(0, 0, width, height);
			} else if (b.isRollover) {
				// 鼠标经过后绘制按钮背景
				g.setColor(RUIConstants.PG_STATUSBAR_ROLLOVER_COLOR);
				g.fillRect(0, 0, width, height);

			} else if (b.isSelected()) {
				// 按钮被选中后绘制按钮背景
				g.setColor(RUIConstants.PG_STATUSBAR_SELECT_COLOR);
				g.fillRect(0, 0, width, height);
			} else {
				g.setColor(PaintGraphics.windowBack);// 绘制按钮背景为一致的标签色
				g.fillRect(0, 0, b.getWidth(), b.getHeight());
			}

			// Enabled and disabled toggles both get the same top line, which lines up with the
			// bar's ribbon border.
			g.setColor(PaintGraphics.windowTabBorderScheme);
			g.drawLine(0, 0, b.getWidth(), 0);

		} else {
			g.setColor(PaintGraphics.windowBack);
			g.fillRect(0, 0, b.getWidth(), b.getHeight());
			g.setColor(PaintGraphics.windowTabBorderScheme);
			g.drawLine(0, 0, b.getWidth(), 0);
		}

		if (icon != null) {
			Rectangle iconRect = new Rectangle(x, y, iw, ih);
			paintIcon(g, b, iconRect);// 绘制按钮图标
		}
	}

}
