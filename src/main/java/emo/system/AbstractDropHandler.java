/*
 * Implements the shared drop-target side of drag and drop: it previews dragged shapes or view
 * items as an XOR-drawn dashed outline that follows the cursor and snaps to nearby absorb points,
 * then hands the dropped data over for insertion. dragEnter fetches the drag payload through
 * DndManager, stores it in dropData and builds the outline paths; dragOver and updateSnap move and
 * redraw them; acceptDrop inserts and clears all drag state. importData is a separate route for
 * text and HTML transfers, which ends in the abstract importItem. Most interface methods are fixed
 * stubs, and getView2 and getComponent return null here.
 */
package emo.system;

import game.commonkit.ObjectRenderUtil;
import emo.doors.Document2;
import emo.ebeans.UIConstants;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.graphics.ShapeView;

import app.ui.shape.ShapeElement;
import app.rentavia.DocumentConverter;
import app.core.io.FileSession;
import app.view2.PageView;
import app.view2.ViewItem;
import app.fileio.DocumentOpener;
import app.export.html.HtmlDocumentLoader;
import app.insert.items.ItemHolder;
import app.insert.items.ItemLocator;
import app.clipboard.HitTester;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragSourceDragEvent;
import java.awt.dnd.DragSourceDropEvent;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.io.File;
import java.io.InputStream;
import java.io.Reader;
import java.util.ArrayList;

import javax.swing.JComponent;

public abstract class AbstractDropHandler implements DragDropHandler {

	/**
	 * Payload of the current drag, set by dragEnter and cleared on exit, end or drop; its runtime
	 * type picks how outlines are built and how the drop is inserted.
	 */
	private Object dropData;

	/**
	 * Horizontal and vertical view scales captured in dragEnter; heightScale is viewScale divided
	 * by the view's width-to-height scale.
	 */
	private double viewScale = 1, heightScale = 1;
	/**
	 * Half the width and height of the bounds outline, so the preview is centred on the cursor.
	 */
	protected int offsetX, offsetY;
	/**
	 * Current preview position in component pixels, moved to the cursor and possibly shifted by
	 * snapping.
	 */
	protected int dropX, dropY;
	private Point dragLocation;

	/**
	 * lastOutline holds the path most recently drawn in XOR mode, so it can be drawn again to
	 * erase it; null means nothing is on screen.
	 */
	protected GeneralPath dragOutline, lastOutline;
	protected GeneralPath boundsPath;

	private BasicStroke dashStroke;
	
	public static int TYPE_TEXT = 0;
	
	public static int TYPE_OBJECT = 1;
	
	public static int TYPE_FILE = 2;
	
	/**
	 * Receives text (TYPE_TEXT with a String) or a loaded HTML document (TYPE_FILE with a
	 * Document2) from importData.
	 */
	public abstract boolean importItem(int type, Object data, DropTargetDropEvent e);

	@Override
	public boolean acceptDrop(DropTargetDropEvent e) {
		// Queried before the null checks so that stopEdit can be called on every early exit
		// whenever the manager returned something.
		Object lastObj = DndManager.dispatchMessage(263, this, null);

		// Returns true only when no payload is held; every path after this returns false.
		if (getDropData() == null) {
			if (lastObj != null)
				getView2().stopEdit();
			return true;
		}

		if (dragOutline == null) {
			if (lastObj != null)
				getView2().stopEdit();
			return false;
		}
		// Records the drop point used by transformShape, then inserts according to the payload
		// type at the possibly snapped dropX and dropY.
		dragLocation = e.getLocation();
		if (dropData instanceof ISolidObject[])
			insertObjects((ISolidObject[]) dropData, dropX, dropY);
		else if (dropData instanceof ViewItem[]) {
			// nothing to insert
		}else if (dropData instanceof ItemHolder[]) {			
			AppContext2 ctx = AppContext2.findContext(e.getDropTargetContext().getComponent());	
			ItemLocator.forContext(ctx).insertItems(ctx, dropData, dropX, dropY);
		} else if (lastObj != null)
			getView2().stopEdit();

		// Clears all drag and snap state so the next dragEnter starts fresh.
		setDropData(null);
		dragOutline = null;
		lastOutline = null;
		boundsPath = null;
		clearSnapData();
		return false;
	}

	@Override
	public boolean canImport(Transferable t) {
		return true;
	}

	@Override
	public void dragEnter(DropTargetDragEvent e) {

		Object dragObj = DndManager.dispatchMessage(263, this, null);

		// Only a payload that is neither a handler nor a String array is previewed; otherwise the
		// second query is tried and the handler leaves with no payload and no outlines.
		if (dragObj != null && !(dragObj instanceof DragDropHandler) && !(dragObj instanceof String[])) {
			setDropData(dragObj);
		} else {
			dragObj = DndManager.dispatchMessage(276, this, null);
			if (dragObj != null && !(dragObj instanceof DragDropHandler) && !(dragObj instanceof ShapeElement)) {
				setDropData(dragObj);
			} else {
				setDropData(null);
			}
			setDropData(null);
			dragOutline = null;
			lastOutline = null;
			boundsPath = null;
			clearSnapData();
			return;
		}

		Point dropPoint = e.getLocation();
		dragLocation = dropPoint;
		this.dropX = dropPoint.x;
		this.dropY = dropPoint.y;
		// Scales are read before computeOutlines because transformShape and the page-outline sizes
		// depend on them.
		this.viewScale = getView2().getViewScale();
		heightScale = viewScale / getView2().getWHScale();

		AppContext2 ctx = AppContext2.findContext(e.getDropTargetContext().getComponent());

		// outlines[0] is the shape outline that is drawn, outlines[1] the bounds outline whose
		// rectangle gives the centring offset and translation.
		GeneralPath[] outlines = computeOutlines(ctx);
		this.dragOutline = outlines[0];
		this.boundsPath = outlines[1];
	}
	
	public void resetLastOutline(){
		lastOutline = null;
	}

	@Override
	public void dragExit(DropTargetEvent dte) {
		// Drawing the same path again in XOR mode erases the preview that updateSnap left on
		// screen.
		if (lastOutline != null) {
			drawOutline(dragOutline);
			lastOutline = null;
		}
		setDropData(null);
	}

	@Override
	public void dragOver(DropTargetDragEvent dtde) {
		if (dropData == null) {

			return;
		}
		updateSnap(dtde);
	}
	
	/**
	 * Moves the preview to the cursor, snapping it when a dragged absorb point comes within 5
	 * model units of a target point. An unchanged position returns at once, so no redraw happens
	 * and the XOR preview stays intact.
	 */
	protected void updateSnap(DropTargetDragEvent e){
		if (dragOutline == null) {
			e.rejectDrag();
			return;
		}
		Point dropPoint = e.getLocation();
		int dx = dropPoint.x;
		int dy = dropPoint.y;

		if (dropX == dx && dropY == dy) {
			return;
		}

		// Erase the old preview before dropX and dropY change, since erasing needs the same
		// translation it was drawn with.
		if (lastOutline != null)
			drawOutline(lastOutline);

		dropX = dx;
		dropY = dy;

		hitIndex = -1;

		if (snapPoints != null && snapTargets != null && boundsPath != null) {

			Rectangle rect = boundsPath.getBounds();
			for (int k = 0; k < snapPoints.size(); k += 2) {

				// Each snap point is moved by the same translation drawOutline uses; subtracting
				// the view location and dividing by the scales turns it into model coordinates.
				double x = ((Integer) snapPoints.get(k)).intValue() + (dropX - offsetX - rect.x);
				double y = ((Integer) snapPoints.get(k + 1)).intValue() + (dropY - offsetY - rect.y);

				double _x;
				double _y;
				if (snapOffset == null) {
					_x = x / viewScale;
					_y = y / heightScale;
				} else {
					_x = (x - snapOffset.getX()) / viewScale;
					_y = (y - snapOffset.getY()) / heightScale;
				}

				for (int i = 0; i < snapTargets.size(); i += 2) {

					double dx1 = ((Integer) snapTargets.get(i)).intValue() - _x;
					double dy1 = ((Integer) snapTargets.get(i + 1)).intValue() - _y;

					// Example with both scales 2: dx1 = 3, dy1 = 4 gives n = 5, which passes, and
					// dropX grows by 6 and dropY by 8. The break leaves only the target loop, so
					// later snap points are tested against the shifted drop point and hitIndex
					// ends at the last point that matched.
					if (dx1 <= 5 && dy1 <= 5) {
						int n = (int)(Math.sqrt(dx1 * dx1 + dy1 * dy1) + 0.5);

						if (n <= 5) {
							x = dx1 * viewScale;
							y = dy1 * heightScale;

							dropX += (int) (x + 0.5);
							dropY += (int) (y + 0.5);

							hitIndex = k / 2;

							break;
						}
					}
				}
			}
		}

		// Draws at the new position and records it so the next move or exit can erase it.
		drawOutline(dragOutline);

		lastOutline = dragOutline;
	}

	/**
	 * Passes the scales and centring offsets so the mediator can map the pixel drop point back to
	 * model space, then drops the preview state.
	 */
	protected void insertObjects(ISolidObject[] objects, int x, int y) {
		getView2().getMediator().dragDropInsertObject(objects, x, y, getView2(), offsetX, offsetY, viewScale, heightScale);

		this.dragOutline = null;
		lastOutline = null;
		boundsPath = null;
		clearSnapData();
	}

	@Override
	public DataFlavor[] getFlavors() {

		return null;
	}

	@Override
	public Object getTransferData2(Transferable t, DataFlavor f) {

		return null;
	}

	@Override
	public Transferable createTransferable(DragGestureEvent e) {

		return null;
	}

	@Override
	public boolean isDragEnabled() {

		return true;
	}

	@Override
	public int getDragAction() {

		return 5;
	}

	@Override
	public boolean canDropAt(Point p, Transferable transferable) {

		return true;
	}
	
    public boolean canDrop(DropTargetDropEvent dtde){
    	return canDropAt(dtde.getLocation(), dtde.getTransferable());
    }

	@Override
	public boolean handleDrop(DropTargetDropEvent e) {

		return true;
	}

	@Override
	public boolean isDragging() {

		return true;
	}

	@Override
	public Insets getDragInsets() {

		return null;
	}

	@Override
	public void setDragPoint(Point p) {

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
	public void setDragAction(int action) {

	}

	@Override
	public JComponent getComponent() {

		return null;
	}

	public boolean canDrop(DragDropHandler source, DragDropHandler dest) {

		return true;
	}

	@Override
	public void onDragEnd(DragSourceDropEvent e) {
		setDropData(null);
	}

	/**
	 * Builds the two preview paths for the payload, and for shapes also the snap data. For
	 * ISolidObject arrays the outline is the union of each object's transformed shape and the
	 * bounds path the union of each object's transformed bounds. For ViewItem arrays only the
	 * first path is set. The centring offsets come from the second path's bounds.
	 */
	private GeneralPath[] computeOutlines(AppContext2 ctx) {
		if (dropData == null)
			return null;

		GeneralPath path1 = null;
		GeneralPath path2 = null;

		// A one-element array reused so the bounds helper handles one object at a time.
		ISolidObject[] tarObjs = new ISolidObject[1];

		if (dropData instanceof ISolidObject[]) {

			ISolidObject[] objs = (ISolidObject[]) dropData;

			boolean linked = HitTester.anyLinked(objs);
			int length = objs.length;

			ShapeView pageView = getView2();
			for (int k = 0; k < length; k++) {

				tarObjs[0] = objs[k];

				// With any linked object in the set, shape outlines are skipped and the bounds
				// path is cloned into the outline afterwards.
				if (!linked) {
					if (path1 == null) {
						path1 = new GeneralPath(transformShape(tarObjs[0].getFinalShirrShape()));
					} else {
						Shape tmp = transformShape(tarObjs[0].getFinalShirrShape());
						path1.append(tmp, false);
					}
				}

				tarObjs[0].setRecalcBounds(true);
				if (path2 == null) {
					path2 = new GeneralPath(transformShape(ObjectRenderUtil.getBoundsOfObjects(tarObjs)));
				} else {
					Shape tmp = transformShape(ObjectRenderUtil.getBoundsOfObjects(tarObjs));
					path2.append(tmp, false);
				}

				// Absorb points are gathered only when the view draws them; the list is emptied
				// before each collection call.
				if (pageView.isDrawAbsorb() && ObjectRenderUtil.hasAbsorbPointRecursive(objs[k])) {
					if (snapPoints == null) {
						snapPoints = new ArrayList();
					} else {
						snapPoints.clear();
					}

					snapPoints = ObjectRenderUtil.collectAbsorbPointsRecursive(objs[k], snapPoints, true, viewScale, heightScale,
																				dragLocation, true);
				}
			}

			if (linked && path1 == null && path2 != null) {
				path1 = (GeneralPath) path2.clone();
			}

			int size = snapPoints != null ? snapPoints.size() : 0;
			if (size > 0) {
				// One cross marker per stored x,y pair, drawn in drawOutline and highlighted at
				// hitIndex.
				targetPaths = new GeneralPath[size / 2];
				for (int i = 0; i < size; i += 2) {
					targetPaths[i / 2] = ObjectRenderUtil.createCrossPath((Integer) snapPoints.get(i),
																			(Integer) snapPoints.get(i + 1), 1.0, 1.0,
																			null);
				}

				ISolidObject[] objects = getView2().getMediator().getModel().getCurrentObjects();
				if (snapTargets == null)
					snapTargets = new ArrayList();
				else
					snapTargets.clear();

				// The view location is stored so updateSnap can move snap points into the same
				// coordinates as the targets; an empty target list becomes null, which turns
				// snapping off.
				snapOffset = pageView.getViewLocation();
				snapTargets = ObjectRenderUtil.collectAbsorbPoints(objects, snapTargets);
				if (snapTargets.size() == 0)
					snapTargets = null;
			}
		} else if (dropData instanceof ViewItem[]) {

			PageView pageView = ctx.getView().getPageView();
			pageView.setItems((ViewItem[]) dropData);

			// A dirty page uses its own path scaled by the view scales; otherwise a rectangle from
			// the origin is built from the page width and getPageLeft.
			if (pageView.isPageDirty()) {
				AffineTransform scale = AffineTransform.getScaleInstance(viewScale, heightScale);
				GeneralPath tmpPath = pageView.getPagePath();
				path1 = new GeneralPath(tmpPath.createTransformedShape(scale));
			} else {
				float left = 0;
				float right = (float) (pageView.getPageWidth() * viewScale);
				float top = 0;
				float bottom = (float) (pageView.getPageLeft() * heightScale);

				path1 = new GeneralPath();
				path1.moveTo(left, top);
				path1.lineTo(right, top);
				path1.lineTo(right, bottom);
				path1.lineTo(left, bottom);
				path1.closePath();
			}
		}

		Rectangle rect = path2.getBounds();
		// Example: bounds at x 10 with width 40 and a drop at x 100 give offsetX 20 and a
		// translation of 70, so the bounds span 80 to 120, centred on the cursor.
		offsetX = rect.width / 2;
		offsetY = rect.height / 2;
		GeneralPath[] outlines = { path1, path2 };
		return outlines;
	}

	protected Shape transformShape(Shape shape) {
		return ObjectRenderUtil.transformShapeWithFlag(shape, viewScale, heightScale, dragLocation, true);
	}

	/**
	 * Draws in XOR mode against the window back colour, so each call toggles the path on or off;
	 * the crosses and the highlighted cross toggle with it. The graphics context is disposed in
	 * the finally block.
	 */
	protected void drawOutline(GeneralPath path1) {
		if (dragOutline == null)
			return;
		Graphics2D g = (Graphics2D) getComponent().getGraphics();
		try {
			if (g != null) {
				Rectangle rect = boundsPath.getBounds();
				if (dashStroke == null)
					dashStroke = new BasicStroke(1.0F, BasicStroke.CAP_BUTT, BasicStroke.JOIN_ROUND, 10.0F,
							new float[] { 5.0F, 5.0F }, 0.0F);
				g.setStroke(dashStroke);
				g.setXORMode(UIConstants.WINDOW_BACKCOLOR);
				g.translate(dropX - offsetX - rect.x, dropY - offsetY - rect.y);
				g.draw(path1);

				if (targetPaths != null) {

					if (highlightStroke == null)
						highlightStroke = new BasicStroke(2.0F);

					g.setStroke(highlightStroke);
					for (int i = 0; i < targetPaths.length; i++) {
						g.draw(targetPaths[i]);
					}

					if (hitIndex != -1) {
						Color color = g.getColor();
						g.setColor(ObjectRenderUtil.highlightColor);
						g.draw(targetPaths[hitIndex]);
						g.setStroke(dashStroke);
						g.setColor(color);
					}
				}
			}
		} finally {
			if (g != null) {
				g.dispose();
			}
		}
	}

	private BasicStroke highlightStroke;

	private GeneralPath[] targetPaths;
	private int hitIndex = -1;
	private ArrayList snapPoints, snapTargets;
	private Point2D snapOffset;

	@Override
	public void onDragMotion(DragSourceDragEvent dsde) {

	}

	/**
	 * Returns null here; the drop, drag and insert paths dereference this result.
	 */
	public ShapeView getView2() {

		return null;
	}

	@Override
	public Object dispatch(int id, Object arg1, Object arg2) {

		return null;
	}

	/**
	 * Drops cross paths, snap lists and the view location and resets hitIndex, so stale snap
	 * targets never carry into another drag.
	 */
	private void clearSnapData() {
		if (targetPaths != null) {
			for (int i = 0; i < targetPaths.length; i++) {
				targetPaths[i] = null;
			}
			targetPaths = null;
		}
		hitIndex = -1;
		if (snapPoints != null) {
			snapPoints.clear();
			snapPoints = null;
		}
		if (snapTargets != null) {
			snapTargets.clear();
			snapTargets = null;
		}
		snapOffset = null;
	}

	public void clearState() {
	}
	
	public void clearPending(){
	}

	/**
	 * Tries the sources in order: the first DndManager query accepting a String array, the second
	 * accepting a ShapeElement, two more manager dispatches, and finally plain or HTML text from
	 * the transferable. Errors are logged and give false.
	 */
	public boolean importData(DropTargetDropEvent e) {
		AppContext2 ctx = AppContext2.findContext(e.getDropTargetContext().getComponent());
		try {
			Object data = DndManager.dispatchMessage(263, null, null);
			if (data != null) {
				e.acceptDrop(e.getDropAction());
				if (data instanceof String[]) {
					this.dispatch(518, null, null);
					clearPending();
					ctx.getDocument().doSpecial(3, 110, 0, data);
					return true;
				}
				// Data came from the first query but was not a String array: the drop is accepted,
				// but nothing is imported.
				return false;
			}
			data = DndManager.dispatchMessage(276, null, null);
			if (data != null) {
				e.acceptDrop(e.getDropAction());
				if (data instanceof ShapeElement) {
					this.dispatch(518, null, null);
					clearPending();
					ctx.getDocument().doSpecial(3, 110, 0, null);
					return true;
				}
			}

			data = DndManager.dispatchMessage(9, e, null);
			if (data != null) {
				return true;
			}
			data = DndManager.dispatchMessage(9, e, this);
			if (data != null) {
				return true;
			}

			DataFlavor plainTextFlavor = DataFlavor.plainTextFlavor;
			// Once plain text is supported, every text/plain or text/html flavor with a listed
			// charset is tried, and true is returned even if none of them matched.
			if (e.isDataFlavorSupported(plainTextFlavor)) {
				Transferable transferable = e.getTransferable();
				DataFlavor[] arrDataFlavor = transferable.getTransferDataFlavors();
				e.acceptDrop(e.getDropAction());
				for (int i = 0; i < arrDataFlavor.length; i++) {
					DataFlavor type = arrDataFlavor[i];
					if (type.isMimeTypeEqual("text/plain")) {
						String cs = type.getParameter("charset");
						if (cs != null) {
							boolean ascii = cs.equals("ascii");
							if (ascii || cs.equals("unicode") || cs.equals("utf-16le")) {
								Object reader = transferable.getTransferData(type);
								StringBuffer buffer = readText(reader, ascii);
								String text = buffer.toString();
								importItem(TYPE_TEXT, text, e);
							}
						}
					} else if (type.isMimeTypeEqual("text/html")) {
						String cs = type.getParameter("charset");
						if (cs != null) {
							boolean ascii = cs.equals("ascii");
							if (ascii || cs.equals("unicode") || cs.equals("Unicode") || cs.equals("utf-16le")) {
								Object reader = transferable.getTransferData(type);
								StringBuffer buffer = readText(reader, ascii);
								if (buffer != null) {
									// HTML text is written to a file and opened as a fragment, and
									// the loaded document is passed on as TYPE_FILE; if opening
									// throws after the session exists, that session is still used.
									File htmlFile = DocumentConverter.toFile(buffer.toString());
									if (htmlFile != null) {
										FileSession session = null;
										try {
											session = DocumentOpener.openFile(ctx, 8, htmlFile, null);
											HtmlDocumentLoader htmlSession = (HtmlDocumentLoader) session;
											htmlSession.setFragmentMode(true);
											htmlSession.setSkipCheck(false);
											session.openSession();
											session.writeToSession(ctx, 1);
										} catch (Exception e1) {
											e1.printStackTrace();
										}
										if (session != null) {
											Document2 doc = session
													.getSessionInfo();
											importItem(TYPE_FILE, doc, e);
											session.closeSession();
											session.flushSession();
											return true;
										}
									}
								}
							}
						}
					}
				}
				return true;
			} else {
				return false;
			}
		} catch (Exception e1) {
			ErrorLog.log(e1);
		}
		return false;
	}

	/**
	 * Reads text from a Reader or InputStream until a zero or end of stream, and returns null for
	 * other sources or on read error. Reader or ascii input is read one character at a time with
	 * carriage returns turned into line feeds.
	 */
	private StringBuffer readText(Object reader, boolean ascii) {

		InputStream stream = null;
		Reader input = null;

		if (reader instanceof Reader) {
			input = (Reader) reader;
		} else if (reader instanceof InputStream) {
			stream = (InputStream) reader;
		} else {
			return null;
		}

		StringBuffer buffer = new StringBuffer();

		int ch;

		boolean isUTF16 = true;
		try {
			while (true) {
				ch = stream != null ? stream.read() : input.read();
				// Unicode bytes are paired low byte first: bytes 0x41 then 0x00 give 0x41; a pair
				// equal to 0xFFFE is skipped and stops the pairing.
				if (!ascii && input == null) {
					int ch2 = stream.read();
					if (ch != -1 && isUTF16) {
						ch = (ch & 0xff) | (ch2 << 8);
					}
					if (ch == 0xFFFE) {
						isUTF16 = false;
						continue;
					}
					if (ch == 0 || ch == -1) {
						break;
					}
					buffer.append((char) ch);
				} else {
					if (ch == 0 || ch == -1) {
						break;
					}
					if (ch == '\r')
						ch = '\n';
					buffer.append((char) ch);
				}
			}
		} catch (Exception e) {
			return null;
		}

		return buffer;
	}

	public void setDropData(Object dropData) {
		this.dropData = dropData;
	}

	public Object getDropData() {
		return dropData;
	}

	public GeneralPath getDragOutline() {
		return dragOutline;
	}
}
