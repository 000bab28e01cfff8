/*
 * Shows the styles of two documents side by side and lets the user copy styles from one to the
 * other, delete them, and close or reopen the document on either side. A StyleManager holds both
 * documents and does every read and change. The left side (list1, listCombo1, closeFileB1,
 * filePath1) and the right side (list2, listCombo2, closeFileB2, filePath2) mirror each other.
 * Whichever list last received a selection becomes editingList, which decides the copy direction,
 * the side a delete hits, the label wording and the copy-button arrow. User actions arrive through
 * the three listener callbacks, which reload lists from the StyleManager and then recompute button
 * and label state; closing asks the StyleManager to confirm first.
 */
package test.wp;

import emo.ebeans.EButton;
import emo.ebeans.EComboBox;
import emo.ebeans.EDialog;
import emo.ebeans.ELabel;
import emo.ebeans.EList;
import emo.ebeans.ETextArea;
import emo.ebeans.ETitle;
import emo.ebeans.UIConstants;
import emo.ebeans.taskpane.ITaskPanel;
import emo.system.AppContext2;

import app.doc.util.TextEditor;
import app.editor.input.SelectionUtil;
import app.editor.layout.style.StyleManager;
import app.comment.StylePanel;
import app.filedialog.OpenFileDialog;
import app.filedialog.FileFilter;
import app.shape.menu.FileDialogs;

import ui.LayoutMetrics;
import app.panel.geometry.StatusBarGeometry;

import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * 样式管理器。
 */

public class StyleManagerDlg extends EDialog implements ActionListener, ListSelectionListener, ItemListener {
	/**
	 * Shared by all instances of the dialog: it is handed to init at the end of initComponents and
	 * replaced by whatever init returns.
	 */
	private static int id;
	/** 左侧样式列表框 */
	private EList list1;
	/** 右侧样式列表框 */
	private EList list2;
	/** 复制按钮 */
	private EButton copyB;
	/** 删除按钮 */
	private EButton deleteB;
	/** 关闭文件按钮(对应于左侧) */
	private EButton closeFileB1;
	/** 关闭文件按钮(对应于右侧) */
	private EButton closeFileB2;
	/** 关闭按钮 */
	private EButton closeB;
	/** 左侧列表的组合框 */
	private EComboBox listCombo1;
	/** 右侧列表的组合框 */
	private EComboBox listCombo2;
	/** 说明文本域 */
	private ETextArea explain;
	/** 列表1的标题标签 */
	private ELabel list1TitleLabel;
	/** 列表2的标题标签 */
	private ELabel list2TitleLabel;
	/** 左侧组合框的数据模型 */
	private DefaultComboBoxModel cbm1;
	/** 右侧组合框的数据模型 */
	private DefaultComboBoxModel cbm2;
	/** 当前正在编辑的样式列表 */
	private EList editingList;
	/** 新的样式名称 */
	private String newStyleName;
	/** 左侧文件的路径名称 */
	private String filePath1;
	/** 右侧文件的路径名称 */
	private String filePath2;
	/** 文件对象 */
	private File file;
	/** 样式管理对象 */
	private StyleManager styleManager;
	/** 样式被修改的标志 */
	private boolean changeflag;
	/** 正在关闭窗口的标志 */
	private boolean closefalg;
	/**
	 * 主界面的控制类
	 */
	private AppContext2 mainControl;
	/**
	 * 构造方法。
	 * 
	 * @param owner
	 *            对话框所有者。
	 * @param modal
	 *            是否模式对话框。
	 * @param mainControl
	 *            应用程序控制类。
	 */
	public StyleManagerDlg(Frame owner, AppContext2 mainControl, boolean modal) {
		super(owner, modal);
		this.mainControl = mainControl;
		// The StyleManager must exist before initComponents, which reads file paths, scope names
		// and style names from it.
		this.styleManager = new StyleManager(mainControl);
		this.setTitle("样式管理器");
		initComponents();
		this.setResizable(false);
		// For a modal dialog the standard show call blocks until the dialog is closed, so the
		// constructor returns only after the user finishes.
		this.show();
	}

	/**
	 * 初始化用户界面。
	 */
	private void initComponents() {
		//获取左侧文件路径
		this.filePath1 = styleManager.getFilePath(true);
		//获取右侧文件路径
		this.filePath2 = styleManager.getFilePath(false);
		list1 = new EList(StatusBarGeometry.LIST_WIDTH, StatusBarGeometry.LIST_HEIGHT);
		String title1 =  "在 " + getTitleName(filePath1) + " 中(I):";
		// The left title is "在 ", the file name and " 中(I):", eight characters more than the name,
		// and above 31 characters it is cut to its first 30. A 24-character name gives 32
		// characters, cut to 30, which drops "):". A 28-character name keeps only the prefix and
		// the name.
		if (title1.length() > 31) {
			title1 = title1.substring(0, 30);
		}
		list1TitleLabel = new ELabel(title1, 'I');
		// Upper-casing lets a lowercase 'i' count, and lastIndexOf picks the last 'I' left in the
		// text as the underlined mnemonic. That is normally the one in "(I)", but after truncation
		// it may fall in the file name or be -1.
		list1TitleLabel.setDisplayedMnemonicIndex(list1TitleLabel.getText().toUpperCase().lastIndexOf('I'));
		FontMetrics fm = this.getFontMetrics(UIConstants.FONT);
		int width = fm.stringWidth("复制(C)");
		width = Math.max(width, fm.stringWidth("删除(D)"));
		//两列表之间按钮所需要的宽度
		width = 2 * LayoutMetrics.GAP + Math.max(width, fm.stringWidth("重命名(R)..."));
		list1.added(panel, 0, 0, list1TitleLabel, -1, this);
		//复制按钮
		copyB = new EButton("复制(C)", 'C', panel, StatusBarGeometry.LIST_WIDTH + LayoutMetrics.GAP / 2, LayoutMetrics.LABEL_HEIGHT, width, this);
		//删除按钮
		deleteB = new EButton("删除(D)", 'D', panel, StatusBarGeometry.LIST_WIDTH + LayoutMetrics.GAP / 2, LayoutMetrics.LABEL_HEIGHT + LayoutMetrics.BUTTON_HEIGHT+ LayoutMetrics.BUTTON_SPACING, width, this);
		list2 = new EList(StatusBarGeometry.LIST_WIDTH, StatusBarGeometry.LIST_HEIGHT);
		// This title is the name plus six characters, so it is cut only when the name is longer
		// than 25 characters.
		String title2 = "到 " + getTitleName(filePath2) + "(O):" ;
		if (title2.length() > 31) {
			title2 = title2.substring(0, 30);
		}
		list2TitleLabel = new ELabel(title2, 'O');
		list2TitleLabel.setDisplayedMnemonicIndex(list2TitleLabel.getText().toUpperCase().lastIndexOf('O'));
		// The right list starts after the left list, a GAP and the middle column, which keeps both
		// sides symmetric around the copy and delete buttons.
		list2.added(panel, StatusBarGeometry.LIST_WIDTH + LayoutMetrics.GAP + width, 0, list2TitleLabel, -1, this);
		//组合框放在list下，并和list边缘对齐
		int listY = StatusBarGeometry.LIST_HEIGHT + LayoutMetrics.LABEL_HEIGHT + LayoutMetrics.COMBO_TOP_GAP;
		cbm1 = new DefaultComboBoxModel();
		cbm2 = new DefaultComboBoxModel();
		listCombo1 = new EComboBox(cbm1, StatusBarGeometry.LIST_WIDTH);
		listCombo2 = new EComboBox(cbm2, StatusBarGeometry.LIST_WIDTH);
		//样式的有效范围1标签
		ELabel listComboLabel1 = new ELabel("样式的有效范围(V):", 'V');
		listCombo1.added(panel, 0, listY, listComboLabel1, -1, this);
		//样式的有效范围2标签
		ELabel listComboLabel2 = new ELabel("样式的有效范围(B):", 'B');
		listCombo2.added(panel, StatusBarGeometry.LIST_WIDTH + LayoutMetrics.GAP + width, listY, listComboLabel2, -1, this);
		//组合框下的按钮
		listY = listY + LayoutMetrics.LABEL_HEIGHT + LayoutMetrics.COMBO_HEIGHT + LayoutMetrics.BUTTON_SPACING;
		//单独求list1,list2下的按钮长度
		int fileButtonWidth = fm.stringWidth("打开文件(E)...");
		// Each file button toggles between its open and close captions, so it is sized for the
		// wider of the two plus gaps, then centred under its list with (LIST_WIDTH -
		// fileButtonWidth) / 2.
		fileButtonWidth = 2 * LayoutMetrics.GAP + Math.max(fileButtonWidth, fm.stringWidth("关闭文件(E)"));
		closeFileB1 = new EButton("关闭文件(F)", 'F', panel, (StatusBarGeometry.LIST_WIDTH - fileButtonWidth) / 2, listY, fileButtonWidth, this);
		closeFileB2 = new EButton("关闭文件(E)", 'E', panel, StatusBarGeometry.LIST_WIDTH + LayoutMetrics.GAP + width + (StatusBarGeometry.LIST_WIDTH - fileButtonWidth) / 2, listY, fileButtonWidth, this);
		//说明标签
		int explainLabelWidth = 2 * StatusBarGeometry.LIST_WIDTH + width + LayoutMetrics.GAP;
		listY = listY + (LayoutMetrics.BUTTON_HEIGHT + LayoutMetrics.BUTTON_SPACING);
		ETitle explainTitle = new ETitle("说明", explainLabelWidth);
		explainTitle.added(panel, 0, listY);
		//说明文本域
		listY = listY + LayoutMetrics.LABEL_HEIGHT;
		explain = new ETextArea("", explainLabelWidth, StatusBarGeometry.EXPLAIN_HEIGHT, true);
		// Giving the selection and the background the panel colour makes the read-only description
		// look like plain text rather than an edit field.
		explain.setSelectionColor(panel.getBackground());
		explain.setLineWrap(true);
		explain.setDisplayOnly(true);
		explain.setBackground(panel.getBackground());
		explain.added(panel, 0, listY, null, 0, this);
		explain.setEditable(false);
		//关闭按钮
		listY = listY + StatusBarGeometry.EXPLAIN_HEIGHT + LayoutMetrics.BUTTON_HEIGHT + LayoutMetrics.BOTTOM_MARGIN;
		closeB = new EButton("关闭");
		closeB.added(panel, explainLabelWidth - LayoutMetrics.BUTTON_WIDTH, listY - LayoutMetrics.BUTTON_HEIGHT, this);
		//Tab焦点控制
		list1.setNextFocusableComponent(listCombo1);
		listCombo1.setNextFocusableComponent(closeFileB1);
		closeFileB1.setNextFocusableComponent(copyB);
		copyB.setNextFocusableComponent(deleteB);
		deleteB.setNextFocusableComponent(list2);
		list2.setNextFocusableComponent(listCombo2);
		listCombo2.setNextFocusableComponent(closeFileB2);
		closeFileB2.setNextFocusableComponent(closeB);
		// The default scope is read before the combos are filled and selected only after the
		// listeners are attached. If it differs from the current item, the item listener reloads
		// list1 and selects its first row.
		String tempName = styleManager.getDefaultScope();
		initDialogContent();
		// Listeners go on before the first selections so that valueChanged runs for them. list2 is
		// selected first and list1 last, leaving list1 as the editing list, and the label update
		// then clears list2's selection.
		addListeners();
		list2.setSelectedIndex(0);
		list1.setSelectedIndex(0);
		this.listCombo1.setSelectedItem(tempName);
		this.closeB.requestFocus();
		id = init(id, explainLabelWidth, listY);
	}

	/**
	 * 对组件的监听。
	 */
	private void addListeners() {
		this.list1.addListSelectionListener(this);
		// 添加对右侧样式列表的监听
		this.list2.addListSelectionListener(this);
		this.listCombo1.addItemListener(this);
		this.listCombo2.addItemListener(this);
		this.copyB.addActionListener(this);
		this.deleteB.addActionListener(this);
		// 添加对关闭左侧文件和关闭右侧文件按钮的监听
		this.closeFileB1.addActionListener(this);
		this.closeFileB2.addActionListener(this);
		this.closeB.addActionListener(this);
	}

	/**
	 * Dispatches on which component fired, because every button shares this one listener.
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		Object eventSource = e.getSource();
		if (eventSource == this.closeB) { // 按下关闭
			// While closefalg is set, processWindowEvent lets a closing event through without
			// calling confirmClose again. The flag is cleared if the user declines.
			this.closefalg = true;
			if(!styleManager.confirmClose()){
				this.closefalg = false;
				return;
			}
			close();
			// 样式有改变时刷新编辑器
			if (changeflag) {
				TextEditor control = SelectionUtil.getActiveEditor();
				control.getView().refreshStyles(control);
			}
			
			// The task panel fetched by this id is refreshed only when it is a StylePanel.
			ITaskPanel panel = mainControl.navPanel.getTaskPanel(256);
			if(panel != null && panel instanceof StylePanel) {
				((StylePanel)panel).refresh();
			}
		} else if (eventSource == this.closeFileB1) { // 按下关闭文件(left)
			// The caption is the only record of whether this side is in close or open mode, so it
			// must match exactly the texts set here and in initOpenfileStateLeft.
			if (this.closeFileB1.getText().equals("关闭文件(F)")) { // 关闭左侧文件按钮的文字定义为“关闭文件(F)”,判断如果是这个则执行关闭文件
				// 如果用户未关闭,则不响应后面的动作
				if (!closeFile(closeFileB1, false)) {
					return;
				}
				// 设置另一侧选中项,如果左侧变化,右侧就设定为第一项
				if(this.filePath2 != null) {
					// Selecting the first right row can make list2 the editing list through
					// valueChanged, so labels and buttons follow the side that is still open.
					this.list2.setSelectedIndex(0);
				}
				list1TitleLabel.setText("");
				this.list1.setListData(new Vector());
				// With one side empty there is no copy target, so copy is disabled and its arrow
				// removed. The new caption puts this button into open mode.
				closeFileB1.setText("打开文件(F)...");
				copyB.setText("复制(C)");
				copyB.setEnabled(false);
			} else { // 按钮的文字定义为“打开文件(F)...”,判断如果是这个则执行打开文件
				// The left side is rebuilt only when the StyleManager accepts the chosen file.
				if (openFile(closeFileB1)) {
					initOpenfileStateLeft();
				}
			}
		} else if (eventSource == this.closeFileB2) { // 按下关闭文件(right)
			// Mirrors the left branch: the right side is cleared, the left list is reselected, and
			// the button switches to open mode.
			if (this.closeFileB2.getText().equals("关闭文件(E)")) {
				if (!closeFile(closeFileB2, false)) {
					return;
				}
				if(this.filePath1 != null) {
					this.list1.setSelectedIndex(0);
				}
				list2TitleLabel.setText("");
				this.list2.setListData(new Vector());
				closeFileB2.setText("打开文件(E)...");
				copyB.setText("复制(C)");
				copyB.setEnabled(false);
			} else {
				if (openFile(closeFileB2)) {
					initOpenfileStateRight();
				}
			}
		} else if (eventSource == this.copyB) { // 按下复制
			copyStyles();
		} else if (eventSource == this.deleteB) { // 删除
			deleteStyles();
		}
	}

	/**
	 * 打开文件后的初始化动作(left)。
	 */
	private void initOpenfileStateLeft() {
		// 重新填充左侧窗口
		initDialogContentLeft();
		// The path is re-read after the reload, and the left label first takes the "到" wording
		// with mnemonic O.
		this.filePath1 = styleManager.getFilePath(true);
		String title1 = "到 " + getTitleName(filePath1) + "(O):";
		list1TitleLabel.setText(title1);
		list1TitleLabel.setDisplayedMnemonic('O');
		// When the right label is visible, the labels are recomputed for the current editing list.
		// Selecting the first left row in the cases below then runs valueChanged and makes list1
		// the editing list.
		if (list2TitleLabel.isVisible()) {
			updateLabelTextAndMnemonic();
			if(this.filePath2 != null) {
				list1.setSelectedIndex(0);
			}
		}
		if (this.filePath2 == null) {
			list1.setSelectedIndex(0);
		}
		this.closeFileB1.setText("关闭文件(F)");
		// With both sides open the copy state is recomputed, and an enabled copy points from left
		// to right.
		if (this.filePath2 != null) {
			updateCopyBState();
			if (copyB.isEnabled()) {
				copyB.setText("复制(C)>>");
			}
		}
	}

	/**
	 * 打开文件后的初始化动作(right)。
	 * 
	 */
	private void initOpenfileStateRight() {
		initDialogContentRight();
		this.filePath2 = styleManager.getFilePath(false);
		String title2 = "到 " + getTitleName(filePath2) + "(O):";
		list2TitleLabel.setText(title2);
		list2TitleLabel.setDisplayedMnemonic('O');
		if (list1TitleLabel.isVisible()) {
			updateLabelTextAndMnemonic();
			if(this.filePath1 != null) {
				list2.setSelectedIndex(0);
			}
		}
		if (this.filePath1 == null) {
			list2.setSelectedIndex(0);
		}
		this.closeFileB2.setText("关闭文件(E)");
		// With both sides open the copy state is recomputed, and an enabled copy points from right
		// to left.
		if (this.filePath1 != null) {
			updateCopyBState();
			if (copyB.isEnabled()) {
				copyB.setText("<<复制(C)");
			}
		}
	}

	/**
	 * 关闭文件，用户取消时不做处理。
	 * @param eb 触发事件的按钮。 
	 * @param bClose 关闭左侧文件时为false才清空左侧内容；关闭右侧文件时为true则同时清空左侧内容。
	 * @return 是否关闭了文件。
	 */
	private boolean closeFile(EButton eb, boolean bClose) {
		if (eb == closeFileB1) {
			if (!styleManager.closeFile(true)) {// user cancel
				return false;
			}
			// A true bClose on the right branch also clears the left side. Both callers in this
			// class pass false, so each press clears only its own side.
			if (!bClose) {
				this.filePath1 = null;
				this.cbm1.removeAllElements();
				this.list1.clearSelection();
			}		
		} else {
			if (!styleManager.closeFile(false)) {// user cancel
				return false;
			}
			if (bClose) {
				this.filePath1 = null;
				this.cbm1.removeAllElements();
				this.list1.clearSelection();
			}
			// 删除与右侧文档相关的组件内容 
			this.filePath2 = null;
			this.list2.clearSelection();
			this.cbm2.removeAllElements();
		}
		// With both sides closed nothing can be copied or deleted, and the description is cleared.
		if (this.filePath1 == null && this.filePath2 == null) {
			this.copyB.setEnabled(false);
			this.deleteB.setEnabled(false);
			this.explain.setText("");
		}
		return true;
	}

	/**
	 * 复制样式。
	 */
	private void copyStyles() {
		// The destination is the other side: copying from list1 targets list2's current scope, and
		// the reverse.
		String target;
		if (this.editingList == list1) {
			target = (String) listCombo2.getSelectedItem();
		} else {
			target = (String) listCombo1.getSelectedItem();
		}
		EList editingList = this.editingList;
		Object[] objs = editingList.getSelectedValues();
		// The source indices are saved so the same rows can be highlighted again after the copy.
		int[] indices = editingList.getSelectedIndices();
		String[] values = new String[objs.length];
		for (int i = 0; i < values.length; i++) {
			values[i] = (String) objs[i];
		}
		
		// The boolean tells the StyleManager which side is the source; true means left to right.
		styleManager.copyStyles(values, this.editingList == list1);
		editingList.setSelectedIndices(indices);
		// 刷新目标列表
		updateStyleList((this.editingList == list1 ? list2 : list1), target, this.editingList == list2);
		changeflag = true;
	}
	
	/**
	 * 删除样式。
	 */
	private void deleteStyles() {
		// The indices before deletion are kept for the fallback selection below.
		int[] indices = this.editingList.getSelectedIndices();
		String source;
		String target = null;
		EList targetL = null;
		if (this.editingList == list1) {
			source = (String) listCombo1.getSelectedItem();
			target = (String) listCombo2.getSelectedItem();
			targetL = list2;
		} else {
			source = (String) listCombo2.getSelectedItem();
			target = (String) listCombo1.getSelectedItem();
			targetL = list1;
		}
		EList editingList = this.editingList;
		//记录选中值
		Object[] currentSelectValues = editingList.getSelectedValues();
		int length = currentSelectValues.length;
		String[] values = new String[length];
		for (int i = 0; i < length; i++) {
			values[i] = (String) currentSelectValues[i];
		}
		// Deletes the named styles on the editing list's side, then reloads that list with its
		// current scope.
		styleManager.deleteStyles(values, this.editingList == list1);
		updateStyleList(this.editingList, source, this.editingList == list1);
		// When both combo boxes show the same scope name, the other list is reloaded too so it
		// reflects the deletion.
		if (target != null && source.equals(target))
			updateStyleList(targetL, target, targetL == list1);
		
		// 删除后尽量恢复原来的选中项
		if(editingList != null && 
				((editingList.getSelectedValues() == null || editingList.getSelectedValues().length < 1) 
						&& (currentSelectValues != null && length > 0))) {
			// Reached when the reload left nothing selected but something was selected before.
			// Each remembered name is reselected by value and its index collected, then all
			// collected indices are applied together.
			int[] inds = new int[length];
			
			if(currentSelectValues != null && length > 0) {
				for(int i = 0; i < length; i++) {
					editingList.setSelectedValue(currentSelectValues[i], true);
					inds[i] = editingList.getSelectedIndex();
				}
				
				editingList.setSelectedIndices(inds);
			}
			
			if((editingList.getSelectedValues() == null || editingList.getSelectedValues().length < 1)
					&& (indices != null && indices.length > 0)) {
				// If still nothing is selected, the row just above the first deleted one is
				// chosen, or row 0. A first deleted row of 5 selects 4, while 1 or 0 both select
				// 0.
				editingList.setSelectedIndex((indices[0] - 1) > 0 ? (indices[0] - 1) : 0);
			}
		}
		changeflag = true;
	}

	/*
	 * 鼠标或键盘的改变引起选择项的改变。
	 * @see javax.swing.event.ListSelectionListener#valueChanged(javax.swing.event.ListSelectionEvent)
	 */
	@Override
	public void valueChanged(ListSelectionEvent e) {
		EList source = (EList) e.getSource();
		// An empty list produces no description or state change.
		if (source.getModel().getSize() <= 0)
			return;
		Object[] selectedValues = source.getSelectedValues();
		// An empty selection, such as the one updateLabelTextAndMnemonic leaves on the other list,
		// returns here, so clearing a list never makes it the editing list.
		if (selectedValues.length == 0)
			return;
		// Several selected styles show no description; a single one shows that style's description
		// from its own side.
		if (selectedValues.length > 1)
			// 多选情况，显示空的描述
			explainStyleToLabel(source, null);
		else
			// 单选情况，显示此样式的描述
			explainStyleToLabel(source, (String) source.getSelectedValue());
		//记录正在编辑的列表框
		this.editingList = source;
		// editingList is set first because both updates read it. The label update also clears the
		// other list's selection, so only one list holds a selection at a time.
		updateButtonStates();
		updateLabelTextAndMnemonic();
	}

	/*
	 * 组合框的选择改变。
	 * @see java.awt.event.ItemListener#itemStateChanged(java.awt.event.ItemEvent)
	 */
	@Override
	public void itemStateChanged(ItemEvent event) {
		// 选择组合框引起列表框数据的改变
		EComboBox eCombo = (EComboBox) event.getSource();
		// The item is null after the model is emptied, as when a file is closed, and nothing is
		// reloaded then.
		String selectedItem = (String) eCombo.getSelectedItem();
		if (selectedItem == null)
			return;
		if (eCombo == listCombo1) {
			// Reloading the list and selecting its first row also makes that list the editing list
			// through valueChanged.
			updateStyleList(list1, selectedItem, true);
			list1.setSelectedIndex(0);
		} else if (eCombo == listCombo2) {
			updateStyleList(list2, selectedItem, false);
			list2.setSelectedIndex(0);
		}
	}

	/**
	 * 取得文件的显示名（不带路径）。
	 * @param filePath 文件路径。
	 * @return 文件的显示名。
	 */
	private String getTitleName(String filePath) {
		// With no file the name is empty, so a title keeps only its prefix and mnemonic suffix.
		if (filePath == null) {
			return "";
		}
		// Stores the File in the file field as a side effect; the result is the last component of
		// the path.
		file = new File(filePath);
		return file.getName();
	}

	/**
	 * 初始化对话框中的组合框。
	 */
	private void initDialogContent() {
		// Left is filled before right; each side reloads its combo and then its style list.
		initDialogContentLeft();
		initDialogContentRight();
	}
	
	/**初始化对话框中左侧的组合框。*/
	private void initDialogContentLeft() {
		// The combo is emptied first so a reopened file does not stack scope names. A null or
		// empty scope array leaves the combo empty and the list untouched.
		cbm1.removeAllElements();
		String[] SSS1 = styleManager.getScopeNames(true);
		for (int i = 0; SSS1 != null && i < SSS1.length; i++) {
			cbm1.addElement(SSS1[i]);
		}
		// The list is filled for the first scope, which DefaultComboBoxModel selects when the
		// first element is added to an empty model.
		if (SSS1 != null && SSS1.length > 0)
			updateStyleList(list1, SSS1[0], true);
	}
	
	/**初始化对话框中右侧的组合框。*/
	private void initDialogContentRight() {
		cbm2.removeAllElements();
		String[] SSS2 = styleManager.getScopeNames(false);
		for (int i = 0; SSS2 != null && i < SSS2.length; i++) {
			cbm2.addElement(SSS2[i]);
		}
		if (SSS2 != null && SSS2.length > 0)
			updateStyleList(list2, SSS2[0], false);		
	}

	/**
	 * 取得文档所包含的样式，并填充到样式列表中。
	 * @param list 列表类。
	 * @param filterName 组合框中选定的项，为null时不做处理。
	 * @param isLeft 是否左侧文档。
	 * @return 所取得的样式数据。
	 */
	private String[] updateStyleList(EList list, String filterName, boolean isLeft) {
		// A null scope leaves the list as it is. Otherwise the list gets the names from
		// getStyleNames, and that call is given only the side, not filterName.
		if (filterName == null)
			return null;
		String[] styles = styleManager.getStyleNames(isLeft);
		list.setListData(styles);
		return styles;
	}

	/**
	 * 显示样式的说明文字到标签中。
	 * @param list 样式列表。
	 * @param styleName 指定样式的名称。
	 */
	private void explainStyleToLabel(EList list, String styleName) {
		// Null clears the description, which valueChanged uses for a multi-selection.
		if (styleName == null) {
			explain.setText("");
			return;
		}
		if (list == this.list1) {
			explain.setText(styleManager.getStyleDescription(styleName, true));
		} else {
			explain.setText(styleManager.getStyleDescription(styleName, false));
		}
	}

	/**
	 * 打开文档。
	 * 
	 * @return 如果打开了文档，则返回true。
	 */
	private boolean openFile(EButton eventSource) {
		// The chosen file, or null when the chooser returns nothing, goes to the StyleManager for
		// the side of the pressed button. The result decides whether that side is rebuilt.
		File file = getfileName("打开" , "打开(O)", 'O');
		if (eventSource == closeFileB1) {
			return styleManager.openFile(file, true);		
		} else {
			return styleManager.openFile(file, false);
		}
	}

	private File getfileName(String title, String approveBtnText, char mnemonic) {
		File ft = null;
		// When UIConstants.OS equals 1, the FileDialogs chooser gets alternating pattern and
		// description entries, and only its first returned file is taken.
		if (UIConstants.OS == 1) {
			File[] fs = FileDialogs.chooseFiles(this, mainControl, true, false,title, new String[]{
						"*.eio", "SampleSuite 文件", 
						"*.eit", "SampleSuite 模板文件",
						"*.doc", "Microsoft Word 文件",
						"*.rtf", "RTF 格式",
						"*.*", "所有文件"
					});
			if (fs != null && fs.length > 0) {
				ft = fs[0];
			}		
		} else {
			// Otherwise an OpenFileDialog is built: the all-files filter is added first and the
			// document filter made the default. The dialog is then shown, its file read and its
			// resources released, in that order.
			OpenFileDialog openFile = new OpenFileDialog(mainControl, this, 8);
			openFile.setTitle(title);
			FileFilter filter1 = new FileFilter("*", "所有文件");
			openFile.clearFilters();
			openFile.addFilter(filter1);
			FileFilter filter2 = new FileFilter("eio", "SampleSuite 文件");
			openFile.addFilter(filter2);
			openFile.selectFilter(filter2);
			openFile.setOkTextAndMnemonic(approveBtnText, mnemonic);
			openFile.addFilter(new FileFilter("eit", "SampleSuite 模板文件"));
			openFile.addFilter(new FileFilter("doc", "Microsoft Word 文件"));
			openFile.addFilter(new FileFilter("rtf", "RTF 格式"));
			openFile.show();
			ft = openFile.getSelectedFile();
			openFile.releaseResources();
		}
		return ft;
	}
	
	/**
	 * 更新按钮的状态。
	 */
	private void updateButtonStates() {
		//没有打开的文件,或列表没有选择项,则删除按钮无效
		if ((this.filePath1 == null && this.filePath2 == null)
				|| (this.list1.getSelectedIndex() < 0 && this.list2.getSelectedIndex() < 0)) {
			// Delete is disabled when no file is open or neither list has a selection. Otherwise,
			// with at least one file open, the next branches enable it.
			this.deleteB.setEnabled(false);
		}else if(this.filePath1 != null && this.filePath2 != null) {			
			deleteB.setEnabled(true);
		}else if(this.filePath1 != null || this.filePath2 != null) {
			//只打开一侧的文档,有选择项时,是始终可以做删除操作的
			deleteB.setEnabled(true);
		}
		// Without a file or a selected scope on the editing side, the read-only check and the
		// copy-button update are skipped.
		if(editingList == list1) {
			if(this.filePath1 == null) {
				return;
			}
			if((String)listCombo1.getSelectedItem()== null) {
				return;
			}
		}else {
			if(this.filePath2 == null) {
				return;
			}
			if((String)listCombo2.getSelectedItem() == null) {
				return;
			}
		}
		// A read-only editing side cannot lose styles, so delete is turned off even when enabled
		// above.
		if (styleManager.isReadOnly(editingList == list1 ? true : false)) {
			deleteB.setEnabled(false);
		}
		updateCopyBState();
	}
	
	/**
	 * 更新复制按钮的状态,并修改标题。
	 */
	private void updateCopyBState() {
		String fileNameItem1 = (String) this.listCombo1.getSelectedItem();
		String fileNameItem2 = (String) this.listCombo2.getSelectedItem();
		// Copy needs a selected scope on both sides, which holds only while both combos have
		// items.
		if (fileNameItem1 == null || fileNameItem2 == null) {
			this.copyB.setEnabled(false);
			this.copyB.setText("复制(C)");
			return;
		}
		boolean leftReadOnly = styleManager.isReadOnly(true);
		boolean rightReadOnly = styleManager.isReadOnly(false);
		// Copy is refused when its destination is read-only: both sides read-only, list2 editing
		// with a read-only left side, or list1 editing with a read-only right side. Each refusal
		// also removes the arrow from the caption.
		if (leftReadOnly && rightReadOnly) {
			this.copyB.setEnabled(false);
			this.copyB.setText("复制(C)");
		} else if (this.editingList == list2 && leftReadOnly) {
			this.copyB.setEnabled(false);
			this.copyB.setText("复制(C)");
		} else if (this.editingList == list1 && rightReadOnly) {
			this.copyB.setEnabled(false);
			this.copyB.setText("复制(C)");
		} else {
			// This branch keeps the caption as it is, because the arrow direction is set by the
			// callers.
			this.copyB.setEnabled(true);
		}
	}
	
	/**
	 * 更新标签的标题文字和快捷键。
	 */
	private void updateLabelTextAndMnemonic() {
		if (this.editingList == list1) {
			if (this.filePath1 != null) {
				String title = "在 " + getTitleName(filePath1) + " 中(I):";				
				list1TitleLabel.setText(title);
				list1TitleLabel.setDisplayedMnemonic('I');
				list1TitleLabel.setDisplayedMnemonicIndex(title.toUpperCase().lastIndexOf('I'));
				list1TitleLabel.setLabelFor(list1);
			} else {
				list1TitleLabel.setText("");
			}
			if (this.filePath2 != null) {
				String title = "到 " + getTitleName(filePath2) + "(O):";
				list2TitleLabel.setText(title);
				list2TitleLabel.setDisplayedMnemonic('O');
				list2TitleLabel.setDisplayedMnemonicIndex(title.toUpperCase().lastIndexOf('O'));
				list2TitleLabel.setLabelFor(list2);
			} else {
				list2TitleLabel.setText("");
			}
			// Clearing the other list leaves one source of selection, and the arrow then points
			// from the editing side to the other.
			list2.clearSelection();
			if (copyB.isEnabled()) {
				copyB.setText("复制(C)>>");
			}
		} else if (this.editingList == list2) {
			if (this.filePath2 != null) {
				String title = "在 " + getTitleName(filePath2) + " 中(N):";
				list2TitleLabel.setText(title);
				list2TitleLabel.setDisplayedMnemonic('N');
				list2TitleLabel.setDisplayedMnemonicIndex(title.toUpperCase().lastIndexOf('N'));				
				list2TitleLabel.setLabelFor(list2);
			} else {
				list2TitleLabel.setText("");
			}
			if (this.filePath1 != null) {
				String title = "到 " + getTitleName(filePath1) + "(O):";
				list1TitleLabel.setText(title);
				list1TitleLabel.setDisplayedMnemonic('O');
				list1TitleLabel.setDisplayedMnemonicIndex(title.toUpperCase().lastIndexOf('O'));
				list1TitleLabel.setLabelFor(list1);
			} else {
				list1TitleLabel.setText("");
			}
			list1.clearSelection();
			if (copyB.isEnabled()) {
				copyB.setText("<<复制(C)");
			}
		}
	}
	
	public void setNewStyleName(String newStyleName) {
		this.newStyleName = newStyleName;
	}
	
	/**
	 * Asks the StyleManager about the name for the editing list's side.
	 */
	protected boolean checkStyleName(String name) {
		return styleManager.checkStyleName(name, this.editingList == list1);
	}
	
	@Override
	protected void processWindowEvent(WindowEvent e) {
		// A title-bar close asks the StyleManager to confirm unless the close button already did.
		// Returning without passing the event on keeps the window open.
		if (e.getID() == WindowEvent.WINDOW_CLOSING && !closefalg && !styleManager.confirmClose()) {
			return;
		}
		super.processWindowEvent(e);
	}
	
	@Override
	protected void extraAction() {
		// Drops every component, model, path and the StyleManager; the combo models are emptied
		// before their references are released.
		this.list2 = null;
		this.list1 = null;
		this.closeB = null;
		this.closeFileB2 = null;
		this.closeFileB1 = null;
		this.deleteB = null;
		this.copyB = null;
		this.listCombo2 = null;
		this.listCombo1 = null;
		this.explain = null;
		this.list2TitleLabel = null;
		this.list1TitleLabel = null;
		this.cbm1.removeAllElements();
		this.cbm1 = null;
		this.cbm2.removeAllElements();
		this.cbm2 = null;
		this.editingList = null;
		this.filePath2 = null;
		this.filePath1 = null;
		this.newStyleName = null;
		this.file = null;
		this.styleManager = null;
	}

}
