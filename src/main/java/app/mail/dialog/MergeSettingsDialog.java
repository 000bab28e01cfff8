/*
 * Shows a dialog for editing four mail-merge options and hands the result back to a
 * DocumentController. The constructor reads the options from the given list, buildLayout places
 * the controls and sizes the dialog, and then the dialog is shown. The two radio buttons and the
 * arrow keys go through setMode, which turns the replacement text field on or off and queues run()
 * to move focus according to focusTarget. OK sends a new four-element list to the controller; the
 * data-source button sends the original list instead; extraAction detaches listeners and drops
 * references afterwards.
 */
package app.mail.dialog;

import emo.commonkit.font.TextFontMetrics;
import emo.commonkit.font.FontCache;
import emo.ebeans.EButton;
import emo.ebeans.EButtonGroup;
import emo.ebeans.ECheckBox;
import emo.ebeans.EDialog;
import emo.ebeans.ERadioButton;
import emo.ebeans.ETextField;
import emo.ebeans.ETitle;
import emo.ebeans.UIConstants;

import ui.dialog.DialogSizes;
import ui.LayoutMetrics;

import app.doc.api.control.DocumentController;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;

/**
 * Listens to its own buttons, radio buttons and arrow keys, and acts as the Runnable that setMode
 * queues for the focus change.
 */
public class MergeSettingsDialog extends EDialog implements
		ActionListener, Runnable, KeyListener {
	/**
	 * 保存对当前文档进行操作的dc类对象
	 */
	private DocumentController listener;
	/**
	 * 存放关于合并选项的设置的列表
	 */
	private List settings;

	/**
	 * Button that sends the unchanged settings to the controller with the check flag instead of
	 * saving edits.
	 */
	private EButton checkSourceButton;

	/**
	 * 存放代替非法域的字符串
	 */
	private String replacementText;

	/**
	 * 是否保留文档背景
	 */
	private boolean keepBackground;

	/**
	 * 是否保留原始的页面设置
	 */
	private boolean keepPageSettings;

	/**
	 * 是否检查有效性
	 */
	private boolean checkValidity;

	/**
	 * 合并字段为非法字段时是否用字符串来代替<br>
	 * true表示用replacementText，false表示用空白
	 */
	private boolean useReplacementText;

	/**
	 * 初始化对话框时使用的x坐标
	 */
	private int originX;

	/**
	 * 需要获得焦点的控件：1为替代字符串文本框，2为第一个单选钮
	 */
	private int focusTarget;

	/**
	 * 对话框的宽度
	 */
	private int dialogWidth;

	private ERadioButton blankRadio, stringRadio;
	private ETextField replacementField;

	private ECheckBox keepBackgroundBox, keepPageBox, checkValidityBox;

	private ETitle divider;
	private EButtonGroup radioGroup;

	/**
	 * 构造函数<br>
	 * 它会同时将所有的控制元件添加到对话框的控制面板中，<br>
	 * 然后显示对话框
	 * 
	 * @param frame
	 *            父窗口
	 * @param settings
	 *            存放关于合并选项的设置的列表
	 * @param modal
	 *            传给对话框父类的模式参数
	 * @param listener
	 *            保存对当前文档进行操作的dc类对象
	 */
	public MergeSettingsDialog(Frame frame, List settings, boolean modal,
			DocumentController listener) {
		super(frame, modal);
		this.setTitle("合并设置");
		this.settings = settings;
		this.listener = listener;
		buildLayout();
		show();
	}

	/**
	 * 构造控制面板<br>
	 * 它会将所有的控制元件添加到对话框的控制面板中去，并对有些控制元件的状态进行设置
	 */
	private void buildLayout() {
		// 首先确定对话框的宽度，这个宽度要能放入最宽的一个复选框或单选钮
		TextFontMetrics font = (TextFontMetrics) FontCache.getFontMetrics(UIConstants.FONT);
		// The dialog width is taken from the widest option label plus padding, but is never less
		// than DialogSizes.MIN_WIDTH; for example, a widest label of 200 plus a padding sum of 30
		// gives 230, and a larger minimum would win.
		int wid = font.stringWidth("合并时非法数据用空格代替(I)");

		wid = Math.max(wid, font.stringWidth("合并时非法数据用给定字符串代替(M)"));

		wid = Math.max(wid, font.stringWidth("合并后保留文档背景(B)"));
		wid = Math.max(wid, font.stringWidth("合并后保留页面设置(P)"));
		wid = Math.max(wid, font.stringWidth("合并前再次检查数据源的有效性(C)"));
		wid += LayoutMetrics.ROW_HEIGHT + LayoutMetrics.TEXT_PADDING;
		dialogWidth = Math.max(DialogSizes.MIN_WIDTH, wid);

		// 确定替代字符串文本框的宽度wid1
		wid = dialogWidth - DialogSizes.MIN_WIDTH;
		// The text field grows by exactly the amount the dialog exceeds its minimum width; for
		// example, a dialog 40 wider than MIN_WIDTH gives a field of FIELD_WIDTH + 40.
		int wid1 = wid + DialogSizes.FIELD_WIDTH;
		// 对各个清单的内部变量初始化
		replacementText = (String) settings.get(0);
		keepBackground = ((Boolean) settings.get(1)).booleanValue();
		keepPageSettings = ((Boolean) settings.get(2)).booleanValue();
		checkValidity = ((Boolean) settings.get(3)).booleanValue();

		// A null or empty replacement string selects the blank-space option, so an empty string
		// cannot be kept as a replacement.
		useReplacementText = replacementText != null
				&& replacementText.length() >= 1;

		int y = 0;

		blankRadio = new ERadioButton("合并时非法数据用空格代替(I)", !useReplacementText, 'I');
		blankRadio.added(panel, 0, y);

		y += LayoutMetrics.RADIO_HEIGHT;
		stringRadio = new ERadioButton("合并时非法数据用给定字符串代替(M)", useReplacementText,
				'M');
		stringRadio.added(panel, 0, y);

		// 修改单选钮的事件监听和有些特殊的键盘监听
		radioGroup = new EButtonGroup(new ERadioButton[] { blankRadio,
				stringRadio }, this, null);

		// 对实际的两个单选钮增加动作事件监听器
		blankRadio.addActionListener(this);
		stringRadio.addActionListener(this);
		// 对实际的两个单选钮增加键盘事件监听器
		blankRadio.addKeyListener(this);
		stringRadio.addKeyListener(this);

		y += LayoutMetrics.RADIO_HEIGHT + LayoutMetrics.RADIO_GAP;

		// 缺省替代字符串文本框的初始化
		replacementField = new ETextField(
				useReplacementText ? replacementText : "", wid1);
		// 在坐标（左缩进，y）的位置添加文本框
		replacementField.added(panel, LayoutMetrics.RADIO_HEIGHT, y, null, 0, this);

		// 根据条件决定代替字符串文本框的可操作性
		replacementField.setEnabled(useReplacementText);
		if (useReplacementText) {
			replacementField.setText(replacementText);
		}

		y += LayoutMetrics.FIELD_HEIGHT;
		// This separator is not stored in a field, unlike divider below it.
		new ETitle("", dialogWidth).added(panel, 0, y);

		y += LayoutMetrics.TITLE_HEIGHT + LayoutMetrics.TITLE_GAP;
		keepBackgroundBox = new ECheckBox("合并后保留文档背景(B)", keepBackground,
				'B', this);
		keepBackgroundBox.added(panel, 0, y);

		y += LayoutMetrics.ROW_HEIGHT;
		keepPageBox = new ECheckBox("合并后保留页面设置(P)", keepPageSettings, 'P',
				this);
		keepPageBox.added(panel, 0, y);

		y += LayoutMetrics.ROW_HEIGHT;
		divider = new ETitle("", dialogWidth);
		divider.added(panel, 0, y);

		y += LayoutMetrics.TITLE_HEIGHT + LayoutMetrics.TITLE_GAP;
		checkValidityBox = new ECheckBox("合并前再次检查数据源的有效性(C)",
				checkValidity, 'C', this);
		checkValidityBox.added(panel, 0, y);

		y += LayoutMetrics.ROW_HEIGHT + LayoutMetrics.BUTTON_GAP;
		// 添加确定按钮
		ok = new EButton("确定", panel, dialogWidth - LayoutMetrics.BUTTON_WIDTH, y, this);
		// 添加数据检查按钮
		int wid5 = font.stringWidth("检查数据源(D)...");
		int buttonWidth = Math.max(LayoutMetrics.BUTTON_WIDTH, (wid5 + 2 * LayoutMetrics.TEXT_PADDING));
		checkSourceButton = new EButton("检查数据源(D)...", 'D', panel, 0, y,
				buttonWidth, this);

		ok.addActionListener(this);
		checkSourceButton.addActionListener(this);

		y += LayoutMetrics.BUTTON_HEIGHT;
		// 初始化对话框
		init(originX, dialogWidth, y);
	}

	public void keyTyped(KeyEvent e) {
	}

	/**
	 * 键盘事件的处理 要处理方向键
	 */
	public void keyPressed(KeyEvent e) {
		Object eventSource = e.getSource();
		int key = e.getKeyCode();

		// Any arrow key on a radio button switches to the other option: from blankRadio to string
		// mode, and from stringRadio to blank mode.
		if (key == KeyEvent.VK_UP || key == KeyEvent.VK_LEFT
				|| key == KeyEvent.VK_DOWN || key == KeyEvent.VK_RIGHT) {
			// 在这里完成单选钮的选择功能
			if (eventSource == blankRadio) {
				setMode(1);
			} else if (eventSource == stringRadio) {
				setMode(0);
			}
		}
	}

	public void keyReleased(KeyEvent e) {
	}

	/**
	 * 将焦点交给focusTarget指定的控件
	 * 
	 * @see java.lang.Runnable#run()
	 */
	public void run() {
		// With focusTarget still 0, as before any setMode call, nothing is focused.
		if (focusTarget == 1) {
			replacementField.requestFocus();
		} else if (focusTarget == 2) {
			blankRadio.requestFocus();
		}
	}

	public void actionPerformed(ActionEvent e) {
		Object eventSource = e.getSource();
		if (eventSource == checkSourceButton) {
			// 回调文档控制对象,最后的参数为1时检查数据源
			listener.execute(settings, 57, 1);
			this.close();
		} else if (eventSource == ok) {
			// In blank mode the replacement stays null instead of the field text, so reopening
			// with this list selects the blank radio again.
			String replacementString = null;
			if (useReplacementText) {
				replacementString = replacementField.getText();
			}
			// 将各项设置保存到新的列表
			ArrayList newsettings = new ArrayList(4);
			newsettings.add(0, replacementString);
			newsettings.add(1, Boolean.valueOf(keepBackgroundBox.isSelected()));
			newsettings.add(2, Boolean.valueOf(keepPageBox.isSelected()));
			newsettings.add(3, Boolean.valueOf(checkValidityBox.isSelected()));

			// 回调文档控制对象
			listener.execute(newsettings, 57, 0);
			this.close();
		} else if (eventSource == blankRadio) {
			setMode(0);
		} else if (eventSource == stringRadio) {
			setMode(1);
		}
	}

	/**
	 * Mode 0 means blank replacement and mode 1 means replacement text; any other value does
	 * nothing.
	 */
	private void setMode(int mode) {
		if (mode == 0) {
			// 用缺省的替代字符串，不用字符串代替
			useReplacementText = false;
			// 代替字符串的文本框不可用
			replacementField.setEnabled(false);
			focusTarget = 2;
			// Focus is moved to the radio button later through run(), after the current event has
			// finished.
			SwingUtilities.invokeLater(this);
		} else if (mode == 1) {
			// 用给出的字符串代替，不用缺省字符串
			useReplacementText = true;
			// 代替字符串的文本框可用
			replacementField.setEnabled(true);
			focusTarget = 1;
			SwingUtilities.invokeLater(this);
			// In string mode the text is selected and focused at once, and run() requests focus
			// for the field again later.
			replacementField.selectAll();
			replacementField.requestFocus();
		}
	}

	// 消除对话框做的事情
	protected void extraAction() {
		// 清除对各个控制元件的事件监听
		ok.removeActionListener(this);
		// Each listener added in buildLayout is removed here, so the controls no longer call back
		// into this dialog.
		checkSourceButton.removeActionListener(this);
		blankRadio.removeActionListener(this);
		stringRadio.removeActionListener(this);
		blankRadio.removeKeyListener(this);
		stringRadio.removeKeyListener(this);

		// 清除对象
		replacementText = null;

		radioGroup = null;
		stringRadio = null;
		blankRadio = null;

		replacementField = null;
		checkValidityBox = null;
		keepPageBox = null;
		keepBackgroundBox = null;
		divider = null;

		checkSourceButton = null;

		// The controller and settings list are released last; any action handled after this point
		// would find them null.
		listener = null;
		settings = null;
	}
}
