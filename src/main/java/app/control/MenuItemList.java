package app.control;

import emo.ebeans.data.IResource;
import emo.ebeans.data.MenuData;
import emo.ebeans.data.MenuItemData;
import emo.system.AppContext2;

import java.awt.Component;
import java.util.AbstractList;
import java.util.ArrayList;

import app.ui.commandbar.CommandBarControlInfo;
import app.ui.commandbar.ItemProvider;

public class MenuItemList implements ItemProvider {

    protected AppContext2 app;
    private AbstractMenu source;
    private transient int itemCount, pluginIndex;

    public MenuItemList(AppContext2 app, AbstractMenu source) {
        this.app = app;
        this.source = source;
        if (source.getIndex() == 1)
            pluginIndex = app.toolBars.getPluginIndex(source.getBaseId());
    }

    @Override
    public void updateItem(int p1, int p2) {
        source.fire(p1, p2);
    }

    @Override
    public void setItemFlags(int p1, int p2, boolean p3, int p4) {
        source.update(p1, p2, p3, p4);
    }

    @Override
    public CommandBarControlInfo[] getItems() {
        itemCount = 0;
        if (source.getIndex() != 1) {
            Object data = source.createItem(false);
            if (data == null)
                return new CommandBarControlInfo[0];

            Object[] array = (data instanceof Object[]) ? (Object[]) data : null;

            ArrayList list = new ArrayList();
            int count = (array == null) ? 1 : array.length;
            for (int j = 0; j < count; j++)
                collectItems(-1, (array != null) ? array[j] : data, 0, list);

            return (CommandBarControlInfo[]) list.toArray(new CommandBarControlInfo[list.size()]);
        }
        int baseId = source.getBaseId();
        ArrayList list = new ArrayList();
        Object data = app.toolBars.getMenuData(baseId, -1, 1);
        collectItems(pluginIndex, data, 0, list);

        data = app.toolBars.getExtendData(baseId, -1, 1);
        if (data != null)
            collectItems(pluginIndex, data, 0, list);

        return (CommandBarControlInfo[]) list.toArray(new CommandBarControlInfo[list.size()]);
    }

    @Override
    public CommandBarControlInfo getItem(int id) {
        if (id == (short) id || id == (char) id) {
            int index = source.index;
            if (source.baseId == 0 || index != 1)
                id = source.style & 0xfff0000 | (char) id;
        }
        if (source.findItem(id, null) != null)
            return createItem(id, null, null);

        return null;
    }

    @Override
    public CommandBarControlInfo findItem(int id) {
        itemCount = 0;
        if (source.getIndex() != 1) {
            Object data = source.createItem(false);
            Object[] array = (data instanceof Object[]) ? (Object[]) data : null;
            int count = (array != null) ? array.length : (data == null) ? 0 : 1;
            for (int j = 0; j < count; j++) {
                Object item = collectItems(-1, (array != null) ? array[j] : data, id, null);
                if (item != null)
                    return (CommandBarControlInfo) item;
            }
            return null;
        }
        int baseId = source.getBaseId();
        Object item, data = app.toolBars.getMenuData(baseId, -1, 1);
        item = collectItems(pluginIndex, data, id, null);
        if (item == null) {
            data = app.toolBars.getExtendData(baseId, -1, 1);
            if (data != null)
                item = collectItems(pluginIndex, data, id, null);
        }
        return (CommandBarControlInfo) item;
    }

    @Override
    public int getCount() {
        itemCount = 0;
        if (source.getIndex() != 1) {
            Object data = source.createItem(true);

            Object[] array = (data instanceof Object[]) ? (Object[]) data : null;
            int count = (array != null) ? array.length : (data == null) ? 0 : 1;
            for (int j = 0; j < count; j++)
                collectItems(-1, (array != null) ? array[j] : data, -1, null);

            return itemCount;
        }
        int baseId = source.getBaseId();
        Object data = app.toolBars.getMenuData(baseId, -1, 1);
        collectItems(pluginIndex, data, -1, null);

        data = app.toolBars.getExtendData(baseId, -1, 1);
        if (data != null)
            collectItems(pluginIndex, data, -1, null);

        return itemCount;
    }

    @Override
    public CommandBarControlInfo addItem(int id, int index,
            int flags, String text, boolean p4) {
        boolean bool = false;
        if (text != null && text.length() > 0) {
            text = text.trim().replaceAll(" ", "").replaceAll("\u3000", "").replaceAll("\r", "|").replaceAll("\ufeff", "");
            int inde = text.indexOf("(");
            if (inde != -1) {
                text = text.substring(0, inde) + "|" + "(" + text.substring(inde + 1);
                bool = true;
            }
        }
        if (id == -1)
            id = 32767;

        MenuItemData data = null;
        String label = null;
        if (text != null) {
            label = text + '\u0003' + (char) (text.length() | 0x2000) + text;
            if ((flags & 8) != 0)
                if (flags == 12) {
                    data = MenuData.create(-1, 74, flags, text, 0, 0, null);
                } else {
                    data = MenuData.create(-1, -1, flags | 0x10000000, label, 0, 0, null);
                }
            else if (flags == 536870912)
                data = MenuData.create(-1, -1, 805306378, label, 0, 0, null);
            else if (bool)
                data = MenuItemData.create(-1, -1, flags | 0x10000000, label, 0, 2048);
            else
                data = MenuItemData.create(-1, -1, flags | 0x10000000, label, 0, 0);
            if (index < 0)
                index = source.factory.nextId();

            data.setID(index);
        }
        MenuItem comp = null;
        if (flags == 12) {
            comp = new SeparatorItem(app, source, index, data);
        } else if (flags == 13) {
            comp = new CheckItem(app, source, index, data, data);
        } else {
            comp = new MenuItem(app, source, index, data);
        }
        comp.setFlags(flags);

        int mode = source.getIndex();
        if (mode < 0) {
            source.fireWithData(id, index, data);
            return comp;
        }
        int baseId = source.getBaseId();
        if (mode == 0)
            baseId = source.computeStyle(-1);
        if (text != null) {
            if (mode == 1) {
                source.factory.setToolCommand(baseId, id, -1, data);
            } else {
                source.factory.setMenuCommand(baseId, id, -1, data);
            }
        } else
            updateItem(id, index);
        return comp;
    }

    // list 不为 null 时收集全部项；否则返回序号为 which 的项，并把已数过的项数记入 itemCount
    private Object collectItems(int index, Object data,
            int which, ArrayList list) {
        short[] ids = null;
        int[] arr = null;
        Object[] objs = null;
        AbstractList group = null;
        int length;

        if (data instanceof short[]) {
            ids = (short[]) data;
            length = ids.length;
        } else if (data instanceof int[]) {
            arr = (int[]) data;
            length = arr.length;
        } else if (data instanceof Object[]) {
            objs = (Object[]) data;
            length = objs.length;
        } else if (data instanceof AbstractList) {
            group = (AbstractList) data;
            length = group.size();
        } else if (data instanceof MenuData) {
            MenuData menu = (MenuData) data;
            return collectItems(menu.getPluginIndex(), menu.getCompElements(0), which, list);
        } else
            return null;

        int count = itemCount;
        IResource resource = app.menuResource;
        int flag = (resource != null) ? resource.getFlag() : 0;
        int scope = (flag << 16);

        int baseFlags = scope | 0x4700;
        for (int i = 0; i < length; i++) {
            int pos = -1;
            Object info = null;
            int hidden = 0;
            Object item;
            if (ids != null) { // static array
                pos = ids[i];
                item = resource.getMenuData(index > 0 ? (index << 16) | (char) pos : pos, scope);
            } else if (arr != null) { // id array
                int value = arr[i];
                if (value != (short) value) {
                    int high = value >> 16;
                    hidden = high & 0x3000;
                    if ((high & flag) != 0 && (index <= 0 || (scope & 0x8000000) == 0
                            || (high & 0xfff) != 4095 && (high & 0x400) != 0
                            || resource.getInfo(-1, index & 0x1fff, -1) == null)) {
                        value = -1;
                    }
                }
                if (value == -1) {
                    item = "";
                } else {
                    pos = value;
                    item = resource.getMenuData((index > 0) ? (index << 16) | (char) value : (int) (short) value, scope);
                }
            } else if (objs != null)
                item = objs[i];
            else
                item = group.get(i);
            if (pos == -1) {
                if (item instanceof MenuItemData) {
                    MenuItemData itemData = (MenuItemData) item;
                    pos = itemData.id;
                    if (pos >= 32511 || pos >= 24576 && pos < 28672
                            || itemData.getPluginIndex() > 0)
                        info = item;
                    if ((itemData.hiddenStyle & 0x4000) != 0)
                        pos = (char) pos | ((itemData.hiddenStyle & 0xFFF) << 16);
                } else if (item instanceof Number)
                    pos = ((Number) item).intValue();
                else if (item != null)
                    info = item;
            }
            if (item == "")
                continue;
            Object inde = MenuItemData.getComponent(item, resource, index, baseFlags, hidden);
            Object[] array = inde instanceof Object[] ? (Object[]) inde : null;
            int count1 = (array == null) ? 1 : array.length;
            for (int j1 = 0; j1 < count1; j1++) {
                if (array != null)
                    inde = array[j1];
                if (inde instanceof MenuItemData) {
                    if (pos < 0)
                        pos = ((MenuItemData) inde).id;
                } else if (!(inde instanceof Component))
                    continue;
                if (list != null) {
                    if (pos != -1)
                        list.add(createItem(pos, info,
                                inde));
                } else {
                    if (count == which)
                        return createItem(pos, info, inde);
                }
                ++count;
            }
        }
        itemCount = count;
        return null;
    }

    private MenuItem createItem(int id, Object info, Object data) {
        Object obj = null;

        int k = getItemFlag(data);

        MenuItem comp = null;
        if (k == 12) {
            comp = new SeparatorItem(app, source, id, info);
        } else if (k == 13) {
            comp = new CheckItem(app, source, id, info, data);
        } else {
            comp = new MenuItem(app, source, id, info);
        }

        if (data instanceof MenuItemData)
            comp.menuItemData = (MenuItemData) data;

        return comp;
    }

    private int getItemFlag(Object data) {
        if (data instanceof MenuItemData)
            return ((MenuItemData) data).flag & 0xF;

        return -1;
    }

    public CommandBarControlInfo findItemById(int id) {
        CommandBarControlInfo item = null;

        CommandBarControlInfo[] items = getItems();
        for (int i = 0; i < items.length; i++) {
            int index = items[i].getId();
            if (id == index) {
                item = items[i];
                break;
            }

            CommandBarControlInfo[] info = items[i].getControls().getItems();
            if (info.length != 0) {
                for (int j = 0; j < info.length; j++) {
                    CommandBarControlInfo tempItem = ((MenuItemList) items[i].getControls()).findItemById(id);
                    if (tempItem != null)
                        item = tempItem;
                }
            }
        }
        return item;
    }
}
