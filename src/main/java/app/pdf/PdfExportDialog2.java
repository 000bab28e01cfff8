/*
 * A progress dialog for writing an output file, with a status label, a progress bar, a cancel
 * button and an open-file button that appears once progress reaches the bar's maximum. Progress
 * values are posted to the Swing event thread as ProgressUpdater tasks. The synchronized methods
 * guard the label, bar, listener list and print task for callers on other threads. Closing before
 * completion flags the print task and calls onCancel(null) on each registered
 * CustomBarActionListener; after completion the open button opens the file instead. extraAction
 * detaches and nulls the components, and the null checks in the setters cover calls made after
 * that.
 */
package app.pdf;

import emo.commonkit.font.FontCache;
import emo.commonkit.font.TextFontMetrics;
import emo.ebeans.EBasicProgressBarUI;
import emo.ebeans.EBorder;
import emo.ebeans.EButton;
import emo.ebeans.EDialog;
import emo.ebeans.ELabel;
import emo.ebeans.EProgressBar;
import emo.ebeans.UIConstants;
import emo.enative.ENativeMethods;
import emo.file.print.PrintController;
import emo.system.MessageBox;

import ui.LayoutMetrics;

import ui.toolbar.metrics.ToolbarMetrics;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.Vector;

import javax.swing.SwingUtilities;

public class PdfExportDialog2 extends EDialog implements ActionListener {

	EProgressBar progressBar;
	private File outputFile;
	private ELabel statusLabel;
	/**
	 * Notified with onCancel(null) when the dialog closes before the open button is shown;
	 * extraAction sets it to null.
	 */
	private Vector<CustomBarActionListener> listeners = new Vector<CustomBarActionListener>(0);
	private PrintController printTask;

	/**
	 * Static, so the state returned by init is shared across instances and passed into the next
	 * init call.
	 */
	private static int initialState;

	public PdfExportDialog2(Frame frame, boolean modal, int minVal, int maxVal, File outFile) {
		super(frame, modal);
		outputFile = outFile;
		initComponents(minVal, maxVal);
		layoutComponents();
		registerListeners();
	}

	public PdfExportDialog2(Dialog dialog, boolean modal, int minVal, int maxVal, File outFile) {
		super(dialog, modal);
		outputFile = outFile;
		initComponents(minVal, maxVal);
		layoutComponents();
		registerListeners();
	}

	/**
	 * ok and cancel are inherited fields; the open button is created here but stays hidden until
	 * showOpenButton.
	 */
	private void initComponents(int minVal, int maxVal) {
		setTitle("输出 Adobe PDF 文件");

		progressBar = new EProgressBar(minVal, maxVal);
		progressBar.setBorder(EBorder.TEXT_BORDER);
		((EBasicProgressBarUI) progressBar.getUI()).setCellLength(5);
		((EBasicProgressBarUI) progressBar.getUI()).setCellSpacing(2);

		statusLabel = new ELabel();
		ok = new EButton("打开文件");
		cancel = new EButton("取消");
	}

	private void layoutComponents() {
		// Places the label at the top, the bar directly below it and cancel in the bottom-right
		// corner of the dialog area.
		initialState = init(initialState, ToolbarMetrics.dialogWidth, ToolbarMetrics.dialogHeight);

		int x = ToolbarMetrics.marginLeft, y = LayoutMetrics.marginTop;

		statusLabel.setPreferredSize(new Dimension(ToolbarMetrics.dialogWidth, LayoutMetrics.labelHeight));
		statusLabel.added(panel, x, y);

		y += LayoutMetrics.labelHeight;

		panel.add(progressBar);
		progressBar.setBounds(x, y, ToolbarMetrics.dialogWidth, LayoutMetrics.barHeight);

		Dimension d = cancel.getPreferredSize();
		x = ToolbarMetrics.dialogWidth - d.width;
		y = ToolbarMetrics.dialogHeight - d.height;

		cancel.added(panel, x, y);
	}

	private void registerListeners() {
		ok.setEnabled(true);
		ok.setVisible(false);
		ok.addActionListener(this);
		cancel.addActionListener(this);
	}

	/**
	 * 设置进度条范围
	 */
	public synchronized void setProgressRange(int minVal, int maxValue) {
		if (progressBar != null) {
			progressBar.getModel().setMinimum(minVal);
			progressBar.getModel().setMaximum(maxValue);
		}
	}

	public synchronized void addListener(CustomBarActionListener listener) {
		if (listeners != null) {
			listeners.add(listener);
		}
	}

	public synchronized void removeListener(CustomBarActionListener listener) {
		if (listeners != null) {
			listeners.remove(listener);
		}
	}

	public synchronized void setStatusText(String text) {
		if (statusLabel != null) {
			statusLabel.setText(text);
		}
	}

	/**
	 * A positive value below one percent of vector2 is raised to just above it so the bar visibly
	 * moves; for example, 3 of 1000 becomes 1000/100+1 = 11.
	 */
	public void updateProgress(int vector1, int vector2, boolean updateImmediately) {
		if (vector1 > 0 && vector1 < vector2 / 100) {
			vector1 = vector2 / 100 + 1;
		}
		updateProgressLater(vector1, updateImmediately);
	}

	public synchronized void updateProgressLater(int progressVal, boolean updateImmediately) {
		if (progressBar != null) {
			// The bar changes later on the event dispatch thread, not in the caller's thread.
			SwingUtilities.invokeLater(new ProgressUpdater(this, progressVal, updateImmediately));
		}
	}

	final void showOpenButton() {
		// Runs only when the bar is at its maximum, and only the first time, since ok becomes
		// visible.
		if (getProgress() == progressBar.getModel().getMaximum()) {

			if (!ok.isVisible()) {

				FontMetrics metrics = (TextFontMetrics) FontCache.getFontMetrics(UIConstants.FONT);

				// The open button's width is the larger of the standard button width and the
				// label's text width plus the inset.
				int confirmW = Math.max(LayoutMetrics.buttonWidth, metrics.stringWidth("打开文件") + LayoutMetrics.buttonInset);

				cancel.setText("关闭");

				Dimension cancelDim = cancel.getPreferredSize();

				int cancelX = ToolbarMetrics.dialogWidth - cancelDim.width;
				cancel.setLocation(cancelX, cancel.getY());

				ok.setVisible(true);
				ok.getPreferredSize();

				// The open button sits to the left of the realigned cancel button, on the same row
				// and separated by buttonGap.
				int okX = cancel.getX() - LayoutMetrics.buttonGap - confirmW;

				ok.added(panel, okX, cancel.getY(), confirmW, this);

				panel.revalidate();
				panel.repaint();
			}

		}
	}

	public synchronized int getProgress() {
		if (progressBar != null) {
			return progressBar.getModel().getValue();
		}
		return -1;
	}

	public synchronized void setPrintTask(PrintController task) {
		printTask = task;
	}

	public synchronized PrintController getPrintTask() {
		return printTask;
	}

	@Override
	public void actionPerformed(ActionEvent ev) {
		Object source = ev.getSource();

		// After completion, cancel is relabelled as close. Either way it closes the dialog, but
		// only before completion does that notify listeners.
		if (source == ok) {
			openOutputFile();
		} else if (source == cancel) {
			close();
		}
	}

	private void openOutputFile() {
		// When OS is 1, the quoted path is opened with openDir. If an environment variable is set
		// and parses to 1, mode 1 is used instead of 0. A nonzero result, or a value that fails to
		// parse, shows message w10131.
		if(UIConstants.OS == 1){
			close();
			try {

				String opath = outputFile.getAbsolutePath();

				String path = "\"" + opath + "\"";

				String ywstate = System.getenv("YOZOSTATE");

				int i = 0;
				if (ywstate == null) {

					i = ENativeMethods.openDir(path, 0);
				} else {

					i = Integer.parseInt(ywstate);

					if (i != 1) {

						i = ENativeMethods.openDir(path, 0);
					} else {

						i = ENativeMethods.openDir(path, 1);
					}
				}

				if (i != 0) {

					MessageBox.show("w10131");
				}
			} catch (Exception ex) {

				MessageBox.show("w10131");
			}
		}
		// When OS is 0, the file is opened with the default application; a false result or an
		// exception shows the same message.
		if(UIConstants.OS == 0){
			try {
				close();
				if (!ENativeMethods.openFileByDefaultApp(outputFile.getAbsolutePath())) {
					MessageBox.show("w10131");
				}
			} catch (Exception e) {
				MessageBox.show("w10131");
			}
		}
	}

	@Override
	protected void close() {
		// A hidden ok means the export has not finished, so the print task is flagged and the
		// listeners are told of the cancel.
		if (!ok.isVisible()) {
			if (getPrintTask() != null) {
				getPrintTask().setPrinting(true);
			}
			for (CustomBarActionListener l : listeners) {
				l.onCancel(null);
			}
		}
		super.close();
	}

	@Override
	protected void processWindowEvent(WindowEvent e) {
		// Window event 201 gives the listeners the same notice when the export is unfinished, but
		// leaves the print task alone.
		if (e.getID() == 201) {
			if (!ok.isVisible()) {
				for (CustomBarActionListener l : listeners) {
					l.onCancel(null);
				}
			}

		}
		super.processWindowEvent(e);
	}

	@Override
	protected void extraAction() {
		// Drops every reference. listeners becomes null, so later addListener and removeListener
		// calls do nothing.
		ok.removeActionListener(this);
		cancel.removeActionListener(this);
		listeners.removeAllElements();
		listeners = null;
		ok = null;
		cancel = null;
		progressBar = null;
		statusLabel = null;
		printTask = null;
	}
}
