/*
 * Shows the file open or save-as dialog; the openMode flag picks the mode and drives most
 * branches. The constructors call initialize before openMode and listHeight are assigned, so
 * whatever that triggers sees their default values. rebuildDialog builds everything: a header bar,
 * the LocationPanel on the left, a PathBar and a file list panel on the right, and the OK/cancel
 * and file name/type controls from createButtons. It then restores the window bounds from
 * boundsSpec, from a per-location RowInfo record, or from the settings section that saveSettings
 * writes. chooseFile returns the result, on OS 1 possibly through the system dialog, and key
 * handling drives type-ahead selection and Alt shortcuts that call the navigator's actions.
 */
package app.filedialog;

import app.browser.event.Notifier;
import app.cloud.account.CloudAccount;
import ui.LayoutMetrics;
import app.dialog.geometry.ScreenMetrics;
import app.doc.util.EditEvent;
import app.dalsavia.ArrayRegistry;
import app.filedialog.ftp.FtpClient;
import app.shape.menu.FileDialogs;
import app.api.edit.listener.CellEditorInterface;
import game.commonkit.ColorUtil;
import game.commonkit.DocumentFileKit;
import game.commonkit.WebOfficeHelper;
import emo.doors.DoorData;
import emo.doors.Document2;
import app.cloud.account.DraggableDialog;
import emo.ebeans.EButton;
import emo.ebeans.EComboBox;
import emo.ebeans.ELabel;
import emo.ebeans.EMenuItem;
import emo.ebeans.EPanel;
import emo.ebeans.ETextField;
import emo.ebeans.UIConstants;
import emo.enative.ENativeMethods;
import emo.enative.Neighborhood;
import emo.system.AppContext2;
import emo.system.AppPaths;
import emo.system.ImageLoader;
import emo.system.MessageBox;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.Properties;
import java.util.Vector;

import javax.swing.JDialog;
import javax.swing.JSeparator;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileSystemView;

/**
 * 文件打开/另存为对话框。
 */
public class FileChooserDialog extends DraggableDialog implements ActionListener, Runnable,
		KeyListener, CellEditorInterface, Notifier {
	/** 按钮宽度, 标签宽度, 间距 */
	public static final int buttonWidth = ScreenMetrics.buttonWidth, labelWidth = ScreenMetrics.labelWidth, spacing = ScreenMetrics.spacing;
	
	public static final long pollInterval = 1000;
	
	/**
	 * Mirrors whether setCursorWaiting last put the wait cursor on the file table.
	 */
	public boolean cursorWaiting;
	
	/** 标题高度 */
	public static int headerHeight = ScreenMetrics.headerHeight;
	
	/** 右侧内容部分默认宽度 */
	public static int contentWidth = ScreenMetrics.rightWidth - LayoutMetrics.padding;
	/** 顶部栏高度 */
	public static final int toolbarHeight = UIConstants.OS_RELEASE == 0 || UIConstants.OS_RELEASE == 4 ? 0 : UIConstants.DPIAdjust(30);
	/** 高度 */
	public static int dialogHeight = ScreenMetrics.defaultHeight + toolbarHeight + UIConstants.DPIAdjust(8);
	/** 左侧部分默认宽度 */
	protected static int leftWidth = ScreenMetrics.leftWidth;
	/** 右侧部分默认宽度 */
	protected static int fullWidth = ScreenMetrics.rightWidth;
	/** 左侧间距 */
	protected static final int padding = LayoutMetrics.padding,verticalGap = LayoutMetrics.verticalGap;

	/**
	 * 网上邻居
	 */
	public static Neighborhood neighborhood;
	/**
	 * 位置类型
	 */
	protected int locationType = -1;

	/**
	 * FTP 路径相关的上下文。
	 */
	public FtpClient fileContext;
	/** 左侧位置面板 */
	public LocationPanel toolbar;
	/** 文件列表面板 */
	public FileBrowserPanel fileTable;
	/** 路径栏 */
	public PathBar navigator;
	public boolean hidden;
	
	/** 文件名和文件类型下拉框 */
	public EComboBox fileNameBox, fileTypeBox;
	/** “所有文件”过滤项 */
	protected FileFilter allFilesItem;
	/** 文本框Label */
	protected ELabel fileNameLabel, fileTypeLabel;
	/** 分割条 */
	protected JSeparator separator;
	protected boolean loading, ready;
	
	/**
	 * When non-null, buildFtpPath takes the name from this array at the given index instead of
	 * from selectedFile.
	 */
	protected File[] selectedFiles;
	/**
	 * The file chooseFile returns when the system dialog is not used or returns nothing; it may be
	 * null.
	 */
	protected File selectedFile;
	
	/**
	 * rebuildDialog copies selectable into boundsApplied on every build.
	 */
	protected boolean selectable, boundsApplied;
	
	/**
	 * 指示当前操作系统是否为 Windows 系列。
	 */
	public static final boolean WINDOWS = ShellFileIcons.isWindows();
	/**
	 * Settings record fetched from the document manager on each rebuild. Section 14 holds
	 * open-mode values and 15 save-mode values; fields 1-8 hold column widths and bounds, and
	 * field 13 onward holds the recent names.
	 */
	protected DoorData settings;
	/**
	 * 指示是打开还是另存为，true 为打开。
	 */
	protected boolean openMode;
	/**
	 * Preferred height of the file list, set by the constructors. createButtons also uses it to
	 * place the button row just below the list.
	 */
	protected int listHeight;
	
	/**
	 * When false, saveSettings stores only a per-location RowInfo record and skips the settings
	 * section.
	 */
	protected boolean persistEnabled;
	/**
	 * 是否需要记录项信息
	 */
	protected boolean rememberItems = true;
	/**
	 * 文件名下拉框中记录的历史项
	 */
	protected String[] recentItems;
	/**
	 * In open mode it takes the ringPos argument of rebuildDialog; in save mode it is always
	 * false.
	 */
	private boolean fromRecent;
	/**
	 * Type-ahead buffer built from key texts by handleTypedKey; selectMatchingItem lowercases it
	 * in place.
	 */
	public String typedPrefix = "";
	/** 表示前缀是否已被匹配 */
	private boolean prefixMatched;
	/**
	 * Container for the header, location, path and list panels and the bottom controls; it is
	 * replaced by a new panel on every rebuild.
	 */
	public EPanel contentPanel;
	protected boolean autoSize;
	protected AppContext2 app;
	/**
	 * Set to 1 by getValidProperties when it accepts a properties object; never reset in this
	 * class.
	 */
	protected int configState;
	/**
	 * 当前打开的目录
	 */
	protected String currentPath;
	/**
	 * 系统文件对话框使用的文件过滤器列表。
	 */
	protected Vector filterList = new Vector<>();
	/**
	 * 是否包含"所有文件"类型。
	 */
	protected boolean includeAllFilter = false;
	/**
	 * 是否调用操作系统的文件对话框。
	 */
	public boolean nativeDialogPending = false;
	/**
	 * 是否使用应用的文件过滤器生成系统对话框的过滤项。
	 */
	protected boolean useSystemDialog = false;
	/**
	 * 当前焦点控件
	 */
	public Component focusOwner;
	
	/**
	 * 文件过滤器列表
	 */
	public FileFilter fileTypes[];
	public String defaultPath;
	public String lastFileName;
	public String displayPath;
	public String selectedPath;
	public int historyIndex;
	public int scrollOffset;
	/**
	 * On OS 0, chooseFile calls DocumentFileKit.isLoginHidden first when this is set.
	 */
	public boolean pendingCleanup = false;
	/**
	 * 对话框大小位置的坐标值
	 */
	public String boundsSpec;
	public static boolean systemDialogFlag = false;
	/**
	 * Shared by all instances; created once when the class loads.
	 */
	public static FileSystemView  fileSystemView = FileSystemView.getFileSystemView();
	/**
	 * This and the icon ids below are filled by applyTheme according to the application type.
	 */
	public int folderIconId;
	int  upIconId;
	int newFolderIconId;
	int viewIconId;
	int deleteIconId;
	int renameIconId;
	int helpIconId;
	
	/**
	 * 主题标题
	 */
	public String themeTitle;
	
	/**
	 * Set by applyTheme together with the two colours below; types 1 and the default share the
	 * same colours and icon.
	 */
	public int themeIconId;
	public Color shadowColor;
	public Color accentColor;
	/**
	 * Header strip holding the title label and the close control; doLayout keeps its width equal
	 * to the dialog's.
	 */
	protected EPanel bottomPanel;
	public ELabel titleLabel;
	protected EMenuItem maximizeItem, closeItem;
	/**
	 * Reset to false at the start of each actionPerformed, and true only when that call handled
	 * the maximize or close item.
	 */
	public boolean buttonClicked;
	/**
	 * Toggled by the maximize item. rebuildDialog also sets it when restored bounds equal the full
	 * screen size.
	 */
	public boolean maximized;
	/**
	 * Location saved before maximizing; it stays null if the dialog started maximized, and
	 * restoring then centres a default-sized window.
	 */
	private Point restoreLocation;
	private int restoreWidth;
	/** 存储Dialog被最大化之前的大小信息，在恢复大小的时候使用，高度 */
	private int restoreHeight;
	/**
	 * Captured once when the dialog is created; maximizing and the bounds correction in
	 * rebuildDialog compare against this value.
	 */
	private Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
	protected boolean layoutPending;
	/**
	 * Refreshed from ENativeMethods, together with the two names below, at the start of each
	 * rebuild.
	 */
	public static boolean neighborExists;
	public static String neighborName, driveName;
	/**
	 * Static flag: chooseFile clears it on every call and sets it only when the system dialog
	 * returned a file.
	 */
	public static boolean fileChosen = false;
	/** Whether the entry selected in the list is a folder or a read-only entry, one that is opened rather than returned. */
	public boolean directoryChosen;

	/** Marks whether the entry selected in the list is a folder or a read-only entry. */
	public void setDirectoryChosen(boolean chosen) {
		directoryChosen = chosen;
	}
	
	
	/**
	 * 构造打开或保存文件的对话框。
	 */
	public FileChooserDialog(AppContext2 context, Frame parentFrame, boolean modal, boolean openMode) {
		super(parentFrame, modal);
		dialogFlag = 1;
		app = context;
		// Only open dialogs are registered with the application context.
		if(openMode)
			context.registerDialog(this);
		// Runs while openMode is still false and listHeight still 0.
		initialize();
		this.openMode = openMode;
		// At the 520 reference height the list heights are fixed values: open 401, save 349.
		// Otherwise they are derived from the default height, e.g. at height 600 with DPIAdjust
		// leaving values unchanged, open gives 600 - 139 = 461 and save 600 - 164 = 436.
		listHeight = (ScreenMetrics.defaultHeight == UIConstants.DPIAdjust(520)) 
				? (openMode?UIConstants.DPIAdjust(401):UIConstants.DPIAdjust(349)) :( openMode?ScreenMetrics.defaultHeight - UIConstants.DPIAdjust(139):ScreenMetrics.defaultHeight - UIConstants.DPIAdjust(164));
	}
	
	/**
	 * 构造打开或保存文件的对话框。
	 */
	public FileChooserDialog(AppContext2 context, JDialog parentDialog, boolean modal, boolean openMode) {
		super(parentDialog, modal);
		dialogFlag = 1;
		app = context;
		if(openMode)
			context.registerDialog(this);
		initialize();
		this.openMode = openMode;
		// Same rule as the frame-owned constructor, but with other constants: 408/356 at the
		// reference height, and default height minus 112 for open or minus 164 for save otherwise.
		listHeight = (ScreenMetrics.defaultHeight == UIConstants.DPIAdjust(520)) 
				? (openMode?UIConstants.DPIAdjust(408):UIConstants.DPIAdjust(356)) :( openMode?ScreenMetrics.defaultHeight - UIConstants.DPIAdjust(112):ScreenMetrics.defaultHeight - UIConstants.DPIAdjust(164));
	}
	
	private void initialize() {
		// Enabling component events makes processComponentEvent receive the resize events that
		// enforce the minimum size.
		init(-1, getWidth(), getHeight());
		enableEvents(AWTEvent.COMPONENT_EVENT_MASK);
	}
	
	/**
	 * 这里是对话框初始化的地方
	 * @param initUI boolean
	 */
	protected void reloadDialog(boolean initUI) {
		// On systems other than OS 0, location types 2-4 are dropped, so rebuildDialog takes the
		// bounds from the settings section instead of a per-location record.
		if (UIConstants.OS != 0 && (locationType == 2 || locationType == 3 || locationType == 4)) {
			locationType = -1;
		}
		// Passing true for dialogSize makes rebuildDialog attach the control listeners.
		reloadDialogWith(initUI, true);
	}

	/**
	 * @param initUI
	 * @param dialogSize
	 */
	protected void reloadDialogWith(boolean initUI, boolean dialogSize) {
		reloadDialogWithOptions(initUI, dialogSize, true);
	}

	protected void reloadDialogWithOptions(boolean initUI, boolean dialogSize, boolean firstTime) {
		rebuildDialog(initUI, dialogSize, firstTime, true);
	}
	
	protected void rebuildDialog(boolean initUI, boolean dialogSize, boolean firstTime, boolean ringPos) {
		// Clears the cloud login flag and cached listing at every build; close clears them again.
		CloudAccount.loginPending = false;
		CloudAccount.lastListCache = null;
		neighborExists = ENativeMethods.hasNeighbor();
		neighborName = ENativeMethods.getNeighborName();
		driveName = ENativeMethods.getDriveName();
		
		if (openMode) {
			fromRecent = ringPos;
		} else {
			fromRecent = false;
		}
		
		// Only for rebuilds that are not the first: OS 1 switches chooseFile to the system dialog,
		// and on systems other than OS 0 location types 3 and 4 fall back to settings bounds.
		if (!firstTime){
			if(UIConstants.OS == 1){
				nativeDialogPending = true;
			}
			if (UIConstants.OS != 0 && (locationType == 3 || locationType == 4)) {
				locationType = -1;
			}
		}
		applyTheme();
		this.panel.setLayout(new DialogLayout(getWidth(), getHeight(), this));
		this.panel.setBorder(new DialogBorder(new Color(231, 231, 231)));
		//contentpanel起到其他panel容器的作用
		contentPanel = new EPanel();
		contentPanel.setPreferredSize(new Dimension(getWidth(), getHeight()));
		boundsApplied = selectable;
		new ShellFileIcons();
		neighborhood = Neighborhood.getNeighborhood();
		settings = app.getDocumentManager().getDoorData(0);
		fileContext = new FtpClient();
		String title;
		// In open mode the mnemonic suffix is cut: "(O)" is found at index 2 of "打开(O)", leaving
		// "打开" as the title.
		if (openMode) {
			title = "打开(O)";
			int index = title.indexOf("(O)");
			if (index > 0)
				title = title.substring(0, index);
		} else {
			title = "另存为";
		}
		setTitle(title); // 设置标题,图标
		
		bottomPanel = new EPanel();
		bottomPanel.setLayout(new BorderLayout());
		bottomPanel.setOpaque(true);
		// Height is toolbarHeight, which is 0 on OS_RELEASE 0 or 4, so the strip takes no space
		// there.
		bottomPanel.setPreferredSize(new Dimension(fullWidth + leftWidth, toolbarHeight));
		bottomPanel.added(contentPanel, UIConstants.DPIAdjust(8), 0);
		bottomPanel.setBackground(Color.white);

		titleLabel = new ELabel(" " + title);
		// Chooses the title icon by the same application type that applyTheme switches on; any
		// type other than 0-2 gets the default icon.
		int icon = 0;
		switch (app.getAppType()) {
		case 0:
			icon = 8186;
			break;
		case 1:
			icon = 8187;
			break;
		case 2:
			icon = 8188;
			break;
		default:
			icon = 8185;
			break;
		}
		titleLabel.setIcon(ImageLoader.getIcon(icon));
		titleLabel.setPreferredSize(new Dimension(fullWidth - UIConstants.DPIAdjust(48), LayoutMetrics.labelHeight));

		maximizeItem = EMenuItem.create(null, ImageLoader.getIcon(65), "最大化", 0, 32768, 1073758208);
		// Both the maximize and close items are handled in actionPerformed by comparing the event
		// source.
		maximizeItem.addActionListener(this);
		closeItem = EMenuItem.create(null, ImageLoader.getIcon(53), "关闭", 0, 32768, 1073758208);
		closeItem.addActionListener(this);
		
		maximizeItem.setPreferredSize(new Dimension(UIConstants.DPIAdjust(20), UIConstants.DPIAdjust(20)));
		closeItem.setPreferredSize(new Dimension(UIConstants.DPIAdjust(20), UIConstants.DPIAdjust(20)));
		
		ELabel lable = new ELabel();
		lable.setPreferredSize(new Dimension(UIConstants.DPIAdjust(12), UIConstants.DPIAdjust(20)));
		EPanel panel2 = new EPanel();
		panel2.setPreferredSize(new Dimension(UIConstants.DPIAdjust(8), UIConstants.DPIAdjust(30)));
		EPanel panel = new EPanel();

		panel.setPreferredSize(new Dimension(UIConstants.DPIAdjust(42), headerHeight));
		panel.setLayout(new BorderLayout());
		panel.setOpaque(false);
		panel.add(closeItem,BorderLayout.CENTER);
		panel.add(lable,BorderLayout.EAST);

		// The title label and close control go into the header strip only when OS_RELEASE is not
		// 0.
		if (UIConstants.OS_RELEASE != 0) {
			panel2.setLayout(new BorderLayout());
			panel2.setOpaque(true);
			panel2.added(contentPanel, 0, 0);
			panel2.setBackground(Color.WHITE);
			bottomPanel.add(titleLabel);
			bottomPanel.add(panel,BorderLayout.EAST);
		}
		
		// Must run after contentPanel is created, because createButtons adds OK and cancel to it
		// and places them from listHeight.
		createButtons();
		toolbar = new LocationPanel(this, openMode, firstTime, ringPos);
		toolbar.setPreferredSize(new Dimension(leftWidth, dialogHeight));

		if (openMode) {
			navigator = new PathBar(app, this);
			fileTable = new FileListPanel(app, this);
			fileTable.setPreferredSize(new Dimension(fullWidth, listHeight));
		} else {
			navigator = new PathBar(app, this);
			fileTable = new FileBrowserPanel(app, this);
			// Save mode on OS 1 with no user properties gives the list 120 extra pixels instead of
			// 20. This is the same condition under which the method ends by showing the login view
			// and hiding the bottom controls.
			if (UIConstants.OS == 1 && CloudAccount.getUserProperties()==null && !openMode) {
				fileTable.setPreferredSize(new Dimension(fullWidth, listHeight + UIConstants.DPIAdjust(120)));
			} else {
				fileTable.setPreferredSize(new Dimension(fullWidth, listHeight + UIConstants.DPIAdjust(20)));
			}
		}

		// The location column starts at x 0, and the path bar starts one padding to the right of
		// it; both sit below the toolbar strip.
		toolbar.added(contentPanel, 0, toolbarHeight);
		navigator.added(contentPanel, leftWidth + padding, toolbarHeight);

		navigator.setBackground(Color.YELLOW);
		// The list starts below the header height plus 16, one vertical gap and the toolbar strip.
		fileTable.added(contentPanel, leftWidth,
				headerHeight + UIConstants.DPIAdjust(16) + verticalGap + toolbarHeight);

		onDialogShown(initUI);
		// Queues run() on the event thread to execute after the current event; run is empty here.
		SwingUtilities.invokeLater(this);
		// getInitialOffset supplies the first argument of init, and its return value goes to the
		// onInitialized hook.
		onInitialized(init(getInitialOffset(), leftWidth + padding + contentWidth, dialogHeight));
		contentPanel.setLayout(new ContentLayout(leftWidth + padding + contentWidth, dialogHeight, this));
		this.getContentPane().setLayout(new BorderLayout());
		this.panel.add(contentPanel);
		contentPanel.setBackground((new Color(247,247,247)));
		contentPanel.setOpaque(true);
		this.getContentPane().setLayout(new BorderLayout());
		this.getContentPane().add(this.panel,BorderLayout.CENTER);
		this.getRootPane().setBackground(fileTable.getBackground());
		this.getRootPane().setBorder(null);
		
		this.pack();
		// On systems other than Windows, the native peer that pack created is released again.
		if (!WINDOWS) {
			removeNotify();
		}

		maximized = false;
		int size[] = new int[4];
		// boundsSpec holds "left;top;right;bottom". The loop takes the first three numbers and the
		// remainder supplies the fourth; afterwards boundsSpec keeps only that last piece, so it
		// stays non-null and the stored-bounds branch below is skipped. E.g. "100;50;900;650"
		// gives location (107, 50) and size 787 x 593 when DPIAdjust leaves values unchanged.
		if (boundsSpec != null) {
			int cur = 0;
			int off = 0;
			while ((cur = boundsSpec.indexOf(";")) != -1) {
				size[off] = Integer.valueOf(boundsSpec.substring(0, cur));
				boundsSpec = boundsSpec.substring(cur + 1);
				off++;
			}
			if (boundsSpec != null && !boundsSpec.equals(""))
				size[3] = Integer.valueOf(boundsSpec);

			this.setLocation(size[0] + UIConstants.DPIAdjust(7), size[1]);
			this.setSize(new Dimension(size[2] - size[0] - UIConstants.DPIAdjust(13),size[3] - size[1] - UIConstants.DPIAdjust(7)));
		}

		// 从记录或设置中取得对话框的位置和大小
		Integer x = null, y = null, width = null, height = null;
		if (boundsSpec == null) {
			// A known location type reads the RowInfo recorded by saveSettings for that location;
			// otherwise it reads fields 5-8 of the mode's settings section, the same fields
			// saveSettings writes.
			if (locationType != -1) {
				RowInfo recorder = ArrayRegistry.defaultInstance.getSheetItem(locationType);
				if(recorder!=null){
					x = recorder.bounds.x;
					y = recorder.bounds.y;
					width = recorder.bounds.width;
					height = recorder.bounds.height;
				}
			} else {
				x = (Integer)settings.getValue(openMode ? 14 : 15, 5);
				y = (Integer)settings.getValue(openMode ? 14 : 15, 6);
				width = (Integer)settings.getValue(openMode ? 14 : 15, 7);
				height = (Integer)settings.getValue(openMode ? 14 : 15, 8);
			}
			
			// All four values must be present; a missing record or setting leaves the packed size
			// in place.
			if (x!=null && y!=null && width != null && height != null){
			
				// Reserves at least 25 pixels for the taskbar, more when the screen's bottom inset
				// is larger.
				int _taskBarHeight = UIConstants.DPIAdjust(25);
				Insets screenInsets = Toolkit.getDefaultToolkit().getScreenInsets(getGraphicsConfiguration());
				if (screenInsets != null) {
					_taskBarHeight = Math.max(UIConstants.DPIAdjust(25), screenInsets.bottom);
				}
				// Bounds equal to the screen size restore the maximized state, so the maximize
				// item shows its restore icon and tooltip.
				if (width.intValue() == screenSize.getWidth() && height.intValue() == screenSize.getHeight()) {
					maximized = true;
					maximizeItem.setIcon(ImageLoader.getIcon(80));
					maximizeItem.setToolTipText("向下还原");
				} else {
					if (height.intValue() > Toolkit.getDefaultToolkit().getScreenSize().height - _taskBarHeight) {
						height = Toolkit.getDefaultToolkit().getScreenSize().height - _taskBarHeight;
					}
				}
				if (width.intValue() > Toolkit.getDefaultToolkit().getScreenSize().width - UIConstants.DPIAdjust(25))
					width = Toolkit.getDefaultToolkit().getScreenSize().width - UIConstants.DPIAdjust(25);
	
				// A window running past the right edge or starting left of 0 is moved. E.g. on a
				// 1920 screen, width 1000 and x 1200 gives nearX 920 and x 895; a negative x
				// becomes 25; if nearX is under 50, the window is centred at nearX / 2.
				if (x.intValue() + width.intValue() > screenSize.getWidth() || x.intValue()<0) {
					int nearX = (int) screenSize.getWidth() - width.intValue();
	
					if (nearX >= UIConstants.DPIAdjust(50)) {
						if (x.intValue()<0) {
							x = UIConstants.DPIAdjust(25);
						} else {
							x = nearX - UIConstants.DPIAdjust(25);
						}
					} else {
						x = nearX / 2;
					}
				}
	
				// Same correction vertically, keeping clear of the taskbar. E.g. screen height
				// 1080, height 700, taskbar 40 and y 500 give nearY 380 and y 380 - 40 - 25 = 315;
				// if nearY is under 50 plus the taskbar, y becomes (nearY - taskbar) / 2.
				if (y.intValue() + height.intValue() > screenSize.getHeight() || y.intValue()<0) {
					int nearY = (int)screenSize.getHeight() - height.intValue();
	
					if (nearY >= UIConstants.DPIAdjust(50) + _taskBarHeight) {
						if(y.intValue()<0){
							y = UIConstants.DPIAdjust(25);
						} else {
							y = nearY - _taskBarHeight - UIConstants.DPIAdjust(25);
						}
					} else {
						y = (nearY - _taskBarHeight) / 2;
					}
				}
				setBounds(x.intValue(), y.intValue(), width.intValue(), height.intValue());
			} else {
				if (height == null && getBounds().height > Toolkit.getDefaultToolkit().getScreenSize().height - UIConstants.DPIAdjust(25)) {
					getBounds().height = Toolkit.getDefaultToolkit().getScreenSize().height - UIConstants.DPIAdjust(25);
				}
			}
		}

		// Listeners are attached only when dialogSize is true.
		if (dialogSize) {
			addListeners();
		}
		setButton(ok, cancel);

		// Save mode on OS 1 with no user properties shows the login view in the list and hides the
		// OK, cancel, name and type controls.
		if (UIConstants.OS == 1 && CloudAccount.getUserProperties() == null && !openMode) {
			fileTable.showLogin();
			setButtonsVisible(false);
		}
	}
	
	/**
	 * Shows or hides the six bottom controls together, e.g. around the cloud login view.
	 */
	public void setButtonsVisible(boolean visible) {
		ok.setVisible(visible);
		cancel.setVisible(visible);
		fileTypeBox.setVisible(visible);
		fileTypeLabel.setVisible(visible);
		fileNameBox.setVisible(visible);
		fileNameLabel.setVisible(visible);
	}
	
	@Override
	public void doLayout() {
		super.doLayout();
		if (bottomPanel != null) {
			// Only the width follows the dialog; the strip keeps its height.
			bottomPanel.setSize(new Dimension(getWidth(), bottomPanel.getHeight()));
		}
	}
	
	@Override
	public void setTitle(String title) {
		super.setTitle(title);
		// Also reapplies the window icon each time. titleLabel is null on the first build because
		// setTitle runs before the label is created.
		super.setIconImage(ImageLoader.getIcon(8168).getImage());
		if (titleLabel != null) {
			titleLabel.setText(title);
		}
	}

	protected void onInitialized(int sx) {
	}

	
	protected int getInitialOffset() {
		return 0;
	}

	public void onDialogShown(boolean shown) {
	}
	
	/**
	 * Chooses the toolbar icon ids, the theme title and the two colours by application type; the
	 * help icon is the same for every type.
	 */
	private void applyTheme() {
		int theme = app.getAppType();
		switch(theme){
		case 0:
			folderIconId = 7753;
			upIconId = 7756;
			newFolderIconId = 7759;
			viewIconId = 7762;
			deleteIconId = 7765;
			renameIconId = 7768;
			helpIconId = 8318;
			themeTitle = "星图表格";
			accentColor = ColorUtil.getColor(35, 119, 83);
			shadowColor = ColorUtil.getColor(51,102,87);
			themeIconId = 7774;
			break;
		case 1:
			folderIconId = 7754;
			upIconId = 7757;
			newFolderIconId = 7760;
			viewIconId = 7763;
			deleteIconId = 7766;
			renameIconId = 7769;
			helpIconId = 8318;
			themeTitle = "星图文字";
			accentColor = ColorUtil.getColor(16, 130, 193);
			shadowColor = ColorUtil.getColor(16,119,186);
			themeIconId = 7775;
			break;
		case 2:
			folderIconId = 7755;
			upIconId = 7758;
			newFolderIconId = 7761;
			viewIconId = 7764;
			deleteIconId = 7767;
			renameIconId = 7770;
			helpIconId = 8318;
			themeTitle = "星图简报";
			accentColor = ColorUtil.getColor(231, 118, 52);
			shadowColor = ColorUtil.getColor(198,99,44);
			themeIconId = 7776;
			break;
		default:
			folderIconId = 7752;
			themeTitle = "星图Office";
			upIconId = 7757;
			newFolderIconId = 7760;
			viewIconId = 7763;
			deleteIconId = 7766;
			renameIconId = 7769;
			helpIconId = 8318;
			accentColor = ColorUtil.getColor(16, 130, 193);
			shadowColor = ColorUtil.getColor(16,119,186);
			themeIconId = 7775;
		}
	}
	
	/**
	 * 创建确定/取消按钮、文件名和文件类型控件。
	 */
	protected void createButtons() {
		// x is the right edge of the left column plus padding; y is just below the list; pw is the
		// full content width, so OK and cancel are right-aligned at pw - buttonWidth.
		int x = leftWidth + padding;
		int y =  UIConstants.DPIAdjust(16) + headerHeight + listHeight + 2 * verticalGap + toolbarHeight;
		int pw = contentWidth + leftWidth + padding;
		if (openMode) {
			// In open mode the OK button's popup events also come back to this dialog.
			ok = new ArrowButton(this, "  ".concat("打开(O)"), 'o', contentPanel, pw - buttonWidth, y, buttonWidth, this);
			((ArrowButton) ok).setPopupListener(this);
		} else {
			ok = new ArrowButton(this, "保存(S)", 's', contentPanel, pw - buttonWidth, y, buttonWidth, this);
		}
		ok.requestFocus();
		ok.setPreferredSize(new Dimension(buttonWidth, LayoutMetrics.buttonHeight - UIConstants.DPIAdjust(2)));
		// Cancel sits directly under OK, one button height minus 2 lower.
		cancel = new EButton("取消", contentPanel, pw - buttonWidth, y + LayoutMetrics.buttonHeight - UIConstants.DPIAdjust(2), this);
		cancel.setPreferredSize(new Dimension(buttonWidth, LayoutMetrics.buttonHeight - UIConstants.DPIAdjust(2)));

		fileNameLabel = new ELabel("文件名(N):", 'n');
		fileNameLabel.setPreferredSize(new Dimension(labelWidth, LayoutMetrics.labelHeight));
		fileTypeLabel = new ELabel(openMode ? "文件类型(T):" : "保存类型(T):", 't');
		fileTypeLabel.setPreferredSize(new Dimension(labelWidth, LayoutMetrics.labelHeight));

		fileNameBox = new EComboBox();
		fileNameBox.setEditor(new ComboEditor(this, 1));
		fileNameBox.setFocusable(false);
		fileNameBox.setForToolbar(true);
		fileNameBox.setDialog(this);
		fileNameBox.setEditable(app, true);
		fileNameBox.setMaximumRowCount(6);
		fileNameBox.setTitleLabel(fileNameLabel);
		fileNameBox.setPreferredSize(new Dimension(pw - x - padding -labelWidth,LayoutMetrics.comboHeight));
		// Save mode on OS 1 with no cookie user focuses the dialog itself; otherwise the file name
		// editor is the default focus.
		if (UIConstants.OS == 1 && CloudAccount.loadCookieUser() == null && !openMode){
			requestFocus();
		}else{
			setDefaultFocus(fileNameBox.getEditor().getEditorComponent());
		}
		fileTypeBox = new EComboBox();
		fileTypeBox.setDialog(this);
		fileTypeBox.setForToolbar(true);
		fileTypeBox.setTitleLabel(fileTypeLabel);
		fileTypeBox.setMaximumRowCount(6);
		// Only the open dialog gets the "所有文件" filter, so allFilesItem stays null in save mode.
		if (openMode) {
			allFilesItem = new FileFilter("*", "所有文件");
			fileTypeBox.addItem(allFilesItem);
		}
		((ETextField)fileNameBox.getEditor().getEditorComponent()).addEditListener(this);
		fileTypeBox.setPreferredSize(new Dimension(pw - x - padding - labelWidth,LayoutMetrics.labelHeight));

		layoutPanels(x, y, pw);
	}

	/**
	 * 这个方法用于对控件加侦听器
	 */
	protected void addListeners() {
		ok.addKeyListener(this);
		// The file name box fires action events here only in open mode. Key listeners on the
		// editor, OK and the type box all go to keyReleased.
		ok.addActionListener(this);
		cancel.addActionListener(this);
		if (openMode)
			fileNameBox.addActionListener(this);
		fileNameBox.getEditor().getEditorComponent().addKeyListener(this);
		fileTypeBox.addKeyListener(this);
		fileTypeBox.addActionListener(this);
	}

	/**
	 * @param x starting x
	 * @param y starting y
	 * @param pw effective width
	 */
	protected void layoutPanels(int x, int y, int pw) {
	}
	
	@Override
	protected void processComponentEvent(ComponentEvent e) {
		super.processComponentEvent(e);
		// Enforces a minimum size after each resize. E.g. with left + content + padding = 700 and
		// dialogHeight = 560, a drag to 500 x 400 is set back to 700 x 560.
		if (e.getID() == ComponentEvent.COMPONENT_RESIZED) {
			int width = this.getWidth();
			int height = this.getHeight();
			int w2 = leftWidth + contentWidth + padding;
			if (width < w2) {
				width = w2;
			}
			if (height < dialogHeight) {
				height =dialogHeight;
			}
			this.setSize(width, height);
		}
	}

	protected void onPrepare() {
	}

	protected final void checkOkButton(boolean enable) {
		// Does nothing before createButtons has made the OK button.
		if (ok == null)
			return;
		ok.setEnabled(enable);
	}

	/**
	 * Turns the file name box on or off: the open dialog turns it off while nothing is selected
	 * and the name is empty, the save dialog keeps it on.
	 */
	public void setInputEnabled(boolean enable) {
		if (fileNameBox == null)
			return;
		fileNameBox.setEnabled(enable);
	}

	/**
	 * Whether several files can be chosen at once. This chooser takes one file (its system dialog
	 * is asked for one too); the open dialog overrides it.
	 */
	public boolean isSelectionEnabled() {
		return false;
	}

	public void onVisibilityChanged(boolean visible) {}

	protected int[] getRowBounds(int row) {
		// Column 4 of the list model holds an int array for the row, and column 0 holds the row's
		// name.
		return (int[]) fileTable.getTableModel().getValueAt(row, 4);
	}

	protected Object getRowName(int row) {
		return fileTable.getTableModel().getValueAt(row, 0);
	}
	
	protected void setCursorWaiting(boolean waiting) {
		cursorWaiting = waiting;
		fileTable.setCursor(waiting ? Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR)
				: Cursor.getDefaultCursor());
	}

	/**
	 * 确认目录及文件名是否可用。
	 * @param path
	 * @param fileName
	 * @return boolean
	 */
	public boolean confirmPath(String path, String fileName) {
		// Precondition: fileName must not be null. A blank name shows warning w10644 and returns
		// false without consulting FtpClient.
		if (fileName.trim().equals("")) {
			MessageBox.showMessage(this, "w10644", fileName, "");
			return false;
		}
		// Only reply code 0 from FtpClient.checkPath accepts the path; any other code shows the
		// same warning and returns false.
		fileContext.checkPath(path, fileName, true);
		if (fileContext.getReplyCode() != 0) {
			MessageBox.showMessage(this, "w10644", fileName, "");
		}
		if (fileContext.getReplyCode() == 0) {
			return true;
		}
		return false;
	}
	
	/**
	 * 返回某个文件的规范路径，取不到时返回空格。
	 * @param file
	 * @return String
	 */
	protected final String readFileContent(File file) {
		String fullPath = file.getPath();

		// A bare drive such as "C:" gets a separator appended, so it resolves to that drive's
		// root.
		if (fullPath.endsWith(":")) {
			file = new File(fullPath + File.separator);
		}

		// A single space is returned when canonicalPathOf throws, since the exception is
		// swallowed.
		String canonicalPath = " ";
		try {
			canonicalPath = DocumentFileKit.canonicalPathOf(file);
		} catch (Exception exc) {
		}

		return canonicalPath;
	}
	
	/**
	 * 按指定类型排序。
	 * @param type
	 */
	protected void selectFileType(int type) {
		navigator.toggleSortOrder(type);
	}
	
	protected void onCancelled() {
		// Called with a null event; the action must accept that.
		navigator.upAction.actionPerformed(null);
	}
	
	protected void onCustomAction(){}
	
	@Override
	public void actionPerformed(ActionEvent event) {
		buttonClicked = false;
		if (event.getSource().equals(maximizeItem)) {
			buttonClicked = true;
			// Maximizing stores the current location and size first, so restoring can put them
			// back.
			if (!maximized) {
				restoreLocation = getLocation();
				restoreWidth = this.getWidth();
				restoreHeight = this.getHeight();
				setLocation(0, 0);
				setSize(screenSize.width, screenSize.height);
				maximizeItem.setIcon(ImageLoader.getIcon(80));
				maximizeItem.setToolTipText("向下还原");
			} else {
				if (restoreLocation != null) {
					setLocation(restoreLocation);
					setSize(restoreWidth, restoreHeight);
				} else {
					// Reached when the dialog started maximized from stored bounds and no restore
					// location was ever saved; it centres a default-sized window.
					setLocation((screenSize.width - ScreenMetrics.defaultWidth) / 2, (screenSize.height - ScreenMetrics.defaultHeight) / 2);
					setSize(ScreenMetrics.defaultWidth, ScreenMetrics.defaultHeight);
				}
				maximizeItem.setIcon(ImageLoader.getIcon(65));
				maximizeItem.setToolTipText("最大化");
			}
			maximized = !maximized;
		} else if (event.getSource().equals(closeItem)) {
			buttonClicked = true;
			// The close item sets result 0 before closing; other event sources are ignored here.
			setDialogResult(0);
			close();
		}
	}
	
	protected void triggerRefresh() {
		// Invokes the navigator's renameAction with a null event.
		navigator.renameAction.actionPerformed(null);
	}
	
	/**
	 * 根据列表面板高度重新计算可显示的行数。
	 * @param force 行数变化时刷新
	 */
	public void recalcRowHeight(boolean force) {
		int height = fileTable.getHeight();
		int prevDefaultIconCount = ShellFileIcons.defaultIconCount;
		// Rows that fit = (list height - 20) / row height, e.g. (420 - 20) / 20 = 20. The value is
		// a shared static, and the list is relaid out only when it changed and force is set.
		ShellFileIcons.defaultIconCount = (height - UIConstants.DPIAdjust(20)) / (ShellFileIcons.rowHeight);
		if (prevDefaultIconCount != ShellFileIcons.defaultIconCount) {
			if (force) {
				fileTable.refreshLayout();
			}
		}
	}

	public void refreshRowHeight() {
		recalcRowHeight(true);
	}
	
	/**
	 * 这个方法用于构造和转换FTP路径
	 * @param selectedFileIndex int
	 * @return String
	 */
	protected final String buildFtpPath(int selectedFileIndex) {
		String selPath = navigator.getSelectedPath();
		String ftpPath = null;
		if (selPath.indexOf("/") < 0) {
			ftpPath = selPath + '/' +
					(selectedFiles != null ? selectedFiles[selectedFileIndex].getName() : selectedFile.getName());
		} else {
			ftpPath = fileContext.getHost() +
					selPath + '/' +
					(selectedFiles != null ? selectedFiles[selectedFileIndex].getName() : selectedFile.getName());
		}
		if (!ftpPath.toLowerCase().startsWith("ftp://")) {
			ftpPath = "ftp://" + ftpPath;
		}

		// The path is always built, which needs selectedFiles or selectedFile to be non-null, but
		// it is returned only in FTP mode; otherwise the result is null.
		if (isFtpMode()) {
			return ftpPath;
		}
		return null;
	}

	/**
	 * 确认当前路径是否为 FTP 模式。
	 * @return
	 */
	public final boolean isFtpMode() {
		if (navigator == null) {
			return false;
		}
		final int currentIndex = navigator.getSelectedType();
		// Open mode decides from the list panel's last index, save mode from the navigator's
		// selected type; a missing navigator means not FTP.
		return openMode ? (fileTable.getLastIndex() == 12) : ((currentIndex == 11) || (currentIndex == 7));
	}

	public void refreshFileList() {
		fileTable.openSelectionMenu();
	}
	
	public void onKeyDown(KeyEvent event) {
		int id = event.getID();
		int keyCode = event.getKeyCode();
		// A Delete press deletes through the navigator; releases without Alt or Ctrl feed
		// type-ahead.
		if (id == KeyEvent.KEY_PRESSED && keyCode == KeyEvent.VK_DELETE) {
			navigator.deleteAction.actionPerformed(null);
			return;
		}
		if (event.getID() == KeyEvent.KEY_RELEASED && !event.isAltDown() && !event.isControlDown()) {
			handleTypedKey(event);
		}
	}

	private final void handleTypedKey(final KeyEvent event) {
		final int keyCode = event.getKeyCode();
		// Only letter, digit, numpad and some punctuation or editing keys pass this first filter.
		boolean valid = (keyCode >= KeyEvent.VK_A && keyCode <= KeyEvent.VK_Z) ||// 0x41~0x5A
				(keyCode >= KeyEvent.VK_MINUS && keyCode <= KeyEvent.VK_9) ||// 0x2D~0x39
				(keyCode >= KeyEvent.VK_NUMPAD0 && keyCode <= KeyEvent.VK_NUMPAD9) ||// 0x60~0x69
				keyCode == KeyEvent.VK_BACK_SPACE || keyCode == KeyEvent.VK_SPACE ||
				keyCode == KeyEvent.VK_END || keyCode == KeyEvent.VK_HOME || keyCode == KeyEvent.VK_LEFT ||
				keyCode == KeyEvent.VK_RIGHT || keyCode == KeyEvent.VK_SEMICOLON || keyCode == KeyEvent.VK_EQUALS ||
				keyCode == KeyEvent.VK_OPEN_BRACKET || keyCode == File.separatorChar || keyCode == KeyEvent.VK_CLOSE_BRACKET ||
				keyCode == KeyEvent.VK_MULTIPLY || keyCode == KeyEvent.VK_ADD || keyCode == KeyEvent.VK_SUBTRACT ||
				keyCode == KeyEvent.VK_DECIMAL || keyCode == KeyEvent.VK_DIVIDE || keyCode == KeyEvent.VK_DELETE ||
				keyCode == KeyEvent.VK_BACK_QUOTE || keyCode == KeyEvent.VK_QUOTE;
		if (!valid) {
			return;
		}
		// Navigation and editing keys pass the filter but stop here, leaving the prefix and
		// selection unchanged.
		if (keyCode==KeyEvent.VK_BACK_SPACE
                || keyCode==KeyEvent.VK_KP_LEFT
                || keyCode==KeyEvent.VK_KP_RIGHT
                || keyCode==KeyEvent.VK_DOWN
                || keyCode==KeyEvent.VK_END
                || keyCode==KeyEvent.VK_DELETE
                || keyCode==KeyEvent.VK_HOME
                || keyCode==KeyEvent.VK_LEFT
                || keyCode==KeyEvent.VK_UP
                || keyCode==KeyEvent.VK_RIGHT
                || keyCode==KeyEvent.VK_KP_DOWN
                || keyCode==KeyEvent.VK_KP_UP
                ) {

            return;
        }
		
		// Pressing the same key as the whole prefix starts over, so repeated presses cycle through
		// the entries that begin with that letter.
		if (typedPrefix.equalsIgnoreCase(KeyEvent.getKeyText(keyCode))) {
			prefixMatched = false;
			typedPrefix = "";
		}
		typedPrefix += KeyEvent.getKeyText(keyCode);
		selectMatchingItem();
		// If the longer prefix matches nothing, the search is retried with only the latest key.
		if (!prefixMatched && typedPrefix.length() >= 1) {
			typedPrefix = KeyEvent.getKeyText(keyCode);
			selectMatchingItem();
		}
	}

	private void selectMatchingItem() {
		final String[] files = fileTable.getTableModel().getFileNames();
		String path = null;
		// Starts from the selected row, or from 0 when nothing is selected.
		int selIndex = fileTable.getTableModel().findSelectedRow();
		if(selIndex < 0){
			selIndex = 0;
		}
		//不能都是空格，或者文件列表长度为0时不能选择它
		if(!typedPrefix.trim().equals("") && files.length > 0){
			// After a miss or a restarted prefix, the search starts one row further, wrapping to 0
			// at the end. E.g. with files a1, b1, b2 and b1 selected, pressing B again selects b2.
			// After a hit, the current row is checked first, so an extended prefix keeps it if it
			// still matches.
			if(!prefixMatched){
				if (selIndex >= files.length -1) {
					selIndex = 0;
				} else if(selIndex < files.length -1){
					selIndex++;
				}
			}
			typedPrefix = typedPrefix.toLowerCase();
			int fileNum = files.length;
			for(int i = selIndex; i < fileNum; i++){
				path = files[i];
				if(path != null){
					String fileName = ShellFileIcons.getFileName(path);
					if(fileName.toLowerCase().startsWith(typedPrefix)){
						fileTable.getTableModel().setSelectedRow(i);
						fileTable.selectCurrent();
						prefixMatched = true;
						return;
					}
				}
			}
			
			// Wraps around to search the rows above the starting row.
			for(int i = 0; i < selIndex; i++){
				path = files[i];
				if(path != null){
					String fileName = ShellFileIcons.getFileName(path);
					if(fileName.toLowerCase().startsWith(typedPrefix)){
						fileTable.getTableModel().setSelectedRow(i);
						fileTable.selectCurrent();

						prefixMatched = true;
						return;
					}
				}
			}
			// Nothing matched; handleTypedKey then retries with a one-key prefix.
			prefixMatched = false;
		}
	}
	
	/**
	 * 在对话框中进行选择并返回选中的文件。
	 *
	 * @return 选中的文件，没有选择时为 null。
	 */
	public File chooseFile()
	{
		if(pendingCleanup && UIConstants.OS == 0)
			DocumentFileKit.isLoginHidden();
		fileChosen = false;
		// Uses the system dialog only on OS 1 when a rebuild has set nativeDialogPending.
		if(nativeDialogPending && UIConstants.OS == 1){  
			
			String defaultDir = navigator.getSelectedPath();
			File defaultDirFile = new File(defaultDir);
			// A starting directory that does not exist is passed as null.
			if (!defaultDirFile.exists()) {
				defaultDir = null;
			}
			String defaultFile = fileNameBox.getSelectedText();
			String[ ] filterExt = null;
			File[] files = null;
			// useSystemDialog applies once: the filters come from the document manager's filter
			// and the flag is cleared. Otherwise filterList is used, with the pattern and label
			// pair for all files appended when includeAllFilter is set.
			if (useSystemDialog) {
				useSystemDialog = false;
				filterExt = DocumentFileKit.buildFileFilters(app, app.getDocumentManager().getFileFilter());
			} else {
				if (includeAllFilter) {
					filterList.add("*.*");
					filterList.add("所有文件");
				}
				Object[] elements2 = filterList.toArray();
				int count = elements2 != null ? elements2.length : 0;
				filterExt = new String[count];
				System.arraycopy(elements2, 0, filterExt, 0, count);
			}
			// Asks for a single file; save mode passes the name typed in the file name box as the
			// default.
			files = FileDialogs.chooseFiles(getParent(),app, openMode ? 0 : 1,
					false, getTitle(), filterExt, defaultDir, !openMode, openMode ? null : defaultFile);
			// Only a returned file clears the pending flag and sets fileChosen; otherwise control
			// falls through and returns the in-dialog selection.
			if (files != null && files.length > 0) {
				nativeDialogPending = false;
				selectedFile = files[0];
				fileChosen = true;
				return files[0];
			}
		}
		if (selectedFile!=null && !openMode) {
			DocumentFileKit.canonicalPathOf(selectedFile);
		}
		
		return selectedFile;
	}
	
	/**
	 * 返回选择的文件所在的目录路径。
	 * @return
	 */
	public String getCurrentPath() {
		return currentPath;
	}
	
	public String autoComplete(String prefix) {
		// A blank prefix or an empty list gives null.
		if(prefix.trim().equals("")){
			return null;
		}
		
		final String[] files = fileTable.getTableModel().getFileNames();
		if(files==null || files.length == 0){
			return null;
		}
		String lowerPrefix = prefix.toLowerCase();
		String completed;
		// Open mode scans the whole name array; save mode only the first getFileCount entries.
		int fileNum = openMode? files.length:fileTable.getTableModel().getFileCount();
		for(int i = 0; i < fileNum; i++){
			String path = files[i];
			if(path != null){
				String fileName = ShellFileIcons.getLeafName(path);
				if(fileName.toLowerCase().startsWith(lowerPrefix)){
					// Keeps the typed prefix and appends the rest of the match, e.g. "rep" and
					// "Report.doc" give "report.doc".
					completed = fileName.substring(prefix.length());
					completed = prefix + completed;
					return completed;
				}
			}
		}
		return null;
	}
	
	public void focusInput(boolean focusList) {
		// Focuses the list when requested and the table exists; otherwise it focuses the name
		// editor and selects its text.
		if (focusList && fileTable.getTable() != null) {
			fileTable.getTable().requestFocus();
		} else {
			fileNameBox.getEditor().getEditorComponent().requestFocus();
			fileNameBox.getEditor().selectAll();
		}
	}
	
	/**
	 * @return String[]
	 */
	public String[] getFtpSelection() {
		return collectSelectedPaths(0);
	}

	public String[] collectSelectedPaths(int index) {
		if (navigator == null) {
			return new String[] {};
		}
		// Entries are the FTP path followed by the navigator's two ftpLogin values. buildFtpPath
		// runs before the mode check, so a selection must exist.
		String[] selected = new String[] { buildFtpPath(index),
				navigator.ftpLogin[0], navigator.ftpLogin[1] };
		if (isFtpMode()) {
			return selected;
		} else {
			return new String[] {};
		}
	}

	public void setPathText(String path) {
	}

	public void restoreViewState(int panelIndex, int activePaneId) {
		if (navigator != null && fileTable != null) {
			navigator.setViewType(panelIndex);
			fileTable.setViewStyle(panelIndex);
			navigator.setViewMode(activePaneId);
		}
	}
	
	public int[] getPanelSizes() {
		// Index 0 of the navigator's view state is the view type and index 1 the view mode;
		// without a navigator both are 0.
		if(navigator!=null)
			return navigator.getViewState();
		return new int[2];
	}

	public void setColumnWidths(int[] widths) {
		if (fileTable != null) {
			fileTable.setColumnWidths(widths);
		}
	}

	public int[] getColumnWidths() {
		if (fileTable != null) {
			return fileTable.getColumnWidths();
		} else {
			// Without a list panel, four zero widths are returned, matching the four settings
			// fields saveSettings writes.
			return new int[4];
		}
	}

	protected void applyHistoryEntry(RowInfo recorder) {
		// Without a record, the path defaults by location type: 2 documents (also resetting the
		// view to type 0), 3 desktop, 4 templates, 8 AppPaths entry 0; other types pass null.
		if (recorder == null) {
			String file = null;
			if (locationType == 2) {
				file = app.getPathConfig().getDocumentPath();
				navigator.setViewType(0);
				fileTable.setViewStyle(0);
			} else if (locationType == 3) {
				file = app.getPathConfig().getDesktopPath();
			} else if (locationType == 4) {
				file = app.getPathConfig().getTemplatePath();
			} else if (locationType == 8) {
				file = AppPaths.getPath(0);
			}
			setPathText(file);
			return;
		}

		setPathText(recorder.name);
		// depth and sortKey were filled from getPanelSizes entries 0 and 1 by captureHistoryEntry,
		// so they go back as view type and view mode.
		restoreViewState(recorder.depth, recorder.sortKey);
		setColumnWidths(recorder.typeCodes);
		setBounds(recorder.bounds);
	}

	public RowInfo captureHistoryEntry() {
		// Records the current path, view state, column widths and bounds; applyHistoryEntry reads
		// them back.
		RowInfo recorder = new RowInfo();
		recorder.sortKey = getPanelSizes()[1];
		recorder.depth = getPanelSizes()[0];
		recorder.name = navigator.getSelectedPath();
		recorder.typeCodes = getColumnWidths();
		recorder.bounds = getBounds();
		return recorder;
	}
	
	public void setPersistEnabled(boolean persist) {
		persistEnabled = persist;
	}

	protected void saveSettings() {
		// Does nothing until the name box, settings, navigator and list all exist.
		if (fileNameBox != null && settings != null && navigator != null && fileTable != null) {
			navigator.saveState();
			// Without persistence, only a per-location record is stored: for any known location
			// type in open mode, and for any known type except 5 in save mode.
			if (!persistEnabled) {
				if (locationType != -1 && (openMode || locationType != 5)) {
					ArrayRegistry.defaultInstance.setSheetItem(captureHistoryEntry(), locationType);
				}
				return;
			}
			// Save mode stores navigator history first and stops there when rememberItems is
			// false.
			if (!openMode) {
				navigator.saveHistory(false);
				if (!rememberItems) {
					return;
				}
			}
			int itemCount = fileNameBox.getItemCount();
			if (recentItems == null) {
				recentItems = new String[10];
			}
			// Copies up to the first 10 combo entries and nulls the remaining slots, so entries
			// left over from a longer list do not stay behind.
			for (int i = 0; i < 10; i++) {
				if (i < itemCount) {
					String item = (String) fileNameBox.getItemAt(i);
					recentItems[i] = item;
				} else {
					recentItems[i] = null;
				}
			}
			// Field 13 takes the array length (10 when allocated here), and entry i goes to field
			// 13 + i, i.e. fields 14-23.
			settings.setInt(openMode ? 14 : 15, 13, recentItems.length);
			int length = recentItems.length;
			for (int i = 1; i <= length; i++) {
				settings.setValue(openMode ? 14 : 15, 13 + i, recentItems[i - 1]);
			}
			if (openMode) {
				navigator.saveHistory(true);
			}
			int[] widths = fileTable.getColumnWidths();
			settings.setInt(openMode ? 14 : 15, 1, widths[0]);
			settings.setInt(openMode ? 14 : 15, 2, widths[1]);
			settings.setInt(openMode ? 14 : 15, 3, widths[2]);
			settings.setInt(openMode ? 14 : 15, 4, widths[3]);
			Rectangle bounds = getBounds();
			// The stored height is capped at the screen height minus 25, the same cap
			// rebuildDialog applies when reading bounds without a maximized size.
			if (bounds != null
					&& bounds.height > Toolkit.getDefaultToolkit().getScreenSize().height - UIConstants.DPIAdjust(25)) {
				bounds.height = Toolkit.getDefaultToolkit().getScreenSize().height - UIConstants.DPIAdjust(25);
			}
			settings.setInt(openMode ? 14 : 15, 5, bounds.x);
			settings.setInt(openMode ? 14 : 15, 6, bounds.y);
			settings.setInt(openMode ? 14 : 15, 7, bounds.width);
			settings.setInt(openMode ? 14 : 15, 8, bounds.height);
			return;
		}
	}

	@Override
	public void close() {
		// Deactivates the location panel before the superclass closes; after closing it clears the
		// cloud state and unloads the neighborhood natives.
		toolbar.setActive(false);
		super.close();
		CloudAccount.loginPending = false;
		CloudAccount.lastListCache = null;
		ENativeMethods.unloadneighbor();
	}

	public boolean isCustomized() {
		return false;
	}

	public void focusFileName() {
		fileNameBox.getEditor().getEditorComponent().requestFocus();
	}

	public Object getSelectedFilter() {
		if (fileTypeBox.getSelectedItem() == null) {
			return null;
		}
		// An entry whose text is a single space stands for the all-files filter.
		if (fileTypeBox.getSelectedItem().toString().equals(" ")) {
			return allFilesItem;
		}
		return fileTypeBox.getSelectedItem();
	}

	public void setFileName(String name) {}

	public void resetFileType() {
		// allFilesItem is null in save mode.
		fileTypeBox.setSelectedItem(allFilesItem);
	}

	/** Selects the file type entry whose text is the given name (surrounding blanks ignored); no entry of that name changes nothing. */
	public void selectFilterByName(String name) {
		String wanted = name.trim();
		for (int i = 0; i < fileTypeBox.getItemCount(); i++) {
			if (wanted.equals(fileTypeBox.getItemAt(i).toString())) {
				fileTypeBox.setSelectedIndex(i);
				return;
			}
		}
	}

	public void onBeforeLoad() {}

	public boolean needsConfirm() {
		return false;
	}

	public void onAfterLoad() {}

	public Document2 getDocument() {
		return null;
	}

	@Override
	public void run() {}

	@Override
	public void caretUpdate(EditEvent editEvent) {
		// OK is re-enabled, and the default buttons set again, only when it was disabled and the
		// name is no longer empty.
		if (ok != null && !ok.isEnabled() && !fileNameBox.getEditor().getItem().equals("")) {
			checkOkButton(true);
			setButton(ok, cancel);
		}
	}

	@Override
	public void keyPressed(KeyEvent event) {}

	@Override
	public void keyReleased(KeyEvent event) {
		// Only releases in the file name editor without Alt reach the hook; releases on OK and the
		// type box are ignored.
		if (event.getSource().equals(fileNameBox.getEditor().getEditorComponent()) && !event.isAltDown()) {
			onFileNameKeyReleased(event);
		}
	}

	public void onFileNameKeyReleased(KeyEvent event) {}

	@Override
	public void keyTyped(KeyEvent event) {}

	@Override
	public boolean checkKey(KeyEvent event) {
		boolean handled = false;
		// The file list gets the first chance at the key; the superclass handles anything it does
		// not take.
		if (fileTable != null) {
			handled = fileTable.handleArrowKey(event);
		}
		if (!handled) {
			return super.checkKey(event);
		}
		return handled;
	}

	/**
	 * 处理 Alt+1 至 Alt+7 快捷键。
	 */
	protected boolean handleAltShortcut(KeyEvent event) {
		int id = event.getID();
		int keyCode = event.getKeyCode();
		// Alt+1 to Alt+7 map to back, up, new folder, delete, view, properties and help. All seven
		// return true, even Alt+6 when the properties button is disabled.
		if (id == KeyEvent.KEY_PRESSED && event.isAltDown() && keyCode >= KeyEvent.VK_1 && keyCode <= KeyEvent.VK_7) {
			if (keyCode == KeyEvent.VK_1) {
				navigator.backAction.actionPerformed(null);
			} else if (keyCode == KeyEvent.VK_2) {
				navigator.upAction.actionPerformed(null);
			} else if (keyCode == KeyEvent.VK_3) {
				navigator.newFolderAction.actionPerformed(null);
			} else if (keyCode == KeyEvent.VK_4) {
				navigator.deleteAction.actionPerformed(null);
			} else if (keyCode == KeyEvent.VK_5) {
				navigator.viewAction.actionPerformed(null);
			} else if (keyCode == KeyEvent.VK_6) {
				if (navigator.propertyButton.isEnabled()) {
					navigator.showProperties(openMode);
				}
			} else if (keyCode == KeyEvent.VK_7) {
				navigator.showHelp();
			}
			return true;
		}
		return false;
	}

	protected Properties getValidProperties(Document2 document) {
		Properties properties = document.getApp().getProperties();
		// Falls back to the document manager's default properties when the document's app has
		// none.
		if (properties == null) {
			properties = app.getDocumentManager().getDefaultProperties();
		}
		// Accepted only for a valid non-guest user; otherwise null is returned and configState is
		// unchanged.
		if (properties != null && WebOfficeHelper.isValidUser(properties) && !CloudAccount.isGuest(properties)) {
			configState = 1;
			return properties;
		}
		return null;
	}

	public void setLayoutPending(boolean layoutPending) {
		this.layoutPending = layoutPending;
	}

	@Override
	public void paint(Graphics graphics) {
		super.paint(graphics);
		graphics.setColor(new Color(231, 231, 231));
		// Draws the divider on the left column's edge, 6 pixels further left except on OS 1, from
		// just below the toolbar strip to the bottom.
		graphics.drawLine(leftWidth - (UIConstants.OS == 1 ? 0 : UIConstants.DPIAdjust(6)), toolbarHeight + 1,
				leftWidth - (UIConstants.OS == 1 ? 0 : UIConstants.DPIAdjust(6)), getHeight());
	}

	public boolean isCloudSave() {
		return false;
	}

	public boolean isShareMode() {
		return false;
	}

	public boolean isFromRecent() {
		return fromRecent;
	}

	public void startBackgroundTask() {
		// Each call starts a new thread.
		new Thread(new BackgroundTask(this)).start();
	}

	@Override
	public void mouseDragged(MouseEvent event) {
		super.mouseDragged(event);
		// The file list is told about every drag after the superclass has handled it.
		fileTable.onDragged();
	}

	@Override
	public void onNotify(int type, Object data) {
		// Acts only on type 8192 in open mode with Boolean data, and reloads the navigator only
		// while "最近访问" is the selected path; refresh is called with the navigator's refresh flag
		// switched off, then the flag is switched back on.
		if (type == 8192 && openMode && data != null && data instanceof Boolean) {
			String path = navigator != null ? navigator.getSelectedPath() : null;
			if (path != null && path.equals("最近访问")) {
				navigator.setRefreshEnabled(false);
				navigator.refresh();
				navigator.setRefreshEnabled(true);
			}
		}
	}
	
}
