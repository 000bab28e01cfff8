/*
 * Mode 0 opens the host's preview popup when none exists and closes it otherwise. Modes 1 to 4,
 * bound to ViewSwitchPanel's tabs, switch the open preview to that view.
 */
package app.sheet.view;

import emo.ebeans.EAction;

import java.awt.event.ActionEvent;

/**
 * 工具栏条件图表|汇总表|表格切换
 */
public class ViewSwitchAction extends EAction{
    int mode;

    final QuickAnalysisBar host;

    public ViewSwitchAction(QuickAnalysisBar host,int mode)
    {
        this.host=host;
        this.mode=mode;
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
        switch (mode)
        {
            case 0:
                if(host.preview==null)
                    host.openPreview();
                else
                    host.closePreview();
                break;
            case 1:
            case 2:
            case 3:
            case 4:
                switchView(mode,null);
                break;
        }
    }

    /**
     *
     * @param mode switch mode to
     * @param data passed on to the content panel
     */
    public void switchView(int mode,Object[] data)
    {
        // Without an open preview nothing happens. Otherwise the menu gets the new category first,
        // then the tab is highlighted, the first enabled item is selected and keyboard focus moves
        // to the menu.
        if (host.preview != null)
        {
            host.preview.dispatch(mode,data);
            host.preview.switchPanel.selectMode(mode);
            host.preview.contentPanel.selectFirstEnabled();
            host.preview.setModes(false,true);
        }
    }
}
