/*
 * Drives one long JUnit 3 scenario: it builds three sheets whose formulas reference each other,
 * copies and moves two of them to a new workbook and to an existing one, and compares each
 * resulting formula text with a table of expected strings. The static bookPath and bookName fields
 * are shared state. The expected tables capture their initial text as placeholders, and before
 * each check the steps overwrite them with the path and title of the workbook that external
 * references should name. verifyFormulas substitutes those current values and reports a pass or
 * fail per cell through SheetTestSupport. The steps must run in the order of testCopyOrMoveSheet,
 * since each relies on the sheets, selection and active workbook the earlier ones leave behind.
 */
package spreadsheet.copymove;

import application.Application;

import emo.interfaces.spreadsheet.SheetModel2;
import emo.interfaces.spreadsheet.SpreadsheetView;

import emo.spreadsheet.SheetOps;

import emo.system.AppContext2;

import formula.eval.FormulaFormatter;

import app.value.CellValue;

import spreadsheet.copymove.support.SheetTestSupport;
import spreadsheet.copymove.support.TestEnvironment;

import junit.framework.TestCase;

/*功能测试内容：复制/移动工作表到其它工作簿
 * 1、创建三个工作表，单元格填公式，引用其它工作表；
 * 2、复制工作表到新工作簿，判断公式、范围、*REF!
 * 3、复制工作表到已有工作簿，判断公式、范围、重命名
 * 4、移动工作表到新工作簿，判断公式、范围
 * 5、移动工作表到已有工作簿，判断公式、范围、重命名
 */
public class CopyOrMoveSheetTest extends TestCase {
	/**
	 * These start as the literal text bookPath and bookName, which the expected arrays below
	 * capture at class initialisation; later assignments change only what resolveBookReference
	 * substitutes, never the arrays.
	 */
	static String bookPath="bookPath";
	static String bookName="bookName";
	/**
	 * Pairs of cell address and formula text for column A of 工作表1, mixing single-sheet references,
	 * 3D sheet ranges and names such as bb so each kind of adjustment is exercised.
	 */
	private static String[][] cellFormulasA = {{"A1","='工作表3'!D1"},{"A2","=SUM('工作表1:工作表2'!D2)"},{"A3","=SUM('工作表2:工作表3'!D3)"},
			{"A4","=SUM('工作表2'!bb)"},{"A5","=SUM('工作表3'!cc)"},{"A6","=SUM('工作表1:工作表2'!bb)"},{"A7","=SUM(bb)"}};
	private static String[][] cellFormulasB = {{"b1","=SUM('工作表1'!D1)"},{"b2","=SUM('工作表1:工作表3'!D1:F2)"},{"b3","=SUM('工作表1'!aa)"},{"b4","=SUM(bb)"}};
	private static String[][] cellFormulasC = {{"c1","=SUM('工作表1'!D1)"},{"c2","=SUM('工作表1:工作表2'!D2)"},
			{"c3","=SUM('工作表1:工作表3'!D3)"},{"c4","=SUM('工作表2'!bb)"},{"c5","=SUM('工作表1:工作表2'!aa)"},{"c6","=SUM(bb)"}};
	/**
	 * Expected column A of the copied 工作表1: a 3D range reaching the uncopied 工作表3 becomes *REF!, a
	 * single reference to 工作表3 gains the source book prefix, and the unqualified bb becomes *REF!.
	 */
	private static String[] expectedCopiedSheet1 = {"='"+bookPath+"["+bookName+"]"+"工作表3'!D1","=SUM('工作表1:工作表2'!D2)","=SUM(*REF!D3)",
			"=SUM('工作表2'!bb)","=SUM('"+bookPath+"["+bookName+"]"+"工作表3'!cc)","=SUM('工作表1:工作表2'!bb)","=SUM(*REF!)"};
	private static String[] expectedCopiedSheet2 = {"=SUM('工作表1'!D1)","=SUM(*REF!D1:F2)","=SUM('工作表1'!aa)","=SUM(*REF!)"};
	/**
	 * In an existing workbook the copies get a (2) suffix, and references between the copied
	 * sheets follow the new names.
	 */
	private static String[] expectedExistingSheet1 = {"='"+bookPath+"["+bookName+"]"+"工作表3'!D1","=SUM('工作表1(2):工作表2(2)'!D2)","=SUM(*REF!D3)","=SUM('工作表2(2)'!bb)","=SUM('"+bookPath+"["+bookName+"]"+"工作表3'!cc)","=SUM('工作表1(2):工作表2(2)'!bb)","=SUM(*REF!)"};
	private static String[] expectedExistingSheet2 = {"=SUM('工作表1(2)'!D1)","=SUM(*REF!D1:F2)","=SUM('工作表1(2)'!aa)","=SUM(*REF!)"};
 	/**
 	 * After a move, the range 工作表2:工作表3 survives as an external reference to the source book,
 	 * unlike the *REF! expected for a copy.
 	 */
 	private static String[] expectedMovedSheet1 = {"='"+bookPath+"["+bookName+"]"+"工作表3'!D1","=SUM('工作表1:工作表2'!D2)","=SUM('"+bookPath+"["+bookName+"]"+"工作表3'!D3)",
 			"=SUM('工作表2'!bb)","=SUM('"+bookPath+"["+bookName+"]"+"工作表3'!cc)","=SUM('工作表1:工作表2'!bb)","=SUM(*REF!)"};
	private static String[] expectedMovedSheet2 = {"=SUM('工作表1'!D1)","=SUM('"+bookPath+"["+bookName+"]"+"工作表3'!D1:F2)","=SUM('工作表1'!aa)","=SUM(*REF!)"};
	/**
	 * Expected column C of 工作表3, which stays in the source; its references to the moved sheets
	 * name the other book, which is why the move steps point bookPath and bookName at the target
	 * before this check.
	 */
	private static String[] expectedMovedSheet3 = {"=SUM('"+bookPath+"["+bookName+"]"+"工作表1'!D1)","=SUM('"+bookPath+"["+bookName+"]"+"工作表1:工作表2'!D2)","=SUM('工作表3'!D3)",
			"=SUM('"+bookPath+"["+bookName+"]"+"工作表2'!bb)","=SUM('"+bookPath+"["+bookName+"]"+"工作表1:工作表2'!aa)","=SUM(*REF!)"};
	/**
	 * Moving into an existing workbook is expected to give the 3D range as 工作表2(2):工作表1(2), the
	 * reverse of the copy case.
	 */
	private static String[] expectedMovedExistingSheet1 = {"='"+bookPath+"["+bookName+"]"+"工作表3'!D1","=SUM('工作表2(2):工作表1(2)'!D2)","=SUM('"+bookPath+"["+bookName+"]"+"工作表3'!D3)",
		"=SUM('工作表2(2)'!bb)","=SUM('"+bookPath+"["+bookName+"]"+"工作表3'!cc)","=SUM('工作表2(2):工作表1(2)'!bb)","=SUM(*REF!)"};
	private static String[] expectedMovedExistingSheet2 = {"=SUM('工作表1(2)'!D1)","=SUM('"+bookPath+"["+bookName+"]"+"工作表3'!D1:F2)","=SUM('工作表1(2)'!aa)","=SUM(*REF!)"};
	private static String[] expectedMovedExistingSheet3 = {"=SUM('"+bookPath+"["+bookName+"]"+"工作表1(2)'!D1)","=SUM('"+bookPath+"["+bookName+"]"+"工作表2(2):工作表1(2)'!D2)","=SUM('工作表3'!D3)",
			"=SUM('"+bookPath+"["+bookName+"]"+"工作表2(2)'!bb)","=SUM('"+bookPath+"["+bookName+"]"+"工作表2(2):工作表1(2)'!aa)","=SUM(*REF!)"};
	
	public static void setUpClass() {
		SheetTestSupport.logStart("CopyOrMoveSheetTestCase");
		TestEnvironment.setLevel(5);
	}
	public void setUp() {
		TestEnvironment.open();
		TestEnvironment.setContext(AppContext2.current);  
	}
	public void tearDown() {
		TestEnvironment.close();
	}
	public static void tearDownClass() {
		SheetTestSupport.logEnd();
	}
	/**
	 * All scenarios run in one method because each step uses the workbook state left by the
	 * previous one.
	 */
	public void testCopyOrMoveSheet() {
		try {
			AppContext2 context1 =  AppContext2.current;
			createSheetsWithFormulas(context1);
			copySheetsToNewWorkbook(context1);
			copySheetsToExistingWorkbook(context1);
			SheetTestSupport.prepareSheets();
			moveSheetsToNewWorkbook(context1);
			
			TestEnvironment.setContext(context1);
			// The sheets are rebuilt because the move to a new workbook took 工作表1 and 工作表2 out of
			// the source, as the book-qualified references expected on 工作表3 show.
			createSheetsWithFormulas(context1);
			moveSheetsToExistingWorkbook(context1);
			moveSheetsToExistingWorkbookAlt(context1);
			SheetTestSupport.report("================", "========测试结束=======", true);
		} catch (Error e) {
		}
	}
	private static void copySheetsToNewWorkbook(AppContext2 ctx){
		SpreadsheetView source = SheetTestSupport.getSpreadsheet(ctx);
		// The source book is captured before the operation so the expected external references
		// name the book the sheets came from.
		bookPath = source.getAltName();
		bookName = source.getDocument().getTitle();
		// Selects sheet indexes 1 and 2 of the source; the checks below expect 工作表1 and 工作表2 to
		// arrive in the target.
		selectSheets(ctx,new int[]{1,2});
		SheetOps.saveSheetMoved(source, source.getFlag());
		// The target is read from the context's active workbook after the operation, so it is
		// whichever book the operation left active.
		SpreadsheetView target = ctx.getDoc().getWorkbook().getActiveSheet();
		SheetModel2 sheet1 = target.getSheetByName("工作表1");
		verifyFormulas(sheet1,0,expectedCopiedSheet1, "复制工作表到新的工作簿(工作表1公式调整）:");
		SheetModel2 sheet2 = target.getSheetByName("工作表2");
		verifyFormulas(sheet2,1,expectedCopiedSheet2, "复制工作表到新的工作簿(工作表2公式调整）:");
	}
	private static void copySheetsToExistingWorkbook(AppContext2 ctx){
		SpreadsheetView source = SheetTestSupport.getSpreadsheet(ctx);
		bookPath = source.getAltName();
		bookName = source.getDocument().getTitle();
		SpreadsheetView target = ctx.getDoc().getWorkbook().getActiveSheet();
		// Re-activates the source workbook so the selection below is made there rather than in the
		// book the previous step left active.
		Application.getWorkbooks().getWorkbook(source.getWorkbookIndex()).getWorksheets().getActiveWorksheet().activate();
		selectSheets(ctx,new int[]{1,2});
		SheetOps.copySheetTo(source, target, "工作表1");
		SheetModel2 sheet3 = target.getSheetByName("工作表1(2)");
		verifyFormulas(sheet3,0,expectedExistingSheet1, "复制工作表到已有的工作簿(工作表1(2)公式调整）:");
		SheetModel2 sheet4 = target.getSheetByName("工作表2(2)");
		verifyFormulas(sheet4,1,expectedExistingSheet2, "复制工作表到已有的工作簿(工作表2(2)公式调整）:");
	}
	private static void moveSheetsToNewWorkbook(AppContext2 ctx){
		SpreadsheetView source = SheetTestSupport.getSpreadsheet(ctx);
		bookPath = source.getAltName();
		bookName = source.getDocument().getTitle();
		selectSheets(ctx,new int[]{1,2});
		SheetOps.saveSheetAs(source, source.getFlag());
		SpreadsheetView target = ctx.getDoc().getWorkbook().getActiveSheet();
		SheetModel2 sheet5 = target.getSheetByName("工作表1");
		verifyFormulas(sheet5,0,expectedMovedSheet1, "移动工作表到新的工作簿(工作表1公式调整）:");
		SheetModel2 sheet6 = target.getSheetByName("工作表2");
		verifyFormulas(sheet6,1,expectedMovedSheet2, "移动工作表到新的工作簿(工作表2公式调整）:");
		// Switches the placeholders to the target, because the references left on 工作表3 now point
		// to the book the sheets moved into.
		bookPath = target.getAltName();
		bookName = target.getDocument().getTitle();
		Application.getWorkbooks().getWorkbook(source.getWorkbookIndex()).getWorksheets().getActiveWorksheet().activate();
		SheetModel2 sheet7 = source.getSheetByName("工作表3");
		verifyFormulas(sheet7,2,expectedMovedSheet3, "移动工作表到新的工作簿(工作表3公式调整）:");
	}
	/**
	 * Moves the selected sheets into the target's book and checks the arrivals against the source
	 * book, then checks 工作表3 against the target book.
	 */
	private static void moveSheetsToExistingWorkbook(AppContext2 ctx){
		SpreadsheetView source = SheetTestSupport.getSpreadsheet(ctx);
		TestEnvironment.setContext(ctx);
		SpreadsheetView target = SheetTestSupport.getSpreadsheet(ctx);
		Application.getWorkbooks().getWorkbook(source.getWorkbookIndex()).getWorksheets().getActiveWorksheet().activate();
		bookPath = source.getAltName();
		bookName = source.getDocument().getTitle();
		selectSheets(ctx,new int[]{1,2});
		SheetOps.moveSheetTo(source, target, "工作表1");
		SheetModel2 sheet8 = target.getSheetByName("工作表1(2)");
		verifyFormulas(sheet8,0,expectedMovedExistingSheet1, "移动工作表到已有的工作簿(工作表1(2)公式调整）:");
		SheetModel2 sheet9 = target.getSheetByName("工作表2(2)");
		verifyFormulas(sheet9,1,expectedMovedExistingSheet2, "移动工作表到已有的工作簿(工作表2(2)公式调整）:");
		bookPath = target.getAltName();
		bookName = target.getDocument().getTitle();
		Application.getWorkbooks().getWorkbook(source.getWorkbookIndex()).getWorksheets().getActiveWorksheet().activate();
		SheetModel2 sheet10 = source.getSheetByName("工作表3");
		verifyFormulas(sheet10,2,expectedMovedExistingSheet3, "移动工作表到已有的工作簿(工作表3公式调整）:");
	}
	/**
	 * Repeats the previous step's checks with the same expected arrays, after calling copyShapes
	 * instead of moveSheetTo.
	 */
	private static void moveSheetsToExistingWorkbookAlt(AppContext2 ctx){
		SpreadsheetView source = SheetTestSupport.getSpreadsheet(ctx);
		TestEnvironment.setContext(ctx);
		SpreadsheetView target = SheetTestSupport.getSpreadsheet(ctx);
		Application.getWorkbooks().getWorkbook(source.getWorkbookIndex()).getWorksheets().getActiveWorksheet().activate();
		bookPath = source.getAltName();
		bookName = source.getDocument().getTitle();
		selectSheets(ctx,new int[]{1,2});
		SheetOps.copyShapes(source, target);
		SheetModel2 sheet8 = target.getSheetByName("工作表1(2)");
		verifyFormulas(sheet8,0,expectedMovedExistingSheet1, "移动工作表到已有的工作簿(工作表1(2)公式调整）:");
		SheetModel2 sheet9 = target.getSheetByName("工作表2(2)");
		verifyFormulas(sheet9,1,expectedMovedExistingSheet2, "移动工作表到已有的工作簿(工作表2(2)公式调整）:");
		bookPath = target.getAltName();
		bookName = target.getDocument().getTitle();
		Application.getWorkbooks().getWorkbook(source.getWorkbookIndex()).getWorksheets().getActiveWorksheet().activate();
		SheetModel2 sheet10 = source.getSheetByName("工作表3");
		verifyFormulas(sheet10,2,expectedMovedExistingSheet3, "移动工作表到已有的工作簿(工作表3公式调整）:");
	}
	/**
	 * Checks rows 0 up to the expected array's length in one column, comparing FormulaFormatter's
	 * text with the resolved expectation. The column matches where the formulas were typed, e.g. 1
	 * for the b1 to b4 formulas of 工作表2. A null sheet returns without reporting anything.
	 */
	private static void verifyFormulas(SheetModel2 sheet,int col,String[] expectedFormulas,String msg){
		String result;
		String expected;
		boolean proper;
		if(sheet == null)
			return;
		for(int i=0;i<expectedFormulas.length;i++){
			result = FormulaFormatter.toText((CellValue)sheet.getCellObject(i,col),sheet,i,col);
			expected = resolveBookReference(expectedFormulas[i]);
			if(result.equals(expected) )proper = true;
			else proper = false;
			SheetTestSupport.report(msg+result, expected, proper);
		}
		
	}
	
	// 用当前工作簿的路径和名称替换占位符
	private static String resolveBookReference(String formula) {
		// Backslashes in the path become slashes before replaceAll, because a backslash in its
		// replacement string acts as an escape character, and every slash becomes a backslash
		// again afterwards. A path a\b\ is inserted as a/b/ and ends as a\b\. The last step also
		// converts any slash already in the formula.
		return formula.replaceAll("bookPath", bookPath.replace('\\', '/')).replaceAll("bookName", bookName).replace('/', '\\');
	}
	
	private static void selectSheets(AppContext2 ctx,int[] sheetIndexes) {
		SpreadsheetView s = SheetTestSupport.getSpreadsheet(ctx);
		s.setSelection(sheetIndexes, 1048576L);
	}
	/**
	 * Each formula block follows the createSheet call for its sheet, and verifyFormulas reads
	 * column A from 工作表1, B from 工作表2 and C from 工作表3, so a block must stay after the creation of
	 * the sheet it belongs to.
	 */
	private static void createSheetsWithFormulas(AppContext2 ctx){
		int i;
		SheetTestSupport.createSheet(ctx, "工作表1");
		for(i=0;i<cellFormulasA.length;i++){
			SheetTestSupport.setFormula(ctx, cellFormulasA[i][0],cellFormulasA[i][1]);
		}
		SheetTestSupport.createSheet(ctx,"工作表2");
		for(i=0;i<cellFormulasB.length;i++){
			SheetTestSupport.setFormula(ctx,cellFormulasB[i][0],cellFormulasB[i][1]);
		}
		SheetTestSupport.createSheet(ctx,"工作表3");
		for(i=0;i<cellFormulasC.length;i++){
			SheetTestSupport.setFormula(ctx, cellFormulasC[i][0],cellFormulasC[i][1]);
		}
		
	}
}
