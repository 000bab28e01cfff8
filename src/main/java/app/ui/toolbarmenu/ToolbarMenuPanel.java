/*
 * Builds and runs a dialog panel for editing toolbars and menus. It shows a tree of toolbar
 * entries, a column of ten action buttons, and a category list that fills a function list.
 * buildMenuTree reads the owner's toolbar manager and menu dispatch and builds three sorted groups
 * of leaves: fixed ids, trailing and dynamic toolbars, and custom menus from id 2048 up. Button
 * clicks go through actionPerformed to the AttrOps tree, and the tree calls back into
 * updateButtonStates. initComponents must run first because it creates every field that the other
 * methods use. applyAction(3) writes the edited leaves back. Any action other than 0 then nulls
 * all the components.
 */
package app.ui.toolbarmenu;

import emo.ebeans.EBeanUtilities;
import emo.ebeans.EButton;
import emo.ebeans.EDialog;
import emo.ebeans.ELabel;
import emo.ebeans.EPanel;
import emo.ebeans.ETitle;
import emo.ebeans.data.IResource;
import emo.ebeans.data.MenuData;
import emo.system.Collation;
import emo.system.AppContext2;
import emo.system.ToolBarManager;
import emo.system.Dispatch;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import ui.LayoutMetrics;
import ui.UiMetrics;

/**
 * Acts as the listener for its own buttons and for both lists, so the two handlers tell events
 * apart by their source.
 */
public class ToolbarMenuPanel extends EPanel implements ActionListener, ListSelectionListener {
    private EButton createButton, newToolbarButton, newSubmenuButton, newSeparatorButton;
    private EButton renameButton, deleteButton, changeIconButton, moveUpButton, moveDownButton, resetButton;
    private AnimationListCell functionList, categoryList;
    private AttrOps menuTree;
    private IResource resource;
    AppContext2 owner;

    /**
     * Only stores the owner; no component exists until initComponents runs.
     */
    ToolbarMenuPanel(AppContext2 owner) {
        super();
        this.owner = owner;
    }

    @Override
    protected void initComponents(EDialog parent) {
        // Must be set before buildMenuTree, because every FrameEdge it creates receives this
        // resource.
        resource = owner.menuResource;
        ELabel root = new ELabel("\u5de5\u5177\u680f\u6761\u76ee(B):", 'b');
        root.added(this, UiMetrics.LEFT_X, UiMetrics.TREE_LABEL_Y);

        // Built with flag false, so the tree includes custom menus and the 0x4 flags come from the
        // stored state.
        menuTree = new AttrOps(buildMenuTree(false), this, 2);
        root.setLabelFor(menuTree);
        parent.addMnemonic(menuTree, 66);
        // The tree's width is the button column's x minus an inset, so the tree ends left of the
        // buttons.
        EBeanUtilities.added(EBeanUtilities.getPane(menuTree, 22), this,
                UiMetrics.LEFT_X, UiMetrics.TREE_Y, (ShortcutDialog.BUTTON_X - UiMetrics.TREE_WIDTH_INSET), UiMetrics.TREE_HEIGHT);

        // The k-th button (k from 0 to 9) sits at btnY + btnH * k; for example, the delete button
        // is at btnY + 5 * btnH.
        int btnX = ShortcutDialog.BUTTON_X, btnY = LayoutMetrics.BUTTON_Y, btnW = ShortcutDialog.BUTTON_WIDTH,
            btnH = LayoutMetrics.BUTTON_SPACING;
        createButton = new EButton("\u521b\u5efa(C)", 'C');
        createButton.added(this, btnX, btnY, btnW, parent);
        newToolbarButton = new EButton("\u65b0\u5de5\u5177\u680f(T)", 'T');
        newToolbarButton.added(this, btnX, btnY + btnH, btnW, parent);
        newSubmenuButton = new EButton("\u65b0\u5b50\u83dc\u5355(S)", 'S');
        newSubmenuButton.added(this, btnX, btnY + btnH * 2, btnW, parent);
        newSeparatorButton = new EButton("\u65b0\u5206\u9694\u7ebf(A)", 'A');
        newSeparatorButton.added(this, btnX, btnY + btnH * 3, btnW, parent);
        renameButton = new EButton("\u91cd\u547d\u540d(N)", 'N');
        renameButton.added(this, btnX, btnY + btnH * 4, btnW, parent);
        deleteButton = new EButton("\u5220\u9664(D)", 'D');
        deleteButton.added(this, btnX, btnY + btnH * 5, btnW, parent);
        changeIconButton = new EButton("\u66f4\u6362\u56fe\u6807(O)...", 'O');
        changeIconButton.added(this, btnX, btnY + btnH * 6, btnW, parent);
        moveUpButton = new EButton("\u4e0a\u79fb(P)", 'P');
        moveUpButton.added(this, btnX, btnY + btnH * 7, btnW, parent);
        moveDownButton = new EButton("\u4e0b\u79fb(W)", 'W');
        moveDownButton.added(this, btnX, btnY + btnH * 8, btnW, parent);
        resetButton = new EButton("\u91cd\u65b0\u8bbe\u7f6e(R)", 'R');
        resetButton.added(this, btnX, btnY + btnH * 9, btnW, parent);

        ETitle label = new ETitle("\u529f\u80fd", (ShortcutDialog.BUTTON_X - UiMetrics.TITLE_WIDTH_INSET));
        label.added(this, LayoutMetrics.TITLE_X, LayoutMetrics.TITLE_Y);
        // The returned category object is passed back to getCategoryNames to get the entries shown
        // in the list.
        Object menu = owner.getToolBarSettings().getCategories(0x6000, 2);
        categoryList = new AnimationListCell(menu, owner.getToolBarSettings().getCategoryNames(menu, 2),
                (ShortcutDialog.BUTTON_X - UiMetrics.LIST_WIDTH_INSET) / 2, UiMetrics.LIST_HEIGHT);
        categoryList.added(this, UiMetrics.LEFT_X, UiMetrics.CATEGORY_LIST_Y,
                new ELabel("\u7c7b\u522b(G):", 'G'), -1, parent);
        categoryList.addListSelectionListener(this);

        // Starts empty; valueChanged fills it from the selected category.
        functionList = new AnimationListCell(
                (ShortcutDialog.BUTTON_X - UiMetrics.LIST_WIDTH_INSET) / 2, UiMetrics.LIST_HEIGHT);
        // Its x adds half the list width, so it sits to the right of the category list, which has
        // the same width.
        functionList.added(this, UiMetrics.FUNCTION_LIST_X + (ShortcutDialog.BUTTON_X - UiMetrics.LIST_WIDTH_INSET) / 2, UiMetrics.FUNCTION_LIST_Y,
                new ELabel("\u529f\u80fd(F):", 'f'), -2, parent);
        functionList.addListSelectionListener(this);
        // A null event counts as a category change, so this loads the function list for the
        // initial category.
        valueChanged(null);

        createButton.addActionListener(this);
        newToolbarButton.addActionListener(this);
        newSubmenuButton.addActionListener(this);
        newSeparatorButton.addActionListener(this);
        renameButton.addActionListener(this);
        deleteButton.addActionListener(this);
        changeIconButton.addActionListener(this);
        moveUpButton.addActionListener(this);
        moveDownButton.addActionListener(this);
        resetButton.addActionListener(this);
    }

    @Override
    public void valueChanged(ListSelectionEvent e) {
        // Intermediate events during a drag are skipped; a null event is never skipped.
        if ((e != null && e.getValueIsAdjusting())) return;
        // A change in the function list only needs the buttons refreshed
        if (e != null && e.getSource() != categoryList) {
            menuTree.refreshButtons();
            return;
        }
        // Only an Integer selection loads functions; any other value, or no selection, leaves the
        // function list as it is.
        Object val = categoryList.getSelectedItem();
        if (val instanceof Integer) {
            functionList.loadItems(owner, (Integer) val, null, 2);
        }
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        Object source = e.getSource();
        // Only the panel's buttons are handled; events from any other source are ignored.
        if (!(source instanceof EButton)) {
            return;
        }

        if (source == createButton) {
            // The new empty FrameEdge builds an item from the function list selection and the
            // selected node; reset is enabled only when insertItem returns true.
            FrameEdge obj = new FrameEdge(resource, null);
            if (menuTree.insertItem(obj.createItem(functionList, menuTree.getSelectedNode(), 2), 2)) {
                resetButton.setEnabled(true);
            }
        } else if (source == newToolbarButton) {
            // The toolbar, submenu and separator buttons differ only in the kind code passed: 4, 1
            // or 3.
            menuTree.addNewNode(4);
            resetButton.setEnabled(true);
        } else if (source == newSubmenuButton) {
            menuTree.addNewNode(1);
            resetButton.setEnabled(true);
        } else if (source == newSeparatorButton) {
            menuTree.addNewNode(3);
            resetButton.setEnabled(true);
        } else if (source == renameButton) {
            // Renaming and changing the icon leave the reset button's state unchanged.
            menuTree.renameSelected();
        } else if (source == deleteButton) {
            menuTree.deleteSelected();
            resetButton.setEnabled(true);
        } else if (source == changeIconButton) {
            menuTree.changeIcon();
        } else if (source == moveUpButton || source == moveDownButton) {
            menuTree.moveSelected(source == moveUpButton);
            resetButton.setEnabled(true);
        } else if (source == resetButton) {
            // Settings are reset first. The tree is then rebuilt in reset mode, which leaves out
            // custom menus and always flags ids 1, 2 and 6 with 0x4.
            owner.getToolBarSettings().reset(8);
            menuTree.resetTree(buildMenuTree(true), true);
            resetButton.setEnabled(true);
        }
    }

    /**
     * Lets code outside actionPerformed turn the reset button on or off.
     */
    protected void setResetEnabled(boolean enabled) {
        resetButton.setEnabled(enabled);
    }

    /**
     * The caller supplies z1 to z4: z1 gates create, separator, submenu and delete; z2 and z3 gate
     * moving up and down; z4 gates the icon change. Delete also needs the node to be deeper than
     * level 1 or to carry flag 16, which custom menu leaves always have. New toolbar needs a
     * level-1 node with no children or without flag 2.
     */
    void updateButtonStates(FrameEdge node, boolean z1, boolean z2, boolean z3, boolean z4) {
        int level = node.getLevel();
        boolean deletable = z1 && (level > 1 || node.getFlag(16));
        boolean editable = menuTree.isEditable(node);
        boolean addToolbar = level == 1 && (node.getChildCount() == 0 || !node.getFlag(2));
        Object obj = functionList.getSelectedItem();

        boolean createEnabled = z1 && obj != null;
        // Menu entries cannot be created below the second level
        if (z1 && level > 1 && (level > 2 || node.getChildCount() > 0 && node.getFlag(2)) && functionList.listType == 0
                && resource.getInfo(255, obj, 0) instanceof MenuData) {
            createEnabled = false;
        }

        createButton.setEnabled(createEnabled);
        newToolbarButton.setEnabled(addToolbar);
        newSeparatorButton.setEnabled(z1);
        deleteButton.setEnabled(deletable);
        changeIconButton.setEnabled(z4);
        renameButton.setEnabled(editable);
        moveUpButton.setEnabled(z2);
        moveDownButton.setEnabled(z3);
        newSubmenuButton.setEnabled(z1);
    }

    // Insertion sort by title; entries before offset keep their place
    private int[] sortMenuItems(int[] ids, String[] titles, int count, int offset) {
        // Each id is cast to short before use. The titles array is filled in parallel and must
        // hold at least count entries.
        int[] sorted = new int[count];
        for (int i = 0; i < count; i++) {
            int id = (short) ids[i];
            String title = id < 2048 ? owner.toolBars.getTitle(id)
                    : owner.getToolBarSettings().menus.getTitle(id);
            int pos = i;
            // Indexes below offset are never compared, so those entries stay at their input
            // position. A new title goes before the first sorted title that is not smaller, so
            // equal titles end up with the newest first.
            for (int j = offset; j < i; j++) {
                if (Collation.compare(title, titles[j]) <= 0) {
                    // Example: with titles [B, D] and new title C at i=2, the comparison with B
                    // fails and the one with D succeeds. D and its id shift to index 2, and C
                    // lands at 1, giving [B, C, D].
                    System.arraycopy(sorted, j, sorted, j + 1, i - j);
                    System.arraycopy(titles, j, titles, j + 1, i - j);
                    pos = j;
                    break;
                }
            }
            sorted[pos] = id;
            titles[pos] = title;
        }
        return sorted;
    }

    /**
     * flag true is reset mode: it uses key 0, fixes the flags of ids 1, 2 and 6, and returns
     * before adding custom menus.
     */
    private FrameEdge buildMenuTree(boolean flag) {
        int maxTool = 57;
        int[] ids = new int[maxTool];
        // The array ends up as 1, 2, 19, then 3 to 18, then 20 to 57. Each id from 1 to 57 appears
        // once, with 19 moved to third place.
        ids[0] = 1;
        ids[1] = 2;
        ids[2] = 19;
        int idx = 3;
        for (int i = 3; i < maxTool; i++) {
            if (idx == 19) idx++;
            ids[i] = (short) idx++;
        }
        int validCount = 0;
        ToolBarManager toolBarMgr = owner.toolBars;
        // Compacts in place: validCount never exceeds i, so writes never overtake unread entries.
        // Kept ids must be enabled and closable, have ex flag 0x40000 clear, not be 31, and have a
        // non-empty title.
        for (int i = 0; i < maxTool; i++) {
            int id = ids[i];
            if (toolBarMgr.isEnabled(id)
                    && toolBarMgr.canClose(id)
                    && toolBarMgr.getExFlag(id, 0x40000) == 0
                    && id != 31) {
                String title = toolBarMgr.getTitle(id);
                if (title != null && title.length() > 0) {
                    ids[validCount++] = id;
                }
            }
        }
        // Leading toolbars 1 and 2 stay in front, the rest is sorted
        int sortStart = 0;
        // Checks ids[1] and then ids[0]. sortStart is one past the first match of 1 or 2; for
        // example, when both are kept, sortStart is 2 and sorting begins after them.
        int i = 2;
        while (i-- > 0) {
            if (ids[i] == 2 || ids[i] == 1) {
                sortStart = i + 1;
                break;
            }
        }
        Dispatch helper = owner.getToolBarSettings().menus;
        FrameEdge tree = new FrameEdge(resource, null);
        String[] titles = new String[validCount];
        int[] sortedIds = sortMenuItems(ids, titles, validCount, sortStart);
        for (int j = 0; j < validCount; j++) {
            int id = sortedIds[j];
            // Key 0 in reset mode and 1 otherwise; it selects which menu data and extend data each
            // leaf gets.
            int key = flag ? 0 : 1;
            Object bean = helper.getMenuData(id, owner.menuType, key);
            FrameEdge leaf = new FrameEdge(resource, titles[j],
                    bean,
                    toolBarMgr.getExtendData(id, -1, key), id, 0);
            if (flag && (id == 1
                    || id == 2
                    || id == 6)) {
                leaf.setFlag(0x4);
            } else {
                leaf.setFlag(helper.hasState(id, 0) ? 0x4 : -0x5);
            }
            tree.add(leaf);
        }

        int[] menuIds = null;
        // The second group covers ids from 58 to predefinedCount - 1 and from predefinedCount to
        // count - 1. For example, with predefinedCount 60 and count 62, it checks ids 58, 59, 60
        // and 61. Trailing ids also need canClose and a clear 0x40000 flag; dynamic ids only need
        // to be enabled and valid.
        int trailingOffset = toolBarMgr.predefinedCount - 58;
        int dynamicOffset = toolBarMgr.count - toolBarMgr.predefinedCount;
        int dynamicCount = 0;
        if ((trailingOffset + dynamicOffset) > 0) {
            menuIds = new int[trailingOffset + dynamicOffset];
            for (int j = 0; j < trailingOffset; j++) {
                int id = j + 58;
                if (toolBarMgr.isEnabled(id) && toolBarMgr.isValid(id)
                        && toolBarMgr.canClose(id)
                        && toolBarMgr.getExFlag(id, 0x40000) == 0) {
                    menuIds[dynamicCount++] = id;
                }
            }
            for (int j = 0; j < dynamicOffset; j++) {
                int id = toolBarMgr.predefinedCount + j;
                if (toolBarMgr.isEnabled(id) && toolBarMgr.isValid(id)) {
                    menuIds[dynamicCount++] = id;
                }
            }
        }
        if (dynamicCount > 0) {
            String[] dynamicTitles = new String[dynamicCount];
            int[] sortedDynamic = sortMenuItems(menuIds, dynamicTitles, dynamicCount, 0);
            for (int j = 0; j < dynamicCount; j++) {
                int id = sortedDynamic[j];
                // These leaves carry the toolbar's plugin index instead of extend data.
                FrameEdge leaf = new FrameEdge(resource, dynamicTitles[j],
                        toolBarMgr.getMenuData(id, -1, 3), null,
                        id, toolBarMgr.getPluginIndex(id));
                leaf.setFlag(helper.hasState(id, 0) ? 4 : -5);
                Object menubarVal = toolBarMgr.getInfo(id, 4);
                boolean exMatch = menubarVal != null && (Integer) menubarVal == 4095;
                // Flag 1024 is set unless info 4 equals 4095 or ex flag 0x8000 is set; applyAction
                // then passes the dispatch object for such leaves.
                if (!exMatch && toolBarMgr.getExFlag(id, 0x8000) == 0) {
                    leaf.setFlag(1024);
                }
                tree.add(leaf);
            }
        }
        if (flag) return tree;

        // Custom menus start at id 2048
        int[] customIds = helper.customMenus;
        // A non-positive slot is skipped. Slot j maps to id j + 2048; for example, slots [5, 0, 3]
        // give ids 2048 and 2050.
        int customCount = customIds != null ? customIds.length : 0;
        String[] customTitles = new String[customCount];
        int subCount = 0;
        if (customCount > 0) {
            int[] tmp = new int[customCount];
            for (int j = 0; j < customCount; j++) {
                if (customIds[j] > 0) {
                    tmp[subCount++] = j + 2048;
                }
            }
            customIds = tmp;
            if (subCount > 0) {
                customTitles = new String[subCount];
                customIds = sortMenuItems(customIds, customTitles, subCount, 0);
            }
        }

        for (int j = 0; j < subCount; j++) {
            int id = customIds[j];
            FrameEdge leaf = new FrameEdge(resource, customTitles[j],
                    helper.getMenuData(id, -1, 1), null, id, 0);
            // Every custom leaf carries 0x10. It also gets 0x4 when state 0 holds and 0x40 when
            // state 1 does not.
            int flags = 0x10;
            if (helper.hasState(id, 0)) flags |= 0x4;
            if (!helper.hasState(id, 1)) flags |= 0x40;
            leaf.setFlag(flags);
            tree.add(leaf);
        }
        return tree;
    }

    /**
     * Action 0 rebuilds the tree and reloads the functions while keeping the panel live. Any other
     * action falls through to release the components, and action 3 writes back changes first.
     */
    protected void applyAction(int action) {
        if (menuTree == null) {
            return;
        }
        if (action == 0) {
            menuTree.resetTree(buildMenuTree(false), false);
            valueChanged(null);
            return;
        }
        if (action == 3 && menuTree.changes != 0) {
            Dispatch helper = owner.getToolBarSettings().menus;
            int[] customIds = helper.customMenus;
            FrameEdge root = (FrameEdge) menuTree.getRoot();
            int total = root.getChildCount();
            int[] processed = new int[total];
            int processedCount = 0;

            for (int idx = 0; idx < total; idx++) {
                FrameEdge leaf = (FrameEdge) root.getChildAt(idx);
                int id = leaf.commandId;
                // A negative commandId marks a leaf created in the tree. addMenu registers it by
                // title, and the returned id is used from here on.
                if (id < 0) {
                    id = helper.addMenu((String) leaf.getUserObject(), 0);
                }
                // Leaves with flag 16 are recorded so the cleanup below keeps them. When flag 64
                // is also set, nothing is applied for them.
                if (leaf.getFlag(16)) {
                    processed[processedCount++] = id;
                    if (leaf.getFlag(64)) {
                        continue;
                    }
                }
                // The dispatch object is the default data and is always used for leaves with flag
                // 1024. Only an existing custom leaf is retitled, because a new one has an id that
                // differs from commandId. Flag 2048 supplies edited data, and change bit 4 sends
                // null instead.
                Object data = helper;
                if (!leaf.getFlag(1024)) {
                    if (id == leaf.commandId && leaf.getFlag(16)) {
                        helper.setMenuTitle(id, (String) leaf.getUserObject());
                    }
                    if (leaf.getFlag(2048)) {
                        data = leaf.getEditedData();
                    } else if ((menuTree.changes & 4) != 0) {
                        data = null;
                    }
                }
                owner.getToolBarSettings().applyMenu(id, leaf.getFlag(4), data);
            }
            // Remove custom menus that are no longer in the tree
            if (customIds != null) {
                // A positive slot whose id j + 2048 is absent from processed is removed from the
                // dispatch.
                for (int j = customIds.length; j-- > 0;) {
                    if (customIds[j] <= 0) continue;
                    int id = j + 2048;
                    for (int m = 0; m < processedCount; m++) {
                        if (id == processed[m]) {
                            id = -1;
                            break;
                        }
                    }
                    if (id > 0) {
                        helper.removeMenu(id);
                    }
                }
            }
        }
        // With menuTree null, any later applyAction call returns immediately.
        menuTree = null;
        categoryList = functionList = null;
        deleteButton = renameButton = newSeparatorButton = newToolbarButton = null;
        createButton = resetButton = moveDownButton = moveUpButton = changeIconButton = null;
    }

}
