package app.ruler;

import java.awt.Dimension;

import javax.swing.JComponent;

/**
 * A ruler beside a document view: horizontal (orientation 0) above it or vertical (1) beside
 * it. It shows its model; its look (a CanvasState) draws the markers and the guide.
 */
public class RulerComponent extends JComponent {

    /** The thickness of a ruler, in pixels. */
    static final int SIZE = 18;

    public RulerModel model;
    /** Whether lengths are drawn at the model's scale. */
    public boolean zoomEnabled = true;
    /** Whether the bounds of the nodes are outlined, to see them while debugging. */
    public boolean debugBounds;
    private final int orientation;

    public RulerComponent(RulerModel model, int orientation, CanvasState ui) {
        this.model = model;
        this.orientation = orientation;
        setUI(ui);
    }

    public RulerModel getModel() {
        return model;
    }

    /** Shows model from now on and draws it again. */
    public void updateModel(RulerModel model) {
        this.model = model;
        revalidate();
        repaint();
    }

    public CanvasState getUI() {
        return (CanvasState) ui;
    }

    public void setUI(CanvasState ui) {
        super.setUI(ui);
    }

    public int getOrientation() {
        return orientation;
    }

    public boolean isHorizontal() {
        return orientation == 0;
    }

    /** The unit the ruler is marked in, which dragged markers snap to. */
    public int getUnit() {
        return model.getMeasure();
    }

    @Override
    public Dimension getPreferredSize() {
        Dimension size = super.getPreferredSize();
        return isHorizontal() ? new Dimension(size.width, SIZE) : new Dimension(SIZE, size.height);
    }

    /** The thickness of view across its length: its height when horizontal, else its width. */
    public static int getRulerSize(RulerComponent view, int orientation) {
        return orientation == 0 ? view.getHeight() : view.getWidth();
    }
}
