/*
 * Lets the user pick people from three trees, one per tab, and hands the picks to the owning
 * dialog. Each constructor stores its settings and calls initLayout, which builds the tabs, places
 * the confirm and cancel buttons and shows the dialog. createTabs fills each tree through
 * loadNodes from a DocumentPlugin source. Disabled nodes act as containers: the collectors walk
 * into them and take only enabled nodes that are checked. On confirm, picks from all three trees
 * are merged without duplicate ids and passed to a ProcessorDialog or RegisterItemDialog owner.
 */
package emo.net;

import emo.ebeans.ETabbedPane;

import app.sellebex.dialog.DocumentPlugin;
import app.sellebex.dialog.ProcessorDialog;
import app.sellebex.dialog.RegisterItemDialog;
import app.sellebex.dialog.TreeStateSynchronizer;
import app.filter.dialog.FilterTree;
import game.commonkit.WebOfficeHelper;
import emo.ebeans.EButton;
import emo.ebeans.EDialog;
import emo.ebeans.ETreeNode;
import emo.system.AppContext2;
import ui.LayoutMetrics;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.JScrollPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class PersonSelectDialog extends EDialog implements ActionListener, MouseListener, ChangeListener {

    private int displayMode;

    private boolean multiSelect = true;

    private AppContext2 session;

    private List checkedIds;

    private EDialog owner;

    private int selectionType;

    /**
     * Static, so each new dialog passes init the position that init returned for the previous
     * dialog.
     */
    private static int lastPosition;

    public PersonSelectDialog(EDialog owner, boolean isModal,
                              AppContext2 session,
                              int selectionType, int displayMode) {
        super(owner, isModal);
        this.owner = owner;
        this.setTitle("选择人员");
        this.selectionType = selectionType;
        this.displayMode = displayMode;
        this.session = session;
        initLayout();
    }

    /**
     * multiSelect and checkedIds are assigned before initLayout because createTabs reads both. The
     * first constructor leaves multiSelect true and checkedIds null, so no id is pre-marked.
     */
    public PersonSelectDialog(EDialog owner, boolean isModal,
                              AppContext2 session,
                              int selectionType, int displayMode,
                              boolean multiSelect, List checkedIds) {
        super(owner, isModal);
        this.owner = owner;
        this.setTitle("选择人员");
        this.selectionType = selectionType;
        this.displayMode = displayMode;
        this.session = session;
        this.multiSelect = multiSelect;
        this.checkedIds = checkedIds;
        initLayout();
    }

    private ETabbedPane tabPane;

    private FilterTree localTree;

    private FilterTree leaderTree;

    private FilterTree unitTree;

    /**
     * The tab pane is 400 by 400 at the origin, and both buttons sit two vertical gaps below it.
     * Cancel's right edge is one button gap inside the 400 width, and OK sits one further gap to
     * its left. The height passed to init ends at the bottom of the buttons.
     */
    private void initLayout() {
        int startX = 0;
        int startY = 0;
        int contentWidth = 400;
        int contentHeight = 400;
        WebOfficeHelper.logDebug("select ------------------ show-- start -----");
        tabPane = new ETabbedPane();
        tabPane.setBounds(startX, startY, contentWidth, startY + contentHeight);
        createTabs();
        panel.add(tabPane);
        int buttonY = startY + contentHeight + 2 * LayoutMetrics.VERTICAL_GAP;
        ok = new EButton("确定", panel, contentWidth - 2 * LayoutMetrics.BUTTON_GAP - LayoutMetrics.OK_BUTTON_WIDTH - LayoutMetrics.BUTTON_WIDTH, buttonY, this);
        ok.addActionListener(this);
        cancel = new EButton("取消", panel, contentWidth - LayoutMetrics.BUTTON_GAP - LayoutMetrics.BUTTON_WIDTH, buttonY, this);
        int dialogHeight = buttonY + LayoutMetrics.BUTTON_HEIGHT;
        lastPosition = init(lastPosition, contentWidth, dialogHeight);
        show();
        WebOfficeHelper.logDebug("select ------------------ show-- end -----");
    }

    /**
     * Each tree gets a fresh root coded -1 whose child 0 is the select-all node coded -2. Tabs are
     * added as local office (type 0), leaders (type 2) and whole unit (type 3), so tab index 1 is
     * the leader tree. Multi-select builds a FilterTree and single-select builds a
     * TreeStateSynchronizer.
     */
    private void createTabs() {
        GatedItem root = new GatedItem(null, "-1", false, -1, -1, false);
        root.add(new GatedItem("全选", "-2", multiSelect, 4, -1, false));
        loadNodes(root, 0, -1);
        localTree = multiSelect ? new FilterTree(session, root) : new TreeStateSynchronizer(session, root);
        localTree.addMouseListener(this);
        JScrollPane textScroll = new JScrollPane(localTree);
        tabPane.addTab("本处室", textScroll);

        root = new GatedItem(null, "-1", false, -1, -1, false);
        root.add(new GatedItem("全选", "-2", multiSelect, 4, -1, false));
        loadNodes(root, 2, -1);
        leaderTree = multiSelect ? new FilterTree(session, root) : new TreeStateSynchronizer(session, root);
        leaderTree.addMouseListener(this);
        JScrollPane photoScroll = new JScrollPane(leaderTree);
        tabPane.addTab("领导", photoScroll);

        root = new GatedItem(null, "-1", false, -1, -1, false);
        root.add(new GatedItem("全选", "-2", multiSelect, 4, -1, false));
        loadNodes(root, 3, -1);
        unitTree = multiSelect ? new FilterTree(session, root) : new TreeStateSynchronizer(session, root);
        unitTree.addMouseListener(this);
        JScrollPane waterScroll = new JScrollPane(unitTree);
        tabPane.addTab("本单位", waterScroll);
    }

    /**
     * Types 0 and 2 add one flat child per map, labelled by realname and coded by id. Type 3 adds
     * one root from the options map and recurses into its subNodeList. A null result leaves only
     * the select-all child, and any other type adds nothing. A missing id, realname or name key
     * throws a NullPointerException.
     */
    private void loadNodes(GatedItem node, int type, int level) {
        if (type == 0) {
            List stamps = DocumentPlugin.getInstance().getStampList(session);
            if (stamps == null) {
                return;
            }
            int size = stamps.size();
            for (int i = 0; i < size; i++) {
                Map stamp = (Map) stamps.get(i);
                String pid = stamp.get("id").toString();
                String pname = stamp.get("realname").toString();
                node.add(new GatedItem(pname, pid, true, 0, -1, containsId(checkedIds, pid)));
            }
        } else if (type == 3) {
            Map root = DocumentPlugin.getInstance().getDocumentOptions(session);
            if (root == null) {
                return;
            }
            String rootId = root.get("id").toString();
            String rootName = root.get("name").toString();
            // flag is compared to the String "true", so only that exact string makes the third
            // argument false; a missing key or any other value makes it true.
            Object flag = root.get("chuShi");
            GatedItem rootNode = new GatedItem(rootName, rootId, !"true".equals(flag), 0, -1, containsId(checkedIds, rootId));
            node.add(rootNode);
            if (root.containsKey("subNodeList")) {
                rootNode.setEnabled(false);
                addSubNodes(rootNode, (List) root.get("subNodeList"));
            }
        } else if (type == 2) {
            List history = DocumentPlugin.getInstance().getHistoryList(session);
            if (history == null) {
                return;
            }
            int size = history.size();
            for (int i = 0; i < size; i++) {
                Map record = (Map) history.get(i);
                String mid = record.get("id").toString();
                String mname = record.get("realname").toString();
                node.add(new GatedItem(mname, mid, true, 0, -1, containsId(checkedIds, mid)));
            }
        }
    }

    /**
     * A linear scan that compares each id's text. Every element must be a HashMap; null elements
     * are skipped, and a null or empty list returns false. The same check pre-marks ids from
     * checkedIds and rejects duplicates in collectUsers.
     */
    private boolean containsId(List list, String id) {
        if (list == null || list.size() == 0) {
            return false;
        }

        int size = list.size();
        for (int i = 0; i < size; i++) {
            HashMap data = (HashMap) list.get(i);
            if (data != null) {
                if (data.get("id") != null && data.get("id").toString().equals(id)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Recurses once per nesting level of subNodeList, and entries that have their own list are
     * disabled like the root. The last argument is literally false, so sub-entries are never
     * pre-marked from checkedIds.
     */
    private void addSubNodes(GatedItem rootNode, List subNodeList) {
        int size = subNodeList.size();
        for (int i = 0; i < size; i++) {
            Map node = (Map) subNodeList.get(i);
            String id = node.get("id").toString();
            String name = node.get("name").toString();
            GatedItem item = new GatedItem(name, id, true, 0, -1, false);
            rootNode.add(item);
            if (node.containsKey("subNodeList")) {
                item.setEnabled(false);
                addSubNodes(item, (List) node.get("subNodeList"));
            }
        }
    }

    /**
     * Searches depth-first from child for the node whose code equals cid, descending only into
     * disabled children and stopping at the first match. The new item is built as a leaf (true, 0)
     * or as a branch (false, 4). The node argument is only passed along, and a null cid never
     * matches, so the call returns false.
     */
    private boolean insertUnder(GatedItem node, GatedItem child, String cid, String id, String name, boolean leaf) {
        boolean inserted = false;

        String node_id = child.getCode();

        if (node_id.equals(cid)) {
            if (leaf) {
                child.add(new GatedItem(name, id, true, 0, -1, false));
            } else {
                child.add(new GatedItem(name, id, false, 4, -1, false));
            }
            inserted = true;
        } else {
            int count = child.getChildCount();
            for (int i = 0; i < count; i++) {
                GatedItem subNode = (GatedItem) child.getChildAt(i);
                if (!subNode.isEnabled()) {
                    inserted = insertUnder(node, subNode, cid, id, name, leaf);
                    if (inserted) {
                        break;
                    }
                }
            }
        }

        return inserted;
    }

    /**
     * The first pass turns each non-null map into an item, appends "(realName)" when one is
     * present and treats type "user" as a leaf. The second pass attaches to each disabled item i
     * every item j whose getLabel() equals i's code, and adds i to root unless some item's code
     * equals i's getLabel(). Example: item 1 with a null label and item 2 with label "1". Item 1
     * joins root, item 2 does not, and item 2 goes under item 1 only if item 1 is disabled.
     */
    private void buildTree(GatedItem root, ArrayList list) {
        if (list == null) {
            return;
        }

        int length = list.size();
        GatedItem[] items = new GatedItem[length];
        for (int i = 0; i < length; i++) {
            HashMap unit = (HashMap) list.get(i);
            if (unit != null) {
                String id = unit.get("id").toString();
                Object flag = unit.get("parentid");
                String parentId = flag != null ? flag.toString() : null;
                String p_name = (String) unit.get("name");
                String real_name = (String) unit.get("realName");
                p_name = p_name + ((real_name != null && real_name.length() != 0) ? "(" + real_name + ")" : "");
                String type = (String) unit.get("type");
                boolean leaf = type.equals("user");
                items[i] = new GatedItem(p_name, id, parentId, leaf, leaf ? 0 : 4, -1, false);
            }
        }

        for (int i = 0; i < length; i++) {
            if (items[i] != null) {
                String id = items[i].getCode();
                String parentId = items[i].getLabel();

                boolean root_flag = true;
                for (int j = 0; j < length; j++) {
                    if (items[j] != null) {
                        String pid = items[j].getLabel();
                        String _id = items[j].getCode();

                        if (pid != null) {
                            if (pid.equals(id) && !items[i].isEnabled()) {
                                items[i].add(items[j]);
                            }
                        }

                        if (parentId != null) {
                            if (parentId.equals(_id)) {
                                root_flag = false;
                            }
                        }
                    }
                }

                if (root_flag) {
                    root.add(items[i]);
                }
            }
        }
    }

    /**
     * Mutates list, removing each entry it places so that only unplaced entries remain. An entry
     * is placed if it has no parent id, or if isRoot still holds. insertUnder puts it under the
     * tree node coded with its parent id; otherwise it goes straight under root.
     */
    private void addRootNodes(GatedItem root, ArrayList list) {
        // set once for the whole list, not reset per entry
        boolean isRoot = true;
        if (list == null) {
            return;
        }

        int size = list.size();
        for (int i = 0; i < size; i++) {
            HashMap unit = (HashMap) list.get(i);
            if (unit != null) {
                Object pid = unit.get("parentid");
                String parentId = pid != null ? pid.toString() : null;

                String id = unit.get("id").toString();
                String type = (String) unit.get("type");
                boolean leaf = type.equals("user");

                if (parentId == null || parentId.length() == 0) {
                    String p_name = (String) unit.get("name");
                    String real_name = (String) unit.get("realName");
                    p_name = p_name + ((real_name != null && real_name.length() != 0) ? "(" + real_name + ")" : "");
                    if (!insertUnder(root, root, parentId, id, p_name, leaf)) {
                        root.add(new GatedItem(p_name, id, leaf, leaf ? 0 : 4, -1, false));
                    }
                    // Removal shifts later entries down, so size drops and i steps back to revisit
                    // the same index. For example, removing entry 0 of three leaves size 2, and
                    // the loop retries index 0.
                    list.remove(unit);
                    size--;
                    if (size == 0) {
                        break;
                    } else {
                        i--;
                    }
                } else {
                    if (parentId != null) {
                        // Scans the whole list, including entries already passed, for one whose id
                        // equals this parent id.
                        Iterator iterator = list.iterator();
                        while (iterator.hasNext()) {
                            HashMap node = (HashMap) iterator.next();
                            if (node.get("id").toString().equals(parentId)) {
                                isRoot = false;
                                break;
                            }
                        }
                    }
                    if (isRoot) {
                        String p_name = (String) unit.get("name");
                        String real_name = (String) unit.get("realName");
                        p_name = p_name + ((real_name != null && real_name.length() != 0) ? "(" + real_name + ")" : "");
                        if (!insertUnder(root, root, parentId, id, p_name, leaf)) {
                            root.add(new GatedItem(p_name, id, leaf, leaf ? 0 : 4, -1, false));
                        }
                        list.remove(unit);
                        size--;
                        if (size == 0) {
                            break;
                        } else {
                            i--;
                        }
                    }
                }
            }
        }
    }

    /**
     * Only the OK button is handled here. The merged picks go to setSelectedUsers for a
     * ProcessorDialog owner or to setWriters for a RegisterItemDialog owner. Any other owner
     * receives nothing, yet the dialog still closes.
     */
    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == ok) {
            Vector vecSelected = collectSelected(tabPane.getSelectedIndex());
            if (vecSelected == null) {
                return;
            }
            if (owner != null) {
                if (owner instanceof ProcessorDialog) {
                    ((ProcessorDialog) owner).setSelectedUsers(vecSelected);
                } else if (owner instanceof RegisterItemDialog) {
                    ((RegisterItemDialog) owner).setWriters(vecSelected);
                }
            }

            close();
        }
    }

    /**
     * index is never read. Trees are read in tab order, and the duplicate check keeps only the
     * first entry per id, so a person listed in two tabs appears once.
     */
    private Vector collectSelected(int index) {
        Vector vectResult = new Vector();
        // selections are gathered from all three trees; child 0 of each root is the select-all node
        GatedItem root = (GatedItem) localTree.getRoot();
        int size = root.getChildCount();
        for (int i = 1; i < size; i++) {
            collectUsers((GatedItem) root.getChildAt(i), vectResult);
        }
        root = (GatedItem) leaderTree.getRoot();
        size = root.getChildCount();
        for (int i = 1; i < size; i++) {
            collectUsers((GatedItem) root.getChildAt(i), vectResult);
        }
        root = (GatedItem) unitTree.getRoot();
        size = root.getChildCount();
        for (int i = 1; i < size; i++) {
            collectUsers((GatedItem) root.getChildAt(i), vectResult);
        }

        return vectResult;
    }

    /**
     * An enabled, checked node is added as an id/name map, and its children are not visited. For a
     * disabled node, its enabled checked children are added and its disabled children are searched
     * recursively. An enabled node that is not checked is skipped together with everything below
     * it.
     */
    private void collectUsers(GatedItem node, List list) {
        if (node.isEnabled() && node.isChecked()) {
            HashMap hm = new HashMap();
            hm.put("id", node.getCode());
            hm.put("name", node.getUserObject().toString());
            if (!containsId(list, node.getCode())) list.add(hm);
        } else if (!node.isEnabled()) {
            for (int i = 0, size = node.getChildCount(); i < size; i++) {
                GatedItem child = (GatedItem) node.getChildAt(i);
                if (child.isEnabled() && child.isChecked()) {
                    HashMap hm = new HashMap();
                    hm.put("id", child.getCode());
                    hm.put("name", child.getUserObject().toString());
                    if (!containsId(list, child.getCode())) list.add(hm);
                } else if (!child.isEnabled()) {
                    collectUsers(child, list);
                }
            }
        }
    }

    /**
     * Unlike collectUsers, this descends only into children that are themselves checked, and it
     * adds entries without the duplicate check.
     */
    private void collectLeafUsers(GatedItem node, List vecResult) {
        int size = node.getChildCount();
        for (int i = 0; i < size; i++) {
            GatedItem child = (GatedItem) node.getChildAt(i);
            if (child.isChecked()) {
                if (child.isEnabled()) {
                    HashMap hm = new HashMap();
                    hm.put("id", child.getCode());
                    hm.put("name", child.getUserObject().toString());
                    vecResult.add(hm);
                } else if (!child.isLeaf()) {
                    collectLeafUsers(child, vecResult);
                }
            }
        }
    }

    /**
     * After this runs, collectSelected can no longer be used because the trees are gone.
     */
    protected void extraAction() {
        if (tabPane != null) {
            tabPane.removeAll();
        }
        tabPane = null;
        localTree = null;
        leaderTree = null;
        unitTree = null;
    }

    public void mouseClicked(MouseEvent e) {
    }

    public void mouseEntered(MouseEvent e) {
    }

    public void mouseExited(MouseEvent e) {
    }

    public void mousePressed(MouseEvent e) {
    }

    public void mouseReleased(MouseEvent e) {
    }

    /**
     * Index 1 is the leader tab; selecting it prints that tree's root to standard output.
     */
    public void stateChanged(ChangeEvent e) {
        if (e.getSource() == tabPane) {
            if (tabPane.getSelectedIndex() == 1) {
                ETreeNode root = leaderTree.getRoot();
                System.out.println("root----" + root.toString());
            }
        }
    }
}
