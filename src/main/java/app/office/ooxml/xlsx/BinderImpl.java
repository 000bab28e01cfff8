/*
 * Builds the workbook XML and one XML file per sheet for a SpreadsheetML package, reading settings
 * from the workbook model through numeric option keys and door-data slots. Each workbook-level
 * writer appends one kind of child element (workbookProtection, calcPr, bookViews, workbookPr,
 * fileVersion, fileSharing) to the element it is given. writeSheets walks the sheets in list order
 * and sets the shared sheet, doorData, sheetStyle and textRange fields before each writeSheet
 * call, because writeSheet and the helpers it calls read those fields. writeSheet writes the sheet
 * file, registers its content type and its workbook relationship, and then adds the matching sheet
 * entry. writeSheets then adds any solver settings for that sheet as hidden defined names. Table
 * parts are numbered from a counter that carries over from one sheet to the next, so table file
 * names do not repeat within one export.
 */
package app.office.ooxml.xlsx;

import emo.doors.CellRange;
import emo.doors.DoorData;
import emo.file.print.PageSetup;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.interfaces.spreadsheet.SpreadsheetView;
import emo.interfaces.spreadsheet.SheetFlags;
import emo.system.MessageBox;

import app.doc.util.ViewCache;
import app.format2.CellStyle2;
import app.docx.drawing.ChartRelations;
import app.office.ooxml.DocumentContext;
import app.office.ooxml.ColorMapReader;
import app.office.ooxml.Relationships;
import app.office.color.BitFlags;
import emo.sheet.data.SheetDataManager;
import app.chart.interaction.SheetShapeModel;
import app.value.CellValue;
import java.io.File;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Vector;

import org.milato.Document;
import org.milato.DocumentHelper;
import org.milato.Element;
import org.milato.Namespace;
import org.milato.QName;

// Writes the workbook-level and sheet-level parts of a spreadsheet package: protection,
// calculation, views, sheets, defined names and tables.
public class BinderImpl extends DocumentContext {
    /**
     * Root output folder; the worksheets, chartsheets and tables folders are created beneath it.
     */
    private String outputDir;
    public Namespace x14acNamespace;
    private SpreadsheetView workbook;
    private SheetFlags styleTable;
    private Vector columnList;
    private Vector borderList;
    private Hashtable borderIndexMap;
    private CellStyle2 defaultCellFormat;
    private int borderCount;
    public ChartRelations cellImageWriter;
    private ChartModel dataValidationWriter;
    private app.export.biff.RichTextBuilder autoFilter;
    private ArrayList cellList;
    /**
     * When false, each worksheet gets an empty sheetData element, and writeSheets shows a message
     * once after all sheets are written.
     */
    private boolean includeCellData = true;
    /**
     * Next table file number, starting at 1. writeTableParts increments it once per table and
     * never resets it between sheets.
     */
    private int fontCounter = 1;
    private Hashtable definedNameMap;
    private Hashtable hyperlinkMap;
    private int defaultStyleIndex;
    private int activeSheetIndex = -1;
    private String baseName;
    private Vector chartList;
    private Vector cellImages;
    /**
     * The option is an int pair. value[0] is a lock bit mask: bit 0 sets lockStructure and bit 1
     * sets lockWindows, so 3 sets both. value[1] selects the password form: a positive value is
     * written as a 4-digit hex hash, and a negative value switches to a stored hash, salt and spin
     * count. Once the array is present the element is added, even if it ends up with no
     * attributes.
     */
    private void writeWorkbookProtection(Element workbook2) {
        Object o = workbook.getOptionValue(0, 1, 11);
        Object v = null;
        if (o != null && o instanceof int[]) {
            int[] value = (int[]) o;
            Element workbookProtection = workbook2.addElement("workbookProtection"); //$NON-NLS-1$
            if (value[0] > 0) {
                if ((value[0] & 1) != 0) {
                    workbookProtection.addAttribute("lockStructure", "1");
                }
                if ((value[0] & 2) != 0) {
                    workbookProtection.addAttribute("lockWindows", "1");
                }
            }
            if (value[1] > 0) {
                // The positive value is written as the legacy password only when this lookup
                // returns null.
                o = workbook.getOptionValue(600001, 16, value[1]);
                if(o == null)
                    workbookProtection.addAttribute("workbookPassword", ColorMapReader.intToHex4(value[1]));
            } else if (value[1] < 0) {
                String[] list = (String[]) workbook.getOptionValue(0, 1, 16);
                // The three strings are taken as hash, salt and spin count. If any of them is
                // missing, the element gets no password attributes.
                if (list.length >= 3 && list[0] != null && list[1] != null && list[2] != null) {
                    workbookProtection.addAttribute("workbookAlgorithmName", "SHA-512");
                    workbookProtection.addAttribute("workbookHashValue", list[0]);
                    workbookProtection.addAttribute("workbookSaltValue", list[1]);
                    workbookProtection.addAttribute("workbookSpinCount", list[2]);
                }
            }
        }
    }
    /**
     * calcPr is always created, because calcId is written on both branches. k carries that element
     * from step to step, and every branch passes it back to ensureChild before adding its
     * attribute, so all the attributes target one calcPr.
     */
    private void writeCalcPr(Element workbook) {
        Element k = null;
        int calcId = this.workbook.getCalcId();
        // A calc id of 0 from the model falls back to the fixed id below.
        if(calcId != 0){
            k = ensureChild(workbook, k, "calcPr"); //$NON-NLS-1$
            k.addAttribute("calcId", String.valueOf(calcId));
        }else{
            k = ensureChild(workbook, k, "calcPr"); //$NON-NLS-1$
            k.addAttribute("calcId", "162913");
        }
        Object obj = UiMetrics.getOptionValue(600001, 10, 2);
        boolean b = false;
        if (obj != null && obj instanceof Boolean) {
            b = ((Boolean) obj).booleanValue();
            if (b) {
                k = ensureChild(workbook, k, "calcPr"); //$NON-NLS-1$
                k.addAttribute("fullPrecision", "0");
            }
        }
        // Integer option 1 gives manual and 2 gives autoNoTable. Any other value writes no
        // calcMode.
        obj = this.workbook.getOptionValue(0, 1, 7);
        if (obj != null && obj instanceof Integer) {
            int value = ((Integer) obj).intValue();
            if (value == 1) {
                k = ensureChild(workbook, k, "calcPr"); //$NON-NLS-1$
                k.addAttribute("calcMode", "manual");
            } else if (value == 2) {
                k = ensureChild(workbook, k, "calcPr"); //$NON-NLS-1$
                k.addAttribute("calcMode", "autoNoTable");
            }
        }
        app.settings.DocumentSettings docSettings = this.workbook.getDocument().getDocumentView().getSettings();
        // The iteration attributes come from document settings. The count and delta are written
        // only when they differ from 100 and 0.001; for example, a value of 50 gives
        // iterateCount="50".
        if (docSettings.isAutoRecalc(UiMetrics)) {
            k = ensureChild(workbook, k, "calcPr"); //$NON-NLS-1$
            k.addAttribute("iterate", "1");
        }
        if (docSettings.getTabWidth(UiMetrics) != 100) {
            k = ensureChild(workbook, k, "calcPr"); //$NON-NLS-1$
            k.addAttribute("iterateCount", String.valueOf(docSettings.getTabWidth(UiMetrics)));
        }
        if (docSettings.getScaleFactor(UiMetrics) != 0.001) {
            k = ensureChild(workbook, k, "calcPr"); //$NON-NLS-1$
            k.addAttribute("iterateDelta", String.valueOf(docSettings.getScaleFactor(UiMetrics)));
        }
        if (!officeApp.getOptions().isPrintEnabled()) {
            k = ensureChild(workbook, k, "calcPr"); //$NON-NLS-1$
            k.addAttribute("calcOnSave", "0");
        }
        obj = this.workbook.getOptionValue(0, 1, 6);
        // Only a Boolean true gives R1C1 reference mode.
        if (obj != null && obj instanceof Boolean &&(Boolean) obj) {
            k = ensureChild(workbook, k, "calcPr"); //$NON-NLS-1$
            k.addAttribute("refMode", "R1C1");
        }
    }
    /**
     * The value at slot (5,1) of door data 600001 caps how many window views are written, with a
     * minimum of 1. A view is skipped if its info is missing or its row-limit type is nonzero.
     * Window arrays are read from slot count+2, where count counts only the views that pass that
     * test. Example: with three eligible views and a cap of 2, the first two read slots 2 and 3,
     * and the third drops the cap to -1 and ends the loop.
     */
    private void writeBookViews(Element workbook2) {
        Element bookViews = workbook2.addElement("bookViews");
        int[] viewIDs;
        DoorData doorData = workbook.getDoorData(600001);
        Object obj = doorData.getAt(5, 1);
        int sheetCount = 1;
        
        if (obj instanceof Integer)
            sheetCount = Math.max(sheetCount, ((Integer) obj).intValue());
        
        DoorData ddData = workbook.getDoorData(0);
        viewIDs = (int[])ddData.getAt(11, 1);
        Object[] viewInfo = null;
        int count = 0;
        if(viewIDs != null){
            for (int viewID : viewIDs) {
                viewInfo = workbook.getSheetInfo(0, viewID);
                if (viewInfo == null
                        || game.commonkit.SheetUtils.getRowLimitType(((Integer) viewInfo[0]).intValue()) != 0)
                    continue;
                // The cap is decremented before the window lookup, so a view whose window array is
                // null still uses up a place.
                if (--sheetCount < 0)
                    break;
                int winInfo[] =  (int[])doorData.getAt(5, count+2);
                count++;
                if(winInfo == null)
                    continue;
                writeWorkbookView(bookViews, winInfo, viewInfo);
            }
        }else{
            Element bookView = bookViews.addElement("workbookView"); //$NON-NLS-1$
            bookView.addAttribute("xWindow", "120");
            bookView.addAttribute("yWindow", "30");
            bookView.addAttribute("windowWidth", "14955");
            bookView.addAttribute("windowHeight", "4590");
        }
    }
    /**
     * Here viewInfo is the window int array and data is the per-view object array, as passed by
     * writeBookViews.
     */
    private void writeWorkbookView(Element bookViews, int[] viewInfo,
                                   Object[] data) {
        Element bookView = bookViews.addElement("workbookView"); //$NON-NLS-1$
        // Position and size are scaled by fixed factors and truncated; for example, an x of 100
        // becomes (int) 1502.0 = 1502.
        bookView.addAttribute("xWindow", String.valueOf((int) (viewInfo[2] * 15.020)));
        bookView.addAttribute("yWindow", String.valueOf((int) (viewInfo[3] * 15.450)));
        bookView.addAttribute(
                "windowWidth", String.valueOf((int) (viewInfo[4] * 15.040)));
        bookView.addAttribute("windowHeight",	String.valueOf((int) (viewInfo[5] * 15.450)));
        // Window state 4 or 5 is written as hidden, and 2 as minimized.
        if (viewInfo[1] == 5 || viewInfo[1] == 4) {
            bookView.addAttribute("visibility", "hidden");
        }
        if (viewInfo[1] == 2) {
            bookView.addAttribute("minimized", "true");
        }
        // data[0] holds a sheet index, which is mapped to that sheet's position in the sheet list.
        // If no sheet matches, activeTab stays 0.
        if (data[0] != null && data[0] instanceof Integer) {
            int sid = ((Integer) data[0]).intValue();
            Vector list = workbook.getSheets();
            int length = list.size();
            int tab = 0;
            for (int i = 0; i < length; i++) {
                SheetModel2 sheet2 = (SheetModel2) list.get(i);
                if (sheet2.getIndex() == sid) {
                    tab = i;
                    break;
                }
            }
            bookView.addAttribute("activeTab", String.valueOf(tab));
        }
        if (data[1] != null && data[1] instanceof Boolean && !((Boolean) data[1]).booleanValue())
            bookView.addAttribute("showHorizontalScroll", "false");
        if (data[2] != null && data[2] instanceof Boolean && !((Boolean) data[2]).booleanValue())
            bookView.addAttribute("showVerticalScroll", "false");
        if (data[3] != null && data[3] instanceof Boolean && !((Boolean) data[3]).booleanValue())
            bookView.addAttribute("showSheetTabs", "false");
        if (data[4] != null && data[4] instanceof Integer) {
            int k = ((Integer) data[4]).intValue();
            // firstSheet is written only for positions 1 to size-1, because 0 is the default and
            // values out of range are dropped.
            if (k > 0 && k < workbook.getSheets().size())
                bookView.addAttribute("firstSheet", String.valueOf(k));
        }
        // A missing, non-Double or non-positive ratio becomes 0.5. The ratio is written in
        // thousandths, so 0.6 gives tabRatio="600" and the fallback gives 500.
        if (data[5] != null) {
            double d = 0;
            if (data[5] instanceof Double)
                d = ((Double) data[5]).doubleValue();
            if (d <= 0)
                d = 0.5;
            bookView.addAttribute("tabRatio", String.valueOf((int) (1000 * d)));
        }
    }
    /**
     * workbookPr always exists because codeName is written unconditionally. date1904 is added when
     * its option is true, and showObjects="none" when the objects option is false.
     */
    private void writeWorkbookPr(Element workbook) {
        Element k = null;
        Object obj = UiMetrics.getOptionValue(600001, 10, 1);
        if (obj != null && obj instanceof Boolean && ((Boolean) obj).booleanValue()) {
            k = ensureChild(workbook, k, "workbookPr"); //$NON-NLS-1$
            k.addAttribute("date1904", "1");
        }
        obj = UiMetrics.getOptionValue(600001, 10, 5);
        if (obj != null && obj instanceof Boolean && !((Boolean) obj).booleanValue()) {
            k = ensureChild(workbook, k, "workbookPr"); //$NON-NLS-1$
            k.addAttribute("showObjects", "none");
        }
        k = ensureChild(workbook, k, "workbookPr"); //$NON-NLS-1$
        k.addAttribute("codeName", "ThisWorkbook");
    }
    /**
     * Every value here is a fixed constant, independent of the workbook.
     */
    private void writeFileVersion(Element workbook) {
        Element fileVersion = workbook.addElement("fileVersion"); //$NON-NLS-1$
        fileVersion.addAttribute("appName", "xl");
        fileVersion.addAttribute("lastEdited", "5");
        fileVersion.addAttribute("lowestEdited", "5");
        fileVersion.addAttribute("rupBuild", "9302");
    }
    /**
     * The element is written only when the read-only flag is set or a non-empty reservation name
     * exists. The reservation text is hashed with BitFlags.hashPassword and written as uppercase
     * hex.
     */
    private void writeFileSharing(Element workbook) {
        String reservation = UiMetrics.getReservationName();
        boolean readOnly = UiMetrics.getAppSettings().getServerHost();
        if (readOnly || (reservation != null && reservation.length() > 0)) {
            Element fileSharing = workbook.addElement("fileSharing"); //$NON-NLS-1$
            if (readOnly)
                fileSharing.addAttribute("readOnlyRecommended", "1");
            if (reservation != null && reservation.length() > 0) {
                fileSharing.addAttribute("userName", officeApp.getOptions().getUserName());
                fileSharing.addAttribute("reservationPassword", Integer.toHexString(BitFlags.hashPassword(reservation)).toUpperCase());
            }
        }
    }
    private void writeSheets(Element workbook) throws Exception {
        // Highlights are refreshed only when the data manager holds cell keys.
        if(SheetDataManager.getInstance().getCellKeys() != null)
            SheetDataManager.getInstance().updateHighlights(this.workbook);
        Element definedNames = null;
        Element sheets = workbook.addElement("sheets"); //$NON-NLS-1$
        Vector sheetList = this.workbook.getSheets();
        // These shared fields must be set before writeSheet, which reads them instead of taking
        // them as parameters.
        for (int i = 0, count = sheetList.size(); i < count; i++) {
            sheet = (SheetModel2) sheetList.elementAt(i);
            doorData = sheet.getDoorData();
            sheetStyle = ViewCache.get(doorData.duplicate(),
                    7).getStyleRef();
            textRange = sheetStyle.getTextRange();
            writeSheet(sheets, i, sheet.isChartSheet());
            // Slot (210,5) points to the solver data. Its first element selects the array of
            // settings, and a sheet without it gets no solver names.
            Object obj = doorData.getAt(210, 5);
            if (obj == null || !(obj instanceof int[]))
                continue;
            int[] dataPos = (int[]) obj;
            String comment = null;
            String id = String.valueOf(this.workbook.indexOfSheet(sheet));
            String sheetName = sheet.getName();
            Object[] data = doorData.getAllAsArray(dataPos[0]);
            if (data == null)
                continue;
            int len = data.length;
            int relation = 2;
            byte byte_return = 0;
            // A single definedNames element is created lazily and shared by all sheets.
            if (definedNames == null) {
                definedNames = workbook.addElement("definedNames"); //$NON-NLS-1$
            }
            // Solver settings are stored as hidden sheet-local defined names.
            comment = String.valueOf((len + 1 - 17) / 3);
            Element definedName = definedNames.addElement("definedName"); //$NON-NLS-1$
            definedName
                    .addAttribute("name", "solver_num").addAttribute("localSheetId", id); //$NON-NLS-1$ //$NON-NLS-2$
            definedName.addAttribute("hidden", "1").addText(comment);
            for (int k = 0; k < len; k++) {
                String attr = null;
                String text = null;
                if (k == 0 && data[0] != null) {
                    attr = "solver_opt";
                    text = sheetName + "!"
                            + formulaToText((CellValue) data[0], 0, 0, false);
                } else if (k == 1 && data[1] != null) {
                    attr = "solver_typ";
                    // relation is read at k=1 before solver_val is built at k=2, and it keeps its
                    // default of 2 when data[1] is null. Only relation 2 writes the stored value;
                    // other relations write 0. The type is written one higher, so 2 becomes "3".
                    relation = ((Integer) data[1]).intValue();
                    text = String.valueOf(relation + 1);
                } else if (k == 2 && data[2] != null) {
                    attr = "solver_val";
                    if (relation == 2) {
                        text = String.valueOf(((Double) data[2]).doubleValue());
                    } else {
                        text = "0";
                    }
                } else if (k == 3 && data[3] != null) {
                    attr = "solver_adj";
                    text = sheetName + "!"
                            + formulaToText((CellValue) data[3], 0, 0, false);
                } else if (k == 4 && data[4] != null) {
                    short s = ((Short) data[4]).shortValue();
                    // A negative time limit is treated as unset, and no name is written for it.
                    if (s > -1) {
                        attr = "solver_tim";
                        text = String.valueOf(s);
                    } else {
                        attr = null;
                    }
                } else if (k == 5 && data[5] != null) {
                    short s = ((Short) data[5]).shortValue();
                    if (s > -1) {
                        attr = "solver_itr";
                        text = String.valueOf(s);
                    }
                } else if (k == 6 && data[6] != null) {
                    double d = ((Double) data[6]).doubleValue();
                    // Precision and convergence are written only when they differ from 1e-06 and
                    // 0.0001.
                    if (d != 1e-06) {
                        attr = "solver_pre";
                        text = String.valueOf(d);
                    }
                } else if (k == 7 && data[7] != null) {
                    attr = "solver_tol";
                    // The stored tolerance is divided by 100, so 5 becomes 0.05.
                    text = String
                            .valueOf(((Double) data[7]).doubleValue() / 100);
                } else if (k == 8 && data[8] != null) {
                    double d = ((Double) data[8]).doubleValue();
                    if (d != 0.0001) {
                        attr = "solver_cvg";
                        text = String.valueOf(d);
                    }
                } else if (k == 9) {
                    if (data[9] != null) {
                        // The flag byte read at k=9 is kept in byte_return for k=10 to 15. Bit 0
                        // maps to solver_lin, then bit 1 to neg, bit 2 to scl, bit 3 to sho, bit 4
                        // to est, bit 5 to drv and bit 6 to nwt.
                        byte_return = ((Byte) data[9]).byteValue();
                        if (BitFlags.extractBits(0, 1, byte_return) == 1) {
                            attr = "solver_lin";
                            text = "1";
                        }
                    }
                } else if (k == 10) {
                    // solver_neg is always written when the flag byte exists: "1" if bit 1 is set,
                    // otherwise "2".
                    if (data[9] != null) {
                        attr = "solver_neg";
                        if (BitFlags.extractBits(1, 1, byte_return) == 1) {
                            text = "1";
                        } else {
                            text = "2";
                        }
                    }
                } else if (k == 11) {
                    if (data[9] != null) {
                        if (BitFlags.extractBits(2, 1, byte_return) == 1) {
                            attr = "solver_scl";
                            text = "1";
                        }
                    }
                } else if (k == 12) {
                    if (data[9] != null) {
                        if (BitFlags.extractBits(3, 1, byte_return) == 1) {
                            attr = "solver_sho";
                            text = "1";
                        }
                    }
                } else if (k == 13) {
                    if (data[9] != null) {
                        if (BitFlags.extractBits(4, 1, byte_return) == 1) {
                            attr = "solver_est";
                            text = "1";
                        }
                    }
                } else if (k == 14) {
                    if (data[9] != null) {
                        if (BitFlags.extractBits(5, 1, byte_return) == 1) {
                            attr = "solver_drv";
                            text = "1";
                        }
                    }
                } else if (k == 15) {
                    if (data[9] != null) {
                        if (BitFlags.extractBits(6, 1, byte_return) == 1) {
                            attr = "solver_nwt";
                            text = "1";
                        }
                    }
                } else if ((k + 1) >= 17 && ((k + 1) - 17) % 3 == 0
                        && data[k] != null) {
                    attr = "solver_lhs" + (((k + 1) - 17) / 3 + 1);
                    text = sheetName
                            + "!"
                            + formulaToText((CellValue) data[k], 0, 0, false);
                } else if ((k + 1) >= 18 && ((k + 1) - 18) % 3 == 0
                        && data[k] != null) {
                    attr = "solver_rel" + (((k + 1) - 18) / 3 + 1);
                    text = String
                            .valueOf(((Integer) data[k]).intValue() + 1);
                } else if ((k + 1) >= 19 && ((k + 1) - 19) % 3 == 0
                        && data[k] != null) {
                    attr = "solver_rhs" + (((k + 1) - 19) / 3 + 1);
                    text = formulaToText((CellValue) data[k], 0, 0, false);
                    // Only a right side containing a dollar sign is prefixed with the sheet name,
                    // so a plain constant is written bare.
                    if(text.contains("$"))
                        text = sheetName + "!" + text;
                }
                // A step that chose no name writes nothing. Every solver name is sheet-local and
                // hidden.
                if (attr != null)
                    definedNames.addElement("definedName").addAttribute("name", attr) //$NON-NLS-1$ //$NON-NLS-2$
                            .addAttribute("localSheetId", id).addAttribute("hidden", "1").addText(text); //$NON-NLS-1$ //$NON-NLS-2$
            }
        }
        // This runs once after all sheets are done, not once per sheet.
        if (!includeCellData) {
            MessageBox.show("w11553");
        }
    }
    private void writeSheet(Element sheets,int index, boolean chartSheet) throws Exception {
        Document sheetDocument = DocumentHelper.createDocument();
        // Each call builds a fresh document whose root is chartsheet or worksheet, according to
        // the flag.
        Element worksheet = sheetDocument.addElement(chartSheet?
        		"chartsheet" : "worksheet",
        		"http://schemas.openxmlformats.org/spreadsheetml/2006/main");
        worksheet.add(relationshipNs);
        worksheet.add(spreadsheetDrawingNs);
        worksheet.addNamespace("x14", "http://schemas.microsoft.com/office/spreadsheetml/2009/9/main");
        Relationships relations = new Relationships();
        // Chart sheets get only properties, views, protection and page setup. Worksheets get the
        // full series of writers, appended in the order they are called.
        if (chartSheet) {
            this.writeSheetProperties(worksheet);
            this.writeSheetViews(worksheet, chartSheet);
            this.writeSheetProtection(worksheet);
            this.writePageSetupSection(worksheet, relations, index);
        } else {
            worksheet.add(markupCompatNs);
            worksheet.addAttribute(new QName(
                    "Ignorable", markupCompatNs), "x14ac"); //$NON-NLS-1$ //$NON-NLS-2$
            worksheet.add(x14acNamespace);
            this.writeSheetProperties(worksheet);
            this.writeDimension(worksheet);
            this.writeSheetViews(worksheet, chartSheet);
            this.writeSheetFormatPr(worksheet);
            int moveRow = 0;
            boolean hasFilter = false;
            Object[] data = null;
            Object obj = doorData.getAt(210, 9);
            // Slot (210,9) points to the auto-filter data. That data is also handed to
            // writeAutoFilter further down, even when no shift applies.
            if (obj != null && obj instanceof int[]) {
                data = doorData.getAllAsArray(((int[]) obj)[0]);
                if (data != null) {
                    // A filter range ending near the last row gets its rows shifted when written.
                    CellRange filterRange = (CellRange) data[0];
                    int r1 = filterRange.getRowEnd();
                    // The shift applies only to filter ranges of 1 to 19 rows that end past row
                    // 1048075. For an end row of 1048570, moveRow is 5.
                    if (filterRange.getRowCount() > 0
                            && filterRange.getRowCount() < 20
                            && r1 > 1048075) {
                        hasFilter = true;
                        moveRow = 1048575 - r1;
                    }
                }
            }
            if (this.includeCellData) {
                this.writeSheetDataCompact(worksheet, moveRow, hasFilter);
            } else {
                // Without cell data, an empty sheetData is still written.
                ensureChild(worksheet, null, "sheetData"); //$NON-NLS-1$
            }
            this.writeProtection(worksheet);
            this.writeProtectedRanges(worksheet);
            this.writeScenarios(worksheet);
            if (data != null) {
                this.writeAutoFilter(worksheet, (Object[]) data, false);
            }
            this.writeSortState(worksheet);
            this.writeDataConsolidate(worksheet, relations);
            this.writeMergeCells(worksheet);
            this.writePhoneticPr(worksheet);
            this.writeConditionalFormats(worksheet);
            this.writeDataValidations(worksheet);
            this.writeHyperlinks(worksheet, relations);
            this.writePageSetupSection(worksheet, relations, index);
            this.writeBreaks(worksheet);
            this.writeCellWatches(worksheet);
        }
        // The file name uses the sheet's own index rather than its list position; index 3 gives
        // sheet3.xml. writeSheetEntry writes the same index as sheetId.
        String sheetName = new StringBuilder("sheet").append(sheet.getIndex()).toString();
        String output = sheetName + ".xml";
        String sheetDir = (chartSheet ? "chartsheets" : "worksheets");
        String sdir = outputDir + File.separator + sheetDir;
        BitFlags.ensureDir(sdir);
        String sheetPath = sdir + File.separator + output;
        if(chartSheet){
        	// Chart sheet content is drawn from the graphic stored at the sheet's index.
        	doc.edit.EditController sheetCtrl = workbook.getGraphicAt(sheet.getIndex());
            cellImageWriter.writeChartSheetData(worksheet, doorData, sheetCtrl, relations, sheetPath);
        }else{
            SheetShapeModel mdl = (SheetShapeModel)sheet.getShapeModel();
            // Unused comments are removed before the drawing and comment data are written.
            mdl.cleanUnusedComments();
            cellImageWriter.writeSheetData(doorData,worksheet, relations, sheetPath, cellList);
            cellImageWriter.writeSheetImages(sheet, worksheet, relations);
            dataValidationWriter.writeValidations(sheet, relations,
                    definedNameMap, hyperlinkMap, defaultStyleIndex);
            writeTableParts(worksheet, relations);
            writeX14CondFormats(worksheet);
        }
        PageSetup ps = sheet.getPageSetup();
        if(ps != null){
            // An extLst that is already on the sheet is reused, so the page setup ext goes into it
            // instead of into a second list.
            Element extElement = worksheet.element("extLst");
            if(extElement == null){
                extElement = worksheet.addElement("extLst");
            }
            Element ext = extElement.addElement("ext");
            ext.addAttribute("uri", "{2D9387EB-5337-4D45-933B-B4D357D02E09}");
            int pagerSizeId = ps.getPaperId();
            // Paper ids -1 and -2 also write an explicit width and height. The gutter value and
            // binding position are written for every page setup.
            if(pagerSizeId == -1 || pagerSizeId == -2){
                Element paperEl = ext.addElement("paperSize");
                paperEl.addAttribute("width", String.valueOf(ps.getWidth()));
                paperEl.addAttribute("height", String.valueOf(ps.getHeight()));
            }
            Element gutterEl = ext.addElement("gutter");
            gutterEl.addAttribute("val", String.valueOf(ps.getGutter()));
            gutterEl.addAttribute("pos", String.valueOf(ps.getBindingMode()));
        }
        this.writeMulValidations(worksheet);
        // The sheet file is written first. After that, its content type and workbook relationship
        // are registered, and the relationship id is placed on the sheet entry.
        this.writeXmlFile(sheetPath, sheetDocument);
        
        String name = "/xl/" + sheetDir + "/" + output;
        String type = chartSheet ?
        		"application/vnd.openxmlformats-officedocument.spreadsheetml.chartsheet+xml"
        		: "application/vnd.openxmlformats-officedocument.spreadsheetml.worksheet+xml";
        contentTypes.addAltPair(name, type); //$NON-NLS-1$
        String typeValue = chartSheet ?
        		"http://schemas.openxmlformats.org/officeDocument/2006/relationships/chartsheet"
        		: "http://schemas.openxmlformats.org/officeDocument/2006/relationships/worksheet";
        String fileName = sheetDir + "/" + output;
        // The target is relative to the workbook part, for example worksheets/sheet3.xml.
        String sheetRelation =  documentRelationships.addNewRelationship(typeValue,fileName, null);
        writeSheetEntry(sheets, sheetRelation);
        // The sheet's own relationships file is written only when at least one relationship was
        // added.
        if(relations.hasRelationships()){           
            this.writeRelationships(sdir, output,
                    relations);
        }
    }

    /** Adds the workbook's sheet entry for the current sheet: its name, id, hidden state and relationship. */
    private void writeSheetEntry(Element elem, String id) {
        Element sheetEntry = elem.addElement("sheet");
        sheetEntry.addAttribute("name", sheet.getName());
        // The id follows sheet.getIndex(), which also names the sheet file in writeSheet.
        sheetEntry.addAttribute("sheetId", String.valueOf(sheet.getIndex()));
        if (sheet.isHidden()) {
            sheetEntry.addAttribute("state", "hidden");
        }
        addRelationshipAttribute(sheetEntry, "id", id);
    }
    /**
     * Slot (210,16) lists the sheet's table ids. Each table is written to tables/tableN.xml, where
     * N is fontCounter. Example: with the counter at 3, two tables become table3 and table4, and
     * the counter ends at 5.
     */
    private void writeTableParts(Element worksheet, Relationships relations) {
        Object obj = doorData.getAt(210, 16);
        if(obj == null || !(obj instanceof int[]))
            return;
        int[] tableIds = (int[])obj;
        int len = tableIds.length;
        if(len > 0){
            Element tableParts = worksheet.addElement("tableParts");
            tableParts.addAttribute("count", String.valueOf(len));

            String tbSubDir = outputDir + "/" + "tables" + "/";
            BitFlags.ensureDir(tbSubDir);
            for(int i=0; i<len; i++){
                int tableId = tableIds[i];
                writeTable(tableId, tbSubDir + "/" + "table"+fontCounter+".xml");
                Element tablePart = tableParts.addElement("tablePart");
                String tableRelFile = "tables"+"/"+"table"+fontCounter;
                // The relationship target is relative to the sheet folder, hence "../". The
                // content type uses the absolute part name under /xl/.
                String s = "../"+tableRelFile+".xml";
                String partName = "/xl/"+tableRelFile+".xml";
                contentTypes.addAltPair(partName, "application/vnd.openxmlformats-officedocument.spreadsheetml.table+xml");
                String tableRelation = relations.addNewRelationship("http://schemas.openxmlformats.org/officeDocument/2006/relationships/table",s,null);
                addRelationshipAttribute(tablePart,"id",tableRelation);
                // The counter advances only after the file, content type and relationship all use
                // the current number.
                fontCounter++;
            }
        }
    }
	}
