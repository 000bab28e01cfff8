/*
 * Renders one cell of a symbol grid. The table's renderer call stores the cell's value, an Integer
 * code point, and sets the font and colors. paintComponent then reads that stored value and draws
 * the code point itself through a FontConfig wrapper, so a cell can only paint after its renderer
 * call. Drawing branches by font family: glyph-index fonts draw a computed glyph number, symbol
 * fonts draw a shifted char, and other fonts draw one char or a surrogate pair, each with
 * per-family position nudges. setFontFamily and setFontName change the state that later renders
 * and paints read.
 */
package app.symbol;

import app.text.run.FillStyle;
import game.commonkit.SheetUtils;
import emo.commonkit.font.FontConfig;
import emo.commonkit.font.FontNames;
import emo.commonkit.font.FontUtils;
import emo.ebeans.UIConstants;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.font.GlyphVector;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

public class SymbolCellRenderer extends DefaultTableCellRenderer
{

    /**
     * The family field starts as "Dialog" and the glyph is centered horizontally. s is the font
     * name for the cells; null selects the default symbol font at render time.
     */
    public SymbolCellRenderer(String s)
    {
        fontFamily = "Dialog";
        fontName = s;
        setHorizontalAlignment(0);
    }

    public Component getTableCellRendererComponent(JTable jtable, Object obj, boolean flag, boolean flag1, int i, int j)
    {
        // Kept for paintComponent, which casts it to Integer and draws it as a code point.
        value = obj;
        // The font is built again on every call from the current fontName, so a setFontName takes
        // effect at the next render. The name is trimmed, the style is plain and the size is 24
        // scaled by DPIAdjust.
        if(fontName == null)
            setFont(SheetUtils.getCachedFont(FontNames.DEFAULT_SYMBOL_FONT, 0, UIConstants.DPIAdjust(24)));
        else
            setFont(SheetUtils.getCachedFont(fontName.trim(), 0, UIConstants.DPIAdjust(24)));
        // Both are -1 when the table has no selection, which then matches no cell.
        int k = jtable.getSelectedRow();
        int l = jtable.getSelectedColumn();
        Color color = UIConstants.C2019_SELECTED;
        // flag1 is the focus flag; the branch below replaces this background in either case.
        if(flag1)
            setBackground(color);
        else
            setBackground(Color.white);
        // The highlight follows the table's own selected row and column, not the isSelected flag,
        // so only that one cell shows white on the selection color.
        if(i == k && j == l)
        {
            setForeground(Color.white);
            setBackground(color);
        } else
        {
            setForeground(Color.black);
            setBackground(Color.white);
        }
        return this;
    }

    public void paintComponent(Graphics graphics)
    {
        super.paintComponent(graphics);
        // For these OS_ARCH values the whole component is filled again with the background before
        // the glyph is drawn.
        if(UIConstants.OS_ARCH == 0 || UIConstants.OS_ARCH == 1)
        {
            Color color = graphics.getColor();
            graphics.setColor(getBackground());
            graphics.fillRect(0, 0, getWidth(), getHeight());
            graphics.setColor(color);
        }
        // Nothing is drawn until a renderer call has stored a value; the value must be an Integer
        // for the cast below.
        if(value == null)
            return;
        boolean flag = false;
        // toChars yields one char for a BMP code point and a high/low pair for a supplementary
        // one, e.g. 0x10000 gives two chars, so flag marks supplementary code points.
        char ac[] = Character.toChars(((Integer)value).intValue());
        if(ac.length == 2 && Character.isHighSurrogate(ac[0]) && Character.isLowSurrogate(ac[1]))
            flag = true;
        FontConfig fontconfig = FontConfig.wrap((Graphics2D)graphics);
        fontconfig.setFillStyle(FillStyle.DEFAULT);
        // j is the x offset and k the baseline y, starting at 4 and 26 scaled; the checks below
        // move them per character and family.
        int j = UIConstants.DPIAdjust(4);
        int k = UIConstants.DPIAdjust(26);
        // Chars in this range are replaced by a space, so the cell shows nothing visible for them.
        if(ac[0] >= '\u180B' && ac[0] <= '\u180E')
            ac[0] = ' ';
        if(ac[0] == '\u21A8')
            k -= UIConstants.DPIAdjust(2);
        // This branch draws at the fixed scaled offsets 4 and 26, ignoring any change made to j or
        // k.
        if(fontFamily == FontNames.DEFAULT_SYMBOL_FONT)
            fontconfig.drawChars(ac, 0, 1, UIConstants.DPIAdjust(4), UIConstants.DPIAdjust(26));
        else
        {
            // The name tests below match by substring, so any family containing a listed text
            // qualifies.
            String s = fontconfig.getFont().getFamily();
            // For the listed chars and families, the glyph either moves left or the font is
            // replaced by a bold, 15-point scaled font of the same family.
            if((ac[0] == '\u1820' || ac[0] == '\u1821' || ac[0] == '\uE235' || ac[0] == '\uE264' || ac[0] == '\uE270') && (s.indexOf("Menk Amglang Tig") >= 0 || s.indexOf("Menk Hawang Tig") >= 0))
                j -= UIConstants.DPIAdjust(4);
            if(ac[0] == '\u1801' || ac[0] == '\uE235')
                if(s.indexOf("Menk Amglang Tig") >= 0 || s.indexOf("Menk Doroge Tig") >= 0 || s.indexOf("Menk Lhundb Tig") >= 0 || s.indexOf("Menk Qagan Tig") >= 0 || s.indexOf("Menk Qimed Tig") >= 0 || s.indexOf("Menk Scnin Tig") >= 0 || s.indexOf("Menk Tegus Tig") >= 0 || s.indexOf("Menk Xvsiga Tig") >= 0)
                    j -= UIConstants.DPIAdjust(4);
                else
                if(s.indexOf("Menk BudunTig") >= 0 || s.indexOf("Menk Erihe Tig") >= 0 || s.indexOf("Menk Garqag Tig") >= 0 || s.indexOf("Menk Har_a Tig") >= 0 || s.indexOf("Menk Hawang Tig") >= 0 || s.indexOf("Menk Hvlvsvn Tig") >= 0 || s.indexOf("Menk Mcdvnbar Tig") >= 0 || s.indexOf("Menk Narin Tig") >= 0 || s.indexOf("Menk OnqaHar_a Tig") >= 0 || s.indexOf("Menk Qimig Tig") >= 0 || s.indexOf("Menk Svlbiya Tig") >= 0 || s.indexOf("Menk Tvgvrai Tig") >= 0 || s.indexOf("Menk Ujug Tig") >= 0 || s.indexOf("Menk Vran Tig") >= 0)
                    fontconfig.setFont(new Font(s, 1, UIConstants.DPIAdjust(15)));
            if(ac[0] >= '\uE244' && ac[0] <= '\uE24D')
                if(s.indexOf("Menk BudunTig") >= 0 || s.indexOf("Menk Doroge Tig") >= 0 || s.indexOf("Menk Erihe Tig") >= 0 || s.indexOf("Menk Garqag Tig") >= 0 || s.indexOf("Menk Garqag Tig") >= 0 || s.indexOf("Menk Mcdvnbar Tig") >= 0 || s.indexOf("Menk Narin Tig") >= 0 || s.indexOf("Menk OnqaHar_a Tig") >= 0 || s.indexOf("Menk Sidam Tig") >= 0 || s.indexOf("Menk Svgvnag Tig") >= 0 || s.indexOf("Menk Tegus Tig") >= 0 || s.indexOf("Menk Tenigun Tig") >= 0 || s.indexOf("Menk Vyangga Tig") >= 0)
                    j -= UIConstants.DPIAdjust(10);
                else
                if(s.indexOf("Menk Egulen Tig") >= 0)
                    fontconfig.setFont(new Font(s, 1, UIConstants.DPIAdjust(15)));
            if(s.equals("Calibri") && ac[0] >= '\u2460' && ac[0] <= '\u24F4' || ac[0] >= '\u2776' && ac[0] <= '\u277F')
                j -= UIConstants.DPIAdjust(6);
            if(s.equals("Nirmala UI") && (ac[0] == '\u0906' || ac[0] >= '\u0906' && ac[0] <= '\u0914'))
                j -= UIConstants.DPIAdjust(6);
            // Families containing this text get a bold 9-point font and a baseline raised by 22;
            // at unscaled size k goes from 26 to 4.
            if(s.indexOf("cmex10") >= 0)
            {
                fontconfig.setFont(new Font(s, 1, UIConstants.DPIAdjust(9)));
                k -= UIConstants.DPIAdjust(22);
            }
            if(s.equals("\u592A\u6E05\u6587\u9274\u4F53") && ac[0] == '\u18A9')
                j += UIConstants.DPIAdjust(15);
            // Glyph-index fonts draw by glyph number: the char value minus 284, or minus 285 when
            // the family's hashCode equals the tested value, e.g. char 300 gives glyph 16 or 15.
            // The glyph is drawn at fixed scaled (7, 25), ignoring j and k, and the vector is kept
            // in glyphVector.
            if(FontUtils.isGlyphIndexFont(s))
            {
                byte byte0 = 0;
                if(s != null && s.hashCode() == 78715429)
                    byte0 = 1;
                int ai[] = {
                    (ac[0] - (284 + byte0))
                };
                glyphVector = fontconfig.getFont().createGlyphVector(fontconfig.getFontRenderContext(), ai);
                fontconfig.drawGlyphVector(glyphVector, UIConstants.DPIAdjust(7), UIConstants.DPIAdjust(25));
            } else
            if(FontUtils.isSymbolFont(s))
            {
                // Every char except the three listed is raised by 61185 with char wraparound, e.g.
                // 65 becomes 61250. One family, picked by hashCode, draws at an unscaled x of 2
                // instead of j.
                if(ac[0] != '\uF052' && ac[0] != '\uF053' && ac[0] != '\uF0A3')
                    ac[0] += 61185;
                if(s.hashCode() == 1862291946)
                {
                    j = 2;
                    fontconfig.drawCharsWithFlags(ac, 0, 1, j, k, 16);
                } else
                {
                    fontconfig.drawCharsWithFlags(ac, 0, 1, j, k, 16);
                }
            } else
            {
                // A char in this range that the current font measures as zero width moves right by
                // 6 scaled.
                if(ac[0] > '\uF000' && ac[0] < '\uF0FF' && fontconfig.getFontMetrics().charWidth(ac[0]) < 1)
                    j += UIConstants.DPIAdjust(6);
                // A supplementary code point is drawn as both chars directly on the Graphics2D,
                // with text antialiasing switched on for that call and off afterwards.
                if(flag)
                {
                    Graphics2D graphics2d = (Graphics2D)graphics;
                    graphics2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
                    graphics2d.drawChars(ac, 0, 2, j, k);
                    graphics2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
                    graphics2d.dispose();
                } else
                {
                    fontconfig.drawChars(ac, 0, 1, j, k);
                }
            }
        }
        // The wrapper is released after every paint; the next paint wraps the graphics again.
        fontconfig.dispose();
    }

    /**
     * Changes the family that selects the default-symbol branch in paintComponent and repaints at
     * once.
     */
    public void setFontFamily(String s)
    {
        fontFamily = s;
        repaint();
    }

    /**
     * The name is only stored; it is applied at the next renderer call, with no repaint here.
     */
    public void setFontName(String s)
    {
        fontName = s;
    }

    /**
     * A single renderer serves every cell, so this is overwritten per cell just before that cell
     * paints.
     */
    private Object value;
    /**
     * Vector built by the last glyph-index draw; null until one happens.
     */
    GlyphVector glyphVector;
    private String fontFamily;
    private String fontName;
}
