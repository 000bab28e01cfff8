package app.options.proofing;

import app.doc.api.control.DocumentController;
import emo.doors.Document2;
import emo.ebeans.ColorBox;
import emo.ebeans.EBeanUtilities;
import emo.ebeans.EButton;
import emo.ebeans.EButtonGroup;
import emo.ebeans.EButtonGroupListener;
import emo.ebeans.EComboBox;
import emo.ebeans.EDialog;
import emo.ebeans.ELabel;
import emo.ebeans.EList;
import emo.ebeans.EPanel;
import emo.ebeans.EPassword;
import emo.ebeans.ESpinner;
import emo.ebeans.ETextArea;
import emo.ebeans.ETextField;
import emo.ebeans.EToggleButton;
import emo.ebeans.Fireable;
import emo.ebeans.Groupable;
import emo.ebeans.UIConstants;
import emo.system.AppContext2;

import app.dialog.prefs.CalcOptionsPanel;
import app.dialog.prefs.CustomListPanel;
import app.dialog.prefs.DefaultFontsPanel;
import app.dialog.prefs.EditOptionsPanel;
import app.dialog.prefs.ViewDirectionPanel;
import print.settings.DocumentPrintOptions;
import app.ui.options.CharSpacingPanel;
import app.ui.options.DelimitedTextPanel;
import app.ui.options.PrintOptionsPanel;
import app.ui.options.SpellCheckPanel;

import ui.LayoutMetrics;

import ui.dialog.DialogMetrics2;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FocusTraversalPolicy;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.JScrollPane;
import javax.swing.JToggleButton;
import javax.swing.JViewport;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;

public class OptionDialog extends EDialog implements ActionListener, EButtonGroupListener, FocusListener {

	private static int initState;
	public Document2 docView;
	public AppContext2 app;
	// last selected tab index per dialog mode
	private static int generalTabIndex = -1;
	private static int displayTabIndex = -1;
	private static int checkTabIndex = -1;
	private static int defaultTabIndex = -1;
	boolean hasDocumentTheme;
	boolean featureEnabled;
	public int dialogMode;
	public DocumentController callback;
	private SelectableButtonGroup buttonGroup;
	private EToggleButton generalButton;
	private EToggleButton formulaButton;
	private EToggleButton checkButton;
	private EToggleButton saveButton;
	private EToggleButton languageButton;
	private EToggleButton customListButton;
	private EToggleButton advancedButton;
	private EToggleButton displayButton;
	private EToggleButton layoutButton;
	private EToggleButton upgradeButton;
	private EPanel contentPanel;
	private JScrollPane scrollPane;
	private BaseOptionsPanel generalPage;
	private CalcOptionsPanel formulaPage;
	private SpellCheckOptionPanel checkPage;
	private SaveOptionPanel savePage;
	private LanguageOptionPanel languagePage;
	private CustomListPanel customListPage;
	private SaveOptionsPanel advancedPage;
	private PrintOptionsPanel displayPage;
	private PunctuationPanel layoutPage;
	private UpgradePanel upgradePage;

	public OptionDialog(AppContext2 app, Frame frame, boolean modal, int mode, DocumentController callback, int tabIndex) {
		super(frame, modal);
		initialize(app, mode, callback, tabIndex);
	}

	public OptionDialog(AppContext2 app, EDialog dialog, boolean modal, int mode, DocumentController callback, int tabIndex) {
		super(dialog, modal);
		initialize(app, mode, callback, tabIndex);
	}

	private void initialize(AppContext2 appContext, int dialogMode, DocumentController callback, int tabIndex) {
		app = appContext;
		hasDocumentTheme = appContext.getThemeHolder().theme != null;
		featureEnabled = appContext.getFeatureSet().isEnabled(662);
		docView = appContext.getViewManager().getActiveDocument();
		this.setTitle("选项"); //$NON-NLS-1$
		// set dialog mode and callback
		this.dialogMode = dialogMode;
		this.callback = callback;

		// if a tab index is passed, set it to selected index
		if (tabIndex > -1)
			setSelectedIndex(tabIndex);

		buildLayout(); // adds all components
	}

	private void buildLayout() {
		EPanel leftPanel = new EPanel();
		leftPanel.setOpaque(false);
		leftPanel.setBounds(0, 0, DialogMetrics2.panelWidth, DialogMetrics2.panelHeight);
		addModeButtons(leftPanel);
		leftPanel.added(panel, 0, 0);

		EPanel rightPanel = new EPanel();

		// contentPanel will contain the page of the selected tab
		contentPanel = new EPanel();
		contentPanel.setBounds(LayoutMetrics.gap + DialogMetrics2.panelWidth, 0, DialogMetrics2.contentWidth,
				DialogMetrics2.panelHeight);

		// contentPanel is added to scroll pane
		scrollPane = EBeanUtilities.getPane(contentPanel, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
		scrollPane.getViewport().setBackground(Color.white);
		scrollPane.setSize(DialogMetrics2.contentWidth, DialogMetrics2.panelHeight);
		scrollPane.getVerticalScrollBar().setUnitIncrement(10);

		// scroll pane is added to rightPanel
		EBeanUtilities.added(scrollPane, rightPanel, 0, 0, DialogMetrics2.contentWidth, DialogMetrics2.panelHeight);
		scrollPane.setActionMap(null);

		// rightPanel is added to panel
		rightPanel.setBounds(LayoutMetrics.gap + DialogMetrics2.panelWidth, 0, DialogMetrics2.contentWidth,
				DialogMetrics2.panelHeight);
		panel.add(rightPanel);
		rightPanel.added(panel, LayoutMetrics.gap + DialogMetrics2.panelWidth, 0);

		int selectedIndex = getSelectedIndex();
		if (selectedIndex == -1) {
			buttonGroup.setSelectIndex(0);
			selected(buttonGroup, 0);
		} else {
			buttonGroup.setSelectIndex(selectedIndex);
			selected(buttonGroup, selectedIndex);
		}
		// add ok and cancel buttons to panel
		ok = new EButton("确定", panel,
				DialogMetrics2.rightEdge - LayoutMetrics.padding * 2
						- LayoutMetrics.margin,
				DialogMetrics2.panelHeight + LayoutMetrics.gap, this);

		ok.addActionListener(this);

		cancel = new EButton("取消", panel,
				DialogMetrics2.rightEdge - LayoutMetrics.padding * 2 - LayoutMetrics.margin + LayoutMetrics.margin
						+ LayoutMetrics.padding,
				ok.getY(), this);

		// state is kept in a static field for later dialogs
		initState = init(initState, DialogMetrics2.rightEdge, ok.getY() + LayoutMetrics.rowGap + 3);
		show();
	}

	private void addModeButtons(EPanel leftPanel) {
		switch (dialogMode) {
		case 0: {
			buttonGroup = new SelectableButtonGroup(this, 8, this, ok, this);
			buttonGroup.setMode(3);
			generalButton = createModeButton(buttonGroup, leftPanel, "常规", 0);
			formulaButton = createModeButton(buttonGroup, leftPanel, "公式", 1);
			checkButton = createModeButton(buttonGroup, leftPanel, "校对", 2);
			saveButton = createModeButton(buttonGroup, leftPanel, "保存", 3);
			if (app.edition == '\u0000') {
				languageButton = createModeButton(buttonGroup, leftPanel, (String) "语言", 4);
				customListButton = createModeButton(buttonGroup, leftPanel, (String) "自定义列表", 5);
				advancedButton = createModeButton(buttonGroup, leftPanel, (String) "高级", 6);
				upgradeButton = createModeButton(buttonGroup, leftPanel, (String) "升级", 7);
			} else {
				customListButton = createModeButton(buttonGroup, leftPanel, (String) "自定义列表", 4);
				advancedButton = createModeButton(buttonGroup, leftPanel, (String) "高级", 5);
				upgradeButton = createModeButton(buttonGroup, leftPanel, (String) "升级", 6);
			}
			break;
		}
		case 1: {
			buttonGroup = new SelectableButtonGroup(this, 8, this, ok, this);
			buttonGroup.setMode(3);
			generalButton = createModeButton(buttonGroup, leftPanel, "常规", 0);
			displayButton = createModeButton(buttonGroup, leftPanel, "显示", 1);
			checkButton = createModeButton(buttonGroup, leftPanel, "校对", 2);
			saveButton = createModeButton(buttonGroup, leftPanel, "保存", 3);
			layoutButton = createModeButton(buttonGroup, leftPanel, "版式", 4);
			if (app.edition == '\u0000') {
				languageButton = createModeButton(buttonGroup, leftPanel, (String) "语言", 5);
				advancedButton = createModeButton(buttonGroup, leftPanel, (String) "高级", 6);
				upgradeButton = createModeButton(buttonGroup, leftPanel, (String) "升级", 7);
			} else {
				advancedButton = createModeButton(buttonGroup, leftPanel, (String) "高级", 5);
				upgradeButton = createModeButton(buttonGroup, leftPanel, (String) "升级", 6);
			}
			break;
		}
		case 2: {
			buttonGroup = new SelectableButtonGroup(this, 7, this, ok, this);
			buttonGroup.setMode(3);
			generalButton = createModeButton(buttonGroup, leftPanel, "常规", 0);
			checkButton = createModeButton(buttonGroup, leftPanel, "校对", 1);
			saveButton = createModeButton(buttonGroup, leftPanel, "保存", 2);
			layoutButton = createModeButton(buttonGroup, leftPanel, "版式", 3);
			if (app.edition == '\u0000') {
				languageButton = createModeButton(buttonGroup, leftPanel, (String) "语言", 4);
				advancedButton = createModeButton(buttonGroup, leftPanel, (String) "高级", 5);
				upgradeButton = createModeButton(buttonGroup, leftPanel, (String) "升级", 6);
			} else {
				advancedButton = createModeButton(buttonGroup, leftPanel, (String) "高级", 4);
				upgradeButton = createModeButton(buttonGroup, leftPanel, (String) "升级", 5);
			}
			break;
		}
		case 3: {
			buttonGroup = new SelectableButtonGroup(this, 5, this, ok, this);
			buttonGroup.setMode(3);
			generalButton = createModeButton(buttonGroup, leftPanel, "常规", 0);
			saveButton = createModeButton(buttonGroup, leftPanel, "保存", 1);
			if (app.edition == '\u0000') {
				languageButton = createModeButton(buttonGroup, leftPanel, (String) "语言", 2);
				advancedButton = createModeButton(buttonGroup, leftPanel, (String) "高级", 3);
				upgradeButton = createModeButton(buttonGroup, leftPanel, (String) "升级", 4);
			} else {
				advancedButton = createModeButton(buttonGroup, leftPanel, (String) "高级", 2);
				upgradeButton = createModeButton(buttonGroup, leftPanel, (String) "升级", 3);
			}
			break;
		}
		default: {
			buttonGroup = new SelectableButtonGroup(this, 5, this, ok, this);
			buttonGroup.setMode(3);
			generalButton = createModeButton(buttonGroup, leftPanel, "常规", 0);
			saveButton = createModeButton(buttonGroup, leftPanel, "保存", 1);
			if (app.edition == '\u0000') {
				languageButton = createModeButton(buttonGroup, leftPanel, (String) "语言", 2);
				advancedButton = createModeButton(buttonGroup, leftPanel, (String) "高级", 3);
				upgradeButton = createModeButton(buttonGroup, leftPanel, (String) "升级", 4);
			} else {
				advancedButton = createModeButton(buttonGroup, leftPanel, (String) "高级", 2);
				upgradeButton = createModeButton(buttonGroup, leftPanel, (String) "升级", 3);
			}
		}
		}
		buttonGroup.addEButtonGroupListener(this);
	}

	private EToggleButton createModeButton(EButtonGroup buttonGroup, EPanel panel, String text,
			int i) {
		// no upgrade button when OS is 0
		if (UIConstants.OS == 0) {
			if ("升级".equals(text)) {
				return null;
			}
		}
		EToggleButton button = new FlatToggleButton(this, text, null, false);
		button.setPreferredSize(new Dimension(DialogMetrics2.panelWidth - 2, DialogMetrics2.rowHeight));
		button.setUI(new FrameEdge(this, this, i == 0));
		buttonGroup.add(button);
		panel.setLayout(null);
		EBeanUtilities.added(button, panel, 1,
				i * (DialogMetrics2.rowHeight + LayoutMetrics.rowSpacing) + 1, DialogMetrics2.panelWidth - 2,
				DialogMetrics2.rowHeight);
		return button;
	}

	private int indexOfButton(final JToggleButton button) {
		for (int i = 0; i < buttonGroup.buttons.length; ++i) {
			if (buttonGroup.buttons[i] == button) {
				return i;
			}
		}
		return -1;
	}

	private OptionPanel currentPage() {
		final int src = (app.edition <= '\u0000' && app.editionInfo == null) ? 0 : 1;
		OptionPanel op = null;
		switch (dialogMode) {
		case 0: {
			switch (generalTabIndex) {
			case 0: {
				op = generalPage;
				break;
			}
			case 1: {
				op = formulaPage;
				break;
			}
			case 2: {
				op = checkPage;
				break;
			}
			case 3: {
				op = savePage;
				break;
			}
			case 4: {
				op = ((src != 0) ? customListPage : languagePage);
				break;
			}
			case 5: {
				op = ((src != 0) ? advancedPage : customListPage);
				break;
			}
			case 6: {
				op = advancedPage;
				break;
			}
			case 7: {
				op = upgradePage;
				break;
			}
			}
			break;
		}
		case 1: {
			switch (displayTabIndex) {
			case 0: {
				op = generalPage;
				break;
			}
			case 1: {
				op = displayPage;
				break;
			}
			case 2: {
				op = checkPage;
				break;
			}
			case 3: {
				op = savePage;
				break;
			}
			case 4: {
				op = layoutPage;
				break;
			}
			case 5: {
				op = ((src != 0) ? advancedPage : languagePage);
				break;
			}
			case 6: {
				op = advancedPage;
				break;
			}
			case 7: {
				op = upgradePage;
				break;
			}
			}
			break;
		}
		case 2: {
			switch (checkTabIndex) {
			case 0: {
				op = generalPage;
				break;
			}
			case 1: {
				op = checkPage;
				break;
			}
			case 2: {
				op = savePage;
				break;
			}
			case 3: {
				op = layoutPage;
				break;
			}
			case 4: {
				op = ((src != 0) ? advancedPage : languagePage);
				break;
			}
			case 5: {
				op = advancedPage;
				break;
			}
			case 6: {
				op = upgradePage;
				break;
			}
			}
			break;
		}
		case 3: {
			switch (defaultTabIndex) {
			case 0: {
				op = generalPage;
				break;
			}
			case 1: {
				op = savePage;
				break;
			}
			case 2: {
				op = ((src != 0) ? advancedPage : languagePage);
				break;
			}
			case 3: {
				op = advancedPage;
				break;
			}
			case 4: {
				op = upgradePage;
				break;
			}
			}
			break;
		}
		default: {
			switch (defaultTabIndex) {
			case 0: {
				op = generalPage;
				break;
			}
			case 1: {
				op = savePage;
				break;
			}
			case 2: {
				op = ((src != 0) ? advancedPage : languagePage);
				break;
			}
			case 3: {
				op = advancedPage;
				break;
			}
			case 4: {
				op = upgradePage;
				break;
			}
			}
		}
		}
		return op;
	}

	@Override
	public void actionPerformed(final ActionEvent e) {
		if (e.getSource() == ok) {
			final OptionPanel opt = this.currentPage();
			if (opt != null && !opt.isApplicable()) {
				return;
			}
			this.releasePages();
			if (this.callback != null) {
				this.callback.execute(false, 37, 0);
			}
			this.close();
			if (UIConstants.OS == 1) {
				app.flags |= 0x80000000;
			}
		}
	}

	protected void releasePages() {
		if (generalPage != null && generalPage.getComponentCount() != 0) {
			generalPage.applySettings();
		}
		if (formulaPage != null && formulaPage.getComponentCount() != 0) {
			formulaPage.applySettings();
		}
		if (checkPage != null && checkPage.getComponentCount() != 0) {
			checkPage.applySettings();
		}
		if (savePage != null && savePage.getComponentCount() != 0) {
			savePage.applySettings();
		}
		if (languagePage != null && languagePage.getComponentCount() != 0) {
			languagePage.applySettings();
		}
		if (customListPage != null && customListPage.getComponentCount() != 0) {
			customListPage.applySettings();
		}
		if (advancedPage != null && advancedPage.getComponentCount() != 0) {
			advancedPage.applySettings();
		}
		if (displayPage != null && displayPage.getComponentCount() != 0) {
			displayPage.applySettings();
		}
		if (layoutPage != null && layoutPage.getComponentCount() != 0) {
			layoutPage.applySettings();
		}
		if (upgradePage != null && upgradePage.getComponentCount() != 0) {
			upgradePage.applySettings();
		}
		this.app.getOptions().save();
	}

	@Override
	public void selected(final EButtonGroup group, final int i) {
		final OptionPanel page = this.currentPage();
		if (page != null && !page.isApplicable()) {
			((FlatToggleButton) group.buttons[i]).setSelected(false);
			((FlatToggleButton) group.buttons[this.getSelectedIndex()]).setSelected(true);
			return;
		}
		this.scrollPane.setVerticalScrollBarPolicy(21);
		this.scrollPane.setHorizontalScrollBarPolicy(31);
		if (i < 0) {
			this.contentPanel.removeAll();

			if (this.generalPage == null) {
				switch (dialogMode) {
				case 0: {
					this.generalPage = new DefaultFontsPanel(app, this);
					break;
				}
				case 1: {
					this.generalPage = new BaseOptionsPanel(app, this);
					break;
				}
				case 2: {
					this.generalPage = new BaseOptionsPanel(app, this);
					break;
				}

				default:
					this.generalPage = new BaseOptionsPanel(app, this);
				}
			}
			this.showPage(this.generalPage);
			this.scrollPane.setVerticalScrollBarPolicy(20);
			this.setSelectedIndex(0);
			this.scrollPane.revalidate();
			return;
		}
		final FlatToggleButton b = (FlatToggleButton) group.buttons[i];
		if (b == this.generalButton && this.generalButton.isSelected()) {
			this.contentPanel.removeAll();
			this.setSelectedIndex(this.indexOfButton(b));

			if (this.generalPage == null) {
				switch (dialogMode) {
				case 0: {
					this.generalPage = new DefaultFontsPanel(app, this);
					break;
				}
				case 1: {
					this.generalPage = new BaseOptionsPanel(app, this);
					break;
				}
				case 2: {
					this.generalPage = new BaseOptionsPanel(app, this);
					break;
				}

				default:
					this.generalPage = new BaseOptionsPanel(app, this);
				}
			}
			this.showPage(this.generalPage);
			this.scrollPane.setVerticalScrollBarPolicy(20);
			this.scrollPane.revalidate();
		} else if (b == this.formulaButton) {
			this.contentPanel.removeAll();
			this.setSelectedIndex(this.indexOfButton(b));
			if (this.formulaPage == null) {
				this.formulaPage = new CalcOptionsPanel(this.app, this);
			}
			this.showPage(this.formulaPage);
		} else if (b == this.checkButton) {
			this.contentPanel.removeAll();
			this.setSelectedIndex(this.indexOfButton(b));

			switch (dialogMode) {
			case 0: {
				if (checkPage == null) {
					checkPage = new SpellCheckOptionPanel(app, this);
				}
				break;
			}
			case 1: {
				if (checkPage == null) {
					checkPage = new SpellCheckPanel(app, this);
				}
				break;
			}
			case 2: {
				if (checkPage == null) {
					checkPage = new SpellCheckOptionPanel(app, this);
				}
				break;
			}

			default:
				if (checkPage == null) {
					checkPage = new SpellCheckOptionPanel(app, this);
				}
			}
			this.showPage(this.checkPage);
		} else if (b == this.saveButton) {
			this.contentPanel.removeAll();
			this.setSelectedIndex(this.indexOfButton(b));

			switch (dialogMode) {
			case 0: {
				if (savePage == null) {
					savePage = new SaveOptionPanel(app, this);
				}
				break;
			}
			case 1: {
				if (savePage == null) {
					savePage = new DelimitedTextPanel(app, this);
				}
				break;
			}
			case 2: {
				if (savePage == null) {
					savePage = new SaveOptionPanel(app, this);
				}
				break;
			}

			default:
				if (savePage == null) {
					savePage = new SaveOptionPanel(app, this);
				}
			}
			this.showPage(this.savePage);
		} else if (b == this.languageButton) {
			this.contentPanel.removeAll();
			this.setSelectedIndex(this.indexOfButton(b));

			switch (dialogMode) {
			case 0: {
				if (languagePage == null) {
					languagePage = new ViewDirectionPanel(app, this);
				}
				break;
			}
			case 1: {
				if (languagePage == null) {
					languagePage = new LanguageOptionPanel(app, this);
				}
				break;
			}
			case 2: {
				if (languagePage == null) {
					languagePage = new LanguageOptionPanel(app, this);
				}
				break;
			}

			default:
				if (languagePage == null) {
					languagePage = new LanguageOptionPanel(app, this);
				}
			}
			this.showPage(this.languagePage);
			this.scrollPane.getVerticalScrollBar().setValue(0);
			this.scrollPane.revalidate();
		} else if (b == this.customListButton) {
			this.contentPanel.removeAll();
			this.setSelectedIndex(this.indexOfButton(b));
			if (this.customListPage == null) {
				this.customListPage = new CustomListPanel(this.app, this);
			}
			this.showPage(this.customListPage);
		} else if (b == this.advancedButton) {
			this.contentPanel.removeAll();
			this.setSelectedIndex(this.indexOfButton(b));

			switch (dialogMode) {
			case 0: {
				if (advancedPage == null) {
					advancedPage = new EditOptionsPanel(app, this);
				}
				break;
			}
			case 1: {
				if (advancedPage == null) {
					advancedPage = new app.ui.options.EditOptionsPanel(app, this);
				}
				break;
			}
			case 2: {
				if (advancedPage == null) {
					advancedPage = new print.settings.PrintOptionsPanel(app, this);
				}
				break;
			}

			default:
				if (advancedPage == null) {
					advancedPage = new SaveOptionsPanel(app, this);
				}
			}
			this.showPage(this.advancedPage);
			this.scrollPane.setVerticalScrollBarPolicy(22);
			this.scrollPane.revalidate();
		} else if (b == this.displayButton) {
			this.contentPanel.removeAll();
			this.setSelectedIndex(this.indexOfButton(b));
			if (this.displayPage == null) {
				this.displayPage = new PrintOptionsPanel(this.app, this);
			}
			this.showPage(this.displayPage);
		} else if (b == this.layoutButton) {
			this.contentPanel.removeAll();
			this.setSelectedIndex(this.indexOfButton(b));

			switch (dialogMode) {
			case 1: {
				if (layoutPage == null) {
					layoutPage = new CharSpacingPanel(app, this);
				}
				break;
			}
			case 2: {
				if (layoutPage == null) {
					layoutPage = new DocumentPrintOptions(app, this);
				}
				break;
			}

			default:
			}
			this.showPage(this.layoutPage);
		} else if (b == this.upgradeButton) {
			this.contentPanel.removeAll();
			this.setSelectedIndex(this.indexOfButton(b));

			if (this.upgradePage == null) {
				this.upgradePage = new UpgradePanel(app, this);
			}
			this.showPage(this.upgradePage);
		}
	}

	private void showPage(final EPanel panel) {
		this.contentPanel.setPreferredSize(panel.size());
		panel.added(this.contentPanel, 0, 0);
		this.revalidate();
		this.repaint();
	}

	public int[] getAdvancedValues() {
		if (advancedPage != null) {
			return advancedPage.getLimits();
		}
		return null;
	}

	public void setAdvancedValues(final int[] limits) {
		if (advancedPage != null) {
			advancedPage.setLimits(limits);
		}
	}

	private int getSelectedIndex() {
		switch (dialogMode) {
		case 0: {
			return this.generalTabIndex;
		}
		case 1: {
			return this.displayTabIndex;
		}
		case 2: {
			return this.checkTabIndex;
		}
		default:
			return this.defaultTabIndex;
		}
	}

	private void setSelectedIndex(int index) {
		switch (dialogMode) {
		case 0: {

			this.generalTabIndex = index;
			break;

		}
		case 1: {

			this.displayTabIndex = index;
			break;

		}
		case 2: {

			this.checkTabIndex = index;
			break;

		}
		default:

			this.defaultTabIndex = index;
		}
	}

	public int addLabel(String text, EPanel panel, int x, int y) {
		ELabel label = new ELabel(text);
		label.setBorder(BorderFactory.createEmptyBorder(LayoutMetrics.inset, LayoutMetrics.inset, LayoutMetrics.inset, LayoutMetrics.inset));
		label.setOpaque(true);
		label.setPreferredSize(new Dimension(DialogMetrics2.contentWidth-DialogMetrics2.labelIndent*2, DialogMetrics2.rowHeight));
		label.setBackground(OptionPanel.backgroundColor);
		label.setForeground(OptionPanel.darkGrayColor);
		label.added(panel, x, y);
		return label.getHeight() + LayoutMetrics.gap;
	}

	/** Gives a text field of a page its width and lets the dialog scroll to it when it takes the focus. */
	public void registerTextField(ETextField textField, Container panel, int width) {
		textField.setSize(width, DialogMetrics2.fieldHeight);
		addFocusListener(textField);
	}

	/** Gives a password field of a page its width and lets the dialog scroll to it when it takes the focus. */
	public void registerPasswordField(EPassword passwordField, Container panel, int width) {
		passwordField.setSize(width, DialogMetrics2.fieldHeight);
		addFocusListener(passwordField);
	}

	public int getTextFieldHeight(ETextField textField, Container panel, int y) {
		return DialogMetrics2.fieldHeight + LayoutMetrics.rowSpacing;
	}

	public int getPasswordHeight(EPassword passwordField, Container panel, int x) {
		return DialogMetrics2.fieldHeight + LayoutMetrics.rowSpacing;
	}

	public int getTextAreaHeight(ETextArea textArea, Container panel, int x, int y, int w, int h) {
		return h + LayoutMetrics.rowSpacing;
	}

	public int getListHeight(EList list, Container panel, int x, int y, int w, int h) {
		return h + LayoutMetrics.rowSpacing;
	}

	public int getColorBoxHeight(ColorBox colorBox, Container panel, int x, int y, int w, int h) {
		return h + LayoutMetrics.rowSpacing;
	}

	@Override
	protected boolean checkKey(final KeyEvent e) {
		final int mod = e.getModifiers() & 0xF;
		if (e.getID() == 401) {
			switch (e.getKeyCode() | mod << 8) {
			case 9:
			case 265: {
				return this.moveFocus(this, (mod == 0) ? 0 : -2);
			}
			case 38:
			case 37: {
				return this.moveFocus(this, -1);
			}
			case 39:
			case 40:
				return this.moveFocus(this, 1);
			default:
				return super.checkKey(e);
			}
		}
		return false;
	}

	protected boolean moveFocus(final Window window, final int d) {
		if (window != null) {
			final Component c = window.getFocusOwner();
			if (c != null) {
				if (c instanceof Fireable) {
					if (!(c instanceof Groupable) || (d & 0x1) == 0x0) {
						this.moveFocusWithin(window, c, (d >= 0) ? 1 : 0);
						return true;
					}
					final EButtonGroup g = ((Groupable) c).getButtonGroup();
					if (g != null) {
						g.checkKey(d);
						return true;
					}
				}
				if (c instanceof EComboBox) {
					this.scrollToComponent(c);
				}
			}
		}
		return false;
	}

	private void moveFocusWithin(Container container, final Component component, final int d) {
		for (Container root = component.getParent(); root != null; root = root.getParent()) {
			if (root.isFocusCycleRoot()) {
				FocusTraversalPolicy policy = root.getFocusTraversalPolicy();
				Component c = component;
				while (policy != null) {
					c = ((d > 0) ? policy.getComponentAfter(root, c) : policy.getComponentBefore(root, c));
					if (c == null || c == component || !c.isEnabled()) {
						return;
					}
					if (!c.isVisible()) {
						return;
					}
					if (container == null) {
						// find the window holding the focus cycle root
						container = root;
						while (container != null && !(container instanceof Window)) {
							container = container.getParent();
						}
						if (container == null) {
							return;
						}
					}
					for (Container parent = c.getParent(); parent != null; parent = parent.getParent()) {
						if (parent == container) {
							c.requestFocusInWindow();
							return;
						}
					}
				}
				return;
			}
		}
	}

	@Override
	public void addFocusListener(final Component component) {
		super.addFocusListener(component);
		component.addFocusListener(this);
	}

	@Override
	public void focusGained(final FocusEvent e) {
		final OptionPanel page = this.currentPage();
		if (page != null && page instanceof SaveOptionsPanel) {
			this.scrollToComponent(e.getComponent());
		}
	}

	private void scrollToComponent(final Component c) {
		// the dialog buttons and the mode buttons are not scrolled to
		if (c == ok || c == cancel) {
			return;
		}
		if (c instanceof FlatToggleButton) {
			return;
		}

		final JViewport port = this.scrollPane.getViewport();
		Rectangle r0 = c.getBounds();
		if (c instanceof ETextField && c.getParent() instanceof ESpinner) {
			r0 = c.getParent().getBounds();
		} else if (c instanceof EList) {
			r0 = SwingUtilities.convertRectangle(c.getParent(), r0, contentPanel);
		}
		final Rectangle r = port.getViewRect();

		if (r.contains(r0)) {
			return;
		}
		if (r0.y + r0.height > r.y + r.height) {
			final int d = r0.y + r0.height - (r.y + r.height) + r0.height + LayoutMetrics.gap;
			port.setViewPosition(new Point(r.x, r.y + d));
		} else if (r0.y < r.y) {
			final int d = r.y - r0.y + r0.height + LayoutMetrics.gap;
			port.setViewPosition(new Point(r.x, r.y - d));
		}

	}

	@Override
	public void focusLost(FocusEvent e) {
	}
}
