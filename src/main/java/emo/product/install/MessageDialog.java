/*
 * Shows a modal error dialog with an icon, a read-only wrapped message and one button, sized from
 * the measured text. canDismiss decides whether closing it exits the process: with canDismiss
 * false, the window's close box and every close() not made through OK call System.exit(-1). The
 * single button, labelled 确定, is stored in the inherited cancel field, so its clicks take the
 * cancel branch of actionPerformed.
 */
package emo.product.install;

import app.text.run.CellRange;
import emo.commonkit.font.FontCache;
import emo.ebeans.EBeanUtilities;
import emo.ebeans.EButton;
import emo.ebeans.EDialog;
import emo.ebeans.ELabel;
import emo.ebeans.ETextArea;
import emo.ebeans.UIConstants;
import emo.system.AppConfig;
import emo.system.ImageLoader;
import emo.system.MessageBox;

import ui.LayoutMetrics;

import ui.layout.metrics.v.FormMetrics;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;

import javax.swing.Icon;

/**
 * 自定义错误对话框。
 * 
 */
public class MessageDialog extends EDialog implements ActionListener {
	private EButton clickedButton;

	/** 错误图标 */
	static Icon icon;

	private boolean canDismiss;

	/**
	 * 使用父窗体、附加消息构造错误对话框。
	 * 
	 * @param frame
	 *            ：窗体
	 * @param addition
	 *            ：附加的消息
	 * @param canDismiss
	 *            ：为false时关闭对话框将退出程序
	 */
	public MessageDialog(Frame frame, String addition, boolean canDismiss) {
		super(frame, true);
		this.canDismiss = canDismiss;
		setTitle("示例办公套件");
		buildLayout(addition);
	}

	/**
	 * 建立错误对话框布局，流程如下：
	 * <ul>
	 * <li>创建一个ETextArea的实例并设置首要属性。
	 * <li>求取用于存放提示信息的文本的书写范围。
	 * <li>书写和显示提示信息文本。
	 * <li>创建和定位按钮、文本和图标。
	 * <li>调用init()开始显示
	 * </ul>
	 * 
	 * @param addition
	 *            ：附加的消息
	 */
	private void buildLayout(String addition) {
		int minWidth;
		String hint = addition;
		// 创建错误图标
		if (icon == null)
			icon = ImageLoader.getIcon(1063);
		// The icon is loaded once into the static field and shared by later dialogs.
		ELabel errorIcon = new ELabel(icon);

		ETextArea text = new ETextArea();
		text.setScrollable(false);
		CellRange textRange = (CellRange) text.getTextView().getRoot().getLayoutBox();
		emo.commonkit.font.TextFontMetrics fm = (emo.commonkit.font.TextFontMetrics) FontCache
				.getFontMetrics(UIConstants.FONT);
		minWidth = computeMinWidth();
		int boxPerem = FormMetrics.boxMargin, innerMargins = 2, lineSpace = 2;
		textRange.setBoxMargin(boxPerem);
		textRange.setInnerMargin((short) innerMargins);
		textRange.setLineSpacing((short) lineSpace);
		text.setOpaque(false);
		text.setEditable(false);
		text.setFocusable(false);
		text.setBorder(null);
		text.setLineWrap(true);
		text.setText(hint);
		text.updateLayout();

		int x = FormMetrics.textX;
		// The measured text width is rounded to the nearest pixel and raised to at least
		// computeMinWidth.
		int width = (int) (textRange.getTextWidth() + .5d);
		// 提示信息書寫的最小寬度
		if (width < minWidth)
			width = minWidth;

		int textHeight = (int) textRange.getTextHeight();
		boolean alignX = false;
		// Text shorter than the icon is given the icon's height, and alignX records that the text
		// must be centred vertically within that height.
		if (textHeight < FormMetrics.iconSize)
			alignX = true;
		// 提示信息書寫的最小高度
		if (alignX)
			textHeight = FormMetrics.iconSize;

		int extentWidth = width + FormMetrics.textX + 16;
		// The height is the text block, three vGaps and the button, and the button sits one vGap
		// above the bottom.
		int extentHeight = textHeight + LayoutMetrics.vGap * 3 + LayoutMetrics.buttonHeight;

		// 按鈕的縱向位置
		int buttonY = extentHeight - LayoutMetrics.buttonHeight - LayoutMetrics.vGap;
		// 按鈕的位置
		int ok_cancelOffset = ok != null ? FormMetrics.buttonOffset
				: -1 * LayoutMetrics.buttonWidth / 2;
		// With ok null the button is centred: a 300-wide dialog and an 80-wide button give x = 150
		// - 40 = 110.
		int buttonX = extentWidth / 2 + ok_cancelOffset;

		// 创建按钮
		cancel = new EButton("确定", panel, buttonX, buttonY,
				this);

		{
			// 文本高度不足图标高度时纵向居中
			int topY = LayoutMetrics.vGap + (alignX ? (textHeight -
					(int) textRange.getTextHeight()) / 2 : 0);
			// 添加文本
			EBeanUtilities.added(text, panel, x, topY, width, textHeight);
		}
		{
			int iconX = LayoutMetrics.iconMargin,
			iconY = centeredX(textHeight);
			EBeanUtilities.added(errorIcon, panel, iconX, iconY,
					FormMetrics.iconSize, FormMetrics.iconSize);
		}

		{
			cancel.addActionListener(this);
		}

		init(-1, extentWidth, extentHeight);
	}

	/**
	 * 取使得图标居中的纵向坐标
	 * 
	 * @param textHeight
	 *            ：信息说明的显示高度
	 * @return ：图标的纵向坐标
	 */
	private int centeredX(int textHeight) {
		// Half the height difference between text and icon plus the top gap; at its one call
		// textHeight is at least iconSize, so textHeight 60 with iconSize 32 gives 14 + vGap.
		return Math.abs(textHeight - FormMetrics.iconSize) / 2 + LayoutMetrics.vGap;
	}

	/**
	 * 提示信息文本的最小宽度
	 */
	private int computeMinWidth() {
		// Two button widths, the icon margin and four characters, less textX because extentWidth
		// adds textX back.
		return LayoutMetrics.buttonWidth * 2 + LayoutMetrics.iconMargin
				+ FormMetrics.charWidth * 4 - FormMetrics.textX;
	}

	/**
	 * 动作监听
	 */
	@Override
	public void actionPerformed(ActionEvent evt) {
		Object source = evt.getSource();
		if (source == ok) {
			// clickedButton is set to ok before close() so close() does not exit. If the
			// configuration is then invalid, a message is shown: a non-dismissible dialog still
			// exits with -1, while a dismissible one clears clickedButton.
			clickedButton = ok;
			Frame top = (Frame) this.getParent();
			this.close();

			if (!AppConfig.isConfigValid()) {
				MessageBox.show("w11549");

				if (canDismiss) {
					clickedButton = null;
					return;
				}

				System.exit(-1);
			}

			int choice = 0;
		} else if (source == cancel) { // 关闭窗口
			clickedButton = cancel;
			this.close();
		}
	}

	@Override
	protected void processWindowEvent(WindowEvent e) {
		// Closing the window of a non-dismissible dialog exits before the default handling runs.
		if (e.getID() == WindowEvent.WINDOW_CLOSING && !canDismiss) {
			System.exit(-1);
		}
		super.processWindowEvent(e);
	}

	@Override
	protected void close() {
		// Any close not made through OK exits when canDismiss is false.
		if (clickedButton != ok && !canDismiss) {
			System.exit(-1);
		}

		super.close();
	}

}
