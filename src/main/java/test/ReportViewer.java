/*
 * Shows, in a dialog, the page-setup records stored in a binder's system sheet as readable Chinese
 * text. A combo box picks the binder, whose system sheet is fetched by a fixed id, and every
 * non-empty row from row 1 onward becomes one report entry. On the All tab a report list drives a
 * text area filled by getText, which calls one small decoder per column. On the ss tab each
 * worksheet of the binder's active book is listed, and a row number kept in a sheet attribute is
 * decoded the same way. Listeners share the fields binder, sheet, book, userSheet and the index
 * arrays, so a tab's panel must exist (via stateChanged) before refresh or valueChanged read its
 * list.
 */
package test;

import emo.doors.Binder;
import emo.doors.SystemSheet;
import emo.ebeans.EBeanUtilities;
import emo.ebeans.EButton;
import emo.ebeans.EComboBox;
import emo.ebeans.EDialog;
import emo.ebeans.ELabel;
import emo.ebeans.EList;
import emo.ebeans.EPanel;
import emo.ebeans.ETabbedPane;
import emo.ebeans.ETextArea;
import emo.interfaces.spreadsheet.Book;
import emo.spreadsheet.WorkSheet;
import emo.system.AppContext2;
import printing.setup.names.util.PrintRangeUtil;

import ui.DialogLayout;

import java.awt.Color;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Implements all three listener interfaces itself, so the combo box, the Reload button, both lists
 * and the tab pane all call back into this one instance and branch on the selected tab.
 */
public class ReportViewer extends EDialog implements ActionListener, ListSelectionListener, ChangeListener {

    /**
     * Dialog size in pixels, passed to init; button x positions are computed from WIDTH, and the
     * tab pane fills the area below a 50-pixel top strip.
     */
    private static final int WIDTH = 500;
    private static final int HEIGHT = 400;

    // TAB 常数

    private static final int ALL = 0;
    /**
     * Tab indexes in the order the panels are added, from ALL = 0 to MA = 5. Only ALL and SS stay
     * enabled and are handled by the switch statements.
     */
    private static final int STYLE = ALL + 1;
    private static final int SS = STYLE + 1;
    private static final int WP = SS + 1;
    private static final int PG = WP + 1;
    private static final int MA = PG + 1;

    // 位掩码常数定义

    private static final int MASK_ORIENTATION = 0x1; // 水平或纵向打印
    /**
     * Each mask, like MASK_ORIENTATION above, selects one bit that getBoolProperty tests in the
     * integer at column 23 of a row; for example, 0x201 has MASK_ORIENTATION and MASK_GRIDLINE
     * set.
     */
    private static final int MASK_PG_ORIENTATION = 0x2; // 幻灯片的方向
    private static final int MASK_ZOOM_TYPE = 0x4; // 0：按比例缩放|1：按纸张宽高调整缩放
    private static final int MASK_PRINT_ORDER = 0x8; // 打印顺序 0：先列后行|1：先行后列
    private static final int MASK_MIRROR = 0x10; // 对称页边距
    private static final int MASK_GUTTER_POS = 0x20; // 0: 为左|1: 为上
    private static final int MASK_SLIDE_HIDE = 0x40; // 打印隐藏的幻灯片
    private static final int MASK_SLIDE_FRAME = 0x80; // 打印幻灯片框
    private static final int MASK_ADJ_SIZE = 0x100; // 根据纸张大小调整
    private static final int MASK_GRIDLINE = 0x200; // 打印网格线
    private static final int MASK_RCHEADER = 0x400; // 打印行与列的标题

    // 标准常数定义

    private static final String TAB = "    ";

    /**
     * Status texts the decoders return. NOSETRIGHT is for an expected empty cell, NOSETUSEDEFAULT
     * and NOSETCHECK for an allowed but suspect empty cell, and SETERROR is appended to a value of
     * the wrong type or code. CANCELED marks items this viewer does not read.
     */
    private static final String NOSETRIGHT = "未设置，正确";
    private static final String NOSETUSEDEFAULT = "未设置，使用默认，需检查是否错误？";
    private static final String NOSETERROR = "未设置，错误！";
    private static final String SETERROR = "设置错误！";
    private static final String NOSETCHECK = "未设置，需检查是否错误？";
    private static final String CANCELED = "已取消，不需要设置";

    /**
     * Static, so it is shared across viewers: it is passed to init and replaced by init's return
     * value, so each new viewer starts from the value the previous one left.
     */
    private static int id;

    private AppContext2 mainControl;
    private Binder binder;
    /**
     * System sheet of the selected binder. Every row decoder reads from it, so it must be set
     * before resetValue or getText run.
     */
    private SystemSheet sheet;

    private Book book;
    /**
     * Worksheet chosen on the ss tab when its attribute holds an Integer. Each read resets it to
     * null, so the print-range lines show NOSETCHECK unless a sheet has just been resolved.
     */
    private WorkSheet userSheet;

    /**
     * Parallel arrays: reportIndexs[i] is the system-sheet row shown as reportNames[i], so a list
     * position maps straight to a row number.
     */
    private int[] reportIndexs;
    private String[] reportNames;

    /**
     * Parallel arrays built from the active book: sheetIDs[i] holds the size() value of the i-th
     * worksheet, which is used as the id for getSheetAttribute and getSheet, and sheetNames[i]
     * labels it in the list.
     */
    private int[] sheetIDs;
    private String[] sheetNames;

    private EComboBox binders;
    private EButton reload;

    private ETabbedPane tab;
    private EPanel all, style, ss, wp, pg, ma;

    private EList list;
    private ETextArea area;

    private EList sheetList;
    private ETextArea sheetArea;

    @Override
    public void actionPerformed(ActionEvent e) {
        // Only a binder change looks up the binder and its system sheet again. The Reload button
        // skips this branch and just reads the data again through refresh.
        if (e.getSource() == binders){
            binder = mainControl.getDocumentManager().findBinder((String)binders.getSelectedItem());
            sheet = binder.getSystemSheet(600006);
        }
        refresh();
    }

    /**
     * Reads the visible tab's data again. On All it rebuilds the report rows and redisplays the
     * selected one; on ss it rebuilds the sheet arrays and runs the selection handler again. Other
     * tabs are ignored.
     */
    private void refresh() {
        int n = tab.getSelectedIndex();
        userSheet = null;
        switch (n) {
            case ALL:
                resetValue(ALL);
                // The row is found through the list's selected position. This needs the list to
                // have a selection, and position i must still match reportIndexs[i].
                area.setText(getText(reportIndexs[list.getSelectedIndex()]));
                break;
            case SS:
                resetSheetIDs();
                // Passing null works because valueChanged never reads its event, only the tab and
                // list state.
                valueChanged(null);
                break;
        }
    }

    /**
     * Components are built first, then init sizes the dialog with the shared id, then show
     * displays it, so the layout is complete when it first appears.
     */
    ReportViewer(Frame frame, AppContext2 mainControl) {
        super(frame, false);
        this.mainControl = mainControl;
        setTitle("Report Information Viewer");
        initComponent();
        id = init(id, WIDTH, HEIGHT);
        show();
    }

    private void initComponent() {
        // Binder titles fill the combo box, and its initial selection decides which binder is read
        // further down this method.
        binders = new EComboBox(getBindersName(),130);
        binders.added(panel, 0, 0, new ELabel("Binders:",'B'), -1, this);
        binders.addActionListener(this);
        // Places Reload one margin plus one button width left of Cancel: x = WIDTH - 2 * margin -
        // buttonWidth.
        reload = new EButton("Reload",'L',panel,WIDTH - DialogLayout.margin * 2 - DialogLayout.buttonWidth,
                DialogLayout.buttonY, this);
        reload.addActionListener(this);
        cancel = new EButton("Cancel", panel, WIDTH - DialogLayout.margin,
                DialogLayout.buttonY, this);
        all = new EPanel();
        style = new EPanel();
        ss = new EPanel();
        wp = new EPanel();
        pg = new EPanel();
        ma = new EPanel();
        tab = new ETabbedPane();
        tab.add(all, "All");
        tab.add(style, "style");
        tab.add(ss, "ss");
        tab.add(wp, "wp");
        tab.add(pg, "pg");
        tab.add(ma, "ma");
        // Only All and ss stay clickable; the other four tabs get no content and no handling.
        tab.setEnabledAt(STYLE, false);
        tab.setEnabledAt(WP, false);
        tab.setEnabledAt(PG, false);
        tab.setEnabledAt(MA, false);
        tab.addChangeListener(this);
        // The tab pane sits below the 50-pixel strip holding the binder combo box, so its height
        // is HEIGHT - 50 = 350.
        EBeanUtilities.added(tab, panel, 0, 50, WIDTH, HEIGHT -
         50);
        // The same lookup as in actionPerformed, done here for the initial selection before any
        // list exists.
        binder = mainControl.getDocumentManager().findBinder((String)binders.getSelectedItem());
        sheet = binder.getSystemSheet(600006);
        // The report arrays must exist before stateChanged, because addAll builds the list from
        // reportNames.
        resetValue(ALL);
        // With the All tab selected first, this builds the All panel and fills it through refresh.
        stateChanged(null);
    }

    /**
     * Scans rows 1 to capacity - 1 and records every row with at least one column as a report
     * named PageSetup plus its row number; row 0 is never listed. The arrays are sized by
     * getPageSetupCount, so the scan assumes the non-empty rows form one unbroken run. For
     * example, rows 1 to 3 filled give size 3 and the entries PageSetup1 to PageSetup3.
     */
    private void resetValue(int tabIndex) {
        switch (tabIndex) {
            case ALL:
                int sheetRows = sheet.getCapacity();
                int psCount = getPageSetupCount();
                reportIndexs = new int[psCount];
                reportNames = new String[psCount];
                int count = 0;
                for (int n = 1; n < sheetRows; n++) {
                    if ((sheet.getColumnCount(n)) != 0) {
                        reportIndexs[count] = n;
                        reportNames[count++] = "PageSetup"+ n;
                    }
                }
                break;
        }
    }

    // 从第1行起统计连续的非空行数
    private int getPageSetupCount() {
        int sheetRows = sheet.getCapacity();
        int count = 0;
        // The pre-increment tests row 1 first. The loop stops at the first empty row or when count
        // reaches capacity, and the decrement removes that stopping row. Example: rows 1 and 2
        // filled and row 3 empty tests rows 1, 2 and 3, leaves count at 3, and returns 2. An empty
        // row 1 returns 0.
        while (sheet.getColumnCount(++count) != 0 && count<sheetRows) {
        }
        count--;
        return count;
    }

    /**
     * Returns binder titles in the order getAllBinders gives them, or null when there is no
     * vector, so a combo index matches that order.
     */
    private String[] getBindersName(){
        Vector bindersList = mainControl.getDocumentManager().getAllBinders();
        if(bindersList != null){
            String[] bindersName = new String[bindersList.size()];
            for(int i = 0; i < bindersList.size(); i++){
                bindersName[i] = ((Binder)bindersList.get(i)).getTitle();
            }
            return bindersName;
        }else{
            return null;
        }
    }

    /**
     * Reloads the sheet arrays from the binder's active book. When there is no book, book becomes
     * null and the previous arrays stay as they were.
     */
    private void resetSheetIDs() {
        book = binder.getActiveSheet();
        if (book != null) {
            Vector sheets = book.getSheets();
            int size = sheets.size();
            sheetIDs = new int[size];
            sheetNames = new String[size];
            for (int n = 0; n < size; n++) {
                WorkSheet b = (WorkSheet) sheets.get(n);
                // The worksheet's size() value is stored as its id for the later attribute and
                // sheet lookups.
                sheetIDs[n] = b.size();
                sheetNames[n] = b.getName();
            }
        }
    }

    /**
     * Builds the All panel: a 150x290 report list at x 5 and a 330x290 text area at x 165. The
     * list must exist before refresh or valueChanged read its selection.
     */
    private void addAll() {
        list = new EList(reportNames, 150, 290, true);
        list.added(all, 5, 5, new ELabel("Reports:",'R'), -1, this);
        list.addListSelectionListener(this);
        area = new ETextArea("", 330, 290, true);
        area.setForeground(Color.BLUE);
        area.added(all, 165, 5, new ELabel("Report Information:",'I'), -1, this);
    }

    /**
     * The same layout as addAll, on the ss panel, built from the sheetNames present at that
     * moment, so resetSheetIDs has to run first.
     */
    private void addSS() {
        sheetList = new EList(sheetNames, 150, 290, true);
        sheetList.added(ss, 5, 5, new ELabel("Sheets:",'R'), -1, this);
        sheetList.addListSelectionListener(this);
        sheetArea = new ETextArea("", 330, 290, true);
        sheetArea.setForeground(Color.BLUE);
        sheetArea.added(ss, 165, 5, new ELabel("Report Information:",'I'), -1, this);
    }

    @Override
    public void valueChanged(ListSelectionEvent e) {
        // Both lists share this handler. It ignores which list fired and decides by the selected
        // tab, so a selection redraws only the visible tab.
        int n = tab.getSelectedIndex();
        // Cleared so an All-tab report never shows print ranges from a sheet chosen earlier on ss.
        userSheet = null;
        switch (n) {
            case ALL:
                area.setText(getText(reportIndexs[list.getSelectedIndex()]));
                break;
            case SS:
                // An Integer attribute is a row number in the system sheet, null means nothing is
                // stored, and any other value is shown as it is, as bad data.
                Object obj = book.getSheetAttribute(sheetIDs[sheetList.getSelectedIndex()], 201, 42);
                String text;
                if (obj == null) {
                    text = "此工作表未设置页面设置数据。";
                } else if (obj instanceof Integer) {
                    // 取得工作表
                    userSheet = (WorkSheet) book.getSheet(sheetIDs[sheetList.getSelectedIndex()]);
                    System.out.println("userSheet: " + userSheet.getName());
                    // Example: an attribute of Integer 3 shows the sheet name, a heading, and the
                    // decoded contents of system-sheet row 3.
                    text = sheetNames[sheetList.getSelectedIndex()]
                     + "的页面设置数据为：\n\n"
                     + getText(((Integer) obj).intValue());
                } else {
                    text = "此工作表页面设置数据索引设置错误，放置索引的单元格数据是："
                     + obj;
                }
                sheetArea.setText(text);
                break;
        }
    }

    /**
     * Builds the full report for one system-sheet row as one labelled line per decoder, each
     * indented by TAB. Row decoders read sheet at selectIndex, the three print-range lines use
     * book and userSheet instead, and the CANCELED items read nothing.
     */
    private String getText(int selectIndex) {
        return "\"未设置\"是指系统表中没有取得数据，\"未设置，使用默认\"是指使用文件中保存的默认指，仅包括纸张索引及纸张大小，而不包括系统默认值"
         + "\n\n"
         + "行号: "
         + selectIndex
         + "\n"
         + TAB
         + "页面设置类型: "
         + getStyle(selectIndex)
         + "\n"
         + TAB
         + "样式名称: "
         + getStyleName(selectIndex)
         + "\n"
         + TAB
         + "应用类型: "
         + getAppType(selectIndex)
         + "\n"
         + TAB
         + "纸张类型索引: "
         + getPaperID(selectIndex)
         + "\n"
         + TAB
         + "纸张宽度: "
         + getPaperWidth(selectIndex)
         + "\n"
         + TAB
         + "纸张高度: "
         + getPaperHeight(selectIndex)
         + "\n"
         + TAB
         + "打印区域："
         + getPrintArea()
         + "\n"
         + TAB
         + "顶端标题行："
         + getPrintRowTitles()
         + "\n"
         + TAB
         + "左端标题列："
         + getPrintColumnTitles()
         + "\n"
         + TAB
         + "幻灯片大小索引: "
         + getSlideSizeIndex(selectIndex)
         + "\n"
         + TAB
         + "上边距: "
         + getTopMargin(selectIndex)
         + "\n"
         + TAB
         + "下边距: "
         + getBottomMargin(selectIndex)
         + "\n"
         + TAB
         + "左边距: "
         + getLeftMargin(selectIndex)
         + "\n"
         + TAB
         + "右边距: "
         + getRightMargin(selectIndex)
         + "\n"
         + TAB
         + "装订线边距: "
         + getGutterMargin(selectIndex)
         + "\n"
         + TAB
         + "页眉距边距: "
         + getHeaderMargin(selectIndex)
         + "\n"
         + TAB
         + "页脚距边距: "
         + getFooterMargin(selectIndex)
         + "\n"
         + TAB
         + "按纸型缩放纸型索引: "
         + getZoomPaperID(selectIndex)
         + "\n"
         + TAB
         + "按纸型缩放所指定纸型宽度: "
         + getZoomPaperWidth(selectIndex)
         + "\n"
         + TAB
         + "按纸型缩放所指定纸型高度: "
         + getZoomPaperHeight(selectIndex)
         + "\n"
         + TAB
         + "缩放比例: "
         + getZoomPercent(selectIndex)
         + "\n"
         + TAB
         + "调整为N页宽: "
         + getAdjNWidth(selectIndex)
         + "\n"
         + TAB
         + "调整为N页高: "
         + getAdjNHeight(selectIndex)
         + "\n"
         + TAB
         + "水平对齐: "
         + getVerAlign(selectIndex)
         + "\n"
         + TAB
         + "垂直对齐: "
         + getHorAlign(selectIndex)
         + "\n"
         + TAB
         + "打印注释选项: "
         + getPrintComment(selectIndex)
         + "\n"
         + TAB
         + "打印错误单元格选项: "
         + getPrintError(selectIndex)
         + "\n"
         + TAB
         + "页面方向："
         + getPrintOrient(selectIndex)
         + "\n"
         + TAB
         + "装订线位置："
         + getGutterPos(selectIndex)
         + "\n"
         + TAB
         + "幻灯片方向："
         + getPGOrient(selectIndex)
         + "\n"
         + TAB
         + "缩放类型："
         + getZoomType(selectIndex)
         + "\n"
         + TAB
         + "打印顺序："
         + getPrintOrder(selectIndex)
         + "\n"
         + TAB
         + "对称页边距："
         + getMirror()
         + "\n"
         + TAB
         + "打印隐藏幻灯片："
         + getSlideHide()
         + "\n"
         + TAB
         + "打印幻灯片外框："
         + getSlideFrame()
         + "\n"
         + TAB
         + "根据纸张大小调整："
         + getAdjSize()
         + "\n"
         + TAB
         + "打印网格线："
         + getPrintGridLine(selectIndex)
         + "\n"
         + TAB
         + "打印行头列头："
         + getPrintHeader(selectIndex)
         + "\n"
         + TAB
         + "更新数据："
         + getUpdateData()
         + "\n"
         + TAB
         + "逆页序打印："
         + getReverse()
         + "\n"
         + TAB
         + "打印隐藏文本："
         + getPrintHideText()
         + "\n"
         + TAB
         + "打印背景："
         + getPrintBack()
         + "\n"
         + TAB
         + "页眉页脚首页不同："
         + getDifFirst()
         + "\n"
         + TAB
         + "页眉页脚奇偶页不同："
         + getDifOddEven() + "\n";
    }

    /**
     * Column 1 holds the setup kind as a Byte, with codes 0, 1 and 2 mapped to labels; any other
     * code, a non-Byte or an empty cell gives NOSETERROR. getStyleName and getAppType compare
     * against these label strings, so renaming a label changes those checks.
     */
    private String getStyle(int selectIndex) {
        Object obj = sheet.getValue(selectIndex, 1);
        if (!(obj instanceof Byte)) {
            return NOSETERROR;
        } else {
            switch (((Byte) obj).intValue()) {
                case 0:
                    return "默认";
                case 1:
                    return "样式";
                case 2:
                    return "应用";
                default:
                    return NOSETERROR;
            }
        }
    }

    /**
     * Column 2 must hold a String only for the style kind; for any other kind an empty cell is
     * correct and any value is flagged. Example: kind 0 with a value present returns that value
     * followed by SETERROR.
     */
    private String getStyleName(int selectIndex) {
        Object obj = sheet.getValue(selectIndex, 2);
        if (!"样式".equals(getStyle(selectIndex))) {
            return (obj == null ? NOSETRIGHT : obj + SETERROR);
        }
        return obj instanceof String ? (String) obj : obj + SETERROR;
    }

    /**
     * Column 3 is decoded only for the application kind, where Byte codes 0 to 3 map to labels; an
     * empty cell counts as correct in both branches. The label for code 0 is what the
     * spreadsheet-only decoders below test for.
     */
    private String getAppType(int selectIndex) {
        Object obj = sheet.getValue(selectIndex, 3);
        if (!"应用".equals(getStyle(selectIndex))) {
            return (obj == null ? NOSETRIGHT : obj + SETERROR);
        }
        if (!(obj instanceof Byte)) {
            return obj == null ? NOSETRIGHT : obj + SETERROR;
        } else {
            switch (((Byte) obj).intValue()) {
                case 0:
                    return "电子表格";
                case 1:
                    return "文字处理";
                case 2:
                    return "简报制作";
                case 3:
                    return "宏编辑器";
                default:
                    return obj + SETERROR;
            }
        }
    }

    /**
     * Column 4: an Integer paper index is shown as it is, and an empty cell gives NOSETUSEDEFAULT.
     */
    private String getPaperID(int selectIndex) {
        Object obj = sheet.getValue(selectIndex, 4);
        if (obj instanceof Integer) {
            return ((Integer) obj).toString();
        } else {
            return obj == null ? NOSETUSEDEFAULT : obj + SETERROR;
        }
    }

    /**
     * Columns 5 and 6 hold paper width and height as Double, shown with the 磅 suffix; for example,
     * 100.5 shows as 100.5磅.
     */
    private String getPaperWidth(int selectIndex) {
        Object obj = sheet.getValue(selectIndex, 5);
        if (obj instanceof Double) {
            return ((Double) obj).toString() + "磅";
        } else {
            return obj == null ? NOSETUSEDEFAULT : obj + SETERROR;
        }
    }

    private String getPaperHeight(int selectIndex) {
        Object obj = sheet.getValue(selectIndex, 6);
        if (obj instanceof Double) {
            return ((Double) obj).toString() + "磅";
        } else {
            return obj == null ? NOSETUSEDEFAULT : obj + SETERROR;
        }
    }

    /**
     * The print area comes from PrintRangeUtil for the sheet chosen on ss, not from the system
     * sheet. Without book and userSheet, or on a null or empty result, it shows NOSETCHECK.
     */
    private String getPrintArea() {
        if (book != null && userSheet != null) {
            String printArea = PrintRangeUtil.getPrintArea(book,
                userSheet);
            return printArea == null || printArea.length() == 0 ? NOSETCHECK
                    : printArea;
        }
        return NOSETCHECK;
    }

    /**
     * Same rule as getPrintArea, for the title rows.
     */
    private String getPrintRowTitles() {
        if (book != null && userSheet != null) {
            String rowTitles = PrintRangeUtil.getPrintTitleRows(book,
                userSheet);
            return rowTitles == null || rowTitles.length() == 0 ? NOSETCHECK
                    : rowTitles;
        }
        return NOSETCHECK;
    }

    /**
     * Same rule as getPrintArea, for the title columns.
     */
    private String getPrintColumnTitles() {
        if (book != null && userSheet != null) {
            String columnTitles = PrintRangeUtil.getPrintTitleColumns(book,
                userSheet);
            return columnTitles == null || columnTitles.length() == 0 ? NOSETCHECK
                    : columnTitles;
        }
        return NOSETCHECK;
    }

    /**
     * Column 7 is an Integer. No decoder here reads columns 8 to 10, 12, 14 or 25.
     */
    private String getSlideSizeIndex(int selectIndex) {
        Object obj = sheet
         .getValue(selectIndex, 7);
        if (obj instanceof Integer) {
            return ((Integer) obj).toString();
        } else {
            return obj == null ? NOSETCHECK : obj + SETERROR;
        }
    }

    /**
     * The margins are Doubles in columns 11 (top), 13 (bottom), 15 (left), 16 (right), 17
     * (gutter), 18 (header) and 19 (footer). An empty cell gives NOSETCHECK.
     */
    private String getTopMargin(int selectIndex) {
        Object obj = sheet.getValue(selectIndex, 11);
        if (obj instanceof Double) {
            return ((Double) obj).toString() + "磅";
        } else {
            return obj == null ? NOSETCHECK : obj + SETERROR;
        }
    }

    private String getBottomMargin(int selectIndex) {
        Object obj = sheet
         .getValue(selectIndex, 13);
        if (obj instanceof Double) {
            return ((Double) obj).toString() + "磅";
        } else {
            return obj == null ? NOSETCHECK : obj + SETERROR;
        }
    }

    private String getLeftMargin(int selectIndex) {
        Object obj = sheet.getValue(selectIndex,
            15);
        if (obj instanceof Double) {
            return ((Double) obj).toString() + "磅";
        } else {
            return obj == null ? NOSETCHECK : obj + SETERROR;
        }
    }

    private String getRightMargin(int selectIndex) {
        Object obj = sheet.getValue(selectIndex,
            16);
        if (obj instanceof Double) {
            return ((Double) obj).toString() + "磅";
        } else {
            return obj == null ? NOSETCHECK : obj + SETERROR;
        }
    }

    private String getHeaderMargin(int selectIndex) {
        Object obj = sheet
         .getValue(selectIndex, 18);
        if (obj instanceof Double) {
            return ((Double) obj).toString() + "磅";
        } else {
            return obj == null ? NOSETCHECK : obj + SETERROR;
        }
    }

    private String getFooterMargin(int selectIndex) {
        Object obj = sheet
         .getValue(selectIndex, 19);
        if (obj instanceof Double) {
            return ((Double) obj).toString() + "磅";
        } else {
            return obj == null ? NOSETCHECK : obj + SETERROR;
        }
    }

    private String getGutterMargin(int selectIndex) {
        Object obj = sheet.getValue(selectIndex,
            17);
        if (obj instanceof Double) {
            return ((Double) obj).toString() + "磅";
        } else {
            return obj == null ? NOSETCHECK : obj + SETERROR;
        }
    }

    /**
     * Columns 20 to 22 are expected to be empty: any value, of any type, is reported with
     * SETERROR.
     */
    private String getZoomPaperID(int selectIndex) {
        Object obj = sheet
         .getValue(selectIndex, 20);
        return obj == null ? NOSETRIGHT : obj + SETERROR;
    }

    private String getZoomPaperWidth(int selectIndex) {
        Object obj = sheet.getValue(selectIndex,
            21);
        return obj == null ? NOSETRIGHT : obj + SETERROR;
    }

    private String getZoomPaperHeight(int selectIndex) {
        Object obj = sheet.getValue(selectIndex,
            22);
        return obj == null ? NOSETRIGHT : obj + SETERROR;
    }

    /**
     * Column 24 holds the zoom percent as an Integer; an empty cell gives NOSETUSEDEFAULT, as the
     * paper fields do.
     */
    private String getZoomPercent(int selectIndex) {
        Object obj = sheet
         .getValue(selectIndex, 24);
        if (obj instanceof Integer) {
            return ((Integer) obj).toString();
        } else {
            return obj == null ? NOSETUSEDEFAULT : obj + SETERROR;
        }
    }

    /**
     * Columns 26 and 27 hold the fit-to-N-pages counts as Integers.
     */
    private String getAdjNWidth(int selectIndex) {
        Object obj = sheet
         .getValue(selectIndex, 26);
        if (obj instanceof Integer) {
            return ((Integer) obj).toString();
        } else {
            return obj == null ? NOSETCHECK : obj + SETERROR;
        }
    }

    private String getAdjNHeight(int selectIndex) {
        Object obj = sheet
         .getValue(selectIndex, 27);
        if (obj instanceof Integer) {
            return ((Integer) obj).toString();
        } else {
            return obj == null ? NOSETCHECK : obj + SETERROR;
        }
    }

    /**
     * Decoded only when getAppType returns the spreadsheet label, which needs the application kind
     * and Byte 0 in column 3; otherwise any value in column 29 is flagged. Each call evaluates
     * getAppType and getStyle again, reading columns 1 and 3 once more.
     */
    private String getVerAlign(int selectIndex) {
        Object obj = sheet
         .getValue(selectIndex, 29);
        if (!"电子表格".equals(getAppType(selectIndex))
         || !(obj instanceof Byte)) {
            return (obj == null ? NOSETCHECK : obj + SETERROR);
        } else {
            switch (((Byte) obj).intValue()) {
                case 0:
                    return "左对齐";
                case 1:
                    return "居中对齐";
                case 2:
                    return "右对齐";
                default:
                    return obj + SETERROR;
            }
        }
    }

    /**
     * Column 28, behind the same spreadsheet gate as getVerAlign.
     */
    private String getHorAlign(int selectIndex) {
        Object obj = sheet
         .getValue(selectIndex, 28);
        if (!"电子表格".equals(getAppType(selectIndex))
         || !(obj instanceof Byte)) {
            return (obj == null ? NOSETCHECK : obj + SETERROR);
        } else {
            switch (((Byte) obj).intValue()) {
                case 0:
                    return "上对齐";
                case 1:
                    return "居中对齐";
                case 2:
                    return "下对齐";
                default:
                    return obj + SETERROR;
            }
        }
    }

    /**
     * Column 30, behind the same spreadsheet gate, with codes 0 to 2.
     */
    private String getPrintComment(int selectIndex) {
        Object obj = sheet.getValue(selectIndex,
            30);
        if (!"电子表格".equals(getAppType(selectIndex))
         || !(obj instanceof Byte)) {
            return (obj == null ? NOSETCHECK : obj + SETERROR);
        } else {
            switch (((Byte) obj).intValue()) {
                case 0:
                    return "(无)";
                case 1:
                    return "工作表末尾";
                case 2:
                    return "同工作表显示";
                default:
                    return obj + SETERROR;
            }
        }
    }

    /**
     * Column 31, behind the same spreadsheet gate, with codes 0 to 3.
     */
    private String getPrintError(int selectIndex) {
        Object obj = sheet
         .getValue(selectIndex, 31);
        if (!"电子表格".equals(getAppType(selectIndex))
         || !(obj instanceof Byte)) {
            return (obj == null ? NOSETCHECK : obj + SETERROR);
        } else {
            switch (((Byte) obj).intValue()) {
                case 0:
                    return "显示值";
                case 1:
                    return "<空白>";
                case 2:
                    return "--";
                case 3:
                    return "*N/A";
                default:
                    return obj + SETERROR;
            }
        }
    }

    /**
     * Maps getBoolProperty's result: 0 and 1 are the bit's state, 2 is an empty column 23, and 3
     * is a non-Integer. The last return covers any other value.
     */
    private String getPrintOrient(int selectIndex) {
        int value = getBoolProperty(selectIndex,
            MASK_ORIENTATION);
        switch (value) {
            case 0:
                return "纵向";
            case 1:
                return "横向";
            case 2:
                return NOSETCHECK;
            case 3:
                return SETERROR;
        }
        return SETERROR;
    }

    /**
     * Same mapping for MASK_PG_ORIENTATION (0x2).
     */
    private String getPGOrient(int selectIndex) {
        int value = getBoolProperty(selectIndex,
            MASK_PG_ORIENTATION);
        switch (value) {
            case 0:
                return "纵向";
            case 1:
                return "横向";
            case 2:
                return NOSETCHECK;
            case 3:
                return SETERROR;
        }
        return SETERROR;
    }

    /**
     * Same mapping for MASK_ZOOM_TYPE (0x4).
     */
    private String getZoomType(int selectIndex) {
        int value = getBoolProperty(selectIndex,
            MASK_ZOOM_TYPE);
        switch (value) {
            case 0:
                return "按比例缩放";
            case 1:
                return "按纸张宽高调整缩放";
            case 2:
                return NOSETCHECK;
            case 3:
                return SETERROR;
        }
        return SETERROR;
    }

    /**
     * Same mapping for MASK_PRINT_ORDER (0x8).
     */
    private String getPrintOrder(int selectIndex) {
        int value = getBoolProperty(selectIndex,
            MASK_PRINT_ORDER);
        switch (value) {
            case 0:
                return "先列后行";
            case 1:
                return "先行后列";
            case 2:
                return NOSETCHECK;
            case 3:
                return SETERROR;
        }
        return SETERROR;
    }

    /**
     * Items that return CANCELED read no data and show the same text for every row.
     */
    private String getMirror() {
        return CANCELED;
    }

    /**
     * Same mapping for MASK_GUTTER_POS (0x20): bit clear means left, bit set means top.
     */
    private String getGutterPos(int selectIndex) {
        int value = getBoolProperty(selectIndex,
            MASK_GUTTER_POS);
        switch (value) {
            case 0:
                return "左";
            case 1:
                return "上";
            case 2:
                return NOSETCHECK;
            case 3:
                return SETERROR;
        }
        return SETERROR;
    }

    private String getSlideHide() {
        return CANCELED;
    }

    private String getSlideFrame() {
        return CANCELED;
    }

    private String getAdjSize() {
        return CANCELED;
    }

    /**
     * Tests MASK_GRIDLINE (0x200): a column 23 value of 0x201 gives 1, and 0x001 gives 0.
     */
    private String getPrintGridLine(int selectIndex) {
        int value = getBoolProperty(selectIndex,
            MASK_GRIDLINE);
        switch (value) {
            case 0:
                return "不打印网格线";
            case 1:
                return "打印网格线";
            case 2:
                return NOSETCHECK;
            case 3:
                return SETERROR;
        }
        return SETERROR;
    }

    /**
     * Tests MASK_RCHEADER (0x400) with the same four outcomes.
     */
    private String getPrintHeader(int selectIndex) {
        int value = getBoolProperty(selectIndex,
            MASK_RCHEADER);
        switch (value) {
            case 0:
                return "不打印行头列头";
            case 1:
                return "打印行头列头";
            case 2:
                return NOSETCHECK;
            case 3:
                return SETERROR;
        }
        return SETERROR;
    }

    private String getUpdateData() {
        return CANCELED;
    }

    private String getReverse() {
        return CANCELED;
    }

    private String getPrintHideText() {
        return CANCELED;
    }

    private String getPrintBack() {
        return CANCELED;
    }

    private String getDifFirst() {
        return CANCELED;
    }

    private String getDifOddEven() {
        return CANCELED;
    }
    
    // 返回 0/1：标志位未置/已置；2：未设置；3：数据类型错误
    public int getBoolProperty(int row, int mask){
        // All flags share column 23 of the row, and the mask isolates one bit. Example: a value of
        // 5 with MASK_ZOOM_TYPE (4) gives 5 & 4 = 4, so the result is 1; with MASK_PRINT_ORDER (8)
        // it gives 0.
        Object obj = sheet.getValue(row, 23);
        if(obj instanceof Integer){
            return (((Integer)obj).intValue() & mask) == 0 ? 0 : 1;
        }else{
            return obj == null ? 2 : 3;
        }
    }

    /**
     * Called by the tab pane and once from initComponent. Switching to All builds its panel on the
     * first visit and then refreshes; switching to ss reloads the sheet arrays and builds its
     * panel on the first visit, without showing any sheet. Disabled tabs fall to default.
     */
    public void stateChanged(ChangeEvent e) {
        switch (tab.getSelectedIndex()) {
            case ALL:
                if (list == null) {
                    addAll();
                }
                refresh();
                break;
            case SS:
                // Runs before addSS, so a newly built list takes the current active book's sheet
                // names.
                resetSheetIDs();
                if (sheetList == null) {
                    addSS();
                }
                break;
            default:
                break;
        }
    }

}
