package app.slide.layout;

import app.chart.style.ColorPalette;
import app.editor.input.TextContent;
import app.imagecache.DocumentModel;
import app.sheet.edit5.ShapeFactory;
import app.shape.ShapeObject;
import emo.doors.DoorData;
import emo.interfaces.graphics.ISolidObject;

import java.awt.Dimension;
import java.util.ArrayList;

/**
 * The handout master, kept in group 100 under key 1 of the document data. Its header (6),
 * footer (7) and date (8) holders are painted by the view with the page's own texts, so they
 * are left out of the shapes it paints as its own.
 */
public class ChartSelector extends ShapeGroup {

    public ChartSelector() {
    }

    public ChartSelector(DocumentModel document) {
        setDocument(document);
    }

    /** The handout master kind (2); it is stored in group 100. */
    @Override
    public int getKind() {
        return 2;
    }

    /** Binds the master to the document data that holds it, as entry 1 of group 100. */
    public void attachData(DoorData data) {
        setModel(data);
        setLayer2(1);
    }

    /**
     * Gives a new master the default palette and its header, footer, date and page number
     * holders, then saves it so the saved state includes every holder.
     */
    public void setUp() {
        setPalette(ColorPalette.getPreset(0));
        for (int type = 6; type <= 9; type++) {
            addChild2(createPlaceholder(type));
        }
        justSave(model.getBinder().getSettings(), model, 100, 1, false, 100);
    }

    /**
     * The holders are text shapes along the page edges: header (6) top left, date (8) top
     * right, footer (7) bottom left and page number (9) bottom right, each given as fractions
     * of the page size.
     */
    @Override
    public ISolidObject createPlaceholder(int type) {
        if (type < 6 || type > 9) {
            return super.createPlaceholder(type);
        }
        DoorData data = model.copy();
        int w = document.getPageWidth();
        int h = document.getRowCount();
        ShapeFactory factory = document.getPrimaryObject().getShapeFactory();
        TextContent content = new TextContent(factory.createTextModel(document, this), null,
                model.getBinder().getAttrTable(), data, 14);
        ShapeObject holder = new ShapeObject(data, content, true, document.getMediator());
        // The shape needs the content at construction and the content needs the shape.
        content.setSolidObject(holder);
        holder.setPlaceHolderType(type);
        float x = (type == 6 || type == 7) ? 0.0F : 0.5666667F;
        float y = (type == 6 || type == 8) ? 0.0F : 0.9487179F;
        holder.setBounds(x * w, y * h, 0.4333333F * w, 0.0512821F * h);
        return holder;
    }

    public Dimension getPageSize() {
        return new Dimension(getWidth(), getHeight());
    }

    /** The scale the master is shown at. */
    public float getZoom() {
        return (float) getScale();
    }

    /** The shapes the master paints itself: all but the header, footer and date holders. */
    public ISolidObject[] getChartObjects() {
        ISolidObject[] objs = getChildren();
        if (objs == null) {
            return null;
        }
        ArrayList<ISolidObject> list = new ArrayList<ISolidObject>();
        for (ISolidObject o : objs) {
            int type = o.getPlaceHolderType();
            if (type < 6 || type > 8) {
                list.add(o);
            }
        }
        return list.toArray(new ISolidObject[list.size()]);
    }
}
