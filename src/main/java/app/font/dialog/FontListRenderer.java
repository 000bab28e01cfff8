/*
 * Renders each entry of a font-option list as a rounded cell holding a PreviewIcon; each non-null
 * value is a two-element array of a label string and an Integer. One renderer instance serves
 * every cell: getListCellRendererComponent records selection, focus and enabled state in fields
 * and sets the icon, then paint uses those fields to draw the background, the label and a focus
 * fill or selection outline. createBorder exposes FrameEdge through a public factory.
 */
package app.font.dialog;

import emo.ebeans.ELabel;
import emo.ebeans.UI2019;
import emo.ebeans.UIConstants;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.ListCellRenderer;
import javax.swing.border.Border;

public class FontListRenderer extends ELabel implements ListCellRenderer {
    /**
     * Integer from slot 1 of the value array, passed to the icon, which draws a line sample when
     * it is above 1.
     */
    private int markIndex;
    /**
     * Icon width: cell width minus 20 scaled pixels.
     */
    private int iconOffset;
    private JComponent owner;
    private boolean enabled;
    private boolean selected;
    private boolean focused;

    public FontListRenderer(JComponent owner, int width) {
        this.iconOffset = width - UIConstants.DPIAdjust(20);
        this.owner = owner;
    }

    @Override
    public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
        this.selected = isSelected;
        // Focus here means the list's selected index is this cell; cellHasFocus is used only when
        // there is no list.
        this.focused = list != null ? list.getSelectedIndex() == index : cellHasFocus;
        // Enabled state comes from the owner component, not from the list.
        this.enabled = this.owner.isEnabled();
        this.setBackground(list.getBackground());
        this.setForeground(list.getForeground());
        if (value != null) {
            Object[] array = (Object[]) value;
            this.markIndex = (Integer)array[1];
            String item = (String)array[0];
            // Index -1 gets the full offset and list rows one pixel less; disabled owners draw in
            // the disabled text color.
            this.setIcon(new PreviewIcon(this, this.enabled ? this.getForeground() : UIConstants.DISABLED_TEXT_COLOR, index == -1 ? this.iconOffset : this.iconOffset - 1, UIConstants.DPIAdjust(16), this.markIndex, item));
        } else {
            this.setIcon(null);
        }

        return this;
    }

    @Override
    public void paint(Graphics g) {
        UI2019 ui2019 = UI2019.get(g, true);
        // Background first, window color when enabled and object color when disabled, then the
        // label on top.
        ui2019.rect(0.0F, 0.0F, (float)this.getWidth(), (float)this.getHeight(), (float)UIConstants.DPIAdjust(8), 0, this.enabled ? UIConstants.WINDOW_BACKCOLOR : UIConstants.OBJECT_BACKCOLOR, 0.0F);
        super.paint(g);
        // Focus draws a translucent fill (alpha 80) of the pressed color plus a one-pixel outline;
        // otherwise a selected cell gets a dotted outline inset by one pixel.
        if (this.focused) {
            Color tempColor = UIConstants.C2019_BUTTON_D_PRESSED;
            Color backColor = new Color(tempColor.getRed(), tempColor.getGreen(), tempColor.getBlue(), 80);
            ui2019.rect(0.0F, 0.0F, (float)this.getWidth(), (float)this.getHeight(), (float)UIConstants.DPIAdjust(8), 0, backColor, 0.0F);
            ui2019.rect(0.0F, 0.0F, (float)this.getWidth(), (float)this.getHeight(), (float)UIConstants.DPIAdjust(8), 0, UIConstants.C2019_SELECTED, (float)UIConstants.DPIAdjust(1));
        } else if (this.selected) {
            ui2019.dot(1, 1, this.getWidth() - 2, this.getHeight() - 2, UIConstants.DPIAdjust(8), UIConstants.C2019_SELECTED);
        }

    }

    /**
     * Arguments go through in the same order: thickness, left, right, top, bottom.
     */
    public static Border createBorder(int thick, int left, int right, int top, int bottom) {
        return new FrameEdge(thick, left, right, top, bottom);
    }
}
