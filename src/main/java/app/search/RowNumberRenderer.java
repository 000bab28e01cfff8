/*
 * Table cell renderer that shows the row index as text in column 0 and draws a line across the
 * cell of one marked row, row 6 by default. getTableCellRendererComponent raises the marked flag
 * when that row is rendered, and paint uses the flag once: it draws the line, clears the flag and
 * resets the background so that later cells paint normally.
 */
package app.search;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

public class RowNumberRenderer extends DefaultTableCellRenderer {
    private Color accentColor = new Color(49, 145, 198);
    int markRow = 6;
    private boolean marked;

    public RowNumberRenderer() {
        this.setBorder(null);
        this.setBackground(this.accentColor);
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        Component comp = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        if (row == this.markRow) {
            this.marked = true;
        }
        if (column == 0) {
            this.setText(Integer.toString(row));
        }
        this.setBorder(null);
        return comp;
    }

    @Override
    public void paint(Graphics g) {
        // The line colour contrasts with the background: a white line over a non-white background,
        // which is also switched to blue, and a blue line over white.
        boolean hasBgChange = !this.getBackground().equals(Color.white);
        if (this.marked && hasBgChange) {
            this.setBackground(Color.BLUE);
            this.setForeground(Color.white);
        }
        super.paint(g);
        if (this.marked) {
            g.setColor(hasBgChange ? Color.white : Color.BLUE);
            int fontSize = g.getFont().getSize();
            // The line sits at y equal to the font size, e.g. 12 for a 12-point font.
            g.drawLine(0, fontSize, this.getWidth(), fontSize);
            this.marked = false;
            this.setBackground(null);
        }
    }
}
