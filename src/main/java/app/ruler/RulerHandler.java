package app.ruler;

import javax.swing.JComponent;

/**
 * The look of a horizontal ruler: the text runs from startX, past the left inset, and the left,
 * middle and right handles and the right tab handle mark the indents of the paragraph.
 */
public class RulerHandler extends CanvasState {

    /** Settings of the text the ruler measures. */
    public static class Config {
        /** Whether the text runs from right to left, so positions count back from the right. */
        public boolean rightToLeft;
    }

    public final Config config = new Config();
    /** The ruler this look is installed on. */
    public RulerComponent view;
    /** Where the page starts on the ruler, in pixels. */
    public float startX;
    /** The left margin of the page, in pixels at the ruler's zoom. */
    public float leftInset;
    public BaseNode rightHandle;
    public BaseNode middleHandle;
    public BaseNode rightTabHandle;

    @Override
    public void installUI(JComponent c) {
        view = (RulerComponent) c;
        ClipNode container = NodeFactory.createContainer();
        container.setView(view);
        root = container;
    }

    @Override
    public void uninstallUI(JComponent c) {
        if (root != null) {
            root.release();
            root = null;
        }
        view = null;
    }
}
