/*
 * Holds ruler and page-guide settings for a page-layout editor and paints the margin guides over
 * the current page. Most members are plain accessors, and several settings are static, so every
 * instance shares them. Label and value pairs are stored in slots chosen by the application type,
 * read from the context's menu manager. The current item, an Anchor, drives the sheet lookup, page
 * counts, scrolling and painting: moveToPosition, moveToAnchor and selectPage set it, and
 * paintGuides draws XOR dashed border, header and footer lines plus column ticks from its table
 * cells.
 */
package app.editor.input;

import app.api.editing.core.SheetContext;
import app.geom.render.Container2;
import app.geom.render.LayoutNode;
import app.doc.model.DocumentModel;
import app.doc.model.TextRun;
import app.attrs.CellFormat;
import app.doc.util.EditorHelper;
import app.doc.util.TextEditor;
import app.text.layout3.Anchor;
import app.text.layout3.LayoutUtils;
import app.text.layout3.PageLayoutView;
import app.style2.TextEditUtil;
import app.print.sheet.PageView;
import game.commonkit.DlgUtility;
import game.commonkit.SheetFormulaUtil;
import emo.commonkit.font.FontCache;
import emo.file.print.PrintSettings;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.spreadsheet.SheetModel;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.system.AppContext2;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.Stroke;

import javax.swing.SwingUtilities;

public class RulerView implements SheetContext {

    private AppContext2 context;
    private boolean active;
    private int state;
    /**
     * Static, like the other static settings here: a value set through any instance is seen by all
     * of them.
     */
    private static int[][] tabStops;
    private String labelRow;
    private String labelColumn;
    private String labelMain;
    /**
     * Two-slot value pairs. setValues writes into these arrays in place, so an array already
     * returned by getValues sees later updates.
     */
    private int[] rowValues = new int[2];
    private int[] defaultValues = new int[2];
    private static boolean customLayout;
    public static boolean verbose;
    private long timeStamp;
    private int count;
    private static boolean sharedFlag;
    private int tickSize = 9;
    private boolean selected;
    private int leftMargin;
    private int topMargin;
    private float zoom;
    private boolean visible;
    private Container2 pageHolder;
    private ISolidObject[] objects;
    private long[] keys;
    private long marker;
    private boolean locked;
    private Point startPoint;
    private Point endPoint;
    private boolean snapEnabled = true;
    private int indent;
    private boolean editable = true;
    private long offset;
    private boolean highlighted;
    private boolean dirty;
    /**
     * Five-slot flag arrays that their getters return directly, so callers change them in place.
     */
    private boolean[] rowFlags = new boolean[5];
    private boolean[] columnFlags = new boolean[5];
    private boolean[] cellFlags = new boolean[5];
    private static boolean showRuler;
    private static boolean showGuides;
    private static boolean dragging;
    private static short unitKind;
    private static boolean readOnly;
    private static short unitType;

    public static Rectangle sharedBounds = new Rectangle();
    /**
     * One dashed stroke, shared by all instances, for the guide lines in paintGuides.
     */
    public static BasicStroke dashStroke = FontCache.getStroke(5, 1.0F, new float[]{1.0F, 1.0F});
    /**
     * Current page anchor. It is null until set, and the checks below treat anything that is not a
     * PageView as having no sheet and no pages.
     */
    private Anchor currentItem;

    /**
     * Leaves the context null, so the label and value methods, which read the app type through it,
     * need the other constructor.
     */
    public RulerView() {
    }

    public RulerView(AppContext2 context) {
        this.context = context;
    }

    @Override
    public void setShowRuler(boolean value) {
        // Writes a static field, so it changes the setting for every RulerView.
        showRuler = value;
    }

    @Override
    public boolean isShowRuler() {
        return showRuler;
    }

    @Override
    public void setShowGuides(boolean value) {
        showGuides = value;
    }

    @Override
    public boolean isShowGuides() {
        return showGuides;
    }

    @Override
    public void setDragging(boolean value) {
        dragging = value;
    }

    @Override
    public boolean isDragging() {
        return dragging;
    }

    @Override
    public void setUnitType(short value) {
        unitType = value;
    }

    @Override
    public short getUnitType() {
        return unitType;
    }

    @Override
    public void setUnitKind(short value) {
        unitKind = value;
    }

    @Override
    public short getUnitKind() {
        return unitKind;
    }

    @Override
    public void setReadOnly(boolean value) {
        readOnly = value;
    }

    @Override
    public boolean isReadOnly() {
        return readOnly;
    }

    @Override
    public boolean isSnapEnabled() {
        return snapEnabled;
    }

    @Override
    public void setSnapEnabled(boolean value) {
        snapEnabled = value;
    }

    @Override
    public void setIndent(int value) {
        indent = value;
    }

    @Override
    public int getIndent() {
        return indent;
    }

    @Override
    public void setLeftMargin(int value) {
        leftMargin = value;
    }

    @Override
    public void setTopMargin(int value) {
        topMargin = value;
    }

    @Override
    public void setZoom(float value) {
        zoom = value;
    }

    @Override
    public void setVisible(boolean value) {
        visible = value;
    }

    @Override
    public void setLocked(boolean value) {
        locked = value;
    }

    @Override
    public void setObjects(ISolidObject[] value) {
        objects = value;
    }

    @Override
    public void setKeys(long[] value) {
        // Stores a copy so later changes to the caller's array do not reach this view; getKeys
        // still returns the stored array itself.
        if (value != null) {
            keys = new long[value.length];
            System.arraycopy(value, 0, keys, 0, value.length);
        } else {
            keys = null;
        }
    }

    @Override
    public void setMarker(long value) {
        marker = value;
    }

    @Override
    public void setStartPoint(Point point) {
        // Copies the point so the caller can go on reusing its own Point object.
        startPoint = new Point(point);
    }

    @Override
    public void setEndPoint(Point point) {
        endPoint = new Point(point);
    }

    @Override
    public int getLeftMargin() {
        return leftMargin;
    }

    @Override
    public int getTopMargin() {
        return topMargin;
    }

    @Override
    public float getZoom() {
        return zoom;
    }

    @Override
    public boolean isVisible() {
        return visible;
    }

    @Override
    public boolean isLocked() {
        return locked;
    }

    @Override
    public ISolidObject[] getObjects() {
        return objects;
    }

    @Override
    public long[] getKeys() {
        return keys;
    }

    @Override
    public long getMarker() {
        return marker;
    }

    @Override
    public Point getStartPoint() {
        return startPoint;
    }

    @Override
    public Point getEndPoint() {
        return endPoint;
    }

    @Override
    public void setEditable(boolean value) {
        editable = value;
    }

    @Override
    public boolean isEditable() {
        return editable;
    }

    @Override
    public void setLabel(String value) {
        // Type -1 uses the main slot, types 1 and 3 share the row slot, and type 2 uses the column
        // slot; any other type stores nothing. For example, a label set under type 3 is returned
        // by getLabel under type 1.
        int type = context.getMenuManager().appType;
        if (type == -1) {
            labelMain = value;
        } else if (type == 1 || type == 3) {
            labelRow = value;
        } else if (type == 2) {
            labelColumn = value;
        }
    }

    @Override
    public void setValues(int first, int second) {
        // Only type -1 and types 1 or 3 have a value pair; for type 2 or any other type the call
        // is ignored.
        int type = context.getMenuManager().appType;
        if (type == -1) {
            defaultValues[0] = first;
            defaultValues[1] = second;
        } else if (type == 1 || type == 3) {
            rowValues[0] = first;
            rowValues[1] = second;
        }
    }

    @Override
    public int[] getValues() {
        // Returns the live array, or null for types without a pair, such as 2.
        int type = context.getMenuManager().appType;
        if (type == -1) {
            return defaultValues;
        } else if (type == 1 || type == 3) {
            return rowValues;
        }
        return null;
    }

    @Override
    public String getLabel() {
        int type = context.getMenuManager().appType;
        if (type == -1) {
            return labelMain;
        } else if (type == 1) {
            return labelRow;
        } else if (type == 2) {
            return labelColumn;
        } else if (type == 3) {
            return labelRow;
        }
        return null;
    }

    @Override
    public int getSheetIndex() {
        // -1 when there is no current page view or when it has no content sheet.
        if (currentItem instanceof PageView) {
            SheetModel2 sheet = ((PageView) currentItem).getContentSheet();
            return sheet != null ? sheet.getIndex() : -1;
        }
        return -1;
    }

    @Override
    public int[] getPrintSheets(PrintSettings settings, SheetModel model) {
        // Otherwise a one-element array holding the current sheet index, which is -1 when there is
        // no current page view.
        if (settings.isPrintAll()) {
            return model.getSheetIndexes();
        }
        return new int[]{getSheetIndex()};
    }

    @Override
    public int getPageCount() {
        // 0 without a current page view; getPageTotal and getPageSheet use the same test.
        if (currentItem instanceof PageView) {
            return ((PageView) currentItem).getPageCount();
        }
        return 0;
    }

    @Override
    public int getPageTotal() {
        if (currentItem instanceof PageView) {
            return ((PageView) currentItem).getPageTotal();
        }
        return 0;
    }

    public SheetModel2 getPageSheet() {
        if (currentItem instanceof PageView) {
            return ((PageView) currentItem).getContentSheet();
        }
        return null;
    }

    public static Anchor anchorAtPoint(TextEditor editor, float scale, Point point) {
        return anchorAt(editor, scale, (float) point.getX(), (float) point.getY());
    }

    public static Anchor anchorAt(TextEditor editor, float scale, float x, float y) {
        // Screen coordinates are divided by the zoom to get layout coordinates: at scale 2 the
        // point (200, 100) is looked up at (100, 50).
        return LayoutUtils.findNodeAtPoint(editor, x / scale, y / scale);
    }

    @Override
    public void setTabStops(int[][] value) {
        tabStops = value;
    }

    @Override
    public int[][] getTabStops() {
        return tabStops;
    }

    @Override
    public void setOffset(long value) {
        offset = value;
    }

    @Override
    public long getOffset() {
        return offset;
    }

    @Override
    public LayoutNode getCurrentItem() {
        return currentItem;
    }

    @Override
    public void setCurrentItem(LayoutNode value) {
        // Casts the node, so any node that is not an Anchor throws ClassCastException.
        currentItem = (Anchor) value;
    }

    @Override
    public void moveToPosition(TextEditor editor, long position) {
        // The anchor's layout position is multiplied by the editor zoom before scrolling, matching
        // the scaling that anchorAt undoes.
        currentItem = LayoutUtils.anchorForPosition(editor, position);
        float scale = editor.getZoom();
        editor.getViewport().scrollTo(currentItem.getX() * scale, currentItem.getY() * scale);
    }

    @Override
    public void moveToAnchor(TextEditor editor, Anchor anchor) {
        // Same scroll as moveToPosition, using an anchor the caller already holds instead of
        // looking one up by position.
        currentItem = anchor;
        float scale = editor.getZoom();
        editor.getViewport().scrollTo(currentItem.getX() * scale, currentItem.getY() * scale);
    }

    @Override
    public void applyMargins(AppContext2 appContext, DocumentModel document, LayoutNode node) {
        // Nothing happens for a null document or node. Otherwise the node must be a PageView,
        // since it is cast without a check.
        if (document == null || node == null) {
            return;
        }
        SheetModel2 sheet = ((PageView) node).getContentSheet();
        float header = getMargin(document, node, true);
        float footer = getMargin(document, node, false);
        // The footer margin is passed before the header margin in this call.
        appContext.getPageSetup().setMargins(appContext, sheet.getSheet().getId(), sheet.getIndex(), footer, header);
    }

    @Override
    public float getMargin(DocumentModel document, LayoutNode node, boolean header) {
        // Both distances come from the style attributes of the leaf element at the node's run
        // index. The anchor's stored offset is divided by POINT_TO_PIXEL and added to the chosen
        // distance.
        CellFormat format = document.getEditor();
        TextRun run = node.getTextRun();
        TextRun runA = TextEditUtil.findFooter(document, run);
        TextRun runB = TextEditUtil.findHeader(document, run);
        short[] attrs = format.getAttributes(document.getLeafElement(node.getRunIndex(document)).getStyleIndex());
        if (header) {
            float headerMargin = format.getHeaderDistance(attrs);
            float extra = ((Anchor) node).getHeaderOffset() / DlgUtility.POINT_TO_PIXEL;
            // When the header run reports state 1, both the distance and the offset are dropped
            // and the header margin is 0; the footer branch does the same with the footer run.
            if (runB.getState(document) == 1L) {
                extra = 0.0F;
                headerMargin = 0.0F;
            }
            return headerMargin + extra;
        } else {
            float footerMargin = format.getFooterDistance(attrs);
            float extra = ((Anchor) node).getFooterOffset() / DlgUtility.POINT_TO_PIXEL;
            if (runA.getState(document) == 1L) {
                extra = 0.0F;
                footerMargin = 0.0F;
            }
            return footerMargin + extra;
        }
    }

    @Override
    public void selectPage(TextEditor editor, int index) {
        // The sheet index defaults to 0 when there is no sheet model, and the current index
        // defaults to 0 when there is no current item.
        SheetModel sheet = editor.getModel().getSheetModel();
        int sheetIndex = sheet != null ? sheet.getCurrentIndex() : 0;
        int currentIndex = currentItem != null ? currentItem.getIndex() : 0;
        Container2 holder = EditorHelper.getNavigationService().findContainer(editor.getModel(), 10);
        // Only a container of type 10 is treated as a PageLayoutView; otherwise the current item
        // is left unchanged.
        if (holder != null && holder.getType() == 10) {
            PageLayoutView layout = (PageLayoutView) holder;
            // Example: sheet index 2, requested index 5 and current index 3 give 2 < 5 and 2 < 4,
            // so item 1 becomes current. With current index 1 the second test fails, and item 1 is
            // chosen through the current index instead.
            if (sheetIndex < index && sheetIndex < currentIndex + 1) {
                currentItem = (Anchor) layout.getItem(sheetIndex - 1);
            } else {
                currentItem = (Anchor) layout.getItem(currentIndex);
            }
        }
    }

    @Override
    public void scrollToItem(TextEditor editor, LayoutNode node) {
        // Only layout mode 1 scrolls; other modes leave the view as it is.
        if (editor.getViewSettings().layoutMode == 1) {
            float scale = editor.getZoom();
            // The editor and its container are revalidated first, and the scroll is deferred with
            // invokeLater, so it runs later on the event thread rather than during this call.
            editor.revalidate();
            EditorHelper.getContainerOf(editor).revalidate();
            Point point = null;
            // Layout coordinates are scaled and truncated: a node at (100.6, 40) with zoom 1.5
            // scrolls to (150, 60).
            point = new Point((int) (node.getX() * scale), (int) (node.getY() * scale));
            int x = point.x;
            int y = point.y;
            SwingUtilities.invokeLater(new RepaintTask(this, editor, x, y));
        }
    }

    @Override
    public String getViewName(TextEditor editor) {
        // Fixed label, independent of the editor passed in.
        return "整页";
    }

    @Override
    public Container2 getPageHolder() {
        return pageHolder;
    }

    @Override
    public void setPageHolder(Container2 value) {
        pageHolder = value;
    }

    @Override
    public void paintCurrent(Graphics graphics, float scale) {
        // Paints the current item's guides without any of the checks that paintIfCurrent makes.
        paintGuides(graphics, scale, currentItem);
    }

    @Override
    public void paintIfCurrent(Graphics graphics, float scale, LayoutNode node) {
        if (node == null) {
            return;
        }
        // Guides are drawn only when the node's parent pane reports app type -1, the node is the
        // current item itself, and the static custom layout flag is on; every other case returns
        // without painting. The parent is cast to DocumentPane without a check.
        if (((DocumentPane) node.getParent()).getContext().getMenuManager().appType != -1) {
            return;
        } else if (currentItem == node) {
            if (!isCustomLayout()) {
                return;
            }
        } else {
            return;
        }
        paintGuides(graphics, scale, node);
    }

    @Override
    public void paintGuides(Graphics graphics, float scale, LayoutNode node) {
        Graphics2D g2 = (Graphics2D) graphics;
        Shape clip = g2.getClip();
        // XOR with white lets a second identical paint erase the guides. The saved clip, color and
        // stroke are restored on every return path below.
        g2.setXORMode(Color.white);
        Color color = g2.getColor();
        Stroke stroke = g2.getStroke();
        // Insets and size are scaled by the zoom and truncated to whole pixels, and the two margin
        // positions come from getMarginPixels.
        int top = (int) (((Anchor) node).getTopInset() * scale);
        int bottom = (int) (((Anchor) node).getBottomInset() * scale);
        int left = (int) (((Anchor) node).getLeftInset() * scale);
        int right = (int) (((Anchor) node).getRightInset() * scale);
        int width = (int) (node.getWidth() * scale);
        int height = (int) (node.getHeight() * scale);
        int pos0 = (int) getMarginPixels(node, scale, 0);
        int pos1 = (int) getMarginPixels(node, scale, 1);
        // While printing, the caller's clip is kept; on screen, drawing is clipped to the node's
        // scaled size.
        if (!SheetFormulaUtil.printing) {
            g2.setClip(0, 0, width, height);
        }
        // Tick squares are 5 by 5 and sit 1 pixel in from the edge, so the dashed border lines
        // start 6 pixels in and end 6 pixels before the far side.
        int tickWidth = 5;
        int tickHeight = 5;
        int edge = 1;

        // Vertical borders at the left inset and at width minus the right inset, each running from
        // y 6 to height minus 6.
        int x1 = left;
        int y1 = tickHeight + edge;
        int x2 = x1;
        int y2 = height - y1;

        int x3 = width - right;
        int y3 = y1;
        int x4 = x3;
        int y4 = y2;

        // Horizontal borders at the top inset and at height minus the bottom inset, each running
        // from x 6 to width minus 6.
        int ix = tickWidth + edge;
        int iy = top;
        int ix2 = width - ix;
        int iy2 = iy;

        int ix3 = ix;
        int iy3 = height - bottom;
        int ix4 = ix2;
        int iy4 = iy3;
        // The header line shares the horizontal borders' x range and sits at the header margin;
        // the footer line sits at height minus the footer margin.
        int ix5 = ix;
        int py1 = pos0;
        int px2 = ix2;
        int py2 = pos0;
        int ix6 = ix3;
        int ly1 = height - pos1;
        int ix7 = ix4;
        int ly2 = ly1;
        g2.setColor(Color.black);
        g2.setStroke(dashStroke);

        // draw the four border lines
        g2.drawLine(x1, y1, x2, y2);
        g2.drawLine(x3, y3, x4, y4);
        g2.drawLine(ix, iy, ix2, iy2);
        g2.drawLine(ix3, iy3, ix4, iy4);

        // draw the 8 tick marks at endpoints
        g2.fillRect(x1 - tickWidth / 2, edge, tickWidth, tickHeight);
        g2.fillRect(x2 - tickWidth / 2, y2, tickWidth, tickHeight);
        g2.fillRect(x3 - tickWidth / 2, edge, tickWidth, tickHeight);
        g2.fillRect(x4 - tickWidth / 2, y4, tickWidth, tickHeight);
        g2.fillRect(edge, iy - tickHeight / 2, tickWidth, tickHeight);
        g2.fillRect(ix2, iy2 - tickHeight / 2, tickWidth, tickHeight);
        g2.fillRect(edge, iy3 - tickHeight / 2, tickWidth, tickHeight);
        g2.fillRect(ix4, iy4 - tickHeight / 2, tickWidth, tickHeight);

        // header line, only where it differs from the top border
        if (ix != ix5 || iy != py1 || ix2 != px2 || iy2 != py2) {
            g2.drawLine(ix5, py1, px2, py2);
            g2.fillRect(edge, py1 - tickHeight / 2, tickWidth, tickHeight);
            g2.fillRect(px2, py2 - tickHeight / 2, tickWidth, tickHeight);
        }

        // footer line, only where it differs from the bottom border
        if (ix3 != ix6 || iy3 != ly1 || ix4 != ix7 || iy4 != ly2) {
            g2.drawLine(ix6, ly1, ix7, ly2);
            g2.fillRect(edge, ly1 - tickHeight / 2, tickWidth, tickHeight);
            g2.fillRect(ix7, ly2 - tickHeight / 2, tickWidth, tickHeight);
        }

        PageView pageView = node instanceof PageView ? (PageView) node : null;
        if (pageView == null) {
            g2.setPaintMode();
            g2.setColor(color);
            g2.setStroke(stroke);
            g2.setClip(clip);
            return;
        }
        // Row 1 of the table cells holds unscaled column widths; without table cells only the
        // borders and margin lines are drawn.
        int[][] cells = pageView.getTableCells();
        if (cells == null) {
            g2.setPaintMode();
            g2.setColor(color);
            g2.setStroke(stroke);
            g2.setClip(clip);
            return;
        }
        // The page count decides where the column ticks start: 0 runs rightwards from the left
        // border, 1 runs from a centred start, and 2 runs leftwards from the right border. Other
        // values draw no ticks.
        int mode = 0;
        if (pageView != null) {
            mode = pageView.getPageCount();
        }
        int cursor = left;
        if (mode == 0) {
            for (int index = 0; index < cells[1].length; index++) {
                if (cells[1][index] > 0) {
                    // Only positive widths move the cursor, each scaled, increased by 0.5 and
                    // truncated. For example, left 90 and widths {0, 100, 50} at scale 1.5 skip
                    // the 0 and put ticks at 240 and 315.
                    cursor += (int) (cells[1][index] * scale + 0.5);
                    g2.fillRect(cursor - tickWidth / 2, edge, tickWidth, tickHeight);
                    // Switches back to the caller's stroke, so the short tick line below is drawn
                    // with it rather than with the dash.
                    g2.setStroke(stroke);
                    int lineY = tickHeight + edge;
                    g2.drawLine(cursor, lineY, cursor, lineY + 5);
                }
            }
        } else if (mode == 1) {
            int start = left + (int) ((pageView.getWidth() - pageView.getHeaderWidth() - left - right) * scale) / 2;
            for (int index = 0; index < cells[1].length; index++) {
                if (cells[1][index] > 0) {
                    start += (int) (cells[1][index] * scale + 0.5);
                    g2.fillRect(start - tickWidth / 2, edge, tickWidth, tickHeight);
                    g2.setStroke(stroke);
                    int lineY = tickHeight + edge;
                    g2.drawLine(start, lineY, start, lineY + 5);
                }
            }
        } else if (mode == 2) {
            int start = width - right;
            // Walks the widths backwards, so the last column's tick is placed first, nearest the
            // right border.
            for (int index = cells[1].length - 1; index >= 0; index--) {
                if (cells[1][index] > 0) {
                    start -= (int) (cells[1][index] * scale + 0.5);
                    g2.fillRect(start - tickWidth / 2, edge, tickWidth, tickHeight);
                    g2.setStroke(stroke);
                    int lineY = tickHeight + edge;
                    g2.drawLine(start, lineY, start, lineY + 5);
                }
            }
        }
        g2.setPaintMode();
        g2.setColor(color);
        g2.setStroke(stroke);
        g2.setClip(clip);
    }

    @Override
    public float getMarginPixels(LayoutNode node, float scale, int which) {
        CellFormat format = node.getDocument().getEditor();
        short[] attrs = format.getAttributes(node.getTextRun().getCachedAttr());
        // A which of 0 selects the header distance and any other value selects the footer
        // distance, converted with POINT_TO_PIXEL and the zoom. The style comes from the text
        // run's cached attribute, not from the leaf element that getMargin uses.
        if (which == 0) {
            return format.getHeaderDistance(attrs) * DlgUtility.POINT_TO_PIXEL * scale;
        }
        return format.getFooterDistance(attrs) * DlgUtility.POINT_TO_PIXEL * scale;
    }

    /**
     * Static, so every instance shares it, even though the accessors are instance methods.
     */
    public boolean isSharedFlag() {
        return sharedFlag;
    }

    public void setSharedFlag(boolean value) {
        sharedFlag = value;
    }

    @Override
    public int getTickSize() {
        return tickSize;
    }

    @Override
    public void setTickSize(int value) {
        tickSize = value;
    }

    @Override
    public void setSelected(boolean value) {
        selected = value;
    }

    @Override
    public boolean isSelected() {
        return selected;
    }

    @Override
    public void setTimeStamp(long value) {
        timeStamp = value;
    }

    @Override
    public long getTimeStamp() {
        return timeStamp;
    }

    @Override
    public int getCount() {
        return count;
    }

    @Override
    public void setCount(int value) {
        count = value;
    }

    @Override
    public void setCustomLayout(boolean value) {
        customLayout = value;
    }

    @Override
    public boolean isCustomLayout() {
        return customLayout;
    }

    @Override
    public boolean isActive() {
        return active;
    }

    @Override
    public void setActive(boolean value) {
        active = value;
    }

    /** Returns the document state that the panel sets: 2 while active, 3 while features are off. */
    public int getState() {
        return state;
    }

    public void setState(int value) {
        state = value;
    }

    @Override
    public void setHighlighted(boolean value) {
        highlighted = value;
    }

    @Override
    public boolean isHighlighted() {
        return highlighted;
    }

    @Override
    public void setDirty(boolean value) {
        dirty = value;
    }

    @Override
    public boolean isDirty() {
        return dirty;
    }

    public boolean[] getRowFlags() {
        return rowFlags;
    }

    public boolean[] getColumnFlags() {
        return columnFlags;
    }

    public boolean[] getCellFlags() {
        return cellFlags;
    }

    @Override
    public void dispose() {
        // Drops only per-instance data; static settings stay in place for other instances.
        // Afterwards the label and value methods can no longer reach the app type, and the flag
        // getters return null.
        rowValues = null;
        defaultValues = null;
        labelRow = null;
        labelColumn = null;
        labelMain = null;
        rowFlags = null;
        columnFlags = null;
        cellFlags = null;
        context = null;
    }
}
