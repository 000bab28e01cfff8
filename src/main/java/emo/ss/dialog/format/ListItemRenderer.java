/*
 * Paints one list entry as a label: the text comes from the item, indices 0, 2 and 4 are drawn in
 * red, and selection and focus are recorded as mode bits that paint turns into rounded highlight
 * shapes behind the text.
 */
package emo.ss.dialog.format;

import emo.ebeans.ELabel;
import emo.ebeans.UI2019;
import emo.ebeans.UIConstants;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.JList;
import javax.swing.ListCellRenderer;

class ListItemRenderer extends ELabel implements ListCellRenderer {
    ListItemRenderer() {
    }

    public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
        // A null value throws NullPointerException here.
        this.setText(value.toString());
        if (index % 2 == 0 && index <= 4) {
            this.setForeground(Color.red);
        } else {
            this.setForeground(UIConstants.WINDOW_FONTCOLOR);
            if (isSelected) {
                this.setForeground(UIConstants.SELECTED_FONTCOLOR);
            }
        }

        if (isSelected) {
            this.setBackground(UIConstants.C2022_SELECTED);
            // Bit 32 marks selection; masking with -33 clears only that bit.
            this.mode |= 32;
        } else {
            this.setBackground(UIConstants.WINDOW_BACKCOLOR);
            this.mode &= -33;
        }

        // Bit 64 marks the focus highlight; it is also set for a selected cell when bit 16 is
        // already on, and masking with -65 clears it.
        if (cellHasFocus || (this.mode & 16) != 0 && isSelected) {
            this.mode |= 64;
            this.setBackground(UIConstants.C2019_SELECTED);
        } else {
            this.mode &= -65;
        }

        return this;
    }

    public void paint(Graphics graphics) {
        // 96 is 32 | 64, so shapes are drawn only when selected or focused, and super.paint then
        // draws the text over them.
        if ((this.mode & 96) != 0) {
            UI2019 ui = UI2019.get(graphics, true);
            if ((this.mode & 32) != 0) {
                ui.rect(2.0F, 1.0F, this.getWidth() - 4, this.getHeight() - 2, UIConstants.DPIAdjust(6), 0, UIConstants.C2022_SELECTED, 0.0F);
            }

            if ((this.mode & 64) != 0) {
                ui.dot(2, 1, this.getWidth() - 4, this.getHeight() - 2, UIConstants.DPIAdjust(6), UIConstants.C2019_SELECTED);
            }
        }

        super.paint(graphics);
    }
}
