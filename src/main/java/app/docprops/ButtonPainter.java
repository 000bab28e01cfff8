/*
 * Paints a ToolButton using colors chosen by its owning SendPanel's docLevel, and falls back to
 * BasicButtonUI when either bit of 0x30000000 is set in the button type. In the default look it
 * fills the background and border through UI2019. It adds a dashed hover outline drawn with the
 * owner's shared measureRect and dashedStroke, then places icon and text via
 * EBeanUtilities.layoutCompoundLabel. Types whose low byte is 64 also get an arrow near the right
 * edge. With UIConstants.disableEIOLAF set, the background is skipped and a select border marks
 * focus instead.
 */
package app.docprops;

import emo.ebeans.EBeanUtilities;
import emo.ebeans.EBorder;
import emo.ebeans.EButton;
import emo.ebeans.UI2019;
import emo.ebeans.UIConstants;

import app.template.ui.Theme;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;

import javax.swing.ButtonModel;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.plaf.basic.BasicButtonUI;

/**
 * 按钮的绘制UI，颜色随所属面板的文档类型变化
 */
public class ButtonPainter extends BasicButtonUI {

    /**
     * The button this painter is bound to; its owner supplies the docLevel palette, plus a
     * Rectangle and stroke that are reset and reused on every paint.
     */
    final ToolButton button;

    public ButtonPainter(ToolButton button) {
        this.button = button;
    }

    @Override
    public void paint(Graphics g, JComponent c) {
        EButton btn = (EButton) c;
        int type = btn.type;
        // Any bit of 0x30000000 hands the whole paint to BasicButtonUI, so nothing below runs for
        // such buttons.
        if ((type & 0x30000000) != 0) {
            super.paint(g, c);
            return;
        }
        Graphics2D g2d = (Graphics2D) g;
        ButtonModel model = btn.getModel();
        String text = btn.getText();

        int width = c.getWidth();
        // Only background and border depend on this flag; the icon, text and arrow code after this
        // block runs in both looks.
        if (!UIConstants.disableEIOLAF) {
            int height = c.getHeight();
            UI2019 ui = UI2019.get(g, true);
            // With bit 0x400 the button is filled with the panel color, and a 1-DPI vertical line
            // is drawn at the right edge, inset 4 DPI from top and bottom.
            if ((type & 0x400) != 0) {
                g.setColor(UIConstants.C2019_PANEL);
                g.fillRect(0, 0, width, height);
                float x = width - UIConstants.DPIAdjust(1.0F);
                float y = UIConstants.DPIAdjust(4.0F);
                float[] d = {x, y, x, height - y};
                ui.poly(d, UIConstants.C2019_BUTTON_NORMAL_BORDER, UIConstants.DPIAdjust(1.0F));
            } else {
                // Rollover counts unless bit 0x2000 or 0x1000 is set. In focus, && binds tighter
                // than ||, so it means (enabled and default) or has focus. The pressed state needs
                // both pressed and armed, and is ignored when bit 0x40000000 is set.
                boolean hv = model.isRollover() && ((type & 0x2000) == 0) && ((type & 0x1000) == 0);
                boolean focus = btn.isEnabled() && btn.isDefaultButton() || btn.hasFocus();
                boolean cs = (type & 0x40000000) == 0 && model.isPressed() && model.isArmed();

                int radius = 0;
                Color bg = null, bc = null, btc = null;
                // Palette for docLevel -1 through 2; bg is the hover fill, and bc and btc (always
                // equal here) are the pressed and idle-focused fills.
                if (button.owner.docLevel == -1) {
                    bg = Theme.defaultHoverColor;
                    bc = Theme.defaultPressedColor;
                    btc = bc;
                } else if (button.owner.docLevel == 0) {
                    bg = Theme.sheetButtonColor;
                    bc = Theme.sheetButtonColor;
                    btc = bc;
                } else if (button.owner.docLevel == 1) {
                    bg = Theme.wordHoverColor;
                    bc = Theme.wordPressedColor;
                    btc = bc;
                } else if (button.owner.docLevel == 2) {
                    bg = Theme.presentationHoverColor;
                    bc = Theme.presentationPressedColor;
                    btc = bc;
                }

                // Fill choice: focused and pressed gives bc, focused and rolled over gives bg,
                // focused otherwise gives btc; unfocused gives bg on rollover, else the normal
                // color. For example docLevel 1, focused and pressed gives Theme.wordPressedColor.
                ui.rect(0, 0, width, height, radius, 0, focus ? cs ? bc : hv ? bg : btc : hv ? bg : UIConstants.C2019_BUTTON_NORMAL, 0);
                if (hv) {
                    g2d.setColor(Theme.hoverOutlineColor);
                    // The outline is inset 3 pixels on every side, e.g. a 60x24 button gets a
                    // 54x18 dashed rectangle at (3,3).
                    button.owner.measureRect.setRect(3, 3, width - 6, height - 6);
                    g2d.setStroke(button.owner.dashedStroke);
                    g2d.draw(button.owner.measureRect);
                }

                // Focused buttons have no border stroke; unfocused ones get a 1-DPI border, in the
                // hover color while rolled over.
                if (!focus) {
                    ui.rect(0, 0, width, height, radius, 0, hv ? bg : UIConstants.C2019_BUTTON_NORMAL_BORDER, UIConstants.DPIAdjust(1.0F));
                }
            }
        }

        int mnemonicIndex = 0;
        // The byte cast compares only the low 8 bits, so a type such as 0x440 also counts as 64;
        // the reserved width travels in the upper 16 bits of mnemonicIndex.
        if ((byte) type == 64) {
            // 带下拉箭头的按钮，为箭头留出位置
            mnemonicIndex = UIConstants.DPIAdjust(15) << 16;
        }
        Icon icon = btn.getIcon();
        // Both rectangles start empty and are handed to layoutCompoundLabel; their positions
        // afterwards place the icon and the text.
        Rectangle viewRect = new Rectangle(0, 0, 0, 0);
        Rectangle iconRect = (Rectangle) viewRect.clone();

        Object clippedText = EBeanUtilities.layoutCompoundLabel(
                btn,
                btn.getFont(),
                text,
                icon,
                btn.getVerticalAlignment(),
                btn.getHorizontalAlignment(),
                btn.getVerticalTextPosition(),
                btn.getHorizontalTextPosition(),
                mnemonicIndex,
                null,
                iconRect,
                viewRect,
                btn.getIconTextGap());

        int status = 0;

        // 按下时内容偏移一个像素
        if (model.isArmed() && model.isPressed() && (type & 0x10) == 0) {
            status = 1;
            viewRect.x++;
            viewRect.y++;
            iconRect.x++;
            iconRect.y++;
        }

        if ((byte) type == 64) {
            // 绘制下拉箭头
            if (!UIConstants.disableEIOLAF) {
                // The arrow sits 16 DPI from the right edge; the disabled arrow uses a different
                // color and y of 3 instead of 4.
                int cx = width - UIConstants.DPIAdjust(16);
                if (model.isEnabled()) {
                    g.setColor(UIConstants.C2019_TPLIST_ARROW);
                    EBeanUtilities.drawArrow(g, UIConstants.DPIAdjust(9), cx, UIConstants.DPIAdjust(4), 0, UIConstants.C2019_TPLIST_ARROW);
                } else {
                    g.setColor(UIConstants.C2019_DISABLED_INNER_FONT);
                    EBeanUtilities.drawArrow(g, UIConstants.DPIAdjust(9), cx, UIConstants.DPIAdjust(3), 0, UIConstants.C2019_DISABLED_INNER_FONT);
                }
            } else {
                g.setColor(model.isEnabled() ? btn.getForeground() : Color.gray);
                // Classic look: size and x grow by status, so a pressed button's arrow shifts one
                // pixel with its content.
                EBeanUtilities.drawArrow(g, 9 + status, width - 8 + status, UIConstants.DPIAdjust(3), 0, null);
            }
        }

        if (icon != null) {
            paintIcon(g, c, iconRect);
        }

        if (clippedText != null) {
            if (model.isEnabled()) {
                g.setColor(btn.getForeground());
            }
            int tw2 = 0;
            // For paintText the mnemonic character is packed into the upper 16 bits; the text is
            // drawn at the origin of viewRect found by the layout.
            mnemonicIndex = model.getMnemonic() << 16;
            EBeanUtilities.paintText(g, null, viewRect.x, viewRect.y, btn, mnemonicIndex);
        }

        // This focus rectangle appears only in the classic look, inset 3 pixels like the hover
        // outline.
        if (UIConstants.disableEIOLAF && btn.isFocusPainted() && btn.hasFocus()) {
            EBorder.SELECT_BORDER.paintBorder(null, g, 3, 3, btn.getWidth() - 6, btn.getHeight() - 6);
        }
    }
}
