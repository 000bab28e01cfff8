/*
 * Paints sheet cells and viewports onto AWT Graphics or into images through SheetCellView
 * renderers kept in a static pool, each bound to one thread and one AppContext2. acquireRenderer
 * finds the renderer bound to the calling thread and context or creates and binds a new one, and
 * every setter and paint path goes through it. The paint overloads all funnel into paintCellRaw,
 * which either draws a labelled text listing or sizes and scales the renderer, saving and
 * restoring the Graphics color, clip and transform around the paint. Helpers slice viewports by
 * rows or columns, combine two viewports' scale and rotation, and keep an identity registry of
 * solid objects; initRenderer and releaseRenderer bind and unbind threads, and disposeAll drops
 * the pool.
 */
package sheet.render;

import app.sheet.cellrender.SheetCellView;
import game.commonkit.DlgUtility;
import game.commonkit.SheetFormulaUtil;
import game.commonkit.SheetUtils;
import emo.doors.DoorsConfig;
import emo.doors.DoorsObject;
import emo.doors.Document2;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.interfaces.spreadsheet.SheetViewport;
import emo.interfaces.spreadsheet.SpreadsheetView;
import emo.system.AppContext2;

import java.awt.Color;
import java.awt.Container;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Vector;

public class CellPainter {
    /**
     * Renderers, each tied to an owner thread and a context; disposeAll sets this to null and the
     * acquire and init paths recreate it.
     */
    private static ArrayList pool = new ArrayList();
    /**
     * The renderer most recently created by acquireRenderer, also held in the pool; disposeAll
     * disposes it first.
     */
    private static SheetCellView renderer;
    /**
     * The cell most recently painted through the renderer path; the fit sizing in paintCellRaw
     * reads it.
     */
    private static SheetViewport activeCell = null;
    /**
     * Registry compared by identity; null until the first registration and reset by
     * registerSolid(null).
     */
    private static Vector solidObjects = null;

    /**
     * getTop for a viewport, 0 for null.
     */
    private static int widthOf(SheetViewport viewport) {
        return viewport == null ? 0 : viewport.getTop();
    }

    /**
     * getBottom for a viewport, -1 for null, so any limit of -1 or more counts as covering it.
     */
    private static int heightOf(SheetViewport viewport) {
        return viewport == null ? -1 : viewport.getBottom();
    }

    public static void attachContainer(AppContext2 context, Container container) {
        acquireRenderer(context).setContainer(container);
    }

    /**
     * Adds scaled row heights from startRow and returns the first running total that reaches
     * limit. With scale 1, rows of 20 and limit 50, totals run 20, 40, 60 and 60 is returned. When
     * limit covers heightOf, startRow lies outside getLeft..getRight, or the rows run out, limit
     * itself is returned.
     */
    public static int fitRowsWithin(SheetViewport viewport, int startRow, int limit) {
        if (limit >= heightOf(viewport)) {
            return limit;
        }
        int first = viewport.getLeft();
        int last = viewport.getRight();

        if (startRow <= last && startRow >= first) {
            int total = 0;
            SheetModel2 sheet = viewport.getSheet();
            float scale = viewport.getScaleY();

            for(int row = startRow; row <= last; ++row) {
                // Each row's scaled height is truncated before adding, so totals can fall short of
                // the scaled sum.
                total += (int)(scale * sheet.getRowHeight(row));
                if (total >= limit) {
                    return total;
                }
            }

            return limit;
        } else {
            return limit;
        }
    }

    /**
     * Returns a clone spanning startRow to the last row that fits in limit, the viewport itself
     * when limit covers heightOf or startRow is out of range, or null for a null viewport or when
     * not even the first row fits.
     */
    public static SheetViewport sliceRows(SheetViewport viewport, int startRow, int limit, boolean keepFirst) {
        if (viewport == null) {
            return null;
        } else if (limit >= heightOf(viewport)) {
            return viewport;
        } else {
            int first = viewport.getLeft();
            int last = viewport.getRight();

            if (startRow <= last && startRow >= first) {
                int total = 0;
                SheetModel2 sheet = viewport.getSheet();
                float scale = viewport.getScaleY();
                int row = startRow;

                while(row <= last) {
                    total += (int)(scale * sheet.getRowHeight(row));
                    // Rows of 20 from row 3 with limit 50 stop at row 5 (total 60), so rows 3..4
                    // are kept; a limit of exactly 40 also keeps 3..4 through the equal case
                    // below.
                    if (total > limit) {
                        // keep an oversized first row when requested
                        if (keepFirst && row == startRow) {
                            // Without keepFirst an oversized first row leaves row at startRow, so
                            // after the decrement below the slice would be empty and null is
                            // returned.
                            ++row;
                        }
                        break;
                    } else {
                        if (total == limit) {
                            ++row;
                            break;
                        }
                        ++row;
                    }
                }

                SheetViewport slice = (SheetViewport)((DoorsObject)viewport).clone();
                // The pre-decrement turns the first row past the fit into the last row kept.
                if (startRow > --row) {
                    slice.setTop(startRow);
                    slice.setBottom(row);
                    return null;
                } else {
                    row = row > last ? last : row;
                    slice.setTop(startRow);
                    slice.setBottom(row);
                    return slice;
                }
            } else {
                return viewport;
            }
        }
    }

    /**
     * Clamps start..end to getLeft..getRight; a viewport over 2..10 asked for 0..4 gives 2..4, and
     * no overlap gives null.
     */
    public static SheetViewport sliceColumns(SheetViewport viewport, int start, int end) {
        if (viewport == null) {
            return null;
        } else {
            int first = viewport.getLeft();
            int last = viewport.getRight();
            int from = start;
            int to = end;
            if (start > last) {
                return null;
            } else if (end < first) {
                return null;
            } else {
                if (start < first) {
                    from = first;
                }

                if (end > last) {
                    to = last;
                }

                SheetViewport slice = (SheetViewport)((DoorsObject)viewport).clone();
                if (from > to) {
                    return null;
                } else {
                    slice.setTop(from);
                    slice.setBottom(to);
                    return slice;
                }
            }
        }
    }

    /**
     * Back to no rotation and unit scale on both axes, with uniform scaling off.
     */
    public static void resetTransform(SheetViewport viewport) {
        viewport.setRotation(0);
        viewport.setUniformScale(false);
        viewport.setScale(1.0F);
        viewport.setScaleX(1.0F);
        viewport.setScaleY(1.0F);
    }

    /**
     * Returns a clone of inner with per-axis scales multiplied by outer's, each side using its
     * single scale when uniform and its axis scales otherwise; a uniform outer of 2 with inner
     * scales 0.5 and 1 gives 1.0 and 2.0. The document comes from outer.
     */
    public static SheetViewport mergeStyle(AppContext2 context, SheetViewport outer, SheetViewport inner) {
        if (outer == null) {
            return inner;
        } else if (inner == null) {
            return outer;
        } else {
            SheetViewport merged = (SheetViewport)((DoorsObject)inner).clone();
            merged.setUniformScale(false);
            if (outer.isUniformScale()) {
                if (inner.isUniformScale()) {
                    merged.setScaleX(inner.getScale() * outer.getScale());
                    merged.setScaleY(inner.getScale() * outer.getScale());
                } else {
                    merged.setScaleX(inner.getScaleX() * outer.getScale());
                    merged.setScaleY(inner.getScaleY() * outer.getScale());
                }
            } else if (inner.isUniformScale()) {
                merged.setScaleX(inner.getScale() * outer.getScaleX());
                merged.setScaleY(inner.getScale() * outer.getScaleY());
            } else {
                merged.setScaleX(inner.getScaleX() * outer.getScaleX());
                merged.setScaleY(inner.getScaleY() * outer.getScaleY());
            }

            // rotations are counted in quarter turns
            int rotation = inner.getRotation() + outer.getRotation();
            // One subtraction brings a sum of two quarter-turn counts from 0..3 back into range,
            // e.g. 3 + 2 = 5 becomes 1.
            if (rotation >= 4) {
                rotation -= 4;
            }

            merged.setRotation(rotation);
            merged.setDocument(context, outer.getDocumentId());
            return merged;
        }
    }

    /**
     * This and the setters below act on the renderer of the calling thread and context, creating
     * it if needed.
     */
    public static void setAutoFit(AppContext2 context, boolean enabled) {
        acquireRenderer(context).setAutoFit(enabled);
    }

    public static void setWrap(AppContext2 context, boolean enabled) {
        acquireRenderer(context).setWrap(enabled);
    }

    public static void setShrink(AppContext2 context, boolean enabled) {
        acquireRenderer(context).setShrink(enabled);
    }

    public static void setVisible(AppContext2 context, boolean visible) {
        acquireRenderer(context).setContentVisible(visible);
    }

    public static boolean isEnabled(AppContext2 context) {
        return acquireRenderer(context).isPaintEnabled();
    }

    public static void setLocked(AppContext2 context, boolean locked) {
        acquireRenderer(context).setLocked(locked);
    }

    /**
     * Paints at unit scale.
     */
    public static void paintCell(SpreadsheetView view, Graphics g, Rectangle bounds, SheetViewport cell, boolean fit) {
        paintCellScaled(view, g, bounds, cell, fit, 1.0F);
    }

    public static void paintCellScaled(SpreadsheetView view, Graphics g, Rectangle bounds, SheetViewport cell, boolean fit, float scale) {
        // Print viewports pass NO_INDEX as paint flags when gridlines print, else 0; screen
        // viewports always pass 0.
        paintCellRect(view.getAppContext(), view, g, bounds, cell, fit, scale, scale, cell.isForPrint() ? (cell.getSheet().getSettings().isPrintGridlines() ? SheetUtils.NO_INDEX : 0)
                : 0);
    }

    public static void paintCellAt(AppContext2 context, SpreadsheetView view, Graphics g, int x, int y, int width, int height, SheetViewport cell, boolean fit, float scale) {
        paintCellRaw(context, view, g, x, y, width, height, cell, fit, scale, scale, cell.isForPrint() ? (cell.getSheet().getSettings().isPrintGridlines() ? SheetUtils.NO_INDEX : 0)
                : 0);
    }

    public static void paintCellRect(AppContext2 context, SpreadsheetView view, Graphics g, Rectangle bounds, SheetViewport cell, boolean fit, float scaleX, float scaleY, int paintFlags) {
        paintCellRaw(context, view, g, bounds.x, bounds.y, bounds.width, bounds.height, cell, fit, scaleX, scaleY, paintFlags);
    }

    /**
     * The view is replaced by the view of the cell's document when that document is found, and the
     * sheet falls back to the view's active sheet; nothing is painted without both.
     */
    public static void paintCellRaw(AppContext2 context, SpreadsheetView view, Graphics g, int x, int y, int width, int height, SheetViewport cell, boolean fit, float scaleX, float scaleY, int paintFlags) {
        Document2 document = context.getDocumentManager().getFromId(cell.getDocumentId());
        if (document != null) {
            view = document.getView();
        }

        SheetModel2 sheet = cell.getSheet();
        if (view != null && sheet == null) {
            sheet = view.getActiveSheet();
        }

        if (view != null && sheet != null) {
            if (cell.isTextMode()) {
                Shape clip = g.getClip();
                Color color = g.getColor();
                char[][] lines = cell.getTextLines();
                // A text-mode cell with no lines paints nothing.
                if (lines == null) {
                    return;
                }

                float scale;
                // The smaller scale is used so text fits along both axes.
                if (scaleX > scaleY) {
                    scale = scaleY;
                } else {
                    scale = scaleX;
                }

                float zoom = sheet.getSettings().getZoom() / 100.0F;
                // The 8 pixel indent applies only when scale and zoom together come to exactly 1.
                int indent = scale * zoom == 1.0 ? 8 : 0;
                g.setColor(Color.BLACK);
                Font font;
                if (view.getDefaultTextStyle() != null) {
                    font = view.getDefaultTextStyle().font;
                } else {
                    font = DoorsConfig.italicFont;
                }

                FontMetrics metrics = SheetUtils.getFontMetrics(SheetUtils.createFont(font.getName(),
                        font.getStyle(), (int)((font.getSize() + 0.5F) / DlgUtility.POINT_TO_PIXEL * scale * zoom)));
                // Labels use the same face with the bold bit set and no point-to-pixel conversion.
                Font labelFont = new Font(font.getName(), font.getStyle() | 1, (int)(font.getSize() * scale * zoom));
                FontMetrics labelMetrics = SheetUtils.getFontMetrics(labelFont);
                int lineHeight = metrics.getHeight();
                // textX is the right edge of the label column, set by the wider of the two labels;
                // labels are drawn right-aligned to it.
                int textX = (int)(cell.getOffsetX() * scale) + Math.max(labelMetrics.stringWidth("备注:"),
                        labelMetrics.stringWidth("单元格:"));
                int textY = (int)(cell.getOffsetY() * scale) + (metrics.getAscent() + metrics.getDescent());

                for(int line = 0; line < lines.length; ++line) {
                    // the first char of each line marks its kind: 1 for a cell, 2 for a note
                    String label = lines[line][0] == (char) 1 ? "单元格:"
                            : (lines[line][0] == 2 ? "备注:" : "");
                    if (label.length() != 0) {
                        g.setFont(labelFont);
                        g.drawString(label, textX - labelMetrics.stringWidth(label), textY);
                    }

                    g.setFont(
                            new Font(font.getName(), font.getStyle(), (int)((font.getSize() * zoom + 0.5F) * scale)));
                    int segmentStart = 1;

                    int pos;
                    // Text starts at index 1 after the kind marker and is split on newlines; each
                    // segment is drawn at textY and textY then moves down one line height.
                    for(pos = 1; pos < lines[line].length; ++pos) {
                        if (lines[line][pos] == '\n') {
                            // Empty segments draw nothing but still advance textY.
                            if (pos > segmentStart) {
                                g.drawChars(lines[line], segmentStart, pos - segmentStart, textX + indent, textY);
                            }

                            textY += lineHeight;
                            segmentStart = pos + 1;
                        }
                    }

                    if (pos > segmentStart) {
                        g.drawChars(lines[line], segmentStart, pos - segmentStart, textX + indent, textY);
                    }

                    // Each entry ends with one more line advance, so the next entry starts on a
                    // fresh line.
                    textY += lineHeight;
                }

                g.setColor(color);
                g.setClip(clip);
            } else {
                Color color = g.getColor();
                Shape clip = g.getClip();
                // Set before the fit sizing below, which reads it.
                activeCell = cell;
                AffineTransform transform = ((Graphics2D)g).getTransform();
                SheetCellView cellView = acquireRenderer(context);
                cellView.setPainting(true);
                if (fit) {
                    // While SheetFormulaUtil reports busy and the renderer is not in fit mode, the
                    // given size and scales are used directly; in print mode the cell also records
                    // scaleX.
                    if (SheetFormulaUtil.isBusy() && !cellView.isFitMode()) {
                        cellView.prepare(x, y, width, height, view, sheet);
                        cellView.setScale(scaleX, scaleY);
                        if (cellView.isPrintMode()) {
                            cell.setPaintScale(scaleX);
                        }
                    } else {
                        // Otherwise the target size is mapped onto the cell: a width of 200 over a
                        // getTop of 100 gives ratioX 2, and the final scale is ratioX times
                        // scaledWidth over the target width.
                        int targetWidth = width;
                        int targetHeight = height;
                        int cellWidth = widthOf(activeCell);
                        int cellHeight = heightOf(activeCell);
                        float ratioX = (float)targetWidth / cellWidth;
                        float ratioY = (float)targetHeight / cellHeight;
                        int scaledWidth = activeCell == null ? 0 : (int)activeCell.scaledWidth(ratioX);
                        int scaledHeight = activeCell == null ? 0 : (int)activeCell.scaledHeight(ratioY);
                        cellView.prepare(x, y, scaledWidth, scaledHeight, view, sheet);
                        cellView.setScale(ratioX * scaledWidth / targetWidth, ratioY * scaledHeight / targetHeight);
                    }
                } else {
                    // Print mode keeps a scale of 1 and the bounds as given.
                    double deviceScaleX = 1.0;
                    double deviceScaleY = 1.0;
                    if (!cellView.isPrintMode()) {
                        // paint in device pixels: undo the current scale and snap the bounds
                        deviceScaleX = transform.getScaleX();
                        deviceScaleY = transform.getScaleY();
                        if (deviceScaleX <= 0.0 || deviceScaleY <= 0.0) {
                            deviceScaleY = 0.0;
                            deviceScaleX = 0.0;
                        }

                        ((Graphics2D)g).scale(1.0 / deviceScaleX, 1.0 / deviceScaleY);
                        double left = x * deviceScaleX + 0.5;
                        double top = y * deviceScaleY + 0.5;
                        double scaledWidth = width * deviceScaleX;
                        double scaledHeight = height * deviceScaleY;
                        x = (int)Math.floor(left);
                        y = (int)Math.floor(top);
                        width = (int)Math.ceil(left + scaledWidth) - x;
                        height = (int)Math.ceil(top + scaledHeight) - y;
                    }

                    cellView.prepare(x, y, width, height, view, sheet);
                    cellView.setScale(deviceScaleX, deviceScaleY);
                }

                cellView.setContent(sheet, cell, paintFlags);
                cellView.paint(g);
                ((Graphics2D)g).setTransform(transform);
                g.setColor(color);
                g.setClip(clip);
            }
        }
    }

    public static Image renderImage(AppContext2 context, SheetViewport viewport) {
        return renderToImage(context, viewport, null);
    }

    /**
     * The view comes from the given document or, when none is given, from the document that the
     * viewport's id names. Returns null without a view or sheet, or when getTop or getBottom is 0.
     */
    public static Image renderToImage(AppContext2 context, SheetViewport viewport, Document2 document) {
        SpreadsheetView view;
        if (document == null) {
            view = context.getDocumentManager().getFromId(viewport.getDocumentId()).getView();
        } else {
            view = document.getView();
        }

        if (view == null) {
            return null;
        } else {
            SheetModel2 sheet = view.getSheetByIndex(viewport.getSheetIndex());
            if (sheet == null) {
                return null;
            } else {
                int width = viewport.getTop();
                int height = viewport.getBottom();
                if (width != 0 && height != 0) {
                    // Type 2 is TYPE_INT_ARGB, so unpainted pixels stay transparent.
                    BufferedImage image = new BufferedImage(width, height, 2);
                    Graphics g = image.getGraphics();
                    acquireRenderer(context).prepare(0.0F, 0.0F, width, height, view, sheet);
                    acquireRenderer(context).setContent(sheet, viewport, 0);
                    acquireRenderer(context).paint(g);
                    // The viewport's paint state is reset to 0 once the image is drawn.
                    viewport.setPaintState(0);
                    return image;
                } else {
                    return null;
                }
            }
        }
    }

    /**
     * The finally block nulls the pool and activeCell even if a dispose throws; later calls to
     * acquireRenderer or initRenderer build a new pool.
     */
    public static synchronized void disposeAll() {
        if (renderer != null) {
            renderer.dispose();
            renderer = null;
        }

        try {
            if (pool != null && pool.size() > 0) {
                Iterator iterator = pool.iterator();

                while(iterator.hasNext()) {
                    SheetCellView cellView = (SheetCellView)iterator.next();
                    cellView.dispose();
                }

                pool.clear();
            }
        } finally {
            pool = null;
            activeCell = null;
        }

    }

    /**
     * Matches on both owner thread and context by identity; otherwise a new renderer is created,
     * bound to the calling thread and added to the pool. If that fails, creation is tried again
     * and any error from binding or adding is swallowed, so a renderer is still returned.
     */
    private static SheetCellView acquireRenderer(AppContext2 context) {
        try {
            // reuse the renderer bound to this thread and context
            if (pool != null && pool.size() > 0) {
                Thread current = Thread.currentThread();
                Iterator iterator = pool.iterator();

                while(iterator.hasNext()) {
                    SheetCellView cellView = (SheetCellView)iterator.next();
                    if (cellView.getOwnerThread() != null && current == cellView.getOwnerThread() && cellView.getAppContext() == context) {
                        return cellView;
                    }
                }
            }

            // The field tracks the newest renderer; a match found above is returned without
            // changing it.
            renderer = new SheetCellView(context);
            renderer.bindThread();
            if (pool == null) {
                pool = new ArrayList();
            }

            pool.add(renderer);
        } catch (Exception e) {
            renderer = new SheetCellView(context);

            try {
                renderer.bindThread();
                if (pool == null) {
                    pool = new ArrayList();
                }

                pool.add(renderer);
            } catch (Throwable ignored) {
                ;
            }
        }

        return renderer;
    }

    /**
     * Binds the first renderer that has no owner thread, whatever its context; only when none is
     * free is a new one made for this context.
     */
    public static synchronized void initRenderer(AppContext2 context) {
        // bind the first unbound renderer, or create a new one
        if (pool != null && pool.size() > 0) {
            Iterator iterator = pool.iterator();

            while(iterator.hasNext()) {
                SheetCellView cellView = (SheetCellView)iterator.next();
                if (cellView.getOwnerThread() == null) {
                    cellView.bindThread();
                    return;
                }
            }
        }

        SheetCellView cellView = new SheetCellView(context);
        cellView.bindThread();
        if (pool == null) {
            pool = new ArrayList();
        }

        pool.add(cellView);
    }

    /**
     * Unbinds the calling thread's renderers for this context but leaves them pooled, so
     * initRenderer can bind them to another thread.
     */
    public static synchronized void releaseRenderer(AppContext2 context) {
        if (pool != null && pool.size() > 0) {
            Thread current = Thread.currentThread();
            Iterator iterator = pool.iterator();

            while(iterator.hasNext()) {
                SheetCellView cellView = (SheetCellView)iterator.next();
                if (cellView.getOwnerThread() != null && current == cellView.getOwnerThread() && cellView.getAppContext() == context) {
                    cellView.unbindThread();
                }
            }
        }

    }

    /**
     * A null argument clears the whole registry; an object already present by identity is not
     * added again.
     */
    public static void registerSolid(ISolidObject object) {
        if (object != null) {
            if (solidObjects == null) {
                solidObjects = new Vector();
            }

            for(int i = solidObjects.size() - 1; i >= 0; --i) {
                if (solidObjects.get(i) == object) {
                    return;
                }
            }

            solidObjects.add(object);
        } else {
            solidObjects = null;
        }

    }

    /**
     * Identity check only; false when nothing has been registered.
     */
    public static boolean isSolidRegistered(ISolidObject object) {
        if (solidObjects != null) {
            for(int i = solidObjects.size() - 1; i >= 0; --i) {
                if (solidObjects.get(i) == object) {
                    return true;
                }
            }

            return false;
        } else {
            return false;
        }
    }
}
