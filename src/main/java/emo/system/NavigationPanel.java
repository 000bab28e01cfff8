/*
 * Lays out a main content component between optional left and right task panes, collapsible
 * splitter bars, docked or floating page panels and bands of edge components, and switches which
 * page each pane shows. Page ids are resolved through a static default table, a shared host table,
 * a per-level table and registered items, and are filtered by disabled bits and an availability
 * checker. showLeft and showRight change the panes, accessSlotId and accessSlot keep the parallel
 * slotIds and slots arrays in step, and openPage records left-pane visits in a per-level history.
 * applyLayout, storeLayout and switchLayout move pane state, ids, rectangles and history between
 * fields, the document manager and a table of saved layouts. doLayout places every child and
 * reports the content size to the host view.
 */
package emo.system;

import app.comment.RevisionPanel;
import app.common.constants.SplitSizes;
import app.docprops.ViewSwitcher;
import app.macro.support.EventLog;

import emo.ebeans.EBeanUtilities;
import emo.ebeans.EButtonMenu;
import emo.ebeans.EMenuItem;
import emo.ebeans.EMenuSelectionManager;
import emo.ebeans.SplitBar;
import emo.ebeans.UIConstants;
import emo.ebeans.data.PluginInfo;
import emo.ebeans.data.PluginUtility;
import emo.ebeans.taskpane.ITaskPanel;

import java.awt.Component;
import java.awt.FocusTraversalPolicy;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.apache.commons.lang.ArrayUtils;

public class NavigationPanel extends JPanel implements ActionListener, Runnable {
    /**
     * In applyLayout this bit of flags drops the static default page table so findPage rebuilds
     * it, and, when the layout bits already match, makes every shown panel refresh.
     */
    private static final int K_FLAG = 0x4000;
    /**
     * When set in layoutId, doLayout gives both side panes zero width, resolvePage answers -1 for
     * every id, closeSlots keeps the left pane, and storeLayout keeps style's 0x300 bits instead
     * of reading them from the panes.
     */
    private static final int M_FLAG = 0x1000;

    /**
     * Bit i disables page id i for ids 0 to 30; bit 31 stands for the whole set, is set by
     * setPageEnabled with a negative id and makes the mask negative, which findPage checks before
     * searching the per-level table.
     */
    private int disabledMask;
    /**
     * Disabled ids from 31 upward, each stored as both key and value; the table is dropped once it
     * is empty.
     */
    private Hashtable<Integer,Object> extendedDisabled;
    public  Object activeItem;
    /**
     * Bits 0-1 give the side of the left pane (0 puts it at x 0), 0x10 is copied into sticky,
     * 0x100 and 0x200 remember an open left page or a collapsed left splitter, and 0xc00 carries
     * rightPart.
     */
    public  int    style;
    public  boolean sticky;
    /**
     * Fractions of the panel width for the side panes; loadBounds accepts only values strictly
     * between 0 and 1, and layout clamps the resulting width to at least 307 pixels and at most
     * half the width.
     */
    private float   leftRatio;
    private float   rightRatio;
    /**
     * A negative level hides the left pane and blocks switching. Levels 3 and above map to a
     * history and menu slot as (level>>16)-16381, so a level whose upper half is 16384 uses slot
     * 3.
     */
    private int     level;
    /**
     * Availability checker cached by isPageAvailable for the current level; String.class marks
     * that no resolver answered, and setLevel clears it.
     */
    private Object  checker;
    /**
     * Both static tables are shared by every instance: defaultItems is built lazily by findPage,
     * cachedItems holds one level table per level slot.
     */
    private static Object[] defaultItems;
    private static Object[] cachedItems;
    private static Object  sharedHost;   // 用于共享数据项、菜单的托管对象

    /**
     * Page id to custom content set by setPanelValue; searchItems uses it in place of the table
     * entry for ids below 16384.
     */
    private Hashtable values;
    /**
     * Registered pages in groups of four: an Integer whose low 16 bits are the page id and upper
     * bits the oid, the name, an empty title slot, and the content or its Class, which searchItems
     * replaces with the instance it creates.
     */
    private Object[]  menuItems;
    /**
     * Level table found by findPage, kept until setLevel clears it.
     */
    private Object[]  cachedMenu;

    /** [0..63] = id, [64] = cur, [65] = size */
    private short[][] history;

    /**
     * The left pane and rightPage are TaskPaneBars; a collapsed pane is replaced by its SplitBar,
     * whose action reopens the pane through actionPerformed.
     */
    protected TaskPaneBar leftPage;
    private JComponent content;
    /**
     * doLayout keeps the last content width in leftSize and height in rightSize to tell
     * contentResized what changed; leftSize 1 marks a layout that left no room.
     */
    private int       leftSize;
    private int       rightSize;
    /**
     * Panel position packed as x in the low 16 bits and y in the high bits, compared in doLayout
     * to detect that the panel moved.
     */
    private int       lastPos;
    private SplitBar  leftSplitter;
    private SplitBar rightSplitter;
    private TaskPaneBar rightPage;
    /**
     * Page shown or last shown on the right; stored in bound[1] so a collapsed right splitter can
     * reopen it.
     */
    private int       rightId;
    /**
     * 0, 1024 or 2048 (style&0xc00): a right page or right splitter still to be restored when the
     * layout or level allows it.
     */
    private int       rightPart;
    
    /**
     * Page ids owning a stored rectangle; the id at index k owns bound[k*4+4] to bound[k*4+7] as
     * x, y, width and height.
     */
    private int[]     ids;
    /**
     * The first four ints are the header written by storeLayout: state word, rightId, and both
     * ratios as float bits.
     */
    private int[]     bound;   
    /**
     * Page ids of docked slots; slotIds[i] pairs with slots[i], and slots may be shorter or hold
     * null where no panel exists yet.
     */
    private int[]     slotIds;
    private DockedTaskPanel[] slots;
    /**
     * Saved layout index in the low 12 bits plus M_FLAG; layouts keeps four entries per index:
     * ids, bound, slotIds and history.
     */
    private int       layoutId;
    private Object[]  layouts;
    /**
     * Set by storeLayout(true, ...) so switchLayout does not store the same layout again before
     * leaving it.
     */
    private boolean   saved;
    /**
     * Panel under the mouse, passed to every requestShow; toFocus holds it for run() after it
     * loses the hover.
     */
    private DockedTaskPanel hovered;
    private DockedTaskPanel toFocus;
    protected AppContext2 host;
    /**
     * Flags of the last applyLayout; 0x10 blocks page switching and document writes, while 0x40,
     * 0x80 and 0x200 change defaults in showLeft, setLevel, findPage and resolvePage.
     */
    protected int         lastFlags;
    /**
     * Twenty edge slots, five per side (0 top, 1 right, 2 bottom, 3 left), each null, a Component
     * or a Vector of them; filled by addImpl.
     */
    private Object[]      panelSlots;
    private boolean       initialized;
    /**
     * Blocks switching in showLeft and every change in floatPanel.
     */
    private boolean       locked;
    private Hashtable     icons;

    public NavigationPanel(AppContext2 host, JComponent c) {
        // A null layout manager, since doLayout places every child itself.
        super(null);
        this.host = host;
        this.content = c;
        panelSlots = new Object[20];
        if (c != null) {
            add(c);
        }
        // Starts with page id 5 disabled (bit 5) until setPageEnabled clears it.
        disabledMask = 32;
    }

    /**
     * Starts a layout for flags; a negative key skips storing the old layout and skips restoring
     * docked ids and the left pane. minorId -3 restores through switchLayout, and with a negative
     * key reopens the left pane only when the pane toggle is selected; minorId 0 or more also
     * shows that page on the left.
     */
    protected void applyLayout(int key, int flags, int minorId) {
        if (key>=0) {
            if ((flags&K_FLAG)!=0) {
                defaultItems = null;
            }
            // Nothing is rebuilt when key and flags agree on bits 0x470; K_FLAG then only asks
            // every shown panel to refresh.
            if (((key^flags)&0x470)==0) {
                if ((flags&K_FLAG)!=0) {
                    // Counts from slots.length-1 down to -1, and the -1 pass stands for leftPage.
                    for (int i=slots!=null?slots.length:0; i-->=0; ) {
                        DockedTaskPanel p = (i<0?leftPage:slots[i]);
                        if (p!=null) {
                            p.requestShow(-1, hovered, -1, -1);
                        }
                    }
                    return;
                }
                return;
            }
            // The current layout goes to the document (unless flag 0x10 is set) and every slot is
            // closed before the new flags take effect.
            storeLayout(false, false);
            closeSlots();
        }
        int leftMode = flags&0x30;
        lastFlags = flags;
        // Cleared so that a layout without stored data starts with no docked pages.
        ids = null;
        slotIds = null;
        // With left-mode bits 0x30 set, the stored docked layout is not read at all.
        Object layout = (leftMode!=0?null:host.getDocumentManager().getData(0, 3, 3));
        if (key>=0 && layout instanceof int[][]) {
            int[][] set = (int[][])layout;
            // The data needs at least two rows, {ids, slotIds}, as storeLayout writes them.
            if (set.length>1) {
                ids = set[0];
                slotIds = set[1];
            }
        }
        // Style, ratios, rightPart and rightId come from the stored header, or from defaults when
        // it is missing or invalid.
        loadBounds(host.getDocumentManager().getData(0, 3, 4));
        if ((style&0x10)!=0) {
            sticky = true;
        }
        if (key<0) {
            // A negative key clears the remembered left page and splitter so neither is reopened.
            style &= ~0x300;
        }
        if (leftMode!=0) {
            // Left mode keeps only the side bits and 0x10 and forgets any pending right part.
            style &= 0x13;
            rightPart = 0;
        } else if (minorId==-3) {
            if (key>=0) {
                switchLayout(-1);
            } else if (host.getPaneToggle().isSelected()) {
                showLeft(-3, true);
                switchLayout(-2);
            }
        } else {
            switchLayout(-1);
            if (minorId>=0) {
                showLeft(minorId, true);
            }
        }
    }

    /**
     * Reads the header written by storeLayout. Both ratios must lie strictly between 0 and 1;
     * otherwise, or when data is not an int[] or has fewer than four ints (the index error is
     * caught), style becomes 18, whose bit 0x10 applyLayout turns into sticky, and both ratios
     * 0.2. On success the array itself becomes bound, keeping the rectangles stored after the
     * header.
     */
    private void loadBounds(Object data) {
        if (data instanceof int[]) {
            try {
                int[] s = (int[])data;
                float lr = Float.intBitsToFloat(s[2]);
                float rr = Float.intBitsToFloat(s[3]);
                if (lr>0.0F && lr<1.0F && rr>0.0F && rr<1.0F) {
                    leftRatio  = lr;
                    rightRatio = rr;
                    style = s[0];
                    rightPart = style&0xc00;
                    rightId = s[1];
                    bound = s;
                    return;
                }
            } catch (Throwable e) {}
        }
        style = 18;
        leftRatio  = 0.2f;
        rightRatio = 0.2f;
        rightPart = 0;
    }

    /**
     * Packs the live pane state into bound[0..3], then either files it with ids, slotIds and
     * history under layoutId in layouts (all true) or writes {ids, slotIds} and the header to the
     * document, where applyLayout reads them back. Document writes are skipped when lastFlags has
     * 0x10. With all true, keepM closes every slot afterwards.
     */
    public void storeLayout(boolean all, boolean keepM) {
        int[] s = this.bound;
        if (s==null) {
            s = this.bound = new int[4];
        }
        // State word: side bits, 0x10 for sticky, 0x100 or 0x200 for a shown left page or
        // splitter, 0x400 or 0x800 for a right page or splitter, otherwise the pending rightPart.
        int state = style&3;
        if (sticky) {
            state |= 0x10;
        }
        if (leftPage!=null) {
            state |= 0x100;
        } else if (leftSplitter!=null) {
            state |= 0x200;
        } else if ((layoutId&M_FLAG)!=0) {
            state |= style&0x300;
        }
        if (rightPage!=null) {
            // The right page's id goes into rightId so a later restore can reopen it.
            rightId = rightPage.selectedIndex;
            state |= 0x400;
        } else if (rightSplitter!=null) {
            state |= 0x800;
        } else {
            state |= rightPart;
        }
        s[0] = state;
        s[1] = rightId;
        s[2] = Float.floatToIntBits(leftRatio);
        s[3] = Float.floatToIntBits(rightRatio);
        if (all) {
            saved = true;
            if (layouts==null) {
                layouts = new Object[20];
            }
            // Indexed by layoutId as it stands; switchLayout calls this only while M_FLAG is
            // clear, so the index equals the low-12-bit one it reads back.
            int i = layoutId*4;
            layouts[i] = ids;
            layouts[i+1] = s;
            layouts[i+2] = slotIds;
            layouts[i+3] = history;
            if (keepM) {
                closeSlots();
            }
        } else if ((lastFlags&0x10)==0) {
            host.getDocumentManager().setData(0, 3, 3, ids==null ? null : new int[][]{ids, slotIds});
            host.getDocumentManager().setData(0, 3, 4, s);
        }
    }

    /**
     * Removes the right splitter and every docked panel, clears slotIds and, unless M_FLAG is set,
     * hides the left pane too. Returns the page id the left pane showed before, or -1.
     */
    public int closeSlots() {
        if (rightSplitter!=null) {
            remove(rightSplitter);
            rightSplitter = null;
        }
        // The right page is also one of the slots, so the loop below clears it.
        rightPage = null;
        if (slots!=null) {
            for (int i=slots.length; i-->0; ) {
                DockedTaskPanel dp = slots[i];
                if (dp!=null) {
                    dp.clearPanel(1);
                }
            }
            slots = null;
        }
        slotIds = null;
        int id = (leftPage!=null? leftPage.selectedIndex : -1);
        if ((layoutId&M_FLAG)==0) {
            showLeft(-1, false);
        }
        return id;
    }

    /**
     * Returns the left page when it shows id, else the slot at id's index in slotIds; since slots
     * may be shorter than slotIds or hold null, a docked id can still give null.
     */
    private DockedTaskPanel findPanel(int id) {
        DockedTaskPanel hit = leftPage;
        if (hit!=null && id==hit.selectedIndex) {
            return hit;
        }
        DockedTaskPanel[] seat = this.slots;
        if (seat!=null) {
            int i = accessSlotId(id, 0, null);
            if (i>=0 && i<seat.length) {
                return seat[i];
            }
        }
        return null;
    }

    public boolean hasPanel(int id) {
        return (findPanel(id)!=null);
    }

    public ITaskPanel getTaskPanel(int id) {
        DockedTaskPanel dp = findPanel(id);
        return (dp!=null? dp.currentPanel : null);
    }

    /** The position of the page id among the docked slots, -1 where it is not docked. */
    public int getPanelIndex(int id) {
        return accessSlotId(id, 0, null);
    }

    public Object[] getMenuItems() {
        return menuItems;
    }

    /**
     * Makes the pane that shows key show id instead. On the left this is a normal switch; in a
     * docked slot, id first leaves any other place it is shown, so one page never appears twice,
     * and a floating slot's rectangle is copied to id.
     */
    public void replacePanel(int key, int id) {
        if (id<0 || id==key) {
            return;
        }
        DockedTaskPanel p = leftPage;
        if (p!=null && key==p.selectedIndex) {
            showLeft(id, true);
            return;
        }
        DockedTaskPanel[] seat = this.slots;
        if (seat!=null) {
            int i = accessSlotId(key, 0, null);
            DockedTaskPanel dp = (i>=0 && i<seat.length? seat[i] : null);
            if (dp!=null) {
                if (p!=null && id==p.selectedIndex) {
                    showLeft(-1, false);
                } else if (accessSlotId(id, -2, null)>=0) {
                    i = accessSlotId(key, 0, null);
                }
                slotIds[i] = id;
                if (dp.floatState>0) {
                    // getBoundsOffset may create the records and mark the offset with the top bit,
                    // which is masked off here.
                    int from = getBoundsOffset(key, null)&0x7fffffff;
                    int to = getBoundsOffset(id, null)&0x7fffffff;
                    System.arraycopy(bound, from, bound, to, 4);
                }
                dp.requestShow(id, hovered, 0, 0);
            }
        }
    }

    public JComponent getLeftComponent() {
        return (leftPage!=null?leftPage.titleItem:null);
    }

    /**
     * Only a String, Class, ITaskPanel or JComponent is kept; other data is ignored without a
     * refresh, and null removes the override. A panel currently showing id is asked to rebuild at
     * once.
     */
    public void setPanelValue(int id, Object data) {
        if (id<0) {
            return;
        }
        Hashtable v = this.values;
        if (data==null) {
            if (v==null || v.remove(Integer.valueOf(id))==null) {
                return;
            }
        } else {
            if (!(data instanceof String) && !(data instanceof Class) && !(data instanceof ITaskPanel)
                    && !(data instanceof JComponent)) {
                return;
            }
            if (v==null) {
                values = v = new Hashtable<>();
            }
            v.put(id, data);
        }
        DockedTaskPanel dp = findPanel(id);
        if (dp!=null) {
            dp.requestShow(-1, hovered, -1, -1);
        }
    }

    /**
     * Adds (add true) or removes a page in menuItems. data may be {content, name, oid}, a named
     * JComponent, a name String, an Integer id or a Class. A match returns its id on add, or on
     * remove is dropped, closed everywhere, and 0 returned. A new entry needs a name and String,
     * Class or JComponent content; -1 means nothing was done.
     */
    public int registerItem(Object data, boolean add) {
        Object[] old = menuItems;
        String name = null;
        int oid = 0;
        if (data instanceof Object[]) {
            Object[] set = (Object[])data;
            if (set.length>1 && set[1] instanceof String) {
                name = (String)set[1];
                data = set[0];
                if (set.length>2 && set[2] instanceof Integer) {
                    oid = (Integer)set[2];
                }
            }
        } else if (data instanceof JComponent) {
            name = ((JComponent)data).getName();
        }
        int len = (old!=null? old.length : 0);
        if (len>0 && data!=null) {
            int found = -1;
            // An entry matches by name, by a String equal to its name, or by an Integer equal to
            // the low 16 bits of its stored id.
            for (int i=0; i<len; i+=4) {
                if (name!=null && name.equals(old[i+1]) || data instanceof String && data.equals(old[i+1])
                        || data instanceof Integer && ((Integer)data).intValue()==(char)((Integer)old[i]).intValue()) {
                    found = i;
                    break;
                }
                Object item = old[i+3];
                // data可以是类，匹配该类的实例
                if (name==null && (data.equals(item) || item.getClass()==data)) {
                    found = i;
                    break;
                }
            }
            if (found>=0) {
                char cid = (char)((Integer)old[found]).intValue();
                if (add) {
                    return cid;
                }
                // Removal copies the groups before and after the found one into a shorter array;
                // removing the last entry leaves menuItems null.
                len -= 4;
                if (len>0) {
                    Object[] copy = new Object[len];
                    if (found>0) {
                        System.arraycopy(old, 0, copy, 0, found);
                    }
                    if (len>found) {
                        System.arraycopy(old, found+4, copy, found, len-found);
                    }
                    menuItems = copy;
                } else {
                    menuItems = null;
                }
                removePage(cid);
                return 0;
            }
        }
        if (add && name!=null && (data instanceof String || data instanceof Class || data instanceof JComponent)) {
            // 查找未被占用的id
            int i = -1;
            // Ids are taken from 0x4800 (18432) upward, the first value whose low 16 bits no entry
            // uses; with entries 18432 and 18434 the new id is 18433.
            int next = 0x4800;
            while (i<0) {
                i = next;
                for (int p=0; p<len; p+=4) {
                    if ((char)((Integer)old[p]).intValue()==next) {
                        i = -1;
                        break;
                    }
                }
                next++;
            }
            Object[] copy = new Object[len+4];
            // The upper 16 bits are read by searchItems as the entry's level bits (mid).
            copy[len] = i | oid<<16;
            copy[len+1] = name;
            copy[len+3] = data;
            if (len>0) {
                System.arraycopy(old, 0, copy, 0, len);
            }
            menuItems = copy;
            return i;
        }
        return -1;
    }

    /**
     * Icons for registered ids from 18432 up; once any icon is stored, entries without one get no
     * icon instead of the default resource icon.
     */
    public void putIcon(int cid, Icon icon) {
        if (icons==null) {
            this.icons = new Hashtable<>();
        }
        this.icons.put(cid, icon);
    }

    /**
     * Ids below 31 read disabledMask; Java masks the shift count to five bits, so -1 reads bit 31,
     * the flag for the whole set. In multi-window mode page 0 is off when host.windowIndex is 0 or
     * more, and pages 3 and 7 are always off. Ids from 31 up are off only when listed in
     * extendedDisabled.
     */
    public boolean isPageEnabled(int i) {
        if (i<31) {
            if (host.multiWindow) {
                if (i==0) {
                    if (host.windowIndex>=0) {
                        return false;
                    }
                } else if (i==7 || i==3) {
                    return false;
                }
            }
            return ((disabledMask&(1<<i))==0);
        } else if (extendedDisabled!=null && extendedDisabled.get(i)!=null) {
            return false;
        }
        return true;
    }

    /**
     * Disabling also closes the page. Ids from 31 up use extendedDisabled and leave the toolbar
     * alone; a negative id maps to bit 31, and disabling it closes every shown page that no longer
     * resolves through removePage(-1).
     */
    public void setPageEnabled(int i, boolean enable) {
        if (i>=31) {
            Hashtable<Integer,Object> ht = extendedDisabled;
            if (enable) {
                if (ht!=null) {
                    ht.remove(Integer.valueOf(i));
                    if (ht.size()==0) {
                        extendedDisabled = null;
                    }
                }
            } else {
                if (ht==null) {
                    ht = extendedDisabled = new Hashtable<>();
                }
                Integer key = i;
                ht.put(key, key);
                removePage(i);
            }
            return;
        }
        if (i<0) {
            i = 31;
        }
        if (enable) {
            disabledMask &= ~(1<<i);
        } else {
            disabledMask |= (1<<i);
            removePage(i==31? -1 : i);
        }
        // The page switch toolbar lives on the left pane, or else on the first docked slot's
        // header.
        ToolbarPanel panel = (leftPage!=null? leftPage.getContentPanel() : (slots!=null? ((HeadTable)slots[0]).getHeaderToolbar() : null));
        if (panel!=null) {
            panel.setOrderEnabled(i, enable);
        }
    }

    /** id<0表示全部页面，否则只处理id指定的页面 */
    private void removePage(int id) {
        // A negative id closes every shown page that resolvePage now rejects; otherwise
        // showLeft(id, false) closes id whether it sits on the left or in a slot.
        if (id<0) {
            DockedTaskPanel p = this.leftPage;
            if (p!=null && resolvePage(p.selectedIndex, null)<0) {
                showLeft(p.selectedIndex, false);
            }
            DockedTaskPanel[] ss = slots;
            for (int i=ss!=null? ss.length : 0; i-->0; ) {
                DockedTaskPanel dp = ss[i];
                if (resolvePage(dp.selectedIndex, null)<0) {
                    showRight(dp.selectedIndex, false);
                }
            }
        } else {
            showLeft(id, false);
        }
        // Every level's history then loses the removed ids and the adjacent duplicates they leave.
        // With [2,5,2,7] at cur 4, removing 5 gives [2,2,7] at cur 3, then the second 2 goes,
        // giving [2,7] at cur 2, still on 7.
        short[][] hh = this.history;
        for (int c=hh!=null? hh.length : 0; c-->0; ) {
            short[] ht = hh[c];
            if (ht==null) {
                continue;
            }
            int cur = ht[64];
            int max = ht[65];
            boolean chg = false;
            short last = -1;
            for (int z=0; z<max; z++) {
                short newId = ht[z];
                if (id>=0 && newId==id || newId==last
                        || id<0 && resolvePage(newId, null)<0) {
                    chg = true;
                    if (cur>z) {
                        cur--;
                    }
                    if (--max>z) {
                        System.arraycopy(ht, z+1, ht, z, max-z);
                    }
                    // The next entry has moved into index z, so it is examined again.
                    z--;
                } else {
                    last = newId;
                }
            }
            if (chg) {
                // A history with entries keeps cur at least 1, since cur counts entries up to and
                // including the current page.
                if (cur==0 && max>0) {
                    cur = 1;
                }
                ht[64] = (short)cur;
                ht[65] = (short)max;
                DockedTaskPanel p = this.leftPage;
                // Only the history of the current level is shown on the left pane.
                if (p!=null && ht==getHistory()) {
                    p.requestShow(p.selectedIndex, null, cur, max);
                }
            }
        }
    }

    /**
     * Maps a component to a page id through the shared table: host.query(2, c) gives a key
     * compared with info[2] of each group. Groups with the same key must be adjacent, since the
     * scan stops after the first run. With data and pos 1 to 3, the text at that position of the
     * group must also equal data.
     */
    public int findPageId(Object c, int pos, Object data) {
        Object key = host.query(2, c, null, null);
        if (key!=null) {
            Object[] menu = getSharedItems(false);
            int len = (menu!=null? menu.length: 0);
            boolean matched = false;
            int id = (Integer)key;
            for (int i=0; i<len; i+=4) {
                Object item = menu[i];
                if (item instanceof Object[]) {
                    item = ((Object[])item)[0];
                }
                int[] info = (int[])item;
                if (id==info[2]) {
                    if (data==null || pos<1 || pos>=4 || data.equals(getItemText(id, menu, i+pos))) {
                        return info[0];
                    }
                    matched = true;
                } else if (matched) {
                    return -1;
                }
            }
            return -1;
        }
        return -1;
    }

    /**
     * Routes by code and which. A code with an upper half is a range from its low 16 bits to that
     * half, sent to every shown panel in it; code 0 or more asks that page only; otherwise a
     * non-negative (short)which goes to all panels. Negative which values with a Component arg
     * find the DockedTaskPanel around it for focus and hover handling.
     */
    public Object dispatch(int code, int which, Object arg) {
        DockedTaskPanel dp;
        if (leftPage==null && slots==null) {
            // -17 with no panels still drops the hover.
            if (which==-17) {
                hovered = null;
            }
            return null;
        }
        int end = code>>16;
        if (end>0) {
            char beg = (char)code;
            int len = (slots!=null ? slots.length : 0);
            // Index -1 stands for leftPage.
            for (int i=-1; i<len; i++) {
                dp = (i>=0 ? slots[i] : leftPage);
                if (dp!=null && dp.selectedIndex>=beg && dp.selectedIndex<=end && dp.currentPanel!=null) {
                    dp.currentPanel.checkInfo(which, arg);
                }
            }
            return null;
        }
        if (code>=0) {
            ITaskPanel p = getTaskPanel(code);
            return (p!=null ? p.checkInfo(which, arg) : null);
        }
        if ((short)which>=0) {
            if (leftPage!=null && leftPage.currentPanel!=null) {
                leftPage.currentPanel.checkInfo(which, arg);
            }
            if (slots!=null) {
                for (int i=slots.length; i-->0; ) {
                    dp = slots[i];
                    if (dp!=null && dp.currentPanel!=null) {
                        dp.currentPanel.checkInfo(which, arg);
                    }
                }
                return null;
            }
            return null;
        }
        // -3 clears only floating slots, those with floatState above 0.
        if (which==-3) {
            if (slots!=null) {
                for (int i=slots.length; i-->0; ) {
                    dp = slots[i];
                    if (dp!=null && dp.floatState>0) {
                        dp.clearPanel(2);
                    }
                }
                return null;
            }
            return null;
        }
        // -57 gives the hovered panel only when it is a slot other than the left or right page.
        if (which==-57) {
            dp = hovered;
            if (dp!=null && dp!=leftPage && dp!=rightPage) {
                return dp;
            }
            return null;
        }
        Component src = (Component)arg;
        DockedTaskPanel hit = null;
        // For a button menu the search starts at the component that opened it.
        for (Component comp = (src instanceof EButtonMenu ? ((EButtonMenu)src).getInvoker() : src);
                comp!=null; comp=comp.getParent()) {
            if (comp instanceof DockedTaskPanel) {
                hit = (DockedTaskPanel)comp;
                break;
            }
        }
        if (which!=-17) {
            // -47 returns the next focusable component after the title item, using the left or
            // right pane when arg lies in no panel.
            if (which==-47) {
                if (hit==null) {
                    hit = (leftPage!=null? leftPage : rightPage);
                }
                if (hit!=null) {
                    FocusTraversalPolicy ftp = hit.getFocusTraversalPolicy();
                    if (ftp!=null) {
                        EMenuItem item = hit.titleItem;
                        return ftp.getComponentAfter(hit, item!=null? item : hit);
                    }
                }
                return null;
            }
            if (which==-55) {
                return hit;
            }
            // Inside the panel's content its title display is returned; elsewhere within the
            // panel, this navigation panel.
            if (hit!=null) {
                for (; src!=hit; src=src.getParent()) {
                    if (src==hit.content) {
                        return hit.titleDisplay;
                    }
                }
                return this;
            }
            return null;
        }
        // -17 is a hover change: entering a showing panel makes it hovered and may show its help;
        // leaving hands the old panel to run() through invokeLater.
        if (hit!=null) {
            this.toFocus = null;
            if (hit.isShowing()) {
                hovered = hit;
                if (host.view.activeEditor!=null) {
                    ActionInfo.activate(host, true);
                }
            }
            // Help is looked up only without menu flags 0x180 and when the helper has an object;
            // the component's own help comes first, then the task panel's answer to 16387.
            if ((EMenuItem.menuFlag&0x180)==0 && host.componentHelper.checkObject(0, null)!=null) {
                for (Component comp=src; comp!=hit; comp=comp.getParent()) {
                    if (comp==hit.content) {
                        Object help = EBeanUtilities.getHelpObject(src, null, null, null, null);
                        if (help==null && hit.currentPanel!=null) {
                            help = hit.currentPanel.checkInfo(16387, src);
                        }
                        if (help!=null) {
                            EBeanUtilities.getHelpObject(this, "tp/", hit.titleDisplay, (String)help, null);
                        }
                        return null;
                    }
                }
                return null;
            }
        } else if (hovered!=null && !(hovered.currentPanel instanceof RevisionPanel)) {
            // A hovered RevisionPanel keeps the hover, and no focus restore is scheduled.
            EMenuSelectionManager.isInContainer(hovered);
            toFocus = hovered;
            hovered = null;
            SwingUtilities.invokeLater(this);
        }
        return null;
    }

    /**
     * With switchTo, shows id on the left and creates the pane if needed; without it, -1 closes
     * the pane, -10 collapses it to a splitter, and the id it shows is hidden behind a splitter.
     * Special ids: -3 and -11 home, -12 back, -13 forward, below -256 the right pane. The finally
     * block keeps the pane toggle in step with flag 63 on every path.
     */
    public boolean showLeft(int id, boolean switchTo) {
        try {
            if (locked && switchTo) {
                return false;
            }
            // -4096 passes -1 to showRight and sets flag 63, -4095 passes -10, and other ids keep
            // their low 15 bits, so -32763 (0xFFFF8005) becomes page 5.
            if (id<-256) {
                host.flagSet.set(63, id==-4096);
                return showRight((id==-4096)? -1 : (id==-4095)? -10 : (id&0x7fff), switchTo);
            }
            boolean slow = true;
            int noSave = lastFlags&0x10;
            int origin = id;
            if (switchTo) {
                // Switching is refused while flag 0x10, a busy view or a negative level holds.
                if (noSave!=0 || host.view.busyState!=0 || level<0) {
                    return false;
                }
                if (id==-11) { // 返回首页
                    id = -3;
                } else if (id==-12 || id==-13) { // 后退/前进
                    slow = false;
                    short[] hh = getHistory();
                    short cur = hh[64];
                    if (id==-12) {
                        if (cur<=1) {
                            return false;
                        }
                        hh[64] = (short)(cur-1);
                        id = hh[cur-2];
                    } else {
                        if (cur>=hh[65]) {
                            return false;
                        }
                        hh[64] = (short)(cur+1);
                        id = hh[cur];
                    }
                }
                if (id==-3) {
                    id = resolvePage(-3, null);
                } else if (id>=0 && (id=resolvePage(id, null))<0) {
                    return false;
                }
            }
            if (slow && host.isLogging()) {
                EventLog.record(id, switchTo);
            }
            TaskPaneBar p = leftPage;
            // The splitter goes away when switching or closing the pane; revalidate is needed only
            // when nothing new is added afterwards.
            if (leftSplitter!=null && (switchTo || id==-1)) {
                remove(leftSplitter);
                leftSplitter = null;
                if (!switchTo) {
                    revalidate();
                }
            }
            if (switchTo) {
                if (p==null) {
                    DockedTaskPanel[] ss = slots;
                    // With docked slots and no left pane, none is created: a docked id stays where
                    // it is, any other id replaces the page of the first slot.
                    if (ss!=null && slotIds!=null && slotIds.length>0) { // 多面板时不创建主面板
                        int i = accessSlotId(id, 0, null);
                        if (i>=0 && i<ss.length) {
                            return true;
                        }
                        replacePanel(slotIds[0], id);
                        return true;
                    }
                    leftPage = p = new TaskPaneBar(this, this, style, (lastFlags&0x40)!=0? -2 : -1);
                    activeItem = p;
                }
                // A page reached through -3 carries bit 0x10000 to requestShow; openPage stores
                // only its low 16 bits in history.
                openPage(p, (id>=0 && origin==-3)? (id|0x10000) : id, -1, slow);
                return true;
            }
            // A hide applies when id is -1, -10 or the shown page; -10 with no pane only adds the
            // splitter.
            if (p!=null && (id<0 || id==p.selectedIndex) || p==null && id==-10) {
                leftPage = null;
                // Hiding a specific page or -10 leaves a splitter that reopens the pane; -1 leaves
                // none.
                if (leftSplitter==null && (id>=0 || id==-10)) {
                    leftSplitter = new SplitBar(style | 0x10 | 0x20, host);
                    add(leftSplitter);
                    leftSplitter.addActionListener(this);
                }
                if (p==null) {
                    if (id>=0) {
                        accessSlotId(id, -2, null);
                    }
                    host.flagSet.set(63, false);
                    // Reached only for -10 without a pane; the right side is then checked against
                    // the first slot's page.
                    return showRight(slots!=null? slots[0].selectedIndex : -1, switchTo);
                }
                p.clearPanel(1);
                if (p==hovered) {
                    restoreFocus();
                }
                activeItem = null;
                host.flagSet.set(63, false);
                return true;
            }
            // A page not on the left is removed from the docked slots.
            if (id>=0) {
                accessSlotId(id, -2, null);
            }
        } finally { // to无条件更新
            boolean to = host.flagSet.isSet(63);
            if (to!=host.getPaneToggle().isSelected()) {
                host.getPaneToggle().setSelected(to, false);
            }
        }
        return false;
    }

    /**
     * Right-pane counterpart of showLeft with the same switch and hide rules, without history or
     * special ids. The new pane takes the opposite side bit (style^2) and is registered as a
     * docked slot, so slots and slotIds hold it too.
     */
    private boolean showRight(int id, boolean switchTo) {
        int noSave = lastFlags&0x10;
        if (switchTo) {
            if (noSave!=0 || host.view.busyState!=0) {
                return false;
            }
            if (id>=0 && resolvePage(id, null)<0) {
                return false;
            }
        }
        TaskPaneBar p = rightPage;
        if (rightSplitter!=null && (switchTo || id==-1)) {
            remove(rightSplitter);
            rightSplitter = null;
            if (!switchTo) {
                revalidate();
            } else if (id==-10) {
                id = rightId;
            }
        }
        if (switchTo) {
            if (p!=null) {
                // The previous right page's slot is dropped before the new pane is added as a
                // slot.
                accessSlotId(p.selectedIndex, -2, null);
            }
            TaskPaneBar bar = new TaskPaneBar(this, this, style^2, 0);
            rightPart = 0;
            rightPage = bar;
            accessSlotId(id, 1, bar);
            // nextId 1 makes openPage show the page directly without touching history.
            openPage(bar, id, 1, false);
            return true;
        }
        if (p!=null && (id<0 || id==p.selectedIndex) || p==null && id==-10) {
            rightPage = null;
            // -10 remembers the page in rightId and drops its slot before the splitter stands in
            // for it.
            if (rightSplitter==null && id==-10) {
                rightPart = 0;
                int next;
                if (p!=null) {
                    next = rightId = p.selectedIndex;
                } else {
                    next = rightId;
                }
                accessSlotId(next, -2, null);
                rightSplitter = new SplitBar(style^2 | 0x10 | 0x20, host);
                add(rightSplitter);
                rightSplitter.addActionListener(this);
            }
            if (p==null) {
                return false;
            }
            // The panel is cleared once: accessSlotId clears it through accessSlot when its slot
            // is found, otherwise, or when a splitter stands in, it is cleared here.
            if (rightSplitter!=null || accessSlotId(p.selectedIndex, -2, null)<0) {
                p.clearPanel(1);
            }
            if (p==hovered) {
                restoreFocus();
            }
            return true;
        }
        if (id>=0) {
            accessSlotId(id, -2, null);
        } else if (id==-1 && rightPart!=0) {
            rightPart = 0;
            accessSlotId(rightId, -2, null);
        }
        return false;
    }

    /**
     * Focus moves back only when no event flag 0x6000 is set and helper check 23 gives nothing.
     */
    private void restoreFocus() {
        if ((host.eventFlags&0x6000)==0 && host.componentHelper.checkObject(23, null)==null) {
            host.componentHelper.checkObject(47, null);
        }
    }

    /** info<0则移除，info=0则查询，info>0则添加 */
    private Object accessSlot(int id, int info, Object value) {
        // Works on positions in slots, not ids. Removal shrinks the array and closes the panel,
        // through showRight when it is the right page; a query returns null past the end; adding
        // grows the array to id+1, leaving null gaps. accessSlotId keeps slotIds in step.
        DockedTaskPanel[] ss = slots;
        int len = (ss!=null? ss.length: 0);
        if (info<0) {
            if (id>=len) {
                return null;
            }
            DockedTaskPanel p = ss[id];
            if (--len<=0) {
                slots = null;
            } else {
                slots = new DockedTaskPanel[len];
                if (id>0) {
                    System.arraycopy(ss, 0, slots, 0, id);
                }
                int rest = len-id;
                if (rest>0) {
                    System.arraycopy(ss, id+1, slots, id, rest);
                }
            }
            if (p!=null) {
                if (p==rightPage) {
                    showRight(-1, false);
                } else {
                    p.clearPanel(1);
                }
            }
            return p;
        }
        if (info==0) {
            return (id<len? ss[id] : null);
        }
        if (id>=len) {
            slots = new DockedTaskPanel[id+1];
            if (len>0) {
                System.arraycopy(ss, 0, slots, 0, len);
            }
            ss = slots;
        }
        ss[id] = (DockedTaskPanel)value;
        return info;
    }

    /** info<0则移除，info=0则查询，info>0则添加，返回所在位置 */
    private int accessSlotId(int id, int info, Object value) {
        // Looks id up in slotIds from the end. Removing the id behind the collapsed right splitter
        // only removes the splitter. Other removals shrink slotIds and, for info below -1, the
        // matching slot, so both arrays shift together; every removal in this class passes -2.
        // Adding sets the panel at the found index or appends id. Returns the index or -1.
        if (info<0 && rightSplitter!=null && rightId==id) {
            showRight(-1, false);
            return -1;
        }
        int[] ssets = this.slotIds;
        if (ssets!=null) {
            int len = ssets.length;
            int i = len;
            while (i-->0) {
                if (id!=ssets[i]) {
                    continue;
                }
                if (info<0) {
                    if (--len==0) {
                        slotIds = null;
                    } else {
                        slotIds = new int[len];
                        if (i>0) {
                            System.arraycopy(ssets, 0, slotIds, 0, i);
                        }
                        int rest = len-i;
                        if (rest>0) {
                            System.arraycopy(ssets, i+1, slotIds, i, rest);
                        }
                    }
                    if (info<-1) {
                        accessSlot(i, info, null);
                    }
                }
                // Adding an id already listed only replaces its panel.
                if (info>0 && value!=null) {
                    accessSlot(i, info, value);
                }
                return i;
            }
        }
        if (info>0) {
            int len = (ssets!=null? ssets.length: 0);
            slotIds = new int[len+1];
            if (len>0) {
                System.arraycopy(ssets, 0, slotIds, 0, len);
            }
            slotIds[len] = id;
            if (value!=null) {
                accessSlot(len, info, value);
            }
            return len;
        }
        return -1;
    }

    /** flags为负数且级别未变时不做处理 */
    public void setLevel(int level, int flags) {
        // Clears the level caches, then reconciles each docked id with the new level: a resolving
        // id without a panel reopens on the right when it is the pending right page, else floats;
        // where panels exist, the first slot may switch to page 0 when pages are reset or its page
        // no longer resolves.
        if (flags<0 && this.level==level) {
            return;
        }
        cachedMenu = null;
        this.level = level;
        checker = null;
        CommandStateController map = host.getCommandState();
        ToolbarPanel toolbar = (leftPage!=null? leftPage.getContentPanel() : null);
        if (slotIds!=null) {
            for (int i=slotIds.length; i-->0; ) {
                int cid = slotIds[i];
                Object dp = accessSlot(i, 0, null);
                if (resolvePage(cid, null)>=0) {
                    if (dp==null) {
                        if (cid==rightId && rightPart!=0) {
                            updateToolbar(toolbar);
                            showRight(cid, true);
                            slots[0].selectedIndex = (map.resetPages? 0 : slots[0].selectedIndex);
                            if (toolbar!=null) {
                                toolbar.setDirty(true);
                            }
                            continue;
                        }
                        floatPanel(cid, -1, -1, -1, -1, -1);
                        continue;
                    }
                    if (slots!=null) {
                        toolbar = ((HeadTable)slots[0]).getHeaderToolbar();
                        updateToolbar(toolbar);
                        int old = slots[0].selectedIndex;
                        // The first slot keeps its page unless pages are reset or the page no
                        // longer resolves, then takes page 0; the switch happens only when the
                        // host's app type and view state allow it.
                        int next = (!map.resetPages && resolvePage(slots[0].selectedIndex, null)>=0? slots[0].selectedIndex : 0);
                        if (old!=next && (host.getAppType()==2 && ViewSwitcher.printer==null
                                || host.getAppType()==0 && ViewSwitcher.printPreviewA==null)) {
                            replacePanel(old, next);
                            slots[0].selectedIndex = next;
                            slotIds[0] = next;
                        }
                        if (toolbar!=null) {
                            toolbar.setDirty(true);
                        }
                    }
                    continue;
                }
                if (dp!=null) {
                    toolbar = ((HeadTable)slots[0]).getHeaderToolbar();
                    updateToolbar(toolbar);
                    int old = slots[0].selectedIndex;
                    int next = (!map.resetPages && resolvePage(slots[0].selectedIndex, null)>=0? slots[0].selectedIndex : 0);
                    if (old!=next) {
                        replacePanel(old, next);
                        slots[0].selectedIndex = next;
                    }
                    if (toolbar!=null) {
                        toolbar.setDirty(true);
                    }
                }
            }
        }
        // A pending right splitter returns once rightId resolves; a right splitter whose page no
        // longer resolves is removed but remembered as 2048.
        if (rightPart==2048) {
            if (resolvePage(rightId, null)>=0) {
                showRight(-10, false);
            }
        } else if (rightSplitter!=null && resolvePage(rightId, null)<0) {
            rightPart = 2048;
            showRight(-1, false);
        }
        // A negative level hides the left pane but keeps 0x100 or 0x200 in style so a later level
        // brings it back.
        if (level<0) {
            if (leftPage!=null) {
                style |= 0x100;
                showLeft(-1, false);
            } else if (leftSplitter!=null) {
                style |= 0x200;
                showLeft(-1, false);
            }
            return;
        }
        int shown = style&0x300;
        style &= ~0x300;
        if (leftPage!=null) {
            // A sticky pane opens page 0 on a positive flag unless flag 0x80, a disabled page 0 or
            // a docked page 0 prevents it.
            if (flags>0 && sticky && (lastFlags&0x80)==0 && isPageEnabled(0) && accessSlotId(0, 0, null)<0) {
                openPage(leftPage, 0, -1, true);
                updateToolbar(toolbar);
                leftPage.selectedIndex = (map.resetPages? 0 : leftPage.selectedIndex);
                if (toolbar!=null) {
                    toolbar.setDirty(true);
                }
                return;
            }
            if (flags>=0) {
                // Otherwise a flag of 0 or more reopens the last usable page from history.
                openPage(leftPage, -1, -1, false);
            }
            updateToolbar(toolbar);
            if (toolbar!=null) {
                toolbar.setDirty(true);
            }
        } else if ((shown&0x100)!=0) {
            // showLeft(-1, true) creates the pane, and openPage recovers a page from history.
            showLeft(-1, true);
            updateToolbar(toolbar);
            leftPage.selectedIndex = (map.resetPages? 0 : leftPage.selectedIndex);
            if (toolbar!=null) {
                toolbar.setDirty(true);
            }
        } else if ((shown&0x200)!=0) {
            showLeft(-10, false);
        }
    }

    /**
     * Resyncs the switch toolbar; its selected order is the shown page, or 0 when pages are reset
     * and SHOW_TIP_LINK is negative. Callers that change selectedIndex afterwards mark it dirty
     * again.
     */
    public void updateToolbar(ToolbarPanel toolbar) {
        if (toolbar==null) {
            toolbar = (leftPage!=null? leftPage.getContentPanel() : (slots!=null? ((HeadTable)slots[0]).getHeaderToolbar() : null));
        }
        if (toolbar!=null) {
            toolbar.setDirty(false);
            toolbar.setSelectedOrder(host.getCommandState().resetPages && AppContext2.SHOW_TIP_LINK<0? 0 : (leftPage!=null? leftPage.selectedIndex : slots[0].selectedIndex));
            toolbar.refresh();
        }
    }

    /** Refreshes the page switch bar (the toolbar of the page buttons) after pages or icons change. */
    public void refreshSwitchBar() {
        updateToolbar(null);
    }

    /** The id of the page shown in the left pane, else of the first docked slot; -1 when none shows. */
    public int getSelectedPanelId() {
        if (leftPage!=null) {
            return leftPage.selectedIndex;
        }
        return (slots!=null && slots.length>0 && slots[0]!=null? slots[0].selectedIndex : -1);
    }

    public void setToolbarEnabled(boolean enable) {
        ToolbarPanel toolbar = (leftPage!=null? leftPage.getContentPanel() : (slots!=null? ((HeadTable)slots[0]).getHeaderToolbar() : null));
        if (toolbar!=null) {
            toolbar.setOrderEnabled(-1, enable);
        }
    }

    public boolean hasCachedMenu() {
        return (cachedMenu!=null);
    }

    public void updateState(int i) {
    }

    @Override
    public void run() {
        // Runs later through invokeLater after the hovered panel lost the hover. It does nothing
        // under dialog state 0x10000 or when the menu manager refuses; with no focus owner and no
        // side pane it focuses the content, and with focus outside the old panel it deactivates
        // the action info.
        DockedTaskPanel p = toFocus;
        if (p==null) {
            return;
        }
        toFocus = null;
        if ((AppController.dialogState&0x10000)!=0) {
            return;
        }
        if (!EMenuSelectionManager.manager().canEnter(null)) {
            return;
        }
        Component comp = host.getMainFrame().getFocusOwner();
        if (comp==null) {
            if (leftPage==null && rightPage==null) {
                content.requestFocus();
            }
        } else if (!EMenuSelectionManager.isChild(p, comp)) {
            ActionInfo.activate(host, false);
        }
    }

    /**
     * The shared table comes from host.query(6). With sub false the static sharedHost caches it
     * for every instance; when the query gives null this panel is cached instead, so later calls
     * return null without asking again. sub true always queries and refreshes the cache.
     */
    public Object[] getSharedItems(boolean sub) {
        Object result = (sub? null : sharedHost);
        if (result==null) {
            result = host.query(6, null, null, null);
            sharedHost = (result!=null? result : this);
        }
        return (result instanceof Object[]? (Object[])result : null);
    }

    /**
     * Looks up page id or, with a menu Vector, fills the menu, searching in order: default table,
     * shared items marked 1, the level table, shared items marked 2, unmarked shared items, and
     * registered menuItems. which picks the mode in searchItems: 0 tests existence, above 0 finds
     * the first usable id from id, below 0 builds the content for dp.
     */
    public Object findPage(DockedTaskPanel dp, int id, Vector menu, int which) {
        Object[] defs = defaultItems;
        if (defs==null) {
            Object[] items;
            // Groups of four: id, label, an empty title and a class name; the table depends on
            // UIConstants.OS and is built once for all instances.
            if (UIConstants.OS!=0) {
                items = new Object[36];
                items[0] = 2;
                items[1] = "开始工作";
                items[3] = "emo.system.bv";
                items[4] = 3;
                items[5] = "新建";
                items[7] = "emo.system.b9";
                items[8] = 0;
                items[9] = "导航面板";
                items[11] = "emo.system.c6";
                items[12] = 7;
                items[13] = "文件切换";
                items[15] = "emo.system.ae";
                items[16] = 1;
                items[17] = "科教面板";
                items[19] = "emo.equ.navigation.BasePanel";
                items[20] = 6;
                items[21] = "数字签名";
                items[23] = "g.a.a.k";
                items[24] = 268238853;
                items[25] = "标文器";
                items[27] = "emo.wp.udd.UDDPanel";
                items[28] = 9;
                items[29] = "帮助";
                items[31] = "g.p.a.d";
                items[32] = 12;
                items[33] = "更多";
            } else {
                items = new Object[32];
                items[0]  = 2;
                items[1]  = "开始工作";
                items[3]  = "emo.system.bv";
                items[4]  = 0;
                items[5]  = "导航面板";
                items[7]  = "emo.system.c6";
                items[8]  = 1;
                items[9]  = "科教面板";
                items[11] = "emo.equ.navigation.BasePanel";
                items[12] = 4;
                items[13] = "剪贴板";
                items[15] = "emo.system.link.a";
                items[16] = 6;
                items[17] = "数字签名";
                items[19] = "g.a.a.k";
                items[20] = 268238853;
                items[21] = "标文器";
                items[23] = "emo.wp.udd.UDDPanel";
                items[24] = 9;
                items[25] = "帮助";
                items[27] = "g.p.a.d";
                items[28] = 12;
                items[29] = "更多";
            }
            defaultItems = items;
            defs = items;
        }
        // On first use, flag 0x200 disables pages 0 and 7; otherwise a single-window host disables
        // page 0 when it has a storage index, else page 7.
        if (!initialized) {
            if ((lastFlags&0x200)!=0) {
                disabledMask |= 0x81;
            } else if (!host.multiWindow) {
                disabledMask |= (host.getStorageIndex()>=0? 1 : 128);
            }
            initialized = true;
        }
        Object[] extra = getSharedItems(false);
        // A plain lookup of an id from 31 up skips the default table.
        Object result = (menu==null && id>=31? null : searchItems(dp, id, defs, menu, which, 0));
        if (result==null && menu!=null) {
            result = searchItems(dp, id, extra, menu, which, 1);
        }
        if (result==null) {
            // The level table is searched only while bit 31 of disabledMask is clear, which keeps
            // the mask non-negative.
            if (disabledMask>=0 && (menu!=null || id<16384 && (which>0 || id>=31))) {
                Object[] menu2 = cachedMenu;
                ActionTarget action = host.getActionTarget();
                if (menu2==null) {
                    int slot = level;
                    if (slot>=3) {
                        slot = (slot>>16)-16381;
                    }
                    if (action!=null) {
                        // The action target's table wins; without one, a level slot of 3 or more
                        // builds a table from shared entries whose info[1] is 4095 and info[2]
                        // equals the plugin key.
                        Object temp = action.queryValue(6, null);
                        if (temp instanceof Object[]) {
                            menu2 = (Object[])temp;
                        }
                    }
                    Object[] objs = cachedItems;
                    if (objs==null) {
                        objs = cachedItems = new Object[host.getLevelCount()];
                    }
                    if (slot>=3 && menu2==null && extra!=null && objs[slot]==null) {
                        Object key = ComponentFactory.getPluginProperty(null, level, 3, null);
                        if (key!=null) {
                            Vector temp = null;
                            int len = extra.length;
                            for (int i=0; i<len; i+=4) {
                                Object tmp = extra[i];
                                if (tmp instanceof int[]) {
                                    int[] info = (int[])tmp;
                                    if (info[1]==4095 && info[2]==((Integer)key).intValue()) {
                                        if (temp==null) {
                                            temp = new Vector<>();
                                        }
                                        int[] copy = new int[3];
                                        copy[0] = info[0];
                                        copy[2] = info[2];
                                        temp.add(copy);
                                        temp.add(extra[i+1]);
                                        temp.add(extra[i+2]);
                                        temp.add(extra[i+3]);
                                    }
                                }
                            }
                            if (temp!=null) {
                                menu2 = temp.toArray();
                            }
                        }
                    }
                    // A found table is stored in the static per-slot cache; otherwise the slot's
                    // cached table is used.
                    if (menu2!=null) {
                        objs[slot] = menu2;
                    } else {
                        menu2 = (Object[])objs[slot];
                    }
                    cachedMenu = menu2;
                }
                // A menu built without an action target lists the level table disabled (mode 0).
                result = searchItems(dp, id, menu2, menu, (menu!=null && action==null)? 0 : which, 0);
                if (result==null && menu!=null) {
                    result = searchItems(dp, id, extra, menu, which, 2);
                }
            }
            // Unmarked shared entries are searched for ids below 18432, and registered items last,
            // where ids from 18432 up live.
            if (result==null && (menu!=null || id<18432 && (which>0 || id>=16384))) {
                result = searchItems(dp, id, extra, menu, which, -1);
            }
            if (result==null && (menu!=null || which>0 || id>=18432)) {
                return searchItems(dp, id, menuItems, menu, which, 0);
            }
        }
        return result;
    }

    /**
     * Scans groups of four. The first element is a Number (low 16 bits id, upper bits level bits)
     * or an int[] {id, level bits, mask2, exclusion bits}, possibly wrapped as {int[], value}.
     * With a menu it adds a check item per usable entry; otherwise given above 0 returns the first
     * entry in table order whose id is at least id and resolves, 0 returns this on a match, below
     * 0 builds the content and sets dp's titles.
     */
    private Object searchItems(DockedTaskPanel dp, int id, Object[] mis, Vector menu, int given, int mask) {
        if (menu!=null && mask<=0) {
            // mask 0 or below starts a new menu group with a null separator.
            menu.add(null);
        }
        if (mis==null) {
            return null;
        }
        // Levels 0..2 use bits 1, 2 and 4; higher levels share bit 2048 and are further filtered
        // through ComponentFactory.matchesCondition.
        int levelBit = (level<3? 1<<level : 2048);
        boolean found = false;
        int len = mis.length;
        for (int i=0; i<len && !found; i+=4) {
            Object data = mis[i];
            int low = -1;
            int mask2 = -1;
            Object value = null;
            int mid = 0;
            int excl = 0;
            if (data instanceof Number) {
                int v = ((Number)data).intValue();
                mid = v>>16;
                low = (char)v;
            } else {
                if (data instanceof Object[]) {
                    value = ((Object[])data)[1];
                    data = ((Object[])data)[0];
                }
                if (data instanceof int[]) {
                    int[] h = (int[])data;
                    low = h[0];
                    mid = h[1];
                    mask2 = h[2];
                    excl = h[3];
                }
            }
            // An entry marked for the level only marks a given-0 match (the table is then
            // returned) and is skipped for levels 0 to 2; at higher levels it stays only with
            // mask2, not 4095, passing the id test and ComponentFactory.matchesCondition.
            if ((mid&levelBit)!=0) {
                if (menu==null && low==id && given==0) {
                    found = true;
                }
                if (levelBit<2048 || mask2<0 || mid==4095) {
                    continue;
                }
                if ((mid&0x400)==0) {
                    value = mask2;
                } else if (value==null || (mid&0x700)==1792) {
                    continue;
                }
                if (menu==null && (given>0 && low<id || given<=0 && low!=id)
                        || ComponentFactory.matchesCondition(mid, value, 0, 0, level)==null) {
                    continue;
                }
            }
            if (menu!=null) {
                // mask above 0 keeps entries with that exclusion bit, below 0 those with neither
                // bit of 3, and 0 keeps all; the id must also resolve.
                if ((mask==0 || (mask<=0 || (excl&mask)!=0) && (mask>=0 || (excl&3)==0)) && resolvePage(low, null)>=0) {
                    // The menu text prefers the title at i+2 over the name at i+1.
                    Object text = getItemText(mask2, mis, i+2);
                    if (!(text instanceof String)) {
                        text = getItemText(mask2, mis, i+1);
                    }
                    EMenuItem item = EMenuItem.createCheck((String)text, null, '\0', low==id);
                    if (low>=18432) {
                        if (icons!=null && !icons.isEmpty()) {
                            if (icons.get(low)!=null) {
                                item.setIcon((Icon)icons.get(low));
                            }
                        } else {
                            item.setIcon(host.menuResource.getIcon(8024));
                        }
                    }
                    if (given>0) {
                        item.addActionListener(this);
                    } else {
                        item.setEnabled(false);
                    }
                    item.order = low;
                    menu.add(item);
                }
            } else if (given>0) {
                if (low>=id && resolvePage(low, null)>=0) {
                    return low;
                }
            } else if (low==id) {
                if (given>=0) {
                    return this;
                }
                Object page = getItemText(mask2, mis, i+3);
                if (id<16384 && values!=null) {
                    Object custom = values.get(id);
                    if (custom!=null) {
                        page = custom;
                    }
                }
                if (!(page instanceof JComponent)) {
                    // Ids 16384 to 18431 are built by the host; others by PluginInfo, and a Class
                    // entry is replaced by its instance so later calls reuse it.
                    if (low>=16384 && low<18432) {
                        page = host.query(0xb | mask2<<8, null, AppContext2.class, page);
                        if (page==null) {
                            return null;
                        }
                    } else {
                        try {
                            if (page instanceof Class) {
                                page = PluginInfo.create(page, AppContext2.class, host, null, true);
                                mis[i+3] = page;
                            } else {
                                page = PluginInfo.create(page, AppContext2.class, host, null, true);
                            }
                        } catch (Throwable e) {
                            // A failed creation is logged and gives null.
                            ErrorLog.log(e);
                            return null;
                        }
                    }
                }
                String s = (String)getItemText(mask2, mis, i+1);
                dp.titleText = s;
                Object title = getItemText(mask2, mis, i+2);
                dp.titleDisplay = (title instanceof String? (String)title : s);
                return page;
            }
        }
        return (found? mis : null);
    }
    
    /**
     * With mid negative an Integer is looked up in the menu resources, falling back to its digits;
     * with mid 0 or more a String that PluginUtility reads as an index is looked up as app info,
     * falling back to the String itself. Anything else is returned as it is.
     */
    private Object getItemText(int mid, Object[] sets, int i) {
        Object f = sets[i];
        if (mid<0) {
            if (f instanceof Integer) {
                try {
                    Object text = host.menuResource.lookup(-1, 5, f);
                    if (text instanceof String) {
                        return text;
                    }
                } catch (Throwable e) {}
                return f.toString();
            }
        } else if (f instanceof String) {
            int index = PluginUtility.getValue(f, 0, -1);
            if (index>=0) {
                try {
                    Object info = host.menuResource.getAppInfo(-1, mid, 4164, -1, index, null);
                    if (!(info instanceof String)) {
                        return f;
                    }
                    return info;
                } catch (Throwable e) {
                    return f;
                }
            }
        }
        return f;
    }

    /**
     * Returns id when it may be shown, else -1; every id fails at a negative level or in M_FLAG
     * mode. A negative id asks for a default: page 0 when value is given, flag 0x200 is clear and
     * the host has no storage index, else page 2. If that fails, ids 0 to 10 are tried by
     * disabledMask bit and availability only, then the first usable id from 11 through findPage.
     */
    public int resolvePage(int id, Object value) {
        if (level>=0 && (layoutId&M_FLAG)==0) {
            boolean showOther = false;
            boolean known = true;
            if (id<0) {
                id = (value!=null && (lastFlags&0x200)==0 && host.getStorageIndex()<0? 0 : 2);
                showOther = true;
                known = false;
            }
            // A known id must be enabled, exist in the page tables (findPage returning this) and
            // pass the level checker.
            if (isPageEnabled(id) && (!known || findPage(null, id, null, 0)==this) && isPageAvailable(id)) {
                return id;
            }
            if (showOther) {
                int cid;
                for (cid=(id==0? 1 : 0); cid<11; cid++) {
                    if ((disabledMask&(1<<cid))==0 && isPageAvailable(cid)) {
                        return cid;
                    }
                }
                Object next = findPage(null, cid, null, 1);
                if (next!=null) {
                    return (Integer)next;
                }
                return -1;
            }
            return -1;
        }
        return -1;
    }

    /**
     * The checker is found once per level; a resolver that gives null for probe -61423 is replaced
     * by String.class, which lets every id pass. Each id is asked as id<<16|0x1011, so page 5 asks
     * 0x51011, and null or FALSE means unavailable.
     */
    private boolean isPageAvailable(int id) {
        Object p = this.checker;
        if (p==null) {
            ValueResolver resolver = host.checkerRegistry.find(null, level);
            p = checker = (resolver!=null && resolver.resolve(-61423, null)!=null? resolver : String.class);
        }
        if (p instanceof ValueResolver) {
            Object result = ((ValueResolver)p).resolve(id<<16 | 0x1011, null);
            if (result==null || result.equals(Boolean.FALSE)) {
                return false;
            }
        }
        return true;
    }

    /**
     * A non-negative nextId shows id directly, skipping history. Otherwise a negative id is
     * recovered from the level's history, and a logged id differing from the current entry is
     * written after cur, dropping forward entries: [2,5,7] at cur 2 plus 9 gives [2,5,9] at cur 3.
     */
    private void openPage(DockedTaskPanel dp, int id, int nextId, boolean log) {
        if (nextId>=0) {
            dp.requestShow(id, hovered, 0, 0);
            return;
        }
        short[] hh = getHistory();
        int cur = hh[64];
        if (id<0) { // 从历史中找回可显示的页面
            boolean atHome = false;
            ActionTarget action = host.getActionTarget();
            // An empty history, or one holding only page 2 or 3 with an action target and flag
            // 0x200 clear, goes to the home page.
            if (cur==0) {
                atHome = true;
            } else {
                id = hh[cur-1];
                if (cur!=1 || (lastFlags&0x200)!=0 || hh[65]!=1 || action==null || id!=2 && id!=3) {
                    // Walks back from the current entry to the first one not docked elsewhere and
                    // makes it current, without logging it again.
                    for (int i=cur; i>0; i--) {
                        if (accessSlotId(hh[i-1], 0, null)<0) {
                            log = false;
                            cur = i;
                            hh[64] = (short)i;
                            id = hh[i-1];
                            break;
                        }
                    }
                } else {
                    atHome = true;
                }
            }
            if (atHome) {
                log = true;
                id = resolvePage(-3, action);
            } else if (resolvePage(id, null)<0) {
                return;
            }
        }
        short s = (short)id;
        if (log && (cur==0 || s!=hh[cur-1])) {
            // A full history of 64 drops its oldest entry.
            if (cur>=64) {
                System.arraycopy(hh, 1, hh, 0, 63);
                cur = 63;
            }
            hh[cur++] = s;
            hh[65] = hh[64] = (short)cur;
        }
        host.flagSet.set(63, true);
        // The page leaves any docked slot, since it now shows on the left.
        accessSlotId(s, -2, null);
        dp.requestShow(id, hovered, cur, hh[65]);
    }

    /** 当前级别的浏览历史 */
    private short[] getHistory() {
        // Returns the current level's 66-short history, creating the table and entry on demand. In
        // multi-window mode the table has twice the level count and the window without an index
        // uses the second half. The table belongs to the current layout, since switchLayout swaps
        // it.
        int slot = level;
        if (slot>=3) {
            slot = (slot>>16)-16381;
        }
        short[] hh = null;
        short[][] s = this.history;
        int count = host.getLevelCount();
        if (host.multiWindow) {
            if (host.windowIndex<0) {
                slot += count;
            }
            count <<= 1;
        }
        if (s==null) {
            s = this.history = new short[count][];
        } else {
            hh = s[slot];
        }
        if (hh==null) {
            hh = new short[66];
            s[slot] = hh;
        }
        return hh;
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        // Menu items carry the page id in order; an ACTION_PERFORMED event (1001) from a button
        // inside a splitter reopens that side's pane with -10.
        Object src = event.getSource();
        if (src instanceof EMenuItem) {
            showLeft(((EMenuItem)src).order, true);
        } else if (event.getID()==1001) {
            if (((Component)src).getParent()==leftSplitter) {
                showLeft(-10, true);
            } else {
                showRight(-10, true);
            }
        }
    }

    /**
     * part below 0 sets the left pane's side bits from newStyle and its ratio; other parts set the
     * right ratio. A ratio of 0 keeps the current value.
     */
    public void setRatio(int part, int newStyle, float ratio) {
        if (part<0) {
            style = newStyle&3 | style&~3;
            if (ratio!=0.0F) {
                leftRatio = ratio;
            }
        } else if (ratio!=0.0F) {
            rightRatio = ratio;
        }
    }

    /** newStyle<0表示以浮动面板显示 */
    public void floatPanel(int id, int x, int y, int nw, int nh, int newStyle) {
        // newStyle below 0 floats id in a HeadTable slot after taking it off the left pane, or the
        // right when nw is positive. A new rectangle record stores nw and nh; an existing one
        // supplies its size, 200 by 200 when not positive. x and y both negative reuse the stored
        // position, otherwise they are stored.
        if (this.locked) {
            return;
        }
        if (newStyle<0) {
            if (leftPage!=null && leftPage.selectedIndex==id) {
                showLeft(-1, false);
            } else if (nw>0) {
                showRight(-1, false);
            }
            int off = getBoundsOffset(id, null);
            if (off<0) {
                off &= 0x7fffffff;
                bound[off+2] = nw;
                bound[off+3] = nh;
            } else {
                nw = bound[off+2];
                nh = bound[off+3];
                if (nw<=0 || nh<=0) {
                    nh = 200;
                    nw = 200;
                }
            }
            if (x<0 && y<0) {
                x = bound[off];
                y = bound[off+1];
            } else {
                bound[off]   = x;
                bound[off+1] = y;
            }
            accessSlotId(id, 1, new HeadTable(this, id, x, y, nw, nh));
            host.flagSet.set(63, true);
            if (host.flagSet.isSet(63)!=host.getPaneToggle().isSelected()) {
                host.getPaneToggle().setSelected(true, false);
            }
            return;
        }
        // newStyle 0 to 2 docks id on that side: in the left pane when no left pane or splitter
        // exists or the side is unchanged, else in the right pane. Larger values only store the
        // rectangle.
        if (newStyle<3) {
            int side = style&3;
            if (newStyle!=side) {
                showRight(-1, false);
            }
            if (leftPage==null && leftSplitter==null || newStyle==side) {
                showRight(id, false);
                // The side bits change before showLeft runs, and doLayout places the pane by them.
                style = style&~3 | newStyle;
                showLeft(id, true);
            } else {
                accessSlotId(id, -2, null);
                showRight(id, true);
            }
        } else {
            int off = getBoundsOffset(id, null)&0x7fffffff;
            bound[off]   = x;
            bound[off+1] = y;
            bound[off+2] = nw;
            bound[off+3] = nh;
        }
    }

    /** 查询或创建id对应的位置记录；新创建时结果的最高位置1，sz非空时只查询 */
    public int getBoundsOffset(int id, int[] sz) {
        // Offsets start at 4 because bound[0..3] is the header. With ids {7, 9}, id 9 gets offset
        // 8 and needs bound length 12. An unknown id is appended; a too-short bound is grown and
        // the offset returned with the top bit set, so callers mask with 0x7fffffff. With sz given
        // nothing is created and sz[2], sz[3] receive the stored size.
        int[] old = ids;
        int len = (old!=null? old.length : 0);
        int i = -1;
        for (int k=0; k<len; k++) {
            if (old[k]==id) {
                i = k;
                break;
            }
        }
        if (i<0) {
            if (sz!=null) {
                return -1;
            }
            i = len;
            int[] copy = ids = new int[len+1];
            if (len>0) {
                System.arraycopy(old, 0, copy, 0, len);
            }
            copy[i] = id;
        }
        int off = i*4+4;
        int end = off+4;
        int[] s = this.bound;
        if (s!=null && s.length>=end) {
            if (sz!=null) {
                sz[2] = s[off+2];
                sz[3] = s[off+3];
            }
            return off;
        }
        if (sz!=null) {
            return -1;
        }
        bound = new int[end];
        if (s!=null) {
            System.arraycopy(s, 0, bound, 0, s.length);
        }
        return off | 0x80000000;
    }

    /** 参数为负数表示在原有状态下还原 */
    public void switchLayout(int val) {
        // val 4095 leaves M_FLAG mode and larger values enter it, both then skipping the left
        // restore (val -2). A non-negative val stores the current layout unless already saved or
        // in M_FLAG mode, then loads ids, slotIds, history and header from layouts. Each resolving
        // docked id is then floated, or reopened on the right when it is the pending right page.
        int all = layoutId;
        boolean m = false;
        if (val>=4095) {
            m = true;
            if (val==4095) {
                val = all&0xfff;
            } else {
                val = all|M_FLAG;
            }
        }
        if (val>=0) {
            if (all==val) {
                return;
            }
            if (!saved && (all&M_FLAG)==0) {
                storeLayout(true, (val&M_FLAG)==0);
            }
            saved = false;
            layoutId = val;
            int off = (val&0xfff)*4;
            if (m) {
                if ((val&M_FLAG)!=0) {
                    closeSlots();
                }
                val = -2;
            }
            // layouts must already hold this index; storeLayout(true, ...) creates the table.
            slotIds = (int[])layouts[off+2];
            history = (short[][])layouts[off+3];
            ids   = (int[])layouts[off];
            // bound is dropped so loadBounds either adopts the stored header with its rectangles
            // or falls back to defaults.
            bound = null;
            loadBounds(layouts[off+1]);
        }
        int[] ss = slotIds;
        if (ss!=null) {
            for (int i=ss.length; i-->0; ) {
                int id = ss[i];
                if (id==rightId && rightPart==1024) {
                    if (resolvePage(id, null)>=0) {
                        showRight(id, true);
                    }
                    continue;
                }
                if (resolvePage(id, null)>=0) {
                    floatPanel(id, -1, -1, -1, -1, -1);
                }
            }
        }
        // val -2 restores neither the left page nor the left splitter.
        int next = (val!=-2 && level>=0? this.style : 0);
        if ((next&0x100)!=0) {
            showLeft(-1, true);
        } else if ((next&0x200)!=0) {
            showLeft(-10, false);
        }
        if (rightPart==2048 && resolvePage(rightId, null)>=0) {
            showRight(-10, false);
        }
    }

    /** 返回内容区尺寸：高16位为高度，低16位为宽度 */
    public int getContentSize() {
        // Computes the content size doLayout would give, packed as width | height<<16. Side panes
        // take a ratio of the width, at least 307 and at most half: for w 1000 and ratio 0.2 the
        // 200 becomes 307, for w 500 the 307 becomes 250. Splitters take the bar width, and in
        // M_FLAG mode sides take nothing.
        int w = getWidth();
        int adj = 0;
        if (leftSplitter!=null) {
            adj = (host.compactBars? SplitSizes.wideBar : SplitSizes.narrowBar);
        } else if (leftPage!=null) {
            adj = (int)(w*leftRatio);
            if (adj<307) {
                adj = 307;
            }
            if (adj>(w>>1)) {
                adj = (w>>1);
            }
        }
        if (rightSplitter!=null) {
            adj += (host.compactBars? SplitSizes.wideBar : SplitSizes.narrowBar);
        } else if (rightPage!=null) {
            int max = (int)(w*rightRatio);
            if (max<307) {
                max = 307;
            }
            if (max>(w>>1)) {
                max = (w>>1);
            }
            adj += max;
        }
        if ((layoutId&M_FLAG)==0) {
            w -= adj;
        }
        // Top and bottom edges are measured against the remaining width, left and right edges
        // against the remaining height.
        int h = getHeight() - layoutEdge(0, 0, 0, w, 0, false) - layoutEdge(2, 0, 0, w, 0, false);
        return w - (layoutEdge(3, 0, 0, 0, h, false) + layoutEdge(1, 0, 0, 0, h, false)) | h<<16;
    }

    @Override
    public void doLayout() {
        // Places the side panes or splitters by the side bits, then edge bands, then the content
        // in what remains, and reports size and moves to the host view.
        int h = getHeight();
        int w = getWidth();
        int x = 0;
        int y = 0;
        Component left = leftSplitter;
        int leftWidth = 0;
        if (left!=null) {
            leftWidth = (host.compactBars? SplitSizes.wideBar : SplitSizes.narrowBar);
        } else if ((left=leftPage)!=null) {
            leftWidth = (int)(w*leftRatio);
            if (leftWidth<307) {
                leftWidth = 307;
            }
            if (leftWidth>(w>>1)) {
                leftWidth = (w>>1);
            }
        }
        Component right = rightSplitter;
        int rightWidth = 0;
        if (right!=null) {
            rightWidth = (host.compactBars? SplitSizes.wideBar : SplitSizes.narrowBar);
        } else if ((right=rightPage)!=null) {
            rightWidth = (int)(w*rightRatio);
            if (rightWidth<307) {
                rightWidth = 307;
            }
            if (rightWidth>(w>>1)) {
                rightWidth = (w>>1);
            }
        }
        int side = style&3;
        // In M_FLAG mode the side components stay but get zero width.
        if ((layoutId&M_FLAG)!=0) {
            rightWidth = 0;
            leftWidth = 0;
        }
        // Side 0 puts the left component at x 0 and the right one at the far edge; other sides
        // swap them.
        if (left!=null) {
            if (side==0) {
                left.setBounds(0, 0, leftWidth, h);
                x = leftWidth;
            } else {
                left.setBounds(w-leftWidth, 0, leftWidth, h);
            }
        }
        if (right!=null) {
            if (side!=0) {
                right.setBounds(0, 0, rightWidth, h);
                x = rightWidth;
            } else {
                right.setBounds(w-rightWidth, 0, rightWidth, h);
            }
        }
        int cw = w-(leftWidth+rightWidth);
        // Top and bottom bands span the full content width; west and east bands then use the
        // height left between them.
        int top = layoutEdge(0, x, y, cw, h, true);
        int cy = y+top;
        int ch = h-(top+layoutEdge(2, x, cy, cw, h, true));
        int west = layoutEdge(3, x, cy, cw, ch, true);
        int cx = x+west;
        int cwidth = cw-(west+layoutEdge(1, cx, cy, cw, ch, true));
        // Any change of x or y gives a non-zero value.
        int moved = cx-content.getX() | cy-content.getY();
        content.setBounds(cx, cy, (cwidth>0? cwidth : 0), (ch>0? ch : 0));
        int sr = leftSize;
        if (cwidth>0 && ch>0) {
            // extra bits: 1 content moved, 4 this panel moved, 2 content size changed after a
            // first sizing; delta is then the height change, else one of two fixed codes chosen by
            // whether content moved.
            int extra = (moved!=0? 1 : 0);
            int pos = (char)getX() | getY()<<16;
            if (pos!=lastPos) {
                lastPos = pos;
                extra |= 4;
            }
            int oldHeight = rightSize;
            int delta = (moved!=0? 16384 : 16385);
            if (cwidth!=sr || ch!=oldHeight) {
                leftSize = cwidth;
                rightSize = ch;
                if (sr>0) {
                    extra |= 2;
                    delta = ch-oldHeight;
                }
            }
            // The first sizing reports no changes.
            if (sr==0) {
                extra = 0;
                delta = 0;
            }
            host.view.contentResized(cwidth, ch, delta, extra);
        } else if (sr>0) {
            // A layout with no room sets leftSize 1, so the next real layout counts as a size
            // change.
            leftSize = 1;
        }
    }

    /** 排布指定边的附加组件，返回占用的尺寸 */
    private int layoutEdge(int side, int x, int y, int w, int h, boolean place) {
        // Uses panelSlots side*5 to side*5+4. Each visible component first gets the band's length
        // so its preferred size fits it, then is measured; with place true the top band stacks
        // down from y, the bottom up from h, the left band right from x and the right band left
        // from x+w. Returns the total thickness.
        int sum = 0;
        int k = side*5;
        int end = k+5;
        for (; k<end; k++) {
            Object obj = panelSlots[k];
            if (obj==null) {
                continue;
            }
            Vector comps = (obj instanceof Vector? (Vector)obj : null);
            int count = (comps!=null? comps.size() : 1);
            for (int j=0; j<count; j++) {
                Component comp = (Component)(comps!=null? comps.get(j) : obj);
                if (!comp.isVisible()) {
                    continue;
                }
                int sz;
                if ((side&1)==0) {
                    comp.setBounds(comp.getX(), comp.getY(), w, comp.getHeight());
                    sz = comp.getPreferredSize().height;
                    if (place) {
                        if (side==0) {
                            comp.setBounds(x, y, w, sz);
                            y += sz;
                        } else {
                            comp.setBounds(x, (h-=sz), w, sz);
                        }
                    }
                } else {
                    comp.setBounds(comp.getX(), comp.getY(), comp.getWidth(), h);
                    sz = comp.getPreferredSize().width;
                    if (place) {
                        if (side==1) {
                            comp.setBounds(x+(w-=sz), y, sz, h);
                        } else {
                            comp.setBounds(x, y, sz, h);
                            x += sz;
                        }
                    }
                }
                sum += sz;
            }
        }
        return sum;
    }

    @Override
    protected void addImpl(Component comp, Object constraints, int index) {
        // Indexes 0 to 19 add edge components to panelSlots (side index/5), and a Vector
        // constraint adds all its components there. Each goes to the container without
        // constraints, while panelSlots holds one directly and more in a Vector. Other indexes,
        // such as the -1 of add(c), are added normally.
        if (index>=0 && index<20) {
            Vector comps = (constraints instanceof Vector? (Vector)constraints : null);
            int count = (comps!=null? comps.size() : 1);
            for (int k=0; k<count; k++) {
                Object obj = (comps!=null? comps.get(k) : comp!=null? comp : constraints);
                if (!(obj instanceof Component)) {
                    continue;
                }
                comp = (Component)obj;
                super.addImpl(comp, null, -1);
                Object old = panelSlots[index];
                if (old==null) {
                    panelSlots[index] = comp;
                } else if (old instanceof Vector) {
                    ((Vector)old).add(comp);
                } else {
                    Vector list = new Vector<>(2);
                    list.add(old);
                    list.add(comp);
                    panelSlots[index] = list;
                }
            }
            return;
        }
        super.addImpl(comp, constraints, index);
    }

    @Override
    public void remove(Component comp) {
        // Dropping the component from panelSlots first keeps layoutEdge from placing a removed
        // child.
        if (comp!=null) {
            for (int k=0; k<20; k++) {
                Object obj = panelSlots[k];
                if (obj==comp) {
                    panelSlots[k] = null;
                    break;
                }
                if (obj instanceof Vector && ((Vector)obj).remove(comp)) {
                    break;
                }
            }
        }
        super.remove(comp);
    }

    public SplitBar getLeftSplitter() {
        return leftSplitter;
    }

    public DockedTaskPanel[] getSlots() {
        return slots;
    }

    public void setTitleBarsVisible(boolean visible) {
        DockedTaskPanel[] ss = slots;
        int len = (ss!=null? ss.length : 0);
        for (int i=0; i<len; i++) {
            ((HeadTable)ss[i]).titleBar.setVisible(visible);
        }
    }

    public boolean isLocked() {
        return locked;
    }

    public void setLocked(boolean b) {
        locked = b;
    }

    public ToolbarPanel getToolbar() {
        return (leftPage!=null? leftPage.getContentPanel() : (slots!=null? ((HeadTable)slots[0]).getHeaderToolbar() : null));
    }

    /**
     * Maps label text to page id from the default table plus the level table, or the action
     * target's table when none is cached; only groups with id, text and content count, and a later
     * equal text replaces the earlier id.
     */
    public HashMap getPageMap() {
        HashMap<String, Integer> map = new HashMap<>();
        Object[] objs = new Object[0];
        if (defaultItems!=null) {
            objs = ArrayUtils.addAll(objs, defaultItems);
        }
        if (cachedMenu!=null) {
            objs = ArrayUtils.addAll(objs, cachedMenu);
        } else {
            ActionTarget action = host.getActionTarget();
            if (action!=null) {
                Object temp = action.queryValue(6, null);
                if (temp instanceof Object[]) {
                    objs = ArrayUtils.addAll(objs, (Object[])temp);
                }
            }
        }
        if (objs.length==0) {
            return map;
        }
        for (int i = 0; i < objs.length/4; i ++) {
            Integer pageId = (Integer)objs[0+i*4];
            String text = (String)objs[1+i*4];
            Object executor = objs[3+i*4];
            if (pageId!=null && text!=null && executor!=null) {
                map.put(text, pageId);
            }
        }
        return map;
    }
}
