/*
 * A dialog that lists the named fields kept in one shared list and lets the user insert, delete,
 * locate, rename and check them by name. It also edits each field's three flags and its list of
 * enumerated values, and on confirm hands everything back to the controller. The list holds five
 * header entries (two Long values, a field to preselect or null, the document ID string and a
 * Boolean option), followed by FormatSettings objects that most handlers search by the bare name
 * from entryName. Construction lays out the controls, sizes the dialog collapsed, loads state and
 * only then registers listeners. Document changes go through callback.execute with 75 as the first
 * code and an action-specific second code.
 */
package app.datetime.format;

import emo.ebeans.EButton;
import emo.ebeans.EButtonGroup;
import emo.ebeans.EButtonGroupListener;
import emo.ebeans.ECheckBox;
import emo.ebeans.EComboBox;
import emo.ebeans.EDialog;
import emo.ebeans.ELabel;
import emo.ebeans.EList;
import emo.ebeans.ERadioButton;
import emo.ebeans.ETextField;
import emo.ebeans.ETitle;
import emo.ebeans.MoreButton;
import emo.ebeans.UIConstants;
import emo.system.MessageBox;
import emo.system.ErrorLog;
import emo.system.ImageLoader;
import emo.system.AppContext2;

import app.doc.util.EditEvent;
import app.doc.util.EditorHelper;
import app.doc.util.TextEditor;

import app.style2.TextEditUtil;

import app.mark.BookmarkManager;
import app.ui.shape.ShapeElement;
import app.shape.draw.ShapeUtil;

import app.api.edit.listener.CellEditorInterface;
import app.doc.api.control.DocumentController;

import game.commonkit.CompareContext;

import ui.LayoutMetrics;
import ui.layout.AlignParams;

import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.List;
import java.util.Vector;

import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class DocDomainDialog extends EDialog implements ActionListener, EButtonGroupListener, ListSelectionListener, KeyListener, CellEditorInterface, FocusListener
{
	private DocumentController callback;
	/**
	 * Shared list: indexes 0 to 4 are header values read by buildLayout, loadState and the insert
	 * handler, and indexes from headerCount on are cast to FormatSettings. Entries are added,
	 * removed and reordered in place, so the caller's list sees those changes.
	 */
	private List domains;
	/**
	 * Static, so it is passed into init and replaced by its result each time a dialog is laid out,
	 * carrying the value from one instance to the next.
	 */
	private static int savedState;
	
	// 公文域列表名称控件
	private EComboBox nameCombo;
	// 完整域名列表
	private DefaultListModel allNames = new DefaultListModel();
	// 按名称排序的域名列表
	private DefaultListModel sortedNames = new DefaultListModel();
	// 按位置排序的域名列表
	private DefaultListModel positionNames = new DefaultListModel();
	// 当前显示的域名列表
	private DefaultListModel visibleNames;
	// 公文域列表
	private EList domainList;
	// 排序按钮组,加载状态记录排序类型
	private EButtonGroup sortGroup;
	// 按位置排序
	private ERadioButton byPosition;
	// 按名称排序
	private ERadioButton byName;
	// 插入按钮
	private EButton insertButton;
	// 删除按钮
	private EButton deleteButton;
	// 定位按钮
	private EButton locateButton;
	// 重命名按钮
	private EButton renameButton;
	// 应用全部按钮
	private EButton applyAllButton;
	// 确定按钮
	private EButton okButton;
	// 域管理按钮
	private EButton manageButton;
	// 域段落检查按钮
	private EButton checkButton;
	// 域指定值输入框
	private ETextField entryField;
	// 增加域指定值按钮
	private EButton addEntryButton;
	// 删除域指定值按钮
	private EButton removeEntryButton;
	// 域指定值集合
	private EList entryList;
	// 域指定值数据源
	private DefaultListModel entryModel;
	// 隐藏复选框
	private ECheckBox hiddenBox;
	// 打印复选框
	private ECheckBox printBox;
	// 只读复选框
	private ECheckBox readOnlyBox;
	// 插入域时算入公文域范围
	private ECheckBox includeBoundaryBox;
	// 上一次文本框内容，用于判断内容是否改变
	private String lastText = ""; 
	// 列表当前选中的公文域名
	private String selectedName;
	private boolean pending;
	
	// 公文域列表模式
	private ComboBoxModel comboModel;
	// 系统上下文
	private AppContext2 mainControl;
	// 文档标识
	private ETextField docIdField;
	
	// 对话框头信息个数，在域集合中排前面的几项是非域信息。
	private int headerCount = 5;
	// 更多按钮图标
	private Image icon = ImageLoader.getImage3(1085);
	// 更多按钮（下箭头）
	private MoreButton moreButton;
	// 对话框收起高度
	private int baseHeight;
	// 对话框展开高度
	private int expandedHeight;
	// 对话框是否展开标志
	private boolean expanded = false;
	// 面板宽度
	private int panelWidth;

	public DocDomainDialog(Frame frame, boolean model){
		super(frame, model);
		setTitle("公文域");
		mainControl = getIMainControl();
		buildLayout();
		show();
	}
	public static void main(String arg[])
	{
		UIConstants.initialize(-1);
		new  DocDomainDialog(null,false).show();
	}
	
	/**
	 * Main constructor. domains must follow the header layout and callback must be non-null, since
	 * its main control is read here. The dialog is laid out and shown before returning.
	 */
	public DocDomainDialog(Frame frame, boolean model, List domains, DocumentController callback)
	{
		super(frame, model);
		setTitle("公文域");
		this.domains = domains;
		this.callback = callback;
		mainControl = callback.getIMainControl();
		buildLayout(); // 建立布局
		show();
	}
		
	/**
	 * 布局方法
	 */
	private void buildLayout(){		
		// 控件宽度计算
		FontMetrics fm = getFontMetrics(UIConstants.FONT);
		// x offsets for the two sort radio buttons, measured from the label texts they follow.
		int secColumn = LayoutMetrics.LEFTBLANK + fm.stringWidth("排序按:");		
		int thrColumn = LayoutMetrics.BETWEENBLANK + LayoutMetrics.LEFTBLANK + fm.stringWidth("名称(N)");
		int secondColWidth = LayoutMetrics.BLANK + fm.stringWidth("当在公文域首尾位置插入则算入公文域范围(W)") + LayoutMetrics.BUTTONBLANK;
		int rightbuttonWidth = LayoutMetrics.BUTTONWIDTH * 3 + LayoutMetrics.BUTTONBLANK * 2;
		// The panel is as wide as the widest of the minimum width, the long boundary-option label
		// row, and three buttons with two gaps.
		panelWidth = Math.max(AlignParams.MINWIDTH, Math.max(secondColWidth, rightbuttonWidth));

		// leftWidth leaves room on the right for the column of action buttons.
		int leftWidth = panelWidth - LayoutMetrics.BUTTONWIDTH - LayoutMetrics.BUTTONBLANK;
				
		// 公文域列表输入框
		comboModel = new DefaultComboBoxModel(FormatSettings.getDomainNames(mainControl));	
		// The editable name box is one row height narrower than the list so the manage button fits
		// at its right end.
		nameCombo = new EComboBox(leftWidth - LayoutMetrics.ROWHEIGHT);
		nameCombo.setEditable(true);
		// Names are limited to 40 characters.
		nameCombo.editor.setLimit(40);
		nameCombo.setModel(comboModel);
		// No selection keeps the editor empty until loadState puts the preselected name in.
		nameCombo.setSelectedIndex(-1);	
		nameCombo.added(panel, 0, 0, new ELabel("公文域名(F)",'F'), -1, this);
		// 域管理按钮			
		manageButton = new EButton(ImageLoader.getIcon(5990));
		manageButton.added(panel, leftWidth - LayoutMetrics.ROWHEIGHT + 3, LayoutMetrics.LABELHEIGHT + 3);
		
		// 公文域名列表
		visibleNames = new DefaultListModel();
		int y = LayoutMetrics.LINEBLANK + LayoutMetrics.ROWHEIGHT;
		// The list shows visibleNames. That model is replaced later, so domainList.setModel is
		// called whenever the shown order changes.
		domainList = new CancelGuardList(this, visibleNames, leftWidth, AlignParams.LISTHEIGHT, true);
		domainList.added(panel, 0, y, null, 0, this);
		
		int buttonTop = LayoutMetrics.LINEBLANK;
		// Controls below the list stack downward from secondTop, while the action buttons stack
		// from buttonTop in the right column, each one button height plus a big gap lower than the
		// last.
		int secondTop = y + AlignParams.LISTHEIGHT;
		{
		// 排序单选按钮
		new ELabel("排序按:").added(panel, 0, secondTop);
		byName = new ERadioButton("名称(N)", true, 'N');
		byName.added(panel, secColumn, secondTop);
		byPosition = new ERadioButton("位置(L)", false, 'L');
		byPosition.added(panel, secColumn + thrColumn, secondTop);			
		// Group order fixes the indexes: 0 is by name and 1 is by position, matching the index
		// stored with FormatSettings.setStyleIndex and read in loadState and selected.
		sortGroup = new EButtonGroup(new ERadioButton[] { byName, byPosition }, this, this);
		sortGroup.setMode(1);
		}
		
		secondTop += LayoutMetrics.BLANK + LayoutMetrics.SPACING;
		{
		// 插入按钮
		insertButton = new EButton("插入(I)", 'I', panel, panelWidth - LayoutMetrics.BUTTONWIDTH, buttonTop, this);
		// 删除按钮
		deleteButton = new EButton("删除(D)", 'D', panel, panelWidth - LayoutMetrics.BUTTONWIDTH, buttonTop + LayoutMetrics.BIGLINEBLANK + LayoutMetrics.BUTTONHEIGHT,	this);
		// 定位按钮
		locateButton = new EButton("定位(G)", 'G', panel, panelWidth - LayoutMetrics.BUTTONWIDTH, buttonTop + LayoutMetrics.BIGLINEBLANK * 2 + LayoutMetrics.BUTTONHEIGHT	* 2, this);		
		// 重命名按钮
		renameButton = new EButton("重命名(E)", 'E', panel, panelWidth - LayoutMetrics.BUTTONWIDTH, buttonTop + LayoutMetrics.BIGLINEBLANK * 3 + LayoutMetrics.BUTTONHEIGHT * 3, this);
		// 域段检查按钮
		checkButton = new EButton("公文校验(C)", 'C', panel, panelWidth - LayoutMetrics.BUTTONWIDTH, buttonTop + LayoutMetrics.BIGLINEBLANK * 4 + LayoutMetrics.BUTTONHEIGHT * 4, this);
		}				
	
		{
		// 标题与属性复选框
		ETitle titlePrivate = new ETitle("公文域属性", panelWidth);
		titlePrivate.added(panel, 0, secondTop);					
		secondTop += LayoutMetrics.LINEBLANK;		
		// 隐藏复选框
		hiddenBox = new ECheckBox("隐藏(H)", false, 'H', this);
		hiddenBox.added(panel, 0, secondTop);
		// 打印复选框
		printBox = new ECheckBox("打印(P)", true, 'P', this);
		printBox.added(panel, LayoutMetrics.BUTTONWIDTH + LayoutMetrics.BUTTONBLANK, secondTop);
		// 只读复选框
		readOnlyBox = new ECheckBox("只读(R)", false, 'R', this);
		readOnlyBox.added(panel, LayoutMetrics.BUTTONWIDTH * 2 + LayoutMetrics.BUTTONBLANK * 2, secondTop);
		// 应用全部按钮
		secondTop += LayoutMetrics.BUTTONHEIGHT;
		applyAllButton = new EButton("应用于全部(A)", 'A', panel, 0, secondTop, fm.stringWidth("应用于全部(A)") + LayoutMetrics.LEFTBLANK * 2, this);
		}
		
		{
		// 标题与输出模式设置
		ETitle titleOutPut = new ETitle("输出模式", panelWidth);
		titleOutPut.added(panel, 0, secondTop += LayoutMetrics.BLANK + LayoutMetrics.SPACING * 2);				
		secondTop += LayoutMetrics.LINEBLANK;
		// 插入时算入公文域范围选项
		includeBoundaryBox = new ECheckBox("当在公文域首尾位置插入则算入公文域范围(W)", false, 'W', this);		
		// Its initial state comes from the Boolean at header index 4, and its final state is sent
		// back by the OK handler.
		includeBoundaryBox.added(panel, 0, secondTop);
		// 设置保存信息
		includeBoundaryBox.setSelected(((Boolean) this.domains.get(4)).booleanValue());
		}
			
	    secondTop += LayoutMetrics.BUTTONHEIGHT;  
		// 更多按钮
		moreButton = new MoreButton("其他设置(O)", icon, 'O');
		moreButton.added(panel, 0, secondTop, fm.stringWidth("其他设置(O)") + LayoutMetrics.LEFTBLANK * 4, this);
		secondTop += LayoutMetrics.BUTTONHEIGHT;
		
		// 按钮
		cancel = new EButton("取消", panel, locateButton.getX(), secondTop, this);
		okButton = new EButton("确定", panel, locateButton.getX() - LayoutMetrics.BUTTONWIDTH - LayoutMetrics.BUTTONBLANK, secondTop, this);
		secondTop += LayoutMetrics.BUTTONHEIGHT;
		
		// The collapsed height ends after the OK and Cancel row. The enumerated-values and
		// document ID section below it is only shown once toggleExpanded grows the panel to
		// expandedHeight.
		baseHeight = secondTop;
		
		{
        // 域指定值
        secondTop += LayoutMetrics.BIGLINEBLANK;
        ETitle labelEntryList = new ETitle("公文内容列举(B)", panelWidth);
        labelEntryList.setDisplayedMnemonic('B');
        labelEntryList.added(panel, 0, secondTop);      
        entryField = new ETextField("", leftWidth - LayoutMetrics.ROWHEIGHT);
        entryField.added(panel, 0, secondTop, labelEntryList, -1, this);
        
        // Each enumerated value is limited to 50 characters.
        entryField.setLimit(50);

        // 增加域指定值按钮
        secondTop += LayoutMetrics.LINEBLANK;
        addEntryButton = new EButton("添加(T)", 'T', panel, panelWidth - LayoutMetrics.BUTTONWIDTH, secondTop, this);
        
        // 删除域指定值按钮
        secondTop += LayoutMetrics.BUTTONHEIGHT;
        removeEntryButton = new EButton("删除(S)", 'S', panel, panelWidth - LayoutMetrics.BUTTONWIDTH, secondTop + LayoutMetrics.BIGLINEBLANK, this);
 
        // 域指定值集合
        entryModel = new DefaultListModel();
        int listHeight = LayoutMetrics.ROWHEIGHT * 3;
        // Three rows tall. entryModel is cleared and refilled by loadEntry whenever another field
        // is selected.
        entryList = new EList(entryModel, leftWidth, listHeight, true);
        
        entryList.added(panel, 0, secondTop, null, 0, this);
		secondTop += listHeight;
		}

		// 标识
		{
		ETitle stringTitle = new ETitle("", panelWidth);
		stringTitle.added(panel, 0, secondTop);
		secondTop += LayoutMetrics.TITLEBLANK + LayoutMetrics.STRINGHEIGHT;
		
		// 文档标识
		docIdField = new ETextField((String) this.domains.get(3),panelWidth );
		// Filled from the String at header index 3. The OK handler sends its text back even when
		// it is empty.
		docIdField.setEnabled(true);
		docIdField.added(panel, 0, secondTop, new ELabel("公文标识(Z):",'Z'), -1, this);		
		// The expanded height adds room below the ID row for the relocated OK and Cancel buttons.
		expandedHeight = secondTop + LayoutMetrics.LINEBLANK * 2 + LayoutMetrics.BIGLINEBLANK + LayoutMetrics.TITLEBLANK + LayoutMetrics.STRINGHEIGHT + LayoutMetrics.BUTTONHEIGHT;		
		}
		
		// 初始化对话框大小
		this.savedState = init(savedState, panelWidth, baseHeight);
		
		// 加载对话框状态信息
		loadState();		
		
		// 控件事件注册
		addListeners();					
		// 默认焦点
		nameCombo.requestFocus();
		// 默认回车键Button
		setButton(locateButton, cancel);
				
		// 等图标显示
		MediaTracker tracker = new MediaTracker(ShapeUtil.getSharedLabel());
		// Both icons used by the more button are registered, so waitForAll blocks until they are
		// loaded. An interrupt is logged and layout still finishes.
		tracker.addImage(ImageLoader.getImage3(1133), 0);
		tracker.addImage(ImageLoader.getImage3(1085), 1);

		try{
			tracker.waitForAll();
		}
		catch(InterruptedException e){
			ErrorLog.log("WP235035", e);
		}		
	}
	
	/**
	 * 刷新完整名称列表
	 *
	 */
	private void refreshNames(){		
		// Sorts the FormatSettings tail of domains in place, then rebuilds allNames from it, so
		// allNames ends up in position order.
		int domainSize = domains.size();
		
		// 先对集合进行排序
		for (int i = headerCount; i < domainSize; i++){
			// Exchange sort: for each slot i, any later entry that orders before it swaps in.
			// field1 is re-read on every pass, so slot i keeps the smallest entry seen so far.
			// Order is by getLowerBound, with ties broken by compareString of the names. Example:
			// bounds and names 30 b, 10 c, 10 a end as 10 a, 10 c, 30 b, if compareString ranks a
			// before c.
			for (int j = i; j < domainSize; j++){
				FormatSettings field1 = (FormatSettings) domains.get(i);
				FormatSettings field2 = (FormatSettings) domains.get(j);
				
				if (field2.getLowerBound() < field1.getLowerBound()){
					domains.set(i, field2);
					domains.set(j, field1);					
				}
				else if (field2.getLowerBound() == field1.getLowerBound() 
								&& CompareContext.compareString(entryName(field2), entryName(field1), false) < 0) {
					domains.set(i, field2);
					domains.set(j, field1);
				}				
			}
		}
		
		// allNames is emptied and refilled, so any names appended to it just before are replaced
		// by this rebuild.
		allNames.setSize(0);
		
		for (int i = headerCount; i < domainSize; i++){
			FormatSettings field = (FormatSettings) domains.get(i);
			allNames.addElement(entryName(field));		
		}
	}
	
	/**
	 * 加载对话框状态信息
	 *
	 */
	private void loadState(){
		// The sort choice is restored from the static index kept by FormatSettings before any
		// names are shown.
		sortGroup.setSelectIndex(FormatSettings.getStyleIndex());
		
		// 判断集合非空且域集合有域
		if (domains == null || domains.size() <= headerCount)
		{
			// With no header or no fields, the four action buttons stay disabled, and so does
			// check, which follows locate.
			setButtonsEnabled(false,false,false,false);
		}
		else
		{
			FormatSettings f = null;
			// 第3项保存的是要选中的域
			Object preservedDomain = domains.get(2);
			// Header index 2 may hold a field to preselect, and it is used only when not null.
			if (preservedDomain != null)
			{
				f = (FormatSettings) preservedDomain;
			}
			
			// 先刷新列表
			refreshNames();
			
			// Fresh empty models make showSortedByName or showByPosition fill them from allNames,
			// since both copy only while their model is empty.
			sortedNames = new DefaultListModel();
			positionNames = new DefaultListModel();
			// 按类型排序，默认按名称排序
			if (FormatSettings.getStyleIndex() == 0)
			{
				showSortedByName();
			}
			else
			{
				showByPosition();
			}
			
			// 如果有要选中的域，选中该域
			if (f != null)
			{
				// The preselected name is shown in the list and the name box, and its flags and
				// values are loaded. Without one, the buttons stay disabled until the user types
				// or selects.
				selectedName = entryName(f);
				domainList.setSelectedValue(selectedName, true);
				nameCombo.editor.setText(selectedName);
				nameCombo.editor.selectAll();
				// 加载这一域的域指定值
				loadEntry(selectedName);
			}
			else
			{
				setButtonsEnabled(false,false,false,false);
			}
		}
		
		// Add stays disabled until caretUpdate sees text in the value field.
		addEntryButton.setEnabled(false);
	}
	
	/**
	 * 从特殊名称中提取出实际名称
	 * 
	 * @param field
	 *            域
	 * @return  名称
	 */
	private String entryName(FormatSettings field){
		// Stored patterns may carry a leading @, which is stripped so list names and comparisons
		// use the bare name. Example: @Title gives Title, and Title stays Title.
		String name = field.getPattern();
		if(name.startsWith("@")){
			return name.substring(1, name.length());			
		}else{
			return name;
		}
	}
	
	/**
	 * 添加事件监听器
	 *
	 */
	private void addListeners(){
		// Registered after loadState, so the selection and text set while loading do not run
		// valueChanged or caretUpdate.
		nameCombo.editor.addEditListener(this);
		nameCombo.addKeyListener(this);		
		domainList.addListSelectionListener(this);		
		insertButton.addActionListener(this);		
		deleteButton.addActionListener(this);		
		locateButton.addActionListener(this);		
		renameButton.addActionListener(this);
		checkButton.addActionListener(this);
		applyAllButton.addActionListener(this);		
		okButton.addActionListener(this);		
		hiddenBox.addActionListener(this);		
		printBox.addActionListener(this);		
		readOnlyBox.addActionListener(this);		
		manageButton.addActionListener(this);
		moreButton.addActionListener(this);
		docIdField.addFocusListener(this);
		entryField.addEditListener(this);
		addEntryButton.addActionListener(this);
		removeEntryButton.addActionListener(this);
		entryList.addFocusListener(this);
	}
	
	/**
	 * 设置Button可用性
	 * 
	 * @param insert	插入可用性
	 * @param delete	删除可用性
	 * @param locate	定位可用性
	 * @param rename	重命名可用性
	 */
	private void setButtonsEnabled(boolean insert,boolean delete,boolean	locate,boolean rename)
	{
		insertButton.setEnabled(insert);
		deleteButton.setEnabled(delete);
		locateButton.setEnabled(locate);
		renameButton.setEnabled(rename);
		// Check follows the locate flag, so this method always turns the two on or off together.
		checkButton.setEnabled(locate);
	}
	
	/**
	 * 编辑事件处理
	 */
	@Override
	public void caretUpdate(EditEvent e) 
	{
		// Handles text changes in two editors: the name box decides which actions are possible,
		// and the value field only decides the add button.
		Object domainEditor = e.getSource();
		if (domainEditor == nameCombo.editor)
		{
			String name = nameCombo.editor.getText().trim();
			int visibleCount = visibleNames.getSize();
			int availableIndex = -1;
			int nameIndex = -1;
			// One pass finds the first exact match and the first case-insensitive match of the
			// trimmed text among the visible names.
			for (int idx = 0; idx < visibleCount; idx++)
			{
				if (availableIndex == -1 && name.equals(visibleNames.get(idx)))
				{
					availableIndex = idx;
				}
				if (nameIndex == -1 && name.equalsIgnoreCase((String) visibleNames.get(idx)))
				{
					nameIndex = idx;
				}
				if (availableIndex != -1 && nameIndex != -1)
				{
					break;
				}
			}
			// Unchanged trimmed text, such as after a caret move or an added trailing space,
			// returns early and leaves the buttons as they were.
			if (name.equals(lastText))
			{
				return;
			}
			lastText = name;
			// An exact match means an existing field, so all actions are on and Enter goes to
			// locate.
			if (availableIndex != -1)
			{
				setButton(locateButton,cancel);
				setButtonsEnabled(true,true,true,true);
			}
			else
			{
				char ch = '9';
				int nameLength = lastText.length();
				if (nameLength > 0)
				{
					ch = lastText.charAt(0);
				}
				// Empty text or a leading underscore is not accepted as a name, so all actions are
				// off.
				if (nameLength == 0 || (nameLength > 0 && ch == '_'))
				{
					this.setButtonsEnabled(false,false,false,false);
					setButton(locateButton,cancel);
				}
				else
				{
					// Any of these punctuation characters anywhere in the name disables every
					// action. Example: a.b stops at the dot, while a_b passes because only a
					// leading underscore is rejected.
					for (int idx = 0; idx < nameLength; idx++)
					{
						ch = lastText.charAt(idx);
						
						// 域名不能包括的字符
						if (ch == '-' || ch == '=' || ch == '!' || ch == '@' || ch == '#' || ch == '$' || ch == '%' 
								|| ch == '^' || ch == '&' ||ch == '*'
												|| ch == '(' || ch == ')' || ch == '+' || ch == '|' || ch == '\\'
												|| ch == '~' || ch == '`' || ch == '{' || ch == '}'
												|| ch == '[' || ch == ']' || ch == ';' || ch == ':'
												|| ch == '\'' || ch == '"' || ch == ',' || ch == '<'
												|| ch == '>' || ch == '.' || ch == '/' || ch == '?')
						{
							this.setButtonsEnabled(false,false,false,false);
							setButton(locateButton,cancel);
							return;
						}
					}
					// A case-insensitive hit, such as title against Title, counts as existing, so
					// all actions stay on. Insert would then refuse it as a duplicate.
					if (nameIndex != -1)
					{
						setButtonsEnabled(true,true,true,true);
					}
					else
					{
						// A new valid name: only insert is available and it becomes the Enter
						// button. Rename is allowed if a list item is selected, to give that item
						// this name.
						insertButton.setEnabled(true);
						readOnlyBox.setEnabled(true);
						setButton(insertButton,cancel);
						deleteButton.setEnabled(false);
						locateButton.setEnabled(false);
						checkButton.setEnabled(false);
						renameButton.setEnabled(domainList.getSelectedIndex()> - 1 ? true : false);
					}
				}		
			}
		}else if(domainEditor == entryField){
			// Add is enabled for any non-empty, untrimmed text.
			addEntryButton.setEnabled(entryField.getText().length() > 0);
		}		
	}
	
	/**
	 * ActionListener事件处理
	 * 
	 * @param e 事件对象
	 */
	public void actionPerformed(ActionEvent e){
		// Dispatches on the event source. Each branch works on the selected list item or the name
		// box text, and on the matching FormatSettings in domains.
		Object src = e.getSource();

		if (src == moreButton) {
			toggleExpanded();
		} else if (src == insertButton) {
			// Insert: the trimmed name must be non-empty and must differ, ignoring case, from
			// every visible name. A duplicate shows a message box and returns focus to the name
			// box.
			String name = nameCombo.editor.getText().trim();
			// 输入框有内容才有效
			if (name.length() < 1)
			{
				return;
			}
			int domainSize;
			if (domains != null)
			{
				domainSize = visibleNames.size();
				for (int i = 0; i < domainSize; i++)
				{
					// 域名已存在
					if (((String) visibleNames.get(i)).equalsIgnoreCase(name))
					{
						MessageBox.show("w11432");
						nameCombo.editor.requestFocus();
						return;
					}
				}	
				// 确认插入
				// 通知后台新增域
				int count = entryModel.getSize();
				// The new field takes its values from the value list, its two Long values from
				// header indexes 0 and 1, and its flags from the three check boxes.
				String[] entry = new String[count];
				entryModel.copyInto(entry);
				FormatSettings f = new FormatSettings(name, ((Long) domains.get(0)).longValue(), ((Long) domains.get(1)).longValue(), 
												hiddenBox.isSelected(), printBox.isSelected(), readOnlyBox.isSelected(), entry);			
				// The document insertion is requested before the local lists change.
				callback.execute(f, 75, 3);
				// 列表新增这一项
				allNames.addElement(name);
								
				// 把新域放入域集合中
				domains.add(f);
				
				// 刷新列表
				refreshNames();
				// refreshNames re-sorts domains so the new field takes its slot in position order,
				// and refreshList rebuilds both name models and reselects the previous item.
				refreshList(sortGroup.getSelectIndex() == 0);
				
				// Once the document has changed, the cancel button reads close.
				cancel.setText("关闭");
				deleteButton.setEnabled(domainList.getSelectedIndex()> - 1 ? true : false);
				locateButton.setEnabled(domainList.getSelectedIndex()> - 1 ? true : false);
				checkButton.setEnabled(domainList.getSelectedIndex()> - 1 ? true : false);
			}			
		} else if (src == deleteButton) {
			// Delete: the target is the selected item, else the first visible name equal to the
			// name box text ignoring case, else the trimmed text itself.
			int index = domainList.getSelectedIndex();
			// 未选中
			if (index == -1)
			{
				String currentName = nameCombo.editor.getText();
				int domainSize = visibleNames.getSize();
				for (int i = 0; i < domainSize; i++)
				{
					if (currentName.equalsIgnoreCase((String) visibleNames.get(i)))
					{
						index = i;
						break;
					}
				}
			}
			String name;
			if (index == -1)
			{
				if (nameCombo.editor.getText().trim() == null)
				{
					return;
				}
				name = nameCombo.editor.getText().trim();
			}
			else
			{
				name = (String) visibleNames.get(index);
			}
			
			// A result of 2 aborts. A result of 0 or 1 becomes the false or true Boolean sent
			// after the field.
			int prompt_result = DeleteChoice.ask(this,name);
			
			// 用户取消
			if (prompt_result == 2)
			{
				return;
			}
			
			int domainSize = domains.size();
			FormatSettings f = null;
			// 把删除的域放入新集合中通知后台删除
			Vector finalVec = new Vector();
			// Only the first FormatSettings whose bare name exactly equals the target is removed,
			// from all three name models and from domains. It is then sent followed by that
			// Boolean. If none matches, nothing is sent.
			for (int i = headerCount; i < domainSize; i++)
			{
				f = (FormatSettings) domains.get(i);
				if (entryName(f).equals(name))
				{
					finalVec.add(f);
					if (prompt_result == 0)
					{
						finalVec.add(Boolean.valueOf(false));
					}
					else if (prompt_result == 1)
					{
						finalVec.add(Boolean.valueOf(true));
					}
					// 删除各域名列表中的该项
					sortedNames.removeElement(name);
					positionNames.removeElement(name);
					allNames.removeElement(name);
					// 从域集合删除该域
					domains.remove(i);
					callback.execute(finalVec, 75, 4);
					// 清空向量
					finalVec.removeAllElements();
					finalVec = null;
					break;
				}
			}
			
			// 删除后刷新输入框、列表和各按钮可用性
			this.setButtonsEnabled(false,false,false, false);
			// The name box, the selection and the buttons are reset whether or not a field was
			// found.
			nameCombo.editor.setText("");
			selectedName = "";
			domainList.setSelectedIndex(-1);
			cancel.setText("关闭");
			setButton(cancel,null);
			nameCombo.grabFocus();
		} else if (src == locateButton) {
			// Locate: the target name is resolved as in delete, from the selection, then a
			// case-insensitive visible match, then the raw trimmed text.
			int index = domainList.getSelectedIndex();
			if (index != -1 || nameCombo.editor.getText().trim() != null)
			{
				int selectedIndex = index;
				// 当列表选中项为空时才可能进入这一步
				if (index == -1)
				{
					// 假设输入框有内容则预选中
					String selectedString = nameCombo.editor.getText().trim();
					int domainSize = visibleNames.size();
					for (int i = 0; i < domainSize; i++)
					{
						if (((String) visibleNames.get(i)).equalsIgnoreCase(selectedString))
						{
							selectedIndex = i;
							break ;
						}
					}
				}
				
				String name;
				// 此时还是没有选择项
				if (selectedIndex == -1)
				{
					if (nameCombo.editor.getText().trim() == null)
					{
						return;
					}
					else
					{
						name = nameCombo.editor.getText().trim();
					}
				}
				else
				{
					name = (String) visibleNames.get(selectedIndex);
				}
								
				int		domainSize = domains.size();
				FormatSettings f = null;
				
				// 查找域名为name的域，并调用定位域方法。
				for (int i = headerCount; i < domainSize; i++)
				{
					f = (FormatSettings) domains.get(i);
					if (entryName(f).equals(name))
					{
						// Only the first field with that exact bare name is sent. A name with no
						// field sends nothing.
						callback.execute(f, 75, 2);
						break;
					}
				}
				
				// If a text match supplied the target, the list selects it and valueChanged
				// refills the box. Otherwise the box is reset to selectedName.
				if (index != selectedIndex)
				{
					// 选中这一项
					domainList.setSelectedIndex(selectedIndex);
				}
				else
				{
					nameCombo.editor.setText(selectedName);
				}
								
				nameCombo.requestFocus();
				nameCombo.editor.selectAll();				
				setButton(cancel,null);
				// After locating, insert and rename stay off until the user types or selects
				// again.
				insertButton.setEnabled(false);
				renameButton.setEnabled(false);
				cancel.setText("关闭");				
			}
		} else if (src == renameButton) {
			// Rename needs a selected item and a non-empty new name that matches no visible name
			// ignoring case. A case-only rename such as Title to TITLE is rejected, because Title
			// itself is still visible.
			int index = domainList.getSelectedIndex();
			if (index == -1)
			{
				return;
			}
			else
			{
				String newName = nameCombo.editor.getText().trim();
				if (newName != null && ! newName.equals(""))
				{
					int domainSize = visibleNames.size();
					for (int i = 0; i < domainSize; i++)
					{
						// 域名已存在
						if (((String) visibleNames.get(i)).equalsIgnoreCase(newName))
						{
							MessageBox.show("w11432");
							nameCombo.editor.requestFocus();
							return;
						}
					}

					// 选中的列表项
					String oldName = (String) visibleNames.get(index);
					// 重命名回调传入原名和新名
					domainSize = domains.size();
					Vector nameVec = new Vector();
					for (int i = headerCount; i < domainSize; i++)
					{
						FormatSettings f = (FormatSettings) domains.get(i);
						if (entryName(f).equals(oldName))
						{
							// The visible entry and the stored pattern take the bare new name,
							// while the controller receives both the old and the new name with an
							// @ prefix.
							visibleNames.set(index, newName);
							f.setPattern(newName);
							
							nameVec.add("@" + oldName);
							nameVec.add("@" + newName);
							callback.execute(nameVec, 75, 8);
							// 清空向量
							nameVec.removeAllElements();
							nameVec = null;
							
							 // 刷新列表
							refreshNames();
							// The visible entry was changed first, so refreshList captures the new
							// name as the selection and reselects it after reordering.
							refreshList(sortGroup.getSelectIndex() == 0);
							deleteButton.setEnabled(domainList.getSelectedIndex()> - 1 ? true : false);
							locateButton.setEnabled(domainList.getSelectedIndex()> - 1 ? true : false);
							checkButton.setEnabled(domainList.getSelectedIndex()> - 1 ? true : false);
							break;
						}
					}
	
					cancel.setText("关闭");
				}
			}
		} else if (src == checkButton) {
			// Check resolves its target the same way as locate and sends the first exactly
			// matching field. It changes no local state.
			int selectedIndex = domainList.getSelectedIndex();
			if (selectedIndex != -1 || nameCombo.editor.getText().trim() != null)
			{
				int targetIndex = selectedIndex;
				// 当列表选中项为空时才可能进入这一步
				if (targetIndex == -1)
				{
					// 假设输入框有内容则预选中
					String selectedString = nameCombo.editor.getText().trim();
					int domainSize = visibleNames.size();
					for (int i = 0; i < domainSize; i++)
					{
						if (((String) visibleNames.get(i)).equalsIgnoreCase(selectedString))
						{
							targetIndex = i;
							break ;
						}
					}
				}
				String name;
				// 此时还是没有选择项
				if (targetIndex == -1)
				{
					if (nameCombo.editor.getText().trim() == null)
					{
						return;
					}
					else
					{
						name = nameCombo.editor.getText().trim();
					}
				}
				else
				{
					name = (String) visibleNames.get(targetIndex);
				}
				int		domainSize = domains.size();
				FormatSettings f = null;
				// 查找域名为name的域，并调用校验方法。
				for (int i = headerCount; i < domainSize; i++)
				{
					f = (FormatSettings) domains.get(i);
					if (entryName(f).equals(name))
					{
						callback.execute(f, 75, 50);
						break;
					}
				}	
			}
		} else if (src == applyAllButton) {
			// 当前选项
			boolean hidden = hiddenBox.isSelected();
			// Apply to all copies the three check box states onto every stored field: hidden
			// drives setUseLocale, print drives setFullWidth and read-only drives setAutoUpdate,
			// the same pairing used by the single-box handlers and loadEntry.
			boolean print = printBox.isSelected();
			boolean readOnly = readOnlyBox.isSelected();
			
			int domainSize = domains.size();
			
			FormatSettings f = null;
			for (int i = headerCount; i < domainSize; i++)
			{
				f = (FormatSettings) domains.get(i);
				f.setUseLocale(hidden);
				f.setFullWidth(print);
				f.setAutoUpdate(readOnly);
			}
		} else if (src == okButton) {
			// 点击“确定”时把修改了的所有域信息，封装成向量传回功能控制类
			Vector nameVec = new Vector();
			// 保存文档标识，为空串也保存
			nameVec.add(docIdField.getText());
			// 保存插入时算入公文域范围选项
			nameVec.add(Boolean.valueOf(includeBoundaryBox.isSelected()));
			
			// The result vector holds the ID text, the boundary option and then each stored field
			// in current order, so its layout differs from the header layout of domains.
			int domainSize = domains.size();
			for (int i = headerCount; i < domainSize; i++)
			{
				nameVec.add(domains.get(i));
			}
			
						
			callback.execute(nameVec, 75, 0);
			// 清空向量
			nameVec.removeAllElements();
			nameVec = null;
			
			// The dialog closes only after the controller has been called.
			close();
		} else if (src == hiddenBox) {
			// Each flag box updates every stored field whose bare name equals the selected list
			// item. With no selection, the click only changes the box.
			if (domainList.getSelectedIndex() > -1)
			{
				String name = (String) visibleNames.get(domainList.getSelectedIndex());
				int domainSize = domains.size();
				// 单纯修改hidden值
				FormatSettings f = null;
				for (int i = headerCount; i < domainSize; i++)
				{
					f = (FormatSettings) domains.get(i);
					if (entryName(f).equals(name))
					{
						f.setUseLocale(hiddenBox.isSelected());
					}
				}
			}
		} else if (src == printBox) {
			if (domainList.getSelectedIndex() > -1)
			{
				String name = (String) visibleNames.get(domainList.getSelectedIndex());
				int domainSize = domains.size();
				// 单纯修改print值
				FormatSettings f = null;
				for (int i = headerCount; i < domainSize; i++)
				{
					f = (FormatSettings) domains.get(i);
					if (entryName(f).equals(name))
					{
						f.setFullWidth(printBox.isSelected());
					}
				}
			}
		} else if (src == readOnlyBox) {
			if (domainList.getSelectedIndex() > -1)
			{
				String name = (String) visibleNames.get(domainList.getSelectedIndex());
				int domainSize = domains.size();
				// 单纯修改readOnly值
				FormatSettings f = null;
				for (int i = headerCount; i < domainSize; i++)
				{
					f = (FormatSettings) domains.get(i);
					if (entryName(f).equals(name))
					{
						f.setAutoUpdate(readOnlyBox.isSelected());
					}
				}
			}
			// Changing read-only also re-enables insert.
			insertButton.setEnabled(true);
		} else if (src == manageButton) {
			// 域管理对话框
			// 这儿作模式对话框处理
			new DomainManageDialog(mainControl, this, true);

			// 刷新一下集合
			comboModel = new DefaultComboBoxModel(FormatSettings.getDomainNames(mainControl));
			// After the modal management dialog returns, the name box model is rebuilt from
			// whatever FormatSettings.getDomainNames now gives, and its selection is cleared.
			nameCombo.setModel(comboModel);
			nameCombo.setSelectedIndex(-1);
		} else if(src == addEntryButton){
			String string = entryField.getText();
			
			// Add: the value is appended and selected, the text field is cleared, and add is
			// disabled until more text is typed.
			if (string.length() > 0){
				// 添加域指定值
				entryModel.addElement(string);
				// 增加该项后自动选中该项
				entryList.setSelectedIndex(entryModel.size()-1);
				// 清空输入框
				entryField.setText("");
				// 输入框获取焦点
				entryField.requestFocus();
				
				// 增加按钮变为不可用
				addEntryButton.setEnabled(false);
				// 没有选中项时，删除按钮不可用
				removeEntryButton.setEnabled(entryModel.getSize() > 0);
				
				// 修改了域指定值
				if (domainList.getSelectedIndex() > -1)
				{
					String name = (String) visibleNames.get(domainList.getSelectedIndex());
					int domainSize = domains.size();
					
					FormatSettings f = null;
					for (int i = headerCount; i < domainSize; i++)
					{
						f = (FormatSettings) domains.get(i);
						if (entryName(f).equals(name))
						{
							// The selected field's whole value array is replaced by a copy of
							// entryModel. With no selected field, the values stay only in
							// entryModel, where a later insert picks them up.
							String[] entries = new String[entryModel.size()];
							entryModel.copyInto(entries);
							f.setExtraFormats(entries);
							
						}
					}
				}				
			}
		} else if(src == removeEntryButton){
			int index = entryList.getSelectedIndex();
			
			// Remove: after removing index i, the item now at i is selected, or i-1 if i was the
			// last. Example: removing c from a, b, c leaves b selected, and removing the only
			// value selects -1 and moves focus to the text field.
			if (index >= 0){
				// 删除域指定值
				entryModel.remove(index);
			
				// 如果删除的不是表尾项，选中列表中与之后一项
				if(index < entryModel.size()){					
					entryList.setSelectedIndex(index);
				}
				else{					
					entryList.setSelectedIndex(index - 1);
					// 选中前一项
					index--; 
				}
			
				// 删除按钮的可用设置，没有选中项时不可用
				removeEntryButton.setEnabled(entryModel.getSize() > 0);
				
				// 选中项不存在，输入框获取焦点
				if (index < 0){
					entryField.requestFocus();
				}

				// 修改了域指定值
				if (domainList.getSelectedIndex() > -1)
				{
					// The selected field's value array is rewritten as in the add branch.
					String name = (String) visibleNames.get(domainList.getSelectedIndex());
					int domainSize = domains.size();
					
					FormatSettings f = null;
					for (int i = headerCount; i < domainSize; i++)
					{
						f = (FormatSettings) domains.get(i);
						if (entryName(f).equals(name))
						{
							String[] entries = new String[entryModel.size()];
							entryModel.copyInto(entries);
							f.setExtraFormats(entries);
							
						}
					}
				}
			}
		}
	}
		
	/**
	 * 按排序状态刷新列表
	 * @param nameOrder 是否按名称排序
	 */
	private void refreshList(boolean nameOrder){
		// Rebuilds both the name-sorted and the position models from allNames on every call,
		// unlike the show methods. It then shows the chosen one and asks the list to reselect the
		// previously selected value.
		Object selectValue = domainList.getSelectedValue();
		
		// 完整名称列表
		DefaultListModel temp = allNames;
		// 排序列表
		sortedNames.setSize(0);
		
		String temp1;
		// 完整名称集合大小
		int domainSize = temp.size();
		// 功能是复制完整名称列表，排序用
		for (int i = 0; i < domainSize; i++)
		{
			// Copying first means the sort leaves allNames in position order.
			sortedNames.add(i, temp.get(i));
		}
		
		// 简单排序
		for (int i = 0; i < domainSize; i++){
			// The same exchange sort as refreshNames, applied to names only.
			for (int j = i; j < domainSize; j++){
				temp1 = (String) sortedNames.get(i);
				if (CompareContext.compareString((String) (sortedNames.get(j)), (String) sortedNames.get(i), false) < 0){
					sortedNames.setElementAt(sortedNames.get(j), i);					
					sortedNames.setElementAt(temp1, j);					
				}
			}
		}
		
		// 位置排序列表
		positionNames.setSize(0);
		for (int i = 0; i < domainSize; i++)
		{
			positionNames.add(i, temp.get(i));
		}		
		
		if (nameOrder)
		{
			visibleNames = sortedNames;
		}
		else
		{
			visibleNames = positionNames;
		}
		
		domainList.setModel(visibleNames);
		// selectedName is synced so valueChanged does not treat the reselection as a new choice
		// and reload the field.
		selectedName = (String) selectValue;
		domainList.setSelectedValue(selectValue, true);
	}
	
	/**
	 * 以名称排序显示列表
	 */
	private void showSortedByName(){
		// Shows names sorted by compareString. The sorted copy is built only while sortedNames is
		// empty, so after edits it relies on refreshList having rebuilt it.
		Object selectValue = domainList.getSelectedValue();
		
		// 还没有排过，要排一下
		if (sortedNames == null || sortedNames.size() == 0){
			if (sortedNames == null)
			{
				sortedNames = new DefaultListModel();
			}
			
			// 完整名称列表
			DefaultListModel temp = allNames;
			
			String temp1;
			// 完整名称集合大小
			int domainSize = temp.size();
			// 功能是复制完整名称列表，排序用
			for (int i = 0; i < domainSize; i++)
			{
				sortedNames.add(i, temp.get(i));
			}
			
			// 简单排序
			for (int i = 0; i < domainSize; i++){
				for (int j = i; j < domainSize; j++){
					temp1 = (String) sortedNames.get(i);
					if (CompareContext.compareString((String) (sortedNames.get(j)), (String) sortedNames.get(i), false) < 0){
						sortedNames.setElementAt(sortedNames.get(j), i);						
						sortedNames.setElementAt(temp1, j);							
					}
				}
			}
		}
		
		visibleNames = sortedNames;
		domainList.setModel(visibleNames);
		selectedName = (String) selectValue;
		domainList.setSelectedValue(selectValue, true);
	}
	
	/**
	 * 以位置排序显示列表
	 */
	private void showByPosition(){		
		// Shows names in allNames order, which is position order after refreshNames. The copy is
		// made only while positionNames is empty.
		Object selectValue = domainList.getSelectedValue();
		
		if (positionNames == null || positionNames.size() == 0){
			if (positionNames == null)
			{
				positionNames = new DefaultListModel();
			}
			
			DefaultListModel temp = allNames;			
			
			// 完整名称集合大小
			int domainSize = temp.size();
			for (int i = 0; i < domainSize; i++)
			{
				positionNames.add(i, temp.get(i));
			}			
		}
		
		visibleNames = positionNames;
		domainList.setModel(visibleNames);
		selectedName = (String) selectValue;		
		domainList.setSelectedValue(selectValue, true);
	}
	
	/**
	 * 释放资源
	 */
	protected void extraAction() {
		// Cleanup: detaches this dialog as a listener from the buttons, boxes, list, sort group
		// and name box, empties the name models and drops references. domains is only
		// dereferenced, not cleared, so the caller's list is kept.
		insertButton.removeActionListener(this);
		deleteButton.removeActionListener(this);
		locateButton.removeActionListener(this);
		renameButton.removeActionListener(this);
		checkButton.removeActionListener(this);
		applyAllButton.removeActionListener(this);
		okButton.removeActionListener(this);
		hiddenBox.removeActionListener(this);
		printBox.removeActionListener(this);
		readOnlyBox.removeActionListener(this);
		manageButton.removeActionListener(this);
		moreButton.removeActionListener(this);
		moreButton = null;
		manageButton = null;
		okButton = null;
		applyAllButton = null;
		renameButton = null;
		locateButton = null;
		deleteButton = null;
		insertButton = null;
		includeBoundaryBox = null;
		checkButton = null;
		readOnlyBox = null;
		printBox = null;
		hiddenBox = null;
		if(domains != null){
			domains = null;
		}
		if(domainList != null){
			domainList.removeListSelectionListener(this);
			domainList = null;
		}
		
		callback = null;
		byPosition = null;
		byName = null;
		if(sortGroup != null){
			sortGroup.removeEButtonGroupListener(this);
			sortGroup = null;
		}
		lastText = null;
		if(allNames != null){
			allNames.removeAllElements();
			allNames = null;
		}
		if(positionNames != null){
			positionNames.removeAllElements();
			positionNames = null;
		}
		if(sortedNames != null){
			sortedNames.removeAllElements();
			sortedNames = null;
		}
		visibleNames = null;
		if(nameCombo != null){
			nameCombo.editor.removeEditListener(this);
			nameCombo.removeKeyListener(this);
			nameCombo = null;
		}
		
		mainControl = null;
		expanded = false;		
	}
	
	/**
	 * 单选框选择的处理
	 * @param source 触发事件的按钮组
	 * @param index 选中项的索引	 
	 */
	public void selected(EButtonGroup source,int index){
		// 完整名称列表有数据
		if (visibleNames.getSize() > 0){
			// With no visible names there is nothing to reorder, but the choice is still stored.
			if (index == 0){
				showSortedByName();
			}else{
				showByPosition();
			}
		}
		
		// Stored statically so the next dialog opens in the same order.
		FormatSettings.setStyleIndex(sortGroup.getSelectIndex());			
		cancel.setText("关闭");
	}
	
	/**
	 * 列表选中项改变处理
	 * 
	 * @param e 事件对象
	 */
	public void valueChanged(ListSelectionEvent e){		
		// 调整中的事件不处理
		if (e.getValueIsAdjusting() || domainList.getSelectedIndex() <= -1)
		{
			return ;
		}
		else
		{	
			// Reacts only to a finished selection of a real item that differs from selectedName,
			// so reselection after a rebuild is ignored.
			String temp = (String) domainList.getSelectedValue();
						
			// 如果选中项改变
			if (temp != null && ! temp.equals(selectedName))
			{
				selectedName = temp;
				
				nameCombo.editor.setText(selectedName);
				nameCombo.editor.selectAll();
				deleteButton.setEnabled(true );
				
				// 校正定位按钮可用性
				TextEditor editor = EditorHelper.getActiveEditor(mainControl);
				// Locate and check are enabled only when the caret and the bookmark with this name
				// fall in the same section by TextEditUtil.sectionIndex. With no active editor or
				// no such bookmark, their state is left unchanged.
				if (editor != null)
				{
					// 当前选择一开始位置
					int formatType = TextEditUtil.sectionIndex( (editor.getCaret().getStart()));
					// 选中列表项的开始位置					
					BookmarkManager bookmarkManager =(BookmarkManager)editor.getDocument().getHandler(23);
					ShapeElement mark =bookmarkManager.findMarkByName(temp);
					
					
					if(mark!=null)
					{
						if(formatType == TextEditUtil.sectionIndex(mark.readStart(editor.getDocument())))
						{
							locateButton.setEnabled(true);
							checkButton.setEnabled(true);
						}
						else
						{
							locateButton.setEnabled(false);
							checkButton.setEnabled(false);
						}
					}
				}	
				
				// The flags and values of the newly selected field are loaded, and insert and
				// rename become available.
				loadEntry(selectedName);
				insertButton.setEnabled(true);
				renameButton.setEnabled(true);
				setButton(locateButton, cancel);
			}
			
		}
		
	}
	/**
	 * 加载指定公文域信息
	 * @param name  指定公文域名称
	 */
	private void loadEntry(String name){
		// Copies the first stored field with this exact bare name into the three boxes and the
		// value list. An unknown name changes nothing.
		int domainSize = domains.size();

		for (int i = headerCount; i < domainSize; i++)
		{
			FormatSettings entry = (FormatSettings) domains.get(i);
			if (entryName(entry).equals(name))
			{
				hiddenBox.setSelected(entry.isUseLocale());
				printBox.setSelected(entry.isFullWidth());
				readOnlyBox.setSelected(entry.isAutoUpdate());
				
				readOnlyBox.setEnabled(true);

				// 载入域指定值
				entryModel.clear();
				
				// A null value array leaves the list empty and disables remove. An empty array
				// also leaves the list empty but enables remove.
				if (entry.getExtraFormats() != null)
				{
					// 载入域指定值列表信息
					String[] entries = entry.getExtraFormats();
					for (String st : entries)
					{
						entryModel.addElement(st);
					}
				}
				
				// 清空编辑框
				entryField.setText("");
				
				// 删除按钮可用性设置
				removeEntryButton.setEnabled(entry.getExtraFormats() != null);
				
				break;
			}
		}
	}
	
	public void keyPressed(KeyEvent e){
	}
	
	/**
	 * 上下键使列表上下移动
	 */
	public void keyReleased(KeyEvent e){
		// Up and down arrows released in the name box move the list selection one step, clamped at
		// both ends. Example: with three items, down at index 2 stays at 2, down with nothing
		// selected picks 0, and up with nothing selected stays at -1.
		int keyDirect = e.getKeyCode();		
		if(keyDirect == KeyEvent.VK_DOWN || keyDirect == KeyEvent.VK_UP){
			// Skipped when the list itself has focus, because the list moves its own selection on
			// arrow keys.
			if (!domainList.hasFocus()){
				// 最后选中项
				int lastIndex = domainList.getSelectedIndex();
				// 要选中项
				int selectedIndex = lastIndex;
				if (keyDirect == KeyEvent.VK_DOWN){
					selectedIndex = lastIndex == domainList.getModel().getSize()-1?lastIndex:lastIndex+1;
					
				}else{
					selectedIndex = lastIndex > 0?lastIndex-1:lastIndex;
				}
				
				domainList.setSelectedIndex(selectedIndex);		
			}
		}					
	}
	
	public void keyTyped(KeyEvent e){
	}
	
	/**
	 * Focusing the ID field makes OK the Enter button.
	 */
	public void focusGained(FocusEvent e){
		// 如果在公文标识输入框获得焦点时，使确定键为默认按钮			
		if(e.getSource()== docIdField){
			setButton(okButton, cancel);
		}
	}
	
	/**
	 * Leaving the value list clears its selection.
	 */
	public void focusLost(FocusEvent e){
		// 如果在域指定值列表中失去焦点，则取消选中项
		if(e.getSource() == entryList){
			entryList.setSelectedIndex(-1);
		}
	}
	
	/**
	 * 展开收起功能模块
	 */
	private void toggleExpanded() {
		// Switches between the collapsed and expanded heights. OK and Cancel move to one button
		// height above the new bottom, the panel is resized and setPanel applies the size, and the
		// more button's icon is swapped.
		if (!expanded) {
			icon = ImageLoader.getImage3(1133);
			okButton.setBounds(okButton.getX(), expandedHeight - LayoutMetrics.BUTTONHEIGHT, okButton.getWidth(), okButton.getHeight());
			cancel.setBounds(cancel.getX(), expandedHeight - LayoutMetrics.BUTTONHEIGHT, cancel.getWidth(), cancel.getHeight());	
			this.panel.setBounds(0, 0, this.panelWidth, this.expandedHeight);
			setPanel(this.panelWidth, this.expandedHeight, true);
			expanded = true;
		} else {
			icon = ImageLoader.getImage3(1085);
			okButton.setBounds(okButton.getX(), baseHeight - LayoutMetrics.BUTTONHEIGHT, okButton.getWidth(), okButton.getHeight());
			cancel.setBounds(cancel.getX(), baseHeight - LayoutMetrics.BUTTONHEIGHT, cancel.getWidth(), cancel.getHeight());	
			this.panel.setBounds(0, 0, this.panelWidth, this.baseHeight);
			setPanel(this.panelWidth, this.baseHeight, true);
			expanded = false;		
		}
		moreButton.setIcon(icon);
	}
}
