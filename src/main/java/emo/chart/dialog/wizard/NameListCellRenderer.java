/*
 * A list cell renderer that shows the entry from a separately supplied name array for each row,
 * instead of the list's own value. Empty or null names are shown as the common blank label, and a
 * cell is widened to fit its text.
 */
package emo.chart.dialog.wizard;

import emo.commonkit.font.CompositeFontMetrics;
import emo.commonkit.font.FontCache;
import emo.ebeans.EListCellRenderer;
import emo.ebeans.UIConstants;

import app.resource.common.text.CommonLabels;

import java.awt.Component;

import javax.swing.JList;

class NameListCellRenderer extends EListCellRenderer {
	
	String[] names;
	
	final AddLineDialog ownerDialog;
	
	NameListCellRenderer(AddLineDialog dialog) {
		this.ownerDialog = dialog;
		setFont(UIConstants.FONT);
	}
	
	public Component getListCellRendererComponent(JList list, Object value,
			int index, boolean isSelected, boolean cellHasFocus) {
		String s = null;
		if (names != null) {
			// Names are indexed by row, so the array needs at least as many entries as the list
			// has rows; if no array is set, the cell is given null text.
			if (names[index] == null || names[index].length() == 0) {
				s = CommonLabels.blankName;
			} else {
				s = names[index];
			}
		}
		Component c = super.getListCellRendererComponent(list, s, index, isSelected, cellHasFocus);
		return c;
	}
	
	public void setNames(String[] s) {
		names = s;
	}
	
	public void setBounds(int x, int y, int width, int height) {
		// 文本比给定宽度宽时加宽
		if (getText() != null && getText().length() > 0) {
			CompositeFontMetrics cfm = FontCache.getCompositeMetrics(UIConstants.FONT);
			if (cfm != null) {
				int sw = cfm.stringWidth(getText());
				if (sw > width) {
					width = sw;
				}
			}
		}
		super.setBounds(x, y, width, height);
	}
}
