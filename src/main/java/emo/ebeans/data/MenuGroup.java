/*
 * Lays out a titled panel of menu item components taken from a MenuData, either flowed in rows or
 * stacked one per row. The constructor keeps only EMenuItem elements with a positive preferred
 * size. It records each packed size (width in the low 16 bits, height above) in sizes at the
 * element's index. getLayoutSize walks those sizes, placing items when asked and returning the
 * packed overall extent. paintComponent draws the title band that layout leaves room for.
 */
package emo.ebeans.data;

import emo.ebeans.EBeanUtilities;
import emo.ebeans.EMenuItem;
import emo.ebeans.EPanel;
import emo.ebeans.UIConstants;

import ui.LayoutMetrics;

import java.awt.Graphics;

/*
 * 菜单组件, 可包含选项数以及排列格式由 data 决定
 */
public class MenuGroup extends EPanel {

	protected MenuData data;
	private String title; // 入口标题
	private int[] sizes;
	private Object[] elements;
	private int titleHeight;

	public MenuGroup(String text, MenuData md, Object comp) {
		data = md;
		title = text == null ? data.getText(2) : text;
		titleHeight = getFontMetrics(UIConstants.TITLE_FONT).getHeight()
				+ LayoutMetrics.PADDING;
		elements = (Object[]) md.getCompElements(0x4204);
		int len = elements != null ? elements.length : 0;
		sizes = new int[len];
		
		short menuId = md.id;
		
		// A nonzero value '\025' adds flag 0x200000 to each item, except for menu id 4825.
		int cellFlag = md.getValue('\025') != 0 ? 0x200000 : 0;
		
		if(menuId == 4825) {
			cellFlag = 0;
		}
		
		
		for (int i = 0; i < len; i++) {
			Object obj = elements[i];
			if (obj instanceof EMenuItem) {
				EMenuItem item = (EMenuItem) obj;
				int k = item.getPreferredInfo();
				if (k > 0) {
					add(item);
					if (comp != null) {
						item.setProperty(-2, comp);
					}
					item.exFlag |= cellFlag | 0x2000;
					sizes[i] = k;
				}
			}
		}
	}

	@Override
	public void paintComponent(Graphics g) {
		if (title != null) {
			g.setColor(UIConstants.C2022_GENERAMENU);
			g.fillRect(0, 0, getWidth(), UIConstants.DPIAdjust(titleHeight));
			g.setColor(UIConstants.WINDOW_FONTCOLOR);
			EBeanUtilities.paintText(g, title, UIConstants.DPIAdjust(2 ), UIConstants.DPIAdjust(4), UIConstants.TITLE_FONT, 0);
		}
	}

	@Override
	public void doLayout() {
		getLayoutSize(getWidth(), true);
	}

	protected int getLayoutSize(int mw, boolean layout) {
		int x = 0, y = 0, w, h, rowHeight = 0, sw = 0;
		if (title != null) {
			y = UIConstants.DPIAdjust(titleHeight);
		}
		// Bit 0 of value 0 chooses the arrangement: 0 flows items in rows, and 1 puts each item on
		// its own row.
		int mode = data != null ? data.getValue('\0') & 1 : 0; // 显示模式为0->h; 1->v
		// With no width limit, rows break by count: 12 items, or element 1 when flag bit 0x8000 is
		// set.
		int cnt = mw > 0 ? 0 : (data.flag & 0x8000) == 0 ? 12 : data
				.getElement(1);
		int len = sizes != null ? sizes.length : 0;
		for (int i = 0, t = 0; i < len; i++) {
			if ((w = sizes[i]) <= 0) {
				continue;
			}
			// In vertical mode, layout stretches every item to the given width, while measuring
			// uses the stored width.
			w = layout && mode == 1 ? mw : (short) w;
			h = sizes[i] >> 16;
			// For example, with widths 50 and 60 and mw 100, the second item gives 110 > 100 and
			// moves to a new row at x 0.
			if (mode == 1 || (mw > 0 ? x + w > mw : t >= cnt)) {
				y += rowHeight;
				rowHeight = 0;
				x = 0;
				t = 0;
			}
			if (layout) {
				((EMenuItem) elements[i]).setBounds(x, y, w, h);
			}
			x += w;
			t++;
			if (h > rowHeight) {
				rowHeight = h;
			}
			if (x > sw) {
				sw = x;
			}
		}
		// Packs the widest row into the low 16 bits and the total height, title included, into the
		// high bits.
		return sw | ((y + rowHeight) << 16);
	}

	public Object[] getElements() {
		return elements;
	}

}
