package app.barcode;

import app.doc.model.DocumentModel;
import app.doc.util.TextEditor;
import app.editor.input.TextContent;
import app.style2.CellLookup;
import emo.doors.DoorData;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.graphics.ShapeModel;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

import javax.swing.ImageIcon;

/**
 * Where the drawing objects of a text document stand in its text. Each object keeps a key of the
 * document's position table (getPositionID), and the table moves that offset along as text is
 * inserted and removed; the objects themselves are kept by the document's shape mediator (its
 * handler 2). An object of layout type 6 stands in the line as a character; the others float and
 * their anchor character is not a place for the caret.
 */
public final class ShapeLayoutUtil {

    /** Layout type of an object that stands in the line of text. */
    public static final int INLINE = 6;

    /** The anchor marks drawn beside a selected floating object (blank placeholders). */
    public static final ImageIcon iconNormal = new ImageIcon(new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB));
    public static final ImageIcon iconAlternate = new ImageIcon(new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB));

    /** For the callers that reach the methods through an instance. */
    public static final ShapeLayoutUtil instance = new ShapeLayoutUtil();

    private ShapeLayoutUtil() {
    }

    // ---- the offset of an object ----

    /** The offset of the character that anchors object in doc. */
    public static long getPositionOf(DocumentModel doc, ISolidObject object) {
        return doc.getPosition(object.getPositionID());
    }

    // ---- the objects of a document ----

    /** The shape model that keeps the objects of doc, or null when it has none. */
    private static ShapeModel modelOf(DocumentModel doc) {
        Object handler = doc == null ? null : doc.getHandler(2);
        return handler instanceof ShapeEditor ? ((ShapeEditor) handler).getModel() : null;
    }

    /** Every object of doc, or null when it has none. */
    public static ISolidObject[] getAllObjects(DocumentModel doc) {
        ShapeModel model = modelOf(doc);
        return model == null ? null : model.getAllObjects(true);
    }

    /**
     * The ids (column numbers) of the objects of doc in their layer order: the document keeps them
     * in its record 77 and their count in record 78 (as SolidObjectModel reads them). Empty when it
     * has none, as callers take the length to insert after the last one.
     */
    public static int[] getLayers(DocumentModel doc) {
        DoorData data = doc == null ? null : doc.getDocument();
        if (data == null) {
            return new int[0];
        }
        int[] columns = (int[]) CellLookup.getValueAt(data, 77, 1);
        Object count = CellLookup.getValueAt(data, 78, 1);
        if (columns == null || count == null) {
            return new int[0];
        }
        int[] layers = new int[((Integer) count).intValue()];
        System.arraycopy(columns, 0, layers, 0, layers.length);
        return layers;
    }

    /** The objects of doc sorted by the offset of their anchors. */
    private static ISolidObject[] sorted(final DocumentModel doc) {
        ISolidObject[] all = getAllObjects(doc);
        if (all == null) {
            return new ISolidObject[0];
        }
        all = all.clone();
        Arrays.sort(all, new Comparator<ISolidObject>() {
            public int compare(ISolidObject a, ISolidObject b) {
                return Long.compare(getPositionOf(doc, a), getPositionOf(doc, b));
            }
        });
        return all;
    }

    /** The object anchored at pos, or null. */
    public static ISolidObject getObjectAt(DocumentModel doc, long pos) {
        ISolidObject[] all = getAllObjects(doc);
        for (int i = 0; all != null && i < all.length; i++) {
            if (all[i] != null && getPositionOf(doc, all[i]) == pos) {
                return all[i];
            }
        }
        return null;
    }

    /** The objects anchored from start up to end (end not included), in text order; null if none. */
    public static ISolidObject[] getObjectsInRange(DocumentModel doc, long start, long end) {
        ArrayList<ISolidObject> found = new ArrayList<ISolidObject>();
        for (ISolidObject object : sorted(doc)) {
            long pos = getPositionOf(doc, object);
            if (pos >= start && pos < end) {
                found.add(object);
            }
        }
        return found.isEmpty() ? null : found.toArray(new ISolidObject[found.size()]);
    }

    /** The objects of doc that hold text (text boxes), in text order; null if none. */
    public static ISolidObject[] getObjectsWithContent(DocumentModel doc) {
        ArrayList<ISolidObject> found = new ArrayList<ISolidObject>();
        for (ISolidObject object : sorted(doc)) {
            if (object.getDataByPointer() instanceof TextContent) {
                found.add(object);
            }
        }
        return found.isEmpty() ? null : found.toArray(new ISolidObject[found.size()]);
    }

    /** The texts of the text boxes of doc, in text order; null if none. */
    public static TextContent[] getTextContents(DocumentModel doc) {
        ISolidObject[] objects = getObjectsWithContent(doc);
        if (objects == null) {
            return null;
        }
        TextContent[] contents = new TextContent[objects.length];
        for (int i = 0; i < objects.length; i++) {
            contents[i] = (TextContent) objects[i].getDataByPointer();
        }
        return contents;
    }

    /**
     * The text box that follows object in the text (or precedes it, when backward), or null.
     */
    public static ISolidObject nextTextBox(DocumentModel doc, ISolidObject object, boolean backward) {
        ISolidObject[] boxes = getObjectsWithContent(doc);
        if (boxes == null) {
            return null;
        }
        for (int i = 0; i < boxes.length; i++) {
            if (boxes[i] == object) {
                int next = backward ? i - 1 : i + 1;
                return next >= 0 && next < boxes.length ? boxes[next] : null;
            }
        }
        return null;
    }

    // ---- caret places ----

    /**
     * The first offset from pos on that is not the anchor of a floating object: those anchors
     * take no caret.
     */
    public static long findNearestPosition(DocumentModel doc, long pos) {
        long end = doc.getAreaEnd(pos);
        while (pos < end) {
            ISolidObject object = getObjectAt(doc, pos);
            if (object == null || object.getLayoutType() == INLINE) {
                break;
            }
            pos++;
        }
        return pos;
    }

    // ---- the kind of an object ----

    /** Whether object stands in the line of text. */
    public static boolean isLayoutObject(ISolidObject object) {
        return object.getLayoutType() == INLINE;
    }

    /** Whether object is hidden. */
    public static boolean isHidden(ISolidObject object) {
        return !object.isVisible();
    }

    /** Sets how object is laid out with the text (6 in the line, the others floating). */
    public static void changeLayout(ISolidObject object, byte layoutType) {
        object.setLayoutType(layoutType);
    }

    // ---- bounds ----

    /** The bounds of object with its border line, put in bounds. */
    public static Rectangle2D.Float getBoundsWithBorder(ISolidObject object, Rectangle2D.Float bounds) {
        bounds.setRect(object.getShowBounds());
        return bounds;
    }

    /** The bounds of object without its border line, put in bounds. */
    public static Rectangle2D.Float getOriginalBounds(ISolidObject object, Rectangle2D.Float bounds) {
        bounds.setRect(object.getX(), object.getY(), object.getWidth(), object.getHeight());
        return bounds;
    }

    /** The bounds of object widened by the distances the text keeps from it. */
    public static Rectangle2D.Float getBoundsWithMargin(ISolidObject object) {
        Rectangle2D.Float bounds = getBoundsWithBorder(object, new Rectangle2D.Float());
        bounds.x -= object.getLevelLeft();
        bounds.y -= object.getLevelUp();
        bounds.width += object.getLevelLeft() + object.getLevelRight();
        bounds.height += object.getLevelUp() + object.getLevelDown();
        return bounds;
    }

    // ---- view points ----

    /** The place in the view of editor (zoom 1) where the character at pos is drawn. */
    public static Point2D getLocation(TextEditor editor, long pos) {
        Rectangle r = editor.modelToView(pos, false);
        return r == null ? null : new Point2D.Float(r.x / editor.getZoom(), r.y / editor.getZoom());
    }

    /** A point of the component of editor taken to the view at zoom 1. */
    public static Point2D toViewPoint(TextEditor editor, Point point) {
        float zoom = editor.getZoom();
        return new Point2D.Float(point.x / zoom, point.y / zoom);
    }

}
