/*
 * Label UI that paints its text in the top-left corner and draws a line under it across nearly the
 * full component width.
 */
package app.formula.dialog;

import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.plaf.basic.BasicLabelUI;

class HelpLabelUi extends BasicLabelUI {
    public HelpLabelUi() {}

    // paints the label text and draws a line just below its baseline
    @Override
    public void paint(Graphics g, JComponent c) {
        JLabel label = (JLabel) c;
        FontMetrics fm = c.getFontMetrics(g.getFont());
        // layoutCL only supplies the clipped text; the text is drawn at x 0 with its baseline at
        // the font ascent, whatever the label's alignment.
        paintEnabledText(label, g, layoutCL(label, fm, label.getText(), null,
                        new Rectangle(0, 0, c.getWidth(), c.getHeight()), new Rectangle(0, 0, 0, 0),
                        new Rectangle(0, 0, 0, 0)), 0, fm.getAscent());
        g.drawLine(2, fm.getAscent() + 1, c.getWidth() - 2, fm.getAscent() + 1);
    }
}
