package app.slide.view;

import app.clipboard.SelectionEvent;
import app.doc.util.TextEditor;
import app.imagecache.SlideMode;
import app.shape.edit.ShapeController;
import app.view.layout.event.SlideEvent;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.graphics.ShapeChangeListener;
import emo.interfaces.graphics.ShapeView;
import emo.interfaces.spreadsheet.ObjectMediatorHub;
import emo.interfaces.spreadsheet.SheetModel2;
import java.awt.BasicStroke;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.Arrays;
import javax.swing.JComponent;

/**
 * The base of the presentation's page views (the slide view, the notes page view): a component
 * that shows one page at a zoom worked out by its layout, holds the shape being edited and the
 * editing states of the shapes, and the guides and snap points of the page.
 */
public abstract class SlideView2 extends JComponent implements ShapeView, ShapeChangeListener {

    /** The stroke of the dashed guides and frames. */
    public static final BasicStroke dashedStroke = new BasicStroke(1f, BasicStroke.CAP_BUTT,
            BasicStroke.JOIN_MITER, 10f, new float[] {3f, 3f}, 0f);

    /** Works out the page's zoom and bounds in the view. */
    protected PageFitter layout = new PageFitter();

    /** The mediator of the shapes of the document shown. */
    protected ShapeController mediator;

    /** The panel of the presentation this view belongs to. */
    protected SlideEditorPanel controller;

    /**
     * The component that edits the shape in editing (its text editor, or a chart's control), or
     * null.
     */
    protected JComponent activeControl;

    /** The shape being edited, or null. */
    protected ISolidObject editObject;

    protected boolean editing;

    protected boolean endRequested;

    /** Where the page's origin stands in the view; worked out again after resetAutoScroll(true). */
    protected Point2D viewOrigin = new Point2D.Double();

    /** The origin before it was last worked out; null until then. */
    protected Point lastLocation;

    /** The point getScrollOrigin hands back, reused. */
    protected Point tmpLocation = new Point();

    /** Whether the next getViewLocation works the origin out again. */
    protected boolean needsLocationUpdate = true;

    /** Whether the list of the page's objects is to be read again. */
    protected boolean objectsDirty;

    /** The objects of the page shown, as last read. */
    protected ISolidObject[] currentObjects;

    /** The area of the selection as last told, in view pixels; null when none was told. */
    protected Rectangle selectionBounds;

    private int editMode;
    private int viewMode;
    private boolean paintNow = true;
    private boolean slideshow;
    private boolean editable = true;
    private boolean preview;
    private boolean pictureClip;
    private boolean pcChange;
    private boolean inkMark;
    private boolean dndDragging;
    private boolean dragging;
    private boolean needInsertLink;
    private boolean lineEdit;
    private boolean drawAbsorb;
    private boolean insertMark;
    private boolean chartEdit;
    private boolean inkMarkLater;
    private boolean guideHighlighted;
    private boolean guideSnapping;
    protected boolean paintSuspended;
    private int snapX = -1;
    private int snapY = -1;
    private int activeVerticalGuide = -1;
    private int activeHorizontalGuide = -1;
    private int[] guideX = new int[0];
    private int[] guideY = new int[0];
    private Component mediaComponent;

    protected SlideView2(ShapeController mediator, boolean paintNow) {
        this.mediator = mediator;
        this.paintNow = paintNow;
    }

    protected SlideView2(SlideEditorPanel controller) {
        this.controller = controller;
    }

    protected SlideView2(boolean slideshow, boolean editable, boolean preview) {
        this.slideshow = slideshow;
        this.editable = editable;
        this.preview = preview;
    }

    /** Binds the view to the mediator of another document's shapes. */
    protected void attachModel(ShapeController mediator) {
        this.mediator = mediator;
    }

    public ShapeController getMediator() {
        return mediator;
    }

    public int getAppType() {
        return 2;
    }

    public JComponent getComponent() {
        return this;
    }

    public PageFitter getPageLayout() {
        return layout;
    }

    public SlideEditorPanel getCurrentDocument() {
        return controller;
    }

    public boolean isSlideshow() {
        return slideshow;
    }

    public boolean isEditable() {
        return editable;
    }

    public boolean isPreview() {
        return preview;
    }

    public boolean isPaintNow() {
        return paintNow;
    }

    // ── zoom and place of the page ──

    public double getViewScale() {
        return layout.getZoom();
    }

    /** Width over height of the page as shown. */
    public double getWHScale() {
        Rectangle r = layout.getBounds();
        return r == null || r.height == 0 ? 1 : (double) r.width / r.height;
    }

    public Point2D getViewLocation() {
        Rectangle r = layout.getBounds();
        return r == null ? new Point2D.Double() : new Point2D.Double(r.x, r.y);
    }

    public Point2D getViewLocation(ObjectMediatorHub hub, SheetModel2 sheet, int index) {
        return getViewLocation();
    }

    public Point2D getViewLocation(ObjectMediatorHub hub, int row, int column) {
        return getViewLocation();
    }

    /**
     * Marks the page's origin to be worked out again on the next getViewLocation, as after a
     * change of the view's size or zoom.
     */
    public void resetAutoScroll(boolean update) {
        needsLocationUpdate = update;
    }

    /** The point the view scrolls from: the page's origin in whole pixels. */
    protected Point getScrollOrigin() {
        Point2D at = getViewLocation();
        tmpLocation.setLocation(at.getX(), at.getY());
        return tmpLocation;
    }

    public Point getScrollPosition() {
        Rectangle visible = getVisibleRect();
        return new Point(visible.x, visible.y);
    }

    public int getViewOffset() {
        return 0;
    }

    /** The bounds of the page in the view. */
    public Rectangle2D getDocumentBounds() {
        Rectangle r = layout.getBounds();
        return r == null ? new Rectangle() : new Rectangle(r);
    }

    public Dimension getOverlaySize() {
        return getSize();
    }

    /** Sets the size of the view the page is fitted into. */
    public void updateLayoutSize(int width, int height, boolean relocate) {
        layout.setViewSize(width, height);
        if (relocate) {
            revalidate();
        }
        repaint();
    }

    /** Sets the size the page is laid out in, keeping the view where it stands. */
    public void setLayoutSize(int width, int height) {
        updateLayoutSize(width, height, false);
    }

    /** Fits the page again when the view's size has changed; true when it did. */
    public boolean updateBoundsIfNeeded() {
        Rectangle r = layout.getBounds();
        if (r == null || layout.getViewWidth() != getWidth() || layout.getViewHeight() != getHeight()) {
            layout.setViewSize(getWidth(), getHeight());
            return true;
        }
        return false;
    }

    public void validateView() {
        updateBoundsIfNeeded();
        revalidate();
    }

    public void repaintView() {
        if (!paintSuspended) {
            repaint();
        }
    }

    public boolean isPaintSuspended() {
        return paintSuspended;
    }

    public void setPaintSuspended(boolean suspended) {
        paintSuspended = suspended;
        if (!suspended) {
            repaint();
        }
    }

    public void repaint(ISolidObject[] objects, boolean force) {
        if (force || !paintSuspended) {
            repaint();
        }
    }

    public int getViewMode() {
        return viewMode;
    }

    public void setViewMode(int mode) {
        viewMode = mode;
    }

    // ── editing ──

    /** The text editor of the shape in text editing, or null (also while a chart is edited). */
    public TextEditor getEditor() {
        return activeControl instanceof TextEditor ? (TextEditor) activeControl : null;
    }

    /** The component the shape in editing is drawn on: its text editor, or else the view itself. */
    public JComponent getCanvas() {
        return activeControl != null ? activeControl : this;
    }

    public ISolidObject getEditObject() {
        return editObject;
    }

    public boolean isEditing() {
        return editing;
    }

    public int getEditMode() {
        return editMode;
    }

    public void setEditMode(int mode) {
        editMode = mode;
    }

    /** Begins editing the shape selected in the mediator. */
    public void beginEdit() {
        ISolidObject[] selected = mediator == null ? null : mediator.getSelectedObjects();
        if (selected != null && selected.length > 0) {
            beginEdit(selected[0]);
        }
    }

    public void beginEdit(ISolidObject object) {
        if (object == null) {
            return;
        }
        editObject = object;
        editing = true;
        repaint();
    }

    public void stopEdit() {
        stopEdit(editObject);
    }

    public void stopEdit(ISolidObject object) {
        if (object != null && object == editObject) {
            editObject = null;
            editing = false;
            activeControl = null;
            repaint();
        }
    }

    public void stopChartEdit() {
        chartEdit = false;
        stopEdit();
    }

    public void setChartEdit(boolean chartEdit) {
        this.chartEdit = chartEdit;
    }

    public boolean isChartEdit() {
        return chartEdit;
    }

    /** Called when the selection of the shapes changed, with the shape now current. */
    public void notifySelectionChanged(ISolidObject current) {
        if (editObject != null && editObject != current) {
            stopEdit();
        }
        repaint();
    }

    public void recalcTextBox(ISolidObject object, int kind) {
        repaint();
    }

    public void changeEditorBackground() {
        if (activeControl != null) {
            activeControl.setOpaque(false);
            activeControl.repaint();
        }
    }

    public void resetEditorBounds() {
        if (activeControl != null && editObject != null) {
            double scale = getViewScale();
            Point2D at = getViewLocation();
            activeControl.setBounds((int) (at.getX() + editObject.getX() * scale),
                    (int) (at.getY() + editObject.getY() * scale),
                    (int) (editObject.getWidth() * scale), (int) (editObject.getHeight() * scale));
        }
    }

    public Component getMediaComponent() {
        return mediaComponent;
    }

    public void setMediaComponent(Component component) {
        mediaComponent = component;
    }

    /** Stops the media shown in the view; with remove, takes its component away. */
    public void stopMedia(boolean remove) {
        if (mediaComponent != null && remove) {
            remove(mediaComponent);
            mediaComponent = null;
            repaint();
        }
    }

    public boolean getOleStatus(boolean editing) {
        return editing ? this.editing && editObject != null : editObject != null;
    }

    // ── editing states of the shapes ──

    public void setPictureClip(boolean b) {
        pictureClip = b;
    }

    public boolean isPictureClip() {
        return pictureClip;
    }

    public void setIsPCChange(boolean b) {
        pcChange = b;
    }

    public boolean isPCChange() {
        return pcChange;
    }

    public boolean isInkMark() {
        return inkMark;
    }

    public void setInkMark(boolean b) {
        inkMark = b;
    }

    public boolean isDndDragging() {
        return dndDragging;
    }

    public void setDndDragging(boolean b) {
        dndDragging = b;
    }

    public boolean isDraging() {
        return dragging;
    }

    public void setDragState(boolean b) {
        dragging = b;
    }

    public boolean isNeedInsertLink() {
        return needInsertLink;
    }

    public void setNeedInsertLink(boolean b) {
        needInsertLink = b;
    }

    public boolean isLineEdit() {
        return lineEdit;
    }

    public void setLineEdit(boolean b) {
        lineEdit = b;
    }

    public boolean isDrawAbsorb() {
        return drawAbsorb;
    }

    public void setDrawAbsorb(boolean b) {
        drawAbsorb = b;
    }

    public boolean isInsertMark() {
        return insertMark;
    }

    public void setInsertMark(boolean b) {
        insertMark = b;
    }

    public boolean isNeedInsertInkMarkLater() {
        return inkMarkLater;
    }

    public void setNeedInsertInkMarkLater(boolean b) {
        inkMarkLater = b;
    }

    /** Inserts the ink mark that was put off. */
    public void insertInkMarkNow() {
        if (inkMarkLater) {
            inkMarkLater = false;
            inkMark = true;
            repaint();
        }
    }

    // ── guides and snapping ──

    public void setGuideHighlighted(boolean b) {
        guideHighlighted = b;
        repaint();
    }

    public boolean isGuideHighlighted() {
        return guideHighlighted;
    }

    public void setGuideSnapping(boolean b) {
        guideSnapping = b;
    }

    public boolean isGuideSnapping() {
        return guideSnapping;
    }

    public void setSnapX(int x) {
        snapX = x;
    }

    public void setSnapY(int y) {
        snapY = y;
    }

    public void setSnapPointX(int x) {
        snapX = x;
    }

    public void setSnapPointY(int y) {
        snapY = y;
    }

    public void setSnapPoint(int x, int y) {
        snapX = x;
        snapY = y;
    }

    public int getSnapX() {
        return snapX;
    }

    public int getSnapY() {
        return snapY;
    }

    public void setActiveVerticalGuide(int index) {
        activeVerticalGuide = index;
    }

    public int getActiveVerticalGuide() {
        return activeVerticalGuide;
    }

    public void setActiveHorizontalGuide(int index) {
        activeHorizontalGuide = index;
    }

    public int getActiveHorizontalGuide() {
        return activeHorizontalGuide;
    }

    public void addGuideX(int x) {
        guideX = Arrays.copyOf(guideX, guideX.length + 1);
        guideX[guideX.length - 1] = x;
    }

    public void addGuideY(int y) {
        guideY = Arrays.copyOf(guideY, guideY.length + 1);
        guideY[guideY.length - 1] = y;
    }

    public int[] getGuideXPositions() {
        return guideX.clone();
    }

    public int[] getGuideYPositions() {
        return guideY.clone();
    }

    // ── what each page view does its own way ──

    /** Sets the zoom of the page; a value of 0 or less is ignored. */
    public abstract void setViewScale(double scale);

    /** Whether the zoom follows the view's size, the whole page shown. */
    public abstract void setAutoScroll(boolean autoScroll);

    /** The zoom at which the whole page fits the view. */
    public abstract double getBaseScale();

    /** The scale the document's pages are drawn at in this view. */
    public abstract float getZoomScale();

    /** The guides, grid and snap settings of the document's pages, or null without a document. */
    public abstract SlideMode getGuides();

    /** Paints what lies under the page's shapes: the background around the page and the page. */
    public abstract void paintBackLayer(Graphics2D g, double scaleX, double scaleY, Point2D origin);

    // ── shared by the page views ──

    /** The page's left edge in the view, as an offset from the scroll origin. */
    public int getMarginX() {
        return -(int) (getViewLocation().getX() - getScrollOrigin().x);
    }

    /** The page's top edge in the view, as an offset from the scroll origin. */
    public int getMarginY() {
        return -(int) (getViewLocation().getY() - getScrollOrigin().y);
    }

    /**
     * Paints the shapes at the scale from the origin, in their order, so that a later shape lies
     * over an earlier one.
     */
    public void paintObjects(Graphics2D g, ISolidObject[] objects, double scaleX, double scaleY,
            Point2D origin, ObjectMediatorHub hub) {
        if (g == null || objects == null) {
            return;
        }
        for (ISolidObject object : objects) {
            if (object != null) {
                object.paint(g, scaleX, scaleY, origin);
            }
        }
    }

    /**
     * The objects of the slide at the index, in their order, as the slide view and the sheet page
     * view give them; the notes page view gives those of the slide's notes page. Null when the
     * panel has no document or the index no slide.
     */
    ISolidObject[] getObjectsByView(int index) {
        app.imagecache.DocumentModel doc = controller == null ? null : controller.getDocument();
        app.slide.layout.PresentationSlide slide = doc == null ? null : doc.getSlide(index);
        return slide == null ? null : slide.getChildren();
    }

    /**
     * The kind of the page the view shows, as SheetModel.getKind gives it: the slide view shows
     * slides (4), the notes page view notes pages (5); here the kind of the document's current
     * page, -1 when there is none.
     */
    protected int getModeType() {
        app.imagecache.DocumentModel doc = controller == null ? null : controller.getDocument();
        app.slide.layout.SheetModel page = doc == null ? null : doc.getCurrentPage();
        return page != null ? page.getKind() : -1;
    }

    /** The objects of the page shown, as last read; the views read them again when marked dirty. */
    public ISolidObject[] getCurrentObjects() {
        return currentObjects;
    }

    /**
     * A change of the document shown: the page's objects are read again before the next paint.
     * The views add what each event type asks of them.
     */
    public void onModelEvent(SlideEvent event) {
        objectsDirty = true;
    }

    /**
     * A change of the selection, which the document hands to the views registered with
     * addStateChangeListener: the page's objects are read again and the area of the old and the
     * new selection is painted, or the whole view when either area is not known (as
     * ShapeEditView does for the views of the other documents).
     */
    @Override
    public void stateChanged(Object event) {
        if (!(event instanceof SelectionEvent)) {
            return;
        }
        Rectangle previous = selectionBounds;
        Rectangle bounds = ((SelectionEvent) event).getBounds();
        // The event goes back to its pool after the listeners ran, so its area is copied.
        selectionBounds = bounds == null ? null : new Rectangle(bounds);
        objectsDirty = true;
        if (previous == null || selectionBounds == null) {
            repaint();
        } else {
            repaint(previous.union(selectionBounds));
        }
    }

    /**
     * Marks the page's objects to be read again (true) or as read (false); a change is painted
     * at once.
     */
    public void setChanged(boolean change) {
        this.objectsDirty = change;
        if (change) {
            repaint();
        }
    }

    /**
     * Lets go of the document: ends the editing, takes the media away and drops the shape being
     * edited, its text editor, the objects read and the mediator.
     */
    public void dispose() {
        stopEdit();
        stopMedia(true);
        editObject = null;
        activeControl = null;
        currentObjects = null;
        mediator = null;
    }

    // ── text of placeholders ──

    /** Paints the lines of text centred in the shape's box. */
    public static void paintShape(Graphics2D g, ISolidObject shape, String[] texts, double scaleX,
            double scaleY, Point2D origin) {
        paintShapeImpl(g, shape, texts, scaleX, scaleY, origin, 0, false);
    }

    /**
     * Paints the lines of text in the shape's box at the scale, from the origin. Option 0 centres
     * them both ways, 1 puts them at the top left; top puts them at the top.
     */
    public static void paintShapeImpl(Graphics2D g, ISolidObject shape, String[] texts, double scaleX,
            double scaleY, Point2D origin, int option, boolean top) {
        if (g == null || shape == null || texts == null || texts.length == 0) {
            return;
        }
        double ox = origin == null ? 0 : origin.getX();
        double oy = origin == null ? 0 : origin.getY();
        int x = (int) (ox + shape.getX() * scaleX);
        int y = (int) (oy + shape.getY() * scaleY);
        int w = (int) (shape.getWidth() * scaleX);
        int h = (int) (shape.getHeight() * scaleY);
        FontMetrics fm = g.getFontMetrics();
        int lineHeight = fm.getHeight();
        int textY = (option == 1 || top) ? y + fm.getAscent() : y + (h - lineHeight * texts.length) / 2 + fm.getAscent();
        for (String text : texts) {
            if (text != null) {
                int textX = option == 1 ? x : x + (w - fm.stringWidth(text)) / 2;
                g.drawString(text, textX, textY);
            }
            textY += lineHeight;
        }
    }

    public SlideEditorPanel getController() {
        return controller;
    }

    /** Moves the vertical guide at the position to x. */
    public void setGuideX(int index, int x) {
        if (index >= 0 && index < guideX.length) {
            guideX[index] = x;
            repaint();
        }
    }

    public void setGuideY(int index, int y) {
        if (index >= 0 && index < guideY.length) {
            guideY[index] = y;
            repaint();
        }
    }
}
