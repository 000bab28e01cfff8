/*
 * Shows one layout thumbnail in the chooser: its icon is stretched over a white background, with a
 * highlight frame when chosen or hovered. A single click chooses it, scrolls the chooser until the
 * thumb is fully visible, queues a focus task and refreshes the preview. A double click then
 * inserts, converts or relayouts through CommandRunner and closes the chooser. The chooser's
 * selectedThumb, focusedComponent, focusOrder and pendingThumb are shared with the other thumbs
 * and group buttons, and select and the mouse handlers update them.
 */
package app.comment2;

import emo.ebeans.EDialog;
import emo.ebeans.EShortcut;
import emo.ebeans.EToggleButton;
import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.graphics.ISolidObject;

import app.layout4.CommandRunner;
import app.shape.JalsaLioShape;
import app.jalsalio.style.JalsaLioTextBuilder;

import ui.layout.metrics.s.DialogMetrics;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.SwingUtilities;

class LayoutThumb extends EToggleButton implements MouseListener {
	private Icon icon;
	private String name;
	/**
	 * pressing is the hover flag: set on enter, cleared on exit or by a key release, and framed
	 * like a chosen thumb.
	 */
	protected boolean armed;
	protected boolean pressing;
	/**
	 * Kept apart from the toggle model; select clears the previous selectedThumb, so it normally
	 * holds for one thumb at a time.
	 */
	private boolean chosen;
	final JalsaLioChooser owner;

	/**
	 * As in GroupButton, only key releases are handled: the pending thumb's hover frame is cleared
	 * and keys other than Enter go to the chooser.
	 */
	@Override
	protected void processKeyEvent(KeyEvent e) {
		if (e.getID() == KeyEvent.KEY_RELEASED) {
			if (owner.pendingThumb != null) {
				owner.pendingThumb.pressing = false;
				owner.pendingThumb.repaint();
			}
			if (e.getKeyCode() != KeyEvent.VK_ENTER)
			    owner.self.processKey(e, -1);
		}
	}

	int order;

	int getOrder() {
		return order;
	}

	LayoutThumb(JalsaLioChooser h, Icon i, String ttip, int n, int l, String name) {
		owner = h;
		setToolTipText(ttip);
		this.addMouseListener(this);
		icon = i;
		this.name = name;
		// value minus one is the layout index a double click passes to CommandRunner, and order is
		// paired with value in valueOrFirst.
		this.value = n;
		this.order = l;
		chosen = false;
	}

	int value;

	String getLabelText() {
		return name;
	}

	int getValue() {
		return value;
	}

	void setChosen(boolean c) {
		chosen = c;
	}

	boolean isChosen() {
		return chosen;
	}

	void select() {
		if (owner.selectedThumb != null) {
			owner.selectedThumb.setChosen(false);
			owner.selectedThumb.repaint();
		}
		chosen = true;
		owner.selectedThumb = this;
		owner.focusedComponent = owner.selectedThumb;

		// bottom holds the thumb's upper y and ttop its lower y, both shifted by the parent's y to
		// match the viewport's view rectangle.
		int bottom = getBounds().y + getParent().getY();
		int ttop = bottom + getBounds().height;

		// check to see if we can fit this button
		Rectangle r = owner.scrollPane.getViewport().getViewRect();
		// An all-zero view rectangle, as seen before the viewport has a size, is treated as
		// scrolled to the thumb's lower edge.
		if (r.x == 0 && r.y == 0 && r.width == 0 && r.height == 0)
			r.y = ttop;
		int scroll = r.y;
		// Example: view y 100, height 200. A thumb at 80 to 140 scrolls to the parent's y minus
		// scrollMargin, or to 80 if that still leaves its lower edge beyond the visible height. A
		// thumb at 250 to 320 scrolls to 320 - 200 = 120.
		if (bottom < r.y) {
			// bottom clipped by top
			scroll = getParent().getY()
					- DialogMetrics.scrollMargin;
			if ((ttop - scroll) > owner.scrollPane.getVisibleRect().height)
				scroll = bottom;
		} else if (ttop > r.y + r.height) {
			// top of this button is clipped by bottom
			scroll = ttop - r.height;
		}
		
		if (scroll != r.y) {
			owner.scrollPane.getVerticalScrollBar().setValue(scroll + 1);
		}

		// The queued task gives focus only if the thumb is still valid then, while focusOrder slot
		// 0 points at this thumb at once.
		SwingUtilities.invokeLater(new ButtonFocusTask(this));
		owner.focusOrder.set(0, owner.focusedComponent);
		repaint();
	}

	@Override
	protected void processMouseEvent(MouseEvent e) {
		if (EShortcut.isConsumed(this, e, 1)) {
			return;
		}

		boolean press_state;
		int id = e.getID();

		// Presses with the ALT/BUTTON2 bit are dropped outside an EDialog; other presses reach the
		// normal toggle handling.
		if (id == MouseEvent.MOUSE_PRESSED) {
			if (((e.getModifiers()) & 8) != 0) {
				Window window = SwingUtilities.getWindowAncestor(this);
				if (window instanceof EDialog) {
					;
				} else {
					return;
				}
			}
		} else if (id == MouseEvent.MOUSE_EXITED
				|| (id == MouseEvent.MOUSE_ENTERED && (e.getModifiers() == 0 || model
						.isPressed()))) {
			press_state = (id == MouseEvent.MOUSE_ENTERED);
			// Entering makes this the pendingThumb so a key release can clear its frame; exit
			// leaves pendingThumb unchanged.
			if (press_state)
				owner.pendingThumb = this;
			if (press_state != pressing) {
				pressing = press_state;
				armed = false;
				repaint();
			}
		}
		super.processMouseEvent(e);
	}

	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		Color savCol = g.getColor();
		g.setColor(Color.white);
		// The white fill covers what super painted, and the icon is stretched to the full button
		// size, so it must be an ImageIcon.
		g.fillRect(0, 0, getWidth(), getHeight());
		g.setColor(savCol);
		if(null != icon){
			g.drawImage(((ImageIcon) icon).getImage(), 0, 0, this.getWidth(), this.getHeight(), this);
		}
	}

	/**
	 * The frame is drawn after children and border so it lies over the icon; it is drawn at 0,0 in
	 * this thumb's own coordinates, whatever x and y are passed.
	 */
	public void paint(Graphics g) {
		super.paint(g);
		paintSelection(this, g, this.getX(), this.getY(), this.getWidth(), this
				.getHeight());

	}

	public void paintSelection(Component c, Graphics g, int x, int y, int w,
			int h) {
		if (chosen || pressing) {
			Graphics2D g2 = (Graphics2D) g;
			//paint the border of the image
		    g.setColor(owner.highlightColor);
			// A 4 pixel highlight stroke is drawn first, then a 1 pixel border-colour outline over
			// it; half the wide stroke lies outside and is clipped.
			g2.setStroke(new BasicStroke(4.0f));
			g2.drawRoundRect(0, 0, w - 1, h - 1,
					2, 2);
			g.setColor(owner.borderColor);

			g2.setStroke(new BasicStroke(1.0f));
			
			g2.drawRoundRect(0, 0, w - 1, h - 1,
					2, 2);
		}
	}

	/**
	 * Every click selects and refreshes the preview; the apply step runs only on the click whose
	 * count is exactly 2.
	 */
	public void mouseClicked(MouseEvent e) {
		// set it as chosen and paint it
		select();
		owner.refreshPreview();
		// on double click, set it as chosen, paint it and perform action
		if (e.getClickCount() == 2) {
			int selectedLayout = owner.selectedThumb.getValue() - 1;
			int order = JalsaLioTextBuilder.valueOrFirst(selectedLayout + 1,
					owner.selectedThumb.getOrder());
			// Outside shape mode a new JalsaLio is inserted. With originalIndex -1 the first
			// selected object is converted, so the selection must not be empty. Otherwise the
			// layout changes only when the order differs from the current one.
			if (!owner.shapeMode) {
			CommandRunner.getInstance(owner.host).insertJalsaLio(
					owner.host.getShapeMediator(),
					selectedLayout, order);
			} else {
				if (owner.originalIndex == -1) {
					IShapeMediator sm = owner.host.getShapeMediator();
					ISolidObject[] objs = sm.getSelectedObjects();
				    CommandRunner.getInstance(owner.host).convertShape(sm, objs[0], selectedLayout, order);
				} else {
					// ordn pairs the chooser's currentGroup and currentItem through valueOrFirst,
					// just as the clicked thumb's value and order were paired.
					int ordn = JalsaLioTextBuilder.valueOrFirst(owner.currentGroup,
							(owner.currentItem));
					if (order != ordn) {
						IShapeMediator sm = owner.host.getShapeMediator();
						// The root is the current canvas. Failing that, it is the parent of an
						// edited object of type 21, and failing that, the selected JalsaLio
						// canvas. It must be a JalsaLioShape.
						ISolidObject root = null;
				        if(null != sm){
				            root = sm.getCurrentCanvas();
			            }
						if (root == null && (sm != null) && sm.getView() != null
								&& sm.getView().isEditing()) {
							ISolidObject object = sm.getView()
									.getEditObject();
							if (object.getObjectType() == 21) {
								root = (ISolidObject) object.getParentObject();
							}
						}
				        
				        if (root == null) {
							root = owner.host.getMainControl()
									.objectInfo.getSelectJalsaLioCanvas(null);
						}
						CommandRunner.getInstance(owner.host).changeLayout(sm,
								 selectedLayout, (JalsaLioShape) root, order);
					}
				}
			}
			// The chooser closes after every double click, even when the orders matched and no
			// command ran.
			owner.close();
		}
	}

	public void mouseEntered(MouseEvent e) {
	}

	public void mouseExited(MouseEvent e) {
	}

	public void mousePressed(MouseEvent e) {
	}

	public void mouseReleased(MouseEvent e) {
	}
}
