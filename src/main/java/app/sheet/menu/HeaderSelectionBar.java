/*
 * Paints and hit-tests a rectangular header area of a sheet view, split at the point held in size.
 * That point is scaled down by zoom only when zoom is below 1. The top-left part always takes the
 * header background, and the bottom-right part shows the selected look. The view supplies bounds
 * and the split point through setters that never repaint. handleMouse leaves the two strips beside
 * the split point to others, and a press elsewhere ends cell editing, clears any object selection
 * and may open a context menu.
 */
package app.sheet.menu;

import game.commonkit.SheetFormulaUtil;
import emo.ebeans.EBeanUtilities;
import emo.ebeans.PaintGraphics;
import emo.ebeans.RUIConstants;
import emo.ebeans.UIConstants;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.system.AppContext2;
import emo.system.ShapeContextMenu;

import app.sheet.edit.SheetUtil;
import app.sheet.edit2.CellEditor2;
import app.sheet.paste.ClipItemFactory;
import app.sheet.view.EditSessionHandler;
import app.sheet.view.SheetView;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;

public class HeaderSelectionBar {
    private AppContext2 appContext;
    private SheetView view;
    private Rectangle bounds = new Rectangle(0, 0, 0, 0);;
    private Point size = new Point(0, 0);
    private boolean active = false;
	private boolean enabled = true;

	/**
	 * Set by a press that gets past the editing and pending checks; the next release ends the
	 * view's drag and clears it, so a release alone never ends a drag.
	 */
	private boolean cursorOverridden;

	protected static Color borderGray = new Color(0xFF9E9E9E);
	protected static Color lightGray = new Color(0xFFDADADA);
    protected static Color selectedTriangleColor = new Color(0xFFABCAB9);
    public void setActive(boolean flag) {
        this.active = flag;
    }

    public HeaderSelectionBar(SheetView sheetView) {
        this.view = sheetView;
        this.appContext = view.getAppContext();
    }

	public boolean isInside(int x, int y) {
		// Reports outside whenever the view's sheet index has either of these two bits set, before
		// the bounds are looked at.
		if ((view.getSheetIndex() & 0x100) != 0 || (view.getSheetIndex() & 0x200) != 0){
			return false;
		}
		boolean in = x > bounds.x && y > bounds.y && x < bounds.width && y < bounds.height;
		return in;
	}

	public String getTypeKey() {
		return ".S03";
	}

	// 点不在列标题条或行标题条内时返回 true
    private boolean isOutsideHeaders(int x, int y) {
    	int zoomWidth = size.x;
    	int zoomHight = size.y;
		if (view != null) {
			float zoom = view.getZoom();
			// Scaling applies only when zooming out; at zoom 1 or above the raw size is used.
			// Example: size (40, 20) at zoom 0.5 becomes 20 and 10 after rounding by +0.5.
			if (zoom < 1) {
				zoomWidth = (int) (size.x * zoom + 0.5);
				zoomHight = (int) (size.y * zoom + 0.5);
			}
		}
		// The first test is the strip right of and above the split point, the second the strip
		// below and left of it; with bounds width 100 and a scaled split of (20, 10), the point
		// (30, 5) falls in the first strip and gives false.
		return !((x > zoomWidth && x < bounds.width && y > 0 && y < zoomHight) || (x > 0 && x < zoomWidth && y > zoomHight && y < bounds.height));
	}

    public void setBounds(int x, int y, int width, int height) {
        bounds.x = x;
        bounds.y = y;
        bounds.width = width;
        bounds.height = height;
    }

    public Rectangle getBounds() {
        return bounds;
    }
    public boolean handleMouse(MouseEvent mouseevent, int x, int y) {
        if (appContext.getMainControl().checkFlag(360)) {
            return true;
        }
		int eventID = mouseevent.getID();
		// Inside either strip the event is returned unhandled, and a move there clears the view's
		// cursor by passing null.
		if (!isOutsideHeaders(x, y)) {
			if (eventID == MouseEvent.MOUSE_MOVED) {
				setCursorShape(null);
			}
			return false;
		}
		switch (eventID) {
		case MouseEvent.MOUSE_PRESSED:
			handlePress(mouseevent);
			break;
		case MouseEvent.MOUSE_RELEASED:
            if (SheetFormulaUtil.getMode() != 0) {
				ClipItemFactory.applyFormatPainter(view.getSheet());
			}
			if (cursorOverridden) {
				view.getSelectionHandler().endDrag();
				cursorOverridden = false;
			}
			break;
		case MouseEvent.MOUSE_MOVED:
            if (SheetFormulaUtil.getMode() != 0) {
				setCursorShape(SheetUtil.formatBrushCursor);
			} else {
				setCursorShape(SheetUtil.defaultCursor);
			}
			break;
		}
		return true;
	}

	private void setCursorShape(Cursor cursor) {
		view.setCursor(cursor);
	}

	private void handlePress(MouseEvent mouseEvent) {
		boolean flag;
		// Bit 2 of the legacy modifiers is InputEvent.CTRL_MASK, so flag means Shift without Ctrl
		// and flag1 means Ctrl without Shift; both are passed to endEdit.
		if (mouseEvent.isShiftDown() && (2 & mouseEvent.getModifiers()) == 0) {
			flag = true;
		} else {
			flag = false;
		}
		boolean flag1;
		if (!mouseEvent.isShiftDown() && (2 & mouseEvent.getModifiers()) != 0) {
			flag1 = true;
		} else {
			flag1 = false;
		}
		// While a cell is being edited a press only commits the edit, and not even that for a
		// popup trigger.
		if (view.getAppContext().isEditing()) {
			if (!EBeanUtilities.isPopupTrigger(mouseEvent)) {
				view.endEdit(flag1, flag);
			}
			return;
		}
		// A present object selection is cleared first, and a font-control state of 2 drops to 0;
		// startEditingWith then gets false exactly when a selection was cleared.
		boolean flag3 = view.getSelectionMediator().getView().isSelected();
		if (flag3) {
			view.getSelectionMediator().clearSelection();
			if (appContext.getFontControl().selectedState == 2) {
				appContext.getFontControl().selectedState = 0;
			}
			appContext.repaintAll();
		}
		view.startEditingWith(!flag3);
		if (!active || !EBeanUtilities.isPopupTrigger(mouseEvent)) {
			view.endEdit(flag1, flag);
		}
		if (view.getAppContext().isPending()) {
			return;
		}
		appContext.getActionManager().reset();
		cursorOverridden = true;
		// Edit-session handling is suspended while the menu is built and shown, and resumed after
		// showAt returns.
		if (EBeanUtilities.isPopupTrigger(mouseEvent)) {
			EditSessionHandler.setSuspended(true);
			boolean pasteable = CellEditor2.canPaste(view.getEditTarget(), view.getColumnStart(), view.getColumnCount());
			if (!view.getSheet().getProtection().allows(32)) {
				return;
			}
			if (active) {
				appContext.getMainControl().fireEvent(1006, 4);
			}
			boolean showRemind = view.hasOverlay();
			int type = showRemind ? 128 : 0;
			ShapeContextMenu contextMenu = new ShapeContextMenu(appContext, false, type, pasteable, false, isSheetFull());
			contextMenu.showAt(0, (Component) mouseEvent.getSource(), mouseEvent.getX(), mouseEvent.getY());
			EditSessionHandler.setSuspended(false);
		}
	}

	/**
	 * Returns false at the first null cell, found either by a probe of random first-argument
	 * values for each second argument from 16384 down to 1 or by the following full scan; true
	 * only if every lookup returns a cell.
	 */
	private boolean isSheetFull() {
		SheetModel2 sheet = view.getEditTarget();
		for (int i = 16384; i > 0; i--) {
			if (sheet.getCellObject((int) (Math.random() * 1048576), i) == null) {
				return false;
			}
		}
		for (int column = 1048576; column > 0; column--) {
			for (int row = 16384; row > 0; row--) {
				if (sheet.getCellObject(column, row) == null) {
					return false;
				}
			}
		}
		return true;
	}

    public void repaintBounds() {
        view.paintImmediately(bounds.x, bounds.y, bounds.width, bounds.height);
    }

    /**
     * When the view is mirrored, drawing goes through its mirror transform, and the saved
     * transform is put back at the end.
     */
    public void paintHeader(Graphics g) {
    	int zoomWidth = this.size.x;
    	int zoomHight = this.size.y;
    	if (view != null) {
    		float zoom = view.getZoom();
    		if (zoom < 1) {
    			zoomWidth = (int) (this.size.x * zoom + 0.5);
    			zoomHight = (int) (this.size.y * zoom + 0.5);
    		}
    	}
    	boolean isMirrored = view.isMirrored();
    	Graphics2D g2d = (Graphics2D) g;
    	AffineTransform transform = g2d.getTransform();
    	if (isMirrored) {
    		g2d.transform(view.getMirrorTransform());
    	}
		g.setColor(appContext.ribbonUI ? PaintGraphics.headBack : UIConstants.OBJECT_BACKCOLOR);
		g.fillRect(bounds.x, bounds.y, zoomWidth, zoomHight);
		// The bottom-right fill uses whatever colour is current: the selected colour only for a
		// selected non-ribbon look, otherwise the same background as the top-left part.
		boolean flag = isHeaderSelected();
		if (flag && !appContext.ribbonUI){
			g.setColor(UIConstants.HEADER_SELECTED_COLOR);
		}
		g.fillRect(zoomWidth, zoomHight, bounds.width - zoomWidth, bounds.height - zoomHight);
		if (appContext.ribbonUI){
			g.setColor(RUIConstants.SS_HEAD_BORDER_NOR_COLOR);
			g.drawLine(0, bounds.height - 1, bounds.width - 2, bounds.height - 1);
			g.drawLine(bounds.width - 1, 0, bounds.width - 1, bounds.height - 1);
		} else {
			g.setColor(Color.GRAY);
			g.drawRect(bounds.x, bounds.y, bounds.width - 1, bounds.height - 1);
			g.drawLine(zoomWidth, 0, zoomWidth, bounds.height - 1);
			g.drawLine(0, zoomHight, bounds.width - 1, zoomHight);
		}
		if (flag) {
			if (appContext.ribbonUI) {
				paintTriangle(g, bounds.width, bounds.height, 2);
			} else {
				g.setColor(Color.WHITE);
				g.drawRect(zoomWidth, zoomHight, bounds.width - 1 - zoomWidth, bounds.height - 1 - zoomHight);
			}
		} else if (appContext.ribbonUI) {
			paintTriangle(g, bounds.width, bounds.height, 0);
		}
		if (isMirrored) {
			g2d.setTransform(transform);
		}
    }

	/**
	 * Draws a right-angled triangle in the bottom-right corner, inset 4 pixels, with legs of 9
	 * pixels times zoom, then single-pixel points along its diagonal in a second colour. At zoom 1
	 * with width 30 and height 20, the fill rows run from (18..26, 16) up to (26, 8), and the edge
	 * points from (17, 16) to (26, 7); type 0 picks the unselected colours.
	 */
	private void paintTriangle(Graphics g, int width, int height, int type) {
        g.setColor(type == 0 ? RUIConstants.SS_CORNER_TRIANGLE_COLOR : UIConstants.C2019_SELECTED);
		int l2 = (int)(9F * view.getZoom());
		for (int i3 = 0; i3 < l2; i3++)
			g.drawLine((width - l2) - 3 + i3, (height - 4) - i3, width - 4, (height - 4) - i3);

        g.setColor(type == 0 ? PaintGraphics.cornerColor2 : selectedTriangleColor);
		for (int j3 = 0; j3 < l2 + 1; j3++)
			g.drawLine((width - l2) - 4 + j3, (height - 4) - j3, (width - l2) - 4 + j3, (height - 4) - j3);

	}

    public void setActiveRepaint(boolean flag) {
        if (active != flag) {
            active = flag;
            view.paintImmediately(bounds);
        }
    }
    public void setEnabled(boolean flag) {
        if (enabled != flag) {
            enabled = flag;
        }
	}

	public boolean isEnabled() {
		return enabled;
	}

	public Point getSize() {
		return size;
	}

	public void setWidth(int newWidth) {
        if (newWidth == size.x) {
            return;
        }
        size.x = newWidth;
    }

    public void setHeight(int newHeight) {
        if (newHeight == size.y) {
            return;
        }
        size.y = newHeight;
    }

    public void setSize(int newWidth, int newHeight) {
        if(newWidth == size.x && newHeight == size.y) {
    		return;
    	}
    	size.x = newWidth;
    	size.y = newHeight;
    }

	/**
	 * Drops the view, size and bounds; a later call that reads them throws NullPointerException,
	 * so this must be the last call on the bar.
	 */
	public void release() {
        size = null;
        view = null;
		bounds = null;
	}

	/**
	 * In reference mode the bar looks unselected unless the edit target is the sheet being edited;
	 * otherwise it needs both enabled and active.
	 */
	private boolean isHeaderSelected(){
		if (view.getAppContext().isReferenceMode() && view.getEditTarget() != view.getEditingSheet()) {
			return false;
		}
		if (enabled && active) {
			return true;
		}
		return false;
	}
}
