/*
 * Runs the modal print dialog for the active spreadsheet workbook. It reads the printer list and
 * per-printer state from PrintController and the native layer, fills the printer, duplex, range,
 * copies, content, scale and style controls, and keeps four per-printer attribute caches plus a
 * table of raw driver property bytes shared with the PrintSettings object. The constructor runs
 * initLayout (loadSettings, then the panel builders, then addListeners), then loadPrinterInfo,
 * which fills the controls and only then sets initialized so the listener callbacks start acting.
 * On OK, Preview or an inline preview refresh, saveToSettings copies every control into the
 * PrintSettings before the controller prints or renders. The properties button sends dialog state
 * into the driver bytes, and applyDataToSettings copies returned driver bytes into the sheet's
 * PageSetup.
 */
package emo.file.print;

import emo.ebeans.EArrowButton;
import emo.ebeans.EBeanUtilities;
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
import emo.ebeans.ETextArea;
import emo.ebeans.ETextField;
import emo.ebeans.UIConstants;
import emo.enative.ENativeMethods;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.interfaces.spreadsheet.SpreadsheetView;
import emo.system.AppContext2;
import emo.system.ErrorLog;
import emo.system.ImageLoader;
import emo.system.MessageBox;
import emo.doors.Document2;
import ui.LayoutMetrics;
import app.dialog.geometry.WindowMetrics;
import app.backup.settings.OptionsDialog;
import app.editor.input.PrintableSheet;
import app.headerfooter.apply.HeaderFooterApplier;
import app.headerfooter.apply.HeaderFooterStyles;
import document.format.PaperSizes;
import app.print.setup.options.PrintOptionLists;
import app.api.core.print.PrintSource;
import app.sheet.view.EditSessionHandler;

import java.awt.Color;
import java.awt.Frame;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.image.BufferedImage;
import java.awt.print.Book;
import java.awt.print.PageFormat;
import java.awt.print.PrinterException;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Acts as its own action, item and button-group listener, so each handler decides what to do by
 * comparing the event source with the control fields.
 */
public class PrintDialogPanel extends EDialog implements ActionListener, ItemListener, EButtonGroupListener {
   /**
    * Passed to init and replaced by its return value, so the value carries from one dialog
    * instance to the next one.
    */
   private static int lastResult;
   private Frame owner;
   /**
    * Controller that supplies the settings for settingsIndex, holds the current printer and
    * performs preparation, job building and printing.
    */
   private PrintController printSettings;
   private AppContext2 app;
   private String presetName;
   /**
    * The settings object for settingsIndex; saveToSettings writes every control into it, and
    * extraAction hands it back to the controller.
    */
   private PrintSettings printOptions;
   /**
    * Copied from isPrinterChosen when settings load; itemStateChanged marks the printer as changed
    * only when this is false.
    */
   private boolean hasDefaultPrinter;
   private int settingsIndex;
   /**
    * Printer name at the time loadPrinterInfo ran; a case-insensitive mismatch with the combo
    * selection sets nameChanged.
    */
   private String originalPrinter = "";
   private String printerName = "";
   private boolean supportsCopies;
   /**
    * Stays false while loadPrinterInfo fills combos, so the item events fired by addItem and
    * setSelectedItem are ignored; it becomes true only when at least one printer was found.
    */
   private boolean initialized;
   private int printerCount;
   private String[] printerNames;
   /**
    * Position of the current printer in the sorted printerNames array, used as the key into the
    * attribute caches.
    */
   private int printerIndex;
   /**
    * Set to true when the driver data reports a duplex value greater than 1.
    */
   private boolean multiDuplex;
   /**
    * Page list parsed from the range field; a null result from parsing means the text was
    * rejected.
    */
   private Vector pageList;
   /**
    * Parallel to paperSizes; paperFitCombo item i (i > 0) corresponds to entry i - 1, because item
    * 0 is the no-scaling entry.
    */
   private String[] paperNames;
   private double[][] paperSizes;
   /**
    * Once true, the cancel button has been relabelled; every code path that sets it also changes
    * the cancel text, and nothing resets it.
    */
   private boolean nameChanged;
   private EPanel printerPanel;
   private EComboBox printerCombo;
   private ELabel nameLabel;
   private ELabel statusLabel;
   private ELabel modelLabel;
   private ELabel portLabel;
   private ELabel commentLabel;
   private ELabel commentValue;
   private ELabel modelValue;
   private ELabel portValue;
   private ELabel statusValue;
   private EButton propertiesButton;
   /**
    * One-based duplex value from the driver or native query; populateOptions turns it into a combo
    * index by subtracting one when positive.
    */
   private int duplexIndex;
   private EComboBox duplexCombo;
   /**
    * Static, so the last printer queried decides, for every instance, which duplex list is shown
    * and how combo indices map to native duplex values.
    */
   private static boolean duplexSupported = true;
   private ECheckBox printToFileBox;
   private EPanel rangePanel;
   private ERadioButton allPagesRadio;
   private ERadioButton pageNumberRadio;
   private ETextField pageRangeField;
   private EButtonGroup rangeGroup;
   private EPanel copiesPanel;
   private ELabel copiesLabel;
   private ESpinner copiesSpinner;
   private ECheckBox collateBox;
   private ELabel collateIconLabel;
   private EPanel contentPanel;
   private ERadioButton selectedAreaRadio;
   private ERadioButton workbookRadio;
   private ERadioButton sheetRadio;
   private EPanel scalePanel;
   private ELabel pagesPerSheetLabel;
   private EComboBox pagesPerSheetCombo;
   private ELabel paperFitLabel;
   private EComboBox paperFitCombo;
   private ECheckBox printStyleBox;
   private EComboBox styleCombo;
   private EButton previewButton;
   private EButton optionsButton;
   /**
    * Maps printer name to raw driver property bytes; it is the same table that printOptions
    * returns from getSettingsCache and is written back after each change.
    */
   private Hashtable propertyCache;
   /**
    * Four attribute strings for the current printer, stored at indices 0 to 3 in the model, port,
    * comment and status caches.
    */
   private String[] printerInfo;
   /**
    * Presence of a printer name here means its attributes were already fetched during this
    * dialog's lifetime.
    */
   private Hashtable infoCache;
   private Hashtable modelCache;
   private Hashtable portCache;
   private Hashtable commentCache;
   private Hashtable statusCache;
   private ELabel paperLabelA;
   private ELabel paperLabelB;
   private ELabel paperLabelC;
   private ERadioButton duplexRadioA;
   private ERadioButton duplexRadioB;
   private ERadioButton duplexRadioC;
   private EButtonGroup duplexGroup;
   private ECheckBox previewBox;
   private EPanel previewPanel;
   /**
    * Width of the inline preview panel; the expanded dialog size adds it to the main panel width.
    */
   private int dialogWidth;
   private PreviewCanvas previewCanvas;
   private EArrowButton prevPageArrow;
   private EArrowButton nextPageArrow;
   private ETextField pageNumberField;
   private boolean previewShown;
   /**
    * First size argument used when the inline preview is shown, computed in initLayout as
    * mainPanelWidth plus dialogWidth.
    */
   private int expandedHeight;
   private BufferedImage previewImage;
   /**
    * One-based page shown in the inline preview; the print call uses currentPage - 1.
    */
   private int currentPage;
   /**
    * Pages per sheet as returned by toPagesPerSheet (1, 2, 4, 6, 8 or 16); it selects the preview
    * transform.
    */
   private byte pagesPerSheetValue;

   /**
    * Opens the dialog without a preset style name, so loadPaperSources leaves the style combo
    * disabled.
    */
   public PrintDialogPanel(AppContext2 app, Frame owner, PrintController controller, int settingsIndex) {
      this(app, owner, controller, settingsIndex, (String)null);
   }

   /**
    * Field setup comes before initLayout because initLayout reads dialogWidth; loadPrinterInfo
    * must follow initLayout because it fills controls that the builders create.
    */
   public PrintDialogPanel(AppContext2 app, Frame owner, PrintController controller, int settingsIndex, String presetName) {
      super(owner, true);
      this.dialogWidth = WindowMetrics.leftPanelWidth + 50;
      this.currentPage = 1;
      this.owner = owner;
      this.printSettings = controller;
      this.app = app;
      this.settingsIndex = settingsIndex;
      this.presetName = presetName;
      this.setTitle("\u6253\u5370");
      this.initLayout();
      this.loadPrinterInfo();
      // At construction previewShown is false, so on OS_ARCH 0 this only unticks the preview box
      // and resets the page to 1, and elsewhere it does nothing.
      this.updatePreview();
      // previewShown is still false here, so the dialog opens at the main panel width.
      lastResult = this.init(lastResult, this.previewShown ? this.expandedHeight : WindowMetrics.mainPanelWidth, WindowMetrics.dialogHeight);
   }

   private void initLayout() {
      // Computed before any panel is built so the preview toggle can resize to it later.
      this.expandedHeight = WindowMetrics.mainPanelWidth + this.dialogWidth;
      // Must run first because it creates the attribute caches and printerInfo that
      // loadPrinterInfo uses.
      this.loadSettings();
      // Auto-paper mode builds a panel with three plan radios (duplexGroup) and no value labels;
      // the legacy panel has model, port, comment and status value labels but no duplexGroup,
      // which is why later code touches each only under the matching isAutoPaper test.
      if (this.printSettings.isAutoPaper()) {
         this.buildPrinterPanel();
      } else {
         this.buildLegacyPrinterPanel();
      }

      this.buildRangePanel();
      this.buildCopiesPanel();
      this.buildContentPanel();
      this.buildScalePanel();
      // Runs last because it registers this instance on controls created by every builder,
      // including the preview button or box from buildScalePanel.
      this.addListeners();
   }

   private void loadSettings() {
      // A differing system default and application printer name marks the settings as
      // printer-changed and the controller as started before any control exists.
      this.printOptions = this.printSettings.getSettingsFor(this.settingsIndex);
      if (!PrintController.getDefaultPrinter().equals(this.app.getPrinterName())) {
         this.printOptions.setPrinterChanged(true);
         this.printSettings.setPrintStarted(true);
      }

      if (this.app.getPrinterName() != "") {
         this.printOptions.setPrinterName(this.app.getPrinterName());
         this.printSettings.setPrinter(this.app.getPrinterName());
      }

      // Snapshots three values from the settings object; later code compares against these
      // snapshots rather than rereading the settings.
      this.hasDefaultPrinter = this.printOptions.isPrinterChosen();
      this.printerName = this.printOptions.getPrinterName();
      this.supportsCopies = this.printOptions.isCopiesEnabled();
      // Caches are created per dialog, so printer attributes are fetched again each time a new
      // dialog instance opens.
      this.infoCache = new Hashtable();
      this.printerInfo = new String[4];
      this.modelCache = new Hashtable();
      this.portCache = new Hashtable();
      this.commentCache = new Hashtable();
      this.statusCache = new Hashtable();
   }

   /**
    * Lays out the auto-paper printer panel: the name combo on the first row and the three plan
    * radios on the next three rows, each shifted by gapY, with radio A selected by default.
    */
   private void buildPrinterPanel() {
      this.printerPanel = new EPanel("\u6253\u5370\u673a", WindowMetrics.mainPanelWidth, WindowMetrics.printerPanelHeight);
      this.printerCombo = new EComboBox(WindowMetrics.printerComboWidth);
      this.nameLabel = new ELabel("\u540d\u79f0(N):", 'N');
      this.statusLabel = new ELabel("\u72b6\u6001:");
      this.modelLabel = new ELabel("\u578b\u53f7:");
      this.portLabel = new ELabel("\u7aef\u53e3:");
      this.commentLabel = new ELabel("\u6ce8\u91ca:");
      this.paperLabelA = new ELabel("A \u8ba1\u5212:");
      this.paperLabelB = new ELabel("B \u8ba1\u5212:");
      this.paperLabelC = new ELabel("C \u8ba1\u5212:");
      this.duplexRadioA = new ERadioButton("\u8fb9\u8ddd\u6539\u6210 2 \u5398\u7c73\uff0c\u7ea6\u8282\u7701\u7eb8\u5f20 12%(E)", true, 'A');
      this.duplexRadioB = new ERadioButton("\u8fb9\u8ddd\u6539\u6210 1.5 \u5398\u7c73\uff0c\u7ea6\u8282\u7701\u7eb8\u5f20 18%(I)", false, 'B');
      this.duplexRadioC = new ERadioButton("\u8fb9\u8ddd\u6539\u6210 1 \u5398\u7c73\uff0c\u7ea6\u8282\u7701\u7eb8\u5f20 23%(D)", false, 'C');
      this.propertiesButton = new EButton("\u5c5e\u6027(P)...", 'P');
      this.propertiesButton.added(this.printerPanel, WindowMetrics.propertiesButtonX, WindowMetrics.firstRowY, WindowMetrics.propertiesButtonWidth, this);
      this.printToFileBox = new ECheckBox("\u6253\u5370\u5230\u6587\u4ef6", false, 'l', this);
      this.printToFileBox.added(this.printerPanel, WindowMetrics.rightColumnX, WindowMetrics.printToFileY);
      this.duplexCombo = new EComboBox(WindowMetrics.duplexComboWidth);
      this.duplexCombo.added(this.printerPanel, WindowMetrics.rightColumnX, WindowMetrics.duplexComboY);
      this.printerCombo.added(this.printerPanel, WindowMetrics.valueX, WindowMetrics.firstRowY, this.nameLabel, 0, this);
      EBeanUtilities.added(this.nameLabel, this.printerPanel, WindowMetrics.labelX, WindowMetrics.firstRowY, WindowMetrics.labelWidth, LayoutMetrics.rowHeight);
      EBeanUtilities.added(this.paperLabelA, this.printerPanel, WindowMetrics.labelX, WindowMetrics.secondRowY + LayoutMetrics.gapY, WindowMetrics.labelWidth, LayoutMetrics.rowHeight);
      this.duplexRadioA.added(this.printerPanel, WindowMetrics.valueX, WindowMetrics.secondRowY + LayoutMetrics.gapY);
      EBeanUtilities.added(this.paperLabelB, this.printerPanel, WindowMetrics.labelX, WindowMetrics.thirdRowY + LayoutMetrics.gapY, WindowMetrics.labelWidth, LayoutMetrics.rowHeight);
      this.duplexRadioB.added(this.printerPanel, WindowMetrics.valueX, WindowMetrics.thirdRowY + LayoutMetrics.gapY);
      EBeanUtilities.added(this.paperLabelC, this.printerPanel, WindowMetrics.labelX, WindowMetrics.fourthRowY + LayoutMetrics.gapY, WindowMetrics.wideLabelWidth, LayoutMetrics.rowHeight);
      this.duplexRadioC.added(this.printerPanel, WindowMetrics.valueX, WindowMetrics.fourthRowY + LayoutMetrics.gapY);
      // The group reports to selected(), which ignores it, so the plan choice is read only through
      // getSelectIndex in saveToSettings, giving 0, 1 or 2.
      this.duplexGroup = new EButtonGroup(new ERadioButton[]{this.duplexRadioA, this.duplexRadioB, this.duplexRadioC}, this, this);
      this.printerPanel.added(this.panel, 0, 0);
   }

   /**
    * Lays out the legacy printer panel as a name row followed by four label and value rows; the
    * value labels start empty and are filled from printerInfo.
    */
   private void buildLegacyPrinterPanel() {
      this.printerPanel = new EPanel("\u6253\u5370\u673a", WindowMetrics.mainPanelWidth, WindowMetrics.printerPanelHeight);
      this.printerCombo = new EComboBox(WindowMetrics.printerComboWidth);
      this.nameLabel = new ELabel("\u540d\u79f0(N):", 'N');
      this.statusLabel = new ELabel("\u72b6\u6001:");
      this.modelLabel = new ELabel("\u578b\u53f7:");
      this.portLabel = new ELabel("\u7aef\u53e3:");
      this.commentLabel = new ELabel("\u6ce8\u91ca:");
      this.commentValue = new ELabel("");
      this.modelValue = new ELabel("");
      this.portValue = new ELabel("");
      this.statusValue = new ELabel("");
      this.propertiesButton = new EButton("\u5c5e\u6027(P)...", 'P');
      this.propertiesButton.added(this.printerPanel, WindowMetrics.propertiesButtonX, WindowMetrics.firstRowY, WindowMetrics.propertiesButtonWidth, this);
      this.duplexCombo = new EComboBox(WindowMetrics.duplexComboWidth);
      this.duplexCombo.added(this.printerPanel, WindowMetrics.rightColumnX, WindowMetrics.duplexComboY);
      this.printToFileBox = new ECheckBox("\u6253\u5370\u5230\u6587\u4ef6", false, 'l', this);
      this.printToFileBox.added(this.printerPanel, WindowMetrics.rightColumnX, WindowMetrics.printToFileY);
      this.printerCombo.added(this.printerPanel, WindowMetrics.valueX, WindowMetrics.firstRowY, this.nameLabel, 0, this);
      EBeanUtilities.added(this.nameLabel, this.printerPanel, WindowMetrics.labelX, WindowMetrics.firstRowY, WindowMetrics.labelWidth, LayoutMetrics.rowHeight);
      EBeanUtilities.added(this.commentLabel, this.printerPanel, WindowMetrics.labelX, WindowMetrics.secondRowY, WindowMetrics.labelWidth, LayoutMetrics.rowHeight);
      EBeanUtilities.added(this.statusValue, this.printerPanel, WindowMetrics.valueX, WindowMetrics.secondRowY, WindowMetrics.valueWidth, LayoutMetrics.rowHeight);
      EBeanUtilities.added(this.modelLabel, this.printerPanel, WindowMetrics.labelX, WindowMetrics.thirdRowY, WindowMetrics.labelWidth, LayoutMetrics.rowHeight);
      EBeanUtilities.added(this.modelValue, this.printerPanel, WindowMetrics.valueX, WindowMetrics.thirdRowY, WindowMetrics.valueWidth, LayoutMetrics.rowHeight);
      EBeanUtilities.added(this.portLabel, this.printerPanel, WindowMetrics.labelX, WindowMetrics.fourthRowY, WindowMetrics.labelWidth, LayoutMetrics.rowHeight);
      EBeanUtilities.added(this.portValue, this.printerPanel, WindowMetrics.valueX, WindowMetrics.fourthRowY, WindowMetrics.valueWidth, LayoutMetrics.rowHeight);
      EBeanUtilities.added(this.statusLabel, this.printerPanel, WindowMetrics.labelX, WindowMetrics.fifthRowY, WindowMetrics.labelWidth, LayoutMetrics.rowHeight);
      EBeanUtilities.added(this.commentValue, this.printerPanel, WindowMetrics.valueX, WindowMetrics.fifthRowY, WindowMetrics.valueWidth, LayoutMetrics.rowHeight);
      this.printerPanel.added(this.panel, 0, 0);
   }

   /**
    * Builds the range panel; rangeGroup index 0 is the all-pages radio and index 1 the page-number
    * radio, matching the checks in selected, actionPerformed and disableRangeFields.
    */
   private void buildRangePanel() {
      this.rangePanel = new EPanel("\u6253\u5370\u8303\u56f4", WindowMetrics.leftPanelWidth, WindowMetrics.rangePanelHeight);
      this.allPagesRadio = new ERadioButton("\u5168\u90e8(A)", true, 'A');
      this.allPagesRadio.added(this.rangePanel, WindowMetrics.labelX, WindowMetrics.firstRowY);
      this.pageNumberRadio = new ERadioButton("\u9875\u7801", false, 'g');
      this.pageRangeField = new ETextField("", WindowMetrics.pageRangeFieldWidth);
      this.pageRangeField.added(this.rangePanel, WindowMetrics.pageRangeFieldX, WindowMetrics.pageRangeY);
      // Read-only, unfocusable, borderless and transparent, so the hint reads as a label while
      // still wrapping across several lines.
      ETextArea hintArea = new ETextArea();
      hintArea.setOpaque(false);
      hintArea.setEditable(false);
      hintArea.setFocusable(false);
      hintArea.setBorder(null);
      hintArea.setText("\u8f93\u5165\u9875\u7801\u6216\u9875\u7801\u8303\u56f4\uff0c\u4f8b\u5982: 1,3,5-12 \u6216 p1s1,p1s2,p1s3-p8s3\u3002");
      this.pageNumberRadio.added(this.rangePanel, WindowMetrics.labelX, WindowMetrics.pageRangeY);
      EBeanUtilities.added(hintArea, this.rangePanel, WindowMetrics.labelX, WindowMetrics.hintY, WindowMetrics.hintWidth, WindowMetrics.hintHeight);
      this.rangeGroup = new EButtonGroup(new ERadioButton[]{this.allPagesRadio, this.pageNumberRadio}, this, this);
      this.rangePanel.added(this.panel, 0, WindowMetrics.secondPanelY);
   }

   private void buildCopiesPanel() {
      this.collateIconLabel = new ELabel();
      this.copiesPanel = new EPanel("\u526f\u672c", WindowMetrics.rightPanelWidth, WindowMetrics.copiesPanelHeight);
      this.copiesLabel = new ELabel("\u526f\u672c\u4efd\u6570(B):", 'B');
      // The copy count is limited to 1 through 32767; saveToSettings later reads it through
      // getValue and casts it to int.
      this.copiesSpinner = new ESpinner(1, 1, WindowMetrics.spinnerWidth);
      this.collateBox = new ECheckBox("\u9010\u4efd\u6253\u5370(T)", true, 't', this);
      this.copiesSpinner.setLimit(1.0, 32767.0, true, false, 1.0);
      this.copiesSpinner.enableCheck();
      this.copiesSpinner.added(this.copiesPanel, WindowMetrics.labelX, WindowMetrics.firstRowY, this.copiesLabel, WindowMetrics.copiesLabelWidth, this);
      // Collate starts ticked, and updatePreviewIcon switches between this icon and icon 1120 as
      // the box changes.
      this.collateIconLabel.setIcon(ImageLoader.getIcon(1119));
      EBeanUtilities.added(this.collateIconLabel, this.copiesPanel, WindowMetrics.collateIconX, WindowMetrics.collateIconY, WindowMetrics.collateIconWidth, WindowMetrics.collateIconHeight);
      this.collateBox.added(this.copiesPanel, WindowMetrics.collateBoxX, WindowMetrics.collateBoxY);
      this.copiesPanel.added(this.panel, WindowMetrics.rightPanelX, WindowMetrics.secondPanelY);
      // Keyboard focus starts in the copies editor when the dialog opens.
      this.setDefaultFocus(this.copiesSpinner.getEditor());
   }

   /**
    * Builds three content radios with the sheet radio selected; the group is not kept and
    * selected() ignores it, so saveToSettings reads each radio's isSelected directly.
    */
   private void buildContentPanel() {
      this.contentPanel = new EPanel("\u6253\u5370\u5185\u5bb9", WindowMetrics.leftPanelWidth, WindowMetrics.contentPanelHeight);
      this.selectedAreaRadio = new ERadioButton("\u9009\u5b9a\u533a\u57df(S)", false, 'S');
      this.selectedAreaRadio.added(this.contentPanel, WindowMetrics.labelX, WindowMetrics.firstRowY);
      this.workbookRadio = new ERadioButton("\u6574\u4e2a\u5de5\u4f5c\u7c3f(R)", false, 'R');
      this.workbookRadio.added(this.contentPanel, WindowMetrics.workbookRadioX, WindowMetrics.firstRowY);
      this.sheetRadio = new ERadioButton("\u9009\u5b9a\u5de5\u4f5c\u8868(V)", true, 'V');
      this.sheetRadio.added(this.contentPanel, WindowMetrics.labelX, WindowMetrics.sheetRadioY);
      new EButtonGroup(new ERadioButton[]{this.selectedAreaRadio, this.workbookRadio, this.sheetRadio}, this, this);
      this.contentPanel.added(this.panel, 0, WindowMetrics.thirdPanelY);
   }

   /**
    * Builds the scale panel with the pages-per-sheet and fit-to-paper combos, then places the
    * style check box, style combo and bottom buttons straight onto the dialog panel.
    */
   private void buildScalePanel() {
      this.scalePanel = new EPanel("\u7f29\u653e", WindowMetrics.rightPanelWidth, WindowMetrics.scalePanelHeight);
      this.pagesPerSheetLabel = new ELabel("\u6bcf\u9875\u7684\u7248\u6570(H):", 'H');
      this.pagesPerSheetCombo = new EComboBox(WindowMetrics.scaleComboWidth);
      this.pagesPerSheetCombo.added(this.scalePanel, WindowMetrics.labelX, WindowMetrics.firstRowY, this.pagesPerSheetLabel, WindowMetrics.scaleLabelWidth, this);
      this.paperFitLabel = new ELabel("\u6309\u7eb8\u5f20\u5927\u5c0f\u7f29\u653e(Z):", 'Z');
      this.paperFitCombo = new EComboBox(WindowMetrics.scaleComboWidth);
      this.paperFitCombo.added(this.scalePanel, WindowMetrics.labelX, WindowMetrics.paperFitY, this.paperFitLabel, WindowMetrics.scaleLabelWidth, this);
      this.scalePanel.added(this.panel, WindowMetrics.scalePanelX, WindowMetrics.scalePanelY);
      this.printStyleBox = new ECheckBox("\u6253\u5370\u6837\u5f0f", false, 'Y', this, this);
      this.printStyleBox.added(this.panel, WindowMetrics.printStyleX, WindowMetrics.printStyleY);
      // Gives the style combo the remaining width to the right edge but never less than the
      // minimum; for example, widths 400, 120 and 8 give 272 unless the minimum is larger.
      int styleWidth = Math.max(WindowMetrics.styleComboMinWidth, WindowMetrics.mainPanelWidth - WindowMetrics.styleComboX - LayoutMetrics.gapX);
      this.styleCombo = new EComboBox(styleWidth);
      this.styleCombo.added(this.panel, WindowMetrics.styleComboX, WindowMetrics.printStyleY);
      // Exactly one preview control exists per OS_ARCH value, a check box for 0 and a button
      // otherwise, so every later use tests OS_ARCH or null before touching either.
      if (UIConstants.OS_ARCH == 0) {
         this.previewBox = new ECheckBox("\u9884\u89c8(E)", false, 'E');
      } else {
         this.previewButton = new EButton("\u9884\u89c8(E)", 'E');
         this.previewButton.added(this.panel, 0, WindowMetrics.buttonY, WindowMetrics.previewButtonWidth, this);
      }

      this.optionsButton = new EButton("\u9009\u9879(O)...", 'O');
      this.optionsButton.added(this.panel, WindowMetrics.optionsButtonX, WindowMetrics.buttonY, WindowMetrics.optionsButtonWidth, this);
      // ok and cancel are inherited fields; cancel's text is changed later when the printer or
      // options change.
      this.ok = new EButton("\u786e\u5b9a", this.panel, WindowMetrics.okButtonX, WindowMetrics.buttonY, this);
      this.cancel = new EButton("\u53d6\u6d88", this.panel, WindowMetrics.cancelButtonX, WindowMetrics.buttonY, this);
   }

   private void loadPrinterInfo() {
      // Cleared first so that combo item events raised while filling the lists are ignored by
      // itemStateChanged.
      this.initialized = false;
      this.originalPrinter = this.printerName = this.printOptions.getPrinterName();
      String defaultPrinter = PrintController.getDefaultPrinter();
      String[] printers = PrintController.getCachedPrinterList();
      // With no printers the warning is shown and initialized stays false, leaving every handler
      // inert for the dialog's lifetime.
      if (printers != null && printers.length > 0) {
         // Without an explicit printer choice, a stored name that differs from the system default
         // is replaced by the default.
         if (!this.printOptions.isPrinterChosen() && !this.printerName.equals(defaultPrinter)) {
            this.printerName = defaultPrinter;
         }

         this.printerCount = printers.length;
         this.printerNames = new String[this.printerCount];
         this.printerNames = printers;
         // A null or empty stored name also falls back to the system default.
         if (this.printerName == null || this.printerName.equals("")) {
            this.printerName = defaultPrinter;
         }

         boolean found = false;

         for(int i = 0; i < this.printerCount; ++i) {
            if (this.printerName.equals(defaultPrinter) || this.printerName.equals(this.printerNames[i])) {
               found = true;
               break;
            }
         }

         if (!found) {
            this.printerName = defaultPrinter;
         }

         // The combo lists the names in sorted order, so printerIndex values refer to this sorted
         // array, not to the cached list.
         this.printerNames = PrintConstants2.sortStrings(this.printerNames, false, false);

         int index;
         for(index = 0; index < this.printerCount; ++index) {
            this.printerCombo.addItem(this.printerNames[index]);
         }

         if (this.app.getPrinterName() != "") {
            this.printerCombo.setSelectedItem(this.app.getPrinterName());
         } else {
            this.printerCombo.setSelectedItem(this.printerName);
         }

         // A positive native duplex count selects the duplex name list; otherwise the simplex list
         // is used, and the list's length decides how saveToSettings recognises manual duplex.
         duplexSupported = ENativeMethods.getDuplexInfo(this.printerName.trim(), this.app) > 0;
         if (duplexSupported) {
            this.addDuplexOptions(PrintPreviewStrings.DUPLEX_NAMES);
         } else {
            this.addDuplexOptions(PrintPreviewStrings.SIMPLEX_NAMES);
         }

         // When UIConstants.OS is 0, attributes and driver bytes are read for the current printer;
         // if no name matches, printerIndex keeps its earlier value, which is 0 in a new dialog.
         if (UIConstants.OS == 0) {
            for(index = 0; index < this.printerCount; ++index) {
               if (this.printerNames[index].equals(this.printerName)) {
                  this.printerIndex = index;
                  break;
               }
            }

            // On the first fetch the whole array and each of its four entries are cached; on later
            // fetches printerInfo is refilled from the per-entry caches.
            if (this.infoCache.get(this.printerNames[this.printerIndex]) == null) {
               this.printerInfo = PrintConstants2.getPrinterAttributes(this.printerNames[this.printerIndex]);
               this.infoCache.put(this.printerNames[this.printerIndex], this.printerInfo);
               this.modelCache.put(this.printerNames[this.printerIndex], this.printerInfo[0]);
               this.portCache.put(this.printerNames[this.printerIndex], this.printerInfo[1]);
               this.commentCache.put(this.printerNames[this.printerIndex], this.printerInfo[2]);
               this.statusCache.put(this.printerNames[this.printerIndex], this.printerInfo[3]);
            } else {
               this.printerInfo[0] = (String)this.modelCache.get(this.printerNames[this.printerIndex]);
               this.printerInfo[1] = (String)this.portCache.get(this.printerNames[this.printerIndex]);
               this.printerInfo[2] = (String)this.commentCache.get(this.printerNames[this.printerIndex]);
               this.printerInfo[3] = (String)this.statusCache.get(this.printerNames[this.printerIndex]);
            }

            // The value labels exist only in the legacy panel, hence the isAutoPaper guard.
            if (!this.printSettings.isAutoPaper()) {
               this.modelValue.setText(this.printerInfo[0]);
               this.portValue.setText(this.printerInfo[1].toString());
               this.statusValue.setText(this.printerInfo[2].toString());
               this.commentValue.setText(this.printerInfo[3].toString());
            }

            // Copies and duplex default to 1 when no driver bytes are available.
            byte[] data = this.getPrinterData();
            int copies = 1;
            int duplex = 1;
            if (data != null) {
               copies = ENativeMethods.getCopiesFromData(data);
               duplex = ENativeMethods.getDuplexFromData(data);
            }

            // When the settings do not allow the copy count to change, the spinner shows the
            // stored count and is disabled.
            if (!this.supportsCopies) {
               copies = this.printOptions.getCopies();
               this.copiesSpinner.setEnabled(false);
            }

            this.copiesSpinner.getEditor().setText(String.valueOf(copies));
            // Duplex values are one-based and combo indices zero-based; a driver duplex of 2
            // selects index 1.
            this.duplexCombo.setSelectedIndex(duplex - 1);
         } else {
            // Element 0 of the native status array is a numeric state and elements 1 and 2 are
            // strings; states 3, 4 and 5 map to three status words, and any other state, including
            // a missing array, maps to a fourth.
            String[] statusInfo = ENativeMethods.getPrinterStatusInfo(this.printerName.trim());
            int state = statusInfo != null ? Integer.parseInt(statusInfo[0]) : 0;
            this.printerInfo[0] = statusInfo != null ? statusInfo[1] : null;
            this.printerInfo[1] = null;
            this.printerInfo[2] = statusInfo != null ? statusInfo[2] : null;
            switch(state) {
            case 3:
               this.printerInfo[3] = "\u7a7a\u95f2";
               break;
            case 4:
               this.printerInfo[3] = "\u6b63\u5fd9";
               break;
            case 5:
               this.printerInfo[3] = "\u6682\u505c";
               break;
            default:
               this.printerInfo[3] = "\u672a\u77e5";
            }

            if (!this.printSettings.isAutoPaper()) {
               this.modelValue.setText(this.printerInfo[0]);
               this.portValue.setText(this.printerInfo[1]);
               this.statusValue.setText(this.printerInfo[2]);
               this.commentValue.setText(this.printerInfo[3]);
            }

            // The native duplex value is shown at index value - 1 and also stored in the settings.
            int duplexInfo = ENativeMethods.getDuplexInfo(this.printerName.trim(), this.app);
            this.duplexCombo.setSelectedIndex(duplexInfo - 1);
            this.printOptions.setDuplex(duplexInfo);
         }

         // The remaining combos are filled before initialized is set, so their item events are
         // ignored too.
         this.populateOptions();
         this.initialized = true;
      } else {
         MessageBox.showMessage(this.app.getMainFrame(), "w10016");
      }

   }

   private void populateOptions() {
      // Records the chosen printer in the action manager before the controller is updated.
      this.savePrinterName(this.printerName);
      if (this.app.getPrinterName() != "") {
         this.printSettings.setPrinter(this.app.getPrinterName());
      } else {
         this.printSettings.setPrinter(this.printerName);
      }

      boolean locked = false;
      // If any selected sheet is locked, printing the selected area is disabled.
      SheetModel2[] sheets = this.app.getWorkbook().getDocument().getActiveSheet().getSelectedCells();
      int count;
      if (sheets != null) {
         count = sheets.length;
         if (count > 0) {
            for(int i = 0; i < count; ++i) {
               if (sheets[i].isLocked()) {
                  locked = true;
                  break;
               }
            }
         }
      }

      if (locked) {
         this.selectedAreaRadio.setEnabled(false);
      }

      // Selected drawing objects also disable the selected-area choice.
      ISolidObject[] selectedObjects = this.app.getObjectSelection().getSelectedObjects();
      if (selectedObjects != null && selectedObjects.length > 0) {
         this.selectedAreaRadio.setEnabled(false);
      }

      // Combo index order must match toPagesPerSheet, which maps index 0 to 5 to 1, 2, 4, 6, 8 and
      // 16.
      count = PrintOptionLists.pagesPerSheetItems.length;
      for(int i = 0; i < count; ++i) {
         this.pagesPerSheetCombo.addItem(PrintOptionLists.pagesPerSheetItems[i]);
      }

      // The no-scaling entry occupies index 0, which shifts every paper name by one relative to
      // paperSizes.
      this.paperFitCombo.addItem("\u65e0\u7f29\u653e");
      // paperNames must be built before the loop below reads its length.
      this.loadPaperSizes();
      count = this.paperNames.length;

      for(int i = 0; i < count; ++i) {
         this.paperFitCombo.addItem(this.paperNames[i]);
      }

      this.loadPaperSources();
      // loadDuplexState sets duplexIndex; a value of 3 selects index 2, while 0 keeps index 0.
      this.loadDuplexState();
      this.updateScaleControls();
      this.updateDuplexState();
      this.duplexCombo.setSelectedIndex(this.duplexIndex > 0 ? this.duplexIndex - 1 : this.duplexIndex);
      // In auto-paper mode the range is forced to all pages and the range controls are disabled.
      if (this.printSettings.isAutoPaper()) {
         this.disableRangeFields();
      }

   }

   /**
    * Builds the inline preview panel once; prevPageArrow being null marks that it has not been
    * built yet.
    */
   private void createPreviewPanel() {
      int canvasWidth = this.dialogWidth - 2 * LayoutMetrics.gapX;
      int canvasHeight = WindowMetrics.buttonY - 3 * LayoutMetrics.gapY;
      if (this.prevPageArrow == null) {
         this.previewPanel = new EPanel("", this.dialogWidth, WindowMetrics.dialogHeight);
         // Controls along the bottom row are placed left to right, with x advanced by each
         // control's width plus smallGap.
         int x = LayoutMetrics.inset + LayoutMetrics.charWidth;
         this.prevPageArrow = new EArrowButton(3);
         this.prevPageArrow.added(this.previewPanel, x, WindowMetrics.buttonY + LayoutMetrics.smallGap, this);
         x += this.prevPageArrow.getWidth() + LayoutMetrics.smallGap;
         // Three characters wide; updatePreview writes the current page and page count here, and
         // movePage reads them back.
         this.pageNumberField = new ETextField("", LayoutMetrics.charWidth * 3);
         this.pageNumberField.added(this.previewPanel, x, WindowMetrics.buttonY);
         x += this.pageNumberField.getWidth() + LayoutMetrics.smallGap;
         this.nextPageArrow = new EArrowButton(2);
         this.nextPageArrow.added(this.previewPanel, x, WindowMetrics.buttonY + LayoutMetrics.smallGap, this);
         this.prevPageArrow.addActionListener(this);
         this.nextPageArrow.addActionListener(this);
         this.previewCanvas = new PreviewCanvas(this.dialogWidth - 2 * LayoutMetrics.gapX, WindowMetrics.buttonY - 3 * LayoutMetrics.gapY);
         EBeanUtilities.added(this.previewCanvas, this.previewPanel, LayoutMetrics.gapX, LayoutMetrics.gapY + LayoutMetrics.smallGap, canvasWidth, canvasHeight);
         // Placed to the right of the main panel, which is why the expanded dialog size adds
         // dialogWidth to mainPanelWidth.
         this.previewPanel.added(this.panel, WindowMetrics.mainPanelWidth + LayoutMetrics.gapX, 0);
      }

   }

   /**
    * Renders the inline preview only when OS_ARCH is 0 and the preview is shown, and only when the
    * active handler is an EditSessionHandler; otherwise the image stays as it was.
    */
   private void updatePreview() {
      if (UIConstants.OS_ARCH == 0) {
         if (this.previewShown) {
            this.previewBox.setSelected(true);
            this.createPreviewPanel();
            if (this.pageNumberRadio.isSelected()) {
               // On a rejected range the message is shown, the field is selected for editing and
               // nothing is rendered.
               this.pageList = PrintConstants2.parsePageRanges(this.app, this.pageRangeField.getText(), 0);
               if (this.pageList == null) {
                  MessageBox.showMessage(this, "w10018");
                  this.pageRangeField.grabFocus();
                  this.pageRangeField.selectAll();
                  return;
               }
            }

            if (this.app.getActiveHandler() instanceof EditSessionHandler) {
               // Each refresh commits the current control state to the settings, including
               // applyPaperSelection's header and footer step, before a print job is built.
               this.saveToSettings();
               Document2 document = this.app.getWorkbook().getDocument();
               this.app.putKey(document, this.printOptions);
               // Preparation runs before the job is built, and the print source for the image
               // comes from the job created with these settings.
               this.printSettings.checkAndPrepare(this.owner, 0, this.printOptions, false);
               this.printSettings.buildJob(this.owner, 0, this.printOptions, false);
               PrintSource source = this.app.getPrintService().createPrintJob(this.printSettings, this.printOptions).getPrintSource();
               OrientedPageFormat pageFormat = new OrientedPageFormat(-1);
               Book book = new Book();
               EPaper paper = new EPaper(pageFormat);
               // pageInfo holds origin x and y, width, height and an orientation value, in that
               // order; it starts from the selected paper size, falls back to elements 1 and 2 of
               // the default paper when that size is null, and getPageInfoAt then fills it from
               // page 0.
               double[] pageInfo = new double[5];

               try {
                  pageInfo[0] = 0.0;
                  pageInfo[1] = 0.0;
                  pageInfo[2] = PageSetup.selectedPaperSize[0];
                  pageInfo[3] = PageSetup.selectedPaperSize[1];
                  pageInfo[4] = 1.0;
               } catch (NullPointerException ex) {
                  ErrorLog.log(ex);
                  pageInfo[0] = 0.0;
                  pageInfo[1] = 0.0;
                  double[] defaultPaper = PrintConstants2.getDefaultPaper();
                  pageInfo[2] = defaultPaper[1];
                  pageInfo[3] = defaultPaper[2];
                  pageInfo[4] = 1.0;
               }

               source.getPageInfoAt(0, pageInfo);
               // If no paper id matches the size, the nearest standard size supplies the id ([0])
               // and a virtual width and height ([1] and [2]), while the real size from pageInfo
               // is still set on the paper.
               int paperId = PageSetup.findPaperId(PrintConstants2.PAPER_CUSTOM, pageInfo[2], pageInfo[3]);
               if (paperId == -1) {
                  double[] virtualPaper = PrintConstants2.findNearestPaperSize(pageInfo[2], pageInfo[3]);
                  paperId = (int)virtualPaper[0];
                  paper.setVitualPaperWidth(virtualPaper[1]);
                  paper.setVirtualPaperHeight(virtualPaper[2]);
               }

               if (this.printOptions.isPaperEnabled()) {
                  paper.setPaperEnabled(1);
               }

               paper.setPaperID(paperId);
               paper.setSize(pageInfo[2], pageInfo[3]);
               // The imageable area covers the whole sheet, so the source's own margins decide
               // where content lands.
               paper.setImageableArea(0.0, 0.0, pageInfo[2], pageInfo[3]);
               pageFormat.setPaper(paper);
               pageFormat.setOrientation((int)pageInfo[4]);
               // A clone is appended so that the format held by the book stays separate from the
               // one passed to print below.
               book.append(source, (PageFormat)pageFormat.clone());
               source.setBook(book);
               source.setPaperInfo(pageInfo);
               // Converts the selected combo index into a page count, for example index 3 to 6
               // pages.
               this.pagesPerSheetValue = this.toPagesPerSheet((byte)this.pagesPerSheetCombo.getSelectedIndex());

               try {
                  int width = this.previewCanvas.getWidth();
                  int height = this.previewCanvas.getHeight();
                  // Type 2 is BufferedImage.TYPE_INT_ARGB; the image is recreated at the canvas
                  // size on every refresh.
                  this.previewImage = new BufferedImage(width, height, 2);
                  Graphics2D graphics = (Graphics2D)this.previewImage.getGraphics();
                  graphics.setClip(0, 0, width, height);
                  // Fills the image white and draws a one-pixel light grey frame before the page
                  // is drawn.
                  graphics.setColor(Color.WHITE);
                  graphics.fillRect(0, 0, width, height);
                  graphics.setColor(Color.LIGHT_GRAY);
                  graphics.drawRect(0, 0, width - 1, height - 1);
                  // Each orientation and page count has its own offset and scale; for portrait
                  // with one page, translate(55, 0) then scale(0.39) puts page point (100, 100) at
                  // (94, 39). toPagesPerSheet returns only the six listed counts, so one branch
                  // always applies.
                  if (!document.getActiveSheet().getActiveSheet().getPageSetup().isLandscape()) {
                     if (this.pagesPerSheetValue == 1) {
                        graphics.translate(55, 0);
                        graphics.scale(0.39, 0.39);
                     } else if (this.pagesPerSheetValue == 2) {
                        graphics.translate(0, 20);
                        graphics.scale(0.4, 0.4);
                     } else if (this.pagesPerSheetValue == 4) {
                        graphics.translate(45, 0);
                        graphics.scale(0.38, 0.38);
                     } else if (this.pagesPerSheetValue == 6) {
                        graphics.translate(5, 30);
                        graphics.scale(0.42, 0.42);
                     } else if (this.pagesPerSheetValue == 8) {
                        graphics.translate(10, 30);
                        graphics.scale(0.38, 0.38);
                     } else if (this.pagesPerSheetValue == 16) {
                        graphics.translate(45, 0);
                        graphics.scale(0.39, 0.39);
                     }
                  } else if (this.pagesPerSheetValue == 1) {
                     graphics.translate(0, 0);
                     graphics.scale(0.4, 0.4);
                  } else if (this.pagesPerSheetValue == 2) {
                     graphics.translate(0, 20);
                     graphics.scale(0.39, 0.39);
                  } else if (this.pagesPerSheetValue == 4) {
                     graphics.translate(40, 20);
                     graphics.scale(0.4, 0.4);
                  } else if (this.pagesPerSheetValue == 6) {
                     graphics.translate(10, 30);
                     graphics.scale(0.35, 0.35);
                  } else if (this.pagesPerSheetValue == 8) {
                     graphics.translate(0, 30);
                     graphics.scale(0.38, 0.38);
                  } else if (this.pagesPerSheetValue == 16) {
                     graphics.translate(45, 10);
                     graphics.scale(0.37, 0.37);
                  }

                  ((PrintableSheet)source).print(graphics, pageFormat, this.currentPage - 1);
                  this.pageNumberField.setFocusable(false);
                  // Written as spaces, current page, "/", then the total, for example "     2/5";
                  // movePage splits on the slash.
                  this.pageNumberField.setText("     " + this.currentPage + "/" + source.getPageCount());
                  this.previewCanvas.setImage(this.previewImage);
                  this.previewCanvas.repaint();
               } catch (PrinterException ex) {
               }
            }
         } else {
            // Unticking resets to the first page, so the next time the preview is shown it starts
            // at page 1.
            this.previewBox.setSelected(false);
            this.currentPage = 1;
         }
      }

   }

   /**
    * Reads the page and total around the '/' (character 47) in the page field, steps one page
    * within 1 to total, and redraws; for "3/5", backward gives 2, and forward at "5/5" stays at 5.
    */
   private void movePage(boolean backward) {
      String text = this.pageNumberField.getText();
      // Starts at 1 so that blank text, or a current page that fails to parse, falls back to the
      // first page; the total falls back to 1.
      this.currentPage = 1;
      if (text != null && text.trim().length() > 0) {
         String pageText = text.substring(0, text.indexOf(47)).trim();
         String totalText = text.substring(text.indexOf(47) + 1).trim();
         int pageCount = 1;

         try {
            this.currentPage = Integer.parseInt(pageText);
            pageCount = Integer.parseInt(totalText);
         } catch (Exception ex) {
         }

         if (backward) {
            this.currentPage = this.currentPage > 1 ? this.currentPage - 1 : this.currentPage;
         } else {
            this.currentPage = this.currentPage < pageCount ? this.currentPage + 1 : this.currentPage;
         }
      }

      this.updatePreview();
   }

   /**
    * Maps pages-per-sheet combo indices 0 to 5 onto 1, 2, 4, 6, 8 and 16 pages; any other index
    * gives 1.
    */
   public byte toPagesPerSheet(byte index) {
      switch(index) {
      case 0:
         return 1;
      case 1:
         return 2;
      case 2:
         return 4;
      case 3:
         return 6;
      case 4:
         return 8;
      case 5:
         return 16;
      default:
         return 1;
      }
   }

   /**
    * Registers item and action listeners on controls from every panel; the preview arrows get
    * theirs in createPreviewPanel instead, and updates to the range field reach actionPerformed
    * with the field as source.
    */
   private void addListeners() {
      this.printerCombo.addItemListener(this);
      this.propertiesButton.addActionListener(this);
      this.duplexCombo.addItemListener(this);
      this.collateBox.addItemListener(this);
      this.printStyleBox.addItemListener(this);
      this.pageRangeField.setUpdateListener(this);
      this.pagesPerSheetCombo.addItemListener(this);
      if (this.previewButton != null) {
         this.previewButton.addActionListener(this);
      }

      this.optionsButton.addActionListener(this);
      this.ok.addActionListener(this);
      if (this.previewBox != null) {
         this.previewBox.addActionListener(this);
      }

   }

   /**
    * Builds the paper list for the fit-to-paper combo, either from the built-in standard list or
    * from the printer's papers plus any standard sizes the printer lacks.
    */
   private void loadPaperSizes() {
      // Eleven standard names, parallel to the first eleven rows of PaperSizes.STANDARD_SIZES; the
      // last entry is excluded from the merge loop below.
      String[] standardNames = new String[]{"A3(29.7x42 \u5398\u7c73)", "A4(21x29.7 \u5398\u7c73)", "A5(14.8x21 \u5398\u7c73)",
              "B4(25x35.4 \u5398\u7c73)", "B5(18.2x25.7 \u5398\u7c73)", "\u4fe1\u51fd(8 1/2x11 \u82f1\u5bf8)",
              "8 \u5f00(260x368 \u6beb\u7c73)", "16 \u5f00(184x260 \u6beb\u7c73)", "32 \u5f00(130x184 \u6beb\u7c73)",
              "\u5927 32 \u5f00(140x203 \u6beb\u7c73)", "\u81ea\u5b9a\u4e49\u5c3a\u5bf8"};
      int length = standardNames.length;
      // When UIConstants.OS is neither 0 nor 1, the standard list is used as is.
      if (UIConstants.OS != 0 && UIConstants.OS != 1) {
         this.paperNames = standardNames;
         this.paperSizes = new double[length][2];
         // arraycopy copies row references, so these rows are the same arrays as in STANDARD_SIZES
         // and must not be written through paperSizes.
         System.arraycopy(PaperSizes.STANDARD_SIZES, 0, this.paperSizes, 0, length);
      } else {
         // Arrays are sized for the printer's papers plus every standard size and trimmed to the
         // used count at the end.
         int total = PageSetup.paperNames.length + length;
         this.paperNames = new String[total];
         int count = PageSetup.paperNames.length;
         System.arraycopy(PageSetup.paperNames, 0, this.paperNames, 0, count);
         this.paperSizes = new double[total][2];
         System.arraycopy(PageSetup.paperSizes, 0, this.paperSizes, 0, count);
         int printerPaperCount = PageSetup.paperNames.length;
         // Two sizes count as the same paper when both width and height differ by less than 0.1
         // converted to device units.
         double tolerance = Precision.toDeviceHeight(0.1);

         // Append the standard sizes the printer does not already list; the last entry (custom size) is skipped
         for(int i = 0; i < length - 1; ++i) {
            // When UIConstants.OS is 1, only standard entries 0, 7 and 8 are considered for
            // appending.
            if (UIConstants.OS != 1 || i == 0 || i == 7 || i == 8) {
               boolean found = false;

               // The last printer paper entry is left out of the comparison.
               for(int j = 0; j < printerPaperCount - 1; ++j) {
                  if (Math.abs(PaperSizes.STANDARD_SIZES[i][0] - PageSetup.paperSizes[j][0]) < tolerance && Math.abs(PaperSizes.STANDARD_SIZES[i][1] - PageSetup.paperSizes[j][1]) < tolerance) {
                     found = true;
                     break;
                  }
               }

               if (!found) {
                  // Appended rows at index count or above are the fresh arrays from new
                  // double[total][2], so writing into them does not touch PageSetup.paperSizes.
                  this.paperNames[count] = standardNames[i];
                  this.paperSizes[count][0] = PaperSizes.STANDARD_SIZES[i][0];
                  this.paperSizes[count][1] = PaperSizes.STANDARD_SIZES[i][1];
                  ++count;
               }
            }
         }

         // Trims both arrays to count; for example, five printer papers and three appended
         // standard sizes give eight entries.
         double[][] sizes = new double[count][2];
         System.arraycopy(this.paperSizes, 0, sizes, 0, count);
         String[] names = new String[count];
         System.arraycopy(this.paperNames, 0, names, 0, count);
         this.paperNames = names;
         this.paperSizes = sizes;
      }

   }

   /**
    * Fills the style combo from the names that PageSetup.collectByType returns in element 0 of its
    * result, and selects the preset when one was given.
    */
   private void loadPaperSources() {
      String[] styles = null;
      Object[] result = PageSetup.collectByType(this.app.getWorkbook().getDocument(), this.settingsIndex);
      if (result != null) {
         styles = (String[])result[0];
      }

      if (styles != null && styles.length > 0) {
         int selected = 0;
         int length = styles.length;

         for(int i = 0; i < length; ++i) {
            // There is no break, so if several entries equal presetName, the last one is selected;
            // for styles {"a", "b"} and preset "b", index 1 is selected.
            if (styles[i] != null && styles[i].equals(this.presetName)) {
               selected = i;
            }

            this.styleCombo.addItem(styles[i]);
         }

         // Without a preset the combo starts disabled and the box unticked; updatePaperSelector
         // enables the combo when the box is ticked.
         if (this.presetName == null) {
            this.styleCombo.setEnabled(false);
         } else {
            this.styleCombo.setSelectedIndex(selected);
            this.printStyleBox.setSelected(true);
         }

      } else {
         // With no styles, neither the check box nor the combo can be used.
         this.printStyleBox.setEnabled(false);
         this.styleCombo.setEnabled(false);
      }
   }

   /**
    * When UIConstants.OS is 0, duplexIndex and multiDuplex are set only if the driver bytes report
    * duplex above 1, otherwise both keep their values; on other OS values the native duplex query
    * supplies duplexIndex.
    */
   private void loadDuplexState() {
      if (UIConstants.OS == 0) {
         byte[] data = this.getPrinterData();
         if (data != null) {
            int duplex = ENativeMethods.getDuplexFromData(data);
            if (duplex > 1) {
               this.multiDuplex = true;
               this.duplexIndex = duplex;
               return;
            }
         }
      } else {
         this.multiDuplex = false;
         this.duplexIndex = ENativeMethods.getDuplexInfo(this.printerName.trim(), this.app);
      }

   }

   private void updateDuplexState() {
   }

   /**
    * Appends the given names to the duplex combo; a null array adds nothing.
    */
   private void addDuplexOptions(String[] items) {
      int count = 0;
      if (items != null) {
         count = items.length;
      }

      for(int i = 0; i < count; ++i) {
         this.duplexCombo.addItem(items[i]);
      }

   }

   /**
    * Clears the page text and selects index 0 (all pages) before disabling, so saveToSettings
    * later records all pages and an empty range.
    */
   private void disableRangeFields() {
      this.rangePanel.setEnabled(false);
      this.pageRangeField.setText("");
      this.rangeGroup.setSelectIndex(0);
      this.rangeGroup.setEnabled(false);
      this.pageRangeField.setEnabled(false);
   }

   /**
    * Enables the preview control only when action 13 is enabled, the duplex combo is not on the
    * item compared below and the dialog is not in auto-paper mode; each branch uses previewBox or
    * previewButton according to OS_ARCH, matching what buildScalePanel created.
    */
   private void updateScaleControls() {
      if (this.app.getActionManager().isEnabled3(13) && this.duplexCombo.getSelectedItem() != "\u624b\u52a8\u53cc\u9762\u6253\u5370") {
         if (!this.printSettings.isAutoPaper()) {
            if (UIConstants.OS_ARCH == 0) {
               this.previewBox.setEnabled(true);
            } else {
               this.previewButton.setEnabled(true);
            }
         } else if (UIConstants.OS_ARCH == 0) {
            this.previewBox.setEnabled(false);
         } else {
            this.previewButton.setEnabled(false);
         }
      } else if (UIConstants.OS_ARCH == 0) {
         this.previewBox.setEnabled(false);
      } else {
         this.previewButton.setEnabled(false);
      }

      // That duplex item disables the whole scale group, which also makes saveToSettings skip the
      // pages-per-sheet and fit values.
      if (this.duplexCombo.getSelectedItem() == "\u624b\u52a8\u53cc\u9762\u6253\u5370") {
         this.scalePanel.setEnabled(false);
         this.pagesPerSheetLabel.setEnabled(false);
         this.pagesPerSheetCombo.setEnabled(false);
         this.paperFitLabel.setEnabled(false);
         this.paperFitCombo.setEnabled(false);
      } else {
         this.scalePanel.setEnabled(true);
         this.pagesPerSheetLabel.setEnabled(true);
         this.pagesPerSheetCombo.setEnabled(true);
         this.paperFitLabel.setEnabled(true);
         this.paperFitCombo.setEnabled(true);
      }

   }

   /**
    * The style combo follows the check box, and focus moves to the combo when the box is ticked.
    */
   private void updatePaperSelector() {
      if (this.printStyleBox.isSelected()) {
         this.styleCombo.setEnabled(true);
         this.styleCombo.requestFocus();
      } else {
         this.styleCombo.setEnabled(false);
      }

   }

   /**
    * Shows icon 1120 when collate is off and icon 1119 when it is on.
    */
   private void updatePreviewIcon() {
      if (!this.collateBox.isSelected()) {
         this.collateIconLabel.setIcon(ImageLoader.getIcon(1120));
      } else {
         this.collateIconLabel.setIcon(ImageLoader.getIcon(1119));
      }

   }

   private void onScaleChanged() {
      this.updateCollateEnabled();
   }

   /**
    * Collate is disabled whenever more than one page per sheet is chosen, i.e. any index above 0.
    */
   private void updateCollateEnabled() {
      if (this.pagesPerSheetCombo.getSelectedIndex() > 0) {
         this.collateBox.setEnabled(false);
      } else {
         this.collateBox.setEnabled(true);
      }

   }

   /**
    * Stores the name in parentheses under action 14 with key "special"; for printer P1 the stored
    * value is "(P1)".
    */
   private void savePrinterName(String name) {
      this.app.getActionManager().setValue2(14, "special", "(".concat(name).concat(")"));
   }

   /**
    * Returns the driver property bytes for the current printer, taken from the settings cache or
    * from the native defaults, and caches the result under the printer name; the result is null
    * only if both sources give none.
    */
   private byte[] getPrinterData() {
      // Rebinds propertyCache to the settings' table on every call, so both always refer to the
      // same table after a lookup.
      this.propertyCache = this.printOptions.getSettingsCache();
      byte[] data = null;
      if (this.propertyCache != null && !this.propertyCache.isEmpty()) {
         data = (byte[])this.propertyCache.get(this.printerName);
      }

      if (data == null) {
         data = ENativeMethods.getDefaultPropertiesData(this.printerName);
      }

      if (data != null) {
         if (this.propertyCache == null) {
            this.propertyCache = new Hashtable();
         }

         this.propertyCache.put(this.printerName, data);
         this.printOptions.setSettingsCache(this.propertyCache);
      }

      return data;
   }

   /**
    * When UIConstants.OS is 0, writes copies, paper, orientation, scale and duplex into the given
    * byte array and returns that same array; otherwise the array is returned untouched.
    */
   public byte[] applyDialogToData(byte[] data) {
      if (UIConstants.OS == 0) {
         // The spinner text is parsed with Integer.valueOf, so non-numeric text throws
         // NumberFormatException.
         ENativeMethods.setCopiesToData(data, Integer.valueOf(this.copiesSpinner.getEditor().getText()));
         PageSetup pageSetup = this.app.getWorkbook().getDocument().getActiveSheet().getActiveSheet().getPageSetup();
         // Width and height are written as convertToMetric values times 100, truncated to int.
         ENativeMethods.setPaperSizeToData(data, pageSetup.getPaperId(), (int)(BinderImpl.convertToMetric(pageSetup.getWidth()) * 100.0), (int)(BinderImpl.convertToMetric(pageSetup.getHeight()) * 100.0));
         // Landscape is written as 0 and portrait as 1, the same encoding that applyDataToSettings
         // reads back.
         ENativeMethods.setOrientationToData(data, pageSetup.isLandscape() ? 0 : 1);
         ENativeMethods.setScaleToData(data, pageSetup.getScale());
         // With the duplex list, indices 0 to 2 become native values 1 to 3 and the last index
         // becomes 1; without duplex support 1 is always written.
         int selectedIndex = this.duplexCombo.getSelectedIndex();
         if (duplexSupported) {
            if (selectedIndex < 3) {
               ENativeMethods.setDuplexToData(data, selectedIndex + 1);
            } else {
               ENativeMethods.setDuplexToData(data, 1);
            }
         } else {
            ENativeMethods.setDuplexToData(data, 1);
         }
      }

      return data;
   }

   /**
    * While visible and when UIConstants.OS is 0, copies driver settings back into the dialog and
    * the settings, then caches the bytes for the current printer.
    */
   private void applyDataToDialog(byte[] data) {
      if (this.isVisible() && UIConstants.OS == 0) {
         if (this.propertyCache == null) {
            this.propertyCache = new Hashtable();
         }

         int copies = ENativeMethods.getCopiesFromData(data);
         // A copy count from the driver replaces the spinner text only when copies may be changed
         // and the count is positive.
         if (this.supportsCopies && copies > 0) {
            this.copiesSpinner.getEditor().setText(String.valueOf(copies));
         }

         if (ENativeMethods.getDuplexFromData(data) > 1) {
            this.multiDuplex = true;
         } else {
            this.multiDuplex = false;
         }

         this.updateScaleControls();
         this.updateDuplexState();
         int scale = ENativeMethods.getScaleFromData(data);
         if (scale > 0) {
            this.printOptions.setScalePercent(scale);
         }

         byte color = ENativeMethods.getColorFromData(data);
         if (color > 0) {
            this.printOptions.setPagesPerSheet(color);
         }

         // DPI is accepted only when both axes are at least 120.
         int[] dpi = ENativeMethods.getDPIFromData(data);
         if (dpi != null && dpi[0] >= 120 && dpi[1] >= 120) {
            this.printOptions.setDpi(dpi);
         }

         this.propertyCache.put(this.printerName, data);
         this.printOptions.setSettingsCache(this.propertyCache);
      }

   }

   /**
    * Copies driver bytes into the dialog, the settings and the active sheet's PageSetup while the
    * dialog is visible and UIConstants.OS is 0, re-enabling the properties button that
    * actionPerformed disabled before starting the properties request.
    */
   public void applyDataToSettings(byte[] data) {
      if (this.isVisible() && UIConstants.OS == 0) {
         this.setPropertiesEnabled(true);
         // Driver changes count as a change, so the cancel button is relabelled as well.
         this.nameChanged = true;
         this.cancel.setText("\u5173\u95ed");
         if (this.propertyCache == null) {
            this.propertyCache = new Hashtable();
         }

         int copies = ENativeMethods.getCopiesFromData(data);
         if (this.supportsCopies && copies > 0) {
            this.copiesSpinner.getEditor().setText(String.valueOf(copies));
         }

         SpreadsheetView view = this.app.getWorkbook().getDocument().getActiveSheet();
         PageSetup pageSetup = view.getActiveSheet().getPageSetup();
         boolean landscape = pageSetup.isLandscape();
         double marginTop = pageSetup.getTopMargin();
         double marginBottom = pageSetup.getBottomMargin();
         double marginLeft = pageSetup.getLeftMargin();
         double marginRight = pageSetup.getRightMargin();
         int orientation = ENativeMethods.getOrientationFromData(data);
         // Rotate the margins when the driver changed the orientation
         if (landscape && orientation == 1) {
            // Landscape margins top 1, bottom 2, left 3 and right 4 become portrait top 4, bottom
            // 3, left 1 and right 2.
            pageSetup.setLandscape(false);
            pageSetup.setTopMargin(marginRight);
            pageSetup.setBottomMargin(marginLeft);
            pageSetup.setLeftMargin(marginTop);
            pageSetup.setRightMargin(marginBottom);
         } else if (!landscape && orientation == 0) {
            // Portrait margins top 1, bottom 2, left 3 and right 4 become landscape top 3, bottom
            // 4, left 2 and right 1, which is the inverse of the rotation above.
            pageSetup.setLandscape(true);
            pageSetup.setTopMargin(marginLeft);
            pageSetup.setBottomMargin(marginRight);
            pageSetup.setLeftMargin(marginBottom);
            pageSetup.setRightMargin(marginTop);
         }

         // A positive paper index sets the paper id and looks up its size in PageSetup.paperIds;
         // found > 0 covers positions after the first, so a missing id or a match at position 0
         // leaves the default width and height.
         int paperIndex = ENativeMethods.getPaperIndexFromData(data);
         if (paperIndex > 0) {
            pageSetup.setPaperId(paperIndex);
            int found = 0;
            double[] size = new double[]{PageSetup.defaultWidth, PageSetup.defaultHeight};
            int[] paperIds = PageSetup.paperIds;

            for(int i = 0; i < paperIds.length; ++i) {
               if (paperIndex == paperIds[i]) {
                  found = i;
                  break;
               }
            }

            if (found > 0) {
               size = PageSetup.paperSizes[found];
            }

            double width = size[0];
            double height = size[1];
            // Orientation 0 swaps the stored size; for a size of 21 by 29.7, width becomes 29.7
            // and height 21.
            if (orientation == 0) {
               pageSetup.setWidth(height);
               pageSetup.setHeight(width);
            } else {
               pageSetup.setWidth(width);
               pageSetup.setHeight(height);
            }
         }

         // The page scale changes only for a positive value, while the settings receive the driver
         // value in every case.
         int scale = ENativeMethods.getScaleFromData(data);
         if (scale > 0) {
            pageSetup.setScale(scale);
         }

         this.printOptions.setScalePercent(scale);
         byte color = ENativeMethods.getColorFromData(data);
         if (color > 0) {
            this.printOptions.setPagesPerSheet(color);
         }

         int[] dpi = ENativeMethods.getDPIFromData(data);
         if (dpi != null && dpi[0] >= 120 && dpi[1] >= 120) {
            this.printOptions.setDpi(dpi);
         }

         int duplex = ENativeMethods.getDuplexFromData(data);
         if (duplex > 1) {
            this.multiDuplex = true;
         } else {
            this.multiDuplex = false;
         }

         this.updateScaleControls();
         this.updateDuplexState();
         // The duplex value is one-based, so driver duplex 2 selects combo index 1.
         this.duplexCombo.setSelectedIndex(duplex - 1);
         // The sheet is updated after the page setup so that its print-area and changed flags
         // reflect the new setup.
         this.applyPageOrientation(pageSetup, view, view.getActiveSheet());
         this.propertyCache.put(this.printerName, data);
         this.printOptions.setSettingsCache(this.propertyCache);
      }

   }

   /**
    * Sets the sheet's print-area flag from whether the page setup has a non-empty sheet name; a
    * sheet already flagged as changed is marked dirty with flag 2147483648L, otherwise it is only
    * flagged as changed.
    */
   private void applyPageOrientation(PageSetup pageSetup, SpreadsheetView view, SheetModel2 sheet) {
      String printArea = pageSetup.getSheetName();
      if (printArea != null && printArea.length() > 0) {
         sheet.setHasPrintArea(true);
      } else {
         sheet.setHasPrintArea(false);
      }

      if (sheet.isPageSetupChanged()) {
         sheet.markDirty(2147483648L);
      } else {
         sheet.setPageSetupChanged(true);
      }

   }

   /**
    * Applies headers and footers from the named page setup to the document, only when the style
    * combo is enabled and has a selection.
    */
   private void applyPaperSelection() {
      Document2 document = this.app.getWorkbook().getDocument();
      String selected = (String)this.styleCombo.getSelectedItem();
      if (this.styleCombo.isEnabled() && selected != null) {
         HeaderFooterApplier.apply(document, PageSetup.findByName(document, selected, this.settingsIndex), HeaderFooterStyles.get(document, this.settingsIndex), this.settingsIndex);
      }

   }

   public void setPropertiesEnabled(boolean enabled) {
      this.propertiesButton.setEnabled(enabled);
   }

   /**
    * Copies every control into printOptions; the preview refresh, the OK button and the preview
    * button all call it before using the settings.
    */
   private void saveToSettings() {
      this.applyPaperSelection();
      this.printOptions.setPrinterName(this.printerName);
      // In auto-paper mode plans 0 to 2 map to three printer index constants; legacy mode always
      // stores the none constant, and duplexGroup is read only here under that test.
      if (this.printSettings.isAutoPaper()) {
         int plan = this.duplexGroup.getSelectIndex();
         if (plan == 0) {
            this.printOptions.setDefaultSettingIndex(PrintConstants2.printerIndexZero);
         } else if (plan == 1) {
            this.printOptions.setDefaultSettingIndex(PrintConstants2.printerIndexOne);
         } else if (plan == 2) {
            this.printOptions.setDefaultSettingIndex(PrintConstants2.printerIndexTwo);
         }
      } else {
         this.printOptions.setDefaultSettingIndex(PrintConstants2.printerIndexNone);
      }

      this.printOptions.setPrintToFile(this.printToFileBox.isSelected());
      boolean manualDuplex;
      // Manual duplex is the last entry of each list, index 3 of four duplex names or index 1 of
      // two simplex names.
      if (duplexSupported) {
         manualDuplex = this.duplexCombo.getItemCount() == 4 && this.duplexCombo.getSelectedIndex() == 3;
      } else {
         manualDuplex = this.duplexCombo.getItemCount() == 2 && this.duplexCombo.getSelectedIndex() == 1;
      }

      // The one-based duplex value is stored for every selection, including manual duplex.
      this.printOptions.setDuplex(this.duplexCombo.getSelectedIndex() + 1);
      this.printOptions.setManualDuplex(manualDuplex);
      this.printOptions.setPrintAll(this.allPagesRadio.isSelected());
      this.printOptions.setPrintPages(this.pageNumberRadio.isSelected());
      this.printOptions.setRangeText(this.pageRangeField.getText());
      this.printOptions.setPageList(this.pageList);
      this.printOptions.setCollate(this.collateBox.isSelected());
      this.printOptions.setCopies((int)this.copiesSpinner.getValue());
      this.printOptions.setPrintSelection(this.selectedAreaRadio.isSelected());
      this.printOptions.setPrintWorkbook(this.workbookRadio.isSelected());
      this.printOptions.setPrintSheet(this.sheetRadio.isSelected());
      this.printOptions.setPrintStyle(this.printStyleBox.isSelected());
      Object selectedItem = this.styleCombo.getSelectedItem();
      if (selectedItem != null && selectedItem instanceof String) {
         this.printOptions.setStyleName((String)selectedItem);
      }

      int selectedIndex;
      // When the scale group is disabled these values are not written, so earlier values in the
      // settings remain.
      if (this.pagesPerSheetCombo.isEnabled()) {
         selectedItem = this.pagesPerSheetCombo.getSelectedItem();
         if (selectedItem != null && selectedItem instanceof String) {
            this.printOptions.setPagesPerSheetName((String)selectedItem);
         }

         this.printOptions.setPagesPerSheetIndex((byte)this.pagesPerSheetCombo.getSelectedIndex());
      }

      if (this.paperFitCombo.isEnabled()) {
         selectedItem = this.paperFitCombo.getSelectedItem();
         if (selectedItem != null && selectedItem instanceof String) {
            this.printOptions.setScaleMode((String)selectedItem);
            selectedIndex = this.paperFitCombo.getSelectedIndex();
            // Index 0 stores width and height 0; index i stores paperSizes[i - 1], so index 2
            // stores the size of entry 1.
            if (selectedIndex == 0) {
               this.printOptions.setPaperWidth(0.0);
               this.printOptions.setPaperHeight(0.0);
            } else {
               this.printOptions.setPaperWidth(this.paperSizes[selectedIndex - 1][0]);
               this.printOptions.setPaperHeight(this.paperSizes[selectedIndex - 1][1]);
            }
         }
      }

      this.printOptions.setModified(true);
   }

   /**
    * Stores the settings back into the controller under settingsIndex, removes this instance from
    * the controls it listens to, and drops the preview navigation references.
    */
   @Override
   protected void extraAction() {
      this.printOptions.setPrinterName(this.printerName);
      this.printSettings.storeSettings(this.settingsIndex, this.printOptions);
      this.printerCombo.removeItemListener(this);
      this.propertiesButton.removeActionListener(this);
      this.duplexCombo.removeItemListener(this);
      this.collateBox.removeItemListener(this);
      this.printStyleBox.removeItemListener(this);
      this.pageRangeField.removeActionListener(this);
      this.pagesPerSheetCombo.removeItemListener(this);
      if (this.previewButton != null) {
         this.previewButton.removeActionListener(this);
      }

      this.optionsButton.removeActionListener(this);
      if (this.previewBox != null) {
         this.previewBox.removeActionListener(this);
      }

      if (this.prevPageArrow != null) {
         this.prevPageArrow = null;
         this.nextPageArrow = null;
         this.pageNumberField = null;
      }

   }

   /**
    * Takes a zero-based combo index, not the one-based duplex value used by the native layer.
    */
   public void setDuplexIndex(int index) {
      this.duplexCombo.setSelectedIndex(index);
   }

   /**
    * State 1 ticks collate and state 0 unticks it, updating the settings too; other values, or a
    * disabled box, change nothing.
    */
   public void setCollateState(int state) {
      if (this.collateBox.isEnabled()) {
         if (state == 1) {
            this.collateBox.setSelected(true);
            this.printOptions.setCollate(true);
         } else if (state == 0) {
            this.collateBox.setSelected(false);
            this.printOptions.setCollate(false);
         }
      }

   }

   public PrintSettings getPrintOptions() {
      return this.printOptions;
   }

   /**
    * Does nothing until loadPrinterInfo has finished; a printer change reloads the duplex list,
    * attributes and driver data, while the other sources refresh dependent controls.
    */
   @Override
   public void itemStateChanged(ItemEvent event) {
      if (this.initialized) {
         Object source = event.getSource();
         String selectedPrinter;
         if (source == this.printerCombo) {
            if (this.printerCount > 0) {
               selectedPrinter = (String)this.printerCombo.getSelectedItem();
               // Any selection other than the original printer, compared case-insensitively,
               // relabels cancel once.
               if (!this.nameChanged && !this.originalPrinter.equalsIgnoreCase(selectedPrinter)) {
                  this.nameChanged = true;
                  this.cancel.setText("\u5173\u95ed");
               }

               // Reselecting the current printer returns before anything is reloaded.
               if (selectedPrinter.equalsIgnoreCase(this.printerName)) {
                  return;
               }

               this.printerName = selectedPrinter;
               // Each printer change re-queries duplex support and rebuilds the duplex list from
               // scratch.
               duplexSupported = ENativeMethods.getDuplexInfo(this.printerName.trim(), this.app) > 0;
               this.duplexCombo.removeAllItems();
               if (duplexSupported) {
                  this.addDuplexOptions(PrintPreviewStrings.DUPLEX_NAMES);
               } else {
                  this.addDuplexOptions(PrintPreviewStrings.SIMPLEX_NAMES);
               }

               this.duplexCombo.revalidate();
               // When UIConstants.OS is 0, the same cache steps as loadPrinterInfo run for the new
               // printer, followed by its driver bytes.
               if (UIConstants.OS == 0) {
                  for(int i = 0; i < this.printerCount; ++i) {
                     if (selectedPrinter.equals(this.printerNames[i])) {
                        this.printerIndex = i;
                        break;
                     }
                  }

                  if (this.infoCache.get(this.printerNames[this.printerIndex]) == null) {
                     this.printerInfo = PrintConstants2.getPrinterAttributes(this.printerNames[this.printerIndex]);
                     this.infoCache.put(this.printerNames[this.printerIndex], this.printerInfo);
                     this.modelCache.put(this.printerNames[this.printerIndex], this.printerInfo[0]);
                     this.portCache.put(this.printerNames[this.printerIndex], this.printerInfo[1]);
                     this.commentCache.put(this.printerNames[this.printerIndex], this.printerInfo[2]);
                     this.statusCache.put(this.printerNames[this.printerIndex], this.printerInfo[3]);
                  } else {
                     this.printerInfo[0] = (String)this.modelCache.get(this.printerNames[this.printerIndex]);
                     this.printerInfo[1] = (String)this.portCache.get(this.printerNames[this.printerIndex]);
                     this.printerInfo[2] = (String)this.commentCache.get(this.printerNames[this.printerIndex]);
                     this.printerInfo[3] = (String)this.statusCache.get(this.printerNames[this.printerIndex]);
                  }

                  byte[] data = this.getPrinterData();
                  if (data != null) {
                     this.applyDataToDialog(data);
                  }

                  // The second getPrinterData call returns the bytes that the first call cached
                  // for this printer.
                  byte[] duplexData = this.getPrinterData();
                  int duplex = 1;
                  if (duplexData != null) {
                     duplex = ENativeMethods.getDuplexFromData(duplexData);
                  }

                  // Duplex 0 or below selects index 0; otherwise duplex 3 selects index 2.
                  this.duplexCombo.setSelectedIndex(duplex > 0 ? duplex - 1 : 0);
               }

               // When UIConstants.OS is 1, the status is read as in loadPrinterInfo and the native
               // duplex value decides the selection.
               if (UIConstants.OS == 1) {
                  String[] statusInfo = ENativeMethods.getPrinterStatusInfo(this.printerName.trim());
                  int state = statusInfo != null ? Integer.parseInt(statusInfo[0]) : 0;
                  this.printerInfo[0] = statusInfo != null ? statusInfo[1] : null;
                  this.printerInfo[1] = null;
                  this.printerInfo[2] = statusInfo != null ? statusInfo[2] : null;
                  switch(state) {
                  case 3:
                     this.printerInfo[3] = "\u7a7a\u95f2";
                     break;
                  case 4:
                     this.printerInfo[3] = "\u6b63\u5fd9";
                     break;
                  case 5:
                     this.printerInfo[3] = "\u6682\u505c";
                     break;
                  default:
                     this.printerInfo[3] = "\u672a\u77e5";
                  }

                  int duplexInfo = ENativeMethods.getDuplexInfo(this.printerName.trim(), this.app);
                  // Equivalent to duplex support or a non-zero native value; with no support and a
                  // value of 0, index 0 is selected and the settings keep their duplex value.
                  if (duplexSupported || !duplexSupported && duplexInfo != 0) {
                     this.duplexCombo.setSelectedIndex(duplexInfo - 1);
                     this.printOptions.setDuplex(duplexInfo);
                  } else {
                     this.duplexCombo.setSelectedIndex(0);
                  }
               }

               if (!this.printSettings.isAutoPaper()) {
                  this.modelValue.setText(this.printerInfo[0]);
                  this.portValue.setText(this.printerInfo[1]);
                  this.statusValue.setText(this.printerInfo[2]);
                  this.commentValue.setText(this.printerInfo[3]);
               }

               int paperCount = this.paperNames.length;

               for(int i = 0; i < paperCount; ++i) {
                  this.paperFitCombo.addItem(this.paperNames[i]);
               }

               // The settings are marked printer-changed only when no printer was explicitly
               // chosen and the new name differs from the original.
               if (!this.hasDefaultPrinter && !this.originalPrinter.equalsIgnoreCase(this.printerName)) {
                  this.printOptions.setPrinterChanged(true);
               }

               // The controller, the action manager and the application all receive the new name.
               this.printSettings.setPrintStarted(true);
               this.savePrinterName(this.printerName);
               this.printSettings.setPrinter(this.printerName);
               this.app.setPrinterName(this.printerName);
               return;
            }
         } else {
            if (source == this.duplexCombo) {
               this.updateScaleControls();
               this.updateDuplexState();
               return;
            }

            if (source == this.printStyleBox) {
               this.updatePaperSelector();
               return;
            }

            if (source == this.collateBox) {
               this.updatePreviewIcon();
               return;
            }

            // A new pages-per-sheet count updates collate availability and redraws the preview
            // from page 1.
            if (source == this.pagesPerSheetCombo) {
               this.onScaleChanged();
               this.currentPage = 1;
               this.updatePreview();
            }
         }

      }
   }

   /**
    * Handles only the range group; choosing all pages clears the text, and choosing page numbers
    * enables the field and focuses it.
    */
   @Override
   public void selected(EButtonGroup group, int index) {
      if (this.initialized) {
         if (group == this.rangeGroup) {
            if (index == 0) {
               this.pageRangeField.setText("");
            } else {
               this.pageRangeField.setEnabled(true);
               this.pageRangeField.requestFocus();
            }
         }

      }
   }

   /**
    * Ignores every action until initialized; then dispatches on source to the range field, page
    * arrows, OK, preview, options or properties handling.
    */
   @Override
   public void actionPerformed(ActionEvent event) {
      if (this.initialized) {
         Object source = event.getSource();
         if (source == this.pageRangeField) {
            // Typing a non-blank range selects the page-number radio if it is not already
            // selected.
            if (this.rangeGroup.getSelectIndex() != 1 && this.pageRangeField.getText().trim().length() > 0) {
               this.rangeGroup.setSelectIndex(1);
            }
         } else if (source == this.prevPageArrow || source == this.nextPageArrow) {
            this.movePage(source == this.prevPageArrow);
         } else if (source == this.ok) {
            // The inherited autoCheck must pass before anything is saved.
            if (!this.autoCheck(null)) {
               return;
            }

            this.printOptions.setPreviewMode(false);
            if (this.pageNumberRadio.isSelected()) {
               this.pageList = PrintConstants2.parsePageRanges(this.app, this.pageRangeField.getText(), 0);
               if (this.pageList == null) {
                  MessageBox.showMessage(this, "w10018");
                  this.pageRangeField.grabFocus();
                  this.pageRangeField.selectAll();
                  return;
               }
            }

            // Saves the controls, attaches the settings to the document key and needs command 3848
            // to succeed before the dialog closes.
            this.saveToSettings();
            Document2 document = this.app.getWorkbook().getDocument();
            this.app.putKey(document, this.printOptions);
            if (!this.app.executeCommand(3848, document)) {
               return;
            }

            this.close();
            this.printSettings.setStatus(0);
            // When onlyDisplay is set the dialog closes without printing; the result is 0 if the
            // controller reports printing done and -1 otherwise.
            if (!this.onlyDisplay) {
               this.printSettings.printDocument(this.owner, this.printOptions);
            }

            super.setDialogResult(this.printSettings.isPrinted() ? 0 : -1);
         } else if (source == this.previewButton) {
            if (!this.autoCheck(null)) {
               return;
            }

            if (this.pageNumberRadio.isSelected()) {
               this.pageList = PrintConstants2.parsePageRanges(this.app, this.pageRangeField.getText(), 0);
               if (this.pageList == null) {
                  MessageBox.showMessage(this, "w10018");
                  this.pageRangeField.grabFocus();
                  this.pageRangeField.selectAll();
                  return;
               }
            }

            this.saveToSettings();
            SpreadsheetView view = this.app.getWorkbook().getDocument().getActiveSheet();
            // Opens the full preview with the saved settings, runs action 574 with 1 when viewMode
            // is 0 and 0 otherwise, and closes the dialog.
            view.getPrintManager().showPreview(view, view.getActiveSheet(), this.printOptions, false);
            this.app.getActionManager().perform(574, this.app.getViewState().viewMode == 0 ? 1 : 0);
            this.close();
         } else if (source == this.previewBox) {
            // Toggles the inline preview, resizes the dialog to the expanded or normal size, and
            // redraws.
            this.previewShown = !this.previewShown;
            this.setPanel(this.previewShown ? this.expandedHeight : WindowMetrics.mainPanelWidth, WindowMetrics.dialogHeight, true);
            this.printOptions.setPreviewMode(true);
            this.updatePreview();
         } else if (source == this.optionsButton) {
            // The options dialog is modal for this dialog; accepting it relabels cancel the first
            // time.
            OptionsDialog optionsDialog = new OptionsDialog(this.app, this, true, 1, this.settingsIndex);
            if (optionsDialog.isOK() && !this.nameChanged) {
               this.nameChanged = true;
               this.cancel.setText("\u5173\u95ed");
            }
         } else if (source == this.propertiesButton) {
            // When UIConstants.OS is 0, dialog values are written into the driver bytes and the
            // button stays disabled until applyDataToSettings re-enables it.
            if (UIConstants.OS == 0) {
               if (!this.autoCheck(null)) {
                  return;
               }

               byte[] data = this.getPrinterData();
               // Without driver bytes, the message is shown to the owner and no request starts.
               if (data == null) {
                  MessageBox.showMessage(this.owner, "w10986");
                  return;
               }

               byte[] updatedData = this.applyDialogToData(data);
               this.setPropertiesEnabled(false);
               PrinterPropertiesRequest request = new PrinterPropertiesRequest(this.settingsIndex);
               request.setComponent(this);
               request.setPrinterName(this.printerName);
               request.setProperties(updatedData);
               request.start2();
            } else if (UIConstants.OS == 1) {
               int selectedIndex = this.duplexCombo.getSelectedIndex();
               this.printOptions.resetDuplex();
               if (duplexSupported) {
                  // Indices 0 to 2 become native duplex values 1 to 3, and the manual duplex index
                  // writes 1.
                  if (selectedIndex < 3) {
                     ENativeMethods.setDuplexInfo(selectedIndex + 1, this.printerName.trim(), this.app);
                  } else {
                     ENativeMethods.setDuplexInfo(1, this.printerName.trim(), this.app);
                  }
               }

               // Collate is written as "True" or "False" only when the native collate setting is
               // non-zero.
               if (ENativeMethods.getCollateSetting(this.printerName.trim(), this.app) != 0) {
                  if (this.collateBox.isSelected()) {
                     ENativeMethods.WriteCollateSetting(this.printOptions.getPrinterName(), "True", this.app);
                  } else {
                     ENativeMethods.WriteCollateSetting(this.printOptions.getPrinterName(), "False", this.app);
                  }
               }

               String selectedPrinter = (String)this.printerCombo.getSelectedItem();
               String[] ppdOptions = ENativeMethods.getPPDOptions(selectedPrinter.trim());
               // Without PPD options, the message is shown and no options dialog opens.
               if (ppdOptions == null) {
                  MessageBox.showMessage(this.owner, "w10986");
                  return;
               }

               new PpdOptionsDialog(this, true, selectedPrinter.trim(), 0, ppdOptions, this.app);
            }
         }

      }
   }
}
