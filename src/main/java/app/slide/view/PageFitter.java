/*
 * Computes where a page sits inside a view and at what zoom. Callers set the page size, aspect
 * ratio and view size, and the setters that change the layout call layoutPage. In auto-fit mode
 * layoutPage fits a rectangle of the current aspect into the view and derives the zoom from it. In
 * every mode it then sizes the page as zoom times pageSize and centres it. Setting an explicit
 * zoom turns auto-fit off, and computeZoom and computeBounds repeat the fit calculation without
 * moving pageBounds.
 */
package app.slide.view;

import app.imagecache.DocumentModel;
import game.commonkit.Binder;
import emo.file.print.PrintState;
import emo.system.AppContext2;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;

public final class PageFitter {
    /**
     * Gap between the view edge and the fitted page: 15 by default, 0 for a compact context or
     * after setMarginFlag(true).
     */
    private int margin = 15;
    private double zoom;
    private int viewWidth;
    private int viewHeight;
    private Rectangle pageBounds;
    private boolean autoFit;
    private boolean vertical;
    private boolean noMargin;
    /**
     * Page height divided by page width, used by every fit; 0.75 until setAspect or scale changes
     * it.
     */
    private double aspect;
    private Point location;
    Dimension pageSize;
    private DocumentModel slideshow;
    /**
     * Holds the last rectangle computed by computeBounds, reused on each call.
     */
    private Rectangle scratchBounds;
    /**
     * Zoom belonging to scratchBounds; zero means no cached value, and layoutPage resets it to
     * zero.
     */
    private double cachedZoom;

    public PageFitter() {
        this.pageBounds = new Rectangle();
        this.autoFit = true;
        this.aspect = 0.75;
        this.location = new Point();
        this.pageSize = new Dimension(0, 0);
        this.scratchBounds = new Rectangle();
        this.cachedZoom = 0.0;
        this.zoom = 0.33;
    }

    public PageFitter(AppContext2 ctx) {
        this();
        if (ctx.isCompact()) {
            this.margin = 0;
        }
    }

    /**
     * A non-positive input falls back to 1.0. A relayout happens only when the value differs or
     * auto-fit was on. The comparison uses the value before Binder.round.
     */
    public void setZoom(double zoom) {
        boolean changed = false;
        if (zoom <= 0.0) {
            zoom = 1.0;
        }
        if (this.zoom != zoom || this.isAutoFit()) {
            changed = true;
        }
        this.zoom = Binder.round(zoom, 2.0);
        // When auto-fit was on, this call already runs layoutPage with the new zoom, so the call
        // below runs it a second time.
        this.setAutoFit(false);
        if (changed) {
            this.layoutPage();
        }
    }

    /**
     * Unlike setZoom, this leaves auto-fit unchanged and always relays out; with auto-fit on,
     * layoutPage replaces this zoom with the fitted one.
     */
    void applyZoom(double zoom) {
        this.zoom = Binder.round(zoom, 2.0);
        this.layoutPage();
    }

    /**
     * A non-positive stored zoom is repaired to 0.1 before it is returned.
     */
    public double getZoom() {
        if (this.zoom <= 0.0) {
            this.zoom = 0.1;
        }
        return this.zoom;
    }

    /**
     * True in landscape when the page at full view width minus 20 would be shorter than the view
     * height minus 20, so it must fit to width. Example: view 800x700, aspect 0.75: 780*0.75=585 <
     * 680 gives width fit. Vertical mode always returns false, so it always takes the height-fit
     * branch.
     */
    private boolean isOverflowing() {
        if (this.vertical) {
            return false;
        }
        if ((int)((double)(this.viewWidth - 20) * this.aspect) < this.viewHeight - 20) {
            return true;
        }
        return false;
    }

    /**
     * Relayout uses the page size and aspect already stored, so those should be set first.
     */
    public void setViewSize(int width, int height) {
        this.viewWidth = width;
        this.viewHeight = height;
        this.layoutPage();
    }

    public void setViewSizeAndVertical(int w, int h, boolean vertical) {
        this.viewWidth = w;
        this.viewHeight = h;
        this.vertical = vertical;
        this.layoutPage();
    }

    /**
     * Runs in two stages: the auto-fit stage fixes the zoom, and the final stage always replaces
     * pageBounds with the zoomed, centred page.
     */
    private void layoutPage() {
        int margin = this.margin;
        if (this.noMargin) {
            margin = 0;
        }
        if (this.isAutoFit()) {
            // Width fit: the page spans the view width minus both margins and is centred
            // vertically. Example: view 800x700, margin 15: width 770, height (int)577.5=577,
            // y=(700-577.5)/2=61.
            if (this.isOverflowing()) {
                if (!this.vertical) {
                    this.pageBounds.setBounds(margin, (int)((double)(this.viewHeight - (this.viewWidth - 2 * margin) * this.aspect) / 2.0), this.viewWidth - 2 * margin, (int)((double)(this.viewWidth - 2 * margin) * this.aspect));
                } else {
                    this.pageBounds.setBounds(margin, (int)((double)(this.viewHeight - (this.viewWidth - 2 * margin) * this.aspect) / 2.0), (int)((double)(this.viewWidth - 2 * margin) * this.aspect), this.viewWidth - 2 * margin);
                }
            } else if (!this.vertical) {
                // Height fit in landscape: height is the view height minus the margins, width is
                // that divided by aspect, centred horizontally. Example: view 1000x600, margin 15:
                // height 570, width 760, x=120.
                this.pageBounds.setFrame((int)((double)(this.viewWidth - (double)(this.viewHeight - 2 * margin) / this.aspect) / 2.0), margin, (int)((double)(this.viewHeight - 2 * margin) / this.aspect), this.viewHeight - 2 * margin);
            } else {
                // Vertical turns the page, so the width becomes the fitted height times aspect:
                // 570*0.75 gives 427.
                this.pageBounds.setBounds((int)((double)(this.viewWidth - (this.viewHeight - 2 * margin) * this.aspect) / 2.0), margin, (int)((double)(this.viewHeight - 2 * margin) * this.aspect), this.viewHeight - 2 * margin);
            }
            // Zoom is the fitted width over the page width; in vertical mode the fitted height
            // plays that role. Example: 760 over a page width of 960 gives about 0.79 before
            // Binder.round.
            if (!this.vertical) {
                this.zoom = (double)this.pageBounds.width / (double)this.pageSize.width;
            } else {
                this.zoom = (double)this.pageBounds.height / (double)this.pageSize.width;
            }
            this.zoom = Binder.round(this.zoom, 2.0);
            if (this.slideshow != null) {
                SlideEditorPanel editor = this.slideshow.getViewport();
                // The zoom label is updated only for this view kind, outside the listed modes,
                // outside printing and not in no-margin mode. Clamping to 0.1..2.0 here also
                // changes the zoom used for the final bounds.
                if (editor.getApp().getViewKind() == 2 && editor != null && editor.getCurrentMode() != 4 && editor.getCurrentMode() != 1 && editor.getCurrentMode() != 0 && editor.getCurrentMode() != 6 && editor.getCurrentMode() != 3 && !PrintState.active && !this.noMargin) {
                    if (this.zoom <= 0.0) {
                        this.zoom = 0.1;
                    } else if (this.zoom > 2.0) {
                        this.zoom = 2.0;
                    }
                    // Truncates to a whole percent, so 0.79 becomes "79%".
                    String zoomString = new StringBuilder(String.valueOf((int)(this.zoom * 100.0))).append("%").toString();
                    editor.getApp().getActionManager().setLabel(294, zoomString);
                }
            }
        }
        // Vertical swaps the page dimensions. Example: zoom 0.79 on a 960x720 page gives
        // 758.4x568.8, centred in a 1000x600 view at (120.8, 15.6), stored as (120, 15, 758, 568).
        double w = this.zoom * (double)this.pageSize.width;
        double h = this.zoom * (double)this.pageSize.height;
        if (this.vertical) {
            w = this.zoom * (double)this.pageSize.height;
            h = this.zoom * (double)this.pageSize.width;
        }
        double x = ((double)this.viewWidth - w) / 2.0;
        double y = ((double)this.viewHeight - h) / 2.0;
        // A page at least as wide or as tall as the view would get a zero or negative offset, so
        // it starts at the margin field instead, which is used even when noMargin is set.
        if (x <= 0.0) {
            x = this.margin;
        }
        if (y <= 0.0) {
            y = this.margin;
        }
        this.pageBounds.setBounds((int)x, (int)y, (int)w, (int)h);
        // Invalidates the computeBounds cache after every layout.
        this.cachedZoom = 0.0;
    }

    public Rectangle getBounds() {
        return this.pageBounds;
    }

    /**
     * Relays out only on an actual change; turning auto-fit on recomputes the zoom from the view.
     */
    public void setAutoFit(boolean autoFit) {
        if (this.autoFit != autoFit) {
            this.autoFit = autoFit;
            this.layoutPage();
        }
    }

    public boolean isAutoFit() {
        return this.autoFit;
    }

    public int getViewWidth() {
        return this.viewWidth;
    }

    public int getViewHeight() {
        return this.viewHeight;
    }

    public void setNoMargin(boolean nomargin) {
        if (this.noMargin != nomargin) {
            this.noMargin = nomargin;
            this.layoutPage();
        }
    }

    /**
     * Non-positive values are ignored. There is no relayout, so the new ratio takes effect at the
     * next layoutPage.
     */
    public void setAspect(double aspect) {
        if (aspect > 0.0) {
            this.aspect = aspect;
        }
    }

    /**
     * Changes the orientation without a relayout, unlike setViewSizeAndVertical.
     */
    void setVerticalFlag(boolean vertical) {
        this.vertical = vertical;
    }

    public boolean isVertical() {
        return this.vertical;
    }

    /**
     * Returns the same Point object every time, so a caller that keeps it sees it change on the
     * next call.
     */
    public Point getLocation() {
        this.location.setLocation(this.pageBounds.x, this.pageBounds.y);
        return this.location;
    }

    /**
     * Copies the size into the existing Dimension; null is ignored and there is no relayout.
     */
    public void setPageSize(Dimension size) {
        if (size != null) {
            this.pageSize.setSize(size.width, size.height);
        }
    }

    /**
     * Runs the auto-fit calculation for the given size and orientation in a local rectangle and
     * returns the zoom without changing any field. The choice between width fit and height fit
     * still comes from isOverflowing, which reads the stored view size and orientation.
     */
    public double computeZoom(boolean vertical, int width, int height, boolean noMargin) {
        double pz = 1.0;
        Rectangle bounds = new Rectangle();
        int margin = this.margin;
        if (noMargin) {
            margin = 0;
        }
        if (this.isOverflowing()) {
            if (!vertical) {
                bounds.setBounds(margin, (int)((double)(height - (width - 2 * margin) * this.aspect) / 2.0), width - 2 * margin, (int)((double)(width - 2 * margin) * this.aspect));
            } else {
                bounds.setBounds(margin, (int)((double)(height - (width - 2 * margin) * this.aspect) / 2.0), (int)((double)(width - 2 * margin) * this.aspect), width - 2 * margin);
            }
        } else if (!vertical) {
            bounds.setFrame((int)((double)(width - (double)(height - 2 * margin) / this.aspect) / 2.0), margin, (int)((double)(height - 2 * margin) / this.aspect), height - 2 * margin);
        } else {
            bounds.setBounds((int)((double)(width - (height - 2 * margin) * this.aspect) / 2.0), margin, (int)((double)(height - 2 * margin) * this.aspect), height - 2 * margin);
        }
        pz = !vertical ? (double)bounds.width / (double)this.pageSize.width : (double)bounds.height / (double)this.pageSize.width;
        pz = Binder.round(pz, 2.0);
        return pz;
    }

    /**
     * Scales the view, page position, page size and bounds by separate factors, then derives the
     * aspect from the scaled page. Example: 960x720 scaled by 0.5 and 1.0 gives 480x720, aspect
     * 1.5. There is no relayout.
     */
    public void scale(float sx, float sy) {
        this.viewWidth = (int)((float)this.viewWidth * sx);
        this.viewHeight = (int)((float)this.viewHeight * sy);
        this.pageBounds.x = (int)((float)this.pageBounds.x * sx);
        this.pageBounds.y = (int)((float)this.pageBounds.y * sy);
        this.pageSize.setSize((float)this.pageSize.width * sx, (float)this.pageSize.height * sy);
        this.aspect = (double)this.pageSize.height / (double)this.pageSize.width;
        this.pageBounds.setSize((int)(this.pageBounds.getWidth() * sx), (int)(this.pageBounds.getHeight() * sy));
    }

    public void setSlideshow(DocumentModel slideshow) {
        this.slideshow = slideshow;
    }

    public DocumentModel getSlideshow() {
        return this.slideshow;
    }

    /**
     * Returns the auto-fit rectangle for the current state without changing pageBounds or zoom,
     * and caches it with its zoom until the next layoutPage. Unlike layoutPage, it does not apply
     * Binder.round to the zoom.
     */
    public Rectangle computeBounds() {
        if (this.cachedZoom != 0.0) {
            return this.scratchBounds;
        }
        int margin = this.margin;
        this.scratchBounds.setBounds(this.pageBounds.x, this.pageBounds.y, this.pageBounds.width, this.pageBounds.height);
        if (this.noMargin) {
            margin = 0;
        }
        if (this.isOverflowing()) {
            if (!this.vertical) {
                this.scratchBounds.setBounds(margin, (int)((double)(this.viewHeight - (this.viewWidth - 2 * margin) * this.aspect) / 2.0), this.viewWidth - 2 * margin, (int)((double)(this.viewWidth - 2 * margin) * this.aspect));
            } else {
                this.scratchBounds.setBounds(margin, (int)((double)(this.viewHeight - (this.viewWidth - 2 * margin) * this.aspect) / 2.0), (int)((double)(this.viewWidth - 2 * margin) * this.aspect), this.viewWidth - 2 * margin);
            }
        } else if (!this.vertical) {
            this.scratchBounds.setFrame((int)((double)(this.viewWidth - (double)(this.viewHeight - 2 * margin) / this.aspect) / 2.0), margin, (int)((double)(this.viewHeight - 2 * margin) / this.aspect), this.viewHeight - 2 * margin);
        } else {
            this.scratchBounds.setBounds((int)((double)(this.viewWidth - (this.viewHeight - 2 * margin) * this.aspect) / 2.0), margin, (int)((double)(this.viewHeight - 2 * margin) * this.aspect), this.viewHeight - 2 * margin);
        }
        if (!this.vertical) {
            this.cachedZoom = (double)this.scratchBounds.width / (double)this.pageSize.width;
        } else {
            this.cachedZoom = (double)this.scratchBounds.height / (double)this.pageSize.width;
        }
        return this.scratchBounds;
    }

    /**
     * Prefers the zoom cached by computeBounds and falls back to the layout zoom.
     */
    public double currentZoom() {
        return this.cachedZoom == 0.0 ? this.zoom : this.cachedZoom;
    }

    /**
     * Changes the margin without a relayout; false restores 15 even when the compact constructor
     * had set 0.
     */
    public void setMarginFlag(boolean start) {
        if (start) {
            this.margin = 0;
        } else {
            this.margin = 15;
        }
    }
}
