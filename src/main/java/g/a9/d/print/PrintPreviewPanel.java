/*
 * Paints a two-page print preview side by side from a PrintLayoutView. paint checks the page range
 * and then calls drawPage once per slot. drawPage fits each page to half the panel, positions it,
 * optionally rotates it, and hands it to drawPageContent to paint. setPageRange must be called
 * before the first paint because pageRange is read without a null check. When caching is enabled,
 * the pages of the last drawn range are kept and reused for as long as the range is unchanged.
 */
package g.a9.d.print;

import emo.ebeans.EPanel;

import emo.commonkit.font.FontCache;
import emo.commonkit.font.FontNames;
import emo.commonkit.font.PooledGraphics;
import emo.ebeans.UIConstants;

import app.text.layout3.Anchor;
import app.editor.layout.PrintLayoutView;

import app.geom.render.LayoutParams;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;

public class PrintPreviewPanel extends EPanel {
    private PrintLayoutView source;
    /**
     * Page indexes for the two slots: -1 leaves a slot empty, and -2 in both selects the error
     * message.
     */
    private int[] pageRange;
    /**
     * Index of the page cached for each slot, or -1 when the slot has none; compared against
     * pageRange to decide whether pages are reused.
     */
    private int[] cachedIndices;
    private Anchor[] cachedPages;
    private boolean cacheEnabled;
    private boolean reverseOrder;
    private float gap;
    private float[] pageSize;
    private boolean centered = true;
    private boolean rotateLandscape = true;

    public PrintPreviewPanel() {
        // With reverseOrder true, slot 0 is drawn first on the left and slot 1 on the right; when
        // false, the slots swap sides.
        this.reverseOrder = true;
        this.cachedIndices = new int[]{-1, -1};
        this.cachedPages = new Anchor[2];
    }

    @Override
    public void paint(Graphics g) {
        super.paint(g);
        int panelWidth = getWidth();
        int panelHeight = getHeight();
        // Both ends at -2 replace the preview with a fixed centered message.
        if (this.pageRange[0] == -2 && this.pageRange[1] == -2) {
            g.setColor(Color.BLACK);
            g.setFont(FontCache.getFamilyFont(UIConstants.FONT_NAME, 0, UIConstants.DPIAdjust(14)));
            g.drawString("打印范围或装订宽度设置错误，无法预览", (int) (panelWidth - UIConstants.DPIAdjust(245.0d)) / 2, (panelHeight - UIConstants.DPIAdjust(14)) / 2);
            return;
        }
        if (this.source != null) {
            PooledGraphics pooled = PooledGraphics.obtain((Graphics2D) g);
            pooled.setInUse(true);
            LayoutParams layoutParams = this.source.getParams();
            float scale = 0.3f;
            boolean needRedraw = true;
            // Pages are fetched again unless caching is on and both slot indexes match the cached
            // ones.
            if (this.cacheEnabled && this.pageRange[0] == this.cachedIndices[0] && this.pageRange[1] == this.cachedIndices[1]) {
                needRedraw = false;
            }
            // The slot drawn second always gets the right half, because drawPage gives offsetX
            // only to that slot.
            drawPage(pooled, layoutParams, this.reverseOrder ? 0 : 1, scale, panelWidth, panelHeight, needRedraw);
            drawPage(pooled, layoutParams, this.reverseOrder ? 1 : 0, scale, panelWidth, panelHeight, needRedraw);
            pooled.setInUse(false);
        }
    }

    public void drawPage(PooledGraphics pooled, LayoutParams layoutParams, int j, float scale, float panelWidth, float panelHeight, boolean needRedraw) {
        boolean rotated = false;
        double rotateAngle = 0.0d;
        int offsetX = 0;
        int offsetY = 0;
        float pageWidth = 0.0f;
        float pageHeight = 0.0f;
        // On redraw, a slot index of -1 gives no page; otherwise the page is fetched from source.
        // Without a redraw, the cached page is used.
        Anchor page = needRedraw ? this.pageRange[j] == -1 ? null : this.source.getItemAsPage(this.pageRange[j]) : this.cachedPages[j];
        if (page != null) {
            float pageWidth2 = page.getWidth();
            float pageHeight2 = page.getHeight();
            // Landscape pages have their width and height swapped so they are fitted as portrait
            // and later drawn rotated.
            if (this.rotateLandscape) {
                rotated = pageWidth2 > pageHeight2;
                if (rotated) {
                    pageWidth2 = page.getHeight();
                    pageHeight2 = page.getWidth();
                }
            }
            if (j == (this.reverseOrder ? 1 : 0)) {
                offsetX = (int) (panelWidth / 2.0d);
            }
            // two pages share the panel width side by side
            float scale3 = Math.min(panelWidth / 2.0f / pageWidth2, panelHeight / pageHeight2);
            if (this.pageSize != null) {
                // With pageSize[0] of 600 and a gap of 60, the scale shrinks by 0.9; the factor is
                // capped at 1.
                if (this.gap > 0.0f) {
                    scale3 *= Math.min((this.pageSize[0] - this.gap) / this.pageSize[0], 1.0f);
                }
                // Only the right page moves further right, by half the gap scaled to the panel.
                if (offsetX > 0) {
                    offsetX = (int) (offsetX + ((this.gap / 2.0f) * Math.min(panelWidth / this.pageSize[0], panelHeight / this.pageSize[1])));
                }
            }
            if (this.centered) {
                // Vertical centering: a 400-high panel and a page drawn 400 high give offsetY 0.
                offsetY = (int) ((panelHeight - (pageHeight2 * scale3)) / 2.0d);
            }
            // Under the -90 degree rotation the axes swap, so exchanging and negating the offsets
            // keeps the page in the same screen slot. The earlier translate by the scaled height
            // brings the rotated page back into view.
            if (this.rotateLandscape && rotated) {
                rotateAngle = -1.5707963267948966d;
                int previousX = offsetX;
                offsetX = -offsetY;
                offsetY = previousX;
                pooled.translate(0.0d, pageHeight2 * scale3);
                pooled.rotate(rotateAngle);
            }
            pooled.translate(offsetX, offsetY);
            drawPageContent(pooled, layoutParams, scale3, page, j, needRedraw);
            // The translation and rotation are undone in reverse order so the next slot starts
            // from the unchanged transform.
            pooled.translate(-offsetX, -offsetY);
            if (this.rotateLandscape && rotated) {
                pooled.rotate(-rotateAngle);
                pooled.translate(0.0d, -pageHeight2 * scale3);
            }
        }
        // Clears a slot's cache when a redraw finds no page, so a stale page is not reused later.
        if (page == null && needRedraw) {
            this.cachedIndices[j] = -1;
            this.cachedPages[j] = null;
            return;
        }
        return;
    }

    private void drawPageContent(PooledGraphics pooled, LayoutParams layoutParams, float scale, Anchor page, int j, boolean needRedraw) {
        // The page is placed at the origin so the translation applied in drawPage alone decides
        // where it appears.
        page.setX(0.0f);
        page.setY(0.0f);
        page.paintPage(pooled, layoutParams, 0.0f, 0.0f, scale, false);
        // Pages are cached only when freshly fetched and caching is on, keyed by the page's own
        // index.
        if (this.cacheEnabled && needRedraw) {
            this.cachedIndices[j] = page.getIndex();
            this.cachedPages[j] = page;
        }
    }

    public void setSource(PrintLayoutView layout) {
        this.source = layout;
    }

    public void setPageRange(int startPage, int endPage) {
        this.pageRange = new int[]{startPage, endPage};
    }

    public void setCacheEnabled(boolean cacheEnabled) {
        this.cacheEnabled = cacheEnabled;
    }

    public void setReverseOrder(boolean reverseOrder) {
        this.reverseOrder = reverseOrder;
    }

    public void setGap(float gap) {
        this.gap = gap;
    }

    /**
     * Element 0 is the width and element 1 the height; both are used only for gap scaling.
     */
    public void setPageSize(float[] pageSize) {
        this.pageSize = pageSize;
    }

    public void setCentered(boolean centered) {
        this.centered = centered;
    }

    public void setRotateLandscape(boolean rotateLandscape) {
        this.rotateLandscape = rotateLandscape;
    }

    /**
     * After this call pageRange is null, so setPageRange must be called again before the next
     * paint.
     */
    @Override
    public void clearReference() {
        super.clearReference();
        this.source = null;
        this.pageRange = null;
        this.cachedIndices = null;
        if (this.cachedPages != null) {
            this.cachedPages = null;
        }
        if (this.pageSize != null) {
            this.pageSize = null;
        }
    }
}
