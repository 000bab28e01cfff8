/*
 * A serializable key made of a family name, style flags and a begin and end character. Equality
 * requires all four fields to match, and the hash mixes the same four fields.
 */
package emo.commonkit.font;

import java.io.Serializable;

/**
 * 字体键（类）
 */
public class FontKey implements Serializable 
{
    /**
     * 字体族
     */
    String fontFamily;

    /**
     * 样式标志
     */
    int styleFlags;

    /**
     * 开始字符
     */
    char beginChar;

    /**
     * 结束字符
     */
    char endChar;

    /**
     * 构造器，构造字体键
     */
    public FontKey(String fontFamily, int styleFlags, char beginChar, char endChar) 
    {
        // The fields are set through setValues, so this class, subclasses and package code can
        // reset a key in place.
        setValues(fontFamily, styleFlags, beginChar, endChar);
    }

    /**
     * 设置字体键数值
     */
    protected void setValues(String fontName, int styleFlags, char beginChar, char endChar) 
    {
        this.fontFamily = fontName;
        this.styleFlags = styleFlags;
        this.beginChar = beginChar;
        this.endChar = endChar;
    }

    /**
     * 等于对象
     */
    @Override
    public boolean equals(Object object) 
    {
        if (object == this) return true;

        if (!(object instanceof FontKey)) return false;
        FontKey fontKey = (FontKey)object;
        // A null fontFamily throws NullPointerException here and in hashCode, so keys need a
        // non-null family.
        if (fontFamily.equals(fontKey.fontFamily) && styleFlags == fontKey.styleFlags &&
         beginChar == fontKey.beginChar && endChar == fontKey.endChar) 
        {
            return true;
        }
        return false;
    }

    /**
     * 获得哈希值
     */
    @Override
    public int hashCode() 
    {
        // XORs the family hash with the style flags, then folds in beginChar and endChar with
        // multiplier 31. Overflow wraps silently, as in String.hashCode.
        return (31 * (31 * (fontFamily.hashCode() ^ styleFlags) + beginChar) + endChar);
    }
}
