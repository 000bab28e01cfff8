package app.sheet.view;

import emo.doors.CellRange;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.util.Vector;

/**
 * The selection of a sheet whose protection limits what may be selected (protection bits 0x4 and
 * 0x8): the cells picked one at a time, each framed over the grid of its view, and the scrolling
 * of the view's active pane by whole cells.
 */
public class FloatingObject {

    /** The colour of the frame drawn around each selected cell. */
    private static final Color FRAME_COLOR = Color.BLACK;

    private final SheetView view;

    private final Vector<CellRange> cells = new Vector<CellRange>();

    public FloatingObject(SheetView view) {
        this.view = view;
    }

    /** Adds the cell at col, row to the selection, scrolls it into sight and repaints it. */
    public void select(int col, int row) {
        CellRange cell = new CellRange(row, col, row, col);
        if (!cells.contains(cell)) {
            cells.add(cell);
        }
        view.scrollToVisible(row, col);
        view.repaintRegion(row, col, row, col);
    }

    /** Drops every selected cell and repaints the cells they covered. */
    public void clearSelection() {
        if (cells.isEmpty()) {
            return;
        }
        repaint();
        cells.clear();
    }

    /** Scrolls the view's active pane by columns and rows. */
    public void scrollBy(int columns, int rows) {
        view.scrollBy(view.getGridIndex(), rows, columns);
    }

    /** Repaints the selected cells. */
    public void repaint() {
        for (int i = 0; i < cells.size(); i++) {
            CellRange c = cells.get(i);
            view.repaintRegion(c.getStartRow(), c.getStartColumn(), c.getEndRow(), c.getEndColumn());
        }
    }

    /** Frames each selected cell at its bounds in the view. */
    public void paint(Graphics g) {
        Color old = g.getColor();
        g.setColor(FRAME_COLOR);
        for (int i = 0; i < cells.size(); i++) {
            CellRange c = cells.get(i);
            Rectangle r = view.getCellBounds(c.getStartRow(), c.getStartColumn());
            if (r.width > 0 && r.height > 0) {
                g.drawRect(r.x, r.y, r.width - 1, r.height - 1);
                g.drawRect(r.x + 1, r.y + 1, r.width - 3, r.height - 3);
            }
        }
        g.setColor(old);
    }
}
