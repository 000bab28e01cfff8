/*
 * Horizontal seek bar for a MediaPlayerPanel: it paints a white track with a gray part sized by
 * progress, and turns mouse positions into a fraction passed to the player's setRate. In native
 * media mode a click seeks and presses are ignored; otherwise a press only moves the bar. A drag
 * seeks in either mode. setProgress lets other code push the current position in, clamped to the
 * range 0 to 1.
 */
package emo.commonkit.mediaplayer;

import emo.ebeans.EBeanUtilities;
import emo.ebeans.RUIConstants;

import app.media.MediaObject2;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;

import javax.swing.JComponent;

/*
 * 当滑动键进行拖动时，播放的进度跟着发生改变
 */
public class SeekBar extends JComponent implements MouseListener, MouseMotionListener {
	private float progress;
	/**
	 * Told only when the left button is released, to end seeking.
	 */
	private FlashPlayerPanel releaseListener;
	private MediaPlayerPanel player;

	/*
	 * 构造方法
	 */
	public SeekBar() {
		addMouseListener(this);
		addMouseMotionListener(this);
	}
	
	public MediaPlayerPanel getPlayer() {
		return player;
	}

	public void setPlayer(MediaPlayerPanel player) {
		this.player = player;
	}

	public void setReleaseListener(FlashPlayerPanel releaseListener) {
		this.releaseListener = releaseListener;
	}

	/*
	 * 绘制一个进度条，按照progress的值分成两个部分，前半部分颜色加深
	 */
	public void paint(Graphics g) {
		int w = getWidth();
    	int h = getHeight();
    	// Children are painted into an off-screen image, which is drawn over the track at the end.
    	BufferedImage bi = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);   // Draw image.
    	Graphics bg = bi.getGraphics();
    	bg.setClip(g.getClip());
    	// Paint the background.
    	EBeanUtilities.drawHorizontalGradient(g, 0, 0, this.getWidth(), this.getHeight(), RUIConstants.COMP_BRIGHTER_BACKGROUND, RUIConstants.COMP_NORMAL_BACKGROUND);
    	// Draw a rectangle.
    	g.setColor(Color.gray);
    	g.drawRect(0, 0, this.getWidth() - 1, this.getHeight() - 1);

		Rectangle r = getBounds();
		Graphics2D g2 = (Graphics2D) g;
		// Paint the track.
		g2.setColor(Color.white);
		g2.fillRect(1, 1, r.width - 2, r.height - 2);
		// Set the color deepened.
		g2.setColor(Color.gray);
		// Example: a width of 200 and progress 0.5 fill 99 pixels starting at x 1.
		g2.fillRect(1, 1, (int) (r.width * progress) - 1, r.height - 2);
		paintChildren(bg);
		g.drawImage(bi, 0, 0, this);
	}
	
	public void mouseClicked(MouseEvent arg0) {
		if (MediaObject2.nativeMode) {
			// Native mode seeks on click: x 50 on a bar 200 wide sets the rate to 0.25.
			float flproge = (float) arg0.getX() / this.getWidth();
			if (player != null) {
				player.setRate(flproge);
				repaint();
			}
		}
	}
	
	public void mouseEntered(MouseEvent arg0) {
		setCursor(Cursor.getDefaultCursor());
	}
	
	public void mouseExited(MouseEvent arg0) {
	}
	
	public void mousePressed(MouseEvent e) {
		if (MediaObject2.nativeMode) {
			return;
		}
		if (!EBeanUtilities.isLeftButton(e)) {
			return;
		}
		// 当鼠标按下时，设置游标
		this.setCursor(EBeanUtilities.getHandCursor());

		Point2D pt = e.getPoint();
		int w = this.getBounds().width;
		// Unclamped here; the bar shows the pressed spot, but the player is not moved until a
		// drag.
		progress = (float) (pt.getX() / w);
		repaint();
	}
	
	public void mouseReleased(MouseEvent e) {
		if (!EBeanUtilities.isLeftButton(e)) {
			return;
		}
		// 鼠标放开时，设置游标
		this.setCursor(Cursor.getDefaultCursor());
		if (releaseListener != null) {
			releaseListener.setSeeking(false);
		}
	}

	public void mouseDragged(MouseEvent e) {
		if (!EBeanUtilities.isLeftButton(e)) {
			return;
		}
		if (player == null) {
			return;
		}
		// 当鼠标拖动进度条时，设置游标
		if (player.isHalted()) {
			// A halted player ignores drags, and the bar stays put.
			return;
		}
		setCursor(EBeanUtilities.getHandCursor());

		Point2D pt = e.getPoint();
		int w = getBounds().width;
		progress = (float) (pt.getX() / w);
		// Only the top end is capped: dragging to x 200 on a bar 200 wide gives 1.0, which is
		// stored as 0.999.
		progress = progress < 1 ? progress : 0.999f;
		repaint();

		if (player == null || player.isHalted()) {
			return;
		}
		player.setRate(progress);
	}
	
	public void mouseMoved(MouseEvent arg0) {
	}

	public float getProgress() {
		return progress;
	}

	public void setProgress(float progress) {
		// Out-of-range values are clamped; for example, 1.3 becomes 1.
		if (progress < 0) {
			progress = 0f;
		} else if (progress > 1) {
			progress = 1.0f;
		}
		this.progress = progress;
		repaint();
	}

	public void detach(){
	    // Drops both references, so the bar no longer drives a player or ends seeking.
	    releaseListener = null;
	    player = null;
	}
}
