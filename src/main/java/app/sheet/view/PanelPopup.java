/*
 * Opens a popup window next to the host's preview popup, holding a chart preview panel or nothing.
 * The constructor builds the content first, then computes where display will show it.
 */
package app.sheet.view;

import emo.ebeans.EDefaultPopupFactory.WindowPopup;
import emo.ebeans.EPanel;
import emo.ebeans.ScreenUtil;

import app.ui3.StatusBarMetrics;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;

public class PanelPopup extends WindowPopup
{
    EPanel panel;

    int x,y,width=StatusBarMetrics.STATUS_BAR_8,height=StatusBarMetrics.STATUS_BAR_9;

    final QuickAnalysisBar host;

    public PanelPopup(QuickAnalysisBar host, Window parent,int type,int state) {
        super(parent,0);
        this.host=host;
        setOpaque(false);
        setSize(new Dimension(width,height));
        setupView(type,state);
        computePosition();
    }

    private void computePosition()
    {
        // The preview popup's screen origin and its STATUS_BAR_17 by STATUS_BAR_18 size form the
        // anchor; host.preview must be set.
        Point p=screenLocation(host.preview);
        int px=p.x;
        int py=p.y;
        int w=StatusBarMetrics.STATUS_BAR_17;
        int h=StatusBarMetrics.STATUS_BAR_18;
        int screen=ScreenUtil.getScreen(px+w/2,py+h/2);
        Rectangle bounds=ScreenUtil.getBounds(screen);
        Insets insets=ScreenUtil.getScreenInsets(screen| 0x4000,host.preview);

        // When this popup would cross the right edge, its right side is aligned with the anchor's
        // right side instead of its left.
        if (px + width > bounds.x+bounds.width-insets.right)
        {
            x=px+w-width;
        }
        else
        {
            x=px;
        }

        // Goes above the anchor if the space below, including a STATUS_BAR_11 gap, would cross the
        // bottom inset.
        if (py+h+StatusBarMetrics.STATUS_BAR_11+height > bounds.y+bounds.height-insets.bottom)
            y=py-height;
        else
            y=py+h;
    }

    public void setupView(int type,int state)
    {
        // Type 2 gets a chart preview panel, type 4 stays empty, and any other type closes the
        // popup at once.
        if(type==2)
        {
            panel=new ChartPreviewPanel(host,this,state,width,height);
            panel.setPreferredSize(new Dimension(width, height));
            getContainer().add(panel);
        }
        else if(type!=4) //4: 不添加面板
            dispose();
    }

    @Override
    public void dispose()
    {
        super.dispose();
        panel=null;
    }

    public void display()
    {
        show(host.host.getOwnerFrame(),x,y);

        Point p=screenLocation(host.self);
        // Hide host.self when its screen origin falls inside this popup's rectangle.
        if(p.x>=x && p.x<x+width && p.y>=y && p.y<y+height)
            host.self.setVisible(false);
    }

    public Point screenLocation(Component c)
    {
        Point p;
        try
        {
            p=c.getLocationOnScreen();
        }
        catch(Throwable t)
        {
            p=c.getLocation();
        }
        return p;
    }
}
