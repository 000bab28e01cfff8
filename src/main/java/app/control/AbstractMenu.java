/*
 * Keeps the shared state of a menu: the application context, a node factory, the parent menu, a
 * lazily built peer and a Vector registry of MenuNode entries. Subclasses supply item lookup
 * (findItem), item application (applyItem), menu data creation and enablement. Firing goes through
 * findItem, builds an event node with factory.createNode and hands it to applyItem. registerItem
 * and updateItems maintain the registry, in which node.flag holds a node's position and -1 marks a
 * node that has been dropped. computeStyle and computeId merge a base id with form codes.
 */
package app.control;

import app.ui.commandbar.ItemProvider;
import emo.ebeans.data.IResource;
import emo.ebeans.data.MenuData;
import emo.ebeans.data.MenuItemData;
import emo.system.AppContext2;

import java.util.Vector;

/**
 * Base class for menu holders. It keeps the menu state, creates the item
 * provider lazily and tracks the registered menu nodes.
 */
public abstract class AbstractMenu {

    protected static final int STYLE_BASE      = 0x0FFD0000;
    protected static final int STYLE_CHECK     = 0x0FFE0000;
    protected static final int STYLE_RADIO     = 0x0FFB0000;
    protected static final int STYLE_SEPARATOR = 0x10000000;
    protected static final int STYLE_MASK      = 0x30000000;

    protected static final int ID_NONE     = -2;
    protected static final int ID_CANCEL  = -3;
    protected static final int ID_HELP    = -4;
    protected static final int ID_OK     = -5;
    protected static final int ID_YES     = -6;
    protected static final int ID_NO     = -7;
    protected static final int ID_CLOSE   = -8;

    public static final int STYLE_ALL = 0x7F00;

    protected int index;
    protected int baseId;
    protected int style;
    protected MenuItemData  menuItemData;
    protected AppContext2 app;
    protected FileBrowser factory;

    protected AbstractMenu        parent;
    protected ItemProvider  peer;
    protected MenuNode      currentItem;
    protected Vector        items;

    /**
     * A null factory argument is replaced by whatever FileBrowser.forContext returns for the same
     * context, and notifyItem and fireItem call that factory directly.
     */
    protected AbstractMenu(AppContext2 app, FileBrowser factory, AbstractMenu parent) {
        this.app = app;
        this.factory = (factory != null)
                     ? factory : FileBrowser.forContext(app);
        this.parent = parent;
    }

    /**
     * The peer is built on the first call through the overridable createPeer, and the same
     * instance is returned from then on.
     */
    public ItemProvider getPeer() {
        if (peer == null)
            peer = createPeer();
        return peer;
    }

    protected MenuItemList createPeer() {
        return new MenuItemList(app, this);
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public int getIndex() {
        return index;
    }

    public int getBaseId() {
        return baseId;
    }

    public int getStyle() {
        return style;
    }

    /**
     * Convenience form of fireWithData that passes null as the data.
     */
    public void fire(int id, int form) {
        fireWithData(id, form, null);
    }

    public abstract void update(int i, int j, boolean b, int n);

    public abstract void notifyState(int i, int j);

    public abstract void fireWithData(int id, int form, Object data);

    /**
     * Form -1 returns the current style unchanged, and forms 0, 1 and 2 OR baseId with the same
     * masks as STYLE_CHECK, STYLE_BASE and STYLE_RADIO. Any other form in [0x10000, 0xFFF0000) is
     * ORed in directly, and anything else yields baseId alone; for example baseId 0x12 with form 1
     * gives 0x0FFD0012.
     */
    protected int computeStyle(int form) {
        switch (form) {
            case -1: return style;
            case 0:  return baseId | 0xFFE0000;
            case 1:  return baseId | 0xFFD0000;
            case 2:  return baseId | 0xFFB0000;
            default:
                if (form >= 0x10000 && form < 0xFFF0000)
                    return baseId | form;
                else return baseId;
        }
    }

    /**
     * Same mapping as computeStyle, but the base comes from the argument and there is no -1 case,
     * so form -1 falls through and returns baseId; for example baseId 5 with form 0x20000 gives
     * 0x20005.
     */
    protected int computeId(int baseId, int form) {
        switch (form) {
            case 0:  return baseId | 0xFFE0000;
            case 1:  return baseId | 0xFFD0000;
            case 2:  return baseId | 0xFFB0000;
            default:
                if (form >= 0x10000 && form < 0xFFF0000)
                    return baseId | form;
                else return baseId;
        }
    }

    /**
     * A null node is ignored. Otherwise an event is built from the node's value and position with
     * relation -1, the given data and a trailing 0, then applied with no MenuData.
     */
    protected final void notifyItem(Object data, MenuNode current) {
        if (current == null)
            return;
        Object newData = factory.createNode(current.value,
                                             current.flag, -1, data, 0);
        applyItem(null, newData, -1, 0, current);
    }

    protected MenuData cloneWithElements(MenuData base, Object elements) {
        MenuData clone = (MenuData)base.clone();
        // The elements argument must be an Object[], otherwise this cast throws
        // ClassCastException.
        clone.elements = (Object[]) elements;
        int style = this.style;
        // styles that do not fit in a short are stored as hidden style
        if (style != (short)style)
            clone.setHiddenStyle(null, style);
        return clone;
    }

    protected boolean fireById(int id, Object value) {
        // Returns false when findItem finds no node for the id and value.
        return fireItem(findItem(id, value));
    }

    /**
     * Differs from notifyItem by passing null data and -1 as the trailing factory argument and as
     * the applyItem flag, and it reports whether a node was found.
     */
    protected boolean fireItem(MenuNode current) {
        if (current != null) {
            Object evt = factory.createNode(current.value,
                                             current.flag, -1, null, -1);
            applyItem(null, evt, -1, -1, current);
            return true;
        }
        return false;
    }

    /**
     * Base version finds nothing, and subclasses may override it.
     */
    protected MenuNode findCurrentItem() {
        return null;
    }

    /** Registers a node; a null node unregisters and resets all nodes. */
    protected void registerItem(MenuNode current) {
        Vector registry = items;
        if (current == null) {
            // Walks from the end so that removing by index never shifts an entry that has not been
            // visited yet; each removed node is marked with position -1, and the emptied Vector is
            // kept.
            int i = (registry != null) ? registry.size() : 0;
            while (i-- > 0) {
                current = (MenuNode)registry.get(i);
                current.flag = -1;
                registry.remove(i);
            }
            return;
        }
        // The registry is created on the first non-null node, and adding does not check for
        // duplicates.
        if (registry == null)
            registry = items = new Vector();
        registry.add(current);
    }

    protected void updateItems(Object data, MenuData groupers,
                               int relation, int flag, MenuNode node) {
        Vector registry = items;
        // A null node means id 0, so only registered nodes with id 0 are updated.
        int id = (node != null) ? node.id : 0;
        int i = (registry != null) ? registry.size() : 0;
        // Iterates backwards because a matching node can be removed during the loop.
        while (i-- > 0) {
            node = (MenuNode)registry.get(i);
            if (id != node.id)
                continue;

            node.value = data;
            // Existing groupers are kept when null is passed.
            if (groupers != null)
                node.data = groupers;
            // shift the positions of nodes at or after the changed one
            if (flag != 0) {
                int position = node.flag;
                // Positions below relation never change. With flag > 0 every position at or after
                // relation moves up by one. With flag < 0 the node at relation is removed and
                // later positions move down; for example with relation 2 and flag -1, position 2
                // is dropped, 3 becomes 2 and 1 stays 1.
                if (position >= relation) {
                    if (flag > 0) {
                        node.flag = position + 1;
                        continue;
                    }
                    if (position == relation) {
                        node.flag = -1;
                        registry.remove(i);
                        continue;
                    }
                    node.flag = position - 1;
                }
            }
        }
    }

    protected Object resolveHidden(MenuItemData container, IResource resource, int flag) {
        // Always sets the 0x90 bits in the flag before delegating to the container.
        return container.checkHidden(resource, flag | 0x90);
    }

    protected Object createItem(boolean flag) {
        // The flag is ignored, and every call returns fresh data from createMenuData.
        return createMenuData();
    }

    protected abstract MenuNode findItem(int id, Object data);

    /**
     * Receives a null MenuData when called from notifyItem and fireItem.
     */
    protected abstract void applyItem(MenuData current, Object provider, int relation,
                                      int flag, MenuNode node);

    protected abstract MenuData createMenuData();

    public abstract boolean isEnabled();

}
