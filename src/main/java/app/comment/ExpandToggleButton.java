/*
 * A toggle button whose open flag switches it between two icons. It is transparent and has a fixed
 * preferred size. Every instance shares one painter.
 */
package app.comment;

import emo.ebeans.EToggleButton;
import emo.ebeans.UIConstants;
import emo.system.ShellMethods;
import emo.system.ImageLoader;

import ui.LayoutMetrics;

import java.awt.Dimension;

import javax.swing.Icon;

/**
 * 可展开/折叠的切换按钮
 */
class ExpandToggleButton extends EToggleButton
{
    private Icon openIcon = ImageLoader.getIcon(0x54d4);
    private Icon closedIcon = ImageLoader.getIcon(0x54d1);
    private boolean open;
    private static ExpandToggleButtonUI sharedUI;

    /**
     * The icon passed in shows only until setOpen is first called, which replaces it with the open
     * or closed icon. A null icon fails the instanceof test and is skipped.
     */
    public ExpandToggleButton(String text, Icon defaultIcon)
    {
        super(text, defaultIcon, false);
        if (defaultIcon instanceof Icon)
            this.setIcon(defaultIcon);
        setOpaque(false);
        setFocusFlag(true);
        ShellMethods.enableInputMethods(this, false);
        setFont(UIConstants.FONT);
        setFocusPainted(false);
        setPreferredSize(new Dimension(LayoutMetrics.buttonWidth, LayoutMetrics.buttonHeight));
    }

    public void updateUI()
    {
        // One painter is created lazily and installed on every instance, so the painter must keep
        // no per-button state.
        if (sharedUI == null)
            sharedUI = new ExpandToggleButtonUI();
        setUI(sharedUI);
    }

    public boolean isOpen()
    {
        return open;
    }

    public void setOpen(boolean flag)
    {
        open = flag;
        if (open)
            setIcon(openIcon);
        else
            setIcon(closedIcon);
    }
}
