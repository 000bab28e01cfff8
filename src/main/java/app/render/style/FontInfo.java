package app.render.style;

import emo.commonkit.font.FamilyFont;
import emo.commonkit.font.FontFileParseKit;

import java.awt.Font;
import java.awt.font.TextAttribute;
import java.awt.font.TransformAttribute;
import java.awt.geom.AffineTransform;
import java.util.Map;

/**
 * Records the font related information.
 * 
 */
public class FontInfo
{
    private ScaleConverter scaler;

    private Font font;

    private int fontId;

    private String fontName;

    private int scaledSize;

    private int scaledWidth;

    private int rotation;

    private int orientation;

    private int boldness;

    private boolean italic;

    private boolean underline;

    private boolean strikethrough;

    private int charset;

    private byte fontFamily;

    private byte quality;

    private byte outputPrecision;

    private byte clipPrecision;

    private boolean transformed;

    /**
     * Creates a new FontInfo with specified ScaleConverter.
     * 
     * @param scaler the ScaleConverter
     */
    public FontInfo(ScaleConverter scaler) {
        this.scaler = scaler;
    }

    /**
     * Updates the font properties by specified font.
     * 
     * @param font the new font
     * @return true if font information is changed; otherwise false
     */
    protected boolean updateFont(Font font) {
        // The quick path replaces the font whenever either side is null or name, italic style or
        // point size differ; only fonts equal on all of these reach the attribute checks below.
        if (this.font == null || font == null || !this.font.getFontName().equals(font.getFontName()) ||
                this.font.isItalic() != font.isItalic() || this.font.getSize2D() != font.getSize2D()) {
            this.font = font;
        } else {
            final Map previousAttributes = this.font.getAttributes();
            final Map newAttributes = font.getAttributes();
            final Object previousWidth = previousAttributes.get(TextAttribute.WIDTH);
            final Object newWidth = newAttributes.get(TextAttribute.WIDTH);
            // A missing WIDTH on either side counts as a change, so two fonts that both lack the
            // attribute are still treated as different and recomputed.
            if (previousWidth == null || newWidth == null || ((Float) previousWidth).floatValue() != ((Float) newWidth).floatValue()) {
                this.font = font;
            } else {
                final Object previousWeight = previousAttributes.get(TextAttribute.WEIGHT);
                final Object newWeight = newAttributes.get(TextAttribute.WEIGHT);
                // Same rule for WEIGHT: absence on either side forces a recompute rather than
                // comparing as equal.
                if (previousWeight == null || newWeight == null || ((Float) previousWeight).floatValue() != ((Float) newWeight).floatValue()) {
                    this.font = font;
                } else {
                    // This cast assumes both fonts carry a TRANSFORM attribute; a null value here
                    // throws instead of being treated as a change.
                    final AffineTransform previousTransform = ((TransformAttribute) previousAttributes.get(TextAttribute.TRANSFORM)).getTransform();
                    final AffineTransform newTransform = ((TransformAttribute) newAttributes.get(TextAttribute.TRANSFORM)).getTransform();
                    if (previousTransform.getScaleX() != newTransform.getScaleX() ||
                            previousTransform.getScaleY() != newTransform.getScaleY() ||
                            previousTransform.getShearX() != newTransform.getShearX() ||
                            previousTransform.getShearY() != newTransform.getShearY() ||
                            previousTransform.getTranslateX() != newTransform.getTranslateX() ||
                            previousTransform.getTranslateY() != newTransform.getTranslateY()) {
                        this.font = font;
                    } else {
                        return false;
                    }
                }
            }
        }
        // Reached on every change path; an unchanged font returns false above without touching the
        // derived fields or consuming a new id.
        recompute();
        return true;
    }

    /**
     * Calculates all the relative properties for font record.
     */
    private void recompute() {
        // A null font is replaced by a fixed 12 point plain default so the derived fields are
        // always filled.
        if (font == null) {
            font = new FamilyFont("永中宋体", Font.PLAIN, 12.0F); //$NON-NLS-1$
        }

        // Font record
        fontId = ++IdSource.nextId;

        final Map attributes = font.getAttributes();
        AffineTransform transform = null;
        final Object transformAttribute = attributes.get(TextAttribute.TRANSFORM);
        if (transformAttribute != null) {
            transform = ((TransformAttribute) transformAttribute).getTransform();
        }

        // Parse the AffineTransform
        int rotation = 0;
        double scaleFactor = 1.0;
        transformed = false;
        // Only three transform shapes are understood: pure translation marks the font as
        // transformed, an exact half scale halves the size, and a pure quarter turn sets the
        // rotation; anything else also marks it as transformed.
        if (transform != null && !transform.isIdentity()) {
            final double scaleX = transform.getScaleX();
            final double scaleY = transform.getScaleY();
            final double shearX = transform.getShearX();
            final double shearY = transform.getShearY();
            final double translateX = transform.getTranslateX();
            final double translateY = transform.getTranslateY();
            if (translateX != 0.0 || translateY != 0.0) {
                transformed = true;
            } else if (shearX == 0.0 && shearY == 0.0 && scaleX == 0.5 && scaleY == 0.5) {
                scaleFactor = 0.5;
            } else if (scaleX == 0.0 && scaleY == 0.0 && shearX == -shearY) {
                if (shearX > 0) {
                    rotation = 900;
                } else {
                    rotation = 2700;
                }
                scaleFactor = Math.abs(shearX);
            } else {
                transformed = true;
            }
        }

        fontName = font.getFontName();
        // The size is scaled by the transform scale before conversion, e.g. a 12 point font with
        // the half scale transform is converted as 6.0.
        scaledSize = scaler.scaleToInt(font.getSize2D() * scaleFactor);
        final Object widthAttribute = attributes.get(TextAttribute.WIDTH);
        if (widthAttribute == null) {
            // Without a WIDTH attribute the width is taken as 1.0 times the scale factor.
            scaledWidth = scaler.scaleToInt(scaleFactor);
        } else {
            scaledWidth = scaler.scaleToInt(((Float) widthAttribute).floatValue() * scaleFactor);
        }
        // A transformed font drops any rotation, so rotation and orientation are both zero then.
        this.rotation = (transformed ? 0 : rotation);
        orientation = (transformed ? 0 : rotation);
        final Object weightAttribute = attributes.get(TextAttribute.WEIGHT);
        if (weightAttribute == null) {
            // Weight is multiplied by 20 before conversion, so the default weight of 1.0 converts
            // as 20.0 and a WEIGHT of 2.0 as 40.0, each times the scale factor.
            boldness = scaler.scaleToInt(scaleFactor * 20.0);
        } else {
            boldness = scaler.scaleToInt(((Float) weightAttribute).floatValue() * scaleFactor * 20.0);
        }
        italic = font.isItalic();
        underline = false;
        strikethrough = false;
        // 134 is the GB2312 character set, 0 the ANSI one
        charset = FontFileParseKit.isCJKFont(fontName) ? 134 : 0;
        fontFamily = 0x0;
        quality = 0x0;
        outputPrecision = 4;
        clipPrecision = 0;
    }

    /**
     * Gets the font identity
     * 
     * @return the identity
     */
    protected int getFontId() {
        return fontId;
    }

    /**
     * Gets the font name.
     * 
     * @return the font name
     */
    protected String getFontName() {
        return fontName;
    }

    /**
     * Gets the scaled font size.
     * 
     * @return the scaled font size
     */
    protected int getScaledSize() {
        return scaledSize;
    }

    /**
     * Gets the scaled font width in logical units.
     * 
     * @return the scaled width
     */
    protected int getScaledWidth() {
        return scaledWidth;
    }

    /**
     * Gets the absolute rotation that is in tenths of a degree.
     * 
     * @return the rotation angle
     */
    protected int getRotation() {
        return rotation;
    }

    /**
     * Gets the absolute orientation that is in tenths of a degree.
     * 
     * @return the orientation angle
     */
    protected int getOrientation() {
        return orientation;
    }

    /**
     * Gets the bold weight.
     * 
     * @return the bold weight
     */
    protected int getBoldness() {
        return boldness;
    }

    /**
     * Gets the flag to indicate whether italic or not.
     * 
     * @return true if italic; otherwise false
     */
    protected boolean isItalic() {
        return italic;
    }

    /**
     * Gets the flag to indicate whether underline or not.
     * 
     * @return true if underline; otherwise false
     */
    protected boolean isUnderline() {
        return underline;
    }

    /**
     * Gets the flag to indicate whether strikethrough or not.
     * 
     * @return true if strikethrough; otherwise false
     */
    protected boolean isStrikethrough() {
        return strikethrough;
    }

    /**
     * Gets the character set.
     * 
     * @return the character set
     */
    protected int getCharset() {
        return charset;
    }

    /**
     * Gets the font family.
     * 
     * @return the font family
     */
    protected byte getFontFamily() {
        return fontFamily;
    }

    /**
     * Gets the quality.
     * 
     * @return the quality
     */
    protected byte getQuality() {
        return quality;
    }

    /**
     * Gets the output precision.
     * 
     * @return the output precision
     */
    protected byte getOutputPrecision() {
        return outputPrecision;
    }

    /**
     * Gets the clip precision.
     * 
     * @return the clip precision
     */
    protected byte getClipPrecision() {
        return clipPrecision;
    }

    /**
     * Gets the flag to indicate whether transformed or not.
     * 
     * @return true if transformed; otherwise false
     */
    protected boolean isTransformed() {
        return transformed;
    }

}
