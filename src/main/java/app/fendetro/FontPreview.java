package app.fendetro;

import emo.enative.EProperty;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.font.TextAttribute;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JComponent;

/**
 * 字体预览器<br>
 * Shows a sample text in the font that a font property describes: obj the font's name, fVal the
 * size in points, and in val the weight (bits 16 and up, bold above 550), italic (bit 0),
 * underline (bit 1) and strikethrough (bit 2). With no property the area stays blank.
 */
class FontPreview extends JComponent {

    /**
     * 示例文字
     */
    private static final String SAMPLE = "AaBbYyZz";

    /**
     * 预览的属性，为空时不显示
     */
    EProperty property;

    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        EProperty shown = property;
        if (shown == null || !(shown.obj instanceof String) || Double.isNaN(shown.fVal) || shown.fVal <= 0) {
            return;
        }
        long val = shown.val;
        int style = ((val >> 16) & 0xFFFF) > 550 ? Font.BOLD : Font.PLAIN;
        if ((val & 0x1) != 0) {
            style |= Font.ITALIC;
        }
        Map<TextAttribute, Object> attributes = new HashMap<>();
        if ((val & 0x2) != 0) {
            attributes.put(TextAttribute.UNDERLINE, TextAttribute.UNDERLINE_ON);
        }
        if ((val & 0x4) != 0) {
            attributes.put(TextAttribute.STRIKETHROUGH, TextAttribute.STRIKETHROUGH_ON);
        }
        Font font = new Font((String) shown.obj, style, 1).deriveFont((float) shown.fVal).deriveFont(attributes);
        Graphics2D g2 = (Graphics2D) g.create();
        try {
            g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
            g2.clipRect(0, 0, getWidth(), getHeight());
            g2.setFont(font);
            g2.setColor(getForeground());
            FontMetrics metrics = g2.getFontMetrics();
            int x = (getWidth() - metrics.stringWidth(SAMPLE)) / 2;
            int y = (getHeight() - metrics.getHeight()) / 2 + metrics.getAscent();
            g2.drawString(SAMPLE, x, y);
        } finally {
            g2.dispose();
        }
    }
}
