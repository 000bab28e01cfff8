/*
 * Draws metafile text. decodeText turns record bytes into a string by face name and charset.
 * drawTextRun places that string on the Graphics2D, glyph by glyph when a spacing array is given
 * and the font has no escapement, and in one call otherwise. Each glyph goes through drawGlyph or
 * drawSurrogateGlyph, which apply width scaling, rotation, baseline alignment and vertical or
 * column layout, then restore the saved transform. Underline, strikeout, color and opaque
 * background come from createAttributedString. Each glyph call resets and rebuilds the static
 * scaleTransform.
 */
package emo.commonkit.image.plugin.wmf;

import app.chart.style2.NumberUtils2;
import emo.commonkit.font.FontUtils;
import emo.commonkit.image.plugin.emf.EmfDeviceContext;
import emo.ebeans.UIConstants;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.font.TextAttribute;
import java.awt.geom.AffineTransform;
import java.io.UnsupportedEncodingException;
import java.text.AttributedString;

/**
 * 用于绘制WMF,EMF文件中的TEXT文本
 */
public class TextRenderer {

    private TextRenderer() {
    }
    /**
     * Shared by drawGlyph and drawSurrogateGlyph. Each call clears it and rebuilds it only when
     * the font width is nonzero.
     */
    private static AffineTransform scaleTransform;

    /**
     * Decodes the bytes first. The decoded string becomes the drawn text, and the given text is
     * passed on as the plain text. The last two arguments are forwarded positionally into
     * drawTextRun's x and y parameters.
     */
    public static void drawText(Graphics2D g2d, DelayTimer timer, WmfFont font, Font fillFont, byte[] bytes, String text, int[] charSpacing, int y, int x) {
        drawTextRun(g2d, timer, font, fillFont, decodeText(font, fillFont, bytes, text), text, charSpacing, y, x);
    }

    /**
     * 绘制文本
     * @param g2d 绘图上下文
     * @param timer 绘图状态
     * @param font 文本的字体
     * @param fillFont 要用于绘制文本的字体
     * @param text 要绘制的字符串
     * @param plainText 原始字符串
     * @param charSpacing 文本字符间距
     * @param x 文本的起始X坐标
     * @param y 文本的起始Y坐标
     */
    public static void drawTextRun(Graphics2D g2d, DelayTimer timer, WmfFont font, Font fillFont, String text, String plainText, int[] charSpacing, int x, int y) {
        // Fonts of size 10 or less that NumberUtils2 reports as bitmap fonts are drawn with
        // fractional metrics and text antialiasing off; all other fonts get both on. These hints
        // stay set on g2d after the call returns.
        if (fillFont.getSize() <= 10 && NumberUtils2.isBitmapFont(fillFont.getName())) {
            g2d.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_OFF);
            g2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
        } else {
            g2d.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_ON);
            g2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        }
        // Per-glyph placement is used only when there is a spacing array and the escapement is
        // zero. Rotated text, or text without spacing, goes to a single drawGlyph call at (x, y).
        if (charSpacing != null && font.getEscapement() == 0) {
            int textLength = text.length();
            int curX = x;
            int curY = y;
            int align = timer.getTextAlign();
            // 对齐方式为25时从当前位置开始绘制
            if (align == 25) {
                curX = (timer.getCurrentPosition()).x;
                curY = (timer.getCurrentPosition()).y;
            }
            // Bit 4 centers the text and bit 2 right-aligns it: the start moves left by half or
            // all of the summed spacing. Example: spacing {10, 12, 8} moves curX left by 15 with
            // bit 4 set, and by 30 with only bit 2. The sum reads one entry per char, so the array
            // must be at least as long as the text.
            if ((align & 4) != 0 || (align & 2) != 0) {
                int textWidth = 0;
                if (charSpacing != null && font.getEscapement() == 0) {
                    int count = text.length();
                    for (int j = 0; j < count; j++) {
                        textWidth += charSpacing[j];
                    }

                } else {
                    FontMetrics fmtr = g2d.getFontMetrics(fillFont);
                    textWidth = fmtr.stringWidth(text);
                }
                curX -= (align & 4) != 0 ? textWidth / 2 : textWidth;
            }
            // oneSpacingPerChar is false only when the array holds exactly two entries per char,
            // e.g. 6 entries for 3 chars. In that case each char advances by entries 2i and 2i+1.
            boolean oneSpacingPerChar = textLength == charSpacing.length || charSpacing.length != 2 * textLength;
            int spacingLength = charSpacing.length;
            // When the spacing count matches neither one nor two entries per char, the else branch
            // below walks the array by character width instead.
            if (textLength == spacingLength || charSpacing.length == 2 * textLength) {
                if (!font.vertical) {
                    char[] surrogateChars = null;
                    for (int i = 0; i < textLength; i++) {
                        boolean isSurrogatePair = false;
                        char ch = text.charAt(i);
                        // A high surrogate followed by a low one is drawn as a single code point
                        // through drawSurrogateGlyph. It advances by entries i and i+1, and the
                        // low char is skipped.
                        if (Character.isHighSurrogate(ch) && i + 1 < textLength) {
                            char low = text.charAt(i + 1);
                            if (Character.isLowSurrogate(low)) {
                                isSurrogatePair = true;
                                int codePoint = Character.toCodePoint(ch, low);
                                surrogateChars = Character.toChars(codePoint);
                            }
                        }
                        if (isSurrogatePair) {
                            drawSurrogateGlyph(g2d, timer, font, fillFont, String.valueOf(surrogateChars), curX, curY, 0, null);
                            curX += charSpacing[i] + charSpacing[i + 1];
                            i++;
                        } else {
                            drawGlyph(g2d, timer, font, fillFont, String.valueOf(text.charAt(i)), curX, curY, i, charSpacing);
                            curX += oneSpacingPerChar ? charSpacing[i] : charSpacing[2 * i] + charSpacing[2 * i + 1];
                        }
                        // The current position follows each glyph, so afterwards the context holds
                        // the pen position after the last char.
                        timer.moveTo(curX, curY);
                    }

                } else {
                    // A vertical font draws the whole string in one call, which stacks it char by
                    // char. The position then advances by only the first spacing entry, or the
                    // first pair.
                    drawGlyph(g2d, timer, font, fillFont, String.valueOf(text), curX, curY, 0, charSpacing);
                    timer.moveTo(curX + (oneSpacingPerChar ? charSpacing[0] : charSpacing[0] + charSpacing[1]), curY);
                }
            } else {
                // Wide chars, as FontUtils reports them, use two spacing entries and other chars
                // use one. Entries past the end of the array count as 0, so a short array never
                // indexes out of range. Example: spacing {7, 8, 8} with a narrow char then a wide
                // one advances 7, then 16.
                int spacingIndex = 0;
                for (int i = 0; i < textLength; i++) {
                    char ch = text.charAt(i);
                    drawGlyph(g2d, timer, font, fillFont, String.valueOf(ch), curX, curY, i, charSpacing);
                    if (FontUtils.isWideChar(ch, true)) {
                        curX += (spacingIndex < spacingLength ? charSpacing[spacingIndex] : 0)
                                + (spacingIndex + 1 < spacingLength ? charSpacing[spacingIndex + 1] : 0);
                        spacingIndex += 2;
                    } else {
                        curX += spacingIndex < spacingLength ? charSpacing[spacingIndex] : 0;
                        spacingIndex++;
                    }
                }

                timer.moveTo(curX, curY);
            }
        } else {
            drawGlyph(g2d, timer, font, fillFont, text, x, y, 0, null);
        }
    }

    /**
     * Draws one run at logical (x, y). It may swap in a fallback font and stretch the font
     * horizontally, then sets the current position and converts to device coordinates. Next it
     * rotates by the escapement, shifts the baseline by the alignment bits and draws. The saved
     * transform is restored at the end, so the rotation does not carry over to later drawing.
     */
    private static void drawGlyph(Graphics2D g2d, DelayTimer timer, WmfFont font, Font fillFont, String text, int x, int y, int i, int[] charSpacing) {
        // Only the first char is tested. For the Symbol family each char is shifted down by 61440
        // (0xF000), which undoes the 0xF000 offset that decodeSymbolText adds. CJK first chars
        // then switch to the platform Asian font, and any other char takes FontUtils' fallback for
        // that char.
        if (text != null && text.length() > 0 && !fillFont.canDisplay(text.charAt(0))) {
            if (fillFont.getFamily().equals("Symbol")) {
                char[] chars = text.toCharArray();
                char[] mapped = new char[chars.length];
                for (int k = 0; k < chars.length; k++) {
                    mapped[k] = (char) (chars[k] - 61440);
                }

                text = new String(mapped);
            }
            if (FontUtils.isCjkChar(text.charAt(0))) {
                fillFont = new Font(UIConstants.ASIAN_FONT_NAME, fillFont.getStyle(), fillFont.getSize());
            } else {
                fillFont = FontUtils.findFallbackFont(text.charAt(0), fillFont);
            }
        }
        AffineTransform affinetransform;
        // A nonzero width stretches the font horizontally by the factor 2 * width / height. For
        // example, width 5 and height 20 give a factor of 0.5.
        int scale = font.getWidth();
        scaleTransform = null;
        if (scale != 0) {
            if (scaleTransform == null) {
                float scaleX = ((((float) (font.width * 2)) / (float) font.height) * 1.0F);
                scaleTransform = AffineTransform.getScaleInstance(scaleX, 1.0);
            }
            Font ft2 = fillFont.deriveFont(scaleTransform);
            fillFont = ft2;
        }
        int align = timer.getTextAlign();
        int maxDescent;
        AttributedString attributedstring = createAttributedString(text, font, timer, fillFont);
        FontMetrics fontmetrics = g2d.getFontMetrics(fillFont);
        maxDescent = fontmetrics.getMaxDescent();
        affinetransform = g2d.getTransform();
        // moveTo runs before drawing, so the context's current position is the glyph origin while
        // it is drawn.
        timer.moveTo(x, y);
        double deviceX = timer.toDeviceX(x);
        double deviceY = timer.toDeviceY(y);
        // The escapement is divided by 10 to get degrees, e.g. 450 gives 45. Negating the angle
        // rotates the text counterclockwise on screen about its origin. At exactly 270 no rotation
        // is applied, and the column layout further down is used instead.
        double angle = font.getEscapement() / 10;
        if (angle != 270.0) {
            g2d.rotate(-Math.toRadians(font.getEscapement() / 10), deviceX, deviceY);
        }
        // Unless bit 0x10 is set, y is shifted before drawing. Bit 8 raises it by the maximum
        // descent. Otherwise an EmfDeviceContext lowers it by the maximum ascent, and any other
        // context lowers it by the font height scaled from logical to device units.
        if ((align & 0x10) == 0) {
            if ((align & 8) != 0) {
                deviceY -= maxDescent;
            } else if (timer instanceof EmfDeviceContext) {
                deviceY += fontmetrics.getMaxAscent();
            } else {
                deviceY += (float) (font.getHeight() * timer.getDeviceBounds().height) / timer.getLogicalBounds().height;
            }
        }
        Rectangle rectangle = g2d.getClipBounds();
        // When y sits exactly one pixel below the clip's bottom edge, it is pulled back by one to
        // that edge.
        if (rectangle != null && deviceY - (double) rectangle.y - (double) rectangle.height == 1.0D) {
            deviceY--;
        }
        // Vertical fonts stack chars downward. The first char starts step * length above y, where
        // step is the ascent minus 2, and each char adds step + 2, which is the full ascent.
        // Example: ascent 12 and 3 chars give step 10, with chars at deviceY - 30, - 18 and - 6.
        if (font.vertical) {
            int step = fontmetrics.getAscent() - 2;
            double drawX = deviceX - 2D;
            double drawY = deviceY - step * text.length();
            int count = text.length();
            for (int index = 0; index < count; index++) {
                AttributedString attrString = createAttributedString(String.valueOf(text.charAt(index)), font, timer, fillFont);
                g2d.drawString(attrString.getIterator(), (float) drawX, (float) drawY);
                drawY += step + 2;
            }

        } else if (angle != 270.0) {
            g2d.drawString(attributedstring.getIterator(), (float) deviceX, (float) deviceY);
        } else {
            // At 270 the run is not rotated. A single char is drawn one step below y. Longer text
            // forms a column starting there, with each char placed ascent minus 4 lower than the
            // last.
            int step = fontmetrics.getAscent() - 4;
            double drawX = deviceX - 2D;
            double drawY = deviceY + step;
            if (text.length() == 1) {
                g2d.drawString(attributedstring.getIterator(), (float) drawX, (float) drawY);
            } else {
                int count = text.length();
                for (int index = 0; index < count; index++) {
                    AttributedString attrString = createAttributedString(String.valueOf(text.charAt(index)), font, timer, fillFont);
                    g2d.drawString(attrString.getIterator(), (float) drawX, (float) drawY);
                    drawY += step;
                }

            }
        }
        g2d.setTransform(affinetransform);
    }

    /**
     * Follows the same steps as drawGlyph for a string holding one surrogate pair, except there is
     * no displayability check. The pair is therefore drawn with fillFont as given, after any width
     * scaling.
     */
    private static void drawSurrogateGlyph(Graphics2D g2d, DelayTimer timer, WmfFont wmfFont, Font fillFont, String text, int x, int y, int i, int[] charSpacing) {
        AffineTransform affinetransform;
        int scale = wmfFont.getWidth();
        scaleTransform = null;
        if (scale != 0) {
            if (scaleTransform == null) {
                float scaleX = (((float) (wmfFont.width * 2) / (float) wmfFont.height) * 1.0F);
                scaleTransform = AffineTransform.getScaleInstance(scaleX, 1.0);
            }
            Font ft2 = fillFont.deriveFont(scaleTransform);
            fillFont = ft2;
        }
        int align = timer.getTextAlign();
        int maxDescent;
        AttributedString attributedstring = createAttributedString(text, wmfFont, timer, fillFont);
        FontMetrics fontmetrics = g2d.getFontMetrics(fillFont);
        maxDescent = fontmetrics.getMaxDescent();
        affinetransform = g2d.getTransform();
        timer.moveTo(x, y);
        double deviceX = timer.toDeviceX(x);
        double deviceY = timer.toDeviceY(y);
        double angle = wmfFont.getEscapement() / 10;
        if (angle != 270.0) {
            g2d.rotate(-Math.toRadians(wmfFont.getEscapement() / 10), deviceX, deviceY);
        }
        if ((align & 0x10) == 0) {
            if ((align & 8) != 0) {
                deviceY -= maxDescent;
            } else if (timer instanceof EmfDeviceContext) {
                deviceY += fontmetrics.getMaxAscent();
            } else {
                deviceY += (float) (wmfFont.getHeight() * timer.getDeviceBounds().height) / timer.getLogicalBounds().height;
            }
        }
        Rectangle rectangle = g2d.getClipBounds();
        if (rectangle != null && deviceY - (double) rectangle.y - (double) rectangle.height == 1.0D) {
            deviceY--;
        }
        if (wmfFont.vertical) {
            int step = fontmetrics.getAscent() - 2;
            double drawX = deviceX - 2D;
            double drawY = deviceY - step * text.length();
            int count = text.length();
            for (int index = 0; index < count; index++) {
                AttributedString attrString = createAttributedString(String.valueOf(text.charAt(index)), wmfFont, timer, fillFont);
                g2d.drawString(attrString.getIterator(), (float) drawX, (float) drawY);
                drawY += step + 2;
            }

        } else if (angle != 270.0) {
            g2d.drawString(attributedstring.getIterator(), (float) deviceX, (float) deviceY);
        } else {
            int step = fontmetrics.getAscent() - 4;
            double drawX = deviceX - 2D;
            double drawY = deviceY + step;
            if (text.length() == 1) {
                g2d.drawString(attributedstring.getIterator(), (float) drawX, (float) drawY);
            } else {
                int count = text.length();
                for (int index = 0; index < count; index++) {
                    AttributedString attrString = createAttributedString(String.valueOf(text.charAt(index)), wmfFont, timer, fillFont);
                    g2d.drawString(attrString.getIterator(), (float) drawX, (float) drawY);
                    drawY += step;
                }

            }
        }
        g2d.setTransform(affinetransform);
    }

    private static boolean isSymbolFont(String name) {
        if (FontUtils.isSymbolFont(name) || "Euclid Symbol".equals(name)) {
            return true;
        }
        return false;
    }

    /**
     * Used when the Java font name equals the face name. Offset-encoded faces take each byte as a
     * signed value less 29. Symbol faces map each unsigned byte into U+F000..U+F0FF, e.g. 0x41
     * becomes U+F041. Any other face is decoded by charset.
     */
    private static String decodeSymbolText(WmfFont wmfFont, byte[] bytes, String text) {
        String name = wmfFont.getFaceName();
        if (FontUtils.isOffsetEncodedFont(name)) {
            char[] chars = new char[bytes.length];
            for (int i = 0, len = bytes.length; i < len; i++) {
                chars[i] = (char) (bytes[i] - 29);
            }

            return new String(chars);
        }
        if (isSymbolFont(name)) {
            char[] chars = new char[bytes.length];
            for (int i = 0, len = bytes.length; i < len; i++) {
                chars[i] = (char) ((bytes[i] & 0xff) + 0xf000);
            }

            return new String(chars);
        }
        return decodeByCharset(wmfFont, bytes, text);
    }

    /**
     * Used when the Java font differs from the face name. The offset-encoded and charset branches
     * match decodeSymbolText, but for symbol faces each unsigned byte is kept as its own char
     * code, without the 0xF000 offset.
     */
    private static String decodeNonSymbolText(WmfFont wmfFont, Font font, byte[] bytes, String text) {
        String name = wmfFont.getFaceName();
        if (FontUtils.isOffsetEncodedFont(name)) {
            char[] chars = new char[bytes.length];
            for (int i = 0, len = bytes.length; i < len; i++) {
                chars[i] = (char) (bytes[i] - 29);
            }

            return new String(chars);
        }
        if (isSymbolFont(name)) {
            char[] chars = new char[bytes.length];
            for (int i = 0, len = bytes.length; i < len; i++) {
                if ((bytes[i] & 0xff) == 215) {
                    chars[i] = '.';
                } else if ((bytes[i] & 0xff) == 112) {
                    chars[i] = '\u220F';
                }
                chars[i] = (char) (bytes[i] & 0xff);
            }
            return new String(chars);
        }
        return decodeByCharset(wmfFont, bytes, text);
    }

    /**
     * The text argument reaches decodeByCharset as its str argument, which charset 1 uses as a
     * charset name; when the OS value is 1 it is replaced by GBK. The decoding branch depends on
     * whether the resolved Java font still carries the metafile face name.
     */
    public static String decodeText(WmfFont wmfFont, Font font, byte[] bytes, String text) {
        if (UIConstants.OS == 1) {
            text = "GBK";
        }
        String su;
        if (font.getName().equals(wmfFont.getFaceName())) {
            su = decodeSymbolText(wmfFont, bytes, text);
        } else {
            su = decodeNonSymbolText(wmfFont, font, bytes, text);
        }
        return su;
    }

    /**
     * Applies underline and strikeout from the metafile font, the Java font, and the context's
     * text color. A background fill is added only when the background mode is 2.
     */
    private static AttributedString createAttributedString(String text, WmfFont font, DelayTimer timer, Font font2) {
        AttributedString attributedstring = new AttributedString(text);
        if (font.isUnderline()) {
            attributedstring.addAttribute(TextAttribute.UNDERLINE, TextAttribute.UNDERLINE_ON);
        }
        if (font.isStrikeout()) {
            attributedstring.addAttribute(TextAttribute.STRIKETHROUGH, TextAttribute.STRIKETHROUGH_ON);
        }
        attributedstring.addAttribute(TextAttribute.FONT, font2);
        attributedstring.addAttribute(TextAttribute.FOREGROUND, timer.getTextColor());
        if (timer.getBkMode() == 2) {
            attributedstring.addAttribute(TextAttribute.BACKGROUND, timer.getBkColor());
        }
        return attributedstring;
    }

    /**
     * Maps the metafile family code to a logical Java font name, keeping the style and size. Codes
     * 0 to 4 have fixed names, and any other code becomes Dialog.
     */
    private static Font deriveFallbackFont(WmfFont font, Font font2) {
        String text = "Default";
        switch (font.getFamily()) {
            case 0:
                text = "Default";
                break;
            case 1:
                text = "Serif";
                break;
            case 2:
                text = "SansSerif";
                break;
            case 3:
                text = "Monospaced";
                break;
            case 4:
                text = "DialogInput";
                break;
            default:
                text = "Dialog";
                break;
        }
        return new Font(text, font2.getStyle(), font2.getSize());
    }

    /**
     * Only fonts whose family came out as Dialog (the family Java reports for a name it cannot
     * find) or PMingLiU are replaced through the family mapping. All others pass through
     * unchanged.
     */
    public static Font resolveFont(WmfFont text, Font font2) {
        String name = font2.getFamily();
        if ("Dialog".equals(name) || "PMingLiU".equals(name)) {
            font2 = deriveFallbackFont(text, font2);
        }
        return font2;
    }

    /**
     * 根据WMF字体的字符集把字节数组解码为字符串。
     */
    public static String decodeByCharset(WmfFont text, byte[] bytes, String str) {
        // Null bytes decode to a single space, so the result is never null.
        if (bytes == null) {
            return " ";
        }
        try {
            switch (text.getCharset()) {
                // Charset 0 looks at the first high byte. A byte in 0x80..0x9F picks cp1254 and
                // one in 0xA0..0xFF picks GBK; bytes that are all 7-bit decode as ISO-8859-1.
                // Example: bytes 0x41 0xB0 0xA1 decode as GBK, decided at the second byte.
                case 0:
                    for (byte b : bytes) {
                        if (b >= -128 && b <= -97) {
                            return new String(bytes, "cp1254");
                        }
                        if (b >= -96 && b <= -1) {
                            return new String(bytes, "GBK");
                        }
                    }
                    return new String(bytes, "ISO-8859-1");
                case 1:
                    // Charset 1: if any byte is high and the face is one of the three listed
                    // names, the bytes decode as ISO-8859-1. Otherwise a null str decodes with GBK
                    // on OS value 1 and with the platform default elsewhere, and a non-null str is
                    // used as the charset name.
                    for (int j = 0; j < bytes.length; j++) {
                        if (bytes[j] < 0) {
                            if (text.getFaceName().equals("Symbol")
                                    || text.getFaceName().equals("Euclid Math Two")
                                    || text.getFaceName().equals("Euclid Math One")) {
                                return new String(bytes, "ISO-8859-1");
                            }
                        }
                    }
                    if (str == null) {
                        if (UIConstants.OS == 1) {
                            return new String(bytes, "GBK");
                        } else {
                            return new String(bytes);
                        }
                    }
                    return new String(bytes, str);
                case 2:
                    // Charset 2 decodes as ISO-8859-1 only when a high byte is present. All-7-bit
                    // bytes break out to the platform default decoding at the end.
                    for (int i = 0; i < bytes.length; i++) {
                        if (bytes[i] < 0) {
                            String s = new String(bytes, "ISO-8859-1");
                            return s;
                        }
                    }
                    break;
                // Each fixed charset code maps to one Java charset name. A name the runtime does
                // not support throws UnsupportedEncodingException, which is caught and falls
                // through to the default decoding below.
                case 128:
                    return new String(bytes, "Shift_JIS");
                case 129:
                    return new String(bytes, "cp949");
                case 130:
                    return new String(bytes, "x-Johab");
                case 134:
                    return new String(bytes, "GBK");
                case 136:
                    return new String(bytes, "Big5");
                case 161:
                    return new String(bytes, "windows-1253");
                case 162:
                    return new String(bytes, "cp1254");
                case 163:
                    return new String(bytes, "cp1258");
                case 177:
                    return new String(bytes, "windows-1255");
                case 178:
                    return new String(bytes, "windows-1256");
                case 204:
                    return new String(bytes, "windows-1251");
                case 222:
                    return new String(bytes, "cp874");
                case 238:
                    return new String(bytes, "cp1250");
                case 255:
                    return new String(bytes, "cp437");
                default:
                    break;
            }
        } catch (UnsupportedEncodingException exception) {
        }
        // Reached for unlisted codes, for charset 2 without high bytes, and after an unsupported
        // charset name. It decodes with the platform default charset.
        return new String(bytes);
    }
}
