/*
 * A mutable pair of a family string and an int style, used as a hash key. Equality and hashing use
 * both fields. FontInfoCache reuses one instance as a lookup key by calling setFamilyStyle, so an
 * instance that is already stored in a hash table must not be changed.
 */
package emo.commonkit.font;

/**
 * 字体族样式（类）
 */
public class FontFamilyStyle 
{
    /**
     * 字体族
     */
    public String family;

    /**
     * 样式
     */
    public int style;

    /**
     * 构造器，构造字体族样式
     */
    public FontFamilyStyle(String family, int style) 
    {
        this.family = family;
        this.style = style;
    }

    /**
     * 设置字体族数值
     */
    public void setFamilyStyle(String family, int style) 
    {
        this.family = family;
        this.style = style;
    }

    /**
     * 设置字体族名称
     */
    public void setFamily(String family) 
    {
        this.family = family;
    }

    /**
     * 获得哈希值
     */
    @Override
    public int hashCode() 
    {
        // Mixes the family hash with the style. A null family throws NullPointerException here and
        // in equals, so every key needs a non-null family.
        int result = 17;
        result = 31 * result + family.hashCode();
        result = 17 * result + style;
        return result;
    }

    /**
     * 等于对象
     */
    @Override
    public boolean equals(Object object) 
    {
        if (object == this) return true;

        if (object instanceof FontFamilyStyle) 
        {
            FontFamilyStyle that = (FontFamilyStyle)object;
            // Both fields must match. The style is tested first, so the string comparison runs
            // only when the styles agree.
            if (this.style == that.style && this.family.equals(that.family)) 
            {
                return true;
            }
            return false;
        } 
        return false;
    }

    /**
     * 获得字符串
     */
    @Override
    public String toString() 
    {
        StringBuffer buffer = new StringBuffer();
        buffer.append("family: ").append(family).append(" style: ").append(style);
        return buffer.toString();
    }
}
