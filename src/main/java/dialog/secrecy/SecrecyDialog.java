/*
 * Edits a secrecy string held by a parent panel that implements SecrecyTarget. The string is a
 * level, two characters or the one-character first entry of levels, followed by a period. The
 * constructor runs initDialog, which builds the controls and then shows the dialog; buildControls
 * calls loadSecrecy first so the stored level can be preselected. On OK, the period length is
 * checked in bytes, and the concatenated string is written back and the panel repainted.
 */
package dialog.secrecy;

import emo.ebeans.EButton;
import emo.ebeans.EComboBox;
import emo.ebeans.EDialog;
import emo.ebeans.ELabel;
import emo.ebeans.ETextField;
import emo.ebeans.ETitle;
import emo.ebeans.UIConstants;
import emo.system.MessageBox;

import ui.LayoutMetrics;

import java.awt.FontMetrics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JPanel;

public class SecrecyDialog extends EDialog implements ActionListener{
	/** 涉密等级列表*/
	String[] levels = {"无", "秘密", "机密", "绝密"};
	/** 对话框布局管理状态 */
	private static int layoutState;
	/** 对话框宽 */
	public int dialogWidth;
	/** 对话框高 */
	public int dialogHeight;
	/** 当前控件的纵坐标 */
	private int yOffset;
	// 涉密等级
	private String level;
	// 保密期
	private String period;
	// 对话框可操作的控件
	private EComboBox levelBox;
	private ETextField periodField;
	/**
	 * Source and target of the secrecy string, used only when it implements SecrecyTarget.
	 */
	private JPanel parentPanel;
	
	public SecrecyDialog(EDialog parent, boolean modal, JPanel parentPanel) {
		super(parent, modal);
		this.parentPanel = parentPanel;
		initDialog();
	}

	private void initDialog() {
		setTitle("秘密等级");
		buildControls();
		show();
	}

	/** 构造对话框 */
	private void buildControls() {
		loadSecrecy();
		FontMetrics fm = getFontMetrics(UIConstants.FONT);
		// Both columns share one width. For example, a widest label of 60 with MARGIN 8 gives max
		// 76 and dialogWidth 160.
		int max = Math.max(fm.stringWidth("秘密等级(L)"), fm.stringWidth("保密期限(D)"));
		max += 2 * LayoutMetrics.MARGIN;
		dialogWidth = max + LayoutMetrics.MARGIN + max;

		dialogHeight = LayoutMetrics.TITLE_HEIGHT
				+ LayoutMetrics.COMBO_HEIGHT + LayoutMetrics.FIELD_HEIGHT
				+ LayoutMetrics.BUTTON_ROW_HEIGHT + LayoutMetrics.BOTTOM_MARGIN;
		
		ETitle selTitle = new ETitle("选项", dialogWidth);
		selTitle.added(panel, 0, yOffset);
		yOffset += LayoutMetrics.TITLE_HEIGHT;
		levelBox = new EComboBox(levels, max);
		levelBox.added(panel, LayoutMetrics.MARGIN, yOffset, new ELabel("秘密等级(L)", 'L'), max, this);
		// level comes from loadSecrecy and stays null when the parent is not a SecrecyTarget.
		levelBox.setSelectedItem(level);
		levelBox.addActionListener(this);
		yOffset += LayoutMetrics.COMBO_HEIGHT + LayoutMetrics.ROW_GAP;

		periodField = new ETextField();
		
		periodField.setSize(max,LayoutMetrics.FIELD_HEIGHT);
		periodField.added(panel, LayoutMetrics.MARGIN, yOffset, new ELabel("保密期限(D)", 'D'), max, this);
		// With the first level selected, the period stays disabled and empty, whatever period was
		// stored.
		if (levelBox.getSelectedIndex() == 0) {
			periodField.setEnabled(false);
		} else {
			periodField.setText(period);
		}

		cancel = new EButton("取消");
		// Cancel is flush right on the bottom row, and OK is one button width plus a margin to its
		// left.
		cancel.added(panel, dialogWidth - LayoutMetrics.BUTTON_WIDTH, dialogHeight - LayoutMetrics.BUTTON_ROW_HEIGHT);
		
		ok = new EButton("确定");
		ok.added(panel, dialogWidth - LayoutMetrics.BUTTON_WIDTH * 2 - LayoutMetrics.MARGIN, dialogHeight - LayoutMetrics.BUTTON_ROW_HEIGHT, this);
		ok.addActionListener(this);
		layoutState = init(layoutState, dialogWidth, dialogHeight);
	}

	/** 加载涉密等级及保密期 */
	private void loadSecrecy() {
		// 前两个字符为涉密等级, 其余为保密期限
		if (parentPanel instanceof SecrecyTarget) {
			String secret = ((SecrecyTarget) parentPanel).getSecrecy();
			int len = secret.length();
			// A length of one covers "无", which carries no period; otherwise the first two
			// characters are the level, so "机密二十年" gives "机密" and "二十年".
			if(len == 1) {
				level = secret;
				period = "";
			}else {
		    level = secret.substring(0,2);
			period = secret.substring(2, len);
			}
		}
	}

	/** 事件监听 */
	@Override
	public void actionPerformed(ActionEvent e) {
		Object source = e.getSource();
		//点击“确定”时 重新设置涉密等级及保密期
		if(source == ok) {
			// OK does nothing for a parent that is not a SecrecyTarget and keeps the dialog open
			// when validation fails.
			if (parentPanel instanceof SecrecyTarget) {
				if(validateInput()) {
					level = (String) levelBox.getSelectedItem();				
					period = periodField.getText();			
					((SecrecyTarget) parentPanel).setSecrecy(level.concat(period));
					parentPanel.repaint();
					close();
				}
			}
		}
		if(source == levelBox) {
			int index = levelBox.getSelectedIndex();
			// Choosing a level overwrites any typed period with that level's preset: empty for
			// index 0, then "一年", "二十年" or "三十年".
			if(index == 0) {
				periodField.setEnabled(false);
				periodField.setText("");
			} else if(index == 1){
				periodField.setEnabled(true);
				periodField.setText("一年");
			} else if(index == 2){
				periodField.setEnabled(true);
				periodField.setText("二十年");
			} else {
				periodField.setEnabled(true);
				periodField.setText("三十年");
			}
		}
	}

	/**
	 * 保密期限最多十二个字节
	 * @return 长度合法时返回 true
	 */
	private boolean validateInput() {
		// getBytes uses the platform default charset, so "二十年" counts 6 bytes in GBK but 9 in
		// UTF-8.
		byte[] periodBytes = periodField.getText().getBytes();
		int bytesCount = periodBytes.length;
		int maxLen = 12;
		
		if (bytesCount > maxLen) {
			MessageBox.showMessage(this, "w10969", String.valueOf(maxLen), "");			
			return false;
		}
		return true;
	}

	@Override
	protected void extraAction() {
		// Only OK's listener is removed here before the fields are dropped.
		ok.removeActionListener(this);	
		periodField = null;
		levelBox = null;
	}
}
