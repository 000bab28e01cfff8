/*
 * Lets the user pick a unit from UnitNames.names and, for the entries listed in subIndexes, a
 * sub-unit from the matching UnitNames.subNames array, then stores the chosen path. buildUI places
 * a label, the unit combo, a hidden sub combo and the two buttons. Choosing a unit rebuilds the
 * sub combo at a fixed spot, or hides it. OK checks both combos, joins the names with "/" and
 * hands the result to AppConfig before closing. selectedIndex carries the unit choice between
 * events, and the static hasError flag reports a failure during that save.
 */
package app.about;

import emo.ebeans.EBeanUtilities;
import emo.ebeans.EButton;
import emo.ebeans.EComboBox;
import emo.ebeans.EDialog;
import emo.ebeans.ELabel;
import emo.ebeans.UIConstants;
import emo.system.AppConfig;
import emo.system.AppContext2;
import emo.system.MessageBox;

import ui.LayoutMetrics;

import app.info.unit.data.UnitNames;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

/**
 * 选择所属单位的对话框类
 */
public class UnitSelectDialog extends EDialog implements ActionListener,
		PopupMenuListener {
	
	private static final long serialVersionUID = 1267425014543642271L;
	
	/**
	 * Static, so it is shared by every instance; applySelection sets it and nothing shown here
	 * clears it.
	 */
	public static boolean hasError ;// 应用选择时出现异常则置位
	public static String lastResult;
	
	AppContext2 context;
	private EComboBox subCombo;
	private EComboBox unitCombo; 
	/**
	 * Starts at 0, so the unit combo first shows entry 0, which validateSelection never accepts;
	 * the user must pick something else.
	 */
	private int selectedIndex;
	/**
	 * Position of the sub combo, remembered so actionPerformed can put a rebuilt combo in the same
	 * place.
	 */
	private int comboX, comboY;
	
	/**
	 * 带有下级名称的单位项下标，顺序与UnitNames.subNames对应
	 */
	public static int[] subIndexes = new int[] { 2, 6 };

    /**
     * 构造单位选择对话框
     * @param context     应用容器上下文
     * @param parent      父窗口
     */
	public UnitSelectDialog(AppContext2 context, Frame parent) {
		super(parent, true);
		this.context = context;
		// The components must exist before the dialog is shown.
		buildUI();
		show();
	}

	private void buildUI() {
		int B = LayoutMetrics.gap;
		setTitle("星河办公");

		ELabel lb = new ELabel();
		lb.setText("所属单位");

		int elementA = 0;
		int elementB = B;
		int x = UIConstants.DPIAdjust(16);
		int y = elementA;
		EBeanUtilities.added(lb, panel, 0, y, 0, LayoutMetrics.rowHeight);
		
		y += (LayoutMetrics.rowHeight + elementB);
		int w = UIConstants.DPIAdjust(320);
		
		unitCombo = new EComboBox(UnitNames.names, UIConstants.DPIAdjust(320));
		EBeanUtilities.added(unitCombo, panel, x, y, w, LayoutMetrics.rowHeight);
		unitCombo.setSelectedIndex(selectedIndex);
		unitCombo.addActionListener(this);
		unitCombo.addPopupMenuListener(this);
		
		// Leaves a further row plus two gaps below the unit combo for the sub combo, which starts
		// hidden until a unit with sub-items is chosen.
		y += LayoutMetrics.rowHeight + B * 2;
		
		comboX = x;
		comboY = y;
		subCombo = new EComboBox(new String[0], UIConstants.DPIAdjust(320));
		EBeanUtilities.added(subCombo, panel, x, y, w, LayoutMetrics.rowHeight);
		subCombo.setVisible(false);
		y += (LayoutMetrics.rowHeight + elementB);
		
		y += UIConstants.DPIAdjust(20);
		int margin = x;
		// Moves OK right by two button widths and two gaps, so both buttons sit toward the right
		// edge.
		x += (LayoutMetrics.buttonWidth * 2 + B * 2);
		
		ok = new EButton("确定", panel, x, y, this);
		ok.setSize(LayoutMetrics.buttonWidth, LayoutMetrics.buttonHeight);
		ok.addActionListener(this);
		x += (LayoutMetrics.buttonWidth + B * 2);
		
		cancel = new EButton("取消", panel, x, y, this);
		cancel.setSize(LayoutMetrics.buttonWidth, LayoutMetrics.buttonHeight);
		cancel.addActionListener(this);
		y += LayoutMetrics.buttonHeight;
		x += (LayoutMetrics.buttonWidth + margin);
		
		
		// Receives the right edge (Cancel's right side plus the left margin) and the bottom below
		// the buttons, as accumulated above.
		init(-1, x, y);
	}

	/**
	 * action事件处理入口
	 * 
	 */
	public void actionPerformed(ActionEvent evt) {
		Object evtSource = evt.getSource();
		int x, y;
		String[] subItems;
		if (evtSource == ok) {//确定按钮
			selectedIndex = unitCombo.getSelectedIndex();
			applySelection();
		} else if (evtSource == unitCombo) {// 上一级下拉列表框
			selectedIndex = unitCombo.getSelectedIndex();
			// For example, selecting entry 6 returns UnitNames.subNames[1]; an entry not listed in
			// subIndexes returns null and hides the sub combo.
			subItems = getSubItems(selectedIndex);
			if (subItems != null) {
				subCombo.setVisible(true);
				// The old combo is removed and a new one built from subItems at comboX/comboY,
				// because the list is replaced rather than edited.
				panel.remove(subCombo);
				x = comboX;
				y = comboY;
				subCombo = new EComboBox(subItems, UIConstants.DPIAdjust(320));
				EBeanUtilities.added(subCombo, panel, x, y, UIConstants
						.DPIAdjust(320), LayoutMetrics.rowHeight);
			} else {
				subCombo.setVisible(false);
			}
		}
	}

    /**
     * 应用选择结果
     */
	private void applySelection() {
		try {
			if (validateSelection()) {
				String result = getSelectedPath();
				AppConfig.setValues(new int [] {49, 50}, new String [] {"Y", result});
				// Runs only after validation; close is reached only if both calls return without
				// an exception.
				AppConfig.saveUnit("Y", result);
				close();
			}
		} catch (Exception e) {
			// Any exception skips close, so the dialog stays open with hasError set.
			UnitSelectDialog.hasError = true;
		}
	}

    /**
     * 检验选择的有效性
     * @return 如果选择有效返回true
     */
	private boolean validateSelection() {
		// Index 0 of either combo is treated as "nothing chosen". With the sub combo visible, its
		// index must also be above 0; with it hidden, a unit index above 0 is enough.
		if (unitCombo.getSelectedIndex() > 0) {
			if (subCombo.isVisible() == true && subCombo.getSelectedIndex() > 0) {
				return true;
			} else if (subCombo.isVisible() == false) {
				return true;
			}
		}
		MessageBox.show("w13105");// 选择不完整时提示
		return false;
	}



	public void popupMenuCanceled(PopupMenuEvent e) {
	}

	public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
		
	}

	public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
 	}


	/**
	 * 根据当前选项序号获得下级菜单项
	 * 
	 * @param index 单位项的序号
	 * @return 下级菜单项，没有时返回null
	 */
	public static String[] getSubItems(int index) {
		// Walks subNames.length positions of subIndexes, so subIndexes must have at least as many
		// entries as subNames; the order of the two arrays must match.
		int n = UnitNames.subNames.length;
		for (int j = 0; j < n; j++) {
			if (index == subIndexes[j])
				return UnitNames.subNames[j];
		}
		return null;
	}

	/**
	 * 返回本次单位选择的完整路径
	 * @return 单位名称，有下级时以"/"连接下级名称
	 */
	public String getSelectedPath() {
		int index = unitCombo.getSelectedIndex();
        // For example, unit index 2 with sub index 3 gives names[2] + "/" + subNames[0][3]; an
        // index not in subIndexes returns the unit name alone.
        String result = UnitNames.names[index];
        int count = UnitNames.subNames.length;
        for(int j=0; j<count; j++)
        	if (index == UnitSelectDialog.subIndexes[j]) {
        		result =result+"/" +
        			UnitNames.subNames[j][subCombo.getSelectedIndex()];
        		break;
        	}
		return result;
	}

}
