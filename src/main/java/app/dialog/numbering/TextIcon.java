/*
 * Paints a small numbering preview as a Swing icon: a fixed-size frame holding either one centered
 * label (mode 0) or three indented rows, each made of a number text or picture, an optional suffix
 * text and two thin horizontal bars. The constructors choose the mode and, for mode 3, which
 * paragraph feeds each row, and initLayout sets the base font. setPictures then fills the per-row
 * texts, colors, fonts, fill styles and pads from the paragraphs. paintIcon reads that state
 * through paintContent and paintRows. In modes 1 and 2 setPictures reads offsets[0], so setOffsets
 * has to be called before it.
 */
package app.dialog.numbering;

import game.commonkit.DlgUtility;
import emo.commonkit.font.CompositeFont;
import emo.commonkit.font.CompositeFontMetrics;
import emo.commonkit.font.FontCache;
import emo.commonkit.font.FontConfig;
import emo.ebeans.UIConstants;
import emo.system.AppContext2;

import app.doc.util.CellUtil;
import app.attrs.CellFormat;
import app.chart.style2.CharacterStyle;
import app.shape.draw.ShapeUtil;
import app.text.run.FillStyle;
import doc.paragraph.Paragraph;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;

import javax.swing.Icon;

/**
 * Extends TextPanel for its drawText and measureText helpers, and implements Icon so a Swing
 * component can paint it at any position.
 */
public class TextIcon extends TextPanel implements Icon {

    private int width;
    private int height;
    /**
     * Horizontal inset applied on both sides of the clip in modes 1 to 3, so row drawing stays
     * within width - 2 * gap.
     */
    private int gap = UIConstants.DPIAdjust(3);
    /**
     * 0 draws texts[0] once, centered; 1 and 2 draw three rows styled from pictures[0]; 3 draws
     * three rows from the paragraphs picked by order. paintIcon paints content only for 0 to 3.
     */
    private int mode;
    private int[] order;
    private int[] flags;
    private boolean reversed;
    private float fontSize;
    /**
     * Captured on the first paint in modes 1 to 3 and restored after every such paint; it is never
     * re-captured.
     */
    Rectangle clipBounds;
    private Color accentColor;
    private Font font;
    private CompositeFontMetrics fontMetrics;
    /**
     * Fill style paired with the base font, used for the mode 0 label and for suffix texts.
     */
    private FillStyle textContext;
    private Paragraph[] pictures;
    /**
     * Row texts; setTexts and splitText can replace this with an array of another length.
     */
    private char[][] texts = new char[3][];
    /**
     * leftPads, rightPads and minWidths are per-row pixel values derived in setPictures from
     * paragraph measures.
     */
    private int[] leftPads;
    private int[] rightPads;
    private int[] minWidths;
    private int[] offsets;
    /**
     * Allocated only when compact is false; it holds suffix text per row.
     */
    private char[][] subTexts;
    private CellFormat context;
    private FillStyle[] renderContexts;
    private Color[] colors;
    private CompositeFontMetrics[] fonts;
    private int style;
    /**
     * True unless style is 1, 3 or 4; compact rows skip suffix texts and may take a scheme color.
     */
    private boolean compact;
    /**
     * Cast to byte when painting: 0 lays rows out left to right, any other value mirrors them from
     * the right edge.
     */
    private int alignment;

    public TextIcon(String text, int mode, int width, int height, CellFormat context, int style) {
        // Mode 1 repeats the text on all three rows, other modes fill only row 0. Rows 1 and 2
        // share one array, which is harmless because drawText and measureText work on clones.
        this.texts[0] = text.toCharArray();
        this.mode = mode;
        if (mode == 1) {
            this.texts[1] = this.texts[2] = text.toCharArray();
        }
        this.width = width;
        this.height = height;
        this.context = context;
        this.style = style;
        this.initLayout();
    }

    public TextIcon(int mode, int align, int width, int height, CellFormat context, int style) {
        this.mode = mode;
        this.width = width;
        this.height = height;
        this.context = context;
        this.style = style;
        // Clamps align to 0..8, e.g. -2 becomes 0 and 11 becomes 8.
        align = align < 0 ? 0 : (align > 8 ? 8 : align);
        // order and flags are built only in mode 3, and setPictures needs both in that mode.
        if (mode == 3) {
            // level shown on each of the three preview rows
            this.flags = new int[3];
            // Rows show paragraphs 0, 1, 2 and no level is forced.
            if (align == 0) {
                this.order = new int[]{0, 1, 2};
                this.order[0] = 0;
                this.order[1] = 1;
                this.order[2] = 2;
            } else if (align == 1) {
                this.order = new int[]{1, 2, 0};
                this.order[0] = 1;
                this.order[1] = 2;
                flags[2] = 1;
            } else {
                this.order = new int[]{align, 0, 1};
                this.order[0] = align;
                this.order[2] = 1;
                this.flags[2] = 1;
                this.flags[1] = 1;
            }
        }

        this.initLayout();
    }

    @Override
    public String getName() {
        // Returns a fixed name whatever the content.
        return ".N00";
    }

    private void initLayout() {
        // compact must be set here before setPictures, because allocateRows and prepareRow branch
        // on it.
        this.compact = this.style != 1 && this.style != 4 && this.style != 3;
        // 12 pt for mode 0 and 8 pt otherwise, converted to pixels; deriveFont style 1 is bold
        // (mode 0 or below), 0 is plain.
        this.fontSize = (this.mode == 0 ? 12.0F : 8.0F) * DlgUtility.POINT_TO_PIXEL;
        if (this.mode > 0) {
            this.font = UIConstants.FONT.deriveFont(0, this.fontSize);
        } else {
            this.font = UIConstants.FONT.deriveFont(1, this.fontSize);
        }

        this.fontMetrics = FontCache.getCompositeMetrics(this.font);
        this.textContext = new FillStyle();
    }

    private void paintContent(Graphics g, int x, int y, byte align) {
        // Keeps the caller's font so it can be restored once drawing through the FontConfig
        // wrapper ends.
        Font font = g.getFont();
        FontConfig fc = FontConfig.wrap((Graphics2D) g);
        if (this.mode == 0) {
            g.setColor(UIConstants.WINDOW_FONTCOLOR);
            Font font1 = this.fontMetrics.getFont();
            fc.applyFont(font1, this.textContext);
            // The measured width centers the label horizontally.
            int textWidth = (int) measureText(this.texts[0], this.fontMetrics, font1, this.textContext, 0);
            int textX;
            // Left-to-right uses the left edge of the centered span plus a small shift; e.g. width
            // 100, text 30 gives 35 + DPIAdjust(2). Otherwise the anchor is the right end, (100 +
            // 30) / 2 = 65.
            if (align == 0) {
                textX = UIConstants.DPIAdjust(2) + (this.width - textWidth) / 2;
            } else {
                textX = (this.width + textWidth) / 2;
            }

            // Vertical centering: height 40 and roman height 16 give y 12.
            int textY = (int) ((float) (this.height - this.fontMetrics.romanHeight(this.textContext)) / 2.0F);
            this.drawText(fc, this.texts[0], textX, textY, align);
            g.setFont(font);
            fc.dispose();
            return;
        } else if (this.mode == 1 || this.mode == 2 || this.mode == 3) {
            // Only the first clip seen is kept, and it is restored after each paint.
            if (this.clipBounds == null) {
                this.clipBounds = g.getClipBounds();
            }

            // Narrows the clip by gap on both sides so rows and bars cannot spill over the frame.
            fc.setClip(x + this.gap, y, this.width - 2 * this.gap, this.height);
            // Recomputed on each paint from the current window font color.
            this.accentColor = CellUtil.fadeColor(UIConstants.WINDOW_FONTCOLOR);
            this.paintRows(fc, x, y, align);
            g.setFont(font);
            fc.setClip(this.clipBounds);
        }

        fc.dispose();
    }

    private void paintRows(FontConfig g, int x, int y, byte align) {
        // Nothing is drawn until row 0 has text.
        if (this.texts != null && this.texts[0] != null) {
            Font oldFont = g.getFont();
            // Example with height 50: deltaY 2, first row at y + 10, rows stepY = 10 +
            // DPIAdjust(4) apart.
            float deltaY = (float) this.height / 25.0F;
            int startY = y + this.height / 5;
            int stepY = this.height / 5 + UIConstants.DPIAdjust(4);
            boolean ltr = align == 0;
            int startX;
            int endX;
            // Left to right starts at width/7 from x and bars end DPIAdjust(6) short of the width;
            // e.g. width 70 and x 0 start at 10, mirrored start at 60 with bars ending at
            // DPIAdjust(6).
            if (ltr) {
                startX = x + this.width / 7;
                endX = this.width - UIConstants.DPIAdjust(6);
            } else {
                startX = this.width - x - this.width / 7;
                endX = UIConstants.DPIAdjust(6);
            }

            int baseX;
            int[] widthList;
            int baseY;
            int i;
            int stepX;
            int lineY;
            // All three rows use row 0's font, color, fill style and pads; fonts, renderContexts
            // and colors are filled only by setPictures, so it must run before painting.
            if (this.mode == 1 || this.mode == 2) {
                boolean usePicture = false;
                // A picture replaces the text only when the first paragraph reports itself
                // wrapped.
                if (this.pictures != null && this.pictures[0] != null) {
                    usePicture = this.pictures[0].isWrapped();
                }

                Font pictureFont = this.fonts[0].getFont();
                g.applyFont(pictureFont, this.renderContexts[0]);
                g.setColor(this.colors[0]);
                int imgHeight = UIConstants.DPIAdjust(10);
                widthList = new int[3];
                int iconWidth = 0;
                baseX = startX + (ltr ? this.leftPads[0] : -this.leftPads[0]);
                // Raising by half the roman ascent centers the text on startY.
                baseY = (int) ((float) startY - this.fonts[0].romanAscent(this.renderContexts[0]) / 2.0F);
                BufferedImage img;
                if (!usePicture) {
                    // Each row draws its own text and records its width, which sets where that
                    // row's bar begins.
                    for (i = 0; i < 3; ++i) {
                        widthList[i] = (int) measureText(this.texts[i], this.fonts[0], pictureFont, this.renderContexts[0], 0);
                        this.drawText(g, this.texts[i], baseX, baseY + 6 - UIConstants.DPIAdjust(6) + stepY * i, align);
                    }
                } else {
                    // The picture is loaded DPIAdjust(10) tall and centered on each row; when
                    // mirrored its left edge moves left by its width so it ends at baseX.
                    img = AlignParams.loadPicture(this.pictures[0].getPicturePath(), imgHeight, this.pictures[0].isAutoPicture());
                    if (img != null) {
                        iconWidth = img.getWidth();
                        stepX = startY - img.getHeight() / 2;

                        for (int j = 0; j < 3; ++j) {
                            g.drawImage(img, ltr ? baseX : baseX - iconWidth, stepX + stepY * j, null);
                        }
                    } else {
                        // Without a loadable picture, texts[0] is repeated on all rows.
                        iconWidth = (int) measureText(this.texts[0], this.fonts[0], pictureFont, this.renderContexts[0], 0);

                        for (i = 0; i < 3; ++i) {
                            this.drawText(g, this.texts[0], baseX, baseY + stepY * i, align);
                        }
                    }

                    // Picture or fallback rows share one width for bar placement.
                    widthList[2] = iconWidth;
                    widthList[1] = iconWidth;
                    widthList[0] = iconWidth;
                }

                // iconWidth is reused as the suffix width plus a DPIAdjust(3) gap, and stays 0
                // with no suffix.
                iconWidth = 0;
                if (this.subTexts != null && this.subTexts[0] != null && this.subTexts[0].length > 0) {
                    iconWidth = (int) measureText(this.subTexts[0], this.fontMetrics, pictureFont, this.textContext, 0) + UIConstants.DPIAdjust(3);
                }

                for (i = 0; i < 3; ++i) {
                    // The bar starts past the wider of the element (+2) and minWidths[0]; widths
                    // 12 and 25 with minimum 20 give offsets 20 and 27.
                    stepX = Math.max(widthList[i] + 2, this.minWidths[0]);
                    int lineX = baseX + (ltr ? stepX : -stepX);
                    lineY = startY + stepY * i;
                    // The suffix is drawn in the darker color with the base font, then the bar
                    // start moves past it.
                    if (iconWidth > 0) {
                        g.setColor(UIConstants.OBJECT_DARKER_BACKCOLOR);
                        g.applyFont(this.fontMetrics.getFont(), this.textContext);
                        this.drawText(g, this.subTexts[0], lineX, baseY + stepY * i, align);
                        lineX += ltr ? iconWidth : -iconWidth;
                        g.setFont(oldFont);
                    }

                    // Two bars per row: one from the element to endX, and one from startX offset
                    // by rightPads, placed DPIAdjust(2) + 2 * deltaY lower (4 + DPIAdjust(2) for
                    // height 50).
                    g.setColor(this.accentColor);
                    if (ltr) {
                        g.fillRect(lineX, lineY, endX - lineX, 2);
                        g.fillRect(startX + this.rightPads[0], lineY + UIConstants.DPIAdjust(2) + (int) (deltaY * 2.0F), endX - startX - this.rightPads[0], 2);
                    } else {
                        g.fillRect(endX, lineY, lineX - endX, UIConstants.DPIAdjust(2));
                        g.fillRect(endX, lineY + UIConstants.DPIAdjust(2) + (int) (deltaY * 2.0F), startX - this.rightPads[0] - endX, UIConstants.DPIAdjust(2));
                    }
                }
            } else if (this.mode == 3) {
                // Each row uses its own font, color, fill style and pads; order[i] picks the
                // paragraph whose wrapped flag decides between picture and text, while the text is
                // texts[i] built in setPictures.
                for (i = 0; i < 3; ++i) {
                    baseX = this.order[i];
                    Font rowFont = this.fonts[i].getFont();
                    g.applyFont(rowFont, this.renderContexts[i]);
                    g.setColor(this.colors[i]);
                    int offsetY = stepY * i;
                    baseY = (int) ((float) startY - this.fonts[i].romanAscent(this.renderContexts[i]) / 2.0F);
                    int offsetX = startX + (ltr ? this.leftPads[i] : -this.leftPads[i]);
                    int rowY = startY + offsetY;
                    int elemWidth;
                    if (this.pictures[baseX].isWrapped()) {
                        int ascent = UIConstants.DPIAdjust(10);
                        BufferedImage img = AlignParams.loadPicture(this.pictures[baseX].getPicturePath(), ascent, this.pictures[baseX].isAutoPicture());
                        if (img != null) {
                            elemWidth = img.getWidth();
                            g.drawImage(img, offsetX, startY - img.getHeight() / 2 + offsetY, null);
                        } else {
                            elemWidth = (int) measureText(this.texts[i], this.fonts[i], rowFont, this.renderContexts[i], 0);
                            this.drawText(g, this.texts[i], offsetX, baseY + offsetY, align);
                        }
                    } else {
                        elemWidth = (int) measureText(this.texts[i], this.fonts[i], rowFont, this.renderContexts[i], 0);
                        this.drawText(g, this.texts[i], offsetX, baseY + offsetY, align);
                    }

                    // Measured from startX, so leftPads is added back; e.g. element 12, pad 5 and
                    // minimum 10 give 17 + DPIAdjust(2).
                    stepX = Math.max(elemWidth + UIConstants.DPIAdjust(2) + this.leftPads[i], this.minWidths[i]);
                    int lineX = startX + (ltr ? stepX : -stepX);
                    // Each row draws its own suffix before its bar.
                    if (this.subTexts != null && this.subTexts[0] != null && this.subTexts[i].length > 0) {
                        g.setColor(UIConstants.OBJECT_DARKER_BACKCOLOR);
                        g.applyFont(this.fontMetrics.getFont(), this.textContext);
                        int subWidth = (int) measureText(this.subTexts[i], this.fontMetrics, rowFont, this.textContext, 0);
                        this.drawText(g, this.subTexts[i], lineX, baseY + offsetY, align);
                        lineX += ltr ? subWidth + UIConstants.DPIAdjust(3) : -(subWidth + UIConstants.DPIAdjust(3));
                        g.setFont(oldFont);
                    }

                    g.setColor(this.accentColor);
                    if (ltr) {
                        g.fillRect(lineX, rowY, endX - lineX, UIConstants.DPIAdjust(2));
                        g.fillRect(startX + this.rightPads[i], rowY + UIConstants.DPIAdjust(2) + (int) (deltaY * 2.0F), endX - startX - this.rightPads[i], UIConstants.DPIAdjust(2));
                    } else {
                        g.fillRect(endX, rowY, lineX - endX, UIConstants.DPIAdjust(2));
                        g.fillRect(endX, rowY + UIConstants.DPIAdjust(2) + (int) (deltaY * 2.0F), startX - this.rightPads[i] - endX, UIConstants.DPIAdjust(2));
                    }
                }
            }

        }
    }

    /**
     * When set, paintIcon shifts the drawing one pixel up and left.
     */
    public void setReversed(boolean reversed) {
        this.reversed = reversed;
    }

    public boolean isReversed() {
        return this.reversed;
    }

    public void setOffsets(int[] off) {
        // The array is created on the first call with that call's length; later calls write into
        // the same array.
        int len = off.length;
        if (this.offsets == null) {
            this.offsets = new int[len];
        }

        for (int i = 0; i < len; ++i) {
            this.offsets[i] = off[i];
        }

    }

    /**
     * Keeps the caller's array itself, without copying, and does nothing when it or its first
     * entry is null.
     */
    public void setPictures(Paragraph[] para) {
        this.pictures = para;
        if (this.pictures != null && this.pictures[0] != null) {
            // A single paragraph gets one row slot, any other count gets three; allocateRows only
            // allocates on its first effective call.
            this.allocateRows(para.length == 1 ? 1 : 3);
            if (this.accentColor == null) {
                this.accentColor = CellUtil.fadeColor(UIConstants.WINDOW_FONTCOLOR);
            }

            int i;
            if (this.mode == 3) {
                // Row i is styled and numbered from paragraph order[i].
                for (i = 0; i < 3; ++i) {
                    int col = this.order[i];
                    this.prepareRow(i, col);
                    int[] level = AlignParams.getLevelArray();
                    boolean resetLevel = this.flags[i] > 0;
                    // A forced level is written into the shared level array before building the
                    // text; for order {a, 0, 1} with flags {0, 1, 1}, row 2 sets level[1] and
                    // level[0] to 1.
                    if (resetLevel) {
                        level[col] = this.flags[i];
                        if (i == 2 && col == 1) {
                            level[col - 1] = this.flags[1];
                        }
                    }

                    this.texts[i] = AlignParams.buildNumberText(this.pictures, this.offsets, (byte) col, level);
                    // Mode 3 pads are a third of the paragraph values, floored at 0: an align
                    // position of 30 gives 10, a negative one gives 0. The minimum width applies
                    // only when getLowBits() is 0.
                    this.leftPads[i] = (int) Math.max((float) this.pictures[col].getAlignPositionValue() / 3.0F, 0.0F);
                    this.rightPads[i] = (int) Math.max((float) this.pictures[col].getIndentValue() / 3.0F, 0.0F);
                    this.minWidths[i] = this.pictures[col].getLowBits() == 0 ? (int) Math.max((float) this.pictures[col].getTabOffsetValue() / 3.0F, 0.0F) : 0;
                    // Zeroes the whole level array so a forced level does not carry into the next
                    // row.
                    if (resetLevel) {
                        for (int j = 0; j < level.length; ++j) {
                            level[j] = 0;
                        }
                    }
                }
            } else {
                // Modes other than 0 and 4 split the paragraph text into rows using offsets[0] and
                // alignment; mode 0 repeats one copied text on all three rows.
                if (this.mode != 4 && this.mode != 0) {
                    this.texts = SingleLineCell.splitText(this.pictures[0], this.offsets[0], this.texts, this.alignment);
                } else {
                    this.texts[0] = (char[]) this.pictures[0].getText().clone();
                    if (this.mode == 0) {
                        this.texts[1] = this.texts[2] = this.texts[0];
                    }
                }

                this.prepareRow(0, 0);
                float joinSize = (float) this.pictures[0].getAlignPositionValue();
                float tailSize = (float) this.pictures[0].getIndentValue();
                // Only one of the two pads is non-zero: join 20 and indent 8 give left 6 and right
                // 0. Tab 40 and join 20 give a minimum width of 10.
                this.leftPads[0] = (int) (Math.max(joinSize - tailSize, 0.0F) / 2.0F);
                this.rightPads[0] = (int) (Math.max(tailSize - joinSize, 0.0F) / 2.0F);
                this.minWidths[0] = (int) (Math.max(this.pictures[0].getTabOffsetValue() - joinSize, 0.0F) / 2.0F);
            }
        }

    }

    /**
     * index is the row slot to fill and pos is the paragraph it reads.
     */
    private void prepareRow(int index, int pos) {
        if (this.accentColor == null) {
            this.accentColor = CellUtil.fadeColor(UIConstants.WINDOW_FONTCOLOR);
        }

        CharacterStyle style0 = AlignParams.getCharacterStyle(this.context, this.pictures[pos]);
        this.colors[index] = UIConstants.WINDOW_FONTCOLOR;
        if (style0 != null) {
            int schemeIndex = -1;
            if (this.compact && FontProvider.fontSource != null) {
                schemeIndex = style0.getFontSchemeIdx();
            }

            // A scheme index 0..7 is used only in compact mode with a font source present;
            // otherwise the style's foreground wins, else the window font color stays.
            if (schemeIndex >= 0 && schemeIndex <= 7) {
                this.colors[index] = FontProvider.fontSource.getMappedColor(ShapeUtil.getSelectionIndexes(AppContext2.findContext(null)), schemeIndex);
            } else if (style0.getForeground() != null) {
                this.colors[index] = style0.getForeground();
            }
        }

        byte type = this.pictures[pos].getKind();
        this.renderContexts[index] = AlignParams.createFillStyle(style0, 1, type == 23, this.colors[index]);
        if (!this.compact) {
            String subTexts = this.pictures[pos].getExtraText4();
            // A null suffix becomes an empty array so painting can test its length.
            this.subTexts[index] = subTexts == null ? new char[0] : subTexts.toCharArray();
        }

        // The row font combines the cell format, the character style and this icon's fontSize.
        CompositeFont cfont = AlignParams.buildFont(this.context, style0, this.fontSize);
        this.fonts[index] = FontCache.getCompositeFontMetrics(cfont);
    }

    private void allocateRows(int rows) {
        // Sizes stick from the first call until clearReference nulls leftPads.
        if (this.leftPads == null) {
            this.leftPads = new int[rows];
            this.rightPads = new int[rows];
            this.minWidths = new int[rows];
            if (!this.compact) {
                this.subTexts = new char[rows][];
            }

            this.renderContexts = new FillStyle[rows];
            this.colors = new Color[rows];
            this.fonts = new CompositeFontMetrics[rows];
        }

    }

    public void setTexts(String[] text) {
        // The row count follows text.length. A null list or first entry sets the existing first
        // three rows to one shared empty array.
        if (text != null && text[0] != null) {
            this.texts = new char[text.length][];

            for (int i = 0; i < text.length; ++i) {
                this.texts[i] = text[i].toCharArray();
            }
        } else {
            this.texts[2] = this.texts[1] = this.texts[0] = new char[0];
        }

    }

    protected void setAlignment(int ht) {
        this.alignment = ht;
    }

    @Override
    public void paintIcon(Component c, Graphics g, int x, int y) {
        boolean enabled = c.isEnabled();
        // Reversed icons paint one pixel up and left.
        x = this.isReversed() ? x - 1 : x;
        y = this.isReversed() ? y - 1 : y;
        // Enabled icons get content plus a dark gray frame; disabled ones get a brighter frame
        // offset by one under a darker frame.
        if (enabled) {
            if (this.mode >= 0 && this.mode <= 3) {
                this.paintContent(g, x, y, (byte) this.alignment);
            }

            g.setColor(Color.darkGray);
        } else {
            g.setColor(UIConstants.OBJECT_BRIGHTER_BACKCOLOR);
            g.drawRect(x + 1, y + 1, this.width, this.height);
            g.setColor(UIConstants.OBJECT_DARKER_BACKCOLOR);
        }

        g.drawRect(x, y, this.width, this.height);
    }

    @Override
    public int getIconWidth() {
        return this.width;
    }

    @Override
    public int getIconHeight() {
        return this.height;
    }

    /**
     * Clears references so the icon can be released. Nulling pictures entries also empties the
     * array passed to setPictures. Size, mode, texts, order and flags are kept.
     */
    @Override
    public void clearReference() {
        this.context = null;
        this.accentColor = null;
        this.font = null;
        this.fontMetrics = null;
        this.textContext = null;
        this.subTexts = null;
        this.leftPads = null;
        this.rightPads = null;
        this.minWidths = null;
        this.offsets = null;
        int i;
        if (this.pictures != null) {
            for (i = 0; i < this.pictures.length; ++i) {
                this.pictures[i] = null;
            }

            this.pictures = null;
        }

        if (this.renderContexts != null) {
            for (i = 0; i < this.renderContexts.length; ++i) {
                this.renderContexts[i] = null;
            }

            this.renderContexts = null;
        }

        if (this.colors != null) {
            for (i = 0; i < this.colors.length; ++i) {
                this.colors[i] = null;
            }

            this.colors = null;
        }

        if (this.fonts != null) {
            for (i = 0; i < this.fonts.length; ++i) {
                this.fonts[i] = null;
            }

            this.fonts = null;
        }

    }
}
