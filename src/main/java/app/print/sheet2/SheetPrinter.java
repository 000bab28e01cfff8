/*
 * Prints the slides of a presentation document page by page, honoring copies, collation, duplex
 * and several layouts. printWithSettings stores the print controller and settings; preparePage
 * then sizes the paper and its imageable area. Each print call maps a physical page index to a
 * logical position in the controller's page index array, then paints a full slide, a handout grid,
 * a shape-collection page or a thumbnail-view page. paintPage draws straight at printer
 * resolution, while paintPageCached renders each slide into a BufferedImage kept in the shared
 * ImageCache under a hashed key. refreshState reloads the mode, layout and selection on every
 * call, and lastPageIndex, sameIndexCount and completedPages carry state from one page to the
 * next.
 */
package app.print.sheet2;

import ext.print.graphics.device.NativeGraphics;

import game.commonkit.CellAttributes3;
import game.commonkit.DlgUtility;
import game.commonkit.ObjectRenderUtil;
import emo.commonkit.font.PooledGraphics;
import emo.dialog.texture.GradientFillPaint;
import emo.ebeans.UIConstants;
import emo.enative.ENativeMethods;
import emo.file.print.EPaper;
import emo.file.print.PrintProgress;
import emo.file.print.PageSetup;
import emo.file.print.LineChain;
import emo.file.print.PrintConstants2;
import emo.file.print.PrintController;
import emo.file.print.PrintLayoutConstants;
import emo.file.print.PrintSettings;
import emo.interfaces.graphics.ISolidObject;
import emo.system.CallbackHandler;

import app.text.run.CellBounds;
import app.doc.util.EditorHelper;
import app.doc.util.TextEditor;
import app.editor.input.TextContent;
import app.export.ExportManager;
import app.common.FrameEdge;
import app.shape.draw.ShapeUtil;
import app.imagecache.DocumentModel;
import app.imagecache.ImageCache;
import app.imagecache.SlideUtils;
import app.slide.model.layout.AttrOps;
import app.slide.model.layout.ContentSource;
import app.slide.model.layout.IUniqueObject;
import app.slide.layout.ShapeCollection;
import app.slide.view.PageRenderer;
import app.slide.view.SlideEditorPanel;
import app.slide.view.SlideView2;
import app.slide.view.ThumbnailPageView;
import app.view.layout.ContentEditor;
import app.view.layout.DrawObject;
import app.view.layout.PrintHandler;
import app.view.layout.SheetContext;
import app.view.model.data.DocumentData;
import app.geom.render.LayoutNode;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.TexturePaint;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;

import sun.print.PeekGraphics;

/**
 * 幻灯片打印引擎，负责根据打印设置将演示内容渲染到打印页面。
 */
public class SheetPrinter implements PrintLayoutConstants, PrintHandler {

    /**
     * Panel whose AWT tree lock is held while a page is painted; set by the constructor and
     * cleared by release.
     */
    SlideEditorPanel host;
    /**
     * Document whose slides, orientation, sizes and environment are read throughout; cleared by
     * release.
     */
    DocumentModel document;
    /** 每页打印的幻灯片数 */
    private int pagesPerRow = 2;
    /** 打印内容类型（来自打印设置） */
    private int displayMode = -1;
    /** 打印范围对应的页码索引数组 */
    private int[] pageIndexes;
    /** 相同页码连续打印次数计数器 */
    private int sameIndexCount;
    /** 打印到最后一页的次数 */
    private int completedPages;
    /** 上一次绘制的页码 */
    private int lastPageIndex = 1;
    /** 打印页面容量类型（决定每页几张幻灯片） */
    private int layoutType = -1;
    /** 打印任务数据（页码范围等） */
    private PrintController printData;
    /** 打印设置（页面布局、份数、质量等） */
    private PrintSettings printSetup;
    /** 分页视图模型 */
    private ThumbnailPageView pageModel;
    /** 渲染后的幻灯片位图 */
    private BufferedImage pageImage;
    /** 当前正在打印的逻辑页码 */
    private int currentPage;
    /** 上一次经 printPage 路径请求的页码 */
    private int lastRequestedPage = -1;
    /** 缓存是否启用 */
    private boolean cacheEnabled = true;
    /** 是否使用缓存渲染 */
    private boolean useCachedRender = false;
    /** 缓存键值 */
    private int cacheKey = -1;

    /**
     * When the host's view state mode is 2 and a picture export is running, this uses the shared
     * editor panel and document held by FrameEdge and ignores the host passed in.
     */
    public SheetPrinter(SlideEditorPanel host) {
        if (host.getApp().getViewState().mode == 2 && ShapeUtil.inPictureExport) {
            this.host = (SlideEditorPanel)FrameEdge.editorPanel;
            this.document = (DocumentModel)FrameEdge.document;
        } else {
            this.host = host;
            this.document = host.getDocument();
        }
    }

    /**
     * Casts the handler to SlideEditorPanel, so a handler of any other type fails with
     * ClassCastException before the main constructor runs.
     */
    public SheetPrinter(CallbackHandler callbackHandler) {
        this((SlideEditorPanel)callbackHandler);
    }

    /**
     * Must run before print, printPage or preparePage, because all of them dereference printData
     * and printSetup without a null check.
     */
    @Override
    public void printWithSettings(PrintController printController, PrintSettings printSettings) {
        // The static suspend flag is true only while the document is being synced and is cleared
        // right after, so other code sees it set only during this call.
        ShapeUtil.suspendFlag = true;
        SlideUtils.syncDocument(this.document);
        ShapeUtil.suspendFlag = false;
        this.printData = printController;
        this.printSetup = printSettings;
    }

    /**
     * Returns 0 when a page was produced and 1 when no page remains, the same codes
     * java.awt.print.Printable uses. On OS code 1 with a real printer graphics it hands off to
     * printPage; otherwise it maps the index and paints here.
     */
    @Override
    public int print(Graphics graphics, PageFormat pageFormat, int pageIndex) throws PrinterException {
        // A repeated request for the same page index returns 0 without drawing again. For example,
        // calls with 0, 0, 1 draw page 0 once, skip the second call, then draw page 1.
        if (UIConstants.OS == 1 && !(graphics instanceof PeekGraphics)) {
            if (this.lastRequestedPage != pageIndex) {
                this.lastRequestedPage = pageIndex;
            } else {
                return 0;
            }
            return this.printPage(graphics, pageFormat, pageIndex);
        }
        // While the controller reports isPrinting, every request is answered with 1, meaning no
        // page.
        if (this.printData.isPrinting()) {
            return 1;
        }
        // For the sun.print PeekGraphics pass, any OS code other than 0 returns 0 at once without
        // drawing. On OS 0 the controller's settings are first applied to its printer job, and
        // painting then goes ahead as normal.
        if (graphics instanceof PeekGraphics) {
            if (UIConstants.OS != 0) {
                return 0;
            }
            PrinterJob printerJob = this.printData.getPrintJob();
            this.printData.applySettings(printerJob);
        }
        this.document.getEnvironment().trace(20, "suyuan", "initPage", new Object[]{0});
        // The incoming transform is saved so that both exits can restore it after the translate
        // and scale calls made while painting.
        AffineTransform affineTransform = ((Graphics2D)graphics).getTransform();
        // totalPages and logicalIndex start as a one-to-one map of the index array and are widened
        // for copies only when the condition below holds.
        int indexCount = this.printData.getPageIndexes().length;
        int totalPages = indexCount;
        int logicalIndex = pageIndex;
        int copies = this.printSetup.getCopyCount();
        // Duplex codes 2 and 3 count as double-sided; padding is needed only when double-sided
        // printing is combined with more than one copy.
        boolean isDoubleSided = this.printSetup.getDuplex() == 2 || this.printSetup.getDuplex() == 3;
        boolean duplexCopies = isDoubleSided && copies > 1;
        boolean padOdd = false;
        if (duplexCopies && indexCount % 2 == 1) {
            padOdd = true;
        }
        // Java precedence reads this as (collated and not image-enhance) or not smoothing, so a
        // false smoothing setting alone is enough to expand pages for copies.
        if (this.printSetup.isCollated() && !this.printSetup.getImageEnhance() || !this.printSetup.getSmoothing()) {
            if (padOdd) {
                // 页数为奇数时补一个空白页（-1）
                ++indexCount;
                // The padded array is written back into the controller, so the next call sees an
                // even length and does not pad again. For example, indexes [3,5,7] become
                // [3,5,7,-1].
                int[] oldIndexes = this.printData.getPageIndexes();
                int[] newIndexes = new int[oldIndexes.length + 1];
                for (int i = 0; i < oldIndexes.length; ++i) {
                    newIndexes[i] = oldIndexes[i];
                }
                newIndexes[oldIndexes.length] = -1;
                this.printData.setPageIndexes(newIndexes);
            }
            // Worked case: 3 indexes, 2 copies, duplex 2. Padding makes 4 entries, so totalPages
            // is 8.
            totalPages = indexCount * copies;
            // Collated: pages 0 to 7 map to positions 0,1,2,3,0,1,2,3, so each full set prints in
            // turn.
            if (this.printSetup.isCollated()) {
                logicalIndex = pageIndex % indexCount;
            } else if (duplexCopies) {
                // Uncollated duplex keeps front and back together per copy. With 4 entries and 2
                // copies, pages 0 to 7 map to 0,1,0,1,2,3,2,3.
                logicalIndex = pageIndex % 2 + pageIndex / (copies * 2) * 2;
            } else {
                // Uncollated simplex repeats each position copies times in a row. With 2 copies,
                // pages 0 to 5 map to 0,0,1,1,2,2.
                logicalIndex = pageIndex / copies;
            }
        }
        // Reloads the mode, layout type and selection on every page, so the reset loops below
        // always see current settings.
        this.refreshState();
        // Past the last page, the slides at the previous position are reset once for each counted
        // completion before returning 1. Positions outside 1 to slide count are skipped, so the -1
        // pad entry is never reset.
        if (pageIndex >= totalPages) {
            for (int i = 0; i < this.completedPages; ++i) {
                if (this.displayMode == 1) {
                    for (int j = 0; j < this.pagesPerRow; ++j) {
                        // In handout mode this returns 1 at once, skipping the transform restore,
                        // as soon as a slot position passes the length of the selection array.
                        if ((pageIndex - 1) % indexCount * this.pagesPerRow + j + 1 <= this.pageIndexes.length) continue;
                        return 1;
                    }
                    continue;
                }
                if (this.displayMode == 3) continue;
                // The device option decides which array holds slide numbers: the selection from
                // refreshState when false, the controller's page indexes when true.
                if (!this.printSetup.getDeviceOptionS(this.document.getEnvironment())) {
                    if (this.pageIndexes[(pageIndex - 1) % indexCount] > this.document.getSlideCount() || this.pageIndexes[(pageIndex - 1) % indexCount] < 1) continue;
                    this.document.getSlide(this.pageIndexes[(pageIndex - 1) % indexCount]).reset();
                    this.document.getSlide(this.pageIndexes[(pageIndex - 1) % indexCount]).getLayout().reset();
                    continue;
                }
                if (this.printData.getPageIndexes()[(pageIndex - 1) % indexCount] > this.document.getSlideCount() || this.printData.getPageIndexes()[(pageIndex - 1) % indexCount] < 1) continue;
                this.document.getSlide(this.printData.getPageIndexes()[(pageIndex - 1) % indexCount]).reset();
                this.document.getSlide(this.printData.getPageIndexes()[(pageIndex - 1) % indexCount]).getLayout().reset();
            }
            ((Graphics2D)graphics).setTransform(affineTransform);
            return 1;
        }
        // Before a new page is painted, the slides of the previous logical position are reset,
        // repeated sameIndexCount times, the number of consecutive paints of the last page number.
        if (logicalIndex - 1 >= 0) {
            for (int i = 0; i < this.sameIndexCount; ++i) {
                if (this.displayMode == 1) {
                    for (int j = 0; j < this.pagesPerRow; ++j) {
                        // This check compares the slot position with the slide count, not with the
                        // length of the selection array that is then indexed.
                        if ((logicalIndex - 1) * this.pagesPerRow + j + 1 > this.document.getSlideCount() || (logicalIndex - 1) * this.pagesPerRow + j + 1 < 1) continue;
                        this.document.getSlide(this.pageIndexes[(logicalIndex - 1) * this.pagesPerRow + j + 1]).reset();
                    }
                    continue;
                }
                if (this.displayMode == 3) continue;
                if (!this.printSetup.getDeviceOptionS(this.document.getEnvironment())) {
                    if (this.pageIndexes[logicalIndex - 1] > this.document.getSlideCount() || this.pageIndexes[logicalIndex - 1] < 1) continue;
                    this.document.getSlide(this.pageIndexes[logicalIndex - 1]).reset();
                    continue;
                }
                if (this.printData.getPageIndexes()[logicalIndex - 1] > this.document.getSlideCount() || this.printData.getPageIndexes()[logicalIndex - 1] < 1) continue;
                this.document.getSlide(this.printData.getPageIndexes()[logicalIndex - 1]).reset();
            }
        }
        // Drawing is moved to the imageable origin and clipped to the imageable size; the paint
        // methods read this clip back as their page rectangle.
        int imageableWidth = (int)pageFormat.getImageableWidth();
        int imageableHeight = (int)pageFormat.getImageableHeight();
        graphics.translate((int)pageFormat.getImageableX(), (int)pageFormat.getImageableY());
        graphics.setClip(0, 0, imageableWidth, imageableHeight);
        // The host's AWT tree lock is held for the whole paint, so the component tree cannot
        // change while slides are being laid out.
        Object treeLock = this.host.getTreeLock();
        synchronized (treeLock) {
            // A -1 pad entry paints nothing, but the method still returns 0, so a blank back side
            // is sent to the printer.
            if (this.printData.getPageIndexes()[logicalIndex] != -1) {
                if (this.useCachedRender) {
                    this.paintPageCached(graphics, this.printData.getPageIndexes()[logicalIndex]);
                } else {
                    this.paintPage(graphics, this.printData.getPageIndexes()[logicalIndex]);
                }
            }
        }
        // The progress dialog receives the document page number, not the physical index, and only
        // for non-blank pages.
        PrintProgress progressDialog = this.printData.getProgressDialog();
        if (progressDialog != null && this.printData.getPageIndexes()[logicalIndex] != -1) {
            progressDialog.setPage(this.printData.getPageIndexes()[logicalIndex]);
        }
        ((Graphics2D)graphics).setTransform(affineTransform);
        this.document.getEnvironment().trace(20, "suyuan", "releaseWMEnd", new Object[]{0});
        return 0;
    }

    /**
     * Repeats the page mapping of print, but draws into a graphics from ExportManager sized to the
     * full page, and always takes the uncached paintPage path.
     */
    public int printPage(Graphics graphics, PageFormat pageFormat, int pageIndex) throws PrinterException {
        if (this.printData.isPrinting()) {
            return 1;
        }
        this.document.getEnvironment().trace(20, "suyuan", "initPage", new Object[]{0});
        int indexCount = this.printData.getPageIndexes().length;
        int totalPages = indexCount;
        int logicalIndex = pageIndex;
        int copies = this.printSetup.getCopyCount();
        boolean isDoubleSided = this.printSetup.getDuplex() == 2 || this.printSetup.getDuplex() == 3;
        boolean duplexCopies = isDoubleSided && copies > 1;
        boolean padOdd = false;
        if (duplexCopies && indexCount % 2 == 1) {
            padOdd = true;
        }
        if (this.printSetup.isCollated() && !this.printSetup.getImageEnhance() || !this.printSetup.getSmoothing()) {
            if (padOdd) {
                // 页数为奇数时补一个空白页（-1）
                ++indexCount;
                int[] oldIndexes = this.printData.getPageIndexes();
                int[] newIndexes = new int[oldIndexes.length + 1];
                for (int i = 0; i < oldIndexes.length; ++i) {
                    newIndexes[i] = oldIndexes[i];
                }
                newIndexes[oldIndexes.length] = -1;
                this.printData.setPageIndexes(newIndexes);
            }
            totalPages = indexCount * copies;
            if (this.printSetup.isCollated()) {
                logicalIndex = pageIndex % indexCount;
            } else if (duplexCopies) {
                logicalIndex = pageIndex % 2 + pageIndex / (copies * 2) * 2;
            } else {
                logicalIndex = pageIndex / copies;
            }
        }
        // When the index is in range, the caller's graphics is swapped for the export graphics; if
        // creation throws, the trace is printed and the caller's graphics is used instead.
        try {
            if (pageIndex < totalPages) {
                graphics = ExportManager.getInstance().createGraphics((float)pageFormat.getWidth(), (float)pageFormat.getHeight());
                // Only the first page of an export with no file name sets bold support, based on
                // whether the native layer supports bold for the settings' font.
                if (pageIndex == 0 && ExportManager.getInstance().getFileName() == null) {
                    ((NativeGraphics)graphics).setBold(ENativeMethods.isSupportBold(this.printSetup.getFontName()));
                }
            }
        }
        catch (Exception exception) {
            exception.printStackTrace();
        }
        // Captured after the graphics swap, so the transform restored at each exit belongs to
        // whichever graphics was actually drawn on.
        AffineTransform affineTransform = ((Graphics2D)graphics).getTransform();
        this.refreshState();
        if (pageIndex >= totalPages) {
            for (int i = 0; i < this.completedPages; ++i) {
                if (this.displayMode == 1) {
                    for (int j = 0; j < this.pagesPerRow; ++j) {
                        if ((pageIndex - 1) % indexCount * this.pagesPerRow + j + 1 <= this.pageIndexes.length) continue;
                        return 1;
                    }
                    continue;
                }
                if (this.displayMode == 3) continue;
                if (!this.printSetup.getDeviceOptionS(this.document.getEnvironment())) {
                    if (this.pageIndexes[(pageIndex - 1) % indexCount] > this.document.getSlideCount() || this.pageIndexes[(pageIndex - 1) % indexCount] < 1) continue;
                    this.document.getSlide(this.pageIndexes[(pageIndex - 1) % indexCount]).reset();
                    this.document.getSlide(this.pageIndexes[(pageIndex - 1) % indexCount]).getLayout().reset();
                    continue;
                }
                if (this.printData.getPageIndexes()[(pageIndex - 1) % indexCount] > this.document.getSlideCount() || this.printData.getPageIndexes()[(pageIndex - 1) % indexCount] < 1) continue;
                this.document.getSlide(this.printData.getPageIndexes()[(pageIndex - 1) % indexCount]).reset();
                this.document.getSlide(this.printData.getPageIndexes()[(pageIndex - 1) % indexCount]).getLayout().reset();
            }
            ((Graphics2D)graphics).setTransform(affineTransform);
            return 1;
        }
        if (logicalIndex - 1 >= 0) {
            for (int i = 0; i < this.sameIndexCount; ++i) {
                if (this.displayMode == 1) {
                    for (int j = 0; j < this.pagesPerRow; ++j) {
                        if ((logicalIndex - 1) * this.pagesPerRow + j + 1 > this.document.getSlideCount() || (logicalIndex - 1) * this.pagesPerRow + j + 1 < 1) continue;
                        this.document.getSlide(this.pageIndexes[(logicalIndex - 1) * this.pagesPerRow + j + 1]).reset();
                    }
                    continue;
                }
                if (this.displayMode == 3) continue;
                if (!this.printSetup.getDeviceOptionS(this.document.getEnvironment())) {
                    if (this.pageIndexes[logicalIndex - 1] > this.document.getSlideCount() || this.pageIndexes[logicalIndex - 1] < 1) continue;
                    this.document.getSlide(this.pageIndexes[logicalIndex - 1]).reset();
                    continue;
                }
                if (this.printData.getPageIndexes()[logicalIndex - 1] > this.document.getSlideCount() || this.printData.getPageIndexes()[logicalIndex - 1] < 1) continue;
                this.document.getSlide(this.printData.getPageIndexes()[logicalIndex - 1]).reset();
            }
        }
        int imageableWidth = (int)pageFormat.getImageableWidth();
        int imageableHeight = (int)pageFormat.getImageableHeight();
        graphics.translate((int)pageFormat.getImageableX(), (int)pageFormat.getImageableY());
        graphics.setClip(0, 0, imageableWidth, imageableHeight);
        // From here on this matches print, except that the cache flag is not checked and paintPage
        // is always used.
        Object treeLock = this.host.getTreeLock();
        synchronized (treeLock) {
            if (this.printData.getPageIndexes()[logicalIndex] != -1) {
                this.paintPage(graphics, this.printData.getPageIndexes()[logicalIndex]);
            }
        }
        PrintProgress progressDialog = this.printData.getProgressDialog();
        if (progressDialog != null && this.printData.getPageIndexes()[logicalIndex] != -1) {
            progressDialog.setPage(this.printData.getPageIndexes()[logicalIndex]);
        }
        ((Graphics2D)graphics).setTransform(affineTransform);
        this.document.getEnvironment().trace(20, "suyuan", "releaseWMEnd", new Object[]{0});
        return 0;
    }

    /**
     * Fills the page background and, when useSource is true, draws the master objects and
     * header/footer shapes. The rectangle is in device units and scale converts points to device
     * units.
     */
    private void fillBackground(Rectangle rectangle, Graphics graphics, boolean fill, boolean useSource, ShapeCollection shapeCollection, float scale) {
        // The object scale maps a 720-unit side onto the page. A portrait rectangle 5000 wide
        // gives 5000/720, about 6.94, and landscape uses the height instead.
        int base = 720;
        double scaleX = 0.0;
        double scaleY = 0.0;
        if (!this.document.isLandscape()) {
            scaleX = rectangle.getWidth() / base;
            scaleY = scaleX;
        } else {
            scaleX = rectangle.getHeight() / base;
            scaleY = scaleX;
        }
        Point point = new Point(0, 0);
        ContentSource contentSource = null;
        Object extra = null;
        // The paint area is the rectangle in points. For example, 5000×6667 at scale 8.333 gives
        // 600×800.
        Rectangle area = new Rectangle(0, 0, (int)(rectangle.width / scale), (int)(rectangle.height / scale));
        Paint paint;
        // With useSource, the document's content source is prepared first and supplies the paint;
        // otherwise the given shape collection does.
        if (useSource) {
            this.document.prepareSource();
            contentSource = this.document.getContentSource();
            paint = contentSource.createPaint(area);
        } else {
            paint = shapeCollection.createPaint(area);
        }
        Graphics2D graphics2D = (Graphics2D)graphics;
        graphics2D.setPaint(paint);
        if (fill) {
            // The fill is drawn only when the static pageCount is 0. The graphics is scaled up by
            // scale for the fill and scaled back down by 1/scale afterwards.
            if (ShapeUtil.pageCount == 0) {
                ((Graphics2D)graphics).scale(scale, scale);
                if (paint instanceof Color) {
                    graphics2D.fillRect(0, 0, rectangle.width, rectangle.height);
                } else {
                    // The fill type code chooses how a paint that is not a solid Color is applied:
                    // 1 or 2 uses LineChain, 3 stretches the texture image over the area, and 0
                    // paints a gradient texture fill.
                    int level = 0;
                    if (useSource) {
                        level = CellAttributes3.getFillType(contentSource.getTarget().getView().getActionContext(), 268435479, contentSource.getIndex());
                    } else {
                        level = CellAttributes3.getFillType(contentSource.getTarget().getView().getActionContext(), 268435479, shapeCollection.getIndex());
                    }
                    if (level == 1 || level == 2) {
                        LineChain.fill(graphics2D, area);
                    } else if (level == 3) {
                        graphics2D.drawImage(((TexturePaint)paint).getImage(), area.x, area.y, area.width, area.height, null);
                    } else if (level == 0) {
                        ObjectRenderUtil.paintTextureFill(graphics2D, (GradientFillPaint)paint, area);
                    }
                }
                ((Graphics2D)graphics).scale(1.0f / scale, 1.0f / scale);
            }
            // Master objects and header/footer shapes are drawn only for the content-source
            // background, after the fill, so they sit on top of it.
            if (useSource) {
                this.drawObjects(graphics, this.document, scaleX, scaleY, point);
                this.drawHeaderFooter((Graphics2D)graphics, (AttrOps)contentSource, scaleX, scaleY, point);
            }
        }
    }

    /**
     * Paints one document page number at printer resolution. The mode decides between a handout
     * grid (1), a shape collection (2), a single slide (0) and a thumbnail page (other modes).
     */
    private void paintPage(Graphics graphics, int page) {
        // Counts consecutive paints of the same page number; print and printPage read this count
        // to decide how many times to reset the previous slides.
        if (page == this.lastPageIndex) {
            ++this.sameIndexCount;
        } else {
            this.lastPageIndex = page;
            this.sameIndexCount = 1;
        }
        float offset = 0.0f;
        float zoom = 1.0f;
        PooledGraphics pooledGraphics = PooledGraphics.obtain((Graphics2D)graphics);
        // Falls back to 600×600 dpi when the settings give no resolution, and publishes the value
        // through EditorHelper.defaultSize.
        int[] sizes = this.printSetup.getDpi();
        if (sizes == null) {
            sizes = new int[]{600, 600};
        }
        EditorHelper.defaultSize = sizes;
        // scale turns points into device dots. At 600 dpi it is 600/72, about 8.333, so a
        // 720-point side becomes 6000 dots.
        float scale = (float)sizes[0] / 72.0f;
        float unscale = 72.0f / (float)sizes[0];
        // Shrinking the graphics by 72/dpi makes one unit one device dot. The clip bounds read
        // next are therefore in dots, and all slide coordinates are multiplied by scale.
        pooledGraphics.scale(unscale, unscale);
        scale *= zoom;
        ShapeUtil.setZoomScale(scale);
        Rectangle rectangle = pooledGraphics.getClipBounds();
        // The page rectangle origin is nudged by one dot, and the frame drawing below is offset
        // relative to it.
        ++rectangle.x;
        ++rectangle.y;
        this.currentPage = page;
        boolean skipLayout = this.printSetup.isSkipLayout();
        ShapeUtil.pageCount = this.printSetup.getPageCount();
        // Page 0 and out-of-range pages in modes above 3 return here. This happens after
        // sameIndexCount and currentPage are updated and before the scale is undone.
        if (page == 0 || this.displayMode > 3 && page > this.pageIndexes.length) {
            return;
        }
        // One shared editor from ShapeUtil paints every slide, so its target, size and style must
        // be set before each paint call.
        ContentEditor contentEditor = ShapeUtil.getEditorFactory();
        contentEditor.setContentStyle(this.printSetup.getPageCount());
        ShapeUtil.setSavedIndex(ShapeUtil.pageCount);
        // Handout mode: the render mode follows the document orientation, the background is
        // filled, and slides are placed into slots computed for the layout type.
        if (this.displayMode == 1 && this.layoutType >= 0) {
            if (this.document.isLandscape()) {
                pooledGraphics.setRenderMode(0);
            } else {
                pooledGraphics.setRenderMode(1);
            }
            this.fillBackground(rectangle, pooledGraphics, true, true, null, scale);
            // Layout type 1 is drawn on the grid of layout 3. Each slide fills one slot, and the
            // next slot (portrait) or the slot three further on (landscape) holds the ruled note
            // lines.
            int rectLayout = this.layoutType;
            this.updatePagesPerRow();
            if (rectLayout == 1) {
                rectLayout = 3;
            }
            Rectangle2D[] slots = null;
            int slot = 0;
            // Slots are computed in points from the page size divided by scale and POINT_TO_PIXEL,
            // with the shorter side passed first. The gaps are in thousandths of a point.
            slots = rectangle.width < rectangle.height ? ShapeUtil.computeRectLayout(rectLayout, rectangle.width / scale / DlgUtility.POINT_TO_PIXEL, rectangle.height / scale / DlgUtility.POINT_TO_PIXEL, this.document.getGapX() / 1000, this.document.getGapY() / 1000, this.document.isLandscape()) : ShapeUtil.computeRectLayout(rectLayout, rectangle.height / scale / DlgUtility.POINT_TO_PIXEL, rectangle.width / scale / DlgUtility.POINT_TO_PIXEL, this.document.getGapX() / 1000, this.document.getGapY() / 1000, this.document.isLandscape());
            // Position of the first slide on this page in the selection. Page 2 at 6 per page
            // starts at position 7, and pageIndexes[6] holds it.
            int first = (page - 1) * this.pagesPerRow + 1;
            // The last page holds only the remainder. Ten selected slides at 6 per page give 6
            // slides on page 1 and 4 on page 2.
            int count = this.pageIndexes.length - first + 1 > this.pagesPerRow ? this.pagesPerRow : this.pageIndexes.length - first + 1;
            for (int i = 0; i < count; ++i) {
                contentEditor.setContentObject(this.document.getSlide(this.pageIndexes[i + first - 1]));
                contentEditor.paint(pooledGraphics, (float)slots[slot].getX() * scale, (float)(slots[slot].getY() * scale), (float)(slots[slot].getWidth() * scale), (float)((slots[slot].getHeight() - 1.0) * scale), 0.0f, -1, 1.0f, 1.0f, false, ShapeUtil.pageCount, true);
                // The frame shares the slide's slot rectangle, including the height reduced by one
                // point.
                if (this.printSetup.isFrameSlides()) {
                    pooledGraphics.setColor(Color.black);
                    pooledGraphics.setStroke(new BasicStroke());
                    pooledGraphics.drawRect((int)(slots[slot].getX() * scale), (int)(slots[slot].getY() * scale), (int)(slots[slot].getWidth() * scale), (int)((slots[slot].getHeight() - 1.0) * scale));
                }
                if (this.layoutType == 1) {
                    // 讲义备注横线
                    if (!this.document.isLandscape()) {
                        // Note lines are spaced every 23 points, starting 23 points below the top
                        // of the note slot. A 200-point slot gets 200/23 = 8 lines.
                        int lineCount = (int)(slots[++slot].getHeight() / 23.0);
                        int lineX = (int)(slots[slot].getX() * scale);
                        int lineY = (int)((slots[slot].getY() + 23.0) * scale);
                        int lineWidth = (int)(slots[slot].getWidth() * scale);
                        for (int j = 0; j < lineCount; ++j) {
                            pooledGraphics.drawLine(lineX, lineY, lineX + lineWidth, lineY);
                            lineY = (int)((float)lineY + 23.0f * scale);
                        }
                    } else {
                        // In landscape the note slot lies three slots on; the index is moved there
                        // for the lines and moved back, so the step below only advances by one.
                        slot += 3;
                        int lineCount = (int)(slots[slot].getHeight() / 23.0);
                        int lineX = (int)(slots[slot].getX() * scale);
                        int lineY = (int)((slots[slot].getY() + 23.0) * scale);
                        int lineWidth = (int)(slots[slot].getWidth() * scale);
                        for (int k = 0; k < lineCount; ++k) {
                            pooledGraphics.drawLine(lineX, lineY, lineX + lineWidth, lineY);
                            lineY = (int)((float)lineY + 23.0f * scale);
                        }
                        slot -= 3;
                    }
                }
                if (!skipLayout && this.layoutType >= 2) {
                    // Landscape six-per-page fills slots column by column. Item numbers 1 to 5 go
                    // to slots 3,1,4,2,5, so the visit order is 0,3,1,4,2,5. i is raised only to
                    // look up the next item and then restored.
                    if (!skipLayout && this.layoutType == 3 && this.document.isLandscape()) {
                        // 横向六张布局时的槽位次序
                        if (++i == 1) {
                            slot = 3;
                        } else if (i == 2) {
                            slot = 1;
                        } else if (i == 3) {
                            slot = 4;
                        } else if (i == 4) {
                            slot = 2;
                        } else if (i == 5) {
                            slot = 5;
                        }
                        --i;
                    } else {
                        // Layouts 2 and 3 step two slots and layout 4 steps three, so a row is
                        // filled across a grid whose slots are numbered down the columns.
                        if (this.layoutType == 2 || this.layoutType == 3) {
                            slot += 2;
                        } else if (this.layoutType == 4) {
                            slot += 3;
                        }
                    }
                } else {
                    // Layout 0, layout 1 and the skip-layout case step one slot. In portrait
                    // layout 1 this adds to the step already made for the note slot.
                    ++slot;
                }
                // Past the end the index wraps to the next column. With layout 2 and four slots
                // the visit order is 0,2,1,3.
                if ((this.layoutType != 3 || !this.document.isLandscape()) && slot >= slots.length) {
                    if (this.layoutType == 4) {
                        // Layout 4 wraps to slot 1 while fewer than five items are done, to slot 2
                        // after the fifth, and to 0 otherwise.
                        slot = i < 5 ? 1 : (i == 5 ? 2 : 0);
                    } else {
                        slot = i == 2 && this.layoutType == 3 || i == 1 && this.layoutType == 2 ? 1 : 0;
                    }
                }
            }
        } else if (this.displayMode == 2) {
            if (this.document.isLandscape()) {
                pooledGraphics.setRenderMode(0);
            } else {
                pooledGraphics.setRenderMode(1);
            }
            // Mode 2 paints the document's shape collection for the selected page. Object 12 in it
            // is told to recompute its text and content size before painting.
            this.document.prepare();
            ShapeCollection shapeCollection = this.document.getCollection(this.pageIndexes[page - 1]);
            ISolidObject iSolidObject = shapeCollection.getObjectAt(12);
            if (iSolidObject != null) {
                iSolidObject.setWantRecalTextSize();
                iSolidObject.setWantResetContentSize();
            }
            contentEditor.setContentTarget(shapeCollection);
            contentEditor.setContentSize(rectangle.width, rectangle.height);
            // The same paint call is used for both orientations; only the second-to-last
            // positional value differs, 100 for landscape and -1 otherwise.
            if (this.document.isLandscape()) {
                contentEditor.paint(pooledGraphics, rectangle.x, rectangle.y, rectangle.width, rectangle.height, 0.0f, 100, 1.0f, 1.0f, false, ShapeUtil.pageCount, true);
            } else {
                contentEditor.paint(pooledGraphics, rectangle.x, rectangle.y, rectangle.width, rectangle.height, 0.0f, -1, 1.0f, 1.0f, false, ShapeUtil.pageCount, true);
            }
            if (this.printSetup.isFrameSlides()) {
                pooledGraphics.drawRect(rectangle.x, rectangle.y, rectangle.width - 3 * rectangle.x, rectangle.height - 3 * rectangle.y);
            }
        } else if (this.displayMode == 0) {
            // Render mode 0 is chosen when the document's column index is at least its row count,
            // and 1 otherwise.
            if (this.document.getColumnIndex() >= this.document.getRowCount()) {
                pooledGraphics.setRenderMode(0);
            } else {
                pooledGraphics.setRenderMode(1);
            }
            contentEditor.setContentSize(rectangle.width, rectangle.height);
            // With first-only set, every page prints the first selected slide instead of the slide
            // at its own position.
            if (this.printSetup.isFirstOnly()) {
                contentEditor.setContentTarget(this.document.getSlide(this.pageIndexes[0]));
            } else {
                contentEditor.setContentTarget(this.document.getSlide(this.pageIndexes[page - 1]));
            }
            contentEditor.paint(pooledGraphics, rectangle.x, rectangle.y, rectangle.width, rectangle.height, 0.0f, -1, 1.0f, 1.0f, false, ShapeUtil.pageCount, true);
            if (this.printSetup.isFrameSlides()) {
                pooledGraphics.setColor(Color.black);
                pooledGraphics.setStroke(new BasicStroke());
                pooledGraphics.drawRect(rectangle.x, rectangle.y + 1, rectangle.width - 2, rectangle.height - 2);
            }
        } else {
            // Other modes build a new ThumbnailPageView on each call and paint the child at
            // position page-1 at 0.75 scale, passing the display mode on.
            TextEditor textEditor = this.document.getViewState().getTextEditor();
            DocumentData documentData = this.document.getDocumentModel();
            CellBounds bounds = textEditor.getLayoutHost().getBounds();
            this.pageModel = new ThumbnailPageView(documentData, bounds, 21, true, this.document.getEnvironment());
            PageRenderer pageRenderer = (PageRenderer)this.getNodeAt(this.pageModel, page - 1);
            pageRenderer.paintPage(pooledGraphics, this.pageModel.getPageSetup().getSheetArea(), 0.0f, 0.0f, 0.75f, this.displayMode);
        }
        // Counts a completion when the page number painted equals the length of the controller's
        // page index array; print reads this count after the last page.
        if (this.printData.getPageIndexes().length == page) {
            ++this.completedPages;
        }
        // Undoes the dpi scaling applied at the start and resets the shared zoom to 1, so later
        // screen painting is not left at printer scale.
        if (unscale != 0.0f) {
            pooledGraphics.scale(1.0f / unscale, 1.0f / unscale);
            ShapeUtil.setZoomScale(1.0f);
        }
    }

    /**
     * Variant of paintPage that renders each slide into a TYPE_INT_RGB image, reuses images
     * through ImageCache, and then draws the image onto the page.
     */
    private void paintPageCached(Graphics graphics, int page) {
        if (page == this.lastPageIndex) {
            ++this.sameIndexCount;
        } else {
            this.lastPageIndex = page;
            this.sameIndexCount = 1;
        }
        float offset = 0.0f;
        float zoom = 1.0f;
        PooledGraphics pooledGraphics = PooledGraphics.obtain((Graphics2D)graphics);
        // With cached rendering on, the clip is read before any scaling, so the rectangle stays in
        // the caller's units.
        Rectangle rectangle = this.useCachedRender ? pooledGraphics.getClipBounds() : null;
        int[] sizes = this.printSetup.getDpi();
        if (sizes == null) {
            sizes = new int[]{600, 600};
        }
        float unitScale = 1.0f;
        if (sizes != null) {
            // With cached rendering on, the resolution becomes 72 dpi, which gives scale and
            // unscale of 1, so images are rendered at point size.
            EditorHelper.defaultSize = this.useCachedRender ? new int[]{(int)(72.0f * unitScale), (int)(72.0f * unitScale)} : sizes;
        }
        float scale = (float)EditorHelper.defaultSize[0] / 72.0f;
        float unscale = 72.0f / (float)EditorHelper.defaultSize[0];
        if (this.displayMode != 0) {
            pooledGraphics.scale(unscale, unscale);
            scale *= zoom;
            ShapeUtil.setZoomScale(scale);
        } else {
            // In slide mode with caching, the rectangle read earlier is multiplied by scale to
            // stay in step with the scaled graphics; at the 72-dpi setting this leaves it
            // unchanged.
            pooledGraphics.scale(unscale, unscale);
            ShapeUtil.setZoomScale(scale);
            if (this.useCachedRender) {
                rectangle.setBounds((int)((float)rectangle.x * scale), (int)((float)rectangle.y * scale), (int)((float)rectangle.width * scale), (int)((float)rectangle.height * scale));
            }
        }
        if (!this.useCachedRender) {
            rectangle = pooledGraphics.getClipBounds();
        }
        // Unlike paintPage, the rectangle is inset by one unit on every side, so a 600-wide clip
        // becomes 598 wide starting at x+1.
        ++rectangle.x;
        rectangle.width -= 2;
        ++rectangle.y;
        rectangle.height -= 2;
        this.currentPage = page;
        boolean skipLayout = this.printSetup.isSkipLayout();
        ShapeUtil.pageCount = this.printSetup.getPageCount();
        if (page == 0 || this.displayMode > 3 && page > this.pageIndexes.length) {
            return;
        }
        ContentEditor contentEditor = ShapeUtil.getEditorFactory();
        contentEditor.setContentStyle(this.printSetup.getPageCount());
        ShapeUtil.setSavedIndex(ShapeUtil.pageCount);
        if (this.displayMode == 1 && this.layoutType >= 0) {
            if (this.document.isLandscape()) {
                pooledGraphics.setRenderMode(0);
            } else {
                pooledGraphics.setRenderMode(1);
            }
            // This handout path reuses paintPage's slot layout and order, but draws no page
            // background or master objects.
            int rectLayout = this.layoutType;
            this.updatePagesPerRow();
            if (rectLayout == 1) {
                rectLayout = 3;
            }
            Rectangle2D[] slots = null;
            int slot = 0;
            slots = rectangle.width < rectangle.height ? ShapeUtil.computeRectLayout(rectLayout, rectangle.width / scale / DlgUtility.POINT_TO_PIXEL, rectangle.height / scale / DlgUtility.POINT_TO_PIXEL, this.document.getGapX() / 1000, this.document.getGapY() / 1000, this.document.isLandscape()) : ShapeUtil.computeRectLayout(rectLayout, rectangle.height / scale / DlgUtility.POINT_TO_PIXEL, rectangle.width / scale / DlgUtility.POINT_TO_PIXEL, this.document.getGapX() / 1000, this.document.getGapY() / 1000, this.document.isLandscape());
            int first = (page - 1) * this.pagesPerRow + 1;
            int count = this.pageIndexes.length - first + 1 > this.pagesPerRow ? this.pagesPerRow : this.pageIndexes.length - first + 1;
            for (int i = 0; i < count; ++i) {
                IUniqueObject slide = this.document.getSlide(this.pageIndexes[i + first - 1]);
                // The cache key hashes the slide, slot size and scale, so the same slide in a slot
                // of another size is rendered again.
                int key = ShapeUtil.hashObjects(new Object[]{slide, slots[slot].getWidth(), slots[slot].getHeight(), scale, scale, 0});
                // Only one key is remembered. When the key changes, the image stored under the
                // previous key is removed from the shared cache before the new one is looked up.
                if (this.cacheEnabled && this.cacheKey != key && this.cacheKey != -1) {
                    ImageCache.getInstance().removeImageByKey(this.cacheKey);
                }
                this.cacheKey = key;
                // With the cache off, every slide is rendered afresh and nothing is stored.
                this.pageImage = this.cacheEnabled ? ImageCache.getInstance().getImageByKey(key) : null;
                if (this.pageImage == null) {
                    contentEditor.setContentObject(slide);
                    // Image size is the slot size times scale, with one point taken off the height
                    // to match the frame and the direct path.
                    this.pageImage = new BufferedImage((int)(slots[slot].getWidth() * scale), (int)((slots[slot].getHeight() - 1.0) * scale), 1);
                    SlideUtils.renderContent(contentEditor, this.pageImage, 1.0f, 1.0f, ShapeUtil.pageCount, -1);
                    if (this.cacheEnabled) {
                        ImageCache.getInstance().putImageByKey(key, this.pageImage, false);
                    }
                }
                // The image is drawn at its own size with no stretching, so the slot position
                // alone places it.
                pooledGraphics.drawImage(this.pageImage, (int)(slots[slot].getX() * scale), (int)(slots[slot].getY() * scale), null);
                // Released after each slide is drawn, keeping retained images from piling up over
                // a multi-slide page.
                ImageCache.getInstance().flushRetained();
                if (this.printSetup.isFrameSlides()) {
                    pooledGraphics.setColor(Color.black);
                    pooledGraphics.setStroke(new BasicStroke());
                    pooledGraphics.drawRect((int)(slots[slot].getX() * scale), (int)(slots[slot].getY() * scale), (int)(slots[slot].getWidth() * scale), (int)((slots[slot].getHeight() - 1.0) * scale));
                }
                if (this.layoutType == 1) {
                    // 讲义备注横线
                    if (!this.document.isLandscape()) {
                        int lineCount = (int)(slots[++slot].getHeight() / 23.0);
                        int lineX = (int)(slots[slot].getX() * scale);
                        int lineY = (int)((slots[slot].getY() + 23.0) * scale);
                        int lineWidth = (int)(slots[slot].getWidth() * scale);
                        for (int j = 0; j < lineCount; ++j) {
                            pooledGraphics.drawLine(lineX, lineY, lineX + lineWidth, lineY);
                            lineY = (int)((float)lineY + 23.0f * scale);
                        }
                    } else {
                        slot += 3;
                        int lineCount = (int)(slots[slot].getHeight() / 23.0);
                        int lineX = (int)(slots[slot].getX() * scale);
                        int lineY = (int)((slots[slot].getY() + 23.0) * scale);
                        int lineWidth = (int)(slots[slot].getWidth() * scale);
                        for (int k = 0; k < lineCount; ++k) {
                            pooledGraphics.drawLine(lineX, lineY, lineX + lineWidth, lineY);
                            lineY = (int)((float)lineY + 23.0f * scale);
                        }
                        slot -= 3;
                    }
                }
                if (!skipLayout && this.layoutType >= 2) {
                    if (!skipLayout && this.layoutType == 3 && this.document.isLandscape()) {
                        // 横向六张布局时的槽位次序
                        if (++i == 1) {
                            slot = 3;
                        } else if (i == 2) {
                            slot = 1;
                        } else if (i == 3) {
                            slot = 4;
                        } else if (i == 4) {
                            slot = 2;
                        } else if (i == 5) {
                            slot = 5;
                        }
                        --i;
                    } else {
                        if (this.layoutType == 2 || this.layoutType == 3) {
                            slot += 2;
                        } else if (this.layoutType == 4) {
                            slot += 3;
                        }
                    }
                } else {
                    ++slot;
                }
                if ((this.layoutType != 3 || !this.document.isLandscape()) && slot >= slots.length) {
                    if (this.layoutType == 4) {
                        slot = i < 5 ? 1 : (i == 5 ? 2 : 0);
                    } else {
                        slot = i == 2 && this.layoutType == 3 || i == 1 && this.layoutType == 2 ? 1 : 0;
                    }
                }
            }
        } else if (this.displayMode == 2) {
            if (this.document.isLandscape()) {
                pooledGraphics.setRenderMode(0);
            } else {
                pooledGraphics.setRenderMode(1);
            }
            this.document.prepare();
            ShapeCollection shapeCollection = this.document.getCollection(this.pageIndexes[page - 1]);
            // The key also includes the orientation code, so switching orientation never reuses an
            // image made for the other orientation.
            int key = ShapeUtil.hashObjects(new Object[]{shapeCollection, rectangle.width, rectangle.height, 1, 1, this.document.isLandscape() ? 100 : 0});
            if (this.cacheEnabled && this.cacheKey != key && this.cacheKey != -1) {
                ImageCache.getInstance().removeImageByKey(this.cacheKey);
            }
            this.cacheKey = key;
            this.pageImage = this.cacheEnabled ? ImageCache.getInstance().getImageByKey(key) : null;
            if (this.pageImage == null) {
                ISolidObject iSolidObject = shapeCollection.getObjectAt(12);
                if (iSolidObject != null) {
                    iSolidObject.setWantRecalTextSize();
                    iSolidObject.setWantResetContentSize();
                }
                contentEditor.setContentTarget(shapeCollection);
                contentEditor.setContentSize(rectangle.width, rectangle.height);
                // The image is exactly the page rectangle and the editor is sized to it, so it is
                // drawn without scaling.
                this.pageImage = new BufferedImage(rectangle.width, rectangle.height, 1);
                SlideUtils.renderContent(contentEditor, this.pageImage, 1.0f, 1.0f, ShapeUtil.pageCount, this.document.isLandscape() ? 100 : -1);
                if (this.cacheEnabled) {
                    ImageCache.getInstance().putImageByKey(key, this.pageImage, false);
                }
            }
            pooledGraphics.drawImage(this.pageImage, rectangle.x, rectangle.y, null);
            if (this.printSetup.isFrameSlides()) {
                pooledGraphics.drawRect(rectangle.x, rectangle.y, rectangle.width - 3 * rectangle.x, rectangle.height - 3 * rectangle.y);
            }
            ImageCache.getInstance().flushRetained();
        } else if (this.displayMode == 0) {
            if (this.document.getColumnIndex() >= this.document.getRowCount()) {
                pooledGraphics.setRenderMode(0);
            } else {
                pooledGraphics.setRenderMode(1);
            }
            // The chosen slide follows the same first-only rule as the direct path.
            IUniqueObject slide = this.printSetup.isFirstOnly() ? this.document.getSlide(this.pageIndexes[0]) : this.document.getSlide(this.pageIndexes[page - 1]);
            int key = ShapeUtil.hashObjects(new Object[]{slide, rectangle.width, rectangle.height, scale, scale, 0});
            if (this.cacheEnabled && this.cacheKey != key && this.cacheKey != -1) {
                ImageCache.getInstance().removeImageByKey(this.cacheKey);
            }
            this.cacheKey = key;
            this.pageImage = this.cacheEnabled ? ImageCache.getInstance().getImageByKey(key) : null;
            if (this.pageImage == null) {
                contentEditor.setContentTarget(slide);
                // Image size comes from the editor's content object size times scale; drawImage
                // below then stretches it to the page rectangle.
                this.pageImage = new BufferedImage((int)(contentEditor.getContentObject().getWidth() * scale), (int)(contentEditor.getContentObject().getHeight() * scale), 1);
                SlideUtils.renderContent(contentEditor, this.pageImage, 1.0f, 1.0f, ShapeUtil.pageCount, -1);
                if (this.cacheEnabled) {
                    ImageCache.getInstance().putImageByKey(key, this.pageImage, false);
                }
            }
            // Stretching fits a slide image of any aspect into the page rectangle.
            pooledGraphics.drawImage(this.pageImage, rectangle.x, rectangle.y, rectangle.width, rectangle.height, null);
            if (this.printSetup.isFrameSlides()) {
                pooledGraphics.setColor(Color.black);
                pooledGraphics.setStroke(new BasicStroke());
                pooledGraphics.drawRect(rectangle.x, rectangle.y, rectangle.width, rectangle.height);
            }
            ImageCache.getInstance().flushRetained();
        } else {
            TextEditor textEditor = this.document.getViewState().getTextEditor();
            DocumentData documentData = this.document.getDocumentModel();
            CellBounds bounds = textEditor.getLayoutHost().getBounds();
            this.pageModel = new ThumbnailPageView(documentData, bounds, 21, true, this.document.getEnvironment());
            PageRenderer pageRenderer = (PageRenderer)this.getNodeAt(this.pageModel, page - 1);
            pageRenderer.paintPage(pooledGraphics, this.pageModel.getPageSetup().getSheetArea(), 0.0f, 0.0f, 0.75f, this.displayMode);
        }
        if (this.printData.getPageIndexes().length == page) {
            ++this.completedPages;
        }
        if (unscale != 0.0f) {
            pooledGraphics.scale(1.0f / unscale, 1.0f / unscale);
            ShapeUtil.setZoomScale(1.0f);
        }
    }

    /**
     * Paints the header/footer child shapes of a content source, each only when its flag is set,
     * the child exists, and its transformed bounds meet the clip (or no clip is set).
     */
    private void drawHeaderFooter(Graphics2D graphics2D, DrawObject drawObject, double scaleX, double scaleY, Point2D origin) {
        Shape shape;
        Shape clip = graphics2D.getClip();
        DrawObject descriptor = drawObject.getView().getDescriptor();
        ISolidObject iSolidObject = null;
        // Text slots handed to each shape: 0 the title when slide numbers are on, 1 the footer
        // text, 2 the current page number when the footer is on, 3 the descriptor name.
        String[] texts = new String[4];
        texts[3] = descriptor.getName();
        texts[1] = descriptor.getFooterText();
        texts[0] = descriptor.hasSlideNumber() ? descriptor.getTitle() : "";
        texts[2] = descriptor.hasFooter() ? String.valueOf(this.currentPage) : "";
        // Children are checked in the order 9, 6, 8 and 7, each under its own descriptor flag, and
        // later ones paint over earlier ones.
        if (descriptor.isFlag16099() && (iSolidObject = drawObject.getChild(9)) != null && (clip == null || clip.intersects((shape = ObjectRenderUtil.transformShape(iSolidObject.getShowBounds(1), scaleX, scaleY, origin)).getBounds()))) {
            SlideView2.paintShapeImpl(graphics2D, iSolidObject, texts, scaleX, scaleY, origin, ShapeUtil.pageCount, true);
        }
        if (descriptor.isMaster() && (iSolidObject = drawObject.getChild(6)) != null && (clip == null || clip.intersects((shape = ObjectRenderUtil.transformShape(iSolidObject.getShowBounds(1), scaleX, scaleY, origin)).getBounds()))) {
            SlideView2.paintShapeImpl(graphics2D, iSolidObject, texts, scaleX, scaleY, origin, ShapeUtil.pageCount, true);
        }
        if (descriptor.hasSlideNumber() && (iSolidObject = drawObject.getChild(8)) != null && (clip == null || clip.intersects((shape = ObjectRenderUtil.transformShape(iSolidObject.getShowBounds(1), scaleX, scaleY, origin)).getBounds()))) {
            SlideView2.paintShapeImpl(graphics2D, iSolidObject, texts, scaleX, scaleY, origin, ShapeUtil.pageCount, true);
        }
        if (descriptor.hasFooter() && (iSolidObject = drawObject.getChild(7)) != null && (clip == null || clip.intersects((shape = ObjectRenderUtil.transformShape(iSolidObject.getShowBounds(1), scaleX, scaleY, origin)).getBounds()))) {
            SlideView2.paintShapeImpl(graphics2D, iSolidObject, texts, scaleX, scaleY, origin, ShapeUtil.pageCount, true);
        }
    }

    /**
     * Returns the child at the given position by walking the sibling chain from the first child,
     * or null when the position is negative or not below the child count. Index 2 follows getNext
     * twice.
     */
    private LayoutNode getNodeAt(LayoutNode node, int index) {
        int count = node.getChildCount();
        if (index < 0 || index >= count) {
            return null;
        }
        LayoutNode child = node.getFirstChild();
        if (index == 0) {
            return child;
        }
        for (int i = 0; i < index; ++i) {
            child = child.getNext();
        }
        return child;
    }

    /**
     * Sets the paper size, imageable area and orientation for the current layout code, attaches a
     * paper id, and installs the paper in the page format.
     */
    @Override
    public void preparePage(PageSetup pageSetup, Paper paper, PageFormat pageFormat) {
        // The content size is the document size in thousandths scaled by a percent. 720000 at 90%
        // gives 720000/1000*90/100 = 648, and integer division is applied before the percent.
        int scalePercent = PrintController.getScaleFromSettings(this.printSetup.getFontName(), 2, this.printSetup);
        int contentWidth = (this.document.getColumnIndex() / 1000 * scalePercent) / 100;
        int contentHeight = (this.document.getRowCount() / 1000 * scalePercent) / 100;
        byte layoutCode = this.printSetup.getLayoutCode();
        int offsetX = 0;
        int offsetY = 0;
        // Paper width is read from the setup's height and paper height from its width, then
        // swapped if needed so the paper is always handled in portrait, width no greater than
        // height.
        int paperWidth = (int)pageSetup.getHeight();
        int paperHeight = (int)pageSetup.getWidth();
        if (paperWidth > paperHeight) {
            int spare = 0;
            int swap = paperWidth;
            paperWidth = paperHeight;
            paperHeight = swap;
        }
        paper.setSize(paperWidth, paperHeight);
        if (layoutCode == 0) {
            // On OS code 1, content larger than the paper in either direction, checked against
            // swapped paper axes, turns fit-to-page on in the settings themselves.
            if (UIConstants.OS == 1 && (contentWidth > paperHeight || contentHeight > paperWidth) && this.printSetup != null && !this.printSetup.isFitToPage()) {
                this.printSetup.setFitToPage(true);
            }
            // Portrait content is fitted by the smaller ratio and centered. 540×720 on 595×842
            // gives ratios 1.102 and 1.169, so width 595, height 793 and offsetY (842-793)/2 = 24.
            if (contentWidth < contentHeight) {
                if (this.printSetup.isFitToPage()) {
                    double ratioX = (float)paperWidth / (float)contentWidth;
                    double ratioY = (float)paperHeight / (float)contentHeight;
                    if (ratioX < ratioY) {
                        contentWidth = paperWidth;
                        contentHeight = (int)((double)contentHeight * ratioX);
                        offsetY = (paperHeight - contentHeight) / 2;
                    } else {
                        contentHeight = paperHeight;
                        contentWidth = (int)((double)contentWidth * ratioY);
                        offsetX = (paperWidth - contentWidth) / 2;
                    }
                } else {
                    offsetX = (paperWidth - contentWidth) / 2;
                    offsetY = (paperHeight - contentHeight) / 2;
                }
                paper.setImageableArea(offsetX, offsetY, contentWidth, contentHeight);
                pageFormat.setOrientation(1);
            } else {
                // Landscape content is fitted against the rotated paper. 720×540 on 595×842 gives
                // ratio 595/540, height 595, width 793 and offsetX (842-793)/2 = 24.
                if (this.printSetup.isFitToPage()) {
                    double ratio = 0.0;
                    if ((double)((float)paperHeight / (float)contentWidth) < (double)((float)paperWidth / (float)contentHeight)) {
                        ratio = (float)paperHeight / (float)contentWidth;
                        contentWidth = paperHeight;
                        contentHeight = (int)((double)contentHeight * ratio);
                        offsetY = (paperWidth - contentHeight) / 2;
                    } else {
                        ratio = (float)paperWidth / (float)contentHeight;
                        contentHeight = paperWidth;
                        contentWidth = (int)((double)contentWidth * ratio);
                        offsetX = (paperHeight - contentWidth) / 2;
                    }
                } else {
                    offsetX = (paperHeight - contentWidth) / 2;
                    offsetY = (paperWidth - contentHeight) / 2;
                }
                // Axes are swapped because the imageable area is in portrait paper coordinates
                // while orientation 0 (landscape) rotates the content, giving (0, 24, 595, 793) in
                // the example.
                paper.setImageableArea(offsetY, offsetX, contentHeight, contentWidth);
                pageFormat.setOrientation(0);
            }
        } else if (layoutCode == 3) {
            if (this.document.isLandscape()) {
                paper.setImageableArea(0.0, 0.0, paperWidth, paperHeight);
                pageFormat.setOrientation(0);
            } else {
                paper.setImageableArea(0.0, 0.0, paperWidth, paperHeight);
                pageFormat.setOrientation(1);
            }
        } else if (this.document.isLandscape()) {
            // On 595×842 paper, 802/720 is not below 555/540, so the area is 555 wide and 555*4/3
            // = 740 high, placed at (20, 51).
            if ((float)(paperHeight - 40) / 720.0f < (float)(paperWidth - 40) / 540.0f) {
                int areaWidth = (paperHeight - 40) * 3 / 4;
                paper.setImageableArea((paperHeight - areaWidth) / 2, 20.0, areaWidth, paperHeight - 40);
            } else {
                int areaHeight = (paperWidth - 40) * 4 / 3;
                paper.setImageableArea(20.0, (paperHeight - areaHeight) / 2, paperWidth - 40, areaHeight);
            }
            pageFormat.setOrientation(0);
        } else {
            // The portrait branch gives the same 555×740 area at (20, 51) for 595×842 paper; the
            // other case uses a 25-point top and a width based on height minus 50.
            if ((float)(paperWidth - 40) / 540.0f < (float)(paperHeight - 40) / 720.0f) {
                paper.setImageableArea(20.0, (paperHeight - (paperWidth - 40) * 4 / 3) / 2, paperWidth - 40, (paperWidth - 40) * 4 / 3);
            } else {
                paper.setImageableArea((paperWidth - (paperHeight - 40) * 3 / 4) / 2, 25.0, (paperHeight - 50) * 3 / 4, paperHeight - 40);
            }
            pageFormat.setOrientation(1);
        }
        double width = paper.getWidth();
        double height = paper.getHeight();
        // When no standard paper id matches and the paper is an EPaper, the nearest standard size
        // supplies the id and virtual width and height (entries 0, 1 and 2 of the result).
        int paperId = PageSetup.findPaperId(PrintConstants2.PAPER_CUSTOM, width, height);
        if (paper instanceof EPaper) {
            if (paperId == -1) {
                double[] paperSize = PrintConstants2.findNearestPaperSize(width, height);
                paperId = (int)paperSize[0];
                ((EPaper)paper).setVitualPaperWidth(paperSize[1]);
                ((EPaper)paper).setVirtualPaperHeight(paperSize[2]);
            }
            ((EPaper)paper).setPaperID(paperId);
        }
        pageFormat.setPaper(paper);
    }

    /**
     * Counts pages by building a fresh ThumbnailPageView over the document's text layout bounds
     * and returning its child count. It also sets the preview's current document and replaces
     * pageModel.
     */
    @Override
    public int computePageNumber(int first, int last) {
        TextEditor textEditor = this.document.getViewState().getTextEditor();
        DocumentData documentData = this.document.getDocumentModel();
        PrintPreview2.setCurrentDoc(this.document);
        CellBounds bounds = textEditor.getLayoutHost().getBounds();
        this.pageModel = new ThumbnailPageView(documentData, bounds, 21, true, this.document.getEnvironment());
        return this.pageModel.getChildCount();
    }

    /**
     * Draws the content source's printable children. Holders and children whose print mode is not
     * 1 are skipped; text-bearing children go through the shape painter with the fields, others
     * paint themselves.
     */
    private void drawObjects(Graphics graphics, SheetContext sheetContext, double scaleX, double scaleY, Point point) {
        DrawObject drawObject = sheetContext.getContentSource();
        DrawObject descriptor = drawObject.getView().getDescriptor();
        ISolidObject[] children = drawObject.getChildren();
        String[] texts = new String[]{descriptor.hasSlideNumber() ? descriptor.getTitle() : "", descriptor.isMaster() ? descriptor.getFooterText() : "", String.valueOf(this.currentPage), descriptor.isFlag16099() ? descriptor.getName() : ""};
        if (children != null) {
            for (int i = 0; i < children.length; ++i) {
                // Holder children and children whose print mode is not 1 never reach the page.
                if (children[i].isHolder() || children[i].getPrintMode() != 1) continue;
                // Children carrying TextContent receive the field texts: title, footer, current
                // page, name, each empty when its flag is off (the page number has no flag).
                if (children[i].getDataByPointer() != null && children[i].getDataByPointer() instanceof TextContent) {
                    SlideView2.paintShapeImpl((Graphics2D)graphics, children[i], texts, scaleX, scaleY, point, ShapeUtil.pageCount, true);
                    continue;
                }
                children[i].paint(graphics, scaleX, scaleY, point, false, true, -1, ShapeUtil.pageCount);
            }
        }
    }

    /**
     * Reloads per-page settings: the layout code as display mode, the paper size code as handout
     * layout type, and the page selection.
     */
    private void refreshState() {
        this.displayMode = this.printSetup.getLayoutCode();
        // An unset layout code of -1 is treated as 0, single-slide printing.
        this.displayMode = this.displayMode == -1 ? 0 : this.displayMode;
        this.layoutType = this.printSetup.getPaperSizeCode();
        this.pageIndexes = this.printData.getPageSelection();
    }

    /**
     * Slides per handout page by layout type: 0→2, 1→3, 2→4, 3→6, any other value→9.
     */
    private void updatePagesPerRow() {
        switch (this.layoutType) {
            case 0: {
                this.pagesPerRow = 2;
                break;
            }
            case 1: {
                this.pagesPerRow = 3;
                break;
            }
            case 2: {
                this.pagesPerRow = 4;
                break;
            }
            case 3: {
                this.pagesPerRow = 6;
                break;
            }
            default: {
                this.pagesPerRow = 9;
            }
        }
    }

    public boolean isCacheEnabled() {
        return this.cacheEnabled;
    }

    /**
     * Removes only the image under the last stored key. The key itself is kept, so a second call
     * tries to remove the same entry again.
     */
    public void clearCache() {
        if (this.cacheKey != -1) {
            ImageCache.getInstance().removeImageByKey(this.cacheKey);
        }
    }

    /**
     * Drops every reference this printer holds. Any later print, preparePage or computePageNumber
     * call would dereference null fields, so the object must not be reused.
     */
    public void release() {
        this.printData = null;
        this.printSetup = null;
        this.pageModel = null;
        this.host = null;
        this.document = null;
        this.pageImage = null;
    }
}
