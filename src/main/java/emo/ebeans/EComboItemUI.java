/*
 * Paints a combo item and turns mouse input on it into selection-path and mask changes. Painting
 * draws the optional icon and label on the left, then either an editor-style box holding the
 * selected text or a box with the selected value and an arrow button whose fill depends on a
 * status of -1 (disabled), 1, 2 or 0. paintMenuItem stores the effective enabled state in
 * enableFlag, and the mouse handlers return early when it is false. isPressed sorts the pointer
 * into the label area, the text area or the arrow, updating masks and exFlag, and mousePressed and
 * mouseEntered act on that result.
 */
package emo.ebeans;

import ui.LayoutMetrics;

import app.codes.LayoutSizes;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.event.MouseEvent;

import javax.swing.Icon;

/**
 * 组合框项菜单UI类
 */
public class EComboItemUI extends EButtonMenuUI {

	@Override
	protected void paintMenuItem(Graphics g, EMenuItem item, Color bgColor, Color fgColor) {
		EComboItem combo = (EComboItem)item;
		int width = combo.getWidth();
		int height = combo.getHeight();
		int masks = combo.masks;
		Object selectedObject = null;
		boolean isEnabled = combo.isEnabled();
		//组合框菜单项、标签的处理
		EMenuItem labelItem = combo.labelItem;
		int iconWidth = combo.iconWidth;
		// lx is used as the vertical offset for both the label icon and the label text.
		int lx = UIConstants.DPIAdjust(5);
		if (iconWidth > 0) {
			Icon icon = isEnabled ? labelItem.getIcon() : labelItem.getDisabledIcon();
			if (icon != null) {
				icon.paintIcon(item, g, 2, lx);
			}
		}
		if (combo.textWidth > 0) {
			EBeanUtilities.paintText(g, labelItem.getText(), iconWidth, lx, 
				UIConstants.TITLE_FONT, isEnabled ? 0 : 16);
			// From here iconWidth is the x where the value box begins, and remainWidth is what is
			// left of the item.
			iconWidth += combo.textWidth;
		}
		// When flag 0x40000000 is set, a PaintGraphics draws the background and every plain fill,
		// outline and arrow below is skipped.
		PaintGraphics graphics = (combo.flag & 0x40000000) != 0 ? PaintGraphics.get(0, 0) : null;
		int remainWidth = width - iconWidth;
		if ((combo.editorFlag & 0x2000000) != 0) {
			// The editor-style path ends here; it needs no arrow or status.
			combo.enableFlag = isEnabled;
			if (graphics != null) {
				graphics.paintBackground(g, combo);
			}
			if (combo.editor == null) {
				if (graphics == null) {
					g.setColor(isEnabled ? UIConstants.WINDOW_BACKCOLOR : combo.getBackground());
					g.fillRect(iconWidth + 1, 2, remainWidth - 2, height - 5);
				}
				Object obj = combo.getSelectedItem();
				String text = obj != null ? obj.toString() : null;
				if (text != null && text.length() > 0) {
					g.setColor(isEnabled ? UIConstants.WINDOW_FONTCOLOR : Color.gray);
					Font font = item.getFont();
					char dot = (char)EBeanUtilities.getTextWidth(text, font, (remainWidth - 3), 32);
					EBeanUtilities.paintText(g, null, iconWidth + 3,
							(height - EBeanUtilities.getFontHeight(font, 0)) / 2, font, 768);
				}
			}
			return;
		}
		boolean isList = (combo.editorFlag & 0x1000000) != 0;
		if (isEnabled) {
			selectedObject = combo.getSelectedItem();
			// With nothing selected and masks 0x1000 set, an empty getData(1) makes the item paint
			// and respond as disabled, because enableFlag gets false.
			if (selectedObject == null && (masks & 0x1000) != 0) {
				Object[] values = combo.getData(1);
				if (values == null || values.length == 0) {
					isEnabled = false;
				}
			}
		}
		combo.enableFlag = isEnabled;
		Color dColor = g.getColor();
		Color orgColor = combo.getBackground();
		int status = 0;
		// Flag 0x10000 chooses the flat edit look: span is editArrowWidth and there is no inset;
		// otherwise y is 2, height2 is 1 and span is the list or normal arrow width.
		int offset = (combo.flag & 0x10000) != 0 ? 1 : 0;
		int y = 0;
		int height2 = 0;
		int span = LayoutMetrics.editArrowWidth;
		if (offset == 0) {
			height2 += 1;
			y += 2;
			span = isList ? LayoutSizes.listArrowWidth : LayoutMetrics.arrowWidth;
		}
		// Status 1 needs masks bit 8 while another element is last in the selection path; status 2
		// covers an open editor or the masks cases tested here.
		if (!isEnabled) {
			status = -1;
		} else if ((masks & 8) != 0 &&
				EMenuSelectionManager.manager.getLastElement() != combo) {
			status = 1;
		} else if (combo.editor != null || (masks & 0x108) != 0 ||
				(masks & 0x20042) == 2) {
			status = 2;
		}
		boolean isCustom = (combo.exFlag & 0x800000) != 0;
		if (isCustom) {//自定义背景色优先
			combo.paintBackground(g);
		} else if (graphics != null) {
			graphics.paintBackground(g, combo);
		}
		if (combo.editor == null) {
			if (graphics == null && !isCustom) {
				if (isEnabled) {
					if (offset != 0) {
						if (combo.hasFocus()) {
							g.setColor(UIConstants.SELECTED_BACKCOLOR);
							g.fillRect(iconWidth + 1, 1, remainWidth - (1 + span), height - 2);
							EBorder.SELECT_BORDER.paintBorder(combo, g, iconWidth + 1, 1, remainWidth - (1 + span), height - 2);
						}
					} else {
						g.setColor(UIConstants.WINDOW_BACKCOLOR);
						g.fillRect(iconWidth + 1, 2, remainWidth - (1 + LayoutMetrics.arrowWidth), height - 5);
					}
				} else {
					//不可编辑下拉菜单项颜色背景
					g.setColor(orgColor);
					g.fillRect(iconWidth + 2, 2, remainWidth - 3, height - 5);
				}
			}
			if (isEnabled && selectedObject != null) {
				Font font = item.getFont();
				if (isCustom) {
					//自定义背景
					g.setColor(UIConstants.C2019_FONT);
				} else if (offset != 0 && combo.hasFocus()) {
					g.setColor(UIConstants.SELECTED_FONTCOLOR);
				} else {
					g.setColor(UIConstants.WINDOW_FONTCOLOR);
				}
				// combo.paint gets the first try; the text is drawn only when it returns false.
				if (!combo.paint(g, selectedObject, height2 + 1, height2 + 1,
						remainWidth - (1 + span + height2 * 2), height - 2 - y - height2)) {
					char dot = (char)EBeanUtilities.getTextWidth(selectedObject.toString(), font,
							!isList && (combo.masks & 0x400) != 0 ? remainWidth - (span + 3) : 0,
							1056);
					int sx = iconWidth + 3;
					//组合框UI的选中文本超出时需要裁减
					int cw = remainWidth - (span + 3);
					Shape oldClip = null;
					if (offset == 0 && (sx < sx || sx + dot > sx + cw)) {
						oldClip = g.getClip();
						g.setClip(sx, 0, cw, height);
					}
					EBeanUtilities.paintText(g, null, sx, (height - EBeanUtilities.getFontHeight(font, 0)) / 2, font,
							768);
					if (oldClip != null) {
						g.setClip(oldClip);
					}
				}
			}
			if (status == 0 && offset == 0 && graphics == null) {
				g.setColor(UIConstants.WINDOW_BACKCOLOR);
				g.drawRect(iconWidth + remainWidth - LayoutMetrics.arrowWidth, 2, LayoutMetrics.arrowWidth - 2, height - 6);
			}
		}
		if (graphics == null && !isCustom) {
			if (((offset != 0 && isEnabled) || status == 1 || status == 2)) {
				// E.g. iconWidth 0, remainWidth 100 and span 17 put the button at x 84; height 24
				// without offset gives l = 24 - 1 - 2 - 2 = 19.
				int x = iconWidth + remainWidth - (span - 1);
				int l = height - height2 - y - 2;
				if (status == 1) {
					EBeanUtilities.drawHorizontalGradient((Graphics2D)g, x, 1 + height2, span - 2, l, (l) >> 1,
								UIConstants.MENU_PRESSED_GRADIENT_COLOR_1, UIConstants.MENU_PRESSED_GRADIENT_COLOR_2,
								UIConstants.MENU_PRESSED_GRADIENT_COLOR_3, UIConstants.MENU_PRESSED_GRADIENT_COLOR_4);
				} else if (status == 2) {
					EBeanUtilities.drawHorizontalGradient((Graphics2D)g, x, 1 + height2, span - 2, l, (l) >> 1,
								UIConstants.MENU_ROLLOVER_GRADIENT_COLOR_1, UIConstants.MENU_ROLLOVER_GRADIENT_COLOR_2,
								UIConstants.MENU_ROLLOVER_GRADIENT_COLOR_3, UIConstants.MENU_ROLLOVER_GRADIENT_COLOR_4);
				} else {
					g.setColor(UIConstants.OBJECT_BACKCOLOR);
					g.fillRect(x, 1, LayoutMetrics.editArrowWidth - 2, l);
				}
			}
			boolean is3D = (combo.flag & 0x40000000) != 0;
			//箭头绘制
			g.setColor(isEnabled ? (is3D ? UIConstants.C2019_TPLIST_ARROW : UIConstants.WINDOW_FONTCOLOR)
					: (is3D ? UIConstants.C2019_DISABLED_INNER_FONT : Color.gray));
			// List style draws two arrows, one above and one below the middle, with directions 1
			// and 0.
			if (isList) {
				EBeanUtilities.drawArrow(g, (height >> 1) - 6, iconWidth + remainWidth -
						(span + 1) / 2 - height2, 3, 1, is3D ? UIConstants.C2019_TPLIST_ARROW : null);
				EBeanUtilities.drawArrow(g, (height >> 1) + 4, iconWidth + remainWidth -
						(span + 1) / 2 - height2, 3, 0, is3D ? UIConstants.C2019_TPLIST_ARROW : null);
			} else {
				EBeanUtilities.drawArrow(g, (height >> 1) - 1, remainWidth - (span + 1) / 2 - height2,
						UIConstants.DPIAdjust(isEnabled ? 4 : 3), 0, Color.lightGray);
			}
		}
		// The caller's colour is put back so later painting on g is not affected.
		g.setColor(dColor);
	}

	@Override
	public void mousePressed(MouseEvent e) {
		EComboItem item = (EComboItem)e.getSource();
		if (!item.enableFlag || !EBeanUtilities.isLeftButton(e)) {
			return;
		}
		if (isPressed(e, item)) {
			// Masks bit 0x20000 is set by isPressed when the press lands in the label area.
			if ((item.masks & 0x20000) != 0) {
				item.setPath(3);
				return;
			} else {
				item.setMasks(1);
				// Clearing e marks a press in the text area for the branches below.
				e = null;
			}
		} else if ((item.editorFlag & 0x1000000) != 0) {
			item.setMasks(1);
			item.scroll(1);
			if (item.isMenu()) {
				item.setPath(0);
			}
			return;
		}
		boolean isOpen = item.isPopupMenuVisible();
		if ((item.masks & 0x400) != 0 && e != null && isOpen) {
			item.setPath(3);
			return;
		}
		// A press on the arrow with the popup closed chooses path 1; anything else chooses path 0.
		item.setPath(e != null && !isOpen ? 1 : 0);
		// The editor is loaded for a press in the text area, or whenever the popup was closed.
		if (e == null || !isOpen) {
			item.loadEditor();
		}
	}

	@Override
	public void mouseEntered(MouseEvent e) {
		EComboItem combo = (EComboItem)e.getSource();
		if (!combo.enableFlag) {
			return;
		}
		isPressed(e, combo);
		if (EMenuSelectionManager.manager.canEnter(combo)) {
			//处理特殊事件
			int action = combo.checkEnter(true);
			boolean isMenu = combo.isMenu();
			//有鼠标按键按下时
			if (!isMenu && (e.getModifiersEx() & 0x1c00) != 0) {
				if ((combo.masks & 1) != 0) {
					int mask = 0x40;
					combo.setMasks(~mask);
				}
				if (action < 0) {
					return;
				}
			}
			int mask = 0x40;
			combo.setMasks(~mask);
			if (combo.editor == null) {
				if (combo.isMenu()) {
					if ((combo.masks & 8) == 0) {
						combo.setPath(0);
					}
				} else if (EMenuSelectionManager.manager.getFirstElement() == combo) {
					
				} else {
					combo.setPath(-2);
					boolean flag = combo.isShowing();
					// The selection is cleared when the item is not on screen or checkEnter
					// returned a positive action with bit 0x100000.
					if (flag == false || (action > 0 && (action & 0x100000) != 0)) {
						EMenuSelectionManager.setSelectedMenuItem(null, -1);
					}
				}
			}
			if (action >= 0) {
				EMenuItem.menuFlag &= ~2;
			}
		}
	}

	@Override
	public void mouseMoved(MouseEvent e) {
		EComboItem item = (EComboItem)e.getSource();
		super.mouseMoved(e);
		if (item.enableFlag) {
			isPressed(e, item);
		} else {
			item.masks &= (~4);
		}
	}
	
	@Override
	public void mouseDragged(MouseEvent e) {
		// Dragging reuses the hover logic so the region masks follow the pointer while a button is
		// held.
		mouseMoved(e);
	}
	
	/**
	 * 是否按在列表箭头以外的区域
	 * @param e
	 * @param item
	 * @return true 箭头以外的区域
	 */
	protected boolean isPressed(MouseEvent e, EComboItem item) {
		int x = e.getX();
		int y = e.getY();
		int width = item.textWidth + item.iconWidth;
		// Inside the label area, the x < width test wins before any arrow test, e.g. a press at x
		// 30 with iconWidth 16 and textWidth 40.
		if (width > 0) {
			if (x < width) {
				int mask = 0x20004;
				item.setMasks(mask);
				return true;
			} else {
				item.setMasks(~0x20000);
			}
		}
		if ((item.editorFlag & 0x2000000) != 0) {
			// An editor-style item has no arrow, so any point outside the label counts as the text
			// area.
			item.masks |= 4;
			return true;
		}
		int diff = item.editorFlag & 0x1000000;
		if (diff != 0 || (item.masks & 0x400) == 0) {
			int span = diff != 0 ? LayoutSizes.listArrowWidth : LayoutMetrics.arrowWidth;
			// OR-ing x and y is negative if either is, so one test checks both; e.g. width 120 and
			// span 17 accept x up to 100.
			if ((x | y) >= 0 && x < item.getWidth() - (span + 2) && y < item.getHeight()) {
				item.setMasks(4);
				return true;
			}
			if (diff != 0) {
				//具备分栏组合框
				int exFlag = item.exFlag & (~1);
				// In a list-style item, exFlag bit 1 marks the upper half, and a repaint happens
				// only when that bit changes.
				if (y < item.getHeight() / 2) {
					exFlag |= 0x01;
				}
				if (exFlag != item.exFlag) {
					item.exFlag = exFlag;
					item.repaint();
				}
			}
		}
		int mask = 4;
		item.setMasks(~mask);
		return false;
	}

}
