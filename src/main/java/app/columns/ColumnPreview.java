package app.columns;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.util.List;

import javax.swing.JComponent;

import app.panel.geometry.BorderGeometry;

/**
 * The page preview of the columns dialog: the page scaled into the preview box, its margins, and
 * the columns as grey text lines with their widths and gaps, the line between them, right-to-left
 * order and the part of the page the setting applies to. Widths, gaps and margins are in points;
 * scale is the number of points one preview pixel stands for.
 */
public class ColumnPreview extends JComponent {

    private static final long serialVersionUID = 1L;

    private static final Color PAGE = Color.WHITE;
    private static final Color FRAME = Color.BLACK;
    private static final Color SHADOW = new Color(128, 128, 128);
    private static final Color LINE = new Color(160, 160, 160);
    private static final Color SEPARATOR = Color.BLACK;
    /** Pixels from one text line to the next. */
    private static final int LINE_STEP = 3;

    /** Apply-to codes of the dialog's combo (0 whole document, 1 after the insertion point, 2 this
     * section, 3 the selected text, 4 the selected sections) that the preview draws apart. */
    private static final int APPLY_AFTER_CARET = 1;
    private static final int APPLY_SELECTION = 3;

    private final float scale;
    private final int pageWidth;
    private final int pageHeight;
    private final float leftMargin;
    private final float rightMargin;
    private final float topMargin;
    private final float bottomMargin;

    private int columnCount = 1;
    private List widths;
    private List gaps;
    private boolean equalWidth = true;
    private boolean separator;
    private boolean rightToLeft;
    /** The layout mode of the document; modes 0 and 4 lay text out in rows. */
    private int layoutMode;
    private int applyTo;
    /** The selected parts differ in their equal-width or separator setting (shown undecided). */
    private boolean wantsEqual;
    private boolean wantsSeparator;
    /** The selected parts differ in their columns: no columns can be shown. */
    private boolean newSection;

    /**
     * @param scale points per preview pixel
     * @param width the page width in pixels
     * @param height the page height in pixels
     */
    public ColumnPreview(float scale, int width, int height, float leftMargin, float rightMargin,
            float topMargin, float bottomMargin) {
        this.scale = scale > 0 ? scale : 1;
        this.pageWidth = width;
        this.pageHeight = height;
        this.leftMargin = leftMargin;
        this.rightMargin = rightMargin;
        this.topMargin = topMargin;
        this.bottomMargin = bottomMargin;
        setOpaque(false);
    }

    public void setColumnCount(int count) {
        this.columnCount = Math.max(1, count);
    }

    /** @param widths the width of each column in points (Float) */
    public void setWidths(List widths) {
        this.widths = widths;
    }

    /** @param gaps the space after each column in points (Float), the last one 0 */
    public void setGaps(List gaps) {
        this.gaps = gaps;
    }

    public void setEqualWidth(boolean equalWidth) {
        this.equalWidth = equalWidth;
    }

    public void setSeparator(boolean separator) {
        this.separator = separator;
    }

    public void setRightToLeft(boolean rightToLeft) {
        this.rightToLeft = rightToLeft;
    }

    public void setLayoutMode(int layoutMode) {
        this.layoutMode = layoutMode;
    }

    /** @param applyTo the apply-to code, 0 to 4 */
    public void setApplyTo(int applyTo) {
        this.applyTo = applyTo;
    }

    public void setWantsEqual(boolean wantsEqual) {
        this.wantsEqual = wantsEqual;
    }

    public void setWantsSeparator(boolean wantsSeparator) {
        this.wantsSeparator = wantsSeparator;
    }

    public void setNewSection(boolean newSection) {
        this.newSection = newSection;
    }

    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        Color old = g.getColor();
        int inset = BorderGeometry.previewInset;
        g.setColor(SHADOW);
        g.fillRect(inset, inset, pageWidth, pageHeight);
        g.setColor(PAGE);
        g.fillRect(0, 0, pageWidth, pageHeight);
        g.setColor(FRAME);
        g.drawRect(0, 0, pageWidth - 1, pageHeight - 1);

        int left = Math.round(leftMargin / scale);
        int top = Math.round(topMargin / scale);
        Rectangle text = new Rectangle(left, top, pageWidth - left - Math.round(rightMargin / scale),
                pageHeight - top - Math.round(bottomMargin / scale));
        // With settings that differ between the selected parts there are no columns to show.
        if (newSection || text.width <= 0 || text.height <= 0) {
            g.setColor(old);
            return;
        }
        boolean rows = layoutMode == 0 || layoutMode == 4;
        // The part of the text the columns apply to: after the insertion point the first third
        // stays one column, for selected text the first and last quarters do.
        Rectangle head = null;
        Rectangle tail = null;
        Rectangle body = new Rectangle(text);
        if (applyTo == APPLY_AFTER_CARET || applyTo == APPLY_SELECTION) {
            int extent = rows ? text.height : text.width;
            int headSize = applyTo == APPLY_AFTER_CARET ? extent / 3 : extent / 4;
            int tailSize = applyTo == APPLY_SELECTION ? extent / 4 : 0;
            if (rows) {
                head = new Rectangle(text.x, text.y, text.width, headSize);
                body = new Rectangle(text.x, text.y + headSize, text.width, extent - headSize - tailSize);
                tail = tailSize > 0 ? new Rectangle(text.x, body.y + body.height, text.width, tailSize) : null;
            } else {
                // Vertical text runs from right to left, so the first part is at the right.
                head = new Rectangle(text.x + text.width - headSize, text.y, headSize, text.height);
                body = new Rectangle(text.x + tailSize, text.y, extent - headSize - tailSize, text.height);
                tail = tailSize > 0 ? new Rectangle(text.x, text.y, tailSize, text.height) : null;
            }
        }
        if (head != null) {
            paintLines(g, head, !rows);
        }
        if (tail != null) {
            paintLines(g, tail, !rows);
        }
        paintColumns(g, body, rows);
        g.setColor(old);
    }

    /**
     * The columns across the row span (rows) or down the page (vertical text), each as text lines,
     * with the line between them where it is on.
     */
    private void paintColumns(Graphics g, Rectangle r, boolean rows) {
        int span = rows ? r.width : r.height;
        float[] sizes = columnSizes(span * scale);
        int count = sizes.length / 2;
        float pos = 0;
        for (int i = 0; i < count; i++) {
            int start = Math.round(pos / scale);
            int end = Math.round((pos + sizes[2 * i]) / scale);
            pos += sizes[2 * i] + sizes[2 * i + 1];
            if (end > span) {
                end = span;
            }
            if (end <= start) {
                continue;
            }
            Rectangle column;
            if (rows) {
                // Right-to-left text puts the first column at the right.
                int x = rightToLeft ? r.x + r.width - end : r.x + start;
                column = new Rectangle(x, r.y, end - start, r.height);
            } else {
                column = new Rectangle(r.x, r.y + start, r.width, end - start);
            }
            paintLines(g, column, !rows);
            // An undecided separator setting draws no line.
            if (separator && !wantsSeparator && i < count - 1) {
                int mid = Math.round((pos - sizes[2 * i + 1] / 2) / scale);
                g.setColor(SEPARATOR);
                if (rows) {
                    int x = rightToLeft ? r.x + r.width - mid : r.x + mid;
                    g.drawLine(x, r.y, x, r.y + r.height);
                } else {
                    g.drawLine(r.x, r.y + mid, r.x + r.width, r.y + mid);
                }
            }
        }
    }

    /**
     * Width and gap of each column in points, in pairs. Equal columns share the span less the
     * first gap between each two; otherwise the dialog's widths and gaps are used as they stand.
     */
    private float[] columnSizes(float span) {
        int count = columnCount;
        boolean listed = widths != null && gaps != null && widths.size() >= count && gaps.size() >= count;
        float[] sizes = new float[count * 2];
        if ((equalWidth && !wantsEqual) || !listed) {
            float gap = gaps != null && gaps.size() > 0 && count > 1 ? ((Number) gaps.get(0)).floatValue() : 0;
            float width = (span - gap * (count - 1)) / count;
            for (int i = 0; i < count; i++) {
                sizes[2 * i] = width;
                sizes[2 * i + 1] = i < count - 1 ? gap : 0;
            }
        } else {
            for (int i = 0; i < count; i++) {
                sizes[2 * i] = ((Number) widths.get(i)).floatValue();
                sizes[2 * i + 1] = i < count - 1 ? ((Number) gaps.get(i)).floatValue() : 0;
            }
        }
        return sizes;
    }

    /** Grey text lines filling r: rows from the top, or vertical lines from the right. */
    private void paintLines(Graphics g, Rectangle r, boolean vertical) {
        g.setColor(LINE);
        int across = vertical ? r.width : r.height;
        for (int p = 1; p < across; p += LINE_STEP) {
            if (vertical) {
                g.drawLine(r.x + r.width - p, r.y, r.x + r.width - p, r.y + r.height - 1);
            } else {
                g.drawLine(r.x, r.y + p, r.x + r.width - 1, r.y + p);
            }
        }
    }
}
