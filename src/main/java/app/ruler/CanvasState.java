package app.ruler;

import java.awt.Color;
import java.awt.Graphics;

import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;

/**
 * The look of a ruler: it draws the ruler's node tree and, while a marker is dragged, the guide
 * line at the marker. dragEnded is false while a drag is under way.
 */
public class CanvasState extends ComponentUI {

    /** The line drawn across the ruler at the place a marker is dragged to. */
    public static class Guide {
        private int position;
        private boolean visible;

        public void setPosition(int position) {
            this.position = position;
        }

        public int getPosition() {
            return position;
        }

        public void setVisible(boolean visible) {
            this.visible = visible;
        }

        public boolean isVisible() {
            return visible;
        }
    }

    public final Guide guide = new Guide();
    public boolean dragEnded = true;
    /** The root of the ruler's nodes: the markers, handles and bars. */
    protected BaseNode root;

    @Override
    public void paint(Graphics g, JComponent c) {
        if (root != null) {
            root.draw(g);
        }
        if (guide.isVisible() && !dragEnded) {
            g.setColor(Color.GRAY);
            RulerComponent ruler = (RulerComponent) c;
            if (ruler.isHorizontal()) {
                g.drawLine(guide.getPosition(), 0, guide.getPosition(), c.getHeight());
            } else {
                g.drawLine(0, guide.getPosition(), c.getWidth(), guide.getPosition());
            }
        }
    }
}
