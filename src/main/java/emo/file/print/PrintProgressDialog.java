/*
 * Modal progress dialog shown while a document prints, with a cancel button and a WaitingLabel
 * that paints the wait notice, the current page, the printer and the file name. The label reads
 * this dialog's font, fontMetrics, pageNumber, printerName and fileName fields, and shares the
 * running yPos with drawInfoLine, so setFileInfo should be called before the dialog is painted.
 * Progress arrives through setPage, which stores the page and repaints the label. cancelPrint
 * closes the dialog from code and sets closedByCode, so the next extraAction call only clears that
 * flag instead of calling setPrinting(true) on the controller.
 */
package emo.file.print;

import app.print.dialog2.PrintCompletionAction;
import app.print.dialog.PrintTaskDialog;
import emo.ebeans.EBeanUtilities;
import emo.ebeans.EButton;
import emo.ebeans.EDialog;
import emo.ebeans.UIConstants;
import emo.system.AppContext2;
import ui.LayoutMetrics;
import app.dialog.geometry.WindowMetrics;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Implements PrintProgress so the print loop can report each page through setPage.
 */
public class PrintProgressDialog extends EDialog implements ActionListener, PrintProgress {

	/**
	 * Page shown in the label's second line; it starts at 1 and cancelPrint resets it to 0.
	 */
	int pageNumber = 1;
	/**
	 * 内容部分的字符字体
	 */
	Font font;
	/** 字号信息，包括文字宽度，基线等信息 */
	FontMetrics fontMetrics;

	/**
	 * 当前绘制行的纵坐标
	 */
	int yPos;
	/** 当前的文件名（仅限绘制时使用） */
	String fileName = "";
	/** 请求打印的打印机名称（仅限绘制时使用） */
	String printerName = "";
	/**
	 * 取消按钮
	 */
	private EButton cancelButton;
	private boolean ready;
	private int scratch;

	/**
	 * 进度标签的宽度
	 */
	final int dialogWidth = WindowMetrics.width - LayoutMetrics.spacing * 2;

	/**
	 * 进度标签的高度
	 */
	private final int dialogHeight = WindowMetrics.height - LayoutMetrics.buttonHeight - LayoutMetrics.spacing * 2;

	/**
	 * 显示内容的宽度
	 */
	private final int textMaxWidth = dialogWidth - 2 * WindowMetrics.panelInset;
	/**
	 * 打印控制相关的信息
	 */
	private PrintController printSettings;
	/**
	 * 显示打印进度文字的标签
	 */
	private WaitingLabel previewLabel;

	/**
	 * 标识使用者并非取消打印
	 */
	private boolean closedByCode = false;

	/**
	 * 构造一个打印进度的显示对话框
	 * 
	 * @param owner
	 *            父窗口
	 * @param printControl
	 *            打印控制信息
	 */
	public PrintProgressDialog(Frame owner, PrintController printControl) {
		super(owner, true);
		setTitle("正在打印");
		dialogFlag = 4;
		printSettings = printControl;
		initComponents();
	}

	/**
	 * 初始化界面组件
	 */
	private void initComponents() {
		font = UIConstants.FONT;
		// Must follow the font assignment, because WaitingLabel takes each line height and string
		// width from these metrics.
		fontMetrics = getFontMetrics(font);
		previewLabel = new WaitingLabel(this);
		// The label fills the area above the button row, dialogWidth by dialogHeight, and these
		// sizes already leave out the spacing and the button height.
		previewLabel.setBounds(0, 0, dialogWidth, dialogHeight);
		panel.add(previewLabel);
		// Centres the button horizontally with x = (WindowMetrics.width - buttonWidth) / 2 and
		// sets its top at buttonHeight plus spacing above the bottom edge.
		cancelButton = new EButton("取消", panel,
				(WindowMetrics.width - LayoutMetrics.buttonWidth) / 2, WindowMetrics.height - LayoutMetrics.buttonHeight - LayoutMetrics.spacing, this);
		cancelButton.addActionListener(this);
		setButton(cancelButton, null);
		init(-1, WindowMetrics.width, WindowMetrics.height);
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// Only the cancel button is handled; any other action source is ignored.
		if (e.getSource() == cancelButton) {
			// 由取消按钮触发：取消打印并关闭进度对话框
			if (!(this instanceof PrintTaskDialog) && !(this instanceof PrintCompletionAction)) {
				// extraAction runs only when this object is neither a PrintTaskDialog nor a
				// PrintCompletionAction; the dialog closes in both cases.
				extraAction();
			}
			close();
		}
	}

	@Override
	protected void extraAction() {
		// A close started by cancelPrint consumes the flag here, so a later user cancel reaches
		// the controller again.
		if (closedByCode)
			closedByCode = false;
		else {
			printSettings.setPrinting(true);
		}
	}

	/**
	 * 设定文件名与打印机名称
	 * 
	 * @param printer
	 *            打印机名
	 * @param fileName
	 *            文件名
	 */
	public void setFileInfo(String printer, String fileName) {
		printerName = printer;
		this.fileName = fileName;
	}

	/**
	 * 在当前纵坐标处居中绘制一行信息，过长时截断后绘制
	 * 
	 * @param graphics
	 *            绘制工具
	 * @param text
	 *            文档
	 */
	final void drawInfoLine(Graphics graphics, String text) {
		// Text that fits within textMaxWidth is centred; for example, dialogWidth 300 and
		// textWidth 200 give x = 50, while a leftover of at most minLeft pins x to minLeft.
		int textWidth = EBeanUtilities.getTextWidth(text, font, 0, 0);
		int xPos;
		if (textWidth <= textMaxWidth) {
			xPos = (dialogWidth - textWidth) <= LayoutMetrics.minLeft ? LayoutMetrics.minLeft : (dialogWidth - textWidth) / 2;
			EBeanUtilities.paintText(graphics, text, xPos, yPos, font, 0);
		} else {
			// Text that is too wide is clipped to the window width less five times minLeft and
			// then ends with "...".
			String fileName = EBeanUtilities.clipFileName(text, font, (int) (this.getWidth() - (LayoutMetrics.minLeft * 5)), '\0');
			int wrapPos = fileName.indexOf("\n");
			// Keeps only the part before the first line break, dropping its last three characters,
			// before "..." is appended.
			String drawText = wrapPos > -1 ? fileName.substring(0, wrapPos - 3) : fileName;
			drawText = drawText.concat("...");
			textWidth = EBeanUtilities.getTextWidth(drawText, font, 0, 0);// 计算绘制文字的宽度
			if (textWidth <= textMaxWidth) {
				drawText = EBeanUtilities.clipFileName(fileName, font, textMaxWidth, '\0');
				drawText.concat("...");
				textWidth = EBeanUtilities.getTextWidth(drawText, font, 0, 0);// 计算绘制文字的宽度
			}

			xPos = (dialogWidth - textWidth) <= LayoutMetrics.minLeft ? LayoutMetrics.minLeft : (dialogWidth - textWidth) / 2;
			EBeanUtilities.paintText(graphics, drawText, xPos, yPos, font, 0);
		}
	}

	public WaitingLabel getPreviewLabel() {
		return previewLabel;
	}

	/**
	 * 设置当前正在绘制的页号
	 * 
	 * @param pageNum
	 *            页号
	 */
	@Override
	public void setPage(int page) {
		setPageNumber(page);
	}

	public void setPageNumber(int pageNum) {
		pageNumber = pageNum;
		// Repaints so the "printing page N" line shows the new number at once.
		getPreviewLabel().repaint();
	}

	/**
	 * 由程序关闭进度对话框
	 */
	public void cancelPrint() {
		pageNumber = 0;
		// Set before close() so that extraAction treats this close as done by code rather than by
		// the user.
		closedByCode = true;
		close();
	}

	/**
	 * 仅在设置允许时显示此窗口
	 */
	@Override
	public void show() {
		// With option 90004 off, the dialog is never displayed, but setPage and cancelPrint still
		// work on it.
		if (AppContext2.findContext(this).getOptions().isEnabled(90004))
			super.show();
	}
}
