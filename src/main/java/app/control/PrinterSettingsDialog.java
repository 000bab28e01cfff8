/*
 * Shows a dialog listing the printers reported by the native layer, with the current system
 * default preselected. The chosen printer is applied when the user presses OK or double-clicks a
 * list entry. The list is filled once in buildLayout, which the constructor calls after init sizes
 * the panel, and setVisible refuses to show the dialog if that native lookup returned null.
 * Applying a printer records its name in the application context and makes it the system default.
 */
package app.control;

import emo.ebeans.EButton;
import emo.ebeans.EDialog;
import emo.ebeans.ELabel;
import emo.ebeans.EList;
import emo.enative.ENativeMethods;
import emo.system.AppContext2;

import ui.LayoutMetrics;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.DefaultListModel;

public class PrinterSettingsDialog extends EDialog implements ActionListener, MouseListener {
	private static final long serialVersionUID = -3123403119108568988L;
	private String title = "打印机设置";
	private String captionText = "设置";
	private AppContext2 app;
	private EList printerList;
	private int width = 400;
	private int height = 300;
	/**
	 * Null when the native lookup returned nothing; setVisible checks this.
	 */
	private String[] printers;

	public PrinterSettingsDialog(AppContext2 app, Frame frame, boolean modal) {
		super(frame, modal);
		init(0, width, height);
		this.app = app;
		buildLayout();
	}

	public void buildLayout() {
		// /////设置标题
		this.setTitle(title);
		// ////////////////打印机////////////////////
		ELabel label1 = new ELabel("打印机：");
		label1.added(this.panel, 0, 0);
		DefaultListModel model = new DefaultListModel();
		printers = ENativeMethods.getPrinterList();
		if (printers != null) {
			// Entries are added from last to first, so the list shows them in the reverse of the
			// native order.
			for (int i = printers.length - 1; i >= 0; i--) {
				model.addElement(printers[i]);
			}
		}
		// The list fills the width and leaves two button heights plus one gap below it for the
		// button row.
		printerList = new EList(model, width,
				height - 2 * LayoutMetrics.BUTTON_HEIGHT - LayoutMetrics.GAP, true);
		printerList.added(this.panel, 0, 0, label1, -1, this);
		printerList.addMouseListener(this);
		String defaultPrinterName = ENativeMethods.getDefaultPrinter();
		printerList.setSelectedValue(defaultPrinterName, true);
		cancel = new EButton("取消");
		cancel.added(this.panel, width - LayoutMetrics.BUTTON_WIDTH, height - LayoutMetrics.BUTTON_HEIGHT, this);
		cancel.addActionListener(this);
		ok = new EButton("确定");
		// OK sits one button width plus a gap to the left of Cancel, on the same bottom row.
		ok.added(this.panel, width - 2 * LayoutMetrics.BUTTON_WIDTH - LayoutMetrics.GAP, height - LayoutMetrics.BUTTON_HEIGHT, this);
		ok.addActionListener(this);
	}

	@Override
	public void setVisible(boolean visible) {
		// without a printer list there is nothing to show
		if (printers == null) {
			return;
		}
		super.setVisible(visible);
	}

	public static void main(String args[]) {
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		Object source = e.getSource();
		if (source == ok) {
			applyPrinter();

		} else if (source == cancel) {
			this.setVisible(false);
			// Cancel also calls close(), whereas the OK path only hides the dialog.
			close();
		}

	}

	/**
	 * Shared by the OK button and a list double-click. The dialog is hidden first, then the
	 * selected name goes to both the application context and the system default.
	 */
	public void applyPrinter() {
		this.setVisible(false);

		String name = printerList.getSelectedText();
		app.setPrinterName(name);
		ENativeMethods.setSystemDefaultPrinter(name);
	}

	@Override
	public void mouseClicked(MouseEvent e) {
		Object source = e.getSource();
		if (e.getClickCount() == 2) {
			if (source == printerList) {
				applyPrinter();
			}
		}

	}

	@Override
	public void mousePressed(MouseEvent e) {
	}

	@Override
	public void mouseReleased(MouseEvent e) {
	}

	@Override
	public void mouseEntered(MouseEvent e) {
	}

	@Override
	public void mouseExited(MouseEvent e) {
	}
}
