package app.bridge;

import app.api.text.Vertex;

/**
 * One entry of a VertexStore handed out on its own: the position, type and style read from the
 * store's packed triples. Once locked it is a copy that may not be changed, so the setters leave
 * it as it is.
 */
public class ChartPlotOptions implements Vertex {
    private float position;
    private int type;
    private int style;
    private boolean locked;

    @Override
    public float getPosition() {
        return position;
    }

    @Override
    public void setPosition(float position) {
        if (!locked) {
            this.position = position;
        }
    }

    @Override
    public int getType() {
        return type;
    }

    @Override
    public void setType(int type) {
        if (!locked) {
            this.type = type;
        }
    }

    @Override
    public int getStyle() {
        return style;
    }

    @Override
    public void setStyle(int style) {
        if (!locked) {
            this.style = style;
        }
    }

    @Override
    public void setLocked(boolean locked) {
        this.locked = locked;
    }
}
