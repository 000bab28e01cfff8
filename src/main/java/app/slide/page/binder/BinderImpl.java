/*
 * Paints a bound page model (a slide, layout, shape collection or chart selector) into a
 * Graphics2D area. Each public paint entry point stores origin, size and scale in fields, clips
 * the canvas, then calls paintBackground or paintBackgroundFlat, followed by paintObjects or
 * paintPrintObjects, which hand each shape to paintObject. The background step fills the page
 * paint, then draws inherited group shapes through paintGroups, placeholder text through
 * paintPlaceholders or paintLabels, and chart marks through paintMarks. The model is either held
 * directly or looked up in document data through indices kept in the inherited attributes array,
 * as chosen by viewMode. The scale fields, origin and solidObjects are shared state that every
 * paint call overwrites, so the helpers only see correct values after an entry point has set them.
 */
package app.slide.page.binder;

import game.commonkit.CellAttributes3;
import game.commonkit.DlgUtility;
import game.commonkit.ObjectRenderUtil;
import emo.commonkit.font.CompositeFontMetrics;
import emo.commonkit.font.FontCache;
import emo.commonkit.image.ImageShapes;
import emo.dialog.texture.GradientFillPaint;
import emo.dialog.texture.MultiStopGradientPaint;
import emo.doors.Disposable;
import emo.doors.DoorData;
import emo.doors.DoorObject;
import emo.doors.DoorsObject;
import emo.doors.DoorsUtil;
import emo.ebeans.EBeanUtilities;
import emo.ebeans.RUIConstants;
import emo.ebeans.UIConstants;
import emo.file.print.PrintController;
import emo.file.print.LineChain;
import emo.file.print.PrintSettings;
import emo.interfaces.graphics.IBaseShape;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.graphics.SolidContentInterface;
import emo.interfaces.spreadsheet.SheetViewport;
import emo.system.CallbackHandler;

import app.attrs.service.ServiceRegistry;
import app.attrs.AttributeSet2;
import app.chart.style.ColorPalette;
import app.shape.draw.ShapeUtil;
import app.doors.model.AppOptions;
import app.doors.model.PasteCompleteListener;
import ruler.CoordinateSystem;
import app.shape.edit.ShapeUtils;
import app.sheet.edit5.AttrApplier;
import app.sheet.edit5.EditorHelper;
import app.imagecache.ChartSheet;
import app.imagecache.DocumentModel;
import app.imagecache.SlideUtils;
import app.slide.layout.ChartSelector;
import app.slide.layout.PageTemplate;
import app.slide.layout.PresentationSlide;
import app.slide.layout.ShapeCollection;
import app.slide.layout.SheetModel;
import app.slide.layout.ShapeGroup;
import app.slide.layout.SlideLayout;
import app.slide.view.PageFitter;
import app.slide.view.SlideEditorPanel;
import app.slide.view.SlideView2;
import app.editor.input.TextContent;
import app.dialog.numbering.FontProvider;
import app.text.layout3.TextFrame;
import app.style2.AttrStyleManager;
import app.view.layout.ContentEditor;
import app.view.layout.DrawObject;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.TexturePaint;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.util.Vector;

import javax.swing.JComponent;

/**
 * Content that paints a bound slide, layout or chart page, with its
 * background and shapes, into a host area.
 */
public final class BinderImpl extends DoorObject implements SolidContentInterface, Disposable, ContentEditor {

    /**
     * How the bound model is resolved: 1 by a document entry, 0 by stored
     * indices, -1 as the directly given model.
     */
    private int viewMode = -1;
    /**
     * Render mode stored by paintCell. paintBackground treats the value 1 like an object count of
     * 0, which forces the page fill when not printing.
     */
    private transient int drawMode;
    /**
     * Shapes of the bound model that are painted by this binder.
     */
    protected transient ISolidObject[] solidObjects;
    /**
     * Created lazily by getRenderCache. setContentSize resizes it, and dispose detaches it with
     * setSlideshow(null) before dropping it.
     */
    private transient PageFitter renderCache;
    /**
     * Device-space origin shared by every paint pass. Each entry point overwrites it before
     * painting, and the helpers receive it as a parameter. dispose sets it to null, so painting
     * requires that dispose has not run.
     */
    private transient Point2D origin = new Point2D.Float(0.0F, 0.0F);
    transient boolean visible = true;
    /**
     * Cached rectangle returned by getContentBounds. paint and paintSelected inset the returned
     * instance in place, and each getContentBounds call resets it from the fields.
     */
    private transient Rectangle bounds;
    /**
     * Empty rectangle created lazily by getClipBounds. Nothing in this class resizes it.
     */
    private transient Rectangle cachedRect;
    /**
     * The bound model that is painted.
     */
    private transient DrawObject model;
    /**
     * Document data the bound model is looked up in.
     */
    private transient DoorData document;
    /**
     * Horizontal scale factor applied when rendering.
     */
    private transient float scaleX;
    /**
     * Vertical scale factor applied when rendering.
     */
    private transient float scaleY;
    /**
     * Left origin coordinate for rendering in device pixels.
     */
    private transient int originX;
    /**
     * Top origin coordinate for rendering in device pixels.
     */
    private transient int originY;
    /**
     * Target content width in pixels.
     */
    private transient int contentWidth;
    /**
     * Target content height in pixels.
     */
    private transient int contentHeight;
    /**
     * Set through setPreview. When true, paint insets the area by one unit per side,
     * getSolidObjects reads the model's children as a SlideLayout, and paintObject paints every
     * object with the preview arguments.
     */
    private transient boolean preview;
    /**
     * Owning shape, set through setSolidObject. paint clips to its outline when its parent is
     * resizable or grouped. paintObjects uses its parent's child count to decide whether to skip
     * nested type-11 objects.
     */
    transient ISolidObject solidObject;
    /**
     * Set to true by paintArea, and nothing in this class resets it. While set, paintObject passes
     * false for the text argument and draws selection frames for qualifying types, and paintGroups
     * paints children directly instead of substituting labels.
     */
    private transient boolean printing;
    /**
     * Set through setFullView. When true, paintCell passes 0 as the paint flag instead of the
     * view's object count, which makes paintBackground fill the page paint.
     */
    private transient boolean fullView;

    /**
     * Leaves viewMode at -1 and model null. A model must be supplied through setContentObject or
     * setContentTarget before painting.
     */
    public BinderImpl() {}

    /**
     * Binds the model directly, with viewMode -1, so getContentObject returns it as is.
     */
    public BinderImpl(DrawObject slideModel) {
        this(slideModel, -1);
    }

    /**
     * Stores the model and mode, and takes the document from the model's object ref when one
     * exists. For mode 0 it stores the object code under the key getContentMode reads, and the
     * ref's size under the key getContentFlags reads. For example, with a ref of size 5,
     * getContentObject later finds ownerRefIndex 5, which equals document.size(), and reads entry
     * 104 from the document itself. That branch requires a non-null object ref.
     */
    public BinderImpl(DrawObject slideModel, int mode) {
        model = slideModel;
        viewMode = mode;
        if (slideModel.getObjectRef() != null) {
            document = slideModel.getObjectRef();
        }
        if (mode == 0) {
            setContentFlags(slideModel.getObjectCode());
            setContentLevel(slideModel.getObjectRef().size());
        }
    }

    /**
     * Paints the bound content into the given device area.
     */
    @Override
    public void paintCell(Graphics canvas, int x, int y, int width, int height, float scaleSize, int paintFlag, float zoomX, float zoomY, boolean logicalColumns, int renderMode) {
        // Marks the model's ref and its copy as selected for the duration of the paint. The
        // finally block clears both flags even if painting throws.
        DoorData oldRef = null;
        if (model != null) {
            oldRef = model.getObjectRef();
            oldRef.setSelected(true);
            oldRef.copy().setSelected(true);
        }
        try {
            // Unlike paint, the device rectangle is used as given, and the zoom factors become the
            // scales directly. There is no division by the page's pixel size.
            solidObjects = getSolidObjects();
            originX = x;
            originY = y;
            contentWidth = width;
            contentHeight = height;
            scaleX = zoomX;
            scaleY = zoomY;
            origin.setLocation(originX, originY);
            drawMode = renderMode;
            Graphics2D g2 = (Graphics2D) canvas;
            Shape oldClip = g2.getClip();
            // clipRect intersects with the caller's clip. The caller's clip is put back after the
            // shapes are painted.
            g2.clipRect(originX, originY, contentWidth, contentHeight);
            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            // showMode is passed on as the paint flag. A full view forces 0, otherwise the view's
            // object count decides how the background is filled.
            int showMode = fullView ? 0 : model.getView().getObjectCount();
            Rectangle bounds = getContentBounds();
            paintBackground(g2, scaleX, scaleY, origin, bounds, showMode, false);
            // Shapes are skipped when there are none or when the horizontal zoom is zero or
            // negative. The background is still painted.
            if (solidObjects != null && zoomX > 0.0F) {
                paintObjects(g2, solidObjects, scaleX, scaleY, origin, showMode, paintFlag, false, true);
            }
            g2.setClip(oldClip);
        } finally {
            if (oldRef != null) {
                oldRef.setSelected(false);
                oldRef.copy().setSelected(false);
            }
        }
    }

    /**
     * Paints the bound content scaled into the given area, clipped to the
     * outline of the owning shape when that shape needs it.
     */
    @Override
    public void paint(Graphics canvas, float x, float y, float width, float height, float angle, int paintFlag, float zoomX, float zoomY, boolean logicalColumns, int flags, boolean printing) {
        // Preview insets the area by one unit per side. For example, 100x80 at (10,10) becomes
        // 98x78 at (11,11).
        if (preview) {
            x += 1.0F;
            y += 1.0F;
            width -= 2.0F;
            height -= 2.0F;
        }
        // Flag values of 4 and above lose 4, so 6 becomes 2. Values of 8 or more still stay at 4
        // or above after the single subtraction.
        if (flags >= 4) {
            flags -= 4;
        }
        solidObjects = getSolidObjects();
        // Page coordinates are multiplied by the zoom and truncated. For example, x 10.6 at zoom 2
        // gives originX 21.
        originX = (int) (x * zoomX);
        originY = (int) (y * zoomY);
        contentWidth = (int) (width * zoomX);
        contentHeight = (int) (height * zoomY);
        // A size that truncates to 0 is forced to 1, or to -1 for negative input, so the scale
        // below never becomes zero. For example, width 0.3 at zoom 1 gives 0, then 1.
        if (contentWidth == 0) {
            contentWidth = width >= 0.0F ? 1 : -1;
        }
        if (contentHeight == 0) {
            contentHeight = height >= 0.0F ? 1 : -1;
        }
        // The scale maps page pixels onto device pixels. For example, contentWidth 480 over a page
        // width of 960 gives 0.5. A ShapeCollection divides by the view's getSheetIndex instead
        // and reuses the horizontal scale for both axes.
        if (!(model instanceof ShapeCollection)) {
            scaleX = (float) contentWidth / getPixelWidth();
            scaleY = (float) contentHeight / getPixelHeight();
        } else {
            scaleX = (float) contentWidth / model.getView().getSheetIndex();
            scaleY = scaleX;
        }
        Graphics2D g2 = (Graphics2D) canvas;
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        Shape oldClip = g2.getClip();
        // When the owning shape's parent is resizable or grouped, the clip follows the shape's
        // outline instead of the plain device rectangle.
        if (solidObject != null && solidObject.getParent() != null && (solidObject.getParent().isResizable() || solidObject.getParent().isGrouped())) {
            IBaseShape outline = solidObject.getShapeByPointer();
            Rectangle2D outlineBounds = outline.getTextSize();
            // For a rotated shape that is not an image shape, the outline bounds are moved so that
            // their centre matches the shape's final centre point, keeping the rotated clip over
            // the drawn shape.
            if (angle != 0.0F) {
                Point2D center = solidObject.getFinalCenterPoint(1.0, 1.0, null);
                if (!ImageShapes.isImageShape(outline)) {
                    outlineBounds.setFrame(outlineBounds.getX() + center.getX() - outlineBounds.getCenterX(), outlineBounds.getY() + center.getY() - outlineBounds.getCenterY(), outlineBounds.getWidth(), outlineBounds.getHeight());
                }
            }
            // The origin is temporarily shifted by the outline's scaled top-left corner so the
            // outline path lands on the device area. It is reset to the device corner after the
            // clip is built.
            origin.setLocation(originX - outlineBounds.getX() * zoomX, originY - outlineBounds.getY() * zoomY);
            Shape outlineShape = ObjectRenderUtil.transformShape(outline.getShape(), zoomX, zoomY, origin);
            Shape transformed = ShapeUtils.rotateShape(outlineShape, angle, null);
            // On screen with a mediator, the clip is first reset to the viewport and then
            // intersected with the outline. Otherwise the outline replaces the caller's clip
            // outright. Either way the old clip is restored after painting.
            if (model.getView().getMediator() != null && !ShapeUtil.inPictureExport && !printing) {
                g2.setClip(model.getView().getMediator().getViewPortSize());
                g2.clip(transformed);
            } else {
                g2.setClip(transformed);
            }
        } else {
            g2.clipRect(originX, originY, contentWidth, contentHeight);
        }
        origin.setLocation(originX, originY);
        Rectangle bounds = getContentBounds();
        // On-screen, non-export painting insets the bounds by 2 at the top-left but only shortens
        // the size by 2, so the right and bottom edges stay put. For example, (0,0,100,80) becomes
        // (2,2,98,78).
        if (!preview && !ShapeUtil.inPictureExport) {
            bounds.x += 2;
            bounds.y += 2;
            bounds.width -= 2;
            bounds.height -= 2;
        }
        // Picture export uses one uniform scale, the smaller of the two. For example, 0.5 and 0.75
        // both become 0.5, which keeps the page's aspect ratio.
        if (ShapeUtil.inPictureExport && !printing) {
            if (scaleX < scaleY) {
                scaleY = scaleX;
            } else {
                scaleX = scaleY;
            }
        }
        paintBackground(g2, scaleX, scaleY, origin, bounds, flags, printing);
        if (solidObjects != null && zoomX > 0.0F) {
            paintObjects(g2, solidObjects, scaleX, scaleY, origin, flags, paintFlag, printing, true);
        }
        g2.setClip(oldClip);
        // After painting, if the option is set and the current paste listener target has the same
        // hash code as the model, the listener is marked dirty.
        if (AppOptions.isOptionSet() && PasteCompleteListener.current != null && model != null && model.hashCode() == PasteCompleteListener.current.hashCode()) {
            PasteCompleteListener.markDirty(true);
        }
    }

    /**
     * Paints the binder content inside a bordered, framed viewport. This
     * method draws the slide background, contained shapes, an outer themed
     * border, sample text and a row of theme colour bars.
     */
    public void paintFramed(Graphics canvas, float x, float y, float width, float height, float angle, int paintFlag, float zoomX, float zoomY, boolean unused, int flags, boolean printing) {
        if (flags >= 4) {
            flags -= 4;
        }
        solidObjects = getSolidObjects();
        originX = (int) (x * zoomX);
        originY = (int) (y * zoomY);
        contentWidth = (int) (width * zoomX);
        contentHeight = (int) (height * zoomY);
        // Uses the same scale rule as paint, but without the zero-size guard.
        if (!(model instanceof ShapeCollection)) {
            scaleX = (float) contentWidth / getPixelWidth();
            scaleY = (float) contentHeight / getPixelHeight();
        } else {
            scaleX = (float) contentWidth / model.getView().getSheetIndex();
            scaleY = scaleX;
        }
        origin.setLocation(originX, originY);
        Graphics2D g2 = (Graphics2D) canvas;
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        Shape oldClip = g2.getClip();
        Color oldColor = g2.getColor();
        // Fills the whole area with the border colour: the theme default, or light gray when the
        // look-and-feel flag disables it. The white page is then painted on top of this fill.
        g2.clipRect(originX, originY, contentWidth, contentHeight);
        if (!UIConstants.disableEIOLAF) {
            g2.setColor(RUIConstants.PG_THEME_DEFAULT_BORDER_COLOR);
        } else {
            g2.setColor(Color.lightGray);
        }
        Rectangle frame = new Rectangle(originX, originY, contentWidth, contentHeight);
        g2.fill(frame);
        frame.x++;
        frame.y++;
        // The page frame moves 1 pixel right and down and shrinks by 4 for flag 0, otherwise by 2.
        // For example, (0,0,200,150) with flag 0 becomes (1,1,196,146), leaving a 1-pixel border
        // at top and left and 3 pixels at right and bottom.
        frame.width -= flags == 0 ? 4 : 2;
        frame.height -= flags == 0 ? 4 : 2;
        g2.clip(frame);
        g2.setColor(Color.white);
        g2.fill(frame);
        // Scales are recomputed from the inner frame so the whole page fits inside the border. For
        // example, 196 over a page width of 960 is about 0.204.
        scaleX = (float) frame.width / getPixelWidth();
        scaleY = (float) frame.height / getPixelHeight();
        // The pre-increments move the originX and originY fields along with the origin point, so
        // later steps start from the shifted corner.
        origin.setLocation(++originX, ++originY);
        paintBackgroundFlat(g2, scaleX, scaleY, origin, frame, 0, false);
        // Shapes get a further 1-pixel inset on every side and a matching origin shift. These only
        // take effect when there are shapes to paint.
        frame.x++;
        frame.y++;
        frame.width -= 2;
        frame.height -= 2;
        if (solidObjects != null && zoomX > 0.0F) {
            origin.setLocation(++originX, ++originY);
            g2.clip(frame);
            // paintPrintObjects filters out objects with a layout position and objects with
            // non-number placeholder fields. It also passes printingOnly true, so no selection
            // frames are drawn.
            paintPrintObjects(g2, solidObjects, scaleX, scaleY, origin, 0, paintFlag, printing, true);
        }
        // The sample text and colour bars take their colours from the bound page's palette and
        // colour map. paintPageNumber casts the model to SlideLayout, so this method needs a
        // layout-type model.
        DrawObject slide = getContentObject();
        ColorPalette palette = slide.getPalette();
        int[] attrs = slide.getColorMap();
        paintPageNumber(g2, frame, palette, attrs);
        paintColorBars(g2, frame, palette, attrs);
        g2.setClip(oldClip);
        if (AppOptions.isOptionSet() && PasteCompleteListener.current != null && slide != null && slide.hashCode() == PasteCompleteListener.current.hashCode()) {
            PasteCompleteListener.markDirty(true);
        }
        g2.setColor(oldColor);
    }

    /**
     * Paints the binder content into the given device area with the given
     * zoom factors.
     */
    public void paintArea(Graphics2D g2, int areaX, int areaY, int areaWidth, int areaHeight, int flags, double zoomX, double zoomY, int paintFlag, boolean printing) {
        // Sets the printing field for good. Every later paint on this binder then passes false for
        // the text argument and draws selection frames, whatever the printing parameter says.
        this.printing = true;
        solidObjects = getSolidObjects();
        Shape oldClip = g2.getClip();
        Rectangle clipRect = new Rectangle(areaX, areaY, areaWidth, areaHeight);
        g2.clip(clipRect);
        origin.setLocation(areaX, areaY);
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        // The zoom factors are used directly as scales, and paintFlag drives both the background
        // fill and the per-object painting.
        paintBackground(g2, zoomX, zoomY, origin, clipRect, paintFlag, printing);
        if (solidObjects != null && zoomX > 0.0) {
            paintObjects(g2, solidObjects, zoomX, zoomY, origin, paintFlag, flags, printing, true);
        }
        g2.setClip(oldClip);
    }

    /**
     * Paints the visible objects, skipping nested objects of type 11 when
     * both they and the owning shape sit in a parent with child count 4.
     */
    private void paintObjects(Graphics2D g2, ISolidObject[] objects, double zoomX, double zoomY, Point2D origin, int paintFlag, int flags, boolean printing, boolean layeredView) {
        // An empty or null array paints nothing.
        if (objects == null || objects.length == 0) {
            return;
        }
        for (int i = 0; i < objects.length; ++i) {
            // Skips null and hidden objects. When viewMode is negative, it also skips type-11
            // objects whose parent has child count 4, provided the owning shape's parent also has
            // child count 4.
            if (objects[i] == null || objects[i].getHide() != 0 || viewMode < 0 && objects[i].getObjectType() == 11 && objects[i].getParent() != null && objects[i].getParent().getChildCount() == 4 && solidObject != null && solidObject.getParent() != null && solidObject.getParent().getChildCount() == 4) continue;
            this.paintObject(g2, objects[i], zoomX, zoomY, origin, paintFlag, printing, false, layeredView);
        }
    }

    /**
     * Paints objects for the framed preview. Besides null and hidden objects, it skips any object
     * whose layout position is not -1 and any placeholder type that ShapeUtil.isNonNumberField
     * accepts. Each remaining object is painted with printingOnly true, so paintObject draws no
     * selection frame unless the printing field is set.
     */
    private void paintPrintObjects(Graphics2D g2, ISolidObject[] objects, double zoomX, double zoomY, Point2D origin, int paintFlag, int flags, boolean printing, boolean layeredView) {
        if (objects == null || objects.length == 0) {
            return;
        }
        for (int i = 0; i < objects.length; ++i) {
            if (objects[i] == null || objects[i].getHide() != 0 || objects[i].getLayoutPosition() != -1 || ShapeUtil.isNonNumberField(objects[i].getPlaceHolderType())) continue;
            this.paintObject(g2, objects[i], zoomX, zoomY, origin, paintFlag, printing, true, layeredView);
        }
    }

    /**
     * Chooses how one object is painted: a sheet viewport while printing, any other object while
     * printing, preview, a coordinate system, or the default. Afterwards it resets the hidden flag
     * and, for text content, writes the saved object count into the text frame's render mode.
     */
    private void paintObject(Graphics2D g2, ISolidObject object, double zoomX, double zoomY, Point2D origin, int paintFlag, boolean printing, boolean printingOnly, boolean layeredView) {
        boolean inExport = ShapeUtil.inPictureExport;
        if (object == null || model == null || model.getView() == null) {
            return;
        }
        // Reads the view's object count before painting. For text content this value is written
        // into the text frame's render mode at the end.
        int oldMode = model.getView().getObjectCount();
        TextFrame textFrame = null;
        SolidContentInterface content = object.getDataByPointer();
        boolean isTextEdit = content instanceof TextContent;
        if (isTextEdit) {
            textFrame = ((TextContent) content).getLayoutRef();
        }
        // Chart content receives the current origin before it is painted, so its drawing lines up
        // with the device area.
        if (content instanceof ChartSheet) {
            ((ChartSheet) content).setOrigin(origin);
        }
        // On screen, the hidden flag is set for the paint. It is cleared unconditionally after
        // every path below.
        if (!printing && !inExport) {
            ShapeUtil.setHidden(true);
        }
        // Printing a sheet viewport needs the view's system handle, which is cast to
        // SlideEditorPanel. Print settings come from the view, or else from a new PrintController.
        // Only objects with print mode 1 are painted, and with one page per sheet the paint flag
        // is forced to 0. Without a handler, nothing is painted.
        if (content instanceof SheetViewport && printing) {
            CallbackHandler handler = model.getView().getSystemHandle();
            if (handler != null) {
                PrintController pc = new PrintController(((SlideEditorPanel) handler).getApp(), 2);
                PrintSettings settings = model.getView().getPrintSettings();
                if (settings == null) {
                    settings = pc.getSettingsFromDoor(model.getView());
                }
                if (settings.getPagesPerSheet() == 1 && object.getPrintMode() == 1) {
                    object.paint(g2, zoomX, zoomY, origin, false, true, -1, 0, printing, false, false, layeredView);
                } else if (object.getPrintMode() == 1) {
                    object.paint(g2, zoomX, zoomY, origin, false, true, -1, paintFlag, printing, false, false, layeredView);
                }
            }
        } else if (printing) {
            // Other printed objects are painted only when their print mode is 1. A
            // CoordinateSystem uses the shorter paint overload without the layered-view argument.
            if (object.getPrintMode() == 1) {
                if (object instanceof CoordinateSystem) {
                    object.paint(g2, zoomX, zoomY, origin, false, false, -1, paintFlag, printing, false, false);
                } else {
                    object.paint(g2, zoomX, zoomY, origin, false, true, -1, paintFlag, printing, false, false, layeredView);
                }
            }
        } else {
            // In preview every object is painted, with mode argument 1 and the final flag true.
            if (preview) {
                if (ShapeUtil.isValidPlaceHolder(object.getPlaceHolderType()) || preview) {
                    object.paint(g2, zoomX, zoomY, origin, false, true, 1, paintFlag, printing, false, true, layeredView);
                }
            } else if (object instanceof CoordinateSystem) {
                object.paint(g2, zoomX, zoomY, origin, false, false, -1, paintFlag, printing, false, false);
            } else {
                // Text is requested when not exporting, or when the content is text, and only
                // while the printing field is false.
                object.paint(g2, zoomX, zoomY, origin, false, (!inExport || isTextEdit) && !this.printing, -1, paintFlag, printing, false, false, layeredView);
            }
            // Selection frames for types 7 and 36, and for empty text types, are drawn on screen
            // when the model is editable and printingOnly is false, or whenever the printing field
            // is set.
            if (!inExport && !printingOnly && model.isEditable() || this.printing) {
                int type = object.getObjectType();
                if (type == 7 || type == 36 || !object.hasContent() && ShapeUtil.isTextType(type)) {
                    EditorHelper.paintSelectionFrame(object, g2, zoomX, zoomY, origin, true);
                }
            }
        }
        ShapeUtil.setHidden(false);
        if (textFrame != null && isTextEdit) {
            textFrame.setRenderMode(oldMode);
        }
    }

    /**
     * Ignores the style, since this content keeps no style state.
     */
    @Override
    public void setContentStyle(int n) {

    }

    /**
     * Paints only the background of the bound content, inset inside the
     * given area.
     */
    public void paintSelected(Graphics canvas, float x, float y, float width, float height, float angle, int paintFlag, float zoomX, float zoomY, boolean unused, int flags, boolean printing) {
        // Shares its setup with paint but never clips to a shape outline and never paints shapes.
        // Only the background and the inherited layers drawn by paintBackground appear.
        if (flags >= 4) {
            flags -= 4;
        }
        solidObjects = getSolidObjects();
        originX = (int) (x * zoomX);
        originY = (int) (y * zoomY);
        contentWidth = (int) (width * zoomX);
        contentHeight = (int) (height * zoomY);
        if (!(model instanceof ShapeCollection)) {
            scaleX = (float) contentWidth / getPixelWidth();
            scaleY = (float) contentHeight / getPixelHeight();
        } else {
            scaleX = (float) contentWidth / model.getView().getSheetIndex();
            scaleY = scaleX;
        }
        origin.setLocation(originX, originY);
        Graphics2D g2 = (Graphics2D) canvas;
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        Shape oldClip = g2.getClip();
        g2.clipRect(originX, originY, contentWidth, contentHeight);
        Rectangle bounds = getContentBounds();
        // Bounds move in by 1 and shrink by 3. For example, (0,0,100,80) becomes (1,1,97,77), so
        // the right and bottom edges move in by 2.
        bounds.x++;
        bounds.y++;
        bounds.width -= 3;
        bounds.height -= 3;
        paintBackground(g2, scaleX, scaleY, origin, bounds, flags, printing);
        g2.setClip(oldClip);
        if (AppOptions.isOptionSet() && PasteCompleteListener.current != null && model != null && model.hashCode() == PasteCompleteListener.current.hashCode()) {
            PasteCompleteListener.markDirty(true);
        }
    }

    /**
     * Paints the page background, then the shapes of the underlying layout,
     * the placeholders or labels, and the chart marks.
     */
    private void paintBackground(Graphics2D g2, double zoomX, double zoomY, Point2D origin, Rectangle bounds, int paintFlag, boolean printing) {
        // First fills the bounds with white under a temporary clip and restores the clip. Even
        // with no model, the area ends up white.
        Color highlightColor = Color.white;
        Shape oldClip = g2.getClip();
        Rectangle clipRect = new Rectangle(bounds);
        g2.clip(clipRect);
        g2.setPaint(highlightColor);
        g2.fill(clipRect);
        g2.setClip(oldClip);
        if (model == null || model.getView() == null) {
            return;
        }
        int objectCount = model.getView().getObjectCount();
        // The page paint is filled when any of these holds: not printing and (object count is 0,
        // drawMode is 1, count is 3, or paintFlag is 0); printing with paintFlag 0; or paintFlag 3
        // in either case. For example, on screen with count 2, drawMode 0 and paintFlag 1, only
        // the white fill remains.
        if ((model.getView().getObjectCount() == 0 || drawMode == 1 || objectCount == 3 || paintFlag == 0) && !printing || printing && paintFlag == 0 || paintFlag == 3) {
            if (printing && (paintFlag == 0 || objectCount == 3)) {
                model.getPaint(clipRect, paintFlag);
            }
            Paint paint;
            // The background type comes from an attribute lookup on the model cast to SheetModel,
            // so the model must be of that type here.
            int bkType = ShapeUtil.findIndexAttr((SheetModel) model, -231);
            // When printing, the canvas is scaled by the zoom scale and the rectangle is built in
            // unscaled units, with 1 added to the size. For example, originX 100 and contentWidth
            // 301 at scale 2 give x 50 and width 151. The mode passed to getPaint is 1 for count
            // 3, 0 for paintFlag 3, otherwise paintFlag.
            if (bkType != -1 && printing) {
                g2.scale(ShapeUtil.getZoomScale(), ShapeUtil.getZoomScale());
                Rectangle scaledRect = new Rectangle((int) (originX / ShapeUtil.getZoomScale()), (int) (originY / ShapeUtil.getZoomScale()), (int) (contentWidth / ShapeUtil.getZoomScale()) + 1, (int) (contentHeight / ShapeUtil.getZoomScale()) + 1);
                paint = model.getPaint(scaledRect, objectCount == 3 ? 1 : (paintFlag == 3 ? 0 : paintFlag));
                g2.setPaint(paint);
                // Types 1 and 2 are filled through LineChain. Type 3 draws the texture image. Type
                // 0 fills a multi-stop gradient, a simple gradient, or any other paint directly.
                if (bkType == 1 || bkType == 2) {
                    LineChain.fill(g2, scaledRect);
                } else if (bkType == 3) {
                    if (paint != null) {
                        int fontSize = CellAttributes3.getTileMode(model.getObjectRef().getBinder().getAttrTable(), 268435479, model.getFlags());
                        BufferedImage image = ((TexturePaint) paint).getImage();
                        // The texture is stretched to the rectangle's height. With tile mode 2 its
                        // width keeps the aspect ratio plus 1, otherwise it spans the full
                        // rectangle. For example, a 100x50 image in a 200-high rectangle gives
                        // scale 4 and width 401.
                        float scale = (float) scaledRect.height / (float) image.getHeight();
                        int width2 = (int) ((float) image.getWidth() * scale) + 1;
                        g2.drawImage(image, scaledRect.x, scaledRect.y, fontSize == 2 ? width2 : scaledRect.width, scaledRect.height, null);
                    }
                } else if (bkType == 0 && paint != null) {
                    if (paint instanceof MultiStopGradientPaint) {
                        ObjectRenderUtil.fillMultiStopGradient(g2, (MultiStopGradientPaint) paint, scaledRect, printing);
                    } else if (paint instanceof GradientFillPaint) {
                        ObjectRenderUtil.fillGradient(g2, (GradientFillPaint) paint, scaledRect);
                    } else {
                        g2.fill(scaledRect);
                    }
                }
                // The reciprocal scale undoes the earlier scaling, so later drawing is back in
                // device units.
                g2.scale(1.0f / ShapeUtil.getZoomScale(), 1.0f / ShapeUtil.getZoomScale());
            } else if (bkType != 2 && bkType >= 0) {
                if (paintFlag != 1 && paintFlag != 2) {
                    g2.translate(origin.getX(), origin.getY());
                    g2.scale(zoomX, zoomY);
                    RenderingHints oldHints = g2.getRenderingHints();
                    clipRect.x = 0;
                    clipRect.y = 0;
                    clipRect.width = model.getView().getSlideSize().width;
                    clipRect.height = model.getView().getSlideSize().height;
                    paint = model.getPaint(clipRect, objectCount == 3 ? 1 : (paintFlag == 3 ? 0 : paintFlag));
                    g2.setPaint(paint);
                    g2.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
                    g2.fill(clipRect);
                    g2.scale(1.0 / zoomX, 1.0 / zoomY);
                    g2.translate(-origin.getX(), -origin.getY());
                    g2.setRenderingHints(oldHints);
                }
            } else {
                // Remaining cases (type -1, or type 2 when not printing) fill the clip rectangle
                // directly. Paint flag 1 outside picture export gives plain white.
                paint = paintFlag != 1 || ShapeUtil.inPictureExport ? model.getPaint(clipRect, objectCount == 3 ? 1 : (paintFlag == 3 ? 0 : paintFlag)) : Color.white;
                g2.setPaint(paint);
                g2.fill(clipRect);
            }
        }
        // Inherited shapes are drawn only for a model that is neither closed nor a master. A
        // selected model is treated as a SlideLayout and uses its master. A model with child count
        // 4 uses the slide's layout. Otherwise the view's active object is used. Paint flag 3 is
        // passed on as 0.
        g2.setPaint(Color.black);
        if (!model.isClosed() && !model.isMaster()) {
            ShapeGroup group = null;
            if (model.isSelected()) {
                group = ((SlideLayout) model).getMaster();
            } else if (model.getChildCount() == 4) {
                group = ((PresentationSlide) model).getLayout();
            } else {
                group = (ShapeGroup) model.getView().getActiveObject();
            }
            this.paintGroups(g2, group, model, zoomX, zoomY, origin, paintFlag == 3 ? 0 : paintFlag, printing);
            // Child count 4 adds the layout placeholders. Child count 5 adds labels, but only on
            // screen outside picture export.
            if (model.getChildCount() == 4) {
                this.paintPlaceholders(g2, (PresentationSlide) model, zoomX, zoomY, origin, paintFlag == 3 ? 0 : paintFlag, printing);
            } else if (model.getChildCount() == 5 && !ShapeUtil.inPictureExport && !printing) {
                this.paintLabels(g2, (ShapeCollection) model, model.getView().getActiveObject(), zoomX, zoomY, origin, paintFlag == 3 ? 0 : paintFlag, printing);
            }
        }
        // A rotated model is treated as a ChartSelector and gets its header, footer and number
        // marks.
        if (model.isRotated()) {
            this.paintMarks(g2, (ChartSelector) model, zoomX, zoomY, origin);
        }
    }

    /**
     * Labels follow a fixed order: 0 is the title (when slide numbers are shown), 1 the footer, 2
     * the page number, 3 the name. The number is the parent's owner node index plus the view's
     * selection index, so index 2 with offset 1 gives "3". Each child is painted only when its
     * transformed bounds meet the clip, with its owner temporarily set to the parent and then set
     * to the target.
     */
    protected void paintLabels(Graphics2D g2, ShapeCollection parent, DrawObject target, double zoomX, double zoomY, Point2D origin, int paintFlag, boolean printing) {
        DrawObject active = model.getView().getActiveObject();
        Shape oldClip = g2.getClip();
        String[] labels = new String[4];
        labels[3] = active.getName();
        labels[1] = active.getFooterText();
        labels[0] = active.hasSlideNumber() ? active.getTitle() : "";
        labels[2] = String.valueOf(model.getView().indexOfObject(parent.getOwnerNode()) + model.getView().getSelectionIndex());
        ISolidObject child;
        // Child 9 of the active object is drawn when its flag is set. Children 6, 8 and 7 of the
        // target follow, guarded by master, slide-number and footer checks respectively.
        if (active.isFlag16099()) {
            child = active.getChild(9);
            if (child != null && (oldClip == null || oldClip.intersects(ObjectRenderUtil.transformShape(child.getShowBounds(1), zoomX, zoomY, origin).getBounds()))) {
                SlideUtils.setOwner(child, parent);
                SlideView2.paintShapeImpl(g2, child, labels, zoomX, zoomY, origin, paintFlag, printing);
                SlideUtils.setOwner(child, target);
            }
        }
        if (active.isMaster()) {
            child = target.getChild(6);
            if (child != null && (oldClip == null || oldClip.intersects(ObjectRenderUtil.transformShape(child.getShowBounds(1), zoomX, zoomY, origin).getBounds()))) {
                SlideUtils.setOwner(child, parent);
                SlideView2.paintShapeImpl(g2, child, labels, zoomX, zoomY, origin, paintFlag, printing);
                SlideUtils.setOwner(child, target);
            }
        }
        if (active.hasSlideNumber()) {
            child = target.getChild(8);
            if (child != null && (oldClip == null || oldClip.intersects(ObjectRenderUtil.transformShape(child.getShowBounds(1), zoomX, zoomY, origin).getBounds()))) {
                SlideUtils.setOwner(child, parent);
                SlideView2.paintShapeImpl(g2, child, labels, zoomX, zoomY, origin, paintFlag, printing);
                SlideUtils.setOwner(child, target);
            }
        }
        if (active.hasFooter()) {
            child = target.getChild(7);
            if (child != null && (oldClip == null || oldClip.intersects(ObjectRenderUtil.transformShape(child.getShowBounds(1), zoomX, zoomY, origin).getBounds()))) {
                SlideUtils.setOwner(child, parent);
                SlideView2.paintShapeImpl(g2, child, labels, zoomX, zoomY, origin, paintFlag, printing);
                SlideUtils.setOwner(child, target);
            }
        }
    }

    /**
     * Paints the children of a shape group beneath the page's own shapes. For linked layouts or
     * masters with an id other than -1, it first recurses into the master, so master shapes end up
     * underneath. The screen branch paints each child directly. The printing branch batches
     * consecutive connectors into cached images.
     */
    private void paintGroups(Graphics2D g2, ShapeGroup shapes, DrawObject target, double zoomX, double zoomY, Point2D origin, int paintFlag, boolean printing) {
        if (!printing) {
            if (shapes == null || target.isClosed()) {
                return;
            }
            if (shapes.isLinkedLayout() || shapes.isLinkedMaster()) {
                SlideLayout layout = (SlideLayout) shapes;
                int layoutId = layout.getId();
                if (layoutId != -1 && !shapes.isClosed()) {
                    this.paintGroups(g2, layout.getMaster(), target, zoomX, zoomY, origin, paintFlag, printing);
                }
            }
            ISolidObject[] children = shapes.getChildren();
            Shape oldClip = g2.getClip();
            if (children != null) {
                String[] labels = null;
                // Builds the labels from the target when it has objects, or from its parent
                // template when it is resizable. Slot 2 holds the page number and slot 3 the group
                // name. Otherwise the labels stay null and no substitution takes place.
                if (target.hasObjects()) {
                    labels = new String[] { target.hasSlideNumber() ? target.getTitle() : "", target.isMaster() ? target.getFooterText() : "", String.valueOf(target.getView().indexOfObject(target) + target.getView().getSelectionIndex()), "" };
                } else if (target.isResizable()) {
                    PageTemplate parent = ((ShapeCollection) target).getParent();
                    labels = new String[] { parent.hasSlideNumber() ? parent.getTitle() : "", parent.isMaster() ? parent.getFooterText() : "", String.valueOf(parent.getView().indexOfObject(target) + parent.getView().getSelectionIndex()), parent.isGroup() ? parent.getName() : "" };
                }
                boolean isExporting = ShapeUtil.inPictureExport;
                for (int i = 0; i < children.length; ++i) {
                    // Children that are hidden or whose print mode is not 1 are skipped, as are
                    // holders and shapes whose scaled bounds miss the current clip.
                    if (children[i].getHide() != 0 || children[i].getPrintMode() != 1) continue;
                    SlideUtils.setOwner(children[i], target);
                    if (children[i] != null && !children[i].isHolder() && (oldClip == null || oldClip.intersects(ObjectRenderUtil.transformShape(children[i].getShowBounds(1), zoomX, zoomY, origin).getBounds()))) {
                        if (!printing && !ShapeUtil.inPictureExport) {
                            ShapeUtil.setHidden(true);
                        }
                        boolean isText = children[i].getDataByPointer() instanceof TextContent;
                        SlideUtils.setOwner(children[i], target);
                        // Formula text cells are routed through paintShapeImpl for label
                        // substitution when labels exist and the printing field is false. All
                        // other children are painted directly.
                        if (this.printing || !isText || labels == null || !AttrApplier.isFormulaCell(children[i])) {
                            boolean printText = (!isExporting || isText) && !this.printing;
                            children[i].paint(g2, zoomX, zoomY, origin, false, printText, -1, paintFlag, printing);
                        } else {
                            SlideView2.paintShapeImpl(g2, children[i], labels, zoomX, zoomY, origin, paintFlag, printing);
                        }
                        ShapeUtil.setHidden(false);
                    }
                    // The owner is set back to the group, undoing the target ownership used for
                    // painting.
                    SlideUtils.setOwner(children[i], shapes);
                }
            }
        } else {
            String[] labels;
            if (shapes == null || target.isClosed()) {
                return;
            }
            if ((shapes.isLinkedLayout() || shapes.isLinkedMaster()) && ((SlideLayout) shapes).getId() != -1 && !shapes.isClosed()) {
                this.paintGroups(g2, ((SlideLayout) shapes).getMaster(), target, zoomX, zoomY, origin, paintFlag, printing);
            }
            ISolidObject[] children = shapes.getChildren();
            Shape oldClip = g2.getClip();
            Vector<ISolidObject> connectorShapes = new Vector<ISolidObject>(0);
            if (children != null) {
                labels = null;
                if (target.hasObjects()) {
                    labels = new String[] { target.hasSlideNumber() ? target.getTitle() : "", target.isMaster() ? target.getFooterText() : "", String.valueOf(target.getView().indexOfObject(target) + target.getView().getSelectionIndex()), "" };
                } else if (target.isResizable()) {
                    PageTemplate parent = ((ShapeCollection) target).getParent();
                    labels = new String[] { parent.hasSlideNumber() ? parent.getTitle() : "", parent.isMaster() ? parent.getFooterText() : "", String.valueOf(parent.getView().indexOfObject(target) + parent.getView().getSelectionIndex()), parent.isGroup() ? parent.getName() : "" };
                }
                for (int i = 0; i < children.length; ++i) {
                    if (children[i].getHide() != 0 || children[i].getPrintMode() != 1) continue;
                    // The child's previous parent is kept so it can be restored after painting,
                    // including when the child is deferred as a connector.
                    DrawObject parent = children[i].getParent();
                    SlideUtils.setOwner(children[i], target);
                    if (children[i] != null && !children[i].isHolder() && (oldClip == null || oldClip.intersects(ObjectRenderUtil.transformShape(children[i].getShowBounds(1), zoomX, zoomY, origin).getBounds()))) {
                        if (!printing && !ShapeUtil.inPictureExport) {
                            ShapeUtil.setHidden(true);
                        }
                        // Connectors are deferred, not painted in place. They are drawn when the
                        // next non-connector child is reached, or at the end, so they stay in
                        // order ahead of that child.
                        if (ShapeUtils.isConnectorObject(children[i])) {
                            connectorShapes.add(children[i]);
                            ShapeUtil.setHidden(false);
                            SlideUtils.setOwner(children[i], parent);
                            continue;
                        }
                        // With 2 to 9 pending connectors, group connectors are drawn one at a time
                        // as cached images and the others are painted directly. With exactly one
                        // pending, neither branch runs, so it carries over into the next batch.
                        if (connectorShapes != null && connectorShapes.size() < 10 && connectorShapes.size() > 1) {
                            ISolidObject[] tmpChild = null;
                            for (int k = 0; k < connectorShapes.size(); ++k) {
                                ISolidObject connector = connectorShapes.elementAt(k);
                                if (connector.isGroup()) {
                                    ISolidObject[] chidren = tmpChild;
                                    if (tmpChild == null) {
                                        tmpChild = new ISolidObject[] { connector };
                                        chidren = tmpChild;
                                    } else {
                                        tmpChild = chidren;
                                        chidren[0] = connector;
                                    }
                                    Image cacheImage = ObjectRenderUtil.createObjectsImage(chidren, true);
                                    Rectangle bounds = tmpChild[0].getShowBounds().getBounds();
                                    for (int i2 = 1; i2 < tmpChild.length; ++i2) {
                                        Rectangle.union(bounds, tmpChild[i2].getShowBounds().getBounds(), bounds);
                                    }
                                    // The cached image is placed at the scaled bounds plus the
                                    // origin. For example, bounds x 10 at zoom 2 with origin 5
                                    // gives device x 25.
                                    g2.drawImage(cacheImage, (int) (bounds.getX() * zoomX + origin.getX()), (int) (bounds.getY() * zoomY + origin.getY()), (int) ((double) bounds.width * zoomX), (int) ((double) bounds.height * zoomY), null);
                                    continue;
                                }
                                connectorShapes.elementAt(k).paint(g2, zoomX, zoomY, origin, false, true, -1, paintFlag, printing);
                            }
                            tmpChild = null;
                            connectorShapes.clear();
                        } else if (connectorShapes != null && connectorShapes.size() >= 10) {
                            ISolidObject[] tmpChild = new ISolidObject[connectorShapes.size()];
                            connectorShapes.toArray(tmpChild);
                            Image cacheImage = ObjectRenderUtil.createObjectsImage(tmpChild, true);
                            Rectangle bounds = tmpChild[0].getShowBounds().getBounds();
                            for (int k = 1; k < tmpChild.length; ++k) {
                                Rectangle.union(bounds, tmpChild[k].getShowBounds().getBounds(), bounds);
                            }
                            g2.drawImage(cacheImage, (int) (bounds.getX() * zoomX + origin.getX()), (int) (bounds.getY() * zoomY + origin.getY()), (int) ((double) bounds.width * zoomX), (int) ((double) bounds.height * zoomY), null);
                            connectorShapes.clear();
                        }
                        if (children[i].getDataByPointer() != null && children[i].getDataByPointer() instanceof TextContent && labels != null && AttrApplier.isFormulaCell(children[i])) {
                            SlideView2.paintShapeImpl(g2, children[i], labels, zoomX, zoomY, origin, paintFlag, printing);
                        } else {
                            children[i].paint(g2, zoomX, zoomY, origin, false, true, -1, paintFlag, printing);
                        }
                        ShapeUtil.setHidden(false);
                    }
                    SlideUtils.setOwner(children[i], parent);
                }
                // Connectors still pending after the last child are flushed as a single image.
                if (connectorShapes != null && connectorShapes.size() > 0) {
                    ISolidObject[] tmpChild = new ISolidObject[connectorShapes.size()];
                    connectorShapes.toArray(tmpChild);
                    Image cacheImage = ObjectRenderUtil.createObjectsImage(tmpChild, true);
                    Rectangle bounds = tmpChild[0].getShowBounds().getBounds();
                    for (int i = 1; i < tmpChild.length; ++i) {
                        Rectangle.union(bounds, tmpChild[i].getShowBounds().getBounds(), bounds);
                    }
                    g2.drawImage(cacheImage, (int) (bounds.getX() * zoomX + origin.getX()), (int) (bounds.getY() * zoomY + origin.getY()), (int) ((double) bounds.width * zoomX), (int) ((double) bounds.height * zoomY), null);
                    connectorShapes.clear();
                }
                connectorShapes = null;
            }
        }
    }

    /**
     * Paints the layout's placeholder shapes 6, 7 and 8 for a slide, unless
     * the slide has its own text placeholder of the matching type.
     */
    private void paintPlaceholders(Graphics2D g2, PresentationSlide slide, double zoomX, double zoomY, Point2D origin, int paintFlag, boolean printing) {
        ISolidObject child;
        DocumentModel doc = slide.getView();
        SlideLayout layout = slide.getLayout();
        if (slide.isHidden() && !doc.getAutoFit()) {
            return;
        }
        boolean hasTitlePh = false;
        boolean hasHeaderPh = false;
        boolean hasNotesPh = false;
        if (slide.hasObjects()) {
            ISolidObject[] objs = slide.getChildren();
            if (objs != null) {
                int len = objs.length;
                for (int k = 0; k < len; ++k) {
                    child = objs[k];
                    if (child == null || child.getDataByPointer() == null || !(child.getDataByPointer() instanceof TextContent)) continue;
                    if (slide.isMaster() && child.getPlaceHolderType() == 30) {
                        hasTitlePh = true;
                        continue;
                    }
                    if (slide.isVisible() && child.getPlaceHolderType() == 31) {
                        hasHeaderPh = true;
                        continue;
                    }
                    if (!slide.hasSlideNumber() || child.getPlaceHolderType() != 32) continue;
                    hasNotesPh = true;
                }
            }
        }
        Shape oldClip = g2.getClip();
        String[] labels = new String[4];
        labels[3] = "";
        labels[0] = slide.hasSlideNumber() ? slide.getTitle() : "";
        labels[1] = slide.isMaster() ? slide.getFooterText() : "";
        // The page number is the slide's index plus the view's selection index. For example, index
        // 4 with offset 1 gives 5, which is reformatted with the view's number style when that is
        // enabled. A slide not found in the document gets an empty label.
        int pageIndex = doc.getSlideIndex(slide);
        if (pageIndex != -1) {
            labels[2] = String.valueOf(pageIndex + slide.getView().getSelectionIndex());
            if (slide.getView().isEnabledFlag()) {
                pageIndex = pageIndex + slide.getView().getSelectionIndex();
                byte format = (byte) slide.getView().getNumberStyle();
                StringBuffer buffer = new StringBuffer();
                FontProvider.appendNumber(pageIndex, format, buffer);
                labels[2] = buffer.toString();
            }
        } else {
            labels[2] = "";
        }
        if (slide.isMaster() && !hasTitlePh) {
            child = layout.getChild(6);
            if (child != null && (oldClip == null || oldClip.intersects(ObjectRenderUtil.transformShape(child.getShowBounds(1), zoomX, zoomY, origin).getBounds()))) {
                SlideUtils.setOwner(child, slide);
                SlideView2.paintShapeImpl(g2, child, labels, zoomX, zoomY, origin, paintFlag, printing);
                SlideUtils.setOwner(child, layout);
            }
        }
        if (slide.isVisible() && !hasHeaderPh) {
            child = layout.getChild(7);
            if (child != null && (oldClip == null || oldClip.intersects(ObjectRenderUtil.transformShape(child.getShowBounds(1), zoomX, zoomY, origin).getBounds()))) {
                SlideUtils.setOwner(child, slide);
                SlideView2.paintShapeImpl(g2, child, labels, zoomX, zoomY, origin, paintFlag, printing);
                SlideUtils.setOwner(child, layout);
            }
        }
        if (slide.hasSlideNumber() && !hasNotesPh) {
            child = layout.getChild(8);
            if (child != null && (oldClip == null || oldClip.intersects(ObjectRenderUtil.transformShape(child.getShowBounds(1), zoomX, zoomY, origin).getBounds()))) {
                SlideUtils.setOwner(child, slide);
                SlideView2.paintShapeImpl(g2, child, labels, zoomX, zoomY, origin, paintFlag, printing);
                SlideUtils.setOwner(child, layout);
            }
        }
    }

    /**
     * Chart marks build their labels from the view's chart template. Children 6, 7 and 8 are each
     * painted only when the matching label is non-empty and their bounds meet the clip. This uses
     * paintShape, which takes no paint flag or printing state.
     */
    private void paintMarks(Graphics2D g2, ChartSelector widget, double zoomX, double zoomY, Point2D origin) {
        Shape oldClip = g2.getClip();
        PageTemplate host = widget.getView().getChartTemplate();
        String[] labels = new String[4];
        labels[3] = "";
        labels[0] = host.hasSlideNumber() ? host.getTitle() : "";
        labels[1] = host.isMaster() ? host.getFooterText() : "";
        if (host.isVisible()) {
            int pageIndex = -1;
            if (pageIndex != -1) {
                labels[2] = String.valueOf(pageIndex + widget.getView().getSelectionIndex());
            } else {
                labels[2] = "";
            }
        } else {
            labels[2] = "";
        }
        ISolidObject shape = null;
        if (host.isMaster() && labels[1].length() > 0) {
            shape = widget.getChild(6);
            if (shape != null && (oldClip == null || oldClip.intersects(ObjectRenderUtil.transformShape(shape.getShowBounds(1), zoomX, zoomY, origin).getBounds()))) {
                SlideView2.paintShape(g2, shape, labels, zoomX, zoomY, origin);
            }
        }
        if (host.isVisible() && labels[2].length() > 0) {
            shape = widget.getChild(7);
            if (shape != null && (oldClip == null || oldClip.intersects(ObjectRenderUtil.transformShape(shape.getShowBounds(1), zoomX, zoomY, origin).getBounds()))) {
                SlideView2.paintShape(g2, shape, labels, zoomX, zoomY, origin);
            }
        }
        if (host.hasSlideNumber() && labels[0].length() > 0) {
            shape = widget.getChild(8);
            if (shape != null && (oldClip == null || oldClip.intersects(ObjectRenderUtil.transformShape(shape.getShowBounds(1), zoomX, zoomY, origin).getBounds()))) {
                SlideView2.paintShape(g2, shape, labels, zoomX, zoomY, origin);
            }
        }
    }

    /**
     * Variant of the background painting used by the framed preview; it
     * keeps the clip set and takes the background type from the model.
     */
    private void paintBackgroundFlat(Graphics2D g2, double zoomX, double zoomY, Point2D origin, Rectangle bounds, int paintFlag, boolean printing) {
        // paintFramed restores the clip left here. This variant skips the initial white fill and
        // reads the background type from getChildIndex. Paint flag 3 is passed to getPaint
        // unchanged, and labels for child count 5 are drawn in every mode. paintFramed calls it
        // with flag 0 and printing false, so the fill condition holds there.
        Color highlightColor = Color.white;
        Rectangle clipRect = new Rectangle(bounds);
        g2.clip(clipRect);
        if (model == null || model.getView() == null) {
            return;
        }
        int objectCount = model.getView().getObjectCount();
        if ((model.getView().getObjectCount() == 0 || drawMode == 1 || objectCount == 3 || paintFlag == 0) && !printing || printing && paintFlag == 0 || paintFlag == 3) {
            if (printing && (paintFlag == 0 || objectCount == 3 || paintFlag == 1)) {
                model.getPaint(clipRect, paintFlag);
            }
            Paint bottomPaint;
            int bkType = model.getChildIndex();
            if (bkType != -1 && printing) {
                g2.scale(ShapeUtil.getZoomScale(), ShapeUtil.getZoomScale());
                Rectangle scaledRect = new Rectangle((int) (originX / ShapeUtil.getZoomScale()), (int) (originY / ShapeUtil.getZoomScale()), (int) (contentWidth / ShapeUtil.getZoomScale()) + 1, (int) (contentHeight / ShapeUtil.getZoomScale()) + 1);
                bottomPaint = this.model.getPaint(scaledRect, objectCount == 3 ? 1 : paintFlag);
                g2.setPaint(bottomPaint);
                if (bkType == 1 || bkType == 2) {
                    LineChain.fill(g2, scaledRect);
                } else if (bkType == 3) {
                    if (bottomPaint != null) {
                        g2.drawImage(((TexturePaint) bottomPaint).getImage(), scaledRect.x, scaledRect.y, scaledRect.width, scaledRect.height, null);
                    }
                } else if (bkType == 0 && bottomPaint != null) {
                    ObjectRenderUtil.fillGradient(g2, (GradientFillPaint) bottomPaint, scaledRect);
                }
                g2.scale(1.0f / ShapeUtil.getZoomScale(), 1.0f / ShapeUtil.getZoomScale());
            } else if (bkType != 2 && bkType >= 0) {
                g2.translate(origin.getX(), origin.getY());
                g2.scale(zoomX, zoomY);
                // The clip rectangle is converted into page units with a 1-pixel inset. For
                // example, frame x 1 at zoom 0.2 gives (1+1)/0.2 = 10, and width 196 gives 194/0.2
                // = 970.
                clipRect.x = (int) (((double) (clipRect.x + 1) / zoomX));
                clipRect.y = (int) (((double) (clipRect.y + 1) / zoomY));
                clipRect.width = (int) (((double) (clipRect.width - 2) / zoomX));
                clipRect.height = (int) (((double) (clipRect.height - 2) / zoomY));
                bottomPaint = this.model.getPaint(new Rectangle(0, 0, this.model.getView().getSlideSize().width, this.model.getView().getSlideSize().height), objectCount == 3 ? 1 : paintFlag);
                // Paint flag 1 overrides the page paint with yellow in this on-screen branch.
                if (paintFlag == 1) {
                    bottomPaint = Color.yellow;
                }
                g2.setPaint(bottomPaint);
                g2.fill(clipRect);
                g2.scale(1.0 / zoomX, 1.0 / zoomY);
                g2.translate(-origin.getX(), -origin.getY());
            } else {
                g2.setPaint(paintFlag == 1 ? Color.white : model.getPaint(clipRect, objectCount == 3 ? 1 : paintFlag));
                g2.fill(clipRect);
            }
        }
        g2.setPaint(Color.black);
        if (!model.isClosed() && !model.isMaster()) {
            ShapeGroup group = null;
            if (model.isSelected()) {
                group = ((SlideLayout) model).getMaster();
            } else if (model.getChildCount() == 4) {
                group = ((PresentationSlide) model).getLayout();
            } else {
                group = (ShapeGroup) model.getView().getActiveObject();
            }
            this.paintGroups(g2, group, model, zoomX, zoomY, origin, paintFlag, printing);
            if (model.getChildCount() == 4) {
                this.paintPlaceholders(g2, (PresentationSlide) model, zoomX, zoomY, origin, paintFlag, printing);
            } else if (model.getChildCount() == 5) {
                this.paintLabels(g2, (ShapeCollection) model, model.getView().getActiveObject(), zoomX, zoomY, origin, paintFlag, printing);
            }
        }
        if (model.isRotated()) {
            this.paintMarks(g2, (ChartSelector) model, zoomX, zoomY, origin);
        }
    }

    /**
     * Draws the sample text twice, using fonts from two successive style entries taken at the
     * master's page index. The styles are resolved through the AttrStyleManager from the paint
     * service record. The first copy is 36 point, the second 32 point, placed just to its right.
     * Clip, colour and font are restored afterwards.
     */
    private void paintPageNumber(Graphics2D g2, Rectangle clipRect, ColorPalette palette, int[] attributes) {
        Color oldColor = g2.getColor();
        Shape oldClip = g2.getClip();
        Font oldFont = g2.getFont();
        g2.clip(new Rectangle(clipRect));
        SlideLayout layoutRef = (SlideLayout) model;
        if (!layoutRef.isMaster()) {
            layoutRef = layoutRef.getMaster();
        }
        int pageIndex = layoutRef.getPageIndex();
        short[] ids = layoutRef.getView().obtainLayerInfo().getAttrValues(pageIndex);
        AttrStyleManager fm = (AttrStyleManager) ServiceRegistry.getPaintService().getRecord(layoutRef.getView().getDocumentId(), 14).getEntry().getStyleManager();
        AttributeSet2 set = new AttributeSet2(ids);
        Font pageFont = FontCache.getPointFont(fm.getFontName(set), fm.isBold(set) ? 1 : 0, 36.0f);
        g2.setFont(pageFont);
        g2.setColor(palette.getMappedColor(attributes, 4));
        CompositeFontMetrics fontMetrics = FontCache.getCompositeMetrics(pageFont);
        String pageText = "\u6587";
        // Text starts at 5% of the frame width. For example, a 200-wide frame at x 0 gives x 10.
        // The first line's y is 31/50 of the height minus the font height.
        int x = clipRect.x + clipRect.width * 1 / 20;
        int y = clipRect.y + clipRect.height * 31 / 50 - fontMetrics.getHeight();
        EBeanUtilities.paintText(g2, pageText, x, y, pageFont, 0);
        int textWidth = (int) (fontMetrics.getStringBounds(pageText, g2).getWidth() + 0.5);
        ids = layoutRef.getView().obtainLayerInfo().getAttrValues(pageIndex + 1);
        set = new AttributeSet2(ids);
        pageFont = FontCache.getPointFont(fm.getFontName(set), fm.isBold(set) ? 1 : 0, 32.0f);
        g2.setFont(pageFont);
        CompositeFontMetrics fm2 = FontCache.getCompositeMetrics(pageFont);
        x = clipRect.x + clipRect.width * 1 / 20 + 1 + textWidth;
        // Shifting y by the difference in font heights lines up the bottoms of both texts.
        y += fontMetrics.getHeight() - fm2.getHeight();
        EBeanUtilities.paintText(g2, pageText, x, y, pageFont, 0);
        g2.setClip(oldClip);
        g2.setColor(oldColor);
        g2.setFont(oldFont);
    }

    /**
     * Draws six swatches in palette entries 4, 5, 8, 9, 10 and 11, starting at 5% of the width and
     * 74/90 of the height. For example, a height of 180 gives y 148. Each swatch is a DPI-adjusted
     * 19 by 12, and the step is that width plus an adjusted gap of 3.
     */
    private void paintColorBars(Graphics2D g2, Rectangle clipRect, ColorPalette palette, int[] attributes) {
        Color oldColor = g2.getColor();
        Shape oldClip = g2.getClip();
        g2.clip(new Rectangle(clipRect));
        int x = clipRect.x + clipRect.width * 1 / 20;
        int y = clipRect.y + clipRect.height * 74 / 90;
        int rectWidth = UIConstants.DPIAdjust(19);
        int rectHeight = UIConstants.DPIAdjust(12);
        int xstep = rectWidth + UIConstants.DPIAdjust(3);
        Rectangle colorRect = new Rectangle(x, y, rectWidth, rectHeight);
        g2.setColor(palette.getMappedColor(attributes, 4));
        g2.fill(colorRect);
        colorRect.x += xstep;
        g2.setColor(palette.getMappedColor(attributes, 5));
        g2.fill(colorRect);
        colorRect.x += xstep;
        g2.setColor(palette.getMappedColor(attributes, 8));
        g2.fill(colorRect);
        colorRect.x += xstep;
        g2.setColor(palette.getMappedColor(attributes, 9));
        g2.fill(colorRect);
        colorRect.x += xstep;
        g2.setColor(palette.getMappedColor(attributes, 10));
        g2.fill(colorRect);
        colorRect.x += xstep;
        g2.setColor(palette.getMappedColor(attributes, 11));
        g2.fill(colorRect);
        g2.setClip(oldClip);
        g2.setColor(oldColor);
    }

    /**
     * Replaces the model only when the reference differs. The stored indices and viewMode are left
     * untouched.
     */
    @Override
    public void setContentObject(DrawObject object) {
        if (object != model) {
            model = object;
        }
    }

    /**
     * Falls back to 960 by 720 when there is no view. Otherwise the view's column index (or row
     * count, for the height) is divided by 1000 and multiplied by DlgUtility.POINT_TO_PIXEL, then
     * truncated to int.
     */
    private int getPixelWidth() {
        if (model == null || model.getView() == null) {
            return 960;
        }
        return (int) (model.getView().getColumnIndex() / 1000 * DlgUtility.POINT_TO_PIXEL);
    }

    private int getPixelHeight() {
        if (model == null || model.getView() == null) {
            return 720;
        }
        return (int) (model.getView().getRowCount() / 1000 * DlgUtility.POINT_TO_PIXEL);
    }

    /**
     * Resizes the render cache only when it has no bounds yet or its size differs from the
     * request.
     */
    @Override
    public void setContentSize(int width, int height) {
        renderCache = getRenderCache();
        if (renderCache.getBounds() == null || renderCache.getBounds().width != width || renderCache.getBounds().height != height) {
            renderCache.setViewSizeAndVertical(width, height, false);
        }
    }

    /**
     * Reads the shapes to paint from the bound model: chart objects, the
     * preview objects of a layout in preview mode, or the model's objects.
     */
    public ISolidObject[] getSolidObjects() {
        // Also stores the result in solidObjects. The rotated check comes before preview, so a
        // chart selector always supplies its chart objects.
        if (model == null) {
            return null;
        }
        if (model.isRotated()) {
            solidObjects = ((ChartSelector) model).getChartObjects();
        } else if (preview) {
            solidObjects = ((SlideLayout) model).getChildren();
        } else {
            solidObjects = model.getChildren();
        }
        return solidObjects;
    }

    /**
     * Always reports an unscaled content.
     */
    @Override
    public double getContentScale() {
        return 1.0;
    }

    /**
     * Returns the shared instance, re-framed on each call. Rectangle.setFrame rounds the far edge
     * up, so contentWidth 100 at x 10 gives a width of 101.
     */
    @Override
    public Rectangle getContentBounds() {
        if (bounds == null) {
            bounds = new Rectangle(originX, originY, (int) ((double) contentWidth + 0.5), (int) ((double) contentHeight + 0.5));
        }
        bounds.setFrame(originX, originY, (double) contentWidth + 0.5, (double) contentHeight + 0.5);
        return bounds;
    }

    /**
     * Callers receive the same instance on each call.
     */
    @Override
    public Rectangle getClipBounds() {
        if (cachedRect == null) {
            cachedRect = new Rectangle();
        }
        return cachedRect;
    }

    /**
     * Replaces the document used for lookups but not the bound model, which getContentObject
     * prefers while it is set.
     */
    @Override
    public void setContentRef(DoorData ref) {
        document = ref;
    }

    /**
     * The content index is the viewMode value that getContentObject uses to choose a lookup.
     */
    @Override
    public int getContentIndex() {
        return viewMode;
    }

    @Override
    public void setContentIndex(int index) {
        viewMode = index;
    }

    /**
     * Returns the bound model when one is set. Otherwise viewMode 1 reads entry 73 at the index
     * stored by setContentTarget or setContentMode. Mode 0 reads entry 104 from the document, when
     * the owner index equals its size, or else from the binder's document at that index. Any other
     * mode returns null.
     */
    @Override
    public DrawObject getContentObject() {
        if (model != null) {
            return model;
        }
        if (viewMode == 1) {
            int targetIndex = DoorsUtil.getValue(attributes, 16274);
            return (DrawObject) document.getEntry(73, targetIndex);
        }
        if (viewMode == 0) {
            int activeIndex = getContentMode();
            int ownerRefIndex = getContentFlags();
            if (document.size() == ownerRefIndex) {
                return (DrawObject) document.getValue(104, activeIndex);
            }
            DoorData parentDoor = document.getBinder().getDocumentAt(ownerRefIndex);
            if (parentDoor != null) {
                return (DrawObject) parentDoor.getValue(104, activeIndex);
            }
        } else if (viewMode == -1) {
            return model;
        }
        return null;
    }

    /**
     * In mode 1, stores the target's index in the document, so a clone whose model was cleared can
     * resolve the target again from its new document.
     */
    @Override
    public void setContentTarget(DrawObject target) {
        model = target;
        if (viewMode == 1) {
            int index = document.indexOfValue(73, target);
            attributes = DoorsUtil.setValue(attributes, 16274, index, false);
        }
    }

    /**
     * Stores the index and loads entry 73 directly, whatever the viewMode.
     */
    @Override
    public void setContentMode(int mode) {
        attributes = DoorsUtil.setValue(attributes, 16274, mode, false);
        model = (DrawObject) document.getEntry(73, mode);
    }

    /**
     * Reads the value stored by setContentFlags, not by setContentMode, and returns -1 when it is
     * invalid.
     */
    @Override
    public int getContentMode() {
        int v = DoorsUtil.getValue(attributes, 16275);
        if (!DoorsUtil.isValid(v)) {
            return -1;
        }
        return v;
    }

    @Override
    public void setContentFlags(int flags) {
        attributes = DoorsUtil.setValue(attributes, 16275, flags, false);
    }

    /**
     * Reads the value stored by setContentLevel and returns -1 when it is invalid.
     */
    @Override
    public int getContentFlags() {
        int v = DoorsUtil.getValue(attributes, 16276);
        if (!DoorsUtil.isValid(v)) {
            return -1;
        }
        return v;
    }

    @Override
    public void setContentLevel(int level) {
        attributes = DoorsUtil.setValue(attributes, 16276, level, false);
    }

    @Override
    public int getContentType() {
        return 11;
    }

    /**
     * Binder content has no editor. canEdit and isEditing report false, and the edit callbacks
     * below do nothing.
     */
    @Override
    public JComponent getEditor() {
        return null;
    }

    @Override
    public boolean canEdit() {
        return false;
    }

    @Override
    public void beginEdit(JComponent editor, float x, float y, float width, float height, double scale, float rotation) {

    }

    @Override
    public void stopEdit(JComponent editor) {

    }

    @Override
    public boolean isEditing() {
        return false;
    }

    @Override
    public void clearContent() {

    }

    /**
     * Always reports content, even before a model is bound.
     */
    @Override
    public boolean hasContent() {
        return true;
    }

    @Override
    public void applyFormat(int flags) {

    }

    @Override
    public void fireAttrChange(int attrType) {

    }

    @Override
    public int getAttrType() {
        return -1;
    }

    @Override
    public int getContentCount() {
        return -1;
    }

    @Override
    public int getDoorsObjectType() {
        return 2359296;
    }

    @Override
    public int getInternalType() {
        return 2359296;
    }

    /**
     * Any argument that is not an ISolidObject throws a ClassCastException from the cast.
     */
    @Override
    public void setSolidObject(Object obj) {
        solidObject = (ISolidObject) obj;
    }

    @Override
    public Object getSolidObject() {
        return solidObject;
    }

    /**
     * Renders the whole slide at its own size through paint with zoom 1. For example, a 960x540
     * slide gives a 960x540 image. A model with a view must be bound.
     */
    @Override
    public Image getImage() {
        int width = model.getView().getSlideSize().width;
        int height = model.getView().getSlideSize().height;
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        this.paint(image.getGraphics(), 0.0f, 0.0f, width, height, 0.0f, -1, 1.0f, 1.0f, true, 0, false);
        return image;
    }

    /**
     * Half-size rendering uses integer division, so a 961 width gives 480. paint scales the page
     * down to fit.
     */
    @Override
    public Image getPreviewImage() {
        int width = model.getView().getSlideSize().width / 2;
        int height = model.getView().getSlideSize().height / 2;
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        this.paint(image.getGraphics(), 0.0f, 0.0f, width, height, 0.0f, -1, 1.0f, 1.0f, true, 0, false);
        return image;
    }

    @Override
    public void resetSize(float width, float height) {

    }

    @Override
    public void resetSize(float x, float y, float width, float height, double zoom) {

    }

    /**
     * Only stored-index binding (mode 0) reports itself as resized.
     */
    @Override
    public boolean isResized() {
        if (viewMode == 0) {
            return true;
        }
        return false;
    }

    /**
     * Drops every reference and detaches the render cache. The origin becomes null, so the binder
     * cannot paint again afterwards.
     */
    @Override
    public void dispose() {
        solidObjects = null;
        if (renderCache != null) {
            renderCache.setSlideshow(null);
            renderCache = null;
        }
        origin = null;
        bounds = null;
        cachedRect = null;
        model = null;
        document = null;
        solidObject = null;
    }

    /**
     * Created lazily on first use and kept until dispose.
     */
    public PageFitter getRenderCache() {
        if (renderCache == null) {
            renderCache = new PageFitter();
        }
        return renderCache;
    }

    /**
     * For section types other than 3, the clone gets a fresh origin and empty caches. A clone
     * bound by document entry (mode 1) switches to the target document and clears its model, so
     * getContentObject resolves the page again from the stored index.
     */
    @Override
    public DoorsObject clone(DoorData source, int sourceIndex, DoorData target, int targetIndex, int type) {
        BinderImpl cloned = (BinderImpl) super.clone(source, sourceIndex, target, targetIndex, type);
        if (getSectionType(type) != 3) {
            cloned.solidObjects = null;
            cloned.renderCache = null;
            cloned.origin = new Point2D.Float(0.0f, 0.0f);
            cloned.bounds = null;
            cloned.cachedRect = null;
            if (viewMode == 1) {
                cloned.document = target;
                cloned.model = null;
            }
        }
        return cloned;
    }

    @Override
    public byte[] getBytes(DoorData ref, int form) {
        return null;
    }

    @Override
    public int getClickMode() {
        return -1;
    }

    @Override
    public void dispatchEvent(MouseEvent e, JComponent editor, float x, float y, float width, float height, double scale, float row, float col) {

    }

    /**
     * Returns a new zero point on each call.
     */
    @Override
    public Point2D getEditorOffset() {
        return new Point2D.Float(0.0f, 0.0f);
    }

    public void setPreview(boolean isPreview) {
        preview = isPreview;
    }

    public void setFullView(boolean isFullView) {
        fullView = isFullView;
    }

    /**
     * Returns the bound model without the document lookup that getContentObject performs.
     */
    @Override
    public DrawObject getContent() {
        return model;
    }

    @Override
    public DrawObject getDrawObject() {
        return model;
    }

    /**
     * Same as setContentObject, including the skip when the reference is unchanged.
     */
    @Override
    public void setContent(DrawObject page) {
        setContentObject(page);
    }

    @Override
    public void setSlide(DrawObject page) {
        setContentObject(page);
    }

    /**
     * Delegates to setContentSize, so the render cache is resized only when the size changes.
     */
    @Override
    public void setSize(int width, int height) {
        setContentSize(width, height);
    }

}
