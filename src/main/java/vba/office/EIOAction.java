/*
 * Base for menu and toolbar actions that funnels every perform call into performAction, then into
 * performAccelerator, whose default simply fires actionPerformed(null). The office field, when it
 * is an AppContext2, supplies menu data for high menu indexes. Final wrappers expose the inherited
 * property, selection and group-index accessors under names of their own.
 */
package vba.office;

import emo.ebeans.EAction;
import emo.ebeans.EMenuItem;
import emo.ebeans.data.MenuItemData;
import emo.system.AppContext2;

public abstract class EIOAction extends EAction
{
    protected Object office;
    
    public EIOAction()
    {
    }
    
    private EIOAction(int actionType, int actionStyle)
    {
        super(actionType, actionStyle);
    }
    
    @Override
    public final void perform(int id, int opType, EMenuItem parentItem,
            MenuItemData item, int subID, int stateFlag)
    {
        performAction(id, opType, parentItem, subID, stateFlag);
    }
    
    @Override
    protected Object getMenuData(int menuID, int index, int flag)
    {
        // Only indexes from 32512 up are delegated, and only when office is an AppContext2; all
        // other requests yield null.
        if (index >= 32512 && (office instanceof AppContext2))
            return ((AppContext2)office).menuProvider.getMenuData(index,
                    0);
        return null;
    }
    
    protected void performAction(int menuID, int opType, Object parentItem,
            int subID, int action)
    {
        // Codes in the range 32512 to 32766 are rebased to start at zero, so 32520 becomes 8;
        // codes outside that range pass through unchanged.
        if (opType >= 32512 && opType < 32767)
            performAccelerator(opType - 32512);
        else
            performAccelerator(opType);
    }
    
    protected void performAccelerator(int id)
    {
        // The id is ignored here, so subclasses must override this method to react to a particular
        // accelerator.
        actionPerformed(null);
    }
    
    public final void setAttribute(int propID, int propType, Object value)
    {
        super.setProperty(propID, propType, value);
    }
    
    public final Object getAttribute(int propID)
    {
        return super.getProperty(propID);
    }
    
    public final void setSelectedState(boolean selected)
    {
        super.setSelected(selected);
    }
    
    public final boolean getSelectedState()
    {
        return super.isActionSelected();
    }
    
    public final void setGroupIndex(int index)
    {
        super.setSelectedIndex(index);
    }
    
    public final int getGroupIndex()
    {
        return super.getSelectedIndex();
    }
}
