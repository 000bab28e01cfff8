/*
 * Keeps a process-wide paper table, built once when the class loads, plus per-instance page
 * settings. The table is made of the parallel arrays paperIds, paperNames and paperSizes. It is
 * filled from a native printer query, or from a built-in list when that query fails. Most instance
 * settings are cells of a document table fetched with key 600006, at row `index`. Reads fall back
 * to row 1, which holds shared defaults, and then to constants. Mode 1 instead keeps size, margins
 * and a few flags in plain fields. In mode 0, margins are also clamped to the printer's printable
 * area, which refreshLayout re-reads lazily. Instances come from of, findByName, wrap/create or
 * createAndLink, which reuse, link or allocate rows.
 */
package emo.file.print;

import app.sheet.fill.PrintNames;
import game.commonkit.ColorUtil;
import app.storage.BoxCache;
import emo.doors.DoorData;
import emo.doors.Document2;
import emo.ebeans.UIConstants;
import emo.enative.ENativeMethods;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.system.AppContext2;
import emo.system.AppPaths;
import emo.system.ErrorLog;
import document.format.PaperSizes;
import app.doc.model.TextRun;
import app.props.CellAddress;

import java.io.File;
import java.io.FileInputStream;
import java.util.Properties;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

/**
 * 页面设置管理类。
 */
public class PageSetup {
    /**
     * Paper id of the default paper; initPaperTable resets it to -1 and sets it from the native
     * default, a size match, or setDefaultPaper.
     */
    public static int defaultPaperIndex;
    /**
     * Name and [width, height] of the default paper chosen by initPaperTable; these stay null
     * until a default is found or setDefaultPaper runs.
     */
    public static String selectedPaperName;
    public static double[] selectedPaperSize;
    /** Width and height of the default paper (A4), the size setDefaultPaper selects first. */
    public static final double[] DEFAULT_PAPER_SIZE = { defaultPaperSizes()[1], defaultPaperSizes()[2] };
    /**
     * paperIds[i], paperNames[i] and paperSizes[i] describe the same paper; initPaperTable and
     * setDefaultPaper replace all three arrays together, so lookups rely on them staying aligned.
     */
    public static int[] paperIds;
    public static String[] paperNames;
    public static double[][] paperSizes;
    /**
     * Copied from defaultPaperIndex at the end of initPaperTable; getPaperId and setPaperId fall
     * back to it when row 1 has no paper id.
     */
    static int defaultPaperId;
    /**
     * Default page size in device units, taken from selectedPaperSize, or from the 21.0 x 29.7
     * conversion when no size was selected; new instances copy these into width and height.
     */
    public static double defaultWidth;
    public static double defaultHeight;
    private static boolean printerNameLoaded; // 是否加载过打印机名称
    private static boolean paperSizesLoaded; // 是否加载过纸张信息
    private static boolean forceFlag;
    /**
     * Chooses where settings live: mode 1 uses plain fields, mode 0 adds printer-bound clamping,
     * and modes 0, 2 and 4 differ in where the row link is kept (see lookupIndex).
     */
    private int mode;
    private Document2 document;
    private SheetModel2 sheet;
    /**
     * Row of `store` that holds this setup's own values; row 1 holds the shared defaults, and
     * setup rows start at 2.
     */
    public int index;
    public DoorData store;
    public static int lastIndex;

    /**
     * Mode-1-only copies of the margins; their start values come from different PaperSizes
     * constants than the store-backed defaults used by the getters.
     */
    private double leftMargin = PaperSizes.widthTwoCm;
    private double topMargin = PaperSizes.widthTwoCmAlias;
    private double rightMargin = PaperSizes.widthThreeCm;
    private double bottomMargin = PaperSizes.widthThreeCmAlias;
    private double gutter = PaperSizes.marginZero;
    private double innerMargin = PaperSizes.widthFourCm;
    private double outerMargin = PaperSizes.widthFourCmAlias;

    /**
     * Printable-area values from PrintConstants2, rounded to device units; the bound getters
     * compare margins with entries 0 and 1 directly and with entries 2 and 3 as distances from the
     * page width or height.
     */
    private float[] layoutBounds;
    /**
     * Starts true so the first bound query in mode 0 fetches the printable area; setLandscape,
     * setPaperId, setWidth and setHeight set it again.
     */
    private boolean needsRefresh = true;
    /**
     * Printer name used for the last fetch of layoutBounds; a different current printer forces a
     * refetch.
     */
    private String cachedPrinterName = "";
    /**
     * Margin differences smaller than this are ignored when clamping to layoutBounds, so rounding
     * noise does not move a margin.
     */
    double boundTolerance = Precision.toDeviceHeight(0.01);

    private boolean autoFit, pageBreak, landscapeFlag;
    /**
     * Captured from the static defaults at construction; used only in mode 1.
     */
    private double width = defaultWidth;
    private double height = defaultHeight;

    /**
     * Used by isLandscape only in mode 2 when getType() is not 1; reversed, copies and the two
     * offsets are likewise used only when the type is not 1.
     */
    public boolean landscape = true;
    public boolean reversed;
    public int copies;
    public int scale;
    /**
     * Returned by getAlignmentMode when the type is neither 1 nor 2; -1 marks that no alignment
     * has been set.
     */
    public byte alignment = -1;
    public double horizontalOffset, verticalOffset;

    /**
     * Plain per-instance state with simple accessors; none of it is written to the store.
     */
    private int offsetX, offsetY;
    private boolean visible = true;
    private int[] columnIndexes = new int[3];
    private int sortIndex;
    private boolean dirty = true;
    private boolean wrapped;

    /**
     * Leaves document and store null and index 0, so store-backed accessors need `store` assigned
     * first; only the mode-1 field paths work without it.
     */
    public PageSetup(int mode){
        this.mode = mode;
    }

    static {                // 只在程序开始时运行一次。
        // Static initializers run in text order, so DEFAULT_PAPER_SIZE is already set here;
        // loadPrinterInfo sets the two loaded flags, which initPaperTable then reads.
        loadPrinterInfo();
        initPaperTable(null, printerNameLoaded, paperSizesLoaded);
    }


    /**
     * 读取安装信息文件中的超时设置，并在限定时间内预加载打印机信息。全局方法。
     */
    private static void loadPrinterInfo() {
        Properties fr = new Properties();
        try {
            // AppPaths.getPath(7) gives the base folder; the settings file is
            // <base>/Config/InstallInfo.ini, and a missing file leaves the properties empty, so
            // nothing is preloaded.
            String iniPathStr = AppPaths.getPath(7);

            File iniFile = new File(iniPathStr.concat(File.separator).concat("Config")
                    .concat(File.separator).concat("InstallInfo.ini"));
            if (iniFile.exists()) {
                FileInputStream in = new FileInputStream(iniFile);
                fr.load(in);
                in.close();
            }
        } catch (Exception e) {
            // Read errors are only logged; the code continues with whatever properties were
            // loaded.
            ErrorLog.log(e);
        }
        String timeoutStr = fr.getProperty("getdefaultprintername_rt");
        String printerName = null;
        // Only an all-digit value is used, e.g. "3000" waits up to 3000 ms; an absent or
        // non-numeric value leaves printerNameLoaded false, and initPaperTable then falls back to
        // the built-in list.
        if (timeoutStr != null && timeoutStr.matches("[0-9]+")) {
            FutureTask<?> task = new FutureTask<>(new DefaultPrinterTask());
            // The native query runs on its own thread so that the class loader waits at most the
            // timeout; a call that times out keeps running, but its result is ignored.
            new Thread(task).start();
            try {
                // A digit string too long for a long makes Long.valueOf throw; that is caught
                // below exactly like a timeout or a task failure.
                printerName = (String) task.get(Long.valueOf(timeoutStr), TimeUnit.MILLISECONDS);
                printerNameLoaded = true;
            } catch (Exception e) {
                // Clears the calling thread's interrupt status after a failed or interrupted wait;
                // printerNameLoaded stays false.
                Thread.interrupted();
            }
        }
        // The paper query runs only on OS 0 and only with a printer name, and it waits the same
        // timeout again, so loading can take up to twice the timeout. On OS 1 paper sizes count as
        // available without this query, and other systems leave the flag false.
        if (UIConstants.OS == 0 && timeoutStr != null && timeoutStr.matches("[0-9]+") && printerName != null) {
            FutureTask<?> task = new FutureTask<>(new PaperInfoTask(printerName));
            new Thread(task).start();
            try {
                task.get(Long.valueOf(timeoutStr), TimeUnit.MILLISECONDS);
                paperSizesLoaded = true;
            } catch (Exception e) {
                Thread.interrupted();
            }
        } else if (UIConstants.OS == 1) {
            paperSizesLoaded = true;
        }
    }

    /** 加载纸张表。全局方法。 */
    public static void loadPaperTable(String printerName) {
        // Both flags are passed as true, so an empty or null name makes initPaperTable ask for the
        // default printer and then rebuild the whole table.
        initPaperTable(printerName, true, true);
    }

    /**
     * 加载纸张表。全局方法。
     */
    private static void initPaperTable(String printerName, boolean printerNameLoaded, boolean paperSizesLoaded) {
        // Reset so that a default only counts when this call finds one; any nonzero errorCode
        // makes the method fall back to setDefaultPaper at the end.
        defaultPaperIndex = -1;
        int errorCode = 0;
        // && binds tighter than ||, so this reads (OS is neither 0 nor 1) or restricted; parsing
        // still runs, but the table is then replaced by the built-in list.
        if (UIConstants.OS != 0 && UIConstants.OS != 1 || AppContext2.restricted) {
            errorCode = 1;
        }
        // When the static preload failed, the name is dropped, so the native paper query below is
        // skipped and the built-in list is used.
        if (!printerNameLoaded) {
            errorCode = 1;
            printerName = null;
        }
        if (printerNameLoaded && (printerName == null || printerName.length() == 0)) {
            try {
                // An UnsatisfiedLinkError, thrown when a native method cannot be linked, leaves
                // the name null, which routes to the fallback branch.
                printerName = PrintController.findDefaultPrinter(false);
            } catch (UnsatisfiedLinkError typeOther) {
                printerName = null;
            }
        }
        int headerCount;
        if (paperSizesLoaded && printerName != null && printerName.length() > 0) {
            // Returns a flat string array whose layout depends on the OS; each branch below
            // decodes its own layout.
            String[] unparsedInfo = ENativeMethods.getPaperAllInfo(printerName);
            int dim = 0;
            if (UIConstants.OS == 0) {
                // 依次为 n 个名称、n 组宽高、n 个纸张编号
                if (unparsedInfo != null && (headerCount = unparsedInfo.length / 4) > 0) {
                    // First pass only counts the usable entries so that the arrays can be sized
                    // exactly; entries with a null field or id 256 are left out, and parseInt
                    // throws on a non-numeric id.
                    for (int n = 0; n < headerCount; n++) { // 计算编号不为256的纸张个数。
                        if (unparsedInfo[n] == null
                                || unparsedInfo[headerCount + n * 2] == null
                                || unparsedInfo[headerCount + n * 2 + 1] == null
                                || unparsedInfo[headerCount * 3 + n] == null
                                || Integer.parseInt(unparsedInfo[headerCount * 3 + n]) == 256) {
                            continue;
                        }
                        dim++;
                    }
                    // The native default is compared with paper ids, not positions; with -1 the
                    // arrays are not built here, and the fallback at the end takes over.
                    defaultPaperIndex = ENativeMethods.getDefaultPaperIndex(printerName);
                    if (defaultPaperIndex != -1) {
                        paperNames = new String[dim];
                        paperIds = new int[dim];
                        paperSizes = new double[dim][2];
                        // n walks the raw entries and m the kept ones. A null field stops the fill
                        // and sets errorCode, so setDefaultPaper then replaces the partly filled
                        // arrays.
                        for (int n = 0, m = 0; n < headerCount; n++) {
                            if (unparsedInfo[n] == null
                                    || unparsedInfo[headerCount + n * 2] == null
                                    || unparsedInfo[headerCount + n * 2 + 1] == null
                                    || unparsedInfo[headerCount * 3 + n] == null) {
                                errorCode = 1;
                                break;
                            }
                            if (Integer.parseInt(unparsedInfo[headerCount * 3 + n]) != 256) {
                                paperNames[m] = unparsedInfo[n];
                                // Native sizes are divided by 100 and passed through
                                // Precision.toDeviceHeight, the same conversion used for the 21.0
                                // x 29.7 default; e.g. 2100 becomes toDeviceHeight(21.0).
                                paperSizes[m][0] = Precision.toDeviceHeight((Integer.parseInt(unparsedInfo[headerCount + n * 2]) / 100.0));
                                paperSizes[m][1] = Precision.toDeviceHeight((Integer.parseInt(unparsedInfo[headerCount + n * 2 + 1]) / 100.0));
                                paperIds[m] = Integer.parseInt(unparsedInfo[headerCount * 3 + n]);
                                // When the native default id is a kept paper, its size and name
                                // become the selected default.
                                if (defaultPaperIndex == paperIds[m]) {
                                    selectedPaperSize = new double[2];
                                    selectedPaperSize[0] = paperSizes[m][0];
                                    selectedPaperSize[1] = paperSizes[m][1];
                                    defaultPaperIndex = paperIds[m];
                                    selectedPaperName = paperNames[m];
                                }
                                m++;
                            } else {
                                // Entries with id 256 are not added to the table, but one can
                                // still become the selected default when the native default is
                                // 256. A size of 2100 x 2970 is skipped, and so is any entry whose
                                // width is 2100 or whose height is 2970.
                                if (defaultPaperIndex == 256) {

                                    if (Integer.parseInt(unparsedInfo[headerCount + n * 2]) != 2100 && Integer.parseInt(unparsedInfo[headerCount + n * 2 + 1]) != 2970) {
                                        selectedPaperSize = new double[2];
                                        selectedPaperSize[0] = Precision.toDeviceHeight((Integer.parseInt(unparsedInfo[headerCount + n * 2]) / 100.0));
                                        selectedPaperSize[1] = Precision.toDeviceHeight((Integer.parseInt(unparsedInfo[headerCount + n * 2 + 1]) / 100.0));
                                        defaultPaperIndex = Integer.parseInt(unparsedInfo[headerCount * 3 + n]);
                                        selectedPaperName = unparsedInfo[n];
                                    }
                                }
                            }
                        }
                    }
                } else {
                    errorCode = 1;
                }
            } else if (UIConstants.OS == 1) {
                headerCount = 0;

                // 每三项一组：名称及两个尺寸；末项为默认纸张的序号
                if (unparsedInfo != null && (headerCount = unparsedInfo.length / 3) > 0) {
                    int defaultNum = Integer.parseInt(unparsedInfo[unparsedInfo.length - 1]);

                    // Triples with a null or a zero size are skipped, both when counting and when
                    // filling; Double.valueOf throws on a non-numeric size.
                    for (int n = 0; n < headerCount; n++) { // 计算尺寸不为0的纸张个数。
                        if (unparsedInfo[3 * n]== null
                                || unparsedInfo[3 * n + 1] == null
                                || unparsedInfo[3 * n + 2] == null
                                || Double.valueOf(unparsedInfo[n * 3 + 2]) == 0
                                || Double.valueOf(unparsedInfo[n * 3 + 1]) == 0
                                ) {
                            continue;
                        }
                        dim++;
                    }

                    paperNames = new String[dim];
                    paperIds = new int[dim];
                    paperSizes = new double[dim][2];

                    for (int n = 0,m = 0; n < headerCount; n++) {
                        if (unparsedInfo[3 * n]== null
                                || unparsedInfo[3 * n + 1] == null
                                || unparsedInfo[3 * n + 2] == null
                                || Double.valueOf(unparsedInfo[n * 3 + 2]) == 0
                                || Double.valueOf(unparsedInfo[n * 3 + 1]) == 0
                                ) {
                            continue;
                        }
                        paperNames[m] = unparsedInfo[n*3];
                        // The width comes from the third item of the triple and the height from
                        // the second, and both are used without unit conversion, unlike the OS 0
                        // branch.
                        paperSizes[m][0] = Double.valueOf(unparsedInfo[n * 3 + 2]);
                        paperSizes[m][1] = Double.valueOf(unparsedInfo[n * 3 + 1]);
                        // Ids are not supplied here, so they are matched against the built-in
                        // standard sizes; papers matching none get -1, and several papers can
                        // share it.
                        paperIds[m] = findStandardPaperId(paperSizes[m][0],paperSizes[m][1]);

                        // defaultNum counts raw triples, skipped ones included, so it is compared
                        // with n rather than m.
                        if (n == defaultNum) {
                            selectedPaperSize = new double[2];
                            selectedPaperSize[0] = paperSizes[m][0];
                            selectedPaperSize[1] = paperSizes[m][1];
                            selectedPaperName = paperNames[m];
                            defaultPaperIndex = paperIds[m];
                        }
                        m++;
                    }
                } else {
                    errorCode = 1;
                }
            }
        } else {
            errorCode = 1;
        }
        // On systems other than OS 1, a missing default id is recovered by matching the selected
        // size in the new table; if that also fails, the built-in list is used.
        if (defaultPaperIndex == -1 && UIConstants.OS != 1) {
            if (selectedPaperSize != null && paperSizes != null) defaultPaperIndex = findPaperIdBySize(selectedPaperSize[0], selectedPaperSize[1]);
            if (defaultPaperIndex==-1) {
                errorCode = 1;
            }
        }
        if (errorCode != 0) {
            // Any error replaces the whole table with the built-in list, even when native parsing
            // partly succeeded.
            setDefaultPaper();
        }
        defaultWidth = selectedPaperSize == null ? Precision.toDeviceHeight(21.0) : selectedPaperSize[0];
        defaultHeight = selectedPaperSize == null ? Precision.toDeviceHeight(29.7) : selectedPaperSize[1];
        // Instances read defaultPaperId, not defaultPaperIndex, so later loads reach the instance
        // fallbacks only through this copy.
        defaultPaperId = defaultPaperIndex;
    }

    /**
     * Returns the id at the position of the first paper whose name equals `name`; a null name, no
     * table, or no match gives -1, and `i < n` guards arrays of different lengths.
     */
    public static int getPaperIdByName(String name) {
        String[] paperNames = PageSetup.paperNames;
        int[] paperIds = PageSetup.paperIds;
        if (name == null || paperNames == null || paperIds == null) return -1;
        int length = paperNames.length;
        int n = paperIds.length;
        for (int i = 0; i < length; i++) {
            if (name.equals(paperNames[i]) && i < n) return paperIds[i];
        }
        return -1;
    }

    /**
     * Reverse of getPaperIdByName: the first position whose id matches gives the name; -1, no
     * table, or no match gives null.
     */
    public static String getPaperNameById(int index) {
        String[] paperNames = PageSetup.paperNames;
        int[] paperIds = PageSetup.paperIds;
        if (index == -1 || paperNames == null || paperIds == null) return null;
        int length = paperNames.length;
        int n = paperIds.length;
        for (int i = 0; i < n; i++) {
            if (paperIds[i] == index && i < length)
                return paperNames[i];
        }
        return null;
    }

    /**
     * 强制设置为默认纸张(A4)。全局方法。
     */
    private static void setDefaultPaper() {
        double[] defaultPaper = defaultPaperSizes();
        if (defaultPaper != null) {
            defaultPaperIndex = (int) defaultPaper[0];
            selectedPaperSize = new double[]{defaultPaper[1], defaultPaper[2]};
            selectedPaperName = "A4(21x29.7 厘米)";
            // These names, the ids below and the rows of PaperSizes.STANDARD_SIZES are parallel,
            // and findStandardPaperId uses the same id order, so all four lists must stay aligned.
            paperNames = new String[] {
                    "A3(29.7x42 厘米)",
                    "A4(21x29.7 厘米)",
                    "A5(14.8x21 厘米)",
                    "B4(25x35.4 厘米)",
                    "B5(18.2x25.7 厘米)",
                    "信函(8 1/2x11 英寸)",
                    "8 开(260x368 毫米)",
                    "16 开(184x260 毫米)",
                    "32 开(130x184 毫米)",
                    "大 32 开(140x203 毫米)",
                    };
            paperIds = new int[] {7,9,11,12,13,1,1000,1001,1002,1003};
            paperSizes = PaperSizes.STANDARD_SIZES;
        }
    }

    /** 默认纸张信息：[0] 纸张编号，[1] 宽，[2] 高。 */
    private static double[] defaultPaperSizes() {
        switch (1) {
            case 0:
                return new double[] { 0, Precision.roundToDevice(8.5), Precision.roundToDevice(11.0) };
            case 1:
            case 2:
            case 3:
                return new double[] { 9, Precision.toDeviceHeight(21.0), Precision.toDeviceHeight(29.7) };
            default:
                return new double[] { 9, Precision.toDeviceHeight(21.0), Precision.toDeviceHeight(29.7) };
        }
    }

    /**
     * Stored as an Integer in column 36 of this row; an absent or non-Integer value reads as 600.
     */
    public int getTileWidth() {
        Object property = store.getValue(index, 36);
        return property instanceof Integer ? (Integer) property : 600;
    }

    public void setTileWidth(int value) {
        store.putInt(index, 36, value);
    }

    public int getTileHeight() {
        Object property = store.getValue(index, 37);
        return property instanceof Integer ? (Integer) property : 600;
    }

    public void setTileHeight(int value) {
        store.putInt(index, 37, value);
    }

    public int getIndex() {
        return index;
    }

    /**
     * Type 1 marks named setups made by createAndLink, which findByName and collectByType select;
     * allocIndex first writes 2, and rows with nothing stored read as 0.
     */
    public byte getType() {
        Object property = store.getValue(index, 1);
        return property instanceof Byte ? (Byte) property : 0;
    }

    public void setType(byte type) {
        store.putObject(index, 1, type);
    }

    public String getTitle() {
        Object property = store.getValue(index, 2);
        return property instanceof String ? (String) property : PaperSizes.nullText;
    }

    public void setTitle(String title) {
        store.putObject(index, 2, title);
    }

    public byte getLevel() {
        Object property = store.getValue(index, 3);
        return property instanceof Byte ? (Byte) property : 0;
    }

    public void setLevel(byte value) {
        store.putObject(index, 3, value);
    }

    /**
     * Mode 1 reads the field, mode 2 with a type other than 1 reads the public `landscape`, and
     * everything else reads flag bit 1; e.g. mode 2, type 1, no stored flags gives 34889, whose
     * bit 1 is set, so the result is true.
     */
    public boolean isLandscape() {
        return mode == 1 ? landscapeFlag : mode == 2 && getType() != 1 ? landscape : hasFlag(1);
    }

    /**
     * Only the flag branch sets needsRefresh, so the printer bounds are re-read for the new
     * orientation; the mode-1 and mode-2 field branches leave the cached bounds alone.
     */
    public void setLandscape(boolean flag) {
        if (mode == 1) {
            landscapeFlag = flag;
        } else if (mode == 2 && getType() != 1) {
            landscape = flag;
        } else {
        setFlag(1, flag);
        needsRefresh = true;
        }
    }

    public boolean isReversed() {
        return getType() != 1 ? reversed : hasFlag(2);
    }

    /**
     * Uses the same type test as isReversed, so a value set while the type is 1 is not seen after
     * the type changes.
     */
    public void setReversed(boolean value) {
        if (getType() == 1) {
            setFlag(2, value);
        } else {
            reversed = value;
        }
    }

    public boolean isLocked() {
        return hasFlag(4);
    }

    public void setLocked(boolean value) {
        setFlag(4, value);
    }

    /**
     * The lookup is this row, then row 1 column 24, then 100. setScale stores null for 100, so a
     * shared value in row 1 then applies to this row.
     */
    public int getScale() {
        Object property = store.getValue(index, 24);
        if (property == null) {
            property = store.getValue(1, 24);
        }
        return property instanceof Integer ? (Integer) property : 100;
    }

    public void setScale(int value) {
        // Values equal to the built-in default are stored as null to keep the row sparse;
        // setCopyCount and setSheetCount do the same with 1.
        store.putObject(index, 24, value == 100 ? null : ColorUtil.box(value));
    }

    public int getCopyCount() {
        Object property = store.getValue(index, 27);
        if (property == null) {
            property = store.getValue(1, 27);
        }
        return property instanceof Integer ? (Integer) property : 1;
    }

    public void setCopyCount(int value) {
        store.putObject(index, 27, value == 1 ? null : ColorUtil.box(value));
    }

    public int getSheetCount() {
        Object property = store.getValue(index, 26);
        if (property == null) {
            property = store.getValue(1, 26);
        }
        return property instanceof Integer ? (Integer) property : 1;
    }

    public void setSheetCount(int value) {
        store.putObject(index, 26, value == 1 ? null : ColorUtil.box(value));
    }

    /**
     * Modes 0 and 1 derive the id from the current size, swapping the sides when landscape so that
     * the table is searched in portrait order; e.g. a landscape 29.7 x 21 page is looked up as 21
     * x 29.7. Other modes read column 4 of this row, then of row 1, then defaultPaperId.
     */
    public int getPaperId() {
        if (mode == 1 || mode == 0) {
            return findPaperIdBySize(isLandscape() ? getHeight() : getWidth(), isLandscape() ? getWidth() : getHeight());
        }
        Object property = store.getValue(index, 4);
        if (property instanceof Integer) {
            return (Integer) property;
        }
        property = store.getValue(1, 4);
        if (property == null) {
            property = store.getValue(1, 4);
        }
        return property instanceof Integer ? (Integer) property : defaultPaperId;
    }

    /**
     * Ids from 1 to 118 that appear in the table are returned as they are; ids out of range or
     * absent from the table are resolved by size instead. With no table the result is -2 on OS 1
     * and -1 elsewhere.
     */
    public static int findPaperId(int index, double w, double h) {
        if (paperIds == null || paperSizes == null) {
            return UIConstants.OS == 1 ? -2 : -1;
        }
        if (index <= 0 || index > 118) {
            return findPaperIdBySize(w, h);
        }

        for (int i = paperIds.length; i-- > 0; ) {
            if (paperIds[i] == index) {
                return index;
            }
        }
        return findPaperIdBySize(w, h);
    }

    /**
     * The ids are parallel to the rows of PaperSizes.STANDARD_SIZES; each side must lie within
     * toDeviceHeight(0.5) of the row, so a size near the second row gives 9, and no match gives
     * -1.
     */
    public static int findStandardPaperId(double w, double h) {
        int[] typeIds = {7, 9, 11, 12, 13, 1, 1000, 1001, 1002, 1003 };
        double threshold = Precision.toDeviceHeight(0.5);
        for (int i = 0, n = typeIds.length; i < n; i++) {
            if (Math.abs(PaperSizes.STANDARD_SIZES[i][0] - w) < threshold
                    && Math.abs(PaperSizes.STANDARD_SIZES[i][1] - h) < threshold) {
                return typeIds[i];
            }
        }
        return -1;
    }

    /**
     * Matches portrait-ordered sizes within toDeviceHeight(0.5) per side, first match winning;
     * callers must swap the sides for landscape pages, as getPaperId does.
     */
    public static int findPaperIdBySize(double w, double h) {
        double threshold = Precision.toDeviceHeight(0.5);
        int n;
        if (paperSizes != null && (n = paperSizes.length) > 0 && paperIds != null) {
            int m = paperIds.length;
            for (int i = 0; i < n && i < m; i++) {
                if (Math.abs(paperSizes[i][0] - w) < threshold
                        && Math.abs(paperSizes[i][1] - h) < threshold) {
                    return paperIds[i];
                }
            }
        }
        return UIConstants.OS == 1 ? -2 : -1;
    }

    /**
     * Same tolerance match as findPaperIdBySize, but returns the paper's name, or null when
     * nothing matches.
     */
    public static String findPaperNameBySize(double w, double h) {
        double threshold = Precision.toDeviceHeight(0.5);
        int n;
        if (paperSizes != null && (n = paperSizes.length) > 0 && paperIds != null) {
            for (int i = 0; i < n; i++) {
                if (Math.abs(paperSizes[i][0] - w) < threshold
                        && Math.abs(paperSizes[i][1] - h) < threshold) {
                    return paperNames[i];
                }
            }
        }
        return null;
    }

    /**
     * Copies the size into the caller's two-slot array and returns true; on false the array is
     * left unchanged, and `name` must not be null while the table is non-empty.
     */
    public static boolean getPaperSize(String name, double[] size) {
        int n;
        if (size == null || size.length != 2 || paperNames == null || (n = paperNames.length) <= 0 || paperSizes == null) return false;
        for (int i = 0; i < n; i++) {
            if (name.equals(paperNames[i])) {
                size[0] = paperSizes[i][0];
                size[1] = paperSizes[i][1];
                return true;
            }
        }
        return false;
    }

    public static boolean hasPaperName(String name) {
        int n;
        if (paperNames == null || (n = paperNames.length) <= 0) return false;
        for (int i = 0; i < n; i++) {
            if (name.equals(paperNames[i])) {
                return true;
            }
        }
        return false;
    }

    /**
     * The id is compared with the row-1 id, or with defaultPaperId when row 1 has none, and stored
     * as null when equal. needsRefresh is set so the printable area is re-read for the new paper.
     */
    public void setPaperId(int paperId) {
        double defaultPaperId = PageSetup.defaultPaperId;
        Object property = store.getValue(1, 4);
        if (property != null) {
            defaultPaperId = (Integer) property;
        }
        store.putObject(index, 4, paperId == defaultPaperId ? null : ColorUtil.box(paperId));
        needsRefresh = true;

        int temp = 0;//temp为纸张尺寸的下标
        // The loop does not stop early, so the last matching position wins; when no id matches,
        // temp stays 0, and the first paper's size is applied.
        for (int i = 0; i < paperIds.length; i++) {
            if (paperIds[i] == paperId)
                temp = i;
        }
        // The stored width and height follow the current orientation, so a landscape page gets the
        // table's height as its width.
        if (isLandscape()) {
            setWidth(paperSizes[temp][1]);
            setHeight(paperSizes[temp][0]);
        } else {
            setWidth(paperSizes[temp][0]);
            setHeight(paperSizes[temp][1]);
        }
    }

    /**
     * A negative id (-1 or -2) is retried by size; ids still unmatched give the fixed custom-size
     * text instead of null.
     */
    public String getPaperName() {
        if (paperIds == null || paperNames == null) return null;
        int id = getPaperId();
        if (id < 0) {
            id = findPaperIdBySize(isLandscape() ?getHeight() : getWidth(), isLandscape() ? getWidth() : getHeight() );
        }
        if (id == -1)
            return "自定义尺寸";
        for (int i = 0, n = paperIds.length; i < n; i++) {
            if (paperIds[i] == id) {
                return paperNames[i];
            }
        }
        return "自定义尺寸";
    }

    public int getWidthInt() {
        return (int) Precision.toPixels(getWidth());
    }

    /**
     * A positive stored width wins, and a zero or negative one reads as defaultWidth. With no own
     * width, row 1 is read with its columns swapped when landscape outside mode 2, because
     * initStore writes row 1 in portrait order; e.g. landscape mode 0 then reads row 1 column 6.
     */
    public double getWidth() {
        if (mode == 1) {
            return width;
        }
        Object property = store.getValue(index, 5);
        if (property instanceof Double) {
            return ((Double) property) > 0 ? ((Double) property) : defaultWidth;
        }
        if (isLandscape() && mode != 2) {
            property = store.getValue(1, 6);
        } else {
            property = store.getValue(1, 5);
        }
        return property instanceof Double ? (Double) property : defaultWidth;
    }

    public void setWidth(double v) {
        if (mode == 1) {
            width = v;
        } else {
            double defaultWidth = PageSetup.defaultWidth;
            Object property = store.getValue(1, 5);
            if (property != null) {
                ((Double) property).doubleValue();
            }
            // Unlike the margins, the width is stored even when it equals the default, and
            // needsRefresh is set because the printable-area query takes the page size.
            store.putObject(index, 5, BoxCache.boxDouble(v));
            needsRefresh = true;
        }
    }

    public double getPrintableWidth() {
        // Example: width 21.0, subtracted bounds 3.17 and 3.17, and a gutter of 0.5 with binding
        // mode 0 give 21.0 - 3.17 - 3.17 - 0.5 = 14.16; in binding mode 1 the gutter is taken from
        // the height instead.
        return getWidth() - getBottomBound() - getRightBound() - (getBindingMode() == 1 ? 0 : getGutter());
    }

    public int getPrintableWidthInt() {
        return (int) Precision.toPixels(getPrintableWidth());
    }

    public int getHeightInt() {
        return (int) Precision.toPixels(getHeight());
    }

    public double getHeight() {
        if (mode == 1) {
            return height;
        }
        Object property = store.getValue(index, 6);
        if (property instanceof Double) {
            return ((Double) property) > 0 ? ((Double) property) : defaultHeight;
        }
        if (isLandscape() && mode != 2) {
            property = store.getValue(1, 5);
        } else {
            property = store.getValue(1, 6);
        }
        return property instanceof Double ? (Double) property : defaultHeight;
    }

    public void setHeight(double v) {
        if (mode == 1) {
            height = v;
        } else {
        double defaultHeight = PageSetup.defaultHeight;
        Object property = store.getValue(1, 6);
        if (property != null) {
            ((Double) property).doubleValue();
        }
        store.putObject(index, 6, BoxCache.boxDouble(v));
        needsRefresh = true;
        }
    }

    public double getPrintableHeight() {
        // Example: height 29.7, subtracted bounds 2.54 and 2.54, and binding mode 1 with a gutter
        // of 0.5 give 29.7 - 2.54 - 2.54 - 0.5 = 24.12; in the other binding modes the gutter is
        // taken from the width.
        return getHeight() - getLeftBound() - getTopBound() - (getBindingMode() == 1 ? getGutter() : 0);
    }

    public int getPrintableHeightInt() {
        return (int) Precision.toPixels(getPrintableHeight());
    }

    /**
     * 纸张高度减去内侧与外侧边距。
     */
    public double getContentHeight() {
        return getHeight() - getInnerMargin() - getOuterMargin();
    }

    public int getContentHeightInt() {
        return (int) Precision.toPixels(getHeight() - getInnerMargin() - getOuterMargin());
    }

    /**
     * Types 1 and 2 read column 7 of this row, then of row 1, then 0; other types return the
     * alignment field, which starts at -1.
     */
    public byte getAlignmentMode() {
        if (getType() == 1 || getType() == 2) {
            Object property = store.getValue(index, 7);
            if (property == null) {
                property = store.getValue(1, 7);
            }
            return property instanceof Byte ? (Byte) property : 0;
        }
        return alignment;
    }

    public void setAlignmentMode(byte alignmentMode) {
        if (getType() == 1 || getType() == 2) {
            store.putObject(index, 7, alignmentMode == 0 ? null : alignmentMode);
        } else {
            alignment = alignmentMode;
        }
    }

    public double getHorizontalOffset() {
        if (getType() == 1) {
            Object property = store.getValue(index, 8);
            if (property == null) {
                property = store.getValue(1, 8);
            }
            return property instanceof Double ? (Double) property : PaperSizes.marginZero;
        }
        return horizontalOffset;
    }

    public void setHorizontalOffset(double horizontalOffset) {
        if (getType() == 1) {
            store.putObject(index, 8, horizontalOffset == PaperSizes.marginZero ? null : BoxCache.boxDouble(horizontalOffset));
        } else {
            this.horizontalOffset = horizontalOffset;
        }
    }

    public double getVerticalOffset() {
        if (getType() == 1) {
            Object property = store.getValue(index, 9);
            if (property == null) {
                property = store.getValue(1, 9);
            }
            return property instanceof Double ? (Double) property : PaperSizes.marginZero;
        }
        return verticalOffset;
    }

    public void setVerticalOffset(double verticalOffset) {
        if (getType() == 1) {
            store.putObject(index, 9, verticalOffset == PaperSizes.marginZero ? null : BoxCache.boxDouble(verticalOffset));
        } else {
            this.verticalOffset = verticalOffset;
        }
    }

    /**
     * Column 25 is written by setScaleValue, not by putScaleValue; getScaleValue and putScaleValue
     * use the separate `scale` field.
     */
    public int getColorDepth() {
        if (getType() == 1) {
            Object property = store.getValue(index, 25);
            if (property == null) {
                property = store.getValue(1, 25);
            }
            return property instanceof Integer ? (Integer) property : 1;
        }
        return copies;
    }

    public void setScaleValue(int value) {
        if (getType() == 1) {
            store.putObject(index, 25, value == 1 ? null : ColorUtil.box(value));
        } else {
            copies = value;
        }
    }

    public int getScaleValue() {
        return scale;
    }

    public void putScaleValue(int value) {
        scale = value;
    }

    public void setSmoothFlag(boolean flag) {
        setFlag(8, flag);
    }

    public boolean isSmoothFlag() {
        return hasFlag(8);
    }

    public int getLeftBoundInt() {
        return (int) Precision.toPixels(getLeftBound());
    }

    /**
     * In modes other than 1 the lookup is this row, then row 1 column 11, then
     * PaperSizes.marginOne. Margin setters do not set needsRefresh, because the printable-area
     * query does not take margins.
     */
    public double getLeftMargin() {
        if (mode == 1) {
            return leftMargin;
        }
        Object property = store.getValue(index, 11);
        if (property == null) {
        property = store.getValue(1, 11);
        }
        return property instanceof Double ? (Double) property : PaperSizes.marginOne;
    }

    public void setLeftMargin(double leftMargin) {
        if (mode == 1) {
            this.leftMargin = leftMargin;
        } else {
        store.putObject(index, 11, leftMargin == PaperSizes.marginOne ? null : BoxCache.boxDouble(leftMargin));
        }
    }

    public int getHeaderHeightInt() {
        return (int) Precision.toPixels(getHeaderHeight());
    }

    /**
     * 获取页眉高度。
     */
    public double getHeaderHeight() {
        Object property = store.getValue(index, 12);
        if (property == null) {
            property = store.getValue(1, 12);
        }
        double headerHeight = PaperSizes.marginThreeExtended;
        if (property == null && document.getObject(265537) == null) {
            if (headerHeight > getLeftBound()) {
                headerHeight = getLeftBound();
                setHeaderHeight(headerHeight);
            }
        }
        return property instanceof Double ?((Double) property) : headerHeight;
    }

    public void setHeaderHeight(double headerHeight) {
        // In binding mode 1 the gutter is subtracted before storing, e.g. 1.5 with a gutter of 0.5
        // stores 1.0; getHeaderHeight returns the stored value as it is.
        if (getBindingMode() == 1)
            headerHeight -= getGutter();
        store.putObject(index, 12, headerHeight == PaperSizes.marginThreeExtended ? null : BoxCache.boxDouble(headerHeight));
    }

    public double getContentLeft() {
        return getLeftBound() + (getBindingMode() == 1 ? getGutter() : 0);
    }

    /**
     * Takes the larger of the header height and the left bound, adds the gutter in binding mode 1,
     * then truncates to pixels.
     */
    public int getContentTopInt() {
        return (int) Precision.toPixels(Math.max(getHeaderHeight(), getLeftBound()) + (getBindingMode() == 1 ? getGutter() : 0));
    }

    public int getTopBoundInt() {
        return (int) Precision.toPixels(getTopBound());
    }

    public double getTopMargin() {
        if (mode == 1) {
            return topMargin;
        }
        Object property = store.getValue(index, 13);
        if (property == null) {
        property = store.getValue(1, 13);
        }
        return property instanceof Double ? (Double) property : PaperSizes.marginOneAlt;
    }

    public void setTopMargin(double topMargin) {
        if (mode == 1) {
            this.topMargin = topMargin;
        } else {
        store.putObject(index, 13, topMargin == PaperSizes.marginOneAlt ? null : BoxCache.boxDouble(topMargin));
        }
    }

    public int getFooterHeightInt() {
        return (int) Precision.toPixels(getFooterHeight());
    }

    /**
     * Same pattern as getHeaderHeight, using column 14, PaperSizes.marginFourExtended and
     * getTopBound; it can also write to the store on read.
     */
    public double getFooterHeight() {
        Object property = store.getValue(index, 14);
        if (property == null) {
            property = store.getValue(1, 14);
        }
        double footerHeight = PaperSizes.marginFourExtended; // 页脚高度
        if (property == null && document.getObject(265537) == null) {
            if (footerHeight > getTopBound()) {
                footerHeight = getTopBound();
                setFooterHeight(footerHeight);
            }
        }
        return property instanceof Double ? (Double) property : footerHeight;
    }

    public void setFooterHeight(double footerHeight) {
        store.putObject(index, 14, footerHeight == PaperSizes.marginFourExtended ? null : BoxCache.boxDouble(footerHeight));
    }

    public int getBottomBoundInt() {
        return (int) Precision.toPixels(getBottomBound());
    }

    public double getRightMargin() {
        if (mode == 1) {
            return rightMargin;
        }
        Object property = store.getValue(index, 15);
        if (property == null) {
        property = store.getValue(1, 15);
        }
        return property instanceof Double ? (Double) property : PaperSizes.marginTwo;
    }

    public void setRightMargin(double rightMargin) {
        if (mode == 1) {
            this.rightMargin = rightMargin;
        } else {
        store.putObject(index, 15, rightMargin == PaperSizes.marginTwo ? null : BoxCache.boxDouble(rightMargin));
        }
    }

    /**
     * Adds the gutter for binding modes 1 and 2, unlike getContentLeft, which adds it only for
     * mode 1.
     */
    public double getContentRight() {
        return getBottomBound() + (getBindingMode() == 0 ? 0 : getGutter());
    }

    public int getContentRightInt() {
        return (int) Precision.toPixels(getContentRight());
    }

    public int getRightBoundInt() {
        return (int) Precision.toPixels(getRightBound());
    }

    public double getBottomMargin() {
        if (mode == 1) {
            return bottomMargin;
        }
        Object property = store.getValue(index, 16);
        if (property == null) {
        property = store.getValue(1, 16);
        }
        return property instanceof Double ? (Double) property : PaperSizes.marginTwoAlt;
    }

    public void setBottomMargin(double bottomMargin) {
        if (mode == 1) {
            this.bottomMargin = bottomMargin;
        } else {
        store.putObject(index, 16, bottomMargin == PaperSizes.marginTwoAlt ? null : BoxCache.boxDouble(bottomMargin));
        }
    }

    public int getGutterInt() {
        return (int) Precision.toPixels(getGutter());
    }

    public double getGutter() {
        if (mode == 1) {
            return gutter;
        }
        Object property = store.getValue(index, 17);
        if (property == null) {
        property = store.getValue(1, 17);
        }
        return property instanceof Double ? (Double) property : PaperSizes.marginZero;
    }

    public void setGutter(double gutter) {
        if (mode == 1) {
            this.gutter = gutter;
        } else {
            store.putObject(index, 17, gutter == PaperSizes.marginZero ? null : BoxCache.boxDouble(gutter));
        }
    }

    public int getInnerBoundInt() {
        return (int) Precision.toPixels(getInnerBound());
    }

    public double getInnerMargin() {
        if (mode == 1) {
            return innerMargin;
        }
        Object property = store.getValue(index, 18);
        if (property == null) {
            property = store.getValue(1, 18);
        }
        return property instanceof Double ? (Double) property : PaperSizes.marginThree;
    }

    public void setInnerMargin(double innerMargin) {
        if (mode == 1) {
            this.innerMargin = innerMargin;
        } else {
            store.putObject(index, 18, innerMargin == PaperSizes.marginThree ? null : BoxCache.boxDouble(innerMargin));
        }
    }

    public int getOuterBoundInt() {
        return (int) Precision.toPixels(getOuterBound());
    }

    public double getOuterMargin() {
        if (mode == 1) {
            return outerMargin;
        }
        Object property = store.getValue(index, 19);
        if (property == null) {
            property = store.getValue(1, 19);
        }
        return property instanceof Double ? (Double) property : PaperSizes.marginThreeAlt;
    }

    public void setOuterMargin(double outerMargin) {
        if (mode == 1) {
            this.outerMargin = outerMargin;
        } else {
            store.putObject(index, 19, outerMargin == PaperSizes.marginThreeAlt ? null : BoxCache.boxDouble(outerMargin));
        }
    }

    /**
     * 获取装订方式。
     */
    public int getBindingMode() {
        boolean gutterVertical = hasFlag(32), gutterHorizontal = hasFlag(262144);
        if (gutterVertical) {
            return gutterHorizontal ? 0 : 1;
        } else {
            return gutterHorizontal ? 2 : 0;
        }
    }

    /**
     * 设置装订方式。
     */
    public void setBindingMode(int mode) {
        setFlag(32, (mode & 1) != 0);
        setFlag(262144, (mode & 2) != 0);
    }

    /**
     * These print-area calls need `sheet`, which is set only by the mode-0 wrap path or by bind.
     */
    public String getSheetName() {
        return PrintNames.getPrintAreaRef(sheet.getSheet(), sheet);
    }

    public CellAddress getSheetStyle() {
        return PrintNames.getPrintAreaRange(sheet.getSheet(), sheet);
    }

    public void setSheetName(String sheetName) {
        PrintNames.setPrintArea(sheet.getSheet(), sheet, sheetName, false);
    }

    public String getSheetNote() {
        return PrintNames.getRepeatRowsRef(sheet.getSheet(), sheet);
    }

    public CellAddress getSheetNoteStyle() {
        return PrintNames.getRepeatRowsRange(sheet.getSheet(), sheet);
    }

    public String getSheetLabel() {
        return PrintNames.getRepeatColumnsRef(sheet.getSheet(), sheet);
    }

    public CellAddress getSheetLabelStyle() {
        return PrintNames.getRepeatColumnsRange(sheet.getSheet(), sheet);
    }

    public void setSheetLabels(String header, String footer) {
        PrintNames.setPrintTitles(sheet.getSheet(), sheet, new String[] { header, footer });
    }

    /**
     * Only mode 0 reads the stored value, and other modes get -1; setColorMode still writes in any
     * mode. getQuality, getResolution and getDither follow the same rule.
     */
    public byte getColorMode() {
        if (mode != 0) {
            return -1;
        }
        Object property = store.getValue(index, 28);
        if (property == null) {
        property = store.getValue(1, 28);
        }
        return property instanceof Byte ? (Byte) property : (byte) 0;
    }

    public void setColorMode(byte v) {
        store.putObject(index, 28, v == 0 ? null : v);
    }

    public byte getQuality() {
        if (mode != 0) {
            return -1;
        }
        Object property = store.getValue(index, 29);
        if (property == null) {
        property = store.getValue(1, 29);
        }
        return property instanceof Byte ? (Byte) property : (byte) 0;
    }

    public void setQuality(byte value) {
        store.putObject(index, 29, value == 0 ? null : value);
    }

    public boolean isShowGrid() {
        return hasFlag(512);
    }

    public void setTrimmed(boolean value) {
        setFlag(524288, value);
    }

    public boolean isTrimmed() {
        return hasFlag(524288);
    }

    public void setShowGrid(boolean flag) {
        setFlag(512, flag);
    }

    public boolean isHalftone() {
        return hasFlag(1024);
    }

    public void setHalftone(boolean flag) {
        setFlag(1024, flag);
    }

    public byte getResolution() {
        if (mode != 0) {
            return -1;
        }
        Object property = store.getValue(index, 30);
        if (property == null) {
        property = store.getValue(1, 30);
        }
        return property instanceof Byte ? (Byte) property : (byte) 0;
    }

    public void setResolution(byte r) {
        store.putObject(index, 30, r == 0 ? null : r);
    }

    public byte getDither() {
        if (mode != 0) {
            return -1;
        }
        Object property = store.getValue(index, 31);
        if (property == null) {
        property = store.getValue(1, 31);
        }
        return property instanceof Byte ? (Byte) property : (byte) 0;
    }

    public void setDither(byte dither) {
        store.putObject(index, 31, dither == 0 ? null : dither);
    }

    public boolean isAutoFit() {
        return mode == 1 ? autoFit : hasFlag(65536);
    }

    public void setAutoFit(boolean flag) {
        if (mode == 1) {
            autoFit = flag;
        } else {
        setFlag(65536, flag);
        }
    }

    public boolean isPageBreak() {
        return mode == 1 ? pageBreak : hasFlag(131072);
    }

    public void setPageBreak(boolean flag) {
        if (mode == 1) {
            pageBreak = flag;
        } else {
        setFlag(131072, flag);
        }
    }

    /**
     * True when any bit of the mask is set in the current flag word.
     */
    public boolean hasFlag(int flag) {
        return (getFlags() & flag) == 0 ? false : true;
    }

    /**
     * Read-modify-write of the whole word; with nothing stored it starts from the mode's default,
     * e.g. mode 1 with setFlag(4, true) stores 2048 | 4 = 2052.
     */
    private void setFlag(int flag, boolean v) {
        int flags = getFlags();
        flags = v ? flags | flag : flags & ~flag;
        setFlags(flags);
    }

    private int getFlags() {
        // Mode 5 never reads the stored word, so flag writes in mode 5 do not change what the flag
        // getters return.
        if (mode != 5) {
            Object property = store.getValue(index, 23);
            if (property instanceof Integer) {
                return (Integer) property;
            }
        }
        switch (mode) {
            case 0:
                return 0;
            case 1:
                return 2048;
            case 2:
                return 34889;
            case 4:
                return 0;
            case 5:
                return 0;
            default:
                return 0;
        }
    }

    private void setFlags(int flags) {
        // 与该模式的默认标志相同时不存储
        boolean resettable = false;
        switch (mode) {
            case 0:
                resettable = flags == 0;
                break;
            case 1:
                resettable = flags == 2048;
                break;
            case 2:
                resettable = flags == 34889;
                break;
            case 4:
                resettable = flags == 0;
                break;
            case 5:
                resettable = flags == 0;
                break;
        }
        store.putObject(index, 23, resettable ? null : ColorUtil.box(flags));
    }

    public TextRun[][] getTableCells() {
        return null;
    }

    /**
     * Mode 0 expects `store` to duplicate into a SheetModel2 and returns that model's own
     * PageSetup; all other modes build a new instance through wrap.
     */
    public static PageSetup create(Document2 doc, DoorData store, int mode) {
        switch (mode) {
            case 0:
                return ((SheetModel2) store.duplicate()).getPageSetup();
            default:
                return PageSetup.wrap(doc, store, mode);
        }
    }

    public static PageSetup of(Document2 document, int index, int mode) {
        // The index is not checked; a row that was never allocated simply reads every value from
        // row 1 or the constants.
        DoorData store = document.getObject(600006);
        return new PageSetup(index, mode, document, store);
    }

    public static PageSetup findByName(Document2 document,
                                       String setupTitle, int mode) {
        DoorData store = document.getObject(600006);
        // Scans rows from 2 and returns the first type-1 row whose column 3 equals `mode` and
        // whose title equals setupTitle, or null. Column 3 is cast to Byte, so every type-1 row
        // must have it set, as createAndLink does.
        for (int rowCount = store.getRowCount(),
             i = 2; i < rowCount; i++) {
            Object lb = store.getValue(i, 1);
            if (lb instanceof Byte
                    && ((Byte) lb).byteValue() == 1) {
                if (((Byte) store.getValue(i,
                        3)).intValue() == mode) {
                    if (setupTitle.equals(store.getValue(i, 2))) {
                        return new PageSetup(i, mode, document, store);
                    }
                }
            }
        }

        return null;
    }

    public static PageSetup wrap(Document2 document, DoorData store, int mode) {
        return new PageSetup(document, store, mode);
    }

    private PageSetup(int index, int mode, Document2 document, DoorData store) {
        this.index = index;
        this.mode = mode;
        this.document = document;
        this.store = store;
    }

    /**
     * Here the `store` argument is only the place where the row link is kept (see lookupIndex);
     * this.store is replaced by the document table before resolveIndex, because ensureInit works
     * on it.
     */
    private PageSetup(Document2 document, DoorData store, int mode) {
        this.document = document;
        this.mode = mode;
        switch (this.mode) {
            case 0:
                this.sheet = (SheetModel2) store.duplicate();
                break;
        }
        this.store = document.getObject(600006);
        this.index = resolveIndex(document, store, mode);
        // The resolved index is written back every time, so a newly allocated row is linked for
        // later lookups.
        storeIndex(document, index, mode, store);
    }

    /**
     * 获取当前的索引；找不到时分配新的索引。
     */
    public int resolveIndex(Document2 document, DoorData store, int mode) {
        // A linked positive index is reused, and zero, a negative value or no link allocates a new
        // row; the `index` field is assigned as a side effect.
        ensureInit(this.store);
        Object property = lookupIndex(document, store, mode);
        if (property instanceof Integer) {
            index = (Integer) property;
            if (index > 0) {
                return index;
            }
        }
        return allocIndex(document, mode);
    }

    public static void ensureInit(DoorData store) {
        if (!isInitialized(store)) {
            initStore(store);
        }
    }

    private static boolean isInitialized(DoorData store) {
        // Row 1 counts as set up when it has a type, paper id, width and height and no title or
        // level, so a row used by a named setup is not taken for it.
        return store.getValue(1, 1) != null
                && store.getValue(1, 2) == null
                && store.getValue(1, 3) == null
                && store.getValue(1, 4) != null
                && store.getValue(1, 5) != null
                && store.getValue(1, 6) != null;
    }

    private static void initStore(DoorData store) {
        // Row 1 receives the portrait default size, which is why getWidth and getHeight swap its
        // columns for landscape.
        store.putObject(1, 1, (byte) 0);
        store.putObject(1, 4, ColorUtil.box(defaultPaperIndex));
        store.putDouble(1, 5, defaultWidth);
        store.putDouble(1, 6, defaultHeight);
    }

    private void clearStore() {
        // Clears every column from count-1 down to 0, including type column 1, so nextFreeIndex
        // can hand the row out again.
        for (int columnCount = store.getColumnCount(index); columnCount-- > 0; ) {
            store.putObject(index, columnCount, null);
        }
    }

    private static Object lookupIndex(Document2 document, DoorData store, int mode) {
        // Mode 0 keeps the link in cell (201, 42) of the passed store, mode 2 in (100, 12), and
        // mode 4 in document cell data; any other mode has no link and always gets a new row.
        switch (mode) {
            case 0:
                return store.getValue(201, 42);
            case 2:
                return store.getValue(100, 12);
            case 4:
                return document.getCellData(600004, 1, 254);
        }

        return null;
    }

    public static int nextFreeIndex(DoorData store) {
        if (store != null) {
            int columnSize = store.getWidth();
            // Returns the first row from 2 whose column 1 is empty, scanning up to getWidth
            // inclusive; e.g. width 5 with rows 2 to 5 all taken gives 6, and a null store gives
            // -1.
            for (int i = 2; i <= columnSize; i++) {
                if (store.getValue(i, 1) == null) {
                    return i;
                }
            }
            return columnSize + 1;
        }
        return -1;
    }

    public static int allocIndex(Document2 document, int mode) {
        DoorData store = document.getObject(600006);
        int ret = nextFreeIndex(store);
        // Marks the row taken with type 2 and records the mode as its level; createAndLink then
        // changes the type to 1.
        store.putObject(ret, 1, (byte) 2);
        store.putObject(ret, 3, (byte) mode);
        return ret;
    }

    public static void storeIndex(Document2 document, int index, int mode, DoorData store) {
        switch (mode) {
            case 0:
                store.putObject(201, 42, ColorUtil.box(index));
                break;
            case 2:
                store.putObject(100, 12, ColorUtil.box(index));
                break;
            case 4:
                document.setCellData(600004, 1, 254, ColorUtil.box(index));
                break;
        }
    }

    /**
     * Returns null when no row matches; otherwise returns Object[]{String[] titles, int[] indexes}
     * in row order, built by appendPair.
     */
    public static Object[] collectByType(Document2 document, int mode) {
        DoorData store = document.getObject(600006);
        int rowSize = store.getRowCount();
        Object[] ret = null;
        for (int i = 2; i < rowSize; i++) {
            Object lb = store.getValue(i, 1);
            if (lb instanceof Byte && ((Byte) lb).byteValue() == 1) {
                if (((Byte) store.getValue(i, 3)).intValue() == mode) {
                    ret = appendPair(ret, i, (String) store.getValue(i, 2));
                }
            }
        }
        return ret;
    }

    /**
     * Each call copies both arrays one slot longer; e.g. {["A"], [3]} plus (5, "B") gives {["A",
     * "B"], [3, 5]}.
     */
    private static Object[] appendPair(Object[] oldPairs, int index, String title) {
        if (oldPairs == null) {
            return new Object[]{new String[] { title }, new int[] { index }};
        } else {
            String[] oldTitles = (String[]) oldPairs[0];
            int[] oldIndexes = (int[]) oldPairs[1];

            int oldDim = oldTitles.length;
            String[] newTitles = new String[oldDim + 1];
            int[] newIndexes = new int[oldDim + 1];

            System.arraycopy(oldTitles, 0, newTitles, 0, oldDim);
            System.arraycopy(oldIndexes, 0, newIndexes, 0, oldDim);

            newTitles[oldDim] = title;
            newIndexes[oldDim] = index;

            return new Object[] {newTitles, newIndexes};
        }
    }

    public static PageSetup createAndLink(Document2 document, int mode, String title) {
        // Order matters: row 1 is set up, then a row is allocated and given type 1, level `mode`
        // and a title, which makes it visible to findByName and collectByType. It is not linked
        // through storeIndex.
        DoorData pageSetupStore = document.getObject(600006);
        if (!isInitialized(pageSetupStore)) {
            initStore(pageSetupStore);
        }
        PageSetup ps = of(document, allocIndex(document, mode), mode);
        ps.setType((byte) 1);
        ps.setLevel((byte) mode);
        ps.setTitle(title);
        document.markModified();
        return ps;
    }

    public static void removeAt(Document2 document, int index) {
        // The mode passed here does not matter, because clearStore uses only the store and the
        // index.
        PageSetup populateApplication = of(document, index, 0);
        populateApplication.clearStore();
        document.markModified();
    }

    public static void copyAttributes(PageSetup from, PageSetup to) {
        copyAttributesInternal(from, to);
    }

    public static void copyAttributesTo(PageSetup from, PageSetup to) {
        copyAttributesInternal(from, to);
    }

    public static void copyAttributesInternal(PageSetup from, PageSetup to) {
        int fromIndex = from.index, toIndex = to.index;
        DoorData fromStore = from.store, toStore = to.store;

        // The count takes the widest of the source row, row 1 and the target row, so target
        // columns past the source's end are overwritten with null.
        int columnCount = Math.max(Math.max(fromStore.getIndexAt(fromIndex), fromStore.getIndexAt(1)), toStore.getColumnCount(toIndex));
        // Copies from count-1 down to column 4, leaving type, title and level (1 to 3) untouched;
        // source gaps are filled from row 1, so the target gets explicit values.
        for (int i = columnCount; i-- > 4; ) {
            Object fv = fromStore.getValue(fromIndex, i);
            if (fv == null) {
                fv = fromStore.getValue(1, i);
            }
            toStore.putObject(toIndex, i, fv);
        }
    }

    public static void resetIndex(Document2 document, int index) {
        DoorData store = document.getObject(600006);
        // Clears columns 0 to n inclusive, one more than clearStore reaches.
        for (int i = 0, n = store.getColumnCount(index); i <= n; i++) {
            store.putObject(index, i, null);
        }
        if (document.getObject(1010) != null) {
            for (int i = 0; i < 6; i++) {
            }
        }
    }

    public void bind(Document2 document, SheetModel2 sheet) {
        this.document = document;
        this.sheet = sheet;
    }

    public static void setForceFlag(boolean flag) {
        forceFlag = flag;
    }

    public static boolean isForceFlag() {
        return forceFlag;
    }

    public double getLeftBound() {
        refreshLayout();
        // In mode 0 with a known printable area, a margin smaller than layoutBounds[1] by more
        // than the tolerance becomes layoutBounds[1] + 1; e.g. margin 40 with bound 60 gives 61.
        // An infinite margin is returned as it is.
        if (mode==0&& layoutBounds != null && layoutBounds.length > 0) {
            double leftMargin = getLeftMargin();
            boolean b = leftMargin != Double.POSITIVE_INFINITY &&
                    (leftMargin < layoutBounds[1] && Math.abs(leftMargin - layoutBounds[1]) > boundTolerance);
            return b ? layoutBounds[1] + 1 : leftMargin;
        }
        return getLeftMargin();
    }

    public double getTopBound() {
        refreshLayout();
        // The minimum here is the page height minus layoutBounds[3]; e.g. height 1000 with a bound
        // of 950 gives 50, so a margin of 30 becomes 50.
        if (mode==0&& layoutBounds != null && layoutBounds.length > 0) {
            double topMargin = getTopMargin();
            double cellHeight = getHeight();
            boolean b = topMargin != Double.POSITIVE_INFINITY &&
                    (topMargin < cellHeight - layoutBounds[3] && Math.abs(topMargin + layoutBounds[3] - cellHeight) > boundTolerance);
            return b ? cellHeight - layoutBounds[3] : topMargin;
        }
        return getTopMargin();
    }

    public double getRightBound() {
        refreshLayout();
        if (mode==0&& layoutBounds != null && layoutBounds.length > 0) {
            // Same clamping rule, measured from the page width using layoutBounds[2].
            double rightMargin = getBottomMargin();
            double cellWidth = getWidth();
            boolean b = rightMargin != Double.POSITIVE_INFINITY &&
                    (rightMargin < cellWidth - layoutBounds[2] && Math.abs(rightMargin + layoutBounds[2] - cellWidth) > boundTolerance);
            return b ? cellWidth - layoutBounds[2] : rightMargin;
        }
        return getBottomMargin();
    }

    public double getBottomBound() {
        refreshLayout();
        if (mode==0&& layoutBounds != null && layoutBounds.length > 0) {
            // Same clamping against layoutBounds[0] directly, without the + 1 that getLeftBound
            // adds.
            double bottomMargin = getRightMargin();
            boolean b = bottomMargin != Double.POSITIVE_INFINITY &&
                    (bottomMargin < layoutBounds[0] && Math.abs(bottomMargin - layoutBounds[0]) > boundTolerance);
            return b ? layoutBounds[0] : bottomMargin;
        }
        return getRightMargin();
    }

    public double getInnerBound() {
        refreshLayout();
        if (mode==0&& layoutBounds != null && layoutBounds.length > 0) {
            double innerMargin = getInnerMargin();
            boolean b = innerMargin != Double.POSITIVE_INFINITY &&
                    (innerMargin < layoutBounds[1] && Math.abs(innerMargin - layoutBounds[1]) > boundTolerance);
            return b ? layoutBounds[1] + 1 : innerMargin;
        }
        return getInnerMargin();
    }

    public double getOuterBound() {
        refreshLayout();
        if (mode==0&& layoutBounds != null && layoutBounds.length > 0) {
            double outerMargin = getOuterMargin();
            double cellHeight = getHeight();
            boolean b = outerMargin != Double.POSITIVE_INFINITY &&
                    (outerMargin < cellHeight - layoutBounds[3] && Math.abs(outerMargin + layoutBounds[3] - cellHeight) > boundTolerance);
            // Like getTopBound, but adds 1 to the clamped value, as getLeftBound and getInnerBound
            // do.
            return b ? cellHeight - layoutBounds[3] + 1 : outerMargin;
        }
        return getOuterMargin();
    }

    /** 打印机或纸张变化后重新读取打印机的边界。 */
    private void refreshLayout() {
        // Only mode 0 consults the printer; the other modes keep layoutBounds null, so every bound
        // getter returns the plain margin.
        if (mode != 0) return;
        if (needsRefresh) {
            String printerName = PrintController.getCurrentPrinter();
            // With no printer before and none now, the refresh is dropped and layoutBounds keeps
            // its last value.
            if (cachedPrinterName.equals("") && printerName.equals("")) {
                needsRefresh = false;
            }
            if (!cachedPrinterName.equals(printerName) || needsRefresh) {
                cachedPrinterName = printerName;

                // The orientation code (0 for landscape, 1 for portrait) is combined with 2 when
                // the page settings report style 1 or 4.
                int orient = isLandscape() ? 0 : 1;
                int style = 1, duplex = 0;
                int[] sd = new PrintController(document.getContext(), 0).getPageSettings(cachedPrinterName);
                if (sd != null && sd.length > 0) {
                    style = sd[0];
                }
                if (style == 1 || style == 4) {
                    duplex = 2;
                }
                // The size is passed in hundredths of a centimetre, truncated, e.g. toCentimeters
                // giving 21.0 makes 2100.
                layoutBounds = PrintConstants2.getPrintableArea(cachedPrinterName, getPaperId(), (int) (Precision.toCentimeters(getWidth()) * 100), (int) (Precision.toCentimeters(getHeight()) * 100), orient | duplex, 100);
                if (layoutBounds != null && layoutBounds.length > 0) {
                    layoutBounds[0] = (float) Precision.roundToDevice(layoutBounds[0]);
                    layoutBounds[1] = (float) Precision.roundToDevice(layoutBounds[1]);
                    layoutBounds[2] = (float) Precision.roundToDevice(layoutBounds[2]);
                    layoutBounds[3] = (float) Precision.roundToDevice(layoutBounds[3]);
                }

                needsRefresh = false;
            }
        }
    }

    public double getDefaultLeftMargin() {
        return PaperSizes.marginOne;
    }

    public double getBaseLeftMargin() {
        return getDefaultLeftMargin();
    }

    public double getDefaultTopMargin() {
        return PaperSizes.marginOneAlt;
    }

    public double getDefaultGutter() {
        return PaperSizes.marginZero;
    }

    public double getDefaultHeight() {
        return defaultHeight;
    }

    /**
     * 获取存储的边距；尚未存储时存入默认边距。
     */
    public double[] getStoredMargins() {
        // Options slot (0, 91, 1) holds six margins in the order left, top, right, bottom, inner,
        // outer; the first call seeds the defaults and returns them.
        Object margins = document.getContext().getOptions().getValue(0, 91, 1);
        if (margins == null) {
            double[] defaultMargins = new double[] { PaperSizes.marginOne, PaperSizes.marginOneAlt,
                    PaperSizes.marginTwo, PaperSizes.marginTwoAlt,
                    PaperSizes.marginThree, PaperSizes.marginThreeAlt };
            document.getContext().getOptions().setValue(0, 91, 1, defaultMargins);
            return defaultMargins;
        }

        double[] ret = (double[]) margins;
        // When the current margins match none of the presets and differ from the stored ones, the
        // slot is overwritten with them, so this getter can write. It still returns the array read
        // before the write.
        if (!(matchesPresetA() || matchesPresetB() || matchesPresetC())) {
            double[] currMargins = new double[] { getLeftMargin(), getTopMargin(), getRightMargin(), getBottomMargin(),
                    getInnerMargin(), getOuterMargin() };
            if (getLeftMargin() != ret[0] || getTopMargin() != ret[1] || getRightMargin() != ret[2]
                    || getBottomMargin() != ret[3] || getInnerMargin() != ret[4] || getOuterMargin() != ret[5]) {
                document.getContext().getOptions().setValue(0, 91,
                        1, currMargins);
            }
            return (double[])margins;
        }
        return ret;
    }

    /**
     * 存储当前边距。
     */
    public void saveMargins() {
        double[] currMargins = null;
        // The presets are tested first, so isStoredMargins, which can itself write through
        // getStoredMargins, runs only when none of them matches.
        if (!(matchesPresetA() || matchesPresetB() || matchesPresetC() || isStoredMargins())) {
            currMargins = new double[] { getLeftMargin(), getTopMargin(), getRightMargin(), getBottomMargin(),
                    getInnerMargin(), getOuterMargin() };
        }
        if (currMargins != null) {
            document.getContext().getOptions().setValue(0, 91,
                    1, currMargins);
        }
    }

    public boolean matchesPresetA() {
        // Uses exact double equality on all six margins, so a margin off by any amount fails the
        // match.
        if (getLeftMargin() == PaperSizes.PRESET_MARGINS_A[0] && getTopMargin() == PaperSizes.PRESET_MARGINS_A[1]
                && getRightMargin() == PaperSizes.PRESET_MARGINS_A[2] && getBottomMargin() == PaperSizes.PRESET_MARGINS_A[3]
                && getInnerMargin() == PaperSizes.PRESET_MARGINS_A[4] && getOuterMargin() == PaperSizes.PRESET_MARGINS_A[5])
            return true;
        return false;
    }

    public boolean matchesPresetB() {
        if (getLeftMargin() == PaperSizes.PRESET_MARGINS_B[0] && getTopMargin() == PaperSizes.PRESET_MARGINS_B[1]
                && getRightMargin() == PaperSizes.PRESET_MARGINS_B[2] && getBottomMargin() == PaperSizes.PRESET_MARGINS_B[3]
                && getInnerMargin() == PaperSizes.PRESET_MARGINS_B[4] && getOuterMargin() == PaperSizes.PRESET_MARGINS_B[5])
            return true;
        return false;
    }

    public boolean matchesPresetC() {
        if (getLeftMargin() == PaperSizes.PRESET_MARGINS_C[0] && getTopMargin() == PaperSizes.PRESET_MARGINS_C[1]
                && getRightMargin() == PaperSizes.PRESET_MARGINS_C[2] && getBottomMargin() == PaperSizes.PRESET_MARGINS_C[3]
                && getInnerMargin() == PaperSizes.PRESET_MARGINS_C[4] && getOuterMargin() == PaperSizes.PRESET_MARGINS_C[5])
            return true;
        return false;
    }

    public boolean isStoredMargins() {
        // getStoredMargins may overwrite the slot, but this method compares against the array it
        // returns, which was read before that write.
        double[] margins = getStoredMargins();
        if (getLeftMargin() == margins[0] && getTopMargin() == margins[1]
                && getRightMargin() == margins[2] && getBottomMargin() == margins[3]
                && getInnerMargin() == margins[4] && getOuterMargin() == margins[5])
            return true;
        return false;
    }

    public int getSortIndex() {
        return sortIndex;
    }

    public void setSortIndex(int sortIndex) {
        this.sortIndex = sortIndex;
    }

    public int getOffsetX() {
        return offsetX;
    }

    public void setOffsetX(int offsetX) {
        this.offsetX = offsetX;
    }

    public int getOffsetY() {
        return offsetY;
    }

    public void setOffsetY(int offsetY) {
        this.offsetY = offsetY;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public int[] getColumnIndexes() {
        return columnIndexes;
    }

    public void setColumnIndexes(int[] columnIndexes) {
        this.columnIndexes = columnIndexes;
    }

    public boolean isWrapped() {
        return wrapped;
    }

    public void setWrapped(boolean wrapped) {
        this.wrapped = wrapped;
    }

    public void setDirty(boolean dirty) {
        this.dirty = dirty;
    }

    public boolean isDirty() {
        return dirty;
    }

    /**
     * Setting this to true makes the next mode-0 bound query fetch the printable area again.
     */
    public void setNeedsRefresh(boolean needsRefresh) {
        this.needsRefresh = needsRefresh;
    }
}
