/*
 * Exercises how formulas are rewritten when worksheets are copied or moved into a new workbook or
 * into one already open. Three sheets are filled with formulas holding same-sheet, cross-sheet,
 * 3-D range and name references. Each operation runs through SheetOps on the active view, then
 * each affected column is rendered back to text and compared with an expected array. The static
 * bookPath and bookName are shared state: each operation sets them to the workbook that external
 * references should name, and resolvePlaceholders substitutes them at check time. The steps must
 * run in order, since later ones reuse the workbooks and sheets earlier ones leave behind.
 */
package app.cells;

import application.Application;

import emo.interfaces.spreadsheet.SheetModel2;
import emo.interfaces.spreadsheet.SpreadsheetView;
import emo.spreadsheet.SheetOps;
import emo.system.AppContext2;

import formula.eval.FormulaFormatter;

import app.value.CellValue;

import app.testkit.support.SheetTestSupport;
import app.testkit.support.TestEnvironment;

import junit.framework.TestCase;

/**
 * 复制或移动工作表，公式批量调整测试
 */
public class CopyOrMoveSheetTest extends TestCase {

	/**
	 * Holds the literal text bookPath until an operation overwrites it with a view's alternate
	 * name; the expected arrays are built during class initialization while it still holds that
	 * text, so they carry it as a placeholder.
	 */
	static String bookPath = "bookPath";
	/**
	 * Likewise holds the literal text bookName until set to a document title, so the expected
	 * arrays embed that text as a placeholder.
	 */
	static String bookName = "bookName";
	/**
	 * 准备公式
	 */
	private static String[][] sheet1Formulas = {
			{"A1", "='工作表3'!D1"},//跨表引用
			{"A2", "=SUM('工作表1:工作表2'!D2)"},//跨表区域引用
			{"A3", "=SUM('工作表2:工作表3'!D3)"},
			{"A4", "=SUM('工作表2'!bb)"},//包括在工作表内
			{"A5", "=SUM('工作表3'!cc)"},//不包括在工作表内
			{"A6", "=SUM('工作表1:工作表2'!bb)"},//跨表的区域引用要整个在内，才保留
			{"A7", "=SUM(bb)"},//本表引用
	};

	/**
	 * Goes into column B of 工作表2, one formula per row from row 0; its four entries line up with
	 * the four entries of each 工作表2 expected array.
	 */
	private static String[][] sheet2Formulas = {
			{"b1", "=SUM('工作表1'!D1)"},//跨表引用包括在内的
			{"b2", "=SUM('工作表1:工作表3'!D1:F2)"},//跨表引用不包括全在内的
			{"b3", "=SUM('工作表1'!aa)"},//跨表引用不包括在内的
			{"b4", "=SUM(bb)"},//本表引用
	};

	/**
	 * Goes into column C of 工作表3; its six rows match the six entries checked on 工作表3 after each
	 * move.
	 */
	private static String[][] sheet3Formulas = {
			{"c1", "=SUM('工作表1'!D1)"},//跨表单元格引用要保留
			{"c2", "=SUM('工作表1:工作表2'!D2)"},//跨表区域引用包括在内的
			{"c3", "=SUM('工作表1:工作表3'!D3)"},//跨表区域引用不包括全在内的
			{"c4", "=SUM('工作表2'!bb)"},//跨表引用包括在内的
			{"c5", "=SUM('工作表1:工作表2'!aa)"},//跨表引用不包括全在内的
			{"c6", "=SUM(bb)"},//本表引用
	};

	/**
	 * 移动或复制工作表到新工作簿, 工作表1
	 */
	private static String[] copiedSheet1Expected = {
			/*公式调整后*/
			"='" + ((CopyOrMoveSheetTest)null).bookPath + "[" + ((CopyOrMoveSheetTest)null).bookName + "]" + "工作表3'!D1",//跨表引用
			"=SUM('工作表1:工作表2'!D2)",//跨表区域引用
			"=SUM(*REF!D3)",
			"=SUM('工作表2'!bb)",//自然维持不变
			"=SUM('" + ((CopyOrMoveSheetTest)null).bookPath + "[" + ((CopyOrMoveSheetTest)null).bookName + "]" + "工作表3'!cc)",//不包括在工作表内
			"=SUM('工作表1:工作表2'!bb)",//自然维持不变
			"=SUM(*REF!)"//改变了引用错误
	};

	/**
	 * Entry n is compared with the formula text in row n of column B of the copied 工作表2.
	 */
	private static String[] copiedSheet2Expected = {
			"=SUM('工作表1'!D1)",//自然维持不变
			"=SUM(*REF!D1:F2)",//保留的跨表引用不包括全在内，所以改变引用错误
			"=SUM('工作表1'!aa)",//跨表引用不包括在内
			"=SUM(*REF!)"//改变了引用错误
	};


	/**
	 * 移动或复制工作表到已有工作簿
	 */
	private static String[] existingSheet1Expected = {
			/*公式调整后*/
			"='" + ((CopyOrMoveSheetTest)null).bookPath + "[" + ((CopyOrMoveSheetTest)null).bookName + "]" + "工作表3'!D1",//跨表引用
			"=SUM('工作表1(2):工作表2(2)'!D2)",//跨表区域引用
			"=SUM(*REF!D3)",
			"=SUM('工作表2(2)'!bb)",
			"=SUM('" + ((CopyOrMoveSheetTest)null).bookPath + "[" + ((CopyOrMoveSheetTest)null).bookName + "]" + "工作表3'!cc)",//不包括在工作表内
			"=SUM('工作表1(2):工作表2(2)'!bb)",
			"=SUM(*REF!)"//改变了引用错误
	};

	/**
	 * The target already holds 工作表1 and 工作表2, so the copied sheets and references among them carry
	 * the (2) suffix, while row 1 still becomes *REF!.
	 */
	private static String[] existingSheet2Expected = {
			"=SUM('工作表1(2)'!D1)",
			"=SUM(*REF!D1:F2)",//保留的跨表引用不包括全在内，所以改变引用错误
			"=SUM('工作表1(2)'!aa)",//跨表引用不包括在内
			"=SUM(*REF!)"//改变了引用错误
	};


	/**
	 * 移动工作表到新的工作簿
	 */
	private static String[] movedSheet1Expected = {
			/*公式调整后*/
			"='" + ((CopyOrMoveSheetTest)null).bookPath + "[" + ((CopyOrMoveSheetTest)null).bookName
					+ "]" + "工作表3'!D1",//跨表引用
			"=SUM('工作表1:工作表2'!D2)",
			"=SUM('" + ((CopyOrMoveSheetTest)null).bookPath + "[" + ((CopyOrMoveSheetTest)null).bookName
					+ "]" + "工作表3'!D3)",
			"=SUM('工作表2'!bb)",
			"=SUM('" + ((CopyOrMoveSheetTest)null).bookPath + "[" + ((CopyOrMoveSheetTest)null).bookName
					+ "]" + "工作表3'!cc)",//不包括在工作表内
			"=SUM('工作表1:工作表2'!bb)",
			"=SUM(*REF!)"//改变了引用错误
	};

	/**
	 * After a move, the 3-D range that reached 工作表3 becomes an external reference to the source
	 * book instead of the *REF! expected after a copy.
	 */
	private static String[] movedSheet2Expected = {
			"=SUM('工作表1'!D1)",//自然维持不变
			"=SUM('" + ((CopyOrMoveSheetTest)null).bookPath + "[" + ((CopyOrMoveSheetTest)null).bookName
					+ "]" + "工作表3'!D1:F2)",
			"=SUM('工作表1'!aa)",//自然维持不变
			"=SUM(*REF!)"//改变了引用错误
	};

	/**
	 * Checked on 工作表3, which stays in the source book; its references to the moved sheets expand
	 * to the new book, while row 2 reduces to a plain reference to 工作表3.
	 */
	private static String[] movedSheet3Expected = {
			"=SUM('" + ((CopyOrMoveSheetTest)null).bookPath + "[" + ((CopyOrMoveSheetTest)null).bookName
					+ "]" + "工作表1'!D1)",//跨表单元格引用要保留
			"=SUM('" + ((CopyOrMoveSheetTest)null).bookPath + "[" + ((CopyOrMoveSheetTest)null).bookName
					+ "]" + "工作表1:工作表2'!D2)",
			"=SUM('工作表3'!D3)",
			"=SUM('" + ((CopyOrMoveSheetTest)null).bookPath + "[" + ((CopyOrMoveSheetTest)null).bookName
					+ "]" + "工作表2'!bb)",
			"=SUM('" + ((CopyOrMoveSheetTest)null).bookPath + "[" + ((CopyOrMoveSheetTest)null).bookName
					+ "]" + "工作表1:工作表2'!aa)",//跨表引用不包括全在内
			"=SUM(*REF!)"//改变了引用错误
	};

	/**
	 * 移动工作表到已有的工作簿
	 */
	private static String[] movedExistingSheet1Expected = {
			"='" + ((CopyOrMoveSheetTest)null).bookPath + "[" + ((CopyOrMoveSheetTest)null).bookName
					+ "]" + "工作表3'!D1",//跨表引用
			"=SUM('工作表2(2):工作表1(2)'!D2)",
			"=SUM('" + ((CopyOrMoveSheetTest)null).bookPath + "[" + ((CopyOrMoveSheetTest)null).bookName
					+ "]" + "工作表3'!D3)",
			"=SUM('工作表2(2)'!bb)",
			"=SUM('" + ((CopyOrMoveSheetTest)null).bookPath + "[" + ((CopyOrMoveSheetTest)null).bookName
					+ "]" + "工作表3'!cc)",//不包括在工作表内
			"=SUM('工作表2(2):工作表1(2)'!bb)",
			"=SUM(*REF!)"//改变了引用错误
	};

	/**
	 * Same shape as the move to a new book, but with the (2) names the target book assigns.
	 */
	private static String[] movedExistingSheet2Expected = {
			"=SUM('工作表1(2)'!D1)",
			"=SUM('" + ((CopyOrMoveSheetTest)null).bookPath + "[" + ((CopyOrMoveSheetTest)null).bookName
					+ "]" + "工作表3'!D1:F2)",
			"=SUM('工作表1(2)'!aa)",//跨表引用不包括在内
			"=SUM(*REF!)"//改变了引用错误
	};

	/**
	 * Rows 1 and 4 expect the range written as 工作表2(2):工作表1(2), not in the source's sheet order.
	 */
	private static String[] movedExistingSheet3Expected = {
			"=SUM('" + ((CopyOrMoveSheetTest)null).bookPath + "[" + ((CopyOrMoveSheetTest)null).bookName
					+ "]" + "工作表1(2)'!D1)",//跨表单元格引用要保留
			"=SUM('" + ((CopyOrMoveSheetTest)null).bookPath + "[" + ((CopyOrMoveSheetTest)null).bookName
					+ "]" + "工作表2(2):工作表1(2)'!D2)",
			"=SUM('工作表3'!D3)",//还原成本表
			"=SUM('" + ((CopyOrMoveSheetTest)null).bookPath + "[" + ((CopyOrMoveSheetTest)null).bookName
					+ "]" + "工作表2(2)'!bb)",
			"=SUM('" + ((CopyOrMoveSheetTest)null).bookPath + "[" + ((CopyOrMoveSheetTest)null).bookName
					+ "]" + "工作表2(2):工作表1(2)'!aa)",//跨表引用不包括全在内
			"=SUM(*REF!)"//改变了引用错误
	};


	/**
	 * Opens the log section named CopyOrMoveSheetTestCase and initializes the test environment;
	 * tearDownSuite closes that section.
	 */
	public static void setUpSuite() {
		SheetTestSupport.beginTestCase("CopyOrMoveSheetTestCase");
		TestEnvironment.initialize(5);
	}


	/**
	 * Each test starts from a prepared environment and a new workbook in the current context, so
	 * fillSheetsWithFormulas finds the sheets it selects by name.
	 */
	@Override
	public void setUp() {
		TestEnvironment.prepare();
		TestEnvironment.newWorkbook(AppContext2.current);
	}



	@Override
	public void tearDown() {
		TestEnvironment.cleanUp();
	}

	public static void tearDownSuite() {
		SheetTestSupport.endTestCase();
	}


	private static void verifyFormulas(SheetModel2 sh, int index, String[] exp, String logPreFix) {
		// With a null sheet nothing is checked or logged.
		if (sh == null) {
			return;
		}
		// Row cr and column index pick the cell; with index 1 and a four-entry array, cells B1 to
		// B4 are rendered and compared.
		for (int cr = 0; cr < exp.length; cr++) {
			CellValue cell = (CellValue)sh.getCellValue(cr, index);
			String actual = FormulaFormatter.toText(cell, sh, cr, index);
			// Placeholders are resolved at each call rather than when the array is built, so the
			// expected text follows whatever bookPath and bookName hold now.
			String excepted = resolvePlaceholders(exp[cr]);

			boolean result = false;
			if (actual.equals(excepted)) {
				result = true;
			}
			// A mismatch is logged and the loop goes on, so one failure does not hide later rows.
			SheetTestSupport.logResult(logPreFix + actual, excepted, result);
		}
	}

	/**
	 * 解析通配符
	 * @param source
	 * @return
	 */
	private static String resolvePlaceholders(String source){
	    // Backslashes in the path become slashes before it serves as a replaceAll replacement,
	    // where a backslash acts as an escape; the next step turns every slash back, so a path
	    // C:\a\ is inserted as C:/a/ and ends as C:\a\.
	    String result = source.replaceAll("bookPath", bookPath.replace('\\', '/'))
	    					.replaceAll("bookName", bookName);
	    result = result.replace('/', '\\');
	    return result;
	}

	/**
	 * 公式计算
	 * @param env
	 * @param sheets
	 */
	private static void calculateSheets(AppContext2 env, int[] sheets) {
		// Calculation runs on the active view, so callers first make the source workbook active.
		SpreadsheetView view = SheetTestSupport.getActiveView(env);
		view.calculate(sheets, 1024L * 1024L);
	}

	/**
	 * @Object: 复制或移动工作表到新的工作簿，或者已经打开的工作簿
	 */
	public void testCopyAndMoveSheets() {
		// Any Error thrown by a step ends the remaining steps and is caught here.
		try {
			AppContext2 env = AppContext2.current;
			// 填充公式，并计算
			fillSheetsWithFormulas(env);
			// 复制工作表，到新的工作簿
			copySheetsToNewWorkbook(env);
			// The move that follows works on the same source book, whose sheets still hold the
			// formulas filled at the start.
			SheetTestSupport.reset();

			// 移动工作表，到新的工作簿
			moveSheetsToNewWorkbook(env);
			// A fresh workbook becomes active and is refilled before the move into an existing
			// book.
			TestEnvironment.newWorkbook(env);

			// 填充公式并公式计算
			fillSheetsWithFormulas(env);

			// 移动工作表，到已经存在的工作簿
			moveSheetsToExistingWorkbook(env);

			// Reached only when every step above returned without throwing.
			SheetTestSupport.logResult("================","========测试结束=======",true);
		} catch (Error e) {
		}
	}

	/**
	 * 复制工作表到新的工作簿，测试其公式是否调整正确
	 * @param env
	 */
	private static void copySheetsToNewWorkbook(AppContext2 env) {
		SpreadsheetView srcView = SheetTestSupport.getActiveView(env);
		// Recorded before the copy so expected external references resolve to the source book.
		bookPath = srcView.getAltName();
		bookName = srcView.getDocument().getTitle();

		// The same sheet array is passed to every calculation in this method.
		int[] sheets = new int[] { 1, 2 };
		// 公式计算
		calculateSheets(env, sheets);
		// 复制工作表到新的工作簿
		SheetOps.saveSheetMoved(srcView, srcView.getSelectedCells());

		// The view active after the copy is taken as the new workbook.
		SpreadsheetView tarView = env.getMainFrame().getBookManager().getActiveBookView();

		// Column 0 holds 工作表1's formulas and column 1 holds 工作表2's, matching where
		// fillSheetsWithFormulas put them.
		verifyFormulas(tarView.getSheetByName("工作表1"), 0, copiedSheet1Expected,
				"复制工作表到新的工作簿(工作表1公式调整）:");
		verifyFormulas(tarView.getSheetByName("工作表2"), 1, copiedSheet2Expected,
				"复制工作表到新的工作簿(工作表2公式调整）:");

		// 设置成活动工作簿
		Application
				.getWorkbooks().getWorkbook(srcView.getDocument().getTitle()).getWorksheets().getActiveWorksheet().activate();


		// 公式计算
		calculateSheets(env, sheets);
		// 复制工作表到已经打开的工作簿
		SheetOps.copySheetTo(srcView, tarView, "工作表1");

		// Names carry the (2) suffix because the target already holds 工作表1 and 工作表2 from the first
		// copy.
		verifyFormulas(tarView.getSheetByName("工作表1(2)"), 0, existingSheet1Expected,
				"复制工作表到已有的工作簿(工作表1(2)公式调整）:");
		verifyFormulas(tarView.getSheetByName("工作表2(2)"), 1, existingSheet2Expected,
				"复制工作表到已有的工作簿(工作表2(2)公式调整）:");

	}

	/**
	 * 移动工作表到新的工作簿，测试其公式是否调整正确
	 * @param env
	 */
	private static void moveSheetsToNewWorkbook(AppContext2 env) {
		SpreadsheetView srcView = SheetTestSupport.getActiveView(env);
		// Reset to the current active book, since the placeholders may still hold values from the
		// copy step.
		bookPath = srcView.getAltName();
		bookName = srcView.getDocument().getTitle();
		int[] sheets = new int[] { 1, 2 };
		calculateSheets(env, sheets);
		SheetOps.saveSheetAs(srcView, srcView.getSelectedCells());

		// The view active after the move is taken as the new workbook.
		SpreadsheetView tarView = env.getMainFrame().getBookManager().getActiveBookView();

		verifyFormulas(tarView.getSheetByName("工作表1"), 0, movedSheet1Expected,
				"移动工作表到新的工作簿(工作表1公式调整）:");
		verifyFormulas(tarView.getSheetByName("工作表2"), 1, movedSheet2Expected,
				"移动工作表到新的工作簿(工作表2公式调整）:");

		//更新bookPath和bookName
		bookPath = tarView.getAltName();
		bookName = tarView.getDocument().getTitle();

		// 设置成活动工作簿
        Application.getWorkbooks().getWorkbook(srcView.getDocument().getTitle()).getWorksheets().getActiveWorksheet().activate();

		// Both placeholders now hold the new book's values, so 工作表3's references to the moved
		// sheets expect that book's path and title.
		verifyFormulas(srcView.getSheetByName("工作表3"), 2, movedSheet3Expected,
				"移动工作表到新的工作簿(工作表3公式调整）:");

	}

	/**
	 * 移动工作表到已有的工作簿，测试其公式是否调整正确
	 * @param env
	 */
	private static void moveSheetsToExistingWorkbook(AppContext2 env) {
		// The source view is captured before newWorkbook makes another book active.
		SpreadsheetView srcView = SheetTestSupport.getActiveView(env);
		//新建一个工作簿
		TestEnvironment.newWorkbook(env);
		// The fresh workbook becomes the target; the source is then reactivated so calculation and
		// the move act on it.
		SpreadsheetView tarView = SheetTestSupport.getActiveView(env);
        Application.getWorkbooks().getWorkbook(srcView.getDocument().getTitle()).getWorksheets().getActiveWorksheet().activate();

		bookPath = srcView.getAltName();
		bookName = srcView.getDocument().getTitle();

		int[] sheets = new int[] { 1, 2 };
		calculateSheets(env, sheets);
		// Unlike the copy step, this check expects references reaching 工作表3 to turn into external
		// references rather than *REF!.
		SheetOps.moveSheetTo(srcView, tarView, "工作表1");

		verifyFormulas(tarView.getSheetByName("工作表1(2)"), 0, movedExistingSheet1Expected,
				"移动工作表到已有的工作簿(工作表1(2)公式调整）:");
		verifyFormulas(tarView.getSheetByName("工作表2(2)"), 1, movedExistingSheet2Expected,
				"移动工作表到已有的工作簿(工作表2(2)公式调整）:");

		// Switched to the target book so the remaining 工作表3 expects references into it.
		bookPath = tarView.getAltName();
		bookName = tarView.getDocument().getTitle();

		// 设置成活动工作簿
        Application.getWorkbooks().getWorkbook(srcView.getDocument().getTitle()).getWorksheets().getActiveWorksheet().activate();

		verifyFormulas(srcView.getSheetByName("工作表3"), 2, movedExistingSheet3Expected,
				"移动工作表到已有的工作簿(工作表3公式调整）:");

	}

	/**
	 * Each sheet is selected before its formulas are set by cell address, so every formula lands
	 * on the sheet just selected; formulas may name sheets not yet filled.
	 */
	private static void fillSheetsWithFormulas(AppContext2 env) {
		// 填充工作表1
		SheetTestSupport.selectSheet(env, "工作表1");
		for (int i = 0; i < sheet1Formulas.length; i++) {
			SheetTestSupport.setFormula(env, sheet1Formulas[i][0], sheet1Formulas[i][1]);
		}
		// 填充工作表2
		SheetTestSupport.selectSheet(env, "工作表2");
		for (int i = 0; i < sheet2Formulas.length; i++) {
			SheetTestSupport.setFormula(env, sheet2Formulas[i][0], sheet2Formulas[i][1]);
		}
		// 填充工作表3
		SheetTestSupport.selectSheet(env, "工作表3");
		for (int i = 0; i < sheet3Formulas.length; i++) {
			SheetTestSupport.setFormula(env, sheet3Formulas[i][0], sheet3Formulas[i][1]);
		}
	}
}
