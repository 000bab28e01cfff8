package emo.system;

import java.awt.Component;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.BoxLayout;
import javax.swing.JPanel;

import emo.ebeans.data.AbstractBarManager;
import emo.ebeans.data.EToolBar;

/**
 * The tool bars of a context: each bar has an id, a title, flags, a dock (0 north, 1 east, 2 south,
 * 3 west), a place in its dock and whether it shows. The docks are panels that the frame lays out
 * around the documents; show puts every visible bar into its dock. Bars below predefinedCount are
 * the program's own, the rest were made by the user or by plug-ins. Menu data, item codes and the
 * saved bar state are kept here too.
 */
public class ToolBarManager extends AbstractBarManager {

    /** One bar and what is known of it. */
    private static class Bar {
        EToolBar bar;
        String title;
        int flags;
        int exFlags;
        int dock;
        int location;
        int pluginIndex = -1;
        boolean visible;
        HashMap info = new HashMap();
    }

    /** The names and codes of the items the user made. */
    public static class CustomItems {
        public int[] ids = new int[0];
        public String[] names = new String[0];
    }

    /** The context the bars belong to. */
    public AppContext2 control;
    public final CustomItems customItems = new CustomItems();
    /** Bits telling which parts of the bar state must be saved. */
    public int saveFlag;
    /** The number of the program's own bars, the number of bars the program starts with, and all. */
    public int predefinedCount;
    public int builtInCount;
    public int count;

    private final Vector bars = new Vector();
    private final JPanel[] docks = new JPanel[4];
    private final HashMap menuData = new HashMap();
    private int flags;
    private boolean locked;
    private byte[] buffer;
    private int nextCode = 0x10000;

    public ToolBarManager(AppContext2 control, Component host, int flags) {
        this.control = control;
        this.flags = flags;
        for (int i = 0; i < docks.length; i++) {
            docks[i] = new JPanel();
            docks[i].setLayout(i == 0 || i == 2 ? new BoxLayout(docks[i], BoxLayout.Y_AXIS)
                    : new BoxLayout(docks[i], BoxLayout.X_AXIS));
        }
    }

    private Bar bar(int id) {
        return id >= 0 && id < bars.size() ? (Bar) bars.get(id) : null;
    }

    /** The bar with the id, made on first use; id is then counted among the bars. */
    private Bar barFor(int id) {
        while (bars.size() <= id) {
            bars.add(new Bar());
        }
        count = Math.max(count, bars.size());
        return (Bar) bars.get(id);
    }

    /** Takes the bars of a document type in: its own bars count as the program's. */
    public void load(Object doc, int docType, boolean show) {
        predefinedCount = Math.max(predefinedCount, bars.size());
        builtInCount = predefinedCount;
        if (show) {
            show(flags);
        }
    }

    /** The panel of a dock (0 north, 1 east, 2 south, 3 west). */
    public Component getBarDock(int dock) {
        return docks[dock & 3];
    }

    public EToolBar getBar(int id) {
        Bar b = bar(id);
        return b != null && b.visible ? b.bar : null;
    }

    public String getTitle(int id) {
        Bar b = bar(id);
        return b != null ? b.title : null;
    }

    public boolean isValid(int id) {
        Bar b = bar(id);
        return b != null && b.bar != null;
    }

    public boolean isVisible(int id) {
        Bar b = bar(id);
        return b != null && b.visible;
    }

    /** A bar can be shown unless flag bit 1 hides it from this document type. */
    public boolean isEnabled(int id) {
        Bar b = bar(id);
        return b != null && (b.flags & 1) == 0;
    }

    /** The program's own first bar (the standard one) can not be closed. */
    public boolean canClose(int id) {
        return id > 0 && isValid(id);
    }

    public void setVisible(int id, boolean visible) {
        Bar b = barFor(id);
        if (b.visible != visible) {
            b.visible = visible;
            saveFlag |= 1;
            show(flags);
        }
    }

    public void closeToolBar(int id) {
        setVisible(id, false);
    }

    /** Takes the bar away: it is no longer shown nor valid. */
    public void remove(int id) {
        Bar b = bar(id);
        if (b != null) {
            b.visible = false;
            b.bar = null;
            saveFlag |= 1;
            show(flags);
        }
    }

    /** A disabled bar (flag bit 1) is not shown for this document type. */
    public void setEnabled(int id, boolean enabled) {
        Bar b = barFor(id);
        b.flags = enabled ? b.flags & ~1 : b.flags | 1;
        show(flags);
    }

    public int getExFlag(int id, int mask) {
        Bar b = bar(id);
        return b != null ? b.exFlags & mask : 0;
    }

    public Object getInfo(int id, int key) {
        Bar b = bar(id);
        return b != null ? b.info.get(Integer.valueOf(key)) : null;
    }

    public Object getExtendData(int id, int sub, int key) {
        return getInfo(id, key);
    }

    public int getPluginIndex(int id) {
        Bar b = bar(id);
        return b != null ? b.pluginIndex : -1;
    }

    /** Moves a bar to the next dock round the frame. */
    public void setDock(int id) {
        Bar b = barFor(id);
        b.dock = (b.dock + 1) & 3;
        saveFlag |= 2;
        show(flags);
    }

    /** The place of a bar in its dock: y in the high half, x in the low. */
    public void setLocation(int id, int location) {
        barFor(id).location = location;
        saveFlag |= 2;
    }

    /** The id of the bar that shows the component, or -1; mode is not used to tell bars apart. */
    public int findBarIndex(Object component, int mode) {
        for (int i = 0; i < bars.size(); i++) {
            Bar b = (Bar) bars.get(i);
            if (b.bar != null && (b.bar == component || b.bar.isAncestorOf((Component) component))) {
                return i;
            }
        }
        return -1;
    }

    /** The id of the bar with the title (or the name), or -1. */
    public int findBar(Object owner, String name, String title, int mode) {
        for (int i = 0; i < bars.size(); i++) {
            String t = ((Bar) bars.get(i)).title;
            if (t != null && (t.equals(name) || t.equals(title))) {
                return i;
            }
        }
        return -1;
    }

    /** Puts every visible bar into its dock, in the order of their places. */
    public void show(int flags) {
        this.flags = flags;
        for (int i = 0; i < docks.length; i++) {
            docks[i].removeAll();
        }
        Vector order = new Vector(bars);
        order.sort((a, b) -> ((Bar) a).location - ((Bar) b).location);
        for (int i = 0; i < order.size(); i++) {
            Bar b = (Bar) order.get(i);
            if (b.visible && b.bar != null) {
                docks[b.dock].add(b.bar);
            }
        }
        for (int i = 0; i < docks.length; i++) {
            docks[i].revalidate();
            docks[i].repaint();
        }
    }

    public void update() {
        show(flags);
    }

    public boolean isLocked() {
        return locked;
    }

    /** Locked bars keep their docks and places. */
    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    // ---- menu data and the codes of the user's items ----

    public Object getMenuData(int id, int sub, int kind) {
        return menuData.get(id + ":" + sub + ":" + kind);
    }

    public void setMenuData(int id, Object data, int kind) {
        menuData.put(id + ":-1:" + kind, data);
        saveFlag |= 4;
    }

    public Object getToolbarMenu(int flag) {
        return getMenuData(0, -1, flag);
    }

    /** The code of the user's item with the name, made for it when new. */
    public int getItemCode(String name, int kind) {
        int code = findCode(null, null, name, kind);
        if (code != -1) {
            return code;
        }
        int n = customItems.ids.length;
        int[] ids = new int[n + 1];
        String[] names = new String[n + 1];
        System.arraycopy(customItems.ids, 0, ids, 0, n);
        System.arraycopy(customItems.names, 0, names, 0, n);
        ids[n] = code = nextCode++;
        names[n] = name;
        customItems.ids = ids;
        customItems.names = names;
        saveFlag |= 8;
        return code;
    }

    /** The code of the user's item with the name (or the label), or -1. */
    public int findCode(Object owner, String name, String label, int kind) {
        for (int i = 0; i < customItems.names.length; i++) {
            String n = customItems.names[i];
            if (n != null && (n.equals(name) || n.equals(label))) {
                return customItems.ids[i];
            }
        }
        return -1;
    }

    public void removeCode(int code) {
        int n = customItems.ids.length;
        for (int i = 0; i < n; i++) {
            if (customItems.ids[i] == code) {
                int[] ids = new int[n - 1];
                String[] names = new String[n - 1];
                System.arraycopy(customItems.ids, 0, ids, 0, i);
                System.arraycopy(customItems.ids, i + 1, ids, i, n - i - 1);
                System.arraycopy(customItems.names, 0, names, 0, i);
                System.arraycopy(customItems.names, i + 1, names, i, n - i - 1);
                customItems.ids = ids;
                customItems.names = names;
                saveFlag |= 8;
                return;
            }
        }
    }

    // ---- the saved bar state ----

    public void setBuffer(Object data) {
        buffer = data instanceof byte[] ? (byte[]) data : null;
    }

    /** The saved state, written anew first when fresh is set. */
    public byte[] getBuffer(boolean fresh) {
        if (fresh || buffer == null) {
            writeData(null);
        }
        return buffer;
    }

    public Object readData() {
        return buffer;
    }

    /** Writes the state of the bars (dock, place, shown) and of the user's items to the buffer. */
    public void writeData(Object extra) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        try {
            out.writeInt(bars.size());
            for (int i = 0; i < bars.size(); i++) {
                Bar b = (Bar) bars.get(i);
                out.writeByte(b.dock);
                out.writeInt(b.location);
                out.writeBoolean(b.visible);
            }
            out.writeInt(customItems.ids.length);
            for (int i = 0; i < customItems.ids.length; i++) {
                out.writeInt(customItems.ids[i]);
                out.writeUTF(customItems.names[i] == null ? "" : customItems.names[i]);
            }
        } catch (IOException e) {
            ErrorLog.log(e);
        }
        buffer = bytes.toByteArray();
    }

    /** Writes the state when something changed since it was last written. */
    public void flush() {
        if (saveFlag != 0) {
            writeData(null);
            saveFlag = 0;
        }
    }

    public void saveBarCompose(int id, Object data) {
        saveFlag |= 2;
        flush();
    }

    /** The items of first followed by those of second. */
    public static Object[] mergeObjectArray(Object[] first, Component[] second) {
        Object[] all = new Object[first.length + second.length];
        System.arraycopy(first, 0, all, 0, first.length);
        System.arraycopy(second, 0, all, first.length, second.length);
        return all;
    }
}
