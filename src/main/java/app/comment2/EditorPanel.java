/*
 * A bordered, opaque panel that paints its whole area in one fixed panel colour and then draws its
 * child components over it.
 */
package app.comment2;

import emo.ebeans.EPanel;
import emo.ebeans.UIConstants;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.LayoutManager;

import javax.swing.BorderFactory;

class EditorPanel extends EPanel {

    final JalsaLioTextDialog editor;

    EditorPanel(JalsaLioTextDialog e, LayoutManager layout) {
        super(layout);
        this.editor = e;
        setBorder(BorderFactory.createEtchedBorder());
        setOpaque(true);
    }

    public void paint(Graphics g) {
        int width = this.getWidth();
        int height = this.getHeight();
        // fill the background with the panel colour, then paint only the children
        Graphics2D g2d = (Graphics2D) g;
        // The Graphics colour is saved and put back, so the children painted next on the same
        // Graphics do not start from the panel colour.
        Color oldColor = g2d.getColor();
        g2d.setColor(UIConstants.C2019_PANEL);
        g2d.fillRect(0, 0, width, height);
        g2d.setColor(oldColor);
        super.paintChildren(g);

    }
}
