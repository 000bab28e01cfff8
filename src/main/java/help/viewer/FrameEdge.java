/*
 * Builds and drives the help viewer window: a split pane with a three-tab navigator on the left
 * (contents tree, index, search) and an HTML page pane on the right, under a toolbar of icon
 * buttons. The constructor creates the buttons and toolbar, and buildUi must run after it to
 * create the page pane, split pane and tabs, and to bind the buttons to actions looked up from the
 * page pane. Tab changes, divider moves and window resizes all lead to loadTabContent, which
 * rebuilds the selected tab's panel. Tree and list selections resolve a topic name through
 * resolver to a link under basePath, load it into htmlPane and add DPI-adjusted font rules. Static
 * fields hold the shared instance, the window size ratios, the selected tab and the divider
 * position, and saveWindowState updates them.
 */
package help.viewer;

import emo.ebeans.EBeanUtilities;
import emo.ebeans.EButtonMenu;
import emo.ebeans.EIconButton;
import emo.ebeans.EMenuItem;
import emo.ebeans.EPanel;
import emo.ebeans.ETabbedPane;
import emo.ebeans.UIConstants;
import emo.system.ImageLoader;

import help.viewer.search.CustomBarActionListener;
import help.viewer.search.SearchPanel;

import ui.LayoutMetrics;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.KeyboardFocusManager;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ComponentEvent;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.io.RandomAccessFile;

import javax.swing.Action;
import javax.swing.JMenuBar;
import javax.swing.JSplitPane;
import javax.swing.JTree;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.StyleSheet;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 * 帮助主框架
 */
				
public class FrameEdge extends CellStyle implements ChangeListener,
		PropertyChangeListener, ListSelectionListener, MouseListener,
		KeyListener, FocusListener, TreeSelectionListener {

	/**
	 * 帮助的单例实例
	 */
	public static FrameEdge instance;

	/**
	 * 帮助数据文件
	 */
	public static RandomAccessFile dataFile;
	
	/**
	 * 保存窗口左上角的坐标
	 * */
	public static int savedX = -1;
	/**
	 * Both start at -1, and main treats x and y both at -1 as no saved position; saveWindowState
	 * overwrites them with the frame's location.
	 */
	public static int savedY = -1;

	/**
	 * 帮助的结构版本号 0 -- EIO 版本 1 -- 宏 版本
	 * */
	public static int showKind = 0;

    /** 后退按钮 */
    protected EIconButton backButton;

    /** 前进按钮 */
    protected EIconButton forwardButton;

    /** 帮助主分页面板 */
    protected ETabbedPane tabbedPane;

    /** 目录树 */
    protected JTree topicTree;

    /** 目录树数据模型 */
    protected LineChain treeRoot;

    /** 目录内容显示 */
    protected CellVisitState contentsPane;

    /** 索引数据 */
    protected CellRange indexData;

    /** 主题 */
    protected String currentTopic = "";

    /** 索引列表 */
    protected ActionTarget indexList;
    
    /** 查询列表 */
    protected ActionTarget searchList;
    
    /** 查询结果列表 */
    protected ActionTarget resultList;

    /** 上一次的索引词 */
    protected String lastIndexTerm = "";

    /** 
     * 表示分割条是否被移动过
     * 如果移动过, 其它标签页的分割条会根据当前标签的分割条位置进行设置
     * */
    private static int dividerMoved = 0;

    /**
     * When set, the constructor halves its initial width estimate and saveWindowState clears the
     * flag and doubles the stored width; loadTabContent passes its negation to queryView.refresh.
     */
    static boolean fitToScreen = false;

    /** 窗口宽度在屏幕宽度中所占的比重 */
    private static double widthRatio = 0.618;

    /** 窗口高度在屏幕高度中所占的比重 */
    private static double heightRatio = 0.8;

    /** 分割条的位置 */
    static int dividerPosition;

    /** 当前页面的标签 0-目录 1-索引 2-查询 */
    private static int selectedTab = 0;
	
    static int pendingState = 0;
    
    private static String pendingTopic;
    
    /**
     * 查询面板
     * */
    static SearchPanel queryView;
	
	/** 目录树绘制器 */
    private DefaultTreeCellRenderer treeRenderer;
    /** 查询数据 */
    private CustomBarActionListener searchModel;
    
	/** 分割面板 */
    help.viewer.panes.DialogConfig splitPane;

    /** 右侧面板 */
    help.viewer.panes.BorderWidths contentView;

    /**
     * Default toolkit captured by the constructor and read for the screen size.
     */
    private Toolkit toolkit;

	/** 目录 */
    private EPanel contentsTab;
    /** 索引 */
    private EPanel indexTab;
    /** 查询 */
    private EPanel searchTab;

    /** 隐藏按钮 */
    EIconButton hideButton;
    /** 显示按钮 */
    EIconButton showButton;

    /**
     * Bound in buildUi to the page pane's print action.
     */
    private EIconButton printButton;

    /** 显示所有定义按钮 */
    protected EIconButton showAllButton;

    /** 隐藏所有定义按钮 */
    protected EIconButton hideAllButton;

    /** 工具按钮栏 */
    protected JMenuBar menuBar;

    /** 帮助页面显示面板 */
    protected CheckBoxUtility htmlPane;

    /** 主题的链接解析器 */
    LeaderResolver resolver;

    /**
     * Created with argument 2 next to resolver; the lookups in this class go through resolver.
     */
    LeaderResolver secondResolver;

    /** 界面是否已构建 */
    boolean initialized;

    /** 索引面板 */
    ChartPreviewModel topicPanel;

    /**
     * Last tree path that updateTopic handled; selecting the same path again is ignored unless
     * refresh is requested.
     */
    private TreePath currentPath;
    
    /**
     * 最近获得焦点的非内容组件
     * */
    private Component lastFocused;

    
	/**
	 * 当前输入焦点
	 * */
	Component activeComponent;
	
	/** 左侧面板的最小宽度 */
    private int minWidth = (LayoutMetrics.MARGIN << 1) + LayoutMetrics.RESERVED_WIDTH + 16;
    
	/**
	 * Index of the tab last built by loadTabContent, passed to htmlPane.recordPath with each
	 * recorded page and returned by getCurrentMode.
	 */
	int currentMode;

    /**
     * Installed into the search or result list when it gains focus with nothing selected.
     */
    private String[] emptyList = new String[] {};

    /**
     * A single space; focusLost clears a list's selection when the selected value equals it.
     */
    private String blankItem = " ";

	/**
	 * Replaced by a new menu on every showContextMenu call.
	 */
	private EButtonMenu contextMenu;
	/**
	 * Labels, mnemonics and actions are matched by index, and showContextMenu walks
	 * menuLabels.length entries, so the three arrays must stay the same length.
	 */
	private String[] menuLabels = {
		"全部打开(O)",
		"全部关闭(C)"
	};
    private char[] menuMnemonics = {
		'O',
		'C'
	};
	/**
	 * Built during field initialization, before the constructor body runs; codes 2 and 3 pair by
	 * position with the open-all and close-all labels, while the hide and show buttons use codes 0
	 * and 1.
	 */
	private Action[] menuActions = {
		new CachedLayoutEngine(2, this),
		new CachedLayoutEngine(3, this)
	};

	/** 主面板 */
	EPanel mainPanel;
	
	int reserved;
	/** 保存左侧边栏位置 */
	private int savedDivider;

	/**
	 * 构造帮助主框架
	 */
	public FrameEdge() {
		super("目录和索引");
		// Publishes this frame as the shared instance before any component exists.
		instance = this;
		toolkit = Toolkit.getDefaultToolkit();
		setIconImage(ImageLoader.getImageFor(285, false));
		// Starts iconified; processCommand and the first resize in processComponentEvent both
		// return it to NORMAL.
		setState(ICONIFIED);
		setFocusTraversalPolicy(new AttrOps(this));		
		// Width estimate is the screen width times widthRatio, e.g. 1920 * 0.618 = 1186, and 593
		// when fitToScreen halves it.
		int frameWidth = (int) (toolkit.getScreenSize().width * widthRatio);
		if (fitToScreen) {
			frameWidth = (frameWidth >> 1);
		}
		mainPanel = new EPanel(1);
		mainPanel.setLayout(new BorderLayout());

		hideButton = new EIconButton(ImageLoader.getIcon(430), "隐藏");
		hideButton.setOpaque(false);
		showButton = new EIconButton(ImageLoader.getIcon(445), "显示");
		showButton.setOpaque(false);
		backButton = new EIconButton(ImageLoader.getIcon(420), "后退");
		backButton.setOpaque(false);
		forwardButton = new EIconButton(ImageLoader.getIcon(427), "前进");
		forwardButton.setOpaque(false);
		printButton = new EIconButton(ImageLoader.getIcon(441), "打印");
		printButton.setOpaque(false);
		showAllButton = new EIconButton(ImageLoader.getIcon(446), "显示所有定义");
		showAllButton.setOpaque(false);
		hideAllButton = new EIconButton(ImageLoader.getIcon(431), "隐藏所有定义");
		hideAllButton.setOpaque(false);

		// Toolbar order, left to right, is hide, back, forward, print and show-all.
		menuBar = new JMenuBar();
		menuBar.setOpaque(false);
		menuBar.add(hideButton);
		menuBar.add(backButton);
		menuBar.add(forwardButton);
		menuBar.add(printButton);
		menuBar.add(showAllButton);

		// mainPanel fills the frame centre; buildUi later adds the toolbar and split pane into it.
		add(mainPanel, BorderLayout.CENTER);
		resolver = new LeaderResolver(1);
		secondResolver = new LeaderResolver(2);
	}

	/**
	 * 构建UI
	 */
	public void buildUi() {
		// Sizes are read from the content pane at call time; before the frame is laid out they are
		// 0, which makes dividerPosition 0 as well.
		int width = getContentPane().getWidth();
		int height = getContentPane().getHeight();

		// The page pane must exist before the button actions below are looked up from it by name.
		htmlPane = new CheckBoxUtility(this, 1);
		htmlPane.setEditable(false);
		htmlPane.setCaret(new ViewerCaret());
		contentView = new help.viewer.panes.BorderWidths(htmlPane);

		splitPane = new help.viewer.panes.DialogConfig();
		splitPane.setOpaque(false);
		// Placed just below the toolbar's current height.
		splitPane.setBounds(0, menuBar.getHeight(), width, height);

		/** 添加标签页 */
		tabbedPane = new ETabbedPane();
		tabbedPane.setBackground(UIConstants.MENUBAR_COLOR1);
		contentsTab = new EPanel(0);
		indexTab = new EPanel(0);
		searchTab = new EPanel(0);
		// Only the search tab uses a null layout, so its children need explicit bounds.
		searchTab.setLayout(null);

		// Tab order fixes the indices 0 contents, 1 index, 2 search, which loadTabContent,
		// showTabContent and the Ctrl+Tab cycling rely on.
		tabbedPane.addTab("目录", contentsTab);
		tabbedPane.addTab("索引", indexTab);
		tabbedPane.addTab("查询", searchTab);

		splitPane.setLeftComponent(tabbedPane);
		splitPane.setRightComponent(contentView);
		splitPane.setDividerSize(5);
		// The divider is set proportionally, and dividerPosition mirrors it in pixels, e.g. width
		// 1000 gives 500.
		splitPane.setDividerLocation(0.5);
		dividerPosition = (int) (width * 0.5);

		mainPanel.add(menuBar, BorderLayout.NORTH);
		mainPanel.add(splitPane, BorderLayout.CENTER);

		// The listener is added before the remembered tab is restored, so restoring a tab other
		// than the current one fires stateChanged and builds that tab.
		tabbedPane.addChangeListener(this);
		tabbedPane.setSelectedIndex(selectedTab);

		// Enables component events so that processComponentEvent receives resizes.
		enableEvents(AWTEvent.COMPONENT_EVENT_MASK);
		// Divider drags reach propertyChange, which saves the position and rebuilds the current
		// tab.
		splitPane.addPropertyChangeListener(this);
		
		/** 设置按钮动作事件 */
		hideButton.setAction(new CachedLayoutEngine(0, this));
		showButton.setAction(new CachedLayoutEngine(1, this));
		// Actions are found by their menu label text, so these strings must match the labels
		// htmlPane registers.
		backButton.setAction(htmlPane.findAction("后退(B)"));
		forwardButton.setAction(htmlPane.findAction("前进(F)"));
		printButton.setAction(htmlPane.findAction("打印(P)..."));
		showAllButton.setAction(htmlPane.findAction("显示所有定义"));
		hideAllButton.setAction(htmlPane.findAction("隐藏所有定义"));
		backButton.getAction().setEnabled(false);
		forwardButton.getAction().setEnabled(false);
		// Set last, after every component and action is in place.
		initialized = true;
	}

	/**
	 * 外部命令处理器
	 * 
	 * @param cmds
	 *            命令
	 */
	@Override
	protected void processCommand(String cmds) {
		// Commands are matched as substrings, so one string can carry several; 'Show eio' and
		// 'Show macro' set showKind to 0 or 1, rebuild the tree and reload the contents tab.
		if (cmds.indexOf("Show eio") != -1) {
			showKind = 0;
            buildTree();
			showTab(0);
		} else if (cmds.indexOf("Show macro") != -1) {
			showKind = 1;
            buildTree();
			showTab(0);
		}
		String topic = extractValue(cmds, "Show:", false);
		if (topic != null) {
			showContent(topic);
		}
		// Any command restores an iconified window, but only 'Show Again' also brings it to the
		// front.
		if (getExtendedState() == ICONIFIED) {
			setExtendedState(NORMAL);
		}
		if (cmds.indexOf("Show Again") != -1) {
			toFront();
		}
		String show;
		// A 'Show Topic:' value selects that topic in the contents panel.
		if (null != (show = extractValue(cmds, "Show Topic:", false))) {
			showTopic(show);
		}
	}

	/** 保存窗口状态 */
	protected void saveWindowState() {
		Dimension size = Toolkit.getDefaultToolkit().getScreenSize();
		Dimension wd = getSize();
		int screenWid = size.width;
		int screenHei = size.height;
		int width = wd.width;
		int height = wd.height;
		int minWid = minWidth;
		// A window still in fit-to-screen mode, or no wider than minWidth, is treated as
		// half-width: dividerPosition becomes half its width, the width is raised to minWidth,
		// doubled and capped at the screen width. If minWidth were 200, width 150 on a 1920 screen
		// becomes 200, then 400, so widthRatio is about 0.208.
		if (fitToScreen || width <= minWid) {
			fitToScreen = false;
			dividerPosition = (int) (width * 0.5);
			if (width < minWid) {
				width = minWid;
			}
			width = (width << 1);
			if (width > screenWid) {
				width = screenWid;
			}
		}
		// Ratios, not pixels, are stored; the constructor multiplies widthRatio by the screen
		// width it finds.
		widthRatio = 1.0d * width / screenWid;
		heightRatio = 1.0d * height / screenHei;
		Point p = getLocation();
		savedX = p.x; 
		savedY = p.y;
	}

	/**
	 * 加载标签内容
	 * 
	 * @param tab
	 *            标签
	 */
	private void showTab(int tab) {
		loadTabContent(tab, false);
	}

	/**
	 * 加载标签内容
	 * 
	 * @param tab
	 *            标签
	 * @param keepLocation
	 *            是否保留已有的查询面板
	 */
	private void loadTabContent(int tab, boolean keepLocation) {
		// Recorded before building, so currentMode already names the tab being shown.
		this.currentMode = tab;
		int offset = 0;
		// Tab content area is the tab pane width less 5 pixels and its height less the toolbar
		// height; offset is fixed at 0.
		int paneWidth = tabbedPane.getWidth() - 5;
		int paneHeight = tabbedPane.getHeight() - menuBar.getHeight() - offset;
		switch (tab) {
		case 0:
			/** 恢复保存的分割条位置 */
			if (dividerMoved == 1) {
				splitPane.setDividerLocation(savedDivider);
			}
			contentsTab.setBounds(0, 0, paneWidth, paneHeight);
			// Each call clears the tab and builds a new panel, including calls from resizes and
			// divider moves, so panel state kept only inside the old panel is lost.
			contentsTab.removeAll();
			contentsPane = new CellVisitState(this, contentsTab, htmlPane);
			break;
		case 1:
			/** 恢复保存的分割条位置 */
			if (dividerMoved == 1) {
				splitPane.setDividerLocation(savedDivider);
			}
			indexTab.setBounds(0, 0, paneWidth, paneHeight);
			indexTab.removeAll();
			// Resolver and index data are created lazily on first use.
			if (resolver == null) {
				resolver = new LeaderResolver(1);
			}
			if (indexData == null) {
				indexData = new CellRange();
			}
			// searchList is created only here, together with indexList, so showTabContent and
			// valueChanged need the index tab to have been loaded once.
			if (indexList == null) {
				createIndexList();
				createSearchList();
			}
			topicPanel = new ChartPreviewModel(this, indexTab, htmlPane);
			break;
		case 2:
			/** 恢复保存的分割条位置 */
			if (dividerMoved == 1) {
				splitPane.setDividerLocation(savedDivider);
			}
			searchTab.setBounds(0, 0, paneWidth, paneHeight);
			searchTab.removeAll();
			/** 创建搜索数据模型 */
			if (searchModel == null) {
				searchModel = new CustomBarActionListener(
						CellStyle.searchData, CellStyle.searchIndex);
			}
			// With keepLocation the existing queryView is refreshed instead of replaced, so its
			// contents survive resizes and divider moves.
			if (keepLocation) {
				/** 更新搜索面板条件 */
				queryView.refresh(!fitToScreen);
			} else {
				queryView = new SearchPanel(searchTab, htmlPane, searchModel);
			}
			break;
		}
	}

	/**
	 * 创建目录树
	 */
	private void buildTree() {
		// Each call replaces the tree, its model, renderer and root node, and makes the new tree
		// both the active and the last-focused component for F6 switching.
		DefaultTreeModel treeModel = createTreeModel(showKind);
		topicTree = new JTree(treeModel);
		// OS_LANGUAGE 1 gets a named font at the standard size; any other value uses the standard
		// font.
		if (UIConstants.OS_LANGUAGE != 1) {
			topicTree.setFont(UIConstants.FONT);
		} else {
			topicTree.setFont(new Font("永中宋体",Font.PLAIN,UIConstants.FONT.getSize()));
		}
		activeComponent = topicTree;
		lastFocused = topicTree;
		topicTree.setRootVisible(false);
		topicTree.setShowsRootHandles(true);
		topicTree.setEditable(false);
		// Single selection means updateTopic always reads exactly one path.
		topicTree.getSelectionModel()
				.setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
		// Uses the renderer createTreeModel just made, so createTreeModel has to run first.
		topicTree.setCellRenderer(treeRenderer);
		topicTree.addMouseListener(this);
		topicTree.addKeyListener(this);
		topicTree.addTreeSelectionListener(this);
	}

	/**
	 * 更新主题
	 * 
	 * @param isTopic
	 *            是否是主题
	 * @param refresh
	 *            是否需要更新
	 */
	private void updateTopic(boolean isTopic, boolean refresh) {
		// Does nothing when isTopic is false; callers pass CheckBoxUtility.contentsEnabled.
		if (!isTopic) {
			return;
		}
		// 过滤掉没有选择和重复选择的情况
		TreePath expathway = topicTree.getSelectionPath();
		// With no selection, or the same path again without refresh, the method only clears
		// highlights and collapses the caret selection to its mark.
		if (expathway == null
				|| (!refresh && expathway
						.equals(currentPath))) {
			htmlPane.getHighlighter().removeAllHighlights();
			htmlPane.getCaret().setDot(htmlPane.getCaret().getMark());
			return;
		}
		currentPath = expathway;
		// 获取选择的节点
		TreeNode node = (TreeNode) expathway
				.getLastPathComponent();
		// A leaf loads its page; a branch node toggles its expansion, and only when refresh is
		// true.
		if (node.isLeaf()) {
			// 如果是叶子节点，则加载它所链接的页面
			String name = node.toString();
			String link = "";
			try {
				// The link is basePath followed by what the resolver returns for the node's text.
				link = basePath + resolver.resolveLink(name);
				htmlPane.setPage(link);
				// After loading, classes size11, size12, size15 and size18 get pixel sizes from
				// DPIAdjust and are added to the new document's style sheet, which is then set on
				// the editor kit; showTabContent adds the same rules.
				StyleSheet styleSheet = ((HTMLDocument) htmlPane.getDocument())
						.getStyleSheet();
				int size11 = UIConstants.DPIAdjust(11);
				int size12 = UIConstants.DPIAdjust(12);
				int size15 = UIConstants.DPIAdjust(15);
				int size18 = UIConstants.DPIAdjust(18);
				String ruleText1 = ".size11 {font-size:"
						+ String.valueOf(size11) + "px}";
				String ruleText2 = ".size12 {font-size:"
						+ String.valueOf(size12) + "px}";
				String ruleText3 = ".size15 {font-size:"
						+ String.valueOf(size15) + "px}";
				String ruleText4 = ".size18 {font-size:"
						+ String.valueOf(size18) + "px}";
				styleSheet.addRule(ruleText1);
				styleSheet.addRule(ruleText2);
				styleSheet.addRule(ruleText3);
				styleSheet.addRule(ruleText4);
				((HTMLEditorKit) htmlPane.getEditorKit())
						.setStyleSheet(styleSheet);
			} catch (IOException ioe) {
			}
			// Runs after a failed load too, since the IOException above is swallowed; the link is
			// paired with the tree path and the current tab.
			htmlPane.recordPage(link);
			htmlPane.recordPath(expathway, currentMode);
		} else if (refresh) {
			if (topicTree.isExpanded(expathway)) {
				topicTree.collapsePath(expathway);
			} else {
				topicTree.expandPath(expathway);
			}
		}
		return;
	}

	/**
	 * 选中目录树
	 * 
	 * @param expathway
	 *            目录树节点
	 */
	public void selectPath(TreePath expathway) {
		// setSelectionPath fires valueChanged, whose updateTopic call runs before currentPath is
		// set here, so the page loads; setting it afterwards stops the same selection from
		// reloading later.
		topicTree.setSelectionPath(expathway);
		topicTree.scrollPathToVisible(expathway);
		setCurrentPath(expathway);
	}

	/**
	 * 创建目录树数据模型
	 * 
	 * @param mode
	 *            帮助结构版本号
	 */
	private DefaultTreeModel createTreeModel(int mode) {
		// Also replaces treeRenderer and treeRoot as side effects; mode picks the tree structure
		// passed to LineChain.
		treeRenderer = new DefaultTreeCellRenderer();
		treeRenderer.setClosedIcon(ImageLoader.getIcon(1576));
		treeRenderer.setOpenIcon(ImageLoader.getIcon(1577));
		treeRenderer.setLeafIcon(ImageLoader.getIcon(4605));
		treeRoot = new LineChain(mode);
		DefaultTreeModel treeModel = new DefaultTreeModel(treeRoot);
		return treeModel;
	}

	/**
	 * 创建索引列表
	 */
	private void createIndexList() {
		// Built from indexData's entries, so indexData must be created first; this frame listens
		// for its selection, mouse, key and focus events.
		indexList = new ActionTarget(indexData.getEntries());
		indexList.addListSelectionListener(this);
		indexList.addMouseListener(this);
		indexList.addKeyListener(this);
		indexList.addFocusListener(this);
	}
	
	/**
	 * Unlike indexList it has no mouse listener; its selection drives page recording in
	 * valueChanged.
	 */
	private void createSearchList() {
		searchList = new ActionTarget(true);
		searchList.addListSelectionListener(this);
		searchList.addKeyListener(this);
		searchList.addFocusListener(this);
	}
	/**
	 * 设置目录树的当前路径
	 * 
	 * @param current
	 *            当前路径
	 */
	protected void setCurrentPath(TreePath current) {
		currentPath = current;
	}

	/**
	 * 日志钩子, 目前不做任何输出
	 * 
	 * @param info
	 *            日志信息
	 */
	public static void logMessage(String info) {
	}

	public static void reset() {
	}

	/**
	 * 检查数据文件
	 */
	public static void checkDataFile() {
		if (dataFile != null) {
			return;
		}
	}
	
	/**
	 * 主启动入口
	 */
	public static void main(String[] args) {
		// Runs the data file check, superclass initialize and argument parsing before the frame is
		// constructed and its UI built.
		checkDataFile();
		initialize();
		parseArgs(args);
		int freeWid = 0;
		int screenSize = Toolkit.getDefaultToolkit().getScreenSize().width;
		int width = (int) (screenSize * 0.618);
		int x = FrameEdge.savedX;
		int y = FrameEdge.savedY;
		if (x == -1 && y == -1) {
            freeWid = (screenSize - width);
			freeWid = 0;
        }
		FrameEdge eHelp = new FrameEdge();
		eHelp.buildUi();
	}

	/**
	 * 显示特定的主题
	 * 
	 * @param select
	 *            需要显示的主题
	 */
	private void showTopic(String select) {
		// Null or empty topics are ignored; contentsPane exists only after loadTabContent has
		// built tab 0.
		if (select == null || select.equals("")) {
			return;
		}
		contentsPane.selectTopic(select);
		String link = resolver.resolveLink(select);
		if (link == null) {
			return;
		}
	}


	private void handleKeyEvent(KeyEvent kev) {
		// Only key presses are handled; releases and typed events pass through.
		if (kev.getID() != KeyEvent.KEY_PRESSED) {
			return;
		}
		int code = kev.getKeyCode();
		// Ctrl+Tab moves to the next tab modulo 3 and Ctrl+Shift+Tab to the previous one, wrapping
		// from 0 to 2; e.g. forward from tab 2 gives (2 + 1) % 3 = 0. setSelectedIndex triggers
		// stateChanged, which updates selectedTab.
		if ((kev.getModifiers() & java.awt.event.InputEvent.CTRL_MASK) != 0
				&& code == java.awt.event.KeyEvent.VK_TAB) {
			int index = selectedTab;
			if (kev.isShiftDown()) {
				index = (index - 1);
				if (index < 0) {
					index = 2;
				}
			} else {
				index = ((index + 1) % 3);
			}
			tabbedPane.setSelectedIndex(index);
			kev.consume();
		} else if (code == java.awt.event.KeyEvent.VK_F6) {
			Component com = KeyboardFocusManager
					.getCurrentKeyboardFocusManager().getFocusOwner();
			if (belongsToFrame(com)) {
				if (com == htmlPane) {
					activeComponent = lastFocused;
					lastFocused.requestFocus();
				} else {
					activeComponent = htmlPane;
					htmlPane.requestFocus();
				}
			}
			kev.consume();
		}
	}

	private void handleFocusEvent(FocusEvent fev) {
		if (fev.getID() != FocusEvent.FOCUS_GAINED) {
			return;
		}
		Component com = (Component) fev.getSource();
		// Records any focused component inside this frame except the page pane's type, so F6 has a
		// navigator component to return to.
		if (belongsToFrame(com) && !(com instanceof CheckBoxUtility)) {
			lastFocused = com;
		}
	}

	private void handleMouseEvent(java.awt.event.MouseEvent mev) {
		// Only presses inside this frame update activeComponent.
		if (mev.getID() != java.awt.event.MouseEvent.MOUSE_PRESSED) {
			return;
		}
		Component com = (Component) mev.getSource();
		if (belongsToFrame(com)) {
			activeComponent = com;
		}
	}

	private boolean belongsToFrame(Component child) {
		// Walks up the parent chain: reaching this frame answers true, while reaching null or an
		// EButtonMenu answers false, so components inside a popup menu count as outside the frame.
		Container parent = (Container) child;
		while (!(parent instanceof EButtonMenu) && parent != null) {
				if (parent == FrameEdge.this) {
					return parent != null;
				}
			parent = parent.getParent();
		}
		return false;
	}

	private void showContextMenu(Component child, int x, int y) {
		// A fresh menu is built from the parallel label, mnemonic and action arrays and shown at
		// (x, y) relative to child.
		contextMenu = new EButtonMenu();
		int len = menuLabels.length;
		for (int i = 0; i < len; i++) {
			contextMenu.add(EMenuItem.create(menuLabels[i], menuMnemonics[i], 0,
					menuActions[i]));
		}
		contextMenu.show(child, x, y);
		popupShown = true;
	}

	/** 
	 * 处理回应 AWT 事件
	 * @param event	AWT 事件
	 */
	@Override
	public void onAwtEvent(AWTEvent event) {
		// Only key and focus events are routed on; every other event type is ignored.
		if (event instanceof KeyEvent) {
			handleKeyEvent((KeyEvent) event);
		} else if (event instanceof FocusEvent) {
			handleFocusEvent((FocusEvent) event);
		}
	}

	/** 处理标签改变事件 */
	public void stateChanged(ChangeEvent evt) {
		// Remembers the tab statically and rebuilds it, replacing the search panel until
		// searchModel exists and refreshing it after; then it loads the page for the new tab's
		// selection, ignoring any exception.
		selectedTab = tabbedPane.getSelectedIndex();
		if (searchModel == null) {
			showTab(selectedTab);
		} else {
			loadTabContent(selectedTab, true);
		}
		try {
			showTabContent(selectedTab);
		} catch (Exception e) {
		}
	}

	/** 监听特定的属性改变 */
	public void propertyChange(PropertyChangeEvent pve) {
		// On a divider move the position is saved for the other tabs, the tab pane is resized to
		// it so loadTabContent measures the new width, and the current tab is rebuilt; a divider
		// at 300 gives a 295-pixel tab content width.
		if (pve.getPropertyName().equals(JSplitPane.DIVIDER_LOCATION_PROPERTY)) {
			int divPos = splitPane.getDividerLocation();
			dividerPosition = divPos;
			savedDivider = dividerPosition;
			dividerMoved = 1;

			int tabHeight = tabbedPane.getHeight();
			tabbedPane.setSize(divPos, tabHeight);
			loadTabContent(tabbedPane.getSelectedIndex(), true);

		}
	}

	/**
	 * 打开链接的路径
	 * @param tab	标签
	 * @throws IOException
	 */
	private void showTabContent(int tab) throws IOException {
		// Tab 0 takes the selected tree leaf, tab 1 takes searchList's selection and also updates
		// currentTopic and the index panel's term, and tab 2 loads nothing.
		String link = "";
		if (tab == 0) {
			TreePath expathway = topicTree.getSelectionPath();
			if (expathway == null) {
				return;
			}
			TreeNode node = (TreeNode) expathway.getLastPathComponent();
			if (node.isLeaf()) {
				String parent = node.toString();
				logMessage("tab 0 = " + parent);
				link = basePath
						+ resolver.resolveLink(parent);
			}
		} else if (tab == 1) {
			String paragraph = (String) searchList.getSelectedValue();
			if (paragraph == null) {
				return;
			}
			currentTopic = paragraph;
			topicPanel.selectedTerm = paragraph;
			logMessage("tab 1 = " + paragraph);
			link = basePath
					+ resolver.resolveLink(paragraph);
		} else if (tab == 2) {
			return;
		}
		logMessage("switch tab = " + link);

		// Loads the link, then adds the same DPI-adjusted font rules as updateTopic.
		htmlPane.setPage(link);
		StyleSheet styleSheet = ((HTMLDocument) htmlPane.getDocument()).getStyleSheet();
		int size11 = UIConstants.DPIAdjust(11);
		int size12 = UIConstants.DPIAdjust(12);
		int size15 = UIConstants.DPIAdjust(15);
		int size18 = UIConstants.DPIAdjust(18);
		String ruleText1 = ".size11 {font-size:" + String.valueOf(size11)
				+ "px}";
		String ruleText2 = ".size12 {font-size:" + String.valueOf(size12)
				+ "px}";
		String ruleText3 = ".size15 {font-size:" + String.valueOf(size15)
				+ "px}";
		String ruleText4 = ".size18 {font-size:" + String.valueOf(size18)
				+ "px}";
		styleSheet.addRule(ruleText1);
		styleSheet.addRule(ruleText2);
		styleSheet.addRule(ruleText3);
		styleSheet.addRule(ruleText4);
		((HTMLEditorKit) htmlPane.getEditorKit()).setStyleSheet(styleSheet);
	}

	/** 处理列表选择事件 */
	public void valueChanged(javax.swing.event.ListSelectionEvent lse) {
		Object obj = lse.getSource();
		// indexList changes only scroll the selection into view; searchList changes also record
		// the topic once the selection settles.
		if (obj == indexList) {
			indexList.ensureIndexIsVisible(indexList.getSelectedIndex());
		} else if (obj == searchList) {
			searchList.ensureIndexIsVisible(searchList.getSelectedIndex());
			// Intermediate adjusting events are skipped, so a drag selection is handled once.
			if (lse.getValueIsAdjusting()) {
				return;
			}

			String index = (String) searchList.getSelectedValue();

			if (index == null) {
				return;
			}
			currentTopic = index;
			topicPanel.selectedTerm = index;
			topicPanel.refresh();
			// Here the link is recorded with a null tree path; this method itself makes no setPage
			// call.
			String tmp = basePath
					+ resolver.resolveLink(index);
			htmlPane.recordPage(tmp);
			htmlPane.recordPath(null, currentMode);
		}
		// Runs for either list, clearing the page pane's list hits.
		htmlPane.getListHits().clear();
	}

	/**
	 * 处理树选择事件
	 */
	public void valueChanged(TreeSelectionEvent tse) {
		// Every tree selection change goes through updateTopic without refresh, so reselecting the
		// same path doesn't reload.
		updateTopic(CheckBoxUtility.contentsEnabled, false);
		htmlPane.treeHits.clear();
	}

	/**
	 * 处理鼠标单击事件
	 */
	public void mouseClicked(java.awt.event.MouseEvent mev) {
		JTree tree = null;
		Object obj = mev.getSource();
		if (obj == topicTree) {
			// A popup-trigger click first selects the row under the pointer, clearing the
			// selection when there is none, then shows the menu; any other click re-runs
			// updateTopic.
			boolean determ = EBeanUtilities.isPopupTrigger(mev);
			if (determ) {
				int x = mev.getX();
				int y = mev.getY();
				tree = (JTree) obj;
				if (tree.contains(x, y)) {
					TreePath location = tree.getPathForLocation(x, y);
					tree.setSelectionPath(location);
				}
				showContextMenu(topicTree, x, y);
			} else {
				updateTopic(CheckBoxUtility.contentsEnabled, false);
			}
		}
	}

	public void mouseEntered(java.awt.event.MouseEvent mev) {
	}

	public void mouseExited(java.awt.event.MouseEvent mev) {
	}

	public void mousePressed(java.awt.event.MouseEvent mev) {
	}

	public void mouseReleased(java.awt.event.MouseEvent mev) {
		// A double release on indexList looks the term up in the index panel, copies it into the
		// term field, remembers it and moves focus to searchList; a single release refocuses
		// indexList.
		if (mev.getSource() == indexList) {
			if (mev.getClickCount() >= 2) { // 双击
				String search = (String) indexList.getSelectedValue();
				topicPanel.showIndexTerm(search);
				topicPanel.termField.setText(search);
				lastIndexTerm = search;
				searchList.requestFocus();
			} else {
				indexList.requestFocus();
			}
		}
	}

	/**
	 * 处理键盘事件
	 */
	public void keyPressed(java.awt.event.KeyEvent kev) {
		if (kev.getSource() == topicTree) {
			TreePath path = topicTree.getSelectionPath();
			int code = kev.getKeyCode();
			// Enter toggles expansion of the selected path, Backspace selects the parent, and
			// Shift+F10 or the context-menu key shows the menu at the visible area's top-left
			// corner.
			if (code == java.awt.event.KeyEvent.VK_ENTER) {
				if (topicTree.isExpanded(path)) {
					topicTree.collapsePath(path);
				} else {
					topicTree.expandPath(path);
				}
			} else if (code == java.awt.event.KeyEvent.VK_BACK_SPACE) {
				if (path == null) {
				} else {
					DefaultMutableTreeNode node = (DefaultMutableTreeNode) ((TreeNode) path
							.getLastPathComponent()).getParent();
					// The root is hidden by buildTree, so moving up to it would select an
					// invisible node.
					if (node.isRoot()) {
						return;
					}
					TreePath father = path.getParentPath();
					if (father != null) {
						topicTree.setSelectionPath(father);
					}
				}
			} else if ((kev.isShiftDown() && code == java.awt.event.KeyEvent.VK_F10)
					|| code == java.awt.event.KeyEvent.VK_CONTEXT_MENU) {
				Rectangle rect = topicTree.getVisibleRect();
				int x = rect.x;
				int y = rect.y;
				showContextMenu(topicTree, x, y);
				kev.consume();
			}
		}
		// Every key press on a listened component, from any source, is also passed to the page
		// pane.
		htmlPane.handleKey(kev);
	}

	public void keyReleased(java.awt.event.KeyEvent kev) {
		if (kev.getSource() == indexList) {
			// Enter on indexList does the same lookup as a double click but keeps focus and leaves
			// lastIndexTerm unchanged.
			if (kev.getKeyCode() == java.awt.event.KeyEvent.VK_ENTER) {
				String search = (String) indexList.getSelectedValue();
				topicPanel.showIndexTerm(search);
				topicPanel.termField.setText(search);
			}
		}
	}

	public void keyTyped(java.awt.event.KeyEvent kev) {
	}

	/**
	 * 处理获得焦点事件
	 */
	public void focusGained(FocusEvent lse) {
		Object obj = lse.getSource();
		if (obj == indexList) {
			// An index list with nothing selected selects its first entry; the search and result
			// lists are emptied instead.
			if (indexList.isSelectionEmpty()) {
				indexList.setSelectedIndex(0);
			}
		} else if (obj == searchList) {
			if (searchList.isSelectionEmpty()) {
				searchList.setListData(emptyList);
			}
		} else if (obj == resultList) {
			if (resultList.isSelectionEmpty()) {
				resultList.setListData(emptyList);
				resultList.setSelectedIndex(0);
			}
		}
	}

	/**
	 * 处理失去焦点事件
	 */
	public void focusLost(FocusEvent fev) {
		Object obj = fev.getSource();
		String curr;
		if (obj == searchList) {
			curr = (String) searchList.getSelectedValue();
			// equalsIgnoreCase returns false for a null selection, so only a selected blank entry
			// is cleared.
			if (blankItem.equalsIgnoreCase(curr)) {
				searchList.clearSelection();
			}
		} else if (obj == resultList) {
			curr = (String) resultList.getSelectedValue();
			if (blankItem.equalsIgnoreCase(curr)) {
				resultList.clearSelection();
			}
		}
	}

	/**
	 * 窗口大小改变重新布局界面
	 */
	@Override
	public void processComponentEvent(ComponentEvent cev) {
		// Calls super first so that registered listeners still receive the event.
		super.processComponentEvent(cev);
		if (cev.getID() == ComponentEvent.COMPONENT_RESIZED) {
			// On resize the left side's minimum is minWidth, the right side's minimum is a quarter
			// of the split width, and the divider is pulled left when the right side is narrower
			// than that; e.g. width 1200 gives 300, and a divider at 1000 moves to 900.
			int minLeftWidth = minWidth;
			int minDividerHeight = splitPane.getHeight();
			int width = splitPane.getWidth();
			int maxDividerWidth = width / 4;
			leftMinSize.setSize(minLeftWidth, minDividerHeight);
			rightMinSize.setSize(maxDividerWidth, minDividerHeight);
			tabbedPane.setMinimumSize(leftMinSize);
			contentView.setMinimumSize(rightMinSize);
			if (width - splitPane.getDividerLocation() < maxDividerWidth) {
				splitPane.setDividerLocation(width - maxDividerWidth);
			}
			// The first resize restores the frame that the constructor started iconified.
			if (getState() == ICONIFIED) {
				setState(NORMAL);
			}
			loadTabContent(tabbedPane.getSelectedIndex(), true);
		}
	}
    /**
     * Reused for the minimum sizes; both are refilled on each resize before being handed to
     * setMinimumSize.
     */
    Dimension leftMinSize = new Dimension();
    Dimension rightMinSize = new Dimension();
	/**
	 * Set true by showContextMenu; this class never clears it.
	 */
	public boolean popupShown;
	
	/**
	 * Returns the tab last built by loadTabContent: 0 contents, 1 index, 2 search.
	 */
	public int getCurrentMode() {
		return currentMode;
	}
}
