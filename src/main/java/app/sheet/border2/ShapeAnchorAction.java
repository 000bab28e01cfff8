/*
 * Undoable command that saves a shape's anchor and exchanges it with the shape's live anchor: its
 * comment cell, start and end points, start and end cells, and the scale factors within those
 * cells. The constructor captures the anchor at creation time. swapAnchor reads the current anchor
 * into locals, writes the stored one to the shape and then keeps the locals, so redo and undo,
 * which both call it, alternate between the two states.
 */
package app.sheet.border2;

import emo.interfaces.graphics.ISolidObject;
import sheet.edit.Command;

public class ShapeAnchorAction extends Command {
    
    private ISolidObject shape;
    
    private int commentRow;
    
    private int commentColumn;
    
    private float x;
    
    private float y;
    
    private float x2;
    
    private float y2;
    
    private int startRow;
    
    private int startColumn;
    
    private int endRow;
    
    private int endColumn;
    
    private float startHorScale;
    
    private float startVerScale;
    
    private float endHorScale;
    
    private float endVerScale;
    
    public ShapeAnchorAction(ISolidObject shape) {
        this.shape = shape;
        commentRow = shape.getCommentRow();
        commentColumn = shape.getCommentColumn();
        x = shape.getX();
        x2 = shape.getX2();
        y = shape.getY();
        y2 = shape.getY2();
        startRow = shape.getStartRow();
        startColumn = shape.getStartColumn();
        endRow = shape.getEndRow();
        endColumn = shape.getEndColumn();
        startHorScale = shape.getStartCellHorScale();
        startVerScale = shape.getStartCellVerScale();
        endHorScale = shape.getEndCellHorScale();
        endVerScale = shape.getEndCellVerScale();
    }
    
    @Override
    public boolean redo() {
    	if (!super.redo()) {
    		return false;
    	}
        swapAnchor();
		return true;
    }

    @Override
    public boolean undo() {
    	if (!super.undo()) {
    		return false;
    	}
        swapAnchor();
		return true;
    }
  
    private void swapAnchor() {
        // All fourteen current values are read into locals before any setter runs; writing and
        // saving field by field would overwrite one side of the exchange before it is kept.
        int crow = shape.getCommentRow();
        int ccol = shape.getCommentColumn();
        float ox = shape.getX();
        float ox2 = shape.getX2();
        float oy = shape.getY();
        float oy2 = shape.getY2();
        int srow = shape.getStartRow();
        int scol = shape.getStartColumn();
        int erow = shape.getEndRow();
        int ecol = shape.getEndColumn();
        float shs = shape.getStartCellHorScale();
        float svs = shape.getStartCellVerScale();
        float ehs = shape.getEndCellHorScale();
        float evs = shape.getEndCellVerScale();
        shape.setStartRow(startRow);
        shape.setStartColumn(startColumn);
        shape.setEndRow(endRow);
        shape.setEndColumn(endColumn);
        shape.setCommentRow(commentRow);
        shape.setCommentColumn(commentColumn);
        // setStartEnd takes x, y, x2, y2 in that order, unlike the getter order used above.
        shape.setStartEnd(x, y, x2, y2);
        shape.setStartCellHorScale(startHorScale);
        shape.setStartCellVerScale(startVerScale);
        shape.setEndCellHorScale(endHorScale);
        shape.setEndCellVerScale(endVerScale);
        // The shape is flagged with setCommentPointChange(true) after every exchange, in either
        // direction.
        shape.setCommentPointChange(true);
        startRow = srow;
        startColumn = scol;
        endRow = erow;
        endColumn = ecol;
        commentRow = crow;
        commentColumn = ccol;
        x = ox;
        y = oy;
        x2 = ox2;
        y2 = oy2;
        startHorScale = shs;
        startVerScale = svs;
        endHorScale = ehs;
        endVerScale = evs;
    }
    
    @Override
    public void release() {
        // Only the shape reference is dropped; the saved anchor values stay in the fields.
        shape = null;
    }
}
