/*
 * Builds the right-click popup menus for selected shapes, charts, pictures, tables and text boxes,
 * and supplies the items for each section of those menus on request. Each constructor records
 * facts about the current selection from the AppContext2 and its auto-shape manager into fields,
 * publishes the new instance in the static current, and refreshes the toolbars. showMenu resolves
 * menu data from a handle, a key or a numeric ID, adjusts action states for that ID, and then
 * shows the resulting components. While a menu is open, the static getMenuItem routes negative
 * section codes to buildItems on current, which collects EMenuItem entries into the shared static
 * vector items. closing clears current, so sections can only be built between construction and
 * close.
 */
package emo.system;

import app.render3.BarcodeData;
import app.border2.BorderResolver;
import app.chart.data.ChartInfo;
import app.content.common.ContentHelper;
import app.contentcontrol.SelectionGuard;
import app.doc.util.EditorHelper;
import app.doc.util.TextEditor;
import app.draw.SelectionUtil;
import app.shape.ole.OleObject2;
import app.shape.edit.AttLibUtil;
import app.shape.edit.ShapeToolbarState;
import emo.chart.control.ChartAccess;
import emo.chart.control.ChartControl;
import game.commonkit.AttrStyleApplier;
import game.commonkit.ChartUtils;
import game.commonkit.ObjectRenderUtil;
import game.commonkit.ShapeObjectUtils;
import emo.doors.PictureObject;
import emo.ebeans.ColorPanel;
import emo.ebeans.EButtonMenu;
import emo.ebeans.EMenu;
import emo.ebeans.EMenuItem;
import emo.ebeans.UIConstants;
import emo.ebeans.data.EToolBar;
import emo.ebeans.data.MenuData;
import emo.ebeans.data.MenuItemData;
import emo.enative.EClient;
import emo.interfaces.graphics.IAutoShapeManager;
import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.graphics.ISolidObject;

import java.awt.Color;
import java.awt.Component;
import java.util.Vector;

/**
 * One instance is reachable at a time through current; buildItems reads the selection fields
 * captured at construction, so the constructor used decides which sections produce entries.
 */
public class ShapeContextMenu extends EButtonMenu {


    /**
     * Set by every constructor and cleared by closing, or by showMenu when nothing is shown;
     * getMenuItem answers null while it is null.
     */
    static ShapeContextMenu current;
    AppContext2 actionContext;
    /**
     * Comes from the inverse of group in the six-argument constructor or from noEd in the
     * five-argument boolean one, and is forced to true by section -47; sections -39 and -44 read
     * it.
     */
    private boolean isEmptySelect;
    /**
     * Bit set read by sections -56 (0x80), -48 (1 and 4), -39 (1, 4, 8 and 0x40) and -37 (0x10);
     * section -47 resets it to zero.
     */
    private int selectionFlags;
    /**
     * Chooses between the full and the single-entry layout of section -49.
     */
    private boolean hasGroupFlag;
    /**
     * Section -49 writes action state 391 as 0 when this is true and as 1 otherwise.
     */
    private boolean isLocked;
    private boolean isAltMode;
    private boolean canEdit;
    private boolean isGroupObj;
    private boolean isMultiSelect;
    /**
     * True when the selection has a text box, comment, doc field or the manager's text box flag,
     * or when the caller passed isEmpty; many sections gate text items on it.
     */
    private boolean hasTextTarget;
    private boolean hasBarcode;
    private boolean hasAutoShape;
    private boolean hasTextArt;
    private boolean hasPicture;
    private boolean isTable;
    /**
     * True only when exactly one object is selected and the caller passed isEmpty, so
     * multi-selections never count as the lone text box.
     */
    private boolean isSingleTextBox;
    private boolean hasTextBoxOnly;
    /**
     * Shared fill setting; showMenu case 39 loads it into action -5, and buildColorPanel uses
     * highlightColor instead of defaultColor when it equals 4.
     */
    public static int fillMode;
    public static Color defaultColor = Color.black;
    public static Color highlightColor = Color.yellow;
    public static Color backColor = Color.white;
    public static Color alertColor = Color.red;
    /**
     * Case 39 of showMenu writes state -7 as 0 when this is true and as 1 when it is false.
     */
    public static boolean gridVisible;
    public static int scaleMode = 1;
    /**
     * Colour shown as the automatic swatch by buildColorPanel; only setAutoColor replaces it.
     */
    private static Color autoColor = Color.black;
    public static boolean showLabels = true;
    public static boolean showValues = true;
    /**
     * Receives ID >> 8 when showMenu gets an ID above 256; section -38 reads its bits to enable or
     * disable items.
     */
    protected int menuFlags;
    /**
     * Static, so the last constructor taking an actionID decides it for every later section
     * lookup; sections -26, -25, -24 and -23 branch on it.
     */
    public static int selectionKind;
    /**
     * When true, section -25 disables item 921 regardless of view state.
     */
    private static boolean forceFlag;
    /**
     * Set only by the constructor taking mode and flag ints; section -41 adds item 923 when it
     * exceeds 2.
     */
    private int mainIndex;
    /**
     * Non-negative values select the 940 and 942–945 branches; -2 and -3 select items 946 and 947
     * in section -40.
     */
    private int subIndex;
    /**
     * Disables item 941 when false and drives action state 552 index 2 in section -41.
     */
    private boolean isLinked;
    /**
     * Holds the ID that showMenu saw before splitting off menuFlags, or -1 when menu data was
     * resolved from a handle or key; closing compares it with 66.
     */
    protected int actionCode;
    /**
     * Static and shared by all instances; buildItems appends to it without emptying it first, so
     * the caller receives whatever has accumulated.
     */
    static Vector items;
    public static final int SUBMENU_DEPTH = 4;
    public static final int MAX_ITEMS = 64;
    public static final int MODE_DEFAULT = 0;
    public static final int MODE_TEXT = 1;
    public static final int MODE_PICTURE = 2;
    public static final int MODE_TABLE = 3;
    public static final int MODE_CHART = 4;
    public static final int MODE_SHAPE = 5;
    public static final int MODE_GROUP = 6;
    public static final int MODE_EQUATION = 7;
    public static final int MODE_SEAL = 8;
    public static final int MODE_COMMENT = 9;
    public static final int MODE_CONTROL = 10;
    public static final int MODE_JALSALIO = 11;
    public static final int MODE_MEDIA = 13;
    public static final int MODE_CANVAS = 12;
    public static final int MODE_LINK = 14;
    public static final int MODE_SOUND = 15;
    public static final int MODE_STRUCT = 16;
    public static final int MODE_SLIDE = 17;
    public static final int MODE_NONE = -1;
    public static final int ACTION_CUT = -2;
    public static final int ACTION_COPY = -3;
    public static final int ALIGN_LEFT = 0;
    public static final int ALIGN_CENTER = 1;
    public static final int ALIGN_RIGHT = 2;
    public static final int ALIGN_TOP = 3;
    public static final int ALIGN_BOTTOM = 4;

    /**
     * Base constructor that every other constructor chains to, so each new menu replaces current,
     * clears one event-center state flag and refreshes the toolbars before any subclass-specific
     * fields are set.
     */
    public ShapeContextMenu(AppContext2 context) {
        super();
        this.actionContext = context;
        current = this;
        context.eventCenter.clearState(1048576);
        ToolBarManager tbm = context.toolBars;
        // Toolbars may be absent, in which case the refresh is skipped rather than failing.
        if (tbm != null) {
            tbm.update();
        }
    }

    /**
     * Records only the alternate-mode flag; selection facts stay at their defaults.
     */
    public ShapeContextMenu(AppContext2 context, boolean align) {
        this(context);
        this.isAltMode = align;
    }

    /**
     * Delegates to the three-argument constructor first and then overwrites canEdit and
     * isEmptySelect, so noEd wins over anything set earlier.
     */
    public ShapeContextMenu(AppContext2 context, boolean isEmpty, boolean align, boolean edit, boolean noEd) {
        this(context, isEmpty, align);
        this.canEdit = edit;
        this.isEmptySelect = noEd;
    }

    /**
     * Snapshots the auto-shape manager's selection: each select* index of -1 means that kind is
     * absent, and any other value marks it present.
     */
    public ShapeContextMenu(AppContext2 context, boolean isEmpty, boolean align) {
        this(context);
        IAutoShapeManager ash = context.autoShapeManager;
        // Example: with selectSize 1 and isEmpty true this becomes true; with selectSize 2 it is
        // false whatever isEmpty is.
        this.isSingleTextBox = ash.selectSize == 1 ? isEmpty : false;
        this.isAltMode = align;
        this.isMultiSelect = ash.selectSize > 1;
        this.isGroupObj = ash.groupObject;
        this.hasAutoShape = ash.selectAutoShape != -1;
        // isEmpty also counts as a text target, so an empty selection still gets text-related
        // sections.
        this.hasTextTarget = ash.selectTextBox != -1 || ash.selectComment != -1 || ash.hasTextBox
                || isEmpty || ash.selectDocField != -1;
        this.hasBarcode = ash.selectBarCode != -1;
        this.hasTextArt = ash.selectTextArt != -1;
        this.hasPicture = ash.selectPicture != -1;
        // Requires totleSelect to equal 8192 exactly; a combined selection value does not set it.
        this.isTable = ash.totleSelect == 8192;
        int mode = context.appMode;

    }

    /**
     * Stores mode, flag and edited for sections -41 and -40; forDown becomes the alternate-mode
     * flag.
     */
    public ShapeContextMenu(AppContext2 context, int mode, int flag, boolean edited, boolean forDown) {
        this(context);
        this.mainIndex = mode;
        this.subIndex = flag;
        this.isLinked = edited;
        this.isAltMode = forDown;
    }

    /**
     * group is stored inverted, so passing false makes the menu treat the selection as empty;
     * single and align feed section -49.
     */
    public ShapeContextMenu(AppContext2 context, boolean group, int select, boolean single, boolean align, boolean forDown) {
        this(context);
        isEmptySelect = !group;
        this.selectionFlags = select;
        this.hasGroupFlag = single;
        this.isLocked = align;
        this.isAltMode = forDown;
    }

    /**
     * Builds a flat list menu from names, with select marking the current entry; list must not be
     * null because its length is read at once.
     */
    public ShapeContextMenu(AppContext2 context, String[] list, int select) {
        this(context);
        // The same bit is set by showMenu; it is applied here because this constructor fills the
        // menu itself.
        exFlag |= 8;
        int count = list.length;
        // Lists of up to twelve names are added entirely, each entry bound to action -15.
        if (count <= 12) {
            for (int i = 0; i < count; i++) {
                // The selected entry gets flag 257 and the others 1; a select outside the list
                // marks none of them.
                add(MenuItemData.createItem(list[i], context.menuResource.getAction(-15), i == select ? 257 : 1, 3, 0));
            }
        }
        else {
            // only the first eleven entries are listed, the rest is reached through a "more" item
            int end = 11;
            for (int i = 0; i < end; i++) {
                add(MenuItemData.createItem(list[i], context.menuResource.getAction(-15), i == select ? 257 : 1, 3, 0));
            }
            // The extra entry takes flag 0 only when select is exactly 11. Example: 15 names with
            // select 3 give entries 0–10, entry 3 flagged 257, plus this entry flagged 1.
            add(MenuItemData.createItem("\u5176\u4ed6\u5de5\u4f5c\u8868(O)...", context.menuResource.getAction(-15),
                    end == select ? 0 : 1, 3, 79));
        }
    }

    /**
     * Same as the three-argument form with the force flag off.
     */
    public ShapeContextMenu(AppContext2 context, int actionID) {
        this(context, actionID, false);
    }

    /**
     * Writes the static selectionKind and forceFlag, affecting later section builds of every
     * instance, not just this one.
     */
    public ShapeContextMenu(AppContext2 context, int actionID, boolean activated) {
        this(context);
        ShapeContextMenu.selectionKind = actionID;
        ShapeContextMenu.forceFlag = activated;
    }

    /**
     * Shows an ID-based menu with no handle or key, so only the ID branch of showMenu can supply
     * items.
     */
    public void showAt(int actionID, Component context, int x, int y) {
        showMenu(null, null, actionID, context, x, y);
    }

    /**
     * Resolves what to show in two stages: menu data derived from handle or key takes priority,
     * and when it succeeds ID becomes -1; otherwise a non-negative ID builds the menu from toolbar
     * data. With neither, current is cleared and nothing is shown.
     */
    public void showMenu(Object handle, Object key, int ID, Component context, int x, int y) {
        // Returns before any state change when the controller forbids popups, so current keeps
        // pointing at this instance.
        if (!actionContext.getController().isPopupAllowed()) {
            return;
        }
        exFlag |= 8;
        AppContext2 context2 = this.actionContext;
        ToolBarManager man = context2.toolBars;
        // A non-zero component state 15 discards handle, key and ID, which sends the method
        // straight to the no-menu ending.
        boolean disabled = context2.componentHelper.checkState(15) != 0;
        if (disabled) {
            key = null;
            handle = null;
            ID = -1;
        }
        // Query 16 is only asked when a handle exists; a missing result falls back to key below.
        Object data = handle == null ? null : context2.query(16, handle, null, key);
        menu: {
            if (data == null) {
                data = key;
                if (key == null) {
                    // Leaves the labelled block with data still null, so only ID decides what
                    // follows.
                    break menu;
                }
            }
            Object flagData = context2.query(2, handle, null, null);
            // A missing flag gives 0; otherwise 0x4000 is added. Example: a result of 3 gives
            // 0x4003.
            int menuFlag = flagData == null ? 0 : ((Integer) flagData).intValue() | 0x4000;
            if (data instanceof Integer) {
                int id = (Integer) data;
                // Negative ids yield no menu. With menuFlag 0x4003 and id 100 (below 28672) the
                // toolbar manager is asked for 0x4003 | 100 | 0x6000 = 0x6067; ids of 28672 and
                // above, or a zero menuFlag, go to the menu resource keyed by menuFlag << 16 | id.
                data = id < 0 ? null
                        : menuFlag > 0 && id < 28672 ? man.getMenuData(menuFlag | id | 0x6000, -1, 1)
                        : context2.menuResource.getMenuData(menuFlag << 16 | id, 0);
            }
            if (data != null) {
                // Only when components are produced is the 0x2000 flag set and ID cleared, which
                // keeps the ID branch below from replacing these items.
                data = MenuItemData.getComponents(data, context2.menuResource, menuFlag, 16387);
                if (data != null) {
                    flag |= 0x2000;
                    ID = -1;
                }
            }
        }
        // Stored before the split below, so an ID of 807 is kept as 807 here even though the
        // switch sees 39.
        this.actionCode = ID;
        if (ID >= 0) {
            flag |= 0x2000;
            // Higher bits carry section flags. Example: 807 (0x327) gives menuFlags 3 and ID 0x27
            // = 39.
            if (ID > 256) {
                menuFlags = ID >> 8;
                ID &= 255;
            }
            // Announces the opening menu with the ID in the upper 16 bits and 61 in the lower
            // bits, before action states are adjusted.
            context2.eventCenter.fireEvent((ID << 16) | 61, null);
            ActionManager act = context2.actionManager;
            ViewState vs = context2.viewState;
            // Each case primes action states that the menu's items display; IDs not listed open
            // with states unchanged.
            switch (ID) {
                case 10:
                    act.setEnabled3(-14, act.isEnabled3(21));
                    break;
                case 45:
                    act.setState(66,
                            man.isVisible(41) ? 1 : 0);
                    break;
                case 68:
                    // Inverted compared with cases 45 and 85: a visible toolbar 43 gives state 0.
                    act.setState(66,
                            man.isVisible(43) ? 0 : 1);
                    break;
                case 85:
                    act.setState(66,
                            man.isVisible(51) ? 1 : 0);
                    break;
                case 88:
                    // disabled is reused here as an enable flag: items -69 and -70 stay enabled
                    // unless the view is in mode 1 and locked.
                    disabled = !(vs.viewMode == 1 && vs.locked);
                    act.setEnabled3(-69, disabled);
                    act.setEnabled3(-70, disabled);
                    break;
                case 92:
                    act.setEnabled3(-72, context2.viewState.viewMode != 1 && !(context2.viewState.protectedMode));
                    break;
                case 39:
                    // Case 39 also raises a mask bit and loads the shared fillMode and gridVisible
                    // values into actions -5 and -7.
                    masks |= 0x8000000;
                    act.setSelectedIndex(-5, fillMode);
                    act.setState(-7, gridVisible ? 0 : 1);
                    break;
                case 89:
                case 90:
                case 91:
                    // Same rule as case 88, but it drives item -71 instead of -69.
                    disabled = !(vs.viewMode == 1 && vs.locked);
                    act.setEnabled3(-71, disabled);
                    act.setEnabled3(-70, disabled);
                    break;
            }
            // Base items come from toolbar data keyed ID | 0x2000; extra items from query ID << 8
            // | 0xd are appended after them when present.
            Object[] dat = MenuItemData.getComponents(man.getMenuData(ID | 0x2000, -1, 1), context2.menuResource, -1, 16387);
            Object data2 = context2.query(ID << 8 | 0xd, null, null, null);
            if (data2 != null) {
                dat = ToolBarManager.mergeObjectArray(dat, MenuItemData.getComponents(data2, context2.menuResource, -1, 16387));
            }
            data = dat;
        }

        // An Object[] is added and shown; a remaining non-negative ID shows the menu even if no
        // components resolved; otherwise the instance is dropped from current.
        if (data instanceof Object[]) {
            add((Object[]) data);
            show(context, x, y);
        }
        else if (ID != -1) {
            show(context, x, y);
        }
        else {
            current = null;
        }
    }

    /**
     * Entry point for lazily filled sections: returns the built entries from the open menu, or
     * null when none is open.
     */
    public static Object getMenuItem(int actionId) {
        if (current != null) {
            return current.buildItems(actionId);
        }
        return null;
    }

    /**
     * Appends entries for one negative section code to the shared vector, using the selection
     * fields and live context state. A null entry stands for a separator. Unknown codes add
     * nothing.
     */
    private Object buildItems(int label) {
        // Created lazily on first use and then kept for all later menus.
        if (items == null) {
            items = new Vector();
        }
        AppContext2 context = this.actionContext;
        ViewState vs = context.viewState;
        IAutoShapeManager dm = context.autoShapeManager;
        ActionManager man = context.actionManager;
        ChartInfo chartInfo = dm.chartInfo;
        switch (label) {
            // Adds item 1680 only when the attribute library accepts the current selection.
            case -63:
                if (AttLibUtil.isApplicable(context.getMediator().getSelectedObjects())) {
                    addItem(1680);
                }
                break;

            // Builds an object submenu from the verbs of a single selected object of type 35, only
            // when UIConstants.OS equals 0.
            case -62:
                if ((UIConstants.OS == 0)) {
                    ISolidObject[] objs = context.getMediator().getSelectedObjects();
                    if ((objs != null) && (objs.length == 1)) {
                        if (objs[0].getObjectType() == 35) {
                            OleObject2 ole = (OleObject2) objs[0].getDataByPointer();
                            if (ole != null) {
                                long oleHandle = ole.ensureShape(true);
                                Object[] oleMenu = new Object[3];
                                Object[] menus = (Object[]) EClient.getInfo(oleHandle, 66, null);
                                // Verbs come in triples of name, flag and data. Example: a
                                // 7-element array gives COUNT 2, and the leftover element is
                                // ignored.
                                int COUNT = menus == null ? 0 : menus.length / 3;
                                if (COUNT > 0) {
                                    String str = (String) EClient.getInfo(oleHandle, 65, null);
                                    if (str != null) {
                                        str = str + " \u5bf9\u8c61(O)";
                                    }
                                    // Two extra slots are reserved when info 68 is null; this loop
                                    // leaves them null.
                                    Object[] datas = new Object[COUNT + (EClient.getInfo(oleHandle, 68, null) == null ? 2 : 0)];
                                    for (int i = 0; i < COUNT; i++) {
                                        int n = i * 3;
                                        Integer flag = (Integer) menus[n + 1];
                                        int f = flag == null ? 0 : flag.intValue();
                                        // Each verb keeps its own flag bits combined with
                                        // 0x7FFF00, and the OLE handle and verb data are attached
                                        // to the item.
                                        MenuItemData dx = MenuItemData.create(-89, -1, 0, (String) menus[n], 0x7FFF00 | f, 0);
                                        dx.modify(3, String.valueOf(oleHandle), '\000');
                                        dx.modify(2, menus[(n + 2)], '\001');
                                        datas[i] = dx;
                                    }
                                    // Only the third slot is filled; with no verbs all three slots
                                    // stay null and the wrapper is still added.
                                    oleMenu[2] = MenuData.create(-88, -1, 0, str, 79, 0, datas);
                                }
                                items.add(MenuItemData.getComponent(oleMenu, context.menuResource, -1, (context.menuResource.getFlag() << 16) | 3 | 0x4000, 0));
                            }
                        }
                    }
                }
                break;
            // Type 2 gives a block of four items between separators (plus 8665 for app type 2);
            // type 1 gives three items. Example: 1102 becomes 2 after the offset.
            case -61: {
                // values above 1000 carry an offset of 1100
                int type = context.getSelectionState().objectInfo.getContainJalsaLioType();
                if (type > 1000) {
                    type -= 1100;
                }
                if (type == 2) {
                    addItem(-1);
                    addItem(4686);
                    addItem(4646);
                    addItem(-1);
                    addItem(4687);
                    addItem(4688);
                    if (context.getAppType() == 2) {
                        addItem(8665);
                    }
                    addItem(-1);
                }
                else if (type == 1) {
                    addItem(-1);
                    addItem(4679);
                    addItem(4639);
                    addItem(4678);
                    addItem(-1);
                }
                break;
            }
            // Inverted mapping: each item is disabled exactly when its paired action (903, 904,
            // 906 or 907) is enabled.
            case -60:
                addItemEnabled(4647, !man.isEnabled3(903), null);
                addItemEnabled(4648, !man.isEnabled3(904), null);
                addItemEnabled(4650, !man.isEnabled3(906), null);
                addItemEnabled(4651, !man.isEnabled3(907), null);
                break;


            // Needs a chart view with a fill mode of at least 0; the item is disabled when its
            // handles are not editable or the view is locked in mode 1.
            case -58: {
                ChartControl cc = ChartAccess.getChartView(context);
                if (cc != null) {
                    if (cc.getFillMode() >= 0) {
                        addItemEnabled(1305, !cc.getAuxHandles().isEditable() || vs.viewMode == 1 && vs.locked, null);
                    }
                }
                break;
            }

            // Both items are disabled only in view mode 1 while locked.
            case -57: {
                boolean enabled = vs.viewMode != 1 || !vs.locked;
                addItemEnabled(920, !enabled, null);
                addItemEnabled(1176, !enabled, null);
                break;
            }
            // Only selections with bit 0x80 get these six items.
            case -56:
                if ((this.selectionFlags & 0x80) > 0) {
                    addItem(1705);
                    addItem(1706);
                    addItem(1707);
                    addItem(13);
                    addItem(14);
                    addItem(10);
                }
                break;

            // Example: a stored type of 1101 becomes 1 and suppresses the link entries.
            case -52: {
                int type = context.getSelectionState().objectInfo.getContainJalsaLioType();
                if (type > 1000) {
                    type -= 1100;
                }
                // Link entries are only offered for a single text box in mode 1 that is not inside
                // JalsaLio and is not the lone-text-box case.
                if ((type != 1) && (type != 2) && (context.appMode == 1)
                        && (!this.isSingleTextBox) && (dm.selectSize == 1)
                        && ((dm.selectTextBox != -1) || (dm.hasTextBox))) {
                    IShapeMediator ve = context.getMediator();
                    if (ve != null) {
                        ISolidObject[] objs = ve.getSelectedObjects();
                        if (objs != null) {
                            objs = ShapeObjectUtils.getSelectedChildren(objs);
                            if ((objs != null) && (objs[0] != null) && (!objs[0].isGroup())) {
                                // Position 0 adds three entries, 1 adds two and 2 adds one; any
                                // other value adds none.
                                switch (ObjectRenderUtil.getLinkPosition(objs[0])) {
                                    case 0:
                                        addItem(1163);
                                        addItem(1162);
                                        addItem(1161);
                                        break;
                                    case 1:
                                        addItem(1163);
                                        addItem(1162);
                                        break;
                                    case 2:
                                        addItem(1161);
                                }
                                // 1164 is added on top of the position entries whenever the object
                                // is a link end.
                                if (ObjectRenderUtil.isLinkEnd(objs[0])) {
                                    addItem(1164);
                                }
                            }
                        }
                    }
                }
                break;
            }
            // Adds one entry per picture action, for a single selected PictureObject.
            case -51: {
                IShapeMediator ve = context.getMediator();
                ISolidObject[] os = ve.getSelectedObjects();
                // Equivalent to exactly one selected object; a null array adds nothing.
                if ((os != null) && (os.length <= 1) && (os.length != 0)) {
                    ISolidObject obj = (ISolidObject) os[0];
                    if ((obj.getDataByPointer() instanceof PictureObject)) {
                        int type = ((PictureObject) obj.getDataByPointer()).getActionCount();
                        if (type > 0) {
                            addItem(-1);
                        }
                        // Example: an action count of 3 yields a separator, then 1108, 1109 and
                        // 1110; indices from 8 upward add nothing.
                        for (int index = 0; index < type; index++) {
                            switch (index) {
                                case 0:
                                    addItem(1108);
                                    break;
                                case 1:
                                    addItem(1109);
                                    break;
                                case 2:
                                    addItem(1110);
                                    break;
                                case 3:
                                    addItem(1111);
                                    break;
                                case 4:
                                    addItem(1112);
                                    break;
                                case 5:
                                    addItem(1113);
                                    break;
                                case 6:
                                    addItem(1114);
                                    break;
                                case 7:
                                    addItem(1115);
                            }
                        }
                    }
                }
                break;
            }
            // Skipped only for a lone seal; every other selection gets items 23–25.
            case -50:
                if (!(dm.selectSize == 1) || (dm.selectSeal == -1)) {
                    addItem(23);
                    addItem(24);
                    addItem(25);
                }
                break;
            // With hasGroupFlag, a restricted controller gets item 912 alone; otherwise 143 and
            // 616 come wrapped in separators.
            case -49:
                if (this.hasGroupFlag) {
                    man.setState(391, this.isLocked ? 0 : 1);
                    if (context.getController().isRestricted(context)) {
                        addItem(912);
                    }
                    else {
                        addItem(-1);
                        addItem(143);
                        addItem(616);
                        addItem(-1);
                    }
                }
                else {
                    addItem(143);
                }
                break;
            // A lone seal gets nothing from this section.
            case -48:
                if ((dm.selectSize == 1) && (dm.selectSeal != -1)) {
                    break;
                }
                if (dm.objectInfo.canInsertCaption()) {
                    addItem(147);
                    addItem(-1);
                }
                // Item 206 needs action 151 enabled, must not have selection bits 4 and 1 with no
                // selection count, and must not be a single free table with content.
                if ((man.isEnabled3(151))
                        && !((this.selectionFlags & 4) > 0 && (this.selectionFlags & 1) > 0 && context.getSelectionCount() == 0)
                        && (!hasSinglePgTableWithContent())) {
                    addItem(206);
                }
                // Only in app mode 0, for an ungrouped picture outside view editing and not the
                // lone text box.
                if ((context.appMode == 0)) {
                    if ((!dm.groupObject) && (dm.selectPicture != -1) && (context.getMediator() == null || !context.getMediator().getView().isEditing()) && !this.isSingleTextBox) {
                        addItem(913);
                    }
                }
                break;
            // Resets isEmptySelect and selectionFlags on this instance, so sections -39, -44 and
            // -48 built after it see an empty, flagless selection.
            case -47:
                isEmptySelect = true;
                selectionFlags = 0;
                if (!(dm.selectSize == 1) || (dm.selectSeal == -1)) {
                    // In alternate mode with a single object only 914 is offered; otherwise 170
                    // depends on the app type and the editing state.
                    if (this.isAltMode && !this.isMultiSelect) {
                        addItem(914);
                    }
                    else {
                        if ((context.getAppType() == 0)) {
                            if ((context.getMediator() == null || !context.getMediator().getView().isEditing() && !isSingleTextBox)) {
                                addItem(170);
                            }
                        }
                        else if (!hasSinglePgTableWithContent()) {
                            addItem(170);
                        }
                    }
                }
                break;


            // Largest section: lock and border items come first, then comment, chart, picture and
            // table items, and finally type-specific items for single objects. Group or
            // multi-selections stop after the common part.
            case -45: {
                IShapeMediator ve = context.getMediator();
                ISolidObject[] selectedObjs = ve == null ? null : ve.getSelectedObjects();
                // Object types 1 and 7 clear this flag and suppress the lock items.
                boolean isNotLineOrStraightLine = true;
                if ((selectedObjs != null) && (selectedObjs.length == 1)) {
                    int type = selectedObjs[0].getObjectType();
                    if ((type == 1) || (type == 7)) {
                        isNotLineOrStraightLine = false;
                    }
                }
                // Lock state 1 or 4 offers 1626, state 2 offers 1625 and 1626; other states add
                // none.
                int result = SelectionGuard.getLockState(EditorHelper.getCurrentDocument(context));
                if (((result == 1) || (result == 4)) && (isNotLineOrStraightLine)) {
                    addItem(1626);
                    addItem(-1);
                }
                else if ((result == 2) && isNotLineOrStraightLine) {
                    addItem(1625);
                    addItem(1626);
                    addItem(-1);
                }
                if (EditorHelper.getCurrentDocument(context) != null) {
                    if (BorderResolver.hasBorder(EditorHelper.getCurrentDocument(context))) {
                        addItem(-1);
                        addItem(1087);
                        addItem(-1);
                    }
                }
                // Comment objects get 616 and skip the chart, picture and table entries that
                // follow.
                if ((dm.objectInfo.isInCommentObject())) {
                    addItem(616);
                    addItem(-1);
                }
                else if (!this.isSingleTextBox) {
                    if (dm.selectChart != -1) {
                        if (context.appMode == 0) {
                            addItemEnabled(1175, !dm.objectInfo.isChartEdit(), null);
                        }
                    }
                    if ((dm.selectPicture != -1) && (dm.selectSize == 1)) {
                        if (man.isEnabled3(125) && (vs.docType != 42 || selectedObjs[0].getPlaceHolderType() != 29)) {
                            addItem(1290);
                            addItem(-1);
                        }
                    }
                    if ((!hasSinglePgTableWithContent()) && (selectedObjs == null || selectedObjs.length <= 1)) {
                        addItem(1082);
                        addItem(-1);
                    }
                }
                else if ((dm.selectPicture != -1) && (dm.selectSize == 1) && (man.isEnabled3(125))) {
                    if (vs.docType != 42 || selectedObjs[0].getPlaceHolderType() != 29) {
                        addItem(1290);
                        addItem(-1);
                    }
                    if (!this.hasSinglePgTableWithContent()) {
                        addItem(1082);
                        addItem(-1);
                    }
                }
                // Everything below describes one object, so groups and multi-selections end the
                // section here.
                if ((this.isGroupObj) || (this.isMultiSelect)) {
                    break;
                }
                // Text art, pictures, barcodes and a totleSelect of exactly 524288 all take the
                // special branch below.
                boolean isSpecialSelection = (this.hasTextArt) || (this.hasPicture) || (dm.totleSelect == 524288) || (this.hasBarcode);
                // Chart items are disabled when the chart is not in edit state or the view is
                // locked in mode 1; 921 is also disabled for an empty chart.
                if ((dm.selectChart != -1) && (context.appMode == 0)) {
                    addItemEnabled(173, (!(dm.objectInfo.isChartEdit())) || (vs.viewMode == 1 && vs.locked), null);
                    if (!dm.objectInfo.isInGroup()) {
                        man.setEnabledState(138, -9);
                    }
                    addItem(-1);
                    addItemEnabled(920, (!(dm.objectInfo.isChartEdit())) || (vs.viewMode == 1 && vs.locked), null);
                    addItemEnabled(1176, (!(dm.objectInfo.isChartEdit())) || (vs.viewMode == 1 && vs.locked), null);
                    addItem(489);
                    addItemEnabled(921, (dm.objectInfo.isChartNull()) || (!(dm.objectInfo.isChartEdit())) || (vs.viewMode == 1 && vs.locked), null);

                    // Item 1131 is offered only while no object named mainChartEditor is
                    // registered.
                    if (context.lookup("mainChartEditor") == null) {
                        addItemEnabled(1131, (!(dm.objectInfo.isChartEdit())) || (dm.objectInfo.isInCANVAS()) || (dm.objectInfo.isSingleStruct()) || (ChartUtils.isSelectedCellChart(context)) || vs.viewMode == 1, null);
                    }
                }
                else if ((!this.hasAutoShape) && (!this.hasTextTarget) && (!isSpecialSelection)) {
                    if ((dm.selectTable != -1) && (context.appMode == 2)) {
                        addItem(930);
                    }
                    else if (this.isTable) {
                        // Action 552 index 3 becomes 1 when the first object has type 14, and 0
                        // otherwise.
                        man.setStateIndex(552, 3, selectedObjs[0].getObjectType() == 14 ? 1 : 0);
                        addItem(931);
                    }
                    else if (dm.selectEquation != -1) {
                        addItemEnabled(932, ObjectRenderUtil.anyObjectHasFlag(selectedObjs), null);
                    }
                    else if ((dm.selectSeal != -1)) {
                        addItem(918);
                        addItem(919);
                    }
                }
                else {
                    // The low byte is the shape type and the rest the category. Example: 0x0104
                    // gives cat 1 and type 4; -1 (no auto shape) gives type 255 and cat -1, so
                    // isTextLike is false.
                    int type = dm.selectAutoShape & 0xFF;
                    int cat = dm.selectAutoShape >> 8;
                    boolean isTextLike = (cat == 0) || (cat == 20);
                    if ((this.hasTextTarget) || (isSpecialSelection)) {
                        boolean isTextRelated = false;
                        if ((isSingleTextBox) || (isSpecialSelection)) {
                            // Any of these kinds makes the selection count as non-text, which
                            // skips the text items for the lone text box or special selections.
                            isTextRelated = (isSpecialSelection) || (dm.selectChart != -1) || (dm.selectLinkedChart != -1) || (dm.selectSound != -1) || (dm.selectMedia != -1) || (dm.selectCanvas != -1) || (dm.selectStruct != -1) || (dm.selectControl != -1) || (dm.selectLinkedSlide != -1) || (dm.selectLinkedObj != -1);
                        }
                        if ((this.hasTextTarget) && (!isTextRelated) && (!dm.objectInfo.isDocFieldLocked())) {
                            man.setState(564, isSingleTextBox ? 1 : 0);
                            boolean hasTable = false;
                            // Stops at the first object whose direct type is 13, which then hides
                            // item 922 in app type 2.
                            if ((selectedObjs != null) && (selectedObjs.length > 0)) {
                                for (int i2 = 0; i2 < selectedObjs.length; i2++) {
                                    int typeDirect = selectedObjs[i2].getObjectTypeDirect();
                                    if (typeDirect == 13) {
                                        hasTable = true;
                                        break;
                                    }
                                }
                            }
                            if ((context.getAppType() != 2) || (!hasTable)) {
                                addItem(922);
                            }
                            if (isTextLike) {
                                addItem(542);
                                if ((dm.objectInfo.isLineStraight()) && (ve.getView() != null) && (ve.getView().isLineEdit())) {
                                    man.setStateIndex(552, 2, dm.objectInfo.isLineClose() ? 0 : 1);
                                    addItem(923);
                                }
                                addItem(-1);
                            }
                        }
                        else if (isSpecialSelection) {
                            addItem(-1);
                            boolean editMode = false;
                            // Pictures and totleSelect 524288 take the else branch with toolbar 9;
                            // text art and barcodes are handled here.
                            if ((!this.hasPicture) && (dm.totleSelect != 524288)) {
                                if ((this.hasTextArt)) {
                                    EToolBar cbar = context.toolBars.getBar(13);
                                    man.setStateIndex(-3, 13, (cbar != null) && (cbar.isVisible()) ? 1 : 0);
                                    addItem(632);
                                    addItem(934);
                                } else if (hasBarcode && man.isEnabled3(151)) {
                                    // No break: when several barcodes are selected, the last one
                                    // decides the item.
                                    BarcodeData bdata = null;
                                    for (int i2 = 0; i2 < selectedObjs.length; i2++) {
                                        ISolidObject objx = selectedObjs[i2];
                                        if ((objx.getDataByPointer() instanceof BarcodeData)) {
                                            bdata = (BarcodeData) objx.getDataByPointer();

                                        }
                                    }
                                    if (bdata != null) {
                                        // A tag type of 1 or more offers 1669 instead of 1081.
                                        editMode = bdata.getTagType() >= 1;
                                        if (!editMode)
                                            addItem(1081);
                                        else
                                            addItem(1669);
                                    }

                                }
                            } else {
                                // Action -3 index 9 mirrors the visibility of toolbar 9, or 0 when
                                // that toolbar is missing.
                                EToolBar cbar = context.toolBars.getBar(9);
                                man.setStateIndex(-3, 9, (cbar != null) && (cbar.isVisible()) ? 1 : 0);
                                addItem(935);
                                if (dm.totleSelect == 524288) {
                                    addItem(929);
                                    addItem(1689);
                                }
                            }
                            addItem(-1);
                        }
                    } else if (this.hasAutoShape) {
                        if (isTextLike) {
                            addItem(542);
                            if ((dm.objectInfo.isLineStraight()) && (ve != null) && (ve.getView() != null) && (ve.getView().isLineEdit())) {
                                man.setStateIndex(552, 2, dm.objectInfo.isLineClose() ? 0 : 1);
                                addItem(923);
                            }
                            // 928 is added for ordinary shapes, and also for path, callout,
                            // connector, ink or line shapes when the helper reports the selection
                            // as supported.
                            if (!((dm.objectInfo.isAnimationPath()) || (dm.objectInfo.isConnectCallout()) || (dm.objectInfo.isConnector()) || (dm.objectInfo.isInkMark()) || (dm.objectInfo.isStraightLine()))
                                    || ((ve != null) && (selectedObjs != null) && (ShapeObjectUtils.isSingleSupported(ShapeObjectUtils.getSelectedChildren(selectedObjs))))) {
                                addItemEnabled(928, false, null);
                            }
                        } else if (cat == 1) {
                            // Category 1 maps types 0–2 to 1, 3–5 to 2, 6–8 to 3 and the rest to
                            // 4. Example: type 7 selects 926.
                            int alignValue = 4;
                            if ((type < 3) && (type >= 0)) {
                                alignValue = 1;
                            } else if (type < 6) {
                                alignValue = 2;
                            } else if (type < 9) {
                                alignValue = 3;
                            }
                            addItemEnabled(924, false, alignValue == 1);
                            addItemEnabled(925, false, alignValue == 2);
                            addItemEnabled(926, false, alignValue == 3);
                            addItem(-1);
                            addItemEnabled(927, false, alignValue == 4);
                        } else {
                            if (ve != null && selectedObjs != null && ShapeObjectUtils.isSingleSupported(ShapeObjectUtils.getSelectedChildren(
                                    selectedObjs))) {
                                addItemEnabled(928, false, null);
                            }
                        }
                    }
                }
                break;
            }
            // The template item requires action 356 unselected, the option allowed, a non-empty
            // selection and editable content; action 562 mirrors canMakeTemplate.
            case -44:
                if ((!man.isSelected(356)) && (context.getOptions().isAllowed()) && (!this.isEmptySelect) && (ContentHelper.canEdit(context))) {
                    man.setEnabled3(562, dm.canMakeTemplate());
                    addItem(933);
                }
                break;

            // Returns a fixed id array directly instead of items, so the shared vector is left
            // untouched.
            case -43:
                man.setStateIndex(-3, 9, context.toolBars.isVisible(9) ? 1 : 0);
                short[] ids = {935, -1};
                return ids;
            // Drop caps in app mode 1 come first; a convertible single shape then gets 936 and
            // ends the section.
            case -42: {
                if ((context.appMode == 1) && (dm.selectDropCapbox != -1)) {
                    addItem(213);
                    addItem(-1);
                }
                if ((dm.totleSelect == 524288)
                        && ((context.appMode != 1) && (context.appMode != 3) || !context.toolBars.isVisible(35))
                        && (!dm.objectInfo.isInCommentObject())
                        && (!dm.objectInfo.isSSCommondEditing())) {
                    boolean isShapeConvertible = false;
                    IShapeMediator ve = context.getMediator();
                    // While editing, the mediator of the text editor owning the selection is
                    // preferred, falling back to the context mediator when it has no selection.
                    if (ve != null && ve.getView().isEditing()) {
                        ISolidObject[] os = ShapeObjectUtils.getSelectedChildren(ve.getSelectedObjects());
                        TextEditor diffContextMnager = SelectionUtil.findEditor(os);
                        if (diffContextMnager != null) {
                            ve = diffContextMnager.getShapeMediator();
                            if ((ve.getSelectedObjects() == null)) ve = context.getMediator();
                        }
                    }
                    ShapeToolbarState state = new ShapeToolbarState(ve);
                    state.setSelectedObject(ShapeObjectUtils.getSelectedChildren(ve.getSelectedObjects()));
                    if (state.canConvert() && ve.getSelectedObjects().length == 1) isShapeConvertible = true;
                    if ((isShapeConvertible)) {
                        addItem(936);
                        if (dm.objectInfo.isEmbedObject()) {
                            addItem(937);
                            addItem(938);
                        }
                        // Leaving here skips the generic 937/938 pair below, which the embed check
                        // above may already have added.
                        break;
                    }
                }
                if ((!this.isSingleTextBox) && ((dm.selectSize != 1) || (dm.selectSeal == -1)) && (!this.isSingleTextBox)) {
                    addItem(937);
                    addItem(938);
                }
                break;
            }
            // A non-negative subIndex offers 940; otherwise 941, disabled unless isLinked.
            case -41:
                if (this.subIndex >= 0) {
                    addItem(940);
                } else {
                    addItemEnabled(941, !(this.isLinked), null);
                }
                if ((this.mainIndex > 2) || (this.subIndex == -3)) {
                    man.setStateIndex(552, 2, this.isLinked ? 0 : 1);
                    addItem(923);
                }
                break;
            // Example: subIndex 2 adds four unselected-except-943 items; subIndex -3 marks 947
            // selected.
            case -40:
                if (this.subIndex >= 0) {
                    addItemEnabled(942, false, this.subIndex == 1);
                    addItemEnabled(943, false, this.subIndex == 2);
                    addItemEnabled(944, false, this.subIndex == 3);
                    addItemEnabled(945, false, this.subIndex == 4);
                } else {
                    addItemEnabled(946, false, this.subIndex == -2);
                    addItemEnabled(947, false, this.subIndex == -3);
                }
                break;
            // Empty selections get 960 and 961 unless the view is frozen; otherwise selection bits
            // 8, then 4, then 0x40 pick the entries, in that priority.
            case -39:
                if ((this.isEmptySelect)) {
                    if (!vs.frozen) {
                        if ((context.getSelectionCount() != 0)) {
                            addItem(960);
                        }
                        if ((!context.readOnly) && (context.eventCenter.isAvailable())) {
                            addItem(961);
                        }
                    }
                } else if ((this.selectionFlags & 8) > 0) {
                    // Example: flags 12 (8 | 4) yield 953 and 955; flags 9 yield 952 alone.
                    if ((this.selectionFlags & 1) > 0) {
                        addItem(952);
                    } else if ((this.selectionFlags & 4) > 0) {
                        addItem(953);
                        addItem(955);
                    } else {
                        addItem(953);
                        addItem(954);
                    }
                } else if ((this.selectionFlags & 4) > 0) {
                    if ((this.selectionFlags & 1) > 0) {
                        if ((context.getSelectionCount() != 0)) {
                            addItem(958);
                        }
                    } else {
                        // Example: flags 6 skip 959 even outside view mode 1, while 4 alone adds
                        // it.
                        if (vs.viewMode != 1 && selectionFlags != 6) {
                            addItem(959);
                        }

                    }
                } else if ((this.selectionFlags & 0x40) > 0) {
                    addItem(1001);
                    addItem(1053);
                    addItem(52);
                    addItem(-1);
                }
                break;
            // Each item is enabled only when its bit is set in menuFlags. Example: menuFlags 3
            // enables 978 and 979 and disables 980–987; 988 then depends on action 0x21.
            case -38: {
                int mask = this.menuFlags;
                addItem(978);
                addItemEnabled(979, (mask & 0x2) == 0, null);
                addItemEnabled(980, (mask & 0x4) == 0, null);
                addItemEnabled(981, (mask & 0x4) == 0, null);

                addItem(-1);
                addItemEnabled(982, (mask & 0x10) == 0, null);
                addItemEnabled(983, (mask & 0x10) == 0, null);
                addItemEnabled(984, (mask & 0x40) == 0, null);
                addItemEnabled(985, (mask & 0x80) == 0, null);

                addItem(-1);
                addItemEnabled(986, (mask & 0x100) == 0, null);
                addItemEnabled(987, (mask & 0x100) == 0, null);
                addItemEnabled(988, ((mask & 0x2) == 0) || (!man.isEnabled3(0x21)), null);
                break;
            }
            // Only a single control, or selection bit 0x10, gets this section; a leading separator
            // is added when nothing was collected yet.
            case -37:
                if (((dm.selectControl != -1) && (dm.selectSize == 1)) || (this.selectionFlags & 0x10) > 0) {
                    if (items.size() == 0) {
                        addItem(-1);
                    }
                    if (!dm.groupObject) {
                        addItem(499);
                        addItem(500);
                        addItem(996);
                    }

                    if ((dm.selectControl != -1) && (context.appMode == 0))
                        if ((!dm.groupObject) && (dm.selectSize == 1) && (context.getMediator() == null || !context.getMediator().getView().isEditing())) {
                            addItem(913);
                        }
                    if (((context.appMode == 0)) && (dm.selectControl == -1)) {
                        if (((this.selectionFlags & 0x10) > 0) && (vs.viewMode != 1)){
                            addItem(959);
                        }
                    }
                }

                break;
            // Offered in app modes 1 and 3, for a lone text box on a doc field or a single object
            // whose totleSelect equals 1048576.
            case -36:
                if (((context.appMode == 1) || (context.appMode == 3)) &&
                        (((this.isSingleTextBox) && (dm.selectDocField != -1)) || ((dm.totleSelect == 1048576) && (dm.selectSize == 1)))) {
                    addItem(-1);
                    addItem(997);
                    addItem(998);
                }
                break;
            // Comment selections keep both items but disable actions 349 and 350.
            case -34:
                if (((context.appMode == 1) || (context.appMode == 3))) {
                    addItem(522);
                    addItem(523);
                    if (dm.selectComment != -1) {
                        man.setEnabled3(349, false);
                        man.setEnabled3(350, false);
                    }
                }
                break;
            // Text targets get 173; the lone text box also gets 174.
            case -33:
                if ((this.hasTextTarget)) {
                    addItem(173);
                    if ((this.isSingleTextBox)) {
                        addItem(174);
                    }
                }
                break;
            // A linked object gets its own four entries and ends the section before the edit
            // entries.
            case -32:
                if ((!this.isGroupObj) && (!this.isMultiSelect)) {
                    if (dm.selectLinkedObj != -1) {
                        addItem(1000);
                        addItem(1054);
                        addItem(1055);
                        addItem(-1);
                        break;
                    }
                    if ((this.canEdit)) {
                        addItem(1001);
                        addItem(1137);
                        addItem(1053);
                        addItem(1055);
                        addItem(-1);
                    }
                }
                break;
            // Items 499, 500 and 996 need exactly one selected object.
            case -31:
                if ((dm.selectSize == 1)) {
                    addItem(499);
                    addItem(500);
                    addItem(996);
                }
                break;
            // JalsaLio types 1 and 2 suppress the section even for text targets.
            case -30: {
                int type = context.getSelectionState().objectInfo.getContainJalsaLioType();
                if (type > 1000) {
                    type -= 1100;
                }
                if ((this.hasTextTarget) && (type != 1) && (type != 2)) {
                    addItem(182);
                    if ((this.hasTextBoxOnly) && ((context.appMode == 1) || (context.appMode == 3))) {
                        addItem(-1);
                        addItem(1005);
                        addItem(1006);
                        addItem(1007);
                    }
                    if ((context.appMode == 2) && (!hasSinglePgTableWithContent())) {
                        addItem(999);
                    }
                }
                break;
            }
            // Skipped for a lone seal or JalsaLio types 1 and 2; only app mode 2 adds 339, and 337
            // unless the selection is a single free table with content.
            case -29: {
                int type = context.getSelectionState().objectInfo.getContainJalsaLioType();
                if (type > 1000) {
                    type -= 1100;
                }

                if ((dm.selectSize != 1) || (dm.selectSeal == -1)) {
                    if ((type == 1) || (type == 2)) {
                        break;
                    }
                    if ((context.appMode == 2)) {
                        addItem(339);
                        if (!hasSinglePgTableWithContent()) {
                            addItem(337);
                        }
                    }
                }
                break;
            }
            // Single objects get 1008, plus 1009 in app mode 2; section -27 follows the same rule
            // with 1010 and 1011.
            case -28:
                if ((dm.selectSize == 1)) {
                    addItem(1008);
                    if ((context.appMode == 2)) {
                        addItem(1009);
                    }
                }
                break;
            case -27:
                if ((dm.selectSize == 1)) {
                    addItem(1010);
                    if ((context.appMode == 2)) {
                        addItem(1011);
                    }
                }

                break;
            // Item 1031 is disabled in a locked mode-1 view or when chart info is missing or
            // invalid.
            case -26:
                if ((selectionKind == 8) || (selectionKind == 9)) {
                    addItemEnabled(1031, (vs.viewMode == 1 && vs.locked) || ((chartInfo == null) || (!chartInfo.isValid())), null);
                }
                break;
            // Only kinds 10 and 11; app types 1 and 2 never get 1131.
            case -25:
                if ((selectionKind == 10) || (selectionKind == 11)) {
                    addItemEnabled(921, (forceFlag || vs.viewMode == 1 && vs.locked), null);
                    int type = context.getAppType();
                    if ((type != 1) && (type != 2)) {
                        if (context.lookup("mainChartEditor") == null) {
                            addItemEnabled(1131, (ChartUtils.getChartType(context) < 0) || (dm.objectInfo.isInCANVAS()) || (ChartUtils.isSelectedCellChart(context)) || (vs.viewMode == 1 && vs.locked), null);
                        }
                    }
                }
                break;
            // Maps selectionKind to one item each, with 14 and 0 sharing 1034 and 5 and 12 sharing
            // 1039; unknown kinds add nothing.
            case -24: {
                boolean editable = !(vs.viewMode == 1 && vs.locked);
                if ((selectionKind == 10)) {
                    addItemEnabled(1032, !(editable), null);
                } else if ((selectionKind == 11)) {
                    addItemEnabled(1033, !(editable), null);
                } else if ((selectionKind == 14)) {
                    addItemEnabled(1034, !(editable), null);
                } else if ((selectionKind == 0)) {
                    addItemEnabled(1034, !(editable), null);
                } else if ((selectionKind == 1)) {
                    addItemEnabled(1035, !(editable), null);
                } else if ((selectionKind == 2)) {
                    addItemEnabled(1036, !(editable), null);
                } else if ((selectionKind == 3)) {
                    addItemEnabled(1037, !(editable), null);
                } else if ((selectionKind == 4)) {
                    addItemEnabled(1038, !(editable), null);
                } else if ((selectionKind == 5)) {
                    addItemEnabled(1039, !(editable), null);
                } else if ((selectionKind == 12)) {
                    addItemEnabled(1039, !(editable), null);
                } else if ((selectionKind == 15)) {
                    addItemEnabled(1040, !(editable), null);
                } else if ((selectionKind == 6) || (selectionKind == 106)) {
                    // Kind 106 exceeds 100, so 1041 is always disabled for it, while kind 6
                    // follows the view lock.
                    addItemEnabled(1041, selectionKind > 100 ? true : !(editable), null);
                } else if ((selectionKind == 7)) {
                    addItemEnabled(1042, !(editable), null);
                } else if ((selectionKind == 8)) {
                    addItemEnabled(1043, !(editable), null);
                } else if ((selectionKind == 9)) {
                    addItemEnabled(1044, !(editable), null);
                } else if ((selectionKind == 13)) {
                    addItemEnabled(1045, !(editable), null);
                } else if (selectionKind == 16) {
                    addItemEnabled(1585, !(editable), null);
                } else if (selectionKind == 17) {
                    addItemEnabled(1586, !(editable), null);
                }
                break;
            }
            // Every kind except 10 gets a separator followed by 1046.
            case -23:
                if ((selectionKind != 10)) {
                    addItem(-1);
                    addItem(1046);
                }
                break;
            // Only single, ungrouped selections in app mode 2 with canEdit get these entries.
            case -19:
                if ((!this.isGroupObj) && (!this.isMultiSelect)) {
                    if ((context.appMode == 2) && (this.canEdit)) {
                        addItem(1001);
                        addItem(1137);
                        addItem(1053);
                        addItem(52);
                        addItem(-1);
                    }
                }
                break;
            // Requires JalsaLio type -2 or -3 and one ungrouped shape, text art or text box that
            // is not a free table, chart or JalsaLio object.
            case -18: {
                boolean isAutoShape = false;
                int fillKind = -1;
                int type = context.getSelectionState().objectInfo.getContainJalsaLioType();
                if (type > 1000) {
                    type -= 1100;
                }
                if (((type == -2) || (type == -3)) && (dm.selectSize == 1) &&
                        (!dm.groupObject) && ((dm.selectAutoShape != -1) || (dm.selectTextArt != -1) || (dm.selectTextBox != -1))) {
                    IShapeMediator ve = context.getMediator();
                    if (ve != null) {
                        ISolidObject selectedObj = ShapeObjectUtils.getSelectedChildren(ve.getSelectedObjects())[0];
                        if (!(selectedObj.isPGFreeTable()) && (!selectedObj.isChartType()) && (!selectedObj.isJalsaLio())) {
                            isAutoShape = true;
                            type = AttrStyleApplier.getFillKind(selectedObj);
                            // Fill kinds 0 and 1 pass through; any other value becomes 2 before it
                            // is written to action 359.
                            fillKind = type == 0 ? 0 : type == 1 ? 1 : 2;
                        }
                    }
                }

                if (isAutoShape) {
                    if (fillKind != -1) {
                        man.setState(359, fillKind);
                    }
                    addItem(550);
                }
                break;
            }
            // Document type 42 gets 767 and 108; any other type gets 109 alone.
            case -17:
                if ((vs.docType == 42)) {
                    addItem(767);
                } else {
                    addItem(109);
                }
                if ((vs.docType == 42)) {
                    addItem(108);
                }
                break;
            // Single objects get 1008 alone, without the mode 2 extra of section -28.
            case -16:
                if ((dm.selectSize == 1)) {
                    addItem(1008);
                }
                break;

            default:
                break;
        }
        // A single entry is returned unwrapped and removed, which leaves the vector empty; a lone
        // separator therefore comes back as null.
        if (items.size() == 1) {
            return items.remove(0);
        }
        return items;
    }

    /**
     * True only when exactly one object is selected and it is a free table that has content; no
     * mediator counts as false.
     */
    private boolean hasSinglePgTableWithContent() {
        boolean flag = false;
        ISolidObject[] selectedObjs = actionContext.getMediator() != null ? actionContext.getMediator()
                .getSelectedObjects() : null;
        if ((selectedObjs != null) && (selectedObjs.length == 1)
                && (selectedObjs[0].isPGFreeTable()) && (selectedObjs[0].hasContent())) {
            flag = true;
        }
        return flag;
    }

    /**
     * Only action 1024 builds a panel: the automatic swatch uses autoColor, with highlightColor as
     * the default when fillMode is 4.
     */
    static void buildColorPanel(AppContext2 context, EMenu menu, int actionID) {
        switch (actionID) {
            case 1024:
                Color color = ShapeContextMenu.autoColor;
                Color dc = ShapeContextMenu.fillMode == 4 ? ShapeContextMenu.highlightColor
                        : ShapeContextMenu.defaultColor;
                ColorPanel.getPanel(menu, "自动", "自动", color, context.menuResource.getAction(-18), dc, null, 0, 0, 0);
                break;

        }
    }

    /**
     * Replaces the shared automatic colour for panels built afterwards; existing panels are not
     * updated here.
     */
    public static void setAutoColor(Color autoColor) {
        ShapeContextMenu.autoColor = autoColor;
    }

    public static void setPlaceholderColor(Color color) {
    }

    /**
     * Runs when the menu closes; action code 66 also cancels the mediator's right popup, and
     * current is always cleared.
     */
    @Override
    protected void closing() {
        if (actionCode == 66) {
            if (actionContext.getMediator() != null) {
                actionContext.getMediator().cancelRightPopup(true);
            }
        }
        current = null;
    }

    /**
     * Adds an entry with no disabling and no selection change; -1 adds a separator.
     */
    private void addItem(int index) {
        addItemEnabled(index, false, null);
    }

    /**
     * A true second argument disables the item; a Boolean third argument sets its selected state,
     * and null leaves it as is. Ids without a menu item add nothing, not even a placeholder.
     */
    private void addItemEnabled(int index, boolean enabled, Object selected) {
        if (index == -1) {
            items.add(null);
        } else {
            EMenuItem menuItem = findMenuItem(actionContext, index);
            if (menuItem != null) {
                items.add(menuItem);
                if (enabled) {
                    menuItem.setEnabled(false);
                }
                if (selected instanceof Boolean) {
                    menuItem.setSelected(((Boolean) selected).booleanValue());
                }
            }
        }
    }

    /**
     * Looks the id up with the resource flag shifted into the upper 16 bits and 3 in the lower
     * bits; any non-EMenuItem result becomes null.
     */
    public static EMenuItem findMenuItem(AppContext2 context, int actionID) {
        Object data = context.menuResource.getMenuComponent(actionID, context.menuResource.getFlag()
                << 16 | 3);
        return data instanceof EMenuItem ? (EMenuItem) data : null;
    }

    public static ShapeContextMenu getCurrent() {
        return current;
    }

    /**
     * Returns the ID stored by showMenu before its high bits were split off, or -1 when handle or
     * key data was used.
     */
    public int getActionCode() {
        return actionCode;
    }
}
