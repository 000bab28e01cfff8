/*
 * Draws a miniature page preview: gray filler lines of sample text above and below, and between
 * them a sample paragraph laid out with the margins, indents, spacing, line spacing and alignment
 * held in the fields. The setters turn dialog values into preview pixels, mostly by dividing by
 * scale, which updateLayout derives from the width of the first filler line. paint reads those
 * fields and re-wraps the paragraph with wrapText on every repaint. The head flag mirrors the
 * layout: it swaps which margin the start and end setters write and drops the indent offsets in
 * paint.
 */
package app.style.dialog;

import emo.commonkit.font.CompositeFont;
import emo.commonkit.font.FontCache;
import emo.commonkit.font.FontConfig;
import emo.ebeans.ESpinner;
import emo.ebeans.UI2019;
import emo.ebeans.UIConstants;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.util.Vector;

import app.ui.typeset.JustifiedRulerPanel;
import app.ui.combo.UnitSpinnerPanel;

/**
 *预览组件,
 */
public class ParagraphPreview extends JustifiedRulerPanel {
    public static final int CENTER_MODE = 1;
    private String fontName = "";
    private int fontSize = UIConstants.DPIAdjust(8);
    private Color textColor = Color.black;
    private int alignment;
    private CompositeFont paragraphFont;
    private int width;
    private int leftIndent;
    private int rightIndent;
    private int height;
    private int leftMargin;
    private int rightMargin;
    private int indentMode;
    private int spaceBefore;
    private int spaceAfter;
    private int lineSpacingMode;
    private int lineSpacing;
    /**
     * Reference size that the ratio-based spacing setters multiply. Set it before calling them,
     * since they read it at call time.
     */
    private int baseSize;
    private float zoom;
    /**
     * Static, like paper and lineStep below, so every instance shares them. Each constructor
     * overwrites paper and lineStep for its style, and paint resets lineHeight to its own
     * fontSize.
     */
    private static int lineHeight = UIConstants.DPIAdjust(12);
    private static int paper;
    private static int lineStep;
    private int unitMode = 1;
    public static final int DEFAULT_SIZE = 10;
    /**
     * Filler lines drawn in gray above the paragraph. extraLines holds those drawn below it.
     */
    private Vector wrappedLines;
    private Vector extraLines;
    /**
     * Starts as the wrapping width in updateLayout and is then replaced by the pixel width of the
     * first filler line, which paint uses as the text column width.
     */
    private int availableWidth;
    private int refWidth = UIConstants.DPIAdjust(416);
    /**
     * Dialog units per preview pixel: refWidth divided by availableWidth. Setters divide incoming
     * values by it.
     */
    private float scale;
    public static int lineCount;
    private boolean head;
    /**
     * Fallback used when applyIndentSpinner receives -1 and for default spinner readings.
     */
    private float defaultValue = (float) 10.5f;

    public ParagraphPreview(int style, int width, int height, int unitMode) {
        this.width = width;
        this.height = height;
        fontName = UIConstants.FONT_SCHEME[0];
        // Style 1 uses a 6-pixel font, a 15-pixel page edge and a 9-pixel line step. Any other
        // style keeps the 8-pixel font with a 20-pixel edge and an 8-pixel step.
        if (style == 1) {
            fontSize = UIConstants.DPIAdjust(6);
            paper = UIConstants.DPIAdjust(15);
            lineStep = UIConstants.DPIAdjust(9);
        } else {
            paper = UIConstants.DPIAdjust(20);
            lineStep = UIConstants.DPIAdjust(8);
        }

        paragraphFont = FontCache.createCompositeFont(UIConstants.FONT_SCHEME[1], fontName, fontName,
                UIConstants.FONT_SCHEME[1], Font.PLAIN, fontSize);
        // The inherited metrics must exist before updateLayout, which wraps the filler text with
        // them.
        metrics = FontCache.getCompositeMetrics(paragraphFont);
        updateLayout();
        setOpaque(false);
        this.unitMode = unitMode;
    }

    // 绘制组件
    @Override
    public void paint(Graphics g) {
        UI2019 ui = UI2019.get(g, true);
        // 组件背景
        ui.rect(0, 0, width, height, UIConstants.DPIAdjust(8), 0, UIConstants.WINDOW_BACKCOLOR, 0);
        ui.rect(0, 0, width - 1, height - 1, UIConstants.DPIAdjust(8), 0, UIConstants.C2019_GENERAL_BORDER, UIConstants.DPIAdjust(1));
        // 替代文本
        g.setColor(Color.lightGray);
        int y = 0;
        int x;
        Rectangle clipRect = g.getClipBounds();
        // Clip to the inside of the border so long lines are cut at the frame. The caller's clip
        // is restored at the end.
        g.setClip(0, 0, width - 1, height - 1);
        // Rebuilds the filler lines when they are missing or empty, for example after clear().
        if (wrappedLines == null || wrappedLines.size() == 0) {
            updateLayout();
        }
        FontConfig fc = FontConfig.fromGraphics((Graphics2D) g);
        fc.setFont(paragraphFont);
        y = wrappedLines.size();
        for(int i = 0; i < y; ++i) {
            // Gray filler baselines fall at 2, 3, ... n + 1 line steps, so the first sits two
            // steps down.
            x = paper;
            fc.drawString((String)wrappedLines.elementAt(i), x, (i + 2) * lineStep);
        }

        // 真实段落文本
        g.setColor(UIConstants.WINDOW_FONTCOLOR);
        lineHeight = fontSize;
        x = paper + leftMargin;
        // Paragraph baseline: one line step past the last filler baseline, then spaceBefore and
        // one font height. With 3 filler lines, lineStep 8, spaceBefore 0 and fontSize 8 it lands
        // at 40.
        y = (y + 1) * lineStep + spaceBefore + fontSize;
        // Modes 3 and 4 also push the first line down by lineSpacing. Other modes add it only
        // between lines.
        if(lineSpacingMode == 3 || lineSpacingMode == 4) {
            y += this.lineSpacing;
        }

        // The first line loses leftIndent and later lines lose rightIndent, so in indent mode 2
        // the following lines are narrower than the first.
        int firstWidth = availableWidth - rightMargin - leftMargin - leftIndent;
        int restWidth = availableWidth - rightMargin - leftMargin - rightIndent;
        // Re-wrapped on each paint: 20 rounds of sample text, capped at 10 stored lines plus the
        // remainder, at the two widths.
        Vector lines = wrapText(20, firstWidth, restWidth, metrics, 10);
        int lineTotal = lines.size();
        g.setColor(textColor);
        String elem;
        int elemWidth;
        int workX;
        int xOffset;
        String text;
        int textWidth;
        int availableAtText;
        int availableAtElem;
        int spacedSpace;
        String lastElem;
        int lastWidth;
        int offset;
        // Alignment below 1 is left aligned. Each later line i is moved down by i times
        // (lineHeight + lineSpacing).
        if(alignment < 1) {
            fc.drawString((String)lines.elementAt(0), x + (head ? 0 : leftIndent), y);

            for(spacedSpace = 1; spacedSpace < lineTotal; ++spacedSpace) {
                workX = spacedSpace * (lineHeight + this.lineSpacing);
                fc.drawString((String)lines.elementAt(spacedSpace), x + (head ? 0 : rightIndent), y + workX);
            }
        } else if(alignment == 1) {
            elem = (String)lines.elementAt(0);
            elemWidth = metrics.stringWidth(elem);
            xOffset = x + (head ? 0 : leftIndent);
            // Centers within the line's own width: firstWidth 200 and a 150-pixel line give a
            // 25-pixel shift.
            xOffset += (firstWidth - elemWidth) / 2;
            fc.drawString(elem, xOffset, y);

            for(workX = 1; workX < lineTotal; ++workX) {
                text = (String)lines.elementAt(workX);
                textWidth = metrics.stringWidth(text);
                xOffset = x + (head ? 0 : rightIndent);
                xOffset += (restWidth - textWidth) / 2;
                offset = workX * (lineHeight + this.lineSpacing);
                fc.drawString(text, xOffset, y + offset);
            }
        } else if(alignment == 2) {
            elem = (String)lines.elementAt(0);
            elemWidth = metrics.stringWidth(elem);
            // Right alignment measures from the page edge: paper plus availableWidth minus the
            // line width and rightMargin. Later lines subtract rightIndent instead.
            workX = paper + (availableWidth - elemWidth - rightMargin);
            fc.drawString(elem, workX, y);

            for(spacedSpace = 1; spacedSpace < lineTotal; ++spacedSpace) {
                text = (String)lines.elementAt(spacedSpace);
                textWidth = metrics.stringWidth(text);
                xOffset = paper + (availableWidth - textWidth - rightIndent);
                offset = spacedSpace * (lineHeight + this.lineSpacing);
                fc.drawString(text, xOffset, y + offset);
            }
        } else if(alignment == 3) {
            elem = (String)lines.elementAt(0);
            elemWidth = metrics.stringWidth(elem);
            // Justified: a line is spread only when its slack is under four line steps, which is
            // 32 pixels with lineStep 8. A shorter line, typically the last, is drawn unspread.
            if(firstWidth - elemWidth < lineStep * 4) {
                workX = x + (head ? 0 : leftIndent);
                drawJustified(fc, elem, workX, y, firstWidth - elemWidth);
            } else {
                workX = x + (head ? 0 : leftIndent);
                fc.drawString(elem, workX, y);
            }

            for(workX = 1; workX < lineTotal; ++workX) {
                text = (String)lines.elementAt(workX);
                textWidth = metrics.stringWidth(text);
                if(restWidth - textWidth < lineStep * 4) {
                    xOffset = x + (head ? 0 : rightIndent);
                    offset = workX * (lineHeight + this.lineSpacing);
                    drawJustified(fc, text, xOffset, y + offset, restWidth - textWidth);
                } else if(head) {
                    xOffset = paper + (availableWidth - textWidth - rightIndent);
                    offset = workX * (lineHeight + this.lineSpacing);
                    fc.drawString(text, xOffset, y + offset);
                } else {
                    availableAtText = workX * (lineHeight + this.lineSpacing);
                    fc.drawString(text, x + rightIndent, y + availableAtText);
                }
            }
        } else if(alignment == 4) {
            elem = (String)lines.elementAt(0);
            elemWidth = metrics.stringWidth(elem);
            // Distributed: every line, however short, is spread over its own slack.
            availableAtElem = firstWidth - elemWidth;
            workX = x + (head ? 0 : leftIndent);
            drawSpaced(fc, elem, workX, y, availableAtElem);

            for(workX = 1; workX < lineTotal; ++workX) {
                text = (String)lines.elementAt(workX);
                textWidth = metrics.stringWidth(text);
                xOffset = restWidth - textWidth;
                offset = x + (head ? 0 : rightIndent);
                spacedSpace = workX * (lineHeight + this.lineSpacing);
                drawSpaced(fc, text, offset, y + spacedSpace, xOffset);
            }
        }

        // 替代文本
        g.setColor(Color.lightGray);
        // The lower filler starts after spaceAfter and the full height of the paragraph's lines.
        int extraY = y + spaceAfter + (lineHeight + lineSpacing) * lineTotal;
        Vector extra = this.extraLines;
        availableAtText = extra.size();

        for(availableAtElem = 0; availableAtElem < availableAtText; ++availableAtElem) {
            lastElem = (String)extra.elementAt(availableAtElem);
            lastWidth = paper;
            offset = extraY + (availableAtElem) * lineStep;
            fc.drawString(lastElem, lastWidth, offset);
        }

        g.setClip(clipRect);
    }

    private void updateLayout() {
        // Wrapping width is the component width minus both page edges and a further 10 scaled
        // pixels. For example, 300 - 2*20 - 10 = 250 at unscaled DPI.
        availableWidth = width - 2 * paper - UIConstants.DPIAdjust(10);
        // 30 rounds of sample text for the upper filler and 22 for the lower, each capped at 10
        // stored lines plus the remainder.
        wrappedLines = wrapText(30, availableWidth, availableWidth, metrics, 10);
        extraLines = wrapText(22, availableWidth, availableWidth, metrics, 10);
        // wrapText always returns at least one line, so get(0) is present. Its measured width
        // becomes the column width used by paint.
        availableWidth = metrics.stringWidth((String)wrappedLines.get(0));
        // Example: refWidth 416 over a 208-pixel column gives scale 2, so a value of 20 from the
        // dialog becomes 10 preview pixels.
        scale = (float) refWidth / availableWidth;
    }

    // 根据字体和宽度自动换行
    public static Vector wrapText(int limit, int widthLeft, int widthRight, FontMetrics metrics, int maxLines) {
        // Builds sample text by appending two fixed words in turn, the first preceded by a space,
        // for limit - 1 rounds, and closes a line each time the growing text gets too wide.
        // widthLeft applies while no line is stored and widthRight afterwards. The final remainder
        // is always appended, so the result is never empty and may hold maxLines + 1 entries.
        Vector elems = new Vector(2);
        String source = "集成";
        String temp;
        for(int i = 0; i < limit - 1; ++i) {
            temp = source;
            float elemWidth = (float)metrics.stringWidth(source);
            float maxWidth = elems.size() > 0 ? (float)widthRight : (float)widthLeft;
            int len;
            // Text that is already too wide is cut after the last prefix that fits, keeping at
            // least one character. If 4 characters fit, a 6-character string yields a 4-character
            // line and a 2-character remainder. Only one cut is made per check.
            if(elemWidth > maxWidth) {
                len = source.length();

                for(int j = 1; j < len; ++j) {
                    float curWidth = (float)metrics.stringWidth(source.substring(0, j));
                    float curMaxWidth = elems.size() > 0 ? (float)widthRight : (float)widthLeft;
                    if(curWidth > curMaxWidth) {
                        elems.addElement(source.substring(0, Math.max(j - 1, 1)));
                        source = source.substring(Math.max(j - 1, 1));
                        temp = source;
                        break;
                    }
                }
            }

            // Stop once maxLines lines are stored.
            if(elems.size() > maxLines - 1) {
                break;
            }

            source = source.concat("创新");
            elemWidth = (float)metrics.stringWidth(source);
            maxWidth = elems.size() > 0 ? (float)widthRight : (float)widthLeft;
            // If adding the word overflows, the text before it (temp) becomes a line and the next
            // line starts with just that word.
            if(elemWidth > maxWidth) {
                elems.addElement(temp);
                source = "创新";
            }

            if(elems.size() > maxLines - 1) {
                break;
            }

            temp = source;
            elemWidth = (float)metrics.stringWidth(source);
            maxWidth = elems.size() > 0 ? (float)widthRight : (float)widthLeft;
            if(elemWidth > maxWidth) {
                len = source.length();

                for(int j = 1; j < len; ++j) {
                    float curWidth = (float)metrics.stringWidth(source.substring(0, j));
                    float curMaxWidth = elems.size() > 0 ? (float)widthRight : (float)widthLeft;
                    if(curWidth > curMaxWidth) {
                        elems.addElement(source.substring(0, Math.max(j - 1, 1)));
                        source = source.substring(Math.max(j - 1, 1));
                        temp = source;
                        break;
                    }
                }
            }

            if(elems.size() > maxLines - 1) {
                break;
            }

            source = source.concat(" ").concat("集成");
            elemWidth = (float)metrics.stringWidth(source);
            if(elems.size() < maxLines && elemWidth > (elems.size() > 0 ? (float)widthRight : (float)widthLeft)) {
                elems.addElement(temp);
                source = "集成";
            }
        }

        // Finish with one more word. If it overflows and there is room, the current text becomes a
        // line and that word starts the last one.
        String s = source.concat("创新");
        float tempWidth = (float)metrics.stringWidth(s);
        boolean validTemp = tempWidth > (elems.size() > 0 ? (float)widthRight : (float)widthLeft);
        if(elems.size() < maxLines && validTemp) {
            elems.addElement(source);
            s = "创新";
        }

        elems.addElement(s);
        return elems;
    }

    // 设置水平对齐方式
    public void setAlignment(int alignment) {
        this.alignment = alignment;
    }

    public void applyIndentSpinner(ESpinner spinner, float value, Double defaultValue) {
        // -1 means "use the default": value falls back to 10.5, and a -1 defaultValue is read from
        // the spinner at that value. defaultValue must not be null, since it is unboxed.
        if(value == -1.0f) {
            value = this.defaultValue;
        }

        if(defaultValue.doubleValue() == -1.0d) {
            defaultValue = this.readSpinnerValue(spinner, value);
        }

        // Mirrored layout puts this value on the right margin, otherwise on the left. Dividing by
        // scale turns dialog units into preview pixels.
        if(head) {
            rightMargin = (int)((double)defaultValue / (double)scale);
        } else {
            leftMargin = (int)((double)defaultValue / (double)scale);
        }

    }

    double readDefaultSpinnerValue(ESpinner spinner) {
        return readSpinnerValue(spinner, defaultValue);
    }

    /**
     * Temporarily sets the spinner panel to value, reads it back converted to the named unit, and
     * restores the old scale so the visible spinner is unchanged. Adding 0.5 rounds once callers
     * truncate to int. The spinner's parent must be a UnitSpinnerPanel.
     */
    double readSpinnerValue(ESpinner spinner, float value) {
        UnitSpinnerPanel panel = (UnitSpinnerPanel)spinner.getParent();
        float currentScale = panel.getScale();
        panel.setScale(value);
        double val = (double)panel.convertUnitValue("磅") + 0.5d;
        panel.setScale(currentScale);
        return val;
    }

    /**
     * Counterpart of applyIndentSpinner for the other side: -1 takes the default reading, and head
     * swaps which margin is written.
     */
    public void applyRightIndent(ESpinner spinner, double indent) {
        if(indent == -1.0d) {
            indent = this.readDefaultSpinnerValue(spinner);
        }

        if(head) {
            leftMargin = (int)((double)indent / (double)scale);
        } else {
            rightMargin = (int)((double)indent / (double)scale);
        }

    }

    /**
     * In unit mode 2 the result is divided by 6: baseSize 12 and ratio 1 give 2 pixels, versus 12
     * in other modes.
     */
    public void setSpaceBeforeRatio(float ratio) {
        if(unitMode == 2) {
            spaceBefore = (int) (baseSize * ratio / 2 / 3);
        } else {
            spaceBefore = (int) ((float) baseSize * ratio);
        }
    }

    public void setSpaceAfterRatio(float ratio) {
        if(unitMode == 2) {
            spaceAfter = (int) ((float) baseSize * ratio / 2 / 3);
        } else {
            spaceAfter = (int) ((float) baseSize * ratio);
        }
    }

    /**
     * Switching between modes 1 and 2 moves the current indent to the other field so its amount is
     * kept. Any other change just records the mode.
     */
    public void setIndentMode(int mode) {
        if(indentMode == 1 &&  mode == 2) {
            rightIndent = leftIndent;
            leftIndent = 0;
        } else if(indentMode == 2 && mode == 1) {
            leftIndent = rightIndent;
            rightIndent = 0;
        }

        indentMode = mode;
    }

    /**
     * Same mapping as setIndent but from a double, and with a spinner a -1 is first replaced by
     * the default reading. Mode 1 indents the first line, mode 2 the following lines, and other
     * modes clear both.
     */
    public void applyIndent(ESpinner spinner, double indent) {
        if(spinner != null && indent == -1.0d) {
            indent = this.readDefaultSpinnerValue(spinner);
        }

        if(indentMode == 1) {
            leftIndent = (int)((double)indent / (double)scale);
            rightIndent = 0;
        } else if(indentMode == 2) {
            leftIndent = 0;
            rightIndent = (int)((double)indent / (double)scale);
        } else {
            leftIndent = 0;
            rightIndent = 0;
        }

    }

    /**
     * Only -1 with a spinner reads the default. Any other explicit size is replaced by 5, and -1
     * without a spinner stays -1.
     */
    public void setSpaceBeforeFromSpinner(double size, ESpinner spinner) {
        if(spinner != null && size == -1.0d) {
            size = this.readDefaultSpinnerValue(spinner);
        } else if(size != -1.0d){
            size = 5.0d;
        }

        spaceBefore = (int) size;
    }

    public void setSpaceAfterFromSpinner(double size, ESpinner spinner) {
        if(spinner != null && size == -1.0d) {
            size = this.readDefaultSpinnerValue(spinner);
        } else if(size != -1.0d){
            size = 5.0d;
        }

        spaceAfter = (int) size;
    }

    public void setLineSpacingMode(int mode) {
        lineSpacingMode = mode;
    }

    /**
     * Modes 3 and 4 halve the value whatever the unit; otherwise unit mode 2 divides by 6. For
     * example, 12 becomes 6, or 2 in unit mode 2.
     */
    public void setLineSpacing(int spacing) {
        if(lineSpacingMode == 3 || lineSpacingMode == 4) {
            this.lineSpacing = spacing / 2;
            return;
        } else if(unitMode == 2) {
            this.lineSpacing = spacing / 2 / 3;
        } else {
            this.lineSpacing = spacing / 2;
        }
    }

    /**
     * Only the part above single spacing adds space: baseSize 12 with ratio 1.5 gives 6 pixels, or
     * 1 in unit mode 2.
     */
    public void setLineSpacingFactor(float ratio) {
        zoom = ratio;
        if(unitMode == 2) {
            lineSpacing = (int) ((float) baseSize * (zoom - 1) / 2 / 3);
        } else {
            lineSpacing = (int) ((float) baseSize * (zoom - 1));
        }
    }

    public void setBaseSize(int size) {
        baseSize = size;
    }

    /**
     * Turning mirroring on swaps the two margins; turning it off leaves them as they are.
     */
    public void setMirrored(boolean mirrored) {
        head = mirrored;
        if(mirrored) {
            int swap = rightMargin;
            rightMargin = leftMargin;
            leftMargin = swap;
        }

    }

    // 设置段前缩进
    public void setStartIndent(int indent) {
        if(head) {
            rightMargin = (int)((float)indent / this.scale);
        } else {
            leftMargin = (int)((float)indent / this.scale);
        }

    }

    // 设置段后缩进
    public void setEndIndent(int indent) {
        if(head) {
            leftMargin = (int)((float)indent / this.scale);
        } else {
            rightMargin = (int)((float)indent / this.scale);
        }

    }

    // 设置首行缩进
    public void setIndent(int indent) {
        if(indentMode == 1) {
            leftIndent = (int)((float)indent / this.scale);
            rightIndent = 0;
        } else if(indentMode == 2) {
            leftIndent = 0;
            rightIndent = (int)((float)indent / this.scale);
        } else {
            leftIndent = 0;
            rightIndent = 0;
        }

    }

    // 设置段前间距
    public void setSpaceBefore(int spaceBefore) {
        this.spaceBefore = spaceBefore;
    }

    // 设置段后间距
    public void setSpaceAfter(int spaceAfter) {
        this.spaceAfter = spaceAfter;
    }

    /**
     * Drops the colour, font and line references. paint rebuilds the filler lines through
     * updateLayout when it finds them null.
     */
    @Override
    public void clear() {
        super.clear();
        textColor = null;
        paragraphFont = null;
        extraLines = null;
        wrappedLines = null;
    }
}
