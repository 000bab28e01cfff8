package app.text.core.layout;

import app.doc.model.DocumentModel;
import app.doc.view.TimeStampNode;
import app.geom.render.LayoutNode;
import app.symbol.core.LayoutModel;
import app.text.core.edit.LayoutListener;
import app.api.core.print.PrintSource;

import java.awt.Graphics;
import java.awt.Rectangle;
import java.util.Vector;

/**
 * The text editor as the host of its layout: laying out and flushing the views, mapping between
 * view points and model offsets, the page count, the parts that take part in the layout
 * (body, header, footer) and the output device.
 */
public interface LayoutHost {
    boolean isWordWrap();
    boolean isPaintEnabled();
    void setPaintEnabled(boolean paintEnabled);
    TimeStampNode getTimeStampNode();
    void setTimeStampNode(TimeStampNode node);
    void disableLayout();
    void enableLayout();
    void beginLayoutUpdate();
    void updateLayout();
    long viewToModel(long pos, int x, int y);
    long viewToModel(int x, int y);
    long viewToModel(float x, float y);
    Rectangle modelToView(long pos, boolean backward);
    void adjustSize(float width, float height);
    byte getDeviceType();
    void setPrinting(boolean printing);
    int getDepth();
    void setDepth(int depth);
    void setFormatUpdate(boolean formatUpdate);
    boolean isFormatUpdate();
    int getPaintMode();
    int getPageCount();
    void paintSpellMarks(DocumentModel model, Graphics g, LayoutNode cxt, float x, float y, long start, long end, float scale);
    Vector getParagraphInfo();
    void setOrigin(float x, float y);
    PrintSource getPrintSource();
    void setPartPaint(boolean partPaint);
    boolean isPartPaint();
    void setBodyEnabled(boolean bodyEnabled);
    boolean isBodyEnabled();
    void setHeaderEnabled(boolean headerEnabled);
    boolean isHeaderEnabled();
    void setFooterEnabled(boolean footerEnabled);
    boolean isFooterEnabled();
    LayoutModel getLayoutModel();
    void setForceLayout(boolean forceFlag);
    boolean isForceLayout();
    void setForcePaint(boolean forceFlag);
    boolean isForcePaint();
    void setForceScroll(boolean forceFlag);
    boolean isForceScroll();
    void addLayoutListener(LayoutListener listener);
    void removeLayoutListener(LayoutListener listener);
    void startLayout();
    void finishLayout();
    void flushLayout();
}
