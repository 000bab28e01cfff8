package app.sheet.selection;

import game.commonkit.ColorUtil;
import emo.commonkit.font.FontCache;
import emo.doors.CellRange;
import emo.doors.Disposable;
import emo.ebeans.UIConstants;
import emo.interfaces.spreadsheet.SheetHost;
import emo.interfaces.spreadsheet.SpreadsheetView;
import emo.interfaces.spreadsheet.Updatable;
import emo.system.AppContext2;
import app.sheet.view.SheetView;
import app.dalsavia.CellSyncSender;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.geom.GeneralPath;
import java.util.Vector;

import javax.swing.SwingUtilities;

// Paints the selection frame and its handles, and builds the frame pieces around the selected ranges.
public class BorderModel implements Disposable, SheetHost, Updatable {
    private static final int BORDER_WIDTH = 3;
    private static int sharedValue;
    private static Font labelFont =  FontCache.getFontByPoint(UIConstants.FONT_NAME, Font.PLAIN, 10.0F);
    private CellSelection model;
    private CellRange[] ranges;
    private Rectangle[] rangeBounds;
    private Rectangle bounds;
    private Rectangle[] cellBounds;
    private int anchorX;
    private int anchorY;
    private int activeIndex;
    private boolean modified;
    private boolean colEdgeMoved;
    private boolean suspended;
    private boolean repaintPending;
    private SheetView sheetView;
    private AppContext2 appContext;
    private int[] sizes;
    private boolean dragging;
    private boolean filling;
    private boolean moving;
    private int dragStartX;
    private int dragStartY;
    private Rectangle lastRect;
    private Vector cachedRanges;
    private Rectangle[] rects;
    private int scrollX;
    private int scrollY;
    private boolean extendMode;
    private boolean active2;
    private Image cursorImage;

    private void paintSelectionFrame(Graphics g, CellRange r, Rectangle rect, int width, boolean borderUpdated) {
        fillBoundaryPath(g, width, borderUpdated);
        // While editing with a linked sheet other than this one, the whole view is repainted and
        // no frame is drawn here.
        if (sheetView.getEditState().isActive() && sheetView.getLinkedSheet() != null
                && sheetView.getSheet().getId() != sheetView.getLinkedSheet().getId()) {
            sheetView.repaintAll();
            return;
        }
        // This grows the caller's rectangle in place by BORDER_WIDTH on each side, so a 100x20
        // cell at (10,10) becomes 106x26 at (7,7).
        rect.x -= BORDER_WIDTH;
        rect.y -= BORDER_WIDTH;
        rect.width += 2 * BORDER_WIDTH;
        rect.height += 2 * BORDER_WIDTH;
        if (!active2) {
            // Index 0 is left unfilled, and the remaining pieces are filled in the selected color.
            for (int i = rangeBounds.length - 1; i > 0; i--) {
                if (rangeBounds[i] != null) {
                    fillRegionBounds(rangeBounds[i], g, width, borderUpdated);
                }
            }
            g.setColor(ColorUtil.getColor(33, 115, 70));
        } else {
            g.setColor(ColorUtil.getColor(33, 115, 70));
        }
        // A range from row 0 to row 1048575 gets its handles at mid-height of the visible area on
        // the left and right edges. With sizes[1]=20 and sizes[3]=420, the handle centre is at
        // y=220, the upper bar spans 19 to 216 and the lower bar starts at 225.
        if (r.getStartRow() == 0 && r.getEndRow() == 1048575) {
            int left = rect.x;
            int y = sizes[1] + (sizes[3] - sizes[1]) / 2;
            // sizes holds the left, top, right and bottom of the visible area. An edge is drawn
            // when it lies from 5 pixels before to 8 pixels after that area.
            if (rect.x >= sizes[0] - 5 && rect.x <= sizes[2] + 8
                    && !borderUpdated) {
                g.fillRect(rect.x - 2, sizes[1] - 1, 3, (sizes[3] - sizes[1]) / 2 - 4 + 1);
                g.fillOval(left - 6, y - 5, 10, 10);
                g.fillRect(rect.x - 2, y + 5, 3, (sizes[3] - sizes[1]) / 2 - 4);
            }
            if (rect.x + rect.width >= sizes[0] - 5
                    && rect.x + rect.width <= sizes[2] + 8) {
                left += rect.width;
                if (!borderUpdated) {
                    g.fillRect(rect.x + rect.width - 2, sizes[1] - 1, 3,
                            (sizes[3] - sizes[1]) / 2 - 4 + 1);
                    g.fillOval(left - 6, y - 5, 10, 10);
                    g.fillRect(rect.x + rect.width - 2, y + 5, 3,
                            (sizes[3] - sizes[1]) / 2 - 4);
                }
            }
            if (rect.y + rect.height >= sizes[3] + 8 && !borderUpdated) {
                g.fillRect(rect.x + 1, rect.y + rect.height - 2,
                        rect.width - 3, 3);
            }
        }else if (r.getStartColumn() == 0 && r.getEndColumn() == 16383){
            int x = sizes[0] + (sizes[2] - sizes[0]) / 2;
            int top = rect.y;
            if (rect.y >= sizes[1] - 5 && rect.y <= sizes[3] + 8
                    && !borderUpdated) {
                g.fillRect(sizes[0], rect.y - 2, (sizes[2] - sizes[0]) / 2 - 6 + 1, 3);
                g.fillOval(x - 6, top - 6, 10, 10);
                g.fillRect(x + 4, rect.y - 2, (sizes[2] - sizes[0]) / 2 - 4, 3);
            }
            if (rect.x + rect.width >= sizes[2] + 8 && !borderUpdated){
                g.fillRect(rect.x + rect.width - 2, rect.y + 1, 3, rect.height - 3);
            }
            if (rect.y + rect.height >= sizes[1] - 5 && rect.y + rect.height <= sizes[3] + 8) {
                top += rect.height;
                if (!borderUpdated) {
                    g.fillRect(sizes[0], rect.y + rect.height - 2, (sizes[2] - sizes[0]) / 2 - 6 + 1, 3);
                    g.fillOval(x - 6, top - 6, 10, 10);
                    g.fillRect(x + 4, rect.y + rect.height - 2, (sizes[2] - sizes[0]) / 2 - 4, 3);
                }
            }
        }else {
            int left = rect.x;
            int top = rect.y;
            // The edges are clamped to the visible area, so bar lengths cover only the visible
            // part.
            int S_MIN_LFET = sizes[0] - 5;
            int S_MIN_TOP = sizes[1] - 5;
            int S_MAX_RIGHT = sizes[2] + 8;
            int S_MAX_BOTTOM = sizes[3] + 8;
            int right = rect.x + rect.width;
            int bottom = rect.y + rect.height;
            if(left < S_MIN_LFET) {
                left = S_MIN_LFET;
            }
            if(top < S_MIN_TOP){
                top = S_MIN_TOP;
            }
            if(right > S_MAX_RIGHT){
                right = S_MAX_RIGHT;
            }
            if (bottom > S_MAX_BOTTOM) {
                bottom = S_MAX_BOTTOM;
            }
            //矩形中可视区域中的坐标
            int vRect_width = right - left;
            int vRect_height = bottom -top;

            if (rect.y >= sizes[1] && rect.y <= sizes[3]
                    && !borderUpdated) {
                // 上边
                g.fillRect(left + 4, rect.y - 2, vRect_width - 3, 3);
            }
            if (rect.x >= sizes[0] && rect.x <= sizes[2]
                    && !borderUpdated) {
                 // 左边
                g.fillRect(rect.x - 2, top + 4, 3,
                        vRect_height - 6);
            }
            // The edge positions are reset to their unclamped values, so the right and bottom bars
            // and the corner handle sit on the real edges.
            right = rect.x + rect.width;
            bottom = rect.y + rect.height;
            if (right >= sizes[0]
                    && right <= sizes[2]
                    && !borderUpdated){
              // 右边
                g.fillRect(right - 2,  top + 1, 3,
                        vRect_height - 6);
            }
            if (bottom >= sizes[1]
                    && bottom <= sizes[3]
                    && !borderUpdated){
                // 下边
                g.fillRect(left - 2, bottom - 2,
                        vRect_width - 3, 3);
            }

            // draws the handle circles
            g.fillOval(rect.x - 6, top - 6, 10, 10);
            if (!borderUpdated){
                g.fillOval(right - 6, bottom - 6, 10, 10);

            }

            if (active2 && cursorImage != null) {
                g.drawImage(cursorImage, right - 10, bottom - 10, null);
            }
        }
        // This leaves the graphics in paint mode for whatever draws next.
        g.setPaintMode();
    }

    private void fillRegionBounds(Rectangle rect, Graphics g, int width, boolean borderUpdated) {
        g.setColor(UIConstants.CELL_SELECTED_COLOR);
        if (rect != null) {
            if (borderUpdated) {
                // The rectangle is mirrored across a view of the given width. With width 800 and a
                // rectangle at x=100 of width 200, it lands at x=502 with the same inset.
                Rectangle rt = new Rectangle(
                        width - rect.x + 2 - rect.width, rect.y + 1, rect.width - 3, rect.height - 3);
                ((Graphics2D) g).fill(rt);
            } else {
                Rectangle rt = new Rectangle(
                        rect.x + 1, rect.y + 1, rect.width - 3, rect.height - 3);
                ((Graphics2D) g).fill(rt);
            }
        }
    }

    private void fillBoundaryPath(Graphics g, int width, boolean borderUpdated) {
        if (sheetView.isHighlightMode()) {
            // Handles are built lazily when none are cached.
            if (cellBounds == null || cellBounds.length == 0) {
                cellBounds = buildHandles();
            }
            g.setColor(appContext.getSkin().getHighlightColor());
            GeneralPath pathUtil = new GeneralPath();
            if (borderUpdated) {
                for (int i = 0; i < cellBounds.length; i++) {
                    if (cellBounds[i] != null) {
                        // The cached rectangles themselves are moved to their mirrored position.
                        cellBounds[i].setLocation(
                                width - cellBounds[i].x - cellBounds[i].width,
                                cellBounds[i].y);
                        // A rectangle already inside the path is not appended again.
                        if (!pathUtil.contains(cellBounds[i])) {
                            pathUtil.append(cellBounds[i], true);
                        }
                    }
                }
            } else {
                for (int i = 0; i < cellBounds.length; i++) {
                    if (cellBounds[i] != null) {
                        if (!pathUtil.contains(cellBounds[i])) {
                            pathUtil.append(cellBounds[i], true);
                        }
                    }
                }
            }
            ((Graphics2D) g).fill(pathUtil);
        }
    }

    private void drawCursorRect(Rectangle rect, Graphics g, int width, boolean borderUpdated) {
        g.setColor(appContext.modernStyle ?
                UIConstants.C2019_SELECTED : Color.black);
        int left = rect.x;
        if (borderUpdated) {
            // The left edge is mirrored across the given width.
            left = width - left - rect.width + 1;
        }
        g.drawRect(left + 1, rect.y + 1, rect.width - 4, rect.height - 4);
    }


    private Rectangle computeSelectionBounds() {
        Rectangle r = sheetView.getCellBounds(0, anchorX, anchorY,
                false);
        bounds.x = r.x;
        bounds.y = r.y;
        Rectangle oppRect = r;
        boolean found = false;
        Vector ranges =  sheetView.getSheet().getMergedRanges();
        if (ranges != null && ranges.size() != 0) {
            // Merged ranges are searched from last to first, and the first one holding the anchor
            // wins.
            for (int i = ranges.size() - 1; i >= 0; --i) {
                CellRange cr = (CellRange) ranges.get(i);
                if (cr.contains(anchorX, anchorY)) {
                    int r2 = cr.getEndRow();
                    int r3 = cr.getEndColumn();
                    oppRect = sheetView.getCellBounds(0, r2, r3, false);
                    found = true;
                    break;
                }
            }
        }
        if (found) {
            // The frame spans from the anchor cell's origin to the far corner of the merged area's
            // end cell.
            bounds.width = oppRect.width + oppRect.x - bounds.x;
            bounds.height = oppRect.height + oppRect.y - bounds.y;
        } else {
            bounds.width = oppRect.width;
            bounds.height = oppRect.height;
        }
        // This returns the shared bounds field, which is updated in place.
        return bounds;
    }

    /**
     * @return the selection model.
     */
    public CellSelection getModel() {
        return model;
    }

    /**
     * Refreshes the selection model.
     */
    public void refreshModel() {
        model.refresh();
    }

    private void commitSelection(boolean receiving) {
        ranges = model.getRanges();
        rangeBounds = model.getRangeBounds();
        // The unadjusted bounds are kept in rects before rangeBounds is replaced below, so
        // restoreSelection can rebuild the frame from them for a new anchor.
        rects = new Rectangle[rangeBounds.length];
        System.arraycopy(rangeBounds, 0, rects, 0, rangeBounds.length);
        activeIndex = model.getActiveIndex();
        rangeBounds = adjustRects(rangeBounds, anchorX, anchorY);
        if (sheetView.isHighlightMode()) {
            cellBounds = buildHandles();
        }
        // In extend mode nothing is sent or fired. A received selection only notifies listeners
        // and is not sent out again, while a local one is sent with every range.
        if (!extendMode) {
            if (!receiving) {
                SpreadsheetView sv = sheetView.getSheet().getSpreadsheetView();
                int size = model.getRanges().length;
                Vector v = new Vector();
                for (int i = 0; i < size; i++) {
                    v.add(model.getRanges()[i]);
                }
                CellSyncSender.sendViaNet(sv, "b", sv.getSheetId(),
                        v, sv.getDocument().getDocumentId(), null, 1);
            } else {
                model.fireChanged();
            }
        }
    }

    private void restoreSelection(boolean receiving) {
        // The anchor and active index are reread from the model, while the ranges and stored raw
        // bounds are kept.
        anchorX = model.getAnchorX();
        anchorY = model.getAnchorY();
        activeIndex = model.getActiveIndex();
        rangeBounds = adjustRects(rects, anchorX, anchorY);
        if (sheetView.isHighlightMode()) {
            cellBounds = buildHandles();
        }
        if (receiving) {
            model.fireChanged();
        }
    }

    private void clearSelection(boolean receiving) {
        // Empty arrays are used rather than null, so the loops and length checks over these fields
        // stay valid.
        rangeBounds = new Rectangle[0];
        ranges = new CellRange[0];
        activeIndex = 0;
        cellBounds = new Rectangle[0];
        if (receiving) {
            model.fireChanged();
        }
    }


    private Rectangle[] buildHandles() {
        Rectangle[] dest = new Rectangle[0];
        // Handles are built only when bit 1 of the style flags is set; otherwise the result is
        // empty.
        if ((getStyleFlags() & 1) != 0) {
            int vw = sheetView.getColumnExtent(0, 16383);
            int vh = sheetView.getRowExtent(0, 1048575);
            Rectangle[] rects = model.getRangeBounds();
            // Each of several ranges contributes its pieces. A single range gives pieces only
            // while modified is set.
            if (ranges.length > 1) {
                for (int i = 0; i < rects.length; i++) {
                    dest = concatRects(dest,
                            subtractRegion(rects[i], vw, vh));
                }
                return dest;
            }
            if (modified && rects != null && rects.length == 1)
                return subtractRegion(rects[0], vw, vh);
        }
        return dest;
    }

    /**
     * This builds a band across the full width over the region's rows and a band over its columns
     * across the full height. It then keeps each band minus the other, so the crossing is not
     * covered twice. The insets of 1 and 3 match those in fillRegionBounds.
     */
    private Rectangle[] subtractRegion(Rectangle region, int x, int y) {
        Rectangle[] dest = new Rectangle[0];
        Rectangle rleft = new Rectangle(0, region.y + 1, x, region.height - 3);
        Rectangle rtop = new Rectangle(region.x + 1, 0, region.width - 3, y);
        dest = concatRects(dest,
                SwingUtilities.computeDifference(rtop, rleft));
        dest = concatRects(dest,
                SwingUtilities.computeDifference(rleft, rtop));
        return dest;
    }

    private Rectangle[] concatRects(Rectangle[] left, Rectangle[] right) {
        Rectangle[] result = new Rectangle[left.length + right.length];
        System.arraycopy(left, 0, result, 0, left.length);
        System.arraycopy(right, 0, result, left.length, right.length);
        return result;
    }

    private Rectangle[] adjustRects(Rectangle[] oldRects, int anchorX, int anchorY) {
        // This checks the ranges field, so ranges must already be set for the current selection.
        if (oldRects == null || ranges.length == 0) {
            return new Rectangle[0];
        }
        int size = oldRects.length;
        Rectangle[] rects = new Rectangle[size];
        // This works on a copy because adjustOtherRects nulls slots, and those nulls must not
        // reach the caller's array, such as the rects kept by commitSelection.
        System.arraycopy(oldRects, 0, rects, 0, size);
        int len = ranges.length;
        if (len != 1) {
            return adjustOtherRects(rects, anchorX, anchorY);
        }
        return buildFrameRects(rects, anchorX, anchorY);
    }

    private Rectangle[] buildFrameRects(Rectangle[] rects, int anchorX, int anchorY) {
        int size = rects.length;
        Rectangle[] oldRects = new Rectangle[size];
        System.arraycopy(rects, 0, oldRects, 0, size);
        int viewId = sheetView.getActiveViewIndex();
        Rectangle r = sheetView.getCellBounds(viewId,
                anchorX, anchorY, false);
        int base = 1;

        int len = ranges.length;
        int start = -1;
        int stop = -1;
        if (activeIndex >= 0 && activeIndex < len) {
            CellRange range = ranges[activeIndex];
            if (range.contains(anchorX, anchorY)) {
                start = range.getStartRow();
                stop = range.getEndRow();
            }
        }
        if (start == -1 && stop == -1) {
            for (int i = 0; i < len; i++) {
                if (ranges[i].contains(anchorX, anchorY)) {
                    CellRange range = ranges[i];
                }
            }
        }
        // a merged area at the anchor cell widens the frame to the whole area
        Vector ranges_s =  sheetView.getSheet().getMergedRanges();
        if (ranges_s != null && ranges_s.size() != 0) {
            for (int i = ranges_s.size() - 1; i >= 0; --i) {
                CellRange range = (CellRange) ranges_s.get(i);
                if (range.contains(this.anchorX, this.anchorY)) {
                    int endRow = range.getEndRow();
                    int endCol = range.getEndColumn();
                    Rectangle rr2 = sheetView.getCellBounds(0, range.getStartRow(), range.getStartColumn(), false);
                    Rectangle rr = sheetView.getCellBounds(0, endRow, endCol, false);
                    rr2 = rr.union(rr2);
                    r = new Rectangle(r.x, r.y, rr2.x - r.x
                            + rr2.width, rr2.y - r.y + rr2.height);
                    break;
                }
            }
        }
        // The result holds the unchanged range bounds at index 0, then the strips above, left of,
        // right of and below the anchor frame. A strip is null when its shift is zero, and each
        // strip overlaps the frame by offset pixels. With range (100,50,300,200) and frame
        // (100,50,100,20), the top and left strips are null, the right strip is (197,50,203,20)
        // and the bottom strip is (100,67,300,183).
        Rectangle[] newRects = new Rectangle[base + 4];
        // rects must hold at least one rectangle, since index 0 is read below.
        System.arraycopy(oldRects, 0, newRects, 0, base);
        int offset = 3;
        int shift = r.y - newRects[0].y;
        newRects[base] = shift == 0 ? null :
                new Rectangle(newRects[0].x, newRects[0].y, newRects[0].width,
                        shift + offset);
        shift = r.x - newRects[0].x;
        newRects[base + 1] = shift == 0 ? null :
                new Rectangle(newRects[0].x, r.y, shift + offset, r.height);
        shift = newRects[0].width
                - (newRects[base + 1] == null ? offset :
                newRects[base + 1].width) - r.width;
        newRects[base + 2] = shift == 0 ? null : new Rectangle(
                r.x + r.width - offset, r.y, shift + 2 * offset, r.height);
        shift = newRects[0].height
                - (newRects[base] == null ? offset :
                newRects[base].height) - r.height;
        newRects[base + 3] = shift == 0 ? null : new Rectangle(newRects[0].x,
                r.y + r.height - offset, newRects[0].width, shift + 2 * offset
        );
        size = newRects.length;
        rects = new Rectangle[size];
        System.arraycopy(newRects, 0, rects, 0, size);
        return rects;
    }

    private Rectangle[] adjustOtherRects(Rectangle[] rects,
                                         int anchorX, int anchorY) {
        int len = rects.length;
        // Bounds with zero width or height are nulled, so they are neither copied nor framed.
        for (int i = 0; i < len; i++) {
            if (rects[i].width == 0 || rects[i].height == 0) {
                rects[i] = null;
            }
        }
        Rectangle[] rc = new Rectangle[len];
        int x = 0;
        for (int i = 0; i < len; i++) {
            if (rects[i] != null && i != activeIndex) {
                rc[x] = (Rectangle) rects[i].clone();
                x++;
            }
        }
        if (activeIndex >= 0 && activeIndex <= len - 1) {
            Rectangle[] newRects = new Rectangle[1];
            if (rects[activeIndex] != null) {
                Rectangle rt = (Rectangle) rects[activeIndex].clone();
                newRects = buildFrameRects(new Rectangle[]{rt}, anchorX, anchorY);
            }
            // The whole active rectangle at index 0 of the frame pieces is dropped. The result
            // lists the other ranges first, then the active range's four strips. When the active
            // rectangle was nulled as empty, newRects has one null entry and only the other ranges
            // remain.
            Rectangle[] lastRects = new Rectangle[x + newRects.length - 1];
            System.arraycopy(rc, 0, lastRects, 0, x);
            System.arraycopy(newRects, 1, lastRects, x, newRects.length - 1);
            return lastRects;
        }
        // With activeIndex out of range, only the other ranges are returned, with a trailing null
        // for each skipped entry.
        return rc;
    }
}
