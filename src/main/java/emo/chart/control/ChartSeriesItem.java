package emo.chart.control;

import chart.render.ChartColors;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.Stroke;

/**
 * An item drawn on the plot for a series (a trendline, its label, a data table or a series
 * line), held by the plot's handle set. Its key is the series index in the upper 16 bits and the
 * item number in the lower; its bounds are in plot coordinates, and its path, where it has one, is
 * the line it draws.
 */
public class ChartSeriesItem {

    /** The side of a selection handle, in pixels. */
    private static final int HANDLE = 5;

    private final ChartControl chart;
    private final int key;
    private final Rectangle bounds = new Rectangle();
    private Shape path;
    private double value;
    private boolean selected;
    private boolean visible = true;
    private boolean locked;
    private boolean fixed;
    private boolean enabled = true;
    private boolean editing;

    public ChartSeriesItem(ChartControl chart, int key) {
        this.chart = chart;
        this.key = key;
    }

    public ChartControl getChart() {
        return chart;
    }

    /** The item's key: series index in the upper 16 bits, item number in the lower. */
    public int getRank() {
        return key;
    }

    public int getIndex() {
        return key;
    }

    public int getSeriesIndex() {
        return key >> 16;
    }

    public Rectangle getBounds() {
        return new Rectangle(bounds);
    }

    public void setBounds(int x, int y, int w, int h) {
        bounds.setBounds(x, y, w, h);
    }

    public void setPath(Shape path) {
        this.path = path;
    }

    public double getValue() {
        return value;
    }

    public void setValue(double value) {
        this.value = value;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isHidden() {
        return !visible;
    }

    public boolean isLocked() {
        return locked;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    /** A fixed item keeps its place when the plot's items are dragged. */
    public boolean isFixed() {
        return fixed;
    }

    public void setFixed(boolean fixed) {
        this.fixed = fixed;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEditing() {
        return editing;
    }

    public void setEditing(boolean editing) {
        this.editing = editing;
    }

    public void moveBy(int dx, int dy) {
        bounds.translate(dx, dy);
    }

    /** The eight handles of the bounds: corners and side middles. */
    private Rectangle[] handles() {
        int x = bounds.x, y = bounds.y, w = bounds.width, h = bounds.height, d = HANDLE / 2;
        int[][] at = { { x, y }, { x + w / 2, y }, { x + w, y }, { x + w, y + h / 2 }, { x + w, y + h },
                { x + w / 2, y + h }, { x, y + h }, { x, y + h / 2 } };
        Rectangle[] out = new Rectangle[at.length];
        for (int i = 0; i < at.length; i++) {
            out[i] = new Rectangle(at[i][0] - d, at[i][1] - d, HANDLE, HANDLE);
        }
        return out;
    }

    /**
     * What point hits: 2 + the handle number (from the top left, clockwise) on a handle of a
     * selected item, 1 inside the bounds, 0 outside or when hidden.
     */
    public int hitTest(int type, Point p) {
        if (!visible) {
            return 0;
        }
        if (selected) {
            Rectangle[] hs = handles();
            for (int i = 0; i < hs.length; i++) {
                if (hs[i].contains(p)) {
                    return 2 + i;
                }
            }
        }
        return bounds.contains(p) ? 1 : 0;
    }

    /** 1 when point lies on the item's line (within the hit stroke), else 0. */
    public int hitTestTrend(int type, Point p) {
        if (!visible || path == null) {
            return 0;
        }
        return ChartColors.hitStroke.createStrokedShape(path).contains(p) ? 1 : 0;
    }

    public void paintHandles(Graphics g) {
        for (Rectangle r : handles()) {
            g.setColor(Color.white);
            g.fillRect(r.x, r.y, r.width, r.height);
            g.setColor(Color.black);
            g.drawRect(r.x, r.y, r.width, r.height);
        }
    }

    /** Paints the dashed frame of the selection and its handles. */
    public void paintSelection(Graphics g) {
        if (g instanceof Graphics2D) {
            Graphics2D g2 = (Graphics2D) g;
            Stroke old = g2.getStroke();
            g2.setColor(Color.black);
            g2.setStroke(ChartColors.dashStroke);
            g2.draw(path != null ? path : bounds);
            g2.setStroke(old);
        }
        paintHandles(g);
    }

    /** Draws, in XOR, the outline the item would have moved by (dx, dy) while it is dragged. */
    public void drawSeriesOutline(Graphics g, int mode, int offsetY, int dx, int dy, int count) {
        g.setXORMode(Color.white);
        g.drawRect(bounds.x + dx, bounds.y + dy + offsetY, bounds.width, bounds.height);
        g.setPaintMode();
    }
}
