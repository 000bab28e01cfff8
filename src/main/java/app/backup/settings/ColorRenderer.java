/*
 * Renders each entry of a colour list as a swatch followed by the entry's name, with one label
 * reused for every cell. For each cell, getListCellRendererComponent sets the label's text and
 * stores the colour that DialogResources.parseColor gives for the name in the swatch field.
 * paintIcon later fills the icon area with that colour, because the label serves as its own icon.
 */
package app.backup.settings;

import emo.ebeans.UIConstants;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

/**
 * Shows an entry of the revision colour lists: a swatch of the colour that DialogResources.parseColor
 * gives for the entry's name, then the name. One label serves every cell.
 */
public class ColorRenderer extends JLabel implements ListCellRenderer, Icon {

    private static final long serialVersionUID = 1L;

    private final int swatchWidth = UIConstants.DPIAdjust(24);
    private final int swatchHeight = UIConstants.DPIAdjust(10);
    private Color swatch = Color.black;

    public ColorRenderer() {
        setOpaque(true);
        setFont(UIConstants.FONT);
        // With the label as its own icon, getIconWidth, getIconHeight and paintIcon size and draw
        // the swatch.
        setIcon(this);
        setIconTextGap(UIConstants.DPIAdjust(4));
        setBorder(BorderFactory.createEmptyBorder(1, 2, 1, 2));
    }

    public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected,
            boolean cellHasFocus) {
        String name = value == null ? "" : value.toString();
        setText(name);
        // This must be set on every call, or the cell would show the previous cell's colour.
        swatch = DialogResources.parseColor(name);
        if (isSelected) {
            setBackground(list.getSelectionBackground());
            setForeground(list.getSelectionForeground());
        } else {
            setBackground(list.getBackground());
            setForeground(list.getForeground());
        }
        setEnabled(list.isEnabled());
        return this;
    }

    public void paintIcon(Component c, Graphics g, int x, int y) {
        Color old = g.getColor();
        g.setColor(swatch);
        g.fillRect(x, y, swatchWidth, swatchHeight);
        g.setColor(Color.gray);
        // Subtracting one keeps drawRect's right and bottom edges inside the filled area.
        g.drawRect(x, y, swatchWidth - 1, swatchHeight - 1);
        g.setColor(old);
    }

    public int getIconWidth() {
        return swatchWidth;
    }

    public int getIconHeight() {
        return swatchHeight;
    }
}
