package app.util.font;

import java.io.UnsupportedEncodingException;
import java.util.Comparator;

/**
 * Orders font names by their Big5 code, the order of traditional Chinese names in the font lists.
 */
public class Big5FontNameComparator implements Comparator
{
    /**
     * Compares two names by the bytes of their Big5 encoding.
     */
    public int compareBig5(String name1, String name2)
    {
        try
        {
            String code1 = new String(name1.getBytes("Big5"), "ISO-8859-1");
            String code2 = new String(name2.getBytes("Big5"), "ISO-8859-1");
            return code1.compareTo(code2);
        }
        catch (UnsupportedEncodingException unknownException)
        {}
        // Falls back to UTF-16 order only when the runtime lacks one of the two charsets.
        return name1.compareTo(name2);
    }

    @Override
    public int compare(Object object1, Object object2)
    {
        return compareBig5((String)object1, (String)object2);
    }
}
