/*
 * Wraps one open worksheet, document, presentation or PDF behind one print object. Each
 * constructor picks up the product's Binder (print information) and its DelayTimer print settings.
 * The setters then write into those settings or, for PDF, into the page view's PdfPrintSettings.
 * productType is fixed by the constructor and decides which branch each method takes. For non-PDF
 * products, page numbers are kept as a raw string and parsed only in printOutImpl, which checks
 * the print ban, passes the settings to startPrint and then blocks, polling once a second until
 * the Binder reports finished. convertToCEB chains these steps: it prints to a temporary .ps file,
 * waits for it, then asks the Binder to convert.
 */
package application.workbooks.workbook.print;

import application.Application;
import application.IApplication;
import application.OfficeBaseImpl;
import vba.office.MacroRunException;
import application.workbooks.PDFDocument;
import application.workbooks.Workbook;
import application.workbooks.workbook.documents.Document;
import application.workbooks.workbook.presentations.Presentation;
import application.workbooks.workbook.worksheets.Worksheet;

import game.commonkit.FormulaUtil;
import emo.doors.Document2;
import emo.ebeans.EDialog;
import emo.file.print.PrintConstants;
import emo.file.print.PrintController;
import emo.file.print.PrintDialog;
import emo.file.print.PrintSettings;
import emo.interfaces.spreadsheet.SheetModel;
import emo.interfaces.ss.ma.MWorksheet;
import emo.system.AppContext2;
import emo.system.CallbackHandler;

import tools.word.model.DocumentBody;
import app.model.print.Binder;
import app.model.print.DelayTimer;
import app.model.show.CellStyle;
import app.pdf.print.setting.PdfPrintSettings;
import app.pdf.view.PageView;
import app.pdf.view.PdfSupport;
import app.common.FrameEdge;
import app.slide.view.SlideEditorPanel;
import app.view.layout.SheetContext;

import java.io.File;
import java.util.Vector;

import javax.swing.event.ChangeListener;

public class Print extends OfficeBaseImpl {

	/**
	 * 文档的DocumentBody
	 */
	private DocumentBody documentBody;

	/**
	 * 工作表的MWorksheet
	 */
	private MWorksheet sheet;

	/**
	 * 演示文稿的模型
	 */
	private CellStyle cellStyle;

	/**
	 * 打印信息
	 */
	private Binder printInformation;

	/**
	 * 记录文档类型：0 = 工作表, 1 = 文档, 2 = 演示文稿, 3 = PDF
	 */
	private int productType;

	/**
	 * 打印信息
	 */
	private DelayTimer printInfo;

	/**
	 * 记录"打印到页"的范围有否修改过
	 */
	private boolean isPageChanged;

	/**
	 * 记录"双面打印"方式，是否修改过
	 */
	private boolean isDuplexChanged;

	/**
	 * 页码
	 */
	private String pages;

	/**
	 * Dialog found on the application's main control under the PrintDialog class key. Only the
	 * document constructor fills it; closePrintDialog closes it and drops the reference.
	 */
	private EDialog printDialog;
	/**
	 * Set only by the PDF constructor; printOutImpl sends the PDF to this view's printer.
	 */
	private PageView pageView;
	/**
	 * PDF-only settings; every PDF branch reads or writes these instead of printInfo.
	 */
	private PdfPrintSettings pdfPrintInfo;// pdf打印设置
	/**
	 * Main control used to parse page strings. The PDF constructor sets it to the page view's
	 * host; other products fill it in printOutImpl, and the document branch overwrites it on every
	 * print.
	 */
	private AppContext2 mainControl;
	/**
	 * Last page list parsed by setPageNumbers for a PDF; it stays unchanged when parsing returns
	 * null.
	 */
	private Vector customPages;

	/**
	 * 演示文稿
	 * @param application IApplication
	 */
	public Print(IApplication application, Presentation presentation) {
		// Settings come from the context's Binder for this presentation model. When none are
		// stored, a fresh PrintSettings is used but not handed back, unlike in the worksheet
		// constructor.
		super(application, presentation);
		cellStyle = presentation.getMPresentation();
		printInformation = cellStyle.getContext().getPrintInformation();
		printInfo = printInformation.getPresentationPrintInfo(cellStyle);
		if(printInfo == null)
			printInfo = new PrintSettings();
		productType = 2;
		// The error dialog starts hidden for the three office products; the PDF constructor skips
		// this call.
		this.setErrorDialogVisible(false);
	}
	
    /**
     * 文档
     * @param application IApplication
     */
    public Print(IApplication application, Document document) {
        super(application, document);
        documentBody = document.getMDocument();
        printInformation = documentBody.getPrintManager().getPrintInformation();
        this.printInfo = printInformation.getDocumentPrintInfo(documentBody);
        if(printInfo == null)
        	printInfo = new PrintSettings();
        productType = 1;
        this.setErrorDialogVisible(false);
        // Looks up a dialog registered under the PrintDialog class key; anything found is assumed
        // to be an EDialog for closePrintDialog.
        Object obj = application.getMainControl().getAttribute(PrintDialog.class);
    	if (obj != null) {
    		printDialog = (EDialog) obj;
    	}

    }

	/**
	 * 工作表
	 * 
	 * @param application
	 *            IApplication
	 * @param worksheet
	 *            Worksheet
	 */
	public Print(IApplication application, Worksheet worksheet) {
		super(application, worksheet);
		sheet = worksheet.getMWorksheet();
		printInformation = sheet.getPrint();
		printInfo = printInformation.getSheetPrintInfo(sheet.getParent());
		if (printInfo == null) {
			printInfo = new PrintSettings();
			// When the sheet's book has no settings yet, the new object is passed to the workbook
			// with setPrintSettings.
			sheet.getWorkBook().setPrintSettings((PrintSettings) printInfo);
		}

		productType = 0;
		this.setErrorDialogVisible(false);
	}

	/**
	 * pdf
	 * @param application
	 * @param document
	 */
	public Print(IApplication application, PDFDocument document) {
		super(application, document);
		// This local shadows the field. The field is set next from the page view's host, not from
		// the application.
		AppContext2 mainControl = application.getMainControl();
		pageView = PdfSupport.findPageFor(mainControl, document.getBinder());
		pdfPrintInfo = pageView.getModel().getPrintSetup().getPrintSettings();
		this.mainControl = pageView.getHost();
		// A new PrintController is created here, so the cast in setPrintInfo(), getErrorType,
		// setPrintToFileName and setChangeListener holds for PDF.
		printInformation = new PrintController(mainControl, 1);
		// For PDF this object only serves setters that have no PDF branch; printOutImpl prints
		// with pdfPrintInfo and ignores it.
		printInfo = new PrintSettings();
		productType = 3;
	}

	/**
	 * 设置打印信息
	 * @param printInfo
	 */
	public void setPrintInfo(PrintInfo printInfo) {
		writeDebugLog("Print::setPrintInfo(" + printInfo + ")");
		// A null argument leaves the current settings in place; otherwise the wrapped model
		// settings replace them, so earlier setter calls on the old object no longer count.
		if (printInfo != null)
			this.printInfo = printInfo.getMPrintInfo();
	}

	/**
	 * 设置打印范围为选择集
	 */
	public void setPrintSelection() {
		writeDebugLog("Print::setPrintSelection");
		// Selection and print-all are set as a pair, so the selection wins over a previous
		// setPrintAll.
		printInfo.setPrintSelection(true);
		printInfo.setPrintAll(false);
	}

	/**
	 * 0 = 工作表 1 = 文档 2 = 演示文稿 3 = PDF
	 * 
	 * @return int
	 */
	public int getProductType() {
		writeDebugLog("Print::getProductType");
		return productType;
	}

	public Binder getMPrintInformation() {
		writeDebugLog("Print::getMPrintInformation");
		return printInformation;
	}

	/**
	 * 获取打印信息
	 * @return DelayTimer
	 */
	public DelayTimer getPrintInfo() {
		writeDebugLog("Print::getPrintInfo");
		return printInfo;
	}

	/**
	 * 按文档类型重新获取打印信息
	 */
	public void setPrintInfo() {
		writeDebugLog("Print::setPrintInfo");
		// Replaces the settings with the controller's settings for the current product. This needs
		// printInformation to be a PrintController, or the cast throws ClassCastException.
		printInfo = ((PrintController) printInformation).getPrintInfo(productType);
	}

	/**
	 * 设置打印机名称
	 * @param printerName
	 */
	public void setPrinterName(String printerName) {
		writeDebugLog("Print::setPrinterName(" + printerName + ")");
		// A PDF keeps its printer in pdfPrintInfo and does not mark the printer as changed.
		if(productType == 3){
			pdfPrintInfo.setPrinterName(printerName);
			return;
		}
		// The name goes into the settings, a changed flag is raised, and the Binder is told as
		// well.
		printInfo.setPrinterName(printerName);
		printInfo.setPrinterChanged(true);
		printInformation.setPrinter(printerName);
	}

	public void setPrintName(String printName){
		writeDebugLog("Print::setPrintName(" + printName + ")");
		setPrinterName(printName);
	}

	/**
	 * 获取打印机名称
	 * @return String
	 */
	public String getPrinterName() {
		writeDebugLog("Print::getPrinterName");
		if(productType == 3){
			return pdfPrintInfo.getPrinterName();
		}
		return printInfo.getPrinterName();
	}

	/**
	 * 设置双面打印 duplex：是否进行双面打印
	 * @param duplex
	 */
	public void setDuplex(boolean duplex) {
		writeDebugLog("Print::setDuplex(" + duplex + ")");
		printInfo.setDuplex(duplex);
	}

	/**
	 * 设置双面打印方式 duplexType：按长边打印 还是 按短边打印
	 * @param duplexType
	 */
	public void setDuplexType(int duplexType) {
		writeDebugLog("Print::setDuplex(" + duplexType + ")");
		printInfo.setDuplexType(duplexType);
	}

	/**
	 * 设置镜面打印 mirror：是否进行镜面打印
	 * @param mirror
	 */
	public void setMirror(boolean mirror) {
		writeDebugLog("Print::setMirror(" + mirror + ")");
		printInfo.setMirror(mirror);
	}

	/**
	 * 设置信封样式打印
	 * @param envelop
	 */
	public void setEnvelop(boolean envelop) {
		writeDebugLog("Print::setEnvelop(" + envelop + ")");
		printInfo.setEnvelope(envelop);
	}

	/**
	 * 设置打印所有范围
	 */
	public void setAll() {
		writeDebugLog("Print::setAll");
		setRangeAll();
	}

	public void setRangeAll() {
		writeDebugLog("Print::setRangeAll");
		setPrintAll();
	}

	public void setPrintAll() {
		writeDebugLog("Print::setPrintAll");
		// Range 0 selects all pages for a PDF; setPageNumbers uses range 2 for a custom page list.
		if(productType == 3){
			pdfPrintInfo.setRange(0);
			return;
		}
		printInfo.setPrintAll(true);
	}

	/**
	 * 设置打印当前页
	 */
	public void setCurrent() {
		writeDebugLog("Print::setCurrent");
		chooseCurrentPage();
	}

	public void chooseCurrentPage() {
		writeDebugLog("Print::chooseCurrentPage");
		// Turns print-all off and current page on; it does not clear a selection set earlier.
		printInfo.setPrintAll(false);
		printInfo.setCurrentPage(true);
	}

	/**
	 * 设置打印的份数
	 * @param copies
	 *            1 - 32767
	 */
	public void setCopies(int copies) {
		writeDebugLog("Print::setCopies(" + copies + ")");
		// The range is checked before the product branch, so PDF and office products share the
		// limits: 0 or 40000 throws, 1 and 32767 pass.
		if (copies < 1 || copies > 32767)
			throw new MacroRunException("参数越界: " + copies);
		if(productType == 3){
			pdfPrintInfo.setCopies(copies);
			return;
		}
		printInfo.setCopies(copies);
	}

	public int getCopies(){
		writeDebugLog("Print::getCopies");
		if(productType == 3){
			return pdfPrintInfo.getCopies();
		}
		return printInfo.getCopies();
	}

	/**
	 * 是否逐份打印
	 * @param collate
	 *            是否逐份打印
	 */
	public void setCollate(boolean collate) {
		writeDebugLog("Print::setCollate(" + collate + ")");
		if(productType == 3){
			pdfPrintInfo.setCollate(collate);
			return;
		}
		printInfo.setCollate(collate);
	}

	/**
	 * 设置打印多页的情况
	 * @param print
	 *            0 - 2
	 */
	public void setPrintPages(int print) {
		writeDebugLog("Print::setPrintPages(" + print + ")");
		// Only 0, 1 and 2 pass, so the byte cast cannot overflow.
		if (print > 2 || print < 0)
			throw new MacroRunException("参数越界: " + print);
		printInfo.setPagesPerSheet((byte) print);
	}

	/**
	 * 设置打印内容，工作表：0 = SelectedRange 1 = EntireBook 2 = SelectedSheet
	 * @param item
	 */
	public void setPrintItem(int item) {
		writeDebugLog("Print::setPrintItem(" + item + ")");
		// For a worksheet, any item other than 0 or 1 falls back to the selected sheet instead of
		// throwing. Documents accept 0 to 2 and presentations 0 to 3; a PDF ignores the call.
		if (productType == 0) {
			switch (item) {
			case 0:
				setSelectedRange(true);
				break;
			case 1:
				setEntireBook(true);
				break;
			case 2:
				setSelectedSheet(true);
				break;
			default:
				setSelectedSheet(true);
			}
		} else if (productType == 1) {
			if (item > 2 || item < 0)
				throw new MacroRunException("参数越界: " + item);

			printInfo.setDocumentPrintItem((byte) item);
		} else if (productType == 2) {
			if (item > 3 || item < 0)
				throw new MacroRunException("参数越界: " + item);

			printInfo.setPresentationPrintItem((byte) item);
		}
	}

	/**
	 * 同setPrintPages
	 * @param print
	 *            0 - 2
	 */
	public void setPrint(int print) {
		writeDebugLog("Print::setPrint(" + print + ")");
		setPrintPages(print);
	}

	/**
	 * 设置打印的页码规则
	 * @param pagesdata
	 *            1, 2, 4, 6, 8, 16
	 */
	public void setPagesData(int pagesdata) {
		writeDebugLog("Print::setPagesData(" + pagesdata + ")");
		int index;
		// Maps the allowed page counts to layout indexes in order. For example, 6 becomes index 3
		// and 16 becomes 5, while 3 throws.
		switch (pagesdata) {
		case 1:
			index = 0;
			break;
		case 2:
			index = 1;
			break;
		case 4:
			index = 2;
			break;
		case 6:
			index = 3;
			break;
		case 8:
			index = 4;
			break;
		case 16:
			index = 5;
			break;
		default:
			throw new MacroRunException("参数越界: " + pagesdata);
		}
		printInfo.setPageLayout((byte) index);
	}

	/**
	 * 设置打印页的缩放宽度
	 * @param scalepageswidth
	 */
	public void setScalePagesWidth(double scalepageswidth) {
		writeDebugLog("Print::setScalePagesWidth(" + scalepageswidth + ")");
		printInfo.setScaleWidth(scalepageswidth);
	}

	/**
	 * 设置打印页的缩放高度
	 * @param scalepagesheight
	 */
	public void setScalePagesHeight(double scalepagesheight) {
		writeDebugLog("Print::setScalePagesHeight(" + scalepagesheight + ")");
		printInfo.setScaleHeight(scalepagesheight);
	}

	/**
	 * 设置是否打印自定义放映
	 * @param enable
	 */
	public void setCustomshow(boolean enable) {
		writeDebugLog("Print::setCustomshow(" + enable + ")");
		printInfo.setCustomShowEnabled(enable);
	}

	/**
	 * 设置打印的自定义放映名称
	 * @param name
	 */
	public void setCustomshow(String name) {
		writeDebugLog("Print::setCustomshow(" + name + ")");
		printInfo.setCustomShowName(name);
	}

	/**
	 * 设置讲义页打印方式
	 * @param handoutpages
	 *            0 - 4
	 */
	public void setHandoutPages(int handoutpages) {
		writeDebugLog("Print::setHandoutPages(" + handoutpages + ")");
		// Only 0 to 4 are accepted before the byte cast; the String overload further down checks
		// only the lower bound.
		if (handoutpages < 0 || handoutpages > 4)
			throw new MacroRunException("参数越界: " + handoutpages);
		printInfo.setHandoutPagesIndex((byte) handoutpages);
	}

	/**
	 * 设置幻灯片打印边框
	 * @param bFrame
	 */
	public void setSlideBorder(boolean bFrame) {
		writeDebugLog("Print::setSlideBorder(" + bFrame + ")");
		printInfo.setSlideBorder(bFrame);
	}

	/**
	 * 设置为打印时，是否打印隐藏幻灯片页
	 * 
	 * @param bHide
	 *            boolean
	 */
	public void setHiddenSlide(boolean bHide) {
		writeDebugLog("Print::setHiddenSlide(" + bHide + ")");
		printInfo.setPrintHiddenSlides(bHide);
	}

	/**
	 * 设置适应纸张大小
	 * 
	 * @param bScalePage
	 *            boolean
	 */
	public void setScalePage(boolean bScalePage) {
		writeDebugLog("Print::setScalePage(" + bScalePage + ")");
		printInfo.setScaleToPaper(bScalePage);
	}

	/**
	 * 文档是否有印章
	 * @return boolean
	 */
	public boolean hasSealInDoc() {
		writeDebugLog("Print::hasSealInDoc");
		// Only the document constructor sets documentBody. Other products therefore report no
		// seal, a print count of 0, and ignore setSealPrintCount.
		if ((documentBody != null) && (documentBody.getDocumentView() != null))
			return documentBody.getDocumentView().getSealManager().hasSeal();
		else
			return false;
	}

	public int getSealPrintCount() {
		writeDebugLog("Print::getSealPrintCount");
		if ((documentBody != null) && (documentBody.getDocumentView() != null))
			return documentBody.getDocumentView().getSealManager().getPrintCount();
		else
			return 0;
	}

	public void setSealPrintCount(int count) {
		writeDebugLog("Print::setSealPrintCount(" + count + ")");
		if ((documentBody != null) && (documentBody.getDocumentView() != null))
			documentBody.getDocumentView().getSealManager().setPrintCount(count);
	}

	/**
	 * 设置黑白打印和彩色打印
	 * @param invoke
	 *            0 - 2
	 */
	public void setColorOrGray(int invoke) {
		writeDebugLog("Print::setColorOrGray(" + invoke + ")");
		// 0 to 2 pass unchanged to the color mode as a byte.
		if (invoke > 2 || invoke < 0)
			throw new MacroRunException("参数越界: " + invoke);
		printInfo.setColorMode((byte) invoke);
	}

    /**
     * 设置是否跳出打印设置对话框
     * 
     * @param show boolean
     */
    public void setShowPrintDialog(boolean show){
    	writeDebugLog("Print::setShowPrintDialog(" + show + ")");
    	// Inverts the flag. Showing the dialog means not hidden, the same call as
    	// setWaitingDialogVisible.
    	printInformation.setDialogHidden(!show);
    }

    /**
     * 设置打印纸张源
     * 
     * @param name String
     */
    public void setPaperSource(String name){
    	writeDebugLog("Print::setPaperSource(" + name + ")");
    	printInformation.setPaperSource(name);
    }

	/**
	 * 设置要打印的页码
	 * 
	 * @param pages
	 */
	public void setPageNumbers(String pages) {
		writeDebugLog("Print::setPageNumbers(" + pages + ")");
		// For a PDF the string is parsed at once with mode 0 against the host. When parsing
		// returns null, the range and pages stay as they were.
		if(productType == 3){
			customPages = PrintConstants.parsePages(mainControl, pages, 0);
			if(customPages != null){
				pdfPrintInfo.setRange(2);
				pdfPrintInfo.setPages(customPages);
			}
			return;
		}
		// Non-PDF pages are only stored here. printOutImpl parses them later, after mainControl is
		// known, and marks the settings as changed.
		isPageChanged = true;
		printInfo.setPrintAll(false);
		this.pages = pages;
	}

	/**
	 * 功能：跳过指定页
	 * @param pages
	 *            页码以逗号间隔
	 */
	public void setSkipPageNumbers(String pages) {
		writeDebugLog("Print::setSkipPageNumbers(" + pages + ")");
		// Null or blank input leaves the page choice unchanged.
		if (pages == null)
			return;
		if (pages.trim().length() == 0)
			return;
		// Only a worksheet can report a page count. For other products the count is 0, so an empty
		// string goes to setPageNumbers and print-all is turned off.
		int totalPages = getTotalPages();
		String[] pagesArray = pages.split(",");
		Vector iSkip = new Vector();
		for (int i = 0; i < pagesArray.length; i++) {
			try {
				// Each piece is parsed as is, so spaces matter. With "2, 4", the piece " 4" fails
				// and is dropped, and only page 2 is skipped.
				iSkip.add(Integer.parseInt(pagesArray[i]));
			} catch (NumberFormatException e) {
				// 忽略不是数字的页码
			}
		}

		StringBuffer sb = new StringBuffer();
		for (int i = 1; i <= totalPages; i++) {
			if (iSkip.contains(i))
				continue;
			// Adds a comma only once something is already in the buffer. If page 1 is skipped, the
			// list still starts without a comma: 5 pages with "1,3" skipped give "2,4,5".
			if (i != 1 && (sb.length() != 0))
				sb.append(",");
			sb.append(i);
		}

		setPageNumbers(sb.toString());
	}

	/**
	 * 设置打印到的文件
	 * 
	 * @param fileName
	 *            String
	 */
	public void setPrintToFileName(String fileName) {
		writeDebugLog("Print::setPrintToFileName(" + fileName + ")");
		// Checks only the directory part. "/tmp/out.ps" is checked as "/tmp/"; a bare "out.ps"
		// yields "" and throws, as does a folder that does not exist.
		String name = getNamePath(fileName);
		if (name == null || name.trim().equals(""))
			throw new MacroRunException("文件名称不合法，或文件路径不存在");
		File file = new File(name);
		if (!file.isDirectory())// 验证是否是文件夹
			throw new MacroRunException("文件名称不合法，或文件路径不存在");
		((PrintController) printInformation).setFileOutput(true);
		printInformation.setPrintToFile(true);
		printInformation.setOutputFileName(fileName);
	}

	private String getNamePath(String name) {
		if (name == null)
			return "";
		// Takes the later of '/' and the platform separator, so either style of path is cut after
		// its last separator; the result keeps the trailing separator.
		int index = Math.max(name.lastIndexOf("/"),
				name.lastIndexOf(File.separator));
		if (index < 0)
			return "";
		else
			return name.substring(0, index + 1);
	}

	/**
	 * 设置是否打印到文件
	 */
	public void setPrintToFile() {
		writeDebugLog("Print::setPrintToFile");
		// Sets the flag only in the settings, without an output file name, unlike
		// setPrintToFileName which goes through the Binder.
		printInfo.setPrintToFile(true);
	}

	/**
	 * 点击打印
	 */
	public void print() {
		printOut();
	}

	// 实际的动作放在printOutImpl方法中执行
	public void printOut() {
		// Runs printOutImpl by its method name through the application, so renaming or changing
		// the signature of printOutImpl breaks this call.
		this.getApplication().getRunMethod(this, "printOutImpl", null, null).actionPerformed();
	}

	public void printOutImpl() {
		writeDebugLog("Print::printOut");
		// Worksheets check the book's ban with code 2, then fetch the main control. When its print
		// state is -1, a command is performed instead and nothing reaches startPrint.
		if (productType == 0) {
			if (sheet.getWorkBook().getBookModel().hasForbidden(2)){
				throw new MacroRunException("禁止打印");
			}
			if(mainControl == null)
				mainControl = sheet.getWorkBook().getBookModel().getMainControl();
			int printStatus = mainControl.getPrintState().status;
			if (printStatus == -1) {
				mainControl.getCommands().perform(0, 14, 375, null, 1, 0);
				return;
			}
		} else if (productType == 2) {
			// The ban for a presentation is read from the active workbook rather than from this
			// presentation.
			Workbook wbk = Application.getWorkbooks()
					.getActiveWorkbook();
			if (mainControl == null) {
				mainControl = cellStyle.getMainControl();
		        CallbackHandler h = cellStyle.getMainControl().getCurrentHandler();
		        if(h instanceof SlideEditorPanel ){
		            // When the current handler is a slide editor, its answer to query 46 is stored
		            // in the static FrameEdge.document before printing.
		            FrameEdge.document = (app.imagecache.DocumentModel) h.queryValue(46, null);
		        }
			}
			if (wbk.hasForbidden(2))
				throw new MacroRunException("禁止打印");
		} else if (productType == 3) {
			// A PDF prints straight through its page view and returns at once, without the wait
			// loop or page parsing below.
			if(pageView != null)
				pageView.getPrinter().print(pageView, pdfPrintInfo);
			return;
		}
		// Only the document product has documentBody. It takes the main control from the document
		// view, checks the ban, then lets the print manager prepare before startPrint.
		if (documentBody != null) {
			Document2 doc = documentBody.getDocumentFrame().getDocWindow().getDocument();
			mainControl = documentBody.getDocumentView().getMainControl();
			if (doc != null && doc.hasForbidden(2))
				throw new MacroRunException("禁止打印");

			documentBody.getPrintManager().prepare();
		}
		if (isPageChanged) { // 只有修改过自己设置的页码，才进行处理
			printInfo.setPagesChanged(true);
			// Without a main control the changed flag is still raised, but no parsed page list is
			// set.
			if (mainControl != null) {
				Vector v = PrintConstants.parsePages(mainControl, pages, productType);
				((PrintSettings) printInfo).setPages(v);
			}
		}
		// The settings must be a PrintSettings; a DelayTimer of another class throws here.
		printInformation.startPrint((PrintSettings) printInfo);
		// Blocks the calling thread until the Binder reports finished, checking every second.
		// Interrupts and other exceptions from sleep are swallowed, so the loop keeps waiting.
		while (isNormalFinished() != true) {
			try {
				Thread.currentThread().sleep(1000);
			} catch (Exception e) {

			}
		}
	}

	/**
	 * 是否打印成功
	 * 
	 * @return boolean
	 */
	public boolean isPrintSucceed() {
		writeDebugLog("Print::isPrintSucceed");
		// Success means only that the Binder reports no error; it does not check whether printing
		// has ended.
		return !printInformation.hasError();
	}

	/**
	 * 打印是否已结束
	 * 
	 * @return boolean
	 */
	public boolean isNormalFinished() {
		writeDebugLog("Print::isNormalFinished");
		return printInformation.isFinished();
	}

	/**
	 * 隐藏或显示等待打印对话框
	 * 
	 * @param value
	 *            boolean
	 */
	public void hideWaitingDialog(boolean value) {
		writeDebugLog("Print::hideWaitingDialog(" + value + ")");
		printInformation.setDialogHidden(value);
	}

	/**
	 * 隐藏或显示错误对话框
	 * 
	 * @param value
	 *            boolean
	 */
	public void hideErrorDialog(boolean value) {
		writeDebugLog("Print::hideErrorDialog(" + value + ")");
		printInformation.setErrorDialogHidden(value);
	}

	/**
	 * 隐藏或显示等待打印对话框
	 * 
	 * @param value
	 *            boolean
	 */
	public void setWaitingDialogVisible(boolean value) {
		writeDebugLog("Print::setWaitingDialogVisible(" + value + ")");
		printInformation.setDialogHidden(!value);
	}

	/**
	 * 设置是否显示错误对话框
	 * 
	 * @param value
	 *            boolean
	 */
	public void setErrorDialogVisible(boolean value) {
		writeDebugLog("Print::setErrorDialogVisible(" + value + ")");
		printInformation.setErrorDialogHidden(!value);
	}

	/**
	 * 获取打印错误类型
	 * 
	 * @return int
	 */
	public int getErrorType() {
		writeDebugLog("Print::getErrorType");
		return ((PrintController) printInformation).getPrintError();
	}

	/**
	 * 按当前打印信息打印
	 */
	public void printForSEP() {
		writeDebugLog("Print::printForSEP");
		// Prints the current settings with the default page set from PrintConstants, without going
		// through startPrint or the wait loop.
		printInformation.printWith(this.getPrintInfo(), PrintConstants.defaultPages);
	}

	/**
	 * 不显示对话框的打印，用于CEB转换
	 */
	public void printForCEB() {
		writeDebugLog("Print::printForCEB");
		printInformation.printVirtual();
	}

	/**
	 * 方法：convertToCEB 功能描述：转换 参数1：打印输出文件名称，需要转换的彩宣文件 参数2：转换完成后输出的文件名称
	 * 
	 * @param strPsName
	 * @param strCebName
	 * @return boolean
	 */
	public boolean convertToCEB(String strPsName, String strCebName) {
		writeDebugLog("Print::convertToCEB(" + strPsName + "," + strCebName
				+ ")");
		// Returns false straight away when the print environment is not ready after
		// initialisation.
		PrintConstants.initPrintEnvironment();
		if (PrintConstants.isPrintEnvironmentReady()) { // 判断打印环境
			// The temporary name comes from the current time in milliseconds, under the system
			// path's temp/ceb folder, which is created when missing.
			String psName = System.currentTimeMillis() + ".ps";
			// 需要转换的ps文件的路径名称
			String strCebPsName = Application
					.getSystemPath(6)
					.concat(File.separator).concat("temp")
					.concat(File.separator).concat("ceb");
			File dc = new File(strCebPsName);
			if (!dc.isDirectory()) { // 判断是不是文件目录
				dc.mkdirs();
			}
			strCebPsName = strCebPsName.concat(File.separator) + psName;
			// Order matters: the dialog is hidden and the output file is set on the Binder before
			// printVirtual runs.
			setShowPrintDialog(false); // 不弹出设置对话框
			setPrintToFileName(strCebPsName); // 打印输出文件名称
			printForCEB(); // 打印到文件
			boolean errFlag = false;
			File c = new File(strCebPsName);
			File ps = new File(strCebPsName + "back");
			// 等待输出文件写完，即能被重命名
			while (!errFlag) {
				try {
					if (c.renameTo(ps)) {
						ps.renameTo(c);
						errFlag = true;
					} else {
						Thread.sleep(1000);
					}
				} catch (Exception e) {
				}
			}
			// The conversion is given the caller's strPsName and strCebName, not the temporary
			// file just written.
			boolean test = printInformation.convertToCeb(
					strPsName, strCebName);

			try {
				// The temporary file is deleted after conversion, whatever the result.
				c.delete();
			} catch (Exception e) {

			}
			return test;
		}
		return false;
	}

	/**
	 * 设置份数是否可用
	 * 
	 * @param enable
	 *            boolean
	 */
	public void setCopiesEnable(boolean enable) {
		writeDebugLog("Print::setCopiesEnable(" + enable + ")");
		/*
		 * 要记住修改过的状态
		 */
		if (productType == 1) {
			printInfo.setCopiesEnabled(enable);
			printInformation
					.setDocumentPrintInfo(documentBody, printInfo);
		} else if (productType == 0) {
			printInfo.setCopiesEnabled(enable);
			printInformation.setSheetPrintInfo(
					sheet.getParent(), printInfo);
		}
	}

	/**
	 * 份数是否可用
	 * 
	 * @return boolean
	 */
	public boolean isCopiesEnable() {
		writeDebugLog("Print::isCopiesEnable");
		// Reads from the Binder's stored settings rather than printInfo. Products other than
		// document and worksheet always report true.
		if (productType == 1) {
			return printInformation
					.getDocumentPrintInfo(documentBody).isCopiesEnabled();
		} else if (productType == 0) {
			return printInformation.getSheetPrintInfo(
					sheet.getParent()).isCopiesEnabled();
		} else {
			return true;
		}
	}

	/**
	 * 设置打印时缩放宽度
	 * 
	 * @param width
	 *            7.2 - 1584
	 */
	public void setPrintZoomPaperWidth(double width) {
		writeDebugLog("Print::setPrintZoomPaperWidth(" + width + ")");
		// Clamps instead of rejecting: 5 becomes 7.2 and 2000 becomes 1584 before the value goes
		// to setScalePagesWidth.
		if(width<7.2){
			width = 7.2;
		}
		if(width>1584){
			width = 1584;
		}
		this.setScalePagesWidth(width);
	}

	/**
	 * 获取打印时缩放宽度
	 * 
	 * @return 宽度
	 */
	public double getPrintZoomPaperWidth() {
		writeDebugLog("Print::getPrintZoomPaperWidth");
		// Returns the stored value, which is clamped only when set through setPrintZoomPaperWidth.
		return printInfo.getScaleWidth();
	}

	/**
	 * 设置打印时缩放高度
	 * 
	 * @param height
	 *            7.2 - 1584
	 */
	public void setPrintZoomPaperHeight(double height) {
		writeDebugLog("Print::setPrintZoomPaperHeight(" + height + ")");
		// Same clamp as the width: values below 7.2 or above 1584 are pulled to the nearest bound.
		if(height<7.2){
			height = 7.2;
		}
		if(height>1584){
			height = 1584;
		}
		setScalePagesHeight(height);
	}

	/**
	 * 获取打印时缩放高度
	 * 
	 * @return 高度
	 */
	public double getPrintZoomPaperHeight() {
		writeDebugLog("Print::getPrintZoomPaperHeight");
		return printInfo.getScaleHeight();
	}

	/**
	 * 判断是否镜象打印
	 * 
	 * @return 是否镜象打印
	 */
	public boolean isMirror() {
		writeDebugLog("Print::isMirror");
		return printInfo.isMirror();
	}

	/**
	 * 判断是否打印完成
	 * 
	 * @return 是否打印完成
	 */
	public boolean isPrintFinished() {
		writeDebugLog("Print::isPrintFinished");
		// Returns the same as isPrintSucceed, so it reflects the absence of an error rather than
		// completion; use isNormalFinished for completion.
		return this.isPrintSucceed();
	}

	/**
	 * 隐藏或显示等待打印对话框
	 * 
	 * @param isHidden
	 *            是否隐藏
	 */
	public void setHidePrintDialog(boolean isHidden) {
		writeDebugLog("Print::setHidePrintDialog(" + isHidden + ")");
		hideWaitingDialog(isHidden);
	}

	/**
	 * 只记录日志，不做设置
	 * 
	 * @param customShow
	 */
	public void setCustomShow(int customShow) {
		// The value is only logged; the Boolean and String setCustomshow overloads above change
		// the settings.
		writeDebugLog("Print::setCustomShow(" + customShow + ")");
	}

	/**
	 * 添加变化监听事件
	 * @param l
	 */
	public void setChangeListener(ChangeListener l) {
		// The listener is attached to the controller, which needs printInformation to be a
		// PrintController.
		writeDebugLog("Print::setChangeListener(" + l + ")");
		((PrintController) printInformation).setChangeListener(l);
	}

	public void select() {
		writeDebugLog("Print::select");
		this.setSelectedRange(true);
	}

	/**
	 * This and the next two setters keep the three worksheet scopes exclusive: each sets its own
	 * flag and clears the other two, even when passed false.
	 */
	public void setSelectedRange(boolean bool) {
		writeDebugLog("Print::setSelectedRange(" + bool + ")");
		printInfo.setSelectedRange(bool);
		printInfo.setEntireBook(false);
		printInfo.setSelectedSheet(false);
	}

	/**
	 * The range string is only logged; the call always selects the current selection range.
	 */
	public void setRange(String range) {

		writeDebugLog("Print::setRange(" + range + ")");
		setSelectedRange(true);
	}

	public void setEntireBook(boolean bool) {
		writeDebugLog("Print::setEntireBook(" + bool + ")");
		printInfo.setEntireBook(bool);
		printInfo.setSelectedSheet(false); // 与其它选项互斥
		printInfo.setSelectedRange(false);
	}

	public void setSelectedSheet(boolean bool) {
		writeDebugLog("Print::setSelectedSheet(" + bool + ")");
		printInfo.setSelectedSheet(bool);
		printInfo.setEntireBook(false);
		printInfo.setSelectedRange(false);
	}

	public void setCustomStyleName(String type) {
		writeDebugLog("Print::setCustomStyleName(" + type + ")");
		printInfo.setCustomStyleName(type);
	}

	public String[] getPaperSource(String printerName) {
		writeDebugLog("Print::getPaperSource(" + printerName + ")");
		return printInformation.getPaperSources(printerName);
	}

	public void setHandoutPages(String handoutPages) {
		writeDebugLog("Print::setHandoutPages(" + handoutPages + ")");
		// Non-numeric input throws NumberFormatException from parseInt; negative numbers throw;
		// there is no upper bound, and the original string is stored.
		if(Integer.parseInt(handoutPages)<0){
			throw new MacroRunException("参数越界: " + handoutPages);
		}
		printInfo.setHandoutPages(handoutPages);
	}

	public void setHandoutPagesIndex(byte index) {
		writeDebugLog("Print::setHandoutPagesIndex(" + index + ")");
		// Only negative bytes are rejected here, unlike the int setHandoutPages, which also caps
		// the value at 4.
		if(index<0){
			throw new MacroRunException("参数越界: " + index);
		}
		printInfo.setHandoutPagesIndex(index);
	}

	public void setPrintSelection(boolean printSelection) {
		writeDebugLog("Print::setPrintSelection(" + printSelection + ")");
		printInfo.setPrintSelection(printSelection);
	}

	public int getTotalPages() {
		writeDebugLog("Print::getTotalPages");
		int totalPages = 0;
		// For a worksheet, the pages are laid out through a new PrintController, with
		// FormulaUtil.pageCounting raised around the layout. The field printInformation is
		// replaced, so all later calls on this object go to the new controller. Other products
		// return 0.
		if (productType == 0 && sheet != null) {
			FormulaUtil.pageCounting = true;
			printInformation = new PrintController(sheet.getWorkBook().getBookModel().getMainControl(), 0);
			SheetModel mSheet = sheet.getWorkBook().layoutPages((PrintController) printInformation);
			FormulaUtil.pageCounting = false;
			totalPages = mSheet.getPageCount();
		}
		return totalPages;
	}
	
	
	/**
	 * 关闭printDialog
	 */
	public void closePrintDialog(){
    	writeDebugLog("Print::closePrintDialog");
    	// Without a dialog nothing happens; a non-PrintDialog is only dropped. Either way the
    	// reference is cleared, so a second call does nothing.
    	if (printDialog == null)
    		return;
    	if (printDialog instanceof PrintDialog) {
    		((PrintDialog) printDialog).closeDialog();
    	}
    	printDialog = null;
    }

}
