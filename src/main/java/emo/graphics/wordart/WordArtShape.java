package emo.graphics.wordart;

import app.shape.connector.PresetShape;
import emo.doors.AttrTable;
import emo.doors.DoorData;
import emo.interfaces.graphics.IShapeMediator;
import java.awt.Font;
import java.awt.font.TextLayout;
import java.awt.geom.Rectangle2D;

/**
 * A word-art shape: a preset shape whose text is laid out along its warp by WordArtLayout. It holds
 * the text, the font and the style, effect and layout settings that the readers, writers and
 * format commands set and read.
 */
public class WordArtShape extends PresetShape implements WordArtContext {

    /** Default point size of new word art. */
    private static final float DEFAULT_FONT_SIZE = 36.0f;

    private int wordArtType;
    private String text;
    private String latinFont = "Dialog";
    private String eastAsiaFont;
    private float fontSize = DEFAULT_FONT_SIZE;
    // effect settings
    private boolean bold, italic, underline, strikethrough, smallCaps;
    // style settings
    private int alignment = 2, mode, style;
    // layout settings
    private float spacing = 1.0f, scale = 1.0f, charScale = 1.0f;
    private boolean vertical, kerning, normalizeHeight, autoSize, autoFontSize;
    private int alignMode, verticalMode, lineMode;
    private int attLib = -1;
    private AttrTable attrTable;
    private final WordArtData data = new WordArtData();

    /**
     * @param text the text, or null for none yet
     * @param sheet the sheet the shape belongs to
     * @param wordArtType the word-art type (1 to 40)
     */
    public WordArtShape(String text, DoorData sheet, int wordArtType) {
        super(sheet);
        this.text = text;
        this.wordArtType = wordArtType;
    }

    /**
     * New word art made from the insert command; its style preset, text and font are set next and
     * {@link #finishSetup()} ends the setup.
     */
    public WordArtShape(IShapeMediator mediator, DoorData sheet) {
        this(null, sheet, 1);
    }

    /** Ends the setup of new word art: the shape takes the size of its text. */
    public void finishSetup() {
        resizeToFit();
        data.refresh(1);
    }

    /**
     * The layout state of the shape: refresh marks what must be measured or laid out again,
     * state 0 means it must be built again from the start.
     */
    public static final class WordArtData {
        private final WordArtLayout layout = new WordArtLayout();
        private int state;

        /** Passes WordArtLayout's flags on: 1 measures again, 2 lays out again. */
        public void refresh(int flags) {
            layout.setStateFlags(flags);
        }

        public void setState(int state) {
            this.state = state;
            if (state == 0) {
                layout.setStateFlags(1);
            }
        }

        public int getState() {
            return state;
        }

        public WordArtLayout getLayout() {
            return layout;
        }
    }

    public WordArtData getWordArtData() {
        return data;
    }

    public WordArtData getRenderCache() {
        return data;
    }

    private void textChanged() {
        data.refresh(1);
        setChanged(true);
    }

    public int getWordArtType() {
        return wordArtType;
    }

    /** The word-art type (1 to 40) as the shape type the writers map to preset geometry. */
    public int getShapeType() {
        return wordArtType;
    }

    /** The word-art type as an index from 0 to 39 into the style gallery. */
    public int getStyleIndex() {
        return wordArtType - 1;
    }

    @Override
    public int getLayoutType() {
        return wordArtType;
    }

    @Override
    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
        textChanged();
    }

    /** The text alone, to copy into another word-art shape. */
    public String getTextContent() {
        return text;
    }

    @Override
    public Font getTextFont() {
        int fontStyle = (bold ? Font.BOLD : 0) | (italic ? Font.ITALIC : 0);
        return new Font(latinFont, fontStyle, 1).deriveFont(fontSize);
    }

    public void setTextFont(Font font) {
        latinFont = font.getName();
        fontSize = font.getSize2D();
        bold = font.isBold();
        italic = font.isItalic();
        textChanged();
    }

    public void setLatinFont(String name) {
        if (name != null) {
            latinFont = name;
            textChanged();
        }
    }

    public void setEastAsiaFont(String name) {
        eastAsiaFont = name;
        textChanged();
    }

    public float getFontSize() {
        return fontSize;
    }

    public float getPointSize() {
        return fontSize;
    }

    public void setFontSize(float size) {
        fontSize = size;
        autoFontSize = false;
        textChanged();
    }

    public boolean isAutoFontAlign() {
        return autoFontSize;
    }

    public void setAutoFontSize(boolean auto) {
        autoFontSize = auto;
        textChanged();
    }

    public boolean isBold() {
        return bold;
    }

    public void setBold(boolean bold) {
        this.bold = bold;
        textChanged();
    }

    public boolean isItalic() {
        return italic;
    }

    public void setItalic(boolean italic) {
        this.italic = italic;
        textChanged();
    }

    public void setUnderline(boolean underline) {
        this.underline = underline;
        setChanged(true);
    }

    public void setStrikethrough(boolean strikethrough) {
        this.strikethrough = strikethrough;
        setChanged(true);
    }

    public void setSmallCaps(boolean smallCaps) {
        this.smallCaps = smallCaps;
        textChanged();
    }

    /** Font settings: the font, east-Asian font name and the underline, strike and caps effects. */
    public Object[] getFontInfo() {
        return new Object[] { getTextFont(), eastAsiaFont, Boolean.valueOf(underline), Boolean.valueOf(strikethrough),
                Boolean.valueOf(smallCaps) };
    }

    public void setFontInfo(Object[] info) {
        setTextFont((Font) info[0]);
        eastAsiaFont = (String) info[1];
        underline = ((Boolean) info[2]).booleanValue();
        strikethrough = ((Boolean) info[3]).booleanValue();
        smallCaps = ((Boolean) info[4]).booleanValue();
    }

    /** Style settings: alignment, mode and style. */
    public int[] getStyleInfo() {
        return new int[] { alignment, mode, style };
    }

    public void setStyleInfo(int[] info) {
        alignment = info[0];
        mode = info[1];
        style = info[2];
        data.refresh(2);
    }

    /** Effect settings: spacing, horizontal scale and character scale. */
    public float[] getEffectInfo() {
        return new float[] { spacing, scale, charScale };
    }

    public void setEffectInfo(float[] info) {
        spacing = info[0];
        scale = info[1];
        charScale = info[2];
        textChanged();
    }

    /** Layout settings: vertical, kerning, same height, auto size and the align, vertical and line modes. */
    public int[] getLayoutInfo() {
        return new int[] { vertical ? 1 : 0, kerning ? 1 : 0, normalizeHeight ? 1 : 0, autoSize ? 1 : 0,
                alignMode, verticalMode, lineMode, wordArtType };
    }

    public void setLayoutInfo(int[] info) {
        vertical = info[0] != 0;
        kerning = info[1] != 0;
        normalizeHeight = info[2] != 0;
        autoSize = info[3] != 0;
        alignMode = info[4];
        verticalMode = info[5];
        lineMode = info[6];
        wordArtType = info[7];
        textChanged();
    }

    @Override
    public int getAlignment() {
        return alignment;
    }

    public void setAlignment(int alignment) {
        this.alignment = alignment;
        data.refresh(2);
    }

    @Override
    public float getSpacing() {
        return spacing;
    }

    public float getLetterSpacing() {
        return spacing;
    }

    public int getTextAlignment() {
        return alignment;
    }

    public void setSpacing(float spacing) {
        this.spacing = spacing;
        textChanged();
    }

    public int getMode() {
        return mode;
    }

    public int getStyle() {
        return style;
    }

    public void setScale(float scale) {
        this.scale = scale;
        textChanged();
    }

    public void setCharScale(float charScale) {
        this.charScale = charScale;
        textChanged();
    }

    public void setLineMode(int lineMode) {
        this.lineMode = lineMode;
        data.refresh(2);
    }

    public boolean isVertical() {
        return vertical;
    }

    public void setVertical(boolean vertical) {
        this.vertical = vertical;
        textChanged();
    }

    public boolean isWordArtVertical() {
        return vertical;
    }

    /** Letters rotated to run down the shape: vertical word art. */
    public boolean isRotateLetters() {
        return vertical;
    }

    public int getVerticalMode() {
        return verticalMode;
    }

    public void setVerticalMode(boolean vertical) {
        verticalMode = vertical ? 1 : 0;
        setVertical(vertical);
    }

    public int getAlignMode() {
        return alignMode;
    }

    /** Sets the align mode; with {@code relayout} the text is laid out again at once. */
    public void setAlignMode(int alignMode, boolean relayout) {
        this.alignMode = alignMode;
        if (relayout) {
            data.refresh(2);
        }
    }

    public boolean isKerning() {
        return kerning;
    }

    public boolean isKerned() {
        return kerning;
    }

    public void setKerning(boolean kerning) {
        this.kerning = kerning;
        textChanged();
    }

    public boolean isNormalized() {
        return normalizeHeight;
    }

    public boolean isNormalizeHeight() {
        return normalizeHeight;
    }

    public boolean isSameLetterHeights() {
        return normalizeHeight;
    }

    public void setNormalizeHeight(boolean normalizeHeight) {
        this.normalizeHeight = normalizeHeight;
        data.refresh(2);
    }

    @Override
    public boolean isScaleToHeight() {
        return normalizeHeight;
    }

    /** Reversed text: the shape is flipped left to right. */
    @Override
    public boolean isReversed() {
        return isHorizonFlip();
    }

    public void setAutoSize(boolean autoSize) {
        this.autoSize = autoSize;
        setChanged(true);
    }

    /** True when the shape is sized to its text. */
    public boolean isFitShape() {
        return autoSize;
    }

    /** Sizes the shape to the bounds of its text in the current font, keeping its top left corner. */
    public void resizeToFit() {
        if (text == null || text.isEmpty()) {
            return;
        }
        double width = 0, height = 0;
        for (String line : text.split("\n", -1)) {
            if (line.isEmpty()) {
                height += fontSize;
                continue;
            }
            Rectangle2D bounds = new TextLayout(line, getTextFont(), FONT_RENDER_CONTEXT).getBounds();
            width = Math.max(width, bounds.getWidth() * spacing * scale);
            height += bounds.getHeight();
        }
        float x = getStartX(), y = getStartY();
        setStartEnd(x, y, x + (float) width, y + (float) height);
        data.refresh(2);
    }

    /** The row of the word-art attributes (type 268435476) in the sheet's attribute table. */
    public int getAttLib() {
        return attLib;
    }

    public int getAttrIndex() {
        return attLib;
    }

    public int getPresetIndex() {
        return attLib;
    }

    /**
     * Takes the word-art attributes of row {@code attLib} of {@code table}; the text is measured
     * and laid out again from them.
     */
    public void applyAttributes(AttrTable table, int attLib, int sourceSheet, int targetSheet) {
        this.attrTable = table;
        this.attLib = attLib;
        textChanged();
    }
}
