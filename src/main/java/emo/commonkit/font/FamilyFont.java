package emo.commonkit.font;

import java.awt.Font;
import java.awt.font.TextAttribute;
import java.awt.font.TransformAttribute;
import java.awt.geom.AffineTransform;
import java.text.AttributedCharacterIterator;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import sun.font.Font2D;
import sun.font.FontAccess;
import sun.font.FontUtilities;
import sun.font.SunFontManager;
import sun.font.TrueTypeFont;

/**
 * 实现字体
 */
public class FamilyFont extends Font {
    /**
     * 字号
     */
    public float pointSize;
    /**
     * The family name is cached here. It feeds familyHash, which equals and hashCode use.
     */
    public String familyName;
    public boolean cjk;
    public int familyHash;

    /**
     * 实现字体
     *
     * @param tFont 初始字体
     */
    public FamilyFont(final Font tFont) {
        // pointSize is taken from the integer size here, so a fractional size is lost with this
        // constructor.
        super(tFont.getName(), tFont.getStyle(), tFont.getSize());
        familyName = this.getFamily();
        pointSize = tFont.getSize();
        cjk = FontFileParseKit.isCJKFont(familyName);
        familyHash = familyName.hashCode();
    }

    public FamilyFont(final FamilyFont tFont) {
        super(tFont.getName(), tFont.getStyle(), tFont.getSize());
        familyName = tFont.getFamily();
        pointSize = tFont.pointSize;
        cjk = FontFileParseKit.isCJKFont(familyName);
        familyHash = familyName.hashCode();
    }

    /**
     * 实现字体
     *
     * @param family 字体家族
     * @param style  样式
     * @param size   字号
     */
    public FamilyFont(String family, int style, float size) {
        // AWT gets the size rounded to the nearest integer, for example 10.5 becomes 11, while
        // pointSize keeps the exact float.
        super(family, style, (int) (size + 0.5f));
        if (family != null && family.length() > 0) {
            char chr = family.charAt(0);

            // A family whose first character is '汉' or '文' keeps the name as given instead of the
            // name AWT resolves.
            if (chr == '汉' || chr == '文') {
                familyName = family;
            } else {
                familyName = this.getFamily();
            }
        } else {
            familyName = this.getFamily();
        }

        pointSize = size;
        cjk = FontFileParseKit.isCJKFont(familyName);
        familyHash = familyName.hashCode();
    }

    public float getPointSize() {
        return pointSize;
    }

    /**
     * 实现字体 只是为了deriveFont实现
     *
     * @param attributes 属性
     */
    private FamilyFont(Map attributes) {
        super(attributes);
    }

    @Override
    public Map getAttributes() {
        return super.getAttributes();
    }

    /**
     * The hash mixes the same fields equals compares, together with style, so equal fonts hash
     * alike.
     */
    @Override
    public int hashCode() {
        return ((((17 * 37 + Float.floatToIntBits(pointSize)) * 37 + (cjk ? 1
                : 0)) * 37 + familyHash) * 37 + style);
    }

    @Override
    public String getName() {
        return name;
    }

    /**
     * Compares this <code>FamilyFont</code> object to the specified
     * <code>Object</code>. The result is <code>true</code> if and only if the
     * argument is a <code>FamilyFont</code> object that has the same
     * <code>pointSize</code>, <code>cjk</code> flag and family hash as this
     * <code>FamilyFont</code> object and is equal as a <code>Font</code>.
     *
     * @param obj the <code>Object</code> to compare this <code>FamilyFont</code>
     *            object against
     * @return <code>true</code> if the <code>FamilyFont</code> objects are equal;
     * <code>false</code> otherwise.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }

        if (obj instanceof FamilyFont) {
            FamilyFont font = (FamilyFont) obj;
            if (this.pointSize == font.pointSize && this.cjk == font.cjk
                    && this.familyHash == font.familyHash
                    && super.equals(obj)) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Returns the concatenated
     * <code>familyName</code>, <code>style</code>
     * and <code>size</code>
     * of this <code>FamilyFont</code> object.
     *
     * @return a <code>String</code> representation of this
     * <code>FamilyFont</code> object.
     */
    @Override
    public String toString() {
        return "[ family : " + familyName + ", style : " + style + ", size : " + size + " ]";
    }

    /**
     * Creates a new <code>FamilyFont</code>object by replicating the current
     * <code>FamilyFont</code> object and applying a new style and size to it.
     *
     * @param style the style for the new <code>FamilyFont</code> object
     * @param size the size for the new <code>FamilyFont</code> object
     * @return a new <code>FamilyFont</code> object with the specified style and size.
     */
    @Override
    public Font deriveFont(int style, float size) {
        // Unlike the other derive methods, this one does not copy familyName, cjk or familyHash.
        // familyName is resolved later by getFamily and familyHash stays 0, which affects hashing
        // and equals.
        FamilyFont derivedFont = new FamilyFont(applyStyle(style, applySize(size, this.getAttributes())));
        derivedFont.pointSize = size;

        return derivedFont;
    }

    /**
     * Creates a new <code>FamilyFont</code>object by replicating the current
     * <code>FamilyFont</code> object and applying a new style and transform to it.
     *
     * @param style the style for the new <code>FamilyFont</code>
     * @param trans the transform for the new <code>FamilyFont</code>
     * @return a new <code>FamilyFont</code> object with the specified style.
     */
    @Override
    public Font deriveFont(int style, AffineTransform trans) {
        FamilyFont derivedFont = new FamilyFont(applyStyle(style, withTransform(trans, this.getAttributes())));
        derivedFont.pointSize = this.pointSize;
        derivedFont.familyName = this.familyName;
        derivedFont.cjk = this.cjk;
        derivedFont.familyHash = this.familyHash;
        return derivedFont;
    }

    /**
     * Creates a new <code>FamilyFont</code>object by replicating the current
     * <code>FamilyFont</code> object and applying a new size to it.
     *
     * @param size the size for the new <code>FamilyFont</code> object
     * @return a new <code>FamilyFont</code> object with the specified size.
     */
    @Override
    public Font deriveFont(float size) {
        FamilyFont derivedFont = new FamilyFont(applySize(size, this.getAttributes()));
        derivedFont.pointSize = size;
        derivedFont.familyName = this.familyName;
        derivedFont.cjk = this.cjk;
        derivedFont.familyHash = this.familyHash;
        return derivedFont;
    }

    /**
     * Creates a new <code>FamilyFont</code>object by replicating the current
     * <code>FamilyFont</code> object and applying a new style to it.
     *
     * @param style the style for the new <code>FamilyFont</code>
     * @return a new <code>FamilyFont</code> object with the specified style.
     */
    @Override
    public Font deriveFont(int style) {
        FamilyFont derivedFont = new FamilyFont(applyStyle(style, this.getAttributes()));

        derivedFont.pointSize = this.pointSize;
        derivedFont.familyName = this.familyName;
        derivedFont.cjk = this.cjk;
        derivedFont.familyHash = this.familyHash;
        return derivedFont;
    }

    /**
     * Creates a new <code>FamilyFont</code>object by replicating the current
     * <code>FamilyFont</code> object and applying a new <code>Attributes</code>
     * to it.
     *
     * @param attributes the attributes to apply to the new <code>FamilyFont</code> object.
     */
    @Override
    public Font deriveFont(Map attributes) {
        // Only attributes this Font recognises are taken from the argument. Null values are
        // ignored instead of clearing the existing value.
        Map newAttributes = new Hashtable(this.getAttributes());
        AttributedCharacterIterator.Attribute[] attrs = this
                .getAvailableAttributes();

        for (int i = 0; i < attrs.length; ++i) {
            Object value = attributes.get(attrs[i]);

            if (value != null) {
                newAttributes.put(attrs[i], value);
            }
        }

        FamilyFont derivedFont = new FamilyFont(newAttributes);
        derivedFont.pointSize = this.pointSize;
        derivedFont.familyName = this.familyName;
        derivedFont.cjk = this.cjk;
        derivedFont.familyHash = this.familyHash;
        return derivedFont;
    }

    @Override
    public Font deriveFont(AffineTransform trans) {
        FamilyFont derivedFont = new FamilyFont(withTransform(trans,
                this.getAttributes()));
        derivedFont.pointSize = this.pointSize;
        derivedFont.familyName = this.familyName;
        derivedFont.cjk = this.cjk;
        derivedFont.familyHash = this.familyHash;
        return derivedFont;
    }

    /**
     * This returns null when the platform has no EUDC font. Otherwise it binds the new font
     * directly to that font's handle.
     */
    public static FamilyFont createEudcFont(int style, float size) {
        TrueTypeFont eudcTTF = SunFontManager.getInstance().getEUDCFont();

        if (eudcTTF != null) {
            HashMap<TextAttribute, Object> map = new HashMap<TextAttribute, Object>();
            map.put(TextAttribute.FAMILY, "EUDC");
            map.put(TextAttribute.SIZE, size);

            if ((style & 1) != 0) {
                map.put(TextAttribute.WEIGHT, TextAttribute.WEIGHT_BOLD);
            }

            if ((style & 2) != 0) {
                map.put(TextAttribute.POSTURE, TextAttribute.POSTURE_OBLIQUE);
            }

            FamilyFont family = new FamilyFont(map);
            FontAccess.getFontAccess().setFont2D(family, eudcTTF.handle);
            FontAccess.getFontAccess().setCreatedFont(family);
            family.familyName = "EUDC";
            family.pointSize = size;
            family.cjk = false;
            family.familyHash = family.familyName.hashCode();
            return family;
        }

        return null;
    }

    private static Map withTransform(AffineTransform trans, Map attrMap) {
        Map newMap = new HashMap(attrMap);
        newMap.put(TextAttribute.TRANSFORM, new TransformAttribute(trans));
        return newMap;
    }

    /**
     * Bits absent from style remove the weight or posture, so the style replaces the previous one
     * rather than adding to it.
     */
    private static Map applyStyle(int style, Map attrMap) {
        Map newMap = new HashMap(attrMap);

        if ((style & 1) != 0) {
            newMap.put(TextAttribute.WEIGHT, TextAttribute.WEIGHT_BOLD);
        } else {
            newMap.remove(TextAttribute.WEIGHT);
        }

        if ((style & 2) != 0) {
            newMap.put(TextAttribute.POSTURE, TextAttribute.POSTURE_OBLIQUE);
        } else {
            newMap.remove(TextAttribute.POSTURE);
        }

        return newMap;
    }

    private static Map applySize(float size, Map attrMap) {
        Map newMap = new HashMap(attrMap);
        Float sizeFloat = new Float(size);
        newMap.put(TextAttribute.SIZE, sizeFloat);
        return newMap;
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
    }

    public FamilyFont copy() {
        FamilyFont derivedFont = new FamilyFont(this.getAttributes());
        derivedFont.pointSize = pointSize;
        derivedFont.familyName = familyName;
        derivedFont.cjk = cjk;
        derivedFont.familyHash = familyHash;
        return derivedFont;
    }

    /**
     * When the name is unset, the family is resolved lazily: a TrueType font gives its own family
     * name, and other fonts use the AWT name.
     */
    @Override
    public String getFamily() {
        if (familyName == null) {
            Font2D font2D = FontUtilities.getFont2D(this);

            if (font2D instanceof TrueTypeFont) {
                familyName = font2D.getFamilyName(null);
            } else {
                familyName = super.getFamily();
            }
        }

        return familyName;
    }

    /**
     * After clearing, the next getFamily call resolves the name again. familyHash is not
     * recomputed.
     */
    public void clearFamily() {
        familyName = null;
    }
}
