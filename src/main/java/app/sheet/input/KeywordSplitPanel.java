/*
 * Builds a panel for splitting text into columns at up to five single-character keywords. A check
 * box controls whether the keyword is kept, radio buttons place the split before or after it, and
 * a scrolled preview shows the result. The constructor pushes the initial after-key and
 * keep-keyword settings into the shared TextWrapper model, then places every widget at coordinates
 * computed from layout constants. Each action from a field, the check box or a radio updates the
 * panel's flags, hands the keyword array to the model, asks it to re-split and refreshes the
 * preview. Vertical scrolling of the preview snaps to row boundaries and re-lays out the model
 * from the resulting row index.
 */
package app.sheet.input;

import ui.LayoutMetrics;
import uikit.layout.LayoutConstants;
import static ui.layout.LayoutConstants.lineHeight;
import static ui.layout.LayoutConstants.panelHeight;
import static ui.layout.LayoutConstants.panelWidth;
import static ui.layout.LayoutConstants.previewGap;
import static ui.layout.LayoutConstants.previewHeight;
import static ui.layout.LayoutConstants.topGap;

import emo.ebeans.EBeanUtilities;
import emo.ebeans.EButtonGroup;
import emo.ebeans.ECheckBox;
import emo.ebeans.ELabel;
import emo.ebeans.ERadioButton;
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
 * Listens to its own key fields, check box and radios for actions, and to the preview's vertical
 * scroll bar for adjustments; item events are accepted but ignored.
 */
public class KeywordSplitPanel extends JPanel implements AdjustmentListener,
		ActionListener, ItemListener {
	private static final long serialVersionUID = 1L;
	/**
	 * Shared model; the preview panel is built on the same instance, so splits computed here are
	 * what the preview shows.
	 */
	private TextWrapper splitModel;
	private int columnCount;
	private char splitChar;
	/**
	 * True splits after the keyword and false splits before it; it starts true to match the
	 * pre-selected after radio.
	 */
	private boolean afterKeyMode = true;
	/**
	 * Whether the split keyword is kept; every change is mirrored into the model's ascii-break
	 * setting.
	 */
	private boolean keepKeywordFlag = true;
	/**
	 * Five slots, one per key field, filled only when a field fires an action; until then every
	 * slot is null and is passed to the model that way.
	 */
	private String[] keywords;
	private boolean[] keywordFlags;
	private FontMetrics metrics;
	private ETitle titleLabel;
	private ETextField keyField1, keyField2, keyField3, keyField4, keyField5;
	private ECheckBox keepKeywordBox;
	private ELabel positionLabel;
	private ERadioButton beforeKeyRadio;
	private ERadioButton afterKeyRadio;
	private EButtonGroup radioGroup;
	private ListPreviewPanel previewView;
	private JScrollPane previewScroll;
	private LineNumberPanel lineNumberPanel;
	private JScrollBar horizontalScroll;
	private JScrollBar verticalScroll;
	/**
	 * Width that the model's maximum line width is compared against to decide whether horizontal
	 * scrolling is enabled.
	 */
	private int visibleLimit;
	private int rowLimit;
	private ETitle previewTitle;
	private ELabel hintLabel;

	public KeywordSplitPanel(TextWrapper model, String title,
			DialogHost host) {
		// Null layout manager: every child is placed with explicit coordinates below.
		super(null);
		this.keywords = new String[5];
		this.splitModel = model;
		// The model is configured before anything is read back from it, so the getters below see
		// these defaults.
		this.splitModel.setWordBreakEnabled(this.afterKeyMode);
		this.splitModel.setAsciiBreakEnabled(this.keepKeywordFlag);
		this.columnCount = this.splitModel.getSeparatorMode();
		this.splitChar = this.splitModel.getSeparatorChar();
		this.keywordFlags = this.splitModel.getFlags();
		this.setOpaque(false);
		this.setPreferredSize(new Dimension(panelWidth, panelHeight));
		this.metrics = this.getFontMetrics(UIConstants.FONT);
		// Positions stack downward: the title sits below the hint label, the key row one row below
		// the title, the fields 10 pixels lower, and the radios two item sizes under the fields.
		final int titleY = topGap + LayoutMetrics.labelHeight + 10;
		final int keyRowY = titleY + LayoutMetrics.rowHeight;
		final int originX = 0;
		final int keyX1 = LayoutConstants.gap;
		// Field n starts at gap*n + itemSize*(n-1); with gap 10 and itemSize 20 the third field
		// starts at 30 + 40 = 70.
		final int keyX2 = LayoutConstants.gap * 2 + LayoutConstants.itemSize;
		final int keyX3 = LayoutConstants.gap * 3 + LayoutConstants.itemSize * 2;
		final int keyX4 = LayoutConstants.gap * 4 + LayoutConstants.itemSize * 3;
		final int keyX5 = LayoutConstants.gap * 5 + LayoutConstants.itemSize * 4;
		final int fieldY = keyRowY + 10;
		final int checkX = keyX5 + LayoutConstants.itemSize + LayoutConstants.gap;
		final int checkY = fieldY + LayoutConstants.checkOffset;
		final int radioY = fieldY + LayoutConstants.itemSize * 2;
		// Both label widths are measured in the dialog font plus padding, so the radio positions
		// follow the text width at any font size.
		final int beforeLabelWidth = EBeanUtilities.getTextWidth("\u5206\u5217\u4f4d\u7f6e:", UIConstants.FONT, 0, 0)
				+ LayoutConstants.labelPadding;
		final int afterLabelWidth = EBeanUtilities.getTextWidth("\u5173\u952e\u5b57\u524d", UIConstants.FONT, 0, 0)
				+ LayoutConstants.labelPadding;
		// The before radio starts one item size left of the label width, and the after radio
		// follows it by the before radio's text width, one gap and one item size.
		final int beforeRadioX = beforeLabelWidth - LayoutConstants.itemSize;
		final int afterRadioX = afterLabelWidth + beforeRadioX + LayoutConstants.gap + LayoutConstants.itemSize;
		this.hintLabel = new ELabel("\u8bf7\u9009\u62e9\u5206\u5217\u65b9\u5f0f");
		this.hintLabel.added(this, originX, 0);
		this.titleLabel = new ETitle("\u6309\u4ee5\u4e0b\u5173\u952e\u5b57\u5206\u5217:",
				panelWidth);
		this.titleLabel.added(this, originX, titleY);
		(this.keyField1 = new ETextField(null, UIConstants
				.DPIAdjust(50))).setEnabled(true);
		// Each key field accepts one character and reports edits to actionPerformed through the
		// update listener.
		this.keyField1.setLimit(1);
		this.keyField1.setUpdateListener(this);
		(this.keyField2 = new ETextField(null, UIConstants
				.DPIAdjust(50))).setSize(new Dimension(200, 200));
		this.keyField2.setEnabled(true);
		this.keyField2.setLimit(1);
		this.keyField2.setUpdateListener(this);
		(this.keyField3 = new ETextField(null, UIConstants
				.DPIAdjust(50))).setEnabled(true);
		this.keyField3.setLimit(1);
		this.keyField3.setUpdateListener(this);
		(this.keyField4 = new ETextField(null, UIConstants
				.DPIAdjust(50))).setEnabled(true);
		this.keyField4.setLimit(1);
		this.keyField4.setUpdateListener(this);
		(this.keyField5 = new ETextField(null, UIConstants
				.DPIAdjust(50))).setEnabled(true);
		this.keyField5.setLimit(1);
		this.keyField5.setUpdateListener(this);
		EBeanUtilities.added(this.keyField1, this, keyX1, fieldY,
				LayoutConstants.gap,
				LayoutConstants.fieldHeight - 20);
		EBeanUtilities.added(this.keyField2, this, keyX2, fieldY,
				LayoutConstants.gap,
				LayoutConstants.fieldHeight - 20);
		EBeanUtilities.added(this.keyField3, this, keyX3, fieldY,
				LayoutConstants.gap,
				LayoutConstants.fieldHeight - 20);
		EBeanUtilities.added(this.keyField4, this, keyX4, fieldY,
				LayoutConstants.gap,
				LayoutConstants.fieldHeight - 20);
		EBeanUtilities.added(this.keyField5, this, keyX5, fieldY,
				LayoutConstants.gap,
				LayoutConstants.fieldHeight - 20);
		this.keepKeywordBox = new ECheckBox("\u4fdd\u7559\u5206\u5217\u5173\u952e\u5b57(R)",
				this.keywordFlags[0], 'R', host, this);
		this.keepKeywordBox.added(this, checkX, checkY);
		this.positionLabel = new ELabel("\u5206\u5217\u4f4d\u7f6e:");
		this.positionLabel.added(this, originX, radioY);
		this.beforeKeyRadio = new ERadioButton("\u5173\u952e\u5b57\u524d", false, 'F');
		this.beforeKeyRadio.added(this, beforeRadioX, radioY);
		this.beforeKeyRadio.addActionListener(this);
		this.afterKeyRadio = new ERadioButton("\u5173\u952e\u5b57\u540e", true, 'A');
		this.afterKeyRadio.added(this, afterRadioX, radioY);
		this.afterKeyRadio.addActionListener(this);
		this.radioGroup = new EButtonGroup(new ERadioButton[] { this.beforeKeyRadio, this.afterKeyRadio },
				host, null);
		// Index 1 is the after radio, matching the initial true value of afterKeyMode.
		this.radioGroup.setSelectIndex(1);
		this.previewView = new ListPreviewPanel(model);
		this.previewScroll = EBeanUtilities.getPane(this.previewView, 16);
		this.previewScroll.setRowHeaderView(this.lineNumberPanel);
		// The preview title sits one row plus previewGap above the scroll pane, and the pane fills
		// the remaining height down to the bottom gap.
		final int listY = panelHeight - previewHeight - LayoutMetrics.rowHeight
				- previewGap;
		final int listBottomY = listY + LayoutMetrics.rowHeight + previewGap;
		ELabel.add(this, this.previewScroll, originX, listBottomY, panelWidth,
				previewHeight - LayoutMetrics.bottomGap);
		this.previewTitle = new ETitle("\u9884\u89c8", panelWidth);
		this.previewTitle.added(this, originX, listY);
		this.horizontalScroll = this.previewScroll.getHorizontalScrollBar();
		this.verticalScroll = this.previewScroll.getVerticalScrollBar();
		// Horizontal steps move by the width of one M and vertical steps by one text line; only
		// vertical movement is listened to.
		this.horizontalScroll.setUnitIncrement(this.metrics.stringWidth("M"));
		this.verticalScroll.setUnitIncrement(lineHeight);
		this.verticalScroll.addAdjustmentListener(this);
	}

	@Override
	public void itemStateChanged(final ItemEvent paramItemEvent) {
	}

	@Override
	public void actionPerformed(final ActionEvent evt) {
		if (evt == null) {
			return;
		}
		final Object ob = evt.getSource();
		// An edit in any of the five fields re-reads all five texts and removes duplicates before
		// storing them.
		if (ob == this.keyField1 || ob == this.keyField2 || ob == this.keyField3 || ob == this.keyField4
				|| ob == this.keyField5) {
			String k1 = this.keyField1.getText();
			String k2 = this.keyField2.getText();
			String k3 = this.keyField3.getText();
			String k4 = this.keyField4.getText();
			String k5 = this.keyField5.getText();
			// a keyword repeated in a later field is cleared
			if (k1 != null && k1.equals(k2)) {
				k2 = "";
			}
			if (k1 != null && k1.equals(k3)) {
				k3 = "";
			}
			if (k1 != null && k1.equals(k4)) {
				k4 = "";
			}
			if (k1 != null && k1.equals(k5)) {
				k5 = "";
			}
			if (k2 != null && k2.equals(k3)) {
				k3 = "";
			}
			if (k2 != null && k2.equals(k4)) {
				k4 = "";
			}
			if (k2 != null && k2.equals(k5)) {
				k5 = "";
			}
			if (k3 != null && k3.equals(k4)) {
				k4 = "";
			}
			if (k3 != null && k3.equals(k5)) {
				k5 = "";
			}
			if (k4 != null && k4.equals(k5)) {
				k5 = "";
			}
			this.keywords[0] = k1;
			this.keywords[1] = k2;
			this.keywords[2] = k3;
			this.keywords[3] = k4;
			this.keywords[4] = k5;
		}
		// Unticking keep-keyword disables both position radios and ticking it enables them again;
		// both branches push the flag to the model.
		if (ob == this.keepKeywordBox) {
			if (!this.keepKeywordBox.isSelected()) {
				this.beforeKeyRadio.setEnabled(false);
				this.afterKeyRadio.setEnabled(false);
				this.keepKeywordFlag = false;
				this.splitModel.setAsciiBreakEnabled(this.keepKeywordFlag);
			} else {
				this.beforeKeyRadio.setEnabled(true);
				this.afterKeyRadio.setEnabled(true);
				this.keepKeywordFlag = true;
				this.splitModel.setAsciiBreakEnabled(this.keepKeywordFlag);
			}
		}
		if (ob == this.afterKeyRadio) {
			this.afterKeyMode = true;
			this.splitModel.setWordBreakEnabled(this.afterKeyMode);
		}
		if (ob == this.beforeKeyRadio) {
			this.afterKeyMode = false;
			this.splitModel.setWordBreakEnabled(this.afterKeyMode);
		}
		// Runs for every action source, including the radios and the check box, so the model is
		// re-split with the current keywords, position and keep flag each time.
		this.splitModel.setSeparators(this.keywords);
		this.splitModel.splitByDelimiters(this.keywords, this.afterKeyMode,
				this.keepKeywordFlag);
		this.refreshPreview();
	}

	/**
	 * Enables horizontal scrolling only when the model's widest line exceeds visibleLimit, then
	 * reveals the preview and repaints. It does nothing until the constructor has captured the
	 * scroll bar.
	 */
	protected void refreshPreview() {
		if (this.horizontalScroll != null) {
			if (this.splitModel.getMaxWidth() <= this.visibleLimit) {
				this.horizontalScroll.setEnabled(false);
			} else {
				this.horizontalScroll.setEnabled(true);
			}
			this.previewView.reveal();
			this.repaint();
		}
	}

	@Override
	public void adjustmentValueChanged(final AdjustmentEvent e) {
		final int scrollValue = e.getValue();
		// snap the scroll position to the next row boundary
		final int lineStart = (scrollValue
				/ (LayoutMetrics.rowHeight + UIConstants.DPIAdjust(4)) + 1)
				* (LayoutMetrics.rowHeight + UIConstants.DPIAdjust(4));
		// The step is rowHeight plus a DPI-adjusted 4. With a step of 24, a value of 50 leaves
		// remainder 2 and snaps to (50/24+1)*24 = 72, while 48 leaves remainder 0 and stays.
		// Setting the value fires another adjustment event, which then finds remainder 0.
		final int remainder = scrollValue % (LayoutMetrics.rowHeight + UIConstants.DPIAdjust(4));
		final JScrollBar source = (JScrollBar) e.getAdjustable();
		if (remainder != 0) {
			source.setValue(lineStart);
		}
		// The snapped value becomes a row index for the model's layout, and the split is then
		// recomputed for the newly laid-out rows.
		this.splitModel.layoutRows(source.getValue() / (LayoutMetrics.rowHeight + 4));
		this.splitModel.splitByDelimiters(this.keywords, this.afterKeyMode,
				this.keepKeywordFlag);
		this.refreshPreview();
		this.previewView.repaint();
	}

	/**
	 * Derives the first row by dividing the vertical value by its unit increment, which the
	 * constructor set to one line height.
	 */
	protected void updatePageFromScroll() {
		this.splitModel.layoutRows(this.verticalScroll.getValue() / this.verticalScroll.getUnitIncrement());
	}
}
