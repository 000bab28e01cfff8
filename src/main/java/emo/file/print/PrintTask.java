/*
 * Runs one print job on a worker thread. run() first resolves the printer and the page list in
 * setupPrinter, then initPrintable builds the source for the current print range (text ranges 0, 1
 * and 3, slides 2, sheets 4, alternate printable 5). setupPageable then wraps that source in a
 * java.awt.print.Book with a computed paper and hands it to doPrint. On UIConstants.OS 1, doPrint
 * also routes output through ExportManager and a native PDF print call. The PrintController given
 * to the constructor is shared state: its page indexes are rewritten and restored, and its
 * isPrinting() result is polled to stop early.
 */
package emo.file.print;

import emo.ebeans.UIConstants;
import emo.enative.ENativeMethods;
import emo.doors.DoorData;
import emo.doors.Document2;
import emo.system.AppContext2;
import emo.system.CallbackHandler;
import emo.system.ErrorLog;
import emo.system.MessageBox;

import game.commonkit.ColorUtil;
import game.commonkit.ReflectUtil;
import game.commonkit.SystemOptions;
import emo.commonkit.font.FontConfig;

import g.alt.AltPrintFactory;
import g.alt.AltPrintable;
import app.doc.model.CellRef;
import app.doc.model.DocumentModel;
import app.api.core.print.PrintSource;
import app.core.io.Exporter;
import app.view.control.PrintableView;
import app.view.layout.PrintHandler;
import app.doc.util.TextEditor;
import app.fileio.DocumentOpener;
import app.export.ExportManager;
import app.export.PdfExporter;
import g.sheet.app.SheetAppContext;
import app.style2.AttrStyleManager;
import app.style2.CellLookup;
import app.style2.WpDocument;
import app.slide.view.SlideEditorPanel;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.awt.print.Book;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.io.File;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

import javax.print.PrintService;
import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.print.attribute.standard.Copies;
import javax.print.attribute.standard.Destination;
import javax.print.attribute.standard.MediaSizeName;
import javax.print.attribute.standard.Sides;
import javax.swing.SwingUtilities;

import sun.print.PeekGraphics;
import sun.print.PeekMetrics;

/**
 * 当此线程开启时，表示可以设置系统打印对话框的各项参数了。
 */
public class PrintTask implements Runnable {
	/**
	 * Resolved by setupPrinter; it is bound to the job only on OS 0, where a null service makes
	 * setupPrinter fail.
	 */
	private PrintService printService;
	/**
	 * Supplies the range, page indexes, editor and progress dialog, and receives finishJob when
	 * the job ends.
	 */
	private PrintController printParams;
	AppContext2 context;
	PrintSettings settings;
	/**
	 * Created in setupPrinter and reused by both passes of printDuplexPages.
	 */
	private PrinterJob printerJob;
	// 纸张信息
	private OrientedPageFormat pageFormat;
	/**
	 * Read once in the constructor. setupPageable and parts of doPrint call getPrintRange() again
	 * instead of using this copy.
	 */
	private int printType;
	/**
	 * Set only for ranges 0, 1 and 3; setupPageable appends it to the Book for those ranges.
	 */
	PrintSource printable;
	/**
	 * Set only for range 2, and only when the sheet count is 2.
	 */
	private PrintHandler pageRenderer;
	/**
	 * Page source for range 4; altPrintable below is the source for range 5.
	 */
	private PrintableView bookPrintable;
	private AltPrintable altPrintable;
	// 打印作业名
	private String jobName;
	// 状态栏文字
	private String statusText;

	/**
	 * 创建一个新的 <code>PrintTask</code> 实例。
	 */
	public PrintTask(PrintController dialog, PrintSettings settings) {
		// 保存对打印对话框的引用
		this.printParams = dialog;
		// The context and range are captured here, so a later change to the dialog's range does
		// not change printType.
		context = dialog.getContext();
		printType = dialog.getPrintRange();
		this.settings = settings;
	}

	/**
	 * 初始化 printable 和 bookPrintable
	 */
	private void initPrintable() {
		// When the controller already reports isPrinting(), the job is finished without building a
		// source and LineChain is left untouched. run still continues, and setupPageable returns
		// on the same check.
		if (printParams.isPrinting()) {
			printParams.finishJob();
			return;
		} else if (printType == 0)
			printable = context.getPrintFactory().createPrintSource(printParams, settings).getPrintSource();
		else if (printType == 1 || printType == 3) {
			// Prefers the controller's editor and falls back to callback query 0. The result is
			// cast to TextEditor, so the handler must return one.
			TextEditor editor = printParams.getPrintDoc();
			if (editor == null)
				editor = (TextEditor) context.getCallbackHandler().queryValue(0, null);
			printable = editor.getPrintSource();
		} else if (printType == 2) {
			// When no printer-info handler is set, the context handler is used and the sheet count
			// is forced to 2, so the renderer below is always built in that case.
			CallbackHandler callbackHandler = settings.getPrinterInfo();
			if (callbackHandler == null && context.getCallbackHandler() != null) {
				callbackHandler = context.getCallbackHandler();
				settings.setSheetCount(2);
			}
			if (settings.getSheetCount() == 2) {
				// The renderer is created by reflection with the handler as its argument. The cast
				// two lines down requires that handler to be a SlideEditorPanel.
				pageRenderer = (PrintHandler) ReflectUtil.newInstanceWithArgs("g.z.i.b", callbackHandler);
				pageRenderer.printWithSettings(printParams, settings);
				SlideEditorPanel sep = (SlideEditorPanel) callbackHandler;
				sep.setCurrentMediator((g.z.i.b) pageRenderer);
			}

		} else if (printType == 4)
			bookPrintable = SheetAppContext.createBookPrintable(printParams);
		else if (printType == 5)
			altPrintable = AltPrintFactory.createAltPrintable(printParams);
		// LineChain is static, so its flag, position and range are reset before each job to avoid
		// carrying over state from the previous one.
		LineChain.ready = true;
		LineChain.reset(0);
		LineChain.printType = printParams.getPrintRange();
		// 控制光标
		if (printType < 4)
			AppContext2.setBusy(true);
	}

	/**
	 * 根据打印机名称设置打印服务
	 */
	private boolean setupPrinter() {
		// The job is created before the name check, so printerJob is non-null even when this
		// method returns false.
		printerJob = PrinterJob.getPrinterJob();
		String printerName = settings.getPrinterName();
		if (printerName == null || printerName.length() <= 0) {
			return false;
		}
		// On OS 0 the native list is a flat run of triples. Entry i is matched against the chosen
		// name and entry i+1 replaces it; the third entry is skipped. For example, {"A", "A-sys",
		// "icon"} turns the name "A" into "A-sys".
		if (UIConstants.OS == 0) {
			String[] printers = ENativeMethods.getPrinterNameAndIconPath();
			if (printers == null)
				return false;
			// Don't need the printer icon path
			for (int i = 0; i < printers.length; i = i + 3) {
				if (printerName.equals(printers[i])) {
					printerName = printers[i + 1];
					break;
				}
			}
		}
		// The second argument is true when the name is not among the listed printers.
		printService = PrintController.findPrintService(printerName, !PrintController.isPrinterListed(printerName));
		// OS为0时拿不到printService，认为此次打印失败
		if (UIConstants.OS == 0) {
			if (printService == null)
				return false;
		}
		try {
			if (printerJob == null) {
				return false;
			}
			// Only OS 0 binds the resolved service to the job; other systems keep the job's
			// default service.
			if (UIConstants.OS == 0)
				printerJob.setPrintService(printService);
		} catch (PrinterException e) {
			return false;
		}
		// The job name must already be set through setJobName, because it is applied here before
		// any page work.
		printerJob.setJobName(jobName);
		printParams.setPrintJob(printerJob);
		// Narrows the controller's page indexes by parity and, for text ranges, may reverse them;
		// the null check below then decides success.
		applyPageFilter(printType);
		if (printParams.getPageIndexes() == null || printParams.getPageIndexes().length < 0) {
			return false;
		}
		return true;
	}

	/**
	 * 线程的main方法
	 */
	@Override
	public void run() {
		// 根据打印机名称设置打印服务，如果不成功，调用finishJob()方法
		if (!setupPrinter()) {
			// Ends the job right away when no printer or no page list could be set up.
			printParams.finishJob();
			return;
		}
		// 初始化Printable和Book
		initPrintable();
		// 修改状态栏信息
		if (printType != 5) {
			// The status text must be set through setStatusText before run; range 5 shows no
			// status.
			updateStatus(statusText);
		}
		// A two-pass print happens only with "print all" and more than one page; otherwise a
		// single pass prints the whole list.
		if (settings.isPrintAll() && printParams.getPageIndexes().length > 1) {
			printDuplexPages();
		} else {
			setupPageable(printerJob);
		}
		// 还原设置
		if (settings.getAntialias()) {
			settings.setAntialias(false);
			settings.setCollate(false);
			settings.setDuplex(1);
		}
		printParams.finishJob();
		// Logs the end of preparation at level 2.
		context.getLogger().log("  --End of print preparation.", 2);
	}

	/**
	 * Splits the page list into a first and a second pass. For {1,2,3,4,5}, both arrays get length
	 * 3, the first becomes {1,3,5}, and since 5 < 6 the last slot of the second is -1 and only
	 * {2,4} is copied in, giving {2,4,-1}. If the second pass is reversed, the -1 moves to the
	 * front. Only the path that reaches the end restores the original page list to the controller.
	 */
	public void printDuplexPages() {
		int[] pages = printParams.getPageIndexes();
		// Both arrays are sized ceil(n/2), for example 3 for 5 pages.
		int[] firstPages = new int[(pages.length + 1) / 2];
		int[] secondPages = new int[(pages.length + 1) / 2];
		int firstLen = firstPages.length, secondLen = secondPages.length;
		for (int i = 0; i < firstLen; i++)
			firstPages[i] = pages[i * 2];
		if (settings.isReverseFirstPass(context))
			firstPages = reversePages(firstPages);
		if (pages.length < 2 * secondLen) {
			secondPages[secondLen - 1] = -1;
			secondLen -= 1;
		}
		for (int i = 0; i < secondLen; i++)
			secondPages[i] = pages[i * 2 + 1];
		if (settings.isReverseSecondPass(context))
			secondPages = reversePages(secondPages);
		printParams.setPageIndexes(firstPages);
		// Feed mode 1 marks the first pass. While it is set with "print all", doPrint leaves the
		// progress dialog open between passes.
		settings.setFeedMode((byte) 1);
		setupPageable(printerJob);
		settings.setFeedMode((byte) 0);
		// Stops after the first pass when the controller reports isPrinting().
		if (printParams.isPrinting()) {
			return;
		}
		// The progress dialog is hidden while the prompt is shown. Any answer other than 0 ends
		// the method without a second pass.
		HheaTable hd = printParams.getProgressDialog();
		hd.setVisible(false);
		if (MessageBox.prompt("w20838") != 0)
			return;
		printParams.setPageIndexes(secondPages);
		int mode = context.getPrintMode();
		// Maps the print mode to a kind: 0 gives 5, 1 or 3 gives 4, and anything else gives 6.
		// buildPrintOptions and doPrint use the same mapping.
		int kind = mode == 0 ? 5 : ((mode == 1) || (mode == 3) ? 4 : 6);
		if (kind == 4) {
			// 打印前为编辑器设置打印对象
			if (UIConstants.OS == 1)
				((app.editor.input.PrintController) printable).preparePrint(printParams, settings);
		}
		// For file output a second output file is chosen; cancelling that choice skips the second
		// pass.
		if (printParams.checkFileOutput(printType, settings) && !printParams.chooseOutputFile()) {
			return;
		}
		if (!printParams.isFinished()) {
			// Queued on the event thread with this task and the hidden dialog, only while the
			// controller is not finished.
			SwingUtilities.invokeLater(new Big5FontNameComparator(this, hd));
		}
		// Feed mode 2 marks the second pass, and mode 0 is restored after it.
		settings.setFeedMode((byte) 2);
		setupPageable(printerJob);
		settings.setFeedMode((byte) 0);

		printParams.setPageIndexes(pages);
	}

	/**
	 * 获取打印任务名称
	 * 
	 * @param workBook
	 * @return
	 */
	private String getJobTitle(PrinterJob workBook) {
		// The active document's file name (the text after the last separator) is preferred.
		// Otherwise the job name is cut before " - ", so "Doc - App" becomes "Doc"; a " - " at
		// position 0 is kept.
		String titleName = null;
		if (context != null && context.getActiveDocument() != null) {
			titleName = context.getActiveDocument().getFilePath();
			if (titleName != null)
				titleName = titleName.substring(titleName.lastIndexOf(File.separator) + 1);
		}
		if (titleName == null) {
			titleName = workBook.getJobName();
			int index = 0;
			if ((index = titleName.indexOf(" - ")) > 0) {
				titleName = titleName.substring(0, index);
			}
		}
		return titleName;
	}

	/**
	 * 构造打印选项字符串数组
	 * 
	 * @param workBook   打印任务
	 * @param printerName  打印机名
	 * @param isSpecialPaper 是否为需要直接调打印机的特殊纸型，如明信片
	 * @return 字符窜数组
	 */
	private ArrayList buildPrintOptions(PrinterJob workBook, String printerName, boolean isSpecialPaper) {

		// Returns a flat key/value list for the native PDF printer, and stays empty unless the
		// outer condition holds. Because kind is always 4, 5 or 6, that condition holds whenever
		// OS is 1 and the output is not a file.
		ArrayList options = new ArrayList();
		int mode = context.getPrintMode();
		int kind = mode == 0 ? 5 : ((mode == 1) || (mode == 3) ? 4 : 6);
		if (UIConstants.OS == 1
				&& (!printParams.checkFileOutput(printType, settings)) && ((printParams.getPrintType() != 2 && (kind == 5
						|| isSpecialPaper || kind == 4)) || (kind == 6) || printParams.getPrintType() == 2)) {
			String mediaName = null;
			String duplexMode = "None";
			// Duplex codes 0 and 1 map to "None", 2 to "DuplexNoTumble" and 3 to "DuplexTumble".
			// "Print all" then overrides the result with "LongEdge".
			if (settings.getDuplex() == 0 || settings.getDuplex() == 1) {
				duplexMode = "None";
			} else if (settings.getDuplex() == 2) {
				duplexMode = "DuplexNoTumble";
			} else if (settings.getDuplex() == 3) {
				duplexMode = "DuplexTumble";
			}
			if (settings.isPrintAll()) {
				duplexMode = "LongEdge";
			}

			// The copy count is passed only when collate is off or collate is enabled, and
			// smoothing is on; otherwise one copy is requested. doPrint uses the same rule for its
			// Copies attribute.
			int copysCount = 1;
			if ((!settings.isCollate() || settings.isCollateEnabled()) && settings.getSmoothing())
				copysCount = settings.getCopyCount();

			options.add("Collate"); // 逐份打印
			options.add(settings.isCollate() ? "True" : "False");
			options.add("copies"); // 打印份数
			options.add(String.valueOf(copysCount));
			options.add("Duplex"); // 打印模式
			options.add(duplexMode);
			// 纸型
			mediaName = settings.getOutputPath();
			if (mediaName == null || mediaName.equals("\u65e0\u7f29\u653e")) {
				mediaName = settings.getFileName();
			} else if (!PageSetup.hasPaperName(mediaName)) {
				int w = (int) settings.getPaperWidth();
				int h = (int) settings.getPaperHeight();
				mediaName = "w" + h + "h" + w;
			}
			options.add("Media"); // 纸型
			// Falls back to "A4" when no media name was found.
			if (mediaName == null) {
				options.add("A4");
			} else {
				options.add(mediaName);
			}

			// Optional per-printer options come from the "printer" attribute, which maps a printer
			// name to a String[] of triples. Arrays whose length is not a multiple of 3 are
			// ignored.
			HashMap printerInfoMap = (HashMap) context.getAttribute("printer");
			if (printerInfoMap != null) {

				String[] customerOption = (String[]) printerInfoMap.get(printerName);
				if (customerOption != null && customerOption.length % 3 == 0) {
					// 每组三项，只取前两项
					for (int m = 0; m < customerOption.length; m++) {
						// Collate, copies and Duplex were already added above, so their triples
						// are skipped with m += 2 plus the loop's increment. Any other triple adds
						// its key and value and skips its third entry; for {"Tray","2","x"}, m
						// moves 0 to 2 and then to 3.
						if (customerOption[m].equalsIgnoreCase("Collate") || customerOption[m].equalsIgnoreCase("copies")
								|| customerOption[m].equalsIgnoreCase("Duplex")) {
							m += 2;
						} else {
							options.add(customerOption[m]);
							options.add(customerOption[++m]);
							m++;
						}
					}
				}
			}
		}
		return options;
	}

	/**
	 * 设置参数，开始打印
	 * 
	 * @param myPrinter
	 * @param params
	 */
	private void doPrint(PrinterJob myPrinter, PrintController params) {
		boolean isChinese = false;
		boolean isSpecialPaper = false;
		String printer = settings.getPrinterName();
		// 针对特殊纸型
		if (params.getPrintDoc() != null) {
			// A paper ID of 22 on the editor's document sets the special-paper flag, which widens
			// the editor-export branches below.
			if (params.getPrintDoc().getDocument().getPageSetup().getPaperID() == 22) {
				isSpecialPaper = true;
			}

		}
		// Options are built before printing but used only by the native PDF call near the end.
		ArrayList options = buildPrintOptions(myPrinter, printer, isSpecialPaper);

		try {
			// With a null context the mode stays 0, which matches none of the kinds 4, 5 or 6
			// tested below.
			int mode = 0;
			if (context != null) {
				mode = context.getPrintMode();
				mode = mode == 0 ? 5 : ((mode == 1) || (mode == 3) ? 4 : 6);
			}
			if (mode == 4) {
				// Chinese output applies only to kind 4: Chinese font printing or an odd font
				// style, unless font export is disabled.
				isChinese = (settings.isChineseFontPrint(params.getPrintDoc().getContext())
						|| settings.getFontStyle() % 2 == 1) && !SystemOptions.disableFontExport();
			}
			// Ranges 0 to 3 print with an attribute set; ranges 4 and 5 call print() without
			// attributes in the else branch.
			if (printType >= 0 && printType <= 3) {
				String file = null;
				PrintRequestAttributeSet attrs = new HashPrintRequestAttributeSet();

				// For file output, the Destination attribute directs the job to the chosen file's
				// URI.
				if (params.checkFileOutput(printType, settings)) {
					file = params.getOutputFile();
					URI myuri = new File(file).toURI();
					// 设置导出路径
					attrs.add(new Destination(myuri));
				}
				// On OS 1, ExportManager is prepared to capture output. Special paper only takes
				// the file name. Otherwise kind 6, slides or Chinese output trigger init, and
				// kinds 4 or 5 with a file set the file name. setReady is always called.
				if (UIConstants.OS == 1) {
					ExportManager em = ExportManager.getInstance();
					if (isSpecialPaper) {
						if (file != null) {
							em.setFileName(file);
						}
					} else {
						if ((mode == 6 || params.getPrintType() == 2) || isChinese) {
							em.init(context, file);
						}
						if ((mode == 5 || mode == 4) && file != null) {
							em.setFileName(file);
						}
					}
					em.setReady(true);
				}

				// 设置纸盒
				if (params.isNameSet()) {
					// A negative bin index leaves the tray unchanged.
					int index = params.findBinIndex(params.getOutputName());
					if (index >= 0)
						params.setTray(index);
				}

				if ((!settings.isCollate() || settings.isCollateEnabled()) && settings.getSmoothing()) {
					attrs.add(new Copies(settings.getCopies()));
				}
				// With collate enabled, the controller receives the copy count and collate 1 or 0.
				if (settings.isCollateEnabled()) {
					params.setCopies(settings.getCopies());
					if (settings.isCollate())
						params.setCollate(1);
					else
						params.setCollate(0);
				}

				// 设置单面或双面打印
				if (settings.getDuplex() == 0 || settings.getDuplex() == 1) {
					attrs.add(Sides.ONE_SIDED);
				} else if (settings.getDuplex() == 2) {
					attrs.add(Sides.TWO_SIDED_LONG_EDGE);
				} else if (settings.getDuplex() == 3) {
					attrs.add(Sides.TWO_SIDED_SHORT_EDGE);
				}

				// The paper code comes from getMarginTop and maps to a standard media name. Codes
				// not listed add no media attribute. Some codes share a media: 3 and 52 both map
				// to TABLOID, 13 and 259 to ISO_B5, and 5 and 260 to NA_LEGAL.
				int size = settings.getMarginTop();
				switch (size) {
				case 1:
					attrs.add(MediaSizeName.NA_LETTER);
					break;
				case 3:
					attrs.add(MediaSizeName.TABLOID);
					break;
				case 4:
					attrs.add(MediaSizeName.LEDGER);
					break;
				case 5:
					attrs.add(MediaSizeName.NA_LEGAL);
					break;
				case 7:
					attrs.add(MediaSizeName.EXECUTIVE);
					break;
				case 8:
					attrs.add(MediaSizeName.ISO_A3);
					break;
				case 9:
					attrs.add(MediaSizeName.ISO_A4);
					break;
				case 11:
					attrs.add(MediaSizeName.ISO_A5);
					break;
				case 12:
					attrs.add(MediaSizeName.ISO_B4);
					break;
				case 13:
					attrs.add(MediaSizeName.ISO_B5);
					break;
				case 14:
					attrs.add(MediaSizeName.FOLIO);
					break;
				case 15:
					attrs.add(MediaSizeName.QUARTO);
					break;
				case 19:
					attrs.add(MediaSizeName.NA_NUMBER_9_ENVELOPE);
					break;
				case 20:
					attrs.add(MediaSizeName.NA_NUMBER_10_ENVELOPE);
					break;
				case 21:
					attrs.add(MediaSizeName.NA_NUMBER_11_ENVELOPE);
					break;
				case 22:
					attrs.add(MediaSizeName.NA_NUMBER_12_ENVELOPE);
					break;
				case 23:
					attrs.add(MediaSizeName.NA_NUMBER_14_ENVELOPE);
					break;
				case 24:
					attrs.add(MediaSizeName.C);
					break;
				case 25:
					attrs.add(MediaSizeName.D);
					break;
				case 26:
					attrs.add(MediaSizeName.E);
					break;
				case 37:
					attrs.add(MediaSizeName.MONARCH_ENVELOPE);
					break;
				case 43:
					attrs.add(MediaSizeName.JAPANESE_POSTCARD);
					break;
				case 52:
					attrs.add(MediaSizeName.TABLOID);
					break;
				case 66:
					attrs.add(MediaSizeName.ISO_A2);
					break;
				case 70:
					attrs.add(MediaSizeName.ISO_A6);
					break;
				case 82:
					attrs.add(MediaSizeName.JAPANESE_DOUBLE_POSTCARD);
					break;
				case 88:
					attrs.add(MediaSizeName.JIS_B6);
					break;
				case 259:
					attrs.add(MediaSizeName.ISO_B5);
					break;
				case 260:
					attrs.add(MediaSizeName.NA_LEGAL);
					break;
				default:
					break;
				}
				myPrinter.print(attrs);
			} else {
				// 副本打印直接调打印机
				if (UIConstants.OS == 1) {
					if (mode == 6) {
						// On OS 1, kind 6 or range 5 starts ExportManager without a file before
						// print() is called.
						ExportManager.getInstance().init(context, null);
					} else if (params.getPrintRange() == 5) {
						ExportManager.getInstance().setMode(params.getPrintRange());
						ExportManager.getInstance().init(context, null);
					}
				}
				myPrinter.print();
			}
		} catch (PrinterException e) {
			// A PrinterException ends the method except on OS 1, which still continues to the
			// native path.
			if (UIConstants.OS != 1)
				return;
		}
		// 获取打印数据流，调用本地方法执行打印
		if (UIConstants.OS == 1) {
			// Range 5 prints the captured stream with only collate and copies. dispose is called
			// before the stream is read, and the manager is reset afterwards.
			if (params.getPrintRange() == 5) { // 副本
				// 获取标题
				String titleName = getJobTitle(myPrinter);
				// 构造选项字符串，调用本地方法打印pdf文件
				ArrayList copyoptions = new ArrayList();
				copyoptions.add("Collate"); // 逐份打印
				copyoptions.add(settings.isCollate() ? "True" : "False");
				copyoptions.add("copies"); // 打印份数
				int copysCount = 1;
				if ((!settings.isCollate() || settings.isCollateEnabled()) && settings.getSmoothing())
					copysCount = settings.getCopyCount();
				copyoptions.add(String.valueOf(copysCount));
				// 打印文件
				ExportManager.getInstance().dispose();
				if (ExportManager.getInstance().getByteStream() != null) {
					ENativeMethods.printPdfFile(copyoptions.toArray(),
							ExportManager.getInstance().getByteStream().toByteArray(), titleName, printer);
				}
				ExportManager.getInstance().reset();
			} else {
				// 针对打印范围进行设置
				int printMode = context.getPrintMode();
				int mode = printMode == 0 ? 5 : ((printMode == 1) || (printMode == 3) ? 4 : 6);
				// The progress dialog is closed here unless this is the first "print all" pass
				// (feed mode 1). It also stays open when the editor export branch below runs
				// without Chinese output, because that branch closes it after exporting.
				if ((!settings.isPrintAll() || settings.getFeedMode() != 1) && (!(params.getPrintType() != 2
						&& (mode == 5 || isSpecialPaper || mode == 4) && !isChinese
						&& this.printable instanceof app.editor.input.PrintController))) {
					params.closeProgress();
				}
				if (params.isPrinting()) {
					// When the controller reports isPrinting(), the captured export is disposed
					// and discarded and nothing is printed.
					ExportManager.getInstance().dispose();
					ExportManager.getInstance().discard();
					return;
				}
				String printFileName = null;
				File pdfFile = null;
				// Kinds 4 and 5 or special paper, outside slides, export through the editor's
				// PrintController. printFileName stays null unless output goes to a file.
				if (params.getPrintType() != 2 && (mode == 5 || isSpecialPaper || mode == 4)) {
					if (this.printable instanceof app.editor.input.PrintController) {
						try {
							if (params.checkFileOutput(printType, settings))
								pdfFile = new File(params.getOutputFile());
							if (pdfFile != null)
								printFileName = pdfFile.getAbsolutePath();
						} catch (Exception e) {
							e.printStackTrace();
						}
						if (isChinese) {
							// For Chinese output ExportManager already holds the PDF; dispose is
							// called before its output file is read.
							ExportManager.getInstance().dispose();
							pdfFile = ExportManager.getInstance().getOutputFile();
							if (pdfFile != null)
								pdfFile.getAbsolutePath();
						} else {
							// Without Chinese output the active document is exported by
							// PdfExporter.
							Document2 escritor = context.getDocumentHolder().document;
							Exporter exporter = new PdfExporter(context, printMode);
							Object exportObj = DocumentOpener.queryDocumentProperty(escritor, mode);
							try {
								boolean isIndexOn = false;
								if (exportObj instanceof WpDocument) {
									// When the WpDocument's main view holds true in cell (106,
									// 15), the editor's document is exported with doExport and
									// that cell is then set back to false; otherwise exportTo
									// writes to printFileName.
									Object cellData = CellLookup.getValueAt(((WpDocument) exportObj).getMainView(),
											106, 15);
									isIndexOn = cellData == null ? false : ((Boolean) cellData).booleanValue();
								}
								if (isIndexOn) {
									TextEditor app1 = params.getPrintDoc();
									((PdfExporter) exporter).doExport(app1.getDocument(), null, true, null);
									CellLookup.setValue(app1.getDocument(), app1.getDocument().getMainView(), 106,
											15, false);
								} else {
									exporter.exportTo(exportObj, null, printFileName);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
							if (!settings.isPrintAll() || settings.getFeedMode() != 1) {
								params.closeProgress();
							}
							// A cancelled job that was writing to a file deletes the PDF it
							// produced.
							if (params.isPrinting() && params.checkFileOutput(printType, settings)) {
								if (pdfFile != null)
									pdfFile.delete();
							}
						}
					}
				} else if (mode == 6 || params.getPrintType() == 2) {
					// Kind 6 and slides take the PDF that ExportManager captured during print().
					ExportManager.getInstance().dispose();
					pdfFile = ExportManager.getInstance().getOutputFile();
					if (pdfFile != null) {
						pdfFile.getAbsolutePath();
					}
				}
				// The native print runs only when the job was not cancelled, the output is not a
				// file, and a captured stream exists.
				if (!params.isPrinting() && !params.checkFileOutput(printType, settings)
						&& ExportManager.getInstance().getByteStream() != null) {
					// 构造选项字符串，调用本地方法打印pdf文件
					ENativeMethods.printPdfFile(options.toArray(),
							ExportManager.getInstance().getByteStream().toByteArray(), getJobTitle(myPrinter),
							printer);
				}
				// The page lists held by the editor's PrintController are cleared after every job, so the
				// next job starts without earlier pages.
				if (params.checkFileOutput(printType, settings)) {
					// With file output the PDF is kept, and only the editor's page lists and the
					// manager's state are reset. These casts require printable to be the editor's
					// PrintController for kinds 4 and 5 and for special paper.
					if (mode == 5 || isSpecialPaper || mode == 4) {
						app.editor.input.PrintController textPrint = (app.editor.input.PrintController) this.printable;
						textPrint.clearPrintables();
						textPrint.clearOrientations();
						textPrint.clearPaperWidths();
						textPrint.clearPaperHeights();
					}
					ExportManager.getInstance().reset();
				} else {
					// Without file output, the temporary PDF is deleted and the export is
					// discarded after printing.
					if (mode == 5 || isSpecialPaper || mode == 4) {
						app.editor.input.PrintController textPrint = (app.editor.input.PrintController) this.printable;
						textPrint.clearPrintables();
						textPrint.clearOrientations();
						textPrint.clearPaperWidths();
						textPrint.clearPaperHeights();
						if (pdfFile != null) {
							pdfFile.delete();
						}
						ExportManager.getInstance().discard();
					} else if (mode == 6) {
						if (!params.checkFileOutput(printType, settings)) {
							ExportManager.getInstance().discard();
						}
					}
				}
			}
		}
	}

	private void setupPageable(PrinterJob workBook) {
		// 是否中止打印
		if (printParams.isPrinting()) {
			return;
		}
		// 创建页对象
		int printFlag = printParams.getPrintRange();
		pageFormat = new OrientedPageFormat(printFlag);

		if (printFlag == 1 || printFlag == 0 || printFlag == 3) {
			Book printableBook = new Book();
			EPaper Paper = new EPaper(pageFormat);

			// Layout of paperSize: [0] and [1] are zero, [2] is the width, [3] the height and [4]
			// the orientation (1 by default).
			double[] paperSize = new double[5];

			try {
				paperSize[0] = 0;
				paperSize[1] = 0;
				paperSize[2] = PageSetup.selectedPaperSize[0];
				paperSize[3] = PageSetup.selectedPaperSize[1];
				paperSize[4] = 1;
			} catch (NullPointerException ne) {
				// When PageSetup has no selected size, the defaults are taken from entries 1 and 2
				// of Binder.defaultPaperSize().
				ErrorLog.reportException(ne);
				paperSize[0] = 0;
				paperSize[1] = 0;
				double[] size = Binder.defaultPaperSize();
				paperSize[2] = size[1];
				paperSize[3] = size[2];
				paperSize[4] = 1;
			}
			boolean isChinese = false;
			if (printFlag == 1) {
				isChinese = settings.isChineseFontPrint(context) || settings.getFontStyle() % 2 == 1;
			}

			// Normally the source fills paperSize from its page 0. For Chinese output (range 1
			// only) the selected size is written into settings instead.
			if (!isChinese) {
				printable.getPageInfoAt(0, paperSize);
			} else {
				settings.setPaperWidth(paperSize[2]);
				settings.setPaperHeight(paperSize[3]);
			}

			// On OS 0 an unknown size (-1) falls back to the paper code, width and height held in
			// settings, and those values also become the virtual size.
			int id = PageSetup.findPaperId(PrintConstants2.PAPER_CUSTOM, paperSize[2], paperSize[3]);
			// 自定义纸型
			if (UIConstants.OS == 0) {
				// 如果纸型找不到，使用设置中的纸型
				if (id == -1) {
					id = settings.getMarginTop();
					paperSize[2] = settings.getMarginLeft(); // 纸宽 (竖放)
					paperSize[3] = settings.getMarginRight(); // 纸高（竖放）
					Paper.setVitualPaperWidth(paperSize[2]);
					Paper.setVirtualPaperHeight(paperSize[3]);
				}
			}
			if (settings.isPaperEnabled()) {
				Paper.setPaperEnabled(1);
			}
			Paper.setPaperID(id);
			if (UIConstants.OS == 1) {
				// On OS 1, orientation 0 without FontConfig swaps the paper's width and height,
				// while the imageable area keeps the unswapped size.
				if (paperSize[4] == 0 && !FontConfig.enabled) {
					Paper.setSize(paperSize[3], paperSize[2]);
				} else {
					Paper.setSize(paperSize[2], paperSize[3]);
				}
				Paper.setImageableArea(0, 0, paperSize[2], paperSize[3]);
			} else {
				Paper.setImageableArea(0, 0, paperSize[2], paperSize[3]);
				Paper.setSize(paperSize[2], paperSize[3]);
			}
			pageFormat.setPaper(Paper);
			pageFormat.setOrientation((int) paperSize[4]);
			if (this.printable instanceof app.editor.input.PrintController) {
				app.editor.input.PrintController textPrint = (app.editor.input.PrintController) this.printable;
				int pagePerSheet = textPrint.getPagesPerSheet();
				// 多页合并打印时，预先绘制一遍以检测透明和合成效果
				if (UIConstants.OS == 0 && pagePerSheet > 1) {
					BufferedImage img = new BufferedImage(1, 1, BufferedImage.TYPE_3BYTE_BGR);
					Graphics2D g2D = img.createGraphics();
					PeekGraphics pg = new PeekGraphics(g2D, printerJob);
					if (pg != null) {

						int direction = 0;
						if (textPrint.getLayoutMode() == 4 || textPrint.getLayoutMode() == 3) {
							DocumentModel m = textPrint.getView().getModel();
							int pageDirection = ((AttrStyleManager) m.getStyleManager()).getPageDirection((CellRef) m);

							// In layout modes 3 and 4, the model's page direction is used unless
							// the page order is 1 or 2, in which case direction 1 is used.
							direction = settings.getPageOrder() != 1 && settings.getPageOrder() != 2 ? pageDirection : 1;
						}
						int count = 0, index, label;
						// The sheet row comes from computeRowIndex(0). Its pages are p through
						// p+pagesPerSheet-1, mapped through pageIndexAt, and negative labels are
						// skipped.
						int which_row = textPrint.computeRowIndex(count);
						if (which_row != -1) {
							int p = which_row * pagePerSheet;
							while (count < pagePerSheet) {
								index = p + count;
								label = textPrint.pageIndexAt(index, textPrint.getPageOrder(), direction);
								if (label >= 0) {
									textPrint.drawPageAt(label, pg);
								}
								count++;
							}
							PeekMetrics metrics = pg.getMetrics();
							if (metrics != null && metrics.hasNonSolidColors() || metrics.hasCompositing()) {
								Paper.setImageableArea(0, 0, paperSize[3], paperSize[3]);
								pageFormat.setPaper(Paper);
							}
						}
					}
				}
			}
			// A clone is appended so later changes to the pageFormat field do not alter the page
			// already in the Book.
			printableBook.append(printable, (PageFormat) pageFormat.clone());
			printable.setBook(printableBook);
			printable.setPaperInfo(paperSize);
			workBook.setPageable(printableBook);

			// Sizes go to the controller in hundredths of an inch, truncated: if toInch returns
			// 8.5, 850 is passed.
			printParams.setPaperSize(id, (int) (Precision.toInch(Paper.getWidth()) * 100),
					(int) (Precision.toInch(Paper.getHeight()) * 100), paperSize[4]);

			printParams.applySettings(workBook);
		} else if (printFlag == 2) {
			Book book = new Book();

			EPaper Paper = new EPaper(pageFormat);
			CallbackHandler ch = context.getCallbackHandler();
			if (ch instanceof CallbackHandler) {
				DoorData data = (DoorData) ch.queryValue(15, null);
				// Slides take their page setup from the DoorData returned by callback query 15,
				// and the renderer fills the paper and format from it.
				PageSetup ps = PageSetup.create(data.getBinder(), data, 2);
				pageRenderer.preparePage(ps, Paper, pageFormat);
			}

			int size = printParams.getPageIndexes().length, sheets = settings.getCopies();

			// With duplex, more than one copy and an odd page count, each copy gets one extra page
			// so copies start on a fresh sheet. For 3 pages and 2 copies that gives (3+1)*2 = 8.
			boolean doPadding = (settings.getDuplex() == 2 || settings.getDuplex() == 3) && sheets > 1
					&& size % 2 == 1;
			int printPages = size * sheets;
			if (doPadding) {
				printPages = (size + 1) * sheets;
			}

			book.append((Printable) pageRenderer, pageFormat, printPages);
			workBook.setPageable(book);
			// Logs the paper ID, the width in hundredths of an inch, and the truncated height.
			ErrorLog.log("\u8bbe\u7f6e\u7eb8\u5f20\u4fe1\u606fpaperID:" + Paper.getPaperID() + "  \u5bbd\u5ea6:"
					+ Precision.toInch(Paper.getWidth()) * 100.0 + "  \u9ad8\u5ea6"
					+ (int) (Precision.toInch(Paper.getHeight()) * 100.0));
			printParams.setPaperSize(Paper.getPaperID(), (int) (Precision.toInch(Paper.getWidth()) * 100),
					(int) (Precision.toInch(Paper.getHeight()) * 100), pageFormat.getOrientation());

			printParams.applySettings(workBook);

		} else if (printFlag == 4) {
			Book book = new Book();
			EPaper Paper = new EPaper(pageFormat);

			// Sheets take their page setup from the current sheet view. Landscape swaps width and
			// height and uses orientation 0, which is PageFormat.LANDSCAPE.
			PageSetup ps = PageSetup.create(SheetAppContext.getCurrentView().getBinder(), null, 4);
			double width = ps.getWidth(), height = ps.getHeight();
			int orientation = ps.isLandscape() ? 0 : 1;
			// 横向时交换宽高
			if (orientation == 0) {
				double temp = width;
				width = height;
				height = temp;
			}
			double[] paperSize = new double[] { width, height };
			int paperid = PageSetup.findPaperId(PrintConstants2.PAPER_CUSTOM, paperSize[0], paperSize[1]);
			// An unknown size keeps its real dimensions but takes the nearest standard paper's ID
			// and virtual size (entries 0, 1 and 2 of the result).
			if (paperid == -1) {
				double[] props = PrintConstants2.findNearestPaperSize(paperSize[0], paperSize[1]);
				paperid = (int) props[0];
				Paper.setVitualPaperWidth(props[1]);
				Paper.setVirtualPaperHeight(props[2]);
			}
			Paper.setPaperID(paperid);
			// One Book entry covers every selected page times the copy count.
			int copys = printParams.getPageIndexes().length * settings.getCopies();
			Paper.setSize(paperSize[0], paperSize[1]);
			Paper.setImageableArea(0, 0, paperSize[0], paperSize[1]);
			pageFormat.setPaper(Paper);
			pageFormat.setOrientation(orientation);
			book.append(bookPrintable, pageFormat, copys);
			workBook.setPageable(book);
			printParams.setPaperSize(Paper.getPaperID(), (int) (Precision.toInch(Paper.getWidth()) * 100),
					(int) (Precision.toInch(Paper.getHeight()) * 100), pageFormat.getOrientation());
			printParams.applySettings(workBook);
		} else if (printFlag == 5) {
			Book book = new Book();
			EPaper Paper = new EPaper(pageFormat);
			double width, height;
			double[] paperSize = null;
			width = PageSetup.defaultWidth;
			height = PageSetup.defaultHeight;
			double w = altPrintable.getWidth(), h = altPrintable.getHeight();
			int z = 1;
			// A wider-than-tall source is stored as height by width with orientation 0, so the
			// paper itself is always portrait.
			if (w > h) {
				z = 0;
				paperSize = new double[] { h, w, z };
			} else
				paperSize = new double[] { w, h, z };

			int paperid = PageSetup.findPaperId(PrintConstants2.PAPER_CUSTOM, paperSize[0], paperSize[1]);
			if (paperid == -1) {
				double[] props = PrintConstants2.findNearestPaperSize(paperSize[0], paperSize[1]);
				paperid = (int) props[0];
				Paper.setVitualPaperWidth(props[1]);
				Paper.setVirtualPaperHeight(props[2]);
			}
			Paper.setPaperID(paperid);
			int copys = printParams.getPageIndexes().length * settings.getCopies();
			Paper.setSize(paperSize[0], paperSize[1]);
			Paper.setImageableArea(0, 0, paperSize[0], paperSize[1]);
			pageFormat.setPaper(Paper);
			pageFormat.setOrientation((int) paperSize[2]);
			book.append(altPrintable, pageFormat, copys);
			workBook.setPageable(book);
			printParams.setPaperSize(Paper.getPaperID(), (int) (Precision.toInch(Paper.getWidth()) * 100),
					(int) (Precision.toInch(Paper.getHeight()) * 100), pageFormat.getOrientation());
			printParams.applySettings(workBook);
		}
		// 设置作业名称
		String titleName = workBook.getJobName();
		int index = 0;
		if ((index = titleName.indexOf(" - ")) > 0) {
			titleName = titleName.substring(0, index);
			workBook.setJobName(titleName);
		}
		// 打印
		doPrint(workBook, printParams);

	}

	/**
	 * 针对单双页、当前页的页码
	 */
	private void applyPageFilter(int range) {
		// Without a page list nothing is filtered, and setupPrinter then fails.
		if (printParams.getPageIndexes() == null)
			return;

		printParams.setPageIndexes(selectPagesByParity(printParams.getPageIndexes()));
		if (range == 1 || range == 3) {
			CallbackHandler data = context.getCallbackHandler();
			if (data instanceof DocumentHandle) {
				// Text ranges reverse the list only when "print all" is off, reverse order is set,
				// the handler is a DocumentHandle, and its current editor has a non-empty print
				// source.
				if (!settings.isPrintAll() && settings.isReverseOrder(context) && !((DocumentHandle) data).getCurrentEditor().getPrintSource().isEmpty()) {
					printParams.setPageIndexes(reversePages(printParams.getPageIndexes()));
				}
			}
		}
	}

	/**
	 * 筛选单数页或双数页,0表示每页都打印，1表示打印单数页，其他值表示打印双数页
	 * 
	 * @return int[]
	 */
	private int[] selectPagesByParity(int[] rpsPageIndex) {
		// The returned array is always a copy. The parity code comes from getFontBold for ranges 1
		// and 3, from getResolutionCode for ranges 4 and 5, and is 0 (keep all) for others.
		if (rpsPageIndex == null || rpsPageIndex.length < 0)
			return null;
		int go = rpsPageIndex.length;
		int[] jw = new int[go];
		System.arraycopy(rpsPageIndex, 0, jw, 0, go);

		Vector resParticles = new Vector(go);

		byte odd_even = 0;
		if (printType == 1 || printType == 3)
			odd_even = settings.getFontBold();
		else if (printType == 4)
			odd_even = settings.getResolutionCode();
		else if (printType == 5)
			odd_even = settings.getResolutionCode();
		if (odd_even == 0) {
		} else if (odd_even == 1) { // 打印单数页
			for (int n = 0; n < go; n++) {
				// For {1,2,3,4}, code 1 keeps {1,3} and any other non-zero code keeps {2,4}. A
				// negative index gives -1 or 0 here, so it is never counted as odd.
				if (jw[n] % 2 == 1) {
					resParticles.add(ColorUtil.box(jw[n]));
				}
			}
		} else { // 打印双数页
			for (int n = 0; n < go; n++) {
				if (jw[n] % 2 == 0) {
					resParticles.add(ColorUtil.box(jw[n]));
				}
			}
		}
		if (odd_even != 0) {
			// The kept values are collected as Integer objects and unboxed into a new array.
			int count = resParticles.size();
			Integer[] a = new Integer[count];
			resParticles.copyInto(a);
			jw = new int[count];
			for (int i = 0; i < count; i++) {
				jw[i] = a[i].intValue();
			}
		}
		return jw;
	}

	/**
	 * 反向打印
	 * 
	 * @return int[]
	 */
	private int[] reversePages(int[] pages) {
		// Null and single-element arrays are returned as given. Otherwise a new array is built, so
		// {1,3,5} becomes {5,3,1} and an empty array yields a new empty one.
		if (pages != null && pages.length >= 0) {
			int length = pages.length;
			if (length == 1) {
				return pages;
			} else {
				int[] temp = new int[length];
				System.arraycopy(pages, 0, temp, 0, length);
				int count = 0;
				int[] jw = new int[length];
				for (int i = length; i >= 1; i--) {
					jw[i - 1] = temp[count++];
				}
				return jw;
			}
		} else
			return pages;

	}

	/**
	 * 修改状态栏文字，等待进度对话框出现后再设置
	 * 
	 * @param message
	 *            新的状态栏文字
	 */
	private void updateStatus(String message) {
		// Polls every 10 ms until the progress dialog exists or the controller reports
		// isPrinting(). An interrupt is swallowed and polling continues.
		while (printParams.getProgressDialog() == null && !printParams.isPrinting()) {
			try {
				Thread.sleep(10);
			} catch (Exception e) {
			}
		}
		HheaTable hd = printParams.getProgressDialog();
		if (hd != null) {
			// The dialog can still be null when the wait ended on isPrinting(), so the update is
			// skipped then.
			hd.setPrinterStatus(settings.getPrinterName(), message);
			hd.getPanel().repaint();
		}
	}

	/**
	 * 设置打印作业名
	 * 
	 * @param titleName
	 *            新的作业名
	 */
	public void setJobName(String titleName) {
		// Must be called before run, because setupPrinter applies the name to the job.
		this.jobName = titleName;
	}

	/**
	 * Must be called before run; run shows this text unless the range is 5.
	 */
	public void setStatusText(String text) {
		this.statusText = text;
	}

}
