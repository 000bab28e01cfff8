package emo.system;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

/**
 * The product's configuration: values by id (17 the licence mode, 6 the product name, 9 the
 * edition, 7 the version, 49 and 50 the registered unit, and so on) and named properties. They are
 * kept in product.properties in the user's data folder (AppPaths id 4); what was never set is null.
 */
public class AppConfig {

    private static Properties values;

    private static File file() {
        return new File(AppPaths.getPath(4), "product.properties");
    }

    private static synchronized Properties values() {
        if (values == null) {
            values = new Properties();
            File f = file();
            if (f.isFile()) {
                try (InputStream in = new FileInputStream(f)) {
                    values.load(in);
                } catch (IOException e) {
                    ErrorLog.log(e);
                }
            }
        }
        return values;
    }

    private static synchronized void save() {
        try (OutputStream out = new FileOutputStream(file())) {
            values().store(out, null);
        } catch (IOException e) {
            ErrorLog.log(e);
        }
    }

    /** The value with the id, or null. */
    public static String get(int id) {
        return values().getProperty(Integer.toString(id));
    }

    /** A named property; trimmed when trim is set. */
    public static String getValue(String name, boolean trim) {
        String v = values().getProperty(name);
        return v != null && trim ? v.trim() : v;
    }

    /** Sets the values with the ids, one for one, and keeps them. */
    public static synchronized void setValues(int[] ids, String[] vals) {
        Properties p = values();
        for (int i = 0; i < ids.length && i < vals.length; i++) {
            if (vals[i] == null) {
                p.remove(Integer.toString(ids[i]));
            } else {
                p.setProperty(Integer.toString(ids[i]), vals[i]);
            }
        }
        save();
    }

    /** Keeps the registered unit: the flag and the unit's name (ids 49 and 50). */
    public static void saveUnit(String flag, String unit) {
        setValues(new int[] {49, 50}, new String[] {flag, unit});
    }

    /** The configuration holds the licence mode and the version. */
    public static boolean isConfigValid() {
        return get(17) != null && get(7) != null;
    }

}
