/*
 * Lays out, measures, draws and navigates one styled span of text or one inline image. layout()
 * must run first, because it sets the font, color and fill style that every later step reads.
 * measureWidth() and findCharIndex() call loadContent(), which fills the content from a numbered
 * buffer of the container or from the model text; drawText() draws nothing until content is set.
 * Positions come from the caret start of the nearest ancestor of type 3 plus spacing. Caret
 * stepping, caret boxes and hit tests treat the whole run as one step between its start and end,
 * and direction 0 to 3 selects the axis and whether it is reversed.
 */
package app.text.run;

import emo.commonkit.font.CompositeFont;
import emo.commonkit.font.CompositeFontMetrics;
import emo.commonkit.font.FontCache;
import emo.commonkit.font.FontConfig;
import emo.commonkit.font.FontUtils;

import app.doc.model.CellRef;
import app.doc.model.DocumentModel;
import app.api.doc.model.RunElement;
import app.geom.render.Bounds;
import app.geom.render.LayoutNode;
import app.geom.render.LayoutParams;
import app.draw.pattern.PooledFrameBorder;
import app.layout.line.LineNode;
import app.attrs.CellFormat;
import app.attrs.TextLeaf;
import doc.paragraph.Paragraph;
import app.doc.util.EditorHelper;
import app.doc.util.TextEditor;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;

/**
 * TextRun is the layout leaf for a span of characters that share one style.
 * Its content is either text, read from a buffer of the container or from
 * the model, or an image scaled to the font height. It measures, draws,
 * moves the caret and hit-tests in all four run directions.
 */
public class TextRun extends BaseLayout implements app.geom.render.CellRef {
    /**
     * Offset of this run from the start of its enclosing block.
     */
    protected int spacing;

    /**
     * Number of positions this run covers.
     */
    protected int count;
    /**
     * Metrics resolved in layout(); reset() clears them to null, so layout() must run again before
     * any measuring or drawing.
     */
    protected CompositeFontMetrics font;
    /**
     * Resolved in layout(); when its fitToWidth is set, layout() also overwrites its type with 18.
     */
    protected FillStyle style;
    protected Color color;

    /**
     * The content: a {@code char[]} of text, a {@code String} before
     * conversion, or an {@link Image}.
     */
    private Object content;
    /**
     * Set by loadContent() when the buffer's kind is not 23; drawText() then fills the run's box
     * in light gray before drawing.
     */
    private boolean selected;
    private boolean fitToWidth;
    /**
     * Taken from isDarkStyle() in layout(); passed to the measure and draw helpers and returned by
     * isVertical().
     */
    private boolean kerned;
    /**
     * Set through setFixedMetrics(); when true, text is read for the whole enclosing ancestor span
     * and shaped in that context.
     */
    private boolean editing;

    /**
     * Packed flags; the high and low nibbles are tested separately when
     * measuring.
     */
    private byte flags;
    public byte justifyMode;
    /**
     * Stored by setLeading() and passed to drawDecorations().
     */
    public float offsetY;
    /**
     * Stored by setSpacingAfter() and passed to drawDecorations().
     */
    public float offsetX;
    /**
     * Copied from the composite font in layout(); getOverhang() also returns it.
     */
    public int baseline;
    /**
     * Index into the host's own char array; -1 means no such index, and readChars() then reads
     * from the model.
     */
    public int cursor = -1;


    /**
     * Bidi level copied from the paragraph style; loadContent() combines it with the first
     * character's direction.
     */
    public byte level;
    public TextEffects link;

    private float baseWidth;
    private float baseHeight;

    /**
     * copy() builds its new run through this same constructor with the shared host.
     */
    public TextRun(RunElement run) {
        setHost(run);
    }

    @Override
    public short getKind() {
        return 20;
    }

    /**
     * Resolves font, color, fill style, baseline and bidi level for this run
     * from the model's attributes.
     */
    @Override
    public void layout(DocumentModel model, RunElement cellRef, CharStyle wcs, ShapeStyle racm, ParaStyle pem, int levelValue) {
        // Both the run's attributes and, when cellRef is given, cellRef's attributes feed each
        // lookup below; a null cellRef passes null as the second reference.
        CellRef useRef = host.getAttributes();
        CellRef colorRef = cellRef == null ? null : cellRef.getAttributes();
        CellFormat target = model.getEditor();
        CompositeFont compositeFont = FontCache.getCellFont(useRef, colorRef, target);
        this.font = FontCache.getCompositeFontMetrics(compositeFont);
        // The color depends on both references plus the shape's fill and the paragraph background.
        this.color = target.getColorPairFull(useRef, colorRef, false, racm.fill, pem.background);
        this.style = target.resolveStyle(wcs.styleIndex, useRef, colorRef, host.getStyleRef());
        this.fitToWidth = this.style.fitToWidth;
        this.kerned = target.isDarkStyle(useRef, colorRef);
        this.baseline = compositeFont.baseline;
        this.level = pem.level;
        // This writes to the resolved style object itself rather than to a field of the run.
        if (this.style.fitToWidth) {
            this.style.type = 18;
        }
    }

    /**
     * Sets the start offset.
     */
    @Override
    public void setStartOffset(int offset) {
        // getStartPosition() adds this to the ancestor's caret start.
        this.spacing = offset;
    }

    @Override
    public long getStartPosition(DocumentModel model) {
        // For example, an ancestor caret start of 100 with spacing 7 gives 107; with no ancestor
        // of type 3 the result is just 7.
        return findStart() + spacing;
    }

    /**
     * Makes the run one position long; the argument is not used.
     */
    @Override
    public void setLength(int len) {
        // With count 1, the end is the start plus one, for example 107 to 108; findCharIndex() may
        // later set count to 0.
        this.count = 1;
    }

    @Override
    public long getEndPosition(DocumentModel model) {
        return getStartPosition(model) + this.count;
    }

    /**
     * Returns the length.
     */
    @Override
    public int getLength() {
        return this.count;
    }

    @Override
    public long getCaretStart(DocumentModel model) {
        return model.getCaretStart(getStartPosition(model));
    }

    @Override
    public long getCaretEnd(DocumentModel model) {
        return model.getCaretEnd(getStartPosition(model));
    }

    /**
     * Walks up the parent chain to the first node of type 3 and returns that node's caret start,
     * or 0 if the chain ends first.
     */
    private long findStart() {
        LayoutNode parent = getParent();
        while (parent != null) {
            if (parent.getType() == 3)
                return parent.getCaretStart(parent.getModel());
            parent = parent.getParent();
        }
        return 0L;
    }


    /**
     * Draws the run's text or image.
     */
    @Override
    public void drawText(FontConfig g, LayoutParams layoutParams, float x, float y, float dpi) {
        // Content is filled only by loadContent() during measuring, so an unmeasured run draws
        // nothing.
        if (this.content == null)
            return;
        DocumentModel model = getDocument();
        float drawX = this.posX + x;
        float drawY = this.posY + y;

        if (this.selected) {
            g.setColor(Color.lightGray);
            // The width and height are differences of truncated edges, so adjacent fills meet
            // without gaps; for example, drawX 10.6 with width 5.8 ends at 16.4 and gives 16 minus
            // 10, a width of 6.
            g.fillRect((int) drawX, (int) drawY, (int) (drawX + this.width) - (int) drawX, (int) (drawY + this.height) - (int) drawY);
        }

        if (this.content instanceof char[]) {
            // Horizontal directions move y down to the baseline by the ascent, and vertical
            // directions move x across by the same amount.
            if (this.direction == 0 || this.direction == 1) drawY += this.font.romanAscent(this.style);
            else drawX += this.font.romanAscent(this.style);

            int directionOverride = model.getTextDirection();
            char[] textContent = (char[]) this.content;
            GlyphLayout glyphs = parentGroup();
            Font origFont = g.getFont();
            Color origColor = g.getColor();
            int offset = 0;
            Font font = this.font.getFont();

            // When dpi is not 1, the font itself is scaled, while the coordinates stay unscaled
            // for this path.
            if (dpi != 1.0f) {
                font = FontCache.scale((CompositeFont) font, dpi);
            }

            g.applyFont(font, this.style);
            g.setColor(this.color);
            // Reversed directions start drawing from the far edge: the right edge for 1 and the
            // bottom edge for 3.
            if (this.direction == 1) {
                drawX += this.width;
            } else if (this.direction == 3) {
                drawY += this.height;
            }

            FlagUtil.drawChars(textContent, textContent.length, drawX, drawY, g, this.font, glyphs, this.spacing, offset, this.direction, this.flags, this.kerned, directionOverride, this.baseline, 0, dpi);
            // Decoration spans get 2 extra units along the run axis: working in horizontal
            // directions, and the side ratio plus 2 in vertical ones.
            float working = this.width + (this.direction == 0 || this.direction == 1 ? 2 : 0);
            float previous = this.getRatioOf((byte) 1) + (this.direction == 2 || this.direction == 3 ? 2 : 0);
            FlagUtil.drawDecorations(this, this.style, g, this.font, drawX, drawY, x, y, working, previous, this.offsetY, this.offsetX, this.direction, this.flags, dpi);
            // Restores the caller's font and color so that later drawing on the same graphics is
            // unaffected.
            g.setFont(origFont);
            g.setColor(origColor);
        } else {
            // Image size and position are both multiplied by dpi; each dimension is clamped to at
            // least 1, since a BufferedImage needs positive sizes. For example, width 0.4 at dpi 1
            // becomes 1.
            int actualWidth = (int) (this.width * dpi);
            if (actualWidth < 1) actualWidth = 1;
            int actualHeight = (int) (this.height * dpi);
            if (actualHeight < 1) actualHeight = 1;
            BufferedImage scaled = new BufferedImage(actualWidth, actualHeight, BufferedImage.TYPE_INT_ARGB);
            Graphics2D g2d = (Graphics2D) scaled.getGraphics();
            g2d.drawImage((Image) this.content, 0, 0, actualWidth, actualHeight, null);
            g2d.dispose();
            g.drawImage(scaled, (int) (drawX * dpi), (int) (drawY * dpi), null);
        }
    }

    /**
     * Moves the offset one step forward or back; returns -2 past the end and
     * -1 before the start of the run.
     */
    @Override
    public long findNext(long offset, boolean adjustForDirection, boolean limitToBounds, boolean[] dirFlags, boolean atEnd) {
        // Offsets -1 and -2 mean entering the run from before its start and after its end.
        // dirFlags[0] records whether the returned position is the end edge.
        DocumentModel model = getDocument();
        if (offset == -1L) {
            dirFlags[0] = false;
            return getStartPosition(model);
        }
        if (offset == -2L) {
            dirFlags[0] = true;
            return getEndPosition(model);
        }
        long value;

        // Moving forward, any offset that stays within the run lands on the end; for example, with
        // a run from 107 to 108, offset 107 returns 108, and offset 108 steps to 109 and returns
        // -2.
        if (adjustForDirection) {
            offset++;
            value = getEndPosition(model);
            if (offset > value) {
                return -2L;
            }
            dirFlags[0] = true;
        } else {
            // Moving backward, for example, offset 108 returns 107, and offset 107 steps to 106
            // and returns -1.
            offset--;
            value = getStartPosition(model);
            if (offset < value) {
                return -1L;
            }
            dirFlags[0] = false;
        }

        return value;
    }

    /**
     * Moves the offset in visual order; directions 1 and 3 reverse the step.
     */
    @Override
    public long findPrevious(long offset, boolean isRight, boolean adjustForDirection, boolean[] atBoundary, boolean isRTL) {
        // On entry (-1 or -2), the run is entered at its end for -1 in directions 1 and 3, or for
        // -2 in directions 0 and 2; otherwise it is entered at its start.
        DocumentModel model = getDocument();
        if (offset < 0L) {
            boolean rtlFlag = offset == -1L ? (this.direction == 1 || this.direction == 3) : (this.direction == 0 || this.direction == 2);
            if (rtlFlag) {
                atBoundary[0] = true;
                return getEndPosition(model);
            }
            atBoundary[0] = false;
            return getStartPosition(model);
        }

        // In directions 0 and 2, isRight means a logical step forward, while in the reversed
        // directions 1 and 3 a step to the left is forward.
        boolean flipDirection = false;
        if (this.direction == 1) {
            flipDirection = !isRight;
        } else if (this.direction == 3) {
            flipDirection = !isRight;
        } else {
            flipDirection = isRight;
        }

        return findNext(offset, flipDirection, adjustForDirection, atBoundary, isRTL);
    }

    /**
     * Returns a zero-width caret box at the start or end edge of the run.
     */
    @Override
    public Bounds getCaretBounds(long offset, boolean isRTL, Bounds targetBounds) {
        // The box is a copy of targetBounds; both gaps stay 0. An offset at or before the start
        // places the caret on the logical start edge (left for 0, right for 1, top for 2, bottom
        // for 3), and any later offset places it on the opposite edge. In every direction the
        // height is the font's roman height.
        DocumentModel model = getDocument();
        Bounds box = copyBounds(targetBounds);
        float gapBefore = 0.0f;
        float gapAfter = 0.0f;
        long startPosition = this.getStartPosition(model);
        if (this.direction == 0) {
            if (offset <= startPosition) {
                box.setBounds(box.x - gapBefore, box.y, 0.0f, this.font.romanHeight(this.style));
            } else {
                box.setBounds(box.x + box.width + gapAfter, box.y, 0.0f, this.font.romanHeight(this.style));
            }
        } else if (this.direction == 1) {
            if (offset <= startPosition) {
                box.setBounds(box.x + box.width + gapAfter, box.y, 0.0f, this.font.romanHeight(this.style));
            } else {
                box.setBounds(box.x - gapBefore, box.y, 0.0f, this.font.romanHeight(this.style));
            }
        } else if (this.direction == 2) {
            if (offset <= startPosition) {
                box.setBounds(box.x, box.y - gapBefore, 0.0f, this.font.romanHeight(this.style));
            } else {
                box.setBounds(box.x, box.y + box.height + gapAfter, 0.0f, this.font.romanHeight(this.style));
            }
        } else { // direction 3
            if (offset <= startPosition) {
                box.setBounds(box.x, box.y + box.height + gapAfter, 0.0f, this.font.romanHeight(this.style));
            } else {
                box.setBounds(box.x, box.y - gapBefore, 0.0f, this.font.romanHeight(this.style));
            }
        }
        return box;
    }

    /**
     * Returns the start or end position, whichever half of the run the point
     * falls in.
     */
    @Override
    public long hitTest(float worldX, float worldY, boolean[] adjustedOut, boolean isRTL) {
        // Compares the point with the run's midpoint along its axis. For example, with posX 10 and
        // width 20, worldX 21 lands at the end in direction 0 and at the start in direction 1.
        DocumentModel model = this.getDocument();
        boolean atEnd;
        if (this.direction == 0)
            atEnd = worldX > this.posX + this.width / 2.0f;
        else if (this.direction == 1)
            atEnd = worldX < this.posX + this.width / 2.0f;
        else if (this.direction == 2)
            atEnd = worldY > this.posY + this.height / 2.0f;
        else
            atEnd = worldY < this.posY + this.height / 2.0f;
        if (atEnd) {
            adjustedOut[0] = true;
            return this.getEndPosition(model);
        }
        adjustedOut[0] = false;
        return this.getStartPosition(model);
    }

    @Override
    public float measureWidth(DocumentModel model, CharStyle char_style, ParaStyle pem, ShapeStyle backgroundTint) {
        // Reloads the content on every call, so changes in a buffer or in the model are picked up.
        loadContent(model);

        if (this.content == null)
            return 0.0f;

        if (this.content instanceof char[]) {
            char[] chars = (char[]) this.content;
            GlyphLayout glyphs = parentGroup();
            // The horizontal measure is used whenever either nibble of flags is nonzero or the
            // direction is 0 or 1; the vertical measure is used only for direction 2 or 3 with
            // flags of zero. Float.MAX_VALUE leaves the width unlimited.
            float width = (this.flags >> 4) != 0 || (this.flags & 0xF) != 0 || this.direction == 0 || this.direction == 1
                    ? FlagUtil.measure(chars, this.font, this.style, model, char_style, backgroundTint, this.posX, glyphs, this.spacing, this.kerned, this.direction, char_style.letterSpacing, Float.MAX_VALUE, this.baseline)
                    : FlagUtil.measureVertical(chars, this.font, this.style, this.posY, glyphs, this.spacing, this.kerned, this.direction, char_style.letterSpacing, Float.MAX_VALUE, this.baseline);
            return width;
        } else {
            // An image takes the font height minus the descent as its height and keeps its aspect
            // ratio; for example, a 200 by 100 image with height 20 and descent 4 gives 2 times
            // 16, so 32.
            float lineHeight = this.font.romanHeight(this.style);
            Image img = (Image) this.content;
            float ratio = img.getWidth(null) / (float) img.getHeight(null);
            return ratio * (lineHeight - this.font.romanDescent(this.style));
        }
    }

    @Override
    public float measureRange(DocumentModel model, CharStyle char_style, ParaStyle pem, ShapeStyle backgroundTint, long startX, long endX, boolean show) {
        // The range arguments are ignored; the whole run's width is returned.
        return measureWidth(model, char_style, pem, backgroundTint);
    }

    @Override
    public int findCharIndex(DocumentModel model, CharStyle style, ParaStyle pem, ShapeStyle bp, float width, int indent, RunElement run) {
        loadContent(model);

        if (this.content == null)
            return 0;

        int charIndex = 0;
        if (this.content instanceof char[]) {
            GlyphLayout glyphs = parentGroup();
            // Finds how many characters fit in the given width.
            charIndex = FlagUtil.fitChars((char[]) this.content, this.font, this.style, width, glyphs, this.spacing, this.kerned, style.letterSpacing, this, indent, this.baseline);
            // If any characters fit and bit 4 of indent is clear, count becomes 0, so the end
            // position equals the start.
            if (charIndex > 0 && !FlagUtil.isSet(indent, 4))
                this.count = 0;
        } else {
            // Images set the run's box directly and return 0; the earlier example gives 32 wide by
            // 16 high in horizontal directions, and the two sides swap for vertical ones.
            float lineHeight = this.font.romanHeight(this.style);
            Image img = (Image) this.content;
            float ratio = img.getWidth(null) / (float) img.getHeight(null);
            float temp = lineHeight - this.font.romanDescent(this.style);
            temp *= ratio;
            if (direction == 0 || direction == 1) {
                this.width = temp;
                this.height = lineHeight - this.font.romanDescent(this.style);
            } else {
                this.width = lineHeight - this.font.romanDescent(this.style);
                this.height = temp;
            }
        }
        return charIndex;
    }

    @Override
    public float getAscentValue(DocumentModel model) {
        // Returns the full roman height, not only the ascent.
        return this.font.romanHeight(this.style);
    }

    @Override
    public float getDescentValue(DocumentModel model) {
        // getDescent() is 0, so this equals getAscentValue().
        return getAscentValue(model) + getDescent();
    }

    @Override
    public short getClassId() {
        return 10;
    }

    @Override
    public LayoutNode split(DocumentModel model, long startPos, long endPos) {
        // The run is never divided; callers get null.
        return null;
    }

    @Override
    public long getBreakOffset(DocumentModel model, float x, float y) {
        // Every point maps to the run's start.
        return getStartPosition(model);
    }

    @Override
    public float getBaselineRatio(int side) {
        // For side 1, returns the ascent as a fraction of the height; for example, ascent 16 over
        // height 20 gives 0.8. Other sides give 0.
        if (side == 1) {
            float lineHeight = this.font.romanHeight(this.style);
            return this.font.romanAscent(this.style) / lineHeight;
        }
        return 0.0f;
    }

    private GlyphLayout parentGroup() {
        // The parent must be a GlyphLayout, otherwise the cast throws a ClassCastException.
        return (GlyphLayout) getParent();
    }

    @Override
    public void reset() {
        // Style, content, direction, selected and editing are not cleared here; because font
        // becomes null, the next use must start with layout().
        super.reset();
        this.font = null;
        this.color = null;
        this.spacing = 0;
        this.count = 0;
        this.kerned = false;
        this.flags = (byte) 0;
        this.cursor = -1;
    }

    // ========================================================================
    // Content loading
    // ========================================================================

    /**
     * Loads the run's content.
     *
     * <p>The low nibble of the source flags selects a 1-based buffer of the
     * container; bit 7 is passed on to the text service. Without a buffer the
     * text is read from the model.</p>
     *
     * <p>In editing mode the text is shaped in the context of the enclosing
     * block and only this run's part is kept.</p>
     */
    private void loadContent(DocumentModel model) {
        CellRef run = host.getAttributes();
        byte attr = model.getEditor().getSourceFlags(run);
        boolean formatFlag = FlagUtil.isSet(attr, 7);
        // Low nibble minus one; for example, a nibble of 3 selects buffer 2, while 0 gives -1 and
        // so the model text.
        byte bufferIndex = (byte) ((attr & 0xF) - 1);

        Paragraph sb = null;
        // Only indexes 0 to 8 read a buffer; a nibble of 10 to 15 gives 9 to 14 and falls back to
        // the model.
        if (bufferIndex >= 0 && bufferIndex < 9) {
            TextEditor textDoc = (TextEditor) this.getContainer();
            sb = textDoc.getBuffer(bufferIndex);
        }

        if (sb != null) {
            this.selected = sb.getKind() != 23;
            this.content = EditorHelper.getTextService().getContent(sb, formatFlag);

            // Leaving content null makes measuring return 0 and drawing return early.
            if (this.content == null)
                return;

            // Only a String is converted here; any other object, such as an Image, is kept as
            // returned.
            if (this.content instanceof String) {
                String temp = (String) this.content;

                if (this.editing) {
                    long start = this.getStartPosition(model);
                    long end = this.getEndPosition(model);
                    // Example: an ancestor span of 100 to 120 with a run at 107 to 108 and a
                    // replacement of length 2. pm has 20 chars, start becomes 7, and end becomes
                    // the run length 1. The array holds 21 chars, pm[0..7) then the replacement at
                    // 7..9 then pm[8..20), and only the shaped 2 chars at 7 are kept, so
                    // neighbouring text affects their shaping.
                    long originalStart = start;
                    long originalEnd = end;
                    LayoutNode parent = this.getParent();
                    while (parent != null) {
                        if (parent.getType() == 3) {
                            start = parent.getCaretStart(model);
                            end = parent.getCaretEnd(model);
                            break;
                        }
                        parent = parent.getParent();
                    }

                    char[] pm = model.getText(start, end - start).getChars();
                    start = originalStart - start;
                    // From here on, end holds the run's length, not an end offset.
                    end = originalEnd - originalStart;
                    int tempLen = temp.length();
                    char[] array = new char[(int) (pm.length - end + (long) tempLen)];
                    System.arraycopy(pm, 0, array, 0, (int) start);
                    System.arraycopy(temp.toCharArray(), 0, array, (int) start, tempLen);
                    System.arraycopy(pm, (int) (start + end), array, (int) (start + tempLen), (int) (pm.length - start - end));
                    FontUtils.shape(array, (int) start, tempLen, 0);
                    char[] chars = new char[tempLen];
                    System.arraycopy(array, (int) start, chars, 0, chars.length);
                    this.content = chars;
                } else {
                    this.content = temp.toCharArray();
                }

                if (temp != null && temp.length() > 0) {
                    // The run's direction comes from the level combined with whether the first
                    // character is right to left.
                    this.direction = LayoutBuilder.resolveDirection(this.level, FontUtils.isRightToLeft(temp.charAt(0)) ? (byte) 1 : (byte) 0);
                }
            }
        } else {
            // With no buffer, the text comes straight from the model between the run's start and
            // end.
            this.content = readChars(model, this.getStartPosition(model), this.getEndPosition(model));
        }
    }

    /**
     * Chooses between three sources: contextual shaping while editing, the model text, or a slice
     * of the host's own char array.
     */
    private char[] readChars(DocumentModel model, long start, long end) {
        char[] chars;

        if (this.editing) {
            long originalStart = start;
            long originalEnd = end;
            LayoutNode parent = this.getParent();
            while (parent != null) {
                if (parent.getType() == 3) {
                    start = parent.getCaretStart(model);
                    end = parent.getCaretEnd(model);
                    break;
                }
                parent = parent.getParent();
            }

            // Same slicing as in loadContent(): with an ancestor span of 100 to 120 and a run at
            // 107 to 108, the 20 chars are shaped at 7 for length 1, and that single char is
            // copied out.
            char[] all = model.getText(start, end - start).getChars();
            start = originalStart - start;
            end = originalEnd - originalStart;
            FontUtils.shape(all, (int) start, (int) end, 0);
            char[] src = all;
            chars = new char[(int) end];
            System.arraycopy(src, (int) start, chars, 0, chars.length);
        } else if (this.cursor == -1 || (long) (this.cursor + this.count) > host.getTextLength(model)) {
            chars = model.getText(start, end - start).getChars();
        } else {
            chars = new char[(int) (end - start)];
            // The host must be a TextLeaf for this cast.
            System.arraycopy(((TextLeaf) host).getCharArray(), this.cursor, chars, 0, chars.length);
        }

        return chars;
    }

    // ========================================================================
    // The CellRef members; those a plain text run keeps no state for do nothing or answer false or 0
    // ========================================================================

    @Override
    public void setSuspendedFlag(boolean suspended) {}

    @Override
    public boolean isCompressed() { return false; }

    @Override
    public void setIgnoredIndex(int index) {}

    /**
     * Switches loadContent() and readChars() to shaping in the context of the ancestor span;
     * hasFixedMetrics() reports it.
     */
    @Override
    public void setFixedMetrics(boolean editing) {
    	this.editing = editing;
    }

    /**
     * Only host, spacing, count, font and color are copied; style, content, flags and direction
     * are not, so the copy needs layout and measuring before it draws.
     */
    public Object copy() {
        TextRun n = new TextRun(this.host);
        n.spacing = this.spacing;
        n.count = this.count;
        n.font = this.font;
        n.color = this.color;
        return n;
    }

    public void setHost(RunElement run) {
    	this.host = run;
    }

    @Override
    public float getDescent() { return 0f; }
    @Override
    public boolean hasFixedMetrics() { return this.editing; }
    public boolean isComposite() { return false; }
    @Override
    public float getStyleWeight() { return this.style.weight; }
    @Override
    public boolean isFlagged() { return this.fitToWidth; }
    /**
     * The width of one U+0640 tatweel in the default bold style.
     */
    @Override
    public float getKashidaWidth() { return this.font.cjkAdvance('\u0640', this.style, FontUtils.defaultBold(), 0); }

    /**
     * Adds one tatweel only when the available width is strictly larger; for example, 10 available
     * with a tatweel of 3 adds 3, while exactly 3 available adds 0. Side 0 grows the width and any
     * other side grows the height.
     */
    @Override
    public float getAdjustedWidth(byte side, float availableWidth) {
        float tatweelWidth = this.font.cjkAdvance('\u0640', this.style, FontUtils.defaultBold(), 0);
        if (availableWidth - tatweelWidth > 0f) {
            if (side == 0) this.width += tatweelWidth;
            else this.height += tatweelWidth;
            return tatweelWidth;
        }
        return 0f;
    }

    @Override
    public void setJustifyMode(byte mode) { this.justifyMode = mode; }
    @Override
    public byte getJustifyMode() { return this.justifyMode; }
    @Override
    public void setStretchWidth(float value) {}
    @Override
    public FillStyle getFill() { return this.style; }
    @Override
    public int getOverhang() { return this.baseline; }
    @Override
    public void setBaseline(int baseline) { this.baseline = baseline; }
    @Override
    public int getStyleFlags() { return 0; }
    @Override
    public void setStyleFlags(int value) {}
    @Override
    public byte getOverlayMode() { return 0; }

    @Override
    public void setOverlayMode(byte mode) {}
    @Override
    public void setEmptyFloat(float value) {}
    @Override
    public float getExtraSpace() { return 0f; }
    @Override
    public float getDefaultSpacing() { return 0.0f; }
    @Override
    public TextEffects getEffects() { return this.link; }
    @Override
    public CompositeFontMetrics getFontMetrics() { return this.font; }
    @Override
    public void setLeading(float value) { this.offsetY = value; }
    @Override
    public void setSpacingAfter(float value) { this.offsetX = value; }

    @Override
    public void computeMetrics(float[] lineOut, DocumentModel model, CharStyle style, ParaStyle pem, ShapeStyle borderPainter, final LineNode targetNode, boolean fixedMetrics, boolean minimized, byte scriptPosition, final boolean metrics, final float[] ratio, byte dir) {}

    @Override
    public void setExtraWidth(float value) { this.baseWidth = value; }
    @Override
    public void setExtraHeight(float value) { this.baseHeight = value; }
    @Override
    public void setTabStop(final int value) {}
    @Override
    public int getTabStop() { return 0; }
    @Override
    public void setExtraBefore(final float value) {}
    @Override
    public void setExtraAfter(final float value) {}
    @Override
    public float getExtraBefore() { return 0f; }
    @Override
    public float getExtraAfter() { return 0f; }
    @Override
    public void invalidate() {}
	
    /**
     * The alignment byte is the same flags byte that chooses the measuring path and is passed to
     * drawing.
     */
    @Override
    public byte getAlignment() { return this.flags; }
    @Override
    public void setAlignment(byte value) { this.flags = value; }
	
    @Override
    public boolean isVertical() { return this.kerned; }

    @Override
    public byte getFlags() { return 0; }
    @Override
    public byte getDefaultMode() { return 0; }
    @Override
    public void setDefaultMode(byte mode) {}
    @Override
    public Color getColor() { return this.color; }
    @Override
    public void setColor(Color textColor) { this.color = textColor; }
    @Override
    public byte getDecorationType() { return 0; }
    @Override
    public void setDecorationType(byte type) {}
    @Override
    public boolean isMarked() { return true; }
    @Override
    public void setMarked(boolean marked) {}
    @Override
    public int getTypeFlags() { return -1; }
    @Override
    public float getSpacingAfter() { return this.offsetX; }

    @Override
    public int getStartOffset() { return this.spacing; }
    /**
     * The offset is narrowed to int; readChars() uses it as an index into the host's char array.
     */
    @Override
    public void setCacheOffset(long offset) { this.cursor = (int) offset; }
    @Override
    public int getCacheOffset() { return this.cursor; }

    /**
     * With a border, returns its horizontal inset for directions 0 and 1 and its vertical inset
     * otherwise; the border must be a PooledFrameBorder for the cast.
     */
    @Override
    public float getExtent(boolean startEdge) { 
        if (this.border != null) {
            return this.direction == 0 || this.direction == 1
                   ? ((PooledFrameBorder) this.border).getHorizontalInset()
                   : ((PooledFrameBorder) this.border).getVerticalInset();
        }
        
        return 0.0f;
    }
    /**
     * A zero or negative size on either box gives false. After that, width and height become right
     * and bottom edges, and only the run's own axis is tested. For example, posX 10, width 20,
     * leftInset 2 and rightInset 3 span 8 to 33, so a rectangle at x 30 with width 5 intersects
     * whatever its y.
     */
    @Override
    public boolean intersects(float rectX, float rectY, float rectWidth, float rectHeight) { 
		float left = this.posX - leftInset;
		float top = this.posY - topInset;
		float runWidth = this.width;
		float runHeight = this.height;
		if (rectWidth <= 0.0f || rectHeight <= 0.0f || runWidth <= 0.0f || runHeight <= 0.0f) {
			return false;
		}
		rectWidth += rectX;
		rectHeight += rectY;
		runWidth += this.posX + rightInset;
		runHeight += this.posY + bottomInset;
		if ((this.direction == 0 || this.direction == 1) && left < rectWidth && (rectX < runWidth)) {
			return true;
		}
		return (this.direction == 2 || this.direction == 3) && (top < rectHeight && rectY < runHeight);

	}
}
