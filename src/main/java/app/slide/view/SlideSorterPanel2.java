/*
 * Shows a document's slides as a vertical strip of numbered thumbnails and turns mouse, keyboard,
 * wheel and gesture input into slide selection, moves and copies. The normal list puts row i at
 * slideHeight * i; the master view draws section heads full size with 0.8-scale child layouts
 * below, located via packed keys in layoutMap and offsets from recomputeLayout. Selection is kept
 * as row positions in selectedIndices, pushed to the DocumentModel and brought back through
 * onSlideEvent. A blinking dropMarker replaces the selection with an insertion point.
 * updateLayoutMetrics must rerun after zoom or size changes before geometry is read.
 */
package app.slide.view;

import game.commonkit.DlgUtility;
import game.commonkit.SheetUtils;
import emo.dialog.texture.TexturePaintFactory;
import emo.ebeans.EBeanUtilities;
import emo.ebeans.InstantBar;
import emo.ebeans.PaintGraphics;
import emo.ebeans.RUIConstants;
import emo.ebeans.ToolTip;
import emo.ebeans.UIConstants;
import emo.ebeans.mt.GestureEvent;
import emo.ebeans.mt.IProcessGesture;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.graphics.ShapeChangeListener;
import emo.system.AppContext2;
import emo.system.DndManager;
import emo.system.DragDropHandler;
import emo.system.ErrorLog;
import emo.system.ImageLoader;
import emo.system.ShapeContextMenu;

import app.shape.draw.ShapeUtil;
import app.shape.edit.ShapeToolbarState;
import app.view.layout.ApplyScope;
import app.view.layout.DrawObject;
import app.view.layout.event.DropEvent;
import app.view.layout.event.SlideEvent;
import app.view.layout.event.SlideEventListener;
import app.clipboard.SelectionEvent;
import app.clipboard.ShapeCursor;
import app.imagecache.DocumentModel;
import app.imagecache.SlideUtils;
import app.view.layout.event.AnimationPaneListener;
import app.slide.layout.AnimationScheme;
import app.slide.layout.GridKey;
import app.slide.layout.PresentationSlide;
import app.slide.layout.SheetModel;
import app.slide.layout.SlideLayout;
import app.command2.SelectionAction2;
import app.command2.UndoManager2;
import app.sheet.edit5.AttrApplier;
import app.sheet.edit5.SheetEditor;
import app.doc.field.ThumbnailCache;
import app.about.ContextBar;
import app.macro.support.SlideDao;
import app.slide.locator.ItemLocator;
import app.editor.InlineEditor;
import app.text.TextMeasure;
import app.doc.model.TextEvent;
import app.doc.model.TextEventListener;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragSourceDragEvent;
import java.awt.dnd.DragSourceDropEvent;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JToolTip;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;

public final class SlideSorterPanel2 extends JPanel implements SlideEventListener,
        AnimationPaneListener, ShapeChangeListener, MouseListener,
        MouseMotionListener, KeyListener, TextEventListener,
        DragDropHandler, MouseWheelListener,
        ViewHost, IProcessGesture {
    /**
     * Panel size last passed to setPanelSize, or widened by fitToWidth; the preferred width set in
     * updateLayoutMetrics is panelWidth - 1.
     */
    private int panelWidth;
    private int panelHeight;
    /**
     * Width of one row's thumbnail plus slideGap; hit rectangles from getSlideBounds are this plus
     * the number column wide.
     */
    private float slideAreaWidth;
    /**
     * Vertical pitch of one full-size row, thumbnail height plus slideGap. In the normal list row
     * i starts at slideHeight * i; in master view it is the height taken by each section-head row.
     */
    private float slideHeight;
    /**
     * A quarter of the page width in page units, or of nativeSize in thumbnail mode; multiplied by
     * zoomScale it gives cellWidth.
     */
    private float baseSlideWidth;
    /**
     * Height-to-width factor for cells; 0.75 holds only until updateLayoutMetrics reads the real
     * page or native size.
     */
    private float slideAspectRatio = 0.75f;
    DocumentModel model;
    AppContext2 settings;
    /**
     * Thumbnail scale relative to baseSlideWidth; setZoom and setZoomAt keep it at 0.05 or above,
     * and getZoomPercent reports it as a whole percent.
     */
    private float zoomScale = 0.66f;
    /**
     * Selected row positions as Integer objects in the order they were added, not sorted. In
     * master view positions count section heads and children in one flat sequence.
     */
    private Vector selectedIndices = new Vector<>(10, 5);
    /**
     * Pixel constants passed through UIConstants.DPIAdjust are scaled for the screen; the worked
     * examples in these comments assume a factor of 1, so topMargin is 4 and slideGap 14.
     */
    private int topMargin = UIConstants.DPIAdjust(4);
    private int slideGap = UIConstants.DPIAdjust(14);
    /**
     * Width in pixels of the slide-number column; recomputeNumberWidth keeps it in step with the
     * largest number shown.
     */
    private int numberWidth = 6;
    /**
     * Press location, used for the drag distance, the gap lookup in handleDropAtCursor and the
     * click-versus-drag test in mouseReleased.
     */
    private Point mouseDownPoint;
    /**
     * Width last handed to fitToWidth; 0 until that first call, which makes recomputeNumberWidth
     * skip its zoom correction.
     */
    private float fitScale;
    /**
     * Row that keyboard moves and shift ranges start from; setEditSelection also reports this
     * row's layout as the active entry.
     */
    private int currentIndex;
    private int lastKeyCode;
    private boolean selectionEnabled = true;
    /**
     * Moving end of a keyboard-extended selection; Up and Down with Shift move it by one and hand
     * it to moveSelectionTo.
     */
    private int lastSelectedIndex;
    /**
     * Row under the pointer, or -1 for none; drives the rollover frame and the tooltip.
     */
    private int hoverIndex = -1;
    private Color borderColor;
    /**
     * Blinking line marking an insertion point between rows. While it blinks the panel is in
     * insertion mode: syncSelectionToModel clears the model selection and selectOnly refuses to
     * select.
     */
    private XorLineBlinker dropMarker;
    /**
     * Y of the insertion line drawn by dropMarker, e.g. topMargin / 2 = 2 for the point before the
     * first row.
     */
    private int scrollTargetY;
    /**
     * Row after which the insertion line sits: -1 means before the first row, and applySelection
     * stores -10, which is neither that nor a row.
     */
    private int anchorIndex;
    /**
     * Y of the gray drag drop line painted at the end of paintComponent, or -1 when no drag is in
     * progress.
     */
    private int dropLineY = -1;
    /**
     * Insertion index chosen while dragging, from 0 (before the first row) to getSlideCount()
     * (after the last); read by moveSelectedSlides or dropSlidesAt on release.
     */
    private int dropIndex;
    /**
     * dragging is set once a press has moved 15 px; pressedOnSelection marks a press inside a
     * multi-selection whose collapse to one row waits for release; pressedOnSlide says the press
     * hit a row; controlDragMode marks a Ctrl drag, which copies instead of moving.
     */
    private boolean dragging;
    private boolean pressedOnSelection;
    private boolean pressedOnSlide = false;
    private boolean controlDragMode = false;
    private Stroke selectionStroke = TexturePaintFactory.createStroke(0, 3.0f);
    private Font numberFont = SheetUtils.createFont("Monospaced", 1, 12.5f / DlgUtility.POINT_TO_PIXEL);
    private Font tooltipFont = new Font(UIConstants.FONT_SCHEME[0], 0, 12);
    private ImageCache2 thumbnailCache;
    private boolean masterView;
    private ShapeContextMenu popupMenu;
    private boolean hoverBlocked = false;
    private boolean ctrlRemoved = false;
    private DndManager dndHandler;
    private int cellWidth;
    private int cellHeight;
    private Font menuFont = SheetUtils.createFont(UIConstants.menuFontName, 0, 11.0f);
    private Stroke rolloverStrokeThick = TexturePaintFactory.createStroke(0, 4.0f);
    private Stroke selectionStroke2 = TexturePaintFactory.createStroke(0, 3.0f);
    private Stroke rolloverStroke = TexturePaintFactory.createStroke(0, 2.0f);
    /**
     * When false, paintPlaceholders draws empty icons and cache entries are invalidated; isBusy
     * returns this value and setBusy/setInteractionEnabled write it.
     */
    private boolean renderEnabled = true;
    /**
     * Metrics of menuFont, the font numbers are drawn in, so centring in the number column matches
     * the drawn text.
     */
    private FontMetrics numberMetrics = ShapeUtil.getSharedLabel().getFontMetrics(this.menuFont);
    /**
     * Row whose play icon is under the pointer, or -1; paintNumbers draws that icon black instead
     * of gray.
     */
    private int playIconIndex = -1;
    private Point tooltipAnchor;
    /**
     * Five-point outline buffers shared by drawPlayIcon and drawPauseIcon; each call rewrites
     * every entry before drawing, so the two icons never reuse each other's points.
     */
    private int[] polygonXs;
    private int[] polygonYs;
    /**
     * Number of rows the last paint treated as visible, taken before clamping to the slide range;
     * passed to scheduleRender.
     */
    private transient int visibleSlideCount;
    /**
     * Set by processGestureEvent so that the next mousePressed can pass the gesture origin to the
     * app, then cleared there.
     */
    private boolean gestureActive;
    /**
     * Records whether the touch instant bar is up, so the next matching tap hides it instead of
     * showing it again.
     */
    private boolean instantBarShown;
    /**
     * Static, so shared by every sorter panel: set when a selected object is an ink mark, and
     * cleared after stateChanged re-renders the thumbnail of lastStateIndex.
     */
    private static boolean inkSelectionActive = false;
    /**
     * Row index computed by the last selection event stateChanged processed.
     */
    private int lastStateIndex;
    /**
     * Result of the last isOverPlayIcon test; mouseReleased uses it to keep a double click on the
     * play icon from running command 4.
     */
    private boolean playIconHit = false;
    private ImageIcon emptyIcon;
    /**
     * Master view only: size of the 0.8-scale child rows, as int cell size and as float pitch
     * including slideGap.
     */
    private transient int cellWidthScaled;
    private transient int cellHeightScaled;
    private transient float scaledWidthF;
    private transient float scaledHeightF;
    /**
     * Total height of the master layout computed by recomputeLayout, without the top and bottom
     * margins.
     */
    private transient float contentHeight;
    /**
     * Master view: y of each section head relative to the content top, in group order; built by
     * recomputeLayout and searched by slideIndexAtY.
     */
    private transient float[] sectionOffsets;
    /**
     * Master view: flat row position of each section head, e.g. sections with 2 and 3 children
     * start at rows 0 and 3.
     */
    private transient int[] sectionStartIndex;
    /**
     * Master view cache from flat row position to packed key (see packSlideKey); cleared and
     * refilled for the visible range on every paint.
     */
    private transient HashMap layoutMap;
    /**
     * Set by onSlideEvent after master event types 108 and 126 so that the next setItemImage for
     * the last row also repaints the row above it; cleared after one use.
     */
    private transient boolean extendLastRow;
    /**
     * Insertion anchor saved by setPanelSize when it stops the marker; applyPendingScroll restores
     * it once a paint finds every visible thumbnail present.
     */
    private int pendingAnchor;
    private boolean pendingScroll;
    /**
     * Editor panel that owns this sorter; it supplies zoom, mode and run state and, in thumbnail
     * mode, the stored thumbnails.
     */
    private transient SlideEditorPanel controller;
    /**
     * Row count in thumbnail mode, parsed from the thumbnail signature; -1 until
     * initSizeFromSettings runs.
     */
    private transient int fixedItemCount = -1;
    /**
     * Master view: when set, computePreferredSize reports the panel height plus 5 instead of the
     * content height.
     */
    private transient boolean fullWidthMode;
    /**
     * Slide size in thumbnail mode, from signature entry 3 or 1280 x 720 when that entry is
     * missing.
     */
    private transient Dimension nativeSize;
    /**
     * onFocusLost sets this to false when it collapsed an existing selection and to true
     * otherwise.
     */
    private boolean focusEnabled = true;
    /**
     * Last text given to setToolTipText, already truncated; getToolTipText returns it unless hover
     * is blocked.
     */
    private String tooltipText;
    /**
     * Created lazily by getPopupHandler and queued by onSlideClicked after a play icon click.
     */
    private AfterActionTask popupHandler;

    /**
     * Builds a sorter bound to model, with master choosing the master view; listeners, drag
     * handler and thumbnail cache are all set up here.
     */
    public SlideSorterPanel2(DocumentModel model, boolean master) {
        this.enableInputMethods(false);
        this.masterView = master;
        this.model = model;
        this.controller = model.getViewport();
        this.settings = model.getSystemContext();
        this.thumbnailCache = new ImageCache2(this);
        // The cache starts dirty unless the editor has frozen its cache.
        this.thumbnailCache.setDirty(!this.controller.isCacheFrozen());
        this.dropMarker = new XorLineBlinker(this);
        this.dropMarker.setBlinkInterval(400);
        this.setBackground(this.settings.darkTheme ? PaintGraphics.pg_backColor : Color.white);
        this.setLayout(null);
        this.recomputeNumberWidth();
        // With no slides selectedIndices stays empty, so no selection frame is painted; otherwise
        // the model's active layout (master) or selected slide becomes the only selection.
        if (this.getSlideCount() > 0) {
            this.currentIndex = (master ? model.getActiveIndex2() : model.getSelectedIndex());
            this.selectedIndices.add(Integer.valueOf(this.currentIndex));
        }
        this.addListeners();
        this.dndHandler = new DndManager(this, this);
        this.emptyIcon = ImageLoader.getScaledIcon(6474, 2);
        // Normal view reserves one placeholder cache entry per slide; master view, whose cache
        // keys are packed layout keys, does not.
        if (!master) {
            this.thumbnailCache.addPlaceholders(this.getSlideCount());
        }
    }

    /**
     * Builds a sorter for thumbnail mode over the controller's stored thumbnails: no listeners,
     * drag handler or ImageCache2 are created, and row 0 starts selected because currentIndex is
     * still 0.
     */
    public SlideSorterPanel2(final SlideEditorPanel controller) {
        this.enableInputMethods(false);
        this.controller = controller;
        this.model = controller.getDocument();
        this.settings = controller.getApp();
        this.setLayout(null);
        // Has to run before any layout work, since getSlideCount and updateLayoutMetrics read
        // fixedItemCount and nativeSize in thumbnail mode.
        this.initSizeFromSettings();
        this.dropMarker = new XorLineBlinker(this);
        this.dropMarker.setBlinkInterval(400);
        this.recomputeNumberWidth();
        this.selectedIndices.add(Integer.valueOf(this.currentIndex));
        this.emptyIcon = ImageLoader.getScaledIcon(6474, 2);
        this.setBackground(this.settings.darkTheme ? PaintGraphics.pg_backColor : Color.white);
    }

    private void initSizeFromSettings() {
        // Signature entry 2 holds the row count as decimal text; a missing entry means 0, and text
        // that is not a number throws NumberFormatException out of the constructor.
        String slideCountStr = this.controller.thumbnails.getSignature(2);
        this.fixedItemCount = ((slideCountStr == null) ? 0 : Integer.parseInt(slideCountStr));
        String sizeStr = this.controller.thumbnails.getSignature(3);
        // Entry 3 holds "width,height", e.g. "1024,768" gives nativeSize 1024 x 768; text without
        // a comma falls back to 1280 x 720.
        if (sizeStr != null && sizeStr.contains(",")) {
            String[] parts = sizeStr.split(",");
            this.nativeSize = new Dimension(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]));
        } else {
            this.nativeSize = new Dimension(1280, 720);
        }
    }

    /**
     * Attaches this panel to another model: a new cache with one placeholder per slide, a new drag
     * handler, the model told the current zoom percent, and listener registration.
     */
    public void bindModel(final DocumentModel model) {
        this.enableInputMethods(false);
        this.model = model;
        this.controller = model.getViewport();
        this.thumbnailCache = new ImageCache2(this);
        this.thumbnailCache.addPlaceholders(this.getSlideCount());
        this.dndHandler = new DndManager(this, this);
        model.setThumbnailZoom(this.getZoomPercent());
        this.addListeners();
    }

    /**
     * Registers the panel for its own mouse and key input and for the model's state-change and
     * shape events.
     */
    private void addListeners() {
        this.addMouseListener(this);
        this.addMouseMotionListener(this);
        this.addKeyListener(this);
        this.model.addStateChangeListener(this);
        this.model.addShapeEvent(this);
    }

    private void removeListeners() {
        this.removeMouseListener(this);
        this.removeMouseMotionListener(this);
        this.removeKeyListener(this);
        this.removeMouseWheelListener(this);
        this.model.removeStateChangeListener(this);
        this.model.removeShapeEvent(this);
    }

    /**
     * Recomputes the number column width from the highest number shown and, when it changes,
     * resizes the cells by the difference and re-derives the zoom value so the strip keeps its
     * overall width.
     */
    public void recomputeNumberWidth() {
        int oldW = this.numberWidth;
        int w = 1;
        int count;
        if (this.model != null) {
            // Master view counts every flat row; normal view adds the numbering base from
            // getSelectionIndex, because numbers are drawn as i + base.
            count = (this.masterView ? this.model.getFlatCount() : (this.getSlideCount() + this.model.getSelectionIndex()));
        } else {
            count = this.getSlideCount();
        }
        // Up to two digits get a fixed 18 px column; from 100 upward the column is the pixel width
        // of the count's digits in numberFont.
        if (count < 100) {
            this.numberWidth = UIConstants.DPIAdjust(18);
        } else {
            this.numberWidth = UIConstants.DPIAdjust(
                    ShapeUtil.getSharedLabel().getFontMetrics(this.numberFont).stringWidth(String.valueOf(count)));
        }
        // The cell loses exactly what the column gained: a column growing from 18 to 25 turns a
        // 158 px cell into 151 px, and the height follows as 151 * slideAspectRatio.
        if (this.numberWidth != oldW && this.getSlideCount() > 0) {
            this.cellWidth -= this.numberWidth - oldW;
            this.cellHeight = (int) (this.cellWidth * this.slideAspectRatio);
            if (this.masterView) {
                this.cellWidthScaled -= this.numberWidth - oldW;
                this.cellHeightScaled = (int) (this.cellWidthScaled * this.slideAspectRatio);
            }
            // Zoom is only re-derived after fitToWidth has set fitScale. Example: fitScale 200,
            // zoomScale 0.5 and a column growing 18 to 24 give (100 - 24 + 18) / 200 = 0.47, plus
            // 0.005 for rounding, so 47; results under 5 become 5.
            if (this.fitScale != 0.0f) {
                final float ws = this.fitScale * this.zoomScale;
                int zoomValue = (int) (((ws - this.numberWidth + oldW) / this.fitScale + 0.005) * 100.0);
                if (zoomValue < 5) {
                    zoomValue = 5;
                }
                if (this.model != null) {
                    if (this.controller.getNormalPanel() != null) {
                        // The editor zoom is updated only in mode 0, and the normal panel and
                        // model zoom only in view mode 1.
                        if (this.controller.getCurrentMode() == 0) {
                            this.controller.setZoomLevel(zoomValue);
                        }
                        if (this.model.getViewMode() == 1) {
                            this.controller.getNormalPanel().setZoom(zoomValue);
                            this.model.setThumbnailZoom(zoomValue);
                        }
                    }
                } else if (this.controller != null && this.controller.getNormalPanel() != null) {
                    this.controller.getNormalPanel().setZoom(zoomValue);
                }
            }
        }
    }

    /**
     * Width to the left of the thumbnails: the number column plus an 8 px pad. All x positions in
     * painting and hit testing start from it.
     */
    public int getNumberAreaWidth() {
        return this.numberWidth + UIConstants.DPIAdjust(8);
    }

    /**
     * Example: slide width 960, zoom 0.66 and ratio 0.75 give 960 * 0.25 * 0.66 * 0.75 = 118.8,
     * plus the 18 px pad.
     */
    public float getContentWidth() {
        return this.model.getSlideSize().width * 0.25f * this.zoomScale * this.slideAspectRatio + UIConstants.DPIAdjust(18);
    }

    public float getSlideHeight() {
        return this.slideHeight;
    }

    public DocumentModel getSlideModel() {
        return this.model;
    }

    /**
     * Derives cell size and row pitch from the page (or nativeSize) and zoomScale, rebuilds master
     * offsets and sets the preferred size scrolling uses. Example: page width 960, zoom 0.66,
     * ratio 0.75 and gap 14 give base 240, cell 158 x 118, slideAreaWidth 172.4 and slideHeight
     * 132.8.
     */
    private void updateLayoutMetrics() {
        if (this.isThumbnailMode()) {
            final int w = this.nativeSize.width;
            this.baseSlideWidth = this.nativeSize.width * 0.25f;
            this.slideAspectRatio = this.nativeSize.height / (w * 1.0f);
        } else if (this.model != null) {
            this.baseSlideWidth = this.model.getPageWidthUnits() * 0.25f;
            this.slideAspectRatio = this.model.getPageHeightUnits() / (this.model.getBaseHeight() * 1.0f);
        }
        this.cellWidth = (int) (this.baseSlideWidth * this.zoomScale);
        this.cellHeight = (int) (this.baseSlideWidth * this.zoomScale * this.slideAspectRatio);
        this.slideAreaWidth = this.baseSlideWidth * this.zoomScale + this.slideGap;
        this.slideHeight = this.baseSlideWidth * this.zoomScale * this.slideAspectRatio + this.slideGap;
        // Child rows are 80% of a section row. recomputeLayout runs afterwards so sectionOffsets
        // follow the new heights; the 0.05 test matches the floor setZoom keeps.
        if (this.masterView) {
            final double s = this.zoomScale;
            if (s >= 0.05) {
                this.cellWidthScaled = (int) (this.baseSlideWidth * this.zoomScale * 0.8);
                this.cellHeightScaled = (int) (this.baseSlideWidth * this.zoomScale * this.slideAspectRatio * 0.8);
                this.scaledWidthF = this.baseSlideWidth * this.zoomScale * 0.8f + this.slideGap;
                this.scaledHeightF = this.baseSlideWidth * this.zoomScale * this.slideAspectRatio * 0.8f + this.slideGap;
                this.recomputeLayout();
            }
        }
        Dimension dim;
        // Height covers every row plus a top and bottom margin: master view uses the measured
        // contentHeight, the normal list slideHeight times the row count.
        if (this.masterView) {
            dim = new Dimension(this.panelWidth - 1, (int) (this.contentHeight + this.topMargin * 2));
        } else {
            dim = new Dimension(this.panelWidth - 1, (int) (this.slideHeight * this.getSlideCount() + this.topMargin * 2));
        }
        this.setPreferredSize(dim);
    }

    /**
     * Alternative size estimate: zoomOnly uses this panel's zoomScale, otherwise the normal
     * panel's zoom. A row is cell width plus 14 px wide and wd * ratio + 5 px high, e.g. base 240
     * at zoom 0.5 gives 134 x 105; master view ignores zoom and reports contentHeight, or the
     * panel height in full-width mode.
     */
    public Dimension computePreferredSize(final boolean zoomOnly) {
        if (this.masterView) {
            return new Dimension(this.panelWidth - 1, this.fullWidthMode ? (this.panelHeight + 5) : ((int) (this.contentHeight + this.topMargin * 2)));
        }
        final float z = zoomOnly ? this.zoomScale : this.controller.getNormalPanel().getZoomValue();
        final int cnt = this.getSlideCount();
        final int wd = (int) (this.baseSlideWidth * z + UIConstants.DPIAdjust(14));
        final int hd = (int) (wd * this.slideAspectRatio + UIConstants.DPIAdjust(5));
        return new Dimension(wd + this.numberWidth + 2, hd * cnt);
    }

    /**
     * Paints only the visible rows, layer by layer: rollover frame, selection frames, numbers and
     * icons, co-editing marks, placeholders, master connectors, then thumbnails, and last the drag
     * drop line.
     */
    @Override
    public void paintComponent(final Graphics g) {
        super.paintComponent(g);
        final Rectangle clip = this.getVisibleRect();
        float dy = -1.0f;
        int first;
        int last;
        // slideIndexAt with recode caches the first and last visible keys in layoutMap and
        // fillSlideIndexMap fills the rows between, so the loop below can read a key for every
        // visible row; dy starts at the first row's y.
        if (this.masterView) {
            this.layoutMap.clear();
            first = this.slideIndexAt(clip.y, true);
            last = this.slideIndexAt(clip.y + clip.height, true);
            if (first == -1 || last == -1) {
                return;
            }
            this.fillSlideIndexMap(first, last);
            dy = this.getSlideY(first);
        } else {
            // Example: slideHeight 130, clip y 300 and height 500 give rows 2 to 6 before clamping
            // to the slide range.
            first = (int) (clip.y / this.slideHeight);
            last = (int) ((clip.y + clip.height) / this.slideHeight);
        }
        // Taken before clamping, so it can count rows past the last slide.
        this.visibleSlideCount = last - first + 1;
        if (first < 0) {
            first = 0;
        }
        if (last >= this.getSlideCount()) {
            last = this.getSlideCount() - 1;
        }
        // With no slides last is -1 and nothing but the background is painted.
        if (last < 0) {
            return;
        }
        final Graphics2D g2 = (Graphics2D) g;
        this.paintCaretFrame(g2);
        this.paintSelectionBorders(g2);
        this.paintNumbers(first, last, g2);
        this.paintSlideMarks(g2);
        this.paintPlaceholders(g2, last);
        this.paintConnectors(first, last, g2, clip);
        if (this.controller.isThumbnailsVisible()) {
            BufferedImage image = null;
            int dragMax = -1;
            int dragIdx = last;
            for (int i = first; i <= last; ++i) {
                SheetModel slide = this.getItem(i);
                boolean isSectionStart = false;
                int code;
                if (slide != null) {
                    if (this.masterView) {
                        // Each master row starts below the previous one: slideHeight after a
                        // section head, scaledHeightF after a child, the same spacing
                        // recomputeLayout uses for its offsets.
                        code = (Integer) this.layoutMap.get(i);
                        isSectionStart = this.isSectionMarker(code);
                        final int prev = i - 1;
                        if (prev >= first) {
                            dy += this.isSectionMarker(((Integer) this.layoutMap.get(Integer.valueOf(prev))).intValue())
                                    ? this.slideHeight : this.scaledHeightF;
                        }
                    } else {
                        code = slide.getIndex();
                    }
                    if (code != -1) {
                        image = this.thumbnailCache.loadImage(code);
                    }
                } else {
                    image = this.getThumbnail(i);
                    code = i;
                }
                if (image != null) {
                    if (this.masterView) {
                        this.drawSlideImage(g2, image, isSectionStart, (int) dy + UIConstants.DPIAdjust(8) + this.topMargin);
                    } else {
                        // Bicubic interpolation smooths the scaled thumbnail; the previous hints
                        // are restored so later layers draw unchanged.
                        final RenderingHints rh = g2.getRenderingHints();
                        g2.setRenderingHint(RenderingHints.KEY_INTERPOLATION,
                                RenderingHints.VALUE_INTERPOLATION_BICUBIC);
                        g2.drawImage(image, this.getNumberAreaWidth() + UIConstants.DPIAdjust(6),
                                (int) (this.slideHeight * i + UIConstants.DPIAdjust(8) + this.topMargin),
                                this.cellWidth - UIConstants.DPIAdjust(1), this.cellHeight - UIConstants.DPIAdjust(1),
                                this);
                        g2.setRenderingHints(rh);
                    }
                    image = null;
                    // Rows drawn from an image the cache has not rendered yet, and rows drawn as
                    // empty icons, widen the dragIdx..dragMax range of rows still needing a
                    // render.
                    if (this.thumbnailCache != null && !this.thumbnailCache.isRendered(code)) {
                        if (dragIdx > i) {
                            dragIdx = i;
                        }
                        if (dragMax < i) {
                            dragMax = i;
                        }
                    }
                } else {
                    if (dragIdx > i) {
                        dragIdx = i;
                    }
                    if (dragMax < i) {
                        dragMax = i;
                    }
                    this.drawEmptyIcon(g2, i);
                }
            }
            // Missing thumbnails are rendered in one batch for that range unless ShapeUtil reports
            // exporting, which mouseWheelMoved sets while scrolling; that return also skips the
            // drop line. When nothing is missing, a deferred insertion marker is restored.
            if (this.thumbnailCache != null && dragMax != -1) {
                if (ShapeUtil.isExporting()) {
                    return;
                }
                this.thumbnailCache.scheduleRender(dragIdx, dragMax, this.visibleSlideCount);
            } else {
                this.applyPendingScroll();
            }
        }
        // With dropLineY at -1 the line runs from x -1 to -1 at y -1, outside the panel.
        g.setColor(Color.gray);
        g.drawLine(UIConstants.DPIAdjust((this.dropLineY == -1) ? -1 : 6), this.dropLineY,
                (this.dropLineY == -1) ? -1 : (this.getWidth() - UIConstants.DPIAdjust(4)), this.dropLineY);
    }

    /**
     * Linear scan of selectedIndices; false for a null or empty list.
     */
    private boolean isSelected(final int i) {
        if (this.selectedIndices != null) {
            final int sz = this.selectedIndices.size();
            if (sz > 0) {
                for (int idx = 0; idx < sz; ++idx) {
                    if (((Integer) this.selectedIndices.get(idx)).intValue() == i) {
                        return true;
                    }
                }
                return false;
            }
        }
        return false;
    }

    /**
     * Light-theme number column: frames each visible row, writes its number, marks slides
     * reporting isShown, and draws play and pause icons; the dark theme goes to
     * paintSlideNumbersPlain.
     */
    private void paintNumbers(final int first, final int last, final Graphics2D g2) {
        if (this.settings.darkTheme) {
            this.paintSlideNumbersPlain(first, last, g2);
            return;
        }
        g2.setFont(this.menuFont);
        g2.setColor(Color.black);
        String text = null;
        final int w = this.numberMetrics.getHeight();
        for (int i = first; i <= last; ++i) {
            boolean section = false;
            int sy = -1;
            if (this.masterView) {
                section = this.isSlideMarked(i);
            }
            // Normal rows read i + base, where base is the model's getSelectionIndex or signature
            // entry 9 in thumbnail mode; with base 1, row 0 reads "1".
            if (!this.masterView) {
                g2.drawRect(this.getNumberAreaWidth() + UIConstants.DPIAdjust(6) - 1,
                        (int) (this.slideHeight * i + this.topMargin + this.slideGap / 2) + ((UIConstants.DPIZoom < 1.5) ? 0 : 1),
                        this.cellWidth, this.cellHeight + UIConstants.DPIAdjust(1));
                int based = 0;
                if (this.model != null) {
                    based = this.model.getSelectionIndex();
                } else if (this.isThumbnailMode()) {
                    final String offset = this.controller.thumbnails.getSignature(9);
                    based = ((offset == null) ? 0 : Integer.parseInt(offset));
                }
                text = String.valueOf(i + based);
                g2.drawString(text, (this.getNumberAreaWidth() - this.getNumberWidth(i + based)) / 2,
                        this.slideHeight * i + this.topMargin + UIConstants.DPIAdjust(16));
            } else {
                // Master view numbers only section heads, by group order + 1; child rows get a
                // smaller frame shifted right by cellWidth - cellWidthScaled so it lines up with
                // the indented thumbnail.
                sy = (int) this.getSlideY(i);
                final int top = sy + this.topMargin + this.slideGap / 2;
                if (section) {
                    final int ty = sy + this.topMargin + UIConstants.DPIAdjust(16);
                    g2.drawRect(this.getNumberAreaWidth() + UIConstants.DPIAdjust(5), top, this.cellWidth,
                            this.cellHeight);
                    final int layoutIndex = this.unpackLayoutIndex((Integer) this.layoutMap.get(i));
                    final GridKey ss = this.model.getGridKey(layoutIndex);
                    final int index = this.model.indexOfGroup(ss) + 1;
                    text = String.valueOf(index);
                    g2.drawString(text, (this.getNumberAreaWidth() - this.getNumberWidth(index)) / 2, ty);
                } else {
                    g2.drawRect(this.getNumberAreaWidth() + UIConstants.DPIAdjust(5) + (this.cellWidth - this.cellWidthScaled),
                            top, this.cellWidthScaled, this.cellHeightScaled);
                }
            }
            if (this.model != null) {
                // A slide reporting isShown gets a gray box around its number crossed by a
                // diagonal; on OS 0 the box starts 1 px further left and is 2 px narrower.
                if (!this.isMasterView() && this.model.getSlide(i) != null && this.model.getSlide(i).isShown()) {
                    final int m = this.numberMetrics.stringWidth(text);
                    Rectangle2D box;
                    if (UIConstants.OS == 0) {
                        box = new Rectangle2D.Double(
                                (this.getNumberAreaWidth() - this.getNumberWidth(i + this.model.getSelectionIndex())) / 2
                                        - UIConstants.DPIAdjust(1),
                                (int) (this.slideHeight * i + this.topMargin + UIConstants.DPIAdjust(5)),
                                m + UIConstants.DPIAdjust(1),
                                w - UIConstants.DPIAdjust(2));
                    } else {
                        box = new Rectangle2D.Double(
                                (this.getNumberAreaWidth() - this.getNumberWidth(i + this.model.getSelectionIndex())) / 2,
                                (int) (this.slideHeight * i + this.topMargin + UIConstants.DPIAdjust(5)),
                                m + UIConstants.DPIAdjust(3),
                                w - UIConstants.DPIAdjust(2));
                    }
                    g2.setColor(Color.gray);
                    g2.draw(box);
                    g2.draw(new Line2D.Double(box.getX(), box.getY(), box.getX() + box.getWidth(),
                            box.getY() + box.getHeight()));
                }
                // Icons need cells taller than 40 px, and in master view only section heads get
                // them. Flag bit 1 draws the play icon, black when hovered; bit 2 draws the pause
                // icon, 12 px lower when both bits are set.
                if (this.cellHeight > UIConstants.DPIAdjust(40)) {
                    int py = 0;
                    if (this.masterView) {
                        if (!section) {
                            continue;
                        }
                        if (i > 0) {
                            py = sy + this.topMargin;
                        }
                    }
                    final int flags = this.getSlideMarkFlags(i);
                    if ((flags & 0x1) > 0) {
                        final Color oldColor = g2.getColor();
                        if (this.playIconIndex != i) {
                            g2.setColor(Color.GRAY);
                        } else {
                            g2.setColor(Color.BLACK);
                        }
                        if (this.masterView) {
                            this.drawPlayIcon((this.getNumberAreaWidth() - this.getNumberWidth(i)) / 2,
                                    py + UIConstants.DPIAdjust(22), UIConstants.DPIAdjust(12),
                                    UIConstants.DPIAdjust(12), g2);
                        } else {
                            this.drawPlayIcon((this.getNumberAreaWidth() - this.getNumberWidth(i)) / 2,
                                    (int) (this.slideHeight * i + this.topMargin + UIConstants.DPIAdjust(22)),
                                    UIConstants.DPIAdjust(12), UIConstants.DPIAdjust(12), g2);
                        }
                        g2.setColor(oldColor);
                        if ((flags & 0x2) > 0) {
                            g2.setColor(Color.GRAY);
                            this.drawPauseIcon((this.getNumberAreaWidth() - this.getNumberWidth(i)) / 2,
                                    py + UIConstants.DPIAdjust(34), UIConstants.DPIAdjust(12), UIConstants.DPIAdjust(12),
                                    g2);
                            g2.setColor(oldColor);
                        }
                    } else if ((flags & 0x2) > 0) {
                        final Color oldColor = g2.getColor();
                        g2.setColor(Color.GRAY);
                        this.drawPauseIcon((this.getNumberAreaWidth() - this.getNumberWidth(i)) / 2,
                                py + UIConstants.DPIAdjust(22), UIConstants.DPIAdjust(12), UIConstants.DPIAdjust(12),
                                g2);
                        g2.setColor(oldColor);
                    }
                }
            }
        }
    }

    /**
     * Dark-theme counterpart of paintNumbers: it uses theme colors and EBeanUtilities.paintText
     * and skips the plain frame on hovered or selected rows, because paintRolloverFrame and
     * paintSelectionBordersPlain draw theirs.
     */
    private void paintSlideNumbersPlain(final int first, final int last, final Graphics2D g2) {
        g2.setFont(this.menuFont);
        String text = null;
        this.numberMetrics.getHeight();
        for (int i = first; i <= last; ++i) {
            boolean section = false;
            int sy = -1;
            if (this.masterView) {
                section = this.isSlideMarked(i);
                sy = (int) this.getSlideY(i);
            }
            final boolean selected = this.isSelected(i);
            if (i != this.hoverIndex && !selected) {
                g2.setColor(PaintGraphics.slideBorderColor);
                if (this.masterView) {
                    if (section) {
                        g2.drawRect(this.getNumberAreaWidth() + UIConstants.DPIAdjust(4),
                                sy + this.topMargin + this.slideGap / 2 - UIConstants.DPIAdjust(1),
                                this.cellWidth + UIConstants.DPIAdjust(2), this.cellHeight + UIConstants.DPIAdjust(2));
                    } else {
                        g2.drawRect(this.getNumberAreaWidth() + UIConstants.DPIAdjust(4) + (this.cellWidth - this.cellWidthScaled),
                                sy + this.topMargin + this.slideGap / 2 - UIConstants.DPIAdjust(1),
                                this.cellWidthScaled + UIConstants.DPIAdjust(2), this.cellHeightScaled + UIConstants.DPIAdjust(2));
                    }
                } else {
                    g2.drawRect(this.getNumberAreaWidth() + UIConstants.DPIAdjust(4),
                            (int) (this.slideHeight * i + this.topMargin + this.slideGap / 2) - UIConstants.DPIAdjust(1),
                            this.cellWidth + UIConstants.DPIAdjust(2), this.cellHeight + UIConstants.DPIAdjust(2));
                }
            }
            g2.setColor(selected ? RUIConstants.PG_SELECTSLIDE_NUMBER_COLOR
                    : RUIConstants.PG_UNSELECTSLIDE_NUMBER_COLOR);
            int sx = 0;
            final int ty = this.masterView ? (sy + this.topMargin) : ((int) (this.slideHeight * i + this.topMargin));
            if (!this.masterView) {
                // The base starts at 1 here and is replaced by signature entry 9 in thumbnail mode
                // or by the model's getSelectionIndex.
                int based = 1;
                if (this.isThumbnailMode()) {
                    final String offset = this.controller.thumbnails.getSignature(9);
                    based = ((offset == null) ? 0 : Integer.parseInt(offset));
                } else if (this.model != null) {
                    based = this.model.getSelectionIndex();
                }
                text = String.valueOf(i + based);
                sx = (this.getNumberAreaWidth() - this.getNumberWidth(i + based)) / 2;
                EBeanUtilities.paintText(g2, text, sx, ty, this.menuFont, 8);
            } else if (section) {
                final int layoutIndex = this.unpackLayoutIndex((Integer) this.layoutMap.get(i));
                final GridKey ss = this.model.getGridKey(layoutIndex);
                final int index = this.model.indexOfGroup(ss) + 1;
                text = String.valueOf(index);
                sx = (this.getNumberAreaWidth() - this.getNumberWidth(index)) / 2;
                EBeanUtilities.paintText(g2, text, sx, ty, this.menuFont, 8);
            }
            if (this.model != null) {
                // A slide reporting isShown gets a diagonal through its number text.
                if (!this.isMasterView() && this.model.getSlide(i) != null && this.model.getSlide(i).isShown()) {
                    final int m = this.numberMetrics.stringWidth(text);
                    g2.setColor(RUIConstants.PG_UNSELECTSLIDE_NUMBER_COLOR.darker());
                    g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
                    g2.drawLine(sx - UIConstants.DPIAdjust(2), ty + UIConstants.DPIAdjust(3), sx + m,
                            ty + UIConstants.DPIAdjust(16));
                }
                // Same icon rules as paintNumbers, with master icons aligned to the section
                // number's x.
                if (this.cellHeight > UIConstants.DPIAdjust(40)) {
                    int py = 0;
                    if (this.masterView) {
                        if (!section) {
                            continue;
                        }
                        py = sy + this.topMargin;
                    }
                    final int flags = this.getSlideMarkFlags(i);
                    if ((flags & 0x1) > 0) {
                        final Color oldColor = g2.getColor();
                        if (this.playIconIndex != i) {
                            g2.setColor(Color.GRAY);
                        } else {
                            g2.setColor(Color.BLACK);
                        }
                        if (this.masterView) {
                            this.drawPlayIcon(sx, py + UIConstants.DPIAdjust(22), UIConstants.DPIAdjust(12),
                                    UIConstants.DPIAdjust(12), g2);
                        } else {
                            this.drawPlayIcon((this.getNumberAreaWidth() - this.getNumberWidth(i)) / 2,
                                    (int) (this.slideHeight * i + this.topMargin + UIConstants.DPIAdjust(22)),
                                    UIConstants.DPIAdjust(12), UIConstants.DPIAdjust(12), g2);
                        }
                        g2.setColor(oldColor);
                        if ((flags & 0x2) > 0) {
                            g2.setColor(Color.GRAY);
                            this.drawPauseIcon(sx, py + UIConstants.DPIAdjust(34), UIConstants.DPIAdjust(12), UIConstants.DPIAdjust(12),
                                    g2);
                            g2.setColor(oldColor);
                        }
                    } else if ((flags & 0x2) > 0) {
                        final Color oldColor = g2.getColor();
                        g2.setColor(Color.GRAY);
                        this.drawPauseIcon(sx, py + UIConstants.DPIAdjust(22), UIConstants.DPIAdjust(12), UIConstants.DPIAdjust(12), g2);
                        g2.setColor(oldColor);
                    }
                }
            }
        }
    }

    /**
     * Draws the play icon in a w x h box: a diamond joining the box's edge midpoints inset by 3
     * px, five short ticks down the left edge, and small ticks above and below the diamond.
     */
    public void drawPlayIcon(final int x, final int y, final int w, final int h, final Graphics2D g) {
        // Both branches set the same five points; the first also allocates the shared buffers.
        if (this.polygonXs == null || this.polygonYs == null) {
            this.polygonXs = new int[5];
            this.polygonYs = new int[5];
            this.polygonXs[0] = x + w / 2;
            this.polygonXs[1] = x + UIConstants.DPIAdjust(3);
            this.polygonXs[2] = this.polygonXs[0];
            this.polygonXs[3] = x + w - UIConstants.DPIAdjust(3);
            this.polygonXs[4] = this.polygonXs[0];
            this.polygonYs[0] = y + UIConstants.DPIAdjust(3);
            this.polygonYs[1] = y + h / 2;
            this.polygonYs[2] = y + h - UIConstants.DPIAdjust(3);
            this.polygonYs[3] = this.polygonYs[1];
            this.polygonYs[4] = this.polygonYs[0];
        } else {
            this.polygonXs[0] = x + w / 2;
            this.polygonXs[1] = x + UIConstants.DPIAdjust(3);
            this.polygonXs[2] = this.polygonXs[0];
            this.polygonXs[3] = x + w - UIConstants.DPIAdjust(3);
            this.polygonXs[4] = this.polygonXs[0];
            this.polygonYs[0] = y + UIConstants.DPIAdjust(3);
            this.polygonYs[1] = y + h / 2;
            this.polygonYs[2] = y + h - UIConstants.DPIAdjust(3);
            this.polygonYs[3] = this.polygonYs[1];
            this.polygonYs[4] = this.polygonYs[0];
        }
        g.drawLine(x, y + UIConstants.DPIAdjust(2), x + UIConstants.DPIAdjust(3), y + UIConstants.DPIAdjust(2));
        g.drawLine(x, y + UIConstants.DPIAdjust(4), x + UIConstants.DPIAdjust(2), y + UIConstants.DPIAdjust(4));
        g.drawLine(x, y + UIConstants.DPIAdjust(6), x + UIConstants.DPIAdjust(1), y + UIConstants.DPIAdjust(6));
        g.drawLine(x, y + UIConstants.DPIAdjust(8), x + UIConstants.DPIAdjust(2), y + UIConstants.DPIAdjust(8));
        g.drawLine(x, y + UIConstants.DPIAdjust(10), x + UIConstants.DPIAdjust(3), y + UIConstants.DPIAdjust(10));
        g.drawLine(x + w / 2, y + UIConstants.DPIAdjust(2), x + w / 2, y + UIConstants.DPIAdjust(3));
        g.drawLine(x + w / 2, y + h - UIConstants.DPIAdjust(3), x + w / 2, y + h - UIConstants.DPIAdjust(2));
        g.drawPolygon(this.polygonXs, this.polygonYs, 5);
    }

    /**
     * Draws the pause icon: a filled rectangle 6 px tall from 2 px left of centre to 3 px inside
     * the right edge, a line leading in from the left edge, and two vertical bars.
     */
    public void drawPauseIcon(final int x, final int y, final int w, final int h, final Graphics2D g) {
        if (this.polygonXs == null || this.polygonYs == null) {
            this.polygonXs = new int[5];
            this.polygonYs = new int[5];
            this.polygonXs[0] = x + w / 2 - UIConstants.DPIAdjust(2);
            this.polygonXs[1] = this.polygonXs[0];
            this.polygonXs[2] = x + w - UIConstants.DPIAdjust(3);
            this.polygonXs[3] = this.polygonXs[2];
            this.polygonXs[4] = this.polygonXs[0];
            this.polygonYs[0] = y + h / 2 - UIConstants.DPIAdjust(3);
            this.polygonYs[1] = y + h / 2 + UIConstants.DPIAdjust(3);
            this.polygonYs[2] = this.polygonYs[1];
            this.polygonYs[3] = this.polygonYs[0];
            this.polygonYs[4] = this.polygonYs[0];
        } else {
            this.polygonXs[0] = x + w / 2 - UIConstants.DPIAdjust(2);
            this.polygonXs[1] = this.polygonXs[0];
            this.polygonXs[2] = x + w - UIConstants.DPIAdjust(3);
            this.polygonXs[3] = this.polygonXs[2];
            this.polygonXs[4] = this.polygonXs[0];
            this.polygonYs[0] = y + h / 2 - UIConstants.DPIAdjust(3);
            this.polygonYs[1] = y + h / 2 + UIConstants.DPIAdjust(3);
            this.polygonYs[2] = this.polygonYs[1];
            this.polygonYs[3] = this.polygonYs[0];
            this.polygonYs[4] = this.polygonYs[0];
        }
        g.drawLine(x, y + h / 2, this.polygonXs[0], y + h / 2);
        g.drawLine(this.polygonXs[0], y + 1, this.polygonXs[0], y + h - UIConstants.DPIAdjust(1));
        g.drawLine(this.polygonXs[2], y + 2, this.polygonXs[2], y + h - UIConstants.DPIAdjust(2));
        g.fillPolygon(this.polygonXs, this.polygonYs, 5);
    }

    /**
     * Marks row c's thumbnail stale so the next paint re-renders it; the cache is keyed by the
     * slide's own index, not its row. Rows out of range and calls during a running show are
     * ignored.
     */
    public void selectSlide(final int c) {
        if (c < 0 || c >= this.getSlideCount()) {
            return;
        }
        if (this.controller != null && this.controller.isRunning()) {
            return;
        }
        this.thumbnailCache.markStale(this.getItem(c).getIndex());
        this.repaint();
    }

    /**
     * Same as selectSlide for cache keys given directly, such as master keys from getSlideKeys.
     */
    public void selectSlides(final int[] index) {
        if (index == null || index.length <= 0) {
            return;
        }
        if (this.controller != null && this.controller.isRunning()) {
            return;
        }
        for (int i = 0, length = index.length; i < length; ++i) {
            this.thumbnailCache.markStale(index[i]);
        }
        this.repaint();
    }

    /**
     * Called when a rendered image is ready and repaints only the affected cell. Returns false for
     * a null image or when the panel has no Graphics yet, e.g. before it is shown.
     */
    @Override
    public boolean setItemImage(final int idx, final Image image) {
        if (image == null || this.getGraphics() == null) {
            return false;
        }
        if (this.masterView) {
            if (this.isSlideMarked(idx)) {
                this.repaint(this.getNumberAreaWidth() + UIConstants.DPIAdjust(6),
                        (int) (this.getSlideY(idx) + UIConstants.DPIAdjust(8) + this.topMargin),
                        this.cellWidth - UIConstants.DPIAdjust(1), this.cellHeight - UIConstants.DPIAdjust(1));
            } else {
                // After master event 108 or 126 the last child row is repainted together with the
                // row above it; the flag is then cleared.
                if (this.extendLastRow && idx > 0 && idx == this.getSlideCount() - 1) {
                    this.repaint(this.getNumberAreaWidth() + UIConstants.DPIAdjust(6),
                            (int) (this.getSlideY(idx - 1) + UIConstants.DPIAdjust(8) + this.topMargin), this.cellWidth,
                            (int) (this.cellHeightScaled + this.slideHeight));
                } else {
                    this.repaint(this.getNumberAreaWidth() + UIConstants.DPIAdjust(6),
                            (int) (this.getSlideY(idx) + UIConstants.DPIAdjust(8) + this.topMargin), this.cellWidth,
                            this.cellHeightScaled);
                }
                this.extendLastRow = false;
            }
        } else {
            // A hover row past the slide count is repainted once and the hover cleared.
            if (this.hoverIndex > this.getSlideCount()) {
                this.repaint(this.getNumberAreaWidth() + UIConstants.DPIAdjust(6),
                        (int) (this.slideHeight * this.hoverIndex + UIConstants.DPIAdjust(8) + this.topMargin),
                        this.cellWidth - 1, this.cellHeight - 1);
                this.hoverIndex = -1;
            }
            this.repaint(this.getNumberAreaWidth() + UIConstants.DPIAdjust(6),
                    (int) (this.slideHeight * idx + UIConstants.DPIAdjust(8) + this.topMargin),
                    this.cellWidth - UIConstants.DPIAdjust(1), this.cellHeight - UIConstants.DPIAdjust(1));
        }
        return true;
    }

    /**
     * Level-addressed images are not shown by this view, so the call always reports false.
     */
    @Override
    public boolean setItemImageAt(final int level, final int index, final Image img) {
        return false;
    }

    /**
     * Light-theme selection frames: a 3 px frame 8 px larger than each selected cell, black while
     * focused and gray after focus loss (see onFocusGained and onFocusLost).
     */
    private void paintSelectionBorders(final Graphics2D g) {
        if (this.settings.darkTheme) {
            this.paintSelectionBordersPlain(g);
            return;
        }
        final Stroke old = g.getStroke();
        g.setStroke(this.selectionStroke2);
        g.setColor(this.getBorderColor());
        for (int sz = this.selectedIndices.size(), j = 0; j < sz; ++j) {
            final int i = (Integer) this.selectedIndices.get(j);
            if (this.masterView) {
                final boolean section = this.isSlideMarked(i);
                final int sy = (int) this.getSlideY(i) + this.topMargin + UIConstants.DPIAdjust(3);
                if (section) {
                    g.drawRect(this.getNumberAreaWidth() + UIConstants.DPIAdjust(1), sy, this.cellWidth + UIConstants.DPIAdjust(8), this.cellHeight + UIConstants.DPIAdjust(8));
                } else {
                    g.drawRect(this.getNumberAreaWidth() + UIConstants.DPIAdjust(2) + (this.cellWidth - this.cellWidthScaled),
                            sy + UIConstants.DPIAdjust(1), this.cellWidthScaled + UIConstants.DPIAdjust(7),
                            this.cellHeightScaled + UIConstants.DPIAdjust(7));
                }
            } else {
                g.drawRect(this.getNumberAreaWidth() + UIConstants.DPIAdjust(1),
                        (int) (this.slideHeight * i + this.topMargin + UIConstants.DPIAdjust(3)),
                        this.cellWidth + UIConstants.DPIAdjust(8), this.cellHeight + UIConstants.DPIAdjust(8));
            }
        }
        g.setStroke(old);
    }

    /**
     * Dark-theme frames are tighter, 4 px larger at offset 3, and skip the hovered row, which
     * paintRolloverFrame draws.
     */
    private void paintSelectionBordersPlain(final Graphics2D g) {
        final Stroke old = g.getStroke();
        g.setStroke(this.selectionStroke2);
        g.setColor(this.getBorderColor());
        for (int sz = this.selectedIndices.size(), j = 0; j < sz; ++j) {
            final int i = (Integer) this.selectedIndices.get(j);
            if (i != this.hoverIndex) {
                if (this.masterView) {
                    final boolean section = this.isSlideMarked(i);
                    final int sy = (int) this.getSlideY(i) + this.topMargin + UIConstants.DPIAdjust(5);
                    if (section) {
                        g.drawRect(this.getNumberAreaWidth() + UIConstants.DPIAdjust(3), sy, this.cellWidth + UIConstants.DPIAdjust(4),
                                this.cellHeight + UIConstants.DPIAdjust(4));
                    } else {
                        g.drawRect(this.getNumberAreaWidth() + UIConstants.DPIAdjust(3) + (this.cellWidth - this.cellWidthScaled),
                                sy, this.cellWidthScaled + UIConstants.DPIAdjust(4),
                                this.cellHeightScaled + UIConstants.DPIAdjust(4));
                    }
                } else {
                    g.drawRect(this.getNumberAreaWidth() + UIConstants.DPIAdjust(3),
                            (int) (this.slideHeight * i + this.topMargin + UIConstants.DPIAdjust(5)),
                            this.cellWidth + UIConstants.DPIAdjust(4), this.cellHeight + UIConstants.DPIAdjust(4));
                }
            }
        }
        g.setStroke(old);
    }

    /**
     * Only while co-editing: frames every row whose slide has a label from the editor's event
     * listener, or that is the model's selected slide; blue when the label equals the system
     * context's current label, orange otherwise.
     */
    private void paintSlideMarks(final Graphics2D g) {
        if (!this.controller.isCoEditing()) {
            return;
        }
        final Stroke old = g.getStroke();
        g.setStroke(this.selectionStroke2);
        for (int count = this.model.getSlideCount(), i = 0; i < count; ++i) {
            final String label = this.model.getViewport().getEventListener().getLabelAt(this.model.getItemIndex(i));
            if (label != null || i == this.model.getSelectedIndex()) {
                if (label != null && label.equals(this.model.getSystemContext().getCurrentLabel())) {
                    g.setColor(Color.blue);
                } else {
                    g.setColor(Color.orange);
                }
                g.drawRect(getNumberAreaWidth() + UIConstants.DPIAdjust(1),
                        (int) (this.slideHeight * i + this.topMargin + UIConstants.DPIAdjust(3)),
                        this.cellWidth + UIConstants.DPIAdjust(8), this.cellHeight + UIConstants.DPIAdjust(8));
            }
        }
        g.setStroke(old);
    }

    /**
     * Light-theme rollover: a 2 px black frame 10 px larger than the hovered cell, sized to the
     * child cell for master child rows.
     */
    private void paintCaretFrame(final Graphics2D g) {
        boolean slideEnable = false;
        if (this.masterView && this.hoverIndex != -1) {
            slideEnable = this.isSlideMarked(this.hoverIndex);
        }
        if (this.settings.darkTheme) {
            this.paintRolloverFrame(g, slideEnable);
            return;
        }
        if (this.hoverIndex == -1) {
            return;
        }
        if (this.hoverIndex > this.getSlideCount()) {
            return;
        }
        final Stroke oldStroke = g.getStroke();
        g.setStroke(this.rolloverStroke);
        g.setColor(Color.black);
        if (this.masterView) {
            final int sy = (int) this.getSlideY(this.hoverIndex) + this.topMargin + UIConstants.DPIAdjust(2);
            if (slideEnable) {
                g.drawRect(this.getNumberAreaWidth(), sy, this.cellWidth + UIConstants.DPIAdjust(10),
                        this.cellHeight + UIConstants.DPIAdjust(10));
            } else {
                g.drawRect(this.getNumberAreaWidth() + (this.cellWidth - this.cellWidthScaled) + UIConstants.DPIAdjust(1),
                        sy + UIConstants.DPIAdjust(1), this.cellWidthScaled + UIConstants.DPIAdjust(9),
                        this.cellHeightScaled + UIConstants.DPIAdjust(9));
            }
        } else {
            g.drawRect(this.getNumberAreaWidth(),
                    (int) (this.slideHeight * this.hoverIndex + this.topMargin + UIConstants.DPIAdjust(2)),
                    this.cellWidth + UIConstants.DPIAdjust(10), this.cellHeight + UIConstants.DPIAdjust(10));
        }
        g.setStroke(oldStroke);
    }

    /**
     * Dark theme: a hovered selected row gets a 4 px frame in the selected-rollover color and a
     * hovered unselected row a 2 px frame, each hugging the cell.
     */
    private void paintRolloverFrame(final Graphics2D g, final boolean slideEnable) {
        if (this.hoverIndex == -1) {
            return;
        }
        if (this.hoverIndex > this.getSlideCount()) {
            return;
        }
        final Stroke oldStroke = g.getStroke();
        int topOffset = 0;
        if (this.isSelected(this.hoverIndex)) {
            g.setStroke(this.rolloverStrokeThick);
            g.setColor(RUIConstants.PG_SELECTSLIDE_ROLLOVER_BORDER_COLOR);
            if (this.masterView) {
                topOffset = (int) this.getSlideY(this.hoverIndex) + this.topMargin + UIConstants.DPIAdjust(5);
                if (slideEnable) {
                    g.drawRect(this.getNumberAreaWidth() + UIConstants.DPIAdjust(3), topOffset,
                            this.cellWidth + UIConstants.DPIAdjust(5), this.cellHeight + UIConstants.DPIAdjust(5));
                } else {
                    g.drawRect(this.getNumberAreaWidth() + UIConstants.DPIAdjust(3) + (this.cellWidth - this.cellWidthScaled),
                            topOffset, this.cellWidthScaled + UIConstants.DPIAdjust(5),
                            this.cellHeightScaled + UIConstants.DPIAdjust(5));
                }
            } else {
                g.drawRect(this.getNumberAreaWidth() + UIConstants.DPIAdjust(3),
                        (int) (this.slideHeight * this.hoverIndex + this.topMargin + UIConstants.DPIAdjust(5)),
                        this.cellWidth + UIConstants.DPIAdjust(5), this.cellHeight + UIConstants.DPIAdjust(5));
            }
        } else {
            g.setStroke(this.rolloverStroke);
            g.setColor(RUIConstants.PG_UNSELECTSLIDE_ROLLOVER_BORDER_COLOR);
            if (this.masterView) {
                topOffset = (int) this.getSlideY(this.hoverIndex) + this.topMargin + UIConstants.DPIAdjust(6);
                if (slideEnable) {
                    g.drawRect(this.getNumberAreaWidth() + UIConstants.DPIAdjust(4), topOffset,
                            this.cellWidth + UIConstants.DPIAdjust(3), this.cellHeight + UIConstants.DPIAdjust(3));
                } else {
                    g.drawRect(this.getNumberAreaWidth() + UIConstants.DPIAdjust(4) + (this.cellWidth - this.cellWidthScaled),
                            topOffset, this.cellWidthScaled + UIConstants.DPIAdjust(3),
                            this.cellHeightScaled + UIConstants.DPIAdjust(3));
                }
            } else {
                g.drawRect(this.getNumberAreaWidth() + UIConstants.DPIAdjust(4),
                        (int) (this.slideHeight * this.hoverIndex + this.topMargin + UIConstants.DPIAdjust(6)),
                        this.cellWidth + UIConstants.DPIAdjust(3), this.cellHeight + UIConstants.DPIAdjust(3));
            }
        }
        g.setStroke(oldStroke);
    }

    /**
     * Runs only in normal view with rendering disabled: draws the empty icon on rows 1 to last
     * whose slide has no cached image.
     */
    private void paintPlaceholders(final Graphics2D g, final int last) {
        if (this.getSlideCount() <= 0 || this.renderEnabled || this.masterView) {
            return;
        }
        BufferedImage image = null;
        for (int i = 1; i <= last; ++i) {
            final SheetModel slide = this.getItem(i);
            if (slide != null) {
                image = this.thumbnailCache.loadImage(slide.getIndex());
            }
            if (image == null) {
                this.drawEmptyIcon(g, i);
            }
        }
    }

    /**
     * Normal view only: draws the empty-slide icon, clipped to the cell size when larger,
     * otherwise centred. Example: cell 157 x 117 and a 32 x 32 icon give offsets 62 and 42.
     */
    private void drawEmptyIcon(final Graphics2D g, final int i) {
        if (!this.masterView) {
            if (this.emptyIcon == null) {
                this.emptyIcon = ImageLoader.getScaledIcon(6474, 2);
            }
            final int w = this.emptyIcon.getIconWidth();
            final int h = this.emptyIcon.getIconHeight();
            final int mw = this.cellWidth - UIConstants.DPIAdjust(1);
            final int mh = this.cellHeight - UIConstants.DPIAdjust(1);
            if (w > mw || h > mh) {
                final int sw = (w > mw) ? mw : w;
                final int sh = (h > mh) ? mh : h;
                g.drawImage(this.emptyIcon.getImage(), this.getNumberAreaWidth() + UIConstants.DPIAdjust(6),
                        (int) (this.slideHeight * i + UIConstants.DPIAdjust(8) + this.topMargin), sw, sh, null);
            } else {
                final int ix = (mw - w) / 2;
                final int iy = (mh - h) / 2;
                g.drawImage(this.emptyIcon.getImage(), this.getNumberAreaWidth() + UIConstants.DPIAdjust(6) + ix,
                        (int) (this.slideHeight * i + UIConstants.DPIAdjust(8) + this.topMargin) + iy, w, h, null);
            }
        }
    }

    /**
     * Draws at the thumbnail column's x; the boolean picks full size (section head) or the
     * indented child size.
     */
    public void drawSlideImage(final Graphics2D g, final Image image, final boolean selected, final int i) {
        this.drawSlideImageAt(g, image, selected, this.getNumberAreaWidth() + UIConstants.DPIAdjust(6), i);
    }

    /**
     * Child thumbnails are right-aligned in the cell and get a dotted stub from 10% to 20% of the
     * cell width at mid-height, meeting the vertical connector paintConnectors draws at 10%.
     */
    public void drawSlideImageAt(final Graphics2D g, final Image image, final boolean selected, final int left, final int i) {
        if (selected) {
            g.drawImage(image, left, i, this.cellWidth - UIConstants.DPIAdjust(1), this.cellHeight - UIConstants.DPIAdjust(1), this);
        } else {
            g.drawImage(image, left + this.cellWidth - this.cellWidthScaled, i,
                    this.cellWidthScaled - UIConstants.DPIAdjust(1), this.cellHeightScaled - UIConstants.DPIAdjust(1), this);
            final Stroke oldS = g.getStroke();
            g.setColor(Color.black);
            g.setStroke(ShapeUtil.dotStroke);
            final double y = i + this.cellHeightScaled * 0.5 - UIConstants.DPIAdjust(1);
            g.draw(new Line2D.Double(left + this.cellWidth * 0.1, y, left + this.cellWidth * 0.2, y));
            g.setStroke(oldS);
        }
    }

    /**
     * Measured in menuFont, the font numbers are drawn in.
     */
    public int getNumberWidth(final int num) {
        return this.numberMetrics.stringWidth(String.valueOf(num));
    }

    /**
     * Picks the zoom at which a cell fills width wd, applies it and resizes. Example: wd 300,
     * number area 26 and base width 240 give (300 - 26 - 20) / 240 + 0.005 = 1.063, cut to 1.06.
     * The controller gets the new percent, or -1 when it did not change.
     */
    public void setZoomAt(final int wd, final int ht, final boolean calcOnly) {
        if (this.model == null) {
            return;
        }
        final int oldValue = this.getZoomPercent();
        float ws = (wd - this.getNumberAreaWidth() - UIConstants.DPIAdjust(20)) / this.getCellWidth() + 0.005f;
        ws = (int) (ws * 100.0f) / 100.0f;
        if (ws < 0.05f) {
            ws = 0.05f;
        }
        this.setZoom(ws);
        this.setPanelSize(wd, ht);
        if (this.controller != null) {
            final int value = this.getZoomPercent();
            this.controller.setCurrentZoomFlag(calcOnly, (value != oldValue) ? value : -1);
        }
    }

    /**
     * Only a real size change relayouts. An active insertion marker is stopped and its anchor
     * saved in pendingAnchor, to be restored by applyPendingScroll once a paint finds no thumbnail
     * missing.
     */
    public void setPanelSize(final int wd, final int ht) {
        if (this.panelWidth != wd || this.panelHeight != ht) {
            this.panelWidth = wd;
            this.panelHeight = ht;
            this.revalidate();
            this.updateLayoutMetrics();
            if (this.dropMarker.isBlinking() && this.getSlideCount() > 0) {
                this.pendingScroll = true;
                this.pendingAnchor = this.anchorIndex;
                this.dropMarker.setBlinking(false);
            }
            // Keeps the current row in view after resizing; the scroll itself runs later through
            // scrollToRect.
            if (this.currentIndex >= 0 && this.getSlideCount() > 0) {
                this.scrollToRect(this.getSlideBounds(this.currentIndex));
            }
        }
    }

    /**
     * Reinstates the insertion line saved by setPanelSize: at topMargin / 2 for anchor -1,
     * otherwise half a gap below the anchor row's bounds.
     */
    public void applyPendingScroll() {
        if (this.pendingScroll) {
            this.pendingScroll = false;
            this.anchorIndex = this.pendingAnchor;
            if (this.anchorIndex < 0) {
                this.scrollTargetY = this.topMargin / 2;
            } else {
                final Rectangle rect = this.getSlideBounds(this.anchorIndex);
                this.scrollTargetY = rect.y + rect.height + this.slideGap / 2;
            }
            this.dropMarker.setLine(this.scrollTargetY, this.getPreferredSize().width - UIConstants.DPIAdjust(10));
            this.dropMarker.setBlinking(true);
        }
    }

    public Vector getSelectionList() {
        return this.selectedIndices;
    }

    /**
     * Rounds to the nearest whole percent: 0.66 gives (0.665 * 100), truncated to 66.
     */
    public int getZoomPercent() {
        return (int) ((this.zoomScale + 0.005) * 100.0);
    }

    /**
     * A changed zoom recomputes the number column, disables rendering so cached entries are
     * invalidated, and relayouts.
     */
    public void setZoom(float value) {
        if (value < 0.05f) {
            value = 0.05f;
        }
        if (this.zoomScale != value) {
            this.zoomScale = value;
            this.recomputeNumberWidth();
            this.setInteractionEnabled(false, false);
            this.updateLayoutMetrics();
        }
    }

    /**
     * Measures the preferred height at zoom without keeping it: zoomScale is swapped in, sizes
     * recomputed, and the old zoom and layout restored before returning.
     */
    public int computeHeightForZoom(final float zoom) {
        final float old = this.zoomScale;
        this.zoomScale = zoom;
        this.recomputeNumberWidth();
        this.updateLayoutMetrics();
        final int height = this.getPreferredSizeAtZoomAlt().height;
        this.zoomScale = old;
        this.updateLayoutMetrics();
        return height;
    }

    /**
     * Normal view selects every row and scrolls to the last. Master view instead selects row 0
     * through clearPageEditor when the marker sits at the top or the current row is a section
     * head, and otherwise clears the selection and shows the insertion line at the top. Ignored
     * while co-editing.
     */
    public void selectAll() {
        if (this.controller.isCoEditing()) {
            return;
        }
        if (!this.masterView) {
            if (this.dropMarker.isBlinking()) {
                this.dropMarker.setBlinking(false);
            }
            this.selectedIndices.clear();
            for (int i = 0; i <= this.getSlideCount() - 1; ++i) {
                this.selectedIndices.add(Integer.valueOf(i));
            }
            this.syncSelectionToModel();
            final Rectangle rc = this.getSlideBounds(this.getSlideCount() - 1);
            final Rectangle rcSelected = new Rectangle(0, rc.y - UIConstants.DPIAdjust(8), rc.width, rc.height);
            this.scrollToRect(rcSelected);
        } else if (this.anchorIndex == -1) {
            this.clearPageEditor();
        } else if (this.isSlideMarked(this.currentIndex)) {
            this.clearPageEditor();
        } else {
            this.selectedIndices.removeAllElements();
            this.scrollTargetY = this.topMargin / 2;
            this.anchorIndex = -1;
            this.dropMarker.setLine(this.scrollTargetY, this.getWidth() - UIConstants.DPIAdjust(12));
            this.dropMarker.setBlinking(true);
            this.syncSelectionToModel();
        }
        this.updateViewState();
        this.repaint();
    }

    /**
     * Makes idx the current and last selected row and scrolls to it, but only when idx is in
     * range, the marker is not blinking and selectionEnabled is set; it repaints in every case.
     */
    public void selectOnly(final int idx) {
        if (idx >= 0 && this.getSlideCount() > 0 && idx < this.getSlideCount() && this.dropMarker != null
                && !this.dropMarker.isBlinking() && this.selectionEnabled) {
            this.currentIndex = idx;
            this.lastSelectedIndex = idx;
            // The old list is cleared in thumbnail mode or when the model reports no selection
            // array or exactly one entry; otherwise idx is added to the existing list.
            if (this.selectedIndices != null && this.selectedIndices.size() != 0) {
                if (this.controller != null && this.controller.useThumbnails) {
                    this.selectedIndices.removeAllElements();
                } else if (this.model.getSelectedIndexes2() == null) {
                    this.selectedIndices.removeAllElements();
                } else if (this.model.getSelectedIndexes2().length == 1) {
                    this.selectedIndices.removeAllElements();
                }
            }
            if (!this.selectedIndices.contains(idx)) {
                this.selectedIndices.addElement(idx);
            }
            this.scrollToRect(this.getSlideBounds(idx));
        }
        this.repaint();
    }

    /**
     * Copies the model's selection into the panel; a null or empty model selection leaves the
     * panel unchanged.
     */
    public void restoreSelectionFromModel() {
        final int[] selection = this.model.getSelectedIndexes2();
        if (selection == null) {
            return;
        }
        if (selection.length < 1) {
            return;
        }
        if (this.selectedIndices != null && this.selectedIndices.size() != 0) {
            this.selectedIndices.removeAllElements();
        }
        for (int i = 0; i < selection.length; ++i) {
            this.selectedIndices.addElement(selection[i]);
        }
        this.repaint();
    }

    /**
     * Same as restoreSelectionFromModel but from getAllSelectedIndexes, and only for two or more
     * entries.
     */
    public void restoreSelectionFromModelAlt() {
        final int[] selection = this.model.getAllSelectedIndexes();
        if (selection == null) {
            return;
        }
        if (selection.length <= 1) {
            return;
        }
        if (this.selectedIndices != null && this.selectedIndices.size() != 0) {
            this.selectedIndices.removeAllElements();
        }
        for (int i = 0; i < selection.length; ++i) {
            this.selectedIndices.addElement(selection[i]);
        }
        this.repaint();
    }

    public void refresh() {
        this.repaint();
    }

    public void onSlidesChanged(final SlideLayout[] layouts) {
        this.repaint();
    }

    /**
     * Rebuilds the current row, selection and hover from the model after it changed; switching
     * ToolTipManager off and on dismisses a tooltip that is showing.
     */
    public void refreshSelection() {
        this.setToolTipText(null);
        ToolTipManager.sharedInstance().setEnabled(false);
        ToolTipManager.sharedInstance().setEnabled(true);
        if (this.masterView) {
            this.recomputeLayout();
            this.currentIndex = this.model.getActiveIndex2();
        } else {
            this.currentIndex = this.model.getSelectedIndex();
        }
        if (this.dropMarker.isBlinking()) {
            this.dropMarker.setBlinking(false);
        }
        if (this.selectedIndices != null && this.selectedIndices.size() != 0) {
            this.selectedIndices.removeAllElements();
        }
        final int[] selection = this.masterView ? this.model.getMasterSelection() : this.model.getSelectedIndexes2();
        final int sz = selection.length;
        for (int i = 0; i < sz; ++i) {
            this.selectedIndices.addElement(selection[i]);
        }
        // The selection end farther from the current row becomes lastSelectedIndex: with [2,3,4],
        // current 4 gives 2 and current 2 gives 4.
        if (sz > 0 && !this.masterView) {
            if (selection[0] < this.currentIndex) {
                this.lastSelectedIndex = selection[0];
            } else {
                this.lastSelectedIndex = selection[sz - 1];
            }
        }
        this.updateLayoutMetrics();
        // In view mode 1 or master view it scrolls to the last listed row and re-derives hover
        // from the pointer. With no earlier hover the first row under the pointer wins; otherwise
        // the scan continues and the last hit wins.
        if (this.model.getViewMode() == 1 || this.masterView) {
            this.scrollToRect(this.getSlideBounds((Integer) this.selectedIndices.elementAt(this.selectedIndices.size() - 1)));
            this.revalidate();
            final Point pt = this.getMousePosition();
            if (pt != null) {
                if (this.hoverIndex == -1) {
                    for (int i = 0, count = this.getSlideCount(); i < count; ++i) {
                        final Rectangle rc = this.getSlideBounds(i);
                        if (rc != null && rc.contains(pt)) {
                            if (!this.masterView) {
                                this.setTooltipAnchor(new Point(rc.x, rc.y + UIConstants.DPIAdjust(10)));
                                this.setToolTipText(this.model.getShapeById(this.getItem(i).getIndex()).getTitle());
                            } else {
                                this.setTooltipAnchor(new Point(rc.x, rc.y + UIConstants.DPIAdjust(10)));
                                this.setToolTipText(SlideUtils.getSlideLabel(this.getSlideAt(i), false));
                            }
                            this.hoverIndex = i;
                            break;
                        }
                    }
                } else {
                    for (int i = 0, count = this.getSlideCount(); i < count; ++i) {
                        final Rectangle rc = this.getSlideBounds(i);
                        if (rc != null && rc.contains(pt)) {
                            if (!this.masterView) {
                                this.setTooltipAnchor(new Point(rc.x, rc.y + UIConstants.DPIAdjust(10)));
                                this.setToolTipText(this.model.getShapeById(this.getItem(i).getIndex()).getTitle());
                            } else {
                                this.setTooltipAnchor(new Point(rc.x, rc.y + UIConstants.DPIAdjust(10)));
                                this.setToolTipText(SlideUtils.getSlideLabel(this.getSlideAt(i), false));
                            }
                            this.hoverIndex = i;
                        }
                    }
                }
            }
            this.repaint();
            this.updateViewState();
        }
    }

    /**
     * Rebuilds the selection after a model-side change. The argument only gates the call and is
     * sorted in place; the rows themselves are read from the model.
     */
    public void applySelection(final int[] indexes) {
        if (indexes == null || indexes.length <= 0) {
            return;
        }
        ToolTipManager.sharedInstance().setEnabled(false);
        // Clears the exporting flag set by wheel scrolling, so paintComponent schedules renders
        // again.
        ShapeUtil.setExporting(false);
        Arrays.sort(indexes);
        if (this.masterView) {
            this.recomputeLayout();
            this.currentIndex = this.model.getActiveIndex2();
        } else {
            this.currentIndex = this.model.getSelectedIndex();
        }
        if (this.selectedIndices != null && this.selectedIndices.size() != 0) {
            this.selectedIndices.removeAllElements();
        }
        if (this.masterView) {
            final int[] masters = this.model.getMasterSelection();
            if (masters != null) {
                for (int sz = masters.length, i = 0; i < sz; ++i) {
                    this.selectedIndices.add(Integer.valueOf(masters[i]));
                }
            }
        }
        // A current row past the end is clamped to the last row; a negative one leaves no
        // selection and, in editor mode 0, shows the insertion line at the top.
        if (this.currentIndex >= this.getSlideCount()) {
            this.currentIndex = this.getSlideCount() - 1;
        }
        if (this.currentIndex < 0) {
            if (this.model.getViewport().getCurrentMode() == 0) {
                this.scrollTargetY = this.topMargin / 2;
                this.anchorIndex = -1;
                this.dropMarker.setLine(this.scrollTargetY, this.getWidth() - UIConstants.DPIAdjust(10));
                this.dropMarker.setBlinking(true);
            }
        } else {
            // A group of several rows is added only if it contains the current row; otherwise the
            // current row alone is selected.
            this.anchorIndex = -10;
            this.dropMarker.setBlinking(false);
            final int[] group = this.masterView ? this.model.getMasterSelection() : this.model.getSelectedIndexes2();
            final int sz = group.length;
            if (sz > 1) {
                for (int i = 0; i < sz; ++i) {
                    this.selectedIndices.add(Integer.valueOf(group[i]));
                }
                if (!this.selectedIndices.contains(this.currentIndex)) {
                    this.selectedIndices.removeAllElements();
                    this.selectedIndices.addElement(this.currentIndex);
                }
            } else if (!this.selectedIndices.contains(this.currentIndex)) {
                this.selectedIndices.addElement(this.currentIndex);
            }
        }
        this.updateLayoutMetrics();
        this.revalidate();
        this.repaint();
        this.lastSelectedIndex = this.currentIndex;
        final Point pt = this.getMousePosition();
        if (pt != null) {
            // result is the constant false, so with the pointer over the panel the tooltip is
            // always dismissed and hover ends at -1, whatever the row test above found.
            final boolean result = false;
            if (this.hoverIndex != -1) {
                final int offsetY = (pt.y - this.topMargin) % (int) this.slideHeight;
                final int idx = (pt.y - this.topMargin) / (int) this.slideHeight;
                if (idx < this.getSlideCount() && offsetY > 7) {
                    this.hoverIndex = idx;
                } else {
                    this.hoverIndex = -1;
                }
            }
            if (!result) {
                this.setToolTipText(null);
                ToolTipManager.sharedInstance().setEnabled(false);
                ToolTipManager.sharedInstance().setEnabled(true);
                this.hoverIndex = -1;
            }
        }
        if (this.masterView) {
            this.scrollToRect(this.getSlideBounds(this.currentIndex));
        }
        this.updateViewState();
    }

    /**
     * Moves the selected slides so they land at insertion index target, recorded as one undoable
     * edit. Master view hands the drag to the input handler and refuses target 0 unless the
     * primary group is a section head.
     */
    private void moveSelectedSlides(final int target) {
        if (!this.masterView) {
            final int[] selection = this.getSelectedIndices();
            Arrays.sort(selection);
            // target counts positions in the old list, so each selected row before it lowers it by
            // one. Example: selection [1,2] and target 5 give newIndex 3, and the moved slides end
            // at rows 3 and 4.
            int index = target;
            for (int i = 0; i < selection.length && selection[i] < target; ++i) {
                --index;
            }
            final int newIndex = index;
            if (!SheetEditor.canMoveRows(this.model, selection, newIndex)) {
                return;
            }
            for (int i = 0; i < selection.length; ++i) {
                ++index;
            }
            final int[] newsel = this.getSelectedIndices();
            for (int i = 0; i < newsel.length; ++i) {
                newsel[i] = newIndex + i;
            }
            this.updateLayoutMetrics();
            this.revalidate();
            // The undo action is built from the original positions before the model changes.
            final SelectionAction2 undo = new SelectionAction2(this.model, selection, newIndex);
            this.model.moveItems(selection, newIndex);
            AttrApplier.removeClipItems(this.model, selection, newIndex);
            this.model.setCurrentItem(newIndex);
            final UndoManager2 mgr = this.getController().getController();
            // Busy flag 1 is held only around commitChanges.
            mgr.setBusy(1, true);
            this.model.commitChanges();
            mgr.setBusy(1, false);
            final SlideEvent evt = new SlideEvent(this.model, 106);
            // Event 106 is posted, then the model selection is set to the contiguous block
            // starting at newIndex and copied back into the panel; the undo label is the fixed
            // string passed below.
            this.model.setActionSink(evt);
            this.model.setSelectedIndexes2(newsel);
            this.restoreSelectionFromModel();
            this.model.fireUndoableEditUpdate(undo, "\u79fb\u52a8\u5bf9\u8c61");
            return;
        }
        if (target == 0 && !this.model.getPrimaryGroup().isSectionHead()) {
            return;
        }
        this.model.getViewport().getInputHandler().dragItems(this.model, target, true, true);
    }

    /**
     * Inserts copies of the selected slides at the drop point of a Ctrl drag, then selects
     * whatever the model reports as selected.
     */
    private void dropSlidesAt(int target) {
        // dropIndex is an insertion index, so one less names the slide to insert after. Example:
        // dropIndex 3 gives target 2; dropIndex 0 gives -1, sent as target 0 with the flag set.
        --target;
        int[] selection = this.getSelectedIndices();
        boolean insertAfter = false;
        if (target == -1) {
            target = 0;
            insertAfter = true;
        }
        Arrays.sort(selection);
        if (this.selectedIndices != null && this.selectedIndices.size() > 0) {
            this.selectedIndices.removeAllElements();
        }
        final PresentationSlide[] slides = new PresentationSlide[selection.length];
        for (int i = 0; i < selection.length; ++i) {
            slides[i] = (PresentationSlide) this.getItem(selection[i]);
        }
        // The model's selection after the insert is read back below as the panel's new selection.
        this.model.getViewport().getInputHandler().insertSlideCopies(target, slides, insertAfter);
        this.currentIndex = this.model.getSelectedIndex();
        if (this.selectedIndices != null && this.selectedIndices.size() != 0) {
            this.selectedIndices.removeAllElements();
        }
        selection = this.model.getSelectedIndexes2();
        for (int i = 0; i < selection.length; ++i) {
            this.selectedIndices.addElement(selection[i]);
        }
        if (selection.length > 0) {
            if (selection[0] < this.currentIndex) {
                this.lastSelectedIndex = selection[0];
            } else {
                this.lastSelectedIndex = selection[selection.length - 1];
            }
        }
        this.scrollToRect(this.getSlideBounds((Integer) this.selectedIndices.elementAt(this.selectedIndices.size() - 1)));
        this.updateLayoutMetrics();
        this.revalidate();
        // Hover is taken from the first row under the pointer, if any.
        final Point pt = this.getMousePosition();
        if (pt != null) {
            for (int j = 0, count = this.getSlideCount(); j < count; ++j) {
                final Rectangle rc = this.getSlideBounds(j);
                if (rc != null && rc.contains(pt)) {
                    this.hoverIndex = j;
                    return;
                }
            }
        }
    }

    /**
     * Keyboard move: without shift, target becomes the only selected row; with shift the rows
     * between currentIndex and target are selected and currentIndex stays the fixed end.
     */
    private void moveSelectionTo(final int target, final boolean shiftDown, final boolean forward) {
        if (!shiftDown) {
            if (this.selectedIndices.size() >= 1) {
                for (int sz = this.selectedIndices.size(), j = 0; j < sz; ++j) {
                }
                this.selectedIndices.removeAllElements();
            }
            this.currentIndex = target;
            // The scroll rectangle is raised 8 px so the frame above the cell stays visible.
            if (this.currentIndex >= 0 && this.currentIndex < this.getSlideCount()) {
                this.selectedIndices.addElement(this.currentIndex);
                final Rectangle rc = this.getSlideBounds(this.currentIndex);
                final Rectangle rcSelected = new Rectangle(0, rc.y - UIConstants.DPIAdjust(8), rc.width, rc.height);
                this.scrollToRect(rcSelected);
            }
            if (this.masterView) {
                final SlideEvent evt = new SlideEvent(this.model, 110);
                this.setEditSelection(new int[]{this.currentIndex});
                this.model.setActionSink(evt);
            } else {
                // The event carries the model's selection from before the change; the model then
                // gets the single new row.
                final SlideEvent evt2 = new SlideEvent(this.model, 105);
                evt2.setIndexes(this.model.getSelectedIndexes2());
                this.model.setCurrentItem(target);
                this.model.setSelectedIndexes2(new int[]{target});
                this.model.setActionSink(evt2);
            }
        } else {
            // forward adds rows from the high end down and scrolls to the low end; otherwise rows
            // go low to high and the high end is scrolled into view. In master view only rows of
            // the current row's kind, section head or child, are taken.
            final int nx1 = Math.min(this.currentIndex, target);
            final int nx2 = Math.max(this.currentIndex, target);
            if (this.selectedIndices.size() >= 1) {
                this.selectedIndices.removeAllElements();
            }
            if (forward) {
                for (int sz = nx2; sz >= nx1; --sz) {
                    if (!this.masterView || (this.isSlideMarked(this.currentIndex) ? this.isSlideMarked(sz)
                            : !this.isSlideMarked(sz))) {
                        this.selectedIndices.addElement(sz);
                    }
                }
                final Rectangle rc = this.getSlideBounds(nx1);
                final Rectangle rcSelected = new Rectangle(0, rc.y - UIConstants.DPIAdjust(8), rc.width, rc.height);
                this.scrollToRect(rcSelected);
            } else {
                for (int sz = nx1; sz <= nx2; ++sz) {
                    if (!this.masterView || (this.isSlideMarked(this.currentIndex) ? this.isSlideMarked(sz)
                            : !this.isSlideMarked(sz))) {
                        this.selectedIndices.addElement(sz);
                    }
                }
                final Rectangle rc = this.getSlideBounds(nx2);
                final Rectangle rcSelected = new Rectangle(0, rc.y - UIConstants.DPIAdjust(8), rc.width, rc.height + UIConstants.DPIAdjust(16));
                this.scrollToRect(rcSelected);
            }
            // Range selections go straight to the model, while single moves post event 110 or 105
            // above.
            this.syncSelectionToModel();
        }
        this.repaint();
    }

    /**
     * Copies the panel selection to the model. While the insertion marker blinks there is no
     * selection: normal view clears the model's, and master view reports only the current row.
     */
    public void syncSelectionToModel() {
        if (!this.dropMarker.isBlinking()) {
            final int[] rows = this.getSelectedIndices();
            if (this.masterView) {
                Arrays.sort(rows);
                this.setEditSelection(rows);
                // Master selections go to setEditSelection in sorted order, followed by store
                // change 41.
                this.model.getViewport().getStore().notifyChange(41);
            } else {
                this.model.setSelectedIndexes2(rows);
            }
        } else if (this.masterView) {
            this.setEditSelection(new int[]{this.currentIndex});
        } else {
            this.model.setSelectedIndexes2(null);
        }
    }

    /**
     * Copy as int[] in list order, not sorted.
     */
    public int[] getSelectedIndices() {
        final int[] a = new int[this.selectedIndices.size()];
        for (int sz = this.selectedIndices.size(), i = 0; i < sz; ++i) {
            a[i] = (Integer) this.selectedIndices.elementAt(i);
        }
        return a;
    }

    /**
     * Returns the selection plus each selected row's linked neighbour, sorted. A selected section
     * head with a linked item adds the row after it; any other selected row with a linked item
     * adds the row before. Example: [3], where row 3 is linked and not a section head, gives
     * [2,3].
     */
    public int[] computeSelectionOrder() {
        final int[] selection = this.getSelectedIndices();
        Arrays.sort(selection);
        final int[] sub = new int[this.getSlideCount()];
        final int[] newsel = new int[this.getSlideCount()];
        for (int i = 0, length = sub.length; i < length; ++i) {
            sub[i] = -1;
        }
        for (int i = 0, length = newsel.length; i < length; ++i) {
            newsel[i] = -1;
        }
        for (int j = 0, length2 = selection.length; j < length2; ++j) {
            if (this.getItem(selection[j]).isSectionHead()) {
                if (this.model.getItemAt(selection[j]).getLinkedItem() != null) {
                    final int index = selection[j] + 1;
                    // containsIndex sorts sub in place, moving the unused -1 slots to the front;
                    // the search below still finds the first -1 slot.
                    if (!this.containsIndex(sub, index)) {
                        for (int k = 0, length3 = sub.length; k < length3; ++k) {
                            if (sub[k] == -1) {
                                sub[k] = index;
                                break;
                            }
                        }
                    }
                }
            } else if (this.model.getItemAt(selection[j]).getLinkedItem() != null) {
                final int index = selection[j] - 1;
                if (!this.containsIndex(sub, index)) {
                    for (int k = 0, length3 = sub.length; k < length3; ++k) {
                        if (sub[k] == -1) {
                            sub[k] = index;
                            break;
                        }
                    }
                }
            }
        }
        // Neighbours and selection are merged into newsel, with n counting neighbours, then
        // compacted into indexes.
        int n = 0;
        if (sub != null && sub.length > 0) {
            for (int k = 0; k < sub.length; ++k) {
                if (sub[k] != -1) {
                    newsel[k] = sub[k];
                    ++n;
                }
            }
        }
        if (selection != null && selection.length > 0) {
            for (int j = 0; j < selection.length; ++j) {
                for (int k = 0; k < newsel.length; ++k) {
                    if (newsel[k] == -1) {
                        newsel[k] = selection[j];
                        break;
                    }
                }
            }
        }
        final int[] indexes = new int[n + selection.length];
        int h = 0;
        if (newsel != null && newsel.length > 0) {
            for (int l = 0, length4 = newsel.length; l < length4; ++l) {
                if (newsel[l] != -1) {
                    indexes[h++] = newsel[l];
                }
            }
        }
        Arrays.sort(indexes);
        return indexes;
    }

    /**
     * True when idx is already selected or already in sub; sorts sub, the caller's array, as a
     * side effect.
     */
    private boolean containsIndex(final int[] sub, final int idx) {
        boolean flag = false;
        final int[] indexes = this.getSelectedIndices();
        final int[] arr = sub;
        Arrays.sort(arr);
        Arrays.sort(indexes);
        for (final int n : indexes) {
            if (n == idx) {
                flag = true;
                break;
            }
        }
        for (final int n : arr) {
            if (n == idx) {
                flag = true;
                break;
            }
        }
        return flag;
    }

    /**
     * Handles a press off the rows: puts the insertion marker in the gap nearest the pointer and
     * makes the row before it current, or row 0 when the line is at the top.
     */
    private void handleDropAtCursor() {
        final int previousIdx = this.anchorIndex;
        if (this.getSlideCount() > 0) {
            // Presses above 11 px anchor before the first row; presses below the last row (its
            // bounds top plus slideHeight, less 3 px) anchor after it. Master view raises that
            // limit by the size difference when the last row is a child.
            final int topLimit = UIConstants.DPIAdjust(11);
            int bottomLimit = (int) (this.getSlideBounds(this.getSlideCount() - 1).y + this.slideHeight) - UIConstants.DPIAdjust(3);
            if (this.masterView && !this.isSlideMarked(this.getSlideCount() - 1)) {
                bottomLimit += (int) (this.scaledHeightF - this.slideHeight);
            }
            boolean resolved = false;
            // The first row whose gap bottom reaches the pointer takes the anchor; the top and
            // bottom tests override it, and the loop stops at the first resolved row.
            for (int i = 0, count = this.getSlideCount(); i < count; ++i) {
                final Rectangle rect = this.getSlideBounds(i);
                final int gapBottom = rect.y + rect.height + this.slideGap;
                if (this.mouseDownPoint.y >= topLimit && this.mouseDownPoint.y <= gapBottom) {
                    this.scrollTargetY = rect.y + rect.height + this.slideGap / 2;
                    this.anchorIndex = i;
                    resolved = true;
                }
                if (this.mouseDownPoint.y <= topLimit) {
                    this.scrollTargetY = this.topMargin / 2;
                    this.anchorIndex = -1;
                    resolved = true;
                }
                if (this.mouseDownPoint.y > bottomLimit) {
                    this.scrollTargetY = bottomLimit;
                    this.anchorIndex = this.getSlideCount() - 1;
                    resolved = true;
                }
                if (resolved) {
                    if (this.dropMarker.isBlinking()) {
                        // Pressing the gap the marker already marks changes nothing; otherwise the
                        // anchor is kept across setBlinking(false) before the line moves.
                        if (previousIdx == this.anchorIndex) {
                            return;
                        }
                        final int keep = this.anchorIndex;
                        this.dropMarker.setBlinking(false);
                        this.anchorIndex = keep;
                    }
                    if (this.masterView) {
                        this.dropMarker.setLine(this.scrollTargetY, this.getWidth() - UIConstants.DPIAdjust(12));
                    } else {
                        this.dropMarker.setLine(this.scrollTargetY, this.getWidth() - UIConstants.DPIAdjust(10));
                    }
                    this.dropMarker.setBlinking(true);
                    break;
                }
            }
            // Anchor -1 makes row 0 current.
            if (this.anchorIndex == -1) {
                this.currentIndex = 0;
            } else {
                this.currentIndex = this.anchorIndex;
            }
            if (this.masterView) {
                this.setEditSelection(new int[]{this.currentIndex});
                final SlideEvent evt = new SlideEvent(this.model, 110);
                this.model.setActionSink(evt);
                return;
            }
            this.model.setCurrentItem(this.currentIndex);
            this.syncSelectionToModel();
            final SlideEvent evt = new SlideEvent(this.model, 105);
            this.model.setActionSink(evt);
            return;
        }
        // With no slides the marker sits at the top.
        this.scrollTargetY = this.topMargin / 2;
        this.anchorIndex = -1;
        this.dropMarker.setLine(this.scrollTargetY, this.getWidth() - UIConstants.DPIAdjust(10));
        this.dropMarker.setBlinking(true);
    }

    /**
     * The scroll is queued on the event thread through ScrollToRectTask, so it runs after pending
     * revalidation; null is ignored.
     */
    public void scrollToRect(final Rectangle rect) {
        if (rect != null) {
            SwingUtilities.invokeLater(new ScrollToRectTask(this, rect));
        }
    }

    /**
     * Replaces the selection from the model without repainting: getSelectedIndexes2 in normal
     * view, getAllSelectedIndexes in master view.
     */
    public void reloadSelection() {
        if (!this.masterView) {
            this.selectedIndices.removeAllElements();
            final int[] selection = this.model.getSelectedIndexes2();
            for (int sz = selection.length, i = 0; i < sz; ++i) {
                this.selectedIndices.add(Integer.valueOf(selection[i]));
            }
        } else {
            this.selectedIndices.removeAllElements();
            final int[] selection = this.model.getAllSelectedIndexes();
            for (int sz = selection.length, i = 0; i < sz; ++i) {
                this.selectedIndices.add(Integer.valueOf(selection[i]));
            }
        }
    }

    /**
     * Master view only: rebuilds the layout tables, takes the master selection and active row from
     * the model, scrolls to it, and clears renderEnabled through setBusy(false) so cached entries
     * are invalidated.
     */
    public void reloadFromMaster() {
        if (this.masterView) {
            if (this.selectedIndices != null && this.selectedIndices.size() > 0) {
                this.selectedIndices.removeAllElements();
            }
            this.recomputeLayout();
            final int[] selection = this.model.getMasterSelection();
            if (selection != null && selection.length > 0) {
                for (int sz = selection.length, i = 0; i < sz; ++i) {
                    this.selectedIndices.add(Integer.valueOf(selection[i]));
                }
            }
            this.currentIndex = this.model.getActiveIndex2();
            this.scrollToRect(this.getSlideBounds(this.currentIndex));
            this.updateLayoutMetrics();
            this.setBusy(false);
            this.revalidate();
            this.repaint();
        }
    }

    /**
     * Updates the panel for a model event and ignores everything while a show runs. The first
     * stage is chosen by view and type; then, in both views, types 107, 121, 101 and 114 refresh
     * thumbnails by scope and 358 refreshes the slides holding the changed objects.
     */
    @Override
    public void onSlideEvent(final SlideEvent evt) {
        if (this.model.getViewport().isRunning()) {
            return;
        }
        final int type = evt.getType();
        if (this.masterView) {
            // Master view: 108/126 rebuild from the model and flag the last row for a combined
            // repaint; 109/127 apply the event's indexes; 110 selects the active row; 122 drops
            // the marker and reloads; 111/129 reselect from the layout ids; 113 repaints; 116/117
            // invalidate everything.
            if (type != 108 && type != 126) {
                if (type != 109 && type != 127) {
                    if (type == 110) {
                        this.selectOnly(this.model.getActiveIndex2());
                    } else if (type == 122) {
                        this.dropMarker.setBlinking(false);
                        this.reloadFromMaster();
                    } else if (type != 111 && type != 129) {
                        if (type == 113) {
                            this.repaint();
                        } else if (type == 116 || type == 117) {
                            this.invalidateAll();
                        }
                    } else {
                        this.reselectFromModel();
                        this.repaint();
                    }
                } else {
                    this.applySelection(evt.getIndexes());
                }
            } else {
                this.refreshSelection();
                this.extendLastRow = true;
            }
        } else if (type != 350 && type != 351 && type != 352 && type != 353) {
            if (type == 206) {
                this.repaint();
            } else if (type == 103) {
                this.refreshSelection();
                this.notifyModelChanged();
            } else if (type == 104) {
                this.applySelection(evt.getIndexes());
                this.notifyModelChanged();
            } else if (type != 105 && type != 123) {
                if (type == 106) {
                    if (this.model.getViewport().getNormalPanel().getThumbnailView() != null) {
                        if (this.dropMarker.isBlinking()) {
                            this.dropMarker.setBlinking(false);
                        }
                        this.selectOnly(this.model.getSelectedIndex());
                        this.restoreSelectionFromModel();
                        this.notifyModelChanged();
                        this.repaint();
                    }
                } else if (type == 112) {
                    if (evt.getScope() == ApplyScope.All) {
                        this.invalidateAll();
                    } else if (evt.getScope() == ApplyScope.Select) {
                        this.refreshSelectedThumbnails();
                    } else {
                        this.refreshCurrentThumbnail();
                    }
                } else if (type == 119) {
                    if (evt.getScope() == ApplyScope.All) {
                        this.invalidateAll();
                    } else if (evt.getScope() == ApplyScope.Select) {
                        this.invalidateAll();
                    } else {
                        this.refreshCurrentThumbnail();
                    }
                } else if (type == 124) {
                    this.recomputeNumberWidth();
                    for (int count = this.getSlideCount(), i = 0; i < count; ++i) {
                    }
                    this.updateLayoutMetrics();
                    this.repaint();
                } else if (type == 113) {
                    if (this.getSlideCount() > 0) {
                        this.repaint();
                    }
                } else if (type == 116 || type == 117) {
                    this.repaint();
                }
            } else {
                this.selectOnly(this.model.getSelectedIndex());
                this.repaint();
            }
        } else {
            if (this.dropMarker.isBlinking()) {
                this.dropMarker.setBlinking(false);
            }
            this.selectOnly(this.model.getSelectedIndex());
            this.repaint();
        }
        if (type != 107 && type != 121 && type != 101 && type != 114) {
            if (type == 358) {
                final List list = evt.getChangedObjects();
                if (list != null && list.size() > 0) {
                    for (int i = 0; i < list.size(); ++i) {
                        final DrawObject object = (DrawObject) list.get(i);
                        this.selectSlide(this.model.indexOfObjectRef(object));
                    }
                }
            }
        } else if (evt.getScope() != ApplyScope.All && evt.getScope() != ApplyScope.Master
                && evt.getScope() != ApplyScope.Select) {
            // A specific index refreshes that row; otherwise the selected rows, or in master view
            // the selected layouts.
            if (evt.getIndex() != -1) {
                this.refreshThumbnailAt(evt.getIndex());
            } else if (this.masterView) {
                this.refreshSelectedLayoutThumbnails();
            } else {
                this.refreshSelectedThumbnails();
            }
        } else {
            this.invalidateAll();
        }
    }

    /**
     * Marks every row from the lowest to the highest selected row, unselected rows between
     * included: [2,5] marks 2, 3, 4 and 5. An empty selection gives -1 to -1, which selectSlide
     * ignores.
     */
    public void refreshSelectedThumbnails() {
        final int last = this.getMaxSelectedIndex();
        for (int i = this.getMinSelectedIndex(); i <= last; ++i) {
            this.selectSlide(i);
        }
    }

    /**
     * With group index -1 the selected groups are refreshed, each section with all its children;
     * otherwise each selected layout's key.
     */
    public void refreshSelectedLayoutThumbnails() {
        if (this.model.getGroupIndex() == -1) {
            final int[] ids = this.model.getSelectedGroupIds();
            for (int i = 0, length = ids.length; i < length; ++i) {
                this.selectSlides(this.getSlideKeys(this.model.getGridKey(ids[i])));
            }
            return;
        }
        final int[] ids = this.model.getSelectedLayoutIds();
        for (int i = 0, length = ids.length; i < length; ++i) {
            this.selectSlides(this.getSlideKeys(this.model.getLayoutByCode(ids[i])));
        }
    }

    @Override
    public void mouseClicked(final MouseEvent e) {
    }

    /**
     * Selects on press: Ctrl toggles a row, Shift selects a range, a plain press selects one row,
     * and a press off the rows places the insertion marker and may open a menu or touch bar.
     */
    @Override
    public void mousePressed(final MouseEvent e) {
        ToolTip.close();
        final SlideEditorPanel editor = this.model.getViewport();
        if (editor.getApp().inputLocked || e.isConsumed()) {
            return;
        }
        // Passes the gesture flag from processGestureEvent to the app and clears it.
        editor.getApp().setGestureInput(this.gestureActive);
        this.gestureActive = false;
        final InlineEditor inlineEditor = editor.getInlineEditor();
        if (inlineEditor != null && inlineEditor.isActive() && inlineEditor.getState() == 1) {
            inlineEditor.close();
        }
        // Gaining focus by click also switches the editor to notes mode (master) or outline mode
        // (normal).
        if (!this.hasFocus()) {
            this.requestFocusInWindow();
            if (this.masterView) {
                this.model.getViewport().showNotesMode();
            } else {
                this.model.getViewport().showOutlineMode();
            }
        }
        if (this.model.getViewport().getCurrentMode() != 0 && !this.masterView) {
            this.model.getViewport().setCurrentMode(0);
        }
        this.mouseDownPoint = e.getPoint();
        this.pressedOnSlide = false;
        this.selectionEnabled = true;
        // A press while a drag line is showing only cancels the drag.
        if (this.dragging) {
            final int oldY = this.dropLineY;
            this.dropLineY = -1;
            this.repaint(0, oldY - UIConstants.DPIAdjust(2), this.getWidth(), oldY + UIConstants.DPIAdjust(2));
            this.dragging = false;
            return;
        }
        this.dragging = false;
        this.pressedOnSelection = false;
        this.controlDragMode = false;
        this.ctrlRemoved = false;
        // Ctrl press: selectionEnabled stays false while toggling so selectOnly cannot reset the
        // list.
        if (e.isControlDown() && !this.model.getViewport().isCoEditing()) {
            this.selectionEnabled = false;
            final int index = this.slideIndexAt(this.mouseDownPoint.y, false);
            if (index == -1) {
                return;
            }
            if (index < this.getSlideCount()) {
                if (this.masterView) {
                    // In master view, with group index -1 only section heads can be toggled;
                    // otherwise only child rows.
                    if (this.model.getGroupIndex() == -1) {
                        if (!this.isSlideMarked(index)) {
                            return;
                        }
                    } else if (this.isSlideMarked(index)) {
                        return;
                    }
                }
                final Rectangle bounds = this.getSlideBounds(index).getBounds();
                if (bounds != null) {
                    this.model.setShiftSelecting(false);
                    if (bounds.contains(this.mouseDownPoint)) {
                        // Adding a row after the current one keeps the current row, unless the
                        // marker showed with current 0, and marks the selection forward; adding
                        // one before makes it current and backward. Removing makes the last listed
                        // row current.
                        if (this.selectedIndices.indexOf(Integer.valueOf(index)) == -1) {
                            this.selectedIndices.addElement(index);
                            if (this.currentIndex < index) {
                                if (this.isMarkerShown() && this.currentIndex == 0) {
                                    this.currentIndex = index;
                                }
                                this.model.setSelectingBackward(false);
                            } else {
                                this.currentIndex = index;
                                this.model.setSelectingBackward(true);
                            }
                        } else if (this.selectedIndices.indexOf(Integer.valueOf(index)) != -1) {
                            this.selectedIndices.remove(Integer.valueOf(index));
                            if (this.selectedIndices != null && this.selectedIndices.size() != 0) {
                                this.currentIndex = (Integer) this.selectedIndices.elementAt(this.selectedIndices.size() - 1);
                                if (((Integer) this.selectedIndices.get(0)).intValue() > this.currentIndex) {
                                    this.model.setSelectingBackward(true);
                                }
                            }
                            this.ctrlRemoved = true;
                        }
                        if (this.selectedIndices != null && this.selectedIndices.size() != 0) {
                            if (this.masterView) {
                                this.syncSelectionToModel();
                                final SlideEvent evt = new SlideEvent(this.model, 110);
                                this.model.setActionSink(evt);
                            } else {
                                this.model.setCurrentItem(this.currentIndex);
                                this.syncSelectionToModel();
                                final SlideEvent evt = new SlideEvent(this.model, 105);
                                this.model.setActionSink(evt);
                            }
                        }
                        if (this.dropMarker.isBlinking()) {
                            this.dropMarker.setBlinking(false);
                        }
                        this.pressedOnSlide = true;
                    }
                }
            }
            // Toggling off the last selected row leaves insertion mode at the top with row 0
            // current.
            if (this.selectedIndices.size() == 0) {
                this.scrollTargetY = this.topMargin / 2;
                this.anchorIndex = -1;
                this.dropMarker.setLine(this.scrollTargetY, this.getWidth() - UIConstants.DPIAdjust(10));
                this.dropMarker.setBlinking(true);
                this.currentIndex = 0;
                if (this.masterView) {
                    this.syncSelectionToModel();
                    final SlideEvent evt = new SlideEvent(this.model, 110);
                    this.model.setActionSink(evt);
                } else {
                    this.model.setCurrentItem(this.currentIndex);
                    this.syncSelectionToModel();
                    final SlideEvent evt = new SlideEvent(this.model, 105);
                    this.model.setActionSink(evt);
                }
            } else {
                // lastSelectedIndex becomes the selection end farther from currentIndex, as in
                // refreshSelection.
                final int[] selection = this.getSelectedIndices();
                Arrays.sort(selection);
                if (selection[0] < this.currentIndex) {
                    this.lastSelectedIndex = selection[0];
                } else {
                    this.lastSelectedIndex = selection[selection.length - 1];
                }
                this.syncSelectionToModel();
            }
            this.selectionEnabled = true;
        } else if (e.isShiftDown() && !this.model.getViewport().isCoEditing()) {
            if (this.getSlideCount() > 0) {
                this.selectedIndices.removeAllElements();
                int target = 0;
                boolean hit = false;
                final int index = this.slideIndexAt(this.mouseDownPoint.y, false);
                if (index == -1) {
                    return;
                }
                if (index < this.getSlideCount() && this.getSlideBounds(index).contains(this.mouseDownPoint)) {
                    target = index;
                    hit = true;
                }
                // A gap target is the row above the gap, or -1 above the first row, as in
                // handleDropAtCursor.
                if (!hit) {
                    final int topLimit = UIConstants.DPIAdjust(4);
                    final int bottomLimit = (int) (this.slideHeight * this.getSlideCount()) - UIConstants.DPIAdjust(3);
                    final int gapIndex = this.slideIndexAt(this.mouseDownPoint.y, false);
                    if (gapIndex == -1) {
                        return;
                    }
                    if (index < this.getSlideCount()) {
                        final Rectangle rect = this.getSlideBounds(gapIndex);
                        final int gapBottom = rect.y + rect.height + this.slideGap;
                        if (this.mouseDownPoint.y > topLimit && this.mouseDownPoint.y <= gapBottom) {
                            target = gapIndex;
                        }
                        if (this.mouseDownPoint.y <= topLimit) {
                            target = -1;
                        }
                        if (this.mouseDownPoint.y > bottomLimit) {
                            target = this.getSlideCount() - 1;
                        }
                    }
                }
                // With the marker showing the range starts below it. Example: marker after row 2
                // (current 2): shift-click row 5 gives current 3 and range 3 to 5; shift-click row
                // 0 swaps the ends to give 0 to 2. A gap target before current moves down one row
                // first.
                if (this.dropMarker.isBlinking()) {
                    if (!hit && target == this.anchorIndex) {
                        return;
                    }
                    if (target > this.currentIndex) {
                        this.currentIndex++;
                    } else if (target < this.currentIndex) {
                        if (!hit) {
                            target++;
                        }
                        final int swap = target;
                        target = this.currentIndex;
                        this.currentIndex = swap;
                    }
                    this.selectionEnabled = false;
                    this.dropMarker.setBlinking(false);
                } else if (!hit && target < this.currentIndex) {
                    target++;
                }
                final int min = Math.min(target, this.currentIndex);
                final int max = Math.max(target, this.currentIndex);
                // In master view only one kind of row is added: section heads when group index is
                // -1, child rows otherwise.
                boolean sectionsOnly = false;
                if (this.masterView) {
                    this.model.setShiftSelecting(true);
                    sectionsOnly = this.model.getGroupIndex() == -1;
                }
                for (int i = min; i <= max; ++i) {
                    if ((!this.masterView || this.isSlideMarked(i) == sectionsOnly)
                            && this.selectedIndices.indexOf(Integer.valueOf(i)) == -1) {
                        this.selectedIndices.addElement(i);
                    }
                }
                // A range that replaced the marker posts a selection event; otherwise store change
                // 478 is announced.
                if (!this.selectionEnabled) {
                    if (this.masterView) {
                        this.syncSelectionToModel();
                        final SlideEvent evt = new SlideEvent(this.model, 110);
                        this.model.setActionSink(evt);
                    } else {
                        this.model.setCurrentItem(this.currentIndex);
                        this.syncSelectionToModel();
                        final SlideEvent evt = new SlideEvent(this.model, 105);
                        this.model.setActionSink(evt);
                    }
                } else {
                    this.syncSelectionToModel();
                    this.model.getViewport().getStore().notifyChange(478);
                    this.repaint();
                }
                this.pressedOnSlide = true;
            }
        } else if (this.getSlideCount() > 0) {
            // A press inside a multi-selection keeps it so the group can be dragged; mouseReleased
            // collapses it to one row when no drag happened.
            if (this.selectedIndices != null && this.selectedIndices.size() > 1) {
                for (int sz = this.selectedIndices.size(), i = 0; i < sz; ++i) {
                    final Rectangle rect = this.getSlideBounds((Integer) this.selectedIndices.get(i));
                    if (rect != null && rect.contains(this.mouseDownPoint)) {
                        this.pressedOnSelection = true;
                        this.pressedOnSlide = true;
                        return;
                    }
                }
            }
            final int index = this.slideIndexAt(this.mouseDownPoint.y, false);
            if (index == -1) {
                return;
            }
            if (index < this.getSlideCount()) {
                Rectangle rect;
                // Master presses test against getSlideBoundsNoPad, so clicking left of an indented
                // child still hits it.
                if (this.masterView) {
                    this.model.setShiftSelecting(false);
                    this.model.setSelectingBackward(false);
                    rect = this.getSlideBoundsNoPad(index);
                } else {
                    rect = this.getSlideBounds(index);
                }
                if (rect != null && rect.contains(this.mouseDownPoint)) {
                    final int previous;
                    if (this.masterView) {
                        previous = this.model.getActiveIndex2();
                    } else {
                        previous = this.model.getSelectedIndex();
                    }
                    this.currentIndex = index;
                    if (this.dropMarker.isBlinking()) {
                        this.dropMarker.setBlinking(false);
                        this.selectOnly(this.currentIndex);
                    } else if (this.currentIndex != previous) {
                        this.selectOnly(this.currentIndex);
                    }
                    // Only a change of row posts an event, carrying the previous row; immediate
                    // painting is off while posting and back on afterwards. A repeat press while
                    // co-editing re-announces the selection instead.
                    if (this.currentIndex != previous) {
                        SlideUtils.setImmediatePaint(false);
                        if (this.masterView) {
                            this.syncSelectionToModel();
                            final SlideEvent evt = new SlideEvent(this.model, 110);
                            evt.setPreviousIndex(previous);
                            this.model.setActionSink(evt);
                        } else {
                            this.model.setCurrentItem(this.currentIndex);
                            this.model.setSelectedIndexes2(new int[]{this.currentIndex});
                            final SlideEvent evt = new SlideEvent(this.model, 105);
                            evt.setPreviousIndex(previous);
                            this.model.setActionSink(evt);
                        }
                    } else if (this.model.getViewport().isCoEditing()) {
                        this.model.getViewport().getEventListener().notifySelection(this.model);
                    }
                    SlideUtils.setImmediatePaint(true);
                    this.pressedOnSlide = true;
                }
            }
        }
        // A press on no row clears the selection and places the insertion marker.
        if (!this.pressedOnSlide) {
            if (this.selectedIndices != null && this.selectedIndices.size() != 0) {
                this.selectedIndices.removeAllElements();
                this.repaint();
            }
            this.handleDropAtCursor();
            final boolean touchMode = this.model.getViewport().getApp().isTouchMode();
            // A popup trigger, or any such press in touch mode, shows context 44: a menu with the
            // mouse, the instant bar in touch mode.
            if (EBeanUtilities.isPopupTrigger(e) || touchMode) {
                final ShapeContextMenu menu = new ShapeContextMenu(this.model.getViewport().getApp());
                if (!touchMode) {
                    // A master-view right-click over a row selects that row before the menu opens.
                    if (this.masterView) {
                        this.currentIndex = this.slideIndexAt(this.mouseDownPoint.y, false);
                        final Rectangle rect = this.getSlideBoundsNoPad(this.currentIndex);
                        if (rect != null && rect.contains(this.mouseDownPoint)) {
                            this.selectedIndices.add(Integer.valueOf(this.currentIndex));
                            this.syncSelectionToModel();
                            final SlideEvent evt = new SlideEvent(this.model, 110);
                            this.model.setActionSink(evt);
                        }
                    }
                    menu.showAt(44, this, e.getX(), e.getY());
                } else if (!this.instantBarShown) {
                    final InstantBar bar = this.model.getViewport().getInstantBar(71, null);
                    bar.show(this, e.getX(), e.getY());
                    if (bar instanceof ContextBar) {
                        ((ContextBar) bar).setContext(44);
                        this.instantBarShown = true;
                    }
                } else {
                    this.instantBarShown = false;
                }
            }
            if (this.masterView) {
                this.model.getViewport().getApp().getActionManager().setEnabled3(41, false);
            }
        } else {
            // After a row press, a selected action 288 with a pending count that is neither 0 nor
            // 2 applies SelectionPainter to the model.
            this.updateViewState();
            if (!this.model.getViewport().getApp().getActionManager().isSelected(288)) {
                return;
            }
            if (ShapeUtil.pendingCount != 0 && this.selectedIndices != null && this.selectedIndices.size() > 0
                    && ShapeUtil.pendingCount != 2) {
                SelectionPainter.getInstance().apply(this.model);
            }
        }
    }

    /**
     * Completes a press: collapses a pressed multi-selection, finishes a move or copy drag,
     * handles play icon clicks and double clicks, or shows the row context menu.
     */
    @Override
    public void mouseReleased(final MouseEvent e) {
        final AppContext2 app = this.model.getViewport().getApp();
        if (app.inputLocked || e.isConsumed()) {
            return;
        }
        // A popup trigger released away from the press point is ignored.
        if (this.mouseDownPoint != null
                && (this.mouseDownPoint.getX() != e.getX() || this.mouseDownPoint.getY() != e.getY())
                && EBeanUtilities.isPopupTrigger(e)) {
            return;
        }
        // With a selection, a pending clip action 288 is applied on release and the cursor is set
        // to match.
        if (this.selectedIndices.size() >= 1) {
            if (app.getActionManager().isSelected(288) && ShapeUtil.pendingCount != 0) {
                SelectionPainter.getInstance().apply(this.model);
            }
            if (ShapeUtil.pendingCount != 0 && app.getActionManager().isSelected(288) && this != null) {
                this.setCursor(ShapeCursor.getClipCursor(app));
            } else if (this != null) {
                this.setCursor(Cursor.getDefaultCursor());
            }
        }
        final boolean touchMode = app.isTouchMode();
        final Point point = e.getPoint();
        int playIndex = 0;
        boolean onPlayIcon = false;
        // Finds the first row whose play icon is under the pointer; isOverPlayIcon also updates
        // playIconHit.
        for (int count = this.getSlideCount(), i = 0; i < count; ++i) {
            if (this.isOverPlayIcon(i, point)) {
                playIndex = i;
                onPlayIcon = true;
                break;
            }
        }
        // Ordinary clicks, Ctrl or Shift clicks and play icon clicks take this branch; a plain
        // popup trigger, or a plain release in touch mode off the play icon, goes to the menu
        // branch.
        if (!EBeanUtilities.isPopupTrigger(e) && !touchMode || e.isControlDown() || e.isShiftDown() || onPlayIcon) {
            // A press inside a multi-selection that did not turn into a drag now selects only the
            // pressed row.
            if (this.pressedOnSelection && !this.dragging) {
                for (int count = this.getSlideCount(), i = 0; i < count; ++i) {
                    final Rectangle rect = this.getSlideBounds(i);
                    if (rect != null && rect.contains(this.mouseDownPoint)) {
                        final int previous;
                        if (this.masterView) {
                            previous = this.model.getActiveIndex2();
                        } else {
                            previous = this.model.getSelectedIndex();
                        }
                        this.currentIndex = i;
                        if (this.currentIndex != previous) {
                            if (this.masterView) {
                                this.setEditSelection(new int[]{this.currentIndex});
                                final SlideEvent evt = new SlideEvent(this.model, 110);
                                this.model.setActionSink(evt);
                            } else {
                                this.model.setCurrentItem(this.currentIndex);
                                this.model.setSelectedIndexes2(new int[]{this.currentIndex});
                                final SlideEvent evt = new SlideEvent(this.model, 105);
                                this.model.setActionSink(evt);
                            }
                        } else {
                            if (!this.masterView) {
                                this.model.setSelectedIndexes2(new int[]{this.currentIndex});
                                final SlideEvent evt = new SlideEvent(this.model, 105);
                                this.model.setActionSink(evt);
                            } else if (this.masterView) {
                                this.setEditSelection(new int[]{this.currentIndex});
                                final SlideEvent evt = new SlideEvent(this.model, 110);
                                this.model.setActionSink(evt);
                            }
                            this.selectOnly(this.currentIndex);
                        }
                        this.pressedOnSlide = true;
                        break;
                    }
                }
            }
            // A move is skipped when every row is selected.
            if (this.dragging && !this.controlDragMode) {
                final int oldY = this.dropLineY;
                this.dropLineY = -1;
                this.repaint(0, oldY - UIConstants.DPIAdjust(2), this.getWidth(), oldY + UIConstants.DPIAdjust(2));
                if (this.isAllSelected()) {
                    this.dragging = false;
                    return;
                }
                this.moveSelectedSlides(this.dropIndex);
                this.dragging = false;
            } else if (this.dragging && this.controlDragMode && !this.masterView) {
                final int oldY = this.dropLineY;
                this.dropLineY = -1;
                this.repaint(0, oldY - UIConstants.DPIAdjust(2), this.getWidth(), oldY + UIConstants.DPIAdjust(2));
                this.dropSlidesAt(this.dropIndex);
                this.dragging = false;
            }
            // A plain click on a play icon that was not a drag goes to onSlideClicked.
            if (!this.dragging && !this.controlDragMode && onPlayIcon && !e.isControlDown() && !e.isShiftDown()) {
                this.onSlideClicked(playIndex);
            }
            // A left double click on a row, not on its play icon, runs command 4 in normal view.
            if (EBeanUtilities.isLeftButton(e) && e.getClickCount() > 1 && this.pressedOnSlide && !this.masterView
                    && !this.playIconHit) {
                this.model.getViewport().runCommand(4);
                return;
            }
            this.updateViewState();
            SlideDao.selectSlide(this.model.getSelectedIndex());
            SlideDao.syncSelection(this.model.getSystemContext(), this.model.getSelectedIndex());
        } else {
            final ShapeContextMenu menu = new ShapeContextMenu(this.model.getViewport().getApp());
            // Only releases after a press on a row open a menu here; normal view uses context 43,
            // or instant bar 70 in touch mode.
            if (this.pressedOnSlide) {
                if (!this.masterView) {
                    if (!touchMode) {
                        menu.showAt(43, this, e.getX(), e.getY());
                    } else if (!this.instantBarShown) {
                        final InstantBar bar = this.model.getViewport().getInstantBar(70, null);
                        bar.show(this, e.getX(), e.getY());
                        if (bar instanceof ContextBar) {
                            ((ContextBar) bar).setContext(43);
                        }
                        this.instantBarShown = true;
                    } else if (this.instantBarShown) {
                        this.instantBarShown = false;
                    }
                } else if (!touchMode) {
                    // Master view menus: context 70 over a section head, 96 over a child row.
                    if (this.getSlideAt(this.slideIndexAt(e.getPoint().y, false)).isSectionHead()) {
                        menu.showAt(70, this, e.getX(), e.getY());
                    } else {
                        menu.showAt(96, this, e.getX(), e.getY());
                    }
                } else if (!this.instantBarShown) {
                    final InstantBar bar = this.model.getViewport().getInstantBar(70, null);
                    bar.show(this, e.getX(), e.getY());
                    if (bar instanceof ContextBar) {
                        ((ContextBar) bar).setContext(70);
                    }
                    this.instantBarShown = true;
                } else if (this.instantBarShown) {
                    this.instantBarShown = false;
                }
                // A drag ended by a popup release is cancelled and the touch bar counted as shown.
                if (this.dragging) {
                    final int oldY = this.dropLineY;
                    this.dropLineY = -1;
                    this.repaint(0, oldY - UIConstants.DPIAdjust(2), this.getWidth(), oldY + UIConstants.DPIAdjust(2));
                    this.dragging = false;
                    this.instantBarShown = true;
                }
                if (EBeanUtilities.isLeftButton(e) && e.getClickCount() > 1 && this.pressedOnSlide && !this.masterView
                        && !this.playIconHit) {
                    if (touchMode) {
                        this.model.getViewport().hideInstantBar();
                    }
                    this.model.getViewport().runCommand(4);
                }
            }
        }
    }

    @Override
    public void mouseEntered(final MouseEvent e) {
    }

    /**
     * Leaving the panel clears hover and play-icon hover.
     */
    @Override
    public void mouseExited(final MouseEvent e) {
        ToolTip.close();
        if (!this.model.getViewport().getApp().inputLocked && !e.isConsumed()) {
            if (this.hoverIndex != -1 && this.hoverIndex < this.getSlideCount()) {
                this.hoverIndex = -1;
                this.playIconIndex = -1;
                this.repaint();
            }
        }
    }

    /**
     * Also true when there are no slides.
     */
    public boolean isAllSelected() {
        boolean all = true;
        for (int count = this.getSlideCount(), i = 0; i < count; ++i) {
            if (this.selectedIndices.indexOf(Integer.valueOf(i)) == -1) {
                all = false;
                break;
            }
        }
        return all;
    }

    /**
     * Left-button drag: in touch mode scrolls by the drag; otherwise, once 15 px from a press on a
     * row, tracks the insertion point and drop line for moving (plain) or copying (Ctrl, normal
     * view only).
     */
    @Override
    public void mouseDragged(final MouseEvent e) {
        if (this.model.getViewport().getApp().inputLocked || e.isConsumed()) {
            return;
        }
        if (e != null && e.getPoint() != null && this.mouseDownPoint != null && SwingUtilities.isLeftMouseButton(e)) {
            if (this.model.getViewport().isCoEditing()) {
                return;
            }
            final Point point = e.getPoint();
            // Straight-line distance from the press point.
            final double distance = Math.sqrt((this.mouseDownPoint.x - point.x) * (this.mouseDownPoint.x - point.x)
                    + (this.mouseDownPoint.y - point.y) * (this.mouseDownPoint.y - point.y));
            if (this.model.getViewport().getApp().isTouchMode()) {
                final Rectangle visibleRect = this.getVisibleRect();
                // The visible rectangle shifts by the vertical distance from the press point.
                visibleRect.setLocation(visibleRect.x, visibleRect.y + (this.mouseDownPoint.y - point.y));
                this.scrollRectToVisible(visibleRect);
                return;
            }
            if (this.pressedOnSlide && !e.isControlDown() && distance >= UIConstants.DPIAdjust(15)) {
                Cursor cursor = null;
                try {
                    cursor = ImageLoader.getCursor(2528, new Point(0, 0), "mouse1", 0);
                } catch (Exception ex) {
                    ErrorLog.log(ex);
                }
                this.setCursor(cursor);
                if (distance >= UIConstants.DPIAdjust(15)) {
                    this.dragging = true;
                    // Pointer within about half a row of the top inserts at 0; within half a row
                    // of the end inserts after the last row.
                    final int topLimit = UIConstants.DPIAdjust(10) + (int) ((this.slideHeight - UIConstants.DPIAdjust(14)) / 2.0F);
                    final int bottomLimit;
                    if (this.masterView) {
                        bottomLimit = (int) this.contentHeight - (int) ((this.slideHeight - UIConstants.DPIAdjust(14)) / 2.0F);
                    } else {
                        bottomLimit = (int) (this.slideHeight * this.getSlideCount())
                                - (int) ((this.slideHeight - UIConstants.DPIAdjust(14)) / 2.0F);
                    }
                    boolean found = false;
                    final int oldLineY = this.dropLineY;
                    final int oldDropIndex = this.dropIndex;
                    // Between row i's midpoint and the next row's, the drop goes before row i + 1.
                    // Example: slideHeight 130 and cell height 117 put row 1 at y 141 to 258, so y
                    // 300 lies between midpoints 199 and 329, giving dropIndex 2 and a line at
                    // 265.
                    for (int count = this.getSlideCount(), i = 0; i < count; ++i) {
                        int next = i + 1;
                        if (next > this.getSlideCount() - 1) {
                            next = this.getSlideCount() - 1;
                        }
                        final Rectangle rect = this.getSlideBounds(i);
                        final Rectangle nextRect = this.getSlideBounds(next);
                        final int mid = rect.y + rect.height / 2;
                        final int nextMid = nextRect.y + rect.height / 2;
                        final int lineY = rect.y + rect.height + this.slideGap / 2;
                        if (point.y >= mid && point.y < nextMid) {
                            this.dropLineY = lineY;
                            this.dropIndex = next;
                            found = true;
                        }
                        if (point.y <= topLimit) {
                            this.dropLineY = this.topMargin / 2;
                            this.dropIndex = 0;
                            found = true;
                        }
                        if (point.y >= bottomLimit) {
                            if (this.masterView) {
                                this.dropLineY = (int) this.contentHeight;
                            } else {
                                this.dropLineY = (int) this.slideHeight * this.getSlideCount();
                            }
                            this.dropIndex = this.getSlideCount();
                            found = true;
                        }
                        if (found) {
                            // An unchanged drop index repaints nothing; otherwise the old and new
                            // line strips are repainted.
                            if (oldDropIndex == this.dropIndex && oldLineY != -1) {
                                return;
                            }
                            this.repaint(new Rectangle(0, oldLineY - UIConstants.DPIAdjust(2), this.getWidth(),
                                    oldLineY + UIConstants.DPIAdjust(2)));
                            this.repaint(new Rectangle(0, this.dropLineY - UIConstants.DPIAdjust(2), this.getWidth(),
                                    this.dropLineY + UIConstants.DPIAdjust(2)));
                            return;
                        }
                    }
                }
            } else if (this.pressedOnSlide && e.isControlDown() && distance >= UIConstants.DPIAdjust(15) && !this.masterView) {
                // A Ctrl drag needs a selection and is refused when the same press removed its row
                // with Ctrl.
                if (this.selectedIndices == null || this.selectedIndices.size() < 1) {
                    return;
                }
                if (this.ctrlRemoved) {
                    return;
                }
                Cursor cursor = null;
                try {
                    cursor = ImageLoader.getCursor(2508, new Point(0, 0), "mouse1", 0);
                } catch (Exception ex) {
                    ErrorLog.log(ex);
                }
                this.setCursor(cursor);
                if (distance >= UIConstants.DPIAdjust(15)) {
                    this.dragging = true;
                    this.controlDragMode = true;
                    final int topLimit = UIConstants.DPIAdjust(10) + (int) ((this.slideHeight - UIConstants.DPIAdjust(14)) / 2.0F);
                    final int bottomLimit = (int) (this.slideHeight * this.getSlideCount())
                            - (int) ((this.slideHeight - UIConstants.DPIAdjust(14)) / 2.0F);
                    boolean found = false;
                    final int oldLineY = this.dropLineY;
                    final int oldDropIndex = this.dropIndex;
                    for (int count = this.getSlideCount(), i = 0; i < count; ++i) {
                        int next = i + 1;
                        if (next > this.getSlideCount() - 1) {
                            next = this.getSlideCount() - 1;
                        }
                        final Rectangle rect = this.getSlideBounds(i);
                        final Rectangle nextRect = this.getSlideBounds(next);
                        final int mid = rect.y + rect.height / 2;
                        final int nextMid = nextRect.y + rect.height / 2;
                        final int lineY = rect.y + rect.height + this.slideGap / 2;
                        if (point.y >= mid && point.y < nextMid) {
                            this.dropLineY = lineY;
                            this.dropIndex = next;
                            found = true;
                        }
                        if (point.y <= topLimit) {
                            this.dropLineY = this.topMargin / 2;
                            this.dropIndex = 0;
                            found = true;
                        }
                        if (point.y >= bottomLimit) {
                            this.dropLineY = (int) (this.slideHeight * this.getSlideCount()) - this.slideGap / 2;
                            this.dropIndex = this.getSlideCount();
                            found = true;
                        }
                        if (found) {
                            if (oldDropIndex == this.dropIndex && oldLineY != -1) {
                                return;
                            }
                            this.repaint(new Rectangle(0, oldLineY - UIConstants.DPIAdjust(2), this.getWidth(),
                                    oldLineY + UIConstants.DPIAdjust(2)));
                            this.repaint(new Rectangle(0, this.dropLineY - UIConstants.DPIAdjust(2), this.getWidth(),
                                    this.dropLineY + UIConstants.DPIAdjust(2)));
                            return;
                        }
                    }
                }
            }
        }
    }

    /**
     * Hover tracking: sets the cursor, hovered row, play-icon row and tooltip (a fixed string over
     * the play icon, otherwise the slide title or layout label), repainting only when the hovered
     * row or play-icon hover changed.
     */
    @Override
    public void mouseMoved(final MouseEvent e) {
        final AppContext2 app = this.model.getViewport().getApp();
        if (app.inputLocked || e.isConsumed()) {
            return;
        }
        if (this.hoverBlocked) {
            return;
        }
        // The clip cursor shows while action 288 is selected with pending shapes.
        if (ShapeUtil.pendingCount != 0 && app.getActionManager().isSelected(288)) {
            this.setCursor(ShapeCursor.getClipCursor(app));
        } else {
            this.setCursor(Cursor.getDefaultCursor());
        }
        boolean onSlide = false;
        final Point point = e.getPoint();
        // In normal view slideIndexAt can return a row past the end, so the count test follows.
        final int index = this.slideIndexAt(point.y, false);
        if (index == -1) {
            return;
        }
        if (index < this.getSlideCount()) {
            final Rectangle rect = this.getSlideBounds(index);
            if (rect != null && rect.contains(point)) {
                onSlide = true;
                final int oldPlayIndex = this.playIconIndex;
                this.setToolTipText("");
                if (!this.masterView && this.model.getSlide(index) != null) {
                    if (this.isOverPlayIcon(index, point)) {
                        this.playIconIndex = index;
                        this.setToolTipText("\u64ad\u653e\u52a8\u753b");
                    } else {
                        this.playIconIndex = -1;
                        this.setToolTipText(this.model.getSlide(index).getTitle());
                    }
                } else if (this.isOverPlayIcon(index, point)) {
                    this.playIconIndex = index;
                    this.setToolTipText("\u64ad\u653e\u52a8\u753b");
                } else {
                    this.playIconIndex = -1;
                    if (this.getSlideAt(index) != null) {
                        this.setToolTipText(SlideUtils.getSlideLabel(this.getSlideAt(index), false));
                    }
                }
                if (this.hoverIndex != index || this.playIconIndex != oldPlayIndex) {
                    this.hoverIndex = index;
                    ToolTip.startTip(this, this.tooltipText, 200, point.x, point.y);
                    this.repaint();
                }
            }
        }
        // Off a row, or outside the panel, the tooltip is dismissed.
        if (!onSlide || !this.contains(point)) {
            this.setToolTipText(null);
            ToolTip.close();
            ToolTipManager.sharedInstance().setEnabled(false);
            ToolTipManager.sharedInstance().setEnabled(true);
        }
        if (!onSlide && this.getSlideCount() > 0 && this.hoverIndex != -1 && this.hoverIndex < this.getSlideCount()) {
            this.hoverIndex = -1;
            this.playIconIndex = -1;
            this.repaint();
        }
    }

    @Override
    public void keyTyped(final KeyEvent e) {
    }

    /**
     * Keyboard navigation. Up (38), or Page Up (33) while the marker is not showing, takes the
     * last branch; Down (40), or Page Down (34) likewise, the branch before it. Home (36) and End
     * (35) select or extend to the ends; then menu keys, Enter, Delete/Backspace, Ctrl and Escape.
     */
    @Override
    public void keyPressed(final KeyEvent e) {
        this.lastKeyCode = e.getKeyCode();
        if (this.lastKeyCode != 38 && (this.lastKeyCode != 33 || this.dropMarker.isBlinking())) {
            if (this.lastKeyCode != 40 && (this.lastKeyCode != 34 || this.dropMarker.isBlinking())) {
                if (this.lastKeyCode == 36) {
                    if (this.getSlideCount() <= 0) {
                        return;
                    }
                    boolean shift = false;
                    this.lastSelectedIndex = 0;
                    if (e.isShiftDown()) {
                        shift = true;
                    }
                    if (this.dropMarker.isBlinking() && this.getSlideCount() > 0) {
                        this.dropMarker.setBlinking(false);
                    }
                    this.moveSelectionTo(this.lastSelectedIndex, shift, true);
                } else if (this.lastKeyCode == 35) {
                    if (this.getSlideCount() <= 0) {
                        return;
                    }
                    boolean shift = false;
                    this.lastSelectedIndex = this.getSlideCount() - 1;
                    if (e.isShiftDown()) {
                        shift = true;
                    }
                    if (this.dropMarker.isBlinking() && this.getSlideCount() > 0) {
                        this.dropMarker.setBlinking(false);
                    }
                    this.moveSelectionTo(this.lastSelectedIndex, shift, false);
                } else if (e.isShiftDown() && this.lastKeyCode == 121 || this.lastKeyCode == 525) {
                    e.consume();
                    final Vector vector = this.getSelectionList();
                    this.popupMenu = new ShapeContextMenu(this.model.getViewport().getApp());
                    // With a selection the menu opens at the last row's bounds; otherwise at the
                    // insertion line.
                    if (vector.size() > 0 && vector != null && vector.size() > 0
                            && !(vector.elementAt(0) instanceof String)) {
                        final Rectangle rect = this.getSlideBounds(this.getSlideCount() - 1);
                        if (!this.masterView) {
                            this.popupMenu.showAt(43, this, rect.x, rect.y);
                        } else {
                            this.popupMenu.showAt(70, this, rect.x, rect.y);
                        }
                    } else {
                        this.popupMenu.showAt(44, this, 6, this.scrollTargetY);
                    }
                } else if (this.lastKeyCode == 10 && e.getModifiers() != 2) {
                    if (!this.masterView) {
                        if (this.settings.getActionManager().isEnabled3(90)) {
                            ShapeUtil.resetInput(this.settings);
                            this.controller.getInputHandler().applyStyleOptions(0, true);
                        }
                    } else {
                        ShapeUtil.resetInput(this.settings);
                        this.controller.getInputHandler().insertTitleMaster();
                    }
                } else if (!e.isControlDown() && !e.isAltDown() && (this.lastKeyCode == 127 || this.lastKeyCode == 8)) {
                    if (this.settings.getActionManager().isEnabled3(41)) {
                        ShapeUtil.resetInput(this.settings);
                        this.deleteSelection();
                    }
                } else if (e.isControlDown()) {
                    this.controlDragMode = true;
                } else if (this.lastKeyCode == 27) {
                    if (this.controller.getApp().getActionManager().isSelected(288)) {
                        this.controller.getApp().getActionManager().setSelectedFlag(288, false);
                    }
                    ShapeUtil.resetInput(this.settings);
                    if (!e.isConsumed() && this.settings.hasActiveTool()) {
                        this.settings.setActiveTool(0);
                        if (this.controller != null && this.controller.getInlineEditor() != null
                                && this.controller.isEditorActive()) {
                            this.controller.getInlineEditor().close();
                        }
                    }
                }
            } else {
                // Down path. Ctrl+Page Down is ignored; immediate painting is off for the first
                // press and on for auto-repeats.
                if (this.lastKeyCode == 34 && e.isControlDown()) {
                    return;
                }
                if (this.getSlideCount() <= 0) {
                    return;
                }
                SlideUtils.setImmediatePaint(SlideUtils.keyRepeatCount > 0);
                SlideUtils.keyRepeatCount++;
                // With the marker showing, the row after the anchor becomes the only selection;
                // with the anchor on the last row nothing happens.
                if (this.dropMarker.isBlinking()) {
                    if (this.anchorIndex < this.getSlideCount() - 1) {
                        this.currentIndex = this.anchorIndex + 1;
                        this.lastSelectedIndex = this.anchorIndex + 1;
                        this.dropMarker.setBlinking(false);
                        if (this.masterView) {
                            this.setEditSelection(new int[]{this.currentIndex});
                            final SlideEvent evt = new SlideEvent(this.model, 110);
                            this.model.setActionSink(evt);
                        } else {
                            this.model.setCurrentItem(this.currentIndex);
                            this.model.setSelectedIndexes2(new int[]{this.currentIndex});
                            final SlideEvent evt = new SlideEvent(this.model, 105);
                            this.model.setActionSink(evt);
                        }
                    }
                } else {
                    // Shift extends the moving end by one; Ctrl (modifiers 2) moves that end and
                    // selects it alone; no modifier steps from the current row, stopping at the
                    // last.
                    boolean shift = false;
                    if (e.isShiftDown()) {
                        shift = true;
                        this.lastSelectedIndex++;
                    } else if (e.getModifiers() == 2) {
                        this.lastSelectedIndex++;
                    } else if (e.getModifiers() == 0) {
                        if (this.currentIndex + 1 > this.getSlideCount() - 1) {
                            return;
                        }
                        this.lastSelectedIndex = this.currentIndex + 1;
                    }
                    if (this.lastSelectedIndex > this.getSlideCount() - 1) {
                        this.lastSelectedIndex = this.getSlideCount() - 1;
                        return;
                    }
                    this.moveSelectionTo(this.lastSelectedIndex, shift, false);
                }
            }
        } else {
            // Up path, mirroring Down: with the marker showing, the row above the line is
            // selected, and with the marker at the top nothing happens.
            if (this.getSlideCount() <= 0) {
                return;
            }
            if (e.isControlDown() && this.lastKeyCode == 33) {
                return;
            }
            SlideUtils.setImmediatePaint(SlideUtils.keyRepeatCount > 0);
            SlideUtils.keyRepeatCount++;
            if (this.dropMarker.isBlinking()) {
                if (this.anchorIndex == -1) {
                    return;
                }
                this.dropMarker.setBlinking(false);
                this.selectedIndices.addElement(this.currentIndex);
                this.lastSelectedIndex = this.currentIndex;
                this.repaint();
            } else {
                boolean shift = false;
                if (e.isShiftDown()) {
                    shift = true;
                    this.lastSelectedIndex--;
                } else {
                    if (this.currentIndex - 1 < 0) {
                        return;
                    }
                    this.lastSelectedIndex = this.currentIndex - 1;
                }
                if (this.lastSelectedIndex < 0) {
                    this.lastSelectedIndex = 0;
                    return;
                }
                // An upward shift extension passes forward true, so rows go in high to low and the
                // top row is scrolled into view.
                this.moveSelectionTo(this.lastSelectedIndex, shift, shift);
            }
        }
        this.updateViewState();
    }

    @Override
    public void keyReleased(final KeyEvent e) {
        // Ends the key-repeat run counted in keyPressed.
        SlideUtils.setImmediatePaint(true);
        SlideUtils.keyRepeatCount = 0;
    }

    public boolean isFocusEnabled() {
        return this.focusEnabled;
    }

    /**
     * On focus loss the selection collapses to one row (the current row in master view, the
     * model's selected slide otherwise), the marker stops, and frames take the lost-focus color.
     */
    public void onFocusLost() {
        this.focusEnabled = true;
        this.dropMarker.setBlinking(false);
        this.selectionEnabled = true;
        if (this.getSlideCount() > 0) {
            if (this.selectedIndices != null && this.selectedIndices.size() != 0) {
                this.selectedIndices.removeAllElements();
                this.focusEnabled = false;
            }
            final int index;
            if (this.masterView) {
                index = this.currentIndex;
            } else {
                index = this.model.getSelectedIndex();
            }
            this.lastSelectedIndex = index;
            // Focus index -10 is sent to the editor.
            this.setBorderColor(this.settings.darkTheme ? RUIConstants.PG_SELECTSLIDE_LOSTFOCUS_BORDER_COLOR : Color.gray);
            this.model.getViewport().setFocusedIndex(-10);
            this.selectedIndices.addElement(index);
            this.repaint();
        } else {
            this.setBorderColor(this.settings.darkTheme ? RUIConstants.PG_SELECTSLIDE_LOSTFOCUS_BORDER_COLOR : Color.gray);
            this.repaint();
        }
    }

    public void onFocusGained() {
        // Focus frames are black in the light theme.
        this.setBorderColor(this.settings.darkTheme ? RUIConstants.PG_SELECTSLIDE_GAINFOCUS_BORDER_COLOR : Color.black);
        this.repaint();
    }

    public void setBorderColor(final Color color) {
        this.borderColor = color;
    }

    /**
     * Until a focus change sets a color, frames use the lost-focus color.
     */
    public Color getBorderColor() {
        return this.borderColor == null
                ? (this.settings.darkTheme ? RUIConstants.PG_SELECTSLIDE_LOSTFOCUS_BORDER_COLOR : Color.GRAY)
                : this.borderColor;
    }

    /**
     * Refreshes the active thumbnail: in master view mode 5, every key of the primary group, then
     * clears the busy state of the normal panel's thumbnail view; in normal view mode 0, the
     * selected slide.
     */
    private void refreshCurrentThumbnail() {
        if (this.masterView && this.model.getViewMode() == 5) {
            if (this.getSlideCount() > 0) {
                this.selectSlides(this.getSlideKeys(this.model.getPrimaryGroup()));
            }
            if (this.model.getViewport().getNormalPanel() != null) {
                this.model.getViewport().getNormalPanel().getThumbnailView().setBusy(false);
            }
        } else if (!this.masterView && this.model.getViewMode() == 0 && this.getSlideCount() > 0
                && this.model.getSelectedIndex() >= 0) {
            this.selectSlide(this.model.getSelectedIndex());
        }
    }

    public void refreshAll() {
        this.invalidateAll();
    }

    /**
     * In master view the row number is passed to selectSlides as a key as it stands.
     */
    public void refreshThumbnailAt(final int index) {
        if (this.getSlideCount() > 0 && index >= 0 && index < this.getSlideCount()) {
            if (this.masterView) {
                this.selectSlides(new int[]{index});
            } else {
                this.selectSlide(index);
            }
        }
    }

    /**
     * setBusy(false) clears renderEnabled and invalidates every cache entry before the repaint.
     */
    private void invalidateAll() {
        this.setBusy(false);
        this.repaint();
    }

    /**
     * Decides whether a selection event refreshes thumbnails: never while SorterGuard is
     * suspended; always for position 149; never while locked without edit rights, busy or running;
     * a committed 102 passes; 101, 102 and 10000 otherwise do not.
     */
    private boolean shouldHandle(final SelectionEvent evt) {
        if (SorterGuard.isSuspended()) {
            return false;
        }
        if (evt.getPosition() == 149) {
            return true;
        }
        if (ShapeUtil.isLocked() && !this.controller.allowEditing || ShapeUtil.isBusy() || this.controller.isRunning()) {
            return false;
        }
        if (evt == null) {
            return false;
        }
        final int type = evt.getPosition();
        if (type == 102 && evt.isCommitted()) {
            return true;
        }
        return type != 101 && type != 102 && type != 10000;
    }

    /**
     * Marks the thumbnail of the slide or layout owning a newly selected shape stale, unless the
     * view is dragging or is editing in a mode other than 6.
     */
    @Override
    public void stateChanged(final Object o) {
        if (!(o instanceof SelectionEvent)) {
            return;
        }
        if (this.model.getMediator().getView().isDndDragging() || this.model.getMediator().getView().isDraging()) {
            return;
        }
        final SelectionEvent evt = (SelectionEvent) o;
        if (this.model.getMediator().getView() != null
                && (!this.model.getMediator().getView().isEditing() || this.model.getMediator().getView().getEditMode() == 6)
                && this.shouldHandle(evt)) {
            final ISolidObject[] objects = evt.getObjects();
            if (objects != null && objects.length > 0) {
                for (int i = 0, length = objects.length; i < length; ++i) {
                    // An ink mark among the objects sets the shared flag; the next event
                    // shouldHandle rejects re-renders lastStateIndex and clears it.
                    if (objects[i].isInkMark()) {
                        inkSelectionActive = true;
                        break;
                    }
                }
                if (objects[0] != null) {
                    final SheetModel parent = (SheetModel) objects[0].getParent();
                    int index = -1;
                    int[] keys = null;
                    if (!this.masterView) {
                        index = this.model.getSlideIndex(parent);
                    } else if (parent != null && parent.isDrawDelegate()) {
                        keys = this.getSlideKeys((SlideLayout) parent);
                    } else {
                        index = this.currentIndex;
                    }
                    this.lastStateIndex = index;
                    if (this.getSlideCount() > 0
                            && (index >= 0 && index < this.getSlideCount() || keys != null && keys.length > 0)) {
                        if (this.masterView) {
                            this.selectSlides(keys);
                        } else {
                            this.selectSlide(index);
                        }
                        this.setToolTipText(null);
                        ToolTipManager.sharedInstance().setEnabled(false);
                        ToolTipManager.sharedInstance().setEnabled(true);
                        // With tooltip mode 2, display mode 0 and view mode 1, the selected
                        // slide's title becomes the tooltip, anchored beside that row.
                        if (this.model.getDocumentContext().getOptions().getViewOptions().tooltipMode == 2
                                && this.model.getDisplayMode() == 0 && this.model.getViewMode() == 1) {
                            this.setTooltipAnchor(new Point(this.getNumberAreaWidth() + UIConstants.DPIAdjust(10),
                                    (int) (this.slideHeight * index) + UIConstants.DPIAdjust(10)));
                            this.setToolTipText(this.model.getShapeById(this.getItem(index).getIndex()).getTitle());
                        }
                    }
                }
            }
        }
        if (inkSelectionActive && !this.shouldHandle(evt)) {
            this.selectSlide(this.lastStateIndex);
            inkSelectionActive = false;
        }
    }

    /**
     * Clears the tooltip text; toggling ToolTipManager dismisses one that is showing.
     */
    public void clearToolTip() {
        this.setToolTipText(null);
        ToolTipManager.sharedInstance().setEnabled(false);
        ToolTipManager.sharedInstance().setEnabled(true);
    }

    /**
     * Fits thumbnails to width: when the slide area is narrower, zoom becomes their ratio cut to
     * hundredths, e.g. slideAreaWidth 172, less the 14 px gap, over width 200 gives 0.79.
     * Otherwise zoom is 1 and the panel widens to width + 16 + the number column.
     */
    public void fitToWidth(final float width, final float height) {
        this.fitScale = width;
        if (this.slideAreaWidth - UIConstants.DPIAdjust(14) < width) {
            this.zoomScale = (int) ((this.slideAreaWidth - UIConstants.DPIAdjust(14)) / width * 100.0F) / 100.0F;
        } else {
            this.zoomScale = 1.0F;
            this.panelWidth = (int) (width + UIConstants.DPIAdjust(16) + this.numberWidth);
        }
        this.revalidate();
        this.updateLayoutMetrics();
        this.setBusy(false);
        // An active insertion marker is replaced by a single selection of the current row.
        if (this.dropMarker != null && this.dropMarker.isBlinking()) {
            this.selectedIndices.removeAllElements();
            this.selectedIndices.add(Integer.valueOf(this.currentIndex));
            this.dropMarker.setBlinking(false);
            if (this.currentIndex >= 0 && this.getSlideCount() > 0) {
                this.scrollToRect(this.getSlideBounds(this.currentIndex));
            }
        }
    }

    public void setAnchorIndex(final int anchorIndex) {
        this.anchorIndex = anchorIndex;
    }

    /**
     * Accepts a drop index without using it.
     */
    public void updateDropIndex(final int index) {
    }

    public XorLineBlinker getDropMarker() {
        return this.dropMarker;
    }

    public int getAnchorIndex() {
        return this.anchorIndex;
    }

    /**
     * Deletes the selected slides or masters through the input handler; nothing happens while the
     * marker shows, while co-editing or without a selection.
     */
    public void deleteSelection() {
        if (!this.dropMarker.isBlinking() && !this.model.getViewport().isCoEditing()
                && this.selectedIndices != null && this.selectedIndices.size() > 0) {
            if (this.masterView) {
                this.model.getViewport().getInputHandler().deleteMaster();
            } else {
                this.model.getViewport().getInputHandler().deleteSlides();
            }
        }
    }

    /**
     * Loads a model selection of two or more slides into the panel and makes its last entry the
     * moving end; a smaller one leaves the panel unchanged.
     */
    public void selectTemplateSlides() {
        final int[] indexs = this.model.getSelectedIndexes2();
        if (indexs == null) {
            return;
        }
        if (indexs.length <= 1) {
            return;
        }
        this.selectedIndices.clear();
        for (int sz = indexs.length, i = 0; i < sz; ++i) {
            this.selectedIndices.add(Integer.valueOf(indexs[i]));
        }
        this.lastSelectedIndex = indexs[indexs.length - 1];
    }

    /**
     * Both this and isMarkerShown report whether the insertion marker is blinking.
     */
    public boolean isInsertMode() {
        return this.dropMarker.isBlinking();
    }

    public boolean isMarkerShown() {
        return this.dropMarker.isBlinking();
    }

    public boolean isMasterView() {
        return this.masterView;
    }

    /**
     * Tears the panel down: listeners, marker, cache, drag handler and layout tables are released
     * and model, controller and selectedIndices set to null, so later calls that read them throw
     * NullPointerException.
     */
    public void restoreFocus() {
        this.removeAll();
        this.removeListeners();
        this.model = null;
        this.selectedIndices.removeAllElements();
        this.selectedIndices = null;
        if (this.dropMarker != null) {
            this.dropMarker.dispose();
        }
        this.dropMarker = null;
        this.selectionStroke = null;
        this.numberFont = null;
        this.tooltipFont = null;
        this.thumbnailCache.dispose();
        this.thumbnailCache = null;
        ToolTipManager.sharedInstance().unregisterComponent(this);
        if (this.dndHandler != null) {
            this.dndHandler.dispose();
            this.dndHandler = null;
        }
        this.menuFont = null;
        this.rolloverStroke = null;
        this.selectionStroke2 = null;
        this.numberMetrics = null;
        this.borderColor = null;
        if (this.layoutMap != null) {
            this.layoutMap.clear();
        }
        this.sectionOffsets = null;
        this.sectionStartIndex = null;
        this.layoutMap = null;
        this.controller = null;
    }

    /**
     * A text edit in modes up to 3 marks the selected slide's thumbnail stale, at the start and
     * again at the end.
     */
    @Override
    public void onTextBegin(final TextEvent e) {
        if (this.getSlideCount() > 0 && this.controller.getCurrentMode() <= 3) {
            this.selectSlide(this.model.getSelectedIndex());
        }
    }

    @Override
    public void onTextEnd(final TextEvent e) {
        if (this.model.getSelectedIndex() >= 0 && this.model.getSelectedIndex() < this.model.getSlideCount()
                && this.model.getViewport().getCurrentMode() <= 3) {
            this.selectSlide(this.model.getSelectedIndex());
        }
    }

    @Override
    public void onTextChange(final TextEvent e) {
    }

    @Override
    public void onTextCommit(final TextEvent e) {
    }

    /**
     * Refreshes thumbnails for drop events, skipped while the view drags: 208 marks the source
     * object's slide in normal view, 357 is ignored, and the rest refresh the current thumbnail
     * plus the source slide or layout when the event carries objects.
     */
    @Override
    public void onDropEvent(final DropEvent evt) {
        if (this.model.getMediator().getView().isDndDragging()
                || this.model.getMediator().getView().isDraging()) {
            return;
        }
        final int type = evt.getType();
        if (type == 208) {
            if (!this.masterView && evt.getSource() instanceof DrawObject && this.model != null) {
                this.selectSlide(this.model.indexOfObjectRef((DrawObject) evt.getSource()));
            }
            return;
        }
        if (type == 357) {
            return;
        }
        this.refreshCurrentThumbnail();
        final ISolidObject[] objects = evt.getObjects();
        this.model.getSelectedIndex();
        if (objects != null && objects.length > 0) {
            final int slideIdx = (this.masterView ? ((evt.getSource() instanceof SlideLayout)
                    ? this.model.indexOfFrame((SlideLayout) evt.getSource()) : -1)
                    : this.model.getSlideIndex((SheetModel) evt.getSource()));
            if (slideIdx >= 0 && slideIdx < this.getSlideCount()) {
                if (this.masterView) {
                    this.selectSlides(this.getSlideKeys((SlideLayout) evt.getSource()));
                } else {
                    this.selectSlide(slideIdx);
                }
            }
        }
    }

    /**
     * The DragDropHandler methods here refuse every transfer and return no data; reordering by
     * drag is done by mouseDragged and mouseReleased instead.
     */
    @Override
    public boolean acceptDrop(final DropTargetDropEvent dtde) {
        return false;
    }

    @Override
    public boolean canImport(final Transferable tf) {
        return false;
    }

    @Override
    public void dragEnter(final DropTargetDragEvent evt) {
    }

    @Override
    public void dragExit(final DropTargetEvent dte) {
    }

    @Override
    public void dragOver(final DropTargetDragEvent dtde) {
    }

    @Override
    public DataFlavor[] getFlavors() {
        return null;
    }

    @Override
    public Object getTransferData2(final Transferable tf, final DataFlavor flavor) {
        return null;
    }

    @Override
    public Transferable createTransferable(final DragGestureEvent dge) {
        return null;
    }

    @Override
    public boolean isDragEnabled() {
        return false;
    }

    @Override
    public int getDragAction() {
        return 0;
    }

    @Override
    public boolean canDropAt(final Point pt, final Transferable tf) {
        return false;
    }

    @Override
    public boolean handleDrop(final DropTargetDropEvent dtde) {
        return false;
    }

    @Override
    public boolean isDragging() {
        return false;
    }

    @Override
    public Insets getDragInsets() {
        return null;
    }

    @Override
    public void setDragPoint(final Point pt) {
    }

    @Override
    public Rectangle getDragBounds() {
        return null;
    }

    @Override
    public void clearDrag() {
    }

    @Override
    public void resetDrag() {
    }

    @Override
    public void setDragAction(final int i) {
    }

    @Override
    public JComponent getComponent() {
        return null;
    }

    @Override
    public boolean canDrop(final DragDropHandler source, final DragDropHandler target) {
        return false;
    }

    @Override
    public void onDragEnd(final DragSourceDropEvent dsde) {
    }

    @Override
    public Object dispatch(final int p, final Object a, final Object b) {
        return null;
    }

    /**
     * Ctrl with the wheel (modifiers 2) sets the editor zoom level from
     * SlideUtils.computeNextIndex, direction by rotation sign, switching to outline or notes mode
     * first. Otherwise unit scrolling (type 0) scrolls the strip.
     */
    @Override
    public void mouseWheelMoved(final MouseWheelEvent evt) {
        if (evt.getModifiers() == 2) {
            final int sc = evt.getScrollAmount();
            if (sc != 0 && evt.getWheelRotation() != 0) {
                final SlideEditorPanel en = this.controller;
                if (!this.isMasterView()) {
                    if (en != null && en.getNormalPanel() != null) {
                        if (en.getCurrentMode() != 0) {
                            en.showOutlineMode();
                        }
                        final int zl = SlideUtils.computeNextIndex(0, this.model.getSlideCount(),
                                evt.getWheelRotation() < 0);
                        en.setZoomRange(true);
                        en.setZoomLevel(zl);
                    }
                } else if (en != null) {
                    final SplitPanel sp = en.getOutlinePanel();
                    if (sp != null) {
                        if (sp.getSideView() != null && en.getCurrentMode() != 6) {
                            en.showNotesMode();
                        }
                        final int zl = SlideUtils.computeNextIndex(0, this.model.getSlideCount(),
                                evt.getWheelRotation() < 0);
                        en.setZoomRange(true);
                        en.setZoomLevel(zl);
                    }
                }
            }
            return;
        }
        switch (evt.getScrollType()) {
            case 0: {
                if (this.getSlideCount() == 0) {
                    return;
                }
                // The exporting flag makes paintComponent skip scheduleRender while scrolling, and
                // applySelection clears it; the timestamp and the restarted timer mark this
                // scroll.
                ShapeUtil.setExporting(true);
                ShapeUtil.setLastTimestamp(System.currentTimeMillis());
                SlideUtils.scrollSlides(this, -1);
                ShapeUtil.getOrCreateTimer(this.model).restart();
                break;
            }
            default:
                break;
        }
        this.updateViewState();
    }

    /**
     * Tooltips use the panel's tooltip font, the tooltip background and a 1 px black border.
     */
    @Override
    public JToolTip createToolTip() {
        final JToolTip tip = new JToolTip();
        tip.setComponent(this);
        tip.setBackground(UIConstants.TOOLTIP_BACKCOLOR);
        tip.setBorder(BorderFactory.createLineBorder(Color.BLACK, 1));
        tip.setFont(this.tooltipFont);
        return tip;
    }

    /**
     * No tooltip while hover is blocked.
     */
    @Override
    public String getToolTipText() {
        if (this.hoverBlocked) {
            return null;
        }
        return this.tooltipText;
    }

    /**
     * Only stores the text: it does not call JComponent.setToolTipText, so no ToolTipManager
     * registration happens here, and mouseMoved shows tips through ToolTip.startTip. Normal-view
     * text measuring more than 15 is cut at findCutIndex and ends in "...".
     */
    @Override
    public void setToolTipText(String text) {
        final int maxLen = 15;
        if (text != null && !this.masterView && TextMeasure.measureWidth(text) > maxLen) {
            final int idx = TextMeasure.findCutIndex(text.toCharArray(), 0, text.length(), maxLen);
            text = new StringBuilder(String.valueOf(text.substring(0, idx))).append("...").toString();
        }
        this.tooltipText = text;
    }

    /**
     * Created on first use and reused afterwards.
     */
    public AfterActionTask getPopupHandler() {
        if (this.popupHandler == null) {
            this.popupHandler = new AfterActionTask(this);
        }
        return this.popupHandler;
    }

    /**
     * Pushes the selection to the toolbar state and refreshes the status bar, locator and view
     * notifier. In modes 0 and 6 each selected row is reported as object type 16384 with action 38
     * enabled; an empty selection reports null.
     */
    public void updateViewState() {
        final AppContext2 app = this.model.getViewport().getApp();
        final int mode = this.model.getViewport().getCurrentMode();
        if (mode == 0 || mode == 6) {
            final ShapeToolbarState ctx = new ShapeToolbarState(this.model.getMediator());
            if (this.selectedIndices.size() >= 1) {
                final int[] obj = new int[this.selectedIndices.size()];
                for (int sz = this.selectedIndices.size(), i = 0; i < sz; ++i) {
                    obj[i] = 16384;
                }
                app.getSelectionState().setSelectedObject(obj, ctx);
                app.getActionManager().setEnabled3(38, true);
            } else {
                app.getSelectionState().setSelectedObject(null, ctx);
            }
        }
        app.statusBar.refresh(33948160, 4, null);
        if (app.isLocatorActive()) {
            ItemLocator.locate(app).refresh();
        }
        ViewStateNotifier.refresh(this.model);
    }

    @Override
    public void onDragMotion(final DragSourceDragEvent dsde) {
    }

    /**
     * Unblocking hover re-derives the hovered row and its tooltip from the pointer, repainting its
     * frame in the dark theme.
     */
    public void setHoverBlocked(final boolean flag) {
        this.hoverBlocked = flag;
        if (!this.hoverBlocked) {
            final Point pt = this.getMousePosition();
            if (pt == null) {
                return;
            }
            if (!this.contains(pt)) {
                return;
            }
            for (int i = 0, count = this.getSlideCount(); i < count; ++i) {
                final Rectangle rc = this.getSlideBounds(i);
                if (rc != null && rc.contains(pt)) {
                    final int idx = i;
                    if (idx != this.hoverIndex) {
                        if (this.hoverIndex != -1) {
                            this.getSlideCount();
                        }
                        if (!this.masterView) {
                            this.setTooltipAnchor(new Point(this.getNumberAreaWidth() + UIConstants.DPIAdjust(10), (int) (this.slideHeight * i) + UIConstants.DPIAdjust(10)));
                            this.setToolTipText(this.model.getShapeById(this.getItem(i).getIndex()).getTitle());
                        } else {
                            this.setToolTipText(SlideUtils.getSlideLabel(this.getSlideAt(i), false));
                        }
                        this.hoverIndex = idx;
                        this.repaintHover();
                    }
                    return;
                }
            }
        }
    }

    /**
     * Master view counts flat master rows, thumbnail mode uses the stored count, and otherwise the
     * larger of the slide count and the extra count wins.
     */
    public int getSlideCount() {
        if (this.masterView) {
            return this.model.getMasterItemCount();
        }
        if (this.isThumbnailMode()) {
            return this.fixedItemCount;
        }
        final int pc = this.model.getSlideCount();
        final int ec = this.model.getExtraCount();
        return (ec > pc) ? ec : pc;
    }

    /**
     * Master rows resolve through their packed keys; normal rows ask the model.
     */
    @Override
    public SheetModel getItem(final int i) {
        if (this.masterView) {
            return this.getSlideAt(i);
        }
        return (this.model != null) ? this.model.getSlide(i) : null;
    }

    /**
     * Hit rectangle of a row: from 11 px below the row top, number column included, as tall as the
     * cell. Master child rows start 20% of a cell in and use the child height; negative rows give
     * null.
     */
    public Rectangle getSlideBounds(final int i) {
        if (i < 0 || this.getSlideCount() < 0) {
            return null;
        }
        if (this.masterView) {
            if (this.isSlideMarked(i)) {
                return new Rectangle(0, (int) this.getSlideY(i) + UIConstants.DPIAdjust(11), (int) this.slideAreaWidth + this.getNumberAreaWidth(), this.cellHeight);
            }
            return new Rectangle((int) (this.cellWidth * 0.2), (int) this.getSlideY(i) + UIConstants.DPIAdjust(11), (int) this.scaledWidthF + this.getNumberAreaWidth(), this.cellHeightScaled);
        } else {
            return new Rectangle(0, (int) (this.slideHeight * i) + UIConstants.DPIAdjust(11), (int) this.slideAreaWidth + this.getNumberAreaWidth(), this.cellHeight);
        }
    }

    /**
     * Master hit rectangle from x 0 across the full row width, so the indent left of a child also
     * counts.
     */
    public Rectangle getSlideBoundsNoPad(final int i) {
        if (i < 0 || this.getSlideCount() < 0) {
            return null;
        }
        if (this.isSlideMarked(i)) {
            return new Rectangle(0, (int) this.getSlideY(i) + UIConstants.DPIAdjust(11), (int) this.slideAreaWidth + this.getNumberAreaWidth(), this.cellHeight);
        }
        return new Rectangle(0, (int) this.getSlideY(i) + UIConstants.DPIAdjust(11), (int) this.slideAreaWidth + this.getNumberAreaWidth(), this.cellHeightScaled);
    }

    public boolean isHoverBlocked() {
        return this.hoverBlocked;
    }

    /**
     * Bit 1: the slide has animation effects or getCount() is at least 1; a kind 4 slide whose own
     * scheme has no effects is judged by its layout's and parent layout's schemes. Bit 2, master
     * view only: the layout is an editable section head. Flags 3 draw both icons.
     */
    public int getSlideMarkFlags(final int i) {
        final SheetModel slide = this.getItem(i);
        if (slide == null) {
            return 0;
        }
        AnimationScheme as = slide.getAnimationList().getScheme();
        AnimationScheme as2 = null;
        final int p = slide.getKind();
        if (as != null && as.getEffectCount() == 0 && p == 4) {
            final SlideLayout layout = ((PresentationSlide) slide).getLayout();
            as = ((layout != null) ? layout.getAnimationList().getScheme() : null);
            as2 = ((layout != null && layout.getParentLayout() != null)
                    ? layout.getParentLayout().getAnimationList().getScheme() : null);
        }
        int flag;
        if ((as2 != null && as2.getEffectCount() > 0) || slide.getCount() >= 1) {
            flag = 1;
        } else if ((as != null && as.getEffectCount() > 0) || slide.getCount() >= 1) {
            flag = 1;
        } else {
            flag = 0;
        }
        if (this.isMasterView()) {
            final SlideLayout ml = (SlideLayout) slide;
            if (ml.isEditable() && ml.isSectionHead()) {
                flag += 2;
            }
        }
        return flag;
    }

    /**
     * The ViewHost item count is answered with the cell width, and getSelectionIndex with the cell
     * height.
     */
    @Override
    public int getItemCount() {
        return this.cellWidth;
    }

    @Override
    public int getSelectionIndex() {
        return this.cellHeight;
    }

    /**
     * Reports renderEnabled.
     */
    @Override
    public boolean isBusy() {
        return this.renderEnabled;
    }

    @Override
    public void setBusy(final boolean a) {
        this.setInteractionEnabled(a, true);
    }

    /**
     * Sets renderEnabled, ignored while a show runs; disabling also invalidates cache entries,
     * passing b through.
     */
    public void setInteractionEnabled(final boolean a, final boolean b) {
        if (this.controller.isRunning()) {
            return;
        }
        this.renderEnabled = a;
        if (this.thumbnailCache != null && !this.renderEnabled) {
            this.thumbnailCache.invalidateEntries(b);
        }
    }

    /**
     * Repaints row i's strip, 8 px taller than the row pitch.
     */
    public void repaintRow(final int i) {
        super.repaint(0, (int) (this.slideHeight * i), (int) this.slideAreaWidth, (int) this.slideHeight + UIConstants.DPIAdjust(8));
    }

    /**
     * Largest selected row, -1 when nothing is selected.
     */
    public int getMaxSelectedIndex() {
        int a = -1;
        for (int i = this.selectedIndices.size() - 1; i >= 0; --i) {
            if (((Integer) this.selectedIndices.get(i)).intValue() > a) {
                a = (Integer) this.selectedIndices.get(i);
            }
        }
        return a;
    }

    /**
     * Smallest selected row, -1 when nothing is selected.
     */
    public int getMinSelectedIndex() {
        int a = -1;
        for (int i = this.selectedIndices.size() - 1; i >= 0; --i) {
            if (a == -1) {
                a = (Integer) this.selectedIndices.get(i);
            }
            if (((Integer) this.selectedIndices.get(i)).intValue() < a) {
                a = (Integer) this.selectedIndices.get(i);
            }
        }
        return a;
    }

    /**
     * Tests the 12 px play-icon square in the number column at the normal-view row position and
     * stores the outcome in playIconHit.
     */
    public boolean isOverPlayIcon(final int i, final Point2D from) {
        if ((this.getSlideMarkFlags(i) & 0x1) > 0) {
            final Rectangle playFrame = new Rectangle(
                    (this.getNumberAreaWidth() - this.getNumberWidth(i)) / 2,
                    (int) (this.slideHeight * i + this.topMargin + UIConstants.DPIAdjust(22)), UIConstants.DPIAdjust(12),
                    UIConstants.DPIAdjust(12));
            if (playFrame.contains(from)) {
                this.playIconHit = true;
                return true;
            }
        }
        this.playIconHit = false;
        return false;
    }

    /**
     * A play-icon click selects the slide, queues the popup handler, takes focus and activates
     * mode 0 (normal) or 6 (master).
     */
    public void onSlideClicked(final int i) {
        this.selectAndNotify(i);
        SwingUtilities.invokeLater(this.getPopupHandler());
        this.requestFocus();
        if (!this.isMasterView()) {
            this.getSlideModel().getController().activateMode(0);
        } else {
            this.getSlideModel().getController().activateMode(6);
        }
    }

    /**
     * Normal view makes i the single selection only when it is not already the model's selected
     * slide; both views take the focus colors and stop the marker.
     */
    public void selectAndNotify(final int i) {
        if (!this.isMasterView()) {
            final int ui = this.model.getSelectedIndex();
            this.onFocusGained();
            if (this.isMarkerShown()) {
                this.getDropMarker().setBlinking(false);
            }
            if (ui != i) {
                this.model.setCurrentItem(i);
                this.model.setSelectedIndexes2(new int[]{i});
                final SlideEvent evt = new SlideEvent(this.model, 105);
                this.model.setActionSink(evt);
            }
        } else {
            this.onFocusGained();
            if (this.isMarkerShown()) {
                this.getDropMarker().setBlinking(false);
            }
        }
    }

    public void setTooltipAnchor(final Point point) {
        this.tooltipAnchor = point;
    }

    public Point getTooltipAnchor() {
        return this.tooltipAnchor;
    }

    public ImageCache2 getThumbnailCache() {
        return this.thumbnailCache;
    }

    @Override
    public SheetModel getItemAt(final int level, final int index) {
        return null;
    }

    /**
     * 11 in master view, 10 otherwise.
     */
    @Override
    public int getState() {
        if (this.masterView) {
            return 11;
        }
        return 10;
    }

    /**
     * A request for the default cursor becomes the clip cursor while action 288 is selected with
     * pending shapes.
     */
    @Override
    public void setCursor(Cursor cs) {
        if (cs == Cursor.getDefaultCursor() && this.settings != null && this.settings.getActionManager().isSelected(288)
                && ShapeUtil.pendingCount != 0) {
            cs = ShapeCursor.getClipCursor(this.settings);
        }
        super.setCursor(cs);
    }

    @Override
    public Cursor getCursor() {
        return super.getCursor();
    }

    @Override
    public DocumentModel getModel() {
        return this.model;
    }

    public int getVisibleSlideCount() {
        return this.visibleSlideCount;
    }

    /**
     * Replays gestures through the normal mouse handlers: 4098 as MOUSE_DRAGGED (506) and 4099 as
     * MOUSE_PRESSED (501), both with BUTTON1_MASK (16), 4100 as MOUSE_RELEASED (502); 4107 is
     * consumed.
     */
    @Override
    public void processGestureEvent(final GestureEvent e) {
        this.gestureActive = true;
        switch (e.getID()) {
            case 4098: {
                this.processMouseMotionEvent(new MouseEvent(this, 506, System.currentTimeMillis(), 16, e.getX(),
                        e.getY(), 0, false));
                break;
            }
            case 4099: {
                this.processMouseEvent(new MouseEvent(this, 501, System.currentTimeMillis(), 16, e.getX(), e.getY(),
                        0, false));
                break;
            }
            case 4100: {
                this.processMouseEvent(new MouseEvent(this, 502, System.currentTimeMillis(), 0, e.getX(),
                        e.getY(), 0, false));
                break;
            }
            case 4107: {
                e.consume();
                break;
            }
            default:
                break;
        }
    }

    /**
     * Accepts every gesture type.
     */
    @Override
    public boolean canProcessGestureEvent(final int a) {
        return true;
    }

    /**
     * Master view: rebuilds the layout tables and reloads the selection; when a group is active,
     * the first selected layout's group becomes both the group index and the group selection.
     */
    public void reselectFromModel() {
        this.recomputeLayout();
        final int[] ids = this.model.getSelectedLayoutIds();
        if (this.model.getGroupIndex() > -1) {
            final int index = this.model.getLayoutByCode(ids[0]).getGroupId();
            this.model.setGroupIndex(index);
            this.model.setGroupSelection(new int[]{index});
        }
        this.currentIndex = this.model.getActiveIndex2();
        if (this.selectedIndices != null && this.selectedIndices.size() != 0) {
            this.selectedIndices.removeAllElements();
        }
        final int[] selection = this.model.getMasterSelection();
        for (int i = 0, length = selection.length; i < length; ++i) {
            this.selectedIndices.addElement(selection[i]);
        }
    }

    /**
     * Resolves a flat row to its layout from its cached key, or the model's raw code: section keys
     * map through unpackLayoutIndex to a GridKey, child keys through their low 16 bits to a
     * layout.
     */
    private SlideLayout getSlideAt(final int i) {
        int tag;
        if (this.layoutMap != null && this.layoutMap.containsKey(i)) {
            tag = (Integer) this.layoutMap.get(i);
        } else {
            tag = this.model.getRawItemCode(i);
        }
        if (tag == -1) {
            return null;
        }
        if (!this.isSectionMarker(tag)) {
            return this.model.getLayoutByCode((short) tag);
        }
        return this.model.getGridKey(this.unpackLayoutIndex(tag));
    }

    /**
     * Master view: maps a y to the packed key of the row there. Example: offsets [0, 350],
     * slideHeight 130, scaledHeightF 110; y 512 less the 12 px offset is 500, the search gives
     * section 1, and yy = 500 - 350 - 130 = 20 falls on its first child.
     */
    public int slideIndexAtY(int y) {
        final int offsetY = UIConstants.DPIAdjust(8) + this.topMargin;
        int index;
        if (y < offsetY + this.slideHeight) {
            index = 0;
        } else {
            y -= offsetY;
            index = this.binarySearchOffset(y, this.sectionOffsets);
        }
        if (index == -1) {
            return index;
        }
        final SlideLayout layout = this.model.getFlatObject(index);
        int second = -1;
        // Child rows lie below the section row; yy is the position within the section's block of
        // children, searched at scaledHeightF spacing.
        if (y >= this.slideHeight) {
            final float yy = y - this.sectionOffsets[index] - this.slideHeight;
            final int[] children = layout.getChildIds();
            if (children != null) {
                final int length = children.length;
                final float[] offsets = new float[length];
                for (int i = 0; i < length; ++i) {
                    offsets[i] = this.scaledHeightF * i;
                }
                final int j = this.binarySearchOffset(yy, offsets);
                if (j != -1) {
                    second = children[j];
                }
            }
        }
        // With no child matched, second stays -1 and a section key results.
        return this.packSlideKey(layout.getSlideIndex(), second);
    }

    /**
     * Converts a y to a flat row. Master: a section head's row is its sectionStartIndex entry, a
     * child's is that plus its child position plus 1; recode caches the key in layoutMap. Normal:
     * (y - 4) / slideHeight, e.g. y 300 at pitch 130 gives 2, not checked against the count.
     */
    public int slideIndexAt(final int y, final boolean recode) {
        if (this.masterView) {
            final int value = this.slideIndexAtY(y);
            if (value == -1) {
                return value;
            }
            int k;
            if (this.isSectionMarker(value)) {
                final int index = this.unpackLayoutIndex(value);
                k = this.sectionStartIndex[this.getSectionStart(index)];
            } else {
                final int layer = this.unpackIndex(value);
                final int childIndex = this.model.getGridKey(layer).indexOfChildId((short) value);
                k = this.sectionStartIndex[this.getSectionStart(layer)] + childIndex + 1;
            }
            if (recode && k != -1) {
                this.layoutMap.put(k, value);
            }
            return k;
        }
        return (int) ((y - UIConstants.DPIAdjust(4)) / this.slideHeight);
    }

    /**
     * Master view: a dotted vertical line per visible section runs from the bottom of its
     * thumbnail to the middle of its last child, 10% of a cell in; when the first visible row is a
     * later child, the line starts at the clip top.
     */
    private void paintConnectors(final int first, final int last, final Graphics2D g2, final Rectangle clip) {
        if (this.masterView) {
            final Stroke old = g2.getStroke();
            g2.setColor(Color.black);
            g2.setStroke(ShapeUtil.dotStroke);
            final int firstCode = (Integer) this.layoutMap.get(first);
            final boolean firstIsSection = this.isSectionMarker(firstCode);
            final GridKey firstKey = this.getSlideLayout(firstCode);
            final int firstGridIndex = this.model.indexOfGroup(firstKey);
            final int childIndex = firstIsSection ? -1 : firstKey.indexOfChildId((short) firstCode);
            final int lastCode = (Integer) this.layoutMap.get(last);
            final boolean lastIsSection = this.isSectionMarker(lastCode);
            final GridKey lastKey = this.getSlideLayout(lastCode);
            final int lastGridIndex = this.model.indexOfGroup(lastKey);
            float fy = 0.0f;
            float ly = 0.0f;
            int flag = (childIndex == -1) ? 0 : childIndex;
            final int gy = UIConstants.DPIAdjust(8) + this.topMargin;
            for (int i = firstGridIndex; i <= lastGridIndex; ++i) {
                final int[] childIds = this.model.getFlatObject(i).getChildIds();
                if (childIds != null && (i != lastGridIndex || !lastIsSection)) {
                    final int sz = childIds.length - 1;
                    fy = ((flag == 0) ? (gy + this.sectionOffsets[i] + this.cellHeight) : clip.y);
                    ly = gy + this.sectionOffsets[i] + this.slideHeight + sz * this.scaledHeightF
                            + this.cellHeightScaled * 0.5f - 0.5f;
                    final double x = this.getNumberAreaWidth() + UIConstants.DPIAdjust(6) + this.cellWidth * 0.1;
                    g2.draw(new Line2D.Double(x, fy, x, ly));
                    flag = 0;
                }
            }
            g2.setStroke(old);
        }
    }

    /**
     * Lays out master sections, each head starting after the previous head and its children.
     * Example: sections with 2 and no children, slideHeight 130 and scaledHeightF 110 give offsets
     * [0, 350], start rows [0, 3] and contentHeight 480.
     */
    public void recomputeLayout() {
        this.sectionOffsets = null;
        this.sectionStartIndex = null;
        if (this.layoutMap != null) {
            this.layoutMap.clear();
        }
        int[] h = null;
        int offsetOfSection = 0;
        float btm = 0.0f;
        final int[] gid = this.model.getGroupIds();
        final int length = gid.length;
        this.sectionOffsets = new float[length];
        this.sectionStartIndex = new int[length];
        if (this.layoutMap == null) {
            this.layoutMap = new HashMap<>();
        }
        for (int i = 0; i < length; ++i) {
            btm += ((i == 0) ? 0.0f : (this.slideHeight + ((h == null) ? 0.0f : (this.scaledHeightF * h.length))));
            this.sectionOffsets[i] = btm;
            this.sectionStartIndex[i] = offsetOfSection;
            h = this.model.getGridKey(gid[i]).getChildIds();
            offsetOfSection += 1 + ((h == null) ? 0 : h.length);
        }
        this.contentHeight = btm + this.slideHeight + ((h == null) ? 0.0f : (this.scaledHeightF * h.length));
    }

    // Finds the index of the last offset not greater than value, or -1.
    public int binarySearchOffset(final float value, final float[] ctx) {
        if (ctx == null || ctx.length == 0) {
            return -1;
        }
        // Example: offsets [0, 100, 250] give 1 for 120, 2 for 300 and -1 for -5.
        int low = 0;
        final int last = ctx.length - 1;
        int high = last;
        while (low <= high) {
            final int middle = low + (high - low) / 2;
            if (value < ctx[middle]) {
                high = middle - 1;
                if (high > 0 && value >= ctx[high]) {
                    return high;
                }
                continue;
            }
            if (value >= ctx[middle]) {
                low = middle + 1;
                if (middle != last && (middle >= last || !(value < ctx[low]))) {
                    continue;
                }
                return middle;
            }
        }
        return -1;
    }

    /**
     * Fills layoutMap for rows strictly between first and last, whose keys slideIndexAt already
     * cached, walking sections and children in order from the first row's position.
     */
    public void fillSlideIndexMap(final int first, final int last) {
        final int firstCode = (Integer) this.layoutMap.get(first);
        final boolean firstIsSection = this.isSectionMarker(firstCode);
        final GridKey firstKey = this.getSlideLayout(firstCode);
        final int firstGridIndex = this.model.indexOfGroup(firstKey);
        final int flag = firstIsSection ? -1 : firstKey.indexOfChildId((short) firstCode);
        final int lastCode = (Integer) this.layoutMap.get(last);
        final boolean lastIsSection = this.isSectionMarker(lastCode);
        final GridKey lastKey = this.getSlideLayout(lastCode);
        final int lastGridIndex = this.model.indexOfGroup(lastKey);
        int sk = first;
        int i = (flag == -1) ? 0 : (flag + 1);
        final int[] gid = this.model.getGroupIds();
        for (int k = firstGridIndex; k <= lastGridIndex; ++k) {
            if (sk > first && sk < last) {
                this.layoutMap.put(sk, this.packSlideKey(gid[k], -1));
            }
            ++sk;
            final int[] childIds = this.model.getFlatObject(k).getChildIds();
            if (childIds != null && (k != lastGridIndex || !lastIsSection)) {
                for (int len = childIds.length, j = i; j < len; ++j) {
                    if (sk >= last) {
                        return;
                    }
                    this.layoutMap.put(sk, this.packSlideKey(gid[k], childIds[j]));
                    ++sk;
                }
                i = 0;
            }
        }
    }

    /**
     * Section keys resolve through unpackLayoutIndex and child keys through unpackIndex; on a
     * section key unpackIndex would still include bit 29, which is why the two are split.
     */
    public GridKey getSlideLayout(final int code) {
        GridKey ss;
        if (this.isSectionMarker(code)) {
            final int idx = this.unpackLayoutIndex(code);
            ss = this.model.getGridKey(idx);
        } else {
            final int idx = this.unpackIndex(code);
            ss = this.model.getGridKey(idx);
        }
        return ss;
    }

    /**
     * Master y of a row relative to the content top: a section head's offset, or offset +
     * slideHeight + child position * scaledHeightF, e.g. child 1 of a section at 350 gives 590.
     * Returns -1 when there is no key or no layout.
     */
    public float getSlideY(final int index) {
        int tag;
        if (this.layoutMap != null && this.layoutMap.containsKey(index)) {
            tag = (Integer) this.layoutMap.get(index);
        } else {
            tag = this.model.getRawItemCode(index);
        }
        // unpackLayoutIndex yields the layout id for section and child keys alike.
        if (tag != -1 && this.sectionOffsets != null) {
            final boolean isSection = this.isSectionMarker(tag);
            final int idx = this.unpackLayoutIndex(tag);
            final GridKey ss = this.model.getGridKey(idx);
            final int gIdx = this.model.indexOfGroup(ss);
            if (isSection) {
                return this.sectionOffsets[gIdx];
            }
            final int value = ss.indexOfChildId((short) tag);
            return this.sectionOffsets[gIdx] + this.slideHeight + value * this.scaledHeightF;
        }
        return -1.0f;
    }

    /**
     * Sends a master selection to the model: the current row's layout becomes the item entry, -1
     * for a section head. For several rows, child ids go to item selection and their distinct
     * groups to group selection; with no children among them the section ids become the group
     * selection.
     */
    public void setEditSelection(final int[] selection) {
        if (selection == null) {
            return;
        }
        final int sz = selection.length;
        ArrayList grids = null;
        int[] ids = null;
        if (sz > 1) {
            ids = new int[sz];
            grids = new ArrayList<>();
        }
        for (int i = 0; i < sz; ++i) {
            int tag;
            if (this.layoutMap.containsKey(selection[i])) {
                tag = (Integer) this.layoutMap.get(selection[i]);
            } else {
                tag = this.model.getRawItemCode(selection[i]);
            }
            if (this.isSectionMarker(tag)) {
                final int layoutId = this.unpackLayoutIndex(tag);
                if (selection[i] == this.currentIndex) {
                    this.model.setItemEntry(layoutId, -1);
                }
                if (sz > 1) {
                    ids[i] = layoutId;
                }
            } else {
                final int layoutId = this.unpackIndex(tag);
                final short idx = (short) tag;
                if (selection[i] == this.currentIndex) {
                    this.model.setItemEntry(layoutId, idx);
                }
                if (sz > 1) {
                    ids[i] = idx;
                    if (!grids.contains(layoutId)) {
                        grids.add(Integer.valueOf(layoutId));
                    }
                }
            }
        }
        if (sz > 1) {
            final int len = grids.size();
            if (len != 0) {
                final int[] groups = new int[len];
                for (int j = 0; j < len; ++j) {
                    groups[j] = (Integer) grids.get(j);
                }
                this.model.setGroupSelection(groups);
                this.model.setItemSelection(ids);
                return;
            }
            this.model.setGroupSelection(ids);
            this.model.setItemSelection(null);
        }
    }

    /**
     * Whether a row is a section head: from layoutMap when cached, else from the model.
     */
    private boolean isSlideMarked(final int index) {
        if (this.layoutMap != null && this.layoutMap.containsKey(index)) {
            return this.isSectionMarker((Integer) this.layoutMap.get(index));
        }
        return this.model.isMarked(index);
    }

    /**
     * True only when bits 29 to 31 read 001: 0x20050000 gives true, a child key 0x50007 false.
     */
    private boolean isSectionMarker(final int code) {
        return code >> 29 == 1;
    }

    // Section entries carry bit 29 with the layout id in the upper half; child entries pack layout id and child id.
    public int packSlideKey(final int a, final int b) {
        if (b == -1) {
            return 0x20000000 | a << 16;
        }
        return a << 16 | b;
    }

    /**
     * Drops the top 3 bits and sign-extends bits 16 to 28: 0x20050000 and 0x50007 both give 5.
     */
    private int unpackLayoutIndex(final int code) {
        return code << 3 >> 19;
    }

    /**
     * The upper 16 bits: 0x50007 gives 5.
     */
    private int unpackIndex(final int code) {
        return code >> 16;
    }

    public int getSectionStart(final int index) {
        return this.model.getSlotIndex(index);
    }

    public float getContentHeight() {
        return this.contentHeight;
    }

    public int getCurrentSlideY() {
        return (int) this.getSlideY(this.currentIndex);
    }

    /**
     * Keys to refresh for a layout: a section head gives its own key and one per child, e.g. slide
     * index 5 with children 7 and 9 gives 0x20050000, 0x50007 and 0x50009; any other layout one
     * key from its group id and slide index.
     */
    public int[] getSlideKeys(final SlideLayout ss) {
        if (ss.isSectionHead()) {
            final int secIndex = ss.getSlideIndex();
            final int[] children = ss.getChildIds();
            int[] keys;
            if (children != null) {
                final int length = children.length;
                keys = new int[length + 1];
                keys[0] = this.packSlideKey(secIndex, -1);
                for (int i = 1; i <= length; ++i) {
                    keys[i] = this.packSlideKey(secIndex, children[i - 1]);
                }
                return keys;
            }
            keys = new int[]{this.packSlideKey(secIndex, -1)};
            return keys;
        }
        return new int[]{this.packSlideKey(ss.getGroupId(), ss.getSlideIndex())};
    }

    /**
     * Selects row 0 alone and leaves insertion mode; event 110 is posted only when the active row
     * was not already 0.
     */
    public void clearPageEditor() {
        if (this.dropMarker.isBlinking()) {
            this.dropMarker.setBlinking(false);
        }
        final int ie = this.model.getActiveIndex2();
        this.selectedIndices.removeAllElements();
        final Vector vector = this.selectedIndices;
        this.currentIndex = 0;
        vector.add(Integer.valueOf(0));
        this.syncSelectionToModel();
        if (ie != this.currentIndex) {
            final SlideEvent evt = new SlideEvent(this.model, 110);
            evt.setPreviousIndex(ie);
            this.model.setActionSink(evt);
        }
    }

    public SlideEditorPanel getController() {
        return this.controller;
    }

    /**
     * Stored thumbnails exist only in thumbnail mode; elsewhere the result is null.
     */
    public BufferedImage getThumbnail(final int id) {
        return this.isThumbnailMode() ? this.controller.thumbnails.getImage(id) : null;
    }

    /**
     * Normal view whose editor is set to use stored thumbnails.
     */
    public boolean isThumbnailMode() {
        return !this.masterView && this.controller != null && this.controller.useThumbnails;
    }

    /**
     * After a structural change, remaps the editor's thumbnail cache keys to the document, only in
     * normal view with caching enabled.
     */
    private void notifyModelChanged() {
        if (!this.masterView && this.controller != null && this.controller.cacheEnabled) {
            final ThumbnailCache cache = this.controller.thumbnails;
            if (cache != null) {
                cache.remapKeys(this.controller.getDocument());
            }
        }
    }

    /**
     * A quarter of the slide width at zoom 1; setZoomAt divides by it.
     */
    public float getCellWidth() {
        return (this.isThumbnailMode() ? this.nativeSize.width : this.model.getSlideSize().width) * 0.25f;
    }

    public void setUseFullWidth(final boolean fullWidthMode) {
        this.fullWidthMode = fullWidthMode;
    }

    /**
     * The taller of the computed and current preferred sizes; this variant uses the normal panel's
     * zoom, the Alt variant this panel's zoomScale.
     */
    public Dimension getPreferredSizeAtZoom() {
        final Dimension a = this.computePreferredSize(false);
        final Dimension b = this.getPreferredSize();
        return (a.height > b.height) ? a : b;
    }

    public Dimension getPreferredSizeAtZoomAlt() {
        final Dimension a = this.computePreferredSize(true);
        final Dimension b = this.getPreferredSize();
        return (a.height > b.height) ? a : b;
    }

    /**
     * Dark theme, normal view: repaints the hovered cell's rollover area only.
     */
    private void repaintHover() {
        if (!this.masterView && this.hoverIndex >= 0 && this.settings.darkTheme) {
            this.repaint(this.getNumberAreaWidth() + UIConstants.DPIAdjust(3), (int) (this.slideHeight * this.hoverIndex + this.topMargin + UIConstants.DPIAdjust(5)), this.cellWidth + UIConstants.DPIAdjust(5), this.cellHeight + UIConstants.DPIAdjust(5));
        }
    }

}
