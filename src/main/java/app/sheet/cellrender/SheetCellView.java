package app.sheet.cellrender;

import app.format2.CellStyle2;
import emo.interfaces.spreadsheet.CellData;
import emo.interfaces.spreadsheet.EmbeddedObjectView;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.interfaces.spreadsheet.SheetStorage;
import emo.interfaces.spreadsheet.SheetViewport;
import emo.interfaces.spreadsheet.SpreadsheetView;
import emo.system.AppContext2;
import game.commonkit.SheetUtils;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.AffineTransform;

import javax.swing.JComponent;

/**
 * Paints a block of a sheet (a viewport: its rows, its columns, its scale) as a picture into a
 * box: the cells' fills, grid lines and values. The cell painter keeps one a thread, bound to the
 * thread that paints with it; it also renders a viewport held in a cell.
 */
public class SheetCellView extends JComponent implements EmbeddedObjectView {

    private static final Color GRID = new Color(0xd4d4d4);

    private final AppContext2 context;
    private Thread owner;
    private Container container;

    private int boxX;
    private int boxY;
    private int boxWidth;
    private int boxHeight;
    private double scaleX = 1.0;
    private double scaleY = 1.0;
    private SpreadsheetView view;
    private SheetModel2 sheet;
    private SheetViewport viewport;
    private int flags;

    private boolean autoFit;
    private boolean wrap;
    private boolean shrink;
    private boolean contentVisible = true;
    private boolean locked;
    private boolean painting;

    public SheetCellView(AppContext2 context) {
        this.context = context;
    }

    public AppContext2 getAppContext() {
        return context;
    }

    // ---------------------------------------------------------------- the painting thread

    public Thread getOwnerThread() {
        return owner;
    }

    public void bindThread() {
        owner = Thread.currentThread();
    }

    public void unbindThread() {
        owner = null;
    }

    /** The component the pictures are shown in (for its fonts and repaints). */
    public void setContainer(Container container) {
        this.container = container;
    }

    // ---------------------------------------------------------------- options

    /** Fit mode: the viewport's block is scaled to fill the box. */
    public void setAutoFit(boolean autoFit) {
        this.autoFit = autoFit;
    }

    public boolean isFitMode() {
        return autoFit;
    }

    /** Values of wrapped cells break at the cell width. */
    public void setWrap(boolean wrap) {
        this.wrap = wrap;
    }

    /** Values shrink to the cell width instead of running past it. */
    public void setShrink(boolean shrink) {
        this.shrink = shrink;
    }

    /** Whether the cell values show (the fills and the grid always do). */
    public void setContentVisible(boolean visible) {
        this.contentVisible = visible;
    }

    /** While locked, nothing is painted. */
    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public boolean isPaintEnabled() {
        return !locked;
    }

    public void setPainting(boolean painting) {
        this.painting = painting;
    }

    /** Whether the viewport being painted is one for print (no grid lines then). */
    public boolean isPrintMode() {
        return viewport != null && viewport.isForPrint();
    }

    // ---------------------------------------------------------------- what and where

    /** The box to paint into and the book and sheet the picture comes from. */
    public void prepare(int x, int y, int width, int height, SpreadsheetView view, SheetModel2 sheet) {
        boxX = x;
        boxY = y;
        boxWidth = width;
        boxHeight = height;
        this.view = view;
        this.sheet = sheet;
    }

    public void prepare(float x, float y, int width, int height, SpreadsheetView view, SheetModel2 sheet) {
        prepare(Math.round(x), Math.round(y), width, height, view, sheet);
    }

    public void setScale(double x, double y) {
        scaleX = x;
        scaleY = y;
    }

    public void setScale(float x, float y) {
        setScale((double) x, (double) y);
    }

    public void setScale(float scale) {
        setScale(scale, scale);
    }

    /** The viewport to paint: the block of rows and columns of the sheet it shows. */
    public void setContent(SheetModel2 sheet, SheetViewport viewport, int flags) {
        this.sheet = viewport != null && viewport.getSheet() != null ? viewport.getSheet() : sheet;
        this.viewport = viewport;
        this.flags = flags;
    }

    /** Renders the viewport a cell holds, at the given size. */
    public Component createComponent(Object view, SheetModel2 sheet, Object cell, CellStyle2 style, int width, int height,
            int index, int x, int y, int offsetX, int offsetY, int flags) {
        Object value = cell instanceof CellData ? ((CellData) cell).getValue() : cell;
        Object payload = value instanceof SheetStorage ? ((SheetStorage) value).getPayload() : value;
        if (!(payload instanceof SheetViewport)) {
            return null;
        }
        prepare(0, 0, width, height, sheet.getSpreadsheetView(), sheet);
        setContent(sheet, (SheetViewport) payload, flags);
        setSize(width, height);
        return this;
    }

    // ---------------------------------------------------------------- painting

    /** Paints the viewport's block into the box: fills, grid lines (not for print) and values. */
    public void paint(Graphics g) {
        if (locked || viewport == null || sheet == null || boxWidth <= 0 || boxHeight <= 0) {
            return;
        }
        Graphics2D g2 = (Graphics2D) g;
        AffineTransform transform = g2.getTransform();
        Shape clip = g2.getClip();
        Color color = g2.getColor();
        g2.clipRect(boxX, boxY, boxWidth, boxHeight);
        g2.translate(boxX, boxY);
        g2.scale(scaleX, scaleY);
        int firstRow = viewport.getFirstRow();
        int lastRow = viewport.getLastRow();
        int firstCol = viewport.getFirstColumn();
        int lastCol = viewport.getLastColumn();
        boolean grid = !isPrintMode();
        int y = 0;
        for (int row = firstRow; row <= lastRow; row++) {
            if (sheet.isRowHidden(row)) {
                continue;
            }
            int h = sheet.getRowHeight(row);
            int x = 0;
            for (int col = firstCol; col <= lastCol; col++) {
                if (sheet.isColumnHidden(col)) {
                    continue;
                }
                int w = sheet.getColumnWidthFor(col, 1f);
                paintCell(g2, row, col, x, y, w, h, grid);
                x += w;
            }
            y += h;
        }
        g2.setTransform(transform);
        g2.setClip(clip);
        g2.setColor(color);
    }

    private void paintCell(Graphics2D g, int row, int col, int x, int y, int w, int h, boolean grid) {
        CellStyle2 style = sheet.getCellStyle(row, col);
        Color fill = style != null ? style.fillColor : null;
        g.setColor(fill != null ? fill : Color.WHITE);
        g.fillRect(x, y, w, h);
        if (grid) {
            g.setColor(GRID);
            g.drawRect(x, y, w, h);
        }
        if (!contentVisible) {
            return;
        }
        Object value = sheet.getCellValue(row, col, false);
        String text = value == null ? "" : SheetUtils.toDisplayString(view != null ? view : sheet.getSpreadsheetView(), value, style);
        if (text.length() == 0) {
            return;
        }
        g.setFont(CellTextView.fontOf(style, 1f));
        FontMetrics fm = g.getFontMetrics();
        if (shrink && fm.stringWidth(text) > w - 4 && w > 4) {
            g.setFont(g.getFont().deriveFont(g.getFont().getSize2D() * (w - 4) / fm.stringWidth(text)));
            fm = g.getFontMetrics();
        }
        g.setColor(style != null && style.fontColor != null ? style.fontColor : Color.BLACK);
        Shape old = g.getClip();
        g.clipRect(x, y, w, h);
        String[] lines = wrap && style != null && style.wrapText ? CellTextView.wrap(text, fm, w - 4) : new String[] {text};
        int ty = y + Math.max(2, h - lines.length * fm.getHeight() - 2) + fm.getAscent();
        for (int i = 0; i < lines.length; i++, ty += fm.getHeight()) {
            int tw = fm.stringWidth(lines[i]);
            g.drawString(lines[i], value instanceof Number ? x + w - 2 - tw : x + 2, ty);
        }
        g.setClip(old);
    }

    public void dispose() {
        viewport = null;
        sheet = null;
        view = null;
        container = null;
        owner = null;
    }
}
