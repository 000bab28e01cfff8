/*
 * Shows a transparent callout window holding a row of view tabs, a chart-type menu below it and an
 * info label. The constructor positions it from an anchor point, builds the children and gives the
 * tab row keyboard focus; showPopup then shows it on the owner frame. handleKey forwards
 * navigation keys to both panels, and each panel acts only while its active flag is set. dispose
 * releases the children and the host's tip and nulls the fields, which turns dispatch into a
 * no-op.
 */
package app.sheet.view;

import emo.ebeans.EBeanUtilities;
import emo.ebeans.EDefaultPopupFactory.WindowPopup;
import emo.ebeans.ELabel;
import emo.ebeans.ScreenUtil;
import emo.ebeans.ToolTip;
import emo.system.ShellMethods;

import app.ui3.StatusBarMetrics;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.KeyEvent;

public class ChartPopup extends WindowPopup
{
    ViewSwitchPanel switchPanel;
    ChartTypeMenu contentPanel;
    CalloutPanel container;

    /**
     * Screen position of the popup plus the arrow description handed to CalloutPanel. arrowX is
     * relative to the popup's left edge, and arrowSide/arrowLength are 1/h when the popup sits
     * above the anchor, 0/0 otherwise.
     */
    int left,top,arrowX,arrowLength,arrowSide;
    ELabel infoLabel;
    boolean pinned;

    final QuickAnalysisBar host;

    public ChartPopup(QuickAnalysisBar host,Window parent,int x,int y)
    {
        super(parent,0);
        this.host=host;
        setSize(new Dimension(StatusBarMetrics.STATUS_BAR_17,StatusBarMetrics.STATUS_BAR_18));
        computeLayout(x,y);
        setOpaque(false);
        setBackground(new Color(0,0,0,0)); //透明
        setOpacity(1);
        pinned=false;
        // Must follow computeLayout, whose build call creates the two panels this dereferences;
        // the tab row starts active.
        setModes(true,false);
    }

    private void computeLayout(int x,int y)
    {
        // The anchor is moved right by half a STATUS_BAR_16 and down by a full one, so the popup
        // opens just below it.
        x+=StatusBarMetrics.STATUS_BAR_16/2;
        y+=StatusBarMetrics.STATUS_BAR_16;

        int screen=ScreenUtil.getScreen(x,y);
        Rectangle bounds=ScreenUtil.getBounds(screen);
        Insets insets=ScreenUtil.getScreenInsets(screen| 0x4000,host.preview);

        int w=StatusBarMetrics.STATUS_BAR_17;
        int h=StatusBarMetrics.STATUS_BAR_18;

        // Clamp the popup horizontally to the screen's work area and keep the arrow over the
        // anchor. With bounds.x 0, no insets and w 200, x 50 gives left 0 and arrowX 50. On a
        // 1920-wide screen, x 1900 gives left 1720 and arrowX 180. Otherwise the popup is centred
        // and arrowX is 100.
        if(x<bounds.x+insets.left+w/2) //靠近屏幕左边
        {
            arrowX=x-bounds.x;
            left=bounds.x+insets.left;
        }
        else if(x>bounds.x+bounds.width-insets.right-w/2)
        {
            arrowX=w-(bounds.x+bounds.width-insets.right-x);
            left=bounds.x+bounds.width-insets.right-w;
        }
        else
        {
            arrowX=w/2;
            left=x-w/2;
        }

        // If it would run past the bottom inset, flip it above: top becomes the caller's y minus
        // h, which undoes the STATUS_BAR_16 shift added above.
        if(y+h>bounds.y+bounds.height-insets.bottom)
        {
            arrowSide=1;
            arrowLength=h;
            top=y-StatusBarMetrics.STATUS_BAR_16-h;
        }
        else
        {
            arrowSide=0;
            arrowLength=0;
            top=y;
        }

        // Runs last because setArrow inside build reads the arrow fields just set.
        build();
    }

    public void build()
    {
        container=new CalloutPanel(host,this,StatusBarMetrics.STATUS_BAR_17,StatusBarMetrics.STATUS_BAR_18);
        container.setArrow(new int[]{arrowX,arrowLength,arrowSide});
        switchPanel=new ViewSwitchPanel(host,StatusBarMetrics.STATUS_BAR_13, StatusBarMetrics.STATUS_BAR_14);
        contentPanel=new ChartTypeMenu(host,StatusBarMetrics.STATUS_BAR_13,StatusBarMetrics.STATUS_BAR_14);

        //info
        infoLabel=new ELabel("info...");
        infoLabel.setForeground(Color.white);
        container.add(switchPanel);
        container.add(contentPanel);
        container.add(infoLabel);

        // Three rows at the same margin: the tabs, the wider menu one row lower, and the label two
        // rows lower, nudged right by the tab row's left inset.
        EBeanUtilities.setBounds(switchPanel,container, StatusBarMetrics.STATUS_BAR_3 *2,StatusBarMetrics.STATUS_BAR_2 *2, StatusBarMetrics.STATUS_BAR_13, StatusBarMetrics.STATUS_BAR_14);
        EBeanUtilities.setBounds(contentPanel,container,StatusBarMetrics.STATUS_BAR_3 *2,StatusBarMetrics.STATUS_BAR_2 *2+ StatusBarMetrics.STATUS_BAR_14, StatusBarMetrics.STATUS_BAR_15, StatusBarMetrics.STATUS_BAR_14);
        EBeanUtilities.setBounds(infoLabel, container, StatusBarMetrics.STATUS_BAR_3 * 2 + switchPanel.getInsets().left, StatusBarMetrics.STATUS_BAR_2*2+StatusBarMetrics.STATUS_BAR_14+StatusBarMetrics.STATUS_BAR_14,StatusBarMetrics.STATUS_BAR_13,StatusBarMetrics.STATUS_BAR_14);
        getContainer().add(container);
    }

    protected void dispatch(int type,Object[] data)
    {
        // Null after dispose, so late category changes are dropped.
        if(contentPanel!=null)
            contentPanel.setCategory(type,data);
    }

    public Point screenLocation(Component c)
    {
        Point p;
        try
        {
            // getLocationOnScreen throws when the component is not showing; the fallback is the
            // parent-relative location.
            p=c.getLocationOnScreen();
        }
        catch(Throwable t)
        {
            p=c.getLocation();
        }
        return p;
    }

    public void showPopup()
    {
        show(host.host.getOwnerFrame(),left,top);
        pinned=true;
    }

    public void setPinned(boolean b)
    {
        pinned=b;
    }

    public boolean isPinned()
    {
        return pinned;
    }

    public void setInfo(String s)
    {
        infoLabel.setText(s);
    }

    @Override
    public void dispose()
    {
        super.dispose();
        if(host.docView!=null)
            ShellMethods.enableInputMethods(host.docView,true);
        ToolTip.close();
        if(switchPanel!=null)
        {
            switchPanel.release();
            switchPanel=null;
        }
        if(contentPanel!=null)
        {
            contentPanel.dispose();
            contentPanel=null;
        }
        if(container!=null)
        {
            container.release();
            container=null;
        }
        if(host.tip!=null)
        {
            host.tip.dispose();
            host.tip=null;
        }
        infoLabel=null;
    }

    public void handleKey(int c) {
        switch (c)
        {
            case KeyEvent.VK_TAB:
                // Tab flips which panel is active, then goes on to the shared steps so the newly
                // active panel also sees the key.
                setModes(!switchPanel.active,!contentPanel.active);
                break;

            case KeyEvent.VK_HOME:
            case KeyEvent.VK_END:
            case KeyEvent.VK_PAGE_UP:
            case KeyEvent.VK_PAGE_DOWN:
            case KeyEvent.VK_ENTER:
            case KeyEvent.VK_DOWN:
            case KeyEvent.VK_LEFT:
            case KeyEvent.VK_RIGHT:
                break;

            default:
                return;
        }

        // Clear the menu's selected item before either panel moves its own selection.
        if (contentPanel.selectedItem !=null)
        {
            contentPanel.selectedItem.setSelected(false);
            contentPanel.selectedItem =null;
        }

        switchPanel.handleKey(c);
        contentPanel.handleKey(c);
    }

    public void setModes(boolean b1,boolean b2)
    {
        // Exactly one panel stays active. Two equal flags fall back to the tab row, so
        // (false,false) becomes (true,false).
        if(b1==b2)
        {
            b1=true;
            b2=false;
        }
        switchPanel.active=b1;
        contentPanel.active=b2;
    }
}
