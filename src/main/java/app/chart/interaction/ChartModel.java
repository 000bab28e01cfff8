package app.chart.interaction;

import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.spreadsheet.SheetModel2;

import java.util.ArrayList;

/**
 * The shape model of a worksheet as its comment mediators use it: the sheet's shapes by layer,
 * and its cell comments (objects of type 10), of which one may be shown while the mouse is over
 * its cell (the hover comment).
 */
public class ChartModel extends SheetShapeModel {

	/** The object type of a cell comment. */
	public static final int COMMENT = 10;
	/** The object type of a picture. */
	private static final int PICTURE = 8;

	private final ArrayList<CommentShape> mediators = new ArrayList<CommentShape>();
	private ISolidObject hoverComment;
	private boolean active;

	public ChartModel(SheetModel2 sheet) {
		super(sheet);
	}

	/** Adds (or with add false removes) a mediator that shows this sheet's shapes. */
	public void registerMediator(CommentShape mediator, boolean add) {
		if (add) {
			if (!mediators.contains(mediator)) {
				mediators.add(mediator);
			}
		} else {
			mediators.remove(mediator);
		}
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	// ------------------------------------------------------------ layers

	/** Whether the sheet has shapes other than cell comments. */
	public boolean hasAutoShape() {
		ISolidObject[] objects = getCurrentObjects();
		if (objects != null) {
			for (ISolidObject o : objects) {
				if (o != null && o.getObjectType() != COMMENT) {
					return true;
				}
			}
		}
		return false;
	}

	// ------------------------------------------------------------ comments

	private ArrayList<ISolidObject> comments() {
		ArrayList<ISolidObject> list = new ArrayList<ISolidObject>();
		ISolidObject[] objects = getCurrentObjects();
		if (objects != null) {
			for (ISolidObject o : objects) {
				if (o != null && o.getObjectType() == COMMENT) {
					list.add(o);
				}
			}
		}
		return list;
	}

	public ISolidObject getHoverComment() {
		return hoverComment;
	}

	public void setHoverComment(ISolidObject comment) {
		this.hoverComment = comment;
	}

	/**
	 * Shows a comment while the mouse is over its cell, or with null hides the one shown; a
	 * comment that is always shown (visible 1) stays as it is.
	 */
	public void showHoverComment(ISolidObject comment, boolean mouseOver) {
		if (hoverComment != null && hoverComment != comment && hoverComment.getCommentVisible() != 1) {
			hoverComment.setCommentVisible(0);
		}
		hoverComment = comment;
		if (comment != null && mouseOver && comment.getCommentVisible() != 1) {
			comment.setCommentVisible(2);
		}
	}

	/** Moves a comment next to its cell again. */
	public void updateCommentBounds(ISolidObject comment) {
		positionComment(getSheet(), comment.getCommentRow(), comment.getCommentColumn(), comment);
	}

	/** Lays every comment out next to its cell again. */
	public void refreshComments() {
		for (ISolidObject c : comments()) {
			updateCommentBounds(c);
		}
	}

	public ISolidObject[] getSelectedComments() {
		ArrayList<ISolidObject> list = new ArrayList<ISolidObject>();
		for (ISolidObject c : comments()) {
			if (c.isSelected()) {
				list.add(c);
			}
		}
		return list.toArray(new ISolidObject[list.size()]);
	}

	/**
	 * The comments' cells: [0] [1] row and column of the first comment (in row order), [2] [3]
	 * the last row and the greatest column, [4] [5] the least row and column, [6] [7] the row and
	 * column of the last comment; null when the sheet has no comments.
	 */
	public int[] getCommentRange() {
		ArrayList<ISolidObject> list = comments();
		if (list.isEmpty()) {
			return null;
		}
		int[] r = new int[8];
		ISolidObject first = list.get(0), last = list.get(0);
		int minRow = Integer.MAX_VALUE, minCol = Integer.MAX_VALUE, maxRow = -1, maxCol = -1;
		for (ISolidObject c : list) {
			int row = c.getCommentRow(), col = c.getCommentColumn();
			if (row < first.getCommentRow() || row == first.getCommentRow() && col < first.getCommentColumn()) {
				first = c;
			}
			if (row > last.getCommentRow() || row == last.getCommentRow() && col > last.getCommentColumn()) {
				last = c;
			}
			minRow = Math.min(minRow, row);
			minCol = Math.min(minCol, col);
			maxRow = Math.max(maxRow, row);
			maxCol = Math.max(maxCol, col);
		}
		r[0] = first.getCommentRow();
		r[1] = first.getCommentColumn();
		r[2] = maxRow;
		r[3] = maxCol;
		r[4] = minRow;
		r[5] = minCol;
		r[6] = last.getCommentRow();
		r[7] = last.getCommentColumn();
		return r;
	}

	/**
	 * The column number of the picture comment of a cell: the picture with the given index that
	 * stands at (row, column); -1 if there is none.
	 */
	public int getPictureCommentIndex(int pictureIndex, int row, int column) {
		ISolidObject[] objects = getCurrentObjects();
		if (objects != null) {
			for (ISolidObject o : objects) {
				if (o != null && o.getObjectType() == PICTURE && o.getCommentRow() == row
						&& o.getCommentColumn() == column && o.getDataPointer() == pictureIndex) {
					return o.getColumnNumber();
				}
			}
		}
		return -1;
	}
}
