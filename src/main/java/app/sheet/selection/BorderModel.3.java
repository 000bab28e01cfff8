package app.sheet.selection;

import app.sheet.view.SheetView;
import game.commonkit.SheetUtils;
import emo.commonkit.font.FontCache;
import emo.doors.CellRange;
import emo.doors.Disposable;
import emo.ebeans.UIConstants;
import emo.interfaces.spreadsheet.SheetHost;
import emo.interfaces.spreadsheet.Updatable;
import emo.system.SystemSettings;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Rectangle;

/**
 * Paints the selection frame, the fill handle and multi-range fills for a sheet view, and computes
 * the regions to repaint when the selection changes.
 */
public class BorderModel implements Disposable, SheetHost, Updatable {
    private static final int BORDER_WIDTH = 3;
    /**
     * Created once when the class loads and shared by all instances.
     */
    private static Font labelFont = FontCache.getFontByPoint(UIConstants.FONT_NAME, 0, 10.0F);
    private CellSelection model;
    private CellRange[] ranges;
    private Rectangle[] rangeBounds;
    private Rectangle bounds;
    private Rectangle[] cellBounds;
    private int anchorX;
    private int anchorY;
    private int activeIndex;
    private boolean modified;
    private boolean dragActive;
    private boolean boundsChanged;
    private SheetView sheetView;
    private SystemSettings eventHandler;
    private int[] sizes;
    private Rectangle lastRect;
    private Rectangle[] rects;
    private CellRange activeRange;
    private int anchorIndex;
    private boolean useActiveRange;
    private boolean drawFirstRangeLast;

    /**
     * Stores the visible area as edges, not as a size: sizes = {left, top, right, bottom}.
     * setBounds(10,20,100,50) stores {10,20,110,70}. The painting code reads sizes without a null
     * check, so this must run before paintCellRange.
     */
    public void setBounds(int x,int y,int width,int height){
        if (this.sizes == null){
            this.sizes = new int[4];
        }

        this.sizes[0] = x;
        this.sizes[1] = y;
        this.sizes[2] = x+width;
        this.sizes[3] = y + height;
    }

    // Repaints the union of the selection's rectangles, widened by 5 pixels to the right and bottom.
    public void refresh(){
        this.sheetView.isBusy();
        // A pending full repaint covers everything, so computing the partial region is skipped.
        if(this.sheetView.needsFullRepaint()) {
            this.sheetView.repaint();
            return;
        }
        // With no rectangles, ensureBound stays at its initial zeros and the repaint arguments are
        // 0,0,5,5.
        Rectangle[] rectArray = this.model.getRectangles();
        int[] ensureBound = new int[4];
        for (Rectangle rec : rectArray) {
            ensureBound = SheetUtils.unionRect(rec.x, rec.y, rec.width, rec.height, ensureBound[0], ensureBound[1], ensureBound[2], ensureBound[3]);
        }
        this.sheetView.repaintRegion(ensureBound[0],ensureBound[1],ensureBound[2] + 5,ensureBound[3] + 5);
    }

    public void paint(Graphics graphics, int mirrorX, boolean rightToLeft, int paintContext) {
        // Bit 0x4 stops all painting. At least one of bits 0x1 and 0x2 is required, and either of
        // 0x10 or 0x20 suppresses painting. Only bit 0x1 draws the range border.
        if ((this.getStyleFlags() & 4) == 0){
            if ((this.getStyleFlags() & 3) != 0){
                if ((this.getStyleFlags() & 0x10) == 0
                        && (this.getStyleFlags() & 0x20) == 0){
                    boolean busy = this.sheetView.isBusy();
                    // modified is refreshed only when the view is not busy. While busy, the last
                    // value is kept.
                    if (!busy) {
                        this.modified = this.sheetView.getAppContext().getPainter().isComposingActive();
                    }
                    if (this.ranges.length == 0){
                        return;
                    }
                    if ((this.getStyleFlags() & 1) != 0) {
                        if (this.ranges.length > 1) {
                            this.paintMultiple(graphics, mirrorX, rightToLeft);
                        } else {
                            if (busy) {
                                if (this.useActiveRange) {
                                    // Each Rectangle is copied with new Rectangle(...), so the
                                    // painter may change it without touching lastRect or
                                    // rangeBounds.
                                    this.paintSelectionFrame(graphics, this.activeRange, new Rectangle(this.lastRect), mirrorX, rightToLeft);
                                } else {
                                    this.paintSelectionFrame(graphics, this.ranges[0], new Rectangle(this.rangeBounds[0]), mirrorX, rightToLeft);
                                }
                            } else if (!this.modified){
                                this.paintSingleRange(graphics, mirrorX, rightToLeft);
                            }else {
                                this.paintCellRange(graphics, this.ranges[0], new Rectangle(this.rangeBounds[0]), mirrorX, rightToLeft);
                            }
                        }
                    }
                    // The handle is drawn only when not busy and only for this grid index, or when
                    // the zoom level has bit 0x4 or 0x8 set. Bit 0x8 of the style flags suppresses
                    // it.
                    if (!busy && (this.sheetView.getGridIndex() == paintContext || (this.sheetView.getZoomLevel() & 0xc) != 0)){
                        if ((this.getStyleFlags() & 8) == 0) {
                            this.paintHandle(graphics, this.lastRect,mirrorX,rightToLeft);
                        }
                        // Paint mode is restored so the caller's later drawing uses normal mode.
                        graphics.setPaintMode();
                    }
                    return;
                }
                return;
            }
            return;
        }
    }

    public void updateBoundingBox() {
        if(this.rects == null || this.rects.length == 0) {
            return;
        }
        if(this.sheetView.needsFullRepaint()) {
            this.sheetView.repaint();
            return;
        }
        int minX = Integer.MAX_VALUE;
        int minY = Integer.MAX_VALUE;
        int maxX = -1;
        int maxY = -1;
        // The loop tests before decrementing, so it visits rects[length-1] down to rects[0], then
        // runs once more with index -1 for lastRect and stops. lastRect must be non-null once that
        // pass is reached.
        int index = this.rects.length;
        // walks the rects from last to first, then takes lastRect unless it is empty
        while (index-- >= 0) {
            Rectangle candidateRect;
            if(index < 0) {
                if(this.lastRect.width == 0 && this.lastRect.height == 0) {
                    break;
                }
                candidateRect = this.lastRect;
            }else {
                candidateRect = this.rects[index];
            }
            if(candidateRect == null) {
                continue;
            }
            if(minX > candidateRect.x) {
                minX = candidateRect.x;
            }
            if(minY > candidateRect.y){
                minY = candidateRect.y;
            }
            int rightEdge = candidateRect.x + candidateRect.width;
            if(maxX < rightEdge) {
                maxX = rightEdge;
            }
            int bottomEdge = candidateRect.y + candidateRect.height;
            if(maxY < bottomEdge) {
                maxY = bottomEdge;
            }
        }
        // minX is still Integer.MAX_VALUE only when every candidate was null or skipped, and then
        // nothing is repainted.
        if(minX != Integer.MAX_VALUE) {
            if(this.sheetView.isBusy()) {
                // While busy the area is widened by 12 pixels on every side. A rect at
                // (10,10,20,20) gives a repaint of (-2,-2,44,44).
                this.sheetView.repaintGridArea(this.sheetView.getGridIndex(), minX - 12, minY - 12, maxX - minX + 24, maxY - minY + 24, (byte) 3);
            }else {
                // Otherwise it is widened by 2 pixels left and top and 3 right and bottom. A rect
                // at (10,10,20,20) gives (8,8,25,25), covering x 8 to 33.
                this.sheetView.repaintGridArea(this.sheetView.getGridIndex(), minX - 2, minY - 2, maxX - minX + 5, maxY - minY + 5, (byte) 3);
            }
        }
    }

    private void paintMultiple(Graphics graphics, int mirrorX, boolean rightToLeft) {
        // Ranges are filled from the last one down to index 1, and range 0 is handled after them
        // so it is drawn on top. drawFirstRangeLast chooses whether range 0 gets a border or a
        // plain fill.
        this.fillBoundaryPath(graphics, mirrorX, rightToLeft);
        for (int index2 = this.rangeBounds.length - 1; index2 >= 1; index2--) {
            if (this.rangeBounds[index2] != null) {
                this.fillRegionBounds(this.rangeBounds[index2], graphics, mirrorX, rightToLeft);
            }
        }
        if ((this.rangeBounds.length > 0) && (this.rangeBounds[0] != null)) {
            if (this.drawFirstRangeLast) {
                this.drawSelectionBorder(graphics, this.rangeBounds[0], mirrorX, rightToLeft);
            } else {
                this.fillRegionBounds(this.rangeBounds[0], graphics, mirrorX, rightToLeft);
            }
        }
        Rectangle selectionRect = this.computeSelectionBounds();
        this.drawCursorRect(selectionRect,graphics,mirrorX,rightToLeft);
    }

    private void paintCellRange(Graphics graphics,CellRange rang,Rectangle rangeBound,int mirrorX,boolean rightToLeft){
        // While an edit is active on a sheet other than the edit target, nothing is drawn. The tip
        // is hidden and paint mode is restored.
        if (this.sheetView.getEditorContext().isActive() && this.sheetView.getEditingSheet() != null &&
                this.sheetView.getEditTarget().getSheetId() != this.sheetView.getEditingSheet().getSheetId()) {
            this.sheetView.hideTip();
            graphics.setPaintMode();
            return;
        }
        for (int n2 = this.rangeBounds.length - 1; n2 > 0; n2--) {
            if (this.rangeBounds[n2] != null) {
                this.fillRegionBounds(this.rangeBounds[n2], graphics, mirrorX, rightToLeft);
                this.fillRegionBounds(this.rangeBounds[n2], graphics, mirrorX, rightToLeft);
            }
        }
        boolean bl = this.sheetView.getEditTarget().hidesEdgeLines();
        Color color = this.eventHandler.useTheme2019 ? UIConstants.C2019_SELECTED:Color.black;
        graphics.setColor(color);
        // whole columns: all rows selected
        if (rang.getStartRow() == 0 && rang.getEndRow() == 1048575) {
            // A range with zero width or height is drawn as a single 2-pixel line. For zero width
            // the line spans the visible height plus 1 pixel at each end, from sizes[1]-1 to
            // sizes[3]+1.
            if (rangeBound.width == 0 || rangeBound.height == 0) {
                int n2;
                if (rangeBound.width == 0 && rangeBound.x >= this.sizes[0] && rangeBound.x <= this.sizes[2]) {
                    // In right-to-left mode an x position becomes mirrorX - x - 1 before drawing,
                    // or mirrorX - x - width + 1 for a span.
                    if (rightToLeft) {
                        graphics.fillRect(mirrorX - rangeBound.x - 1, this.sizes[1] - 1, 2, this.sizes[3] - this.sizes[1] + 2);
                    } else {
                        graphics.fillRect(rangeBound.x - 2, this.sizes[1] - 1, 2, this.sizes[3] - this.sizes[1] + 2);
                    }
                }
                if (rangeBound.height == 0) {
                    n2 = this.sizes[1] - 1;
                    if (rightToLeft) {
                        graphics.fillRect(mirrorX - rangeBound.x - 1, n2, rangeBound.width - 2, 2);
                    } else {
                        graphics.fillRect(rangeBound.x - 1, n2, rangeBound.width - 2, 2);
                    }
                }
            } else {
                int n2;
                if (rangeBound.x >= this.sizes[0] && rangeBound.x <= this.sizes[2]) {
                    if (rightToLeft) {
                        graphics.fillRect(mirrorX - rangeBound.x - 1, this.sizes[1] - 1, 2, this.sizes[3] - this.sizes[1] + 2);
                    } else {
                        graphics.fillRect(rangeBound.x - 2, this.sizes[1] - 1, 2, this.sizes[3] - this.sizes[1] + 2);
                    }
                }
                if (rangeBound.x + rangeBound.width >= this.sizes[0] && rangeBound.x + rangeBound.width <= this.sizes[2]) {
                    if (rightToLeft) {
                        graphics.fillRect(mirrorX - rangeBound.x - rangeBound.width, this.sizes[1] + 5, 2, this.sizes[3] - this.sizes[1]);
                    } else {
                        graphics.fillRect(rangeBound.x + rangeBound.width - 1, this.sizes[1] + 5, 2, this.sizes[3] - this.sizes[1]);
                    }
                }
                if (rangeBound.y + rangeBound.height >= this.sizes[3]) {
                    n2 = rangeBound.y + rangeBound.height - 2;
                    if (rightToLeft) {
                        graphics.fillRect(mirrorX - rangeBound.x - rangeBound.width + 2, n2, rangeBound.width - 2, 2);
                    } else {
                        graphics.fillRect(rangeBound.x + 1, n2, rangeBound.width - 2, 2);
                    }
                }
                if (rightToLeft) {
                    graphics.fillRect(mirrorX - rangeBound.x - rangeBound.width - 2, this.sizes[1] - 2, 5, 5);
                } else {
                    graphics.fillRect(rangeBound.x + rangeBound.width - 3, this.sizes[1] - 2, 5, 5);
                }
            }
        // whole rows: all columns selected
        } else if (rang.getStartColumn() == 0 && rang.getEndColumn() == 16383) {
            if (rangeBound.width == 0 || rangeBound.height == 0) {
                if (rangeBound.width == 0 && rangeBound.x >= this.sizes[0] && rangeBound.x <= this.sizes[2]) {
                    if (rightToLeft) {
                        graphics.fillRect(mirrorX - this.sizes[2], rangeBound.y - 2, this.sizes[2] - this.sizes[0] + 1, 2);
                    } else {
                        graphics.fillRect(this.sizes[0] + 1, rangeBound.y - 2, this.sizes[2] - this.sizes[0] + 1, 2);
                    }
                }
                if (rangeBound.height == 0 && rangeBound.y >= this.sizes[1] && rangeBound.y <= this.sizes[3]) {
                    if (rightToLeft) {
                        graphics.fillRect(mirrorX - this.sizes[2] - 1, rangeBound.y - 2, this.sizes[2] - this.sizes[0] + 1, 3);
                    } else {
                        graphics.fillRect(this.sizes[0] - 1, rangeBound.y - 2, this.sizes[2] - this.sizes[0] + 1, 3);
                    }
                }
            } else {
                int n2;
                if (rangeBound.y >= this.sizes[1] && rangeBound.y <= this.sizes[3]) {
                    if (rightToLeft) {
                        graphics.fillRect(mirrorX - this.sizes[2], rangeBound.y - 2, this.sizes[2] - this.sizes[0] + 1, 2);
                    } else {
                        graphics.fillRect(this.sizes[0] + 1, rangeBound.y - 2, this.sizes[2] - this.sizes[0] + 1, 2);
                    }
                }
                if (rangeBound.x + rangeBound.width >= this.sizes[2]) {
                    if (rightToLeft) {
                        graphics.fillRect(mirrorX - rangeBound.x - rangeBound.width - 2 + 1, rangeBound.y + 1, 3, rangeBound.height - 2);
                    } else {
                        graphics.fillRect(rangeBound.x + rangeBound.width - 2, rangeBound.y + 1, 3, rangeBound.height - 2);
                    }
                }
                if (rangeBound.y + rangeBound.height >= this.sizes[1] && rangeBound.y + rangeBound.height <= this.sizes[3]) {
                    n2 = rangeBound.y + rangeBound.height - 2;
                    if (rightToLeft) {
                        graphics.fillRect(mirrorX - this.sizes[2] - 4 - 2, n2, this.sizes[2] - this.sizes[0], 2);
                    } else {
                        graphics.fillRect(this.sizes[0] + 7, n2, this.sizes[2] - this.sizes[0], 2);
                    }
                }
                if (rightToLeft) {
                    graphics.fillRect(mirrorX - this.sizes[0] - 4, rangeBound.y + rangeBound.height - 3, 5, 5);
                } else {
                    graphics.fillRect(this.sizes[0] + 1, rangeBound.y + rangeBound.height - 3, 5, 5);
                }
            }
        } else {
            // Paint mode is set before fillBoundaryPath. The color is set again afterwards so the
            // frame does not depend on what that call leaves in the Graphics.
            graphics.setPaintMode();
            this.fillBoundaryPath(graphics, mirrorX, rightToLeft);
            graphics.setColor(color);
            // clip the range to the visible area, widened by 2 pixels on each side
            int n2 = rangeBound.x;
            int n3 = rangeBound.y;
            int n4 = rangeBound.x + rangeBound.width;
            int n5 = rangeBound.y + rangeBound.height;
            int n6 = this.sizes[0] - 2;
            int n7 = this.sizes[1] - 2;
            int n8 = this.sizes[2] + 2;
            int n9 = this.sizes[3] + 2;
            // Example: with sizes {0,0,100,100}, bounds (90,10,30,20) clip to x 90 to 102 and y 10
            // to 30. That gives n10 = 12 and n11 = 20.
            if (n2 < n6) {
                n2 = n6;
            }
            if (n3 < n7) {
                n3 = n7;
            }
            if (n4 > n8) {
                n4 = n8;
            }
            if (n5 > n9) {
                n5 = n9;
            }
            int n10 = n4 - n2;
            int n11 = n5 - n3;
            // A clipped width or height of zero or less draws at most a 2-pixel line and returns.
            // The full frame below is never attempted in that case.
            if (n10 <= 0 || n11 <= 0) {
                int n12;
                if (n10 == 0 && rangeBound.x >= this.sizes[0] && rangeBound.x <= this.sizes[2]) {
                    if (rightToLeft) {
                        graphics.fillRect(mirrorX - rangeBound.x - 2, n3 - 2, 2, n11 + 3);
                    } else {
                        graphics.fillRect(rangeBound.x - 2, n3 - 2, 2, n11 + 3);
                    }
                }
                if (n11 == 0 && rangeBound.y >= this.sizes[1] && rangeBound.y <= this.sizes[3]) {
                    n12 = rangeBound.y - 2;
                    if (rightToLeft) {
                        graphics.fillRect(mirrorX - n2 - 1, n12, n10 + 3, 2);
                    } else {
                        graphics.fillRect(n2 - 2, n12, n10 + 3, 2);
                    }
                }
                graphics.setPaintMode();
                return;
            }
            int n12;
            int n13;
            // Each edge is drawn only when it lies inside the visible area. It gets two dark lines
            // outside the cell and one white line just inside it, and the white line stops 2
            // pixels short of the far end.
            if (rangeBound.y >= this.sizes[1] && rangeBound.y <= this.sizes[3]) {
                n12 = rangeBound.y;
                n13 = n10;
                int n14 = n2;
                if (rightToLeft) {
                    n14 = mirrorX - n2 - n13 + 1;
                }
                graphics.setColor(color);
                graphics.drawLine(n14 - 2, n12 - 2, n14 + n13, n12 - 2);
                graphics.drawLine(n14 - 2, n12 - 1, n14 + n13, n12 - 1);
                graphics.setColor(Color.white);
                graphics.drawLine(n14, n12, n14 + n13 - 2, n12);
            }
            if (rangeBound.x >= this.sizes[0] && rangeBound.x <= this.sizes[2]) {
                n12 = n3;
                n13 = n11;
                if (rightToLeft) {
                    int n14 = mirrorX - rangeBound.x - 1;
                    graphics.setColor(color);
                    graphics.drawLine(n14 + 2, n12 - 2, n14 + 2, n12 + n13);
                    graphics.drawLine(n14 + 1, n12 - 2, n14 + 1, n12 + n13);
                    graphics.setColor(Color.white);
                    graphics.drawLine(n14, n12, n14, n12 + n13 - 2);
                } else {
                    int n14 = rangeBound.x;
                    graphics.setColor(color);
                    graphics.drawLine(n14 - 2, n12 - 2, n14 - 2, n12 + n13);
                    graphics.drawLine(n14 - 1, n12 - 2, n14 - 1, n12 + n13);
                    graphics.setColor(Color.white);
                    graphics.drawLine(n14, n12, n14, n12 + n13 - 2);
                }
            }
            n12 = rangeBound.x + rangeBound.width;
            n13 = rangeBound.y + rangeBound.height;
            int n14;
            if (n12 >= this.sizes[0] && n12 <= this.sizes[2]) {
                n14 = n3;
                int n15 = n11;
                if (rightToLeft == true) {
                    int n16 = mirrorX - rangeBound.x - rangeBound.width + 1;
                    graphics.setColor(color);
                    graphics.drawLine(n16 - 2, n14 - 2, n16 - 2, n14 + n15);
                    graphics.drawLine(n16 - 1, n14 - 2, n16 - 1, n14 + n15);
                    graphics.setColor(Color.white);
                    graphics.drawLine(n16, n14, n16, n14 + n15 - 2);
                } else {
                    int n16 = rangeBound.x + rangeBound.width - 2;
                    graphics.setColor(color);
                    graphics.drawLine(n16 + 2, n14 - 2, n16 + 2, n14 + n15);
                    graphics.drawLine(n16 + 1, n14 - 2, n16 + 1, n14 + n15);
                    graphics.setColor(Color.white);
                    graphics.drawLine(n16, n14, n16, n14 + n15 - 2);
                }
            }
            if (n13 >= this.sizes[1] && n13 <= this.sizes[3]) {
                n14 = rangeBound.y + rangeBound.height - 2;
                int n15 = n10;
                int n16 = n2;
                if (rightToLeft) {
                    n16 = mirrorX - n2 - n15 + 1;
                }
                graphics.setColor(color);
                graphics.drawLine(n16 - 2, n14 + 2, n16 + n15, n14 + 2);
                graphics.drawLine(n16 - 2, n14 + 1, n16 + n15, n14 + 1);
                graphics.setColor(Color.white);
                graphics.drawLine(n16, n14, n16 + n15 - 2, n14);
            }
            // fill handle at the bottom-right corner
            if (n13 >= this.sizes[1] && n13 <= this.sizes[3] && (n12 >= this.sizes[0] && n12 <= this.sizes[2])) {
                int n15;
                if (rightToLeft) {
                    graphics.setColor(color);
                    // n14 and n15 are assigned inside the call and then reused for the white
                    // outline.
                    graphics.fillRect(n14 = mirrorX - n12 - 2, n15 = n13 - 3, 5, 5);
                    graphics.setColor(Color.white);
                    graphics.drawLine(n14 + 5, n15 - 1, n14 + 5, n15 + 5 - 1);
                    graphics.drawLine(n14, n15 - 1, n14 + 5 - 1, n15 - 1);
                } else {
                    graphics.setColor(color);
                    graphics.fillRect(n14 = n12 - 3, n15 = n13 - 3, 5, 5);
                    graphics.setColor(Color.white);
                    graphics.drawLine(n14 - 1, n15 - 1, n14 - 1, n15 + 5 - 1);
                    graphics.drawLine(n14, n15 - 1, n14 + 5 - 1, n15 - 1);
                }
            }
            // When edge lines are not hidden and the range starts exactly at the top or left of
            // the visible area, an extra dark and white pair is drawn 1 to 2 pixels inside. The
            // outer lines there fall on the area's edge.
            if (!bl) {
                if (rangeBound.y == this.sizes[1]) {
                    n14 = rangeBound.y;
                    int n15 = n10;
                    int n16 = n2;
                    if (rightToLeft) {
                        n16 = mirrorX - n2 - n15 + 1;
                    }
                    graphics.setColor(color);
                    graphics.drawLine(n16, n14 + 1, n16 + n15 - 2, n14 + 1);
                    graphics.setColor(Color.white);
                    graphics.drawLine(n16, n14 + 2, n16 + n15 - 2, n14 + 2);
                }
                if (rangeBound.x == this.sizes[0]) {
                    n14 = n3;
                    int n15 = n11;
                    int n16 = rangeBound.x;
                    if (rightToLeft) {
                        n16 = mirrorX - rangeBound.x - 1;
                    }
                    graphics.setColor(color);
                    graphics.drawLine(n16 + 1, n14, n16 + 1, n14 + n15 - 2);
                    graphics.setColor(Color.white);
                    graphics.drawLine(n16 + 2, n14, n16 + 2, n14 + n15 - 2);
                }
            }
        }
    }

    private void paintSingleRange(Graphics graphics, int mirrorX, boolean rightToLeft) {
        graphics.setColor(this.eventHandler.useTheme2019 ? UIConstants.C2019_SELECTED:Color.black);
        int x = this.rangeBounds[0].x;
        if (rightToLeft) {
            x = mirrorX - x - this.rangeBounds[0].width + 1;
        }
        // The frame is four 3-pixel bars reaching 2 pixels outside the left and top and 1 pixel
        // outside the right and bottom. Bounds (10,10,20,20) give a top bar from x 8 to 30 and y 8
        // to 10, and a right bar from x 28 to 30.
        graphics.fillRect(x - 2, this.rangeBounds[0].y - 2, this.rangeBounds[0].width + 3, 3);
        graphics.fillRect(x - 2, this.rangeBounds[0].y + 1, 3, this.rangeBounds[0].height - 3);
        graphics.fillRect(x + this.rangeBounds[0].width - 2, this.rangeBounds[0].y + 1, 3, this.rangeBounds[0].height - 3);
        graphics.fillRect(x - 2, this.rangeBounds[0].y + this.rangeBounds[0].height - 2, this.rangeBounds[0].width + 3, 3);
        graphics.setPaintMode();
        // Any further ranges are filled from the last one down to index 1, after range 0's frame.
        for (int j = this.rangeBounds.length - 1; j > 0; --j) {
            if (this.rangeBounds[j] != null) {
                this.fillRegionBounds(this.rangeBounds[j],graphics,mirrorX,rightToLeft);
            }
        }
    }

}
