/*
 * Hosts a task pane that switches between two layouts built on demand: a manage view (batch tree
 * dropdown, search button, manager button and a scrollable stack of material strips for the
 * checked tree nodes) and a search view (back button, keyword field, scope dropdown and a
 * scrollable stack of result strips). hasBeenAdded and hasBeenSearched each remove all children
 * and rebuild their own controls, then doLayout positions whichever components exist. Both views
 * share scitemp for the current strips, and basn for the tree nodes whose positions match the data
 * arrays being turned into strips. The recentFocus stack records strips in the order they became
 * current, so closing strips can reactivate the previous one. All reads and writes of material
 * data go through the chart model, its library file or ImageLibraryFile.
 */
package emo.equ.navigation;

import emo.ebeans.EBeanUtilities;
import emo.ebeans.EButtonMenu;
import emo.ebeans.EMenuItem;
import emo.ebeans.EPanel;
import emo.ebeans.EPopupMenu;
import emo.ebeans.ETextField;
import emo.ebeans.UIConstants;
import emo.ebeans.taskpane.ITaskPanel;
import emo.system.ImageLoader;
import emo.system.AppContext2;

import ui.LayoutMetrics;
import app.kernel.events.MaterialListener;
import app.science.edu.manager.ManagerDialog;
import app.science.edu.tree.BatchTree;
import app.science.edu.tree.BatchTreeNode;
import app.fill2.SizeConstants;


import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Stack;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * 科教面板，包括搜索框，素材集选择下拉菜单，管理器按钮和展开条。
 */
public class BasePanel extends EPanel implements ITaskPanel, CustomBarActionListener, 
		NavigationListener, ActionListener, MouseListener, KeyListener, MaterialListener, ChangeListener, FocusListener {

	/**
	 * Source of the status manager, chart model, options and frame that every data call goes
	 * through.
	 */
	private AppContext2 mainControl;
	private EButtonMenu batchMenu; // 批量选择菜单
	private JScrollPane jTreeScroll; // 分类树控件
	private BatchTree btree;
	private EMenuItem searchna; // 搜索按钮
	private EMenuItem backBut; // 返回按钮
	private ETextField searchText;// 用来显示搜索框背后的颜色
	private ETextField textfield; // 搜索框输入文本域
	private JLabel warningLabel;  //提示用户未找到符合该关键词素材集的信息
	private EMenuItem deleteBut; // 停止搜索按钮
	private EMenuItem enterBut; // 点击开始搜索
	private EButtonMenu choiceMenu; // 用来选择搜索的范围的下拉功能list
	private EMenuItem rdo1; // 搜索选定素材集的menuItem
	private EMenuItem rdo2; // 搜索全部素材集的menuItem
	private Icon isSelected; // 选中效果的icon
	private Icon noSelected; // 未选中效果的icon
	private JLabel tipLabel; // 用于提示用户输入关键词
	private JLabel bgLabel;
	private EMenuItem mana; // 打开管理器
	private EPanel tempPanel; // 用于摆放管理展开条的panel
	private EPanel searchPanel; // 用于搜索展开条的panel
	private JScrollPane scrop;
	private JScrollPane searchPane;
	private int bpanwidth; // 控件的宽度
	private int bpanHeight; // 当前窗口的高度
	/**
	 * Raw list of NavTitlePanel strips (MaterialPanel instances) in display order; doLayout stacks
	 * them top to bottom in this order, and null means no strips are built.
	 */
	private ArrayList scitemp; // 用于摆放展开条的list
	/**
	 * Flipped on every batchMenu action, so the checked tree is only re-read on every other event,
	 * when it becomes true again.
	 */
	private boolean batchState = true; // 批量选择状态
	/**
	 * Static, so shared by all instances; set true on entering the search view and false on going
	 * back.
	 */
	public static boolean isSearchStatus; // 搜索开关
	/**
	 * Tree nodes from the last getCheckedTreeLeaf or all-nodes search; entry i describes the same
	 * node as entry i of the data array built alongside it.
	 */
	private Object[] basn;
	/**
	 * Strip last passed to setCurrentPanel; applySciepData forwards new data to it.
	 */
	private MaterialPanel sciep;
	private MaterialPanel eduSearch;
	private NavTitlePanel draggedPanel;
	private NavTitlePanel enteredPanel;
	private NavTitlePanel lastPressedPanel;
	/**
	 * True while a kind-3 strip (frequently used area) is in scitemp; guards updateRecentPanel and
	 * shifts the initial selection in createTempPane.
	 */
	private boolean recentExist;//之前常用区是否存在
	/**
	 * -1 means no drag insert is in progress; otherwise it holds the strip index that
	 * updateDraggedPanel should refresh.
	 */
	private int dragIndex = -1;
	/**
	 * Display mode handed to each new MaterialPanel; read from options, defaulting to 1 when the
	 * option is absent.
	 */
	private int display;
	private boolean dragDropState;
	/**
	 * Set true by the manager, back and search buttons and cleared by setManageStatus or
	 * setSearchStatus; both status getters return this one flag.
	 */
	private boolean isShow;
	
    /**
     * Strips in the order they became current, most recent on top; setCurrentPanel keeps each
     * strip at most once.
     */
    private Stack recentFocus = new Stack();

	/**
	 * Builds no components; hasBeenAdded must have run at least once before doLayout, which
	 * dereferences searchna, mana, batchMenu and scrop without null checks.
	 */
	public BasePanel(AppContext2 mainControl) {
	    this.mainControl=mainControl;
	}

	@Override
	public JComponent getComponent() {
		return this;
	}

	@Override
	public int getMinHeight(int type) {
		return 0;
	}

	@Override
	public void willBeRemoved() {
		// Reverses the registration made by hasBeenAdded and hasBeenSearched: status 65 off, no
		// active panel, and the chart model drops its reference to this panel.
		mainControl.getStatusManager().setStatus(65, false);
		mainControl.setActivePanel(null);
		mainControl.getChartModel().setBasePanel(null);
	}
	
	/**
	 * Builds the search view. removeAll only detaches children; fields such as batchMenu, mana and
	 * scrop keep their old components, so doLayout can still set their bounds.
	 */
	public void hasBeenSearched() {
		
		mainControl.getStatusManager().setStatus(65, true);
		mainControl.getChartModel().setBasePanel(this);
		removeAll();
		
		BufferedImage backImage = ImageLoader.getBufferedImage(5324);
		ImageIcon backIcon = new ImageIcon(backImage);
		backBut = new EMenuItem("返回", backIcon, 0, 1074790568);
		backBut.setToolTipText("返回");
		backBut.addActionListener(this);
		add(backBut); // 添加返回按钮

		searchText = new ETextField(); // 搜索工具条整体
		// Read-only field used as the frame of the search bar; the buttons and the real input
		// field are added inside it.
		searchText.setEditable(false);
		
		textfield = new ETextField(); // 输入关键词部位
		textfield.setBorder(null); // 减去边框
		textfield.setOpaque(false);
		// Not focusable until the pointer enters it (see mouseEntered), so building the view does
		// not move focus into the field.
		textfield.setFocusable(false);

		textfield.addMouseListener(this);
		textfield.addKeyListener(this);
		textfield.addFocusListener(this);
		
		//提示用户未找到符合该关键词素材集的信息
		warningLabel = new JLabel("<html>很抱歉，找不到搜索结果，" +
		"请尝试输入新的关键词。</html>");
		warningLabel.setFont(new Font(UIConstants.FONT_NAME, Font.PLAIN, UIConstants.DPIAdjust(12)));
		warningLabel.setForeground(new Color(255, 83, 83));
		add(warningLabel);
		// Stays hidden until a search finds nothing.
		warningLabel.setVisible(false);

		BufferedImage deleteImage = ImageLoader.getBufferedImage(8006);
		ImageIcon deleteIcon = new ImageIcon(deleteImage);
		deleteBut = new EMenuItem("停止搜索", deleteIcon, 0, 1074790568);
		deleteBut.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		deleteBut.setToolTipText("停止搜索");
		deleteBut.addActionListener(this);
		// deleteBut and enterBut get the same bounds inside searchText; only one is visible at a
		// time, swapped by actionPerformed, keyPressed and keyReleased.
		deleteBut.setVisible(false);

		BufferedImage enterImage = ImageLoader.getBufferedImage(8002);
		ImageIcon enterIcon = new ImageIcon(enterImage);
		enterBut = new EMenuItem("开始搜索", enterIcon, 0, 1074790568);
		enterBut.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		enterBut.setToolTipText("开始搜索");
		enterBut.addActionListener(this);
		enterBut.setVisible(true);

		// 定义下拉选择menu的前两个选项
		rdo1 = new EMenuItem("搜索选定素材集(S)", noSelected, 0, 1073741824);
		// rdo2 starts selected, so a search covers every material set until rdo1 is chosen;
		// searchMaterial reads only rdo1.isSelected().
		rdo2 = new EMenuItem("搜索全部素材集(A)", isSelected, 0, 1073741824);
		rdo1.addActionListener(this);
		rdo2.addActionListener(this);
		rdo1.setVisible(true);
		rdo2.setVisible(true);
		rdo1.masks |= 0x20;
		rdo2.masks |= 0x20;
		rdo2.setSelected(true);
		// 下拉选择menu
		choiceMenu = new EButtonMenu(null, null, 32, 16, 0);
		choiceMenu.flag |= 0x40380180;
		choiceMenu.setBorder(null);
		choiceMenu.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		
		choiceMenu.setActionListener(this); // 添加选范围choiceMenu的监听事件
		choiceMenu.add(rdo1); // 添加rdo1
		choiceMenu.add(rdo2); // 添加rdo2
		add(choiceMenu);

		tipLabel = new JLabel("输入关键词");
		tipLabel.setFont(new Font("MicrosoftYaHei", Font.PLAIN,(int)(12.0*UIConstants.DPIZoom)));
		tipLabel.setForeground(new Color(182, 182, 182));
		tipLabel.setVisible(true);

		add(searchText); // 添加搜索工具条整体
		searchText.add(deleteBut);
		searchText.add(enterBut);
		// Placeholder inside the field: focusGained hides it and focusLost shows it again when the
		// text is empty.
		textfield.add(tipLabel);
		searchText.add(textfield); // 添加输入的搜索关键词
		
		BufferedImage bgImage = ImageLoader.getBufferedImage(8011);
		ImageIcon bgIcon = new ImageIcon(bgImage);
		bgLabel = new JLabel(bgIcon);
		bgLabel.setHorizontalTextPosition(SwingConstants.CENTER);
		bgLabel.setBorder(null);
		add(bgLabel);
		bgLabel.setVisible(true);
		searchPanel = new EPanel(32);
		searchPane = EBeanUtilities.getPane(searchPanel,20); 
		searchPane.setAutoscrolls(true);
		// Viewport changes trigger stateChanged, which repaints the whole panel while the result
		// list scrolls.
		searchPane.getViewport().addChangeListener(this);
		searchPane.getVerticalScrollBar().setUnitIncrement(60);
		// Hidden until the first search is started from enterBut or the Enter key.
		searchPane.setVisible(false);
		add(searchPane);
		
		repaint(); 
	}

	@Override
	public void hasBeenAdded() { // 管理状态下选中的素材集

		mainControl.getStatusManager().setStatus(65, true);
		mainControl.getChartModel().setBasePanel(this);
		
		removeAll();
		batchMenu = new EButtonMenu("选定素材集", null, 32, 16, 0);
		batchMenu.flag |= 0x40380180;
		batchMenu.exFlag |= 8;
		batchMenu.setBorder(null); 

		try {
			btree = createBatchTree();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
	
	    btree.setSize(new Dimension(300,100));
		btree.setLocation(0, 30);
		btree.setVisible(true);

		// The tree is wrapped in a scroll pane and placed in batchMenu's popup, so opening the
		// dropdown shows the checkable tree.
		jTreeScroll = EBeanUtilities.getPane(btree, 16);
		jTreeScroll.setPreferredSize(new Dimension(SizeConstants.treeWidth, SizeConstants.treeHeight));
	
		batchMenu.add(jTreeScroll);
		batchMenu.setActionListener(this);
		batchMenu.exFlag = batchMenu.exFlag | 1;
		EPopupMenu popupMenu = batchMenu.getPopupMenu();
		popupMenu.setBorder(null);
		popupMenu.exFlags = 1;
		add(batchMenu); 

		BufferedImage searchImage = ImageLoader.getBufferedImage(8009);
		ImageIcon searchIcon = new ImageIcon(searchImage);
		searchna = new EMenuItem("搜索", searchIcon, 0, 1074790568);
		searchna.setToolTipText("搜索");
		searchna.addActionListener(this);
		add(searchna); // 添加搜索按钮

		BufferedImage manaImage = ImageLoader.getBufferedImage(2488);
		ImageIcon manaIcon = new ImageIcon(manaImage);
		mana = new EMenuItem("科教管理器", manaIcon, 0, 1074790568);
		mana.setToolTipText("科教管理器");
		mana.addActionListener(this);
		add(mana); // 添加管理按钮
		
		tempPanel = new EPanel(32);
		scrop = EBeanUtilities.getPane(tempPanel, 20);
		scrop.setAutoscrolls(true);
		scrop.getViewport().addChangeListener(this);
		scrop.getVerticalScrollBar().setUnitIncrement(60);
		
		add(scrop);
		scrop.updateUI();
		
		// Attribute 1 only reads the checked nodes; unlike attribute 2, it does not save them as
		// the recent list.
		createTempPane(getCheckedTreeLeaf(1));
		
		if (mainControl.getStatusManager().getStatus(63)) {
			isSearchStatus = false;
		} 

		repaint();
	}

	/**
	 * Replaces the manage-view strips: reads the display mode, releases the old strips, builds one
	 * MaterialPanel per non-null entry, collapses them all, then makes one strip current.
	 */
	private void createTempPane(Object[] choosedrecent) { // 生成管理状态下的素材集
		// A Number option sets display, null sets 1, and any other type leaves the previous value
		// in place.
		Object mo = mainControl.getOptions().getValue(0, 3, 10);
		if (mo instanceof Number) {  //是数字的
			display = ((Number)mo).intValue();
		} else if (mo == null) {     //为空的时候
			display = 1;             //等于1
		}
		// Old strips are released and their listeners cleared before the list is discarded, so
		// they no longer call back into this panel.
		if (scitemp != null) {
			recentExist = false;
			for (int i = 0; i < scitemp.toArray().length; i++) {
				if (scitemp.get(i) != null) {
					removeTempPan(i);
				}
			}
			scitemp.clear();
			scitemp = null;
		}
		
		// With null input, scitemp stays null, which doLayout treats as zero strips.
		if(choosedrecent==null){
			return;
		}

		int topn = 0;
		// Each strip is inserted at the same position as its input entry, keeping scitemp aligned
		// with choosedrecent and basn.
		scitemp  = new ArrayList(choosedrecent.length);
		if (choosedrecent != null) {
			for (int i = 0; i < choosedrecent.length; i++) {
				if (choosedrecent[i] != null) {
					Object[] chr = (Object[])choosedrecent[i];	
					int index = ((BatchTreeNode) (basn[i])).index;
					StringBuffer strb = 
						((BatchTreeNode) (basn[i])).getNodeText();
					Object[] edu = (Object[]) chr[0];
					// The low four bits of the Short in edu[1] pick the strip kind: 2 for an
					// ordinary set and 3 for the frequently used area; for example 0x0013 & 0x000f
					// gives 3.
					if ((((Short)edu[1]).shortValue() & 0x000f) == 2) {
						scitemp.add(i, new MaterialPanel(mainControl,
								this, (Object[]) choosedrecent[i],2,index, display, strb,false));
					}
					if ((((Short) edu[1]).shortValue() & 0x000f) == 3) {
						scitemp.add(i, new MaterialPanel(mainControl,
								this, (Object[]) choosedrecent[i], 3,index,display, strb,false));
						recentExist = true;
					}
					((NavTitlePanel) scitemp.get(i)).setListener(this);
					tempPanel.add((Component) scitemp.get(i));
				}
			} 
		}
		// Lays out first so the strips have bounds before they are collapsed.
		doLayout();
		
		// 将这些panel的高度调节为合适的大小
		if (!scitemp.isEmpty()) {
			// Every strip is collapsed; strips that are not closed are also marked not expanded
			// and laid out again.
			int j = scitemp.size();
			for (int i = 0; i < j; i++) {
				((NavTitlePanel) scitemp.get(i)).onCollapsed();
				if (!((NavTitlePanel) scitemp.get(i)).isClosed()){
					((NavTitlePanel) scitemp.get(i)).setExpanded(false); // 设置为不展开状态
					((NavTitlePanel) scitemp.get(i)).doLayout();
				}
			}
		}
		
		// The focus history referred to strips that were just released, so it is emptied.
		if (!recentFocus.isEmpty()) {
			recentFocus.clear();
		}
		
		// 选中常用区之后的第一个展开条
		int k = 0;
		// k becomes 1 when a kind-3 strip was built, so the initial selection starts at position 1
		// instead of 0.
		if (recentExist) {
			k = 1;
		}
		if (!scitemp.isEmpty() && scitemp.size() > k) {
			StringBuffer strNode = null;
			// 如果当前有树节点，则获取树节点的名称
			if (basn != null && basn.length > k + 1) {
				strNode = ((BatchTreeNode)basn[k]).getNodeText();
			}
			
			String fileName = null;
			// Entry element 1 is the material file path; its contents are read so the chart model
			// gets the data along with the selection.
			if (choosedrecent != null && choosedrecent[k] != null && ((Object[])choosedrecent[k]).length >= 2) {
				fileName = (String) (((Object[])choosedrecent[k])[1]);
			}
			Object[] contents = null;
			if (fileName != null) {
				contents = getScieduMaterial(fileName);
			}
		   	NavTitlePanel nav = (NavTitlePanel)scitemp.get(k);
			MaterialPanel pane = null;
			if (nav != null) {
				pane = (MaterialPanel)nav;
			}
			// Registers the strip with the chart model and pushes it onto recentFocus;
			// setPresedPanel then clears the previously pressed strip.
			setCurrentPanel(fileName, strNode,
					contents, pane, true);
			setPresedPanel((NavTitlePanel)scitemp.get(k));
			((NavTitlePanel) scitemp.get(k)).setSelected(true);
		} else {
			// No strip to select, so the chart model's current info is cleared.
			mainControl.getChartModel().setCurrentInfo(
					BasePanel.this, null, null, null, false);
		}
	}

	/**
	 * Same rebuild pattern as createTempPane, but only kind-6 entries become strips (in
	 * searchPanel, with the search flag true), and none is made current.
	 */
	private void createSearchPane(Object[] searchrecent) {
		Object mo = mainControl.getOptions().getValue(0, 3, 10);
		if (mo instanceof Number) {  //是数字的
			display = ((Number)mo).intValue();
		} else if (mo == null) {     //为空的时候
			display = 1;             //等于1
		}
		if (scitemp != null) {
			recentExist = false;
			for (int i = 0; i < scitemp.toArray().length; i++) {
				if (scitemp.get(i) != null) {
					removeSearchPan(i);
				}
			}
			scitemp.clear();
			scitemp = null;
		}
		
		if(searchrecent==null){
			return;
		}

		int topn = 0;
		scitemp  = new ArrayList(searchrecent.length);
		if (searchrecent != null) {
			for (int i = 0; i < searchrecent.length; i++) {
				if (searchrecent[i] != null) {
					
					Object[] chr = (Object[])searchrecent[i];	
					int index = ((BatchTreeNode) (basn[i])).index;
					StringBuffer strb = 
						((BatchTreeNode) (basn[i])).getNodeText();
					Object[] edu = (Object[]) chr[0];
				
					// Kind 6 matches the (short) 6 that getSearchInfo(ChartModel) puts in each
					// entry.
					if ((((Short) edu[1]).shortValue() & 0x000f) == 6) {

						scitemp.add(i, new MaterialPanel(mainControl,
								this, (Object[]) searchrecent[i], 6,index,display, strb,true));
					
					}
					((NavTitlePanel)scitemp.get(i)).setListener(this);
					searchPanel.add((Component) scitemp.get(i));
				}
			} 
		}
		doLayout();
		
		// 将这些panel的高度调节为合适的大小
		if (!scitemp.isEmpty()) {
			int j = scitemp.size();
			for (int i = 0; i < j; i++) {
				((NavTitlePanel) scitemp.get(i)).onCollapsed();
				if (!((NavTitlePanel) scitemp.get(i)).isClosed()){
					((NavTitlePanel) scitemp.get(i)).setExpanded(false); // 设置为不展开状态
					((NavTitlePanel) scitemp.get(i)).doLayout();
				}
			}
		}
		
		if (!recentFocus.isEmpty()) {
			recentFocus.clear();
		}
		
		// Search results never become the current panel; the chart model's current info is cleared
		// instead.
		mainControl.getChartModel().setCurrentInfo(
							BasePanel.this, null, null, null, false);
	}

	private void removeTempPan(int i) {
		((NavTitlePanel) scitemp.get(i)).release();
		removeListener((NavTitlePanel) scitemp.get(i));
		tempPanel.remove((Component) scitemp.get(i));
	}
	private void removeSearchPan(int i) {
		((NavTitlePanel) scitemp.get(i)).release();
		removeListener((NavTitlePanel) scitemp.get(i));
		searchPanel.remove((Component) scitemp.get(i));
	}
	
	private void removeListener(NavTitlePanel npanel) {
		npanel.clearListener();
	}
	
	@Override
	public Object checkInfo(int n_type, Object arg) {
		// Event 16391 rebuilds the tree and strips; every call returns null.
		if (n_type == 16391) {
			// 重新加载素材集树
			reloadBatchTree();
		}
		return null;
	}

	@Override
	public void doLayout() {
		super.doLayout();
		// Without a parent, the previous width and height are kept (0 before the first layout).
		if (getParent() != null) {
			bpanwidth = getParent().getWidth()  - LayoutMetrics.rightInset;
			bpanHeight = getParent().getHeight();
		}
		
		// Offsets are counted back from the right edge; if bpanwidth were 300 and gap 5, searchna
		// would sit at x = 245 and mana at x = 270.
		searchna.setBounds(bpanwidth - SizeConstants.gap * 11, SizeConstants.gap,
				SizeConstants.unit / 2  + 3, LayoutMetrics.rowHeight);
		mana.setBounds(bpanwidth - SizeConstants.gap * 6, SizeConstants.gap,
				SizeConstants.unit / 2 + 3, LayoutMetrics.rowHeight);
		batchMenu.setBounds(SizeConstants.gap, SizeConstants.gap, bpanwidth
				- (int) (SizeConstants.unit * 2) + SizeConstants.gap * 5,
				LayoutMetrics.rowHeight);

		if (backBut != null) {
			backBut.setBounds(SizeConstants.gap, SizeConstants.gap,
					SizeConstants.unit / 2 + 3, LayoutMetrics.rowHeight); // 返回
		}

		if (searchText != null) {

			EBeanUtilities.setBounds(searchText, this, 
					SizeConstants.gap * 7, SizeConstants.gap,
					bpanwidth - SizeConstants.unit, LayoutMetrics.rowHeight);
			
			EBeanUtilities.setBounds(textfield, searchText, 1, 1, 
					bpanwidth - SizeConstants.unit * 2, 
					LayoutMetrics.rowHeight - 2);
			
		}

		if (deleteBut != null) {
			deleteBut.setBounds(bpanwidth - SizeConstants.gap * 17, 0,
					SizeConstants.unit / 2, LayoutMetrics.rowHeight);
		}
		
		if (warningLabel != null) {
			EBeanUtilities.setBounds(warningLabel, this, 
					SizeConstants.gap * 4, SizeConstants.unit / 2 + SizeConstants.gap * 3,
					bpanwidth - SizeConstants.gap * 10, LayoutMetrics.rowHeight * 5);
		}

		if (bgLabel != null ) { //确定点击时选择栏的默认背景图的位置
			EBeanUtilities.setBounds(bgLabel, this, 0, LayoutMetrics.rowHeight * 7,
					bpanwidth, 0);
		}
		
		if (tipLabel != null) {
			EBeanUtilities.setBounds(tipLabel, this, SizeConstants.gap, 0,
					bpanwidth - SizeConstants.unit + SizeConstants.gap, LayoutMetrics.rowHeight);
		}

		//开始搜索按钮的位置
		if (enterBut != null) {
			enterBut
					.setBounds(bpanwidth - SizeConstants.gap * 17, 0,
							SizeConstants.unit / 2, LayoutMetrics.rowHeight);
		}

		// 下拉搜索范围按钮的位置
		if (choiceMenu != null) {
			choiceMenu.setBounds(bpanwidth - SizeConstants.gap * 6,
					SizeConstants.gap, SizeConstants.unit / 2, LayoutMetrics.rowHeight);
		}

		// 调整展开条面板大小，设置位置
		// 下方搜索展开条滚动条的位置
		scrop.setBounds(SizeConstants.gap, LayoutMetrics.rowHeight + SizeConstants.gap * 2,
				bpanwidth - SizeConstants.gap * 2,
				bpanHeight - SizeConstants.gap * 3 - LayoutMetrics.rowHeight);
        if (searchPane != null) {
        	searchPane.setBounds(SizeConstants.gap, LayoutMetrics.rowHeight + SizeConstants.gap * 2,
    				bpanwidth - SizeConstants.gap * 2,
    				bpanHeight - SizeConstants.gap * 3 - LayoutMetrics.rowHeight);
        }
        
		// 可能引起滚动条位置变化的位置
		int ym = SizeConstants.gap;
		// 搜索面板的位置变化
		if (eduSearch != null) { 
			eduSearch.setBounds(SizeConstants.gap, SizeConstants.gap,
					bpanwidth - SizeConstants.gap * 8,
					bpanHeight - SizeConstants.gap * 3 - LayoutMetrics.rowHeight);
		}
		// 展开条位置的变化
		int numis = scitemp == null ? 0 : scitemp.toArray().length;
		int nw = bpanwidth - UIConstants.DPIAdjust(40);
		for (int i = 0; i < numis; i++) {
			if (scitemp.get(i) != null) {
				((NavTitlePanel) scitemp.get(i)).setBounds(SizeConstants.gap,
						ym, nw, ((NavTitlePanel)scitemp.get(i)).getPanelSize().height);
				ym += (((NavTitlePanel) scitemp.get(i)).getHeight() + SizeConstants.gap);
			}
		}
		if (searchPanel != null) {
			// The preferred height ym makes the surrounding scroll pane scroll over the whole
			// stack.
			searchPanel.setPreferredSize(new Dimension(bpanwidth - LayoutMetrics.rightInset, ym));
		}	
		if (scitemp != null) {
			tempPanel.setPreferredSize(new Dimension(bpanwidth - LayoutMetrics.rightInset, ym));
		}
		tempPanel.repaint();
		
		if (searchPane != null) {
			searchPane.updateUI();
		}
		repaint();
		
	}

	/**
	 * Removes every strip marked closed: it unchecks the strip's tree node, releases it, resets
	 * the chart model's current info and saves an empty recent list, then reactivates the strip
	 * left on top of the focus history.
	 */
	public void processClosePanel() {
		for (int i = 0; i < scitemp.toArray().length; i++) {
			if (scitemp.get(i) != null) {
				// 判断当前扩展条是否需要关闭
				if (((NavTitlePanel) scitemp.get(i)).isClosed()) {
					// titleWidth 3 identifies the frequently used strip, so closing it clears
					// recentExist.
					if (((NavTitlePanel) scitemp.get(i)).titleWidth == 3) {
						recentExist = false;
					}
					btree.uncheck(((NavTitlePanel) scitemp.get(i)).getIndex());
					removeTempPan(i);
					scitemp.remove(i); // 移除当前NavTitlePanel
					// One focus entry is popped for each closed strip.
					if (!recentFocus.isEmpty()) {
						recentFocus.pop();
					}

					mainControl.getChartModel().setCurrentInfo(this,
							null, null, null, false);
					
					try {
						mainControl.getChartModel().libraryFile.saveRecentList(mainControl, new Object[]{}, mainControl.getChartModel());
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		
		if (!recentFocus.isEmpty()) {
			// The top remaining strip is popped and activated only if it is still attached to a
			// base panel.
			MaterialPanel pane = (MaterialPanel)recentFocus.pop();
			if (pane.getBasePanel() != null) {
				pane.activate();
			}

		}
		
		doLayout();
	}

	@Override
	public void onPanelRefresh() {

	}

	@Override
	public void onDropped(NavTitlePanel gui2) {
		// Records the strip being dragged and shows the move cursor; onGrabbed records the strip
		// under it, and onReleased reorders once both are set.
		draggedPanel = gui2;
		setCursor(new Cursor(Cursor.MOVE_CURSOR));
	}

	@Override
	public void onGrabbed(NavTitlePanel gui2) {
		enteredPanel = gui2;
	}

	@Override
	public void onReleased() {
		// If either strip is missing, nothing is reordered and only the cursor is reset.
		if (draggedPanel == null || enteredPanel == null) {
			;
		} else {
			refleshTempanelArray(draggedPanel, enteredPanel);
			doLayout();
			draggedPanel = null;
			enteredPanel = null;
		}
		setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
	}
	
	public void setPresedPanel(NavTitlePanel nav) {
		// Only a different previously pressed strip is cleared, so pressing the same strip again
		// keeps it selected.
		NavTitlePanel temp = lastPressedPanel;
		lastPressedPanel = nav;
		if (temp != null && temp != nav) {
			temp.clearSelected();
		}
	}

	/**
	 * Moves strip gui2 to gui3's position and shifts the strips in between; for [A,B,C,D],
	 * dragging B onto D gives [A,C,D,B], dragging D onto B gives [A,D,B,C], and dragging a strip
	 * onto itself leaves the order unchanged.
	 */
	private void refleshTempanelArray(NavTitlePanel gui2, NavTitlePanel gui3) {

		int drag = scitemp.indexOf(gui2);
		int enter = scitemp.indexOf(gui3);
		Object[] etbscp = scitemp.toArray();
		Object[] nbjfp = new Object[etbscp.length];
		if (drag != -1 && enter != -1 && drag < etbscp.length
				&& enter < etbscp.length) {
			if (drag < enter) {
				System.arraycopy(etbscp, 0, nbjfp, 0, drag);
				System.arraycopy(etbscp, drag + 1, nbjfp, drag, enter - drag);
				nbjfp[enter] = etbscp[drag];
				System.arraycopy(etbscp, enter + 1, nbjfp, enter + 1,
						etbscp.length - enter - 1);
			} else {
				System.arraycopy(etbscp, 0, nbjfp, 0, enter);
				nbjfp[enter] = etbscp[drag];
				System.arraycopy(etbscp, enter, nbjfp, enter + 1, drag - enter);
				if (drag < etbscp.length - 1) {
					System.arraycopy(etbscp, drag + 1, nbjfp, drag + 1,
							etbscp.length - drag - 1);
				}
			}
			// Only scitemp's order changes; the container's children stay as they are, and the
			// following doLayout places the strips in the new order.
			scitemp.clear();
			for (int i = 0; i < etbscp.length; i++) {
				scitemp.add(i, (NavTitlePanel) nbjfp[i]);

			}
		}
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		Object obj = e.getSource();

		if (obj == batchMenu) {
			// A re-read happens only when the state returns to true and the tree reports changes;
			// attribute 2 also saves the checked sets as the recent list.
			batchState ^= true;
			if (batchState) {
				if (btree.isChanged()) {
					createTempPane(getCheckedTreeLeaf(2));
	
					btree.resetChanged();
				}
			}

		} else if (obj == mana) {
			isShow = true;
			
			new ManagerDialog(mainControl,
					mainControl.getFrame(), true,
					this, display);
			
		}  else if (obj == backBut) {
			isShow = true;
			// Going back rebuilds the manage view from the tree's current state.
			hasBeenAdded();
			
			isSearchStatus = false;

		} else if (obj == searchna) {
			isShow = true;
			hasBeenSearched();
			
			isSearchStatus = true;

		} else if (obj == enterBut) {
              // Only an empty string is ignored; whitespace still reaches search, where dealText
              // may turn it into spaces.
              if ("".equals(textfield.getText())) {
            	  return;
            }
			enterBut.setVisible(false);
			deleteBut.setVisible(true);
			bgLabel.setVisible(false);
			searchPane.setVisible(true);
			warningLabel.setVisible(false);
			search();
		} else if (obj == deleteBut) {
			// Clears the keyword and swaps back to the start button, keeping the placeholder
			// hidden.
			if (!"".equals(textfield.getText())) {
				textfield.setText("");
			}
			enterBut.setVisible(true);
			deleteBut.setVisible(false);
			tipLabel.setVisible(false);
		} else if (obj == rdo1) {
			// rdo1 and rdo2 are kept mutually exclusive by hand.
			rdo1.setSelected(true);
			rdo2.setSelected(false);

		} else if (obj == rdo2) {
			rdo2.setSelected(true);
			rdo1.setSelected(false);
		} 
	}

	/**
	 * Normalizes the keyword, runs the search unless it is a single space, and on no match
	 * discards the strips and shows the warning; the chart model's search file is deleted
	 * afterwards in both cases, after createSearchPane has used it.
	 */
	private void search() {
		String nodel = dealText(textfield.getText());
		
		bgLabel.setVisible(false);
		boolean isSearched = false;
		
		// Only an exact single space is skipped; a lone full-width space also becomes " " after
		// dealText, so it is skipped too.
		if (!" ".equals(nodel)) {
			isSearched = searchMaterial(nodel);
		} 
	
	    if (!isSearched) { //素材集中没有匹配的结果
	    	
	    	if (scitemp != null) {
				recentExist = false;
				for (int i = 0; i < scitemp.toArray().length; i++) {
					if (scitemp.get(i) != null) {
						removeSearchPan(i);
					}
				}
				scitemp.clear();
				scitemp = null;
			}
			warningLabel.setVisible(true);

	    }
		
		String path = mainControl.getChartModel().getSearchFilePath();
		File sciFile = new File(path);
		if (sciFile.exists()) {
			sciFile.delete();
		}
	}
	
	/**
	 * Converts full-width characters to half-width: U+3000 becomes a space, and U+FF01 to U+FF5E
	 * are shifted down by 65248; for example 'Ａ' (65313) becomes 'A' (65).
	 */
	public String dealText(String text) {		
		char[] cs = text.toCharArray();
		for (int i = 0; i < cs.length; i++) {
			if (cs[i] == 12288) {
				cs[i] = 32;
				continue;
			}

			if (cs[i] > 65280 && cs[i] < 65375)
				cs[i] = (char) (cs[i] - 65248);		
		}
		return String.valueOf(cs);
	}

	/**
	 * Stores the checked nodes in basn and returns each node's data in the same order; an empty
	 * check set gives an empty array.
	 */
	public Object[] getCheckedTreeLeaf(int attribute){
		
		basn = btree.getCheckedNodes().toArray();
		Object[] s = new Object[basn.length];
		for (int i = 0; i < basn.length; i++) {
			s[i] = ((BatchTreeNode)(basn[i])).getData();
		}
		
		// Only attribute 2 saves the result as the recent list; other values only read it.
		if (attribute == 2) {
			try {
				mainControl.getChartModel().libraryFile.saveRecentList(mainControl, s, mainControl.getChartModel());
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		return s;
	}
	
	/**
	 * Builds a one-entry array in the same shape as tree data: element 0 holds a name and the
	 * Short kind 6, and element 1 holds the search file path, which is what createSearchPane
	 * reads.
	 */
	public Object[] getSearchInfo(ChartModel libraryF){
		
		Object[] districp= new Object[2];
		
		districp[0] = "搜索";
		districp[1] = (short) 6;
		
		Object[] factorS = new Object[2];
		factorS[0] = districp;
		factorS[1] = libraryF.getSearchFilePath();

		Object[] searchInfo = new Object[1];
		searchInfo[0] = factorS;
		
		return searchInfo;
	}

	@Override
	public void keyTyped(KeyEvent e) {
		
	}

	@Override
	public void keyPressed(KeyEvent e) {
		
		// Enter does the same as enterBut, including ignoring an empty field.
		if (e.getKeyCode() == KeyEvent.VK_ENTER) { 
            if ("".equals(textfield.getText())) {
            	return;
            }
            enterBut.setVisible(false);
			deleteBut.setVisible(true);
			bgLabel.setVisible(false);
			searchPane.setVisible(true);
			warningLabel.setVisible(false);
			search();
		}
	}

	@Override
	public void keyReleased(KeyEvent e) {
		if (e.getSource() == textfield) {
			String result = textfield.getText();
			char c = e.getKeyChar();
			boolean b = Character.isLetterOrDigit(c);
			Pattern pat = Pattern
					.compile("[ _`~!@#$%^&*()+=|{}':;',\\[\\].<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？]");
			Matcher m = pat.matcher(String.valueOf(c));
			m.find();

			// Once the field is emptied, the stop button gives way to the start button again.
			if ("".equals(result)) {
				deleteBut.setVisible(false);
				enterBut.setVisible(true);
			}
		}
		
	}

	/**
	 * Matches the keyword against material names, records each hit in the chart model's search
	 * index, and builds result strips when any hit exists; it returns whether anything matched.
	 */
	protected boolean searchMaterial(String nodel) {
		
		boolean selectState = rdo1.isSelected();
		Object[] leaves = getCheckedTreeLeaf(1);
		Object[] material = null;
    	ChartModel libraryF = mainControl.getChartModel();
    	boolean isSearched = false;
    	int index = 0;
    	// LITERAL makes characters such as '.' or '*' in the keyword match themselves, and
    	// CASE_INSENSITIVE lets "ab" match "xAByz".
    	Pattern pat = Pattern.compile(nodel,Pattern.CASE_INSENSITIVE|Pattern.LITERAL);
    	
    	if (selectState) { //搜索选定素材集
    		for (int i = 0; i < leaves.length; i++) {
	   			// In selected-set mode, the node named 最近使用 is skipped, so only the checked
	   			// ordinary sets are searched.
	   			if (((BatchTreeNode)(basn[i])).name.equals("最近使用")) {
	   				continue;
	   			} else {
	    			String fileName = (String) (((Object[])leaves[i])[1]);
	    			material = getScieduMaterial(fileName);
	    			// Element 8 holds the names and element 10 the images, as parallel arrays read
	    			// with the same index.
	    			Object[] temp_name = (Object[])(material[8]);
	    			Object[] temp_image = (Object[])(material[10]);
	    			int k = 0;
	    			for (k = 0; k < temp_name.length; k++) {
	    				Matcher m = pat.matcher((String)temp_name[k]);
	    				if (m.find()) {
	    					index = k;
	    					// Every match is committed separately with its name, image, file and
	    					// position within that file.
	    					setSearchIndex(temp_name[k].toString(), temp_image[k], fileName,index);
	    					libraryF.commitSearchIndex();
	    					isSearched = true;
	    				}
	    			}
    			}
			}
	    	if (isSearched) {
	    		createSearchPane(getSearchInfo(libraryF));
	    	}
	    	
	    	return isSearched;
    	} else {
    		//搜索与关键词相关的所有结果
    		
    		basn = btree.getAllNodes().toArray();
    		Object[] bn = new Object[basn.length];
    		for (int i = 0; i < basn.length; i++) {
    			bn[i] = ((BatchTreeNode)(basn[i])).getData();
    		}
    		
    		for (int i = 0; i < bn.length; i++) {
	    			String fileName = (String) (((Object[])bn[i])[1]);
	    			material = getScieduMaterial(fileName);
	    			Object[] temp_name = (Object[])(material[8]);
	    			Object[] temp_image = (Object[])(material[10]);
	    			for (index = 0; index < temp_name.length; index++) {
	    				Matcher m = pat.matcher((String)temp_name[index]);
	    				if (m.find()) {
	    					setSearchIndex(temp_name[index].toString(), temp_image[index], fileName,index);
	    					libraryF.commitSearchIndex();
	    					isSearched = true;
	    				}
	    			}

			}
	    	if (isSearched) {
	    		createSearchPane(getSearchInfo(libraryF));
	    	}
	    	return isSearched;
    	}
	}
	
	/**
	 * Builds a root node from the chart model's tree info, wraps it in a BatchTree, and applies
	 * any pending node condition before returning it.
	 */
	public BatchTree createBatchTree() throws IOException  {
		
		Object[]  treeInfo = mainControl.getChartModel().getTreeInfo();
		
		BatchTreeNode root = new BatchTreeNode(mainControl, null, 2, false, 0, 0);
		root.addChildren(treeInfo, 1);
	    
		BatchTree tree = new BatchTree(root);
		
		//表示当前树节点的选取状态
		int nodeCondition = mainControl.getChartModel().getNodeCondition();
		
		// When recent items exist and no condition is pending, all leaves are closed, the recent
		// items are cleared and an empty recent list is saved.
		if (mainControl.getChartModel().hasRecentItems() && nodeCondition == 0) { //当前最近已经添加公式表是否有公式
			tree.closeAllLeaves(); //关闭所有的管理器、搜索子叶
			mainControl.getChartModel().clearRecentItems();
			mainControl.getChartModel().libraryFile.saveRecentList(mainControl, new Object[]{}, mainControl.getChartModel());
		}  
		
		// Conditions 1 to 3 are applied to the tree once and then reset to 0, so the next rebuild
		// does not apply them again; any other value is ignored.
		if (nodeCondition == 1) {
			tree.setNodeState(nodeCondition);
			mainControl.getChartModel().setNodeCondition(0);
			mainControl.getChartModel().libraryFile.saveRecentList(mainControl, new Object[]{}, mainControl.getChartModel());
		} else if (nodeCondition == 2) {
			tree.setNodeState(nodeCondition);
			mainControl.getChartModel().setNodeCondition(0);
			mainControl.getChartModel().libraryFile.saveRecentList(mainControl, new Object[]{}, mainControl.getChartModel());
		} else if (nodeCondition == 3) {
			tree.setNodeState(nodeCondition);
			mainControl.getChartModel().setNodeCondition(0);
			mainControl.getChartModel().libraryFile.saveRecentList(mainControl, new Object[]{}, mainControl.getChartModel());
		}
		
		return tree;
	
	}
	
	public Object[] getScieduMaterial(String path) {
		Object[] result = null;
		try {
			// An IOException is only printed and leaves the result null.
			result =  ImageLibraryFile.readSymbolFile(path, 0);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;

	}

	/**
	 * 为mainPanel赋值
	 * @param fn
	 * @param string
	 * @param objarray
	 */	
	public void setCurrentPanel(String fn, StringBuffer string,
			Object[] objarray, MaterialPanel panel, boolean bool) {
		
		mainControl.getChartModel().setCurrentInfo(this,
				string, fn, objarray, bool);
		
		this.sciep = panel;
		
		// Moves the panel to the top of the focus history, removing any earlier occurrence so it
		// appears only once.
		if (!recentFocus.contains(panel)) {
			recentFocus.push(panel);
		} else {
			recentFocus.remove(panel);
			recentFocus.push(panel);
		}
	}
	
	@Override
	public void applySciepData(Object[] result) {
		// Goes to the strip last made current through setCurrentPanel.
		sciep.updateData(result);
	}
	
	@Override
	public void reloadBatchTree() {

		btree.removeAll();
		btree = null;
     	batchMenu.remove(jTreeScroll);
		try {
			btree = createBatchTree();
		} catch (IOException e) {
			e.printStackTrace();
		}
		jTreeScroll = EBeanUtilities.getPane(btree, 16);
		jTreeScroll.setPreferredSize(new Dimension(SizeConstants.treeWidth, SizeConstants.treeHeight));
		jTreeScroll.setBounds(0, 0, SizeConstants.treeWidth, SizeConstants.treeHeight);
		batchMenu.add(jTreeScroll);
		createTempPane(getCheckedTreeLeaf(2));
		
	}
	
	public  boolean setInsertIndex(String path,
			Object object, String start, int line, int row, boolean isRecentUsed) {
	
		// The methods from here on mostly delegate to the chart model, its library file or
		// ImageLibraryFile, so strips can reach data through this panel.
		return mainControl.getChartModel().setInsertIndex(mainControl, path, object, start, line, row, isRecentUsed);
		
	}
	
	public  void setSearchIndex(String path, Object obj, String start, int line) {
		mainControl.getChartModel().setSearchIndex(mainControl, path, obj, start, line);
	}
	
	public Object getrealObject(int index) {
		
		return mainControl.getChartModel().getRealObject(index);
	}
	
	public boolean copyFile(String sourcePath, String destPath) {
		return ImageLibraryFile.compactFile(sourcePath, destPath);
	}
	
	public Object[] deleteMaterial(String fileName, Object[] infos, int position) {
		// The single position is wrapped in a one-element int array for removeSymbols.
		return
			
		mainControl.getChartModel().libraryFile.removeSymbols(mainControl, fileName, infos,
				new int[] {position}, mainControl.getChartModel());
	
	}
	
	public boolean updateMaterialInfo(String editorFilePath, Object[] candidateDistrictInfo, Object[] distrBoxArray) {
		return ImageLibraryFile.saveSymbolFile(editorFilePath, candidateDistrictInfo, distrBoxArray);
	}
	
	public Object[] getRecentInfo(String s) {
		Object[] result = null;
		try {
			result = mainControl.getChartModel().libraryFile.loadRecentFile(
					mainControl, s, mainControl.getChartModel());
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;
	}
	
	public Object[] getSearchInfo(String s) {
		Object[] result = null;
		try {
			result = mainControl.getChartModel().libraryFile.loadSearchFile(mainControl, s,mainControl.getChartModel());
		} catch (IOException e2) {
			e2.printStackTrace();
		}
		return result;
	}
	
	@Override
	public void updateRecentPanel(Object[] info) {
		// Only the first strip with titleWidth 3 receives the data, and only while recentExist is
		// true.
		if (recentExist) {
			Object[] raw = info;
			int length  = scitemp.size();
			for (int i = 0; i < length; i++) {
				if (((NavTitlePanel)scitemp.get(i)).titleWidth == 3) {
					((MaterialPanel)scitemp.get(i)).updateData(raw);
					break;
				}
			}
		}
		
	}
	
	public void adjustMaterials(String path, Object[] info,
			int[] is, String rawpath, Object[] relecol,boolean flag) {
		
		mainControl.getChartModel().libraryFile.insertSymbols(mainControl, path, info,
				is, rawpath, relecol, true, false, mainControl.getChartModel());
		
	}
	
	public void addDragAndDropMaterial(String path, Object[] info,
			int[] is, String rawpath, Object[] relecol,boolean flag, boolean isMove, int index) {
		
		// Any updateDraggedPanel call made while insertSymbols runs sees this index; it is reset
		// to -1 afterwards.
		dragIndex = index;
		mainControl.getChartModel().libraryFile.insertSymbols(mainControl, path, info,
				is, rawpath, relecol, flag, isMove, mainControl.getChartModel());
		dragIndex = -1;
	}

	@Override
	public void updateDraggedPanel(Object[] result) {
		int length = scitemp.size();
		for (int i = 0; i < length; i++) {
			// Refreshes the first strip whose index equals dragIndex, then resets the marker.
			boolean state = ((NavTitlePanel)scitemp.get(i)).index == dragIndex;
			if (state) {
				((MaterialPanel)scitemp.get(i)).updateData(result);
				break;
			}
		}
		dragIndex = -1;
	}
	
	public void updateScieduPanelDisplay(int mode) {
		int error = scitemp.size();
		// The mode is stored for strips built later and applied to every existing strip.
		display = mode;
		for (int i = 0; i < error; i++) {
			 ((MaterialPanel)scitemp.get(i)).setDisplayMode(mode);
		}
	}
	
	public void addRecentUsedSymbol() {
		mainControl.getChartModel().libraryFile.updateRecentEntry(mainControl, mainControl.getChartModel());
	}
	
	public boolean canAddMaterials() {
		return mainControl.getChartModel().canAddMaterials();
	}
	
	public String newAdjustedFont(Object obj) {
		return ImageLibraryFile.getSymbolName(obj);
	}
	
	public void updateDisplay(int mode) {
		display = mode;
	}

	public void setDragGetflag(boolean isDragged) {
		mainControl.getChartModel().setDragGetFlag(isDragged);
	}

	public void addDraggedToRecent() {
		mainControl.getChartModel().addDraggedToRecent();
	}
	
	public boolean getDragDropSatus() {
		return dragDropState;
	}
	
	public void setDragDropStatus(boolean state) {
		dragDropState = state;
		
	}

	public boolean getManageStatus() {
		// The manage and search getters both return the same isShow flag, and both setters clear
		// it.
		return isShow;
	}

	public boolean getSearchStatus() {
		return isShow;
	}

	public void setManageStatus() {
		isShow = false;
	}

	public void setSearchStatus() {
		isShow = false;
	}

	public void addStringMaterial(int flag, String editorFilePath,
			Object elem, String insertPath, Object adjustInfo,int operFlag) {
		
		// Forwards editorFilePath, elem and insertPath, with the fixed values 0, null and -1 in
		// the other slots.
		mainControl.getChartModel().addStringMaterial(0, editorFilePath, elem, insertPath, null, -1);
		
	}

	public Object[] deleteRecentMaterial(int count) {
		return mainControl.getChartModel().libraryFile.removeRecentAt(mainControl, count, mainControl.getChartModel());
	}

	@Override
	public void stateChanged(ChangeEvent e) {
		// Fired by both scroll viewports, so scrolling repaints the panel.
		repaint();
		
	}

	@Override
	public void mouseClicked(MouseEvent e) {
		
	}

	@Override
	public void mouseEntered(MouseEvent e) {
		if (e.getSource() == textfield) {
			// The field becomes focusable only after the pointer first enters it.
			textfield.setFocusable(true); //收到鼠标移动进入时，为其设置得到焦点的能力
		}
		
	}

	@Override
	public void mouseExited(MouseEvent e) {
		
	}

	@Override
	public void mousePressed(MouseEvent e) {
		
	}

	@Override
	public void mouseReleased(MouseEvent e) {
		
	}
	
	@Override
	public void focusGained(FocusEvent e) {
		if (e.getSource() == textfield) {
			// Hides the placeholder while the field has focus.
			tipLabel.setVisible(false);
		}	
	}

	@Override
	public void focusLost(FocusEvent e) {
		if (e.getSource() == textfield) {
			boolean isEmpty = "".equals(textfield.getText());
			// Shows the placeholder again only when focus leaves an empty field.
			if (isEmpty) {
				tipLabel.setVisible(true);
			}

		}
		
	}

}
