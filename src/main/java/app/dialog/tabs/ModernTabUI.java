/*
 * Swing tab UI that draws each tab as a rounded shape through UI2019, filled with the selected or
 * panel colour, and paints no borders, focus indicator or content edges. Insets are DPI-scaled
 * through UIConstants. Arrow-key navigation wraps when every tab sits in its own run. For tabs
 * without an HTML text view, width, label layout and text painting go through EBeanUtilities; tabs
 * with such a view use the BasicTabbedPaneUI behaviour.
 */
package app.dialog.tabs;

import emo.ebeans.EBeanUtilities;
import emo.ebeans.UI2019;
import emo.ebeans.UIConstants;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Rectangle;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.UIManager;
import javax.swing.plaf.basic.BasicTabbedPaneUI;
import javax.swing.text.View;

public class ModernTabUI extends BasicTabbedPaneUI{
    
    final DialogTabbedPane owner;
    
    public ModernTabUI(DialogTabbedPane owner){
        super();
        this.owner = owner;
    }
    
    /**
     * The base uninstall runs only when a tab pane was installed, but the visible component is
     * cleared in every case.
     */
    public void uninstallUI(JComponent c){
        if (tabPane != null){
            super.uninstallUI(c);
        }
        setVisibleComponent(null);
    }
    
    protected void installDefaults(){
        UIManager.getDefaults().put("TabbedPane.selected","");
        super.installDefaults();
        // Tabs get 12 scaled pixels of side padding, 4 at the bottom and none at the top; zero
        // selected-tab pad insets keep the selected tab the same size as the others.
        final int margin = UIConstants.DPIAdjust(12);
        tabInsets = new Insets(0, margin, UIConstants.DPIAdjust(4), margin);
        selectedTabPadInsets = new Insets(0, 0, 0, 0);
        tabAreaInsets = new Insets(0, UIConstants.DPIAdjust(6), UIConstants.DPIAdjust(6), 0);
    }
    
    /**
     * Keyboard focus is tied to the selected tab, so navigation always starts from the selection.
     */
    protected int getFocusIndex(){
        return tabPane.getSelectedIndex();
    }
    
    protected int getNextTabIndexInRun(int tabCount, int currentIndex){
        // runCount equals tabCount when each tab forms its own run; then moving forward wraps,
        // e.g. with 3 tabs, index 2 goes to (2+1)%3 = 0.
        if (runCount == tabCount && tabCount > 0){
            return (currentIndex + 1) % tabCount;
        }
        return super.getNextTabIndexInRun(tabCount, currentIndex);
    }
    
    protected int getPreviousTabIndexInRun(int tabCount, int currentIndex){
        if (runCount == tabCount && tabCount > 0){
            // Moving back from index 0 wraps to the last tab; for any larger index the modulo
            // leaves currentIndex-1 unchanged.
            if (currentIndex <= 0){
                return tabCount - 1;
            }
            return (currentIndex - 1) % tabCount;
        }
        return super.getPreviousTabIndexInRun(tabCount, currentIndex);
    }
    
    /**
     * The shading colours are reset before every paint so the base painting code always uses these
     * values.
     */
    public void paint(Graphics g, JComponent c){
        lightHighlight = Color.white;
        shadow = UIConstants.OBJECT_BACKCOLOR;
        darkShadow = UIConstants.OBJECT_DARKER_BACKCOLOR;
        super.paint(g, c);
    }
    
    protected void paintTabBackground(
        Graphics g,
        int tabPlacement,
        int tabIndex,
        int x,
        int y,
        int w,
        int h,
        boolean isSelected
    ){
        // The shape is inset by 6 scaled pixels on each side and 1.5 shorter than the tab. With a
        // scale of 1 and w=80, it starts at x+6 and is 68 wide. The tab height is passed as the
        // corner size, giving fully rounded ends.
        UI2019 paint = UI2019.get(g, true);
        float tabX = (x + UIConstants.DPIAdjust(6.0F));
        float tabW = (w - UIConstants.DPIAdjust(12.0F));
        float tabH = (h - UIConstants.DPIAdjust(1.5F));
        paint.rect(tabX, y, tabW, tabH, (float)tabH, 16, isSelected ? UIConstants.C2019_SELECTED : UIConstants.C2019_PANEL, 0.0F);
        // Unselected tabs get a second pass over the same shape in C2019_RADIO_DISABLED, with 1.0
        // scaled passed as the last argument.
        if (!isSelected){
            paint.rect(tabX, y, tabW, tabH, tabH, 16, UIConstants.C2019_RADIO_DISABLED, UIConstants.DPIAdjust(1.0F));
        }
    }
    
    /**
     * Empty overrides here and below remove the focus indicator, the tab borders and all four
     * content border edges that BasicTabbedPaneUI would draw.
     */
    protected void paintFocusIndicator(
        Graphics g,
        int tabPlacement,
        Rectangle[] rects,
        int tabIndex,
        Rectangle iconRect,
        Rectangle textRect,
        boolean isSelected
    ){
    }
    
    protected void paintTabBorder(
        Graphics g,
        int tabPlacement,
        int tabIndex,
        int x,
        int y,
        int w,
        int h,
        boolean isSelected
    ){
    }
    
    protected void paintContentBorderTopEdge(
        Graphics g,
        int tabPlacement,
        int selectedIndex,
        int x,
        int y,
        int w,
        int h
    ){
    }
    
    protected void paintContentBorderLeftEdge(
        Graphics g,
        int tabPlacement,
        int selectedIndex,
        int x,
        int y,
        int w,
        int h
    ){
    }
    
    protected void paintContentBorderBottomEdge(
        Graphics g,
        int tabPlacement,
        int selectedIndex,
        int x,
        int y,
        int w,
        int h
    ){
    }
    
    protected void paintContentBorderRightEdge(
        Graphics g,
        int tabPlacement,
        int selectedIndex,
        int x,
        int y,
        int w,
        int h
    ){
    }
    
    /**
     * Width is the left and right insets, plus 3 scaled pixels, plus the icon width and gap when
     * there is an icon, plus the text width. For example, insets 12+12, no icon and text 40 wide
     * give 24+3+40 = 67.
     */
    protected int calculateTabWidth(int tabPlacement, int tabIndex, FontMetrics metrics){
        View view = getTextViewForTab(tabIndex);
        if (view != null){
            return super.calculateTabWidth(tabPlacement, tabIndex, metrics);
        }
        Icon icon = getIconForTab(tabIndex);
        Insets insets = getTabInsets(tabPlacement, tabIndex);
        String title = tabPane.getTitleAt(tabIndex);
        int textWidth = EBeanUtilities.getTextWidth(title, tabPane.getFont(), 0, 32);
        return (insets.left + insets.right) + UIConstants.DPIAdjust(3) + (icon != null ? (icon.getIconWidth() + textIconGap) : 0) + textWidth;
    }
    
    protected void paintText(
        Graphics g,
        int tabPlacement,
        Font font,
        FontMetrics metrics,
        int tabIndex,
        String title,
        Rectangle textRect,
        boolean isSelected
    ){
        View view = getTextViewForTab(tabIndex);
        if (view != null){
            super.paintText(g, tabPlacement, font, metrics, tabIndex, title, textRect, isSelected);
            return;
        }
        // Disabled tabs set the 16 flag and keep the current colour. Enabled tabs paint white when
        // selected, otherwise in the pane's own foreground or C2019_FONT.
        int textHotkeyIndex = 0;
        if (!tabPane.isEnabled() || !tabPane.isEnabledAt(tabIndex)){
            textHotkeyIndex = 16;
        } else {
            g.setColor(isSelected ? Color.white : (tabPane.isForegroundSet() ? tabPane.getForeground() : UIConstants.C2019_FONT));
        }
        // The tab mnemonic is packed into the bits above 16 of the same int, e.g. a mnemonic of 78
        // adds 78<<16.
        textHotkeyIndex |= (tabPane.getMnemonicAt(tabIndex) << 16);
        EBeanUtilities.paintText(g, null, textRect.x, textRect.y, font, textHotkeyIndex);
    }
    
    protected void layoutLabel(
        int tabPlacement,
        FontMetrics metrics,
        int tabIndex,
        String title,
        Icon icon,
        Rectangle tabRect,
        Rectangle iconRect,
        Rectangle textRect,
        boolean isSelected
    ){
        View view = getTextViewForTab(tabIndex);
        if (view != null){
            super.layoutLabel(tabPlacement, metrics, tabIndex, title, icon, tabRect, iconRect, textRect, isSelected);
            return;
        }
        // The rectangles are shared across tabs, so their positions are zeroed before the compound
        // label layout fills them in.
        iconRect.y = iconRect.x = textRect.y = textRect.x = 0;
        EBeanUtilities.layoutCompoundLabel(
            tabPane,
            tabPane.getFont(),
            title,
            icon,
            0,
            0,
            0,
            11,
            0,
            tabRect,
            iconRect,
            textRect,
            textIconGap
        );
    }
    
}
