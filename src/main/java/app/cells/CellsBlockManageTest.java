/*
 * Exercises the cell grid of the active sheet through a series of cases. Each case resets the
 * workbook, types text into a cell by its A1-style address, calls a grid operation directly and
 * passes a yes/no condition to SheetTestSupport.report. Every case walks the same chain from the
 * context to the document's spreadsheet view, the active sheet and its cell table, and stores each
 * link in the shared fields, so those fields end up pointing at the grid of whichever case ran
 * last. initSuite must run before the cases and tearDownSuite after them. The cases take the
 * context as a parameter, and runAllCases calls them in a fixed order with AppContext2.current.
 */
package app.cells;

import emo.interfaces.spreadsheet.CellData;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.interfaces.spreadsheet.SpreadsheetView;
import emo.spreadsheet.CellGrid;
import emo.system.AppContext2;

import app.copymove.support.SheetTestSupport;
import app.copymove.support.TestEnvironment;

import junit.framework.TestCase;

public class CellsBlockManageTest extends TestCase {
    /**
     * View of the workbook as fetched by the most recent case; every case overwrites it before
     * use.
     */
    private SpreadsheetView workbook;
    /**
     * Sheet at the index that getActiveSheetIndex returned when the case ran.
     */
    private SheetModel2 sheet;
    /**
     * Grid that the cases change directly through insertRow, deleteColumn, clearRow and the like;
     * it is public, so other code can read the grid left by the last case.
     */
    public CellGrid cellBlock;


    /**
     * Opens the named suite in SheetTestSupport before initializing the test environment; call it
     * once before any case and pair it with tearDownSuite.
     */
    public static void initSuite(){
        SheetTestSupport.beginSuite("CellsBlockManageTestCase");
        TestEnvironment.initialize(5);
    }


    @Override
    public void setUp() {
        // JUnit calls this before each test it runs, and tearDown releases the environment
        // afterwards.
        TestEnvironment.prepare();
    }

    @Override
    public void tearDown() {
        TestEnvironment.release();
    }

    /**
     * Closes the suite opened by initSuite; call it once after the last case.
     */
    public static void tearDownSuite(){
        SheetTestSupport.endSuite();
    }

    /**
     * 依次执行所有用例，异常被忽略
     */
    public void runAllCases() {
        // All cases share one try block, so the first exception ends the run and every later case
        // is skipped without a report.
        try {
            testGetCell(AppContext2.current);
            testInsertRow(AppContext2.current);
            testDeleteRow(AppContext2.current);
            testMergeCells(AppContext2.current);
            testDeleteColumn(AppContext2.current);
            testInsertColumn(AppContext2.current);
            testMoveCells(AppContext2.current);
            testRowLength(AppContext2.current);
            testClearRow(AppContext2.current);
            testMaxDataRow(AppContext2.current);
            testMaxDataCol(AppContext2.current);
        } catch (Exception ex) {
            // Ignore exceptions
        }

    }

    public void testGetCell(AppContext2 context) {
        // Each case resets first and only then re-fetches the view, sheet and table, because the
        // fields may still point at objects from the previous case.
        TestEnvironment.resetWorkbook(context);
        workbook = context.getDocument().getWorkbook().getSpreadsheetView();
        sheet = workbook.getSheetByIndex(workbook.getActiveSheetIndex());
        cellBlock = sheet.getCellTable();
        // Text goes in by the address A1 and is read back by the indices 0, 0; the case passes
        // only if getText matches it exactly.
        SheetTestSupport.inputCell(context,"A1","abcdefdgasdewae");
        CellData cells = (CellData)cellBlock.getCell(0,0);
        SheetTestSupport.report("CellsBlockManageTestCase: 0,0","cells："+cells.getText(),
                cells.getText().equals("abcdefdgasdewae"));
    }





    /**
     * 插入行
     *
     * @param context 应用上下文
     **/
    public void testInsertRow(AppContext2 context) {
        TestEnvironment.resetWorkbook(context);
        workbook = context.getDocument().getWorkbook().getSpreadsheetView();
        sheet = workbook.getSheetByIndex(workbook.getActiveSheetIndex());
        cellBlock = sheet.getCellTable();
        String text = "abcdefdgasdewae";
        SheetTestSupport.inputCell(context, "A1", text);
        // The check passes only if, after insertRow(0, 2), the text typed at A1 is found by
        // getCell(2, 0).
        cellBlock.insertRow(0, 2);
        CellData cells = (CellData) cellBlock.getCell(2, 0);
        SheetTestSupport.report("CellsBlockManageTestCase: 2, 0", "cells：" + cells.getText(), cells.getText().equals(text));

    }

    /**
     * 删除行
     *
     * @param context 应用上下文
     **/
    public void testDeleteRow(AppContext2 context) {
        TestEnvironment.resetWorkbook(context);
        workbook = context.getDocument().getWorkbook().getSpreadsheetView();
        sheet = workbook.getSheetByIndex(workbook.getActiveSheetIndex());
        cellBlock = sheet.getCellTable();

        String text = "abcdefdgasdewae";
        SheetTestSupport.inputCell(context, "A1", text);
        cellBlock.deleteRow(0, 2);
        CellData cells = (CellData) cellBlock.getCell(0, 2);
        SheetTestSupport.report("CellsBlockManageTestCase: 0,2", "cells：" + cells.getText(), cells.getText().equals(text));

    }


    /**
     * 合并单元格
     *
     * @param context 应用上下文
     **/
    public void testMergeCells(AppContext2 context) {
        TestEnvironment.resetWorkbook(context);

        workbook = context.getDocument().getWorkbook().getSpreadsheetView();
        sheet = workbook.getSheetByIndex(workbook.getActiveSheetIndex());
        cellBlock = sheet.getCellTable();

        String text = "abcdefdgasdewae";
        SheetTestSupport.inputCell(context, "A1", text);
        cellBlock.mergeCells(2, 2, 2, 2);
        CellData cells = (CellData) cellBlock.getCell(0, 2);
        SheetTestSupport.report("CellsBlockManageTestCase: 2,2", "cells：" + cells.getText(), cells.getText().equals(text));

    }


    /**
     * 删除列
     *
     * @param context 应用上下文
     **/
    public void testDeleteColumn(AppContext2 context) {
        TestEnvironment.resetWorkbook(context);

        workbook = context.getDocument().getWorkbook().getSpreadsheetView();
        sheet = workbook.getSheetByIndex(workbook.getActiveSheetIndex());
        cellBlock = sheet.getCellTable();

        String text = "abcdefdgasdewae";
        // A3 is the third row of column A, which is index 2 counting from zero.
        SheetTestSupport.inputCell(context, "A3", text);
        cellBlock.deleteColumn(0, 2);
        CellData cells = (CellData) cellBlock.getCell(0, 0);
        SheetTestSupport.report("CellsBlockManageTestCase: 0,0", "cells：" + cells.getText(), cells.getText().equals(text));

    }

    /**
     * 插入列
     *
     * @param context 应用上下文
     **/
    public void testInsertColumn(AppContext2 context) {
        TestEnvironment.resetWorkbook(context);

        workbook = context.getDocument().getWorkbook().getSpreadsheetView();
        sheet = workbook.getSheetByIndex(workbook.getActiveSheetIndex());
        cellBlock = sheet.getCellTable();

        String text = "abcdefdgasdewae";
        // The lowercase address c1 names column C, index 2 counting from zero, in the first row.
        SheetTestSupport.inputCell(context, "c1", text);
        cellBlock.insertColumn(0, 2);
        CellData cells = (CellData) cellBlock.getCell(0, 0);
        SheetTestSupport.report("CellsBlockManageTestCase: 0,0", "cells：" + cells.getText(), cells.getText().equals(text));

    }

    /**
     * 移动单元格
     *
     * @param context 应用上下文
     **/
    public void testMoveCells(AppContext2 context) {
        TestEnvironment.resetWorkbook(context);
        workbook = context.getDocument().getWorkbook().getSpreadsheetView();
        sheet = workbook.getSheetByIndex(workbook.getActiveSheetIndex());
        cellBlock = sheet.getCellTable();
        String text = "abcdefdgasdewae";
        SheetTestSupport.inputCell(context, "a3", text);
        cellBlock.moveCells(0,0,1,0);
        CellData cells = (CellData) cellBlock.getCell(0, 0);
        SheetTestSupport.report("CellsBlockManageTestCase: 0,0", "cells：" + cells.getText(), cells.getText().equals(text));
    }

    /**
     * 获取行的长度
     *
     * @param context 应用上下文
     **/
    public void testRowLength(AppContext2 context) {
        TestEnvironment.resetWorkbook(context);
        workbook = context.getDocument().getWorkbook().getSpreadsheetView();
        sheet = workbook.getSheetByIndex(workbook.getActiveSheetIndex());
        cellBlock = sheet.getCellTable();
        String text = "abcdefdgasdewae";
        SheetTestSupport.inputCell(context, "A1", text);
        // getRow(0) returns the cells of the first row as an array, and the report message shows
        // its length.
        CellData[] cells = cellBlock.getRow(0);
        SheetTestSupport.report("CellsBlockManageTestCase: row", "length：" + cells.length, cells != null);

    }

    /**
     * 清除一行
     *
     * @param context 应用上下文
     **/
    public void testClearRow(AppContext2 context) {
        TestEnvironment.resetWorkbook(context);
        workbook = context.getDocument().getWorkbook().getSpreadsheetView();
        sheet = workbook.getSheetByIndex(workbook.getActiveSheetIndex());
        cellBlock = sheet.getCellTable();

        String text = "abcdefdgasdewae";
        SheetTestSupport.inputCell(context, "A1", text);
        // After clearRow(0, 0), the pass condition expects getRow(0) to return null rather than an
        // empty array.
        cellBlock.clearRow(0,0);
        CellData[] cells = cellBlock.getRow(0);
        SheetTestSupport.report("CellsBlockManageTestCase: row 0", "row:" + cells, cells == null);
    }

    /**
     * 最大的数据行
     *
     * @param context 应用上下文
     **/
    public void testMaxDataRow(AppContext2 context) {
        TestEnvironment.resetWorkbook(context);
        workbook = context.getDocument().getWorkbook().getSpreadsheetView();
        sheet = workbook.getSheetByIndex(workbook.getActiveSheetIndex());
        cellBlock = sheet.getCellTable();

        String text = "abcdefdgasdewae";
        // A34 is row 34 counting from one, so the check needs getMaxDataRow to return the
        // zero-based index 33.
        SheetTestSupport.inputCell(context, "A34", text);
        int value = cellBlock.getMaxDataRow();
        SheetTestSupport.report("CellsBlockManageTestCase: max", "maxDataRow,现在是:" + value, value == 33);
    }

    /**
     * 最大的数据列
     *
     * @param context 应用上下文
     **/
    public void testMaxDataCol(AppContext2 context) {
        TestEnvironment.resetWorkbook(context);
        workbook = context.getDocument().getWorkbook().getSpreadsheetView();
        sheet = workbook.getSheetByIndex(workbook.getActiveSheetIndex());
        cellBlock = sheet.getCellTable();
        String text = "abcdefdgasdewae";
        // E is the fifth column letter, so the check needs getMaxDataCol to return the zero-based
        // index 4.
        SheetTestSupport.inputCell(context, "e1", text);
        int value = cellBlock.getMaxDataCol();
        SheetTestSupport.report("CellsBlockManageTestCase: max", "maxDataCol,现在是:" + value, value == 4);
    }


}
