/*
 * Renders each OleObject2 list cell as one row: the control name in bold, followed by an info
 * string fetched through EClient, on a rounded background that marks selection.
 * getListCellRendererComponent only stores the text, the info and the selected flag, and paint
 * draws from those fields.
 */
package app.fendetro;

import emo.ebeans.EBeanUtilities;
import emo.ebeans.UI2019;
import emo.ebeans.UIConstants;
import emo.enative.EClient;

import app.shape.ole.OleObject2;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

/**
 * 对象列表显示器<br>
 */
public class FontItemRenderer extends JComponent implements ListCellRenderer {

    /**
     * 显示元素
     */
    private String text;

    /**
     * 附加信息
     */
    private Object info;

    /**
     * 选中标志
     */
    private boolean selected;

    /**
     * 首选大小
     */
    private Dimension preferredSize = new Dimension(0, UIConstants.DPIAdjust(16));

    /**
     * 获取显示组件
     */
    @Override
    public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
        // Any other value returns the renderer with the text, info and selection from the previous
        // call left unchanged.
        if (!(value instanceof OleObject2)) {
            return this;
        }
        OleObject2 object = (OleObject2) value;
        this.text = object.getControlName();
        this.info = EClient.getInfo(object.ensureShape(true), 70,
                null);
        this.selected = isSelected;
        return this;
    }

    @Override
    public Dimension getPreferredSize() {
        // Every cell reports width 0 and a height of 16 DPI-adjusted pixels.
        return this.preferredSize;
    }

    /**
     * 绘制元素
     */
    @Override
    public void paint(Graphics g) {
        g.setColor(this.selected ? UIConstants.C2022_SELECTED : UIConstants.WINDOW_BACKCOLOR);
        UI2019.get(g, true).rect(1.0F, 1.0F, this.getWidth() - 2, this.getHeight() - 2, UIConstants.DPIAdjust(8), 0, g.getColor(), 0);

        g.setColor(this.selected ? UIConstants.SELECTED_FONTCOLOR : Color.black);

        int i = EBeanUtilities.paintText(g, this.text == null ? "" : this.text, 1, 1, UIConstants.FONT.deriveFont(1), 0);
        // The value returned for the bold name, plus a 10 pixel gap, sets where the info text
        // starts.
        EBeanUtilities.paintText(g, this.info == null ? "" : this.info, i + 10, 1, UIConstants.FONT, 0);
    }
}
