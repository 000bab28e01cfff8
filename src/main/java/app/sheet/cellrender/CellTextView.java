package app.sheet.cellrender;

import app.format2.CellStyle2;
import emo.interfaces.spreadsheet.CellData;
import emo.interfaces.spreadsheet.EmbeddedObjectView;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.system.AppContext2;
import game.commonkit.SheetUtils;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;

import javax.swing.JComponent;

/**
 * Shows the value of one cell as text, in the cell's font and colour: the renderer that the grid,
 * the print code and the size code use for plain values. Numbers sit at the right, other values
 * at the left after the indent; wrapped styles break the text at the cell width. It also
 * measures the text of a cell.
 */
public class CellTextView extends JComponent implements EmbeddedObjectView {

    /** The gap, in pixels, between the cell edge and its text. */
    private static final int PAD = 2;

    /** A graphics to measure with while the view is not shown. */
    private static final Graphics MEASURE = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB).getGraphics();

    private AppContext2 context;
    private String text = "";
    private CellStyle2 style;
    private boolean number;
    private int indent;
    private float scale = 1f;
    private Object[] spans;

    public CellTextView() {
    }

    public CellTextView(AppContext2 context) {
        this.context = context;
    }

    /** Shows the value of a cell (a CellData, or the value itself) in the given style, at the given size. */
    public Component createComponent(Object view, SheetModel2 sheet, Object cell, CellStyle2 style, int width, int height,
            int index, int x, int y, int offsetX, int offsetY, int flags) {
        Object value = cell instanceof CellData ? ((CellData) cell).getValue() : cell;
        this.style = style;
        this.number = value instanceof Number;
        this.text = SheetUtils.toDisplayString(sheet.getSpreadsheetView(), value, style);
        this.indent = 0;
        setSize(width, height);
        return this;
    }

    public void setScale(float scale) {
        this.scale = scale > 0 ? scale : 1f;
    }

    /** Moves the text right by the given pixels (room left for a mark at the cell's left). */
    public void setIndent(int indent) {
        this.indent = indent;
    }

    /** The merged and overflow spans of the area being painted, handed on by the painter. */
    public void setRanges(Object[] spans) {
        this.spans = spans;
    }

    public Object[] getRanges() {
        return spans;
    }

    /**
     * The text a cell shows; with replaceChars, line breaks and tabs show as spaces unless the
     * style wraps the text.
     */
    public String getText(SheetModel2 sheet, int row, int col, CellStyle2 style, boolean replaceChars) {
        CellStyle2 s = style != null ? style : sheet.getCellStyle(row, col);
        String t = SheetUtils.toDisplayString(sheet.getSpreadsheetView(), sheet.getCellValue(row, col, false), s);
        if (replaceChars && (s == null || !s.wrapText)) {
            t = t.replace('\n', ' ').replace('\r', ' ').replace('\t', ' ');
        }
        return t;
    }

    /**
     * The width and height, in pixels at scale 1, that the text of a cell takes (widthOnly: the
     * width of its longest line, the height of one line); null for an empty cell.
     */
    public float[] measure(SheetModel2 sheet, int row, int col, boolean replaceChars, boolean widthOnly) {
        CellStyle2 s = sheet.getCellStyle(row, col);
        String t = getText(sheet, row, col, s, replaceChars);
        if (t.length() == 0) {
            return null;
        }
        FontMetrics fm = MEASURE.getFontMetrics(fontOf(s, 1f));
        String[] lines = t.split("\n", -1);
        float width = 0;
        for (int i = 0; i < lines.length; i++) {
            width = Math.max(width, fm.stringWidth(lines[i]));
        }
        int count = widthOnly ? 1 : lines.length;
        return new float[] {width + 2 * PAD, count * fm.getHeight() + 2 * PAD};
    }

    /** Paints the text into the bounds, or into the whole view when they are null. */
    public void paintContent(Graphics g, Rectangle bounds) {
        Rectangle r = bounds != null ? bounds : new Rectangle(0, 0, getWidth(), getHeight());
        if (text == null || text.length() == 0 || r.width <= 0 || r.height <= 0) {
            return;
        }
        Font font = fontOf(style, scale);
        Color color = style != null && style.fontColor != null ? style.fontColor : Color.BLACK;
        Font oldFont = g.getFont();
        Color oldColor = g.getColor();
        g.setFont(font);
        g.setColor(color);
        FontMetrics fm = g.getFontMetrics();
        String[] lines = style != null && style.wrapText ? wrap(text, fm, r.width - 2 * PAD - indent) : text.split("\n", -1);
        int lineHeight = fm.getHeight();
        int y = r.y + Math.max(PAD, r.height - lines.length * lineHeight - PAD) + fm.getAscent();
        for (int i = 0; i < lines.length; i++, y += lineHeight) {
            int w = fm.stringWidth(lines[i]);
            int x = number ? r.x + r.width - PAD - w : r.x + PAD + indent;
            g.drawString(lines[i], x, y);
        }
        g.setFont(oldFont);
        g.setColor(oldColor);
    }

    protected void paintComponent(Graphics g) {
        paintContent(g, null);
    }

    public void dispose() {
        text = "";
        style = null;
        spans = null;
    }

    public AppContext2 getAppContext() {
        return context;
    }

    /** The font of a style at a scale: its own font, or one made from its name, size and weight. */
    static Font fontOf(CellStyle2 style, float scale) {
        Font f;
        if (style != null && style.font != null) {
            f = style.font;
        } else {
            String name = style != null && style.fontName != null ? style.fontName : Font.DIALOG;
            int kind = (style != null && style.bold ? Font.BOLD : 0) | (style != null && style.italic ? Font.ITALIC : 0);
            float size = style != null && style.fontSize > 0 ? style.fontSize : 11f;
            f = new Font(name, kind, Math.round(size));
        }
        return scale == 1f ? f : f.deriveFont(f.getSize2D() * scale);
    }

    /** Breaks text into the lines that fit a width, at spaces where it can. */
    static String[] wrap(String text, FontMetrics fm, int width) {
        java.util.ArrayList out = new java.util.ArrayList();
        String[] paragraphs = text.split("\n", -1);
        for (int p = 0; p < paragraphs.length; p++) {
            String rest = paragraphs[p];
            while (fm.stringWidth(rest) > width && rest.length() > 1) {
                int end = rest.length();
                while (end > 1 && fm.stringWidth(rest.substring(0, end)) > width) {
                    end--;
                }
                int space = rest.lastIndexOf(' ', end);
                int cut = space > 0 ? space : end;
                out.add(rest.substring(0, cut));
                rest = rest.substring(space > 0 ? cut + 1 : cut);
            }
            out.add(rest);
        }
        return (String[]) out.toArray(new String[out.size()]);
    }
}
