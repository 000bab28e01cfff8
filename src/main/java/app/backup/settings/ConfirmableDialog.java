/*
 * Runs a tabbed options dialog that reads settings from the application context's options object
 * and writes back only the values that differ from what it loaded. The constructor decides from
 * the mode argument which pages exist and which tabs are enabled, then builds and shows the
 * dialog. Each page's controls are built the first time its tab is selected, and a page whose
 * panel holds components counts as visited, so only visited pages are validated, saved or
 * released. Leaving a tab first validates it: tabChangeAccepted vetoes the switch and
 * tabChangeListening silences the change event raised when the selection is put back. OK runs
 * applyChanges, which validates, hides the dialog, saves each visited page, persists the options,
 * closes, and may then ask for one confirmation; when recording is on, changed values are also
 * passed to DocumentTracker.
 */
package app.backup.settings;

import game.commonkit.DlgUtility;
import game.commonkit.RangeFormat;
import emo.commonkit.font.FontCache;
import emo.commonkit.font.FontUtils;
import emo.commonkit.font.TextFontMetrics;
import emo.ebeans.EButton;
import emo.ebeans.EButtonGroup;
import emo.ebeans.EButtonGroupListener;
import emo.ebeans.ECheckBox;
import emo.ebeans.EComboBox;
import emo.ebeans.EDialog;
import emo.ebeans.ELabel;
import emo.ebeans.EPanel;
import emo.ebeans.ERadioButton;
import emo.ebeans.ESpinner;
import emo.ebeans.ETabbedPane;
import emo.ebeans.ETextArea;
import emo.ebeans.ETextField;
import emo.ebeans.ETitle;
import emo.ebeans.PaintGraphics;
import emo.ebeans.UIConstants;
import emo.system.MessageBox;
import emo.system.AppContext2;
import emo.system.AppConfig;
import emo.doors.Document2;

import app.chart.style2.NumberUtils2;
import app.numfmt.DoubleUtil;
import sheet.formula.text.FormulaUtil;
import app.font.replace.FontReplaceDialog;
import app.macro.support.tracking.DocumentTracker;
import app.doc.api.control.DocumentController;
import ui.LayoutMetrics;
import ui.dialog.DialogMetrics2;

import java.awt.Component;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.Vector;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Acts as its own listener for the tab strip, spinners, buttons, the recent-files editor's keys
 * and the recalculation radio group, telling the sources apart by identity in each handler.
 */
public class ConfirmableDialog extends EDialog implements ChangeListener, ActionListener, KeyListener, EButtonGroupListener {
	private EPanel generalPanel;
	private EPanel userPanel;
	private DisplayOptionsPanel viewPanel;
	private CellOptionsPanel editPanel;
	private PrintOptionsPanel printPanel;
	private EPanel recalcPanel;
	private FileOptionsPanel filePanel;
	private EPanel customListPanel;
	private SecurityOptionsPanel securityPanel;
	private CompatibilityPanel compatPanel;
	/**
	 * Left inset of most controls inside a page, two layout gaps wide.
	 */
	int margin = 2 * LayoutMetrics.gap;
	/**
	 * Width given to each section title, one gap narrower than baseWidth; set in buildDialog
	 * before any page is built.
	 */
	int titleWidth;
	/**
	 * Width of the tabbed pane and the x where the OK and Cancel pair ends: baseWidth plus two
	 * gaps.
	 */
	int moved;
	/**
	 * Page set selector: 0 enables the font, sheet-count, custom-list and recalculation controls;
	 * 1 enables the revise tab and the canvas and HTML pixel boxes; 1 to 3 build the revise panel;
	 * -1 leaves most option panels null and their tabs disabled.
	 */
	private int mode;
	private EPanel reviseOptionsPanel;
	private SpellOptionsPanel spellArea;
	private ETabbedPane tabbedPane;
	private PunctuationOptionsPanel note3;
	private TextOptionsPanel note4;
	private ECheckBox refFormatBox;
	private ECheckBox charUnitBox;
	private ECheckBox htmlPixelBox;
	private ECheckBox recentFilesBox;
	private ECheckBox previewFontBox;
	private ECheckBox residentOfficeBox;
	private EComboBox officeThemeBox;
	private ECheckBox autoCanvasBox;
	private ECheckBox floatToolbarBox;
	private ELabel kilobyteLabel;
	private ELabel entriesLabel;
	private ELabel tableCountLabel;
	private EComboBox unitCombo;
	private EComboBox newDocTypeCombo;
	private EComboBox menuFontCombo;
	private EComboBox westFontCombo;
	private EComboBox chineseFontCombo;
	private EComboBox fontSizeCombo;
	private EComboBox stdFontSizeCombo;
	private EComboBox contextMenuCombo;
	private EButton upgradeButton;
	private ESpinner tableCountSpinner;
	private ESpinner recentFilesSpinner;
	private ESpinner maxMediaSpinner;
	private ECheckBox customCloudBox;
	private ETextField cloudAddressField;
	private EComboBox startupCombo;
	private ETitle settingsTitle;
	/**
	 * The fields ending in Saved, together with the Original and Index fields below, hold the
	 * values read when a page was loaded, so the save methods write and record a setting only when
	 * its control now differs.
	 */
	private boolean refFormatSaved;
	boolean hasCustomSource;
	private boolean charUnitSaved;
	private boolean htmlPixelSaved;
	private boolean autoCanvasSaved;
	private boolean floatToolbarSaved;
	private boolean residentOfficeSaved;
	private boolean recentFilesSaved;
	private boolean previewFontSaved;
	/**
	 * Bit 1 marks an invalid maximum iteration count and bit 2 an invalid maximum error;
	 * validateIterativeInput sets them and applyChanges reads them to focus the right field.
	 */
	private int errorFlags = 0;
	private boolean iterativeSaved;
	/**
	 * Set by validateIterativeInput when the parsed text differs from the cached value, so
	 * saveRecalcSettings writes only edited iteration values.
	 */
	private boolean iterCountChanged;
	private boolean maxErrorChanged;
	private int iterationCount;
	private double maxError;
	private int unitIndexSaved;
	private int docTypeIndexSaved;
	private int tableCountSaved;
	/**
	 * Limit read from the options at load time, compared against the spinner when saving.
	 */
	private int recentFilesCount;
	/**
	 * Number the recent-files spinner currently stands for, with 0 meaning the editor is blank;
	 * stateChanged, actionPerformed and loadCommonValues keep it current.
	 */
	private int recentFilesValue;
	private int maxMediaSaved;
	private int officeThemeSaved;
	private int stdFontSizeSaved;
	private int fontSizeSaved;
	private int contextMenuSaved;
	private String userNameOriginal;
	private String abbrOriginal;
	private String addressOriginal;
	private String westFontSaved;
	private String chineseFontSaved;
	private String menuFontSaved;
	/**
	 * While false, actionPerformed ignores events from recentFilesBox; stateChanged and
	 * keyReleased clear it around their own setSelected calls so the box handler does not refill
	 * the spinner.
	 */
	private boolean autoCheckRecent = true;
	/**
	 * True while the user is typing in the recent-files editor, so stateChanged stores the value
	 * without clamping or toggling the box.
	 */
	private boolean keyEdited;
	/**
	 * fontSizeValues runs parallel to fontSizeNames, and fontSizeNamesShort is its first twelve
	 * entries, so a selected index in either size combo indexes fontSizeValues directly.
	 */
	private String[] fontSizeNames = new String[]{"6", "8", "9", "10", "11", "12", "14", "16", "18", "20", "22", "24", "26", "28", "36", "48", "72"};
	private String[] fontSizeNamesShort = new String[]{"6", "8", "9", "10", "11", "12", "14", "16", "18", "20", "22", "24"};
	private int[] fontSizeValues = new int[]{6, 8, 9, 10, 11, 12, 14, 16, 18, 20, 22, 24, 26, 28, 36, 48, 72};
	/**
	 * Comma-separated names of changed font settings, filled by the save methods and shown in one
	 * message by saveAllSettings.
	 */
	private String changedItems;
	private int pendingTab = -1;
	private int spareIntA;
	private int spareIntB;
	private boolean ignoreChanges;
	boolean dirty;
	/**
	 * Set once the upgrade dialog has been opened, so applyChanges compares its static option
	 * fields only in that case.
	 */
	private boolean upgradeOpened;
	private int optionIndex;
	private boolean firstOptionSelected;
	private boolean secondOptionSelected;
	private boolean thirdOptionSelected;
	private boolean fourthOptionSelected;
	private ELabel statusLabel;
	private ERadioButton firstRadio;
	private ERadioButton secondRadio;
	private ERadioButton thirdRadio;
	private ECheckBox firstOptionBox;
	private ECheckBox secondOptionBox;
	private ECheckBox thirdOptionBox;
	private ECheckBox fourthOptionBox;
	private EButtonGroup optionGroup;
	private ERadioButton autoRecalcRadio;
	private ERadioButton manualRecalcRadio;
	private ERadioButton excludeRecalcRadio;
	private ECheckBox recalcBeforeSaveBox;
	private EButton recalcAllButton;
	private EButton recalcCurrentButton;
	private ECheckBox iterativeCalcBox;
	private ETextField maxIterationsField;
	private ETextField maxErrorField;
	private ECheckBox precisionBox;
	private ECheckBox dateSystem1904Box;
	private EButtonGroup recalcModeGroup;
	private boolean precisionSaved;
	private boolean dateSystem1904Saved;
	private boolean recalcBeforeSaveSaved;
	private int recalcModeIndex;
	private ETitle userInfoTitle;
	private ETextField userNameField;
	private ETextField abbrField;
	private ETextArea addressArea;
	/**
	 * Cleared by validation to veto the pending tab switch or OK; stateChanged and applyChanges
	 * reset it to true before validating.
	 */
	private boolean tabChangeAccepted;
	/**
	 * While false, stateChanged skips validation, which keeps the selection reset done by a
	 * rejected validation from validating the page again.
	 */
	private boolean tabChangeListening = true;

    /**
     * Recomputed in buildDialog from the widths of text measured with the dialog font; static, so
     * it is shared with other code reading it.
     */
    protected static int baseWidth = DialogMetrics2.baseWidth;
	/**
	 * At DPI zoom above 1.5 the page height is cut to 90 percent of the base height.
	 */
	protected static int panelHeight = (int) (DialogMetrics2.panelHeight * (UIConstants.DPIZoom > 1.5 ? .9f : 1));
	/**
	 * Passed to init and replaced with its result each time a dialog is built.
	 */
	private static int bottomY;

	/**
	 * Tab indexes follow the order of the addTab calls in createTabs; changing that order means
	 * changing these values too.
	 */
	public static final int TAB_GENERAL = 0;
	public static final int TAB_VIEW = 1;
	public static final int TAB_EDIT = 2;
	public static final int TAB_PRINT = 3;
	public static final int TAB_INTERNATIONAL = 4;
	public static final int TAB_CUSTOM_LIST = 5;
	public static final int TAB_RECALC = 6;
	public static final int TAB_FILE = 7;
	public static final int TAB_REVISE = 8;
	public static final int TAB_USER_INFO = 9;
	public static final int TAB_SECURITY = 10;
	public static final int TAB_COMPAT = 11;
	public static final int TAB_SPELL = 12;
	public static final int TAB_CHINESE = 13;

	DocumentController resultListener;
	AppContext2 context;
	boolean featureEnabled;
	/**
	 * Static so that a new dialog opens on the tab last shown, unless the constructor is given an
	 * index or that tab is disabled.
	 */
	private static int lastTab;
	private int chineseVersionState;
	private Document2 document;

	/**
	 * A non-null host in the host info sets hasCustomSource, which disables the custom-list and
	 * recalculation tabs; a tabIndex of -1 or less keeps the remembered tab.
	 */
	public ConfirmableDialog(AppContext2 appContext, Frame owner, boolean modal, int mode, DocumentController override, int tabIndex) {
		super(owner, modal);
		this.context = appContext;
		hasCustomSource = appContext.getHostInfo().host != null;
		featureEnabled = appContext.getActionManager().isEnabled3(662);
		document = appContext.getMainControl().getActiveDocument();
		setTitle("选项");
		this.mode = mode;
		this.resultListener = override;
		if (tabIndex > -1) {
			lastTab = tabIndex;
		}
		// Builds the layout and shows the dialog as the last step of construction, so all fields
		// above must be set first.
		buildDialog();
	}

	/**
	 * Sizes the dialog from measured text, adds the tab pages and the OK and Cancel buttons,
	 * records the bottom edge and shows the dialog.
	 */
	private void buildDialog() {
        TextFontMetrics metrics = (TextFontMetrics) FontCache.getFontMetrics(UIConstants.FONT);
        baseWidth = DialogMetrics2.baseWidth;
        // Each computeMinWidth call may widen baseWidth for one group of texts, so the largest
        // requirement of the four wins.
        baseWidth = DialogResources.computeMinWidth(baseWidth, metrics, 0);
        baseWidth = DialogResources.computeMinWidth(baseWidth, metrics, 1);
        baseWidth = DialogResources.computeMinWidth(baseWidth, metrics, 2);
        baseWidth = DialogResources.computeMinWidth(baseWidth, metrics, 8);
        titleWidth = baseWidth - LayoutMetrics.gap;
        moved = baseWidth + (LayoutMetrics.gap << 1) + 0;
        tabbedPane = new ETabbedPane();
        tabbedPane.setBounds(0, 0, moved, panelHeight + 0);

		// Runs after the pane has a width, so the pane can lay out its tab runs before
		// getTabRunCount is read below.
		createTabs();

        // the tab strip grows by one row height for each run beyond the second
        int trackedHeight = panelHeight + 0 + UIConstants.DPIAdjust(20) * (tabbedPane.getTabRunCount() - 2);
        tabbedPane.setBounds(0, 0, moved, trackedHeight);
		panel.add(tabbedPane);
        // OK starts two button widths and one gap left of moved, and Cancel starts one button
        // width and one gap further right, so the right edge of Cancel lands exactly on moved.
        ok = new EButton("\u786e\u5b9a", panel, moved - LayoutMetrics.buttonWidth * 2 - LayoutMetrics.buttonGap, trackedHeight + LayoutMetrics.buttonTopGap, this);
        cancel = new EButton("\u53d6\u6d88", panel, moved - LayoutMetrics.buttonWidth * 2 - LayoutMetrics.buttonGap + LayoutMetrics.buttonGap + LayoutMetrics.buttonWidth, ok.getY(), this);
        bottomY = init(bottomY, moved, ok.getY() + LayoutMetrics.buttonHeight + 0);
		ok.addActionListener(this);
		show();
	}

	/**
	 * Creates the page panels for the current mode, adds all fourteen tabs in the index order of
	 * the TAB constants, enables them per mode and loads the first page to show.
	 */
	private void createTabs() {
        generalPanel = new EPanel(null);
		// Mode 0 gets the custom-list page and an empty revise panel; modes 1 to 3 get the
		// reverse, which is why the casts in loadTab and applyChanges depend on mode.
		if (mode == 0) {
            customListPanel = new OptionPage(this);
            reviseOptionsPanel = new EPanel(null);
        } else if (mode == 1 || mode == 2 || mode == 3) {
            customListPanel = new EPanel(null);
            reviseOptionsPanel = new EditOptionsPanel(context, this, mode);
		}
        filePanel = new FileOptionsPanel(context, this);
        userPanel = new EPanel(null);
        note4 = new TextOptionsPanel(context, this, mode);
		// With mode -1 these panels stay null, and their tabs are disabled below.
		if (mode != -1) {
            viewPanel = new DisplayOptionsPanel(context, this, mode);
            editPanel = new CellOptionsPanel(context, this, mode);
            printPanel = new PrintOptionsPanel(context, this, mode);
            recalcPanel = new EPanel(null);
            securityPanel = new SecurityOptionsPanel(context, this, mode, null);
            compatPanel = new CompatibilityPanel(context, this, mode);
            spellArea = new SpellOptionsPanel(this, mode);
		}
        tabbedPane.addTab("\u5e38\u89c4", generalPanel);
        tabbedPane.addTab("\u89c6\u56fe", viewPanel);
        tabbedPane.addTab("\u7f16\u8f91", editPanel);
        tabbedPane.addTab("\u6253\u5370", printPanel);
        tabbedPane.addTab("\u56fd\u9645", note4);
        tabbedPane.addTab("\u81ea\u5b9a\u4e49\u5217\u8868", customListPanel);
        tabbedPane.addTab("\u91cd\u8fd0\u7b97", recalcPanel);
        tabbedPane.addTab("\u6587\u4ef6", filePanel);
        tabbedPane.addTab("\u4fee\u8ba2", reviseOptionsPanel);
        tabbedPane.addTab("\u7528\u6237\u4fe1\u606f", userPanel);
        tabbedPane.addTab("\u5b89\u5168\u6027", securityPanel);
        tabbedPane.addTab("\u517c\u5bb9\u6027", compatPanel);
        tabbedPane.addTab("\u62fc\u5199", spellArea);

        // The view tab needs view state type 0, a mode other than -1 and featureEnabled false.
        tabbedPane.setEnabledAt(1, context.getViewState().type == 0 && mode != -1 && !featureEnabled);
        tabbedPane.setEnabledAt(2, mode != -1);
        tabbedPane.setEnabledAt(3, mode != -1);
        tabbedPane.setEnabledAt(5, mode == 0 && !hasCustomSource);
        tabbedPane.setEnabledAt(6, mode == 0 && !hasCustomSource);
        tabbedPane.setEnabledAt(8, mode == 1);
        tabbedPane.setEnabledAt(10, mode != -1);
        tabbedPane.setEnabledAt(11, mode != -1);
        tabbedPane.setEnabledAt(12, mode != -1);

        note3 = new PunctuationOptionsPanel(context, this, mode);
        tabbedPane.addTab("\u4e2d\u6587\u7248\u5f0f", note3);
        // The Chinese layout tab is enabled in mode 2, or in mode 1 when chineseVersionState is
        // not 1.
        tabbedPane.setEnabledAt(13, (mode == 1 && chineseVersionState != 1) || mode == 2);
		if (mode == 2) {
            // In mode 2 the spell tab's enabled state is replaced by the Boolean returned from the
            // command query.
            boolean trackedEnabled = ((Boolean) context.getCommands().query(41, null));
            tabbedPane.setEnabledAt(TAB_SPELL, trackedEnabled);
		}
        // Falls back to the first tab when the remembered or requested one is disabled, so the
        // dialog never opens on a disabled page.
        if (!tabbedPane.isEnabledAt(lastTab)) {
            lastTab = 0;
		}
        tabbedPane.setSelectedIndex(lastTab);
        // The tab is selected and loaded before the change listener is added, so this first
        // selection raises no validation.
        loadTab(lastTab);
        tabbedPane.addChangeListener(this);
	}

	@Override
	public void stateChanged(ChangeEvent event) {
		Object source = event.getSource();
		if (source == tabbedPane) {
			tabChangeAccepted = true;
			if (tabChangeListening) {
				if (lastTab == TAB_FILE) {
                    // The file page refreshes its save-type state before validation looks at it.
                    filePanel.onSaveTypeChanged();
				}
                validateTab(document, lastTab);
			}
			tabChangeListening = true;
			if (tabChangeAccepted) {
                int tab = tabbedPane.getSelectedIndex();
                lastTab = tab;
                loadTab(tab);
			}
		} else if (source == recentFilesSpinner) {
            // Reads the spinner's value on a scale of 1 to 9, which it clamps; values of 0 or -1
            // come from the down arrow and clear the field.
            int recentCount = (int) recentFilesSpinner.getValue(true);
			// while the user types, only remember the value
			if (keyEdited) {
                recentFilesValue = recentCount;
				return;
			}
            boolean up = recentFilesSpinner.isUp();
			if (recentCount > 0) {
                if (!recentFilesBox.isSelected()) {
                    recentFilesBox.setSelected(true);
                    autoCheckRecent = true;
				}
				// Example: a value of 12 is set back to 9.0 and remembered as 9.
				if (recentCount >= 9) {
                    recentFilesSpinner.setValue(9.0);
                    recentFilesValue = 9;
				} else {
                    recentFilesValue = recentCount;
				}
			} else if (up) {
                autoCheckRecent = false;
                recentFilesBox.setSelected(true);
                autoCheckRecent = true;
                recentFilesSpinner.setValue(1.0);
                recentFilesValue = 1;
			} else {
                if (recentFilesBox.isSelected() && recentFilesValue == 0) {
                    autoCheckRecent = true;
				}
                // A value of 0 or below from the down arrow blanks the editor, unchecks the box
                // and remembers 0.
                recentFilesSpinner.getEditor().setText("");
                recentFilesBox.setSelected(false);
                recentFilesValue = 0;
			}
		} else if (source == customCloudBox) {
            cloudAddressField.setEnabled(customCloudBox.isSelected());
		}
	}

	/**
	 * Builds a page's controls the first time its tab is shown; a panel with no components is
	 * taken as unbuilt, and applyChanges and extraAction use the same test to pick visited pages.
	 */
	private void loadTab(int tabIndex) {
		if (tabIndex == TAB_GENERAL) {
			if (generalPanel.getComponentCount() == 0) {
				// The general page's controls must exist before loadGeneralSettings fills them and
				// updateGeneralEnabled sets their enabled states, hence this order.
				createGeneralControls();
				loadGeneralSettings();
				updateGeneralEnabled();
			}
		} else if (tabIndex == TAB_VIEW) {
			if (viewPanel.getComponentCount() == 0) {
                viewPanel.buildControls();
			}
		} else if (tabIndex == TAB_EDIT) {
			if (editPanel.getComponentCount() == 0) {
                editPanel.buildControls();
			}
		} else if (tabIndex == TAB_PRINT) {
			if (printPanel.getComponentCount() == 0) {
                printPanel.initComponents();
			}
		} else if (tabIndex == TAB_CUSTOM_LIST) {
			if (customListPanel.getComponentCount() == 0) {
                ((OptionPage) customListPanel).buildControls();
                ((OptionPage) customListPanel).loadValues();
			}
		} else if (tabIndex == TAB_RECALC) {
			if (recalcPanel.getComponentCount() == 0) {
                createRecalcControls();
			}
		} else if (tabIndex == TAB_FILE) {
			if (filePanel.getComponentCount() == 0) {
                filePanel.buildControls();
			}
		} else if (tabIndex == TAB_REVISE) {
			if (reviseOptionsPanel.getComponentCount() == 0) {
                ((EditOptionsPanel) reviseOptionsPanel).buildControls();
			}
		} else if (tabIndex == TAB_USER_INFO) {
			if (userPanel.getComponentCount() == 0) {
                loadUserInfo();
			}
		} else if (tabIndex == TAB_SECURITY) {
			if (securityPanel.getComponentCount() == 0) {
                securityPanel.buildLayout();
			}
		} else if (tabIndex == TAB_COMPAT) {
			if (compatPanel.getComponentCount() == 0) {
                compatPanel.buildControls();
			}
		} else if (tabIndex == TAB_SPELL) {
			if (spellArea.getComponentCount() == 0) {
                spellArea.buildUi();
			}
		} else if (tabIndex == TAB_CHINESE) {
			if (note3.getComponentCount() == 0) {
                note3.buildUi();
			}
		} else if (tabIndex == TAB_INTERNATIONAL) {
			if (note4.getComponentCount() == 0) {
                note4.initComponents();
			}
		}
	}

	/**
	 * Fills the general page from the options; in modes 1 to 3 the three default-font combos are
	 * left with no selection.
	 */
	private void loadGeneralSettings() {
        loadCommonValues();
		if (mode == 0) {
            loadFontDefaults();
		} else if (mode == 1 || mode == 2 || mode == 3) {
            clearFontSelection();
		}
		if (startupCombo != null) {
            int startupIndex = context.getOptions().getStartupMode();
            startupCombo.setSelectedIndex(startupIndex);
		}
	}

	/**
	 * Loads the values shared by all modes, keeping each in a Saved field for comparison in
	 * saveCommonSettings.
	 */
	private void loadCommonValues() {
        tableCountSaved = context.getOptions().getDefaultSheetCount();
        tableCountSpinner.setValue(tableCountSaved);
        recentFilesSaved = context.getOptions().isRecentFilesShown();
        recentFilesBox.setSelected(recentFilesSaved);
        previewFontSaved = context.getOptions().isFontPreview();
        previewFontBox.setSelected(previewFontSaved);
        recentFilesCount = context.getOptions().getRecentFileLimit();
        contextMenuSaved = context.getOptions().getContextMenuType();
		if (context.themeSupported) {
            officeThemeSaved = context.getOptions().getThemeIndex();
            officeThemeBox.setSelectedIndex(officeThemeSaved);
		}
		// The spinner shows the stored limit only when the box is checked and the limit is 1 to 9;
		// otherwise the editor is blank and recentFilesValue is 0.
		if (recentFilesBox.isSelected() && recentFilesCount > 0 && recentFilesCount < 10) {
            recentFilesSpinner.setValue(recentFilesCount);
            recentFilesValue = recentFilesCount;
		} else {
            recentFilesSpinner.getEditor().setText("");
            recentFilesValue = 0;
		}
        unitIndexSaved = context.getOptions().getMeasureUnit();
        unitCombo.setSelectedIndex(unitIndexSaved);
		if (contextMenuCombo != null) {
            contextMenuCombo.setSelectedIndex(contextMenuSaved);
		}
        docTypeIndexSaved = context.getOptions().getStartupDocType();
        newDocTypeCombo.setSelectedIndex(docTypeIndexSaved);
        menuFontSaved = context.getOptions().getMenuFont();
        menuFontCombo.setSelectedItem(menuFontSaved);
        // Reading the selection back makes menuFontSaved equal what the combo shows, so saving
        // compares against the displayed item rather than the raw stored name.
        menuFontSaved = menuFontCombo.getSelectedItem().toString();
        // Stored size divided by the scale with integer division; example: a stored 24 with scale
        // 2 gives 12, which selects the item "12".
        fontSizeSaved = context.getOptions().getMenuFontSize() / context.getOptions().getFontSizeScale();
        fontSizeCombo.setSelectedItem(String.valueOf(fontSizeSaved));
        maxMediaSaved = context.getOptions().getMaxMediaSize();
        maxMediaSpinner.setValue(maxMediaSaved);
	}

	/**
	 * Loads the default western and Chinese fonts, the standard font size and the R1C1 reference
	 * setting, reading each combo back as loadCommonValues does for the menu font.
	 */
	private void loadFontDefaults() {
        westFontSaved = context.getOptions().getDefaultFontName();
        westFontCombo.setSelectedItem(westFontSaved);
        westFontSaved = westFontCombo.getSelectedItem().toString();
        // Same scaled division as the menu font size, so the value matches an entry in
        // fontSizeNames.
        stdFontSizeSaved = context.getOptions().getScaledFontSize() / context.getOptions().getFontSizeScale();
        stdFontSizeCombo.setSelectedItem(String.valueOf(stdFontSizeSaved));
        chineseFontSaved = context.getOptions().getDefaultCjkFont();
        chineseFontCombo.setSelectedItem(chineseFontSaved);
        chineseFontSaved = chineseFontCombo.getSelectedItem().toString();
        refFormatSaved = context.getOptions().isR1C1Style();
        refFormatBox.setSelected(refFormatSaved);
	}

	/**
	 * Index -1 leaves the combos empty, and saveFontSettings, which runs only in mode 0, is not
	 * reached for them.
	 */
	private void clearFontSelection() {
        westFontCombo.setSelectedIndex(-1);
        stdFontSizeCombo.setSelectedIndex(-1);
        chineseFontCombo.setSelectedIndex(-1);
	}

	/**
	 * Creates the general page in a single column of rows, with a second column at rightX for the
	 * right-hand controls, and attaches listeners at the end.
	 */
	private void createGeneralControls() {
        // These values are read first because the check boxes below are constructed with them as
        // their initial states.
        autoCanvasSaved = context.getOptions().isAutoCreateCanvas();
        floatToolbarSaved = context.getOptions().isFloatingToolbar();
        charUnitSaved = context.getOptions().isCharUnit(context);
        htmlPixelSaved = context.getOptions().isHtmlPixels();
		FontMetrics metrics = (TextFontMetrics) FontCache.getFontMetrics(UIConstants.FONT);
		int one = LayoutMetrics.gap;
		int two = one << 1;
		// Widest of five row labels plus one gap, so the combos after these labels start at one x.
		int labelWidth = Math.max(Math.max(Math.max(metrics.stringWidth("\u5ea6\u91cf\u5355\u4f4d(M):"), metrics.stringWidth("\u542f\u52a8\u65f6\u65b0\u5efa\u6587\u6863\u7c7b\u578b(P):")), Math.max(metrics.stringWidth("\u7528\u6237\u6807\u51c6\u897f\u6587\u5b57\u4f53(A):"), metrics.stringWidth("\u7528\u6237\u6807\u51c6\u4e2d\u6587\u5b57\u4f53(N):"))), metrics.stringWidth("\u7cfb\u7edf\u53f3\u952e\u65b0\u5efa\u7c7b\u578b(W):")) + one;
		int halfBase = baseWidth / 2;
		int maxWidth = LayoutMetrics.rowHeight + metrics.stringWidth("R1C1 \u5f15\u7528\u683c\u5f0f(Y)");
		maxWidth = Math.max(maxWidth, metrics.stringWidth("\u6700\u8fd1\u4f7f\u7528\u6587\u4ef6\u5217\u8868(F):") + LayoutMetrics.rowHeight);
		maxWidth = Math.max(maxWidth, metrics.stringWidth("\u4fdd\u5b58\u591a\u5a92\u4f53\u6587\u4ef6\u6700\u5927\u4e3a(K):"));
		maxWidth = Math.max(maxWidth, metrics.stringWidth("\u65b0\u7535\u5b50\u8868\u683c\u6587\u6863\u7684\u5de5\u4f5c\u8868\u6570\u76ee(H):"));
		int rightDefault = LayoutMetrics.rowHeight + metrics.stringWidth("\u5728\u5b57\u4f53\u5217\u8868\u4e2d\u9884\u89c8\u5b57\u4f53(V)");
		int rightX;
		// Picks the second column's x: past the widest left text when it exceeds half the width,
		// flush right when the right-hand text does, and otherwise at least half the width;
		// example: baseWidth 400, maxWidth 180, rightDefault 150 and a gap of 4 give min(max(192,
		// 200), 200) = 200.
		if (maxWidth > halfBase) {
			rightX = maxWidth + margin + one + 0;
		} else if (rightDefault > halfBase) {
			rightX = baseWidth - rightDefault + 0;
		} else {
			int rightWidth = Math.max(rightDefault, halfBase);
			rightX = Math.min(Math.max(maxWidth + 3 * one, halfBase), baseWidth - rightWidth) + 0;
		}
		int y = 0;
        settingsTitle = new ETitle("\u8bbe\u7f6e", titleWidth);
        settingsTitle.added(generalPanel, one, y);
		y += LayoutMetrics.titleHeight;
        refFormatBox = new ECheckBox("R1C1 \u5f15\u7528\u683c\u5f0f(Y)", false, 'y', this);
        refFormatBox.added(generalPanel, margin, y);
        previewFontBox = new ECheckBox("\u5728\u5b57\u4f53\u5217\u8868\u4e2d\u9884\u89c8\u5b57\u4f53(V)", true, 'V', this);
        previewFontBox.added(generalPanel, rightX, refFormatBox.getY());
		y += LayoutMetrics.rowHeight;
        recentFilesBox = new ECheckBox("\u6700\u8fd1\u4f7f\u7528\u6587\u4ef6\u5217\u8868(F):", true, 'F', this);
        recentFilesBox.added(generalPanel, margin, y);
        recentFilesSpinner = new ESpinner(4, 1, DialogMetrics2.spinnerWidth);
        // Allowing -1 lets the down arrow pass below 1, and stateChanged turns any value of 0 or
        // less into a blank field with the box unchecked.
        recentFilesSpinner.setMaximumValue(9.0);
        recentFilesSpinner.setMinimumValue(-1.0);
        recentFilesSpinner.added(generalPanel, rightX, y, null, 0, this);
		int entriesX = one + rightX + DialogMetrics2.spinnerWidth;
        entriesLabel = new ELabel("\u4e2a(E)", 'e');
        entriesLabel.added(generalPanel, entriesX, y);
        entriesLabel.setLabelFor(recentFilesSpinner);
		y += LayoutMetrics.spinnerHeight + LayoutMetrics.rowGap;
        maxMediaSpinner = new ESpinner(100, 1, DialogMetrics2.spinnerWidth);
        // Same 0 to 50000 range that validateTab checks when leaving the page.
        maxMediaSpinner.setLimit(0.0, 50000.0, true, false, 100.0);
        maxMediaSpinner.added(generalPanel, margin, y, new ELabel("\u4fdd\u5b58\u591a\u5a92\u4f53\u6587\u4ef6\u6700\u5927\u4e3a(K):", 'K'), rightX - margin, this);
        kilobyteLabel = new ELabel("\u5343\u5b57\u8282");
        kilobyteLabel.added(generalPanel, entriesX, y);
		y += LayoutMetrics.spinnerHeight + LayoutMetrics.rowGap;
        tableCountSpinner = new ESpinner(3, 1, DialogMetrics2.spinnerWidth);
        // Same 1 to 255 range that validateTab checks when leaving the page.
        tableCountSpinner.setLimit(1.0, 255.0, true, false, 1.0);
        tableCountSpinner.added(generalPanel, margin, y, new ELabel("\u65b0\u7535\u5b50\u8868\u683c\u6587\u6863\u7684\u5de5\u4f5c\u8868\u6570\u76ee(H):", 'h'), rightX - margin, this);
        tableCountLabel = new ELabel("\u4e2a");
        tableCountLabel.added(generalPanel, entriesX, y);
		y += LayoutMetrics.spinnerHeight + LayoutMetrics.rowGap;
		// Created only when OS is not 1; saveCommonSettings tests the same condition before
		// reading this box.
		if (UIConstants.OS != 1) {
            residentOfficeSaved = context.getOptions().isLoadAtStartup();
            residentOfficeBox = new ECheckBox("\u7cfb\u7edf\u542f\u52a8\u65f6\u8f7d\u5165\u6c38\u4e2dOffice(R)", residentOfficeSaved, 'R', this);
            residentOfficeBox.added(generalPanel, margin, y);
			// Launch types other than -1 keep this option read-only.
			if (context.getLaunchType() != -1) {
                residentOfficeBox.setEnabled(false);
			}
		}
		int officeThemeWidth = Math.max(metrics.stringWidth("\u767d\u8272"), Math.max(metrics.stringWidth("\u6d45\u7070\u8272"), metrics.stringWidth("\u6df1\u7070\u8272")));
        officeThemeWidth += UIConstants.DPIAdjust(30);
		if (context.themeSupported) {
            officeThemeBox = new EComboBox(new String[]{"\u767d\u8272", "\u6d45\u7070\u8272", "\u6df1\u7070\u8272"}, officeThemeWidth);
			int officeDxLabelWidth = metrics.stringWidth("Office \u4e3b\u9898(T):") + UIConstants.DPIAdjust(5);
            officeThemeBox.added(generalPanel, rightX + 0, y, new ELabel("Office \u4e3b\u9898(T):", 'T'), officeDxLabelWidth, this);
		}
		y += LayoutMetrics.rowHeight;
        // Starts checked only in mode 1 and when the stored value is on; updateGeneralEnabled
        // enables it only in mode 1 as well.
        autoCanvasBox = new ECheckBox("\u63d2\u5165\u201c\u81ea\u9009\u56fe\u5f62\u201d\u65f6\u81ea\u52a8\u521b\u5efa\u7ed8\u56fe\u753b\u5e03(A)", mode == 1 && autoCanvasSaved, 'C', this);
        autoCanvasBox.added(generalPanel, margin, y);
		y += LayoutMetrics.rowHeight;
        floatToolbarBox = new ECheckBox("\u9009\u62e9\u65f6\u663e\u793a\u6d6e\u52a8\u5de5\u5177\u680f(O)", floatToolbarSaved, 'O', this);
        floatToolbarBox.added(generalPanel, margin, y);
		y += LayoutMetrics.rowHeight + LayoutMetrics.rowGap;
        unitCombo = new EComboBox(DlgUtility.unitNames, DialogMetrics2.unitComboWidth);
        unitCombo.added(generalPanel, margin, y, new ELabel("\u5ea6\u91cf\u5355\u4f4d(M):", 'M'), labelWidth, this);
		y += LayoutMetrics.rowHeight;
        htmlPixelBox = new ECheckBox("\u4e3a HTML \u529f\u80fd\u663e\u793a\u50cf\u7d20(X)", htmlPixelSaved, 'X', this);
        htmlPixelBox.added(generalPanel, margin + labelWidth, y);
		y += LayoutMetrics.rowHeight;
        charUnitBox = new ECheckBox("\u4f7f\u7528\u5b57\u7b26\u5355\u4f4d(H)", charUnitSaved, 'H', this);
        charUnitBox.added(generalPanel, margin + labelWidth, y);
		y += LayoutMetrics.rowHeight + LayoutMetrics.rowGap;
		int comboTextMax = Math.max(metrics.stringWidth("\u65e0"), metrics.stringWidth("\u7535\u5b50\u8868\u683c"));
		comboTextMax = Math.max(comboTextMax, metrics.stringWidth("\u6587\u5b57\u5904\u7406"));
		comboTextMax = Math.max(comboTextMax, metrics.stringWidth("\u7b80\u62a5\u5236\u4f5c"));
		String[] docTypes = new String[]{"\u65e0", "\u7535\u5b50\u8868\u683c", "\u6587\u5b57\u5904\u7406", "\u7b80\u62a5\u5236\u4f5c"};
		int docChooseWidth = Math.max(comboTextMax + LayoutMetrics.comboHeight, DialogMetrics2.comboWidth);
        newDocTypeCombo = new EComboBox(docTypes, docChooseWidth);
        newDocTypeCombo.added(generalPanel, margin, y, new ELabel("\u542f\u52a8\u65f6\u65b0\u5efa\u6587\u6863\u7c7b\u578b(P):", 'P'), labelWidth, this);
		y += LayoutMetrics.rowHeight + LayoutMetrics.rowGap + LayoutMetrics.rowGap;
		int fileLabelWidth = metrics.stringWidth("\u5b57\u53f7(S):") + LayoutMetrics.rowHeight;
		int fileDefaultI = Math.max(newDocTypeCombo.getX() + docChooseWidth + LayoutMetrics.rowHeight, DialogMetrics2.sizeComboX);
		// The context-menu combo exists only when OS is 0, so the code reading it checks for null.
		if (UIConstants.OS == 0) {
			String[] contextMenuOptions = new String[]{"集成文件", "\u7535\u5b50\u8868\u683c", "\u6587\u5b57\u5904\u7406", "\u7b80\u62a5\u5236\u4f5c"};
            contextMenuCombo = new EComboBox(contextMenuOptions, docChooseWidth);
            contextMenuCombo.added(generalPanel, margin, y, new ELabel("\u7cfb\u7edf\u53f3\u952e\u65b0\u5efa\u7c7b\u578b(W):", 'W'), labelWidth, this);
            y += LayoutMetrics.comboHeight + LayoutMetrics.rowGap;
			if (context.getLaunchType() != -1) {
                contextMenuCombo.setEnabled(false);
			}
		}
		Vector fontNames = context.getOptions().getMenuFontNames();
        menuFontCombo = new EComboBox(fontNames, docChooseWidth);
        menuFontCombo.setMaximumRowCount(6);
        menuFontCombo.added(generalPanel, margin, y, new ELabel("\u83dc\u5355\u5b57\u4f53(T):", 't'), labelWidth, this);
        fontSizeCombo = new EComboBox(fontSizeNamesShort, DialogMetrics2.sizeComboWidth);
        fontSizeCombo.setMaximumRowCount(6);
        fontSizeCombo.added(generalPanel, fileDefaultI, y, new ELabel("\u5b57\u53f7(Z):", 'z'), fileLabelWidth, this);
        y += LayoutMetrics.rowHeight + LayoutMetrics.rowGap;
		String[] fontNamesArray = NumberUtils2.getFontNames();
        westFontCombo = new EComboBox(fontNamesArray, docChooseWidth);
        westFontCombo.setMaximumRowCount(6);
        westFontCombo.added(generalPanel, margin, y, new ELabel("\u7528\u6237\u6807\u51c6\u897f\u6587\u5b57\u4f53(A):", 'a'), labelWidth, this);
        stdFontSizeCombo = new EComboBox(fontSizeNames, DialogMetrics2.sizeComboWidth);
        stdFontSizeCombo.setMaximumRowCount(6);
        // Placed half a row lower than the font row it sits beside.
        stdFontSizeCombo.added(generalPanel, fileDefaultI, y + (LayoutMetrics.comboHeight + LayoutMetrics.rowGap) / 2, new ELabel("\u5b57\u53f7(S):", 'S'), fileLabelWidth, this);
        stdFontSizeCombo.putClientProperty("help.count", "2");
        y += LayoutMetrics.rowHeight + LayoutMetrics.rowGap;
        chineseFontCombo = new EComboBox(fontNamesArray, docChooseWidth);
        chineseFontCombo.setMaximumRowCount(6);
        chineseFontCombo.added(generalPanel, margin, y, new ELabel("\u7528\u6237\u6807\u51c6\u4e2d\u6587\u5b57\u4f53(N):", 'N'), labelWidth, this);
        y += LayoutMetrics.comboHeight + (LayoutMetrics.sectionGap << 1);
		// Launch types other than -1 disable the startup document type; otherwise, when the flag
		// bit is clear, the upgrade button is created, its visibility taken from a configuration
		// bit.
		if (context.getLaunchType() != -1) {
            newDocTypeCombo.setEnabled(false);
		} else if ((context.flags & 0x400000) == 0) {
			int buttonWidthUpgrade = Math.max(LayoutMetrics.buttonWidth, (LayoutMetrics.gap << 1) + metrics.stringWidth("\u5728\u7ebf\u5347\u7ea7\u9009\u9879(U)..."));
			int updateButtonsX = stdFontSizeCombo.getX() - (buttonWidthUpgrade - DialogMetrics2.sizeComboWidth);
            upgradeButton = new EButton("\u5728\u7ebf\u5347\u7ea7\u9009\u9879(U)...", 'U');
            upgradeButton.added(generalPanel, updateButtonsX, y, buttonWidthUpgrade, this);
			upgradeButton.setVisible((Integer.valueOf(AppConfig.get(17)) & 4) == 0);
            upgradeButton.addActionListener(this);
		}
        boolean cloudEnabled = context.getOptions().isCustomCloudServer();
        customCloudBox = new ECheckBox("\u4f7f\u7528\u81ea\u5b9a\u4e49\u4e91\u670d\u52a1\u5668\u5730\u5740(D)", cloudEnabled, 'D', this);
        customCloudBox.added(generalPanel, margin, y);
        customCloudBox.addChangeListener(this);
        cloudAddressField = new ETextField(context.getOptions().getCloudServerAddress(), 200);
		ELabel cloudHint = new ELabel("\u4f8b\u5982\uff1ahttp://www.cloudserver.com \u6216\u8005 http://IP \u5730\u5740:\u7aef\u53e3");
		// Above 1.5 zoom the address field sits on the checkbox's row to its right; otherwise it
		// takes the row below, and the hint follows under it.
		if (UIConstants.DPIZoom > 1.5) {
			int cloudFieldX = metrics.stringWidth("\u4f7f\u7528\u81ea\u5b9a\u4e49\u4e91\u670d\u52a1\u5668\u5730\u5740(D)") + LayoutMetrics.rowHeight + two;
            cloudAddressField.added(generalPanel, cloudFieldX, y);
            cloudHint.added(generalPanel, margin, y + LayoutMetrics.rowHeight);
		} else {
            cloudAddressField.added(generalPanel, margin, y + LayoutMetrics.rowHeight);
            cloudHint.added(generalPanel, margin, y + LayoutMetrics.rowHeight + LayoutMetrics.fieldHeight);
		}
        cloudAddressField.setEnabled(cloudEnabled);
        // Listeners are attached after all controls exist, since stateChanged and keyReleased
        // touch several of them at once.
        recentFilesBox.addActionListener(this);
        recentFilesSpinner.addChangeListener(this);
        maxMediaSpinner.addChangeListener(this);
        recentFilesSpinner.getEditor().addKeyListener(this);
	}

	/**
	 * Enables the general controls that apply to the current mode; the font defaults and sheet
	 * count need mode 0, canvas and HTML pixels need mode 1, and character units need mode 1 or 3.
	 */
	private void updateGeneralEnabled() {
		boolean general = mode == 0;
        refFormatBox.setEnabled(general);
        tableCountSpinner.setEnabled(general);
        tableCountLabel.setEnabled(general);
        westFontCombo.setEnabled(general);
        stdFontSizeCombo.setEnabled(general);
        chineseFontCombo.setEnabled(general);
		boolean canvasMode = mode == 1;
		boolean printMode = mode == 3;
        autoCanvasBox.setEnabled(canvasMode);
        floatToolbarBox.setEnabled(context.themeSupported);
		if (charUnitBox != null) {
            charUnitBox.setEnabled(canvasMode || printMode);
		}
        htmlPixelBox.setEnabled(canvasMode);
	}

	/**
	 * Saves the general page: shared values, then mode 0 fonts or mode 1 and 3 unit flags, then
	 * one message listing changed fonts, then the cloud server settings.
	 */
	private void saveAllSettings() {
        // Recording state is read once and passed to the helpers so every change from this save is
        // recorded under the same decision.
        boolean tracked = context.isRecording();
        changedItems = "";
        saveCommonSettings(tracked);
		if (mode == 0) {
            saveFontSettings(tracked);
		} else if (mode == 1 || mode == 3) {
			boolean selected = htmlPixelBox.isSelected();
			if (htmlPixelSaved != selected) {
                context.getOptions().setHtmlPixels(selected);
                if (tracked) DocumentTracker.recordHtmlPixels(context, selected);
			}
			if (charUnitBox != null) {
				boolean charUnitSelected = charUnitBox.isSelected();
				if (charUnitSaved != charUnitSelected) {
                    context.getOptions().setCharUnit(charUnitSelected);
					if (tracked) DocumentTracker.recordCharUnit(context, charUnitSelected);
				}
			}
		}
		// A non-empty list of changed fonts triggers the message and a UI refresh, plus a window
		// update when OS is 1.
		if (changedItems.length() > 0) {
			MessageBox.showMessage(this, "w10486", changedItems, "");
            context.refreshUI();
			if (UIConstants.OS == 1) {
                context.updateWindows(ConfirmableDialog.class, ConfirmableDialog.class);
			}
		}
		if (startupCombo != null) {
            context.getOptions().setStartupMode(startupCombo.getSelectedIndex());
		}
		if (customCloudBox != null) {
			boolean wasSelected = context.getOptions().isCustomCloudServer();
            context.getOptions().setCustomCloudServer(context, customCloudBox.isSelected());
			// The address is written whenever the box changed state or is checked, so edits made
			// while the box stays checked are kept.
			if (customCloudBox.isSelected() != wasSelected || customCloudBox.isSelected()) {
                context.getOptions().setCloudServerAddress(context, cloudAddressField.getText().trim());
			}
		}
	}

	/**
	 * Writes each shared general value that differs from its loaded value, recording it when
	 * tracked is true.
	 */
	private void saveCommonSettings(boolean tracked) {
		boolean recentFilesSelected = recentFilesBox.isSelected();
		if (recentFilesSaved != recentFilesSelected) {
            context.getOptions().setRecentFilesShown(recentFilesSelected);
		}
		boolean previewSelected = previewFontBox.isSelected();
		if (previewFontSaved != previewSelected) {
            context.getOptions().setFontPreview(previewSelected);
			if (tracked) DocumentTracker.recordFontPreview(previewSelected);
		}
		// Mirrors the OS test in createGeneralControls, where residentOfficeBox is created.
		if (UIConstants.OS != 1) {
			boolean residentSelected = residentOfficeBox.isSelected();
			if (residentOfficeSaved != residentSelected) {
                context.getOptions().setLoadOnStartup(residentSelected);
				if (tracked) DocumentTracker.recordLoadOnStartup(residentSelected);
			}
		}
		if (context.themeSupported) {
			int selectedIndex = officeThemeBox.getSelectedIndex();
			if (officeThemeSaved != selectedIndex) {
                context.getOptions().setThemeIndex(selectedIndex);
                // The new theme is applied to the UI root at once and the main frame repainted.
                PaintGraphics.setScheme(context.getUIRoot(), context.getOptions().getThemeIndex());
                context.mainFrame.repaint();
			}
		}
		boolean canvasSelected = autoCanvasBox.isSelected();
		// A disabled box is skipped, so a mode that cannot change the option does not overwrite
		// it.
		if (autoCanvasSaved != canvasSelected && autoCanvasBox.isEnabled()) {
            context.getOptions().setAutoCreateCanvas(canvasSelected);
			if (tracked) DocumentTracker.recordAutoCanvas(canvasSelected);
		}
		boolean floatSelected = floatToolbarBox.isSelected();
		if (floatToolbarSaved != floatSelected && floatToolbarBox.isEnabled()) {
            context.getOptions().setFloatingToolbar(floatSelected);
			if (tracked) DocumentTracker.recordFloatingToolbar(floatSelected);
		}
		int recentCount = (int) recentFilesSpinner.getValue();
		if (recentFilesCount != recentCount) {
            context.getOptions().setRecentFileCount(recentCount);
			if (tracked) DocumentTracker.recordRecentFileCount(recentCount);
		}
		int unitIndex = unitCombo.getSelectedIndex();
		// Index -1 means nothing is selected and leaves the option as it was.
		if (unitIndex > -1 && unitIndexSaved != unitIndex) {
            context.getOptions().setMeasureUnit(context, mode, unitIndex);
			if (tracked) DocumentTracker.recordMeasureUnit(mode, unitIndex);
		}
		int docTypeIndex = newDocTypeCombo.getSelectedIndex();
		if (docTypeIndex > -1 && docTypeIndexSaved != docTypeIndex) {
            context.getOptions().setStartupDocType(docTypeIndex);
			if (tracked) DocumentTracker.recordStartupDocType(docTypeIndex);
		}
		String note = "";
		int changed = 0;
		if (menuFontCombo.getSelectedIndex() > -1) {
			String menuFontName = menuFontCombo.getSelectedItem().toString();
			if (!menuFontSaved.equals(menuFontName)) {
				changed = 1;
                context.getOptions().setMenuFont(menuFontName);
				if (tracked) DocumentTracker.recordMenuFont(menuFontName);
			}
		}
		if (fontSizeCombo.getSelectedIndex() > -1) {
			// fontSizeNamesShort lines up with the start of fontSizeValues; example: index 3 is
			// "10" and maps to 10.
			int fontSize = fontSizeValues[fontSizeCombo.getSelectedIndex()];
			if (fontSizeSaved != fontSize) {
				changed = 1;
                context.getOptions().setMenuFontSize(fontSize);
				if (tracked) DocumentTracker.recordMenuFontSize(fontSize);
			}
		}
		// A change to the menu font, its size or both adds a single entry to changedItems.
		if (changed != 0) {
			if (changedItems.length() > 0) {
				changedItems = changedItems.concat(",");
			}
			changedItems = changedItems.concat("\u83dc\u5355\u5b57\u4f53");
		}
		int maxMedia = (int) maxMediaSpinner.getValue();
		if (maxMediaSaved != maxMedia) {
            context.getOptions().setMaxMediaSize(maxMedia);
			if (tracked) DocumentTracker.recordMaxMediaSize(maxMedia);
		}
		if (contextMenuCombo != null) {
			int contextIndex = contextMenuCombo.getSelectedIndex();
			if (contextMenuSaved != contextIndex) {
                context.getOptions().setContextMenuType(contextIndex);
                context.isRecording();
			}
		}
	}

	/**
	 * Writes the sheet count and the default fonts for mode 0, adding an entry to changedItems for
	 * each changed font group.
	 */
	private void saveFontSettings(boolean tracked) {
		int tableCount = (int) tableCountSpinner.getValue();
		if (tableCountSaved != tableCount) {
            context.getOptions().setDefaultSheetCount(tableCount);
			if (tracked) DocumentTracker.recordSheetCount(tableCount);
		}
		String note = "";
		// 1: the western font changed, 2: only the standard font size changed
		int changed = 0;
		if (westFontCombo.getSelectedIndex() > -1) {
			String westFont = westFontCombo.getSelectedItem().toString();
			if (!westFontSaved.equals(westFont)) {
				changed = 1;
                context.getOptions().setDefaultLatinFont(westFont);
				if (tracked) DocumentTracker.recordWesternFont(westFont);
			}
		}
		if (stdFontSizeCombo.getSelectedIndex() > -1) {
			int stdFontSize = fontSizeValues[stdFontSizeCombo.getSelectedIndex()];
			if (stdFontSizeSaved != stdFontSize) {
				if (changed == 0) {
					changed = 2;
				}
                context.getOptions().setDefaultFontSize(stdFontSize);
				if (tracked) DocumentTracker.recordStandardFontSize(stdFontSize);
			}
		}
		// Example: a new western font with a new size gives code 1 and one western font entry; a
		// size change alone keeps code 2 and adds the size entry at the end.
		if (changed == 1) {
			if (changedItems.length() > 0) {
				changedItems = changedItems.concat(",");
			}
			changedItems = changedItems.concat("\u7528\u6237\u6807\u51c6\u897f\u6587\u5b57\u4f53");
		}
		if (chineseFontCombo.getSelectedIndex() > -1) {
			String chineseFont = chineseFontCombo.getSelectedItem().toString();
			if (!chineseFontSaved.equals(chineseFont)) {
				changed = 1;
                context.getOptions().setDefaultCjkFont(chineseFont);
				if (tracked) DocumentTracker.recordChineseFont(chineseFont);
				if (changedItems.length() > 0) {
					changedItems = changedItems.concat(",");
				}
				changedItems = changedItems.concat("\u7528\u6237\u6807\u51c6\u4e2d\u6587\u5b57\u4f53");
			}
		}
		if (changed == 2) {
			if (changedItems.length() > 0) {
				changedItems = changedItems.concat(",");
			}
			changedItems = changedItems.concat("\u7528\u6237\u6807\u51c6\u5b57\u578b\u5927\u5c0f");
		}
	}

	/**
	 * Reads the user name, initials and address, keeping them as the originals that saveUserInfo
	 * compares against, and builds the user page.
	 */
	private void loadUserInfo() {
        userNameOriginal = context.getOptions().getUserName();
        abbrOriginal = context.getOptions().getUserInitials();
        addressOriginal = context.getOptions().getAddress();
        userInfoTitle = new ETitle("\u7528\u6237\u4fe1\u606f", titleWidth);
        userInfoTitle.added(userPanel, LayoutMetrics.gap, 0);
        userNameField = new ETextField(userNameOriginal, DialogMetrics2.userFieldWidth);
        userNameField.added(userPanel, margin, userInfoTitle.getY() + LayoutMetrics.titleHeight, new ELabel("\u7528\u6237\u540d(U):", 'U'), -1, this);
        // Both text fields accept at most 50 characters.
        userNameField.setLimit(50);
        abbrField = new ETextField(abbrOriginal, LayoutMetrics.buttonWidth);
        abbrField.added(userPanel, margin, userNameField.getY() + LayoutMetrics.fieldHeight + LayoutMetrics.rowGap, new ELabel("\u7f29\u5199(I):", 'I'), -1, this);
        abbrField.setLimit(50);
        addressArea = new ETextArea(addressOriginal, DialogMetrics2.userFieldWidth, DialogMetrics2.addressRows, false);
        addressArea.setScrollable(true);
        addressArea.setLineWrap(true);
        addressArea.added(userPanel, margin, abbrField.getY() + LayoutMetrics.fieldHeight + LayoutMetrics.rowGap, new ELabel("\u901a\u8baf\u5730\u5740(D):", 'd'), -1, this);
	}

	/**
	 * Writes the user fields that changed; only the name is trimmed before comparison, and the
	 * value setUserName returns is what gets recorded.
	 */
	private void saveUserInfo() {
        boolean tracked = context.isRecording();
		String userName = userNameField.getText().trim();
		if (!userNameOriginal.equals(userName)) {
			String savedName = context.getOptions().setUserName(context, userName);
			if (tracked) DocumentTracker.recordUserName(savedName);
		}
		String abbr = abbrField.getText();
		if (!abbrOriginal.equals(abbr)) {
            context.getOptions().setUserInitials(abbr);
			if (tracked) DocumentTracker.recordUserInitials(abbr);
		}
		String address = addressArea.getText();
		if (!addressOriginal.equals(address)) {
            context.getOptions().setAddress(address);
			if (tracked) DocumentTracker.recordAddress(address);
		}
	}

	/**
	 * Builds the recalculation page from the options and the active document, then selects the
	 * stored calculation mode.
	 */
	private void createRecalcControls() {
		// Without an active document the precision and 1904 flags keep their false defaults.
		if (document != null) {
            precisionSaved = context.getOptions().isAccurate(document);
            dateSystem1904Saved = context.getOptions().isDate1904(document);
		}
        FontMetrics metrics = (TextFontMetrics) FontCache.getFontMetrics(UIConstants.FONT);
        recalcModeIndex = context.getOptions().getCalculationMode();
        recalcBeforeSaveSaved = context.getOptions().isRecalcBeforeSave();
        new ETitle("\u91cd\u8fd0\u7b97", titleWidth).added(recalcPanel, LayoutMetrics.gap, 0);
		int radioX = margin + DialogMetrics2.radioIndent;
        autoRecalcRadio = new ERadioButton("\u81ea\u52a8\u91cd\u7b97(A)", true, 'A');
        autoRecalcRadio.added(recalcPanel, radioX, LayoutMetrics.rowGap + LayoutMetrics.titleHeight);
        manualRecalcRadio = new ERadioButton("\u624b\u52a8\u91cd\u7b97(M)", false, 'M');
        manualRecalcRadio.added(recalcPanel, radioX, autoRecalcRadio.getY() + LayoutMetrics.radioHeight);
        recalcBeforeSaveBox = new ECheckBox("\u4fdd\u5b58\u524d\u81ea\u52a8\u91cd\u7b97(U)", recalcBeforeSaveSaved, 'U', this);
        recalcBeforeSaveBox.added(recalcPanel, radioX + LayoutMetrics.radioHeight, manualRecalcRadio.getY() + LayoutMetrics.radioHeight);
        excludeRecalcRadio = new ERadioButton("\u9664\u6a21\u62df\u8fd0\u7b97\u8868\u5916\u81ea\u52a8\u91cd\u7b97(T)", false, 'T');
        excludeRecalcRadio.added(recalcPanel, radioX, recalcBeforeSaveBox.getY() + LayoutMetrics.rowHeight);
        // The dialog is the group's listener, so selected() is called when the user picks another
        // mode.
        recalcModeGroup = new EButtonGroup(new ERadioButton[]{autoRecalcRadio, manualRecalcRadio, excludeRecalcRadio}, this, this);
		int buttonWidth = LayoutMetrics.rowHeight + LayoutMetrics.gap + Math.max(metrics.stringWidth("\u91cd\u7b97\u6240\u6709\u5de5\u4f5c\u8868(F9)(N)"), metrics.stringWidth("\u91cd\u7b97\u5f53\u524d\u5de5\u4f5c\u8868(S)"));
        recalcAllButton = new EButton("\u91cd\u7b97\u6240\u6709\u5de5\u4f5c\u8868(F9)(N)", 'N', recalcPanel, margin, DialogMetrics2.recalcButtonY, buttonWidth, this);
        recalcCurrentButton = new EButton("\u91cd\u7b97\u5f53\u524d\u5de5\u4f5c\u8868(S)", 'S', recalcPanel, margin, DialogMetrics2.recalcButtonY + LayoutMetrics.buttonGap + LayoutMetrics.buttonHeight, buttonWidth, this);
        new ETitle("\u8fed\u4ee3\u8ba1\u7b97(I)", titleWidth).added(recalcPanel, LayoutMetrics.gap, DialogMetrics2.iterationTitleY);
        iterativeSaved = context.getOptions().isIteration(document);
        iterativeCalcBox = new ECheckBox("\u8fed\u4ee3\u8ba1\u7b97(I)", iterativeSaved, 'I', this);
        iterativeCalcBox.added(recalcPanel, radioX, DialogMetrics2.iterationTitleY + LayoutMetrics.titleHeight);
        // The iteration count shown in the field is read with getTabWidth for the document.
        iterationCount = context.getOptions().getTabWidth(document);
        maxIterationsField = new ETextField(String.valueOf(iterationCount), LayoutMetrics.buttonWidth);
        maxIterationsField.added(recalcPanel, margin, iterativeCalcBox.getY() + LayoutMetrics.buttonHeight, new ELabel("\u6700\u591a\u8fed\u4ee3\u6b21\u6570(E):", 'E'), LayoutMetrics.gap + metrics.stringWidth("\u6700\u591a\u8fed\u4ee3\u6b21\u6570(E):"), this);
        maxIterationsField.setEnabled(iterativeCalcBox.isSelected());
        maxError = context.getOptions().getScaleFactor(document);
        maxErrorField = new ETextField(DoubleUtil.format(maxError, 15), LayoutMetrics.buttonWidth);
        maxErrorField.added(recalcPanel, (baseWidth - margin) / 2, maxIterationsField.getY(), new ELabel("\u6700\u5927\u8bef\u5dee(C):", 'C'), LayoutMetrics.gap + metrics.stringWidth("\u6700\u5927\u8bef\u5dee(C):"), this);
        maxErrorField.setEnabled(iterativeCalcBox.isSelected());
        new ETitle("\u7535\u5b50\u8868\u683c\u9009\u9879", titleWidth).added(recalcPanel, LayoutMetrics.gap, DialogMetrics2.workbookTitleY);
        precisionBox = new ECheckBox("\u7cbe\u786e\u5ea6\u4ee5\u663e\u793a\u503c\u4e3a\u51c6(P)", precisionSaved, 'P', this);
        precisionBox.added(recalcPanel, margin, DialogMetrics2.workbookTitleY + LayoutMetrics.titleHeight);
        dateSystem1904Box = new ECheckBox("1904 \u5e74\u65e5\u671f\u7cfb\u7edf(D)", dateSystem1904Saved, 'D', this);
        dateSystem1904Box.added(recalcPanel, (baseWidth - margin) / 2, precisionBox.getY());
        // Runs after the group exists; the before-save box is enabled only for index 1, the manual
        // mode radio.
        recalcModeGroup.setSelectIndex(recalcModeIndex);
        recalcBeforeSaveBox.setEnabled(recalcModeIndex == 1);
        recalcAllButton.addActionListener(this);
        recalcCurrentButton.addActionListener(this);
        iterativeCalcBox.addActionListener(this);
	}

	/**
	 * Writes the recalculation settings; it relies on validateIterativeInput having run first,
	 * because that method updates iterationCount, maxError and their change flags.
	 */
	private void saveRecalcSettings() {
		int recalcMode = recalcModeGroup.getSelectIndex();
		if (recalcModeIndex != recalcMode) {
            context.getOptions().setCalcMode(context, recalcMode);
			if (context.isRecording()) DocumentTracker.recordCalculationMode(recalcMode);
		}
		boolean iterativeSelected = iterativeCalcBox.isSelected();
		// The iteration count and maximum error are written only while iterative calculation is
		// checked and their text was changed.
		if (iterativeSelected) {
			if (iterCountChanged) {
                context.getOptions().setMaxIterations(document, iterationCount);
			}
			if (maxErrorChanged) {
                context.getOptions().setMaxChange(document, maxError);
			}
		}
		if (iterativeSelected != iterativeSaved) {
            context.getOptions().setIteration(document, iterativeSelected);
		}
		boolean date1904Selected = dateSystem1904Box.isSelected();
		if (date1904Selected != dateSystem1904Saved) {
			// The 1904 flag is written to a document only when one is active, though the change is
			// still recorded.
			if (document != null) {
                context.getOptions().setDate1904(document, date1904Selected);
			}
			if (context.isRecording()) DocumentTracker.recordDate1904(date1904Selected);
		}
        boolean b = recalcBeforeSaveBox.isSelected();
        if (b != recalcBeforeSaveSaved) {
            context.getOptions().setRecalcBeforeSave(b);
            if (context.isRecording()) DocumentTracker.recordRecalcBeforeSave(b);
        }
    }

	@Override
	public void actionPerformed(ActionEvent event) {
		Object source = event.getSource();
		if (source == ok) {
            applyChanges();
			if (resultListener != null) {
				boolean modified = false;
				if (reviseOptionsPanel != null) {
					// The revise panel's revisionChanged flag is passed to the result listener.
					modified = ((EditOptionsPanel) reviseOptionsPanel).revisionChanged;
				}
                resultListener.execute(modified, 37, 0);
			}
		} else if (source == recentFilesBox) {
			// Checking the box by hand restores the last value, or 9 when none is remembered, and
			// focuses the editor with its text selected; unchecking blanks the editor.
			if (autoCheckRecent) {
				if (recentFilesBox.isSelected()) {
					if (recentFilesValue == 0) {
						recentFilesValue = 9;
					}
                    recentFilesSpinner.setValue(recentFilesValue);
                    recentFilesSpinner.getEditor().selectAll();
                    recentFilesSpinner.requestFocus();
				} else {
                    recentFilesSpinner.getEditor().setText("");
				}
			}
		} else if (source == recalcAllButton) {
            // Recalculation runs at once on the active sheet, independent of OK.
            context.getOptions().calculateAll(document.getActiveSheet());
            if (context.isRecording()) DocumentTracker.recordCalculateAll();
		} else if (source == recalcCurrentButton) {
            context.getOptions().calculateSheet(document.getActiveSheet());
            if (context.isRecording()) DocumentTracker.recordCalculateSheet();
		} else if (source == upgradeButton && upgradeButton != null) {
            // Marks that the upgrade options may have changed, so applyChanges compares
            // UpgradeDialog's static values.
            upgradeOpened = true;
            new UpgradeDialog(context, this, true);
		} else if (source == compatPanel.fontReplaceButton) {
			// Opens the replacement dialog when the document has replaceable fonts, otherwise
			// shows a message.
			if (FontUtils.canReplaceFonts(document)) {
				new FontReplaceDialog(this, true, FontUtils.getReplaceableFonts(document), document, resultListener);
			} else {
				MessageBox.showMessage(this, "w11004");
			}
		} else if (source == iterativeCalcBox) {
            // The two iteration fields are editable only while iterative calculation is checked.
            maxIterationsField.setEnabled(iterativeCalcBox.isSelected());
            maxErrorField.setEnabled(iterativeCalcBox.isSelected());
        }
    }

	/**
	 * Runs the OK path: validate the current tab, cross-check the edit, security and file pages,
	 * hide the dialog, save each visited page, persist the options and close; any validation
	 * failure returns with the offending tab selected.
	 */
	protected void applyChanges() {
        // Reset before validation so a veto from validateTab can be seen in the test that follows.
        tabChangeAccepted = true;
        AppContext2 ctx = context;
        validateTab(document, lastTab);
		if (!tabChangeAccepted) {
			return;
		}
		if (lastTab == TAB_FILE) {
            filePanel.onSaveTypeChanged();
		}
		if (lastTab == TAB_SECURITY) {
			// On the security tab, bad passwords stop here without a tab change, and an invalid
			// edit page moves the selection to the edit tab.
			if (securityPanel != null && securityPanel.getComponentCount() != 0 && !securityPanel.validatePasswords()) {
				return;
			}
			if (editPanel != null && editPanel.getComponentCount() != 0 && editPanel.isUndoChanged() && !editPanel.validateInput()) {
                lastTab = TAB_EDIT;
                tabbedPane.setSelectedIndex(lastTab);
				return;
			}
		} else if (editPanel != null && editPanel.getComponentCount() != 0 && editPanel.isUndoChanged() && !editPanel.validateInput()) {
			if (lastTab != TAB_EDIT) {
                lastTab = TAB_EDIT;
                tabbedPane.setSelectedIndex(lastTab);
			}
			return;
		} else if (securityPanel != null && securityPanel.getComponentCount() != 0 && !securityPanel.validatePasswords()) {
            lastTab = TAB_FILE;
            tabbedPane.setSelectedIndex(lastTab);
			return;
		}
		// An unacceptable save type selects the file tab and calls runInBackground before
		// returning; otherwise the file settings are applied here, before the dialog is hidden.
		if (filePanel != null && filePanel.getComponentCount() != 0) {
			if (!filePanel.validateSaveType()) {
                lastTab = TAB_FILE;
                tabbedPane.setSelectedIndex(lastTab);
                filePanel.runInBackground();
				return;
			}
            filePanel.applySettings();
		}
        setVisible(false);
		if (viewPanel != null && viewPanel.getComponentCount() != 0) {
            viewPanel.applyChanges(document.getActiveSheet());
		}
		if (editPanel != null && editPanel.getComponentCount() != 0) {
            editPanel.saveSettings();
		}
		if (printPanel != null && printPanel.getComponentCount() != 0) {
            printPanel.applySettings();
		}
		if (note4 != null && note4.getComponentCount() != 0) {
            note4.applySettings();
		}
		if (customListPanel != null && customListPanel.getComponentCount() != 0) {
            ((OptionPage) customListPanel).save(true);
		}
		if (recalcPanel != null && recalcPanel.getComponentCount() != 0) {
			// Iterative inputs are checked just before saving them; a failure selects the
			// recalculation tab and focuses the field flagged in errorFlags, the count field
			// first.
			if (!validateIterativeInput()) {
                lastTab = TAB_RECALC;
                tabbedPane.setSelectedIndex(lastTab);
				if ((errorFlags & 1) != 0) {
                    maxIterationsField.requestFocus();
				} else {
					if ((errorFlags & 2) != 0) {
                        maxErrorField.requestFocus();
					}
				}
				return;
			}
            saveRecalcSettings();
		}
		if (reviseOptionsPanel != null && reviseOptionsPanel.getComponentCount() != 0) {
            ((EditOptionsPanel) reviseOptionsPanel).saveSettings();
		}
		if (userPanel != null && userPanel.getComponentCount() != 0) {
            saveUserInfo();
		}
		if (securityPanel != null && securityPanel.getComponentCount() != 0) {
            securityPanel.saveSettings();
		}
		if (compatPanel != null && compatPanel.getComponentCount() != 0) {
            compatPanel.applySettings();
		}
		if (spellArea != null && spellArea.getComponentCount() != 0) {
            spellArea.saveSettings();
		}
		if (note3 != null && note3.getComponentCount() != 0) {
            note3.apply();
		}
		if (generalPanel != null && generalPanel.getComponentCount() != 0) {
            // The general page is saved after the others; the R1C1 change is applied with the
            // context and recorded.
            saveAllSettings();
			boolean selected = refFormatBox.isSelected();
			if (refFormatSaved != selected) {
				ctx.getOptions().setR1C1Style(ctx, selected);
				DocumentTracker.recordR1C1(ctx, selected);
			}
		}
		if (upgradeOpened) {
			boolean tracked = ctx.isRecording();
			// The upgrade dialog keeps its current and saved options in static fields, and each
			// pair that differs is written.
			if (UpgradeDialog.checkOption != UpgradeDialog.savedCheckOption) {
				ctx.getOptions().setUpgradeCheckOption(UpgradeDialog.checkOption);
				if (tracked) DocumentTracker.recordUpgradeCheckOption(UpgradeDialog.checkOption);
			}
			if (UpgradeDialog.notifyOption != UpgradeDialog.savedNotifyOption) {
				ctx.getOptions().setUpgradeNotifyOption(UpgradeDialog.notifyOption);
				if (tracked) DocumentTracker.recordUpgradeNotifyOption(UpgradeDialog.notifyOption);
			}
			if (UpgradeDialog.sourceOption != UpgradeDialog.savedSourceOption) {
				ctx.getOptions().setUpgradeSourceOption(UpgradeDialog.sourceOption);
			}
		}
		// turning "precision as displayed" on needs a confirmation after the dialog is closed
		int promptLater = 0;
		boolean precision = false;
		if (recalcPanel != null && recalcPanel.getComponentCount() != 0) {
            precision = precisionBox.isSelected();
			// Turning the option off is applied at once; turning it on waits for the prompt after
			// close and is applied only when the prompt returns 0.
			if (precision != precisionSaved) {
				if (precision) {
					promptLater = 1;
				} else {
					if (document != null) {
						ctx.getOptions().setPrecisionAsDisplayed(ctx, precision, document);
					}
					DocumentTracker.recordPrecisionAsDisplayed(precision);
				}
			}
		}
        // Options are persisted before the dialog closes and before the prompt below.
        ctx.getOptions().save();
        close();
		if (promptLater != 0) {
			if (MessageBox.prompt("w20548") == 0) {
                ctx.getOptions().applyPrecisionAsDisplayed(ctx, precision);
				DocumentTracker.recordPrecisionAsDisplayed(precision);
			}
		}
	}

	@Override
	public void keyPressed(KeyEvent event) {
        int keyCode = event.getKeyCode();
		// arrow keys, Enter and Alt do not count as editing
		if (keyCode != 40 && keyCode != 38 && keyCode != 10 && keyCode != 18) {
            keyEdited = true;
		}
	}

	@Override
	public void keyTyped(KeyEvent event) {
        // Typed characters other than these four count as editing the spinner text.
        char keyChar = event.getKeyChar();
		if (keyChar != '(' && keyChar != '&' && keyChar != '\n' && keyChar != '\u0012') {
            keyEdited = true;
		}
	}

	@Override
	public void keyReleased(KeyEvent event) {
        String text = recentFilesSpinner.getEditor().getText().trim();
        keyEdited = false;
        autoCheckRecent = false;
        recentFilesBox.setSelected(text.length() > 0);
        autoCheckRecent = true;
    }

	/**
	 * Validates one page before leaving it, clearing tabChangeAccepted on failure; pages without a
	 * branch here pass.
	 */
	private void validateTab(Document2 document, int tabIndex) {
		if (tabIndex == TAB_GENERAL) {
			// The recent-files count is checked only while its box is checked, and a blank editor
			// is allowed; the other two spinners must hold a number.
			if (recentFilesBox.isSelected()) {
                validateSpinner(recentFilesSpinner, 1, 9, true);
				if (!tabChangeAccepted) {
					return;
				}
			}
            validateSpinner(maxMediaSpinner, 0, 50000, false);
			if (!tabChangeAccepted) {
				return;
			}
            validateSpinner(tableCountSpinner, 1, 255, false);
		} else {
			if (tabIndex == TAB_CUSTOM_LIST && document != null) {
				// A non-empty range that does not parse against the active sheet vetoes the switch
				// and focuses the range field; a blank range is accepted.
				if (((OptionPage) customListPanel).rangeField.getText().trim().length() > 0 && RangeFormat.parseRange(document.getActiveSheet(), ((OptionPage) customListPanel).rangeField) == null) {
					tabChangeAccepted = false;
					((OptionPage) customListPanel).rangeField.requestFocus();
				}
			} else {
				if (tabIndex == TAB_REVISE) {
					// An invalid revise page puts the selection back with listening off, so the
					// change event this raises skips validation.
					if (((EditOptionsPanel) reviseOptionsPanel).isInvalid()) {
						tabChangeListening = false;
						tabChangeAccepted = false;
                        tabbedPane.setSelectedIndex(lastTab);
					}
				} else {
					if (tabIndex == TAB_FILE) {
                        filePanel.validateInterval(true);
					}
				}
			}
		}
	}

	/**
	 * Checks one spinner's text for a whole number between min and max; on failure it vetoes the
	 * switch, puts the selection back with listening off, selects the text, shows a message and
	 * focuses the spinner.
	 */
	protected void validateSpinner(ESpinner spinner, int min, int max, boolean allowEmpty) {
        String text = spinner.getEditor().getText().trim();
        float value = (float) spinner.getValue(true);
		// 46 is '.', only whole numbers are accepted
		if (text.indexOf(46) > -1 || (String.valueOf(value).trim().equals("NaN") && (text.length() > 0 || !allowEmpty))) {
			tabChangeAccepted = false;
			tabChangeListening = false;
            tabbedPane.setSelectedIndex(lastTab);
			tabChangeListening = true;
			spinner.getEditor().selectAll();
			MessageBox.showMessage(this, "w10085");
			spinner.requestFocus();
		} else if (value > max || value < min) {
			tabChangeAccepted = false;
			tabChangeListening = false;
            tabbedPane.setSelectedIndex(lastTab);
			tabChangeListening = true;
			spinner.getEditor().selectAll();
			MessageBox.showMessage(this, "w10327", DlgUtility.formatRange(min, max), "");
			spinner.requestFocus();
		}
	}

	/**
	 * Checks the two iteration fields only while iterative calculation is checked, returning false
	 * with a prompt and an errorFlags bit on the first error, and caching any new valid values for
	 * saveRecalcSettings.
	 */
	protected boolean validateIterativeInput() {
        errorFlags = 0;
		if (iterativeCalcBox.isSelected()) {
			try {
				int parseInt = Integer.parseInt(maxIterationsField.getText());
				// The count must lie between 1 and 32767; text that is not an integer goes to the
				// catch below.
				if (parseInt < 1 || parseInt > 32767) {
					MessageBox.prompt("w11437");
                    errorFlags |= 1;
					return false;
				}
				if (iterationCount != parseInt) {
					iterationCount = parseInt;
					iterCountChanged = true;
				}
			} catch (NumberFormatException e) {
				MessageBox.prompt("w10085");
                errorFlags |= 1;
				return false;
			}
            // The maximum error text is evaluated as a number in the document's formula context,
            // so the result, not the raw text, is checked and cached.
            double error = FormulaUtil.evaluateNumberInBook(document.getFormulaContext(), maxErrorField.getText());
			if (!DoubleUtil.isValid(error)) {
				MessageBox.prompt("w10768");
                errorFlags |= 2;
				return false;
			}
			// Zero passes; only negative results are rejected.
			if (error < 0.0d) {
				MessageBox.prompt("w11438");
                errorFlags |= 2;
				return false;
			}
			if (error != maxError) {
				maxError = error;
				maxErrorChanged = true;
			}
			return true;
		}
		return true;
	}

	@Override
	protected void extraAction() {
        tabbedPane.setAutoscrolls(false);
        tabbedPane = null;
		if (generalPanel != null && generalPanel.getComponentCount() != 0) {
            unitCombo.removeActionListener(this);
            newDocTypeCombo.removeActionListener(this);
            recentFilesBox.removeActionListener(this);
            recentFilesSpinner.getEditor().removeKeyListener(this);
            recentFilesSpinner.removeChangeListener(this);
            tableCountSpinner.removeChangeListener(this);
            maxMediaSpinner.removeChangeListener(this);
			if (upgradeButton != null) {
                upgradeButton.removeActionListener(this);
			}
            refFormatBox = null;
            charUnitBox = null;
            htmlPixelBox = null;
            recentFilesBox = null;
            recentFilesSpinner = null;
            tableCountSpinner = null;
            previewFontBox = null;
            residentOfficeBox = null;
            autoCanvasBox = null;
            unitCombo = null;
            newDocTypeCombo = null;
            entriesLabel = null;
            kilobyteLabel = null;
            menuFontCombo = null;
            westFontCombo = null;
            chineseFontCombo = null;
            fontSizeCombo = null;
            stdFontSizeCombo = null;
            maxMediaSpinner = null;
            upgradeButton = null;
            generalPanel = null;
		}
		if (recalcPanel != null && recalcPanel.getComponentCount() != 0) {
            recalcAllButton.removeActionListener(this);
            recalcCurrentButton.removeActionListener(this);
            autoRecalcRadio = null;
            excludeRecalcRadio = null;
            manualRecalcRadio = null;
            recalcBeforeSaveBox = null;
            iterativeCalcBox = null;
            maxIterationsField = null;
            maxErrorField = null;
            dateSystem1904Box = null;
            recalcModeGroup = null;
            recalcCurrentButton = null;
            recalcAllButton = null;
            recalcPanel = null;
            precisionBox = null;
		}
		if (userPanel != null && userPanel.getComponentCount() != 0) {
            userInfoTitle = null;
            userNameField = null;
            addressArea = null;
		}
		if (note4 != null && note4.getComponentCount() != 0) {
            note4.release();
		}
        context = null;
        startGc();
    }

	@Override
	public void selected(EButtonGroup group, int index) {
		if (group == recalcModeGroup) {
            recalcBeforeSaveBox.setEnabled(index == 1);
        }
    }

	@Override
	protected boolean autoCheck(Component component) {
		if (lastTab == TAB_SECURITY && !securityPanel.validatePasswords()) {
			return false;
		}
		return super.autoCheck(component);
	}

	/**
	 * Returns the security page's permissions, or null when no security page exists, as in mode
	 * -1.
	 */
	protected int[] getSecurityData() {
		if (securityPanel != null) {
			return securityPanel.getPermissions();
		}
		return null;
	}

	/**
	 * Passes the values to the security page; with no security page they are dropped.
	 */
	protected void setSecurityData(int[] values) {
		if (securityPanel != null) {
            securityPanel.setPermissions(values);
        }
    }
}
