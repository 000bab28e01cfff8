/*
 * Shows a one-row hint window with an icon and text just below an ItemMenuPopup, as wide as the
 * owner's listWidth and POPUP_HEIGHT tall. show records the owner, text, icon and anchor, starts a
 * hide timer with the given delay and then builds, places and shows the content. When the timer
 * fires, hidePopup runs dismiss, which stops the timer and clears every per-show field so the next
 * show starts fresh. forwardKey and getSelectedItem act only in state 15 and expect a scroll pane
 * holding a list as the first child.
 */
package app.filebrowser;

import app.doc.util.EditorHelper;
import app.editor.input.InputWindow;

import emo.ebeans.EBeanUtilities;
import emo.ebeans.EDefaultPopupFactory;
import emo.ebeans.ELabel;
import emo.ebeans.EList;
import emo.ebeans.EPanel;
import emo.ebeans.UIConstants;
import emo.system.AppContext2;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.Icon;
import javax.swing.JScrollPane;
import javax.swing.JViewport;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

public class ListHintPopup extends EDefaultPopupFactory.WindowPopup implements ActionListener, MouseListener {

	private long lastEventTime;
	private boolean shown;
	private boolean active;
	private Timer hideTimer;
	private int state;

	private ItemMenuPopup owner;
	private String text;
	private Icon icon;
	private Point anchor;
	private Container ownerContainer;

	private EPanel contentPanel;
	private ELabel label;

	public static final int POPUP_HEIGHT = UIConstants.DPIAdjust(30);

	public ListHintPopup(final AppContext2 appContext) {
		super(appContext.getMainFrame(), 2304);
		setOpaque(false);
	}

	public void buildContent() {
		if (contentPanel == null) {
			contentPanel = new EPanel();
			contentPanel.setOpaque(true);
			contentPanel.setBackground(AppStyles.hintBackground);
		}
		if (label == null) {
			label = new ELabel();
			label.setForeground( AppStyles.hintForeground);
			label.setOpaque(false);
		}
		label.setIcon(icon);
		label.setText(text);
		if (owner != null) {
			// The label is inset 30 DPI-scaled units from the left and fills the rest of the
			// owner's width.
			EBeanUtilities.added(label, contentPanel, UIConstants.DPIAdjust(30), 0, owner.getWidth()  - UIConstants.DPIAdjust(30), POPUP_HEIGHT);
			contentPanel.setPreferredSize(new Dimension(owner.getWidth(), POPUP_HEIGHT));
		}
		// The panel is added again on each build; dismiss removes all children, so it is not added
		// twice.
		add(contentPanel);
	}

	public void show(final Icon icon, final String text, final ItemMenuPopup owner, final Point where, int delay) {
		if (!this.active) {
			this.owner = owner;
			this.ownerContainer = owner;
			this.text = text;
			this.icon = icon;
			anchor = where;
			this.state = 7;
			Timer timer = getHideTimer(delay);
			timer.start();
			showPopup();
		} else if (this.text != null && !this.text.equals(text)) {
			setVisible(false);
			this.text = text;
			this.icon = icon;
			placeAt(where, owner);
			setVisible(true);
			shown = true;
		}
	}

	public boolean forwardKey(final ActionEvent event, final boolean flag) {
		if (state != 15) {
			return false;
		} else {
			JScrollPane pp = (JScrollPane) getComponent(0);
			Component e = ((JViewport) pp.getComponent(0)).getComponent(0);
			int k = KeyEvent.VK_DOWN;
			if (flag) {
				k = KeyEvent.VK_UP;
			}

			// A synthetic key press is sent to the list: VK_UP when flag is true, otherwise
			// VK_DOWN, so the list moves its selection.
			e.dispatchEvent(new KeyEvent(e, KeyEvent.KEY_PRESSED, event.getWhen(), event.getModifiers(), k, (char) k));
			return true;
		}
	}

	public String getSelectedItem() {
		if (this.state != 15) {
			return null;
		}
		String text = null;
		try {
			JScrollPane pane = (JScrollPane) getComponent(0);
			EList list = (EList) ((JViewport) pane.getComponent(0)).getComponent(0);
			text = (String)list.getSelectedValue();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return text;
	}

	public void paint(final Graphics g) {
		super.paint(g);
	}

	private void placeAt(Point point, Component component) {
		setFocusable(false);
		int gap = 0;
		int pWidth = 0;
		int pHeight = 0;
		pWidth = ((ItemMenuPopup)component).listWidth;
		pHeight = POPUP_HEIGHT;
		
		Point point2 = point;
		// convertPointToScreen modifies the Point it is given, and point2 is the same object, so
		// the caller's anchor becomes screen coordinates.
		SwingUtilities.convertPointToScreen(point2, component);
		int x = point2.x;
		int y = point2.y;
		if (y < 0) {
			y = 0;
		}
		Toolkit USERAPICall = Toolkit.getDefaultToolkit();
		Dimension screenSize = USERAPICall.getScreenSize();
		int screenWidth = (int) screenSize.getWidth();
		// The popup is pushed left so it ends at the screen's right edge; x 1800 with width 200 on
		// a 1920-wide screen becomes 1720. A negative y is clamped to 0 above.
		if (x + pWidth > screenWidth) {
			x = screenWidth - pWidth;
		}
		setBounds(x, y, pWidth, pHeight);
	}
	
	/**
	 * 确认鼠标点是否点在了提示窗的范围内
	 */
	public boolean isInsideTarget(MouseEvent e) {
		if (shown && EditorHelper.getDialogFactory() != null) {
			// The test uses the bounds of the InputWindow returned by the dialog factory, not this
			// popup's own bounds.
			Rectangle bounds = ((InputWindow) EditorHelper.getDialogFactory()).getBounds();
			Point gp = e.getPoint();
			SwingUtilities.convertPointToScreen(gp, e.getComponent());
			return bounds.contains(gp);
		} else {
			return false;
		}
	}

	public void hidePopup() {
		dismiss(false);
	}

	public void dismiss(final boolean forceDis) {
		if (owner != null) {
			// The owner's hintShown flag is cleared in every case, even when neither branch below
			// runs.
			owner.hintShown = false;
		}
		// A running timer means the hint is still pending or visible, so it is stopped and dropped
		// along with the per-show fields. Otherwise the same reset happens only if the hint was
		// shown or forceDis is true.
		if (hideTimer != null && hideTimer.isRunning()) {
			this.active = false;
			setVisible(false);
			removeAll();
			hideTimer.stop();
			hideTimer = null;
			owner = null;
			text = null;
			anchor = null;
			ownerContainer = null;
			this.state = -1;
		} else if (shown || forceDis) {
			this.active = false;
			setVisible(false);
			removeAll();
			hideTimer = null;
			owner = null;
			text = null;
			anchor = null;
			ownerContainer = null;
			shown = false;
			this.state = -1;
		}
	}

	public void dispose() {
	}

	private Timer getHideTimer(int delay) {
		// One timer is reused across shows, with only its delay updated.
		if (hideTimer == null) {
			hideTimer = new Timer(delay, this);
		} else {
			hideTimer.setDelay(delay);
		}
		return hideTimer;
	}

	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == hideTimer) {
			hidePopup();
			// dismiss normally stops and nulls the timer already; this stop covers the case where
			// it stayed set.
			if (hideTimer != null) {
				hideTimer.stop();
			}
		}

	}

	private void showPopup() {
		// Content is not built or shown when lastEventTime is negative, unless state is 6.
		if (lastEventTime < 0 && this.state != 6) {
			return;
		} else {
			buildContent();
			placeAt(anchor, owner);
			setVisible(true);
			shown = true;
		}
	}

	public static void closeActive() {
		EditorHelper.disposeServices();
	}

	public void mouseClicked(MouseEvent e) {
	}

	public void mousePressed(MouseEvent e) {
	}

	public void mouseReleased(MouseEvent e) {
	}

	public void mouseEntered(MouseEvent e) {
		showPopup();
	}

	public void mouseExited(MouseEvent e) {
		hidePopup();
	}

	public boolean isShown() {
		return shown;
	}

	public int getState() {
		return this.state;
	}

}
