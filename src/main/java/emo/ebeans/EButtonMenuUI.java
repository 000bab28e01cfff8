/*
 * Sizes and paints the button-style menu items of the EButtonMenu type and reacts to their mouse
 * presses, entries and moves. preferredSize packs the result into one int, with the width in the
 * low 16 bits and the height in the high 16 bits. paintMenuItem and preferredSize read the same
 * bits of type, flag and masks, so a change to how one lays out an item must be mirrored in the
 * other. The mouse handlers update masks and the selection path through setMasks, checkOnArrow and
 * setPath, and those values feed the next paint.
 */
package emo.ebeans;

import app.codes.LayoutSizes;
import app.core.constants.ActionTarget2;
import ui.LayoutMetrics;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;

import javax.swing.ButtonModel;
import javax.swing.Icon;
import javax.swing.ImageIcon;

public class EButtonMenuUI extends BasicEMenuUI {

	/**
	 * Shared instance, so one UI object can serve many items; it keeps no per-item state.
	 */
	static EButtonMenuUI shareInstance = new EButtonMenuUI();

	@Override
	protected int preferredSize(EMenuItem item) {
		Font font = item.getFont();
		Icon icon = item.getIcon();
		String text = null;
		// Bit 0x40000000 of flag marks the tp layout; paintMenuItem tests the same bit.
		boolean isTp = (item.flag & 0x40000000) != 0;

		// Mask 0x20000000 selects the layout with the icon above the text, which paintMenuItem
		// draws the same way.
		if ((item.masks & 0x20000000) != 0) {
			int height = 0;
			int width = 0;
			if (isTp)
				height = LayoutSizes.rowHeight;
			else
				height = icon != null ? icon.getIconHeight() : LayoutMetrics.defaultSize;
			if (isTp)
				width = LayoutSizes.rowHeight / 2 - LayoutSizes.padding * 2;
			else
				width = icon != null ? icon.getIconWidth() : LayoutMetrics.defaultSize;
			if ((text = item.getText()) != null && text.length() > 0) {
				int tw = EBeanUtilities.checkText(null, item, text, font, (isTp ? 0 : -1),
						UIConstants.DPIAdjust(9));
				if (tw > width)
					width = tw;
			}
			// The tp case returns without setting bit 0, unlike the other returns.
			if (isTp)
				return (width + LayoutSizes.padding * 2) | (height << 16);
			height += (ActionTarget2.gap * 4 + 3);
			width += ActionTarget2.gap * 2;
			// Shift binds looser than addition, so the font height is added before shifting. With
			// a 32x32 icon, a gap of 2, a font height of 16 and narrow text, the height is
			// 32+11+16=59, the width is 32+4=36, and the result is (59<<16)|37.
			return (height + EBeanUtilities.getFontHeight(font, 0) << 16) | width | 1;
		}

		int metrics = 1;

		int iconwidth = 0, iconheight = 0; // if the icon is null, iconwidth/height is 0;
		// Starting width is room kept for the arrow, which paintMenuItem draws only when bit 0 of
		// type is clear; with that bit set the item starts at zero width.
		int width = ((item.type & 1) != 0) ? 0 : !isTp ? LayoutMetrics.baseSize :
				((item.type & 2) > 0 ? LayoutSizes.smallSize : LayoutSizes.normalSize);
		if ((item.type & 0x20) > 0 && (text = item.getText()) != null) {
			if (text.length() <= 0) {
				text = null;
			} else if (width > 0 && !isTp && font != null) {
				int fs = font.getSize();
				// Large fonts widen the arrow room to match paintMenuItem; a size-16 font gives
				// 3*16/4=12.
				if (fs > 12)
					width = 3 * fs / 4;
			}
		}
		// tp items with a base width and an icon use half the gap after the text
		if (isTp && width > 0 && icon != null)
			metrics = 2;
		if (icon != null) {
			iconwidth = icon.getIconWidth();
			width += iconwidth;
			iconheight = icon.getIconHeight();
			if (text != null)
				width += ActionTarget2.gap;
		}

		if (text != null) {
			// metrics is 2 for tp items with an icon and arrow room, which halves the gap after
			// the text.
			width += EBeanUtilities.getTextWidth(text, font, 0, 32) + ActionTarget2.gap / metrics;
			// Text height is four thirds of the font size, so a size-12 font needs 16 pixels.
			int theight = font.getSize() * 16 / 12;
			iconheight = iconheight > theight ? iconheight : theight;
		}
		Insets insets = item.getInsets();
		if (insets != null) {
			width += insets.left + insets.right;
			iconheight += insets.top + insets.bottom;
		}

		if ((item.type & 0x10) != 0) {
			if (font != null) {
				width += (font.getSize() >> 1);
			}
			// Type bit 0x10 adds half the font size to the width and enforces a minimum height of
			// 21.
			if (iconheight < 21)
				iconheight = 21;
		} else {
			if ((item.flag & 0x40) != 0 || (isTp && icon != null && iconheight < LayoutMetrics.minHeight))
				iconheight = LayoutMetrics.minHeight;
		}
		// Example: a width of 40 and a height of 22 return 0x160029.
		return width | 1 | (iconheight << 16);
	}

	private void drawArrow(EButtonMenu menu, Graphics g, int x, int y, int w, int h, int state, Color drawColor) {
		Color color = g.getColor();
		if (!menu.isEnabled()) {
			g.setColor(UIConstants.DISABLED_TEXT_COLOR);
		}
		// Only tp items keep the given drawColor; otherwise null is passed to
		// EBeanUtilities.drawArrow, and the current graphics colour is used.
		if ((menu.flag & 0x40000000) != 0) {
			g.setColor(menu.isEnabled() ? drawColor : UIConstants.DISABLED_TEXT_COLOR);
		} else {
			drawColor = null;
		}
		// The high 16 bits of state give the arrow size, raised to at least DPIAdjust(3); bit 0
		// adds one pixel. For example, (4<<16)|1 gives 5 when DPIAdjust(3) is at most 4.
		int isft = state >> 16;
		if (isft < UIConstants.DPIAdjust(3))
			isft = UIConstants.DPIAdjust(3);
		isft += (state & 1);
		if ((menu.flag & 0x200000) != 0)
			isft += 1;
		// Bit 1 of state chooses the second form, which passes x and y in the other order with
		// mode 3; callers use it for the layout with the text running down the item.
		if ((state & 2) == 0)
			EBeanUtilities.drawArrow(g, y + (h >> 1) - (isft >> 1), x + ((w - 1) >> 1), isft, 0, drawColor);
		else
			EBeanUtilities.drawArrow(g, x + (w >> 1) - (isft >> 1), y + (h >> 1), isft, 0x3, drawColor);
		g.setColor(color);
	}

	@Override
	protected void paintMenuItem(Graphics g, EMenuItem menuItem, Color pressColor, Color rollColor) {
		EButtonMenu menu = (EButtonMenu) menuItem;
		int type = menuItem.type;
		// Any type whose low 16 bits are negative as a short is painted by the base class.
		if ((short) type < 0) {
			super.paintMenuItem(g, menuItem, pressColor, rollColor);
			return;
		}
		boolean enable = menu.isEnabled();
		int masks = menu.masks;
		boolean isTp = (menuItem.flag & 0x40000000) != 0;
		boolean bigIcon = menu.isBigIcon();
		int leftWidth = bigIcon ? LayoutMetrics.bigSize
				: (isTp ? LayoutSizes.smallSize :
						LayoutMetrics.baseSize);
		ButtonModel buttonmodel = menuItem.getModel();

		int itemw = menuItem.getWidth();
		int itemh = menuItem.getHeight();
		Color orgColor = g.getColor();

		// exFlag bit 0x800000 lets the item paint its own background, bypassing the gradients.
		if ((menuItem.exFlag & 0x800000) != 0) {
			menuItem.paintBackground(g);
		} else if (isTp) {
			if ((short) type != 3341) {
				PaintGraphics paintGraphics = PaintGraphics.get(0, 0);
				if (paintGraphics != null) {
					paintGraphics.paintBackground(g, menuItem);
				}
			}
		} else {
			if ((short) type != 3341) {
				// Only the local copy of masks is changed here, so the selected fill is dropped
				// for this paint alone when the item does not want it.
				if ((masks & 0x20000) != 0 && !menuItem.isPaintSelected()) {
					masks ^= 0x20000;
				}
				Color gradientCol1 = null, gradientCol2 = null, gradientCol3 = null, gradientCol4 = null;
				// The first matching case wins: toolbar gradient, then pressed, then rollover.
				if ((masks & 8) != 0 && EMenuSelectionManager.manager.getLastElement() != menu) {
					gradientCol1 = UIConstants.TOOLBAR_GRADIENT_COLOR_1;
					gradientCol2 = UIConstants.TOOLBAR_GRADIENT_COLOR_2;
					gradientCol3 = UIConstants.TOOLBAR_GRADIENT_COLOR_3;
					gradientCol4 = UIConstants.TOOLBAR_GRADIENT_COLOR_4;
				} else if ((type & 2) != 0 && (masks & 3) == 3) {
					gradientCol1 = UIConstants.MENU_PRESSED_GRADIENT_COLOR_1;
					gradientCol2 = UIConstants.MENU_PRESSED_GRADIENT_COLOR_2;
					gradientCol3 = UIConstants.MENU_PRESSED_GRADIENT_COLOR_3;
					gradientCol4 = UIConstants.MENU_PRESSED_GRADIENT_COLOR_4;
				}
				else if (((masks & 0x108) != 0) || (enable && (masks & 0x42) == 2) // rollover status
						|| ((menu.flag & 0x800000) != 0 && menu.hasFocus())) {
					gradientCol1 = UIConstants.MENU_ROLLOVER_GRADIENT_COLOR_1;
					gradientCol2 = UIConstants.MENU_ROLLOVER_GRADIENT_COLOR_2;
					gradientCol3 = UIConstants.MENU_ROLLOVER_GRADIENT_COLOR_3;
					gradientCol4 = UIConstants.MENU_ROLLOVER_GRADIENT_COLOR_4;
				}
				if (gradientCol1 != null) {
					// Mask 0x200 switches to a vertical gradient split at half the width;
					// otherwise it is split at half the height. Both stay one pixel inside the
					// border.
					if ((masks & 0x200) != 0) {
						EBeanUtilities.drawVerticalGradient((Graphics2D) g, 1, 1, itemw - 2, itemh - 2, itemw / 2 - 1,
								gradientCol1, gradientCol2, gradientCol3, gradientCol4);
					} else {
						EBeanUtilities.drawHorizontalGradient((Graphics2D) g, 1, 1, itemw - 2, itemh - 2, itemh / 2 - 1,
								gradientCol1, gradientCol2, gradientCol3, gradientCol4);
					}
					g.setColor(orgColor);
				} else if ((masks & 0x20000) != 0) {
					g.setColor((!enable) ? UIConstants.OBJECT_BACKCOLOR : UIConstants.MENU_SELECTED_BACKCOLOR);
					// The selected fill leaves out the leftWidth strip on the right, where the
					// arrow is drawn.
					g.fillRect(1, 1, itemw - (leftWidth + 2), itemh - 2);
				}

			}
		}

		String text = null;
		if ((type & 0x20) > 0 && (text = menu.getText()) != null) {
			if (text.length() <= 0)
				text = null;
		}

		Icon icon = menu.getIcon();
		boolean redValue = false;
		// redValue later makes paintColor use the background instead of the item's colour.
		if (icon != null && (!enable || (isTp && menuItem.getProperty(3) == null))) { // set disabled image
			redValue = true;
			icon = menu.getDisabledIcon();
		}

		Color textColor = enable ? menu.getForeground() : UIConstants.DISABLED_TEXT_COLOR;
		Color arrowColor = enable ? UIConstants.C2019_TPLIST_ARROW : UIConstants.DISABLED_TEXT_COLOR;

		// icon above the text, both centered horizontally
		if ((masks & 0x20000000) != 0) {
			int iconheight = icon != null ? icon.getIconHeight() : LayoutMetrics.defaultSize;
			Font font = menuItem.getFont();
			// A tp item one row high centres its icon in the upper half of the row; other items
			// take one third of the free height. For example, (59-32-16-5)/3 = 2.
			int icony = isTp && itemh == LayoutSizes.rowHeight
					? (1 + LayoutSizes.rowHeight / 2 - iconheight) / 2
					: (itemh - iconheight - EBeanUtilities.getFontHeight(font, 0)
							- (isTp ? 0 : 3 + ActionTarget2.gap)) / 3;
			int tdWidth = 0, ifontsize = 0;

			// tdWidth is the width kept on the right for the arrow of a tp split item (flag bit
			// 0x80000000). A font over 12 points widens it and gives ifontsize as the arrow size.
			if ((type & 1) == 0 && (type & 2) != 0
					&& (menuItem.flag & 0x80000000) != 0) {
				tdWidth = LayoutSizes.popupIndent;
				ifontsize = 0;
				if ((type & 1) == 0 && font != null) {
					int fontsize = font.getSize();
					if (fontsize > 12) {
						tdWidth = (3 * fontsize / 4 + ActionTarget2.gap);
						ifontsize = fontsize / 4 - 1;
					}
				}
			}

			if (icon != null) {
				int iconwidth = icon.getIconWidth();
				int iconx = ((menuItem.flag & 0x80000000) == 0 ? 0 : tdWidth);
				// Evaluated as (itemw-iconwidth-iconx)>>1; with 60, 32 and 0 this is 14.
				iconx = itemw - iconwidth - iconx >> 1;

				icon.paintIcon(menuItem, g, iconx, icony);
				// Type bit 4 draws a colour bar over the bottom 4 pixels of the icon, or in the
				// split layout 7 pixels starting one pixel above the icon's bottom.
				if ((type & 4) != 0) {
					if ((menuItem.flag & 0x80000000) == 0)
						paintColor(menu, g, redValue, iconx, icony + iconheight - 4, iconwidth, 4);
					else
						paintColor(menu, g, redValue, iconx, icony + iconheight - 1, iconwidth, 7);
				}
			}

			if (isTp) {
				if ((menuItem.flag & 0x80000000) == 0) {
					// A nonzero return value shifts the arrow's centre by half of it.
					int mnemonic = EBeanUtilities.checkText(g, menuItem, text, font,
							(itemw), itemh == LayoutSizes.rowHeight ? UIConstants.DPIAdjust(9) : (iconheight + 2 * icony) << 16);
					if (itemh == LayoutSizes.rowHeight) {
						g.setColor(arrowColor);
						EBeanUtilities.drawArrow(g, LayoutSizes.rowHeight / 2 + LayoutSizes.arrowOffsetX
								+ LayoutSizes.arrowStep * 3 / 2 - 2, (mnemonic == 0 ? itemw : itemw + mnemonic) / 2,
								UIConstants.DPIAdjust(3), 0, UIConstants.C2019_TPLIST_ARROW);
					}
				} else if ((menuItem.flag & 0x80000000) != 0) {
					g.setColor(textColor);
					EBeanUtilities.paintText(g, null,
							(itemw - tdWidth - EBeanUtilities.getTextWidth(text, font, 0, 32)) / 2, (iconheight + 2 * icony),
							menu, buttonmodel.getMnemonic() << 16);
					g.setColor(arrowColor);
					drawArrow(menu, g, itemw - tdWidth, icony + iconheight / 2,
							tdWidth, ifontsize, ifontsize << 16, UIConstants.C2019_TPLIST_ARROW);
				}
				// tp items return here, so the arrow for the layout that is not tp is never drawn
				// for them.
				return;
			}
			if (text != null) {
				g.setColor(textColor);
				EBeanUtilities.paintText(g, null, (itemw - EBeanUtilities.getTextWidth(text, font, 0, 32)) / 2,
						(iconheight + 2 * icony), menu, buttonmodel.getMnemonic() << 16);
			}
			g.setColor(arrowColor);
			// Outside tp the arrow sits centred just above the bottom edge.
			EBeanUtilities.drawArrow(g, itemh - ActionTarget2.gap - 3, itemw / 2, 3, 0, UIConstants.C2019_TPLIST_ARROW);
			return;
		}

		Font font = null;
		int fh = 0;
		if (text != null) {
			font = menuItem.getFont();
			Insets insets = menuItem.getInsets();
			if (insets != null)
				fh = insets.left;
		}
		// front is the running offset along the text direction: x for horizontal text and y for
		// text running down the item.
		int front = fh + (ActionTarget2.gap >> 1);

		int tdWidth = 0;

		if ((type & 0x10) != 0) {
			if (font != null) {
				int fontsize = font.getSize();
				front += (fontsize >> 2);
			}
		}
		// arrow only, or an arrow at the right of the icon
		if ((type & 1) == 0 && text == null) {
			g.setColor(menu.getForeground());
			if (icon == null && (type & 2) == 0) {
				if ((menu.flag & 0x800000) == 0) {
					drawArrow(menu, g, 0, 0, itemw, itemh, 1, UIConstants.C2019_TPLIST_ARROW);
				}
			} else {
				// Flag bit 0x10000 moves the arrow two more pixels in from the right.
				int intfc = (menuItem.flag & 0x10000) != 0 ? 2 : 0;
				g.setColor(arrowColor);
				drawArrow(menu, g, itemw - leftWidth - intfc, 0, leftWidth, menu.getHeight(), (leftWidth / 4) << 16,
						UIConstants.C2019_TPLIST_ARROW);
				// The arrow strip is removed from itemw so that the icon centres in the remaining
				// space.
				itemw -= leftWidth;
			}
		}

		int stringWidth = 0;
		if (icon != null) {
			int iconwidth = icon.getIconWidth();
			int iconheight = icon.getIconHeight();
			// Only the low 8 bits are compared; such items show the icon centred and nothing else.
			if ((byte) type == 13) {
				icon.paintIcon(menuItem, g, (itemw - iconwidth) >> 1, (itemh - iconheight) >> 1);
				return;
			}
			if (bigIcon) {
				// Big icons take twice the space; only an ImageIcon is actually scaled when drawn.
				iconwidth <<= 1;
				iconheight <<= 1;
			}

			if (text == null)
				front = (itemw - iconwidth) >> 1;

			int iconx = front;
			int icony = (text != null && (masks & 0x200) != 0) ? (fh + (ActionTarget2.gap >> 1))
					: (itemh - iconheight) >> 1;
			front += iconwidth + ActionTarget2.gap;
			// shift the icon while the item is shown pressed
			if ((menu.flag & 0x4000000) == 0) {
				// The offset grows by one for mask 0x20000 and by one more when the low three mask
				// bits are all set, so it can reach 2.
				int dd = 0;
				if ((masks & 0x20000) != 0)
					dd++;
				if ((masks & 7) == 7)
					dd++;
				iconx += dd;
				icony += dd;
			}

			if (bigIcon && icon instanceof ImageIcon) {
				g.drawImage(((ImageIcon) icon).getImage(), iconx, icony, iconwidth, iconheight, menuItem);
			} else {
				icon.paintIcon(menuItem, g, iconx, icony);
			}

			if ((type & 4) != 0) {
				int colorheight = bigIcon ? 7 : 4;
				paintColor(menu, g, redValue, iconx, icony + (iconheight - colorheight), iconwidth, colorheight);
			}
		}

		if (text != null) {
			// As in preferredSize, a font over 12 points widens the arrow room and sets the arrow
			// size; size 16 gives leftWidth 12 and tdWidth 3.
			if ((type & 1) == 0 && font != null && !isTp) {
				int fontsize = font.getSize();
				if (fontsize > 12) {
					leftWidth = (3 * fontsize / 4);
					tdWidth = (fontsize / 4 - 1);
				}
			}
			//draw string
			int mnmsize = leftWidth;
			mnmsize += (isTp ? 0 : ActionTarget2.gap);

			int lompect = 0;
			if (icon != null && (menuItem.flag & 0x10000) != 0) {
				lompect = 1;
			}
			// stringWidth is the space left after the icon and the arrow room. The (char) cast
			// keeps only the low 16 bits of the measured width, and text is cleared so that
			// paintText receives null.
			if ((menuItem.flag & 0x80000) != 0 || lompect != 0) {
				stringWidth = itemw - front;
				if ((type & 1) == 0)
					stringWidth -= (mnmsize - ActionTarget2.gap);

				int textWidth = (char) EBeanUtilities.getTextWidth(text, font, (menuItem.flag & 0x80000) != 0 ?
						stringWidth : 0, 32);
				text = null;
				if (lompect != 0) {
					// Evaluated as (stringWidth-textWidth)>>1, which centres the text in the free
					// space.
					front += stringWidth - textWidth >> 1;
				}
			}
			g.setColor(menu.getForeground());
			// In the layout where the text runs down the item, the arrow fills a strip at the
			// bottom, drawn with state bit 1. The text is centred across the width using the font
			// size.
			if ((masks & 0x200) != 0) {
				if ((type & 1) == 0) {
					drawArrow(menu, g, 0, itemh - mnmsize, menu.getWidth(), mnmsize, tdWidth << 16 | 2,
							UIConstants.C2019_TPLIST_ARROW);
				}
				EBeanUtilities.paintText(g, text, (menu.getWidth() - font.getSize()) / 2, front, menu,
						(65536 * (buttonmodel.getMnemonic()) | 1));
			} else {
				if ((type & 1) == 0) {
					drawArrow(menu, g, itemw - mnmsize, 0, mnmsize, menu.getHeight(), tdWidth << 16,
							UIConstants.C2019_TPLIST_ARROW);
				}
				EBeanUtilities.paintText(g, text, front,
						(menu.getHeight() - EBeanUtilities.getFontHeight(font, 0)) / 2, menu,
						(buttonmodel.getMnemonic()) << 16);
			}
		}

		g.setColor(orgColor);
	}

	private void paintColor(EButtonMenu menu, Graphics g, boolean skeletomFlag, int x, int y, int width, int height) {
		Object cc = skeletomFlag ? menu.getBackground() : menu.colorObject;
		Color orgColor = g.getColor();
		// Boolean.FALSE, or a missing colour when mask 0x2000 is clear, draws a
		// background-coloured box with a darker outline.
		if ((cc == null && (menu.masks & 0x2000) == 0) || cc == Boolean.FALSE) {

			g.setColor(cc = menu.getBackground());
			g.fillRect(x, y, width, height);
			g.setColor(((Color) cc).darker());
			g.drawRect(x, y, width - 1, height - 1);
		} else {
			// When the property lookup finds nothing, colorObject is set to EMenuItem.class. Later
			// calls then see a Class and skip the lookup, filling with WINDOW_FONTCOLOR.
			if (!(cc instanceof Class) && !(cc instanceof Color) && menu.menuData != null) {
				cc = menu.menuData.getProperty(15);
				if (cc == null)
					menu.colorObject = EMenuItem.class;
			}
			g.setColor(cc instanceof Color ? (Color) cc : UIConstants.WINDOW_FONTCOLOR);
			g.fillRect(x, y, width, height);
		}
		g.setColor(orgColor);
	}

	@Override
	public void mousePressed(MouseEvent e) {
		EButtonMenu menu = (EButtonMenu) e.getSource();
		if (!menu.isEnabled()) {
			return;
		}
		if (EBeanUtilities.isLeftButton(e)) {
			menu.setMasks(~0x40);
			menu.setMasks(1);
			// A return value of 0 from checkOnArrow ends handling before any path change.
			if (menu.checkOnArrow(e.getX(), e.getY()) == 0)
				return;
			if (!menu.isMenu()) {
				// Type 3341 items with a listener fire event id 3 on a single click. A double
				// click first calls setPath(-2), then fires id 2 and stops.
				if ((char) menu.type == 3341
						&& menu.popupActionListener != null) {
					int eid = 3;
					if (e.getClickCount() > 1) {
						eid = 2;
						menu.setPath(-2);
					}
					menu.popupActionListener.actionPerformed(new ActionEvent(menu, eid, null));
					if (eid == 2)
						return;
				}
				// A press toggles the popup: -2 when it is shown, 1 otherwise.
				menu.setPath(menu.isPopupMenuVisible() ? -2 : 1);
			} else {
				Object se = EMenuSelectionManager.manager.getLastElement();
				// Pressing a menu whose popup is not the last selected element opens the path.
				// Pressing it again only resets the path for EButtonList items or exFlag bit
				// 0x400.
				if (se != menu.popupMenu) {
					menu.setPath(1);
				} else if ((menu instanceof EButtonList) || (menu.exFlag & 0x400) != 0)
					menu.setPath(0);
			}
		}
	}

	@Override
	public void mouseEntered(MouseEvent e) {
		EButtonMenu pMenu = (EButtonMenu) e.getSource();
		// Help is set before the enabled check, so disabled items with text still get it.
		if ((pMenu.type & 0x20) != 0)
			EBeanUtilities.setHelp(pMenu, 750, null);
		if (!pMenu.isEnabled())
			return;

		if (!pMenu.isEnabled() || !EMenuSelectionManager.manager.canEnter(pMenu)) {
			return;
		}

		// rc decides the rest: a negative value stops a non-menu entered with a button held, a
		// positive value reopens the path, and any value of zero or more clears bit 2 of
		// EMenuItem.menuFlag.
		int rc = pMenu.checkEnter(true);
		if (!pMenu.isMenu()) { // not menu
			if ((e.getModifiersEx() & (InputEvent.BUTTON1_DOWN_MASK | InputEvent.BUTTON2_DOWN_MASK
					| InputEvent.BUTTON3_DOWN_MASK)) != 0) {
				if ((pMenu.masks & 1) != 0) // selected
					pMenu.setMasks(~0x40);
				if (rc < 0)
					return;
			}
		}

		pMenu.checkOnArrow(e.getX(), e.getY());
		pMenu.setMasks(~0x40);

		if (rc > 0 && (pMenu.masks & 0x20) == 0) {
			// The path is reset first; it is reopened only if the item is on screen, otherwise the
			// selection is cleared.
			pMenu.setPath(-2);
			if (pMenu.isShowing()) {
				pMenu.setPath(1);
			} else {
				EMenuSelectionManager.setSelectedMenuItem(null, -1);
			}
		} else if (pMenu.type != 3341) {
			EMenuSelectionManager manager = EMenuSelectionManager.manager;
			if (pMenu.isMenu()) {
				// A menu not yet in the selection path joins it at 0, or falls back to -2 or -4
				// depending on exFlag bit 0x400, the selection count and mask 0x20.
				if (EMenuSelectionManager.getIndex(pMenu, false) < 0) {
					if ((pMenu.exFlag & 0x400) != 0) {
						pMenu.setPath(EMenuSelectionManager.count > 0 ? 0 : -2);
					} else {
						pMenu.setPath((pMenu.masks & 0x20) != 0 ? 0 : -4);
					}
				}
			} else if (pMenu != manager.getFirstElement()) {
				pMenu.setPath(-2);
			}
		}
		if (rc >= 0) {
			EMenuItem.menuFlag &= ~2;
		}
	}

	@Override
	public void mouseMoved(MouseEvent e) {
		super.mouseMoved(e);
		EButtonMenu menu = (EButtonMenu) e.getSource();
		// Only tp items recheck whether the pointer is over the arrow as it moves.
		if ((menu.flag & 0x40000000) != 0) {
			menu.checkOnArrow(e.getX(), e.getY());
		}
	}

}
