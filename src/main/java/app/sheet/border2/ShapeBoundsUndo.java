/*
 * Undoes a move or resize of a sheet component. It saves the start row and column (kept as savedX
 * and savedY), the row and column counts, and for a shape its shown bounds. Undo and redo do the
 * same swap: read the current values, write the saved ones, then keep what was read. The bounds
 * are swapped only when a shape was present at construction, followed by a repaint of the
 * component.
 */
package app.sheet.border2;

import sheet.edit.Command;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.spreadsheet.SheetComponent;
import emo.interfaces.spreadsheet.SheetModel2;

import java.awt.Component;
import java.awt.geom.Rectangle2D;

public class ShapeBoundsUndo extends Command {

    private SheetComponent target;
    private Component component;
    private SheetModel2 sheet;
    private ISolidObject solidObject;
    private Rectangle2D.Float savedBounds;
    /**
     * The sheet index, passed with 0 to the start row and column getters and setters.
     */
    private int pointer;
    private int savedX;
    private int savedY;
    private int savedRow;
    private int savedCol;

    /**
     * savedX goes to the start row and savedY to the start column. When getCell returns null, the
     * constructor stops before reading anything else.
     */
    public ShapeBoundsUndo(SheetComponent target, Component component, int savedX, int savedY, int savedRow, int savedCol) {
        this.target = target;
        this.component = component;
        sheet = target.getCell();
        if (sheet == null) {
            return;
        }
        solidObject = (ISolidObject) target.getSolidObject();
        // Bounds are captured only when a shape is present. If savedBounds stays null, undo and
        // redo skip the bounds swap.
        if (solidObject != null && solidObject.getShapeByPointer() != null) {
            // Stored as a clone so later changes to the shown bounds do not move the saved
            // rectangle.
            savedBounds = (Rectangle2D.Float) solidObject.getShowBounds().clone();
        }
        pointer = sheet.getIndex();
        this.savedX = savedX;
        this.savedY = savedY;
        this.savedRow = savedRow;
        this.savedCol = savedCol;
    }

    @Override
    public boolean undo() {
        if (!super.undo()) {
            return false;
        }
        // All current values are read before any setter runs, so the next call can swap them back.
        int curX = sheet.getStartRow(pointer, 0);
        int curY = sheet.getStartColumn(pointer, 0);
        int curRow = target.getRowCount();
        int curCol = target.getColumnCount();

        sheet.setStartRow(pointer, 0, savedX);
        sheet.setStartColumn(pointer, 0, savedY);
        target.setRowCount(savedRow);
        target.setColumnCount(savedCol);

        savedX = curX;
        savedY = curY;
        savedRow = curRow;
        savedCol = curCol;

        if (solidObject != null && solidObject.getShapeByPointer() != null && savedBounds != null) {
            Rectangle2D.Float newBounds = (Rectangle2D.Float) solidObject.getShowBounds().clone();
            // Content change is switched off only for the setBounds call and switched back on
            // right after.
            solidObject.setChangeContent(false);
            solidObject.setBounds(savedBounds.x, savedBounds.y,
                    savedBounds.width, savedBounds.height);
            solidObject.setChangeContent(true);
            savedBounds = newBounds;
            component.repaint();
        }

        return true;
    }
    
    /**
     * Returns the row count the next undo or redo will apply. After a swap this is the count from
     * before that swap.
     */
    public int getSavedRow(){
        return savedRow;
    }
    
    public int getSavedCol(){
        return savedCol;
    }

    @Override
    public boolean redo() {
        if (!super.redo()) {
            return false;
        }
        // Same read, write and keep order as undo, so calls alternate between the two states.
        int curX = sheet.getStartRow(pointer, 0);
        int curY = sheet.getStartColumn(pointer, 0);
        int curRow = target.getRowCount();
        int curCol = target.getColumnCount();

        sheet.setStartRow(pointer, 0, savedX);
        sheet.setStartColumn(pointer, 0, savedY);
        target.setRowCount(savedRow);
        target.setColumnCount(savedCol);

        savedX = curX;
        savedY = curY;
        savedRow = curRow;
        savedCol = curCol;

        if (solidObject != null && solidObject.getShapeByPointer() != null && savedBounds != null) {
            Rectangle2D.Float newBounds = (Rectangle2D.Float) solidObject.getShowBounds().clone();
            solidObject.setChangeContent(false);
            solidObject.setBounds(savedBounds.x, savedBounds.y,
                    savedBounds.width, savedBounds.height);
            solidObject.setChangeContent(true);
            savedBounds = newBounds;
            component.repaint();
        }

        return true;
    }

    @Override
    public void dispose() {
        target = null;
        component = null;
        sheet = null;
        solidObject = null;
        savedBounds = null;
    }
}
