/*
 * A popup menu panel reduced to a single header row: the constructor strips the login, list and
 * paging children, and menu opening does nothing. Its height is the header height, and its text
 * follows the current chart's name.
 */
package app.menu2;

import app.codes.LayoutSizes;
import app.chart.data.ChartObject;
import game.commonkit.ChartUtils;
import emo.ebeans.UIConstants;
import emo.system.AppContext2;

import java.awt.Dimension;

@SuppressWarnings({"unchecked", "rawtypes"})
public class MenuBarRow extends PopupMenuPanel {
	boolean compact;
	
	public MenuBarRow(AppContext2 app, boolean compact) {
		super(app);
		this.compact = compact;
		// The superclass may have added these children. Only the header row is kept, so they are
		// taken out here.
		if (loginComponent != null) {
			remove(loginComponent);
		}
		getComponent();
		remove(itemList);
		remove(prevButton);
		remove(nextButton);
	}
	
	@Override
	public Dimension getPreferredSize(){
		// Width 0 lets the parent layout decide the width; only the height comes from this row.
		return new Dimension(0, headerHeight);
	}
	
	@Override
	public void updateHeaderHeight() {
		// A header height of zero or less stays as is, so a hidden row stays hidden when sizes are
		// recomputed.
		if(headerHeight > 0) {
			headerHeight = LayoutSizes.menuHeight + UIConstants.DPIAdjust(5);
		}
	}

	@Override
	protected void showMenu() {
	}
	
	@Override
	public Object openMenu(Object obj) {
		return null;
	}

	@Override
	public Object handleRequest(int property, int index, Object value) {
		switch ((byte) property) {
		case 0:
			// 文本变化时重新取图表名称并重新布局
			if (!(value == null ? text == null : value.equals(text))) {
				text = ChartUtils.getChartName((ChartObject)context.getAttribute(ChartObject.class));
				// -1 marks the cached label width as stale, so it is measured again for the new
				// name.
				labelWidth = -1;
				revalidate();
				repaint();
			}
			return null;
		}
		return super.handleRequest(property, index, value);
	}
}
