/*
 * Paints a small sample table in the look of one of seventeen presets: a title row of months,
 * three region rows, and a total row and column. The preset is picked by the settings level. Each
 * part of the look (number format, font, alignment, border, fill and column widths) applies only
 * while its content flag is on. The panel keeps its own ViewSettings, filled from the provider at
 * construction and by update afterwards. paintComponent reads only that copy, and update does not
 * repaint, so a caller repaints after updating.
 */
package emo.ss.dialog.format;

import emo.ebeans.EPanel;
import emo.ebeans.UIConstants;
import emo.system.AppContext2;

import app.panel.geometry.PrintDialogGeometry;
import app.sheet.format.ViewSettings;
import app.sheet.format.ViewSettingsProvider;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;

// 自动套用格式的预览：按预设格式及所选的格式内容画出一张示例表
public class FormatPreview extends EPanel {

    private static final long serialVersionUID = 1L;

    /** 示例表：首行为列标题，末行与末列为合计 */
    private static final String[] COLUMNS = { "", "一月", "二月", "三月", "合计" };
    private static final String[] ROWS = { "东", "西", "南", "合计" };
    /**
     * Each row and the last column sum to their totals: 7 + 7 + 5 = 19 across, 7 + 6 + 8 = 21
     * down, and 19 + 17 + 24 = 60 in the corner.
     */
    private static final int[][] VALUES = { { 7, 7, 5, 19 }, { 6, 4, 7, 17 }, { 8, 7, 9, 24 }, { 21, 18, 21, 60 } };

    /**
     * One row per preset of the list, in its order: title fill, title text, band fill of the body
     * rows (null for none), total row fill, border kind (0 none, 1 rules under title and above
     * total, 2 full grid, 3 raised 3D edges), number kind (0 general, 1 currency, 2 two decimals).
     */
    private static final Object[][] PRESETS = {
        { null, Color.black, null, null, 0, 0 },
        { null, Color.black, null, null, 1, 0 },
        { new Color(128, 0, 128), Color.white, new Color(192, 192, 192), null, 2, 0 },
        { new Color(0, 0, 128), Color.white, null, new Color(204, 255, 255), 1, 0 },
        { new Color(128, 128, 128), Color.white, new Color(255, 255, 204), new Color(128, 128, 128), 2, 0 },
        { null, Color.black, null, null, 1, 1 },
        { new Color(255, 255, 153), Color.black, null, null, 1, 1 },
        { null, new Color(0, 0, 128), new Color(204, 255, 255), null, 1, 1 },
        { new Color(0, 51, 102), Color.white, null, new Color(204, 204, 255), 2, 2 },
        { new Color(0, 128, 0), Color.white, new Color(204, 255, 204), null, 0, 0 },
        { new Color(255, 102, 0), Color.white, new Color(255, 204, 153), new Color(255, 102, 0), 0, 0 },
        { new Color(0, 0, 0), Color.yellow, new Color(51, 51, 153), null, 2, 0 },
        { new Color(192, 192, 192), Color.black, new Color(234, 234, 234), null, 1, 2 },
        { new Color(0, 128, 128), Color.white, new Color(204, 255, 255), new Color(0, 128, 128), 1, 2 },
        { new Color(153, 51, 0), Color.white, new Color(255, 204, 153), null, 2, 2 },
        { new Color(192, 192, 192), Color.black, new Color(192, 192, 192), new Color(192, 192, 192), 3, 0 },
        { new Color(128, 128, 128), Color.white, new Color(192, 192, 192), new Color(128, 128, 128), 3, 0 },
    };

    /** 预览自己的格式设置，由 update 从对话框的设置复制而来 */
    private final ViewSettings settings = new ViewSettings();

    public FormatPreview(AppContext2 mf, ViewSettingsProvider provider) {
        super(null);
        setOpaque(true);
        setBackground(Color.white);
        setSize(PrintDialogGeometry.h - (PrintDialogGeometry.j - PrintDialogGeometry.i),
                PrintDialogGeometry.f - PrintDialogGeometry.k);
        // Takes the dialog's settings at once, so the first paint already shows them.
        update(provider.getSettings());
    }

    /** 复制预设格式和各格式内容选项 */
    public void update(ViewSettings state) {
        // A null state keeps the settings of the previous update.
        if (state == null) {
            return;
        }
        // Only these seven values are copied; paint reads the level and six flags.
        settings.setLevel(state.getLevel());
        settings.setShowGrid(state.isShowGrid());
        settings.setShowHeaders(state.isShowHeaders());
        settings.setShowFormulas(state.isShowFormulas());
        settings.setShowValues(state.isShowValues());
        settings.setAutoFit(state.isAutoFit());
        settings.setShowComments(state.isShowComments());
    }

    public ViewSettings getSettings() {
        return settings;
    }

    // The content flags of ViewSettings stand for the check boxes of CellFormatPanel: grid for
    // number, headers for font, formulas for alignment, values for border, autoFit for pattern
    // and comments for width/height.
    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        // The level is clamped into the table, so -1 shows the first preset and 20 the last (index
        // 16).
        Object[] preset = PRESETS[Math.max(0, Math.min(PRESETS.length - 1, settings.getLevel()))];
        boolean number = settings.isShowGrid();
        boolean font = settings.isShowHeaders();
        boolean align = settings.isShowFormulas();
        boolean border = settings.isShowValues();
        boolean pattern = settings.isAutoFit();
        boolean size = settings.isShowComments();

        int margin = UIConstants.DPIAdjust(8);
        int rowCount = ROWS.length + 1;
        // Five rows share the height by integer division. A height of 110 with a margin of 8 gives
        // (110 - 16) / 5 = 18 per row, and the leftover pixels stay blank at the bottom.
        int rowHeight = (getHeight() - 2 * margin) / rowCount;
        int[] widths = new int[COLUMNS.length];
        int free = getWidth() - 2 * margin;
        // With width/height the label column is wider than the value columns, as the preset sizes
        // them; without it every column keeps the same width.
        widths[0] = size ? free * 2 / 7 : free / COLUMNS.length;
        // With free = 280, the label column takes 80 when sized and 56 otherwise, leaving (280 -
        // 80) / 4 = 50 or (280 - 56) / 4 = 56 for each value column; rounding may leave the row
        // short of free.
        for (int c = 1; c < widths.length; c++) {
            widths[c] = (free - widths[0]) / (widths.length - 1);
        }

        Font plain = getFont() != null ? getFont() : new Font("Dialog", Font.PLAIN, UIConstants.DPIAdjust(12));
        Font bold = plain.deriveFont(Font.BOLD);
        for (int r = 0; r < rowCount; r++) {
            int y = margin + r * rowHeight;
            boolean title = r == 0;
            boolean total = r == rowCount - 1;
            Color fill = null;
            if (pattern) {
                // Fill applies only with pattern on. The title takes preset[0], the total row
                // preset[3], and body rows 1 and 3 the band colour preset[2], while row 2 gets
                // none, which gives the stripes.
                fill = title ? (Color) preset[0] : total ? (Color) preset[3] : (r % 2 == 1 ? (Color) preset[2] : null);
            }
            int x = margin;
            for (int c = 0; c < COLUMNS.length; c++) {
                if (fill != null) {
                    g.setColor(fill);
                    g.fillRect(x, y, widths[c], rowHeight);
                }
                // The title row shows month names. Other rows show their region in column 0 and a
                // value elsewhere, formatted by the preset's number kind only when number is on.
                String text = title ? COLUMNS[c] : c == 0 ? ROWS[r - 1] : format(VALUES[r - 1][c - 1], number ? ((Integer) preset[5]).intValue() : 0);
                // Bold marks the title, the total row and the label column only with font on and a
                // level above 0, so the first preset stays plain.
                g.setFont(font && (title || total || c == 0) && settings.getLevel() > 0 ? bold : plain);
                // The preset's title colour is used only over a title fill; without a fill the
                // text stays black, so white title text never lands on the white background.
                g.setColor(font && title && fill != null ? (Color) preset[1] : Color.black);
                FontMetrics fm = g.getFontMetrics();
                int tx;
                // Centring applies only to the title with alignment on. Otherwise the value
                // columns, title cells included, are right-aligned 2 pixels inside the cell, and
                // the label column is left-aligned.
                if (align && title) {
                    tx = x + (widths[c] - fm.stringWidth(text)) / 2;
                } else if (c > 0) {
                    tx = x + widths[c] - fm.stringWidth(text) - 2;
                } else {
                    tx = x + 2;
                }
                g.drawString(text, tx, y + (rowHeight + fm.getAscent() - fm.getDescent()) / 2);
                x += widths[c];
            }
            if (border) {
                // x - margin is the sum of the column widths, the width the border spans.
                paintBorder(g, ((Integer) preset[4]).intValue(), margin, y, x - margin, rowHeight, title, total, widths);
            }
        }
    }

    private static void paintBorder(Graphics g, int kind, int left, int y, int width, int height,
            boolean title, boolean total, int[] widths) {
        g.setColor(Color.black);
        switch (kind) {
        case 1:
            if (title) {
                g.drawLine(left, y + height - 1, left + width, y + height - 1);
            }
            if (total) {
                g.drawLine(left, y, left + width, y);
                g.drawLine(left, y + height - 1, left + width, y + height - 1);
            }
            break;
        case 2:
            // drawRect covers width + 1 by height + 1 pixels, so each row's bottom edge lies on
            // the next row's top edge and the grid lines are shared.
            g.drawRect(left, y, width, height);
            for (int c = 0, x = left; c < widths.length - 1; c++) {
                x += widths[c];
                g.drawLine(x, y, x, y + height);
            }
            break;
        case 3:
            // Each cell gets its own raised edge: white top and left, dark gray right and bottom.
            for (int c = 0, x = left; c < widths.length; x += widths[c], c++) {
                g.setColor(Color.white);
                g.drawLine(x, y, x + widths[c] - 1, y);
                g.drawLine(x, y, x, y + height - 1);
                g.setColor(Color.darkGray);
                g.drawLine(x + widths[c] - 1, y, x + widths[c] - 1, y + height - 1);
                g.drawLine(x, y + height - 1, x + widths[c] - 1, y + height - 1);
            }
            break;
        default:
            break;
        }
    }

    /** 示例数值按预设的数字格式显示：0 常规，1 货币，2 两位小数 */
    private static String format(int value, int kind) {
        switch (kind) {
        case 1:
            // Kind 1 prefixes the currency sign and adds .00, so 19 shows as the sign then 19.00;
            // kind 2 gives 19.00 alone.
            return "\uffe5" + value + ".00";
        case 2:
            return value + ".00";
        default:
            return String.valueOf(value);
        }
    }
}
