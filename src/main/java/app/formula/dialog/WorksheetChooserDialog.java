/*
 * Modal dialog that lists the view's sheet names under a caption naming the requested sheet, and
 * records which one is chosen. Because the dialog is modal and show() runs in the constructor, the
 * caller reads getSelectedName once the constructor returns.
 */
package app.formula.dialog;

import emo.ebeans.EBeanUtilities;
import emo.ebeans.EButton;
import emo.ebeans.EDialog;
import emo.ebeans.ELabel;
import emo.ebeans.EList;
import emo.interfaces.spreadsheet.SpreadsheetView;

import ui.LayoutMetrics;
import ui.chooser.DialogConfig;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class WorksheetChooserDialog extends EDialog implements ActionListener {

	private static final long serialVersionUID = 1L;
	/**
	 * Shared by all instances: init receives the last position and its return is stored back, so
	 * the next dialog reuses it.
	 */
	private static int position;
	
	private EList list;
	String str;
	public WorksheetChooserDialog(Frame owner, SpreadsheetView spread, String name) {
		super(owner, true);
		setTitle("\u9009\u5b9a\u5de5\u4f5c\u8868");
		EBeanUtilities.added(new ELabel("\u672a\u627e\u5230\u5de5\u4f5c\u8868: ".concat(name)), panel, 0, 0,
				DialogConfig.dialogWidth, LayoutMetrics.labelHeight);
		String names[] = spread.getSheetNames();
		this.list = new EList(names, DialogConfig.dialogWidth, DialogConfig.listHeight, true);
		list.added(panel, 0, LayoutMetrics.labelHeight,
				new ELabel("\u9009\u62e9\u8981\u4ece\u5176\u66f4\u65b0\u503c\u7684\u5de5\u4f5c\u8868: "), -1, this);
	    // The button row sits below the two label rows and the list, plus a gap; label height 20,
	    // list 100 and gap 10 give 150.
	    int xt = LayoutMetrics.labelHeight * 2 + DialogConfig.listHeight + LayoutMetrics.sectionGap;
	    this.cancel = new EButton("\u53d6\u6d88", panel, DialogConfig.dialogWidth - LayoutMetrics.buttonWidth, xt, this);
        this.ok = new EButton("\u786e\u5b9a", panel,
                DialogConfig.dialogWidth - LayoutMetrics.buttonWidth * 2 - LayoutMetrics.buttonGap, xt, this);
        ok.addActionListener(this);
		position = init(position, DialogConfig.dialogWidth, DialogConfig.dialogHeight);
		show();
	}
	
	@Override
	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == ok) {
			close();
			str = (String) list.getSelectedValue();
		} else {
			// Any other source, such as cancel, yields an empty string instead of a sheet name.
			str = "";
		}
	}
	public String getSelectedName() {
		return str;
	}
}
