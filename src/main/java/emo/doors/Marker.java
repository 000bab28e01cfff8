package emo.doors;

import emo.system.AppPaths;
import emo.system.ErrorLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * The option store behind ConfigStore: each value is kept under three keys (the binder, the kind
 * and the id of the option), read back from the user's folder when the store is made and written
 * there again by flush().
 */
public class Marker {

    /** The file in the user's folder that holds the stored options. */
    static final String OPTIONS_FILE = "options.dat";

    private final Hashtable values = new Hashtable();

    private boolean changed;

    public Marker() {
        load();
    }

    private static String keyOf(int binder, int kind, int id) {
        return binder + ":" + kind + ":" + id;
    }

    private static File getFile() {
        return new File(AppPaths.getUserDir(), OPTIONS_FILE);
    }

    /** The value stored under the three keys, or null. */
    public synchronized Object getValue(int binder, int kind, int id) {
        return values.get(keyOf(binder, kind, id));
    }

    /** Stores data under the three keys; null removes what is stored there. */
    public synchronized void putObject(int binder, int kind, int id, Object data) {
        String key = keyOf(binder, kind, id);
        if (data == null) {
            changed |= values.remove(key) != null;
        } else {
            values.put(key, data);
            changed = true;
        }
    }

    public void putInt(int binder, int kind, int id, int data) {
        putObject(binder, kind, id, Integer.valueOf(data));
    }

    public void putDouble(int binder, int kind, int id, double data) {
        putObject(binder, kind, id, Double.valueOf(data));
    }

    public void putBoolean(int binder, int kind, int id, boolean data) {
        putObject(binder, kind, id, Boolean.valueOf(data));
    }

    /**
     * The option table with the given id (rows of values kept by index), made empty on first use
     * and kept for the session.
     */
    public synchronized DoorData getTable(int id) {
        String key = "table:" + id;
        Object table = values.get(key);
        if (!(table instanceof DoorData)) {
            table = new BaseSheet(null, 0, id);
            values.put(key, table);
        }
        return (DoorData) table;
    }

    /** Writes the stored options that can be written (serializable ones) to the user's folder. */
    public synchronized void flush() {
        if (!changed) {
            return;
        }
        Hashtable out = new Hashtable();
        for (Enumeration e = values.keys(); e.hasMoreElements();) {
            Object key = e.nextElement();
            Object value = values.get(key);
            if (value instanceof Serializable) {
                out.put(key, value);
            }
        }
        File file = getFile();
        try (ObjectOutputStream os = new ObjectOutputStream(new FileOutputStream(file))) {
            os.writeObject(out);
            changed = false;
        } catch (IOException e) {
            ErrorLog.log(e);
        }
    }

    private void load() {
        File file = getFile();
        if (!file.isFile()) {
            return;
        }
        try (ObjectInputStream is = new ObjectInputStream(new FileInputStream(file))) {
            Object stored = is.readObject();
            if (stored instanceof Hashtable) {
                values.putAll((Hashtable) stored);
            }
        } catch (IOException | ClassNotFoundException e) {
            ErrorLog.log(e);
        }
    }
}
