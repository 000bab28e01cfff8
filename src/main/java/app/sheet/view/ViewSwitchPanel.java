/*
 * Lays out four menu items side by side as view tabs, each bound to a ViewSwitchAction for modes 1
 * to 4, and paints a gradient separator in the gap after each of the first three. mode holds the
 * highlighted tab. While the active flag is set, Left and Right cycle it and pass the new mode to
 * the popup's menu through dispatch, and Tab resets the menu's item path while keeping the current
 * tab.
 */
package app.sheet.view;

import emo.ebeans.EBeanUtilities;
import emo.ebeans.EMenuItem;
import emo.ebeans.EPanel;
import emo.ebeans.RUIConstants;

import app.ui3.StatusBarMetrics;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.KeyEvent;

public class ViewSwitchPanel extends EPanel
{
    EMenuItem conditionItem,chartItem,summaryItem,tableItem;
    int mode;
    /**
     * Three separator rectangles stored as x, y, width, height quadruples, filled by createItems
     * and read by paintComponent.
     */
    int[] rects=new int[12];
    /**
     * Set through ChartPopup.setModes; while false, handleKey ignores every key.
     */
    boolean active;

    final QuickAnalysisBar host;

    ViewSwitchPanel(QuickAnalysisBar host,int w,int h)
    {
        this.host=host;
        createItems();
        // Items must exist before selection, so createItems runs first; the first tab starts
        // highlighted.
        selectMode(1);
        setFocusable(false);
        setPreferredSize(new Dimension(w,h));
    }

    //1~4 依次对应四个按钮
    final void selectMode(int mode)
    {
        conditionItem.setSelected(mode==1);
        chartItem.setSelected(mode==2);
        summaryItem.setSelected(mode==3);
        tableItem.setSelected(mode==4);
        this.mode=mode;
    }

    public void handleKey(int c) {
        if (!active)
            return;

        switch (c)
        {
            case KeyEvent.VK_TAB:
                // When called from ChartPopup.handleKey, this runs once Tab has just made this row
                // active.
                ChartTypeMenu panel=host.preview.contentPanel;
                panel.setItemPath(panel.selectedIndex,-2);
                selectMode(mode);
                return;

            case KeyEvent.VK_LEFT:
                // Wraps around: Left from tab 1 gives 0, which is replaced by 4, and Right from
                // tab 4 gives 5, which is replaced by 1.
                if(--mode==0)
                    mode=4;
                break;

            case KeyEvent.VK_RIGHT:
                if(++mode==5)
                    mode=1;
                break;

            default:
                return;
        }
        selectMode(mode);
        host.preview.dispatch(mode,null);
    }

    private void createItems()
    {
        conditionItem=new EMenuItem("\u6761\u4ef6\u683c\u5f0f",null,32768,
                1073742248);
        conditionItem.setAction(new ViewSwitchAction(host,1));

        chartItem=new EMenuItem("\u56fe\u8868",null,32768,
                1073742248);
        chartItem.setAction(new ViewSwitchAction(host,2));

        summaryItem=new EMenuItem("\u6c47\u603b",null,32768,
                1073742248);
        summaryItem.setAction(new ViewSwitchAction(host,3));

        tableItem=new EMenuItem("\u8868",null,32768,
                1073742248);
        tableItem.setAction(new ViewSwitchAction(host,4));
        add(conditionItem);
        add(chartItem);
        add(summaryItem);
        add(tableItem);

        //计算大小
        int ptr=0,px=0,py=0,h;
        // Height is the upper 16 bits of getPreferredInfo, read unsigned through the char cast, so
        // a value of 0x00180050 gives 24.
        h = (char) (conditionItem.getPreferredInfo() >> 16);
        EBeanUtilities.setBounds(conditionItem,this,px,py, StatusBarMetrics.STATUS_BAR_21,h);
        // Each separator starts at the x where the previous item ended and is STATUS_BAR_19 wide;
        // the next item is placed past it.
        px+=conditionItem.getWidth();

        //记录
        rects[ptr++]=px;
        rects[ptr++]=py;
        rects[ptr++]= StatusBarMetrics.STATUS_BAR_19;
        rects[ptr++]=h;

        px+= StatusBarMetrics.STATUS_BAR_19;
        EBeanUtilities.setBounds(chartItem,this,px,py, StatusBarMetrics.STATUS_BAR_21,h);
        px+=chartItem.getWidth();

        rects[ptr++]=px;
        rects[ptr++]=py;
        rects[ptr++]= StatusBarMetrics.STATUS_BAR_19;
        rects[ptr++]=h;

        px+=StatusBarMetrics.STATUS_BAR_19;
        EBeanUtilities.setBounds(summaryItem,this,px,py, StatusBarMetrics.STATUS_BAR_21,h);
        px+=summaryItem.getWidth();

        rects[ptr++]=px;
        rects[ptr++]=py;
        rects[ptr++]=StatusBarMetrics.STATUS_BAR_19;
        rects[ptr++]=h;

        px+=StatusBarMetrics.STATUS_BAR_19;
        EBeanUtilities.setBounds(tableItem,this,px,py, StatusBarMetrics.STATUS_BAR_21,h);
    }

    @Override
    protected void paintComponent(Graphics g) {
        //绘制分隔线
        int[] rects=this.rects;
        int rl=rects!=null?rects.length: 0,x,y,w,h;
        for (int i=0;i<rl;)
        {
            // Each separator is drawn as a one-pixel-wide gradient line one pixel in from its
            // left, starting 3 below the top and 7 shorter than the row; the width only decides
            // whether it is drawn.
            x=rects[i++]+1;
            y=rects[i++]+3;
            w=rects[i++];
            h=rects[i++]-7;
            if(w>0&&h>0)
                EBeanUtilities.drawHorizontalGradient((Graphics2D)g,x,y,1,h,h/ 2,Color.white, RUIConstants.STANDARD_LINE_COLOR, RUIConstants.STANDARD_LINE_COLOR,Color.white);
        }
    }

    protected void release()
    {
        // With rects null, paintComponent finds length 0 and draws no separators.
        rects=null;
        conditionItem=null;
        chartItem=null;
        summaryItem=null;
        tableItem=null;
    }
}
