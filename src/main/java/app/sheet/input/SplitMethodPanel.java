/*
 * Builds the first step of a text-splitting wizard, where the user picks splitting by delimiters
 * or by fixed width and sees a preview of the text. The two radio buttons form a group, and
 * getSplitMethod reports its selected index: 0 for delimiters and 1 for fixed width. When the
 * TextWrapper model is in offset mode, the panel also gets a file title and a start-row spinner;
 * editing the spinner sets the model's start line and resets the preview. Vertical scrolling snaps
 * to whole rows and tells the model which row to lay out first. release clears the panel's
 * references.
 */
package app.sheet.input;

import emo.ebeans.EBeanUtilities;
import emo.ebeans.EButtonGroup;
import emo.ebeans.ELabel;
import emo.ebeans.ERadioButton;
import emo.ebeans.ESpinner;
import emo.ebeans.ETitle;
import emo.ebeans.UIConstants;

import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;

import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;

import ui.LayoutMetrics;
import ui.layout.LayoutConstants;

public class SplitMethodPanel extends JPanel implements AdjustmentListener, ActionListener {
	private static final long serialVersionUID = 1L;

	private ETitle splitTitle, fileTitle, previewTitle;

	private ELabel introLabel, hintLabel;

	private ELabel startRowLabel;
	/**
	 * Package-visible, and created only in offset mode, so it is null otherwise.
	 */
	ESpinner startRowSpinner;

	private ERadioButton delimiterRadio, fixedWidthRadio;

	private EButtonGroup methodGroup;

	private JScrollPane scrollPane;
	private JScrollBar horizontalBar, verticalBar;

	private FontMetrics fontMetrics;
	private int headerHeight, controlWidth;

	private TextWrapper dataModel;
	private TextLinesPanel previewGrid;
	private LineNumberPanel rowHeader;

	public SplitMethodPanel(TextWrapper dataModel, String sourceName, DialogHost host) {
		super(null);
		this.dataModel = dataModel;

		setOpaque(false);
		setPreferredSize(new Dimension(LayoutConstants.panelWidth, LayoutConstants.panelHeight));

		fontMetrics = getFontMetrics(UIConstants.FONT);

		final String START_TEXT = "\u5bfc\u5165\u8d77\u59cb\u884c(P):"; // 导入起始行(P):
		final String DELIMITER_TEXT = " \u5206\u9694\u7b26\u53f7(D)"; // 分隔符号(D)
		final String FIXEDWIDTH_TEXT = " \u56fa\u5b9a\u5bbd\u5ea6(W)"; // 固定宽度(W)
		final String START_TEMPLATE = "99999";

		final int START_TEXT_WIDTH = fontMetrics.stringWidth(START_TEXT); // "起始行"控件文本宽度
		// 获取控件文本的最大宽度
		int offsetX = fontMetrics.stringWidth(DELIMITER_TEXT);
		// Keeps the wider of the two radio labels, so that both descriptions start at the same x
		// to its right.
		offsetX = offsetX > fontMetrics.stringWidth(FIXEDWIDTH_TEXT) ? offsetX : fontMetrics.stringWidth(FIXEDWIDTH_TEXT);
		offsetX += LayoutMetrics.padding;

		offsetX += LayoutConstants.leftIndent;

		// offsetX already includes one leftIndent, and a second one is added here to match the
		// indent the radios are placed at.
		final int DESCRIPTION_OFFSET = LayoutConstants.leftIndent + offsetX; // 描述文本的x坐标

		final int ROW_FIRST = LayoutMetrics.rowGap * 2; // 第一行控件的Y坐标
		final int ROW_SECOND = ROW_FIRST + LayoutMetrics.rowGap; // 第二行控件的Y坐标
		final int ROW_THIRD = ROW_SECOND + LayoutMetrics.padding; // 第三行控件的y
		final int ROW_FOURTH = ROW_THIRD + LayoutMetrics.padding + LayoutConstants.gap; // 第四行控件的Y坐标
		final int ROW_FIFTH = ROW_FOURTH + LayoutMetrics.rowGap + LayoutConstants.gap; // 第五行控件的Y坐标

		final int ROW_PREVIEW_TITLE = LayoutConstants.panelHeight - LayoutConstants.previewHeight - LayoutMetrics.rowGap - LayoutConstants.gap;
		final int ROW_PREVIEW_SCROLL = ROW_PREVIEW_TITLE + LayoutMetrics.rowGap + LayoutConstants.gap;
		final int FULL_COMPONENT_WIDTH = LayoutConstants.panelWidth;

		controlWidth = FULL_COMPONENT_WIDTH - LayoutConstants.CONTENT_INSET - fontMetrics.stringWidth(START_TEMPLATE) - 2;
		headerHeight = LayoutConstants.topOffset;

		// 介绍
		String introText = "本步骤选择文本分列的方式: 分隔符方式或等宽方式。";

		introLabel = new ELabel(introText);
		introLabel.added(this, 0, 0);

		hintLabel = new ELabel("文本分列向导已判定您的数据具有分隔符。          ");
		hintLabel.added(this, 0, LayoutConstants.hintOffset);

		// 分列方式
		String splitTitleText = "分列方式";

		splitTitle = new ETitle(splitTitleText, LayoutConstants.panelWidth);
		splitTitle.added(this, 0, ROW_FIRST);

		int indentWidth = LayoutConstants.leftIndent;
		delimiterRadio = new ERadioButton(DELIMITER_TEXT, true, 'D');
		delimiterRadio.added(this, indentWidth, ROW_SECOND);

		fixedWidthRadio = new ERadioButton(FIXEDWIDTH_TEXT, true, 'W');
		fixedWidthRadio.added(this, indentWidth, ROW_THIRD);

		String delimiterDesc = "------ 将文本按照一个或多个分隔符号分成多列。";
		ELabel label = new ELabel(delimiterDesc);
		label.added(this, DESCRIPTION_OFFSET, ROW_SECOND);

		String fixedDesc = "------ 将文本分成多列，每列中的字段等宽对齐。";
		label = new ELabel(fixedDesc);
		label.added(this, DESCRIPTION_OFFSET, ROW_THIRD);

		methodGroup = new EButtonGroup(new ERadioButton[] { delimiterRadio, fixedWidthRadio }, host, null);
		// Starts with delimiters, index 0, selected.
		methodGroup.setSelectIndex(0);

		if (dataModel.isOffsetMode()) {
			// The file name is clipped to fit within the panel width less 20 pixels.
			String clippedName = EBeanUtilities.clipFileName(sourceName, UIConstants.FONT, LayoutConstants.panelWidth - 20, '\0');
			fileTitle = new ETitle(clippedName, LayoutConstants.panelWidth);

			startRowLabel = new ELabel(START_TEXT, 'p');

			startRowSpinner = new ESpinner(1, 1, START_TEXT_WIDTH);
			// The spinner's range runs from 1 to the number of line offsets in the model.
			startRowSpinner.setLimit(1.0, dataModel.getLineOffsets().length, true, false, 1.0);
			fileTitle.added(this, 0, ROW_FOURTH);

			startRowSpinner.enableCheck();
			startRowSpinner.setMode(36);
			startRowSpinner.getEditor().setMode(16);
			startRowSpinner.added(this, DESCRIPTION_OFFSET, ROW_FIFTH, startRowLabel, START_TEXT_WIDTH + 10, host);

			// Edits in the spinner's editor reach actionPerformed below.
			startRowSpinner.getEditor().setUpdateListener(this);

		}

		// 预览
		previewTitle = new ETitle("预览", LayoutConstants.panelWidth);
		previewTitle.added(this, 0, ROW_PREVIEW_TITLE);

		rowHeader = new LineNumberPanel(dataModel);
		previewGrid = new TextLinesPanel(dataModel);

		scrollPane = EBeanUtilities.getPane(previewGrid, 16);
		scrollPane.setRowHeaderView(rowHeader);
		ELabel.add(this, scrollPane, 0, ROW_PREVIEW_SCROLL, LayoutConstants.panelWidth, LayoutConstants.previewHeight - LayoutMetrics.titleInset);

		horizontalBar = scrollPane.getHorizontalScrollBar();
		verticalBar = scrollPane.getVerticalScrollBar();

		horizontalBar.setUnitIncrement(fontMetrics.stringWidth("M"));
		verticalBar.setUnitIncrement(LayoutConstants.lineHeight);

		// Only vertical scrolling is listened to; horizontal scrolling just moves the viewport.
		verticalBar.addAdjustmentListener(this);

	}

	protected int getSplitMethod() {
		return methodGroup.getSelectIndex();
	}

	@Override
	public void adjustmentValueChanged(AdjustmentEvent e) {
		int value = e.getValue();
		// Rounds up to the next multiple of one row, rowGap plus DPIAdjust(4): with a row of 20, a
		// value of 50 gives step 60 and remainder 10, so the bar jumps to 60 and the listener
		// fires again with a remainder of 0.
		int step = (value / (LayoutMetrics.rowGap + UIConstants.DPIAdjust(4)) + 1) * (LayoutMetrics.rowGap + UIConstants.DPIAdjust(4));

		int yMod = value % (LayoutMetrics.rowGap + UIConstants.DPIAdjust(4));
		JScrollBar scrollBar = (JScrollBar) e.getAdjustable();
		if (yMod != 0) {
			scrollBar.setValue(step);
		}

		// The model lays out its rows before the grid recomputes its size and before the grid and
		// line numbers repaint.
		syncScrollToModel();
		previewGrid.updateSize();
		previewGrid.repaint();
		rowHeader.repaint();
	}

	/**
	 * The first row to lay out is the value divided by the unit increment, which the constructor
	 * set to lineHeight.
	 */
	protected void syncScrollToModel() {
		int value = verticalBar.getValue();
		int step = verticalBar.getUnitIncrement();
		dataModel.layoutRows(value / step);
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// A value past the last line offset becomes one more than the count and turns automatic
		// wrapping on, and 0 becomes 1; with 10 offsets, 12 becomes 11 with wrapping on, while 5
		// stays 5 with wrapping off.
		int value = (int) startRowSpinner.getValue(true);
		dataModel.setAutoWrap(false);
		if (value > dataModel.getLineOffsets().length) {
			value = dataModel.getLineOffsets().length + 1;
			dataModel.setAutoWrap(true);
		} else if (value == 0) {
			value = 1;
		}
		dataModel.setStartLine(value);
		// The view returns to the top so that the preview starts at the new first line.
		scrollPane.getViewport().setViewPosition(new Point(0, 0)); // reset
		previewGrid.updateSize();
		rowHeader.repaint();
	}

	/**
	 * Recomputes the grid's size from the model before repainting.
	 */
	protected void refresh() {
		previewGrid.updateSize();
		this.repaint();
	}

	protected void release() {
		this.removeAll();
		horizontalBar = null;
		verticalBar.addAdjustmentListener(null);
		verticalBar = null;
		scrollPane = null;

		splitTitle = null;
		fileTitle = null;
		previewTitle = null;

		introLabel = null;
		hintLabel = null;
		startRowLabel = null;
		// The spinner is created only in offset mode, so it is checked for null before its
		// listener is removed and its references are cleared.
		if (startRowSpinner != null) {
			startRowSpinner.getEditor().setUpdateListener(null);
			startRowSpinner.clearReference();
			startRowSpinner = null;
		}

		delimiterRadio = null;
		fixedWidthRadio = null;
		methodGroup = null;

		previewGrid = null;
		rowHeader = null;
	}
}
