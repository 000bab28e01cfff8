/*
 * Hosts a captioned panel with a title bar and close button, a title label, and a toolbar of login
 * and window buttons, above a scroll pane that holds a FileToolBar on the left and a ViewSwitcher
 * on the right. The constructor only stores its arguments and clears the active editor's state
 * flags. The child components are created by buildLayout, which onHide calls. Every doLayout pass
 * positions them and shows the view for the toolbar's selected index. doLayout dereferences these
 * components without null checks, so it needs buildLayout to have run and clearComponents not to
 * have run since. Closing through onButtonAction restores the saved editor flags, then
 * releaseViews frees a print panel held in ViewSwitcher's static fields and drops the component
 * references.
 */
package app.docprops;

import emo.ebeans.EPanel;

import app.doc.util.EditorHelper;
import app.doc.util.TextEditor;
import app.codes.LayoutSizes;
import app.filebrowser.ContentScrollPane;
import app.style2.TextEditUtil;
import app.template.ui.ImagePanel;
import app.template.ui.NewDocPanel;
import app.template.ui.Theme;
import app.template.ui.TemplateButtonUI;

import emo.ebeans.EBeanUtilities;
import emo.ebeans.EButton;
import emo.ebeans.ELabel;
import emo.ebeans.EMenuSelectionManager;
import emo.ebeans.UIConstants;
import emo.enative.ENativeMethods;
import emo.file.print.PageSetupPanel;
import emo.file.print.PrintController;
import emo.file.print.PrintSettingsPanel2;
import emo.file.print.PrintSettingsPanel3;
import emo.net.StatisticsClient;
import emo.system.ActionInfo;
import emo.system.AppContext2;
import emo.system.CallbackHandler;
import emo.system.CaptionButtonPanel;
import emo.system.ImageLoader;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;

import javax.swing.BoxLayout;
import javax.swing.JScrollPane;
import javax.swing.border.LineBorder;

/**
 * 打印/导出面板。
 * <p>
 * 顶栏包含标题条、标题文字、登录及窗口按钮与关闭按钮；其下为可滚动的内容区，
 * 左侧为导航（{@link FileToolBar}），右侧为视图（{@link ViewSwitcher}）。
 * 关闭时释放打印相关面板并清空组件引用。
 */
public class ExportHost extends CaptionButtonPanel {
	/** 所属应用上下文。 */
	private AppContext2 window;
	/** 左侧导航。 */
	private FileToolBar thumbnails;
	/** 右侧视图，按导航选中项显示。 */
	private ViewSwitcher pageView;
	/** 顶栏左侧标题条，内含关闭按钮。 */
	private ImagePanel titleBar;
	/** 承载 thumbnails 与 pageView 的内容面板，放在 scrollPane 中。 */
	private EPanel contentPanel4;
	/** 顶栏右侧工具条（登录、最小化、最大化、关闭）。 */
	private EPanel toolbarPanel;
	/** 标题条上的关闭按钮。 */
	private EButton closeButton;
	/** 显示标题文字的标签。 */
	private ELabel titleLabel;

	/** contentPanel4 的滚动容器。 */
	private JScrollPane scrollPane;

	/** 完整标题，构造时取自窗口。 */
	private String title;
	/** 标题文字宽度（像素），由 {@link #doLayout} 计算并缓存，-1 表示未计算。 */
	private int titleWidth = -1;
	/** 当前实际显示的标题，可能被截断或为 null。 */
	private String displayTitle;
	/** 构造时传入的初始选中项；为 10 时由 {@link #onHide} 下发给导航。 */
	private int startMode;
	/** 1 表示初始选中项尚未下发，下发后置 0。 */
	private int pendingInit = 1;

	/** 构造时传入的打印控制器。 */
	private PrintController printJob;
	/** 构造时传入的索引。 */
	private int pageIndex;
	/** 构造时保存的编辑器状态值，关闭时恢复。 */
	private long savedCursor;
	/** 由 savedCursor 取得的模式值，非 0 时在构造时清除编辑器状态。 */
	private long savedMode;

	/** 对外公开的标志，本类不读取。 */
	public boolean active;

	public ExportHost(AppContext2 app) {
		// Delegates with no print controller, the context's own pageIndex, embedded false and
		// startMode 0, so onHide never pushes an initial selection for this form.
		this(app, null, app.pageIndex, false, 0);
	}

	public ExportHost(AppContext2 window, PrintController printJob, int pageIndex, boolean embedded, int startMode) {
		super(window, null);
		this.window = window;
		this.printJob = printJob;
		this.pageIndex = pageIndex;
		this.startMode = startMode;
		// 处于编辑状态时暂时清除编辑器状态，关闭时再恢复。
		TextEditor textEditor = EditorHelper.getActiveEditor(window);
		if (textEditor != null) {
			int editType = window.getEditType();
			// Only edit type 1 saves flags; otherwise savedMode stays 0 and onButtonAction
			// restores nothing.
			if (editType == 1) {
				// 保存当前状态
				savedCursor = textEditor.getEditState().getFlags();
				savedMode = TextEditUtil.getTypeBits(savedCursor);
				// For either of these two mode values savedCursor is zeroed, so closing writes
				// back 0 rather than the original flags, while the flags are still cleared below
				// because savedMode is non-zero.
				if (savedMode == 1152921504606846976L || savedMode == 2305843009213693952L) {
					savedCursor = 0;
				}

				// 清除状态
				if (savedMode != 0) textEditor.getEditState().setFlags(0L);
			}
		}

		captionHeight = Theme.spacing24 + UIConstants.DPIAdjust(26);
		createFrameButtons(67, 65, 53, 80, UIConstants.DPIAdjust(20));
		initContent(true, false);
		anchorX = Theme.width750;
		anchorY = Theme.width500;
		
		// Read once here; doLayout measures it lazily and clearComponents sets it to null.
		title = window.getFrame().getTitle();
		setBackground(Theme.colorCream);
		
		attachChild(new NewDocPanel(window), false);
	}

	/** 建造布局。 */
	private void buildLayout() {
		// Theme indices 0 to 2 pick matching entries from palette5 and palette4; any other index,
		// negative included, falls back to an orange border and a rose title bar.
		int templateColor = window.getThemeIndex();
		setBorder(new LineBorder(templateColor >= 0 && templateColor <= 2 ? Theme.palette5[templateColor] : Theme.colorOrange));
		// 标题类
		if (titleBar == null) {
			titleBar = new ImagePanel(templateColor, ImageLoader.getIcon(8216));
			titleBar.setOpaque(true);
			titleBar.setBackground(templateColor >= 0 && templateColor <= 2 ? Theme.palette4[templateColor] : Theme.colorRose);
		}

		add(titleBar);

		if (titleLabel == null) titleLabel = new ELabel("");
		add(titleLabel);

		// 登录工具类
		if (toolbarPanel == null) {
			toolbarPanel = new EPanel();
			toolbarPanel.setLayout(new BoxLayout(toolbarPanel, BoxLayout.X_AXIS));
			toolbarPanel.setOpaque(false);
		}

		add(toolbarPanel);

		// The login panel is added when the install property is missing or "0"; doLayout repeats
		// this test to reserve its width.
		String showhidelogin = StatisticsClient.readInstallProperty("showhidelogin");
		if (showhidelogin == null || showhidelogin.equals("0")) {
			toolbarPanel.add(contentPanel); // 登录按钮
		}
		toolbarPanel.add(minimizeItem);
		toolbarPanel.add(maximizeItem);
		toolbarPanel.add(closeItem);

		if (contentPanel4 == null) {
			contentPanel4 = new EPanel();
			contentPanel4.setBackground(Color.white);
			contentPanel4.setOpaque(true);
			contentPanel4.setBorder(null);
		}

		if (scrollPane == null) {
			scrollPane = new ContentScrollPane(contentPanel4);
			scrollPane.setViewportView(contentPanel4);
			scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
			scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
			scrollPane.setWheelScrollingEnabled(true);
			scrollPane.getVerticalScrollBar().setUnitIncrement(UIConstants.DPIAdjust(50));
			scrollPane.getHorizontalScrollBar().setUnitIncrement(UIConstants.DPIAdjust(100));
			scrollPane.setBorder(null);
			scrollPane.getViewport().setBorder(null);
		}

		add(scrollPane);
		if (closeButton == null) {
			closeButton = new EButton("");
			closeButton.setForeground(Color.WHITE);
			int iconCode;
			switch (window.getThemeIndex()) {
			case 0:
				iconCode = 8222;
				break;
			case 1:
				iconCode = 8222;
				break;
			case 2:
				iconCode = 8222;
				break;
			default:
				iconCode = 8222;
				break;
			}
			closeButton.setIcon(ImageLoader.getIcon(iconCode));
			closeButton.setText("");
			closeButton.setUI(new TemplateButtonUI());
			// Clicks reach actionPerformed, which routes this button to onButtonAction(0).
			closeButton.addActionListener(this);
		}

		titleBar.add(closeButton);

		if (thumbnails == null) thumbnails = new FileToolBar(window, this);
		contentPanel4.add(thumbnails);

		if (pageView == null) pageView = new ViewSwitcher(window, this);
		contentPanel4.add(pageView);
	}

	// 顶部(标题行+按钮)高度
	public int getBarHeight() {
		// Matches the height doLayout gives titleBar; it needs closeButton, so it fails before
		// buildLayout or after clearComponents.
		return Theme.spacing24 + closeButton.getIcon().getIconHeight();
	}

	// 自行布局：标题+内容+视图
	@Override
	public void doLayout() {
		int w = super.getWidth();
		int h = super.getHeight();

		// The left column has a fixed width and rightWidth is the rest, e.g. w 1000 with a
		// 170-pixel column gives rightWidth 830.
		int barWidth = Theme.width170;
		int rightWidth = w - barWidth;

		// titleBar
		titleBar.setBounds(1, 0, barWidth, Theme.spacing24 + closeButton.getIcon().getIconHeight());

		// closeButton
		int margin = UIConstants.DPIAdjust(20);
		closeButton.setBounds(margin, Theme.spacing24, barWidth - margin, closeButton.getIcon().getIconHeight());

		// logoW is 0 when the property hides login, else the login panel's preferred width; the
		// toolbar gets that width plus 75 scaled pixels and is right-aligned to w.
		int logoW =
		    StatisticsClient.readInstallProperty("showhidelogin") != null && !StatisticsClient.readInstallProperty("showhidelogin").equals("0") ? 0
		                                                                                                                                     : contentPanel != null ? contentPanel.getPreferredSize().width : 0;

		// 工具条
		toolbarPanel.setBounds(w - logoW - UIConstants.DPIAdjust(75), UIConstants.DPIAdjust(2), logoW + UIConstants.DPIAdjust(75),
		    UIConstants.DPIAdjust(20));

		// 标题栏Title
		int width = titleWidth;
		// The text width is measured once with the 9-point font and cached in titleWidth.
		if (width < 0) {
			width = EBeanUtilities.getTextWidth(title, UIConstants.FONT_9_PTS, 0, 0);
			titleWidth = width;
		}

		displayTitle = title;
		int x = 0;
		int y = 2;
		// titleL is the gap between the left column and the toolbar, less 10 scaled pixels.
		int titleL = rightWidth - toolbarPanel.getWidth() - UIConstants.DPIAdjust(10);
		// A title that fits is centred: with titleL 600 and width 200, t is 200, and since
		// 200+200+2 ≤ 600, x becomes 200; otherwise x stays 0.
		if (width <= 0 || width <= titleL) {
			int t = (titleL - width) / 2;
			if (t + width + 2 <= titleL) x = t;
		}
		else {
			int textL = titleL;
			if (0 > LayoutSizes.minTitleWidth && 0 > textL) {
				textL = 0;
			}

			// Below 24 pixels the label gets null text; otherwise getTextWidth receives the title
			// in an array with the available width, displayTitle takes whatever string it leaves
			// there, and width takes the returned value cast to short.
			if (textL < 24) displayTitle = null;
			else if (textL < width) {
				// 按可用宽度截断标题
				Object[] ss = {title};
				width = (short) EBeanUtilities.getTextWidth(ss, UIConstants.FONT_9_PTS, textL, 1024);
				if (ss[0] instanceof String) displayTitle = (String) ss[0];
			}

			if (0 > 0) x = (0 - width) / 2;
		}

		titleLabel.setText(displayTitle);
		// x counts from the right edge of the left column.
		titleLabel.setBounds(x + barWidth, y, width, UIConstants.DPIAdjust(20));

		// 整个PrintPanel
		scrollPane.setBounds(1, titleBar.getHeight(), w - 2, h - titleBar.getHeight() - 1);

		// contentPanel
		int productContentH = h - titleBar.getHeight() - 1;
		// Content height never goes below Theme.height600 and width never below Theme.pageHeight,
		// so a small window scrolls instead of squeezing the panels.
		int contentH = productContentH > Theme.height600 ? productContentH : Theme.height600;
		// 自定义布局
		boolean hScroll = false;
		boolean vScroll = false;
		int contentW = w - 2 > Theme.pageHeight ? w - 2 : Theme.pageHeight;
		// Since contentW is the larger of w-2 and pageHeight, this test reduces to contentW > w,
		// which holds only when pageHeight exceeds w; each flag then trims 20 pixels from the
		// preferred size and hScroll also trims the children's height.
		if (contentW - rightWidth > barWidth) hScroll = true;
		if (h - contentH < UIConstants.DPIAdjust(50)) vScroll = true;
		contentPanel4.setPreferredSize(new Dimension((contentW - (vScroll ? 20 : 0)), contentH
		    - (hScroll ? 20 : 0)));
		// 分割左右区域
		thumbnails.setBounds(0, 0, barWidth, contentH - (hScroll ? 20 : 0));
		// 按钮布局
		thumbnails.layoutButtons(barWidth, contentH - (hScroll ? 20 : 0));
		pageView.setBounds(barWidth, 0, contentW - barWidth, contentH - (hScroll ? 20 : 0));
		// 显示视图
		int selectedIndex = thumbnails.getSelectedIndex();
		// pageView follows the toolbar's current selection on every layout pass.
		pageView.showView(selectedIndex);
	}

	/**
	 * 返回右侧视图。
	 *
	 * @return 右侧视图，释放后为 null
	 */
	public ViewSwitcher getPageView() {
		return pageView;
	}

	public int getTitleHeight() {
		return captionHeight;
	}

	public void setThumbnailZoom(int zoomIndex) {
		thumbnails.setSelectedIndex(zoomIndex);
	}

	/**
	 * These getters return ViewSwitcher's static panels, shared by every instance and null once
	 * releaseViews has released them.
	 */
	public PrintSettingsPanel2 getPrintSettings() {
		return ViewSwitcher.printer;
	}

	public PageSetupPanel getPrintLayout() {
		return ViewSwitcher.printPreviewA;
	}

	public PrintSettingsPanel3 getPrintPreviewer() {
		return ViewSwitcher.printPreview;
	}

	@Override
	protected void onShow() {}

	@Override
	protected void onHide() {
		// 构建布局
		buildLayout();

		// startMode 10 is pushed to the toolbar on the first call only, since pendingInit then
		// stays 0; no other startMode is pushed.
		if (pendingInit == 1 && startMode == 10) {
			thumbnails.setSelectedIndex(startMode);
			pendingInit = 0;
		}
	}

	@Override
	protected void onLayout() {}

	@Override
	protected void onRefresh() {
		super.onRefresh();
		if (pageView != null) pageView.activate();
	}

	@Override
	public void onButtonAction(int type) {
		// Flags are restored only if the editor is again in edit type 1 and savedMode was
		// non-zero, mirroring the constructor.
		TextEditor le = EditorHelper.getActiveEditor(window);
		if (le != null) {
			int editType = window.getEditType();
			if (editType == 1) {
				// 恢复构造时保存的状态
				if (savedMode != 0) {
					le.getEditState().setFlags(savedCursor);
				}
			}
		}

		// 复原
		releaseViews();

		// Type 1 then closes the top dialog if one exists; otherwise it clears menus, returns if
		// the current action answers code 27 with non-null, and then closes the host window or the
		// context.
		if (type == 1) {
			window.setActive(true);
			if (window.getDialogManager().dialogCount != 0) {
				window.getDialogManager().closeDialog(null);
			}
			else {
				if (window.getDialogManager().menuLevel != 0) {
					EMenuSelectionManager.clearPath();
				}

				ActionInfo info = window.getDialogManager().getCurrentAction();
				if (info != null) {
					if (info.perform(27, null) != null) return;
				}

				// In hosted mode with a host window on OS 1, a non-null answer to query 64 keeps
				// the window open.
				if (window.hostedMode && window.hasHostWindow() && UIConstants.OS == 1) {
					CallbackHandler handler = window.getCallbackHandler();
					if (handler != null) {
						if (handler.queryValue(64, null) != null) {
							return;
						}
					}

					window.closeHostWindow(0);
				}
				else {
					// A context stored under "subChartEditor" is closed before this one.
					Object subEditor = window.getAttribute("subChartEditor");
					if (subEditor != null) {
						((AppContext2) subEditor).close();
					}
					window.close();

					if (UIConstants.OS == 1) {
						ENativeMethods.releaseInhibitor();
					}
				}
			}
		}
	}

	public void releaseViews() {
		// Only the first non-null panel among printPreview, printPreviewA and printer is stopped,
		// disposed and nulled; setPrintView gets true only in the printPreview case.
		if (ViewSwitcher.printPreview != null) {
			ViewSwitcher.printPreview.stopPreview();
			ViewSwitcher.printPreview.disposePreview();
			ViewSwitcher.printPreview = null;
			window.setPrintView(null, true);
		}
		else if (ViewSwitcher.printPreviewA != null) {
			ViewSwitcher.printPreviewA.stopLayout();
			ViewSwitcher.printPreviewA.disposeLayout();
			ViewSwitcher.printPreviewA = null;
			window.setPrintView(null, false);
		}
		else if (ViewSwitcher.printer != null) {
			ViewSwitcher.printer.disposeResources();
			ViewSwitcher.printer.releaseListeners();
			ViewSwitcher.printer = null;
			window.setPrintView(null, false);
		}
		else {
			window.setPrintView(null, false);
		}

		clearComponents();
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == closeButton) {
			onButtonAction(0);
		}
		else super.actionPerformed(e);
	}

	public void clearComponents() {
		// Children release their own references before being dropped; the remaining fields are
		// simply nulled.
		if (thumbnails != null) {
			thumbnails.clearReferences();
			thumbnails = null;
		}

		if (pageView != null) {
			pageView.release();
			pageView = null;
		}

		titleBar = null;
		contentPanel4 = null;
		toolbarPanel = null;
		closeButton = null;
		scrollPane = null;
		titleLabel = null;
		displayTitle = null;
		title = null;
	}

	/** 刷新右侧视图；视图已释放时不做任何事。 */
	public void refreshPageView() {
		if (pageView != null) pageView.refresh();
	}
}
