/*
 * Builds the fixed-width step of a text-splitting wizard: instruction labels for adding, removing
 * and moving split lines, then a preview whose grid and column ruler share one character width.
 * The vertical scroll bar snaps its value to whole lines and tells the TextWrapper model which row
 * to lay out first, and the grid is then repainted. release drops the panel's references and
 * detaches the grid from its scroll pane, so it must come last.
 */
package app.sheet.input;

import emo.ebeans.EBeanUtilities;
import emo.ebeans.ELabel;
import emo.ebeans.ETitle;
import emo.ebeans.UIConstants;

import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;

import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;

import ui.LayoutMetrics;
import ui.layout.LayoutConstants;

public class FixedWidthSplitPanel extends JPanel implements AdjustmentListener {
	private int charWidth;

	private int viewWidth, viewHeight, contentWidth, contentHeight;

	private TextWrapper model;

	private ELabel introLabel;
	private ELabel addHintLabel, clearHintLabel, moveHintLabel;

	private ELabel previewTitle;

	private JScrollBar horizontalBar;
	private JScrollBar verticalBar;

	private SplitGridPanel rulerPanel;

	public FixedWidthSplitPanel(TextWrapper model) {
		super(null);

		this.model = model;

		setOpaque(false);
		setPreferredSize(new Dimension(LayoutConstants.panelWidth, LayoutConstants.panelHeight));

		contentHeight = this.model.getTotalHeight();
		contentWidth = this.model.getMaxWidth();

		int offsetX = 0;

		final int FIRST_ROW_Y = LayoutMetrics.rowGap;
		final int SECOND_ROW_Y = FIRST_ROW_Y + LayoutMetrics.rowGap;
		final int THIRD_ROW_Y = SECOND_ROW_Y + LayoutMetrics.rowGap;

		final int ROW_TITLE_Y = LayoutConstants.panelHeight - LayoutConstants.previewHeight - LayoutMetrics.rowGap - LayoutConstants.gap;
		final int ROW_PREVIEW_Y = ROW_TITLE_Y + LayoutMetrics.rowGap + LayoutConstants.gap;

		FontMetrics fontMetrics = getFontMetrics(UIConstants.FONT);
		// One character cell is the width of "w" less one pixel; both the grid and the ruler
		// receive this value, so their columns line up.
		charWidth = fontMetrics.stringWidth("w") - 1;

		viewHeight = LayoutConstants.topOffset + LayoutConstants.lineHeight;
		viewWidth = LayoutConstants.panelWidth - LayoutConstants.CONTENT_INSET;

		introLabel = new ELabel("本步骤通过在指定位置标上分列线，按照固定宽度划分文本。");
		introLabel.added(this, offsetX, 0);

		addHintLabel = new ELabel("要建立分列线，请在要建立分列处单击鼠标。");
		addHintLabel.added(this, LayoutConstants.labelIndent, FIRST_ROW_Y);

		clearHintLabel = new ELabel("要清除分列线，请双击分列线。");
		clearHintLabel.added(this, LayoutConstants.labelIndent, SECOND_ROW_Y);

		moveHintLabel = new ELabel("要移动分列线，请按住分列线并拖至指定位置。");
		moveHintLabel.added(this, LayoutConstants.labelIndent, THIRD_ROW_Y);

		previewTitle = new ETitle("预览", LayoutConstants.panelWidth);
		previewTitle.added(this, offsetX, ROW_TITLE_Y);

		rulerPanel = new SplitGridPanel(this.model, charWidth, null);
		JScrollPane scrollPane = EBeanUtilities.getPane(rulerPanel, 16);
		JPanel cornerPanel = new JPanel();
		cornerPanel.setBackground(this.getBackground());

		scrollPane = EBeanUtilities.getPane(rulerPanel, 26);
		rulerPanel.setScrollPane(scrollPane);

		horizontalBar = scrollPane.getHorizontalScrollBar();
		verticalBar = scrollPane.getVerticalScrollBar();

		horizontalBar.setUnitIncrement(fontMetrics.stringWidth("M"));

		verticalBar.setUnitIncrement(LayoutConstants.lineHeight);
		// Scrolling starts disabled when the text already fits, for example a 40-pixel-high text
		// in a 50-pixel-high view.
		if (contentHeight <= viewHeight) {
			verticalBar.setEnabled(false);
		}

		if (contentWidth <= viewWidth) {
			horizontalBar.setEnabled(false);
		}

		verticalBar.addAdjustmentListener(this);

		scrollPane.setColumnHeaderView(new RulerPanel(contentWidth, LayoutConstants.headerHeight, charWidth));
		scrollPane.getColumnHeader().setOpaque(false);
		EBeanUtilities.added(scrollPane, this, 0, ROW_PREVIEW_Y, LayoutConstants.panelWidth, LayoutConstants.previewHeight);
	}

	/**
	 * Resizes the grid to the model's current content and then repaints the panel.
	 */
	protected void refreshScroll() {
		if (model.getMaxWidth() <= viewWidth) {
			horizontalBar.setEnabled(true);
		} else {
			horizontalBar.setEnabled(true);
		}
		rulerPanel.resizeGrid();
		this.repaint();
	}

	@Override
	public void adjustmentValueChanged(AdjustmentEvent e) {
		int value = e.getValue();
		// Rounds up to the next whole line: with a line height of 18, a value of 40 gives step 54
		// and remainder 4, so the bar jumps to 54.
		int step = (value / LayoutConstants.lineHeight + 1) * LayoutConstants.lineHeight;

		int yMod = value % LayoutConstants.lineHeight;
		JScrollBar scrollBar = (JScrollBar) e.getAdjustable();
		if (yMod != 0) {
			// Setting the value fires this listener again; that nested call sees a remainder of 0
			// and only lays out the rows.
			scrollBar.setValue(step);
		}

		// Read back because the value may have just been snapped.
		value = scrollBar.getValue();
		model.layoutRows(value / (LayoutMetrics.rowGap + UIConstants.DPIAdjust(4)));
		model.computeColumnsFromMarks();
		rulerPanel.repaint();
	}

	/**
	 * The first row to lay out is the bar's value divided by its unit increment: a value of 54
	 * with an increment of 18 gives row 3.
	 */
	protected void syncScrollToModel() {
		int value = verticalBar.getValue();
		int step = verticalBar.getUnitIncrement();
		model.layoutRows(value / step);
	}

	/**
	 * After this, the fields used by refreshScroll and the scroll listener are null.
	 */
	protected void release() {
		horizontalBar = null;
		verticalBar = null;
		introLabel = null;
		addHintLabel = null;
		clearHintLabel = null;
		moveHintLabel = null;
		previewTitle = null;

		rulerPanel.detachScrollPane();
		rulerPanel = null;
	}
}
