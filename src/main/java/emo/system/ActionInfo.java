package emo.system;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyVetoException;

import javax.swing.Icon;
import javax.swing.JDesktopPane;
import javax.swing.JInternalFrame;

import emo.doors.Document2;

/**
 * A document window of a context: an internal frame of the desktop that shows one view of a
 * document. Requests by number (perform, query, getProperty, handle) go to the view's callback
 * handler. DocWindowManager keeps the windows, lays them out (tiling, pairing, saved bounds) and
 * reads the fields below.
 */
public class ActionInfo extends JInternalFrame implements ActionListener {

    /** Set while a window holds the focus for a modal task; no window takes the focus then. */
    public static Object focusLock;

    /** The document shown, and what it came from (a file, a link, another window). */
    public Document2 document;
    public Object source;
    /** The document or binder that owns the window, and the window it was opened from. */
    public Object owner;
    public ActionInfo ownerWindow;
    public Object parent;
    /** The view shown, and the handler that answers for it. */
    public Object view;
    public CallbackHandler handler;
    public ActionTarget target;
    public Object dialogHost;
    /** The kind of view (0 the normal view), the window's id, type, kind and level. */
    public int viewType;
    public int id;
    public int type;
    public int kind;
    public int level;
    /** The group of windows shown together (pairs, tab groups) and the window's slot in it. */
    public int group;
    public int groupId;
    public int slot;
    /** Which copy of the document's view this window is (0 the first). */
    public int cloneIndex;
    public int flags;
    public int state;
    public int updateCount;
    public int normalHeight;
    public boolean hidden;
    public boolean active;
    public boolean busy;
    public boolean focusPending;
    public boolean savedLayout;
    /** The file details shown for the document, and the titles (short, long, tab). */
    public Object[] fileInfo;
    public String[] titles;

    private String docTitle;
    private boolean detached;
    private boolean floating;
    private int[] savedBounds;
    private boolean savedMaximum;
    private Component clickedComponent;

    public ActionInfo() {
        super("", true, true, true, true);
    }

    // ---- requests by number, answered by the view's handler ----

    public Object perform(int id, Object arg) {
        return handler != null ? handler.queryValue(id, arg) : null;
    }

    public Object perform(int id, boolean on) {
        return perform(id, Boolean.valueOf(on));
    }

    /** Tells the view's handler of an event. */
    public void sendEvent(int id, Object data) {
        if (handler != null) {
            handler.handleEvent(id, data);
        }
    }

    /** Asks the view to refresh the parts in flags, now or later. */
    public void refresh(int parts, boolean now) {
        sendEvent(parts, Boolean.valueOf(now));
        if (now) {
            repaint();
        }
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        sendEvent(e == null ? 0 : e.getID(), e);
    }

    public CallbackHandler getHandler() {
        return handler;
    }

    public ActionTarget getTarget() {
        return target;
    }

    public Object getView() {
        return view;
    }

    /** The component that shows the view. */
    public Component getBody() {
        return view instanceof Component ? (Component) view : getContentPane();
    }

    public Object getSheets() {
        return perform(3, null);
    }

    public Object getSource() {
        return source;
    }

    public Object getOwner() {
        return owner;
    }

    public Document2 getDocument() {
        return document;
    }

    /** The key that tells this view from the document's other views. */
    public Object getViewKey() {
        return view != null ? view : this;
    }

    // ---- flags and state ----

    public boolean hasFlag(int mask) {
        return (flags & mask) != 0;
    }

    public void setFlag(int mask, boolean on) {
        flags = on ? flags | mask : flags & ~mask;
    }

    public void setFlag(byte mask, boolean on) {
        setFlag(mask & 0xff, on);
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
        setVisible(!hidden);
    }

    public void setDetached(boolean detached) {
        this.detached = detached;
    }

    public void setFloating(boolean floating) {
        this.floating = floating;
    }

    public void setSavedLayout(boolean saved) {
        this.savedLayout = saved;
    }

    public void setClickedComponent(Component c) {
        this.clickedComponent = c;
    }

    public void markActive(boolean active) {
        this.active = active;
        this.focusPending = active && !isSelected();
    }

    public boolean isLoaded() {
        return document != null;
    }

    public boolean canShow() {
        return document != null && !busy;
    }

    /** The window has a tab of its own: it is shown, alone in its group, and not floating apart. */
    public boolean isTab() {
        return !hidden && !floating && !detached && groupId == 0;
    }

    public boolean isMovable() {
        return !isMaximum() && !isIcon() && !floating;
    }

    public boolean isLocked() {
        return busy || focusLock != null && focusLock != this;
    }

    /** 0 hidden, 1 iconified, 2 normal, 3 maximised. */
    public int getShowState() {
        return hidden ? 0 : isIcon() ? 1 : isMaximum() ? 3 : 2;
    }

    /** True when the window may close now; no window closes while its view is busy. */
    public boolean checkClose(int how) {
        return isClosable() && !busy;
    }

    // ---- titles ----

    public String getDocTitle() {
        return docTitle != null ? docTitle : getTitle();
    }

    public void setDocTitle(String title) {
        this.docTitle = title;
        setTitle(cloneIndex > 0 ? title + ":" + (cloneIndex + 1) : title);
    }

    public String getTitleText(boolean full) {
        return full ? getTitle() : getDocTitle();
    }

    /** Takes the window's new place among the document's views, or its leaving, into the title. */
    public void rebuild(int index, boolean removed, boolean add) {
        if (!removed) {
            cloneIndex = index;
            setDocTitle(getDocTitle());
        }
    }

    // ---- showing and placing ----

    public void select(boolean on) {
        try {
            setSelected(on);
        } catch (PropertyVetoException e) {
            // the window keeps its state when a listener refuses
        }
    }

    /** Brings the window to the front, shown; with select it takes the focus too. */
    public void activate(boolean select) {
        if (hidden) {
            setHidden(false);
        }
        restoreWindow();
        toFront();
        active = true;
        if (select) {
            select(true);
        }
    }

    /** Brings the active window of a context to the front. */
    public static void activate(Object context, boolean select) {
        AppContext2 ctx = AppContext2.findContext(context);
        if (ctx != null && ctx.windowManager != null && ctx.windowManager.activeWindow != null) {
            ctx.windowManager.activeWindow.activate(select);
        }
    }

    /** Brings an iconified window back; true when it was iconified. */
    public boolean restoreWindow() {
        if (!isIcon()) {
            return false;
        }
        setIconified(false);
        return true;
    }

    @Override
    public void setMaximum(boolean b) {
        try {
            super.setMaximum(b);
        } catch (PropertyVetoException e) {
            // refused by a listener
        }
    }

    public void setIconified(boolean b) {
        try {
            setIcon(b);
        } catch (PropertyVetoException e) {
            // refused by a listener
        }
    }

    public void placeAt(int x, int y, int width, int height) {
        restoreWindow();
        if (isMaximum()) {
            setMaximum(false);
        }
        setBounds(x, y, width, height);
    }

    /** Places the window by bounds (x, y, width, height). */
    public void applyBounds(int mode, int[] bounds, int flags) {
        placeAt(bounds[0], bounds[1], bounds[2], bounds[3]);
    }

    /** Keeps the window's bounds, in bounds from index at and in the window, to restore later. */
    public void saveBounds(boolean maximum, int[] bounds, int at) {
        int[] b = {getX(), getY(), getWidth(), getHeight()};
        if (bounds != null && at + 4 <= bounds.length) {
            System.arraycopy(b, 0, bounds, at, 4);
        }
        savedBounds = b;
        savedMaximum = maximum || isMaximum();
        savedLayout = true;
    }

    /** Puts the window back where saveBounds found it. */
    public void restoreLayout(boolean maximum) {
        if (savedBounds != null) {
            placeAt(savedBounds[0], savedBounds[1], savedBounds[2], savedBounds[3]);
        }
        setMaximum(maximum && savedMaximum);
        savedLayout = false;
    }

    /** Takes the place and state of another window. */
    public void syncWith(ActionInfo other) {
        if (other != this) {
            setBounds(other.getBounds());
            setMaximum(other.isMaximum());
        }
    }

    /** A maximised window follows the size of the desktop. */
    public void desktopResized(int width, int height) {
        if (isMaximum()) {
            setBounds(0, 0, width, height);
        }
    }

    /** The window's place in the desktop's stacking order (0 the front), or -1 outside one. */
    public int getZOrder() {
        JDesktopPane desktop = getDesktopPane();
        return desktop != null ? desktop.getPosition(this) : -1;
    }

    /** Lets the window go: it leaves the desktop, and with relayout the desktop lays out anew. */
    public void release(boolean relayout) {
        JDesktopPane desktop = getDesktopPane();
        dispose();
        document = null;
        handler = null;
        clickedComponent = null;
        if (relayout && desktop != null) {
            desktop.revalidate();
            desktop.repaint();
        }
    }
}
