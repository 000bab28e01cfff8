/*
 * Records one undoable change to a comment item on a sheet and replays it through the document's
 * ItemAssistant: creating or removing within a group (modes 0 and 1), changing text (mode 2),
 * moving the item (mode 3) or moving a whole group (mode 4). Each constructor fixes the mode,
 * stores only the state that mode uses and captures the current view mode. redo and undo first ask
 * the base Command, then restore that view mode, switch to the item's sheet when needed, apply the
 * stored after or before state, and post a SlideEvent to the editor. The forward flag tracks which
 * direction ran last, so release knows which held item state to refresh before it empties every
 * table.
 */
package app.command2;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

import app.assistant.ItemAssistant;
import app.imagecache.DocumentModel;
import app.shape.Comment2;
import app.view.layout.event.SlideEvent;
import emo.system.AppContext2;
import sheet.edit.Command;

public class ObjectEditAction extends Command{
    /**
     * 当前编辑的对象
     */
    private DocumentModel editor;
    /**
     * 当前对象的编辑模式,
     * 0/1 表示创建/删除批注,
     * 2 表示修改批注内容
     * 3 表示移动批注
     * 4 表示批注组整体移动
     */
    private int mode;
    /**
     * 挂起的原组中所有对象和与父对象之间的关系哈希表
     */
    private Hashtable tableA;
    /**
     * 挂起的原组中所有对象索引和对应的对象哈希表，模式是4时使用，
     * 以索引作键
     */
    private Hashtable tableB;
    /**
     * 挂起的原组中所有对象索引和父对象索引哈希表，模式是4时使用，
     * 以索引作键
     */
    private Hashtable tableC;
    /**
     * 移动批注组的之后对象和与父对象之间的关系哈希表
     */
    private Hashtable tableD;
    /**
     * 移动批注组的之后对象索引和对应的对象哈希表，模式是4时使用，
     * 以索引作键
     */
    private Hashtable tableE;
    /**
     * 移动批注组的之后对象索引和父对象索引哈希表，模式是4时使用，
     * 以对象索引作键
     */
    private Hashtable tableF;
    /**
     * 挂起的首个原组的所有对象和与父对象之间的关系哈希表
     */
    private Hashtable tableG;
    /**
     * 首层原组已删除项列表，模式是0|1时使用
     */
    private List listA;
    /**
     * 首层原组中的已删除项深度，模式是0|1时使用
     */
    private int limit;
    /**
     * 挂起的新组的所有对象和与父对象之间的关系哈希表
     */
    private Hashtable tableH;
    /**
     * 首层新组中已删除项列表，模式是0|1时使用
     */
    private List listB;
    /**
     * 首层新组中的已删除项深度，模式是0|1时使用
     */
    private int limitB;
    /**
     * 当前批注所在的索引
     */
    private int index;
    /**
     * 批注所在页的索引
     */
    private int sheet;
    /**
     * 当前编辑对象的内容，前后两次，
     * 后者是编辑后新的文本，前者是编辑制定命令时的原始文本
     */
    private String textValue, altText;

    /**
     * 移动前后对象的位置，前后两次，
     */
    private float left, top, width, height;
    /**
     * 命令创建时的视图状态
     */
    private int version;
    /**
     * True after construction or after undo, false after redo; release reads it to tell which side
     * of the change is currently applied.
     */
    private boolean forward;
    /**
     * 通过组的哈希表和深度构造命令
     *
     * @param editor
     * @param item
     * @param tableG
     * @param listA
     * @param limit    原组的
     * @param tableH
     * @param listB
     * @param limitB   新组的
     * @param unlinked 原组同新组是否非关联
     */
    public ObjectEditAction(DocumentModel editor, Comment2 item,
                            Hashtable tableG, List listA, int limit,
                            Hashtable tableH, List listB, int limitB, boolean unlinked) {
        // Takes index and sheet from the item; otherwise it sets the same fields as the next
        // constructor.
        this.editor = editor;
        index = item.getIndex();
        sheet = item.getSheetId();
        // unlinked true gives mode 0 and false gives mode 1; in both, tableG, listA and limit are
        // installed by redo and tableH, listB and limitB by undo.
        mode = unlinked ? 0 : 1;
        this.tableG = tableG;
        this.tableH = tableH;
        this.listA = listA;
        this.listB = listB;
        this.limit = limit;
        this.limitB = limitB;
        // Captured so that redo and undo can call showMode with the view mode that was active when
        // the command was made.
        this.version = editor.getViewMode();
        forward = true;
    }

    /**
     * 通过组的哈希表和深度构造命令
     *
     * @param editor
     * @param index
     * @param sheet
     * @param tableG
     * @param listA
     * @param limit    原组的
     * @param tableH
     * @param listB
     * @param limitB   新组的
     * @param unlinked 原组同新组是否非关联
     */
    public ObjectEditAction(DocumentModel editor, int index, int sheet,
                            Hashtable tableG, List listA, int limit,
                            Hashtable tableH, List listB, int limitB, boolean unlinked) {
        // Same as the item-based constructor, for callers that have only the item index and sheet
        // number.
        this.editor = editor;
        this.index = index;
        this.sheet = sheet;
        mode = unlinked ? 0 : 1;
        this.tableG = tableG;
        this.tableH = tableH;
        this.listA = listA;
        this.listB = listB;
        this.limit = limit;
        this.limitB = limitB;
        this.version = editor.getViewMode();
        forward = true;
    }

    /**
     * 移入和移出组时构造命令
     *
     * @param editor
     * @param tableA
     * @param tableB
     * @param tableC
     * @param tableD
     * @param tableE
     * @param tableF
     */
    public ObjectEditAction(DocumentModel editor, Hashtable tableA,
                            Hashtable tableB, Hashtable tableC, Hashtable tableD,
                            Hashtable tableE, Hashtable tableF) {
        this.editor = editor;
        // A group move has no single target item, so index is -1 and sheet keeps its default 0;
        // the events posted for this mode target -1 and no page switch is attempted.
        mode = 4;
        this.tableA = tableA;
        this.tableD = tableD;
        this.tableB = tableB;
        this.tableE = tableE;
        this.tableC = tableC;
        this.tableF = tableF;
        index = -1;
        this.version = editor.getViewMode();
        forward = true;
    }

    /**
     * 编辑文本内容时构造命令
     *
     * @param editor
     * @param item
     * @param textValue
     * @param altText
     */
    public ObjectEditAction(DocumentModel editor,
                            Comment2 item, String textValue, String altText) {
        this.editor = editor;
        index = item.getIndex();
        sheet = item.getSheetId();
        // redo writes textValue and undo writes altText, so textValue must be the edited text and
        // altText the text from before the edit.
        mode = 2;
        this.textValue = textValue;
        this.altText = altText;
        this.version = editor.getViewMode();
        forward = true;
    }

    /**
     * 移动对象时构造命令
     *
     * @param editor
     * @param item
     * @param left
     * @param top
     * @param width
     * @param height
     */
    public ObjectEditAction(DocumentModel editor, Comment2 item,
                            float left, float top, float width, float height) {
        this.editor = editor;
        index = item.getIndex();
        sheet = item.getSheetId();
        // redo sets the offset to (left, top) and undo sets it to (width, height), so width and
        // height carry the position to return to, not a size.
        mode = 3;
        this.left = left;
        this.top = top;
        this.width = width;
        this.height = height;
        this.version = editor.getViewMode();
        this.forward = true;
    }

    @Override
    public boolean redo() {
        // When the base Command refuses the redo, nothing below runs and false is returned.
        if (!super.redo()) {
            return false;
        }
        // Set before any early return, so even when no assistant exists the flag records redo as
        // the last direction.
        forward = false;
        editor.beginUpdate();
        // The view mode is restored only when AppContext2.e is false; the same test guards every
        // change of current item below.
        if(!AppContext2.e){
            editor.getViewport().showMode(version);
        }
        // 当前页的索引
        int pageIndex =
                editor.getCurrentObject() != null ?
                    editor.getCurrentObject().getSheetIndex() : -1;
        // Default event code, which stays for mode 3 on the current sheet; each other branch
        // overwrites it, and 105 replaces any code whenever the sheet has to be switched.
        int eventType = 353;
        if (mode == 2) {
            ItemAssistant assistant = editor.getAssistant();
            if (assistant == null) {
                // Without an assistant redo still reports success but changes nothing and posts no
                // event.
                return true;
            }
            eventType = 352;
            if (sheet != pageIndex) {
                // 对象所在的页不是当前页,切换过去
                editor.setCurrentSheet(editor.findSheet(sheet));
                eventType = 105;
            }
            Comment2 item = assistant.getItem(index);
            item.setText(textValue);
            editor.beginUpdate();
            if (!AppContext2.e) {
                assistant.setCurrentItem(item);
            }
        } else if (mode == 0 || mode == 1) {
            ItemAssistant assistant = editor.getAssistant();
            if (assistant == null) {
                return true;
            }
            // Event codes are swapped between the two directions: mode 0 posts 351 on redo and 350
            // on undo, mode 1 the reverse.
            eventType =
                    mode == 0 ? 351 : 350;
            // Here the original group state is installed before any page switch; undo switches
            // page first and then installs the new group state.
            assistant.setGroup(sheet, tableG, listA, limit);
            if (sheet != pageIndex) {// 切换页
                // 对象所在的页不是当前页,切换过去
                editor.setCurrentSheet(editor.findSheet(sheet));
                eventType = 105;
            }
            if (mode == 0) {// 创建模式
                // A negative index means there is no specific item, which leads to the current
                // item being cleared.
                Comment2 item =
                        index >= 0 ? assistant.getItem(index) : null;
                editor.beginUpdate();
                if (!AppContext2.e) {
                    // The current item is cleared when the item is missing or at top level (parent
                    // index below zero), and an expanded parent is collapsed.
                    if (item == null || item.getParentIndex() < 0) {
                        assistant.setCurrentItem(null);
                    }
                    if (item != null && assistant.getItem(item.getParentIndex()) != null &&
                        assistant.getItem(item.getParentIndex()).isExpanded() ) {
                        assistant.getItem(item.getParentIndex()).setExpanded(false);
                    }
                }

            } else {
                Comment2 item = index >= 0 ? assistant.getItem(index) : null;
                editor.beginUpdate();
                if (!AppContext2.e) {
                    // Mode 1 shows the item instead: it becomes the current item and its parent,
                    // if found, is expanded.
                    assistant.setCurrentItem(item);
                    if (item != null && assistant.getItem(item.getParentIndex()) != null) {
                        assistant.getItem(item.getParentIndex()).setExpanded(true);
                    }
                }
            }
        } else if (mode == 3) {
            ItemAssistant assistant = editor.getAssistant();
            if (assistant == null) {
                return true;
            }
            if (sheet != pageIndex) {// 切换页
                // 对象所在的页不是当前页,切换过去
                editor.setCurrentSheet(editor.findSheet(sheet));
                eventType = 105;
            }
            Comment2 item = assistant.getItem(index);
            // Moves the item to the stored new offset; mode 3 has no event code of its own, so 353
            // is posted unless a page switch made it 105.
            item.setOffset(left, top);
        } else if (mode == 4) {
            ItemAssistant assistant = editor.getAssistant();
            if (assistant == null) {
                return true;
            }
            // Reinstalls the group layout held in tableA, tableB and tableC; undo uses tableD,
            // tableE and tableF in the same way.
            assistant.restoreGroups(tableA, tableB, tableC);
            editor.beginUpdate();
            if (!AppContext2.e) {
                assistant.setCurrentItem(null);
            }
            eventType = 350;
        }
        // The event carries the item index, -1 for group moves, and is handed to the editor's
        // action sink.
        SlideEvent event = new SlideEvent(this, eventType);
        event.setTarget(index);
        editor.setActionSink(event);
        return true;
    }

    @Override
    public boolean undo() {
        if (!super.undo()) {
            return false;
        }
        // Marks undo as the last direction, before any of the early returns below.
        forward = true;
        editor.beginUpdate();
        if(!AppContext2.e){
            editor.getViewport().showMode(version);
        }
        int pageIndex =
                editor.getCurrentObject() != null ?
                    editor.getCurrentObject().getSheetIndex() : -1;
        int eventType = 353;
        if (mode == 2) {
            ItemAssistant assistant = editor.getAssistant();
            if (assistant == null) {
                return true;
            }
            eventType = 352;
            if (sheet != pageIndex) {
                // 对象所在的页不是当前页,切换过去
                editor.setCurrentSheet(editor.findSheet(sheet));
                eventType = 105;
            }
            Comment2 item = assistant.getItem(index);
            // Puts back the text captured before the edit.
            item.setText(altText);
            editor.beginUpdate();
            if (!AppContext2.e) {
                assistant.setCurrentItem(item);
            }
        } else if (mode == 1 || mode == 0) {
            ItemAssistant assistant = editor.getAssistant();
            if (assistant == null) {
                return true;
            }
            eventType =
                mode == 0 ? 350 : 351;
            if (sheet != pageIndex) {// 切换页
                // 对象所在的页不是当前页,切换过去
                editor.setCurrentSheet(editor.findSheet(sheet));
                eventType = 105;
            }
            // Installs the tableH, listB and limitB state after the page switch, the reverse order
            // of redo.
            assistant.setGroup(sheet, tableH, listB, limitB);
            if (mode == 0) {
                Comment2 item = index >= 0 ? assistant.getItem(index) : null;
                editor.beginUpdate();
                if (!AppContext2.e) {
                    // Mirror of redo: undoing mode 0 selects the item and expands its parent,
                    // undoing mode 1 clears the selection and collapses the parent.
                    assistant.setCurrentItem(item);
                    if (item != null && assistant.getItem(item.getParentIndex()) != null) {
                        assistant.getItem(item.getParentIndex()).setExpanded(true);
                    }
                }
            } else {
                Comment2 item = index >= 0 ? assistant.getItem(index) : null;
                editor.beginUpdate();
                if (!AppContext2.e) {
                    if (item == null || item.getParentIndex() < 0) {
                        assistant.setCurrentItem(null);
                    }
                    if (item != null && assistant.getItem(item.getParentIndex()) != null) {
                        assistant.getItem(item.getParentIndex()).setExpanded(false);
                    }
                }
            }

        } else if (mode == 3) {
            ItemAssistant assistant = editor.getAssistant();
            if (assistant == null) {
                return true;
            }
            if (sheet != pageIndex) {// 切换页
                // 对象所在的页不是当前页,切换过去
                editor.setCurrentSheet(editor.findSheet(sheet));
                eventType = 105;
            }
            // Returns the item to the offset held in width and height.
            assistant.getItem(index).setOffset(width, height);
        } else if (mode == 4) {
            ItemAssistant assistant = editor.getAssistant();
            if (assistant == null) {
                return true;
            }
            // Reinstalls the layout held in the second set of tables and posts 351, the reverse of
            // redo's 350.
            assistant.restoreGroups(tableD, tableE, tableF);
            editor.beginUpdate();
            if (!AppContext2.e) {
                assistant.setCurrentItem(null);
            }
            eventType = 351;
        }
        SlideEvent event = new SlideEvent(this, eventType);
        event.setTarget(index);
        editor.setActionSink(event);
        return true;
    }

    @Override
    public void release() {
        super.release();
        // bb is true when items of the currently applied side must be refreshed: mode 0 after a
        // redo, and modes 1 and 4 when never redone or last undone.
        boolean bb = false;
        if ((mode == 0 && !forward)
            || (mode == 1 && forward)
            || (mode == 4 && forward)) {
            bb = true;
        }
        ItemAssistant assistant = editor.getAssistant();
        if (bb && assistant != null) {
            if (mode == 0 || mode == 1) {
                // With a known index only that item's state is refreshed; the group tables are
                // walked only when index is -1, the mode is 1 and sheet is not -1.
                if (index != -1) {
                    assistant.refreshItemState(index, true);
                } else if (sheet != -1 && mode == 1) {
                    // forward true refreshes the values of tableG, otherwise those of tableH; each
                    // value is cast to Integer and passed to refreshItem, then the table is
                    // emptied.
                    if (forward && tableG != null) {
                        Enumeration<Integer> it = tableG.keys();
                        while (it.hasMoreElements()) {
                            int vv = it.nextElement();
                            assistant.refreshItem((Integer) tableG.get(vv));
                        }
                        tableG.clear();
                    } else if (!forward && tableH != null) {
                        Enumeration<Integer> it = tableH.keys();
                        while (it.hasMoreElements()) {
                            int vv = it.nextElement();
                            assistant.refreshItem((Integer) tableH.get(vv));
                        }
                        tableH.clear();
                    }
                }
            } else if (mode == 4) {
                // Each value of tableA, or of tableD when forward is false, is itself a Hashtable
                // whose values are refreshed; the inner tables and then the three tables of that
                // side are emptied.
                if (forward) {
                    if (tableA != null && tableA.size() > 0) {
                        Enumeration<Integer> it = tableA.keys();
                        while (it.hasMoreElements()) {
                            int vv = it.nextElement();
                            Hashtable hashtable = (Hashtable) tableA.get(vv);
                            Enumeration<Integer> iter = hashtable.keys();
                            while (iter.hasMoreElements()) {
                                int v = iter.nextElement();
                                assistant.refreshItem((Integer) hashtable.get(v));
                            }
                            hashtable.clear();
                        }
                        tableA.clear();
                        tableB.clear();
                        tableC.clear();
                    }
                } else if (tableD != null && tableD.size() > 0) {
                    Enumeration<Integer> it = tableD.keys();
                    while (it.hasMoreElements()) {
                        int v = it.nextElement();
                        Hashtable hashtable = (Hashtable) tableD.get(v);
                        Enumeration<Integer> iter = hashtable.keys();
                        while (iter.hasMoreElements()) {
                            int vv = iter.nextElement();
                            assistant.refreshItem((Integer) hashtable.get(vv));
                        }
                        hashtable.clear();
                    }
                    tableD.clear();
                    tableE.clear();
                    tableF.clear();
                }
            }
        }
        // Whatever the mode and direction, held tables and lists are emptied in place, so any
        // other holder of the same objects sees them empty.
        if (tableG != null) {
            tableG.clear();
            tableG = null;
        }
        if (tableH != null) {
            tableH.clear();
            tableH = null;
        }
        if (listA != null) {
            listA.clear();
            listA = null;
        }
        if (listB != null) {
            listB.clear();
            listB = null;
        }
        tableA = null;
        tableB = null;
        tableC = null;
        tableD = null;
        tableE = null;
        tableF = null;
        // Clearing the editor means release must follow the last redo or undo, since both
        // dereference it.
        editor = null;
    }
}
