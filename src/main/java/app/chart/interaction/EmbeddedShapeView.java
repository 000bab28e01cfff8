package app.chart.interaction;

import app.clipboard.ShapeEditView;
import app.shape.ShapeObject;
import app.shape.ole.OleObject2;
import app.sheet.drawing2.ShapeAnchor;
import app.sheet.view.SheetView;
import emo.chart.control.ChartControl;
import emo.doors.DoorData;
import emo.enative.EClient;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.graphics.ShapeModel;
import emo.interfaces.spreadsheet.ObjectMediatorHub;
import emo.interfaces.spreadsheet.SheetModel2;

import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.regex.Pattern;

import javax.swing.SwingUtilities;

/**
 * The shape layer of a worksheet: the shape view that lies over a SheetView's cells. Its origin
 * follows the sheet's panes and scrolling; it places chart editors over the sheet, keeps the
 * native view handle of the sheet's embedded objects, and can paint a range of the sheet into an
 * embedded object (a clipped viewport at a row and column scale).
 */
public class EmbeddedShapeView extends ShapeEditView implements ComponentListener {

	/** Set while a single click may still turn into a chart edit; the next click checks it. */
	public static boolean chartEditLocked;

	/** A cell or range reference such as A1, $B$2:C10 or Sheet1!A1:B2. */
	private static final Pattern RANGE = Pattern.compile(
			"(?:(?:'[^']+'|[^!:'\\s]+)!)?\\$?[A-Za-z]{1,3}\\$?\\d+(?::\\$?[A-Za-z]{1,3}\\$?\\d+)?");

	private boolean busy;
	private boolean active;
	private boolean embedded;
	private boolean clipped;
	private boolean selectionVisible = true;
	private ShapeAnchor anchor;
	private double scaleY = 1.0;
	private int viewportPage = -1;
	private float viewportWidth;
	private float viewportHeight;

	public EmbeddedShapeView(CommentShape mediator, boolean useMouseListener) {
		super(mediator, useMouseListener);
	}

	public static void setChartEditLocked(boolean locked) {
		chartEditLocked = locked;
	}

	/** True between clearState and the next refreshView, while the view holds no objects. */
	public boolean isBusy() {
		return busy;
	}

	/** Media and controls play in an interactive sheet, not when printed, previewed or embedded. */
	public boolean isPlaybackEnabled() {
		return !isPrintMode() && !isPreviewMode() && !embedded;
	}

	public void setActiveFlag(boolean active) {
		this.active = active;
	}

	public void setEmbedded(boolean embedded) {
		this.embedded = embedded;
	}

	public void setClipped(boolean clipped) {
		this.clipped = clipped;
	}

	public void setSelectionVisible(boolean visible) {
		this.selectionVisible = visible;
	}

	public ShapeAnchor getAnchor() {
		return anchor;
	}

	public void setAnchor(ShapeAnchor anchor) {
		this.anchor = anchor;
	}

	/** The vertical scale of the view; the view's width-to-height scale follows from both. */
	public void setScaleY(float scale) {
		if (scale > 0 && scale != scaleY) {
			scaleY = scale;
			repaint();
		}
	}

	@Override
	public double getWHScale() {
		return getViewScale() / scaleY;
	}

	/** The size of the range painted into an embedded object; page is the printed page, -1 none. */
	public void setViewport(int page, float width, float height) {
		this.viewportPage = page;
		this.viewportWidth = width;
		this.viewportHeight = height;
	}

	@Override
	public Rectangle getViewPortBounds() {
		if (clipped) {
			return new Rectangle(0, 0, (int) Math.ceil(viewportWidth), (int) Math.ceil(viewportHeight));
		}
		return super.getViewPortBounds();
	}

	@Override
	public void paintSelection(Graphics2D g, ISolidObject o, double viewScaleX, double viewScaleY,
			Point2D point2D) {
		if (selectionVisible && viewportPage < 0) {
			super.paintSelection(g, o, viewScaleX, viewScaleY, point2D);
		}
	}

	/** The sheet pane this view shows: the active pane of its sheet. */
	public int getPaneIndex() {
		return getParent() instanceof SheetView ? ((SheetView) getParent()).getGridIndex() : 0;
	}

	/** Where the sheet's origin lies, in view pixels, for the pane that holds the point (x, y). */
	@Override
	public Point2D getViewLocation(ObjectMediatorHub hub, int x, int y) {
		if (!(hub instanceof SheetView)) {
			return getViewLocation();
		}
		SheetView sv = (SheetView) hub;
		for (int pane = 0; pane < 4; pane++) {
			if (sv.getPaneBounds(pane).contains(x, y)) {
				return paneOrigin(sv, pane);
			}
		}
		return paneOrigin(sv, sv.getGridIndex());
	}

	@Override
	public Point2D getViewLocation(ObjectMediatorHub hub, SheetModel2 sheet, int pane) {
		return hub instanceof SheetView ? paneOrigin((SheetView) hub, pane) : getViewLocation();
	}

	@Override
	public Point2D getViewLocation() {
		if (getParent() instanceof SheetView) {
			SheetView sv = (SheetView) getParent();
			return paneOrigin(sv, sv.getGridIndex());
		}
		return super.getViewLocation();
	}

	private static Point2D paneOrigin(SheetView sv, int pane) {
		return new Point2D.Float(sv.getPaneLeft(pane) - sv.getLeadingSize(pane),
				sv.getPaneTop(pane) - sv.getEdgeSize(pane));
	}

	/** The sheet scrolled: the origin moves with it. */
	public void updateScroll() {
		viewOrigin = getViewLocation();
		repaint();
	}

	/** Whether any part of the shape shows in the visible part of the view. */
	public boolean isInsideRange(ShapeObject object) {
		Rectangle2D r = object.getRectBounds();
		Point2D o = getViewLocation();
		double s = getViewScale();
		double sy = s / getWHScale();
		Rectangle2D shown = new Rectangle2D.Double(r.getX() * s + o.getX(), r.getY() * sy + o.getY(),
				r.getWidth() * s, r.getHeight() * sy);
		return shown.intersects(getVisibleRect());
	}

	/** Puts a chart editor onto the sheet, at {@code at} or where it stands in this view. */
	public void positionOverlay(ChartControl control, SheetView sheet, Point2D at) {
		Point p = at != null ? new Point((int) at.getX(), (int) at.getY())
				: control.getParent() == sheet ? control.getLocation()
						: SwingUtilities.convertPoint(this, control.getLocation(), sheet);
		if (control.getParent() != sheet) {
			sheet.add(control);
		}
		control.setLocation(p);
	}

	/** Keeps a chart editor on the sheet inside the sheet's cell area. */
	public void sizeOverlay(ChartControl control, SheetView sheet) {
		Rectangle cells = sheet.getPaneBounds(sheet.getGridIndex());
		Rectangle b = control.getBounds();
		int w = Math.max(0, Math.min(b.width, cells.x + cells.width - Math.max(b.x, cells.x)));
		int h = Math.max(0, Math.min(b.height, cells.y + cells.height - Math.max(b.y, cells.y)));
		control.setSize(w, h);
		sheet.revalidate();
		sheet.repaint();
	}

	/** Empties the view until refreshView fills it again from the model. */
	public void clearState() {
		busy = true;
		currentObjects = null;
		objectsDirty = true;
		editObject = null;
	}

	/**
	 * Reloads the objects from the model: all of them, or, with {@code selectionOnly}, only the
	 * selection marks are repainted.
	 */
	public void refreshView(boolean all, boolean selectionOnly) {
		busy = false;
		if (all) {
			objectsDirty = true;
			loadCurrentObjects();
		}
		if (selectionOnly) {
			refreshSelection();
		} else {
			repaint();
		}
	}

	public void refresh() {
		refreshView(true, false);
	}

	public void clearCache() {
		currentObjects = null;
		objectsDirty = true;
	}

	public void refreshSelection() {
		ISolidObject[] sel = getMediator() == null ? null : getMediator().getSelectedObjects();
		if (sel != null) {
			repaint(sel, true);
		} else {
			repaint();
		}
	}

	public void setMultiSelected(boolean multi) {
		if (multi) {
			refreshSelection();
		}
	}

	public int getSelectionCount() {
		ISolidObject[] sel = getMediator() == null ? null : getMediator().getSelectedObjects();
		return sel == null ? 0 : sel.length;
	}

	@Override
	public boolean isSelected() {
		return getSelectionCount() > 0;
	}

	/** The cells rather than shapes are selected in the active sheet. */
	public boolean isSheetSelected() {
		return active && getSelectionCount() == 0;
	}

	public boolean isAllSelected() {
		ShapeModel model = getMediator() == null ? null : getMediator().getModel();
		ISolidObject[] all = model == null ? null : model.getCurrentObjects();
		int count = getSelectionCount();
		return count > 0 && all != null && count >= all.length;
	}

	public void setAllSelected(boolean all) {
		if (all && !isAllSelected()) {
			getMediator().selectAll();
		} else if (!all && isAllSelected()) {
			getMediator().deSelectAll();
		}
	}

	/** The native handle of the sheet's view for embedded objects (0 where there is none). */
	public long getNativeHandle(boolean create) {
		ShapeModel model = getMediator() == null ? null : getMediator().getModel();
		return model instanceof SheetShapeModel ? ((SheetShapeModel) model).getViewHandle(create, this) : 0L;
	}

	/** Called once the native handle of the view exists: the embedded objects are shown on it. */
	public void initNative() {
		objectsDirty = true;
		repaint();
	}

	public void ensureNativeWindow() {
		getNativeHandle(true);
	}

	/** After the sheet's model changed, the native objects are shown (38) or hidden (39) again. */
	public void restoreOleState(boolean shown) {
		long handle = getNativeHandle(false);
		if (handle != 0L) {
			EClient.setStatus(handle, shown ? 38 : 39);
		}
	}

	/** A range reference an embedded control may take its list from. */
	public boolean isValidRange(String range) {
		return range != null && RANGE.matcher(range.trim()).matches();
	}

	public void activateObject(OleObject2 object) {
		Object shape = object.getSolidObject();
		if (shape instanceof ISolidObject) {
			beginEdit((ISolidObject) shape);
		}
	}

	public void updateObject(OleObject2 object) {
		Object shape = object.getSolidObject();
		if (shape instanceof ISolidObject) {
			repaint(new ISolidObject[] { (ISolidObject) shape }, false);
		} else {
			repaint();
		}
	}

	public void updateEmbeddedObject(OleObject2 object, DoorData sheet) {
		setChanged(true);
		updateObject(object);
	}

	@Override
	public void componentResized(ComponentEvent e) {
		repaint();
	}

	@Override
	public void componentMoved(ComponentEvent e) {
		repaint();
	}

	@Override
	public void componentShown(ComponentEvent e) {
		repaint();
	}

	@Override
	public void componentHidden(ComponentEvent e) {
		repaint();
	}
}
