/*
 * Dialog that replaces one font used in the document with another. A TextSearch supplies the fonts
 * in use for the source combo, the selected text's font, the candidate names for the target combo,
 * and the Asian and complete font name lists, and it performs the replacement. Listeners keep the
 * Replace button enabled only when a source is selected and the typed target is non-blank and
 * differs from it ignoring case. Each replacement recreates the TextSearch and rebuilds the source
 * list.
 */
package app.capture.export;

import emo.ebeans.EButton;
import emo.ebeans.EComboBox;
import emo.ebeans.EDialog;
import emo.ebeans.ELabel;
import emo.ebeans.UIConstants;
import emo.system.MessageBox;
import emo.system.AppContext2;

import app.doc.util.EditEvent;
import app.api.edit.listener.CellEditorInterface;
import app.sheet.edit5.TextSearch;

import ui.LayoutMetrics;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;

public class ReplaceFontDialog extends EDialog implements ActionListener, CellEditorInterface, ItemListener {

	/**
	 * The width fits a combo plus the button column and its gap. The height fits two
	 * label-and-combo rows with their gaps.
	 */
	static final int comboWidth = UIConstants.DPIAdjust(220);
	static final int dialogWidth = comboWidth + LayoutMetrics.buttonWidth + LayoutMetrics.hGap;
	static final int dialogHeight = LayoutMetrics.comboHeight*2 + LayoutMetrics.labelHeight*2 + LayoutMetrics.rowGap*2;

	private static final long serialVersionUID = -8976083693509568722L;
	/**
	 * 标识保存对话框位置大小的参数
	 */
	private static int dialogHandle = 0;

	/**
	 * 用于选择要被替换的字体名称，选择为当前选定内容的字体
	 */
	private EComboBox fontBox;
	/**
	 * 选择要替换的效果字体的字体列表，在选择替换字体时，如果该字体时亚洲字体则只能选择亚洲字体
	 */
	private EComboBox targetFontBox;

	/**
	 * 替换按钮
	 */
	private EButton replaceButton;

	/**
	 * 关闭按钮
	 */
	private EButton closeButton;

	/**
	 * 所有安装的亚洲字体
	 */
	private Vector installedFonts;

	/**
	 * 当前所有的字体名称
	 */
	private Vector allFontNames;

	/**
	 * 当前文档中被使用的字体名称
	 */
	private String currentFont;

	/**
	 * 指示进行选择更新，当选择被更新时不需要重新构造替换字体列表
	 */
	private boolean updatingCombo;

	/**
	 * 字体替换对象，提供了字体替换相关的方法
	 */
	private TextSearch fontReplacer;

	/**
	 * 当前文档中所有的字体名称，用于组装字体替换选择框，该成员域在进入对话框时初始化
	 */
	private Vector availableFonts;

	/**
	 * 应用上下文
	 */
	private AppContext2 context;

	/**
	 * 构造函数，根据当前选中内容进行初始化
	 *
	 * @param owner
	 *            当前应用程序窗口
	 * @param modal
	 *            是否模式，true为模式对话框，false为非模式
	 * @param context
	 *            应用上下文
	 */
	public ReplaceFontDialog(Frame owner, boolean modal, AppContext2 context) {
		super(owner, modal);

		setTitle("替换字体");

		this.context = context;
		// Must exist before initControls, which reads its results and font lists.
		fontReplacer = new TextSearch(context); //用于对字体进行替换操作
		//初始化亚洲字体列表
		installedFonts = fontReplacer.getAsianFontNames();

		//初始化所有字体列表
		allFontNames = fontReplacer.getAllFontNames();

		initControls();

		// The static handle is passed in and replaced by init's return value, so every instance
		// shares it.
		dialogHandle = init(dialogHandle, dialogWidth,
				dialogHeight);

		show();
	}

	/**
	 * 初始化界面
	 */
	private void initControls() {
		availableFonts = fontReplacer.getResults();
		currentFont = fontReplacer.getSelectedWord();
		fontBox = new EComboBox(availableFonts, comboWidth);
		fontBox.added(panel, 0, 0, new ELabel("替换(P):", 'P'), -1, this);
		// Preselects the current font only if it is in the list; otherwise the combo keeps its
		// default selection.
		int index = availableFonts.indexOf(currentFont);

		//选中当前字体
		if(index >= 0) {
		     fontBox.setSelectedIndex(index);
		}
		// The listener is added after the preselection. Otherwise setting the index would fire
		// itemStateChanged before targetFontBox exists.
		fontBox.addItemListener(this);

		// The target choices are built for whichever source font is selected now.
		targetFontBox = new EComboBox(createTargetModel(), comboWidth);
		targetFontBox.added(panel, 0, LayoutMetrics.labelHeight * 1 + LayoutMetrics.comboHeight + LayoutMetrics.rowGap, new ELabel("替换为(W):", 'W'), -1, this);


		// Editable so any name can be typed; the name is checked against the installed fonts on
		// Replace.
		targetFontBox.setEditable(true);
		targetFontBox.addItemListener(this);
		targetFontBox.editor.addEditListener(this);

		//初始化替换按钮
		replaceButton = new EButton("替换(R)", 'R');
		replaceButton.added(panel, comboWidth + LayoutMetrics.hGap, 0, this);
		replaceButton.addActionListener(this);


		// Runs after the target editor exists, because it reads the editor text.
		updateReplaceEnabled();
		//创建关闭按钮
		closeButton = new EButton("关闭");
		closeButton.added(panel, comboWidth + LayoutMetrics.hGap, LayoutMetrics.buttonHeight * 1 + LayoutMetrics.buttonGap, this);
		closeButton.addActionListener(this);
	}

	/**
	 * 消息响应函数
	 * @param e 消息对象
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		Object object = e.getSource();
		if(object == replaceButton) {
			String toFontName = (String)fontBox.getSelectedItem();
			String newFontName = targetFontBox.editor.getText();

			//为忽略大小写比较，将所有字体名称改为小写
			Vector tmp = (Vector) allFontNames.clone();
			int size = tmp.size();
			for (int i = 0; i < size; i++) {
				String string = (String) tmp.get(i);
				tmp.set(i, string.toLowerCase());
			}

			int idx = tmp.indexOf(newFontName.toLowerCase());
			if (idx >= 0) {
				newFontName = (String) allFontNames.get(idx);
			}else{
				// An unknown name shows a message and returns focus to the editor without
				// replacing anything.
				MessageBox.showMessage(this, "w11443",newFontName,"");
				targetFontBox.editor.requestFocus();
				return;
			}

			// When the source font is in the Asian list, the target must be in it too, or the
			// replacement is refused.
			if(installedFonts.indexOf(toFontName) >= 0 &&
					            installedFonts.indexOf(newFontName) < 0) {
				MessageBox.show("w11441");
				targetFontBox.editor.requestFocus();
				return ;
			}

			fontReplacer.replaceText(toFontName, newFontName);
			targetFontBox.editor.setText(newFontName);
			// The old TextSearch is disposed and a new one is created, so the source list and
			// current font reflect the document after the replacement.
			fontReplacer.dispose();
			fontReplacer = new TextSearch(context);
			Vector comboItems = fontReplacer.getResults();
			currentFont = fontReplacer.getSelectedWord();
			fontBox.setModel(new DefaultComboBoxModel<>(comboItems));
			int index = comboItems.indexOf(currentFont);
			// While true, itemStateChanged skips rebuilding the target model as the source combo
			// is reset.
			updatingCombo = true;
			if (index >= 0) {
				fontBox.setSelectedIndex(index);
				String fo = (String) fontBox.getSelectedItem();
				String targetFo = targetFontBox.editor.getText();
				// If the newly selected source already equals the typed target, the button is
				// disabled and the target list is kept. Otherwise the list is rebuilt for the new
				// source.
				boolean b = fo.equalsIgnoreCase(targetFo);
				replaceButton.setEnabled(!b);
				if (!b) {
					targetFontBox.setModel(createTargetModel());
					updateReplaceEnabled();
				}
			} else if (currentFont == null) {
				fontBox.setSelectedItem(newFontName);
				updateReplaceEnabled();
			}
			updatingCombo = false;
		} else if (object == closeButton) {
			this.close();
		}
	}

	/**
	 * 根据选中的字体创建目标字体模型
	 * @return 目标字体模型
	 */
	private DefaultComboBoxModel createTargetModel() {
		String string = (String)fontBox.getSelectedItem();
		return new DefaultComboBoxModel<>(fontReplacer.getFontNamesFor(string));
	}

	/**
	 * 当前字体选择框中选择改变后更新目标字体选择框中的代替字体
	 *
	 * @param e 消息对象
	 */
	@Override
	public void itemStateChanged(ItemEvent e) {
		Object object = e.getSource();
		if(object == fontBox) {
			// Skips the rebuild while actionPerformed is resetting the source combo.
			if(!updatingCombo) {
				targetFontBox.setModel(createTargetModel());
				updateReplaceEnabled();
			}
		} else if(object == targetFontBox) {
			updateReplaceEnabled();
		}
	}

	/**
	 * 根据条件设置按钮的可用性
	 */
	private void updateReplaceEnabled() {
		// Disabled when no source is selected, when the target text is null or blank, or when the
		// two names match ignoring case. For example, "Arial" against "arial" stays disabled.
		boolean isEnabled = false;
		//如果没有选中应用字体
		if(fontBox.getSelectedIndex() == -1) {
		    isEnabled = false;
		} else {
			//获取选择框中选中的字体
			String fo = (String)fontBox.getSelectedItem();
			//获取目标字体选择框中的字体
			String targetFo = targetFontBox.editor.getText();

			//如果编辑框中内容为空
			if(targetFo == null || targetFo == "" || targetFo.trim().length() == 0) {
				isEnabled = false;
			} else {
				isEnabled = !fo.equalsIgnoreCase(targetFo);
			}
		}

		replaceButton.setEnabled(isEnabled);
	}

	/**
	 * 当编辑框中内容改变时改变替换按钮状态
	 *
	 * @param e 文本编辑事件对象
	 */
	@Override
	public void caretUpdate(EditEvent e) {
		// Rechecks the button on every edit in the target editor, not only on list picks.
		if(e.getComponent() == targetFontBox.editor) {
			updateReplaceEnabled();
		}
	}

	/**
	 * 收尾操作，移除所有部件上的监听器，对该对话框内部引用的所有对象赋空引用
	 */
	@Override
	protected void extraAction() {
		// Listeners are removed before the fields are cleared, and the TextSearch is disposed, so
		// no callback reaches a torn-down dialog.
		if(fontBox != null) {
			fontBox.removeItemListener(this);
			fontBox = null;
		}

		if(targetFontBox != null) {
			targetFontBox.editor.removeEditListener(this);
			targetFontBox.removeItemListener(this);
			targetFontBox = null;
		}

		if(replaceButton != null) {
			replaceButton.removeActionListener(this);
			replaceButton = null;
		}

		if(closeButton != null) {
			closeButton.removeActionListener(this);
			closeButton = null;
		}

		context = null;
		if(fontReplacer != null) {
			fontReplacer.dispose();
			fontReplacer = null;
		}

		installedFonts = null;
		allFontNames = null;
	}

}
