/*
 * Collects a target path and export settings for writing the given DoorData as a PDF, and hands
 * them back through getOptions as a 16-slot array. The document's slot count picks the form:
 * exactly one slot gives a two-tab layout with output checkboxes and a permissions page. Any other
 * count gives a compact form whose security area is opened and closed in place by advancedButton
 * and normalButton. Zero slots also adds a two-way range choice. Construction runs buildUI,
 * layoutComponents and initControls in that order. OK runs validateInput, which checks the path,
 * probes the folder and file for writing, checks the passwords and fills options.
 */
package app.pdf;

import emo.doors.DoorData;
import emo.ebeans.EBeanUtilities;
import emo.ebeans.EButton;
import emo.ebeans.EButtonGroup;
import emo.ebeans.ECheckBox;
import emo.ebeans.EDialog;
import emo.ebeans.ELabel;
import emo.ebeans.EPanel;
import emo.ebeans.EPassword;
import emo.ebeans.ERadioButton;
import emo.ebeans.ETabbedPane;
import emo.ebeans.ETextArea;
import emo.ebeans.ETextField;
import emo.ebeans.ETitle;
import emo.ebeans.MoreButton;
import emo.ebeans.UIConstants;
import emo.system.MessageBox;
import emo.system.ImageLoader;
import emo.system.AppContext2;

import app.filedialog.FileFilter;
import app.filedialog.FileChooserDialog;
import app.savedialog.FileSaveDialog;
import app.shape.menu.FileDialogs;
import app.dialog.geometry.ScreenMetrics;
import ui.toolbar.metrics.ToolbarMetrics;
import ui.LayoutMetrics;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

public class PdfExportDialog extends EDialog implements ActionListener
{
	private ETitle fileLabel;

	private ETitle rangeLabel;

	private EButtonGroup rangeGroup;

	private ERadioButton currentSheetButton;

	private ERadioButton workbookButton;

	private ETextField filePathField;

	private EButton browseButton;

	private MoreButton advancedButton;

	/**
	 * Icon shown on advancedButton while the security area is collapsed; createSecurityControls
	 * gives normalButton advancedIcon instead, so the two buttons carry the two icons. Both are
	 * flushed in extraAction.
	 */
	private Image normalIcon = ImageLoader.getImageFor(1085, false);

	private Image advancedIcon = ImageLoader.getImageFor(1133, false);

	/**
	 * True only when the document has zero slots; it adds the range radio buttons and adds the
	 * range rows' height to every panel height computed for the compact form.
	 */
	private boolean hasRangeOptions;

	/**
	 * Supplies dialog width, column x positions and font metrics for every layout step; it is
	 * nulled in extraAction, so no layout may run after that.
	 */
	private DialogLayout layout = new DialogLayout(this);

	private ETabbedPane tabbedPane;


	

	private EPanel generalPanel;

	private ECheckBox documentInfoCheck;

	private ECheckBox commentCheck;

	private ECheckBox hyperlinkCheck;

	private ECheckBox bookmarkCheck;


	private MoreButton normalButton;

	private EPanel securityPanel;

	private ETitle securityTitle;

	private ECheckBox enableSecurityCheck;

	private ELabel passwordLabel;

	private ELabel confirmLabel;

	private EPassword ownerPasswordField;

	private EPassword ownerConfirmField;

	private ETextArea noteArea;

	private ECheckBox allowModifyCheck;

	private ECheckBox allowAssemblyCheck;

	private ECheckBox allowPrintCheck;

	private ECheckBox allowCopyCheck;

	private ECheckBox allowFormCheck;

	private ECheckBox allowLowPrintCheck;

	private ECheckBox allowAnnotationCheck;

	private ECheckBox allowAccessibilityCheck;

	private ETitle openPasswordTitle;

	private ELabel openPasswordLabel;

	private ELabel openConfirmLabel;

	private EPassword openPasswordField;

	private EPassword openConfirmField;

	private ETitle outputOptionsTitle;

	/**
	 * True only when the document has exactly one slot. It picks the tabbed layout, in which
	 * advancedButton, normalButton and rangeLabel are never created.
	 */
	private boolean tabbed;

	private static final String PDF_EXTENSION = ".pdf";

	/**
	 * Static, so the value returned by init in layoutComponents is shared by every instance of
	 * this dialog and fed back into the next one.
	 */
	private static int cachedHeight;

	/**
	 * Export settings filled by validateInput; it is non-null only after OK passed validation,
	 * because a failed submit resets it to null and cancel never sets it.
	 */
	private Object[] options;

	private DoorData document;

	/**
	 * Both constructors set the mode flags before buildUI, because buildUI and layoutComponents
	 * branch on them. The three calls must stay in this order: layout positions components that
	 * buildUI created, and initControls attaches listeners to them.
	 */
	public PdfExportDialog(Frame frame, DoorData document, boolean modal)
	{
		super(frame, modal);
		this.document = document;
		// A slot count of 1 selects tabs and 0 selects the range choice, so the two modes never
		// combine; any other count gives the plain compact form.
		this.tabbed = (document.getSlotCount() == 1);
		this.hasRangeOptions = (document.getSlotCount() == 0);
		buildUI();
		layoutComponents();
		initControls();
	}

	public PdfExportDialog(Dialog dialog, DoorData document, boolean modal)
	{
		super(dialog, modal);
		this.document = document;
		this.tabbed = (document.getSlotCount() == 1);
		this.hasRangeOptions = (document.getSlotCount() == 0);
		buildUI();
		layoutComponents();
		initControls();
	}

	/**
	 * In tabbed mode both tab pages and their controls are built here, including the security
	 * controls. In compact mode only the path row, the range group (zero slots) and the buttons
	 * are built; the security area waits for the first click on advancedButton.
	 */
	private void buildUI()
	{
		setTitle("\u8f93\u51fa\u4e3a Adobe PDF \u6587\u4ef6");
		if(tabbed)
		{
			this.tabbedPane = new ETabbedPane();
			this.tabbedPane.setDoubleBuffered(true);
			this.panel.add(this.tabbedPane);
			this.generalPanel = new EPanel();
			this.tabbedPane.addTab("\u5e38\u89c4", this.generalPanel);
			this.securityPanel = new EPanel();
			this.tabbedPane.addTab("\u6743\u9650\u8bbe\u7f6e", this.securityPanel);
			this.ok = new EButton("\u786e\u5b9a");
			this.cancel = new EButton("\u53d6\u6d88");
			buildGeneralOptions();
			buildSecurityTabs();
		}
		else
		{
			this.fileLabel = new ETitle("\u4fdd\u5b58\u5230(T)", this.layout.getDialogWidth() - this.layout.getFirstColumnX());
			this.fileLabel.setDisplayedMnemonic('T');
			this.filePathField = new ETextField(null, 0);
			this.browseButton = new EButton("\u6d4f\u89c8(B)...", 'B');
			this.advancedButton = new MoreButton("\u9ad8\u7ea7(M)", this.normalIcon, 'M');
			if(this.document.getSlotCount() == 0)
			{
				// Range controls exist only for zero-slot documents; the radio buttons share
				// rangeGroup, so validateInput can read the chosen position through
				// getSelectIndex.
				this.rangeLabel = new ETitle("\u8f93\u51fa\u8303\u56f4", this.layout.getDialogWidth() - this.layout.getFirstColumnX());
				if(this.rangeGroup == null)
				{
					this.rangeGroup = new EButtonGroup();
				}
				if(this.currentSheetButton == null)
				{
					this.currentSheetButton = new ERadioButton("\u5f53\u524d\u5de5\u4f5c\u8868", true, ' ');
				}
				this.rangeGroup.add(this.currentSheetButton);
				if(this.workbookButton == null)
				{
					this.workbookButton = new ERadioButton("\u6574\u4e2a\u5de5\u4f5c\u7c3f", false, ' ');
				}
				this.rangeGroup.add(this.workbookButton);
			}
			this.ok = new EButton("\u786e\u5b9a");
			this.cancel = new EButton("\u53d6\u6d88");
			// Blocks until both icons have loaded, so the buttons can use them when the dialog is
			// laid out. An interrupt just ends the wait early and is ignored.
			MediaTracker mc = new MediaTracker(this.advancedButton);
			mc.addImage(this.advancedIcon, 0);
			mc.addImage(this.normalIcon, 1);
			try
			{
				mc.waitForAll();
			}
			catch(InterruptedException ignored)
			{
			}
		}
	}

	/**
	 * Tabbed mode only. All four output checkboxes start checked; in compact mode they are never
	 * created, and validateInput stores true for all four instead.
	 */
	private void buildGeneralOptions()
	{
		this.fileLabel = new ETitle("\u4fdd\u5b58\u5230(T)", this.layout.getDialogWidth() - this.layout.getFirstColumnX());
		this.fileLabel.setDisplayedMnemonic('T');
		this.filePathField = new ETextField(null, 0);
		this.browseButton = new EButton("\u6d4f\u89c8(B)...", 'B');
		this.outputOptionsTitle = new ETitle("\u8f93\u51fa\u9009\u9879", this.layout.getDialogWidth() - this.layout.getFirstColumnX());
		this.documentInfoCheck = new ECheckBox("\u6587\u6863\u4fe1\u606f(D)", true, 'D');
		this.commentCheck = new ECheckBox("\u6279\u6ce8(C)", true, 'C');
		this.hyperlinkCheck = new ECheckBox("\u8d85\u94fe\u63a5(H)", true, 'H');
		this.bookmarkCheck = new ECheckBox("\u4e66\u7b7e(K)", true, 'K');
	}

	/**
	 * Builds, positions and wires the security controls in the order the later steps need: layout
	 * reads sizes of created controls, and binding calls setSecurityEnabled on controls already in
	 * securityPanel.
	 */
	private void buildSecurityTabs()
	{
		createSecurityControls();
		layoutSecurityControls();
		bindSecurityControls();
	}

	/**
	 * Places the path row, the optional output checkboxes and range row, and the bottom button
	 * row, choosing the parent (generalPanel or panel) and offsets by mode.
	 */
	private void layoutComponents()
	{
		int dialogWidth = this.layout.getDialogWidth();
		// Tabbed height is one fixed value; the range variant adds one title row and one button
		// row to the compact height.
		int requestedHeight = 0;
		if(this.tabbed)
		{
			requestedHeight = ToolbarMetrics.tabbedHeight;
		}
		else if(this.hasRangeOptions)
		{
			requestedHeight = ToolbarMetrics.dialogHeight + LayoutMetrics.titleHeight + LayoutMetrics.buttonHeight;
		}
		else
		{
			requestedHeight = ToolbarMetrics.dialogHeight;
		}
		cachedHeight = init(cachedHeight, dialogWidth, requestedHeight);
		if(this.tabbed)
		{
			// The tab pane stops one button height plus 4 pixels above the bottom, leaving room
			// for OK and Cancel on the outer panel.
			this.tabbedPane.setBounds(0, 0, dialogWidth, ToolbarMetrics.tabbedHeight - LayoutMetrics.buttonHeight - 4);
		}
		int col1 = this.layout.getFirstColumnX() + (this.tabbed ? LayoutMetrics.tabInset : 0);
		int col2 = this.tabbed ? LayoutMetrics.tabInset : LayoutMetrics.leftMargin;
		int y = LayoutMetrics.topMargin;
		this.fileLabel.added(this.tabbed ? this.generalPanel : this.panel, col1, y);
		int col3 = this.tabbed ? LayoutMetrics.tabInset : LayoutMetrics.leftMargin;
		Dimension bd = this.browseButton.getPreferredSize();
		if(this.tabbed)
		{
			bd.height = 0;
		}
		y += LayoutMetrics.titleHeight;
		// Right-aligns the browse button. For example, with dialog width 400, button width 80 and
		// a 10-pixel margin in compact mode, x is 400 - 80 - 10 = 310; tabbed mode subtracts the
		// tab inset a second time.
		this.browseButton.added(this.tabbed ? this.generalPanel : this.panel,
				dialogWidth - bd.width - col3 - (this.tabbed ? LayoutMetrics.tabInset : 0), y);
		Dimension fd = this.filePathField.getPreferredSize();
		// The path field width is taken from the browse button's x, so the button must be added
		// first; three horizontal gaps keep the field clear of the button.
		this.filePathField.setPreferredSize(new Dimension(this.browseButton.getX() - LayoutMetrics.horizontalGap * 3, fd.height));
		this.filePathField.added(this.tabbed ? this.generalPanel : this.panel, col2, y);
		if(this.tabbed)
		{
			y += LayoutMetrics.textFieldHeight + LayoutMetrics.horizontalGap;
			// Second checkbox column starts at half the inner tab width; with width 400 and a
			// 10-pixel inset that is (400 - 20) / 2 = 190.
			col2 = (this.layout.getDialogWidth() - 2 * LayoutMetrics.tabInset) / 2;
			this.outputOptionsTitle.added(this.generalPanel, col3, y);
			y += LayoutMetrics.titleHeight;
			this.documentInfoCheck.added(this.generalPanel, col3, y);
			this.hyperlinkCheck.added(this.generalPanel, col2, y);
			col1 = col3;
			y += LayoutMetrics.checkBoxHeight;
			this.commentCheck.added(this.generalPanel, col1, y);
			this.bookmarkCheck.added(this.generalPanel, col2, y);
		}
		// Range row for zero-slot documents; the workbook button is placed right after the
		// current-sheet button, using the latter's width as the offset.
		if(this.document.getSlotCount() == 0)
		{
			y += LayoutMetrics.buttonHeight + LayoutMetrics.groupGap;
			this.rangeLabel.added(this.panel, col2, y);
			y += LayoutMetrics.titleHeight;
			this.currentSheetButton.added(this.panel, col2, y);
			col1 = col2 + this.currentSheetButton.getWidth();
			this.workbookButton.added(this.panel, col1, y);
			col1 = col3;
		}
		// Button row y per mode, matching the heights requested earlier, so OK and Cancel sit near
		// the bottom edge of each variant.
		if(this.tabbed)
		{
			y = ToolbarMetrics.tabbedHeight - LayoutMetrics.buttonHeight;
		}
		else if(this.hasRangeOptions)
		{
			y = ToolbarMetrics.dialogHeight + LayoutMetrics.titleHeight - LayoutMetrics.bottomMargin;
		}
		else
		{
			y = ToolbarMetrics.dialogHeight - LayoutMetrics.buttonHeight - LayoutMetrics.bottomMargin;
		}
		// Cancel is right-aligned and OK sits one gap to its left, so OK's x depends on Cancel
		// already being placed.
		col1 = dialogWidth - this.cancel.getPreferredSize().width - col3;
		this.cancel.added(this.panel, col1, y);
		Dimension okSize = this.ok.getPreferredSize();
		col1 = this.cancel.getX() - okSize.width - LayoutMetrics.horizontalGap;
		this.ok.added(this.panel, col1, y);
		if(!this.tabbed)
		{
			this.advancedButton.added(this.panel, col3, y);
		}
	}

	/**
	 * Wires the always-present controls and prefills the path. advancedButton is null in tabbed
	 * mode, hence the check.
	 */
	private void initControls()
	{
		setDefaultFocus(this.ok);
		this.browseButton.addActionListener(this);
		if(this.advancedButton != null)
		{
			this.advancedButton.addActionListener(this);
		}
		this.ok.addActionListener(this);
		this.cancel.addActionListener(this);
		this.fileLabel.setLabelFor(this.filePathField);
		registerMnemonics();
		// The folder is refreshed before it is read; the default path is the document name plus
		// ".pdf" in that folder, e.g. folder F and name Book1 give F/Book1.pdf.
		this.document.getBinder().refreshDirectory();
		String currentPath = this.document.getBinder().getFolder();
		String defaultFileName = this.document.getName() + ".pdf";
		File defaultFile = new File(currentPath, defaultFileName);
		this.filePathField.setText(defaultFile.getAbsolutePath());
	}

	/**
	 * Compact mode only. The first click builds the security controls; later clicks reuse them, so
	 * values typed earlier survive collapsing and expanding. The panel grows to the expanded
	 * height (plus the range rows when present) and pack resizes the dialog.
	 */
	private void showSecurityTab()
	{
		if(this.securityPanel == null)
		{
			createSecurityControls();
			layoutSecurityControls();
			bindSecurityControls();
		}
		this.panel.setPreferredSize(new Dimension(this.layout.getDialogWidth(),
				ToolbarMetrics.expandedHeight + (this.hasRangeOptions ? LayoutMetrics.buttonHeight + LayoutMetrics.groupGap + LayoutMetrics.titleHeight : 0)));
		this.securityPanel.setVisible(true);
		this.advancedButton.setVisible(false);
		this.normalButton.setVisible(true);
		pack();
	}

	/**
	 * Only normalButton triggers this, and that button exists only after showSecurityTab has run,
	 * so securityPanel is already built. The panel is hidden rather than removed, so its contents
	 * are kept.
	 */
	private void showGeneralTab()
	{
		this.panel.setPreferredSize(new Dimension(this.layout.getDialogWidth(),
				ToolbarMetrics.dialogHeight + (this.hasRangeOptions ? LayoutMetrics.buttonHeight + LayoutMetrics.groupGap + LayoutMetrics.titleHeight : 0)));

		this.securityPanel.setVisible(false);
		this.advancedButton.setVisible(true);
		this.normalButton.setVisible(false);
		pack();
	}

	/**
	 * Reuses the tab page made in buildUI when tabbed, otherwise creates a non-opaque panel with
	 * no layout manager, so children keep the bounds set in layoutSecurityControls.
	 */
	private void createSecurityControls()
	{
		if(this.securityPanel == null)
		{
			this.securityPanel = new EPanel();
			this.securityPanel.setLayout(null);
			this.securityPanel.setOpaque(false);
		}
		this.normalButton = new MoreButton("\u5e38\u89c4(L)", this.advancedIcon, 'L');
		this.securityTitle = new ETitle("\u6743\u9650\u8bbe\u7f6e", this.layout.getDialogWidth() - this.layout.getFirstColumnX());
		this.enableSecurityCheck = new ECheckBox("\u6743\u9650\u8bbe\u7f6e(E)(\u4f7f\u4ee5\u4e0b\u6743\u9650\u8bbe\u7f6e\u751f\u6548)", false, 'E');
		this.passwordLabel = new ELabel("\u5bc6\u7801(P):", 'P');
		this.confirmLabel = new ELabel("\u786e\u8ba4(F):", 'F');
		// Each password field is created with the same column count and given a limit of 32.
		this.ownerPasswordField = new EPassword(ToolbarMetrics.passwordColumns);
		this.ownerPasswordField.setLimit(32);
		this.ownerConfirmField = new EPassword(ToolbarMetrics.passwordColumns);
		this.ownerConfirmField.setLimit(32);

		// The note is read-only and not focusable, so tabbing skips it.
		this.noteArea = new ETextArea("\u6ce8\u610f\uff1a\u53ea\u6709\u8bbe\u7f6e\u4e86\u4ee5\u4e0a\u5bc6\u7801\uff0c\u4ee5\u4e0b\u7684\u201c\u6587\u4ef6\u6253\u5f00\u5bc6\u7801\u201d\u8bbe\u7f6e\u624d\u4f1a\u751f\u6548\uff0c\u5e76\u80fd\u9632\u6b62\u5176\u88ab\u4ed6\u4eba\u4fee\u6539\u3002", -1, -1, false);

		this.noteArea.setInsetSize(18);
		this.noteArea.setOpaque(false);
		this.noteArea.setLineWrap(true);
		this.noteArea.setLineWrap(true);
		this.noteArea.setEditable(false);
		this.noteArea.setFocusable(false);

		// Starting states: modify, print, copy and annotation are checked and the other four are
		// not; setSecurityEnabled then applies the dependent rules to these defaults.
		this.allowModifyCheck = new ECheckBox("\u5141\u8bb8\u4fee\u6539(D)", true, 'D');
		this.allowAssemblyCheck = new ECheckBox("\u5141\u8bb8\u6587\u6863\u7ec4\u5408(G)", false, 'G');
		this.allowPrintCheck = new ECheckBox("\u5141\u8bb8\u6253\u5370(N)", true, 'N');
		this.allowCopyCheck = new ECheckBox("\u5141\u8bb8\u590d\u5236(O)", true, 'O');
		this.allowFormCheck = new ECheckBox("\u5141\u8bb8\u586b\u5199\u8868\u5355\u57df(M)", false, 'M');
		this.allowLowPrintCheck = new ECheckBox("\u5141\u8bb8\u4f4e\u8d28\u91cf\u6253\u5370(R)", false, 'R');
		this.allowAnnotationCheck = new ECheckBox("\u5141\u8bb8\u6dfb\u52a0\u6ce8\u91ca(A)", true, 'A');
		this.allowAccessibilityCheck = new ECheckBox("\u5141\u8bb8\u542f\u7528\u5c4f\u5e55\u9605\u8bfb\u5668\u8bbe\u5907(S)", false, 'S');
		this.openPasswordTitle = new ETitle("\u6587\u4ef6\u6253\u5f00\u5bc6\u7801", this.layout.getDialogWidth() - this.layout.getFirstColumnX());
		this.openPasswordLabel = new ELabel("\u5bc6\u7801(W):", 'W');
		this.openConfirmLabel = new ELabel("\u786e\u8ba4(I):", 'I');
		this.openPasswordField = new EPassword(ToolbarMetrics.passwordColumns);
		this.openPasswordField.setLimit(32);
		this.openConfirmField = new EPassword(ToolbarMetrics.passwordColumns);
		this.openConfirmField.setLimit(32);
	}

	/**
	 * Only checkboxes that drive another checkbox get listeners, plus normalButton. The password
	 * fields learn their dialog and title label here.
	 */
	private void bindSecurityControls()
	{
		
		this.normalButton.addActionListener(this);
		this.allowPrintCheck.addActionListener(this);
		this.enableSecurityCheck.addActionListener(this);
		
		this.allowModifyCheck.addActionListener(this);
		this.allowAnnotationCheck.addActionListener(this);
		this.allowCopyCheck.addActionListener(this);
		this.ownerPasswordField.setDialog(this);
		this.ownerConfirmField.setDialog(this);
		this.openPasswordField.setDialog(this);
		this.openConfirmField.setDialog(this);
		this.ownerPasswordField.setTitleLabel(this.passwordLabel);
		this.ownerConfirmField.setTitleLabel(this.confirmLabel);
		this.openPasswordField.setTitleLabel(this.openPasswordLabel);
		this.openConfirmField.setTitleLabel(this.openConfirmLabel);
		// The help text is the checkbox text with its mnemonic marker removed; for text "A(E)B"
		// and mnemonic 'E' it becomes "AB".
		String name = this.enableSecurityCheck.getText();
		name = name.replace("(" + (char) this.enableSecurityCheck.getMnemonic() + ")", "");
		this.enableSecurityCheck.putClientProperty("help", name);
		this.openPasswordField.putClientProperty("help.count", "2");
		this.openConfirmField.putClientProperty("help.count", "2");
		// Runs again so mnemonics of the newly added security controls are registered too.
		registerMnemonics();
		setSecurityEnabled(this.enableSecurityCheck.isSelected());
	}

	/**
	 * Positions every security control on securityPanel. In compact mode the panel itself goes
	 * directly below the collapsed area, at the same height showGeneralTab later gives the panel,
	 * so collapsing cuts it off exactly.
	 */
	private void layoutSecurityControls()
	{
		FontMetrics fm = this.layout.getFontMetrics();
		int dialogWidth = this.layout.getDialogWidth();
		if(!this.tabbed)
		{
			this.securityPanel.setPreferredSize(new Dimension(dialogWidth, ToolbarMetrics.securityPanelHeight));
			this.securityPanel.added(this.panel, 0,
					ToolbarMetrics.dialogHeight + (this.hasRangeOptions ? LayoutMetrics.buttonHeight + LayoutMetrics.groupGap + LayoutMetrics.titleHeight : 0));
		}
		// normalButton takes advancedButton's exact position, so toggling visibility swaps the two
		// in place; in tabbed mode neither is placed.
		if((this.normalButton != null) && (this.advancedButton != null))
		{
			this.normalButton.added(this.panel, this.advancedButton.getX(), this.advancedButton.getY());
		}

		int col1 = this.layout.getFirstColumnX() + (this.tabbed ? LayoutMetrics.tabInset : 0);
		int col2 = this.layout.getSecondColumnX();
		int col3 = this.layout.getThirdColumnX();
		int y = LayoutMetrics.topMargin;
		int col1Start = this.tabbed ? LayoutMetrics.tabInset : LayoutMetrics.leftMargin;
		int col0Start = col1Start;
		if(!this.tabbed)
		{
			this.securityTitle.added(this.securityPanel, col0Start, y);
			y += LayoutMetrics.titleHeight;
		}
		int col1Indent = this.tabbed ? col1Start : col1Start + LayoutMetrics.indent;
		this.enableSecurityCheck.added(this.securityPanel, col1Indent, y);

		y += LayoutMetrics.checkBoxHeight + LayoutMetrics.verticalGap;
		col1Start += 2 * LayoutMetrics.indent;
		this.passwordLabel.added(this.securityPanel, col1Start, y);

		col1Start = this.passwordLabel.getX() + this.passwordLabel.getPreferredSize().width + LayoutMetrics.horizontalGap;
		this.ownerPasswordField.added(this.securityPanel, col1Start, y);

		// Confirm label and field start at half the dialog width past the left start, giving a
		// password column and a confirm column.
		col1Start = dialogWidth / 2 + col0Start;
		this.confirmLabel.added(this.securityPanel, col1Start, y);

		col1Start += this.confirmLabel.getPreferredSize().width + LayoutMetrics.horizontalGap;
		this.ownerConfirmField.added(this.securityPanel, col1Start, y);

		y += LayoutMetrics.textFieldHeight + LayoutMetrics.verticalGap;
		col1Start = this.passwordLabel.getX() + LayoutMetrics.indent;
		// The note spans from its indented start to the right edge of the confirm field, less one
		// indent.
		int noteWidth = this.ownerConfirmField.getX() + this.ownerConfirmField.getWidth() - LayoutMetrics.indent - col1Start;
		String note = "\u6ce8\u610f\uff1a\u53ea\u6709\u8bbe\u7f6e\u4e86\u4ee5\u4e0a\u5bc6\u7801\uff0c\u4ee5\u4e0b\u7684\u201c\u6587\u4ef6\u6253\u5f00\u5bc6\u7801\u201d\u8bbe\u7f6e\u624d\u4f1a\u751f\u6548\uff0c\u5e76\u80fd\u9632\u6b62\u5176\u88ab\u4ed6\u4eba\u4fee\u6539\u3002";
		// Ceiling division for the number of wrapped lines; a text width of 500 in a 200-wide area
		// gives (500 + 199) / 200 = 3 rows.
		int noteRows = (fm.stringWidth(note) + noteWidth - 1) / noteWidth;
		int noteHeight = noteRows * fm.getHeight() + LayoutMetrics.textAreaPadding;
		this.noteArea.setPreferredSize(new Dimension(noteWidth, noteHeight));
		this.noteArea.added(this.securityPanel, col1Start, y);

		// Uses the note's actual height after placement, so the checkbox grid follows however many
		// rows the note needed.
		y += this.noteArea.getHeight();
		this.allowModifyCheck.added(this.securityPanel, col1, y);
		this.allowAssemblyCheck.added(this.securityPanel, col2, y);
		this.allowPrintCheck.added(this.securityPanel, col3, y);

		y += LayoutMetrics.checkBoxHeight;
		this.allowCopyCheck.added(this.securityPanel, col1, y);
		this.allowFormCheck.added(this.securityPanel, col2, y);
		// Low-print is indented under print, the box that controls whether it is enabled.
		this.allowLowPrintCheck.added(this.securityPanel, col3 + LayoutMetrics.indent, y);

		y += LayoutMetrics.checkBoxHeight;
		this.allowAnnotationCheck.added(this.securityPanel, col1, y);
		this.allowAccessibilityCheck.added(this.securityPanel, col2, y);

		y += LayoutMetrics.checkBoxHeight;
		this.openPasswordTitle.added(this.securityPanel, col1, y);
		y += LayoutMetrics.titleHeight;
		col1Start = col1 + LayoutMetrics.indent;
		this.openPasswordLabel.added(this.securityPanel, col1Start, y);

		col1Start += this.openPasswordLabel.getPreferredSize().width + LayoutMetrics.horizontalGap;
		this.openPasswordField.added(this.securityPanel, col1Start, y);

		col1Start = dialogWidth / 2 + col0Start;
		this.openConfirmLabel.added(this.securityPanel, col1Start, y);

		col1Start += this.openConfirmLabel.getPreferredSize().width + LayoutMetrics.horizontalGap;
		this.openConfirmField.added(this.securityPanel, col1Start, y);
	}

	/**
	 * Routes every registered control. Checkbox events keep the implied permissions consistent: a
	 * granted permission forces its narrower one on and locks it.
	 */
	@Override
	public void actionPerformed(ActionEvent e)
	{
		Object src = e.getSource();
		if(src == this.browseButton)
		{
			browseFile();
		}
		else if(src == this.advancedButton)
		{
			showSecurityTab();
		}
		else if(src == this.normalButton)
		{
			showGeneralTab();
		}
		else if(src == this.allowPrintCheck)
		{
			// Toggling print always clears low-print and enables it only while print is checked.
			this.allowLowPrintCheck.setSelected(false);
			this.allowLowPrintCheck.setEnabled(this.allowPrintCheck.isSelected());
		}
		else if(src == this.enableSecurityCheck)
		{
			setSecurityEnabled(this.enableSecurityCheck.isSelected());
		}
		else if(src == this.allowModifyCheck)
		{
			// Modify checked forces assembly checked and locked; unchecking modify unlocks
			// assembly but keeps its current value. Form is forced on while modify or annotation
			// is checked. For example, with modify off and annotation on, form is checked and
			// disabled.
			this.allowAssemblyCheck.setSelected((this.allowModifyCheck.isSelected()) || (this.allowAssemblyCheck.isSelected()));
			this.allowAssemblyCheck.setEnabled(!this.allowModifyCheck.isSelected());
			this.allowFormCheck.setSelected(
					(this.allowModifyCheck.isSelected()) || (this.allowAnnotationCheck.isSelected()) || (this.allowFormCheck.isSelected()));
			this.allowFormCheck.setEnabled((!this.allowModifyCheck.isSelected()) && (!this.allowAnnotationCheck.isSelected()));
		}
		else if(src == this.allowAnnotationCheck)
		{
			this.allowFormCheck.setSelected(
					(this.allowModifyCheck.isSelected()) || (this.allowAnnotationCheck.isSelected()) || (this.allowFormCheck.isSelected()));
			this.allowFormCheck.setEnabled((!this.allowModifyCheck.isSelected()) && (!this.allowAnnotationCheck.isSelected()));
		}
		else if(src == this.allowCopyCheck)
		{
			// Copy checked forces accessibility checked and locked, the same pattern as modify and
			// assembly.
			this.allowAccessibilityCheck
					.setSelected((this.allowCopyCheck.isSelected()) || (this.allowAccessibilityCheck.isSelected()));
			this.allowAccessibilityCheck.setEnabled(!this.allowCopyCheck.isSelected());
		}
		else if(src == this.ok)
		{
			submit();
		}
		else if(src == this.cancel)
		{
			close();
		}
	}

	/**
	 * Enables or disables every security control except the master checkbox and the title, then
	 * reapplies the dependency rules. Each dependent box is enabled only when security is on and
	 * its controlling box is off.
	 */
	private void setSecurityEnabled(boolean enabled)
	{
		int n = this.securityPanel.getComponentCount();
		while(n-- > 0)
		{
			Component c = this.securityPanel.getComponent(n);
			if((c == this.enableSecurityCheck) || (c == this.securityTitle))
			{
				continue;
			}
			c.setEnabled(enabled);
		}

		this.allowLowPrintCheck.setEnabled(enabled && this.allowPrintCheck.isSelected());
		this.allowAssemblyCheck.setSelected((this.allowModifyCheck.isSelected()) || (this.allowAssemblyCheck.isSelected()));
		this.allowAssemblyCheck.setEnabled(enabled && !this.allowModifyCheck.isSelected());
		this.allowFormCheck.setSelected(
				(this.allowModifyCheck.isSelected()) || (this.allowAnnotationCheck.isSelected()) || (this.allowFormCheck.isSelected()));
		this.allowFormCheck.setEnabled(enabled && (!this.allowModifyCheck.isSelected()) && (!this.allowAnnotationCheck.isSelected()));
		this.allowAccessibilityCheck
				.setSelected((this.allowCopyCheck.isSelected()) || (this.allowAccessibilityCheck.isSelected()));
		this.allowAccessibilityCheck.setEnabled(enabled && !this.allowCopyCheck.isSelected());
	}

	/**
	 * Registers mnemonics for labels, buttons and checkboxes that are direct children of panel and
	 * securityPanel; children of nested containers such as generalPanel are not visited.
	 */
	private void registerMnemonics()
	{
		int i = this.panel.getComponentCount();
		while(i-- > 0)
		{
			Component c = this.panel.getComponent(i);
			if((c instanceof ELabel))
			{
				EBeanUtilities.add(this, c, ((ELabel) c).getMnemonic());
			}
			else if((c instanceof EButton))
			{
				EBeanUtilities.add(this, c, ((EButton) c).getMnemonic());
			}
			else if((c instanceof ECheckBox))
			{
				EBeanUtilities.add(this, c, ((ECheckBox) c).getMnemonic());
			}
		}

		if(this.securityPanel != null)
		{
			i = this.securityPanel.getComponentCount();
			while(i-- > 0)
			{
				Component c = this.securityPanel.getComponent(i);
				if((c instanceof ELabel))
				{
					EBeanUtilities.add(this, c, ((ELabel) c).getMnemonic());
				}
				else if((c instanceof EButton))
				{
					EBeanUtilities.add(this, c, ((EButton) c).getMnemonic());
				}
				else if((c instanceof ECheckBox))
				{
					EBeanUtilities.add(this, c, ((ECheckBox) c).getMnemonic());
				}
			}
		}
	}

	/**
	 * Lets the user pick a target file starting from the current field text, then writes the
	 * result back with ".pdf" appended when missing. Because endsWith is case-sensitive, "a.PDF"
	 * becomes "a.PDF.pdf". A cancelled choice leaves the field unchanged.
	 */
	private void browseFile()
	{
		File selectedFile = null;
		int type = UIConstants.OS;
		FileSaveDialog dlg = null;
		if(UIConstants.OS == 1)
		{
			String pdfFilter = "*.pdf";
			String filterDesc = "Adobe PDF \u6587\u4ef6";
			String anyFilter = "*";
			String anyDesc = "\u6240\u6709\u6587\u4ef6";

			// The filter array holds pattern-description pairs; only the first returned file is
			// used.
			File[] selectedFiles = FileDialogs.chooseFiles(this, AppContext2.getFrame(this), 1, false,
					"\u53e6\u5b58 Adobe PDF \u6587\u4ef6\u4e3a", new String[] { pdfFilter, filterDesc, anyFilter, anyDesc }, null, true,
					this.filePathField.getText());
			if((selectedFiles != null) && (selectedFiles.length > 0))
			{
				selectedFile = selectedFiles[0];
			}
		}
		else
		{
			dlg = new FileSaveDialog(AppContext2.getFrame(this), this, this.filePathField.getText(), false);
			dlg.addFilter(new FileFilter("pdf", "Adobe PDF \u6587\u4ef6"));
			dlg.addFilter(new FileFilter("*", "\u6240\u6709\u6587\u4ef6"));
			dlg.setDialogTitle("\u53e6\u5b58 Adobe PDF \u6587\u4ef6\u4e3a");
			dlg.setOkButton("\u4fdd\u5b58(S)", 'S');
			if(UIConstants.OS == 1)
			{
				int y = UIConstants.DPIAdjust(48);
				dlg.fileTable.added(dlg.contentPanel, ScreenMetrics.leftMargin,
						FileChooserDialog.toolbarHeight + y + LayoutMetrics.groupGap);
			}
			dlg.setShowConfirmation(false);
			dlg.show();
			selectedFile = dlg.chooseFile();
		}
		if(selectedFile != null)
		{
			String path = selectedFile.getAbsolutePath();
			if(!path.endsWith(".pdf"))
			{
				path = path + ".pdf";
			}
			this.filePathField.setText(path);
		}
		// Only the save-dialog branch creates dlg, and its resources are released whether or not a
		// file was chosen.
		if(dlg != null)
		{
			dlg.releaseResources();
		}
	}

	/**
	 * Returns true only when every check passes, filling options along the way. Each failure shows
	 * a message, switches to the tab holding the faulty input (0 for the path, 1 for passwords),
	 * focuses that field and returns false. Slots never assigned stay null.
	 */
	private boolean validateInput()
	{
		this.options = new Object[16];
		String pathText = this.filePathField.getText();
		// The same ".pdf" suffix rule as browseFile, applied again because the path may have been
		// typed by hand.
		if(!pathText.endsWith(".pdf"))
		{
			pathText = pathText + ".pdf";
		}
		if((pathText != null) && (pathText.length() > 255))
		{
			MessageBox.showMessage(this, "c10621", pathText, "");
			return false;
		}
		File selectedFile = new File(pathText);
		// A missing parent folder, or a bare name with no parent, goes to the final else branch
		// and fails.
		if((selectedFile.getParentFile() != null) && (selectedFile.getParentFile().exists()))
		{
			// checks that the target folder is writable
			try
			{
				// Writability probe: creating and deleting a temporary file in the target folder
				// fails with IOException if the folder cannot be written.
				File tempFile = File.createTempFile("temp", "eio", selectedFile.getParentFile());
				tempFile.delete();
			}
			catch(IOException ioe)
			{
				MessageBox.showMessage(this, "w11310");
				if((this.tabbedPane != null) && (this.tabbedPane.getSelectedIndex() != 0))
				{
					this.tabbedPane.setSelectedIndex(0);
				}
				this.filePathField.requestFocus();
				return false;
			}
			RandomAccessFile af = null;
			if(!selectedFile.exists())
			{
				;
			}
			else
			{
				// An existing file needs confirmation; any answer other than 0 returns to the path
				// field.
				if(MessageBox.showMessage(this, "w50041", selectedFile.getName(), "") != 0)
				{
					if((this.tabbedPane != null) && (this.tabbedPane.getSelectedIndex() != 0))
					{
						this.tabbedPane.setSelectedIndex(0);
					}
					this.filePathField.requestFocus();
					return false;
				}
				try
				{
					// Opening with "rw" checks the existing file can be written without truncating
					// it; finally closes it on both paths, and a failure to close also returns
					// false.
					af = new RandomAccessFile(selectedFile, "rw");
				}
				catch(IOException ioe)
				{
					MessageBox.showMessage("w10851", selectedFile.getPath(), "");
					if((this.tabbedPane != null) && (this.tabbedPane.getSelectedIndex() != 0))
					{
						this.tabbedPane.setSelectedIndex(0);
					}
					this.filePathField.requestFocus();
					return false;
				}
				finally
				{
					try
					{
						if(af != null)
						{
							af.close();
							af = null;
						}
					}
					catch(Exception closeError)
					{
						return false;
					}
				}
			}
			// Slot layout: 0 path, 1 document info, 2 hyperlinks, 3 comments, 4 bookmarks, 5 owner
			// password, 6 open password, 7 to 14 the permission flags, 15 range index.
			this.options[0] = selectedFile.getAbsolutePath();
			if((this.hasRangeOptions) && (this.rangeGroup != null))
			{
				this.options[15] = Integer.valueOf(this.rangeGroup.getSelectIndex());
			}
			if(this.tabbed)
			{
				this.options[1] = Boolean.valueOf(this.documentInfoCheck.isSelected());
				this.options[2] = Boolean.valueOf(this.hyperlinkCheck.isSelected());
				this.options[3] = Boolean.valueOf(this.commentCheck.isSelected());
				this.options[4] = Boolean.valueOf(this.bookmarkCheck.isSelected());
			}
			else
			{
				this.options[1] = Boolean.valueOf(true);
				this.options[2] = Boolean.valueOf(true);
				this.options[3] = Boolean.valueOf(true);
				this.options[4] = Boolean.valueOf(true);
			}
			// Security slots are filled only when the security controls exist and the master
			// checkbox is checked; otherwise 5 to 14 stay null.
			if((this.securityPanel != null) && (this.enableSecurityCheck.isSelected()))
			{
				String ownerPassword = this.ownerPasswordField.getText();
				String ownerConfirm = this.ownerConfirmField.getText();
				if(!ownerPassword.equals(ownerConfirm))
				{
					MessageBox.showMessage(this, "w11313");
					if((this.tabbedPane != null) && (this.tabbedPane.getSelectedIndex() != 1))
					{
						this.tabbedPane.setSelectedIndex(1);
					}
					this.ownerPasswordField.requestFocus();
					return false;
				}
				this.options[5] = ownerPassword;

				String openPassword = this.openPasswordField.getText();
				String openConfirm = this.openConfirmField.getText();
				if(!openPassword.equals(openConfirm))
				{
					if((this.tabbedPane != null) && (this.tabbedPane.getSelectedIndex() != 1))
					{
						this.tabbedPane.setSelectedIndex(1);
					}

					MessageBox.showMessage(this, "w11313");
					this.openPasswordField.requestFocus();
					return false;
				}

				// An open password needs an owner password: owner "" with open "x" is rejected,
				// while both empty passes and stores two empty strings.
				if((ownerPassword.length() == 0) && (openPassword.length() != 0))
				{
					if((this.tabbedPane != null) && (this.tabbedPane.getSelectedIndex() != 1))
					{
						this.tabbedPane.setSelectedIndex(1);
					}

					MessageBox.showMessage(this, "w11311");
					this.ownerPasswordField.requestFocus();
					return false;
				}

				// Identical non-empty passwords are rejected; owner "a" with open "a" fails, but
				// owner "a" with open "b" passes.
				if((ownerPassword.equals(openPassword)) && (ownerPassword.length() != 0))
				{
					if((this.tabbedPane != null) && (this.tabbedPane.getSelectedIndex() != 1))
					{
						this.tabbedPane.setSelectedIndex(1);
					}

					MessageBox.showMessage(this, "w11312");
					this.openPasswordField.requestFocus();
					return false;
				}
				this.options[6] = openPassword;
				this.options[7] = Boolean.valueOf(this.allowModifyCheck.isSelected());
				this.options[8] = Boolean.valueOf(this.allowAssemblyCheck.isSelected());

				this.options[9] = Boolean.valueOf(this.allowPrintCheck.isSelected());
				this.options[10] = Boolean.valueOf(this.allowCopyCheck.isSelected());
				this.options[11] = Boolean.valueOf(this.allowFormCheck.isSelected());

				this.options[12] = Boolean.valueOf(this.allowLowPrintCheck.isSelected());
				this.options[13] = Boolean.valueOf(this.allowAnnotationCheck.isSelected());
				this.options[14] = Boolean.valueOf(this.allowAccessibilityCheck.isSelected());
			}

		}
		else
		{
			MessageBox.showMessage(this, "w11310");
			if((this.tabbedPane != null) && (this.tabbedPane.getSelectedIndex() != 0))
			{
				this.tabbedPane.setSelectedIndex(0);
			}
			this.filePathField.requestFocus();
			return false;
		}
		return true;
	}

	/**
	 * On success the dialog closes with options kept for getOptions; on failure options is reset
	 * to null and the dialog stays open for correction.
	 */
	private void submit()
	{
		if(validateInput())
		{
			close();
		}
		else
		{
			this.options = null;
		}
	}

	public Object[] getOptions()
	{
		return this.options;
	}

	/**
	 * Detaches this listener from every control it joined and drops references and icons. options
	 * is left alone, so getOptions still works after the dialog closes.
	 */
	@Override
	protected void extraAction()
	{
		this.browseButton.removeActionListener(this);
		if(this.advancedButton != null)
		{
			this.advancedButton.removeActionListener(this);
		}
		this.ok.removeActionListener(this);
		this.cancel.removeActionListener(this);
		this.browseButton = null;
		this.advancedButton = null;
		this.ok = null;
		this.cancel = null;
		this.fileLabel = null;
		this.rangeLabel = null;
		this.rangeGroup = null;
		this.workbookButton = null;
		this.currentSheetButton = null;
		this.filePathField = null;

		this.normalIcon.flush();
		this.advancedIcon.flush();
		this.normalIcon = null;
		this.advancedIcon = null;
		this.layout = null;
		// The security controls exist only if securityPanel was built, which also guarantees the
		// checkboxes whose listeners are removed here.
		if(this.securityPanel != null)
		{
			if(this.normalButton != null)
			{
				this.normalButton.removeActionListener(this);
			}
			this.allowPrintCheck.removeActionListener(this);
			this.enableSecurityCheck.removeActionListener(this);
			this.allowModifyCheck.removeActionListener(this);
			this.allowAnnotationCheck.removeActionListener(this);
			this.allowCopyCheck.removeActionListener(this);

			this.normalButton = null;
			this.securityPanel = null;
			this.securityTitle = null;
			this.enableSecurityCheck = null;
			this.passwordLabel = null;
			this.confirmLabel = null;
			this.ownerPasswordField = null;
			this.ownerConfirmField = null;
			this.noteArea = null;

			this.allowModifyCheck = null;
			this.allowAssemblyCheck = null;
			this.allowPrintCheck = null;
			this.allowCopyCheck = null;
			this.allowFormCheck = null;
			this.allowLowPrintCheck = null;
			this.allowAnnotationCheck = null;
			this.allowAccessibilityCheck = null;
			this.openPasswordTitle = null;
			this.openPasswordLabel = null;
			this.openConfirmLabel = null;
			this.openPasswordField = null;
			this.openConfirmField = null;
		}
	}
}
