/*
 * Shows a tabbed paragraph-format dialog with indent and spacing, line and page break (left out in
 * compact mode) and Chinese typesetting tabs, all sharing one preview panel that moves to
 * whichever tab is shown. Each constructor stores its arguments and then runs initLayout, init,
 * loadCurrentTab and usually show, in that order; initLayout first calls loadSettings, which can
 * overwrite the stored fields from a parameter list. Tab pages are built lazily, so commit and
 * release only touch panels whose components exist. On OK, commitSettings validates, merges each
 * built panel into one DrawSource, closes the dialog and hands the result to the host.
 */
package app.ui.typeset;

import app.chart.style2.DrawSource;
import app.doc.api.control.DocumentController;
import app.layout4.JalsaLioUtil;
import app.style.dialog.ParagraphPreview;
import app.style.dialog.StyleDialog;

import game.commonkit.Binder;
import game.commonkit.DlgUtility;
import emo.commonkit.font.FontCache;
import emo.commonkit.font.TextFontMetrics;
import emo.ebeans.EButton;
import emo.ebeans.EDialog;
import emo.ebeans.ETabbedPane;
import emo.ebeans.UIConstants;
import emo.interfaces.graphics.IShapeMediator;
import emo.system.AppContext2;
import emo.system.MessageBox;

import ui.LayoutMetrics;
import layout.geometry.CellVisitState;

import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class ParagraphDialog extends EDialog implements ActionListener,
		ChangeListener {

	/**
	 * Static, so it holds the width computed by whichever dialog ran initLayout last.
	 */
	protected static int contentWidth;

	/** 制表位按钮 */
	private EButton tabStopButton;

	/** 缩进和间距 */
	private ParagraphIndentPanel indentPanel;

	/** 换行和分页面板 */
	private PageBreakPanel breakPanel;

	/** 中文版式 */
	private TypesettingPanel chineseStylePanel;

	/** 标签面板 */
	private ETabbedPane tabbedPane;

	/** 段落格式信息 */
	private DrawSource paragraphSettings;

	/** 对话框的宽度 */
	private int dialogWidth;

	/**
	 * Receives the value returned by init in every constructor and is passed back in on the next
	 * construction.
	 */
	private static int savedTab;

	/**
	 * 对话框模式 0：编辑段落格式
	 * 
	 * 1：编辑文本对象的段落格式
	 * 
	 * 2：是否为查找替换对话框
	 * 
	 * 3：由样式对话框打开
	 */
	private int mode;

	/** 对话框的操作类型 -1：修改段落格式 0：查找段落 1:替换段落 */
	private int operation = -1;

	/** 最大左右缩进 */
	private float indentLimit = 45 * (float) UIConstants.DPIZoom;

	/**
	 * True unless a constructor argument or list entry 7 says otherwise; it goes to both the
	 * indent panel and the typesetting panel.
	 */
	private boolean autoAdjust = true;

	/** 是否应用文档 */
	private boolean applyToDocument = true;

	/**
	 * 标签选中
	 */
	private static int selectedTab;

	private String styleName;

	/** 缩进值 */
	private float indentStep = -1;

	/** 缩进级别 */
	private int indentLevel;

	private boolean inEditMode;

	private int paraStyle;

	private boolean readOnly;

	protected FontMetrics fontMetrics;

	private DocumentController host;

	private ParagraphPreview rulerPanel;

	/** 当前应用段落格式对话框的单位 */
	private int unit;

	/** 当前应用的样式对话框 */
	private StyleDialog ownerDialog;
	
	private float scaledWidth;

	private int tabHeight = CellVisitState.TAB_HEIGHT + 0;
	private int panelWidth;
	/** 对话框的保存格式信息 */
	private List settingsList;
	private boolean forceFirstTab;

	private boolean changed;

	/**
	 * While false, stateChanged skips indent validation so that resetTabSelection can move the tab
	 * without raising errors.
	 */
	private boolean updating = true;
	private boolean compactMode;

	/**
	 * This is the non-compact height; the compact constructor replaces it before initLayout, which
	 * uses it to place the buttons.
	 */
	int dialogHeight = CellVisitState.TAB_HEIGHT + LayoutMetrics.BOTTOM_MARGIN
			+ LayoutMetrics.BUTTON_HEIGHT;

	/**
	 * host has to be assigned before initLayout, because loadSettings reads the measure unit and
	 * layout mode through it.
	 */
	public ParagraphDialog(Frame owner, DrawSource settings,
			boolean showRuler, float widthLimit, int mode, int operation,
			boolean isDoc, String styleName, float indentStep, int indentLevel,
			boolean autoAdjust, DocumentController host) {
		super(owner, showRuler);
		this.paragraphSettings = settings == null ? new DrawSource() : settings;
		this.indentLimit = widthLimit;
		this.mode = mode;
		this.operation = operation;
		this.applyToDocument = isDoc;
		this.styleName = styleName;
		this.indentStep = indentStep;
		this.host = host;
		this.autoAdjust = autoAdjust;
		this.indentLevel = indentLevel;

		this.compactMode = false;

		initLayout();
		savedTab = init(savedTab, dialogWidth, dialogHeight);
		loadCurrentTab();
		show();
	}

	/**
	 * Every other field comes from param in loadSettings; the fields it does not set keep their
	 * declared defaults.
	 */
	public ParagraphDialog(Frame owner, boolean showRuler, List param, DocumentController host) {
		super(owner, showRuler);
		this.settingsList = param;
		this.host = host;

		compactMode = false;
		
		initLayout();
		savedTab = init(savedTab, dialogWidth, dialogHeight);
		loadCurrentTab();
		show();
	}
	
	public ParagraphDialog(Frame owner, boolean showRuler, List param, DocumentController host, boolean loadForScrollbar) {
		this(owner, showRuler, param, host, loadForScrollbar, true);
	}

	/**
	 * With display false the dialog is fully laid out and initialised but not shown.
	 */
	public ParagraphDialog(Frame owner, boolean showRuler, List param, DocumentController host, boolean loadForScrollbar, boolean display) {
		super(owner, showRuler);
		this.settingsList = param;
		this.host = host;
		this.forceFirstTab = loadForScrollbar;

		compactMode = false;

		initLayout();
		savedTab = init(savedTab, dialogWidth, dialogHeight);
		loadCurrentTab();
		if (display)
			show();
	}

	/**
	 * dialogHeight is switched to the compact tab height before initLayout, so the buttons are
	 * placed for the shorter pane.
	 */
	public ParagraphDialog(Frame owner, boolean showRuler, List param,
			boolean compactMode, DocumentController host, boolean loadForScrollbar) {
		super(owner, showRuler);
		this.settingsList = param;

		this.compactMode = compactMode;
		this.forceFirstTab = loadForScrollbar;
		dialogHeight = CellVisitState.TAB_HEIGHT_COMPACT
				+ LayoutMetrics.BOTTOM_MARGIN
				+ LayoutMetrics.BUTTON_HEIGHT;
		this.host = host;
		initLayout();
		savedTab = init(savedTab, dialogWidth, dialogHeight);
		loadCurrentTab();
		show();
	}

	/**
	 * With mode 3 the owner is cast to StyleDialog, so that mode needs a style dialog as owner;
	 * applyToDocument then stays false, and the tab-stop button asks the owner to edit tab stops.
	 */
	public ParagraphDialog(EDialog owner, boolean showRuler, Object settings,
			int mode, int operation, DocumentController host) {
		super(owner, showRuler);
		this.paragraphSettings = settings == null ? new DrawSource()
				: (DrawSource) settings;
		this.mode = mode;
		if (mode == 3) {
			inEditMode = true;
			ownerDialog = (StyleDialog) owner;
			this.applyToDocument = false;
		}
		this.operation = operation;
		this.host = host;
		compactMode = false;
		initLayout();
		savedTab = init(savedTab, dialogWidth, dialogHeight);
		loadCurrentTab();
		show();
	}

	public ParagraphDialog(EDialog owner, boolean showRuler, Object settings,
			String styleName, int mode, int operation, DocumentController host) {
		super(owner, showRuler);
		this.paragraphSettings = settings == null ? new DrawSource()
				: (DrawSource) settings;
		this.styleName = styleName;
		this.mode = mode;
		if (mode == 3) {
			inEditMode = true;
			ownerDialog = (StyleDialog) owner;
			this.applyToDocument = false;
		}
		this.operation = operation;
		this.host = host;
		compactMode = false;
		initLayout();
		savedTab = init(savedTab, dialogWidth, dialogHeight);
		loadCurrentTab();
		show();
	}

	/**
	 * settingsList, when present, needs at least 12 entries in a fixed order. Entries 1, 7 and 8
	 * may be null and then keep the current value; 2, 3, 4, 6, 9, 10 and 11 are unboxed and must
	 * not be null.
	 */
	private void loadSettings() {
		unit = host.getIMainControl().getOptions().getMeasureUnit();
		rulerVisible = host.getIMainControl().getOptions().getLayoutMode() == 1
				|| host.getIMainControl().getOptions().getLayoutMode() == 15;
		if (paragraphSettings == null) {
			paragraphSettings = new DrawSource();
		}
		if (settingsList != null) {
			// 段落格式数据
			this.paragraphSettings = (DrawSource) settingsList.get(0);
			// 最大缩进值，可为空
			if (((Float) settingsList.get(1)) != null) {
				indentLimit = (Float)settingsList.get(1);
			}
			// 设置对话框模式
			this.mode = (Integer) settingsList.get(2);
			// 设置对话框操作类型
			this.operation = (Integer) settingsList.get(3);
			// 设置是否应用到文档
			this.applyToDocument = (Boolean) settingsList.get(4);
			// 样式的名称
			this.styleName = (String) settingsList.get(5);
			// 缩进值
			this.indentStep = (Float) settingsList.get(6);
			// 是否按字符网格调整右缩进。默认按字符网格调整右缩进
			if ((Boolean) settingsList.get(7) != null) {
				this.autoAdjust = (Boolean) settingsList.get(7);
			}
			// 缩进级别。默认为0
			if ((Integer) settingsList.get(8) != null) {
				this.indentLevel = (Integer) settingsList.get(8);
			}
			// 段落样式
			this.paraStyle = (Integer) settingsList.get(9);
			// 是否在编辑段落样式
			this.inEditMode = (Boolean) settingsList.get(10);

			// Read only from the list; the other constructors leave it false.
			this.readOnly = (Boolean) settingsList.get(11);
		}
	}

	/**
	 * 添加组件
	 */
	private void initLayout() {
		// 加载数据
		loadSettings();
		// In mode 1 paraStyle picks one of four widths (0 gives 526, 3 gives 143); any other
		// paraStyle leaves panelWidth at 0. Every other mode uses 1584.
		if (mode == 1) {
			if (paraStyle == 0) {
				panelWidth = 526;
			} else if (paraStyle == 1) {
				panelWidth = 383;
			} else if (paraStyle == 2) {
				panelWidth = 215;
			} else if (paraStyle == 3) {
				panelWidth = 143;
			}
		} else {
			panelWidth = 1584;
		}
		if (mode == 2 && operation == 0) {
			setTitle("查找段落");
		} else if (mode == 2 && operation == 1) {
			setTitle("替换段落");
		} else {
			setTitle("段落");
		}

		this.fontMetrics = (TextFontMetrics) FontCache.getFontMetrics(UIConstants.FONT);

		// The width must fit the longest checkbox label plus its margins; compact mode replaces it
		// with a fixed width.
		int minWidth = 3 * LayoutMetrics.MARGIN + LayoutMetrics.GAP_WIDE
				+ fontMetrics.stringWidth("如果定义了文档网格，则自动调整右缩进(D)");
		if (compactMode) {
			minWidth = CellVisitState.COMPACT_WIDTH;
			tabHeight = CellVisitState.TAB_HEIGHT_COMPACT + 0;
		}
		contentWidth = CellVisitState.LEFT_MARGIN + 2 * LayoutMetrics.MARGIN + 0;
		// max() means the left margin plus two margins wins only when it is wider than the
		// label-based minimum.
		contentWidth = Math.max(contentWidth, minWidth);
		dialogWidth = contentWidth + 0;

		tabbedPane = new ETabbedPane();
		
		scaledWidth = DlgUtility.toUnit(1584.0F, unit);
		scaledWidth = (float)Binder.round(scaledWidth, 2.0);
		addTabs();

		panel.add(tabbedPane);

		if (compactMode) {
			dialogWidth = contentWidth + 0;
		}
		if (dialogWidth < contentWidth + 0) {
			dialogWidth = contentWidth + 0;
		}
		tabbedPane.setBounds(0, 0, dialogWidth, tabHeight);

		// 制表位按钮
		int width = fontMetrics.stringWidth("制表位(T)...") + 2 * LayoutMetrics.MARGIN;
		tabStopButton = new EButton("制表位(T)...", 'T',
				panel, 0, dialogHeight - LayoutMetrics.BOTTOM_MARGIN, width,
				this);
		// The tab-stop button stays usable in mode 1 only while a selected shape is being edited
		// in view mode 2.
		boolean isEditing = false;
		AppContext2 ctrl = host.getIMainControl();
		if (mode == 1 && ctrl.getViewMode() == 2) {
			IShapeMediator shapeMediator = ctrl.getShapeMediator();
			if (shapeMediator != null && shapeMediator.getSelectedObjects() != null && shapeMediator.getView().isEditing()) {
				isEditing = true;
			}
		}
		// Modes 0 and 3 always keep the button enabled; the other modes disable it unless
		// isEditing was set above.
		if (mode != 0 && mode != 3 && !isEditing) {
			tabStopButton.setEnabled(false);
		}
		// 确定按钮
		ok = new EButton("确定", panel,
				dialogWidth - 2 * LayoutMetrics.BUTTON_GAP
						- LayoutMetrics.OK_SPACING - 0, dialogHeight
						- LayoutMetrics.BOTTOM_MARGIN, this);

		// 取消按钮
		cancel = new EButton("取消", panel, dialogWidth
				- LayoutMetrics.BUTTON_GAP - 0, dialogHeight
				- LayoutMetrics.BOTTOM_MARGIN, this);

		setButton(ok, cancel);
		addListeners();
	}

	/** 是否显示标尺 */
	private boolean rulerVisible;

	/**
	 * 标签面板
	 */
	private void addTabs() {
		// 标尺预览
		rulerPanel = new ParagraphPreview(ParagraphPreview.lineCount,
				CellVisitState.ROW_WIDTH, CellVisitState.ROW_HEIGHT, host.getIMainControl()
						.getViewMode());
		// When the ruler is visible the preview moves down by a DPI-adjusted 12 so it does not
		// overlap the ruler area.
		if (rulerVisible) {
			rulerPanel.setBounds((contentWidth - CellVisitState.ROW_WIDTH) / 2,
					CellVisitState.topEdge + LayoutMetrics.PANEL_GAP
					+ UIConstants.DPIAdjust(12), CellVisitState.ROW_WIDTH, CellVisitState.ROW_HEIGHT);
		} else {
			rulerPanel.setBounds((contentWidth - CellVisitState.ROW_WIDTH) / 2,
					CellVisitState.topEdge + LayoutMetrics.PANEL_GAP,
					CellVisitState.ROW_WIDTH,
					CellVisitState.ROW_HEIGHT);
		}

		// 标签面板
		indentPanel = new ParagraphIndentPanel(host.getIMainControl(), this, paragraphSettings,
				rulerPanel, mode, paraStyle, indentStep,
				indentLevel, styleName, panelWidth, inEditMode, autoAdjust);

		tabbedPane.addTab("缩进和间距", indentPanel);

		// 非紧凑模式时创建换行和分页面板
		if (!compactMode) {
			breakPanel = new PageBreakPanel(this, rulerPanel,
					paragraphSettings, mode);
			tabbedPane.addTab("换行和分页", breakPanel);
		}
		// 中文版式面板
		boolean hasChineseTypesetting = true;
		if (hasChineseTypesetting) {
			chineseStylePanel = new TypesettingPanel(host.getIMainControl(), this, rulerPanel,
					paragraphSettings, mode, autoAdjust);
			tabbedPane.addTab("中文版式", chineseStylePanel);
		}
		
		// In compact mode there are only two tabs, so a remembered index 2 (typesetting) becomes
		// tab 1, and tab 1 has the typesetting panel built.
		if (compactMode) {
			if (selectedTab == 2)
				selectedTab = 1;
			tabbedPane.setSelectedIndex(selectedTab);
			// 紧凑模式下第二个标签对应中文版式面板
			ensureTabInitialized(selectedTab == 1 ? 2 : 0);
		} else if (mode == 1) {
			// 如果是文本对象的段落编辑对话框，禁止选择换行和分页标签
			tabbedPane.setEnabledAt(1, false);
			// Tab 1 is disabled in mode 1, so a remembered tab 1 falls back to the first tab.
			if (selectedTab == 1) {
				selectedTab = 0;
			}
			tabbedPane.setSelectedIndex(selectedTab);
			ensureTabInitialized(0);
			if (selectedTab != 0 && hasChineseTypesetting) {
				ensureTabInitialized(2);
			}
			addPanelToTab(selectedTab);
		} else if (mode == 3){
			prepareAllTabs();
			tabbedPane.setSelectedIndex(selectedTab);
			addPanelToTab(selectedTab);
		} else {
			// Building every page when the start tab is not the first keeps the indent page
			// available, since commitSettings builds its result from that page.
			if (forceFirstTab)
				selectedTab = 0;
			tabbedPane.setSelectedIndex(selectedTab);
			if (selectedTab != 0) {
				prepareAllTabs();
			} else {
				ensureTabInitialized(selectedTab);
			}
			addPanelToTab(selectedTab);
		}
	}

	private void prepareAllTabs() {
		// 初始化缩进和间距面板
		ensureTabInitialized(0);
		// 初始化换行和分页
		ensureTabInitialized(1);
		// 初始化中文版式
		ensureTabInitialized(2);
	}

	private void addListeners() {
		ok.addActionListener(this);
		tabStopButton.addActionListener(this);
		tabbedPane.addChangeListener(this);
	}

	/**
	 * In compact mode breakPanel is null, so tab 1 must go to the typesetting panel and never to
	 * breakPanel.
	 */
	private void loadCurrentTab() {

		if (selectedTab == 0) {
			indentPanel.requestInitialFocus(forceFirstTab);
		} else if (!compactMode && selectedTab == 1) {
			breakPanel.requestInitialFocus();
		} else if (selectedTab == 2 || (compactMode && selectedTab == 1)) {
			chineseStylePanel.requestInitialFocus();
		}
	}

	/**
	 * 事件响应方法
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		Object source = e.getSource();
		// commitSettings returns early on invalid input but setDialogResult still runs afterwards.
		if (source == ok) {
			commitSettings();
			super.setDialogResult(-1);
		} else if (source == tabStopButton) {
			// Settings are committed and the dialog closed before tab stops are edited, either by
			// a command on the host for view types 1 to 3 or by the owning style dialog in mode 3.
			commitSettings();
			if (applyToDocument) {

				AppContext2 control = host.getIMainControl();

				if (control.viewType == 1 || control.viewType == 3
						|| control.viewType == 2) {
					control.getCommandDispatcher().perform(4, 157, 0, null, 0, 0);
				}
			} else if (mode == 3) {
				ownerDialog.editTabStops();
			}
		}
	}

	/**
	 * 提交设置的格式信息
	 */
	private void commitSettings() {
		// Returning here or on invalid input leaves the dialog open, so the user can correct the
		// values.
		if (paragraphSettings == null) {
			return;
		}
		// Only a built indent page is validated; an unbuilt one yields an empty DrawSource below.
		if (indentPanel != null && indentPanel.getComponentCount() != 0) {
			indentPanel.validateInput(false);
			if (indentPanel.isInputInvalid()) {
				return;
			}
		}
		changed = false;
		DrawSource result;
		// 定义段落格式模型
		if (indentPanel == null || indentPanel.getComponentCount() == 0) {
			result = new DrawSource();
		} else {
			float leftIndent = indentPanel.getTotalIndent(true);
			// Mode 0 rejects a left indent at or beyond the limit either way: with indentLimit 45,
			// both 45 and -45 fail and focus returns to the left spinner.
			if (mode == 0
					&& (indentLimit <= leftIndent || -indentLimit >= leftIndent)) {
				MessageBox.showMessage(this, "w10262");
				// 文本缩进太大
				indentPanel.leftSpinner.getEditor().selectAll();
				indentPanel.leftSpinner.requestFocus();
				return;
			}
			result = indentPanel.createModel();
			if (indentPanel.isChanged()) {
				changed = true;
			}
		}
		// 创建换行和分页和中文版式模型
		if (breakPanel != null && breakPanel.getComponentCount() != 0) {
			copyParaFormat(result, breakPanel.buildSettings());
			if (breakPanel.isChanged())
				changed = true;
		}
		if (chineseStylePanel != null
				&& chineseStylePanel.getComponentCount() != 0) {
			chineseStylePanel.saveSettings(result);
			if (chineseStylePanel.isChanged())
				changed = true;
		}

		// changed is true if any built page reports a change, and isChanged exposes it afterwards.
		result.setDirty(changed);
		// In style mode the flags already set in the original settings are kept on the result.
		if (mode == 3) {
			copyTrueFlags(result, paragraphSettings);
		}
		// Options 5 and 6 always go out together: if either is set, both are set.
		if (result.isOption5() || result.isOption6()) {
			result.setOption5(true);
			result.setOption6(true);
		}
		// 销毁对话框
		close();
		// Find and replace (mode 2) always hands the result to the host, even without changes;
		// other modes do so only when needsSave is true.
		if (result.needsSave() || mode == 2)
			host.execute(result, 2, 0);// 应用设置

		// Compact mode also marks the selection from the applied flags.
		if (compactMode) {
			applyChanges(host.getIMainControl(), result);
		}
	}

	/**
	 * Groups the flags into three change kinds (3 with 5 and 6, 8 alone, 9 with 10) and does
	 * nothing when none is set.
	 */
	private void applyChanges(AppContext2 context, DrawSource param) {
		boolean option3 = param.isOption3() || param.isOption5() || param.isOption6();
		boolean option8 = param.isOption8();
		boolean option9 = param.isOption9() || param.isOption10();

		if (!option3 && !option8 && !option9) {
			return;
		}
		JalsaLioUtil.markSelectionChanges(context, option3, option8, option9);
	}

	/**
	 * 复制都是true的标志位数据
	 */
	private void copyTrueFlags(DrawSource trueFormat, DrawSource format) {
		// Only sets flags 1 to 26 on trueFormat where format has them; a false in format never
		// clears a flag already on trueFormat.
		if (format.isOption1()) {
			trueFormat.setOption1(true);
		}
		if (format.isOption2()) {
			trueFormat.setOption2(true);
		}
		if (format.isOption3()) {
			trueFormat.setOption3(true);
		}
		if (format.isOption4()) {
			trueFormat.setOption4(true);
		}
		if (format.isOption5()) {
			trueFormat.setOption5(true);
		}
		if (format.isOption6()) {
			trueFormat.setOption6(true);
		}
		if (format.isOption7()) {
			trueFormat.setOption7(true);
		}
		if (format.isOption8()) {
			trueFormat.setOption8(true);
		}
		if (format.isOption9()) {
			trueFormat.setOption9(true);
		}
		if (format.isOption10()) {
			trueFormat.setOption10(true);
		}
		if (format.isOption11()) {
			trueFormat.setOption11(true);
		}
		if (format.isOption12()) {
			trueFormat.setOption12(true);
		}
		if (format.isOption13()) {
			trueFormat.setOption13(true);
		}
		if (format.isOption14()) {
			trueFormat.setOption14(true);
		}
		if (format.isOption15()) {
			trueFormat.setOption15(true);
		}
		if (format.isOption16()) {
			trueFormat.setOption16(true);
		}
		if (format.isOption17()) {
			trueFormat.setOption17(true);
		}
		if (format.isOption18()) {
			trueFormat.setOption18(true);
		}
		if (format.isOption19()) {
			trueFormat.setOption19(true);
		}
		if (format.isOption20()) {
			trueFormat.setOption20(true);
		}
		if (format.isOption21()) {
			trueFormat.setOption21(true);
		}
		if (format.isOption22()) {
			trueFormat.setOption22(true);
		}
		if (format.isOption23()) {
			trueFormat.setOption23(true);
		}
		if (format.isOption24()) {
			trueFormat.setOption24(true);
		}
		if (format.isOption25()) {
			trueFormat.setOption25(true);
		}
		if (format.isOption26()) {
			trueFormat.setOption26(true);
		}

	}

	/**
	 * Unlike copyTrueFlags, this overwrites the twelve break-page flags, 27 to 32 and 14 to 19,
	 * with src's values, false included.
	 */
	public void copyParaFormat(DrawSource dst, DrawSource src) {
		dst.setOption27(src.isOption27());
		dst.setOption14(src.isOption14());

		dst.setOption28(src.isOption28());
		dst.setOption15(src.isOption15());

		dst.setOption29(src.isOption29());
		dst.setOption16(src.isOption16());

		dst.setOption30(src.isOption30());
		dst.setOption17(src.isOption17());

		dst.setOption31(src.isOption31());
		dst.setOption18(src.isOption18());

		dst.setOption32(src.isOption32());
		dst.setOption19(src.isOption19());
	}

	/**
	 * 恢复当前标签的选中状态，期间不做输入校验
	 */
	protected void resetTabSelection() {
		// updating is restored right after the call, so only this programmatic selection skips
		// validation.
		updating = false;			
		tabbedPane.setSelectedIndex(selectedTab);
		updating = true;
	}

	/**
	 * Selecting for Tab
	 */
	@Override
	public void stateChanged(ChangeEvent e) {
		if (e.getSource() == tabbedPane) {
			boolean error = false;
			// Validation runs only when leaving the indent tab; an invalid entry sends the
			// selection back to it.
			if (updating && selectedTab == 0) {
				indentPanel.validateInput(true);
				error = indentPanel.isInputInvalid();
			}
			if (error) {
				tabbedPane.setSelectedIndex(selectedTab);
				return;
			}
			
			// selectedTab is static, so the last chosen tab is reused by the next dialog; compact
			// tab 1 is stored as 2 to match the typesetting panel's index.
			selectedTab = tabbedPane.getSelectedIndex();	
			if (compactMode && selectedTab == 1)
				selectedTab = 2;
		
			ensureTabInitialized(selectedTab);
			addPanelToTab(selectedTab);
		}
	}

	/**
	 * Adding the shared preview to the new page takes it off the previous one, because a Swing
	 * component has only one parent.
	 */
	private void addPanelToTab(int index) {
		if (index == 0) {
			indentPanel.add(rulerPanel);
		} else if (index == 1) {
			breakPanel.add(rulerPanel);
		} else if (index == 2) {
			chineseStylePanel.add(rulerPanel);
		}
	}

	/**
	 * A page with no components has not been built yet, so a second call for the same tab does
	 * nothing.
	 */
	private void ensureTabInitialized(int index) {
		if (index == 0) {
			if (indentPanel.getComponentCount() == 0) {
				indentPanel.createComponents();
			}
		} else if (index == 1) {
			if (breakPanel.getComponentCount() == 0) {
				breakPanel.initComponents();
			}
		} else if (index == 2) {
			if (chineseStylePanel.getComponentCount() == 0) {
				chineseStylePanel.initComponents();
			}
		}
	}

	/**
	 * 释放资源
	 */
	@Override
	protected void extraAction() {
		tabbedPane.removeChangeListener(this);
		tabbedPane = null;
		tabStopButton.removeActionListener(this);
		tabStopButton = null;
		// Unbuilt pages are neither released nor set to null here.
		if (indentPanel != null && indentPanel.getComponentCount() != 0) {
			indentPanel.releaseResources();
			indentPanel = null;
		}
		if (breakPanel != null && breakPanel.getComponentCount() != 0) {
			breakPanel.release();
			breakPanel = null;
		}
		if (chineseStylePanel != null
				&& chineseStylePanel.getComponentCount() != 0) {
			chineseStylePanel.release();
			chineseStylePanel = null;
		}
		paragraphSettings = null;
		// rulerPanel is cleared after the pages are released.
		rulerPanel.clear();
		rulerPanel = null;
		fontMetrics = null;
	}

	/**
	 * 获取特殊属性窗口的标题
	 */
	@Override
	public String getSpecialTitle() {
		return "段落";
	}

	public boolean isChanged() {
		return changed;
	}
	
	protected boolean hasRuler() {
		return rulerVisible;
	}
	
	protected boolean isReadOnly() {
		return readOnly;
	}

	public static void main(String args[]) {
		UIConstants.initialize(-1);
		new ParagraphDialog(new Frame(), null, true, 10F, 2, -1, true, null,
				-1, 0, false, null).show();
	}

	protected boolean isCompactMode() {
		return compactMode;
	}

}
