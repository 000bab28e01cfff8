/*
 * Shows a modal dialog with an icon, a read-only message, a checkbox and an OK button, laid out
 * from the measured size of the message text. OK closes it; the caller then asks isRemindEnabled
 * whether the checkbox was left clear.
 */
package app.propset;

import app.text.run.CellRange;
import emo.ebeans.EButton;
import emo.ebeans.ECheckBox;
import emo.ebeans.EDialog;
import emo.ebeans.ELabel;
import emo.ebeans.ETextArea;
import emo.system.ImageLoader;
import ui.LayoutMetrics;
import ui.layout.metrics.v.FormMetrics;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class NoRemindDialog extends EDialog implements ActionListener {
	private ECheckBox noRemindCheck;
	private int result;

	public NoRemindDialog(Frame frame, String message) {
		super(frame, true);
		setTitle("Demo Suite");
		buildUi(message);
	}

	private void buildUi(String message) {
		ELabel iconLabel = new ELabel();
		iconLabel.setIcon(ImageLoader.getIcon(1063));
		ETextArea messageArea = new ETextArea();
		CellRange textRange = (CellRange) messageArea.getEditor().getDocument().getView();
		textRange.setMaxWidth(FormMetrics.maxTextWidth);
		textRange.setHorizontalAlignment((short) 2);
		textRange.setVerticalAlignment((short) 2);
		messageArea.setOpaque(false);
		messageArea.setEditable(false);
		messageArea.setFocusable(false);
		messageArea.setBorder(null);
		messageArea.setAutoSize(true);
		messageArea.setText(message);
		// Measured after setText with the width capped at FormMetrics.maxTextWidth, since the text
		// size drives every later position.
		int textWidth = (int) textRange.getContentWidth();
		int textHeight = (int) textRange.getContentHeight();
		iconLabel.added(panel, LayoutMetrics.marginX, LayoutMetrics.marginY);
		messageArea.added(panel, LayoutMetrics.marginX * 2 + FormMetrics.iconWidth, LayoutMetrics.marginY);
		noRemindCheck = new ECheckBox("不用再提示我(D)", false, 'd', this, null);
		noRemindCheck.added(panel, LayoutMetrics.marginX * 2 + FormMetrics.iconWidth, LayoutMetrics.marginY * 2 + textHeight);
		// Three horizontal margins plus icon and text; the OK button is centered in this width,
		// below the checkbox row.
		int dialogWidth = LayoutMetrics.marginX * 3 + FormMetrics.iconWidth + textWidth;
		ok = new EButton("确定", panel, (dialogWidth - LayoutMetrics.buttonWidth) / 2, LayoutMetrics.marginY * 3 + textHeight + LayoutMetrics.buttonSpacing, this);
		ok.addActionListener(this);
		int dialogHeight = LayoutMetrics.marginY * 3 + textHeight + LayoutMetrics.buttonSpacing + LayoutMetrics.buttonHeight;
		result = init(result, dialogWidth, dialogHeight);
	}

	@Override
	public void actionPerformed(ActionEvent ae) {
		close();
	}

	/**
	 * True unless the user ticked the checkbox.
	 */
	public boolean isRemindEnabled() {
		return !noRemindCheck.isSelected();
	}
}
