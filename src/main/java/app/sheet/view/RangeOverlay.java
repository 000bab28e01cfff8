/*
 * Non-focusable Swing component that previews a cell range. It builds a LinkRange for the owner
 * sheet's range at the sheet's zoom, then paints a translucent gray fill with the range's cells
 * drawn over it. Painting and the getters share the owner and renderer. dispose releases both,
 * after which the overlay must not be painted or queried.
 */
package app.sheet.view;

import app.names.LinkRange;
import sheet.render.CellPainter;
import emo.doors.CellRange;
import emo.doors.Disposable;

import java.awt.Color;
import java.awt.Graphics;

import javax.swing.JComponent;

public class RangeOverlay extends JComponent implements Disposable {
    
    public static final int SELECTION_MARGIN = 5;
    
    private SheetView owner;
    private LinkRange renderer;
    protected int anchorRow;
    protected int anchorCol;
    
    protected RangeOverlay(SheetView sheet, CellRange range) {
        super();
        setFocusable(false);
        owner = sheet;
        createRenderer(range);
    }
    
    protected void createRenderer(CellRange range) {
        renderer = new LinkRange(owner.getAppContext(), owner.getSheet().getName(),
                owner.getEditTarget().getIndex(), range.getStartRow(), range.getStartColumn(),
                range.getEndRow(), range.getEndColumn());
        renderer.setBulkMode(true);
        renderer.setAutoHeight(true);
        renderer.setScale(owner.getZoom());
    }

    @Override
    public void paint(Graphics g) {
        if (g != null) {
            // Gray at alpha 70 of 255 lets content behind the overlay show through; cells are
            // drawn inset by SELECTION_MARGIN on both axes, with the same zoom for x and y.
            Color c = new Color(192, 192, 192, 70);
            g.setColor(c);
            g.fillRect(0, 0, getWidth(), getHeight());
            CellPainter.paintCellRaw(owner.getAppContext(), owner.getSheet(), g,
                    SELECTION_MARGIN, SELECTION_MARGIN, getWidth(), getHeight(), renderer, false,
                    owner.getZoom(), owner.getZoom(), 0);
        }
    }

    public int getAnchorRow(){
    	return anchorRow;
    }
    
    public int getAnchorCol(){
    	return anchorCol;
    }
    
    public int getFirstRow() {
        return renderer.getLeft();
    }
    
    public int getFirstColumn() {
        return renderer.getWidthPx();
    }

    public int getRowSpan() {
        // Inclusive span: getLeft 3 and getRight 5 give 3.
        return renderer.getRight() - renderer.getLeft() + 1;
    }

    public int getColumnSpan() {
        return renderer.getHeightPx() - renderer.getWidthPx() + 1;
    }

    @Override
    public void dispose() {
        owner = null;
        renderer.dispose();
        renderer = null;
    }
}
