/*
 * Displays a captured screen image and lets the user drag out a region, then move it or resize it
 * by eight handles, with a magnifier and pixel readout following the cursor while selecting. Mouse
 * handlers update the raw edges left, top, right and bottom, which mouseDragged normalizes into
 * the selection rectangle, the handle squares and a subimage that paintComponent draws undimmed
 * over a darkened copy. After the first drag a toolbar opens around the selection. A chosen tool
 * overlays an annotation panel that shares the annotation list, which undo, copy and save also
 * use.
 */
package app.textedit;

import emo.ebeans.EBeanUtilities;
import emo.ebeans.EPanel;
import emo.ebeans.UIConstants;

import tools.about.edge.FrameEdge;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.image.BufferedImage;
import java.awt.image.RescaleOp;
import java.util.ArrayList;

public class ScreenshotPanel extends EPanel implements MouseListener, MouseMotionListener, KeyListener {

	private ScreenCaptureDialog frame;
	/**
	 * The raw edges keep press order, so right may be less than left; dragStartX and dragStartY
	 * are -1 between a release and the next press.
	 */
	private int left,top,right,bottom,dragStartX=-1,dragStartY=-1, imageWidth, imageHeight;
	private BufferedImage dimmedImage, sourceImage, magnifierImage, selectionImage, resultImage;
	private Rectangle selection = new Rectangle(-1, -1, 0, 0);
	private Rectangle[] handles = new Rectangle[8];
	private Cursor defaultCursor = Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR);
	private Point mousePoint = new Point(-1, -1);
	/**
	 * selecting stays true until a release with a nonempty selection, and a resize sets it again;
	 * it shows the magnifier. While annotating, this panel ignores mouse movement and drags.
	 */
	private boolean selecting = true, annotating;
	private ResizeMode dragMode = ResizeMode.DEFAULT;
	/**
	 * Which raw edge a handle drag edits: xDirection 1 is left and 3 is right, yDirection 2 is top
	 * and 4 is bottom, and 0 is none.
	 */
	private int xDirection, yDirection;
	public static final int TOOL_OVAL = 1, TOOL_ARROW = 2, TOOL_PEN = 3, TOOL_TEXT = 4;
	private FrameEdge toolbar;
	private ArrayList annotations = new ArrayList();
	private AnnotationPanel annotationCanvas;

	public ScreenshotPanel(ScreenCaptureDialog frame, BufferedImage image, int imageWidth, int imageHeight) {
		this.frame = frame;
		// Scales every color component to 70 percent to make the darkened background.
		RescaleOp rop = new RescaleOp(0.7f, 0, null);
		dimmedImage = rop.filter(image, null);
		this.sourceImage = image;
		this.imageWidth = imageWidth;
		this.imageHeight = imageHeight;
		setLayout(null);
		addMouseListener(this);
		addMouseMotionListener(this);
		addKeyListener(this);
		setFocusable(true);
		requestFocusInWindow();
		enableInputMethods(false);
		for (int i = 0; i < handles.length; i++) {
			handles[i] = new Rectangle();
		}
	}

	public void paintComponent(Graphics g) {
		super.paintComponent(g);
		final Graphics2D g2d = (Graphics2D) g;
		g.setFont(UIConstants.FONT);
		if (selection.isEmpty()) {
			g.drawImage(sourceImage, 0, 0, imageWidth, imageHeight, this);
		} else {
			// Draw dimmed background
			g.drawImage(dimmedImage, 0, 0, imageWidth, imageHeight, this);
			g.drawImage(getSelectionImage(), selection.x, selection.y, null);
			g.setColor(Color.BLUE);
			g2d.draw(selection);
			if (!annotating) {
				for (Rectangle handle : handles) {
					g2d.fill(handle);
				}
			}
			g.setColor(Color.red);
			// The size label sits 25 pixels above the selection, pinned at 0: selection.y 10 gives
			// -15, so it is drawn at 0.
			int size = selection.y - 25 > 0 ? selection.y - 25 : 0;
			g.fillRect(selection.x, size, UIConstants.DPIAdjust(70), 16 + UIConstants.DPIAdjust(4));
			g.setColor(Color.white);
			g.drawString(selection.width + "*" + selection.height, selection.x + 5, size + 14 + UIConstants.DPIAdjust(3));
		}
		if (selecting && mousePoint.x >= 0) {
			//draw magnifier
			int multiple = 3;
			int mTileWidth = UIConstants.DPIAdjust(45);
			int mTileHeight = UIConstants.DPIAdjust(32);
			int mTileX = mousePoint.x - mTileWidth / 2;
			int mTileY = mousePoint.y - mTileHeight / 2;
			// Cuts a tile centered on the cursor down to the image bounds; with a 45-pixel tile
			// and the cursor at x 10, mTileX is -12, so the tile starts at 0 and is 33 wide.
			magnifierImage = sourceImage.getSubimage(mTileX < 0 ? 0 : mTileX, mTileY < 0 ? 0 : mTileY, mTileX + mTileWidth > imageWidth ? imageWidth - mTileX : mTileX < 0 ? mTileWidth + mTileX : mTileWidth, mTileY + mTileHeight > imageHeight ? imageHeight - mTileY : mTileY < 0 ? mTileHeight + mTileY : mTileHeight);
			int magnifierWidth = mTileWidth * multiple;
			int magnifierHeight = mTileHeight * multiple;
			// The box is square, its side the magnified width, which leaves room below the
			// magnified tile for the text, e.g. 135 - 96 = 39 pixels for a 45 by 32 tile.
			int magWleft =  magnifierWidth;
			int magWright = magWleft;
			int asideDot = mousePoint.x + 10;
			int verticalDot = mousePoint.y + 25;
			// The box sits right of and below the cursor and flips left or up when it would pass
			// the image's right or bottom edge.
			if( (imageWidth - mousePoint.x) <= (magWleft + 10) ) {
				asideDot = mousePoint.x - (magWleft + 10);
			}
			if( (imageHeight - mousePoint.y) <= (magWright + 25) ) {
				verticalDot = mousePoint.y - (magWleft + 25);
			}
			g.setColor(Color.white);
			g.fillRect(asideDot - 2, verticalDot - 2, magWleft + 4, magWright + 4); //The increases help account for the line border size
			g.setColor(Color.gray);
			g.drawRect(asideDot - 2, verticalDot - 2, magWleft + 4, magWright + 4); //The increases help account for the line border size
			g.drawImage(magnifierImage, asideDot - 0, verticalDot - 0, magnifierWidth - 0, magnifierHeight - 0, null);
			g.setColor(Color.blue);
			g.fillRect(asideDot , verticalDot + magnifierHeight / 2 - 2, magnifierWidth, 4);
			g.fillRect(asideDot + magnifierWidth / 2 - 2, verticalDot , 4, magnifierHeight);
			//info:
			g.setColor(Color.black);
			g.fillRect(asideDot , verticalDot + magnifierHeight + 1, magWleft + 1, magWright - magnifierHeight);
			g.setColor(Color.white);
			g.drawString("(" + mousePoint.x + "," + mousePoint.y + ")", asideDot + UIConstants.DPIAdjust(34), verticalDot + magnifierHeight + UIConstants.DPIAdjust(16));
			Color cc = new Color(sourceImage.getRGB(mousePoint.x, mousePoint.y));
			g.drawString("RGB:(" + cc.getRed() + "," + cc.getGreen() + "," + cc.getBlue() + ")", asideDot + UIConstants.DPIAdjust(8), verticalDot + magnifierHeight + UIConstants.DPIAdjust(32));
		}
	}

	public void mouseMoved(MouseEvent e) {
		mousePoint = e.getPoint();
		if (annotating) {
			return;
		}
		// The mode chosen here, before any press, is the one mouseDragged applies.
		updateCursor(mousePoint);
		switch (dragMode) {
		case NORTH_WEST:
			// Handles sit at the min and max of the raw edges, so the west handle edits left only
			// when right > left; for a selection dragged right to left it edits right. Top and
			// bottom work the same way.
			xDirection = right > left ? 1 : 3;
			yDirection = bottom > top ? 4 : 2;
			break;
		case NORTH:
			xDirection = 0;
			yDirection = bottom > top ? 4 : 2;
			break;
		case NORTH_EAST:
			xDirection = right > left ? 3 : 1;
			yDirection = bottom > top ? 4 : 2;
			break;
		case EAST:
			xDirection = right > left ? 3 : 1;
			yDirection = 0;
			break;
		case SOUTH_EAST:
			xDirection = right > left ? 3 : 1;
			yDirection = bottom > top ? 2 : 4;
			break;
		case SOUTH:
			xDirection =  0;
			yDirection = bottom > top ? 2 : 4;
			break;
		case SOUTH_WEST:
			xDirection =  right > left ? 1 : 3;
			yDirection = bottom > top ? 2 : 4;
			break;
		case WEST:
			xDirection = right > left ? 1 : 3;
			yDirection = 0;
			break;
		default:
			xDirection = 0;
			yDirection = 0;
		}
		if (selecting) {
			repaint();
		}
	}

	private void updateCursor(Point point) {
		// The i-th ResizeMode constant serves the i-th handle (0 top-left, then clockwise to 7
		// left-middle), so the constants must keep that order. Handles are tested before the body,
		// so a point on a handle picks a resize, not MOVE.
		ResizeMode[] values = ResizeMode.values();
		for (int i = 0; i < handles.length; i++) {
			if (handles[i].contains(point)) {
				dragMode = values[i];
				setCursor(values[i].getCursor());
				return;
			}
		}
		if(selection.contains(point)) {
			setCursor(new Cursor(Cursor.MOVE_CURSOR));
			dragMode = ResizeMode.MOVE;
		} else {
			setCursor(defaultCursor);
			dragMode = ResizeMode.DEFAULT;
		}
	}

	public void mouseExited(MouseEvent e) {}
	public void mouseEntered(MouseEvent e) {}

	public void mouseDragged(MouseEvent e) {
		mousePoint = e.getPoint();
		if (annotating) {
			return;
		}
		if (dragStartX == -1 || dragStartY == -1) {
			return;
		}
		if (sourceImage == null) {
			return;
		}
		int newX = mousePoint.x;
		int newY = mousePoint.y;
		// Each branch moves the start to the current point, so the next event adds only the new
		// delta.
		if (dragMode == ResizeMode.MOVE) {
			left += newX - dragStartX;
			top += newY - dragStartY;
			right += newX - dragStartX;
			bottom += newY - dragStartY;
			dragStartX = newX;
			dragStartY = newY;
		} else if( dragMode == ResizeMode.EAST || dragMode == ResizeMode.WEST){
			if(xDirection == 1) {
				left += newX - dragStartX;
				dragStartX = newX;
			}else {
				right += newX - dragStartX;
				dragStartX = newX;
			}
		}else if(dragMode == ResizeMode.NORTH || dragMode == ResizeMode.SOUTH) {
			if(yDirection == 2) {
				top += newY - dragStartY;
				dragStartY = newY;
			}else {
				bottom += newY - dragStartY;
				dragStartY = newY;
			}
		}else if(dragMode == ResizeMode.NORTH_EAST || dragMode == ResizeMode.SOUTH_WEST ||
				 dragMode == ResizeMode.NORTH_WEST || dragMode == ResizeMode.SOUTH_EAST ) { 
			if(xDirection == 1) {
				left += newX - dragStartX;
				dragStartX = newX;
			}else {
				right += newX - dragStartX;
				dragStartX = newX;
			}
			if(yDirection == 2) {
				top += newY - dragStartY;
				dragStartY = newY;
			}else {
				bottom += newY - dragStartY;
				dragStartY = newY;
			}
		}else if (selecting) {
			left = dragStartX;
			top = dragStartY;
			right = e.getX();
			bottom = e.getY();
		} else {
			return;
		}
		// A click without motion leaves both sizes 0 and keeps the previous selection.
		int x = Math.min(left, right);
		int y = Math.min(top, bottom);
		int xx = Math.max(left, right);
		int yy = Math.max(top, bottom);
		int width = xx - x;
		int height = yy - y;
		if (width != 0 || height != 0) {
			// A zero side becomes 1 and a side wider than the image is cut, then the box is
			// shifted inside while keeping its size: a 200-wide box at x 700 in an 800-wide image
			// gets x 600. Only the selection and handles are clamped, not the raw edges.
			width = width == 0 ? 1 : width > imageWidth ? imageWidth : width;
			height = height == 0 ? 1 : height > imageHeight ? imageHeight : height;
			if (x < 0) {
				x = 0;
				xx = width;
			}
			if (y < 0) {
				y = 0;
				yy = height;
			}
			if (xx > imageWidth) {
				xx = imageWidth;
				x = imageWidth - width;
			}
			if (yy > imageHeight) {
				yy = imageHeight;
				y = imageHeight - height;
			}
			selection.setBounds(x, y, width, height);
			int xm = x + width / 2;
			int ym = y + height / 2;
			int offset = 2,size = 2 * offset;
			handles[0].setBounds(x - offset, y - offset, size, size);
			handles[1].setBounds(xm - offset, y - offset, size, size);
			handles[2].setBounds(xx - offset, y - offset, size, size);
			handles[3].setBounds(xx - offset, ym - offset, size, size);
			handles[4].setBounds(xx - offset, yy - offset, size, size);
			handles[5].setBounds(xm - offset, yy - offset, size, size);
			handles[6].setBounds(x - offset, yy - offset, size, size);
			handles[7].setBounds(x - offset, ym - offset, size, size);
			selectionImage = sourceImage.getSubimage(x, y, width, height);
		}
		// Handle and move drags reopen the toolbar at the new bounds on each event; resizes also
		// set selecting again, so the magnifier shows and the release ends the phase again.
		if (dragMode != ResizeMode.DEFAULT) {
			if( dragMode != ResizeMode.MOVE) {
				selecting = true;
			}
			createToolbar();
		}
		repaint();
	}

	public void mousePressed(MouseEvent e) {
		dragStartX = e.getX();
		dragStartY = e.getY();
	}


	public void mouseReleased(MouseEvent e) {
		// This runs first, so the right-button cancel below fires only when no selection exists.
		if (selecting && !selection.isEmpty()) {
			selecting = false;
			createToolbar();
			repaint();
		}
		if (e.getButton() == MouseEvent.BUTTON3 ) {
			if( dragMode != ResizeMode.MOVE) {
				if (selecting) {
					cancel();
				}
			}
		}
		dragStartX = -1;
		dragStartY = -1;
		mousePoint.x = -1;
		mousePoint.y = -1;
	}

	private void createToolbar() {
		// The toolbar gets the selection grown by 2 pixels above and below; listening for keys on
		// it lets Escape and Z work while it has focus.
		Rectangle r = new Rectangle(selection.x, selection.y - 2, selection.width, selection.height + 4);
		toolbar = FrameEdge.open(getFrame(), r);
		toolbar.addKeyListener(this);
	}

	private void closeToolbar() {
		toolbar = null;
		removeCanvas();
		FrameEdge.close();
	}

	public void mouseClicked(MouseEvent e) {
		if (e.getClickCount() == 2) {
			Point p = e.getPoint();
			if (selection.contains(p)) {
				copyAndClose();
			}
		}
	}
	public void keyPressed(KeyEvent e) {
		int k = e.getKeyCode();
		if (k == KeyEvent.VK_ESCAPE || k == KeyEvent.VK_Z) {
			undoOrCancel();
		}
	}
	public void keyReleased(KeyEvent e) {}
	public void keyTyped(KeyEvent e) {}


	public void selectTool(int shape) {
		startAnnotating(shape);
	}

	public void setStrokeWidth(int width) {
		if (annotating) {
			annotationCanvas.setFontSize(width);
		}
	}

	public void setAnnotationColor(Color color) {
		if (annotating) {
			annotationCanvas.setTextColor(color);
		}
	}
	public void copyToClipboard() {
		ScreenshotUtil.copyToClipboard(getSelectionWithAnnotations());
		resultImage = null;
	}

	public boolean saveScreenshot() {
		// A dialog closed without a file keeps the capture open.
		if (ScreenshotUtil.saveImage(this, getSelectionWithAnnotations())) {
			clearResult();
			closeScreenshot();
			return true;
		}
		return false;
	}

	public void cancel() {
		selection.setBounds(-1, -1, 0, 0);
		clearResult();
		closeScreenshot();
	}

	public void undoOrCancel() {
		if (!selecting) {
			undo();
		} else {
			cancel();
		}
	}

	public void copyAndClose() {
		// Hiding does not free images, so the result stays available through getResultImage until
		// clearResult or release.
		resultImage = getSelectionWithAnnotations();
		closeScreenshot();
	}

	public void closeScreenshot() {
		closeToolbar();
		frame.setVisible(false);
	}

	public void release() {
		if (frame != null) {
			frame = null;
		}
		if (sourceImage != null) {
			sourceImage.flush();
			sourceImage = null;
		}
		if (dimmedImage != null) {
			dimmedImage.flush();
			dimmedImage = null;
		}
		if (selectionImage != null) {
			selectionImage.flush();
			selectionImage = null;
		}
		if (magnifierImage != null) {
			magnifierImage.flush();
			magnifierImage = null;
		}
		if (annotations != null) {
			annotations.clear();
			annotations = null;
		}
		if (toolbar != null) {
			closeToolbar();
		}
		EBeanUtilities.clearComponent(this);
	}

	private void startAnnotating(int shape) {
		// One canvas is made per annotation session, placed over the selection and sharing the
		// annotation list; later calls only switch the tool. Drags here are ignored while
		// annotating, so the canvas bounds stay valid.
		if (!annotating || annotationCanvas == null) {
			annotating = true;
			annotationCanvas = new AnnotationPanel(annotations, this);
			annotationCanvas.setBounds(selection);
			add(annotationCanvas);
		}
		annotationCanvas.setTool(shape);
	}

	private void removeCanvas() {
		if (annotating) {
			annotating = false;
			remove(annotationCanvas);
			annotationCanvas = null;
		}
	}

	/**
	 * Emptied handles make updateCursor fall back to the crosshair and DEFAULT mode.
	 */
	private void reset() {
		selecting = true;
		selection.setBounds(-1, -1, 0, 0);
		for (Rectangle handle : handles) {
			handle.setBounds(-1, -1, 0, 0);
		}
		updateCursor(mousePoint);
		closeToolbar();
		repaint();
	}
	public void undo() {
		// Finishing an open text edit counts as one undo step. With two annotations, Z removes
		// one, then the other; the third Z drops the selection and the fourth closes the dialog.
		if (annotating && annotationCanvas.finishTextEdit()) {
			return;
		}
		int size = annotations.size();
		if (size > 0) {
			annotations.remove(size - 1);
			repaint();
		} else {
			reset();
		}
	}
	public BufferedImage getSelectionImage() {
		if (selection.isEmpty()) {
			return null;
		}
		return selectionImage;
	}

	public BufferedImage getSelectionWithAnnotations() {
		if (selection.isEmpty()) {
			return null;
		} else if (annotating && annotationCanvas != null) {
			// Commits pending text, then paints the selection and the canvas children into a new
			// RGB image of canvas size, which equals the selection.
			annotationCanvas.commitText(false);
			resultImage = new BufferedImage(annotationCanvas.getWidth(), annotationCanvas.getHeight(), BufferedImage.TYPE_INT_RGB);
			Graphics2D g = resultImage.createGraphics();
			g.drawImage(selectionImage, 0, 0, null);
			annotationCanvas.printAll(g);
			g.dispose();
			return resultImage;
		} else {
			// The subimage shares pixels with the source image.
			return selectionImage;
		}
	}

	public BufferedImage getResultImage() {
		return resultImage;
	}

	public void clearResult() {
		if (resultImage != null) {
			resultImage.flush();
			resultImage = null;
		}
	}

	public int getToolbarSize() {
		return toolbar.getSelectedSize();
	}

	public Color getToolbarColor() {
		return toolbar.getSelectedColor();
	}

	public float getToolbarOpacity() {
		return toolbar.getSelectedSize();
	}

	public AnnotationPanel getAnnotationCanvas() {
		return annotationCanvas;
	}

	public ScreenCaptureDialog getFrame() {
		return frame;
	}
}
