package app.chart.node;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The font table of the formula nodes: attribute key 10 holds a short font code, and this table
 * maps each code to its font name and back. Codes are dense indexes, given out in the order the
 * names are first registered.
 */
public final class FontCodes {

    private static final ArrayList<String> names = new ArrayList<String>();
    private static final HashMap<String, Short> codes = new HashMap<String, Short>();

    private FontCodes() {
    }

    /**
     * 根据字体名查找字体代码
     * @param name 字体名称
     * @return 字体代码, -1 if the name has not been registered
     */
    public static synchronized short codeOf(String name) {
        Short code = name == null ? null : codes.get(name);
        return code == null ? -1 : code.shortValue();
    }

    /**
     * 根据字体名查找备用字体代码: the code of the name, registering the name first when it is not
     * in the table yet, so the default fonts always have a code.
     * @param name 字体名称
     * @return 字体代码
     */
    public static synchronized short altCodeOf(String name) {
        short code = codeOf(name);
        if (code < 0 && name != null) {
            code = (short) names.size();
            names.add(name);
            codes.put(name, Short.valueOf(code));
        }
        return code;
    }

    /**
     * 根据字体代码取得字体名称
     * @param code 字体代码
     * @return 字体名称, null for an unknown code
     */
    public static synchronized String nameOf(short code) {
        return code >= 0 && code < names.size() ? names.get(code) : null;
    }

}
