/*
 * Draws and drives the small filter button in a cell's bottom-right corner. updateBounds fits a
 * square of at most 16 pixels, before DPI scaling, into the cell. paint recomputes that square and
 * caches its position and size in arrowX, arrowY and arrowSize, which the icon painters read. It
 * then draws either a drop-down arrow or a funnel, plus an optional up or down line chosen by the
 * owner's arrowStyle. On a plain left press, handleMouse toggles the open flag and asks the owner
 * to show or hide the filter menu. Opening also builds a new FilterState for the owner's cell.
 */
package app.pivot;

import emo.ebeans.EBeanUtilities;
import emo.ebeans.EShortcut;
import emo.ebeans.RUIConstants;
import emo.ebeans.UIConstants;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.system.MessageBox;

import app.sheet.view.SheetView;
import app.pivot.style2.SelectionBase;
import app.filter.ui.FilterState;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;

/**
 * 筛选下拉箭头
 */
class FilterArrow extends SelectionBase {

	/**
	 * CellFilter supplies the cell, view and style settings; the CellFilter constructor passes
	 * itself as both owner and host.
	 */
	CellFilter	owner;

	/**
	 * 下拉箭头图标尺寸
	 */
	int			arrowSize;

	/**
	 * 箭头横坐标位置
	 */
	int			arrowX;

	/**
	 * 箭头纵坐标位置
	 */
	int			arrowY;

	/**
	 * 表格
	 */
	SheetView			sheet;

	/**
	 * 相应的列表面板是否已打开
	 */
	boolean		open;

	/**
	 * 箭头范围
	 */
	Rectangle	bounds;

	/**
	 * Used only to store the new FilterState in open().
	 */
	final CellFilter host;

	public FilterArrow(CellFilter host, SheetView panel, CellFilter owner) {
		this.host=host;
		sheet = panel;
		this.owner = owner;
	}

	public void paint(Graphics g, SheetView sp, int index) {
		updateBounds(sp, index);
		// A cell with zero width or height gives an empty square, so nothing is painted and the
		// cached arrowX, arrowY and arrowSize keep their old values.
		if (this.bounds.width <= 0) { return; }
		this.sheet = sp;
		arrowX = this.bounds.x;
		arrowY = this.bounds.y;
		arrowSize = this.bounds.width;
		g.setColor(RUIConstants.SS_FILTER_BORDER_COLOR);
		g.drawRect(this.bounds.x, this.bounds.y, this.bounds.width
				, this.bounds.height);
		((Graphics2D) g).setPaint(new GradientPaint(arrowX + 1, arrowY + 1,
				RUIConstants.SS_FILTER_FILLTOP_COLOR, arrowX + 1, arrowY
						+ arrowSize - 1, RUIConstants.SS_FILTER_FILLBOTTOM_COLOR));
		// Fills inside the one-pixel border drawn by drawRect.
		g.fillRect(arrowX + 1, arrowY + 1, arrowSize - 1, arrowSize - 1);
		if (this.owner.compact==true)
			drawFunnelIcon(g, owner.arrowStyle);
		else {
			drawArrowIcon(g, owner.arrowStyle);
		}
	}

	private void drawArrowIcon(Graphics g, int style) {
		// Arrow size grows with the button: under 5 nothing, 5–7 gives DPIAdjust(1), 8–10 gives 2,
		// 11–13 gives 3, and 14 or more gives 4.
		if (arrowSize < 5) { return; }
		int s = UIConstants.DPIAdjust(4);
		if (arrowSize < 8)
			s = UIConstants.DPIAdjust(1);
		else if (arrowSize < 11)
			s = UIConstants.DPIAdjust(2);
		else if (arrowSize < 14) {
			s = UIConstants.DPIAdjust(3);
		}
		g.setColor(UIConstants.disableEIOLAF ? new Color(127, 129, 132) : UIConstants.C2019_TPLIST_ARROW);
		// Style 0 centres a single arrow; other styles move a smaller arrow to the left third and
		// draw a vertical line at two thirds.
		if (style == 0) {
			EBeanUtilities.drawArrow(g, this.arrowY + (this.arrowSize - s) / 2
					+ UIConstants.DPIAdjust(1), this.arrowX + this.arrowSize
					/ 2, s, 0, UIConstants.disableEIOLAF ? null : g.getColor());
		} else {

			EBeanUtilities.drawArrow(g, this.arrowY + (this.arrowSize - s) / 2
					+ UIConstants.DPIAdjust(3), this.arrowX + this.arrowSize
					/ 3, s - 1, 0, UIConstants.disableEIOLAF ? null : g.getColor());
			int sorigy = this.arrowY + UIConstants.DPIAdjust(3);
			int sorigx = this.arrowX + this.arrowSize * 2 / 3;
			// Style 1 puts the line's head at the top, style 2 at the bottom, and any other value
			// draws no line.
			if (style == 1) {
				g.drawLine(sorigx, sorigy, sorigx + 1, sorigy + 1);
				g.drawLine(sorigx, sorigy, sorigx - 1, sorigy + 1);
				g.drawLine(sorigx, sorigy, sorigx, sorigy + this.arrowSize / 2);
			} else if (style == 2) {
				g.drawLine(sorigx, sorigy + this.arrowSize / 2, sorigx + 1,
						sorigy + this.arrowSize / 2 - 1);
				g.drawLine(sorigx, sorigy + this.arrowSize / 2, sorigx - 1,
						sorigy + this.arrowSize / 2 - 1);
				g.drawLine(sorigx, sorigy, sorigx, sorigy + this.arrowSize / 2);
			}
		}
	}

	/**
	 * 漏斗图标
	 */
	private void drawFunnelIcon(Graphics g, int style) {
		if (UIConstants.disableEIOLAF==false)
			g.setColor(UIConstants.C2019_TPLIST_ARROW);
		else {
			g.setColor(new Color(127, 129, 132));
		}
		int sx = arrowX + UIConstants.DPIAdjust(6);
		int sy = arrowY + UIConstants.DPIAdjust(5);
		// The funnel is drawn pixel row by pixel row in size buckets: over 15, 14–15, 12–13, 10–11
		// and 7–9; 6 or less draws nothing.
		if (arrowSize > 15) {
			// For the largest bucket the funnel widens with DPIZoom: its top row spans 9 pixels
			// below 1.5, 11 below 1.75, and 13 otherwise.
			if (UIConstants.DPIZoom < 1.5) {
				g.drawLine(sx, sy, sx + 8, sy);
				g.drawLine(sx + 1, sy + 1, sx + 7, sy + 1);
				g.drawLine(sx + 2, sy + 2, sx + 6, sy + 2);// 杯子
				g.drawLine(sx + 3, sy + 3, sx + 5, sy + 3);
				g.drawLine(sx + 3, sy + 4, sx + 5, sy + 4);
				g.drawLine(sx + 3, sy + 5, sx + 5, sy + 5);
				g.drawLine(sx + 3, sy + 6, sx + 5, sy + 6);
				g.drawLine(sx + 3, sy + 7, sx + 5, sy + 7);
			} else if (UIConstants.DPIZoom < 1.75) {
				g.drawLine(sx, sy, sx + 10, sy);
				g.drawLine(sx + 1, sy + 1, sx + 9, sy + 1);
				g.drawLine(sx + 2, sy + 2, sx + 8, sy + 2);
				g.drawLine(sx + 3, sy + 3, sx + 7, sy + 3);
				g.drawLine(sx + 4, sy + 4, sx + 6, sy + 4);
				g.drawLine(sx + 4, sy + 5, sx + 6, sy + 5);// 杯子
				g.drawLine(sx + 4, sy + 6, sx + 6, sy + 6);
				g.drawLine(sx + 4, sy + 7, sx + 6, sy + 7);
				g.drawLine(sx + 4, sy + 8, sx + 6, sy + 8);
				g.drawLine(sx + 4, sy + 9, sx + 6, sy + 9);
			} else {
				g.drawLine(sx, sy, sx + 12, sy);
				g.drawLine(sx + 1, sy + 1, sx + 11, sy + 1);
				g.drawLine(sx + 2, sy + 2, sx + 10, sy + 2);
				g.drawLine(sx + 3, sy + 3, sx + 9, sy + 3);
				g.drawLine(sx + 4, sy + 4, sx + 8, sy + 4);
				g.drawLine(sx + 5, sy + 5, sx + 7, sy + 5);
				g.drawLine(sx + 5, sy + 6, sx + 7, sy + 6);// 杯子
				g.drawLine(sx + 5, sy + 7, sx + 7, sy + 7);
				g.drawLine(sx + 5, sy + 8, sx + 7, sy + 8);
				g.drawLine(sx + 5, sy + 9, sx + 7, sy + 9);
				g.drawLine(sx + 5, sy + 10, sx + 7, sy + 10);
				g.drawLine(sx + 5, sy + 11, sx + 7, sy + 11);
			}

			// At DPIZoom 1.5 or more the hand-drawn pixel arrow is replaced by a scaled
			// EBeanUtilities arrow.
			if (style == 0) {
				if(UIConstants.DPIZoom < 1.5) {
					sx = arrowX + UIConstants.DPIAdjust(3);
					sy = arrowY + UIConstants.DPIAdjust(10);
					g.drawLine(sx, sy, sx + 4, sy);// 箭头
					g.drawLine(sx + 1, sy + 1, sx + 3, sy + 1);
					g.drawLine(sx + 2, sy + 2, sx + 2, sy + 2);
				}else {
					int s1 = UIConstants.DPIAdjust(3);
					EBeanUtilities.drawArrow(g, this.arrowY
							+ (this.arrowSize - s1) / 2 + UIConstants.DPIAdjust(3),
							this.arrowX + this.arrowSize / 3, s1 - 1, 0,
						UIConstants.disableEIOLAF ? null : g.getColor());
				}
			}
			else if (style == 1) {// upper
				sx = arrowX + UIConstants.DPIAdjust(4);
				sy = arrowY + UIConstants.DPIAdjust(5);
				g.drawLine(sx, sy, sx + UIConstants.DPIAdjust(1), sy + UIConstants.DPIAdjust(1));
				g.drawLine(sx, sy, sx - UIConstants.DPIAdjust(1), sy + UIConstants.DPIAdjust(1));
				g.drawLine(sx, sy, sx, sy + UIConstants.DPIAdjust(7));
			} else if (style == 2) {// lower
				sx = arrowX + UIConstants.DPIAdjust(4);
				sy = arrowY + UIConstants.DPIAdjust(5);
				g.drawLine(sx, sy + UIConstants.DPIAdjust(7), sx + UIConstants.DPIAdjust(1), sy + UIConstants.DPIAdjust(6));
				g.drawLine(sx, sy + UIConstants.DPIAdjust(7), sx - UIConstants.DPIAdjust(1), sy + UIConstants.DPIAdjust(6));
				g.drawLine(sx, sy, sx, sy + UIConstants.DPIAdjust(7));
			}
		} else if (arrowSize > 13) {
			sx = arrowX + 5;
			sy = arrowY + 4;
			g.drawLine(sx, sy, sx + 7, sy);// 杯子
			g.drawLine(sx + 1, sy + 1, sx + 6, sy + 1);
			g.drawLine(sx + 2, sy + 2, sx + 5, sy + 2);
			g.drawLine(sx + 3, sy + 3, sx + 4, sy + 3);
			g.drawLine(sx + 3, sy + 4, sx + 4, sy + 4);
			g.drawLine(sx + 3, sy + 5, sx + 4, sy + 5);
			g.drawLine(sx + 3, sy + 6, sx + 4, sy + 6);

			if (style == 0) {
				sx = arrowX + 3;
				sy = arrowY + 10;
				g.drawLine(sx, sy, sx + 4, sy);// 箭头
				g.drawLine(sx + 1, sy + 1, sx + 3, sy + 1);
				g.drawLine(sx + 2, sy + 2, sx + 2, sy + 2);
			} else if (style == 1) {// upper
				sx = arrowX + 4;
				sy = arrowY + 5;
				g.drawLine(sx, sy, sx + 1, sy + 1);
				g.drawLine(sx, sy, sx - 1, sy + 1);
				g.drawLine(sx, sy, sx, sy + 6);
			} else if (style == 2) {// lower
				sx = arrowX + 4;
				sy = arrowY + 5;
				g.drawLine(sx, sy + 6, sx + 1, sy + 5);
				g.drawLine(sx, sy + 6, sx - 1, sy + 5);
				g.drawLine(sx, sy, sx, sy + 6);
			}
		} else if (arrowSize > 11) {
			sx = arrowX + 4;
			sy = arrowY + 3;
			g.drawLine(sx, sy, sx + 6, sy);// 杯子
			g.drawLine(sx + 1, sy + 1, sx + 5, sy + 1);
			g.drawLine(sx + 2, sy + 2, sx + 4, sy + 2);
			g.drawLine(sx + 3, sy + 3, sx + 3, sy + 3);
			g.drawLine(sx + 3, sy + 4, sx + 3, sy + 4);
			g.drawLine(sx + 3, sy + 5, sx + 3, sy + 5);
			g.drawLine(sx + 3, sy + 6, sx + 3, sy + 6);// 杯子
			if (style == 0) {
				sx = arrowX + 2;
				sy = arrowY + 8;
				g.drawLine(sx, sy, sx + 3, sy);// 箭头
				g.drawLine(sx + 1, sy + 1, sx + 2, sy + 1);
			} else if (style == 1) {// upper
				sx = arrowX + 3;
				sy = arrowY + 4;
				g.drawLine(sx, sy, sx + 1, sy + 1);
				g.drawLine(sx, sy, sx - 1, sy + 1);
				g.drawLine(sx, sy, sx, sy + 6);
			} else if (style == 2) {// lower
				sx = arrowX + 3;
				sy = arrowY + 4;
				g.drawLine(sx, sy + 6, sx + 1, sy + 5);
				g.drawLine(sx, sy + 6, sx - 1, sy + 5);
				g.drawLine(sx, sy, sx, sy + 6);
			}
		} else if (arrowSize > 9) {
			sx = arrowX + 3;
			sy = arrowY + 2;
			g.drawLine(sx, sy, sx + 5, sy);// 杯子
			g.drawLine(sx + 1, sy + 1, sx + 4, sy + 1);
			g.drawLine(sx + 2, sy + 2, sx + 3, sy + 2);
			g.drawLine(sx + 3, sy + 3, sx + 3, sy + 3);
			if (style == 0) {
				sx = arrowX + 2;
				sy = arrowY + 8;
				g.drawLine(sx, sy, sx + 3, sy);// 箭头
				g.drawLine(sx + 1, sy + 1, sx + 2, sy + 1);
			} else if (style == 1) {// upper
				sx = arrowX + 2;
				sy = arrowY + 3;
				g.drawLine(sx, sy, sx + 1, sy + 1);
				g.drawLine(sx, sy, sx - 1, sy + 1);
				g.drawLine(sx, sy, sx, sy + 3);
			} else if (style == 2) {// lower
				sx = arrowX + 2;
				sy = arrowY + 3;
				g.drawLine(sx, sy + 3, sx + 1, sy + 2);
				g.drawLine(sx, sy + 3, sx - 1, sy + 2);
				g.drawLine(sx, sy, sx, sy + 3);
			}
		} else if (arrowSize > 6) {
			sx = arrowX + 4;
			sy = arrowY + 2;
			g.drawLine(sx, sy, sx + 2, sy);// 杯子
			g.drawLine(sx + 1, sy + 1, sx + 1, sy + 1);
			sx = arrowX + 3;
			sy = arrowY + 5;
			g.drawLine(sx, sy, sx, sy);
		}

	}

	/**
	 * Example: with DPIAdjust leaving values unchanged, a 64×20 cell at (100,40) gives a 16-pixel
	 * square at x 100+64−16−2=146 and y 40+20−16−2=42. A cell narrower or shorter than 16 shrinks
	 * the square to that side.
	 */
	public synchronized void updateBounds(SheetView sp, int part) {
		if (sp==null)
			return;

		float zoom=1;

		Rectangle cellBounds = sp.computeCellRect(part, owner.column, owner.row, false);

		// zoom is fixed at 1, so the upper bound is always 16 before DPI adjustment.
		int minsize = Math.min((int) (zoom * 16), cellBounds.height);

		minsize = Math.min(minsize, cellBounds.width);
		int base = 0;
		// The Rectangle is created on the first call and updated in place afterwards. base stays
		// 0, so the two-pixel inset from the corner always applies.
		if (this.bounds == null) {
			int imgSize = UIConstants.DPIAdjust(minsize);
			this.bounds = new Rectangle(cellBounds.x + cellBounds.width - imgSize
					- (base != 0 ? 0 : 2), cellBounds.y + cellBounds.height - imgSize
					- (base != 0 ? 0 : 2), imgSize, imgSize);
		} else {
			int imgSize = UIConstants.DPIAdjust(minsize);
			this.bounds.setBounds(cellBounds.x + cellBounds.width - imgSize
					- (base != 0 ? 0 : 2), cellBounds.y + cellBounds.height - imgSize
					- (base != 0 ? 0 : 2), imgSize, imgSize);
		}
	}

	public boolean handleMouse(MouseEvent event, int screenx, int screeny) {
		// A locked context leaves the event unhandled.
		if (owner.sheetPanel.getAppContext().locked)
			return false;
		SheetModel2 sheet=owner.getSheet().getEditTarget();
		int count=event.getClickCount();
		// When a shape is selected and protection bit 0x1000 is clear, a single click passes
		// through. A double click shows a message and counts as handled.
		if (sheet.isShapeSelected() && (sheet.getProtectionFlags() & 0x1000)==0 && count>0) {
			if (count>=2) {
				MessageBox.show("w11392");
				return true;
			}
			return false;
		}

		int id = event.getID();
		// Presses are ignored while a cell is being edited.
		if (id == MouseEvent.MOUSE_PRESSED
				&& !owner.sheetPanel.isCellEditing()) {
			// A press on an open button closes it. Opening needs exactly the left button with no
			// modifier flags and shortcut state 7 clear. Every press reaching here is consumed,
			// even if nothing toggles.
			if (open) {
				setActive(false);
				owner.showPopup(false, false, screenx, screeny);
			}
			else if (event.getModifiers() == InputEvent.BUTTON1_MASK &&
					EShortcut.checkState(owner.getSheet(), 7) == 0) {
				open(screenx, screeny);
				owner.showPopup(true, false, screenx, screeny);
			}
			event.consume();
			return true;
		}
		// An exit is reported as unhandled; every other event is claimed.
		if (id == MouseEvent.MOUSE_EXITED) { return false; }
		return true;
	}

	/**
	 * 打开面板
	 *
	 */
	protected void open(int screenx, int screeny) {
		// The flag is set before the view check, so it stays true even when there is no view.
		this.open = true;
		SheetView sv = owner.getSheet();
		if (sv==null)
			return;

		sv.deselectShape();
		sv.startEditingWith(false);
		if (owner.filterPanel != null) {
			// A new state is created on each opening; without a filter panel, model2 keeps its
			// previous value.
			this.host.model2 = new FilterState();
			owner.filterPanel.prepareState(this.host.model2, owner.column,
					owner.row);
		}
	}

	@Override
	public boolean hitTest(int screenx, int screeny) {
		// Relies on bounds computed earlier by updateBounds with a non-null view.
		return this.bounds.contains(screenx, screeny);
	}

	@Override
	public void setActive(boolean b) {
		// Clears the open flag whatever b is; b only decides whether focus returns to the sheet.
		this.open = false;
		SheetView sheetM = owner.getSheet();
		if (!b && sheetM != null) {
			sheetM.requestFocus();
		}
	}
}
