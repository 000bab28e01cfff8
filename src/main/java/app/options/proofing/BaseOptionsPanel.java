/*
 * Builds and manages an options page: the constructor copies current values from the application's
 * DocumentSettings into private snapshot fields, lays out controls seeded with those snapshots,
 * then selects combo entries and sizes the panel. Layout advances a running vertical offset row by
 * row and stores the final offset in height, which getSize reports. applySettings compares each
 * control with its snapshot and writes only changed values back to the settings, also recording
 * them through DocumentTracker when change tracking is on. clearReference drops the control and
 * context references once the page is released.
 */
package app.options.proofing;

import emo.commonkit.font.FontCache;
import emo.commonkit.font.TextFontMetrics;
import emo.ebeans.ECheckBox;
import emo.ebeans.EComboBox;
import emo.ebeans.EDialog;
import emo.ebeans.ELabel;
import emo.ebeans.EPanel;
import emo.ebeans.ESpinner;
import emo.ebeans.ETextField;
import emo.ebeans.PaintGraphics;
import emo.ebeans.UIConstants;
import emo.system.AppContext2;

import app.settings.DocumentSettings;
import app.macro.support.tracking.DocumentTracker;

import ui.LayoutMetrics;

import java.awt.Dimension;
import java.awt.FontMetrics;
import ui.dialog.DialogMetrics2;

/*******************************************************************************
 * 基础选项配置面板
 * 
 * @see	OptionDialog
 * 
 */
public class BaseOptionsPanel extends EPanel implements OptionPanel {
	/**
	 * Final vertical offset reached by layoutControls; getSize reports it, so it is zero until
	 * layout has run.
	 */
	protected int height;

	protected AppContext2 app;
	protected OptionDialog dialog;

	private boolean toolbarFlag; // 工具栏显示
	private boolean loadOnStartup;
	private boolean showSplash; // 启动程序显示欢迎界面
	/**
	 * Snapshot of the settings' startup mode; it preselects docTypeCombo and is compared with its
	 * index in applySettings.
	 */
	private int themeIndex; // 默认的文档类型
	private String userName; // 用户名
	private String abbreviation; // 缩写
	private String address; // 地址
	/**
	 * Snapshot of the page-delay setting, read only when skinning is on, and used directly as the
	 * selected index of themeCombo.
	 */
	private int themeSelected;

	private ECheckBox toolbarCheck;
	private EComboBox themeCombo;
	private ETextField userNameField;
	private ETextField abbreviationField;
	private ETextField addressField;
	private EComboBox docTypeCombo;
	private ECheckBox loadOnStartupCheck;
	private ECheckBox splashCheck;

	/**
	 * Order matters: controls are seeded from the snapshot fields, so loadSettings must run first;
	 * refreshControls dereferences the controls, so it runs after layout; setSize comes last
	 * because height is only known after layout.
	 */
	public BaseOptionsPanel(AppContext2 app, EDialog parent) {
		this.app = app;
		// The parent must be an OptionDialog, or this cast throws ClassCastException.
		this.dialog = (OptionDialog)parent;
		loadSettings();
		layoutControls();
		refreshControls();
		setSize(getSize());
	}

	@Override
	public void loadSettings() {
		DocumentSettings settings = app.getOptions();
		// With skinning off, themeSelected stays 0 and themeCombo is never created, so every later
		// use of either is guarded by the same flag.
		if (app.skinEnabled) {
			themeSelected = settings.getPageDelay();
		}
		themeIndex = settings.getStartupMode();
		toolbarFlag = settings.getFlag5_22();
		userName = settings.getUserName();
		abbreviation = settings.getUserInitials();
		address = settings.getUserTitle();
	}

	@Override
	public void layoutControls() {
		// No layout manager is used; every control is placed at absolute coordinates through its
		// added call.
		setLayout(null);
		int x = LayoutMetrics.OUTER_MARGIN + LayoutMetrics.SPACING;
		int y = LayoutMetrics.OUTER_MARGIN + LayoutMetrics.SPACING;
		final int baseX = x + DialogMetrics2.INDENT;
		final FontMetrics fm = (TextFontMetrics) FontCache.getFontMetrics(UIConstants.FONT);
		// addLabel returns the height taken by the section heading, which pushes the first row
		// below it.
		int baseY = y + dialog.addLabel("\u7528\u6237\u754c\u9762\u9009\u9879", this, x, y);
		// 悬浮菜单栏显示
		toolbarCheck = new ECheckBox("\u9009\u62e9\u65f6\u663e\u793a\u6d6e\u52a8\u5de5\u5177\u680f(M)", toolbarFlag, 'M', dialog);
		toolbarCheck.added(this, baseX, baseY);
		baseY += LayoutMetrics.ROW_HEIGHT + LayoutMetrics.SPACING;
		// 是否启用主题
		if (app.skinEnabled) {
			// The combo is as wide as the widest of its three entries plus a DPI-adjusted
			// allowance.
			int maxWidth = Math.max(fm.stringWidth("\u767d\u8272"), Math.max(fm.stringWidth("\u6d45\u7070\u8272"), fm.stringWidth("\u6df1\u7070\u8272"))) + UIConstants.DPIAdjust(30);
			themeCombo = new EComboBox(new String[] {"\u767d\u8272", "\u6d45\u7070\u8272", "\u6df1\u7070\u8272",}, maxWidth);
			final int labelWidth = fm.stringWidth("Office \u4e3b\u9898(T):") + DialogMetrics2.INDENT;
			themeCombo.added(this, baseX, baseY, new ELabel("Office \u4e3b\u9898(T):", 'T'),	labelWidth, dialog);
			baseY += LayoutMetrics.ROW_HEIGHT + LayoutMetrics.OUTER_MARGIN;
		}
		
		// ----------------------------------------------------------个性化设置部分
		baseY = layoutRows(baseY);
		
		baseY += dialog.addLabel("\u4e2a\u6027\u5316\u8bbe\u7f6e", this, x, baseY);
		
		// One shared label width, the widest of the three labels plus an indent, keeps the three
		// text fields aligned in one column.
		final int nameWidth = Math.max(fm.stringWidth("\u7528\u6237\u540d(U):"), Math.max(fm.stringWidth("\u7f29\u5199(I):"), fm.stringWidth("\u901a\u8baf\u5730\u5740(D):"))) + DialogMetrics2.INDENT;
		userNameField = new ETextField(userName, DialogMetrics2.FIELD_WIDTH);
		userNameField.added(this, baseX, baseY, new ELabel("\u7528\u6237\u540d(U):", 'U'), nameWidth, dialog);
		dialog.getTextFieldHeight(userNameField, this, DialogMetrics2.FIELD_WIDTH);
		// Limits the user name field to 50; the initials field below gets the same limit.
		userNameField.setLimit(50);
		baseY += LayoutMetrics.ROW_HEIGHT + LayoutMetrics.OUTER_MARGIN;
		
		abbreviationField = new ETextField(abbreviation, DialogMetrics2.FIELD_WIDTH);
		abbreviationField.added(this, baseX, baseY, new ELabel("\u7f29\u5199(I):", 'I'), nameWidth, dialog);
		abbreviationField.setLimit(50);
		dialog.getTextFieldHeight(abbreviationField, this, DialogMetrics2.FIELD_WIDTH);
		baseY += LayoutMetrics.ROW_HEIGHT + LayoutMetrics.OUTER_MARGIN;
		
		addressField = new ETextField(address, DialogMetrics2.FIELD_WIDTH);
		// Only the address field is multi-line with wrapping.
		addressField.setMultiLine(true);
		addressField.setLineWrap(true);
		addressField.added(this, baseX, baseY, new ELabel("\u901a\u8baf\u5730\u5740(D):", 'd'), nameWidth, dialog);
		dialog.getTextFieldHeight(addressField, this, DialogMetrics2.FIELD_WIDTH);
		baseY += LayoutMetrics.ROW_HEIGHT + LayoutMetrics.OUTER_MARGIN;
		
		// ----------------------------------------------------------默认文档类型
		final int typeWidth = Math.max(
				Math.max(fm.stringWidth("\u65e0"), fm.stringWidth("\u7535\u5b50\u8868\u683c")), 
				Math.max(fm.stringWidth("\u6587\u5b57\u5904\u7406"), fm.stringWidth("\u7b80\u62a5\u5236\u4f5c"))
		);
		String fileTypes[] = new String[] {"\u65e0", "\u7535\u5b50\u8868\u683c", "\u6587\u5b57\u5904\u7406", "\u7b80\u62a5\u5236\u4f5c"};
		// The width is floored at MIN_COMBO_WIDTH; for example, a widest entry of 40 plus an extra
		// of 20 gives 60, and a floor of 80 would win.
		int comboWidth = Math.max(typeWidth + LayoutMetrics.COMBO_EXTRA_WIDTH, DialogMetrics2.MIN_COMBO_WIDTH);
		docTypeCombo = new EComboBox(fileTypes, comboWidth);
		baseY += LayoutMetrics.ROW_HEIGHT + LayoutMetrics.SPACING;
		
		// When disabled here, the combo keeps the preselected startup mode, so applySettings finds
		// no change to write.
		if (app.getLaunchMode() != -1) {
			docTypeCombo.setEnabled(false);
		}

		// ----------------------------------------------------------默认系统设置
		if (UIConstants.OS != 1) {
			loadOnStartup = app.getOptions().isLoadAtStartup();
			loadOnStartupCheck = new ECheckBox(
					"\u7cfb\u7edf\u542f\u52a8\u65f6\u8f7d\u5165ExampleSuite(R)", loadOnStartup, 'R', dialog);
			if (app.getLaunchMode() != -1) {
				loadOnStartupCheck.setEnabled(false);
			}
		}
		baseY += LayoutMetrics.ROW_HEIGHT  + LayoutMetrics.SPACING;

		// In embedded mode, splashCheck stays null, which applySettings checks for.
		if (!app.embedded) {
			showSplash = app.getOptions().isShowSplash();
			splashCheck = new ECheckBox("\u5728\u7a0b\u5e8f\u542f\u52a8\u65f6\u663e\u793a\u5f00\u59cb\u5c4f\u5e55(H)", showSplash, 'H', dialog);
			baseY += LayoutMetrics.ROW_HEIGHT + LayoutMetrics.SPACING;
		}
		this.height = baseY;
	}

	/**
	 * Hook for subclasses to insert rows between the theme row and the personal section; it
	 * receives the current offset and must return the offset below what it added. The base version
	 * adds nothing.
	 */
	public int layoutRows(int baseY) {
		return baseY;
	}

	@Override
	public void refreshControls() {
		// The toolbar option can be changed only with skinning on; applySettings ignores the box
		// while it is disabled.
		toolbarCheck.setEnabled(app.skinEnabled);
		if (app.skinEnabled) {
			themeCombo.setSelectedIndex(themeSelected);
		}
		docTypeCombo.setSelectedIndex(themeIndex);
	}

	@Override
	public Dimension getSize() {
		return new Dimension(DialogMetrics2.PANEL_WIDTH, height);
	}

	@Override
	public void applySettings() {
		DocumentSettings settings = app.getOptions();

		// Tracking state is read once so every setting in one apply is recorded consistently.
		boolean trackChange = app.isTrackingChanges();
		if (app.skinEnabled) {
			int idx = themeCombo.getSelectedIndex();
			if (themeSelected != idx) {
				settings.setPageDelay(idx);
				// The scheme is applied from the value read back from the settings, then the main
				// pane is repainted to show it.
				PaintGraphics.setScheme(app.getMainFrame(), settings.getPageDelay());
				app.mainPane.repaint();
			}
		}

		boolean showToolbar = toolbarCheck.isSelected();
		if (toolbarFlag != showToolbar && toolbarCheck.isEnabled()) {
			settings.setFlag5_22(showToolbar);
			if (trackChange) {
				DocumentTracker.recordFloatingToolbar(showToolbar);
			}
		}

		int typeIndex = docTypeCombo.getSelectedIndex();
		// An index of -1 means no entry is selected and is never written.
		if (typeIndex > -1 && themeIndex != typeIndex) {
			settings.setStartupMode(typeIndex);
			if (trackChange) {
				DocumentTracker.recordStartupMode(typeIndex);
			}
		}

		if (UIConstants.OS != 1) {
			boolean checked = loadOnStartupCheck.isSelected();
			if (loadOnStartup != checked) {
				settings.setLoadOnStartup(checked);
				if (trackChange) {
					DocumentTracker.recordLoadOnStartup(checked);
				}
			}
		}

		if (splashCheck != null) {
			boolean checked = splashCheck.isSelected();
			if (showSplash != checked) {
				settings.setShowSplash(checked);
			}
		}

		// Only the user name is trimmed before comparison, so a stored "abc" against a typed " abc
		// " counts as unchanged.
		String username = userNameField.getText().trim(); // 需要去首尾空格
		if (!userName.equals(username)) {
			// The tracker records the value returned by setUserName, not the typed text.
			username = settings.setUserName(app, username);
			if (trackChange) {
				DocumentTracker.recordUserName(username);
			}
		}

		String initials = abbreviationField.getText();
		if (!abbreviation.equals(initials)) {
			settings.setUserInitials(initials);
			if (trackChange) {
				DocumentTracker.recordUserInitials(initials);
			}
		}

		String title = addressField.getText();
		if (!address.equals(title)) {
			settings.setUserTitle(title);
			if (trackChange) {
				DocumentTracker.recordUserTitle(title);
			}
		}
	}
	
	@Override
	public boolean isApplicable() {
		// This page never vetoes applying.
		return true;
	}
	
	/**
	 * Base implementation accepts every spinner value; it serves as a hook for subclasses.
	 */
	protected boolean isSpinnerValid(ESpinner durationSpinner, int min, int max, boolean firstTime) {
		return true;
	}

	@Override
	public void clearReference() {
		// 释放组件中的引用
		super.clearReference();
		// After this runs the panel cannot be used again; applySettings or refreshControls would
		// throw NullPointerException.
		dialog = null;

		toolbarCheck = null;
		themeCombo = null;
		userNameField = null;
		abbreviationField = null;
		addressField = null;
		docTypeCombo = null;
		loadOnStartupCheck = null;
		
		app = null;
		dialog = null;
		splashCheck = null;
	}
}
