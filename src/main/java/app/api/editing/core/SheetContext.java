package app.api.editing.core;

import app.doc.model.DocumentModel;
import app.doc.util.TextEditor;
import app.geom.render.Container2;
import app.geom.render.LayoutNode;
import app.text.layout3.Anchor;
import emo.file.print.PrintSettings;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.spreadsheet.SheetModel;
import emo.system.AppContext2;

import java.awt.Graphics;
import java.awt.Point;

/**
 * The page layout context of a text view: ruler and guide settings, the current page item, its
 * margins and tab stops, and the painting of the current page's guides.
 */
public interface SheetContext {

    void setShowRuler(boolean value);

    boolean isShowRuler();

    void setShowGuides(boolean value);

    boolean isShowGuides();

    void setDragging(boolean value);

    boolean isDragging();

    void setUnitType(short value);

    short getUnitType();

    void setUnitKind(short value);

    short getUnitKind();

    void setReadOnly(boolean value);

    boolean isReadOnly();

    boolean isSnapEnabled();

    void setSnapEnabled(boolean value);

    void setIndent(int value);

    int getIndent();

    void setLeftMargin(int value);

    void setTopMargin(int value);

    void setZoom(float value);

    void setVisible(boolean value);

    void setLocked(boolean value);

    void setObjects(ISolidObject[] value);

    void setKeys(long[] value);

    void setMarker(long value);

    void setStartPoint(Point point);

    void setEndPoint(Point point);

    int getLeftMargin();

    int getTopMargin();

    float getZoom();

    boolean isVisible();

    boolean isLocked();

    ISolidObject[] getObjects();

    long[] getKeys();

    long getMarker();

    Point getStartPoint();

    Point getEndPoint();

    void setEditable(boolean value);

    boolean isEditable();

    void setLabel(String value);

    void setValues(int first, int second);

    int[] getValues();

    String getLabel();

    /** The index of the sheet on the current page view, or -1 when there is none. */
    int getSheetIndex();

    /** The indexes of the sheets to print: all of the model's sheets when the settings print all, else the current one. */
    int[] getPrintSheets(PrintSettings settings, SheetModel model);

    int getPageCount();

    int getPageTotal();

    void setTabStops(int[][] value);

    int[][] getTabStops();

    void setOffset(long value);

    long getOffset();

    LayoutNode getCurrentItem();

    void setCurrentItem(LayoutNode value);

    void moveToPosition(TextEditor editor, long position);

    void moveToAnchor(TextEditor editor, Anchor anchor);

    void applyMargins(AppContext2 appContext, DocumentModel document, LayoutNode node);

    /** The header or footer margin of the node's section, in points. */
    float getMargin(DocumentModel document, LayoutNode node, boolean header);

    void selectPage(TextEditor editor, int index);

    /** Scrolls the editor so that the node's page is in view. */
    void scrollToItem(TextEditor editor, LayoutNode node);

    /** The name of the view the editor shows. */
    String getViewName(TextEditor editor);

    Container2 getPageHolder();

    void setPageHolder(Container2 value);

    void paintCurrent(Graphics graphics, float scale);

    void paintIfCurrent(Graphics graphics, float scale, LayoutNode node);

    /** Paints the margin guides of the node's page. */
    void paintGuides(Graphics graphics, float scale, LayoutNode node);

    /** The header margin (which 0) or footer margin (other values) of the node, in pixels at the given scale. */
    float getMarginPixels(LayoutNode node, float scale, int which);

    int getTickSize();

    void setTickSize(int value);

    void setSelected(boolean value);

    boolean isSelected();

    void setTimeStamp(long value);

    long getTimeStamp();

    int getCount();

    void setCount(int value);

    void setCustomLayout(boolean value);

    boolean isCustomLayout();

    boolean isActive();

    void setActive(boolean value);

    void setHighlighted(boolean value);

    boolean isHighlighted();

    void setDirty(boolean value);

    boolean isDirty();

    void dispose();
}
