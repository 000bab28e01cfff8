package app.ruler;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;

/**
 * The box at the start of a horizontal ruler that shows the kind of tab stop a click on the ruler
 * sets; its value is the type of that stop, 11 to 16.
 */
public class MarkerNode extends BaseNode {

    public MarkerNode(int aType) {
        super(aType);
        value = 11;
    }

    public void draw(Graphics g) {
        RulerComponent view = getView();
        if (view == null || !view.isHorizontal()) {
            return;
        }
        Rectangle r = resetBounds(new Rectangle());
        Color old = g.getColor();
        g.setColor(Color.white);
        g.fillRect(r.x, r.y, r.width, r.height);
        g.setColor(Color.gray);
        g.drawRect(r.x, r.y, r.width - 1, r.height - 1);
        ScaledNode mark = new ScaledNode((int) value, r.x + r.width / 2f - 1);
        mark.setParent(this);
        mark.draw(g);
        g.setColor(old);
    }

    /** A square as high as the ruler at its start. */
    public Rectangle resetBounds(Rectangle bounds) {
        RulerComponent view = getView();
        if (view == null) {
            return super.resetBounds(bounds);
        }
        int size = RulerComponent.getRulerSize(view, 0);
        bounds.setBounds(0, 0, size, size);
        return bounds;
    }

    /** A click moves on to the next kind of tab stop, after the last back to the first. */
    public void mouseReleased(java.awt.event.MouseEvent evt) {
        value = value >= 16 ? 11 : value + 1;
        RulerComponent view = getView();
        if (view != null) {
            view.repaint();
        }
    }
}
