/*
 * Formats one value at a time for the number formatters. The value, pattern, font and available
 * room of the current call are kept in fields. initNumber or initText loads those fields and then
 * runs the subclass hooks prepareValue and buildOutput, in that order. layOut hands the fields to
 * a FormatParser, and takeResult turns the parser's laid-out text into the one FormatResult this
 * instance owns. That result object is reused on every call, so a caller still holding an earlier
 * result sees it overwritten by the next init call. The width helpers and repeat help subclasses
 * measure and fill text.
 */
package app.numfmt;

import app.text.run.FillStyle;
import game.commonkit.SheetUtils;
import emo.commonkit.font.CompositeFont;
import emo.commonkit.font.CompositeFontMetrics;
import emo.commonkit.font.FontCache;
import emo.commonkit.font.FontUtils;

import java.awt.FontMetrics;

public abstract class FormatterBase {

    /**
     * Scratch buffer reused by repeat and cleared at the start of each call, so only the returned
     * string outlives the call.
     */
    private StringBuffer buffer = new StringBuffer();
    protected FormatState state = new FormatState();
    /**
     * Room left for the text after the offset; takeResult divides it by the width of '#' to size
     * the overflow marks.
     */
    protected int remaining;
    protected int precision;
    protected int digits;
    protected FormatResult result = new FormatResult();
    protected CompositeFontMetrics metrics;
    protected boolean linkEnabled = FontUtils.isLinkEnabled();

    protected boolean textMode;
    protected int zeroCount;
    protected int sizeCode;
    protected boolean linked;
    protected int width;
    protected double value;//数字值
    protected String text;//文本值
    protected String pattern;
    protected CompositeFont font;
    protected FillStyle fill;
    /**
     * Output text built by takeResult and formatByType; subclasses and callers read it after
     * buildOutput has run.
     */
    protected StringBuffer out = new StringBuffer();
    protected String suffix;

    public FormatterBase(double value, String pattern, CompositeFont font, int width)
    {
        this.value= value;
        this.pattern=pattern;
        this.width=width;
        this.suffix="";
        setFont(font);
    }

    public FormatterBase()
    {
    }

    public void setValue(double value)
    {
        this.value=value;
    }

    public void setTextMode(boolean textMode)
    {
        this.textMode=textMode;
    }

    public void setPattern(String pattern)
    {
        this.pattern=pattern;
    }

    public void setFont(CompositeFont font){
        // Returns without change while a font is set and the cached metrics belong to it, so once
        // a font is in place a later argument has no effect.
        if(this.font!=null&&metrics!=null&&metrics.getFont()==this.font)return;
        this.font=font;
        if(this.font!=null){
            metrics=FontCache.getCompositeFontMetrics(this.font);
        }else{
            // A null font falls back to the shared default font group, so metrics are always
            // looked up for some font.
            this.font= NumberFormatter.getDefaultFont();
            metrics=FontCache.getCompositeFontMetrics(this.font);
        }
        // The fill style is taken from the sheet's shared state each time the font is actually
        // replaced.
        fill=SheetUtils.getSharedFormatState();
    }


	public void setWidth(int width)
    {
        this.width=width;
    }

    public void initNumber(double number, String pattern, CompositeFont font, CompositeFontMetrics metrics, FillStyle fillStyle, int width, int precision, boolean linked, int fontOffset) {
        this.textMode = false;
        this.value=number;
        // Whole numbers print without a fraction: 3.0 gives "3", while 2.5 gives "2.5".
        this.text = (number - (int)number) == 0 ? Integer.toString((int)number) : Double.toString(number);
        this.pattern = pattern;
        this.font = font;
        this.metrics = metrics;
        this.fill = fillStyle;
        this.width = width;
        this.precision = precision;
        this.linked = linked;
        this.digits = fontOffset;
        // The room for text is the width less the offset: width 80 with offset 8 leaves 72.
        this.remaining = width - fontOffset;
        this.suffix = "";
        // The hooks run only after every field is set, prepareValue before buildOutput, since
        // building reads what preparing leaves behind.
        prepareValue();
        buildOutput();
    }

    public void initText(String text, String pattern, CompositeFont font, CompositeFontMetrics fontMetrics, FillStyle fillStyle, int col, int row, boolean mergeCells, int sheetIndex) {
        this.textMode=true;
        this.value=0;
        this.text=text;
        this.pattern=pattern;
        this.font=font;
        this.metrics = fontMetrics;
        this.fill=fillStyle;
        // The parameters map onto the number fields with fixed offsets: col 100 and sheetIndex 3
        // give width 93 and remaining 96.
        this.width=col-7;
        this.precision=row;
        this.linked=mergeCells;
        this.digits=sheetIndex;
        this.remaining=col-sheetIndex-1;
        this.suffix="";
        prepareValue();
        buildOutput();
    }

    public  FormatResult getResult()
    {
        return this.result;
    }

    protected String repeat(char character, int count) {
        buffer.setLength(0);
        for (int i = 0; i < count; i++) {
            buffer.append(character);
        }
        return buffer.toString();
    }

    protected static int mixedWidth(FontMetrics regular, FontMetrics cjk, String text) {
        int v = 0;
        int len = text.length();
        for (int i = 0; i < len; i++) {
            // Wide characters are measured with the second metrics and all others with the first;
            // the sum is the run's width in pixels.
            if (SheetUtils.isWideChar(text.charAt(i))) {
                v += cjk.charWidth(text.charAt(i));
            } else {
                v += regular.charWidth(text.charAt(i));
            }
        }
        return (int) Math.ceil(v);
    }

    protected int mixedHeight(FontMetrics regular, FontMetrics cjk, String text) {
        int v = 0;
        int len = text.length();
        for (int i = 0; i < len; i++) {
            // Adds one line height per character, picked from the wide or regular metrics by the
            // same test, which gives the height of the text stacked one character per line.
            if (SheetUtils.isWideChar(text.charAt(i))) {
                v += cjk.getHeight();
            } else {
                v += regular.getHeight();
            }
        }
        return (int) Math.ceil(v);
    }

    protected abstract void prepareValue();
    protected abstract void buildOutput();

    /**
     * Lays the value, or in text mode the text, out under the pattern with the parser, in the room
     * the fields give.
     */
    protected void layOut(FormatParser parser) {
        if (textMode) {
            parser.parseText(pattern, text);
        } else {
            parser.parse(pattern, value, font, fill, width, false, precision, linked, digits);
        }
    }

    /**
     * Puts the parser's text into the result, without fill marks. A code that does not read shows
     * the plain value; a value the code cannot show, or that is wider than the room, shows as '#'
     * marks filling the room.
     */
    protected void takeResult(FormatParser parser) {
        out.setLength(0);
        if (parser.hasError()) {
            // When the parser rejects the pattern, the raw text or the plainly formatted number is
            // shown instead.
            out.append(textMode ? text : DoubleUtil.format(value));
        } else {
            StringBuffer laid = parser.getBuffer();
            for (int i = 0; i < laid.length(); i++) {
                char c = laid.charAt(i);
                // A '*' and the character after it form a fill mark and are both dropped; a '*' in
                // the last position has no partner and is kept.
                if (c == '*' && i + 1 < laid.length()) {
                    i++;
                } else {
                    out.append(c);
                }
            }
        }
        String full = out.toString();
        String shown = full;
        if (!textMode && parser.hasWarning()) {
            int each = metrics != null ? metrics.charWidth('#') : 0;
            // With room 50 and a '#' 7 pixels wide, the text becomes 7 marks; when the width is
            // unknown or the room is no wider than one mark, a single '#' is shown.
            shown = repeat('#', each > 0 && remaining > each ? remaining / each : 1);
        }
        result.setText(shown);
        // The raw text keeps the laid-out value even when the shown text has been replaced by '#'
        // marks.
        result.setRaw(full);
        result.setWidth(metrics != null ? metrics.stringWidth(shown) : 0);
        result.setColor(parser.hasError() ? null : parser.getColor());
    }

    protected int zeroCountAfterPoint(String pattern){
        // Counts the zeros right after the first ".0": "0.000%" gives 3, while "0." or "#.##" give
        // 0.
        int start=pattern.indexOf(".0");
        if(start==-1)return 0;
        int zeroCount=0;
        for(int i=start+1;i<pattern.length();i++){
            if(pattern.charAt(i)=='0'){
                zeroCount++;
            }else{
                break;
            }
        }
        return zeroCount;
    }

    protected void formatPattern(String pattern, double d) {
        int option = 0;

        // 'E' is tested before '%', so a pattern holding both takes option 2.
        if(pattern.indexOf('E')!=-1){
            option = 2;
        }else if(pattern.indexOf('%')!=-1){
            option = 1;
        }else{
            option = 0;
        }
        formatByType(pattern, option, d);
    }
    protected void formatByType(String pattern, int option,double d){
        // Both counts are stored in fields as well as passed on, so subclasses can read them after
        // the call.
        zeroCount=zeroCountAfterPoint(pattern);
        sizeCode=CellTextUtil.measureText(pattern);

        DoubleUtil.appendDouble(out, d, option,zeroCount,sizeCode,0,true);
    }
    protected boolean containsIgnoreCase(String[] array, String value) {
        // A null array holds nothing; elements are compared without case, and a null element never
        // matches.
        if(array == null) {
            return false;
        } else {
            String[] parts = array;
            int index = array.length;

            for(int idx = 0; idx < index; ++idx) {
                String part = parts[idx];
                if(value.equalsIgnoreCase(part)) {
                    return true;
                }
            }

            return false;
        }
    }


}
