package app.view.layout;

import app.attrs.TextDocument;
import app.geom.render.LayoutNode;
import app.jalsalio.JalsaLioData;
import java.awt.Graphics2D;

/**
 * Lays out and draws a shape of a document in an area of the given size: the bounds it takes, and
 * its drawing at a place and zoom.
 */
public interface ShapeRenderer {

    LayoutNode getShapeBounds (JalsaLioData smart, TextDocument model, float mAreaW, float mAreaH);

    void drawShape (JalsaLioData smart, TextDocument model, float mAreaW, float mAreaH, int flag, Graphics2D g2d, float x, float y, float zoom);
}
