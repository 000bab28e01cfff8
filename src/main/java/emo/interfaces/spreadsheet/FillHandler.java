package emo.interfaces.spreadsheet;

import emo.doors.CellRange;

import java.awt.event.MouseEvent;

/**
 * The drag-and-fill side of a sheet's selection: whether a drag (a move or a fill of the
 * selection) is under way, the end of a drag by mouse, the fill direction, the sheet's largest
 * row and column, and the style flags of the selection border.
 */
public interface FillHandler {

	/** Whether a drag of the selection is under way. */
	boolean isActive();

	/** Whether the drag under way fills cells (rather than moving them). */
	boolean isFillMode();

	/** Ends a drag at the mouse event: applies the fill or move the drag made. */
	void handleMouse(MouseEvent event, int col, boolean ieWebContent);

	/** Ends a drag at the mouse event against the range that was selected before it. */
	void handleMouseEvent(MouseEvent event, int col, boolean ieWebContent, boolean pb, CellRange prevCellRange);

	/** The direction of the fill under way. */
	int getFillDirection();

	/** The last row index of a sheet. */
	int getMaxRow();

	/** The last column index of a sheet. */
	int getMaxColumn();

	/** Positive flags are added, zero or negative ones are an AND mask. */
	void setStyleFlags(int flags);

	int getStyleFlags();
}
