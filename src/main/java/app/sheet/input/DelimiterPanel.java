/*
 * Builds the delimiter step of a text-splitting dialog, with every control placed by absolute
 * coordinates. It offers checkboxes for tab, space, semicolon, comma, newline and one custom
 * character, a merge-consecutive option, a text qualifier combo and a scrolled preview. The
 * constructor copies the qualifier index, the custom character and the flag array out of the
 * shared TextWrapper. Each control change goes through actionPerformed, which writes those values
 * back, asks the wrapper to computeColumns and calls refresh. Vertical scrolling snaps to whole
 * rows and tells the wrapper the new top row before recomputing.
 */
package app.sheet.input;

import ui.LayoutMetrics;
import dialog.layout.LayoutConstants;
import static ui.layout.LayoutConstants.CHECKBOX_PADDING;
import static ui.layout.LayoutConstants.COMBO_WIDTH;
import static ui.layout.LayoutConstants.FIELD_WIDTH;
import static ui.layout.LayoutConstants.labelIndent;
import static ui.layout.LayoutConstants.lineHeight;
import static ui.layout.LayoutConstants.panelHeight;
import static ui.layout.LayoutConstants.panelWidth;
import static ui.layout.LayoutConstants.previewGap;
import emo.ebeans.EBeanUtilities;
import emo.ebeans.EButton;
import emo.ebeans.ECheckBox;
import emo.ebeans.EComboBox;
import emo.ebeans.ELabel;
import emo.ebeans.ETextField;
import emo.ebeans.ETitle;
import emo.ebeans.UIConstants;

import java.awt.Dimension;
import java.awt.FontMetrics;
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
 * 设置分隔符号界面
 */

public class DelimiterPanel extends JPanel implements AdjustmentListener,
		ActionListener, ItemListener
{

	private static final long serialVersionUID = 1L;

	private FontMetrics metrics;

	private ELabel modeLabel, qualifierLabel;

	private ETitle separatorTitle, previewTitle, otherTitle;

	private ECheckBox tabCheck, spaceCheck, semicolonCheck, commaCheck,
			otherCheck, mergeCheck, newlineCheck;

	private EComboBox quoteCombo;

	private ListPreviewPanel previewTable;

	private EButton backButton, advancedButton, nextButton, cancelButton;

	private JScrollBar horizontalBar, verticalBar;

	/**
	 * quoteIndex is the qualifier combo position (0 double quote, 1 single quote, 2 none). It is
	 * read from getSeparatorMode and written back through setSeparatorMode, so that wrapper
	 * property carries the qualifier choice.
	 */
	private int contentWidth, verticalLimit, quoteIndex;

	/**
	 * '\0' means no custom separator and shows as an empty text field; otherwise this holds the
	 * first character typed.
	 */
	private char customChar;

	private ETextField customCharField;

	private TextWrapper modelSettings;

	private JScrollPane scrollPane;

	/**
	 * Exchanged with the wrapper through getFlags and setFlags: index 0 is tab, 1 space, 2
	 * semicolon, 3 comma, 4 other, 5 merge consecutive separators, 6 newline, so newline comes
	 * after merge even though its checkbox is drawn before Other.
	 */
	private boolean[] selectionFlags;

	private DialogHost owner;

	public DelimiterPanel(TextWrapper dlgSettings,
			String contentText, DialogHost dlg)
	{
		super(null);
		modelSettings = dlgSettings;// 获取传递过来的参数值
		owner = dlg;
		quoteIndex = modelSettings.getSeparatorMode();
		customChar = modelSettings.getSeparatorChar();
		selectionFlags = modelSettings.getFlags();
		setOpaque(false);

		setPreferredSize(new Dimension(panelWidth, panelHeight));
		metrics = getFontMetrics(UIConstants.FONT);
		// 分列方式
		modeLabel = new ELabel("请选择分列方式");
		int x = 0, y = 0;
		modeLabel.added(this, x, y);

		int yDelimiterTitle = LayoutMetrics.z;// 提取分割符号
		int yTitle = LayoutMetrics.z + 3;
		int yCheck = LayoutMetrics.z * 2 + LayoutMetrics.a * 2; // 创建复选框y坐标
		int yCheck2 = LayoutMetrics.z * 3 + LayoutMetrics.a * 4; // 创建复选框y坐标
		int yOtherTitle = LayoutMetrics.z * 4 + LayoutMetrics.a * 6;

		int y1 = LayoutMetrics.z + LayoutMetrics.b
				+ 10;// 分隔符号标题y坐标
		int y2 = y1 + LayoutMetrics.c;// 复选框y坐标
		// Each checkbox slot is its label width plus CHECKBOX_PADDING, and x1 to x6 add these up
		// from labelIndent so tab, space, semicolon, comma, newline, Other and the custom field
		// sit left to right on row y2. For example, labelIndent 10 with widths 60 and 50 puts
		// space at 70 and semicolon at 120.
		int width1 = EBeanUtilities.getTextWidth(" 制表符(T)",
				UIConstants.FONT, 0, 0)
				+ CHECKBOX_PADDING;// 设定第一个tab标签栏的宽度
		int width2 = EBeanUtilities.getTextWidth(" 空格(S)",
				UIConstants.FONT, 0, 0)
				+ CHECKBOX_PADDING;
		int width3 = EBeanUtilities.getTextWidth(" 分号(M)",
				UIConstants.FONT, 0, 0)
				+ CHECKBOX_PADDING;
		int width4 = EBeanUtilities.getTextWidth(" 逗号(C)",
				UIConstants.FONT, 0, 0)
				+ CHECKBOX_PADDING;
		int width5 = EBeanUtilities.getTextWidth("换行符(J)",
				UIConstants.FONT, 0, 0)
				+ CHECKBOX_PADDING;
		int width6 = EBeanUtilities.getTextWidth(" 其他(O)",
				UIConstants.FONT, 0, 0)
				+ CHECKBOX_PADDING;// 设定第6个标签栏的宽度;
		int width7 = EBeanUtilities.getTextWidth("文本识别符号(Q):",
				UIConstants.FONT, 0, 0)+5;// 文本识别符号标签宽度
		int x1 = labelIndent + width1; // 获取复选栏x坐标
		int x2 = x1 + width2;
		int x3 = x2 + width3;
		int x4 = x3 + width4;
		int x5 = x4 + width5;// 设定映射控件的x坐标;
		int x6 = x5 + width6;
		int x7 = panelWidth / 2;// 设定下拉列表框的坐标
		
		
		int yOtherCheck = y2 + LayoutMetrics.f + previewGap; // 其他标题y坐标

		int yChange = yOtherCheck + LayoutMetrics.c;
		separatorTitle = new ETitle("选择分隔符号", panelWidth);
		separatorTitle.added(this, x, y1);
		tabCheck = new ECheckBox(" 制表符(T)", selectionFlags[0],'T',dlg,this);
		tabCheck.added(this, labelIndent, y2);

		spaceCheck = new ECheckBox(" 空格(S)", selectionFlags[1],'S',dlg,this);
		spaceCheck.added(this, x1, y2);

		// Only spaceCheck registers this panel as action listener here, so actionPerformed can
		// copy its state onto mergeCheck.
		spaceCheck.addActionListener(this);
		semicolonCheck = new ECheckBox(" 分号(M)", selectionFlags[2],'m',dlg,this);
		semicolonCheck.added(this, x2, y2);
		commaCheck = new ECheckBox(" 逗号(C)", selectionFlags[3],'C',dlg,this);
		commaCheck.added(this, x3, y2);
		newlineCheck = new ECheckBox("换行符(J)", selectionFlags[6],'J',dlg,this);
		newlineCheck.added(this, x4, y2);

		otherCheck = new ECheckBox(" 其他(O)", selectionFlags[4],'O',dlg,this);
		otherCheck.added(this, x5, y2);
		// 分隔符TEXTFIELD
		customCharField = new ETextField(customChar == '\0' ? ""
				: String.valueOf(customChar), FIELD_WIDTH );
		EBeanUtilities.added(customCharField,this, x6, y2, FIELD_WIDTH, LayoutMetrics.f);
		customCharField.setEnabled(true);
		// actionPerformed keeps only charAt(0), so a single character is all the custom separator
		// can carry.
		customCharField.setLimit(1);
		customCharField.setUpdateListener(this);
		// 连续分隔符号作为单个处理
		mergeCheck = new ECheckBox("连续分隔符号作为单个处理(R)",
				selectionFlags[5],'r',dlg,this);

		mergeCheck.added(this, labelIndent, yChange);

		// Item events from Other go to itemStateChanged, which moves focus to the custom field
		// when Other becomes checked.
		otherCheck.addItemListener(this);

		// 其他标题
		otherTitle = new ETitle("其他", panelWidth);
		otherTitle.added(this, x, yOtherCheck);
		// 文本清识别符号
		qualifierLabel = new ELabel("文本识别符号(Q):",'q');
		// 文本识别符号下拉列表框
		Object[] list = { "\"", "'", "{无}" };
		quoteCombo = new EComboBox(list, COMBO_WIDTH);
		quoteCombo.setSelectedIndex(quoteIndex);

		int stringwidth = metrics.stringWidth("连续分隔符号作为单个处理(R)");

		// The combo goes at half the panel width unless the merge label reaches that far; then it
		// moves to label width plus 40, e.g. panelWidth 400 and a 220-pixel label put it at 260
		// instead of 200.
		quoteCombo.added(this, x7 <= stringwidth ? stringwidth + 40 : x7,
				yChange, qualifierLabel, width7, dlg);// 下拉文本框

		quoteCombo.addActionListener(this);
		// 预览表格
		previewTable = new ListPreviewPanel(modelSettings);
		scrollPane = EBeanUtilities.getPane(previewTable,26);

		// The preview title sits r + c + previewGap above the bottom and the table starts c +
		// previewGap below the title, so the table's bottom edge (yTablePreview + r) lands exactly
		// on panelHeight.
		int slider = panelHeight - LayoutConstants.r - LayoutMetrics.c
				- previewGap; // 预览距离顶层的坐标
		int yTablePreview = slider + LayoutMetrics.c + previewGap;
		// 预览坐标y
		previewTitle = new ETitle("预览", panelWidth);
		previewTitle.added(this, x, slider);
		horizontalBar = scrollPane.getHorizontalScrollBar();
		verticalBar = scrollPane.getVerticalScrollBar();
		horizontalBar.setUnitIncrement(metrics.stringWidth("M"));
		verticalBar.setUnitIncrement(lineHeight);

		// Each bar starts disabled when the wrapper's content fits its limit; refresh later
		// re-evaluates only the horizontal one.
		if (dlgSettings.getTotalHeight() <= verticalLimit)
		{
			verticalBar.setEnabled(false);
		}
		if (dlgSettings.getMaxWidth() <= contentWidth)
		{
			horizontalBar.setEnabled(false);
		}
		// Only vertical scrolling is listened to, because it changes which rows the wrapper lays
		// out.
		verticalBar.addAdjustmentListener(this);
		ELabel.add(this, scrollPane, x, yTablePreview, panelWidth,
				LayoutConstants.r);
	}

	/**
	 * Every path except the Next and Cancel sources ends by pushing selectionFlags into the
	 * wrapper, recomputing columns and refreshing the preview.
	 */
	public void actionPerformed(ActionEvent e)
	{
		if (e == null)
		{
			return;
		}
		Object component = e.getSource();

		// Editing the custom field stores its first character, or '\0' when empty, and also turns
		// Other on, both in the flag array and on the checkbox, so typing a character selects it.
		if (component == customCharField)
		{
			String customValue = customCharField.getText();										
			 if (customValue.length() == 0)
			{
				customChar = '\0';
			}
			else
			{
				customChar = customValue.charAt(0);
			}  
			selectionFlags[4]=true;
            
			modelSettings.setSeparatorChar(customChar);
			otherCheck.setSelected(true);

		}
		else if (component == advancedButton)
		{
			// The advanced source hides and disables this panel and builds a ColumnSplitPanel on
			// the same wrapper and owner, then still falls through to the recompute below.
			setVisible(false);
			setEnabled(false);
			new ColumnSplitPanel(modelSettings, null, owner);
		}
		else
		{
			if (component == nextButton)
			{
				return;
			}
			if (component == cancelButton)
			{
				return;
			}
			// Space drives the merge option: checking space checks merge and unchecking it clears
			// merge.
			if (component == spaceCheck)
			{
				mergeCheck.setSelected(spaceCheck.isSelected());
			}
			// All seven flags are re-read from the checkboxes whatever the source, so the array
			// mirrors the screen after this branch.
			selectionFlags[0] = tabCheck.isSelected();
			selectionFlags[1] = spaceCheck.isSelected();
			selectionFlags[2] = semicolonCheck.isSelected();
			selectionFlags[3] = commaCheck.isSelected();
			selectionFlags[4] = otherCheck.isSelected();
			selectionFlags[5] = mergeCheck.isSelected();
			selectionFlags[6] = newlineCheck.isSelected();
			modelSettings.setSeparatorMode(quoteCombo.getSelectedIndex());
		}
		modelSettings.setFlags(selectionFlags);
		modelSettings.computeColumns();
		refresh();
	}

	public void adjustmentValueChanged(AdjustmentEvent e)
	{
		int value = e.getValue();
		// A row step is c + DPIAdjust(4) pixels; topRow is the start of the next row and rem the
		// offset inside the current one, e.g. step 20 and value 45 give topRow 60 and rem 5, so
		// the bar jumps to 60.
		int topRow = (value / (LayoutMetrics.c + UIConstants.DPIAdjust(4)) + 1)
				* (LayoutMetrics.c + UIConstants.DPIAdjust(4));
		int rem = value % (LayoutMetrics.c + UIConstants.DPIAdjust(4));

		JScrollBar source = (JScrollBar) e.getAdjustable();

		if (rem != 0)
		{
			// setValue fires this listener again with the aligned value, so the layout below also
			// runs for the snapped position.
			source.setValue(topRow);
		} 
		// The top row index divides by c + 4, e.g. c 16 and value 60 give row 3.
		modelSettings.layoutRows(source.getValue()
				/ (LayoutMetrics.c + 4));
		
		modelSettings.computeColumns();
	
			refresh();
	}

	public void itemStateChanged(ItemEvent e)
	{
		// Acts only when Other becomes checked; unchecking changes nothing here. The top row is
		// the bar value over its unit increment, lineHeight.
		if (otherCheck.isSelected())
		{
			customCharField.requestFocus();

			int firstRow = verticalBar.getValue()
					/ verticalBar.getUnitIncrement();
			modelSettings.layoutRows(firstRow);
			modelSettings.computeColumns();
			refresh();

		}
	}

	protected void refresh()
	{
		// The horizontal bar is enabled only while the widest laid-out content exceeds
		// contentWidth; reveal then updates the preview table before the repaint.
		int maxWidth = modelSettings.getMaxWidth(); // 获取最大宽度

		if (maxWidth <= contentWidth)
		{
			horizontalBar.setEnabled(false);
		}
		else
		{
			horizontalBar.setEnabled(true);
		}
		previewTable.reveal();

		repaint();
	}

	protected void onVerticalScroll()
	{
		// The top row comes from the unit increment, lineHeight, rather than the row step used in
		// adjustmentValueChanged, and only the wrapper's rows are laid out, with no recompute or
		// repaint.
		int firstRow = verticalBar.getValue() / verticalBar.getUnitIncrement();
		modelSettings.layoutRows(firstRow);
	}

}
