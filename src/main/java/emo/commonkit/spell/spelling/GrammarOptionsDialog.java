/*
 * Shows a dialog listing 32 grammar categories with check marks, read from and written to option
 * keys 0, 30, 1..32, the same keys GrammarChecker reads when its engine loads. buildUi fills both
 * checked and the list model from the stored values. OK writes every row's state back and closes
 * the dialog, while the reset button only checks every row on screen.
 */
package emo.commonkit.spell.spelling;

import ui.controls.ItemRenderer;
import ui.controls.ListItem;
import ui.controls.SelectionListBase;
import app.office.options.GrammarCheckLabels;
import emo.doors.ConfigStore;
import emo.ebeans.EButton;
import emo.ebeans.EDialog;
import emo.ebeans.ELabel;
import emo.ebeans.ETitle;
import emo.ebeans.UIConstants;
import emo.system.AppContext2;

import ui.LayoutMetrics;
import uikit.dialogs.DialogConfig;

import java.awt.FontMetrics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.DefaultListModel;

/**
 * 该类用于实现语法选项对话框。
 */

public class GrammarOptionsDialog extends EDialog implements
		ActionListener {

	/**
	 * 选项标签的宽度。
	 */

	private int nLabelWidth;

	/**
	 * 选项列表。
	 */

	private SelectionListBase grammarList;
	/**
	 * Holds one ListItem per category, in the order of GrammarCheckLabels.grammarIssueNames.
	 */
	private DefaultListModel listModel;

	/**
	 * “重设”按钮。
	 */

	private EButton resetButton;

	/**
	 * “语法检查”标签。
	 */

	private ELabel checkLabel;

	/**
	 * 语法问题标记列表。
	 */

	private boolean[] checked;

	/**
	 * 语法选项对话框的构造函数。
	 * @param owner 该对话框的父级对话框。
	 * @param isModal 该对话框是否为模式对话框。
	 */

	public GrammarOptionsDialog(EDialog owner, boolean isModal) {
		super(owner, isModal);
		setTitle("语法设置");
		// buildUi must run before init, because the dialog height is taken from the y position of
		// the ok button it creates.
		buildUi();
		init(0, DialogConfig.WIDTH, ok.getY() + LayoutMetrics.BOTTOM_MARGIN);
		show();
	}

	private void buildUi() {
		FontMetrics fm=getFontMetrics(UIConstants.FONT);
		// Width is the measured label text plus padding; the title line starts where the label
		// ends and fills the rest of the dialog width.
		nLabelWidth = (int)(fm.stringWidth("语法检查(O)") + DialogConfig.LABEL_PADDING);
		checkLabel = new ELabel("语法检查(O)", 'o');
		checkLabel.added(panel, 0, 0);

		ETitle titleLabel = new ETitle("", DialogConfig.WIDTH - nLabelWidth);
		titleLabel.added(panel, nLabelWidth, 0);

		listModel = new DefaultListModel();
		Object tag;
		checked = new boolean[32];
		ConfigStore config = AppContext2.findContext(this).getDocumentManager();

		// Row i maps to option key i + 1, so rows 0 to 31 match categories 1 to 32; only an
		// explicit Boolean.FALSE unchecks a row, so a missing value shows as checked.
		for (int i = 0; i < checked.length; i++) {
			tag = config.getData(0, 30, i + 1);
			checked[i] = tag != Boolean.FALSE;
			listModel.addElement(new ListItem(
					GrammarCheckLabels.grammarIssueNames[i], checked[i]));
		}

		grammarList = new SelectionListBase(DialogConfig.LIST_WIDTH,
				DialogConfig.LIST_HEIGHT);
		grammarList.setModel(listModel);
		grammarList.disableDoubleClick();
		grammarList.setCellRenderer(new ItemRenderer());
		grammarList.setSelectedIndex(0);
		grammarList.added(panel, DialogConfig.LIST_X, DialogConfig.LIST_Y, null, 0, this);
		checkLabel.setLabelFor(grammarList);

		// All three buttons share one row placed a fixed spacing below the list.
		final int nButtonY = (int) (DialogConfig.LIST_Y + DialogConfig.LIST_HEIGHT
				+ LayoutMetrics.BUTTON_SPACING_Y);
		// nLabelWidth is reused here as the width of the reset button.
		nLabelWidth = (int)(fm.stringWidth("全部重设(R)")+DialogConfig.BUTTON_PADDING);
		resetButton = new EButton("全部重设(R)", 'R', panel, DialogConfig.RESET_BUTTON_X,
				nButtonY, nLabelWidth, this);
		ok = new EButton("确定", panel, (int) (DialogConfig.WIDTH - LayoutMetrics.BUTTON_STEP * 2
				- LayoutMetrics.BUTTON_GAP), nButtonY, this);
		cancel = new EButton("取消", panel, (int) (DialogConfig.WIDTH - LayoutMetrics.BUTTON_STEP),
				nButtonY, this);

		ok.addActionListener(this);
		resetButton.addActionListener(this);
	}

	private void saveSettings() {

		ConfigStore config = AppContext2.findContext(this)
				.getDocumentManager();
		// Writes every row's current state, not only the changed ones, under keys 0, 30, 1 to 32.
		for (int i = 0; i < checked.length; i++) {
			config.setBoolean(0, 30, i + 1,
					grammarList.isSelected(i));
		}
	}

	@Override
	public void actionPerformed(ActionEvent e) {

		Object src = e.getSource();
		// OK saves and then closes; the reset check that follows cannot match the same source.
		if (src == ok) {
			saveSettings();
			close();
		}

		// Reset only changes the on-screen marks; nothing is stored unless OK follows.
		if (src == resetButton) {
			for (int i = 0; i < checked.length; i++) {
				grammarList.setSelected(true, i);
			}
			repaint();
			return;
		}
	}

}
