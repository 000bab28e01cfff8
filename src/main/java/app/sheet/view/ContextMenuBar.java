/*
 * Builds an instant toolbar whose items come from a fixed table keyed by a target id, and filters
 * key events that arrive through the add path. Each constructor passes its own arguments to the
 * InstantBar superclass. It then stores the context, sheet view, target id and nested flag before
 * calling buildItems, which reads all of them. The item list depends on the id, on whether the
 * edited sheet is read-only, and on property 10 of actions 1132 and 832. After close the context
 * and page references are null.
 */
package app.sheet.view;

import emo.ebeans.EButtonMenu;
import emo.ebeans.EMenuSelectionManager;
import emo.ebeans.InstantBar;
import emo.ebeans.data.MenuItemData;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.system.AppContext2;

import java.awt.Component;
import java.awt.event.KeyEvent;

/**************************************************************************
 *                           即时工具栏                                    *
 *                                                                         *
 *            根据目标类型确定即时工具栏所包含的项目。                      *
 **************************************************************************/
public class ContextMenuBar extends InstantBar {

    /** 工作表视图 */
    private SheetView page;
    /** 组件上下文 */
    private AppContext2 context;
    /** 目标类型 */
    private int type;
    /** 为真时 ESC 键不清除菜单选择路径 */
    private boolean nested;

    /**
     * 构造即时工具栏，提供目标独特的 ID，由此确定即时工具栏所
     * 应该包含的项目。
     *
     * @param context 组件上下文对象，提供相关 UI 状态和信息
     * @param id 此连接局部菜单的行为目标 ID
     */
    public ContextMenuBar(AppContext2 context, EButtonMenu root, int type, SheetView page, final int id, boolean nested) {
        // The type parameter goes to the superclass; the field named type receives id, which
        // buildItems switches on.
        super(root, type);
        this.context = context;
        this.page = page;
        this.type = id;
        this.nested = nested;

        // This must run after the assignments above, because buildItems dereferences page and
        // context and reads the stored id.
        buildItems();
    }

    /**
     * 构造即时工具栏，提供目标独特的 ID 以及部分附加信息，由此确定即时
     * 工具栏所应该包含的项目。
     *
     * @param context 组件上下文对象，提供相关 UI 状态和信息
     * @param id 此连接局部菜单的行为目标 ID
     * @param datum 附加信息
     */
    public ContextMenuBar(AppContext2 context, int type, int datum, SheetView page, final int id, boolean nested) {
        // This form passes type and datum to the superclass instead of a root menu; the rest
        // matches the other constructor.
        super(type, datum);
        this.context = context;
        this.page = page;
        this.type = id;
        this.nested = nested;

        buildItems();
    }

    /**
     * Each branch adds one component group built from a list of item ids, all with the same menu
     * resource and the arguments -1 and 16897. An id with no matching branch adds nothing and
     * leaves the bar empty.
     */
    private void buildItems() {
        // The model is fetched once for the read-only test; a null model or sheet falls through to
        // the full list.
        SheetModel2 model = page.getEditTarget();
        if (type == 4 || type == 9) {
            // A read-only sheet drops 4892 from the list, so id 4 gives three items instead of
            // four.
            if (model != null && model.getSheet() != null && model.getSheet().isReadOnly()) {
                add(MenuItemData.getComponents(new int[] {
                    4935, 4937, 4216
                }, context.menuResource, -1, 16897));
            }
            else {
                add(MenuItemData.getComponents(new int[] {
                    4935, 4937, 4892, 4216
                }, context.menuResource, -1, 16897));
            }
        }
        else if (type == 30) {
            add(MenuItemData.getComponents(new int[] {
                4935, 4937, 4216
            }, context.menuResource, -1, 16897));
        }
        else if (type == 23) {
            add(MenuItemData.getComponents(new int[] {
                4935, 4937, 4216, 4938
            }, context.menuResource, -1, 16897));
        }
        // 按行为 1132、832 的属性状态选择项目
        else if (type == 5 || type == 10) {
            // If action 1132 has property 10 set, action 832 is checked next; when both have it
            // set, no items are added.
            if (context.getActionManager().getAction(1132).getProperty(10) == null) {
                add(MenuItemData.getComponents(new int[] {
                    4935, 4613, 4615, 4616
                }, context.menuResource, -1, 16897));
            }
            else if (context.getActionManager().getAction(832).getProperty(10) == null) {
                add(MenuItemData.getComponents(new int[] {
                    4935, 4614, 4615, 4616
                }, context.menuResource, -1, 16897));
            }
        }
        else if (type == 22) {
            // Uses the same two-step action test as ids 5 and 10, with 4938 appended to each list.
            if (context.getActionManager().getAction(1132).getProperty(10) == null) {
                add(MenuItemData.getComponents(new int[]{
                    4935, 4613, 4615, 4616, 4938
                }, context.menuResource, -1, 16897));
            }
            else if (context.getActionManager().getAction(832).getProperty(10) == null) {
                add(MenuItemData.getComponents(new int[]{
                    4935, 4614, 4615, 4616, 4938
                }, context.menuResource, -1, 16897));
            }
        }
        else if (type == 17) {
            // Like ids 5 and 10, but without the leading 4935.
            if (context.getActionManager().getAction(1132).getProperty(10) == null) {
                add(MenuItemData.getComponents(new int[]{
                    4613, 4615, 4616
                }, context.menuResource, -1, 16897));
            }
            else if (context.getActionManager().getAction(832).getProperty(10) == null) {
                add(MenuItemData.getComponents(new int[]{
                    4614, 4615, 4616
                }, context.menuResource, -1, 16897));
            }
        }
        else if (type == 24) {
            // Id 24 uses the id 17 lists with a trailing 4938.
            if (context.getActionManager().getAction(1132).getProperty(10) == null) {
                add(MenuItemData.getComponents(new int[]{
                    4613, 4615, 4616, 4938
                }, context.menuResource, -1, 16897));
            }
            else if (context.getActionManager().getAction(832).getProperty(10) == null) {
                add(MenuItemData.getComponents(new int[]{
                    4614, 4615, 4616, 4938
                }, context.menuResource, -1, 16897));
            }
        }
        else if (type == 18) {
            add(MenuItemData.getComponents(new int[] {
                4613, 4615, 4616, 8400
            }, context.menuResource, -1, 16897));
        }
        else if (type == 25 || type == 26) {
            add(MenuItemData.getComponents(new int[] {
                4939, 4940, 4941, 4942, 4943, 4944, 4945, 4946, 4947
            }, context.menuResource, -1, 16897));
        }
        else if (type == 19) {
            add(MenuItemData.getComponents(new int[] {
                4615, 4616, 8400
            }, context.menuResource, -1, 16897));
        }
        else if (type == 7) {
            // Ids 7 and 8 produce identical lists; only the constructor the manager picks for them
            // differs.
            add(MenuItemData.getComponents(new int[] {
                24, 382, 8203, 8204, 23, 4136, 4137, 4138, 466,
                4148, 4149, 4125, 4126
            }, context.menuResource, -1, 16897));
        }
        else if (type == 8) {
            add(MenuItemData.getComponents(new int[] {
                24, 382, 8203, 8204, 23, 4136, 4137, 4138, 466,
                4148, 4149, 4125, 4126
            }, context.menuResource, -1, 16897));
        }
        else if (type == 20) {
            add(MenuItemData.getComponents(new int[] {
                4935, 4613, 4615, 4616
            }, context.menuResource, -1, 16897));
        }
        else if (type == 21) {
            add(MenuItemData.getComponents(new int[] {
                382, 8203, 8204, 4136, 4137, 4138, 466, 214, 4125,
                4126
            }, context.menuResource, -1, 16897));
        }
        else if (type == 27 || type == 28) {
            // Ids 27 and 28 share one list; id 29 below is the same list without the leading 24
            // and without 23.
            add(MenuItemData.getComponents(new int[] {
                24, 382, 8203, 8204, 4125, 4126, 23, 4136, 4137,
                4138, 466, 4148, 4149, 8209, 8210, 8211
            }, context.menuResource, -1, 16897));
        }
        else if (type == 29) {
            add(MenuItemData.getComponents(new int[] {
                382, 8203, 8204, 4125, 4126, 4136, 4137, 4138,
                466, 4148, 4149, 8209, 8210, 8211
             }, context.menuResource, -1, 16897));
        }
        else if (type == 15 || type == 16) {
        	add(MenuItemData.getComponents(new int[] {
        		8203, 8204, 4125, 4126, 4136, 4137, 8209, 8210,
                8211, 466, 4333, 4487
             }, context.menuResource, -1, 16897));
        }
    }

    /**
     * 添加即时工具栏项。按键事件中，ESC 键在非嵌套时清除菜单选择路径，
     * Ctrl 键被忽略。
     */
    @Override
    protected void addImpl(Component comp, Object con, int index) {
        // A real component is added normally and nothing else runs.
        if (comp != null) {
            super.addImpl(comp, con, index);
            return;
        }
        // A null component with index 401 carries a KeyEvent in the constraint argument; any other
        // null call goes to the superclass unchanged.
        if (index == 401) {
            final KeyEvent key = (KeyEvent)con;
            if (key.getKeyCode() == KeyEvent.VK_ESCAPE) {
                // Outside nested use, ESC is consumed and the whole menu selection path is
                // cleared; when nested, the event is passed on unconsumed.
                if (!nested) {
                    key.consume();
                    EMenuSelectionManager.clearPath();
                }
            }
            else if (key.getKeyCode() == KeyEvent.VK_CONTROL) {
                // Ctrl returns early, so the superclass never receives it.
                return;
            }
        }
        super.addImpl(comp, con, index);
    }

    @Override
    public void close() {
        // The superclass closes first, while page and context are still set; nested is reset along
        // with the references.
        super.close();
        context = null;
        page = null;
        nested = false;
    }

}
