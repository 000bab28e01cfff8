package app.view.layout;

import emo.doors.DoorData;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import javax.swing.JComponent;

/**
 * The content of a shape that shows a page (a slide, layout or notes page): it is bound to the
 * page, sized and painted, and hands out an image or preview of it.
 */
public interface ContentEditor {

    void paintCell(Graphics canvas, int x, int y, int width, int height, float scaleSize, int paintFlag, float zoomX, float zoomY, boolean logicalColumns, int renderMode);

    void paint(Graphics canvas, float x, float y, float width, float height, float angle, int paintFlag, float zoomX, float zoomY, boolean logicalColumns, int flags, boolean printing);

    void setContentStyle(int n);

    void setContentObject(DrawObject object);

    void setContentSize(int width, int height);

    double getContentScale();

    Rectangle getContentBounds();

    Rectangle getClipBounds();

    void setContentRef(DoorData ref);

    int getContentIndex();

    void setContentIndex(int index);

    DrawObject getContentObject();

    void setContentTarget(DrawObject target);

    void setContentMode(int mode);

    int getContentMode();

    void setContentFlags(int flags);

    int getContentFlags();

    void setContentLevel(int level);

    void clearContent();

    void applyFormat(int flags);

    void fireAttrChange(int attrType);

    int getContentCount();

    Image getPreviewImage();

    void resetSize(float width, float height);

    boolean isResized();

    int getClickMode();

    void dispatchEvent(MouseEvent e, JComponent editor, float x, float y, float width, float height, double scale, float row, float col);

    Image getImage();

    int getContentType();

    /** The page this content shows; the same as getContentObject. */
    DrawObject getContent();

    DrawObject getDrawObject();

    /** Binds the content to a page; the same as setContentObject. */
    void setContent(DrawObject page);

    void setSlide(DrawObject page);

    /** Sizes the content in pixels; the same as setContentSize. */
    void setSize(int width, int height);
}
