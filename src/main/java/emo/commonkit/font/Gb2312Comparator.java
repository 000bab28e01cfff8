/*
 * Sorts strings by their GB2312 byte sequences, falling back to plain String order.
 */
package emo.commonkit.font;

import java.io.UnsupportedEncodingException;
import java.util.Comparator;

/**
 * Gb2312比较器
 */
public class Gb2312Comparator implements Comparator
{
    /**
     * 比较GB2312编码
     */
    public int compareGb2312(String fontPath1, String fontPath2)
    {
        try
        {
            // Decoding with ISO-8859-1 turns each byte into one char from 0 to 255, so compareTo
            // orders by the unsigned GB2312 bytes.
            String version1 = new String(fontPath1.getBytes("GB2312"), "ISO-8859-1");
            String version2 = new String(fontPath2.getBytes("GB2312"), "ISO-8859-1");
            return version1.compareTo(version2);
        }
        catch (UnsupportedEncodingException unknowException)
        {}
        // Reached only when a charset is not supported. It compares the original strings in
        // natural order.
        return fontPath1.compareTo(fontPath2);
	}
    
    /**
     * 比较
     */
	@Override
	public int compare(Object object1, Object object2)
    {
        return compareGb2312((String)object1, (String)object2);
	}
}
