package app.api.sheet;

import app.api.link.Hyperlink;
import emo.interfaces.ss.ma.MRange;
import tools.graphics.shape.ShapeBase;

/**
 * The hyperlinks of a sheet as the object model reaches them: added, counted, read by index and
 * deleted, with the shape and the range a hyperlink stands on.
 */
public interface HyperlinkProvider {

    Hyperlink add(Object sa, String url, String anchor, String shapeId, String fillStyle);

    void deleteAll();

    int getCount();

    Hyperlink getItem(int index);

    ShapeBase getShape(int id);

    MRange getRange(int id);
}
