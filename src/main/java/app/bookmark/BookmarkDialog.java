/*
 * Shows a dialog for adding, deleting and jumping to document bookmarks, listed either by name or
 * by position, with an option to include hidden kinds. The caller's bookmarks list supplies the
 * current range, the current entry, a group index and six groups of BookmarkEntry objects.
 * loadBookmarks builds name models from that list, and showNameList or showPositionList copy them
 * into the model the EList shows. Typing in the name field runs caretUpdate, which enables
 * buttons, and list selection copies a name back into the field. Add, delete and locate each pass
 * a one-entry Vector to host.execute with a different sub-code, and extraAction detaches listeners
 * and empties the models and groups.
 */
package app.bookmark;

import game.commonkit.CompareContext;
import emo.commonkit.font.FontCache;
import emo.commonkit.font.TextFontMetrics;

import emo.ebeans.EButton;
import emo.ebeans.EButtonGroup;
import emo.ebeans.EButtonGroupListener;
import emo.ebeans.ECheckBox;
import emo.ebeans.EDialog;
import emo.ebeans.ELabel;
import emo.ebeans.EList;
import emo.ebeans.ERadioButton;
import emo.ebeans.ETextField;
import emo.ebeans.ETitle;
import emo.ebeans.UIConstants;
import emo.system.AppContext2;

import app.doc.util.EditEvent;
import app.doc.util.EditorHelper;
import app.doc.util.TextEditor;
import app.ui.shape.MarkManager;
import app.ui.shape.ShapeElement;
import app.chart.style2.BookmarkEntry;
import ui.controls.BookmarkCellRenderer;
import app.macro.support.record.ActionLogger;
import app.api.edit.listener.CellEditorInterface;
import app.doc.api.control.DocumentController;

import ui.LayoutMetrics;
import layout.align.AlignParams;

import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.DefaultListModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * The dialog is its own listener for buttons, the sort radio group, list selection, text edits
 * through caretUpdate and keys, so actionPerformed tells its sources apart by comparing them with
 * the fields.
 */
public class BookmarkDialog extends EDialog implements ActionListener, EButtonGroupListener, ListSelectionListener, CellEditorInterface, KeyListener {
    /**
     * Name last copied between the list and the field; valueChanged compares against it, and
     * caretUpdate empties it so that selecting the same row again still copies the name into the
     * field.
     */
    private String selectedName;
    private boolean ready = true;//用于控制排序好了之后才能指定选中项
    private DocumentController host;
    /**
     * Read by position: 0 and 1 hold Long start and end offsets, 2 the current BookmarkEntry or
     * null, 3 an Integer group index, and 4 to 9 six ArrayLists of entries.
     */
    private List bookmarks;
    /**
     * Static, so the position returned by init is reused by the next dialog instance.
     */
    private static int savedPosition;//窗口的位置
    private ETextField nameField;//显示/输入添加到列表的文本
    private EButton addButton, deleteButton, locateButton;
    private ECheckBox hideCheckBox;//是否显示隐藏书签
    private EButtonGroup sortGroup;//排序类型的单选按钮组
    private ERadioButton positionRadio, nameRadio;//排序类型的单选按钮
    private DefaultListModel visibleNameModel;//所有非隐藏书签的名称列表
    private DefaultListModel allNamesModel;//所有书签的名称列表，包括隐藏
    private DefaultListModel nameSortedModel;//名称排序模式列表
    private DefaultListModel positionSortedModel;//位置排序模式列表
    private DefaultListModel currentModel;//当前正在使用的列表模型
    /**
     * The same ArrayList objects as in the caller's bookmarks list, so removals in findEntry and
     * clear in extraAction change the caller's lists too.
     */
    private ArrayList groupOne, groupTwo, groupThree, groupFour, groupFive, groupSix;
    /**
     * Entries of all six groups in one list, sorted by name in buildAllEntries; allNamesModel and
     * visibleNameModel take their order from it.
     */
    private ArrayList allEntries;
    /**
     * Group that showPositionList draws from; set from index 3 of bookmarks and later from the
     * level of the last located entry.
     */
    private int currentGroup;//当前的书签分组
    private EList bookmarkList;//书签列表
    /**
     * Trimmed field text at the previous caretUpdate, letting events for unchanged text skip the
     * button logic.
     */
    private String lastText = "";
    /**
     * Taken from host in buildUi; adding and the logging calls are skipped while it is null.
     */
    private AppContext2 mainControl;
    /**
     * Entry found by the last locate; add reuses its start and end, and showPositionList switches
     * to its level.
     */
    private BookmarkEntry selectedEntry;

    /**
     * With no bookmarks or host, loadBookmarks finds no data and leaves add, delete and locate
     * disabled.
     */
    public BookmarkDialog(Frame owner, boolean isModal) {
        super(owner, isModal);
        setTitle("书签");
        buildUi();
        show();
    }

    /**
     * The show flag lets the caller build the dialog without displaying it.
     */
    public BookmarkDialog(Frame owner, boolean isModal, List bookmarks, DocumentController host, int currentArea, boolean show) {
        super(owner, isModal);
        setTitle("书签");
        this.bookmarks = bookmarks;
        this.host = host;
        buildUi();
        if (show) {
            show();
        }
    }

    public BookmarkDialog(Frame owner, boolean isModal, List bookmarks, DocumentController host, int currentArea) {
        super(owner, isModal);
        setTitle("书签");
        this.bookmarks = bookmarks;
        this.host = host;
        buildUi();
        show();
    }

    /**
     * Lays out each control at absolute coordinates, advancing basey row by row, then loads the
     * bookmarks; the edit, key, list-selection and button listeners are attached only after
     * loadBookmarks has filled and selected the list.
     */
    private void buildUi() {
        if (host != null) {
            mainControl = host.getIMainControl();
        }
        //对话框的大小和位置的初始化参数
        FontMetrics fm = (TextFontMetrics) FontCache.getFontMetrics(UIConstants.FONT);
        // Width of the locate button: its caption plus padding on both sides, but never below
        // LayoutMetrics.gap.
        int width = Math.max(LayoutMetrics.pad * 2 + fm.stringWidth("定位(G)"), LayoutMetrics.gap);
        // The shift doubles gap plus margin; for example width 60, gap 10 and margin 5 give 60 +
        // 30 = 90, which is then raised to AlignParams.minWidth if smaller.
        int inputWidth = width + ((LayoutMetrics.gap + LayoutMetrics.margin) << 1);
        inputWidth = Math.max(AlignParams.minWidth, inputWidth);

        nameField = new ETextField("", inputWidth);
        nameField.setLimit(40);
        nameField.added(panel, 0, 0, new ELabel("书签名(B):", 'B'), -1, this);

        //书签名称列表
        //初始化列表，然后再加入选中监听器
        currentModel = new DefaultListModel();
        int basey = LayoutMetrics.topPad + LayoutMetrics.listGap;
        // Starts with an empty model; showNameList or showPositionList later replace it through
        // setModel.
        bookmarkList = new BookmarkList(this, currentModel, inputWidth, AlignParams.height, true);
        bookmarkList.added(panel, 0, basey, null, 0, this);
        //排序的label
        basey += AlignParams.height;
        new ELabel("排序按:").added(panel, 0, basey);
        bookmarkList.setCellRenderer(new BookmarkCellRenderer());

        //排序按面板
        int s_width1 = LayoutMetrics.pad + fm.stringWidth("排序按:");
        int s_width2 = LayoutMetrics.rowGap + LayoutMetrics.pad + fm.stringWidth("名称(N)");
        nameRadio = new ERadioButton("名称(N)", true, 'N');
        nameRadio.added(panel, s_width1, basey);
        positionRadio = new ERadioButton("位置(L)", false, 'L');
        positionRadio.added(panel, s_width1 + s_width2, basey);
        basey += LayoutMetrics.rowGap;
        //隐藏书签复选框
        hideCheckBox = new ECheckBox("隐藏书签(H)", false, 'H');
        hideCheckBox.added(panel, 0, basey);
        // Index 0 of the group is the name radio and 1 the position radio, matching the sort mode
        // saved by BookmarkEntry.saveSortMode and tested as 0 or not 0 elsewhere.
        sortGroup = new EButtonGroup(new ERadioButton[]{nameRadio, positionRadio}, this, this);
        sortGroup.setMode(1);

        basey += LayoutMetrics.sectionGap + LayoutMetrics.buttonGap;
        //按钮定义("定位(G)","添加(A)","删除(D)")
        locateButton = new EButton("定位(G)", 'G', panel, inputWidth - width, basey, width, this);
        deleteButton = new EButton("删除(D)", 'D', panel, locateButton.getX() - LayoutMetrics.gap - LayoutMetrics.margin, basey, this);
        addButton = new EButton("添加(A)", 'A', panel, deleteButton.getX() - LayoutMetrics.gap - LayoutMetrics.margin, basey, this);

        basey += LayoutMetrics.titleGap;
        new ETitle("", inputWidth).added(panel, 0, basey);
        basey += (LayoutMetrics.sepTop + LayoutMetrics.sepBottom);
        cancel = new EButton("取消", panel, inputWidth - LayoutMetrics.gap, basey, this);
        basey += LayoutMetrics.titleGap;
        // init receives the remembered position and returns the one to keep for the next dialog.
        savedPosition = init(savedPosition, inputWidth, basey);
        loadBookmarks();
        //指定Tab键顺序
        nameField.setNextFocusableComponent(nameRadio);
        addListeners();
        nameField.requestFocus();
        setButton(locateButton, cancel);

    }

    /**
     * Restores the saved sort mode and hidden-box state before reading the caller's list, so the
     * first show call already uses them; with five or fewer elements, or none, all three action
     * buttons stay disabled.
     */
    private void loadBookmarks() {
        int selectedIndex = BookmarkEntry.loadSortMode();
        sortGroup.setSelectIndex(selectedIndex);
        boolean isHidden = BookmarkEntry.loadHidden();
        hideCheckBox.setSelected(isHidden);
        if (bookmarks != null && bookmarks.size() > 4) {
            BookmarkEntry tempCurEntry;
            Object obj = bookmarks.get(2);
            if (obj == null) {
                tempCurEntry = null;
            } else {
                tempCurEntry = (BookmarkEntry) obj;
            }
            currentGroup = ((Integer) bookmarks.get(3)).intValue();
            groupOne = (ArrayList) bookmarks.get(4);
            groupTwo = (ArrayList) bookmarks.get(5);
            groupThree = (ArrayList) bookmarks.get(6);
            groupFour = (ArrayList) bookmarks.get(7);
            groupFive = (ArrayList) bookmarks.get(8);
            groupSix = (ArrayList) bookmarks.get(9);
            visibleNameModel = new DefaultListModel();
            allNamesModel = new DefaultListModel();
            // Must run before the loop below, which reads allEntries in name order, so both name
            // models come out sorted by name.
            buildAllEntries();
            int totalBookmarks = allEntries.size();
            BookmarkEntry eachEntry;
            for (int i = 0; i < totalBookmarks; i++) {
                eachEntry = (BookmarkEntry) allEntries.get(i);
                String entryName = eachEntry.getName();
                allNamesModel.add(i, entryName);
                //只有类型为0、15、13的书签是非隐藏的
                if (eachEntry.getKind() == 0 || eachEntry.getKind() == 15 || eachEntry.getKind() == 13) {
                    visibleNameModel.addElement(entryName);
                }
            }
            // Empty models make the show call below fill them.
            nameSortedModel = new DefaultListModel();
            positionSortedModel = new DefaultListModel();
            if (selectedIndex == 0) {
                showNameList();
            } else {
                showPositionList();
            }
            //选中当前的活动书签
            if (tempCurEntry == null
                    || (tempCurEntry.getKind() != 0 && tempCurEntry.getKind() != 15 && tempCurEntry.getKind() != 13 && (tempCurEntry.getKind() == 0 || tempCurEntry.getKind() == 15 || !isHidden))) {
                // Reached with no current entry, or with an entry of a kind other than 0, 15 and
                // 13 while the hidden box is unchecked; for example a kind 13 entry is selected,
                // and any other kind only when the box is checked.
                addButton.setEnabled(false);
                deleteButton.setEnabled(false);
                locateButton.setEnabled(false);
            } else {
                // The current entry's name is selected in the list and copied into the field with
                // its text selected, ready to be overwritten.
                selectedName = tempCurEntry.getName();
                //滚动到可见项
                bookmarkList.setSelectedValue(selectedName, true);
                nameField.setText(selectedName);
                nameField.selectAll();
            }
        } else {
            // No data at all, as with the first constructor.
            addButton.setEnabled(false);
            deleteButton.setEnabled(false);
            locateButton.setEnabled(false);
        }
    }

    private void addListeners() {
        //添加文本编辑监听器
        nameField.addEditListener(this);
        nameField.addKeyListener(this);
        bookmarkList.addListSelectionListener(this);
        addButton.addActionListener(this);
        deleteButton.addActionListener(this);
        locateButton.addActionListener(this);
        hideCheckBox.addActionListener(this);
    }

    /**
     * Handles add, delete, locate and the hidden-bookmark box by comparing the event source; the
     * sort radios reach selected instead.
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        Object obj = e.getSource();
        if (obj == addButton) {
            String curName = nameField.getText().trim();
            // A blank name closes the dialog with result -2 without adding anything.
            if (curName.length() < 1) {
                close();
                super.setDialogResult(-2);
                return;
            }
            if (bookmarks != null && mainControl != null) {//添加到书签
                Vector actions = new Vector();
                BookmarkEntry newEntry;
                // A previously located entry provides the range; otherwise the caller's offsets at
                // indices 0 and 1 are used, and both paths give the new entry kind 0.
                if (selectedEntry != null) {
                    newEntry = new BookmarkEntry(curName, selectedEntry.getStart(), selectedEntry.getEnd(), 0);
                } else {
                    newEntry = new BookmarkEntry(curName, ((Long) bookmarks.get(0)).longValue(), ((Long) bookmarks.get(1)).longValue(), 0);
                }
                actions.add(newEntry);
                TextEditor textEditor = EditorHelper.getActiveEditor(host.getIMainControl());
                MarkManager markManager = (MarkManager) textEditor.getDocument().getHandler(0);
                // Names starting with an underscore never go through host.execute: if the name is
                // already listed, the shape found by that name in handler 0 of the active document
                // is moved to the new start and end; if it is not listed, nothing changes.
                if (curName.charAt(0) == '_') {
                    int size = currentModel.getSize();
                    for (int i = 0; i < size; i++) {
                        String content = (String) currentModel.get(i);
                        if (curName.equals(content)) {
                            ShapeElement se = markManager.findShape(curName);
                            se.setStartOffset(newEntry.getStart(), textEditor.getDocument());
                            se.setEndOffset(newEntry.getEnd(), textEditor.getDocument());
                            break;
                        }
                    }
                } else {
                    // Sub-code 3 under 12 is passed here, 4 for delete and 2 for locate; result -1
                    // is set only on this path, unlike -2 for a blank name.
                    host.execute(actions, 12, 3);
                    super.setDialogResult(-1);
                }

            }
            close();
        } else if (obj == deleteButton) {
            // With nothing selected, the typed name is matched against the shown list ignoring
            // case, so typing abc deletes a listed ABC.
            int idx = bookmarkList.getSelectedIndex();
            if (idx == -1) {//判断当前输入框中是否已经有相同名称的书签,有则选中那项.
                String curName = nameField.getText();
                int size = currentModel.getSize();
                for (int i = 0; i < size; i++) {
                    Object curEntryName = currentModel.get(i);
                    if (curName.equalsIgnoreCase((String) curEntryName)) {
                        idx = i;
                        break;
                    }
                }
            }
            String eachName;
            if (idx == -1) {
                if (nameField.getText().trim() == null) {
                    return;
                }
                // No listed match: the typed text is looked up as is, and findEntry compares names
                // exactly, so a difference in case finds nothing.
                eachName = nameField.getText().trim();
            } else {
                eachName = (String) currentModel.get(idx);
            }
            // Passing true also removes the entry from its group.
            BookmarkEntry entry = findEntry(eachName, true);
            Vector actions = new Vector();
            if (entry != null) {
                // The name leaves both sorted models and the name models, so a later switch of
                // sort order does not show it again.
                nameSortedModel.removeElement(eachName);
                positionSortedModel.removeElement(eachName);
                if (entry.getKind() == 0 || entry.getKind() == 15) {
                    visibleNameModel.removeElement(eachName);
                }
                allNamesModel.removeElement(eachName);
                actions.add(entry);
                host.execute(actions, 12, 4);
                actions.removeAllElements();
                actions = null;
            }
            // After a delete, or a name that matched nothing, the field and selection are cleared
            // and all three buttons disabled until caretUpdate enables them again; cancel becomes
            // the default button with the close caption.
            addButton.setEnabled(false);
            deleteButton.setEnabled(false);
            locateButton.setEnabled(false);
            nameField.setText("");
            bookmarkList.setSelectedIndex(-1);
            cancel.setText("关闭");
            setButton(cancel, null);
            nameField.grabFocus();
        } else if (obj == locateButton) {
            // Resolves the name as delete does: selected row first, then a case-insensitive match
            // of the trimmed field text, then the text itself.
            int index = bookmarkList.getSelectedIndex();
            if (index == -1 && nameField.getText().trim() == null) {
                return;
            }
            int idx = index;
            if (idx == -1) {//判断当前输入框中是否已经有相同名称的书签,有则选中那项.
                String curName = nameField.getText().trim();
                int size = currentModel.size();
                for (int i = 0; i < size; i++) {
                    Object curEntryName = currentModel.get(i);
                    if (((String) curEntryName).equalsIgnoreCase(curName)) {
                        idx = i;
                        break;
                    }
                }
            }
            String eachName;
            if (idx == -1) {
                if (nameField.getText().trim() == null) {
                    return;
                }
                eachName = nameField.getText().trim();
            } else {
                eachName = (String) currentModel.get(idx);
            }
            // false keeps the entry in its group; it is remembered in selectedEntry for a later
            // add and for the group switch in showPositionList.
            BookmarkEntry entry = findEntry(eachName, false);
            Vector actions = new Vector();
            if (entry != null) {
                selectedEntry = entry;
                actions.add(entry);
                host.execute(actions, 12, 2);
                actions.removeAllElements();
                actions = null;
            }

            //目的：在有光标焦点的输入框中按定位后，光标仍在输入框中并全选之
            // whether it is selected from the list or from the editbox
            if (index != idx) {
                bookmarkList.setSelectedIndex(idx);
            } else {
                nameField.setText(selectedName);
            }

            // Focus returns to the field with its text selected, and add stays disabled until the
            // text changes.
            nameField.requestFocus();
            nameField.selectAll();
            setButton(cancel, null);
            addButton.setEnabled(false);
            cancel.setText("关闭");
        } else if (obj == hideCheckBox) {//隐藏书签
            // Rebuilding is needed only when some entries are hidden, since otherwise both name
            // models hold the same names; the sorted models are emptied so the show call refills
            // them from the model matching the new box state, and the earlier selection is
            // reselected by value.
            if (allNamesModel != null && allNamesModel.size() > 0 && visibleNameModel.size() != allNamesModel.size()) {
                Object value = bookmarkList.getSelectedValue();
                nameSortedModel.removeAllElements();
                positionSortedModel.removeAllElements();
                if (sortGroup.getSelectIndex() == 0) {
                    showNameList();
                } else {
                    showPositionList();
                }
                selectedName = (String) value;
                bookmarkList.setSelectedValue(value, true);
            }
            // The box state is saved whether or not the list was rebuilt.
            BookmarkEntry.saveHidden((hideCheckBox.isSelected()));
            if (mainControl != null) {
                ActionLogger.logHidden(EditorHelper.getActiveEditor(host.getIMainControl()), hideCheckBox.isSelected());
            }
            nameField.grabFocus();
            cancel.setText("关闭");
        }
    }

    /**
     * Searches the six groups in order and returns the first entry whose name equals the given one
     * exactly, removing it from its group when remove is true, or returns null; returning right
     * after the removal keeps the loop from reading past the shortened list.
     */
    private BookmarkEntry findEntry(String name, boolean remove) {
        BookmarkEntry entry;
        int listSize;
        listSize = groupOne.size();
        for (int i = 0; i < listSize; i++) {
            entry = (BookmarkEntry) groupOne.get(i);
            if (entry.getName().equals(name)) {
                if (remove) {
                    groupOne.remove(i);
                }
                return entry;
            }
        }

        listSize = groupTwo.size();
        for (int i = 0; i < listSize; i++) {
            entry = (BookmarkEntry) groupTwo.get(i);
            if (entry.getName().equals(name)) {
                if (remove) {
                    groupTwo.remove(i);
                }
                return entry;
            }
        }

        listSize = groupThree.size();
        for (int i = 0; i < listSize; i++) {
            entry = (BookmarkEntry) groupThree.get(i);
            if (entry.getName().equals(name)) {
                if (remove) {
                    groupThree.remove(i);
                }
                return entry;
            }
        }

        listSize = groupFour.size();
        for (int i = 0; i < listSize; i++) {
            entry = (BookmarkEntry) groupFour.get(i);
            if (entry.getName().equals(name)) {
                if (remove) {
                    groupFour.remove(i);
                }
                return entry;
            }
        }

        listSize = groupFive.size();
        for (int i = 0; i < listSize; i++) {
            entry = (BookmarkEntry) groupFive.get(i);
            if (entry.getName().equals(name)) {
                if (remove) {
                    groupFive.remove(i);
                }
                return entry;
            }
        }

        listSize = groupSix.size();
        for (int i = 0; i < listSize; i++) {
            entry = (BookmarkEntry) groupSix.get(i);
            if (entry.getName().equals(name)) {
                if (remove) {
                    groupSix.remove(i);
                }
                return entry;
            }
        }
        return null;
    }

    //位置相同的书签按名称排序
    private void sortList(ArrayList listItem) {
        // For every pair i <= j with equal start offsets, swaps them when the name at j ranks
        // lower, so entries sharing a start end up in name order while other slots stay put;
        // starts and names 5 b, 3 x, 5 a become 5 a, 3 x, 5 b.
        int length = listItem.size();

        BookmarkEntry temp1;
        BookmarkEntry temp2;

        for (int i = 0; i < length; i++) {
            for (int j = i; j < length; j++) {
                temp1 = (BookmarkEntry) listItem.get(i);
                temp2 = (BookmarkEntry) listItem.get(j);
                if (temp2.getStart() == temp1.getStart()) {
                    if (CompareContext.compareString(temp2.getName(), temp1.getName(), false) < 0) {
                        listItem.set(i, temp2);
                        listItem.set(j, temp1);
                    }
                }
            }
        }
    }

    //生成按名称排序的全部书签列表
    private void buildAllEntries() {
        // Concatenates the groups, each ordered first by sortList, then reorders the whole list by
        // name with the same exchange loop: the element at i is reread on every j, so after pass i
        // slot i holds the lowest remaining name; both steps grow quadratically with the number of
        // entries.
        allEntries = new ArrayList();
        if (groupOne.size() > 0) {
            sortList(groupOne);
            allEntries.addAll(groupOne);
        }
        if (groupTwo.size() > 0) {
            sortList(groupTwo);
            allEntries.addAll(groupTwo);
        }
        if (groupThree.size() > 0) {
            sortList(groupThree);
            allEntries.addAll(groupThree);
        }
        if (groupFour.size() > 0) {
            sortList(groupFour);
            allEntries.addAll(groupFour);
        }
        if (groupFive.size() > 0) {
            sortList(groupFive);
            allEntries.addAll(groupFive);
        }
        if (groupSix.size() > 0) {
            sortList(groupSix);
            allEntries.addAll(groupSix);
        }
        //所有书签按名称重新排序
        int length = allEntries.size();
        BookmarkEntry temp1;
        BookmarkEntry temp2;
        for (int i = 0; i < length; i++) {
            for (int j = i; j < length; j++) {
                temp1 = (BookmarkEntry) allEntries.get(i);
                temp2 = (BookmarkEntry) allEntries.get(j);

                if (CompareContext.compareString(temp2.getName(), temp1.getName(), false) < 0) {
                    allEntries.set(i, temp2);
                    allEntries.set(j, temp1);
                }
            }
        }
    }

    //单选按钮状态改变处理
    @Override
    public void selected(EButtonGroup sender, int index) {
        // The sort order is redrawn only when the shown list has items, but the mode is saved and
        // logged either way.
        if (currentModel.getSize() > 0) {
            if (index == 0) {
                showNameList();
            } else {
                showPositionList();
            }
        }

        BookmarkEntry.saveSortMode(sortGroup.getSelectIndex());
        //记录排序模式
        if (mainControl != null) {
            ActionLogger.logSortMode(EditorHelper.getActiveEditor(host.getIMainControl()), sortGroup.getSelectIndex());
        }
        cancel.setText("关闭");
    }

    /**
     * 只要文本区域的内容改变，就调用该方法。添加按钮能被用户使用的条件是
     * 在文本框中输入的内容和列表中已经存在的书签名称不同，并且输入的内容合法。
     *
     * @param event 编辑事件。
     */
    @Override
    public void caretUpdate(EditEvent event) {
        String curStr = nameField.getText().trim();
        int size = currentModel.getSize();
        // index is the first exact match in the shown list and indexIgnCase the first match
        // ignoring case; the loop stops once both are found.
        int index = -1, indexIgnCase = -1;
        for (int i = 0; i < size; i++) {
            String each = (String) currentModel.get(i);
            if (index == -1 && curStr.equals(each)) {
                index = i;
            }
            if (indexIgnCase == -1 && curStr.equalsIgnoreCase(each)) {
                indexIgnCase = i;
            }
            if (index != -1 && indexIgnCase != -1) {
                break;
            }
        }
        // When the trimmed text has not changed, only delete and locate are re-enabled for an
        // exactly listed underscore name, and the rest is skipped.
        if (curStr.equals(lastText)) {
            if (curStr.length() > 0 && curStr.charAt(0) == '_') {
                if (index != -1) {
                    deleteButton.setEnabled(true);
                    locateButton.setEnabled(true);
                }
            }
            return;
        } else {
            lastText = curStr;
        }
        // An exactly listed name enables all three buttons, with locate as the default.
        if (index != -1) {
            setButton(locateButton, cancel);
            setButtonStates(true, true, true);
        } else {
            int leng = lastText.length();
            // For empty text firstLetter keeps '9', so an empty field takes the digit branch below
            // and ends with every button disabled.
            char firstLetter = '9';
            if (leng > 0) {
                firstLetter = lastText.charAt(0);
            }
            if (leng == 0 || (leng > 0 && ((firstLetter >= '0' && firstLetter <= '9') || firstLetter == '_'))) {
                //以数字或下划线开头的名称不能添加，下划线开头的已有书签仍可删除和定位
                boolean canUse = false;
                // An underscore name not listed exactly in the shown model can still be deleted or
                // located when the box is unchecked and allNamesModel has it, as for _x stored
                // among all names.
                if (!hideCheckBox.isSelected() && firstLetter == '_') {
                    canUse = allNamesModel.contains(lastText);
                }
                addButton.setEnabled(false);
                deleteButton.setEnabled(canUse);
                locateButton.setEnabled(canUse);
                // selectedName is emptied so that choosing this row again copies its name into the
                // field through valueChanged.
                int selectIndex = bookmarkList.getSelectedIndex();
                if (selectIndex >= 0) {
                    //刷新列表中选中项的显示
                    Object nm = bookmarkList.getSelectedValue();
                    currentModel.remove(selectIndex);
                    currentModel.add(selectIndex, nm);
                    selectedName = "";
                }
                setButton(locateButton, cancel);
            } else {
                char eachChar;
                boolean isfind = false;
                // Any of these punctuation or space characters anywhere in the name disables all
                // buttons, for example in a b or x.y.
                for (int y = 0; y < leng; y++) {
                    eachChar = lastText.charAt(y);
                    if (eachChar == '-' || eachChar == '=' || eachChar == '!' || eachChar == '@' || eachChar == '#' || eachChar == '$' || eachChar == '%' || eachChar == '^' || eachChar == '&' || eachChar == '*' || eachChar == '(' || eachChar == ')' || eachChar == ' ' || eachChar == '+' || eachChar == '|' || eachChar == '\\' || eachChar == '~' || eachChar == '`' || eachChar == '{' || eachChar == '}' || eachChar == '[' || eachChar == ']' || eachChar == ';' || eachChar == ':' || eachChar == '\'' || eachChar == '\"' || eachChar == ',' || eachChar == '<' || eachChar == '>' || eachChar == '.' || eachChar == '/' || eachChar == '?') {
                        isfind = true;
                        break;
                    }
                }
                if (isfind) {
                    deleteButton.setEnabled(false);
                    locateButton.setEnabled(false);
                    addButton.setEnabled(false);
                    setButton(locateButton, cancel);
                } else if (indexIgnCase != -1) {
                    deleteButton.setEnabled(true);
                    locateButton.setEnabled(true);
                    addButton.setEnabled(true);
                } else {
                    int selectIndex = bookmarkList.getSelectedIndex();
                    if (selectIndex >= 0) {
                        //刷新列表中选中项的显示
                        Object nm = bookmarkList.getSelectedValue();
                        currentModel.remove(selectIndex);
                        currentModel.add(selectIndex, nm);
                        selectedName = "";
                    }
                    // A new valid name: only add is enabled and becomes the default button.
                    addButton.setEnabled(true);
                    setButton(addButton, cancel);
                    deleteButton.setEnabled(false);
                    locateButton.setEnabled(false);
                }
            }
        }
    }

    private void setButtonStates(boolean addButtonState, boolean deleteButtonState, boolean locateButtonState) {
        addButton.setEnabled(addButtonState);
        deleteButton.setEnabled(deleteButtonState);
        locateButton.setEnabled(locateButtonState);
    }

    //////////////////////////////////////////////////////////////////////////////////////////////
    //list的ListSelectionListener监听器事件处理
    @Override
    public void valueChanged(ListSelectionEvent arg0) {
        // Acts only once a selection change has settled on a row whose name differs from
        // selectedName; add is enabled only while ready is true.
        if (!arg0.getValueIsAdjusting() && bookmarkList.getSelectedIndex() > -1) {
            Object obj = bookmarkList.getSelectedValue();

            if (obj != null && !obj.equals(selectedName)) {
                selectedName = (String) obj;
                nameField.setText(selectedName);
                nameField.selectAll();
                deleteButton.setEnabled(true);
                if (ready) {
                    addButton.setEnabled(true);
                    setButton(locateButton, cancel);
                }
            }
        }
    }

    /**
     * 把书签按照位置排列重新显示出来
     */
    private void showPositionList() {
        // Rebuilds only when the model is missing or empty, or the last located entry's level
        // differs from currentGroup, which then takes that level; current-group entries come
        // first, followed by the other names of the model for the box state, or that whole model
        // if the group added none.
        boolean refresh = false;
        Object value = bookmarkList.getSelectedValue();
        if (positionSortedModel == null || positionSortedModel.size() == 0) {
            refresh = true;
        } else if (selectedEntry != null) {
            int leve = selectedEntry.getLevel();
            if (currentGroup != leve) {
                currentGroup = leve;
                refresh = true;
            }
        }
        if (refresh) {
            if (positionSortedModel == null) {
                positionSortedModel = new DefaultListModel();
            } else {
                positionSortedModel.removeAllElements();
            }
            boolean notHideFlag = !hideCheckBox.isSelected();//复选框未选中时为true
            if (currentGroup == 0) {
                // Groups 1 and 2 both draw from groupTwo, and an index outside 0 to 6 adds no
                // group entries.
                addFiltered(groupOne, notHideFlag);
            } else if (currentGroup == 1 || currentGroup == 2) {
                addFiltered(groupTwo, notHideFlag);
            } else if (currentGroup == 3) {
                addFiltered(groupThree, notHideFlag);
            } else if (currentGroup == 4) {
                addFiltered(groupFour, notHideFlag);
            } else if (currentGroup == 5) {
                addFiltered(groupFive, notHideFlag);
            } else if (currentGroup == 6) {
                addFiltered(groupSix, notHideFlag);
            }
            int size = positionSortedModel.getSize();
            DefaultListModel model = (hideCheckBox.isSelected()) ? allNamesModel : visibleNameModel;
            int msize = model.size();

            if (size > 0) {
                for (int i = 0; i < msize; i++) {
                    //判断书签组中是否已经加入了该书签，如果没有就加入
                    if (!positionSortedModel.contains(model.get(i))) {
                        positionSortedModel.addElement(model.get(i));
                    }
                }
            } else {
                for (int i = 0; i < msize; i++) {
                    positionSortedModel.addElement(model.get(i));
                }
            }
        }
        // The selection held before the switch is reselected by value in the new model.
        bookmarkList.setModel(currentModel = positionSortedModel);
        selectedName = (String) value;
        //滚动到可见项
        bookmarkList.setSelectedValue(value, true);
        ready = true;
    }

    /**
     * 向位置排序model里添加书签条目，只包括该条目所属的当前排序组
     *
     * @param bookmark 要计算的当前排序组中的所有书签
     * @param filter   为true时加入所有书签，否则只加入类型为0或15的书签
     */
    private void addFiltered(ArrayList bookmark, boolean filter) {
        BookmarkEntry entry;
        String name;
        int size = bookmark.size();
        for (int i = 0; i < size; i++) {
            entry = (BookmarkEntry) bookmark.get(i);
            name = entry.getName();
            if (filter || entry.getKind() == 0 || entry.getKind() == 15) {
                positionSortedModel.addElement(name);
            }
        }
    }

    /**
     *  把书签按照名称排列重新显示出来
     **/
    private void showNameList() {
        // Fills nameSortedModel only when it is empty, so a box change must empty it first, as the
        // hidden-box branch does; the names are taken in the name order already held by the source
        // model.
        Object value = bookmarkList.getSelectedValue();
        if (nameSortedModel == null || nameSortedModel.size() == 0) {
            if (nameSortedModel == null) {
                nameSortedModel = new DefaultListModel();
            }
            DefaultListModel model = (hideCheckBox.isSelected()) ? allNamesModel : visibleNameModel;
            int size = model.size();
            for (int i = 0; i < size; i++) {
                nameSortedModel.add(i, model.get(i));
            }
        }
        bookmarkList.setModel(currentModel = nameSortedModel);
        selectedName = (String) value;
        //滚动到可见项
        bookmarkList.setSelectedValue(value, true);
        ready = true;
    }

    /**
     * Invoked when a key has been typed.
     * See the class description for {@link java.awt.event.KeyEvent} for a definition of
     * a key typed event.
     */
    @Override
    public void keyTyped(KeyEvent e) {
    }

    /**
     * Invoked when a key has been pressed.
     * See the class description for {@link java.awt.event.KeyEvent} for a definition of
     * a key pressed event.
     */
    @Override
    public void keyPressed(KeyEvent e) {
    }

    /**
     * Invoked when a key has been released.
     * See the class description for {@link java.awt.event.KeyEvent} for a definition of
     * a key released event.
     */
    @Override
    public void keyReleased(KeyEvent e) {
        // Up and down pressed in the field move the list selection one row, clamped: down on the
        // last row stays there, down with no selection picks row 0, and up with no selection
        // leaves none.
        int keyCode = e.getKeyCode();
        //当list没焦点时用上下键选择
        if ((keyCode == KeyEvent.VK_DOWN || keyCode == KeyEvent.VK_UP) && !bookmarkList.hasFocus()) {
            int index = bookmarkList.getSelectedIndex();
            if (keyCode == KeyEvent.VK_DOWN) {
                index = (index == bookmarkList.getModel().getSize() - 1) ? index : index + 1;
            } else {
                index = index > 0 ? index - 1 : index;
            }
            bookmarkList.setSelectedIndex(index);
        }
    }


    /**
     * Detaches the dialog from its controls and empties and drops the models, groups and
     * references; as the groups are the caller's own lists, clearing them empties those lists for
     * the caller too.
     */
    @Override
    protected void extraAction() {
        addButton.removeActionListener(this);
        deleteButton.removeActionListener(this);
        locateButton.removeActionListener(this);
        sortGroup.removeEButtonGroupListener(this);
        // 释放监听器
        if (nameField != null) {
            nameField.removeEditListener(this);
            nameField.removeKeyListener(this);
        }
        if (bookmarkList != null) {
            bookmarkList.removeListSelectionListener(this);
        }
        locateButton = null;
        addButton = null;
        nameField = null;
        positionRadio = null;
        nameRadio = null;
        sortGroup = null;
        if (nameSortedModel != null) {
            nameSortedModel.removeAllElements();
            nameSortedModel = null;
        }

        if (positionSortedModel != null) {
            positionSortedModel.removeAllElements();
            positionSortedModel = null;
        }
        currentModel = null;
        if (visibleNameModel != null) {
            visibleNameModel.removeAllElements();
            visibleNameModel = null;
        }
        if (allNamesModel != null) {
            allNamesModel.removeAllElements();
            allNamesModel = null;
        }
        if (groupOne != null) {
            groupOne.clear();
            groupOne = null;
        }
        if (groupTwo != null) {
            groupTwo.clear();
            groupTwo = null;
        }
        if (groupThree != null) {
            groupThree.clear();
            groupThree = null;
        }
        if (groupFour != null) {
            groupFour.clear();
            groupFour = null;
        }
        if (groupFive != null) {
            groupFive.clear();
            groupFive = null;
        }
        if (groupSix != null) {
            groupSix.clear();
            groupSix = null;
        }
        if (allEntries != null) {
            allEntries.clear();
            allEntries = null;
        }
        mainControl = null;//有引用.
        bookmarks = null;//有引用.
        bookmarkList = null;//有引用.
    }

    //测试
    public static void main(String args[]) {
        // Builds a dialog with no bookmarks or host after setting up UIConstants.
        UIConstants.initialize(-1);
        new BookmarkDialog(null, false).show();
    }
}
