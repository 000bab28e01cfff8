/*
 * Lets the user pick a blank document or a template from tabbed template folders, then either
 * creates a new document from it or merges it into an existing binder. Each constructor builds the
 * widgets with initComponents, registers tabs with addTab and calls getFolder, which lists the
 * current folder through getPath, getFile and getFileName into one of three views. preview then
 * resolves the selected template file and loads its image on a PreviewLoader thread. The instance
 * fields path, name, isDirectory, changeIcon and tabIndex decide which folder is listed, while the
 * static sortIndex, title, studioName and wpTemplate are shared by all instances. On OK,
 * okActionPerformed either opens the selected folder or hands off to insertTemp or createNewFile,
 * and the import and export buttons copy template files in or out with copyFile.
 */
package emo.file.io.newbook;

import emo.doors.ConfigStore;
import emo.doors.DoorsConfig;
import emo.doors.DoorsUtil;
import emo.doors.Document2;
import emo.ebeans.EButton;
import emo.ebeans.EButtonGroup;
import emo.ebeans.EButtonGroupListener;
import emo.ebeans.EDialog;
import emo.ebeans.ELabel;
import emo.ebeans.EMenuItem;
import emo.ebeans.EPanel;
import emo.ebeans.ERadioButton;
import emo.ebeans.ETabbedPane;
import emo.ebeans.EToggleButton;
import emo.ebeans.UIConstants;
import emo.enative.ENativeMethods;
import emo.interfaces.spreadsheet.SheetCollection;
import emo.interfaces.spreadsheet.ObjectMediatorHub;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.interfaces.spreadsheet.SpreadsheetView;
import emo.system.MessageBox;
import emo.system.AppPaths;
import emo.system.ImageLoader;
import emo.system.AppContext2;
import emo.system.ComponentFactory;
import emo.system.ActionInfo;
import game.commonkit.ReflectUtil;
import game.commonkit.DocumentFileKit;

import app.shape.menu.FileDialogs;
import app.template.ui.FileTypes;
import app.macro.record.support.EventLog;
import app.resource.text.names.BlankDocNames;
import app.dalsavia.AppState;
import app.filedialog.OpenFileDialog;
import app.filedialog.FileFilter;
import app.filedialog.FileTableModel;
import app.file.io.save.SaveFileDialog;
import app.file.tools.DelayTimer;
import ui.LayoutMetrics;
import emo.file.io.newbook.PanelMetrics;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.filechooser.FileSystemView;

/**
 * 提供“新建”功能的对话框。
 */
public class NewDialog extends EDialog implements ChangeListener,EButtonGroupListener,ActionListener
{
    /**
     * Holds the id of the most recent PreviewLoader thread started by loadImage; setNoPreview and
     * extraAction put it back to -1, the value meaning no load is current.
     */
    transient long threadId = -1; //预览线程
    /**
     * Set by getPath from the selected tab: 0 for the general tab, 1 to 3 for the spreadsheet,
     * word-processing and presentation tabs, -1 when no page matches, and a plugin code plus one
     * for plugin tabs. The envelope constructor presets it to 2 because getPath returns early in
     * letter mode.
     */
    int tabIndex;
    /**
     * Static mode chosen by the constructor: 0 general, 1 the sheet dialog, 2 the title-only
     * dialog, 3 envelopes. okActionPerformed calls insertTemp for 1, or for 2 outside letter mode,
     * and createNewFile otherwise.
     */
    static int sortIndex;
    /**
     * Document type given to the sheet dialog; insertTemp resolves -1 from a blank-document name,
     * and the other constructors leave it at 0.
     */
    int type;
    /**
     * Cached by getIconName so the delete command can remove the same row or icon after the file
     * is gone.
     */
    int iconIndex;
    /**
     * True while the view lists subfolders of a category, false while it lists template files;
     * getFile, getFolder, preview and the export branch all branch on it.
     */
    boolean isDirectory = true;
    boolean isLetter;
    /**
     * Set once getPath has descended into the selected subfolder and cached it in folderName, so
     * later getPath calls return that folder; stateChanged and the up-level button clear it.
     */
    boolean changeIcon;
    static boolean sortFlag = true;
    EToggleButton upLevel;
    EToggleButton importButton;
    EToggleButton exportButton;
    //“预览”的标签
    ELabel label;
    AppContext2 mainControl;
    /** 选中的文件名 */
    String name;
    //标题
    static String title;
    private EButton link;
    /**
     * The view currently placed in the page: bigIconPanel, smallIconPanel or detailPanel according
     * to selection.
     */
    private EPanel gPanel;
    /**
     * The subfolder path remembered by getPath while changeIcon is set.
     */
    private String folderName;
    /**
     * Name of the selected item as last read through getIconName; selected uses it to reselect the
     * same item after rebuilding the view.
     */
    private String iconName = "";
    //分页面板
    private EPanel defaultPanel;        //普通
    private EPanel ssPanel;                //电子表格
    private EPanel wpPanel;                //文字处理
    private EPanel pgPanel;                //简报制作
    private EPanel junDuiPanel;            //军队通用
    //信封面板
    private EPanel wpEnvelope;
    //其它应用的面板
    private EPanel[] pluginPanels;

    private IconPanel bigIconPanel;
    private IconPanel smallIconPanel;
    private DetailPanel detailPanel;
    public String previewPath;          //模板的路径
    private ETabbedPane tab;
    private EButtonGroup group;
    /**
     * 0 is the big-icon view, 1 the detail table and 2 the small-icon view. The toggle group
     * orders its buttons large, detail, list, so a group position maps straight onto these values.
     */
    private int selection = 1;          //选择的显示风格
    /**
     * Static value passed to init by every constructor and replaced with what init returns, so it
     * carries over from one dialog to the next.
     */
    private static int id;
    /**
     * Table model of the latest detail view. It is replaced only when the detail view is rebuilt,
     * and addOthers disables OK when it has no rows.
     */
    private FileTableModel model;
    /**
     * binder is the document that insertTemp merges into and that createNewFile replaces with the
     * new one; activeBinder is captured in initComponents and passed to the new-document event
     * log.
     */
    private Document2 binder, activeBinder;
    private SheetModel2 sheet;
    private static String studioName;   //所选模板的名字
    /**
     * In createNewFile, a fresh AppState that opens or creates the document; in insertTemp, the
     * target binder's own state, whose loading flag is raised during the merge.
     */
    private AppState mainSave;

    /**
     * Framed area holding the preview label; in template mode it is 30 DPI-adjusted pixels shorter
     * to make room for the file and template radio buttons under it.
     */
    private EPanel genPreview;
    private EToggleButton large, list, detail;
    /**
     * File and template radio buttons, created once by addOthers in template mode; isTemplate
     * reads the second one.
     */
    private ERadioButton button1;
    private ERadioButton button2;
    /**
     * When true, the radio buttons are shown and isTemplate reports the template choice.
     * initComponents reads it for the preview size, so constructors must set it before calling
     * that method.
     */
    boolean isTemplate;

    /**
     * In macro mode createNewFile only records the chosen template path for getFilePath and
     * creates nothing.
     */
    private boolean isForMacro;
    private String tempPath;
    /**
     * Folder being listed. stateChanged resets it to the tab root, isDirectory() appends the
     * selected name, and the up-level button strips the last segment.
     */
    String path;
    //select file path
    private String selePath;

    /**
     * Static flag cleared by most constructors. It is set by the envelope constructor, by getPath
     * in letter mode and by createNewFile for a recorded blank word-processing document.
     */
    public static boolean wpTemplate;
    private Frame parent;
    //微软文件格式
    final String[] MS_FORMAT = {
        ".dot",".xlt",".pot",".dotx",".xltx",".potx",
        ".doc",".docx",".xls",".xlsx",".ppt",".pptx"
    };
    /**
     * Value getAppIndex returns for the blank form name; createNewFile sends that case to
     * newDocument with type 3.
     */
    public static final int JUNDUI_TYPE = 4;
    //键盘事件
    private KeyHandler listener;
    /**
     * Extensions without the leading dot; getPreview adds the dot and tries them, only when
     * UIConstants.OS is 1, before MS_FORMAT.
     */
    private final String[] UOF_FORMAT={"uot","uos","uop"};
    private final String[] JUNDUI_FORMAT={".jdbt",".jdxt",".jdwt",".jdpt"};
    //预览图缓存
    private Hashtable hash;

    /**
     * Shows the dialog at once by passing isGlass 1.
     */
    public NewDialog(AppContext2 mainControl, Frame parent, boolean model){
        this(mainControl, parent, model, 1);
    }
    
    /**
	 * @param mainControl AppContext2
	 * @param parent Frame
	 * @param model 是否模态
	 * @param isGlass 大于0时显示对话框
	 */
    public NewDialog(AppContext2 mainControl, Frame parent, boolean model, int isGlass) {
        super(parent, model);
        this.parent = parent;
        this.mainControl = mainControl;
        // Set before initComponents, which sizes the preview area from it; addOthers places the
        // radio buttons only when it is true.
        this.isTemplate = true;

        initComponents();
        setTitle("新建");
        this.title = "新建";

        //注册普通选项卡面板
        addTab(3);

        //注册其他文档选项卡面板
        addTab(-1);
        //加组件组侦听
        tab.addChangeListener(this);
        // With a fixed app type, stateChanged lays out the first tab at its root. With app type
        // -1, the getFolder call below builds the listing, and getFile falls back to getPath while
        // path is still null.
        if(mainControl.getAppType() >= 0) {
            stateChanged(null);
        }
        AppState.setTemplateMode(true);
        // Mode 0 makes OK go to createNewFile.
        this.sortIndex = 0;
        getFolder();
        //窗体大小
        id = init(id, PanelMetrics.DIALOG_WIDTH, PanelMetrics.DIALOG_HEIGHT);
        wpTemplate = false;
        // Runs after getFolder because preview reads the selection from the view that getFolder
        // builds.
        preview();
        // With isGlass 0 or below, the dialog is built but not shown.
        if (isGlass > 0){
            show();
        }
    }

    /**
	 * @param mainControl
	 * @param parent
	 * @param isForMacro
	 */
    public NewDialog(AppContext2 mainControl, Frame parent, boolean modal, boolean isForMacro) {
        super(parent, modal);
        this.isForMacro = isForMacro;
        this.parent = parent;
        this.mainControl = mainControl;
        initComponents();
        setTitle("新建");
        this.title = "新建";

        // Tabs are requested in word-processing, spreadsheet, presentation order. addTab drops any
        // tab that does not match a fixed app type, and no general tab is added, so blank
        // documents are not offered here.
        addTab(1);
        addTab(0);
        addTab(2);

        //加组件组侦听
        tab.addChangeListener(this);
        // Called directly because the tab listener only fires on later tab changes.
        stateChanged(null);
        AppState.setTemplateMode(true);
        this.sortIndex = 0;
        getFolder();
        //窗体大小
        id = init(id, UIConstants.DPIAdjust(580), UIConstants.DPIAdjust(330));
        wpTemplate = false;
        show();
    }

    public NewDialog(AppContext2 mainControl, Frame parent, boolean model, int[] type) {
        super(parent, model);
        this.parent = parent;
        this.mainControl = mainControl;
        this.isTemplate = true;

        initComponents();
        setTitle("新建");
        this.title = "新建";
        // With no type list, only the general tab is registered; an entry of 0 also registers the
        // general tab.
        if(type == null){
            addTab(3);
        }else{
            for (int i = 0; i < type.length; i++) {
                addTab(type[i]==0?3:type[0]-1);
            }
        }
        //加组件组侦听
        tab.addChangeListener(this);
        AppState.setTemplateMode(true);
        this.sortIndex = 0;
        // No stateChanged call here, so path stays null and getFile lists the getPath root.
        getFolder();
        //窗体大小
        id = init(id, PanelMetrics.DIALOG_WIDTH, PanelMetrics.DIALOG_HEIGHT);
        wpTemplate = false;
        show();
    }
    /**
     * 新建或插入工作表时使用的新建对话框
     * @param binder
     */
    public NewDialog(AppContext2 mainControl, Frame parent, boolean model, String title, int type, Document2 binder, SheetModel2 sheet) {
        super(parent, model);
        this.type = type;
        this.parent = parent;
        this.mainControl = mainControl;
        this.binder = binder;
        this.sheet = sheet;

        String docDesc;
		// A given sheet means the insert-sheet wording whatever the type. Types 0 to 2 get fixed
		// titles; other non-negative types ask plugin property 1 for a name and fall back to the
		// bare title when it is null.
		if (sheet != null) {
			docDesc = "插入工作表";
		} else {
			switch (type) {
			case 0:
                docDesc = "新建工作表";
				break;
			case 1:
                docDesc = "新建文字处理文档";
				break;
			case 2:
                docDesc = "新建简报制作文档";
				break;
			default:
				Object plugin = type < 0 ? null
						: ComponentFactory.getPluginProperty(binder, type, 1,
								Boolean.valueOf(false));
				docDesc = plugin == null ? "新建" : "新建" + plugin + "文档";
			}
		}

        initComponents();
        setTitle(docDesc);
        // The static title is later compared by insertTemp and sortIndex() against the
        // insert-sheet text.
        this.title = docDesc;

        //放入普通的选项卡面板
        addTab(3);
        // Adds the general tab plus the tab for type; addTab ignores type when it differs from a
        // fixed app type.
        addTab(type);
        AppState.setTemplateMode(true);
        // Mode 1 sends OK to insertTemp, which merges into binder.
        this.sortIndex = 1;
        wpTemplate = false;
        getFolder();
        //加组件组侦听
        tab.addChangeListener(this);
        //窗体大小
        id = init(id, PanelMetrics.DIALOG_WIDTH, PanelMetrics.DIALOG_HEIGHT);
        show();
    }

    /**
     * 信封模板对话框
     * @param mainControl
     * @param title
     * @param binder
     * @param isLetter
     */
    public NewDialog(AppContext2 mainControl, Frame parent, boolean model, String title, Document2 binder, boolean isLetter) {
        // Envelope dialog: initComponents(false) keeps the key handler off the tab and puts
        // wpEnvelope, not the tab, into the dialog panel. getFolder(false) and preview(false) then
        // work on wpEnvelope and ssPanel directly instead of the tab's selection.
        super(parent, model);
        this.parent = parent;
        this.mainControl = mainControl;
        // 置组件
        initComponents(false);
        setTitle(title);
        this.title = title;
        this.isLetter = isLetter;
        this.binder = binder;
        // ssPanel is reused as the envelope page and placed inside wpEnvelope.
        tab.addTab("信封", ssPanel);
        wpEnvelope.add(ssPanel);
        // Mode 3 makes OK call createNewFile. tabIndex is preset because getPath returns the
        // envelope folder without setting it.
        sortIndex = 3;
        tabIndex = 2;
        wpTemplate = true;
        getFolder(false);
        // 默认显示范围
        preview(false);
        //窗体大小
        id = init(id, PanelMetrics.DIALOG_WIDTH, PanelMetrics.DIALOG_HEIGHT);
        show();
    }

    public NewDialog(AppContext2 mainControl, Frame parent, boolean model, String title) {
        super(parent, model);
        this.parent = parent;
        this.mainControl = mainControl;
        initComponents();
        setTitle(title);
        this.title = title;
        //放入普通的选项卡面板
        addTab(3);
        addTab(0);
        //加组件组侦听
        tab.addChangeListener(this);
        AppState.setTemplateMode(true);
        // Mode 2 sends OK to insertTemp, since isLetter is false here.
        sortIndex = 2;
        wpTemplate = false;
        getFolder();
        id = init(id, PanelMetrics.DIALOG_WIDTH, PanelMetrics.DIALOG_HEIGHT);
        show();
    }

    private void initComponents() {
        initComponents(true);
    }

    private void initComponents(boolean isInit) {
        panel.setPreferredSize(new Dimension(PanelMetrics.DIALOG_WIDTH, PanelMetrics.DIALOG_HEIGHT));
        listener = new KeyHandler(this);
        tab = new ETabbedPane();
        if (isInit) {
            tab.addKeyListener(listener);
        }
        defaultPanel = new EPanel();
        defaultPanel.setOpaque(false);
        ssPanel = new EPanel();
        ssPanel.setOpaque(false);
        wpPanel = new EPanel();
        wpPanel.setOpaque(false);
        pgPanel = new EPanel();
        pgPanel.setOpaque(false);
        wpEnvelope = new EPanel();
        pgPanel.setOpaque(false);

        // The first three apps are built in; the rest are plugins, numbered from 0.
        int plugincount = mainControl.getAppCount() - 3;
        for(int i = 0; i < plugincount; i++){
			// The shift binds looser than the addition, so plugin 0 gets the code (0x4000) << 16,
			// the same code addTab and getPath build. A panel is created only when the queried
			// property is null, and the array is allocated on the first such plugin, so it stays
			// null when none qualifies.
			Object title = ComponentFactory.getPluginProperty(null, i + 0x4000 << 16, binder == null ? 0x213 : 0x113, null);
			if (title == null) {
				if (pluginPanels == null)
					pluginPanels = new EPanel[plugincount];
				pluginPanels[i] = new EPanel();
			}
        }
        tab.setTransfer(true);
        tab.setBounds(0, 0, PanelMetrics.TAB_WIDTH, PanelMetrics.TAB_HEIGHT);
        wpEnvelope.setBounds(0, 0, PanelMetrics.TAB_WIDTH, PanelMetrics.TAB_HEIGHT);

        if (isInit) {
            panel.add(tab);
        } else {
            panel.add(wpEnvelope);
        }

        // OK sits left of cancel by BUTTON_OFFSET plus BUTTON_GAP, both BUTTON_BOTTOM above the
        // dialog's bottom edge.
        ok = new EButton("确定", panel, PanelMetrics.TAB_WIDTH
				- LayoutMetrics.BUTTON_OFFSET * 2 - LayoutMetrics.BUTTON_GAP,
				PanelMetrics.DIALOG_HEIGHT - LayoutMetrics.BUTTON_BOTTOM, this);
		ok.addActionListener(this);
		ok.addKeyListener(listener);
		cancel = new EButton("取消", panel, PanelMetrics.TAB_WIDTH
				- LayoutMetrics.BUTTON_OFFSET, PanelMetrics.DIALOG_HEIGHT - LayoutMetrics.BUTTON_BOTTOM,
				this);
        cancel.addKeyListener(listener);

        genPreview = new EPanel("预览", PanelMetrics.PREVIEW_WIDTH, isTemplate ? PanelMetrics.PREVIEW_HEIGHT - UIConstants.DPIAdjust(30) : PanelMetrics.PREVIEW_HEIGHT);
        label = new ELabel("无法预览");
        label.setHorizontalAlignment(SwingConstants.CENTER);
        label.setPreferredSize(new Dimension(LayoutMetrics.LABEL_WIDTH, isTemplate ? LayoutMetrics.LABEL_HEIGHT - UIConstants.DPIAdjust(30) : LayoutMetrics.LABEL_HEIGHT));
        label.added(genPreview, PanelMetrics.LABEL_X, PanelMetrics.LABEL_Y);
		ImageIcon icon = ImageLoader.getIcon(1100);
		large = new EToggleButton(icon,"大图标");
		large.setOpaque(false);
		large.setMnemonic('1');
		icon = ImageLoader.getIcon(1080);
		detail = new EToggleButton(icon,"详细资料");
		detail.setOpaque(false);
		detail.setMnemonic('3');
		icon = ImageLoader.getIcon(1104);
		list = new EToggleButton(icon,"列表");
		list.setOpaque(false);
		list.setMnemonic('2');
	    // Button order here fixes the positions reported to selected: 0 large, 1 detail, 2 list.
	    // Selecting index 1 matches the initial selection value.
	    group = new EButtonGroup(
				new EToggleButton[] { large, detail, list }, this, this);
        group.setSelectIndex(1);
        group.setMode(1);

        icon = ImageLoader.getIcon(1134);
        upLevel = new EToggleButton(icon, "向上一级");
        upLevel.addActionListener(this);
        upLevel.setOpaque(false);

        ImageIcon importIcon = ImageLoader.getIcon(6472);
        ImageIcon exportIcon = ImageLoader.getIcon(6473);
		importButton = new EToggleButton(importIcon, "导入");
		exportButton = new EToggleButton(exportIcon, "导出");
        importButton.addActionListener(this);
        exportButton.addActionListener(this);
        // Captured now so the binder that was active before anything is created can be logged with
        // the new document.
        activeBinder = mainControl.getWindowManager().activeBinder;
    }

    /**
     * 注册文档选项卡面板。
     * @param idx -1 为全部安装，否则为所需安装项
     */
    private void addTab(int idx){
        // idx -1 is replaced with the app type, so the all-apps case runs only when that type is
        // also -1.
        int type = mainControl.getAppType();
        idx = idx == -1 ? type : idx;
        // The general tab is added whatever the app type.
        if(idx == 3){ //普通面板
            tab.addTab("普通", defaultPanel);
            return;
        }
        // With a fixed app type only that app's tab survives; with type 1, for example, addTab(0)
        // and addTab(2) do nothing.
        if(type >= 0 && idx != type){
            return;
        }

        switch(idx){
        case -1:
            tab.addTab("电子表格", ssPanel);
            tab.addTab("文字处理", wpPanel);
            tab.addTab("简报制作", pgPanel);
            int count = pluginPanels != null ? pluginPanels.length : 0;
            for(int i = 0; i < count; i++){
                // Each plugin with a panel is added by recursion through the default case, using
                // its code (i + 0x4000) << 16.
                if(pluginPanels[i] != null){
                    addTab((i + 0x4000) << 16);
                }
            }
            break;
        case 0:
            tab.addTab("电子表格", ssPanel);
            break;
        case 1:
            tab.addTab("文字处理", wpPanel);
            break;
        case 2:
            tab.addTab("简报制作", pgPanel);
            break;
        default:
			// Reverses the plugin code: for plugin 2, 0x40020000 >> 16 is 0x4002, minus 0x4000
			// gives 2. Codes outside the array, and slots left null, add nothing.
			int pluginIdx = (idx >> 16) - 0x4000;
			if (pluginIdx >= 0 && pluginPanels != null
					&& pluginIdx < pluginPanels.length) {
				EPanel p = pluginPanels[pluginIdx];
				if (p != null) {
					// The tab title comes from plugin property 1.
					String title = (String) ComponentFactory.getPluginProperty(null, idx, 1,
							Boolean.valueOf(false));
					tab.addTab(title, p);
				}
			}
        }
    }

    //根据所选名字返回应用索引
    public int getAppIndex() {
        // Maps the selected name to a blank-document kind: 0 for no name or the integrated blank,
        // 1 word processing, 2 any of the three spreadsheet names, 3 presentation, JUNDUI_TYPE for
        // the form blank, and -1 for a real template. These are not the type codes used elsewhere;
        // createNewFile translates them.
        if (name == null || name.length() == 0 || BlankDocNames.BLANK_INTEGRATED[0].equals(name)) {
            return 0;
        }
        if (BlankDocNames.BLANK_WP[0].equals(name)) {
            return 1;
        }
        if (BlankDocNames.BLANK_SS[0].equals(name)
                || BlankDocNames.BLANK_SHEET[0].equals(name)
                || BlankDocNames.BLANK_WORKBOOK[0].equals(name)) {
            return 2;
        }
        if (BlankDocNames.BLANK_PG[0].equals(name)) {
            return 3;
        }
        if (BlankDocNames.BLANK_INTEGRATED[0].equals(name)) {
            return 0;
        }
        if (BlankDocNames.BLANK_FORM[0].equals(name)) {
            return JUNDUI_TYPE;
        }
        return -1;
    }

    /**
     * 选择风格的事件。
     * @param group 组件组。
     * @param position 选中的风格。
     */
    @Override
    public void selected(EButtonGroup group, int position) {
        // Read before selection changes, because getIconName picks its source view by selection.
        this.iconName = getIconName();
        selection = position;
        gPanel.repaint();

        String name = iconName;
        // Rebuilds the view in the new style; the old selection is kept in the local name.
        getFolder();
        gPanel.requestFocus();
        if (gPanel instanceof IconPanel) {
            // In folder mode the first folder whose name matches is selected, or the first entry
            // when none does. An empty or unreadable listing returns early and leaves the preview
            // as it was.
            int defaultIdx = 0;
            if (isDirectory) {
                String[] fileName = getFileName();
                if (fileName == null ||
                    fileName.length == 0) {
                    return;
                }
                int count = fileName.length;
                for (int i = 0; i < count; i++) {
                    if (fileName[i].equals(name)) {
                        defaultIdx = i;
                        break;
                    }
                }
                ((IconPanel)gPanel).setSelectedIndex(defaultIdx);
            } else {
                ((IconPanel)gPanel).selectName(name);
            }
            this.iconName = name;
        } else {
            ((DetailPanel)gPanel).table.changeSelection(detailPanel.getRowIndex(iconName), 0, false, false);
        }

        // Refreshes the preview for the reselected item.
        preview();
    }

    /**
     * 确定按钮的响应事件
     */
    public void okActionPerformed(ActionEvent e){
        // On a category tab in folder mode, OK opens the selected folder instead of creating
        // anything; letter mode always goes on to creation.
        if(tab.getSelectedComponent() != defaultPanel && isDirectory && !isLetter){
            // tabIndex - 1 gives 0, 1 or 2 for the spreadsheet, word-processing and presentation
            // tabs. When DoorsConfig.fileExistsForType reports false, a per-app message chosen by
            // UIConstants.OS is shown and nothing else happens.
            if(!(DoorsConfig.fileExistsForType(2, tabIndex - 1,getIconName()))){
                switch(tabIndex - 1){
                case 0:
                    if(UIConstants.OS == 1){
                        MessageBox.show("w11545");
                    }else{
                        MessageBox.show("w10600");
                    }
                    break;
                case 1:
                    if(UIConstants.OS == 1){
                        MessageBox.show("w11548");
                    }else{
                        MessageBox.show("w10607");
                    }
                    break;
                case 2:
                    if(UIConstants.OS == 1){
                        MessageBox.show("w11547");
                    }else{
                        MessageBox.show("w10603");
                    }
                    break;
                }
                return;
            }
            // isDirectory() appends the selected name to path before answering, so getFolder then
            // lists the selected folder: as folders if it has subfolders, otherwise as template
            // files.
            isDirectory = isDirectory();
            getFolder();
            preview();
        }else{
            // sortIndex 1, or 2 outside letter mode, merges into the existing binder; every other
            // case, envelopes included, creates a new document.
            if(sortIndex == 1
                    || (sortIndex == 2 && !isLetter)){
                insertTemp();
            }else{
                createNewFile();
            }
        }
    }

    public boolean isDirectory() {
        // Not a plain query: when name is set it appends the trimmed name to path, and path stays
        // moved whatever the result. For path /t and name " Memo ", path becomes /t/Memo. Returns
        // true only if that folder holds at least one subfolder; a null path or an unlistable
        // folder gives false.
        if(path != null){
            if(name != null){
                path += File.separator + name.trim();
            }
            File file = new File(path);
            File[] files = file.listFiles();
            if(files==null) return false;
            for (int i = 0; i < files.length; i++) {
                if (files[i].isDirectory()) {
                    return true;
                }
            }
            return false;
        }
        return false;
    }

    /**
     * 插入
     */
    void insertTemp() {
        // The dialog closes first, so every outcome below, early returns included, leaves it
        // closed.
        close();
        mainSave = null;
        name = getIconName();
        // studioName is static and stays readable through getPGStudioInfo after the dialog is
        // gone.
        studioName = name;
        AppState.setTemplatePath(previewPath);
        // && binds tighter than ||, so the chart case needs the general tab, the chart name, and
        // either sortIndex 2 or sortIndex 1 with the insert-sheet title.
        if(tab.getSelectedComponent() == defaultPanel
                && name.equals("图表")
                && (sortIndex == 2 || sortIndex == 1 && title.equals("插入工作表"))){
            // Falls back to the active binder and its active sheet, then activates that sheet
            // before the chart wizard opens.
            if(binder == null){
                binder = mainControl.getWindowManager().activeBinder;
            }
            if(sheet == null && binder != null){
                sheet = binder.getActiveSheet().getActiveSheet();
            }
            if(binder != null && sheet != null){
                mainControl.getDocumentController().setActiveSheet(binder, sheet);
            }
            // A protected active sheet stops the chart case here with a message.
            if(binder.getActiveSheet().isProtected()){
                MessageBox.show("w10454");
                return;
            }
                // The wizard class is loaded by name, with mainControl, parent and two true flags
                // as constructor arguments.
                ReflectUtil.newInstanceWithArgs(
                    "emo.chart.dialog.wizard.ChartWizardBuilder",
                    mainControl, parent, true, true);
        }else{
            File file = null;
            if(previewPath != null){
                file = new File(previewPath);
            }
            //根据名字确定新建的类型
            if(type == -1){
                // Only these four blank names set a type; any other name leaves -1, which skips
                // the app check below.
                if(name.equals("空白电子表格文档")){
                    type = 0;
                }else if(name.equals("空白文字处理文档")){
                    type = 1;
                }else if(name.equals("空白简报制作文档")){
                    type = 2;
                }else if(name.equals("空白表单处理文档")){
                    type = 3;
                }
            }
            boolean c = false;
			// c records that the app for type was already checked, so the content checks after
			// opening the template are skipped.
			if (type != -1) {
				if (!AppState.checkApp(binder, type))
					return;
				c = true;
			}
            //文字处理缺省使用Normal模板
            boolean isJudgeFile = false;
            // A word-processing insert without an existing template file uses Normal.eit from the
            // normal template folder, or the Normal file under the System folder of
            // AppPaths.getPath(7) when that is missing. isJudgeFile marks this default route.
            if((file == null || !file.exists()) && type == 1){
                previewPath = mainControl.getFileManager().getNormalTemplateDir() + File.separator + "Normal.eit";
                file = new File(previewPath);
                if(!file.exists()){
                    previewPath = AppPaths.getPath(7) + File.separator + "System" + File.separator + "Normal";
                    file = new File(previewPath);
                }
                isJudgeFile = true;
            }
            // With a binder the template is merged into it; without one the final branch opens a
            // file or creates a sheet.
            if(binder != null){
                mainSave = binder.getAppState();
                // The merge path is taken when the file exists or the name carries an isMSTemplate
                // or UOF extension; a missing plain file falls to the blank-document branch.
                if((file != null && file.exists()) || isMSTemplate(previewPath)||(UIConstants.OS == 1&&isUOFTemplate(previewPath))){
                    //如果为微软或UOF模板，则调用模块转换模板
                    if(isMSTemplate(previewPath)||(UIConstants.OS == 1&&isUOFTemplate(previewPath))){
                        try {
                            // isMSTemplate and UOF templates go to the converter instead of the
                            // merge and end the method there, even when conversion throws.
                            mainControl.converter.convertTemplate(file, binder);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return;
                    }

                    // The loading flag stays raised while the template is opened and merged, and
                    // is lowered afterwards.
                    mainSave.loading = true;
                    Document2 template = AppState.openBinder(mainControl, previewPath, false);

					// When no app was checked yet, text content requires app 1 and sheets require
					// app 0 before the merge proceeds.
					if (!c && template.getTextContents().size() > 0) {
						if (!AppState.checkApp(binder, 1))
							return;
					}
                    SpreadsheetView mbinder = template.getActiveSheet();
					if (!c && mbinder != null && mbinder.getSheets().size() > 0) {
						if (!AppState.checkApp(binder, 0))
							return;
						c = true;
					}
                    mainControl.getFileManager();
					// mergeBinder returns the id of the merged item, used for the app-type check
					// and to open the document.
					int id = ConfigStore.mergeBinder(template, binder, -1, -1,
							true, null, true);
                    mainSave.loading = false;
                    // The temporary template binder is disposed, and file manager resources are
                    // released, once its content is in binder.
                    template.dispose2();
                    mainControl.getFileManager().releaseResources();

					// A merged item of app type 1 is stored in binder property 64.
					if (DoorsUtil.getAppType(id) == 1) {
						binder.setProperty(64, binder.getItem(id));
					}

                    // Recording is paused around openDocument, so only the single new-document
                    // event logged afterwards is recorded; it is switched back on only if it was
                    // on before.
                    boolean monitor = mainControl.isRecording();
                    if(isJudgeFile){
                        if (monitor) {
							mainControl.setRecording(false);
                        }
                		mainControl.getFileManager().openDocument(binder, id);
                        if (monitor) {
							mainControl.setRecording(true);
                        }
						EventLog.logNewDocument(binder, activeBinder, 1);
                    }else{
                        EventLog.logInsertTemplate(mainControl, previewPath);
                    }
                }else{
					// No template file: for type 0, the first action registered for binder inserts
					// this.sheet through its mediator, and the method returns as soon as such an
					// action exists.
					if (type == 0) {
						ActionInfo[] actions = mainControl.getWindowManager()
								.getActions(binder, 0, binder);
                        if(actions.length > 0){
                            ActionInfo action = actions[0];
                            action.actionPerformed(null);
							ObjectMediatorHub mediator = (ObjectMediatorHub) action
                                    .perform(3, null);
                            if(mediator != null){
								((SheetCollection) mediator.invoke(27,
										null)).insertSheet(this.sheet);
                            }
                            return;
                        }
                    }
                    boolean monitor = mainControl.isRecording();
                    if (monitor) {
                        mainControl.setRecording(false);
                    }
                    // The app is loaded before newDocument creates the blank part; recording is
                    // paused around both.
                    mainControl.appLoader.loadApp(type);
					mainControl.getDocumentController().newDocument(binder, null, type, 0, false);
					// Spreadsheet blanks also clear binder property 32.
					if (type == 0) {
						binder.setProperty(32, null);
					}
                    if (monitor) {
                        mainControl.setRecording(true);
                    }
					EventLog.logNewDocument(binder, activeBinder, type);
                }
                // Reached after any merge or blank creation inside binder.
                binder.setChanged(true);
            }else {
                // Without a binder, a template file of at least 10248 bytes is opened as a
                // document; smaller or missing files lead to a new sheet through the sheet
                // mediator.
                if (file != null && file.length() >= 10248L) {
                    mainControl.getFileManager().openFile(previewPath);
                } else {
                    SheetCollection sc = (SheetCollection) mainControl.getSheetMediator()
							.query(27, null);
                    sc.createSheet();
                }
            }
        }
    }

    /**
     * 新建文件。
     */
    void createNewFile() {
        // Closes the dialog before any work, as insertTemp does.
        close();
        // Macro mode stores the preview path for getFilePath only when that file exists, and null
        // otherwise.
        if(isForMacro){
            if(previewPath != null && new File(previewPath).exists()){
                tempPath = previewPath;
            }else{
                tempPath = null;
            }
            return;
        }
        mainSave = new AppState(this.mainControl);

        // getAppIndex separates a blank document (0 or more) from a template (-1).
        int appIndex = getAppIndex();
        File file = new File(AppPaths.getPath(7) + File.separator + "Templates");
        // Creates the Templates folder under AppPaths.getPath(7) when it is missing.
        if(!file.exists() && !file.isDirectory()){
            DocumentFileKit.ensureDirectory(AppPaths.getPath(7) +
                    File.separator + "Templates");
        }
        // This local type stays 0 and shadows the field; the template branch passes it to
        // openTemplate and newDocument.
        int type = 0;
		File tem = null;
		// appIndex 1, 2 and 3 ask for the template file of type 1, 0 and 2, translating
		// getAppIndex into type codes; any other value uses -1. The isTemplate radio choice is
		// passed through.
		if (appIndex == 1) {
			tem = AppState.getTemplateFile(mainControl,
					1, isTemplate());
		} else if (appIndex == 2) {
			tem = AppState.getTemplateFile(mainControl,
					0, isTemplate());
        }else if(appIndex == 3){
			tem = AppState.getTemplateFile(mainControl,
					2, isTemplate());
        }else{
            tem = AppState.getTemplateFile(mainControl, -1, isTemplate());
        }
        boolean macro = mainControl.isRecording();
		// A blank name on the general tab is built here; anything else is treated as a template
		// below.
		if ((tab.getSelectedComponent() == this.defaultPanel) && (appIndex >= 0)) {
            // A default template file longer than 20 bytes is opened as the base. For word
            // processing only, recording is paused around it and the new-file event is logged
            // afterwards.
            if(tem.length() > 20){
                if(macro && appIndex == 1){
                    mainControl.setRecording(false);
                }
                binder = mainSave.openTemplate(tem,type,"");
                if(macro && appIndex == 1){
                    mainControl.setRecording(true);
                    EventLog.logNewFile(1);
                }
            }else if(appIndex == 0){
                // Otherwise a blank is created: appIndex 0 as a new binder, 1 to 3 through
                // newDocument with types 1, 0 and 2, and JUNDUI_TYPE with type 3. Each logs its
                // new-file event before pausing recording, so only that event is recorded.
                binder = mainSave.newBinder(tem);
            }else if(appIndex == 1){
                // A word-processing blank also sets wpTemplate and points the template path at
                // Normal.eit before creation.
                if(macro){
                    EventLog.logNewFile(1);
                    mainControl.setRecording(false);
                    wpTemplate = true;
                }
                AppState.setTemplatePath(mainControl.getFileManager().getNormalTemplateDir()
                        +File.separator+"Normal.eit");
                binder = mainSave.newDocument(tem, 1);
                if(macro){
                    mainControl.setRecording(true);
                }
            }else if(appIndex == 2){
                if(macro){
                    EventLog.logNewFile(0);
                    mainControl.setRecording(false);
                }
                binder = mainSave.newDocument(tem, 0);
                if(macro){
                    mainControl.setRecording(true);
                }
            }else if(appIndex == 3){
                if(macro){
                    EventLog.logNewFile(2);
                    mainControl.setRecording(false);
                }
                binder = mainSave.newDocument(tem, 2);
                if(macro){
                    mainControl.setRecording(true);
                }
            }else{
                if(macro){
                    EventLog.logNewFile(3);
                    mainControl.setRecording(false);
                }
                binder = mainSave.newDocument(tem, 3);
                if(macro){
                    mainControl.setRecording(true);
                }
            }
        } else {
            // previewPath was set by getPreview for the selected template. Files over 1024 bytes,
            // and isMSTemplate or UOF templates, are copied into a template file from
            // getTemplateFile and opened from the copy, with previewPath passed as the source.
            File file2 = new File(previewPath);
            //较大的文件或微软、UOF模板先复制到临时文件再打开
            if (file2.length() > 1024 || isMSTemplate(previewPath) || (UIConstants.OS == 1&&isUOFTemplate(previewPath))) {
                if(macro){
                    EventLog.logNewFromTemplate(previewPath);
                }
                if(macro) {
				mainControl.setRecording(false);
                }
                File generatedFile = AppState.getTemplateFile(
						mainControl, -1, isTemplate());
                AppState.copyFile(file2, generatedFile, 0, -1L);
                binder = mainSave.openTemplate(generatedFile, type, previewPath);
                if(macro){
                    mainControl.setRecording(true);
                }
            } else if (tem.length() > 20) {
                // Smaller files fall back to the default template file when it has more than 20
                // bytes, else to a plain new document of type 0.
                binder = mainSave.openTemplate(tem, type, previewPath);
            } else {
                binder = mainSave.newDocument(tem, type);
            }

        }
        // The template path is recorded after creation, and event 247 is fired with the new
        // binder.
        AppState.setTemplatePath(previewPath);
        //通知新建文档事件
        mainControl.fireEvent(247, binder, null);
    }

    /**
     * 新建后文件的路径
     */
    public String getFilePath(){
        // Non-null only in macro mode, after createNewFile found an existing template.
        if(isForMacro){
            return tempPath;
        }
        return null;
    }

    /**
     * 获取目录
     */
    void getFolder(){
        getFolder(true);
    }

    /**
     * 获取目录
     * @param flag
     */
    void getFolder(boolean flag) {
        //向上一级的启动
        if (isDirectory || (tabIndex == 0)) {
            // getPath is not read-only: it updates tabIndex and may change isDirectory, changeIcon
            // and folderName. Up-level is enabled when the listed folder differs from the tab
            // root, and always while template files are listed on a non-general tab.
            if (path != null && !path.equals(getPath())) {
                upLevel.setEnabled(true);
            }else{
                upLevel.setEnabled(false);
            }
        } else {
            upLevel.setEnabled(true);
        }
        //模板导入导出启动
        importButton.setEnabled(tabIndex == 4 ||
                (tabIndex == 0 && UIConstants.OS == 1));
        // Import is enabled for tabIndex 4, and for the general tab when UIConstants.OS is 1;
        // export only for tabIndex 4.
        exportButton.setEnabled(tabIndex == 4);
        // The toggle buttons act as push buttons, so their selected state is cleared on each
        // rebuild.
        upLevel.setSelected(false);
        //取得需要的构件
        String[] fileName = getFileName();
        // The names may be null for an unlistable folder. The previous panel of the same style is
        // released before it is replaced, and the detail view also gets the File array and
        // refreshes model.
        if (selection == 0) {
            //大图标
            if(bigIconPanel != null){
                bigIconPanel.release();
            }
            bigIconPanel = new NewBookMenu(this, "空白集成文件", fileName);
            bigIconPanel.addKeyListener(listener);
            bigIconPanel.setOwner(this);
            gPanel = bigIconPanel;
        } else if (selection == 2) {
            //小图标
            if(smallIconPanel != null){
                smallIconPanel.release();
            }
            smallIconPanel = new SmallIconPanel(this, "空白集成文件", fileName);
            smallIconPanel.addKeyListener(listener);
            smallIconPanel.setOwner(this);
            gPanel = smallIconPanel;
        } else if (selection == 1) {
            detailPanel = new DetailPanel(this, fileName, getFile());
            detailPanel.table.addKeyListener(listener);
            model = detailPanel.getTableModel();
            gPanel = detailPanel;
        }

        //选项卡
        EPanel panel;
        // flag false always targets wpEnvelope; otherwise the selected tab page is used, or
        // wpEnvelope when no page is selected.
        if(flag){
            panel = (EPanel)tab.getSelectedComponent();
            if(panel == null && wpEnvelope != null){
                panel = wpEnvelope;
            }
        }else{
            panel = wpEnvelope;
        }
        panel.removeAll();
        remove(panel, gPanel);
        addOthers(large, list, detail, upLevel, genPreview, gPanel, panel);

        // The static sortFlag is true only while the general tab is listed.
        if (tabIndex != 0) {
            sortFlag = false;
        } else {
            sortFlag = true;
        }
    }

    private void addOthers(EToggleButton large, EToggleButton list,
			EToggleButton detail, EToggleButton upLevel, EPanel genPreview,
			EPanel gPanel, EPanel panel) {
        // Every control is placed at fixed PanelMetrics and LayoutMetrics positions on the page
        // being rebuilt.
        panel.setPreferredSize(new Dimension(PanelMetrics.TAB_WIDTH, PanelMetrics.TAB_HEIGHT));
        // Icon panels add their own view through addTo; the detail panel is sized and added
        // directly.
        if (gPanel instanceof IconPanel) {
            ((IconPanel) gPanel).addTo(panel, PanelMetrics.LIST_X, PanelMetrics.LIST_Y,
					this);
        } else {
            gPanel.setPreferredSize(new Dimension(PanelMetrics.LIST_WIDTH,
                    PanelMetrics.LIST_HEIGHT));
            this.gPanel.added(panel, PanelMetrics.LIST_X, PanelMetrics.LIST_Y);
        }
        // Focus goes to the list only while template files are shown.
        if(!isDirectory){
            gPanel.requestFocus();
        }
        large.setPreferredSize(new Dimension(PanelMetrics.BUTTON_SIZE, PanelMetrics.BUTTON_SIZE));
        large.added(panel, PanelMetrics.BUTTON_X, LayoutMetrics.BUTTON_Y);
        list.setPreferredSize(new Dimension(PanelMetrics.BUTTON_SIZE, PanelMetrics.BUTTON_SIZE));
        list.added(panel, PanelMetrics.BUTTON_X + LayoutMetrics.BUTTON_STEP, LayoutMetrics.BUTTON_Y);
        detail.setPreferredSize(new Dimension(PanelMetrics.BUTTON_SIZE, PanelMetrics.BUTTON_SIZE));
        detail.added(panel, PanelMetrics.BUTTON_X + LayoutMetrics.BUTTON_STEP * 2, LayoutMetrics.BUTTON_Y);
        upLevel.setPreferredSize(new Dimension(PanelMetrics.BUTTON_SIZE,PanelMetrics.BUTTON_SIZE));
        // Up-level is left out in letter mode. Import is placed only when UIConstants.OS is 1,
        // right of up-level by one button width plus 10 DPI-adjusted pixels.
        if(!isLetter){
            upLevel.added(panel, PanelMetrics.UP_BUTTON_X, LayoutMetrics.BUTTON_Y);
        }
		if (UIConstants.OS == 1 ) {
            importButton.added(panel, PanelMetrics.UP_BUTTON_X + PanelMetrics.BUTTON_SIZE + UIConstants.DPIAdjust(10), LayoutMetrics.BUTTON_Y);
            importButton.setPreferredSize(new Dimension(PanelMetrics.BUTTON_SIZE, PanelMetrics.BUTTON_SIZE));
        }
        genPreview.setPreferredSize(new Dimension(PanelMetrics.PREVIEW_WIDTH, isTemplate ? PanelMetrics.PREVIEW_HEIGHT - UIConstants.DPIAdjust(30) : PanelMetrics.PREVIEW_HEIGHT));
        genPreview.added(panel, PanelMetrics.PREVIEW_X, PanelMetrics.PREVIEW_Y);
        if(isTemplate){
            // The radio pair is built once and kept across rebuilds, then placed side by side in
            // halves of the preview width, 25 DPI-adjusted pixels above the preview's bottom.
            if(button1 == null){
                button1 = new ERadioButton("文件(D)", true, 'D');
                button2 = new ERadioButton("模板(T)", false, 'T');
                new EButtonGroup(new ERadioButton[]{
                    button1, button2}, this, null);
            }
            button1.setPreferredSize(new Dimension(PanelMetrics.PREVIEW_WIDTH / 2, PanelMetrics.BUTTON_SIZE));
            button1.added(panel, PanelMetrics.PREVIEW_X, PanelMetrics.PREVIEW_Y + PanelMetrics.PREVIEW_HEIGHT - UIConstants.DPIAdjust(25));
            button2.setPreferredSize(new Dimension(PanelMetrics.PREVIEW_WIDTH / 2, PanelMetrics.BUTTON_SIZE));
            button2.added(panel, PanelMetrics.PREVIEW_X + PanelMetrics.PREVIEW_WIDTH / 2, PanelMetrics.PREVIEW_Y + PanelMetrics.PREVIEW_HEIGHT - UIConstants.DPIAdjust(25));
        }
        //没有文件时禁用确定按钮
        if (model != null && model.getRowCount() == 0) {
            // A non-null model with zero rows disables OK; model is refreshed only by the detail
            // view.
            ok.setEnabled(false);
        } else {
            ok.setEnabled(true);
        }
        panel.revalidate();
        repaint();
    }

    /**
     * 选项卡切换。
     * @param evt 状态更改事件。
     */
    @Override
    public void stateChanged(ChangeEvent evt) {
        // A tab switch hides link when present and returns to the new tab's root.
        if (link != null) {
            link.setVisible(false);
        }
        // changeIcon and isDirectory are reset before getPath, so it neither returns the cached
        // subfolder nor appends the selected name. getPath then sets isDirectory to false for the
        // general tab.
        changeIcon = false;
        isDirectory = true;
        path = getPath();
        getFolder();
        preview();
    }

    private static void remove(EPanel panel, Component component) {
        if (component == null) {
            return;
        }
        // An icon panel sits in the page through its view component, so that component is what
        // gets removed; a null component is ignored.
        component = (component instanceof IconPanel) ? ((IconPanel) component).view
                : component;
        panel.remove(component);
    }

    private int getIconIndex() {
        int idx = 0;
        // Icon views report their selected index; otherwise the detail panel's selected row is
        // used.
        if (gPanel instanceof IconPanel) {
			idx = ((IconPanel) gPanel).getSelectedIndex();
        } else if (gPanel instanceof EPanel) {
            idx = detailPanel.getSelectedRow();
        }
        return idx;
    }
    //选中的模板名
    String getIconName() {
        // Side effects: updates iconIndex, name and the static studioName. If selection does not
        // match the icon panel in place, name keeps its old value; the detail view reads column 0
        // of model at the selected row.
        iconIndex = getIconIndex();
        if (gPanel instanceof IconPanel) {
            if (selection == 0 && bigIconPanel != null) {
                name = bigIconPanel.getItemName(iconIndex);
            } else if (selection == 2 && smallIconPanel != null) {
                name = smallIconPanel.getItemName(iconIndex);
            }
        } else {
            name = (String) model.getValueAt(iconIndex, 0);
        }
        studioName = name;
        return name;
    }

    /**
     * 获取模板的路径。
     */
    private String getPath() {
    	// Returns the folder to list for the current tab and updates tabIndex, isDirectory,
    	// changeIcon and folderName along the way.
    	String folderPath = "";
    	// Letter mode always lists the envelope subfolder of template path 1, as files.
    	if(isLetter){
            wpTemplate = true;
            isDirectory = false;
            return mainControl.getFileManager().getTemplatePath(1) +
                    File.separator + "信封";
        }

        final Component comp = tab.getSelectedComponent();
		int appIndex = -1;
		// The general tab lists the options template folder as files; category tabs start at their
		// template path, in folder mode unless already in file mode.
		if (comp == this.defaultPanel) {
			appIndex = 0;
			isDirectory = false;
			folderPath = mainControl.getOptions()
					.getTemplateFolder();
		} else if (comp == this.ssPanel) {
			appIndex = 1;
		} else if (comp == this.wpPanel) {
			appIndex = 2;
		} else if (comp == this.pgPanel) {
			appIndex = 3;
		} else if (comp == this.junDuiPanel) {
			appIndex = 4;
		} else if (pluginPanels != null) {
			int count = pluginPanels.length;
			for (int i = 0; i < count; i++) { //新注册的插件
				if (comp == pluginPanels[i]) {
					// Plugin i gets appIndex i + 4, which the code below turns into its plugin
					// code.
					appIndex = i + 4;
					break;
				}
			}
		}
		if (appIndex > 0) {
			int pt = appIndex - 1;
            // For built-in tabs pt is 0 to 2 and appIndex stays 1 to 3. For plugin 1, appIndex 5
            // gives pt 4, then (4 - 3 + 0x4000) << 16 is 0x40010000, and appIndex becomes
            // 0x40010001.
            pt = pt >= 3 ? (pt - 3 + 0x4000) << 16 : pt;
            appIndex = pt + 1;
            if(appIndex == 4){
				folderPath = AppPaths.getPath(7)
						+ File.separator + "Templates"
						+ File.separator + "JunduiTemplates";
			}else{
            	folderPath = mainControl.getFileManager().getTemplatePath(pt);
			}
			
			// On the first call in file mode the selected name is appended and remembered in
			// folderName, so the listing moves into that subfolder; changeIcon then keeps it
			// there.
			if (!isDirectory && !changeIcon) {
				this.changeIcon = true;
				folderPath = folderPath + File.separator
						+ (this.name != null ? this.name.trim() : "");
				this.folderName = folderPath;
			}
		}
		this.tabIndex = appIndex;

		// While changeIcon is set, the cached folder wins over anything computed above, including
		// on the general tab.
		if (changeIcon) {
			folderPath = folderName;
		}

		return folderPath;
    }

    //the all file
	private File[] getFile() {
		// Lists path, or the getPath root while path is null; returns null when the folder cannot
		// be listed.
		File folder = null;
		String dir = path != null ? path : getPath();

		folder = new File(dir);
		File[] fileList = folder.listFiles();
		if (fileList == null) {
			return null;
		}

		Vector v = new Vector();
		// In folder mode only subfolders are kept, minus the excluded folder from FileTypes when
		// that folder exists.
		String trash = FileTypes.getExcludedFolder(mainControl);
		boolean b = trash != null && (new File(trash)).exists();
		int count = fileList.length;
		for (int i = 0; i < count; i++) {
			if (this.isDirectory && fileList[i].isDirectory()) {
				if (!b || !fileList[i].getAbsolutePath().equals(trash)) {
					v.add(fileList[i]);
				}
			} else if (!fileList[i].isHidden() && ((!isDirectory) || isLetter)) {
            	// In file mode, or in letter mode, non-hidden entries are kept when they end in
            	// .eit, carry an isMSTemplate or isMSFile extension for the app type, or, when
            	// UIConstants.OS is 1, a UOF extension without a leading "$".
            	if(fileList[i].getName().endsWith(".eit") 
            			|| isMSTemplate(fileList[i].getName())
            			|| isMSFile(fileList[i].getName()) 
            			|| (UIConstants.OS == 1
            			&&isUOFTemplate(fileList[i].getName())&&!fileList[i].getName().startsWith("$"))){
            	v.add(fileList[i]);
            	}
            }
		}

        // The Vector is copied into an array in listing order.
        int size = v.size();
        File[] file = new File[size];
        for (int i = 0; i < size; i++) {
            file[i] = (File) v.elementAt(i);
        }

        return file == null ? null : file;
    }

    /**
     * 获取模板的名字
     */
    private String[] getFileName() {
        // Names run parallel to getFile. Files lose only their last extension, so "Plan.v2.eit"
        // becomes "Plan.v2", while folder names are kept whole; null comes back when getFile gives
        // null.
        File[] file = getFile();
        if (file == null) {
            return null;
        }
        String[] fileName = new String[file.length];
        int count = file.length;
        while (count-- > 0) {
            fileName[count] = file[count].getName();
            if (fileName[count] != null && file[count].isFile() && fileName[count].lastIndexOf('.') != -1) { //文件夹不去除扩展名
                fileName[count] = fileName[count].substring(0, fileName[count].lastIndexOf('.'));
            }
        }
        return fileName;
    }

    /**
     * 预览，用线程完成。
     */
    protected void preview() {
        // Uses the selected tab page.
        preview(true);
    }

	protected void preview(boolean flag) {
		// Returns once extraAction has cleared tab, so calls after the dialog ends do nothing.
		if (this.tab == null) {
			return;
		}

		// Refreshes name and iconName from the view. In folder mode selePath becomes the selected
		// folder, later used as the import destination and the export source.
		this.iconName = getIconName();
		if (this.isDirectory) {
			this.selePath = (this.path + File.separator + this.iconName);
		}
		// No selection disables OK; a selection re-enables it only when it was disabled.
		if (this.iconName == null) {
			this.ok.setEnabled(false);
		} else if (!this.ok.isEnabled()) {
			this.ok.setEnabled(true);
		}
		Object selComp;
		if (flag) {
			selComp = this.tab.getSelectedComponent();
		} else {
			// flag false uses ssPanel, the envelope page, as the selected page.
			selComp = this.ssPanel;
		}

		//普通选项卡中的空白文档不显示预览
		if (selComp == defaultPanel && getAppIndex() >= 0) {
            // A blank name on the general tab gets no image, but getPreview still runs to refresh
            // previewPath. In folder mode on other tabs there is nothing to preview.
            setNoPreview();
            getPreview();
        } else if(this.isDirectory && selComp != defaultPanel && !this.isLetter){
            setNoPreview();
        }else{
            this.label.setText("");
            File name = getPreview();
            File path = null;
            if (name != null) {
				// Images are cached by template File, and only lookups that found an image are
				// stored, so misses are retried each time.
				if ((this.hash != null)) {
					path = (File) this.hash.get(name);
				}
                if(path == null){
                    path = AppState.getPreviewImage(mainControl, name);
                    if(path != null){
                        if(this.hash == null){
                            this.hash = new Hashtable<File,File>();
                        }
                        hash.put(name, path);
                    }
                }
            }
            if (path == null) {
                setNoPreview();
            } else {
                // The image loads on a separate thread, keeping the dialog responsive.
                this.loadImage(path.getPath());
            }
        }
	}

    //置线程号，显示无法预览
    final void setNoPreview() {
        // Clears threadId and shows the centred no-preview text; the null check covers a label not
        // yet built.
        threadId = -1;
		if (this.label != null) {
			this.label.setIcon(null);
			this.label.setHorizontalAlignment(SwingConstants.CENTER);
			this.label.setText("无法预览");
		}
	}

    //加载图片
    private void loadImage(String file) {
        // A new PreviewLoader starts each time, and its id is stored before start, so threadId
        // names the latest load.
        threadId = -1;
        Thread thread = new PreviewLoader(this, file);
        threadId = thread.getId();
        thread.start();
    }

    private File getPreview() {
		// The base folder is path, or the getPath root while path is null; no selection returns
		// null.
		this.previewPath = (this.path != null ? this.path : getPath());
		if (this.iconName == null) {
			return null;
		}
		String path = this.previewPath.concat(File.separator).concat(
                this.iconName).concat(".eit");
        File file = new File(path);
        // Candidates are tried in order: .eit, then the three UOF extensions when UIConstants.OS
        // is 1, then MS_FORMAT from .dot to .pptx. The first existing file sets previewPath; for
        // Memo with only Memo.docx present and OS not 1, eight candidates fail before .docx
        // matches.
        if (!file.exists()) {
            if(UIConstants.OS == 1){
            for(int index = 0,length = UOF_FORMAT.length;index<length;index++){
            	    String formatPath = this.previewPath.concat(File.separator).concat(
                this.iconName).concat(".").concat(UOF_FORMAT[index]);
                    file = new File(formatPath);
                    if (file.exists()) {
                        this.previewPath = formatPath;
                        return file;
                    }
            	}
            }
            for (int i = 0, length = this.MS_FORMAT.length; i < length; i++) {
                String formatPath = this.previewPath.concat(File.separator).concat(
                        this.iconName).concat(this.MS_FORMAT[i]);
                file = new File(formatPath);
                if (file.exists()) {
                    this.previewPath = formatPath;
                    return file;
                }
            }
        }
        // With no match, previewPath ends in .eit, and a File for that path is returned even
        // though it does not exist.
        this.previewPath = path;
        return new File(path);
    }

    /**
     * 获取所选模板名字（去掉扩展名）
     * @return
     */
    public static String getPGStudioInfo() {
        // null gives an empty string; otherwise only the last extension is cut, so "a.b.eit" gives
        // "a.b".
        if(studioName == null)
            return "";
        if(studioName.lastIndexOf(".") == -1)
            return studioName;
        return studioName.substring(0, studioName.lastIndexOf("."));
    }

    /**
     * 设置所选模板名字
     */
    public static void setPGStudioInfo(String name) {
      studioName = name;
    }


    /**
     * 按钮和菜单的响应事件。
     */
    @Override
    public void actionPerformed(ActionEvent evt) {
        // Drops the last path segment, so /t/A/B becomes /t/A, and lists the result again as
        // folders without the cached subfolder.
        if (evt.getSource() == this.upLevel && this.upLevel.isEnabled()) {
            this.isDirectory = true;
            this.changeIcon = false;
            this.path = path.substring(0, path.lastIndexOf(File.separator));
            getFolder();
            preview();
            return;
        } else if (evt.getSource() == ok) {
            // The dialog result is set to -1 after OK, including when OK only opened a folder.
            okActionPerformed(evt);
            super.setDialogResult(-1);
            return;
        } else if (evt.getSource() == this.importButton && this.importButton.isEnabled()){
            // Import works on files, or on folders that copyFile walks recursively.
            OpenFileDialog.setSingleSelect(true);
            this.importButton.setSelected(false);

            // On the general tab the chosen items are copied into the options template folder; on
            // other tabs they go into the listed folder.
            if(tabIndex == 0){
                File [] filearry = null;
                // With UIConstants.OS 1 the native chooser gets pattern and label pairs by app
                // type; otherwise an OpenFileDialog in mode 11, with folders allowed, gets
                // matching filters.
                if(UIConstants.OS == 1){
                    int n = mainControl.getAppType();
                    String [] strArr = null;
                    if(n == 0){
                        strArr = new String[] {
                                "*.eit", "星河办公 模板文件",
                                "*.xlt","Microsoft Excel 97/2000/XP/2003 模板文件",
                                "*.xltx","Microsoft Excel 2007/2010 模板文件",
                                "uos",
                                "中文办公软件标准格式 2.0" };
                    }else if(n == 1){
                        strArr = new String[] {
                                "*.eit", "星河办公 模板文件",
                                "*.dot","Microsoft Word 97/2000/XP/2003 模板文件",
                                "*.dotx","Microsoft Word 2007/2010 模板文件",
                                "*.uot",
                                "中文办公软件标准格式 2.0" };
                    }else if(n == 2){
                        strArr = new String[] {
                                "*.eit", "星河办公 模板文件",
                                "*.pot","Microsoft PowerPoint 97/2000/XP/2003 模板文件",
                                "*.potx","Microsoft PowerPoint 2007/2010 模板文件",
                                "*.uop",
                                "中文办公软件标准格式 2.0" };
                    }else{
                        strArr = new String[] {
                                "*.eit", "星河办公 模板文件",
				                "*.dot;*.xlt;*.pot;*.dotx;*.xltx;*.potx",
		                                "全部 Microsoft Office 模板格式",
                                "*.uot;*.uos;*.uop",
                                "中文办公软件标准格式 2.0" };
                    }
				    filearry = FileDialogs.chooseFiles(this, mainControl, true, true,
							"导入", strArr);
                }else{
			    OpenFileDialog ofDlg = new OpenFileDialog(mainControl,
						mainControl.getFrame(), 11);
                    ofDlg.setAllowDirectory(true);
                    ofDlg.clearFilters();
                    int n = mainControl.getAppType();
                    FileFilter ff = new FileFilter("eit", "星河办公 模板文件");
				    ofDlg.addFilter(ff);
                    if(n == 0){
                        ff = new FileFilter("xlt","Microsoft Excel 97/2000/XP/2003 模板文件");
				        ofDlg.addFilter(ff);
                        ff = new FileFilter("xltx","Microsoft Excel 2007/2010 模板文件");
				        ofDlg.addFilter(ff);
                        ff = new FileFilter("uos",
								"中文办公软件标准格式 2.0");
                        ofDlg.addFilter(ff);
                    }else if(n == 1){
                        ff = new FileFilter("dot","Microsoft Word 97/2000/XP/2003 模板文件");
				        ofDlg.addFilter(ff);
                        ff = new FileFilter("dotx","Microsoft Word 2007/2010 模板文件");
				        ofDlg.addFilter(ff);
                        ff = new FileFilter("uot", "中文办公软件标准格式 2.0");
						ofDlg.addFilter(ff);
                    }else if(n == 2){
                        ff = new FileFilter("pot","Microsoft PowerPoint 97/2000/XP/2003 模板文件");
				        ofDlg.addFilter(ff);
                        ff = new FileFilter("potx","Microsoft PowerPoint 2007/2010 模板文件");
				        ofDlg.addFilter(ff);
                        ff = new FileFilter("uop", "中文办公软件标准格式 2.0");
						ofDlg.addFilter(ff);
                    }else{
                        ff = new FileFilter(new String[] { "dot", "xlt", "pot",
										"dotx", "xltx", "potx" },
										"全部 Microsoft Office 模板格式");
								ofDlg.addFilter(ff);
                        ff = new FileFilter(new String[] { "uot",
										"uos", "uop" },
										"中文办公软件标准格式 2.0");
								ofDlg.addFilter(ff);
                    }
				    ofDlg.setTitle("导入");
				    ofDlg.setOkTextAndMnemonic("导入(M)", 'M');
				    ofDlg.show();
				    filearry = ofDlg.getSelectedFiles();
                }
                // A cancelled dialog gives null, and nothing is copied.
                if (filearry == null) {
                    return;
                }
		    File file;
			int len = filearry != null ? filearry.length : 0;
		    String copyPath = null;
			String dst = mainControl.getOptions().getTemplateFolder();
			for (int i = 0; i < len; i++) {// 多选的情况
				file = filearry[i];
                // Plain files are copied natively when UIConstants.OS is 0 and with
                // AppState.copyFile otherwise. Folders go through copyFile, which keeps only
                // template files, and the view switches to folder mode.
                if(!file.isDirectory()){
                	copyPath = dst.concat(File.separator + file.getName());
                 if(file.exists()){
						if (UIConstants.OS == 0) {
							ENativeMethods.copyFile(
									file.getAbsolutePath(), copyPath);
						} else {
						AppState.copyFile(file, new File(
								copyPath), 0, -1L);
                	}
                }
                }else{
                    copyPath = dst + File.separator + file.getName();
                    copyFile(file,new File(copyPath));
                    this.isDirectory = true;
                }
            }
                // The view and preview are rebuilt to show the copied items.
                getFolder();
                preview();

            }else{
                String toPath = selePath;
                String jdpath = AppPaths.getPath(7) +
				File.separator + "Templates" + File.separator + "JunduiTemplates";
                File[] filearry = null;
                // When OK is disabled in folder mode, selePath names no real selection, so its
                // last segment is dropped to leave the listed folder as the destination.
                if(!this.ok.isEnabled() && toPath != null
                    && toPath.lastIndexOf(File.separator) > 0 && isDirectory){
                    toPath = toPath.substring(0, toPath.lastIndexOf(File.separator));
                }
                // Import is refused with a message when there is no destination or the destination
                // is the JunduiTemplates folder under AppPaths.getPath(7).
                if(toPath != null && !jdpath.equals(toPath)){
                    if(UIConstants.OS == 1){
                        int n = mainControl.getAppType();
                        String [] str = null;
                        if(n < 0){
                            str = new String[] { "*.jdbt;*.jdxt;*.jdwt;*.jdpt", "常用军队通用模板文件" };
                        }else if(n == 0){
                            str = new String[] {"*.jdbt","军队通用表格模板文件"};
                        }else if(n == 1){
                            str = new String[] {"*.jdwt","军队通用文字模板文件"};
                        }else{
                            str = new String[] {"*.jdpt","军队通用简报模板文件"};
                        }
                        filearry = FileDialogs.chooseFiles(this, mainControl, true, true,
								"导入",str);
                    }else{
                    OpenFileDialog ofDlg = new OpenFileDialog(mainControl,
                            mainControl.getFrame(), 11);
                        FileFilter ff = null;
                        ofDlg.setAllowDirectory(true);
                        ofDlg.clearFilters();
                        int n = mainControl.getAppType();
                        if(n < 0){
                            ff = new FileFilter(new String[] { "jdbt", "jdxt", "jdwt", "jdpt" },"常用军队通用模板文件");
                            ofDlg.addFilter(ff);
                            ofDlg.selectFilter(ff);
                        }else if(n == 0){
                            ff = new FileFilter("jdxt","军队通用表格模板文件");
                            ofDlg.addFilter(ff);
                            ofDlg.selectFilter(ff);
                        }else if(n == 1){
                            ff = new FileFilter("jdwt","军队通用文字模板文件");
                            ofDlg.addFilter(ff);
                            ofDlg.selectFilter(ff);
                        }else {
                            ff = new FileFilter("jdpt","军队通用简报模板文件");
                            ofDlg.addFilter(ff);
                            ofDlg.selectFilter(ff);
                        }
                        ofDlg.setTitle("导入");
                        ofDlg.setOkTextAndMnemonic("导入(M)", 'M');
                        ofDlg.show();
                        filearry = ofDlg.getSelectedFiles();
                    }
                    if (filearry == null || toPath == null) {
                    return;
                }
                    File file;
				int len = filearry != null ? filearry.length : 0;
                    String copyPath = null;
                    for (int i = 0; i < len; i++) {// 多选的情况
                    file = filearry[i];
                        if (!file.isDirectory()) {
                            copyPath = toPath.concat(File.separator + file.getName());
                            if (file.exists()) {
                                if (UIConstants.OS == 0) {
                                    ENativeMethods.copyFile(
                                            file.getAbsolutePath(), copyPath);
                                } else {
                                    AppState.copyFile(file, new File(
                                            copyPath), 0, -1L);
                                }
                            }
                        } else {
                            copyPath = toPath + File.separator + file.getName();
					copyFile(file, new File(copyPath));
                            this.isDirectory = true;
                        }
                }
                getFolder();
                preview();
                }else{
                    MessageBox.showMessage(this, "w11968");
                }
            }
            return;
        } else if (evt.getSource() == this.exportButton && this.exportButton.isEnabled()){
            this.exportButton.setSelected(false);

            // The chooser starts at the desktop when UIConstants.OS is 1, else at the home
            // directory, falling back to AppPaths.getPath(0).
            File file = null;
            if(UIConstants.OS == 1){
			    file = new File(AppPaths.getDesktopPath());
		    }else{
			    file = FileSystemView.getFileSystemView().getHomeDirectory();
            }
            if(file == null){
                file = new File(AppPaths.getPath(0));
            }
            String path = null;
			path = file.getAbsolutePath();

            File file2 = null;
            // The target folder is chosen natively when UIConstants.OS is 1 and the Swing dialog
            // is not forced, otherwise with SaveFileDialog in folder mode.
            if(UIConstants.OS == 1 && !DocumentFileKit.useSwingDialog()){
			    File[] fileArry = FileDialogs.chooseFiles(mainControl, SaveFileDialog.EXPORT_MODE, false,
						"导出", null);
                if (fileArry != null && fileArry.length > 0) {
                    file2 = fileArry[0];
                }
            }else{
                SaveFileDialog sfDlg = new SaveFileDialog(mainControl,
                        parent, path, true);
			sfDlg.addFilter(new FileFilter(
					"    ", "All EIO files"));
                sfDlg.setDirectory(path);
			sfDlg.setTitle("导出");
			sfDlg.setApproveButton("导出(E)", 'E');
                sfDlg.hideFileNameField();
                sfDlg.setFolderMode();
                sfDlg.show();
                file2 = sfDlg.getSelectedFile();
                sfDlg.release();
            }
            if (file2 != null) {
                String copyPath = "";
                // In folder mode the selected folder is copied into a same-named subfolder of the
                // target; in file mode the selected template goes into the target under its own
                // file name.
                if (isDirectory && name != null) {
                    copyPath = selePath;
				file2 = new File(file2.getAbsoluteFile() + File.separator
						+ name.trim());
                } else if (!isDirectory){
                    copyPath = previewPath;
                    String subName = "";
					int idx = copyPath.lastIndexOf(File.separator);
					if (idx > 0) {
						subName = copyPath.substring(idx + 1);
                    }
				file2 = new File(file2.getAbsoluteFile() + File.separator
						+ subName);
                }
                // copyFile copies only template types, so other files inside an exported folder
                // are left out.
                copyFile(new File(copyPath), file2);
            }
            return;
        } else if (!isDirectory || isLetter) {
			int cmd = 0;
			if (evt.getSource() instanceof EMenuItem) {
				cmd = ((EMenuItem) evt.getSource()).order;
			}
            if (cmd == 1) {
                int src = 0;
                // src is 1 only for an envelope with a fixed app type, which forces createNewFile;
                // otherwise any mode but 0 inserts.
                if(mainControl != null && mainControl.getAppType() >= 0
						&& isLetter) {
                    src = 1;
                }
			    if (sortIndex != 0 && src == 0) {
                    insertTemp();
                } else {
                    createNewFile();
                }
            } else if (cmd == 2) {
			    // Delete asks for confirmation first and removes the entry at iconIndex from the
			    // view only after the file itself was deleted.
			    if (MessageBox.showConfirm(this, "w50047", iconName, "") == 0) {
				    if (!(new File(previewPath)).delete()) {
					    MessageBox.showConfirm(this, "e10048", previewPath, "");
                        return;
                    }
                    if (gPanel instanceof IconPanel) {
                        ((IconPanel) gPanel).removeItem(iconIndex);
                    } else {
                        model.removeRow(iconIndex);
                    }
                }
            } else if(cmd == 3){
                // Command 3 opens a DelayTimer dialog for the selected template path.
                new DelayTimer(mainControl, this, true, previewPath).show();
            }
        }
        // Reached after menu commands and any other action, refreshing the preview.
        preview();
    }

    /**
     * 文件复制
     * @param srcFile
     * @param desFile
     */
    private void copyFile(File srcFile, File desFile){
        // Recursive copy. A source folder that already holds an entry named like the destination
        // is refused with a message; otherwise the destination folder is made and each child is
        // copied into it.
        if (srcFile != null && srcFile.isDirectory() && desFile != null) {
			File[] child = srcFile.listFiles();
			int length = child != null ? child.length : 0;
			for (int i = 0; i < length; i++) {
                if(child[i].getName().equals(desFile.getName())){
				MessageBox.show("w11971");
                    return;
                }
            }
            desFile.mkdir();
            File sourceFile = null;
			for (int i = 0; i < length; i++) {
                sourceFile = child[i];
                if(sourceFile != null){
                copyFile(sourceFile, new File(desFile,sourceFile.getName()));
            }
        }
        }else if (srcFile != null && srcFile.isFile() && desFile != null
                && (srcFile.getName().endsWith(".eit")
                || isMSTemplate(srcFile.getName())||(UIConstants.OS == 1
                && isUOFTemplate(srcFile.getName())&&!srcFile.getName().startsWith("$"))||isJunDuiTemplate(srcFile.getAbsolutePath()))) {
            // Files are copied only when they are .eit, an isMSTemplate type, a UOF template
            // without a leading "$" when UIConstants.OS is 1, or a junDui template for the app
            // type. Anything else, and null arguments, are skipped without notice.
            if (UIConstants.OS == 0) {
                ENativeMethods.copyFile(
                        srcFile.getAbsolutePath(), desFile.getAbsolutePath());
            } else {
                AppState.copyFile(srcFile, desFile, 0, -1L);
            }
        }
    }


    /**
     * Returns 0 outside the general tab. On it, type -1 gives 3; mode 0 gives 4 with app type -1
     * and 1 otherwise; modes 1 and 2 give 1; and the insert-sheet title overrides all of these
     * with 2. The sheet dialog with type 0 and that title, for example, returns 2.
     */
    int sortIndex() {
        int index = 0;
        if (tabIndex == 0) {
			if (type == -1) {
                return 3;
			}
			if (sortIndex == 0) {
				if (mainControl.getAppType() == -1) {
                    index = 4;
				} else {
					index = 1;
                }
			} else if (sortIndex == 1 || sortIndex == 2) {
				index = 1;
            }
			if (title.equals("插入工作表")) {
                index = 2;
            }
        }
        return index;
    }

    @Override
    protected void extraAction() {
        // Clearing tab makes later preview calls return at once; threadId goes back to -1.
        tab = null;
        threadId = -1;
    }

    /**
     * 图像按定制尺寸显示
     * @param img
     * @param maxWidth
     * @param maxHeight
     * @return
     */
    public static ImageIcon customIcon(Image img, int maxWidth, int maxHeight) {
        // Fits an image into maxWidth by maxHeight, keeping the aspect ratio. Images already
        // within bounds come back unscaled, and a failure to wrap or replace the image shows a
        // message and returns null.
        ImageIcon imageIcon = null;
        try {
            imageIcon = new ImageIcon(img);
        } catch (Exception e) {
            MessageBox.show("w10418");
            return null;
        }
        if(imageIcon == null){
            return null;
        }
        //取得原始尺寸
        int width = imageIcon.getIconWidth();
        int height = imageIcon.getIconHeight();
        if (width <= maxWidth && height <= maxHeight) {
            return imageIcon;
        }
        //按比例计算尺寸
        int theWidth = width;
        int theHeight = height;
        double scale = (double) width / height;

        // Only the width is too large: 300 by 100 into 200 by 200 gives scale 3 and 200 by 66.
        // Only the height: 100 by 300 gives 66 by 200.
        if (width > maxWidth && height < maxHeight) {
            theWidth = maxWidth;
            theHeight = (int) (theWidth / scale);
        } else if (width < maxWidth && height > maxHeight) {
            theHeight = maxHeight;
            theWidth = (int) (theHeight * scale);
        } else if (width >= maxWidth && height >= maxHeight) {
            // Both sides at or over the bounds: the larger ratio plus 0.1 divides both, so 400 by
            // 300 into 200 by 200 gives rate 2 and 190 by 142, a little under the bounds.
            double rate = Math.max((double) width / maxWidth, (double) height / maxHeight);
            theWidth = (int) (width / (rate + 0.1));
            theHeight = (int) (height / (rate + 0.1));
        }
        // The final clamp keeps every branch within the bounds.
        theWidth = theWidth > maxWidth ? maxWidth : theWidth;
        theHeight = theHeight > maxHeight ? maxHeight : theHeight;
        Image img2 = img.getScaledInstance(theWidth, theHeight, Image.SCALE_SMOOTH);
        try {
            imageIcon.setImage(img2);
        } catch (Exception e) {
            MessageBox.show("w10418");
            return null;
        }
        return imageIcon;
    }

    
	/**
	 * App type -1 accepts all six template extensions; 0, 1 and 2 accept only their own pair; any
	 * other app type, or null, gives false.
	 */
	boolean isMSTemplate(String filePath) {
		int n = mainControl.getAppType();
		if (filePath != null
				&& (n == -1
						&& (filePath.endsWith(".dot")
								|| filePath.endsWith(".xlt")
								|| filePath.endsWith(".pot")
								|| filePath.endsWith(".dotx")
								|| filePath.endsWith(".xltx")
								|| filePath.endsWith("potx"))
						|| n == 0 && (filePath.endsWith(".xlt")
								|| filePath.endsWith(".xltx"))
						|| n == 1 && (filePath.endsWith(".dot")
								|| filePath.endsWith(".dotx"))
						|| n == 2 && (filePath.endsWith(".pot")
								|| filePath.endsWith(".potx")))) {
            return true;
        }
        return false;
    }

    /**
     * Same scheme as isMSTemplate, applied to document extensions.
     */
    boolean isMSFile(String filePath){
    	int n = mainControl.getAppType();
        if(filePath != null && (n==-1&&(filePath.endsWith(".doc")
        		|| filePath.endsWith(".xls")
        		|| filePath.endsWith(".ppt")
            		|| filePath.endsWith(".docx")
            		|| filePath.endsWith(".xlsx")
            		|| filePath.endsWith("pptx"))
            		|| n == 0 && (filePath.endsWith(".xls")
            		|| filePath.endsWith(".xlsx"))
            		|| n == 1 && (filePath.endsWith(".doc")
            		|| filePath.endsWith(".docx"))
            		|| n == 2 && (filePath.endsWith(".ppt")
            		|| filePath.endsWith(".pptx")))){
        	return true;
        }
        return false;
    }
    
    /**
     * Extension check only, independent of the app type; callers apply it only when UIConstants.OS
     * is 1.
     */
    static boolean isUOFTemplate(String filePath){
    	if(filePath==null||(!filePath.endsWith(".uot")&&!filePath.endsWith(".uos")
        		&&!filePath.endsWith(".uop"))){
        	return false;
        }
        return true;
    }
    /**
     * True only in template mode with the template radio selected; addOthers builds button2
     * whenever isTemplate is true.
     */
    public boolean isTemplate(){
        return isTemplate ? button2.isSelected() : false;
    }
    
	//是否是军队通用模板
	private boolean isJunDuiTemplate(String filePath) {
		// App type -1 accepts all four junDui extensions; 0, 1 and 2 accept one each; null gives
		// false.
		int n = mainControl.getAppType();
		if (filePath != null
				&& (n == -1
						&& (filePath.endsWith(".jdbt")
								|| filePath.endsWith(".jdxt")
								|| filePath.endsWith(".jdwt")
								|| filePath.endsWith(".jdpt"))
				|| n == 0 && filePath.endsWith(".jdxt")
				|| n == 1 && filePath.endsWith(".jdwt")
				|| n == 2 && filePath.endsWith(".jdpt"))) {
            return true;
        }
        return false;
    }
}
