/*
 * Renders list entries as labels, recording selection and focus as bits of the inherited mode
 * field, which paint then reads to draw a rounded selected background and a dotted focus outline
 * beneath the text.
 */
package app.chart.axis;

import emo.ebeans.ELabel;
import emo.ebeans.UI2019;
import emo.ebeans.UIConstants;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.JList;
import javax.swing.ListCellRenderer;

class SelectionLabelRenderer extends ELabel implements ListCellRenderer {
    @Override
    public Component getListCellRendererComponent(JList list, Object renderObject, int renderIndex, boolean isSelected, boolean isFocus) {
        setText(renderObject.toString());
        // Entries at index 0, 2 and 4 are drawn red; every other entry uses the window font color,
        // or the selected font color when selected.
        if (renderIndex % 2 == 0 && renderIndex <= 4) {
            setForeground(Color.red);
        } else {
            setForeground(UIConstants.WINDOW_FONTCOLOR);
            if (isSelected) setForeground(UIConstants.SELECTED_FONTCOLOR);
        }
        // bit 32 marks the selected state, bit 64 the focus outline
        if (isSelected) {
            setBackground(UIConstants.C2019_SELECTED);
            mode |= 32;
        } else {
            setBackground(UIConstants.WINDOW_BACKCOLOR);
            // -33 clears only bit 32, keeping the other mode bits.
            mode &= -33;
        }
        // The outline bit is set when the cell has focus, or when it is selected and bit 16 is
        // already set in mode; otherwise it is cleared.
        if (!isFocus && ((mode & 16) == 0 || !isSelected)) {
            mode &= -65;
        } else {
            mode |= 64;
            setBackground(UIConstants.C2019_SELECTED);
        }
        return this;
    }

    @Override
    public void paint(Graphics graphics) {
        // 96 tests bits 32 and 64 together, so a plain cell skips the extra drawing.
        if ((mode & 96) != 0) {
            UI2019 bgManager = UI2019.get(graphics, true);
            if ((mode & 32) != 0) {
                bgManager.rect(2.0f, 1.0f, getWidth() - 4, getHeight() - 2, UIConstants.DPIAdjust(6), 0, UIConstants.C2022_SELECTED, 0.0f);
            }
            if ((mode & 64) != 0) {
                bgManager.dot(2, 1, getWidth() - 4, getHeight() - 2, UIConstants.DPIAdjust(6), UIConstants.C2019_SELECTED);
            }
        }
        super.paint(graphics);
    }
}
