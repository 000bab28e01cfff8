package application.workbooks;

import application.IApplication;
import application.Workbooks;

import emo.interfaces.ss.ma.Workbook2;

/**
 * A PDF document open in the application. It is a workbook like the others; its printing goes
 * through the page view that shows it (see <code>Print(IApplication, PDFDocument)</code>), since
 * a PDF document has none of the spreadsheet, text or presentation parts.
 */
public class PDFDocument extends Workbook {

	public PDFDocument(IApplication application, Workbooks books, Workbook2 mbook) {
		super(application, books, mbook);
	}
}
