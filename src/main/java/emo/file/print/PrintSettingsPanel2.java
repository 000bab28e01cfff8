package emo.file.print;

import game.commonkit.DlgUtility;
import game.commonkit.ReflectUtil;
import emo.commonkit.image.IconReader;
import emo.commonkit.image.IconReaders;
import emo.doors.Document2;
import emo.doors.DoorData;
import emo.ebeans.EArrowButton;
import emo.ebeans.EBeanUtilities;
import emo.ebeans.EButton;
import emo.ebeans.EButtonMenu;
import emo.ebeans.ELabel;
import emo.ebeans.EMenuItem;
import emo.ebeans.EPanel;
import emo.ebeans.ETextField;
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

import app.widget.ArrowTextField;
import app.doc.model.DocumentModel;
import app.doc.model.TextEvent;
import app.doc.model.TextEventListener;
import app.geom.render.LayoutNode;
import app.doc.chart.ChartData;
import app.view.layout.DrawObject;
import app.view.layout.SheetContext;
import app.view.layout.event.SlideEvent;
import app.editor.core.EditorAction;
import app.doc.util.EditorHelper;
import app.doc.util.TextEditor;
import app.io.header.HeaderFooterAction;
import app.io.header.HeaderFooterSupport;
import app.preview.ShapeState;
import app.shape.draw.ShapeUtil;
import emo.file.print.PrintPreviewStrings;
import app.show.busy.LoadingPanel;
import app.show.input.InputState;
import app.slide.view.SlideEditorPanel;
import app.show.sheet.SheetLayoutState;
import app.show.sheet.SlideSheet;
import app.slide.layout.SlideLayoutNode;
import app.slide.model.scroll.ScrollController;
import app.cover.MenuDataBuilder;
import app.slide.print.preview.PreviewPager;
import g.a9.view.DocumentPanel;
import app.editor.input.RulerView;
import app.slide.view.SlideViews;
import app.template.ui.FileTypes;
import app.docprops.ExportHost;
import ui.LayoutMetrics;
import app.dialog.geometry.WindowMetrics;
import metrics.select.UiMetricsSelect;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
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
import javax.swing.JScrollPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * 打印设置面板。
 * 集左侧设置控件与右侧预览区（含翻页与缩放）于一体。
 */
public class PrintSettingsPanel2 extends EPanel
        implements ActionListener, MouseListener, MouseMotionListener, FocusListener,
                   TextEventListener, KeyListener, ChangeListener
{

    private DocumentPanel slideView;
    private AppContext2 appContext;
    private TextEditor editor;
    private Document2 document;
    private ExportHost exportHost;
    private PrintController printController;
    private int docIndex;
    private int panelWidth;
    private int panelHeight;
    private int copies = 3;
    private String[] printerEntries;
    private PrintSettings printSettings;
    private boolean multipleDocs;
    private String printerName = "";
    private String selectedPrinter = "";
    private String[] printerNames;
    private String selectedDisplayName = "";
    private boolean useCache;
    private boolean singlePart;
    private boolean printerAvailable;
    private SheetContext sheetContext;
    private Vector pageRanges;
    private boolean initialized;
    private int printerCount;
    private String[] printerNameList;
    private String[] printerIcons;
    private boolean duplex;
    private static int totalPages;
    public static int currentPage;
    public static int pageOffset;
    private boolean rangeDirty;
    private ScrollController scrollController;
    public static boolean syncPage = true;
    protected boolean printersAvailable;
    private Hashtable propertiesCache;
    private String[] printerInfoBuffer;
    private Hashtable infoCache;
    private Hashtable modelCache;
    private Hashtable portCache;
    private Hashtable commentCache;
    private Hashtable statusCache;
    private JScrollPane previewScroll;
    private EButton printButton;
    private EPanel contentPanel;
    protected ZoomSlider zoomSlider;
    private ELabel printTitle;
    private MenuButton printerMenu;
    private MenuButton[] printerButtons;
    private EMenuItem printToFileItem;
    private ETPLabel printerPropertiesLink;
    private ELabel copiesLabel;
    private ArrowTextField copiesField;
    private ELabel settingsTitle;
    private MenuButton rangeMenu;
    private MenuButton rangeItem;
    private MenuButton selectionItem;
    private MenuButton currentPageItem;
    private MenuButton customRangeItem;
    private EMenuItem[] customShowItems;
    private EMenuItem printHiddenItem;
    private ELabel slidesLabel;
    private static ETextField rangeField;
    private DocumentModel rangeModel;
    private MenuButton layoutMenu;
    private MenuButton[] layoutButtons;
    private EMenuItem frameSlidesItem;
    private EMenuItem scaleToFitItem;
    private MenuButton sortMenu;
    private MenuButton[] duplexButtons;
    private MenuButton collateMenu;
    private MenuButton[] collateButtons;
    private MenuButton orientationMenu;
    private MenuButton[] orientationButtons;
    private MenuButton colorMenu;
    private MenuButton[] colorButtons;
    private ETPLabel headerFooterLink;
    private EPanel previewPanel;
    private static EArrowButton prevButton;
    private static ETextField pageField;
    private ETextField emptyPageField;
    private ELabel emptyPageCountLabel;
    private int rangeErrorCount = 1;
    private static EArrowButton nextButton;
    private EMenuItem helpItem;
    private ELabel pageCountLabel;
    private static LoadingPanel loadingOverlay;
    private boolean rangeFocused;
    static ActionInfo previewView;
    private Icon[] printerIconImages;
    private String[] nativePrinterNames;
    public static boolean rangeInvalid = false;
    private ImageIcon checkedIcon;
    private ImageIcon uncheckedIcon;
    private static boolean duplexSupported = true;
    private int duplexValue;
    private String[] duplexLabels;
    private String[] duplexDescriptions;
    String[] hiddenSlideNames;
    private Vector printerItems;
    private Vector rangeItems;
    private Vector duplexItems;
    private Vector collateItems;
    private Vector orientationItems;
    private Vector colorItems;
    private MenuGroup layoutGroup;
    private MenuGroup handoutGroup;
    private int editorIndex;
    SlideEditorPanel slideEditor;
    private int layoutCount;
    private int layoutStep;

    public PrintSettingsPanel2(AppContext2 appContext, PrintController printController, int docIndex,
                               ExportHost exportHost, int panelWidth, int panelHeight)
    {
        this.appContext = appContext;
        this.setBackground(new Color(241, 241, 241));
        this.exportHost = exportHost;
        this.printController = printController;
        this.docIndex = docIndex;
        this.panelWidth = panelWidth;
        this.panelHeight = panelHeight;
        this.setBorder(null);
        this.loadPrinters();
        this.buildPanels();
        this.addMouseListener(this);
        this.doLayout();
        this.initPreview();
        this.initSettings();
        this.updatePageCount();
        this.refreshPrinterState();
        this.setOpaque(true);
        ShapeState.setPreviewDpi(this.editor, 96.0F);
    }

    private void updatePageCount()
    {
        pageField.setText(Integer.toString(PreviewPager.getPageNumber(this.editor)));
        currentPage = Integer.parseInt(pageField.getText());
        if (ShapeState.mode != 3)
        {
            totalPages = ShapeState.view.getPageArray() == null ? 1 : ShapeState.view.getPageArray().length;
        }
        else if (ShapeState.selection != null)
        {
            totalPages = ((LayoutNode) ShapeState.selection).getPageCount();
        }

        if (Integer.parseInt(pageField.getText()) == 1)
        {
            prevButton.setEnabled(false);
        }

        if (totalPages == 1 || Integer.valueOf(pageField.getText()).intValue() == totalPages)
        {
            nextButton.setEnabled(false);
        }

        this.pageCountLabel.setText(new StringBuilder("\u5171 ").append(totalPages).append(" \u9875").toString());
    }

    private void loadPrinters()
    {
        this.checkedIcon = ImageLoader.getIcon(6551);
        this.uncheckedIcon = ImageLoader.getIcon(6524);
        Image scaledInstance = this.uncheckedIcon.getImage().getScaledInstance(LayoutMetrics.checkIconSize, LayoutMetrics.checkIconSize, 4);
        this.uncheckedIcon = new ImageIcon(scaledInstance);

        if (this.printerIconImages == null || this.printerIcons == null)
        {
            this.printerNames = PrintController.loadPrinterList(false);
            if (this.printerNames == null)
            {
                this.printersAvailable = false;
            }
            else
            {
                this.printersAvailable = true;
                this.printerNames = PrintConstants2.sortStrings(this.printerNames, false, false);
                if (UIConstants.OS == 0)
                {
                    this.printerEntries = ENativeMethods.getPrinterNameAndIconPath();
                    if (this.printerEntries != null)
                    {
                        this.printersAvailable = true;
                        // 每台打印机占三项：显示名、打印机名、图标路径
                        int count = this.printerEntries.length / 3;
                        IconReader iconReader = IconReaders.getDefault();
                        this.printerIconImages = new ImageIcon[count];
                        this.printerIcons = new String[count];
                        this.nativePrinterNames = new String[count];
                        for (int i = 0; i < count; i++)
                        {
                            this.nativePrinterNames[i] = this.printerEntries[i * 3 + 1];
                        }

                        for (int i = 0; i < count; i++)
                        {
                            for (int j = 0; j < count; j++)
                            {
                                if (this.nativePrinterNames[j].equals(this.printerNames[i]))
                                {
                                    this.printerIcons[i] = this.printerEntries[j * 3];
                                    BufferedImage image = iconReader.readIcon(this.printerEntries[3 * j + 2], LayoutMetrics.iconSize, LayoutMetrics.iconSize, 0, null);
                                    this.printerIconImages[i] = new ImageIcon(image);
                                }
                            }
                        }
                    }
                    else
                    {
                        this.printersAvailable = false;
                    }
                }
                else if (UIConstants.OS == 1)
                {
                    this.printerIcons = PrintController.getCachedPrinterList();
                    if (this.printerIcons != null)
                    {
                        this.printersAvailable = true;
                        int length = this.printerIcons.length;
                        this.printerIconImages = new ImageIcon[length];
                        String defaultPrinter = PrintController.findDefaultPrinter(false);
                        for (int i = 0; i < length; i++)
                        {
                            if (this.printerIcons[i].equals(defaultPrinter))
                            {
                                this.printerIconImages[i] = ImageLoader.getIcon(6653);
                            }
                            else
                            {
                                this.printerIconImages[i] = ImageLoader.getIcon(6652);
                            }
                        }
                    }
                    else
                    {
                        this.printersAvailable = false;
                    }
                }
            }

            if (!this.printersAvailable)
            {
                this.printerIcons = null;
                this.printerIconImages = null;
                this.nativePrinterNames = null;
            }
        }
    }

    private void setCurrentPage(int page)
    {
        PreviewPager.setPageNumber(this.editor, page);
    }

    private void buildPanels()
    {
        if (this.appContext.getHandler() instanceof SlideEditorPanel)
        {
            this.slideEditor = (SlideEditorPanel) this.appContext.getHandler();
            if (this.slideEditor != null)
            {
                this.editorIndex = this.slideEditor.getIndex();
            }
        }

        this.initState();
        this.buildMenus();
        this.createControls();
        this.createToolbar();
        this.registerListeners();
    }

    @Override
    public void doLayout()
    {
        super.doLayout();
        if (this.contentPanel == null)
        {
            return;
        }

        EBeanUtilities.added(this.previewScroll, this, 0, 0, WindowMetrics.settingsWidth, this.panelHeight + LayoutMetrics.scrollExtra);
        int left = WindowMetrics.settingsLeft;

        /**
         * 布局打印标题
         */
        int y = 0 + (WindowMetrics.titleBottom - WindowMetrics.titleHeight);
        EBeanUtilities.added(this.printTitle, this.contentPanel, left, y, WindowMetrics.titleWidth, WindowMetrics.titleHeight);

        /**
         * 布局打印按钮
         */
        y += WindowMetrics.titleHeight + WindowMetrics.spacing;
        EBeanUtilities.added(this.printButton, this.contentPanel, left, y, WindowMetrics.unit * 2, WindowMetrics.unit * 2);

        // 初次布局之后，同步预览页码
        this.layoutCount++;
        if (this.layoutCount > 3)
        {
            int page = Integer.valueOf(pageField.getText());
            if (!this.layoutMenu.isPopupMenuVisible())
            {
                if (this.printSettings.getLayoutType() != 0 && this.printSettings.getLayoutType() != 2)
                {
                    if (this.printSettings.getLayoutType() == 1
                            && (this.printSettings.getPreviewPage() <= (page - 1) * Integer.valueOf(ShapeState.printState.getSlidesPerPage()).intValue()
                            || this.printSettings.getPreviewPage() > page * Integer.valueOf(ShapeState.printState.getSlidesPerPage()).intValue()))
                    {
                        this.printSettings.setPreviewPage((page - 1) * Integer.valueOf(ShapeState.printState.getSlidesPerPage()).intValue() + 1);
                    }
                }
                else
                {
                    this.printSettings.setPreviewPage(Integer.valueOf(pageField.getText()));
                }
            }
        }

        if (this.printersAvailable && this.layoutCount < 4)
        {
            this.printButton.requestFocus();
        }

        /**
         * 布局份数
         */
        int extra = 0;
        EBeanUtilities.added(this.copiesLabel, this.contentPanel, left + WindowMetrics.unit * 2 + WindowMetrics.navHeight, y, WindowMetrics.unit + extra, LayoutMetrics.iconSize + LayoutMetrics.gap);
        EBeanUtilities.added(this.copiesField, this.contentPanel, left + WindowMetrics.unit * 2 + WindowMetrics.navHeight + WindowMetrics.unit + extra, y, WindowMetrics.unit * 2 - extra, LayoutMetrics.iconSize + LayoutMetrics.gap);

        /**
         * 布局打印机列表
         */
        y += WindowMetrics.unit * 2 + LayoutMetrics.gap;
        EBeanUtilities.added(this.printerMenu, this.contentPanel, left, y, WindowMetrics.menuWidth, WindowMetrics.menuHeight);

        /**
         * 布局打印机属性
         */
        y += WindowMetrics.menuHeight + LayoutMetrics.labelGap;
        EBeanUtilities.added(this.printerPropertiesLink, this.contentPanel, WindowMetrics.linkLeft, y, WindowMetrics.linkWidth, WindowMetrics.linkHeight);

        /**
         * 布局设置
         */
        y += WindowMetrics.linkHeight;
        EBeanUtilities.added(this.settingsTitle, this.contentPanel, left, y, WindowMetrics.linkWidth, WindowMetrics.titleHeight);

        /**
         * 布局打印范围
         */
        y += WindowMetrics.titleHeight + WindowMetrics.spacing;
        EBeanUtilities.added(this.rangeMenu, this.contentPanel, left, y, WindowMetrics.menuWidth, WindowMetrics.menuHeight);

        /**
         * 布局幻灯片标签与幻灯片范围
         */
        y += WindowMetrics.menuHeight + WindowMetrics.spacing;
        EBeanUtilities.added(this.slidesLabel, this.contentPanel, left, y, WindowMetrics.unit + LayoutMetrics.gap, LayoutMetrics.iconSize + LayoutMetrics.gap);
        EBeanUtilities.added(rangeField, this.contentPanel, left + WindowMetrics.unit + LayoutMetrics.gap, y, WindowMetrics.menuWidth - WindowMetrics.unit - LayoutMetrics.gap, LayoutMetrics.iconSize + LayoutMetrics.gap);

        y += LayoutMetrics.iconSize + LayoutMetrics.gap + WindowMetrics.spacing;
        EBeanUtilities.added(this.layoutMenu, this.contentPanel, left, y, WindowMetrics.menuWidth, WindowMetrics.menuHeight);

        y += WindowMetrics.menuHeight + WindowMetrics.spacing;
        EBeanUtilities.added(this.sortMenu, this.contentPanel, left, y, WindowMetrics.menuWidth, WindowMetrics.menuHeight);

        y += WindowMetrics.menuHeight + WindowMetrics.spacing;
        EBeanUtilities.added(this.collateMenu, this.contentPanel, left, y, WindowMetrics.menuWidth, WindowMetrics.menuHeight);

        y += WindowMetrics.menuHeight + WindowMetrics.spacing;
        EBeanUtilities.added(this.orientationMenu, this.contentPanel, left, y, WindowMetrics.menuWidth, WindowMetrics.menuHeight);

        y += WindowMetrics.menuHeight + WindowMetrics.spacing;
        EBeanUtilities.added(this.colorMenu, this.contentPanel, left, y, WindowMetrics.menuWidth, WindowMetrics.menuHeight);

        y += WindowMetrics.menuHeight + LayoutMetrics.labelGap;
        EBeanUtilities.added(this.headerFooterLink, this.contentPanel, WindowMetrics.linkLeft, y, WindowMetrics.linkWidth, WindowMetrics.linkHeight);

        if (y + WindowMetrics.linkHeight > this.panelHeight)
        {
            this.contentPanel.setPreferredSize(new Dimension(WindowMetrics.settingsWidth, y + WindowMetrics.linkHeight));
        }
        else
        {
            this.contentPanel.setPreferredSize(new Dimension(WindowMetrics.settingsWidth, this.panelHeight));
        }

        this.previewScroll.setViewportView(this.contentPanel);
        this.previewScroll.setPreferredSize(new Dimension(WindowMetrics.settingsWidth, this.panelHeight));
        this.previewScroll.setHorizontalScrollBarPolicy(31);
        this.previewScroll.getVerticalScrollBar().setUnitIncrement(15);
        this.contentPanel.setOpaque(true);

        /**
         * 布局预览容器面板
         */
        int x = WindowMetrics.settingsWidth;
        if (this.previewPanel == null)
        {
            this.previewPanel = new EPanel();
        }

        EBeanUtilities.added(this.previewPanel, this, x + LayoutMetrics.iconSize, WindowMetrics.titleBottom,
                this.panelWidth - (x + LayoutMetrics.iconSize) - LayoutMetrics.rightMargin,
                this.panelHeight - WindowMetrics.titleBottom - WindowMetrics.navBottom - WindowMetrics.spacing * 5);
        this.previewPanel.setOpaque(true);

        /**
         * 预览页码控件
         */
        x += WindowMetrics.navOffset;
        EBeanUtilities.added(prevButton, this, x, this.panelHeight - WindowMetrics.navHeight, LayoutMetrics.arrowSize, LayoutMetrics.arrowSize);
        x += LayoutMetrics.arrowSize;
        if (this.emptyPageField == null)
        {
            EBeanUtilities.added(pageField, this, x, this.panelHeight - WindowMetrics.navBottom, WindowMetrics.pageFieldWidth, WindowMetrics.navHeight);
        }
        else
        {
            EBeanUtilities.added(this.emptyPageField, this, x, this.panelHeight - WindowMetrics.navBottom, WindowMetrics.pageFieldWidth, WindowMetrics.navHeight);
        }

        x += WindowMetrics.pageFieldWidth;
        if (this.emptyPageCountLabel == null)
        {
            EBeanUtilities.added(this.pageCountLabel, this, x, this.panelHeight - WindowMetrics.navHeight, WindowMetrics.pageCountWidth, LayoutMetrics.arrowSize);
        }
        else
        {
            EBeanUtilities.added(this.emptyPageCountLabel, this, x, this.panelHeight - WindowMetrics.navHeight, WindowMetrics.pageCountWidth, LayoutMetrics.arrowSize);
        }

        x += WindowMetrics.pageCountWidth;
        EBeanUtilities.added(nextButton, this, x, this.panelHeight - WindowMetrics.navHeight, LayoutMetrics.arrowSize, LayoutMetrics.arrowSize);

        /**
         * 缩放控件
         */
        this.zoomSlider.setBounds(this.panelWidth - UiMetricsSelect.zoomWidth - WindowMetrics.unit - WindowMetrics.spacing * 2,
                this.panelHeight - WindowMetrics.navBottom, UiMetricsSelect.zoomWidth, UiMetricsSelect.zoomHeight);
        this.add(this.zoomSlider);

        /**
         * 帮助按钮
         */
        EBeanUtilities.added(this.helpItem, this, this.panelWidth - WindowMetrics.navHeight - WindowMetrics.spacing * 2,
                this.panelHeight - WindowMetrics.navOffset, LayoutMetrics.checkIconSize, LayoutMetrics.checkIconSize);
        if (loadingOverlay != null)
        {
            EBeanUtilities.added(loadingOverlay, this.previewPanel, 0, 0, this.previewPanel.getWidth(), this.previewPanel.getHeight());
        }

        if (previewView != null && this.slideView != null)
        {
            int width = this.previewPanel.getWidth();
            int height = this.previewPanel.getHeight();
            if (previewView.active)
            {
                previewView.active = false;
            }

            previewView.setBounds(new Rectangle(0, 0, width, height));
            previewView.active = true;
            EBeanUtilities.added(this.slideView, this.previewPanel, 0, 0, width, height);
            ShapeState.sheet.attachEditor(this.editor);
            this.editor.updateLayout();
        }
    }

    private void initSettings()
    {
        this.editor.getContext().getOptions().setFlag(97);
        this.refreshPrinterMenu();
        this.refreshSortMenu();
        this.refreshDuplexMenu();
        this.refreshPaperMenu();
    }

    private void initState()
    {
        this.printersAvailable = this.printerNames != null && this.printerNames.length > 0;
        if (!ShapeUtil.inPictureExport)
        {
            this.sheetContext = (SheetContext) this.appContext.getHandler().queryValue(46, null);
            this.printSettings = this.printController.getSettingsFromDoor(this.sheetContext);
        }
        else
        {
            this.sheetContext = ShapeState.sheet;
            this.printSettings = this.printController.getSettingsFromDoor(ShapeState.sheet);
        }

        this.printSettings.setShowProgress(this.printersAvailable);
        this.printSettings.setEndPage(1);
        String defaultPrinter = PrintController.findDefaultPrinter(false);
        if (this.printersAvailable && !defaultPrinter.startsWith(this.appContext.getPrinterSetting()))
        {
            this.printSettings.setPrinterChanged(true);
            this.printController.setPrintStarted(true);
        }

        if (this.appContext.getPrinterSetting() != "")
        {
            this.printSettings.setPrinterName(this.appContext.getPrinterSetting());
            this.printController.setPrinter(this.appContext.getPrinterSetting());
        }

        this.multipleDocs = this.printSettings.isPrinterChosen();
        this.singlePart = this.sheetContext.isLocked();
        this.printerAvailable = this.sheetContext.isDirty();
        if (!this.printerAvailable && ShapeState.printState != null && !this.printSettings.isPrintCurrent()
                && !this.printSettings.isPrintRange() && !this.printSettings.isPrintCustomShow())
        {
            ShapeState.printState.setPrintAll(true);
            ShapeState.printState.setPrintCurrent(false);
            ShapeState.printState.setPrintSelection(false);
            ShapeState.printState.setPrintRange(false);
            ShapeState.printState.setPrintCustomShow(false);
        }

        this.useCache = this.printSettings.getCacheEnabled();
        if (this.printSettings.isQuickLayout())
        {
            this.useCache = false;
        }

        this.selectedPrinter = this.printSettings.getPrinterName();
        this.infoCache = new Hashtable<>();
        this.printerInfoBuffer = new String[4];
        this.modelCache = new Hashtable<>();
        this.portCache = new Hashtable<>();
        this.commentCache = new Hashtable<>();
        this.statusCache = new Hashtable<>();
        this.printSettings.setPrinterInfo(this.appContext.getHandler());
        this.printSettings.setFrame(this.appContext.getParentFrame());
    }

    private void buildMenus()
    {
        this.editor = EditorHelper.getActiveEditor(this.appContext);
        if (this.printerItems == null)
        {
            this.printerItems = new Vector<>();
            if (this.printersAvailable)
            {
                this.printerCount = this.printerNames.length;
                this.printerNameList = new String[this.printerCount];
                this.printerNameList = this.printerNames;
                this.printerButtons = new MenuButton[this.printerIcons.length];
                if (UIConstants.OS == 0)
                {
                    PrintConstants2.refreshDefaultPrinter();
                    int length = this.printerNameList.length;
                    for (int i = 0; i < length; i++)
                    {
                        if (this.infoCache.get(this.printerNameList[i]) == null)
                        {
                            this.printerInfoBuffer = PrintConstants2.getPrinterAttributes(this.printerNameList[i]);
                            this.infoCache.put(this.printerNameList[i], this.printerInfoBuffer);
                            this.modelCache.put(this.printerNameList[i], this.printerInfoBuffer[0]);
                            this.statusCache.put(this.printerNameList[i], this.printerInfoBuffer[3]);
                        }
                        else
                        {
                            this.printerInfoBuffer[0] = (String) this.modelCache.get(this.printerNameList[i]);
                            this.printerInfoBuffer[3] = (String) this.statusCache.get(this.printerNameList[i]);
                        }

                        this.printerButtons[i] = new MenuButton(null, null, 0, null, this.printerInfoBuffer[3]);
                        this.setItemText(this.printerIcons[i], this.printerButtons[i], 180, 1);
                        this.printerButtons[i].setItemIcon(this.printerIconImages[i]);
                        if (this.selectedPrinter.equals(this.printerNames[i]))
                        {
                            this.printerButtons[i].setSelected(true);
                        }
                        else
                        {
                            this.printerButtons[i].setSelected(false);
                        }

                        this.printerButtons[i].addActionListener(this);
                        this.printerButtons[i].addMouseListener(this);
                        this.printerButtons[i].addMouseMotionListener(this);
                        this.printerItems.add(this.printerButtons[i]);
                    }
                }
                else
                {
                    int length = this.printerNameList.length;
                    for (int i = 0; i < length; i++)
                    {
                        String[] printerStatusInfo = ENativeMethods.getPrinterStatusInfo(this.printerNameList[i].trim());
                        int status = printerStatusInfo != null ? Integer.parseInt(printerStatusInfo[0]) : 0;
                        this.printerInfoBuffer[0] = printerStatusInfo != null ? printerStatusInfo[1] : null;
                        switch (status)
                        {
                            case 3:
                                this.printerInfoBuffer[3] = "\u7a7a\u95f2";
                                break;
                            case 4:
                                this.printerInfoBuffer[3] = "\u6b63\u5fd9";
                                break;
                            case 5:
                                this.printerInfoBuffer[3] = "\u6682\u505c";
                                break;
                            default:
                                this.printerInfoBuffer[3] = "\u672a\u77e5";
                                break;
                        }

                        this.printerButtons[i] = new MenuButton(null, null, 0, this.printerIcons[i], this.printerInfoBuffer[3]);
                        this.setItemText(this.printerIcons[i], this.printerButtons[i], 180, 1);
                        this.printerButtons[i].setItemIcon(this.printerIconImages[i]);
                        this.printerButtons[i].addActionListener(this);
                        this.printerButtons[i].addMouseListener(this);
                        this.printerButtons[i].addMouseMotionListener(this);
                        this.printerItems.add(this.printerButtons[i]);
                    }
                }
            }
            else
            {
                this.printerNameList = new String[1];
                this.printerNameList[0] = "\u672a\u5b89\u88c5\u6253\u5370\u673a";
                this.printerButtons = new MenuButton[this.printerNameList.length];
                this.printerButtons[0] = new MenuButton(null, ImageLoader.getIcon(6652), 1, this.printerNameList[0], null);
                this.printerButtons[0].setSelected(true);
                this.printerItems.add(this.printerButtons[0]);
            }

            this.printToFileItem = EMenuItem.create("\u6253\u5370\u5230\u6587\u4ef6", null, 0, 1073741824);
            this.printToFileItem.setPreferredSize(new Dimension(WindowMetrics.menuItemWidth, WindowMetrics.menuItemHeight));
            this.printToFileItem.addActionListener(this);
            this.printerItems.add(this.printToFileItem);
            if (!this.printersAvailable)
            {
                this.printToFileItem.setEnabled(false);
            }
        }

        if (this.rangeItems == null)
        {
            this.rangeItems = new Vector<>();
            ELabel label = new ELabel("\u5e7b\u706f\u7247");
            label.setPreferredSize(new Dimension(WindowMetrics.menuItemWidth, WindowMetrics.linkHeight));
            label.setFont(new Font(UIConstants.FONT.getFontName(), 1, UIConstants.FONT.getSize()));
            label.setBackground(new Color(235, 235, 235));
            label.setOpaque(true);
            this.rangeItems.add(label);

            this.rangeItem = new MenuButton(null, ImageLoader.getIcon(PrintPreviewStrings.RANGE_ICONS[0]), 0, PrintPreviewStrings.RANGE_NAMES[0], PrintPreviewStrings.RANGE_DESCRIPTIONS[0]);
            this.selectionItem = new MenuButton(null, ImageLoader.getIcon(PrintPreviewStrings.RANGE_ICONS[1]), 0, PrintPreviewStrings.RANGE_NAMES[1], PrintPreviewStrings.RANGE_DESCRIPTIONS[1]);
            this.currentPageItem = new MenuButton(null, ImageLoader.getIcon(PrintPreviewStrings.RANGE_ICONS[2]), 0, PrintPreviewStrings.RANGE_NAMES[2], PrintPreviewStrings.RANGE_DESCRIPTIONS[2]);
            this.customRangeItem = new MenuButton(null, ImageLoader.getIcon(PrintPreviewStrings.RANGE_ICONS[3]), 0, PrintPreviewStrings.RANGE_NAMES[3], PrintPreviewStrings.RANGE_DESCRIPTIONS[3]);
            this.rangeItem.addActionListener(this);
            this.selectionItem.addActionListener(this);
            this.currentPageItem.addActionListener(this);
            this.customRangeItem.addActionListener(this);
            this.rangeItems.add(this.rangeItem);
            this.rangeItems.add(this.selectionItem);
            this.rangeItems.add(this.currentPageItem);
            this.rangeItems.add(this.customRangeItem);
            this.printHiddenItem = EMenuItem.create("\u6253\u5370\u9690\u85cf\u5e7b\u706f\u7247(H)", this.uncheckedIcon, 0, 1073741824);
            this.printHiddenItem.setMnemonic('H');
            this.printHiddenItem.setPreferredSize(new Dimension(WindowMetrics.menuItemWidth, WindowMetrics.menuItemHeight));
            this.printHiddenItem.addActionListener(this);
            this.rangeItems.add(this.printHiddenItem);
            this.applyStoredRange();
        }

        // 前两项分别为分组标题与列数
        Object[] layoutItems = new Object[PrintPreviewStrings.LAYOUT_NAMES.length + 2 - 8];
        Object[] handoutItems = new Object[PrintPreviewStrings.LAYOUT_NAMES.length + 2 - 3];
        layoutItems[1] = 3;
        handoutItems[1] = 3;
        if (this.layoutButtons == null)
        {
            int length = PrintPreviewStrings.LAYOUT_NAMES.length;
            this.layoutButtons = new MenuButton[length];
            for (int i = 0; i < length; i++)
            {
                this.layoutButtons[i] = new MenuButton(null, ImageLoader.getIcon(PrintPreviewStrings.LAYOUT_ICONS[i]), 5, PrintPreviewStrings.LAYOUT_NAMES[i], null);
                this.layoutButtons[i].setPreferredSize(new Dimension(WindowMetrics.layoutItemWidth, WindowMetrics.layoutItemHeight));
                this.layoutButtons[i].addActionListener(this);
            }

            for (int i = 2; i < length + 2 - 8; i++)
            {
                layoutItems[i] = this.layoutButtons[i - 2];
            }

            int itemWidth = WindowMetrics.layoutItemWidth;
            for (int i = 0; i < length; i++)
            {
                int textWidth = EBeanUtilities.getTextWidth(PrintPreviewStrings.LAYOUT_NAMES[i], UIConstants.TITLE_FONT, 0, 0);
                if (itemWidth < textWidth)
                {
                    itemWidth = textWidth;
                }
            }

            MenuDataBuilder layoutData = MenuDataBuilder.create(-1, -1, 32768, null, 0, 0, layoutItems);
            layoutData.modify(0, 30, '\u0001');
            layoutData.modify(1, null, '\0');
            layoutData.setItemSize(new Dimension(itemWidth, WindowMetrics.layoutItemHeight));
            this.layoutGroup = new MenuGroup("\u6253\u5370\u7248\u5f0f", layoutData, this);

            for (int i = 2; i < length + 2 - 3; i++)
            {
                handoutItems[i] = this.layoutButtons[i + 1];
            }

            MenuDataBuilder handoutData = MenuDataBuilder.create(-1, -1, 32768, null, 0, 0, handoutItems);
            handoutData.modify(0, 30, '\u0001');
            handoutData.modify(1, null, '\0');
            handoutData.setItemSize(new Dimension(itemWidth, WindowMetrics.layoutItemHeight));
            this.handoutGroup = new MenuGroup(PrintPreviewStrings.LAYOUT_GROUP_NAMES[1], handoutData, this);

            this.frameSlidesItem = EMenuItem.create("\u5e7b\u706f\u7247\u52a0\u6846(M)", null, 0, 1073741824);
            this.frameSlidesItem.setMnemonic('M');
            this.frameSlidesItem.setPreferredSize(new Dimension(WindowMetrics.layoutItemWidth * 3, WindowMetrics.menuItemHeight));
            this.scaleToFitItem = EMenuItem.create("\u6839\u636e\u7eb8\u5f20\u8c03\u6574\u5927\u5c0f(F)", null, 0, 1073741824);
            this.scaleToFitItem.setMnemonic('F');
            this.scaleToFitItem.setPreferredSize(new Dimension(WindowMetrics.layoutItemWidth * 3, WindowMetrics.menuItemHeight));
            this.frameSlidesItem.addActionListener(this);
            this.scaleToFitItem.addActionListener(this);
        }

        if (this.duplexItems == null)
        {
            this.duplexItems = new Vector<>();
            if (this.printersAvailable)
            {
                this.setDuplexInfo(this.selectedPrinter.trim());
            }
            else
            {
                this.setDuplexLabels(PrintPreviewStrings.DUPLEX_NAMES);
                this.setDuplexValues(PrintPreviewStrings.DUPLEX_DESCRIPTIONS);
            }

            this.duplexButtons = new MenuButton[this.duplexLabels.length];
            int length = this.duplexLabels.length;
            for (int i = 0; i < length; i++)
            {
                this.duplexButtons[i] = new MenuButton(null, null, 0, this.duplexLabels[i], this.duplexDescriptions[i]);
                int iconCount = PrintPreviewStrings.DUPLEX_NAMES.length;
                for (int j = 0; j < iconCount; j++)
                {
                    if (PrintPreviewStrings.DUPLEX_NAMES[j].equals(this.duplexButtons[i].getTitle()))
                    {
                        this.duplexButtons[i].setItemIcon(ImageLoader.getIcon(PrintPreviewStrings.DUPLEX_ICONS[j]));
                    }
                }

                this.duplexButtons[i].addActionListener(this);
                this.duplexItems.add(this.duplexButtons[i]);
            }
        }

        if (this.collateItems == null)
        {
            this.collateItems = new Vector<>();
            this.collateButtons = new MenuButton[PrintPreviewStrings.COLLATE_NAMES.length];
            int length = this.collateButtons.length;
            for (int i = 0; i < length; i++)
            {
                this.collateButtons[i] = new MenuButton(null, ImageLoader.getIcon(6630 + i), 0, PrintPreviewStrings.COLLATE_NAMES[i], PrintPreviewStrings.COLLATE_DESCRIPTIONS[i]);
                this.collateButtons[i].addActionListener(this);
                this.collateItems.add(this.collateButtons[i]);
            }
        }

        if (this.orientationItems == null)
        {
            this.orientationItems = new Vector<>();
            this.orientationButtons = new MenuButton[PrintPreviewStrings.ORIENTATION_NAMES.length];
            int length = this.orientationButtons.length;
            for (int i = 0; i < length; i++)
            {
                this.orientationButtons[i] = new MenuButton(null, ImageLoader.getIcon(PrintPreviewStrings.ORIENTATION_ICONS[i]), 1, PrintPreviewStrings.ORIENTATION_NAMES[i], null);
                this.orientationButtons[i].addActionListener(this);
                this.orientationItems.add(this.orientationButtons[i]);
            }
        }

        if (this.colorItems == null)
        {
            this.colorItems = new Vector<>();
            this.colorButtons = new MenuButton[PrintPreviewStrings.COLOR_NAMES.length];
            int length = this.colorButtons.length;
            for (int i = 0; i < length; i++)
            {
                this.colorButtons[i] = new MenuButton(null, ImageLoader.getIcon(PrintPreviewStrings.COLOR_ICONS[i]), 1, PrintPreviewStrings.COLOR_NAMES[i], null);
                this.colorButtons[i].addActionListener(this);
                this.colorItems.add(this.colorButtons[i]);
            }
        }
    }

    private void createControls()
    {
        this.previewScroll = new JScrollPane();
        this.previewScroll.setBorder(null);
        this.previewScroll.addMouseListener(this);

        this.contentPanel = new EPanel();
        this.contentPanel.setBackground(new Color(241, 241, 241));
        this.contentPanel.addMouseListener(this);
        this.printTitle = new ELabel("\u6253\u5370");
        this.printTitle.setForeground(Color.BLACK);

        this.printButton = new EButton();
        this.printButton.setIcon(ImageLoader.getIcon(5426));
        this.printButton.setBorderPainted(false);
        this.printButton.setFocusable(false);
        this.copiesLabel = new ELabel("\u4efd\u6570:");
        this.copiesLabel.setFont(UIConstants.TITLE_FONT);

        this.copiesField = new ArrowTextField(1, 1, 10, this.copies);
        this.copiesField.setFont(UIConstants.TITLE_FONT);
        this.copiesField.setRange(1.0, 32767.0, true, false, 1.0);
        this.copiesField.refresh();
        this.copiesField.addChangeListener(this);

        this.printerMenu = new MenuButton(null, null, 0, null, null);
        MenuData.addComponents(this.printerMenu, MenuData.getComponents(this.printerItems, null, -1, 0));

        this.printerPropertiesLink = new ETPLabel("\u6253\u5370\u673a\u5c5e\u6027", null, null);
        this.printerPropertiesLink.setFont(UIConstants.FONT);
        this.printerPropertiesLink.setForeground(Color.BLUE);
        this.settingsTitle = new ELabel("\u8bbe\u7f6e");
        this.settingsTitle.setFont(new Font(UIConstants.FONT_NAME, 0, UIConstants.DPIAdjust(18)));

        this.rangeMenu = new MenuButton(null, null, 0, null, null);
        MenuData.addComponents(this.rangeMenu, MenuData.getComponents(this.rangeItems, null, -1, 0));
        this.slidesLabel = new ELabel("\u5e7b\u706f\u7247:");
        this.slidesLabel.setFont(UIConstants.TITLE_FONT);
        String rangeText = this.printSettings.getRangeText();
        rangeField = new ETextField();
        rangeField.setFont(UIConstants.FONT);
        rangeField.setText(rangeText != null && rangeText.length() >= 1 ? rangeText : "\u8f93\u5165\u9875\u7801\u6216\u9875\u7801\u8303\u56f4\u3002");
        rangeField.setToolTipText("\u5e7b\u706f\u7247\u5e8f\u53f7\u6216\u8303\u56f4\uff0c\u5982: 1,3,5-9\u3002");
        this.rangeModel = rangeField.getDocumentModel();

        this.layoutMenu = new MenuButton(null, null, 1, null, null);
        this.layoutMenu.add(this.layoutGroup);
        this.layoutMenu.add(this.handoutGroup);
        this.layoutMenu.add(this.frameSlidesItem);
        this.layoutMenu.add(this.scaleToFitItem);

        this.sortMenu = new MenuButton(null, null, 0, null, null);
        MenuData.addComponents(this.sortMenu, MenuData.getComponents(this.duplexItems, null, -1, 0));

        this.collateMenu = new MenuButton(null, null, 0, null, null);
        MenuData.addComponents(this.collateMenu, MenuData.getComponents(this.collateItems, null, -1, 0));

        this.orientationMenu = new MenuButton(null, null, 0, null, null);
        MenuData.addComponents(this.orientationMenu, MenuData.getComponents(this.orientationItems, null, -1, 0));
        if (!this.printersAvailable)
        {
            this.printButton.setEnabled(false);
            this.copiesField.setEnabled(false);
            this.printerPropertiesLink.setEnabled(false);
            this.sortMenu.setEnabled(false);
        }

        this.colorMenu = new MenuButton(null, null, 0, null, null);
        MenuData.addComponents(this.colorMenu, MenuData.getComponents(this.colorItems, null, -1, 0));
        this.headerFooterLink = new ETPLabel("\u9875\u7709\u548c\u9875\u811a", null, null);
        this.headerFooterLink.setFont(UIConstants.FONT);
        this.headerFooterLink.setForeground(Color.BLUE);
        if (UIConstants.OS == 1)
        {
            this.printTitle.setFont(FileTypes.scaledFont(24, 0));
            this.settingsTitle.setFont(FileTypes.scaledFont(16, 0));
        }
        else
        {
            this.printTitle.setFont(new Font(UIConstants.FONT_NAME, 0, UIConstants.DPIAdjust(18)));
            this.settingsTitle.setFont(new Font(UIConstants.FONT_NAME, 0, UIConstants.DPIAdjust(18)));
        }
    }

    private void createToolbar()
    {
        prevButton = new EArrowButton(3);
        prevButton.setMargin(new Insets(0, 0, 0, 0));
        prevButton.setBackground(new Color(241, 241, 241));
        prevButton.setBorderPainted(false);

        pageField = new ETextField();
        pageField.setFont(UIConstants.TITLE_FONT);
        this.pageCountLabel = new ELabel();
        this.pageCountLabel.setFont(new Font(UIConstants.TITLE_FONT.getFontName(), 1, UIConstants.TITLE_FONT.getSize()));
        this.pageCountLabel.setHorizontalAlignment(0);
        nextButton = new EArrowButton(2);
        nextButton.setMargin(new Insets(0, 0, 0, 0));
        nextButton.setBackground(new Color(241, 241, 241));
        nextButton.setBorderPainted(false);

        this.zoomSlider = new ZoomSlider(this.appContext);
        this.zoomSlider.setRange(10, 500, 100, 10);
        this.zoomSlider.setVisible(true);
        this.helpItem = (EMenuItem) MenuItemData.createItem(null, this, 0, 0, 0);
        this.helpItem.flag |= 0x40000000;
        this.helpItem.setToolTipText(PrintPreviewStrings.TOOLTIPS[0]);
        this.helpItem.setIcon(ImageLoader.getIcon(6629));
    }

    private void registerListeners()
    {
        this.addMouseListener(this);
        this.printButton.addActionListener(this);
        this.printerMenu.setActionListener(this);
        this.printerPropertiesLink.addActionListener(this);
        this.copiesField.getTextField().addKeyListener(this);
        this.rangeMenu.setActionListener(this);
        rangeField.addActionListener(this);
        rangeField.addKeyListener(this);
        this.rangeModel.addDocumentListener(this);
        this.layoutMenu.setActionListener(this);
        this.sortMenu.setActionListener(this);
        this.collateMenu.setActionListener(this);
        this.orientationMenu.setActionListener(this);
        this.colorMenu.setActionListener(this);
        this.headerFooterLink.addActionListener(this);
        prevButton.addActionListener(this);
        pageField.addKeyListener(this);
        nextButton.addActionListener(this);
        this.printButton.addMouseListener(this);
        this.previewScroll.addMouseListener(this);
        this.contentPanel.addMouseListener(this);
        this.printerMenu.addMouseListener(this);
        this.printerMenu.addMouseMotionListener(this);
        this.printerPropertiesLink.addMouseListener(this);
        rangeField.addMouseListener(this);
        this.rangeMenu.addMouseListener(this);
        this.layoutMenu.addMouseListener(this);
        this.sortMenu.addMouseListener(this);
        this.collateMenu.addMouseListener(this);
        this.orientationMenu.addMouseListener(this);
        this.colorMenu.addMouseListener(this);
        this.headerFooterLink.addMouseListener(this);
        prevButton.addMouseListener(this);
        pageField.addMouseListener(this);
        nextButton.addMouseListener(this);
        this.helpItem.addMouseListener(this);
        this.printButton.addFocusListener(this);
        this.printerMenu.addFocusListener(this);
        this.printerPropertiesLink.addFocusListener(this);
        this.copiesField.getTextField().addFocusListener(this);
        rangeField.addFocusListener(this);
        this.rangeMenu.addFocusListener(this);
        this.sortMenu.addFocusListener(this);
        this.collateMenu.addFocusListener(this);
        this.layoutMenu.addFocusListener(this);
        this.orientationMenu.addFocusListener(this);
        this.colorMenu.addFocusListener(this);
        prevButton.addFocusListener(this);
        pageField.addFocusListener(this);
        nextButton.addFocusListener(this);
        this.headerFooterLink.addFocusListener(this);
        this.helpItem.addFocusListener(this);
    }

    private void initPreview()
    {
        this.document = this.appContext.getDocumentHolder().getDocument();
        CallbackHandler handler = this.appContext.getHandler();
        if (handler instanceof DocumentPanel)
        {
            return;
        }

        if (this.sheetContext.prepareDocument(this.document, handler, null))
        {
            this.appContext.getMessages().setItemEnabled(13, false);
        }

        InputState.handler = ShapeState.sheet.getInputHandler();
        DoorData previewData = this.document.getObject(15);
        previewData.setName("(\u9884\u89c8)");
        previewData.setViewType(1);
        EditorHelper.setPreviewMode(this.appContext, true);
        this.appContext.getViewState().setMode(2);
        ShapeUtil.inPictureExport = true;
        this.appContext.putProperty("windowActivate", true);
        previewView = this.appContext.getViewFactory().createView(this.document, previewData, false);
        this.appContext.putProperty("windowActivate", null);
        int width = this.previewPanel.getWidth();
        int height = this.previewPanel.getHeight();
        this.editor = EditorHelper.getActiveEditor(this.appContext);
        if (this.editor != null)
        {
            this.editor.getViewModel().getSelectionModel().getCaret().setOffset(-1);
        }

        if (previewView.active)
        {
            previewView.active = false;
        }

        previewView.setBounds(new Rectangle(0, 0, width, height));
        previewView.active = true;
        RulerView ruler = (RulerView) EditorHelper.getParentLayout(this.editor);
        if (ruler != null)
        {
            ruler.setPreview(true);
        }

        this.attachPreview(this.document, previewView.getHandler(), handler);
        EBeanUtilities.added(this.slideView, this.previewPanel, 0, 0, width, height);
    }

    private void attachPreview(Document2 previewDocument, CallbackHandler view, CallbackHandler owner)
    {
        this.slideView = (DocumentPanel) view;
        this.slideView.setLayoutFlag(false);
        TextEditor pane = this.slideView.getCurrentEditor();
        pane.setDisplayMode(2);
        this.slideView.getStatus().setReadOnly(true);
        pane.setEditable(false);
        pane.getDecorations().hideRulers();
        pane.getDecorations().hideScrollBars();
        this.scrollController = SlideViews.getScrollController(pane);
        if (this.scrollController != null)
        {
            this.scrollController.setScrollStep(20);
        }

        ShapeState.sheet = (SlideSheet) owner.queryValue(46, null);
        this.printSettings.setPreviewPage(ShapeState.sheet.getCurrentIndex() + 1);
        SheetLayoutState.layout = ShapeState.sheet.getLayout();
        ShapeState.slideEditor = (SlideEditorPanel) owner;
        ShapeUtil.inPictureExport = true;
        LayoutNode layoutNode = pane.getViewRoot().getLayout().getLayoutNode();
        if (layoutNode.getType() == 10)
        {
            ((SlideLayoutNode) layoutNode).getRenderOptions().drawPlaceholders = false;
        }

        InputState.install(pane);
        this.slideView.addMouseListener(this);
        ShapeState.attachEditor(pane);
        EBeanUtilities.added(this.slideView, this.previewPanel, 0, 0, this.previewPanel.getWidth(), this.previewPanel.getHeight());
        this.previewPanel.addMouseListener(this);
        pane.addMouseListener(this);
    }

    private void refreshPrinterState()
    {
        this.initialized = false;
        if (this.selectedPrinter == null)
        {
            this.selectedPrinter = this.printSettings.getPrinterName();
        }

        this.printerName = this.printSettings.getPrinterName();
        String defaultPrinter = PrintController.getDefaultPrinter();
        if (this.printerNames != null && this.printerNames.length > 0)
        {
            if (!this.printSettings.isPrinterChosen() && !this.selectedPrinter.equals(defaultPrinter))
            {
                this.selectedPrinter = defaultPrinter;
            }

            this.printerCount = this.printerNames.length;
            this.printerNameList = new String[this.printerCount];
            this.printerNameList = this.printerNames;
            if (this.selectedPrinter == null || this.selectedPrinter.equals(""))
            {
                this.selectedPrinter = defaultPrinter;
            }

            int found = 0;
            for (int i = 0; i < this.printerCount; i++)
            {
                if ((this.selectedPrinter.equals(defaultPrinter) || this.selectedPrinter.equals(this.printerNames[i]))
                        && this.selectedPrinter.equals(this.printerNames[i]))
                {
                    this.selectedDisplayName = this.printerIcons[i];
                    found = 1;
                    break;
                }
            }

            if (found == 0)
            {
                this.selectedPrinter = defaultPrinter;
            }

            this.printerNameList = PrintConstants2.sortStrings(this.printerNameList, false, false);
            if (this.appContext.getPrinterSetting() != "")
            {
                for (int i = 0; i < this.printerCount; i++)
                {
                    if (this.appContext.getPrinterSetting().equals(this.printerNames[i]))
                    {
                        this.selectedDisplayName = this.printerIcons[i];
                    }
                }
            }

            this.setButtonText(this.selectedDisplayName, this.printerMenu, 170, 1);
            this.setDuplexInfo(this.selectedPrinter.trim());
            if (UIConstants.OS == 0)
            {
                int index = 0;
                for (int i = 0; i < this.printerCount; i++)
                {
                    if (this.printerNames[i].equals(this.selectedPrinter))
                    {
                        index = i;
                        break;
                    }
                }

                if (this.infoCache.get(this.printerNameList[index]) == null)
                {
                    this.printerInfoBuffer = PrintConstants2.getPrinterAttributes(this.printerNameList[index]);
                    this.infoCache.put(this.printerNameList[index], this.printerInfoBuffer);
                    this.modelCache.put(this.printerNameList[index], this.printerInfoBuffer[0]);
                    this.statusCache.put(this.printerNameList[index], this.printerInfoBuffer[3]);
                }
                else
                {
                    this.printerInfoBuffer[0] = (String) this.modelCache.get(this.printerNameList[index]);
                    this.printerInfoBuffer[3] = (String) this.statusCache.get(this.printerNameList[index]);
                }

                this.printerMenu.setSubtitle(this.printerInfoBuffer[3]);
                byte[] data = this.getPrinterProperties();
                int duplexMode = 1;
                if (data != null)
                {
                    ENativeMethods.getCopiesFromData(data);
                    duplexMode = ENativeMethods.getDuplexFromData(data);
                }

                boolean duplexOn;
                if (duplexSupported)
                {
                    duplexOn = duplexMode == 4;
                }
                else
                {
                    duplexOn = duplexMode == 2;
                }

                this.printSettings.setManualDuplex(duplexOn);
                this.printSettings.setDuplex(duplexMode);
                this.sortMenu.setTitle(this.duplexLabels[duplexMode - 1]);
                this.setButtonText(this.duplexDescriptions[duplexMode - 1], this.sortMenu, 150, 2);
                int length = PrintPreviewStrings.DUPLEX_NAMES.length;
                for (int i = 0; i < length; i++)
                {
                    if (PrintPreviewStrings.DUPLEX_NAMES[i].equals(this.duplexLabels[duplexMode - 1]))
                    {
                        this.sortMenu.setItemIcon(ImageLoader.getIcon(PrintPreviewStrings.DUPLEX_ICONS[i]));
                    }
                }
            }
            else
            {
                String[] printerStatusInfo = ENativeMethods.getPrinterStatusInfo(this.selectedPrinter.trim());
                int status = printerStatusInfo != null ? Integer.parseInt(printerStatusInfo[0]) : 0;
                this.printerInfoBuffer[0] = printerStatusInfo != null ? printerStatusInfo[1] : null;
                switch (status)
                {
                    case 3:
                        this.printerInfoBuffer[3] = "\u7a7a\u95f2";
                        break;
                    case 4:
                        this.printerInfoBuffer[3] = "\u6b63\u5fd9";
                        break;
                    case 5:
                        this.printerInfoBuffer[3] = "\u6682\u505c";
                        break;
                    default:
                        this.printerInfoBuffer[3] = "\u672a\u77e5";
                        break;
                }

                this.printerMenu.setSubtitle(this.printerInfoBuffer[3]);
                int duplexInfo = ENativeMethods.getDuplexInfo(this.selectedPrinter.trim(), this.appContext);
                if (duplexInfo < 1)
                {
                    duplexInfo = 1;
                }

                this.printSettings.setDuplex(duplexInfo);
                this.sortMenu.setTitle(this.duplexLabels[duplexInfo - 1]);
                this.setButtonText(this.duplexDescriptions[duplexInfo - 1], this.sortMenu, 150, 2);
                int length = PrintPreviewStrings.DUPLEX_NAMES.length;
                for (int i = 0; i < length; i++)
                {
                    if (PrintPreviewStrings.DUPLEX_NAMES[i].equals(this.duplexLabels[duplexInfo - 1]))
                    {
                        this.sortMenu.setItemIcon(ImageLoader.getIcon(PrintPreviewStrings.DUPLEX_ICONS[i]));
                    }
                }

                this.printSettings.copyDuplexToBackup(duplexInfo);
            }

            if (!this.printSettings.isCopiesEnabled())
            {
                this.copiesField.setEnabled(false);
            }

            int copyCount = this.printSettings.getCopies();
            this.copiesField.getTextField().setText(String.valueOf(copyCount));
            this.applySettings();
            this.printSettings.setReady(true);
            this.initialized = true;
            this.printSettings.setCollate(true);
            this.printSettings.setColorMode(PrintPreviewStrings.COLOR_NAMES[0]);
            return;
        }

        this.selectedPrinter = "\u672a\u5b89\u88c5\u6253\u5370\u673a";
        this.sortMenu.setTitle(this.duplexLabels[0]);
        this.sortMenu.setSubtitle(this.duplexDescriptions[0]);
        this.sortMenu.setItemIcon(ImageLoader.getIcon(PrintPreviewStrings.DUPLEX_ICONS[0]));
        this.applySettings();
        this.initialized = true;
    }

    private void setDuplexInfo(String name)
    {
        duplexSupported = ENativeMethods.getDuplexInfo(name, this.appContext) > 0;
        if (duplexSupported)
        {
            this.setDuplexLabels(PrintPreviewStrings.DUPLEX_NAMES);
            this.setDuplexValues(PrintPreviewStrings.DUPLEX_DESCRIPTIONS);
        }
        else
        {
            this.setDuplexLabels(PrintPreviewStrings.SIMPLEX_NAMES);
            this.setDuplexValues(PrintPreviewStrings.SIMPLEX_DESCRIPTIONS);
        }
    }

    private void applySettings()
    {
        this.setStatusText(this.selectedPrinter);
        if (this.appContext.getPrinterSetting() != "")
        {
            this.printController.setPrinter(this.appContext.getPrinterSetting());
        }
        else
        {
            this.printController.setPrinter(this.selectedPrinter);
        }

        byte layoutType = this.printSettings.getLayoutType();
        if (this.printSettings.isQuickLayout())
        {
            byte code = this.printSettings.getMediaType();
            if (code != 1 && code != 2 && code != 3)
            {
                if (code == 4)
                {
                    layoutType = 2;
                }
                else if (code == 5)
                {
                    layoutType = 3;
                }
                else
                {
                    layoutType = this.printSettings.getMediaType();
                }
            }
            else
            {
                layoutType = 1;
            }

            this.printSettings.setLayoutType(layoutType);
        }

        byte sizeIndex = this.printSettings.getHandoutType();
        if (this.printSettings.isQuickLayout())
        {
            byte code = this.printSettings.getMediaType();
            if (code == 1)
            {
                sizeIndex = 0;
            }
            else if (code == 2)
            {
                sizeIndex = 1;
            }
            else if (code == 3)
            {
                sizeIndex = 3;
            }

            this.printSettings.setHandoutType(sizeIndex);
        }

        if (!this.useCache)
        {
            if (this.printSettings.getColorCode() == 1)
            {
                this.printSettings.setColorCode((byte) 1);
            }
            else
            {
                this.printSettings.setColorCode((byte) 0);
            }
        }

        if (this.printSettings.isQuickLayout())
        {
            this.printSettings.setPageSide(this.printSettings.getQuickPageSide());
        }

        if (!this.useCache)
        {
            this.printSettings.setHorizontalOrder(true);
        }

        if (layoutType == 1)
        {
            if (sizeIndex > 1)
            {
                if (this.printSettings.isHorizontalOrder())
                {
                    this.layoutMenu.setTitle(PrintPreviewStrings.LAYOUT_NAMES[sizeIndex + 3]);
                    this.layoutMenu.setSubtitle(PrintPreviewStrings.LAYOUT_DESCRIPTIONS[sizeIndex + 3]);
                    this.layoutMenu.setItemIcon(ImageLoader.getIcon(PrintPreviewStrings.LAYOUT_ICONS[sizeIndex + 3]));
                }
                else
                {
                    this.layoutMenu.setTitle(PrintPreviewStrings.LAYOUT_NAMES[sizeIndex + 6]);
                    this.layoutMenu.setSubtitle(PrintPreviewStrings.LAYOUT_DESCRIPTIONS[sizeIndex + 3]);
                    this.layoutMenu.setItemIcon(ImageLoader.getIcon(PrintPreviewStrings.LAYOUT_ICONS[sizeIndex + 6]));
                }
            }
            else
            {
                this.layoutMenu.setTitle(PrintPreviewStrings.LAYOUT_NAMES[sizeIndex + 3]);
                this.layoutMenu.setSubtitle(PrintPreviewStrings.LAYOUT_DESCRIPTIONS[sizeIndex + 3]);
                this.layoutMenu.setItemIcon(ImageLoader.getIcon(PrintPreviewStrings.LAYOUT_ICONS[sizeIndex + 3]));
            }
        }
        else
        {
            this.layoutMenu.setTitle(PrintPreviewStrings.LAYOUT_GROUP_NAMES[layoutType]);
            this.layoutMenu.setSubtitle(PrintPreviewStrings.LAYOUT_DESCRIPTIONS[layoutType > 0 ? layoutType - 1 : (int) layoutType]);
            this.layoutMenu.setItemIcon(ImageLoader.getIcon(PrintPreviewStrings.LAYOUT_ICONS[layoutType > 0 ? layoutType - 1 : (int) layoutType]));
        }

        if (!this.printerAvailable && this.rangeItem != null && this.selectionItem != null)
        {
            if (this.printSettings.isPrintSelection())
            {
                this.rangeMenu.setTitle(PrintPreviewStrings.RANGE_NAMES[0]);
                this.rangeMenu.setSubtitle(PrintPreviewStrings.RANGE_DESCRIPTIONS[0]);
                this.rangeMenu.setItemIcon(ImageLoader.getIcon(PrintPreviewStrings.RANGE_ICONS[0]));
                this.rangeItem.setSelected(true);
            }

            this.selectionItem.setEnabled(false);
        }

        this.updateOrientationMenu();
        this.applyPrintMode();
    }

    private void applyPrintMode()
    {
        if (UIConstants.OS == 0)
        {
            byte[] data = this.getPrinterProperties();
            if (data != null)
            {
                int duplexFromData = ENativeMethods.getDuplexFromData(data);
                if (duplexFromData > 1)
                {
                    this.duplex = true;
                    this.duplexValue = duplexFromData;
                }
                else
                {
                    this.duplex = false;
                }
            }
            else
            {
                this.duplex = false;
            }
        }
        else
        {
            this.duplex = false;
            this.duplexValue = ENativeMethods.getDuplexInfo(this.selectedPrinter.trim(), this.appContext);
            if (this.duplexValue < 1)
            {
                this.duplexValue = 1;
            }
        }

        if (this.duplex)
        {
            this.printSettings.setDuplex(this.duplexValue);
            this.sortMenu.setTitle(this.duplexLabels[this.duplexValue - 1]);
            this.setButtonText(this.duplexDescriptions[this.duplexValue - 1], this.sortMenu, 150, 2);
        }
    }

    private void updateHiddenSlidesItem()
    {
        if (this.sheetContext != null && !this.sheetContext.b4())
        {
            this.printHiddenItem.setSelected(false);
            this.printHiddenItem.setEnabled(false);
        }
    }

    private void applyStoredRange()
    {
        this.hiddenSlideNames = this.sheetContext.getPageOrder().getNames();
        if (this.hiddenSlideNames != null && this.hiddenSlideNames.length > 0)
        {
            int length = this.hiddenSlideNames.length;
            this.customShowItems = new EMenuItem[length];
            ELabel label = new ELabel("\u81ea\u5b9a\u4e49\u653e\u6620");
            label.setPreferredSize(new Dimension(WindowMetrics.menuItemWidth, WindowMetrics.linkHeight));
            label.setFont(new Font(UIConstants.FONT.getFontName(), 1, UIConstants.FONT.getSize()));
            label.setBackground(new Color(235, 235, 235));
            label.setOpaque(true);
            this.rangeItems.add(label);

            for (int i = 0; i < length; i++)
            {
                this.customShowItems[i] = EMenuItem.create(this.hiddenSlideNames[i], this.uncheckedIcon, 0, 1073741824);
                this.customShowItems[i].setFont(new Font(UIConstants.FONT_NAME, 0, UIConstants.DPIAdjust(12)));
                this.customShowItems[i].setPreferredSize(new Dimension(WindowMetrics.customShowItemWidth, WindowMetrics.menuItemHeight));
                this.customShowItems[i].addActionListener(this);
                this.rangeItems.add(this.customShowItems[i]);
            }

            String current = this.printSettings.getCustomShowName();
            for (int i = 0; i < length; i++)
            {
                if (this.hiddenSlideNames[i] != null && this.hiddenSlideNames[i].equals(current))
                {
                    this.customShowItems[i].setIcon(this.checkedIcon);
                    break;
                }
            }

            for (int i = 0; i < length; i++)
            {
                this.customShowItems[i].setEnabled(true);
            }

            return;
        }

        this.printSettings.setPrintCustomShow(false);
        if (this.printSettings.isPrintCustomShow())
        {
            this.rangeItem.setSelected(true);
        }
    }

    private void setStatusText(String name)
    {
        AppContext2.findContext(this).getActionManager().setValue2(14, "special", "(".concat(name).concat(")"));
    }

    private void setDuplexLabels(String[] labels)
    {
        int length = labels.length;
        this.duplexLabels = new String[length];
        for (int i = 0; i < length; i++)
        {
            this.duplexLabels[i] = labels[i];
        }
    }

    private void setDuplexValues(String[] values)
    {
        int length = values.length;
        this.duplexDescriptions = new String[length];
        for (int i = 0; i < length; i++)
        {
            this.duplexDescriptions[i] = values[i];
        }
    }

    public String refreshPrinterMenu()
    {
        String title = null;
        if (this.printersAvailable)
        {
            int length = this.printerIconImages.length;
            for (int i = 0; i < length; i++)
            {
                if (this.printerNames[i].equals(this.printSettings.getPrinterName()))
                {
                    this.setButtonText(this.printerIcons[i], this.printerMenu, 170, 1);
                    this.printerMenu.setSubtitle("\u7a7a\u95f2");
                    this.printerMenu.setItemIcon(this.printerIconImages[i]);
                    title = this.printerIcons[i];
                }
            }

            return title;
        }

        this.setButtonText(this.printerNameList[0], this.printerMenu, 170, 1);
        this.printerMenu.setSubtitle(null);
        this.printerMenu.setItemIcon(ImageLoader.getIcon(6652));
        title = this.printerNameList[0];
        return title;
    }

    public String refreshSortMenu()
    {
        String title = null;
        if (this.sheetContext.getSelection() != null)
        {
            if (this.sheetContext.getSelectionType() == 3)
            {
                this.printerAvailable = true;
            }
        }
        else
        {
            this.printerAvailable = false;
        }

        if (this.printSettings.isPrintAll())
        {
            this.rangeMenu.setTitle(PrintPreviewStrings.RANGE_NAMES[0]);
            this.rangeMenu.setSubtitle(PrintPreviewStrings.RANGE_DESCRIPTIONS[0]);
            this.rangeMenu.setItemIcon(ImageLoader.getIcon(PrintPreviewStrings.RANGE_ICONS[0]));
            title = PrintPreviewStrings.RANGE_NAMES[0];
        }
        else if (this.printSettings.isPrintSelection())
        {
            this.rangeMenu.setTitle(PrintPreviewStrings.RANGE_NAMES[1]);
            this.rangeMenu.setSubtitle(PrintPreviewStrings.RANGE_DESCRIPTIONS[1]);
            this.rangeMenu.setItemIcon(ImageLoader.getIcon(PrintPreviewStrings.RANGE_ICONS[1]));
            title = PrintPreviewStrings.RANGE_NAMES[1];
        }
        else if (this.printSettings.isPrintCurrent())
        {
            this.rangeMenu.setTitle(PrintPreviewStrings.RANGE_NAMES[2]);
            this.rangeMenu.setSubtitle(PrintPreviewStrings.RANGE_DESCRIPTIONS[2]);
            this.rangeMenu.setItemIcon(ImageLoader.getIcon(PrintPreviewStrings.RANGE_ICONS[2]));
            title = PrintPreviewStrings.RANGE_NAMES[2];
        }
        else if (this.printSettings.isPrintRange())
        {
            this.pageRanges = PrintConstants2.resolveRange(this.appContext, rangeField.getText(), this.sheetContext);
            if (this.pageRanges == null)
            {
                this.printSettings.setPrintRange(false);
                this.printSettings.setPrintAll(true);
                rangeField.setText("");
                this.rangeMenu.setTitle(PrintPreviewStrings.RANGE_NAMES[0]);
                this.rangeMenu.setSubtitle(PrintPreviewStrings.RANGE_DESCRIPTIONS[0]);
                this.rangeMenu.setItemIcon(ImageLoader.getIcon(PrintPreviewStrings.RANGE_ICONS[0]));
                title = PrintPreviewStrings.RANGE_NAMES[0];
            }
            else
            {
                this.rangeMenu.setTitle(PrintPreviewStrings.RANGE_NAMES[3]);
                this.rangeMenu.setSubtitle(PrintPreviewStrings.RANGE_DESCRIPTIONS[3]);
                this.rangeMenu.setItemIcon(ImageLoader.getIcon(PrintPreviewStrings.RANGE_ICONS[3]));
                title = PrintPreviewStrings.RANGE_NAMES[3];
            }
        }
        else if (this.printSettings.isPrintCustomShow())
        {
            String clipped = EBeanUtilities.clipFileName(this.printSettings.getCustomShowName(), UIConstants.FONT,
                    this.rangeMenu.getWidth() - 3 * this.checkedIcon.getIconWidth(), '\0');
            this.rangeMenu.setTitle(clipped);
            this.rangeMenu.setSubtitle(null);
            this.rangeMenu.setItemIcon(this.uncheckedIcon);
            title = this.printSettings.getCustomShowName();
        }

        if (title == null)
        {
            this.rangeMenu.setTitle(PrintPreviewStrings.RANGE_NAMES[0]);
            this.rangeMenu.setSubtitle(PrintPreviewStrings.RANGE_DESCRIPTIONS[0]);
            this.rangeMenu.setItemIcon(ImageLoader.getIcon(PrintPreviewStrings.RANGE_ICONS[0]));
            title = PrintPreviewStrings.RANGE_NAMES[0];
        }

        return title;
    }

    public String refreshDuplexMenu()
    {
        String title;
        if (this.printSettings.isCollate())
        {
            this.collateMenu.setTitle(PrintPreviewStrings.COLLATE_NAMES[0]);
            this.collateMenu.setSubtitle(PrintPreviewStrings.COLLATE_DESCRIPTIONS[0]);
            this.collateMenu.setItemIcon(ImageLoader.getIcon(PrintPreviewStrings.COLLATE_ICONS[0]));
            title = PrintPreviewStrings.COLLATE_NAMES[0];
        }
        else
        {
            this.collateMenu.setTitle(PrintPreviewStrings.COLLATE_NAMES[1]);
            this.collateMenu.setSubtitle(PrintPreviewStrings.COLLATE_DESCRIPTIONS[1]);
            this.collateMenu.setItemIcon(ImageLoader.getIcon(PrintPreviewStrings.COLLATE_ICONS[1]));
            title = PrintPreviewStrings.COLLATE_NAMES[1];
        }

        return title;
    }

    public String refreshPaperMenu()
    {
        String title = null;
        int length = PrintPreviewStrings.COLOR_NAMES.length;
        if (this.printSettings.getColorCode() == 2)
        {
            for (int i = 0; i < length; i++)
            {
                if (this.printSettings.getColorMode().equals(PrintPreviewStrings.COLOR_NAMES[i]))
                {
                    this.colorMenu.setTitle(PrintPreviewStrings.COLOR_NAMES[i]);
                    this.colorMenu.setItemIcon(ImageLoader.getIcon(PrintPreviewStrings.COLOR_ICONS[i]));
                    return PrintPreviewStrings.COLOR_NAMES[i];
                }
            }

            return title;
        }

        if (this.printSettings.getColorCode() == 1)
        {
            for (int i = 0; i < length; i++)
            {
                if (this.printSettings.getColorMode().equals(PrintPreviewStrings.COLOR_NAMES[0])
                        || this.printSettings.getColorMode().equals(PrintPreviewStrings.COLOR_NAMES[2]))
                {
                    this.colorMenu.setTitle(PrintPreviewStrings.COLOR_NAMES[1]);
                    this.colorMenu.setItemIcon(ImageLoader.getIcon(PrintPreviewStrings.COLOR_ICONS[1]));
                    return PrintPreviewStrings.COLOR_NAMES[1];
                }

                if (this.printSettings.getColorMode().equals(PrintPreviewStrings.COLOR_NAMES[i]))
                {
                    this.colorMenu.setTitle(PrintPreviewStrings.COLOR_NAMES[i]);
                    this.colorMenu.setItemIcon(ImageLoader.getIcon(PrintPreviewStrings.COLOR_ICONS[i]));
                    return PrintPreviewStrings.COLOR_NAMES[i];
                }
            }

            return title;
        }

        return title;
    }

    @Override
    public void actionPerformed(ActionEvent event)
    {
        this.validatePageField();
        int page = Integer.valueOf(pageField.getText());
        if (!this.layoutMenu.isPopupMenuVisible())
        {
            if (this.printSettings.getLayoutType() != 0 && this.printSettings.getLayoutType() != 2)
            {
                if (this.printSettings.getLayoutType() == 1
                        && (this.printSettings.getPreviewPage() <= (page - 1) * Integer.valueOf(ShapeState.printState.getSlidesPerPage()).intValue()
                        || this.printSettings.getPreviewPage() > page * Integer.valueOf(ShapeState.printState.getSlidesPerPage()).intValue()))
                {
                    this.printSettings.setPreviewPage((page - 1) * Integer.valueOf(ShapeState.printState.getSlidesPerPage()).intValue() + 1);
                }
            }
            else
            {
                this.printSettings.setPreviewPage(Integer.valueOf(pageField.getText()));
            }
        }

        if (!this.initialized)
        {
            return;
        }

        Object source = event.getSource();
        if (source == this.printerMenu)
        {
            int length = this.printerNameList.length;
            for (int i = 0; i < length; i++)
            {
                if (this.selectedPrinter.equals(this.printerNameList[i]))
                {
                    this.printerButtons[i].setSelected(true);
                }
                else
                {
                    this.printerButtons[i].setSelected(false);
                }
            }

            if (this.printSettings.getPrintToFile())
            {
                this.printToFileItem.setSelected(true);
                this.printToFileItem.setIcon(this.checkedIcon);
            }
            else
            {
                this.printToFileItem.setSelected(false);
                this.printToFileItem.setIcon(this.uncheckedIcon);
            }
        }
        else if (source == this.printToFileItem)
        {
            if (this.printToFileItem.isSelected())
            {
                this.printToFileItem.setIcon(this.uncheckedIcon);
                this.printToFileItem.setSelected(false);
            }
            else
            {
                this.printToFileItem.setIcon(this.checkedIcon);
                this.printToFileItem.setSelected(true);
            }

            this.printSettings.setPrintToFile(!this.printSettings.getPrintToFile());
            this.printerMenu.setSelected(false);
        }
        else if (source == this.rangeMenu)
        {
            if (this.rangeMenu.getTitle().equals(this.rangeItem.getTitle()))
            {
                this.rangeItem.setSelected(true);
            }
            else
            {
                this.rangeItem.setSelected(false);
            }

            if (this.rangeMenu.getTitle().equals(this.selectionItem.getTitle()))
            {
                this.selectionItem.setSelected(true);
            }
            else
            {
                this.selectionItem.setSelected(false);
            }

            if (this.rangeMenu.getTitle().equals(this.currentPageItem.getTitle()))
            {
                this.currentPageItem.setSelected(true);
            }
            else
            {
                this.currentPageItem.setSelected(false);
            }

            if (this.rangeMenu.getTitle().equals(this.customRangeItem.getTitle()))
            {
                this.customRangeItem.setSelected(true);
            }
            else
            {
                this.customRangeItem.setSelected(false);
            }

            if (!this.printerAvailable)
            {
                if (this.printSettings.isPrintSelection())
                {
                    this.rangeItem.setSelected(true);
                }

                this.selectionItem.setEnabled(false);
            }

            if (this.sheetContext != null)
            {
                if (!this.sheetContext.b4())
                {
                    this.printHiddenItem.setSelected(false);
                    this.printHiddenItem.setIcon(this.uncheckedIcon);
                    this.printHiddenItem.setEnabled(false);
                }
                else
                {
                    if (ShapeState.printState.isHiddenSlides())
                    {
                        this.printHiddenItem.setEnabled(true);
                        this.printHiddenItem.setIcon(this.checkedIcon);
                        this.printHiddenItem.setSelected(true);
                    }
                    else
                    {
                        this.printHiddenItem.setIcon(this.uncheckedIcon);
                        this.printHiddenItem.setSelected(false);
                    }

                    if (this.printHiddenItem.isSelected())
                    {
                        this.printHiddenItem.setIcon(this.checkedIcon);
                    }
                    else
                    {
                        this.printHiddenItem.setIcon(this.uncheckedIcon);
                    }
                }
            }

            if (this.customShowItems != null && this.customShowItems.length > 0)
            {
                int length = this.customShowItems.length;
                for (int i = 0; i < length; i++)
                {
                    if (!this.printSettings.isPrintCustomShow())
                    {
                        this.customShowItems[i].setIcon(this.uncheckedIcon);
                    }
                }
            }
        }
        else if (source == this.rangeItem)
        {
            this.rangeDirty = false;
            this.rangeMenu.setTitle(this.rangeItem.getTitle());
            this.rangeMenu.setSubtitle(this.rangeItem.getDescription());
            this.rangeMenu.setItemIcon(ImageLoader.getIcon(PrintPreviewStrings.RANGE_ICONS[0]));
            this.rangeItem.setEnabled(true);
            this.resetRangeFlags();
            this.printSettings.setPrintAll(true);
            this.printSettings.setRangeText(null);
            this.printSettings.setCustomShowName(null);
            if (rangeField.getText().equals(""))
            {
                this.rangeDirty = true;
            }
            else
            {
                rangeField.setText("");
            }

            ShapeState.sheet.checkPrintSettings(ShapeState.sheet.getDocument().getCount(), ShapeState.sheet.getPrintContext(), this.printSettings);
            ShapeState.sheet.attachEditor(this.editor);
            this.clearPreviewState();
            totalPages = ShapeState.selection.getPageCount();
            this.pageCountLabel.setText(new StringBuilder("\u5171 ").append(totalPages).append(" \u9875").toString());
            this.updateNavButtons(1, totalPages);
            this.contentPanel.repaint();
            this.rangeMenu.setSelected(false);
            this.setCurrentPage(2);
            this.setCurrentPage(1);
        }
        else if (source == this.selectionItem)
        {
            this.rangeDirty = false;
            this.rangeMenu.setTitle(this.selectionItem.getTitle());
            this.rangeMenu.setSubtitle(this.selectionItem.getDescription());
            this.rangeMenu.setItemIcon(ImageLoader.getIcon(PrintPreviewStrings.RANGE_ICONS[1]));
            this.selectionItem.setEnabled(true);
            this.resetRangeFlags();
            this.printSettings.setPrintSelection(true);
            this.printSettings.setRangeText(null);
            this.printSettings.setCustomShowName(null);
            if (rangeField.getText().equals(""))
            {
                this.rangeDirty = true;
            }
            else
            {
                rangeField.setText("");
            }

            ShapeState.sheet.checkPrintSettings(ShapeState.sheet.getDocument().getCount(), ShapeState.sheet.getPrintContext(), this.printSettings);
            ShapeState.sheet.attachEditor(this.editor);
            totalPages = ShapeState.selection.getPageCount();
            this.pageCountLabel.setText(new StringBuilder("\u5171 ").append(totalPages).append(" \u9875").toString());
            this.updateNavButtons(1, totalPages);
            this.clearPreviewState();
            this.contentPanel.repaint();
            this.rangeMenu.setSelected(false);
            this.setCurrentPage(2);
            this.setCurrentPage(1);
        }
        else if (source == this.currentPageItem)
        {
            this.rangeDirty = false;
            this.rangeMenu.setTitle(this.currentPageItem.getTitle());
            this.rangeMenu.setSubtitle(this.currentPageItem.getDescription());
            this.rangeMenu.setItemIcon(ImageLoader.getIcon(PrintPreviewStrings.RANGE_ICONS[2]));
            rangeField.setText(null);
            this.currentPageItem.setEnabled(true);
            this.resetRangeFlags();
            this.printSettings.setPrintCurrent(true);
            this.printSettings.setRangeText(null);
            this.printSettings.setCustomShowName(null);
            if (rangeField.getText().equals(""))
            {
                this.rangeDirty = true;
            }
            else
            {
                rangeField.setText("");
            }

            ShapeState.sheet.checkPrintSettings(ShapeState.sheet.getDocument().getCount(), ShapeState.sheet.getPrintContext(), this.printSettings);
            ShapeState.sheet.attachEditor(this.editor);
            totalPages = ShapeState.selection.getPageCount();
            this.pageCountLabel.setText(new StringBuilder("\u5171 ").append(totalPages).append(" \u9875").toString());
            this.updateNavButtons(1, totalPages);
            this.clearPreviewState();
            this.contentPanel.repaint();
            this.rangeMenu.setSelected(false);
        }
        else if (source == this.customRangeItem)
        {
            rangeField.setText("");
            rangeField.grabFocus();
            this.rangeDirty = false;
            this.rangeMenu.setTitle(this.customRangeItem.getTitle());
            this.rangeMenu.setSubtitle(this.customRangeItem.getDescription());
            this.rangeMenu.setItemIcon(ImageLoader.getIcon(PrintPreviewStrings.RANGE_ICONS[3]));
            this.customRangeItem.setEnabled(true);
            this.resetRangeFlags();
            this.printSettings.setPrintRange(true);
            this.printSettings.setCustomShowName(null);
            ShapeState.sheet.checkPrintSettings(ShapeState.sheet.getDocument().getCount(), ShapeState.sheet.getPrintContext(), this.printSettings);
            ShapeState.sheet.attachEditor(this.editor);
            this.showEmptyPreview();
            totalPages = ShapeState.selection.getPageCount();
            this.pageCountLabel.setText(new StringBuilder("\u5171 ").append(totalPages).append(" \u9875").toString());
            this.updateNavButtons(1, totalPages);
            this.contentPanel.repaint();
            this.rangeMenu.setSelected(false);
        }
        else if (source == rangeField)
        {
            if (this.customRangeItem == null)
            {
                this.customRangeItem = new MenuButton(null, ImageLoader.getIcon(PrintPreviewStrings.ALT_RANGE_ICONS[3]), 0, PrintPreviewStrings.ALT_RANGE_NAMES[3], PrintPreviewStrings.ALT_RANGE_DESCRIPTIONS[3]);
            }

            this.rangeMenu.setTitle(this.customRangeItem.getTitle());
            this.rangeMenu.setSubtitle(this.customRangeItem.getDescription());
            this.customRangeItem.setEnabled(true);
            this.resetRangeFlags();
            this.printSettings.setPrintRange(true);
            this.printSettings.setCustomShowName(null);
            this.contentPanel.repaint();
        }
        else if (source == this.printHiddenItem)
        {
            if (this.printHiddenItem.isSelected())
            {
                this.printHiddenItem.setIcon(this.uncheckedIcon);
                this.printHiddenItem.setSelected(false);
                this.printSettings.setPrintHidden(false);
            }
            else
            {
                this.printHiddenItem.setIcon(this.checkedIcon);
                this.printHiddenItem.setSelected(true);
                this.printSettings.setPrintHidden(true);
            }

            this.rangeMenu.setSelected(false);
            if (loadingOverlay == null)
            {
                ShapeState.sheet.checkPrintSettings(ShapeState.sheet.getDocument().getCount(), ShapeState.sheet.getPrintContext(), this.printSettings);
                ShapeState.sheet.attachEditor(this.editor);
                totalPages = ShapeState.selection.getPageCount();
                this.pageCountLabel.setText(new StringBuilder("\u5171 ").append(totalPages).append(" \u9875").toString());
                this.updateNavButtons(1, totalPages);
                this.contentPanel.repaint();
                this.clearPreviewState();
            }
            else
            {
                this.clearPreviewState();
                this.commitRangeInput("");
            }
        }
        else if (source == this.layoutMenu)
        {
            int length = this.layoutButtons.length;
            for (int i = 0; i < length; i++)
            {
                if (this.layoutMenu.getTitle().equals(this.layoutButtons[i].getTitle()))
                {
                    this.layoutButtons[i].setSelected(true);
                }
                else
                {
                    this.layoutButtons[i].setSelected(false);
                }
            }

            if (this.printSettings.isFrameSlides())
            {
                this.frameSlidesItem.setIcon(this.checkedIcon);
                this.frameSlidesItem.setSelected(true);
            }
            else
            {
                this.frameSlidesItem.setIcon(this.uncheckedIcon);
                this.frameSlidesItem.setSelected(false);
            }

            if (this.printSettings.isFitToPage())
            {
                this.scaleToFitItem.setIcon(this.checkedIcon);
                this.scaleToFitItem.setSelected(true);
            }
            else
            {
                this.scaleToFitItem.setIcon(this.uncheckedIcon);
                this.scaleToFitItem.setSelected(false);
            }

            if (this.layoutMenu.getTitle() == PrintPreviewStrings.LAYOUT_NAMES[2])
            {
                this.frameSlidesItem.setEnabled(false);
            }
            else
            {
                this.frameSlidesItem.setEnabled(true);
            }
        }
        else if (source == this.frameSlidesItem)
        {
            this.printSettings.setFrameSlides(this.frameSlidesItem.isSelected());
            ShapeState.sheet.attachEditor(this.editor);
            if (this.frameSlidesItem.isSelected())
            {
                this.frameSlidesItem.setIcon(this.uncheckedIcon);
                this.printSettings.setFrameSlides(false);
                this.frameSlidesItem.setSelected(false);
            }
            else
            {
                this.frameSlidesItem.setIcon(this.checkedIcon);
                this.printSettings.setFrameSlides(true);
                this.frameSlidesItem.setSelected(true);
            }

            this.layoutMenu.setSelected(false);
        }
        else if (source == this.scaleToFitItem)
        {
            this.scaleToFitItem.isEnabled();
            if (this.scaleToFitItem.isSelected())
            {
                this.scaleToFitItem.setIcon(this.uncheckedIcon);
                this.scaleToFitItem.setSelected(false);
            }
            else
            {
                this.scaleToFitItem.setIcon(this.checkedIcon);
                this.scaleToFitItem.setSelected(true);
            }

            this.printSettings.setFitToPage(this.scaleToFitItem.isSelected());
            ShapeState.sheet.attachEditor(this.editor);
            this.layoutMenu.setSelected(false);
        }
        else if (source == this.sortMenu)
        {
            int length = this.duplexButtons.length;
            for (int i = 0; i < length; i++)
            {
                if (this.sortMenu.getTitle().equals(this.duplexButtons[i].getTitle()))
                {
                    this.duplexButtons[i].setSelected(true);
                }
                else
                {
                    this.duplexButtons[i].setSelected(false);
                }
            }
        }
        else if (source == this.collateMenu)
        {
            int length = this.collateButtons.length;
            for (int i = 0; i < length; i++)
            {
                if (this.collateMenu.getTitle().equals(this.collateButtons[i].getTitle()))
                {
                    this.collateButtons[i].setSelected(true);
                }
                else
                {
                    this.collateButtons[i].setSelected(false);
                }
            }
        }
        else if (source == this.orientationMenu)
        {
            int length = this.orientationButtons.length;
            for (int i = 0; i < length; i++)
            {
                if (this.orientationMenu.getTitle().equals(this.orientationButtons[i].getTitle()))
                {
                    this.orientationButtons[i].setSelected(true);
                }
                else
                {
                    this.orientationButtons[i].setSelected(false);
                }
            }
        }
        else if (source == this.colorMenu)
        {
            int length = this.colorButtons.length;
            for (int i = 0; i < length; i++)
            {
                if (this.colorMenu.getTitle().equals(this.colorButtons[i].getTitle()))
                {
                    this.colorButtons[i].setSelected(true);
                }
                else
                {
                    this.colorButtons[i].setSelected(false);
                }
            }
        }
        else if (source == this.headerFooterLink)
        {
            if (this.emptyPageField != null)
            {
                return;
            }

            this.clearMenuSelections();
            boolean handout = false;
            if (this.printSettings.getLayoutType() != 0)
            {
                handout = true;
            }

            DrawObject slide = this.sheetContext.getObjectAtIndex(this.printController.getPageSelection()[Integer.parseInt(pageField.getText()) - 1]);
            if (slide != null)
            {
                ReflectUtil.newInstanceWithArgs("g.z.c.d.a", this.appContext.getSession(), true, ShapeState.sheet.getCurrentView(), slide, ShapeState.sheet.getDocument(), handout);
                ShapeState.sheet.attachEditor(this.editor);
            }
        }
        else if (source == this.printButton)
        {
            this.printSettings.setCancelled(false);
            if (PrintPreviewStrings.RANGE_NAMES[3].equals(this.rangeMenu.getTitle()))
            {
                this.pageRanges = PrintConstants2.parsePageRanges(this.appContext, rangeField.getText(), this.docIndex);
                if (this.pageRanges == null)
                {
                    MessageBox.showMessage(this.appContext.owner, "w12012");
                    rangeField.grabFocus();
                    rangeField.setEnabled(true);
                    return;
                }

                this.printSettings.setRangeText(rangeField.getText());
                this.printSettings.setPageList(this.pageRanges);
            }

            if (!this.copiesField.checkValid(null, 0))
            {
                return;
            }

            if (!this.copiesField.getInputText().matches("^[0-9]*[1-9][0-9]*$"))
            {
                MessageBox.show("w10085");
                this.copiesField.requestFocus();
                return;
            }

            if (this.copiesField.getInputText().length() > 9 || Integer.valueOf(this.copiesField.getInputText()).intValue() < 1
                    || Integer.valueOf(this.copiesField.getInputText()).intValue() > 32767)
            {
                MessageBox.show("w11437");
                this.copiesField.requestFocus();
                return;
            }

            this.printSettings.setCopies((int) this.copiesField.getValue());
            if ("\u8f93\u5165\u9875\u7801\u6216\u9875\u7801\u8303\u56f4\u3002".equals(rangeField.getText()))
            {
                rangeField.setText("");
            }

            if (PrintPreviewStrings.RANGE_NAMES[3].equals(this.rangeMenu.getTitle()))
            {
                this.pageRanges = PrintConstants2.parsePageRanges(this.appContext, rangeField.getText(), this.docIndex);
                if (this.pageRanges == null)
                {
                    MessageBox.showMessage(this.appContext.owner, "w12012");
                    rangeField.grabFocus();
                    return;
                }

                String[] parts = rangeField.getText().replaceAll("\uff0c", ",").replace('\uff0d', '-').replace(" ", "").trim()
                        .toLowerCase().split(",");
                DrawObject[] slides = ShapeState.sheet.getObjectArray();
                int hiddenCount = 0;
                int slideCount = ShapeState.sheet.getObjectCount();
                for (int i = 0; i < slideCount; i++)
                {
                    if (slides[i].isHidden())
                    {
                        hiddenCount++;
                    }
                }

                if (!this.printHiddenItem.isSelected())
                {
                    if (this.rangeMenu.getTitle().equals(PrintPreviewStrings.RANGE_NAMES[3]))
                    {
                        totalPages = ShapeState.sheet.getObjectCount() - hiddenCount;
                    }
                }
                else
                {
                    totalPages = ShapeState.sheet.getObjectCount();
                }

                // 每个页码都必须落在幻灯片编号范围内
                for (String part : parts)
                {
                    String[] bounds = part.split("-");
                    int lastNumber = this.sheetContext.getSelectionIndex() + this.sheetContext.getObjectCount() - 1;
                    int length = bounds.length;
                    for (int i = 0; i < length; i++)
                    {
                        if (Integer.parseInt(bounds[i]) > lastNumber || Integer.parseInt(bounds[i]) < this.sheetContext.getSelectionIndex())
                        {
                            MessageBox.showMessage(this.appContext.owner, "w12012");
                            rangeField.setEnabled(true);
                            rangeField.grabFocus();
                            return;
                        }
                    }
                }

                this.printSettings.setRangeText(rangeField.getText());
                this.printSettings.setPageList(this.pageRanges);
            }

            if (this.customShowItems != null && this.customShowItems.length > 0)
            {
                int length = this.customShowItems.length;
                for (int i = 0; i < length; i++)
                {
                    if (this.printSettings.isPrintCustomShow() && this.printSettings.getCustomShowName() == this.hiddenSlideNames[i])
                    {
                        DrawObject[] slides = ShapeState.sheet.getObjectArray();
                        int hiddenCount = 0;
                        int[] indexes = ShapeState.sheet.getPageOrder().getIndexes(i).toArray();
                        int count = indexes.length;
                        for (int j = 0; j < count; j++)
                        {
                            if (slides[indexes[j]].isHidden())
                            {
                                hiddenCount++;
                            }
                        }

                        if (!this.printHiddenItem.isSelected())
                        {
                            count -= hiddenCount;
                        }

                        if (count == 0)
                        {
                            MessageBox.showMessage(this.appContext.owner, "w12012");
                            return;
                        }
                    }
                }
            }

            if (PrintPreviewStrings.RANGE_NAMES[2].equals(this.rangeMenu.getTitle()))
            {
                DrawObject current = ShapeState.sheet.getCurrentObject();
                int hidden = 0;
                if (current.isHidden())
                {
                    hidden = 1;
                }

                totalPages -= hidden;
                if (totalPages == 0 && !ShapeState.printState.isHiddenSlides())
                {
                    MessageBox.showMessage(this.appContext.owner, "w12012");
                    return;
                }
            }

            this.appContext.putKey(this.document, this.printSettings);
            if (!this.appContext.canPerform(3848, this.document, null))
            {
                return;
            }

            previewView.active = false;
            this.appContext.getUndo().removeView(previewView);
            this.exportHost.setStatus(0);
            this.printController.setPageIndexes(0);
            this.printController.printDocument(this.appContext.owner, this.printSettings);
            this.printController.isPrinting();
            if (UIConstants.OS == 1 && this.printSettings.getPrintToFile())
            {
                this.printSettings.setPrintToFile(false);
            }
        }
        else if (source == this.printerPropertiesLink)
        {
            this.clearMenuSelections();
            if (UIConstants.OS == 0)
            {
                byte[] data = this.getPrinterProperties();
                if (data == null)
                {
                    MessageBox.showMessage(this.appContext.owner, "w10986");
                    return;
                }

                byte[] updated = this.applyCopiesToData(data);
                if (updated == null)
                {
                    return;
                }

                ENativeMethods.setOrientationToData(updated, this.orientationMenu.getTitle() == PrintPreviewStrings.ORIENTATION_NAMES[0] ? 1 : 0);
                PrinterPropertiesRequest request = new PrinterPropertiesRequest(this.docIndex);
                request.setComponent(this.exportHost);
                request.setFrame(this.appContext.owner);
                request.setPrinterName(this.selectedPrinter);
                request.setProperties(updated);
                request.start2();
            }
            else if (UIConstants.OS == 1)
            {
                int duplexMode = this.printSettings.getDuplex();
                if (duplexSupported)
                {
                    if (duplexMode < 4)
                    {
                        ENativeMethods.setDuplexInfo(duplexMode, this.selectedPrinter.trim(), this.appContext);
                    }
                    else
                    {
                        ENativeMethods.setDuplexInfo(1, this.selectedPrinter.trim(), this.appContext);
                    }
                }

                if (ENativeMethods.getCollateSetting(this.selectedPrinter.trim(), this.appContext) != 0)
                {
                    if (this.printSettings.isCollate())
                    {
                        ENativeMethods.WriteCollateSetting(this.printSettings.getPrinterName(), "True", this.appContext);
                    }
                    else
                    {
                        ENativeMethods.WriteCollateSetting(this.printSettings.getPrinterName(), "False", this.appContext);
                    }
                }

                String printer = this.printSettings.getPrinterName();
                String[] ppdOptions = ENativeMethods.getPPDOptions(printer.trim());
                if (ppdOptions == null)
                {
                    MessageBox.showMessage(this.appContext.owner, "w10986");
                    return;
                }

                new PpdOptionsDialog(this, true, printer.trim(), 2, ppdOptions, this.appContext);
            }
        }
        else if (source == prevButton)
        {
            this.clearMenuSelections();
            syncPage = false;
            int target;
            if (Pattern.compile("^[-\\+]?[\\d]*$").matcher(pageField.getText()).matches() && !pageField.getText().equals("")
                    && pageField.getText().length() < 10)
            {
                target = Integer.parseInt(pageField.getText()) - 1;
                if (target + 1 > totalPages || target < 0)
                {
                    MessageBox.show("w10326");
                    pageField.setText(Integer.toString(currentPage));
                    PreviewPager.setPageNumber(this.editor, currentPage);
                    if (currentPage == 1)
                    {
                        prevButton.setEnabled(false);
                    }
                    else
                    {
                        prevButton.setEnabled(true);
                    }

                    if (totalPages != 1 && currentPage != totalPages)
                    {
                        nextButton.setEnabled(true);
                    }
                    else
                    {
                        nextButton.setEnabled(false);
                    }

                    return;
                }
            }
            else
            {
                target = currentPage - 1;
            }

            if (target < 1)
            {
                prevButton.setEnabled(false);
            }
            else
            {
                if (target == 1)
                {
                    prevButton.setEnabled(false);
                }

                pageField.setText(Integer.toString(target));
                PreviewPager.setPageNumber(this.editor, target);
            }

            if (target < totalPages)
            {
                nextButton.setEnabled(true);
            }
            else
            {
                nextButton.setEnabled(false);
            }

            if (target == 0)
            {
                PreviewPager.setPageNumber(this.editor, 1);
            }
        }
        else if (source == nextButton)
        {
            this.clearMenuSelections();
            syncPage = false;
            int target;
            if (Pattern.compile("^[-\\+]?[\\d]*$").matcher(pageField.getText()).matches() && !pageField.getText().equals("")
                    && pageField.getText().length() < 10)
            {
                target = Integer.parseInt(pageField.getText()) + 1;
                if (target - 1 > totalPages || target < 2)
                {
                    MessageBox.show("w10326");
                    pageField.setText(Integer.toString(currentPage));
                    PreviewPager.setPageNumber(this.editor, currentPage);
                    if (currentPage == 1)
                    {
                        prevButton.setEnabled(false);
                    }
                    else
                    {
                        prevButton.setEnabled(true);
                    }

                    if (totalPages != 1 && currentPage != totalPages)
                    {
                        nextButton.setEnabled(true);
                    }
                    else
                    {
                        nextButton.setEnabled(false);
                    }

                    return;
                }
            }
            else
            {
                target = currentPage + 1;
            }

            if (target > totalPages)
            {
                nextButton.setEnabled(false);
            }
            else
            {
                if (target == totalPages)
                {
                    nextButton.setEnabled(false);
                }

                pageField.setText(Integer.toString(target));
                PreviewPager.setPageNumber(this.editor, target);
            }

            if (target > 1)
            {
                prevButton.setEnabled(true);
            }
            else
            {
                prevButton.setEnabled(false);
            }

            if (target == totalPages + 1)
            {
                PreviewPager.setPageNumber(this.editor, totalPages);
            }
        }
        else if (source == this.helpItem)
        {
            this.clearMenuSelections();
            this.helpItem.requestFocus();
            this.editor.getActionHandler().showHelp(this.editor, 2);
        }

        if (this.customShowItems != null && this.customShowItems.length > 0)
        {
            int clicked = 0;
            int length = this.customShowItems.length;
            String[] clippedNames = new String[length];
            for (int i = 0; i < length; i++)
            {
                if (source == this.customShowItems[i])
                {
                    for (int j = 0; j < length; j++)
                    {
                        this.customShowItems[j].setIcon(this.uncheckedIcon);
                    }

                    clippedNames[i] = EBeanUtilities.clipFileName(this.hiddenSlideNames[i], UIConstants.FONT,
                            this.rangeMenu.getWidth() - 3 * this.checkedIcon.getIconWidth(), '\0');
                    this.customShowItems[i].setIcon(this.checkedIcon);
                    this.rangeMenu.setTitle(clippedNames[i]);
                    this.rangeMenu.setSubtitle(null);
                    this.rangeMenu.setItemIcon(this.uncheckedIcon);
                    this.resetRangeFlags();
                    this.printSettings.setPrintCustomShow(true);
                    this.printSettings.setCustomShowName(this.hiddenSlideNames[i]);
                    rangeField.setText("");
                    clicked = 1;
                    ShapeState.sheet.checkPrintSettings(ShapeState.sheet.getDocument().getCount(), ShapeState.sheet.getPrintContext(), this.printSettings);
                    ShapeState.sheet.attachEditor(this.editor);
                    totalPages = ShapeState.selection.getPageCount();
                    this.pageCountLabel.setText(new StringBuilder("\u5171 ").append(totalPages).append(" \u9875").toString());
                    this.updateNavButtons(1, totalPages);
                    this.contentPanel.repaint();
                }
            }

            if (clicked != 0)
            {
                this.contentPanel.repaint();
            }
        }

        if (this.printerButtons != null)
        {
            int length = this.printerButtons.length;
            for (int i = 0; i < length; i++)
            {
                if (source == this.printerButtons[i])
                {
                    if (this.printerNames != null && this.printerNames.length > 0)
                    {
                        // 预留的打印机名称不可选
                        String[] reservedNames = PrintConstants2.getAvailablePrinters();
                        if (reservedNames != null)
                        {
                            for (String reserved : reservedNames)
                            {
                                if (reserved.equals(this.printerIcons[i]))
                                {
                                    MessageBox.showMessage(this.appContext.owner, "w12055");
                                    return;
                                }
                            }
                        }

                        this.selectedDisplayName = this.printerIcons[i];
                        this.selectedPrinter = this.printerNameList[i];
                        this.duplexItems = null;
                        this.duplexButtons = null;
                        this.buildMenus();
                        this.sortMenu.removeAll();
                        MenuData.addComponents(this.sortMenu, MenuData.getComponents(this.duplexItems, null, -1, 0));
                        this.sortMenu.setTitle(PrintPreviewStrings.DUPLEX_NAMES[0]);
                        this.sortMenu.setSubtitle(PrintPreviewStrings.DUPLEX_DESCRIPTIONS[0]);
                        this.sortMenu.setItemIcon(ImageLoader.getIcon(PrintPreviewStrings.DUPLEX_ICONS[0]));
                        this.setButtonText(this.selectedDisplayName, this.printerMenu, 170, 1);
                        this.printerMenu.setSubtitle(this.printerButtons[i].getDescription());
                        this.printerMenu.setItemIcon(this.printerIconImages[i]);
                        this.printSettings.setPrinterName(this.selectedPrinter);
                        this.appContext.setPrinter(this.selectedPrinter);
                        this.printSettings.setPrinterChanged(true);
                        this.setDuplexInfo(this.selectedPrinter.trim());
                        if (UIConstants.OS == 0)
                        {
                            byte[] data = this.getPrinterProperties();
                            if (data == null)
                            {
                                MessageBox.showMessage(this.appContext.owner, "w10986");
                                return;
                            }

                            byte[] updated = this.applyCopiesToData(data);
                            byte colorFromData = ENativeMethods.getColorFromData(updated);
                            if (colorFromData > 0)
                            {
                                this.printSettings.setPagesPerSheet(colorFromData);
                            }

                            if (ENativeMethods.getColorFromData(updated) == 1)
                            {
                                this.setColorMode(1);
                            }
                            else if (ENativeMethods.getColorFromData(updated) == 2)
                            {
                                this.setColorMode(0);
                            }

                            if (updated != null)
                            {
                                this.loadDataSettings(updated);
                            }

                            byte[] refreshed = this.getPrinterProperties();
                            int duplexMode = 1;
                            if (refreshed != null)
                            {
                                duplexMode = ENativeMethods.getDuplexFromData(refreshed);
                            }

                            this.sortMenu.setTitle(this.duplexLabels[duplexMode - 1]);
                            this.setButtonText(this.duplexDescriptions[duplexMode - 1], this.sortMenu, 150, 2);
                            this.printSettings.setDuplex(duplexMode);
                        }

                        if (UIConstants.OS == 1)
                        {
                            int duplexInfo = ENativeMethods.getDuplexInfo(this.selectedPrinter.trim(), this.appContext);
                            if (!duplexSupported && (duplexSupported || duplexInfo == 0))
                            {
                                this.sortMenu.setTitle(this.duplexLabels[0]);
                                this.setButtonText(this.duplexDescriptions[0], this.sortMenu, 150, 2);
                                this.printSettings.setDuplex(1);
                            }
                            else
                            {
                                if (duplexInfo < 1)
                                {
                                    duplexInfo = 1;
                                }

                                this.sortMenu.setTitle(this.duplexLabels[duplexInfo - 1]);
                                this.setButtonText(this.duplexDescriptions[duplexInfo - 1], this.sortMenu, 150, 2);
                                this.printSettings.copyDuplexToBackup(duplexInfo);
                            }
                        }

                        this.contentPanel.repaint();
                        this.printerMenu.setSelected(false);
                        return;
                    }

                    MessageBox.showMessage(this.appContext.owner, "w10016");
                    return;
                }
            }
        }

        if (this.duplexButtons != null)
        {
            int length = this.duplexButtons.length;
            for (int i = 0; i < length; i++)
            {
                if (source == this.duplexButtons[i])
                {
                    this.setDuplexIndex(i);
                    int iconCount = PrintPreviewStrings.DUPLEX_NAMES.length;
                    for (int j = 0; j < iconCount; j++)
                    {
                        if (PrintPreviewStrings.DUPLEX_NAMES[j].equals(this.duplexButtons[i].getTitle()))
                        {
                            this.sortMenu.setItemIcon(ImageLoader.getIcon(PrintPreviewStrings.DUPLEX_ICONS[j]));
                        }
                    }

                    this.duplexButtons[i].setSelected(true);
                    this.contentPanel.repaint();
                    this.sortMenu.setSelected(false);
                    return;
                }
            }
        }

        if (this.collateButtons != null)
        {
            int length = this.collateButtons.length;
            for (int i = 0; i < length; i++)
            {
                if (source == this.collateButtons[i])
                {
                    this.collateMenu.setTitle(this.collateButtons[i].getTitle());
                    this.collateMenu.setSubtitle(this.collateButtons[i].getDescription());
                    this.collateMenu.setItemIcon(ImageLoader.getIcon(PrintPreviewStrings.COLLATE_ICONS[i]));
                    this.printSettings.setCollate(i == 0);
                    this.contentPanel.repaint();
                    this.collateMenu.setSelected(false);
                    return;
                }
            }
        }

        if (this.layoutButtons != null)
        {
            this.layoutStep = this.printSettings.getLayoutStep();
            int length = this.layoutButtons.length;
            for (int i = 0; i < length; i++)
            {
                if (source == this.layoutButtons[i])
                {
                    byte previousType = this.printSettings.getLayoutType();
                    this.layoutMenu.setTitle(PrintPreviewStrings.LAYOUT_NAMES[i]);
                    this.printSettings.setLayoutType((byte) 1);
                    this.printSettings.setLayoutName(PrintPreviewStrings.LAYOUT_GROUP_NAMES[1]);
                    if (i >= 3 && i <= 7)
                    {
                        this.layoutStep++;
                        this.layoutStep = this.layoutStep >= 2 ? 2 : this.layoutStep;
                        this.layoutMenu.setSubtitle(PrintPreviewStrings.LAYOUT_DESCRIPTIONS[i]);
                        int size = i - 3;
                        this.printSettings.setHandoutType((byte) size);
                        this.printSettings.setHandoutName(PrintPreviewStrings.HANDOUT_NAMES[size]);
                        if (i >= 5)
                        {
                            this.printSettings.setHorizontalOrder(true);
                            this.printSettings.setVerticalOrder(false);
                        }

                        int firstPage = 1;
                        pageField.setText(Integer.toString(firstPage));
                        PreviewPager.setPageNumber(this.editor, firstPage);
                    }
                    else if (i >= 8)
                    {
                        this.layoutStep++;
                        this.layoutStep = this.layoutStep >= 2 ? 2 : this.layoutStep;
                        this.layoutMenu.setSubtitle(PrintPreviewStrings.LAYOUT_DESCRIPTIONS[i - 3]);
                        int size = i - 6;
                        this.printSettings.setHandoutType((byte) size);
                        this.printSettings.setHandoutName(PrintPreviewStrings.HANDOUT_NAMES[size]);
                        this.printSettings.setHorizontalOrder(false);
                        this.printSettings.setVerticalOrder(true);
                        int firstPage = 1;
                        pageField.setText(Integer.toString(firstPage));
                        PreviewPager.setPageNumber(this.editor, firstPage);
                    }
                    else
                    {
                        this.layoutStep = 0;
                        this.layoutMenu.setSubtitle(PrintPreviewStrings.LAYOUT_DESCRIPTIONS[i]);
                        int type = i < 1 ? i : i + 1;
                        this.printSettings.setLayoutType((byte) type);
                        this.printSettings.setLayoutName(PrintPreviewStrings.LAYOUT_GROUP_NAMES[type]);
                        this.printSettings.setHandoutType((byte) 3);
                    }

                    if (currentPage == 1)
                    {
                        prevButton.setEnabled(false);
                    }
                    else
                    {
                        prevButton.setEnabled(true);
                    }

                    if (totalPages != 1 && currentPage != totalPages)
                    {
                        nextButton.setEnabled(true);
                    }
                    else
                    {
                        nextButton.setEnabled(false);
                    }

                    if (this.layoutStep == 0 || this.layoutStep == 1)
                    {
                        this.printSettings.setFrameSlides(i >= 3);
                    }

                    this.printSettings.setLayoutStep(this.layoutStep);
                    RulerView ruler = (RulerView) EditorHelper.getParentLayout(this.editor);
                    if (previousType != this.printSettings.getLayoutType() && ruler != null)
                    {
                        ruler.setLayoutChanged(true);
                    }

                    this.pageRanges = PrintConstants2.resolveRange(this.appContext, rangeField.getText(), this.sheetContext);
                    if (rangeField.getText().length() != 0
                            && !rangeField.getText().equals("\u8f93\u5165\u9875\u7801\u6216\u9875\u7801\u8303\u56f4\u3002"))
                    {
                        if (this.pageRanges != null)
                        {
                            this.clearPreviewState();
                        }
                        else
                        {
                            this.remove(pageField);
                            this.remove(this.pageCountLabel);
                            this.repaint();
                        }
                    }

                    boolean quickLayout = ShapeState.printState.isQuickLayout();
                    ShapeState.printState.setQuickLayout(false);
                    ShapeState.sheet.checkPrintSettings(ShapeState.sheet.getDocument().getCount(), ShapeState.sheet.getPrintContext(), this.printSettings);
                    ShapeState.printState.setQuickLayout(quickLayout);
                    if (previousType != ShapeState.printState.getLayoutType())
                    {
                        ShapeState.refreshView(this.editor);
                    }

                    ShapeState.sheet.attachEditor(this.editor);
                    this.updateOrientationMenu();
                    this.layoutMenu.setItemIcon(ImageLoader.getIcon(PrintPreviewStrings.LAYOUT_ICONS[i]));
                    this.layoutMenu.setSelected(false);
                    ShapeState.attachEditor(this.editor);
                    EditorHelper.getLayoutService().relayout(this.editor, true);
                    totalPages = ShapeState.selection.getPageCount();
                    this.pageCountLabel.setText(new StringBuilder("\u5171 ").append(totalPages).append(" \u9875").toString());
                    this.updateNavButtons(1, totalPages);
                    if (ruler != null)
                    {
                        ruler.scrollTo((short) 0);
                    }

                    this.contentPanel.repaint();
                    return;
                }
            }
        }

        if (this.orientationButtons != null)
        {
            int length = this.orientationButtons.length;
            for (int i = 0; i < length; i++)
            {
                if (source == this.orientationButtons[i])
                {
                    RulerView ruler = (RulerView) EditorHelper.getParentLayout(this.editor);
                    float zoom = EditorHelper.getBorderService().getZoom(this.editor) * 100.0F;
                    ShapeState.zoom.setLandscape(i != 0);
                    ShapeState.sheet.setLayoutOffsets(ShapeState.sheet.getSlideWidth(), ShapeState.sheet.getSlideHeight(), i != 0);
                    if ((ruler.isFitWidth() || ruler.isFitPage()) && zoom != 100.0F)
                    {
                        ShapeState.refreshView(this.editor);
                    }

                    this.orientationMenu.setTitle(PrintPreviewStrings.ORIENTATION_NAMES[i]);
                    this.orientationMenu.setItemIcon(ImageLoader.getIcon(PrintPreviewStrings.ORIENTATION_ICONS[i]));
                    ShapeState.sheet.attachEditor(this.editor);
                    this.orientationMenu.setSelected(false);
                    totalPages = ShapeState.selection.getPageCount();
                    this.pageCountLabel.setText(new StringBuilder("\u5171 ").append(totalPages).append(" \u9875").toString());
                    this.validatePageField();
                    this.updateNavButtons(Integer.parseInt(pageField.getText()), totalPages);
                    this.contentPanel.repaint();
                    SlideEvent slideEvent = new SlideEvent(ShapeState.sheet, 125);
                    ShapeState.sheet.addShapeEvent(slideEvent);
                    return;
                }
            }
        }

        if (this.colorButtons != null)
        {
            int length = this.colorButtons.length;
            for (int i = 0; i < length; i++)
            {
                if (source == this.colorButtons[i])
                {
                    if (UIConstants.OS == 0 && this.printersAvailable)
                    {
                        byte[] data = this.getPrinterProperties();
                        if (data == null)
                        {
                            MessageBox.showMessage(this.appContext.owner, "w10986");
                            return;
                        }

                        byte[] updated = this.applyCopiesToData(data);
                        if (ENativeMethods.getColorFromData(updated) == 1)
                        {
                            if (i == 0)
                            {
                                this.setColorMode(1);
                                this.colorMenu.setTitle(PrintPreviewStrings.COLOR_NAMES[0]);
                                this.colorMenu.setItemIcon(ImageLoader.getIcon(PrintPreviewStrings.COLOR_ICONS[0]));
                            }
                            else
                            {
                                this.setColorMode(i);
                            }
                        }
                        else if (ENativeMethods.getColorFromData(updated) == 2)
                        {
                            this.setColorMode(i);
                        }
                    }
                    else
                    {
                        this.setColorMode(i);
                    }

                    this.colorMenu.setSelected(false);
                    this.contentPanel.repaint();
                    return;
                }
            }
        }
    }

    private void setColorMode(int mode)
    {
        Object[] objects = ShapeState.sheet.getObjectStore().getObjects(49);
        int length = objects.length;
        for (int i = 0; i < length; i++)
        {
            // 图表对象需要在颜色模式变化后重绘
            if (objects[i] instanceof ISolidObject && ((ISolidObject) objects[i]).getObjectType() == 14)
            {
                SolidContentInterface dataByPointer = ((ISolidObject) objects[i]).getDataByPointer();
                if (dataByPointer instanceof ChartData)
                {
                    ((ChartData) dataByPointer).getModel().setColorChanged(true);
                }
            }
        }

        ShapeState.sheet.setPrintMode(mode);
        this.printSettings.setColorCode((byte) mode);
        this.printSettings.setColorMode(PrintPreviewStrings.COLOR_NAMES[mode]);
        this.colorMenu.setTitle(PrintPreviewStrings.COLOR_NAMES[mode]);
        this.colorMenu.setItemIcon(ImageLoader.getIcon(PrintPreviewStrings.COLOR_ICONS[mode]));
        ShapeState.sheet.attachEditor(this.editor);
    }

    private void resetRangeFlags()
    {
        this.printSettings.setPrintAll(false);
        this.printSettings.setPrintSelection(false);
        this.printSettings.setPrintCurrent(false);
        this.printSettings.setPrintRange(false);
        this.printSettings.setPrintCustomShow(false);
    }

    private void headerFooterLabel()
    {
        String mode = this.printSettings.getHeaderFooterMode();
        if (mode != null && mode.equals("\u4e0d\u4f7f\u7528"))
        {
            HeaderFooterAction.apply(this.document, PageSetup.findByName(this.document, mode, this.docIndex),
                    HeaderFooterSupport.getEvaluation(this.document, this.docIndex), this.docIndex);
        }
    }

    /**
     * 读取当前打印机的属性数据并放入缓存。
     */
    private byte[] getPrinterProperties()
    {
        this.propertiesCache = this.printSettings.getSettingsCache();
        byte[] data = null;
        if (this.propertiesCache != null && !this.propertiesCache.isEmpty())
        {
            data = (byte[]) this.propertiesCache.get(this.selectedPrinter);
        }

        if (data == null)
        {
            data = ENativeMethods.getDefaultPropertiesData(this.selectedPrinter);
        }

        if (data != null)
        {
            if (this.propertiesCache == null)
            {
                this.propertiesCache = new Hashtable<>();
            }

            this.propertiesCache.put(this.selectedPrinter, data);
            this.printSettings.setSettingsCache(this.propertiesCache);
        }

        return data;
    }

    private String shiftPageNumbers(String text, int offset)
    {
        String trimmed = text.trim();
        String number = "";
        String result = "";
        if (trimmed != null && !"".equals(trimmed))
        {
            int length = trimmed.length();
            for (int i = 0; i < length; i++)
            {
                if (i < length - 1)
                {
                    if (trimmed.charAt(i) >= '0' && trimmed.charAt(i) <= '9'
                            && (trimmed.charAt(i + 1) < '0' || trimmed.charAt(i + 1) > '9'))
                    {
                        String shifted = String.valueOf(Integer.parseInt(new StringBuilder(String.valueOf(number))
                                .append(trimmed.charAt(i)).toString()) - offset);
                        result = new StringBuilder(String.valueOf(result)).append(shifted).toString();
                        number = "";
                    }
                    else if (trimmed.charAt(i) >= '0' && trimmed.charAt(i) <= '9')
                    {
                        number = new StringBuilder(String.valueOf(number)).append(trimmed.charAt(i)).toString();
                    }
                    else
                    {
                        result = new StringBuilder(String.valueOf(result)).append(trimmed.charAt(i)).toString();
                    }
                }
                else
                {
                    String last = new StringBuilder(String.valueOf(number)).append(trimmed.charAt(i)).toString();
                    if (last.length() > 9)
                    {
                        return "0";
                    }

                    number = String.valueOf(Integer.parseInt(last) - offset);
                    result = new StringBuilder(String.valueOf(result)).append(number).toString();
                }
            }

            return result;
        }

        return result;
    }

    public byte[] applyCopiesToData(byte[] data)
    {
        byte[] result = data;
        if (UIConstants.OS == 0)
        {
            if (!this.copiesField.getInputText().equals("") && !this.copiesField.getInputText().matches("^[0-9]*[1-9][0-9]*$"))
            {
                MessageBox.show("w10085");
                this.copiesField.requestFocus();
                return null;
            }

            DocumentModel model = ((DocumentHandle) this.appContext.getHandler()).getCurrentEditor().getDocument();
            if (model.isCopyLimited() && model.isCopyLimitActive())
            {
                int maxCopies = model.getMaxCopies() - model.getUsedCopies();
                if ((int) this.copiesField.getValue() > maxCopies)
                {
                    MessageBox.showMessage(this.appContext.owner, "w11029", String.valueOf(maxCopies), "");
                    this.copiesField.requestFocus();
                    return null;
                }
            }

            if (this.copiesField.getInputText().length() <= 9 && Integer.valueOf(this.copiesField.getInputText()).intValue() >= 1
                    && Integer.valueOf(this.copiesField.getInputText()).intValue() <= 32767)
            {
                ENativeMethods.setCopiesToData(result, Integer.valueOf(this.copiesField.getTextField().getText()));
                PageSetup pageSetup = PageSetup.create(this.document, (DoorData) this.appContext.getHandler().queryValue(15, null), 2);
                int width = (int) (Precision.toInch(pageSetup.getWidth()) * 100.0);
                int height = (int) (Precision.toInch(pageSetup.getHeight()) * 100.0);
                ENativeMethods.setPaperSizeToData(data, PageSetup.findPaperIndex(pageSetup.getPaperKind(), width, height), width, height);
                int scale = this.printSettings.getScalePercent();
                if (scale > 0)
                {
                    ENativeMethods.setScaleToData(data, scale);
                }

                int duplexMode = this.printSettings.getDuplex();
                if (duplexSupported)
                {
                    if (duplexMode < 4)
                    {
                        ENativeMethods.setDuplexToData(result, duplexMode);
                    }
                    else
                    {
                        ENativeMethods.setDuplexToData(result, 1);
                    }
                }
                else
                {
                    ENativeMethods.setDuplexToData(result, 1);
                }

                return result;
            }

            MessageBox.show("w11437");
            this.copiesField.requestFocus();
            return null;
        }

        return result;
    }

    public void loadDataSettings(byte[] data)
    {
        if (this.isVisible() && UIConstants.OS == 0)
        {
            if (this.propertiesCache == null)
            {
                this.propertiesCache = new Hashtable<>();
            }

            int copiesFromData = ENativeMethods.getCopiesFromData(data);
            if (copiesFromData > 0)
            {
                this.copiesField.getTextField().setText(String.valueOf(copiesFromData));
                this.printSettings.setCopies(copiesFromData);
            }

            int[] dpiFromData = ENativeMethods.getDPIFromData(data);
            if (dpiFromData != null && dpiFromData[0] >= 120 && dpiFromData[1] >= 120)
            {
                this.printSettings.setDpi(dpiFromData);
            }

            int duplexFromData = ENativeMethods.getDuplexFromData(data);
            if (duplexFromData > 1)
            {
                this.duplex = true;
            }
            else
            {
                this.duplex = false;
            }

            this.setDuplexIndex(duplexFromData - 1);
            this.propertiesCache.put(this.selectedPrinter, data);
            int paperIndexFromData = ENativeMethods.getPaperIndexFromData(data);
            if (paperIndexFromData > 0)
            {
                PageSetup pageSetup = PageSetup.create(this.document, (DoorData) this.appContext.getHandler().queryValue(15, null), 2);
                pageSetup.setPaperId(paperIndexFromData);
                int orientationFromData = ENativeMethods.getOrientationFromData(data);
                int sizeIndex = 0;
                double[] size = {PageSetup.defaultWidth, PageSetup.defaultHeight};
                int[] paperIndexes = PageSetup.paperIds;
                int length = paperIndexes.length;
                for (int i = 0; i < length; i++)
                {
                    if (paperIndexFromData == paperIndexes[i])
                    {
                        sizeIndex = i;
                        break;
                    }
                }

                if (sizeIndex > 0)
                {
                    size = PageSetup.paperSizes[sizeIndex];
                }

                double paperWidth = size[0];
                double paperHeight = size[1];
                if (orientationFromData == 0)
                {
                    pageSetup.setWidth(paperHeight);
                    pageSetup.setHeight(paperWidth);
                }
                else
                {
                    pageSetup.setWidth(paperWidth);
                    pageSetup.setHeight(paperHeight);
                }

                pageSetup.setLandscape(orientationFromData != 1);
                this.printSettings.setPaperId(paperIndexFromData);
                this.printSettings.setPaperWidth(paperWidth);
                this.printSettings.setPaperHeight(paperHeight);
                this.printSettings.setOrientation(orientationFromData);
                int scaleFromData = ENativeMethods.getScaleFromData(data);
                if (scaleFromData > 0)
                {
                    this.printSettings.setScalePercent(scaleFromData);
                }
            }

            this.document.markModified();
            this.printSettings.setSettingsCache(this.propertiesCache);
            this.printController.storeSettings(this.docIndex, this.printSettings);
        }
    }

    public void setPrintEnabled(boolean enabled)
    {
        this.printerPropertiesLink.setEnabled(enabled);
    }

    public void clearMenuSelections()
    {
        this.printerMenu.setSelected(false);
        this.rangeMenu.setSelected(false);
        this.layoutMenu.setSelected(false);
        this.sortMenu.setSelected(false);
        this.collateMenu.setSelected(false);
        this.orientationMenu.setSelected(false);
        this.colorMenu.setSelected(false);
        this.contentPanel.repaint();
    }

    public void releaseListeners()
    {
        this.printButton.removeActionListener(this);
        this.printButton.removeMouseListener(this);
        this.printerMenu.removeActionListener(this);
        this.printerPropertiesLink.removeActionListener(this);
        this.rangeMenu.removeActionListener(this);
        rangeField.removeFocusListener(this);
        rangeField.removeActionListener(this);
        this.rangeModel.removeDocumentListener(this);
        this.layoutMenu.removeActionListener(this);
        this.sortMenu.removeActionListener(this);
        this.collateMenu.removeActionListener(this);
        this.orientationMenu.removeActionListener(this);
        this.colorMenu.removeActionListener(this);
        this.headerFooterLink.removeActionListener(this);
        prevButton.removeActionListener(this);
        pageField.removeFocusListener(this);
        nextButton.removeActionListener(this);
        this.helpItem.removeActionListener(this);
        this.copiesField.removeChangeListener(this);
        if (this.contentPanel != null)
        {
            this.contentPanel.clearReference();
            this.contentPanel = null;
        }

        if (this.previewPanel != null)
        {
            this.previewPanel.clearReference();
            this.previewPanel = null;
        }

        if (this.printerButtons != null)
        {
            this.printerButtons = null;
        }

        if (this.customShowItems != null)
        {
            this.customShowItems = null;
        }

        if (this.duplexButtons != null)
        {
            this.duplexButtons = null;
        }

        if (this.collateButtons != null)
        {
            this.collateButtons = null;
        }

        if (this.layoutButtons != null)
        {
            this.layoutButtons = null;
        }

        if (this.orientationButtons != null)
        {
            this.orientationButtons = null;
        }

        if (this.colorButtons != null)
        {
            this.colorButtons = null;
        }

        this.printerIconImages = null;
        this.hiddenSlideNames = null;
        if (this.duplexLabels != null)
        {
            this.duplexLabels = null;
        }

        if (this.duplexDescriptions != null)
        {
            this.duplexDescriptions = null;
        }

        if (this.emptyPageCountLabel != null)
        {
            this.emptyPageCountLabel = null;
        }

        if (this.emptyPageField != null)
        {
            this.emptyPageField = null;
        }

        if (loadingOverlay != null)
        {
            loadingOverlay = null;
        }
    }

    private void showEmptyPreview()
    {
        this.slideView.setVisible(false);
        loadingOverlay = new LoadingPanel(null, null);
        EBeanUtilities.added(loadingOverlay, this.previewPanel, 0, 0, this.previewPanel.getWidth(), this.previewPanel.getHeight());
        this.remove(pageField);
        this.emptyPageField = new ETextField();
        this.emptyPageField.setText(Integer.toString(0));
        int x = WindowMetrics.settingsWidth + LayoutMetrics.arrowSize + WindowMetrics.navOffset;
        this.emptyPageField.setFont(new Font(UIConstants.FONT_NAME, 0, UIConstants.DPIAdjust(12)));
        EBeanUtilities.added(this.emptyPageField, this, x, this.panelHeight - WindowMetrics.navBottom, WindowMetrics.pageFieldWidth, WindowMetrics.navHeight);
        this.remove(this.pageCountLabel);
        this.emptyPageCountLabel = new ELabel();
        this.emptyPageCountLabel.setText("\u5171 0 \u9875");
        int labelX = x + WindowMetrics.pageFieldWidth;
        this.emptyPageCountLabel.setFont(new Font(UIConstants.FONT_NAME, 1, UIConstants.DPIAdjust(12)));
        this.emptyPageCountLabel.setHorizontalAlignment(0);
        EBeanUtilities.added(this.emptyPageCountLabel, this, labelX, this.panelHeight - WindowMetrics.navHeight, WindowMetrics.pageCountWidth, LayoutMetrics.arrowSize);
        prevButton.setEnabled(false);
        nextButton.setEnabled(false);
        this.zoomSlider.setEnabled(false);
        this.headerFooterLink.setEnabled(false);
        this.repaint();
    }

    @Override
    public void textInserted(TextEvent event)
    {
        if (event.getDocument() == this.rangeModel)
        {
            rangeInvalid = false;
            this.rangeErrorCount = 1;
            this.rangeFocused = false;
            if (loadingOverlay == null && rangeField.getText().length() != 0
                    && !rangeField.getText().equals("\u8f93\u5165\u9875\u7801\u6216\u9875\u7801\u8303\u56f4\u3002"))
            {
                this.showEmptyPreview();
            }

            if (this.rangeDirty && rangeField.getText().length() != 0
                    && !rangeField.getText().equals("\u8f93\u5165\u9875\u7801\u6216\u9875\u7801\u8303\u56f4\u3002"))
            {
                this.rangeMenu.setItemIcon(ImageLoader.getIcon(PrintPreviewStrings.RANGE_ICONS[3]));
                this.rangeMenu.setTitle(PrintPreviewStrings.RANGE_NAMES[3]);
                this.rangeMenu.setSubtitle(PrintPreviewStrings.RANGE_DESCRIPTIONS[3]);
                this.resetRangeFlags();
                this.printSettings.setPrintRange(true);
                this.printSettings.setCustomShowName(null);
                this.contentPanel.repaint();
            }

            if (!this.rangeDirty)
            {
                this.rangeDirty = true;
            }
        }
    }

    @Override
    public void textRemoved(TextEvent event)
    {
        if (event.getDocument() == this.rangeModel)
        {
            if (PrintPreviewStrings.RANGE_NAMES[3].equals(this.rangeMenu.getTitle()) && !this.customRangeItem.isSelected())
            {
                this.rangeDirty = true;
            }

            int changed = 1;
            if (this.selectionItem.isSelected())
            {
                if (PrintPreviewStrings.RANGE_NAMES[1].equals(this.rangeMenu.getTitle()))
                {
                    changed = 0;
                }
            }
            else if (this.currentPageItem.isSelected())
            {
                if (PrintPreviewStrings.RANGE_NAMES[2].equals(this.rangeMenu.getTitle()))
                {
                    changed = 0;
                }
            }
            else if (this.customRangeItem.isSelected())
            {
                if (this.pageRanges == null)
                {
                    changed = 1;
                }
                else if (this.rangeFocused)
                {
                    changed = 0;
                }
                else
                {
                    changed = 1;
                }
            }

            this.rangeErrorCount = 1;
            if (rangeField.getText().length() == 0 && changed != 0)
            {
                this.printSettings.setRangeText(null);
                this.printSettings.setPageList(this.pageRanges = null);
                this.sheetContext.setPrintSettings(this.printSettings);
                ShapeState.sheet.checkPrintSettings(ShapeState.sheet.getDocument().getCount(), ShapeState.sheet.getPrintContext(), this.printSettings);
                ShapeState.sheet.attachEditor(this.editor);
                this.clearPreviewState();
                totalPages = ShapeState.selection.getPageCount();
                this.pageCountLabel.setText(new StringBuilder("\u5171 ").append(totalPages).append(" \u9875").toString());
                this.updateNavButtons(pageField != null ? Integer.parseInt(pageField.getText()) : 1, totalPages);
                this.contentPanel.repaint();
            }

            if (this.rangeDirty && rangeField.getText().length() == 0)
            {
                int index = 0;
                this.resetRangeFlags();
                if (PrintPreviewStrings.RANGE_NAMES[1].equals(this.rangeMenu.getTitle()))
                {
                    index = 1;
                    this.printSettings.setPrintSelection(true);
                }
                else if (PrintPreviewStrings.RANGE_NAMES[2].equals(this.rangeMenu.getTitle()))
                {
                    index = 2;
                    this.printSettings.setPrintCurrent(true);
                }
                else if (this.printSettings.getCustomShowName() != null && this.printSettings.getCustomShowName().endsWith(this.rangeMenu.getTitle()))
                {
                    index = 4;
                    this.printSettings.setPrintCustomShow(true);
                }
                else
                {
                    this.printSettings.setPrintAll(true);
                }

                if (index < 3)
                {
                    this.rangeMenu.setItemIcon(ImageLoader.getIcon(PrintPreviewStrings.RANGE_ICONS[index]));
                    this.rangeMenu.setTitle(PrintPreviewStrings.RANGE_NAMES[index]);
                    this.rangeMenu.setSubtitle(PrintPreviewStrings.RANGE_DESCRIPTIONS[index]);
                }

                this.contentPanel.repaint();
            }

            if (!this.rangeDirty)
            {
                this.rangeDirty = true;
            }

            if (this.rangeMenu.getTitle() != null && !this.rangeMenu.getTitle().equals(PrintPreviewStrings.RANGE_NAMES[3]))
            {
                this.clearPreviewState();
            }
        }
    }

    @Override
    public void textChanged(TextEvent event)
    {
    }

    @Override
    public void textStyleChanged(TextEvent event)
    {
    }

    @Override
    public void stateChanged(ChangeEvent event)
    {
        if (event.getSource() == this.copiesField)
        {
            this.printSettings.setCopies((int) this.copiesField.getValue());
        }
    }

    @Override
    public void mouseClicked(MouseEvent event)
    {
    }

    @Override
    public void mouseEntered(MouseEvent event)
    {
    }

    @Override
    public void mouseExited(MouseEvent event)
    {
        Object source = event.getSource();
        if (source == this.printerMenu)
        {
            EditorHelper.getDrawingService().hideTip();
        }

        if (this.printerButtons != null)
        {
            int length = this.printerButtons.length;
            for (int i = 0; i < length; i++)
            {
                if (source == this.printerButtons[i])
                {
                    EditorHelper.getDrawingService().hideTip();
                }
            }
        }
    }

    @Override
    public void mousePressed(MouseEvent event)
    {
        if (event.getSource() == this.editor)
        {
            this.editor.requestFocus();
        }
    }

    @Override
    public void mouseReleased(MouseEvent event)
    {
        Object source = event.getSource();
        if (source != this.printerMenu)
        {
            this.printerMenu.setSelected(false);
            this.printerMenu.repaint();
        }

        if (source != this.printerPropertiesLink && this.contentPanel != null)
        {
            this.contentPanel.repaint();
        }

        if (source != this.rangeMenu)
        {
            this.rangeMenu.setSelected(false);
            this.rangeMenu.repaint();
        }

        if (source != this.layoutMenu)
        {
            this.layoutMenu.setSelected(false);
            this.layoutMenu.repaint();
        }

        if (source != this.sortMenu)
        {
            this.sortMenu.setSelected(false);
            this.sortMenu.repaint();
        }

        if (source != this.collateMenu)
        {
            this.collateMenu.setSelected(false);
            this.collateMenu.repaint();
        }

        if (source != this.orientationMenu)
        {
            this.orientationMenu.setSelected(false);
            this.orientationMenu.repaint();
        }

        if (source != this.colorMenu)
        {
            this.colorMenu.setSelected(false);
            this.colorMenu.repaint();
        }

        if (source == this || source == this.contentPanel || source == this.helpItem)
        {
            this.requestFocus();
            this.repaint();
        }
    }

    @Override
    public void mouseDragged(MouseEvent event)
    {
    }

    @Override
    public void mouseMoved(MouseEvent event)
    {
        Object source = event.getSource();
        if (source == this.printerMenu && this.printersAvailable)
        {
            ArrayList list = new ArrayList<>();
            if (this.infoCache.get(this.selectedPrinter) == null)
            {
                this.printerInfoBuffer = PrintConstants2.getPrinterAttributes(this.selectedPrinter);
                this.infoCache.put(this.selectedPrinter, this.printerInfoBuffer);
                this.modelCache.put(this.selectedPrinter, this.printerInfoBuffer[0]);
                this.portCache.put(this.selectedPrinter, this.printerInfoBuffer[1]);
                this.commentCache.put(this.selectedPrinter, this.printerInfoBuffer[2]);
                this.statusCache.put(this.selectedPrinter, this.printerInfoBuffer[3]);
            }
            else
            {
                this.printerInfoBuffer[0] = (String) this.modelCache.get(this.selectedPrinter);
                this.printerInfoBuffer[1] = (String) this.portCache.get(this.selectedPrinter);
                this.printerInfoBuffer[2] = (String) this.commentCache.get(this.selectedPrinter);
                this.printerInfoBuffer[3] = (String) this.statusCache.get(this.selectedPrinter);
            }

            list.add("\u578b\u53f7: " + this.printerInfoBuffer[0]);
            list.add("\u7aef\u53e3: " + this.printerInfoBuffer[1]);
            list.add("\u72b6\u6001: " + this.printerInfoBuffer[3]);
            list.add("\u6ce8\u91ca: " + this.printerInfoBuffer[2]);
            int x = event.getPoint().x;
            int y = event.getPoint().y + UIConstants.DPIAdjust(16);
            EditorHelper.getDrawingService().showItemsTip(list, this.printerMenu, new Point(x, y), 1000);
        }

        if (this.printerButtons != null && this.printersAvailable)
        {
            int length = this.printerButtons.length;
            for (int i = 0; i < length; i++)
            {
                if (source == this.printerButtons[i])
                {
                    EditorHelper.getDrawingService().hideTip();
                    ArrayList list = new ArrayList<>();
                    if (this.infoCache.get(this.printerNameList[i]) == null)
                    {
                        this.printerInfoBuffer = PrintConstants2.getPrinterAttributes(this.printerNameList[i]);
                        this.infoCache.put(this.printerNameList[i], this.printerInfoBuffer);
                        this.modelCache.put(this.printerNameList[i], this.printerInfoBuffer[0]);
                        this.portCache.put(this.printerNameList[i], this.printerInfoBuffer[1]);
                        this.commentCache.put(this.printerNameList[i], this.printerInfoBuffer[2]);
                        this.statusCache.put(this.printerNameList[i], this.printerInfoBuffer[3]);
                    }
                    else
                    {
                        this.printerInfoBuffer[0] = (String) this.modelCache.get(this.printerNameList[i]);
                        this.printerInfoBuffer[1] = (String) this.portCache.get(this.printerNameList[i]);
                        this.printerInfoBuffer[2] = (String) this.commentCache.get(this.printerNameList[i]);
                        this.printerInfoBuffer[3] = (String) this.statusCache.get(this.printerNameList[i]);
                    }

                    list.add("\u578b\u53f7: " + this.printerInfoBuffer[0]);
                    list.add("\u7aef\u53e3: " + this.printerInfoBuffer[1]);
                    list.add("\u72b6\u6001: " + this.printerInfoBuffer[3]);
                    list.add("\u6ce8\u91ca: " + this.printerInfoBuffer[2]);
                    int x = event.getPoint().x;
                    int y = event.getPoint().y + UIConstants.DPIAdjust(16);
                    EditorHelper.getDrawingService().showItemsTip(list, this.printerButtons[i], new Point(x, y), 1000);
                }
            }
        }
    }

    @Override
    public void keyTyped(KeyEvent event)
    {
    }

    @Override
    public void keyPressed(KeyEvent event)
    {
        if (event.getKeyCode() == 10)
        {
            if (event.getSource() == pageField)
            {
                this.validatePageField();
                if (this.printSettings != null)
                {
                    this.printSettings.setPreviewPage(Integer.valueOf(pageField.getText()));
                }
            }
            else if (event.getSource() == rangeField)
            {
                this.printButton.doClick();
            }
        }
    }

    @Override
    public void keyReleased(KeyEvent event)
    {
    }

    @Override
    public void focusGained(FocusEvent event)
    {
        Object source = event.getSource();
        if (source == rangeField)
        {
            this.rangeFocused = true;
            if ("\u8f93\u5165\u9875\u7801\u6216\u9875\u7801\u8303\u56f4\u3002".equals(rangeField.getText()))
            {
                rangeField.setText("");
            }
        }

        if (source != this.copiesField && loadingOverlay != null && "".equals(this.copiesField.getTextField().getText()))
        {
            this.copiesField.getTextField().setText("1");
        }

        if (source == pageField)
        {
            ETextField field = (ETextField) event.getSource();
            pageField.setSelectionStart(0);
            pageField.setSelectionEnd(field.getText().length());
        }
    }

    public void commitRangeInput(String pageNumber)
    {
        this.pageRanges = PrintConstants2.resolveRange(this.appContext, rangeField.getText(), this.sheetContext);
        if (this.pageRanges == null && rangeField.getText().length() != 0
                && !rangeField.getText().equals("\u8f93\u5165\u9875\u7801\u6216\u9875\u7801\u8303\u56f4\u3002"))
        {
            if (this.rangeErrorCount == 1)
            {
                rangeInvalid = true;
            }
            else
            {
                rangeInvalid = false;
            }
        }
        else
        {
            rangeInvalid = false;
        }

        if (this.pageRanges == null && rangeField.getText().length() != 0
                && !rangeField.getText().equals("\u8f93\u5165\u9875\u7801\u6216\u9875\u7801\u8303\u56f4\u3002") && rangeInvalid)
        {
            this.showEmptyPreview();
            MessageBox.showMessage(this.appContext.owner, "w12012");
            this.rangeErrorCount++;
            rangeInvalid = false;
            this.rangeFocused = true;
            this.previewPanel.grabFocus();
            return;
        }

        if (this.pageRanges != null)
        {
            this.clearPreviewState();
        }

        this.printSettings.setRangeText(rangeField.getText());
        this.printSettings.setPageList(this.pageRanges);
        this.sheetContext.setPrintSettings(this.printSettings);
        ShapeState.sheet.checkPrintSettings(ShapeState.sheet.getDocument().getCount(), ShapeState.sheet.getPrintContext(), this.printSettings);
        ShapeState.sheet.attachEditor(this.editor);
        if (loadingOverlay == null)
        {
            totalPages = ShapeState.selection.getPageCount();
            this.pageCountLabel.setText(new StringBuilder("\u5171 ").append(totalPages).append(" \u9875").toString());
            this.rangeErrorCount = 1;
        }

        int page = 1;
        if (!pageNumber.equals(""))
        {
            page = Integer.parseInt(pageNumber);
        }

        if (this.rangeFocused)
        {
            this.updateNavButtons(page, totalPages);
        }

        if (loadingOverlay != null)
        {
            prevButton.setEnabled(false);
            nextButton.setEnabled(false);
        }

        this.contentPanel.repaint();
        this.rangeMenu.setSelected(false);
        this.rangeFocused = false;
    }

    @Override
    public void focusLost(FocusEvent event)
    {
        if (event.getSource() == pageField)
        {
            this.validatePageField();
            if (this.printSettings != null)
            {
                if (this.printSettings.getLayoutType() != 0 && this.printSettings.getLayoutType() != 2)
                {
                    if (this.printSettings.getLayoutType() == 1
                            && (this.printSettings.getPreviewPage() <= (Integer.valueOf(pageField.getText()).intValue() - 1) * Integer.valueOf(ShapeState.printState.getSlidesPerPage()).intValue()
                            || this.printSettings.getPreviewPage() > Integer.valueOf(pageField.getText()).intValue() * Integer.valueOf(ShapeState.printState.getSlidesPerPage()).intValue()))
                    {
                        this.printSettings.setPreviewPage((Integer.valueOf(pageField.getText()).intValue() - 1) * Integer.valueOf(ShapeState.printState.getSlidesPerPage()).intValue() + 1);
                    }
                }
                else
                {
                    this.printSettings.setPreviewPage(Integer.valueOf(pageField.getText()));
                }
            }
        }
        else if (event.getSource() == rangeField)
        {
            if (!rangeField.getText().equals("")
                    && !rangeField.getText().equals("\u8f93\u5165\u9875\u7801\u6216\u9875\u7801\u8303\u56f4\u3002") && this.rangeErrorCount == 1)
            {
                this.clearPreviewState();
            }

            // 焦点转移到编辑器菜单时不提交范围
            Component oppositeComponent = event.getOppositeComponent();
            if (oppositeComponent != null && oppositeComponent instanceof EButtonMenu
                    && ((EButtonMenu) oppositeComponent).getItem(0) != null
                    && ((EButtonMenu) oppositeComponent).getItem(0).getAction() instanceof EditorAction)
            {
                return;
            }

            if (ShapeUtil.inPictureExport)
            {
                this.commitRangeInput(pageField.getText());
            }

            if (rangeInvalid && loadingOverlay != null)
            {
                this.clearPreviewState();
            }

            rangeInvalid = false;
            if (!this.printSettings.isPrintRange())
            {
                rangeField.setText("\u8f93\u5165\u9875\u7801\u6216\u9875\u7801\u8303\u56f4\u3002");
            }

            this.printSettings.setRangeText(rangeField.getText());
            this.pageRanges = PrintConstants2.parsePageRanges(this.appContext, rangeField.getText(), this.docIndex);
            if (this.pageRanges == null && !this.printSettings.isPrintRange())
            {
                this.resetRangeFlags();
                this.printSettings.setPrintAll(true);
            }
            else
            {
                this.resetRangeFlags();
                this.printSettings.setPrintRange(true);
            }
        }
        else if (event.getSource() == this.copiesField.getTextField())
        {
            this.printSettings.setCopies((int) this.copiesField.getValue());
        }
    }

    public void clearPreviewState()
    {
        if (loadingOverlay != null)
        {
            this.zoomSlider.setEnabled(true);
            this.previewPanel.remove(loadingOverlay);
            loadingOverlay = null;
            if (this.emptyPageField != null)
            {
                this.remove(this.emptyPageField);
                this.remove(this.emptyPageCountLabel);
            }

            this.emptyPageField = null;
            this.emptyPageCountLabel = null;
            int x = WindowMetrics.settingsWidth + LayoutMetrics.arrowSize + WindowMetrics.navOffset;
            EBeanUtilities.added(pageField, this, x, this.panelHeight - WindowMetrics.navBottom, WindowMetrics.pageFieldWidth, WindowMetrics.navHeight);
            int labelX = x + WindowMetrics.pageFieldWidth;
            EBeanUtilities.added(this.pageCountLabel, this, labelX, this.panelHeight - WindowMetrics.navHeight, WindowMetrics.pageCountWidth, LayoutMetrics.arrowSize);
            this.repaint();
            this.slideView.setVisible(true);
            this.headerFooterLink.setEnabled(true);
        }
    }

    public void updateNavButtons(int page, int pageCount)
    {
        if (page != 1 && loadingOverlay == null)
        {
            prevButton.setEnabled(true);
        }
        else
        {
            prevButton.setEnabled(false);
        }

        if (pageCount != 1 && page != pageCount && loadingOverlay == null)
        {
            nextButton.setEnabled(true);
        }
        else
        {
            nextButton.setEnabled(false);
        }
    }

    public void setDuplexIndex(int index)
    {
        this.sortMenu.setTitle(this.duplexLabels[index]);
        this.setButtonText(this.duplexDescriptions[index], this.sortMenu, 150, 2);
        this.printSettings.setManualDuplex(index == this.duplexLabels.length - 1);
        this.printSettings.setDuplex(index + 1);
        this.contentPanel.repaint();
    }

    public void setSortIndex(int index)
    {
        if (index == 1)
        {
            this.collateMenu.setTitle(PrintPreviewStrings.COLLATE_NAMES[0]);
            this.collateMenu.setSubtitle(PrintPreviewStrings.COLLATE_DESCRIPTIONS[0]);
            this.printSettings.setCollate(true);
            this.contentPanel.repaint();
        }
        else if (index == 0)
        {
            this.collateMenu.setTitle(PrintPreviewStrings.COLLATE_NAMES[1]);
            this.collateMenu.setSubtitle(PrintPreviewStrings.COLLATE_DESCRIPTIONS[1]);
            this.printSettings.setCollate(false);
            this.contentPanel.repaint();
        }
    }

    public static void setPageIndexStatic(int index)
    {
        pageField.setText(Integer.toString(index));
        if (index != 1 && loadingOverlay == null)
        {
            prevButton.setEnabled(true);
        }
        else
        {
            prevButton.setEnabled(false);
        }

        if (totalPages != 1 && index != totalPages && loadingOverlay == null)
        {
            nextButton.setEnabled(true);
        }
        else
        {
            nextButton.setEnabled(false);
        }

        currentPage = index;
    }

    public void setItemText(String text, MenuButton item, int maxWidth, int type)
    {
        FontMetrics fontMetrics;
        if (UIConstants.OS == 1)
        {
            fontMetrics = this.getFontMetrics(UIConstants.TITLE_FONT);
        }
        else
        {
            fontMetrics = this.getFontMetrics(UIConstants.FONT);
        }

        if (text == null)
        {
            return;
        }

        if (fontMetrics.stringWidth(text) > WindowMetrics.maxTextWidth)
        {
            String fitted = DlgUtility.fitText(text, fontMetrics, UIConstants.DPIAdjust(maxWidth));
            String trimmed = fitted.substring(1, fitted.length() - 1);
            if (type == 1)
            {
                item.setTitle(trimmed);
            }
            else if (type == 2)
            {
                item.setSubtitle(trimmed);
            }
        }
        else if (type == 1)
        {
            item.setTitle(text);
        }
        else if (type == 2)
        {
            item.setSubtitle(text);
        }
    }

    public void setButtonText(String text, MenuButton menu, int maxWidth, int type)
    {
        FontMetrics fontMetrics;
        if (UIConstants.OS == 1)
        {
            fontMetrics = this.getFontMetrics(UIConstants.TITLE_FONT);
        }
        else
        {
            fontMetrics = this.getFontMetrics(UIConstants.FONT);
        }

        if (text == null)
        {
            return;
        }

        if (fontMetrics.stringWidth(text) > WindowMetrics.maxTextWidth)
        {
            String fitted = DlgUtility.fitText(text, fontMetrics, UIConstants.DPIAdjust(maxWidth));
            String trimmed = fitted.substring(1, fitted.length() - 1);
            if (type == 1)
            {
                menu.setTitle(trimmed);
            }
            else if (type == 2)
            {
                menu.setSubtitle(trimmed);
            }
        }
        else if (type == 1)
        {
            menu.setTitle(text);
        }
        else if (type == 2)
        {
            menu.setSubtitle(text);
        }
    }

    public void deleteIconFiles(String path)
    {
        File file = new File(path);
        String parent = file.getParent();
        if (parent != null)
        {
            file = new File(parent);
        }

        File[] files = file.listFiles();
        if (files == null)
        {
            return;
        }

        int length = files.length;
        for (int i = 0; i < length; i++)
        {
            File iconFile = files[i];
            if (iconFile.getName().endsWith(".ico"))
            {
                iconFile.delete();
            }
        }
    }

    public void closePreview()
    {
        this.appContext.getUndo().removeView(previewView);
        EditorHelper.getDrawingService().hideTip();
        if (UIConstants.OS == 0 && this.printersAvailable)
        {
            this.deleteIconFiles(this.printerEntries[2]);
        }

        if (this.slideEditor != null && this.editorIndex >= 0)
        {
            this.slideEditor.setIndex(this.editorIndex);
        }
    }

    @Override
    public int getWidth()
    {
        return this.panelWidth;
    }

    public void setPanelWidth(int panelWidth)
    {
        this.panelWidth = panelWidth;
    }

    @Override
    public int getHeight()
    {
        return this.panelHeight;
    }

    public void setPanelHeight(int panelHeight)
    {
        this.panelHeight = panelHeight;
    }

    public void updateOrientationMenu()
    {
        boolean landscape;
        if (this.printSettings.getLayoutType() == 0)
        {
            landscape = this.sheetContext.getColumnIndex() > this.sheetContext.getRowCount();
            this.orientationMenu.setEnabled(false);
        }
        else
        {
            landscape = this.sheetContext.isLocked();
            this.orientationMenu.setEnabled(true);
        }

        int index = landscape ? 1 : 0;
        this.orientationMenu.setSelected(false);
        this.orientationMenu.setTitle(PrintPreviewStrings.ORIENTATION_NAMES[index]);
        this.orientationMenu.setItemIcon(ImageLoader.getIcon(PrintPreviewStrings.ORIENTATION_ICONS[index]));
    }

    @Override
    public void paint(Graphics graphics)
    {
        super.paint(graphics);
    }

    public void validatePageField()
    {
        if (Pattern.compile("^[+]?[\\d]+$").matcher(pageField.getText()).matches() && !pageField.getText().equals("")
                && pageField.getText().length() < 10)
        {
            int page = Integer.parseInt(pageField.getText());
            if (page <= totalPages && page > 0)
            {
                this.setCurrentPage(page);
                if (page == 1)
                {
                    prevButton.setEnabled(false);
                }
                else
                {
                    prevButton.setEnabled(true);
                }

                if (totalPages != 1 && page != totalPages)
                {
                    nextButton.setEnabled(true);
                }
                else
                {
                    nextButton.setEnabled(false);
                }
            }
            else
            {
                pageField.setText(Integer.toString(currentPage));
            }
        }
        else
        {
            pageField.setText(Integer.toString(currentPage));
        }

        if (this.copiesField.getTextField().getText().equals(""))
        {
            this.copiesField.getTextField().setText("1");
        }
    }
}
