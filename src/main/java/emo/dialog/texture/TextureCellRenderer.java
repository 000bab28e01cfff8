/*
 * Renders each list cell as a pattern swatch by acting as its own Icon, so one instance and its
 * fields are reused for every cell. getListCellRendererComponent reads the cell value as a pattern
 * index, picks a font colour from the selection state, and asks TexturePaintFactory for the cell
 * image, using the alternate pattern set when mode is 1. paintIcon then draws a rounded background
 * box, in the rollover colour when the cell is selected, with the cell image on top.
 */
package emo.dialog.texture;

import app.color.picker.FillColorConstants;
import emo.ebeans.UI2019;
import emo.ebeans.UIConstants;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Image;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;
import javax.swing.border.Border;

public class TextureCellRenderer extends JLabel implements ListCellRenderer, Icon {

    private int iconHeight;

    private int iconWidth;

    private Color backColor;

    private Color fontColor;

    private Image cellImage;

    private Border normalBorder = BorderFactory.createLineBorder(
            FillColorConstants.lavenderColor, 1);

    private Border selectedBorder = BorderFactory.createLineBorder(Color.BLACK,
            3);

    private Border emptyBorder = BorderFactory.createEmptyBorder(1, 1, 1, 1);

    private int index;

    private boolean selected;
    private int mode;

    public TextureCellRenderer(Color fontColor, Color backColor, int iconHeight,
                               int iconWidth, int mode) {
        this.backColor = backColor;
        this.fontColor = fontColor;
        this.iconHeight = iconHeight;
        this.iconWidth = iconWidth;
        this.mode = mode;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setBackColor(Color color) {
        if (backColor != color) {
            backColor = color;
            repaint();
        }
    }

    @Override
    public Component getListCellRendererComponent(JList jlist, Object obj,
                                                  int index, boolean isSelected, boolean iscellHasFocus) {
        // Swing passes -1 when a combo box paints its current value; it is treated as the first
        // cell, though a non-null value replaces the index below.
        if (index == -1) {
            index = 0;
        }
        setBackColor(backColor);
        this.setIndex(index);
        this.setSelected(isSelected);
        this.setIcon(this);
        // The value must be a String holding an integer: another type fails the cast, and a
        // non-numeric string makes parseInt throw.
        obj = (obj != null) ? (String) obj : null;
        // A null value returns without rebuilding cellImage, so the image from the previous call
        // is painted again.
        if (obj == null) {
            return this;
        }
        this.index = Integer.parseInt((String) obj);
        if (iscellHasFocus) {
            fontColor = UIConstants.SELECTED_FONTCOLOR;
        } else {
            fontColor = UIConstants.MESSAGEBOX_FONTCOLOR;
        }
        // Only the selection state decides the final colour handed to the pattern factory.
        if (isSelected) {
            fontColor = UIConstants.SELECTED_FONTCOLOR;
        } else {
            fontColor = UIConstants.MESSAGEBOX_FONTCOLOR;
        }

        if (mode == 1) {
            cellImage = TexturePaintFactory.createAlternatePatternImage(this.index, fontColor,
                    backColor);
        } else {
            cellImage = TexturePaintFactory.createPatternImage(this.index, fontColor,
                    backColor);
        }

        return this;
    }

    @Override
    public int getIconHeight() {
        return iconHeight;
    }

    @Override
    public int getIconWidth() {
        return iconWidth;
    }

    private void setSelected(boolean _selected) {
        selected = _selected;
    }

    @Override
    public void paintIcon(Component com, Graphics g, int x, int y) {
        Color color = null;
        if (selected) {
            color = UIConstants.C2019_BUTTON_D_ROLLOVER;
        } else {
            color = UIConstants.WINDOW_BACKCOLOR;
        }
        UI2019.get(g, true)
                .rect(UIConstants.DPIAdjust(19), UIConstants.DPIAdjust(1), iconWidth -
                        UIConstants.DPIAdjust(8), this.getHeight() -
                        UIConstants.DPIAdjust(2), UIConstants.DPIAdjust(8), 0, color, 0.0F);
        // Before any cell image has been built, pattern 0 is drawn with the box colour as its
        // background.
        if (cellImage == null) {
            cellImage = TexturePaintFactory.createPatternImage(0, fontColor, color);
        }
        g.drawImage(cellImage, 1, 1, null);
    }
}
