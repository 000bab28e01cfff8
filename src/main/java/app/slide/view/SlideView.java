/*
 * Paints the current slide of a DocumentModel and keeps this component's size, position and zoom
 * in step with that slide. paintBackLayer draws the shadow, the fill or texture and the border, or
 * a placeholder when there are no slides, and then the layout objects. paintOverlayLayer adds
 * show-mode navigation icons and an eight-icon quick menu, and paintPostLayer adds the overlay
 * painter and a comment highlight. applyLayout, updateBoundsIfNeeded and refreshAfterEdit compare
 * pageWidth, pageHeight and the layout zoom with the current SheetModel's cached size and scale,
 * then resize it and place the component using getViewLocation and getScrollOrigin. onModelEvent
 * routes model events into these paths and into the DocumentRowHeader callback. When the
 * controller is in snapshot mode, cached images and a fixed scale replace live painting.
 */
package app.slide.view;

import app.view.layout.event.SlideEvent;
import app.api.text.core.ContentDocument;
import app.doc.util.Services;
import app.shape.draw.ShapeUtil;
import app.shape.draw.TextAutoFitter;
import app.color.picker.TextRenderer;
import app.clipboard.HitTester;
import app.clipboard.SelectionEvent;
import app.clipboard.ShapeCursor;
import app.shape.edit.ShapeController;
import app.sheet.edit5.EditorHelper;
import app.imagecache.DocumentModel;
import app.imagecache.SlideMode;
import app.slide.layout.PresentationSlide;
import app.slide.layout.SheetModel;
import app.slide.layout.SlideLayout;
import app.grid.header.DocumentRowHeader;
import app.comment.nav.CommentSorter;
import app.editor.input.TextContent;
import app.ruler.RulerComponent;

import game.commonkit.CellAttributes3;
import game.commonkit.DlgUtility;
import game.commonkit.SheetUtils;
import game.commonkit.ViewUtils;
import emo.commonkit.font.FontCache;
import emo.dialog.texture.TextureHolder;
import emo.ebeans.PaintGraphics;
import emo.ebeans.RUIConstants;
import emo.ebeans.UIConstants;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.spreadsheet.ObjectMediatorHub;
import emo.system.AppContext2;
import emo.system.ImageLoader;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.SwingUtilities;

public class SlideView
  extends SlideView2
{
  DocumentModel model;
  /**
   * On a non-zero OS the first entry of FONT_SCHEME is used; otherwise the logical "Dialog" font
   * is used.
   */
  String fontName2 = (UIConstants.OS != 0 ? UIConstants.FONT_SCHEME[0] : "Dialog");
  /**
   * The point size is 1000 / POINT_TO_PIXEL, so a measured string width divided by 1000 and
   * multiplied by POINT_TO_PIXEL gives the width per point. paintBackLayer relies on this to size
   * the placeholder text.
   */
  Font font = FontCache.getPointFont(this.fontName2, 0, 
    (int)(1000.0F / DlgUtility.POINT_TO_PIXEL));
  private DocumentRowHeader callback;
  /**
   * Created lazily by getUpdateTask, so every scheduled editor update reuses the same runnable.
   */
  private app.slide.view.RepaintRunnable updateTask;
  /**
   * A shared scratch Dimension that getOverlaySize and getPreferredSize return directly. A later
   * call overwrites what an earlier caller holds, and computeDefaultDimension or
   * computeDimensionFor can replace it.
   */
  private Dimension size = new Dimension();
  /**
   * Viewport size set by updateLayoutSize or setPageSize. applyLayout does nothing while either
   * value is zero or negative.
   */
  protected int pageWidth;
  protected int pageHeight;
  /**
   * Size and zoom changes OR this flag to true, so the flag stays set until setDirtyFlag or
   * resetOtherFrames clears it.
   */
  private boolean dirty;
  /**
   * In show mode, 1 paints leftIcon and 2 paints rightIcon; any other value paints neither.
   */
  private int iconMode = 0;
  private ImageIcon leftIcon;
  private ImageIcon rightIcon;
  /**
   * The slide's on-screen rectangle in show mode, rebuilt on each show-mode paintOverlayLayer or
   * set through setBounds3. getIconBounds reads it, so one of these must run first.
   */
  private Rectangle bounds;
  private Rectangle leftIconBounds;
  private Rectangle rightIconBounds;
  private GridPainter overlay;
  /**
   * The eight quick-menu icons are loaded together with bubbleColor. A null bubbleColor therefore
   * means the icons are not loaded yet.
   */
  private ImageIcon[] bubbleIcons;
  private BasicStroke highlightStroke;
  /**
   * -1 means no menu icon is selected, 0 to 3 the top row and 4 to 7 the bottom row. A recorded
   * pick of the third icon stores its sub-area mode times 1000.
   */
  private int selectedIndex = -1;
  private Color bubbleColor;
  private int pageIndex;
  /**
   * In snapshot mode, cachedImage is drawn for pageIndex 0 and altImage for every higher
   * pageIndex.
   */
  private BufferedImage cachedImage;
  private BufferedImage altImage;
  /**
   * Stays -1 unless the snapshot constructor sets it. getViewScale returns it only in snapshot
   * mode.
   */
  private double fixedScale = -1.0D;
  
  @Override
  public String getName()
  {
    return ".P00";
  }
  
  public SlideView(ShapeController controller)
  {
    this(controller, true);
  }
  
  public SlideView(ShapeController controller, boolean paintNow)
  {
    // The model is taken from the controller, and the controller field is then replaced by the
    // model's viewport. Later code reads snapshotMode, the app and the current mode from that
    // viewport.
    super(controller, paintNow);
    this.model = ((DocumentModel)controller.getModel());
    
    this.controller = this.model.getViewport();
    this.layout.setSlideshow(this.model);
    this.layout.setPageSize(this.model.getSlideSize());
    // Aspect is height over width, so a 960 by 540 slide gives 0.5625.
    this.layout.setAspect(this.model.getSlideSize().getHeight() / this.model.getSlideSize().getWidth());
    // Runs last because it registers this view with the model assigned above.
    bindModel();
  }
  
  public SlideView(app.slide.view.SlideEditorPanel controller)
  {
    super(controller);
    // property 3 holds the page size as "width,height"
    String v = controller.thumbnails.getSignature(3);
    // The size is applied only when the property contains a comma. A non-numeric part makes
    // Integer.parseInt throw NumberFormatException; for example "800,600" gives an aspect of 0.75.
    if ((v != null) && (v.contains(",")))
    {
      String[] ps = v.split(",");
      int pw = Integer.parseInt(ps[0]);
      int ph = Integer.parseInt(ps[1]);
      this.layout.setPageSize(new Dimension(pw, ph));
      this.layout.setAspect((double)ph / pw);
    }
    v = controller.thumbnails.getSignature(5);
    
    // Without property 5 the fixed scale is the float 0.66 widened to double.
    this.fixedScale = (v == null ? 0.6600000262260437D : Double.parseDouble(v));
  }
  
  public void setModel(DocumentModel m)
  {
    // The base class is attached to the new model's mediator before the field changes, and
    // bindModel then registers with the new model.
    super.attachModel(m.getMediator());
    this.model = m;
    this.layout.setSlideshow(this.model);
    bindModel();
  }
  
  /**
   * Registers this view as the model's view and state listener, then adds the TextAutoFitter to
   * the paint service's timer for the current slide id. The fitter is created only once and reused
   * when the model is rebound.
   */
  protected void bindModel()
  {
    this.model.attachView(this);
    this.model.addStateChangeListener(this);
    if (this.viewChangeListener == null) {
      this.viewChangeListener = new TextAutoFitter(this);
    }
    Services.getPaintService().getTimer(this.model.getCurrentSlideId(), 10).addListener(this.viewChangeListener);
  }
  
  public void handleContent(ContentDocument doc) {}
  
  public DocumentRowHeader getCallback()
  {
    return this.callback;
  }
  
  public void setCallback(DocumentRowHeader callback)
  {
    this.callback = callback;
  }
  
  /**
   * Calls selectCell with -1, 0 or 1 for each of the title, main and body objects the slide has.
   * In this class selectCell is empty, so the calls take effect only where a subclass overrides
   * it.
   */
  public void updateSolidObjects()
  {
    PresentationSlide slide = this.model.getLastObject();
    ISolidObject title = slide.getTitleObject();
    ISolidObject main = slide.findMainObject();
    ISolidObject body = slide.getBodyObject();
    
    if (title != null) {
      selectCell(-1, -1);
    }
    if (main != null) {
      selectCell(0, -1);
    }
    if (body != null) {
      selectCell(1, -1);
    }
  }
  
  public void selectIndex(int index)
  {
    selectCell(index, -1);
  }
  
  public void selectCell(int pos, int dimension) {}
  
  @Override
  public boolean isActiveView()
  {
    if (this.model != null) {
      return this.model.showCurrentPage();
    }
    return false;
  }
  
  @Override
  public boolean allowsRulerSnap()
  {
    if (this.model != null) {
      return this.model.isChartEditing();
    }
    return false;
  }
  
  @Override
  public boolean allowsGuideDrag()
  {
    if (this.model != null) {
      return this.model.isChartPanelSelected();
    }
    return false;
  }
  
  /**
   * Like the neighbouring queries, this forwards to the model and falls back to a fixed value
   * without one; here the fallback zoom is 0.2.
   */
  @Override
  public float getZoomScale()
  {
    if (this.model != null) {
      return this.model.getAspectRatio();
    }
    return 0.2F;
  }
  
  @Override
  public boolean isPreviewMode3()
  {
    if (this.model != null) {
      return this.model.isPreviewEnabled();
    }
    return false;
  }
  
  @Override
  public SlideMode getGuides()
  {
    if (this.model != null) {
      return this.model.getSlideMode();
    }
    return null;
  }
  
  @Override
  public void paintBackLayer(Graphics2D g, double sx, double sy, Point2D origin)
  {
    if (this.model != null) {
      // Stores the model's selected index in ShapeUtil; paintPostLayer reads it back through
      // getSavedIndex.
      ShapeUtil.setSavedIndex(this.model.getSelectedIndex());
    }
    // Stays -1 when there are no slides. The slide attribute -231 chooses between the scaled path
    // and the mode-2 path below.
    int fillPaintMode = -1;
    PresentationSlide page = null;
    if (this.model.getSlideCount() > 0)
    {
      page = this.model.getLastObject();
      if (page != null) {
        fillPaintMode = ShapeUtil.findIndexAttr(page, -231);
      }
    }
    Rectangle bounds = null;
    // Outside mode 2, the graphics is translated to the origin and scaled by sx and sy, so the
    // slide is drawn in model units at 0,0 with the model's size. In mode 2 the layout bounds are
    // used unscaled; with origin (100,50) and bounds at (30,20) the translation is (70,30), so the
    // bounds' corner lands on the origin.
    if (fillPaintMode != 2)
    {
      if (origin != null) {
        g.translate(origin.getX(), 
          origin.getY());
      }
      g.scale(sx, sy);
      bounds = 
        new Rectangle(0, 0, this.model.getWidth(), this.model.getHeight());
    }
    else
    {
      bounds = this.layout.getBounds();
      g.translate((int)origin.getX() - bounds.x, 
        (int)origin.getY() - bounds.y);
    }
    AppContext2 context = this.model.getSystemContext();
    // useSlideBorder turns off the drop shadow and switches the border to slideBorderColor.
    boolean edit = context.useSlideBorder;
    if (bounds != null) {
      if (this.model.getSlideCount() > 0)
      {
        // drop shadow on the right and bottom edges
        if ((!context.isShowMode()) && (!edit))
        {
          // With bounds 0,0,720,540 the strips are x 720, y 5, 5 by 540 on the right and x 5, y
          // 540, 720 by 5 along the bottom, both outside the slide.
          g.setPaint(Color.black);
          g.fillRect(bounds.x + bounds.width, bounds.y + 5, 5, bounds.height);
          g.fillRect(bounds.x + 5, bounds.y + bounds.height, bounds.width, 5);
        }
        Paint background = Color.white;
        BufferedImage texture = null;
        if (page != null) {
          // The slide's own background is used only while the model's selected index is 0;
          // otherwise the fill stays white.
          if (getModel3().getSelectedIndex() == 0)
          {
            background = page.getBackgroundPaint(bounds);
            fillPaintMode = ShapeUtil.findIndexAttr(page, -231);
            int pageColor = CellAttributes3.getTileMode(
              page.getAttributes(), 268435479, page.getAttributeIndex());
            // A texture image is used only when the fill mode and the tile mode are both 3 and the
            // paint is a TextureHolder. The image is then stretched over the slide size instead of
            // filling with a paint.
            if ((fillPaintMode == 3) && (pageColor == 3) && ((background instanceof TextureHolder))) {
              texture = ((TextureHolder)background).getImage();
            }
            // Mode 3 without a texture, or with a bitmask-transparent texture, gets a white
            // rectangle one unit larger underneath, so uncovered pixels show white.
            if ((fillPaintMode == 3) && ((texture == null) || (texture.getTransparency() == 2)))
            {
              g.setPaint(Color.WHITE);
              g.fillRect(bounds.x - 1, 
                bounds.y - 1, bounds.width + 2, bounds.height + 2);
            }
            if (background == null) {
              background = Color.WHITE;
            }
          }
        }
        if (texture == null) {
          g.setPaint(background);
        }
        // The hints are saved so that bicubic interpolation applies only to this fill or image
        // draw and is restored right after.
        RenderingHints states = g.getRenderingHints();
        if (fillPaintMode == 3) {
          g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, 
            RenderingHints.VALUE_INTERPOLATION_BICUBIC);
        }
        if (texture == null) {
          g.fill(bounds);
        } else {
          g.drawImage(texture, 0, 0, bounds.width, 
            bounds.height, null);
        }
        g.setRenderingHints(states);
        g.setPaint(edit ? PaintGraphics.slideBorderColor : 
          Color.black);
        // The border sits one unit outside the slide on every side.
        g.drawRect(bounds.x - 1, bounds.y - 1, 
          bounds.width + 2, bounds.height + 2);
      }
      else
      {
        // No slides: a dashed-outline placeholder is drawn with antialiasing off, and a prompt
        // string is sized to the slide width.
        RenderingHints initHints = g.getRenderingHints();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, 
          RenderingHints.VALUE_ANTIALIAS_OFF);
        g.setPaint(RUIConstants.PG_NOSLIDE_BACK_COLOR);
        g.fillRect(bounds.x - 1, bounds.y - 1, 
          bounds.width + 2, bounds.height + 2);
        
        g.setPaint(RUIConstants.PG_NOSLIDE_BORDER_COLOR);
        g.setStroke(ShapeUtil.dashStrokeThin);
        g.draw(bounds);
        
        FontMetrics fm = SheetUtils.getFontMetrics(this.font);
        String text = "单击此处添加第一张幻灯片";
        // Divides the measured width as explained at the font field. For example, with
        // POINT_TO_PIXEL of 1 and a measured width of 12000 the text is 12 per point; adding 15 on
        // a non-zero OS gives 27, and a 720-wide slide then yields 26.67, which becomes a 26-point
        // font.
        double size = fm.stringWidth(text) / 1000.0D * DlgUtility.POINT_TO_PIXEL;
        
        size += (UIConstants.OS != 0 ? 15 : 0);
        size = bounds.getWidth() / size;
        
        g.setPaint(RUIConstants.PG_NOSLIDE_FONT_COLOR);
        TextRenderer.draw(g, text, 
          
          new Font(UIConstants.menuFontName, 0, (int)size), bounds);
        g.setRenderingHints(initHints);
      }
      // Undoes the transform in reverse order before paintLayoutObjects, which takes sx, sy and
      // origin itself and so expects device space.
      if (fillPaintMode != 2)
      {
        g.scale(1.0D / sx, 1.0D / sy);
        if (origin != null) {
          g.translate(-origin.getX(), 
            -origin.getY());
        }
      }
      else
      {
        g.translate(-((int)origin.getX() - bounds.x), 
          -((int)origin.getY() - this.layout.getBounds().y));
      }
      // Layout objects are skipped for hidden slides, and they are passed as editable unless the
      // slide is read-only.
      if ((page != null) && (!page.isHidden())) {
        paintLayoutObjects(g, page.getLayout(), page, sx, sy, origin, 
          !page.isReadOnly());
      }
    }
    // In show mode a grid overlay is painted whenever the slide's grid mode, set by
    // updateHighlight, is not -1. The painter is created once at the model's size.
    if ((this.model.getViewport().getApp().isShowMode()) && (page != null)) {
      int state = page.getGridMode();
      if (state != -1)
      {
        if (this.overlay == null) {
          this.overlay = new GridPainter(this.model.getWidth(), this.model.getHeight());
        }
        this.overlay.paint(g, sx, sy, origin, state);
      }
    }
  }
  
  /**
   * Returns the current sheet's height, or the layout's view height when there is no sheet.
   */
  public int getSlideCount()
  {
    SheetModel page = getCurrentSheet();
    if (page != null) {
      return page.getHeight();
    }
    return this.layout.getViewHeight();
  }
  
  /**
   * Gives the current page's vertical offset in a stack of equal pages: sheet height 540 at layer
   * 3 gives 1620. In snapshot mode it uses pageIndex instead, and without a sheet a negative
   * result is clamped to 0.
   */
  @Override
  public int getViewOffset()
  {
    SheetModel page = getCurrentSheet();
    if (page != null) {
      return page.getHeight() * this.model.getLayerCount();
    }
    if ((this.controller != null) && (this.controller.snapshotMode)) {
      return this.layout.getViewHeight() * this.pageIndex;
    }
    int offset = this.layout.getViewHeight() * this.model.getLayerCount();
    return offset < 0 ? 0 : offset;
  }
  
  @Override
  public Dimension getOverlaySize()
  {
    // In snapshot mode the height is the view height times the count in property 2. A missing or
    // non-numeric count throws from parseInt.
    if ((this.controller != null) && (this.controller.snapshotMode))
    {
      String count = this.controller.thumbnails.getSignature(2);
      this.size.setSize(this.pageWidth, this.layout.getViewHeight() * 
        Integer.parseInt(count));
      return this.size;
    }
    SheetModel page = getCurrentSheet();
    if (page != null)
    {
      // The overlay is one sheet wide and as tall as all slides stacked at the current sheet's
      // height.
      this.size.setSize(page.getWidth(), 
        page.getHeight() * this.model.getSlideCount());
      return this.size;
    }
    this.size.setSize(0, 0);
    return this.size;
  }
  
  private void refreshLayout(boolean updateBounds)
  {
    applyLayout(updateBounds, false);
  }
  
  /**
   * Rebuilds only when the layout zoom or the page size differs from what the sheet has cached, or
   * when force is set. The sheet's cache is updated here, so a repeat call with the same values
   * skips the rebuild but still schedules an editor update and repaints.
   */
  private void applyLayout(boolean updateBounds, boolean force)
  {
    if ((this.pageWidth <= 0) || (this.pageHeight <= 0)) {
      return;
    }
    SheetModel page = getCurrentSheet();
    if ((page != null) && 
      ((this.layout.getZoom() != page.getScale()) || 
      (this.pageWidth != page.getCachedWidth()) || 
      (this.pageHeight != page.getCachedHeight()) || 
      (force)))
    {
      // Marks the object cache stale so getCurrentObjects refetches the sheet's children.
      this.objectsDirty = true;
      this.size = computeDefaultDimension();
      if (updateBounds) {
        setBounds(0, 0, this.size.width, this.size.height);
      }
      page.updateSize(this.size.width, this.size.height, this.pageWidth, 
        this.pageHeight);
      page.setScale(this.layout.getZoom());
      // During a pending gesture zoom, a pan offset of 0 falls back to the negated scroll origin.
      // With scroll x 40 and view x 48, h becomes -40 and the location x becomes -(-40 + 48) = -8.
      if (isGestureZoomPending())
      {
        Point2D viewPoint = getViewLocation();
        Point dimension = getScrollOrigin();
        int h = getPanOffsetX();
        int v = getPanOffsetY();
        if (h == 0) {
          h = -dimension.x;
        }
        if (v == 0) {
          v = -dimension.y;
        }
        setLocation(-(h + (int)viewPoint.getX()), 
          -(v + (int)viewPoint.getY()));
      }
      else
      {
        Point2D _slide = getViewLocation();
        Point page_pos = getScrollOrigin();
        // Places the component at scroll origin minus view location; origin (40,30) and view
        // (48,38) give (-8,-8).
        setLocation((int)(page_pos.x - _slide.getX()), 
          (int)(page_pos.y - _slide.getY()));
      }
      revalidate();
      resetEditorBounds();
      // On OS 0 any OLE control edit is exited after the view moves.
      if (UIConstants.OS == 0) {
        this.mediator.exitOleCtrlEdit();
      }
    }
    scheduleEditorUpdate();
    repaint();
  }
  
  @Override
  public ISolidObject[] getCurrentObjects()
  {
    // The children array is cached until a size change or one of several model events sets
    // objectsDirty.
    if (this.objectsDirty)
    {
      SheetModel page = this.model.getLastObject();
      if (page != null) {
        this.currentObjects = page.getChildren();
      } else {
        this.currentObjects = null;
      }
      this.objectsDirty = false;
    }
    return this.currentObjects;
  }
  
  @Override
  public void setLayoutSize(int w, int h)
  {
    updateLayoutSize(w, h, false);
  }
  
  @Override
  public void updateLayoutSize(int width, int height, boolean relocate)
  {
    if (this.model == null) {
      return;
    }
    // The flag is ORed rather than assigned, so a pending change survives until resetOtherFrames
    // clears it.
    this.dirty |= (this.pageWidth != width) || (this.pageHeight != height);
    
    this.pageWidth = width;
    this.pageHeight = height;
    // Only a differing view size notifies the callback, resets auto-scroll, updates the layout and
    // forces applyLayout; relocate decides whether setBounds runs.
    if ((this.layout.getBounds() == null) || 
      (this.layout.getViewWidth() != width) || 
      (this.layout.getViewHeight() != height))
    {
      if (this.callback != null) {
        this.callback.setDimensions(width, height);
      }
      repaint();
      
      resetAutoScroll(true);
      this.layout.setViewSize(width, height);
      applyLayout(relocate, true);
    }
    refreshAnimatedObjects();
  }
  
  @Override
  public void setViewScale(double value)
  {
    // Zero or negative values are ignored.
    if (value > 0.0D)
    {
      double old = this.layout.getZoom();
      resetAutoScroll(true);
      this.layout.setZoom(value);
      // Changes below 0.009 are treated as none: the layout gets the old zoom back through
      // applyZoom and only repaints. Going from 1.0 to 1.005 reverts, while 1.0 to 1.25 relayouts
      // without resetting the bounds.
      if (Math.abs(old - value) >= 0.009D)
      {
        this.dirty |= value != old;
        refreshLayout(false);
      }
      else
      {
        this.layout.applyZoom(old);
        repaint();
      }
      refreshAnimatedObjects();
    }
  }
  
  @Override
  public void setAutoScroll(boolean autoScroll)
  {
    if (this.layout.isAutoFit() != autoScroll)
    {
      resetAutoScroll(true);
      double old = this.layout.getZoom();
      // The new zoom comes from the layout after it switches auto-fit. A change of 0.01 or more
      // relayouts and also resets the component bounds.
      this.layout.setAutoFit(autoScroll);
      double next = this.layout.getZoom();
      if (Math.abs(old - next) >= 0.01D)
      {
        this.dirty |= next != old;
        refreshLayout(true);
      }
      else
      {
        this.layout.applyZoom(old);
        repaint();
      }
    }
  }
  
  @Override
  public double getViewScale()
  {
    if ((this.controller != null) && (this.controller.snapshotMode)) {
      return this.fixedScale;
    }
    return this.layout.getZoom();
  }
  
  @Override
  public boolean updateBoundsIfNeeded()
  {
    // Returns true without doing anything in show mode, with a fixed location or when only
    // children are painted, and returns false while a drag is in progress.
    if ((this.controller.getApp().isShowMode()) || (this.controller.isLocationFixed()) || (this.controller.isChildPaintOnly())) {
      return true;
    }
    if ((super.isDraging()) || (super.isDndDragging())) {
      return false;
    }
    resetAutoScroll(true);
    this.size = computeDefaultDimension();
    SheetModel page = getCurrentSheet();
    // When the recomputed size differs from the sheet's, the sheet cache is updated and the
    // component is resized and moved. It repaints only when getViewLocation reports a position
    // different from lastLocation.
    if ((page != null) && 
      ((this.size.width != page.getWidth()) || (this.size.height != page.getHeight())))
    {
      setBounds(0, 0, this.size.width, this.size.height);
      page.updateSize(this.size.width, this.size.height, this.pageWidth, 
        this.pageHeight);
      page.setScale(this.layout.getZoom());
      
      Point2D _slide = getViewLocation();
      Point page_pos = getScrollOrigin();
      setLocation((int)(page_pos.x - _slide.getX()), 
        (int)(page_pos.y - _slide.getY()));
      
      scheduleEditorUpdate();
      revalidate();
      _slide = getViewLocation();
      if ((this.lastLocation == null) || (_slide == null) || 
        ((int)_slide.getX() != this.lastLocation.x) || 
        ((int)_slide.getY() != this.lastLocation.y)) {
        repaint();
      }
      return true;
    }
    Point2D _slide = getViewLocation();
    scheduleEditorUpdate();
    // Returns false only when the size is unchanged and the view has not moved since lastLocation
    // was recorded.
    if ((this.lastLocation != null) && 
      ((int)_slide.getX() == this.lastLocation.x) && 
      ((int)_slide.getY() == this.lastLocation.y)) {
      return false;
    }
    repaint();
    return true;
  }
  
  @Override
  public Dimension getPreferredSize()
  {
    if (this.layout != null)
    {
      SheetModel page = getCurrentSheet();
      if (page != null)
      {
        this.size.setSize(page.getWidth(), page.getHeight());
        return this.size;
      }
      this.size.setSize(0, 0);
      return this.size;
    }
    // Without a layout, a third of the model's default size is used; 960 by 720 gives 316 by 237
    // after truncation.
    Dimension pageSize = this.model.getDefaultSize();
    this.size.setSize((int)(pageSize.width * 0.33D), (int)(pageSize.height * 0.33D));
    return this.size;
  }
  
  @Override
  protected Point getScrollOrigin()
  {
    // Returns the shared tmpLocation, which the next call overwrites.
    if ((this.layout != null) && (this.layout.getBounds() != null))
    {
      this.tmpLocation.setLocation(this.layout.getBounds().x, 
        this.layout.getBounds().y);
      return this.tmpLocation;
    }
    this.tmpLocation.setLocation(super.getViewLocation());
    return this.tmpLocation;
  }
  
  public void setViewLocation(Point2D location)
  {
    this.viewOrigin = location;
  }
  
  @Override
  public Point2D getViewLocation()
  {
    // With a fixed location, this returns whatever setViewLocation stored, without any
    // recomputation.
    if ((this.controller != null) && (this.controller.isLocationFixed())) {
      return this.viewOrigin;
    }
    if ((this.layout != null) && (this.layout.getBounds() != null))
    {
      // Recomputed only when needsLocationUpdate is set: layout bounds corner plus the preferred
      // content size. The result is then clamped, with x below the margin set to 8 and y below the
      // margin set to the margin, which is 0 in show mode and 8 otherwise.
      if (this.needsLocationUpdate)
      {
        int oldX = (int)this.viewOrigin.getX();
        int oldY = (int)this.viewOrigin.getY();
        this.size = computePreferredContentSize();
        this.viewOrigin.setLocation(
          this.layout.getBounds().x + this.size.width, 
          this.layout.getBounds().y + this.size.height);
        
        int margin = 8;
        if (this.controller.getApp().isShowMode()) {
          margin = 0;
        }
        if ((int)this.viewOrigin.getX() < margin) {
          this.viewOrigin.setLocation(8.0D, this.viewOrigin.getY());
        }
        if ((int)this.viewOrigin.getY() < margin) {
          this.viewOrigin.setLocation(this.viewOrigin.getX(), margin);
        }
        this.needsLocationUpdate = false;
        if (this.lastLocation == null) {
          this.lastLocation = new Point();
        }
        // Keeps the origin from before this update so updateBoundsIfNeeded can tell whether the
        // view moved.
        this.lastLocation.setLocation(oldX, oldY);
      }
      return this.viewOrigin;
    }
    return super.getViewLocation();
  }
  
  public DocumentModel getModel3()
  {
    return this.model;
  }
  
  @Override
  public void dispose()
  {
    // Unregisters from the model before the field is cleared. Methods that read model fail after
    // dispose.
    this.model.detachView(this);
    this.model.removeStateChangeListener(this);
    this.model = null;
    this.font = null;
    this.callback = null;
    this.updateTask = null;
    if (this.viewChangeListener != null)
    {
      ((TextAutoFitter)this.viewChangeListener).release();
      this.viewChangeListener = null;
    }
    this.cachedImage = null;
    this.altImage = null;
    this.controller = null;
    super.dispose();
  }
  
  public void onEditModeChanged(boolean enabled) {}
  
  @Override
  ISolidObject[] getObjectsByView(int viewId)
  {
    return this.model.getSlide(viewId).getChildren();
  }
  
  @Override
  public double getBaseScale()
  {
    if (this.layout != null) {
      // Computes, rather than reads, the zoom for the current view size; without a layout it is
      // 1.0.
      return this.layout.computeZoom(false, this.layout.getViewWidth(), 
        this.layout.getViewHeight(), getWHScaleFlag());
    }
    return 1.0D;
  }
  
  @Override
  public void requestFocus()
  {
    // When selectSize is 1, selectEquation is not -1 and the app's editor component is active,
    // focus goes to that component instead of this view.
    if (this.controller.getApp().getSelectionState().selectSize == 1)
    {
      if (this.controller.getApp().getSelectionState().selectEquation != -1)
      {
        if (this.controller.getApp().getEditorComponent().isActive())
        {
          ((JComponent)this.controller.getApp().getEditorComponent()).requestFocus();
          return;
        }
      }
    }
    super.requestFocus();
  }
  
  @Override
  public boolean requestFocusInWindow()
  {
    return super.requestFocusInWindow();
  }
  
  public RulerComponent getEditorState()
  {
    return this.model.getViewport().getCurrentCanvas();
  }
  
  public RulerComponent getAltEditorState()
  {
    return this.controller.getNextCanvas();
  }
  
  public void scheduleEditorUpdate() {
    // Does nothing when neither the model viewport nor the controller has a canvas.
    if ((getEditorState() == null) && (getAltEditorState() == null)) {
      return;
    }
    // Updates only while the palette holder is open and the controller mode is neither 9 nor 5. If
    // EditorHelper cannot update the cursor overlay directly, the shared runnable is queued on the
    // event thread.
    if ((this.controller != null) && 
      (this.controller.getApp().getPaletteHolder().isOpen()) && 
      (this.controller.getCurrentMode() != 9) && 
      (this.controller.getCurrentMode() != 5)) {
      if (!EditorHelper.updateCursorOverlay(this, getModel3())) {
        SwingUtilities.invokeLater(getUpdateTask());
      }
    }
  }
  
  public app.slide.view.RepaintRunnable getUpdateTask()
  {
    if (this.updateTask == null) {
      this.updateTask = new app.slide.view.RepaintRunnable(this);
    }
    return this.updateTask;
  }
  
  @Override
  public void paintObjects(Graphics2D g, ISolidObject[] shapes, double scaleX, double scaleY, Point2D ot, ObjectMediatorHub object)
  {
    // Clears ShapeUtil's hidden flag before the base class paints the shapes.
    ShapeUtil.setHidden(false);
    super.paintObjects(g, shapes, scaleX, scaleY, ot, object);
  }
  
  @Override
  public void paintOverlayLayer(Graphics graphics, Point2D origin, Rectangle clip, double scaleX, double scaleY, ObjectMediatorHub dsi)
  {
    // Nothing is drawn without slides, and nothing outside show mode.
    if (this.model.getSlideCount() < 1) {
      return;
    }
    if (this.model.getViewport().getApp().isShowMode())
    {
      // Origin (10,20), a 960 by 540 model and scale 0.5 give (10,20,480,270). The rectangle is
      // reused across paints.
      if (this.bounds == null) {
        this.bounds = new Rectangle((int)origin.getX(), (int)origin.getY(), 
          (int)(this.model.getWidth() * scaleX), (int)(this.model.getHeight() * scaleY));
      } else {
        this.bounds.setBounds((int)origin.getX(), 
          (int)origin.getY(), (int)(this.model.getWidth() * scaleX), 
          (int)(this.model.getHeight() * scaleY));
      }
      if (this.iconMode == 1)
      {
        if (this.leftIcon != null)
        {
          int iw = this.leftIcon.getIconWidth();
          int ih = this.leftIcon.getIconHeight();
          // ImageIcon reports -1 for an image it has not loaded. leftIconBounds and
          // rightIconBounds must already have been set through getIconBounds.
          if ((iw != -1) && (ih != -1)) {
            this.leftIcon.paintIcon(this, graphics, this.leftIconBounds.x, 
              this.leftIconBounds.y);
          }
        }
      }
      else if ((this.iconMode == 2) && 
        (this.rightIcon != null))
      {
        int iw = this.rightIcon.getIconWidth();
        int ih = this.rightIcon.getIconHeight();
        if ((iw != -1) && (ih != -1)) {
          this.rightIcon.paintIcon(this, graphics, this.rightIconBounds.x, 
            this.rightIconBounds.y);
        }
      }
      // menu of eight icons laid out in two rows of four
      if (ViewUtils.isQuickMenuVisible())
      {
        Graphics2D g = (Graphics2D)graphics;
        // The menu color and icons are loaded on the first paint that shows the menu.
        if (this.bubbleColor == null)
        {
          this.bubbleColor = new Color(83, 79, 255, 222);
          this.bubbleIcons = new ImageIcon[8];
          for (int i = 0; i < 8; i++) {
            this.bubbleIcons[i] = ImageLoader.getIcon(85811 + i);
          }
        }
        int iw = this.bubbleIcons[0].getIconWidth();
        int ih = this.bubbleIcons[0].getIconHeight();
        // The panel is inset 20 percent on each side, with five horizontal gaps around four icons
        // and three vertical gaps around two rows. For 1000 by 600 and 64-pixel icons: dx 200, dy
        // 120, xno (600-256)/5 = 68.8, yno 77.33, column 1 at x 64+137 = 201, and the bottom row
        // at y 77*2+64 = 218.
        Rectangle r = getViewPortSize2();
        int dx = (int)(r.width * 0.2F);
        int dy = (int)(r.height * 0.2F);
        
        int cw = r.width - dx * 2;
        int ch = r.height - dy * 2;
        
        float xno = (cw - iw * 4.0F) / 5.0F;
        float yno = (ch - ih * 2.0F) / 3.0F;
        // If four icons do not fit in 60 percent of the width, the panel becomes the icons plus 30
        // across and 20 down. At width 300 with 64-pixel icons, dx becomes (300-256-30)/2 = 7 and
        // each gap 6.
        if (xno < 0.0F)
        {
          dx = (r.width - iw * 4 - 30) / 2;
          dy = (r.height - ih * 2 - 20) / 2;
          
          cw = r.width - dx * 2;
          ch = r.height - dy * 2;
          xno = (cw - iw * 4.0F) / 5.0F;
          yno = (ch - ih * 2.0F) / 3.0F;
        }
        g.setColor(this.bubbleColor);
        g.fillRoundRect(dx, dy, r.width - 2 * dx, r.height - 2 * dy, 20, 20);
        // Icon positions are relative to the panel corner; the matching translate at the end
        // restores the graphics.
        g.translate(dx, dy);
        for (int i = 0; i < 4; i++)
        {
          g.drawImage(this.bubbleIcons[i].getImage(), i * iw + 
            (int)(xno * (i + 1)), (int)yno, null);
          g.drawImage(this.bubbleIcons[(i + 4)].getImage(), i * iw + 
            (int)(xno * (i + 1)), (int)yno * 2 + ih, null);
        }
        // The red ring extends 5 beyond the icon on every side. For the bottom row the column is
        // the index minus 4, and xno times (index - 3) equals xno times (column + 1).
        if (this.selectedIndex != -1)
        {
          g.setColor(Color.red);
          if (this.highlightStroke == null) {
            this.highlightStroke = new BasicStroke(6.0F, 1, 1);
          }
          Stroke stroke = g.getStroke();
          g.setStroke(this.highlightStroke);
          if (this.selectedIndex < 4) {
            g.drawRoundRect(
              this.selectedIndex * iw + (int)(xno * (this.selectedIndex + 1) - 5.0F), (int)yno - 5, iw + 10, ih + 10, 10, 
              10);
          } else {
            g.drawRoundRect((this.selectedIndex - 4) * iw + (int)(xno * (this.selectedIndex - 3) - 5.0F), 
              (int)yno * 2 + ih - 5, iw + 10, ih + 10, 10, 10);
          }
          g.setStroke(stroke);
        }
        g.translate(-dx, -dy);
      }
    }
  }
  
  /**
   * Index 1 puts the left icon at the slide's right edge, centred vertically; index 2 puts the
   * right icon at the bottom edge, centred horizontally. Any other index, an icon that fails to
   * load or an unknown size returns null, and the returned rectangles are shared.
   */
  public Rectangle getIconBounds(int index)
  {
    if (index == 1)
    {
      if (this.leftIcon == null) {
        this.leftIcon = ImageLoader.getIcon(85775);
      }
      if (this.leftIcon != null)
      {
        int iw = this.leftIcon.getIconWidth();
        int ih = this.leftIcon.getIconHeight();
        int v = getLocation().y;
        if (this.leftIconBounds == null) {
          this.leftIconBounds = new Rectangle();
        }
        if ((iw != -1) && (ih != -1))
        {
          // v is the component's y location, so -v is how far it has scrolled. With v 0, screen
          // height 1080, slide height 540 and icon height 40, the icon sits 250 below the slide
          // top. With v -100, screen 500 and slide 900, it is centred on screen at 100 + 230 =
          // 330.
          if (-v + ViewUtils.getScreenSize().height > 
            this.bounds.height) {
            this.leftIconBounds.setBounds(this.bounds.x + 
              this.bounds.width - iw, this.bounds.y + 
              (this.bounds.height - ih - v) / 2, iw, ih);
          } else {
            this.leftIconBounds.setBounds(this.bounds.x + 
              this.bounds.width - iw, this.bounds.y - v + 
              (ViewUtils.getScreenSize().height - ih) / 2, iw, ih);
          }
          return this.leftIconBounds;
        }
      }
    }
    else if (index == 2)
    {
      if (this.rightIcon == null) {
        this.rightIcon = ImageLoader.getIcon(85776);
      }
      if (this.rightIcon != null)
      {
        if (this.rightIconBounds == null) {
          this.rightIconBounds = new Rectangle();
        }
        int iw = this.rightIcon.getIconWidth();
        int ih = this.rightIcon.getIconHeight();
        int v = getLocation().x;
        if ((iw != -1) && (ih != -1))
        {
          if (-v + ViewUtils.getScreenSize().width > 
            this.bounds.width) {
            this.rightIconBounds.setBounds(this.bounds.x + 
              (this.bounds.width - iw - v) / 2, this.bounds.y + 
              this.bounds.height - ih, iw, ih);
          } else {
            this.rightIconBounds.setBounds(this.bounds.x - v + 
              (ViewUtils.getScreenSize().width - iw) / 2, this.bounds.y + 
              this.bounds.height - ih, iw, ih);
          }
          return this.rightIconBounds;
        }
      }
    }
    return null;
  }
  
  @Override
  public void paintPostLayer(Graphics2D g, double sx, double sy, Point2D origin)
  {
    // The model's overlay painter runs first, then the comment highlight on top.
    if (this.model.getOverlayPainter() != null) {
      this.model.getOverlayPainter().paint(g, sx, sy, origin);
    }
    // An edited object of type 23 is repainted in its comment author's highlight color, taken from
    // child 3 of the text holder's owner. The previous color is restored afterwards.
    if ((isEditing()) && (this.editObject != null) && (this.editObject.getObjectType() == 23))
    {
      CommentSorter sorter = (CommentSorter)
        ((TextContent)
        this.editObject.getDataByPointer())
        .getTextHolder().getOwner().getChild(3);
      
      Color old = g.getColor();
      g.setColor(
        sorter.toHighlightColor(sorter.getAuthorColor(
        this.editObject.getWpCommentAuthor()), true));
      this.editObject.paint(g, 
        sx, sy, origin, false, false, 1, 
        ShapeUtil.getSavedIndex());
      
      g.setColor(old);
    }
  }
  
  @Override
  protected int getModeType()
  {
    return 4;
  }
  
  @Override
  public Point getScrollPosition()
  {
    // Snapshot mode always reports the top-left corner.
    if ((this.controller != null) && (this.controller.snapshotMode)) {
      return new Point(0, 0);
    }
    SheetModel page = getCurrentSheet();
    int index = this.model.getLayerCount();
    // getLocation returns a new Point, so negating it does not move the component. Location
    // (-20,-30) with sheet height 540 at layer 2 gives (20, 1110).
    Point location = getLocation();
    location.x = (-location.x);
    if (page != null) {
      location.y = (page.getHeight() * index - location.y);
    }
    return location;
  }
  
  public void refreshBounds()
  {
    // Sets the inherited editing flag, then repositions with the sheet's size if its cache
    // matches, or otherwise relayouts with setBounds.
    this.editing = true;
    SheetModel page = getCurrentSheet();
    if (page != null)
    {
      if ((this.layout.getZoom() == page.getScale()) && 
        (this.pageWidth == page.getCachedWidth()) && 
        (this.pageHeight == page.getCachedHeight()))
      {
        Point2D _slide = getViewLocation();
        Point page_pos = getScrollOrigin();
        setBounds(
          -(int)(_slide.getX() - page_pos.x), 
          -(int)(_slide.getY() - page_pos.y), page.getWidth(), 
          page.getHeight());
      }
      else
      {
        refreshLayout(true);
      }
      if (UIConstants.OS == 0) {
        updateSize();
      }
    }
  }
  
  public SheetModel getCurrentSheet()
  {
    if (this.model != null) {
      return this.model.getLastObject();
    }
    return null;
  }
  
  public void setDirtyFlag(boolean dirty)
  {
    this.dirty = dirty;
  }
  
  public boolean isDirtyFlag()
  {
    return this.dirty;
  }
  
  /**
   * Resizes every slide except the one at the layer-count index to its own computed dimension at
   * the current zoom, then clears dirty. The shared size field is overwritten with the last
   * slide's dimension.
   */
  public void resetOtherFrames()
  {
    int index = this.model.getLayerCount();
    int count = this.model.getSlideCount();
    for (int i = 0; i < count; i++) {
      if (i != index)
      {
        SheetModel myPage = 
          this.model.getSlide(i);
        
        this.size.setSize(computeDimensionFor(myPage));
        myPage.updateSize(this.size.width, this.size.height, 
          this.pageWidth, this.pageHeight);
        myPage.setScale(this.layout.getZoom());
      }
    }
    this.dirty = false;
  }
  
  @Override
  public void onModelEvent(SlideEvent event)
  {
    super.onModelEvent(event);
    
    int mode = this.model.getEventMode();
    if ((this.model.getViewport().getApp().isShowMode()) && 
      (isInkMark())) {
      // In show mode with an ink mark active, the mouse handler's ink time is reset to 0.
      getMouseHandler().inkTime = 0L;
    }
    // Only event modes 0 and 9 count as the current view, and only then do revalidation, scrolling
    // and cursor resets run.
    boolean isCurrent = (mode == 0) || (mode == 9);
    
    int eventCode = event.getCode();
    if (eventCode == 206)
    {
      refreshAfterEdit();
    }
    else if (eventCode == 103)
    {
      // Code 103 is ignored until a page size is known.
      if ((this.pageHeight <= 0) || (this.pageWidth <= 0)) {
        return;
      }
      this.objectsDirty = true;
      
      resetAutoScroll(true);
      if ((this.layout != null) && (isCurrent))
      {
        revalidate();
        if (this.callback != null) {
          this.callback.editRow(this.model.getLayerCount());
        }
        repaint();
      }
    }
    else if (eventCode == 104)
    {
      // Code 104 ends any edit, refreshes the scroll pane and scrolls the callback to the layer
      // index.
      stopEdit();
      this.objectsDirty = true;
      
      resetAutoScroll(true);
      if (isCurrent)
      {
        getCallback().getScrollPane().refreshScroll();
        revalidate();
        repaint();
        if (this.callback != null) {
          this.callback.setScrollPosition(this.model.getLayerCount());
        }
      }
    }
    else if ((eventCode == 105) || (eventCode == 106) || 
      (eventCode == 123))
    {
      this.objectsDirty = true;
      if (this.callback != null)
      {
        this.mediator.resetCursor();
        int index = this.model.getLayerCount();
        int rowIndex = this.callback.getSelectedRow();
        // While editing, the slide at the callback's selected row is resized at the current view
        // scale. Otherwise a drawing-service dispatch of 11 follows the deselect.
        if (isEditing())
        {
          this.mediator.deSelectAll(true);
          double scale = getViewScale();
          PresentationSlide sheet = this.model.getSlide(rowIndex);
          if (sheet != null)
          {
            this.size = computeDimensionFor(sheet);
            sheet.updateSize(this.size.width, this.size.height, 
              this.pageWidth, this.pageHeight);
            sheet.setScale(scale);
          }
        }
        else
        {
          // The selection is kept only for code 123 when a row is selected and it equals the layer
          // index. For example, code 123 with row 4 at layer 4 keeps it, but code 105 always
          // clears it.
          if ((eventCode != 123) || 
            ((rowIndex != -1) && (index != rowIndex))) {
            this.mediator.deSelectAll(true);
          }
          Services.getDrawingService().dispatch(11);
        }
        SheetModel page = getCurrentSheet();
        if (isCurrent)
        {
          // Children whose update was deferred are refreshed once and the pending flag is cleared.
          if ((page != null) && (page.isPendingUpdate()))
          {
            EditorHelper.refreshChildren(page, this);
            page.setPendingUpdate(false);
          }
          if (ChartSettings.isAllowed(this.mediator.getMainControl()))
          {
            HitTester.handleClick(this, null, 
              getViewScale(), 
              getViewScale() / getWHScale(), 
              getViewLocation());
            this.model.getViewport().getApp().getSelectionState().resetButton();
            setCursor(Cursor.getDefaultCursor());
          }
        }
        resetAutoScroll(true);
        if (isCurrent)
        {
          this.callback.setScrollPosition(index);
          getCallback().getScrollPane().refreshScroll();
          ShapeCursor cursor = getMouseHandler().getCurrentCursor();
          getMouseHandler().applyCursor(cursor.getCursorType());
          getMouseHandler().reset();
        }
      }
      // Code 123 skips the final selection-change event that 105 and 106 fire.
      if (eventCode != 123) {
        this.mediator.getModel().fireStateChangeEvent(
          SelectionEvent.obtainSingle(this, null));
      }
    }
    else if ((eventCode == 119) || (eventCode == 124) || 
      (eventCode == 126))
    {
      setChanged(true);
      resetAutoScroll(true);
      this.mediator.getModel().fireStateChangeEvent(SelectionEvent.obtainSingle(this, null));
    }
    else if (eventCode == 101)
    {
      setChanged(true);
      resetAutoScroll(true);
      this.mediator.getModel().fireStateChangeEvent(SelectionEvent.obtainSingle(this, null));
    }
    else if (eventCode == 110)
    {
      if (ChartSettings.isAllowed(this.mediator.getMainControl()))
      {
        HitTester.handleClick(this, null, 
          getViewScale(), 
          getViewScale() / getWHScale(), 
          getViewLocation());
        this.model.getViewport().getApp().getSelectionState().resetButton();
        setCursor(Cursor.getDefaultCursor());
      }
    }
    else if ((eventCode == 352) || (eventCode == 353) || (eventCode == 350) || (eventCode == 351))
    {
      // The sheet size is captured before updateBoundsIfNeeded, so code 350 can pass both the old
      // and new sizes to the callback.
      SheetModel page = getCurrentSheet();
      int width = page.getWidth();
      int height = page.getHeight();
      updateBoundsIfNeeded();
      if (event.getCode() == 350) {
        this.callback.refreshAfterScroll(width, height, 
          page.getWidth(), page.getHeight());
      }
      setChanged(true);
    }
    else if ((eventCode == 354) || (eventCode == 355) || 
      (eventCode == 356))
    {
      // Of 354 to 356, only 354 updates the bounds and repaints.
      if (eventCode == 354)
      {
        updateBoundsIfNeeded();
        repaint();
      }
    }
  }
  
  public int getViewX()
  {
    return this.layout.getLocation().x;
  }
  
  public int getViewY()
  {
    return this.layout.getLocation().y;
  }
  
  public int getFrameWidth()
  {
    return this.layout.getBounds().width;
  }
  
  public int getFrameHeight()
  {
    return this.layout.getBounds().height;
  }
  
  public double getViewScale2()
  {
    return getViewScale();
  }
  
  public double getZoomScale2()
  {
    // The same ratio is passed to HitTester as the second scale.
    return getViewScale() / getWHScale();
  }
  
  public Rectangle getBounds4()
  {
    return this.bounds;
  }
  
  public void setBounds3(Rectangle bounds)
  {
    this.bounds = bounds;
  }
  
  public int getIconMode()
  {
    return this.iconMode;
  }
  
  public void setIconMode(int iconMode)
  {
    this.iconMode = iconMode;
  }
  
  /**
   * Hit-tests p against the quick-menu grid. When record is set, the hit is stored as the slide's
   * grid mode and the menu is hidden; the method repaints in every case.
   */
  public void updateHighlight(boolean record, Point p)
  {
    PresentationSlide sheet = this.model.getLastObject();
    if (sheet == null) {
      return;
    }
    this.selectedIndex = -1;
    Rectangle r = getViewPortSize2();
    int dx = (int)(r.width * 0.2F);
    int dy = (int)(r.height * 0.2F);
    
    int cw = r.width - dx * 2;
    int ch = r.height - dy * 2;
    // Before the menu has been painted once, the icons are not loaded, so it only repaints.
    if (this.bubbleIcons == null)
    {
      repaint();
      return;
    }
    int iw = this.bubbleIcons[0].getIconWidth();
    int ih = this.bubbleIcons[0].getIconHeight();
    float xno = (cw - iw * 4) / 5;
    float yno = (ch - ih * 2) / 3;
    
    Rectangle rect = new Rectangle();
    // Each column's top cell is checked before its bottom cell, and the first hit wins.
    for (int index = 0; index < 4; index++)
    {
      rect.setBounds(dx + index * iw + 
        (int)(xno * (index + 1)), dy + 
        (int)yno, iw, ih);
      if (rect.contains(p))
      {
        this.selectedIndex = index;
        break;
      }
      rect.setBounds(dx + index * iw + 
        (int)(xno * (index + 1)), dy + 
        (int)yno * 2 + ih, iw, ih);
      if (rect.contains(p))
      {
        this.selectedIndex = (index + 4);
        break;
      }
    }
    if (record)
    {
      if ((this.selectedIndex != -1) && (sheet != null))
      {
        // the third icon is split into a 3x2 grid of sub-areas
        if (this.selectedIndex == 2)
        {
          rect.setBounds(dx + this.selectedIndex * iw + 
            (int)(xno * (this.selectedIndex + 1)), dy + 
            (int)yno, iw, ih);
          
          Rectangle sub = new Rectangle();
          int sw = rect.width / 3;
          int sh = rect.height / 2;
          int mode = -1;
          for (int i = 0; i < 3; i++)
          {
            sub.setBounds(rect.x + i * sw, rect.y, sw, 
              sh);
            if (sub.contains(p))
            {
              mode = (i + 1) * 2;
              break;
            }
            sub.setBounds(rect.x + i * sw, rect.y + sh, sw, 
              sh);
            if (sub.contains(p))
            {
              mode = 16 + 8 * i;
              break;
            }
          }
          this.selectedIndex = (mode * 1000);
          // When the stored mode changes, the overlay's grid paths are discarded; the painter is
          // created first if needed.
          if ((sheet != null) && (sheet.getGridMode() != this.selectedIndex))
          {
            if (this.overlay == null) {
              this.overlay = new GridPainter(this.model.getWidth(), 
                this.model.getHeight());
            }
            this.overlay.setGridPaths(null);
          }
        }
        // For icons other than the third, this stores the plain menu index 0 to 7 as the grid
        // mode. paintBackLayer treats any value other than -1 as a mode to paint.
        sheet.setGridMode(this.selectedIndex);
      }
      // The menu is hidden after a recorded pick, whether or not an icon was hit.
      ViewUtils.setQuickMenuVisible(false);
    }
    repaint();
  }
  
  public int getObjectIndex(PresentationSlide page)
  {
    // Integer.MAX_VALUE means unset. An inherited page falls back to its layout's index and then
    // to the master's; the result stays MAX_VALUE when no level sets one.
    int fillPaintMode = page.getOrderIndex();
    if (fillPaintMode == Integer.MAX_VALUE) {
      if (page.isInherited())
      {
        SlideLayout slideLayout = page.getLayout();
        if (slideLayout != null)
        {
          fillPaintMode = slideLayout.getOrderIndex();
          if ((fillPaintMode == Integer.MAX_VALUE) && (slideLayout.isInherited())) {
            fillPaintMode = slideLayout.getMaster().getOrderIndex();
          }
        }
      }
    }
    return fillPaintMode;
  }
  
  @Override
  public int getMarginX()
  {
    // Scroll origin 40 and view x 48 give -8, the same x that applyLayout gives the component.
    return -(int)(getViewLocation().getX() - getScrollOrigin().x);
  }
  
  @Override
  public int getMarginY()
  {
    return -(int)(getViewLocation().getY() - getScrollOrigin().y);
  }
  
  public void setPageSize(int maxWidth, int maxHeight)
  {
    this.pageWidth = maxWidth;
    this.pageHeight = maxHeight;
    
    this.layout.setViewSize(this.pageWidth, this.pageHeight);
    // In snapshot mode the zoom is set to fixedScale. No sheet is resized here; only the hook
    // revalidates and repaints.
    this.layout.setZoom(getViewScale());
    onPageSizeChanged(maxWidth, maxHeight);
  }
  
  public void onPageSizeChanged(int maxWidth, int maxHeight)
  {
    revalidate();
    repaint();
  }
  
  public void resizeEndFrames()
  {
    // The first and the last slides get the page size as both content size and cached size at the
    // current zoom. With a single slide, only the first is updated.
    SheetModel sheet = this.model.getSlide(0);
    if (sheet != null)
    {
      sheet.updateSize(this.pageWidth, this.pageHeight, 
        this.pageWidth, this.pageHeight);
      sheet.setScale(this.layout.getZoom());
    }
    int count = this.model.getSlideCount();
    if (count > 1)
    {
      SheetModel last = this.model.getSlide(count - 1);
      if (last != null)
      {
        last.updateSize(this.pageWidth, this.pageHeight, 
          this.pageWidth, this.pageHeight);
        last.setScale(this.layout.getZoom());
      }
    }
  }
  
  public void setPageIndex(int index)
  {
    // Chooses which snapshot image paint draws; any index above 0 shares altImage.
    this.pageIndex = index;
    repaint();
  }
  
  public int getPageIndex()
  {
    return this.pageIndex;
  }
  
  public void refreshAfterEdit()
  {
    // Rebuilds unconditionally, unlike applyLayout, and places the component with setBounds at
    // scroll origin minus view location, using the sheet's size.
    this.objectsDirty = true;
    SheetModel page = getCurrentSheet();
    if (page != null)
    {
      this.size = computeDefaultDimension();
      page.updateSize(this.size.width, this.size.height, this.pageWidth, 
        this.pageHeight);
      page.setScale(this.layout.getZoom());
      
      resetAutoScroll(true);
      Point2D _view = getViewLocation();
      
      Point p = getScrollOrigin();
      
      setBounds(
        -(int)(_view.getX() - p.x), 
        -(int)(_view.getY() - p.y), page.getWidth(), page.getHeight());
      

      revalidate();
      repaint();
    }
  }
  
  @Override
  public void paint(Graphics g)
  {
    if ((this.controller != null) && (this.controller.snapshotMode))
    {
      // Each image is prepared at most once; altImage only after a page above 0 is shown. If an
      // image is missing, nothing is drawn.
      if (this.cachedImage == null) {
        this.cachedImage = ((BufferedImage)this.controller.thumbnails.prepareDialog(true));
      }
      if (this.altImage == null)
      {
        if (this.pageIndex > 0) {
          this.altImage = 
            ((BufferedImage)this.controller.thumbnails.prepareDialog(false));
        }
      }
      BufferedImage cache = this.pageIndex == 0 ? this.cachedImage : this.altImage;
      if (cache != null)
      {
        Rectangle r = this.layout.getBounds();
        int w = r.width;
        int h = r.height;
        int x = r.x;
        int y = r.y;
        // The corner is clamped to at least 8, the same margin getViewLocation keeps, and the
        // border is drawn one unit outside.
        if (x < 8) {
          x = 8;
        }
        if (y < 8) {
          y = 8;
        }
        Graphics2D g2 = (Graphics2D)g;
        g2.drawImage(cache, x, 
          y, w, h, null);
        g2.setPaint(this.controller
          .getApp().useSlideBorder ? 
          PaintGraphics.slideBorderColor : Color.black);
        g2.drawRect(x - 1, y - 1, w + 2, h + 2);
      }
    }
    else
    {
      // Child-paint-only mode paints just the children and skips the afterPaint call.
      if ((this.controller != null) && (this.controller.isChildPaintOnly()))
      {
        paintChildren(g);
        return;
      }
      super.paint(g);
      if (this.controller != null) {
        this.controller.afterPaint(this.model);
      }
    }
  }
}
