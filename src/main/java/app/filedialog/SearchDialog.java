/*
 * A modal dialog where the user builds a list of search conditions, picks a search scope path and
 * a subfolder option, and on Find writes them all back into the SearchCondition it was given. The
 * constructor lays out the widgets, seeds the list from a wildcard pattern, a folder name and the
 * incoming condition, and loads named saved conditions from a DoorData store. Button and combo
 * events pass through actionPerformed. Text and key events on the value field rerun updateButtons,
 * and caret events on the path editor rerun updateFindButton. The path combo holds permanent theme
 * roots plus temporary path segments that setPathItems inserts and removeTempPaths or
 * removeFollowingPaths strip, with the action listener detached during edits. Static fields carry
 * the dialog state and subfolder choice from one instance to the next.
 */
package app.filedialog;

import emo.ebeans.EBeanUtilities;
import emo.ebeans.EButton;
import emo.ebeans.EButtonGroup;
import emo.ebeans.ECheckBox;
import emo.ebeans.EComboBox;
import emo.ebeans.EDialog;
import emo.ebeans.ELabel;
import emo.ebeans.EList;
import emo.ebeans.EPanel;
import emo.ebeans.ERadioButton;
import emo.ebeans.ETextField;
import emo.ebeans.UIConstants;
import emo.enative.Neighborhood;

import app.api.edit.listener.CellEditorInterface;
import app.doc.model.TextEvent;
import app.doc.model.TextEventListener;
import app.doc.util.EditEvent;
import app.savedialog.FileSaveDialog;
import app.shape.menu.FileDialogs;
import game.commonkit.ColorUtil;
import emo.doors.DoorData;
import emo.system.AppContext2;
import emo.system.MessageBox;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.text.DateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListModel;
import javax.swing.JDialog;

public class SearchDialog extends EDialog implements ActionListener,MouseListener,KeyListener,CellEditorInterface,TextEventListener
{
	/**上次选择的位置,用此在放弃浏览时能退回原来的位置*/
	private int lastSelectedIndex;
	/**
	 * Passed to init and replaced by its return value, so each new dialog starts from the state
	 * the last one left.
	 */
	private static int lastDialogState;
	
	/**null放弃, 否则為结果设置 */
	private Object[] results;
	/**
	 * Starts as the incoming condition's path. onPathSelected puts it back in the editor when a
	 * browse is abandoned from index 0, and Find overwrites it with the trimmed editor text.
	 */
	private String searchPath;
	/**
	 * The caller's condition object. It is read for the initial list, mode and path, changed in
	 * place when Find completes, and handed back unchanged in identity by getCondition.
	 */
	private SearchCondition condition;
	/**
	 * Cleared while updateConditionOptions refills conditionCombo, so the action events caused by
	 * that refill do not reach fillDefaultValue and overwrite the value field.
	 */
	private boolean updateEnabled=true;
	/**
	 * Checkbox state captured at the moment Find completes; it is copied into both the condition
	 * and the static lastSubfolderSearch.
	 */
	private boolean subfolderSearch;
	
	
	/**
	 * DPI-scaled spacings and button widths used in the constructor's layout arithmetic, including
	 * the centring of the bottom button row.
	 */
	private static final int gap = UIConstants.DPIAdjust(8);
	private static final int smallGap = UIConstants.DPIAdjust(6);
	private static final int buttonWidth = UIConstants.DPIAdjust(105);
	private static final int wideButtonWidth = UIConstants.DPIAdjust(165);
	private static final int largeButtonWidth = UIConstants.DPIAdjust(185);
	/**
	 * Root items from ShellFileIcons.buildRootItems. They are copied into pathModel, searched by
	 * setPathItems to place path segments, and checked by updateFindButton for enabled roots.
	 */
	private Vector themeList;

	private EPanel 
		searchPanel,	//搜索条件面板
		conditionPanel;		//多重条件panel

	private EList
		resultList;               // 搜索条件列表

	ECheckBox
		allFormsCheck,            //是否匹配单词的所有形式
		exactMatchCheck;          //是否完全匹配

	private ECheckBox
		subfolderCheck;           //是否进行子文件搜索

	private ERadioButton
		andRadio,                 //与(N)
		orRadio;                  //或(R)




	private EComboBox
		attributeCombo,          // 属性(P)
		conditionCombo;          // 条件(C)

	private ELabel
		attributeLabel,          // 属性(P)
		conditionLabel,          // 条件(C)
		valueLabel,              // 值(U):
		scopeLabel;              // 搜索范围(E):

	private EButton
		deleteButton,           // 删除(D)
		newConditionButton,     // 新搜索条件(W)
		addButton,              // 添加(A)
		findButton,             // 查找(F)
		cancelButton,           // 取消(~)
		saveButton,             // 保存搜索条件(S)...
		openButton;             // 打开搜索条件(O)...

	private ETextField
		valueField;            // 值(U)

	private EComboBox
		pathCombo;             // 搜索范围(E)

	private DefaultComboBoxModel
	    pathModel;              //location combo model

	/**
	 * Item listeners for the two match checkboxes, built with the codes 1 (exactMatchCheck) and 2
	 * (allFormsCheck).
	 */
	ConditionToggleListener
		allFormsListener,
		exactMatchListener;

	/**
	 * Rows of the condition list, each an FtpSiteEntry. When nothing else is left it holds a
	 * single placeholder row whose site is "[" and whose extra is "]", and several methods test
	 * for that row.
	 */
	private DefaultListModel<Object>
		listModel; 

	/**
	 * The parent cast to OpenFileDialog, so the constructor fails with ClassCastException for any
	 * other JDialog. After Find it is told setSearching(false), and it owns message boxes about
	 * missing paths.
	 */
	private OpenFileDialog owner;
    /**
     * Offered as the condition choices when the p9 attribute is chosen; any entry whose text is a
     * single space is skipped.
     */
    private Object[] folderNames;
    /**
     * A text of a single space means no folder. Any other text becomes a p9 row in populateList
     * and resetConditions.
     */
    private Object folderName;
	/**
	 * Name to SearchCondition map. It stays null until loadSavedConditions finds stored entries or
	 * saveCondition creates it, and it is written back whole by saveConditions.
	 */
	private Hashtable savedConditions;
	/**
	 * Resource strings c1 to c29 at indices 0 to 28, so conditionNames[i] holds c(i+1).
	 */
	private String[] conditionNames;
	/**
	 * Trimmed in populateList and split on its first and last '*' into the initial p8 row; it is
	 * also passed to the FileSaveDialog used for browsing.
	 */
	private String pattern;
	/**
	 * Persistent table. Row 1, column 1 holds the number of saved conditions, and each later row
	 * holds one named condition (see loadSavedConditions for the column layout).
	 */
	private DoorData conditionStore;
	/**
	 * Scratch reference reused by the scanning loops in addCondition and insertItem; no value is
	 * carried between calls.
	 */
	private transient FtpSiteEntry	currentEntry;

	/**
	 * Shared by all instances: read when populateList sets the subfolder checkbox, and updated
	 * when Find completes.
	 */
	private static boolean lastSubfolderSearch;
	private AppContext2 app;
	
	/**
	 * The parent must be an OpenFileDialog and the condition must not be null, because its path is
	 * read at once. Listeners are attached before initAttributes and populateList, so selection
	 * events those calls cause already reach actionPerformed.
	 */
	public SearchDialog(AppContext2 app, JDialog parent, String pattern, Object[] folderNames, Object folderName, SearchCondition condition)
	{
		super(parent, true);
		this.app = app;
		owner=(OpenFileDialog)parent;

		// Store that loadSavedConditions reads and saveConditions writes for the named search
		// conditions.
		this.conditionStore = app.getDoorManager().getDoorData(3);

		this.pattern = pattern;
		this.folderNames = folderNames;
		this.folderName = folderName;
		this.condition = condition;
		this.searchPath = condition.getPath();
		
		String searchTitle = "\u67e5\u627e(F)";
		// Only the text before the "(F)" mnemonic suffix is kept for the title and list prefix.
		// Because the test is indexOf > 0, a suffix at position 0 would be left in place.
		if(searchTitle.indexOf("(F)") > 0)
			searchTitle = searchTitle.substring(0, searchTitle.indexOf("(F)"));
		setTitle(searchTitle);

		// ******Search condition panel*********
		searchPanel = new EPanel("\u641c\u7d22", UIConstants.DPIAdjust(590), UIConstants.DPIAdjust(225));
		// The search panel sits at the top left of the dialog content; the condition panel is
		// placed below it at y 230 and the scope row at y 326.
		searchPanel.added(panel, 0, 0);

		listModel = new DefaultListModel<Object>();
		resultList = new EList(listModel, UIConstants.DPIAdjust(560), UIConstants.DPIAdjust(150), true);
		resultList.setPrefix(searchTitle);
		resultList.setSelectionBackground(ColorUtil.getColor(0, 0, 153));
		resultList.setSelectionForeground(ColorUtil.HIGHLIGHT_TEXT);
		resultList.added(searchPanel, UIConstants.DPIAdjust(15), UIConstants.DPIAdjust(30), null, 0, this);
		
		allFormsCheck = new ECheckBox("\u5339\u914d\u5355\u8bcd\u7684\u6240\u6709\u5f62\u5f0f(L)", false, 'l');
		// Both match checkboxes start disabled; their selection state is what getScopeMode turns
		// into the saved mode.
		allFormsCheck.setEnabled(false);
		
		exactMatchCheck = new ECheckBox("\u5b8c\u5168\u5339\u914d(X)", false, 'x');
		exactMatchCheck.setEnabled(false);

		newConditionButton = new EButton("\u65b0\u641c\u7d22\u6761\u4ef6(W)", 'w', searchPanel, UIConstants.DPIAdjust(400) + gap, UIConstants.DPIAdjust(180) + smallGap, wideButtonWidth, this);
		deleteButton = new EButton("\u5220\u9664(D)", 'd', searchPanel, UIConstants.DPIAdjust(295), UIConstants.DPIAdjust(180) + smallGap, buttonWidth, this);

		// ******* The condition panel ******************//
		conditionPanel = new EPanel("\u5b9a\u4e49\u591a\u91cd\u6761\u4ef6", UIConstants.DPIAdjust(590), UIConstants.DPIAdjust(90));
		conditionPanel.added(panel, 0, UIConstants.DPIAdjust(230));

		andRadio = new ERadioButton("\u4e0e(N)", true, 'n');
		andRadio.added(conditionPanel, UIConstants.DPIAdjust(15), UIConstants.DPIAdjust(30));

		orRadio = new ERadioButton("\u6216(R)", false, 'r');
		orRadio.added(conditionPanel, UIConstants.DPIAdjust(15), UIConstants.DPIAdjust(50) + smallGap);
		EButtonGroup nameOptionGroup = new EButtonGroup(new ERadioButton[] { andRadio, orRadio},this, null);
		// The button group makes the And and Or radios mutually exclusive. addCondition reads only
		// andRadio to set each new row's flag.
		nameOptionGroup.setMode(1);

		attributeLabel = new ELabel("\u5c5e\u6027(P):", 'p');
		attributeCombo = new EComboBox(UIConstants.DPIAdjust(150));
		attributeCombo.setForToolbar(true);
		attributeCombo.setDialog(this);
		attributeCombo.setEditable(false);
		attributeCombo.added(conditionPanel,UIConstants.DPIAdjust(80), UIConstants.DPIAdjust(35), attributeLabel, -1, this);
		
		
		conditionLabel = new ELabel("\u6761\u4ef6(C):", 'c');
		conditionCombo = new EComboBox(UIConstants.DPIAdjust(145));
		conditionCombo.setForToolbar(true);
		conditionCombo.setDialog(this);
		conditionCombo.added(conditionPanel, UIConstants.DPIAdjust(240), UIConstants.DPIAdjust(35),conditionLabel, -1, this);
		
		
		valueLabel = new ELabel("\u503c(U):", 'u');
		valueField = new ETextField("", UIConstants.DPIAdjust(180));
		valueLabel.setLabelFor(valueField);
		// Every insert, removal or update in the value field's text model calls updateButtons, so
		// Add is enabled only while the typed value suits the chosen condition.
		valueField.getTextModel().addTextEventListener(this);
		valueField.added(conditionPanel, UIConstants.DPIAdjust(395), UIConstants.DPIAdjust(35), valueLabel, -1, this);

		addButton = new EButton("\u6dfb\u52a0(A)", 'a', conditionPanel, UIConstants.DPIAdjust(470), UIConstants.DPIAdjust(20), buttonWidth, this);
		scopeLabel = new ELabel("\u641c\u7d22\u8303\u56f4(E):", 'E');
		scopeLabel.added(panel, 0, UIConstants.DPIAdjust(320) + smallGap);
		themeList = ShellFileIcons.buildRootItems(true);

		pathModel = new DefaultComboBoxModel<Object>();
		int size=themeList.size();
		FileEntry 	entry;
		for(int i=0;i<size;i++)
		{
			pathModel.addElement(themeList.get(i));
		}
		// The browse entry must stay last in pathModel, because onPathSelected treats selecting
		// the last index as a request to open a folder chooser.
		entry=new FileEntry(0, 0, 0, true, "\u6d4f\u89c8\u4e3b\u9898...");
		
		pathModel.addElement(entry);

		//File path data Combo
		pathCombo=new EComboBox(pathModel,UIConstants.DPIAdjust(9));
		pathCombo.setForToolbar(true);
		pathCombo.setDialog(this);
		// Editable so that a typed path counts. Find and Save read the editor text, not the
		// selected item.
		pathCombo.setEditable(true);
		//Directory model render
		pathCombo.setRenderer(new FileListCellRenderer(UIConstants.DPIAdjust(320)));
		//注册事件
		pathCombo.addActionListener(this);
        pathCombo.setTitleLabel(scopeLabel);
		//初始化
		setPathItems(searchPath);
		
		((ETextField)pathCombo.getEditor().getEditorComponent()).setCaretPosition(0);
		EBeanUtilities.added(pathCombo, panel,UIConstants.DPIAdjust(80), UIConstants.DPIAdjust(320) + smallGap,UIConstants.DPIAdjust(346), UIConstants.DPIAdjust(20));
		subfolderCheck = new ECheckBox("\u641c\u7d22\u5b50\u6587\u4ef6\u5939(H)", false, 'h',this);
		subfolderCheck.added(panel, UIConstants.DPIAdjust(426) + gap, UIConstants.DPIAdjust(320) + smallGap);
		
		// Centres two normal and two wide buttons with three gaps across the 590 width. With
		// unscaled values, (590 - (2*105 + 2*165 + 3*8)) / 2 = (590 - 564) / 2 = 13.
		int pos = (UIConstants.DPIAdjust(590) - (buttonWidth * 2 + wideButtonWidth * 2 + gap * 3)) / 2;
		findButton = new EButton("\u67e5\u627e(F)", 'f', panel, pos, UIConstants.DPIAdjust(340) + smallGap * 2,buttonWidth, this);
		cancelButton = new EButton("\u53d6\u6d88", '~', panel, pos + buttonWidth + gap, UIConstants.DPIAdjust(340) + smallGap * 2, buttonWidth, this);
		saveButton = new EButton("\u4fdd\u5b58\u641c\u7d22\u6761\u4ef6(S)...", 's', panel, pos + buttonWidth * 2 + gap * 2, UIConstants.DPIAdjust(340) + smallGap * 2, wideButtonWidth,this);
		openButton = new EButton("\u6253\u5f00\u641c\u7d22\u6761\u4ef6(O)...", 'o', panel, pos + buttonWidth * 2 + gap * 3 + wideButtonWidth, UIConstants.DPIAdjust(340) + smallGap * 2, wideButtonWidth, this);
		
		findButton.addActionListener(this);
		cancelButton.addActionListener(this);
		deleteButton.addActionListener(this);
		newConditionButton.addActionListener(this);
		addButton.addActionListener(this);
		saveButton.addActionListener(this);
		openButton.addActionListener(this);
		attributeCombo.addActionListener(this);
		conditionCombo.addActionListener(this);
		conditionCombo.addMouseListener(this);
		// Exact match uses code 1 and all forms uses code 2.
		exactMatchListener=new ConditionToggleListener(this, 1);
		allFormsListener = new ConditionToggleListener(this, 2);
		exactMatchCheck.addItemListener(exactMatchListener);
		allFormsCheck.addItemListener(allFormsListener);
		valueField.addKeyListener(this);
		((ETextField)pathCombo.getEditor().getEditorComponent()).addEditListener(this);
		initAttributes();
		// Must follow initAttributes, because populateList relies on the combos being filled and
		// on the resource strings already used for the attribute items.
		populateList();

		loadSavedConditions();
		// Find and Cancel become the active button pair. Later code swaps the first slot to
		// whichever of Add, Find or New condition should act next.
		setButton(findButton,cancelButton);
		// Stores the returned state in the static field so the next instance starts from it.
		lastDialogState = init(lastDialogState, UIConstants.DPIAdjust(590), UIConstants.DPIAdjust(376));
	}

	//====================================================
	//Method:     populateList
	//Description:  填充条件列表
	//====================================================
	private void populateList()
	{
		int firstStar,lastStar,searchMode;
		String searchLabel,searchValue;
		// Worked cases: "*.txt" gives mode 2 and value ".txt". "abc*" gives mode 1 and "abc".
		// "*abc*" gives mode 0 and "abc". "abc" and "a*b" give mode 0 with the whole pattern, and
		// "*" gives mode 0 with "*".
		pattern=pattern.trim();
		firstStar=pattern.indexOf("*");
		lastStar=pattern.lastIndexOf("*");

		// An empty pattern adds no p8 row; the folder row and the carried-over conditions below
		// are still added.
		if ((!pattern.equals("")))
		{
			if (firstStar==0&&lastStar!=(pattern.length()-1))
			{
				searchMode=2;
				searchValue=pattern.substring(firstStar+1);
			}
			else if (firstStar!=0&&lastStar==(pattern.length()-1))
			{
				searchMode=1;
				searchValue=pattern.substring(0,lastStar);
			}
			else
			{
				searchMode=0;
				if (firstStar>=0&&lastStar>firstStar)
				{
					searchValue=pattern.substring(firstStar+1,lastStar);
				}
				else
				{
					searchValue=pattern;
				}
			}

			searchLabel=ShellFileIcons.getResourceString("p8");
			// The condition text is resource c20, c21 or c22 for modes 0, 1 and 2. These are the
			// same three names updateConditionOptions offers for the p8 attribute.
			FtpSiteEntry	entry=new FtpSiteEntry(false,searchLabel,ShellFileIcons.getResourceString("c"+(searchMode+20)),searchValue);
			listModel.addElement(entry);
		}

		// A folder row is added and selected unless folderName is the single-space marker.
		if(!folderName.toString().equals(" "))
		{
			FtpSiteEntry	entry = new FtpSiteEntry(false, ShellFileIcons.getResourceString("p9"),folderName.toString(),null);
			listModel.addElement(entry);
			resultList.setSelectedValue(entry,true);
		}

		// Only mode 0 changes the match checkboxes here, clearing both.
		if(condition.getMode() == 0)
		{
			allFormsCheck.setSelected(false);
			exactMatchCheck.setSelected(false);
		}
		else if(condition.getMode() == 2)
		{
		}

		// The subfolder checkbox follows the static choice from the last completed search, not the
		// incoming condition's own flag.
		if(lastSubfolderSearch)
			subfolderCheck.setSelected(true);
		else 
			subfolderCheck.setSelected(false);

		Object[] conditions=condition.getConditions();
		if(conditions==null)
			return;

		// Stop at the first name, placeholder or (when a folder is given) folder entry
		for(int i=conditions.length-1;i>=0;i--)
		{
			// && binds tighter than ||, so the folder test applies only to p9 rows. Rows are
			// copied from the end backwards, so [p8, A, B] appends B then A and stops at the p8
			// row, which the new pattern row has already replaced.
			if(((FtpSiteEntry)conditions[i]).getSite().equals(ShellFileIcons.getResourceString("p8"))
					|| 	((FtpSiteEntry)conditions[i]).getSite().equals("[")
					|| ((FtpSiteEntry)conditions[i]).getSite().equals(ShellFileIcons.getResourceString("p9")) && !folderName.toString().equals(" "))
			{
				break;
			}
			listModel.addElement(conditions[i]);
		}
		// Selects the first row whenever the list is not empty, overriding the folder-row
		// selection made above.
		if(listModel.size() > 0)
			resultList.setSelectedIndex(0);
	}

	//====================================================
	//Method:     initAttributes
	//Description:  初始化属性与条件
	//====================================================
	private void initAttributes()
	{
		// 29 slots for c1 to c29. updateConditionOptions indexes into this array with fixed
		// ranges, so it must be filled before any attribute is selected.
		conditionNames=new String[29];
		for(int i=1;i<30;i++)
		{
			String condition=ShellFileIcons.getResourceString("c"+i);
			conditionNames[i-1]=condition;
		}
		// Intitalizes the attributes arrays
		for(int i=2;i<17;i++)
		{
			if(i==6||i==10||i==11)
				continue;
			String item=ShellFileIcons.getResourceString("p"+i);
			attributeCombo.addItem(item);
		}
		for(int i=27;i<34;i++)
		{
			if(i==30||i==31)
				continue;
			String item=ShellFileIcons.getResourceString("p"+i);
			attributeCombo.addItem(item);
		}
	}
	//Action events==========================================================//
	
	//====================================================
	//Method:     actionPerformed
	//Description:  事件处理
	//====================================================
	@Override
	public void actionPerformed(ActionEvent e)
	{
		// Only keyPressed calls this with null, on Enter in the path editor. If Find is disabled
		// because the path is invalid, Enter behaves like Cancel and leaves results null.
		if (e==null && !findButton.isEnabled())
		{
			results=null;
			close();
			return;
		}

		if(e!=null)
		{
			Object obj = e.getSource();
	    	if(obj.equals(cancelButton))
	    	{
	    		results = null;
	    		close();
	    		return;
	    	}

	    	if(obj.equals(deleteButton))
	    	{
	    		removeSelected();
	    		return;
	    	}
	    	
	    	if(obj.equals(newConditionButton))
	    	{
	    		resetConditions();
	    		return;
	    	}

	    	if(obj.equals(addButton))
	    	{
	    		addCondition();
	    		return;
	    	}

	    	if(obj.equals(saveButton))
	    	{
	    		saveCondition();
	    		return;
	    	}

	    	if(obj.equals(openButton))
	    	{
	    		openCondition();
	    		return;
	    	}
	    		
	    	if(obj.equals(attributeCombo))
	    	{
	    		// The flag is cleared around the refill so conditionCombo's own events skip
	    		// fillDefaultValue; setValueEnabled inside the refill sets the value field's state
	    		// instead.
	    		updateEnabled=false;
	    		updateConditionOptions();
	    		updateEnabled=true;
	    		return;
	    	}
	    	
	    	if(obj.equals(conditionCombo))
	    	{
	    		// A user-chosen condition prefills or disables the value field; this is skipped
	    		// while the attribute refill is running.
	    		if(updateEnabled)
	    			fillDefaultValue();
	    		return;
	    	}

	    	if (obj==pathCombo)
	    	{
	    		onPathSelected();
	    		return;
	    	}
	    }
    	
		// Any event not matched above, including Find and Enter from the path editor, reaches the
		// finishing steps below.
		int confirmResult=-1;
		// An enabled Add button means there is a pending, valid condition that has not been added.
		// The user is asked about it before the list is taken.
		if(addButton.isEnabled())
		{
			String att = (String)attributeCombo.getSelectedItem();
			String con = (String)conditionCombo.getSelectedItem();
			String val = valueField.getText();
			int index = resultList.getSelectedIndex();
			FtpSiteEntry selegtedEditItem = (FtpSiteEntry)listModel.getElementAt(index);
			// Prompts when the pending attribute or condition differs from the selected row, and
			// that row's value either equals the field text or is null. In other words, the
			// pending input does not simply repeat the selected row.
			if((!selegtedEditItem.getSite().equals(att) || !selegtedEditItem.getDetail().equals(con))
					&&	(selegtedEditItem.getExtra() != null && selegtedEditItem.getExtra().equals(val) || selegtedEditItem.getExtra() == null))
			{
				confirmResult=MessageBox.showMessage(this,"c50221",(String)attributeCombo.getSelectedItem(), "");
			}
			
			if(confirmResult < 0 )
			{
				// Also prompts when the list holds only the "[" placeholder, so a lone pending
				// condition is not lost silently.
				if(listModel.size() == 1)
				{
					FtpSiteEntry conditionLine = (FtpSiteEntry)listModel.getElementAt(0);
					if(conditionLine.getSite().equals("["))
					{
						confirmResult=MessageBox.showMessage(this,"c50221",(String)attributeCombo.getSelectedItem(), "");
					}		
				}
			}
		}
		// Only answer 0 adds the pending condition. Any other answer, or no prompt (-1), finishes
		// with the list as it stands.
		if(confirmResult==0)
			addCondition();
		//===============Ok=========//
		setVisible(false);
		// Snapshot of every row, including the "[" placeholder if it is the only row. getResults
		// is non-null only after this line runs.
		results = listModel.toArray();
		subfolderSearch = subfolderCheck.isSelected();
		lastSubfolderSearch = subfolderSearch;
		// The search path is the trimmed editor text, so a typed path is used even if no combo
		// item was selected.
		searchPath = ((ETextField)pathCombo.getEditor().getEditorComponent()).getText().trim();
		condition.setConditions(results);
		condition.setSubfolder(subfolderSearch);
		condition.setMode(getScopeMode());
		condition.setPath(searchPath);
		
		close();
		// The owner is told the search dialog is done only after close, and only on the Find path;
		// Cancel and Escape skip this call.
		owner.setSearching(false);
	}

	/**
	 * allFormsCheck wins over exactMatchCheck. The result is 1 for all forms, 2 for exact match
	 * and 0 for neither, and it is saved as the condition's mode.
	 */
	private int getScopeMode(){
		int searchMode;
		if(allFormsCheck.isSelected())
			searchMode=1;
		else if (exactMatchCheck.isSelected())
			searchMode=2;
		else
			searchMode=0;
		return searchMode;
	}
	
	/**
	 * Only clicks matter to this dialog; the other MouseListener callbacks do nothing.
	 */
	@Override
	public void mouseEntered(MouseEvent mouseEvent){}

	
	@Override
	public void mouseExited(MouseEvent mouseEvent){}

	
	@Override
	public void  mousePressed(MouseEvent mouseEvent){}
	
	
	@Override
	public void mouseReleased(MouseEvent mouseEvent){}
	
	//mouse Click events [doubleclick]=====================================================//
	/**
	 * Method ：mouseClicked
	 * Return void
	 * Description 监听双击事件
	 *  
	 */
	@Override
	public void mouseClicked(MouseEvent mouseEvent)
	{
		if (mouseEvent.getSource().equals(resultList))
		{
			// A double-click on a list row loads it into the attribute, condition and value
			// editors through editSelectedItem.
			if (mouseEvent.getClickCount()==2)
			{
				editSelectedItem();
			}
		}
	}
	
	//====================================================
	//Method:     updateButtons
	//Description:  跟新添加按钮的状态
	//====================================================
	public void updateButtons()
	{
		// Checks the value against the selected condition. Integer conditions (c19, c23, c24, c26
		// to c29) need Long.valueOf to succeed, c15 and c25 need two comma-separated parts, c16 to
		// c18 need one date, and any other condition needs only non-empty text.
		String value=valueField.getText();
		
		String condition = (String)conditionCombo.getSelectedItem();
		// Null while conditionCombo is empty, for example right after updateConditionOptions has
		// removed every item and setValueEnabled clears the field.
		if(condition == null)
			return;

 		if(condition.equals(ShellFileIcons.getResourceString("c23"))
 				|| condition.equals(ShellFileIcons.getResourceString("c24"))
 				|| condition.equals(ShellFileIcons.getResourceString("c26"))
 				|| condition.equals(ShellFileIcons.getResourceString("c27"))
 				|| condition.equals(ShellFileIcons.getResourceString("c28"))
 				|| condition.equals(ShellFileIcons.getResourceString("c29"))
 				|| condition.equals(ShellFileIcons.getResourceString("c19")))
 		{
	        boolean isImpossible = false;
        	try
        	{
        		// Only whole numbers within long range pass. "12" and "-3" pass, while "1.5", "
        		// 12" and "" fail, so Add stays disabled for them.
        		Long.valueOf(value);
        	}
        	catch(NumberFormatException e)
        	{
        		isImpossible = true;
        	}
	        if (!value.equals("") && !isImpossible)
	        {
	        	addButton.setEnabled(true);
	        	setButton(addButton, cancelButton);
	        }
	        else
	        {
	        	addButton.setEnabled(false);
	        	setButton(findButton, cancelButton);
	        }
 		}
		else if(condition.equals(ShellFileIcons.getResourceString("c15")))
		{
	    	DateParser parser=new DateParser();
	    	int index = value.toLowerCase().indexOf(",");
	    	// The comma must not be first and must not be the last character of the trimmed text.
	    	// ",5" gives index 0 and "5," gives index 1 >= trimmed length 2, so both are rejected.
	    	if (index<=0 || (index+1)>=value.trim().length())
	    	{
	    		String left=null;
	    		String right=null;
		    	addButton.setEnabled(false);
	        	setButton(findButton, cancelButton);
	        	return;
	    	}
	    	
	    	String left=value.substring(0,index).trim();
	    	String right=value.substring(index+1).trim();
	    	parser.setInput(left);
			
			// The parser is fed the left part, and a result equal to "error" is treated as a
			// rejected date. The right part is checked the same way only after the left part
			// passes.
			String s1 =parser.formatDate("EEE, MMM, dd ,yyyy");
	        if(s1.equals("error"))
	        {
	        	addButton.setEnabled(false);
	        	setButton(findButton, cancelButton);
	        	return;
	        }
	        else
	        {
		    	parser.setInput(right);
		    	s1 =parser.formatDate("EEE, MMM, dd ,yyyy");
		        if(s1.equals("error"))
		        {
		        	addButton.setEnabled(false);
		        	setButton(findButton, cancelButton);
		        	return;
		        }
	        }
	        // Reached only when both ends of the range were accepted; Add then becomes enabled and
	        // active.
	        addButton.setEnabled(true);
	        setButton(addButton, cancelButton);
	        
		}
		else if(condition.equals(ShellFileIcons.getResourceString("c16")) 
				|| condition.equals(ShellFileIcons.getResourceString("c17"))
				|| condition.equals(ShellFileIcons.getResourceString("c18"))) 
		{
	    	DateParser parser=new DateParser();
			// Single-date conditions run the whole value through the parser, with the same "error"
			// result check.
			parser.setInput(value);
			String s1 =parser.formatDate("EEE, MMM, dd ,yyyy");
	        if(s1.equals("error"))
	        {
	        	addButton.setEnabled(false);
	        	setButton(findButton, cancelButton);
	        	return;
	        }
	        else
	        {
	        	addButton.setEnabled(true);
	        	setButton(addButton, cancelButton);
	        	return;
	        }
		} 
		else if (condition.equals(ShellFileIcons.getResourceString("c25")))
		{
	    	// Numeric range such as "1,2", the default fillDefaultValue writes. It splits to "1"
	    	// and "2", both parse as long, and Add is enabled; "1,x" fails on the right side.
	    	int index = value.toLowerCase().indexOf(",");
	    	if (index<=0 || (index+1)>=value.trim().length())
	    	{
	    		String left=null;
	    		String right=null;
		    	addButton.setEnabled(false);
	        	setButton(findButton, cancelButton);
	        	return;
	    	}
	    	
	    	String left=value.substring(0,index).trim();
	    	String right=value.substring(index+1).trim();
	        boolean isLImpossible = false;
	        boolean isRImpossible = false;
	        
        	try
        	{
        		Long.valueOf(left);
        	}
        	catch(NumberFormatException e)
        	{
        		isLImpossible = true;
        	}
        	try
        	{
        		Long.valueOf(right);
        	}
        	catch(NumberFormatException e)
        	{
        		isRImpossible = true;
        	}
	        
	        if (!value.equals("") && !isLImpossible && !isRImpossible)
	        {
	        	addButton.setEnabled(true);
	        	setButton(addButton, cancelButton);
	        	return;
	        }
	        else
	        {
	        	addButton.setEnabled(false);
	        	setButton(findButton, cancelButton);
	        	return;
	        }
		}
		else 
		{
			// Any other condition only needs non-empty text. Conditions whose value field
			// setValueEnabled has disabled never reach here with typed input.
			if (value.equals(""))
	        { 	
	        	addButton.setEnabled(false);
	        	setButton(findButton, cancelButton);
	        	return;
	        }
	        else 
	        {
		        addButton.setEnabled(true);
		        setButton(addButton, cancelButton);
	        	return;
			}
		}
	}
	
	//====================================================
	//Method:     removeSelected
	//Description:  从列表中删除一条记录
	//====================================================
	public void removeSelected()
	{
		// Add becomes the active button and takes focus before the selection is checked, so these
		// changes hold even when nothing is selected and the method returns early.
		setButton(addButton,cancelButton);
		addButton.requestFocus();
		newConditionButton.setFocusable(false);
		int index=resultList.getSelectedIndex();
		
		FtpSiteEntry item=(FtpSiteEntry)resultList.getSelectedValue();
		int numItem=listModel.getSize();
		if(index < 0 || item == null)
			return;
				
		// Removing the only row leaves the "[" / "]" placeholder in its place and disables Delete,
		// so the list is never empty after a delete.
		if (index == 0 && numItem == 1)
        {
			listModel.removeElement(item);
			deleteButton.setEnabled(false);
			FtpSiteEntry selectAll = new FtpSiteEntry(false, "[", "查找所有的文件", "]");
			listModel.addElement(selectAll);
       		resultList.setSelectedIndex(0);      		
        }
        
        else
        {
        	listModel.removeElement(item);
	    	// With three rows, deleting index 2 selects index 1. Deleting index 0 or 1 keeps the
	    	// same index, which now holds the row that slid up.
	    	if(index == numItem-1)
	    		resultList.setSelectedIndex(index-1);
	    	else 
	    		resultList.setSelectedIndex(index);
        }
		
		
		// The removed row is loaded back into the editors so it can be changed and added again.
		// The attribute is set first because changing it rebuilds the condition choices.
		attributeCombo.setSelectedItem(item.getSite());
		conditionCombo.setSelectedItem(item.getDetail());
		if(item.getExtra() == null)
			return;
		
		valueField.setText(item.getExtra().toString());
		if(!addButton.isEnabled())
			addButton.setEnabled(true);
	}

	//====================================================
	//Method:     resetConditions
	//Description:  重新添加搜索条件
	//====================================================
	public void resetConditions()
	{
		// Replaces the whole list with one p9 row: the given folder, or a FileFilter built from
		// "*" when folderName is the single-space marker.
		listModel.removeAllElements();
		if(!folderName.toString().equals(" "))
		{
			FtpSiteEntry	entry =new FtpSiteEntry(false,ShellFileIcons.getResourceString("p9"),folderName.toString(),null);
			listModel.addElement(entry);
		}
		else		
		{
			FileFilter fileFilter = new FileFilter("*","所有文件");
			FtpSiteEntry	entry =new FtpSiteEntry(false,ShellFileIcons.getResourceString("p9"),fileFilter.toString(),null);
			listModel.addElement(entry);
		}
		if(listModel.size() > 0)
			resultList.setSelectedIndex(0);
		// Selecting p8 rebuilds the condition choices through actionPerformed, ready for a name
		// condition to be added next.
		attributeCombo.setSelectedItem(ShellFileIcons.getResourceString("p8"));
		deleteButton.setEnabled(true);
		setButton(newConditionButton, cancelButton);
	}

	
	//====================================================
	//Method:     saveCondition
	//Description:  保存搜索条件
	//====================================================
	@SuppressWarnings("unchecked")
	public void saveCondition()
	{
		// The map is created on first save, so saving works even when nothing was loaded from the
		// store.
		if(savedConditions==null)
			savedConditions=new Hashtable();
		SaveConditionDialog saveDialog=new SaveConditionDialog(this,"\u4fdd\u5b58\u641c\u7d22\u6761\u4ef6",null,savedConditions);
		saveDialog.setPrompt("本搜索条件命名为(N):");
		saveDialog.show();

		// A null name means the save dialog was dismissed, and nothing is stored or written.
		String desName=saveDialog.getConditionName();
		if(desName!=null)
		{
			String pathItem=((ETextField)pathCombo.getEditor().getEditorComponent()).getText().trim();
			SearchCondition saveCondition=new SearchCondition();

			// The stored condition is a snapshot of the current list, checkbox, mode and editor
			// path. put replaces any entry with the same name.
			saveCondition.setConditions(listModel.toArray());
			saveCondition.setSubfolder(subfolderCheck.isSelected());
			saveCondition.setMode(getScopeMode());
			saveCondition.setPath(pathItem);
			
			savedConditions.put(desName, saveCondition);
			// The whole map is written again after every save, not just the new entry.
			saveConditions();
		}
	}

	
	//====================================================
	//Method:     openCondition
	//Description:  打开搜索条件
	//====================================================
	public void openCondition()
	{
		// With no saved conditions a message is shown and the load dialog never opens.
		if (savedConditions==null || savedConditions.isEmpty())
		{
			MessageBox.showMessage(this,"c10252");
			return;
		}
		
		LoadConditionDialog loadConditionDialog=new LoadConditionDialog(this,savedConditions);
		loadConditionDialog.show();
		
		// The load dialog can change the map, so the returned map replaces it and is saved even
		// when no name ends up chosen.
		savedConditions=loadConditionDialog.getConditions();
		saveConditions();
		String desName=loadConditionDialog.getSelectedName();
		
		if(desName != null && savedConditions.containsKey(desName))
		{
			if(savedConditions != null)
			{
				applyCondition(desName);
				setButton(findButton, cancelButton);
				// After loading, the first row decides the buttons. A lone "[" placeholder leaves
				// Delete off and Add on; a real condition turns Delete on and Add off.
				resultList.setSelectedIndex(0);
				FtpSiteEntry	item=(FtpSiteEntry)resultList.getSelectedValue();
				if(item.getSite().equals("["))
				{
					deleteButton.setEnabled(false);
					addButton.setEnabled(true);
				}
				else 
				{
					deleteButton.setEnabled(true);
					addButton.setEnabled(false);
				}
				findButton.requestFocus();
				return;
			}
		}
		else
		{
			// Nothing was loaded, so the dialog falls back to Find with Add disabled.
			setButton(findButton, cancelButton);
			addButton.setEnabled(false);
			findButton.requestFocus();
			return;
		}
	}
	
	
	private void applyCondition(String desName)
	{
		// Like populateList, only mode 0 changes the match checkboxes, clearing both.
		SearchCondition openCondition=(SearchCondition)savedConditions.get(desName);
		if(openCondition.getMode() == 0)
		{
			allFormsCheck.setSelected(false);              //是否匹配所有形式
			exactMatchCheck.setSelected(false);            //是否完全匹配
		}
		else if(openCondition.getMode() == 2)
		{
		}
		
		// The saved subfolder flag sets the checkbox directly, unlike populateList, which uses the
		// static last choice.
		if(openCondition.isSubfolder())
			subfolderCheck.setSelected(true);
		else 
			subfolderCheck.setSelected(false);
				
		Object condition[]=openCondition.getConditions();
		// A saved condition with no rows returns here, leaving both the list and the path combo
		// unchanged.
		if(condition==null)
			return;
		
		// Rows are copied in stored order, so a loaded list looks the same as when it was saved.
		listModel.clear();
		int limit=condition.length-1;
		int i=0;
		while(i<=limit)
		{
			listModel.addElement(condition[i]);
			i++;
		}
		// Rebuilds the path combo around the saved path; this also drops segments left from the
		// previous path.
		setPathItems(openCondition.getPath());
	}

	//====================================================
	//Method:     addCondition
	//Description:  添加新的搜索条件
	//====================================================
	public void addCondition()
	{
		int num = listModel.getSize();
		// isAnd is true when the And radio is not selected. It becomes the first FtpSiteEntry
		// argument, which saveConditions stores through isOrCondition.
		boolean isAnd = !andRadio.isSelected();
		String att = (String)attributeCombo.getSelectedItem();
		String con = (String)conditionCombo.getSelectedItem();
		String val = valueField.getText();
		boolean haveAtt = true;
		int i;
		int files = -1;
		
		int size = attributeCombo.getItemCount();
		// haveAtt ends false when att is already an item, which is the usual case since att comes
		// from the combo. Only text not among the items is appended.
		for(i=0;i<size;i++)
		{
			if(att.equals(attributeCombo.getItemAt(i)))
			{
				 haveAtt = false;
				 break;
			}
		}
		if(haveAtt)
			attributeCombo.addItem(att);
		
		boolean allFiles = false;
		boolean folderAtt = false;
		int m = listModel.getSize();
		// These two scans record whether the list already has a p8 row and whether it has a p9
		// row; the insertion rules below depend on both.
		for (i = 0; i < m; i++)
		{
			currentEntry = (FtpSiteEntry) listModel.getElementAt(i);
			if (currentEntry.getSite().equals(
					ShellFileIcons.getResourceString("p8")))
			{
				allFiles = true;
				break;
			}
		}
		
		for (i = 0; i < m; i++)
		{
			currentEntry = (FtpSiteEntry) listModel.getElementAt(i);
			if (currentEntry.getSite().equals(
					ShellFileIcons.getResourceString("p9")))
			{
				folderAtt = true;
				break;
			}
		}

		FtpSiteEntry newItem = new FtpSiteEntry(isAnd, att, con, val);
				
		// p8 rows always go to row 0. When one already exists, the user confirms (c50212) and row
		// 0 is replaced, with the flag forced to false if Or was selected.
		if(att.equals(ShellFileIcons.getResourceString("p8")))
		{
			if(allFiles)
			{
				files = MessageBox.showMessage(this, "c50212");
				if(files == 0)
				{
		   			if(isAnd)
		   				newItem = new FtpSiteEntry(false, att, con, val);
					listModel.removeElementAt(0);
					listModel.insertElementAt(newItem, 0);
					deleteButton.setEnabled(true);
					resultList.setSelectedValue(newItem, true);
				}
			}
			else if(folderAtt && isAnd)
			{
				files = MessageBox.showMessage(this, "w50407");
				if(files == 0)
				{
					newItem = new FtpSiteEntry(false, att, con, val);
					if(m == 1)
					{
						FtpSiteEntry lireyidele = (FtpSiteEntry) listModel.getElementAt(0);
						if(lireyidele.getSite().equals("["))
							listModel.removeElementAt(0);
					}
					
					listModel.insertElementAt(newItem, 0);
					deleteButton.setEnabled(true);
					resultList.setSelectedValue(newItem, true);
				}
			}

			else
			{
				// Otherwise the p8 row goes on top, taking the place of a lone placeholder.
				if(m == 1)
				{
					FtpSiteEntry lireyidele = (FtpSiteEntry) listModel.getElementAt(0);
					if(lireyidele.getSite().equals("["))
						listModel.removeElementAt(0);
				}
				
				listModel.insertElementAt(newItem, 0);
				deleteButton.setEnabled(true);
				resultList.setSelectedValue(newItem, true);
			}
		}
		
		else if (att.equals(ShellFileIcons.getResourceString("p9")))
		{
			// p9 rows are placed after the last p9 row by insertItem. With And selected and a p9
			// row present, confirmation c50213 stores the new row with the flag true.
			if(folderAtt && !isAnd)
			{
				files = MessageBox.showMessage(this, "c50213");
				if(files == 0)
				{
					newItem = new FtpSiteEntry(true, att, con, val);
					insertItem(newItem);
				}
			}
			else if(isAnd && !folderAtt)
			{
				files = MessageBox.showMessage(this, "w50407");
				if(files == 0)
				{
					newItem = new FtpSiteEntry(false, att, con, val);
					insertItem(newItem);
				}
			}
			else 
				insertItem(newItem);
		}
		else
		{
			// Any other attribute is appended at the end. If it replaces the lone placeholder, it
			// becomes the first real row and its flag is forced to false.
			if(m == 1)
			{
				FtpSiteEntry lireyidele = (FtpSiteEntry) listModel.getElementAt(0);
				if(lireyidele.getSite().equals("["))
				{
					listModel.removeElementAt(0);
					newItem = new FtpSiteEntry(false, att, con, val);
				}
			}
			listModel.addElement(newItem);
			deleteButton.setEnabled(true);
			resultList.setSelectedValue(newItem, true);
		}

		
		attributeCombo.requestFocus();
		// The value is cleared after every attempt, whether or not the row was added. If the field
		// is enabled, Add turns off until new valid input arrives.
		valueField.setText("");
		if (valueField.isEnabled())
		{
			setButton(findButton, cancelButton);
			addButton.setEnabled(false);
		}
	}

	private void insertItem(FtpSiteEntry newItem)
	{
		// loca holds the index of the last p9 row, or 0 if there is none. For [p8, p9, X] it is 1
		// and the new row goes to index 2; for [p8, X] it goes to index 1.
		int loca = 0;
		int h = 0;
		int folderNum = listModel.size();
		if(folderNum < 0)
			return;
		for (h = folderNum - 1; h >= 0; --h)
		{
			currentEntry = (FtpSiteEntry) listModel.getElementAt(h);
			if (currentEntry.getSite().equals(
					ShellFileIcons.getResourceString("p9")))
			{
				loca = h;
				break;
			}
		}

		// An empty list gets the row at 0, and a lone "[" placeholder is replaced. Otherwise the
		// row goes just after loca.
		if(folderNum == 0)
			listModel.insertElementAt(newItem, 0);
		else if( folderNum == 1)
		{
			FtpSiteEntry one = (FtpSiteEntry) listModel.getElementAt(0);
			if (one.getSite().equals("["))
			{
				listModel.removeElementAt(0);
				listModel.insertElementAt(newItem, 0);
			}
			else
				listModel.insertElementAt(newItem, loca + 1);
		}
		else
			listModel.insertElementAt(newItem, loca + 1);
		deleteButton.setEnabled(true);
		resultList.setSelectedValue(newItem, true);
	}
	
	//====================================================
	//Method:     fillDefaultValue
	//Description:  填充值
	//====================================================
	private void fillDefaultValue()
	{
		// Prefills or disables the value field for the chosen condition. setValueEnabled clears
		// the text, so each prefill must come after that call.
		String item =(String) conditionCombo.getSelectedItem();
		String att =(String) attributeCombo.getSelectedItem();
		if (item.equals(ShellFileIcons.getResourceString("c15")))
		{
			setValueEnabled(true);
			// Both ends of the date range are today in the default locale's date format, for
			// example "d,d". updateButtons then validates that pair.
			DateFormat format = DateFormat.getDateInstance();
			Date date=new Date(System.currentTimeMillis());
			String dateString=format.format(date);
			valueField.setText(dateString+","+dateString);
			// The whole prefill is selected so typing replaces it.
			valueField.selectAll();
			return;
		}
		else if (item.equals(ShellFileIcons.getResourceString("c25")))
		{
			setValueEnabled(true);
			// The default numeric range "1,2" passes the c25 check in updateButtons.
			valueField.setText("1,2");
			valueField.selectAll();
		}
		else if(item.equals(ShellFileIcons.getResourceString("c10")) 
 		|| item.equals(ShellFileIcons.getResourceString("c11"))
 		|| item.equals(ShellFileIcons.getResourceString("c12"))
 		|| item.equals(ShellFileIcons.getResourceString("c13"))
 		|| item.equals(ShellFileIcons.getResourceString("c14"))
 		|| item.equals(ShellFileIcons.getResourceString("c8"))
 		|| item.equals(ShellFileIcons.getResourceString("c9"))
 		|| att.equals(ShellFileIcons.getResourceString("p9")))
		{
			// Conditions c8 to c14, and any choice under the p9 attribute, take no value. The
			// field is disabled and Add is enabled at once.
			setValueEnabled(false);
			return;
		}
		else
		{
			setValueEnabled(true);
		}
	}
	
	//====================================================
	//Method:     updateConditionOptions
	//Description:  根据不同的搜索条件填充选择项
	//====================================================
	public void updateConditionOptions()
	{
		int index;

		
	    String attribute=(String)attributeCombo.getSelectedItem();
	    
	    int count = conditionCombo.getItemCount();
	    if(count > 0)
	    {
	    	// Removing index 0 count times empties the combo, since every removal shifts the
	    	// remaining items down.
	    	for(index = 0;index < count;index++)
	    		conditionCombo.removeItemAt(0);
	    }
	       	    
	    boolean value = false;
	    // Looks for the attribute among the resource strings p1 to p33. With no match, all of c1
	    // to c28 are offered and a value is required.
	    for(index = 1;index < 34;index++)
	    {
	    	if(attribute == ShellFileIcons.getResourceString("p"+index))
	    	{
	    		value = true;
	    		break;
	    	}
	    }
	    
	    if(!value)
	    {
            setValueEnabled(true);
            for(index=0;index<28;index++)
	    	{   		
	    		conditionCombo.addItem(conditionNames[index]);
	    	}
            return;
	    }

	    
	    // p7, p13 and p14 offer conditionNames[7..18], that is c8 to c19, with the value field
	    // disabled.
	    if(attribute.equals(ShellFileIcons.getResourceString("p7"))
	    	|| attribute.equals(ShellFileIcons.getResourceString("p13"))
	    	|| attribute.equals(ShellFileIcons.getResourceString("p14")))
        {
	    	
            setValueEnabled(false);
            for(index=7;index<19;index++)
	    	{   		
	    		conditionCombo.addItem(conditionNames[index]);
	    	}
	    	return;
        }
        else if(attribute.equals(ShellFileIcons.getResourceString("p6")) )
        {
			setValueEnabled(true);
	    	// p6 offers c1, c2 and c5.
	    	conditionCombo.addItem(conditionNames[0]);
	    	conditionCombo.addItem(conditionNames[1]);
	    	conditionCombo.addItem(conditionNames[4]);
        }
        else if(attribute.equals(ShellFileIcons.getResourceString("p8")))
        {
			setValueEnabled(true);
			// p8 offers c20, c21 and c22, the same three names populateList builds from the
			// wildcard position.
			conditionCombo.addItem(conditionNames[19]);
			conditionCombo.addItem(conditionNames[20]);
			conditionCombo.addItem(conditionNames[21]);
        }
        else if(attribute.equals(ShellFileIcons.getResourceString("p17")) 
        		|| attribute.equals(ShellFileIcons.getResourceString("p18"))
                || attribute.equals(ShellFileIcons.getResourceString("p19"))
                || attribute.equals(ShellFileIcons.getResourceString("p20"))
                || attribute.equals(ShellFileIcons.getResourceString("p21"))
                || attribute.equals(ShellFileIcons.getResourceString("p22"))
                || attribute.equals(ShellFileIcons.getResourceString("p23"))
                || attribute.equals(ShellFileIcons.getResourceString("p24"))
                || attribute.equals(ShellFileIcons.getResourceString("p25"))
                || attribute.equals(ShellFileIcons.getResourceString("p26"))
                || attribute.equals(ShellFileIcons.getResourceString("p28"))
                || attribute.equals(ShellFileIcons.getResourceString("p33"))
                || attribute.equals(ShellFileIcons.getResourceString("p27")))
        {
			setValueEnabled(true);
        	// This attribute group offers c23 to c27, mostly the numeric and date-range conditions
        	// that updateButtons checks.
        	for(index=22;index<27;index++)
	    	{
        		conditionCombo.addItem(conditionNames[index]);
	    	}
        }
        else if(attribute.equals(ShellFileIcons.getResourceString("p9")))
        {
			setValueEnabled(false);
			String temp;
			// Under p9 the choices are the folder names themselves, with single-space entries
			// skipped. The value field is disabled, so no extra input is needed.
			int files = folderNames.length;
			for(index = 0;index<files;index++)
			{
				temp = folderNames[index].toString();
				if(temp.equals(" "))
					continue;
				conditionCombo.addItem(temp);
			}
			return;
        }
        else
        {
        	setValueEnabled(true);
        	// Any remaining attribute gets c1 to c7.
        	for(index=0;index<7;index++)
	    	{   		
	    		conditionCombo.addItem(conditionNames[index]);
	    	}
        }
	}

	//====================================================
	//Method:     setValueEnabled
	//Params: 	Boolean value: 是否可用
	//Description:  设置值是否可用
	//====================================================
	private void setValueEnabled(boolean value)
	{
		// Add is always the inverse of the value field. A disabled field means the condition is
		// complete as chosen, so Add is enabled and made active.
		valueField.setEnabled(value);      //设置值是否可用
		addButton.setEnabled(!value);
		if (value){
			setButton(findButton, cancelButton);
			valueField.setText("");
		}
		else {
			setButton(addButton, cancelButton);
			valueField.setText("");
		}
		
	}
	
	//====================================================
	//Method:     setPathItems
	//Params: 	searchPath: 待设搜索路径
	//Description:  设置组合框显示路径
	//====================================================
	public void setPathItems(String searchPath)
	{
		// Clears old temporary segments first, so repeated calls do not pile up path items.
		removeTempPaths();
		String[] pathTree = splitPath(searchPath);
		int length = pathTree.length;
		int index = 0;
		int themeIndex=0;
		int leafIndex=0;

		int size;
		int size2;
		FileEntry f;
		Vector v;
		String path;
		int pathToken=0;
		
		// leafIndex is the slot of the "@@@@" end marker. For "C:\a\b" (backslash separator),
		// splitPath gives ["C:\a\b", "C:\a", "C:\", "@@@@"], so leafIndex is 3.
		for(pathToken=0;pathToken<length; pathToken++)
		{
			if(pathTree[pathToken].equals("@@@@"))
			{
				leafIndex=pathToken;
				break;
			}
		}

		// A path starting with two backslashes is placed under the theme entry whose column is 3,
		// followed by the network resources, but only when ShellFileIcons reports a network
		// neighbourhood.
		if(searchPath.startsWith("\\\\") 
				&& ShellFileIcons.hasNetworkNeighborhood())
		{
			// Look for a "Network" theme entry to start.
			int entries = themeList.size();
			for (int i=0; i<entries; i++)
			{
				if (((FileEntry) themeList.elementAt(i)).getColumn() == 3)
				{
					themeIndex = i;
					break;
				}
			}

			v = OpenFileDialog.networkModel.getpListResource();
			// The listener stays off while items are inserted, so each insertItemAt does not reach
			// onPathSelected.
			pathCombo.removeActionListener(this);
			size2 = v.size();
			int[] groupTypes = new int[size2];
			for (int i= 0; i < size2; i++)
			{
				groupTypes[i] = ((Integer)v.get(i)).intValue();
			}
			String[] groupNames = Neighborhood.getNeighborhood().getNetResourceName(groupTypes);
			int[] typeInfor = Neighborhood.getNeighborhood().getNetResourceDisplayType(groupTypes);
			for (int i = 0; i < size2; i++)
			{
				// Map the network display type to an icon index
				int srcIcon;
				int icon = typeInfor[i];
				// Display type to icon: 1 gives 11, 2 gives 9, 3 gives 4, 0 and 7 give 6, 6 gives
				// 12, and any other type gives 4. These entries are disabled and cannot be chosen.
				if (icon == 1)
				{
					srcIcon = 11;
				}
				else if (icon == 2)
				{
					srcIcon = 9;
				}
				else if (icon == 3)
				{
					srcIcon = 4;
				}
				else if (icon == 0)
				{
					srcIcon = 6;
				}
				else if (icon == 6)
				{
					srcIcon = 12;
				}
				else if (icon == 7)
				{
					srcIcon = 6;
				}
				else
				{
					srcIcon = 4;
				}
				index = 2+i;
				themeIndex = themeIndex + 1;
				f = new FileEntry(srcIcon, index, 5, false, ((Integer)v.elementAt(i)).toString(), groupNames[i],null);
				f.setEnabled(false);
				pathCombo.insertItemAt(f, themeIndex);
			}
			// Skips the three shortest split entries. For "\\srv\share\dir", leafIndex is 5, so
			// only "\\srv\share" and the full path are inserted below the network items.
			for (pathToken = leafIndex -4; pathToken >=0; pathToken--)
			{
			    path = pathTree[pathToken];
		        f = new FileEntry(4, leafIndex-pathToken-3+index, 4,false, path);
				pathCombo.insertItemAt(f,themeIndex+1);
				themeIndex=themeIndex+1;
			}
		    // The listener is re-attached before selecting, so in this branch the final selection
		    // does reach onPathSelected.
		    pathCombo.addActionListener(this);		    
		    pathCombo.setSelectedIndex(themeIndex);			
		}
	    else
	    {
	    	// The shortest prefix (for "C:\a\b", "C:\") is matched case-insensitively against the
	    	// theme roots. If nothing matches, themeIndex stays 0.
	    	String subPath=pathTree[leafIndex-1];
	    	size=themeList.size();
			for(int i=0;i<size;i++)
			{
				if(((FileEntry)themeList.elementAt(i)).toString().toLowerCase().trim().equals(subPath.toLowerCase()))
				{
					themeIndex=i;
					break;
				}
			}
		    pathCombo.removeActionListener(this);
		    // Each longer prefix goes just below the previous one, with indent leafIndex -
		    // pathToken + 1. For "C:\a\b", "C:\a" gets 3 and "C:\a\b" gets 4, and the deepest one
		    // ends up selected.
		    for(pathToken=leafIndex-2;pathToken>=0;pathToken--)
		    {
			    subPath=pathTree[pathToken];
		        f=new FileEntry(4,leafIndex-pathToken+1,4,false,subPath);
				pathCombo.insertItemAt(f,themeIndex+1);
				themeIndex=themeIndex+1;
			}
		    // Here the selection is made before the listener returns, so it does not reach
		    // onPathSelected.
		    pathCombo.setSelectedIndex(themeIndex);
		    pathCombo.addActionListener(this);
	    }
	}
	//Path magnage==========================================================//
	
	//====================================================
	//Method:     splitPath
	//Params:	path: 待切分的路径
	//Description:  该方法将一个目录结构根据斜杠分成几个子项
	//====================================================
	public String[] splitPath(String path)
	{
	    // tree[0] is always the full path, and each later slot is a shorter prefix. The last
	    // prefix gets a separator appended, and the slot after it holds the "@@@@" end marker.
	    String[] tree=new String[100];
	    int token=0;              //标记符
	    String currentPath=path;
	    int pathLength;
	    String folder=File.separator;
	    // Removes the first separator-dot pair found after index 0. For example, "C:\a\.\b"
	    // becomes "C:\a\b".
	    int index=path.indexOf(folder+".");
	    if(index>0)
	    	currentPath=path.substring(0,index)+path.substring(index+2);
	    int fileSeparatorFix=currentPath.lastIndexOf(folder);
		tree[token]=currentPath;

		// A path with no separator, or one ending in a separator such as "C:\", is not split. It
		// yields [path, "@@@@"] with leafIndex 1.
		if(fileSeparatorFix!=-1&&currentPath.length()!=fileSeparatorFix+1)
		{
			do
		    {
			    token=token+1;
			    tree[token]=currentPath.substring(0,fileSeparatorFix);
			    currentPath=currentPath.substring(0,fileSeparatorFix);
			    fileSeparatorFix=currentPath.lastIndexOf(folder);
		    }while(fileSeparatorFix!=-1);
		   // Turns the last prefix "C:" into "C:\" so it matches the theme root text.
		   tree[token]=currentPath.concat(folder);
		}
		pathLength=token;
		tree[pathLength+1]="@@@@";
		return tree;
	}
	
	//====================================================
	//Method:   onPathSelected
	//Description:  处理路径的选择
	//====================================================
 	public void onPathSelected()
 	{
 		FileEntry	curFile;
 		Object		selObj = pathCombo.getSelectedItem();
 		if (selObj instanceof FileEntry)
 		{
 			curFile = (FileEntry)selObj;
 			int lastIndex = pathCombo.getItemCount() - 1;
 			// The last index is the browse entry appended in the constructor. Selecting it opens a
 			// folder chooser instead of changing the scope directly.
 			if (pathCombo.getSelectedIndex() == lastIndex)
 			{
 				File lastFile = null;
				// OS code 1 uses the FileDialogs folder chooser. Any other value uses a
				// FileSaveDialog in browse mode, which is released after the choice is read.
				if (UIConstants.OS == 1)
				{
					File[] resultFile;
					resultFile = FileDialogs.chooseFiles(app, FileDialogs.FOLDER, false, "\u6d4f\u89c8", null);
					if(resultFile!=null && resultFile.length>0){
						lastFile=resultFile[0];
					}
				}
				else
				{
		 			FileSaveDialog lastDialog = new FileSaveDialog(app, owner, pattern, true);
		 			lastDialog.addFilter(new FileFilter("    ", "All EIO files"));
		 			lastDialog.setCurrentDirectory(app.getFileManager().getLastDirectory());
		 			lastDialog.setDialogTitle("\u6d4f\u89c8");		 						 			
	 				lastDialog.chooserPanel.lookInLabel.setText(" \u67e5\u627e\u8303\u56f4(I):");
		 			lastDialog.prepareBrowse();
		 			lastDialog.refreshView();
		 			lastDialog.show();
		 			lastFile = lastDialog.chooseFile();
		 			lastDialog.releaseResources();
				}
	 			
	 			// If the browse is abandoned, the previous selection comes back. If that was index
	 			// 0, the editor text is reset to searchPath instead.
	 			if (lastFile == null)
	 			{
	 				// Always use <tt>lastSelectedIndex</tt>, because in this case user wants to recover the old selection.
	 				if (lastSelectedIndex != 0)
	 					pathCombo.setSelectedIndex(lastSelectedIndex);
	 				else
	 					((ETextField) pathCombo.getEditor().getEditorComponent()).setText(searchPath);
	 				return;
	 			}
	 			
	 			// A chosen directory only replaces the editor text. lastSelectedIndex is not
	 			// updated, and Find will use that text.
	 			if (lastFile.isDirectory())
	 			{
	 				((ETextField) pathCombo.getEditor().getEditorComponent()).setText(lastFile.getAbsolutePath());	 				
	 				return;
	 			}
 			}
 			
 			int theme = curFile.getColumn();
 			// Column 4 items keep the segments above them; only the temporary items directly below
 			// the selection are dropped.
 			if (theme == 4)
 			{
 				// Clear nonpermanent items.
 				removeFollowingPaths();
 			}
 			else if (theme == 13)
 			{
 				int userSaid;
 				do
 				{
	 				String path = curFile.toString().trim();
	 				// For column 13 the path must exist. Message answer 2 returns to the previous
	 				// selection, answer 0 checks the same path again, and any other answer
	 				// continues as if it existed.
	 				if(new File(path).exists())
	 				{
	 					// Clear nonpermanent items.
	 					removeTempPaths();
	 					break;
	 				}
 					userSaid = MessageBox.showMessage(owner, "e40043");
 					if(userSaid == 2)
 					{
		 				pathCombo.setSelectedIndex(lastSelectedIndex);
		 				return;
 					}
 				}
 				while (userSaid == 0);
 			}
 			else
 			{
 				// Clear nonpermanent items.
 				removeTempPaths();
 			}

 			// Set new value which will be kept in 'pathCombo' until there is a change.
 			lastSelectedIndex = pathCombo.getSelectedIndex();
 		}
 	}
	
	//====================================================
	//Method:   removeTempPaths
	//Description:  清除非永久的所有路径
	//====================================================
	public void removeTempPaths()
	{
		int count = pathCombo.getItemCount();
		pathCombo.removeActionListener(this);
		// Walks backwards so that removals do not shift items not yet visited. It stops before
		// index 0, so the first item is never removed, and items marked checked are kept.
		for (int i = count - 1; i > 0; --i)
		{
			FileEntry curFile = (FileEntry)pathCombo.getItemAt(i);
			if (!curFile.isChecked())
				pathCombo.removeItem(curFile);
		}
 		pathCombo.addActionListener(this);
	}

	//====================================================
	//Method:   removeFollowingPaths
	//Description:  删除当前item之后的所有路径
	//====================================================
	public void removeFollowingPaths()
	{
		// Always remove all nonpermanent items in combo box after current item there.
		int index = pathCombo.getSelectedIndex();
		FileEntry curFile;
		try
		{
			curFile = (FileEntry)pathCombo.getItemAt(index + 1);
		}
		catch (NullPointerException e)
		{
			// Guards the case where no item follows the selection.
			return;
		}
		if(curFile == null)
 			return;

 		// Must remove listener, otherwise event handler will be called.
 		pathCombo.removeActionListener(this);
		while (!curFile.isChecked())
		{
			pathCombo.removeItem(curFile);
			curFile = (FileEntry)pathCombo.getItemAt(index + 1);
			if (curFile == null)
				break;
		}
 		pathCombo.addActionListener(this);
	}


	//====================================================
	//Method:     updateFindButton
	//Description:  更新查找按钮
	//====================================================
	private void updateFindButton()
	{
		// Find starts enabled. If the text names an enabled theme root it stays so. A disabled
		// root, or any other text, is decided by DirectoryModel.isDirectory.
		findButton.setEnabled(true);
		saveButton.setEnabled(true);
		setButton(findButton, cancelButton);
		String curText = ((ETextField)pathCombo.getEditor().getEditorComponent()).getText().trim();
		int count = themeList.size();
		for (int i=0; i<count; i++)
		{
			// The match is exact after trimming and case-sensitive. This differs from
			// setPathItems, which compares roots case-insensitively.
			if (((FileEntry)themeList.elementAt(i)).toString().trim().equals(curText))
			{
				if (((FileEntry)themeList.elementAt(i)).isEnabled())
					return;
				else
					break;
			}
		}
		
		// Enable default button if the text here is valid.
		if (DirectoryModel.isDirectory(null, curText))
		{
			findButton.setEnabled(true);
			saveButton.setEnabled(true);
			setButton(findButton, cancelButton);
		}
		else
		{
			// An unusable path disables both Find and Save. Cancel fills both button slots, so
			// Enter in the path editor then cancels through actionPerformed(null).
			findButton.setEnabled(false);
			saveButton.setEnabled(false);
			setButton(cancelButton, cancelButton);
		}
	}
	
	//====================================================
	//Method:     editSelectedItem
	//Description:  再开列表中对应的条件
	//====================================================
	public void editSelectedItem()
	{
		FtpSiteEntry item=(FtpSiteEntry)resultList.getSelectedValue();
		// The "[" / "]" placeholder row is not loaded into the editors.
		if(item.getExtra() == "]")		
			return;
		
		// The attribute is set before the condition because selecting an attribute rebuilds
		// conditionCombo's items through actionPerformed.
		attributeCombo.setSelectedItem(item.getSite());
		conditionCombo.setSelectedItem(item.getDetail());
		if(item.getExtra() == null)
			return;
		
		// Rows without a value stop before this point, so the field keeps whatever setValueEnabled
		// left in it.
		valueField.setText(item.getExtra().toString());
		if(!addButton.isEnabled())
			addButton.setEnabled(true);
	}

	//====================================================
	//Method:     getResults
	//Returns:     Object[]
	//Description:  用户的选择
	//====================================================
	public Object[] getResults()
	{
		// Null unless Find completed. Cancel sets it to null, and Escape closes without ever
		// assigning it.
		return results;
	}
	
	
	//====================================================
	//Method:     getSearchPath
	//Returns:     String: the search path for results
	//Description:  返回搜索路径
	//====================================================
	public String getSearchPath() 
	{
		// On OS code 0 the path is normalised. "C:" becomes "C:\", "C:\dir\" becomes "C:\dir", and
		// "C:\" is returned unchanged.
		if(searchPath != null && UIConstants.OS == 0)
		{
			String tmp = searchPath.trim();
			
			if(tmp.endsWith(":"))
				return searchPath + "\\";
			
			if(tmp.endsWith("\\") && !tmp.endsWith(":\\"))
				return searchPath.substring(0,tmp.length()-1);
		}
		
		return searchPath;
	}
		
	//====================================================
	//Method:   getCondition
	//Returns:     SearchCondition
	//Description:  返回新建的条件
	//====================================================
	public SearchCondition getCondition()
	{
		// The same object the constructor received; Find updates it in place.
		return condition;
	}
	
	//====================================================
	//Method:     loadSavedConditions
	//Description:  加载以保存的查询条件
	//====================================================
	private void loadSavedConditions()
	{
		// Store layout: (1,1) holds the count. Row 2+i holds the name in column 1, mode in 2, path
		// in 3, subfolder in 4, row count in 5, then four columns per row from 6. For example, row
		// j = 1 uses columns 10 to 13.
		Integer integer = (Integer)conditionStore.getValue(1, 1);
		if(integer == null || integer.intValue() == 0)
			return;
		
		if(savedConditions == null)
			savedConditions = new Hashtable();
		String key = null;
		int limit = integer.intValue();
		int index = 0;
		while(index < limit)
		{
			SearchCondition search = new SearchCondition();
			key = (String)conditionStore.getValue(2 + index, 1);
			Integer scopeMode = (Integer)conditionStore.getValue(2 + index, 2);
			String path = (String)conditionStore.getValue(2 + index, 3);
			Boolean selectedSubfolder = (Boolean)conditionStore.getValue(2 + index, 4);
			// A stored entry without a name is still read, but it is not added to the map.
			if(key == null)
			{
				if(scopeMode == null)
					search.setMode(0);
			}
			else
			{
				search.setMode(scopeMode);
			}
			search.setPath(path);
			// A missing subfolder flag defaults to false.
			if(selectedSubfolder == null)
				search.setSubfolder(false);
			else
				search.setSubfolder(selectedSubfolder);

			Integer number = (Integer)conditionStore.getValue(2 + index, 5);
			if(number != null && number.intValue() != 0)
			{
				Object[] values = new Object[number.intValue()];

				int j = 0;
				int tmp = number.intValue();
				// Each row is rebuilt from its flag, site, detail and value in that order, the
				// order saveConditions writes them.
				while(j < tmp)
				{
					Boolean and = (Boolean)conditionStore.getValue(2 + index, 6 + 4 * j);

					String criteria = (String)conditionStore.getValue(2 + index, 7 + 4 * j);
					String condition = (String)conditionStore.getValue(2 + index, 8 + 4 * j);
					Object value = conditionStore.getValue(2 + index, 9 + 4 * j);

					values[j] = new FtpSiteEntry(and, criteria, condition, value);
					j++;
				}
				search.setConditions(values);
			}
				
			if(key != null)
				savedConditions.put(key, search);
			index++;
		}
	}
	
	//====================================================
	//Method:     saveConditions
	//Description:  存储新建的打开条件
	//====================================================
	private void saveConditions()
	{
		if(savedConditions.isEmpty() || savedConditions == null)
		{
			conditionStore.putInt(1, 1, 0);
			return;
		}
		
		// Rows are written in Hashtable enumeration order, not insertion order. Rows left over
		// from a larger earlier count are not cleared, but loading reads only up to the count
		// stored here.
		conditionStore.putInt(1, 1, savedConditions.size());
		Enumeration enumeration = savedConditions.keys();
		String key = null;
		SearchCondition saved = null;
		FtpSiteEntry entry = null;
		int i;
		int index = 0;

		while(enumeration.hasMoreElements())
		{
			key = (String)enumeration.nextElement();
			saved = (SearchCondition)savedConditions.get(key);
			conditionStore.putObject(2 + index, 1, key);
			conditionStore.putInt(2 + index, 2, saved.getMode());
			conditionStore.putObject(2 + index, 3, saved.getPath());
			conditionStore.putBoolean(2 + index, 4, saved.isSubfolder());
			Object[] values = saved.getConditions();
			
			if(values.length != 0)
			{
				conditionStore.putInt(2 + index, 5, values.length);
				int limit = values.length;
				for(i = 0;i < limit;i++)
				{
					// The guard stops at i = 63, since 8 + 63*4 = 260 > 256. At most 63 condition
					// rows are written per saved entry, and a null row also stops the loop.
					if(8 + i*4 > 256 )
						break;
					entry = (FtpSiteEntry)values[i];
					if(entry == null)
						break;
					conditionStore.putBoolean(2 + index, 6 + i*4, entry.isOrCondition());
					conditionStore.putObject(2 + index, 7 + i*4, entry.getSite());
					conditionStore.putObject(2 + index, 8 + i*4, entry.getDetail());
					conditionStore.putObject(2 + index, 9 + i*4, entry.getExtra());
				}
			}
			else
				conditionStore.putInt(2 + index, 5, 0);
			index++;
		}
	}
	
	/**
	 * Key handling uses keyPressed and keyReleased; typed characters need nothing here.
	 */
	@Override
	public void keyTyped(KeyEvent keyEvent){}

	//====================================================
	//Method:     KeyPressed
	//Description:  处理监听的回车事件
	//====================================================
	@Override
	public void keyPressed(KeyEvent keyEvent)
	{
    	// Handles only the path editor, and only while the combo is showing. With the popup open,
    	// Enter just closes the popup and no search starts.
    	if(keyEvent.getSource().equals(pathCombo.getEditor().getEditorComponent()))
    	{
			int keyCode = keyEvent.getKeyCode();
			if(!pathCombo.isShowing())
				return;
			if(pathCombo.isPopupVisible())
			{
			    if(keyCode == KeyEvent.VK_ENTER)
			    {
			        pathCombo.setPopupVisible(false);
			        return;
			    }
			    return;
			}
			if(keyCode == KeyEvent.VK_ENTER)
			{
				// Enter with the popup closed finishes the dialog through actionPerformed(null),
				// which cancels instead if Find is disabled.
				actionPerformed(null);
			}
			if(keyCode == KeyEvent.VK_ESCAPE)
			{
				// Escape is consumed and closes the dialog without setting results or updating the
				// condition.
				keyEvent.consume();
				close();
				return;
			}
    	}
	}
	
	//====================================================
	//Method:     keyReleased
	//Description:  key监听
	//====================================================
	@Override
	public void keyReleased(KeyEvent keyEvent)
	{
		// Typing in the value field reruns the Add validation, in addition to the text-model
		// callbacks below.
		if(keyEvent.getSource().equals(valueField))
			updateButtons();
		
	}
	
	//====================================================
	//Method:     onValidityChanged
	//Description:  文本是否可用
	//====================================================
	@Override
	public void caretUpdate(EditEvent event)
	{
		// Only caret changes in the path editor matter; they reruns the Find and Save check on the
		// current text.
		if(event.getSource().equals(pathCombo.getEditor().getEditorComponent()))
			updateFindButton();
	}
		
	//====================================================
	//Method:     close
	//Description:  close对话框
	//====================================================
	@Override
	public void close()
	{
		// No extra cleanup: closing leaves results and the condition as the calling path set them.
		super.close();
	}

	//====================================================
	//Method:     onTextInserted
	//Description:  监听文字的插入
	//====================================================
	@Override
	public void onTextInserted(TextEvent event)
	{
		// Each text change in the value field rechecks whether Add can be enabled.
		updateButtons();
	}

	//====================================================
	//Method:     onTextRemoved
	//Description:  监听文字删除
	//====================================================
	@Override
	public void onTextRemoved(TextEvent event)
	{
		updateButtons();
	}

	//====================================================
	//Method:     onTextUpdated
	//Description:  监听文本更新
	//====================================================
	@Override
	public void onTextUpdated(TextEvent event)
	{
		updateButtons();
	}
	
	/**
	 * Formatting events trigger no revalidation; only inserts, removals and updates call
	 * updateButtons.
	 */
	@Override
	public void onTextFormatted(TextEvent event){}
	
}
