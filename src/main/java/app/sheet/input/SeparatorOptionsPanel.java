package app.sheet.input;

import emo.commonkit.font.FontCache;
import emo.commonkit.font.TextFontMetrics;
import emo.ebeans.EBeanUtilities;
import emo.ebeans.ECheckBox;
import emo.ebeans.EComboBox;
import emo.ebeans.ELabel;
import emo.ebeans.ETextField;
import emo.ebeans.ETitle;
import emo.ebeans.UIConstants;
import ui.LayoutMetrics;
import ui.layout.LayoutConstants;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;

/**
 * 文本分列中分隔符号的选择面板
 *
 */
public class SeparatorOptionsPanel extends JPanel implements ActionListener,
		ItemListener, AdjustmentListener {

	/**
	 * 下部预览面板横向可显示的宽度
	 */
	private int visibleWidth;

	/**
	 * 下部预览面板纵向可显示的高度
	 */
	private int visibleRows;

	private TextFontMetrics font;

	/**
	 * 文本识别符号的索引
	 */
	private int quoteIndex;

	/**
	 * 用户输入的自定义分隔符
	 */
	private char customSeparator;

	private boolean[] selectedFlags;

	private TextWrapper model;

	private JScrollBar horizontalBar;

	private JScrollBar verticalBar;

	private ELabel descriptionLabel;

	private ELabel spacerLabel;

	/**
	 * 文本标识符号标签
	 */
	private ELabel qualifierLabel;

	/**
	 * 分隔符标题标签
	 */
	private ETitle separatorTitle;

	private ETitle otherTitle;

	private ETitle previewTitle;

	private ECheckBox tabCheckBox;

	private ECheckBox spaceCheckBox;

	private ECheckBox semicolonCheckBox;

	/**
	 * 逗号分隔选项
	 */
	private ECheckBox commaCheckBox;

	/**
	 * 换行符选项
	 */
	private ECheckBox newlineCheckBox;

	/**
	 * 用户自定义分隔符号
	 */
	private ECheckBox otherCheckBox;

	/**
	 * 连续分隔符号作为单一处理选项
	 */
	private ECheckBox consecutiveCheckBox;

	private EComboBox qualifierCombo;

	/**
	 * 最下部的预览面板
	 */
	private ListPreviewPanel previewPane;

	/**
	 * 自定义分隔符的输入框
	 */
	private ETextField customField;

	/**
	 * 分隔符选项面板构造函数
	 *
	 * @param textWrapper 文本包装器
	 * @param borderStyle 传给复选框和下拉列表的参数
	 */
	public SeparatorOptionsPanel(TextWrapper textWrapper, DialogHost borderStyle) {
		super(null);

		model = textWrapper;
		quoteIndex = textWrapper.getSeparatorMode();

		customSeparator = textWrapper.getSeparatorChar();
		selectedFlags = textWrapper.getFlags();

		// 此面板不要背景
		setOpaque(false);
		setPreferredSize(new Dimension(LayoutConstants.panelWidth,
				LayoutConstants.panelHeight));

		font = (TextFontMetrics) FontCache.getFontMetrics(UIConstants.FONT);

		// 文本识别符号标签宽度和各复选框宽度
		int minSize;

		int labelWidth;

		labelWidth = EBeanUtilities.getTextWidth("文本识别符号(Q):", UIConstants.FONT, 0, 0) + 5;
		minSize = EBeanUtilities.getTextWidth(" 制表符(T)", UIConstants.FONT, 0, 0)
				+ LayoutConstants.CHECKBOX_PADDING;

		// 有如下分隔符:制表符,空格,分号,逗号,换行符和其他
		int spaceX, semicolonX, commaX, newlineX, otherX, customX;

		spaceX = LayoutConstants.leftIndent + minSize;
		minSize = EBeanUtilities.getTextWidth(" 空格(S)", UIConstants.FONT, 0, 0)
				+ LayoutConstants.CHECKBOX_PADDING;

		semicolonX = spaceX + minSize;
		// 分号
		minSize = EBeanUtilities.getTextWidth(" 分号(M)", UIConstants.FONT, 0, 0)
				+ LayoutConstants.CHECKBOX_PADDING;

		commaX = semicolonX + minSize;
		// 逗号
		minSize = EBeanUtilities.getTextWidth(" 逗号(C)", UIConstants.FONT, 0, 0)
				+ LayoutConstants.CHECKBOX_PADDING;

		newlineX = commaX + minSize;
		// 换行符
		minSize = EBeanUtilities.getTextWidth("换行符(J)", UIConstants.FONT, 0, 0)
				+ LayoutConstants.CHECKBOX_PADDING;

		otherX = newlineX + minSize;
		// 其它

		minSize = EBeanUtilities.getTextWidth(" 其他(O)", UIConstants.FONT, 0, 0)
				+ LayoutConstants.CHECKBOX_PADDING;
		customX = otherX + minSize;

		int temp = LayoutConstants.panelWidth / 2;

		// 分隔符标签所在Y坐标
		int titleY = LayoutMetrics.rowHeight + LayoutMetrics.TITLE_HEIGHT
				+ LayoutConstants.gap;

		// 分隔符选项所在Y坐标
		int choiceY = titleY + LayoutMetrics.TITLE_HEIGHT;

		// 其他
		int remarkY = choiceY + LayoutMetrics.FIELD_HEIGHT + LayoutConstants.gap;

		// 文本分隔符下拉列表和连续分隔符复选所在Y坐标
		int comboY = remarkY + LayoutMetrics.TITLE_HEIGHT;

		// 预览所在Y坐标
		int previewY = LayoutConstants.panelHeight - LayoutConstants.previewHeight
				- LayoutMetrics.TITLE_HEIGHT - LayoutConstants.gap;

		// 预览中数据所在Y坐标
		int tableY = previewY + LayoutMetrics.TITLE_HEIGHT + LayoutConstants.gap;

		this.visibleRows = LayoutConstants.PREVIEW_VISIBLE_HEIGHT;
		this.visibleWidth = LayoutConstants.panelWidth - LayoutConstants.CONTENT_INSET;

		// 中部
		// 对话框说明
		descriptionLabel = new ELabel("本步骤选择参与文本分列的分隔符号。");
		descriptionLabel.added(this, 0, 0);

		// 间隔
		spacerLabel = new ELabel(" ");
		spacerLabel.added(this, 0, LayoutMetrics.rowHeight);

		// 分隔符号标题
		separatorTitle = new ETitle("分隔符号", LayoutConstants.panelWidth);
		separatorTitle.added(this, 0, titleY);

		// 分隔符
		tabCheckBox = new ECheckBox(" 制表符(T)", selectedFlags[0], 'T',
				borderStyle, this);
		tabCheckBox.added(this, LayoutConstants.leftIndent, choiceY);

		spaceCheckBox = new ECheckBox(" 空格(S)", selectedFlags[1], 'S',
				borderStyle, this);
		spaceCheckBox.added(this, spaceX, choiceY);
		spaceCheckBox.addActionListener(this);

		semicolonCheckBox = new ECheckBox(" 分号(M)", selectedFlags[2], 'm',
				borderStyle, this);
		semicolonCheckBox.added(this, semicolonX, choiceY);

		commaCheckBox = new ECheckBox(" 逗号(C)", selectedFlags[3], 'C',
				borderStyle, this);
		commaCheckBox.added(this, commaX, choiceY);

		newlineCheckBox = new ECheckBox("换行符(J)", selectedFlags[6], 'J',
				borderStyle, this);
		newlineCheckBox.added(this, newlineX, choiceY);

		otherCheckBox = new ECheckBox(" 其他(O)", selectedFlags[4], 'O',
				borderStyle, this);
		otherCheckBox.added(this, otherX, choiceY);

		customField = new ETextField(
				customSeparator == '\u0000' ? "" : String
						.valueOf(customSeparator), LayoutConstants.FIELD_WIDTH);
		EBeanUtilities.added(customField, this, customX, choiceY,
				LayoutConstants.FIELD_WIDTH, LayoutMetrics.FIELD_HEIGHT);
		customField.setEnabled(true);
		customField.setLimit(1);
		customField.setUpdateListener(this);

		// “连续分隔符号作为单一分隔符处理”复选
		consecutiveCheckBox = new ECheckBox("连续分隔符号作为单个处理(R)",
				selectedFlags[5], 'r', borderStyle, this);
		consecutiveCheckBox.added(this, LayoutConstants.leftIndent, comboY);

		otherCheckBox.addItemListener(this);

		// 其他
		otherTitle = new ETitle("其他", LayoutConstants.panelWidth);
		otherTitle.added(this, 0, remarkY);

		// 文本分隔符
		qualifierLabel = new ELabel("文本识别符号(Q):", 'q');

		Object[] qualifiers = { "\"", "'", "{无}" };
		qualifierCombo = new EComboBox(qualifiers, LayoutConstants.COMBO_WIDTH);
		qualifierCombo.setSelectedIndex(quoteIndex);
		temp = font.stringWidth("连续分隔符号作为单个处理(R)");
		qualifierCombo.added(this, temp >= LayoutConstants.panelWidth / 2 ? temp + 40
				: LayoutConstants.panelWidth / 2, comboY,
				qualifierLabel, labelWidth, borderStyle);
		qualifierCombo.addActionListener(this);

		// 预览
		previewTitle = new ETitle("预览", LayoutConstants.panelWidth);
		previewTitle.added(this, 0, previewY);

		// 表格预览面板
		previewPane = new ListPreviewPanel(textWrapper);

		JScrollPane pane = EBeanUtilities.getPane(previewPane, 26);

		horizontalBar = pane.getHorizontalScrollBar();
		verticalBar = pane.getVerticalScrollBar();

		horizontalBar.setUnitIncrement(font.stringWidth("M"));
		verticalBar.setUnitIncrement(LayoutConstants.lineHeight);

		if (textWrapper.getTotalHeight() <= visibleRows) {
			verticalBar.setEnabled(false);
		}

		if (textWrapper.getMaxWidth() <= visibleWidth) {
			horizontalBar.setEnabled(false);
		}

		verticalBar.addAdjustmentListener(this);

		EBeanUtilities.added(pane, this, 0, tableY, LayoutConstants.panelWidth,
				LayoutConstants.previewHeight);
	}

	/**
	 * 其他分隔符号输入框,检查框,下拉列表和自定义分隔符输入框
	 */
	@Override
	public void actionPerformed(ActionEvent evt) {
		if (evt == null) {
			return;
		}

		Object source = evt.getSource();

		if (source == customField) {
			String text = customField.getText();

			if (text.length() == 0) {
				customSeparator = '\u0000';
			} else {
				customSeparator = text.charAt(0);
			}

			selectedFlags[4] = true;
			model.setSeparatorChar(customSeparator);

			otherCheckBox.setSelected(true);
		} else {
			if (source == spaceCheckBox) {
				consecutiveCheckBox.setSelected(spaceCheckBox.isSelected());
			}

			// 根据选择的分隔符,记录状态
			selectedFlags[0] = tabCheckBox.isSelected();
			selectedFlags[1] = spaceCheckBox.isSelected();
			selectedFlags[2] = semicolonCheckBox.isSelected();
			selectedFlags[3] = commaCheckBox.isSelected();
			selectedFlags[4] = otherCheckBox.isSelected();
			selectedFlags[5] = consecutiveCheckBox.isSelected();
			selectedFlags[6] = newlineCheckBox.isSelected();

			model.setSeparatorMode(qualifierCombo.getSelectedIndex());
		}

		model.setFlags(selectedFlags);
		model.computeColumns();

		refresh();
	}

	/**
	 * 根据当前的模型刷新本面板
	 */
	protected void refresh() {
		// 根据横向最大表格宽度,判断是否禁用滚动栏
		if (model.getMaxWidth() <= visibleWidth) {
			horizontalBar.setEnabled(false);
		} else {
			horizontalBar.setEnabled(true);
		}

		previewPane.reveal();

		// 重画本面板
		repaint();
	}

	/**
	 * 自定义分隔符号检查框选取事件响应
	 */
	@Override
	public void itemStateChanged(ItemEvent itemevent) {
		if (otherCheckBox.isSelected()) {
			customField.requestFocus();

			int temp = verticalBar.getValue();
			int increment = verticalBar.getUnitIncrement();
			int startRow = temp / increment;

			model.layoutRows(startRow);
			model.computeColumns();
			refresh();
		}
	}

	/**
	 * 响应预览面板的滚动事件
	 */
	@Override
	public void adjustmentValueChanged(AdjustmentEvent e) {
		int value = e.getValue(); // 获得调整数
		int newValue = value / LayoutConstants.lineHeight;
		newValue = (newValue + 1) * LayoutConstants.lineHeight;

		int extra = value % LayoutConstants.lineHeight; // 余数

		JScrollBar bar = (JScrollBar) e.getAdjustable();
		// 未对齐到行高时调整到下一行
		if (extra != 0) {
			bar.setValue(newValue);
		}

		int temp = verticalBar.getValue();
		int increment = verticalBar.getUnitIncrement();
		int startRow = temp / increment;

		model.layoutRows(startRow);
		model.computeColumns();
		refresh();
	}

	/**
	 * 根据垂直滚动条的当前位置设置模型的起始行
	 */
	protected void applyVerticalScroll() {
		int startRow = verticalBar.getValue() / verticalBar.getUnitIncrement();

		model.layoutRows(startRow);
	}

	/**
	 * 移除监听器并释放控件引用
	 */
	protected void releaseResources() {
		this.removeAll();
		horizontalBar = null;
		verticalBar.addAdjustmentListener(null);
		verticalBar = null;
		descriptionLabel = null;
		spacerLabel = null;
		qualifierLabel = null;
		separatorTitle = null;
		otherTitle = null;
		previewTitle = null;
		tabCheckBox = null;
		spaceCheckBox = null;
		semicolonCheckBox = null;
		commaCheckBox = null;
		newlineCheckBox = null;
		otherCheckBox.addItemListener(null);
		otherCheckBox = null;
		consecutiveCheckBox = null;

		qualifierCombo.addActionListener(null);
		qualifierCombo = null;
		previewPane = null;

		customField.clearReference();
		customField.setUpdateListener(null);
		customField = null;
	}
}
