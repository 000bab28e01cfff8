package app.pdf;

import emo.file.print.PrintController;
import emo.file.print.PrintManager;
import ofd.export.OfdExporter;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

/**
 * 输出文件时的进度对话框：一行说明、一个进度条和“取消”按钮。取消时停止所连的打印任务。
 */
public class ProgressDialog extends JDialog {

	private static final long serialVersionUID = 1L;

	private final JLabel messageLabel = new JLabel(" ");

	private final JProgressBar bar = new JProgressBar();

	/** 产生输出的打印任务；可为 null */
	private PrintController printController;

	/** 产生输出的打印管理者（不是 PrintController 时）；可为 null */
	private PrintManager printManager;

	/** 正在输出的导出器；可为 null */
	private OfdExporter exporter;

	/**
	 * @param min 进度的最小值
	 * @param max 进度的最大值；与最小值相同时进度条不定
	 * @param output 正在写出的文件（对话框只显示进度，不动文件）
	 */
	public ProgressDialog(Frame owner, boolean modal, int min, int max, File output) {
		super(owner, modal);
		setRange(min, max);
		JButton cancel = new JButton("\u53d6\u6d88");
		cancel.addActionListener(e -> cancel());
		JPanel center = new JPanel(new BorderLayout(0, 8));
		center.setBorder(BorderFactory.createEmptyBorder(12, 12, 4, 12));
		center.add(messageLabel, BorderLayout.NORTH);
		center.add(bar, BorderLayout.CENTER);
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(cancel);
		getContentPane().add(center, BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		setSize(360, 140);
		setLocationRelativeTo(owner);
	}

	public void setPrintController(PrintController controller) {
		printController = controller;
	}

	/** 连上产生输出的打印管理者：取消时停止它的打印任务 */
	public void setPrintManager(PrintManager manager) {
		printManager = manager;
	}

	/** 连上导出器：导出器向本对话框报告进度，取消时停止它 */
	public void attach(OfdExporter exporter) {
		this.exporter = exporter;
		if (exporter != null) {
			exporter.setProgressDialog(this);
		}
	}

	public void setRange(int min, int max) {
		bar.setMinimum(min);
		bar.setMaximum(max);
		bar.setIndeterminate(max <= min);
	}

	public void setMessage(String message) {
		SwingUtilities.invokeLater(() -> messageLabel.setText(message == null || message.isEmpty() ? " " : message));
	}

	/**
	 * @param value 当前进度
	 * @param done 为真时进度结束，关闭对话框
	 */
	public void setProgress(int value, boolean done) {
		SwingUtilities.invokeLater(() -> {
			bar.setIndeterminate(false);
			bar.setValue(value);
			if (done) {
				dispose();
			}
		});
	}

	public int getValue() {
		return bar.getValue();
	}

	public int getMaximum() {
		return bar.getMaximum();
	}

	/** 停止打印任务，关闭对话框 */
	private void cancel() {
		if (printController != null) {
			printController.finishJob();
		}
		if (printManager instanceof PrintController) {
			((PrintController) printManager).finishJob();
		} else if (printManager != null && printManager.getPrintJob() != null) {
			printManager.getPrintJob().cancel();
		}
		if (exporter != null) {
			exporter.cancel(null);
		}
		dispose();
	}
}
