/*
 * Gathers static printing helpers around native printer calls: printer attributes with a
 * status-code-to-text table, printable-area lookups memoized per printer, paper, orientation,
 * color and paper name, detection of two virtual printer kinds by driver name, page-range
 * expansion, string sorting, paper-size matching against PageSetup's tables, and per-document
 * printer property bytes. State is shared through static fields. refreshPrinterCache fills the
 * found flags and names that the getters and showPrinterProperties read. loadAvailablePrinters
 * fills the list that getPrinterAttributes consults before it asks the native layer. Several
 * native paths depend on UIConstants.OS being 0; other values take a different branch or return
 * early.
 */
package emo.file.print;

import emo.ebeans.UIConstants;
import emo.enative.ENativeMethods;
import emo.system.AppContext2;
import emo.system.AppPaths;
import emo.system.ErrorLog;
import emo.system.MessageBox;

import app.doc.util.TextEditor;
import app.view.layout.SheetContext;
import emo.interfaces.spreadsheet.SpreadsheetView;
import game.commonkit.ColorUtil;
import game.commonkit.CompareContext;

import java.awt.Frame;
import java.io.File;
import java.io.FileInputStream;
import java.security.AccessController;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import sun.security.action.GetPropertyAction;

/**
 * Holds no instance state: every member is static, and the static block below gives the mutable
 * fields their values when the class loads.
 */
public class PrintConstants2 {
	/**
	 * Stays null unless the static block runs with UIConstants.OS not 0.
	 */
	static String osName = null;
    public static byte printerStatusFlag = 118;
    public static int unsetIndex = -1;
    /**
     * These are the requiredState values for refreshPrinterCache: stateActive lets a printer kind
     * that was already found skip the rescan, and stateInactive forces the rescan.
     */
    public static int stateActive = 1;
    public static int stateInactive = 2;
    /**
     * Driver names are compared, ignoring case, with the first attribute the native layer reports
     * for a printer; these three mark the first virtual printer kind.
     */
    public static String founderConverterXpName = "Founder CEB Converter XP";
    public static String founderConverterName = "Founder CEB Converter";
    public static String cebConverterXpName = "CEB Converter XP";
    /**
     * These five names, down to the one two lines below the next, mark the second virtual printer
     * kind in the same comparison.
     */
    public static String sepWriterName = "SEP Writer";
    public static String sureSenseSepWriterName = "SureSense SEPWriter";
    public static String sepWriterSpName = "SEP Writer(SP)";
    public static String sepVirtualDriverName = "Sep(SP) Virtual Printer Driver";
    public static String sursenSepWriterPspName = "Sursen SEP Writer PSP";
    /** The two virtual printers, as printer kinds: the CEB converter, then the SEP writer. */
    public static final int FIRST_VIRTUAL_PRINTER = 0;
    public static final int SECOND_VIRTUAL_PRINTER = 1;
    /** The end of the virtual printer kinds: kinds from here on are no virtual printer. */
    public static final int VIRTUAL_PRINTER_END = 2;
    /** The state a virtual printer is prepared in: a printer found before is not looked up again. */
    public static final int VIRTUAL_DEFAULT = 1;
    /** The printer names under which the two virtual printers are installed. */
    public static final String FIRST_VIRTUAL_PRINTER_NAME = "Founder CEB Converter";
    public static final String SECOND_VIRTUAL_PRINTER_NAME = "SEP Writer";
    /** The paper id of A4, as PageSetup's paper table holds it. */
    public static final int PAPER_A4 = 9;
    /** The paper id of a size of the user's own, as PageSetup reports it. */
    public static final int PAPER_CUSTOM = -1;
    /**
     * The static block sets these to 0, 1 and 2, and refreshPrinterCache compares its targetIndex
     * with them; they are not final, so reassigning one changes which index asks for which kind.
     */
    public static int firstPrinterIndex;
    public static int secondPrinterIndex;
    public static int lastPrinterIndex;
    public static final int modeSingle = 1;
    public static final int modeDouble = 2;
    public static final int maxRangeLimit = 100;
    public static final int alignLeft = 0;
    public static final int alignCenter = 1;
    public static final int alignRight = 2;
    /**
     * expandPageRanges and getMaxPageNumber use the literals -100 and -200 with these meanings:
     * the range opens at the first page, or the range runs to the last page.
     */
    public static final int rangeStartMarker = -100;
    public static final int rangeEndMarker = -200;
    public static final int orientationPortrait = 0;
    public static final int orientationLandscape = 1;
    public static final byte copyNone = 0;
    public static final byte copyOne = 1;
    public static final byte copyTwo = 2;
    /**
     * getPrintableAreaCached reassigns this at the start of every call, so it carries nothing from
     * one call to the next.
     */
    private static float[] cachedPrintableArea;
    /**
     * Maps getPrintableAreaCached keys to Float[4] copies of native results; nothing here removes
     * entries, so they last as long as the class.
     */
    private static Hashtable printableAreaCache;
    /**
     * Written only by refreshPrinterCache; the name fields keep their last value even when a later
     * scan clears these flags.
     */
    private static boolean hasFounderPrinter;
    private static boolean hasSepPrinter;
    private static String founderPrinterName;
    private static String sepPrinterName;
    /** Id of the default paper, A4 (the id PageSetup's default paper carries). */
    public static final int DEFAULT_PAPER_ID = 9;
    /**
     * findFittingPaperSize tries these ids, in this order, after the default paper.
     */
    public static int paperA4Id;
    public static int paperLetterId;
    public static int maxDpi;
    public static int printerIndexOne;
    public static int printerIndexTwo;
    public static int printerIndexThree;
    public static int printerIndexZero;
    public static int printerIndexNone;
    public static float scaleTwo;
    public static float scaleOneAndHalf;
    public static float scaleOne;
    public static int statusIdle;
    public static int statusPaused;
    public static int statusError;
    public static int statusDeleting;
    public static int statusOffline;
    public static int zeroValue;
    public static int oneValue;
    public static int twoValue;
    public static int timeoutMillis;
    public static int zeroFlag;
    public static int oneFlag;
    public static int twoFlag;
    public static final int errorCodeNeg10 = -10;
    public static final int errorCodeNeg11 = -11;
    /**
     * Set only by loadAvailablePrinters and null until then.
     */
    private static String[] availablePrinters;
    private static Properties installInfoProperties;

    static {
        // osName comes from the os.name system property, read through a privileged action.
        if (UIConstants.OS != 0) {
            osName = (String)AccessController.doPrivileged(new GetPropertyAction("os.name"));
        }
        firstPrinterIndex = 0;
        secondPrinterIndex = 1;
        lastPrinterIndex = 2;
        // Hashtable's methods are synchronized, so single gets and puts on this cache do not
        // interleave.
        printableAreaCache = new Hashtable();
        paperA4Id = 9;
        paperLetterId = 8;
        maxDpi = 256;
        printerIndexOne = 1;
        printerIndexTwo = 2;
        printerIndexThree = 3;
        printerIndexZero = 0;
        printerIndexNone = -1;
        scaleTwo = 2.0f;
        scaleOneAndHalf = 1.5f;
        scaleOne = 1.0f;
        statusIdle = 0;
        statusPaused = 1;
        statusError = 2;
        statusDeleting = 3;
        statusOffline = 4;
        zeroValue = 0;
        oneValue = 1;
        twoValue = 2;
        timeoutMillis = 300;
        zeroFlag = 0;
        oneFlag = 1;
        twoFlag = 2;
        availablePrinters = null;
    }

    /**
     * Returns four strings, none of them null: indexes 0 to 2 as the native layer reports them,
     * and index 3 as the status turned into text by describePrinterStatus; when UIConstants.OS is
     * not 0, index 1 is always blank.
     */
    public static String[] getPrinterAttributes(final String printerName) {
        String[] printerAttrib = null;
        if (UIConstants.OS == 0) {
            boolean flag = false;
            if (availablePrinters != null) {
                // Printers in this list are not queried natively; blank attributes are returned for them.
                String[] localPrinters = availablePrinters;
		final int printerLength = localPrinters.length;
		for (int i = 0; i < printerLength; i++) {
		    if (localPrinters[i].equals(printerName)) {
			flag = true;
			break;
		    }
		}
                if (flag) {
                    return new String[] {
                            "", "", "", ""};
                }
            }
            printerAttrib = ENativeMethods.getPrinterAttrib(printerName);
        } else {
            String[] statusInfo = new String[4];
            statusInfo = ENativeMethods.getPrinterStatusInfo(printerName);
            printerAttrib = new String[4];
            // Reorders the status info into the attribute layout: its entries 2, 1 and 0 move to
            // indexes 0, 2 and 3.
            printerAttrib[0] = statusInfo[2];
            printerAttrib[1] = null;
            printerAttrib[2] = statusInfo[1];
            printerAttrib[3] = statusInfo[0];
        }
        if ((printerAttrib[0] == null) || (printerAttrib[0].length() <= 0)) {
            printerAttrib[0] = "";
        }
        if ((printerAttrib[1] == null) || (printerAttrib[1].length() <= 0)) {
            printerAttrib[1] = "";
        }
        if ((printerAttrib[2] == null) || (printerAttrib[2].length() <= 0)) {
            printerAttrib[2] = "";
        }
        // Index 3 must hold a decimal integer; a non-numeric value makes parseInt throw
        // NumberFormatException out of this method.
        if ((printerAttrib[3] != null) && (printerAttrib[3].length() > 0)) {
            printerAttrib[3] = describePrinterStatus(Integer.parseInt(printerAttrib[3]));
        } else {
            printerAttrib[3] = "";
        }
        return printerAttrib;
    }

    /**
     * Maps a native status word to display text. A positive job count in the upper bits takes one
     * of two counted forms. Otherwise the whole value must equal one of the listed single flags,
     * and any other value, combined flags included, yields an empty string.
     */
    private static String describePrinterStatus(final int status) {
        int count = 0;
        String statusText = "";
        // The upper 16 bits hold the number of queued jobs.
        if (status >> 16 > 0) {
            count = status >> 16;
            // Bit 0 picks between the two counted forms; for example 0x30001 gives a count of 3
            // with bit 0 set, so the result is the first form with 3 in it.
            if ((status & 0x1) != 0) {
                statusText = "\u6682\u505c" + ":" + String.valueOf(count) + " " + "\u4efd\u6587\u4ef6\u5728\u7b49\u5f85\u4e2d";
            } else {
                statusText = "\u6b63\u5728\u6253\u5370" + ":" + String.valueOf(count) + " " + "\u4efd\u6587\u4ef6\u5728\u7b49\u5f85\u4e2d";
            }
        } else {
            // Negative values also reach this switch, because the signed shift keeps them below
            // zero, and they match no case.
            switch (status) {
            case 0:
                statusText = "\u7a7a\u95f2";
                break;
            case 1:
                statusText = "\u6682\u505c";
                break;
            case 2:
                statusText = "\u51fa\u9519";
                break;
            case 4:
                statusText = "\u6b63\u5728\u5220\u9664\u67d0\u9879\u6253\u5370\u4efb\u52a1";
                break;
            case 8:
                statusText = "\u585e\u7eb8";
                break;
            case 16:
                statusText = "\u7f3a\u7eb8";
                break;
            case 32:
                statusText = "\u624b\u52a8\u9001\u7eb8";
                break;
            case 64:
                statusText = "\u9001\u7eb8\u9519\u8bef";
                break;
            case 128:
                statusText = "\u4e0d\u5728\u7ebf";
                break;
            case 256:
                statusText = "\u6b63\u5fd9\u4e8e\u8f93\u5165/\u8f93\u51fa";
                break;
            case 512:
                statusText = "\u6b63\u5fd9";
                break;
            case 2048:
                statusText = "\u8f93\u51fa\u7bb1\u6ee1";
                break;
            case 4096:
                statusText = "\u65e0\u6cd5\u7528\u6765\u6253\u5370";
                break;
            case 32768:
                statusText = "\u521d\u59cb\u5316";
                break;
            case 65536:
                statusText = "\u6b63\u5728\u542f\u52a8";
                break;
            case 131072:
                statusText = "\u6253\u5370\u7528\u58a8\u4e0d\u591f";
                break;
            case 262144:
                statusText = "\u7f3a\u58a8";
                break;
            case 524288:
                statusText = "\u65e0\u6cd5\u6253\u5370\u5f53\u524d\u9875";
                break;
            case 1048576:
                statusText = "\u51fa\u9519\u9700\u8981\u5904\u7406";
                break;
            case 2097152:
                statusText = "\u5185\u5b58\u4e0d\u591f";
                break;
            case 4194304:
                statusText = "\u9001\u7eb8\u5668\u6ca1\u5173\u597d";
                break;
            case 8388608:
                statusText = "\u672a\u77e5";
                break;
            case 16777216:
                statusText = "\u8282\u7535\u72b6\u6001";
            }
        }
        return statusText;
    }

    /**
     * Passes null as the paper name, which is keyed as the text null, and false for the native
     * check. So when UIConstants.OS is not 0, the result is null unless the cache already holds an
     * entry.
     */
    public static float[] getPrintableArea(final String printerName, final int paperSize, final int pageWidth, final int pageHeight,
                                           final int orientationValue, final int colorMode) {
        return getPrintableAreaCached(printerName, paperSize, null, pageWidth, pageHeight, orientationValue, colorMode, false);
    }

    /**
     * Looks up the printable area for a printer, paper, orientation and color mode. A cache hit is
     * copied into a fresh float[4]. A miss asks the native layer and stores the four values as
     * Float objects.
     */
    public static float[] getPrintableAreaCached(final String printerName, final int paperSize, final String paperSizeName,
                                                 final int pageWidth, final int pageHeight, final int orientationValue, final int colorMode,
                                                 final boolean useNativeCheck) {
        cachedPrintableArea = new float[4];
        String paperKey = paperSizeName != null ? paperSizeName : "null";
        // The key joins the five parts with commas; for example printer P, paper 9, orientation 1,
        // color 0 and no paper name give the key P,9,1,0,null.
        String cacheKey = printerName.concat(",").concat(String.valueOf(paperSize)).concat(",").concat(String.valueOf(orientationValue)).concat(",").concat(String.valueOf(colorMode)).concat(",").concat(paperKey);
        Float[] cachedValues = (Float[])printableAreaCache.get(cacheKey);
        if (cachedValues != null) {
            cachedPrintableArea[0] = cachedValues[0];
            cachedPrintableArea[1] = cachedValues[1];
            cachedPrintableArea[2] = cachedValues[2];
            cachedPrintableArea[3] = cachedValues[3];
            return cachedPrintableArea;
        }
        int widthValue = pageWidth;
        int heightValue = pageHeight;
        // With orientation 2 the page dimensions are passed long side first, so 2100 by 2970 goes
        // out as width 2970, height 2100; a page that is already wider than tall is left as it is.
        if ((orientationValue == 2) && (widthValue < heightValue)) {
            int temp = heightValue;
            heightValue = widthValue;
            widthValue = temp;
        }
        cachedPrintableArea = ENativeMethods.getPaperPrintableAreaNative(printerName, paperSize, widthValue, heightValue, orientationValue, colorMode, paperSizeName);
        // When UIConstants.OS is not 0, the native result is kept only if useNativeCheck is set;
        // otherwise the method returns null.
        if ((UIConstants.OS == 0) || (useNativeCheck)) {
            cachedPrintableArea = ENativeMethods.getPaperPrintableAreaNative(printerName, paperSize, widthValue, heightValue, orientationValue, colorMode, paperSizeName);
        } else {
            cachedPrintableArea = null;
        }
        // Results for paper -1 (PAPER_CUSTOM) and null results are not cached, so each call asks
        // for them again.
        if ((cachedPrintableArea != null) && (paperSize != -1)) {
            Float[] cacheValues = new Float[4];
            cacheValues[0] = cachedPrintableArea[0];
            cacheValues[1] = cachedPrintableArea[1];
            cacheValues[2] = cachedPrintableArea[2];
            cacheValues[3] = cachedPrintableArea[3];
            printableAreaCache.put(cacheKey, cacheValues);
        }
        return cachedPrintableArea;
    }

    /**
     * Rescans the installed printers to find the two virtual printer kinds. targetIndex 0 or 1
     * asks for one kind and stops once that kind is found. Any other index up to lastPrinterIndex,
     * negative ones included, scans until both kinds are found or the list ends.
     */
    public static void refreshPrinterCache(final int targetIndex, final int requiredState) {
        if (UIConstants.OS != 0) {
            return;
        }
        if (targetIndex > lastPrinterIndex) {
            return;
        }
        // An early return here leaves the flags and names exactly as the last scan set them, and
        // makes no native call.
        if ((targetIndex == firstPrinterIndex) && (hasFounderPrinter) && (requiredState == stateActive)) {
            return;
        }
        if ((targetIndex == secondPrinterIndex) && (hasSepPrinter) && (requiredState == stateActive)) {
            return;
        }
        // Both flags are cleared before the scan but the names are not, so a name from an earlier
        // scan stays readable even when its flag ends up false.
        hasFounderPrinter = false;
        hasSepPrinter = false;
        String[] printerList = ENativeMethods.getPrinterList();
        if ((printerList != null) && (printerList.length > 0)) {
            int i = 0;
            for (int len = printerList.length; i < len; i++) {
                if ((targetIndex == firstPrinterIndex) && (hasFounderPrinter)) {
                    break;
                }
                if ((targetIndex == secondPrinterIndex) && (hasSepPrinter)) {
                    break;
                }
                if ((hasSepPrinter) && (hasFounderPrinter)) {
                    break;
                }
                if ((printerList[i] != null) && (printerList[i].length() > 0)) {
                    String[] statusData = ENativeMethods.getPrinterAttrib(printerList[i]);
                    if ((statusData != null) && (statusData.length > 0)) {
                        // When several printers match one kind, a later match replaces the earlier
                        // name, until one of the break checks above stops the loop.
                        if ((statusData[0] != null) && ((statusData[0].equalsIgnoreCase(founderConverterXpName)) || (statusData[0].equalsIgnoreCase(founderConverterName)) || (statusData[0].equalsIgnoreCase(cebConverterXpName)))) {
                            hasFounderPrinter = true;
                            founderPrinterName = printerList[i];
                        }
                        if ((statusData[0] != null) && ((statusData[0].equalsIgnoreCase(sepVirtualDriverName)) || (statusData[0].equalsIgnoreCase(sureSenseSepWriterName)) || (statusData[0].equalsIgnoreCase(sepWriterName)) || (statusData[0].equalsIgnoreCase(sepWriterSpName)) || (statusData[0].equalsIgnoreCase(sursenSepWriterPspName)))) {
                            hasSepPrinter = true;
                            sepPrinterName = printerList[i];
                        }
                    }
                }
            }
        }
    }

    public static void refreshDefaultPrinter() {
        // Index lastPrinterIndex matches neither single-kind check, so this always reads the
        // native list and stops only once both kinds are found.
        refreshPrinterCache(lastPrinterIndex, stateActive);
    }

    public static boolean hasFounderPrinterFlag() {
        return hasFounderPrinter;
    }

    public static boolean hasSepPrinterFlag() {
        return hasSepPrinter;
    }

    public static String getFounderPrinterName() {
        return founderPrinterName;
    }

    public static String getSepPrinterName() {
        return sepPrinterName;
    }

    /** The installed name of the first virtual printer, or null where none was found. */
    public static String firstVirtualPrinterName() {
        return founderPrinterName;
    }

    /** The installed name of the second virtual printer, or null where none was found. */
    public static String secondVirtualPrinterName() {
        return sepPrinterName;
    }

    /**
     * Turns int[2] ranges into a flat list of page numbers, kept in the order given with
     * duplicates included. Entries that are null or not of length 2 are skipped. Returns null for
     * a null or empty list, or when nothing is produced.
     */
    public static int[] expandPageRanges(Vector rangeList, final int minPage, final int maxPage) {
        if ((rangeList != null) && (rangeList.size() > 0)) {
            int[] rangeBuffer = new int[2];
            Vector expandedPages = new Vector();
            int rangeCount = rangeList.size();
            for (int i = 0; i < rangeCount; i++) {
                rangeBuffer = (int[])rangeList.elementAt(i);
                if ((rangeBuffer != null) && (rangeBuffer.length == 2)) {
                    int start = rangeBuffer[0];
                    int end = rangeBuffer[1];
                    // The markers -100 and -200 stand for minPage and maxPage: with minPage 1 and
                    // maxPage 9, {-100, 3} gives 1, 2, 3 and {7, -200} gives 7, 8, 9.
                    if (start == end) {
                        expandedPages.add(ColorUtil.box(start));
                    } else if ((start == -100) && (end == -200)) {
                        for (int page = minPage; page <= maxPage; page++) {
                            expandedPages.add(ColorUtil.box(page));
                        }
                    } else if (start == -100) {
                        for (int page = minPage; page <= end; page++) {
                            expandedPages.add(ColorUtil.box(page));
                        }
                    } else if (end == -200) {
                        for (int page = start; page <= maxPage; page++) {
                            expandedPages.add(ColorUtil.box(page));
                        }
                    } else if (start != end) {
                        if (start < end) {
                            for (int page = start; page <= end; page++) {
                                expandedPages.add(ColorUtil.box(page));
                            }
                        } else {
                            for (int page = start; page >= end; page--) {
                                expandedPages.add(ColorUtil.box(page));
                            }
                        }
                    } else {
                        expandedPages.add(ColorUtil.box(start));
                    }
                }
            }
            if (expandedPages.size() <= 0) {
                return null;
            }
            int pageCount = expandedPages.size();
            int[] result = new int[pageCount];
            for (int i = 0; i < pageCount; i++) {
                // The values from ColorUtil.box are cast back to Integer here, so that method must
                // return Integer objects.
                result[i] = ((Integer)expandedPages.get(i)).intValue();
            }
            return result;
        }
        return null;
    }

    /**
     * Finds the highest page that any range starts at, without knowing the page count. Each valid
     * range adds its start, and ranges opening with -100 add 1. The largest value is returned,
     * never less than 1, and 1 is also the result for a null or empty list.
     */
    public static int getMaxPageNumber(Vector rangeList) {
        if ((rangeList != null) && (rangeList.size() > 0)) {
            int[] rangeBuffer = new int[2];
            Vector expandedPages = new Vector();
            int rangeCount = rangeList.size();
            for (int i = 0; i < rangeCount; i++) {
                rangeBuffer = (int[])rangeList.elementAt(i);
                if ((rangeBuffer != null) && (rangeBuffer.length == 2)) {
                    int start = rangeBuffer[0];
                    int end = rangeBuffer[1];
                    if (start == end) {
                        expandedPages.add(ColorUtil.box(start));
                    } else if ((start == -100) && (end == -200)) {
                        expandedPages.add(Integer.valueOf(1));
                    } else if (start == -100) {
                        expandedPages.add(Integer.valueOf(1));
                    } else if (end == -200) {
                        // An open-ended range counts only its start, and so does an ascending one:
                        // {2, 6} alone gives 2, while {{2, 6}, {10, -200}} gives 10.
                        expandedPages.add(ColorUtil.box(start));
                    } else if (start != end) {
                        if (start < end) {
                            expandedPages.add(ColorUtil.box(start));
                        } else {
                            expandedPages.add(ColorUtil.box(start));
                        }
                    } else {
                        expandedPages.add(ColorUtil.box(start));
                    }
                }
            }
            if (expandedPages.size() <= 0) {
                return 1;
            }
            int pageCount = expandedPages.size();
            int maxValue = 1;
            for (int i = 0; i < pageCount; i++) {
                int pageValue = ((Integer)expandedPages.get(i)).intValue();
                if (pageValue > maxValue) {
                    maxValue = pageValue;
                }
            }
            return maxValue;
        }
        return 1;
    }

    /**
     * The page ranges (int[2] {start, end}, as expandPageRanges reads them) that the page text
     * names, checked in the PageRangeParser mode given; null where the text is not valid.
     */
    public static Vector parsePageRanges(final AppContext2 context, final String pages, final int mode) {
        // Each call builds a new parser, so no parse state carries over between calls.
        return new PageRangeParser(context, pages, mode).parseRanges();
    }

    /** The page ranges that the page text names, checked against the pages of the sheet. */
    public static Vector resolveRange(final AppContext2 context, final String pages, final SheetContext sheetInfo) {
        return new PageRangeParser(context, pages, sheetInfo).parseRanges();
    }

    /**
     * Sorts in place with CompareContext.compareString and returns the same array; null, and
     * arrays of zero or one element, come back untouched.
     */
    public static String[] sortStrings(String[] values, final boolean useHighStrength, boolean reverse) {
        if ((values == null) || (values.length <= 1)) {
            return values;
        }
        return insertionSortStrings(values, 0, values.length, 0, useHighStrength, reverse);
    }

    /**
     * Insertion sort over values from startIndex up to, but not including, endIndex. Each element
     * moves left by adjacent swaps until its neighbour no longer calls for a swap, which takes
     * quadratic time in the worst case.
     */
    private static String[] insertionSortStrings(String[] values, final int startIndex, int endIndex, final int reserved, final boolean useHighStrength, boolean reverse) {
        for (int i = startIndex; i < endIndex; i++) {
            if (!reverse) {
                // In the ascending pass an element moves left while its neighbour compares greater
                // or equal, so equal strings are swapped as well and end up in reverse of their
                // original order; for example b, a, c becomes a, b, c.
                for (int j = i; (j > startIndex) && (CompareContext.compareString(values[j - 1], values[j], useHighStrength) >= 0); j--) {
                    String temp = values[j];
                    values[j] = values[(j - 1)];
                    values[(j - 1)] = temp;
                }
            } else {
                // In the descending pass an element moves left only while its neighbour compares
                // strictly less, so equal strings keep their order.
                for (int j = i; (j > startIndex) && (CompareContext.compareString(values[j - 1], values[j], useHighStrength) < 0); j--) {
                    String temp = values[j];
                    values[j] = values[(j - 1)];
                    values[(j - 1)] = temp;
                }
            }
        }
        return values;
    }

    /**
     * Passes the name string as the parser's page text and copies as its mode, the same
     * constructor parsePageRanges uses, and returns the parsed ranges.
     */
    public static Vector createPrinterTask(final AppContext2 context, final String printerName, final int copies) {
        PageRangeParser parser = new PageRangeParser(context, printerName, copies);
        return parser.parseRanges();
    }

    /**
     * Works the same as resolveRange: the name string is the page text, checked against the
     * sheet's pages.
     */
    public static Vector createPrinterTaskWithSettings(final AppContext2 context, final String printerName, final SheetContext sheetInfo) {
        PageRangeParser parser = new PageRangeParser(context, printerName, sheetInfo);
        return parser.parseRanges();
    }

    /**
     * Opens the native properties request for the second virtual printer. It rescans the printers
     * and finds or creates the active document's PrintSettings. It then picks the property bytes
     * to start from and hands them to a PrinterPropertiesRequest, with the settings as callback.
     * If no such printer name is known, it shows message w11138 instead.
     */
    public static void showPrinterProperties(final AppContext2 context) {
        Frame frame = context.getFrame();
        // Index -11 with stateInactive skips every early return, so the scan runs in full.
        refreshPrinterCache(-11, stateInactive);
        if ((sepPrinterName != null) && ((sepPrinterName == null) || (sepPrinterName.length() > 0))) {
            PrintSettings settings = null;
            int appType = context.appType;
            // Each app type reads the settings from a different owner; missing settings are
            // created from defaults and stored back, so later calls find them.
            if (appType == 2) {
                SheetContext sheetInfo = (SheetContext)context.getActiveView().queryValue(46, null);
                settings = sheetInfo.getPrintSettings();
                if (settings == null) {
                    settings = new PrintSettings();
                    settings.loadDefaultSettings();
                    settings.setZoom(settings.getZoom());
                    // For app type 2, newly created settings get a page layout flag that follows
                    // pages per sheet: 1 page sets flag 1, and any other count sets 0.
                    if (settings.getPagesPerSheet() == 1) {
                        settings.setPageLayoutFlag((byte) 1);
                    } else {
                        settings.setPageLayoutFlag((byte) 0);
                    }
                    sheetInfo.setPrintSettings(settings);
                }
            } else if (appType == 0) {
                SpreadsheetView sheetView = context.getWorkbook();
                settings = sheetView.getPrintSettings();
                if (settings == null) {
                    settings = new PrintSettings();
                    settings.loadDefaultSettings();
                    settings.setZoom(settings.getZoom());
                    sheetView.setPrintSettings(settings);
                }
            } else if ((appType == 1) || (appType == 3)) {
                TextEditor textEditor = ((DocumentHandle)context.getActiveView()).getCurrentEditor();
                settings = textEditor.getModel().getPrintSettings();
                if (settings == null) {
                    settings = new PrintSettings();
                    settings.loadDefaultSettings();
                    settings.setZoom(settings.getZoom());
                    textEditor.getModel().setPrintSettings(settings);
                }
            }
            PrinterPropertiesRequest request = new PrinterPropertiesRequest(errorCodeNeg11);
            byte[] cachedProperties = null;
            // Bytes already saved for this printer in the settings cache take precedence over the
            // native defaults; whichever bytes are used are written back into the cache under the
            // printer name, and the Hashtable is created if needed.
            Hashtable settingsCache = settings.getSettingsCache();
            if ((settingsCache != null) && (!settingsCache.isEmpty())) {
                cachedProperties = (byte[])settingsCache.get(sepPrinterName);
            }
            if (cachedProperties == null) {
                cachedProperties = ENativeMethods.getDefaultPropertiesData(sepPrinterName);
            }
            if (cachedProperties != null) {
                if (settingsCache == null) {
                    settingsCache = new Hashtable();
                }
                settingsCache.put(sepPrinterName, cachedProperties);
                settings.setSettingsCache(settingsCache);
            }
            request.setComponent(frame);
            request.setPrinterName(sepPrinterName);
            request.setProperties(cachedProperties);
            request.setCallback(settings);
            request.setApp(context);
            request.start2();
        } else {
            MessageBox.showMessage(frame, "w11138");
        }
    }

    /**
     * Stores property bytes for a printer in a clone of baseSettings, then installs that clone on
     * the active document, chosen by app type. Callers must pass a non-null baseSettings, because
     * the clone is used right after it is made.
     */
    public static void savePrinterProperties(final AppContext2 context, final PrintSettings baseSettings, final String printerName, final byte[] properties) {
        PrintSettings settings = null;
        if (baseSettings != null) {
            settings = (PrintSettings)baseSettings.clone();
        }
        Hashtable settingsCache = settings.getSettingsCache();
        // Null properties leave the cache as it was cloned.
        if (properties != null) {
            if (settingsCache == null) {
                settingsCache = new Hashtable();
            }
            settingsCache.put(printerName, properties);
            settings.setSettingsCache(settingsCache);
        }
        int appType = context.appType;
        if (appType == 2) {
            SheetContext sheetInfo = (SheetContext)context.getActiveView().queryValue(46, null);
            sheetInfo.setPrintSettings(settings);
        } else if (appType == 0) {
            SpreadsheetView sheetView = context.getWorkbook();
            sheetView.setPrintSettings(settings);
        } else if ((appType == 1) || (appType == 3)) {
            TextEditor textEditor = ((DocumentHandle)context.getActiveView()).getCurrentEditor();
            textEditor.getModel().setPrintSettings(settings);
        }
    }

    /**
     * The static block sets osName only when UIConstants.OS is not 0, so these checks are for that
     * case; when it is 0, osName is null and equals would throw NullPointerException.
     */
    static boolean isSunOs() {
        return osName.equals("SunOS");
    }

    static boolean isLinux() {
        return osName.equals("Linux");
    }

    /**
     * Returns {id, width, height}, with the width and height passed through Precision's
     * conversions rather than given as raw values.
     */
    static double[] getDefaultPaperSizes() {
        // The selector is fixed, so the A4 default is always used.
        switch (1) {
        case 0:
            return new double[] {
                    0.0, Precision.roundToDevice(8.5D), Precision.roundToDevice(11.0D)};
        // Cases 1 to 3 and the default all give id 9 (PAPER_A4) with the same converted sizes;
        // only case 0 differs.
        case 1:
        case 2:
        case 3:
            return new double[] {
                    9.0, Precision.toDeviceHeight(21.0D), Precision.toDeviceHeight(29.7D)};
        default:
            return new double[] {
                    9.0, Precision.toDeviceHeight(21.0D), Precision.toDeviceHeight(29.7D)};
        }
    }

    /**
     * Returns the {id, width, height} of the closest paper in PageSetup's tables that can hold the
     * requested size. An exact match is returned at once. Otherwise it returns the paper with the
     * smallest squared difference in width and height. Non-positive input returns the default
     * paper.
     */
    public static double[] findNearestPaperSize(final double paperW, final double paperH) {
        double[] nearestSizes = {
                PageSetup.defaultPaperId, PageSetup.defaultWidth, PageSetup.defaultHeight};
        if ((paperW <= 0.0D) || (paperH <= 0.0D)) {
            return nearestSizes;
        }
        // The best distance starts at the squared diagonal of the requested size, so a paper is
        // taken only when its squared difference is smaller than that.
        double shortSide = paperW * paperW + paperH * paperH;
        double[][] papers = PageSetup.paperSizes;
        int paperCount = papers.length;
        for (int i = 0; i < paperCount; i++) {
            double sizeW = papers[i][0];
            double sizeH = papers[i][1];
            // Only papers at least as wide and as tall as requested are candidates. For 20 by 28,
            // a 21.6 by 27.9 paper is skipped, while a 21 by 29.7 paper scores 1 + 2.89 = 3.89
            // against a start of 1184. If no paper qualifies, the default comes back even when it
            // is smaller than asked.
            if ((!(sizeW < paperW)) && (!(sizeH < paperH))) {
                if ((paperW == sizeW) && (paperH == sizeH)) {
                    // paperIds is indexed with the same i as paperSizes, so the two tables must
                    // line up; a null paperIds gives id -1.
                    nearestSizes[0] = (PageSetup.paperIds != null ? PageSetup.paperIds[i] : -1);
                    nearestSizes[1] = sizeW;
                    nearestSizes[2] = sizeH;
                    return nearestSizes;
                }
                double xDiff = paperW - sizeW;
                double yDiff = paperH - sizeH;
                double diffLineLength = xDiff * xDiff + yDiff * yDiff;
                if (diffLineLength < shortSide) {
                    shortSide = diffLineLength;
                    nearestSizes[0] = (PageSetup.paperIds != null ? PageSetup.paperIds[i] : -1);
                    nearestSizes[1] = sizeW;
                    nearestSizes[2] = sizeH;
                }
            }
        }
        return nearestSizes;
    }

    /**
     * Returns {id, width, height} for the first paper whose id equals targetId. Returns null when
     * no paper matches, or when paperIds is null or differs in length from paperSizes.
     */
    private static double[] findPaperSizeById(final int targetId) {
        int index = 0;
        double[] matchedSize = null;
        double[][] papers = PageSetup.paperSizes;
        int paperCount = papers.length;
        if (paperCount == (PageSetup.paperIds != null ? PageSetup.paperIds.length : 0)) {
            for (index = 0; index < paperCount; index++) {
                if (PageSetup.paperIds[index] == targetId) {
                    matchedSize = new double[] {
                            targetId, papers[index][0], papers[index][1]};
                    break;
                }
            }
        }
        return matchedSize;
    }

    /** The default paper as {id, width, height}, the layout the paper lookups return. */
    public static double[] getDefaultPaper() {
        return new double[] {PageSetup.defaultPaperId, PageSetup.defaultWidth, PageSetup.defaultHeight};
    }

    /**
     * Picks a paper big enough for the given size. It returns the default when the default fits or
     * the size is not positive, else the paperA4Id paper, else the paperLetterId paper, skipping
     * whichever id the default already has. It returns null when none of them fits.
     */
    public static double[] findFittingPaperSize(final double requiredWidth, final double requiredHeight) {
        double[] fallbackSize = {
                PageSetup.defaultPaperId, PageSetup.defaultWidth, PageSetup.defaultHeight};
        if ((requiredWidth <= 0.0D) || (requiredHeight <= 0.0D)) {
            return fallbackSize;
        }
        if ((PageSetup.defaultWidth >= requiredWidth) && (PageSetup.defaultHeight >= requiredHeight)) {
            return fallbackSize;
        }
        if (PageSetup.defaultPaperId != paperA4Id) {
            double[] candidate = findPaperSizeById(paperA4Id);
            if ((candidate != null) && (candidate[1] >= requiredWidth) && (candidate[2] >= requiredHeight)) {
                return candidate;
            }
        }
        if (PageSetup.defaultPaperId != paperLetterId) {
            double[] candidate = findPaperSizeById(paperLetterId);
            if ((candidate != null) && (candidate[1] >= requiredWidth) && (candidate[2] >= requiredHeight)) {
                return candidate;
            }
        }
        // Unlike invalid input, which returns the default, a size that nothing fits returns null,
        // so callers must handle null.
        return null;
    }

    /**
     * Decides whether a printer goes into availablePrinters by running PrinterAttribTask on its
     * own thread. The timeout comes from getdefaultprintername_rt in Config/InstallInfo.ini under
     * AppPaths.getPath(7). Without a digits-only value the method answers true and never runs the
     * task.
     */
    private static boolean isPrinterUsable(final String printerName) {
        // Stays true unless the printer query finishes within the configured time.
        boolean timedOut = true;
        // The file is read at most once per class load; if it is absent or fails to load, the
        // empty Properties object is kept and the load is not tried again.
        if (installInfoProperties == null) {
            installInfoProperties = new Properties();
            try {
                String installDir = AppPaths.getPath(7);
                File infoFile = new File(installDir.concat(File.separator).concat("Config").concat(File.separator).concat("InstallInfo.ini"));
                if (infoFile.exists()) {
                    FileInputStream fis = new FileInputStream(infoFile);
                    installInfoProperties.load(fis);
                    fis.close();
                }
            } catch (Exception e) {
                ErrorLog.log(e);
            }
        }
        String timeoutValue = installInfoProperties.getProperty("getdefaultprintername_rt");
        if ((timeoutValue != null) && (timeoutValue.matches("[0-9]+"))) {
            FutureTask task = new FutureTask(new PrinterAttribTask(printerName));
            Thread worker = new Thread(task);
            worker.start();
            try {
                // join waits for the worker to finish, so get then returns the finished task's
                // outcome: a normal end clears the flag, while an exception from the task or from
                // get leaves it true.
                worker.join();
                task.get(Long.valueOf(timeoutValue).longValue(), TimeUnit.MILLISECONDS);
                timedOut = false;
            } catch (Exception e) {
                // Clears any pending interrupt of the calling thread before the method returns.
                Thread.interrupted();
            }
        }
        return timedOut;
    }

    /**
     * Fills availablePrinters from PrintController's cached list with the printers isPrinterUsable
     * accepts; each check gets its own thread, and the checks run one after another.
     */
    public static void loadAvailablePrinters() {
        String[] printers = PrintController.getCachedPrinterList();
        if (printers != null) {
            ArrayList list = new ArrayList();
            for (int i = 0; i < printers.length; i++) {
                if (isPrinterUsable(printers[i])) {
                    list.add(printers[i]);
                }
            }
            int len = list.size();
            // An empty result leaves the previous list, or null, in place rather than clearing it.
            if (len > 0) {
                availablePrinters = (String[])list.toArray(new String[len]);
            }
        }
    }

    public static String[] getAvailablePrinters() {
        return availablePrinters;
    }

}
