/*
 * Builds the fixed-width step of the split dialog, where the user types a character position and
 * presses Create to add a column line above a scrolled SplitGridPanel preview. actionPerformed
 * validates the number and shows one of the stacked message labels. It then sets a 1 at index
 * position - 1 of the wrapper's break-mark array, and relayout and refresh resize the grid.
 * Vertical scrolling snaps to whole lineHeight rows, passes the top row to the wrapper and
 * rebuilds columns from the marks before repainting the preview.
 */
package app.sheet.input;

import ui.LayoutMetrics;
import dialog.layout.LayoutConstants;
import static ui.layout.LayoutConstants.labelIndent;
import static ui.layout.LayoutConstants.lineHeight;
import static ui.layout.LayoutConstants.panelHeight;
import static ui.layout.LayoutConstants.panelWidth;
import static ui.layout.LayoutConstants.previewGap;
import emo.ebeans.EBeanUtilities;
import emo.ebeans.EButton;
import emo.ebeans.ELabel;
import emo.ebeans.ETextField;
import emo.ebeans.ETitle;
import emo.ebeans.UIConstants;

import java.awt.Color;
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
 * 设置列宽界面
 */
@SuppressWarnings("deprecation")
public class SplitPositionPanel extends JPanel implements AdjustmentListener,
		ActionListener, ItemListener
{

	private static final long serialVersionUID = 1L;

	private ETitle positionTitle, previewTitle;
	private EButton createButton;
	private ELabel tipLabel, hintLabel, overflowLabel, emptyLabel, modeLabel;
	private ETextField positionField;
	private SplitGridPanel preview;
	private LineNumberPanel rowHeader;
	private JScrollBar horizontalBar, verticalBar;
	/**
	 * charWidth is one 'w' width minus 1 pixel and is passed to the grid; previewTop keeps the
	 * preview pane's y.
	 */
	private int contentWidth, maxValue, charWidth, previewTop = 0;
	private TextWrapper modelSettings;

	public SplitPositionPanel(TextWrapper dlgSettings,
			String position, DialogHost dlg)
	{
		super(null);
		this.modelSettings = dlgSettings;
		setOpaque(false);
		setPreferredSize(new Dimension(panelWidth,
				panelHeight));
		int x = 0, y = 0;
		// 分列方式标题
		modeLabel = new ELabel("请选择分列方式");
		modeLabel.added(this, x, y);

		// The position title sits two z plus one b below the mode label, and the input row one z
		// plus 10 below the title.
		y += LayoutMetrics.z * 2 + LayoutMetrics.b;// 创建分列线位置

		int x1 = labelIndent, y1 = y + LayoutMetrics.z + 10;// 输入框

		positionTitle = new ETitle("输入创建分列线位置(I):", panelWidth);
		positionTitle.added(this, x, y);

		EBeanUtilities.added(
				positionField = new ETextField(null, UIConstants.DPIAdjust(50)),
				this, x1, y1, LayoutConstants.g * 3,
				LayoutConstants.h - UIConstants.DPIAdjust(20));
		positionField.setMode(16);
		positionField.setEnabled(true);
		positionField.da();
		positionField.fm(true);
		positionField.setUpdateListener(this);

		// Create goes 20 pixels right of the field's g * 3 width and 5 pixels lower than the
		// field.
		x1 = LayoutConstants.g * 3 + 20;
		// 创建按钮
		createButton = new EButton("创建(C)");
		createButton.added(this, x1, y1 + 5);
		createButton.addActionListener(this);

		y1 += LayoutMetrics.z + 10; // 提示文字
		tipLabel = new ELabel("数据分列处可点击创建分列线,分列线可拖动或双击删除");
		hintLabel = new ELabel("数据分列处可点击创建分列线,分列线可拖动或双击删除");
		overflowLabel = new ELabel("输入的数字不能超过内容的长度");
		emptyLabel = new ELabel("输入的数字不能为空");
		emptyLabel.setForeground(Color.RED);
		overflowLabel.setForeground(Color.RED);

		// Overflow, empty and hint share one y, so the visibility flags decide which message
		// shows; tip sits 20 pixels lower. Only hint starts visible.
		overflowLabel.added(this, x, y1);// 超出最大值
		emptyLabel.added(this, x, y1);// 数字为空
		hintLabel.added(this, x, y1);// 点击创建分列线
		y1 += 20;
		tipLabel.added(this, x, y1);// 点击创建分列线

		emptyLabel.setVisible(false);
		overflowLabel.setVisible(false);
		tipLabel.setVisible(false);
		FontMetrics fm = getFontMetrics(UIConstants.FONT);
		charWidth = fm.stringWidth("w") - 1;

		preview = new SplitGridPanel(dlgSettings,
				charWidth, null); // 预览表格

		JScrollPane pre = EBeanUtilities.getPane(preview, 16);
		pre.setRowHeaderView(rowHeader);
		preview.setScrollPane(pre);

		// The title sits r + c + previewGap above the bottom, and the pane, r - D tall, ends D
		// above panelHeight.
		int slider = panelHeight - LayoutConstants.r - LayoutMetrics.c
				- previewGap; // 预览距离顶层的坐标

		previewTop = slider + LayoutMetrics.c + previewGap;
		// 预览坐标y
		ELabel.add(this, pre, x, previewTop, panelWidth,
				LayoutConstants.r - LayoutMetrics.D);
		previewTitle = new ETitle("预览", panelWidth);
		previewTitle.added(this, x, slider);

		horizontalBar = pre.getHorizontalScrollBar();
		verticalBar = pre.getVerticalScrollBar();
		horizontalBar.setUnitIncrement(fm.stringWidth("M"));
		verticalBar.setUnitIncrement(lineHeight);
		verticalBar.addAdjustmentListener(this);

	}

	protected void refresh()
	{
		int maxWidth = modelSettings.getMaxWidth();
		if (maxWidth <= contentWidth)
		{
			horizontalBar.setEnabled(true);
		}
		else
		{
			horizontalBar.setEnabled(true);
		}

		// resizeGrid lets the grid pick up the new marks and size before the repaint.
		preview.resizeGrid();

		repaint();
	}

	protected void onVerticalScroll()
	{
		// The top row comes from the unit increment, lineHeight; only rows are laid out, with no
		// column rebuild or repaint.
		int firstRow = verticalBar.getValue() / verticalBar.getUnitIncrement();
		modelSettings.layoutRows(firstRow);
	}

	protected void dispose()
	{

	}

	public void itemStateChanged(ItemEvent e)
	{

	}

	public void actionPerformed(ActionEvent e)
	{
		Object o = e.getSource();
		if (o == null)
		{
			return;
		}
		if (o == positionField)
		{
			if (!((Object) positionField.getText() instanceof Integer))
			{
				return;
			}
		}

		if (o == createButton)
		{
			// getWidth bounds the accepted position, e.g. width 30 accepts up to 30 and 31 shows
			// the overflow message.
			int maxWidth = modelSettings.getWidth();
			String input = positionField.getText();
			int limit = 1;

			// An empty field shows the empty and tip messages. Null text and non-numbers go to
			// Integer.valueOf, whose NumberFormatException is caught and returns with the labels
			// unchanged.
			if (input != null && "".equals(input))
			{
				hintLabel.setVisible(false);
				tipLabel.setVisible(true);
				overflowLabel.setVisible(false);
				emptyLabel.setVisible(true);
				return;
			}
			else
			{
				try
				{
					limit = Integer.valueOf(input);
				}
				catch (Exception e2)
				{
					return;
				}
			}
			if (limit > maxWidth)
			{
				hintLabel.setVisible(false);
				tipLabel.setVisible(true);
				overflowLabel.setVisible(true);
				return;
			}

			// A valid number restores the default hint before the mark is set.
			hintLabel.setVisible(true);
			tipLabel.setVisible(false);
			overflowLabel.setVisible(false);
			emptyLabel.setVisible(false);
			int[] oldMarks = modelSettings.getBreakMarks();

			// Position 0 clears the messages but adds no mark.
			if (limit == 0)
			{
				return;
			}
			// Position p sets index p - 1, e.g. 5 marks index 4; when the wrapper has no marks yet
			// a new 100-slot array is started.
			if (oldMarks == null)
			{
				oldMarks = new int[100];
				oldMarks[limit - 1] = 1;
			}
			else
			{
				oldMarks[limit - 1] = 1;
			}

			// The wrapper relayouts from the marks and refresh resizes the grid.
			modelSettings.setBreakMarks(oldMarks);
			modelSettings.relayout();
			refresh();
		}
	}

	public void adjustmentValueChanged(AdjustmentEvent e)
	{
		int value = e.getValue();
		// The row size here is lineHeight, while layoutRows below divides by
		// LayoutMetrics.c plus a DPI-adjusted 4, so the snapped offset and the row index use
		// different units.
		int topRow = (value / lineHeight + 1) * lineHeight;
		// With lineHeight 20, value 45 gives topRow 60 and rem 5, so the bar jumps to 60 and this
		// listener fires again with rem 0.
		int rem = value % lineHeight;

		JScrollBar source = (JScrollBar) e.getAdjustable();

		if (rem != 0)
		{
			source.setValue(topRow);
		} 
		modelSettings.layoutRows(source.getValue()/(LayoutMetrics.c+ UIConstants.DPIAdjust(4)));
		
		// Columns are rebuilt from the break marks rather than by computeColumns, and only the
		// preview repaints.
		modelSettings.computeColumnsFromMarks();
		preview.repaint();
	}
}
