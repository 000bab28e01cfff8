/*
 * Shows a warning that the workbook holds links that cannot be updated, and lets the user choose
 * Continue or Edit Links. The constructor beeps and then builds the layout. A click on either
 * button records the choice in editLinks and closes the dialog. The caller then reads the choice
 * through isEditLinks. show displays the dialog only when an application option is enabled, so
 * when that option is off, isEditLinks keeps returning false.
 */
package emo.ss.dialog.format;

import app.text.run.TextRunLayout;
import emo.commonkit.font.FontCache;
import emo.ebeans.EBeanUtilities;
import emo.ebeans.EButton;
import emo.ebeans.EDialog;
import emo.ebeans.ELabel;
import emo.ebeans.ETextArea;
import emo.ebeans.UIConstants;
import emo.system.AppContext2;
import emo.system.ImageLoader;

import ui.LayoutMetrics;

import ui.layout.metrics.v.FormMetrics;

import java.awt.Font;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.ImageIcon;

public class LinkWarningDialog extends EDialog implements ActionListener,
		WindowListener {

	private static final long serialVersionUID = 1L;
	/**
	 * Set only by actionPerformed: true after Edit Links, false after Continue. It stays false if
	 * the dialog is never shown or is closed through the window frame, since windowClosing does
	 * nothing.
	 */
	private boolean editLinks;

	public LinkWarningDialog(Frame owner, boolean modal) {
		super(owner, modal);
		Toolkit.getDefaultToolkit().beep();
		initLayout();
	}

	private void initLayout() {
		this.setTitle("Sample Suite");
		ImageIcon icon = ImageLoader.getIcon(1063);
		ELabel imageLabel = new ELabel();
		imageLabel.setIcon(icon);

		ETextArea text = new ETextArea();
		text.setScrollable(false);
		TextRunLayout paragraph = (TextRunLayout) text.getEditor().getView().getParagraphLayout();
		paragraph.setWidth(FormMetrics.TEXT_WIDTH);
		paragraph.setHorizontalAlign((short) 2);
		paragraph.setVerticalAlign((short) 2);
		// Minimum width for the text block. When the measured text falls short of it, the block is
		// widened to 1.33 times this value, so 300 becomes 399.
		int itemWidth = 4 * FormMetrics.SCALE + 2
				* LayoutMetrics.ITEM_WIDTH + LayoutMetrics.WIDE_GAP
				- FormMetrics.MIN_HEIGHT;
		int imageWidth = FormMetrics.MIN_HEIGHT;
		// Adds 0.5 before the int cast so the measured size is rounded to the nearest pixel
		// instead of truncated.
		int textHeight = (int) (paragraph.getTextHeight() + 0.5);
		if (textHeight < itemWidth) {
			textHeight = (int) (1.33 * itemWidth);
		}
		int vGap = (int) paragraph.getTextWidth();
		Font font = this.getFont();
		font = (font == null) ? UIConstants.FONT : font;
		// Half the font's line height drives the padding. With a 16-pixel line height, lines is 8
		// and hGap is DPIAdjust(48), which is added to the measured text extent.
		int lines = FontCache.getFontMetrics(font).getHeight() / 2;
		int hGap = UIConstants.DPIAdjust(lines * 6);
		vGap += hGap;
		// A block shorter than the icon's minimum size is stretched to 1.66 times that minimum, so
		// the icon and the buttons still fit.
		if (vGap < LayoutMetrics.MIN_WIDTH) {
			vGap = (int) (1.66 * LayoutMetrics.MIN_WIDTH);
		}

		// The width is the text block, plus the icon column, plus a 16-pixel margin at the current
		// DPI. The height stacks the text block, three row gaps, one button row and the extra
		// padding.
		int dialogWidth = textHeight + imageWidth + UIConstants.DPIAdjust(16);
		int dialogHeight = vGap
 + 3 * LayoutMetrics.ROW_GAP
				+ LayoutMetrics.ROW_HEIGHT + UIConstants.DPIAdjust(lines);
		// Centres the icon vertically against the text block by adding half the difference between
		// vGap and the icon size to the top row gap.
		EBeanUtilities.added(imageLabel, panel, LayoutMetrics.WIDE_GAP,
				LayoutMetrics.ROW_GAP
						+ Math.abs(vGap - LayoutMetrics.MIN_WIDTH) / 2, LayoutMetrics.MIN_WIDTH,
				LayoutMetrics.MIN_WIDTH);

		text.setOpaque(false);
		text.setEditable(false);
		text.setFocusable(false);
		text.setBorder(null);
		text.setLabelStyle(true);
		text.setText("此工作簿包含一个或多个不能更新的链接。\n\n"
				+ "\ufe61如果要更改链接源，或试图再次更新值，请单击“编辑链接”。\n"
				+ "\ufe61如果要就这样打开该工作簿，请单击“继续”。");
		text.updateLayout();
		EBeanUtilities
				.added(text, panel, imageWidth,
						LayoutMetrics.ROW_GAP,
						textHeight, vGap + UIConstants.DPIAdjust(lines) + UIConstants.DPIAdjust(2));

		// Both buttons share one width and sit in the last row. Continue ends BUTTON_OFFSET left
		// of the dialog's centre and Edit Links starts BUTTON_OFFSET right of it, which keeps the
		// pair symmetric.
		ok = new EButton("继续(C)", 'C', panel, dialogWidth / 2 - LayoutMetrics.BUTTON_OFFSET -
 LayoutMetrics.ITEM_WIDTH - UIConstants.DPIAdjust(46), dialogHeight
				- LayoutMetrics.ROW_HEIGHT, this);
		ok.setSize(
				LayoutMetrics.ITEM_WIDTH + UIConstants.DPIAdjust(46), LayoutMetrics.ROW_HEIGHT);
		ok.addActionListener(this);
		cancel = new EButton("编辑链接(L)...", 'L', panel, dialogWidth / 2
				+ LayoutMetrics.BUTTON_OFFSET, dialogHeight - LayoutMetrics.ROW_HEIGHT, this);
		cancel.setSize(
				LayoutMetrics.ITEM_WIDTH + UIConstants.DPIAdjust(46), LayoutMetrics.ROW_HEIGHT);
		cancel.addActionListener(this);
		// Called only after every child is placed, passing the computed width and height.
		init(-1, dialogWidth, dialogHeight);
		this.addWindowListener(this);
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		Object target = e.getSource();
		if (target == ok) {
			editLinks = false;
			this.close();
		} else if (target == cancel) {
			editLinks = true;
			this.close();
		}
	}

	@Override
	public void windowActivated(WindowEvent e) {
	}

	@Override
	public void windowClosed(WindowEvent e) {
	}

	@Override
	public void windowClosing(WindowEvent e) {
	}

	@Override
	public void windowDeactivated(WindowEvent e) {
	}

	@Override
	public void windowDeiconified(WindowEvent e) {
	}

	@Override
	public void windowIconified(WindowEvent e) {
	}

	@Override
	public void windowOpened(WindowEvent e) {
	}
	
	@Override
	public void show(){
		if (AppContext2.findContext(this).getOptions().isEnabled(80000)) {
			super.show();
		}
	}

	public boolean isEditLinks() {
		return editLinks;
	}
}
