/*
 * A modal dialog that edits the pinyin search settings of a CellDropdown2: whether search is on,
 * and which multi-keyword mode is chosen. The constructor reads the current editing flag and focus
 * index to preselect the controls. actionPerformed keeps the check box and keyword radios enabled
 * in step with the on/off choice. OK writes the choice back as an editing flag plus a focus index,
 * which is -1 or the chosen keyword radio's position.
 */
package app.filter.dialog;

import app.filter.view.CellDropdown2;

import emo.ebeans.EButton;
import emo.ebeans.EButtonGroup;
import emo.ebeans.ECheckBox;
import emo.ebeans.EDialog;
import emo.ebeans.ERadioButton;
import emo.ebeans.ETitle;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import ui.LayoutMetrics;

public class PinyinSearchDialog extends EDialog implements ActionListener {

	private ERadioButton openRadio;
	private ERadioButton closeRadio;
	private EButtonGroup openCloseGroup;
	private ERadioButton allKeywordsRadio;
	private ERadioButton anyKeywordRadio;
	private ERadioButton fullKeywordRadio;
	private EButtonGroup keywordGroup;
	private ECheckBox multiKeywordCheck;
	/**
	 * Shared by all instances: it holds what init returns and is passed back into init the next
	 * time controls are built.
	 */
	private static int savedPosition;
	
	private CellDropdown2 settings;

	public PinyinSearchDialog(Frame frame, CellDropdown2 settings) {
		super(frame, true);
		// With null settings no controls are built and the dialog stays empty.
		if (settings != null) {
			this.settings = settings;
			buildControls(settings.isEditing(), settings.getFocusIndex());
		}
	}

	public void actionPerformed(ActionEvent e) {
		Object src = e.getSource();
		if (src == openRadio) {
			multiKeywordCheck.setEnabled(true);
			// Turning search on re-enables the check box, and the three keyword radios follow its
			// selected state.
			allKeywordsRadio.setEnabled(multiKeywordCheck.isSelected());
			anyKeywordRadio.setEnabled(multiKeywordCheck.isSelected());
			fullKeywordRadio.setEnabled(multiKeywordCheck.isSelected());
		} else if (src == closeRadio) {
			multiKeywordCheck.setEnabled(false);
			allKeywordsRadio.setEnabled(false);
			anyKeywordRadio.setEnabled(false);
			fullKeywordRadio.setEnabled(false);
		} else if (src == multiKeywordCheck) {
			allKeywordsRadio.setEnabled(multiKeywordCheck.isSelected());
			anyKeywordRadio.setEnabled(multiKeywordCheck.isSelected());
			fullKeywordRadio.setEnabled(multiKeywordCheck.isSelected());
		} else if (src == ok) {
			// Index 1 is the close radio, so search off stores editing false and focus -1.
			if (openCloseGroup.getSelectIndex() == 1) {
				settings.setEditing(false);
				settings.setFocusIndex(-1);
				close();
			} else {
				settings.setEditing(true);
				// The focus index is the keyword radio's position (0 all, 1 any, 2 full) only when
				// multi-keyword is enabled and checked; otherwise it is -1.
				if (multiKeywordCheck.isEnabled() && multiKeywordCheck.isSelected()) {
					settings.setFocusIndex(keywordGroup.getSelectIndex());
				} else {
					settings.setFocusIndex(-1);
				}
			}
			close();
		} else if (src == cancel) {
			close();
		}
	}

	private void buildControls(boolean editing, int focusIndex) {
		setTitle("拼音检索设置");
		int width = 2 * LayoutMetrics.padding + LayoutMetrics.gap + LayoutMetrics.lineHeight;
		new ETitle("检索方式", width).added(panel, 0, 0);
		new ETitle("拼音检索", 0).added(panel, LayoutMetrics.unit, LayoutMetrics.unit);
		openRadio = new ERadioButton("开启", false, 'O');
		openRadio.added(panel, LayoutMetrics.unit * 2, LayoutMetrics.unit * 2 + 2);
		openRadio.addActionListener(this);
		closeRadio = new ERadioButton("关闭", false, 'C');
		closeRadio.added(panel, LayoutMetrics.unit * 10, LayoutMetrics.unit * 2 + 2);
		closeRadio.addActionListener(this);
		openCloseGroup = new EButtonGroup(new ERadioButton[]{openRadio, closeRadio}, this, null);
		// Editing true selects the open radio (index 0), and false selects the close radio (index
		// 1).
		openCloseGroup.setSelectIndex(editing ? 0 : 1);
		new ETitle("检索条件", width).added(panel, 0, 5 * LayoutMetrics.unit);
		
		// Checked when focus is -1 with editing off, or when focus is 0 or above; for example,
		// editing on with focus -1 leaves it unchecked.
		multiKeywordCheck = new ECheckBox("多组关键词筛选", (focusIndex == -1 && !editing) || focusIndex >= 0, 'M', this);
		multiKeywordCheck.added(panel, LayoutMetrics.unit, LayoutMetrics.unit * 6);
		multiKeywordCheck.setEnabled(openRadio.isSelected());
		multiKeywordCheck.addActionListener(this);
		allKeywordsRadio = new ERadioButton("包含全部关键词组", focusIndex == 0, 'A');
		allKeywordsRadio.added(panel, LayoutMetrics.unit * 2, LayoutMetrics.unit * 8);
		allKeywordsRadio.setEnabled(multiKeywordCheck.isEnabled() && multiKeywordCheck.isSelected());
		// The any-keyword radio is also chosen when focus is -1, so that case still preselects one
		// radio.
		anyKeywordRadio = new ERadioButton("包含任意关键词组", focusIndex == -1 || focusIndex == 1, 'P');
		anyKeywordRadio.added(panel, LayoutMetrics.unit * 10, LayoutMetrics.unit * 8);
		anyKeywordRadio.setEnabled(multiKeywordCheck.isEnabled() && multiKeywordCheck.isSelected());
		fullKeywordRadio = new ERadioButton("包含完整关键词", focusIndex == 2, 'L');
		fullKeywordRadio.added(panel, LayoutMetrics.unit * 2, LayoutMetrics.unit * 10);
		fullKeywordRadio.setEnabled(multiKeywordCheck.isEnabled() && multiKeywordCheck.isSelected());
		keywordGroup = new EButtonGroup(
				new ERadioButton[]{allKeywordsRadio, anyKeywordRadio, fullKeywordRadio},
				this, null);
		// Passes the width and an 18-unit height, and keeps the result in the static position.
		savedPosition = init(savedPosition, width, 18 * LayoutMetrics.unit);
		// OK sits two button widths plus a margin from the right edge, and cancel sits one button
		// width from it.
		ok = new EButton("确定", panel, width - LayoutMetrics.buttonWidth * 2 - LayoutMetrics.margin,
				17 * LayoutMetrics.unit - 2, this);
		ok.addActionListener(this);
		cancel = new EButton("取消", panel, width - LayoutMetrics.buttonWidth,
				17 * LayoutMetrics.unit - 2, this);
		cancel.addActionListener(this);
	}
}
