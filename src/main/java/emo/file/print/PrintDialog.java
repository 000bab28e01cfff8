/*
 * Runs a modal print dialog where the user picks a printer, a page range, copies, content, pages
 * per sheet, scaling, duplex and envelope options, and can widen the window to see one rendered
 * page; the choices go into the PrintSettings supplied by PrintController, which prints from them.
 * The constructor creates every control in initDimensions and fills them in loadPrinters and
 * populateOptions; only after that is ready set, which gates itemStateChanged, selected and
 * actionPerformed. Printer model, port, comment, status and envelope icon codes are cached per
 * printer name in Hashtables. On OK the range and copy limit are checked, storeSettings runs,
 * command 3848 must succeed, and the dialog closes before printing starts.
 */
package emo.file.print;

import emo.commonkit.font.TextFontMetrics;
import emo.commonkit.font.FontCache;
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
import emo.ebeans.EToggleButton;
import emo.ebeans.UIConstants;
import emo.enative.ENativeMethods;
import emo.interfaces.graphics.ISolidObject;
import emo.system.ImageLoader;
import emo.system.AppContext2;
import emo.system.MessageBox;
import emo.system.ErrorLog;
import emo.system.CallbackHandler;
import emo.doors.Document2;
import app.doc.util.EditorHelper;
import app.doc.util.TextEditor;
import app.style2.AttrStyleManager;
import app.text.layout.page.FormatUtil;
import app.text.print.PrintablePages;
import app.mail.dialog.EnvelopeDialog;
import app.backup.settings.OptionsDialog;
import app.resource.strings.print.PrintStrings;
import document.format.PaperSizes;
import app.api.core.print.PrintSource;
import app.doc.model.DocumentModel;
import app.dialog.geometry.WindowMetrics;
import ui.LayoutMetrics;

import java.awt.Color;
import java.awt.FontMetrics;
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

public class PrintDialog extends EDialog
  implements ActionListener, ItemListener, EButtonGroupListener
{
  /**
   * Metrics of UIConstants.FONT, used only in initDimensions to measure label and check box texts
   * when sizing the columns.
   */
  private FontMetrics fontMetrics;
  /**
   * Width of the dialog without the preview column: the range panel width plus the side column
   * width plus one gap.
   */
  private int baseWidth;
  private int labelX;
  /**
   * Width of the left label column: the widest printer-panel label plus LayoutMetrics.GAP. valueX
   * starts right after it.
   */
  private int labelWidth;
  private int valueX;
  /**
   * Width kept for the right-hand check box column of the printer panel: the widest of its texts
   * plus a check icon and two gaps.
   */
  private int controlsWidth;
  /**
   * Used as the width of the copies and scale panels and as the right column width inside
   * baseWidth, not as a height.
   */
  private int dialogHeight;
  /**
   * Label width given to the pages-per-sheet and scale combos, so that label plus combo fill the
   * scale panel.
   */
  private int fieldWidth;
  /**
   * Label width passed with the copies spinner, leaving room for the spinner and two gaps inside
   * the copies panel.
   */
  private int copiesWidth;
  /**
   * Shared by all instances. Each construction passes it to init and replaces it with the value
   * init returns.
   */
  private static int dialogIndex;

  private Frame owner;

  private PrintController controller;

  private AppContext2 appContext;

  /**
   * Settings for this dialog's mode. loadSettings reads them, storeSettings fills them, and
   * extraAction hands them back to the controller.
   */
  private PrintSettings settings;

  /**
   * Copied from settings.isKeepPrinter(). When it is false, switching to a printer other than the
   * opening one marks the settings as printer-changed.
   */
  private boolean keepPrinter;

  /**
   * Print mode given by the caller. It selects the settings in loadSettings, and mode 1 makes the
   * preview ignore the document's first page number.
   */
  private int mode;

  /**
   * Printer named in the settings when the dialog opened. It is not reassigned after loadSettings,
   * so it is the reference point for nameChanged and printerChanged.
   */
  private String currentPrinter = "";

  /**
   * Printer currently chosen. loadPrinters may replace it with the system default, and after that
   * it follows the printer combo.
   */
  private String selectedPrinter = "";

  /**
   * When false, the copies spinner is disabled; where UIConstants.OS is 0 it also shows the copies
   * stored in settings.
   */
  private boolean copiesAllowed;

  /**
   * Set true only at the end of a successful loadPrinters. Until then every listener callback
   * returns at once, so item events fired while the combos are being filled are ignored.
   */
  private boolean ready;

  /**
   * Number of printers in the cached list. The printer combo is filled only when this is above
   * zero.
   */
  private int printerCount;

  /**
   * Sorted printer names, in the same order as the printer combo entries.
   */
  private String[] printerNames;

  /**
   * Position of selectedPrinter in printerNames. If no name matches, it keeps its earlier value,
   * which is 0 on first use.
   */
  private int printerIndex;

  /**
   * Set when the property data reports a duplex value above 1.
   */
  private boolean multiDuplex;

  /**
   * Pages parsed from the shifted range text by PrintConstants2.parsePageRanges and stored into
   * settings; null when the text could not be parsed.
   */
  private Vector pageList;

  /**
   * Paper names listed after the no-scaling entry of scaleCombo. Combo entry i maps to row i-1
   * here and in paperSizeValues.
   */
  private String[] paperSizeNames;

  /**
   * Width and height for each name in paperSizeNames, in the same order.
   */
  private double[][] paperSizeValues;

  /**
   * Set once the user picks another printer, confirms the options dialog or applies printer
   * properties; the cancel button is then relabeled.
   */
  private boolean nameChanged;
  private EPanel printerPanel;
  private EComboBox printerCombo;
  private ELabel nameLabel;
  private ELabel statusLabel;
  private ELabel modelLabel;
  private ELabel portLabel;
  private ELabel commentLabel;
  private ELabel statusValue;
  private ELabel modelValue;
  private ELabel portValue;
  private ELabel commentValue;
  private EButton propertiesButton;
  private ECheckBox printToFileCheck;
  private ECheckBox reversePrintCheck;
  private ECheckBox envelopeCheck;
  private EToggleButton envelopeButton;
  private EPanel rangePanel;
  private ERadioButton allRadio;
  private ERadioButton currentPageRadio;
  private ERadioButton selectionRadio;
  private ERadioButton pageRangeRadio;
  private ETextField pageRangeField;
  private EButtonGroup rangeGroup;
  private EPanel copiesPanel;
  private ELabel copiesLabel;
  private ESpinner copiesSpinner;
  private ECheckBox collateCheck;
  private ELabel collateIcon;
  private ELabel contentLabel;
  private EComboBox contentCombo;
  private ELabel printPagesLabel;
  private EComboBox printPagesCombo;
  private EPanel scalePanel;
  private ELabel pagesPerSheetLabel;
  private EComboBox pagesPerSheetCombo;
  private ELabel scaleLabel;
  private EComboBox scaleCombo;
  private EButton optionsButton;
  /**
   * Native property data per printer name, shared with settings through its settings cache.
   */
  private Hashtable propertyCache;
  /**
   * Four entries for the selected printer, model, port, comment and status, in the order they are
   * written to the detail labels.
   */
  private String[] printerInfo;
  /**
   * Holds the info array per printer name. Whether a printer has an entry decides if the separate
   * caches below are read or the printer is queried.
   */
  private Hashtable infoCache;
  private Hashtable modelCache;
  private Hashtable portCache;
  private Hashtable commentCache;
  private Hashtable statusCache;
  /**
   * Envelope codes for the selected printer, from the controller. Entry 0 picks an icon position,
   * and entries 1 and 2 choose the orientation table.
   */
  private int[] iconCodes;
  /**
   * Envelope codes per printer name, so the controller is asked only once per printer until the
   * envelope button refreshes them.
   */
  private Hashtable iconCache;
  private ELabel planALabel;
  private ELabel planBLabel;
  private ELabel planCLabel;
  private ERadioButton planARadio;
  private ERadioButton planBRadio;
  private ERadioButton planCRadio;
  private EButtonGroup planGroup;
  /**
   * Range text after shiftPageNumbers. updatePreview sets it and storeSettings stores it into
   * settings.
   */
  private String rangeText;
  /**
   * Duplex value from loadDuplexState. populateOptions selects combo entry duplexValue - 1, or
   * entry 0 when this is 0.
   */
  private int duplexValue;
  private EComboBox duplexCombo;
  /**
   * Shared by all instances and set from the native duplex query. It decides which option list
   * fills duplexCombo and how the combo indexes are read.
   */
  private static boolean duplexSupported = true;
  private ECheckBox previewCheck;
  private EPanel previewPanel;
  /**
   * Width of the preview column added on the right while the preview is shown.
   */
  private int previewWidth = WindowMetrics.RANGE_PANEL_WIDTH + 50;
  private PreviewCanvas previewCanvas;
  private EArrowButton prevPageArrow;
  private EArrowButton nextPageArrow;
  private ETextField pageNumberField;
  private boolean previewShown;
  /**
   * Dialog width with the preview column: baseWidth plus previewWidth.
   */
  private int expandedWidth;
  /**
   * Image that the current preview page is drawn into before it is handed to the canvas.
   */
  private BufferedImage previewImage;
  /**
   * One-based page shown in the preview; print is called with currentPage - 1.
   */
  private int currentPage = 1;
  /**
   * Pages per sheet used for the preview: 1, 2, 4, 6, 8 or 16, as returned by toPagesPerSheet.
   */
  private byte pagesPerSheet;

  public PrintDialog(Frame owner, PrintController controller, int mode)
  {
    super(owner, true);
    this.owner = owner;
    this.controller = controller;
    this.mode = mode;
    this.appContext = controller.getContext();
    setTitle("打印");

    // The order matters. initDimensions loads the settings and creates every control, loadPrinters
    // then fills those controls and sets ready, and updatePreview needs the range and
    // pages-per-sheet controls to exist already.
    initDimensions();
    loadPrinters();
    updatePreview();
    // The window starts at expandedWidth only if previewShown is already true. The index that init
    // returns is kept in the shared dialogIndex.
    dialogIndex = init(dialogIndex, this.previewShown ? this.expandedWidth : this.baseWidth, WindowMetrics.DIALOG_HEIGHT);
  }

  private void initDimensions()
  {
    this.fontMetrics = ((TextFontMetrics)FontCache.getFontMetrics(UIConstants.FONT));
    boolean economyMode = this.controller.isAutoPaper();
    this.labelX = WindowMetrics.LABEL_X;
    // In economy paper mode the printer panel shows plan labels instead of comment, model, port
    // and status, so the label column is measured from those texts. Example: a widest label of 60
    // px with GAP 5 gives labelWidth 65, so values start at labelX + 65.
    if (economyMode)
    {
      this.labelWidth = (LayoutMetrics.GAP + Math.max(Math.max(Math.max(this.fontMetrics.stringWidth("名称(N):"), this.fontMetrics.stringWidth("A 计划:")), this.fontMetrics.stringWidth("B 计划:")), this.fontMetrics.stringWidth("C 计划:")));
    }
    else
    {
      this.labelWidth = (LayoutMetrics.GAP + Math.max(Math.max(Math.max(this.fontMetrics.stringWidth("名称(N):"), this.fontMetrics.stringWidth("注释:")), this.fontMetrics.stringWidth("型号:")), Math.max(this.fontMetrics.stringWidth("端口:"), this.fontMetrics.stringWidth("状态:"))));
    }
    this.valueX = (this.labelX + this.labelWidth);
    this.controlsWidth = (LayoutMetrics.CHECK_ICON_WIDTH + 2 * LayoutMetrics.GAP + Math.max(Math.max(Math.max(this.fontMetrics.stringWidth("手动双面打印(X)"), this.fontMetrics.stringWidth("打印到文件")), this.fontMetrics.stringWidth("反片打印")), this.fontMetrics.stringWidth("信封打印选项...")));
    // At least MIN_SIDE_PANEL_WIDTH; otherwise wide enough for labelX, a small combo, two gaps and
    // the longer of the two scale labels.
    this.dialogHeight = Math.max(WindowMetrics.MIN_SIDE_PANEL_WIDTH, this.labelX + WindowMetrics.SMALL_COMBO_WIDTH + LayoutMetrics.GAP * 2 + Math.max(this.fontMetrics.stringWidth("每页的版数(H):"), this.fontMetrics.stringWidth("按纸张大小缩放(Z):")));

    // What remains of the side column after the combo, the left inset and one gap becomes the
    // combo label width. Example: 250 - 80 - 10 - 5 = 155.
    this.fieldWidth = (this.dialogHeight - WindowMetrics.SMALL_COMBO_WIDTH - this.labelX -
      LayoutMetrics.GAP);

    this.copiesWidth = (this.dialogHeight - WindowMetrics.SPINNER_WIDTH - LayoutMetrics.GAP * 2 - this.labelX);

    // The range panel sits on the left and the copies and scale panels on the right, so the dialog
    // width is their sum plus a gap.
    this.baseWidth = (WindowMetrics.RANGE_PANEL_WIDTH + this.dialogHeight + LayoutMetrics.GAP);

    this.expandedWidth = (this.baseWidth + this.previewWidth);

    // Must come before the panel builders, because they read the caches and currentPrinter that
    // loadSettings creates.
    loadSettings();
    if (economyMode)
      initPrinterDetails();
    else
      initSimplePrinter();

    initRangePanel();
    initCopiesPanel();
    initContentPanel();
    initScalePanel();
    // Runs last because it registers this dialog on controls created by every builder above.
    addListeners();
  }

  private void createPreviewArea()
  {
    int width = this.previewWidth - 2 * LayoutMetrics.GAP;
    int height = WindowMetrics.BUTTON_ROW_Y - 3 * LayoutMetrics.VERTICAL_GAP;
    // The preview area is built once and later calls reuse it. After extraAction clears
    // prevPageArrow, the next call builds a new one.
    if (this.prevPageArrow == null)
    {
      this.previewPanel = new EPanel("", this.previewWidth, WindowMetrics.DIALOG_HEIGHT);
      // The controls run left to right along the button row: previous arrow, page number field,
      // next arrow. Each one starts after the previous control's width plus SMALL_GAP.
      int x = LayoutMetrics.BUTTON_WIDTH + LayoutMetrics.CHAR_WIDTH;
      this.prevPageArrow = new EArrowButton(3);
      this.prevPageArrow.added(this.previewPanel, x, WindowMetrics.BUTTON_ROW_Y + LayoutMetrics.SMALL_GAP, this);
      x += this.prevPageArrow.getWidth() + LayoutMetrics.SMALL_GAP;
      this.pageNumberField = new ETextField("", LayoutMetrics.CHAR_WIDTH * 3);
      this.pageNumberField.added(this.previewPanel, x, WindowMetrics.BUTTON_ROW_Y);
      x += this.pageNumberField.getWidth() + LayoutMetrics.SMALL_GAP;
      this.nextPageArrow = new EArrowButton(2);
      this.nextPageArrow.added(this.previewPanel, x, WindowMetrics.BUTTON_ROW_Y + LayoutMetrics.SMALL_GAP, this);

      this.prevPageArrow.addActionListener(this);
      this.nextPageArrow.addActionListener(this);
      this.previewCanvas = new PreviewCanvas(this.previewWidth - 2 * LayoutMetrics.GAP, WindowMetrics.BUTTON_ROW_Y - 3 * LayoutMetrics.VERTICAL_GAP);
      EBeanUtilities.added(this.previewCanvas, this.previewPanel, LayoutMetrics.GAP, LayoutMetrics.VERTICAL_GAP + LayoutMetrics.SMALL_GAP, width, height);
      // The panel is placed to the right of baseWidth, in the column that expandedWidth makes room
      // for.
      this.previewPanel.added(this.panel, this.baseWidth + LayoutMetrics.GAP, 0);
    }
  }

  /**
   * Renders page currentPage of the active document into previewImage while the preview is shown.
   * While it is hidden, it unticks the check box and resets currentPage to 1.
   */
  private void updatePreview()
  {
    // previewCheck is created only when OS_ARCH is 0, so the preview is skipped in every other
    // case.
    if (UIConstants.OS_ARCH != 0) {
      return;
    }

    if (this.previewShown)
    {
      this.previewCheck.setSelected(true);
      createPreviewArea();
      if (this.pageRangeRadio.isSelected())
      {
        // User page numbers start at the document's first page number, and subtracting the offset
        // turns them into positions counted from 1. Example: with a first page numbered 5 the
        // offset is 4, so the input 5-6 becomes 1-2.
        int offset = FormatUtil.forEditor(EditorHelper.getActiveEditor(this.appContext)).getFirstPageNumber() - 1;
        if (this.mode == 1) {
          offset = 0;
        }
        this.rangeText = shiftPageNumbers(this.pageRangeField.getText(), offset);
        this.pageList = PrintConstants2.parsePageRanges(this.appContext, this.rangeText, 1);
        // A range that cannot be parsed shows message w10018, selects the field text and leaves
        // the earlier image in place.
        if (this.pageList == null)
        {
          MessageBox.showMessage(this, "w10018");
          this.pageRangeField.grabFocus();
          this.pageRangeField.selectAll();
          return;
        }
      }

      CallbackHandler callbackHandler = this.appContext.getHandler();
      // Rendering needs a DocumentHandle; with any other handler nothing is drawn.
      if ((callbackHandler instanceof DocumentHandle))
      {
        // The controller's print document takes precedence over the handler's current editor.
        TextEditor editor = this.controller.getPrintDoc();
        if (editor == null) {
          editor = ((DocumentHandle)callbackHandler).getCurrentEditor();
        }
        PrintSource printSource = editor.getPrintSource();
        // The current dialog choices are stored and attached to the current document before the
        // controller prepares and builds the job, so the preview reflects them.
        storeSettings();
        Document2 document = this.appContext.getDocumentManager().getCurrent();
        this.appContext.putKey(document, this.settings);

        this.controller.checkAndPrepare(this.owner, 1, this.settings, false);
        this.controller.buildJob(this.owner, 1, this.settings, false);

        OrientedPageFormat pageFormat = new OrientedPageFormat(-1);

        Book book = new Book();
        EPaper paper = new EPaper(pageFormat);
        double[] pageInfo = new double[5];
        // Starts from PageSetup.DEFAULT_PAPER_SIZE. If that throws NullPointerException, the size falls
        // back to entries 1 and 2 of the default paper array; in both cases the origin is 0,0 and
        // the orientation slot is 1. printSource.getPageInfoAt then overwrites the array with the
        // real page values.
        try {
          pageInfo[0] = 0.0D;
          pageInfo[1] = 0.0D;
          pageInfo[2] = PageSetup.DEFAULT_PAPER_SIZE[0];
          pageInfo[3] = PageSetup.DEFAULT_PAPER_SIZE[1];
          pageInfo[4] = 1.0D;
        }
        catch (NullPointerException e) {
          ErrorLog.log(e);
          pageInfo[0] = 0.0D;
          pageInfo[1] = 0.0D;
          double[] defaultPaper = PrintConstants2.getDefaultPaper();
          pageInfo[2] = defaultPaper[1];
          pageInfo[3] = defaultPaper[2];
          pageInfo[4] = 1.0D;
        }
        // From here the page info comes from page 0 of the print source. Entries 2 and 3 are used
        // as width and height and entry 4 as the orientation.
        printSource.getPageInfoAt(0, pageInfo);
        // -1 means the size matches no known paper. The nearest size then supplies the id in entry
        // 0 and the virtual width and height in entries 1 and 2.
        int paperId = PageSetup.findPaperId(PrintConstants2.PAPER_CUSTOM, pageInfo[2], pageInfo[3]);
        if (paperId == -1)
        {
          double[] customPaper = PrintConstants2.findNearestPaperSize(pageInfo[2], pageInfo[3]);
          paperId = (int)customPaper[0];
          paper.setVitualPaperWidth(customPaper[1]);
          paper.setVirtualPaperHeight(customPaper[2]);
        }

        if (this.settings.isPaperEnabled()) {
          paper.setPaperEnabled(1);
        }
        paper.setPaperID(paperId);
        // The imageable area covers the whole sheet, so the preview is drawn with no margins.
        paper.setSize(pageInfo[2], pageInfo[3]);
        paper.setImageableArea(0.0D, 0.0D, pageInfo[2], pageInfo[3]);

        pageFormat.setPaper(paper);
        pageFormat.setOrientation((int)pageInfo[4]);

        // The book holds one clone of the page format for the print source. The source then
        // receives the book and the page info.
        book.append(printSource, (PageFormat)pageFormat.clone());

        printSource.setBook(book);

        printSource.setPaperInfo(pageInfo);

        // The combo index is turned into a count; for example, index 2 gives 4 pages per sheet.
        this.pagesPerSheet = toPagesPerSheet((byte)this.pagesPerSheetCombo.getSelectedIndex());
        try {
          int width = this.previewCanvas.getWidth();
          int height = this.previewCanvas.getHeight();
          // Type 2 is BufferedImage.TYPE_INT_ARGB. The image is sized to the canvas, filled white
          // and framed in light gray before the page is drawn.
          this.previewImage = new BufferedImage(width, height, 2);
          Graphics2D graphics = (Graphics2D)this.previewImage.getGraphics();
          graphics.setClip(0, 0, width, height);
          graphics.setColor(Color.WHITE);
          graphics.fillRect(0, 0, width, height);
          graphics.setColor(Color.LIGHT_GRAY);
          graphics.drawRect(0, 0, width - 1, height - 1);

          AttrStyleManager styleManager = (AttrStyleManager)editor.getDocument().getStyleManager();
          // The translate and scale values are fixed per case. They are chosen by the first
          // element's page orientation (1 or any other value) and by pages per sheet;
          // toPagesPerSheet yields only the six listed counts, so one branch always applies.
          if (styleManager.getPageOrientation(styleManager.getAttributeIndex(editor.getDocument().getElementAt(0L).getCellRef())) == 1)
          {
            if (this.pagesPerSheet == 1)
            {
              graphics.translate(25, -20);
              graphics.scale(0.42D, 0.42D);
            }
            else if (this.pagesPerSheet == 2)
            {
              graphics.translate(-10, 30);
              graphics.scale(0.4D, 0.4D);
            }
            else if (this.pagesPerSheet == 4)
            {
              graphics.translate(40, -5);
              graphics.scale(0.38D, 0.38D);
            }
            else if (this.pagesPerSheet == 6)
            {
              graphics.translate(10, 30);
              graphics.scale(0.4D, 0.4D);
            }
            else if (this.pagesPerSheet == 8)
            {
              graphics.translate(0, 30);
              graphics.scale(0.38D, 0.38D);
            }
            else if (this.pagesPerSheet == 16)
            {
              graphics.translate(45, 0);
              graphics.scale(0.37D, 0.37D);
            }
          }
          else if (this.pagesPerSheet == 1)
          {
            graphics.translate(0, 0);
            graphics.scale(0.4D, 0.55D);
          }
          else if (this.pagesPerSheet == 2)
          {
            graphics.translate(-10, 0);
            graphics.scale(0.4D, 0.4D);
          }
          else if (this.pagesPerSheet == 4)
          {
            graphics.translate(40, 20);
            graphics.scale(0.4D, 0.4D);
          }
          else if (this.pagesPerSheet == 6)
          {
            graphics.translate(10, 30);
            graphics.scale(0.35D, 0.35D);
          }
          else if (this.pagesPerSheet == 8)
          {
            graphics.translate(0, 30);
            graphics.scale(0.38D, 0.38D);
          }
          else if (this.pagesPerSheet == 16)
          {
            graphics.translate(45, 10);
            graphics.scale(0.37D, 0.37D);
          }
          ((PrintablePages)printSource).print(graphics, pageFormat, this.currentPage - 1);
          this.pageNumberField.setFocusable(false);
          // Written as leading spaces plus current/total; changePreviewPage splits this text at
          // the '/' to step through pages.
          this.pageNumberField.setText("     " + this.currentPage + "/" + printSource.getPageCount());
          // The canvas receives the new image and repaints. If print throws PrinterException, the
          // catch below leaves the earlier image showing.
          this.previewCanvas.setImage(this.previewImage);
          this.previewCanvas.repaint();
        } catch (PrinterException e) {
        }
      }
    } else {
      this.previewCheck.setSelected(false);
      this.currentPage = 1;
    }
  }

  /**
   * Reads the current page and the total from the page field text, steps one page back or forward
   * within 1 to total, and renders again. currentPage is first reset to 1, so blank or unparsable
   * text falls back to page 1. Example: 3/5 going forward gives page 4, 5/5 stays at 5, and 1/5
   * going back stays at 1.
   */
  private void changePreviewPage(boolean previous) { String text = this.pageNumberField.getText();
    this.currentPage = 1;
    int pageCount = 1;

    if ((text != null) && (text.trim().length() > 0))
    {
      String current = text.substring(0, text.indexOf('/')).trim();
      String total = text.substring(text.indexOf('/') + 1).trim();
      // If the total cannot be parsed it stays 1, which blocks stepping forward.
      try
      {
        this.currentPage = Integer.parseInt(current);
        pageCount = Integer.parseInt(total);
      }
      catch (Exception e)
      {
      }

      if (previous) {
        if (this.currentPage > 1)
          this.currentPage -= 1;
      }
      else if (this.currentPage < pageCount) { this.currentPage += 1;
      }
    }
    updatePreview();
  }

  /**
   * Maps a pages-per-sheet combo index to a count: 0 gives 1, 1 gives 2, 2 gives 4, 3 gives 6, 4
   * gives 8 and 5 gives 16. Any other index, including -1 for no selection, gives 1.
   */
  public byte toPagesPerSheet(byte index) {
    switch (index) {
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
    }
    return 1;
  }

  private void loadSettings()
  {
    // The settings belong to the controller and are chosen by mode.
    this.settings = this.controller.getSettingsFor(this.mode);
    String defaultPrinter = PrintController.getDefaultPrinter();
    // If the system default differs from the printer remembered in the app context, the settings
    // are marked printer-changed and the controller print-started.
    if ((defaultPrinter != null) && (!defaultPrinter.equals(this.appContext.getPrinterName())))
    {
      this.settings.setPrinterChanged(true);
      this.controller.setPrintStarted(true);
    }

    // A printer name held by the app context overrides the printer in the settings and in the
    // controller.
    if (this.appContext.getPrinterName() != "")
    {
      this.settings.setPrinterName(this.appContext.getPrinterName());
      this.controller.setPrinter(this.appContext.getPrinterName());
    }

    // Layout type 2 is set for markup content, otherwise 0; updateContentState later selects the
    // matching content entry.
    if (((DocumentHandle)this.appContext.getHandler()).getCurrentEditor().getPrintSource().isMarkupContent())
      this.settings.setLayoutType((byte)2);
    else {
      this.settings.setLayoutType((byte)0);
    }
    this.keepPrinter = this.settings.isKeepPrinter();

    this.currentPrinter = (this.selectedPrinter = this.settings.getPrinterName());

    // A missing printer name becomes empty, so later equals calls on currentPrinter and
    // selectedPrinter have a string to work on.
    if (this.currentPrinter == null)
    {
      this.currentPrinter = "";
      this.selectedPrinter = "";
    }

    this.copiesAllowed = this.settings.isCopiesEnabled();
    // The per-printer caches start empty for each dialog. The panel builders, loadPrinters,
    // printer changes and the envelope button fill them.
    this.infoCache = new Hashtable();
    this.printerInfo = new String[4];
    this.modelCache = new Hashtable();
    this.portCache = new Hashtable();
    this.commentCache = new Hashtable();
    this.statusCache = new Hashtable();
    this.iconCache = new Hashtable();
    this.iconCodes = new int[3];
  }

  /**
   * Builds the economy-mode printer panel: the printer combo, the properties button, the duplex
   * combo, the print-to-file, reverse and envelope check boxes, the envelope toggle, and three
   * plan radio buttons in rows 2 to 4 in place of printer details.
   */
  private void initPrinterDetails() {
    this.printerPanel = new EPanel("打印机", this.baseWidth, WindowMetrics.PRINTER_PANEL_HEIGHT);
    this.printerCombo = new EComboBox(WindowMetrics.PRINTER_COMBO_WIDTH);
    this.nameLabel = new ELabel("名称(N):", 'N');
    this.planALabel = new ELabel("A 计划:");
    this.planBLabel = new ELabel("B 计划:");
    this.planCLabel = new ELabel("C 计划:");
    this.planARadio = new ERadioButton("边距改成 2 厘米，约节省纸张 12%(E)", true, 'C');
    this.planBRadio = new ERadioButton("边距改成 1.5 厘米，约节省纸张 18%(I)", false, 'C');
    this.planCRadio = new ERadioButton("边距改成 1 厘米，约节省纸张 23%(D)", false, 'C');

    this.propertiesButton = new EButton("属性(P)...", 'P');
    this.propertiesButton.added(this.printerPanel, WindowMetrics.PROPERTIES_BUTTON_X, WindowMetrics.FIRST_ROW_Y, WindowMetrics.PROPERTIES_BUTTON_WIDTH, this);

    // The check box column moves left when needed so that its widest text ends before the envelope
    // button. Example: ENVELOPE_BUTTON_X 300 with controlsWidth 140 puts x at 160 at most.
    int x = Math.min(WindowMetrics.OPTIONS_X, WindowMetrics.ENVELOPE_BUTTON_X - this.controlsWidth);

    this.duplexCombo = new EComboBox(WindowMetrics.SMALL_COMBO_WIDTH);
    this.duplexCombo.added(this.printerPanel, x + 2, WindowMetrics.DUPLEX_COMBO_Y);
    this.printToFileCheck = new ECheckBox("打印到文件", false, 'l', this);
    this.printToFileCheck.added(this.printerPanel, x, WindowMetrics.PRINT_TO_FILE_Y);
    this.reversePrintCheck = new ECheckBox("反片打印", false, 'm', this);

    this.reversePrintCheck.added(this.printerPanel, x, WindowMetrics.REVERSE_PRINT_Y);

    // The envelope check box and button are created only when UIConstants.OS is not 1. Later uses
    // test the same condition or are reached only through those controls.
    if (UIConstants.OS != 1) {
      this.envelopeCheck = new ECheckBox("信封打印选项...", false, 'V', this);

      this.envelopeCheck.added(this.printerPanel, x, WindowMetrics.ENVELOPE_CHECK_Y);
    }

    // Printer details are queried only when UIConstants.OS is 0 and the printer is not cached yet.
    // Otherwise the four cached strings are copied into printerInfo.
    if (this.infoCache.get(this.currentPrinter) == null)
    {
      if (UIConstants.OS == 0)
      {
        this.printerInfo = PrintConstants2.getPrinterAttributes(this.currentPrinter);
        this.infoCache.put(this.currentPrinter, this.printerInfo);
        this.modelCache.put(this.currentPrinter, this.printerInfo[0]);
        this.portCache.put(this.currentPrinter, this.printerInfo[1]);
        this.commentCache.put(this.currentPrinter, this.printerInfo[2]);
        this.statusCache.put(this.currentPrinter, this.printerInfo[3]);
      }
    }
    else
    {
      this.printerInfo[0] = ((String)this.modelCache.get(this.currentPrinter));
      this.printerInfo[1] = ((String)this.portCache.get(this.currentPrinter));
      this.printerInfo[2] = ((String)this.commentCache.get(this.currentPrinter));
      this.printerInfo[3] = ((String)this.statusCache.get(this.currentPrinter));
    }

    Object cachedCodes = this.iconCache.get(this.currentPrinter);
    if (cachedCodes == null)
    {
      // The controller is asked for envelope codes once per printer; later lookups read iconCache.
      this.iconCodes = this.controller.getEnvelopeSettings(this.currentPrinter, this.printerInfo);
      this.iconCache.put(this.currentPrinter, this.iconCodes);
    }
    else
    {
      this.iconCodes = ((int[])cachedCodes);
    }
    // Maps the envelope position code to an entry of the icon table
    int[] iconOrder = new int[6];
    iconOrder[1] = 1;
    iconOrder[2] = 2;
    iconOrder[3] = 3;
    iconOrder[4] = 4;
    iconOrder[5] = 5;
    // For orientation code 1 each half of the order is reversed, so codes 0 to 5 select entries 2,
    // 1, 0, 5, 4, 3. Example: code 3 selects entry 5 instead of 3.
    if (this.iconCodes[1] == 1)
    {
      iconOrder = new int[6];
      iconOrder[0] = 2;
      iconOrder[1] = 1;
      iconOrder[3] = 5;
      iconOrder[4] = 4;
      iconOrder[5] = 3;
    }

    if (UIConstants.OS != 1) {
      // iconCodes[0] must be between 0 and 5 to index iconOrder.
      this.envelopeButton = new EToggleButton(ImageLoader.getIcon(EnvelopeDialog.chooseOrientationTable(this.iconCodes[1], this.iconCodes[2])[iconOrder[this.iconCodes[0]]]), null, WindowMetrics.ENVELOPE_BUTTON_WIDTH, WindowMetrics.ENVELOPE_BUTTON_HEIGHT);
      this.envelopeButton.added(this.printerPanel, WindowMetrics.ENVELOPE_BUTTON_X, WindowMetrics.ENVELOPE_BUTTON_Y);
    }

    this.printerCombo.added(this.printerPanel, this.valueX, WindowMetrics.FIRST_ROW_Y, this.nameLabel, 0, this);
    EBeanUtilities.added(this.nameLabel, this.printerPanel, this.labelX, WindowMetrics.FIRST_ROW_Y, this.labelWidth, LayoutMetrics.LABEL_HEIGHT);

    EBeanUtilities.added(this.planALabel, this.printerPanel, this.labelX, WindowMetrics.SECOND_ROW_Y + LayoutMetrics.VERTICAL_GAP, this.labelWidth, LayoutMetrics.LABEL_HEIGHT);

    this.planARadio.added(this.printerPanel, this.valueX, WindowMetrics.SECOND_ROW_Y + LayoutMetrics.VERTICAL_GAP);
    EBeanUtilities.added(this.planBLabel, this.printerPanel, this.labelX, WindowMetrics.THIRD_ROW_Y + LayoutMetrics.VERTICAL_GAP, this.labelWidth, LayoutMetrics.LABEL_HEIGHT);

    this.planBRadio.added(this.printerPanel, this.valueX, WindowMetrics.THIRD_ROW_Y + LayoutMetrics.VERTICAL_GAP);
    EBeanUtilities.added(this.planCLabel, this.printerPanel, this.labelX, WindowMetrics.FOURTH_ROW_Y + LayoutMetrics.VERTICAL_GAP, WindowMetrics.VALUE_WIDTH, LayoutMetrics.LABEL_HEIGHT);

    this.planCRadio.added(this.printerPanel, this.valueX, WindowMetrics.FOURTH_ROW_Y + LayoutMetrics.VERTICAL_GAP);
    // storeSettings reads planGroup only in economy mode, which is the only mode that creates it.
    this.planGroup = new EButtonGroup(new ERadioButton[] { this.planARadio, this.planBRadio, this.planCRadio }, this, this);

    this.printerPanel.added(this.panel, 0, 0);
  }

  /**
   * Builds the standard printer panel with the same controls as the economy panel, except that
   * rows 2 to 5 hold comment, model, port and status labels. loadPrinters and printer changes fill
   * in their values.
   */
  private void initSimplePrinter() { this.printerPanel = new EPanel("打印机", this.baseWidth, WindowMetrics.PRINTER_PANEL_HEIGHT);
    this.printerCombo = new EComboBox(WindowMetrics.PRINTER_COMBO_WIDTH);

    this.nameLabel = new ELabel("名称(N):", 'N');
    this.statusLabel = new ELabel("状态:");
    this.modelLabel = new ELabel("型号:");
    this.portLabel = new ELabel("端口:");
    this.commentLabel = new ELabel("注释:");

    this.statusValue = new ELabel("");
    this.modelValue = new ELabel("");
    this.portValue = new ELabel("");
    this.commentValue = new ELabel("");
    this.propertiesButton = new EButton("属性(P)...", 'P');
    this.propertiesButton.added(this.printerPanel, WindowMetrics.PROPERTIES_BUTTON_X, WindowMetrics.FIRST_ROW_Y, WindowMetrics.PROPERTIES_BUTTON_WIDTH, this);

    int x = Math.min(WindowMetrics.OPTIONS_X, WindowMetrics.ENVELOPE_BUTTON_X - this.controlsWidth);

    this.duplexCombo = new EComboBox(WindowMetrics.SMALL_COMBO_WIDTH);
    this.duplexCombo.added(this.printerPanel, x + 2, WindowMetrics.DUPLEX_COMBO_Y);
    this.printToFileCheck = new ECheckBox("打印到文件", false, 'l', this);
    this.printToFileCheck.added(this.printerPanel, x, WindowMetrics.PRINT_TO_FILE_Y);
    this.reversePrintCheck = new ECheckBox("反片打印", false, 'm', this);

    this.reversePrintCheck.added(this.printerPanel, x, WindowMetrics.REVERSE_PRINT_Y);

    if (UIConstants.OS != 1) {
      this.envelopeCheck = new ECheckBox("信封打印选项...", false, 'V', this);

      this.envelopeCheck.added(this.printerPanel, x, WindowMetrics.ENVELOPE_CHECK_Y);
    }

    // The same per-printer cache step as in the economy panel: the printer is queried only when
    // UIConstants.OS is 0 and it is not cached yet.
    if (this.infoCache.get(this.currentPrinter) == null)
    {
      if (UIConstants.OS == 0)
      {
        this.printerInfo = PrintConstants2.getPrinterAttributes(this.currentPrinter);
        this.infoCache.put(this.currentPrinter, this.printerInfo);
        this.modelCache.put(this.currentPrinter, this.printerInfo[0]);
        this.portCache.put(this.currentPrinter, this.printerInfo[1]);
        this.commentCache.put(this.currentPrinter, this.printerInfo[2]);
        this.statusCache.put(this.currentPrinter, this.printerInfo[3]);
      }
    }
    else
    {
      this.printerInfo[0] = ((String)this.modelCache.get(this.currentPrinter));
      this.printerInfo[1] = ((String)this.portCache.get(this.currentPrinter));
      this.printerInfo[2] = ((String)this.commentCache.get(this.currentPrinter));
      this.printerInfo[3] = ((String)this.statusCache.get(this.currentPrinter));
    }

    Object cachedCodes = this.iconCache.get(this.currentPrinter);
    if (cachedCodes == null)
    {
      this.iconCodes = this.controller.getEnvelopeSettings(this.currentPrinter, this.printerInfo);
      this.iconCache.put(this.currentPrinter, this.iconCodes);
    }
    else
    {
      this.iconCodes = ((int[])cachedCodes);
    }
    // Maps the envelope position code to an entry of the icon table
    int[] iconOrder = new int[6];
    iconOrder[1] = 1;
    iconOrder[2] = 2;
    iconOrder[3] = 3;
    iconOrder[4] = 4;
    iconOrder[5] = 5;
    if (this.iconCodes[1] == 1)
    {
      iconOrder = new int[6];
      iconOrder[0] = 2;
      iconOrder[1] = 1;
      iconOrder[3] = 5;
      iconOrder[4] = 4;
      iconOrder[5] = 3;
    }

    if (UIConstants.OS != 1) {
      this.envelopeButton = new EToggleButton(ImageLoader.getIcon(EnvelopeDialog.chooseOrientationTable(this.iconCodes[1], this.iconCodes[2])[iconOrder[this.iconCodes[0]]]), null, WindowMetrics.ENVELOPE_BUTTON_WIDTH, WindowMetrics.ENVELOPE_BUTTON_HEIGHT);
      this.envelopeButton.added(this.printerPanel, WindowMetrics.ENVELOPE_BUTTON_X, WindowMetrics.ENVELOPE_BUTTON_Y);
    }

    this.printerCombo.added(this.printerPanel, this.valueX, WindowMetrics.FIRST_ROW_Y, this.nameLabel, 0, this);
    EBeanUtilities.added(this.nameLabel, this.printerPanel, this.labelX, WindowMetrics.FIRST_ROW_Y, this.labelWidth, LayoutMetrics.LABEL_HEIGHT);

    // The detail rows are, in order, comment, model, port and status, each a label followed by its
    // value.
    EBeanUtilities.added(this.commentLabel, this.printerPanel, this.labelX, WindowMetrics.SECOND_ROW_Y, this.labelWidth, LayoutMetrics.LABEL_HEIGHT);

    EBeanUtilities.added(this.commentValue, this.printerPanel, this.valueX, WindowMetrics.SECOND_ROW_Y, WindowMetrics.VALUE_WIDTH, LayoutMetrics.LABEL_HEIGHT);

    EBeanUtilities.added(this.modelLabel, this.printerPanel, this.labelX, WindowMetrics.THIRD_ROW_Y, this.labelWidth, LayoutMetrics.LABEL_HEIGHT);

    EBeanUtilities.added(this.modelValue, this.printerPanel, this.valueX, WindowMetrics.THIRD_ROW_Y, WindowMetrics.VALUE_WIDTH, LayoutMetrics.LABEL_HEIGHT);

    EBeanUtilities.added(this.portLabel, this.printerPanel, this.labelX, WindowMetrics.FOURTH_ROW_Y, this.labelWidth, LayoutMetrics.LABEL_HEIGHT);

    EBeanUtilities.added(this.portValue, this.printerPanel, this.valueX, WindowMetrics.FOURTH_ROW_Y, WindowMetrics.VALUE_WIDTH, LayoutMetrics.LABEL_HEIGHT);

    EBeanUtilities.added(this.statusLabel, this.printerPanel, this.labelX, WindowMetrics.FIFTH_ROW_Y, this.labelWidth, LayoutMetrics.LABEL_HEIGHT);

    EBeanUtilities.added(this.statusValue, this.printerPanel, this.valueX, WindowMetrics.FIFTH_ROW_Y, WindowMetrics.VALUE_WIDTH, LayoutMetrics.LABEL_HEIGHT);

    this.printerPanel.added(this.panel, 0, 0);
  }

  /**
   * Builds the print range panel. The button order in rangeGroup fixes the indexes used elsewhere:
   * 0 is all, 1 current page, 2 selection and 3 page numbers.
   */
  private void initRangePanel() {
    this.rangePanel = new EPanel("打印范围", WindowMetrics.RANGE_PANEL_WIDTH, WindowMetrics.RANGE_PANEL_HEIGHT);
    this.allRadio = new ERadioButton("全部(A)", true, 'A');
    this.allRadio.added(this.rangePanel, this.labelX, WindowMetrics.FIRST_ROW_Y);

    this.currentPageRadio = new ERadioButton("当前页(C)", false, 'C');
    this.currentPageRadio.added(this.rangePanel, WindowMetrics.CURRENT_PAGE_X, WindowMetrics.FIRST_ROW_Y);

    this.selectionRadio = new ERadioButton("所选内容(S)", false, 'S');
    this.selectionRadio.added(this.rangePanel, WindowMetrics.SELECTION_X, WindowMetrics.FIRST_ROW_Y);

    this.pageRangeRadio = new ERadioButton("页码", false, 'g');

    this.pageRangeField = new ETextField("", WindowMetrics.PAGE_FIELD_WIDTH);
    this.pageRangeField.added(this.rangePanel, WindowMetrics.PAGE_FIELD_X, WindowMetrics.PAGE_ROW_Y);

    // The hint is a read-only, unfocusable, borderless, transparent text area that only shows
    // example range formats.
    ETextArea hintArea = new ETextArea();
    hintArea.setOpaque(false);
    hintArea.setEditable(false);
    hintArea.setFocusable(false);
    hintArea.setBorder(null);
    hintArea.setText("输入页码或页码范围，例如: 1,3,5-12 或 p1s1,p1s2,p1s3-p8s3。");
    this.pageRangeRadio.added(this.rangePanel, this.labelX, WindowMetrics.PAGE_ROW_Y);

    EBeanUtilities.added(hintArea, this.rangePanel, this.labelX, WindowMetrics.HINT_Y, WindowMetrics.HINT_WIDTH, WindowMetrics.HINT_HEIGHT);

    this.rangeGroup = new EButtonGroup(new ERadioButton[] { this.allRadio, this.currentPageRadio, this.selectionRadio, this.pageRangeRadio }, this, this);

    this.rangePanel.added(this.panel, 0, WindowMetrics.MIDDLE_PANEL_Y);
  }

  /**
   * Builds the copies panel: a spinner limited to 1 through 32767 in steps of 1, a collate check
   * box that starts ticked, and its icon. The spinner editor gets the default focus.
   */
  private void initCopiesPanel() {
    this.collateIcon = new ELabel();
    this.copiesPanel = new EPanel("副本", this.dialogHeight, WindowMetrics.COPIES_PANEL_HEIGHT);
    this.copiesLabel = new ELabel("副本份数(B):", 'B');
    this.copiesSpinner = new ESpinner(1, 1, WindowMetrics.SPINNER_WIDTH);
    this.collateCheck = new ECheckBox("逐份打印(T)", true, 't', this);
    this.copiesSpinner.setLimit(1.0D, 32767.0D, true, false, 1.0D);
    this.copiesSpinner.enableCheck();
    this.copiesSpinner.added(this.copiesPanel, this.labelX, WindowMetrics.FIRST_ROW_Y, this.copiesLabel, this.copiesWidth, this);
    // Icon 1119 goes with a ticked collate box; updateCollateIcon switches to 1120 when the box is
    // cleared.
    this.collateIcon.setIcon(ImageLoader.getIcon(1119));
    EBeanUtilities.added(this.collateIcon, this.copiesPanel, WindowMetrics.COLLATE_ICON_X, WindowMetrics.COLLATE_ICON_Y, WindowMetrics.COLLATE_ICON_WIDTH, WindowMetrics.COLLATE_ICON_HEIGHT);

    this.collateCheck.added(this.copiesPanel, WindowMetrics.COLLATE_X, WindowMetrics.COLLATE_Y);
    this.copiesPanel.added(this.panel, WindowMetrics.SIDE_PANEL_X, WindowMetrics.MIDDLE_PANEL_Y);
    setDefaultFocus(this.copiesSpinner.getEditor());
  }

  /**
   * Adds the print content and print pages combos, each with its label, directly to the dialog
   * panel. The preview check box is created only when OS_ARCH is 0; code that uses it tests for
   * null or for that condition.
   */
  private void initContentPanel() {
    this.contentLabel = new ELabel("打印内容(W):", 'W');
    this.contentCombo = new EComboBox(WindowMetrics.CONTENT_COMBO_WIDTH);
    this.contentCombo.added(this.panel, 0, WindowMetrics.CONTENT_ROW_Y, this.contentLabel, WindowMetrics.CONTENT_LABEL_WIDTH, this);

    this.printPagesLabel = new ELabel("打印(R):", 'r');
    this.printPagesCombo = new EComboBox(WindowMetrics.CONTENT_COMBO_WIDTH);
    this.printPagesCombo.added(this.panel, 0, WindowMetrics.PRINT_PAGES_ROW_Y, this.printPagesLabel, WindowMetrics.CONTENT_LABEL_WIDTH, this);

    if (UIConstants.OS_ARCH == 0)
      this.previewCheck = new ECheckBox("预览(E)", false, 'E');
  }

  /**
   * Builds the scale panel with the pages-per-sheet and scale combos, then places the options, OK
   * and cancel buttons on the button row.
   */
  private void initScalePanel()
  {
    this.scalePanel = new EPanel("缩放", this.dialogHeight, WindowMetrics.SCALE_PANEL_HEIGHT);
    this.pagesPerSheetLabel = new ELabel("每页的版数(H):", 'H');
    this.pagesPerSheetCombo = new EComboBox(WindowMetrics.SMALL_COMBO_WIDTH);
    this.pagesPerSheetCombo.added(this.scalePanel, this.labelX, WindowMetrics.FIRST_ROW_Y, this.pagesPerSheetLabel, this.fieldWidth, this);

    this.scaleLabel = new ELabel("按纸张大小缩放(Z):", 'Z');
    this.scaleCombo = new EComboBox(WindowMetrics.SMALL_COMBO_WIDTH);
    this.scaleCombo.added(this.scalePanel, this.labelX, WindowMetrics.SCALE_ROW_Y, this.scaleLabel, this.fieldWidth, this);

    this.scalePanel.added(this.panel, WindowMetrics.SCALE_PANEL_X, WindowMetrics.SCALE_PANEL_Y);

    this.optionsButton = new EButton("选项(O)...", 'O');
    this.optionsButton.added(this.panel, 0, WindowMetrics.BUTTON_ROW_Y, WindowMetrics.OPTIONS_BUTTON_WIDTH, this);

    // OK and cancel are right-aligned within baseWidth. Example: baseWidth 500, BUTTON_WIDTH 80
    // and GAP 5 put OK at 335 and cancel at 420.
    this.ok = new EButton("确定", this.panel, this.baseWidth - 2 * LayoutMetrics.BUTTON_WIDTH - LayoutMetrics.GAP, WindowMetrics.BUTTON_ROW_Y, this);

    this.cancel = new EButton("取消", this.panel, this.baseWidth - LayoutMetrics.BUTTON_WIDTH, WindowMetrics.BUTTON_ROW_Y, this);
  }

  /**
   * Fills the printer combo and the details for the chosen printer, fills the other option lists
   * through populateOptions, and then sets ready. With no cached printers it shows message w10016
   * and ready stays false, so the dialog ignores its listeners.
   */
  private void loadPrinters()
  {
    this.ready = false;
    String defaultPrinter = PrintController.getDefaultPrinter();
    String[] names = PrintController.getCachedPrinterList();
    if ((names != null) && (names.length > 0))
    {
      // Unless the settings keep their printer, the system default replaces the stored choice.
      if (!this.settings.isKeepPrinter())
      {
        if (!this.selectedPrinter.equals(defaultPrinter))
          this.selectedPrinter = defaultPrinter;
      }
      this.printerCount = names.length;

      this.printerNames = new String[this.printerCount];
      this.printerNames = names;
      if ((this.selectedPrinter == null) || (this.selectedPrinter.equals(""))) {
        this.selectedPrinter = defaultPrinter;
      }
      boolean found = false;
      // The selection is kept if it is the default or appears in the list; otherwise the default
      // is used. Example: a stored printer that is no longer listed falls back to the default.
      for (int i = 0; i < this.printerCount; i++)
      {
        if (this.selectedPrinter.equals(defaultPrinter) || this.selectedPrinter.equals(this.printerNames[i]))
        {
          found = true;
          break;
        }
      }
      if (!found)
      {
        this.selectedPrinter = defaultPrinter;
      }

      // The names are sorted before the combo is filled, so combo order matches printerNames
      // order.
      this.printerNames = PrintConstants2.sortStrings(this.printerNames, false, false);

      for (int i = 0; i < this.printerCount; i++)
      {
        // Item events raised while the combo fills are ignored because ready is still false.
        this.printerCombo.addItem(this.printerNames[i]);
      }

      if (this.appContext.getPrinterName() != "")
        this.printerCombo.setSelectedItem(this.appContext.getPrinterName());
      else {
        this.printerCombo.setSelectedItem(this.selectedPrinter);
      }

      // A positive native duplex value selects the duplex option list; any other value selects the
      // simplex list.
      duplexSupported = ENativeMethods.getDuplexInfo(this.selectedPrinter.trim(), this.appContext) > 0;
      if (duplexSupported)
        addPrinterOptions(PrintPreviewStrings.DUPLEX_NAMES);
      else {
        addPrinterOptions(PrintPreviewStrings.SIMPLEX_NAMES);
      }
      // Where UIConstants.OS is 0, details come from the printer attributes and copies and duplex
      // from the property data. Elsewhere they come from the native status query.
      if (UIConstants.OS == 0)
      {
        for (int i = 0; i < this.printerCount; i++)
        {
          if (this.printerNames[i].equals(this.selectedPrinter))
          {
            this.printerIndex = i;
            break;
          }
        }

        if (this.infoCache.get(this.printerNames[this.printerIndex]) == null)
        {
          this.printerInfo = PrintConstants2.getPrinterAttributes(this.printerNames[this.printerIndex]);
          this.infoCache.put(this.printerNames[this.printerIndex], this.printerInfo);
          this.modelCache.put(this.printerNames[this.printerIndex], this.printerInfo[0]);
          this.portCache.put(this.printerNames[this.printerIndex], this.printerInfo[1]);
          this.commentCache.put(this.printerNames[this.printerIndex], this.printerInfo[2]);
          this.statusCache.put(this.printerNames[this.printerIndex], this.printerInfo[3]);
        }
        else
        {
          this.printerInfo[0] = ((String)this.modelCache.get(this.printerNames[this.printerIndex]));
          this.printerInfo[1] = ((String)this.portCache.get(this.printerNames[this.printerIndex]));
          this.printerInfo[2] = ((String)this.commentCache.get(this.printerNames[this.printerIndex]));
          this.printerInfo[3] = ((String)this.statusCache.get(this.printerNames[this.printerIndex]));
        }
        // The detail labels exist only in the standard panel, so they are set only outside economy
        // mode.
        if (!this.controller.isAutoPaper())
        {
          this.modelValue.setText(this.printerInfo[0]);
          this.portValue.setText(this.printerInfo[1].toString());
          this.commentValue.setText(this.printerInfo[2].toString());
          this.statusValue.setText(this.printerInfo[3].toString());
        }
        byte[] data = loadPropertyData();

        int copies = 1;
        int duplex = 1;
        // Without property data, copies and duplex both stay 1, and duplex 1 selects combo entry
        // 0.
        if (data != null)
        {
          copies = ENativeMethods.getCopiesFromData(data);
          duplex = ENativeMethods.getDuplexFromData(data);
        }

        // When copies are not allowed, the stored copies replace the device value and the spinner
        // is locked.
        if (!this.copiesAllowed)
        {
          copies = this.settings.getCopies();
          this.copiesSpinner.setEnabled(false);
        }
        this.copiesSpinner.getEditor().setText(String.valueOf(copies));
        this.duplexCombo.setSelectedIndex(duplex - 1); } else {
        String[] statusInfo = ENativeMethods.getPrinterStatusInfo(this.selectedPrinter.trim());
        // Status codes 3, 4 and 5 get the idle, busy and paused labels; every other code is shown
        // as unknown.
        int status = statusInfo != null ? Integer.parseInt(statusInfo[0]) : 0;
        this.printerInfo[0] = statusInfo[1];

        // This path reports no port.
        this.printerInfo[1] = null;
        this.printerInfo[2] = statusInfo[2];
        switch (status)
        {
        case 3:
          this.printerInfo[3] = "空闲"; break;
        case 4:
          this.printerInfo[3] = "正忙"; break;
        case 5:
          this.printerInfo[3] = "暂停"; break;
        default:
          this.printerInfo[3] = "未知";
        }

        if (!this.copiesAllowed)
          this.copiesSpinner.setEnabled(false);
        if (!this.controller.isAutoPaper())
        {
          this.modelValue.setText(this.printerInfo[0]);

          this.portValue.setText(this.printerInfo[1]);

          this.commentValue.setText(this.printerInfo[2]);

          this.statusValue.setText(this.printerInfo[3]);
        }

        int duplexInfo = ENativeMethods.getDuplexInfo(this.selectedPrinter.trim(), this.appContext);

        // The combo index is one less than the native duplex value, and that value is also stored
        // in settings.
        this.duplexCombo.setSelectedIndex(duplexInfo - 1);
        this.settings.setDuplex(duplexInfo);
      }

      populateOptions();
      this.ready = true;
    } else {
      MessageBox.showMessage(this.appContext.getMainFrame(), "w10016");
    }
  }

  /**
   * Publishes the printer name and fills the content, print pages, pages-per-sheet and scale
   * lists. It then applies the enable rules in a fixed order, so later rules can override earlier
   * ones.
   */
  private void populateOptions()
  {
    updateSpecialPrinter(this.selectedPrinter);
    if (this.appContext.getPrinterName() != "")
      this.controller.setPrinter(this.appContext.getPrinterName());
    else {
      this.controller.setPrinter(this.selectedPrinter);
    }
    int count = PrintStrings.PRINT_CONTENT_ITEMS.length;
    for (int i = 0; i < count; i++) {
      this.contentCombo.addItem(PrintStrings.PRINT_CONTENT_ITEMS[i]);
    }
    count = PrintStrings.PRINT_PAGES_ITEMS.length;
    for (int i = 0; i < count; i++) {
      this.printPagesCombo.addItem(PrintStrings.PRINT_PAGES_ITEMS[i]);
    }
    count = PrintStrings.PAGES_PER_SHEET_ITEMS.length;
    for (int i = 0; i < count; i++) {
      this.pagesPerSheetCombo.addItem(PrintStrings.PAGES_PER_SHEET_ITEMS[i]);
    }
    // The no-scaling entry comes first, so scale entry i refers to paper size i-1.
    this.scaleCombo.addItem("无缩放");

    loadPaperSizes();
    count = this.paperSizeNames.length;
    for (int i = 0; i < count; i++) {
      this.scaleCombo.addItem(this.paperSizeNames[i]);
    }
    updateContentState();

    updateRangeControls();

    loadDuplexState();

    updateDuplexOptions();
    refreshPreview();
    // duplexValue 0 selects entry 0; any other value selects entry duplexValue - 1, so 2 selects
    // entry 1.
    this.duplexCombo.setSelectedIndex(this.duplexValue > 0 ? this.duplexValue - 1 : this.duplexValue);

    updatePaperAvailability();
    updateScaleAvailability();

    if (UIConstants.OS != 1)
      updateEnvelopeIcon();
    updateRangeAvailability();

    // Runs last so that economy mode disables the range controls even if updateRangeControls
    // enabled them.
    if (this.controller.isAutoPaper())
      disableRangeControls();
  }

  /**
   * A null list adds nothing.
   */
  private void addPrinterOptions(String[] items) {
    int count = items != null ? items.length : 0;
    for (int i = 0; i < count; i++)
      this.duplexCombo.addItem(items[i]);
  }

  /**
   * Clears the page text and selects All before disabling, so storeSettings records that
   * everything is printed.
   */
  private void disableRangeControls()
  {
    this.rangePanel.setEnabled(false);
    this.pageRangeField.setText("");
    this.rangeGroup.setSelectIndex(0);
    this.rangeGroup.setEnabled(false);
    this.pageRangeField.setEnabled(false);
  }

  /**
   * Disables the selection radio when the print source has no selection; it never enables it.
   * updatePageRangeFields enables the group before calling it.
   */
  private void updatePaperAvailability()
  {
    if (!((DocumentHandle)this.appContext.getHandler()).getCurrentEditor().getPrintSource().hasSelection())
      this.selectionRadio.setEnabled(false);
  }

  /**
   * When the print source locks scaling, print pages is reset to its first entry and every scaling
   * control is disabled.
   */
  private void updateScaleAvailability()
  {
    if (((DocumentHandle)this.appContext.getHandler()).getCurrentEditor().getPrintSource().isScalingLocked())
    {
      this.printPagesCombo.setSelectedIndex(0);
      this.printPagesCombo.setEnabled(false);
      this.printPagesLabel.setEnabled(false);
      this.scalePanel.setEnabled(false);
      this.pagesPerSheetLabel.setEnabled(false);
      this.pagesPerSheetCombo.setEnabled(false);
      this.scaleLabel.setEnabled(false);
      this.scaleCombo.setEnabled(false);
    }
  }

  /**
   * Envelope controls get listeners only where they were created. The page field registers this
   * dialog through setUpdateListener, and actionPerformed handles events whose source is that
   * field.
   */
  private void addListeners()
  {
    this.printerCombo.addItemListener(this);
    this.propertiesButton.addActionListener(this);
    this.duplexCombo.addItemListener(this);
    if (UIConstants.OS != 1)
    {
      this.envelopeCheck.addItemListener(this);
      this.envelopeButton.addActionListener(this);
    }
    this.collateCheck.addItemListener(this);
    this.contentCombo.addItemListener(this);
    this.printPagesCombo.addItemListener(this);
    this.pagesPerSheetCombo.addItemListener(this);
    this.pageRangeField.setUpdateListener(this);
    this.optionsButton.addActionListener(this);
    this.ok.addActionListener(this);
    if (this.previewCheck != null)
      this.previewCheck.addActionListener(this);
  }

  /**
   * Markup content selects content entry 2, in line with the layout type set in loadSettings.
   */
  private void updateContentState()
  {
    if (((DocumentHandle)this.appContext.getHandler()).getCurrentEditor().getPrintSource().isMarkupContent())
      this.contentCombo.setSelectedIndex(2);
  }

  /**
   * Where UIConstants.OS is 0, only a property-data duplex value above 1 is recorded, so the
   * fields otherwise keep false and 0. Elsewhere the native duplex value is taken and multiDuplex
   * is cleared.
   */
  private void loadDuplexState()
  {
    if (UIConstants.OS == 0)
    {
      byte[] data = loadPropertyData();
      if (data != null)
      {
        int duplex = ENativeMethods.getDuplexFromData(data);

        if (duplex > 1)
        {
          this.multiDuplex = true;
          this.duplexValue = duplex;
        }
      }
    }
    else
    {
      this.multiDuplex = false;
      this.duplexValue = ENativeMethods.getDuplexInfo(this
        .selectedPrinter.trim(), this.appContext);
    }
  }

  /**
   * Dispatches item changes by their source once ready is set.
   */
  @Override
  public void itemStateChanged(ItemEvent event)
  {
    if (!this.ready)
      return;
    Object source = event.getSource();
    if (source == this.printerCombo)
    {
      if (this.printerCount > 0)
      {
        String printerName = (String)this.printerCombo.getSelectedItem();

        // The first pick of a name other than the opening printer relabels cancel as close.
        if ((!this.nameChanged) && (!this.currentPrinter.equalsIgnoreCase(printerName)))
        {
          this.nameChanged = true;
          this.cancel.setText("关闭");
        }
        // Picking the printer already chosen again (ignoring case) does nothing further.
        if (printerName.equalsIgnoreCase(this.selectedPrinter))
        {
          return;
        }

        this.selectedPrinter = printerName;
        this.controller.setPrintStarted(true);
        updateSpecialPrinter(this.selectedPrinter);
        // The scale entries are rebuilt for the new printer: the no-scaling entry is added now,
        // and the paper sizes after loadPaperSizes and the detail update.
        this.scaleCombo.removeAllItems();
        this.scaleCombo.addItem("无缩放");
        this.controller.setPrinter(this.selectedPrinter);
        this.appContext.setPrinterName(this.selectedPrinter);

        loadPaperSizes();
        duplexSupported = ENativeMethods.getDuplexInfo(this.selectedPrinter.trim(), this.appContext) > 0;

        // The duplex list is rebuilt to match the new printer's duplex support.
        this.duplexCombo.removeAllItems();
        if (duplexSupported)
          addPrinterOptions(PrintPreviewStrings.DUPLEX_NAMES);
        else {
          addPrinterOptions(PrintPreviewStrings.SIMPLEX_NAMES);
        }
        this.duplexCombo.revalidate();

        if (UIConstants.OS == 0)
        {
          for (int i = 0; i < this.printerCount; i++)
          {
            if (this.selectedPrinter.equals(this.printerNames[i]))
            {
              this.printerIndex = i;
              break;
            }
          }
          if (this.infoCache.get(this.printerNames[this.printerIndex]) == null)
          {
            this.printerInfo = PrintConstants2.getPrinterAttributes(this.printerNames[this.printerIndex]);
            this.infoCache.put(this.printerNames[this.printerIndex], this.printerInfo);
            this.modelCache.put(this.printerNames[this.printerIndex], this.printerInfo[0]);
            this.portCache.put(this.printerNames[this.printerIndex], this.printerInfo[1]);
            this.commentCache.put(this.printerNames[this.printerIndex], this.printerInfo[2]);
            this.statusCache.put(this.printerNames[this.printerIndex], this.printerInfo[3]);
          }
          else
          {
            this.printerInfo[0] = ((String)this.modelCache.get(this.printerNames[this.printerIndex]));
            this.printerInfo[1] = ((String)this.portCache.get(this.printerNames[this.printerIndex]));
            this.printerInfo[2] = ((String)this.commentCache.get(this.printerNames[this.printerIndex]));
            this.printerInfo[3] = ((String)this.statusCache.get(this.printerNames[this.printerIndex]));
          }

          byte[] data = loadPropertyData();

          int duplex = 1;
          if (data != null)
          {
            duplex = ENativeMethods.getDuplexFromData(data);
          }
          // A duplex value of 0 or less selects entry 0.
          this.duplexCombo.setSelectedIndex(duplex > 0 ? duplex - 1 : 0);
        }
        if (UIConstants.OS == 1)
        {
          String[] statusInfo = ENativeMethods.getPrinterStatusInfo(this.selectedPrinter.trim());
          int status = statusInfo != null ? Integer.parseInt(statusInfo[0]) : 0;
          this.printerInfo[0] = statusInfo[1];
          this.printerInfo[1] = null;
          this.printerInfo[2] = statusInfo[2];
          switch (status)
          {
          case 3:
            this.printerInfo[3] = "空闲"; break;
          case 4:
            this.printerInfo[3] = "正忙"; break;
          case 5:
            this.printerInfo[3] = "暂停"; break;
          default:
            this.printerInfo[3] = "未知";
          }

          int duplexInfo = ENativeMethods.getDuplexInfo(this.selectedPrinter.trim(), this.appContext);

          // Entry 0 is chosen when duplex is unsupported and the native value is 0. Otherwise the
          // entry is one less than the native value, and that value is also stored in settings.
          if ((!duplexSupported) && ((duplexSupported) || (duplexInfo == 0)))
          {
            this.duplexCombo.setSelectedIndex(0);
          }
          else
          {
            this.duplexCombo.setSelectedIndex(duplexInfo - 1);
            this.settings.setDuplex(duplexInfo);
          }
        }
        if (!this.controller.isAutoPaper())
        {
          this.modelValue.setText(this.printerInfo[0]);

          this.portValue.setText(this.printerInfo[1]);

          this.commentValue.setText(this.printerInfo[2]);

          this.statusValue.setText(this.printerInfo[3]);
        }
        int count = this.paperSizeNames.length;
        for (int i = 0; i < count; i++) {
          this.scaleCombo.addItem(this.paperSizeNames[i]);
        }

        // The envelope codes and icon follow the new printer, read from iconCache when it has an
        // entry.
        Object cachedCodes = this.iconCache.get(this.selectedPrinter);
        if (cachedCodes == null)
        {
          this.iconCodes = this.controller.getEnvelopeSettings(this.selectedPrinter, this.printerInfo);
          this.iconCache.put(this.selectedPrinter, this.iconCodes);
        }
        else
        {
          this.iconCodes = ((int[])cachedCodes);
        }
        // Maps the envelope position code to an entry of the icon table
        int[] iconOrder = new int[6];
        iconOrder[1] = 1;
        iconOrder[2] = 2;
        iconOrder[3] = 3;
        iconOrder[4] = 4;
        iconOrder[5] = 5;
        if (this.iconCodes[1] == 1)
        {
          iconOrder = new int[6];
          iconOrder[0] = 2;
          iconOrder[1] = 1;
          iconOrder[3] = 5;
          iconOrder[4] = 4;
          iconOrder[5] = 3;
        }

        if (UIConstants.OS != 1)
        {
          this.envelopeButton.setIcon(ImageLoader.getIcon(EnvelopeDialog.chooseOrientationTable(this.iconCodes[1], this.iconCodes[2])[iconOrder[this.iconCodes[0]]]));
        }

        // Without keepPrinter, choosing a printer other than the opening one marks the settings
        // printer-changed.
        if ((!this.keepPrinter) && (!this.currentPrinter.equalsIgnoreCase(this.selectedPrinter)))
          this.settings.setPrinterChanged(true);
        if (UIConstants.OS == 0)
        {
          // The new printer's property data is applied, so copies, duplex, paper and orientation
          // in settings match that printer. applyPropertyData also re-enables the properties
          // button and relabels cancel.
          byte[] data = loadPropertyData();
          if (data != null)
            applyPropertyData(data);
        }
      }
    }
    else if (source == this.duplexCombo)
    {
      updateDuplexOptions();
      refreshPreview();
    }
    else if (source == this.collateCheck)
    {
      updateCollateIcon();
    }
    else if (source == this.contentCombo)
    {
      updateRangeControls();
    }
    else if (source == this.printPagesCombo)
    {
      onPrintTypeChanged();
    }
    else if (source == this.pagesPerSheetCombo)
    {
      // Collate enabling follows the pages-per-sheet choice, then the preview restarts at page 1
      // with the new layout.
      onPagesPerSheetChanged();

      this.currentPage = 1;
      updatePreview();
    } else if (source == this.envelopeCheck) {
      updateEnvelopeIcon();
    }
  }

  /**
   * Builds the paper list for scaling. Where UIConstants.OS is 0 or 1, it starts with PageSetup's
   * paper names and sizes and appends each standard size not already present within a tolerance.
   * Elsewhere it is the fixed name list with the first rows of PaperSizes.STANDARD_SIZES.
   */
  private void loadPaperSizes()
  {
    String[] names = { "A3(29.7x42 厘米)", "A4(21x29.7 厘米)", "A5(14.8x21 厘米)", "B4(25x35.4 厘米)", "B5(18.2x25.7 厘米)", "信函(8 1/2x11 英寸)", "8 开(260x368 毫米)", "16 开(184x260 毫米)", "32 开(130x184 毫米)", "大 32 开(140x203 毫米)", "自定义尺寸" };

    int count = names.length;
    if ((UIConstants.OS == 0) || (UIConstants.OS == 1))
    {
      // Sized for the worst case, then trimmed to the used entries at the end.
      int total = PageSetup.paperNames.length + count;
      this.paperSizeNames = new String[total];
      int used = PageSetup.paperNames.length;
      // System.arraycopy on a two-dimensional array copies row references, so these rows are the
      // same arrays as those in PageSetup.paperSizes.
      System.arraycopy(PageSetup.paperNames, 0, this.paperSizeNames, 0, used);

      this.paperSizeValues = new double[total][2];
      System.arraycopy(PageSetup.paperSizes, 0, this.paperSizeValues, 0, used);

      int printerSizeCount = PageSetup.paperNames.length;

      // Two sizes closer than 0.1 in both width and height, after conversion by
      // Precision.toDeviceHeight, count as the same paper.
      double tolerance = Precision.toDeviceHeight(0.1D);

      // count - 1 skips the last name, the custom size entry. Where UIConstants.OS is 1, only
      // standard entries 0, 7 and 8 are considered.
      for (int i = 0; i < count - 1; i++) {
        if ((UIConstants.OS != 1) || (i == 0) || (i == 7) || (i == 8))
        {
          boolean exists = false;
          // The last PageSetup size is left out of the comparison.
          for (int j = 0; j < printerSizeCount - 1; j++)
          {
            if ((Math.abs(PaperSizes.STANDARD_SIZES[i][0] - PageSetup.paperSizes[j][0]) < tolerance) && (Math.abs(PaperSizes.STANDARD_SIZES[i][1] - PageSetup.paperSizes[j][1]) < tolerance))
            {
              exists = true;
              break;
            }
          }
          if (!exists)
          {
            this.paperSizeNames[used] = names[i];
            this.paperSizeValues[used][0] = PaperSizes.STANDARD_SIZES[i][0];
            this.paperSizeValues[used][1] = PaperSizes.STANDARD_SIZES[i][1];
            used++;
          }
        }
      }
      // Example: 6 printer sizes plus 3 unmatched standard sizes leave used at 9, so both arrays
      // end with 9 entries.
      double[][] trimmedValues = new double[used][2];
      System.arraycopy(this.paperSizeValues, 0, trimmedValues, 0, used);

      String[] trimmedNames = new String[used];
      System.arraycopy(this.paperSizeNames, 0, trimmedNames, 0, used);
      this.paperSizeNames = trimmedNames;
      this.paperSizeValues = trimmedValues;
    } else {
      // In this branch the custom size entry is kept, and STANDARD_SIZES must have at least count
      // rows.
      this.paperSizeNames = names;

      this.paperSizeValues = new double[count][2];
      System.arraycopy(PaperSizes.STANDARD_SIZES, 0, this.paperSizeValues, 0, count);
    }
  }

  /**
   * The envelope button can be used only while the envelope check box is ticked.
   */
  private void updateEnvelopeIcon()
  {
    this.envelopeButton.setEnabled(this.envelopeCheck.isSelected());
  }

  /**
   * When the print source locks the range, the current page and selection radios and the content
   * choice are disabled.
   */
  private void updateRangeAvailability()
  {
    if (((DocumentHandle)this.appContext.getHandler()).getCurrentEditor().getPrintSource().isRangeLocked())
    {
      this.currentPageRadio.setEnabled(false);
      this.selectionRadio.setEnabled(false);
      this.contentLabel.setEnabled(false);
      this.contentCombo.setEnabled(false);
    }
  }

  /**
   * Choosing the manual duplex entry disables scaling. Any other entry re-enables it unless the
   * print source locks scaling.
   */
  private void updateDuplexOptions()
  {
    if (this.duplexCombo.getSelectedItem() == "手动双面打印")
    {
      this.scalePanel.setEnabled(false);
      this.pagesPerSheetLabel.setEnabled(false);
      this.pagesPerSheetCombo.setEnabled(false);
      this.scaleLabel.setEnabled(false);
      this.scaleCombo.setEnabled(false);
    }
    else if (!((DocumentHandle)this.appContext.getHandler()).getCurrentEditor().getPrintSource().isScalingLocked())
    {
      this.scalePanel.setEnabled(true);
      this.pagesPerSheetLabel.setEnabled(true);
      this.pagesPerSheetCombo.setEnabled(true);
      this.scaleLabel.setEnabled(true);
      this.scaleCombo.setEnabled(true);
    }
  }

  /**
   * Swaps the collate icon between the ticked image 1119 and the cleared image 1120.
   */
  private void updateCollateIcon()
  {
    if (!this.collateCheck.isSelected())
      this.collateIcon.setIcon(ImageLoader.getIcon(1120));
    else
      this.collateIcon.setIcon(ImageLoader.getIcon(1119));
  }

  /**
   * Applies the content choice to the range controls and the print pages controls.
   */
  private void updateRangeControls()
  {
    refreshPreview();
    updatePageRangeFields();
    updatePrintTypeFields();
  }

  private void onPrintTypeChanged()
  {
    refreshPreview();
  }

  private void onPagesPerSheetChanged()
  {
    updateCollateEnabled();
  }

  private void refreshPreview() {
  }

  /**
   * Content entry 1 disables the range controls and resets them to All. Otherwise economy mode
   * disables them; in every other case they are enabled first, and then updatePaperAvailability
   * and updateRangeAvailability disable whatever the print source does not allow.
   */
  private void updatePageRangeFields() {
    if (this.contentCombo.getSelectedIndex() == 1)
    {
      this.rangePanel.setEnabled(false);
      this.pageRangeField.setText("");
      this.rangeGroup.setSelectIndex(0);
      this.rangeGroup.setEnabled(false);
      this.pageRangeField.setEnabled(false);
    } else {
      if (this.controller.isAutoPaper())
      {
        disableRangeControls();
      } else
      {
        this.rangeGroup.setEnabled(true);
        updatePaperAvailability();
        this.rangePanel.setEnabled(true);
        this.pageRangeField.setEnabled(true);
        updateRangeAvailability();
      }
    }
  }

  /**
   * Content entry 1 forces print pages to its first entry and disables it. Otherwise print pages
   * is enabled unless scaling is locked.
   */
  private void updatePrintTypeFields()
  {
    if (this.contentCombo.getSelectedIndex() == 1)
    {
      this.printPagesCombo.setSelectedIndex(0);
      this.printPagesCombo.setEnabled(false);
      this.printPagesLabel.setEnabled(false);
    }
    else if (!((DocumentHandle)this.appContext.getHandler()).getCurrentEditor().getPrintSource().isScalingLocked())
    {
      this.printPagesCombo.setEnabled(true);
      this.printPagesLabel.setEnabled(true);
    }
  }

  /**
   * Collating is offered only with one page per sheet, which is combo index 0.
   */
  private void updateCollateEnabled()
  {
    if (this.pagesPerSheetCombo.getSelectedIndex() > 0)
      this.collateCheck.setEnabled(false);
    else
      this.collateCheck.setEnabled(true);
  }

  /**
   * Handles range radio changes once ready is set. Any choice other than page numbers (index 3)
   * clears the page text; page numbers enables the field and focuses it.
   */
  @Override
  public void selected(EButtonGroup group, int index)
  {
    if (!this.ready)
      return;
    if (group == this.rangeGroup)
      if (index != 3)
      {
        this.pageRangeField.setText("");
        refreshPreview();
      }
      else {
        this.pageRangeField.setEnabled(true);
        this.pageRangeField.requestFocus();
        refreshPreview();
      }
  }

  /**
   * Publishes the printer name in parentheses under action 14, key special; a printer named X
   * gives (X).
   */
  private void updateSpecialPrinter(String printerName)
  {
    this.appContext.getActionManager().setValue2(14, "special", "(".concat(printerName).concat(")"));
  }

  /**
   * Handles the buttons, the preview check box, the preview arrows and the page field once ready
   * is set.
   */
  @Override
  public void actionPerformed(ActionEvent event)
  {
    if (!this.ready)
      return;
    Object source = event.getSource();
    if (source == this.pageRangeField)
    {
      // Typing a non-empty page list selects the page numbers radio.
      if ((this.rangeGroup.getSelectIndex() != 3) && (this.pageRangeField.getText().trim().length() > 0)) {
        this.rangeGroup.setSelectIndex(3);
      }
    }
    else if (source == this.previewCheck)
    {
      // Toggling the preview resizes the panel between baseWidth and expandedWidth, marks the
      // settings as preview mode, and then renders or hides the preview.
      this.previewShown = (!this.previewShown);
      setPanel(this.previewShown ? this.expandedWidth : this.baseWidth, WindowMetrics.DIALOG_HEIGHT, true);

      this.settings.setPreviewMode(true);
      updatePreview();
    }
    else if ((source != this.prevPageArrow) &&
      (source != this.nextPageArrow))
    {
      if (source == this.ok)
      {
        // OK is refused when autoCheck fails.
        if (!autoCheck(null))
          return;
        this.settings.setPreviewMode(false);
        DocumentModel documentModel = ((DocumentHandle)this.appContext.getHandler()).getCurrentEditor().getDocument();
        if ((documentModel.hasCopyLimit()) && (documentModel.isCopyLimitEnabled()))
        {
          // Example: a copy limit of 10 with 7 used leaves 3. Asking for 4 shows message w11029
          // with 3 and keeps the dialog open.
          int remaining = documentModel.getCopyLimit() - documentModel.getUsedCopies();
          if ((int)this.copiesSpinner.getValue() > remaining)
          {
            MessageBox.showMessage(this, "w11029", String.valueOf(remaining), "");

            this.copiesSpinner.requestFocus();
            return;
          }
        }
        if (this.pageRangeRadio.isSelected())
        {
          TextEditor editor = EditorHelper.getActiveEditor(this.appContext);
          int offset = FormatUtil.forEditor(editor).getFirstPageNumber() - 1;

          String text = this.pageRangeField.getText();
          // The raw text must match the pattern of digits joined by dashes and commas before it is
          // shifted; any other text shows w10018.
          if (!text.matches("(\\d)+[[-](\\d)+]*[[,](\\d)+]*"))
          {
            MessageBox.showMessage(this, "w10018");
            this.pageRangeField.grabFocus();
            this.pageRangeField.selectAll();
            return;
          }
          String shifted = shiftPageNumbers(text, offset);
          // Where UIConstants.OS is 1, each number is split off at the next dash or comma and,
          // with the offset added back, checked against the editor's page count. Example: 2-4,7
          // with offset 0 and 5 pages yields 2, 4 and 7, and 7 fails.
          if (UIConstants.OS == 1)
          {
            // Checks every page number of the range against the page count
            String rest = shifted;
            // One slot per character is enough, because each number takes at least one character.
            int[] pages = new int[rest.length()];
            int count = 0;
            while (true)
            {
              int dashIndex = rest.indexOf("-");
              int commaIndex = rest.indexOf(",");
              if ((dashIndex == -1) && (commaIndex == -1))
              {
                pages[count] = Integer.parseInt(rest);
                rest = null;
              }
              else if ((dashIndex > 0) && ((commaIndex == -1) || (dashIndex < commaIndex)))
              {
                pages[count] = Integer.parseInt(rest.substring(0, dashIndex));
                rest = rest.substring(dashIndex + 1);
              }
              else if ((commaIndex > 0) && ((dashIndex == -1) || (commaIndex < dashIndex)))
              {
                pages[count] = Integer.parseInt(rest.substring(0, commaIndex));
                rest = rest.substring(commaIndex + 1);
              }

              if (rest == null)
              {
                int last = count;
                for (int i = 0; i <= last; i++)
                {
                  if (pages[i] + offset > editor.getPageCount())
                  {
                    MessageBox.showMessage(this, "w10018");
                    this.pageRangeField.grabFocus();
                    this.pageRangeField.selectAll();
                    return;
                  }
                }
                break;
              }

              count++;
            }
          }

          this.pageList = PrintConstants2.parsePageRanges(this.appContext, shifted, 1);
          if (this.pageList == null)
          {
            MessageBox.showMessage(this, "w10018");
            this.pageRangeField.grabFocus();
            this.pageRangeField.selectAll();
            return;
          }
        }
        // The settings are stored and attached to the current document before command 3848 runs.
        // If the command returns false, the dialog stays open.
        applyDialogToSettings();

        storeSettings();
        Document2 document = this.appContext.getDocumentManager().getCurrent();
        this.appContext.putKey(document, this.settings);
        if (!this.appContext.executeCommand(3848, document)) return;

        // The dialog closes before printing starts. With onlyDisplay set nothing is printed, and
        // the result is 0 only when the controller reports success.
        close();
        this.controller.setStatus(0);
        if (!this.onlyDisplay) this.controller.printDocument(this.owner, this.settings);

        super.setDialogResult(this.controller.isPrintSucceeded() ? 0 : -1);

      }
      else if (source == this.optionsButton)
      {
        // Confirming the options dialog relabels cancel as close, the first time only.
        if ((new OptionsDialog(this.appContext, this, true, 1, this.mode).isOK()) && (!this.nameChanged))
        {
          this.nameChanged = true;
          this.cancel.setText("关闭");
        }
      }
      else if (source == this.envelopeButton)
      {
        // After the envelope dialog the codes are queried again instead of read from iconCache,
        // the cache entry is replaced, and the toggle is released.
        new EnvelopeDialog(this, true, this.controller);

        if (this.infoCache.get(this.selectedPrinter) == null)
        {
          if (UIConstants.OS == 0)
          {
            this.printerInfo = PrintConstants2.getPrinterAttributes(this.selectedPrinter);
            this.infoCache.put(this.selectedPrinter, this.printerInfo);
            this.modelCache.put(this.selectedPrinter, this.printerInfo[0]);
            this.portCache.put(this.selectedPrinter, this.printerInfo[1]);
            this.commentCache.put(this.selectedPrinter, this.printerInfo[2]);
            this.statusCache.put(this.selectedPrinter, this.printerInfo[3]);
          }
        }
        else
        {
          this.printerInfo[0] = ((String)this.modelCache.get(this.selectedPrinter));
          this.printerInfo[1] = ((String)this.portCache.get(this.selectedPrinter));
          this.printerInfo[2] = ((String)this.commentCache.get(this.selectedPrinter));
          this.printerInfo[3] = ((String)this.statusCache.get(this.selectedPrinter));
        }

        this.iconCodes = this.controller.getEnvelopeSettings(this.selectedPrinter, this.printerInfo);
        this.iconCache.put(this.selectedPrinter, this.iconCodes);

        // Maps the envelope position code to an entry of the icon table
        int[] iconOrder = new int[6];
        iconOrder[1] = 1;
        iconOrder[2] = 2;
        iconOrder[3] = 3;
        iconOrder[4] = 4;
        iconOrder[5] = 5;
        if (this.iconCodes[1] == 1)
        {
          iconOrder = new int[6];
          iconOrder[0] = 2;
          iconOrder[1] = 1;
          iconOrder[3] = 5;
          iconOrder[4] = 4;
          iconOrder[5] = 3;
        }

        if (UIConstants.OS != 1)
        {
          this.envelopeButton.setIcon(ImageLoader.getIcon(EnvelopeDialog.chooseOrientationTable(this.iconCodes[1], this.iconCodes[2])[iconOrder[this.iconCodes[0]]]));

          this.envelopeButton.setSelected(false);
        }
      }
      else if (source == this.propertiesButton)
      {
        // Where UIConstants.OS is 0, the property data, updated with the dialog's copies and
        // duplex, goes to a printer properties request. The properties button stays disabled until
        // applyPropertyData enables it again.
        if (UIConstants.OS == 0)
        {
          if (!autoCheck(null))
            return;
          byte[] data = loadPropertyData();
          if (data == null)
          {
            MessageBox.showMessage(this.owner, "w10986");
            return;
          }
          byte[] updatedData = fillPropertyData(data);

          setPropertiesEnabled(false);
          PrinterPropertiesRequest request = new PrinterPropertiesRequest(this.mode);

          request.setComponent(this);
          request.setPrinterName(this.selectedPrinter);
          request.setProperties(updatedData);
          request.start2();
        }
        else if (UIConstants.OS == 1)
        {
          // Where UIConstants.OS is 1, duplex and collate are written natively first and then the
          // PPD options dialog opens; missing PPD options show w10986.
          int duplexIndex = this.duplexCombo.getSelectedIndex();

          this.settings.prepareNativeSettings();

          if (duplexSupported)
          {
            // Duplex entries 0 to 2 are written as values 1 to 3; any later entry writes 1.
            if (duplexIndex < 3) {
              ENativeMethods.setDuplexInfo(duplexIndex + 1, this.selectedPrinter
                .trim(), this.appContext);
            }
            else {
              ENativeMethods.setDuplexInfo(1, this.selectedPrinter
                .trim(), this.appContext);
            }
          }
          if (ENativeMethods.getCollateSetting(this.selectedPrinter.trim(), this.appContext) != 0)
          {
            if (this.collateCheck.isSelected())
              ENativeMethods.WriteCollateSetting(this.settings.getPrinterName(), "True", this.appContext);

            else
              ENativeMethods.WriteCollateSetting(this.settings.getPrinterName(), "False", this.appContext);

          }

          String printerName = (String)this.printerCombo.getSelectedItem();
          String[] ppdOptions = ENativeMethods.getPPDOptions(printerName.trim());
          if (ppdOptions == null)
          {
            MessageBox.showMessage(this.owner, "w10986");
            return;
          }
          new PpdOptionsDialog(this, true, printerName.trim(), 1, ppdOptions, this.appContext);
        }
      }
    } else {
      // The arrow buttons step the preview, going back when the source is the previous-page arrow.
      changePreviewPage(source == this.prevPageArrow);
    }
  }

  /**
   * Returns the selected printer's property data from the settings cache or, failing that, the
   * native defaults, and stores the result back in the cache. Returns null when neither source has
   * data.
   */
  private byte[] loadPropertyData()
  {
    this.propertyCache = this.settings.getSettingsCache();
    byte[] data = null;
    if ((this.propertyCache != null) && (!this.propertyCache.isEmpty()))
    {
      data = (byte[])this.propertyCache.get(this.selectedPrinter);
    }
    if (data == null)
    {
      data = ENativeMethods.getDefaultPropertiesData(this.selectedPrinter);
    }
    if (data != null)
    {
      if (this.propertyCache == null)
        this.propertyCache = new Hashtable();
      this.propertyCache.put(this.selectedPrinter, data);
      this.settings.setSettingsCache(this.propertyCache);
    }
    return data;
  }

  /**
   * Writes the spinner copies and the duplex choice into the given array and returns that same
   * array. Without duplex support, or for entry 3 and later, duplex 1 is written. Where
   * UIConstants.OS is not 0, the data is returned unchanged.
   */
  public byte[] fillPropertyData(byte[] propertyData)
  {
    byte[] data = propertyData;
    if (UIConstants.OS == 0)
    {
      ENativeMethods.setCopiesToData(data, Integer.valueOf(this.copiesSpinner.getEditor().getText()));

      int duplexIndex = this.duplexCombo.getSelectedIndex();
      if (duplexSupported)
      {
        if (duplexIndex < 3) {
          ENativeMethods.setDuplexToData(data, duplexIndex + 1);
        }
        else {
          ENativeMethods.setDuplexToData(data, 1);
        }
      }
      else
      {
        ENativeMethods.setDuplexToData(data, 1);
      }
      return data;
    }

    return data;
  }

  /**
   * Copies values from printer property data into the dialog and the settings. It does nothing
   * unless the dialog is visible and UIConstants.OS is 0.
   */
  public void applyPropertyData(byte[] data)
  {
    if ((!isVisible()) || (UIConstants.OS != 0))
      return;
    setPropertiesEnabled(true);

    this.nameChanged = true;
    this.cancel.setText("关闭");
    if (this.propertyCache == null)
      this.propertyCache = new Hashtable();
    int copies = ENativeMethods.getCopiesFromData(data);
    // Copies change only when copies are allowed and the value is positive.
    if ((this.copiesAllowed) && (copies > 0))
      this.copiesSpinner.getEditor().setText(String.valueOf(copies));
    int duplex = ENativeMethods.getDuplexFromData(data);
    if (duplex > 1)
      this.multiDuplex = true;
    else {
      this.multiDuplex = false;
    }
    updateDuplexOptions();

    refreshPreview();

    // Duplex value 2 selects entry 1; a value of 0 or less selects entry 0.
    this.duplexCombo.setSelectedIndex(duplex > 0 ? duplex - 1 : 0);
    int scale = ENativeMethods.getScaleFromData(data);
    if (scale > 0) {
      this.settings.setScalePercent(scale);
    }
    // The value read by getColorFromData is stored through setPagesPerSheet when it is positive.
    byte color = ENativeMethods.getColorFromData(data);
    if (color > 0) {
      this.settings.setPagesPerSheet(color);
    }
    int[] dpi = ENativeMethods.getDPIFromData(data);
    // DPI is kept only when both entries are at least 120.
    if ((dpi != null) && (dpi[0] >= 120) && (dpi[1] >= 120))
    {
      this.settings.setDpi(dpi);
    }
    int paperSource = ENativeMethods.getPaperSourceFromData(data);
    int paperIndex = ENativeMethods.getPaperIndexFromData(data);
    int sizeIndex = 0;
    double[] paperSize = { PageSetup.defaultWidth, PageSetup.defaultHeight };

    int[] paperIndexes = PageSetup.paperIds;

    int orientation = ENativeMethods.getOrientationFromData(data);

    // The paper id is looked up in PageSetup.paperIds. A match at position 0, or no match, keeps
    // the default width and height; a match at position 3, for example, takes
    // PageSetup.paperSizes[3].
    for (int i = 0; i < paperIndexes.length; i++)
    {
      if (paperIndex == paperIndexes[i])
      {
        sizeIndex = i;
        break;
      }
    }
    if (sizeIndex > 0)
    {
      paperSize = PageSetup.paperSizes[sizeIndex];
    }
    double width = paperSize[0];
    double height = paperSize[1];
    this.settings.setPaperSource(paperSource);
    this.settings.setPaperId(paperIndex);
    this.settings.setPaperWidth(width);
    this.settings.setPaperHeight(height);
    this.settings.setOrientation(orientation);

    this.propertyCache.put(this.selectedPrinter, data);
    this.settings.setSettingsCache(this.propertyCache);
  }

  public void setPropertiesEnabled(boolean enabled) {
    this.propertiesButton.setEnabled(enabled);
  }

  /**
   * Copies every dialog choice into settings and marks them applied. It runs before a preview is
   * rendered and before printing.
   */
  private void storeSettings()
  {
    this.settings.setPrinterName(this.selectedPrinter);
    if (this.controller.isAutoPaper()) {
      // The selected plan picks one of three default setting indexes; outside economy mode
      // printerIndexNone is used.
      switch (this.planGroup.getSelectIndex()) {
      case 0:
        this.settings.setDefaultSettingIndex(PrintConstants2.printerIndexZero);

        break;
      case 1:
        this.settings.setDefaultSettingIndex(PrintConstants2.printerIndexOne);

        break;
      case 2:
        this.settings.setDefaultSettingIndex(PrintConstants2.printerIndexTwo);

      }

    }
    else
    {
      this.settings.setDefaultSettingIndex(PrintConstants2.printerIndexNone);
    }
    // The last duplex entry is manual duplex printing
    boolean manualDuplex;
    if (duplexSupported)
    {
      // Four entries with index 3 selected, or two entries with index 1 selected, mean manual
      // duplex.
      manualDuplex = (this.duplexCombo.getItemCount() == 4) && (this.duplexCombo.getSelectedIndex() == 3);
    }
    else
    {
      manualDuplex = (this.duplexCombo.getItemCount() == 2) && (this.duplexCombo.getSelectedIndex() == 1);
    }

    // Duplex is stored as one more than the combo index.
    this.settings.setDuplex(this.duplexCombo.getSelectedIndex() + 1);
    this.settings.setManualDuplex(manualDuplex);
    this.settings.setPrintToFile(this.printToFileCheck.isSelected());
    this.settings.setReverseOrder(this.reversePrintCheck.isSelected());
    if (UIConstants.OS != 1)
      this.settings.setEnvelopePrint(this.envelopeCheck.isSelected());
    this.settings.setPrintAll(this.allRadio.isSelected());
    this.settings.setPrintCurrent(this.currentPageRadio.isSelected());
    this.settings.setPrintSelection(this.selectionRadio.isSelected());
    this.settings.setPrintRange(this.pageRangeRadio.isSelected());
    this.settings.setRangeText(this.rangeText);
    this.settings.setPageList(this.pageList);
    this.settings.setCollate(this.collateCheck.isSelected());
    this.settings.setCopies((int)this.copiesSpinner.getValue());
    // The content text and index are stored as the layout name and type. The print pages text and
    // index go to setFontFamily and setFontBold.
    Object selectedItem = this.contentCombo.getSelectedItem();
    if ((selectedItem != null) && ((selectedItem instanceof String)))
      this.settings.setLayoutName((String)selectedItem);
    this.settings.setLayoutType((byte)this.contentCombo.getSelectedIndex());
    selectedItem = this.printPagesCombo.getSelectedItem();
    if ((selectedItem != null) && ((selectedItem instanceof String)))
      this.settings.setFontFamily((String)selectedItem);
    this.settings.setFontBold((byte)this.printPagesCombo.getSelectedIndex());
    selectedItem = this.pagesPerSheetCombo.getSelectedItem();
    if ((selectedItem != null) && ((selectedItem instanceof String)))
      this.settings.setPagesPerSheetName((String)selectedItem);
    this.settings.setPagesPerSheetIndex((byte)this.pagesPerSheetCombo.getSelectedIndex());
    selectedItem = this.scaleCombo.getSelectedItem();
    if ((selectedItem != null) && ((selectedItem instanceof String)))
    {
      this.settings.setScaleMode((String)selectedItem);
      int scaleIndex = this.scaleCombo.getSelectedIndex();
      // No scaling stores width and height 0; entry i stores row i-1 of paperSizeValues. Example:
      // entry 2 stores the second paper size.
      if (scaleIndex == 0)
      {
        this.settings.setPaperWidth(0.0D);
        this.settings.setPaperHeight(0.0D);
      }
      else
      {
        this.settings.setPaperWidth(this.paperSizeValues[(scaleIndex - 1)][0]);
        this.settings.setPaperHeight(this.paperSizeValues[(scaleIndex - 1)][1]);
      }
    }

    this.settings.setApplied(true);
  }

  /**
   * Runs when the dialog finishes. It hands the settings, with the selected printer, to the
   * controller, removes this dialog from the controls it listened to, and clears the preview
   * controls.
   */
  @Override
  protected void extraAction()
  {
    this.settings.setPrinterName(this.selectedPrinter);
    this.controller.storeSettings(this.mode, this.settings);
    this.printerCombo.removeItemListener(this);
    this.propertiesButton.removeActionListener(this);
    this.duplexCombo.removeItemListener(this);
    if (UIConstants.OS != 1)
    {
      this.envelopeCheck.removeItemListener(this);
      this.envelopeButton.removeActionListener(this);
    }
    this.collateCheck.removeItemListener(this);
    this.pageRangeField.removeActionListener(this);
    this.contentCombo.removeItemListener(this);
    this.printPagesCombo.removeItemListener(this);
    this.pagesPerSheetCombo.removeItemListener(this);
    this.optionsButton.removeActionListener(this);
    if (this.previewCheck != null) {
      this.previewCheck.removeActionListener(this);
    }
    // Clearing prevPageArrow makes createPreviewArea build a new preview area on any later call.
    if (this.prevPageArrow != null)
    {
      this.prevPageArrow = null;
      this.nextPageArrow = null;
      this.pageNumberField = null;
    }
  }

  // Subtracts the offset from every page number in the range text
  private String shiftPageNumbers(String rangeText, int offset) { String text = rangeText.trim();
    String digits = "";
    String result = "";

    // Blank text gives an empty result.
    if ((text == null) || ("".equals(text))) {
      return result;
    }
    // Digits collect until a digit is followed by a non-digit; that number is then shifted and
    // emitted, while dashes and commas pass through unchanged. The last character is treated as
    // the end of a number. Example: 3-5,8 with offset 2 gives 1-3,6.
    for (int i = 0; i < text.length(); i++) {
      if (i < text.length() - 1) {
        if ((text.charAt(i) >= '0') && (text.charAt(i) <= '9') && (
          (text.charAt(i + 1) < '0') || (text.charAt(i + 1) > '9'))) {
          String number = String.valueOf(Integer.parseInt(digits + text.charAt(i)) - offset);

          result = result + number;
          digits = "";
        } else if ((text.charAt(i) >= '0') && (text.charAt(i) <= '9')) {
          digits = digits + text.charAt(i);
        } else
          result = result + text.charAt(i);
      }
      else {
        digits = String.valueOf(Integer.parseInt(digits + text.charAt(i)) - offset);

        result = result + digits;
      }
    }
    return result;
  }

  /**
   * Copies the layout view's print mode to every object except those with layout type 6. Nothing
   * changes when the mode is -1 or there are no objects.
   */
  private void applyDialogToSettings() {
    int printMode = this.appContext.getLayoutView().getPrintMode();
    ISolidObject[] allObjects = this.appContext.getObjectView().getModel().getAllObjects(true);
    if ((printMode != -1) && (allObjects != null)) {
      for (int i = 0; i < allObjects.length; i++) {
        if (allObjects[i].getLayoutType() == 6) {
          continue;
        }
        allObjects[i].setPrintMode(printMode);
      }
    }
  }

  /**
   * Lets callers outside the dialog select a duplex entry by index.
   */
  public void setDuplexIndex(int index)
  {
    this.duplexCombo.setSelectedIndex(index);
  }

  /**
   * Applies a collate value to both the check box and the settings, but only while the check box
   * is enabled. 1 ticks it, 0 clears it, and other values are ignored.
   */
  public void setCollate(int collate) {
    if (this.collateCheck.isEnabled())
      if (collate == 1) {
        this.collateCheck.setSelected(true);
        this.settings.setCollate(true);
      } else if (collate == 0) {
        this.collateCheck.setSelected(false);
        this.settings.setCollate(false);
      }
  }

  public void closeDialog()
  {
    close();
  }

  public PrintSettings getSettings() {
    return this.settings;
  }
}
