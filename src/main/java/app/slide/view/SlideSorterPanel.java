package app.slide.view;

import game.commonkit.SheetUtils;
import emo.dialog.texture.TexturePaintFactory;
import emo.ebeans.EBeanUtilities;
import emo.ebeans.InstantBar;
import emo.ebeans.PaintGraphics;
import emo.ebeans.RUIConstants;
import emo.ebeans.UIConstants;
import emo.ebeans.mt.GestureEvent;
import emo.ebeans.mt.IProcessGesture;
import emo.interfaces.graphics.ISolidObject;
import emo.system.AppContext2;
import emo.system.DndManager;
import emo.system.DragDropHandler;
import emo.system.ErrorLog;
import emo.system.ImageLoader;
import emo.system.ShapeContextMenu;
import emo.system.ShellMethods;

import app.chart.style.ColorPalette;
import sheet.edit.Command;
import app.data.slide.store.SlideDao;
import app.view.layout.ApplyScope;
import app.view.layout.DrawObject;
import app.view.layout.event.AnimationPaneListener;
import app.view.layout.event.DropEvent;
import app.view.layout.event.SlideEvent;
import app.shape.draw.ShapeUtil;
import app.numbering.format.text.ColorPaletteHolder;
import app.clipboard.ShapeCursor;
import app.shape.edit.ShapeToolbarState;
import app.sheet.edit5.AttrApplier;
import app.sheet.edit5.SheetEditor;
import app.imagecache.DocumentModel;
import animation.effect.AnimationEffect;
import app.slide.layout.AnimationScheme;
import app.slide.layout.GridKey;
import app.slide.layout.PresentationSlide;
import app.slide.layout.SheetModel;
import app.slide.layout.SlideLayout;
import app.slide.model.view.CustomBarActionListener;
import app.transition.AnimationUtils;
import app.transition.PageRenderer;
import app.player.ui.SlideshowPanel2;
import app.command2.SelectionAction2;
import app.command2.UndoManager2;
import app.grid.header.SlideScrollPane;
import app.about.ContextBar;

import java.awt.Color;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Insets;
import java.awt.KeyboardFocusManager;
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
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JViewport;
import javax.swing.SwingUtilities;

/**
 * 幻灯片浏览视图 (Slide Sorter)
 */
public final class SlideSorterPanel extends JPanel
        implements Runnable, AnimationPaneListener, KeyListener,
        MouseListener, MouseMotionListener, CustomBarActionListener, ViewHost,
        IProcessGesture, DragDropHandler {

  /**
   * Scale applied to thumbWidth when cells are sized; the constructor replaces the 1.0 initializer
   * with 0.66 and setZoom raises any value at or below 0.25 to 0.3.
   */
  private float zoom = 1.0f;
  /**
   * Full cell width, the scaled thumbnail width plus padding, recomputed by recalcLayout; with
   * thumbWidth 240, zoom 0.66 and padding 10 it is 158.4 + 10 = 168.4.
   */
  private float cellWidth;
  /**
   * Full row height: scaled thumbnail height plus padding plus topMargin, so every row keeps room
   * under the image for the number label and the icon strip.
   */
  private float cellHeight;
  private int viewWidth;
  private int viewHeight;
  /**
   * Column count from recalcLayout, never below 1 once a layout has run; rowOf and colOf divide by
   * it, so they need a layout before use.
   */
  private int columns;
  /**
   * Number of full rows once slides outnumber columns, with remainder holding the size of the
   * partial last row; 10 slides in 4 columns give rows 2 and remainder 2, while 3 slides in 4
   * columns give rows 1 and remainder 0.
   */
  private int rows;
  private int remainder;
  /**
   * Selected slide indices as boxed Integers in the order they were added; several callers scroll
   * to the last element, so the insertion order decides which slide is revealed and which one
   * becomes the focus.
   */
  private Vector selected = new Vector(10, 5);
  private Dimension preferredSize;
  /**
   * Horizontal space between cells and before the first column, at least 2 after recalcLayout.
   */
  private float gapWidth;
  /**
   * Vertical space reserved under each thumbnail inside cellHeight; getSlideBounds subtracts it
   * from the row height to get the image height.
   */
  int topMargin;
  /**
   * Vertical slack used by hit tests and icon placement: half of it widens each slide's row band
   * above and below, and cellHeight minus rowPad locates the icon strip under a thumbnail.
   */
  private final int rowPad;
  /**
   * Inner cell padding; half of it offsets the thumbnail inside its cell and half separates the
   * caret from the neighbouring thumbnail.
   */
  final int padding;
  /**
   * Top end of the drop line painted during a drag, in panel coordinates; -1 in both dropX and
   * dropY means no line is shown.
   */
  private int dropX;
  private int dropY;
  /**
   * Page count in picker mode, taken from the renderer's page order length; getSlideCount returns
   * it instead of asking the document.
   */
  private int itemCount;
  private int markerIndex;
  private int markerStart;
  private int markerEnd;
  /**
   * Fixed end of keyboard and shift-click ranges and the index pushed to the document by
   * setCurrentIndex; -1 means no slide, which places the caret before the first slide.
   */
  private int currentIndex;
  DocumentModel doc;
  AppContext2 context;
  public static boolean showSlideBorder;
  public static boolean showFrame;
  static BufferedImage placeholderImage;
  /**
   * Unscaled thumbnail width; recalcLayout resets it to a quarter of the document's slide width
   * before scaling by zoom.
   */
  private float thumbWidth;
  /**
   * Height-to-width ratio of a thumbnail; recalcLayout sets it from the document's getRowCount
   * divided by getPageWidth.
   */
  private float thumbRatio;
  private ImageCache2 thumbCache;
  /**
   * When false, paintComponent stops drawing cached images and asks the cache to render the whole
   * visible range; setBusy(false) also clears the cache, and isBusy reports this flag.
   */
  private boolean paintEnabled;
  private Stroke thickStroke;
  private Stroke mediumStroke;
  private Stroke thinStroke;
  private Font numberFont;
  private FontMetrics numberMetrics;
  private ImageIcon hideIcon;
  private ImageIcon lockIcon;
  /**
   * Slide whose first icon slot under the thumbnail is under the pointer, set by mouseMoved; while
   * this or iconHoverIndex2 is set, drags are ignored and clicks go to the icon instead of the
   * selection.
   */
  private int iconHoverIndex;
  /**
   * Slide whose second icon slot, 20 units right of the first, is under the pointer; the slot only
   * exists when both icon bits are set.
   */
  private int iconHoverIndex2;
  private SlideshowPanel2 picker;
  private static Color grayColor;
  /**
   * One-based page numbers in display order, present only in picker mode; getItem subtracts one to
   * reach a document slide index.
   */
  private int[] pageMap;
  private DndManager dndHandler;
  /**
   * Insert index read by getInsertIndex; keyReleased and mouseReleased update it from the
   * selection or the drop index after each gesture.
   */
  private int lastIndex;
  int targetIndex;
  /**
   * Shift state tracked across press, drag and release; mouseReleased only rebuilds a shift range
   * when both shiftHeld and shiftDragged are still set.
   */
  private boolean shiftHeld;
  private boolean shiftDragged;
  private boolean shiftPressed;
  /**
   * When true, a current-slide change event (type 105) moves the selection to currentIndex; shift
   * clicks and clicks on empty space switch it off.
   */
  private boolean selectMode;
  private boolean keyDragMode;
  private boolean keyDown;
  /**
   * Snapshot of getGridInfo taken on key press; element 1 is the column count used as the step for
   * the up and down keys.
   */
  private int[] gridInfo;
  private int keyCode;
  private ShapeContextMenu popupMenu;
  /**
   * Fallback for the insert index when nothing is selected, used by keyReleased.
   */
  private int startIndex;
  /**
   * Moving end of keyboard and shift-click ranges; moveFocusSelect selects everything between
   * currentIndex and this index.
   */
  private int focusIndex;
  /**
   * Slide that a ctrl click found already selected; it is only removed on release if no ctrl drag
   * started, so a ctrl drag can still copy it.
   */
  private int ctrlIndex;
  private boolean ctrlDeselect;
  private Point pressPoint;
  private Point dragPoint;
  /**
   * Drop position found while dragging: after a ctrl drag it is the slide after which copies go
   * (-1 before the first), after a plain drag it has been raised by one to an insertion position.
   */
  private int dropIndex;
  /**
   * Guards the one-time cursor change and first/last slide capture at the start of a plain drag;
   * firstDragCtrl does the same for a ctrl drag.
   */
  private boolean dragStarted;
  private boolean firstDragCtrl;
  private boolean dropFound;
  private boolean dragMode;
  /**
   * Set once a ctrl drag passes its threshold; mouseReleased then copies the selection with
   * insertSelectionAt instead of moving it, and skips the pending ctrl deselection.
   */
  private boolean dragCancelled;
  /**
   * Set by Escape during a drag; afterwards mouseDragged only tracks the hovered slide until the
   * next press resets it.
   */
  private boolean escapeDrag;
  private boolean dragged;
  private boolean pressed;
  /**
   * True when a plain press lands on a slide that is already part of a multi-slide selection; the
   * release collapses the selection to that slide unless a drag happened.
   */
  private boolean pressedOnSelected;
  /**
   * True when the press landed on a slide; a drag that starts elsewhere becomes a rubber-band
   * range selection instead of a move or copy.
   */
  private boolean pressHitSlide;
  private boolean draggedInSelection;
  /**
   * Slide under the pointer, -1 for none; the hover border and several refresh paths read it.
   */
  private int hoverIndex;
  /**
   * Far end of a range built by dragging from empty space, -1 when no such range is in progress;
   * reset on every release.
   */
  private int rangeEnd;
  /**
   * Slide after which the insertion caret sits: -1 puts it before the first slide and count - 1
   * after the last; the initial -10 means no caret position was set, and mouseDragged checks for
   * it before using anchorIndex + 1.
   */
  private int anchorIndex;
  /**
   * Caret x and its top and bottom y, last computed for insertMarker.setPosition.
   */
  private int insertX;
  private int insertTop;
  private int insertBottom;
  private CaretBlinker insertMarker;
  /**
   * Top-left corners of the first and last thumbnails, captured once per drag so the drop-line
   * search can test the before-first and after-last regions.
   */
  private int firstX;
  private int firstY;
  private int lastX;
  private int lastY;
  /**
   * Active page editor shown over a thumbnail; while it is set, applySlideLock does nothing and
   * updateEditorBounds keeps it aligned with its slide.
   */
  PageRenderer pageEditor;
  /**
   * Marks that the next press came from a gesture; mousePressed hands it to the app and clears it.
   */
  private boolean fromGesture;
  /**
   * In touch mode, alternate releases show and hide the instant bar; this flag remembers whether
   * it is shown.
   */
  private boolean popupShown;
  /**
   * Single-thread executor created by applySlideLock; a new batch is refused while an earlier one
   * has not terminated, and stopExecutor cancels it.
   */
  ExecutorService executor;

  static {
    // Class-wide defaults shared by every instance: slide borders and frames on, plus the gray
    // used for picker-mode numbers.
    SlideSorterPanel.showSlideBorder = true;
    SlideSorterPanel.showFrame       = true;
    SlideSorterPanel.grayColor       = new Color(168, 168, 168);
  }

  /**
   * Runs the full constructor with no picker, so the panel works in document mode and registers
   * its document listeners.
   */
  public SlideSorterPanel(final int width, final int n2, final DocumentModel documentModel) {
    this(width, n2, documentModel, null);
  }

  public SlideSorterPanel(final int viewWidth, final int viewHeight, final DocumentModel doc, final SlideshowPanel2 picker) {
    this.topMargin = UIConstants.DPIAdjust(26);
    this.rowPad    = UIConstants.DPIAdjust(36);
    this.padding   = UIConstants.DPIAdjust(10);
    this.dropX     = -1;
    this.dropY     = -1;
    this.currentIndex = -1;
    this.thumbWidth = (float) UIConstants.DPIAdjust(300);
    this.thumbRatio = 0.75f;
    this.paintEnabled = true;
    this.thickStroke  = TexturePaintFactory.createStroke(0, 4.0f);
    this.mediumStroke = TexturePaintFactory.createStroke(0, 3.0f);
    this.thinStroke   = TexturePaintFactory.createStroke(0, 2.0f);
    this.numberFont   = SheetUtils.createFont(UIConstants.menuFontName, 0, 11.0f);
    this.numberMetrics = ShapeUtil.getMetricsComponent().getFontMetrics(this.numberFont);
    this.iconHoverIndex  = -1;
    this.iconHoverIndex2 = -1;
    this.shiftPressed = false;
    this.selectMode   = false;
    this.keyDragMode  = false;
    this.gridInfo     = new int[3];
    this.keyCode      = -1;
    this.startIndex   = 1;
    this.dropIndex    = -1;
    this.escapeDrag   = false;
    this.hoverIndex   = -1;
    this.rangeEnd     = -1;
    // -10 is the "no caret position yet" value checked in mouseDragged; it is replaced with -1
    // when the panel starts with no current slide.
    this.anchorIndex  = -10;
    this.executor     = null;
    this.doc = doc;
    this.context = doc.getSystemContext();
    this.viewWidth = viewWidth;
    this.viewHeight = viewHeight;
    this.picker = picker;
    // Overrides the 1.0 field initializer, so every new panel starts at 0.66.
    this.zoom = 0.66f;
    ShapeUtil.setPaintMode(0);
    // 0x8 and 0x10 are the AWT key and mouse event masks, so key and mouse events reach the
    // listeners even before any are added.
    this.enableEvents(0x8L | 0x10L);
    ShellMethods.enableInputMethods(this, false);
    this.setRequestFocusEnabled(true);
    this.setLayout(null);
    this.thumbCache = new ImageCache2(this);
    this.setBackground(this.context.ribbonMode ? PaintGraphics.pg_backColor : UIConstants.WINDOW_BACKCOLOR);
    this.insertMarker = new CaretBlinker(this);
    this.insertMarker.setInterval(400);
    // Listeners go in after the thumbnail cache and caret exist, because the callbacks they
    // trigger use both.
    this.installListeners();
    this.dndHandler = new DndManager(this, this);
    // Picker mode reads its pages from the renderer's page order rather than the document; a
    // finished renderer selects the last page, otherwise the page it is on.
    if (picker != null) {
      if (doc.getRenderMode() != 0) {
        this.thumbCache.reset();
      }
      final PageRenderer renderer = picker.getPageRenderer();
      this.pageMap = renderer.getPageOrder();
      this.itemCount = this.pageMap.length;
      this.currentIndex = (renderer.finished ? (this.itemCount - 1) : renderer.getCurrentPage());
    }
    else {
      // In document mode the starting current index comes from the document's getLayerCount.
      this.currentIndex = doc.getLayerCount();
    }
    // The starting index is selected only when it lies inside the slide range, so -1 or an
    // out-of-range value leaves the selection empty.
    if (this.getSlideCount() > 0 && this.currentIndex >= 0 && this.currentIndex < this.getSlideCount()) {
      this.selected.add(Integer.valueOf(this.currentIndex));
    }
    this.focusIndex = this.currentIndex;
    // With no current slide the panel opens with the caret before the first slide instead of a
    // selection.
    if (this.currentIndex == -1) {
      this.anchorIndex = -1;
      this.updateInsertMarker();
    }
    this.updateToolbarState();
  }

  /**
   * Key and mouse listeners are always added; document shape and view listeners only in document
   * mode, matching removeListeners.
   */
  private void installListeners() {
    this.addKeyListener(this);
    this.addMouseListener(this);
    this.addMouseMotionListener(this);
    if (this.picker == null) {
      this.doc.addShapeEvent(this);
      this.doc.addViewListener(this);
    }
  }

  /**
   * Mirror of installListeners; it reads doc, so releaseResources must call it before setting doc
   * to null.
   */
  private void removeListeners() {
    this.removeKeyListener(this);
    this.removeMouseListener(this);
    this.removeMouseMotionListener(this);
    if (this.picker == null) {
      this.doc.removeShapeEvent(this);
      this.doc.removeViewListener(this);
    }
  }

  @Override
  public void doLayout() {
    final Container parent = this.getParent();
    if (this.picker == null && parent != null) {
      this.onResize(parent.getWidth(), parent.getHeight());
    }
  }

  /**
   * Recomputes cell size, columns, rows and gap from viewWidth and zoom, then sets the preferred
   * size. Example with slide width 960, zoom 0.66, padding 10, topMargin 26, ratio 0.75 and view
   * width 800: thumbWidth 240, cellWidth 168.4, cellHeight 154.8, and 4 columns if DPIAdjust(8)
   * yields 8.
   */
  public void recalcLayout() {
    if (this.doc != null) {
      this.thumbWidth = this.doc.getSlideSize().width * 0.25f;
      this.thumbRatio = this.doc.getRowCount() / (this.doc.getPageWidth() * 1.0f);
    }
    this.cellWidth = this.thumbWidth * this.zoom + this.padding;
    this.cellHeight = this.thumbWidth * this.zoom * this.thumbRatio + this.padding + this.topMargin;
    final int slideCount = this.getSlideCount();
    if (slideCount == 0) {
      this.anchorIndex = -1;
      this.updateInsertMarker();
    }
    // Columns are how many cells plus an 8-unit margin fit across the view: 800 / (168.4 + 8) =
    // 4.53, truncated to 4; a view narrower than one cell still gets 1.
    this.columns = (int)(this.viewWidth / (this.cellWidth + UIConstants.DPIAdjust(8)));
    if (this.columns == 0) {
      this.columns = 1;
    }
    // When all slides fit in one row, rows is 1 and remainder 0; the later empty check forces both
    // to 0 so preferredSize has no rows.
    if (this.columns >= slideCount) {
      this.rows = 1;
      this.remainder = 0;
    }
    else {
      this.rows = slideCount / this.columns;
      this.remainder = slideCount - this.rows * this.columns;
    }
    if (slideCount == 0) {
      this.rows = 0;
      this.remainder = 0;
    }
    // The old gap is kept so the page editor is repositioned only when the gap really changes; for
    // 4 columns in 800 the gap is (800 - 673.6) / 5 = 25.28.
    final float gapWidth = this.gapWidth;
    this.gapWidth = (this.viewWidth - this.cellWidth * this.columns) / (1 + this.columns);
    if (this.gapWidth < 2.0f) {
      this.gapWidth = 2.0f;
    }
    if (this.gapWidth != gapWidth) {
      this.updateEditorBounds();
    }
    final int n = (int)(this.columns * (this.cellWidth + this.gapWidth) + this.gapWidth);
    int max = 0;
    if (n < this.cellWidth) {
      max = (int)this.cellWidth + UIConstants.DPIAdjust(20);
    }
    // A partial last row adds one more row and twice topMargin; with 10 slides (rows 2, remainder
    // 2) and cellHeight 154.8 the height is 3 * 154.8 + 52 = 516.
    if (this.remainder == 0) {
      this.preferredSize = new Dimension(this.viewWidth, (int)(this.rows * this.cellHeight + this.topMargin + UIConstants.DPIAdjust(20)));
    }
    else {
      this.preferredSize = new Dimension(this.viewWidth, (int)((this.rows + 1) * this.cellHeight + 2 * this.topMargin));
    }
    this.setPreferredSize(this.preferredSize);
    if (this.picker == null) {
      // Pulls the document's selection into the local Vector only when the caret is hidden and the
      // viewport has no pending insert (value -10), adding indices not already present.
      final int[] selectedSlides = this.doc.getSelectedIndexes();
      // 遇到负数下标即停止
      if (selectedSlides != null && selectedSlides.length > 0 && !this.insertMarker.isVisible() && this.doc.getViewport().getPendingInsert() == -10) {
        final int count = selectedSlides.length;
        for (int i = 0; i < count; ++i) {
          if (selectedSlides[i] >= 0) {
            if (!this.selected.contains(selectedSlides[i])) {
              this.selected.addElement(selectedSlides[i]);
            }
          } else {
            break;
          }
        }
      }
    }
  }

  /**
   * Moves the active page editor over its slide's thumbnail. It finds the slide position by
   * matching slide ids (falling back to 0) and scales by thumbnail width over slide width, e.g.
   * 158 / 960 = 0.165; the one-pixel inset matches where thumbnails are drawn.
   */
  private void updateEditorBounds() {
    if (this.doc == null || this.pageEditor == null || !this.pageEditor.isActive()) {
      return;
    }
    final int slideCount = this.doc.getSlideCount();
    int n = 0;
    for (int i = 0; i < slideCount; ++i) {
      if (this.doc.getSlideIds()[i] == this.pageEditor.getSlideId()) {
        n = i;
        break;
      }
    }
    final double n2 = (double)this.getSlideBounds(n).width / this.doc.getSlideSize().width;
    final Rectangle slideBounds = this.getSlideBounds(n);
    this.pageEditor.setBoundsAndScale(slideBounds.x + 1, slideBounds.y + 1, slideBounds.width - 1, slideBounds.height - 1, n2);
  }

  public DocumentModel getDocument() {
    return this.doc;
  }

  @Override
  public DocumentModel getModel() {
    return this.doc;
  }

  /**
   * Makes n the only selected slide and the range anchor and focus; negative n is ignored.
   * Scrolling and repainting wait until a layout has produced columns.
   */
  public void selectSingle(final int n) {
    if (n < 0) {
      return;
    }
    this.currentIndex = n;
    this.focusIndex = n;
    if (this.selected == null || this.selected.size() == 0) {
    }
    else {
      this.selected.removeAllElements();
    }
    this.selected.addElement(n);
    if (this.columns > 0) {
      this.scrollToRect(this.getSlideBounds(n));
      this.repaint();
    }
  }

  /**
   * Rebuilds view state after slides were deleted: clears the selection, re-lays out, makes the
   * slide before the lowest deleted index current, and shows the caret where the deleted slides
   * were.
   */
  public void deleteSlides(final int[] array) {
    final int currentIndex = this.currentIndex;
    Arrays.sort(array);
    for (int i = array.length - 1; i >= 0; --i) {
    }
    if (this.selected != null && this.selected.size() > 0) {
      this.selected.removeAllElements();
    }
    this.recalcLayout();
    // The new current slide is the one before the lowest deleted index; deleting {2, 4} makes
    // slide 1 current, while deleting slide 0 gives -1 and writes {-1} into the document
    // selection.
    if (array != null && array.length > 0) {
      int n = array[0];
      for (int length = array.length, j = 1; j < length; ++j) {
        if (n > array[j]) {
          n = array[j];
        }
      }
      if (--n > -1 && n < this.doc.getSlideCount()) {
        this.currentIndex = n;
        this.doc.setZoomLevel(this.currentIndex);
        final SlideEvent slideEvent = new SlideEvent(this.doc, 105);
        this.doc.setActionSink(slideEvent);
      }
      else if (n == -1) {
        this.currentIndex = -1;
        this.doc.setSelectedIndexes(new int[] { -1 });
      }
    }
    // The caret position is taken from the lowest deleted index: deleting {2, 4} from six slides
    // puts the caret after slide 1, and any set containing slide 0 puts it before the first slide.
    if (this.doc.getSlideCount() == 0 || currentIndex == 0) {
      this.anchorIndex = -1;
    }
    if (this.doc.getSlideCount() > 0) {
      this.anchorIndex = currentIndex - 1;
      if (this.anchorIndex > this.doc.getSlideCount() - 1) {
        this.anchorIndex = this.doc.getSlideCount() - 1;
      }
      boolean containsFirst = false;
      int minIndex = array[0];
      if (array != null && array.length > 0) {
        for (int length2 = array.length, k = 0; k < length2; ++k) {
          if (array[k] == 0) {
            containsFirst = true;
            break;
          }
          if (minIndex > array[k]) {
            minIndex = array[k];
          }
        }
      }
      if (containsFirst) {
        this.anchorIndex = -1;
        this.doc.setSelectedIndexes(new int[] { -1 });
      }
      else {
        this.anchorIndex = minIndex - 1;
        if (this.anchorIndex > this.doc.getSlideCount() - 1) {
          this.anchorIndex = this.doc.getSlideCount() - 1;
        }
        if (this.anchorIndex < -1) {
          this.anchorIndex = -1;
        }
      }
    }
    this.updateInsertMarker();
    this.revalidate();
    this.updateToolbarState();
    // Hover is recomputed against the new layout only if a slide was hovered; the last slide
    // containing the pointer wins, otherwise hover is cleared.
    final Point mousePosition = this.getMousePosition();
    if (mousePosition != null) {
      boolean b = false;
      if (this.hoverIndex != -1) {
        for (int i2 = this.doc.getSlideCount(), l = 0; l < i2; ++l) {
          final Rectangle slideBounds = this.getSlideBounds(l);
          if (slideBounds != null && slideBounds.contains(mousePosition)) {
            this.hoverIndex = l;
            b = true;
          }
        }
      }
      if (!b) {
        this.hoverIndex = -1;
      }
    }
    // With every slide gone, action 40 is disabled.
    if (this.doc.getSlideCount() == 0) {
      this.context.getActionManager().setEnabled3(40, false);
    }
    this.repaint();
  }

  /**
   * -1 is mapped to position 0 with a flag that tells insertSlides to insert before the first slide.
   * The local selection is then taken from the document's selection after the copy.
   */
  public void insertSelectionAt(final int n) {
    final int[] selectedArray = this.getSelectedArray();
    int targetPos = n;
    boolean b = false;
    if (n == -1) {
      targetPos = 0;
      b = true;
    }
    Arrays.sort(selectedArray);
    if (this.selected != null && this.selected.size() > 0) {
      this.selected.removeAllElements();
    }
    final PresentationSlide[] array = new PresentationSlide[selectedArray.length];
    for (int length = selectedArray.length, i = 0; i < length; ++i) {
      array[i] = this.doc.getSlide(selectedArray[i]);
    }
    // The document copies the selected slides at targetPos; the flag is true only for n == -1 so
    // the copies go before slide 0.
    this.doc.getViewport().getInputHandler().insertSlideCopies(targetPos, array, b);
    this.currentIndex = this.doc.getLayerCount();
    if (this.selected != null && this.selected.size() != 0) {
      this.selected.removeAllElements();
    }
    final int[] selectedSlides = this.doc.getSelectedIndexes();
    for (int j = selectedSlides.length, k = 0; k < j; ++k) {
      this.selected.addElement(selectedSlides[k]);
    }
    // Focus goes to the first new index when it lies before the current slide, otherwise to the
    // last, so later shift ranges extend from the far end of the copied block.
    if (selectedSlides.length > 0) {
      if (selectedSlides[0] < this.currentIndex) {
        this.focusIndex = selectedSlides[0];
      }
      else {
        this.focusIndex = selectedSlides[selectedSlides.length - 1];
      }
    }
    this.scrollToRect(this.getSlideBounds((Integer)this.selected.elementAt(this.selected.size() - 1)));
    this.recalcLayout();
    this.revalidate();
    // Re-evaluates hover because copying shifts slides under a stationary pointer; with no hover
    // the first match wins, with an existing hover the last match does.
    final Point mousePosition = this.getMousePosition();
    if (mousePosition != null) {
      if (this.hoverIndex == -1) {
        for (int length2 = this.doc.getSlideCount(), l = 0; l < length2; ++l) {
          final Rectangle slideBounds = this.getSlideBounds(l);
          if (slideBounds != null && slideBounds.contains(mousePosition)) {
            this.hoverIndex = l;
            break;
          }
        }
      }
      else {
        for (int length3 = this.doc.getSlideCount(), m = 0; m < length3; ++m) {
          final Rectangle slideBounds2 = this.getSlideBounds(m);
          if (slideBounds2 != null && slideBounds2.contains(mousePosition)) {
            this.hoverIndex = m;
          }
        }
      }
    }
  }

  /**
   * Moves the selected slides so they start at insertion position n. Positions are counted before
   * the move, so each selected index below n lowers the target by one: selecting {1, 2, 6} and
   * dropping at 5 gives 3, and the slides end up at 3, 4 and 5.
   */
  public void moveSelectionTo(int n) {
    final int[] selectedArray = this.getSelectedArray();
    if (selectedArray == null || n < 0) {
      return;
    }
    int n2 = n;
    Arrays.sort(selectedArray);
    for (int length = selectedArray.length, i = 0; i < length; ++i) {
      if (selectedArray[i] < n) {
        --n2;
      }
      else {
        break;
      }
    }
    // The editor may refuse the move; the selection is left untouched in that case.
    if (!SheetEditor.canMoveRows(this.doc, selectedArray, n2)) {
      return;
    }
    n = n2;
    if (this.selected != null && this.selected.size() > 0) {
      this.selected.removeAllElements();
    }
    // setCurrentIndex runs after the selection was cleared, so it writes {n} into the document
    // before the move.
    this.setCurrentIndex(n);
    // Moving every slide changes nothing, so the document is only rebuilt when at least one slide
    // stays in place.
    if (selectedArray.length != this.doc.getSlideCount()) {
      final SelectionAction2 selectionAction2 = new SelectionAction2(this.doc, selectedArray, n);
      this.doc.moveSlides(selectedArray, n);
      this.doc.setZoomLevel(n);
      // After the move the block occupies n .. n + length - 1, and that block becomes the document
      // selection.
      final int[] moved = new int[selectedArray.length];
      for (int length2 = moved.length, j = 0; j < length2; ++j) {
        moved[j] = j + n;
      }
      this.doc.setSelectedIndexes(moved);
      final UndoManager2 undoManager = this.doc.getViewport().getController();
      // The undo controller is marked busy around rebuild and cleared afterwards; the undo action
      // itself is created before the move and registered only after the events have fired.
      undoManager.setBusy(1, true);
      this.doc.rebuild();
      undoManager.setBusy(1, false);
      final SlideEvent slideEvent = new SlideEvent(this.doc, 105);
      final SlideEvent slideEvent2 = new SlideEvent(this.doc, 106);
      this.doc.setActionSink(slideEvent);
      this.doc.setActionSink(slideEvent2);
      AttrApplier.updateAfterMove(this.doc, selectedArray, n);
      this.doc.fireUndoableEditUpdate(selectionAction2, "\u79fb\u52a8\u5bf9\u8c61");
    }
  }

  /**
   * Reloads the local selection from the document's selected indexes after hiding the caret; the
   * current index comes from getLayerCount and the view scrolls to the last selected slide.
   */
  public void selectAll() {
    if (this.insertMarker.isVisible()) {
      this.insertMarker.setVisible(false);
    }
    this.currentIndex = this.doc.getLayerCount();
    this.focusIndex = this.currentIndex;
    if (this.selected != null && this.selected.size() > 0) {
      this.selected.removeAllElements();
    }
    final int[] selectedSlides = this.doc.getSelectedIndexes();
    for (int count = selectedSlides.length, i = 0; i < count; ++i) {
      this.selected.addElement(selectedSlides[i]);
    }
    this.invalidate();
    this.recalcLayout();
    this.updateToolbarState();
    this.scrollToRect(this.getSlideBounds((Integer)this.selected.elementAt(this.selected.size() - 1)));
    this.repaint();
  }

  /**
   * Ignores calls that do not change the size; otherwise re-lays out, repositions a visible caret
   * and scrolls to the last selected slide.
   */
  public void onResize(final int viewWidth, final int viewHeight) {
    if (this.viewWidth == viewWidth && this.viewHeight == viewHeight) return;
    this.viewWidth = viewWidth;
    this.viewHeight = viewHeight;
    this.revalidate();
    this.recalcLayout();
    if (this.insertMarker.isVisible()) {
      this.updateInsertMarker();
    }
    if (this.selected != null && this.selected.size() > 0) {
      this.scrollToRect(this.getSlideBounds((Integer)this.selected.elementAt(this.selected.size() - 1)));
    }
  }

  /**
   * Ignores unchanged zoom. setBusy(false) clears cached thumbnails so they are rebuilt at the new
   * size, and the caret and scroll position are updated to the new cell geometry.
   */
  public void setZoom(float zoom) {
    if (this.zoom == zoom) return;
    if (zoom <= 0.25f) {
      zoom = 0.3f;
    }
    this.zoom = zoom;
    this.recalcLayout();
    if (this.insertMarker.isVisible()) {
      this.updateInsertMarker();
    }
    this.revalidate();
    this.setBusy(false);
    this.repaint();
    if (this.selected != null && this.selected.size() > 0) {
      this.scrollToRect(this.getSlideBounds((Integer)this.selected.elementAt(this.selected.size() - 1)));
    }
  }

  public double getZoom() {
    return this.zoom;
  }

  /**
   * Paints only the visible rows. With cellHeight 154.8, 4 columns, 10 slides and a visible area
   * from y 300 to 700: first row 1, last row 4, n4 = 16 cells; 5 * 4 exceeds 10 so the last row
   * becomes rows (2), and indices 4 through 9 are drawn.
   */
  @Override
  public void paintComponent(final Graphics graphics) {
    super.paintComponent(graphics);
    final Rectangle visibleRect = this.getVisibleRect();
    final int n = (int)(visibleRect.y / this.cellHeight);
    int n2 = (int)((visibleRect.y + visibleRect.height - UIConstants.DPIAdjust(4)) / this.cellHeight);
    final int n4 = (n2 - n + 1) * this.columns;
    // When the visible rows reach past the last slide, the last row is taken from the layout
    // instead, and n6 is then clamped to the final slide index.
    if ((n2 + 1) * this.columns > this.getSlideCount()) {
      n2 = this.rows;
    }
    final int n5 = n * this.columns;
    int n6 = (n2 + 1) * this.columns;
    if (n6 >= this.getSlideCount()) {
      n6 = this.getSlideCount() - 1;
    }
    final Graphics2D g = (Graphics2D)graphics;
    this.paintHoverBorder(g);
    this.paintSelectionBorders(g);
    this.paintGridLabels(n5, n6, g);
    // Borders and labels are drawn first, thumbnails after, so a thumbnail image covers whatever
    // border falls inside its bounds.
    if (this.paintEnabled) {
      BufferedImage image = null;
      int n7 = -1;
      int n8 = n6;
      // n8 and n7 track the lowest and highest indices whose cached thumbnail is missing or
      // invalid, so that one scheduleRender call covers all of them.
      for (int i = n5; i <= n6; ++i) {
        int pageId = -1;
        final SheetModel sheet = this.getItem(i);
        if (sheet != null) {
          pageId = sheet.getIndex();
          image = this.thumbCache.loadImage(pageId);
        }
        if (image != null && this.thumbCache.isRendered(pageId)) {
          final Rectangle slideBounds = this.getSlideBounds(i);
          g.drawImage(image, slideBounds.x + 1, slideBounds.y + 1, slideBounds.width - 1, slideBounds.height - 1, this);
        }
        else {
          if (n8 > i) {
            n8 = i;
          }
          if (n7 < i) {
            n7 = i;
          }
        }
      }
      // 有缺失的缩略图时先去加载，本次不再画插入线
      if (n7 != -1) {
        // While the wheel scrolls the list (ShapeUtil's exporting flag), missing thumbnails are
        // not requested.
        if (ShapeUtil.isExporting()) {
          return;
        }
        this.thumbCache.scheduleRender(n8, n7, n4);
        return;
      }
    }
    else {
      // With painting disabled nothing is drawn from the cache and the whole visible range, plus
      // the visible cell count, is handed to the cache to render.
      this.thumbCache.scheduleRender(n5, n6, n4);
    }
    // The drop line is the last thing painted; in ribbon mode it has small caps at both ends and
    // is skipped when no drop position is set.
    if (this.context.ribbonMode) {
      graphics.setColor(RUIConstants.PG_SELECTSLIDE_GAINFOCUS_BORDER_COLOR);
      if (this.dropX == -1) {
        return;
      }
      final int n9 = this.dropY + (int)(this.thumbWidth * this.zoom * this.thumbRatio) + UIConstants.DPIAdjust(5);
      graphics.drawLine(this.dropX, this.dropY, this.dropX, n9);
      graphics.drawLine(this.dropX - 1, this.dropY - 1, this.dropX + 1, this.dropY - 1);
      graphics.drawLine(this.dropX - 1, n9 + 1, this.dropX + 1, n9 + 1);
    }
    else {
      graphics.setColor(Color.gray);
      // Outside ribbon mode the line is drawn unconditionally; with dropX and dropY at -1 it
      // collapses to a point at the origin.
      graphics.drawLine((this.dropX == -1) ? 0 : this.dropX, (this.dropY == -1) ? 0 : this.dropY, (this.dropX == -1) ? 0 : this.dropX, (this.dropY == -1) ? 0 : (this.dropY + (int)(this.thumbWidth * this.zoom * this.thumbRatio) + UIConstants.DPIAdjust(5)));
    }
  }

  public float getGapWidth() {
    return this.gapWidth;
  }

  /**
   * Copy of the selection sorted ascending in a new Vector; the selection itself keeps its
   * insertion order.
   */
  public Vector getSelectedSorted() {
    final Vector<Integer> vector = new Vector<Integer>(20, 5);
    final int[] array = new int[this.selected.size()];
    if (this.selected != null && this.selected.size() > 0) {
      for (int size = this.selected.size(), i = 0; i < size; ++i) {
        array[i] = (int)this.selected.elementAt(i);
      }
    }
    Arrays.sort(array);
    for (int k = 0; k < array.length; ++k) {
      vector.addElement(array[k]);
    }
    return vector;
  }

  /**
   * Same sorted copy as getSelectedSorted, as an int array; an empty selection gives an empty
   * array.
   */
  public int[] getSelectedIndices() {
    final int[] array = new int[this.selected.size()];
    if (this.selected != null && this.selected.size() > 0) {
      for (int size = this.selected.size(), i = 0; i < size; ++i) {
        array[i] = (int)this.selected.elementAt(i);
      }
    }
    Arrays.sort(array);
    return array;
  }

  /**
   * Selects every slide. Indices are added in descending order so slide 0 ends up last, which is
   * where later scrolling goes; action flag 265 is then set only if every selected slide reports
   * isHidden.
   */
  public void selectAllSlides() {
    if (this.insertMarker.isVisible()) {
      this.insertMarker.setVisible(false);
    }
    this.selected.clear();
    for (int i = this.doc.getSlideCount() - 1; i >= 0; --i) {
      this.selected.add(Integer.valueOf(i));
    }
    this.syncSelectionToDoc();
    this.setCurrentIndex(0);
    this.updateToolbarState();
    this.context.messenger.post(33948160, 4, null);
    final PresentationSlide[] slides = this.doc.getSelectedShapes();
    if (slides != null && slides.length > 0) {
      boolean b = true;
      for (final PresentationSlide presentationSlide : slides) {
        if (!presentationSlide.isHidden()) {
          b = false;
          break;
        }
      }
      if (b) {
        this.context.getActionManager().setSelectedFlag(265, true);
      }
      else {
        this.context.getActionManager().setSelectedFlag(265, false);
      }
    }
  }

  public Vector getSelection() {
    return this.selected;
  }

  @Override
  public Dimension getPreferredSize() {
    return this.preferredSize;
  }

  /**
   * Makes n current and publishes it: the document zoom level gets n (0 for -1), the local
   * selection is pushed to the document, and a type 105 slide event is sent.
   */
  public void setCurrentIndex(final int n) {
    this.currentIndex = n;
    this.doc.setZoomLevel((n == -1) ? 0 : n);
    this.syncSelectionToDoc();
    final SlideEvent slideEvent = new SlideEvent(this.doc, 105);
    this.doc.setActionSink(slideEvent);
  }

  public int getCurrentIndex() {
    return this.currentIndex;
  }

  public void setMarker(final int markerIndex, final int markerStart, final int markerEnd) {
    this.markerStart = markerStart;
    this.markerEnd   = markerEnd;
  }

  /**
   * Returns markerIndex, markerStart and markerEnd in that order.
   */
  public int[] getMarker() {
    final int[] array = new int[3];
    array[0] = this.markerIndex;
    array[1] = this.markerStart;
    array[2] = this.markerEnd;
    return array;
  }

  public int[] getGridInfo() {
    return new int[] { this.rows, this.columns, this.remainder };
  }

  /**
   * Selection in insertion order as an int array, or null when nothing is selected, so callers
   * must check for null.
   */
  public int[] getSelectedArray() {
    final int size = this.selected.size();
    int[] array = null;
    if (this.selected != null && size > 0) {
      array = new int[size];
      for (int i = 0; i < size; ++i) {
        array[i] = (int)this.selected.elementAt(i);
      }
    }
    return array;
  }

  /**
   * 0 .. count-1 for the current document, or null with no slides.
   */
  public int[] getAllIndices() {
    final int i = this.doc.getSlideCount();
    int[] array = null;
    if (i > 0) {
      array = new int[i];
      for (int j = 0; j < i; ++j) {
        array[j] = j;
      }
    }
    return array;
  }

  public void setCursorHint(final boolean b) {
  }

  /**
   * For each entry in the array the view repaints and flag 265 is set from whether the document's
   * last object is hidden; the array values themselves are not read.
   */
  public void refreshStates(final int[] array) {
    if (array == null) {
      return;
    }
    for (int length = array.length, i = 0; i < length; ++i) {
      this.repaint();
      if (!this.doc.getLastObject().isHidden()) {
        this.context.getActionManager().setSelectedFlag(265, false);
      }
      else if (this.doc.getLastObject().isHidden()) {
        this.context.getActionManager().setSelectedFlag(265, true);
      }
    }
  }

  /**
   * The scroll is queued on the event thread through ScrollRunnable instead of being done now, so
   * it runs after the current handler returns; a null rectangle is ignored.
   */
  public void scrollToRect(final Rectangle rectangle) {
    if (rectangle != null) {
      SwingUtilities.invokeLater(new ScrollRunnable(this, rectangle));
    }
  }

  /**
   * Selects only slide n and scrolls to it; the active editor's document gets zoom level 0
   * (selection size minus one) and the document's selected indexes are reset to null.
   */
  public void selectAndReveal(final int n) {
    if (n >= 0 && n < this.doc.getSlideCount()) {
      this.selected.removeAllElements();
      this.scrollToRect(this.getSlideBounds(n));
      this.selected.add(Integer.valueOf(n));
      this.currentIndex = n;
      ((SlideEditorPanel)this.context.getActiveEditor()).getDocument().setZoomLevel(this.selected.size() - 1);
      this.doc.setSelectedIndexes(null);
      this.updateToolbarState();
    }
  }

  /**
   * Like selectAndReveal but hides the caret first and does not scroll.
   */
  public void selectOnly(final int n) {
    if (n >= 0 && n < this.doc.getSlideCount()) {
      if (this.insertMarker.isVisible()) {
        this.insertMarker.setVisible(false);
      }
      this.selected.removeAllElements();
      this.selected.add(Integer.valueOf(n));
      this.currentIndex = n;
      ((SlideEditorPanel)this.context.getActiveEditor()).getDocument().setZoomLevel(this.selected.size() - 1);
      this.doc.setSelectedIndexes(null);
      this.updateToolbarState();
    }
  }

  /**
   * Adds n to the selection and makes it current; only the first added slide resets the document's
   * selected indexes.
   */
  public void addToSelection(final int n) {
    if (n >= 0 && n < this.doc.getSlideCount()) {
      this.selected.add(Integer.valueOf(n));
      this.currentIndex = n;
      this.doc.setZoomLevel(this.selected.size() - 1);
      if (this.selected.size() == 1) {
        this.doc.setSelectedIndexes(null);
      }
      this.updateToolbarState();
    }
  }

  /**
   * Removes n; the current index falls back to the last remaining selected slide and the zoom
   * level becomes the remaining count minus one.
   */
  public void removeFromSelection(final int n) {
    if (n >= 0 && n < this.doc.getSlideCount()) {
      this.selected.remove(Integer.valueOf(n));
      if (this.selected != null && this.selected.size() > 0) {
        this.currentIndex = (int)this.selected.elementAt(this.selected.size() - 1);
      }
      this.doc.setZoomLevel(this.selected.size() - 1);
      this.updateToolbarState();
    }
  }

  /**
   * Clears the selection and the marker, repainting an 8-wide strip around the old marker so its
   * trace disappears.
   */
  public void clearSelection() {
    if (this.selected != null) {
      this.selected.size();
    }
    final int[] marker = this.getMarker();
    if (marker[0] != 0) {
      this.setMarker(0, 0, 0);
      this.repaint(marker[0] - UIConstants.DPIAdjust(2), marker[1] - UIConstants.DPIAdjust(2), UIConstants.DPIAdjust(8), marker[2] - marker[1] + UIConstants.DPIAdjust(4));
    }
    this.selected.removeAllElements();
    this.updateToolbarState();
  }

  /**
   * Replaces the selection with the array and makes its last element current. A single negative
   * entry leaves the selection untouched but still refreshes the toolbar; an empty or null array
   * does nothing. Example: {2, 5} selects 2 and 5 with 5 current.
   */
  public void setSelection(final int[] array) {
    if (array != null && array.length != 0) {
      if (array.length != 1 || array[0] >= 0) {
        if (this.selected.size() > 0) {
          this.selected.removeAllElements();
        }
        for (int n = array.length - 1, i = 0; i <= n; ++i) {
          this.selected.add(Integer.valueOf(array[i]));
        }
        this.currentIndex = array[array.length - 1];
        this.doc.setZoomLevel(array[array.length - 1]);
        this.doc.setSelectedIndexes(array);
      }
      this.updateToolbarState();
    }
  }

  // 无选中时把当前位置编码成负数返回
  public int[] getSelectionOrSpecial() {
    // The returned array encodes currentIndex as one negative number: -1 becomes -100000, 0
    // becomes -100001, values at or below -51 become -100002, and any other value k becomes -k, so
    // current slide 4 yields {-4}.
    int n = this.selected.size();
    if (this.selected != null && this.selected.size() > 0) {
      n = 0;
    }
    int[] array = new int[1];
    if (n > 0) {
      array = new int[n];
      if (this.selected != null && this.selected.size() > 0) {
        for (int i = 0; i < n; ++i) {
          array[i] = (int)this.selected.elementAt(i);
        }
        return array;
      }
    }
    else if (this.currentIndex == -1) {
      array[0] = -100000;
    }
    else if (this.currentIndex <= -51) {
      array[0] = -100002;
    }
    else if (this.currentIndex == 0) {
      array[0] = -100001;
    }
    else {
      array[0] = -1 * this.currentIndex;
    }
    return array;
  }

  /**
   * Shows the wait cursor, disables painting (which clears the thumbnail cache) and repaints, then
   * restores the earlier cursor or the default one.
   */
  public void showBusyCursor() {
    final Cursor cursor = this.getCursor();
    this.setCursor(Cursor.getPredefinedCursor(3));
    this.setBusy(false);
    this.repaint();
    if (cursor != null) {
      this.setCursor(cursor);
    }
    else {
      this.setCursor(Cursor.getDefaultCursor());
    }
  }

  public void applyColorPalette(final ColorPalette colorPalette, final int n) {
  }

  public void setActiveSlide(final int n) {
  }

  /**
   * Palette of the first slide in selection order, or null when nothing is selected.
   */
  public ColorPalette getFirstItem() {
    if (this.selected != null && this.selected.size() > 0) {
      return this.doc.getSlide((int)this.selected.elementAt(0)).getPalette();
    }
    return null;
  }

  public boolean hasSelection() {
    return this.selected != null && this.selected.size() > 0;
  }

  public int getLeadingOffset() {
    return 0;
  }

  /**
   * A positive count refreshes the toolbar; zero clears the selected object and, in app mode 2,
   * disables actions 41, 20, 21, 38 and 486.
   */
  public void onSelectionCountChanged(final int n) {
    if (n > 0) {
      this.updateToolbarState();
    }
    else {
      this.context.getSelectionState().setSelectedObject(null, null);
      if (this.context.appMode == 2) {
        this.context.getActionManager().setEnabled3(41, false);
        this.context.getActionManager().setEnabled3(20, false);
        this.context.getActionManager().setEnabled3(21, false);
        this.context.getActionManager().setEnabled3(38, false);
        this.context.getActionManager().setEnabled3(486, false);
      }
    }
  }

  /**
   * Publishes the selection to the app's selection state and action enablement. It only acts when
   * this panel's document viewport is the active editor and the panel is not a picker.
   */
  public void updateToolbarState() {
    if (this.doc != null && this.doc.getViewport() != null && this.doc.getViewport() == this.context.getActiveEditor() && this.picker == null) {
      if (this.selected != null && this.selected.size() > 0) {
        // Each selected slide is registered with the same type value 16384 and one shared toolbar
        // state object.
        final ShapeToolbarState object = new ShapeToolbarState(this.context.getMainControl());
        final int[] array = new int[this.selected.size()];
        for (int size = this.selected.size(), i = 0; i < size; ++i) {
          array[i] = 16384;
        }
        this.context.getSelectionState().setSelectedObject(array, object);
        this.context.getActionManager().setEnabled3(41, true);
        this.context.getActionManager().setEnabled3(20, true);
        this.context.getActionManager().setEnabled3(21, true);
        this.context.getActionManager().setEnabled3(38, true);
        // 所有选中页的值相同才保留，否则记为 -1
        int effect = this.doc.getSlide((Integer)this.selected.elementAt(0)).getTransition();
        for (int size1 = this.selected.size(), n3 = 0; n3 < size1; ++n3) {
          if (this.doc.getSlide((Integer)this.selected.elementAt(n3)).getTransition() != effect) {
            effect = -1;
            n3 = this.selected.size();
          }
        }
        // Actions 288 and 486 are enabled only for a single selected slide.
        if (this.selected.size() > 1) {
          this.context.getActionManager().setEnabled3(288, false);
          this.context.getActionManager().setEnabled3(486, false);
        }
        else {
          this.context.getActionManager().setEnabled3(288, true);
          this.context.getActionManager().setEnabled3(486, true);
        }
        // Transition sound starts from the first slide; a -1 start adopts the next slide's value,
        // and a mismatch only counts for slides with sound enabled, turning the common value into
        // -1.
        int sound = this.doc.getSlide((Integer)this.selected.elementAt(0)).getTransitionSound();
        int advance = this.doc.getSlide((Integer)this.selected.elementAt(0)).getAdvanceMode();
        for (int size2 = this.selected.size(), j = 0; j < size2; ++j) {
          final PresentationSlide slide = this.doc.getSlide((Integer)this.selected.elementAt(j));
          final int slideSound = slide.getTransitionSound();
          if (sound == -1) {
            sound = slideSound;
          }
          if (slide.isSoundEnabled() && slideSound != sound && slide.isSoundEnabled()) {
            sound = -1;
            j = this.selected.size();
          }
        }
        for (int size3 = this.selected.size(), j = 0; j < size3; ++j) {
          if (this.doc.getSlide((Integer)this.selected.elementAt(j)).getAdvanceMode() != advance) {
            advance = -1;
            j = this.selected.size();
          }
        }
        // Action 485 is enabled when a common non-zero transition or sound exists; otherwise it
        // depends on the advance mode, disabled only when every selected slide has advance mode 0.
        if (effect != -1 && effect != 0 || sound != -1 && sound != 0) {
          this.context.getActionManager().setEnabled3(485, true);
        }
        else if (advance == 0) {
          this.context.getActionManager().setEnabled3(485, false);
        }
        else {
          this.context.getActionManager().setEnabled3(485, true);
        }
        boolean b5 = true;
        for (int size4 = this.selected.size(), n10 = 0; n10 < size4; ++n10) {
          if (this.doc.getSlide((Integer)this.selected.elementAt(n10)).isSoundEnabled()) {
            b5 = true;
            n10 = this.selected.size();
          }
          else {
            b5 = false;
          }
        }
        if (!b5) {
          final int n4 = -2;
        }
        final int[] selectedArray = new int[this.selected.size()];
        for (int size5 = this.selected.size(), n11 = 0; n11 < size5; ++n11) {
          selectedArray[n11] = (int)this.selected.elementAt(n11);
        }
        this.updateSelectionButtons(selectedArray);
      }
      else if (this.context.appMode == 2) {
        this.context.getSelectionState().setSelectedObject(null, null);
        this.context.getActionManager().setEnabled3(41, false);
        this.context.getActionManager().setEnabled3(20, false);
        this.context.getActionManager().setEnabled3(21, false);
        this.context.getActionManager().setEnabled3(38, false);
        this.context.getActionManager().setEnabled3(486, false);
      }
      this.context.messenger.post(33948160, 4, null);
    }
  }

  /**
   * Reapplies the ribbon or window background, for when the UI mode changes after construction.
   */
  public void updateBackground() {
    this.setBackground(this.context.ribbonMode ? PaintGraphics.pg_backColor : UIConstants.WINDOW_BACKCOLOR);
  }

  /**
   * Tears the panel down. removeListeners runs before doc is cleared because it reads doc; the
   * executor is stopped so no queued render task outlives the panel. The panel cannot be used
   * afterwards.
   */
  public void releaseResources(final boolean b) {
    this.selected.removeAllElements();
    this.selected = null;
    this.removeListeners();
    this.doc = null;
    this.thumbCache.dispose();
    this.thumbCache = null;
    if (this.insertMarker != null) {
      this.insertMarker.dispose();
      this.insertMarker = null;
    }
    this.preferredSize = null;
    this.mediumStroke = null;
    this.thinStroke = null;
    this.numberFont = null;
    this.numberMetrics = null;
    this.hideIcon = null;
    this.lockIcon = null;
    this.stopExecutor();
    this.picker = null;
    this.pageMap = null;
    if (this.dndHandler != null) {
      this.dndHandler.dispose();
      this.dndHandler = null;
    }
  }

  @Override
  public void run() {
    // Runnable entry point that only requests focus, so it can be queued to move focus later.
    this.requestFocus();
  }

  public void fireFocusGained() {
    // 1004 is FocusEvent.FOCUS_GAINED; the event is pushed through the focus manager so focus
    // listeners run even when focus did not actually change.
    KeyboardFocusManager.getCurrentKeyboardFocusManager().dispatchEvent(new FocusEvent(this, 1004, false));
  }

  /**
   * Builds an insert command for slides appended after the current last slide and selects their
   * future indices; with 5 slides, inserting 2 selects {5, 6}. Returns null for a null or empty
   * array.
   */
  public Command insertItemsWithUndo(final PresentationSlide[] array) {
    int[] array2 = null;
    Command command = null;
    if (array != null && array.length > 0) {
      this.clearSelection();
      array2 = new int[array.length];
      final int count = this.doc.getSlideCount();
      command = new ShapeInsertCommand(count, array);
      for (int length = array.length, i = 0; i < length; ++i) {
        array2[i] = count + i;
      }
      this.selectAll();
      this.setSelection(array2);
      this.recalcLayout();
      this.updateToolbarState();
    }
    return command;
  }

  /**
   * n2 is a count, not an end index: selectRange(3, 2) selects slides 3 and 4.
   */
  public void selectRange(final int n, final int n2) {
    final int[] array = new int[n2];
    for (int i = 0; i < n2; ++i) {
      array[i] = n + i;
    }
    this.setSelection(array);
  }

  /**
   * Selects n .. n + length - 1 and returns an undo action for inserting the slides at n; a null
   * array selects nothing.
   */
  public Command insertItemsAt(final int n, final PresentationSlide[] array) {
    int n2 = 0;
    if (array != null) {
      n2 = array.length;
    }
    final int[] array2 = new int[n2];
    for (int i = 0; i < n2; ++i) {
      array2[i] = n + i;
    }
    this.setSelection(array2);
    return new SelectionUndoAction(this, n, array);
  }

  public void setInsertIndex(final int lastIndex) {
    this.lastIndex = lastIndex;
  }

  public int getInsertIndex() {
    return this.lastIndex;
  }

  public int getTargetIndex() {
    return this.targetIndex;
  }

  public void setTargetIndex(final int targetIndex) {
    this.targetIndex = targetIndex;
  }

  /**
   * Minimum of 0 .. count-1, which is 0 whenever slides exist; with no slides it also returns 0.
   */
  private int minIndex() {
    final int[] allIndices = this.getAllIndices();
    int min = 0;
    if (allIndices != null) {
      min = allIndices[0];
      for (int length = allIndices.length, i = 1; i < length; ++i) {
        min = Math.min(min, allIndices[i]);
      }
    }
    return min;
  }

  /**
   * Smallest selected index, or 0 when nothing is selected.
   */
  private int minSelectedIndex() {
    final int[] selectedArray = this.getSelectedArray();
    int min = 0;
    if (selectedArray != null) {
      min = selectedArray[0];
      for (int length = selectedArray.length, i = 1; i < length; ++i) {
        min = Math.min(min, selectedArray[i]);
      }
    }
    return min;
  }

  @Override
  public void onSlideEvent(final SlideEvent slideEvent) {
    if (slideEvent.getScope() == ApplyScope.All) {
      if (this.doc.getSlideCount() > 0) {
        this.setTargetIndex(this.minIndex());
      }
    }
    else if (this.selected != null && this.selected.size() > 0) {
      this.setTargetIndex(this.minSelectedIndex());
    }
    // The remaining handling only applies while the document is in view mode 3.
    if (this.doc.getViewMode() != 3) {
      return;
    }
    // Dispatch summary: 101, 107 and 119 refresh the selected thumbnails and 112 and 114 the
    // current one, unless the scope is wide enough, in which case showBusyCursor clears the whole
    // cache; 116, 117, 124 and 126 only repaint.
    final int type = slideEvent.getType();
    if (type == 103) {
      this.selectAll();
    }
    if (type == 104) {
      this.deleteSlides(slideEvent.getIndices());
    }
    else if (type == 121) {
      if (slideEvent.getScope() != ApplyScope.All && slideEvent.getScope() != ApplyScope.Master) {
        this.toggleSelected();
      }
      else {
        this.refreshView();
      }
    }
    else if (type != 107 && type != 101 && type != 119) {
      if (type == 124 || slideEvent.getType() == 126) {
        this.repaint();
      }
      else if (type == 113) {
        if (this.doc.getSlideCount() > 0) {
          this.repaint();
        }
      }
      else if (type != 107 && type != 101 && type != 114) {
        if (type == 112) {
          if (slideEvent.getScope() == ApplyScope.All) {
            this.showBusyCursor();
          }
          else if (slideEvent.getScope() == ApplyScope.Select) {
            this.showBusyCursor();
          }
          else {
            this.toggleCurrent();
          }
        }
        else if (type == 106) {
          // Type 106 re-reads the selection from the document, so a selection changed elsewhere
          // replaces the local one and hides the caret.
          if (this.insertMarker.isVisible()) {
            this.insertMarker.setVisible(false);
          }
          if (this.selected != null && this.selected.size() > 0) {
            this.selected.removeAllElements();
          }
          final int[] selectedSlides = this.doc.getSelectedIndexes();
          for (int j = selectedSlides.length, k = 0; k < j; ++k) {
            this.selected.addElement(selectedSlides[k]);
          }
          this.currentIndex = this.doc.getLayerCount();
          this.updateToolbarState();
          this.repaint();
        }
        else if (type != 116 && type != 117) {
          if (type == 105) {
            this.handleCurrentChange();
          }
          else if (type == 123) {
            if (this.insertMarker.isVisible() && this.doc.getLayerCount() >= 0) {
              this.insertMarker.setVisible(false);
            }
            this.selectSingle(this.doc.getLayerCount());
          }
          else if (type == 358) {
            // Type 358 refreshes one thumbnail per changed object, mapping each object to its
            // slide index through the document.
            final List l = slideEvent.getChangedObjects();
            if (l != null) {
              for (int i2 = 0; i2 < l.size(); ++i2) {
                final DrawObject drawObject = (DrawObject)l.get(i2);
                this.refreshThumb(this.doc.indexOf(drawObject));
              }
              return;
            }
          }
        }
        else {
          this.repaint();
        }
      }
      else if (slideEvent.getScope() != ApplyScope.All && slideEvent.getScope() != ApplyScope.Master && slideEvent.getScope() != ApplyScope.Select) {
        this.toggleCurrent();
      }
      else {
        this.showBusyCursor();
      }
    }
    else if (slideEvent.getScope() != ApplyScope.All && slideEvent.getScope() != ApplyScope.Select && slideEvent.getScope() != ApplyScope.Master) {
      this.toggleSelected();
    }
    else {
      this.showBusyCursor();
    }
  }

  public void setSelectMode(final boolean selectMode) {
    this.selectMode = selectMode;
  }

  /**
   * Outside select mode a current-slide change only repaints. In select mode it ignores an
   * out-of-range document current index, otherwise hides the caret and reselects currentIndex.
   */
  private void handleCurrentChange() {
    if (!this.selectMode) {
      this.repaint();
      return;
    }
    final int current = this.doc.getLayerCount();
    if (current < 0 || current >= this.doc.getSlideCount()) {
      return;
    }
    if (this.insertMarker.isVisible()) {
      this.insertMarker.setVisible(false);
    }
    if (this.selected != null && this.selected.size() != 0) {
      this.selected.removeAllElements();
    }
    this.selected.addElement(this.currentIndex);
    this.scrollToRect(this.getSlideBounds(this.currentIndex));
    this.repaint();
  }

  /**
   * Empties the thumbnail cache and repaints when slides exist, so every visible thumbnail is
   * rendered again.
   */
  public void refreshView() {
    if (this.doc.getSlideCount() > 0) {
      this.setBusy(false);
      this.repaint();
    }
  }

  public void onDefaultAction() {
    this.toggleCurrent();
  }

  /**
   * Invalidates the cached thumbnail of every selected slide; the name notwithstanding, nothing is
   * toggled.
   */
  private void toggleSelected() {
    if (this.selected != null && this.selected.size() > 0) {
      for (int size = this.selected.size(), i = 0; i < size; ++i) {
        this.refreshThumb((int)this.selected.elementAt(i));
      }
    }
  }

  /**
   * Invalidates only the cached thumbnail of the document's current slide.
   */
  private void toggleCurrent() {
    this.refreshThumb(this.doc.getLayerCount());
  }

  /**
   * An empty selection is sent as a single-element array holding currentIndex, which may be -1, so
   * the document always gets at least one entry.
   */
  public void syncSelectionToDoc() {
    if (this.selected != null && this.selected.size() > 0) {
      final int[] array = new int[this.selected.size()];
      for (int size = this.selected.size(), i = 0; i < size; ++i) {
        array[i] = (int)this.selected.elementAt(i);
      }
      this.doc.setSelectedIndexes(array);
    }
    else {
      this.doc.setSelectedIndexes(new int[] { this.currentIndex });
    }
  }

  /**
   * Re-lays out, scrolls to the last selected slide, reapplies the selection if the marker is set,
   * and repositions the caret when it is visible or the viewport has an insert pending.
   */
  public void onDocumentChanged() {
    this.recalcLayout();
    if (this.selected != null && this.selected.size() > 0) {
      this.scrollToRect(this.getSlideBounds((Integer)this.selected.elementAt(this.selected.size() - 1)));
    }
    if (this.getMarker()[0] != 0) {
      this.setSelection(this.getSelectionOrSpecial());
    }
    this.repaint();
    this.revalidate();
    if (this.isBusy2() || this.doc.getViewport().getPendingInsert() != -10) {
      this.updateInsertMarker();
    }
  }

  /**
   * Up, down, left, right, Home and End all count as arrow keys here.
   */
  private boolean isArrowKey(final KeyEvent keyEvent) {
    boolean b = false;
    final int keyCode = keyEvent.getKeyCode();
    if (keyCode == 38 || keyCode == 40 || keyCode == 37 || keyCode == 39 || keyCode == 36 || keyCode == 35) {
      b = true;
    }
    return b;
  }

  @Override
  public void keyTyped(final KeyEvent keyEvent) {
  }

  @Override
  public void keyPressed(final KeyEvent keyEvent) {
    // In picker mode keys only move the pick focus or confirm or cancel the pick.
    if (this.picker != null) {
      this.handlePickKey(keyEvent);
      return;
    }
    // Any key stops a running page editor before the key is handled.
    final PageRenderer c = this.getPageEditor();
    if (c != null) {
      c.stop();
    }
    this.keyDown = true;
    // Enter (10) switches the viewport to mode 0.
    if (keyEvent.getKeyCode() == 10) {
      this.doc.getViewport().showMode(0);
    }
    // A modifier value of 1 is Shift alone; the flags let release and drag handlers know a shift
    // gesture is under way.
    if (keyEvent.getModifiers() == 1) {
      this.shiftPressed = true;
      this.shiftHeld = true;
    }
    if (this.isArrowKey(keyEvent)) {
      this.requestFocusInWindow();
    }
    // Without Shift, arrow keys restart from the current slide; with no slides the key does
    // nothing else.
    if (this.isArrowKey(keyEvent) && keyEvent.getModifiers() != 1) {
      if (this.doc.getSlideCount() <= 0) return;
      this.focusIndex = this.currentIndex;
    }
    this.gridInfo = this.getGridInfo();
    this.keyCode = keyEvent.getKeyCode();
    // Escape without modifiers leaves a running presentation, stops its player, unselects action
    // 288 and resets ShapeUtil.pendingCount.
    if (this.keyCode == 27 && keyEvent.getModifiers() == 0) {
      ShapeUtil.pendingCount = 0;
      if (this.context.isPresenting()) {
        this.context.setPresentMode(0);
        final SlideEditorPanel editorPanel = this.doc.getViewport();
        if (editorPanel != null && editorPanel.getPageRenderer() != null && editorPanel.isPlaying()) {
          editorPanel.getPageRenderer().stop();
        }
      }
      this.context.getActionManager().unselect(288);
      this.setCursor(Cursor.getDefaultCursor());
    }
    // Up moves one row back. Past the top the step is undone and nothing changes: with 4 columns,
    // focus 2 would become -2 and is restored to 2.
    if (this.keyCode == 38) {
      if (this.doc.getSlideCount() <= 0) return;
      boolean b = false;
      this.focusIndex -= this.gridInfo[1];
      if (this.focusIndex < 0 || this.doc.getSlideCount() <= 0) {
        this.focusIndex += this.gridInfo[1];
        return;
      }
      // Shift+Up with the caret showing swaps which end is anchored before the caret is hidden.
      if (keyEvent.getModifiers() == 1) {
        b = true;
        if (this.insertMarker.isVisible()) {
          final int focusIndex = this.focusIndex;
          this.focusIndex = this.currentIndex;
          this.currentIndex = focusIndex;
          this.insertMarker.setVisible(false);
        }
      }
      else if (keyEvent.getModifiers() == 0) {
        if (this.insertMarker.isVisible()) {
          this.insertMarker.setVisible(false);
        }
      }
      this.moveFocusSelect(b, true);
    }
    else if (this.keyCode == 40) {
      // Down moves one row forward, undone when it would pass the last slide; with the caret
      // before the first slide the range starts at slide 0.
      if (this.doc.getSlideCount() <= 0) return;
      boolean b2 = false;
      this.focusIndex += this.gridInfo[1];
      if (this.focusIndex > this.doc.getSlideCount() - 1 || this.doc.getSlideCount() <= 0) {
        this.focusIndex -= this.gridInfo[1];
        return;
      }
      if (this.insertMarker.isVisible()) {
        if (this.anchorIndex == -1) {
          this.currentIndex = 0;
        }
        this.insertMarker.setVisible(false);
      }
      if (keyEvent.getModifiers() == 1) {
        b2 = true;
      }
      this.moveFocusSelect(b2, false);
    }
    else if (this.keyCode == 39) {
      if (this.doc.getSlideCount() <= 0) return;
      boolean b3 = false;
      if (this.insertMarker.isVisible()) {
        // With the caret showing, Right first makes the slide before the caret current; a caret
        // after the last slide leaves Right with nothing to do.
        if (this.anchorIndex != this.currentIndex && this.anchorIndex > 0 && this.doc.getSlideCount() > 0 && this.anchorIndex < this.doc.getSlideCount()) {
          this.currentIndex = this.anchorIndex;
          this.doc.setZoomLevel(this.currentIndex);
          this.doc.setSelectedIndexes(null);
          final SlideEvent slideEvent = new SlideEvent(this.doc, 105);
          this.doc.setActionSink(slideEvent);
        }
        if (this.anchorIndex == this.doc.getSlideCount() - 1) return;
        if (this.anchorIndex == -1 && keyEvent.getModifiers() == 1) {
          this.insertMarker.setVisible(false);
          this.currentIndex = 0;
        }
        else {
          this.insertMarker.setVisible(false);
        }
      }
      // Shift extends by one, Ctrl (2) moves from current, and no modifier moves after current or
      // to slide 0 when the caret is before the first slide. A target past the end is clamped and
      // the key is dropped.
      if (keyEvent.getModifiers() == 1) {
        ++this.focusIndex;
        b3 = true;
      }
      else if (keyEvent.getModifiers() == 2) {
        this.focusIndex = this.currentIndex + 1;
      }
      else if (keyEvent.getModifiers() == 0) {
        this.focusIndex = (this.anchorIndex == -1) ? 0 : (this.currentIndex + 1);
      }
      if (this.focusIndex > this.doc.getSlideCount() - 1) {
        this.focusIndex = this.doc.getSlideCount() - 1;
        return;
      }
      this.moveFocusSelect(b3, false);
    }
    else if (this.keyCode == 37) {
      if (this.doc.getSlideCount() <= 0) return;
      boolean b4 = false;
      if (this.insertMarker.isVisible()) {
        // With the caret before the first slide, Left has nothing to select; otherwise the slide
        // left of the caret becomes current and selected.
        if (this.anchorIndex == -1) return;
        if (this.anchorIndex > -1 && this.anchorIndex != this.currentIndex && this.doc.getSlideCount() > 0 && this.anchorIndex < this.doc.getSlideCount()) {
          this.currentIndex = this.anchorIndex;
          this.doc.setZoomLevel(this.currentIndex);
          this.doc.setSelectedIndexes(null);
          final SlideEvent slideEvent2 = new SlideEvent(this.doc, 105);
          this.doc.setActionSink(slideEvent2);
        }
        this.insertMarker.setVisible(false);
        this.selected.addElement(this.currentIndex);
        this.focusIndex = this.currentIndex;
      }
      else if (keyEvent.isShiftDown()) {
        --this.focusIndex;
        if (this.focusIndex < 0) {
          this.focusIndex = 0;
          return;
        }
        b4 = true;
      }
      else if (keyEvent.getModifiers() == 0 || keyEvent.getModifiers() == 2) {
        // Plain Left from slide 0 gives focus -1, which moveFocusSelect shows as the caret before
        // the first slide.
        if (this.doc.getSlideCount() > 0 && this.currentIndex == -1) {
          this.focusIndex = -1;
        }
        else {
          this.focusIndex = this.currentIndex - 1;
        }
        if (this.focusIndex < -1) {
          this.focusIndex = -1;
          return;
        }
      }
      this.moveFocusSelect(b4, true);
    }
    else if (this.keyCode == 36) {
      // Home and End jump to the first and last slide; Shift turns the jump into a range from the
      // current slide.
      if (this.doc.getSlideCount() <= 0) return;
      boolean b5 = false;
      this.focusIndex = 0;
      if (keyEvent.isShiftDown()) {
        b5 = true;
      }
      if (this.insertMarker.isVisible() && this.doc.getSlideCount() <= 0) {
        this.insertMarker.setVisible(false);
      }
      this.moveFocusSelect(b5, true);
    }
    else if (this.keyCode == 35) {
      if (this.doc.getSlideCount() <= 0) return;
      boolean b6 = false;
      this.focusIndex = this.doc.getSlideCount() - 1;
      if (keyEvent.isShiftDown()) {
        b6 = true;
      }
      if (this.insertMarker.isVisible() && this.doc.getSlideCount() > 0) {
        this.insertMarker.setVisible(false);
      }
      this.moveFocusSelect(b6, false);
    }
    else if (this.keyCode == 127 || this.keyCode == 8) {
      this.deleteSelected();
    }
    else if (this.keyCode == 33 && keyEvent.getModifiers() == 0) {
      if (this.getParent() instanceof SlideScrollPane) {
        final Rectangle q = ((SlideScrollPane)this.getParent()).getViewRect();
        q.y -= q.height;
        this.scrollToRect(q);
      }
    } else if (this.keyCode == 34 && keyEvent.getModifiers() == 0) {
      if (this.getParent() instanceof SlideScrollPane) {
        final Rectangle q2 = ((SlideScrollPane)this.getParent()).getViewRect();
        q2.y += q2.height;
        this.scrollToRect(q2);
      }
    }
    else if (this.keyCode == 27 && this.dragMode) {
      this.escapeDrag = true;
      this.dragMode = false;
      this.setCursor(Cursor.getDefaultCursor());
      final int dropY = this.dropY;
      final int dropX = this.dropX;
      this.dropY = -1;
      this.dropX = -1;
      this.repaint(new Rectangle(dropX - 1, dropY - UIConstants.DPIAdjust(2), UIConstants.DPIAdjust(4), (int)this.cellWidth + UIConstants.DPIAdjust(4)));
    }
    // Shift+F10 (121) opens the slide context menu (46) at the last selected slide in sorted
    // order, or the empty-area menu (44) at the marker when nothing is selected.
    if (keyEvent.getModifiers() == 1 && this.keyCode == 121) {
      keyEvent.consume();
      final Vector selectedSorted = this.getSelectedSorted();
      this.popupMenu = new ShapeContextMenu(this.context);
      if (selectedSorted.size() > 0) {
        if (selectedSorted != null) {
          if (selectedSorted.size() > 0) {
            if (!(selectedSorted.elementAt(0) instanceof String)) {
              final Rectangle slideBounds = this.getSlideBounds((int)selectedSorted.elementAt(selectedSorted.size() - 1));
              this.popupMenu.showAt(46, this, slideBounds.x, slideBounds.y);
            }
          }
        }
      }
      else {
        final int[] marker = this.getMarker();
        this.popupMenu.showAt(44, this, marker[0], marker[1]);
      }
    }
    this.updateToolbarState();
  }

  @Override
  public void keyReleased(final KeyEvent keyEvent) {
    if (!this.keyDown || this.picker != null) {
      return;
    }
    if (keyEvent.getModifiers() == 1) {
      this.shiftPressed = false;
      this.shiftHeld = false;
      this.shiftDragged = false;
    }
    if (!keyEvent.isControlDown()) {
      this.dragCancelled = false;
    }
    // After an arrow key the current index is committed to the document and the insert index is
    // set: after the last selected slide, or from startIndex and the slide count when nothing is
    // selected.
    if (this.isArrowKey(keyEvent)) {
      if (this.isArrowKey(keyEvent) && this.selected != null && (keyEvent.getModifiers() != 0 || this.keyCode != 127)) {
        this.setCurrentIndex(this.currentIndex);
      }
      if (this.selected == null || this.selected.size() == 0) {
        // With nothing selected and startIndex 1, two slides give insert index 1 and five slides
        // give 5.
        this.setInsertIndex((this.startIndex + 1 > this.doc.getSlideCount() - 1) ? this.startIndex : this.doc.getSlideCount());
      }
      else if (this.doc.getSlideCount() > 0 && this.selected != null && this.selected.size() > 0) {
        this.setInsertIndex((int)this.selected.elementAt(this.selected.size() - 1) + 1);
      }
      else {
        this.setInsertIndex((this.startIndex + 1 > this.doc.getSlideCount() - 1) ? this.startIndex : this.doc.getSlideCount());
      }
      this.syncSelectionToDoc();
      this.updateToolbarState();
    }
    // Releasing Shift (16) after a press-drag through selected slides rebuilds the selection as
    // the full range between currentIndex and rangeEnd, in the drag direction.
    if (keyEvent.getKeyCode() == 16 && this.rangeEnd != -1 && this.pressed && this.draggedInSelection) {
      this.selected.removeAllElements();
      if (this.rangeEnd > this.currentIndex) {
        for (int i = this.currentIndex; i <= this.rangeEnd; ++i) {
          this.selected.addElement(i);
        }
      }
      else {
        for (int j = this.currentIndex; j >= this.rangeEnd; --j) {
          this.selected.addElement(j);
        }
      }
      this.syncSelectionToDoc();
    }
    this.syncSelectionToDoc();
  }

  // 按下点落在两页之间时，返回其前一页的下标
  private int findInsertIndex() {
    // Maps pressPoint to the slide before which the caret belongs. Each slide's row band reaches
    // rowPad / 2 above and below; a point on a slide or in the gap to its right gives that slide,
    // a point in the gap to its left gives the one before, and an unmatched point gives 0.
    int n = 0;
    if (this.doc.getSlideCount() > 0) {
      final int x = this.pressPoint.x;
      final int y = this.pressPoint.y;
      final Rectangle slideBounds = this.getSlideBounds(0);
      final int x2 = slideBounds.x;
      final int n2 = slideBounds.y - this.rowPad / 2;
      final int n3 = slideBounds.y + slideBounds.height + this.rowPad / 2;
      final Rectangle slideBounds2 = this.getSlideBounds(this.doc.getSlideCount() - 1);
      final int x3 = slideBounds2.x;
      final int n4 = slideBounds2.y - this.rowPad / 2;
      final int n5 = slideBounds2.y + slideBounds2.height + this.rowPad / 2;
      // Left of the first slide within the first row band means before the first slide, which is
      // -1.
      if (x < x2 && y >= n2 && y < n3) {
        return -1;
      }
      // At or right of the last slide and below its band top, or anywhere below the last row band,
      // means after the last slide.
      if ((x >= x3 && y >= n4) || y >= n5) {
        return this.doc.getSlideCount() - 1;
      }
      for (int i = this.doc.getSlideCount(), j = 0; j < i; ++j) {
        final Rectangle slideBounds3 = this.getSlideBounds(j);
        final int x4 = slideBounds3.x;
        final int n6 = slideBounds3.x + slideBounds3.width + (int)this.getGapWidth() + this.padding;
        final int n7 = slideBounds3.y - this.rowPad / 2;
        final int n8 = slideBounds3.y + slideBounds3.height + this.rowPad / 2;
        final int n9 = slideBounds3.x - (int)this.getGapWidth() - this.padding;
        if (x >= x4 && x < n6 && y >= n7 && y < n8) {
          return j;
        }
        if (x >= n9 && x < x4 && y >= n7 && y < n8) {
          return j - 1;
        }
      }
    }
    else {
      // With no slides the caret can only go before the first position.
      n = -1;
    }
    return n;
  }

  // 选中页连续且目标紧跟在其后时无需移动
  private boolean isMoveNeeded(final int n) {
    // Example: with {3, 4, 5} selected, a drop at position 6 needs no move, while {3, 5} or a drop
    // at 7 does; an empty selection also reports false.
    final int[] selectedArray = this.getSelectedArray();
    boolean b = false;
    if (selectedArray != null && selectedArray.length > 0) {
      Arrays.sort(selectedArray);
      final int n2 = selectedArray[selectedArray.length - 1];
      int n4 = 1;
      for (int n3 = selectedArray[0], length = selectedArray.length, i = 1; i < length; ++i) {
        if (n3 != selectedArray[i] - 1) {
          n4 = 0;
          break;
        }
        n3 = selectedArray[i];
      }
      if (n4 != 0 && n - 1 == n2) {
        b = false;
      }
      else {
        b = true;
      }
    }
    return b;
  }

  @Override
  public void mouseClicked(final MouseEvent mouseEvent) {
  }

  @Override
  public void mousePressed(final MouseEvent mouseEvent) {
    // Picker mode only reacts to left clicks that pick a page.
    if (this.picker != null) {
      this.handlePickPress(mouseEvent);
      return;
    }
    this.doc.getViewport().getApp().setGestureInput(this.fromGesture);
    this.fromGesture = false;
    final PageRenderer c = this.getPageEditor();
    if (c != null) {
      c.stop();
    }
    // A new press cancels any render batch still running from applySlideLock.
    this.stopExecutor();
    if (!this.hasFocus()) {
      this.requestFocusInWindow();
      KeyboardFocusManager.getCurrentKeyboardFocusManager().dispatchEvent(new FocusEvent(this, 1004, false));
    }
    this.shiftPressed = false;
    this.pressPoint = mouseEvent.getPoint();
    this.pressed = true;
    this.dragCancelled = false;
    // A press while a drop line is still shown clears the line and repaints its strip.
    if (this.dragMode) {
      final int dropY = this.dropY;
      final int dropX = this.dropX;
      this.dropY = -1;
      this.dropX = -1;
      this.repaint(new Rectangle(dropX - 1, dropY - UIConstants.DPIAdjust(2), UIConstants.DPIAdjust(4), (int)this.cellWidth + UIConstants.DPIAdjust(4)));
    }
    // dragMode survives only a popup-trigger press, so a right-click menu does not end the drag
    // state.
    if (!EBeanUtilities.isPopupTrigger(mouseEvent)) {
      this.dragMode = false;
    }
    this.dragStarted = true;
    this.firstDragCtrl = true;
    this.ctrlDeselect = false;
    this.pressedOnSelected = false;
    this.pressHitSlide = false;
    this.escapeDrag = false;
    // Ctrl click toggles a slide, but removal is deferred to release so that ctrl-dragging an
    // already selected slide can still copy it.
    if (mouseEvent.isControlDown()) {
      // Only the row under the pointer is tested: (y - 3) / cellHeight picks the row, e.g. y 170
      // with cellHeight 154.8 gives row 1, slides 4 to 7 with 4 columns.
      for (int i = (int)((this.pressPoint.y - 3) / this.cellHeight) * this.columns, n = (this.doc.getSlideCount() < i + this.columns) ? this.doc.getSlideCount() : (i + this.columns), j = i; j < n; ++j) {
        if (this.getSlideBounds(j).contains(this.pressPoint)) {
          if (this.insertMarker.isVisible()) {
            this.insertMarker.setVisible(false);
          }
          if (!this.selected.contains(j)) {
            this.selected.addElement(j);
            this.setCurrentIndex(j);
            this.focusIndex = j;
          }
          else {
            this.ctrlDeselect = true;
            this.ctrlIndex = j;
          }
          this.pressHitSlide = true;
          break;
        }
      }
    }
    else if (mouseEvent.isShiftDown()) {
      if (this.doc.getSlideCount() > 0) {
        this.selected.removeAllElements();
        int n2 = 0;
        boolean b = false;
        for (int k = (int)((this.pressPoint.y - 3) / this.cellHeight) * this.columns, n3 = (this.doc.getSlideCount() < k + this.columns) ? this.doc.getSlideCount() : (k + this.columns), l = k; l < n3; ++l) {
          if (this.getSlideBounds(l).contains(this.pressPoint)) {
            n2 = l;
            b = true;
            this.pressHitSlide = true;
            break;
          }
        }
        if (!b) {
          n2 = this.findInsertIndex();
        }
        // With the caret after slide 2 (current 2), shift-clicking slide 5 moves current to 3 and
        // selects 3 through 5; shift-clicking the gap before slide 1 selects 1 and 2. A repeat
        // click on the caret's own position does nothing.
        if (this.insertMarker.isVisible()) {
          if (!b && n2 == this.anchorIndex) {
            return;
          }
          if (n2 > this.currentIndex) {
            ++this.currentIndex;
          }
          else if (n2 < this.currentIndex && !b) {
            ++n2;
          }
          this.insertMarker.setVisible(false);
        }
        else if (!b && n2 < this.currentIndex) {
          ++n2;
        }
        this.focusIndex = n2;
        for (int min = Math.min(n2, this.currentIndex), max = Math.max(n2, this.currentIndex), m = min; m <= max; ++m) {
          if (!this.selected.contains(m)) {
            this.selected.addElement(m);
          }
        }
        this.setCurrentIndex(this.currentIndex);
      }
      this.selectMode = false;
    }
    else if (this.doc.getSlideCount() > 0) {
      // A press on a slide inside a multi-slide selection keeps the selection so it can be
      // dragged; mouseReleased collapses it to that slide if no drag followed.
      if (this.selected != null && this.selected.size() > 1) {
        for (int size = this.selected.size(), n4 = 0; n4 < size; ++n4) {
          final Rectangle slideBounds = this.getSlideBounds((int)this.selected.elementAt(n4));
          if (slideBounds != null && slideBounds.contains(this.pressPoint)) {
            this.pressedOnSelected = true;
            this.pressHitSlide = true;
            return;
          }
        }
      }
      for (int n5 = (int)((this.pressPoint.y - 3) / this.cellHeight) * this.columns, n6 = (this.doc.getSlideCount() < n5 + this.columns) ? this.doc.getSlideCount() : (n5 + this.columns), n7 = n5; n7 < n6; ++n7) {
        if (this.getSlideBounds(n7).contains(this.pressPoint)) {
          if (this.insertMarker.isVisible()) {
            this.insertMarker.setVisible(false);
          }
          this.selectSingle(n7);
          this.setCurrentIndex(n7);
          this.pressHitSlide = true;
          break;
        }
      }
      boolean b2 = false;
      // With a plain left press on a hovered icon slot, the press is not treated as a click on
      // empty space.
      if (!this.dragCancelled && mouseEvent.getModifiers() == 16 && (this.iconHoverIndex != -1 || this.iconHoverIndex2 != -1)) {
        if (this.iconHoverIndex != -1) {
          final Rectangle slideBounds2 = this.getSlideBounds(this.iconHoverIndex);
          if (new Rectangle(slideBounds2.x, slideBounds2.y + (int)this.cellHeight - this.rowPad + this.padding / 2 + UIConstants.DPIAdjust(5), UIConstants.DPIAdjust(16), UIConstants.DPIAdjust(16)).contains(mouseEvent.getPoint())) {
            b2 = true;
          }
        }
        if (this.iconHoverIndex2 != -1) {
          final Rectangle slideBounds3 = this.getSlideBounds(this.iconHoverIndex2);
          if (new Rectangle(slideBounds3.x + UIConstants.DPIAdjust(20), slideBounds3.y + (int)this.cellHeight - this.rowPad + this.padding / 2 + UIConstants.DPIAdjust(5), UIConstants.DPIAdjust(16), UIConstants.DPIAdjust(16)).contains(mouseEvent.getPoint())) {
            b2 = true;
          }
        }
      }
      // A press on empty space clears the selection and shows the caret at the nearest gap;
      // pressing the caret's current position again returns early.
      if (!this.pressHitSlide && !b2) {
        this.selectMode = false;
        if (this.selected != null && this.selected.size() != 0) {
          this.selected.removeAllElements();
        }
        final int anchorIndex = this.anchorIndex;
        this.anchorIndex = this.findInsertIndex();
        if (this.insertMarker.isVisible()) {
          if (anchorIndex == this.anchorIndex) {
            return;
          }
          final int anchorIndex2 = this.anchorIndex;
          this.insertMarker.setVisible(false);
          this.anchorIndex = anchorIndex2;
        }
        // The caret goes right of the last slide when the anchor is the last index, otherwise left
        // of the slide after the anchor.
        if (this.anchorIndex == this.doc.getSlideCount() - 1) {
          final Rectangle slideBounds4 = this.getSlideBounds(this.anchorIndex);
          this.insertX = slideBounds4.x + slideBounds4.width + this.padding / 2 + (int)(this.getGapWidth() / 2.0f);
          this.insertTop = slideBounds4.y - this.padding / 2;
          this.insertBottom = slideBounds4.y + slideBounds4.height + this.padding / 2;
        }
        else {
          final Rectangle slideBounds5 = this.getSlideBounds(this.anchorIndex + 1);
          this.insertX = slideBounds5.x - (int)this.getGapWidth() / 2 - this.padding / 2 - 1;
          this.insertTop = slideBounds5.y - this.padding / 2;
          this.insertBottom = slideBounds5.y + slideBounds5.height + this.padding / 2;
        }
        this.insertMarker.setPosition(this.insertX, this.insertTop, this.insertBottom);
        this.insertMarker.setVisible(true);
        this.currentIndex = this.anchorIndex;
        this.focusIndex = this.currentIndex;
        // A caret before the first slide still makes slide 0 current in the document.
        if (this.currentIndex < 0 && this.getSlideCount() > 0) {
          this.currentIndex = 0;
        }
        this.setCurrentIndex(this.currentIndex);
      }
    }
    // The view only scrolls for a single selected slide, so a multi-slide click does not jump the
    // view.
    if (this.selected.size() > 0 && this.selected.size() <= 1) {
      this.scrollToRect(this.getSlideBounds((int)this.selected.elementAt(0)));
    }
    this.updateToolbarState();
    if (this.context.getActionManager().isSelected(288) && !this.pressHitSlide) {
      this.setCursor(Cursor.getDefaultCursor());
    }
    // After a ctrl click, flag 265 is set true only when every selected slide reports isHidden.
    if (mouseEvent.isControlDown()) {
      final PresentationSlide[] slides = this.doc.getSelectedShapes();
      if (slides != null && slides.length > 0) {
        boolean b3 = true;
        for (final PresentationSlide presentationSlide : slides) {
          if (!presentationSlide.isHidden()) {
            b3 = false;
            break;
          }
        }
        if (b3) {
          this.context.getActionManager().setSelectedFlag(265, true);
        }
        else {
          this.context.getActionManager().setSelectedFlag(265, false);
        }
      }
    }
    // With action 288 selected and ShapeUtil.pendingCount non-zero, a press on a slide that is not
    // a pending ctrl deselection applies the FormatPainter to the active editor's document.
    if (this.context.getActionManager().isSelected(288) && !this.ctrlDeselect && this.pressHitSlide) {
      if (ShapeUtil.pendingCount != 0 && this.selected != null && this.selected.size() > 0) {
        FormatPainter.getInstance().apply(((SlideEditorPanel)this.context.getActiveEditor()).getDocument());
      }
    }
  }

  @Override
  public void mouseReleased(final MouseEvent mouseEvent) {
    // Consumed events and picker mode are ignored; picks are handled on press.
    if (mouseEvent.isConsumed()) {
      return;
    }
    if (this.picker != null) {
      return;
    }
    final SlideEditorPanel slideEditorPanel = (SlideEditorPanel)this.context.getActiveEditor();
    // Completes the press on an already selected slide: with no drag and no popup, the selection
    // collapses to that slide, or to slide 0 if none of the selected slides contains the press
    // point.
    if (this.pressedOnSelected && !EBeanUtilities.isPopupTrigger(mouseEvent) && !this.dragMode) {
      int selectedIndex = 0;
      if (this.selected != null && this.selected.size() > 0) {
        for (int size = this.selected.size(), i = 0; i < size; ++i) {
          final Rectangle slideBounds = this.getSlideBounds((int)this.selected.elementAt(i));
          if (slideBounds != null && slideBounds.contains(this.pressPoint)) {
            selectedIndex = (int)this.selected.elementAt(i);
            break;
          }
        }
      }
      this.selectSingle(selectedIndex);
      this.setCurrentIndex(selectedIndex);
    }
    // The deferred ctrl deselection runs only if no ctrl drag started; removing the last selected
    // slide shows the caret before the first slide and makes -1 current.
    if (this.ctrlDeselect && !this.dragCancelled) {
      this.selected.removeElement(this.ctrlIndex);
      if (this.selected.size() > 0) {
        this.focusIndex = (int)this.selected.elementAt(this.selected.size() - 1);
        this.setCurrentIndex(this.focusIndex);
      }
      else {
        this.focusIndex = -1;
        this.anchorIndex = -1;
        this.updateInsertMarker();
        this.setCurrentIndex(-1);
      }
      SlideDao.removeSelection(this.ctrlIndex);
    }
    // A plain drag ends in a move unless the right button (4) is the one released or the drop
    // point is right after a contiguous selection.
    if (this.dragMode && !this.dragCancelled) {
      final int dropY = this.dropY;
      final int dropX = this.dropX;
      this.dropY = -1;
      this.dropX = -1;
      this.repaint(new Rectangle(dropX - 1, dropY - UIConstants.DPIAdjust(2), UIConstants.DPIAdjust(4), (int)this.cellWidth + UIConstants.DPIAdjust(4)));
      if (mouseEvent.getModifiers() != 4 && this.isMoveNeeded(this.dropIndex)) {
        this.moveSelectionTo(this.dropIndex);
      }
    }
    else if (this.dragMode && this.dragCancelled) {
      final int dropY2 = this.dropY;
      final int dropX2 = this.dropX;
      this.dropY = -1;
      this.dropX = -1;
      this.repaint(new Rectangle(dropX2 - 1, dropY2 - UIConstants.DPIAdjust(2), UIConstants.DPIAdjust(4), (int)this.cellWidth + UIConstants.DPIAdjust(4)));
      if (mouseEvent.getModifiers() != 4 && !EBeanUtilities.isPopupTrigger(mouseEvent)) {
        this.insertSelectionAt(this.dropIndex);
      }
    }
    // The insert index becomes the drop position (the slide count when there is none) if nothing
    // is selected, otherwise the last selected slide.
    if (this.selected.size() <= 0) {
      this.setInsertIndex((this.dropIndex < 0) ? this.doc.getSlideCount() : this.dropIndex);
    }
    else if (this.selected.size() > 0) {
      this.setInsertIndex((int)this.selected.elementAt(this.selected.size() - 1));
    }
    // A shift drag across slides finishes by replacing the selection with the full range from
    // currentIndex to rangeEnd.
    if (this.rangeEnd != -1 && this.shiftHeld && this.shiftDragged) {
      this.selected.removeAllElements();
      if (this.rangeEnd > this.currentIndex) {
        for (int j = this.currentIndex; j <= this.rangeEnd; ++j) {
          this.selected.addElement(j);
        }
      }
      else {
        for (int k = this.currentIndex; k >= this.rangeEnd; --k) {
          this.selected.addElement(k);
        }
      }
      this.shiftHeld = false;
      this.shiftDragged = false;
    }
    boolean b = false;
    // In touch mode every non-popup release behaves like a popup trigger and toggles the instant
    // bar instead of a menu.
    if (this.doc.getViewport().getApp().isTouchMode() && !EBeanUtilities.isPopupTrigger(mouseEvent)) {
      b = true;
    }
    if (EBeanUtilities.isPopupTrigger(mouseEvent) || b) {
      this.popupMenu = new ShapeContextMenu(this.context);
      if (this.doc.getSlideCount() > 0) {
        boolean b2 = false;
        for (int n = this.doc.getSlideCount(), l = 0; l < n; ++l) {
          final Rectangle slideBounds2 = this.getSlideBounds(l);
          if (slideBounds2 != null && slideBounds2.contains(mouseEvent.getPoint())) {
            b2 = true;
            break;
          }
        }
        // Over a slide, without a shift press, the slide menu or instant bar (context 46) appears;
        // over empty panel space, the empty-area variant (44) appears.
        if (b2 && !this.shiftPressed) {
          if (!b) {
            this.popupMenu.showAt(46, this, mouseEvent.getX(), mouseEvent.getY());
          }
          else if (!this.popupShown) {
            final InstantBar p4 = this.doc.getViewport().getInstantBar(73, null);
            p4.show(this, mouseEvent.getX() - UIConstants.DPIAdjust(50), mouseEvent.getY() - UIConstants.DPIAdjust(20));
            if (p4 instanceof ContextBar) {
              ((ContextBar)p4).setContext(46);
            }
            this.popupShown = true;
          }
          else if (this.popupShown) {
            this.popupShown = false;
          }
        }
        else if (!b2 && this.contains(mouseEvent.getPoint())) {
          if (!b) {
            this.popupMenu.showAt(44, this, mouseEvent.getX(), mouseEvent.getY());
          }
          else if (!this.popupShown) {
            final InstantBar p5 = this.doc.getViewport().getInstantBar(71, null);
            p5.show(this, mouseEvent.getX() - UIConstants.DPIAdjust(80), mouseEvent.getY() - UIConstants.DPIAdjust(80));
            if (p5 instanceof ContextBar) {
              ((ContextBar)p5).setContext(44);
            }
            this.popupShown = true;
          }
          else if (this.popupShown) {
            this.popupShown = false;
          }
        }
        boolean b5 = true;
        int n2 = 0;
        if (this.selected != null) {
          for (int size = this.selected.size(), n3 = 0; n3 < size; ++n3) {
            ++n2;
            final PresentationSlide r = this.doc.getSlide((int)this.selected.elementAt(n3));
            if (r != null && !r.isSoundEnabled()) {
              b5 = false;
              if (n2 >= 2) {
                break;
              }
            }
          }
        }
        if (n2 >= 2 && !b5) {
          final int n4 = 1;
        }
      }
      else {
        this.popupMenu.showAt(44, this, mouseEvent.getX(), mouseEvent.getY());
      }
    }
    this.syncSelectionToDoc();
    this.onSelectionCountChanged(this.selected.size());
    AppContext2Holder.log(this.doc);
    // A plain left double-click on a selection, away from any icon slot, leaves the sorter view
    // and shows viewport mode 0.
    if (mouseEvent.getClickCount() >= 2 && this.selected.size() >= 1 && mouseEvent.getModifiers() == 16 && this.iconHoverIndex == -1 && this.iconHoverIndex2 == -1) {
      slideEditorPanel.leaveSorterView();
      slideEditorPanel.showMode(0);
    }
    // A plain left click on an icon slot sends the slide to setSlidesLocked: from the first slot
    // with true when bit 0x1 is set, otherwise false, and from the second slot always false.
    if (!this.dragCancelled && mouseEvent.getModifiers() == 16 && (this.iconHoverIndex != -1 || this.iconHoverIndex2 != -1)) {
      if (this.iconHoverIndex != -1) {
        final Rectangle slideBounds6 = this.getSlideBounds(this.iconHoverIndex);
        if (new Rectangle(slideBounds6.x, slideBounds6.y + (int)this.cellHeight - this.rowPad + this.padding / 2 + UIConstants.DPIAdjust(5), UIConstants.DPIAdjust(16), UIConstants.DPIAdjust(16)).contains(mouseEvent.getPoint())) {
          if ((this.getIconFlags(this.doc.getSlide(this.iconHoverIndex)) & 0x1) > 0) {
            this.setSlidesLocked(new int[] { this.iconHoverIndex }, true);
          }
          else {
            this.setSlidesLocked(new int[] { this.iconHoverIndex }, false);
          }
        }
      }
      else if (this.iconHoverIndex2 != -1) {
        final Rectangle slideBounds7 = this.getSlideBounds(this.iconHoverIndex2);
        if (new Rectangle(slideBounds7.x + UIConstants.DPIAdjust(20), slideBounds7.y + (int)this.cellHeight - this.rowPad + this.padding / 2 + UIConstants.DPIAdjust(5), UIConstants.DPIAdjust(16), UIConstants.DPIAdjust(16)).contains(mouseEvent.getPoint())) {
          this.setSlidesLocked(new int[] { this.iconHoverIndex2 }, false);
        }
      }
    }
    if (this.context.getActionManager().isSelected(288) && this.dragged && ShapeUtil.pendingCount != 0 && this.selected != null && this.selected.size() > 0) {
      FormatPainter.getInstance().apply(((SlideEditorPanel)this.context.getActiveEditor()).getDocument());
    }
    // While action 288 stays selected with a pending count the clip cursor is kept; a zero count
    // unselects the action.
    if (this.context.getActionManager().isSelected(288) && this != null) {
      if (ShapeUtil.pendingCount != 0) {
        this.setCursor(ShapeCursor.getClipCursor(this.context));
      }
      else {
        this.context.getActionManager().setSelectedFlag(288, false);
      }
    }
    else if (this != null) {
      this.setCursor(Cursor.getDefaultCursor());
    }
    // Per-gesture state is reset; dragMode stays set until the next non-popup press or Escape
    // clears it.
    this.dropIndex = -1;
    this.dragged = false;
    this.rangeEnd = -1;
    this.pressed = false;
  }

  @Override
  public void mouseEntered(final MouseEvent mouseEvent) {
  }

  @Override
  public void mouseExited(final MouseEvent mouseEvent) {
    if (this.hoverIndex != -1 && this.hoverIndex < this.doc.getSlideCount()) {
      this.hoverIndex = -1;
    }
  }

  /**
   * Three kinds of drag: from empty space it builds a range selection, with Ctrl beyond 10 units
   * it copies, and with a plain button beyond 15 units it moves. Only the drop position and line
   * are updated here; mouseReleased performs the move or copy.
   */
  @Override
  public void mouseDragged(final MouseEvent mouseEvent) {
    if (this.picker != null) {
      return;
    }
    // Any drag counts as a shift drag for mouseReleased, which also checks that Shift was held.
    this.shiftDragged = true;
    if (this.iconHoverIndex != -1 || this.iconHoverIndex2 != -1) {
      return;
    }
    this.dragPoint = mouseEvent.getPoint();
    if (this.dragPoint == null || this.pressPoint == null) {
      return;
    }
    if (this.doc.getSlideCount() == 0) {
      return;
    }
    if (mouseEvent.isConsumed()) {
      return;
    }
    // Distance from the press point decides whether a drag has started; the view scrolls to keep
    // the pointer visible.
    final double sqrt = Math.sqrt((this.pressPoint.x - this.dragPoint.x) * (this.pressPoint.x - this.dragPoint.x) + (this.pressPoint.y - this.dragPoint.y) * (this.pressPoint.y - this.dragPoint.y));
    this.scrollToRect(new Rectangle(this.dragPoint.x, this.dragPoint.y, 2, 2));
    AppContext2Holder.log(this.doc);
    // After Escape the drag only updates hover until the button is released.
    if (this.escapeDrag) {
      for (int i = 0, n = this.doc.getSlideCount(); i < n; ++i) {
        final Rectangle slideBounds = this.getSlideBounds(i);
        if (slideBounds != null && slideBounds.contains(this.dragPoint)) {
          final int n2 = i;
          if (n2 != this.hoverIndex) {
            this.hoverIndex = n2;
          }
          break;
        }
      }
      return;
    }
    // A drag that started on empty space selects the slides it crosses instead of moving anything.
    if (!this.pressHitSlide) {
      if (mouseEvent.isShiftDown()) {
        this.dragged = true;
        boolean inSelection = false;
        for (int k = 0, i2 = this.doc.getSlideCount(); k < i2; ++k) {
          final Rectangle slideBounds2 = this.getSlideBounds(k);
          if (slideBounds2 != null && slideBounds2.contains(this.dragPoint)) {
            // The first slide reached while the caret shows starts the range at the slide after
            // the caret when dragging right, and hides the caret.
            if (this.rangeEnd == -1 && this.insertMarker.isVisible()) {
              this.rangeEnd = k;
              if (this.rangeEnd > this.anchorIndex) {
                this.currentIndex = this.anchorIndex + 1;
              }
              this.focusIndex = this.rangeEnd;
              this.insertMarker.setVisible(false);
              for (int min = Math.min(this.rangeEnd, this.currentIndex), max = Math.max(this.rangeEnd, this.currentIndex), l = min; l <= max; ++l) {
                this.selected.addElement(l);
              }
              this.setCurrentIndex(this.currentIndex);
              break;
            }
            if (this.selected.contains(k)) {
              this.rangeEnd = k;
              this.focusIndex = this.rangeEnd;
              for (int min2 = Math.min(this.rangeEnd, this.currentIndex), max2 = Math.max(this.rangeEnd, this.currentIndex), m = min2; m <= max2; ++m) {
                if (this.selected.contains(m)) {
                  this.selected.addElement(m);
                }
              }
              this.syncSelectionToDoc();
            }
            inSelection = true;
          }
        }
        if (inSelection) {
          this.draggedInSelection = true;
        }
        else {
          this.draggedInSelection = false;
        }
      }
      else {
        // Plain rubber-band drag: with the caret after slide 1, dragging into slide 4 selects 2
        // through 4; each new slide under the pointer rebuilds the range from currentIndex.
        this.dragged = true;
        for (int n4 = 0, i3 = this.doc.getSlideCount(); n4 < i3; ++n4) {
          final Rectangle slideBounds3 = this.getSlideBounds(n4);
          if (slideBounds3 != null && slideBounds3.contains(this.dragPoint)) {
            if (this.rangeEnd == -1) {
              this.rangeEnd = n4;
              // The -10 check keeps an unset anchor from being used as a position.
              if (this.rangeEnd > this.anchorIndex && this.anchorIndex != -10) {
                this.currentIndex = this.anchorIndex + 1;
              }
              if (this.currentIndex > this.doc.getSlideCount() - 1) {
                this.currentIndex = this.doc.getSlideCount() - 1;
              }
              if (this.rangeEnd > this.doc.getSlideCount() - 1) {
                this.rangeEnd = this.doc.getSlideCount() - 1;
              }
              this.focusIndex = this.rangeEnd;
              this.insertMarker.setVisible(false);
              for (int min4 = Math.min(this.rangeEnd, this.currentIndex), max4 = Math.max(this.rangeEnd, this.currentIndex), n5 = min4; n5 <= max4; ++n5) {
                this.selected.addElement(n5);
              }
              this.setCurrentIndex(this.currentIndex);
              break;
            }
            if (this.rangeEnd != n4) {
              this.rangeEnd = n4;
              this.focusIndex = this.rangeEnd;
              final int min5 = Math.min(this.rangeEnd, this.currentIndex);
              final int max5 = Math.max(this.rangeEnd, this.currentIndex);
              if (this.selected.size() > 0) {
                this.selected.removeAllElements();
              }
              for (int n6 = min5; n6 <= max5; ++n6) {
                this.selected.addElement(n6);
              }
              this.syncSelectionToDoc();
              this.repaint();
              break;
            }
          }
        }
      }
      return;
    }
    // Anything other than a plain left (16) or right (4) button drag is taken as a ctrl drag,
    // which copies; action 288 blocks it.
    if (mouseEvent.getModifiers() != 16 && mouseEvent.getModifiers() != 4) {
      if (mouseEvent.isControlDown()) {
        if (this.context.getActionManager().isSelected(288)) {
          return;
        }
        if (sqrt >= UIConstants.DPIAdjust(10)) {
          this.dragCancelled = true;
          this.dragMode = true;
          this.dragStarted = true;
          // The copy cursor and the first and last slide corners are captured only once per ctrl
          // drag.
          if (this.firstDragCtrl) {
            Cursor cursor = null;
            try {
              cursor = ImageLoader.getCursor(2508, new Point(0, 0), "mouse1", 0);
            }
            catch (Exception ex) {
              ErrorLog.log(ex);
            }
            this.setCursor(cursor);
            if (this.doc.getSlideCount() > 0) {
              final Rectangle slideBounds4 = this.getSlideBounds(0);
              final Rectangle slideBounds5 = this.getSlideBounds(this.doc.getSlideCount() - 1);
              this.firstX = slideBounds4.x;
              this.firstY = slideBounds4.y;
              this.lastX = slideBounds5.x;
              this.lastY = slideBounds5.y;
            }
            this.firstDragCtrl = false;
          }
          this.dropFound = false;
          final int dropY = this.dropY;
          final int dropX = this.dropX;
          final int index = this.dropIndex;
          // The drop search tests every slide with its successor and stops at the first region
          // that matches; dropIndex here is the slide after which copies will go.
          for (int i4 = 0, i5 = this.doc.getSlideCount(); i4 < i5; ++i4) {
            int n7 = i4 + 1;
            if (n7 > i5 - 1) {
              n7 = i5 - 1;
            }
            final Rectangle slideBounds6 = this.getSlideBounds(i4);
            final Rectangle slideBounds7 = this.getSlideBounds(n7);
            // Pointer left of the first slide near the top means before the first slide: index -1
            // and a line at the very start.
            if (this.dragPoint.x <= this.firstX && this.dragPoint.y < this.firstY + this.thumbWidth * this.zoom * this.thumbRatio + this.rowPad / 2) {
              this.dropX = (int)this.gapWidth / 2;
              this.dropY = UIConstants.DPIAdjust(7);
              this.dropIndex = -1;
              this.dropFound = true;
            }
            else if (this.dragPoint.x > this.lastX && this.dragPoint.y >= this.lastY - this.rowPad / 2) {
              if (this.remainder == 0 && this.rows > 1) {
                this.dropX = (int)this.gapWidth / 2;
                this.dropY = UIConstants.DPIAdjust(4) + this.rows * (int)this.cellHeight;
                this.dropIndex = i5 - 1;
                this.dropFound = true;
              }
              else if (this.remainder == 0 && this.rows == 1) {
                if (this.doc.getSlideCount() == this.columns) {
                  this.dropX = (int)this.gapWidth / 2;
                  this.dropY = UIConstants.DPIAdjust(4) + this.rows * (int)this.cellHeight;
                  this.dropIndex = i5 - 1;
                  this.dropFound = true;
                }
                else {
                  this.dropX = this.lastX + (int)this.cellWidth - this.padding + (int)this.gapWidth / 2;
                  this.dropY = this.lastY - UIConstants.DPIAdjust(3);
                  this.dropIndex = i5 - 1;
                  this.dropFound = true;
                }
              }
              else if (this.remainder == 1) {
                this.dropX = this.lastX + (int)this.cellWidth - this.padding + (int)this.gapWidth / 2;
                this.dropY = this.lastY - UIConstants.DPIAdjust(3);
                this.dropIndex = i5 - 1;
                this.dropFound = true;
              }
              else {
                this.dropX = this.lastX + (int)this.cellWidth - this.padding + (int)this.gapWidth / 2;
                this.dropY = this.lastY - UIConstants.DPIAdjust(3);
                this.dropIndex = i5 - 1;
                this.dropFound = true;
              }
            }
            else if (n7 % this.columns != 0) {
              if (this.dragPoint.x >= slideBounds6.x && this.dragPoint.x <= slideBounds7.x && this.dragPoint.y >= slideBounds6.y - this.rowPad / 2 && this.dragPoint.y <= slideBounds6.y + this.cellHeight - this.rowPad / 2) {
                this.dropX = slideBounds6.x + (int)this.cellWidth - this.padding / 2 + (int)this.gapWidth / 2;
                this.dropY = slideBounds6.y - UIConstants.DPIAdjust(3);
                this.dropIndex = i4;
                this.dropFound = true;
              }
              else if (i4 != 0 && i4 % this.columns == 0) {
                if (this.dragPoint.x <= slideBounds6.x && this.dragPoint.y >= slideBounds6.y - this.rowPad / 2 && this.dragPoint.y <= slideBounds6.y + this.cellHeight + this.rowPad / 2) {
                  this.dropX = (int)this.gapWidth / 2;
                  this.dropY = slideBounds6.y - UIConstants.DPIAdjust(3);
                  this.dropIndex = i4 - 1;
                  this.dropFound = true;
                }
                else if (i4 + this.columns >= i5 && this.dragPoint.y > slideBounds6.y + this.cellHeight - this.rowPad) {
                  this.dropX = (int)this.gapWidth / 2;
                  this.dropY = UIConstants.DPIAdjust(4) + this.rows * (int)this.cellHeight;
                  this.dropIndex = i5 - 1;
                  this.dropFound = true;
                }
              }
              else if (this.rows == 1 && this.columns == i5 && this.dragPoint.y > slideBounds6.y + this.cellHeight - this.rowPad) {
                this.dropX = (int)this.gapWidth / 2;
                this.dropY = UIConstants.DPIAdjust(4) + this.rows * (int)this.cellHeight;
                this.dropIndex = i5 - 1;
                this.dropFound = true;
              }
            }
            else if (this.dragPoint.x >= slideBounds6.x && this.dragPoint.x <= slideBounds6.x + this.cellWidth + this.gapWidth && this.dragPoint.y >= slideBounds6.y - this.rowPad / 2 && this.dragPoint.y <= slideBounds6.y + this.cellHeight + this.rowPad / 2) {
              this.dropX = (int)this.gapWidth / 2;
              this.dropY = slideBounds7.y - UIConstants.DPIAdjust(3);
              this.dropIndex = i4;
              this.dropFound = true;
            }
            else if (i4 != 0 && i4 % this.columns == 0) {
              if (this.dragPoint.x <= slideBounds6.x && this.dragPoint.y >= slideBounds6.y - this.rowPad / 2 && this.dragPoint.y <= slideBounds6.y + this.cellHeight + this.rowPad / 2) {
                this.dropX = (int)this.gapWidth / 2;
                this.dropY = slideBounds6.y - UIConstants.DPIAdjust(3);
                this.dropIndex = i4 - 1;
                this.dropFound = true;
              }
            }
            // Only the old and new line strips are repainted, and only when the drop index
            // changed, which keeps repaint work small while dragging.
            if (this.dropFound) {
              if (index != this.dropIndex) {
                this.repaint(new Rectangle(dropX - 1, dropY - UIConstants.DPIAdjust(2), UIConstants.DPIAdjust(4), (int)this.cellWidth + UIConstants.DPIAdjust(4)));
                this.repaint(new Rectangle(this.dropX - 1, this.dropY - UIConstants.DPIAdjust(2), UIConstants.DPIAdjust(4), (int)this.cellHeight + UIConstants.DPIAdjust(4)));
              }
              return;
            }
          }
        }
      }
    }
    else {
      if (this.context.getActionManager().isSelected(288)) {
        return;
      }
      this.dragged = false;
      // A plain drag must go 15 units before it becomes a move, which leaves room for a click to
      // jitter without moving slides.
      if (sqrt >= UIConstants.DPIAdjust(15)) {
        this.firstDragCtrl = true;
        this.dragMode = true;
        if (this.dragStarted) {
          Cursor cursor2 = null;
          try {
            cursor2 = ImageLoader.getCursor(2528, new Point(0, 0), "mouse1", 0);
          }
          catch (Exception ex2) {
            ErrorLog.log(ex2);
          }
          this.setCursor(cursor2);
          if (this.doc.getSlideCount() > 0) {
            final Rectangle slideBounds8 = this.getSlideBounds(0);
            final Rectangle slideBounds9 = this.getSlideBounds(this.doc.getSlideCount() - 1);
            this.firstX = slideBounds8.x;
            this.firstY = slideBounds8.y;
            this.lastX = slideBounds9.x;
            this.lastY = slideBounds9.y;
          }
          this.dragStarted = false;
        }
        this.dropFound = false;
        final int dropY2 = this.dropY;
        final int dropX2 = this.dropX;
        final int index2 = this.dropIndex;
        for (int n8 = 0, i6 = this.doc.getSlideCount(); n8 < i6; ++n8) {
          int n9 = n8 + 1;
          if (n9 > this.doc.getSlideCount() - 1) {
            n9 = this.doc.getSlideCount() - 1;
          }
          final Rectangle slideBounds10 = this.getSlideBounds(n8);
          final Rectangle slideBounds11 = this.getSlideBounds(n9);
          // The same region search as the ctrl drag, except that the before-first band reaches a
          // full cellHeight plus half rowPad.
          if (this.dragPoint.x <= this.firstX && this.dragPoint.y < this.firstY + this.cellHeight + this.rowPad / 2) {
            this.dropX = (int)this.gapWidth / 2;
            this.dropY = UIConstants.DPIAdjust(7);
            this.dropIndex = -1;
            this.dropFound = true;
          }
          else if (this.dragPoint.x > this.lastX && this.dragPoint.y >= this.lastY - this.rowPad / 2) {
            if (this.remainder == 0 && this.rows > 1) {
              this.dropX = (int)this.gapWidth / 2;
              this.dropY = UIConstants.DPIAdjust(4) + this.rows * (int)this.cellHeight;
              this.dropIndex = this.doc.getSlideCount() - 1;
              this.dropFound = true;
            }
            else if (this.remainder == 0 && this.rows == 1) {
              if (this.doc.getSlideCount() == this.columns) {
                this.dropX = (int)this.gapWidth / 2;
                this.dropY = UIConstants.DPIAdjust(4) + this.rows * (int)this.cellHeight;
                this.dropIndex = this.doc.getSlideCount() - 1;
                this.dropFound = true;
              }
              else {
                this.dropX = this.lastX + (int)this.cellWidth - this.padding + (int)this.gapWidth / 2;
                this.dropY = this.lastY - UIConstants.DPIAdjust(3);
                this.dropIndex = this.doc.getSlideCount() - 1;
                this.dropFound = true;
              }
            }
            else if (this.remainder == 1) {
              this.dropX = this.lastX + (int)this.cellWidth - this.padding + (int)this.gapWidth / 2;
              this.dropY = this.lastY - UIConstants.DPIAdjust(3);
              this.dropIndex = this.doc.getSlideCount() - 1;
              this.dropFound = true;
            }
            else {
              this.dropX = this.lastX + (int)this.cellWidth - this.padding + (int)this.gapWidth / 2;
              this.dropY = this.lastY - UIConstants.DPIAdjust(3);
              this.dropIndex = this.doc.getSlideCount() - 1;
              this.dropFound = true;
            }
          }
          else if (n9 % this.columns != 0) {
            if (this.dragPoint.x >= slideBounds10.x && this.dragPoint.x <= slideBounds11.x && this.dragPoint.y >= slideBounds10.y - this.rowPad / 2 && this.dragPoint.y <= slideBounds10.y + this.cellHeight + this.rowPad / 2) {
              this.dropX = slideBounds10.x + (int)this.cellWidth - this.padding / 2 + (int)this.gapWidth / 2;
              this.dropY = slideBounds10.y - UIConstants.DPIAdjust(3);
              this.dropIndex = n8;
              this.dropFound = true;
            }
            else if (n8 != 0 && n8 % this.columns == 0) {
              if (this.dragPoint.x <= slideBounds10.x && this.dragPoint.y >= slideBounds10.y - this.rowPad / 2 && this.dragPoint.y <= slideBounds10.y + this.cellHeight + this.rowPad / 2) {
                this.dropX = (int)this.gapWidth / 2;
                this.dropY = slideBounds10.y - UIConstants.DPIAdjust(3);
                this.dropIndex = n8 - 1;
                this.dropFound = true;
              }
              else if (n8 + this.columns >= this.doc.getSlideCount() && this.dragPoint.y > slideBounds10.y + this.cellHeight - this.rowPad) {
                this.dropX = (int)this.gapWidth / 2;
                this.dropY = UIConstants.DPIAdjust(4) + this.rows * (int)this.cellHeight;
                this.dropIndex = this.doc.getSlideCount() - 1;
                this.dropFound = true;
              }
            }
            else if (this.rows == 1 && this.columns == this.doc.getSlideCount() && this.dragPoint.y > slideBounds10.y + this.cellHeight - this.rowPad) {
              this.dropX = (int)this.gapWidth / 2;
              this.dropY = UIConstants.DPIAdjust(4) + this.rows * (int)this.cellHeight;
              this.dropIndex = this.doc.getSlideCount() - 1;
              this.dropFound = true;
            }
          }
          else if (this.dragPoint.x >= slideBounds10.x && this.dragPoint.x <= slideBounds10.x + this.cellWidth + this.gapWidth && this.dragPoint.y >= slideBounds10.y - this.rowPad / 2 && this.dragPoint.y <= slideBounds10.y + this.cellHeight + this.rowPad / 2) {
            this.dropX = (int)this.gapWidth / 2;
            this.dropY = slideBounds11.y - UIConstants.DPIAdjust(3);
            this.dropIndex = n8;
            this.dropFound = true;
          }
          else if (n8 != 0 && n8 % this.columns == 0 && this.dragPoint.x <= slideBounds10.x && this.dragPoint.y >= slideBounds10.y - this.rowPad / 2 && this.dragPoint.y <= slideBounds10.y + this.cellHeight + this.rowPad / 2) {
            this.dropX = (int)this.gapWidth / 2;
            this.dropY = slideBounds10.y - UIConstants.DPIAdjust(3);
            this.dropIndex = n8 - 1;
            this.dropFound = true;
          }
          // The found index is raised by one into an insertion position: drop after slide 3
          // becomes position 4, and before the first slide becomes 0.
          if (this.dropFound) {
            ++this.dropIndex;
            if (index2 != this.dropIndex) {
              this.repaint(new Rectangle(dropX2 - 1, dropY2 - UIConstants.DPIAdjust(2), UIConstants.DPIAdjust(4), (int)this.cellWidth + UIConstants.DPIAdjust(4)));
              this.repaint(new Rectangle(this.dropX - 1, this.dropY - UIConstants.DPIAdjust(2), UIConstants.DPIAdjust(4), (int)this.cellHeight + UIConstants.DPIAdjust(4)));
            }
            return;
          }
        }
      }
    }
  }

  @Override
  public void mouseMoved(final MouseEvent mouseEvent) {
    // The clip cursor shows while action 288 is active with a pending count, outside picker mode.
    if (this.context.getActionManager().isSelected(288) && ShapeUtil.pendingCount != 0 && this.picker == null) {
      this.setCursor(ShapeCursor.getClipCursor(this.context));
    }
    else {
      this.setCursor(Cursor.getDefaultCursor());
    }
    final Point point = mouseEvent.getPoint();
    // Only the row under the pointer is searched for a hovered slide or icon slot.
    int i = (int)(point.y / this.cellHeight) * this.columns;
    final int n = (this.getSlideCount() < i + this.columns) ? this.getSlideCount() : (i + this.columns);
    while (i < n) {
      final Rectangle slideBounds = this.getSlideBounds(i);
      if (slideBounds == null || !slideBounds.contains(point)) {
        if (this.picker == null) {
          final int iconFlags = this.getIconFlags(this.doc.getSlide(i));
          // The first icon slot is live when either icon bit is set, because paintIcons puts
          // whichever icon exists there first.
          if (((iconFlags & 0x1) > 0 || (iconFlags & 0x2) > 0) && new Rectangle(slideBounds.x, slideBounds.y + (int)this.cellHeight - this.rowPad + this.padding / 2 + UIConstants.DPIAdjust(5), UIConstants.DPIAdjust(16), UIConstants.DPIAdjust(16)).contains(point)) {
            this.iconHoverIndex = i;
            this.iconHoverIndex2 = -1;
            this.hoverIndex = -1;
            this.repaint();
            break;
          }
          // The second slot at x + 20 only exists when both icon bits are set.
          if ((iconFlags & 0x1) > 0 && (iconFlags & 0x2) > 0 && new Rectangle(slideBounds.x + UIConstants.DPIAdjust(20), slideBounds.y + (int)this.cellHeight - this.rowPad + this.padding / 2 + UIConstants.DPIAdjust(5), UIConstants.DPIAdjust(16), UIConstants.DPIAdjust(16)).contains(point)) {
            this.iconHoverIndex2 = i;
            this.iconHoverIndex = -1;
            this.hoverIndex = -1;
            this.repaint();
            break;
          }
        }
        ++i;
        continue;
      }
      final int n2 = i;
      if (n2 != this.hoverIndex) {
        this.hoverIndex = n2;
        this.iconHoverIndex = -1;
        this.iconHoverIndex2 = -1;
        this.repaint();
      }
      break;
    }
    // When no slide or icon in the row matched, any stale hover is cleared and repainted.
    if (i == n && ((this.hoverIndex != -1 && this.hoverIndex < i) || this.iconHoverIndex != -1 || this.iconHoverIndex2 != -1)) {
      this.hoverIndex = -1;
      this.iconHoverIndex = -1;
      this.iconHoverIndex2 = -1;
      this.repaint();
    }
  }

  public void setAnchorIndex(final int anchorIndex) {
    this.anchorIndex = anchorIndex;
  }

  public int getAnchorIndex() {
    return this.anchorIndex;
  }

  /**
   * With b true, selects every slide between currentIndex and focusIndex, adding them high to low
   * when b2 is set so the lower end is last and becomes the scroll target. With b false, selects
   * focusIndex alone; focus -1 shows the caret before the first slide instead.
   */
  private void moveFocusSelect(final boolean b, final boolean b2) {
    if (b) {
      int min = Math.min(this.currentIndex, this.focusIndex);
      final int max = Math.max(this.currentIndex, this.focusIndex);
      if (min == -1 && this.doc.getSlideCount() > 0) {
        min = 0;
      }
      if (this.selected.size() >= 1) {
        this.selected.removeAllElements();
      }
      if (b2) {
        for (int i = max; i >= min; --i) {
          this.selected.addElement(i);
        }
      }
      else {
        for (int j = min; j <= max; ++j) {
          this.selected.addElement(j);
        }
      }
      return;
    }
    if (this.focusIndex == -1) {
      if (this.selected != null && this.selected.size() > 0) {
        this.selected.removeAllElements();
      }
      this.anchorIndex = this.focusIndex;
      this.updateInsertMarker();
    }
    this.selectSingle(this.focusIndex);
    this.setCurrentIndex(this.focusIndex);
  }

  /**
   * Deletion goes through the viewport's input handler and only runs when slides are selected and
   * the caret is hidden.
   */
  public void deleteSelected() {
    if (!this.insertMarker.isVisible() && this.selected != null && this.selected.size() > 0) {
      this.doc.getViewport().getInputHandler().deleteSlides();
    }
  }

  /**
   * Reports whether the insertion caret is visible.
   */
  public boolean isBusy2() {
    return this.insertMarker.isVisible();
  }

  public CaretBlinker getInsertMarker() {
    return this.insertMarker;
  }

  /**
   * anchorIndex is saved before setVisible(false) and restored after, so the caller's anchor is
   * kept. The caret goes right of the last slide when the anchor is the last index, otherwise left
   * of anchor + 1, clamped. With no slides it is drawn at the top-left cell position. The
   * selection is always cleared because the caret and the selection are exclusive.
   */
  public void updateInsertMarker() {
    if (this.doc.getSlideCount() > 0) {
      final int anchorIndex = this.anchorIndex;
      this.insertMarker.setVisible(false);
      this.anchorIndex = anchorIndex;
      if (this.anchorIndex == this.doc.getSlideCount() - 1) {
        final Rectangle slideBounds = this.getSlideBounds(this.anchorIndex);
        // Right of the last slide: with x 223, width 158, padding 10 and gap 25.28 the caret is at
        // 223 + 158 + 5 + 12 = 398.
        this.insertX = slideBounds.x + slideBounds.width + this.padding / 2 + (int)(this.getGapWidth() / 2.0f);
        this.insertTop = slideBounds.y - this.padding / 2;
        this.insertBottom = slideBounds.y + slideBounds.height + this.padding / 2;
      }
      else {
        int next = this.anchorIndex + 1;
        if (next > this.doc.getSlideCount() - 1) {
          next = this.doc.getSlideCount() - 1;
        }
        final Rectangle slideBounds2 = this.getSlideBounds(next);
        this.insertX = slideBounds2.x - (int)this.getGapWidth() / 2 - this.padding / 2 - 1;
        this.insertTop = slideBounds2.y - this.padding / 2;
        this.insertBottom = slideBounds2.y + slideBounds2.height + this.padding / 2;
      }
    }
    else {
      final int anchorIndex2 = this.anchorIndex;
      this.insertMarker.setVisible(false);
      this.anchorIndex = anchorIndex2;
      this.insertX = (int)this.getGapWidth() / 2;
      this.insertTop = this.padding / 2;
      this.insertBottom = this.padding / 2 + (int)this.cellHeight - this.topMargin;
    }
    if (this.selected != null && this.selected.size() >= 1) {
      this.selected.removeAllElements();
    }
    this.insertMarker.setPosition(this.insertX, this.insertTop, this.insertBottom);
    this.insertMarker.setVisible(true);
  }

  @Override
  public boolean isFocusTraversable() {
    return true;
  }

  public void setKeyDragMode(final boolean keyDragMode) {
    this.keyDragMode = keyDragMode;
  }

  public boolean isKeyDragMode() {
    return this.keyDragMode;
  }

  /**
   * A change to a slide's solid objects invalidates that slide's cached thumbnail; a source that
   * is not in the document is ignored.
   */
  @Override
  public void onSolidObjectChanged(final DropEvent dropEvent) {
    final ISolidObject[] objects = dropEvent.getSolidObjects();
    if (objects != null && objects.length > 0) {
      final int index = this.doc.getSlideIndex((SheetModel)dropEvent.getSource());
      if (index >= 0 && this.doc.getSlideCount() > 0 && index < this.doc.getSlideCount()) {
        this.refreshThumb(index);
        this.repaint();
      }
    }
  }

  /**
   * Counts hidden and visible slides for entries from 1 through getSlideCount. Flag 265 becomes
   * true only when every entry is hidden, false when any counted slide is visible, and is left
   * alone otherwise.
   */
  private void updateSelectionButtons(final int[] array) {
    int n = 0;
    int n2 = 0;
    boolean b = false;
    for (int length = array.length, i = 0; i < length; ++i) {
      if (array[i] >= 1 && array[i] <= this.doc.getSlideCount()) {
        b = true;
        if (this.doc.getSlide(array[i]).isHidden()) {
          ++n;
        }
        else {
          ++n2;
        }
      }
    }
    if (b) {
      if (n != 0 && n2 == 0) {
        if (n == array.length) {
          this.context.getActionManager().setSelectedFlag(265, true);
        }
      }
      else {
        this.context.getActionManager().setSelectedFlag(265, false);
      }
    }
  }

  public void setPageEditor(final PageRenderer pageEditor) {
    this.pageEditor = pageEditor;
  }

  public PageRenderer getPageEditor() {
    return this.pageEditor;
  }

  /**
   * Row and column of an index in the current grid; columns must be non-zero, which recalcLayout
   * ensures.
   */
  private int rowOf(final int n) {
    return n / this.columns;
  }

  private int colOf(final int n) {
    return n % this.columns;
  }

  /**
   * Classic (non-ribbon) labels for the visible range: a frame, a right-aligned number below the
   * thumbnail, a struck-out box for hidden slides and the icon strip. Ribbon and picker mode use
   * paintSlideNumbers.
   */
  private void paintGridLabels(final int n, final int n2, final Graphics2D graphics2D) {
    if (!this.context.ribbonMode && this.picker == null) {
      final Font font = graphics2D.getFont();
      final Color color = graphics2D.getColor();
      graphics2D.setFont(this.numberFont);
      graphics2D.setColor(Color.black);
      final int height = this.numberMetrics.getHeight();
      for (int i = n; i <= n2; ++i) {
        final Rectangle slideBounds = this.getSlideBounds(i);
        // The number shown is the index plus the document's getSelectionIndex offset; with offset
        // 1, index 0 reads "1", formatted with the document's number format when it has one.
        final int n3 = i + this.doc.getSelectionIndex();
        String s = String.valueOf(n3);
        if (this.doc.hasNumberFormat()) {
          final byte format = (byte)this.doc.getNumberFormat();
          final StringBuffer sb = new StringBuffer();
          ColorPaletteHolder.formatNumber(n3, format, sb);
          s = sb.toString();
        }
        graphics2D.drawRect(slideBounds.x, slideBounds.y, slideBounds.width, slideBounds.height);
        final int n4 = this.numberMetrics.stringWidth(s);
        graphics2D.drawString(s, slideBounds.x + slideBounds.width - n4, slideBounds.y + slideBounds.height + this.padding / 2 + UIConstants.DPIAdjust(16));
        final SheetModel x = this.getItem(i);
        // Hidden slides get a box around the number with a diagonal through it; its width differs
        // by platform.
        if (x != null && x.isHidden()) {
          final Rectangle2D box;
          if (UIConstants.OS == 0) {
            box = new Rectangle2D.Double(slideBounds.x + slideBounds.width - n4 - 1, slideBounds.y + slideBounds.height + this.padding / 2 + UIConstants.DPIAdjust(3), n4 + 1, height - UIConstants.DPIAdjust(2));
          }
          else {
            box = new Rectangle2D.Double(slideBounds.x + slideBounds.width - n4 - 1, slideBounds.y + slideBounds.height + this.padding / 2 + UIConstants.DPIAdjust(3), n4 + UIConstants.DPIAdjust(3), height - UIConstants.DPIAdjust(2));
          }
          graphics2D.setColor(Color.gray);
          graphics2D.draw(box);
          graphics2D.draw(new Line2D.Double(box.getX(), box.getY(), box.getX() + box.getWidth(), box.getY() + box.getHeight()));
          graphics2D.setColor(Color.black);
        }
        if (this.picker == null && x != null) {
          this.paintIcons(this.getIconFlags((PresentationSlide)x), graphics2D, slideBounds, x.getRehearsalTime(), i);
        }
      }
      graphics2D.setColor(color);
      graphics2D.setFont(font);
      return;
    }
    this.paintSlideNumbers(n, n2, graphics2D);
  }

  /**
   * Ribbon and picker labels: slides that are neither hovered nor selected get a white frame plus
   * the slide border color, and the number takes the selected, picker or unselected color.
   */
  private void paintSlideNumbers(final int n, final int n2, final Graphics2D graphics2D) {
    final Font font = graphics2D.getFont();
    final Color color = graphics2D.getColor();
    graphics2D.setFont(this.numberFont);
    for (int i = n; i <= n2; ++i) {
      final Rectangle slideBounds = this.getSlideBounds(i);
      final int x = slideBounds.x;
      final int y = slideBounds.y;
      final int width = slideBounds.width;
      final int height = slideBounds.height;
      final boolean selected = this.isSelected(i);
      if (i != this.hoverIndex && !selected) {
        graphics2D.setColor(Color.white);
        graphics2D.drawRect(x, y, width, height);
        graphics2D.setColor(PaintGraphics.slideBorderColor);
        graphics2D.drawRect(x - 1, y - 1, width + 2, height + 2);
      }
      final int n3 = y + height + this.padding / 2;
      graphics2D.setColor(selected ? RUIConstants.PG_SELECTSLIDE_NUMBER_COLOR : ((this.picker != null) ? SlideSorterPanel.grayColor : RUIConstants.PG_UNSELECTSLIDE_NUMBER_COLOR));
      final String value = String.valueOf(i + this.doc.getSelectionIndex());
      final int n4 = this.numberMetrics.stringWidth(value);
      final int n5 = x + slideBounds.width - n4;
      EBeanUtilities.paintText(graphics2D, value, n5, n3, this.numberFont, 8);
      final SheetModel x2 = this.getItem(i);
      // Hidden slides get a diagonal line across the number.
      if (x2 != null && x2.isHidden()) {
        graphics2D.setColor((this.picker != null) ? SlideSorterPanel.grayColor : RUIConstants.PG_UNSELECTSLIDE_NUMBER_COLOR.darker());
        graphics2D.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        graphics2D.draw(new Line2D.Float((float)(n5 - UIConstants.DPIAdjust(2)), (float)(n3 + UIConstants.DPIAdjust(3)), (float)(n5 + n4), (float)(n3 + UIConstants.DPIAdjust(16))));
        graphics2D.setColor(Color.black);
      }
      if (this.picker == null && x2 != null) {
        this.paintIcons(this.getIconFlags((PresentationSlide)x2), graphics2D, slideBounds, x2.getRehearsalTime(), i);
      }
    }
    graphics2D.setColor(color);
    graphics2D.setFont(font);
  }

  /**
   * Linear scan of the selection; used by paint code per visible slide.
   */
  private boolean isSelected(final int n) {
    if (this.selected == null) {
      return false;
    }
    final int k = this.selected.size();
    if (k <= 0) {
      return false;
    }
    for (int i = 0; i < k; ++i) {
      if (((Integer)this.selected.get(i)).intValue() == n) return true;
    }
    return false;
  }

  /**
   * Example with 4 columns, cellWidth 168.4, gap 25.28, padding 10, cellHeight 154.8 and topMargin
   * 26: index 5 (row 1, column 1) gives x 223, y 163, width 158 and height 118, if DPIAdjust(4)
   * yields 4.
   */
  public Rectangle getSlideBounds(final int n) {
    return new Rectangle((int)(this.colOf(n) * (this.cellWidth + this.gapWidth) + this.gapWidth + this.padding / 2), (int)(this.rowOf(n) * this.cellHeight + this.padding / 2 + UIConstants.DPIAdjust(4)), (int)(this.cellWidth - this.padding), (int)(this.cellHeight - this.padding - this.topMargin));
  }

  @Override
  public void setBusy(final boolean b) {
    if (this.doc.getViewport().isBusy()) {
      return;
    }
    this.paintEnabled = b;
    if (!this.paintEnabled) {
      this.thumbCache.clear();
    }
  }

  @Override
  public boolean isBusy() {
    return this.paintEnabled;
  }

  /**
   * Returns the thumbnail width (cell width minus padding), not a count.
   */
  @Override
  public int getItemCount() {
    return (int)this.cellWidth - this.padding;
  }

  /**
   * Returns the cell height minus rowPad, not an index.
   */
  @Override
  public int getSelectionIndex() {
    return (int)this.cellHeight - this.rowPad;
  }

  public float getSlideHeight() {
    return this.cellHeight;
  }

  /**
   * Draws a ready image straight into the slide's bounds through getGraphics, outside the normal
   * paint cycle; false when there is no image or no graphics context.
   */
  @Override
  public boolean setItemImage(final int n, final Image image) {
    if (image != null) {
      final Graphics graphics = this.getGraphics();
      if (graphics != null) {
        final Rectangle slideBounds = this.getSlideBounds(n);
        ((Graphics2D)graphics).drawImage(image, slideBounds.x + 1, slideBounds.y + 1, slideBounds.width - 1, slideBounds.height - 1, this);
        return true;
      }
    }
    return false;
  }

  @Override
  public boolean setItemImageAt(final int n, final int n2, final Image image) {
    return false;
  }

  /**
   * Classic mode outlines every selected slide 3 units outside its bounds in black; ribbon and
   * picker modes use paintSelectionOutline.
   */
  private void paintSelectionBorders(final Graphics2D graphics2D) {
    if (!this.context.ribbonMode && this.picker == null) {
      final Stroke stroke = graphics2D.getStroke();
      final Color color = graphics2D.getColor();
      graphics2D.setStroke(this.mediumStroke);
      graphics2D.setColor(Color.black);
      for (int size = this.selected.size(), i = 0; i < size; ++i) {
        final Rectangle slideBounds = this.getSlideBounds((int)this.selected.get(i));
        graphics2D.drawRect(slideBounds.x - UIConstants.DPIAdjust(3), slideBounds.y - UIConstants.DPIAdjust(3), slideBounds.width + UIConstants.DPIAdjust(6), slideBounds.height + UIConstants.DPIAdjust(6));
      }
      graphics2D.setColor(color);
      graphics2D.setStroke(stroke);
      return;
    }
    this.paintSelectionOutline(graphics2D);
  }

  /**
   * Selected slides under the pointer are skipped here because paintHoverState draws a stronger
   * border for them.
   */
  private void paintSelectionOutline(final Graphics2D graphics2D) {
    final Stroke stroke = graphics2D.getStroke();
    final Color color = graphics2D.getColor();
    graphics2D.setStroke(this.mediumStroke);
    graphics2D.setColor(RUIConstants.PG_SELECTSLIDE_GAINFOCUS_BORDER_COLOR);
    for (int size = this.selected.size(), i = 0; i < size; ++i) {
      final int index = (int)this.selected.get(i);
      if (index != this.hoverIndex) {
        final Rectangle slideBounds = this.getSlideBounds(index);
        graphics2D.drawRect(slideBounds.x - UIConstants.DPIAdjust(2), slideBounds.y - UIConstants.DPIAdjust(2), slideBounds.width + UIConstants.DPIAdjust(4), slideBounds.height + UIConstants.DPIAdjust(4));
      }
    }
    graphics2D.setColor(color);
    graphics2D.setStroke(stroke);
  }

  /**
   * Classic mode draws the hover border 4 units outside the slide, beyond the selection outline.
   */
  private void paintHoverBorder(final Graphics2D graphics2D) {
    if (!this.context.ribbonMode && this.picker == null) {
      if (this.hoverIndex != -1) {
        final Stroke stroke = graphics2D.getStroke();
        final Color color = graphics2D.getColor();
        graphics2D.setStroke(this.thinStroke);
        graphics2D.setColor(Color.black);
        final Rectangle slideBounds = this.getSlideBounds(this.hoverIndex);
        graphics2D.drawRect(slideBounds.x - UIConstants.DPIAdjust(4), slideBounds.y - UIConstants.DPIAdjust(4), slideBounds.width + UIConstants.DPIAdjust(8), slideBounds.height + UIConstants.DPIAdjust(8));
        graphics2D.setColor(color);
        graphics2D.setStroke(stroke);
      }
      return;
    }
    this.paintHoverState(graphics2D);
  }

  /**
   * Ribbon hover uses a thick rollover border on selected slides and a thin one on unselected
   * slides.
   */
  private void paintHoverState(final Graphics2D graphics2D) {
    if (this.hoverIndex != -1) {
      final Stroke stroke = graphics2D.getStroke();
      final Color color = graphics2D.getColor();
      final Rectangle slideBounds = this.getSlideBounds(this.hoverIndex);
      if (this.isSelected(this.hoverIndex)) {
        graphics2D.setStroke(this.thickStroke);
        graphics2D.setColor(RUIConstants.PG_SELECTSLIDE_ROLLOVER_BORDER_COLOR);
        graphics2D.drawRect(slideBounds.x - UIConstants.DPIAdjust(2), slideBounds.y - UIConstants.DPIAdjust(2), slideBounds.width + UIConstants.DPIAdjust(5), slideBounds.height + UIConstants.DPIAdjust(5));
      }
      else {
        graphics2D.setStroke(this.thinStroke);
        graphics2D.setColor(RUIConstants.PG_UNSELECTSLIDE_ROLLOVER_BORDER_COLOR);
        graphics2D.drawRect(slideBounds.x - 1, slideBounds.y - 1, slideBounds.width + UIConstants.DPIAdjust(3), slideBounds.height + UIConstants.DPIAdjust(3));
      }
      graphics2D.setColor(color);
      graphics2D.setStroke(stroke);
    }
  }

  // 位 0x1、0x2 选择缩略图下方的两个图标，0x4 表示显示计时文字
  public int getIconFlags(final PresentationSlide slideModel) {
    // Bit 0x1 is set when the slide has at least one comment, bit 0x2 when it has animation
    // effects, and bit 0x4 when it has a non-negative rehearsal time; a null slide gives 0.
    int n = 0;
    final SheetModel sheetModel = slideModel;
    if (sheetModel == null) {
      return n;
    }
    final SlideLayout layout = slideModel.getLayout();
    final GridKey master = layout.getMaster();
    if (slideModel.getCommentCount() >= 1) {
      ++n;
    }
    final AnimationScheme scheme = sheetModel.getAnimationList().getScheme();
    final int layoutType = sheetModel.getLayoutType();
    boolean b = false;
    if (scheme != null && scheme.getCount() > 0) {
      b = true;
    }
    // A slide with an empty scheme and layout type 4 also counts effects from its layout that
    // AnimationUtils considers applicable to it.
    if (layout != null && scheme != null && scheme.getCount() == 0 && layoutType == 4) {
      final AnimationScheme layoutScheme = layout.getAnimationList().getScheme();
      for (int i = 0; i < layoutScheme.getCount(); ++i) {
        final AnimationEffect effect = layoutScheme.getEffect(i);
        if (!b && AnimationUtils.isEffectApplicable(effect, layout, slideModel, true)) {
          b = true;
        }
      }
      final int layoutType2 = layout.getLayoutType();
      // When the layout's scheme is empty too and the layout's type is 1 or 6, applicable effects
      // from the master count as well.
      if (master != null && layoutScheme != null && layoutScheme.getCount() == 0 && (layoutType2 == 1 || layoutType2 == 6)) {
        final AnimationScheme masterScheme = master.getAnimationList().getScheme();
        if (!b) {
          for (int j = 0; j < masterScheme.getCount(); ++j) {
            final AnimationEffect effect2 = masterScheme.getEffect(j);
            if (!b && AnimationUtils.isEffectApplicable(effect2, master, slideModel, true)) {
              b = true;
            }
          }
        }
      }
    }
    if (b) {
      n += 2;
    }
    if (slideModel != null && slideModel.hasRehearsalTime() && slideModel.getRehearsalTime() >= 0) {
      n += 4;
    }
    return n;
  }

  /**
   * Draws the icon strip under a thumbnail from the flag bits: bit 0x1 fills the first slot, bit
   * 0x2 the first slot or the second when both are set. Icons are loaded on first use and kept.
   */
  private void paintIcons(final int n, final Graphics2D graphics2D, final Rectangle rectangle, final int n2, final int n3) {
    if ((n & 0x1) > 0) {
      if (this.hideIcon == null) {
        this.hideIcon = ImageLoader.getIcon(2525);
      }
      graphics2D.drawImage(this.hideIcon.getImage(), rectangle.x, rectangle.y + (int)this.cellHeight - this.rowPad + this.padding / 2 + UIConstants.DPIAdjust(5), UIConstants.DPIAdjust(16), UIConstants.DPIAdjust(16), this);
    }
    if ((n & 0x2) > 0) {
      if (this.lockIcon == null) {
        this.lockIcon = ImageLoader.getIcon(2500);
      }
      if ((n & 0x1) == 0x0) {
        graphics2D.drawImage(this.lockIcon.getImage(), rectangle.x, rectangle.y + (int)this.cellHeight - this.rowPad + this.padding / 2 + UIConstants.DPIAdjust(5), UIConstants.DPIAdjust(16), UIConstants.DPIAdjust(16), this);
      }
      else {
        graphics2D.drawImage(this.lockIcon.getImage(), rectangle.x + UIConstants.DPIAdjust(20), rectangle.y + (int)this.cellHeight - this.rowPad + this.padding / 2 + UIConstants.DPIAdjust(5), UIConstants.DPIAdjust(16), UIConstants.DPIAdjust(16), this);
      }
    }
    // The timing text moves right past the icons present (flags 4 at x, 5 or 6 at x + 20, 7 at x +
    // 40) and is skipped when it would not fit in the thumbnail width.
    if ((n & 0x4) > 0) {
      final String formatDuration = this.formatDuration(n2);
      if (n == 4 && this.numberMetrics.stringWidth(formatDuration) + UIConstants.DPIAdjust(40) < this.cellWidth - this.padding) {
        graphics2D.drawString(formatDuration, rectangle.x, rectangle.y + this.cellHeight - this.rowPad + this.padding / 2 + UIConstants.DPIAdjust(16));
      }
      else if ((n == 5 || n == 6) && this.numberMetrics.stringWidth(formatDuration) + UIConstants.DPIAdjust(60) < this.cellWidth - this.padding) {
        graphics2D.drawString(formatDuration, rectangle.x + UIConstants.DPIAdjust(20), rectangle.y + this.cellHeight - this.rowPad + this.padding / 2 + UIConstants.DPIAdjust(16));
      }
      else if (n == 7 && this.numberMetrics.stringWidth(formatDuration) + UIConstants.DPIAdjust(76) < this.cellWidth - this.padding) {
        graphics2D.drawString(formatDuration, rectangle.x + UIConstants.DPIAdjust(40), rectangle.y + this.cellHeight - this.rowPad + this.padding / 2 + UIConstants.DPIAdjust(16));
      }
    }
  }

  // 毫秒转为 [h:]mm:ss
  public String formatDuration(final int n) {
    if (n < 0) {
      return null;
    }
    // Examples: 3725000 ms gives "1:02:05", 65000 gives "01:05", 5000 gives "00:05", and negative
    // input returns null.
    final int n2 = n / 1000;
    final int n3 = n2 / 3600;
    final int n4 = (n2 - n3 * 3600) / 60;
    final int n5 = n2 - n3 * 3600 - n4 * 60;
    String string = "";
    String string2;
    if (n5 < 10) {
      string2 = ":0" + Integer.toString(n5);
    }
    else {
      string2 = ":" + Integer.toString(n5);
    }
    if (n4 <= 0) {
      string = "00" + string2;
    }
    else if (n4 < 10) {
      string = "0" + Integer.toString(n4) + string2;
    }
    else {
      string = Integer.toString(n4) + string2;
    }
    if (n3 > 0) {
      string = Integer.toString(n3) + ":" + string;
    }
    return string;
  }

  public void refreshThumb(final int n) {
    // Ignored for negative indexes, indexes past the slide count, or while the viewport is busy;
    // the cache key comes from the document rather than the index.
    if (n < 0 || n > this.doc.getSlideCount() || this.doc.getViewport().isBusy()) {
      return;
    }
    this.thumbCache.invalidate(this.doc.getThumbKey(n));
    this.repaint();
  }

  /**
   * Sends the selection to applySlideLock with the given flag and false as the second flag.
   */
  public void setSelectedLocked(final boolean b) {
    this.setSlidesLocked(this.getSelectedArray(), b);
  }

  public void setSelectedLockedEx(final boolean b, final boolean b2) {
    this.applySlideLock(this.getSelectedArray(), b, b2);
  }

  /**
   * The icon-click path; same as setSelectedLockedEx with the second flag false.
   */
  private void setSlidesLocked(final int[] array, final boolean lockedEx) {
    this.applySlideLock(array, lockedEx, false);
  }

  /**
   * Runs one RenderTask per index, in array order, on a fresh single-thread executor; the tasks
   * receive the two flags. It does nothing while a page editor is active or an earlier batch is
   * still running.
   */
  private void applySlideLock(final int[] indices, final boolean b, final boolean b2) {
    if (this.doc == null) {
      this.pageEditor = null;
      return;
    }
    if (this.pageEditor != null) {
      return;
    }
    int length = 0;
    if (indices != null && this.doc != null) {
      length = indices.length;
    }
    // Elements are swapped in place, so the caller's array is reordered.
    if (indices != null && indices.length > 1) {
      for (int i = 0; i < length; ++i) {
        int n = i;
        for (int j = i; j < length; ++j) {
          if (indices[j] < indices[n]) {
            n = j;
          }
          final int n2 = indices[i];
          indices[i] = indices[n];
          indices[n] = n2;
        }
      }
    }
    final SlideEditorPanel editorPanel = this.doc.getViewport();
    final PageRenderer renderer = (editorPanel == null) ? null : editorPanel.getPageRenderer();
    // A paused or idle player (play state 0) in the editor is told to stop running before the
    // tasks start.
    if (renderer != null && (renderer.isPaused() || renderer.getPlayState() == 0)) {
      renderer.setRunning(false);
    }
    final SlideSorterPanel panel = this;
    if (this.executor != null && !this.executor.isTerminated()) {
      return;
    }
    this.executor = Executors.newSingleThreadExecutor();
    for (int n3 = 0; n3 < length; ++n3) {
      final int index = indices[n3];
      final RenderTask task = new RenderTask(this, editorPanel, index, panel, b, b2);
      this.executor.execute(task);
    }
    // shutdown lets the queued tasks finish but accepts no more; isTerminated then tells the next
    // call whether the batch is done.
    this.executor.shutdown();
  }

  /**
   * Drops the page editor reference so later thumbnail and lock work can run again.
   */
  public void clearPageEditor() {
    if (this.pageEditor != null) {
      this.repaint();
      this.pageEditor = null;
    }
  }

  public ImageCache2 getImageCache() {
    return this.thumbCache;
  }

  /**
   * In picker mode the display index goes through the one-based page order: with order {3, 1, 2},
   * index 0 shows slide 2. Indexes past the slide count give null.
   */
  @Override
  public SheetModel getItem(int index) {
    if (this.pageMap != null) {
      index = this.pageMap[index] - 1;
    }
    if (index < this.doc.getSlideCount()) {
      return this.doc.getSlide(index);
    }
    return null;
  }

  @Override
  public SheetModel getItemAt(final int n, final int n2) {
    return null;
  }

  @Override
  public void setCursor(final Cursor cursor) {
    Cursor defaultCursor = cursor;
    if (cursor == Cursor.getDefaultCursor() && this.context != null && this.context.getActionManager().isSelected(288)) {
      defaultCursor = ShapeCursor.getClipCursor(this.context);
    }
    super.setCursor(defaultCursor);
  }

  @Override
  public Cursor getCursor() {
    return super.getCursor();
  }

  /**
   * 13 in picker mode, 3 otherwise.
   */
  @Override
  public int getState() {
    return (this.picker != null) ? 13 : 3;
  }

  @Override
  public DocumentModel getHostDocument() {
    return this.doc;
  }

  /**
   * Gesture events are routed to the mouse handlers: 4098 drag, 4099 press, 4100 release; a press
   * or 4107 sets fromGesture, which mousePressed passes on to the app.
   */
  @Override
  public void processGestureEvent(final GestureEvent gestureEvent) {
    switch (gestureEvent.getID()) {
      case 4098: {
        this.mouseDragged(gestureEvent);
        break;
      }
      case 4099: {
        this.fromGesture = true;
        this.mousePressed(gestureEvent);
        break;
      }
      case 4100: {
        this.mouseReleased(gestureEvent);
        break;
      }
      case 4107: {
        gestureEvent.consume();
        this.fromGesture = true;
        break;
      }
      default:
        break;
    }
  }

  @Override
  public boolean canProcessGestureEvent(final int n) {
    return true;
  }

  /**
   * In document mode the count is the larger of the loaded and expected slide counts: 8 loaded
   * with 12 expected gives 12, so layout and painting reserve cells for 12.
   */
  public int getSlideCount() {
    if (this.picker != null) {
      return this.itemCount;
    }
    final int i = this.doc.getSlideCount();
    int count = this.doc.getExpectedSlideCount();
    if (count < i) {
      count = i;
    }
    return count;
  }

  /**
   * shutdownNow interrupts running tasks; the field is cleared so applySlideLock can start a new
   * batch.
   */
  public void stopExecutor() {
    if (this.executor != null) {
      this.executor.shutdownNow();
      this.executor = null;
    }
  }

  /** Stops the slide that plays in the editor panel, if one plays. */
  public void stopPlayback() {
    final SlideEditorPanel editorPanel = this.doc.getViewport();
    if (editorPanel != null && editorPanel.getPageRenderer() != null && editorPanel.isPlaying()) {
      editorPanel.getPageRenderer().stop();
    }
  }

  /**
   * Left clicks only; the clicked slide in the pointer's row is picked.
   */
  private void handlePickPress(final MouseEvent mouseEvent) {
    if (!EBeanUtilities.isLeftButton(mouseEvent)) {
      return;
    }
    final Point point = mouseEvent.getPoint();
    for (int i = (int)((point.y - 3) / this.cellHeight) * this.columns, n = (this.getSlideCount() < i + this.columns) ? this.getSlideCount() : (i + this.columns), j = i; j < n; ++j) {
      if (this.getSlideBounds(j).contains(point)) {
        this.picker.selectPage(j, true);
        break;
      }
    }
  }

  /**
   * Enter confirms the focused page and Escape cancels; arrows, Home and End move the single
   * picked slide, and Page Up and Page Down scroll one view height when the parent is a JViewport.
   */
  private void handlePickKey(final KeyEvent keyEvent) {
    final int keyCode = keyEvent.getKeyCode();
    this.gridInfo = this.getGridInfo();
    if (keyCode == 10) {
      this.picker.selectPage(this.focusIndex, true);
    }
    else if (keyCode == 27) {
      this.picker.cancelPick(this.focusIndex);
    }
    else if (keyCode == 38) {
      this.focusIndex -= this.gridInfo[1];
      if (this.focusIndex < 0) {
        this.focusIndex += this.gridInfo[1];
      }
      else {
        this.selectSingle(this.focusIndex);
      }
    }
    else if (keyCode == 40) {
      this.focusIndex += this.gridInfo[1];
      if (this.focusIndex > this.getSlideCount() - 1) {
        this.focusIndex -= this.gridInfo[1];
      }
      else {
        this.selectSingle(this.focusIndex);
      }
    }
    else if (keyCode == 37) {
      this.focusIndex = this.currentIndex - 1;
      if (this.focusIndex < 0) {
        return;
      }
      this.selectSingle(this.focusIndex);
    }
    else if (keyCode == 39) {
      this.focusIndex = this.currentIndex + 1;
      if (this.focusIndex > this.getSlideCount() - 1) {
        this.focusIndex = this.getSlideCount() - 1;
      }
      else {
        this.selectSingle(this.focusIndex);
      }
    }
    else if (keyCode == 36) {
      this.selectSingle(this.focusIndex = 0);
    }
    else if (keyCode == 35) {
      this.selectSingle(this.focusIndex = this.getSlideCount() - 1);
    }
    else if ((keyCode == 33 || keyCode == 34) && this.getParent() instanceof JViewport) {
      final Rectangle viewRect = ((JViewport)this.getParent()).getViewRect();
      viewRect.y += ((keyCode == 34) ? viewRect.height : (-viewRect.height));
      this.scrollToRect(viewRect);
    }
  }

  /**
   * Sets zoom without re-layout or repaint; recalcLayout has to run before the new value shows.
   */
  public void setZoomRaw(final float zoom) {
    this.zoom = zoom;
  }

  @Override
  public DataFlavor[] getFlavors() {
    return null;
  }

  @Override
  public boolean acceptDrop(final DropTargetDropEvent dropTargetDropEvent) {
    return false;
  }

  @Override
  public void dragEnter(final DropTargetDragEvent dropTargetDragEvent) {
  }

  @Override
  public void dragOver(final DropTargetDragEvent dropTargetDragEvent) {
  }

  @Override
  public void dragExit(final DropTargetEvent dropTargetEvent) {
  }

  @Override
  public boolean canImport(final Transferable transferable) {
    return false;
  }

  @Override
  public Object getTransferData2(final Transferable transferable, final DataFlavor dataFlavor) {
    return null;
  }

  @Override
  public Transferable createTransferable(final DragGestureEvent dragGestureEvent) {
    return null;
  }

  @Override
  public void setDragPoint(final Point point) {
  }

  @Override
  public int getDragAction() {
    return 0;
  }

  @Override
  public boolean isDragging() {
    return false;
  }

  @Override
  public void clearDrag() {
  }

  @Override
  public boolean isDragEnabled() {
    return false;
  }

  @Override
  public void resetDrag() {
  }

  @Override
  public Insets getDragInsets() {
    return null;
  }

  @Override
  public Rectangle getDragBounds() {
    return null;
  }

  @Override
  public JComponent getComponent() {
    return null;
  }

  @Override
  public Object dispatch(final int a, final Object o, final Object o2) {
    return null;
  }

  @Override
  public boolean canDrop(final DragDropHandler dragDropHandler, final DragDropHandler dragDropHandler2) {
    return false;
  }

  @Override
  public boolean canDropAt(final Point point, final Transferable transferable) {
    return false;
  }

  @Override
  public boolean handleDrop(final DropTargetDropEvent dropTargetDropEvent) {
    return false;
  }

  @Override
  public void onDragMotion(final DragSourceDragEvent dragSourceDragEvent) {
  }

  @Override
  public void onDragEnd(final DragSourceDropEvent dragSourceDropEvent) {
  }

  @Override
  public void setDragAction(final int n) {
  }
}
