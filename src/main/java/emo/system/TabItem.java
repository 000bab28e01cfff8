/*
 * Holds the state of one tab in the strip and paints it. TabStripPanel sets index and x during
 * layout, uses updateHover to track the pointer over the tab and its close button, and calls paint
 * with the tab's slot on screen. When no title is set and the data is an Integer, paint works out
 * a label and icon from that number and keeps them in title and icon. Other code can attach values
 * through a property table that is created on first use.
 */
package emo.system;

import emo.ebeans.EBeanUtilities;
import emo.ebeans.UI2019;
import emo.ebeans.UIConstants;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.util.Hashtable;

import javax.swing.Icon;

public class TabItem {
	/**
	 * Position in the strip's tab list, rewritten on every layout pass and used to work out drag
	 * targets.
	 */
	int index;
	Object data;
	/**
	 * The page shown under the strip while this tab is focused.
	 */
	public PageView view;
	Object extra;
	String title;
	Object icon;
	/**
	 * Left edge in strip coordinates before the scroll offset is subtracted.
	 */
	int x;
	boolean marked;
	/**
	 * Set when the tab is selected or released. The layout pass reads and clears it on the focused
	 * tab to decide whether to scroll that tab into view.
	 */
	boolean dirty;
	boolean hovered;
	boolean flagged;
	/**
	 * True while the pointer is inside the square hit box around the close button.
	 */
	boolean closeHovered;
	/** Set when the tab's view must be checked again the next time the tab comes to the front. */
	boolean needsCheck;
	/** Set while the tab is being closed, so that a second close request is passed over. */
	boolean closing;
	/**
	 * Created by the first non-null putProperty, so it is null until then.
	 */
	Hashtable properties;
	public String tooltip;

	/**
	 * A null value removes the key and returns whatever it mapped to. Otherwise the value is
	 * stored and returned, not the one it replaced. Hashtable rejects a null key.
	 */
	public Object putProperty(Object key, Object value) {
		Hashtable table = this.properties;
		if(value == null) {
			return table == null ? null : table.remove(key);
		}
		else {
			if(table == null) {
				table = new Hashtable();
				this.properties = table;
			}

			table.put(key, value);
			return value;
		}
	}

	public Object getProperty(Object key) {
		Hashtable table = this.properties;
		return table != null ? table.get(key) : null;
	}

	/**
	 * A negative mouseX means the pointer has left the tab, which clears hovered. Coordinates are
	 * relative to the tab's left edge.
	 */
	boolean updateHover(int mouseX, int mouseY, int tabWidth, int tabHeight) {
		boolean wasCloseHovered = this.closeHovered;
		this.hovered = mouseX < 0 ? false : true;
		int radius = UIConstants.DPIAdjust(7);
		// The close button's centre sits one radius plus a margin in from the right edge, matching
		// where paint draws it. For example, if DPIAdjust returns its input, a 120-wide tab
		// centres it at 107, so x from 100 to 114 counts.
		int closeCenter = tabWidth - radius - UIConstants.DPIAdjust(6);
		mouseX -= closeCenter;
		mouseY -= tabHeight / 2;
		this.closeHovered = mouseX < -radius || mouseX > radius || mouseY < -radius || mouseY > radius ? false : true;
		// Returns true only when the close-button state flipped, which tells the caller a repaint
		// is needed.
		return wasCloseHovered ^ this.closeHovered;
	}

	void paint(Graphics graphics, int tabX, int tabY, int tabWidth, int tabHeight, int overlap, boolean selected, AppContext2 context, Component component) {
		int fontSize = UIConstants.FONT_9_PTS.getSize();
		String text = this.title;
		Object image = this.icon;
		// The derived label and icon are stored in title and icon below, so the lookup runs only
		// on the first paint. If data is not an Integer, text stays null.
		if(text == null) {
			Object value = this.data;
			if((value instanceof Integer)) {
				int type = ((Integer)value).intValue();
				switch(type) {
					case -1: {
						text = "集成应用";
						image = EBeanUtilities.changeIcon(ImageLoader.getIcon(64), UIConstants.DPIAdjust(16), UIConstants.DPIAdjust(16), component);
						break;
					}
					case 0: {
						text = "电子表格";
						image = ImageLoader.getIcon(4601);
						break;
					}
					case 1: {
						text = "文字处理";
						image = ImageLoader.getIcon(4600);
						break;
					}
					case 2: {
						text = "简报制作";
						image = ImageLoader.getIcon(4602);
						break;
					}
					// Any other number is looked up as a plugin's own label and icon.
					default: {
						text = ((String)ComponentFactory.getPluginProperty(null, type, 1, context.menuResource));
						image = ComponentFactory.getPluginProperty(null, type, 22, context.menuResource);
					}
				}

				this.title = text;
				this.icon = image;
			}
		}

		UI2019 ui = null;
		// Only the selected or hovered tab gets a filled outline. It reaches overlap pixels past
		// each side so neighbouring outlines overlap, and it is white when selected and the
		// rollover colour otherwise.
		if(selected || this.hovered) {
			ui = UI2019.get(graphics, true);
			float angle = 1.1071488F;
			float radius = tabHeight * 0.4F;
			float dx = 0.8944272F * radius;
			float dy = 0.5527864F * radius;
			float slant = tabHeight / 2.0F - dy;
			float left = tabX - overlap;
			float right = tabX + tabWidth + overlap;
			float topLeft = left + slant + dx;
			float topY = tabY + dy;
			float topRight = right - slant - dx;
			float bottom = tabY + tabHeight;
			float halfPi = 1.5707964F;
			ui.poly(new float[]{topLeft, topY, Float.MAX_VALUE, topLeft + dx, tabY + radius, radius, radius, -halfPi - angle, angle,
					topLeft + dx, tabY, topRight - dx, tabY, Float.MAX_VALUE, topRight - dx, tabY + radius, radius, radius, -halfPi,
					angle, topRight, topY, topRight + slant, bottom - dy, Float.MAX_VALUE, right, bottom - radius, radius, radius,
					halfPi + angle, -angle, right, bottom, left, bottom, Float.MAX_VALUE, left, bottom - radius, radius, radius,
					halfPi, -angle, left + dx, bottom - dy}, selected ? Color.white : UIConstants.C2019_PE_TAB_ROLLOVER, 0f);
		}

		// Text and icon are centred together in the width left after the close button and the icon
		// square. The icon sits 4 px past textX, and the text starts one tabHeight plus 2 px
		// further right.
		int textArea = tabWidth - tabHeight - UIConstants.DPIAdjust(22);
		int textX = tabX + (textArea - (char) EBeanUtilities.getTextWidth(text, UIConstants.FONT_9_PTS, textArea, 1056)) / 2;
		if(image != null) {
			EBeanUtilities.paintIcon(graphics, ((Icon)image), textX + UIConstants.DPIAdjust(4), tabY, tabHeight, tabHeight);
		}

		graphics.setColor(selected ? Color.black : Color.white);
		EBeanUtilities.paintText(graphics, null, textX + tabHeight + UIConstants.DPIAdjust(2), tabY + (tabHeight - fontSize - 1) / 2, UIConstants.FONT_9_PTS, 0);
		// The close button is drawn only on a selected or hovered tab. Its centre uses the same
		// formula as updateHover, so the drawn circle and the hit box line up.
		if(ui != null) {
			float closeRadius = UIConstants.DPIAdjust(7.0F);
			float closeX = tabX + tabWidth - closeRadius - UIConstants.DPIAdjust(6.0F);
			float closeY = tabY + tabHeight / 2;
			if(this.closeHovered) {
				ui.circle(closeX - closeRadius, closeY - closeRadius, closeRadius * 2f, UIConstants.C2019_PE_TAB_CLOSE_ROLLOVER);
			}

			ui.x(closeX, closeY, UIConstants.DPIAdjust(3.35f), this.closeHovered ? Color.white : Color.gray, UIConstants.DPIAdjust(1f));
		}
	}
}
