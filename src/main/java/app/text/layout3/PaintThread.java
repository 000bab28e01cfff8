/*
 * Paints the pictures of a list of anchors on a background thread. run marks every anchor pending,
 * calls paintItems once and wakes threads waiting on this object. paintItems loads each picture
 * found among an anchor's nodes and draws any that cannot yet display onto the editor's graphics,
 * offset by the anchor's position. However painting ends, every anchor is marked done when run
 * returns.
 */
package app.text.layout3;

import app.doc.util.TextEditor;
import app.format2.PictureObject;
import app.geom.render.ItemNode;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.graphics.SolidContentInterface;

import java.awt.Graphics;
import java.awt.Point;
import java.util.ArrayList;
import java.util.List;

public class PaintThread extends Thread {

	private boolean stopRequested;

	private TextEditor canvas;

	private boolean failed;
	
	private List items;

	/**
	 * Leaves items null. run and paintItems iterate items, so they need the list passed to the
	 * other constructor.
	 */
	public PaintThread(TextEditor canvas) {
		this.canvas = canvas;
		this.stopRequested = false;
		this.failed = false;
	}

	public PaintThread(TextEditor canvas, List items) {
		this.canvas = canvas;
		this.stopRequested = false;
		this.failed = false;
		this.items = items;
	}

	public void paintItems() {
		ArrayList picList = new ArrayList();
		for (int i = 0; i < items.size(); i++) {
			List ls = ((Anchor) items.get(i)).getNodes();
			// An anchor with no node list or no pages is marked done and ends the whole pass. The
			// anchors after it are then only marked done by run's cleanup.
			if (ls == null || ((Anchor) items.get(i)).getPageCount() == 0) {
				((Anchor) items.get(i)).setDone(true);
				break;
			}
			for (int j = 0; j < ls.size(); j++) {
				Object o = ((ItemNode) ls.get(j)).getPayload();
				if (o instanceof ISolidObject) {
					ISolidObject node = (ISolidObject) o;
					SolidContentInterface sacObject = node
							.getDataByPointer();
					if (sacObject != null
							&& sacObject instanceof PictureObject) {
						picList.add(node);
					}
				}
			}
			if (picList.size() > 0) {
				for (int j = 0; j < picList.size(); j++) {
					ISolidObject node = (ISolidObject) picList.get(j);
					SolidContentInterface sacObject = node
							.getDataByPointer();
					if (sacObject != null
							&& sacObject instanceof PictureObject) {
						sacObject.getImage();
						PictureObject picObj = (PictureObject) sacObject;
						// Only pictures not yet marked displayable are drawn, and each is marked
						// right after. Pictures kept in picList from earlier anchors are therefore
						// skipped on later ones.
						if (!picObj.isCanDisplay()) {
							Graphics gs = canvas.getGraphics();
							Point rootOrigin = new Point(
									(int) ((Anchor) items.get(i)).getX(),
									(int) ((Anchor) items.get(i)).getY());
							picObj.paint(gs, node.getX() + rootOrigin.x,
									node.getY() + rootOrigin.y,
									node.getWidth(), node.getHeight(),
									node.getRotateAngle(),
									node.getFlip(), canvas.getZoom(),
									canvas.getZoom(), false, 0, false);
							picObj.setCanDisplay(true);
						}
					}
				}
			}
			((Anchor)items.get(i)).setDone(true);
		}
	}

	@Override
	public void run() {
		try {
			// The break at the end makes the body run at most once. stopRequested only has an
			// effect if it is set before the thread reaches this test.
			while (!this.stopRequested && !this.failed) {
				for (int i = 0; i < items.size(); i++) {
					((Anchor)items.get(i)).setPending(true);
				}
				paintItems();
				synchronized (this) {
					notifyAll();
				}
				break;
			}
		} catch (Exception e) {
			// The finally block repeats this marking, so the same cleanup also happens after a
			// normal return.
			this.failed = true;
			for (int i = 0; i < items.size(); i++) {
				if (!((Anchor) items.get(i)).isDone()) {
					((Anchor) items.get(i)).setDone(true);
				}
			}
		} finally {
			// every anchor that was not painted is still marked as done
			this.failed = true;
			for (int i = 0; i < items.size(); i++) {
				if (!((Anchor) items.get(i)).isDone()) {
					((Anchor) items.get(i)).setDone(true);
				}
			}
		}
	}

	public void requestStop() {
		this.stopRequested = true;
	}

	public void stopIfAlive() {
		if (isAlive()) {
			requestStop();
		}
	}
}
