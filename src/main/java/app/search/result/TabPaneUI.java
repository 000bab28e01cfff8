/*
 * Paints each tab background as a fully rounded pill inset from the tab bounds. The selected tab
 * gets the selected colour; other tabs get the disabled-radio colour plus a 1-pixel outline in the
 * same colour.
 */
package app.search.result;

import emo.ebeans.ETabbedPane;
import emo.ebeans.UI2019;
import emo.ebeans.UIConstants;

import java.awt.Graphics;

/***
 * 绘制页签背景
 *
 */
class TabPaneUI extends ETabbedPane.ETabbedPaneUI {
	/**
	 * Paint the tab's background
	 */
    @Override
	protected void paintTabBackground(Graphics g,  int tabPlacement, 
			int tabIndex, int x, int y, int w, int h, boolean isSelected){
    	
		UI2019 ui = UI2019.get(g, true);
    	// 将页签的左、右、下边收拢
    	float inset=UIConstants.DPIAdjust(6.0F);
    	float rx = x+inset;
    	float rw = w-UIConstants.DPIAdjust(12.0F);
    	float bottomSelvagePadding=1.5f;
    	// Inset is 6 scaled pixels on each side and the height is 1.5 shorter. At scale 1, a tab
    	// at x 10 sized 80x30 gives a pill at x 16, 68 wide and 28.5 high, with an arc equal to
    	// its height.
    	float rh = h-UIConstants.DPIAdjust(bottomSelvagePadding);
    	ui.rect(rx, y, rw, rh, rh, 16, isSelected?UIConstants.C2019_SELECTED:UIConstants.C2019_RADIO_DISABLED, 0);
    	// 不选中项添加边框
    	if(!isSelected){
    		float borderwidth = UIConstants.DPIAdjust(1.0F);
    		ui.rect(rx, y, rw, rh, rh, 16, UIConstants.C2019_RADIO_DISABLED, borderwidth);
    	}
    }
}
