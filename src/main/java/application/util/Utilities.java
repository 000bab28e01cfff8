package application.util;

import java.io.File;

import emo.enative.ENativeMethods;
import vba.office.MacroRunException;

/**
 * Helpers of the application's object model: units (points, centimetres, pixels and the units by
 * number that vba.office.Utilities knows), command ids, file names, downloads and registry keys.
 */
public class Utilities {

    /** Points in a centimetre: 72 points to the inch, 2.54 centimetres to the inch. */
    private static final float CM_PT = (float) (72d / 2.54d);

    public static float centimeterToPoint(float cm) {
        return cm * CM_PT;
    }

    public static float pixelToPoint(int pixel) {
        return vba.office.Utilities.pixelToPoint(pixel);
    }

    /** A length in the unit with the number, in points. */
    public static float otherToPoint(float value, int unit) {
        return vba.office.Utilities.unitToPoint(value, unit);
    }

    public static float otherToPoint(double value, int unit) {
        return otherToPoint((float) value, unit);
    }

    public static float changeUnit(float value, int fromUnit, int toUnit) {
        return vba.office.Utilities.changeUnit(fromUnit, toUnit, value);
    }

    /** The program's command id for an id of the object model. */
    public static int translateID(int id) {
        return vba.office.Utilities.translateID(id);
    }

    /** Downloads a URL to a local file; the local path. */
    public static String download(String url) {
        return vba.office.Utilities.download(url);
    }

    /** True when the text, less its surrounding blanks, is a number such as "12" or "10.5". */
    public static boolean isNumeric(String text) {
        return text != null && text.trim().matches("[+-]?(\\d+\\.?\\d*|\\.\\d+)");
    }

    /**
     * True when the name can name a file: not empty, and none of the characters that file names
     * can not hold. With path set, the name may hold folders (separators and a drive colon).
     */
    public static boolean isNameValid(String name, boolean path) {
        if (name == null || name.trim().length() == 0) {
            return false;
        }
        String bad = path ? "*?\"<>|" : "\\/:*?\"<>|";
        for (int i = 0; i < name.length(); i++) {
            char c = name.charAt(i);
            if (c < ' ' || bad.indexOf(c) >= 0) {
                return false;
            }
        }
        if (path) {
            int colon = name.indexOf(':');
            return colon < 0 || colon == 1 && name.indexOf(':', 2) < 0;
        }
        return true;
    }

    /** Throws when the file can not be read, or, for kind 4, is no picture that can be read. */
    public static void checkFileSuitable(String name, int kind) {
        File f = name == null ? null : new File(name);
        if (f == null || !f.isFile() || !f.canRead()) {
            throw new MacroRunException("文件不存在或不可读: " + name);
        }
        if (kind == 4 && vba.office.Utilities.checkImageFormat(f) == null) {
            throw new MacroRunException("不支持的图片格式: " + name);
        }
    }

    public static String readKey(int root, String key, String value, int type) {
        return ENativeMethods.readKey(root, key, value, type);
    }

    public static boolean writeKey(int root, String key, String value, String data, int type) {
        return ENativeMethods.writeKey(root, key, value, data, type);
    }

    public static boolean deleteKey(int root, String key, String value, boolean withKey) {
        return ENativeMethods.deleteKey(root, key, value, withKey);
    }
}
