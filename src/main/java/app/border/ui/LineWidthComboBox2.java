/*
 * Fills the owner's shared width model with one BorderLine for each allowed width of the line
 * selected in the owner's colorList, keeping that line's style and color. The style picks a width
 * list through widthIndexMap into widthOptions. The constructor creates the model on the owner,
 * fills it, then sets the owner's initialized flag; refreshWidths clears that flag while it
 * rebuilds. applyColor recolors the entries already held by the owner's widthBox.
 */
package app.border.ui;

import emo.ebeans.EComboBox;
import emo.ebeans.UIConstants;

import app.chart.style2.BorderLine;

import java.awt.Color;

import javax.swing.DefaultComboBoxModel;

class LineWidthComboBox2 extends EComboBox {

    /**
     * Each entry is a float[] of the widths offered for one group of styles; the longest list has
     * nine values, matching the nine visible rows set in the constructor.
     */
    private Object[] widthOptions = new Object[]{
        new float[]{0.25f, 0.5f, 0.75f, 1, 1.5f, 2.25f, 3, 4.5f, 6},
        new float[]{0.25f, 0.5f, 0.75f, 1.5f, 2.25f, 3f},
        new float[]{1.5f, 2.25f, 3f, 4.5f, 6},
        new float[]{0.25f, 0.5f, 0.75f, 1, 1.5f, 2.25f, 3, 4.5f},
        new float[]{0.75f, 1.5f,},
        new float[]{0.75f},
        new float[]{3},
        new float[]{0.75f, 1.5f, 2.25f, 3, 4.5f, 6}
    };

    // Maps a line style index to its entry in widthOptions.
    private int[] widthIndexMap = {
        0, 0, 0, 0, 0, 0, 1, 1,
        2, 2, 2, 0, 0, 3, 0, 0,
        0, 4, 5, 6, 7, 7, 0, 0
    };

    final BorderPanel3 owner;

    public LineWidthComboBox2(BorderPanel3 bp, int columns) {
        super(columns);
        this.owner = bp;
        // The model lives on the owner and must exist before refreshWidths runs, because
        // refreshWidths clears and refills owner.widthModel.
        bp.widthModel = new DefaultComboBoxModel<>();
        this.refreshWidths();
        bp.initialized = true;
        this.setModel(bp.widthModel);
        this.setMaximumRowCount(9);
        this.setBackground(UIConstants.WINDOW_BACKCOLOR);
        WidthCellRenderer renderer = new WidthCellRenderer(columns);
        this.setRenderer(renderer);
    }

    void refreshWidths() {
        this.owner.initialized = false;
        this.owner.widthModel.removeAllElements();
        // The style must lie in 0..23, the length of widthIndexMap. For example, style 6 maps to
        // entry 1, which gives six lines from 0.25 to 3.
        int index = ((BorderLine) this.owner.colorList.getSelectedValue()).getStyle();
        Color color = ((BorderLine) this.owner.colorList.getSelectedValue()).getColor();
        float[] values = (float[]) widthOptions[widthIndexMap[index]];
        BorderLine[] elements = new BorderLine[values.length];

        for (int i = 0; i < elements.length; ++i) {
            BorderLine stroke = new BorderLine(index,
                    color, values[i]);
            elements[i] = stroke;
        }

        for (int i = 0; i < elements.length; ++i) {
            this.owner.widthModel.addElement(elements[i]);
        }
    }

    void applyColor(Color color) {
        int count = this.owner.widthBox.getItemCount();
        for (int i = 0; i < count; i++) {
            // Entries are recolored in place rather than rebuilt, so their widths and style do not
            // change.
            BorderLine stroke = (BorderLine) this.owner.widthBox.getItemAt(i);
            stroke.setColor(color);
        }
        this.revalidate();
        this.repaint();
    }
}
