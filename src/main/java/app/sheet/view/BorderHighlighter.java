/*
 * Previews and applies cell borders that the user draws by dragging over a sheet view. setStyle
 * picks the mode, width index and color and builds a cached BorderStroke. beginDrag records the
 * anchor cell and the 3x3 zone of the press. updateDrag, reached through dragTo, grows the range
 * over merged cells and decides from the pointer's zone whether one side, a diagonal or the whole
 * range is meant. It paints that preview straight onto the host's graphics and erases only what
 * changed. finishDrag turns the preview, or a click near a cell edge, into CellStyle2 edits
 * bundled in one CompoundEdit, and registers the arguments so update can replay them on the
 * current selection.
 */
package app.sheet.view;

import game.commonkit.ColorUtil;
import game.commonkit.DlgUtility;
import game.commonkit.SheetFormulaUtil;
import emo.doors.CellRange;
import emo.doors.Disposable;
import emo.ebeans.UIConstants;

import app.draw.pattern.BorderStroke;
import app.draw.pattern.BorderStrokeFactory;
import app.format2.CellStyle2;
import app.layout.RowAutoFit;
import app.chart.interaction.SheetShapeModel;
import app.sheet.edit.SheetUtil;
import sheet.edit.ActionList;
import sheet.edit.CompoundEdit;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.interfaces.spreadsheet.SpreadsheetView;
import emo.interfaces.spreadsheet.Updatable;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.util.Hashtable;
import java.util.Vector;

public class BorderHighlighter implements Disposable, Updatable{

	/**
	 * View that supplies cell geometry, graphics, cursors and the edit target. It is null after
	 * dispose, and setHovered, setActive, endDrag and update check for that.
	 */
	private SheetView host;

	/**
	 * Maps the key built in ensurePen to a BorderStroke, so each width, style and color
	 * combination is created once.
	 */
	private Hashtable strokeCache = new Hashtable();

	/**
	 * Drawing mode set by setStyle. Any value above 0 counts as a selection, and setActive reacts
	 * only to 1. As a selection kind, 1 sets borders in applyBorder and 2 clears them.
	 */
	private int state;
	/**
	 * active turns getSelectionKind into 2 while a mode is set; hovered flips the inverted flag in
	 * isReadOnly.
	 */
	private boolean active, hovered;
	/**
	 * Handle shown by the current preview: -1 for none, 0 for the whole range, or 1 to 6 for a
	 * side or diagonal as coded in drawBorderSegment.
	 */
	private int hoverHandle;

	/**
	 * handle is the 3x3 zone (0..8) of the press inside the pressed bounds. dragState is 0 at
	 * rest, 501 after beginDrag, 506 once updateDrag has run and 502 after finishDrag. anchorCol
	 * and anchorRow are compared with gridX and gridY in resolveHandle.
	 */
	private int handle, dragState, dragOffset, anchorCol, anchorRow;
	/**
	 * Range the live preview covers. It is replaced as the pointer moves and is null outside a
	 * drag.
	 */
	private CellRange selection;
	/**
	 * Merged ranges met by the last unionCells call. drawCellGrid reads them to skip inner lines,
	 * so it relies on unionCells having run for the range it draws. A range can be added more than
	 * once when several passes run.
	 */
	private Vector pending;

	/**
	 * Pen last built by ensurePen. Every drawing method returns without painting while it is null.
	 */
	private BorderStroke borderStroke;
	/**
	 * 1-based index into styleCodes and widthScales. A value of 0 means no line, and it is painted
	 * and applied as an erase.
	 */
	private int lineWidthIndex;
	private Color lineColor;

	/**
	 * Screen rectangle of the pressed cell or merged range. finishDrag uses it to find the edge
	 * nearest a click, and it is null after finishDrag.
	 */
	private Rectangle bounds;
	/**
	 * Choice between per-cell grid and outline, as set by setStyle. isReadOnly returns it, flipped
	 * while hovered.
	 */
	private boolean inverted;

	/**
	 * Parallel tables indexed by widthIndex - 1, for widthIndex 1 to 12. styleCodes gives the line
	 * style passed to BorderStrokeFactory and stored in CellStyle2, and widthScales gives the line
	 * width before pixel scaling. Example: widthIndex 11 gives style 0 and width 2.25.
	 */
	private int[] styleCodes = { 1, 2, 5, 4, 2, 0, 5, 4, 2, 0, 0, 6 };
	private float[] widthScales = { 0.25f, 0.5f, 0.5f, 0.5f, 0.25f, 0.75f, 1.5f, 1.5f, 1.5f, 1.5f, 2.25f, 0.75f };

	/**
	 * hoverHandle starts at -1 so that no preview is erased before a drag has drawn one.
	 */
	public BorderHighlighter(SheetView targetView) {
		this.host = targetView;
		this.state = 0;
		this.inverted = false;
		this.hoverHandle = -1;
	}

	public boolean hasSelection() {
		return state > 0;
	}

	/**
	 * A state of 1 reads as 2 while active is set; otherwise the raw state is returned.
	 */
	public int getSelectionKind() {
		return (active && state > 0) ? 2 : state;
	}

	/**
	 * While hovered with a mode set, the result is the opposite of inverted. A true result selects
	 * the per-cell grid, both when painting and in applyBorder for side 0.
	 */
	public boolean isReadOnly() {
		return (hovered && state > 0) ? !inverted : inverted;
	}

	/**
	 * Does nothing unless the value changes. With a mode set, it updates the cursor and pen for
	 * the new selection kind. If a preview is on screen, it is erased and repainted to match the
	 * new kind and grid choice.
	 */
	public void setHovered(boolean hover) {
		if (hover == this.hovered) {
			return;
		} else {
			this.hovered = hover;
			if (!hasSelection() || host == null) {
				return;
			} else {
				if (getSelectionKind() == 2) {
					host.setCursor(SheetUtil.getRubberBorderCursor());
				} else if (getSelectionKind() == 1 && isReadOnly()) {
					host.setCursor(SheetUtil.getDrawGridCursor());
				} else if (getSelectionKind() == 1 && !(isReadOnly())) {
					host.setCursor(SheetUtil.getDrawBorderCursor());
				}
				// Erase mode and width 0 both paint with the white index-11 pen, because index 0
				// would fall outside the tables.
				if (getSelectionKind() == 2 || lineWidthIndex == 0) {
					ensurePen(11, Color.white);
				} else {
					ensurePen(lineWidthIndex, this.lineColor);
				}
				// -1 means nothing is on screen, so there is nothing to repaint.
				if (this.hoverHandle == -1) {
					return;
				} else {
					Graphics2D g = ((Graphics2D) host.getGraphics());
					// Clipping to the current pane keeps the repaint inside that pane's bounds.
					g.setClip(host.getPaneBounds(host.getGridIndex()));
					eraseRect(this.selection.getFirstRow(), this.selection.getFirstColumn(),
							this.selection.getLastRow(), this.selection.getLastColumn());
					// Handles 1 to 6 repaint a single side or diagonal; 0 repaints the grid or the
					// outline, depending on isReadOnly.
					if (this.hoverHandle >= 1 && this.hoverHandle <= 6) {
						drawSegmentAt(g, this.selection.getFirstRow(), this.selection.getFirstColumn(),
								this.selection.getLastRow(), this.selection.getLastColumn(), this.hoverHandle);
					} else if (isReadOnly()) {
						drawCellGrid(g, this.selection.getFirstRow(), this.selection.getFirstColumn(),
								this.selection.getLastRow(), this.selection.getLastColumn());
					} else {
						drawOuterBorder(g, this.selection.getFirstRow(), this.selection.getFirstColumn(),
								this.selection.getLastRow(), this.selection.getLastColumn());
					}
					// The graphics came from getGraphics, so they are released here.
					g.dispose();
				}
			}
		}
	}

	/**
	 * Same repaint as setHovered, but it runs only when state is exactly 1. That way toggling
	 * active switches the preview between the drawing pen (kind 1) and the white erase pen (kind
	 * 2).
	 */
	public void setActive(boolean hovering) {
		if (hovering != this.active) {
			this.active = hovering;
			if (state != 1 || host == null) {
				return;
			} else {
				if (getSelectionKind() == 2) {
					host.setCursor(SheetUtil.getRubberBorderCursor());
				} else if (getSelectionKind() == 1 && isReadOnly()) {
					host.setCursor(SheetUtil.getDrawGridCursor());
				} else if (getSelectionKind() == 1 && !(isReadOnly())) {
					host.setCursor(SheetUtil.getDrawBorderCursor());
				}
				if (getSelectionKind() == 2 || lineWidthIndex == 0) {
					ensurePen(11, Color.white);
				} else {
					ensurePen(lineWidthIndex, this.lineColor);
				}
				if (this.hoverHandle == -1) {
					return;
				} else {
					Graphics2D g = ((Graphics2D) host.getGraphics());
					g.setClip(host.getPaneBounds(host.getGridIndex()));
					eraseRect(this.selection.getFirstRow(), this.selection.getFirstColumn(),
							this.selection.getLastRow(), this.selection.getLastColumn());
					if (this.hoverHandle >= 1 && this.hoverHandle <= 6) {
						drawSegmentAt(g, this.selection.getFirstRow(), this.selection.getFirstColumn(),
								this.selection.getLastRow(), this.selection.getLastColumn(), this.hoverHandle);
					} else if (isReadOnly()) {
						drawCellGrid(g, this.selection.getFirstRow(), this.selection.getFirstColumn(),
								this.selection.getLastRow(), this.selection.getLastColumn());
					} else {
						drawOuterBorder(g, this.selection.getFirstRow(), this.selection.getFirstColumn(),
								this.selection.getLastRow(), this.selection.getLastColumn());
					}
					g.dispose();
				}
			}
		}
	}

	public void setStyle(int mode, boolean flag, int widthIndex, Color color) {
		// A widthIndex outside 0..12 is ignored and leaves every field unchanged.
		if (widthIndex < 0 || widthIndex > 12) {
			return;
		}
		if (color == null) {
			color = UIConstants.WINDOW_FONTCOLOR;
		}
		this.state = mode;
		this.inverted = flag;
		this.lineWidthIndex = widthIndex;
		this.lineColor = color;
		// With a mode set, the pen is rebuilt at once, using the white index-11 pen in erase mode
		// or at width 0. lineWidthIndex and lineColor still keep the caller's values for
		// applyBorder.
		if (hasSelection()) {
			if (getSelectionKind() == 2 || this.lineWidthIndex == 0) {
				widthIndex = 11;
				color = Color.white;
			}
			ensurePen(widthIndex, color);
		}
		// Resetting to 0 lets beginDrag start a new drag.
		this.dragState = 0;
		this.dragOffset = 0;
	}

	// Splits the bounds into a 3x3 grid and returns the cell index (0..8) that holds the point.
	private int getHandleIndex(Rectangle bounds, int x, int y) {
		// Null bounds, or bounds 3 pixels or less across, count as the center zone 4. Example: x
		// 100 and width 30 give segW 10, so x up to 110 is column 0, x from 120 on is column 2,
		// and anything between is 1. y then adds 0, 3 or 6.
		if (bounds == null || bounds.width <= 3 || bounds.height <= 3) {
			return 4;
		} else {
			int hStep = 0;
			int vStep = 0;
			int segW = bounds.width / 3;
			if (x <= bounds.x + segW) {
				hStep = 0;
			} else if (x >= bounds.x + bounds.width - segW) {
				hStep = 2;
			} else {
				hStep = 1;
			}
			int segH = bounds.height / 3;
			if (y <= bounds.y + segH) {
				vStep = 0;
			} else if (y >= bounds.y + bounds.height - segH) {
				vStep = 6;
			} else {
				vStep = 3;
			}
			return hStep + vStep;
		}
	}

	// Grows the range until it fully covers every merged range it overlaps; the merged ranges met are kept in pending.
	private CellRange unionCells(int col1, int row1, int col2, int row2, boolean involvesMerged) {
		// The ends may come in either order because the anchor can lie after the pointer. They are
		// swapped so that col1 <= col2 and row1 <= row2.
		if (col1 > col2) {
			int tmp = col1;
			col1 = col2;
			col2 = tmp;
		}
		if (row1 > row2) {
			int tmp = row1;
			row1 = row2;
			row2 = tmp;
		}

		// pending is reset on every call, including the early return, so drawCellGrid never sees
		// merges from an older range.
		if (pending != null) {
			pending.removeAllElements();
		} else {
			pending = new Vector();
		}
		Vector cells = host.getEditTarget().getMergedRanges();

		// Without the merged flag or any merged ranges, the ordered rectangle is returned as is
		// and pending stays empty.
		if (!involvesMerged || cells == null || cells.size() == 0) {
			return new CellRange(col1, row1, col2, row2);
		}

		// Repeats until a full pass grows nothing, because covering one merged range can make the
		// range overlap another. The first coordinate is tested against the range's row getters
		// and the second against its column getters, matching how CellRange is built here.
		// Example: 2,2..2,2 meeting a merge of 1..2 by 2..3 grows to 1,2..2,3, and then another
		// pass runs.
		boolean changed = true;
		for (; changed;) {
			changed = false;
			for (int i = cells.size() - 1; i >= 0; i--) {
				CellRange range = (CellRange) cells.get(i);
				int cs = range.getStartRow();
				int rs = range.getStartColumn();
				int ce = range.getEndRow();
				int re = range.getEndColumn();
				// Overlap test on both axes. Each overlapping range goes into pending even when it
				// adds no growth.
				if (col1 <= ce && col2 >= cs && row1 <= re && row2 >= rs) {
					if (cs < col1) {
						col1 = cs;
						changed = true;
					}
					if (rs < row1) {
						row1 = rs;
						changed = true;
					}
					if (ce > col2) {
						col2 = ce;
						changed = true;
					}
					if (re > row2) {
						row2 = re;
						changed = true;
					}
					pending.add(range);
				}
			}
		}

		return new CellRange(col1, row1, col2, row2);
	}

	// Strokes are cached per line width, line style and color.
	private void ensurePen(int widthIndex, Color color) {
		// widthIndex must be 1 to 12; callers pass 11 instead of 0.
		float lineWidth = this.widthScales[widthIndex - 1];
		int lineStyle = this.styleCodes[widthIndex - 1];
		// Packs the width in hundredths from bit 18 up and the style from bit 12 up, then XORs in
		// the color hash. Example: widthIndex 11 gives 225 << 18 = 58982400, plus 0 << 12, XOR the
		// color's hash.
		Integer key = ColorUtil.box(
				(((int) (lineWidth * 100) << 18) + (lineStyle << 12)) ^ color.hashCode());
		this.borderStroke = (BorderStroke) this.strokeCache.get(key);
		if (this.borderStroke == null) {
			// The table width is scaled by POINT_TO_PIXEL over DPIZoom before the stroke is built.
			this.borderStroke = BorderStrokeFactory.create(lineStyle, color,
					(float) (lineWidth * (DlgUtility.POINT_TO_PIXEL / UIConstants.DPIZoom)));
			this.strokeCache.put(key, this.borderStroke);
		}
	}

	// Returns the side to draw (segment codes of drawBorderSegment), 0 for the whole range or -1 for nothing.
	private int resolveHandle(CellRange range, int gridX, int gridY, int hInside) {
		int anchorX = this.anchorCol;
		int anchorY = this.anchorRow;
		int startHandle = this.handle;

		int result = 0;

		// Within the anchor cell, the move from the pressed zone to the current zone picks the
		// result. Staying in the same zone gives -1, and starting in the center gives 0. Moving
		// along the top zones gives 1. Going corner to opposite corner gives a diagonal: 0 and 8
		// give 6, while 2 and 6 give 5. Pairs not listed keep 0.
		if (gridX == anchorX && gridY == anchorY) {
			if (startHandle == hInside) {
				result = -1;
			} else if (startHandle == 4) {
				result = 0;
			} else if (startHandle == 0) {
				if (hInside == 1 || hInside == 2) {
					result = 1;
				} else if (hInside == 3 || hInside == 6) {
					result = 3;
				} else if (hInside == 8) {
					result = 6;
				}
			} else if (startHandle == 1) {
				if (hInside == 0 || hInside == 2) {
					result = 1;
				}
			} else if (startHandle == 2) {
				if (hInside == 0 || hInside == 1) {
					result = 1;
				} else if (hInside == 5 || hInside == 8) {
					result = 4;
				} else if (hInside == 6) {
					result = 5;
				}
			} else if (startHandle == 3) {
				if (hInside == 0 || hInside == 6) {
					result = 3;
				}
			} else if (startHandle == 5) {
				if (hInside == 2 || hInside == 8) {
					result = 4;
				}
			} else if (startHandle == 6) {
				if (hInside == 0 || hInside == 3) {
					result = 3;
				} else if (hInside == 7 || hInside == 8) {
					result = 2;
				} else if (hInside == 2) {
					result = 5;
				}
			} else if (startHandle == 7) {
				if (hInside == 6 || hInside == 8) {
					result = 2;
				}
			} else if (startHandle == 8) {
				if (hInside == 6 || hInside == 7) {
					result = 2;
				} else if (hInside == 2 || hInside == 5) {
					result = 4;
				} else if (hInside == 0) {
					result = 6;
				}
			}
		} else if (gridX == anchorX) {
			if (startHandle == 0 || startHandle == 1 || startHandle == 2) {
				if (hInside == 0 || hInside == 1 || hInside == 2) {
					result = 1;
				}
			} else if ((startHandle == 6 || startHandle == 7 || startHandle == 8)
					&& (hInside == 6 || hInside == 7 || hInside == 8)) {
				result = 2;
			}
		} else if (gridY == anchorY) {
			if (startHandle == 0 || startHandle == 3 || startHandle == 6) {
				if (hInside == 0 || hInside == 3 || hInside == 6) {
					result = 3;
				}
			} else if (startHandle == 2 || startHandle == 5 || startHandle == 8) {
				if (hInside == 2 || hInside == 5 || hInside == 8) {
					result = 4;
				}
			}
		} else {
			// Leaving both the anchor's gridX and gridY always means the whole range.
			return 0;
		}

		// A side is kept only if the pointer's cell lies on that edge of the grown range. A
		// diagonal is kept only for a one-cell range. Otherwise 0 is returned. Example: if merges
		// pulled the range's first row before gridX, a side-1 result becomes 0.
		if (result == 1 && gridX != range.getFirstRow()) {
			return 0;
		} else if (result == 2 && gridX != range.getLastRow()) {
			return 0;
		} else if (result == 3 && gridY != range.getFirstColumn()) {
			return 0;
		} else if (result == 4 && gridY != range.getLastColumn()) {
			return 0;
		} else if ((result == 5 || result == 6) && (range.getRowCount() > 1 || range.getColumnCount() > 1)) {
			return 0;
		} else {
			return result;
		}
	}

	/**
	 * During a press or drag, erases any preview and returns the drag fields to rest without
	 * applying anything. Otherwise it hands control back to the host by resetting its mode and
	 * refreshing its hover state.
	 */
	public void endDrag() {
		if (this.host == null) {
			return;
		} else if (this.dragState == 501 || this.dragState == 506) {
			if (this.hoverHandle != -1) {
				eraseRect(this.selection.getFirstRow(), this.selection.getFirstColumn(),
						this.selection.getLastRow(), this.selection.getLastColumn());
			}
			this.hoverHandle = -1;
			this.selection = null;
			this.dragState = 0;
			this.dragOffset = 0;
		} else {
			this.host.resetMode();
			this.host.updateHoverState();
		}
	}

	public void finishDrag(int modifiers, int x, int y) {
		if (this.dragState == 501 || this.dragState == 506) {
			// A press released inside the pressed bounds without any drag applies the side whose
			// edge is nearest, if that edge is within 8 pixels. Ties go to top, then bottom, left
			// and right. Example: bounds at 100,50 of 64 by 20 and a release at 130,53 give
			// distances 3, 17, 30 and 34, so side 1 is applied.
			if (this.dragState == 501 && this.bounds.contains(x, y)) {
				int dUp = y - this.bounds.y;
				int dDown = this.bounds.height - dUp;
				int dLeft = x - this.bounds.x;
				int dRight = this.bounds.width - dLeft;
				if (dUp <= dDown && dUp <= dLeft && dUp <= dRight && dUp <= 8) {
					applyBorder(new CellRange[] { this.selection }, 1, getSelectionKind(), isReadOnly(),
							lineWidthIndex, this.lineColor);
				} else if (dDown <= dUp && dDown <= dLeft && dDown <= dRight && dDown <= 8) {
					applyBorder(new CellRange[] { this.selection }, 2, getSelectionKind(), isReadOnly(),
							lineWidthIndex, this.lineColor);
				} else if (dLeft <= dUp && dLeft <= dDown && dLeft <= dRight && dLeft <= 8) {
					applyBorder(new CellRange[] { this.selection }, 3, getSelectionKind(), isReadOnly(),
							lineWidthIndex, this.lineColor);
				} else if (dRight <= dUp && dRight <= dDown && dRight <= dLeft && dRight <= 8) {
					applyBorder(new CellRange[] { this.selection }, 4, getSelectionKind(), isReadOnly(),
							lineWidthIndex, this.lineColor);
				}
			}
			// After a drag, the previewed handle is applied to the previewed range, using the
			// selection kind and grid flag as they are now.
			if (this.dragState == 506 && this.hoverHandle != -1) {
				applyBorder(new CellRange[] { this.selection }, this.hoverHandle, getSelectionKind(), isReadOnly(),
						lineWidthIndex, this.lineColor);
			}
			// Clears every drag field and sets 502, which beginDrag accepts as a start state.
			this.hoverHandle = -1;
			this.selection = null;
			this.anchorCol = -1;
			this.anchorRow = -1;
			this.handle = -1;
			this.bounds = null;
			this.dragState = 502;
		}
	}

	public void beginDrag(int gridX, int gridY, int hInside, int x, int y) {
		// Starts only from rest (0) or after a finished drag (502), so a second press during a
		// drag is ignored.
		if (this.dragState != 502 && this.dragState != 0) {
			return;
		} else {
			this.dragState = 501;
			this.dragOffset = hInside;

			int row = this.host.getGridIndex();
			// The anchor comes from the screen position, while the first selection comes from
			// gridX and gridY.
			this.anchorCol = this.host.locateCell(row, y, true);
			this.anchorRow = this.host.findRowIndexAt(row, x, true);

			this.hoverHandle = -1;
			// The initial selection is the merged range holding the pressed cell, or else that
			// single cell. The zone of the press is measured within its screen rectangle.
			this.selection = SheetUtil.findMergedRange(host.getEditTarget(), gridX, gridY);
			if (this.selection == null) {
				this.selection = new CellRange(gridX, gridY, gridX, gridY);
				this.bounds = this.host.getCellBounds(gridX, gridY);
			} else {
				// For a merged range, the rectangle is the union of the rectangles of its first
				// and last cells.
				Rectangle startRect = this.host.computeCellRect(row, this.selection.getStartRow(),
						this.selection.getStartColumn(), true);
				Rectangle tl = startRect.union(this.host.computeCellRect(row, this.selection.getEndRow(),
						this.selection.getEndColumn(), true));
				this.bounds = tl;
			}
			this.handle = getHandleIndex(this.bounds, x, y);
		}
	}

	public void updateDrag(int gridX, int gridY, int modifiers, int mx, int my) {
		// Runs only during a press or drag. It moves the state to 506 so that finishDrag treats
		// the gesture as a drag.
		if (this.dragState != 501 && this.dragState != 506) {
			return;
		} else {
			this.dragState = 506;

			// The grid choice is read once so the whole repaint uses a single value.
			boolean reading = isReadOnly();

			Rectangle bounds = null;
			// Over a merged cell, the zone is measured within the current selection's rectangle
			// instead of the single cell's.
			if (null != SheetUtil.findMergedRange(this.host.getEditTarget(), gridX, gridY)) {
				int row = this.host.getGridIndex();
				Rectangle startRect = this.host.computeCellRect(row, this.selection.getStartRow(),
						this.selection.getStartColumn(), true);
				bounds = startRect
						.union(this.host.computeCellRect(row, this.selection.getEndRow(),
								this.selection.getEndColumn(), true));
			} else {
				bounds = this.host.getCellBounds(gridX, gridY);
			}

			int hInside = getHandleIndex(bounds, mx, my);

			// The range always spans from the anchor to the pointer's cell, grown over any merges,
			// and this refills pending for drawCellGrid.
			CellRange selRange = unionCells(this.anchorCol, this.anchorRow, gridX, gridY, true);

			int hx = resolveHandle(selRange, gridX, gridY, hInside);

			Graphics2D g = (Graphics2D) this.host.getGraphics();
			Rectangle clip = this.host.getPaneBounds(this.host.getGridIndex());
			// In a mirrored view, the clip is shifted by the row header width and by the value
			// computeShrinkFlag returns.
			if (this.host.isMirrored()) {
				clip.x += -this.host.getRowHeaderWidth()
						+ this.host.computeShrinkFlag(this.host.getGridIndex());
			}
			g.setClip(clip);
			if (hx >= 1 && hx <= 6) {
				// The same handle over the same range is already on screen, so nothing is redrawn.
				if (hx == this.hoverHandle && selRange.isSameRange(this.selection)) {
					g.dispose();
					return;
				}
				Object erase = null;
				// A different segment was shown, so the old preview is erased whole.
				if (this.hoverHandle != -1 && this.hoverHandle != hx) {
					eraseRect(this.selection.getFirstRow(), this.selection.getFirstColumn(),
							this.selection.getLastRow(), this.selection.getLastColumn());
				} else if (this.hoverHandle != -1) {
					CellRange interRange = selRange.intersection(this.selection);
					// When the new range covers the old one or they don't overlap, the new segment
					// is drawn without erasing first, and the method returns.
					if (selRange.contains(this.selection) || interRange == null) {
						drawSegmentAt(g, selRange.getFirstRow(), selRange.getFirstColumn(), selRange.getLastRow(),
								selRange.getLastColumn(), hx);
						this.selection = selRange;
						this.hoverHandle = hx;
						g.dispose();
						return;
					} else {
						// Otherwise only the strips of the old range outside the overlap are
						// erased: above, left, right and below. Example: old rows 2..6 by columns
						// 1..4 and new rows 2..4 by columns 1..4 overlap in 2..4 by 1..4, so only
						// rows 5..6 are erased.
						if (this.selection.getFirstRow() < interRange.getFirstRow()) {
							eraseRect(this.selection.getFirstRow(), this.selection.getFirstColumn(),
									interRange.getFirstRow() - 1, this.selection.getLastColumn());
						}
						if (this.selection.getFirstColumn() < interRange.getFirstColumn()) {
							eraseRect(interRange.getFirstRow(), this.selection.getFirstColumn(),
									interRange.getLastRow(), interRange.getFirstColumn() - 1);
						}
						if (this.selection.getLastColumn() > interRange.getLastColumn()) {
							eraseRect(interRange.getFirstRow(), interRange.getLastColumn() + 1,
									interRange.getLastRow(), this.selection.getLastColumn());
						}
						if (this.selection.getLastRow() > interRange.getLastRow()) {
							eraseRect(interRange.getLastRow() + 1, this.selection.getFirstColumn(),
									this.selection.getLastRow(), this.selection.getLastColumn());
						}
					}
				}
				drawSegmentAt(g, selRange.getFirstRow(), selRange.getFirstColumn(), selRange.getLastRow(),
						selRange.getLastColumn(), hx);
			} else if (hx == 0) {
				if (hx == this.hoverHandle && selRange.isSameRange(this.selection)) {
					g.dispose();
					return;
				}
				Object erase = null;
				if (this.hoverHandle != -1 && this.hoverHandle != hx) {
					eraseRect(this.selection.getFirstRow(), this.selection.getFirstColumn(),
							this.selection.getLastRow(), this.selection.getLastColumn());
				} else if (this.hoverHandle != -1) {
					CellRange interRange = selRange.intersection(this.selection);
					// A grid preview can keep the lines inside the overlap. An outline moves with
					// its range, though, so an old outline is erased whole.
					if (reading) {
						if (selRange.contains(this.selection) || interRange == null) {
							if (reading) {
								drawCellGrid(g, selRange.getFirstRow(), selRange.getFirstColumn(),
										selRange.getLastRow(), selRange.getLastColumn());
							} else {
								drawOuterBorder(g, selRange.getFirstRow(), selRange.getFirstColumn(),
										selRange.getLastRow(), selRange.getLastColumn());
							}
							this.selection = selRange;
							this.hoverHandle = hx;
							g.dispose();
							return;
						} else {
							if (this.selection.getFirstRow() < interRange.getFirstRow()) {
								eraseRect(this.selection.getFirstRow(), this.selection.getFirstColumn(),
										interRange.getFirstRow() - 1, this.selection.getLastColumn());
							}
							if (this.selection.getFirstColumn() < interRange.getFirstColumn()) {
								eraseRect(interRange.getFirstRow(), this.selection.getFirstColumn(),
										interRange.getLastRow(), interRange.getFirstColumn() - 1);
							}
							if (this.selection.getLastColumn() > interRange.getLastColumn()) {
								eraseRect(interRange.getFirstRow(), interRange.getLastColumn() + 1,
										interRange.getLastRow(), this.selection.getLastColumn());
							}
							if (this.selection.getLastRow() > interRange.getLastRow()) {
								eraseRect(interRange.getLastRow() + 1, this.selection.getFirstColumn(),
										this.selection.getLastRow(), this.selection.getLastColumn());
							}
						}
					} else {
						eraseRect(this.selection.getFirstRow(), this.selection.getFirstColumn(),
								this.selection.getLastRow(), this.selection.getLastColumn());
					}
				}
				if (reading) {
					drawCellGrid(g, selRange.getFirstRow(), selRange.getFirstColumn(), selRange.getLastRow(),
							selRange.getLastColumn());
				} else {
					drawOuterBorder(g, selRange.getFirstRow(), selRange.getFirstColumn(), selRange.getLastRow(),
							selRange.getLastColumn());
				}
			} else if (hx == -1) {
				// -1 means the pointer is back in the pressed zone of the anchor cell, so the
				// preview is removed.
				if (this.hoverHandle != -1) {
					eraseRect(this.selection.getFirstRow(), this.selection.getFirstColumn(),
							this.selection.getLastRow(), this.selection.getLastColumn());
				}
			}
			// Stored after painting so that the next call compares against what is on screen.
			this.selection = selRange;
			this.hoverHandle = hx;
			g.dispose();
		}
	}

	public void dragTo(int gridX, int gridY, int modifiers, int x, int y) {
		// Forwards to updateDrag only during a press or drag.
		if (this.dragState != 506 && this.dragState != 501) {
			return;
		} else {
			updateDrag(gridX, gridY, modifiers, x, y);
		}
	}

	/**
	 * Clamps the range to the limits the host reports for the current pane and converts it to a
	 * screen rectangle. The host then repaints that rectangle 2 pixels larger on every side, which
	 * also covers lines that drawBorderSegment shifts by half the pen width past a cell edge.
	 */
	private void eraseRect(int minX, int minY, int maxX, int maxY) {
		int row = this.host.getGridIndex();
		int colLimit = this.host.getRowPixels(row);
		if (minX < colLimit) {
			minX = colLimit;
		}
		int rowLimit = this.host.getRowPosition(row);
		if (minY < rowLimit) {
			minY = rowLimit;
		}
		int colEnd = this.host.getRowPadding(row);
		if (maxX > colEnd) {
			maxX = colEnd;
		}
		int rowEnd = this.host.getColumnPosition(row);
		if (maxY > rowEnd) {
			maxY = rowEnd;
		}
		int x = this.host.computeRowScreenY(row, minY, false);
		int y = this.host.computeColumnScreenX(row, minX, false);
		int width = this.host.sumRowHeights(minY, maxY);
		int height = this.host.computeWidthRange(minX, maxX);
		this.host.paintResizeHandles(row, x - 2, y - 2, width + 4, height + 4, (byte) 0);
	}

	// segCode: 1 top, 2 bottom, 3 left, 4 right, 5 and 6 the two diagonals.
	private void drawBorderSegment(Graphics2D g, int x, int y, int width, int height, int segCode) {
		if (this.borderStroke == null) {
			return;
		}
		// Draws at zoom 1, and adjust moves each line back by half the pen width: a 2-pixel pen
		// draws the top line from y - 1. Direction 0 serves top and bottom, 1 serves left and
		// right, and 3 and 2 are the two diagonals, which span the whole rectangle from x, y.
		float zoom = 1.0f;
		BorderStroke pen = this.borderStroke;
		float penWidth = pen.getLineWidth(zoom);
		float strokeRatio = penWidth / zoom;
		float adjust = strokeRatio * -0.5f;
		if (segCode == 1) {
			pen.setDirection(0);
			pen.drawLine(g, x, y + adjust, width, height, zoom, g.getClip());
		} else if (segCode == 2) {
			pen.setDirection(0);
			pen.drawLine(g, x, y + height + adjust, width, height, zoom, g.getClip());
		} else if (segCode == 3) {
			pen.setDirection(1);
			pen.drawLine(g, x + adjust, y, width, height, zoom, g.getClip());
		} else if (segCode == 4) {
			pen.setDirection(1);
			pen.drawLine(g, x + adjust + width, y, width, height, zoom, g.getClip());
		} else if (segCode == 5) {
			pen.setDirection(3);
			pen.drawLine(g, x, y, width, height, zoom, g.getClip());
		} else if (segCode == 6) {
			pen.setDirection(2);
			pen.drawLine(g, x, y, width, height, zoom, g.getClip());
		}
	}

	private void drawSegmentAt(Graphics2D g, int minX, int minY, int maxX, int maxY,
			int segCode) {
		if (this.borderStroke == null) {
			return;
		}
		// The second coordinate gives x and the width, and the first gives y and the height. When
		// mirrored, x is reflected using the right margin, the row header width and the value
		// computeShrinkFlag returns.
		int x = this.host.getRowScreenY(minY);
		int y = this.host.getColumnScreenX(minX);
		int w = this.host.sumRowHeights(minY, maxY);
		int h = this.host.computeWidthRange(minX, maxX);
		if (this.host.isMirrored()) {
			int startY = this.host.getRowScreenY(maxY);
			x = this.host.getRightMargin() + this.host.getRowHeaderWidth()
					+ this.host.computeShrinkFlag(this.host.getGridIndex()) - startY
					- this.host.getRowHeightPixels(minY) + 1;
		}
		drawBorderSegment(g, x, y, w, h, segCode);
	}

	private void drawCellGrid(Graphics2D g, int minX, int minY, int maxX, int maxY) {
		if (this.borderStroke == null) {
			return;
		}

		// Clamps the range to the pane first, as eraseRect does.
		int row = this.host.getGridIndex();
		int colLimit = this.host.getRowPixels(row);
		if (minX < colLimit) {
			minX = colLimit;
		}
		int rowLimit = this.host.getRowPosition(row);
		if (minY < rowLimit) {
			minY = rowLimit;
		}
		int colEnd = this.host.getRowPadding(row);
		if (maxX > colEnd) {
			maxX = colEnd;
		}
		int rowEnd = this.host.getColumnPosition(row);
		if (maxY > rowEnd) {
			maxY = rowEnd;
		}

		Vector cells = this.pending;

		boolean mirror = this.host.isMirrored();

		int x = this.host.getRowScreenY(minY);
		int y = this.host.getColumnScreenX(minX);

		int colWidth = 0;
		// Every cell draws its bottom and right edges. Only cells with col equal to minX add a top
		// edge, and only the first r in screen order adds a left edge (maxY when mirrored), so no
		// line is drawn twice.
		for (int col = minX; col <= maxX; col++) {
			int cellX = x;
			// y grows by the previous col's size and drawX by the previous r's size, so each
			// cell's origin is a running sum from the range's corner. cellX restarts at x for
			// every col.
			y += colWidth;
			int rowHeight = 0;
			colWidth = this.host.getRowPixels(col);
			for (int r = minY; r <= maxY; r++) {
				int drawX = cellX + rowHeight;
				rowHeight = this.host.getRowHeightPixels(r);
				boolean drawBottom = true;
				boolean drawRight = true;
				boolean drawTop = false;
				boolean drawLeft = false;
				if (col == minX) {
					drawTop = true;
				}
				if (r == (mirror ? maxY : minY)) {
					drawLeft = true;
				}
				if (cells != null) {
					int cellCount = cells.size();
					for (int ci = 0; ci < cellCount; ci++) {
						CellRange cr = (CellRange) cells.get(ci);
						// Inside a merged range, a cell keeps its bottom line only on the merge's
						// getEndRow and its right line only on its getEndColumn, so the merge
						// draws as one cell. Only the first matching range counts.
						if (cr.contains(col, r)) {
							// no inner lines inside a merged range
							if (col < cr.getEndRow()) {
								drawBottom = false;
							}
							if (r < cr.getEndColumn()) {
								drawRight = false;
							}
							break;
						}
					}
				}
				// nextX keeps the unreflected position so the running sum stays in sheet order
				// even when drawX is mirrored.
				int nextX = drawX;
				if (mirror) {
					drawX = this.host.getRightMargin() + this.host.getRowHeaderWidth()
							+ this.host.computeShrinkFlag(this.host.getGridIndex()) - drawX
							- this.host.getRowHeightPixels(maxY) + 1;
				}
				if (drawBottom) {
					drawBorderSegment(g, drawX, y, rowHeight, colWidth, 2);
				}
				if (drawRight) {
					drawBorderSegment(g, drawX, y, rowHeight, colWidth, 4);
				}
				if (drawTop) {
					drawBorderSegment(g, drawX, y, rowHeight, colWidth, 1);
				}
				if (drawLeft) {
					drawBorderSegment(g, drawX, y, rowHeight, colWidth, 3);
				}
				cellX = nextX;
			}

		}
	}

	/**
	 * Draws the range as one rectangle with four sides. A side clamped to the pane's limit is left
	 * out, since the range's real edge lies outside the pane. When mirrored, x is reflected from
	 * the last second-coordinate cell using computeWrapFlags.
	 */
	private void drawOuterBorder(Graphics2D g, int minX, int minY, int maxX, int maxY) {
		if (this.borderStroke == null) {
			return;
		}

		boolean drawTop = true;
		boolean drawBottom = true;
		boolean drawLeft = true;
		boolean drawRight = true;

		int row = this.host.getGridIndex();
		int colLimit = this.host.getRowPixels(row);
		if (minX < colLimit) {
			minX = colLimit;
			drawTop = false;
		}
		int rowLimit = this.host.getRowPosition(row);
		if (minY < rowLimit) {
			minY = rowLimit;
			drawLeft = false;
		}
		int colEnd = this.host.getRowPadding(row);
		if (maxX > colEnd) {
			maxX = colEnd;
			drawBottom = false;
		}
		int rowEnd = this.host.getColumnPosition(row);
		if (maxY > rowEnd) {
			maxY = rowEnd;
			drawRight = false;
		}

		boolean mirror = this.host.isMirrored();

		int x = this.host.getRowScreenY(mirror ? maxY : minY);
		int y = this.host.getColumnScreenX(minX);
		int w = this.host.sumRowHeights(minY, maxY);
		int h = this.host.computeWidthRange(minX, maxX);

		if (mirror) {
			int startY = this.host.getRowScreenY(maxY);
			x = this.host.getRightMargin() + this.host.getRowHeaderWidth()
					+ this.host.computeWrapFlags(row) - startY
					- this.host.getRowHeightPixels(maxY) + 1;
		}

		if (drawTop) {
			drawBorderSegment(g, x, y, w, h, 1);
		}
		if (drawBottom) {
			drawBorderSegment(g, x, y, w, h, 2);
		}
		if (drawLeft) {
			drawBorderSegment(g, x, y, w, h, 3);
		}
		if (drawRight) {
			drawBorderSegment(g, x, y, w, h, 4);
		}
	}

	/**
	 * Builds one edit covering every selected sheet. Kind 2 or width 0 clears borders with style
	 * -1 and weight 0. Kind 1 with a width sets borders from the tables. Side 0 with the grid flag
	 * clears every edge and both diagonals, or sets every edge; without the flag, only the four
	 * outer sides are touched. Sides 1 to 6 touch one side or diagonal. Other kinds change no
	 * border but still refit rows.
	 */
	private void applyBorder(CellRange[] ranges, int side, int mode, boolean flag, int widthIndex,
			Color color) {
		SpreadsheetView docView = this.host.getAppContext().getFrame().getWorkbook().getActiveView();
		SheetModel2[] sheets = docView.getSelectedCells();
		// With no selected sheets or ranges, nothing changes and no updater is registered.
		if (sheets == null || ranges == null) {
			return;
		}
		CompoundEdit compound = new CompoundEdit();

		// Edit recording on the view is turned off while styles are applied, and the finally block
		// restores it even if a step throws. Every change goes into compound instead.
		boolean capturing = docView.isRecordingEdits();
		docView.setRecordingEdits(false);
		try {
			if (mode == 2 || widthIndex == 0) {
				int borderCode = -1;
				float weight = 0;

				if (side == 0) {
					if (flag) {
						applyAllEdges(docView, sheets, ranges, borderCode, color, weight, false,
								compound);
						applyDiagonalDown(docView, sheets, ranges, borderCode, color, weight, false,
								compound);
						applyDiagonalUp(docView, sheets, ranges, borderCode, color, weight, false,
								compound);
					} else {
						applyLeftBorder(docView, sheets, ranges, borderCode, color, weight, false,
								compound);
						applyBottomBorder(docView, sheets, ranges, borderCode, color, weight, false,
								compound);
						applyRightBorder(docView, sheets, ranges, borderCode, color, weight, false,
								compound);
						applyTopBorder(docView, sheets, ranges, borderCode, color, weight, false,
								compound);
					}
				} else if (side == 1) {
					applyLeftBorder(docView, sheets, ranges, borderCode, color, weight, false,
							compound);
				} else if (side == 2) {
					applyRightBorder(docView, sheets, ranges, borderCode, color, weight, false,
							compound);
				} else if (side == 3) {
					applyTopBorder(docView, sheets, ranges, borderCode, color, weight, false,
							compound);
				} else if (side == 4) {
					applyBottomBorder(docView, sheets, ranges, borderCode, color, weight, false,
							compound);
				} else if (side == 5) {
					applyDiagonalDown(docView, sheets, ranges, borderCode, color, weight, false,
							compound);
				} else if (side == 6) {
					applyDiagonalUp(docView, sheets, ranges, borderCode, color, weight, false,
							compound);
				}
			} else if (mode == 1 && widthIndex != 0) {
				int borderCode = this.styleCodes[widthIndex - 1];
				float weight = this.widthScales[widthIndex - 1];

				if (side == 0) {
					if (flag) {
						applyAllEdges(docView, sheets, ranges, borderCode, color, weight, true,
								compound);
					} else {
						applyLeftBorder(docView, sheets, ranges, borderCode, color, weight, true,
								compound);
						applyBottomBorder(docView, sheets, ranges, borderCode, color, weight, true,
								compound);
						applyRightBorder(docView, sheets, ranges, borderCode, color, weight, true,
								compound);
						applyTopBorder(docView, sheets, ranges, borderCode, color, weight, true,
								compound);
					}
				} else if (side == 1) {
					applyLeftBorder(docView, sheets, ranges, borderCode, color, weight, true,
							compound);
				} else if (side == 2) {
					applyRightBorder(docView, sheets, ranges, borderCode, color, weight, true,
							compound);
				} else if (side == 3) {
					applyTopBorder(docView, sheets, ranges, borderCode, color, weight, true,
							compound);
				} else if (side == 4) {
					applyBottomBorder(docView, sheets, ranges, borderCode, color, weight, true,
							compound);
				} else if (side == 5) {
					applyDiagonalDown(docView, sheets, ranges, borderCode, color, weight, true,
							compound);
				} else if (side == 6) {
					applyDiagonalUp(docView, sheets, ranges, borderCode, color, weight, true,
							compound);
				}
			}

			// For each sheet, rows are refit for the new borders, and the shape model's edit
			// action list joins the same compound edit.
			for (int s = sheets.length - 1; s >= 0; s--) {
				RowAutoFit.fitRowsAndRefresh(sheets[s], ranges, compound);
				SheetShapeModel shapeModel = (SheetShapeModel) sheets[s].getShapeModel();
				ActionList actions = shapeModel.getInteraction().getEdit();
				if (compound != null) {
					compound.add(actions);
				}
			}

			SheetModel2 activeSheet = docView.getActiveSheet();
			if (activeSheet != null) {
				activeSheet.markDirty(4194304L);
			}
		} finally {
			docView.setRecordingEdits(capturing);
		}

		compound.end();
		// Picks one of two labels depending on isFormatCellsMode. The label goes to applyToSheet
		// together with the finished edit.
		String label = "\u8bbe\u7f6e\u8fb9\u6846";
		if (docView.isFormatCellsMode()) {
			label = "\u8bbe\u7f6e\u5355\u5143\u683c\u683c\u5f0f";
		}

		SheetFormulaUtil.applyToSheet(compound, docView, label);
		// Keeps the arguments so a repeat can call update with the same side, mode, flag,
		// width and color.
		docView.setUpdater(this, new Object[] { side, mode, flag, widthIndex, color });
	}

	/**
	 * Sets only the CellStyle2 top fields, with mask 1, on clones of each range cut down to its
	 * first row. With reverse false, the style is -1 and color and width are not assigned.
	 */
	private void applyLeftBorder(SpreadsheetView docView, SheetModel2[] sheets, CellRange[] ranges,
			int borderCode, Color color, float weight, boolean reverse, CompoundEdit ce) {
		CellStyle2 style = new CellStyle2(docView.getDocument());
		style.topSet = true;
		if (reverse) {
			style.topStyle = borderCode;
			style.topColor = color;
			style.topWidth = weight;
		} else {
			style.topStyle = -1;
		}

		style.borderMask = 1;
		int count = ranges.length;
		CellRange[] copy = new CellRange[count];
		for (int i = 0; i < count; i++) {
			copy[i] = (CellRange) ranges[i].clone();
			copy[i].setEndRow(copy[i].getStartRow());
		}
		docView.applyCellStyle(sheets, copy, style, false, false, ce);
	}

	/**
	 * Sets only the bottom fields, with mask 2, on clones of each range cut down to its last row.
	 */
	private void applyRightBorder(SpreadsheetView docView, SheetModel2[] sheets,
			CellRange[] ranges, int borderCode, Color color, float weight, boolean reverse,
			CompoundEdit ce) {
		CellStyle2 style = new CellStyle2(docView.getDocument());
		style.bottomSet = true;
		if (reverse) {
			style.bottomStyle = borderCode;
			style.bottomColor = color;
			style.bottomWidth = weight;
		} else {
			style.bottomStyle = -1;
		}

		style.borderMask = 2;
		int count = ranges.length;
		CellRange[] copy = new CellRange[count];
		for (int i = 0; i < count; i++) {
			copy[i] = (CellRange) ranges[i].clone();
			copy[i].setStartRow(copy[i].getEndRow());
		}
		docView.applyCellStyle(sheets, copy, style, false, false, ce);
	}

	/**
	 * Sets only the left fields, with mask 4, on clones of each range cut down to its first
	 * column.
	 */
	private void applyTopBorder(SpreadsheetView docView, SheetModel2[] sheets, CellRange[] ranges,
			int borderCode, Color color, float weight, boolean reverse, CompoundEdit ce) {
		CellStyle2 style = new CellStyle2(docView.getDocument());
		style.leftSet = true;
		if (reverse) {
			style.leftStyle = borderCode;
			style.leftColor = color;
			style.leftWidth = weight;
		} else {
			style.leftStyle = -1;
		}

		style.borderMask = 4;
		int count = ranges.length;
		CellRange[] copy = new CellRange[count];
		for (int i = 0; i < count; i++) {
			copy[i] = (CellRange) ranges[i].clone();
			copy[i].setEndColumn(copy[i].getStartColumn());
		}
		docView.applyCellStyle(sheets, copy, style, false, false, ce);
	}

	/**
	 * Sets only the right fields, with mask 8, on clones of each range cut down to its last
	 * column.
	 */
	private void applyBottomBorder(SpreadsheetView docView, SheetModel2[] sheets, CellRange[] ranges,
			int borderCode, Color color, float weight, boolean reverse, CompoundEdit ce) {
		CellStyle2 style = new CellStyle2(docView.getDocument());
		style.rightSet = true;
		if (reverse) {
			style.rightStyle = borderCode;
			style.rightColor = color;
			style.rightWidth = weight;
		} else {
			style.rightStyle = -1;
		}

		style.borderMask = 8;
		int count = ranges.length;
		CellRange[] copy = new CellRange[count];
		for (int i = 0; i < count; i++) {
			copy[i] = (CellRange) ranges[i].clone();
			copy[i].setStartColumn(copy[i].getEndColumn());
		}
		docView.applyCellStyle(sheets, copy, style, false, false, ce);
	}

	/**
	 * Sets the diagonal-up fields on clones of the whole ranges; unlike the side methods, it
	 * assigns no borderMask.
	 */
	private void applyDiagonalUp(SpreadsheetView docView, SheetModel2[] sheets, CellRange[] ranges,
			int borderCode, Color color, float weight, boolean reverse, CompoundEdit ce) {
		CellStyle2 style = new CellStyle2(docView.getDocument());
		style.diagonalUpSet = true;
		if (reverse) {
			style.diagonalUpStyle = borderCode;
			style.diagonalUpColor = color;
			style.diagonalUpWidth = weight;
		} else {
			style.diagonalUpStyle = -1;
		}

		int count = ranges.length;
		CellRange[] copy = new CellRange[count];
		for (int i = 0; i < count; i++) {
			copy[i] = (CellRange) ranges[i].clone();
		}
		docView.applyCellStyle(sheets, copy, style, false, false, ce);
	}

	/**
	 * Sets the diagonal-down fields on clones of the whole ranges, with no borderMask.
	 */
	private void applyDiagonalDown(SpreadsheetView docView, SheetModel2[] sheets,
			CellRange[] ranges, int borderCode, Color color, float weight, boolean reverse, CompoundEdit ce) {
		CellStyle2 style = new CellStyle2(docView.getDocument());
		style.diagonalDownSet = true;
		if (reverse) {
			style.diagonalDownStyle = borderCode;
			style.diagonalDownColor = color;
			style.diagonalDownWidth = weight;
		} else {
			style.diagonalDownStyle = -1;
		}

		int count = ranges.length;
		CellRange[] copy = new CellRange[count];
		for (int i = 0; i < count; i++) {
			copy[i] = (CellRange) ranges[i].clone();
		}
		docView.applyCellStyle(sheets, copy, style, false, false, ce);
	}

	/**
	 * Sets all four edge fields with mask 15 on clones of the whole ranges.
	 */
	private void applyAllEdges(SpreadsheetView docView, SheetModel2[] sheets, CellRange[] ranges,
			int borderCode, Color color, float weight, boolean reverse, CompoundEdit ce) {
		CellStyle2 current = new CellStyle2(docView.getDocument());
		CellStyle2 style = new CellStyle2(docView.getDocument());
		style.leftSet = true;
		style.bottomSet = true;
		style.rightSet = true;
		style.topSet = true;
		if (reverse) {
			style.leftStyle = borderCode;
			style.bottomStyle = borderCode;
			style.rightStyle = borderCode;
			style.topStyle = borderCode;
			style.leftColor = color;
			style.bottomColor = color;
			style.rightColor = color;
			style.topColor = color;
			style.leftWidth = weight;
			style.bottomWidth = weight;
			style.rightWidth = weight;
			style.topWidth = weight;
		} else {
			style.leftStyle = -1;
			style.bottomStyle = -1;
			style.rightStyle = -1;
			style.topStyle = -1;
		}

		style.borderMask = 15;
		int count = ranges.length;
		CellRange[] copy = new CellRange[count];
		for (int i = 0; i < count; i++) {
			copy[i] = (CellRange) ranges[i].clone();
		}
		docView.applyCellStyle(sheets, copy, style, false, false, ce);
	}

	/**
	 * Also empties and drops the merged-range list and the stroke cache, along with the current
	 * pen.
	 */
	@Override
	public void dispose() {
		// Setting host to null makes later endDrag and update calls return early.
		this.host = null;
		if (this.pending != null) {
			this.pending.clear();
			this.pending = null;
		}
		this.borderStroke = null;
		if (this.strokeCache != null) {
			this.strokeCache.clear();
			this.strokeCache = null;
		}
	}

	/**
	 * Replays the last applyBorder on the edit target's current selection. data must be the
	 * five-element array that applyBorder registers (side, mode, flag, width index, color). Any
	 * active host mode is reset first.
	 */
	@Override
	public void update(Object data) {
		Object[] params = (Object[]) data;
		if (this.host == null) {
			return;
		} else {
			if (this.host.isModeActive()) {
				this.host.resetMode();
			}
			SheetModel2 sheet = this.host.getEditTarget();
			int side = (Integer) params[0];
			int mode = (Integer) params[1];
			boolean flag = (Boolean) params[2];
			int widthIndex = (Integer) params[3];
			Color color = (Color) params[4];

			// In erase mode the whole range is cleared. In draw mode, side 1 becomes 2 and side 3
			// becomes 4, while 0, 5 and 6 are kept.
			if (mode == 2 || widthIndex == 0) {
				side = 0;
			} else if (mode == 1 && widthIndex != 0) {
				if (side == 0) {
					;
				} else if (side == 1) {
					side = 2;
				} else if (side == 2) {
					side = 2;
				} else if (side == 3) {
					side = 4;
				} else if (side == 4) {
					side = 4;
				}
			}
			applyBorder(sheet.getSelectedRanges(), side, mode, flag, widthIndex, color);
		}
	}
}
