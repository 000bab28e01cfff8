/*
 * Runs a style manager dialog that lists style names by category, previews the selected style's
 * paragraph and character formatting, and lets the user create, modify or delete styles through a
 * document controller. Construction builds the buttons, calls init, lays out the components, fills
 * the category lists from a StyleDialogData source and then shows the dialog. A selection change
 * in the list loads that style from the controller into the data source, and the previews and
 * description are refreshed from it. Every edit updates listModel and each category list that
 * holds the name. Applying writes the lists back to the data source. A non-negative mode gives a
 * reduced view, for index, contents or figure-table styles.
 */
package app.style.dialog;

import game.commonkit.DlgUtility;
import emo.ebeans.EBeanUtilities;
import emo.ebeans.EButton;
import emo.ebeans.EComboBox;
import emo.ebeans.EDialog;
import emo.ebeans.ELabel;
import emo.ebeans.EList;
import emo.ebeans.ETextArea;
import emo.ebeans.ETitle;
import emo.ebeans.UIConstants;
import emo.system.MessageBox;
import emo.system.AppContext2;

import app.comment.StylePanel;
import app.chart.style2.DrawSource;
import app.chart.style2.ShapeProperties;
import app.pagetext.StylePreviewField;

import ui.LayoutMetrics;

import app.panel.geometry.MainWindowGeometry;

import office.formatting.FormatLabels;

import app.doc.api.control.DocumentController;

import java.awt.Dialog;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.DefaultListModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * 样式对话框，用以显示样式列表，创建、修改或删除自定义样式。
 */
public class StyleDialog2 extends EDialog implements ActionListener, ListSelectionListener, ItemListener, KeyListener {
	/**
	 * 传给 init 并由其返回更新的值
	 */
	private static int initValue;
	
	/**
	 * 存放样式名的列表
	 */
	private DefaultListModel listModel = new DefaultListModel();
	
	/**
	 * 各样式类型对应的样式名列表，在加载样式时创建
	 */
	private DefaultListModel userStyles, inUseStyles, allStyles, paragraphStyles, charStyles;
	
	/**
	 * 样式名列表
	 */
	private EList styleList;
	
	/**
	 * 新建、修改、删除的按钮
	 */
	private EButton newButton, modifyButton, deleteButton;
	
	/**
	 * 字符预览组件
	 */
	private StylePreviewField previewPane;
	
	/**
	 * 样式新建或修改设置对话框
	 */
	private StyleDialog editDialog;
	
	/**
	 * 在预览面板中的段落预览
	 */
	private ParagraphPreview paraPreview;
	
	/**
	 * 样式说明文本区
	 */
	private ETextArea descriptionArea;
	
	/**
	 * 当前选中的样式名
	 */
	private String selectedName;
	
	/**
	 * 当前选中的样式是否可删除
	 */
	private boolean deletable;
	
	/**
	 * 样式类型下拉框，mode 大于 -1 时隐藏
	 */
	private EComboBox typeCombo;
	
	/**
	 * 样式类型的说明信息，说明信息的顺序与样式类型下拉列表框的列表顺序相对应
	 */
	static final String[] TYPE_NAMES = {
		"正在使用中的样式",
		"所有样式",
		"用户自定义的样式",
		"段落样式",
		"字符样式"
	};
	
	/**
	 * 提供样式数据的数据源
	 */
	private StyleDialogData styleSource;
	
	/**
	 * Controller that loads, creates, changes and deletes styles through execute calls. Its
	 * results also feed the description text.
	 */
	private DocumentController mainControl;
	
	/**
	 * mode is -1 for the full manager. 0, 1 and 2 select the reduced sources handled in
	 * loadStyleLists. previewSize is the font size given to the paragraph preview.
	 */
	private int mode = -1, previewSize;

	/**
	 * Cleared while list contents are being rebuilt, so that valueChanged ignores the selection
	 * events that the rebuild fires.
	 */
	private boolean listening = true;

	public StyleDialog2(Frame owner, boolean modal, Object dataSource, DocumentController mainControl) {
		super(owner, modal);
		setTitle("样式");
		// Casts the data source without a null check, unlike the other constructor.
		styleSource = (StyleDialogData)dataSource;
		this.mainControl = mainControl;
        // Everything, including showing the dialog, happens from the constructor.
        buildDialog();
	}
	
	/**
	 * 
	 * @param owner : 父对话框，其标题决定本对话框的标题
	 * @param modal : 是否为模态对话框
	 * @param mode  : 样式来源，0、1 对应两类目录的样式，2 为图表目录样式
	 * @param dataSource : 提供对话框的数据接口，包括已经保存的自定义样式等数据
	 * @param mainControl : 执行样式操作的控制对象
	 */
	public StyleDialog2(Dialog owner, boolean modal, int mode, Object dataSource, DocumentController mainControl) {

		super(owner, modal);
		// Takes the title from the owner's title: a figure-table owner gets the figure-table
		// title, and any other owner gets the index-and-contents title.
		if ("图表目录".equals(owner.getTitle())) {
			setTitle("图表目录样式");
		} else {
			setTitle("索引和目录样式");
		}
		this.mode = mode;
		// styleSource is assigned only when a source is passed in. Otherwise the field stays null.
		if (dataSource != null) {
			styleSource = (StyleDialogData)dataSource;
		}
		
		this.mainControl = mainControl;
        buildDialog();
	}
	
	/**
	 * 构造并显示样式管理对话框
	 */
	private void buildDialog() {
		// Both bottom buttons are right-aligned from the dialog width. The apply button sits one
		// button width plus a gap to the left of the cancel button.
		ok = new EButton("应用(A)", 'A', panel, MainWindowGeometry.dialogWidth - 2 * LayoutMetrics.buttonWidth -
				LayoutMetrics.horizontalGap, MainWindowGeometry.dialogHeight - LayoutMetrics.bottomMargin, this);
		cancel = new EButton(
				"取消", panel, MainWindowGeometry.dialogWidth - LayoutMetrics.buttonWidth, MainWindowGeometry.dialogHeight - LayoutMetrics.bottomMargin, this);
		// The result of init is stored back into the static field.
		initValue = init(initValue, MainWindowGeometry.dialogWidth, MainWindowGeometry.dialogHeight);
		layoutComponents();
		show();
	}
	
	/**
	 * 把样式管理对话框的各组件放置到合适的位置，组件的放置顺序按从上到下，
	 * 从左到右的顺序递增
	 */
	private void layoutComponents() {
		// Fixes the paragraph preview's font size at 12 before the preview is created and sized.
		previewSize = 12;
		FontMetrics fontMetrics = getFontMetrics(UIConstants.FONT);
		// The lists must be filled before the EList is built, because the list is created on
		// listModel.
		loadStyleLists();
		styleList = new EList(listModel, MainWindowGeometry.listWidth, MainWindowGeometry.listHeight - LayoutMetrics.rowHeight, true);
		styleList.added(panel, 0, 0, new ELabel("样式(S):", 'S'), -1, this);
		
		typeCombo = new EComboBox(TYPE_NAMES, MainWindowGeometry.listWidth);
		typeCombo.added(panel, 0, MainWindowGeometry.listHeight, new ELabel("列表(L)", 'L'), -1, this);
		// The index is set before addListeners runs, so this does not reach itemStateChanged.
		typeCombo.setSelectedIndex(0);
		
		new ETitle("段落预览", MainWindowGeometry.previewWidth).added(panel, MainWindowGeometry.listWidth + LayoutMetrics.horizontalGap, 0);
		// The paragraph preview and the character preview are both narrowed by one and a half
		// horizontal gaps, so they fit inside the preview column next to the list.
		paraPreview = new ParagraphPreview(1, MainWindowGeometry.previewWidth - (LayoutMetrics.horizontalGap / 2) - LayoutMetrics.horizontalGap, UIConstants.DPIAdjust(98), mainControl.getIMainControl().getView());
		EBeanUtilities.added(paraPreview, panel, MainWindowGeometry.listWidth + 2 * LayoutMetrics.horizontalGap,
				LayoutMetrics.rowHeight, MainWindowGeometry.previewWidth - (LayoutMetrics.horizontalGap / 2) - LayoutMetrics.horizontalGap, MainWindowGeometry.paragraphPreviewHeight);
		paraPreview.setFontSize(previewSize);
		
		new ETitle("字符预览", MainWindowGeometry.previewWidth).added(panel, MainWindowGeometry.listWidth + LayoutMetrics.horizontalGap, MainWindowGeometry.paragraphPreviewHeight + LayoutMetrics.rowHeight);
		previewPane = new StylePreviewField(0, "", AppContext2.findContext(this));
		previewPane.setPreviewSize(MainWindowGeometry.previewWidth - (LayoutMetrics.horizontalGap / 2) - LayoutMetrics.horizontalGap, MainWindowGeometry.charPreviewHeight);
		EBeanUtilities.added(previewPane, panel, MainWindowGeometry.listWidth + 2 * LayoutMetrics.horizontalGap,
				MainWindowGeometry.paragraphPreviewHeight + 2 * LayoutMetrics.rowHeight, MainWindowGeometry.previewWidth - (LayoutMetrics.horizontalGap / 2) - LayoutMetrics.horizontalGap, MainWindowGeometry.charPreviewHeight);
		
		new ETitle("说明", MainWindowGeometry.previewWidth).added(panel, MainWindowGeometry.listWidth + LayoutMetrics.horizontalGap,
				  MainWindowGeometry.paragraphPreviewHeight + MainWindowGeometry.charPreviewHeight + 2 * LayoutMetrics.rowHeight + LayoutMetrics.titleGap);
		descriptionArea = new ETextArea("", MainWindowGeometry.previewWidth, MainWindowGeometry.descriptionHeight, true);
		// Setting the selection colour and the background to the panel colour makes the read-only
		// description look like plain panel text.
		descriptionArea.setSelectionColor(panel.getBackground());
		descriptionArea.setBackground(panel.getBackground());
		descriptionArea.added(panel, MainWindowGeometry.listWidth + LayoutMetrics.horizontalGap,
				MainWindowGeometry.paragraphPreviewHeight + MainWindowGeometry.charPreviewHeight + 3 * LayoutMetrics.rowHeight, null, 0, this);
		descriptionArea.setEditable(false);
		// Starts with the description of whatever style the data source currently holds.
		descriptionArea.setText(styleSource.getStyle().getDescription());
		
		int deleteWidth, modifyWidth, newWidth, buttonY;
		// The three action buttons share a row just below the description area.
		buttonY = MainWindowGeometry.paragraphPreviewHeight + MainWindowGeometry.charPreviewHeight + 3 * LayoutMetrics.rowHeight + MainWindowGeometry.descriptionHeight + LayoutMetrics.verticalGap;
		// Each width is the label's pixel width plus two gaps, raised to at least buttonWidth. For
		// example, with a gap of 10, a label of 50 and a buttonWidth of 80, the computed 70
		// becomes 80.
		deleteWidth = 2 * LayoutMetrics.horizontalGap + fontMetrics.stringWidth("删除(D)");
		if (deleteWidth < LayoutMetrics.buttonWidth) deleteWidth = LayoutMetrics.buttonWidth;
		deleteButton = new EButton("删除(D)", 'D', panel, MainWindowGeometry.dialogWidth - deleteWidth, buttonY, deleteWidth, this);
		
		modifyWidth = 2 * LayoutMetrics.horizontalGap + fontMetrics.stringWidth("修改(M)...");
		if (modifyWidth < LayoutMetrics.buttonWidth) modifyWidth = LayoutMetrics.buttonWidth;
		modifyButton = new EButton("修改(M)...", 'M', panel, MainWindowGeometry.dialogWidth - modifyWidth -
				deleteWidth - LayoutMetrics.horizontalGap, buttonY, modifyWidth, this);
		
		newWidth = 2 * LayoutMetrics.horizontalGap + fontMetrics.stringWidth("新建(N)...");
		if (newWidth < LayoutMetrics.buttonWidth) newWidth = LayoutMetrics.buttonWidth;
		// Buttons are placed right to left: delete at the right edge, then modify, then new. Each
		// step subtracts the widths already used plus one gap.
		newButton = new EButton("新建(N)...", 'N', panel, MainWindowGeometry.dialogWidth - modifyWidth -
				deleteWidth - newWidth - 2 * LayoutMetrics.horizontalGap, buttonY, newWidth, this);

		// An empty title draws a separator line above the bottom buttons.
		new ETitle("", MainWindowGeometry.dialogWidth).added(panel, 0,
				MainWindowGeometry.dialogHeight - LayoutMetrics.bottomMargin - LayoutMetrics.buttonHeight - LayoutMetrics.separatorGap);
		
		// In the reduced modes the first entry is selected before listeners exist, so no event
		// fires. For that reason the paragraph preview is updated directly here.
		if (mode > -1) {
			ok.setText("确定");
			styleList.setSelectedIndex(0);
			selectedName = (String)styleList.getSelectedValue();
			updatePreview(paraPreview, selectedName);
			deletable = false;
			deleteButton.setEnabled(deletable);
			newButton.setEnabled(false);
			typeCombo.setVisible(false);
		}

		// Listeners are attached before the selection below. Selecting the current style name then
		// fires valueChanged, which loads the style and fills the previews.
		addListeners();
		if (listModel.size() > 0) {
			ShapeProperties shape = styleSource.getStyle();
			styleList.setSelectedValue(shape.getName(), true);
			previewPane.applyCharStyle(shape.getCharStyle());
		}
	}
	
	/**
	 * 添加对应组件的事件监听
	 */
	private void addListeners() {
		newButton.addActionListener(this);
		modifyButton.addActionListener(this);
		deleteButton.addActionListener(this);
		
		ok.addActionListener(this);
		styleList.addListSelectionListener(this);
		styleList.addKeyListener(this);
		typeCombo.addItemListener(this);
	}
	
	/**
	 * 对样式进行加载处理
	 */
	private void loadStyleLists() {
		// inUseStyles is created in every mode. The other category lists exist only when mode is
		// -1.
		inUseStyles = new DefaultListModel();
		if (mode == -1) {
			String[] names = styleSource.getInUseStyleNames();
			// A null array from the source is treated as empty, so the category list is created
			// with no entries.
			if (names == null) names = new String[0];
			int k = names.length, m = 0;
			while (m < k) {
				inUseStyles.addElement(names[m]);
				// Only the in-use names are copied into listModel, which matches combo index 0,
				// the category selected at startup.
				listModel.addElement(names[m]);
				m++;
			}
			userStyles = new DefaultListModel();
			names = styleSource.getUserStyleNames();
			if (names == null) names = new String[0];
			k = names.length;
			m = 0;
			while (m < k) {
				userStyles.addElement(names[m]);
				m++;
			}
			
			allStyles = new DefaultListModel();
			names = styleSource.getAllStyleNames();
			if (names == null) names = new String[0];
			k = names.length;
			m = 0;
			while (m < k) {
				allStyles.addElement(names[m]);
				m++;
			}
			
			paragraphStyles = new DefaultListModel();
			names = styleSource.getParagraphStyleNames();
			if (names == null) names = new String[0];
			k = names.length;
			m = 0;
			while (m < k) {
				paragraphStyles.addElement(names[m]);
				m++;
			}
			
			charStyles = new DefaultListModel();
			names = styleSource.getCharStyleNames();
			if (names == null) names = new String[0];
			k = names.length;
			m = 0;
			while (m < k) {
				charStyles.addElement(names[m]);
				m++;
			}
		} else if (mode == 0) {
			String[] names = styleSource.getIndexStyleNames();
			// In the reduced modes a null array returns early and leaves both lists empty.
			if (names == null) return;
			int k = names.length, m = 0;
			while (m < k) {
				inUseStyles.addElement(names[m]);
				listModel.addElement(names[m]);
				m++;
			}
		} else if (mode == 1) {
			String[] names = styleSource.getContentsStyleNames();
			if (names == null) return;
			int k = names.length, m = 0;
			while (m < k) {
				inUseStyles.addElement(names[m]);
				listModel.addElement(names[m]);
				m++;
			}
		} else if (mode == 2) {
			// Figure-table mode picks a single paragraph style. It searches from index 77 upward
			// for the entry equal to the figure-table name, and adds only that one.
			String[] names = styleSource.getParagraphStyleNames();
			if (names == null) return;
			boolean flag = false;
			int k = names.length, m = 77;
			while (m < k) {
				String style = names[m];
				if (style.equals("图表目录")) {
					inUseStyles.addElement(style);
					listModel.addElement(style);
					flag = true;
					break;
				}
				m++;
			}
			// When the search finds no match, the entry at index 78 is added instead.
			if (!flag) {
				inUseStyles.addElement(names[78]);
				listModel.addElement(names[78]);
			}
		}
	}
	
	/**
	 * 样式对话框的响应类型选择事件处理方法
	 */
	public void itemStateChanged(ItemEvent e) {
		// Remembers the old selection so it can be reselected when the new category also contains
		// it.
		int index = typeCombo.getSelectedIndex();
		Object oldValue = styleList.getSelectedValue();
		// Selection events are muted while the list model is swapped and listModel is rebuilt.
		// listening is turned back on before the reselection, so that reselection does update the
		// previews.
		listening = false;
		listModel.clear();
		if (index == 0) {
			// The list then displays the category model itself, and listModel becomes a copy of
			// it.
			styleList.setModel(inUseStyles);
			if (inUseStyles.size() > 0) {
				int k = 0;
				while (k < inUseStyles.size()) {
					listModel.addElement(inUseStyles.get(k));
					k++;
				}
				listening = true;
				if (inUseStyles.contains(oldValue)) {
					styleList.setSelectedValue(oldValue, true);
				} else {
					// When the old name is not in this category, the first entry of
					// FormatLabels.styleNames is selected and delete is disabled.
					styleList.setSelectedValue(FormatLabels.styleNames[0], true);
					deleteButton.setEnabled(false);
				}
				previewPane.setVisible(true);
				paraPreview.setVisible(true);
			} else {
				// An empty category hides both previews, disables delete and clears the
				// description.
				previewPane.setVisible(false);
				paraPreview.setVisible(false);
				deleteButton.setEnabled(false);
				descriptionArea.setText("");
			}
		} else if (index == 1) {
			styleList.setModel(allStyles);
			int k = 0;
			while (k < allStyles.size()) {
				listModel.addElement(allStyles.get(k));
				k++;
			}
			listening = true;
			if (allStyles.contains(oldValue)) {
				styleList.setSelectedValue(oldValue, true);
			} else {
				styleList.setSelectedValue(FormatLabels.styleNames[0], true);
				deleteButton.setEnabled(false);
			}
			previewPane.setVisible(true);
			paraPreview.setVisible(true);
		} else if (index == 2) {
			styleList.setModel(userStyles);
			if (userStyles.size() > 0) {
				int k = 0;
				while (k < userStyles.size()) {
					listModel.addElement(userStyles.get(k));
					k++;
				}
				listening = true;
				if (userStyles.contains(oldValue)) {
					styleList.setSelectedValue(oldValue, true);
				} else {
					// In the user category, the first entry is the fallback, and delete is enabled
					// because every entry is a user style.
					styleList.setSelectedIndex(0);
				}
				previewPane.setVisible(true);
				paraPreview.setVisible(true);
				deleteButton.setEnabled(true);
			} else {
				// With no user styles, modify is disabled as well, since there is nothing to edit.
				modifyButton.setEnabled(false);
				deleteButton.setEnabled(false);
				previewPane.setVisible(false);
				paraPreview.setVisible(false);
				descriptionArea.setText("");
			}
		} else if (index == 3) {
			styleList.setModel(paragraphStyles);
			int k = 0;
			while (k < paragraphStyles.size()) {
				listModel.addElement(paragraphStyles.get(k));
				k++;
			}
			listening = true;
			if (paragraphStyles.contains(oldValue)) {
				styleList.setSelectedValue(oldValue, true);
			} else {
				styleList.setSelectedValue(FormatLabels.styleNames[0], true);
				deleteButton.setEnabled(false);
			}
			previewPane.setVisible(true);
			paraPreview.setVisible(true);
		} else if (index == 4) {
			styleList.setModel(charStyles);
			int k = 0;
			while (k < charStyles.size()) {
				listModel.addElement(charStyles.get(k));
				k++;
			}
			listening = true;
			if (charStyles.contains(oldValue)) {
				styleList.setSelectedValue(oldValue, true);
			} else {
				styleList.setSelectedIndex(0);
				deleteButton.setEnabled(false);
			}
			previewPane.setVisible(true);
			paraPreview.setVisible(true);
		}
		// Resets the flag for the branches that skip it, such as an empty category or an index
		// outside 0 to 4.
		listening = true;
	}
	
	/**
	 * 获取用户自定义的样式
	 */
	public DefaultListModel getUserStyles() {
		return userStyles;
	}
	
	/**
	 * 响应对话框上的各个按钮事件的核心方法
	 */
	public void actionPerformed(ActionEvent e) {
		Object source = e.getSource();
		if (source == newButton) {
			// The edit dialog is built in create mode (the fifth argument is true). Its isOK
			// result is checked right after construction returns.
			editDialog = new StyleDialog(mainControl.getIMainControl(), this, true, styleSource, true, mainControl);
			if (editDialog.isOK()) {
				ShapeProperties newStyle = editDialog.getStyleObject();
				if (newStyle == null) {
					return;
				}
				// A new style always goes into listModel and inUseStyles. In the full mode it also
				// goes into the user list and the all list, and into the paragraph list when its
				// type is 0 or the character list otherwise.
				listModel.addElement(newStyle.getName());
				inUseStyles.addElement(newStyle.getName());
				if (mode == -1) {
					userStyles.addElement(newStyle.getName());
					allStyles.addElement(newStyle.getName());
					if (newStyle.getType() == 0) {
						paragraphStyles.addElement(newStyle.getName());
					} else {
						charStyles.addElement(newStyle.getName());
					}
				}
				
				mainControl.execute(newStyle, 6, 3);
				// Selecting the new name fires valueChanged, which reloads the style through the
				// controller.
				styleList.setSelectedValue(newStyle.getName(), true);
				previewPane.applyCharStyle(newStyle.getCharStyle());

				// Any committed change relabels cancel as close.
				cancel.setText("关闭");
				// The previews are hidden when the shown category was empty. Adding a style shows
				// them again and re-enables modify.
				if (!previewPane.isVisible()) {
					previewPane.setVisible(true);
					paraPreview.setVisible(true);
					modifyButton.setEnabled(true);
				}
			}
			styleList.requestFocus();
		} else if (source == modifyButton) {
			// The old name and row are captured before the edit dialog runs, so that the renamed
			// style can replace them in place.
			String oldName = (String)styleList.getSelectedValue();
			int index = styleList.getSelectedIndex();
			editDialog = new StyleDialog(mainControl.getIMainControl(), this, true, styleSource, false, mainControl);
			if (editDialog.isOK()) {
				ShapeProperties style = editDialog.getStyleObject();
				listModel.set(index, style.getName());
				// The reduced modes write the in-use names back to the data source at once. Index
				// names are written for mode 0 and contents names for mode 1.
				if (mode != -1) {
					if (inUseStyles.contains(oldName)) {
						int k = inUseStyles.indexOf(oldName);
						inUseStyles.setElementAt(style.getName(), k);
					}
					String[] str = new String[inUseStyles.size()];
					for (int i = 0; i < inUseStyles.size(); i++) {
						str[i] = (String)inUseStyles.getElementAt(i);
					}
					if (mode == 0) {
						styleSource.setIndexStyleNames(str);
					} else if (mode == 1) {
						styleSource.setContentsStyleNames(str);
					}
				} else {
					// The full mode renames the entry in every category list that holds the old
					// name. The all list is assumed to contain it.
					int k = allStyles.indexOf(oldName);
					allStyles.setElementAt(style.getName(), k);
					if (inUseStyles.contains(oldName)) {
						k = inUseStyles.indexOf(oldName);
						inUseStyles.setElementAt(style.getName(), k);
					}
					if (userStyles.contains(oldName)) {
						k = userStyles.indexOf(oldName);
						userStyles.setElementAt(style.getName(), k);
					}
					if (paragraphStyles.contains(oldName)) {
						k = paragraphStyles.indexOf(oldName);
						paragraphStyles.setElementAt(style.getName(), k);
					}
					if (charStyles.contains(oldName)) {
						k = charStyles.indexOf(oldName);
						charStyles.setElementAt(style.getName(), k);
					}
				}
				
				mainControl.execute(style, 6, 11);
				// The description comes from the controller's result for this style, cast to
				// String.
				descriptionArea.setText((String)mainControl.execute(style, 6, 32));
				styleList.setSelectedValue(style.getName(), true);
				selectedName = (String)styleList.getSelectedValue();
				updatePreview(paraPreview, selectedName);
				previewPane.applyCharStyle(style.getCharStyle());
				cancel.setText("关闭");
			}
			// Runs even when the edit was cancelled, so the display matches the current selection.
			showSelectedStyle();
			styleList.requestFocus();
			StylePanel.refresh(mainControl.getIMainControl());
		} else if (source == deleteButton) {
			deleteStyle();
		} else if (source == ok) {
			saveAndClose();
		}
	}
	
	/**
	 * The reduced modes persist only the in-use names, and only for modes 0 and 1. The full mode
	 * writes back all five lists, then passes the source's current style to the controller.
	 */
	private void saveAndClose() {
		if (mode > -1) {
			String[] str = new String[inUseStyles.size()];
			for (int i = 0; i < inUseStyles.size(); i++) {
				str[i] = (String)inUseStyles.getElementAt(i);
			}
			if (mode == 0) {
				styleSource.setIndexStyleNames(str);
			} else if (mode == 1) {
				styleSource.setContentsStyleNames(str);
			}
		} else {
			String[] str = new String[inUseStyles.size()];
			for (int i = 0; i < inUseStyles.size(); i++) {
				str[i] = (String)inUseStyles.getElementAt(i);
			}
			styleSource.setInUseStyleNames(str);
			
			str = new String[allStyles.size()];
			for (int i = 0; i < allStyles.size(); i++) {
				str[i] = (String)allStyles.getElementAt(i);
			}
			styleSource.setAllStyleNames(str);
			
			str = new String[userStyles.size()];
			for (int i = 0; i < userStyles.size(); i++) {
				str[i] = (String)userStyles.getElementAt(i);
			}
			styleSource.setUserStyleNames(str);
			
			str = new String[paragraphStyles.size()];
			for (int i = 0; i < paragraphStyles.size(); i++) {
				str[i] = (String)paragraphStyles.getElementAt(i);
			}
			styleSource.setParagraphStyleNames(str);
			
			str = new String[charStyles.size()];
			for (int i = 0; i < charStyles.size(); i++) {
				str[i] = (String)charStyles.getElementAt(i);
			}
			styleSource.setCharStyleNames(str);
			
			mainControl.execute(styleSource.getStyle(), 6, 0);
		}
		
		// Closes the dialog after the data source has been updated.
		close();
	}
	
	/**
	 * 返回样式数据源
	 */
	public StyleDialogData getStyleSource() {
		return styleSource;
	}
	
	/**
	 * 响应样式列表选择变化的事件
	 */
	public void valueChanged(ListSelectionEvent e) {
		// Skips the intermediate events of a drag and only acts once the selection settles.
		if (e.getValueIsAdjusting()) {
			return;
		}
		if (listening) {
			showSelectedStyle();
		}
	}
	
	/**
	 * 对选择样式名称进行显示，主要是显示其预览等信息
	 */
	private void showSelectedStyle() {
		// Scrolls the selection into view, then loads the selected style into the data source
		// through the controller.
		styleList.ensureIndexIsVisible(styleList.getSelectedIndex());
		selectedName = (String)styleList.getSelectedValue();
		// A null selection, such as an empty list, leaves the previews and buttons unchanged.
		if (selectedName == null) return;
		styleSource.setStyleName(selectedName);
		ShapeProperties style = (ShapeProperties)mainControl.execute(styleSource, 6, 10);
		styleSource.setStyle(style);
		updatePreview(paraPreview, selectedName);
		deletable = false;
		// Only the full mode can delete, and only names found in the user list.
		if (mode == -1) {
			int k = 0;
			while (k < userStyles.size()) {
				if (selectedName.equals(userStyles.get(k))) {
					deletable = true;
					break;
				}
				k++;
			}
		}
		// Modify is enabled when the style is not deletable. When it is deletable, the modify
		// button keeps its current state.
		if (!deletable) modifyButton.setEnabled(true);
		deleteButton.setEnabled(deletable);
		
		descriptionArea.setText(style.getDescription());
		previewPane.applyCharStyle(style.getCharStyle());
	}

	/**
	 * Removes this dialog's listeners from several components, disposes or clears the previews,
	 * empties every list model and drops all component references.
	 */
	protected void extraAction() {
		ok.removeActionListener(this);
		mainControl = null;
		styleList.removeListSelectionListener(this);
		styleList = null;
		newButton.removeActionListener(this);
		newButton = null;
		modifyButton = null;
		deleteButton = null;
		previewPane.dispose();
		previewPane = null;
		editDialog = null;
		if (paraPreview != null) {
			paraPreview.clear();
			paraPreview = null;
		}
		typeCombo = null;
		if (listModel != null) listModel.removeAllElements();
		if (userStyles != null) {
			userStyles.removeAllElements();
		}
		if (inUseStyles != null) {
			inUseStyles.removeAllElements();
		}
		if (allStyles != null) {
			allStyles.removeAllElements();
		}
		if (paragraphStyles != null) {
			paragraphStyles.removeAllElements();
		}
		if (charStyles != null) {
			charStyles.removeAllElements();
		}
		listModel = null;
		userStyles = null;
		inUseStyles = null;
		allStyles = null;
		paragraphStyles = null;
		charStyles = null;
		descriptionArea = null;
	}
	
	/**
	 * page is the style name to preview. The method names that style in the data source, then
	 * reads its paragraph properties from getStyle().
	 */
	protected void updatePreview(ParagraphPreview preview, String page) {
		if (page != null) {
			styleSource.setStyleName(page);
			DrawSource drawSource = styleSource.getStyle().getParagraphProperties();
			preview.setAlignment(drawSource.getAlignment());
			// Indents given in characters take priority and are scaled by 8. For example, 2
			// characters become 16. Otherwise the absolute indent is used.
			if (drawSource.getLeftIndentChars() != 0) {
				preview.setLeftIndent((int) (drawSource.getLeftIndentChars() * 8));
			} else {
				preview.setLeftIndent((int) drawSource.getLeftIndent());
			}
			if (drawSource.getRightIndentChars() != 0) {
				preview.setRightIndent((int) (drawSource.getRightIndentChars() * 8));
			} else {
				preview.setRightIndent((int) drawSource.getRightIndent());
			}
			if (drawSource.getSpaceBefore() > 0) {    //设置段前间距有值应显示段前间距的值
				// A positive spacing value is converted to points and rounded by adding 0.5 before
				// truncating. Otherwise the line-count value is passed through.
				preview.setSpaceBefore((int) (DlgUtility.toPoints(drawSource.getSpaceBefore()) + 0.5));
			} else {    //段前间距没值显示段前行数的值
				preview.setSpaceBefore((int) drawSource.getSpaceBeforeLines());
			}
			if (drawSource.getSpaceAfter() > 0) {
				preview.setSpaceAfter((int) (DlgUtility.toPoints(drawSource.getSpaceAfter()) + 0.5));
			} else {
				preview.setSpaceAfter((int) drawSource.getSpaceAfterLines());
			}
			int indent1 = (int)drawSource.getFirstLineIndent();
			int indent2 = (int)drawSource.getFirstLineIndentChars();
			preview.setSpecialIndent(drawSource.getSpecialIndent());
			// An absolute first-line indent wins over the character count. For example, 0 with 3
			// characters gives 24, and if both are 0 the indent is 0.
			if (indent1 != 0) {
				preview.setFirstLineIndent(indent1);
			} else if (indent2 != 0) {
				preview.setFirstLineIndent((indent2 * 8));
			} else {
				preview.setFirstLineIndent(0);
			}
			int ruleFlag = drawSource.getLineSpacingRule();
			preview.setLineSpacingRule(ruleFlag);
			float spaceSize = drawSource.getLineSpacing();
			// Rules 0 to 2 map to fixed multiples of 1.0, 1.5 and 2.0. Rule 3 subtracts 12 from
			// the spacing and clamps at 0, so 18 gives 6. Rule 4 applies no clamp, so 10 gives -1.
			// Any other rule uses the spacing as a multiple.
			if (ruleFlag < 3) {
				preview.setLineSpacingMultiple(1 + ruleFlag * 0.5f);
			} else if (ruleFlag == 3 || ruleFlag == 4) {
				if (ruleFlag == 3)
					preview.setLineSpacingValue((int) Math.max(spaceSize + 0.5 - 12, 0));
				else if (ruleFlag == 4)
					preview.setLineSpacingValue((int)(spaceSize + 0.5 - 12));
			} else {
				preview.setLineSpacingMultiple(spaceSize);
			}
			// Repaints once, after all properties have been set.
			preview.repaint();
		}
	}
    
    /**
     * Opens the dialog over a new frame with empty style data and no controller.
     */
    public static void main(String[] arg) {
        UIConstants.initialize(-1);
		new StyleDialog2(new Frame(), true, new StyleDialogData(), null);
    }
    
    /**
	 * 删除当前选中的样式名字
	 */
	private void deleteStyle() {
		// The style is deleted only when the confirm box returns 0 or 1.
		int result = MessageBox.showConfirm(this, "c60605",
				selectedName, "");
				if (result == 0 || result == 1) {
					mainControl.execute(selectedName, 6, 4);
					int index = styleList.getSelectedIndex();
					// Selection events are muted while the name is removed from each list. A style
					// is taken out of the character list when it is not in the paragraph list.
					listening = false;
					inUseStyles.removeElement(selectedName);
					if (mode == -1) {
						userStyles.removeElement(selectedName);
						allStyles.removeElement(selectedName);
						if (paragraphStyles.contains(selectedName)) {
							paragraphStyles.removeElement(selectedName);
						} else {
							charStyles.removeElement(selectedName);
						}
					}
					// The size is read before removal to choose the next selection. With 5 rows,
					// deleting row 2 selects index 2, which is the following style, while deleting
					// row 4 wraps to index 0. A list that had one row leaves the dialog with
					// apply, previews, delete and modify disabled.
					int size = listModel.getSize();
					listModel.remove(index);
					listening = true;
					if (size == 1) {
						ok.setEnabled(false);
						previewPane.setVisible(false);
						paraPreview.setVisible(false);
						deleteButton.setEnabled(false);
						modifyButton.setEnabled(false);
						descriptionArea.setText("");
					} else if (index >= 0 && index < size - 1) {
						styleList.setSelectedIndex(index);
					} else if (index == size - 1) {
						styleList.setSelectedIndex(0);
					}
					cancel.setText("关闭");
					styleList.requestFocus();
				}
	}
	
	public void keyTyped(KeyEvent e) {
		
	}
	
	public void keyPressed(KeyEvent e) {
		// The Delete key on the list acts like the delete button, but only while that button is
		// enabled.
		if (deleteButton.isEnabled() && e.getSource() == styleList && e.getKeyCode() == KeyEvent.VK_DELETE) {
			deleteStyle();
		}
	}
	
	public void keyReleased(KeyEvent e) {
		
	}
}
