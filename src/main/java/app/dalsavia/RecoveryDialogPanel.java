/*
 * Builds the recovery dialog panel: a title above a selection list of the given file names. Each
 * name is added as a ListItem flagged true, and the first entry is selected. When the longest name
 * is wider than the list's fixed cell width, the width grows to that name plus padding. The list
 * is placed at the owner's listTop, below the title.
 */
package app.dalsavia;

import ui.controls.ItemRenderer;
import ui.controls.ListItem;
import ui.controls.SelectionListBase;
import emo.ebeans.EPanel;
import emo.ebeans.ETitle;
import emo.ebeans.UIConstants;
import ui.LayoutMetrics;
import app.dialog.geometry.PanelMetrics;

import java.awt.FontMetrics;

import javax.swing.DefaultListModel;

class RecoveryDialogPanel extends EPanel {
	
	PendingDialog owner;
	String[] items;
	private DefaultListModel listModel;
	private SelectionListBase list;
	
	protected RecoveryDialogPanel(PendingDialog recoveryWindow, String[] files) {
		this.owner = recoveryWindow;
		this.items = files;
		buildLayout();
	}
	
	SelectionListBase getList() {
		return list;
	}
	
	private void buildLayout() {
		setBorder(null);
		String[] files = items;
		listModel = new DefaultListModel();
		for (int i = 0; i < files.length; i++) {
			listModel.addElement(new ListItem(files[i], true));
		}
		
		list = new SelectionListBase(PanelMetrics.listWidth, PanelMetrics.listHeight);
		list.disableDoubleClick();
		FontMetrics fm = getFontMetrics(UIConstants.FONT);
		int maxWidth = 0;
		for(int i=items.length-1;i>=0;i--)
			maxWidth = Math.max(maxWidth, fm.stringWidth(items[i]));
		if(maxWidth > list.getFixedCellWidth())
			list.setFixedCellWidth(maxWidth + LayoutMetrics.cellPadding);
		
		ItemRenderer renderer = new ItemRenderer();
		list.setCellRenderer(renderer);
		list.setModel(listModel);
		renderer.putClientProperty("K_FP", "K_FP");
		list.setSelectedIndex(0);
		
		// The title, sized to the list width and the owner's listTop, asks which files from the
		// last improperly closed run to restore.
		ETitle.add(this,
				new ETitle(
						"系统检测到上次运行示例办公套件 时没有正常关闭，如果要恢复上次编辑的文件，请选择:",
						0),
				PanelMetrics.margin, 0, PanelMetrics.listWidth, owner.listTop);
		list.added(this, PanelMetrics.margin, owner.listTop, null,
				-1, owner);
	}

}
