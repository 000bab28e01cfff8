/*
 * Turns mouse events on the divider, its base panel and the tracked non-continuous divider
 * component into divider drags and cursor changes. Every handler first climbs the parent chain to
 * the enclosing SlideEditorPanel and stops if there is none, if the active editor is a
 * SlideEditorPanel while this editor's sidebar is hidden, or if the application is locked. A press
 * creates the orientation's drag object and stores it in panel.drag; drags move it and a release
 * commits it and clears panel.drag, so the press must come first.
 */
package app.ui.splitpane;

import app.imagecache.SlideUtils;
import app.slide.view.SlideEditorPanel;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;

public class DividerMouseHandler extends MouseAdapter
                                     implements MouseMotionListener {
    final DividerPanel panel;

    protected DividerMouseHandler(DividerPanel panel) {
        super();
        this.panel = panel;
    }

    /**
     * Invoked when a mouse button has been pressed on the divider.
     */
    @Override
    public void mousePressed(MouseEvent e) {		
        // Without an enclosing SlideEditorPanel the event is left unconsumed for other listeners.
        SlideEditorPanel editor = null;
		Component parent = panel.getParent();
		while (parent != null) {
			if (parent instanceof SlideEditorPanel) {
				editor = (SlideEditorPanel) parent;
				break;
			}
			parent = parent.getParent();
		}
		if (editor == null) {
			return;
		}
		if (editor.getApp().getActiveEditor() instanceof SlideEditorPanel && editor != null) {
			// With the sidebar hidden the press is consumed, so the divider cannot be moved.
			if (!editor.isSidebarShown()) {
				e.consume();
				return;
			}
		}
		boolean locked = editor.getApp().locked;
		if (locked)
		{
			return;
		}
        // A second press while panel.drag is set is ignored, so one drag runs at a time.
        if ( ((e.getSource() == panel) ||
              (e.getSource() == panel.basePanel)) &&
             panel.drag == null && panel.basePanel.isEnabled() ) {
            Component oldTrackedComponent = panel.trackedComponent;
            Component newTrackedComponent = panel.splitContainer.getNonContinuousLayoutDivider();

            // Move the mouse listeners when the tracked component
            // has changed.
            if ( oldTrackedComponent != newTrackedComponent ) {
                if ( oldTrackedComponent != null ) {
                    oldTrackedComponent.removeMouseListener( this );
                    oldTrackedComponent.removeMouseMotionListener( this );
                }
                panel.trackedComponent = newTrackedComponent;
                if ( panel.trackedComponent != null ) {
                    panel.trackedComponent.addMouseMotionListener( this );
                    panel.trackedComponent.addMouseListener( this );
                }
            }

            Component firstComponent = panel.basePanel.getLeftComponent();
            Component secondComponent = panel.basePanel.getRightComponent();
            // With either side missing no drag starts, yet the press is still consumed.
            if ( (firstComponent != null) && (secondComponent != null) ) {
                if ( panel.orientation == DividerConstants.HORIZONTAL_SPLIT ) {
                    panel.drag = new HorizontalDividerDrag( panel, e );
                }
                else {
                    panel.drag = new VerticalDividerDrag( panel, e );
                }
                // isDraggable is false when the limits collapsed, for example when the minimum
                // sizes leave no room; then panel.drag stays null and beginDrag is not called.
                if ( !panel.drag.isDraggable() ) {
                    panel.drag = null;
                }
                else {
                    panel.beginDrag();
                    panel.drag.dragToEvent( e );
                }
            }
            e.consume();
        }
    }

    /**
     * Invoked when a mouse button has been released on the divider.
     */
    @Override
    public void mouseReleased(MouseEvent e) {
        SlideEditorPanel editor = null;
		Component parent = panel.getParent();
		while (parent != null) {
			if (parent instanceof SlideEditorPanel) {
				editor = (SlideEditorPanel) parent;
				break;
			}
			parent = parent.getParent();
		}
		if (editor == null) {
			return;
		}
		if (editor.getApp().getActiveEditor() instanceof SlideEditorPanel && editor != null) {
			if (!editor.isSidebarShown()) {
				e.consume();
				return;
			}
		}
		boolean locked = editor.getApp().locked;
		if (locked)
		{
			return;
		}
        // A release with no active drag is ignored and left unconsumed.
        if ( panel.drag != null ) {
            // Base panel coordinates are passed as they are, while divider and tracked-component
            // coordinates are shifted by that component's location into its parent's space.
            if ( e.getSource() == panel.basePanel ) {
                panel.drag.finishAtPoint(e.getX(), e.getY());
            }
            else if ( e.getSource() == panel ) {
                if ( panel.orientation == DividerConstants.HORIZONTAL_SPLIT ) {
                    Point p = panel.getLocation();
                    int pX = e.getX() + p.x;
                    // Near an edge of the base panel, as measured by SlideUtils.distanceToEdge
                    // against collapseThreshold, the divider is committed at pX itself, skipping
                    // the press offset and the minimum/maximum clamp that finishAtPoint applies.
                    if (SlideUtils.distanceToEdge(pX, panel.basePanel.getWidth()) < panel.collapseThreshold) {
                        panel.drag.finishAtLocation(pX);
                    }
                    else {
                        panel.drag.finishAtPoint(e.getX() + p.x,
                                      e.getY() + p.y);
                    }
                }
                else {
                    Point p = panel.getLocation();

                    panel.drag.finishAtPoint(e.getX() + p.x,
                                  e.getY() + p.y);
                }
            }
            else if ( e.getSource() == panel.trackedComponent ) {
                Point p = panel.trackedComponent.getLocation();

                int pX = e.getX() + p.x;
                int pY = e.getY() + p.y;

                panel.drag.finishAtPoint(pX, pY);
            }

            // Clearing the drag here ends the gesture; later drag events do nothing until the next
            // press.
            panel.drag = null;
            e.consume();
        }
    }

    /**
     * Invoked when a mouse button is pressed on the divider and then
     * dragged. The pointer need not be over the divider.
     */
    @Override
    public void mouseDragged(MouseEvent e) {
        SlideEditorPanel editor = null;
		Component parent = panel.getParent();
		while (parent != null) {
			if (parent instanceof SlideEditorPanel) {
				editor = (SlideEditorPanel) parent;
				break;
			}
			parent = parent.getParent();
		}
		if (editor == null) {
			return;
		}
		if (editor.getApp().getActiveEditor() instanceof SlideEditorPanel && editor != null) {
			if (!editor.isSidebarShown()) {
				e.consume();
				return;
			}
		}
		boolean locked = editor.getApp().locked;
		if (locked)
		{
			return;
		}
        // Unlike a release, a drag leaves panel.drag set so that further motion keeps moving the
        // divider.
        if ( panel.drag != null ) {
            if ( e.getSource() == panel.basePanel ) {
                panel.drag.dragToPoint(e.getX(), e.getY());
            }
            else if ( e.getSource() == panel ) {
                if ( panel.orientation == DividerConstants.HORIZONTAL_SPLIT ) {
                    Point p = panel.getLocation();
                    int pX = e.getX() + p.x;
                    // Same edge rule as mouseReleased: near an edge the raw pX is shown unclamped.
                    if (SlideUtils.distanceToEdge(pX, panel.basePanel.getWidth()) < panel.collapseThreshold) {
                        panel.drag.dragToLocation(pX);
                    }
                    else {
                        panel.drag.dragToPoint(e.getX() + p.x,
                                      e.getY() + p.y);
                    }
                }
                else {
                    Point p = panel.getLocation();

                    panel.drag.dragToPoint(e.getX() + p.x,
                                  e.getY() + p.y);
                }
            }
            else if ( e.getSource() == panel.trackedComponent ) {
                Point p = panel.trackedComponent.getLocation();

                int pX = e.getX() + p.x;
                int pY = e.getY() + p.y;

                panel.drag.dragToPoint(pX, pY);
            }
            e.consume();
        }
    }

    /**
     * Invoked when the mouse moves over the divider; updates the cursor.
     */
    @Override
    public void mouseMoved(MouseEvent e) {
        SlideEditorPanel editor = null;
		Component parent = panel.getParent();
		while (parent != null) {
			if (parent instanceof SlideEditorPanel) {
				editor = (SlideEditorPanel) parent;
				break;
			}
			parent = parent.getParent();
		}
		if (editor == null) {
			return;
		}
		if (editor.getApp().getActiveEditor() instanceof SlideEditorPanel && editor != null) {
			if (!editor.isSidebarShown()) {
				e.consume();
				return;
			}
		}
		boolean locked = editor.getApp().locked;
		if (locked)
		{
			// A locked application shows the default cursor over the divider.
			panel.setCursor(DividerPanel.DEFAULT_CURSOR);
			return;
		}
        // During a drag the cursor is left unchanged even if the pointer leaves the divider.
        if ( panel.drag != null ) {
            return;
        }
        Cursor newCursor;
        int pX = e.getX(), pY = e.getY();
        Rectangle pR = panel.getBounds();

        if ( e.getSource() == panel ) {
            // Events from the divider itself are in its own coordinates, so the test is against
            // 0..width and 0..height.
            if ( (pX >= 0 && pX < pR.width) && (pY >= 0 && pY < pR.height) ) {
                if ( panel.orientation == DividerConstants.HORIZONTAL_SPLIT ) {
                    newCursor = DividerPanel.HORIZONTAL_SPLIT_CURSOR;
                }
                else {
                    newCursor = DividerPanel.VERTICAL_SPLIT_CURSOR;
                }
            }
            else {
                newCursor = DividerPanel.DEFAULT_CURSOR;
            }
        }
        else {
            // Events from other sources are compared with the divider's bounds in its parent's
            // coordinates, so bounds at x 300 with width 6 match pX 300 to 305.
            if ( (pX >= pR.x && pX < (pR.x+pR.width)) && (pY >= pR.y && pY < (pR.y+pR.height)) ) {
                if ( panel.orientation == DividerConstants.HORIZONTAL_SPLIT ) {
                    newCursor = DividerPanel.HORIZONTAL_SPLIT_CURSOR;
                }
                else {
                    newCursor = DividerPanel.VERTICAL_SPLIT_CURSOR;
                }
            }
            else {
                newCursor = DividerPanel.DEFAULT_CURSOR;
            }
        }
        // Cursors are compared by reference, so setCursor runs only when a different cursor object
        // is chosen.
        if ( panel.getCursor() != newCursor ) {
            panel.setCursor(newCursor);
        }
    }
}
