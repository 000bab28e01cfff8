package application.commandbars;

import emo.ebeans.EAction;
import emo.ebeans.EMenuItem;
import emo.ebeans.data.MenuItemData;
import emo.system.AppContext2;

/*

执行动作的基本接口类

@see application.commandbars.EAppMainControl

*/
public abstract class EIOAction extends EAction {
    
    protected Object office;
    
    
    public EIOAction() {
    }
    
    private EIOAction(int p1, int p2) {
        super(p1, p2);
    }
    
    /**
     * Perform an action by its ID. Do NOT modify the menu data or menu item
     * object, since they may be shared.
     */
    @Override
    public final void perform(int type, int cmdID, EMenuItem source, MenuItemData owner, int isRibbonBar, int param2) {
        // owner is dropped. isRibbonBar is passed as performAction's barType, and param2 as its
        // isRibbonBar.
        performAction(type, cmdID, source, isRibbonBar, param2);
    }
    
    /**
     * 动态创建菜单的回调方法(执行插件代码)
     */
    @Override
    protected Object getMenuData(int p1, int p2, int p3) {
        // Menus are built dynamically only for IDs from 0x7f00 upward, and only when office is an
        // AppContext2. p1 and p3 are ignored.
        if (p2 >= 0x7f00 && office instanceof AppContext2)
            return ((AppContext2) office).menuResource.getMenuData(p2, 0);
        return null;
    }
    
    /**
     * Perform an action. IDs in the custom range are passed on relative to
     * the start of that range.
     */
    protected void performAction(int actType, int actID, Object source, int barType, int isRibbonBar) {
        // IDs 0x7f00 through 0x7ffe are rebased, so 0x7f05 reaches performAccelerator as 5. A
        // rebased 5 and a plain 5 cannot be told apart there.
        if (actID < 0x7f00 || actID >= 0x7fff)
            performAccelerator(actID);
        else
            performAccelerator(actID - 0x7f00);
    }
    
    /**
     * Invoked by the performAction method. By default it calls actionPerformed.
     */
    protected void performAccelerator(int code) {
        // The default ignores code. Subclasses override this to act on it.
        actionPerformed(null);
    }
    
    /**
     * Assign an attribute on this action object.
     */
    public final void setAttribute(int index, int mask, Object value) {
        super.setProperty(index, mask, value);
    }
    
    /**
     * Retrieve an attribute on this action object.
     */
    public final Object getAttribute(int index) {
        return super.getProperty(index);
    }
    
    /**
     * Set the action's selected states.
     */
    public final void setSelectedState(boolean selected) {
        super.setSelected(selected);
    }
    
    /**
     * Get the action's selected states.
     */
    public final boolean getSelectedState() {
        return super.isActionSelected();
    }
    
    /**
     * Set the action's selected group index.
     */
    public final void setGroupIndex(int index) {
        super.setSelectedIndex(index);
    }
    
    /**
     * Get the action's selected group index.
     */
    public final int getGroupIndex() {
        return super.getSelectedIndex();
    }
    
    
}
