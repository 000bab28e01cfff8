/*
 * Holds the options of one print run as mutable fields behind the PrintConfig interface, and most
 * members only store or return one of them. A few setters also change related fields, so the order
 * of calls matters. setMediaType overwrites the layout and paper size choices, setCopies resets
 * copyCount, and fontStyle decides whether setFontName keeps its argument. setPaperIndex,
 * setBorderless, setPrintHeader and setPrintFooter each set further options too. Several options
 * go through the options object of a passed AppContext2 instead of fields, loadDefaultSettings
 * fills values from the printer's native default data cached per printer name, and clone gives a
 * shallow copy.
 */
package emo.file.print;

import app.dialog.print.labels.PrintOptionNames;
import app.api.print.PrintConfig;
import app.editor.layout.PrintLayoutView;
import emo.ebeans.UIConstants;
import emo.enative.ENativeMethods;
import emo.system.AppContext2;
import emo.system.CallbackHandler;

import java.util.Hashtable;
import java.util.Vector;

public class PrintSettings implements PrintConfig, Cloneable {
  private boolean enabled;
  private boolean collate;
  /**
   * Starts false, like the other print-what flags (selection, current, range, custom show), so a
   * fresh object has none of them set.
   */
  private boolean printAll = false;
  private boolean printSelection;
  private boolean printCurrent;
  private boolean printRange;
  private boolean printCustomShow;
  private boolean ignorePrintArea;
  private boolean printWorkbook;
  private boolean printSheet;
  private boolean fitToPage = false;
  /**
   * Starts at 1; copyDuplexToBackup copies the current value into duplexBackup, and
   * loadDefaultSettings replaces it with the driver's default when driver data is found.
   */
  private int duplex = 1;
  private int duplexBackup;
  private boolean collated = false;
  private boolean reverseOrder = false;
  private boolean showDialog = true;
  private boolean twoSided;
  private boolean printBackground;
  private boolean annotations = false;
  private String title = "";
  /**
   * Kept trimmed or null by setPrinterName; a null or empty value makes getPrinterName look up and
   * store the default printer.
   */
  private String printerName;
  /**
   * The pages to print; once printRange is set, hasPages treats a null or empty list as nothing to
   * print.
   */
  private Vector pageList;
  private boolean invertColors = false;
  private boolean draft = false;
  private boolean fullPage = true;
  private int copies = 1;
  private int zoom = 1;
  private int copyCount = 1;
  private boolean autoRotate = true;
  private boolean highQuality;
  private boolean printFooter;
  private String footer;
  private boolean colorPrint;
  private boolean uniformScaling = true;
  private boolean multipleDocs;
  private String paperType = PrintPreviewStrings.LAYOUT_GROUP_NAMES[0];
  private byte mediaType;
  private String paperName = PrintPreviewStrings.COLOR_NAMES[0];
  private byte paperIndex;
  private boolean borderless;
  private boolean printHeader;
  private String fontName = PrintOptionNames.fontNames[0];
  /**
   * Two flag bits held as a number from 0 to 3: the low bit makes setFontName store fontNames[1],
   * and setFontStyle adds or removes 1 and 2 without touching the other bit.
   */
  private byte fontStyle;
  private String fontFamily = PrintOptionNames.familyNames[0];
  /**
   * Page parity code 0, 1 or 2, also used as the index into familyNames when setEvenPages or
   * setOddPages refresh fontFamily.
   */
  private byte fontBold;
  private String inkType = PrintOptionNames.inkNames[0];
  /**
   * Code from 0 to 5 that getColorDepth turns into a depth; any other value gives depth 1.
   */
  private byte inkLevel;
  private String scaleMode = "无缩放";
  private double paperWidth;
  private double paperHeight;
  private boolean printable;
  private String jobName;
  /**
   * Starts with the same captions and codes that setMediaType(0) assigns: layout group 0 with
   * layoutCode 0, and paper size entry 3 with paperSizeCode 3.
   */
  private String layoutMode = PrintPreviewStrings.LAYOUT_GROUP_NAMES[0];
  private byte layoutCode;
  private byte layoutType;
  private String layoutName;
  private byte handoutType = 3;
  private String handoutName;
  private boolean horizontalOrder = true;
  private boolean verticalOrder;
  private boolean frameSlides;
  private String customShowName;
  private String rangeText;
  private byte pageLayoutFlag;
  private String paperSizeName = PrintOptionNames.paperSizeNames[3];
  private byte paperSizeCode = 3;
  private boolean autoOrient = true;
  private boolean hasWatermark;
  private boolean manualFeed;
  private boolean mirrorPage = true;
  private boolean preview = true;
  private String printQuality = PrintPreviewStrings.COLOR_NAMES[0];
  private byte printQualityCode;
  private String colorMode = PrintPreviewStrings.COLOR_NAMES[0];
  private byte colorCode;
  private String resolutionName = PrintOptionNames.familyNames[0];
  private byte resolutionCode;
  private boolean collateEnabled;
  /**
   * Raw default settings data per printer name, as byte arrays; loadDefaultSettings reads it
   * before asking the driver and creates the table on first use.
   */
  private Hashtable settingsCache;
  private boolean cacheEnabled;
  private int scalePercent = 100;
  private int marginTop;
  private int marginBottom;
  private int orientation = 1;
  private double marginLeft;
  private double marginRight;
  private int pagesPerSheet = 2;
  /**
   * Horizontal and vertical dots per inch; loadDefaultSettings replaces it only with a driver
   * value of at least 120 on both axes, and clone shares this array with the copy.
   */
  private int[] dpi = { 300, 300 };
  private boolean imageEnhance;
  private boolean smoothing;
  private boolean scaleEnabled = true;
  private boolean fitWidth;
  private String formName;
  private byte feedMode;
  private boolean borderEnabled;
  private Hashtable pageCache;
  private String paperDescription;
  /**
   * Starts from PrintConstants2's shared unset index, not from zero.
   */
  private int defaultSettingIndex = PrintConstants2.unsetIndex;
  private Object[] pageObjects;
  /**
   * Null until the first call to getExtraProperties, so read it through that getter, not the
   * field.
   */
  private Hashtable extraProperties;
  private boolean printToFile;
  private CallbackHandler printerInfo;
  private int sheetCount;
  private String outputPath;
  private int batchSize;
  private boolean showProgress;
  private int pagesPerCopy;
  private int startPage;
  private int endPage;
  private int pageOrder;
  private float contrast;
  private boolean invert;
  private boolean mirror;
  private float[] colorMatrix;
  private boolean antialias;
  private boolean ready;
  private boolean quickLayout;
  private PrintLayoutView printerFont;
  private String fileName;
  private String comment;
  private boolean printerChanged;
  private boolean printerChosen;
  private int defaultCopies = 1;
  private boolean copiesEnabled = true;
  private boolean printHidden;
  private byte scaleIndex;
  private byte printWhat;
  private String pageOrderName;
  private int paperSource;
  private int paperId;
  private int previewPage = 1;
  private boolean manualDuplex;
  private byte pageSet;
  private String pageSetName;
  private int printState = 1;
  private boolean confirmed;
  private boolean grayscale;
  private boolean blackWhite;
  private byte pagesPerSheetIndex;
  private String pagesPerSheetName;
  private String scaleOption;
  private boolean foldMode;
  private int layoutStep;
  private boolean previewMode;
  private int resolution;
  private byte horizontalAlign;

  /**
   * Trims surrounding spaces and keeps null as null; a name that trims to empty makes the next
   * getPrinterName call fall back to the default printer.
   */
  @Override
  public void setPrinterName(String value) {
    this.printerName = value == null ? value : value.trim();
  }

  /**
   * Resolves the printer lazily: a null or empty name is replaced by PrintController's default
   * printer, trimmed and stored, so later calls return it without asking again. When there is no
   * default printer the result is null and the lookup runs again on the next call.
   */
  @Override
  public String getPrinterName() {
    // 未设置时取默认打印机名
    if (this.printerName == null || this.printerName.length() <= 0) {
      this.printerName = PrintController.getDefaultPrinter();
      if (this.printerName != null) {
        this.printerName = this.printerName.trim();
      }
    }
    return this.printerName;
  }

  @Override
  public void setPrintAll(boolean value) {
    this.printAll = value;
  }

  @Override
  public boolean isPrintAll() {
    return this.printAll;
  }

  /** Whether only the selection prints. */
  public void setPrintSelection(boolean value) {
    this.printSelection = value;
  }

  public boolean isPrintSelection() {
    return this.printSelection;
  }

  /** Whether only the current page prints. */
  public void setPrintCurrent(boolean value) {
    this.printCurrent = value;
  }

  public boolean isPrintCurrent() {
    return this.printCurrent;
  }

  /** Whether the pages of the typed page range print. */
  public void setPrintRange(boolean value) {
    this.printRange = value;
  }

  public boolean isPrintRange() {
    return this.printRange;
  }

  /** Whether the slides of a custom show print. */
  public void setPrintCustomShow(boolean value) {
    this.printCustomShow = value;
  }

  public boolean isPrintCustomShow() {
    return this.printCustomShow;
  }

  /** Whether the sheets print whole, not only their print areas. */
  public boolean isIgnorePrintArea() {
    return this.ignorePrintArea;
  }

  public void setIgnorePrintArea(boolean value) {
    this.ignorePrintArea = value;
  }

  /** Whether every sheet of the workbook prints. */
  public void setPrintWorkbook(boolean value) {
    this.printWorkbook = value;
  }

  public boolean isPrintWorkbook() {
    return this.printWorkbook;
  }

  /** Whether the active sheet prints. */
  public void setPrintSheet(boolean value) {
    this.printSheet = value;
  }

  @Override
  public void setDuplex(int value) {
    this.duplex = value;
  }

  public int getDuplex() {
    return this.duplex;
  }

  // 参数不使用，保存当前的双面设置
  public void copyDuplexToBackup(int value) {
    // Snapshots duplex for getDuplexBackup; call it before setDuplex or loadDefaultSettings if the
    // earlier value has to be kept.
    this.duplexBackup = this.duplex;
  }

  public int getDuplexBackup() {
    return this.duplexBackup;
  }

  public byte getFeedMode() {
    return this.feedMode;
  }

  public void setFeedMode(byte value) {
    this.feedMode = value;
  }

  @Override
  public void setFitToPage(boolean value) {
    this.fitToPage = value;
  }

  @Override
  public boolean isFitToPage() {
    return this.fitToPage;
  }

  @Override
  public void setCollated(boolean value) {
    this.collated = value;
  }

  @Override
  public boolean isCollated() {
    return this.collated;
  }

  @Override
  public void setReverseOrder(boolean value) {
    this.reverseOrder = value;
  }

  @Override
  public boolean isReverseOrder() {
    return this.reverseOrder;
  }

  @Override
  public void setShowDialog(boolean value) {
    this.showDialog = value;
  }

  @Override
  public boolean isShowDialog() {
    return this.showDialog;
  }

  @Override
  public void setTwoSided(boolean value) {
    this.twoSided = value;
  }

  @Override
  public boolean isTwoSided() {
    return this.twoSided;
  }

  @Override
  public void setPrintBackground(boolean value) {
    this.printBackground = value;
  }

  @Override
  public boolean isPrintBackground() {
    return this.printBackground;
  }

  @Override
  public void setAnnotations(boolean value) {
    this.annotations = value;
  }

  @Override
  public boolean isAnnotations() {
    return this.annotations;
  }

  @Override
  public void setTitle(String value) {
    this.title = value;
  }

  @Override
  public String getTitle() {
    return this.title;
  }

  /**
   * Keeps the caller's Vector itself, not a copy, so hasPages sees later changes made to it.
   */
  @Override
  public void setPageList(Vector value) {
    this.pageList = value;
  }

  public Vector getPageList() {
    return this.pageList;
  }

  @Override
  public void setInvertColors(boolean value) {
    this.invertColors = value;
  }

  @Override
  public boolean isInvertColors() {
    return this.invertColors;
  }

  @Override
  public void setDraft(boolean value) {
    this.draft = value;
  }

  @Override
  public boolean isDraft() {
    return this.draft;
  }

  @Override
  public void setFullPage(boolean value) {
    this.fullPage = value;
  }

  public boolean isFullPage() {
    return this.fullPage;
  }

  /**
   * Writes copyCount as well, so a separate count set through setCopyCount must come after this
   * call; setCopyCount alone leaves copies unchanged.
   */
  @Override
  public void setCopies(int value) {
    this.copies = value;
    this.copyCount = value;
  }

  @Override
  public int getCopies() {
    return this.copies;
  }

  public void setZoom(int value) {
    // loadDefaultSettings resets zoom to 1 whenever driver data is found.
    this.zoom = value;
  }

  public int getZoom() {
    return this.zoom;
  }

  public void setCopyCount(int value) {
    this.copyCount = value;
  }

  public int getCopyCount() {
    return this.copyCount;
  }

  @Override
  public void setAutoRotate(boolean value) {
    this.autoRotate = value;
  }

  @Override
  public boolean isAutoRotate() {
    return this.autoRotate;
  }

  public void setHighQuality(boolean value) {
    this.highQuality = value;
  }

  public boolean getHighQuality() {
    return this.highQuality;
  }

  @Override
  public void setFooter(String footer) {
    this.footer = footer;
  }

  public String getFooter() {
    return this.footer;
  }

  public void setUpdateFields(AppContext2 attrSet, boolean mirrorEnabled) {
    // These context-backed options (update fields, update links, properties, drawings, background
    // colors, comments, hidden text, field codes) live in the options of the passed context, not
    // in this object, so clone does not copy them and attrSet must not be null.
    attrSet.getOptions().setUpdateFields(mirrorEnabled);
  }

  public boolean getUpdateFields(AppContext2 attrSet) {
    return attrSet.getOptions().isUpdateFields();
  }

  public void setColorPrint(boolean value) {
    this.colorPrint = value;
  }

  public boolean getColorPrint() {
    return this.colorPrint;
  }

  public void setUpdateLinks(AppContext2 attrSet, boolean deviceCheck) {
    attrSet.getOptions().setUpdateLinks(deviceCheck);
  }

  public boolean getUpdateLinks(AppContext2 attrSet) {
    return attrSet.getOptions().isUpdateLinks();
  }

  public void setPrintProperties(AppContext2 attrSet, boolean duplexEnabled) {
    attrSet.getOptions().setPrintProperties(duplexEnabled);
  }

  public boolean getPrintProperties(AppContext2 attrSet) {
    return attrSet.getOptions().isPrintProperties();
  }

  public void setPrintDrawings(AppContext2 attrSet, boolean state) {
    // Unlike the plain setters above, the drawings, background colors and comments setters also
    // hand the context itself to the options object.
    attrSet.getOptions().setPrintDrawings(attrSet, state);
  }

  public boolean getPrintDrawings(AppContext2 attrSet) {
    return attrSet.getOptions().isPrintDrawings();
  }

  public boolean getPrintBackgroundColors(AppContext2 attrSet) {
    // Reads isPrintBackground2 of the context options, a value separate from this object's
    // printBackground field.
    return attrSet.getOptions().isPrintBackground2();
  }

  public void setPrintBackgroundColors(AppContext2 attrSet, boolean relOption) {
    attrSet.getOptions().setPrintBackgroundColors(attrSet, relOption);
  }

  public void setPrintComments(AppContext2 attrSet, boolean value) {
    attrSet.getOptions().setPrintComments(attrSet, value);
  }

  public boolean getPrintComments(AppContext2 attrSet) {
    return attrSet.getOptions().isPrintComments();
  }

  public void setUniformScaling(boolean value) {
    this.uniformScaling = value;
  }

  public boolean getUniformScaling() {
    return this.uniformScaling;
  }

  public void setMultipleDocs(boolean value) {
    this.multipleDocs = value;
  }

  public boolean getMultipleDocs() {
    return this.multipleDocs;
  }

  public void setPaperType(String value) {
    this.paperType = value;
  }

  public String getPaperType() {
    return this.paperType;
  }

  /**
   * Stores the code and, for codes 0 to 5, picks a layout group and a paper size together: 0 gives
   * group 0 and size entry 3, 1 and 2 give group 1 with size entries 0 and 1, 3 gives group 1 with
   * entry 3, 4 gives group 2 and 5 group 3, both with entry 3. Each caption is written with its
   * code, e.g. setMediaType((byte) 2) leaves layoutCode 1 and paperSizeCode 1. Other codes change
   * nothing else, and a later setLayoutMode or setPaperSizeName overrides the pair.
   */
  public void setMediaType(byte value) {
    this.mediaType = value;
    if (this.mediaType == 0) {
      this.setLayoutMode(PrintPreviewStrings.LAYOUT_GROUP_NAMES[0]);
      this.setLayoutCode((byte) 0);
      this.setPaperSizeName(PrintOptionNames.paperSizeNames[3]);
      this.setPaperSizeCode((byte) 3);
    } else if (this.mediaType == 1) {
      this.setLayoutMode(PrintPreviewStrings.LAYOUT_GROUP_NAMES[1]);
      this.setLayoutCode((byte) 1);
      this.setPaperSizeName(PrintOptionNames.paperSizeNames[0]);
      this.setPaperSizeCode((byte) 0);
    } else if (this.mediaType == 2) {
      this.setLayoutMode(PrintPreviewStrings.LAYOUT_GROUP_NAMES[1]);
      this.setLayoutCode((byte) 1);
      this.setPaperSizeName(PrintOptionNames.paperSizeNames[1]);
      this.setPaperSizeCode((byte) 1);
    } else if (this.mediaType == 3) {
      this.setLayoutMode(PrintPreviewStrings.LAYOUT_GROUP_NAMES[1]);
      this.setLayoutCode((byte) 1);
      this.setPaperSizeName(PrintOptionNames.paperSizeNames[3]);
      this.setPaperSizeCode((byte) 3);
    } else if (this.mediaType == 4) {
      this.setLayoutMode(PrintPreviewStrings.LAYOUT_GROUP_NAMES[2]);
      this.setLayoutCode((byte) 2);
      this.setPaperSizeName(PrintOptionNames.paperSizeNames[3]);
      this.setPaperSizeCode((byte) 3);
    } else if (this.mediaType == 5) {
      this.setLayoutMode(PrintPreviewStrings.LAYOUT_GROUP_NAMES[3]);
      this.setLayoutCode((byte) 3);
      this.setPaperSizeName(PrintOptionNames.paperSizeNames[3]);
      this.setPaperSizeCode((byte) 3);
    }
  }

  public byte getMediaType() {
    return this.mediaType;
  }

  public void setPaperName(String value) {
    this.paperName = value;
  }

  public String getPaperName() {
    return this.paperName;
  }

  public void setPaperIndex(byte value) {
    // Uses the value as an index into COLOR_NAMES for the print quality caption and as the print
    // quality code; paperIndex is stored first, so a value outside that table throws
    // ArrayIndexOutOfBoundsException after paperIndex has already changed.
    this.paperIndex = value;
    this.setPrintQuality(PrintPreviewStrings.COLOR_NAMES[value]);
    this.setPrintQualityCode(value);
  }

  public byte getPaperIndex() {
    return this.paperIndex;
  }

  public void setBorderless(boolean value) {
    // Couples preview to the borderless choice; call setPreview afterwards to give preview a
    // different value.
    this.borderless = value;
    this.setPreview(value);
  }

  public boolean isBorderless() {
    return this.borderless;
  }

  public void setPrintHeader(boolean value) {
    // Also sets manualFeed to the same value, overwriting an earlier setManualFeed.
    this.printHeader = value;
    this.setManualFeed(value);
  }

  public boolean getPrintHeader() {
    return this.printHeader;
  }

  public void setPrintFooter(boolean value) {
    // Also sets mirrorPage to the same value, overwriting an earlier setMirrorPage.
    this.printFooter = value;
    this.setMirrorPage(value);
  }

  public boolean getPrintFooter() {
    return this.printFooter;
  }



  public void setPrintHiddenText(AppContext2 attrSet, boolean mirrorEnabled) {
    attrSet.getOptions().setPrintHiddenText(mirrorEnabled);
  }

  public boolean getPrintHiddenText(AppContext2 attrSet) {
    return attrSet.getOptions().isPrintHiddenText();
  }

  public void setPrintFieldCodes(AppContext2 attrSet, boolean mirrorEnabled) {
    attrSet.getOptions().setPrintFieldCodes(mirrorEnabled);
  }

  public boolean getPrintFieldCodes(AppContext2 attrSet) {
    return attrSet.getOptions().isPrintFieldCodes();
  }

  /** The "reverse page order" print option of the context (PrintOptionsPanel's reversePrint). */
  public boolean isReverseOrder(AppContext2 attrSet) {
    // This overload reads the context options and is independent of the reverseOrder field behind
    // setReverseOrder and isReverseOrder().
    return attrSet.getOptions().isReversePrint();
  }

  /**
   * The stored name depends on fontStyle at the time of the call: with its low bit set (1 or 3)
   * the argument is dropped and fontNames[1] stored, so set the style first; changing the style
   * later does not rewrite fontName.
   */
  @Override
  public void setFontName(String value) {
    // 样式的低位已置时使用固定的名称
    if (fontStyle % 2 != 1) {
      this.fontName = value;
    } else {
      this.fontName = PrintOptionNames.fontNames[1];
    }
  }

  public String getFontName() {
    return this.fontName;
  }

  /**
   * Each code only flips its bit when that bit is in the other state, so repeating a call changes
   * nothing more. Starting from 3, code 0 gives 1 and code 3 then gives 0; starting from 0, code 2
   * gives 2 and code 1 then gives 3. Codes outside 0 to 3 leave the style as it is, and the
   * arithmetic relies on fontStyle staying within 0 to 3.
   */
  @Override
  public void setFontStyle(byte value) {
    // 0/2 清除/设置第二位，1/3 设置/清除最低位
    if (value == 0) {
      if (fontStyle / 2 == 1) {
        fontStyle -= 2;
      }
    } else if (value == 2) {
      if (fontStyle / 2 == 0) {
        fontStyle += 2;
      }
    }

    if (value == 1) {
      if (fontStyle % 2 == 0) {
        fontStyle++;
      }
    } else if (value == 3) {
      if (fontStyle % 2 == 1) {
        fontStyle--;
      }
    }
  }

  public byte getFontStyle() {
    return this.fontStyle;
  }

  public void setFontFamily(String value) {
    this.fontFamily = value;
  }

  public String getFontFamily() {
    return this.fontFamily;
  }

  @Override
  public void setFontBold(byte value) {
    this.fontBold = value;
  }

  public byte getFontBold() {
    return this.fontBold;
  }

  /**
   * Whether only the even pages print: page parity 2 in fontBold, the code PrintTask reads for
   * text documents, with its caption from PrintOptionNames.familyNames. false undoes an even-only
   * choice and leaves another parity as it is.
   */
  public void setEvenPages(boolean value) {
    // The caption is rewritten even when the code does not change; e.g. with fontBold 1,
    // setEvenPages(false) keeps 1 and sets fontFamily to familyNames[1].
    if (value) {
      this.fontBold = 2;
    } else if (this.fontBold == 2) {
      this.fontBold = 0;
    }
    this.fontFamily = PrintOptionNames.familyNames[this.fontBold];
  }

  /** Whether only the odd pages print: page parity 1 in fontBold; false undoes an odd-only choice. */
  public void setOddPages(boolean value) {
    // setOddPages(true) replaces an even-only choice: fontBold 2 becomes 1 and familyNames[1]
    // becomes the caption.
    if (value) {
      this.fontBold = 1;
    } else if (this.fontBold == 1) {
      this.fontBold = 0;
    }
    this.fontFamily = PrintOptionNames.familyNames[this.fontBold];
  }

  public void setInkType(String value) {
    this.inkType = value;
  }

  public String getInkType() {
    return this.inkType;
  }

  @Override
  public void setInkLevel(byte value) {
    this.inkLevel = value;
  }

  public byte getInkLevel() {
    return this.inkLevel;
  }

  @Override
  public void setScaleMode(String value) {
    this.scaleMode = value;
  }

  @Override
  public String getScaleMode() {
    return this.scaleMode;

  }

  @Override
  public void setPaperWidth(double paperWidth) {
    this.paperWidth = paperWidth;
  }

  @Override
  public void setPaperHeight(double paperHeight) {
    this.paperHeight = paperHeight;
  }

  @Override
  public void setPrintable(boolean value) {
    this.printable = value;
  }

  public boolean getPrintable() {
    return this.printable;
  }

  @Override
  public void setJobName(String value) {
    this.jobName = value;
  }

  @Override
  public String getJobName() {
    return this.jobName;
  }

  public void setLayoutMode(String value) {
    this.layoutMode = value;
  }

  public String getLayoutMode() {
    return this.layoutMode;
  }

  public byte getLayoutCode() {
    return this.layoutCode;
  }

  public String getPaperSizeName() {
    return this.paperSizeName;
  }

  public byte getPaperSizeCode() {
    return this.paperSizeCode;
  }

  @Override
  public void setLayoutCode(byte value) {
    this.layoutCode = value;
  }

  @Override
  public void setPaperSizeName(String value) {
    this.paperSizeName = value;
  }

  @Override
  public void setPaperSizeCode(byte value) {
    this.paperSizeCode = value;
  }

  @Override
  public void setAutoOrient(boolean value) {
    this.autoOrient = value;
  }

  @Override
  public boolean isAutoOrient() {
    return this.autoOrient;
  }

  @Override
  public void setHasWatermark(boolean value) {
    this.hasWatermark = value;
  }

  @Override
  public boolean isHasWatermark() {
    return this.hasWatermark;
  }

  @Override
  public void setManualFeed(boolean value) {
    this.manualFeed = value;
  }

  @Override
  public boolean isManualFeed() {
    return this.manualFeed;
  }

  @Override
  public void setMirrorPage(boolean value) {
    this.mirrorPage = value;
  }

  @Override
  public boolean isMirrorPage() {
    return this.mirrorPage;
  }

  @Override
  public void setPreview(boolean value) {
    this.preview = value;
  }

  @Override
  public boolean isPreview() {
    return this.preview;
  }

  public void setPrintQuality(String value) {
    this.printQuality = value;
  }

  public String getPrintQuality() {
    return this.printQuality;
  }

  @Override
  public void setPrintQualityCode(byte value) {
    this.printQualityCode = value;
  }

  @Override
  public byte getPrintQualityCode() {
    return this.printQualityCode;
  }

  public void setColorMode(String value) {
    this.colorMode = value;
  }

  public String getColorMode() {
    return this.colorMode;
  }

  public void setColorCode(byte value) {
    this.colorCode = value;
  }

  public byte getColorCode() {
    return this.colorCode;
  }

  public void setResolutionName(String value) {
    this.resolutionName = value;
  }

  public String getResolutionName() {
    return this.resolutionName;
  }

  public void setResolutionCode(byte value) {
    this.resolutionCode = value;
  }

  public byte getResolutionCode() {
    return this.resolutionCode;
  }

  public void setCollateEnabled(boolean value) {
    this.collateEnabled = value;
  }

  public boolean isCollateEnabled() {
    return this.collateEnabled;
  }

  /* 得到色彩深度 */
  public byte getColorDepth() {
    // Maps the ink level code to a depth: 0 to 5 give 1, 2, 4, 6, 8 and 16, so inkLevel 4 yields
    // 8; any other code, a negative byte included, falls back to 1.
    switch (inkLevel) {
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

  @Override
  public double getPaperWidth() {
    return this.paperWidth;
  }

  @Override
  public double getPaperHeight() {
    return this.paperHeight;
  }

  /**
   * Replaces the whole table, and loadDefaultSettings writes into whatever table is set here, so
   * settings objects given the same table share their cached printer data.
   */
  public void setSettingsCache(Hashtable value) {
    this.settingsCache = value;
  }

  public Hashtable getSettingsCache() {
    return this.settingsCache;
  }

  public boolean getCacheEnabled() {
    return this.cacheEnabled;
  }

  public void setCacheEnabled(boolean value) {
    this.cacheEnabled = value;
  }

  @Override
  public void setCollate(boolean value) {
    this.collate = value;
  }

  @Override
  public boolean isCollate() {
    return this.collate;
  }

  public void setScalePercent(int value) {
    this.scalePercent = value;
  }

  public int getScalePercent() {
    return this.scalePercent;
  }

  public void setPagesPerSheet(int value) {
    this.pagesPerSheet = value;
  }

  public int getPagesPerSheet() {
    return this.pagesPerSheet;
  }

  /** 1 when a sheet prints one page per sheet of paper, else 0. */
  public void setPageLayoutFlag(byte value) {
    this.pageLayoutFlag = value;
  }

  /**
   * Keeps the passed array itself, so later changes to that array show up here and in any clone.
   */
  public void setDpi(int[] value) {
    this.dpi = value;
  }

  public int[] getDpi() {
    return this.dpi;
  }

  public void setImageEnhance(boolean value) {
    this.imageEnhance = value;
  }

  public boolean getImageEnhance() {
    return this.imageEnhance;
  }

  public void setSmoothing(boolean value) {
    this.smoothing = value;
  }

  public boolean getSmoothing() {
    return this.smoothing;
  }

  public void setMarginTop(int value) {
    this.marginTop = value;
  }

  public int getMarginTop() {
    return this.marginTop;
  }

  public void setMarginBottom(int value) {
    this.marginBottom = value;
  }

  public int getMarginBottom() {
    return this.marginBottom;
  }

  public void setMarginLeft(double value) {
    this.marginLeft = value;
  }

  public double getMarginLeft() {
    return this.marginLeft;
  }

  public void setMarginRight(double value) {
    this.marginRight = value;
  }

  public double getMarginRight() {
    return this.marginRight;
  }

  public void setOrientation(int value) {
    // Starts at 1; loadDefaultSettings overwrites it with the driver's default orientation, and
    // getPageInfo reports it through getOrientation.
    this.orientation = value;
  }

  public int getOrientation() {
    return this.orientation;
  }

  /** What a presentation prints: 0 slides, 1 handouts, 2 notes pages, 3 outline. */
  public byte getLayoutType() {
    return this.layoutType;
  }

  public void setLayoutType(byte value) {
    this.layoutType = value;
  }

  /** The caption of the printed content shown in the layout menu. */
  public void setLayoutName(String value) {
    this.layoutName = value;
  }

  /** Slides per handout page, as an index into the handout sizes (1, 2, 4, 6, 9). */
  public byte getHandoutType() {
    return this.handoutType;
  }

  public void setHandoutType(byte value) {
    this.handoutType = value;
  }

  public void setHandoutName(String value) {
    this.handoutName = value;
  }

  /** Handout slides run across the rows first when true. */
  public boolean isHorizontalOrder() {
    return this.horizontalOrder;
  }

  public void setHorizontalOrder(boolean value) {
    this.horizontalOrder = value;
  }

  /** Handout slides run down the columns first when true. */
  public void setVerticalOrder(boolean value) {
    // Independent of horizontalOrder, which starts true; setting one does not clear the other.
    this.verticalOrder = value;
  }

  /** Each printed slide gets a thin frame when true. */
  public boolean isFrameSlides() {
    return this.frameSlides;
  }

  public void setFrameSlides(boolean value) {
    this.frameSlides = value;
  }

  /** The custom show to print, or null to print the slides of the presentation. */
  public String getCustomShowName() {
    return this.customShowName;
  }

  public void setCustomShowName(String value) {
    this.customShowName = value;
  }

  /** The page range as the user typed it, such as "1-3,5"; null when none was given. */
  public String getRangeText() {
    return this.rangeText;
  }

  public void setRangeText(String value) {
    this.rangeText = value;
  }

  /**
   * Does nothing unless UIConstants.OS is 0. It resolves the printer name, takes that printer's
   * raw data from settingsCache if present and otherwise from
   * ENativeMethods.getDefaultPropertiesData, and only when data is found reads the native defaults
   * from it and stores them through the setters below. The data is then put under the printer
   * name, so later calls for the same printer skip the driver query. Hashtable rejects null keys,
   * so a null printer name throws NullPointerException from the lookup when the cache is not
   * empty, or from the put once data is found.
   */
  public void loadDefaultSettings() {
    if (UIConstants.OS == 0) {
      String printerName = this.getPrinterName();
      byte[] data = null;
      // 先查找设置缓存
      if (settingsCache != null && !settingsCache.isEmpty()) {
        data = (byte[]) settingsCache.get(printerName);
      }
      // 再查找默认设置
      if (data == null) {
        data = ENativeMethods.getDefaultPropertiesData(printerName);
      }
      if (data != null) {
        int[] defaultDpi = ENativeMethods.getDPIFromData(data); // 默认分辨率
        byte defaultColor = ENativeMethods.getColorFromData(data); // 默认色彩
        int defaultScale = ENativeMethods.getScaleFromData(data); // 默认缩放大小
        // This local zoom shadows the field; 1 is what setZoom stores below whatever the driver
        // data holds.
        int zoom = 1;
        int defaultArea = ENativeMethods.getPaperIndexFromData(data); // 默认纸张大小
        int defaultDuplex = ENativeMethods.getDuplexFromData(data); // 默认双面打印
        int orientation = ENativeMethods.getOrientationFromData(data); // 默认打印方向
        int[] paperids = PageSetup.paperIds;
        int iid = 0;
        // Default size, kept when the driver's paper id is not found or is found at index 0 of
        // PageSetup.paperIds.
        double[] sizeInmm = new double[] { PageSetup.defaultWidth, PageSetup.defaultHeight };
        // Linear search for the first index whose id equals the driver's paper id; e.g. an id
        // found at index 5 takes its size from PageSetup.paperSizes[5].
        for (int i = 0, len = paperids.length; i < len; i++) {
          int pid = paperids[i];
          if (defaultArea == pid) {
            iid = i;
            break;
          }
        }
        if (iid > 0) {
          sizeInmm = PageSetup.paperSizes[iid];
        }
        double width = sizeInmm[0];
        double height = sizeInmm[1];
        this.setMarginTop(defaultArea);
        this.setMarginLeft(width);
        this.setMarginRight(height);
        this.setOrientation(orientation);
        // Only a resolution of at least 120 on both axes replaces dpi: {600, 600} is taken, while
        // {96, 96} or a null result keeps the previous value, {300, 300} on a fresh object.
        if (defaultDpi != null && defaultDpi[0] >= 120 && defaultDpi[1] >= 120) {
          this.setDpi(defaultDpi);
        }
        this.setScalePercent(defaultScale);
        this.setZoom(zoom);
        this.setPagesPerSheet(defaultColor);
        this.setDuplex(defaultDuplex);
        // The cache is created on first use and stored back through setSettingsCache; data that
        // came from the cache is put again under the same key, leaving the entry as it was.
        if (settingsCache == null) {
          settingsCache = new Hashtable();
        }
        settingsCache.put(printerName, data);
        this.setSettingsCache(settingsCache);
      }
    }
  }

  @Override
  public boolean isScaleEnabled() {
    return this.scaleEnabled;
  }

  @Override
  public void setScaleEnabled(boolean value) {
    this.scaleEnabled = value;
  }

  public void setFitWidth(boolean value) {
    this.fitWidth = value;
  }

  public boolean getFitWidth() {
    return this.fitWidth;
  }

  public void setFormName(String value) {
    this.formName = value;
  }

  public String getFormName() {
    return this.formName;
  }

  public void setBorderEnabled(boolean value) {
    this.borderEnabled = value;
  }

  public boolean getBorderEnabled() {
    return this.borderEnabled;
  }

  public void setPageCache(Hashtable value) {
    this.pageCache = value;
  }

  public Hashtable getPageCache() {
    return this.pageCache;
  }

  @Override
  public void setPaperDescription(String value) {
    this.paperDescription = value;
  }

  public String getPaperDescription() {
    return this.paperDescription;
  }

  public void setDefaultSettingIndex(int value) {
    this.defaultSettingIndex = value;
  }

  public int getDefaultSettingIndex() {
    return this.defaultSettingIndex;
  }

  public Object[] getPageObjects() {
    return this.pageObjects;
  }

  public void setPageObjects(Object[] value) {
    this.pageObjects = value;
  }

  public Hashtable getExtraProperties() {
    // Creates the table on the first call and returns the same instance after, so this getter does
    // not return null and callers add entries to it directly.
    if (this.extraProperties == null) {
      this.extraProperties = new Hashtable();
    }
    return this.extraProperties;
  }

  public boolean getPrintToFile() {
    return this.printToFile;
  }

  public void setPrintToFile(boolean value) {
    this.printToFile = value;
  }

  @Override
  public Object clone() {
    // Object.clone copies fields one by one: primitives and strings are duplicated, but dpi,
    // pageList, colorMatrix, pageObjects, the hashtables, printerInfo and printerFont are shared
    // with the original, so replace them through setters instead of changing them in place in one
    // copy. The class implements Cloneable, so the catch and the null result only come into play
    // if super.clone throws.
    try {
      return super.clone();
    } catch (Exception ex) {
    }
    return null;
  }

  public void setPrinterInfo(CallbackHandler value) {
    this.printerInfo = value;
  }

  public CallbackHandler getPrinterInfo() {
    return this.printerInfo;
  }

  public void setSheetCount(int value) {
    this.sheetCount = value;
  }

  public int getSheetCount() {
    return this.sheetCount;
  }

  public void setOutputPath(String value) {
    this.outputPath = value;
  }

  public String getOutputPath() {
    return this.outputPath;
  }

  public void setBatchSize(int value) {
    this.batchSize = value;
  }

  public int getBatchSize() {
    return this.batchSize;
  }

  public void setShowProgress(boolean value) {
    this.showProgress = value;
  }

  public boolean getShowProgress() {
    return this.showProgress;
  }

  public int getPagesPerCopy() {
    return pagesPerCopy;
  }

  public void setPagesPerCopy(int pagesPerCopy) {
    this.pagesPerCopy = pagesPerCopy;
  }

  public void setStartPage(int value) {
    this.startPage = value;
  }

  public int getStartPage() {
    return this.startPage;
  }

  public void setEndPage(int value) {
    this.endPage = value;
  }

  public int getEndPage() {
    return this.endPage;
  }

  @Override
  public void setEnabled(boolean value) {
    this.enabled = value;
  }

  /**
   * 得到此对象是否可用
   */
  @Override
  public boolean isEnabled() {
    return this.enabled;
  }

  public int getPageOrder() {
    return pageOrder;
  }

  public void setPageOrder(int pageOrder) {
    this.pageOrder = pageOrder;
  }

  public float getContrast() {
    return this.contrast;
  }

  public void setContrast(float value) {
    this.contrast = value;
  }

  public boolean getInvert() {
    return this.invert;
  }

  public void setInvert(boolean value) {
    this.invert = value;
  }

  public boolean getMirror() {
    return this.mirror;
  }

  public void setMirror(boolean value) {
    this.mirror = value;
  }

  public float[] getColorMatrix() {
    return this.colorMatrix;
  }

  public void setColorMatrix(float[] value) {
    this.colorMatrix = value;
  }

  public boolean getAntialias() {
    return this.antialias;
  }

  public void setAntialias(boolean value) {
    this.antialias = value;
  }

  public PrintLayoutView getPrinterFont() {
    return this.printerFont;
  }

  public void setPrinterFont(PrintLayoutView value) {
    this.printerFont = value;
  }

  public boolean isReady() {
    return this.ready;
  }

  public void setReady(boolean value) {
    this.ready = value;
  }

  /**
   * Whether the layout and handout size are taken from the media type code (getMediaType) instead
   * of the stored layout type; the preview panels clear it while they re-check the settings.
   */
  public boolean isQuickLayout() {
    return this.quickLayout;
  }

  public void setQuickLayout(boolean value) {
    this.quickLayout = value;
  }

  public void setFileName(String fileName) {
    this.fileName = fileName;
  }

  public String getFileName() {
    return fileName;
  }

  public String getComment() {
    return comment;
  }

  public void setComment(String comment) {
    this.comment = comment;
  }

  /** Whether the printer was changed since these settings were stored. */
  public boolean isPrinterChanged() {
    return this.printerChanged;
  }

  public void setPrinterChanged(boolean value) {
    this.printerChanged = value;
  }

  /** Whether the user picked a printer in the dialog rather than keeping the default. */
  public boolean isPrinterChosen() {
    return this.printerChosen;
  }

  public void setPrinterChosen(boolean value) {
    this.printerChosen = value;
  }

  /** The copy count a new print run starts with. */
  public int getDefaultCopies() {
    return this.defaultCopies;
  }

  public void setDefaultCopies(int value) {
    this.defaultCopies = value;
  }

  /** Whether the printer driver makes the copies itself, so the copy count can be edited. */
  public boolean isCopiesEnabled() {
    return this.copiesEnabled;
  }

  public void setCopiesEnabled(boolean value) {
    this.copiesEnabled = value;
  }

  /** Whether hidden sheets, slides or text are printed. */
  public boolean isPrintHidden() {
    return this.printHidden;
  }

  public void setPrintHidden(boolean value) {
    this.printHidden = value;
  }

  /** The entry chosen in the scale-to-paper list; 0 is no scaling. */
  public byte getScaleIndex() {
    return this.scaleIndex;
  }

  public void setScaleIndex(byte value) {
    this.scaleIndex = value;
  }

  /** The entry chosen in the print-what list (document, properties, markup and so on). */
  public byte getPrintWhat() {
    return this.printWhat;
  }

  public void setPrintWhat(byte value) {
    this.printWhat = value;
  }

  /** The caption of the chosen page order. */
  public String getPageOrderName() {
    return this.pageOrderName;
  }

  public void setPageOrderName(String value) {
    this.pageOrderName = value;
  }

  /** The paper tray the printer feeds from. */
  public int getPaperSource() {
    return this.paperSource;
  }

  public void setPaperSource(int value) {
    this.paperSource = value;
  }

  /** The driver's id of the paper the job prints on, as the printer's settings data gives it. */
  public int getPaperId() {
    return this.paperId;
  }

  public void setPaperId(int value) {
    this.paperId = value;
  }

  /** The 1-based page the preview shows. */
  public int getPreviewPage() {
    return this.previewPage;
  }

  public void setPreviewPage(int value) {
    this.previewPage = value;
  }

  /** Whether two-sided printing is done by hand: one side first, then the sheets turned over. */
  public boolean isManualDuplex() {
    return this.manualDuplex;
  }

  public void setManualDuplex(boolean value) {
    this.manualDuplex = value;
  }

  /** Which pages of the range print: 0 all, 1 odd, 2 even. */
  public byte getPageSet() {
    return this.pageSet;
  }

  public void setPageSet(byte value) {
    // Stores the code only; pageSetName has to be set separately to keep the caption in step.
    this.pageSet = value;
  }

  /** The caption of the chosen page set. */
  public void setPageSetName(String value) {
    this.pageSetName = value;
  }

  /** The state of the print run: 1 idle, 2 printing. */
  public int getPrintState() {
    return this.printState;
  }

  public void setPrintState(int value) {
    this.printState = value;
  }

  /** Whether the user confirmed the dialog, so the run goes ahead. */
  public void setConfirmed(boolean value) {
    this.confirmed = value;
  }

  /** Whether the output is printed in shades of grey. */
  public boolean isGrayscale() {
    return this.grayscale;
  }

  public void setGrayscale(boolean value) {
    this.grayscale = value;
  }

  /** Whether the output is printed in pure black and white. */
  public boolean isBlackWhite() {
    return this.blackWhite;
  }

  public void setBlackWhite(boolean value) {
    this.blackWhite = value;
  }

  /** The entry chosen in the pages-per-sheet list. */
  public void setPagesPerSheetIndex(byte value) {
    this.pagesPerSheetIndex = value;
  }

  /** The caption of the chosen pages-per-sheet entry. */
  public void setPagesPerSheetName(String value) {
    this.pagesPerSheetName = value;
  }

  /** The caption of the chosen scale entry; compared by reference with the scale labels. */
  public String getScaleOption() {
    return this.scaleOption;
  }

  public void setScaleOption(String value) {
    this.scaleOption = value;
  }

  /** Whether the pages are printed as a folded booklet, two pages on each side of a sheet. */
  public boolean isFoldMode() {
    return this.foldMode;
  }

  public void setFoldMode(boolean value) {
    this.foldMode = value;
  }

  /** How many handout layouts were chosen in a row, at most 2; 0 once another layout is chosen. */
  public int getLayoutStep() {
    return this.layoutStep;
  }

  public void setLayoutStep(int value) {
    // Stores the value as given; the limit of 2 and the reset to 0 are applied by the callers, not
    // here.
    this.layoutStep = value;
  }

  /** Whether the settings are in use by the print preview rather than by a print run. */
  public void setPreviewMode(boolean value) {
    this.previewMode = value;
  }

  /** Whether an output file is set for printing to a file. */
  public boolean hasOutputFile() {
    // A null path and an empty string both count as no output file; a path of spaces counts as
    // set, since it is not trimmed.
    return this.outputPath != null && this.outputPath.length() > 0;
  }

  /** Whether anything is left to print: a page range must hold at least one page. */
  public boolean hasPages() {
    // With printRange false the result is true whatever pageList holds; with printRange true, a
    // null or empty pageList gives false.
    return !this.printRange || (this.pageList != null && !this.pageList.isEmpty());
  }

  /**
   * The paper these settings print on, laid out as the paper tables hold it: paper id, width,
   * height (both in millimetres, as loadDefaultSettings stores them) and orientation.
   */
  public double[] getPageInfo() {
    // Builds a new array on each call, so changing it does not change these settings; the int
    // paper id and orientation are widened to double, e.g. id 9, 210 by 297 and orientation 1 give
    // {9.0, 210.0, 297.0, 1.0}.
    return new double[] { this.paperId, this.paperWidth, this.paperHeight, this.getOrientation() };
  }

  /** The print resolution, carried over when the settings are copied for a print run. */
  public int getResolution() {
    return this.resolution;
  }

  public void setResolution(int value) {
    this.resolution = value;
  }

  /**
   * The horizontal alignment of the page on the sheet; the PDF export sets it for the run (2 for
   * document types 0 and 2, else 0) and puts the old value back afterwards.
   */
  public byte getHorizontalAlign() {
    return this.horizontalAlign;
  }

  public void setHorizontalAlign(byte value) {
    this.horizontalAlign = value;
  }
}
