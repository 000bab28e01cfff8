/*
 * Drives printing for the application type fixed at construction (pageType), from dialog to
 * teardown. doPrint chains four stages: checkAndPrepare (printer choice, online check, native
 * printer data, margin or scale check), buildJob (pages and output file), checkPrintable (range
 * and page-limit checks) and afterPrint, which starts a PrintTask thread and a progress dialog. A
 * failed stage calls finishJob, which restores view state and notifies the change listener.
 * PrintSettings objects live on views, models, the help viewer or the print target, and
 * getSettingsFor fetches or creates them. Printer names, printStarted, error codes, the page
 * selection and the print thread are static, so all instances share them.
 */
package emo.file.print;

import app.api.print.PrintConfig;
import app.api.print.PrintManager;
import tools.word.model.DocumentBody;
import app.docprops.ExportHost;
import app.shape.menu.FileDialogs;
import app.doc.props.DocFrame;
import app.settings.DocumentPropertyUtils;
import app.sheet.view.EditSessionHandler;
import app.export.ExportContext;
import app.shape.draw.ShapeUtil;
import app.help.browser.HelpViewer;
import app.layout.page.defaults.PageDefaults;
import app.log.event.core.EventLog;
import app.office.edit.Edits;
import app.savedialog.FileSaveDialog;
import app.filedialog.FileFilter;
import app.printer.PrintTarget;
import app.slide.view.SlideEditorPanel;
import app.doc.util.TextEditor;
import app.view.layout.SheetContext;
import app.api.core.print.PrintSource;
import app.doc.model.DocumentModel;
import game.commonkit.ColorUtil;
import game.commonkit.DocumentFileKit;
import game.commonkit.ReflectUtil;
import game.commonkit.SheetFormulaUtil;
import emo.doors.ConfigStore;
import emo.doors.Document2;
import emo.doors.DoorData;
import emo.ebeans.UIConstants;
import emo.enative.ENativeMethods;
import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.spreadsheet.ObjectMediatorHub;
import emo.interfaces.spreadsheet.SpreadsheetView;
import emo.interfaces.ss.ma.Workbook2;
import emo.system.ActionInfo;
import emo.system.AppContext2;
import emo.system.AppPaths;
import emo.system.CallbackHandler;
import emo.system.ErrorLog;
import emo.system.MessageBox;

import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.print.PrinterJob;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Vector;

import javax.print.DocFlavor;
import javax.print.PrintService;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.print.attribute.standard.Media;
import javax.print.attribute.standard.MediaTray;
import javax.swing.event.ChangeListener;

public class PrintController implements PrintManager, emo.file.print.PrintManager {
    public AppContext2 context;
    /**
     * Holds 0, 1 or 2 as chosen by buildJob and buildJobFromSheet: 2 for picture export in view
     * mode 2, 1 while Edits reports editing, otherwise 0.
     */
    private int printMode;
    /**
     * Fixed at construction. It selects which owner getSettingsFor and storeSettings use and gates
     * the per-type branches; with 5, doPrint skips the pre-print event.
     */
    private int pageType;
    /**
     * Set from outside through setFinished. When true, showProgress does not show the dialog, and
     * finishJob and closeProgress drop the dialog without cancelling it.
     */
    private boolean finished;
    private boolean dialogDisabled = false;
    private boolean fileMode;
    private boolean nameSet;
    private String outputName;
    /**
     * Filled by getLpstatList with the printer names parsed from the device listing.
     */
    private static String[] printerNames;
    /**
     * Becomes true in finishJob on every path; isRunning reports its negation, so a fresh
     * controller counts as running until its first finishJob.
     */
    private boolean stopped;
    /**
     * These five flags are a snapshot of DocFrame options taken by saveGlobalOptions and written
     * back by restoreGlobalOptions. They are static, so a second save before a restore replaces
     * the first snapshot.
     */
    private static boolean savedOption1;
    private static boolean savedOption2;
    private static boolean savedOption3;
    private static boolean savedOption4;
    private static boolean savedOption5;
    /**
     * Static and shared by all instances. setupPrint, setPrinter and the virtual-printer routes
     * write it; getCurrentPrinter fills it from the default printer when it is empty.
     */
    private static String currentPrinter;
    private boolean skipPrint;
    /**
     * Built by checkPagesInRange through buildPageList as the sheet numbers 1..n to print, not as
     * the selected page numbers.
     */
    private int[] pageIndexes;
    /**
     * Zero-based indexes of the selected, visible pages produced by filterPages; static, so the
     * last range check of any instance wins.
     */
    private static int[] pageSelection;
    private int startPage;
    private int endPage;
    private int printRange;
    private PrintProgressDialog progressDialog;
    /**
     * Cache of the system default printer, refreshed by findDefaultPrinter when called without the
     * cache and by chooseDefaultPrinter.
     */
    private static String defaultPrinter;
    private PrinterJob printJob;
    private boolean fileOutput;
    private String outputFile;
    private boolean printing;
    /**
     * Printer list used by isPrinterListed; a failed lookup reloads it from the platform.
     */
    public static String[] knownPrinters;
    /**
     * 0 after chooseDefaultPrinter succeeds, -1 when no printer is found, -3 or -4 from the
     * non-interactive online check in setupPrint. finishJob shows a message for -1 and -2.
     */
    private static int printError;
    /**
     * Result code stored by the non-interactive failures in buildJob: defaultCopies when type 2 is
     * skipped and printArea when no pages were selected.
     */
    private static int printResult = 1;
    /**
     * When false, setupPrint discards the chosen printer and falls back to the system default.
     * setPrinter sets it on a real change, the virtual-printer routes set it, and setupPrint
     * copies isPrinterChanged into it unless forceRefresh is set.
     */
    private static boolean printStarted;
    public static final int MODE_0 = 0;
    public static final int MODE_1 = 1;
    public static final int MODE_2 = 2;
    public static final int MODE_3 = 3;
    public static final int MODE_4 = 4;
    public static final int MODE_5 = 5;
    /**
     * Codes returned by findBinIndex: -1 when the printer reports no bins, -2 when the name is not
     * among them, -3 on platforms other than OS 0.
     */
    private static int BIN_NONE = -1;
    private static int BIN_UNKNOWN = -2;
    private static int BIN_UNSUPPORTED = -3;
    /**
     * Set only by the virtual-printer routes. setupPrint then uses selectedFile as the printer and
     * leaves printStarted as those routes set it.
     */
    private boolean forceRefresh;
    /**
     * First row examined by indexOfPrinter; rows below it are never matched and new printers are
     * appended at this index at the lowest.
     */
    private static int firstIndex = 1;
    /**
     * Column keys of the printer table, consecutive from 74: name 74, paper 75, duplex 76, copies
     * 77.
     */
    private static int KEY_NAME = 74;
    private static int KEY_PAPER = KEY_NAME + 1;
    private static int KEY_DUPLEX = KEY_PAPER + 1;
    private static int KEY_COPIES = KEY_DUPLEX + 1;
    private static int tableId = 0;
    /**
     * Name of the virtual printer picked by printToVirtual or printPage, used as the printer by
     * setupPrint when forceRefresh is set.
     */
    private static String selectedFile;
    private static String sheetKey = AppPaths.getPath(6);
    /**
     * Page-limit bookkeeping filled in by checkPrintable for types 1 and 3; finishJob lowers the
     * source's limit by usedPages when limitEnabled is set and the check passed.
     */
    private boolean limitEnabled;
    private int limitPages;
    private int usedPages;
    public static final int OPTION_0 = 0;
    public static final int OPTION_1 = 1;
    public static final int OPTION_2 = 2;
    public static final int OPTION_3 = 3;
    public static final int OPTION_4 = 4;
    public static final int ERR_OFFLINE = -4;
    public static final int ERR_EXCEPTION = -3;
    public static final int ERR_UNAVAILABLE = -2;
    public static final int ERR_NO_PRINTER = -1;
    public static final int FLAG_OFF = 0;
    public static final int FLAG_ON = 1;
    public static final int STYLE_0 = 0;
    public static final int STYLE_1 = 1;
    public static final int SIDE_0 = 0;
    public static final int SIDE_1 = 1;
    public static final int LAYOUT_0 = 0;
    public static final int LAYOUT_1 = 1;
    public static final int LAYOUT_2 = 2;
    public static final int LAYOUT_3 = 3;
    public static final int LAYOUT_4 = 4;
    public static final int LAYOUT_5 = 5;
    public static int printArea;
    public static int defaultCopies = 1;
    /**
     * Static, so a new doPrint on any instance waits until the previous job's thread has ended.
     */
    private static Thread printThread;
    /**
     * Either "FILE:" or the port string from the printer attributes; findPrintService passes it to
     * the native current-printer call.
     */
    private static String lastFileName;
    /**
     * Notified with a null event at the end of finishJob. When it is a PrintJobListener, finishJob
     * leaves the grid view's printing flag alone for type 0.
     */
    private ChangeListener changeListener;
    /**
     * Set only when buildJob or buildJobFromSheet succeeds; without it finishJob only marks the
     * job stopped and notifies the listener.
     */
    private boolean jobStarted;
    private int status = -1;
    /**
     * Editor whose PrintSource and model serve types 1 and 3. Several methods take it lazily from
     * the active view, so it stays bound to the first editor seen.
     */
    private TextEditor printDoc;
    private boolean flag;
    private boolean customPaper;
    /**
     * Cleared when the page-limit check refuses the job, so finishJob then leaves the source's
     * page limit unchanged.
     */
    private boolean firstPass = true;
    public static boolean pendingFlag;
    /**
     * Native printer property buffer built by writePrintData on OS 0. applySettings, setPaperSize,
     * setCollate, setTray and setCopies read or modify it, so they rely on writePrintData having
     * run first; it stays null before that.
     */
    private byte[] printData = null;
    public static boolean skipped = false;
    protected static String[] cachedPrinters;

    public PrintController(AppContext2 appContext, int pageT) {
        this.printing = false;
        this.pageType = pageT;
        this.context = appContext;
    }

    public AppContext2 getContext() {
        return this.context;
    }

    /**
     * Runs the full print pipeline without firing the pre-print document event.
     */
    public void printDocument(final Frame alternate, final PrintSettings printSettings) {
        doPrint(alternate, printSettings, false);
    }

    /**
     * When fireEvents is set and the type is not 5, the settings are stored as a context property
     * keyed by the document and the pre-print event is fired; a false reply cancels the job. A
     * disabled toolbar action shows a message and ends the job. Every failed stage goes to
     * finishJob so the listener is still notified.
     */
    public void doPrint(final Frame alternate, final PrintSettings printSettings, final boolean fireEvents) {
        boolean enabled = true;
        // Without a context the enabled flag stays true and the flag clearing and toolbar query
        // are skipped.
        if (this.context != null) {
            this.context.getActionManager().clearFlags(1064960);
            enabled = this.context.toolBars.isEnabled(14);
        }
        if (this.pageType != 5 && fireEvents) {
            final Document2 document = this.context.getDocumentManager().getCurrent();
            this.context.putProperty(document, this.getSettingsFor(document.getKind()));
            if (!this.context.fireEvent(256 - 8, document, null)) {
                this.finishJob();
                return;
            }
        }
        if (!enabled) {
            // A slide editor with no slides gets a confirm that names the document title; every
            // other disabled case gets a plain message.
            if (this.context.getActiveView() instanceof SlideEditorPanel
                    && ((SlideEditorPanel) this.context.getActiveView()).getDocument().getSlideCount() == 0) {
                MessageBox.showConfirm(alternate, "w11997", this.context.getDocumentManager().getCurrent().getTitle(), "");
            } else {
                MessageBox.show("w13084");
            }
            this.finishJob();
            return;
        }
        // Polls every 100 ms until the static print thread of an earlier job has ended, so two
        // jobs never run their PrintTask threads at once; exceptions from sleep are ignored and
        // the wait goes on.
        while (PrintController.printThread != null && PrintController.printThread.isAlive()) {
            try {
                Thread.sleep(100L);
            }
            catch (Exception ex) {
            }
        }
        final int printState = (printSettings != null) ? printSettings.getPrintState() : 1;
        if (printSettings != null) {
            printSettings.setPrintState(2);
        }
        // The interactive flag passed to each stage is the negation of dialogDisabled: with
        // dialogs disabled, failures are recorded as error or result codes instead of being shown.
        if (this.checkAndPrepare(alternate, this.pageType, printSettings, !this.dialogDisabled)) {
            final boolean buildJob = this.buildJob(alternate, this.pageType, printSettings, !this.dialogDisabled);
            if (buildJob) {
                if (this.checkPrintable(alternate, this.pageType, printSettings)) {
                    this.afterPrint(this.pageType, printSettings);
                }
                else {
                    this.finishJob();
                }
            }
            else {
                this.finishJob();
            }
        }
        else {
            this.finishJob();
        }
    }

    /**
     * Prints with a copy of the caller's settings, so the caller's object is only replaced when
     * copySettings rebuilds it; forceRefresh is cleared so the printer follows the usual rules.
     */
    @Override
    public void print(final PrintConfig config) {
        final PrintSettings copySettings = this.copySettings((PrintSettings) config);
        this.forceRefresh = false;
        this.doPrint(this.context.getFrame(), copySettings, false);
    }

    /**
     * Prints to one of the virtual printers. Kinds outside the virtual range are ignored, and a
     * kind inside the range that is neither named constant keeps whatever selectedFile an earlier
     * call left. An empty printer name shows the matching prompt and stops. Setting forceRefresh
     * and printStarted makes setupPrint use selectedFile as the printer.
     */
    @Override
    public void printToVirtual(final PrintConfig config, final int kind) {
        if (kind >= PrintConstants2.VIRTUAL_PRINTER_END || kind < PrintConstants2.FIRST_VIRTUAL_PRINTER) {
            return;
        }
        final Frame frame = this.context.getFrame();
        PrintConstants2.refreshPrinterCache(kind, PrintConstants2.VIRTUAL_DEFAULT);
        if (kind == PrintConstants2.FIRST_VIRTUAL_PRINTER) {
            PrintController.selectedFile = PrintConstants2.firstVirtualPrinterName();
        }
        else if (kind == PrintConstants2.SECOND_VIRTUAL_PRINTER) {
            PrintController.selectedFile = PrintConstants2.secondVirtualPrinterName();
        }
        if (PrintController.selectedFile == null || PrintController.selectedFile.length() <= 0) {
            if (kind == PrintConstants2.FIRST_VIRTUAL_PRINTER) {
                MessageBox.prompt(frame, "w10895");
                return;
            }
            if (kind == PrintConstants2.SECOND_VIRTUAL_PRINTER) {
                MessageBox.prompt(frame, "w11138");
                return;
            }
        }
        this.forceRefresh = true;
        PrintController.printStarted = true;
        this.printDocument(this.context.getFrame(), this.copySettings((PrintSettings) config));
    }

    /**
     * Prints with fresh default settings for the current type. For type 2 with a page range
     * enabled, range text that parsePageRanges rejects shows a prompt and nothing is printed.
     */
    public void startPrint() {
        final PrintSettings settings = this.getSettingsFor(this.pageType);
        if (this.pageType == 2 && PrintConstants2.parsePageRanges(this.context, settings.getRangeText(), this.pageType) == null && settings.isPrintRange()) {
            MessageBox.prompt(this.context.ownerWindow, "w12012");
            return;
        }
        final PrintSettings copySettings = this.copySettings(this.prepareSettings(this.pageType, settings));
        // On OS 0 the duplex mode comes from the cached property bytes of the chosen printer or
        // the driver defaults, and those bytes are cached in a new map only when the settings had
        // no map. Elsewhere it is asked from the printer by name. Any value outside 1..3, for
        // example 0, falls back to 1.
        int duplex = 1;
        if (UIConstants.OS == 0) {
            final Hashtable propertiesMap = copySettings.getSettingsCache();
            byte[] propertiesData = null;
            if (propertiesMap != null && !propertiesMap.isEmpty()) {
                propertiesData = (byte[]) propertiesMap.get(copySettings.getPrinterName());
            }
            if (propertiesData == null) {
                propertiesData = ENativeMethods.getDefaultPropertiesData(copySettings.getPrinterName());
            }
            if (propertiesData != null) {
                duplex = ENativeMethods.getDuplexFromData(propertiesData);
                if (propertiesMap == null) {
                    final Hashtable<String, byte[]> newMap = new Hashtable<String, byte[]>();
                    newMap.put(copySettings.getPrinterName(), propertiesData);
                    copySettings.setSettingsCache(newMap);
                }
            }
        }
        else if (copySettings.getPrinterName() != null) {
            duplex = ENativeMethods.getDuplexInfo(copySettings.getPrinterName(), this.context);
        }
        if (duplex != 1 && duplex != 2 && duplex != 3) {
            duplex = 1;
        }
        copySettings.setDuplex(duplex);
        this.setPrinter(copySettings.getPrinterName());
        this.forceRefresh = false;
        this.printDocument(this.context.getFrame(), copySettings);
    }

    /**
     * Works on a clone of the stored settings reset to defaults, so the stored object is left
     * untouched. Copies come from the original's default copy count. For types other than 2 the
     * result always prints everything, collated, with no range, page list or selection.
     */
    private PrintSettings prepareSettings(final int type, final PrintSettings printSettings) {
        final PrintSettings prepared = (PrintSettings) printSettings.clone();
        prepared.loadDefaultSettings();
        prepared.setCopies(printSettings.getDefaultCopies());
        if (type == 2 && this.context.getAppType() == 2) {
            // Normalises orientation: 1 stays 1 and every other value becomes 0.
            if (prepared.getOrientation() == 1) {
                prepared.setOrientation((byte) 1);
            }
            else {
                prepared.setOrientation((byte) 0);
            }
            prepared.setFitToPage(false);
        }
        if (type == 1) {
            final CallbackHandler view = this.context.getActiveView();
            if (this.context.getAppType() == 1) {
                prepared.setPrintComments(this.context, false);
                if (UIConstants.OS != 1) {
                    prepared.setPrintHidden(false);
                }
                // A vertical print source orders pages with option 2; otherwise option 0 is used.
                if (((DocumentHandle) view).getCurrentEditor().getPrintSource().isVertical()) {
                    prepared.setPageOrderName(PageDefaults.orderOptions[2]);
                    prepared.setPageOrder((byte) 2);
                }
                else {
                    prepared.setPageOrderName(PageDefaults.orderOptions[0]);
                    prepared.setPageOrder((byte) 0);
                }
                prepared.setLayoutName(PageDefaults.layoutOptions[0]);
                prepared.setPrintWhat((byte) 0);
                prepared.setScaleName(PageDefaults.scaleOptions[0]);
                prepared.setScaleIndex((byte) 0);
                prepared.setScaleMode("\u65e0\u7f29\u653e");
                prepared.setPaperWidth(0.0);
                prepared.setPaperHeight(0.0);
                prepared.setDefaultLayout(true);
            }
        }
        if (type == 0 && this.context.getAppType() == 0) {
            prepared.setScaleName(PageDefaults.scaleOptions[0]);
            prepared.setScaleIndex((byte) 0);
            prepared.setScaleMode("\u65e0\u7f29\u653e");
            prepared.setPaperWidth(0.0);
            prepared.setPaperHeight(0.0);
            prepared.setPrintSheet(true);
            prepared.setPrintHeadings(false);
            prepared.setPrintGridlines(false);
            prepared.setFitToPage(false);
        }
        if (type != 2) {
            prepared.setPrintAll(true);
            prepared.setPrintCurrent(false);
            prepared.setPrintSelection(false);
            prepared.setPrintRange(false);
            prepared.setRangeText(null);
            prepared.setPageList(null);
            prepared.setCollated(true);
        }
        return prepared;
    }

    /**
     * Reads every value first because the result may be a new object. A new PrintSettings is built
     * only when pageType is not 2, view mode is not 2 and no picture export runs; otherwise the
     * same object is returned. Values not copied keep the new object's defaults.
     */
    private PrintSettings copySettings(final PrintSettings printSettings) {
        final String rangeText = printSettings.getRangeText();
        final boolean printerChanged = printSettings.isPrinterChanged();
        final Hashtable propertiesMap = printSettings.getSettingsCache();
        final String printerName = printSettings.getPrinterName();
        final int copies = printSettings.getCopies();
        final Vector pageList = printSettings.getPageList();
        final boolean reversed = printSettings.isReverseOrder();
        final int paperSource = printSettings.getPaperSource();
        final double paperWidth = printSettings.getPaperWidth();
        final double paperHeight = printSettings.getPaperHeight();
        final int orientation = printSettings.getOrientation();
        final int paperIndex = printSettings.getPaperId();
        final int resolution = printSettings.getResolution();
        final int defaultCopyCount = printSettings.getDefaultCopies();
        final Hashtable propertiesMapCopy = printSettings.getSettingsCache();
        final boolean printSelection = printSettings.isPrintSelection();
        final boolean printComments = printSettings.getPrintComments(this.context);
        final boolean printHidden = printSettings.isPrintHidden();
        final boolean printCurrentPage = printSettings.isPrintCurrent();
        final boolean collated = printSettings.isCollated();
        final byte printWhat = printSettings.getPrintWhat();
        final byte scaleIndex = printSettings.getScaleIndex();
        final boolean pageRangeSet = printSettings.isPrintRange();
        final Vector pageRanges = printSettings.getPageList();
        final String pageOrderName = printSettings.getPageOrderName();
        final int pageOrder = printSettings.getPageOrder();
        final int duplex = printSettings.getDuplex();
        final boolean printToFile = printSettings.getPrintToFile();
        final String outputPath = printSettings.getOutputPath();
        PrintSettings result = printSettings;
        if (this.pageType != 2 && this.context.getViewState().mode != 2 && !ShapeUtil.inPictureExport) {
            result = new PrintSettings();
            result.setCopies(copies);
            result.setPrinterName(printerName);
            result.setPrinterChanged(printerChanged);
            result.setPageList(pageList);
            result.setSettingsCache(propertiesMap);
            result.setReverseOrder(reversed);
            result.setDuplex(duplex);
            result.setPaperSource(paperSource);
            result.setPaperWidth(paperWidth);
            result.setPaperHeight(paperHeight);
            result.setPageList(pageRanges);
            result.setPageOrder(pageOrder);
            result.setPageOrderName(pageOrderName);
            result.setOrientation(orientation);
            result.setPaperId(paperIndex);
            result.setResolution(resolution);
            result.setDefaultCopies(defaultCopyCount);
            result.setSettingsCache(propertiesMapCopy);
            result.setPrintToFile(printToFile);
            result.setOutputPath(outputPath);
            result.setRangeText(rangeText);
            this.applyDefaults(this.pageType, result);
            // With view mode -1 the selection, current-page, range and related flags keep their
            // defaults. Otherwise they are copied, and printAll is switched off if any of
            // selection, current page or range is set, for example printing page 3 of 10 via
            // current page.
            if (this.context.getViewState().mode != -1) {
                result.setPrintSelection(printSelection);
                result.setPrintCurrent(printCurrentPage);
                result.setPrintWhat(printWhat);
                result.setPageOrder(pageOrder);
                result.setScaleIndex(scaleIndex);
                result.setPrintComments(this.context, printComments);
                result.setPrintHidden(printHidden);
                result.setCollated(collated);
                result.setPrintRange(pageRangeSet);
                if (printSelection || printCurrentPage || pageRangeSet) {
                    result.setPrintAll(false);
                }
            }
        }
        return result;
    }

    /**
     * For types 1 and 3, a vertical print source forces page order 2 on the given settings.
     */
    private void applyDefaults(final int type, final PrintSettings printSettings) {
        if (type == 1 || type == 3) {
            if (this.printDoc == null) {
                this.printDoc = ((DocumentHandle) this.context.getActiveView()).getCurrentEditor();
            }
            if (this.printDoc.getPrintSource().isVertical()) {
                printSettings.setPageOrder((byte) 2);
            }
        }
    }

    /**
     * Only supported on OS 0; the native conversion of the last output file reports success with
     * 0.
     */
    @Override
    public boolean convertOutput(final String source, final String target) {
        if (UIConstants.OS != 0) {
            return false;
        }
        if (ENativeMethods.convertPSFileToCEB(this.outputFile, source, target) == 0) {
            return true;
        }
        return false;
    }

    @Override
    public void printToDefaultVirtual() {
        this.printPage(PrintConstants2.FIRST_VIRTUAL_PRINTER);
    }

    /**
     * Same flow as printToVirtual, but it prints with a copy of the settings stored for the
     * current type instead of caller-supplied settings.
     */
    public void printPage(final int kind) {
        if (kind >= PrintConstants2.VIRTUAL_PRINTER_END || kind < PrintConstants2.FIRST_VIRTUAL_PRINTER) {
            return;
        }
        final Frame frame = this.context.getFrame();
        PrintConstants2.refreshPrinterCache(kind, PrintConstants2.VIRTUAL_DEFAULT);
        if (kind == PrintConstants2.FIRST_VIRTUAL_PRINTER) {
            PrintController.selectedFile = PrintConstants2.firstVirtualPrinterName();
        }
        else if (kind == PrintConstants2.SECOND_VIRTUAL_PRINTER) {
            PrintController.selectedFile = PrintConstants2.secondVirtualPrinterName();
        }
        if (PrintController.selectedFile == null || PrintController.selectedFile.length() <= 0) {
            if (kind == PrintConstants2.FIRST_VIRTUAL_PRINTER) {
                MessageBox.prompt(frame, "w10895");
                return;
            }
            if (kind == PrintConstants2.SECOND_VIRTUAL_PRINTER) {
                MessageBox.prompt(frame, "w11138");
                return;
            }
        }
        this.forceRefresh = true;
        PrintController.printStarted = true;
        final PrintSettings copySettings = this.copySettings((PrintSettings) this.getSettingsFor(this.pageType).clone());
        this.printDocument(this.context.getFrame(), copySettings);
    }

    /**
     * For type 2 with a page range, checkPagesInRange also fills pageSelection and pageIndexes as
     * a side effect. Types 1 and 3 enforce page limits before printing. Types below 4 refresh the
     * document properties on success.
     */
    private boolean checkPrintable(final Frame parentComponent, final int type, final PrintSettings printSettings) {
        if (this.pageType >= 0 && this.pageType <= 3) {
            if (this.pageType == 2 && printSettings.isPrintRange() && !this.checkPagesInRange(printSettings.getPageList(), 2)) {
                MessageBox.prompt(parentComponent, "w10134");
                return false;
            }
            if (this.pageType == 1 || this.pageType == 3) {
                if (this.printDoc == null) {
                    this.printDoc = ((DocumentHandle) this.context.getActiveView()).getCurrentEditor();
                }
                final PrintSource printSource = this.printDoc.getPrintSource();
                // With a page limit, copies count as pages used. A limit of -1 or one below the
                // copies refuses the job; for example, limit 3 and 5 copies shows the confirm with
                // "3".
                if ((this.limitEnabled = printSource.isPageLimited())) {
                    this.limitPages = printSource.getPageLimit();
                    this.usedPages = printSettings.getCopies();
                    if (this.limitPages == -1 || this.limitPages < this.usedPages) {
                        this.firstPass = false;
                        MessageBox.showConfirm(parentComponent, "w11029", String.valueOf(this.limitPages), "");
                        return false;
                    }
                }
                else {
                    // Without a limit, a counted model adds the copies to its printed count; a
                    // model with a restricted count above zero refuses the job, reporting 0 pages.
                    final DocumentModel model = this.printDoc.getModel();
                    if (model.isCounted() && model.isCountEnabled()) {
                        this.usedPages = model.getPrintedCount();
                        this.usedPages += printSettings.getCopies();
                    }
                    else if (model.getRestrictedCount() > 0) {
                        this.firstPass = false;
                        MessageBox.showConfirm(parentComponent, "w11029", String.valueOf(0), "");
                        return false;
                    }
                }
                // Layout modes 2, 3 and 4 that the settings mark unsupported only show a confirm
                // naming the layout; the method still returns true.
                final int layoutMode = printSource.getLayoutMode();
                final boolean unsupported = printSettings.isLayoutUnsupported(this.context);
                if (layoutMode == 2 && unsupported) {
                    MessageBox.showConfirm(parentComponent, "c10988", "\u62fc\u9875", "");
                }
                else if (layoutMode == 3 && unsupported) {
                    MessageBox.showConfirm(parentComponent, "c10988", "\u4e66\u7c4d\u6298\u9875", "");
                }
                else if (layoutMode == 4 && unsupported) {
                    MessageBox.showConfirm(parentComponent, "c10988", "\u53cd\u5411\u4e66\u7c4d\u6298\u9875", "");
                }
            }
        }
        if (type < 4) {
            DocumentPropertyUtils.refresh(this.context.getDocumentManager().getCurrent());
        }
        return true;
    }

    /**
     * Short-circuits so the scale check runs only after setupPrint succeeded, and it uses the
     * static currentPrinter that setupPrint may just have changed.
     */
    public boolean checkAndPrepare(final Frame frame, final int type, final PrintSettings printSettings, final boolean interactive) {
        return this.setupPrint(frame, type, printSettings, interactive) && this.checkScaleAndPages(frame, type, printSettings, PrintController.currentPrinter);
    }

    /**
     * printRange is stored before validation because later stages read it. chooseDefaultPrinter
     * runs first, so a missing printer fails even for a valid range.
     */
    public boolean setupPrint(Frame frame, final int printRange, final PrintSettings printSettings, final boolean interactive) {
        if (frame == null) {
            frame = this.context.getFrame();
        }
        this.printRange = printRange;
        if (!chooseDefaultPrinter(frame, interactive, false) || printRange < 0 || printRange > 5) {
            return false;
        }
        if (!this.forceRefresh) {
            this.setPrintStarted(printSettings.isPrinterChanged());
        }
        String printer = getCurrentPrinter();
        // When no printer change was recorded, a printer other than the system default is replaced
        // by the default, the settings are reset to that printer's defaults and stored back for
        // this type.
        if (!this.isPrintStarted()) {
            final String systemDefault = getDefaultPrinter();
            if (!printer.equals(systemDefault)) {
                printer = systemDefault;
                PrintController.currentPrinter = systemDefault;
                this.setPrinter(PrintController.currentPrinter);
                printSettings.setPrinterName(PrintController.currentPrinter);
                printSettings.loadDefaultSettings();
                printSettings.setCopies(printSettings.getDefaultCopies());
                if (printSettings.getOrientation() == 1) {
                    printSettings.setOrientation((byte) 1);
                }
                else {
                    printSettings.setOrientation((byte) 0);
                }
                this.storeSettings(printRange, printSettings);
            }
        }
        // For types below 4 the print action is relabelled with the printer name in parentheses,
        // except on the virtual-printer path.
        if (printRange < 4 && printer != null && !this.forceRefresh) {
            this.context.getActionManager().setValue2(256 - 242, "special", "(".concat(printer).concat(")"));
        }
        // The virtual printer replaces whatever was chosen above and its defaults are loaded;
        // unlike the reset above, copies are not reset here.
        if (this.forceRefresh) {
            printer = (PrintController.currentPrinter = PrintController.selectedFile);
            printSettings.setPrinterName(PrintController.currentPrinter);
            printSettings.loadDefaultSettings();
            if (printSettings.getOrientation() == 1) {
                printSettings.setOrientation((byte) 1);
            }
            else {
                printSettings.setOrientation((byte) 0);
            }
        }
        // Printing to a file skips the online check. Offline (-4) always stops the job. A failed
        // check (-3) stops only when the interactive prompt gets a non-zero answer; without
        // interaction it is recorded as the error and the job continues.
        if (!this.checkFileOutput(printRange, printSettings)) {
            final int onlineState = checkPrinterOnline(printer);
            if (onlineState == -4) {
                if (interactive) {
                    MessageBox.showConfirm(frame, "w10660", printer, "");
                }
                else {
                    setPrintError(-4);
                }
                return false;
            }
            if (onlineState == -3) {
                if (interactive) {
                    if (MessageBox.prompt(frame, "w50697") != 0) {
                        return false;
                    }
                }
                else {
                    setPrintError(-3);
                }
            }
        }
        this.writePrintData(printSettings);
        return true;
    }

    /**
     * Chooses the print type and lets PrintHandler dispatch the view's pages into the settings.
     * The export view is used for picture export in view mode 2. Afterwards skipPrint (type 2
     * only), the presence of pages and, for file output, an output path decide success. jobStarted
     * becomes true only on success.
     */
    public boolean buildJob(Frame frame, final int type, final PrintSettings printSettings, final boolean interactive) {
        if (frame == null) {
            frame = this.context.getFrame();
        }
        if (this.context != null && this.context.getViewState().mode == 2 && ShapeUtil.inPictureExport) {
            this.setPrintType(2);
            new PrintHandler(this).dispatch(this.context, type, ExportContext.activeView, printSettings);
        }
        else {
            if (Edits.isEditing(this.context)) {
                this.setPrintType(1);
            }
            else {
                this.setPrintType(0);
            }
            new PrintHandler(this).dispatch(this.context, type, (this.context == null) ? null : this.context.getActiveView(), printSettings);
        }
        // Non-interactive failures leave a result code instead of a prompt: defaultCopies for a
        // skipped type 2 job, printArea when no pages were chosen.
        if (type == 2 && this.skipPrint) {
            if (interactive) {
                MessageBox.prompt(frame, "w10639");
            }
            else {
                this.setPrintResult(PrintController.defaultCopies);
            }
            return false;
        }
        if (!printSettings.hasPages()) {
            if (interactive) {
                MessageBox.prompt(frame, "w10134");
            }
            else {
                this.setPrintResult(PrintController.printArea);
            }
            return false;
        }
        // File output needs a path: one already in the settings is kept, otherwise the user is
        // asked, and cancelling ends the job.
        if (this.fileOutput && !printSettings.hasOutputFile() && !this.chooseOutputFile()) {
            return false;
        }
        this.jobStarted = true;
        return true;
    }

    /**
     * Variant of buildJob for a given spreadsheet view: PrintHandler.selectPages picks the pages
     * and there is no skip check, but the page, output-file and jobStarted rules are the same.
     */
    public boolean buildJobFromSheet(Frame frame, final PrintSettings printSettings, final boolean interactive, final SpreadsheetView spreadsheetView) {
        if (frame == null) {
            frame = this.context.getFrame();
        }
        if (Edits.isEditing(this.context)) {
            this.setPrintType(1);
        }
        else {
            this.setPrintType(0);
        }
        new PrintHandler(this).selectPages(this.context, printSettings, spreadsheetView);
        if (!printSettings.hasPages()) {
            if (interactive) {
                MessageBox.prompt(frame, "w10134");
            }
            else {
                this.setPrintResult(PrintController.printArea);
            }
            return false;
        }
        if (this.fileOutput && !printSettings.hasOutputFile() && !this.chooseOutputFile()) {
            return false;
        }
        this.jobStarted = true;
        return true;
    }

    /**
     * On OS 0 it records the printer's collate and copy support and builds the property bytes in
     * printData from the cached or default driver data. It writes duplex, DPI, orientation and
     * paper from the page setup of the current application type, then writes back the values first
     * read from the data. Other platforms only record the support flags and, for application type
     * 1, push the duplex mode natively.
     */
    private void writePrintData(final PrintSettings printSettings) {
        if (UIConstants.OS == 0) {
            byte[] printData = null;
            final String printerName = printSettings.getPrinterName();
            printSettings.setCollateEnabled(ENativeMethods.isPrinterSupportCollate(printerName));
            printSettings.setCopiesEnabled(ENativeMethods.isPrinterSupportCopies(printerName));
            final Hashtable propertiesMap = printSettings.getSettingsCache();
            if (propertiesMap != null && !propertiesMap.isEmpty()) {
                printData = (byte[]) propertiesMap.get(printerName);
            }
            if (printData == null) {
                printData = ENativeMethods.getDefaultPropertiesData(printerName);
            }
            // Copy mode 1 is chosen when the printer handles copies and collation is either off or
            // supported by the printer; for example, collated output on a printer without collate
            // support leaves the mode unchanged.
            if ((!printSettings.isCollated() || printSettings.isCollateEnabled()) && printSettings.isCopiesEnabled()) {
                printSettings.setCopyMode(1);
            }
            if (printData != null) {
                // Duplex is written into the data only when it differs from the default, which is
                // 4 for printers that report duplex info above 0 and 2 otherwise.
                final int defaultDuplex = (ENativeMethods.getDuplexInfo(printerName.trim(), this.context) > 0) ? 4 : 2;
                final int appType = this.context.getAppType();
                if (this.context != null && (appType == 1 || appType == 2 || appType == 0) && printSettings.getDuplex() != defaultDuplex) {
                    ENativeMethods.setDuplexToData(printData, printSettings.getDuplex());
                }
                final int scaleFromData = ENativeMethods.getScaleFromData(printData);
                final int copiesFromData = ENativeMethods.getCopiesFromData(printData);
                final int[] dpiFromData = ENativeMethods.getDPIFromData(printData);
                if (dpiFromData != null && dpiFromData.length > 0) {
                    // A zero resolution on both axes becomes DEFAULT_DPI, and a zero on one axis
                    // copies the other; for example, 0 by 600 becomes 600 by 600.
                    if (dpiFromData[0] == 0 && dpiFromData[1] == 0) {
                        dpiFromData[0] = PrintConstants2.DEFAULT_DPI;
                        dpiFromData[1] = PrintConstants2.DEFAULT_DPI;
                    }
                    if (dpiFromData[0] == 0) {
                        dpiFromData[0] = dpiFromData[1];
                    }
                    if (dpiFromData[1] == 0) {
                        dpiFromData[1] = dpiFromData[0];
                    }
                    // With unequal axes, for example 600 by 300, the quotient 600 / 300 = 2 is
                    // multiplied by 300, giving 600, and the resolution written becomes 600 by
                    // 600.
                    if (dpiFromData[0] != dpiFromData[1]) {
                        final int dpiX = dpiFromData[0];
                        final int dpiY = dpiFromData[1];
                        // round the larger resolution to a multiple of the smaller one
                        final int adjusted = (dpiX > dpiY) ? (Math.round(dpiX / dpiY) * dpiY) : (Math.round(dpiY / dpiX) * dpiX);
                        ENativeMethods.setDPIToData(printData, dpiX, adjusted);
                    }
                }
                final int orientationFromData = ENativeMethods.getOrientationFromData(printData);
                final int paperIndexFromData = ENativeMethods.getPaperIndexFromData(printData);
                int paperSlot = 0;
                double[] paperSize = {PageSetup.defaultWidth, PageSetup.defaultHeight};
                final int[] paperIds = PageSetup.paperIds;
                final int paperCount = paperIds.length;
                // Finds the slot of the driver's paper id in PageSetup.paperIds. Slot 0, whether
                // matched or not found, keeps the default paper size.
                for (int i = 0; i < paperCount; i++) {
                    if (paperIndexFromData == paperIds[i]) {
                        paperSlot = i;
                        break;
                    }
                }
                if (paperSlot > 0) {
                    paperSize = PageSetup.paperSizes[paperSlot];
                }
                // Copies are forced to 1 while the page layout is written; the copy count read
                // earlier is restored at the end.
                ENativeMethods.setCopiesToData(printData, 1);
                if (appType == 0) {
                    // Sizes are converted to hundredths of an inch. Orientation 0 (landscape)
                    // passes height before width, so the driver gets the rotated sheet. A custom
                    // paper id is replaced by A4 at 8.27 by 11.69 inches.
                    final PageSetup pageSetup = this.context.getDocumentManager().getCurrent().getActiveSheet().getActiveSheet().getPageSetup();
                    final int paperId = pageSetup.getPaperId();
                    if (paperId != PrintConstants2.PAPER_CUSTOM) {
                        final int width = (int) (Precision.toInch(pageSetup.getWidth()) * 100.0);
                        final int height = (int) (Precision.toInch(pageSetup.getHeight()) * 100.0);
                        final int orientation = pageSetup.isLandscape() ? 0 : 1;
                        ENativeMethods.setOrientationToData(printData, orientation);
                        if (orientation == 0) {
                            ENativeMethods.setPaperSizeToData(printData, paperId, height, width);
                        }
                        else {
                            ENativeMethods.setPaperSizeToData(printData, paperId, width, height);
                        }
                    }
                    else {
                        final int width = (int) (Precision.toInch(Precision.fromInch(8.27)) * 100.0);
                        final int height = (int) (Precision.toInch(Precision.fromInch(11.69)) * 100.0);
                        final int orientation = pageSetup.isLandscape() ? 0 : 1;
                        ENativeMethods.setOrientationToData(printData, orientation);
                        if (orientation == 0) {
                            ENativeMethods.setPaperSizeToData(printData, PrintConstants2.PAPER_A4, height, width);
                        }
                        else {
                            ENativeMethods.setPaperSizeToData(printData, PrintConstants2.PAPER_A4, width, height);
                        }
                    }
                }
                else if (appType == 1 || appType == 3) {
                    if (this.printDoc == null) {
                        this.printDoc = ((DocumentHandle) this.context.getActiveView()).getCurrentEditor();
                    }
                    this.printDoc.getPrintSource();
                    // paper holds two zeroed slots, then width, height and an orientation flag (0
                    // landscape, 1 portrait). Page setups that are missing or custom fall back to
                    // default sizes in page units. A NullPointerException while reading the setup
                    // is reported and replaced by the default paper from PrintConstants2.
                    final double[] paper = new double[5];
                    int useDefault = 1;
                    int paperId = -1;
                    try {
                        final PageSetup pageSetup = PageSetup.create(this.context.getDocumentManager().getCurrent(), (DoorData) this.context.getActiveView().queryValue(15, null), 1);
                        if (pageSetup != null) {
                            final int setupPaperId = pageSetup.getPaperId();
                            if (setupPaperId != PrintConstants2.PAPER_CUSTOM) {
                                paperId = setupPaperId;
                                useDefault = 0;
                                paper[2] = (int) (Precision.toInch(pageSetup.getWidth()) * 100.0);
                                paper[3] = (int) (Precision.toInch(pageSetup.getHeight()) * 100.0);
                                paper[4] = (pageSetup.isLandscape() ? 0 : 1);
                            }
                        }
                        paper[0] = 0.0;
                        paper[1] = 0.0;
                        if (useDefault != 0) {
                            paper[2] = PageSetup.defaultWidth;
                            paper[3] = PageSetup.defaultHeight;
                            paper[4] = 1.0;
                        }
                    }
                    catch (NullPointerException ex) {
                        ErrorLog.reportException(ex);
                        paper[0] = 0.0;
                        paper[1] = 0.0;
                        final double[] fallback = PrintConstants2.getDefaultPaper();
                        paper[2] = fallback[1];
                        paper[3] = fallback[2];
                        paper[4] = 1.0;
                    }
                    // Only the default sizes still need converting: the paper id is looked up from
                    // them first, then they are turned into hundredths of an inch.
                    if (useDefault != 0) {
                        paperId = PageSetup.findPaperId(PrintConstants2.PAPER_CUSTOM, paper[2], paper[3]);
                        paper[2] = Precision.toInch(paper[2]) * 100.0;
                        paper[3] = Precision.toInch(paper[3]) * 100.0;
                    }
                    ENativeMethods.setOrientationToData(printData, (int) paper[4]);
                    if (paperId != PrintConstants2.PAPER_CUSTOM) {
                        ENativeMethods.setPaperSizeToData(printData, paperId, (int) paper[2], (int) paper[3]);
                    }
                    else {
                        final int width = (int) (Precision.toInch(Precision.fromInch(8.27)) * 100.0);
                        final int height = (int) (Precision.toInch(Precision.fromInch(11.69)) * 100.0);
                        if (paper[4] == 0.0) {
                            ENativeMethods.setPaperSizeToData(printData, PrintConstants2.PAPER_A4, height, width);
                        }
                        else {
                            ENativeMethods.setPaperSizeToData(printData, PrintConstants2.PAPER_A4, width, height);
                        }
                    }
                }
                else if (appType == 4) {
                    // Help pages use a page setup created without document data for type 4, with
                    // the same landscape swap and A4 fallback.
                    final PageSetup pageSetup = PageSetup.create(this.context.getDocumentManager().getCurrent(), null, 4);
                    final int paperId = pageSetup.getPaperId();
                    if (paperId != PrintConstants2.PAPER_CUSTOM) {
                        final int width = (int) (Precision.toInch(pageSetup.getWidth()) * 100.0);
                        final int height = (int) (Precision.toInch(pageSetup.getHeight()) * 100.0);
                        final int orientation = pageSetup.isLandscape() ? 0 : 1;
                        ENativeMethods.setOrientationToData(printData, orientation);
                        if (orientation == 0) {
                            ENativeMethods.setPaperSizeToData(printData, paperId, height, width);
                        }
                        else {
                            ENativeMethods.setPaperSizeToData(printData, paperId, width, height);
                        }
                    }
                    else {
                        final int width = (int) (Precision.toInch(Precision.fromInch(8.27)) * 100.0);
                        final int height = (int) (Precision.toInch(Precision.fromInch(11.69)) * 100.0);
                        final int orientation = pageSetup.isLandscape() ? 0 : 1;
                        ENativeMethods.setOrientationToData(printData, orientation);
                        if (orientation == 0) {
                            ENativeMethods.setPaperSizeToData(printData, PrintConstants2.PAPER_A4, height, width);
                        }
                        else {
                            ENativeMethods.setPaperSizeToData(printData, PrintConstants2.PAPER_A4, width, height);
                        }
                    }
                }
                else if (appType == 2) {
                    final PageSetup pageSetup = PageSetup.create(this.context.getDocumentManager().getCurrent(), (DoorData) this.context.getActiveView().queryValue(15, null), 2);
                    final int paperId = pageSetup.getPaperId();
                    if (paperId != PrintConstants2.PAPER_CUSTOM) {
                        final int width = (int) (Precision.toInch(pageSetup.getWidth()) * 100.0);
                        final int height = (int) (Precision.toInch(pageSetup.getHeight()) * 100.0);
                        final int orientation = pageSetup.isLandscape() ? 0 : 1;
                        ENativeMethods.setOrientationToData(printData, orientation);
                        if (orientation == 0) {
                            ENativeMethods.setPaperSizeToData(printData, paperId, height, width);
                        }
                        else {
                            ENativeMethods.setPaperSizeToData(printData, paperId, width, height);
                        }
                    }
                    else {
                        final int width = (int) (Precision.toInch(Precision.fromInch(8.27)) * 100.0);
                        final int height = (int) (Precision.toInch(Precision.fromInch(11.69)) * 100.0);
                        final int orientation = pageSetup.isLandscape() ? 0 : 1;
                        ENativeMethods.setOrientationToData(printData, orientation);
                        if (orientation == 0) {
                            ENativeMethods.setPaperSizeToData(printData, PrintConstants2.PAPER_A4, height, width);
                        }
                        else {
                            ENativeMethods.setPaperSizeToData(printData, PrintConstants2.PAPER_A4, width, height);
                        }
                    }
                }
                // The array is kept as printData and the scale, copies, DPI, orientation and paper
                // values read before the per-application edits are then written back into that
                // same array.
                this.printData = printData;
                ENativeMethods.setScaleToData(printData, scaleFromData);
                ENativeMethods.setCopiesToData(printData, copiesFromData);
                ENativeMethods.setDPIToData(printData, dpiFromData[0], dpiFromData[1]);
                ENativeMethods.setOrientationToData(printData, orientationFromData);
                ENativeMethods.setPaperSizeToData(printData, paperIndexFromData, (int) (Precision.toInch(paperSize[0]) * 100.0), (int) (Precision.toInch(paperSize[1]) * 100.0));
            }
        }
        else {
            // Other platforms keep no property bytes, so printData stays as it was.
            final String printerName = printSettings.getPrinterName();
            printSettings.setCollateEnabled(ENativeMethods.isPrinterSupportCollate(printerName));
            printSettings.setCopiesEnabled(ENativeMethods.isPrinterSupportCopies(printerName));
            if (this.context != null && this.context.getAppType() == 1) {
                ENativeMethods.setDuplexInfo(printSettings.getDuplex(), printerName.trim(), this.context);
            }
        }
    }

    /**
     * Hands the prepared property bytes to the printer job's device context; printData is null
     * until writePrintData has produced data.
     */
    public void applySettings(final PrinterJob printJob) {
        ENativeMethods.setPrintSettingToPrintDC(printJob, this.printData);
    }

    /**
     * Sizes and orientation are truncated to int, so a width of 826.9 is sent as 826.
     */
    public void setPaperSize(final int paperId, final double width, final double height, final double orientation) {
        ENativeMethods.setPaperSizeToData(this.printData, paperId, (int) width, (int) height);
        ENativeMethods.setOrientationToData(this.printData, (int) orientation);
    }

    public void setCollate(final int collate) {
        ENativeMethods.setCollateToData(this.printData, collate);
    }

    public void setTray(final int tray) {
        ENativeMethods.setTrayIndexToData(this.printData, tray);
    }

    public void setCopies(final int copies) {
        ENativeMethods.setCopiesToData(this.printData, copies);
    }

    /**
     * The print event is logged for types 0, 1 and 2 right after the thread starts, not when
     * printing ends.
     */
    public void afterPrint(final int type, final PrintSettings printSettings) {
        this.startPrintThread(printSettings);
        if (type == 0 || type == 1 || type == 2) {
            EventLog.recordPrint(this.context, this, type);
        }
    }

    /**
     * Types outside 0..5 show nothing. With the new UI, ribbon mode and no busy state, types 0 to
     * 2 open an ExportHost panel once workspace part 2 is loaded, and types 4 and 5 open a
     * PrintOptionsTarget. In that branch type 3, or an unloaded workspace, opens nothing. Without
     * ribbon or when busy, types 0 to 3 get a PrintPropertyHost.
     */
    @Override
    public void showPrintDialog(Frame frame, final int type) {
        final AppContext2 appContext = this.context;
        if (frame == null) {
            frame = appContext.getFrame();
        }
        if (type >= 0 && type <= 5) {
            if (appContext != null && appContext.getOptions().isNewUi()) {
                if (appContext.ribbonMode && appContext.busyLevel <= 0) {
                    if (type <= 2 && appContext.getWorkspace().isLoaded(2)) {
                        // During a presentation an open chart popup commits its edit before the
                        // panel appears.
                        if (type == 2 && appContext.isPresenting()) {
                            final SlideEditorPanel slideEditorPanel = (SlideEditorPanel) appContext.getActiveView();
                            if (slideEditorPanel != null && slideEditorPanel.isPopupActive()) {
                                slideEditorPanel.getChartEditor().commitEdit();
                            }
                        }
                        final ExportHost exportHost = new ExportHost(appContext, this, type, false, 10);
                        appContext.showPanel(exportHost, false);
                        exportHost.autoClose = true;
                    }
                    else if (type == 4) {
                        new PrintOptionsTarget(frame, this, type).show();
                    }
                    else if (type == 5) {
                        new PrintOptionsTarget(frame, this, type).show();
                    }
                }
                else if (type == 0) {
                    new PrintPropertyHost(appContext, frame, this, type, false);
                }
                else if (type == 1 || type == 3) {
                    new PrintPropertyHost(appContext, frame, this, type, false);
                }
                else if (type == 2) {
                    new PrintPropertyHost(appContext, frame, this, type, false);
                }
                else if (type == 4) {
                    new PrintOptionsTarget(frame, this, type).show();
                }
                else if (type == 5) {
                    new PrintOptionsTarget(frame, this, type).show();
                }
            }
            else {
                // In the classic UI, theme index 1 chooses the property host and any other theme
                // the classic dialogs. For types 1 and 3 the dialog is registered as a context
                // property keyed by its class, cleared first, so others can find the open dialog.
                final boolean propertyStyle = appContext.getOptions().getThemeIndex() == 1;
                if (type == 0) {
                    if (propertyStyle) {
                        new PrintPropertyHost(appContext, frame, this, type, false);
                    }
                    else {
                        new PrintDialogPanel(appContext, frame, this, type).show();
                    }
                }
                else if (type == 1 || type == 3) {
                    if (propertyStyle) {
                        final PrintPropertyHost printPropertyHost = new PrintPropertyHost(appContext, frame, this, type, false);
                        appContext.putProperty(PrintPropertyHost.class, null);
                        appContext.putProperty(PrintPropertyHost.class, printPropertyHost);
                        printPropertyHost.show();
                    }
                    else {
                        final PrintDialog printDialog = new PrintDialog(frame, this, type);
                        appContext.putProperty(PrintDialog.class, null);
                        appContext.putProperty(PrintDialog.class, printDialog);
                        printDialog.show();
                    }
                }
                else if (type == 2) {
                    if (propertyStyle) {
                        new PrintPropertyHost(appContext, frame, this, type, false);
                    }
                    else {
                        new PrintTabPanel(frame, this, type).show();
                    }
                }
                else if (type == 4) {
                    new PrintOptionsTarget(frame, this, type).show();
                }
                else if (type == 5) {
                    new PrintOptionsTarget(frame, this, type).show();
                }
            }
        }
    }

    /**
     * Only checks, with the cached lookup and an interactive prompt, that a default printer
     * exists.
     */
    public void printToFile(final Frame frame, final int printRange, final String fileName) {
        Frame owner = frame;
        if (frame == null) {
            owner = this.context.getFrame();
        }
        if (!selectPrinterInteractive(owner, true)) {
            return;
        }
    }

    /**
     * A null printer is ignored. When no printer was set yet, the default printer is compared
     * against, so selecting the default first counts as no change. A real change marks printing as
     * started and reloads the paper table for the new printer.
     */
    @Override
    public void setPrinter(final String printer) {
        if (printer == null) {
            return;
        }
        if (PrintController.currentPrinter == null) {
            PrintController.currentPrinter = PrintController.defaultPrinter;
        }
        final boolean changed = !printer.equals(PrintController.currentPrinter);
        PrintController.currentPrinter = printer;
        if (changed) {
            PrintController.printStarted = true;
            PageSetup.loadPaperTable(printer);
        }
    }

    /**
     * Falls back from the current printer to the cached default and then to a fresh default
     * lookup, storing the result. It returns "" rather than null when nothing is found.
     */
    public static String getCurrentPrinter() {
        if (PrintController.currentPrinter == null || PrintController.currentPrinter.length() <= 0) {
            PrintController.currentPrinter = PrintController.defaultPrinter;
        }
        if (PrintController.currentPrinter == null || PrintController.currentPrinter.length() <= 0) {
            PrintController.currentPrinter = getDefaultPrinter();
            if (PrintController.currentPrinter == null || PrintController.currentPrinter.length() <= 0) {
                return "";
            }
        }
        return PrintController.currentPrinter;
    }

    public void setStartPage(final int startPage) {
        this.startPage = startPage;
    }

    public int getStartPage() {
        return this.startPage;
    }

    public void setEndPage(final int endPage) {
        this.endPage = endPage;
    }

    public int getEndPage() {
        return this.endPage;
    }

    public void setPageIndexes(final int[] pageIndexes) {
        this.pageIndexes = pageIndexes;
    }

    public int[] getPageIndexes() {
        return this.pageIndexes;
    }

    public void setFileOutput(final boolean fileOutput) {
        this.fileOutput = fileOutput;
    }

    /**
     * Once fileOutput is true it stays true for this controller. Print-to-file in the settings
     * turns it on in both the picture-export and normal branches. Types 4 and above stop before
     * the port check. On OS 0 a printer whose port attribute is "FILE:" also means file output;
     * otherwise the port is kept in lastFileName for findPrintService.
     */
    public boolean checkFileOutput(final int type, final PrintSettings printSettings) {
        if (this.fileOutput) {
            PrintController.lastFileName = "FILE:";
            return true;
        }
        if (this.context != null && this.context.getViewState().mode == 2 && ShapeUtil.inPictureExport) {
            if (printSettings.getPrintToFile()) {
                PrintController.lastFileName = "FILE:";
                return this.fileOutput = true;
            }
        }
        else if (printSettings.getPrintToFile()) {
            PrintController.lastFileName = "FILE:";
            return this.fileOutput = true;
        }
        if (this.pageType >= 4) {
            return false;
        }
        if (UIConstants.OS == 0) {
            final String[] info = PrintConstants2.getPrinterAttributes(printSettings.getPrinterName());
            if (info[1] != null && info[1].length() > 0 && info[1].equals("FILE:")) {
                PrintController.lastFileName = "FILE:";
                return this.fileOutput = true;
            }
            PrintController.lastFileName = info[1];
        }
        return false;
    }

    /**
     * In file mode it succeeds without asking for a path. On OS 1 with the login not hidden, a
     * file chooser is used and its first file becomes the output. Otherwise a save dialog opens:
     * on OS 1 with a PDF filter and the document's default name, elsewhere with "*.prn" and two
     * filters. Prompts are suppressed only while it is shown. Cancelling returns false, and the
     * dialog's resources are released either way.
     */
    public boolean chooseOutputFile() {
        if (this.isFileMode()) {
            return true;
        }
        if (UIConstants.OS == 1 && !DocumentFileKit.isLoginHidden()) {
            final File[] files = FileDialogs.chooseFiles((File) null, this.context, 1, false, "\u6253\u5370\u5230\u6587\u4ef6",
                    new String[]{"*.prn", "\u6253\u5370\u673a\u6587\u4ef6", "*", "\u6240\u6709\u6587\u4ef6"}, null, true);
            if (files != null && files.length > 0) {
                this.setOutputFile(files[0].getAbsolutePath());
                return true;
            }
            return false;
        }
        FileSaveDialog fileSaveDialog;
        FileFilter fileFilter;
        if (UIConstants.OS == 1) {
            fileSaveDialog = new FileSaveDialog(this.context, this.context.getFrame(), this.context.getDocumentManager().getDefaultFileName(), 10);
            fileSaveDialog.setSkipPrompts(true);
            fileFilter = new FileFilter("pdf", "Adobe PDF \u6587\u4ef6");
            fileSaveDialog.addFilter(fileFilter);
        }
        else {
            fileSaveDialog = new FileSaveDialog(this.context, this.context.getFrame(), "*.prn", 10);
            fileSaveDialog.setSkipPrompts(true);
            fileSaveDialog.addFilter(new FileFilter("*", "\u6240\u6709\u6587\u4ef6"));
            fileFilter = new FileFilter("prn", "\u6253\u5370\u673a\u6587\u4ef6");
            fileSaveDialog.addFilter(fileFilter);
        }
        fileSaveDialog.selectFilter(fileFilter);
        fileSaveDialog.setDialogTitle("\u6253\u5370\u5230\u6587\u4ef6");
        fileSaveDialog.setOkButton("\u786e\u5b9a", ' ');
        fileSaveDialog.show();
        fileSaveDialog.setSkipPrompts(false);
        if (fileSaveDialog.getSelectedFile() == null) {
            fileSaveDialog.releaseResources();
            return false;
        }
        this.setOutputFile(fileSaveDialog.getSelectedFile().getAbsolutePath());
        fileSaveDialog.releaseResources();
        return true;
    }

    @Override
    public void setOutputFile(final String outputFile) {
        this.outputFile = outputFile;
    }

    public String getOutputFile() {
        return this.outputFile;
    }

    /**
     * An out-of-range value is reset to 0 and stored, so later calls also see 0.
     */
    public int getPrintRange() {
        if (this.printRange < 0 || this.printRange > 5) {
            this.printRange = 0;
        }
        return this.printRange;
    }

    /**
     * useCached picks the cached or a fresh default printer. A null result prompts or records
     * error -1. Success stores the printer as default and clears the error to 0.
     */
    public static boolean chooseDefaultPrinter(final Frame frame, final boolean interactive, final boolean useCached) {
        String printer = null;
        if (useCached) {
            printer = getDefaultPrinter();
        }
        else {
            printer = findDefaultPrinter(false);
        }
        if (printer == null) {
            if (interactive) {
                MessageBox.prompt(frame, "w10016");
            }
            else {
                setPrintError(-1);
            }
            return false;
        }
        PrintController.defaultPrinter = printer;
        setPrintError(0);
        return true;
    }

    public static boolean selectPrinterInteractive(final Frame frame, final boolean interactive) {
        return chooseDefaultPrinter(frame, interactive, true);
    }

    /**
     * Returns null when the registry has no default service.
     */
    public static String getPrinterName(final boolean local) {
        final PrintService lookupDefaultService = PrintServiceRegistry.lookupDefaultService(local);
        return (lookupDefaultService == null) ? null : lookupDefaultService.getName();
    }

    /**
     * Returns null, not an empty array, when no services are found.
     */
    public static String[] getPrinterNames(final boolean local) {
        final PrintService[] printServices = getPrintServices(local);
        if (printServices != null && printServices.length > 0) {
            final int length = printServices.length;
            final String[] names = new String[length];
            for (int i = 0; i < length; i++) {
                names[i] = printServices[i].getName();
            }
            return names;
        }
        return null;
    }

    public static PrintService[] getPrintServices(final boolean local) {
        return PrintServiceRegistry.lookupServices(null, null, local);
    }

    /**
     * Only OS 0 can resolve a service: the native call selects the printer and port from
     * lastFileName and the registry's default service is returned. A NoSuchMethodError from an
     * older native library counts as failure, giving null.
     */
    public static PrintService findPrintService(final String printerName, final boolean local) {
        boolean currentPrinterInfo = false;
        if (UIConstants.OS == 0) {
            try {
                currentPrinterInfo = ENativeMethods.setCurrentPrinterInfo(printerName, PrintController.lastFileName);
            }
            catch (NoSuchMethodError noSuchMethodError) {}
            if (currentPrinterInfo) {
                return PrintServiceRegistry.lookupDefaultService(local);
            }
        }
        return null;
    }

    public void setPageSelection(final int[] pageSelection) {
        PrintController.pageSelection = pageSelection;
    }

    public int[] getPageSelection() {
        return PrintController.pageSelection;
    }

    public void setSkipPrint(final boolean skipPrint) {
        this.skipPrint = skipPrint;
    }

    public boolean isSkipPrint() {
        return this.skipPrint;
    }

    /**
     * Returns 1 for online and on other platforms, -4 for offline and -3 when the native query
     * throws; setupPrint acts on -4 and -3.
     */
    public static int checkPrinterOnline(final String printer) {
        if (UIConstants.OS == 0) {
            try {
                return ENativeMethods.isPrinterOnline(printer) ? 1 : -4;
            }
            catch (Exception ex) {
                return -3;
            }
        }
        return 1;
    }

    /**
     * The job title is "Help Printing" for type 5, the help document's title for 4, and otherwise
     * the action name or, failing that, the current document's title. Virtual printers get " - "
     * before the title in the job name. The thread is stored statically so doPrint can wait for
     * it, and the progress dialog opens after the thread starts.
     */
    public synchronized void startPrintThread(final PrintSettings printSettings) {
        if (this.printRange < 0 || this.printRange > 5) {
            return;
        }
        String title = "Help Printing";
        if (this.printRange == 4) {
            title = HelpViewer.getInstance().getDocument().getTitle();
        }
        else if (this.printRange != 5) {
            final ActionInfo actionInfo = this.context.getActionInfo();
            if (actionInfo != null) {
                title = actionInfo.getName();
            }
            if (title == null || title.length() < 1) {
                Document2 document = this.context.getDocumentManager().getCurrent();
                if (this.printRange == 4) {
                    document = HelpViewer.getInstance().getDocument();
                }
                title = document.getTitle();
            }
        }
        String jobName = title;
        final String printerName = printSettings.getPrinterName();
        if (printerName != null && (printerName.equalsIgnoreCase(PrintConstants2.SECOND_VIRTUAL_PRINTER_NAME) || printerName.equalsIgnoreCase(PrintConstants2.FIRST_VIRTUAL_PRINTER_NAME))) {
            jobName = " - ".concat(title);
        }
        final PrintTask printTask = new PrintTask(this, printSettings);
        printTask.setJobName(jobName);
        printTask.setStatusText(title);
        PrintController.printThread = new Thread(printTask);
        PrintController.printThread.start();
        this.showProgress(printSettings, title);
    }

    /**
     * No dialog for type 5 or out-of-range types. Help printing uses the help frame.
     */
    private synchronized void showProgress(final PrintSettings printSettings, final String title) {
        if (this.printRange < 0 || this.printRange >= 5) {
            return;
        }
        if (this.printRange == 4) {
            this.progressDialog = new PrintProgressDialog(HelpViewer.getFrame(), this);
            this.progressDialog.setFileInfo(printSettings.getPrinterName(), title);
        }
        else {
            this.progressDialog = new PrintProgressDialog(this.context.getFrame(), this);
            this.progressDialog.setFileInfo(printSettings.getPrinterName(), title);
            int pageCount = 1;
            final Object view = (printSettings != null)
                    ? ((printSettings.getPrinterInfo() != null) ? printSettings.getPrinterInfo() : this.context.getActiveView())
                    : this.context.getActiveView();
            // The page count is only asked of the print source for a DocumentHandle view while
            // formulas are not being printed, and on OS 1 only without antialiasing; otherwise the
            // dialog keeps its own count.
            if (view instanceof DocumentHandle && !SheetFormulaUtil.isPrinting()
                    && (!printSettings.getAntialias() || UIConstants.OS != 1)) {
                pageCount = this.printDoc.getPrintSource().countPages(0, true);
            }
            if (pageCount > 0) {
                this.progressDialog.setPageCount(pageCount);
            }
        }
        // The thread may already have finished, in which case the dialog is never shown.
        if (!this.isFinished()) {
            this.progressDialog.show();
        }
    }

    /**
     * Cancels an unfinished job through its dialog and drops the dialog; the job state is
     * otherwise left for finishJob.
     */
    public void closeProgress() {
        if (this.progressDialog != null) {
            if (!this.finished) {
                this.progressDialog.cancelPrint();
            }
            this.progressDialog = null;
        }
    }

    /**
     * Tears down in a fixed order: cancel the job, clear busy state and the document property and
     * fire the post-print event, drop the progress dialog, report errors, then reset per-type view
     * state. The stopped flag, PrintState reset, thread reset and listener call come last. Without
     * a started job only stopped is set and the listener notified.
     */
    public void finishJob() {
        if (!this.jobStarted) {
            this.stopped = true;
            if (this.changeListener != null) {
                this.changeListener.stateChanged(null);
            }
            return;
        }
        if (this.printJob != null) {
            this.printJob.cancel();
            this.printJob = null;
        }
        if (this.printRange != 5) {
            AppContext2.setBusy(false);
            final Document2 document = this.context.getDocumentManager().getCurrent();
            this.context.fireEvent(256 - 8 + 4, document, null);
            this.context.putProperty(document, null);
        }
        if (this.progressDialog != null) {
            if (!this.finished) {
                this.progressDialog.cancelPrint();
            }
            this.progressDialog = null;
        }
        final int printError = getPrintError();
        // Error -1 means no printer was found; -2 reports the current printer as unavailable.
        if (printError == -1) {
            MessageBox.show("w10016");
        }
        else if (printError == -2) {
            MessageBox.showMessage("w10660", getCurrentPrinter(), "");
        }
        final int os = UIConstants.OS;
        PrintState.active = false;
        PrintState.pageIndex = -1;
        // Spreadsheet printing resumes formula updates. Without a mediator hub it finishes early
        // and always requests garbage collection four times. Otherwise the DocFrame options are
        // restored, auto-shape print mode ends and the grid stops printing unless the listener is
        // a PrintJobListener.
        if (this.printRange == 0) {
            SheetFormulaUtil.setPaused(false);
            final ObjectMediatorHub mediatorHub = this.context.getMediatorHub();
            if (mediatorHub == null) {
                this.stopped = true;
                PrintState.reset();
                PrintController.printThread = null;
                if (this.changeListener != null) {
                    this.changeListener.stateChanged(null);
                }
                System.gc();
                System.gc();
                System.gc();
                System.gc();
                return;
            }
            final IShapeMediator iShapeMediator = (IShapeMediator) mediatorHub.invoke(21, null);
            restoreGlobalOptions(this.context);
            if (iShapeMediator.isHasAutoShape()) {
                iShapeMediator.getView().setPrintMode(false);
            }
            if (!(this.changeListener instanceof PrintJobListener)) {
                this.context.getGridView().setPrinting(false);
            }
        }
        else if (this.printRange == 1 || this.printRange == 3) {
            if (this.context.getActiveView() instanceof DocumentHandle) {
                final PrintSource printSource = this.printDoc.getPrintSource();
                // The remaining page limit is lowered by the pages used, only when the limit check
                // passed; for example, limit 10 with 3 used leaves 7.
                if (this.limitEnabled && this.firstPass) {
                    printSource.setPageLimit(this.limitPages - this.usedPages);
                }
                printSource.endPrint();
            }
        }
        else if (this.printRange == 5) {
            PrintTarget.finishPrinting();
        }
        this.stopped = true;
        PrintState.reset();
        PrintController.printThread = null;
        if (this.changeListener != null) {
            this.changeListener.stateChanged(null);
        }
        // Garbage collection is requested four times only when OS_ARCH is not 0.
        if (UIConstants.OS_ARCH != 0) {
            System.gc();
            System.gc();
            System.gc();
            System.gc();
        }
    }

    public PrintProgressDialog getProgressDialog() {
        return this.progressDialog;
    }

    public void setPrintJob(final PrinterJob printJob) {
        this.printJob = printJob;
    }

    public PrinterJob getPrintJob() {
        return this.printJob;
    }

    public boolean isPrinting() {
        return this.printing;
    }

    /**
     * Keeps the global PrintState flag in step with this controller.
     */
    public void setPrinting(final boolean printing) {
        this.printing = printing;
        PrintState.printing = printing;
    }

    /**
     * A linear search over knownPrinters. On a miss the list is reloaded from the platform but
     * false is still returned, so a newly added printer is found only on a later call.
     */
    public static boolean isPrinterListed(final String printer) {
        if (PrintController.knownPrinters != null && PrintController.knownPrinters.length > 0) {
            for (int length = PrintController.knownPrinters.length, i = 0; i < length; ++i) {
                if (printer.equals(PrintController.knownPrinters[i])) {
                    return true;
                }
            }
            PrintController.knownPrinters = loadPrinterList(false);
            return false;
        }
        PrintController.knownPrinters = loadPrinterList(false);
        return false;
    }

    public static String getDefaultPrinter() {
        return findDefaultPrinter(true);
    }

    /**
     * On OS 0 with native calls enabled, the cached or freshly queried default is used, and a
     * fresh query result, null included, replaces the cache. An empty result falls back to the
     * first cached printer. Other platforms fall back to the native name list, and a missing
     * native library yields null. OS 0 with native calls disabled asks the Java print service
     * registry.
     */
    public static String findDefaultPrinter(final boolean useCached) {
        String defaultPrinter = null;
        if (UIConstants.OS == 0 && !AppContext2.nativeDisabled) {
            if (PrintController.defaultPrinter != null && useCached) {
                defaultPrinter = PrintController.defaultPrinter;
            }
            else {
                defaultPrinter = (PrintController.defaultPrinter = ENativeMethods.getDefaultPrinter());
            }
            if (defaultPrinter == null || (defaultPrinter != null && defaultPrinter.length() <= 0)) {
                final String[] cachedPrinterList = getCachedPrinterList();
                if (cachedPrinterList != null && cachedPrinterList.length > 0) {
                    defaultPrinter = cachedPrinterList[0];
                }
            }
        }
        else if (UIConstants.OS != 0) {
            try {
                if (PrintController.defaultPrinter != null && useCached) {
                    defaultPrinter = PrintController.defaultPrinter;
                }
                else {
                    defaultPrinter = (PrintController.defaultPrinter = ENativeMethods.getDefaultPrinter());
                }
                if (defaultPrinter == null || (defaultPrinter != null && defaultPrinter.length() <= 0)) {
                    final String[] printerNameList = ENativeMethods.getPrinterNameList();
                    if (printerNameList != null && printerNameList.length > 0) {
                        defaultPrinter = printerNameList[0];
                    }
                }
            }
            catch (NoClassDefFoundError noClassDefFoundError) {
                defaultPrinter = null;
            }
            catch (UnsatisfiedLinkError unsatisfiedLinkError) {
                defaultPrinter = null;
            }
        }
        else {
            defaultPrinter = getPrinterName(true);
        }
        return defaultPrinter;
    }

    /**
     * Any non-cached call replaces the cache, even with null, so a null list triggers another
     * platform query on the next cached call.
     */
    public static String[] loadPrinterList(final boolean useCached) {
        String[] cachedPrinters = null;
        if (PrintController.cachedPrinters != null && useCached) {
            cachedPrinters = PrintController.cachedPrinters;
        }
        else if (UIConstants.OS == 0) {
            cachedPrinters = (PrintController.cachedPrinters = ENativeMethods.getPrinterList());
        }
        else {
            cachedPrinters = (PrintController.cachedPrinters = ENativeMethods.getPrinterNameList());
        }
        return cachedPrinters;
    }

    public static String[] getCachedPrinterList() {
        return loadPrinterList(true);
    }

    /**
     * Takes the first name after the colon from "lpstat -d"; when that yields nothing it takes the
     * first device name from "lpstat -v".
     */
    public static String getLpstatDefault() {
        String printer = null;
        final String[] lpstat = runLpstat("/usr/bin/lpstat -d", true, true);
        if (lpstat != null && lpstat.length > 0) {
            printer = lpstat[0];
        }
        else {
            final String[] devices = runLpstat("/usr/bin/lpstat -v", false, true);
            if (devices != null && devices.length > 0) {
                printer = devices[0];
            }
        }
        return printer;
    }

    /**
     * Returns null instead of an empty array and records a non-empty list in printerNames.
     */
    public static String[] getLpstatList() {
        final String[] lpstat = runLpstat("/usr/bin/lpstat -v", false, false);
        if (lpstat != null && lpstat.length > 0) {
            setPrinterNames(lpstat);
            return lpstat;
        }
        return null;
    }

    /**
     * Waits for the process to exit, then parses its output line by line, stopping at the first
     * line with no ASCII or full-width colon. With afterColon the text after the colon is kept as
     * is, so "x:name" gives "name" and "x: name" gives " name". Otherwise the text between the
     * first and last space is kept, so "x: name y" gives "name". Both modes stop at an empty name,
     * "all" or a lone space, and after-colon mode also at "missingprinter".
     */
    static String[] runLpstat(final String command, final boolean afterColon, final boolean firstOnly) {
        String line = null;
        final ArrayList<String> list = new ArrayList<String>();
        try {
            final Process exec = Runtime.getRuntime().exec(command);
            exec.waitFor();
            final InputStream inputStream = exec.getInputStream();
            final LineNumberReader lineNumberReader = new LineNumberReader(new InputStreamReader(inputStream));
            boolean found = false;
            while ((line = lineNumberReader.readLine()) != null) {
                // firstOnly stops after the first name only in the space-delimited mode, since
                // only that mode sets found.
                if (line.equals("\n") || (firstOnly && found)) {
                    break;
                }
                int index = line.indexOf(":");
                if (index < 0 && (index = line.indexOf("\uff1a")) < 0) {
                    break;
                }
                if (afterColon) {
                    final String name = line.substring(index + 1, line.length());
                    if (name.length() <= 0 || name.equals("all") || name.equals(" ") || name.equals("missingprinter")) {
                        break;
                    }
                    list.add(name);
                }
                else {
                    final int firstSpace = line.indexOf(32);
                    final int lastSpace = line.lastIndexOf(32);
                    if (lastSpace < 0) {
                        break;
                    }
                    final String name = line.substring(firstSpace + 1, lastSpace);
                    if (name.length() <= 0 || name.equals("all") || name.equals(" ")) {
                        break;
                    }
                    list.add(name);
                    found = true;
                }
            }
        }
        catch (IOException ex) {
            // I/O or interruption yields null; a command with no usable lines yields an empty
            // array.
            return null;
        }
        catch (InterruptedException ex) {
            return null;
        }
        return list.toArray(new String[list.size()]);
    }

    public static void setPrintError(final int printError) {
        PrintController.printError = printError;
    }

    public static int getPrintError() {
        return PrintController.printError;
    }

    public void setPrintResult(final int printResult) {
        PrintController.printResult = printResult;
    }

    public int getPrintResult() {
        return PrintController.printResult;
    }

    /**
     * Scaling is 100 on platforms other than OS 0 and for type 0. Otherwise it is read from the
     * cached or default property bytes, which are cached in a new map only when the settings had
     * none.
     */
    public static int getScaleFromSettings(final String printer, final int type, final PrintSettings printSettings) {
        if (UIConstants.OS != 0 || type == 0) {
            return 100;
        }
        final Hashtable propertiesMap = printSettings.getSettingsCache();
        byte[] propertiesData = null;
        if (propertiesMap != null && !propertiesMap.isEmpty()) {
            propertiesData = (byte[]) propertiesMap.get(printer);
        }
        int scaleFromData = 100;
        if (propertiesData == null) {
            propertiesData = ENativeMethods.getDefaultPropertiesData(printer);
        }
        if (propertiesData != null) {
            scaleFromData = ENativeMethods.getScaleFromData(propertiesData);
            if (propertiesMap == null) {
                final Hashtable<String, byte[]> newMap = new Hashtable<String, byte[]>();
                newMap.put(printer, propertiesData);
                printSettings.setSettingsCache(newMap);
            }
        }
        return scaleFromData;
    }

    /**
     * Only OS 0 checks, and types 2 and 5 pass at once. Types 0 and 4 compare the page setup
     * margins with the printer's printable area and ask before printing when they fall outside it.
     * Types 1 and 3 delegate to the print source with the printer's scaling.
     */
    private boolean checkScaleAndPages(final Frame frame, final int type, final PrintSettings printSettings, final String printer) {
        if (UIConstants.OS != 0 || type == 5 || type == 2) {
            return true;
        }
        if (type == 0 || type == 4) {
            PageSetup pageSetup = null;
            if (type == 0) {
                pageSetup = this.context.getDocumentManager().getCurrent().getActiveSheet().getActiveSheet().getPageSetup();
            }
            else {
                pageSetup = PageSetup.create(HelpViewer.getInstance().getDocument(), null, 4);
            }
            final double width = pageSetup.getWidth();
            final double height = pageSetup.getHeight();
            // Orientation is 0 for landscape and 1 for portrait. A stored paper setting of 1 or 4,
            // where 4 is the default from loadPageSettings, adds bit 2; for example, portrait with
            // setting 4 becomes 3.
            int orientation = pageSetup.isLandscape() ? 0 : 1;
            final int[] pageSettings = this.getPageSettings(printer);
            int paperSetting = 1;
            if (pageSettings != null && pageSettings.length > 0) {
                paperSetting = pageSettings[0];
            }
            if (paperSetting == 1 || paperSetting == 4) {
                orientation |= 2;
            }
            final float[] margins = PrintConstants2.getPrintableArea(printer, pageSetup.getPaperId(), (int) (Precision.toInch(width) * 100.0), (int) (Precision.toInch(height) * 100.0), orientation, 100);
            double leftMargin = pageSetup.getLeftMargin();
            double rightMargin = pageSetup.getRightMargin();
            double bottomMargin = pageSetup.getBottomMargin();
            double topMargin = pageSetup.getTopMargin();
            // With auto paper every margin above the minimum for the settings' default index is
            // lowered to that minimum before the check.
            if (this.isAutoPaper()) {
                double minMargin = Precision.convertLength(PrintConstants2.scaleOne);
                final int defaultSettingIndex = printSettings.getDefaultSettingIndex();
                if (defaultSettingIndex == PrintConstants2.printerIndexOne) {
                    minMargin = Precision.convertLength(PrintConstants2.scaleTwo);
                }
                else if (defaultSettingIndex == PrintConstants2.printerIndexTwo) {
                    minMargin = Precision.convertLength(PrintConstants2.scaleOneAndHalf);
                }
                if (minMargin < leftMargin) {
                    leftMargin = minMargin;
                }
                if (minMargin < rightMargin) {
                    rightMargin = minMargin;
                }
                if (minMargin < bottomMargin) {
                    bottomMargin = minMargin;
                }
                if (minMargin < topMargin) {
                    topMargin = minMargin;
                }
            }
            // Prints when no scaling is needed or when the prompt is answered with 0.
            return !needsScaling(leftMargin, rightMargin, bottomMargin, topMargin, width, height, margins) || MessageBox.prompt(frame, "q50449") == 0;
        }
        if (type == 1 || type == 3) {
            final PrintSource printSource = this.printDoc.getPrintSource();
            if (printSource.isScaleChecked()) {
                return true;
            }
            // While formulas are printing or being previewed, scaling 100 is used instead of the
            // printer's value.
            int scale = getScaleFromSettings(printer, type, printSettings);
            if (SheetFormulaUtil.isPrinting() || SheetFormulaUtil.isPreviewing()) {
                scale = 100;
            }
            return printSource.checkScale(frame, printer, scale, printSettings);
        }
        return true;
    }

    /**
     * The array holds four printable-area values in inches, converted to page units: the first two
     * are compared with the right and left margins, the last two with width or height minus the
     * bottom or top margin. A difference counts only beyond the converted 0.01 tolerance. A null
     * or empty array never needs scaling.
     */
    public static boolean needsScaling(final double leftMargin, final double rightMargin, final double bottomMargin, final double topMargin, final double width, final double height, final float[] margins) {
        if (margins != null && margins.length > 0) {
            final float[] converted = new float[margins.length];
            System.arraycopy(margins, 0, converted, 0, margins.length);
            converted[0] = (float) Precision.fromInch(converted[0]);
            converted[1] = (float) Precision.fromInch(converted[1]);
            converted[2] = (float) Precision.fromInch(converted[2]);
            converted[3] = (float) Precision.fromInch(converted[3]);
            final double tolerance = Precision.convertLength(0.01);
            if (rightMargin < converted[0] && Math.abs(rightMargin - converted[0]) > tolerance
                    || leftMargin < converted[1] && Math.abs(leftMargin - converted[1]) > tolerance
                    || bottomMargin < width - converted[2] && Math.abs(bottomMargin + converted[2] - width) > tolerance
                    || topMargin < height - converted[3] && Math.abs(topMargin + converted[3] - height) > tolerance) {
                return true;
            }
            return false;
        }
        return false;
    }

    public Rectangle getPrintArea(final int width, final int height, final int flags, final int paperType, final int scale, final boolean force) {
        return this.computePrintArea(width, height, flags, paperType, null, scale, force);
    }

    /**
     * Other platforms get null unless force is set, and so does an empty current printer. Flags
     * gain bit 2 for stored paper setting 1 or 4, as in checkScaleAndPages. The four returned
     * values are inch coordinates of the top-left and bottom-right corners, and the rectangle's
     * width and height are the converted corner differences.
     */
    public Rectangle computePrintArea(final int width, final int height, final int flags, final int paperType, final String source, final int scale, final boolean force) {
        if (UIConstants.OS != 0 && !force) {
            return null;
        }
        final String currentPrinter = getCurrentPrinter();
        if (currentPrinter == null || currentPrinter.length() <= 0) {
            return null;
        }
        final int[] pageSettings = this.getPageSettings(currentPrinter);
        int paperSetting = 1;
        if (pageSettings != null && pageSettings.length > 0) {
            paperSetting = pageSettings[0];
        }
        int adjustedFlags = flags;
        if (paperSetting == 1 || paperSetting == 4) {
            adjustedFlags = (flags | 0x2);
        }
        final int paperId = PageSetup.findPaperId(paperType, width, height);
        final float[] area = PrintConstants2.getPrintableAreaCached(currentPrinter, paperId, source, width, height, adjustedFlags, scale, force);
        if (area == null || area.length < 3) {
            return null;
        }
        final int x = (int) Precision.fromInch(area[0]);
        final int y = (int) Precision.fromInch(area[1]);
        return new Rectangle(x, y, (int) Precision.fromInch(area[2]) - x, (int) Precision.fromInch(area[3]) - y);
    }

    public void setPrintStarted(final boolean printStarted) {
        PrintController.printStarted = printStarted;
    }

    public boolean isPrintStarted() {
        return PrintController.printStarted;
    }

    /**
     * Writes the name and values into the current printer's row, either its existing row or the
     * next free one: values[0] paper, values[1] copies, values[2] duplex.
     */
    public void saveSettings(final int[] values) {
        final DoorData table = this.context.getDocumentManager().getTable(PrintController.tableId);
        final String currentPrinter = getCurrentPrinter();
        final int indexOfPrinter = this.indexOfPrinter(currentPrinter);
        table.setValue(PrintController.KEY_NAME, indexOfPrinter, currentPrinter);
        table.setInt(PrintController.KEY_PAPER, indexOfPrinter, values[0]);
        table.setInt(PrintController.KEY_COPIES, indexOfPrinter, values[1]);
        table.setInt(PrintController.KEY_DUPLEX, indexOfPrinter, values[2]);
    }

    public int[] getPageSettings(final String printer) {
        return this.loadPageSettings(printer, null);
    }

    /**
     * Defaults are paper 4, copies 0 and duplex 1; stored values replace them only when all three
     * are Integers.
     */
    public int[] loadPageSettings(final String printer, final String[] names) {
        final int[] values = {4, 0, 1};
        final DoorData table = ConfigStore.getInstance(this.context).getTable(PrintController.tableId);
        final int indexOfPrinter = this.indexOfPrinter(printer);
        final Object paper = table.getValue(PrintController.KEY_PAPER, indexOfPrinter);
        final Object copies = table.getValue(PrintController.KEY_COPIES, indexOfPrinter);
        final Object duplex = table.getValue(PrintController.KEY_DUPLEX, indexOfPrinter);
        if (copies != null && paper != null && duplex != null && paper instanceof Integer && copies instanceof Integer && duplex instanceof Integer) {
            values[0] = (Integer) paper;
            values[1] = (Integer) copies;
            values[2] = (Integer) duplex;
        }
        return values;
    }

    /**
     * Searches the name column from firstIndex. An unknown printer gets the row count as its new
     * row, at least firstIndex: rows 0..2 without a match give 3, an empty table gives 1.
     */
    private int indexOfPrinter(final String printer) {
        final DoorData table = ConfigStore.getInstance(this.context).getTable(PrintController.tableId);
        int count = table.getRowLength(PrintController.KEY_NAME);
        for (int i = PrintController.firstIndex; i < count; ++i) {
            if (printer.equals(table.getValue(PrintController.KEY_NAME, i))) {
                return i;
            }
        }
        if (count < PrintController.firstIndex) {
            count = PrintController.firstIndex;
        }
        return count;
    }

    @Override
    public boolean isRunning() {
        return !this.stopped;
    }

    @Override
    public void setOutputName(final String outputName) {
        this.outputName = outputName;
        this.nameSet = true;
    }

    @Override
    public boolean isStopped() {
        return this.stopped;
    }

    public String getOutputName() {
        return this.outputName;
    }

    public boolean isNameSet() {
        return this.nameSet;
    }

    /**
     * Returns the bin's index in the current printer's bin names or one of the BIN codes.
     */
    public int findBinIndex(final String binName) {
        if (UIConstants.OS == 0) {
            final String[] printerBinNames = ENativeMethods.getPrinterBinNames(getCurrentPrinter());
            if (printerBinNames != null && printerBinNames.length > 0) {
                for (int length = printerBinNames.length, i = 0; i < length; ++i) {
                    if (printerBinNames[i] != null && printerBinNames[i].equals(binName)) {
                        return i;
                    }
                }
                return PrintController.BIN_UNKNOWN;
            }
            return PrintController.BIN_NONE;
        }
        return PrintController.BIN_UNSUPPORTED;
    }

    /**
     * Keeps only MediaTray values among the supported Media, returning an empty vector when the
     * service does not support the Media category.
     */
    public Vector getTrayMedia(final PrintService printService, final DocFlavor docFlavor, final PrintRequestAttributeSet set) {
        final Class<Media> clazz = Media.class;
        final Vector<Media> vector = new Vector<Media>();
        if (printService.isAttributeCategorySupported(clazz)) {
            final Object supportedAttributeValues = printService.getSupportedAttributeValues(clazz, docFlavor, set);
            if (supportedAttributeValues instanceof Media[]) {
                for (final Media media : (Media[]) supportedAttributeValues) {
                    if (media instanceof MediaTray) {
                        vector.add(media);
                    }
                }
            }
        }
        vector.trimToSize();
        return vector;
    }

    public short[] getPrinterBins(final String printer) {
        return ENativeMethods.getPrinterBins(printer);
    }

    public void setDefaultSource(final PrinterJob printerJob, final short source) {
        ENativeMethods.setDefaultSourceToData(printerJob, source);
    }

    @Override
    public String[] getBinNames(final String printer) {
        return ENativeMethods.getPrinterBinNames(printer);
    }

    public short[] getBinsForPrinter(final String printer) {
        return ENativeMethods.getPrinterBins(printer);
    }

    public static void setPrinterNames(final String[] printerNames) {
        PrintController.printerNames = printerNames;
    }

    public static String[] getPrinterNameList() {
        return PrintController.printerNames;
    }

    @Override
    public void setDialogDisabled(final boolean dialogDisabled) {
        this.dialogDisabled = dialogDisabled;
    }

    public boolean isDialogDisabled() {
        return this.dialogDisabled;
    }

    @Override
    public void setFileMode(final boolean fileMode) {
        this.fileMode = fileMode;
    }

    public boolean isFileMode() {
        return this.fileMode;
    }

    @Override
    public void setFinished(final boolean finished) {
        this.finished = finished;
    }

    public boolean isFinished() {
        return this.finished;
    }

    @Override
    public PrintSettings getSettings(final SheetContext source) {
        return this.getSettingsFromDoor((SheetContext) source);
    }

    /**
     * Lazily creates default settings for the sheet context and attaches them, so later calls get
     * the same object.
     */
    public PrintSettings getSettingsFromDoor(final SheetContext sheetContext) {
        PrintSettings printSettings = sheetContext.getPrintSettings();
        if (printSettings == null) {
            printSettings = new PrintSettings();
            printSettings.loadDefaultSettings();
            printSettings.setCopies(printSettings.getDefaultCopies());
            if (printSettings.getOrientation() == 1) {
                printSettings.setOrientation((byte) 1);
            }
            else {
                printSettings.setOrientation((byte) 0);
            }
            sheetContext.setPrintSettings(printSettings);
        }
        return printSettings;
    }

    /**
     * Each type has its own owner: sheet context (type 2, only for application type 2),
     * spreadsheet view (0), help viewer (4), editor model (1 and 3) and print target (5). Missing
     * settings are created with defaults and attached. Null is returned for other types, for type
     * 2 in other application types and for type 5 without a print target.
     */
    @Override
    public PrintSettings getSettingsFor(final int type) {
        PrintSettings printSettings = null;
        if (type == 2) {
            final CallbackHandler view = this.context.getActiveView();
            if (this.context.getAppType() == 2) {
                final SheetContext sheetContext = (SheetContext) view.queryValue(46, null);
                printSettings = sheetContext.getPrintSettings();
                if (printSettings == null) {
                    printSettings = new PrintSettings();
                    printSettings.loadDefaultSettings();
                    printSettings.setCopies(printSettings.getDefaultCopies());
                    if (printSettings.getOrientation() == 1) {
                        printSettings.setOrientation((byte) 1);
                    }
                    else {
                        printSettings.setOrientation((byte) 0);
                    }
                    sheetContext.setPrintSettings(printSettings);
                }
            }
        }
        else if (type == 0) {
            final SpreadsheetView sheetView = this.context.getWorkspace().activeFrame.getSheetView();
            printSettings = sheetView.getPrintSettings();
            if (printSettings == null) {
                printSettings = new PrintSettings();
                printSettings.loadDefaultSettings();
                printSettings.setCopies(printSettings.getDefaultCopies());
                sheetView.setPrintSettings(printSettings);
            }
        }
        else if (type == 4) {
            printSettings = HelpViewer.getInstance().getPrintSettings();
            if (printSettings == null) {
                printSettings = new PrintSettings();
                printSettings.loadDefaultSettings();
                printSettings.setCopies(printSettings.getDefaultCopies());
                HelpViewer.getInstance().setPrintSettings(printSettings);
            }
        }
        else if (type == 1 || type == 3) {
            // printDoc is resolved once, from a DocumentHandle's editor or, for an
            // EditSessionHandler view, from the text frame's editor.
            if (this.printDoc == null) {
                final CallbackHandler view = this.context.getActiveView();
                if (view instanceof DocumentHandle) {
                    this.printDoc = ((DocumentHandle) view).getCurrentEditor();
                }
                else if (view instanceof EditSessionHandler) {
                    this.printDoc = this.context.getWorkspace().getTextFrame().getEditor();
                }
            }
            printSettings = this.printDoc.getModel().getPrintSettings();
            if (printSettings == null) {
                printSettings = new PrintSettings();
                printSettings.loadDefaultSettings();
                printSettings.setCopies(printSettings.getDefaultCopies());
                this.printDoc.getModel().setPrintSettings(printSettings);
            }
        }
        else if (type == 5) {
            final PrintTarget target = PrintTarget.getInstance();
            if (target != null) {
                printSettings = target.getPrintSettings();
                if (printSettings == null) {
                    printSettings = new PrintSettings();
                    printSettings.loadDefaultSettings();
                    printSettings.setCopies(printSettings.getDefaultCopies());
                    target.setPrintSettings(printSettings);
                }
            }
        }
        return printSettings;
    }

    public PrintSettings getSheetSettings(final SpreadsheetView spreadsheetView) {
        PrintSettings printSettings = spreadsheetView.getPrintSettings();
        if (printSettings == null) {
            printSettings = new PrintSettings();
            printSettings.loadDefaultSettings();
            printSettings.setCopies(printSettings.getDefaultCopies());
            spreadsheetView.setPrintSettings(printSettings);
        }
        return printSettings;
    }

    /**
     * Mirrors getSettingsFor: the settings become the owner's settings for that type, and nothing
     * is stored where getSettingsFor would find no owner.
     */
    public void storeSettings(final int type, final PrintSettings printSettings) {
        if (type == 2) {
            final CallbackHandler view = this.context.getActiveView();
            if (this.context.getAppType() == 2) {
                ((SheetContext) view.queryValue(46, null)).setPrintSettings(printSettings);
            }
        }
        else if (type == 0) {
            this.context.getWorkspace().activeFrame.getSheetView().setPrintSettings(printSettings);
        }
        else if (type == 4) {
            HelpViewer.getInstance().setPrintSettings(printSettings);
        }
        else if (type == 1 || type == 3) {
            if (this.printDoc == null) {
                final CallbackHandler view = this.context.getActiveView();
                if (view instanceof DocumentHandle) {
                    this.printDoc = ((DocumentHandle) view).getCurrentEditor();
                }
            }
            this.printDoc.getModel().setPrintSettings(printSettings);
        }
        else if (type == 5) {
            final PrintTarget target = PrintTarget.getInstance();
            if (target != null) {
                target.setPrintSettings(printSettings);
            }
        }
    }

    public void setChangeListener(final ChangeListener changeListener) {
        this.changeListener = changeListener;
    }

    @Override
    public void setWorkbookSettings(final Workbook2 workbook, final PrintConfig config) {
        final SpreadsheetView sheetView = ((Document2) workbook).getActiveSheet();
        if (sheetView != null) {
            sheetView.setPrintSettings((PrintSettings) config);
        }
    }

    /**
     * Returns null when the workbook has no active sheet, and otherwise existing or newly created
     * default settings.
     */
    @Override
    public PrintSettings getWorkbookSettings(final Workbook2 workbook) {
        final SpreadsheetView sheetView = ((Document2) workbook).getActiveSheet();
        if (sheetView != null) {
            PrintSettings printSettings = sheetView.getPrintSettings();
            if (printSettings == null) {
                printSettings = this.getSheetSettings(sheetView);
            }
            return printSettings;
        }
        return null;
    }

    @Override
    public void setBodySettings(final DocumentBody documentBody, final PrintConfig config) {
        final TextEditor editor = documentBody.getEditor();
        if (editor != null) {
            editor.getModel().setPrintSettings((PrintSettings) config);
        }
    }

    /**
     * Settings come from the body's editor, created with defaults when missing. As a side effect
     * printDoc is bound to the active view's editor if it was still unset.
     */
    @Override
    public PrintConfig getBodySettings(final DocumentBody documentBody) {
        final TextEditor editor = documentBody.getEditor();
        if (editor != null) {
            if (this.printDoc == null) {
                this.printDoc = ((DocumentHandle) this.context.getActiveView()).getCurrentEditor();
            }
            final PrintSettings printSettings = editor.getModel().getPrintSettings();
            if (printSettings == null) {
                final PrintSettings created = new PrintSettings();
                created.loadDefaultSettings();
                created.setCopies(created.getDefaultCopies());
                editor.getModel().setPrintSettings(created);
                return created;
            }
            return printSettings;
        }
        return null;
    }

    @Override
    public int getStatus() {
        return this.status;
    }

    public void setStatus(final int status) {
        this.status = status;
    }

    public void setPrintDoc(final TextEditor printDoc) {
        this.printDoc = printDoc;
    }

    public void setFlag(final boolean flag) {
        this.flag = flag;
    }

    public boolean isFlag() {
        return this.flag;
    }

    public TextEditor getPrintDoc() {
        return this.printDoc;
    }

    /**
     * Each entry is an int pair giving a page range, and placeholders are replaced in place in the
     * caller's arrays. Ranges entirely below the first page are skipped and reversed ranges expand
     * downwards. With first page 1 and 5 pages, ranges {2,4} and {-100,1} give pages 2, 3, 4, 1.
     * These go to filterPages, and the result is stored as pageSelection with pageIndexes built
     * from it. False means nothing printable remained.
     */
    public boolean checkPagesInRange(final Vector vector, final int type) {
        if (vector == null) {
            return true;
        }
        final int[] array = new int[vector.size()];
        final Vector<Object> pages = new Vector<Object>();
        SheetContext sheetContext = null;
        if (this.context.getViewState().mode != 2 && !ShapeUtil.inPictureExport) {
            sheetContext = (SheetContext) this.context.getActiveView().queryValue(46, null);
        }
        else {
            sheetContext = ExportContext.activeSheet;
        }
        final int selectionIndex = sheetContext.getSelectionIndex();
        for (int size = vector.size(), i = 0; i < size; ++i) {
            final int[] range = (int[]) vector.get(i);
            // -100 and -200 stand for the first and the last page
            if (range[0] == -100) {
                range[0] = selectionIndex;
            }
            if (range[1] == -200) {
                range[1] = sheetContext.getSelectionCount() + selectionIndex - 1;
            }
            if (range[0] < selectionIndex && range[1] < selectionIndex) {
                continue;
            }
            if (range[0] > range[1]) {
                for (int j = range[0]; j >= range[1]; --j) {
                    pages.add(ColorUtil.box(j));
                }
            }
            else {
                for (int j = range[0]; j <= range[1]; ++j) {
                    pages.add(ColorUtil.box(j));
                }
            }
        }
        if (pages.size() <= 0) {
            return false;
        }
        final int[] pageNumbers = new int[pages.size()];
        for (int i = 0, size = pages.size(); i < size; ++i) {
            pageNumbers[i] = (Integer) pages.get(i);
        }
        final int[] filterPages = this.filterPages(pageNumbers);
        if (filterPages != null && filterPages.length > 0) {
            this.setPageSelection(filterPages);
            this.pageIndexes = this.buildPageList(filterPages);
            if (this.pageIndexes != null && this.pageIndexes.length > 0) {
                return true;
            }
            return false;
        }
        return false;
    }

    /**
     * Keeps page numbers within the sheet's range, drops hidden pages unless hidden pages are
     * printed, and makes them zero-based: with first page 1, page 3 becomes 2. Returns null when
     * nothing is kept.
     */
    private int[] filterPages(final int[] array) {
        SheetContext sheetContext = null;
        boolean includeHidden = false;
        if (this.context.getViewState().mode != 2 && !ShapeUtil.inPictureExport) {
            sheetContext = (SheetContext) this.context.getActiveView().queryValue(46, null);
            includeHidden = this.getSettingsFor(2).isPrintHidden();
        }
        else {
            sheetContext = ExportContext.activeSheet;
            includeHidden = this.getSettingsFromDoor(ExportContext.activeSheet).isPrintHidden();
        }
        final Vector<Object> vector = new Vector<Object>();
        final int selectionCount = sheetContext.getSelectionCount();
        final int selectionIndex = sheetContext.getSelectionIndex();
        for (int length = array.length, i = 0; i < length; ++i) {
            if (array[i] <= selectionCount + selectionIndex - 1 && array[i] >= selectionIndex && (includeHidden || !sheetContext.getPage(array[i] - selectionIndex).isHidden())) {
                vector.add(ColorUtil.box(array[i] - selectionIndex));
            }
        }
        if (vector.size() <= 0) {
            return null;
        }
        final int[] result = new int[vector.size()];
        for (int size = vector.size(), j = 0; j < size; ++j) {
            result[j] = (Integer) vector.get(j);
            if (result[j] > selectionCount) {
                return null;
            }
        }
        return result;
    }

    /**
     * Returns the sheet numbers 1..n, not the selected pages. With layout 3, n comes from a
     * reflectively created handler; with other layouts it is the number of selected pages. Layout
     * 1 packs pages per sheet by index 0..5 as 2, 3, 4, 6, 9, 9 and rounds up: 7 pages at 4 per
     * sheet give 2. A count of 0 gives null.
     */
    private int[] buildPageList(final int[] array) {
        byte layoutType;
        int pagesPerSheet;
        if (this.context.getViewState().mode != 2 && !ShapeUtil.inPictureExport) {
            layoutType = this.getSettingsFor(2).getLayoutType();
            pagesPerSheet = this.getSettingsFor(2).getPagesPerSheet();
        }
        else {
            layoutType = this.getSettingsFromDoor(ExportContext.activeSheet).getLayoutType();
            pagesPerSheet = this.getSettingsFromDoor(ExportContext.activeSheet).getPagesPerSheet();
        }
        int pageCount = 0;
        if (layoutType != 3) {
            pageCount = array.length;
        }
        else {
            final CallbackHandler view = this.context.getActiveView();
            if (this.context.getAppType() == 2) {
                pageCount = ((app.view.layout.PrintHandler) ReflectUtil.newInstanceWithArgs("g.z.i.b", view)).computePageNumber(595, 841);
            }
            else if (this.context.getViewState().mode == 2 && ShapeUtil.inPictureExport) {
                pageCount = ((app.view.layout.PrintHandler) ReflectUtil.newInstanceWithArgs("g.z.i.b", ExportContext.activeView)).computePageNumber(595, 841);
            }
        }
        if (layoutType == 1 && pagesPerSheet >= 0 && pagesPerSheet < 6) {
            int perSheet;
            switch (pagesPerSheet) {
                case 0: {
                    perSheet = 2;
                    break;
                }
                case 1: {
                    perSheet = 3;
                    break;
                }
                case 2: {
                    perSheet = 4;
                    break;
                }
                case 3: {
                    perSheet = 6;
                    break;
                }
                default: {
                    perSheet = 9;
                    break;
                }
            }
            if (pageCount % perSheet == 0) {
                pageCount /= perSheet;
            }
            else {
                pageCount = pageCount / perSheet + 1;
            }
        }
        if (pageCount <= 0) {
            return null;
        }
        final int[] pages = new int[pageCount];
        for (int i = 1; i <= pageCount; ++i) {
            pages[i - 1] = i;
        }
        return pages;
    }

    /**
     * Snapshots five DocFrame options and then turns off drag, drop, snapping, auto filter and
     * frozen cells for printing; restoreGlobalOptions, called by finishJob for type 0, writes the
     * snapshot back.
     */
    public static void saveGlobalOptions(final AppContext2 appContext2) {
        final DocFrame docFrame = appContext2.getDocFrame();
        PrintController.savedOption1 = docFrame.isAllowDrag();
        PrintController.savedOption2 = docFrame.isAllowDrop();
        PrintController.savedOption3 = docFrame.isSnapEnabled();
        PrintController.savedOption4 = docFrame.getIsAutoFilterEnabled();
        PrintController.savedOption5 = docFrame.isXlseUdtEnabled(appContext2);
        docFrame.setAllowDrag(appContext2, false);
        docFrame.setAllowDrop(appContext2, false);
        docFrame.setSnapEnabled(appContext2, false);
        docFrame.setAutoFilter(appContext2, false);
        docFrame.applyFrozenCells(appContext2, false);
    }

    /**
     * The fifth snapshot, taken from isXlseUdtEnabled, is written back through applyFrozenCells.
     */
    public static void restoreGlobalOptions(final AppContext2 appContext2) {
        final DocFrame docFrame = appContext2.getDocFrame();
        docFrame.setAllowDrag(appContext2, PrintController.savedOption1);
        docFrame.setAllowDrop(appContext2, PrintController.savedOption2);
        docFrame.setSnapEnabled(appContext2, PrintController.savedOption3);
        docFrame.setAutoFilter(appContext2, PrintController.savedOption4);
        docFrame.applyFrozenCells(appContext2, PrintController.savedOption5);
    }

    /**
     * Stores the zoom through the DocFrame's writeInt69_8; getZoom reads it through readInt69_8.
     */
    public void setZoom(final int zoom) {
        this.context.getDocFrame().writeInt69_8(zoom);
    }

    public int getZoom() {
        return this.context.getDocFrame().readInt69_8();
    }

    public void setPrintType(final int printMode) {
        this.printMode = printMode;
    }

    public int getPrintType() {
        return this.printMode;
    }

    /**
     * Backed by customPaper; checkScaleAndPages lowers the margins to the minimum when it is set.
     */
    public boolean isAutoPaper() {
        return this.customPaper;
    }

    public void setAutoPaper(final boolean customPaper) {
        this.customPaper = customPaper;
    }

    public int getPageType() {
        return this.pageType;
    }

    /**
     * Static, so every controller shares this flag.
     */
    public boolean isSkipped() {
        return PrintController.skipped;
    }

    public void setSkipped(final boolean skipped) {
        PrintController.skipped = skipped;
    }

    /**
     * Null before showProgress has run and after finishJob or closeProgress has dropped the
     * dialog.
     */
    @Override
    public PrintProgress getProgress() {
        return this.progressDialog;
    }
}
