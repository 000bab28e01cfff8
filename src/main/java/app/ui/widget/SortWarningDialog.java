/*
 * Warns about sort keys whose numbers may be stored as text, one key at a time. conditions is a
 * flat array of triples: a Boolean warn flag, a Boolean choice, and a String message. The label
 * shows the message of the current flagged triple. Each action event stores the radio choice into
 * that triple's second slot and moves on to the next flagged one. When none remain, the whole
 * array goes to the FillHandler, which is then locked, and the dialog closes.
 */
package app.ui.widget;

import emo.ebeans.EButton;
import emo.ebeans.EButtonGroup;
import emo.ebeans.EDialog;
import emo.ebeans.ELabel;
import emo.ebeans.ERadioButton;
import emo.ebeans.ETextArea;
import emo.ebeans.UIConstants;
import emo.interfaces.spreadsheet.Workbook;

import ui.LayoutMetrics;
import metrics.dialogs.DialogMetrics;

import app.sheet.fill.FillHandler;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 *     用于排序时的关键字代表数字提示对话框。
 */
public class SortWarningDialog extends EDialog implements ActionListener {
	/**
	 * 记录注册的控件ID
	 */
	private static int dialogId;

	/** 内容文本框 */
	private ETextArea hintText;

	private ELabel hintLabel;
	/** 用于询问的字样 */
	private ELabel questionLabel;

	/** 第一个单选按钮 */
	private ERadioButton ignoreTextRadio;

	/** 第二个单选按钮 */
	private ERadioButton textRadio;

	/** ERadioButton分组 */
	private EButtonGroup radioGroup;

    /** 表格模型 */
    protected Workbook sheetModel;

	/** 排序数据接口 */
	private FillHandler sortData;

	/** 所有有警告关键字条件的集合(格式: 是否有警告, 是否选择了第一个单选按钮, 警告文字) */
	private Object[] conditions;

	/** 当前需要警告的关键字的索引 */
	private int currentIndex;

	/**
	 * 构造函数。
	 * @param f	父框
	 * @param sm 表格模型
	 * @param data 排序数据接口
	 * @param conditions 所有有警告关键字条件的集合
	 */
	public SortWarningDialog(Frame f, Workbook sm, FillHandler data, Object[] conditions) {
		super(f, true);
		sheetModel = sm;
		this.conditions = conditions;
		sortData = data;
		// Starts at triple 0. showNextWarning then moves it to the first flagged triple, and
		// leaves it at 0 if no triple is flagged.
		currentIndex = 0;
		buildLayout();
	}

    /**
     * 创建布局。
     */
	private void buildLayout() {
		//设置标题
		setTitle("排序提醒");
        int y = UIConstants.DPIAdjust(3);
		// 创建提示文本区
		hintText = new ReadOnlyTextArea("由于含有文本格式的数字，以下排序关键字有可能不能按需排序：",
				panel, LayoutMetrics.leftMargin, y, DialogMetrics.width, 2 * LayoutMetrics.rowHeight);
		hintText.setOpaque(false);
		Dimension d = new Dimension(DialogMetrics.width, LayoutMetrics.rowHeight);
		hintLabel = new ELabel();
		hintLabel.setPreferredSize(d);
		// Fills the label before it is placed, so the first flagged message appears as soon as the
		// dialog opens.
		showNextWarning();
		y += 2 * LayoutMetrics.rowHeight;
		hintLabel.added(panel, LayoutMetrics.leftMargin, y);
		// 创建询问文本
		y += LayoutMetrics.rowHeight;
		questionLabel = new ELabel("您希望如何处理？");
		questionLabel.setSize(d);
		questionLabel.added(panel, LayoutMetrics.leftMargin, y);
		// 创建第一个单选按钮
		y += LayoutMetrics.rowHeight;
		ignoreTextRadio = new ERadioButton("将任何类似数字的内容排序(N)", true, 'N');
		ignoreTextRadio.added(panel, LayoutMetrics.leftMargin, y);
		// 创建第二个单选按钮
		y += LayoutMetrics.rowHeight;
		textRadio = new ERadioButton("分别将数字和以文本形式存储的数字排序(T)", false, 'T');
		textRadio.added(panel, LayoutMetrics.leftMargin, y);
		// 把两个单选按钮加到一个组里
		radioGroup = new EButtonGroup(new ERadioButton[] {ignoreTextRadio, textRadio}, this, null);
		// The first choice, sorting anything that looks like a number, is the default.
		radioGroup.setSelectIndex(0);
		//创建确定取消按钮
		ok = new EButton("确定", panel, DialogMetrics.width - 2 * LayoutMetrics.buttonWidth, DialogMetrics.height - LayoutMetrics.buttonHeight, this);
		ok.addActionListener(this);
		cancel = new EButton("取消", panel, DialogMetrics.width - LayoutMetrics.buttonWidth, DialogMetrics.height - LayoutMetrics.buttonHeight, this);
		// 记录注册的控件ID
		dialogId = init(dialogId, DialogMetrics.width, DialogMetrics.height);
	}

	/** 处理事件。
     *  @param e ActionEvent
     */
	public void actionPerformed(ActionEvent e) {
		// 跳转到下一个需要警告的关键字
		int max = conditions.length / 3;
		// Stays false when no later triple is flagged, and that ends the dialog.
		boolean foundWarning = false;
		// 记录完这个关键字的设置
		conditions[3 * currentIndex + 1] = radioGroup.getSelectIndex() == 0;
		// Moves past the triple just recorded, so the search starts after it. For example, with 9
		// elements flagged true, false, true, recording at 0 jumps to triple 2 and shows element
		// 8.
		currentIndex++;
		// 寻找下一个需要警告的关键字
		for (int i = currentIndex; i < max; i++) {
			// 确定这个关键字是否需要警告
			if ((Boolean)conditions[3 * i]) {
				foundWarning = true;
				// 加入警告语句
				hintLabel.setText((String)conditions[3 * i + 2]);
				currentIndex = i;
				break;
			}
		}
		// Unflagged triples are passed on unchanged, with their original second slot.
		if (!foundWarning) {
			// 统一将设置的参数传值到对应的排序数据接口
			sortData.setDialogParams(conditions);
			sortData.setLocked(true);
			close();
		}
	}

	/**
	 * 显示下一个需要警告的索引。
	 */
	private void showNextWarning() {
		// Integer division drops any elements beyond the last full triple.
		int max = conditions.length / 3;
		for (int i = currentIndex; i < max; i++) {
			// 确定这个关键字是否需要警告
			if ((Boolean)conditions[3 * i]) {
				// 加入警告语句
				hintLabel.setText((String)conditions[3 * i + 2]);
				currentIndex = i;
				break;
			}
		}
	}
}
