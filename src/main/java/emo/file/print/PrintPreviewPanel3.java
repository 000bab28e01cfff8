package emo.file.print;

import game.commonkit.DlgUtility;
import game.commonkit.ReflectUtil;
import emo.commonkit.image.CachedImageLoader;
import emo.commonkit.image.ImageInfo;
import emo.doors.Document2;
import emo.doors.DoorData;
import emo.ebeans.EArrowButton;
import emo.ebeans.EBeanUtilities;
import emo.ebeans.EButtonMenu;
import emo.ebeans.ELabel;
import emo.ebeans.EMenuItem;
import emo.ebeans.EPanel;
import emo.ebeans.ETextField;
import emo.ebeans.PaintGraphics;
import emo.ebeans.UIConstants;
import emo.ebeans.data.MenuData;
import emo.ebeans.data.MenuGroup;
import emo.ebeans.data.MenuItemData;
import emo.ebeans.taskpane.ETPLabel;
import emo.enative.ENativeMethods;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.graphics.SolidContentInterface;
import emo.system.ActionInfo;
import emo.system.AppContext2;
import emo.system.CallbackHandler;
import emo.system.ImageLoader;
import emo.system.MessageBox;
import emo.system.ZoomSlider;

import doc.edit.EditController;
import app.slide.layout.PresentationSlide;
import app.view.layout.event.SlideEvent;
import app.doc.model.DocumentModel;
import app.doc.model.TextEvent;
import app.doc.model.TextEventListener;
import app.core.text.handler.PrintViewHandler;
import app.text.layout3.PageLayoutView;
import app.doc.util.ButtonMenuAction;
import app.doc.util.EditorHelper;
import app.doc.util.TextEditor;
import app.cover.MenuDataBuilder;
import app.editor.format.page.FormatUtil;
import g.a9.view.DocumentPanel;
import app.editor.input.RulerView;
import app.editor.kit.selection.SelectionHelper;
import app.editor.layout.SingleSlideLayoutView;
import app.insert.headerfooter.HeaderFooterDefaults;
import app.insert.headerfooter.HeaderFooterLoader;
import app.control.MainControl;
import app.preview.PreviewContext;
import app.shape.draw.ShapeUtil;
import emo.file.print.PrintPreviewStrings;
import app.slide.model.SlideShowDocument;
import app.imagecache.SlideUtils;
import app.slide.placeholder.PlaceholderPanel;
import app.print.sheet2.PrintPreview2;
import app.slide.view.SlideEditorPanel;
import app.template.ui.FileTypes;
import app.widget.ArrowTextField;
import app.widget.menu.dropdown.DropDownButton;

import ui.LayoutMetrics;
import app.ui.layout.DialogLayout;
import app.dialog.geometry.WindowMetrics;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Vector;
import java.util.regex.Pattern;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.border.LineBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.apache.commons.lang.StringUtils;

public class PrintPreviewPanel3 extends EPanel implements ActionListener, MouseListener, MouseMotionListener, FocusListener, TextEventListener, KeyListener,
		ChangeListener {

	/** 预览中的文档面板 */
	private DocumentPanel previewPanel;
	private AppContext2 appContext;

	/** 当前预览的文档 */
	private TextEditor document;
	private Document2 docModel;

	private PrintPropertyHost dialog;

	private PrintController printerManager;

	private int viewIndex;

	/** 左侧工具栏的强调色 */
	private Color accentColor = new Color(206, 93, 27);

	/** 份数输入框的宽度(单位字符) */
	private int spinnerWidth = 3;

	/** 本机打印机的名称、注册表名称和图标路径 */
	private String[] printerNames;

	/** 打印设置 */
	private PrintSettings printSettings;

	private boolean isDefault;

	/** 获取到的初始打印机名字 */
	private String initialPrinter = "";

	/** 当前选中的打印机名称 */
	private String printerName = "";

	/** 系统中的打印机名称列表 */
	private String[] printerList;

	/** 打印机栏显示的打印机名称 */
	private String selectedDisplayName = "";

	/** 是否有保存的设置值 */
	private boolean hasFixedSettings;

	private boolean isFirstRun;

	private boolean isReadOnly;

	private app.imagecache.DocumentModel printDoc;

	private static int pageCountCache;

	private Frame ownerFrame;

	/** 打印范围的解析结果 */
	private Vector pageRanges;

	private boolean isDirty;

	/** 是否准备就绪 */
	private boolean isReady;

	/** 打印机数量 */
	private int printerCount;

	private String[] printerIdList;

	/** 用于打印机栏显示的打印机名称 */
	private String[] printerDisplayNames;

	private boolean duplexEnabled;

	/** 总页数 */
	private static int totalPages;

	/** 打印范围无效时替代预览显示的面板 */
	private PlaceholderPanel rangeEditor;

	private int printCount;

	public static boolean pendingRangeCommit = false;

	/** 当前页 */
	public static int currentPage;

	private ETextField pageJumpField;

	private ELabel totalPagesLabel;

	/** 打印范围非法的次数 */
	private int invalidCount = 1;

	private boolean isRangeFocused;

	/** 为 false 时忽略一次由程序清空范围输入框引起的文本事件 */
	private boolean printStarted;

	public static boolean allowPageChange = true;

	protected boolean hasPrinters;
	/** The widget the host dialog focuses first. */
	public Component defaultFocus;

	/** 各打印机的属性数据 */
	private Hashtable propsCache;

	private String[] printerInfo;

	/** 存放打印机的属性数组：型号、端口、注释、状态 */
	private Hashtable infoCache;

	/** 存放打印机型号 */
	private Hashtable modelCache;

	/** 存放打印机端口 */
	private Hashtable portCache;

	/** 存放打印机注释 */
	private Hashtable noteCache;

	/** 存放打印机状态 */
	private Hashtable statusCache;

	/** 右边选项的滚动区 */
	private JScrollPane scrollPane;

	/** 返回按钮 */
	private JButton backButton;

	/** 打印按钮 */
	protected JButton printButton;

	private EMenuItem printMenuItem;

	/** 左侧强调色面板 */
	private EPanel toolbarPanel;

	/** 滚动区里的选项面板 */
	private EPanel settingsPanel;

	/** 缩放滑动条 */
	protected ZoomSlider zoomBar;

	private DropDownButton printerMenu;

	private MenuItemEntry[] printerItems;

	private EMenuItem printToFileItem;

	private ETPLabel printPropsLabel;

	private ELabel headerLabel;

	private ArrowTextField copiesSpinner;

	private ELabel copiesLabel;

	/** 打印范围下拉菜单 */
	private DropDownButton settingsMenu;

	private MenuItemEntry slideAllItem;

	private MenuItemEntry slideCurrentItem;

	private MenuItemEntry slideRangeItem;

	private MenuItemEntry slideSelectedItem;

	/** 自定义放映的菜单项 */
	private EMenuItem[] customItems;

	/** 打印隐藏幻灯片 */
	private EMenuItem hideSlidesItem;

	private ELabel rangeLabel;

	/** 幻灯片范围输入框 */
	private ETextField rangeField;

	private DocumentModel rangeHandler;

	/** 打印版式下拉菜单 */
	private DropDownButton duplexMenu;

	/** 打印版式的选项 */
	private MenuItemEntry[] duplexItems;

	/** 幻灯片加框 */
	private EMenuItem frameItem;

	/** 根据纸张调整大小 */
	private EMenuItem fitItem;

	/** 单双面下拉菜单 */
	private DropDownButton pageSideMenu;

	private MenuItemEntry[] sideItems;

	/** 逐份打印下拉菜单 */
	private DropDownButton collateMenu;

	/** 逐份打印的选项 */
	private MenuItemEntry[] collateItems;

	/** 方向下拉菜单 */
	private DropDownButton orientationMenu;

	/** 方向的选项 */
	private MenuItemEntry[] orientationItems;

	/** 颜色下拉菜单 */
	private DropDownButton colorMenu;

	/** 颜色的选项 */
	private MenuItemEntry[] colorItems;

	/** 页眉和页脚 */
	private ETPLabel headerFooterLabel;

	/** 预览视图 */
	private EPanel previewHost;

	private static EArrowButton prevPageButton;

	private static ETextField pageNumberField;

	private static EArrowButton nextPageButton;

	private EMenuItem settingsItem;

	private ELabel pageCountLabel;

	ActionInfo previewPane;

	private Icon[] printerIcons;

	private String[] printerKeys;

	/** 选中的对号 */
	private ImageIcon checkedIcon;

	/** 未选中的对号 */
	private ImageIcon uncheckedIcon;

	/** 当前打印机是否支持双面 */
	private static boolean duplexMode = true;

	private int duplexValue;

	/** 单双面选项的名称 */
	private String[] sideNames;

	/** 单双面选项的说明 */
	private String[] sideLabels;

	String[] customNames;

	private int resizeCount;

	private Vector printerItemsVec;

	private Vector settingsItemsVec;

	private Vector sideItemsVec;

	private Vector collateItemsVec;

	private Vector orientationVec;

	private Vector colorVec;

	private MenuGroup layoutGroup;

	private MenuGroup layoutGroupAlt;

	private int panelWidth;

	private int panelHeight;

	public PrintPreviewPanel3(AppContext2 context, PrintController controller, int index, PrintPropertyHost host, int width, int height) {
		this.appContext = context;
		this.setBackground(new Color(241, 241, 241));
		dialog = host;
		this.printerManager = controller;
		viewIndex = index;
		panelWidth = width;
		panelHeight = height;

		setBorder(new LineBorder(PaintGraphics.tabScheme));

		initPrinters();
		initComponents();
		doLayout();
		initPreview();
		refreshMenus();
		refreshPageCount();
		restorePrinterState();
		initPrintMenuItem();
		defaultFocus = hasPrinters ? printButton : rangeField;

		MainControl mainControl = (MainControl) context.getMainControl();
		boolean isOpenBackStage = mainControl.isBackstageOpen();
		if (isOpenBackStage)
			printButton.addKeyListener(new PrintKeyHandler(this));
		setOpaque(true);

	}

	private void refreshPageCount() {
		pageNumberField.setText(Integer.toString(FormatUtil.getCurrentPage(document)));
		currentPage = Integer.parseInt(pageNumberField.getText());

		if (PreviewContext.viewMode != 3) {
			if (PreviewContext.editorView.getPages() == null)
				totalPages = 1;
			else
				totalPages = PreviewContext.editorView.getPages().length;

		} else {
			if (PreviewContext.pageView != null) {
				PageLayoutView layoutView = (PageLayoutView) PreviewContext.pageView;
				totalPages = layoutView.getStoreCount();

			}
		}

		if (Integer.parseInt(pageNumberField.getText()) == 1)
			prevPageButton.setEnabled(false);
		if ((totalPages == 1) || (Integer.valueOf(pageNumberField.getText()).intValue() == totalPages))
			nextPageButton.setEnabled(false);

		pageCountLabel.setText("共 " + totalPages + " 页");

	}

	private void initPrintMenuItem() {
		Icon icon = appContext.menuResource.getIcon(20049);
		printMenuItem = new EMenuItem("", icon, 32768, 200);
		printMenuItem.addActionListener(this);

		EBeanUtilities.added(printMenuItem, this, WindowMetrics.PANEL_WIDTH - LayoutMetrics.GAP_MEDIUM - LayoutMetrics.ICON_SIZE, LayoutMetrics.GAP_MEDIUM,
				LayoutMetrics.ICON_SIZE, LayoutMetrics.ICON_SIZE);
	}

	private void initPrinters() {
		checkedIcon = ImageLoader.getIcon(6551);
		uncheckedIcon = ImageLoader.getIcon(6524);
		Image tmpImg1 = uncheckedIcon.getImage();
		tmpImg1 = tmpImg1.getScaledInstance(LayoutMetrics.SMALL_ICON_SIZE, LayoutMetrics.SMALL_ICON_SIZE, Image.SCALE_SMOOTH);
		uncheckedIcon = new ImageIcon(tmpImg1);
		if (printerIcons == null || printerDisplayNames == null) {
			printerList = PrintController.getCachedPrinterList();
			if (null == printerList)
				hasPrinters = false;
			else {
				hasPrinters = true;
				printerList = PrintConstants2.sortStrings(printerList, false, false);
				if (UIConstants.OS == 0) {
					printerNames = ENativeMethods.getPrinterNameAndIconPath();
					if (null != printerNames) {
						// 每三个元素一组：打印机名称、注册表名称、图标路径
						hasPrinters = true;
						int printerNum = printerNames.length / 3;
						ImageInfo imageLoader = CachedImageLoader.getService();
						printerIcons = new ImageIcon[printerNum];
						printerDisplayNames = new String[printerNum];
						printerKeys = new String[printerNum];

						for (int j = 0; j < printerNum; j++) {
							printerKeys[j] = printerNames[j * 3 + 1];
						}

						for (int k = 0; k < printerNum; k++) {
							for (int v = 0; v < printerNum; v++) {
								if (printerKeys[v].equals(printerList[k])) {
									printerDisplayNames[k] = printerNames[v * 3];

									BufferedImage safeImage = imageLoader.loadImage(printerNames[3 * v + 2], LayoutMetrics.ICON_SIZE, LayoutMetrics.ICON_SIZE, 0,
											null);
									printerIcons[k] = new ImageIcon(safeImage);
								}
							}
						}
					} else {
						hasPrinters = false;
					}
				} else if (UIConstants.OS == 1) {
					printerDisplayNames = PrintController.getCachedPrinterList();
					if (null != printerDisplayNames) {
						hasPrinters = true;
						int printerNum = printerDisplayNames.length;
						printerIcons = new ImageIcon[printerNum];

						String defaultPrinterName = PrintController.getDefaultPrinter();
						for (int v = 0; v < printerNum; v++) {
							if (printerDisplayNames[v].equals(defaultPrinterName)) { // 默认打印机使用选中图标
								printerIcons[v] = ImageLoader.getIcon(6653);
							} else {
								printerIcons[v] = ImageLoader.getIcon(6652);
							}
						}
					} else {
						hasPrinters = false;
					}
				}
			}
			if (!hasPrinters) {
				printerDisplayNames = null;
				printerIcons = null;
				printerKeys = null;
			}
		}
	}

	/**
	 * 显示指定页码的预览页
	 */
	private void setPreviewPage(int index) {
		FormatUtil.gotoPage(document, index);
	}

	private void initComponents() {
		initSettings();
		initOptions();
		initTitle();
		initToolbar();
		initPreviewArea();
		initPreviewControls();
		addListeners();
	}

	/**
	 * 刷新菜单选项, 选中当前设置对应的选项
	 */
	private void refreshMenus() {
		updatePrinterSelection();
		updateRangeSelection();
		updateCollateSelection();
		if (!printDoc.isLandscape()) {
			orientationMenu.setText(PrintPreviewStrings.ORIENTATION_NAMES[0]);
			orientationMenu.setIcon(ImageLoader.getIcon(PrintPreviewStrings.ORIENTATION_ICONS[0]));
		} else {
			orientationMenu.setText(PrintPreviewStrings.ORIENTATION_NAMES[1]);
			orientationMenu.setIcon(ImageLoader.getIcon(PrintPreviewStrings.ORIENTATION_ICONS[1]));
		}

		updateColorSelection();

	}

	private void initSettings() {
		hasPrinters = printerList != null && printerList.length > 0;
		if (!ShapeUtil.inPictureExport) {
			printDoc = (app.imagecache.DocumentModel) appContext.getViewHandler().queryValue(46, null);
			printSettings = printerManager.getSettingsFromDoor(printDoc);
		} else {
			printDoc = PreviewContext.presentation;
			printSettings = printerManager.getSettingsFromDoor(PreviewContext.presentation);
		}

		printSettings.setShowProgress(hasPrinters);
		printSettings.setEndPage(1);

		String defaultPrinterName = PrintController.getDefaultPrinter();

		if (hasPrinters && !defaultPrinterName.startsWith(appContext.getSelectedPrinter())) {
			printSettings.setPrinterChosen(true);
			printerManager.setPrintStarted(true);
		}

		if (appContext.getSelectedPrinter() != "") {
			printSettings.setPrinterName(appContext.getSelectedPrinter());
			printerManager.setPrinter(appContext.getSelectedPrinter());
		}
		isDefault = printSettings.isPrinterChosen();

		isFirstRun = printDoc.isLandscape();
		isReadOnly = printDoc.hasSelection();
		if (!isReadOnly) {
			if ((PreviewContext.activeSettings != null) && !printSettings.isPrintCurrent() && !printSettings.isPrintRange()) {
				PreviewContext.activeSettings.setPrintAll(true);
				PreviewContext.activeSettings.setPrintCurrent(false);
				PreviewContext.activeSettings.setPrintSelection(false);
				PreviewContext.activeSettings.setPrintRange(false);
			}
		}

		hasFixedSettings = printSettings.getCacheEnabled();

		if (printSettings.isQuickLayout()) {
			hasFixedSettings = false;
		}
		printerName = printSettings.getPrinterName();
		infoCache = new Hashtable();
		printerInfo = new String[4];
		modelCache = new Hashtable();
		portCache = new Hashtable();
		noteCache = new Hashtable();
		statusCache = new Hashtable();
		printSettings.setPrinterInfo(appContext.getViewHandler());
		printSettings.setPrintContext(appContext.getPrintContext());
	}

	/**
	 * 打印预览和打印
	 */
	private void initTitle() {
		ELabel title = new ELabel("打印预览和打印");
		title.setBackground(accentColor);
		title.setForeground(Color.GRAY);
		if (UIConstants.OS == 1) {
			title.setFont(FileTypes.scaledFont(14, 1));
		} else {
			title.setFont(new Font(UIConstants.FONT_NAME, Font.BOLD, UIConstants.DPIAdjust(14)));
		}
		EBeanUtilities.added(title, this, WindowMetrics.PANEL_WIDTH / 2 - WindowMetrics.TITLE_OFFSET, LayoutMetrics.TITLE_Y, WindowMetrics.TITLE_WIDTH,
				LayoutMetrics.ICON_SIZE);
	}

	/**
	 * 初始化左侧的返回和打印按钮
	 */
	private void initToolbar() {
		int offsetX = WindowMetrics.NAV_OFFSET;
		int offsetY = 0;

		toolbarPanel = new EPanel();
		toolbarPanel.setBackground(accentColor);
		EBeanUtilities.added(toolbarPanel, this, 0, offsetY, WindowMetrics.SIDEBAR_WIDTH, panelHeight);
		toolbarPanel.setOpaque(true);

		// 返回按钮
		offsetY += WindowMetrics.SIDEBAR_TOP;

		backButton = new JButton();
		ImageIcon image = ImageLoader.getCachedIcon(6615, true);
		Image tmpImg = image.getImage();
		tmpImg = tmpImg.getScaledInstance(WindowMetrics.SIDEBAR_BUTTON_SIZE, WindowMetrics.SIDEBAR_BUTTON_SIZE, Image.SCALE_SMOOTH);
		image = new ImageIcon(tmpImg);
		backButton.setIcon(image);
		backButton.setBackground(accentColor);
		backButton.setBorderPainted(false);
		EBeanUtilities.added(backButton, toolbarPanel, offsetX, offsetY, WindowMetrics.SIDEBAR_BUTTON_SIZE, WindowMetrics.SIDEBAR_BUTTON_SIZE);
		offsetY += (WindowMetrics.SIDEBAR_BUTTON_SIZE);

		ELabel backsLabel = new ELabel("返回");
		backsLabel.setForeground(Color.WHITE);
		backsLabel.setFont(new Font(UIConstants.FONT_NAME, Font.BOLD, UIConstants.DPIAdjust(14)));
		EBeanUtilities.added(backsLabel, toolbarPanel, offsetX, offsetY, WindowMetrics.SIDEBAR_BUTTON_SIZE, WindowMetrics.SIDEBAR_BUTTON_SIZE);
		offsetY += (WindowMetrics.SIDEBAR_BUTTON_SIZE + LayoutMetrics.GAP_SMALL);

		// 打印按钮
		printButton = new JButton();
		printButton.setBackground(accentColor);
		image = ImageLoader.getCachedIcon(6616, true);
		Image tmp1Img = image.getImage();
		tmp1Img = tmp1Img.getScaledInstance(WindowMetrics.SIDEBAR_BUTTON_SIZE, WindowMetrics.SIDEBAR_BUTTON_SIZE, Image.SCALE_SMOOTH);
		image = new ImageIcon(tmp1Img);
		printButton.setIcon(image);
		printButton.setBorderPainted(false);
		printButton.setFocusable(false);
		EBeanUtilities.added(printButton, toolbarPanel, offsetX, offsetY, WindowMetrics.SIDEBAR_BUTTON_SIZE, WindowMetrics.SIDEBAR_BUTTON_SIZE);
		offsetY += (WindowMetrics.SIDEBAR_BUTTON_SIZE);

		ELabel printLabel = new ELabel("打印");
		printLabel.setForeground(Color.WHITE);
		printLabel.setFont(new Font(UIConstants.FONT_NAME, Font.BOLD, UIConstants.DPIAdjust(14)));
		EBeanUtilities.added(printLabel, toolbarPanel, offsetX, offsetY, WindowMetrics.SIDEBAR_BUTTON_SIZE, WindowMetrics.SIDEBAR_BUTTON_SIZE);
		if (UIConstants.OS == 1) {
			backsLabel.setFont(FileTypes.scaledFont(14, 1));
			printLabel.setFont(FileTypes.scaledFont(14, 1));
		} else {
			backsLabel.setFont(new Font(UIConstants.FONT_NAME, Font.BOLD, UIConstants.DPIAdjust(14)));

			printLabel.setFont(new Font(UIConstants.FONT_NAME, Font.BOLD, UIConstants.DPIAdjust(14)));
		}

	}

	private void initOptions() {

		document = EditorHelper.getActiveEditor(appContext);
		if (printerItemsVec == null) {

			// 添加本机上所有打印机的选项
			printerItemsVec = new Vector();

			if (hasPrinters) {
				printerCount = printerList.length;
				printerIdList = new String[printerCount];
				printerIdList = printerList;
				int count = printerIdList.length;
				printerItems = new MenuItemEntry[printerDisplayNames.length];
				if (UIConstants.OS == 0) {
					PrintConstants2.refreshDefaultPrinter();
					for (int i = 0; i < count; i++) {
						if (infoCache.get(printerIdList[i]) == null) {
							printerInfo = PrintConstants2.getPrinterAttributes(printerIdList[i]);
							infoCache.put(printerIdList[i], printerInfo);
							modelCache.put(printerIdList[i], printerInfo[0]);
							statusCache.put(printerIdList[i], printerInfo[3]);
						} else {
							printerInfo[0] = (String) (modelCache.get(printerIdList[i]));
							printerInfo[3] = (String) (statusCache.get(printerIdList[i]));
						}

						printerItems[i] = new MenuItemEntry(null, null, 0, null, printerInfo[3]);
						fitItemLabel(printerDisplayNames[i], printerItems[i], 180, 1);
						printerItems[i].setItemIcon(printerIcons[i]);

						// 当前的打印机
						if (printerName.equals(printerList[i]))
							printerItems[i].setSelected(true);
						else
							printerItems[i].setSelected(false);
						printerItems[i].addActionListener(this);
						printerItems[i].addMouseListener(this);
						printerItems[i].addMouseMotionListener(this);
						printerItemsVec.add(printerItems[i]);
					}
				} else {
					for (int i = 0; i < count; i++) {
						String[] printerStatusInfo = ENativeMethods.getPrinterStatusInfo(printerIdList[i].trim());
						int status = (printerStatusInfo != null) ? Integer.parseInt(printerStatusInfo[0]) : 0;
						printerInfo[0] = (printerStatusInfo != null) ? printerStatusInfo[1] : null;
						switch (status) {
						case 0x03:
							printerInfo[3] = "空闲";
							break;
						case 0x04:
							printerInfo[3] = "正忙";
							break;
						case 0x05:
							printerInfo[3] = "暂停";
							break;
						default:
							printerInfo[3] = "未知";
							break;
						}
						printerItems[i] = new MenuItemEntry(null, null, 0, printerDisplayNames[i], printerInfo[3]);
						fitItemLabel(printerDisplayNames[i], printerItems[i], 180, 1);
						printerItems[i].setItemIcon(printerIcons[i]);
						printerItems[i].addActionListener(this);
						printerItems[i].addMouseListener(this);
						printerItems[i].addMouseMotionListener(this);
						printerItemsVec.add(printerItems[i]);
					}
				}

			} else {
				printerIdList = new String[1];
				printerIdList[0] = "未安装打印机";
				printerItems = new MenuItemEntry[printerIdList.length];

				printerItems[0] = new MenuItemEntry(null, ImageLoader.getIcon(6652), 1, printerIdList[0], null);
				printerItems[0].setSelected(true);
				printerItemsVec.add(printerItems[0]);

			}

			printToFileItem = EMenuItem.create("打印到文件", null, 0, 1073741824);
			printToFileItem.setPreferredSize(new Dimension(WindowMetrics.MENU_ITEM_WIDTH, WindowMetrics.MENU_ITEM_HEIGHT));
			printToFileItem.addActionListener(this);

			printerItemsVec.add(printToFileItem);

			if (!hasPrinters) {
				printToFileItem.setEnabled(false);
			}
		}

		// 打印范围的下拉菜单
		if (settingsItemsVec == null) {
			settingsItemsVec = new Vector();
			ELabel slidesLabel = new ELabel("幻灯片");
			slidesLabel.setPreferredSize(new Dimension(WindowMetrics.MENU_ITEM_WIDTH, WindowMetrics.MENU_HEADER_HEIGHT));
			slidesLabel.setFont(new Font(UIConstants.FONT.getFontName(), Font.BOLD, UIConstants.FONT.getSize()));
			slidesLabel.setBackground(new Color(235, 235, 235));
			slidesLabel.setOpaque(true);

			settingsItemsVec.add(slidesLabel);

			slideAllItem = new MenuItemEntry(null, ImageLoader.getIcon(PrintPreviewStrings.RANGE_ICONS[0]), 0, PrintPreviewStrings.RANGE_NAMES[0],
					PrintPreviewStrings.RANGE_DESCRIPTIONS[0]);
			slideCurrentItem = new MenuItemEntry(null, ImageLoader.getIcon(PrintPreviewStrings.RANGE_ICONS[1]), 0, PrintPreviewStrings.RANGE_NAMES[1],
					PrintPreviewStrings.RANGE_DESCRIPTIONS[1]);
			slideRangeItem = new MenuItemEntry(null, ImageLoader.getIcon(PrintPreviewStrings.RANGE_ICONS[2]), 0, PrintPreviewStrings.RANGE_NAMES[2],
					PrintPreviewStrings.RANGE_DESCRIPTIONS[2]);
			slideSelectedItem = new MenuItemEntry(null, ImageLoader.getIcon(PrintPreviewStrings.RANGE_ICONS[3]), 0, PrintPreviewStrings.RANGE_NAMES[3],
					PrintPreviewStrings.RANGE_DESCRIPTIONS[3]);

			slideAllItem.addActionListener(this);
			slideCurrentItem.addActionListener(this);
			slideRangeItem.addActionListener(this);
			slideSelectedItem.addActionListener(this);

			settingsItemsVec.add(slideAllItem);
			settingsItemsVec.add(slideCurrentItem);
			settingsItemsVec.add(slideRangeItem);
			settingsItemsVec.add(slideSelectedItem);

			hideSlidesItem = EMenuItem.create("打印隐藏幻灯片(H)", uncheckedIcon, 0, 1073741824);
			hideSlidesItem.setMnemonic('H');
			hideSlidesItem.setPreferredSize(new Dimension(WindowMetrics.MENU_ITEM_WIDTH, WindowMetrics.MENU_ITEM_HEIGHT));
			hideSlidesItem.addActionListener(this);
			settingsItemsVec.add(hideSlidesItem);

			// 初始化自定义放映模式列表
			initCustomItems();
		}

		int count = PrintPreviewStrings.LAYOUT_NAMES.length;
		Object[] tempItems = new Object[count + 2 - 8];
		Object[] tempItems2 = new Object[count + 2 - 3];
		tempItems[1] = 3;
		tempItems2[1] = 3;

		// 打印版式
		if (duplexItems == null) {
			duplexItems = new MenuItemEntry[count];
			for (int k = 0; k < count; k++) {
				duplexItems[k] = new MenuItemEntry(null, ImageLoader.getIcon(PrintPreviewStrings.LAYOUT_ICONS[k]), 5, PrintPreviewStrings.LAYOUT_NAMES[k], null);

				duplexItems[k].setPreferredSize(new Dimension(WindowMetrics.LAYOUT_ITEM_WIDTH, WindowMetrics.LAYOUT_ITEM_HEIGHT));
				duplexItems[k].addActionListener(this);

			}
			for (int i = 2; i < count + 2 - 8; i++)
				tempItems[i] = duplexItems[i - 2];
			MenuDataBuilder tmp = MenuDataBuilder.create(-1, -1, 32768, null, 0, 0, tempItems);
			tmp.modify(0, 30, '\u0001');
			tmp.modify(1, null, '\0');
			tmp.setItemSize(new Dimension(WindowMetrics.LAYOUT_ITEM_WIDTH, WindowMetrics.LAYOUT_ITEM_HEIGHT));
			layoutGroup = new MenuGroup("打印版式", tmp, this);

			for (int i = 2; i < count + 2 - 3; i++)
				tempItems2[i] = duplexItems[i + 1];
			MenuDataBuilder tmp2 = MenuDataBuilder.create(-1, -1, 32768, null, 0, 0, tempItems2);
			tmp2.modify(0, 30, '\u0001');
			tmp2.modify(1, null, '\0');
			tmp2.setItemSize(new Dimension(WindowMetrics.LAYOUT_ITEM_WIDTH, WindowMetrics.LAYOUT_ITEM_HEIGHT));
			layoutGroupAlt = new MenuGroup(PrintPreviewStrings.LAYOUT_GROUP_NAMES[1], tmp2, this);

			frameItem = EMenuItem.create("幻灯片加框(M)", null, 0, 1073741824);
			frameItem.setMnemonic('M');
			frameItem.setPreferredSize(new Dimension(WindowMetrics.LAYOUT_ITEM_WIDTH * 3, WindowMetrics.MENU_ITEM_HEIGHT));
			fitItem = EMenuItem.create("根据纸张调整大小(F)", null, 0, 1073741824);

			fitItem.setMnemonic('F');
			fitItem.setPreferredSize(new Dimension(WindowMetrics.LAYOUT_ITEM_WIDTH * 3, WindowMetrics.MENU_ITEM_HEIGHT));
			frameItem.addActionListener(this);
			fitItem.addActionListener(this);
		}
		// 单双面下拉框的内容
		if (sideItemsVec == null) {
			sideItemsVec = new Vector();
			if (hasPrinters) {
				updateDuplexOptions(printerName.trim());
			} else {
				setSideNames(PrintPreviewStrings.DUPLEX_NAMES);
				setSideLabels(PrintPreviewStrings.DUPLEX_DESCRIPTIONS);

			}

			sideItems = new MenuItemEntry[sideNames.length];
			int sideCount = sideNames.length;

			for (int i = 0; i < sideCount; i++) {
				sideItems[i] = new MenuItemEntry(null, null, 0, sideNames[i], sideLabels[i]);
				int duplexCount = PrintPreviewStrings.DUPLEX_NAMES.length;

				// 根据选项名称设置对应的图标
				for (int j = 0; j < duplexCount; j++) {
					if (PrintPreviewStrings.DUPLEX_NAMES[j].equals(sideItems[i].getTitle())) {
						sideItems[i].setItemIcon(ImageLoader.getIcon(PrintPreviewStrings.DUPLEX_ICONS[j]));
					}
				}
				sideItems[i].addActionListener(this);
				sideItemsVec.add(sideItems[i]);
			}
		}

		// 逐份打印的内容
		if (collateItemsVec == null) {
			collateItemsVec = new Vector();
			collateItems = new MenuItemEntry[PrintPreviewStrings.COLLATE_NAMES.length];
			int collateCount = collateItems.length;

			for (int i = 0; i < collateCount; i++) {
				collateItems[i] = new MenuItemEntry(null, ImageLoader.getIcon(6630 + i), 0, PrintPreviewStrings.COLLATE_NAMES[i],
						PrintPreviewStrings.COLLATE_DESCRIPTIONS[i]);
				collateItems[i].addActionListener(this);

				collateItemsVec.add(collateItems[i]);
			}

		}
		// 方向的内容
		if (orientationVec == null) {
			orientationVec = new Vector();
			orientationItems = new MenuItemEntry[PrintPreviewStrings.ORIENTATION_NAMES.length];

			int orientationCount = orientationItems.length;
			for (int i = 0; i < orientationCount; i++) {
				orientationItems[i] = new MenuItemEntry(null, ImageLoader.getIcon(PrintPreviewStrings.ORIENTATION_ICONS[i]), 1,
						PrintPreviewStrings.ORIENTATION_NAMES[i], null);
				orientationItems[i].addActionListener(this);

				orientationVec.add(orientationItems[i]);
			}
		}
		// 颜色的内容
		if (colorVec == null) {
			colorVec = new Vector();
			colorItems = new MenuItemEntry[PrintPreviewStrings.COLOR_NAMES.length];

			int colorNum = colorItems.length;
			for (int i = 0; i < colorNum; i++) {
				colorItems[i] = new MenuItemEntry(null, ImageLoader.getIcon(PrintPreviewStrings.COLOR_ICONS[i]), 1, PrintPreviewStrings.COLOR_NAMES[i], null);
				colorItems[i].addActionListener(this);

				colorVec.add(colorItems[i]);
			}
		}
	}

	/**
	 * 右边选项的内容
	 */
	private void initPreviewArea() {
		scrollPane = new JScrollPane();
		EBeanUtilities.added(scrollPane, this, WindowMetrics.SIDEBAR_WIDTH, 0, WindowMetrics.OPTIONS_WIDTH, panelHeight + LayoutMetrics.SCROLL_EXTRA);
		scrollPane.addMouseListener(this);

		int offsetX = WindowMetrics.OPTIONS_LEFT;
		int offsetY = 0;

		settingsPanel = new EPanel();
		settingsPanel.setBackground(new Color(241, 241, 241));
		settingsPanel.addMouseListener(this);

		offsetY += (WindowMetrics.OPTIONS_TOP - WindowMetrics.SECTION_LABEL_HEIGHT - WindowMetrics.ROW_GAP * 2);

		ELabel printerLabel = new ELabel("打印机");

		printerLabel.setFont(new Font(UIConstants.FONT_NAME, Font.PLAIN, UIConstants.DPIAdjust(18)));
		printerLabel.setForeground(Color.BLACK);
		EBeanUtilities.added(printerLabel, settingsPanel, offsetX, offsetY, WindowMetrics.SECTION_LABEL_WIDTH
				+ (UIConstants.OS == 1 ? WindowMetrics.DROPDOWN_HEIGHT : 0), WindowMetrics.SECTION_LABEL_HEIGHT);

		offsetY += (WindowMetrics.SECTION_LABEL_HEIGHT + WindowMetrics.ROW_GAP * 2);

		printerMenu = new DropDownButton(null, null, 0, null, null);
		MenuData.addComponents(printerMenu, MenuData.getComponents(printerItemsVec, null, -1, 0)); // 弹出式菜单的初始化
		EBeanUtilities.added(printerMenu, settingsPanel, offsetX, offsetY, WindowMetrics.DROPDOWN_WIDTH, WindowMetrics.DROPDOWN_HEIGHT);
		offsetY += (WindowMetrics.DROPDOWN_HEIGHT + LayoutMetrics.GAP_MEDIUM);

		printPropsLabel = new ETPLabel("打印机属性", null, null);
		printPropsLabel.setFont(UIConstants.FONT);
		printPropsLabel.setForeground(Color.BLUE);
		EBeanUtilities.added(printPropsLabel, settingsPanel, WindowMetrics.LINK_LEFT, offsetY, WindowMetrics.SECTION_LABEL_WIDTH,
				WindowMetrics.MENU_HEADER_HEIGHT);

		int extraWidth = 0;
		offsetY += LayoutMetrics.ICON_SIZE + LayoutMetrics.GAP_SMALL;
		ELabel copiesTextLabel = new ELabel("份数:");
		copiesTextLabel.setFont(UIConstants.TITLE_FONT);
		EBeanUtilities.added(copiesTextLabel, settingsPanel, offsetX, offsetY, WindowMetrics.FIELD_LABEL_WIDTH + extraWidth, LayoutMetrics.ICON_SIZE
				+ LayoutMetrics.GAP_SMALL);

		copiesSpinner = new ArrowTextField(1, 1, 10, spinnerWidth);
		copiesSpinner.setFont(UIConstants.TITLE_FONT);
		copiesSpinner.setRange(1.0, 32767.0, true, false, 1.0);
		copiesSpinner.refresh();
		copiesSpinner.addChangeListener(this);
		EBeanUtilities.added(copiesSpinner, settingsPanel, offsetX + WindowMetrics.FIELD_LABEL_WIDTH + extraWidth, offsetY, WindowMetrics.DROPDOWN_WIDTH
				- WindowMetrics.FIELD_LABEL_WIDTH - extraWidth, LayoutMetrics.ICON_SIZE + LayoutMetrics.GAP_SMALL);

		offsetY += (LayoutMetrics.ICON_SIZE + LayoutMetrics.GAP_SMALL + WindowMetrics.ROW_GAP * 2);

		ELabel printLabel = new ELabel("设置");
		printLabel.setFont(new Font(UIConstants.FONT_NAME, Font.PLAIN, UIConstants.DPIAdjust(18)));
		EBeanUtilities.added(printLabel, settingsPanel, offsetX, offsetY, WindowMetrics.SECTION_LABEL_WIDTH, WindowMetrics.SECTION_LABEL_HEIGHT);

		offsetY += (WindowMetrics.SECTION_LABEL_HEIGHT + WindowMetrics.ROW_GAP * 2);

		settingsMenu = new DropDownButton(null, null, 0, null, null);
		MenuData.addComponents(settingsMenu, MenuData.getComponents(settingsItemsVec, null, -1, 0)); // 弹出式菜单的初始化
		EBeanUtilities.added(settingsMenu, settingsPanel, offsetX, offsetY, WindowMetrics.DROPDOWN_WIDTH, WindowMetrics.DROPDOWN_HEIGHT);
		offsetY += (WindowMetrics.DROPDOWN_HEIGHT + WindowMetrics.ROW_GAP);

		ELabel rangeTextLabel = new ELabel("幻灯片:");
		rangeTextLabel.setFont(UIConstants.TITLE_FONT);
		EBeanUtilities.added(rangeTextLabel, settingsPanel, offsetX, offsetY, WindowMetrics.FIELD_LABEL_WIDTH + LayoutMetrics.GAP_SMALL, LayoutMetrics.ICON_SIZE
				+ LayoutMetrics.GAP_SMALL);

		String rangeText = printSettings.getRangeText();
		rangeField = new ETextField();
		rangeField.setFont(UIConstants.FONT);
		if (rangeText != null && rangeText.length() >= 1) {
			rangeField.setText(rangeText);
		} else {
			rangeField.setText("输入页码或页码范围。");
		}
		rangeField.setToolTipText("幻灯片序号或范围，如: 1,3,5-9。");
		rangeHandler = rangeField.getTextModel();
		EBeanUtilities.added(rangeField, settingsPanel, offsetX + WindowMetrics.FIELD_LABEL_WIDTH + LayoutMetrics.GAP_SMALL, offsetY,
				WindowMetrics.DROPDOWN_WIDTH - WindowMetrics.FIELD_LABEL_WIDTH - LayoutMetrics.GAP_SMALL, LayoutMetrics.ICON_SIZE + LayoutMetrics.GAP_SMALL);

		offsetY += LayoutMetrics.ICON_SIZE + LayoutMetrics.GAP_SMALL + WindowMetrics.ROW_GAP;

		duplexMenu = new DropDownButton(null, null, 1, null, null);
		duplexMenu.add(layoutGroup);
		duplexMenu.add(layoutGroupAlt);
		duplexMenu.add(frameItem);
		duplexMenu.add(fitItem);
		EBeanUtilities.added(duplexMenu, settingsPanel, offsetX, offsetY, WindowMetrics.DROPDOWN_WIDTH, WindowMetrics.DROPDOWN_HEIGHT);
		offsetY += WindowMetrics.DROPDOWN_HEIGHT + WindowMetrics.ROW_GAP;

		pageSideMenu = new DropDownButton(null, null, 0, null, null);
		MenuData.addComponents(pageSideMenu, MenuData.getComponents(sideItemsVec, null, -1, 0));
		EBeanUtilities.added(pageSideMenu, settingsPanel, offsetX, offsetY, WindowMetrics.DROPDOWN_WIDTH, WindowMetrics.DROPDOWN_HEIGHT);
		offsetY += WindowMetrics.DROPDOWN_HEIGHT + WindowMetrics.ROW_GAP;

		collateMenu = new DropDownButton(null, null, 0, null, null);
		MenuData.addComponents(collateMenu, MenuData.getComponents(collateItemsVec, null, -1, 0));
		EBeanUtilities.added(collateMenu, settingsPanel, offsetX, offsetY, WindowMetrics.DROPDOWN_WIDTH, WindowMetrics.DROPDOWN_HEIGHT);
		offsetY += WindowMetrics.DROPDOWN_HEIGHT + WindowMetrics.ROW_GAP;

		orientationMenu = new DropDownButton(null, null, 0, null, null);
		MenuData.addComponents(orientationMenu, MenuData.getComponents(orientationVec, null, -1, 0));
		EBeanUtilities.added(orientationMenu, settingsPanel, offsetX, offsetY, WindowMetrics.DROPDOWN_WIDTH, WindowMetrics.DROPDOWN_HEIGHT);
		if (!hasPrinters) {
			printButton.setEnabled(false);
			copiesSpinner.setEnabled(false);
			printPropsLabel.setEnabled(false);
			pageSideMenu.setEnabled(false);
			orientationMenu.setEnabled(false);
		}
		offsetY += WindowMetrics.DROPDOWN_HEIGHT + WindowMetrics.ROW_GAP;

		colorMenu = new DropDownButton(null, null, 0, null, null);
		MenuData.addComponents(colorMenu, MenuData.getComponents(colorVec, null, -1, 0));
		EBeanUtilities.added(colorMenu, settingsPanel, offsetX, offsetY, WindowMetrics.DROPDOWN_WIDTH, WindowMetrics.DROPDOWN_HEIGHT);
		offsetY += WindowMetrics.DROPDOWN_HEIGHT + LayoutMetrics.GAP_MEDIUM;

		headerFooterLabel = new ETPLabel("页眉和页脚", null, null);
		headerFooterLabel.setFont(UIConstants.FONT);
		headerFooterLabel.setForeground(Color.BLUE);
		EBeanUtilities.added(headerFooterLabel, settingsPanel, WindowMetrics.LINK_LEFT, offsetY, WindowMetrics.SECTION_LABEL_WIDTH,
				WindowMetrics.MENU_HEADER_HEIGHT);

		if (UIConstants.OS == 1) {
			printerLabel.setFont(FileTypes.scaledFont(24, 0));
			printLabel.setFont(FileTypes.scaledFont(16, 0));

		} else {
			printerLabel.setFont(new Font(UIConstants.FONT_NAME, Font.PLAIN, UIConstants.DPIAdjust(18)));
			printLabel.setFont(new Font(UIConstants.FONT_NAME, Font.PLAIN, UIConstants.DPIAdjust(18)));
		}
		if (offsetY + WindowMetrics.MENU_HEADER_HEIGHT > panelHeight) {
			settingsPanel.setPreferredSize(new Dimension(WindowMetrics.OPTIONS_WIDTH, offsetY + WindowMetrics.MENU_HEADER_HEIGHT));
			EBeanUtilities.added(settingsPanel, scrollPane, 0, 0, WindowMetrics.OPTIONS_WIDTH, offsetY + WindowMetrics.MENU_HEADER_HEIGHT);
		} else {
			settingsPanel.setPreferredSize(new Dimension(WindowMetrics.OPTIONS_WIDTH, panelHeight));
			EBeanUtilities.added(settingsPanel, scrollPane, 0, 0, WindowMetrics.OPTIONS_WIDTH, panelHeight);
		}

		scrollPane.setViewportView(settingsPanel);

		scrollPane.setPreferredSize(new Dimension(WindowMetrics.OPTIONS_WIDTH, panelHeight));

		scrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		scrollPane.getVerticalScrollBar().setUnitIncrement(15);

		settingsPanel.setOpaque(true);

	}

	/**
	 * 预览区、翻页控件和缩放条
	 */
	private void initPreviewControls() {

		int offsetX = WindowMetrics.PREVIEW_LEFT;
		if (previewHost == null) {
			previewHost = new EPanel();
		}

		previewHost.setBackground(new Color(241, 241, 241));

		EBeanUtilities.added(previewHost, this, offsetX + LayoutMetrics.ICON_SIZE, WindowMetrics.OPTIONS_TOP, WindowMetrics.PANEL_WIDTH
				- (offsetX + LayoutMetrics.ICON_SIZE) - LayoutMetrics.SMALL_ICON_SIZE, panelHeight - WindowMetrics.OPTIONS_TOP - WindowMetrics.PAGE_BAR_OFFSET
				- WindowMetrics.ROW_GAP * 5);

		previewHost.setOpaque(true);
		offsetX += WindowMetrics.SIDEBAR_BUTTON_SIZE;

		prevPageButton = new EArrowButton(3);
		prevPageButton.setMargin(new Insets(0, 0, 0, 0));
		prevPageButton.setBackground(new Color(241, 241, 241));
		prevPageButton.setBorderPainted(false);
		EBeanUtilities.added(prevPageButton, this, offsetX, panelHeight - WindowMetrics.NAV_OFFSET, LayoutMetrics.ARROW_SIZE, LayoutMetrics.ARROW_SIZE);
		offsetX += LayoutMetrics.ARROW_SIZE;

		pageNumberField = new ETextField();
		pageNumberField.setFont(UIConstants.TITLE_FONT);
		EBeanUtilities.added(pageNumberField, this, offsetX, panelHeight - WindowMetrics.PAGE_BAR_OFFSET, WindowMetrics.PAGE_FIELD_WIDTH,
				WindowMetrics.NAV_OFFSET);
		offsetX += WindowMetrics.PAGE_FIELD_WIDTH;

		pageCountLabel = new ELabel();
		pageCountLabel.setFont(new Font(UIConstants.TITLE_FONT.getFontName(), Font.BOLD, UIConstants.TITLE_FONT.getSize()));
		pageCountLabel.setHorizontalAlignment(SwingConstants.CENTER);

		if (rangeEditor == null) {
			EBeanUtilities.added(pageCountLabel, this, offsetX, panelHeight - WindowMetrics.NAV_OFFSET, WindowMetrics.PAGE_LABEL_WIDTH, LayoutMetrics.ARROW_SIZE);
		}
		offsetX += WindowMetrics.PAGE_LABEL_WIDTH;

		nextPageButton = new EArrowButton(2);
		nextPageButton.setMargin(new Insets(0, 0, 0, 0));
		nextPageButton.setBackground(new Color(241, 241, 241));
		nextPageButton.setBorderPainted(false);
		EBeanUtilities.added(nextPageButton, this, offsetX, panelHeight - WindowMetrics.NAV_OFFSET, LayoutMetrics.ARROW_SIZE, LayoutMetrics.ARROW_SIZE);

		// 缩放滑动条, 单位是百分比
		zoomBar = new ZoomSlider(appContext);
		zoomBar.setRange(10, 500, 100, 10);
		zoomBar.setVisible(true);
		zoomBar.setBounds(WindowMetrics.PANEL_WIDTH - DialogLayout.ZOOM_WIDTH - WindowMetrics.FIELD_LABEL_WIDTH, panelHeight - WindowMetrics.PAGE_BAR_OFFSET,
				DialogLayout.ZOOM_WIDTH, DialogLayout.ZOOM_HEIGHT);
		add(zoomBar);

		settingsItem = (EMenuItem) MenuItemData.createItem(null, this, 0, 0, 0);
		settingsItem.flag |= 0x40000000;
		settingsItem.setToolTipText(PrintPreviewStrings.TOOLTIPS[0]);
		settingsItem.setIcon(ImageLoader.getIcon(6629));
		EBeanUtilities.added(settingsItem, this, WindowMetrics.PANEL_WIDTH - WindowMetrics.NAV_OFFSET, panelHeight - WindowMetrics.SIDEBAR_BUTTON_SIZE,
				LayoutMetrics.SMALL_ICON_SIZE, LayoutMetrics.SMALL_ICON_SIZE);
		if (previewPane != null && previewPanel != null) {
			int w = previewHost.getWidth();
			int h = previewHost.getHeight();

			if (previewPane.active) {
				previewPane.active = false;
			}
			previewPane.setBounds(new Rectangle(0, 0, w, h));
			previewPane.active = true;

			EBeanUtilities.added(previewPanel, previewHost, 0, 0, w, h);
			PreviewContext.presentation.refreshPreview(document);
			document.refresh();
		}

	}

	/**
	 * 添加监听
	 */
	private void addListeners() {
		this.addMouseListener(this);
		backButton.addActionListener(this);
		printButton.addActionListener(this);
		printerMenu.setActionListener(this);
		printPropsLabel.addActionListener(this);
		copiesSpinner.getTextField().addKeyListener(this);
		settingsMenu.setActionListener(this);
		rangeField.addActionListener(this);
		rangeHandler.addDocumentListener(this);
		duplexMenu.setActionListener(this);
		pageSideMenu.setActionListener(this);
		collateMenu.setActionListener(this);
		orientationMenu.setActionListener(this);
		colorMenu.setActionListener(this);
		headerFooterLabel.addActionListener(this);
		prevPageButton.addActionListener(this);
		pageNumberField.addKeyListener(this);
		nextPageButton.addActionListener(this);

		backButton.addMouseListener(this);
		printButton.addMouseListener(this);
		scrollPane.addMouseListener(this);
		settingsPanel.addMouseListener(this);
		printerMenu.addMouseListener(this);
		printerMenu.addMouseMotionListener(this);
		printPropsLabel.addMouseListener(this);
		rangeField.addMouseListener(this);
		settingsMenu.addMouseListener(this);
		duplexMenu.addMouseListener(this);
		pageSideMenu.addMouseListener(this);
		collateMenu.addMouseListener(this);
		orientationMenu.addMouseListener(this);
		colorMenu.addMouseListener(this);
		headerFooterLabel.addMouseListener(this);
		prevPageButton.addMouseListener(this);
		pageNumberField.addMouseListener(this);
		nextPageButton.addMouseListener(this);
		settingsItem.addMouseListener(this);

		backButton.addFocusListener(this);
		printButton.addFocusListener(this);
		printerMenu.addFocusListener(this);
		printPropsLabel.addFocusListener(this);
		copiesSpinner.getTextField().addFocusListener(this);
		rangeField.addFocusListener(this);
		settingsMenu.addFocusListener(this);
		pageSideMenu.addFocusListener(this);
		collateMenu.addFocusListener(this);
		duplexMenu.addFocusListener(this);
		orientationMenu.addFocusListener(this);
		colorMenu.addFocusListener(this);
		prevPageButton.addFocusListener(this);
		pageNumberField.addFocusListener(this);
		nextPageButton.addFocusListener(this);
		headerFooterLabel.addFocusListener(this);
		settingsItem.addFocusListener(this);
	}

	/**
	 * 打印预览的初始化
	 */
	private void initPreview() {
		docModel = appContext.getFrameManager().getActiveDocument();
		CallbackHandler handler = appContext.getViewHandler();
		if (printDoc.preparePrint(docModel, handler, null))
			appContext.getStatusBar().setItemEnabled(13, false);
		PrintPreview2.previewState = PreviewContext.presentation.getPreviewState();
		DoorData previewData = docModel.getObject(15);
		previewData.setTitle("(预览)");
		previewData.setViewMode(1);
		EditorHelper.setPreviewMode(appContext, true);
		appContext.getToolbarManager().setMode(2);
		ShapeUtil.inPictureExport = true;
		previewPane = appContext.getViewFactory().createView(docModel, previewData, false);
		int offsetW = previewHost.getWidth();
		int offsetH = previewHost.getHeight();
		document = EditorHelper.getActiveEditor(appContext);

		previewPane.setBounds(new Rectangle(0, 0, offsetW, offsetH));
		previewPane.active = true;

		RulerView ruleView = (RulerView) EditorHelper.getParentLayout(document);
		if (ruleView != null)
			ruleView.setPreviewMode(true);

		EBeanUtilities.added(createPreviewPanel(docModel, previewPane.getHandler(), handler), previewHost, 0, 0, offsetW, offsetH);
		PreviewContext.presentation.refreshPreview(document);
		document.refresh();
	}

	private EPanel createPreviewPanel(Document2 doc, CallbackHandler viewHandler, CallbackHandler handler) {

		EPanel preview = new EPanel();
		preview.setLayout(null);
		previewPanel = (DocumentPanel) viewHandler;
		previewPanel.setLayoutFlag(false);

		TextEditor editor = previewPanel.getCurrentEditor();
		editor.setEditMode(2);
		previewPanel.getViewController().setLocked(true);
		editor.setEditable(false);

		editor.getCaret().hide();
		editor.getCaret().stopBlink();
		PreviewContext.presentation = (SlideShowDocument) handler.queryValue(46, null);
		printSettings.setStartPage(PreviewContext.presentation.getCurrentSlideIndex() + 1);
		SlideUtils.slideSize = PreviewContext.presentation.getSlideSize();
		PreviewContext.slidePanel = (SlideEditorPanel) handler;

		ShapeUtil.inPictureExport = true;

		PageLayoutView layout = editor.getRootView().getDocumentView().getPageLayout();
		if (layout.getLayoutStyle() == 10) {
			((SingleSlideLayoutView) layout).getPaintOptions().drawFrame = false;
		}
		PrintPreview2.bindEditor(editor);
		previewPanel.addMouseListener(this);
		PreviewContext.attachEditor(editor);

		preview.add(previewPanel);

		preview.setVisible(true);

		previewHost.addMouseListener(this);
		editor.addMouseListener(this);
		return preview;
	}

	@Override
	public void doLayout() {
		super.doLayout();
		resizeCount++;
		if (resizeCount > 3) {
			if (!StringUtils.isNumeric(pageNumberField.getText()) || pageNumberField.getText().equals("")) {
				pageNumberField.setText(Integer.toString(currentPage));
			}
			int pageReal = Integer.valueOf(pageNumberField.getText());

			if (printSettings.getLayoutType() == 0 || printSettings.getLayoutType() == 2) {
				printSettings.setStartPage(Integer.valueOf(pageNumberField.getText()));
			} else if (printSettings.getLayoutType() == 1) {
				if (printSettings.getStartPage() <= (pageReal - 1) * Integer.valueOf(PreviewContext.activeSettings.getSlidesPerPage()).intValue()
						|| printSettings.getStartPage() > pageReal * Integer.valueOf(PreviewContext.activeSettings.getSlidesPerPage()).intValue()) {
					printSettings.setStartPage((pageReal - 1) * Integer.valueOf(PreviewContext.activeSettings.getSlidesPerPage()).intValue() + 1);
				}
			} else if (printSettings.getLayoutType() == 3) {
				printSettings.setStartPage(1);

			}
		}
		if (document != null) {
			PreviewContext.presentation.refreshPreview(document);
			document.refresh();
		}
	}

	/**
	 * 恢复上一次打印机的设置
	 */
	private void restorePrinterState() {
		isReady = false;

		if (printerName == null) {
			printerName = printSettings.getPrinterName();
		}
		initialPrinter = printSettings.getPrinterName();
		String defaultPrinterName = PrintController.getDefaultPrinter();
		if (printerList == null || printerList.length <= 0) { // 没有安装打印机
			printerName = "未安装打印机";

			pageSideMenu.setText(sideNames[0]);
			pageSideMenu.setDescription(sideLabels[0]);
			pageSideMenu.setIcon(ImageLoader.getIcon(PrintPreviewStrings.DUPLEX_ICONS[0]));
			updateSettingsMenus();
			isReady = true;
			return;
		}

		if (!printSettings.isPrinterChosen() && !printerName.equals(defaultPrinterName)) {
			printerName = defaultPrinterName;

		}
		printerCount = printerList.length;
		printerIdList = new String[printerCount];
		printerIdList = printerList;
		if (printerName == null || printerName.equals("")) {
			printerName = defaultPrinterName;
		}

		boolean isPrinterFound = false;
		for (int i = 0; i < printerCount; i++) {
			if ((printerName.equals(defaultPrinterName) || printerName.equals(printerList[i])) && printerName.equals(printerList[i])) {
				selectedDisplayName = printerDisplayNames[i];
				isPrinterFound = true;
				break;
			}
		}
		if (!isPrinterFound) {
			printerName = defaultPrinterName;
		}
		printerIdList = PrintConstants2.sortStrings(printerIdList, false, false);

		if (appContext.getSelectedPrinter() != "") {
			for (int i = 0; i < printerCount; i++) {
				if (appContext.getSelectedPrinter().equals(printerList[i])) {
					selectedDisplayName = printerDisplayNames[i];
				}
			}
		}

		fitMenuLabel(selectedDisplayName, printerMenu, 170, 1);
		updateDuplexOptions(printerName.trim());
		if (UIConstants.OS == 0) {
			int idx = 0;
			for (int i = 0; i < printerCount; i++) {
				if (printerList[i].equals(printerName)) {
					idx = i;
					break;
				}
			}
			if (infoCache.get(printerIdList[idx]) == null) {
				printerInfo = PrintConstants2.getPrinterAttributes(printerIdList[idx]);
				infoCache.put(printerIdList[idx], printerInfo);
				modelCache.put(printerIdList[idx], printerInfo[0]);
				statusCache.put(printerIdList[idx], printerInfo[3]);
			} else {
				printerInfo[0] = (String) (modelCache.get(printerIdList[idx]));
				printerInfo[3] = (String) (statusCache.get(printerIdList[idx]));
			}
			printerMenu.setDescription(printerInfo[3]);
			byte[] data = loadPrintData();
			int duplexSetting = 1;
			if (data != null) {
				ENativeMethods.getCopiesFromData(data);
				duplexSetting = ENativeMethods.getDuplexFromData(data);
			}
			boolean isDuplex;
			if (duplexMode) {
				isDuplex = duplexSetting == 4;
			} else {
				isDuplex = duplexSetting == 2;
			}
			printSettings.setManualDuplex(isDuplex);
			printSettings.setDuplex(duplexSetting);
			pageSideMenu.setText(sideNames[duplexSetting - 1]);
			fitMenuLabel(sideLabels[duplexSetting - 1], pageSideMenu, 150, 2);

			int duplexCount = PrintPreviewStrings.DUPLEX_NAMES.length;

			// 根据选项名称设置单双面的图标
			for (int j = 0; j < duplexCount; j++) {
				if (PrintPreviewStrings.DUPLEX_NAMES[j].equals(sideNames[duplexSetting - 1])) {
					pageSideMenu.setIcon(ImageLoader.getIcon(PrintPreviewStrings.DUPLEX_ICONS[j]));
				}
			}

		} else {
			String[] printerStatusInfo = ENativeMethods.getPrinterStatusInfo(printerName.trim());
			int status = (printerStatusInfo != null) ? Integer.parseInt(printerStatusInfo[0]) : 0;
			printerInfo[0] = (printerStatusInfo != null) ? printerStatusInfo[1] : null;
			switch (status) {
			case 0x03:
				printerInfo[3] = "空闲";
				break;
			case 0x04:
				printerInfo[3] = "正忙";
				break;
			case 0x05:
				printerInfo[3] = "暂停";
				break;
			default:
				printerInfo[3] = "未知";
				break;
			}
			printerMenu.setDescription(printerInfo[3]);
			int duplexSetting = ENativeMethods.getDuplexInfo(printerName.trim(), appContext);

			if (duplexSetting < 1) {
				duplexSetting = 1;
			}
			printSettings.setDuplex(duplexSetting);

			pageSideMenu.setText(sideNames[duplexSetting - 1]);
			fitMenuLabel(sideLabels[duplexSetting - 1], pageSideMenu, 150, 2);

			int duplexCount = PrintPreviewStrings.DUPLEX_NAMES.length;
			for (int j = 0; j < duplexCount; j++) {
				if (PrintPreviewStrings.DUPLEX_NAMES[j].equals(sideNames[duplexSetting - 1])) {
					pageSideMenu.setIcon(ImageLoader.getIcon(PrintPreviewStrings.DUPLEX_ICONS[j]));
				}
			}
			printSettings.setDuplex(duplexSetting);
		}
		if (!printSettings.isCopiesEnabled()) {
			printSettings.getCopies();
			copiesSpinner.setEnabled(false);
		}

		int copies = printSettings.getCopies();
		copiesSpinner.getTextField().setText(String.valueOf(copies));
		updateSettingsMenus();

		printSettings.setReady(true);

		isReady = true;
		printSettings.setCollate(true);
		printSettings.setColorMode(PrintPreviewStrings.COLOR_NAMES[0]);
	}

	/**
	 * 根据打印机是否支持双面，更新单双面的选项
	 */
	private void updateDuplexOptions(String printerId) {
		duplexMode = ENativeMethods.getDuplexInfo(printerId, appContext) > 0;
		if (duplexMode) {
			setSideNames(PrintPreviewStrings.DUPLEX_NAMES);
			setSideLabels(PrintPreviewStrings.DUPLEX_DESCRIPTIONS);
		} else {
			setSideNames(PrintPreviewStrings.SIMPLEX_NAMES);
			setSideLabels(PrintPreviewStrings.SIMPLEX_DESCRIPTIONS);
		}

	}

	private void updateSettingsMenus() {
		setStatusText(printerName);
		if (appContext.getSelectedPrinter() != "") {
			printerManager.setPrinter(appContext.getSelectedPrinter());
		} else {
			printerManager.setPrinter(printerName);

		}

		byte pageLayout = printSettings.getLayoutType();

		if (printSettings.isQuickLayout()) {
			byte paperType = printSettings.getMediaType();
			if (paperType != 1 && paperType != 2 && paperType != 3) {
				if (paperType == 4) {
					pageLayout = 2;
				} else if (paperType == 5) {
					pageLayout = 3;
				} else {
					pageLayout = printSettings.getMediaType();
				}
			} else {
				pageLayout = 1;
			}
			printSettings.setLayoutType(pageLayout);

		}

		byte pageSetting = printSettings.getHandoutType();

		if (printSettings.isQuickLayout()) {
			byte paperType = printSettings.getMediaType();

			if (paperType == 1) {
				pageSetting = 0;
			} else if (paperType == 2) {
				pageSetting = 1;
			} else if (paperType == 3) {
				pageSetting = 3;
			}
			printSettings.setHandoutType(pageSetting);

		}

		if (!hasFixedSettings) {
			if (printSettings.getColorCode() == 1) {
				printSettings.setColorCode((byte) 1);
			} else {
				printSettings.setColorCode((byte) 0);
			}
		}

		if (printSettings.isQuickLayout()) {
			printSettings.setPrintColorMode(printSettings.getTemplateColorMode());
		}

		if (!hasFixedSettings) {
			printSettings.setHorizontalOrder(true);
		}

		if (pageLayout == 1) {
			if (pageSetting > 1) {
				if (printSettings.isHorizontalOrder()) {
					duplexMenu.setText(PrintPreviewStrings.LAYOUT_NAMES[pageSetting + 3]);
					duplexMenu.setDescription(PrintPreviewStrings.LAYOUT_DESCRIPTIONS[pageSetting + 3]);
					duplexMenu.setIcon(ImageLoader.getIcon(PrintPreviewStrings.LAYOUT_ICONS[pageSetting + 3]));
				} else {
					duplexMenu.setText(PrintPreviewStrings.LAYOUT_NAMES[pageSetting + 6]);
					duplexMenu.setDescription(PrintPreviewStrings.LAYOUT_DESCRIPTIONS[pageSetting + 3]);
					duplexMenu.setIcon(ImageLoader.getIcon(PrintPreviewStrings.LAYOUT_ICONS[pageSetting + 6]));
				}
			} else {
				duplexMenu.setText(PrintPreviewStrings.LAYOUT_NAMES[pageSetting + 3]);
				duplexMenu.setDescription(PrintPreviewStrings.LAYOUT_DESCRIPTIONS[pageSetting + 3]);
				duplexMenu.setIcon(ImageLoader.getIcon(PrintPreviewStrings.LAYOUT_ICONS[pageSetting + 3]));
			}

		} else {
			duplexMenu.setText(PrintPreviewStrings.LAYOUT_GROUP_NAMES[pageLayout]);
			duplexMenu.setDescription(PrintPreviewStrings.LAYOUT_DESCRIPTIONS[pageLayout > 0 ? pageLayout - 1 : (int) pageLayout]);
			duplexMenu.setIcon(ImageLoader.getIcon(PrintPreviewStrings.LAYOUT_ICONS[pageLayout > 0 ? pageLayout - 1 : (int) pageLayout]));

		}

		if (!isReadOnly && slideAllItem != null && slideCurrentItem != null) {
			if (printSettings.isPrintSelection()) {
				settingsMenu.setText(PrintPreviewStrings.RANGE_NAMES[0]);
				settingsMenu.setDescription(PrintPreviewStrings.RANGE_DESCRIPTIONS[0]);
				settingsMenu.setIcon(ImageLoader.getIcon(PrintPreviewStrings.RANGE_ICONS[0]));
				slideAllItem.setSelected(true);
			}
			slideCurrentItem.setEnabled(false);
		}

		// 单页版式时不能选择方向
		if (PrintPreviewStrings.LAYOUT_NAMES[0].equals(duplexMenu.getText()))
			orientationMenu.setEnabled(false);
		else
			orientationMenu.setEnabled(true);

		if (!hasPrinters) {
			orientationMenu.setEnabled(false);
		}

		updateDuplexFromData();

	}

	private void updateDuplexFromData() {
		if (UIConstants.OS == 0) {
			byte[] data = loadPrintData();
			if (data != null) {
				int val = ENativeMethods.getDuplexFromData(data);
				if (val > 1) {
					duplexEnabled = true;
					duplexValue = val;
				} else
					duplexEnabled = false;
			} else
				duplexEnabled = false;
		} else {
			duplexEnabled = false;
			duplexValue = ENativeMethods.getDuplexInfo(printerName.trim(), appContext);
			duplexValue = (duplexValue < 1) ? 1 : duplexValue;
		}
		if (duplexEnabled) {
			printSettings.setDuplex(duplexValue);
			pageSideMenu.setText(sideNames[duplexValue - 1]);
			fitMenuLabel(sideLabels[duplexValue - 1], pageSideMenu, 150, 2);
		}
	}

	/**
	 * 文档没有隐藏幻灯片时禁用“打印隐藏幻灯片”
	 */
	private void updateHideSlidesItem() {
		if (printDoc != null && !printDoc.hasHiddenSlides()) {
			hideSlidesItem.setSelected(false);
			hideSlidesItem.setEnabled(false);
		}
	}

	/**
	 * 初始化自定义放映模式列表
	 */
	private void initCustomItems() {
		customNames = printDoc.getItemList().getNames();

		if (customNames != null && customNames.length > 0) {

			int count = customNames.length;
			customItems = new EMenuItem[count];
			ELabel lbl2 = new ELabel("自定义放映");
			lbl2.setPreferredSize(new Dimension(WindowMetrics.MENU_ITEM_WIDTH, WindowMetrics.MENU_HEADER_HEIGHT));
			lbl2.setFont(new Font(UIConstants.FONT.getFontName(), Font.BOLD, UIConstants.FONT.getSize()));
			lbl2.setBackground(new Color(235, 235, 235));
			lbl2.setOpaque(true);
			settingsItemsVec.add(lbl2);

			for (int i = 0; i < count; i++) {
				customItems[i] = EMenuItem.create(customNames[i], uncheckedIcon, 0, 1073741824);
				customItems[i].setFont(new Font(UIConstants.FONT_NAME, Font.PLAIN, UIConstants.DPIAdjust(12)));
				customItems[i].setPreferredSize(new Dimension(WindowMetrics.CUSTOM_ITEM_WIDTH, WindowMetrics.MENU_ITEM_HEIGHT));
				customItems[i].addActionListener(this);

				settingsItemsVec.add(customItems[i]);
			}

			String currentMode = printSettings.getCustomShowName();
			for (int i = 0; i < count; i++) {
				if (customNames[i] != null && customNames[i].equals(currentMode)) { // 当前选中了某个放映模式
					customItems[i].setIcon(checkedIcon);
					break;
				}
			}

			for (int i = 0; i < count; i++) {
				customItems[i].setEnabled(true);
			}
			return;
		}
		printSettings.setPrintCustomShow(false);
		if (printSettings.isPrintCustomShow())
			slideAllItem.setSelected(true);
	}

	/**
	 * 在状态栏显示当前打印机名称
	 */
	private void setStatusText(String s) {
		AppContext2.findContext(this).getActionManager().setValue2(14, "special", "(".concat(s).concat(")"));
	}

	/**
	 * 复制单双面选项的名称
	 */
	private void setSideNames(String[] labels) {
		int count = labels.length;
		sideNames = new String[count];
		for (int i = 0; i < count; i++)
			sideNames[i] = labels[i];
	}

	/**
	 * 复制单双面选项的说明
	 */
	private void setSideLabels(String[] labels) {
		int count = labels.length;
		sideLabels = new String[count];
		for (int i = 0; i < count; i++)
			sideLabels[i] = labels[i];
	}

	public String updatePrinterSelection() {
		String pName = null;
		if (hasPrinters) {

			for (int i = 0; i < printerIcons.length; i++)
				if (printerList[i].equals(printSettings.getPrinterName())) {
					fitMenuLabel(printerDisplayNames[i], printerMenu, 170, 1);

					printerMenu.setDescription("空闲");
					printerMenu.setIcon(printerIcons[i]);
					pName = printerDisplayNames[i];
				}
			return pName;
		}
		fitMenuLabel(printerIdList[0], printerMenu, 170, 1);
		printerMenu.setDescription(null);

		printerMenu.setIcon(ImageLoader.getIcon(6652));
		pName = printerIdList[0];
		return pName;
	}

	/**
	 * “打印范围”部分的显示
	 */
	public String updateRangeSelection() {
		String range = null;
		if (printDoc.getMediator() != null) {
			if (printDoc.getViewMode() == 3)

				isReadOnly = true;
		} else {
			isReadOnly = false;
		}
		if (printSettings.isPrintAll()) {
			settingsMenu.setText(PrintPreviewStrings.RANGE_NAMES[0]);
			settingsMenu.setDescription(PrintPreviewStrings.RANGE_DESCRIPTIONS[0]);
			settingsMenu.setIcon(ImageLoader.getIcon(PrintPreviewStrings.RANGE_ICONS[0]));
			range = PrintPreviewStrings.RANGE_NAMES[0];
		} else if (printSettings.isPrintSelection()) {
			settingsMenu.setText(PrintPreviewStrings.RANGE_NAMES[1]);
			settingsMenu.setDescription(PrintPreviewStrings.RANGE_DESCRIPTIONS[1]);
			settingsMenu.setIcon(ImageLoader.getIcon(PrintPreviewStrings.RANGE_ICONS[1]));
			range = PrintPreviewStrings.RANGE_NAMES[1];
		} else if (printSettings.isPrintCurrent()) {
			settingsMenu.setText(PrintPreviewStrings.RANGE_NAMES[2]);
			settingsMenu.setDescription(PrintPreviewStrings.RANGE_DESCRIPTIONS[2]);
			settingsMenu.setIcon(ImageLoader.getIcon(PrintPreviewStrings.RANGE_ICONS[2]));
			range = PrintPreviewStrings.RANGE_NAMES[2];
		} else if (printSettings.isPrintRange()) {
			pageRanges = PrintConstants2.resolveRange(appContext, rangeField.getText(), printDoc);
			if (pageRanges == null) {
				printSettings.setPrintRange(false);
				printSettings.setPrintAll(true);
				rangeField.setText("");

				settingsMenu.setText(PrintPreviewStrings.RANGE_NAMES[0]);
				settingsMenu.setDescription(PrintPreviewStrings.RANGE_DESCRIPTIONS[0]);
				settingsMenu.setIcon(ImageLoader.getIcon(PrintPreviewStrings.RANGE_ICONS[0]));
				range = PrintPreviewStrings.RANGE_NAMES[0];

			} else {
				settingsMenu.setText(PrintPreviewStrings.RANGE_NAMES[3]);
				settingsMenu.setDescription(PrintPreviewStrings.RANGE_DESCRIPTIONS[3]);
				settingsMenu.setIcon(ImageLoader.getIcon(PrintPreviewStrings.RANGE_ICONS[3]));
				range = PrintPreviewStrings.RANGE_NAMES[3];
			}
		} else if (printSettings.isPrintCustomShow()) {
			settingsMenu.setText(printSettings.getCustomShowName());
			settingsMenu.setDescription(null);
			settingsMenu.setIcon(uncheckedIcon);
			range = printSettings.getCustomShowName();
		}

		if (range == null) {
			settingsMenu.setText(PrintPreviewStrings.RANGE_NAMES[0]);
			settingsMenu.setDescription(PrintPreviewStrings.RANGE_DESCRIPTIONS[0]);
			settingsMenu.setIcon(ImageLoader.getIcon(PrintPreviewStrings.RANGE_ICONS[0]));
			range = PrintPreviewStrings.RANGE_NAMES[0];
		}
		return range;
	}

	public String updateCollateSelection() {
		String collate;
		if (printSettings.isCollate()) {
			collateMenu.setText(PrintPreviewStrings.COLLATE_NAMES[0]);
			collateMenu.setDescription(PrintPreviewStrings.COLLATE_DESCRIPTIONS[0]);
			collateMenu.setIcon(ImageLoader.getIcon(PrintPreviewStrings.COLLATE_ICONS[0]));
			collate = PrintPreviewStrings.COLLATE_NAMES[0];

		} else {
			collateMenu.setText(PrintPreviewStrings.COLLATE_NAMES[1]);
			collateMenu.setDescription(PrintPreviewStrings.COLLATE_DESCRIPTIONS[1]);
			collateMenu.setIcon(ImageLoader.getIcon(PrintPreviewStrings.COLLATE_ICONS[1]));
			collate = PrintPreviewStrings.COLLATE_NAMES[1];

		}

		return collate;
	}

	public String updateColorSelection() {
		String colorName = null;
		int colorNum = PrintPreviewStrings.COLOR_NAMES.length;
		if (printSettings.getColorCode() == 2) {

			for (int i = 0; i < colorNum; i++) {
				if (printSettings.getColorMode().equals(PrintPreviewStrings.COLOR_NAMES[i])) {
					colorMenu.setText(PrintPreviewStrings.COLOR_NAMES[i]);
					colorMenu.setIcon(ImageLoader.getIcon(PrintPreviewStrings.COLOR_ICONS[i]));
					return PrintPreviewStrings.COLOR_NAMES[i];
				}
			}
			return colorName;
		}
		if (printSettings.getColorCode() == 1) {

			for (int i = 0; i < colorNum; i++) {
				if (printSettings.getColorMode().equals(PrintPreviewStrings.COLOR_NAMES[0]) || printSettings.getColorMode().equals(PrintPreviewStrings.COLOR_NAMES[2])) {
					colorMenu.setText(PrintPreviewStrings.COLOR_NAMES[1]);
					colorMenu.setIcon(ImageLoader.getIcon(PrintPreviewStrings.COLOR_ICONS[1]));
					return PrintPreviewStrings.COLOR_NAMES[1];
				}
				if (printSettings.getColorMode().equals(PrintPreviewStrings.COLOR_NAMES[i])) {
					colorMenu.setText(PrintPreviewStrings.COLOR_NAMES[i]);
					colorMenu.setIcon(ImageLoader.getIcon(PrintPreviewStrings.COLOR_ICONS[i]));
					return PrintPreviewStrings.COLOR_NAMES[i];
				}
			}
			return colorName;
		}
		return colorName;

	}

	@Override
	public void actionPerformed(ActionEvent event) {
		if (!isReady) {
			return;
		}
		Object source = event.getSource();

		if (source == printMenuItem || source == backButton) {
			appContext.getViewManager().closeView(previewPane);
			if (UIConstants.OS == 0 && hasPrinters) {
				deleteIconFiles(printerNames[2]);
			}
			dialog.close();
		} else if (source == printerMenu) {
			int num = printerIdList.length;
			for (int i = 0; i < num; i++) {
				if (printerName.equals(printerIdList[i]))
					printerItems[i].setSelected(true);
				else
					printerItems[i].setSelected(false);
			}
			if (printSettings.getPrintToFile()) {
				printToFileItem.setSelected(true);
				printToFileItem.setIcon(checkedIcon);
			} else {
				printToFileItem.setSelected(false);
				printToFileItem.setIcon(uncheckedIcon);
			}

		} else if (source == printToFileItem) {
			if (printToFileItem.isSelected()) {
				printToFileItem.setIcon(uncheckedIcon);
				printToFileItem.setSelected(false);
			} else {
				printToFileItem.setIcon(checkedIcon);
				printToFileItem.setSelected(true);
			}
			printSettings.setPrintToFile(!printSettings.getPrintToFile());
			printerMenu.setSelected(false);

		} else if (source == settingsMenu) {
			if (settingsMenu.getText().equals(slideAllItem.getTitle()))
				slideAllItem.setSelected(true);
			else
				slideAllItem.setSelected(false);
			if (settingsMenu.getText().equals(slideCurrentItem.getTitle()))
				slideCurrentItem.setSelected(true);
			else
				slideCurrentItem.setSelected(false);
			if (settingsMenu.getText().equals(slideRangeItem.getTitle()))
				slideRangeItem.setSelected(true);
			else
				slideRangeItem.setSelected(false);

			if (settingsMenu.getText().equals(slideSelectedItem.getTitle()))
				slideSelectedItem.setSelected(true);
			else
				slideSelectedItem.setSelected(false);

			if (!isReadOnly) {
				if (printSettings.isPrintSelection())
					slideAllItem.setSelected(true);
				slideCurrentItem.setEnabled(false);
			}
			// 没有隐藏幻灯片时不能选择打印隐藏幻灯片
			if (printDoc != null) {
				if (!printDoc.hasHiddenSlides()) {
					hideSlidesItem.setSelected(false);
					hideSlidesItem.setIcon(uncheckedIcon);

					hideSlidesItem.setEnabled(false);
				} else {
					if (PreviewContext.activeSettings.isPrintHidden()) {
						hideSlidesItem.setEnabled(true);
						hideSlidesItem.setIcon(checkedIcon);
						hideSlidesItem.setSelected(true);
					} else {
						hideSlidesItem.setIcon(uncheckedIcon);
						hideSlidesItem.setSelected(false);
					}

					if (hideSlidesItem.isSelected()) {
						hideSlidesItem.setIcon(checkedIcon);
					} else {
						hideSlidesItem.setIcon(uncheckedIcon);
					}
				}
			}

			if (customItems != null && customItems.length > 0) {
				int count = customItems.length;
				for (int i = 0; i < count; i++) {
					if (!printSettings.isPrintCustomShow()) {
						customItems[i].setIcon(uncheckedIcon);
					}

				}
			}
		} else if (source == slideAllItem) {
			printStarted = false;
			settingsMenu.setText(slideAllItem.getTitle());
			settingsMenu.setDescription(slideAllItem.getSubtitle());
			settingsMenu.setIcon(ImageLoader.getIcon(PrintPreviewStrings.RANGE_ICONS[0]));
			slideAllItem.setEnabled(true);
			clearRangeFlags();
			printSettings.setPrintAll(true);
			printSettings.setRangeText(null);
			printSettings.setCustomShowName(null);
			if (rangeField.getText().equals("")) {
				printStarted = true;
			} else {
				rangeField.setText("");
			}
			PreviewContext.presentation.applyPrintSettings(PreviewContext.presentation.getSelection().getSelectedIndexes(),
					PreviewContext.presentation.getSlideView(), printSettings);
			PreviewContext.presentation.refreshPreview(document);

			hideRangeError();

			totalPages = PreviewContext.pageView.getPageCount();
			pageCountLabel.setText("共 " + totalPages + " 页");
			showPreviewPage(1, totalPages);

			settingsPanel.repaint();
			settingsMenu.setSelected(false);

		} else if (source == slideCurrentItem) {
			printStarted = false;
			settingsMenu.setText(slideCurrentItem.getTitle());
			settingsMenu.setDescription(slideCurrentItem.getSubtitle());
			settingsMenu.setIcon(ImageLoader.getIcon(PrintPreviewStrings.RANGE_ICONS[1]));
			slideCurrentItem.setEnabled(true);
			clearRangeFlags();
			printSettings.setPrintSelection(true);
			printSettings.setRangeText(null);
			printSettings.setCustomShowName(null);
			if (rangeField.getText().equals("")) {
				printStarted = true;
			} else {
				rangeField.setText("");
			}
			PreviewContext.presentation.applyPrintSettings(PreviewContext.presentation.getSelection().getSelectedIndexes(),
					PreviewContext.presentation.getSlideView(), printSettings);
			PreviewContext.presentation.refreshPreview(document);
			totalPages = PreviewContext.pageView.getPageCount();
			pageCountLabel.setText("共 " + totalPages + " 页");

			showPreviewPage(1, totalPages);
			hideRangeError();
			settingsPanel.repaint();
			settingsMenu.setSelected(false);
		} else if (source == slideRangeItem) {
			printStarted = false;
			settingsMenu.setText(slideRangeItem.getTitle());
			settingsMenu.setDescription(slideRangeItem.getSubtitle());
			settingsMenu.setIcon(ImageLoader.getIcon(PrintPreviewStrings.RANGE_ICONS[2]));
			slideRangeItem.setEnabled(true);
			clearRangeFlags();
			printSettings.setPrintCurrent(true);
			printSettings.setRangeText(null);
			printSettings.setCustomShowName(null);
			if (rangeField.getText().equals("")) {
				printStarted = true;
			} else {
				rangeField.setText("");
			}

			PreviewContext.presentation.applyPrintSettings(PreviewContext.presentation.getSelection().getSelectedIndexes(),
					PreviewContext.presentation.getSlideView(), printSettings);
			PreviewContext.presentation.refreshPreview(document);

			totalPages = PreviewContext.pageView.getPageCount();
			pageCountLabel.setText("共 " + totalPages + " 页");
			showPreviewPage(1, totalPages);
			hideRangeError();
			settingsPanel.repaint();
			settingsMenu.setSelected(false);
		} else if (source == slideSelectedItem) {
			printStarted = false;
			settingsMenu.setText(slideSelectedItem.getTitle());
			settingsMenu.setDescription(slideSelectedItem.getSubtitle());
			settingsMenu.setIcon(ImageLoader.getIcon(PrintPreviewStrings.RANGE_ICONS[3]));
			slideSelectedItem.setEnabled(true);
			clearRangeFlags();
			printSettings.setPrintRange(true);
			printSettings.setCustomShowName(null);

			PreviewContext.presentation.applyPrintSettings(PreviewContext.presentation.getSelection().getSelectedIndexes(),
					PreviewContext.presentation.getSlideView(), printSettings);
			PreviewContext.presentation.refreshPreview(document);
			showRangeError();
			totalPages = PreviewContext.pageView.getPageCount();
			pageCountLabel.setText("共 " + totalPages + " 页");
			showPreviewPage(1, totalPages);
			settingsPanel.repaint();
			settingsMenu.setSelected(false);

		} else if (source == rangeField) {
			if (slideSelectedItem == null)
				slideSelectedItem = new MenuItemEntry(null, ImageLoader.getIcon(PrintPreviewStrings.ALT_RANGE_ICONS[3]), 0, PrintPreviewStrings.ALT_RANGE_NAMES[3],
						PrintPreviewStrings.ALT_RANGE_DESCRIPTIONS[3]);
			settingsMenu.setText(slideSelectedItem.getTitle());
			settingsMenu.setDescription(slideSelectedItem.getSubtitle());
			slideSelectedItem.setEnabled(true);
			clearRangeFlags();
			printSettings.setPrintRange(true);
			printSettings.setCustomShowName(null);
			settingsPanel.repaint();

		} else if (source == hideSlidesItem) {
			if (hideSlidesItem.isSelected()) {
				hideSlidesItem.setIcon(uncheckedIcon);
				hideSlidesItem.setSelected(false);
				printSettings.setPrintHidden(false);

			} else {
				hideSlidesItem.setIcon(checkedIcon);
				hideSlidesItem.setSelected(true);
				printSettings.setPrintHidden(true);
			}
			settingsMenu.setSelected(false);
			if (rangeEditor == null) {
				PreviewContext.presentation.applyPrintSettings(PreviewContext.presentation.getSelection().getSelectedIndexes(),
						PreviewContext.presentation.getSlideView(), printSettings);
				PreviewContext.presentation.refreshPreview(document);

				totalPages = PreviewContext.pageView.getPageCount();
				pageCountLabel.setText("共 " + totalPages + " 页");
				showPreviewPage(1, totalPages);
				settingsPanel.repaint();
				hideRangeError();
			} else {
				hideRangeError();
				commitRange();
			}

		} else if (source == duplexMenu) {
			int itemCount = duplexItems.length;
			for (int i = 0; i < itemCount; i++) {
				if (duplexMenu.getText().equals(duplexItems[i].getTitle()))
					duplexItems[i].setSelected(true);
				else
					duplexItems[i].setSelected(false);
			}
			if (printSettings.isFrameSlides()) {
				frameItem.setIcon(checkedIcon);
				frameItem.setSelected(true);
			} else {
				frameItem.setIcon(uncheckedIcon);
				frameItem.setSelected(false);

			}
			if (printSettings.isFitToPage()) {
				fitItem.setIcon(checkedIcon);
				fitItem.setSelected(true);
			} else {
				fitItem.setIcon(uncheckedIcon);
				fitItem.setSelected(false);
			}
			if (duplexMenu.getText() == PrintPreviewStrings.LAYOUT_NAMES[2]) {
				frameItem.setEnabled(false);
			} else {
				frameItem.setEnabled(true);
			}

		} else if (source == frameItem) {
			printSettings.setFrameSlides(frameItem.isSelected());
			PreviewContext.presentation.refreshPreview(document);
			if (frameItem.isSelected()) {
				frameItem.setIcon(uncheckedIcon);
				printSettings.setFrameSlides(false);
				frameItem.setSelected(false);
			} else {
				frameItem.setIcon(checkedIcon);
				printSettings.setFrameSlides(true);
				frameItem.setSelected(true);
			}

			duplexMenu.setSelected(false);

		} else if (source == fitItem) {
			fitItem.isEnabled();
			if (fitItem.isSelected()) {
				fitItem.setIcon(uncheckedIcon);
				fitItem.setSelected(false);
			} else {
				fitItem.setIcon(checkedIcon);
				fitItem.setSelected(true);
			}
			printSettings.setFitToPage(fitItem.isSelected());
			PreviewContext.presentation.refreshPreview(document);
			duplexMenu.setSelected(false);
		} else if (source == pageSideMenu) {
			int itemCount = sideItems.length;
			for (int i = 0; i < itemCount; i++) {
				if (pageSideMenu.getText().equals(sideItems[i].getTitle()))
					sideItems[i].setSelected(true);
				else
					sideItems[i].setSelected(false);
			}

		} else if (source == collateMenu) {
			int itemCount = collateItems.length;
			for (int i = 0; i < itemCount; i++) {
				if (collateMenu.getText().equals(collateItems[i].getTitle()))
					collateItems[i].setSelected(true);
				else
					collateItems[i].setSelected(false);
			}
		} else if (source == orientationMenu) {
			int itemCount = orientationItems.length;
			for (int i = 0; i < itemCount; i++) {
				if (orientationMenu.getText().equals(orientationItems[i].getTitle()))
					orientationItems[i].setSelected(true);
				else
					orientationItems[i].setSelected(false);
			}

		} else if (source == colorMenu) {
			int itemCount = colorItems.length;
			for (int i = 0; i < itemCount; i++) {
				if (colorMenu.getText().equals(colorItems[i].getTitle()))
					colorItems[i].setSelected(true);
				else
					colorItems[i].setSelected(false);
			}

		} else if (source == headerFooterLabel) {
			deselectMenus();
			boolean isTextPageView = false;
			if (printSettings.getLayoutType() != 0) {
				isTextPageView = true;
			}
			ReflectUtil.openDialog("g.z.c.d.a", appContext.getMainFrame(), true, PreviewContext.presentation.getDocumentData(),
					PreviewContext.presentation.getView(), PreviewContext.presentation.getHeaderFooter(), isTextPageView);
			PreviewContext.presentation.refreshPreview(document);

		} else if (source == printButton) {
			startPrint();

		} else if (source == printPropsLabel) {
			deselectMenus();
			if (UIConstants.OS == 0) {
				byte[] data = loadPrintData();
				if (data == null) {
					MessageBox.showMessage(ownerFrame, "w10986"); // 无法获取到打印机属性
					return;
				}
				byte[] preparedData = prepareDataToPrint(data);
				if (preparedData == null) {
					return;
				}
				ENativeMethods.setOrientationToData(preparedData, orientationMenu.getText() == PrintPreviewStrings.ORIENTATION_NAMES[0] ? 1 : 0);
				PrinterPropertiesRequest req = new PrinterPropertiesRequest(viewIndex);
				req.setComponent(dialog);
				req.setPrinterName(printerName);
				req.setProperties(preparedData);
				req.start2(); // 显示打印机属性配置框
			} else if (UIConstants.OS == 1) {
				int selectedDuplex = printSettings.getDuplex();
				printSettings.getMacOrientation();
				if (duplexMode) {
					if (selectedDuplex < 4) {
						ENativeMethods.setDuplexInfo(selectedDuplex, printerName.trim(), appContext);
					} else {
						ENativeMethods.setDuplexInfo(1, printerName.trim(), appContext);
					}
				}
				if (ENativeMethods.getCollateSetting(printerName.trim(), appContext) != 0) {
					if (printSettings.isCollate()) {
						ENativeMethods.WriteCollateSetting(printSettings.getPrinterName(), "True", appContext);
					} else {
						ENativeMethods.WriteCollateSetting(printSettings.getPrinterName(), "False", appContext);
					}
				}

				String name = printSettings.getPrinterName();
				String[] ppdOptions = ENativeMethods.getPPDOptions(name.trim());
				if (ppdOptions == null) {
					MessageBox.showMessage(ownerFrame, "w10986");
					return;
				}
				new PpdOptionsDialog(this, true, name.trim(), 2, ppdOptions, appContext);
			}
		} else if (source == prevPageButton) {
			deselectMenus();
			allowPageChange = false;
			int currPageNum;

			if (Pattern.compile("^[-\\+]?[\\d]*$").matcher(pageNumberField.getText()).matches() && !pageNumberField.getText().equals("")
					&& pageNumberField.getText().length() < 10) {
				currPageNum = Integer.parseInt(pageNumberField.getText()) - 1;
				if ((currPageNum + 1 > totalPages) || currPageNum < 0) {
					MessageBox.show("w10326");
					pageNumberField.setText(Integer.toString(currentPage));
					FormatUtil.gotoPage(document, currentPage);
					if (currentPage == 1) {
						prevPageButton.setEnabled(false);
					} else {
						prevPageButton.setEnabled(true);
					}
					if ((totalPages == 1) || (currentPage == totalPages))
						nextPageButton.setEnabled(false);
					else
						nextPageButton.setEnabled(true);
					return;
				}
			} else {
				currPageNum = currentPage - 1;
			}
			if (currPageNum < 1) {
				prevPageButton.setEnabled(false);
			} else {
				if (currPageNum == 1) {
					prevPageButton.setEnabled(false);
				}

				pageNumberField.setText(Integer.toString(currPageNum));
				FormatUtil.gotoPage(document, currPageNum);
			}
			if (currPageNum < totalPages)
				nextPageButton.setEnabled(true);
			else
				nextPageButton.setEnabled(false);
			if (currPageNum == 0) {
				FormatUtil.gotoPage(document, 1);
			}

		} else if (source == nextPageButton) {
			deselectMenus();
			allowPageChange = false;

			int currPageNum;

			if (Pattern.compile("^[-\\+]?[\\d]*$").matcher(pageNumberField.getText()).matches() && !pageNumberField.getText().equals("")
					&& pageNumberField.getText().length() < 10) {
				currPageNum = Integer.parseInt(pageNumberField.getText()) + 1;
				if (((currPageNum - 1) > totalPages) || currPageNum < 2) {
					MessageBox.show("w10326");
					pageNumberField.setText(Integer.toString(currentPage));
					FormatUtil.gotoPage(document, currentPage);
					if (currentPage == 1) {
						prevPageButton.setEnabled(false);
					} else {
						prevPageButton.setEnabled(true);
					}
					if ((totalPages == 1) || (currentPage == totalPages))
						nextPageButton.setEnabled(false);
					else
						nextPageButton.setEnabled(true);
					return;
				}
			} else {
				currPageNum = currentPage + 1;
			}
			if (!(currPageNum > totalPages)) {
				if (currPageNum == totalPages)
					nextPageButton.setEnabled(false);
				pageNumberField.setText(Integer.toString(currPageNum));
				FormatUtil.gotoPage(document, currPageNum);
			} else {
				nextPageButton.setEnabled(false);
			}
			if (currPageNum > 1)
				prevPageButton.setEnabled(true);
			else
				prevPageButton.setEnabled(false);
			if (currPageNum == (totalPages + 1)) {
				FormatUtil.gotoPage(document, totalPages);
			}
		} else if (source == settingsItem) {
			deselectMenus();
			document.getActionHandler().showDialog(document, 2);

		}

		// 自定义放映
		if (customItems != null && customItems.length > 0) {
			int flag = 0;
			int count = customItems.length;
			for (int i = 0; i < count; i++) {
				if (source == customItems[i]) {

					for (int j = 0; j < count; j++) {
						customItems[j].setIcon(uncheckedIcon);
					}
					customItems[i].setIcon(checkedIcon);

					settingsMenu.setText(customNames[i]);
					settingsMenu.setDescription(null);
					settingsMenu.setIcon(uncheckedIcon);
					clearRangeFlags();
					printSettings.setPrintCustomShow(true);
					printSettings.setCustomShowName(customNames[i]);
					rangeField.setText("");
					flag = 1;
					PreviewContext.presentation.applyPrintSettings(PreviewContext.presentation.getSelection().getSelectedIndexes(),
							PreviewContext.presentation.getSlideView(), printSettings);
					PreviewContext.presentation.refreshPreview(document);

					totalPages = PreviewContext.pageView.getPageCount();
					pageCountLabel.setText("共 " + totalPages + " 页");
					showPreviewPage(1, totalPages);
					settingsPanel.repaint();
				}
			}
			if (flag != 0) {
				settingsPanel.repaint();
			}
		}

		// 选择具体的打印机
		if (printerItems != null) {
			int len = printerItems.length;
			for (int i = 0; i < len; i++) {
				if (source == printerItems[i]) {
					if (printerList != null && printerList.length > 0) {
						String[] hasErrorPrinters = PrintConstants2.getAvailablePrinters();
						if (hasErrorPrinters != null) {
							for (String err : hasErrorPrinters) {
								if (err.equals(printerDisplayNames[i])) {
									MessageBox.showMessage(appContext.mainWindow, "w12055");// 该打印机驱动异常
									return;
								}
							}
						}
						selectedDisplayName = printerDisplayNames[i];
						printerName = printerIdList[i];

						sideItemsVec = null;
						sideItems = null;
						initOptions();

						pageSideMenu.removeAll();
						MenuData.addComponents(pageSideMenu, MenuData.getComponents(sideItemsVec, null, -1, 0));
						pageSideMenu.setText(PrintPreviewStrings.DUPLEX_NAMES[0]);
						pageSideMenu.setDescription(PrintPreviewStrings.DUPLEX_DESCRIPTIONS[0]);
						pageSideMenu.setIcon(ImageLoader.getIcon(PrintPreviewStrings.DUPLEX_ICONS[0]));

						fitMenuLabel(selectedDisplayName, printerMenu, 170, 1);
						printerMenu.setDescription(printerItems[i].getSubtitle()); // 打印机状态
						printerMenu.setIcon(printerIcons[i]);

						printSettings.setPrinterName(printerName);
						appContext.setSelectedPrinter(printerName);
						printSettings.setPrinterChosen(true);

						updateDuplexOptions(printerName.trim());
						if (UIConstants.OS == 0) {
							byte[] data = loadPrintData();
							if (data == null) {
								MessageBox.showMessage(appContext.mainWindow, "w10986"); // 无法获取到打印机属性
								return;
							}
							byte[] preparedData = prepareDataToPrint(data);
							byte chroma = ENativeMethods.getColorFromData(preparedData);
							if (chroma > 0) {
								printSettings.setPagesPerSheet(chroma);
							}

							if (ENativeMethods.getColorFromData(preparedData) == 1) {
								setColorMode(1);
							} else if (ENativeMethods.getColorFromData(preparedData) == 2) {
								setColorMode(0);
							}
							if (preparedData != null) {
								applyPrintData(preparedData);
							}

							byte[] data1 = loadPrintData();
							int duplexSetting = 1;
							if (data1 != null)
								duplexSetting = ENativeMethods.getDuplexFromData(data1);
							pageSideMenu.setText(sideNames[duplexSetting - 1]);
							fitMenuLabel(sideLabels[duplexSetting - 1], pageSideMenu, 150, 2);
							printSettings.setDuplex(duplexSetting);
						}
						if (UIConstants.OS == 1) {
							String[] printerStatusInfo = ENativeMethods.getPrinterStatusInfo(printerName.trim());
							int status = (printerStatusInfo != null) ? Integer.parseInt(printerStatusInfo[0]) : 0;

							int duplexSetting = ENativeMethods.getDuplexInfo(printerName.trim(), appContext);

							if (!duplexMode && (duplexMode || duplexSetting == 0)) {
								pageSideMenu.setText(sideNames[0]);
								fitMenuLabel(sideLabels[0], pageSideMenu, 150, 2);
								printSettings.setDuplex(1);
							} else {
								int duplexIndex = (duplexSetting < 1) ? 1 : duplexSetting;
								pageSideMenu.setText(sideNames[duplexIndex - 1]);
								fitMenuLabel(sideLabels[duplexIndex - 1], pageSideMenu, 150, 2);

								printSettings.setDuplex(duplexIndex);
							}
						}

						settingsPanel.repaint();
						printerMenu.setSelected(false);
						return;
					}
					MessageBox.showMessage(appContext.getMainFrame(), "w10016"); // 未找到打印机。
					return;

				}
			}

		}

		// 单双面打印
		if (sideItems != null) {
			int len = sideItems.length;
			for (int i = 0; i < len; i++) {
				if (source == sideItems[i]) {

					selectDuplex(i);
					int duplexCount = PrintPreviewStrings.DUPLEX_NAMES.length;

					for (int j = 0; j < duplexCount; j++) {
						if (PrintPreviewStrings.DUPLEX_NAMES[j].equals(sideItems[i].getTitle())) {
							pageSideMenu.setIcon(ImageLoader.getIcon(PrintPreviewStrings.DUPLEX_ICONS[j]));
						}
					}

					sideItems[i].setSelected(true);
					settingsPanel.repaint();
					pageSideMenu.setSelected(false);
					return;
				}
			}

		}

		// 逐份打印的内容
		if (collateItems != null) {
			int len = collateItems.length;
			for (int i = 0; i < len; i++) {
				if (source == collateItems[i]) {
					collateMenu.setText(collateItems[i].getTitle());
					collateMenu.setDescription(collateItems[i].getSubtitle());
					collateMenu.setIcon(ImageLoader.getIcon(PrintPreviewStrings.COLLATE_ICONS[i]));
					printSettings.setCollate(i == 0);
					settingsPanel.repaint();

					collateMenu.setSelected(false);
					return;
				}
			}

		}

		// 打印版式
		if (duplexItems != null) {
			int count = duplexItems.length;
			for (int i = 0; i < count; i++) {
				if (source == duplexItems[i]) {
					byte oldSetting = printSettings.getLayoutType();
					duplexMenu.setText(PrintPreviewStrings.LAYOUT_NAMES[i]);

					printSettings.setLayoutType((byte) 1);
					printSettings.setLayoutName(PrintPreviewStrings.LAYOUT_GROUP_NAMES[1]);

					if (i >= 3 && i <= 7) {
						duplexMenu.setDescription(PrintPreviewStrings.LAYOUT_DESCRIPTIONS[i]);
						int handoutIndex = i - 3;
						printSettings.setHandoutType((byte) handoutIndex);
						printSettings.setHandoutName(PrintPreviewStrings.HANDOUT_NAMES[handoutIndex]);
						if (i >= 5) {
							printSettings.setHorizontalOrder(true);
							printSettings.setVerticalOrder(false);
						}
						int firstPage = 1;
						pageNumberField.setText(Integer.toString(firstPage));
						FormatUtil.gotoPage(document, firstPage);

					} else if (i >= 8) {
						duplexMenu.setDescription(PrintPreviewStrings.LAYOUT_DESCRIPTIONS[i - 3]);
						int handoutIndex = i - 6;
						printSettings.setHandoutType((byte) handoutIndex);
						printSettings.setHandoutName(PrintPreviewStrings.HANDOUT_NAMES[handoutIndex]);
						printSettings.setHorizontalOrder(false);
						printSettings.setVerticalOrder(true);
						int firstPage = 1;
						pageNumberField.setText(Integer.toString(firstPage));
						FormatUtil.gotoPage(document, firstPage);
					} else {
						duplexMenu.setDescription(PrintPreviewStrings.LAYOUT_DESCRIPTIONS[i]);

						int contentIndex = (i < 1) ? i : i + 1;
						printSettings.setLayoutType((byte) contentIndex);
						printSettings.setLayoutName(PrintPreviewStrings.LAYOUT_GROUP_NAMES[contentIndex]);
						printSettings.setHandoutType((byte) 3);
					}

					if (currentPage == 1) {
						prevPageButton.setEnabled(false);
					} else {
						prevPageButton.setEnabled(true);
					}
					if ((totalPages != 1) && (currentPage != totalPages))
						nextPageButton.setEnabled(true);
					else
						nextPageButton.setEnabled(false);

					printSettings.setFrameSlides(i >= 3);
					RulerView hrv = (RulerView) EditorHelper.getParentLayout(document);
					if (oldSetting != printSettings.getLayoutType() && hrv != null) {
						hrv.setChanged(true);
					}
					pageRanges = PrintConstants2.resolveRange(appContext, rangeField.getText(), printDoc);
					if (rangeField.getText().length() != 0 && !rangeField.getText().equals("输入页码或页码范围。")) {
						if (pageRanges != null) {
							hideRangeError();
						} else {
							remove(pageNumberField);
							remove(pageCountLabel);
							repaint();
						}
					}

					boolean isInitial = PreviewContext.activeSettings.isQuickLayout();
					PreviewContext.activeSettings.setQuickLayout(false);
					PreviewContext.presentation.applyPrintSettings(PreviewContext.presentation.getSelection().getSelectedIndexes(),
							PreviewContext.presentation.getSlideView(), printSettings);

					PreviewContext.activeSettings.setQuickLayout(isInitial);
					if (oldSetting != PreviewContext.activeSettings.getPrintContent())
						PreviewContext.relayout(document);

					PreviewContext.presentation.refreshPreview(document);

					if (i == 0)
						orientationMenu.setEnabled(false);
					else
						orientationMenu.setEnabled(true);

					duplexMenu.setIcon(ImageLoader.getIcon(PrintPreviewStrings.LAYOUT_ICONS[i]));
					duplexMenu.setSelected(false);
					PreviewContext.attachEditor(document);
					EditorHelper.getViewUpdater().update(document, true);

					totalPages = PreviewContext.pageView.getPageCount();
					pageCountLabel.setText("共 " + totalPages + " 页");
					showPreviewPage(1, totalPages);
					if (hrv != null) {
						hrv.setOffset((short) 0);
					}
					settingsPanel.repaint();
					return;
				}
			}

		}

		// 打印方向
		if (orientationItems != null) {
			int len = orientationItems.length;
			for (int i = 0; i < len; i++) {
				if (source == orientationItems[i]) {
					RulerView hrv = (RulerView) EditorHelper.getParentLayout(document);
					float aZoomViewSave = EditorHelper.getBorderService().getZoom(document) * 100.0F;
					PreviewContext.viewOptions.setLandscape(i != 0);
					PreviewContext.presentation.setPageSize(PreviewContext.presentation.getPageWidth(), PreviewContext.presentation.getPageHeight(), i != 0);

					if ((hrv.isFitWidth() || hrv.isFitPage()) && aZoomViewSave != 100.0F) {
						PreviewContext.relayout(document);
					}
					orientationMenu.setText(orientationItems[i].getTitle());
					orientationMenu.setIcon(ImageLoader.getIcon(PrintPreviewStrings.ORIENTATION_ICONS[i]));
					PreviewContext.presentation.refreshPreview(document);
					orientationMenu.setSelected(false);

					totalPages = PreviewContext.pageView.getPageCount();
					pageCountLabel.setText("共 " + totalPages + " 页");

					showPreviewPage(1, totalPages);
					settingsPanel.repaint();

					SlideEvent slideEvent = new SlideEvent(PreviewContext.presentation, 125);
					PreviewContext.presentation.fireSlideEvent(slideEvent);
					return;
				}
			}

		}

		// 是否为彩色打印
		if (colorItems != null) {
			int len = colorItems.length;
			for (int i = 0; i < len; i++) {
				if (source == colorItems[i]) {
					if (UIConstants.OS == 0 && hasPrinters) {
						byte[] data = loadPrintData();
						if (data == null) {
							MessageBox.showMessage(appContext.mainWindow, "w10986"); // 无法获取到打印机属性
							return;
						}
						byte[] preparedData = prepareDataToPrint(data);
						if (ENativeMethods.getColorFromData(preparedData) == 1) {
							if (i == 0) {
								setColorMode(1);
								colorMenu.setText(PrintPreviewStrings.COLOR_NAMES[0]);
								colorMenu.setIcon(ImageLoader.getIcon(PrintPreviewStrings.COLOR_ICONS[0]));
							} else
								setColorMode(i);
						} else if (ENativeMethods.getColorFromData(preparedData) == 2) {
							setColorMode(i);
						}
					} else {
						setColorMode(i);
					}
					colorMenu.setSelected(false);
					settingsPanel.repaint();
					return;
				}
			}

		}

	}

	/**
	 * 校验份数和打印范围, 通过后开始打印
	 */
	final void startPrint() {

		String pagePattern = "(\\d)+[[[-](\\d)+]*[[,](\\d)+]*]*";
		printSettings.setPrinted(false);
		if (PrintPreviewStrings.RANGE_NAMES[3].equals(settingsMenu.getText())) {
			pageRanges = PrintConstants2.parsePageRanges(appContext, rangeField.getText(), viewIndex);
			if (pageRanges == null) {
				MessageBox.showMessage(dialog, "w12012");
				rangeField.grabFocus();
				rangeField.setEnabled(true);
				return;
			}
			printSettings.setRangeText(rangeField.getText());
			printSettings.setPageList(pageRanges);

		}

		if (!copiesSpinner.checkValid(null, 0)) {
			return;
		}
		if (!copiesSpinner.getInputText().matches("^[0-9]*[1-9][0-9]*$")) {
			MessageBox.show("w10085");
			copiesSpinner.requestFocus();
			return;
		}

		if (copiesSpinner.getInputText().length() > 9 || ((Integer.valueOf(copiesSpinner.getInputText()).intValue()) < 1)
				|| ((Integer.valueOf(copiesSpinner.getInputText()).intValue()) > 32767)) {
			MessageBox.show("w11437");
			copiesSpinner.requestFocus();
			return;
		}
		printSettings.setCopies((int) copiesSpinner.getValue());

		if ("输入页码或页码范围。".equals(rangeField.getText()))
			rangeField.setText("");

		if (PrintPreviewStrings.RANGE_NAMES[3].equals(settingsMenu.getText())) {

			// 选择尾页
			int docSelectionPage = SelectionHelper.getSelection(EditorHelper.getActiveEditor(appContext)).getLastPage() - 1;
			String str = rangeField.getText();

			if (!str.matches(pagePattern)) { // 格式不正确
				MessageBox.showMessage(dialog, "w12012");
				rangeField.grabFocus();
				rangeField.setEnabled(true);
				return;
			}

			if (shiftRange(str, docSelectionPage) == null) {
				MessageBox.showMessage(this, "w12012");
				rangeField.grabFocus();
				return;
			}

			String items[] = rangeField.getText().replaceAll("，", ",").trim().toLowerCase().split(",");
			PresentationSlide slides[] = PreviewContext.presentation.getSlides();

			int hiddenCount = 0;
			int slideCount = PreviewContext.presentation.getSlideCount();
			for (int i1 = 0; i1 < slideCount; i1++) {
				if (slides[i1].isHidden())
					hiddenCount++;
			}

			if (!hideSlidesItem.isSelected()) {
				if (settingsMenu.getText().equals(PrintPreviewStrings.RANGE_NAMES[3])) {
					totalPages = slideCount - hiddenCount;
				}
			} else {
				totalPages = slideCount;
			}
			for (String s : items) {
				String arr[] = s.split("-");
				int maxRange = printDoc.getSelectionIndex() + printDoc.getSlideCount() - 1;
				int len = arr.length;
				for (int i = 0; i < len; i++) {
					if (Integer.parseInt(arr[i]) > maxRange || Integer.parseInt(arr[i]) < printDoc.getSelectionIndex()) {
						MessageBox.showMessage(dialog, "w12012");
						rangeField.setEnabled(true);
						rangeField.grabFocus();
						return;
					}
				}
			}

			printSettings.setRangeText(rangeField.getText());
			printSettings.setPageList(pageRanges);
		}

		// 自定义放映中没有可打印的幻灯片时提示
		if (customItems != null && customItems.length > 0) {
			int count = customItems.length;
			for (int i = 0; i < count; i++) {
				if (printSettings.isPrintCustomShow() && printSettings.getCustomShowName() == customNames[i]) {
					PresentationSlide showSlides[] = PreviewContext.presentation.getSlides();
					int hiddenNum = 0;
					int indexes[] = PreviewContext.presentation.getCustomShows().getShow(i).getShowSlides();
					int arrayLen = indexes.length;
					for (int j = 0; j < arrayLen; j++) {
						if (showSlides[indexes[j]].isHidden())
							hiddenNum++;
					}
					if (!hideSlidesItem.isSelected()) {
						arrayLen -= hiddenNum;
					}
					if (arrayLen == 0) {
						MessageBox.showMessage(appContext.mainWindow, "w12012");
						return;
					}
				}

			}

		}

		// 当前幻灯片是隐藏幻灯片且不打印隐藏幻灯片时提示
		if (PrintPreviewStrings.RANGE_NAMES[2].equals(settingsMenu.getText())) {
			PresentationSlide currentSlide = PreviewContext.presentation.getCurrentSlide();
			int hiddenNum = 0;
			if (currentSlide.isHidden())
				hiddenNum = 1;
			totalPages -= hiddenNum;
			if (totalPages == 0 && !PreviewContext.activeSettings.isPrintHidden()) {
				MessageBox.showMessage(dialog, "w12012");
				return;
			}
		}

		appContext.putKey(docModel, printSettings);

		if (!appContext.executeCommand(3848, docModel))
			return;

		previewPane.active = false;
		appContext.getViewManager().closeView(previewPane);

		dialog.close();
		printerManager.setStatus(0);
		printerManager.printDocument(ownerFrame, printSettings);

		boolean isRestart = printerManager.shouldRestart();
		dialog.setRestart(isRestart);
		if (UIConstants.OS == 1 && printSettings.getPrintToFile()) {
			printSettings.setPrintToFile(false);
		}
	}

	private void setColorMode(int colorSetting) {
		Object[] objArray = PreviewContext.presentation.getObjectBook().getObjects(49);
		int num = objArray.length;
		for (int i = 0; i < num; i++) {
			if (objArray[i] instanceof ISolidObject && ((ISolidObject) objArray[i]).getObjectType() == 14) {
				SolidContentInterface content = ((ISolidObject) objArray[i]).getDataByPointer();
				if (content instanceof EditController) {
					((EditController) content).getChartModel().setColorDirty(true);
				}
			}
		}

		PreviewContext.presentation.setPreviewColorMode(colorSetting);
		printSettings.setColorCode((byte) colorSetting);
		printSettings.setColorMode(PrintPreviewStrings.COLOR_NAMES[colorSetting]);
		colorMenu.setText(PrintPreviewStrings.COLOR_NAMES[colorSetting]);
		colorMenu.setIcon(ImageLoader.getIcon(PrintPreviewStrings.COLOR_ICONS[colorSetting]));

		PreviewContext.presentation.refreshPreview(document);
	}

	private void clearRangeFlags() {
		printSettings.setPrintAll(false);
		printSettings.setPrintSelection(false);
		printSettings.setPrintCurrent(false);
		printSettings.setPrintRange(false);
		printSettings.setPrintCustomShow(false);
	}

	private void applyHeaderFooter() {
		String option = printSettings.getHeaderFooterOption();
		if (option != null && option.equals("不使用")) {
			HeaderFooterLoader.applyDefaults(docModel, PageSetup.findByName(docModel, option, viewIndex),
					HeaderFooterDefaults.getDefaults(docModel, viewIndex), viewIndex);
		}
	}

	/**
	 * 取当前打印机的属性数据, 没有缓存时取打印机的默认属性
	 */
	private byte[] loadPrintData() {
		propsCache = printSettings.getSettingsCache();
		byte[] printerData = null;
		if (propsCache != null && !propsCache.isEmpty()) {
			printerData = (byte[]) propsCache.get(printerName);
		}
		if (printerData == null) {

			printerData = ENativeMethods.getDefaultPropertiesData(printerName);
		}
		if (printerData != null) {
			if (propsCache == null) {
				propsCache = new Hashtable();
			}
			propsCache.put(printerName, printerData);
			printSettings.setSettingsCache(propsCache);
		}
		return printerData;
	}

	/**
	 * 将范围字符串中的每个页码减去指定的偏移量
	 */
	private String shiftRange(String origRangeStr, int docSelectionPage) {

		String s = origRangeStr.trim();
		String step = "";
		String rangeStr = "";
		if (s != null && !"".equals(s)) {
			int sl = s.length();

			for (int i = 0; i < sl; i++) {
				if (i < sl - 1) {
					if (s.charAt(i) >= '0' && s.charAt(i) <= '9' && (s.charAt(i + 1) < '0' || s.charAt(i + 1) > '9')) {
						String temp = String.valueOf(Integer.parseInt(step + s.charAt(i)) - docSelectionPage);
						rangeStr += temp;
						step = "";

					} else if (s.charAt(i) >= '0' && s.charAt(i) <= '9') {
						step += s.charAt(i);
					} else {
						rangeStr += s.charAt(i);
					}

				} else {
					String last = step + s.charAt(i);
					if (last.length() > 9) {
						return "0";
					}
					step = String.valueOf(Integer.parseInt(last) - docSelectionPage);
					rangeStr += step;
				}
			}
			return rangeStr;
		}
		return rangeStr;
	}

	/**
	 * 将份数、纸张、缩放和单双面写入打印机属性数据
	 */
	public byte[] prepareDataToPrint(byte[] data) {
		byte[] result = data;
		if (UIConstants.OS == 0) {
			if (!copiesSpinner.getInputText().equals("") && !copiesSpinner.getInputText().matches("^[0-9]*[1-9][0-9]*$")) {
				MessageBox.show("w10085");
				copiesSpinner.requestFocus();
				return null;
			}
			DocumentModel limitModel = ((PrintViewHandler) appContext.getViewHandler()).getPrintField().getTextModel();
			if (limitModel.hasCopyLimit() && limitModel.isCopyLimitActive()) {
				int maxCopies = limitModel.getCopyLimit() - limitModel.getUsedCopies();
				if ((int) copiesSpinner.getValue() > maxCopies) {
					MessageBox.showMessage(this, "w11029", String.valueOf(maxCopies), "");
					copiesSpinner.requestFocus();
					return null;
				}
			}
			if (copiesSpinner.getInputText().length() <= 9 && Integer.valueOf(copiesSpinner.getInputText()).intValue() >= 1
					&& Integer.valueOf(copiesSpinner.getInputText()).intValue() <= 32767) {
				ENativeMethods.setCopiesToData(result, Integer.valueOf(copiesSpinner.getTextField().getText()));
				PageSetup pageSetup = PageSetup.create(docModel, (DoorData) appContext.getViewHandler().queryValue(15, null), 2);
				int paperWidth = (int) (Precision.toInch(pageSetup.getWidth()) * 100.0);
				int paperHeight = (int) (Precision.toInch(pageSetup.getHeight()) * 100.0);
				ENativeMethods.setPaperSizeToData(data, PageSetup.findPaperIndex(pageSetup.getPaperType(), paperWidth, paperHeight), paperWidth, paperHeight);
				int scale = printSettings.getScalePercent();
				if (scale > 0) {
					ENativeMethods.setScaleToData(data, scale);
				}
				int duplexSetting = printSettings.getDuplex();
				if (duplexMode) {
					if (duplexSetting < 4) {
						ENativeMethods.setDuplexToData(result, duplexSetting);
					} else {
						ENativeMethods.setDuplexToData(result, 1);
					}
				} else {
					ENativeMethods.setDuplexToData(result, 1);
				}
				return result;
			}
			MessageBox.show("w11437");
			copiesSpinner.requestFocus();
			return null;
		}
		return result;
	}

	/**
	 * 将打印机属性数据应用到打印设置和页面设置
	 */
	public void applyPrintData(byte[] data) {
		if (isVisible() && UIConstants.OS == 0) {
			if (propsCache == null) {
				propsCache = new Hashtable();
			}

			int copies = ENativeMethods.getCopiesFromData(data);
			if (copies > 0) { // 等于0认为获取失败
				copiesSpinner.getTextField().setText(String.valueOf(copies));
				printSettings.setCopies(copies);
			}
			int dpi[] = ENativeMethods.getDPIFromData(data);
			if (dpi != null && dpi[0] >= 120 && dpi[1] >= 120) {
				printSettings.setDpi(dpi);
			}
			int duplexSetting = ENativeMethods.getDuplexFromData(data);
			if (duplexSetting > 1) {
				duplexEnabled = true;
			} else
				duplexEnabled = false;

			selectDuplex(duplexSetting - 1);

			propsCache.put(printerName, data);
			int pagerType = ENativeMethods.getPaperIndexFromData(data);
			if (pagerType > 0) {
				PageSetup pageSetup = PageSetup.create(docModel, (DoorData) appContext.getViewHandler().queryValue(15, null), 2);
				pageSetup.setPaperId(pagerType);
				int orientation = ENativeMethods.getOrientationFromData(data);
				int paperIndex = 0;
				double sizes[] = { PageSetup.defaultWidth, PageSetup.defaultHeight };
				int paperArray[] = PageSetup.paperIds;
				int n = paperArray.length;
				for (int i = 0; i < n; i++) {
					if (pagerType == paperArray[i]) {
						paperIndex = i;
						break;
					}
				}
				if (paperIndex > 0) {
					sizes = PageSetup.paperSizes[paperIndex];
				}
				double widthValue = sizes[0];
				double heightValue = sizes[1];
				if (orientation == 0) {
					pageSetup.setWidth(heightValue);
					pageSetup.setHeight(widthValue);
				} else {
					pageSetup.setWidth(widthValue);
					pageSetup.setHeight(heightValue);
				}
				pageSetup.setLandscape(orientation != 1);

				printSettings.setPaperId(pagerType);

				printSettings.setPaperWidth(widthValue);
				printSettings.setPaperHeight(heightValue);

				printSettings.setOrientation(orientation);

				int scale = ENativeMethods.getScaleFromData(data);
				if (scale > 0) {
					printSettings.setScalePercent(scale);
				}
			}
			docModel.markModified();

			printSettings.setSettingsCache(propsCache);
			printerManager.storeSettings(viewIndex, printSettings);
		}
	}

	public void setPropertiesEnabled(boolean value) {
		printPropsLabel.setEnabled(value);
	}

	public void deselectMenus() {
		printerMenu.setSelected(false);
		settingsMenu.setSelected(false);
		duplexMenu.setSelected(false);
		pageSideMenu.setSelected(false);
		collateMenu.setSelected(false);
		orientationMenu.setSelected(false);
		colorMenu.setSelected(false);
		settingsPanel.repaint();
	}

	public void clearListeners() {
		backButton.removeActionListener(this);
		backButton.removeMouseListener(this);

		printButton.removeActionListener(this);
		printButton.removeMouseListener(this);

		printerMenu.removeActionListener(this);
		printPropsLabel.removeActionListener(this);
		settingsMenu.removeActionListener(this);
		rangeField.removeFocusListener(this);
		rangeField.removeActionListener(this);
		rangeHandler.removeDocumentListener(this);
		duplexMenu.removeActionListener(this);
		pageSideMenu.removeActionListener(this);
		collateMenu.removeActionListener(this);
		orientationMenu.removeActionListener(this);
		colorMenu.removeActionListener(this);
		headerFooterLabel.removeActionListener(this);

		prevPageButton.removeActionListener(this);
		pageNumberField.removeFocusListener(this);
		nextPageButton.removeActionListener(this);

		settingsItem.removeActionListener(this);

		copiesSpinner.removeChangeListener(this);

		if (toolbarPanel != null) {
			toolbarPanel.clearReference();
			toolbarPanel = null;
		}
		if (settingsPanel != null) {
			settingsPanel.clearReference();
			settingsPanel = null;
		}
		if (previewHost != null) {
			previewHost.clearReference();
			previewHost = null;
		}

		if (printerItems != null) {
			printerItems = null;
		}
		if (customItems != null) {
			customItems = null;
		}
		if (sideItems != null) {
			sideItems = null;
		}
		if (collateItems != null) {
			collateItems = null;
		}
		if (duplexItems != null) {
			duplexItems = null;
		}
		if (orientationItems != null) {
			orientationItems = null;
		}
		if (colorItems != null) {
			colorItems = null;
		}

		printerIcons = null;
		customNames = null;
		if (sideNames != null) {
			sideNames = null;
		}

		if (sideLabels != null) {
			sideLabels = null;
		}

		if (totalPagesLabel != null) {
			totalPagesLabel = null;
		}
		if (pageJumpField != null) {
			pageJumpField = null;
		}

		if (rangeEditor != null) {
			rangeEditor = null;
		}

		if (document != null) {
			document.dispose();
			document = null;
		}
	}

	/**
	 * 打印范围无效时隐藏预览并停用翻页控件
	 */
	private void showRangeError() {

		previewPanel.setVisible(false);
		rangeEditor = new PlaceholderPanel(null, null);

		EBeanUtilities.added(rangeEditor, previewHost, 0, 0, previewHost.getWidth(), previewHost.getHeight());

		remove(pageNumberField);

		pageJumpField = new ETextField();
		pageJumpField.setText(Integer.toString(0));
		int offsetX = WindowMetrics.PREVIEW_LEFT + WindowMetrics.SIDEBAR_BUTTON_SIZE + LayoutMetrics.ARROW_SIZE;
		pageJumpField.setFont(new Font(UIConstants.FONT_NAME, Font.PLAIN, UIConstants.DPIAdjust(12)));
		EBeanUtilities.added(pageJumpField, this, offsetX, panelHeight - WindowMetrics.PAGE_BAR_OFFSET, WindowMetrics.PAGE_FIELD_WIDTH,
				WindowMetrics.NAV_OFFSET);

		remove(pageCountLabel);
		totalPagesLabel = new ELabel();
		totalPagesLabel.setText("共 0 页");
		offsetX += WindowMetrics.PAGE_FIELD_WIDTH;
		totalPagesLabel.setFont(new Font(UIConstants.FONT_NAME, Font.PLAIN, UIConstants.DPIAdjust(12)));
		totalPagesLabel.setHorizontalAlignment(SwingConstants.CENTER);
		EBeanUtilities.added(totalPagesLabel, this, offsetX, panelHeight - WindowMetrics.NAV_OFFSET, WindowMetrics.PAGE_LABEL_WIDTH, LayoutMetrics.ARROW_SIZE);

		prevPageButton.setEnabled(false);
		nextPageButton.setEnabled(false);

		zoomBar.setEnabled(false);
		repaint();

	}

	@Override
	public void textInserted(TextEvent event) {
		if (event.getDocument() == rangeHandler) {
			pendingRangeCommit = false;
			invalidCount = 1;
			isRangeFocused = false;
			if (rangeEditor == null && rangeField.getText().length() != 0 && !rangeField.getText().equals("输入页码或页码范围。")) {
				showRangeError();
			}
			if (printStarted && rangeField.getText().length() != 0 && !rangeField.getText().equals("输入页码或页码范围。")) {

				settingsMenu.setIcon(ImageLoader.getIcon(PrintPreviewStrings.RANGE_ICONS[3]));

				settingsMenu.setText(PrintPreviewStrings.RANGE_NAMES[3]);
				settingsMenu.setDescription(PrintPreviewStrings.RANGE_DESCRIPTIONS[3]);

				clearRangeFlags();
				printSettings.setPrintRange(true);
				printSettings.setCustomShowName(null);

				settingsPanel.repaint();
			}

			if (!printStarted) {
				printStarted = true;
			}
		}

	}

	@Override
	public void textRemoved(TextEvent event) {

		if (event.getDocument() == rangeHandler) {
			invalidCount = 1;
			if (rangeField.getText().length() == 0) {
				PreviewContext.presentation.applyPrintSettings(PreviewContext.presentation.getSelection().getSelectedIndexes(),
						PreviewContext.presentation.getSlideView(), printSettings);
				PreviewContext.presentation.refreshPreview(document);

				hideRangeError();

				totalPages = PreviewContext.pageView.getPageCount();
				pageCountLabel.setText("共 " + totalPages + " 页");
				showPreviewPage(1, totalPages);

				settingsPanel.repaint();
			}

			if (printStarted && rangeField.getText().length() == 0) {
				int iStatus = 0;
				clearRangeFlags();
				if (PrintPreviewStrings.RANGE_NAMES[1].equals(settingsMenu.getText())) {
					iStatus = 1;
					printSettings.setPrintSelection(true);
				} else if (PrintPreviewStrings.RANGE_NAMES[2].equals(settingsMenu.getText())) {
					iStatus = 2;
					printSettings.setPrintCurrent(true);
				} else if (printSettings.getCustomShowName() != null && printSettings.getCustomShowName().endsWith(settingsMenu.getText())) {
					iStatus = 4;
					printSettings.setPrintCustomShow(true);
				} else {
					printSettings.setPrintAll(true);
				}
				if (iStatus < 3) {
					settingsMenu.setIcon(ImageLoader.getIcon(PrintPreviewStrings.RANGE_ICONS[iStatus]));
					settingsMenu.setText(PrintPreviewStrings.RANGE_NAMES[iStatus]);
					settingsMenu.setDescription(PrintPreviewStrings.RANGE_DESCRIPTIONS[iStatus]);

				}

				settingsPanel.repaint();
			}

			if (!printStarted) {
				printStarted = true;
			}
			if (settingsMenu.getText() != null && !settingsMenu.getText().equals(PrintPreviewStrings.RANGE_NAMES[3])) {
				hideRangeError();
			}

		}

	}

	@Override
	public void textChanged(TextEvent event) {
	}

	@Override
	public void textStyleChanged(TextEvent event) {
	}

	@Override
	public void stateChanged(ChangeEvent event) {
		if (event.getSource() == copiesSpinner) {
			printSettings.setCopies((int) copiesSpinner.getValue());
		}
	}

	@Override
	public void mouseClicked(MouseEvent event) {
	}

	@Override
	public void mouseEntered(MouseEvent event) {
	}

	@Override
	public void mouseExited(MouseEvent event) {

		Object source = event.getSource();
		if (source == printerMenu) {
			EditorHelper.getDrawingService().hideTip();
		}
		if (printerItems != null) {
			int len = printerItems.length;
			for (int i = 0; i < len; i++) {
				if (source == printerItems[i]) {
					EditorHelper.getDrawingService().hideTip();
				}
			}
		}
	}

	@Override
	public void mousePressed(MouseEvent event) {

		Object source = event.getSource();

		if (source != printerMenu) {
			printerMenu.setSelected(false);
			printerMenu.repaint();
		}
		if (source != printPropsLabel && settingsPanel != null) {
			settingsPanel.repaint();
		}

		if (source != settingsMenu) {
			settingsMenu.setSelected(false);
			settingsMenu.repaint();
		}
		if (source != duplexMenu) {
			duplexMenu.setSelected(false);
			duplexMenu.repaint();
		}

		if (source != pageSideMenu) {
			pageSideMenu.setSelected(false);
			pageSideMenu.repaint();
		}
		if (source != collateMenu) {
			collateMenu.setSelected(false);
			collateMenu.repaint();
		}
		if (source != orientationMenu) {
			orientationMenu.setSelected(false);
			orientationMenu.repaint();
		}
		if (source != colorMenu) {
			colorMenu.setSelected(false);
			colorMenu.repaint();
		}

	}

	@Override
	public void mouseReleased(MouseEvent event) {

		Object source = event.getSource();
		if (source == this || source == settingsPanel || source == previewPanel.getCurrentEditor() || source == settingsItem)
			requestFocus();

	}

	@Override
	public void mouseDragged(MouseEvent event) {
	}

	@Override
	public void mouseMoved(MouseEvent event) {
		Object source = event.getSource();
		if (source == printerMenu && hasPrinters) {
			ArrayList<String> descriptions = new ArrayList<String>();
			if (infoCache.get(printerName) == null) {
				printerInfo = PrintConstants2.getPrinterAttributes(printerName);
				infoCache.put(printerName, printerInfo);
				modelCache.put(printerName, printerInfo[0]);
				portCache.put(printerName, printerInfo[1]);
				noteCache.put(printerName, printerInfo[2]);
				statusCache.put(printerName, printerInfo[3]);

			} else {
				printerInfo[0] = (String) (modelCache.get(printerName));
				printerInfo[1] = (String) (portCache.get(printerName));
				printerInfo[2] = (String) (noteCache.get(printerName));
				printerInfo[3] = (String) (statusCache.get(printerName));
			}
			descriptions.add("型号: " + printerInfo[0]);
			descriptions.add("端口: " + printerInfo[1]);
			descriptions.add("状态: " + printerInfo[3]);
			descriptions.add("注释: " + printerInfo[2]);

			int xx = event.getPoint().x;
			int yy = event.getPoint().y + UIConstants.DPIAdjust(16);
			EditorHelper.getDrawingService().showItemsTip(descriptions, printerMenu, new Point(xx, yy), 1000);
		}
		if (printerItems != null && hasPrinters) {
			int len = printerItems.length;
			for (int i = 0; i < len; i++) {
				if (source == printerItems[i]) {
					EditorHelper.getDrawingService().hideTip();
					ArrayList<String> descri = new ArrayList<String>();

					if (infoCache.get(printerIdList[i]) == null) {
						printerInfo = PrintConstants2.getPrinterAttributes(printerIdList[i]);
						infoCache.put(printerIdList[i], printerInfo);
						modelCache.put(printerIdList[i], printerInfo[0]);
						portCache.put(printerIdList[i], printerInfo[1]);
						noteCache.put(printerIdList[i], printerInfo[2]);
						statusCache.put(printerIdList[i], printerInfo[3]);

					} else {
						printerInfo[0] = (String) (modelCache.get(printerIdList[i]));
						printerInfo[1] = (String) (portCache.get(printerIdList[i]));
						printerInfo[2] = (String) (noteCache.get(printerIdList[i]));
						printerInfo[3] = (String) (statusCache.get(printerIdList[i]));

					}
					descri.add("型号: " + printerInfo[0]);
					descri.add("端口: " + printerInfo[1]);
					descri.add("状态: " + printerInfo[3]);
					descri.add("注释: " + printerInfo[2]);
					int x = event.getPoint().x;
					int y = event.getPoint().y + UIConstants.DPIAdjust(16);
					EditorHelper.getDrawingService().showItemsTip(descri, printerItems[i], new Point(x, y), 1000);

				}
			}
		}
	}

	@Override
	public void keyTyped(KeyEvent event) {
	}

	@Override
	public void keyPressed(KeyEvent event) {

		if (event.getKeyCode() == KeyEvent.VK_ENTER) {

			if (Pattern.compile("^[-\\+]?[\\d]*$").matcher(pageNumberField.getText()).matches() && !pageNumberField.getText().equals("")
					&& pageNumberField.getText().length() < 10) {
				int pageReal = Integer.parseInt(pageNumberField.getText());
				if ((pageReal > totalPages) || pageReal <= 0) {
					pageNumberField.setText(Integer.toString(currentPage));
				} else {

					setPreviewPage(pageReal);

					if (pageReal == 1) {
						prevPageButton.setEnabled(false);
					} else {
						prevPageButton.setEnabled(true);
					}

					if ((totalPages == 1) || (pageReal == totalPages)) {
						nextPageButton.setEnabled(false);
					} else {
						nextPageButton.setEnabled(true);
					}
				}
			} else {
				pageNumberField.setText(Integer.toString(currentPage));
			}
			if (copiesSpinner.getTextField().getText().equals("")) {
				copiesSpinner.getTextField().setText("1");
			}
		}

	}

	@Override
	public void keyReleased(KeyEvent event) {
	}

	@Override
	public void focusGained(FocusEvent event) {

		Object source = event.getSource();

		if (source == rangeField) {
			isRangeFocused = true;
			if ("输入页码或页码范围。".equals(rangeField.getText()))
				rangeField.setText("");

		}
		if (source != this.copiesSpinner && rangeEditor != null && "".equals(this.copiesSpinner.getTextField().getText())) {
			this.copiesSpinner.getTextField().setText("1");
		}

	}

	/**
	 * 解析范围输入框并刷新预览
	 */
	public void commitRange() {
		pageRanges = PrintConstants2.resolveRange(appContext, rangeField.getText(), printDoc);
		if (pageRanges == null && rangeField.getText().length() != 0 && !rangeField.getText().equals("输入页码或页码范围。")) {
			pendingRangeCommit = invalidCount == 1;
		} else
			pendingRangeCommit = false;
		if (pageRanges == null && rangeField.getText().length() != 0 && !rangeField.getText().equals("输入页码或页码范围。") && pendingRangeCommit) {
			showRangeError();

			MessageBox.showMessage(appContext.mainWindow, "w12012");
			invalidCount++;
			pendingRangeCommit = false;
			isRangeFocused = true;
			if (previewHost != null) {
				previewHost.grabFocus();
			}
			return;
		}
		if (pageRanges != null)
			hideRangeError();

		printSettings.setRangeText(rangeField.getText());
		printSettings.setPageList(pageRanges);
		printDoc.setPrintSettings(printSettings);
		PreviewContext.presentation.applyPrintSettings(PreviewContext.presentation.getSelection().getSelectedIndexes(),
				PreviewContext.presentation.getSlideView(), printSettings);
		PreviewContext.presentation.refreshPreview(document);

		if (rangeEditor == null) {
			totalPages = PreviewContext.pageView.getPageCount();
			pageCountLabel.setText("共 " + totalPages + " 页");
			invalidCount = 1;
		}
		if (isRangeFocused) {
			showPreviewPage(1, totalPages);
		}
		if (rangeEditor != null) {
			prevPageButton.setEnabled(false);
			nextPageButton.setEnabled(false);
		}
		settingsPanel.repaint();
		settingsMenu.setSelected(false);
		isRangeFocused = false;
	}

	@Override
	public void focusLost(FocusEvent event) {

		if (event.getSource() == pageNumberField) {
			if (!StringUtils.isNumeric(pageNumberField.getText()) || pageNumberField.getText().equals("")) {
				pageNumberField.setText(Integer.toString(currentPage));
			}
			printSettings.setStartPage(Integer.valueOf(pageNumberField.getText()));
		}

		if (!rangeField.getText().equals("") && !rangeField.getText().equals("输入页码或页码范围。") && invalidCount == 1) {

			hideRangeError();

		}

		if (ShapeUtil.inPictureExport) {
			Component fc = event.getOppositeComponent();
			boolean focusInDuplesMenu = false;
			if (fc != null && fc instanceof EButtonMenu && ((EButtonMenu) fc).getItemCount() > 0) {
				focusInDuplesMenu = ((EButtonMenu) fc).getItem(0) == null ? false : ((EButtonMenu) fc).getItem(0).getAction() instanceof ButtonMenuAction;
			}
			if (!focusInDuplesMenu) {
				commitRange();
			}
		}
		if (pendingRangeCommit && this.rangeEditor != null) {
			hideRangeError();
		}
		if (event.getSource() == rangeField) {
			Component fc = event.getOppositeComponent();
			if (fc != null && fc instanceof EButtonMenu && ((EButtonMenu) fc).getItem(0) != null
					&& ((EButtonMenu) fc).getItem(0).getAction() instanceof ButtonMenuAction) {
				return;
			}
			pendingRangeCommit = false;

			if (!printSettings.isPrintRange())
				rangeField.setText("输入页码或页码范围。");

			printSettings.setRangeText(rangeField.getText());
			pageRanges = PrintConstants2.parsePageRanges(appContext, rangeField.getText(), viewIndex);

			if (pageRanges == null && !printSettings.isPrintRange()) {
				clearRangeFlags();
				printSettings.setPrintAll(true);
			} else {
				clearRangeFlags();
				printSettings.setPrintRange(true);
			}

		}
	}

	/**
	 * 恢复预览和翻页控件
	 */
	public void hideRangeError() {
		if (rangeEditor != null) {
			zoomBar.setEnabled(true);

			previewHost.remove(rangeEditor);
			rangeEditor = null;
			remove(pageJumpField);
			remove(totalPagesLabel);
			pageJumpField = null;
			totalPagesLabel = null;
			add(pageCountLabel);
			add(pageNumberField);
			pageCountLabel.grabFocus();
			repaint();
			previewPanel.setVisible(true);
		}

	}

	public void showPreviewPage(int count, int totalPages) {
		setPreviewPage(count);
		if (!(count == 1) && rangeEditor == null)
			prevPageButton.setEnabled(true);
		else
			prevPageButton.setEnabled(false);

		if (!(totalPages == 1) && !(count == totalPages) && rangeEditor == null)
			nextPageButton.setEnabled(true);
		else
			nextPageButton.setEnabled(false);
	}

	/**
	 * 选中指定的单双面选项
	 */
	public void selectDuplex(int i) {

		pageSideMenu.setText(sideNames[i]);
		fitMenuLabel(sideLabels[i], pageSideMenu, 150, 2);
		printSettings.setManualDuplex(i == sideNames.length - 1);
		printSettings.setDuplex(i + 1);

		settingsPanel.repaint();
	}

	/**
	 * 1 逐份, 0 不逐份
	 */
	public void setCollateOption(int originType) {
		if (originType == 1) {

			collateMenu.setText(PrintPreviewStrings.COLLATE_NAMES[0]);
			collateMenu.setDescription(PrintPreviewStrings.COLLATE_DESCRIPTIONS[0]);
			printSettings.setCollate(true);
			settingsPanel.repaint();
		} else if (originType == 0) {
			collateMenu.setText(PrintPreviewStrings.COLLATE_NAMES[1]);
			collateMenu.setDescription(PrintPreviewStrings.COLLATE_DESCRIPTIONS[1]);
			printSettings.setCollate(false);
			settingsPanel.repaint();
		}

	}

	public static void setCurrentPage(int indexPageNum) {
		pageNumberField.setText(Integer.toString(indexPageNum));
		if (indexPageNum == 1) {
			prevPageButton.setEnabled(false);
		} else {
			prevPageButton.setEnabled(true);
		}

		if ((PrintPreviewPanel3.totalPages == 1) || (indexPageNum == PrintPreviewPanel3.totalPages)) {
			nextPageButton.setEnabled(false);
		} else {
			nextPageButton.setEnabled(true);
		}
		currentPage = indexPageNum;

	}

	/**
	 * 文字过长时截断后设置到菜单项, type 为 1 设置标题, 为 2 设置说明
	 */
	public void fitItemLabel(String fullLabel, MenuItemEntry wantBottomLabel, int correctWidth, int type) {
		FontMetrics fontMetricsDefault;
		if (UIConstants.OS == 1) {
			fontMetricsDefault = getFontMetrics(UIConstants.TITLE_FONT);
		} else {
			fontMetricsDefault = getFontMetrics(UIConstants.FONT);
		}

		if (fullLabel == null) {
			return;
		}

		if (fontMetricsDefault.stringWidth(fullLabel) > WindowMetrics.MAX_LABEL_WIDTH) {
			String label = DlgUtility.fitText(fullLabel, fontMetricsDefault, UIConstants.DPIAdjust(correctWidth));
			label = label.substring(1, label.length() - 1);
			if (type == 1) {
				wantBottomLabel.setTitle(label);
			} else if (type == 2) {
				wantBottomLabel.setSubtitle(label);
			}
		} else {
			if (type == 1) {
				wantBottomLabel.setTitle(fullLabel);
			} else if (type == 2) {
				wantBottomLabel.setSubtitle(fullLabel);
			}
		}
	}

	/**
	 * 文字过长时截断后设置到下拉菜单, type 为 1 设置标题, 为 2 设置说明
	 */
	public void fitMenuLabel(String fullLabel, DropDownButton wantTopLabel, int correctWidth, int type) {
		FontMetrics fontMetricsDefault;
		if (UIConstants.OS == 1) {
			fontMetricsDefault = getFontMetrics(UIConstants.TITLE_FONT);
		} else {
			fontMetricsDefault = getFontMetrics(UIConstants.FONT);
		}

		if (fullLabel == null) {
			return;
		}

		if (fontMetricsDefault.stringWidth(fullLabel) > WindowMetrics.MAX_LABEL_WIDTH) {
			String label = DlgUtility.fitText(fullLabel, fontMetricsDefault, UIConstants.DPIAdjust(correctWidth));
			label = label.substring(1, label.length() - 1);
			if (type == 1) {
				wantTopLabel.setText(label);
			} else if (type == 2) {
				wantTopLabel.setDescription(label);
			}
		} else {
			if (type == 1) {
				wantTopLabel.setText(fullLabel);
			} else if (type == 2) {
				wantTopLabel.setDescription(fullLabel);
			}
		}

	}

	/**
	 * 删除打印机图标所在目录下的 .ico 文件
	 */
	public void deleteIconFiles(String iconPath) {
		File file = new File(iconPath);
		String filePath = file.getParent();
		if (filePath != null) {
			file = new File(filePath);
		}
		File[] files = file.listFiles();

		for (File myFile : files) {
			if (myFile.getName().endsWith(".ico"))
				myFile.delete();
		}
	}

	@Override
	public void paint(Graphics temp) {
		super.paint(temp);

	}

}
